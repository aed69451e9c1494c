/*
 * Shows stored messages as a list inside a floating, dimmed window. onCreate sizes the window,
 * inflates the layout, reads the messages once from MensagemDao and binds them through
 * MessageAdapter. When there are fewer than four messages, an extra view from the layout is made
 * visible. Each resume sends a screen view to the analytics tracker.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.adapter.MessageAdapter;
import com.br.daldatia.data.MensagemDao;
import com.br.daldatia.objects.Message;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MessagesActivity extends AppCompatActivity {

    private Tracker tracker;
    private Context context;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves the layout manager, the DAO and the adapter; this screen
        // creates no dialogs that would need the activity.
        context = getApplicationContext();

        // Runs before setContentView, as requestWindowFeature is accepted only before content is
        // added.
        configureWindow();

        setContentView(R.layout.activity_messages);

        // ATENDIMENTO
        recyclerView = (RecyclerView) findViewById(R.id.mensagensatendimentolista_fragment_recyclerview);
        // Lets RecyclerView skip measuring itself again when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Read once in onCreate, so messages stored later appear only when the activity is created
        // again.
        ArrayList<Message> messages = new MensagemDao(context).getMensagens(false);

        // For example, 3 messages make the view visible, while 4 or more leave it as the layout
        // declares it.
        if(messages.size() < 4){
            findViewById(R.id.mensagensatendimentolista_fragment_tododiadica).setVisibility(View.VISIBLE);
        }

        adapter = new MessageAdapter(messages,context);
        recyclerView.setAdapter(adapter);


        MainApplication application = (MainApplication) getApplication();
        tracker = application.getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName("MessagesActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Shows the activity as a dimmed floating window sized relative to the screen
    private void configureWindow() {
        try {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams windowic = getWindow().getAttributes();
            windowic.alpha = 1.0f;
            windowic.dimAmount = (float) 0.7;
            getWindow().setAttributes(windowic);

            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // The size does not depend on orientation: a 1080x1920 screen gives a 972x1536 pixel
            // window.
            getWindow().setLayout((int) (width * 0.9), (int) (height * 0.8));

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
