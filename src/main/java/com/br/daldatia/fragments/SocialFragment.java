/*
 * Shows a feed of social posts as cards in a RecyclerView, fetching pages of 15 posts on worker
 * threads and handing each result to a main-thread Handler that switches on arg1. loadPosts and
 * reloadPosts fetch the first page (loadPosts reads the local PostCache when offline),
 * pull-to-refresh fetches it again, and scrolling to the end runs LoadMorePostsTask with the last
 * post's id as cursor. buildCards wraps posts in cards and mixes in video and content cards. The
 * handler then creates or updates the adapter and installs a fresh endless scroll listener.
 * postType chooses the feed passed to the web service and survives recreation.
 */
package com.br.daldatia.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.adapter.SocialCardAdapter;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.PostCache;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.data.VideoRepository;
import com.br.daldatia.ferramentas.EndlessScrollListener;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.SocialCard;
import com.br.daldatia.objects.SocialPost;
import com.br.daldatia.objects.Video;

import java.util.ArrayList;

public class SocialFragment extends InviteFriendsBanner {

    /**
     * Passed to every fetchPosts call; type 1 also writes results to PostCache, and type 2 adds
     * first-post cards in buildCards.
     */
    private int postType;
    private Context context;
    private RecyclerView recyclerView;
    private SocialCardAdapter adapter;
    private EndlessScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    private View contentView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Built anew in onViewCreated and onResume; showLoading shows and dismisses whichever instance
     * is current.
     */
    private cn.pedant.SweetAlert.SweetAlertDialog loadingDialog;
    /**
     * Gives the anonymous listeners and handler this fragment; it is set in onViewCreated before
     * loadPosts, so the handler never sees it unset.
     */
    private SocialFragment fragment;

    /**
     * postType is set only on the instance. onSaveInstanceState() saves it under "tipoPost" and
     * onCreateView reads it back, so a recreated fragment keeps its type instead of the default 0.
     */
    public static SocialFragment newInstance(int tipoPosts) {
        SocialFragment newInstance = new SocialFragment();
        newInstance.postType = tipoPosts;
        return newInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_social_detalhe, container, false);
        context = getActivity();

        // A saved postType replaces the one given to newInstance, which is not kept by a recreated
        // instance.
        if (savedInstanceState != null) {
            postType = savedInstanceState.getInt("tipoPost");
        }

