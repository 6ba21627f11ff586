package com.valtenia.tecnologia.SICITE.Activity;

import android.os.Bundle;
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
        ((TextView) findViewById(R.id.tv_nome)).setText(palestrante.Nome);
        ((TextView) findViewById(R.id.tv_empresa)).setText(palestrante.Empresa);
        ((TextView) findViewById(R.id.tv_cargo)).setText(palestrante.Cargo);
        ((TextView) findViewById(R.id.tv_curriculo)).setText(palestrante.Curriculo);
        ImageUtils.LoadImageByUrl(this, palestrante.Avatar, (ImageView) findViewById(R.id.img_palestrante));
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
