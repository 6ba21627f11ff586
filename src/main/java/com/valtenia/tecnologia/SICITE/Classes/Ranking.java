/*
 * Holds one ranking row: the user's id, the current_user flag, name, points, avatar and its
 * thumbnail, and the rank number. Gson reads the user's id from the plain id key.
 */
package com.valtenia.tecnologia.SICITE.Classes;

import com.google.gson.annotations.SerializedName;

public class Ranking {

    @SerializedName("id")
    public int UserId;

    @SerializedName("current_user")
    public boolean CurrentUser;

    @SerializedName("name")
    public String Nome;

    @SerializedName("points")
    public int Pontos;

    @SerializedName("avatar")
    public String Avatar;

    @SerializedName("avatar_thumb")
    public String AvatarThumb;

    @SerializedName("rank")
    public int Colocacao;

}
