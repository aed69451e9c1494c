/*
 * Links a patient id to a cancer type id, with the type's description and an online flag.
 */
package com.br.daldatia.objects;

public class PacienteTipoCancer {
    private int codPaciente;
    private int codTipoCancer;
    private String descricao;
    /**
     * The field is named isOnline, while its accessors are isOnline() and setOnline(), matching
     * the online flag of the other records.
     */
    private boolean isOnline;

    public int getCodPaciente() {
        return codPaciente;
    }

    public void setCodPaciente(int codPaciente) {
        this.codPaciente = codPaciente;
    }

    public int getCodTipoCancer() {
        return codTipoCancer;
    }

    public void setCodTipoCancer(int codTipoCancer) {
        this.codTipoCancer = codTipoCancer;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
