package com.valtenia.tecnologia.SICITE;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.firebase.client.Firebase;
import com.google.firebase.FirebaseApp;

/**
 * Prepares the Firebase clients and the Facebook SDK before any screen uses them.
 */
public class SICITEApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Firebase.setAndroidContext(this);
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
    }
}
