/*
 * Shows a paged, pull-to-refresh list of blog posts that BlogPostService fetches on short-lived
 * worker threads. Each worker reports back through one Handler whose arg1 says what arrived: -1
 * failure, 0 the first page, 1 a further page, 2 a refreshed list. The Handler then builds or
 * updates the adapter on its own thread. Reaching the list's end fires an EndlessScrollListener
 * that starts LoadMoreBlogTask, and each page or refresh result removes and re-adds that listener.
 * The loading and connection-error dialogs only appear while the bottom bar is on a tab other than
 * 0.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.adapter.BlogPostAdapter;
import com.br.daldatia.data.BlogPostService;
import com.br.daldatia.ferramentas.EndlessScrollListener;
import com.br.daldatia.objects.BlogPost;

import java.util.ArrayList;
import java.util.Collections;

public class BlogFragment extends InviteFriendsBanner {

    private Context context;
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BlogPostAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Holds this fragment so the anonymous listeners can pass it to EndlessScrollListener.
     */
    private BlogFragment blogFragment;
    /**
     * Progress dialog built once in onCreateView and shown or dismissed by showLoading.
     */
    private cn.pedant.SweetAlert.SweetAlertDialog loadingDialog;

    /**
     * Created with the looper of the thread that builds the fragment, so worker results are
     * applied there rather than on the workers.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply ends the wait that showLoading(true) began
            showLoading(false);
            switch (msg.arg1) {
                //falhou
                case -1:
                    swipeRefresh.setRefreshing(false);
                    showConnectionError();
                    break;
                //Pegou a primeira página do blog
                case 0:
                    ArrayList<BlogPost> blogPosts = (ArrayList<BlogPost>) msg.obj;
                    if(blogPosts != null){
                        Collections.shuffle(blogPosts);
                        adapter = new BlogPostAdapter(context, blogPosts);
                        recyclerView.setAdapter(adapter);
                        // A retry reloads the first page: its listener replaces the earlier one
                        recyclerView.removeOnScrollListener(endlessScrollListener);
                        endlessScrollListener = new EndlessScrollListener(layoutManager, blogFragment) {
                            @Override
                            public void onLoadMore(int current_page) {
                                showLoading(true);
                                Thread t = new Thread(new LoadMoreBlogTask());
                                t.start();
                            }
                        };
                        bind((ViewGroup) rootView.findViewById(R.id.card_convidar));
                        recyclerView.addOnScrollListener(endlessScrollListener);
                    }
                    else{
                        // A null page is re-sent as a failure, so the -1 branch shows the error
                        // dialog.
                        Message message = new Message();
                        message.arg1 = -1;
                        handler.sendMessage(message);
                    }

                    break;
                //pegou mais posts para baixo
                case 1:
                    ArrayList<BlogPost> morePosts = (ArrayList<BlogPost>) msg.obj;
                    if(morePosts != null){
                        // An empty page leaves the old listener object in place, so the same
                        // instance is added back below rather than a fresh one.
                        recyclerView.removeOnScrollListener(endlessScrollListener);
                        if(!morePosts.isEmpty()){
                            endlessScrollListener = new EndlessScrollListener(layoutManager, blogFragment) {
                                @Override
                                public void onLoadMore(int current_page) {
                                    showLoading(true);
                                    Thread t = new Thread(new LoadMoreBlogTask());
                                    t.start();
                                }
                            };
                        }

                        bind((ViewGroup) rootView.findViewById(R.id.card_convidar));
                        recyclerView.addOnScrollListener(endlessScrollListener);

                        // Appends to the adapter made by the first page or a refresh; this branch
                        // needs that adapter to exist.
                        adapter.blogPosts.addAll(morePosts);
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        Message message = new Message();
                        message.arg1 = -1;
                        handler.sendMessage(message);
                    }

                    break;
                //atualizou a lista de posts
                case 2:
                    // Errors while applying the refreshed list are caught and reported as a
                    // connection failure.
                    try{
                        ArrayList<BlogPost> novosPosts = (ArrayList<BlogPost>) msg.obj;
                        if(novosPosts != null){
                            recyclerView.removeOnScrollListener(endlessScrollListener);
                            if(!novosPosts.isEmpty()){
                                endlessScrollListener = new EndlessScrollListener(layoutManager, blogFragment) {
                                    @Override
                                    public void onLoadMore(int current_page) {
                                        showLoading(true);
                                        Thread t = new Thread(new LoadMoreBlogTask());
                                        t.start();
                                    }
                                };
                            }

                            recyclerView.addOnScrollListener(endlessScrollListener);

                            // Refresh replaces the whole list with the same query the first load
                            // uses. After a failed first load it makes the adapter.
                            if (adapter == null) {
                                adapter = new BlogPostAdapter(context, novosPosts);
                                recyclerView.setAdapter(adapter);
                            }
                            // The refreshed list replaces the adapter's list whole, dropping any
                            // pages loaded by scrolling.
                            adapter.blogPosts = novosPosts;
                            adapter.notifyDataSetChanged();
                            swipeRefresh.setRefreshing(false);
                        }
                        else{
                            Message message = new Message();
                            message.arg1 = -1;
                            handler.sendMessage(message);
                        }
                    }
                    catch (Exception ex){
                        showConnectionError();
                    }


                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blog, container, false);
        context = rootView.getContext();

        loadingDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
        blogFragment = this;
        // Started before the RecyclerView is set up. The reply goes through the Handler, so it
        // cannot run until onCreateView has returned on the same thread.
        loadPosts();

        layoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_blog_recycleview);
        recyclerView.setLayoutManager(layoutManager);
        // Usually null here because the first page has not arrived yet; the 0 branch sets the real
        // adapter.
        recyclerView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_blog_swipe);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.bb_darkBackgroundColor, R.color.colorPrimary, R.color.error_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BlogPostService blogPostService = new BlogPostService(context);
                        // Integer.MAX_VALUE as the cursor asks for the newest posts, 15 per page,
                        // the same query loadPosts uses.
                        ArrayList<BlogPost> blogPosts = blogPostService.fetchBlogPosts(Integer.MAX_VALUE, 15);

                        Message message = new Message();
                        // Failure here is judged by a null result, while loadPosts uses the
                        // service's requestFailed flag.
                        if(blogPosts != null)
                            message.arg1 = 2;
                        else
                            message.arg1 = -1;
                        message.obj = blogPosts;
                        handler.sendMessage(message);
                    }
                });
                t.start();

                // The spinner is stopped right after the worker starts, and the 2 branch stops it
                // again when the reply lands.
                swipeRefresh.setRefreshing(false);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only when the fragment is attached, visible and has the user-visible hint set does it
        // ask MainActivity to hide the floating menu, posted to the view's message queue.
        if(isAdded() && isVisible() && getUserVisibleHint()) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.hideFloatingMenu(0, false);
                }
            });
        }

    }

    private void loadPosts(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                BlogPostService blogPostService = new BlogPostService(context);
                ArrayList<BlogPost> blogPosts = blogPostService.fetchBlogPosts(Integer.MAX_VALUE, 15);

                Message message = new Message();

                // A failed request is reported as -1 even if a list came back. A null result
                // without the flag reaches the 0 branch, which re-sends it as -1.
                if(blogPostService.requestFailed)
                    message.arg1 = -1;
                else
                    message.arg1 = 0;

                message.obj = blogPosts;
                handler.sendMessage(message);

            }
        });
        t.start();
    }

    /**
     * Any exception from showing or dismissing the dialog is dropped.
     */
    private void showLoading(boolean showing){
        try {
            if (showing) {
                // The progress dialog is skipped while the bottom bar sits on tab 0, the same test
                // showConnectionError makes.
                if(((MainActivity) context).bottomBar.getCurrentTabPosition() != 0){
                    loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
                    loadingDialog.setTitleText("Carregando ...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            }
            else{
                loadingDialog.dismiss();
            }
        }
        catch (Exception ignored){
        }
    }

    /**
     * Does nothing while tab 0 is selected. Retry dismisses the dialog, shows the progress dialog
     * and reloads the first page; Cancel switches the bottom bar to tab 0.
     */
    public void showConnectionError(){
        if(((MainActivity) context).bottomBar.getCurrentTabPosition() != 0){
            final cn.pedant.SweetAlert.SweetAlertDialog pDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Falha no acesso a internet");
            pDialog.setCancelable(false);
            pDialog.setContentText("Por favor verifique sua conexão com internet e tente novamente.");
            pDialog.setConfirmText("Tentar novamente");
            pDialog.setCancelText("Cancelar");
            pDialog.setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                    dialog.dismiss();
                    showLoading(true);
                    loadPosts();
                }
            });
            pDialog.setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    ((MainActivity) context).bottomBar.selectTabAtPosition(0, true);
                }
            });
            try{
                // A failure to show the dialog is logged and passed to the crash reporter instead
                // of propagating.
                pDialog.show();
            }
            catch (Exception ex){
                ex.printStackTrace();
                com.crash.reporting.CrashReporter.logException(ex);
            }

        }
    }

    /**
     * Runs on a worker thread, reads the adapter's current list and fetches the 15 posts after the
     * cursor. A null result becomes -1, and anything else arrives at the 1 branch.
     */
    private class LoadMoreBlogTask implements Runnable {

        @Override
        public void run() {
            // The lowest listed id is the paging cursor (the first page is shuffled). With no posts it sends 0.
            ArrayList<BlogPost> posts = adapter.blogPosts;
            int ultimoId = 0;
            if(posts != null && posts.size() > 0){
                ultimoId = posts.get(0).getCodBlogPost();
                // Example: listed ids 42, 17 and 30 give a cursor of 17.
                for (BlogPost post : posts)
                    ultimoId = Math.min(ultimoId, post.getCodBlogPost());
            }

            BlogPostService blogPostService = new BlogPostService(context);
            ArrayList<BlogPost> blogPosts = blogPostService.fetchBlogPosts(ultimoId, 15);

            Message message = new Message();
            if(blogPosts != null)
                message.arg1 = 1;
            else
                message.arg1 = -1;
            message.obj = blogPosts;
            handler.sendMessage(message);
        }
    }

}