        recyclerView = (RecyclerView) contentView.findViewById(R.id.fragment_social_recycleview);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.fragment_social_swipe);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.bb_darkBackgroundColor, R.color.colorPrimary, R.color.error_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch runs off the main thread; the result reaches the views only through
                // handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PacienteDao pacienteDao = new PacienteDao(context);
                        int codPaciente = pacienteDao.getCodPaciente();

                        SocialWebService socialWebService = new SocialWebService(context);
                        // Integer.MAX_VALUE is the same first-page cursor loadPosts and
                        // reloadPosts use, whereas LoadMorePostsTask passes the last post's id.
                        final ArrayList<SocialPost> listPostFromServer = socialWebService.fetchPosts(Integer.MAX_VALUE, 15, codPaciente, postType);

                        // Only a type 1 feed refreshes the cache that loadPosts reads when
                        // offline.
                        if (listPostFromServer != null && postType == 1)
                            new PostCache(context).replacePosts(listPostFromServer);

                        Message userListMessage = new Message();

                        // arg1 2 makes the handler replace the whole list; a null result becomes
                        // -1, and buildCards then yields a null obj.
                        if (listPostFromServer != null)
                            userListMessage.arg1 = 2;
                        else
                            userListMessage.arg1 = -1;

                        userListMessage.obj = buildCards(listPostFromServer);

                        handler.sendMessage(userListMessage);
                    }
                }).start();

                // Runs right after the thread starts, so the spinner stops before the result
                // arrives; the handler stops it again for cases -1 and 2.
                swipeRefresh.setRefreshing(false);

            }
        });

        return contentView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog must exist before loadPosts, because every handler message calls
        // showLoading(false) on it.
        loadingDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
        fragment = this;

        loadPosts();

        // This second LinearLayoutManager replaces the one set in onCreateView, and it is the one
        // the scroll listeners are built with.
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_social_recycleview);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadingDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.fragment_social_swipe);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Undoes the Toro.register done by the handler; exceptions are only logged to the
            // crash reporter, not rethrown.
            im.ene.toro.Toro.unregister(recyclerView);
        } catch (Exception e) {
            com.crash.reporting.CrashReporter.logException(e);
        }
    }

    /**
     * A post's page opened from a card (request 5, SocialPostViewHolder2) returns the post's like
     * and comment counts when they changed; the card shows them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == Activity.RESULT_OK && adapter != null && adapter.postHolder != null) {
            SocialPost post = adapter.postHolder.card.getSocialPost();
            // Each extra falls back to the post's current value, so a missing key leaves that
            // field unchanged.
            post.setCurtido(data.getBooleanExtra("curtiu", post.isCurtido()));
            post.setQtdCurtidas(data.getIntExtra("curtida", post.getQtdCurtidas()));
            post.setQtdComentarios(data.getIntExtra("comentario", post.getQtdComentarios()));
            adapter.postHolder.bind();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("tipoPost", postType);
        super.onSaveInstanceState(outState);
    }

    private void loadPosts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PacienteDao pacienteDao = new PacienteDao(context);
                int codPaciente = pacienteDao.getCodPaciente();

                SocialWebService socialWebService = new SocialWebService(context);
                ArrayList<SocialPost> listPosts = null;

                // Offline, the first page comes from PostCache, which only a type 1 feed ever
                // fills.
                if (!DaldatiaUtils.isNetworkAvailable(context))
                    listPosts = new PostCache(context).getPosts();
                else {
                    listPosts = socialWebService.fetchPosts(Integer.MAX_VALUE, 15, codPaciente, postType);
                    if (listPosts != null && postType == 1)
                        new PostCache(context).replacePosts(listPosts);
                }

                Message userListMessage = new Message();
                // Sends raw posts rather than cards with arg1 0, so the first page's cards are
                // built on the main thread in the handler.
                if (socialWebService.requestFailed)
                    userListMessage.arg1 = -1;
                else
                    userListMessage.arg1 = 0;
                // obj can be null even with arg1 0; case 0 turns that into a -1 message.
                userListMessage.obj = listPosts;
                handler.sendMessage(userListMessage);

            }
        }).start();
    }

    // arg1: -1 error, 0 first load (posts), 1 next page (cards), 2 refresh (cards)
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message userListMessage) {
            // Every reply ends the wait that showLoading(true) began
            showLoading(false);

            ArrayList<SocialPost> listSocialPosts;
            ArrayList<SocialCard> listCards;

            // Case -1 stops the refresh spinner and shows the retry dialog, whose retry runs
            // reloadPosts.
            switch (userListMessage.arg1) {
                case -1:
                    swipeRefresh.setRefreshing(false);
                    showConnectionError();
                    break;

                case 0:
                    listSocialPosts = (ArrayList<SocialPost>) userListMessage.obj;
                    // A null list is sent back as a new -1 message, so the error path runs on a
                    // later pass of the message loop.
                    if (listSocialPosts == null) {
                        Message newMessage = new Message();
                        newMessage.arg1 = -1;
                        handler.sendMessage(newMessage);
                        break;
                    }

                    // Runs on the main thread while adapter is still the previous one or null, so
                    // videoCount comes from the adapter being replaced, or 0.
                    ArrayList<SocialCard> cards = buildCards(listSocialPosts);

                    // Case 1 reads and changes adapter.cards, so it relies on a case 0 (or a
                    // refresh) having run first.
                    adapter = new SocialCardAdapter(cards, fragment, context);
                    recyclerView.setAdapter(adapter);
                    try {
                        // A failure to register with Toro is logged and the feed still shows.
                        im.ene.toro.Toro.register(recyclerView);
                    } catch (Exception e) {
                        com.crash.reporting.CrashReporter.logException(e);
                    }

                    // Reaching the end of the list starts LoadMorePostsTask on a new thread. It
                    // continues from the last card's post. A reload's listener replaces the
                    // earlier one.
                    recyclerView.removeOnScrollListener(scrollListener);
                    scrollListener = new EndlessScrollListener(layoutManager, fragment) {
                        @Override
                        public void onLoadMore(int current_page) {
                            showLoading(true);
                            new Thread(new LoadMorePostsTask()).start();
                        }
                    };

                    bind((ViewGroup) contentView.findViewById(R.id.card_convidar));
                    recyclerView.addOnScrollListener(scrollListener);

                    break;

                case 1:
                    listCards = (ArrayList<SocialCard>) userListMessage.obj;
                    if (listCards == null) {
                        Message newMessage = new Message();
                        newMessage.arg1 = -1;
                        handler.sendMessage(newMessage);
                        break;
                    }
                    // An empty page does not create a listener, so the previous listener instance
                    // is added back as it is.
                    recyclerView.removeOnScrollListener(scrollListener);
                    if (!listCards.isEmpty()) {
                        scrollListener = new EndlessScrollListener(layoutManager, fragment) {
                            @Override
                            public void onLoadMore(int current_page) {
                                showLoading(true);
                                new Thread(new LoadMorePostsTask()).start();
                            }
                        };
                    }

                    bind((ViewGroup) contentView.findViewById(R.id.card_convidar));
                    recyclerView.addOnScrollListener(scrollListener);

                    // The new cards are appended to the adapter's own list, then the whole list is
                    // redrawn.
                    adapter.cards.addAll(listCards);
                    adapter.notifyDataSetChanged();
                    break;

                case 2:
                    // Any exception in this branch, including from Toro.register, which is not
                    // wrapped here, shows the connection error instead of the new list.
                    try {
                        listCards = (ArrayList<SocialCard>) userListMessage.obj;
                        if (listCards == null) {
                            Message newMessage = new Message();
                            newMessage.arg1 = -1;
                            handler.sendMessage(newMessage);
                            break;
                        }
                        recyclerView.removeOnScrollListener(scrollListener);
                        if (!listCards.isEmpty()) {
                            scrollListener = new EndlessScrollListener(layoutManager, fragment) {
                                @Override
                                public void onLoadMore(int current_page) {
                                    showLoading(true);
                                    new Thread(new LoadMorePostsTask()).start();
                                }
                            };
                        }
                        recyclerView.addOnScrollListener(scrollListener);

                        // Replaces the whole list, since a refresh starts again from
                        // Integer.MAX_VALUE. After a failed first load it makes the adapter.
                        if (adapter == null) {
                            adapter = new SocialCardAdapter(listCards, fragment, context);
                            recyclerView.setAdapter(adapter);
                            im.ene.toro.Toro.register(recyclerView);
                        }
                        adapter.cards = listCards;
                        adapter.notifyDataSetChanged();

                        swipeRefresh.setRefreshing(false);
                    }catch (Exception e){
                        showConnectionError();
                    }
                    break;

            }
            // Returning false lets the Handler call its own handleMessage as well, which this
            // plain Handler leaves empty.
            return false;
        }
    });

    /**
     * The cursor is the cod of the last post among the cards, or 0 when the adapter has no cards.
     */
    private class LoadMorePostsTask implements Runnable {
        @Override
        public void run() {
            int idUltimoPost = 0;
            // adapter is read without a null check; the scroll listener that starts this task is
            // installed only by handler branches that create or use the adapter.
            ArrayList<SocialCard> cards = adapter.cards;
            if (cards != null && cards.size() > 0) {
                SocialPost lastSocialPost = cards.get(cards.size() - 1).getSocialPost();
                // buildCards may end a list with a type 2 card, which carries no post: the cursor is
                // then the last post before it.
                for (int i = cards.size() - 2; lastSocialPost == null && i >= 0; i--)
                    lastSocialPost = cards.get(i).getSocialPost();

                // With no post in any card the error is reported and nothing is sent to handler.
                if (lastSocialPost == null) {
                    com.crash.reporting.CrashReporter.logException(new RuntimeException("SocialPost = null!"));
                    return;
                }

                idUltimoPost = lastSocialPost.getCodPost();
            }

            PacienteDao pacienteDao = new PacienteDao(context);
            int codPaciente = pacienteDao.getCodPaciente();

            SocialWebService socialWebService = new SocialWebService(context);
            // A cursor of 0 is sent when the adapter has no cards.
            ArrayList<SocialPost> listaPostSocial = socialWebService.fetchPosts(idUltimoPost, 15, codPaciente, postType);

            Message userListMessage = new Message();

            // A null result is sent as -1, and its obj is null because buildCards returns null for
            // null input.
            if (listaPostSocial != null)
                userListMessage.arg1 = 1;
            else
                userListMessage.arg1 = -1;

            userListMessage.obj = buildCards(listaPostSocial);
            handler.sendMessage(userListMessage);

        }
    }

    /**
     * Same first-page fetch as loadPosts but always from the server and without writing the cache;
     * arg1 0 makes the handler build a new adapter and listener.
     */
    public void reloadPosts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PacienteDao pacienteDao = new PacienteDao(context);
                int codPaciente = pacienteDao.getCodPaciente();

                SocialWebService socialWebService = new SocialWebService(context);
                ArrayList<SocialPost> listaPostSocial = socialWebService.fetchPosts(Integer.MAX_VALUE, 15, codPaciente, postType);

                Message userListMessage = new Message();

                if (socialWebService.requestFailed) {
                    userListMessage.arg1 = -1;
                } else {
                    userListMessage.arg1 = 0;
                }

                userListMessage.obj = listaPostSocial;
                handler.sendMessage(userListMessage);
            }
        }).start();
    }

    /**
     * Showing happens only while the bottom bar is not on tab 0, but dismissing always runs. Any
     * exception from either is swallowed silently.
     */
    private void showLoading(boolean bShow) {
        try {
            if (bShow) {
                if (((MainActivity) context).bottomBar.getCurrentTabPosition() != 0) {
                    loadingDialog
                            .getProgressHelper()
                            .setBarColor(Color.parseColor("#2d99ec"));
                    loadingDialog.setTitleText("Carregando ...");
                    // Not cancelable, so it stays until a handler message calls
                    // showLoading(false).
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            } else {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {}
    }

    public void showConnectionError() {
        // As in showLoading, nothing is shown while the bottom bar is on tab 0.
        if (((MainActivity) context).bottomBar.getCurrentTabPosition() != 0) {
            cn.pedant.SweetAlert.SweetAlertDialog pDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Falha no acesso a internet");
            pDialog.setCancelable(false);
            pDialog.setContentText("Por favor verifique sua conexão com internet e tente novamente.");
            pDialog.setConfirmText("Tentar novamente");
            pDialog.setCancelText("Cancelar");
            pDialog.setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    // Retry shows the progress dialog, and the reply from reloadPosts dismisses it
                    // through showLoading(false).
                    showLoading(true);
                    reloadPosts();
                }
            });

            pDialog.setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                    // Cancel moves the bottom bar to tab 0, where this dialog and the loading
                    // dialog are no longer shown.
                    sDialog.dismiss();
                    ((MainActivity) context).bottomBar.selectTabAtPosition(0, true);
                }
            });
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                com.crash.reporting.CrashReporter.logException(e);
            }
        }
    }

    // Wraps each post in a card and mixes in extra cards (types 2, 3 and video type 4)
    private ArrayList<SocialCard> buildCards(ArrayList<SocialPost> listPostsFromServer) {
        ArrayList<SocialCard> cards = null;
        // A null list gives null, while an empty list gives an empty card list, which cases 1 and
        // 2 treat as having no next page.
        if (listPostsFromServer == null) {
            return null;
        }

        // Offset passed to VideoRepository.getVideosFrom: taken from the current adapter, or 0
        // before any adapter exists.
        int videoCount = 0;

        if (adapter != null)
            videoCount = adapter.videoCount;

        cards = new ArrayList<SocialCard>();
        int videoIndex = 0;
        ArrayList<Video> videos = new VideoRepository(context).getVideosFrom(videoCount);
        int i;
        // Example with 15 posts and enough videos: i 6, 9 and 12 add video cards and i 5 and 10
        // add content cards, so 5 extra cards join the 15 post cards. A type 2 feed gets one more
        // at i 0 while the primeiropost preference is false.
        for (i = 0; i < listPostsFromServer.size(); i++) {

            SocialCard card = new SocialCard();
            if (postType == 2) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The first-post card is added in addition to the post card for the same index,
                // not in place of it.
                if (i == 15 || i == 16 || (i == 0 && !sharedPreferences.getBoolean("primeiropost", false))) {
                    card.setTipoCard(SocialCard.TIPO_PRIMEIRO_POST);
                    cards.add(card);
                }
            }
            if (i > 4) {
                // Once videos run out, a multiple of 3 falls through to the multiple-of-5 check,
                // so i 15 would then get a content card.
                if (i % 3 == 0 && videoIndex < videos.size()) {
                    card.setTipoCard(SocialCard.TIPO_VIDEO);
                    card.setVideo(videos.get(videoIndex));
                    videoIndex++;
                    cards.add(card);
                } else {
                    if (i % 5 == 0) {
                        card.setTipoCard(SocialCard.TIPO_CONTEUDO);
                        cards.add(card);
                    }
                }
            }

            SocialCard postCard = new SocialCard();

            postCard.setTipoCard(SocialCard.TIPO_POST);
            postCard.setSocialPost(listPostsFromServer.get(i));

            cards.add(postCard);
        }

        // After the loop i equals the post count, so a count ending in 4 or 9 adds one trailing
        // content card. For example, 14 posts give 14 % 5 = 4 and one card is added, while 15 give
        // 0 and none is.
        if (i % 5 > 3) {
            SocialCard card = new SocialCard();
            card.setTipoCard(SocialCard.TIPO_CONTEUDO);
            cards.add(card);
        }

        return cards;
    }
}
