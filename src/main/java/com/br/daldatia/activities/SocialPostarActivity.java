/*
 * Lets the user publish a photo, given as a file Uri in the launching intent, with optional text
 * to the app's social feed; it can also share that photo to Facebook or open an app invite. The
 * publish tap shows a loading dialog and starts a worker thread. The thread HTML-escapes the
 * trimmed text that a TextWatcher keeps in texto, Base64-encodes the file and calls the web
 * service. It hands the new post id, or -1, to handler as Message.arg1. On the main thread,
 * handler dismisses the dialog and then either records the post, returns "sucesso" true and
 * finishes, or offers a retry that clicks publish again.
 */
package com.br.daldatia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.ferramentas.PushManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.analytics.Tracker;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.github.rockerhieu.emojicon.EmojiconMultiAutoCompleteTextView;

import java.io.File;

public class SocialPostarActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so the anonymous listeners and the worker thread can pass it to
     * the data classes, services and dialogs.
     */
    private Context context;
    private Tracker tracker;
    /**
     * Built once in onCreate from the intent Uri's path, then read by showPhoto, by the upload and
     * by the Facebook share.
     */
    private File photoFile;
    /**
     * Kept as a field so the share callback's onError can hand the same content to the fallback
     * ShareButton.
     */
    private SharePhotoContent shareContent;
    /**
     * Latest text of the editor, copied on every change; it starts as "" so the trim() calls never
     * meet null even when nothing was typed.
     */
    private String texto;
    /**
     * Time of the last accepted publish tap; 0 lets the very first tap through.
     */
    private long lastClickTime = 0;
    /**
     * Set by showLoading(true) and dismissed by showLoading(false); a second show replaces the
     * reference, so only the newest dialog can be dismissed.
     */
    private SweetAlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Window features must be requested before any content is set, so this has to precede
        // setContentView.
        configureWindow();
        setContentView(R.layout.activity_social_postar);

        // The intent must carry a "fileUri" Uri extra, and only its path is used, so it has to
        // name a local file.
        Uri fileUri = getIntent().getParcelableExtra("fileUri");
        photoFile = new File(fileUri.getPath());

        showPhoto();

        findViewById(R.id.social_postar_activity_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing still reports RESULT_OK; the caller tells a cancel from a post only by
                // the "sucesso" extra being false.
                Intent i = new Intent();
                i.putExtra("sucesso", false);
                setResult(AppCompatActivity.RESULT_OK, i);
                finish();
            }
        });

        findViewById(R.id.social_postar_activity_publicar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    // The stamp moves only when a tap is accepted: taps at 5000 ms and 5600 ms
                    // drop the second (600 < 1000), while one at 6000 ms passes.
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Shown on the UI thread before the worker starts; handler dismisses it on
                    // both outcomes.
                    showLoading(true);

                    // File reading and the network call run off the main thread, and every UI
                    // change after them goes back through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            int codPaciente = new PacienteDao(context).getCodPaciente();
                            // The local texto shadows the field, so the field is reached through
                            // the outer instance; escaping turns, for example, "a<b" into
                            // "a&lt;b".
                            String texto = org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(SocialPostarActivity.this.texto.trim());
                            byte[] bytes = DaldatiaUtils.readFileBytes(photoFile);
                            // The whole file is held in memory twice, as bytes and again as Base64
                            // text that is about a third longer (every 3 bytes become 4
                            // characters).
                            String image64 = Base64.encodeToString(bytes, Base64.DEFAULT);

                            int newId = new SocialWebService(context).insertPostWithPhoto(codPaciente, texto, image64);
                            // -1 is the service's only failure signal and doubles as the arg1
                            // value that handler treats as an error.
                            if (newId == -1) {
                                sendFailure();
                            } else {

                                // The first-post tag is sent from the worker, and only after the
                                // server has accepted the post.
                                new PushManager(SocialPostarActivity.this.context).sendFirstPostTag(true);

                                Message message = new Message();
                                // arg1 carries the new post id to the main thread, where it is
                                // logged.
                                message.arg1 = newId;

                                handler.sendMessage(message);
                            }

                        }

                        // Posts -1 so that handler shows the connection error dialog instead of
                        // finishing.
                        private void sendFailure() {
                            Message message = new Message();
                            message.arg1 = -1;

                            handler.sendMessage(message);
                        }

                    }).start();
                }
            }
        });

        findViewById(R.id.social_postar_activity_compartilhar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Decodes the full image file into a bitmap for the share content; it is not
                // scaled down first.
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath());

                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
                shareContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

                // ShareApi tries to post directly without showing any UI, and the callback below
                // reports how that went.
                ShareApi.share(shareContent, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                        alert.setTitleText("Uhuuul!");
                        alert.setContentText("Foto compartilhada com sucesso =)");
                        alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        });
                        alert.setConfirmText("Combinado!");
                        alert.show();
                    }

                    // A cancelled share shows nothing and leaves the screen as it is.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                        // Fall back to the Facebook app's share flow when it is installed
                        if (isFacebookInstalled()) {
                            // The layout's ShareButton gets the same content and is clicked in
                            // code, so the share goes through its own dialog instead.
                            ShareButton shareButtonFacebook = (ShareButton) findViewById(R.id.social_postar_activity_compartilhar_facebook);
                            shareButtonFacebook.setShareContent(shareContent);
                            shareButtonFacebook.performClick();
                        } else {
                            // Without the Facebook app there is no second route, so the user is
                            // only told to install it.
                            SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                            alert.setTitleText("Ooops :(");
                            alert.setContentText("Instale o aplicativo do Facebook no seu celular e tente novamente");
                            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            });
                            alert.setConfirmText("Combinado!");
                            alert.show();
                        }

                    }
                });

            }
        });


        findViewById(R.id.social_postar_activity_convidar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the invite dialog cannot be shown, the tap does nothing at all.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                            .setPreviewImageUrl("http://www.social-app.example/wp-content/uploads/2016/07/hands-5.png")
                            .build();
                    // The cast holds because context was set to this activity in onCreate.
                    AppInviteDialog.show((Activity) context, content);
                }
            }
        });


        // Reset before the listener is attached, so a publish tap before any typing sends an empty
        // string.
        texto = "";
        EmojiconMultiAutoCompleteTextView editText = (EmojiconMultiAutoCompleteTextView) findViewById(R.id.social_postar_activity_texto);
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
                // Copies the whole text on every edit, so texto always matches the field.
                texto = s.toString();
            }
        });

        // Fetched at the end of onCreate, which always runs before onResume uses it.
        tracker = ((MainApplication) getApplication()).getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this screen counts as a new screen view.
        tracker.setScreenName("SocialPostarActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    private boolean isFacebookInstalled() {
        try {
            // Asks the package manager for the Facebook app's package; NameNotFoundException means
            // it is not installed.
            getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showPhoto() {
        ImageView imageView = (ImageView) findViewById(R.id.social_postar_activity_foto);

        // createFromPath returns null when the file cannot be decoded; the image view then keeps
        // whatever the layout gives it.
        Drawable drawable = Drawable.createFromPath(photoFile.getAbsolutePath());
        if(drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    // Back is disabled; the close button ends the activity instead
    @Override
    public void onBackPressed() {
        return;
    }

    // Shows the activity as a dimmed floating window sized relative to the screen
    private void configureWindow() {
        // Everything sits in one try, so an exception leaves only the window settings applied
        // before it.
        try {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            // Darkens what lies behind the floating window to 70 percent dimming.
            params.dimAmount = 0.7f;
            getWindow().setAttributes(params);

            Display display = getWindowManager().getDefaultDisplay();
            int width, height;
            // Display.getSize exists from API 13; older releases fall back to the deprecated
            // getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= 13) {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            // 90 percent of the width by 70 percent of the height: a 1080x1920 screen gives a
            // 972x1344 window.
            getWindow().setLayout((int) (width * 0.9), (int) (height * 0.7));
        } catch (Exception ex) {
        }
    }

    /**
     * Created during construction on the main thread, so its callback runs there even though the
     * worker thread sends the messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // The loading dialog is closed first, whatever the result.
            showLoading(false);

            if (message.arg1 == -1) {
                showConnectionError();
            } else {

                // Logs the post id with the field text, escaped the same way as the upload.
                new IntercomTracker(context).logPublishPhoto(message.arg1, org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(texto.trim()));

                Intent i = new Intent();
                i.putExtra("sucesso", true);
                setResult(AppCompatActivity.RESULT_OK, i);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor ed = prefs.edit();
                // commit writes the flag synchronously, so it is stored before finish runs.
                ed.putBoolean("primeiropost", true);
                ed.commit();

                finish();
            }

            // Returning false lets Handler.handleMessage run as well; a plain Handler does nothing
            // there.
            return false;
        }
    });

    /**
     * Non-cancelable dialog; the retry button clicks publish again, which still goes through the
     * one-second tap filter.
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
                    findViewById(R.id.social_postar_activity_publicar).performClick();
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
            // Dialog failures are printed and sent to the crash reporter rather than thrown.
            e.printStackTrace();
            com.crash.reporting.CrashReporter.logException(e);
        }
    }

    private void showLoading(boolean show) {

        try {
            if (show) {
                loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                // Tints the progress wheel with a fixed colour.
                loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
                loadingDialog.setTitleText("Carregando ...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            } else {
                // Dismisses only the dialog from the most recent showLoading(true).
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }

    }

}
