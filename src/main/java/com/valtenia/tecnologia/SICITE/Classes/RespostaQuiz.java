/*
 * Holds one answer choice: its id, the sentence text, and the correct flag, which is boxed so it
 * stays null when the JSON omits it.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespostaQuiz implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("sentence")
    public String Sentenca;

    @SerializedName("correct")
    public Boolean Correta;
}
