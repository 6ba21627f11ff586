package com.valtenia.tecnologia.SICITE.Classes;

/**
 * Pairs a numeric id with a display name; the constructor sets both, and the fields stay public
 * and mutable.
 */
public class Categoria {

    public int Id;
    public String Nome;

    public Categoria(int id, String nome) {
        Id = id;
        Nome = nome;
    }
}
