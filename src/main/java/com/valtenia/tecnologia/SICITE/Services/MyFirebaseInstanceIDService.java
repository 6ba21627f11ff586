/*
 * Receives Firebase instance ID token refreshes, fetches the current token and logs only whether
 * one is present; nothing here stores or sends the token.
 */
package com.valtenia.tecnologia.SICITE.Services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token itself is not written to the log
        Log.d(TAG, "New Token received: " + (refreshedToken != null));
    }

}
