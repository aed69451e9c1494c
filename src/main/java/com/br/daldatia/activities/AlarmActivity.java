/*
 * Lists the stored alarms in a RecyclerView, or shows an empty-state layout when there are none.
 * onResume reloads the list each time the screen comes back to the front, so alarms added or
 * edited in AlarmDetalheActivity appear on return; it then reports a screen view. The add button
 * opens AlarmDetalheActivity only when at least one patient is stored. Otherwise it shows the
 * community dialog with "acao_novo_alarme", one of the actions
 * AccountManagerActivity.openLastAction maps back to this screen.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.adapter.AlarmAdapter;
import com.br.daldatia.data.AlarmeDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.CommunityDialog;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Alarme;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AlarmActivity extends AppCompatActivity {
    private Context context;
    /**
     * Rebuilt from storage on every loadAlarms call; no other code in this class writes it.
     */
    private ArrayList<Alarme> alarms;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout emptyLayout;

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        context = this;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DaldatiaUtils.animateStatusAndActionBar(context,
                0,
                android.support.v4.content.ContextCompat.getColor(context, R.color.tools_fragment_action_bar),
                0,
                android.support.v4.content.ContextCompat.getColor(context,R.color.tools_fragment_status_bar),
                false);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_alarm);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_sem_medicamento);

        // Verifica se para o segurado não está registrado.
        findViewById(R.id.btn_add_medicamento).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Counted on each tap, so a patient stored after this screen opened is
                        // seen on the next click.
                        int numPac = new PacienteDao(context).countPacientes();
                        if (numPac < 1) {
                            CommunityDialog.showCommunityDialog(context, "acao_novo_alarme");
                        } else {
                            Intent i = new Intent(context, AlarmDetalheActivity.class);
                            startActivity(i);
                        }
                    }
                });

        tracker = ((MainApplication) getApplication()).getTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list after returning from
        // AlarmDetalheActivity.
        loadAlarms();
        tracker.setScreenName("AlarmActivity");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    public void loadAlarms() {
        // A new AlarmeDao fetch replaces the previous list, so entries removed below are gone from
        // storage as well as from the screen.
        alarms = new AlarmeDao(context).fetchAlarmes();
        Iterator<Alarme> alarmeIterator = alarms.iterator();
        while (alarmeIterator.hasNext()) {
            Alarme alarme = alarmeIterator.next();
            // An alarm with no times is deleted from storage and dropped from the list. Removing
            // through the iterator avoids ConcurrentModificationException. The exception is handed
            // to CrashReporter.logException and is not thrown.
            if (alarme.getAlarmeHorario() == null || alarme.getAlarmeHorario().isEmpty()) {
                new AlarmeDao(context).deleteAlarme(alarme);
                alarmeIterator.remove();
                com.crash.reporting.CrashReporter.logException(new IllegalArgumentException("Foi encontrado um alarme corrompido.\n O CodAlarme = "
                        + alarme.getCodAlarme() + " foi removido!"));
            }
        }
        // Sorted by Alarme's own compareTo after the broken entries are removed. A new adapter is
        // built on each load instead of updating the old one.
        Collections.sort(alarms);
        AlarmAdapter adapter = new AlarmAdapter(alarms, context);
        recyclerView.setAdapter(adapter);

        // The empty layout and the list are shown one at a time. For example, if a corrupt alarm
        // was the only entry, the size is 0 after removal and the empty layout appears.
        if (alarms.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same Calligraphy wrapping as the other activities, applied before any view is created.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
