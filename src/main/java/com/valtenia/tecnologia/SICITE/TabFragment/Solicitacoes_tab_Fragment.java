/*
 * Lists the requests fetched from the server and lets the user accept or refuse each one, or open
 * the requester's profile. onCreateView enqueues GetMatches, and the adapter is created only when
 * a successful response arrives while validarIsVisivel passes. Taps come back through
 * onAdapterOnClickListener, which routes on the tapped view's id. Accept and refuse both send
 * their answer with Resposta, which removes the row from the adapter's mListShow once the server
 * confirms.
 */
package com.valtenia.tecnologia.SICITE.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Solicitacao_API;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Adapter.SolicitacaoAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Solicitacao;
import com.valtenia.tecnologia.SICITE.Fragments.MainFragment;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Solicitacoes_tab_Fragment extends MainFragment implements AdapterOnClickListener {

    private View mView;
    private RecyclerView mRecycler;
    private SolicitacaoAdapter mAdapter;
    /**
     * Inside the anonymous Retrofit callback, `this` is the callback itself, so the fragment keeps
     * a reference to itself to register as the adapter's click listener.
     */
    private Solicitacoes_tab_Fragment mFragment;
    private List<Solicitacao> mList;


    public static Solicitacoes_tab_Fragment newInstance() {
        Solicitacoes_tab_Fragment fragment = new Solicitacoes_tab_Fragment();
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
        mFragment = this;
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);

        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(manager);

        Retrofit retrofit = ServiceGenerator.retrofit();
        Solicitacao_API api = retrofit.create(Solicitacao_API.class);
        // The request is sent with the session headers and the flag true. Until a successful
        // answer arrives, the RecyclerView has no adapter and shows nothing.
        Call<List<Solicitacao>> call = api.GetMatches(ServiceGenerator.getHeaders(getActivity()), true);
        call.enqueue(new Callback<List<Solicitacao>>() {
            @Override
            public void onResponse(Call<List<Solicitacao>> call, Response<List<Solicitacao>> response) {
                // An unsuccessful response, or one that arrives when validarIsVisivel fails, is
                // dropped. Because onFailure is empty, the list then stays blank with no message.
                if (validarIsVisivel() && response.isSuccessful()) {
                    mList = response.body();
                    mAdapter = new SolicitacaoAdapter(getActivity(), mList);
                    mAdapter.setmAdapterOnClickListener(mFragment);
                    mRecycler.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<List<Solicitacao>> call, Throwable t) {

            }
        });
        return mView;
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {

        int viewId = view.getId();
        Solicitacao solicitacao = mAdapter.getSolicitacao(position);

        switch (viewId)
        {
            case R.id.bt_recusar:
                RecusarSolicitacao(solicitacao, position);
                break;
            case R.id.bt_aceitar:
                AceitarSolicitacao(solicitacao, position);
                break;
            // Any other view in the row opens the requester's profile and passes only
            // Solicitante.Id under "usuarioId".
            default:
                Intent intent = new Intent(getActivity(), UsuarioActivity.class);
                intent.putExtra("usuarioId", solicitacao.Solicitante.Id);
                startActivity(intent);
                break;
        }
    }

    /**
     * The request id is sent to Reject. Resposta later finds the row by object rather than by
     * position, so rows that shift between the tap and the answer don't cause the wrong row to be
     * removed.
     */
    private void RecusarSolicitacao (final Solicitacao solicitacao, final int position)
    {
        Retrofit retrofit = ServiceGenerator.retrofit();
        Solicitacao_API api = retrofit.create(Solicitacao_API.class);
        Call<Solicitacao> call = api.Reject(ServiceGenerator.getHeaders(getActivity()), solicitacao.Id);
        call.enqueue(Resposta(solicitacao));
    }

    /**
     * Same flow as RecusarSolicitacao, but it calls Accept; both share the Resposta handling.
     */
    private void AceitarSolicitacao ( final Solicitacao solicitacao, final int position)
    {
        Retrofit retrofit = ServiceGenerator.retrofit();
        Solicitacao_API api = retrofit.create(Solicitacao_API.class);
        Call<Solicitacao> call = api.Accept(ServiceGenerator.getHeaders(getActivity()), solicitacao.Id);
        call.enqueue(Resposta(solicitacao));
    }

    /**
     * The answer to an accept or a refusal: the row goes once the server took it, and rows after it
     * shift up by one; a failure or refusal leaves the row and says so.
     */
    private Callback<Solicitacao> Resposta(final Solicitacao solicitacao)
    {
        return new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {
                // A non-2xx answer goes through onFailure with a null Throwable, so both error
                // paths share one toast. onFailure never reads t.
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                // The row is looked up at answer time with indexOf, which matches by equals. If it
                // is already gone, for example after a double tap, the index is -1 and nothing
                // changes.
                int index = mAdapter.mListShow.indexOf(solicitacao);
                if (index >= 0 && validarIsVisivel()) {
                    mAdapter.mListShow.remove(index);
                    // notifyItemRemoved lets the RecyclerView animate the removal and move the
                    // later rows up without rebinding the whole list.
                    mAdapter.notifyItemRemoved(index);
                }
            }

            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {
                // The toast is shown only while validarIsVisivel passes; otherwise the failure is
                // silent.
                if (validarIsVisivel())
                    Toast.makeText(getContext(), "Não foi possível responder à solicitação", Toast.LENGTH_SHORT).show();
            }
        };
    }
}
