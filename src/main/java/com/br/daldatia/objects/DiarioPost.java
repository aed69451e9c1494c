/*
 * Plain data holder for one diary post, with a private field and a getter and setter for each, and
 * no logic between them. It holds both the author's identity (code, name, push id, profile type)
 * and the post's own text, date and like data, so one object carries everything about a post and
 * its author.
 */
package com.br.daldatia.objects;

import java.io.Serializable;

/**
 * A post of the patients' diary. Its fields follow the columns of table DiarioPost, plus
 * urlPaciente, which is built from codPaciente.
 */
public class DiarioPost implements Serializable {

    private int codDiarioPost;
    private int codPaciente;
    private String nomePaciente;
    private String userIDPush;
    private String descricao;
    /**
     * qtdCurtidas and curtido are independent: setting curtido to true does not add 1 to the
     * count, so code that toggles a like must update both.
     */
    private int qtdCurtidas;
    private boolean curtido;
    private int tipoCadastro;
    private String dataCadastro;
    /**
     * Stored, not computed; changing codPaciente afterwards leaves this URL built from the old
     * code.
     */
    private String urlPaciente;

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

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    public String getUserIDPush() {
        return userIDPush;
    }

    public void setUserIDPush(String userIDPush) {
        this.userIDPush = userIDPush;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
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

    public int getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(int tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public String getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(String dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public String getUrlPaciente() {
        return urlPaciente;
    }

    public void setUrlPaciente(String urlPaciente) {
        this.urlPaciente = urlPaciente;
    }
}
