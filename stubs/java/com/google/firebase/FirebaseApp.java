// Stand-in for com.google.firebase.FirebaseApp: keeps the application context that
// FirebaseInstanceId needs. The app's Application class calls initializeApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Calling it again (e.g. for a new Application) replaces the kept context. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        instance = new FirebaseApp(app != null ? app : context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized. Call FirebaseApp.initializeApp(Context) first.");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
