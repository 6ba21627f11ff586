/*
 * Shows one agenda page as titled sections from a map handed in by its creator, with no fetch of
 * its own. The map travels in the arguments Bundle and is read in onCreate. All sections are built
 * and attached synchronously in onCreateView. A tap on a row's star flips the item's Favorito
 * flag, redraws the icon and sends an add or remove request whose response is not used; a tap
 * elsewhere opens the item in AgendaActivity.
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

public class AgendaFragment extends MainFragment implements SectionOnClickListener {
    private View vw;
    private RecyclerView mRecycle;
    private SectionedRecyclerViewAdapter mAdapter;
    /**
     * Set in onCreate from the arguments. Sections are built in this map's iteration order.
     */
    private Map<String, List<Agenda>> mList;

    public AgendaFragment() {
        // Required empty public constructor
    }

    /**
     * The map goes in the arguments Bundle, so a fragment the system re-creates still has it.
     */
    public static AgendaFragment newInstance(LinkedHashMap<String, List<Agenda>> lista) {
        AgendaFragment fragment = new AgendaFragment();
        Bundle args = new Bundle();
        // When the Bundle is saved, the whole map is serialized, including every Agenda list.
        args.putSerializable("lista", lista);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Bundle that was parcelled gives the map back as a HashMap.
        mList = (Map<String, List<Agenda>>) getArguments().getSerializable("lista");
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

        // ---------- CARREGAR LISTA ----------------
        if (mList.size() > 0) {
            for (Map.Entry<String, List<Agenda>> entry : mList.entrySet()) {
                AgendaSection secao = new AgendaSection(getActivity(), entry.getKey(), entry.getValue(), R.layout.section_header, R.layout.item_agenda);
                // Row and star taps come back to onAdapterOnClickListener.
                secao.setmAdapterOnClickListener(this);
                mAdapter.addSection(secao);
            }
        }
        // ------- END CARREGAR LISTA ---------------

        mRecycle.setAdapter(mAdapter);
        return vw;
    }

    @Override
    public void onAdapterOnClickListener(View view, int position, Object obj) {
        final Agenda agenda = (Agenda) obj;
        // A click that carries no Agenda is ignored.
        if (agenda != null) {
            switch (view.getId()) {
                case R.id.img_favorite: //CLICOU NO FAVORITO
                    Retrofit retrofit = ServiceGenerator.retrofit();
                    Agenda_API service = retrofit.create(Agenda_API.class);
                    ImageView img_fav = (ImageView) view;

                    // The state is changed locally before the server replies. The request
                    // callbacks are empty, so a failed request leaves the new state showing.
                    if (agenda.Favorito) {
                        agenda.Favorito = false;
                        RemoveFavorito(service, agenda);
                        img_fav.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_border_black_24dp));
                        img_fav.setColorFilter(ContextCompat.getColor(getContext(), R.color.grayc1c1));
                    } else {
                        agenda.Favorito = true;
                        // Rebinds the row from the updated flag. The icon is also set directly
                        // below.
                        mAdapter.notifyItemChanged(position);
                        AddFavorito(service, agenda);
                        img_fav.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_black_24dp));
                        img_fav.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    }
                    break;
                default:
                    // Any other view in the row opens the item's detail screen.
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
