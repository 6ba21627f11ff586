/*
 * Shows a paged, searchable list of users. onCreateView installs an empty adapter and requests the
 * first page, and a scroll listener requests the next page once the last row is visible.
 * Submitting a search or pressing the close button resets page and name, clears the adapter and
 * starts again from page 1. NextPage shares page, name and isLoading with these triggers. Each
 * received page is written to Firebase under the event id before it is appended.
 */
package com.valtenia.tecnologia.SICITE.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.valtenia.tecnologia.SICITE.API.Usuario_API;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Adapter.UsuarioAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.Fragments.MainFragment;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.POJO.UserFirebase;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Usuarios_tab_Fragment extends MainFragment implements
        AdapterOnClickListener, SearchView.OnQueryTextListener
{
    private RecyclerView mRecycler;
    private UsuarioAdapter mAdapter;
    private List<Usuario> mList;
    private RecyclerView.OnScrollListener scrollListener;
    private View mView;
    /**
     * isLoading stops scrolling from starting a second request while one is still pending.
     */
    private boolean isLoading = false;
    /**
     * page is incremented before each request, so 0 means nothing is loaded yet and the first
     * request asks for page 1.
     */
    private int page = 0;
    /**
     * name is the search filter sent with every page request; an empty string asks for the
     * unfiltered list.
     */
    private String name = "";

    public Usuarios_tab_Fragment() {}


    public static Usuarios_tab_Fragment newInstance() {
        Usuarios_tab_Fragment fragment = new Usuarios_tab_Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);
        mList = new ArrayList<Usuario>();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last item becomes visible
                LinearLayoutManager ll = (LinearLayoutManager)mRecycler.getLayoutManager();
                // With 20 rows and the last visible position at 19, 19 + 1 equals 20, so the next
                // page is requested.
                if(!isLoading && mAdapter.getItemCount() == ll.findLastVisibleItemPosition()+1)
                    NextPage();
            }
        };

        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(manager);
        mRecycler.setOnScrollListener(scrollListener);

        mAdapter = new UsuarioAdapter(getActivity(), mList);
        mAdapter.setmAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);
        // This first request moves page from 0 to 1.
        NextPage();

        return mView;
    }


    private void NextPage ()
    {
        Retrofit retrofit = ServiceGenerator.retrofit();
        Usuario_API api = retrofit.create(Usuario_API.class);

        page++;
        isLoading = true;
        // The request uses the current page and name. Callers that start a new search must reset
        // both before calling.
        Call<List<Usuario>> call = api.GetUsers(ServiceGenerator.getHeaders(getActivity()), page, name);
        // A new search clears the adapter's list, which drops the answers asked for the old one.
        final List<Usuario> lista = mAdapter.mList;
        call.enqueue(new Callback<List<Usuario>>() {
            @Override
            public void onResponse(Call<List<Usuario>> call, Response<List<Usuario>> response) {
                // A stale answer returns without clearing isLoading. That is fine because the
                // newer request has already set the flag, and its own callback clears it.
                if (lista != mAdapter.mList)
                    return;
                if (response.isSuccessful() && validarIsVisivel()) {
                    // A null or empty page clears the adapter's own isLoading flag. The fragment's
                    // flag is cleared below.
                    if (response.body() == null || response.body().isEmpty())
                        mAdapter.isLoading = false;

                    // The Firebase copy is written before the rows reach the adapter; a null body
                    // makes refreshFirebaseUser return at once.
                    refreshFirebaseUser(response.body());
                    mAdapter.addList(response.body());
                }
                // Cleared whether or not the page was used, so a later scroll can request again.
                isLoading = false;
            }

            @Override
            public void onFailure(Call<List<Usuario>> call, Throwable t) {
                if (validarIsVisivel())
                    Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        });
    }


    @Override
    public void onAdapterOnClickListener(View view, int position)
    {
        // The whole Usuario goes into the intent under "usuario", unlike the request tab, which
        // passes only an id.
        Usuario usuario = mAdapter.getUsuario(position);

        Intent i = new Intent(getActivity(), UsuarioActivity.class);
        i.putExtra("usuario", usuario);
        startActivity(i);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // This is called only because onCreate set setHasOptionsMenu(true). The search item is
        // made visible here for this tab.
        menu.findItem(R.id.action_search).setVisible(true);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // search_close_btn is the SearchView's own close button. Replacing its click listener
        // overrides the default clearing, so the handler clears the query itself and reloads the
        // unfiltered list.
        ImageView btClose = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(this);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                searchView.setQuery("", false);
                page = 0;
                name ="";
                mAdapter.clearList();
                NextPage();
            }
        });
    }


    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // page and name are reset before clearList and NextPage, so the new request asks for page
        // 1 with the new filter. clearList must run first so that NextPage captures the new list.
        // Returning false lets the SearchView carry out its default submit handling.
        page = 0;
        name = query;
        mAdapter.clearList();
        NextPage();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Typing does not filter; only a submitted query reloads the list.
        return false;
    }

    /**
     * Each user's credentials object is written to FIREBASE_URL/EVENT_ID/users/Id/credentials.
     * setValue replaces whatever was stored at that path, and a null list writes nothing.
     */
    private void refreshFirebaseUser(List<Usuario> users)
    {
        if (users == null)
            return;

        Firebase firebase = new Firebase(ServiceGenerator.FIREBASE_URL);
        for (Usuario user : users)
        {
            UserFirebase userFirebase = UserFirebase.Create(user);
            firebase
                    .child(String.valueOf(ServiceGenerator.EVENT_ID))
                    .child("users")
                    .child(String.valueOf(user.Id))
                    .child("credentials")
                    .setValue(userFirebase);
        }
    }
}
