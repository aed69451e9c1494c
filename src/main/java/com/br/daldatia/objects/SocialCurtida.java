package com.br.daldatia.objects;

/**
 * A like on a social post. dataCurtida is the text the web service sends (yyyy-MM-dd HH:mm...).
 */
public class SocialCurtida {

    private int codPost;
    private int codPaciente;
    private String nomePaciente;
    private String dataCurtida;
    private String urlPaciente;

    public void setCodPost(int codPost) {
        this.codPost = codPost;
    }

    public int getCodPaciente() {
        return codPaciente;
    }

    public void setCodPaciente(int codPaciente) {
        this.codPaciente = codPaciente;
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

    public String getUrlPaciente() {
        return urlPaciente;
    }

    public void setUrlPaciente(String urlPaciente) {
        this.urlPaciente = urlPaciente;
    }
}
