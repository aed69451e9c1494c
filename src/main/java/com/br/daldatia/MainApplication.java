package com.br.daldatia;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.br.daldatia.data.AlarmeDao;
import com.br.daldatia.data.ArtigoDao;
import com.br.daldatia.data.BlogKpiDao;
import com.br.daldatia.data.DiaryDao;
import com.br.daldatia.data.FerramentasKPIDao;
import com.br.daldatia.data.MensagemDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.PacientePermissaoDao;
import com.br.daldatia.data.PacienteTipoCancerDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.data.VideoRepository;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.ferramentas.PushManager;
import com.br.daldatia.ferramentas.ReguaRelacionamentoManager;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import io.intercom.android.sdk.Intercom;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: sets up the services the screens use (Calligraphy's default font, OneSignal,
 * Facebook, Intercom, Flurry), holds the Analytics tracker, and keeps the saved state of each
 * bottom-bar tab fragment under its TAG so MainActivity can restore it. It also runs the
 * background synchronisation with the web service.
 */
public class MainApplication extends Application {

    private Tracker tracker;
    private Map<String, Fragment.SavedState> fragmentStates = new HashMap<>();
    private boolean syncStarted;

    @Override
    public void onCreate() {
        super.onCreate();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DejaVuSans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        OneSignal.startInit(this).init();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));
        FlurryAgent.init(this, getString(R.string.flurry_api_key));
    }

    public synchronized Tracker getTracker() {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        return tracker;
    }

    /**
     * Once per start of the app (MainActivity calls it): the push id listener, the relationship
     * ruler and, off the UI thread and when online, what the server adds and the logged-in
     * patient's pending data, in the order the data needs.
     */
    public synchronized void startSync() {
        if (syncStarted)
            return;
        syncStarted = true;
        new PushManager(this).registerIdsListener();
        ReguaRelacionamentoManager regua = new ReguaRelacionamentoManager();
        regua.ensureFirstAccessDate(this);
        regua.scheduleRepeating(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PacienteDao pacienteDao = new PacienteDao(MainApplication.this);
                if (!pacienteDao.isNetworkAvailable())
                    return;
                new ArtigoDao(MainApplication.this).downloadArtigos();
                VideoRepository videoRepository = new VideoRepository(MainApplication.this);
                videoRepository.downloadVideos();
                videoRepository.syncWatchedVideos();
                new MensagemDao(MainApplication.this).fetchMensagens();
                new SocialWebService(MainApplication.this).syncFollowers();
                if (pacienteDao.getCodPaciente() > 0) {
                    pacienteDao.syncPaciente();
                    new PacienteTipoCancerDao(MainApplication.this).uploadPacienteTipoCancer();
                    PacientePermissaoDao permissaoDao = new PacientePermissaoDao(MainApplication.this);
                    permissaoDao.uploadPacientePermissao();
                    permissaoDao.downloadPacientePermissao();
                    new AlarmeDao(MainApplication.this).syncAlarmes();
                    new DiaryDao(MainApplication.this).synchronize();
                    new FerramentasKPIDao(MainApplication.this).syncOnline();
                    new BlogKpiDao(MainApplication.this).uploadBlogKpis();
                    new IntercomTracker(MainApplication.this).syncIntercomUser();
                }
            }
        }, "sincronizacao").start();
    }

    /** After a log-in: the patient's data kept on the server comes down, off the UI thread. */
    public void downloadPatientData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new PacienteTipoCancerDao(MainApplication.this).downloadPacienteTipoCancer();
                new PacientePermissaoDao(MainApplication.this).downloadPacientePermissao();
                new AlarmeDao(MainApplication.this).fetchAlarmesFromServer();
                new DiaryDao(MainApplication.this).downloadDiaries();
            }
        }, "sincronizacao").start();
    }

    public void saveFragmentState(String tag, Fragment.SavedState state) {
        fragmentStates.put(tag, state);
    }

    public Fragment.SavedState getFragmentState(String tag) {
        return fragmentStates.get(tag);
    }
}
