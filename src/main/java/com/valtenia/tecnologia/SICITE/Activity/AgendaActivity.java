/*
 * Shows one schedule item, which arrives as a Serializable Intent extra written by launch and read
 * back in onCreate. onCreate binds the views and the speaker list, and setInfos then fills the
 * text, date and room color and decides which buttons appear. The favorite button sends
 * AddFavorite and hides itself optimistically. The question button, handled by the activity's own
 * onClick, reads the item user's chat credentials from Firebase before opening ChatActivity.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.valtenia.tecnologia.SICITE.API.Agenda_API;
import com.valtenia.tecnologia.SICITE.Adapter.PalestranteAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Agenda;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.UserFirebase;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AgendaActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extra key shared by launch, which writes the item, and onCreate, which reads it back.
     */
    private static final String EXTRA_AGENDA = "agenda";

    private Button bt_favorito, bt_pergunta;
    private LinearLayout bt_pdf;
    private TextView tv_titulo, tv_local, tv_data, tv_horario, tv_tipo, tv_descricao;
    private RecyclerView mRecyclerPalestrante;
    private PalestranteAdapter mAdapterPalestrante;

    /**
     * The item being shown; every view in setInfos is filled from it.
     */
    private Agenda mAgenda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later code dereferences mAgenda without a null check, so this screen must be started
        // with the extra set, as launch does.
        mAgenda = (Agenda) getIntent().getSerializableExtra(EXTRA_AGENDA);

        setActionBarTitle(R.string.menu_agenda);

        tv_titulo = (TextView) findViewById(R.id.tv_titulo);
        tv_local = (TextView) findViewById(R.id.tag_local);
        tv_tipo = (TextView) findViewById(R.id.tv_categoria);
        tv_data = (TextView) findViewById(R.id.tv_data);
        tv_horario = (TextView) findViewById(R.id.tv_horario);
        tv_descricao = (TextView) findViewById(R.id.tv_descricao);
        bt_pdf = (LinearLayout) findViewById(R.id.bt_baixarPdf);
        bt_favorito = (Button) findViewById(R.id.bt_favoritar);
        bt_pergunta = (Button) findViewById(R.id.bt_perguntar);

        mRecyclerPalestrante = (RecyclerView) findViewById(R.id.rv_palestrante);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerPalestrante.setHasFixedSize(true);
        mRecyclerPalestrante.setLayoutManager(manager);

        // The adapter is built from the item's own speaker list, so no separate speaker request is
        // made here.
        mAdapterPalestrante = new PalestranteAdapter(getBaseContext(), mAgenda.Palestrantes);
        mRecyclerPalestrante.setAdapter(mAdapterPalestrante);

        setInfos();
    }

    private void setInfos(){
        // The date arrives as day/month/year and is shown as day/month plus the weekday name for
        // the default locale, in upper case; if parsing fails, showData keeps the raw string.
        SimpleDateFormat formatString = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM EEEE");
        String showData = mAgenda.Data;
        try {
            Date data = formatString.parse(mAgenda.Data);
            showData = format.format(data);
            showData = showData.toUpperCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The download button works only when an attachment URL exists; otherwise GONE removes it
        // from the layout entirely.
        if (mAgenda.Anexo != null && !mAgenda.Anexo.isEmpty()) {
            bt_pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attachment string is opened as a URI with ACTION_VIEW, so the system
                    // picks an app able to open it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAgenda.Anexo));
                    startActivity(browserIntent);
                }
            });
        } else {
            bt_pdf.setVisibility(View.GONE);
        }

        tv_titulo.setText(mAgenda.Titulo);
        tv_tipo.setText(mAgenda.Tipo);
        tv_data.setText(showData);
        // Start and end times are joined as start - end.
        tv_horario.setText(mAgenda.HorarioInicio + " - " + mAgenda.HorarioTermino);
        tv_descricao.setText(mAgenda.Descricao);

        int i = Authentication.getAuthenticated(this).Id;
        // The question button is shown only when the item has a nonzero UserId, because the chat
        // lookup in onClick needs that id.
        if (mAgenda.UserId != 0) {
            bt_pergunta.setVisibility(View.VISIBLE);
            bt_pergunta.setOnClickListener(this);
        }

        // Items already marked favorite hide the button, so this screen can add a favorite but
        // never remove one.
        if (!mAgenda.Favorito) {

            bt_favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Retrofit retrofit = ServiceGenerator.retrofit();
                    Agenda_API api = retrofit.create(Agenda_API.class);
                    Call<Agenda> call =  api.AddFavorite(
                            ServiceGenerator.getHeaders(AgendaActivity.this),
                            mAgenda.Id
                    );
                    // The button is hidden before the request finishes, so a second tap cannot
                    // send a duplicate; the callbacks show it again on a non-2xx reply or a
                    // failure so the user can retry.
                    bt_favorito.setVisibility(View.GONE);
                    call.enqueue(new Callback<Agenda>() {
                        @Override
                        public void onResponse(Call<Agenda> call, Response<Agenda> response) {
                            if (response.isSuccessful()){
                                bt_favorito.setVisibility(View.GONE);
                            } else {
                                bt_favorito.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call<Agenda> call, Throwable t) {
                            bt_favorito.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } else {
            bt_favorito.setVisibility(View.GONE);
        }

        if ((mAgenda.Local!= null) && !mAgenda.Local.isEmpty()) {
            tv_local.setText(mAgenda.Local);
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for anything else, so LocalColorHex must hold a valid color
            // whenever Local is set.
            tv_local.setTextColor(Color.parseColor(mAgenda.LocalColorHex));
        } else {
            tv_local.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the chat screen with the item's user, passed by id as the "UsuarioId" extra.
     */
    private void IniciaChat(UserFirebase user) {
        Intent intent = new Intent(this, ChatActivity.class);
        // The id is passed as a string, so ChatActivity must read it back as a String extra.
        intent.putExtra("UsuarioId", String.valueOf(mAgenda.UserId));
        startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        // Layout resource handed to the base class for this screen.
        return R.layout.activity_agenda;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's home arrow acts like the back button, and the item still goes on
                // to the base handler.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void launch(BaseActivity activity, Agenda agenda) {
        Intent intent = new Intent(activity, AgendaActivity.class);
        // The item is stored under EXTRA_AGENDA, the key onCreate reads.
        intent.putExtra(EXTRA_AGENDA, agenda);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Reads the item's user's chat credentials once, under <EVENT_ID>/users/<UserId>.
        Firebase ref = new Firebase(ServiceGenerator.FIREBASE_URL);
        Query queryRef = ref.child(String.valueOf(ServiceGenerator.EVENT_ID)).child("users").child(String.valueOf(mAgenda.UserId)).child("credentials");
        // A single-value listener fires once with the current data and then detaches, so each tap
        // runs its own lookup.
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A null value means the user has no chat credentials, and the tap then does nothing.
                if (snapshot.getValue() != null) {
                    UserFirebase userFirebase = snapshot.getValue(UserFirebase.class);
                    IniciaChat(userFirebase);
                }
            }

            // A cancelled read is ignored, and the tap then has no effect.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }
}
