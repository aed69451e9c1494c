/*
 * Hosts a three-page tabbed pager titled "Inspirar", "Social" and "Diario", and keeps the main
 * activity's floating menu and analytics in step with the selected page. onCreateView inflates the
 * layout, decides whether the tab bar slides in and registers itself as the activity's content
 * holder. onViewCreated then builds the pager adapter, links the TabLayout to the ViewPager and
 * starts on page 1. Page changes show or hide the floating menu and send one screen-view hit named
 * after the page's fragment class, and any tab press while offline shows a no-connection alert.
 * onPause stores the fragment's saved state in the application under TAG, and newInstance applies
 * such a state as the initial saved state.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.br.daldatia.MainActivity;
import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.ferramentas.DaldatiaUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends TransitionFragment {

    /**
     * Key under which onPause stores this fragment's saved state in the application.
     */
    public static final String TAG = HomeFragment.class.getSimpleName();

    private Context context;
    /**
     * Fetched from the application in onCreate; the page-change listener sends every screen-view
     * hit through it.
     */
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    private HomeFragment.TabPagerAdapter pagerAdapter;
    /**
     * Assigned anew in setupTabs each time the view is created; socialFragment may instead end up
     * pointing at a restored child page.
     */
    public BlogFragment inspirationFragment;
    public SocialFragment socialFragment;
    public DiarioFragment diaryFragment;

    private View rootView;
    public View floatingBackground;

    public static HomeFragment newInstance(Fragment.SavedState savedState) {
        HomeFragment fragment = new HomeFragment();
        // setInitialSavedState only works before the fragment is added, which holds here because
        // the instance is brand new.
        fragment.setInitialSavedState(savedState);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is cast to MainApplication, so the app must run with that
        // Application subclass or this throws.
        MainApplication application = (MainApplication)getActivity().getApplicationContext();
        analyticsTracker = application.getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups below all read this root, so the layout must contain viewpager, tabs and
        // floating_background_view.
        rootView = inflater.inflate(R.layout.fragment_social, container, false);
        floatingBackground = rootView.findViewById(R.id.floating_background_view);
        // context is the hosting activity and is cast to MainActivity throughout, so this fragment
        // only works under MainActivity.
        context = getActivity();
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // Runs before any adapter exists; it depends only on rootView and the activity's back
        // stack.
        updateTabVisibility();

        ((MainActivity)context).contentHolder = this;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the tabs here means every recreation of the view makes a new adapter and new
        // page fragments under the child fragment manager.
        setupTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the Social page (1) shows the floating menu, as on a page change
        if (viewPager.getCurrentItem() == 1)
            ((MainActivity)context).showFloatingMenu(1000, true);
        else
            ((MainActivity)context).hideFloatingMenu(0, false);
        ((MainActivity)context).showToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // saveFragmentInstanceState needs the fragment still added, which is true during onPause;
        // each pause replaces the stored copy.
        MainApplication application = (MainApplication)getActivity().getApplication();
        application.saveFragmentState(TAG, getFragmentManager().saveFragmentInstanceState(HomeFragment.this));
    }

    /**
     * When getBackStackEntryCount() of the activity's fragment manager is 0, the view is set GONE
     * and the slide-in animation is started. Otherwise it is only made visible.
     */
    private void updateTabVisibility()
    {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            if (rootView.getVisibility() == View.VISIBLE)
                rootView.setVisibility(View.GONE);
            animateTabsIn();
        }
        else
        {
            if (rootView.getVisibility() == View.GONE)
                rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides rootView down by 56dp, from above its place to its place, over 500 ms after a 500 ms
     * delay.
     */
    private void animateTabsIn()
    {
        Resources r = context.getResources();
        // Converts 56dp to pixels for this screen; for example, at a density of 3.0 this gives
        // 168, so the view starts at y = -168.
        int heightInPX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, r.getDisplayMetrics());
        // Zero dp is zero pixels at any density, so the animation ends exactly at the view's own
        // position.
        int heightInPX2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
        TranslateAnimation tAnim = new TranslateAnimation(0f, 0f, -heightInPX, heightInPX2);
        tAnim.setDuration(500L);
        tAnim.setStartOffset(500L);
        tAnim.setFillAfter(false);
        tAnim.setFillBefore(true);
        tAnim.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
                // The view was set GONE in updateTabVisibility; it becomes visible only when the
                // animation reports its start.
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        rootView.startAnimation(tAnim);
    }

    private void setupTabs() {
        // The pages live in the child fragment manager, so they are saved and restored together
        // with this fragment rather than with the activity.
        pagerAdapter = new HomeFragment.TabPagerAdapter(getChildFragmentManager());

        inspirationFragment = new BlogFragment();
        // SocialFragment's buildCards adds extra first-post cards only for type 2.
        int tipoPost = 2;
        socialFragment = SocialFragment.newInstance(tipoPost);
        // After a restore the pager shows the restored Social page, so the field must point at it
        for (Fragment pagina : getChildFragmentManager().getFragments())
            if (pagina instanceof SocialFragment) socialFragment = (SocialFragment) pagina;
        diaryFragment = new DiarioFragment();

        // The order of these calls fixes the page indices: 0 Inspirar, 1 Social, 2 Diario,
        // matching the cases in onPageSelected and the check in onResume.
        pagerAdapter.addPage(inspirationFragment, "Inspirar");
        pagerAdapter.addPage(socialFragment, "Social");
        pagerAdapter.addPage(diaryFragment, "Diario");

        viewPager.setAdapter(pagerAdapter);

        // Creates one tab per adapter page, titled by getPageTitle, so the adapter has to be set
        // first.
        tabLayout.setupWithViewPager(viewPager);

        // The page-change and tab listeners are added only after this, so this first selection
        // sends no analytics hit and no offline alert.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.select();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page 1 shows the floating menu; each case sends one screen-view hit, and
                // any other position does nothing.
                switch (position) {
                    case 0:
                        ((MainActivity) context).hideFloatingMenu(0, false);
                        analyticsTracker.setScreenName(BlogFragment.class.getSimpleName());
                        analyticsTracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());
                        break;
                    case 1:
                        ((MainActivity) context).showFloatingMenu(500, false);
                        analyticsTracker.setScreenName(SocialFragment.class.getSimpleName());
                        analyticsTracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());
                        break;
                    case 2:
                        ((MainActivity) context).hideFloatingMenu(500, false);
                        analyticsTracker.setScreenName(DiarioFragment.class.getSimpleName());
                        analyticsTracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Offline, choosing tab 0 still moves the pager to page 0 but also shows the
                // alert; every other tab switches as usual.
                if (!DaldatiaUtils.isNetworkAvailable(context) && tab.getPosition() == 0) {
                    viewPager.setCurrentItem(0);
                    showNoConnectionAlert();
                } else {
                    int position = tab.getPosition();
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Casts the first child of TabLayout to LinearLayout, so a different child type throws
        // here. While offline, every press shows the alert once; returning false lets the tab
        // still handle the touch.
        LinearLayout ll = (LinearLayout) tabLayout.getChildAt(0);
        // Only tab views that exist now get the touch listener; setupWithViewPager has just
        // created them from the three pages.
        for (int i = 0; i < ll.getChildCount(); i++) {
            ll.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A press that selects the first tab gets its alert from onTabSelected
                        if (!DaldatiaUtils.isNetworkAvailable(context)
                                && !(v == ll.getChildAt(0) && tabLayout.getSelectedTabPosition() != 0)) {
                            showNoConnectionAlert();
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void showNoConnectionAlert() {
        // The alert is shown with the activity context; any exception while building or showing it
        // is printed and sent to the crash reporter, and no dialog appears.
        try {
            new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sem conexão")
                    .setContentText("Conecte seu celular na internet e tente novamente")
                    .setConfirmText("Confirmar")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            com.crash.reporting.CrashReporter.logException(e);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addPage, so index i gives both
     * the page and its tab title. FragmentPagerAdapter calls getItem only for pages not already
     * held under the child manager; restored pages are reattached from that manager instead.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position at or past getCount throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Pages must be added before setAdapter, since nothing here calls notifyDataSetChanged.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
