// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (old firebase-messaging): a
// service that hands each Intent it is started with (the message's data as extras) to handleIntent.
// Without Google's servers, whatever delivers a message starts this service with those extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void handleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) handleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
