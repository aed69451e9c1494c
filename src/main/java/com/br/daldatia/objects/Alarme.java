/*
 * Holds one reminder (kind, description, start date, day interval and a list of clock times) and
 * works out when it next fires and how that is shown. getProximoHorario is the core. Medication
 * alarms take the first listed time later than now today, or else the first listed time tomorrow;
 * the other kinds combine the start date with the first time. compareTo orders alarms by that
 * result, and getStringDataEHora formats either the next occurrence or a chosen time as a date
 * part and a time part on two lines. Several paths read alarmeHorario.get(0), so at least one time
 * must be present.
 */
package com.br.daldatia.objects;

import com.br.daldatia.ferramentas.DaldatiaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Alarme implements Serializable, Comparable<Alarme> {
    public static final int MEDICAMENTO = 1;
    public static final int EXAME = 2;
    public static final int CONSULTA = 3;
    public static final int OUTROS = 4;

    public static final int NAO_REPETE = 0;
    public static final int TODO_DIA = -1;
    public static final int PROXIMO_ALARME = -1;

    private int codAlarme = -1;
    private int tipoAlarme;
    private String descricao;
    private Calendar dataInicio;

    private int intervaloDias;
    private ArrayList<AlarmeHorario> alarmeHorario;

    private boolean online;

    /**
     * Medication alarms are measured against the current clock, so two such alarms can swap order
     * as the day goes on.
     */
    @Override
    public int compareTo(Alarme alarme) {

        return DaldatiaUtils.compareDateTime(getProximoHorario(), alarme.getProximoHorario());
    }

    public String getStringDataEHora(){
        return getStringDataEHora(PROXIMO_ALARME);
    }

    public String getStringDataEHora(int horario){
        StringBuilder builder = new StringBuilder();
        String[] dateTimeParts = new String[2];

        // A negative index selects the next occurrence; otherwise horario indexes alarmeHorario
        // and must be in range.
        if(horario < 0)
            getDataEHorario(dateTimeParts);
        else
            getDataEHorario(dateTimeParts, horario);

        return builder
                .append(dateTimeParts[0])
                .append("\n")
                .append("às ").append(dateTimeParts[1])
                .append(" horas")
                .toString();
    }

    private void getDataEHorario(String[] dateTimeParts){
        Calendar calendar = (Calendar) dataInicio.clone();
        boolean isSingleDate = false;

        switch(getIntervaloDias()){
            case TODO_DIA:
                calendar = getProximoHorario();
                break;

            case NAO_REPETE:
                isSingleDate = true;
                calendar.set(Calendar.HOUR_OF_DAY, alarmeHorario.get(0).getHora());
                calendar.set(Calendar.MINUTE, alarmeHorario.get(0).getMinuto());
                break;

            default:
                break;
        }

        DaldatiaUtils.formatDateTimeParts(dateTimeParts, calendar, isSingleDate);
    }

    /**
     * Always the start date at the chosen time; only NAO_REPETE changes the result, by setting the
     * single-date flag.
     */
    private void getDataEHorario(String[] dateTimeParts, int horario){
        Calendar calendar = (Calendar) dataInicio.clone();
        calendar.set(Calendar.HOUR_OF_DAY, alarmeHorario.get(horario).getHora());
        calendar.set(Calendar.MINUTE, alarmeHorario.get(horario).getMinuto());

        boolean isSingleDate = false;

        switch(getIntervaloDias()){
            case TODO_DIA:
                break;

            case NAO_REPETE:
                isSingleDate = true;
                break;

            default:
                break;
        }

        DaldatiaUtils.formatDateTimeParts(dateTimeParts, calendar, isSingleDate);
    }

    /**
     * The medication branch ignores dataInicio and intervaloDias and walks the times in list
     * order, keeping the first one later than now. Example: times 08:00, 14:00, 20:00 at 15:30
     * stop at 20:00 today. Because list order is used, an unsorted list can pick a later time than
     * the earliest pending one. An empty list skips the loop and then fails on get(0). Unknown
     * kinds return null.
     */
    public Calendar getProximoHorario(){
        Calendar proximoHorario;

        switch (tipoAlarme){
            case MEDICAMENTO:
                Calendar dataAtual = Calendar.getInstance();
                proximoHorario = Calendar.getInstance();

                boolean achou = false;
                for(int i=0; i<getAlarmeHorario().size(); i++){
                    proximoHorario.set(Calendar.HOUR_OF_DAY, getAlarmeHorario().get(i).getHora());
                    proximoHorario.set(Calendar.MINUTE, getAlarmeHorario().get(i).getMinuto());

                    if(DaldatiaUtils.compareDateTime(proximoHorario, dataAtual) > 0){
                        achou = true;
                        break;
                    }
                }

                // After a full loop, proximoHorario holds today at the last listed time. Adding a
                // day and resetting to the first entry gives tomorrow at that time, for example
                // 08:00 tomorrow when checked at 21:00.
                if(!achou){
                    proximoHorario.add(Calendar.DATE, 1);
                    proximoHorario.set(Calendar.HOUR_OF_DAY, alarmeHorario.get(0).getHora());
                    proximoHorario.set(Calendar.MINUTE, alarmeHorario.get(0).getMinuto());
                }

                break;

            case EXAME:
            case CONSULTA:
            case OUTROS:
                // Built fresh, so seconds and milliseconds are zero. It returns the start date
                // even when that moment has already passed.
                proximoHorario = new GregorianCalendar(dataInicio.get(Calendar.YEAR), dataInicio.get(Calendar.MONTH), dataInicio.get(Calendar.DAY_OF_MONTH), alarmeHorario.get(0).getHora(), alarmeHorario.get(0).getMinuto());
                break;

            default:
                proximoHorario = null;
                break;
        }

        return proximoHorario;
    }

    //region Getters e Setters
    public int getCodAlarme() {
        return codAlarme;
    }

    public void setCodAlarme(int codAlarme) {
        this.codAlarme = codAlarme;
    }

    public int getTipoAlarme() {
        return tipoAlarme;
    }

    public void setTipoAlarme(int tipoAlarme) {
        this.tipoAlarme = tipoAlarme;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Lazily creates an empty list so callers can add to it. Other paths read the field directly
     * and need it already set.
     */
    public ArrayList<AlarmeHorario> getAlarmeHorario() {
        if(alarmeHorario == null)
            alarmeHorario = new ArrayList<AlarmeHorario>();

        return alarmeHorario;
    }

    public void setAlarmeHorario(ArrayList<AlarmeHorario> alarmeHorario) {
        this.alarmeHorario = alarmeHorario;
    }

    public Calendar getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Calendar dataInicio) {
        this.dataInicio = dataInicio;
    }

    public int getIntervaloDias() {
        return intervaloDias;
    }

    public void setIntervaloDias(int intervaloDias) {
        this.intervaloDias = intervaloDias;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
    //endregion
}
