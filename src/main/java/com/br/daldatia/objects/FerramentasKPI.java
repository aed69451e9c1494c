/*
 * Per-patient flags, one each for the diary, alarm and map features, plus an online flag; all
 * booleans start false and codPaciente starts at 0.
 */
package com.br.daldatia.objects;

/**
 * Armazena os usos de cada funcionalidade do app: Diário, Alarme e Mapa.
 */
public class FerramentasKPI {
    private int codPaciente;
    /**
     * Each flag is independent: setting one leaves the others unchanged, and no method here
     * combines them.
     */
    private boolean registroDiario;
    private boolean alarme;
    private boolean mapa;
    private boolean online;

    public int getCodPaciente() {
        return codPaciente;
    }

    public void setCodPaciente(int codPaciente) {
        this.codPaciente = codPaciente;
    }

    public boolean isRegistroDiario() {
        return registroDiario;
    }

    public void setRegistroDiario(boolean registroDiario) {
        this.registroDiario = registroDiario;
    }

    public boolean isAlarme() {
        return alarme;
    }

    public void setAlarme(boolean alarme) {
        this.alarme = alarme;
    }

    public boolean isMapa() {
        return mapa;
    }

    public void setMapa(boolean mapa) {
        this.mapa = mapa;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
