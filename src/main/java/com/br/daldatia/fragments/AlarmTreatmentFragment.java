/*
 * Collects the single date and time at which a treatment alarm starts, using a date picker that
 * leads into a time picker, and shows that moment along with a note on how early the user will be
 * warned. Picking a date only records year, month and day; dismissing the date dialog opens the
 * time picker, and the chosen time combines with the stored date into dateTime before both texts
 * are refreshed. When an alarm is passed in, its start date and first stored time fill dateTime.
 * Callers read the result with getDateTime and getAlarmHours.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.AlarmeHorario;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmTreatmentFragment extends TransitionFragment {

    public View view;

    private Context context;
    /**
     * Stays null until a time is chosen or an alarm is loaded, and both updateDateText and
     * getAlarmHours read it.
     */
    private Calendar dateTime;
    public TextView dateText;
    private TextView warningText;
    /**
     * Zero-based month, as delivered by the date picker and as GregorianCalendar takes it.
     */
    private int year, month, day;
    private String summary = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_alarme_tratamento, container, false);
        context = getContext();

        warningText = (TextView) view.findViewById(R.id.text_aviso_data);
        dateText = (TextView) view.findViewById(R.id.text_data);

        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar now = Calendar.getInstance();
                final DatePickerDialog datePickerDialog
                        = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                // Only the date is kept here. dateTime is built once a time is
                                // chosen, from the year, month and day set here.
                                AlarmTreatmentFragment.this.year = year;
                                AlarmTreatmentFragment.this.month = monthOfYear;
                                AlarmTreatmentFragment.this.day = dayOfMonth;
                            }

                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));

                // once the date is picked, ask for the time (Cancel also dismisses, leaving year 0)
                year = 0;
                datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (year == 0) return;

                        // Starts at the hour read when the date dialog was opened and at minute 0.
                        final TimePickerDialog timePickerDialog
                                = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                                        // Seconds are 0 because this constructor takes only year
                                        // to minute.
                                        AlarmTreatmentFragment.this.dateTime
                                                = new GregorianCalendar(year, month, day, hourOfDay, minute);
                                        updateDateText();
                                        updateWarning();
                                    }
                                },
                                now.get(Calendar.HOUR_OF_DAY),
                                0,
                                DateFormat.is24HourFormat(context));

                        timePickerDialog.setTitle("Escolha um horário");
                        timePickerDialog.setCancelText("Cancelar");
                        // The context must be castable to AppCompatActivity for the fragment manager.
                        timePickerDialog.show(((AppCompatActivity) context).getFragmentManager(), "Timepickerdialog");

                    }
                });

                // Blocks earlier days only; a time already past on the current day can still be
                // chosen.
                datePickerDialog.setMinDate(now);
                datePickerDialog.setTitle("Escolha uma data");
                datePickerDialog.setCancelText("Cancelar");
                datePickerDialog.show(((AppCompatActivity) context).getFragmentManager(), "Datepickerdialog");

            }

        });

        // getArguments() has to be non-null even for a new alarm.
        Serializable alarme = getArguments().getSerializable("alarme");

        if (alarme != null) {
            Alarme a = (Alarme) alarme;
            dateTime = a.getDataInicio();
            // Requires at least one AlarmeHorario; its first entry sets the hour and minute on the
            // start date. No warning text is produced here.
            dateTime.set(Calendar.HOUR_OF_DAY, a.getAlarmeHorario().get(0).getHora());
            dateTime.set(Calendar.MINUTE, a.getAlarmeHorario().get(0).getMinuto());
            updateDateText();
        }

        return view;

    }

    /**
     * When compareDateTime returns less than 1, the three-hour note shows. Otherwise the second
     * gap is split into hours and minutes: over 3 hours gives three hours, over 30 minutes gives
     * thirty minutes, anything else means the alarm rings at the chosen time. Example: hours 4
     * gives the three-hour note.
     */
    private void updateWarning() {

        String warning = "";
        int s = DaldatiaUtils.compareDateTime(dateTime, Calendar.getInstance());
        if (s < 1) {
            warning = "* Você será avisado três horas antes.";
        } else {
            long diff = DaldatiaUtils.diffSeconds(dateTime, Calendar.getInstance());
            int hours = DaldatiaUtils.hoursFromSeconds(diff);
            int minutes = DaldatiaUtils.minutesFromSeconds(diff);
            if (hours > 3) {
                warning = "* Você será avisado três horas antes.";
            } else if (minutes > 30) {
                warning = "* Você será avisado trinta minutos antes.";
            } else {
                warning = "* Você será avisado no horário escolhido.";
            }
        }

        warningText.setText(warning);

    }

    public Calendar getDateTime() {
        return dateTime;
    }

    /**
     * Returns one AlarmeHorario built from dateTime's hour and minute; calling it before dateTime
     * is set throws.
     */
    public ArrayList<AlarmeHorario> getAlarmHours() {
        ArrayList<AlarmeHorario> hours = new ArrayList<>();
        AlarmeHorario h = new AlarmeHorario();
        h.setHora(dateTime.get(Calendar.HOUR_OF_DAY));
        h.setMinuto(dateTime.get(Calendar.MINUTE));
        hours.add(h);
        return hours;
    }

    /**
     * One is added to the zero-based MONTH, so MONTH 11 prints as "12"; day, month, hour and
     * minute are padded to two digits.
     */
    private void updateDateText() {
        int d = dateTime.get(Calendar.DAY_OF_MONTH);
        int m = dateTime.get(Calendar.MONTH) + 1;
        int y = dateTime.get(Calendar.YEAR);
        int h = dateTime.get(Calendar.HOUR_OF_DAY);
        int mi = dateTime.get(Calendar.MINUTE);
        summary = String.format("%02d/%02d/%04d", d, m, y) + " " + "às " + String.format("%02d:%02d", h, mi) + " horas";
        dateText.setText(summary);
    }

}
