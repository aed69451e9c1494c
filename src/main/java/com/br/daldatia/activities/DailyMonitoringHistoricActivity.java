/*
 * Shows the stored daily mood records in a list, using the same dimmed floating window as the
 * entry screen. onCreate loads every record from DiaryDao once and passes the list to
 * DailyHistoricAdapter, so records saved later only appear when the screen is reopened. A hint
 * view is made visible when fewer than four records exist. onResume reports a screen view to
 * analytics.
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
import com.br.daldatia.adapter.DailyHistoricAdapter;
import com.br.daldatia.data.DiaryDao;
import com.br.daldatia.objects.RegistroDiario;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DailyMonitoringHistoricActivity extends AppCompatActivity {

    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Public so that code outside this class can reach the adapter that backs the list.
     */
    public DailyHistoricAdapter adapter;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Runs before setContentView, because requestWindowFeature is only accepted before content
        // is set.
        setupWindow();
        setContentView(R.layout.activity_daily_monitoring_historic);

        recyclerView = (RecyclerView) findViewById(R.id.mensagensatendimentolista_fragment_recyclerview);
        // Tells the RecyclerView that changes to the adapter's contents won't change its own size,
        // so it can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<RegistroDiario> listaRegistroDiario = new DiaryDao(context).getDiaries();

        // With 0–3 records the hint is shown; with 4 or more it keeps the visibility set in the
        // layout.
        if (listaRegistroDiario.size() < 4)
            findViewById(R.id.mensagensatendimentolista_fragment_tododiadica).setVisibility(View.VISIBLE);

        adapter = new DailyHistoricAdapter(listaRegistroDiario, this);
        recyclerView.setAdapter(adapter);
        // Read after the list is set up; onResume runs after onCreate, so tracker is set before it
        // is used there.
        tracker = ((MainApplication) getApplication()).getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("DailyMonitoringHistoricActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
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
            // The window gets 90% of the display width and 80% of its height, the same size as the
            // entry screen.
            getWindow().setLayout((int) (width * 0.9), (int) (height * 0.8));

        } catch (Exception e) {
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
