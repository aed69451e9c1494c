/*
 * Flags for which signup-funnel steps one interaction reached (splash, introduction, login, signup
 * and skipping signup), keyed by codInteracao. All flags start false.
 */
package com.br.daldatia.objects;

/**
 * Cadastra o funil de cadastro do PACIENTE.
 */
public class FunilCadastroKPI {
    /**
     * Defaults to 0 until set; nothing checks it.
     */
    private int codInteracao;
    private boolean splash;
    private boolean introducao;
    private boolean login;
    private boolean cadastro;
    /**
     * Nothing here stops cadastro and pularCadastro from both being true; any exclusivity is left
     * to callers.
     */
    private boolean pularCadastro;

    public int getCodInteracao() {
        return codInteracao;
    }

    public void setCodInteracao(int codInteracao) {
        this.codInteracao = codInteracao;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isIntroducao() {
        return introducao;
    }

    public void setIntroducao(boolean introducao) {
        this.introducao = introducao;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isCadastro() {
        return cadastro;
    }

    public void setCadastro(boolean cadastro) {
        this.cadastro = cadastro;
    }

    public boolean isPularCadastro() {
        return pularCadastro;
    }

    public void setPularCadastro(boolean pularCadastro) {
        this.pularCadastro = pularCadastro;
    }
}
