/*
 * Lets the user record today's mood by tapping one of four smiley views and saving it as a
 * RegistroDiario, with a greeting that depends on the time of day and the patient's name. Each
 * smiley click goes through onClick, which highlights the view and stores a mood code in
 * selectedMood. The save button reads that field: it checks for a local patient, then for a
 * choice, and only then inserts the record. After a save it updates the daily-record KPI flag,
 * sends an analytics event, shows a success dialog and logs the record to IntercomTracker.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.DiaryDao;
import com.br.daldatia.data.FerramentasKPIDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.CommunityDialog;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.objects.FerramentasKPI;
import com.br.daldatia.objects.RegistroDiario;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DailyMonitoringActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity so that anonymous listeners and dialogs can use it as their Context.
     */
    private Context context;
    /**
     * The smiley view currently highlighted; null until the first valid click.
     */
    private View selectedView;
    private Tracker tracker;
    /**
     * Mood code for the chosen smiley: 1 otimo, 2 bem, 3 regular, 4 ruim. 0 means nothing is
     * chosen yet, and the save button rejects it.
     */
    private int selectedMood = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before setContentView, because requestWindowFeature inside it is only accepted
        // before content is set.
        setupWindow();
        setContentView(R.layout.activity_daily_monitoring);

        findViewById(R.id.tools_historic_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHistoric();
            }
        });

        findViewById(R.id.tools_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The patient count is read on each tap rather than once, so a patient created
                // elsewhere is seen on the next save.
                int patientCount = new PacienteDao(context).countPacientes();

                // With no patient, nothing is saved and the community dialog opens instead. The
                // mood check only runs once at least one patient exists.
                if (patientCount < 1) {
                    CommunityDialog.showCommunityDialog(context, "acao_novo_registro_diario");
                } else if (selectedMood == 0) {

                    new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oooops")
                            .setContentText("Selecione uma das opções para cadastrar seu registro de hoje")
                            .setConfirmText("Combinado!")
                            .show();

                } else {

                    // Only the mood type is set here; any other fields keep whatever
                    // RegistroDiario gives them by default.
                    RegistroDiario diary = new RegistroDiario();
                    diary.setTipoRegistro(selectedMood);
                    new DiaryDao(context).insertDiary(diary);
                    markDailyRecordDone();

                    // tracker is assigned at the end of onCreate, so it is already set by the time
                    // a user can tap save.
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Comportamento").setAction("RegistroDiario").setLabel("Cadastrado").setValue(1L).build());

                    new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Registro diário")
                            .setContentText("Cadastro atualizado com sucesso")
                            .setConfirmText("Concluir")
                            .setCancelText("Abrir histórico")
                            .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                    // Confirming closes the dialog and then leaves this screen
                                    // through the normal back handling of the host activity.
                                    sDialog.dismiss();
                                    ((AppCompatActivity) context).onBackPressed();
                                }
                            })
                            .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    openHistoric();
                                }
                            })
                            .show();

                    // Runs right after show(), without waiting for the user to close the dialog.
                    IntercomTracker intercomTracker = new IntercomTracker(context);
                    intercomTracker.logDailyRecord(diary);
                }
            }
        });

        // All four smileys share this activity's onClick, which maps each view id to its mood
        // code.
        findViewById(R.id.smiley_otimo).setOnClickListener(this);
        findViewById(R.id.smiley_bem).setOnClickListener(this);
        findViewById(R.id.smiley_regular).setOnClickListener(this);
        findViewById(R.id.smiley_ruim).setOnClickListener(this);

        // A null name gives a greeting ending in "!" with no name. Otherwise the capitalized name
        // is added, for example "Good morning, Ana!".
        String name = new PacienteDao(context).getLocalPaciente().getNome();

        if (name == null)
            ((TextView) findViewById(R.id.salutation_text)).setText(getGreeting() + "!");
        else
            ((TextView) findViewById(R.id.salutation_text)).setText(getGreeting().concat(", " + DaldatiaUtils.capitalizeName(name) + "!"));

        tracker = ((MainApplication) getApplication()).getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("DailyMonitoringActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sets the registroDiario flag on the stored KPI only when it is still false. At the same time
     * it sets online to false, so each update is written with both changes; if the flag is already
     * true, nothing is written.
     */
    private void markDailyRecordDone() {
        FerramentasKPIDao dao = new FerramentasKPIDao(context);
        FerramentasKPI kpi = dao.readKpi();
        if (!kpi.isRegistroDiario()) {
            kpi.setRegistroDiario(true);
            kpi.setOnline(false);
            dao.updateKpi(kpi);
        }
    }

    /**
     * Starts the history screen from either the history button or the cancel button of the success
     * dialog.
     */
    private void openHistoric() {
        Intent intent = new Intent(context, DailyMonitoringHistoricActivity.class);
        context.startActivity(intent);
    }

    /**
     * Picks a greeting from the current hour (0–23) using the DaldatiaUtils.isBetween ranges 6–11
     * and 12–17; any other hour falls through to the evening string. For example, hour 14 gives
     * afternoon and hour 3 gives evening.
     */
    private String getGreeting() {

        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (DaldatiaUtils.isBetween(hourOfDay, 6, 11))
            return context.getResources().getString(R.string.good_morning);
        else if (DaldatiaUtils.isBetween(hourOfDay, 12, 17))
            return context.getResources().getString(R.string.good_afternoon);
        else
            return context.getResources().getString(R.string.good_evening);

    }

    @Override
    public void onClick(View view) {
        // Only clicks from LinearLayout views change the selection. A LinearLayout with some other
        // id would be highlighted but leave selectedMood unchanged.
        if (view instanceof LinearLayout) {

            // Clears the old highlight first, so only one smiley appears selected at a time.
            if (selectedView != null)
                selectedView.setSelected(false);
            selectedView = view;
            selectedView.setSelected(true);

            switch (view.getId()) {
                case R.id.smiley_otimo:
                    selectedMood = 1;
                    break;
                case R.id.smiley_bem:
                    selectedMood = 2;
                    break;
                case R.id.smiley_regular:
                    selectedMood = 3;
                    break;
                case R.id.smiley_ruim:
                    selectedMood = 4;
                    break;
            }

        }
    }

    // Shows the activity as a dimmed floating window covering 90% x 80% of the screen.
    private void setupWindow() {
        try {

            // Any exception thrown in this block is caught and ignored, so onCreate carries on
            // with whatever window settings were already applied.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            lp.dimAmount = 0.7f;
            getWindow().setAttributes(lp);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // The window gets 90% of the display width and 80% of its height; for example, a
            // 1080x1920 display gives a 972x1536 window.
            getWindow().setLayout((int) (width * 0.9), (int) (height * 0.8));

        } catch (Exception e) {
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
