/*
 * Holds one quiz as Gson maps it: id, title, points, whether it was answered and whether
 * correctly, the sponsoring exhibitor read from the exhibitor key, and its questions with their
 * choices nested.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Quiz implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("title")
    public String Titulo;

    @SerializedName("points")
    public int Pontos;

    @SerializedName("answered")
    public boolean Respondido;

    @SerializedName("exhibitor")
    public Expositor Patrocinador;

    @SerializedName("questions")
    public List<QuestaoQuiz> Questoes;

    @SerializedName("correct")
    public boolean RespondidoCorreto;
}
