/*
 * Plain data holder for an article row: each field is private with a matching getter and setter
 * and no logic, so values are stored exactly as given. Dates are kept as Strings and never parsed
 * here, and the category colour is a String too, so their formats are set by whoever fills the
 * object. All fields are primitives or Strings, so the default Java serialization writes the
 * object with no extra code. No serialVersionUID is declared, so Java derives one from the class's
 * members.
 */
package com.br.daldatia.objects;

import java.io.Serializable;

/**
 * A content article. Its fields follow the columns of table Artigo. It travels in the
 * "artigo" intent extra, hence Serializable.
 */
public class Artigo implements Serializable {

    /**
     * codArtigo and guid are separate int identifiers; setting one never changes the other.
     */
    private int codArtigo;
    private int guid;
    private String titulo;
    private String conteudo;
    private String urlDaldatia;
    private String urlOrigem;
    private String urlImagem;
    /**
     * Held as raw text with no date check, so an empty or malformed value is kept as it is.
     */
    private String dataPublicacao;
    private String dataAtualizacao;
    /**
     * status and lido are false until set, as Java booleans are by default.
     */
    private boolean status;
    private String nomeCategoria;
    private String corCategoria;
    private int codOrigem;
    private String nomeOrigem;
    private boolean lido;

    public int getCodArtigo() {
        return codArtigo;
    }

    public void setCodArtigo(int codArtigo) {
        this.codArtigo = codArtigo;
    }

    public int getGuid() {
        return guid;
    }

    public void setGuid(int guid) {
        this.guid = guid;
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

    public String getUrlDaldatia() {
        return urlDaldatia;
    }

    public void setUrlDaldatia(String urlDaldatia) {
        this.urlDaldatia = urlDaldatia;
    }

    public String getUrlOrigem() {
        return urlOrigem;
    }

    public void setUrlOrigem(String urlOrigem) {
        this.urlOrigem = urlOrigem;
    }

    public String getUrlImagem() {
        return urlImagem;
    }

    public void setUrlImagem(String urlImagem) {
        this.urlImagem = urlImagem;
    }

    public String getDataPublicacao() {
        return dataPublicacao;
    }

    public void setDataPublicacao(String dataPublicacao) {
        this.dataPublicacao = dataPublicacao;
    }

    public String getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(String dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getNomeCategoria() {
        return nomeCategoria;
    }

    public void setNomeCategoria(String nomeCategoria) {
        this.nomeCategoria = nomeCategoria;
    }

    public String getCorCategoria() {
        return corCategoria;
    }

    public void setCorCategoria(String corCategoria) {
        this.corCategoria = corCategoria;
    }

    public int getCodOrigem() {
        return codOrigem;
    }

    public void setCodOrigem(int codOrigem) {
        this.codOrigem = codOrigem;
    }

    public String getNomeOrigem() {
        return nomeOrigem;
    }

    public void setNomeOrigem(String nomeOrigem) {
        this.nomeOrigem = nomeOrigem;
    }

    public boolean isLido() {
        return lido;
    }

    public void setLido(boolean lido) {
        this.lido = lido;
    }
}
