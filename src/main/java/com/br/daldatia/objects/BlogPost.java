/*
 * Plain data holder for a blog post, with private fields and accessors that store and return
 * values unchanged. Apart from primitives and Strings, it holds only a Calendar and an Autor, both
 * Serializable, so the default Java serialization can write the whole post, author included.
 */
package com.br.daldatia.objects;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A blog post from the web service. It travels in the "blogPost" intent extra, hence
 * Serializable.
 */
public class BlogPost implements Serializable {

    private int codBlogPost;
    private String origem;
    private String titulo;
    private String conteudo;
    /**
     * tempoLeitura and the three counters are ints that start at 0; nothing here checks for
     * negative values.
     */
    private int tempoLeitura;
    private int qtdComentarios;
    private int qtdCurtidas;
    private int qtdLeitores;
    /**
     * Kept as a Calendar, unlike the String dates of the other model classes.
     */
    private Calendar dataCadastro;
    private Autor autor;
    private String urlAutor;
    private String urlBlogPost;

    public int getCodBlogPost() {
        return codBlogPost;
    }

    public void setCodBlogPost(int codBlogPost) {
        this.codBlogPost = codBlogPost;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getConteudo() {
        return conteudo;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    public int getTempoLeitura() {
        return tempoLeitura;
    }

    public void setTempoLeitura(int tempoLeitura) {
        this.tempoLeitura = tempoLeitura;
    }

    public int getQtdComentarios() {
        return qtdComentarios;
    }

    public void setQtdComentarios(int qtdComentarios) {
        this.qtdComentarios = qtdComentarios;
    }

    public void setQtdCurtidas(int qtdCurtidas) {
        this.qtdCurtidas = qtdCurtidas;
    }

    public int getQtdLeitores() {
        return qtdLeitores;
    }

    public void setQtdLeitores(int qtdLeitores) {
        this.qtdLeitores = qtdLeitores;
    }

    /**
     * Returns the stored Calendar itself, not a copy, so a caller that calls add or set on it
     * changes this post's date too.
     */
    public Calendar getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(Calendar dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    /**
     * Null until setAutor is called, so callers reading the author's fields must allow for that.
     */
    public Autor getAutor() {
        return autor;
    }

    public void setAutor(Autor autor) {
        this.autor = autor;
    }

    public void setUrlAutor(String urlAutor) {
        this.urlAutor = urlAutor;
    }

    public String getUrlBlogPost() {
        return urlBlogPost;
    }

    public void setUrlBlogPost(String urlBlogPost) {
        this.urlBlogPost = urlBlogPost;
    }
}
