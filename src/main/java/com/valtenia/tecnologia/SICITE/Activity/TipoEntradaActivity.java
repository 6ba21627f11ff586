/*
 * Lists the entrance types loaded from the server and opens the QR badge scanner for the one
 * tapped. onCreate sets up the list and sends the request. A successful response builds the
 * adapter with this activity as its click listener. A tap passes the chosen EntranceType to
 * QRCodeEntranceActivity as the "entranceType" extra, which that screen needs or it closes.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Evento_API;
import com.valtenia.tecnologia.SICITE.Adapter.TipoEntradaAdapter;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.POJO.EntranceType;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TipoEntradaActivity extends AppCompatActivity implements AdapterOnClickListener {
    private RecyclerView mRecycler;
    private TipoEntradaAdapter mAdapter;
    /**
     * The same list given to the adapter, kept so a tapped position can be mapped back to its
     * EntranceType.
     */
    private List<EntranceType> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipo_entrada);

        mRecycler = (RecyclerView) findViewById(R.id.rv_lista);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(manager);

        Retrofit retrofit = ServiceGenerator.retrofit();
        Evento_API api = retrofit.create(Evento_API.class);
        Call<List<EntranceType>> call = api.GetTipoEntradas(ServiceGenerator.getHeaders(getBaseContext()));
        call.enqueue(new Callback<List<EntranceType>>() {
            @Override
            public void onResponse(Call<List<EntranceType>> call, Response<List<EntranceType>> response) {
                // The list is filled only on a successful response.
                if (response.isSuccessful() && mRecycler != null) {
                    mList = response.body();
                    mAdapter = new TipoEntradaAdapter(TipoEntradaActivity.this, mList);
                    mAdapter.setmAdapterOnClickListener(TipoEntradaActivity.this);
                    mRecycler.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<List<EntranceType>> call, Throwable t) {
                // A failed call shows a toast; an error response leaves the list empty without any
                // message.
                Toast.makeText(getApplicationContext(), "Não foi possível carregar os tipos de entrada", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        EntranceType entrance = mList.get(position);
        Intent i = new Intent(this, QRCodeEntranceActivity.class);
        // The key "entranceType" must match the one QRCodeEntranceActivity reads.
        i.putExtra("entranceType", entrance);
        startActivity(i);
    }
}
