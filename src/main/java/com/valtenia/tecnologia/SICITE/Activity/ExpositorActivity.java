/*
 * Shows one exhibitor's profile: logo, name, short and long description, contacts and social
 * links. The exhibitor either arrives whole in the serialized "expositor" extra or is fetched from
 * the API by the "expositorId" extra. With neither extra, or when the fetch fails or returns an
 * error, the screen closes. Both paths call setMidiasSociais and then setContent, which need
 * mExpositor set, and the progress bar shown in onCreate is hidden only at the end of setContent.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.API.Expositor_API;
import com.valtenia.tecnologia.SICITE.Classes.Expositor;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ExpositorActivity extends BaseActivity {

    private ImageView img_logo;
    private TextView tv_nome;
    private TextView tv_short_desc;
    private TextView tv_expositor;
    private TextView tv_telefone;
    private TextView tv_email;
    private TextView tv_site;
    private TextView tv_descricao;
    private FrameLayout bt_facebook;
    private FrameLayout bt_instagram;
    private FrameLayout bt_linkedin;
    private FrameLayout bt_twitter;

    /**
     * Null until set from the extra or by the API callback.
     */
    private Expositor mExpositor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.menu_expositor);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        img_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_nome = (TextView) findViewById(R.id.tx_nome);
        tv_short_desc = (TextView) findViewById(R.id.tx_short_desciption);
        tv_expositor = (TextView) findViewById(R.id.tv_expositor);
        tv_telefone = (TextView) findViewById(R.id.tv_telefone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_descricao = (TextView) findViewById(R.id.tv_descricao);
        bt_facebook = (FrameLayout) findViewById(R.id.bt_facebook);
        bt_instagram = (FrameLayout) findViewById(R.id.bt_instagram);
        bt_linkedin = (FrameLayout) findViewById(R.id.bt_linkedin);
        bt_twitter = (FrameLayout) findViewById(R.id.bt_twitter);

        // A serialized exhibitor is used ahead of an id when both are present, and then no request
        // is made.
        if (getIntent().getSerializableExtra("expositor") != null) {
            mExpositor = (Expositor) getIntent().getSerializableExtra("expositor");
            setMidiasSociais();
            setContent();
        } else if (getIntent().getIntExtra("expositorId", 0) != 0) {
            int id = getIntent().getIntExtra("expositorId", 0);
            // Uses the shared Retrofit from ServiceGenerator, and the request carries the headers
            // from getHeaders.
            Retrofit retrofit = ServiceGenerator.retrofit();
            Expositor_API api = retrofit.create(Expositor_API.class);
            Call<Expositor> call = api.GetExpositor(ServiceGenerator.getHeaders(this), id);

            call.enqueue(new retrofit2.Callback<Expositor>() {
                @Override
                public void onResponse(Call<Expositor> call, Response<Expositor> response) {
                    // An unsuccessful response closes the screen with no message, the same as a
                    // network failure.
                    if (response.isSuccessful()) {
                        mExpositor = response.body();
                        setMidiasSociais();
                        setContent();
                    } else
                        finish();
                }

                @Override
                public void onFailure(Call<Expositor> call, Throwable t) {
                    finish();
                }
            });
        } else
            finish();
    }

    /**
     * Each of the four buttons is made visible and clickable only when its field is neither null
     * nor empty; its link goes through ServiceGenerator.getUrl before opening in a browser.
     */
    private void setMidiasSociais() {
        if (mExpositor.Facebook != null && !mExpositor.Facebook.isEmpty()) {
            bt_facebook.setVisibility(View.VISIBLE);
            bt_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(mExpositor.Facebook)));
                    startActivity(browserIntent);
                }
            });

        }
        if (mExpositor.Twitter != null && !mExpositor.Twitter.isEmpty()) {
            bt_twitter.setVisibility(View.VISIBLE);
            bt_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(mExpositor.Twitter)));
                    startActivity(browserIntent);
                }
            });
        }
        if (mExpositor.Linkedin != null && !mExpositor.Linkedin.isEmpty()) {
            bt_linkedin.setVisibility(View.VISIBLE);
            bt_linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(mExpositor.Linkedin)));
                    startActivity(browserIntent);
                }
            });

        }
        if (mExpositor.Instagram != null && !mExpositor.Instagram.isEmpty()) {
            bt_instagram.setVisibility(View.VISIBLE);
            bt_instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceGenerator.getUrl(mExpositor.Instagram)));
                    startActivity(browserIntent);
                }
            });
        }
    }

    private void setContent() {
        ImageUtils.LoadImageByUrl(this, mExpositor.Logo, img_logo);

        // Name and short description are set even when null, which TextView shows as empty text.
        tv_nome.setText(mExpositor.Nome);
        tv_short_desc.setText(mExpositor.BreveDescricao);

        // Detail fields go through setTexto, so an empty value keeps the text the view already
        // has.
        setTexto(tv_expositor, mExpositor.Nome);
        setTexto(tv_telefone, mExpositor.Telefone);
        setTexto(tv_email, mExpositor.Email);
        setTexto(tv_site, mExpositor.Site);
        setTexto(tv_descricao, mExpositor.Descricao);

        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Sets text and the gray6666 color only for a non-empty value; for null or "" the view keeps
     * whatever text and color it had.
     */
    private void setTexto(TextView vw, String texto) {
        if (texto != null && !texto.isEmpty()) {
            vw.setText(texto);
            vw.setTextColor(ContextCompat.getColor(this, R.color.gray6666));
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_expositor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home acts like back, so when opened from a list the user returns to it.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
