package com.valtenia.tecnologia.SICITE.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;

/**
 * The signed-in account's token, kept beside the user that Authentication stores, and the levels
 * that a user's points reach.
 */
public class UsuarioUtils {

    private static final String PREFS = "Usuario";
    private static final String KEY_TOKEN = "Token";

    /**
     * Each level takes this many points more than the one before.
     */
    private static final int POINTS_PER_LEVEL = 100;

    public static void setUsuarioAutenticado(Context context, Authentication auth) {
        Authentication.TokenAuthenticated = auth;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOKEN, new Gson().toJson(auth))
                .commit();
    }

    /**
     * Restores Authentication.TokenAuthenticated from the preferences after a restart; null when
     * no one is signed in.
     */
    public static Authentication getUsuarioAutenticado(Context context) {
        if (Authentication.TokenAuthenticated == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            Authentication.TokenAuthenticated = new Gson().fromJson(prefs.getString(KEY_TOKEN, null), Authentication.class);
        }
        return Authentication.TokenAuthenticated;
    }

    public static void Logout(Context context) {
        Authentication.setAuthenticated(context, null);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
        Authentication.TokenAuthenticated = null;
        LoginManager.getInstance().logOut();
    }

    /**
     * Level 1 runs from 0 to 99 points, level 2 from 100 to 199, and so on.
     */
    public static int getLevel(Usuario usuario) {
        return usuario.Pontos / POINTS_PER_LEVEL + 1;
    }

    public static int getPointsNextLevel(Usuario usuario) {
        return getLevel(usuario) * POINTS_PER_LEVEL;
    }
}
