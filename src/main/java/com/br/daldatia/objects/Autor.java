package com.br.daldatia.objects;

import java.io.Serializable;

/**
 * Author of a blog post. Serializable because it is a field of BlogPost.
 */
public class Autor implements Serializable {

    private int codAutor;
    private String nome;
    private String email;

    public int getCodAutor() {
        return codAutor;
    }

    public void setCodAutor(int codAutor) {
        this.codAutor = codAutor;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
