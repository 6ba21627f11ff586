package com.valtenia.tecnologia.SICITE.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valtenia.tecnologia.SICITE.API.Solicitacao_API;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Adapter.AmigoAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Solicitacao;
import com.valtenia.tecnologia.SICITE.Fragments.MainFragment;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the accepted contacts, fetched with GetMatchesAccepted(..., true). A row opens that
 * person's profile.
 */
public class Amigos_tab_Fragment extends MainFragment implements AdapterOnClickListener {

    private RecyclerView mRecycler;
    private AmigoAdapter mAdapter;

    public static Amigos_tab_Fragment newInstance() {
        return new Amigos_tab_Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);

        mRecycler = (RecyclerView) view.findViewById(R.id.rv_users);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));

        Solicitacao_API api = ServiceGenerator.retrofit().create(Solicitacao_API.class);
        Call<List<Solicitacao>> call = api.GetMatchesAccepted(ServiceGenerator.getHeaders(getActivity()), true);
        call.enqueue(new Callback<List<Solicitacao>>() {
            @Override
            public void onResponse(Call<List<Solicitacao>> call, Response<List<Solicitacao>> response) {
                HiddenProgressBar();
                if (validarIsVisivel() && response.isSuccessful()) {
                    mAdapter = new AmigoAdapter(getActivity(), response.body());
                    mAdapter.setmAdapterOnClickListener(Amigos_tab_Fragment.this);
                    mRecycler.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<List<Solicitacao>> call, Throwable t) {
                HiddenProgressBar();
            }
        });
        return view;
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        Intent intent = new Intent(getActivity(), UsuarioActivity.class);
        intent.putExtra("usuarioId", mAdapter.getSolicitacao(position).Solicitante.Id);
        startActivity(intent);
    }
}
