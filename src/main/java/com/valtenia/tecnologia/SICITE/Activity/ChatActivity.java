/*
 * Opens a one-to-one chat between the signed-in user and the user whose id comes in the
 * "UsuarioId" extra, stored in a Firebase realtime database under the event's node. onCreate reads
 * both users, getUsuario loads the other user's credentials, makeChat builds the message list, and
 * IniciaMonitoramento finds or creates the conversation key shared by both users before it
 * subscribes to that conversation and enables sending. onClick pushes messages to the same node
 * the listener watches, so sent messages reach the list through onChildAdded and are never added
 * locally. onDestroy detaches the listener.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.valtenia.tecnologia.SICITE.Adapter.ChatAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.MessageFirebase;
import com.valtenia.tecnologia.SICITE.POJO.UserFirebase;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends BaseActivity implements
        ChildEventListener, View.OnClickListener {

    private ChatAdapter mAdapter;
    private Firebase mFirebase;
    /**
     * The same list is handed to the adapter, and onChildAdded reads its size to scroll to the
     * newest row.
     */
    private List<MessageFirebase> mMessages;
    private RecyclerView mRecycler;

    private Usuario mUsuarioAutenticado;
    private UserFirebase toUser;
    private String toUserId;
    /**
     * Set only once the conversation key is known, and kept so onDestroy can detach this activity
     * as listener; it stays null if the chat never opens.
     */
    private Query queryMonitory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard does not pop up over the chat when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);

        // Must run before the Firebase reference below is created.
        Firebase.setAndroidContext(this);

        toUserId = getIntent().getStringExtra("UsuarioId");
        mUsuarioAutenticado = Authentication.getAuthenticated(this);

        mFirebase = new Firebase(ServiceGenerator.FIREBASE_URL);

        // Without a target id nothing else runs: there is no adapter, no listener and no send
        // handler, and the screen stays empty.
        if (toUserId != null && !toUserId.isEmpty())
            getUsuario();
    }

    /**
     * Reads users/<toUserId>/credentials once; when that node holds nothing the screen closes
     * instead of opening an empty chat.
     */
    private void getUsuario() {
        Query query = mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID))
                .child("users").child(toUserId)
                .child("credentials");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null){
                    ChatActivity.this.toUser = dataSnapshot.getValue(UserFirebase.class);
                    // The credentials node does not carry the id, so it is copied from the extra;
                    // later paths and each message's toId depend on it.
                    ChatActivity.this.toUser.id = toUserId;
                    makeChat();
                } else {
                    finish();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Must run after toUser is loaded, because the title and the adapter's avatar come from its
     * username and photo.
     */
    private void makeChat() {
        setTitle(ChatActivity.this.toUser.username);
        mMessages = new ArrayList<>();
        mAdapter = new ChatAdapter(getBaseContext(), mMessages, ChatActivity.this.toUser.photo);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler = (RecyclerView) findViewById(R.id.rv_mensagens);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mAdapter);

        IniciaMonitoramento();
    }

    /**
     * Looks up users/<me>/conversations/<them>; its "location" value is the key of the shared node
     * under conversations that holds the messages.
     */
    private void IniciaMonitoramento() {
        Query validateQuery = mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID))
                .child("users")
                .child(String.valueOf(mUsuarioAutenticado.Id))
                .child("conversations")
                .child(String.valueOf(toUser.id));
        validateQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    HashMap<String, String> data = dataSnapshot.getValue(HashMap.class);
                    ChatActivity.this.toUser.conversation = data.get("location");
                }
                else {
                    // No conversation yet: create one and link it on both users
                    HashMap<String, String> data = new HashMap<>();
                    // push().getKey() only makes a unique key on the client; nothing is written at
                    // that location until the first message is sent.
                    data.put("location", mFirebase.push().getKey());

                    // The same location is written under both users, so whichever side opens the
                    // chat first, both resolve to one conversation.
                    mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID))
                            .child("users")
                            .child(String.valueOf(mUsuarioAutenticado.Id))
                            .child("conversations")
                            .child(String.valueOf(ChatActivity.this.toUser.id))
                            .setValue(data);
                    mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID))
                            .child("users")
                            .child(ChatActivity.this.toUser.id)
                            .child("conversations")
                            .child(String.valueOf(mUsuarioAutenticado.Id))
                            .setValue(data);

                    ChatActivity.this.toUser.conversation = data.get("location");
                }

                // Subscribed only now, when toUser.conversation is set; Firebase first reports
                // each stored message through onChildAdded, then each new one.
                queryMonitory = mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID))
                        .child("conversations")
                        .child(ChatActivity.this.toUser.conversation);
                queryMonitory.addChildEventListener(ChatActivity.this);

                // Wiring the send button here means onClick cannot run while toUser.conversation
                // is still null.
                ImageView sendMessage = (ImageView) findViewById(R.id.bt_enviar);
                sendMessage.setOnClickListener(ChatActivity.this);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * The conversation's listener goes with the screen.
     */
    @Override
    protected void onDestroy() {
        if (queryMonitory != null)
            queryMonitory.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Text that is only whitespace is not sent, but accepted text is sent untrimmed.
     */
    @Override
    public void onClick(View view) {
        EditText newMessageView = (EditText) findViewById(R.id.tb_mensagem);
        if (!isEmpty(newMessageView)) {
            String newMessage = newMessageView.getText().toString();

            MessageFirebase m = new MessageFirebase();
            m.fromId = String.valueOf(mUsuarioAutenticado.Id);
            m.fromName = mUsuarioAutenticado.Nome;
            m.fromToken = FirebaseInstanceId.getInstance().getToken();

            m.toId = toUser.id;
            m.toToken = toUser.token;

            m.read = false;
            // Seconds since the epoch, truncated by integer division: 1234567 ms becomes 1234.
            m.date = Calendar.getInstance().getTime().getTime() / 1000;
            m.type = "text";
            m.text = newMessage;

            // push() gives each message a new key ordered by creation time, so the listener
            // delivers messages in the order they were sent.
            mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID))
                    .child("conversations")
                    .child(toUser.conversation)
                    .push()
                    .setValue(m);
            // Cleared as soon as the write is queued, whatever the write's outcome.
            newMessageView.setText("");
        }
    }

    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() == 0;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        // Appends one message and scrolls to index size-1; after the first message the size is 1,
        // so it scrolls to position 0.
        if (dataSnapshot.exists()) {
            MessageFirebase msg = dataSnapshot.getValue(MessageFirebase.class);

            mAdapter.addMensagem(msg);
            mRecycler.scrollToPosition(mMessages.size() - 1);
        }
    }

    /**
     * Only additions reach the list; edits, removals and moves of messages leave it unchanged.
     */
    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {

    }
}
