/*
 * Per-patient permission flags: one for the diary and one online flag, both false until set.
 */
package com.br.daldatia.objects;

public class PacientePermissao {
    private int codPaciente;
    private boolean diario;
    private boolean online;

    public int getCodPaciente() {
        return codPaciente;
    }

    public void setCodPaciente(int codPaciente) {
        this.codPaciente = codPaciente;
    }

    public boolean isDiario() {
        return diario;
    }

    public void setDiario(boolean diario) {
        this.diario = diario;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
