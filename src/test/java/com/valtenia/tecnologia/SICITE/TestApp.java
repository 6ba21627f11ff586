package com.valtenia.tecnologia.SICITE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.valtenia.tecnologia.SICITE.Activity.LoginActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.valtenia.tecnologia.SICITE.Utils.UsuarioUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.Callable;

import server.EventServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the two stand-in servers, waiting for the app's callbacks, and signing in
 * through LoginActivity as a user would.
 */
public final class TestApp {

    /**
     * A fresh event server, seeded anew for each test, and the Firebase stand-in, started once, on
     * the ports of ServiceGenerator's settings; and no one signed in. Test classes of other
     * Robolectric settings load this class again, so what must be shared lives in the system
     * properties.
     */
    public static void startServers() throws Exception {
        Runnable stop = (Runnable) System.getProperties().get("test.server.stop");
        if (stop != null)
            stop.run();
        EventServer server = EventServer.start(URI.create(ServiceGenerator.BASE_URL).getPort());
        System.getProperties().put("test.server.stop", (Runnable) server::stop);

        if (!System.getProperties().containsKey("test.firebase")) {
            int port = URI.create(ServiceGenerator.FIREBASE_URL).getPort();
            Process firebase = new ProcessBuilder("node", "node_modules/.bin/firebase-server", "-p", String.valueOf(port), "-a", "localhost", "-f", "seed.json")
                    .directory(new File("stubs/firebase"))
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/firebase-server.log"))
                    .start();
            System.getProperties().put("test.firebase", firebase);
            Runtime.getRuntime().addShutdownHook(new Thread(firebase::destroy));
            waitForPort(port);
        }
        UsuarioUtils.Logout(RuntimeEnvironment.getApplication());
    }

    /** Stops the event server, so the app's calls to it fail as without a network. */
    public static void stopEventServer() {
        ((Runnable) System.getProperties().remove("test.server.stop")).run();
    }

    private static void waitForPort(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        fail("port " + port + " did not open");
    }

    /**
     * Runs the main looper until the condition holds, as network answers arrive on other threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (condition.call())
                return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /**
     * Starts the app from its launcher and signs in on the login screen; returns the screen the
     * app opens next, as an Intent.
     */
    public static Intent signIn(String email, String password) throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toLogin = shadowOf(launcher).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_senha)).setText(password);
        login.findViewById(R.id.bt_logar).performClick();
        waitFor(() -> login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Signs in and starts the main screen that the login opens.
     */
    public static ActivityController<MainActivity> signInToMain(String email, String password) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, signIn(email, password)).setup();
    }

    /**
     * Saves what the activity shows as a PNG (with @GraphicsMode(NATIVE) it holds real pixels).
     */
    public static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
