/*
 * Pairs a followed patient's id with a patient name, with only getters and setters.
 */
package com.br.daldatia.objects;

public class Seguidor {
    private int codPacienteSeguido;
    private String nomePaciente;

    public int getCodPacienteSeguido() {
        return codPacienteSeguido;
    }

    public void setCodPacienteSeguido(int codPacienteSeguido) {
        this.codPacienteSeguido = codPacienteSeguido;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }
}
