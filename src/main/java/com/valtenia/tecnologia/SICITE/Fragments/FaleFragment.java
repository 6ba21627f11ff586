/*
 * Shows a contact form prefilled with the signed-in user's name and email. On the send button it
 * hands the fields to an email app through an email intent instead of sending anything itself. The
 * fields are read when the button is pressed, so edits made after the prefill are what the email
 * contains.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.R;

import de.cketti.mailto.EmailIntentBuilder;

public class FaleFragment extends MainFragment {
    View vw;
    public static FaleFragment newInstance() {

        Bundle args = new Bundle();

        FaleFragment fragment = new FaleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCustomToolbar("Fale com o NERD");
        setCustomBackground();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.fragment_fale, container, false);

        // Declared final so the click listener below can read their current text when the button
        // is pressed.
        final EditText tb_nome = (EditText) vw.findViewById(R.id.et_nome);
        final EditText tb_email = (EditText) vw.findViewById(R.id.et_email);
        final EditText tb_titulo = (EditText) vw.findViewById(R.id.et_titulo);
        final EditText tb_mensagem = (EditText) vw.findViewById(R.id.et_mensagem);

        // Reads the static TokenAuthenticated object directly; the user can still change both
        // fields before sending.
        tb_nome.setText(Authentication.TokenAuthenticated.Nome);
        tb_email.setText(Authentication.TokenAuthenticated.Email);


        vw.findViewById(R.id.bt_enviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address typed by the user goes in CC. The title field becomes the subject
                // and the message field the body, signed with the name field.
                EmailIntentBuilder.from(getContext())
                        .to("faleconosco@mail.example")
                        .cc(tb_email.getText().toString())
                        .subject(tb_titulo.getText().toString())
                        .body(tb_mensagem.getText().toString() + "\n\n" + tb_nome.getText().toString())
                        .start();

            }
        });


        return vw;
    }
}
