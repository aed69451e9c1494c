/*
 * Serializable message record for a patient: id, type code, date, text and a read flag, with only
 * getters and setters.
 */
package com.br.daldatia.objects;

import java.io.Serializable;

public class Message implements Serializable {

    private int CodMensagem;
    private int TipoMensagem;
    private int CodPaciente;
    /**
     * This is java.sql.Date, not java.util.Date. It is stored and returned as the same object, so
     * changing the returned date changes this message.
     */
    private java.sql.Date Data;
    private String Mensagem;
    /**
     * Starts false, so a new message counts as unread until setLida(true).
     */
    private boolean Lida;

    public int getCodMensagem() {
        return CodMensagem;
    }

    public void setCodMensagem(int codMensagem) {
        CodMensagem = codMensagem;
    }

    public int getTipoMensagem() {
        return TipoMensagem;
    }

    public void setTipoMensagem(int tipoMensagem) {
        TipoMensagem = tipoMensagem;
    }

    public int getCodPaciente() {
        return CodPaciente;
    }

    public void setCodPaciente(int codPaciente) {
        CodPaciente = codPaciente;
    }

    public java.sql.Date getData() {
        return Data;
    }

    public void setData(java.sql.Date data) {
        Data = data;
    }

    public String getMensagem() {
        return Mensagem;
    }

    public void setMensagem(String mensagem) {
        Mensagem = mensagem;
    }

    public boolean isLida() {
        return Lida;
    }

    public void setLida(boolean lida) {
        Lida = lida;
    }
}
