/*
 * Exercises the one-to-one chat and the conversations list with two accounts that sign in one
 * after the other within the same test. Each reaches the chat from the first profile in the
 * Pessoas list. Messages carry System.nanoTime(), so text from earlier tests cannot satisfy a
 * check. last reads messages from the ChatAdapter, counted back from the newest. send waits until
 * the send button has a listener before typing and clicking.
 */
package com.valtenia.tecnologia.SICITE;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtenia.tecnologia.SICITE.Activity.ChatActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Adapter.ChatAdapter;
import com.valtenia.tecnologia.SICITE.Fragments.ContatosFragment;
import com.valtenia.tecnologia.SICITE.TabFragment.Usuarios_tab_Fragment;
import com.valtenia.tecnologia.SICITE.Utils.UsuarioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one-to-one chat over the Firebase stand-in, between two participants who sign in in turn,
 * and the list of conversations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any sign-in.
        TestApp.startServers();
    }

    @Test
    public void chatShowsConversationInOrderForBoth() throws Exception {
        // Both texts get their own nanoTime suffix, so they differ from each other and from any
        // earlier message.
        String oi = "Oi Bruno " + System.nanoTime(), resposta = "Oi Ana " + System.nanoTime();
        ChatActivity ana = chatWith(PeopleTest.open("ana@example.com", "ana123", R.id.nav_pessoas), "Bruno Lima");
        send(ana, oi);
        TestApp.waitFor(() -> last(ana, 0).equals(oi));
        send(ana, "   "); // not sent: what Bruno sees after "oi" is his own reply
        // a chat left before the reply no longer follows the conversation
        ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, ana.getIntent()).setup();
        TestApp.waitFor(() -> last(closed.get(), 0).equals(oi));
        // Destroyed before Bruno replies; the last assertion of the test checks its list still
        // ends with oi.
        closed.pause().stop().destroy();

        // Ends Ana's session so the next sign-in is Bruno's.
        UsuarioUtils.Logout(ana);
        ChatActivity bruno = chatWith(PeopleTest.open("bruno@example.com", "bruno123", R.id.nav_pessoas), "Ana Souza");
        TestApp.waitFor(() -> last(bruno, 0).equals(oi));
        send(bruno, resposta);
        TestApp.waitFor(() -> last(bruno, 0).equals(resposta));
        // The reply is newest and the greeting comes right before it, so the blank text sent
        // earlier added no message.
        assertEquals(oi, last(bruno, 1));

        UsuarioUtils.Logout(bruno);
        ChatActivity again = chatWith(PeopleTest.open("ana@example.com", "ana123", R.id.nav_pessoas), "Bruno Lima");
        TestApp.waitFor(() -> last(again, 0).equals(resposta));
        assertEquals(oi, last(again, 1));
        // The destroyed chat never received the reply.
        assertEquals(oi, last(closed.get(), 0));
    }

    @Test
    public void contactsListConversationsAndOpenTheChat() throws Exception {
        String oi = "Tudo bem? " + System.nanoTime();
        MainActivity main = PeopleTest.open("ana@example.com", "ana123", R.id.nav_pessoas);
        ChatActivity chat = chatWith(main, "Bruno Lima");
        send(chat, oi);
        TestApp.waitFor(() -> last(chat, 0).equals(oi));
        chat.finish();

        shadowOf(main).clickMenuItem(R.id.action_message);
        TestApp.waitFor(() -> true);
        RecyclerView contacts = PeopleTest.fragment(main, ContatosFragment.class).getView().findViewById(R.id.rv_users);
        // Conversations arrive asynchronously, so the list is polled until it has a row.
        TestApp.waitFor(() -> contacts.getAdapter().getItemCount() > 0);
        View row = PeopleTest.row(contacts, 0);
        // The tabs of the Pessoas screen left behind add no search here
        Toolbar bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertFalse(bar.getMenu().findItem(R.id.action_search).isVisible());
        assertEquals("Bruno Lima", PeopleTest.text(row, R.id.tv_nome));
        // The row's tv_cidade field shows the conversation's last message.
        assertEquals(oi, PeopleTest.text(row, R.id.tv_cidade));
        assertNotNull(((ImageView) row.findViewById(R.id.img_perfil)).getDrawable());
        row.performClick();
        Intent toChat = shadowOf(main).getNextStartedActivity();
        // The row opens the chat with Bruno's user id, 2, as a string extra.
        assertEquals("2", toChat.getStringExtra("UsuarioId"));

        // a message sent from there shows in its row, the list still open
        String depois = "Até já " + System.nanoTime();
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        send(again, depois);
        again.finish();
        // The list is not reopened; row 0 is looked up again on each poll, so a rebound row is
        // still found.
        TestApp.waitFor(() -> depois.equals(PeopleTest.text(PeopleTest.row(contacts, 0), R.id.tv_cidade)));
    }

    /** From the "Todos" list, the first participant's profile and its chat button. */
    private static ChatActivity chatWith(MainActivity main, String name) throws Exception {
        // The row is always index 0; name is only compared with the chat's title, so the test
        // fails if the first participant is someone else.
        UsuarioActivity profile = PeopleTest.openProfile(main,
                PeopleTest.row(PeopleTest.shownList(main, Usuarios_tab_Fragment.class, 4), 0));
        profile.findViewById(R.id.bt_chat).performClick();
        Intent toChat = shadowOf(profile).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        TestApp.waitFor(() -> name.equals(String.valueOf(chat.getTitle())));
        return chat;
    }

    private static void send(ChatActivity chat, String text) throws Exception {
        // Typing before the button has a listener could click a button that does nothing, so this
        // waits first.
        TestApp.waitFor(() -> chat.findViewById(R.id.bt_enviar).hasOnClickListeners());
        ((EditText) chat.findViewById(R.id.tb_mensagem)).setText(text);
        chat.findViewById(R.id.bt_enviar).performClick();
    }

    /** The text of a message counted from the newest (0). */
    private static String last(ChatActivity chat, int fromEnd) {
        RecyclerView list = chat.findViewById(R.id.rv_mensagens);
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        // With 3 messages, fromEnd 0 gives index 2 and fromEnd 1 gives index 1. An index below 0
        // returns "", so a short or empty list never throws.
        int n = adapter.getItemCount() - 1 - fromEnd;
        return n < 0 ? "" : adapter.getMessage(n).text;
    }
}
