/*
 * Plain data holder for a patient, with a private field, getter and setter for each value, and no
 * logic. The log-in page fills only email and senha; sign-up also fills nome, tipoCadastro and
 * userIDPush. Both pass the object to PacienteDao, so in those calls every other field keeps its
 * Java default of 0, false or null. The e-mail arrives from those pages already trimmed and
 * lower-cased.
 */
package com.br.daldatia.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The patient. Its fields follow the columns of table Paciente, plus dataCadastro (from the web
 * service), tipoCancer and seguindo, which are not stored there. PacienteTipoCancer is not
 * Serializable, so tipoCancer must be null when a Paciente is serialized.
 */
public class Paciente implements Serializable {

    private int codPaciente;
    private String nome;
    /**
     * On sign-up this is the spinner position and is at least 1; 0 is the int default when it is
     * unset.
     */
    private int tipoCadastro;
    private String userIDPush;
    private String descricao;
    private int sexo;
    /**
     * java.sql.Date extends java.util.Date, so it is Serializable; the getter returns the stored
     * object, not a copy.
     */
    private java.sql.Date dataNascimento;
    private boolean medalha;
    private String pais;
    private int estado;
    private int municipio;
    private String telCelular;
    private String email;
    /**
     * Kept as entered, trimmed by the pages, and written out with the rest of the object when it
     * is serialized, like every non-transient field.
     */
    private String senha;
    private String dataCadastro;
    /**
     * An empty list serializes without error, because ArrayList writes only its elements; a list
     * holding any PacienteTipoCancer element fails.
     */
    private ArrayList<PacienteTipoCancer> tipoCancer;
    private boolean seguindo;

    public int getCodPaciente() {
        return codPaciente;
    }

    public void setCodPaciente(int codPaciente) {
        this.codPaciente = codPaciente;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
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

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getSexo() {
        return sexo;
    }

    public void setSexo(int sexo) {
        this.sexo = sexo;
    }

    public java.sql.Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(java.sql.Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public boolean isMedalha() {
        return medalha;
    }

    public void setMedalha(boolean medalha) {
        this.medalha = medalha;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getMunicipio() {
        return municipio;
    }

    public void setMunicipio(int municipio) {
        this.municipio = municipio;
    }

    public String getTelCelular() {
        return telCelular;
    }

    public void setTelCelular(String telCelular) {
        this.telCelular = telCelular;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getDataCadastro() {
        return dataCadastro;
    }

    public void setDataCadastro(String dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    /**
     * Returns the list itself, so adding to it changes this patient's list.
     */
    public ArrayList<PacienteTipoCancer> getTipoCancer() {
        return tipoCancer;
    }

    public void setTipoCancer(ArrayList<PacienteTipoCancer> tipoCancer) {
        this.tipoCancer = tipoCancer;
    }

    public boolean isSeguindo() {
        return seguindo;
    }

    public void setSeguindo(boolean seguindo) {
        this.seguindo = seguindo;
    }
}
