package com.valtenia.tecnologia.SICITE.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.R;

/**
 * Tells the user the points just won, passed as the int "pontos" extra, and closes.
 */
public class PontuacaoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pontuacao);

        int pontos = getIntent().getIntExtra("pontos", 0);
        ((TextView) findViewById(R.id.tv_pontos)).setText("+" + pontos + " pontos");

        findViewById(R.id.bt_fechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
