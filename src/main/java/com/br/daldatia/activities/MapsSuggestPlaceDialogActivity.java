/*
 * Presents a floating, dimmed dialog-style screen where the user types a suggestion for a new
 * place and sends it by email. The send button's listener checks the text, reads the locally
 * stored patient through PacienteDao, and passes an HTML body to EmailSender. The result comes
 * back in one of two ways: at once as a false return from sendEmail, or later through the Handler
 * callback. Both paths end in showResult, whose dialogs close the activity on confirm; the cancel
 * button closes it straight away. A screen view is sent to the analytics tracker each time the
 * screen resumes.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.EmailSender;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.objects.Paciente;
import com.crash.reporting.CrashReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MapsSuggestPlaceDialogActivity extends AppCompatActivity {

    private Tracker tracker;
    /**
     * Holds the activity itself, so the dialogs created inside the click listeners are attached to
     * this window rather than to the application.
     */
    private Context context;
    /**
     * Refreshed from the input field on every send click; the last value read is the one embedded
     * in the email body.
     */
    private String suggestionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Must run before setContentView, because Android accepts requestWindowFeature only before
        // any content is added to the window.
        configureWindow();

        setContentView(R.layout.activity_maps_suggest_place_dialog);

        findViewById(R.id.maps_suggest_place_send_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                suggestionText = ((EditText)findViewById(R.id.maps_suggest_text)).getText().toString();
                // Trimming first means whitespace-only input counts as empty: for example "   "
                // shows the error dialog and nothing is sent.
                if(suggestionText.trim().equals("")){
                    SweetAlertDialog dialog = new SweetAlertDialog(context , SweetAlertDialog.ERROR_TYPE);
                    dialog.setTitleText("Preencha as Informações");
                    dialog.setContentText("Qual é a sua sugestão?");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    });
                    dialog.setConfirmText("Combinado!");
                    // Not cancelable, so the dialog closes only through its confirm button and the
                    // user stays on the input screen.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                else{
                    PacienteDao dao  = new PacienteDao(context);
                    // The sender's name and patient code written into the email come from this
                    // locally stored patient.
                    Paciente paciente = dao.getLocalPaciente();
                    // The outcome arrives through the handler: arg1 is 1 when the service answered.
                    EmailSender sender = new EmailSender(new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            showResult(msg.arg1 == 1);
                            return true;
                        }
                    }),context);

                    // A false return means the send was not started, so the failure dialog is
                    // shown at once; otherwise the handler reports the outcome later. Only the
                    // user's text is HTML-encoded, so characters such as < appear literally in the
                    // message instead of being read as markup.
                    if(!sender.sendEmail("atendimento@sanare.example","Ola," +
                            "<br><br>" +
                            "Voce recebeu uma sugestão (novo local) no aplicativo Sanare - Combate ao Câncer: <br>" +
                            "<br>" +
                            "Sugerido pelo:<br>" +
                            "Nome: " + paciente.getNome()+ "<br>" +
                            "CodPaciente: " + paciente.getCodPaciente()+
                            "<br><br>Sugestão: "+ TextUtils.htmlEncode(suggestionText)
                            + "<br><br>Att. Equipe Sanare<br>www.sanare.example",
                            "Sanare - Combate ao Câncer - Sugestão de Local Android"))
                        showResult(false);
                }
            }
        });

        findViewById(R.id.maps_suggest_place_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapsSuggestPlaceDialogActivity.this.finish();
            }
        });

        // Kept for onResume, which in the activity lifecycle runs after onCreate has assigned it.
        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();

    }

    /**
     * Shows the outcome EmailSender's handler reports, or false when there was no network to send.
     */
    private void showResult(boolean result) {
        // Both dialogs close the activity on confirm, so the screen ends whether or not the email
        // went out.
        if(result){
            SweetAlertDialog dialog = new SweetAlertDialog(context , SweetAlertDialog.SUCCESS_TYPE);
            dialog.setTitleText("Confirmado!");
            dialog.setContentText("Sugestão enviada com sucesso!\nEntraremos em contato por email.");
            dialog.setConfirmText("Confirmar");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    MapsSuggestPlaceDialogActivity.this.finish();
                }
            });
            dialog.show();
        }
        else{
            // Any exception while building or showing this dialog is printed and sent to the crash
            // reporter instead of leaving the handler callback.
            try{
                SweetAlertDialog dialog = new SweetAlertDialog(context , SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText("Sem conexão");
                dialog.setContentText("Verifique sua internet e tente novamente mais tarde.");
                dialog.setConfirmText("Confirmar");
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        MapsSuggestPlaceDialogActivity.this.finish();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, so coming back to this screen counts as another view.
        tracker.setScreenName("MapsSuggestPlaceDialogActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Shows the activity as a dimmed floating window sized relative to the screen
    private void configureWindow(){
        // Exceptions are caught and dropped, so window setup never stops the screen from opening.
        try {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams windowic=getWindow().getAttributes();
            windowic.alpha=1.0f;
            // Content behind the floating window is darkened to 70 percent because of the
            // FLAG_DIM_BEHIND flag set above.
            windowic.dimAmount = (float) 0.7;
            getWindow().setAttributes(windowic);

            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Portrait screens get a wide, short window and landscape screens a smaller square-ish
            // one: for example 1080x1920 gives 972x576 pixels, while 1920x1080 gives 1344x756.
            if(height > width){
                getWindow().setLayout((int)(width * 0.9),(int)(height * 0.3));
            }
            else{
                getWindow().setLayout((int)(width * 0.7),(int)(height * 0.7));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper so that library can apply its fonts
        // to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
