/*
 * Lists the signed-in user's chat contacts from Firebase. A persistent listener on the user's
 * conversations node gives, for each child, the other user's id and a "location". For each of
 * these, the other user's credentials are read once, and then a child listener is attached to the
 * conversation at that location. Every message that listener reports is set as the user's
 * lastMessage and passed to the adapter's addUser. All persistent listeners are detached in
 * onDestroyView, and tapping a row opens ChatActivity for that user.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.valtenia.tecnologia.SICITE.Activity.ChatActivity;
import com.valtenia.tecnologia.SICITE.Adapter.ContatosAdapter;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.MessageFirebase;
import com.valtenia.tecnologia.SICITE.POJO.UserFirebase;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

public class ContatosFragment extends MainFragment implements AdapterOnClickListener {

    private View vw;
    private RecyclerView mRecycler;
    private ContatosAdapter mAdapter;

    /**
     * Handed to the adapter. After that the adapter adds entries, and clicks read the adapter's
     * own mList.
     */
    private List<UserFirebase> mList;
    private Firebase mFirebase;
    /**
     * listenerChat is replaced for every conversation. It only serves a single-value read, so it
     * is never removed.
     */
    private ValueEventListener listenerUser, listenerChat;
    /**
     * Kept so that onDestroyView can detach listenerUser from the same query.
     */
    private Query queryUser;
    /** The messages listener of each conversation shown, removed with the view. */
    private HashMap<ChildEventListener, Query> listenersMensagens = new HashMap<>();

    public ContatosFragment() {
        // Required empty public constructor
    }

    public static ContatosFragment newInstance() {
        ContatosFragment fragment = new ContatosFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCustomToolbar(R.string.title_contatos);
        setCustomBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.fragment_contatos, container, false);
        // A new list with each view, so a rebuilt view starts empty.
        mList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler = (RecyclerView) vw.findViewById(R.id.rv_users);

        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(manager);
        mAdapter = new ContatosAdapter(getActivity(), mList);
        mAdapter.setmAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);

        // ----------------------------------------------
        makeListeners();
        mFirebase = new Firebase(ServiceGenerator.FIREBASE_URL);
        // The path is <EVENT_ID>/users/<signed-in user's Id>/conversations.
        queryUser = mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID)).child("users").child(String.valueOf(Authentication.getAuthenticated(getActivity()).Id)).child("conversations");
        // A persistent listener, until the view goes: every change under conversations re-runs
        // the loop over all children.
        queryUser.addValueEventListener(listenerUser);
        // ----------------------------------------------
        return vw;
    }

    private void makeListeners() {
        listenerUser = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Each child's key is the other user's id, and its value holds that
                    // conversation's "location".
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String userId = snapshot.getKey();
                        HashMap<String, String> conversa = snapshot.getValue(HashMap.class);
                        getUserFirebaseAndAddList(userId, conversa.get("location"));
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        };
    }

    private void getUserFirebaseAndAddList(final String userId, final String location) {
        // A child with no "location" is skipped.
        if (userId != null && location != null) {
            listenerChat = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Built from the other user's credentials node. The id comes from the
                        // conversation key instead.
                        final UserFirebase user = dataSnapshot.getValue(UserFirebase.class);
                        user.id = userId;

                        // The path is <EVENT_ID>/conversations/<location>, the node that holds the
                        // conversation's messages.
                        Query queryMonitory = mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID)).child("conversations").child(location);
                        // addChildEventListener returns the listener it was given. It is stored
                        // with its query so that onDestroyView can detach it.
                        listenersMensagens.put(queryMonitory.addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                if (dataSnapshot.exists()) {
                                    MessageFirebase msg = dataSnapshot.getValue(MessageFirebase.class);
                                    user.lastMessage = msg;
                                    mAdapter.addUser(user);
                                }
                            }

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
                        }), queryMonitory);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            };

            Query query = mFirebase.child(String.valueOf(ServiceGenerator.EVENT_ID)).child("users").child(userId).child("credentials");
            // A single read that ends on its own, so nothing needs removing later.
            query.addListenerForSingleValueEvent(listenerChat);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the conversations listener first, so no new message listeners are added while
        // the others are removed.
        queryUser.removeEventListener(listenerUser);
        for (Map.Entry<ChildEventListener, Query> entry : listenersMensagens.entrySet())
            entry.getValue().removeEventListener(entry.getKey());
        // The map outlives the view, so it is emptied here so the next view does not try to remove
        // stale listeners.
        listenersMensagens.clear();
        super.onDestroyView();
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        // The position indexes the adapter's list, which is the list addUser fills.
        UserFirebase user = mAdapter.mList.get(position);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The contact's id is passed under the key "UsuarioId".
        intent.putExtra("UsuarioId", user.id);
        startActivity(intent);
    }

}
