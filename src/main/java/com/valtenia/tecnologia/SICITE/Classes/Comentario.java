/*
 * Holds one comment on a post as Gson reads it: its id, the post_id it belongs to, the author as a
 * nested Usuario, created_at kept as raw text, and the message.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonRootName("comment")
public class Comentario implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("post_id")
    public int PostId;

    @SerializedName("user")
    public Usuario Usuario;

    @SerializedName("created_at")
    public String Data;

    @SerializedName("message")
    public String Mensagem;
}
