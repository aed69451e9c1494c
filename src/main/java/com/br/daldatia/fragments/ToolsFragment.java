/*
 * Shows a vertical list of tool cards for the main activity; the first card's title greets the
 * stored patient according to the hour.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.MainActivity;
import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.adapter.ToolsAdapter;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.ToolItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Three fixed tool cards. The list and adapter are rebuilt every time onResume() runs, so the
 * greeting follows the current hour and stored name.
 */
public class ToolsFragment extends TransitionFragment {

    /**
     * Key under which onPause stores this fragment's saved state in the application.
     */
    public static final String TAG = ToolsFragment.class.getSimpleName();

    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private ToolsAdapter adapter;
    private ArrayList<ToolItem> tools;

    public static ToolsFragment newInstance(Fragment.SavedState savedState) {
        ToolsFragment fragment = new ToolsFragment();
        fragment.setInitialSavedState(savedState);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        context = getActivity();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_tools_recycleview);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the layout manager is set here; the adapter arrives in onResume, so the list stays
        // empty until then.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public void onResume() {
        super.onResume();
        tools = buildTools();
        adapter = new ToolsAdapter(tools, context);

        // The adapter is replaced on each resume, so the cards are rebuilt from the patient record
        // and the clock every time.
        recyclerView.setAdapter(adapter);
        ((MainActivity)context).hideFloatingMenu(0, false);
        ((MainActivity)context).showToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        MainApplication application = (MainApplication)getActivity().getApplication();
        // Stores the saved state on each pause, replacing the previous copy held under TAG.
        application.saveFragmentState(TAG, getFragmentManager().saveFragmentInstanceState(ToolsFragment.this));
    }

    private ArrayList<ToolItem> buildTools() {
        PacienteDao pacienteDao = new PacienteDao(context);
        // getLocalPaciente's result is read without a null check; only a missing name is handled
        // below.
        Paciente paciente = pacienteDao.getLocalPaciente();
        ArrayList<ToolItem> list = new ArrayList<ToolItem>();

        ToolItem item1 = new ToolItem();
        item1.setIdTool(1);
        // With no stored name the title is just the greeting; otherwise the greeting is followed
        // by a comma, a space and the capitalized name.
        if (paciente.getNome() == null) {
            item1.setTitle(greeting());
        }
        else {
            item1.setTitle(greeting().concat(", " + DaldatiaUtils.capitalizeName(paciente.getNome())));
        }
        item1.setSubtitle("Como você está se sentindo hoje?");
        item1.setCategory("ACOMPANHAMENTO DIÁRIO");
        item1.setCategoryColor(0xFF006CFF);
        item1.setActionText("REGISTRAR");
        item1.setBackgroundImageRes(R.drawable.acompanhamentodiario);
        list.add(item1);

        ToolItem item2 = new ToolItem();
        item2.setIdTool(2);
        item2.setTitle("Adicione alarmes no aplicativo");
        item2.setSubtitle("Horário dos medicamentos e quimioterapia");
        item2.setCategory("CONTROLE DO TRATAMENTO");
        item2.setCategoryColor(0xFF3DCE7E);
        item2.setActionText("ADICIONAR");
        item2.setBackgroundImageRes(R.drawable.banner_alarme);
        list.add(item2);

        ToolItem item3 = new ToolItem();
        item3.setIdTool(3);
        item3.setTitle("Serviços e Profissionais");
        item3.setSubtitle("Perto da sua casa ou do seu trabalho");
        item3.setCategory("PERTO DE VOCÊ");
        item3.setCategoryColor(0xFF8C47F3);
        item3.setActionText("PROCURAR");
        item3.setBackgroundImageRes(R.drawable.mapa);
        list.add(item3);

        return list;
    }

    private String greeting() {
        // HOUR_OF_DAY runs from 0 to 23 in the device's time zone. For example, 14 falls in the
        // second check and gives the afternoon string, and an hour outside both ranges, such as
        // 20, gives the evening string.
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if(DaldatiaUtils.isBetween(hora,6, 11)) {
            return context.getResources().getString(R.string.good_morning);
        }
        else if(DaldatiaUtils.isBetween(hora,12, 17)) {
            return context.getResources().getString(R.string.good_afternoon);
        }
        else {
            return context.getResources().getString(R.string.good_evening);
        }
    }
}
