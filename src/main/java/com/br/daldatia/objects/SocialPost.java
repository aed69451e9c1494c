package com.br.daldatia.objects;

import java.io.Serializable;

/**
 * A post of the social feed. tipoPost is 1 for a photo and 2 for text. The URLs are built from
 * codPaciente and codPost.
 */
public class SocialPost implements Serializable {

    private int codPost;
    private int codPaciente;
    private String nomePaciente;
    private int tipoCadastro;
    private String userIDPush;
    private int tipoPost;
    private String descricao;
    private int qtdComentarios;
    private int qtdCurtidas;
    private boolean curtido;
    private String urlPaciente;
    private String urlPost;

    public int getCodPost() {
        return codPost;
    }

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

    public int getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(int tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public String getUserIDPush() {
        return userIDPush;
    }

    public void setUserIDPush(String userIDPush) {
        this.userIDPush = userIDPush;
    }

    public int getTipoPost() {
        return tipoPost;
    }

    public void setTipoPost(int tipoPost) {
        this.tipoPost = tipoPost;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getQtdComentarios() {
        return qtdComentarios;
    }

    public void setQtdComentarios(int qtdComentarios) {
        this.qtdComentarios = qtdComentarios;
    }

    public int getQtdCurtidas() {
        return qtdCurtidas;
    }

    public void setQtdCurtidas(int qtdCurtidas) {
        this.qtdCurtidas = qtdCurtidas;
    }

    public boolean isCurtido() {
        return curtido;
    }

    public void setCurtido(boolean curtido) {
        this.curtido = curtido;
    }

    public String getUrlPaciente() {
        return urlPaciente;
    }

    public void setUrlPaciente(String urlPaciente) {
        this.urlPaciente = urlPaciente;
    }

    public String getUrlPost() {
        return urlPost;
    }

    public void setUrlPost(String urlPost) {
        this.urlPost = urlPost;
    }
}
