/*
 * Lets the user publish a text-only post to the app's social feed from a small dimmed window that
 * sits above the always-visible keyboard. A TextWatcher keeps texto equal to the editor. The
 * publish tap is limited to one per second and rejects blank text. Otherwise it shows a loading
 * dialog and starts a worker thread that sends the escaped, trimmed text to the web service. The
 * thread passes the new id, or -1, to handler, which finishes with "sucesso" true on success or
 * offers a retry dialog that clicks publish again.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.ferramentas.PushManager;
import com.br.daldatia.views.EditTextKeyboardUp;
import com.google.android.gms.analytics.Tracker;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SocialPostarTextoActivity extends AppCompatActivity {

    /**
     * Holds the activity itself for the listeners, the worker thread, the data classes and the
     * dialogs.
     */
    private Context context;
    private Tracker tracker;
    /**
     * Latest editor text; set to "" in onCreate, so trim() never sees null.
     */
    private String texto;
    /**
     * Time of the last accepted publish tap; 0 lets the first tap through.
     */
    private long lastClickTime = 0;
    /**
     * Created by showLoading(true) and dismissed by showLoading(false) from handler.
     */
    private SweetAlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        configureWindow();
        setContentView(R.layout.activity_social_postar_texto);

        findViewById(R.id.social_postar_texto_activity_publicar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    // Stamped only when a tap passes, so taps at 2000 ms and 2900 ms keep just the
                    // first, while one at 3000 ms passes.
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Text that is empty or made only of spaces is rejected here; the rest is
                    // trimmed before the upload.
                    if(texto.trim().equals("")) {
                        // A blank post never reaches the server and shows no loading dialog;
                        // dismissing this alert leaves the text as it was.
                        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                        alert.setTitleText("Ooops");
                        alert.setCancelable(false);
                        alert.setContentText("Sua publicação está em branco, verifique e tente novamente");
                        alert.setConfirmText("Combinado!");
                        alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                            }
                        });
                        alert.show();
                    } else {

                        // Shown before the worker starts; handler dismisses it whichever way the
                        // upload ends.
                        showLoading(true);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                int codPaciente = new PacienteDao(context).getCodPaciente();
                                // The local texto shadows the field, so the field is read through
                                // the outer instance; escaping turns "x & y" into "x &amp; y".
                                String texto = org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(SocialPostarTextoActivity.this.texto.trim());

                                int newId = new SocialWebService(context).insertPost(codPaciente, texto);
                                // -1 is the service's only failure value and is passed on as-is
                                // through arg1.
                                if (newId == -1) {
                                    sendFailure();
                                } else {

                                    // The first-post tag is sent only after the server returns an
                                    // id.
                                    new PushManager(SocialPostarTextoActivity.this.context).sendFirstPostTag(true);

                                    Message message = new Message();
                                    message.arg1 = newId;

                                    handler.sendMessage(message);
                                }

                            }

                            // Posts -1 so that handler shows the connection error instead of
                            // finishing.
                            private void sendFailure() {
                                Message message = new Message();
                                message.arg1 = -1;

                                handler.sendMessage(message);
                            }

                        }).start();
                    }
                }
            }
        });


        texto = "";
        // The custom editor is handed this activity through its activity field.
        EditTextKeyboardUp editText = (EditTextKeyboardUp) findViewById(R.id.social_postar_activity_texto);
        editText.activity = this;
        editText.setUseSystemDefault(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the full text after every edit, so the blank check and the upload see
                // what is on screen.
                texto = s.toString();
            }
        });

        // Set at the end of onCreate, before onResume uses it.
        tracker = ((MainApplication) getApplication()).getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("SocialPostarTextoActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    // Shows the activity as a dimmed floating window above the keyboard
    private void configureWindow() {
        try {
            // Runs before setContentView, because window features cannot be requested after
            // content is added.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            // Moves the window 320 pixels up from where the system would place it.
            params.y = -320;
            params.dimAmount = 0.7f;
            getWindow().setAttributes(params);

            Display display = getWindowManager().getDefaultDisplay();
            int width, height;
            // Display.getSize exists from API 13; older releases use getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= 13) {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            // 90 percent of the width by 30 percent of the height: 1080x1920 gives 972x576.
            getWindow().setLayout((int) (width * 0.9), (int) (height * 0.3));

            // Asks for the soft keyboard to be shown whenever this window has focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        } catch (Exception ex) {
        }
    }

    /**
     * Built during construction on the main thread, so results sent from the worker are handled
     * there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            showLoading(false);

            if (message.arg1 == -1) {
                showConnectionError();
            } else {

                // Logs the new id with the field text, escaped the same way as before the upload.
                new IntercomTracker(context).logPublishPhoto(message.arg1, org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(texto.trim()));

                Intent i = new Intent();
                i.putExtra("sucesso", true);
                setResult(AppCompatActivity.RESULT_OK, i);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor ed = prefs.edit();
                // commit stores the flag synchronously before finish.
                ed.putBoolean("primeiropost", true);
                ed.commit();

                finish();
            }

            // false lets the Handler's own handleMessage run too; it does nothing for a plain
            // Handler.
            return false;
        }
    });

    /**
     * The retry button clicks publish again, so the blank check and the one-second tap filter
     * apply once more.
     */
    private void showConnectionError() {
        try {
            SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
            alert.setTitleText("Falha no acesso a internet");
            alert.setCancelable(false);
            alert.setContentText("Por favor verifique sua conexão com internet e tente novamente.");
            alert.setConfirmText("Tentar novamente");
            alert.setCancelText("Cancelar");
            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    findViewById(R.id.social_postar_texto_activity_publicar).performClick();
                }
            });
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                }
            });
            alert.show();
        } catch (Exception e) {
            // Dialog errors are printed and reported to the crash reporter instead of being
            // thrown.
            e.printStackTrace();
            com.crash.reporting.CrashReporter.logException(e);
        }
    }

    private void showLoading(boolean show) {

        try {
            if (show) {
                loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
                loadingDialog.setTitleText("Carregando ...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            } else {
                // Dismisses the dialog created by the latest showLoading(true).
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }

    }

}
