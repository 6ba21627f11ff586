/*
 * Keeps the signed-in Usuario in a static cache, backed by Gson JSON under key "Autenticado" in
 * the "Usuario" preferences file. It also carries the fields of an authentication response.
 * getAuthenticated reads preferences only while the cache is null. setAuthenticated writes
 * preferences first and then the cache, so both hold the same user. SetPoints copies a Ranking's
 * Pontos and Colocacao into that user and saves it.
 */
package com.valtenia.tecnologia.SICITE.POJO;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtenia.tecnologia.SICITE.Classes.Ranking;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Authentication implements Serializable {

    /**
     * Process-wide cache; stays null until the first successful read or any write.
     */
    private static Usuario Authenticated;

    public static Authentication TokenAuthenticated;
    @SerializedName("authentication_token")
    public String Token;
    @SerializedName("email")
    public String Email;
    @SerializedName("avatar_url")
    public String Photo;
    @SerializedName("name")
    public String Nome;
    @SerializedName("completed")
    public boolean CadastroCompleto;

    public static Usuario getAuthenticated(Context context) {
        // If nothing was saved, getString yields null and Gson returns null, so the cache stays
        // null and the next call reads again.
        if(Authenticated == null)
            Authenticated = getUser(context);
        return Authenticated;
    }
    public static void setAuthenticated(Context context, Usuario authenticated) {
        setUser(context, authenticated);
        Authentication.Authenticated = authenticated;
    }

    public static void SetPoints(Context context, Ranking ranking)
    {
        // Requires a saved user; with none, getAuthenticated returns null and the next line throws
        // a NullPointerException.
        Usuario user = getAuthenticated(context);
        user.Pontos = ranking.Pontos;
        user.Ranking = ranking.Colocacao;
        setAuthenticated(context, user);
    }

    private static Usuario getUser(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("Usuario",
                Context.MODE_PRIVATE);
        String jsonUsuario = prefs.getString("Autenticado", null);

        Gson gson = new Gson();
        return gson.fromJson(jsonUsuario, Usuario.class);
    }
    private static void setUser(Context context, Usuario user)
    {
        SharedPreferences prefs = context.getSharedPreferences("Usuario",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();

        Gson gson = new Gson();
        String jsonUsuario = gson.toJson(user);
        prefsEditor.putString("Autenticado", jsonUsuario);
        // commit writes synchronously, so the JSON is stored before setAuthenticated updates the
        // cache.
        prefsEditor.commit();
    }
}
