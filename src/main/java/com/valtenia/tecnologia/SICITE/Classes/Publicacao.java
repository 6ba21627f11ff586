package com.valtenia.tecnologia.SICITE.Classes;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonRootName("post")
public class Publicacao implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("user")
    public Usuario Usuario;

    @SerializedName("message")
    public String Mensagem;

    @SerializedName("created_at")
    public String Data;

    /**
     * The picture's URL when read, a base64 JPEG when a new post is sent.
     */
    @SerializedName("photo")
    public String Photo;

    @SerializedName("liked")
    public boolean Curtiu;

    @SerializedName("likes_count")
    public int Curtidas;

    @SerializedName("comments_count")
    public int Comentarios;
}
