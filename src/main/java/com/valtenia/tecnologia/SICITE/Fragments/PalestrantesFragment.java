/*
 * Fetches every speaker from the server and lists them in a vertical RecyclerView, reusing the
 * exhibitors layout and its rv_expositores list. The response list is kept in mList and handed to
 * a PalestranteAdapter. A tap on a row looks up the speaker in mList by position and opens
 * PalestranteActivity with it. The progress indicator shown while the call runs is hidden on
 * success, on an HTTP error and on a network failure alike.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.API.Palestrante_API;
import com.valtenia.tecnologia.SICITE.Activity.PalestranteActivity;
import com.valtenia.tecnologia.SICITE.Adapter.PalestranteAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Palestrante;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PalestrantesFragment extends MainFragment implements AdapterOnClickListener {
    private View mView;
    private RecyclerView mRecycler;
    /**
     * Set only by a successful response when validarIsVisivel() holds. Row taps index into it, and
     * the adapter that produces those taps is built from this same list.
     */
    private List<Palestrante> mList;
    private PalestranteAdapter mAdapter;
    private TextView tv_titlePage;

    @Override
    public void onStart() {
        super.onStart();
        setCustomToolbar(R.string.menu_palestrantes);
        setCustomBackground();
    }

    public static PalestrantesFragment newInstance() {
        Bundle args = new Bundle();
        PalestrantesFragment fragment = new PalestrantesFragment();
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
        mView = inflater.inflate(R.layout.fragment_expositores, container, false);

        ShowProgressBar();
        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_expositores);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(manager);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip relayout on updates.
        mRecycler.setHasFixedSize(true);

        Retrofit retrofit = ServiceGenerator.retrofit();
        Palestrante_API api = retrofit.create(Palestrante_API.class);
        Call<List<Palestrante>> call = api.GetAllPalestrantes(ServiceGenerator.getHeaders(getActivity()));
        call.enqueue(new Callback<List<Palestrante>>() {
            @Override
            public void onResponse(Call<List<Palestrante>> call, Response<List<Palestrante>> response) {
                // No adapter is attached on an error status or when validarIsVisivel() is false,
                // so the list stays empty.
                if (response.isSuccessful() && validarIsVisivel()) {
                    mList = response.body();
                    mAdapter = new PalestranteAdapter(getActivity(), mList);
                    mAdapter.setmAdapterOnClickListener(PalestrantesFragment.this);
                    mRecycler.setAdapter(mAdapter);
                }
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<Palestrante>> call, Throwable t) {
                HiddenProgressBar();
            }
        });
        return mView;
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        // The position is used directly as an index into the full speaker list; a tap on the third
        // row opens mList.get(2).
        Palestrante palestrante = mList.get(position);
        Intent intent = new Intent(getActivity(), PalestranteActivity.class);
        intent.putExtra("palestrante", palestrante);
        startActivity(intent);
    }
}
