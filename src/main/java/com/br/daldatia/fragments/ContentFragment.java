/*
 * Shows articles from ArtigoImageHelper in a two-column staggered grid with thin dividers and no
 * pull-to-refresh, in a new shuffled order on each view creation. On resume it asks the host
 * MainActivity to hide its floating menu and show the toolbar. On pause it stores its saved
 * instance state in MainApplication under TAG, and newInstance feeds such a state back into a new
 * fragment.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.MainActivity;
import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.adapter.ArticleListAdapter;
import com.br.daldatia.ferramentas.ArtigoImageHelper;
import com.br.daldatia.objects.Artigo;

import java.util.ArrayList;

public class ContentFragment extends TransitionFragment {

    private Context context;
    /**
     * Key under which onPause stores this fragment's saved state in MainApplication.
     */
    public static final String TAG = ContentFragment.class.getSimpleName();
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private StaggeredGridLayoutManager layoutManager;
    private ArtigoImageHelper artigoRepository;
    private ArrayList<Artigo> artigos;

    public ContentFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that takes the saved state. The empty public constructor is still needed
     * so the system can re-create the fragment.
     */
    public static ContentFragment newInstance(android.support.v4.app.Fragment.SavedState savedState) {
        // setInitialSavedState only works before the fragment is added, and this factory meets
        // that by calling it on a fresh instance.
        ContentFragment fragment = new ContentFragment();
        fragment.setInitialSavedState(savedState);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_content, container, false);
        context = getActivity();
        artigoRepository = new ArtigoImageHelper(context);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_content_recycleview);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_content_swipe);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both margins are 8 dp converted to pixels for the screen density, for example 16 px at
        // density 2. The divider is light grey with a size of 2.
        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(context)
                .drawable(android.R.drawable.divider_horizontal_dark)
                .color(0xFFD7D7D7)
                .margin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()))
                .size(2)
                .build());
        recyclerView.setHasFixedSize(true);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Each view creation gets a new shuffled order.
        artigos = artigoRepository.getShuffledArtigos();
        ArticleListAdapter adapter = new ArticleListAdapter(artigos, context);
        recyclerView.setAdapter(adapter);

        // Swipe-to-refresh is switched off, as this list has no refresh path.
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be MainActivity, or this cast throws.
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.hideFloatingMenu(0, false);
        mainActivity.showToolbar();

    }

    @Override
    public void onPause() {
        // After the base pause, the fragment's state is saved through its FragmentManager and kept
        // by MainApplication under TAG, ready for newInstance.
        super.onPause();

        ((MainApplication) getActivity().getApplication()).saveFragmentState(TAG,
                getFragmentManager().saveFragmentInstanceState(ContentFragment.this));
    }
}
