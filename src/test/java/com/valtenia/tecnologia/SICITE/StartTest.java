package com.valtenia.tecnologia.SICITE;

import android.content.Intent;
import android.view.View;

import com.valtenia.tecnologia.SICITE.Activity.LoginActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher with no stored login opens the login screen. Run alone it is the
 * README's start command, which saves that screen as a PNG (the property "screen" names the file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherWithoutLoginShowsLoginScreen() throws Exception {
        TestApp.startServers();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        for (int id : new int[]{R.id.logo, R.id.et_email, R.id.et_senha, R.id.bt_logar, R.id.bt_cadastro, R.id.bt_facebook_login})
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());

        TestApp.saveScreen(login, new File(System.getProperty("screen", "target/start.png")));
    }
}
