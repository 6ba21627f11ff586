/*
 * Turns incoming Firebase data messages into system notifications. handleIntent reads the extras
 * on the main thread and chooses a builder by the type extra. Chat, request and quiz messages each
 * get their own notification, and a message without a type is treated as a product notice. Each
 * builder creates a tap intent for its target activity and wraps it in a PendingIntent. It then
 * posts the notification under an id that decides what it replaces: per sender for chat, per quiz
 * for quizzes, and time-based for requests and products.
 */
package com.valtenia.tecnologia.SICITE.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.valtenia.tecnologia.SICITE.Activity.ChatActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.QuizActivity;
import com.valtenia.tecnologia.SICITE.POJO.NotificacaoProduto;
import com.valtenia.tecnologia.SICITE.POJO.NotificationChatFirebase;
import com.valtenia.tecnologia.SICITE.POJO.NotificationQuizFirebase;
import com.valtenia.tecnologia.SICITE.POJO.NotificationRequestFirebase;
import com.valtenia.tecnologia.SICITE.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Overrides the base entry point without calling super, so every delivered intent is handled
     * here from its extras alone. An intent with empty extras is ignored.
     */
    @Override
    public void handleIntent(final Intent intent) {

        if (!intent.getExtras().isEmpty()) {

            // The work moves to the main looper because Picasso's into() with a Target must be
            // called on the main thread.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(intent.getExtras().containsKey("type")) {
                        // A type other than chat, request or quiz matches no case and posts
                        // nothing.
                        switch (intent.getStringExtra("type")) {
                            case "chat":
                                final NotificationChatFirebase notify = new NotificationChatFirebase();

                                notify.type = intent.getStringExtra("type");
                                notify.id = intent.getStringExtra("id");
                                notify.name = intent.getStringExtra("name");
                                notify.token = intent.getStringExtra("token");
                                notify.photo = intent.getStringExtra("userPhoto");
                                notify.mesage = intent.getStringExtra("message");

                                // With a photo URL, the notification waits for Picasso and is sent
                                // with the bitmap on success, or with the launcher icon on
                                // failure. Without a URL it is sent at once.
                                if (notify.photo != null && !notify.photo.isEmpty())
                                    Picasso.with(MyFirebaseMessagingService.this).load(notify.photo).into(new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            sendNotifyChat(notify, bitmap);
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                            sendNotifyChat(notify, null);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }
                                    });
                                else
                                    sendNotifyChat(notify, null);

                                break;
                            case "request":
                                NotificationRequestFirebase request = new NotificationRequestFirebase();

                                request.type = intent.getStringExtra("type");
                                request.title = intent.getStringExtra("title");
                                request.body = intent.getStringExtra("body");

                                sendNotifyRequest(request);
                                break;
                            case "quiz":
                                NotificationQuizFirebase quizFirebase = new NotificationQuizFirebase();

                                quizFirebase.type = intent.getStringExtra("type");
                                quizFirebase.title = intent.getStringExtra("title");
                                quizFirebase.body = intent.getStringExtra("body");
                                quizFirebase.id = intent.getStringExtra("quiz_id");

                                sendNotifyQuiz(quizFirebase);
                                break;
                        }
                    }
                    else {
                        // Messages without a type key are product notices whose fields arrive as
                        // separately named extras.
                        NotificacaoProduto produto= new NotificacaoProduto();

                        produto.Titulo = intent.getStringExtra("Titulo");
                        produto.Descricao = intent.getStringExtra("Descricao");
                        produto.Descricao_Curta = intent.getStringExtra("Descricao_Curta");
                        produto.Imagem_Url = intent.getStringExtra("Imagem_Url");
                        produto.Link = intent.getStringExtra("Link");

                        sendNotifyProduto(produto);
                    }
                }
            });
        }
    }

    /**
     * Builds a chat notification that opens ChatActivity for the sender. notify.id must be a
     * decimal integer string, because it is parsed for both the request code and the notification
     * id. A new message from the same sender therefore replaces the previous one, and non-numeric
     * text throws NumberFormatException.
     */
    private void sendNotifyChat(NotificationChatFirebase notify, Bitmap thumb) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent notificationIntent = new Intent(getApplicationContext(), ChatActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already at the top of the task,
        // delivering the new intent to it rather than stacking another copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("UsuarioId", notify.id);

        // Extras do not make PendingIntents distinct. The sender id as request code keeps one per
        // sender, and FLAG_CANCEL_CURRENT gives it the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(notify.id), notificationIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

        // The large icon is scaled to 78 by 78 pixels. It comes from the sender's photo when that
        // loaded, and from the launcher icon otherwise.
        if (thumb != null)
            builder.setLargeIcon(Bitmap.createScaledBitmap(thumb, 78, 78, true));
        else
            builder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher), 78, 78, true));

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_stat_icone);
        builder.setContentText(notify.mesage);
        builder.setContentTitle(notify.name);
        builder.setAutoCancel(true);
        // Lights and vibration come from the system defaults, while the default notification sound
        // is set separately.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The notification is built and posted only on Jelly Bean and later, where BigTextStyle
        // lets the full message show when expanded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            Notification.BigTextStyle bigText = new Notification.BigTextStyle();
            bigText.bigText(notify.mesage);

            builder.setStyle(bigText);

            Notification notification = builder.build();

            // The auto-cancel flag is also set on the built notification, so a tap dismisses it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            nm.notify(Integer.parseInt(notify.id), notification);
        }
    }

    private void sendNotifyRequest(NotificationRequestFirebase notify) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // The target screen is passed to MainActivity as a string extra.
        notificationIntent.putExtra("startFragment", "request");

        // The cast keeps the low 32 bits of the epoch milliseconds, so the value can be
        // negative. Each post gets its own id and request code, so request notifications and
        // their taps accumulate instead of replacing each other.
        int notificationId = (int) Calendar.getInstance().getTime().getTime();

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

        // Request notifications use the launcher icon as their large icon.
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(Bitmap.createScaledBitmap(thumb, 78, 78, true));

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_stat_icone);
        builder.setContentText(notify.body);
        builder.setContentTitle(notify.title);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.BigTextStyle bigText = new Notification.BigTextStyle();
            bigText.bigText(notify.body);

            builder.setStyle(bigText);

            Notification notification = builder.build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            nm.notify(notificationId, notification);
        }
    }

    /**
     * Builds a quiz notification that opens QuizActivity with the quiz id. The id is parsed and
     * multiplied by 300 for both the request code and the notification id, so for id 4 both are
     * 1200. A repeat for the same quiz therefore replaces its earlier notification, and
     * non-numeric ids throw NumberFormatException.
     */
    private void sendNotifyQuiz(NotificationQuizFirebase notify) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent notificationIntent = new Intent(getApplicationContext(), QuizActivity.class);
        notificationIntent.putExtra("quiz_id", notify.id);

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 300 * Integer.valueOf(notify.id), notificationIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(Bitmap.createScaledBitmap(thumb, 78, 78, true));

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_stat_icone);
        builder.setContentText(notify.body);
        builder.setContentTitle(notify.title);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            Notification.BigTextStyle bigText = new Notification.BigTextStyle();
            bigText.bigText(notify.body);

            builder.setStyle(bigText);

            Notification notification = builder.build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Posting under the same value as the request code keeps each quiz's notification
            // paired with its own tap intent.
            nm.notify(300 * Integer.valueOf(notify.id), notification);
        }
    }

    /**
     * Builds a product notification that opens MainActivity with the whole NotificacaoProduto
     * object as the produto extra, so that type must be one Intent.putExtra accepts. Only the
     * title and the short description are shown. The long description, image URL and link travel
     * only inside the extra.
     */
    private void sendNotifyProduto(NotificacaoProduto notify) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.putExtra("produto", notify);

        // Same time-derived id and request code as for requests, so each product notification
        // is shown, and opens, separately.
        int notificationId = (int) Calendar.getInstance().getTime().getTime();

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent,  PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(Bitmap.createScaledBitmap(thumb, 78, 78, true));

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_stat_icone);
        builder.setContentText(notify.Descricao_Curta);
        builder.setContentTitle(notify.Titulo);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.BigTextStyle bigText = new Notification.BigTextStyle();
            // The expanded text also uses the short description rather than Descricao.
            bigText.bigText(notify.Descricao_Curta);

            builder.setStyle(bigText);

            Notification notification = builder.build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            nm.notify(notificationId, notification);
        }
    }

}
