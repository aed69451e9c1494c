/*
 * One diary entry: its id, type code, registration date as java.sql.Date, and an online flag.
 */
package com.br.daldatia.objects;

public class RegistroDiario {

    private int codRegistro;
    private int tipoRegistro;
    /**
     * Stored and returned as the same object, so changes made through either reference are shared.
     */
    private java.sql.Date dataCadastro;
    private boolean online;

    public int getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(int codRegistro) {
        this.codRegistro = codRegistro;
    }

    public int getTipoRegistro() {
        return tipoRegistro;
    }

    public void setTipoRegistro(int tipoRegistro) {
        this.tipoRegistro = tipoRegistro;
    }

    public java.sql.Date getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(java.sql.Date dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
