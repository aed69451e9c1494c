/*
 * Shows the current patient's diary posts and lets the user submit new ones. Worker threads fetch
 * pages through DiarioPostDao for the code from PacienteDao, and a Handler applies results on the
 * fragment's thread by arg1: -1 error, 0 first page, 1 further page, 2 refreshed list, 3 post
 * submitted. A first fetch that returns posts also replaces the stored copy, which the error
 * branch reads back so earlier posts stay visible when the server fails. Submitting escapes the
 * text, creates the post, then clears the input and reloads the first page with the loading
 * dialog.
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

import com.br.daldatia.R;
import com.br.daldatia.adapter.DiarioPostAdapter;
import com.br.daldatia.data.DiarioPostDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.EndlessScrollListener;
import com.br.daldatia.objects.DiarioPost;
import com.br.daldatia.viewholders.EmojiSubmitListener;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;

public class DiarioFragment extends InviteFriendsBanner implements EmojiSubmitListener {

    private DiarioFragment diarioFragment;
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private DiarioPostAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    private cn.pedant.SweetAlert.SweetAlertDialog loadingDialog;
    /**
     * Set by loadPosts. The first page's scroll listener passes it to showLoading, so it shows the
     * dialog on later scrolls only when that load came from a submit.
     */
    private boolean showLoading = false;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every reply first closes the loading dialog.
            showLoading(false);
            switch (msg.arg1) {
                //error
                case -1:
                    // On error the list falls back to what getDiarioPosts returns, so the user still
                    // sees earlier posts.
                    DiarioPostDao diarioPostDao = new DiarioPostDao(context);
                    ArrayList<DiarioPost> diarioPosts = diarioPostDao.getDiarioPosts();

                    // Replaces the adapter even after pages were loaded, so the list drops back to
                    // the stored posts.
                    adapter = new DiarioPostAdapter(diarioPosts, diarioFragment, context);
                    recyclerView.setAdapter(adapter);

                    showLoading(false);

                    // Any exception from the error dialog is ignored here.
                    try {
                        showConnectionError();
                    }
                    catch (Exception ex){
                    }
                    break;
                //pegou a primeira pagina
                case 0:
                    ArrayList<DiarioPost> firstPosts = (ArrayList<DiarioPost>) msg.obj;
                    if(firstPosts != null){
                        adapter = new DiarioPostAdapter(firstPosts, diarioFragment, context);
                        recyclerView.setAdapter(adapter);
                        // A reload (after a submit) replaces the listener of the earlier load
                        recyclerView.removeOnScrollListener(endlessScrollListener);
                        endlessScrollListener = new EndlessScrollListener(layoutManager, diarioFragment) {
                            @Override
                            public void onLoadMore(int current_page) {
                                showLoading(showLoading);
                                Thread t = new Thread(new LoadMoreDiarioTask());
                                t.start();
                            }
                        };
                        bind((ViewGroup) rootView.findViewById(R.id.card_convidar));
                        recyclerView.addOnScrollListener(endlessScrollListener);

                        showLoading(false);
                    }
                    else{
                        // A null first page is re-sent as -1, which shows the stored posts and the
                        // error dialog.
                        Message message = new Message();
                        message.arg1 = -1;
                        handler.sendMessage(message);
                    }

                    break;
                //pegou mais posts para baixo
                case 1:
                    ArrayList<DiarioPost> morePosts = (ArrayList<DiarioPost>) msg.obj;
                    if(morePosts != null){
                        // An empty page leaves the old listener object, which is added back below.
                        recyclerView.removeOnScrollListener(endlessScrollListener);
                        if(!morePosts.isEmpty()){
                            endlessScrollListener = new EndlessScrollListener(layoutManager, diarioFragment) {
                                @Override
                                public void onLoadMore(int current_page) {
                                    showLoading(true);
                                    Thread t = new Thread(new LoadMoreDiarioTask());
                                    t.start();
                                }
                            };
                        }

                        bind((ViewGroup) rootView.findViewById(R.id.card_convidar));
                        recyclerView.addOnScrollListener(endlessScrollListener);

                        // Appends to the adapter built by the first page or by the error branch.
                        adapter.diarioPosts.addAll(morePosts);
                        adapter.notifyDataSetChanged();

                        showLoading(false);
                    }
                    else{
                        Message message = new Message();
                        message.arg1 = -1;
                        handler.sendMessage(message);
                    }

                    break;
                //pegou todos os posts atualizados
                case 2:
                    // Errors while applying the list are caught and reported as a connection
                    // failure.
                    try{
                        ArrayList<DiarioPost> novosPosts = (ArrayList<DiarioPost>) msg.obj;
                        if(novosPosts != null){
                            recyclerView.removeOnScrollListener(endlessScrollListener);
                            if(!novosPosts.isEmpty()){
                                endlessScrollListener = new EndlessScrollListener(layoutManager, diarioFragment) {
                                    @Override
                                    public void onLoadMore(int current_page) {
                                        showLoading(true);
                                        Thread t = new Thread(new LoadMoreDiarioTask());
                                        t.start();
                                    }
                                };
                            }

                            recyclerView.addOnScrollListener(endlessScrollListener);

                            // The refreshed list replaces the adapter's list whole.
                            adapter.diarioPosts = novosPosts;
                            adapter.notifyDataSetChanged();

                            showLoading(false);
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
                //submeteu post
                case 3:
                    showLoading(false);
                    if(msg.arg1 == -1){
                        showConnectionError();
                    }
                    else{
                        // The message carries the submitted input field, which is cleared only
                        // after the post was created.
                        EmojiconEditText editText = (EmojiconEditText) msg.obj;
                        editText.setText("");

                        // Reloads the first page with the dialog flag set so the new post appears.
                        loadPosts(true);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_diario, container, false);
        context = getActivity();
        diarioFragment = DiarioFragment.this;
        // The RecyclerView is found before loadPosts starts. The reply runs only after
        // onCreateView returns, because it goes through the Handler on this thread.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_diario_recycleview);
        loadPosts(false);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_diario_swipe);
        // Pull-to-refresh is switched off, and the listener only stops the spinner.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.bb_darkBackgroundColor, R.color.colorPrimary, R.color.error_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
            }
        });

        // Null on first creation; the 0 or -1 branch installs the adapter.
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    private void loadPosts(boolean show){
        showLoading = show;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                DiarioPostDao diarioPostDao = new DiarioPostDao(context);
                // Integer.MAX_VALUE as the cursor asks for the newest 15 posts of this patient.
                ArrayList<DiarioPost> diarioPosts = diarioPostDao.fetchDiarioPosts(Integer.MAX_VALUE, 15, new PacienteDao(context).getCodPaciente());
                // Only a non-empty result replaces the stored posts, so an empty or failed fetch
                // keeps the earlier copy.
                if(diarioPosts != null && !diarioPosts.isEmpty())
                    diarioPostDao.replaceAll(diarioPosts);

                Message message = new Message();

                // requestFailed decides the code. A null list without that flag still ends in -1
                // through the 0 branch.
                if(diarioPostDao.requestFailed)
                    message.arg1 = -1;
                else
                    message.arg1 = 0;

                message.obj = diarioPosts;
                handler.sendMessage(message);

            }
        });
        t.start();
    }

    /**
     * Only a true call with no dialog open creates one. Every other call, true included, dismisses
     * and drops the current dialog, and the exception raised when none exists is swallowed.
     */
    public void showLoading(boolean showing){
        try {
            if (showing && loadingDialog == null) {
                loadingDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
                loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
                loadingDialog.setTitleText("Carregando ...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
            else{
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
        catch (Exception ignored){
        }
    }

    /**
     * Closes the progress dialog first. This dialog only informs and offers no retry.
     */
    public void showConnectionError(){
        showLoading(false);
        final cn.pedant.SweetAlert.SweetAlertDialog pDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("Falha no acesso a internet");
        pDialog.setCancelable(false);
        pDialog.setContentText("Por favor verifique sua conexão com internet e tente novamente.");
        pDialog.setConfirmText("OK");
        pDialog.setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        try{
            pDialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
            com.crash.reporting.CrashReporter.logException(ex);
        }
    }

    /**
     * Shows the loading dialog, then a worker trims the text and escapes it as HTML 4 before
     * creating the post for the current patient. For example, "a < b" is sent as "a &lt; b".
     */
    @Override
    public void submit(final String text, final EmojiconEditText editText) {
        showLoading(true);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int codPaciente = new PacienteDao(context).getCodPaciente();
                String textoEscapado = org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(text.trim());

                DiarioPostDao diarioPostDao = new DiarioPostDao(context);
                long postId = diarioPostDao.createDiarioPost(codPaciente, textoEscapado);

                // A post id of -1 marks failure.
                if(postId == -1)
                    sendFailure();
                else
                    sendSuccess();

            }

            // Sends -1, so the error branch shows the stored posts and the connection error.
            private void sendFailure(){
                Message message = new Message();
                message.arg1 = -1;
                handler.sendMessage(message);
            }

            private void sendSuccess(){
                Message message = new Message();
                message.arg1 = 3;
                message.obj = editText;
                handler.sendMessage(message);
            }
        });

        t.start();
    }

    /**
     * Uses the id of the last post in the adapter's list as the cursor, or 0 when the list is
     * empty, and asks for the next 15. A null result becomes -1.
     */
    private class LoadMoreDiarioTask implements Runnable {
        @Override
        public void run() {
            ArrayList<DiarioPost> posts = adapter.diarioPosts;
            int ultimoId = 0;
            if(posts != null && posts.size() > 0){
                ultimoId = posts.get(posts.size() - 1).getCodDiarioPost();
            }

            int codPaciente = new PacienteDao(context).getCodPaciente();
            DiarioPostDao diarioPostDao = new DiarioPostDao(context);
            ArrayList<DiarioPost> diarioPosts = diarioPostDao.fetchDiarioPosts(ultimoId, 15, codPaciente);

            Message message = new Message();
            if(diarioPosts != null)
                message.arg1 = 1;
            else
                message.arg1 = -1;
            message.obj = diarioPosts;
            handler.sendMessage(message);
        }
    }

}
