/*
 * Lets the user edit the patient's description in a floating, dimmed window and returns the
 * outcome to the calling activity. The patient arrives as a serializable intent extra and fills
 * the emoji-capable text field. On save, the new description is written locally through
 * PacienteDao and the patient is flagged as changed. The result intent carries a sucesso flag and,
 * on success, the new descricao; the back button returns sucesso false. Both paths use RESULT_OK,
 * so callers tell them apart only by the extra.
 */
package com.br.daldatia.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.objects.Paciente;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SocialAlterarDescricaoActivity extends Activity {

    private Tracker tracker;

    private Context context;

    /**
     * Created once in onCreate and reused by showLoading for both show and dismiss.
     */
    private SweetAlertDialog progressDialog;

    private Button saveButton;
    private EmojiconEditText descriptionEditText;

    private Paciente paciente;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        configureWindow();

        setContentView(R.layout.activity_social_alterar_descricao);

        // The caller must supply a Paciente under the key "paciente"; its description fills the
        // text field below and is updated on save.
        paciente = (Paciente) getIntent().getSerializableExtra("paciente");
        // Built with the activity context assigned above, since the dialog is tied to this window.
        progressDialog = new SweetAlertDialog(context , SweetAlertDialog.PROGRESS_TYPE);

        saveButton = (Button) findViewById(R.id.social_alterardescricao_activity_salvar);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the place suggestion screen, empty and whitespace-only text are rejected.
                if(descriptionEditText.getText().toString().trim().equals("")){
                    SweetAlertDialog dialog = new SweetAlertDialog(context , SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("Preencha as Informações");
                    dialog.setContentText("Fale mais sobre sua você =)");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    });
                    dialog.setConfirmText("Combinado!");
                    dialog.setCancelable(false);
                    dialog.show();
                }
                else{
                    // The save below runs synchronously on the main thread, so the progress dialog
                    // is shown and dismissed within the same click.
                    showLoading(true);
                    paciente.setDescricao(descriptionEditText.getText().toString());
                    PacienteDao pacienteDao = new PacienteDao(context);
                    pacienteDao.saveLocalPaciente(paciente);
                    pacienteDao.setPacienteAlterado(true); // the patient sync (PacienteDao.syncPaciente) sends it
                    Intent result = new Intent();
                    result.putExtra("sucesso",true);
                    // Returning the saved description lets the caller update its display without
                    // reading the DAO again.
                    result.putExtra("descricao",paciente.getDescricao());
                    setResult(Activity.RESULT_OK,result);
                    showLoading(false);
                    finish();
                }
            }
        });


        // The save listener reads this field only on click, which cannot happen before onCreate
        // finishes, so assigning it here is enough.
        descriptionEditText = (EmojiconEditText) findViewById(R.id.social_alterardescricao_activity_texto);
        // Asks the emoji library to draw emoji with the system default instead of its own images.
        descriptionEditText.setUseSystemDefault(true);
        descriptionEditText.setText(paciente.getDescricao());

        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName("SocialAlterarDescricaoActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Shows the activity as a dimmed floating window sized relative to the screen
    @TargetApi(13)
    private void configureWindow() {
        try {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams windowic=getWindow().getAttributes();
            windowic.alpha=1.0f;
            windowic.dimAmount = (float) 0.7;
            getWindow().setAttributes(windowic);

            Display display = this.getWindowManager().getDefaultDisplay();

            int width = 0;
            int height = 0;

            // Display.getSize exists only from API level 13, so older devices fall back to the
            // deprecated getWidth and getHeight.
            if(Build.VERSION.SDK_INT >= 13){
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            }
            else {
                width = display.getWidth();
                height = display.getHeight();

            }


            // For example, a 1080x1920 portrait screen gives a 972x576 window, and a 1920x1080
            // landscape screen gives 1344x756.
            if(height > width){
                getWindow().setLayout((int)(width * 0.9),(int)(height * 0.3));
            }
            else{
                getWindow().setLayout((int)(width * 0.7),(int)(height * 0.7));
            }
        } catch (Exception e) {
            // Failures are printed and sent to the crash reporter, and the screen still opens.
            e.printStackTrace();
            CrashReporter.logException(e);
        }
    }

    private void showLoading(boolean show) {
        try {
            if (show) {
                // Colours the progress bar each time before showing, on the same dialog instance
                // created in onCreate.
                progressDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
                progressDialog.setTitleText("Carregando ...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // A result is set even on back, so the caller always receives sucesso; false here means
        // nothing was saved.
        Intent result = new Intent();
        result.putExtra("sucesso",false);
        setResult(Activity.RESULT_OK,result);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper so its fonts apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
