/*
 * Requests posts from the server with the argument 1 and shows them by embedding a Perfil_tab_feed
 * child fragment in the R.id.rv_feed container. A progress indicator covers the wait. A network
 * failure shows the throwable's message as a toast. The options menu hides search and tints the
 * message icon black.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Publicacao_API;
import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_feed;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FeedFragment extends MainFragment {
    private View vw;

    public FeedFragment() {
    }

    public static FeedFragment newInstance() {
        FeedFragment fragment = new FeedFragment();

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCustomToolbar(R.string.app_name);
        setDefaultBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.fragment_feed, container, false);

        ShowProgressBar();
        // This Retrofit instance is built with the Publicacao class, unlike the no-argument
        // ServiceGenerator.retrofit() used by the other list fragments.
        Retrofit retrofit = ServiceGenerator.retrofit(Publicacao.class);
        Publicacao_API api = retrofit.create(Publicacao_API.class);
        Call<List<Publicacao>> call = api.GetPosts(ServiceGenerator.getHeaders(getActivity()), 1);
        call.enqueue(new Callback<List<Publicacao>>() {
            @Override
            public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {

                List<Publicacao> lista = response.body();
                // A successful status can still come with a null body, so both checks must pass
                // before the child fragment is built.
                if (response.isSuccessful() && lista != null)
                    if (validarIsVisivel()) {
                        MainFragment fragment = Perfil_tab_feed.newInstance(lista, true);
                        // commitAllowingStateLoss lets the replace go through even if the activity
                        // saved its state while the request was in flight, where a plain commit
                        // would throw.
                        getChildFragmentManager().beginTransaction().replace(R.id.rv_feed, fragment).commitAllowingStateLoss();
                    }
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                HiddenProgressBar();
                // Only network or conversion failures reach here; an HTTP error status goes to
                // onResponse and shows no message.
                Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        return vw;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Get item in the action bar
        MenuItem searchItem = menu.findItem(R.id.action_search);

        searchItem.setVisible(false);

        MenuItem item = menu.findItem(R.id.action_message);
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            // mutate() gives this icon its own drawable state, so the black filter does not spread
            // to other users of the same resource.
            drawable.mutate();
            drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
