/*
 * Robolectric tests of push handling: push puts the given key/value pairs on a messaging intent,
 * starts MyFirebaseMessagingService with it, waits for exactly one notification and returns it,
 * and tocar fires that notification's content intent and reads which activity the application
 * started. Each test signs in first, then checks title, text and icon and the screen opened for
 * chat, request, quiz and product pushes. The last test follows the push token made at sign-in
 * into the instance-id service.
 */
package com.valtenia.tecnologia.SICITE;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Activity.ChatActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.MapaActivity;
import com.valtenia.tecnologia.SICITE.Activity.ProdutoActivity;
import com.valtenia.tecnologia.SICITE.Activity.QuizActivity;
import com.valtenia.tecnologia.SICITE.Fragments.ParticipantesFragment;
import com.valtenia.tecnologia.SICITE.Services.MyFirebaseInstanceIDService;
import com.valtenia.tecnologia.SICITE.Services.MyFirebaseMessagingService;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications: each push is delivered as the platform does, by starting the messaging
 * service with the push's data as extras; the test then taps the posted notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * The application, fetched after the servers start; notifications and activity starts are read
     * from it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApp.startServers();
        app = RuntimeEnvironment.getApplication();
    }

    /** Delivers a push with these keys and values and returns the notification it leaves. */
    private Notification push(String... data) throws Exception {
        // Keys and values alternate; an odd count fails with an index error on the last key.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < data.length; i += 2)
            intent.putExtra(data[i], data[i + 1]);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so the wait for one notification and get(0) refer only to this push.
        nm.cancelAll();
        // create then startCommand runs onCreate and onStartCommand as a delivery would.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        TestApp.waitFor(() -> shadowOf(nm).size() == 1);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Taps the notification and returns the screen it starts. */
    private Intent tocar(Notification notification) throws Exception {
        // send() fires the PendingIntent; the activity it starts is recorded on the application,
        // not on any activity.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    private static Bitmap icone(Context context, Notification notification) {
        // The large icon is an Icon; loading it as a drawable and taking its bitmap lets tests
        // compare pixels.
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(context)).getBitmap();
    }

    @Test
    public void chatPushOpensChatWithSender() throws Exception {
        TestApp.signIn("ana@example.com", "ana123");

        Notification n = push("type", "chat", "id", "2", "name", "Bruno Lima", "token", "token-bruno",
                "userPhoto", ServiceGenerator.BASE_URL + "images/map.png", "message", "Vamos à oficina?");
        assertEquals("Bruno Lima", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vamos à oficina?", n.extras.getString(Notification.EXTRA_TEXT));
        // the server's picture (the event map, light grey at its corner), not the launcher icon
        assertEquals(0xFFEEEEEE, icone(app, n).getPixel(1, 1));

        push("type", "chat", "id", "3", "name", "Carla Equipe", "message", "Bem-vinda!"); // a later one keeps it working
        // The first notification is tapped after a later one was posted, so its PendingIntent must
        // still carry Bruno's id.
        Intent chat = tocar(n);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("UsuarioId"));
        final Activity tela = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        // The chat title is filled in after loading, so the test waits for it.
        TestApp.waitFor(() -> "Bruno Lima".equals(String.valueOf(tela.getTitle())));
        assertFalse(tela.isFinishing());

        // without a photo, the launcher icon
        n = push("type", "chat", "id", "2", "name", "Bruno Lima", "message", "Estou no auditório");
        // the platform shrinks a large icon to its own size
        Bitmap icone = icone(app, n), launcher = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher);
        // sameAs compares size, config and pixels, so the launcher bitmap goes through the same
        // resizing and ends at the icon's exact dimensions.
        launcher = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(launcher, 78, 78, true), icone.getWidth(), icone.getHeight(), true);
        assertTrue(icone.sameAs(launcher));
    }

    @Test
    public void requestPushOpensRequestsTab() throws Exception {
        TestApp.signIn("ana@example.com", "ana123");
        // A request push carries its own title and body.
        Notification n = push("type", "request", "title", "Nova solicitação", "body", "Bruno Lima quer ser seu contato");
        assertEquals("Nova solicitação", n.extras.getString(Notification.EXTRA_TITLE));

        push("Titulo", "Painel solar", "Descricao_Curta", "Desconto no estande"); // a later one keeps it working
        Intent main = tocar(n);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The extras must make MainActivity open the people screen with the requests tab selected,
        // not the feed.
        MainActivity tela = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ParticipantesFragment pessoas = (ParticipantesFragment) tela.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        TabLayout abas = (TabLayout) pessoas.getView().findViewById(R.id.tab_layout);
        assertEquals("Solicitações", abas.getTabAt(abas.getSelectedTabPosition()).getText());
    }

    @Test
    public void quizPushOpensQuiz() throws Exception {
        TestApp.signIn("ana@example.com", "ana123");
        // quiz_id picks which quiz the tap opens.
        Notification n = push("type", "quiz", "title", "Novo quiz", "body", "Responda e ganhe pontos", "quiz_id", "2");
        assertEquals("Novo quiz", n.extras.getString(Notification.EXTRA_TITLE));

        Intent quiz = tocar(n);
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        final QuizActivity tela = Robolectric.buildActivity(QuizActivity.class, quiz).setup().get();
        // The question arrives from the server, so the test waits for it.
        TestApp.waitFor(() -> "Que equipamento converte luz do sol em eletricidade?"
                .equals(((TextView) tela.findViewById(R.id.tv_pergunta)).getText().toString()));
    }

    @Test
    public void productPushOpensProduct() throws Exception {
        TestApp.signIn("ana@example.com", "ana123");
        String imagem = ServiceGenerator.BASE_URL + "images/map.png";
        // This push has no type key; its Titulo and Descricao_Curta fields become the
        // notification's title and text.
        Notification n = push("Titulo", "Painel solar", "Descricao_Curta", "Desconto no estande",
                "Descricao", "Painéis com 20% de desconto durante o evento.", "Imagem_Url", imagem, "Link", "solnascente.example.com");
        assertEquals("Painel solar", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Desconto no estande", n.extras.getString(Notification.EXTRA_TEXT));

        Intent inicio = tocar(n);
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
        // The tap opens MainActivity first, which then starts the product screen from the extras
        // it received.
        Intent produto = shadowOf(main).getNextStartedActivity();
        assertEquals(ProdutoActivity.class.getName(), produto.getComponent().getClassName());
        final ProdutoActivity tela = Robolectric.buildActivity(ProdutoActivity.class, produto).setup().get();
        assertEquals("Painéis com 20% de desconto durante o evento.", ((TextView) tela.findViewById(R.id.tv_descricao)).getText().toString());
        final ImageView foto = (ImageView) tela.findViewById(R.id.img_produto);
        TestApp.waitFor(() -> foto.getDrawable() instanceof BitmapDrawable);

        foto.performClick();
        // Tapping the photo opens the map screen with the same image location.
        Intent mapa = shadowOf(tela).getNextStartedActivity();
        assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
        assertEquals(imagem, mapa.getStringExtra("imageUrl"));

        tela.findViewById(R.id.bt_acessar).performClick();
        Intent link = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://solnascente.example.com", link.getDataString());
    }

    @Test
    public void newTokenReachesInstanceIdService() throws Exception {
        // signing in asks for this install's push token, which is made now
        TestApp.signIn("ana@example.com", "ana123");
        // The service start queued by sign-in is resolved through the package manager to find
        // which declared service handles it.
        Intent evento = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                app.getPackageManager().resolveService(evento, 0).serviceInfo.name);

        // Logs are cleared so get(0) is the first line the service writes.
        ShadowLog.clear();
        // The same intent is run through the instance-id service; its log line shows that it
        // received the token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, evento).create().startCommand(0, 1);
        assertEquals("New Token received: true", ShadowLog.getLogsForTag("MyFirebaseInstIDService").get(0).msg);
    }
}
