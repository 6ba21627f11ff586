package com.valtenia.tecnologia.SICITE.Activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Palestrante;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;

/**
 * Shows one speaker, passed as the serializable "palestrante" extra.
 */
public class PalestranteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.menu_palestrantes);

        Palestrante palestrante = (Palestrante) getIntent().getSerializableExtra("palestrante");
        if (palestrante == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.tv_nome)).setText(palestrante.Nome);
        ((TextView) findViewById(R.id.tv_empresa)).setText(palestrante.Empresa);
        ((TextView) findViewById(R.id.tv_cargo)).setText(palestrante.Cargo);
        setTexto((TextView) findViewById(R.id.tv_curriculo), palestrante.Curriculo);
        ImageUtils.LoadImageByUrl(this, palestrante.Avatar, (ImageView) findViewById(R.id.img_palestrante));
    }

    /**
     * With no bio the layout's "Não informado" stays, in its light colour.
     */
    private void setTexto(TextView vw, String texto) {
        if (texto != null && !texto.isEmpty()) {
            vw.setText(texto);
            vw.setTextColor(ContextCompat.getColor(this, R.color.gray6666));
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_palestrante;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
