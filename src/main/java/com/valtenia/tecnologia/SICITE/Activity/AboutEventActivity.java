/*
 * Shows the event's description. On creation it asks the server for the event using the stored
 * request headers and, when the reply succeeds, puts its Sobre text into the view.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.API.Evento_API;
import com.valtenia.tecnologia.SICITE.Classes.Evento;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AboutEventActivity extends AppCompatActivity {

    /**
     * Holds the event from the last successful reply and stays null until one arrives.
     */
    private Evento mEvento;
    private TextView tv_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_event);

        tv_about = (TextView) findViewById(R.id.tv_about);

        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Retrofit retrofit = ServiceGenerator.retrofit();
        final Evento_API api = retrofit.create(Evento_API.class);
        Call<Evento> call =  api.GetEvento(
                ServiceGenerator.getHeaders(getBaseContext()));
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callback on the main thread, so the TextView can be set there.
        call.enqueue(new Callback<Evento>() {
            @Override
            public void onResponse(Call<Evento> call, Response<Evento> response) {
                // A non-2xx reply leaves the text as the layout set it.
                if (response.isSuccessful()){
                    mEvento = response.body();
                    tv_about.setText(mEvento.Sobre);
                }
            }

            // Network failures are ignored, so the screen keeps its initial text.
            @Override
            public void onFailure(Call<Evento> call, Throwable t) {

            }
        });
    }
}
