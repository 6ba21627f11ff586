/*
 * Robolectric tests of the people features against the running test servers: the paged, searchable
 * participants list, another participant's profile and contact request, answering requests, and
 * editing one's own profile. Most tests seed data through the Retrofit APIs first, then sign in
 * and open a drawer item with open. fragment and find search the whole fragment tree, tab pages
 * included, for the visible instance of a class; shownList and row wait for a list size and a
 * bound row; openProfile and text turn a tapped row into a built UsuarioActivity and read its
 * labels. Waits go through TestApp.waitFor because server answers arrive asynchronously.
 */
package com.valtenia.tecnologia.SICITE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valtenia.tecnologia.SICITE.API.Expositor_API;
import com.valtenia.tecnologia.SICITE.API.Solicitacao_API;
import com.valtenia.tecnologia.SICITE.API.Usuario_API;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Adapter.SolicitacaoAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.Fragments.PerfilFragment;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.TabFragment.Amigos_tab_Fragment;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_editar_perfil;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_feed;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_informacoes;
import com.valtenia.tecnologia.SICITE.TabFragment.Solicitacoes_tab_Fragment;
import com.valtenia.tecnologia.SICITE.TabFragment.Usuarios_tab_Fragment;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.valtenia.tecnologia.SICITE.Utils.UsuarioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * People: the participants list, another participant's profile, contact requests and contacts,
 * and my own profile, from the main screen as the drawer opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleTest {

    @Before
    public void setUp() throws Exception {
        // Only the servers start here; each test signs in as the account it needs.
        TestApp.startServers();
    }

    @Test
    public void participantsArePagedSearchedAndOpened() throws Exception {
        Usuario_API api = ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class);
        // Ten extra participants, Pessoa 10 to Pessoa 19, are registered before sign-in so the
        // list has more rows than its first load shows.
        for (int i = 10; i < 20; i++)
            api.Register(new Usuario("p" + i + "@example.com", "Pessoa " + i, "x")).execute();
        MainActivity main = open("ana@example.com", "ana123", R.id.nav_pessoas);
        // The first load holds 11 rows.
        RecyclerView all = shownList(main, Usuarios_tab_Fragment.class, 11);

        // Scrolling to index 10, the last loaded row, makes the list fetch more, after which it
        // holds 14.
        all.scrollToPosition(10);
        TestApp.waitFor(() -> all.getAdapter().getItemCount() == 14);

        Toolbar bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The search view lives in the action bar's menu, not in the fragment's layout.
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as the keyboard's search key would; the list must then
        // hold the two rows it finds.
        search.setQuery("bruno", true);
        TestApp.waitFor(() -> all.getAdapter().getItemCount() == 2);
        assertEquals("Bruno Lima", text(row(all, 0), R.id.tv_nome));
        assertEquals("Bruno Lima", text(openProfile(main, row(all, 0)), R.id.tx_nome));

        // Cleared, the list starts again from page 1 and still pages on
        search.findViewById(R.id.search_close_btn).performClick();
        TestApp.waitFor(() -> all.getAdapter().getItemCount() == 11);
        // The same scroll must bring the count to 14 again, showing paging still works after a
        // search.
        all.scrollToPosition(10);
        TestApp.waitFor(() -> all.getAdapter().getItemCount() == 14);

        // A search sent while a page is on its way shows only what it found
        search.findViewById(R.id.search_close_btn).performClick();
        search.setQuery("bruno", true);
        TestApp.waitFor(() -> all.getAdapter().getItemCount() == 2);
        // Sleeping and then idling the looper gives a late page answer time to be delivered; the
        // count must still be 2, so such an answer may not add rows to the search result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, all.getAdapter().getItemCount());
    }

    @Test
    public void profileOfAnotherShowsThemAndSendsRequest() throws Exception {
        MainActivity main = open("ana@example.com", "ana123", R.id.nav_pessoas);
        // Bruno is expected as the first of the four rows ana sees.
        UsuarioActivity bruno = openProfile(main, row(shownList(main, Usuarios_tab_Fragment.class, 4), 0));
        assertEquals("Bruno Lima", text(bruno, R.id.tx_nome));
        assertEquals("Desenvolvedor", text(bruno, R.id.tx_cargo));
        assertNotNull(((ImageView) bruno.findViewById(R.id.iv_perfil)).getDrawable());
        // Company and city sit in the information tab's view, not in the activity layout.
        View info = fragment(bruno, Perfil_tab_informacoes.class).getView();
        assertEquals("Nuvem Sul", text(info, R.id.tv_empresa));
        assertEquals("Ponta Grossa - PR", text(info, R.id.tv_cidade));
        // The feed tab only has to exist among the profile's fragments, visible or not.
        assertTrue(bruno.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof Perfil_tab_feed));

        // the add-contact button shows on the header's colour
        GradientDrawable add = (GradientDrawable) ((ImageView) bruno.findViewById(R.id.ic_solicitacao)).getDrawable();
        // An icon drawn in colorPrimary would match the header; the colours must differ.
        assertNotEquals(ContextCompat.getColor(bruno, R.color.colorPrimary), add.getColor().getDefaultColor());
        bruno.findViewById(R.id.bt_addAmigo).performClick();
        // Checked right after the click and before the toast is awaited, so the pending icon
        // appears without waiting for the server.
        assertEquals(R.drawable.ic_query_builder_black_36dp, requestIcon(bruno));
        TestApp.waitFor(() -> "Solicitação de amizade enviada!".equals(ShadowToast.getTextOfLatestToast()));

        // The server keeps it: opened again, the profile shows the request pending
        UsuarioActivity again = Robolectric.buildActivity(UsuarioActivity.class,
                new Intent().putExtra("usuarioId", 2)).setup().get();
        // Built from the id alone, so both the name and the pending request state must come from
        // the server.
        TestApp.waitFor(() -> text(again, R.id.tx_nome).equals("Bruno Lima"));
        assertEquals(R.drawable.ic_query_builder_black_36dp, requestIcon(again));

        // Without the server: a profile that cannot load says so, and a request not sent is undone
        Usuario diego = ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                .GetUserById(ServiceGenerator.getHeaders(main), 4).execute().body();
        // Diego's record is fetched while the server is still up, so a profile can later be built
        // from a full user object that needs no load.
        TestApp.stopEventServer();
        UsuarioActivity unloaded = Robolectric.buildActivity(UsuarioActivity.class,
                new Intent().putExtra("usuarioId", 4)).setup().get();
        TestApp.waitFor(() -> "Não foi possível carregar o perfil".equals(ShadowToast.getTextOfLatestToast()));
        // The spinner must be hidden after a failed load too.
        assertEquals(View.GONE, unloaded.findViewById(R.id.progress_bar).getVisibility());
        UsuarioActivity unsent = Robolectric.buildActivity(UsuarioActivity.class,
                new Intent().putExtra("usuario", diego)).setup().get();
        unsent.findViewById(R.id.bt_addAmigo).performClick();
        TestApp.waitFor(() -> "Não foi possível enviar a solicitação".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send the icon is back to add-contact.
        assertEquals(R.drawable.ic_person_add_36dp, requestIcon(unsent));
    }

    @Test
    public void requestsAreAcceptedAndRefused() throws Exception {
        Solicitacao_API api = ServiceGenerator.retrofit().create(Solicitacao_API.class);
        // Three accounts send requests to user 2 before Bruno signs in; the rows below are
        // expected in that sending order.
        api.Send(headers("ana@example.com", "ana123"), 2).execute();
        api.Send(headers("equipe@example.com", "equipe123"), 2).execute();
        api.Send(headers("diego@example.com", "diego123"), 2).execute();
        MainActivity main = open("bruno@example.com", "bruno123", R.id.nav_pessoas);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab index 2 is the requests tab; the list must hold all three requests.
        RecyclerView requests = shownList(main, Solicitacoes_tab_Fragment.class, 3);
        assertEquals("Ana Souza", text(row(requests, 0), R.id.tv_nome));
        row(requests, 0).findViewById(R.id.bt_aceitar).performClick();
        // Accepting removes the row once the server answers.
        TestApp.waitFor(() -> requests.getAdapter().getItemCount() == 2);
        assertEquals("Carla Equipe", text(row(requests, 0), R.id.tv_nome));
        row(requests, 0).findViewById(R.id.bt_recusar).performClick();
        TestApp.waitFor(() -> requests.getAdapter().getItemCount() == 1);
        // Diego withdrew his meanwhile: accepting or refusing it fails, and the row stays
        assertEquals("Diego Alves", text(row(requests, 0), R.id.tv_nome));
        // The request id is read from the adapter so Diego can withdraw that exact request through
        // the API with his own headers.
        int diego = ((SolicitacaoAdapter) requests.getAdapter()).getSolicitacao(0).Id;
        api.Reject(headers("diego@example.com", "diego123"), diego).execute();
        for (int button : new int[] {R.id.bt_aceitar, R.id.bt_recusar}) {
            // Reset before each click so the wait sees this button's toast, not the one left by
            // the previous click.
            ShadowToast.reset();
            row(requests, 0).findViewById(button).performClick();
            TestApp.waitFor(() -> "Não foi possível responder à solicitação".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Both failed answers leave Diego's row in place.
        assertEquals(1, requests.getAdapter().getItemCount());

        // The accepted request turns Ana into one of Bruno's contacts.
        assertContact(main, "Ana Souza");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // In the screen reopened by assertContact, the requests tab is empty: Diego's withdrawn
        // request no longer loads.
        shownList(main, Solicitacoes_tab_Fragment.class, 0);

        UsuarioUtils.Logout(main);
        // Ana must see Bruno as well, so an accepted request shows on both sides.
        assertContact(open("ana@example.com", "ana123", R.id.nav_pessoas), "Bruno Lima");
    }

    @Test
    public void myProfileShowsLevelAndSavesFieldsAndPicture() throws Exception {
        // This exhibitor QR reading is sent as Ana before the profile opens; the level checks
        // below expect level 1 with 20 of 100 points afterward.
        ServiceGenerator.retrofit().create(Expositor_API.class).ReadQRCode(headers("ana@example.com", "ana123"), "2").execute();
        MainActivity main = open("ana@example.com", "ana123", R.id.nav_perfil);
        View header = fragment(main, PerfilFragment.class).getView();
        // trim drops whitespace around the greeting so only its words are compared.
        assertEquals("Seja bem-vindo, Ana", text(header, R.id.tx_nome).trim());
        View editor = fragment(main, Perfil_tab_editar_perfil.class).getView();
        assertEquals("1", text(editor, R.id.tv_nivel));
        assertEquals("Progresso para o nível 2", text(editor, R.id.tv_processo));
        assertEquals("20 / 100", text(editor, R.id.tv_pontos));
        ProgressBar bar = editor.findViewById(R.id.bar_nivel);
        assertEquals(100, bar.getMax());
        assertEquals(20, bar.getProgress());

        ((EditText) editor.findViewById(R.id.et_cidade)).setText("Londrina");
        editor.findViewById(R.id.iv_perfil).performClick();
        // The picture tap starts the cropper for a result; the test plays each step of that chain
        // by hand.
        IntentForResult toCrop = shadowOf(main).getNextStartedActivityForResult();
        // The cropper in turn asks for an image; that request is answered with a 1200 by 1200 PNG
        // written to a temp file, and the cropper's own result is then handed back to the main
        // screen.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        File picture = File.createTempFile("foto", ".png");
        ImageIO.write(new BufferedImage(1200, 1200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(main).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        editor.findViewById(R.id.bt_salvar).performClick();
        TestApp.waitFor(() -> "Seus dados foram atualizados!".equals(ShadowToast.getTextOfLatestToast()));
        Usuario saved = Authentication.getAuthenticated(main);
        assertEquals("Londrina", saved.Cidade);
        // The avatar must now point at an uploaded file; its value is the failure message.
        assertTrue(saved.Avatar, saved.Avatar.contains("/uploads/"));

        // Saved, then left before the answer came: the answer is still kept
        ShadowToast.reset();
        ((EditText) editor.findViewById(R.id.et_cidade)).setText("Maringá");
        editor.findViewById(R.id.bt_salvar).performClick();
        // Leaving for the feed right after tapping save: the answer must still show the toast and
        // update the stored user.
        QuizTest.openFromDrawer(main, R.id.nav_feed);
        TestApp.waitFor(() -> "Seus dados foram atualizados!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Maringá", Authentication.getAuthenticated(main).Cidade);
        // and the profile's pages left with it
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof Perfil_tab_editar_perfil));
    }

    @Test
    public void myProfileMissingNameCityOrPhoneShowsErrors() throws Exception {
        MainActivity main = open("ana@example.com", "ana123", R.id.nav_perfil);
        View editor = fragment(main, Perfil_tab_editar_perfil.class).getView();
        EditText nome = editor.findViewById(R.id.et_nome), cidade = editor.findViewById(R.id.et_cidade),
                telefone = editor.findViewById(R.id.et_telefone);
        // All three required fields are emptied at once, so every error is set by one save.
        nome.setText("");
        cidade.setText("");
        telefone.setText("");
        editor.findViewById(R.id.bt_salvar).performClick();
        assertEquals("Informe seu nome completo.", nome.getError().toString());
        assertEquals("Informe qual é sua cidade.", cidade.getError().toString());
        assertEquals("Informe seu telefone de contato.", telefone.getError().toString());
        // Validation stops the save before any request: no spinner and no toast.
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The "Contatos" tab, in the Pessoas screen opened anew, shows the name; its profile offers no request. */
    private static void assertContact(MainActivity main, String name) throws Exception {
        // Opening the drawer item again rebuilds the people screen, so the contacts list is loaded
        // fresh.
        QuizTest.openFromDrawer(main, R.id.nav_pessoas);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Exactly one contact row is expected.
        View row = row(shownList(main, Amigos_tab_Fragment.class, 1), 0);
        assertEquals(name, text(row, R.id.tv_nome));
        // A contact's profile hides the add-contact button.
        assertEquals(View.GONE, openProfile(main, row).findViewById(R.id.bt_addAmigo).getVisibility());
    }

    /**
     * Returns the drawable resource the request icon was created from, so tests compare resource
     * ids instead of pixels.
     */
    private static int requestIcon(Activity profile) {
        return shadowOf(((ImageView) profile.findViewById(R.id.ic_solicitacao)).getDrawable()).getCreatedFromResId();
    }

    /** The headers of an account, signed in through the server as the login screen does. */
    static Map<String, String> headers(String email, String password) throws Exception {
        // The sign-in name is the event id, a '#', then the e-mail; a failed sign-in gives a null
        // body and fails on the reads below.
        Authentication auth = ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                .Signin(new Usuario(ServiceGenerator.EVENT_ID + "#" + email, password)).execute().body();
        Map<String, String> headers = new HashMap<>();
        // Only e-mail and token from the answer go into the two headers the API calls take.
        headers.put("X-User-Email", auth.Email);
        headers.put("X-User-Token", auth.Token);
        return headers;
    }

    /** Signs in and opens a screen of the drawer. */
    static MainActivity open(String email, String password, int menuItem) throws Exception {
        MainActivity main = TestApp.signInToMain(email, password).get();
        QuizTest.openFromDrawer(main, menuItem);
        TestApp.waitFor(() -> true);
        return main;
    }

    /** The fragment of that class now on screen, the pages of a screen's tabs included. */
    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        if (found == null)
            throw new AssertionError(type.getSimpleName() + " not shown");
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // A match counts only while visible, so a hidden tab page is passed over for a visible
            // one.
            if (type.isInstance(f) && f.isVisible())
                return type.cast(f);
            // The search goes depth first, and only into fragments that are added.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null)
                return child;
        }
        // null lets fragment raise its own error naming the class.
        return null;
    }

    /** The list of a screen once it holds that many rows. */
    static RecyclerView shownList(AppCompatActivity activity, Class<? extends Fragment> type, int rows) throws Exception {
        // The fragment and its list are looked up on each poll; an adapter not yet set counts as
        // not ready.
        TestApp.waitFor(() -> {
            RecyclerView list = fragment(activity, type).getView().findViewById(R.id.rv_users);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        // Looked up again after the wait to return the list that met the count.
        return fragment(activity, type).getView().findViewById(R.id.rv_users);
    }

    static View row(RecyclerView list, int position) throws Exception {
        // Scrolling first makes the RecyclerView bind that row; its holder stays null until the
        // row has a view.
        list.scrollToPosition(position);
        TestApp.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row that opens a profile, and waits until the profile shows. */
    static UsuarioActivity openProfile(Activity from, View row) throws Exception {
        // The tap queues an intent on the source activity; building from it gives the profile
        // screen the same extras.
        row.performClick();
        UsuarioActivity profile = Robolectric.buildActivity(UsuarioActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // A non-empty name means the profile has finished loading.
        TestApp.waitFor(() -> !text(profile, R.id.tx_nome).isEmpty());
        return profile;
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
