/*
 * Lists the users who liked a social post, loaded from the web service, inside a floating, dimmed
 * window. onCreate reads the post code from the intent and calls fetchLikes, which shows a
 * progress dialog and runs loadLikes on a new thread. loadLikes fills the adapter field, and the
 * thread posts arg1 1 or -1 to the handler. The handler, bound to the main thread, dismisses the
 * progress dialog and then either attaches the adapter or offers a retry that calls fetchLikes
 * again. Other buttons close the screen or open an app invite dialog.
 */
package com.br.daldatia.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.adapter.SocialLikesAdapter;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.objects.SocialCurtida;
import com.crash.reporting.CrashReporter;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SocialCurtidasActivity extends AppCompatActivity {

    private Tracker tracker;

    private Context context;

    /**
     * -1 when the intent has no codpost extra; passed unchanged to the web service.
     */
    private int postId;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Written by the background thread in loadLikes and read by the handler only after the success
     * message, so the list is attached on the main thread.
     */
    private SocialLikesAdapter adapter;

    /**
     * Replaced with a new dialog each time loading starts; dismiss acts on the most recent one.
     */
    private cn.pedant.SweetAlert.SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureWindow();

        setContentView(R.layout.activity_social_curtidas);


        // Assigned before fetchLikes below, which needs it for the progress dialog and the web
        // service.
        context = this;
        postId = getIntent().getIntExtra("codpost",-1);

        recyclerView = (RecyclerView) findViewById(R.id.social_curtidas_recycleview);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.social_curtidas_activity_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed, the same path the cancel button of the error
                // dialog takes.
                onBackPressed();
            }
        });

        findViewById(R.id.social_curtidas_activity_convidar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the invite dialog cannot be shown, the click does nothing.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl("http://www.sanare.example/")
                            .setPreviewImageUrl("http://www.sanare.example/wp-content/uploads/2016/07/sanare-hands-5.png")
                            .build();
                    // The cast holds because context was set to this activity in onCreate.
                    AppInviteDialog.show((Activity) context, content);
                }
            }
        });

        fetchLikes();

        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName("SocialCurtidasActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Shows the activity as a dimmed floating window sized relative to the screen
    private void configureWindow(){
        try {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams windowic=getWindow().getAttributes();
            windowic.alpha=1.0f;
            windowic.dimAmount = (float) 0.7;
            getWindow().setAttributes(windowic);

            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // For example, a 1080x1920 portrait screen gives a 972x1344 window, and a 1920x1080
            // landscape screen gives 1344x756.
            if(height > width){
                getWindow().setLayout((int)(width * 0.9),(int)(height * 0.7));
            }
            else{
                getWindow().setLayout((int)(width * 0.7),(int)(height * 0.7));
            }
        } catch (Exception e) {
        }
    }

    private boolean loadLikes() {
        // Runs on the background thread started by fetchLikes, so the network call does not block
        // the UI; a null list is treated as a failed fetch.
        ArrayList<SocialCurtida> curtidas = new SocialWebService(context).fetchLikes(postId,new ImageUrlBuilder());
        if(curtidas == null){
            return false;
        }
        else{
            // Only builds the adapter; attaching it to the RecyclerView is left to the handler on
            // the main thread.
            adapter = new SocialLikesAdapter(curtidas,context);
            return true;
        }
    }

    // Loads the likes on a background thread and reports the result to the handler
    private void fetchLikes(){
        showLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // arg1 encodes the outcome: 1 when likes were loaded, -1 when the service returned
                // null.
                Message message = new Message();
                if (!loadLikes()) {
                    message.arg1 = -1;
                    handler.sendMessage(message);
                } else {
                    message.arg1 = 1;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Created during field initialization, so it binds to the looper of the thread constructing
     * the activity, which is the main thread, and its callback can touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is dismissed first, for either outcome.
            showLoading(false);
            switch (msg.arg1) {
                case -1:
                    showConnectionError();
                    break;
                case 1:
                    recyclerView.setAdapter(adapter);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }
    });

    public void showConnectionError() {
        try {
            cn.pedant.SweetAlert.SweetAlertDialog dialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.ERROR_TYPE);
            dialog.setTitleText("Falha no acesso a internet");
            // Not cancelable, so the user must choose between retrying and leaving.
            dialog.setCancelable(false);
            dialog.setContentText("Por favor verifique sua conexão com internet e tente novamente.");
            dialog.setConfirmText("Tentar novamente");
            dialog.setCancelText("Cancelar");
            dialog.setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    // Retrying starts a new thread and a fresh progress dialog through fetchLikes.
                    fetchLikes();
                }
            });
            dialog.setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    // Leaving closes the screen through the same path as the close button.
                    onBackPressed();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
    }

    private void showLoading(boolean show) {
        try {
            if (show) {
                // A new dialog is built on each show, so a retry never reuses one that was already
                // dismissed.
                progressDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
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
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper so its fonts apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
