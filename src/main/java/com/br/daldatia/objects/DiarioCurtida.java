/*
 * Holder for one like on a diary post: the post id, the liking patient's id, name and URL, and the
 * like date.
 */
package com.br.daldatia.objects;

public class DiarioCurtida {
    private int codDiarioPost;
    private int codPaciente;
    private String urlPaciente;
    private String nomePaciente;
    /**
     * The date is kept as a String, so this class neither parses nor checks its format.
     */
    private String dataCurtida;

    public int getCodDiarioPost() {
        return codDiarioPost;
    }

    public void setCodDiarioPost(int codDiarioPost) {
        this.codDiarioPost = codDiarioPost;
    }

    public int getCodPaciente() {
        return codPaciente;
    }

    public void setCodPaciente(int codPaciente) {
        this.codPaciente = codPaciente;
    }

    public String getUrlPaciente() {
        return urlPaciente;
    }

    public void setUrlPaciente(String urlPaciente) {
        this.urlPaciente = urlPaciente;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    public String getDataCurtida() {
        return dataCurtida;
    }

    public void setDataCurtida(String dataCurtida) {
        this.dataCurtida = dataCurtida;
    }
}
