/*
 * Lists agenda items grouped into titled sections, and serves as the Favoritos page of the agenda
 * tabs. The fragment loads its own data each time its view is created, using the service call that
 * takes no search text, and attaches the adapter only when the response arrives. Tapping a row's
 * star flips the item's Favorito flag and redraws the icon straight away, then sends an add or
 * remove request whose response is not used. Tapping anywhere else on a row opens the item in
 * AgendaActivity.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Agenda_API;
import com.valtenia.tecnologia.SICITE.Activity.AgendaActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Classes.Agenda;
import com.valtenia.tecnologia.SICITE.Interface.SectionOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Section.AgendaSection;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AgendaFavoritoFragment extends MainFragment implements SectionOnClickListener {
    private View vw;
    private RecyclerView mRecycle;
    /**
     * Created new with each view, empty until CarregarAgenda's response adds sections to it.
     */
    private SectionedRecyclerViewAdapter mAdapter;

    public AgendaFavoritoFragment() {
        // Required empty public constructor
    }

    public static AgendaFavoritoFragment newInstance() {
        AgendaFavoritoFragment fragment = new AgendaFavoritoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);
        mRecycle = (RecyclerView) vw.findViewById(R.id.rv_users);
        mRecycle.hasFixedSize();

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycle.setLayoutManager(manager);
        mAdapter = new SectionedRecyclerViewAdapter();

        // The list shows nothing until the asynchronous response attaches the adapter.
        CarregarAgenda();
        return vw;
    }

    /**
     * Each response key becomes a section header over its items. The adapter is attached even for
     * an empty body, which gives an empty list. On failure no adapter is attached, and the user is
     * told.
     */
    private void CarregarAgenda() {
        Retrofit retrofit = ServiceGenerator.retrofit(Agenda.class);
        Agenda_API service = retrofit.create(Agenda_API.class);
        // No search text is sent, so the filter typed on the agenda screen does not apply here.
        Call<LinkedHashMap<String, List<Agenda>>> call = service.GetAllAgenda(ServiceGenerator.getHeaders(getActivity()), true);
        call.enqueue(new Callback<LinkedHashMap<String, List<Agenda>>>() {
            @Override
            public void onResponse(Call<LinkedHashMap<String, List<Agenda>>> call, Response<LinkedHashMap<String, List<Agenda>>> response) {
                if (response.isSuccessful() && validarIsVisivel()) {
                    if (response.body().size() > 0) {
                        for (Map.Entry<String, List<Agenda>> entry : response.body().entrySet()) {
                            // The key is the section header and its list is the rows, drawn with
                            // the section_header and item_agenda layouts.
                            AgendaSection secao = new AgendaSection(getActivity(), entry.getKey(), entry.getValue(), R.layout.section_header, R.layout.item_agenda);
                            // Routes row and star taps back to onAdapterOnClickListener.
                            secao.setmAdapterOnClickListener(AgendaFavoritoFragment.this);
                            mAdapter.addSection(secao);
                        }
                    }
                    mRecycle.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<LinkedHashMap<String, List<Agenda>>> call, Throwable t) {
                // The toast is only shown while validarIsVisivel returns true.
                if (validarIsVisivel())
                    Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAdapterOnClickListener(View view, int position, Object obj) {
        final Agenda agenda = (Agenda) obj;
        // A click that carries no Agenda is ignored.
        if (agenda != null) {
            switch (view.getId()) {
                case R.id.img_favorite:
                    // Unlike CarregarAgenda, this uses the retrofit() overload that takes no
                    // class.
                    Retrofit retrofit = ServiceGenerator.retrofit();
                    Agenda_API service = retrofit.create(Agenda_API.class);
                    ImageView img_fav = (ImageView) view;

                    // The flag and the icon change before the request finishes. The callbacks are
                    // empty, so the shown state stays as set here whatever the server answers.
                    if (agenda.Favorito) {
                        // An item that is un-favorited stays in this list; only its star changes
                        // until the list is fetched again.
                        agenda.Favorito = false;
                        RemoveFavorito(service, agenda);
                        img_fav.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_border_black_24dp));
                        img_fav.setColorFilter(ContextCompat.getColor(getContext(), R.color.grayc1c1));
                    } else {
                        agenda.Favorito = true;
                        // Rebinds the row at this position from the updated flag. The icon is also
                        // set directly below.
                        mAdapter.notifyItemChanged(position);
                        AddFavorito(service, agenda);
                        img_fav.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_black_24dp));
                        img_fav.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    }
                    break;
                default:
                    AgendaActivity.launch((MainActivity) getActivity(), agenda);
                    break;
            }
        }
    }

    private void AddFavorito(Agenda_API service, Agenda agenda) {
        // Only the item's Id and the shared headers are sent.
        Call<Agenda> call = service.AddFavorite(ServiceGenerator.getHeaders(getActivity()), agenda.Id);
        call.enqueue(new Callback<Agenda>() {
            @Override
            public void onResponse(Call<Agenda> call, Response<Agenda> response) {

            }

            @Override
            public void onFailure(Call<Agenda> call, Throwable t) {

            }
        });
    }

    private void RemoveFavorito(Agenda_API service, Agenda agenda) {
        // Same request shape as AddFavorito, pointed at RemoveFavorite.
        Call<Agenda> call = service.RemoveFavorite(ServiceGenerator.getHeaders(getActivity()), agenda.Id);
        call.enqueue(new Callback<Agenda>() {
            @Override
            public void onResponse(Call<Agenda> call, Response<Agenda> response) {

            }

            @Override
            public void onFailure(Call<Agenda> call, Throwable t) {

            }
        });
    }
}
