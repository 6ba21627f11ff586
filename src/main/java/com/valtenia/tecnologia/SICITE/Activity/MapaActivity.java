package com.valtenia.tecnologia.SICITE.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;

/**
 * Shows the picture whose URL comes in the "imageUrl" extra, zoomable, as the event's map.
 */
public class MapaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.menu_mapa);

        ImageUtils.LoadImageByUrl(this, getIntent().getStringExtra("imageUrl"), (ImageView) findViewById(R.id.img_mapa));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mapa;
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
