/*
 * Holds one quiz question: its id, the question text in Titulo, and its answer choices as
 * RespostaQuiz objects, all read by Gson.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuestaoQuiz implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("question")
    public String Titulo;

    @SerializedName("choices")
    public List<RespostaQuiz> Respostas;
}
