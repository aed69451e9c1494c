/*
 * Shows a login page and a register page in a two-page pager, and opens whichever screen the
 * stored introduction action names. The "fragment" intent extra chooses the starting page.
 * pendingEmail is set from outside this class. It is handed once to the fragment of the next page
 * selected and then cleared. Each page selection also sends a screen view to the application's
 * analytics tracker. openLastAction reads one stored preference and starts the matching activity.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.br.daldatia.MainActivity;
import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.ArtigoDao;
import com.br.daldatia.fragments.LoginFragment;
import com.br.daldatia.fragments.RegisterFragment;
import com.br.daldatia.fragments.TransitionFragment;
import com.br.daldatia.objects.Artigo;
import com.br.daldatia.views.ScrollableViewPager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AccountManagerActivity extends FragmentActivity {

    /**
     * Same object as this. It is kept so the inner adapter can pass the activity itself to
     * LoginFragment.create and RegisterFragment.create.
     */
    private AccountManagerActivity activity;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;

    private Context context;
    /**
     * Consumed once: onPageSelected prefills it into the selected page and then sets it back to
     * null, so a later page switch does not prefill again.
     */
    public String pendingEmail;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        this.context = this;
        this.activity = this;

        tracker = ((MainApplication) getApplication()).getTracker();

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        ScrollableViewPager viewPager = (ScrollableViewPager) findViewById(R.id.fragmentPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // loginFragment and registerFragment are set when the adapter places those pages,
                // built or restored, so they exist before a selection reaches this point.
                if (pendingEmail != null && position == 0) {
                    loginFragment.prefillEmail(pendingEmail);
                    pendingEmail = null;
                } else if (pendingEmail != null && position == 1) {
                    registerFragment.prefillEmail(pendingEmail);
                    pendingEmail = null;
                }

                switch (position) {
                    case 0:
                        tracker.setScreenName("LoginFragment");
                        break;
                    case 1:
                        tracker.setScreenName("RegisterFragment");
                        break;
                }
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Check if pager should be in certain position
        int pos = getIntent().getIntExtra("fragment", -1);
        // -1 is the default when the extra is missing, which leaves the pager on page 0. The
        // listener is registered above, so a jump to page 1 is reported through onPageSelected.
        if (pos != -1) {
            viewPager.setCurrentItem(pos, false);
        }
        // Disable scroll
        viewPager.setCanScroll(false);
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages: 0 is login and 1 is register. instantiateItem relies on this
            // when it treats every non-zero position as the register page.
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls getItem only for a page it has not created yet. The
            // matching field is updated as each fragment is built.
            TransitionFragment fragment = null;
            switch (i) {
                case 0:
                    loginFragment = LoginFragment.create(activity);
                    fragment = loginFragment;
                    break;
                case 1:
                    registerFragment = RegisterFragment.create(activity);
                    fragment = registerFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored after the screen is rebuilt does not pass through getItem.
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                loginFragment = (LoginFragment) fragment;
            } else {
                registerFragment = (RegisterFragment) fragment;
            }
            return fragment;
        }
    }

    public void openLastAction() {
        Intent i = null;
        // The default is an empty string. With no stored action, none of the branches below match
        // and MainActivity opens.
        String ultimaAcao = PreferenceManager.getDefaultSharedPreferences(context).getString("ultima_acao_introducao", "");
        if ("acao_novo_alarme".equals(ultimaAcao)) {
            i = new Intent(context, AlarmActivity.class);
        } else if ("acao_novo_registro_diario".equals(ultimaAcao)) {
            i = new Intent(context, DailyMonitoringActivity.class);
        } else if ("acao_abrir_marker_mapa".equals(ultimaAcao)) {
            i = new Intent(context, MapsActivity.class);
        } else if (ultimaAcao.contains("acao_abrir_conteudo")) {
            int codPost = Integer.valueOf(ultimaAcao.substring(ultimaAcao.lastIndexOf("-") + 1, ultimaAcao.length()));
            // The article is loaded from local storage and passed whole as the "artigo" extra. The
            // social profile branch passes only the number, as "codpaciente".
            Artigo artigo = new ArtigoDao(context).findById(codPost);
            i = new Intent(context, ContentPostDetailActivity.class);
            i.putExtra("artigo", artigo);
        } else if (ultimaAcao.contains("acao_abrir_perfil_post_social")) {
            int codPaciente = Integer.valueOf(ultimaAcao.substring(ultimaAcao.lastIndexOf("-") + 1, ultimaAcao.length()));
            i = new Intent(context, SocialPerfilActivity.class);
            i.putExtra("codpaciente", codPaciente);
        } else {
            i = new Intent(context, MainActivity.class);
        }
        // Every path builds exactly one intent, so each call starts one activity. This activity is
        // not finished here.
        startActivity(i);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
