/*
 * Drives the agenda, speaker and exhibitor screens of MainActivity under Robolectric. Each test
 * signs in and opens one drawer item through abrir. The helpers read the screen back as text:
 * texto flattens every visible TextView under a view into one string joined by '|', pagina finds
 * the list of the tab now shown, and linha picks a row of a list by that text. Assertions compare
 * those strings with expected prefixes. Clicks are followed by proxima, which takes the next
 * started activity and builds it, while favoritosNoServidor reads the favourites straight from the
 * API.
 */
package com.valtenia.tecnologia.SICITE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.API.Agenda_API;
import com.valtenia.tecnologia.SICITE.Activity.AgendaActivity;
import com.valtenia.tecnologia.SICITE.Activity.ChatActivity;
import com.valtenia.tecnologia.SICITE.Activity.ExpositorActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.PalestranteActivity;
import com.valtenia.tecnologia.SICITE.Classes.Agenda;
import com.valtenia.tecnologia.SICITE.Fragments.AgendaFavoritoFragment;
import com.valtenia.tecnologia.SICITE.Fragments.AgendaFragment;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agenda, speakers and exhibitors, each opened from the drawer of the main screen, signed in
 * against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * Kept so a test can recreate MainActivity; set by abrir.
     */
    private ActivityController<MainActivity> controle;
    /**
     * The activity under test, replaced after a recreate so the helpers read the new instance.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any sign-in done by abrir.
        TestApp.startServers();
    }

    /** Signs in and opens a screen from the drawer. */
    private void abrir(String email, String senha, int item) throws Exception {
        // Signs in through TestApp and keeps the controller, then takes the activity from it;
        // QuizTest.openFromDrawer is given the menu item id to open.
        controle = TestApp.signInToMain(email, senha);
        main = controle.get();
        QuizTest.openFromDrawer(main, item);
    }

    private void abrirAgenda() throws Exception {
        // Every agenda test uses this account and the nav_agenda item.
        abrir("ana@example.com", "ana123", R.id.nav_agenda);
        // Ready only when the pager exists, the three tabs carry these titles in this order, and
        // the visible page already lists the first session, since the tests read pagina() right
        // after this returns.
        TestApp.waitFor(() -> main.findViewById(R.id.tab_pager) != null && abas().equals("Palestras|Oficinas|Favoritos|") && texto(pagina()).contains("Credenciamento"));
    }

    private String abas() {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        StringBuilder s = new StringBuilder();
        // Each tab title is followed by '|', so three tabs give "Palestras|Oficinas|Favoritos|"
        // with a trailing bar, and no tabs give "".
        for (int i = 0; i < tabs.getTabCount(); i++) s.append(tabs.getTabAt(i).getText()).append('|');
        return s.toString();
    }

    /** The list of the selected tab, a page of the screen's pager. */
    private View pagina() {
        // Walks the top-level fragments, then the child fragments of each added one, and returns
        // the list of the first agenda or favourites fragment whose user-visible hint is set and
        // whose view exists. Fragments that are not added contribute no children. With no match it
        // returns null, which texto turns into "".
        for (Fragment tela : main.getSupportFragmentManager().getFragments())
            for (Fragment f : tela.isAdded() ? tela.getChildFragmentManager().getFragments() : new ArrayList<Fragment>())
                if ((f instanceof AgendaFragment || f instanceof AgendaFavoritoFragment) && f.getUserVisibleHint() && f.getView() != null)
                    return f.getView().findViewById(R.id.rv_users);
        return null;
    }

    /** Every text shown under the view, in order. */
    private static String texto(View v) {
        // Null or non-visible views give "", so GONE or INVISIBLE fields, and everything under
        // them, leave no mark in the string.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        // A TextView, including subclasses such as Button or EditText, yields its text plus '|'
        // and ends the descent. An empty visible TextView still adds a lone '|'.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        // Children are visited depth first in index order, so the string follows the view tree's
        // order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texto(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The row of a list that shows the text. */
    private static View linha(View lista, String titulo) {
        // Only the rows now attached to the RecyclerView are searched, so a title scrolled out of
        // view is reported as missing.
        RecyclerView rv = (RecyclerView) lista;
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texto(rv.getChildAt(i)).contains(titulo + "|")) return rv.getChildAt(i);
        // The message carries the whole list's text, to show what was on screen when the lookup
        // failed.
        throw new AssertionError("no row " + titulo + " in " + texto(rv));
    }

    private <T extends Activity> T proxima(Class<T> tela) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call consumes
        // one started activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        // The started activity is built from the same intent and taken through Robolectric's full
        // setup, so its views exist on return.
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The titles of the signed-in user's favourites, as the server keeps them. */
    private String favoritosNoServidor() throws Exception {
        // Calls the agenda API synchronously with the signed-in user's headers and the flag set to
        // true; the body is grouped by day in map order.
        LinkedHashMap<String, List<Agenda>> dias = ServiceGenerator.retrofit().create(Agenda_API.class)
                .GetAllAgenda(ServiceGenerator.getHeaders(main), true).execute().body();
        StringBuilder s = new StringBuilder();
        // Titles from all days are joined with '|', so no favourites give "" and one gives
        // "Title|".
        for (List<Agenda> dia : dias.values()) for (Agenda a : dia) s.append(a.Titulo).append('|');
        return s.toString();
    }

    @Test
    public void agendaTemUmaAbaPorCategoriaEDiasComHoje() throws Exception {
        abrirAgenda();
        String hoje = texto(pagina());
        // The first group is headed HOJE, and each session shows start, end, title, category and
        // place in that order.
        assertTrue(hoje, hoje.startsWith("HOJE|08:00|09:00|Credenciamento|Geral|Hall de Exposições|09:00|10:30|Abertura"));
        TextView local = linha(pagina(), "Abertura: o futuro da IA na saúde").findViewById(R.id.tag_local);
        // The place tag's background tint must equal #1565C0 parsed to an ARGB int.
        assertEquals(Color.parseColor("#1565C0"), local.getBackgroundTintList().getDefaultColor());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestApp.waitFor(() -> texto(pagina()).startsWith("HOJE|14:00|17:00|Oficina de Arduino|Oficina|"));

        // Re-created, as when the device turns, the screen shows its pages again
        main = controle.recreate().get();
        TestApp.waitFor(() -> texto(pagina()).startsWith("HOJE|"));
    }

    @Test
    public void buscaFiltraEAoLimparVoltaTudo() throws Exception {
        abrirAgenda();
        Toolbar barra = (Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // The search box is the action view of the toolbar's search item; setQuery with true also
        // submits the query.
        SearchView busca = (SearchView) barra.getMenu().findItem(R.id.action_search).getActionView();
        busca.setQuery("arduino", true);
        // A query that only matches a workshop leaves Oficinas and Favoritos as the only tabs, so
        // a category with no match loses its tab.
        TestApp.waitFor(() -> abas().equals("Oficinas|Favoritos|") && texto(pagina()).contains("Oficina de Arduino"));
        assertFalse(texto(pagina()).contains("Oficina de energia solar"));

        // The search view's close button clears the query; the three tabs and the first session
        // must come back.
        busca.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        TestApp.waitFor(() -> abas().equals("Palestras|Oficinas|Favoritos|") && texto(pagina()).contains("Credenciamento"));
    }

    @Test
    public void favoritoMarcadoNaListaEDesmarcadoNosFavoritos() throws Exception {
        abrirAgenda();
        // Marks the opening session from the Palestras list, then polls the server until it holds
        // exactly that one title.
        linha(pagina(), "Abertura: o futuro da IA na saúde").findViewById(R.id.img_favorite).performClick();
        TestApp.waitFor(() -> favoritosNoServidor().equals("Abertura: o futuro da IA na saúde|"));

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // On the Favoritos tab the marked session is the first row under HOJE.
        TestApp.waitFor(() -> texto(pagina()).startsWith("HOJE|09:00|10:30|Abertura"));
        // The same icon on that tab unmarks it, and the server's list must end empty.
        linha(pagina(), "Abertura: o futuro da IA na saúde").findViewById(R.id.img_favorite).performClick();
        TestApp.waitFor(() -> favoritosNoServidor().isEmpty());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        TestApp.waitFor(() -> texto(pagina()).contains("Credenciamento"));
        // A third path is the session screen's own button, which must hide once used.
        linha(pagina(), "Credenciamento").performClick();
        AgendaActivity sessao = proxima(AgendaActivity.class);
        sessao.findViewById(R.id.bt_favoritar).performClick();
        TestApp.waitFor(() -> favoritosNoServidor().equals("Credenciamento|"));
        assertEquals(View.GONE, sessao.findViewById(R.id.bt_favoritar).getVisibility());
    }

    @Test
    public void sessaoMostraDetalhesEBaixaOAnexo() throws Exception {
        abrirAgenda();
        linha(pagina(), "Abertura: o futuro da IA na saúde").performClick();
        AgendaActivity sessao = proxima(AgendaActivity.class);
        // Today's date in dd/MM EEEE, upper-cased, using the default locale for the weekday name;
        // the screen must show it in that form.
        String dia = new SimpleDateFormat("dd/MM EEEE").format(new Date()).toUpperCase();
        String tela = texto(sessao.findViewById(android.R.id.content));
        // Title, category, place, date and time range come first, then the description.
        assertTrue(tela, tela.startsWith("Abertura: o futuro da IA na saúde|Palestra|Auditório Principal|" + dia + "|09:00 - 10:30|Como modelos"));
        assertTrue(tela, tela.contains("Palestrantes|Helena Martins|Instituto de Pesquisa Aplicada|"));

        sessao.findViewById(R.id.bt_baixarPdf).performClick();
        // The download button starts a VIEW intent for the attachment's URL under BASE_URL.
        Intent anexo = shadowOf(sessao).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, anexo.getAction());
        assertEquals(ServiceGenerator.BASE_URL + "images/map.png", anexo.getDataString());
        // Opening that URL must answer HTTP 200, so the linked file is really served.
        assertEquals(200, ((HttpURLConnection) new URL(anexo.getDataString()).openConnection()).getResponseCode());
    }

    @Test
    public void perguntarAbreOChatComODonoDaSessao() throws Exception {
        // The owner (id 3) is in the chat's database as the stand-in starts, as his profile put him
        abrirAgenda();
        linha(pagina(), "Credenciamento").performClick();
        AgendaActivity sessao = proxima(AgendaActivity.class);
        // This session has no attachment, so its download button is gone.
        assertEquals(View.GONE, sessao.findViewById(R.id.bt_baixarPdf).getVisibility());

        while (shadowOf(sessao).getNextStartedActivity() != null) ; // the sign-ins' screens
        sessao.findViewById(R.id.bt_perguntar).performClick();
        // The chat starts after an asynchronous step, and peekNextStartedActivity checks for it
        // without consuming the intent.
        TestApp.waitFor(() -> shadowOf(sessao).peekNextStartedActivity() != null);
        Intent intent = shadowOf(sessao).getNextStartedActivity();
        // The chat is opened with the session owner's id as a string extra.
        assertEquals("3", intent.getStringExtra("UsuarioId"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The chat's title becomes the owner's name once the chat has loaded that user.
        TestApp.waitFor(() -> "Carla Equipe".equals(String.valueOf(chat.getTitle())));
        assertFalse(chat.isFinishing());
    }

    @Test
    public void palestrantesAbremAPaginaDoPalestrante() throws Exception {
        abrir("ana@example.com", "ana123", R.id.nav_palestrantes);
        // Speakers are shown in the rv_expositores list, each row giving name and institution
        // followed by an empty visible text, hence the '||'.
        TestApp.waitFor(() -> texto(main.findViewById(R.id.rv_expositores)).startsWith("Helena Martins|Instituto de Pesquisa Aplicada||Rafael Costa|Nuvem Sul||"));

        linha(main.findViewById(R.id.rv_expositores), "Helena Martins").performClick();
        PalestranteActivity palestrante = proxima(PalestranteActivity.class);
        // The speaker screen shows name, role, institution, a Currículo heading and the biography,
        // and nothing else visible.
        assertEquals("Helena Martins|Pesquisadora|Instituto de Pesquisa Aplicada|Currículo|Pesquisadora em inteligência artificial aplicada à saúde.|",
                texto(palestrante.findViewById(android.R.id.content)));
    }

    @Test
    public void expositoresPorGrupoAbremAPaginaComRedes() throws Exception {
        abrir("ana@example.com", "ana123", R.id.nav_expositores);
        // Exhibitors are grouped: a group heading comes before its exhibitors, each shown as name
        // then description.
        TestApp.waitFor(() -> texto(main.findViewById(R.id.rv_expositores)).startsWith("Patrocinadores|Nuvem Sul|Computação em nuvem para empresas|Startups|Robótica Livre|"));

        // Sol Nascente Energia must be among the attached rows, since linha does not scroll.
        linha(main.findViewById(R.id.rv_expositores), "Sol Nascente Energia").performClick();
        ExpositorActivity expositor = proxima(ExpositorActivity.class);
        String tela = texto(expositor.findViewById(android.R.id.content));
        assertTrue(tela, tela.contains("|Telefone|(41) 99999-2000|E-mail|ola@solnascente.example.com|Site|https://solnascente.example.com|"));
        assertTrue(tela, tela.contains("|Instagram|Twitter|"));
        // Only the networks the exhibitor has are shown: Instagram and Twitter appear, Facebook
        // and LinkedIn do not.
        assertFalse(tela, tela.contains("Facebook") || tela.contains("LinkedIn"));

        expositor.findViewById(R.id.bt_twitter).performClick();
        Intent link = shadowOf(expositor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The Twitter button opens the profile link in a VIEW intent.
        assertEquals("https://twitter.com/solnascente_ex", link.getDataString());
    }
}
