package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * Full-screen zoomable image viewer. It opens either with a whole post (image plus description) or
 * with just an image URL, depending on which extra is present.
 */
public class ImagePostActivity extends BaseActivity {
    // Extras passados para view
    public static final String EXTRA_IMAGE_POST  = "DetailActivity:imagePost";
    /**
     * Both keys also serve as shared-element transition names. launch passes the key to
     * makeSceneTransitionAnimation and onCreate sets the same string on the image view, so they
     * must stay equal for the transition to match.
     */
    public static final String EXTRA_IMAGE       = "DetailActivity:image";

    // View com imagem a ser mostrada
    private PhotoView mImageView;
    private TextView mDescricao;
    private LinearLayout mBottomView;

    // Postagem em caso da activity ser chamada com EXTRA_IMAGE_POST recebendo a postagem toda
    private Publicacao mPostagem;

    /**
     * Tracks whether the description bar is showing, so the first tap on the image hides it.
     */
    private boolean mShowDescription = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String imageUrl = "";

        // Mapeia as views
        mImageView = (PhotoView) findViewById(R.id.img_publicacao);
        mDescricao = (TextView) findViewById(R.id.tv_descricao);
        mBottomView = (LinearLayout) findViewById(R.id.view_bottom);

        // Seta a escala maxima da imagem
        mImageView.setMaximumScale(2);

        // Recebe os extras passados para a activity
        Bundle extras = getIntent().getExtras();

        // The post extra is checked first, so if both keys are present the post wins.
        if (extras != null && extras.containsKey(EXTRA_IMAGE_POST)){ // Seta imagem a partir de uma postagem

            // Recupera o objeto com a imagem a ser mostrada
            mPostagem = (Publicacao) getIntent().getSerializableExtra(EXTRA_IMAGE_POST);

            // Recupera a descrição e seta no texto
            mDescricao.setText(mPostagem.Mensagem);

            // URL da imagem a ser mostrada
            imageUrl = mPostagem.Photo;


            // Quando usuario clicar na imagem, quer dizer que ele quer esconder ou mostrar a descrição
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the bar between GONE and VISIBLE and then inverts the flag,
                    // keeping the two in step.
                    if(mShowDescription)
                        mBottomView.setVisibility(View.GONE);
                    else
                        mBottomView.setVisibility(View.VISIBLE);

                    mShowDescription = !mShowDescription;
                }
            });


            // This must match the name given in the post variant of launch.
            ViewCompat.setTransitionName(mImageView, EXTRA_IMAGE_POST);

        }else if (extras != null && extras.containsKey(EXTRA_IMAGE)){ // Seta imagem a partir de sua url

            // Recupera a URL recebida no extra
            imageUrl = getIntent().getStringExtra(EXTRA_IMAGE);

            // Esconde view com descrição
            mBottomView.setVisibility(View.GONE);

            // This must match the name given in the URL variant of launch.
            ViewCompat.setTransitionName(mImageView, EXTRA_IMAGE);

        }else
            finish();

        // Monta imagem
        ImageUtils.LoadImageByUrl(this, imageUrl, mImageView);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_image_post;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {
            // Sends the toolbar up arrow through onBackPressed so it behaves like the system back
            // button.
            case android.R.id.home: // Botão de voltar
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Opens the viewer with a whole post. The post is read back with getSerializableExtra, so it
     * travels as a Serializable.
     */
    public static void launch(BaseActivity activity, View transitionView, Publicacao postagem){
        // Seta transição entre as duas activities
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, transitionView, EXTRA_IMAGE_POST);

        // Prepara e inicia a view passando a postagem
        Intent intent = new Intent(activity, ImagePostActivity.class);
        intent.putExtra(EXTRA_IMAGE_POST, postagem);

        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Opens the viewer with only a URL. No description is shown in this mode.
     */
    public static void launch(BaseActivity activity, View transitionView, String imageUrl){
        // Seta transição entre as duas activities
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, transitionView, EXTRA_IMAGE);

        // Prepara e inicia a view passando a url da imagem a ser mostrada
        Intent intent = new Intent(activity, ImagePostActivity.class);
        intent.putExtra(EXTRA_IMAGE, imageUrl);

        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }
}
