/*
 * Holds one speaker as Gson maps it: id, name, bio, photo and its thumbnail, company, and
 * position. Agenda carries a list of these, and because they are Serializable they travel inside a
 * serialized Agenda.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Palestrante implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("name")
    public String Nome;

    @SerializedName("bio")
    public String Curriculo;

    @SerializedName("photo")
    public String Avatar;

    @SerializedName("photo_thumb")
    public String AvatarThumb;

    @SerializedName("company")
    public String Empresa;

    @SerializedName("position")
    public String Cargo;
}
