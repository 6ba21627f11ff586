/*
 * Holds one exhibitor as Gson maps it: id, name, full and short descriptions, a logo and its
 * thumbnail taken from the photo and photo_thumb keys, social-network values, site, email and
 * phone, all as raw strings. QRCode and Quiz embed it as a nested object.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Expositor implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("name")
    public String Nome;

    @SerializedName("description")
    public String Descricao;

    @SerializedName("mini_description")
    public String BreveDescricao;

    @SerializedName("photo")
    public String Logo;

    @SerializedName("photo_thumb")
    public String LogoThumb;

    @SerializedName("facebook")
    public String Facebook;

    @SerializedName("instagram")
    public String Instagram;

    @SerializedName("twitter")
    public String Twitter;

    @SerializedName("linkedin")
    public String Linkedin;

    @SerializedName("site")
    public String Site;

    @SerializedName("email")
    public String Email;

    @SerializedName("phone")
    public String Telefone;
}
