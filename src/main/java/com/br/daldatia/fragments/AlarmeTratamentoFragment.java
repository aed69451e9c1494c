/*
 * Lets the user pick a start date and then a time for an alarm, keeps the combined moment in one
 * Calendar, and shows it as text with a note on how early the user will be warned. Tapping the
 * date text opens a date dialog. Only when a date was actually set does closing that dialog open
 * the time dialog, whose result builds the Calendar and refreshes both texts. When the arguments
 * hold an "alarme", the Calendar is prefilled from its start date and first time entry. A caller
 * reads the result through getCalendar and getAlarmeHorarios after a choice or a prefill.
 */
package com.br.daldatia.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.AlarmeHorario;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmeTratamentoFragment extends TransitionFragment {

    public View view;
    public TextView dataText;
    private Context context;
    private TextView avisoText;
    private String dataFormatada = "";

    /**
     * Combined chosen moment. It stays null until a time is set in the dialogs or an alarm is
     * loaded from the arguments, and every reader below dereferences it.
     */
    private Calendar calendar;
    /**
     * Date parts from the date dialog, held until the time dialog completes. The month uses the
     * zero-based Calendar numbering that the picker reports.
     */
    private int year;
    private int month;
    private int dayOfMonth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alarme_tratamento, container, false);
        context = getContext();

        avisoText = (TextView) view.findViewById(R.id.text_aviso_data);
        dataText = (TextView) view.findViewById(R.id.text_data);

        dataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once per tap, this moment supplies the date dialog's initial day, its
                // minimum date and the time dialog's initial hour.
                final Calendar mcurrentTime = Calendar.getInstance();
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        AlarmeTratamentoFragment.this.year = year;
                        AlarmeTratamentoFragment.this.month = monthOfYear;
                        AlarmeTratamentoFragment.this.dayOfMonth = dayOfMonth;
                    }
                }, mcurrentTime.get(Calendar.YEAR), mcurrentTime.get(Calendar.MONTH), mcurrentTime.get(Calendar.DAY_OF_MONTH));
                // ao fechar o seletor de data, abre o seletor de horário (Cancelar também fecha e deixa year 0)
                year = 0;
                datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (year == 0) return;
                        // Opened once a date is set. It starts at the current
                        // hour with minute 0 and follows the device's 12/24-hour setting.
                        com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                                // The month is passed on as the picker gave it, since both count
                                // from zero, and seconds come out as 0. Day 5, month index 2 and
                                // 14:30 yield 14:30:00 on that day.
                                calendar = new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute);
                                updateDataText();
                                updateAvisoText();
                            }
                        }, mcurrentTime.get(Calendar.HOUR_OF_DAY), 0, DateFormat.is24HourFormat(context));
                        timePickerDialog.setTitle("Escolha um horário");
                        timePickerDialog.setCancelText("Cancelar");
                        // The host activity must be an AppCompatActivity, or this cast throws.
                        timePickerDialog.show(((android.support.v7.app.AppCompatActivity) context).getFragmentManager(), "Timepickerdialog");
                    }
                });
                // Days before today cannot be chosen, but the hour on today is not limited here.
                datePickerDialog.setMinDate(mcurrentTime);
                datePickerDialog.setTitle("Escolha uma data");
                datePickerDialog.setCancelText("Cancelar");
                datePickerDialog.show(((android.support.v7.app.AppCompatActivity) context).getFragmentManager(), "Datepickerdialog");
            }
        });

        // getArguments must return a bundle, or this line throws; only the "alarme" entry is
        // optional.
        if (getArguments().getSerializable("alarme") != null) {
            Alarme alarme = (Alarme) getArguments().getSerializable("alarme");

            calendar = alarme.getDataInicio();
            // Hour and minute come from the first AlarmeHorario, so a loaded alarm needs at least
            // one entry. The warning text is not refreshed on this path.
            calendar.set(Calendar.HOUR_OF_DAY, alarme.getAlarmeHorario().get(0).getHora());
            calendar.set(Calendar.MINUTE, alarme.getAlarmeHorario().get(0).getMinuto());

            updateDataText();
        }

        return view;
    }

    /**
     * Picks one of three warning texts. A compareDateTime result below 1 gives the three-hour text
     * directly. Otherwise the helpers split the gap in seconds to now into hours and minutes: more
     * than 3 hours gives three hours, else more than 30 minutes gives thirty minutes, else the
     * warning comes at the chosen time.
     */
    private void updateAvisoText() {
        String texto;
        if(DaldatiaUtils.compareDateTime(calendar, Calendar.getInstance()) < 1){
            texto = "* Você será avisado três horas antes.";
        }else{
            long diferenca = DaldatiaUtils.diffSeconds(calendar, Calendar.getInstance());

            int horas = DaldatiaUtils.hoursFromSeconds(diferenca);
            int minutos = DaldatiaUtils.minutesFromSeconds(diferenca);
            if(horas > 3)
                texto = "* Você será avisado três horas antes.";
            else if(minutos > 30 )
                texto =  "* Você será avisado trinta minutos antes.";
            else
                texto =  "* Você será avisado no horário escolhido.";
        }

        avisoText.setText(texto);
    }

    /**
     * Null until a time is chosen or an alarm is loaded.
     */
    public Calendar getCalendar(){
        return calendar;
    }

    /**
     * Always returns a one-entry list built from the current Calendar's hour and minute, so it
     * throws if called while the Calendar is still null.
     */
    public ArrayList<AlarmeHorario> getAlarmeHorarios(){
        ArrayList<AlarmeHorario> alarmeHorarios = new ArrayList<>();

        AlarmeHorario alarmeHorario = new AlarmeHorario();
        alarmeHorario.setHora(calendar.get(Calendar.HOUR_OF_DAY));
        alarmeHorario.setMinuto(calendar.get(Calendar.MINUTE));

        alarmeHorarios.add(alarmeHorario);

        return alarmeHorarios;
    }

    private void updateDataText() {
        int dia = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months count from zero, so month index 2 prints as 03.
        int mes = calendar.get(Calendar.MONTH) + 1;
        int ano = calendar.get(Calendar.YEAR);
        int hora = calendar.get(Calendar.HOUR_OF_DAY);
        int minuto = calendar.get(Calendar.MINUTE);

        // Fields are zero-padded: hour 9 and minute 7 give "09:07", and the year is padded to four
        // digits.
        dataFormatada = String.format("%02d/%02d/%04d", dia, mes, ano) + " às " + String.format("%02d:%02d", hora, minuto) + " horas";
        dataText.setText(dataFormatada);
    }

}
