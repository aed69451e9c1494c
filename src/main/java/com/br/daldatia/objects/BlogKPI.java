/*
 * Mutable, Serializable record of one patient's use of one blog article: the interaction, patient
 * and article ids, the patient name, the article title, an operating system string, a time count
 * and a registration date. It has only getters and setters with no validation. The Calendar is
 * stored and returned as the same object, so changes made through either reference are shared.
 */
package com.br.daldatia.objects;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Objeto de captura de dados de utilização do conteúdo do BLOG.
 */
public class BlogKPI implements Serializable {

    /**
     * Int fields default to 0, and String and Calendar fields to null, until a setter runs.
     */
    private int codBlogKPI;
    private int codInteracao;
    private int codPaciente;
    private String nomePaciente;
    private int codArtigoBlog;
    private String tituloArtigoBlog;
    private String sistemaOperacional;
    /**
     * Stored exactly as passed; this class attaches no unit and no range to it.
     */
    private int timeSpend;
    private Calendar dataCadastro;

    public int getCodBlogKPI() {
        return codBlogKPI;
    }

    public void setCodBlogKPI(int codBlogKPI) {
        this.codBlogKPI = codBlogKPI;
    }

    public int getCodInteracao() {
        return codInteracao;
    }

    public void setCodInteracao(int codInteracao) {
        this.codInteracao = codInteracao;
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

    public int getCodArtigoBlog() {
        return codArtigoBlog;
    }

    public void setCodArtigoBlog(int codArtigoBlog) {
        this.codArtigoBlog = codArtigoBlog;
    }

    public String getTituloArtigoBlog() {
        return tituloArtigoBlog;
    }

    public void setTituloArtigoBlog(String tituloArtigoBlog) {
        this.tituloArtigoBlog = tituloArtigoBlog;
    }

    public String getSistemaOperacional() {
        return sistemaOperacional;
    }

    public void setSistemaOperacional(String sistemaOperacional) {
        this.sistemaOperacional = sistemaOperacional;
    }

    public int getTimeSpend() {
        return timeSpend;
    }

    public void setTimeSpend(int timeSpend) {
        this.timeSpend = timeSpend;
    }

    public Calendar getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(Calendar dataCadastro) {
        this.dataCadastro = dataCadastro;
    }
}
