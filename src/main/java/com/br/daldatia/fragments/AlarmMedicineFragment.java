/*
 * Lets the user pick how many times a day a medicine is taken, from one to twelve, and set each of
 * those times. The spinner choice drives showHourFields, which fills the active slots with preset
 * times from string arrays (or, when editing, with the stored times on the first pass), blanks the
 * other slots and attaches a time picker to each active one. The twelve AlarmeHorario objects in
 * hours and the twelve TextViews in hourViews are parallel by index, and setHourAt keeps them in
 * step on every change. getValidHours then hands the leading filled slots to the caller.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.AlarmeHorario;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class AlarmMedicineFragment extends TransitionFragment {

    public View view;

    private Context context;
    private String[] repeatOptions;
    public MaterialSpinner reminderSpinner;
    private ArrayList<AlarmeHorario> hours;
    private ArrayList<TextView> hourViews;
    // 1 = new alarm, 2 = editing an existing alarm
    private int mode;
    /**
     * Preset list that getTimesFor returns again only when it is set and its length equals the
     * requested index.
     */
    private String[] cachedTimes;
    /**
     * Becomes true after the first showHourFields call; in edit mode it decides whether stored
     * times or presets fill the slots.
     */
    private boolean initialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_alarme_medicamento, container, false);
        context = getContext();

        hours = new ArrayList<>();
        // Twelve slots to match the twelve TextViews and the twelve spinner options, so any
        // spinner position is a valid index into both lists.
        for (int i=0; i<12; i++) hours.add(new AlarmeHorario());
        hourViews = new ArrayList<>();
        hourViews.add((TextView) view.findViewById(R.id.hora_1));
        hourViews.add((TextView) view.findViewById(R.id.hora_2));
        hourViews.add((TextView) view.findViewById(R.id.hora_3));
        hourViews.add((TextView) view.findViewById(R.id.hora_4));
        hourViews.add((TextView) view.findViewById(R.id.hora_5));
        hourViews.add((TextView) view.findViewById(R.id.hora_6));
        hourViews.add((TextView) view.findViewById(R.id.hora_7));
        hourViews.add((TextView) view.findViewById(R.id.hora_8));
        hourViews.add((TextView) view.findViewById(R.id.hora_9));
        hourViews.add((TextView) view.findViewById(R.id.hora_10));
        hourViews.add((TextView) view.findViewById(R.id.hora_11));
        hourViews.add((TextView) view.findViewById(R.id.hora_12));
        // The tag holds the slot index, so the time-picker callback can tell which slot was
        // tapped.
        for (int i=0; i<hourViews.size(); i++) hourViews.get(i).setTag(i);

        reminderSpinner = (MaterialSpinner) view.findViewById(R.id.horario_lembrete);
        repeatOptions = new String[] {  "Uma vez ao dia", "Duas vezes ao dia", "Três vezes ao dia",
                "Quatro vezes ao dia", "Cinco vezes ao dia", "Seis vezes ao dia", "Sete vezes ao dia",
                "Oito vezes ao dia", "Nove vezes ao dia", "Dez vezes ao dia", "Onze vezes ao dia",
                "Doze vezes ao dia" };
        ArrayAdapter<String> s = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, repeatOptions);
        s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderSpinner.setAdapter(s);
        reminderSpinner.setSelection(Integer.MIN_VALUE, false);
        reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Negative positions are ignored, so only a real choice from 0 to 11 reaches
                // showHourFields.
                if (i>=0) showHourFields(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // getArguments() must not be null; a non-null "alarme" entry switches to edit mode.
        Serializable alarme = getArguments().getSerializable("alarme");
        if (alarme != null) {
            mode = 2;
            Alarme a = (Alarme) alarme;
            // Stored times go into the first slots in their saved order; an alarm with more than
            // twelve of them would make set() throw.
            for (int i=0; i<a.getAlarmeHorario().size(); i++) {
                hours.set(i, a.getAlarmeHorario().get(i));
            }
            // The resulting selection event reaches showHourFields while initialized is still
            // false, so the copied times are shown instead of presets.
            reminderSpinner.setSelection(a.getAlarmeHorario().size());
        } else {
            mode = 1;
        }

        return view;

    }

    /**
     * Collects slots from the start and stops at the first one that lacks an hour or minute and
     * has a negative code; slots after it are dropped even if they are set. A slot with a missing
     * time but a code of 0 or more is still included. Example: 07:00, 13:00, then an unset new
     * slot gives two entries.
     */
    public ArrayList<AlarmeHorario> getValidHours() {
        ArrayList<AlarmeHorario> v = new ArrayList<>();
        for (AlarmeHorario h : hours) {
            if ((h.getHora() == -1 || h.getMinuto() == -1) && h.getCodAlarmeHorario() < 0) break;
            v.add(h);
        }
        return v;
    }

    /**
     * position is zero-based, so slots 0 to position become active: position 2 activates three
     * slots and clears slots 3 to 11.
     */
    private void showHourFields(int position) {

        String[] h = getTimesFor(position);

        for (int i=0; i<hourViews.size(); i++) {

            // Listeners are cleared first, so slots past the new count stop opening the picker.
            hourViews.get(i).setOnClickListener(null);

            if (i<=position) {

                // In edit mode the first pass keeps the stored times; any later change of count
                // loads presets over them.
                if (mode == 2) {
                    if (initialized) {
                        int[] hm = DaldatiaUtils.parseTime(h[i]);
                        setHourAt(i, hm[0], hm[1], false);
                    } else {
                        displayTime(hourViews.get(i), hours.get(i).getHora(), hours.get(i).getMinuto());
                    }
                } else {
                    // Preset times arrive as strings and are parsed into hour and minute.
                    int[] hm = DaldatiaUtils.parseTime(h[i]);
                    setHourAt(i, hm[0], hm[1], false);
                }

                hourViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens on the current hour with minute 0.
                        Calendar now = Calendar.getInstance();
                        final TimePickerDialog timePickerDialog
                                = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                                        int i = (Integer) v.getTag();
                                        // Sorting after a manual pick can move values into other
                                        // slots, so every view is redrawn.
                                        setHourAt(i, hourOfDay, minute, true);
                                    }
                                },
                                now.get(Calendar.HOUR_OF_DAY),
                                0,
                                DateFormat.is24HourFormat(context));
                        timePickerDialog.setTitle("Escolha um horário");
                        timePickerDialog.setCancelText("Cancelar");
                        timePickerDialog.show(((AppCompatActivity) context).getFragmentManager(), "Timepickerdialog");
                    }
                });

            } else {
                // -1 marks a slot as unset; displayTime shows it as a dash.
                setHourAt(i, -1, -1, false);
            }
        }

        if (!initialized) initialized = true;

    }

    /**
     * Writes a time into one slot and refreshes its view; when sort is true it orders the filled
     * prefix and redraws all twelve views instead.
     */
    private void setHourAt(int index, int hour, int minute, boolean sort) {
        hours.get(index).setHora(hour);
        hours.get(index).setMinuto(minute);
        if (sort) {
            sortHours();
            for (int i=0; i<hours.size(); i++) {
                displayTime(hourViews.get(i), hours.get(i).getHora(), hours.get(i).getMinuto());
            }
        } else {
            displayTime(hourViews.get(index), hours.get(index).getHora(), hours.get(index).getMinuto());
        }
    }

    /**
     * If either value is -1 the text is "-"; otherwise it is zero-padded, so hour 7 and minute 5
     * give "07:05 horas".
     */
    private void displayTime(TextView t, int hour, int minute) {
        String summary = "-";
        if (hour != -1 && minute != -1) {
            summary = String.format("%02d:%02d", hour, minute) + " horas";
        }
        t.setText(summary);
    }

    // bubble sort of the filled-in hours, stopping at the first unset one
    private void sortHours() {

        boolean swapped = true;

        while (swapped) {

            swapped = false;

            for (int i=0; i<hours.size()-1; i++) {

                // The pass ends at the first unset hour, so only the leading filled run gets
                // ordered.
                if (hours.get(i+1).getHora() == -1) break;

                if (hours.get(i).getHora() >= hours.get(i+1).getHora()) {

                    // Swaps when the hour is greater, or when the hours match and the minute is
                    // greater: 08:30 before 08:15 swaps, while two equal times do not, which lets
                    // the loop end.
                    if ((hours.get(i).getHora() > hours.get(i+1).getHora())
                            || (hours.get(i).getHora() == hours.get(i+1).getHora())
                            && (hours.get(i).getMinuto() > hours.get(i+1).getMinuto())) {

                        // Only the hour and minute values move; each AlarmeHorario object, with
                        // any other fields it holds, stays at its index.
                        int shora = hours.get(i+1).getHora();
                        int smin = hours.get(i+1).getMinuto();

                        hours.get(i+1).setHora(hours.get(i).getHora());
                        hours.get(i+1).setMinuto(hours.get(i).getMinuto());

                        hours.get(i).setHora(shora);
                        hours.get(i).setMinuto(smin);

                        swapped = true;

                    }

                }

            }

        }

    }

    /**
     * index is the spinner position, and the switch adds one to pick the array for that many times
     * a day, so 0 gives horario1 and 11 gives horario12. An index outside 0 to 11 returns null.
     */
    private String[] getTimesFor(int index) {

        String[] out = null;

        if (cachedTimes != null && index == cachedTimes.length) {
            out = cachedTimes;
        } else {
            switch(index+1) {
                case 1:
                    out = getResources().getStringArray(R.array.horario1);
                    break;
                case 2:
                    out = getResources().getStringArray(R.array.horario2);
                    break;
                case 3:
                    out = getResources().getStringArray(R.array.horario3);
                    break;
                case 4:
                    out = getResources().getStringArray(R.array.horario4);
                    break;
                case 5:
                    out = getResources().getStringArray(R.array.horario5);
                    break;
                case 6:
                    out = getResources().getStringArray(R.array.horario6);
                    break;
                case 7:
                    out = getResources().getStringArray(R.array.horario7);
                    break;
                case 8:
                    out = getResources().getStringArray(R.array.horario8);
                    break;
                case 9:
                    out = getResources().getStringArray(R.array.horario9);
                    break;
                case 10:
                    out = getResources().getStringArray(R.array.horario10);
                    break;
                case 11:
                    out = getResources().getStringArray(R.array.horario11);
                    break;
                case 12:
                    out = getResources().getStringArray(R.array.horario12);
            }
        }

        return out;

    }

}
