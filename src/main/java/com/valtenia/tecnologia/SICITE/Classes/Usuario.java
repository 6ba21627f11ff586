/*
 * Holds a user account as Gson maps it, covering login data, profile fields, the matched and
 * requested flags, points, rank and posts. The three constructors fill email and password; email,
 * name and password; or the eight profile fields. Each of them leaves EventoId at
 * ServiceGenerator.EVENT_ID through its field initializer, so any Usuario built in code carries
 * that event id when serialized.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@JsonRootName("user")
public class Usuario implements Serializable {

    /**
     * Gson fills this from either avatar_thumb or photo, and writes it back under avatar_thumb.
     */
    @SerializedName(value = "avatar_thumb", alternate = {"photo"})
    public String AvatarThumb;

    @SerializedName("matched")
    public boolean Amigos;

    @SerializedName("requested")
    public boolean Solicitado;

    @SerializedName("firebase_uid")
    public String FirebaseToken;

    @SerializedName("id")
    public int Id;

    /**
     * Defaults to the shared event constant whenever a constructor runs.
     */
    @SerializedName("event_id")
    public int EventoId = ServiceGenerator.EVENT_ID;

    @SerializedName("email")
    public String Email;

    /**
     * Gson writes this under password whenever it is non-null, so a serialized Usuario carries
     * Senha when it is set.
     */
    @SerializedName("password")
    public String Senha;

    @SerializedName("name")
    public String Nome;

    @SerializedName("company")
    public String Empresa;

    @SerializedName("role")
    public String Cargo;

    @SerializedName("cellphone")
    public String Telefone;

    @SerializedName("city")
    public String Cidade;

    @SerializedName("state")
    public String UF;

    @SerializedName("site")
    public String Site;

    @SerializedName("avatar")
    public String Avatar;

    @SerializedName("posts")
    public List<Publicacao> Postagens;

    @SerializedName("points")
    public int Pontos;

    @SerializedName("rank")
    public int Ranking;

    public Usuario(String email, String senha) {
        Email = email;
        Senha = senha;
    }

    public Usuario(String email, String nome, String senha) {
        Nome = nome;
        Email = email;
        Senha = senha;
    }

    /**
     * Leaves Email and Senha null, so Gson's default output omits both.
     */
    public Usuario(String nome, String empresa, String cargo, String telefone, String cidade, String uf, String site, String avatar) {
        Nome = nome;
        Empresa = empresa;
        Cargo = cargo;
        Telefone = telefone;
        Cidade = cidade;
        UF = uf;
        Site = site;
        Avatar = avatar;
    }
}
