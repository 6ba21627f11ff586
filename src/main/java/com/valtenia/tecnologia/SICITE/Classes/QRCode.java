/*
 * Holds one code entry as Gson reads it: id, name, the code text, a link, the points it is worth,
 * a message, and the exhibitor behind it as a nested Expositor.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QRCode implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("name")
    public String Nome;

    @SerializedName("code")
    public String Codigo;

    @SerializedName("link")
    public String Link;

    @SerializedName("points")
    public int Pontos;

    @SerializedName("message")
    public String Mensagem;

    @SerializedName("exhibitor")
    public Expositor Expositor;
}
