/*
 * Shows a product notification passed in the intent: its description, a button that opens its link
 * in a browser, and its image, which opens MapaActivity when tapped. A missing extra closes the
 * screen before any view is touched. A missing link or image hides that control.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.POJO.NotificacaoProduto;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;

public class ProdutoActivity extends BaseActivity {

    private NotificacaoProduto mProduto;
    private ImageView mImage;
    private TextView mDescricao;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the screen finishes, and the return keeps the rest of onCreate from
        // dereferencing a null mProduto.
        if (getIntent().getSerializableExtra("NotificacaoProduto") != null) {
            mProduto = (NotificacaoProduto) getIntent().getSerializableExtra("NotificacaoProduto");
        } else {
            finish();
            return;
        }

        mImage = (ImageView) findViewById(R.id.img_produto);
        mDescricao = (TextView) findViewById(R.id.tv_descricao);
        mButton = (Button) findViewById(R.id.bt_acessar);

        mDescricao.setText(mProduto.Descricao);

        if (mProduto.Link != null && !mProduto.Link.isEmpty()) {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = mProduto.Link;

                    if(!url.startsWith("https://") && !url.startsWith("http://")){
                        url = "http://" + url;
                    }

                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openUrlIntent);
                }
            });
        } else {
            mButton.setVisibility(View.GONE);
        }

        if (mProduto.Imagem_Url != null && !mProduto.Imagem_Url.isEmpty()) {
            // Carrega a imagem do Produto
            ImageUtils.LoadImageByUrl(this, mProduto.Imagem_Url, mImage);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MapaActivity receives the tapped image's URL under "imageUrl".
                    Intent iMap = new Intent(ProdutoActivity.this, MapaActivity.class);
                    iMap.putExtra("imageUrl", mProduto.Imagem_Url);
                    startActivity(iMap);
                }
            });
        } else {
            mImage.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow acts as Back, then the item passes on to super.onOptionsItemSelected.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        // Uses the activity_notificacao layout, whose views onCreate looks up.
        return R.layout.activity_notificacao;
    }
}
