/*
 * Robolectric tests that sign a user in, land on MainActivity, and drive its navigation drawer,
 * checking which fragment or activity each item opens, plus the about, map, contact-form and
 * sign-out flows. setUp starts the test servers and signs in before every test, so each test
 * begins on its own freshly opened main screen. The helpers work in pairs: abrir fires a drawer
 * item and idles the main looper, then assertTela inspects the fragment now shown or proxima takes
 * the activity start it caused. proxima polls until a start is queued, because some starts follow
 * a server answer rather than the tap itself.
 */
package com.valtenia.tecnologia.SICITE;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.valtenia.tecnologia.SICITE.Activity.AboutActivity;
import com.valtenia.tecnologia.SICITE.Activity.AboutEventActivity;
import com.valtenia.tecnologia.SICITE.Activity.LoginActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.MapaActivity;
import com.valtenia.tecnologia.SICITE.Activity.QRCodeActivity;
import com.valtenia.tecnologia.SICITE.Activity.TipoEntradaActivity;
import com.valtenia.tecnologia.SICITE.Fragments.AgendaCompletaFragment;
import com.valtenia.tecnologia.SICITE.Fragments.ContatosFragment;
import com.valtenia.tecnologia.SICITE.Fragments.ExpositoresFragment;
import com.valtenia.tecnologia.SICITE.Fragments.FaleFragment;
import com.valtenia.tecnologia.SICITE.Fragments.FeedFragment;
import com.valtenia.tecnologia.SICITE.Fragments.PalestrantesFragment;
import com.valtenia.tecnologia.SICITE.Fragments.ParticipantesFragment;
import com.valtenia.tecnologia.SICITE.Fragments.PerfilFragment;
import com.valtenia.tecnologia.SICITE.Fragments.QuizFragment;
import com.valtenia.tecnologia.SICITE.Fragments.RankingFragment;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static com.valtenia.tecnologia.SICITE.AccountTest.assertProxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app opens it after signing in: its drawer, the about screens, the map,
 * the contact form and signing out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * The signed-in main screen, rebuilt by setUp for each test; every helper reads the drawer,
     * fragments, title and started activities from this instance.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The servers are started before signInToMain, whose value is then unwrapped with get()
        // into the MainActivity the sign-in ends on.
        TestApp.startServers();
        main = TestApp.signInToMain("ana@example.com", "ana123").get();
    }

    @Test
    public void drawerOpensEveryScreenWithItsTitle() throws Exception {
        // Before any tap, the feed is the default content and the activity title is the event
        // name.
        assertTela(FeedFragment.class, "SICITE");
        // Each row is drawer item id, expected fragment class and expected title; the feed comes
        // last, so the loop also checks going back to the start screen.
        Object[][] fragments = {
                {R.id.nav_agenda, AgendaCompletaFragment.class, "Agenda"},
                {R.id.nav_palestrantes, PalestrantesFragment.class, "Palestrantes"},
                {R.id.nav_expositores, ExpositoresFragment.class, "Expositores"},
                {R.id.nav_quiz, QuizFragment.class, "Quiz"},
                {R.id.nav_ranking, RankingFragment.class, "Ranking"},
                {R.id.nav_pessoas, ParticipantesFragment.class, "Pessoas"},
                {R.id.nav_contatos, ContatosFragment.class, "Contatos"},
                {R.id.nav_perfil, PerfilFragment.class, "Meu perfil"},
                {R.id.nav_fale, FaleFragment.class, "Fale com o NERD"},
                {R.id.nav_feed, FeedFragment.class, "SICITE"}};
        for (Object[] f : fragments) {
            // The casts undo the Object[] storage; a cell of the wrong type fails with
            // ClassCastException rather than an assertion message.
            abrir((Integer) f[0]);
            assertTela((Class<?>) f[1], (String) f[2]);
        }
        // The toolbar's message action is a second route into the contacts fragment, checked
        // through the same helper.
        shadowOf(main).clickMenuItem(R.id.action_message);
        assertTela(ContatosFragment.class, "Contatos");

        // The scanner only checks the camera permission, so the drawer asks for it first.
        ShadowActivity shadow = shadowOf(main);
        // Tapping the QR item must not start the scanner straight away: the first start it causes
        // is the system permission request.
        abrir(R.id.nav_qrcode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, proxima().getAction());
        ShadowActivity.PermissionsRequest pedido = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, pedido.requestedPermissions[0]);
        // Granting in the shadow application and then calling onRequestPermissionsResult plays the
        // system's answer to the dialog; that callback is what starts the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The scanner is started for a result, so it is read from the for-result queue.
        assertProxima(QRCodeActivity.class, shadow.getNextStartedActivityForResult().intent);
        proxima(); // the same start, in the list of all starts

        // These items open separate activities rather than fragments, so each is checked by the
        // intent it starts.
        Object[][] telas = {
                {R.id.nav_entradas, TipoEntradaActivity.class},
                {R.id.nav_mapa, MapaActivity.class},
                {R.id.nav_sobre_evento, AboutEventActivity.class},
                {R.id.nav_sobre, AboutActivity.class}};
        for (Object[] t : telas) {
            abrir((Integer) t[0]);
            // proxima consumes the start it returns, so each loop step sees only the start its own
            // tap caused.
            assertProxima((Class<?>) t[1], proxima());
        }
    }

    @Test
    public void aboutButtonsOpenDialEmailAndBrowser() throws Exception {
        abrir(R.id.nav_sobre);
        // The intent the drawer started is replayed into a real AboutActivity so its buttons can
        // be clicked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, proxima()).setup().get();

        about.findViewById(R.id.bt_phone).performClick();
        // Each button click queues one activity start, read back in click order by proxima.
        Intent dial = proxima();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries a tel Uri; scheme and number are checked separately instead of
        // comparing the whole string.
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+5500000000000", dial.getData().getSchemeSpecificPart());

        about.findViewById(R.id.bt_email).performClick();
        Intent email = proxima();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:app@company.example", email.getDataString());

        about.findViewById(R.id.bt_informacoes).performClick();
        Intent site = proxima();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.company.example/app", site.getDataString());

        about.findViewById(R.id.bt_close).performClick();
        // Close only finishes the about screen; no start is expected from it.
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutEventShowsTheServersText() throws Exception {
        abrir(R.id.nav_sobre_evento);
        final AboutEventActivity about = Robolectric.buildActivity(AboutEventActivity.class, proxima()).setup().get();
        final TextView texto = (TextView) about.findViewById(R.id.tv_about);
        // The text arrives from the server after setup, so the test polls until the view starts
        // with the expected opening instead of asserting at once.
        TestApp.waitFor(() -> texto.getText().toString().startsWith("Três dias de palestras, oficinas"));
    }

    @Test
    public void mapShowsTheEventsMapZoomable() throws Exception {
        abrir(R.id.nav_mapa);
        Intent intent = proxima();
        // The map screen receives its image location as an intent extra; only the path suffix is
        // compared, leaving the host out of the check.
        assertTrue(intent.getStringExtra("imageUrl").endsWith("/images/map.png"));
        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        final PhotoView imagem = (PhotoView) mapa.findViewById(R.id.img_mapa);
        // Loading is asynchronous; the wait ends only once the zoomable view holds a
        // BitmapDrawable 640 pixels wide, not on any earlier drawable of another kind.
        TestApp.waitFor(() -> imagem.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth() == 640);
        assertEquals("Mapa do evento", mapa.getTitle().toString());
    }

    @Test
    public void contactFormSendsAnEmailCopiedToTheUser() throws Exception {
        abrir(R.id.nav_fale);
        // Name and e-mail come prefilled from the signed-in account before the user types
        // anything.
        assertEquals("Ana Souza", texto(R.id.et_nome).getText().toString());
        assertEquals("ana@example.com", texto(R.id.et_email).getText().toString());
        texto(R.id.et_titulo).setText("Dúvida");
        texto(R.id.et_mensagem).setText("Onde fica a Sala 101?");
        main.findViewById(R.id.bt_enviar).performClick();

        Intent email = proxima();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        Uri mailto = email.getData();
        assertEquals("mailto", mailto.getScheme());
        assertTrue(mailto.getSchemeSpecificPart().startsWith("faleconosco@mail.example?"));
        // A mailto Uri is opaque, so getQueryParameter cannot be used on it; the part after the
        // first '?' is grafted onto a hierarchical Uri to read cc, subject and body. The split
        // limit of 2 keeps any later '?' inside the query.
        Uri campos = Uri.parse("x://y?" + mailto.getSchemeSpecificPart().split("\\?", 2)[1]);
        assertEquals("ana@example.com", campos.getQueryParameter("cc"));
        assertEquals("Dúvida", campos.getQueryParameter("subject"));
        // The body is the typed message, a blank line written with CRLF endings, then the sender's
        // name as a signature.
        assertEquals("Onde fica a Sala 101?\r\n\r\nAna Souza", campos.getQueryParameter("body"));
    }

    @Test
    public void signOutClearsTheLoginAndOpensLoginScreen() throws Exception {
        // Signing out must finish the main screen, start the login screen, and clear both the
        // in-memory token and the one kept in the Usuario preferences.
        abrir(R.id.nav_sair);
        assertTrue(main.isFinishing());
        assertProxima(LoginActivity.class, proxima());
        assertNull(Authentication.TokenAuthenticated);
        assertFalse(main.getSharedPreferences("Usuario", 0).contains("Token"));

        // A restart finds no login.
        AccountTest.esquecerLogin();
        // Built with no intent after the stored login is forgotten, the launcher screen must
        // finish at once and route to login.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertProxima(LoginActivity.class, shadowOf(launcher).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private void abrir(int id) {
        // Going through the NavigationView's menu runs the activity's own item-selected handling,
        // as a tap would; performIdentifierAction returns false when no item has that id, which
        // fails the test.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.performIdentifierAction(id, 0));
        // Idling the main looper lets posted fragment transactions and drawer work finish before
        // the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertTela(Class<?> fragment, String titulo) {
        // Idled again because a fragment commit may still be pending when this is called directly.
        shadowOf(Looper.getMainLooper()).idle();
        // Whatever fragment sits in content_frame now; both its class and the activity title must
        // match.
        Fragment atual = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(fragment, atual.getClass());
        assertEquals(titulo, main.getTitle().toString());
    }

    /**
     * The next screen the app starts, waiting for one that a server answer starts.
     */
    private Intent proxima() throws Exception {
        // Polls with peek, which leaves the queue untouched, then takes the start with get, so
        // exactly one start is consumed per call.
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private EditText texto(int id) {
        return (EditText) main.findViewById(id);
    }
}
