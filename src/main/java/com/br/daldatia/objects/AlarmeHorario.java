/*
 * One clock time of an alarm, with -1 in the id, hora and minuto until they are set. compareTo
 * puts unset entries first and sorts set ones by hour, then minute; equal times return 0.
 */
package com.br.daldatia.objects;

import java.io.Serializable;

public class AlarmeHorario implements Serializable, Comparable<AlarmeHorario> {
    private int codAlarmeHorario = -1;
    private int hora = -1;
    private int minuto = -1;

    public int getCodAlarmeHorario() {
        return codAlarmeHorario;
    }

    public void setCodAlarmeHorario(int codAlarmeHorario) {
        this.codAlarmeHorario = codAlarmeHorario;
    }

    public int getHora() {
        return hora;
    }

    public void setHora(int hora) {
        this.hora = hora;
    }

    public int getMinuto() {
        return minuto;
    }

    public void setMinuto(int minuto) {
        this.minuto = minuto;
    }

    @Override
    public int compareTo(AlarmeHorario alarmeHorario) {

        // An entry without a time (-1 in hora or minuto) comes before every entry with one.
        boolean definido = hora != -1 && minuto != -1;
        boolean outroDefinido = alarmeHorario.getHora() != -1 && alarmeHorario.getMinuto() != -1;
        if(definido != outroDefinido)
            return definido ? 1 : -1;
        if(definido){
            // The hour decides first and minutes only break ties, so 09:05 sorts after 08:59 and
            // before 09:40.
            if(hora < alarmeHorario.getHora())
                return -1;
            else if (hora > alarmeHorario.getHora())
                return 1;
            else {
                if(minuto < alarmeHorario.getMinuto())
                    return -1;
                else if(minuto > alarmeHorario.getMinuto())
                    return 1;
                else
                    return 0;
            }
        } else{
            // Without a time, ordering falls back to codAlarmeHorario with higher codes first.
            return Integer.compare(alarmeHorario.getCodAlarmeHorario(), codAlarmeHorario);
        }
    }
}
