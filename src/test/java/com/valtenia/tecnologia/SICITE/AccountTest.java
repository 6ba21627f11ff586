/*
 * Drives the app's account screens under Robolectric, building each screen from the Intent the one
 * before it started and asserting which screen comes next. Sign-in state lives both in statics of
 * Authentication and in the "Usuario" shared preferences, so esquecerLogin clears both between
 * steps while reiniciar clears only the statics, as a process restart would. Server-side effects
 * are checked by reading answers back from the REST server and by polling a Firebase node with
 * lerFirebase until a predicate holds. Results that arrive asynchronously are awaited with
 * TestApp.waitFor rather than asserted at once.
 */
package com.valtenia.tecnologia.SICITE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginResult;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valtenia.tecnologia.SICITE.Activity.CompletarPerfilActivity;
import com.valtenia.tecnologia.SICITE.Activity.LoginActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.RegisterActivity;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.UserFirebase;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_feed;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, from the app's launcher against the stand-in servers: sign in, sign up,
 * Facebook sign-in, profile completion and staying signed in across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test and does nothing else, so login state is not reset here; a test
        // that signs in twice calls esquecerLogin between the two.
        TestApp.startServers();
    }

    @Test
    public void signInOpensMainOrCompletionAndShowsWrongPassword() throws Exception {
        // Ana's account leads straight to the main screen, which must stay open rather than finish
        // and redirect.
        MainActivity main = TestApp.signInToMain("ana@example.com", "ana123").get();
        assertFalse(main.isFinishing());
        assertEquals("Ana Souza", Authentication.getAuthenticated(main).Nome);
        // The device's Firebase instance token must reach the event's node for user 1; with
        // EVENT_ID 1 the path is "1/users/1/credentials/token", polled until the stored value
        // equals the token, since the write lands after sign-in.
        final String token = FirebaseInstanceId.getInstance().getToken();
        lerFirebase(ServiceGenerator.EVENT_ID + "/users/1/credentials/token", s -> token.equals(s.getValue()));

        // Without this, Ana's stored session would carry over into the next sign-in.
        esquecerLogin();
        // Diego's profile is incomplete, so signing in leads to CompletarPerfilActivity instead of
        // the main screen.
        assertProxima(CompletarPerfilActivity.class, TestApp.signIn("diego@example.com", "diego123"));

        esquecerLogin();
        LoginActivity login = abrirLogin();
        digitar(login, R.id.et_email, "ana@example.com");
        digitar(login, R.id.et_senha, "errada");
        login.findViewById(R.id.bt_logar).performClick();
        // The refusal comes back from the server asynchronously, so the test waits for the toast
        // text instead of checking it at once.
        TestApp.waitFor(() -> "E-mail ou senha inválidos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed sign-in must neither close the login screen nor start another one.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpOpensCompletionShowsEmptyFieldAndUsedEmail() throws Exception {
        RegisterActivity register = abrirCadastro();
        digitar(register, R.id.et_email, "nova@example.com");
        digitar(register, R.id.et_senha, "nova123");
        register.findViewById(R.id.bt_cadastrar).performClick();
        // The empty name is caught locally with a field error, and the progress bar still GONE
        // shows no request was started.
        assertEquals("Digite seu nome completo", ((EditText) register.findViewById(R.id.et_nome)).getError().toString());
        assertEquals(View.GONE, register.findViewById(R.id.progress_bar).getVisibility());

        // Nothing was sent: the same e-mail is still free.
        digitar(register, R.id.et_nome, "Nova Pessoa");
        // The same e-mail is now accepted, which proves the first, rejected click registered
        // nothing.
        register.findViewById(R.id.bt_cadastrar).performClick();
        TestApp.waitFor(register::isFinishing);
        assertProxima(CompletarPerfilActivity.class, shadowOf(register).getNextStartedActivity());
        // A successful sign-up closes the register screen and leaves the new account in the static
        // session.
        assertEquals("nova@example.com", Authentication.TokenAuthenticated.Email);

        esquecerLogin();
        RegisterActivity again = abrirCadastro();
        digitar(again, R.id.et_nome, "Outra Ana");
        digitar(again, R.id.et_email, "ana@example.com");
        digitar(again, R.id.et_senha, "outra123");
        again.findViewById(R.id.bt_cadastrar).performClick();
        TestApp.waitFor(() -> "Este e-mail já está em uso".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void facebookLoginExchangesTheTokenAndLeadsOn() throws Exception {
        LoginActivity login = abrirLogin();
        // A hand-built token with the string "fb-carla" and user id "carla"; onSuccess is called
        // directly instead of going through the Facebook login dialog.
        AccessToken token = new AccessToken("fb-carla", "0", "carla", Collections.singleton("email"), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        login.onSuccess(new LoginResult(token, Collections.singleton("email"), Collections.<String>emptySet()));
        // The screen finishes only after the Facebook token has been exchanged with the server.
        TestApp.waitFor(login::isFinishing);

        assertProxima(CompletarPerfilActivity.class, shadowOf(login).getNextStartedActivity());
        // Both the e-mail and the name come from the server's answer for that Facebook account,
        // not from anything typed.
        assertEquals("carla@facebook.test", Authentication.TokenAuthenticated.Email);
        assertEquals("carla", Authentication.TokenAuthenticated.Nome);
    }

    @Test
    public void completingTheProfileSavesItWithPictureAndOpensMain() throws Exception {
        Intent next = TestApp.signIn("diego@example.com", "diego123");
        // Built from the Intent that sign-in returned, so the screen receives whatever extras
        // sign-in passed; the name field is expected prefilled from the account.
        CompletarPerfilActivity perfil = Robolectric.buildActivity(CompletarPerfilActivity.class, next).setup().get();
        assertEquals("Diego Alves", ((EditText) perfil.findViewById(R.id.et_nome)).getText().toString());

        digitar(perfil, R.id.et_nome, "");
        perfil.findViewById(R.id.bt_salvar).performClick();
        // Name cleared and city and phone still empty: all three required fields must show errors
        // on one click.
        for (int id : new int[]{R.id.et_nome, R.id.et_cidade, R.id.et_telefone})
            assertNotNull(((EditText) perfil.findViewById(id)).getError());
        // No request may start while a field is invalid.
        assertEquals(View.GONE, perfil.findViewById(R.id.progress_bar).getVisibility());

        // The picture is chosen before saving so the save sends it along with the fields.
        escolherFoto(perfil);
        digitar(perfil, R.id.et_nome, "Diego Alves Lima");
        digitar(perfil, R.id.et_cidade, "Londrina");
        digitar(perfil, R.id.et_telefone, "(43) 97777-0004");
        perfil.findViewById(R.id.bt_salvar).performClick();
        // peekNextStartedActivity leaves the Intent queued, so polling it repeatedly does not
        // consume it.
        TestApp.waitFor(() -> shadowOf(perfil).peekNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName()));

        // The server kept the profile and the cropped picture, which it serves back by URL.
        Usuario salvo = Authentication.getAuthenticated(perfil);
        assertEquals("Londrina", salvo.Cidade);
        assertTrue(Authentication.TokenAuthenticated.CadastroCompleto);
        // The 1200x900 picture from escolherFoto must come back from its URL as a 1000x1000
        // square, showing the server stored the cropped image rather than the original file.
        try (InputStream in = new URL(salvo.AvatarThumb).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(1000, avatar.getWidth());
            assertEquals(1000, avatar.getHeight());
        }

        // User 4 is Diego's node; the predicate waits until the username shows the new name, since
        // the Firebase write follows the profile save.
        UserFirebase credenciais = lerFirebase(ServiceGenerator.EVENT_ID + "/users/4/credentials",
                s -> s.exists() && "Diego Alves Lima".equals(s.child("username").getValue())).getValue(UserFirebase.class);
        // Firebase must point at the same avatar URL the REST server returned.
        assertEquals(salvo.AvatarThumb, credenciais.photo);
    }

    @Test
    public void staysSignedInAfterRestart() throws Exception {
        // The main activity is taken through pause, stop and destroy so its lifecycle ends before
        // the simulated restart.
        TestApp.signInToMain("ana@example.com", "ana123").pause().stop().destroy();
        // Only the statics are cleared, so the session must be read back from the preferences.
        reiniciar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertEquals("ana@example.com", Authentication.TokenAuthenticated.Email);
        // The feed answers the restored token.
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentById(R.id.rv_feed) instanceof Perfil_tab_feed);

        // Clears Ana's session so Diego's incomplete one is the one stored.
        esquecerLogin();
        TestApp.signIn("diego@example.com", "diego123");
        reiniciar();
        MainActivity incompleto = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A restored session with an incomplete profile makes the main screen finish and send the
        // user to completion.
        TestApp.waitFor(incompleto::isFinishing);
        assertProxima(CompletarPerfilActivity.class, shadowOf(incompleto).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private static LoginActivity abrirLogin() {
        // With no session, the launcher itself starts LoginActivity, and that Intent builds the
        // login screen.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertProxima(LoginActivity.class, next);
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static RegisterActivity abrirCadastro() {
        LoginActivity login = abrirLogin();
        // The sign-up button on the login screen is the only way into RegisterActivity exercised
        // here.
        login.findViewById(R.id.bt_cadastro).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertProxima(RegisterActivity.class, next);
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    private static void digitar(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    static void assertProxima(Class<?> esperada, Intent intent) {
        // Without this check a null Intent would fail below as a NullPointerException instead of a
        // clear message.
        assertNotNull("no screen was started", intent);
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
    }

    /**
     * Answers the picker with a picture file made here, and the crop screen's result back to the
     * profile, as the system would.
     */
    private static void escolherFoto(CompletarPerfilActivity perfil) throws Exception {
        File foto = new File(perfil.getCacheDir(), "foto.png");
        // A single-colour 1200x900 bitmap, wider than tall, so the crop has something to cut.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(foto)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        perfil.findViewById(R.id.bt_editar_foto).performClick();
        ShadowActivity shadow = shadowOf(perfil);
        // The edit-picture button starts a chooser for result; the test answers it with the file's
        // URI as the picked item.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));

        // Accepting the picture makes the profile start the crop screen, which finishes on its own
        // once built with that Intent.
        Intent cortar = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cortar).setup().get();
        assertTrue(crop.isFinishing());
        // The crop screen's own result code and Intent are handed back to the profile unchanged.
        shadow.receiveResult(cortar, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The edit mask hides once a cropped picture has been accepted.
        assertEquals(View.GONE, perfil.findViewById(R.id.mask_editar).getVisibility());
    }

    /**
     * The Firebase stand-in's node at the path, once it holds what the test waits for.
     */
    private static DataSnapshot lerFirebase(String caminho, final Predicate<DataSnapshot> pronto) throws Exception {
        final AtomicReference<DataSnapshot> lido = new AtomicReference<>();
        // The listener keeps the latest snapshot on every change and is never removed, so the
        // predicate sees each update until it holds.
        new Firebase(ServiceGenerator.FIREBASE_URL).child(caminho).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                lido.set(snapshot);
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        // The first snapshot may still hold old data; polling continues until the predicate
        // accepts one.
        TestApp.waitFor(() -> lido.get() != null && pronto.test(lido.get()));
        return lido.get();
    }

    /**
     * The app's process ends: what only lived in memory is gone, what was stored stays.
     */
    private static void reiniciar() throws Exception {
        Authentication.TokenAuthenticated = null;
        // Authenticated is a private static that is reached through reflection and cleared, so the
        // next lookup cannot reuse the previous user.
        Field cache = Authentication.class.getDeclaredField("Authenticated");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /**
     * No one is signed in; the statics would otherwise carry over from the test before.
     */
    static void esquecerLogin() throws Exception {
        reiniciar();
        // Mode 0 is MODE_PRIVATE, and "Usuario" is the same preference file UsuarioUtils stores
        // the token in.
        RuntimeEnvironment.getApplication().getSharedPreferences("Usuario", 0).edit().clear().commit();
    }
}
