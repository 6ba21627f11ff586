/*
 * Shows one post received in the launching intent, with its author, text, photo, like and comment
 * counts, and the post's comment list. onCreate binds the views, fills them from the post through
 * PreencherDados, and wires the photo, send and like controls. It then fetches the comments into
 * mList, the list the adapter draws. A sent comment appears at once as a local item that the
 * server's reply later replaces or removes. Liking goes through the static Curtir, which changes
 * the shared post object first; PreencheDadosCurtida then redraws the counters and the button from
 * it.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Publicacao_API;
import com.valtenia.tecnologia.SICITE.Adapter.ComentarioAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Comentario;
import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.Curtida;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PostagemActivity extends BaseActivity {

    /**
     * The post on screen. Like toggles change its Curtiu and Curtidas fields in place, and the
     * like row is drawn from those fields.
     */
    private Publicacao mPublicacao;
    /**
     * Holds the activity itself, so the anonymous listeners and callbacks below can pass it as a
     * Context or to ImagePostActivity.launch.
     */
    private PostagemActivity mContext;
    /**
     * Backing list shared with mAdapter; every change to it below is followed by the matching
     * notify call on the adapter.
     */
    private List<Comentario> mList;
    private ComentarioAdapter mAdapter;

    public PorterShapeImageView Perfil;
    public TextView Nome, Descricao, Horario;
    public ImageView Opcoes, ImagePublicacao, icon_curtir, bt_comentar;
    public EditText et_comentario;
    public LinearLayout bt_curtir, info;
    public TextView texto_curtir, qtd_comentarios, qtd_curtidas;
    public ImageView icon_curtida;
    private RecyclerView mRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads this post without a null check, so the launching intent must
        // carry it under "publicacao".
        mPublicacao = (Publicacao) getIntent().getSerializableExtra("publicacao");
        mRecycler = (RecyclerView) findViewById(R.id.rv_comentarios);
        mContext = this;

        setActionBarTitle(R.string.title_publicacao);

        Perfil = (PorterShapeImageView) findViewById(R.id.img_perfil);
        Nome = (TextView) findViewById(R.id.tv_nome);
        Horario = (TextView) findViewById(R.id.tv_horario);
        Descricao = (TextView) findViewById(R.id.tv_descricao);
        ImagePublicacao = (ImageView) findViewById(R.id.img_publicacao);
        Opcoes = (ImageView) findViewById(R.id.iv_opcoes);
        et_comentario = (EditText) findViewById(R.id.et_comentario);
        bt_curtir = (LinearLayout) findViewById(R.id.bt_curtir);
        texto_curtir = (TextView) findViewById(R.id.texto_curtir);
        icon_curtir = (ImageView) findViewById(R.id.icon_curtir);
        bt_comentar = (ImageView) findViewById(R.id.bt_enviar);
        info = (LinearLayout) findViewById(R.id.ll_info);
        qtd_comentarios = (TextView) findViewById(R.id.tv_comentarios);
        qtd_curtidas = (TextView) findViewById(R.id.tv_curtidas);
        icon_curtida = (ImageView) findViewById(R.id.icon_like);

        // Runs after all the views are bound, since it writes into them.
        PreencherDados();

        ImagePublicacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full image screen for this post, handing over the tapped view as well.
                ImagePostActivity.launch(mContext, ImagePublicacao, mPublicacao);
            }
        });

        bt_comentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field does nothing, since EnviarComentario drops empty text.
                EnviarComentario(et_comentario.getText().toString());
            }
        });

        bt_curtir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Curtir();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Tells the RecyclerView its own size does not depend on the adapter's contents, so item
        // changes don't force a full relayout.
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(manager);
        // The list exists from the start, so a comment can be sent before the others load.
        mList = new ArrayList<>();
        mAdapter = new ComentarioAdapter(mContext, mList);
        mRecycler.setAdapter(mAdapter);

        Retrofit retrofit = ServiceGenerator.retrofit();
        Publicacao_API api = retrofit.create(Publicacao_API.class);

        Call<List<Comentario>> call = api.GetComments(ServiceGenerator.getHeaders(getBaseContext()), mPublicacao.Id);
        call.enqueue(new Callback<List<Comentario>>() {
            @Override
            public void onResponse(Call<List<Comentario>> call, Response<List<Comentario>> response) {
                if (response.isSuccessful()) {
                    // The loaded comments go before any sent meanwhile. An empty list shows the
                    // load_comentarios view instead.
                    if (response.body() != null)
                        mList.addAll(0, response.body());
                    if (!mList.isEmpty()) {
                        findViewById(R.id.load_comentarios).setVisibility(View.GONE);
                        mRecycler.setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.load_comentarios).setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    }
                    // A full refresh rather than an insert notice, because items were added at the
                    // front and any comments already sent moved down.
                    mAdapter.notifyDataSetChanged();
                }
            }

            // On failure the list stays empty, and the views keep their layout state.
            @Override
            public void onFailure(Call<List<Comentario>> call, Throwable t) {
            }
        });
    }

    /**
     * Sends a non-empty comment using two objects: comment, the request body with the post id and
     * text, and c, a local item with the text and the signed-in user. c is shown at the end of the
     * list until the reply arrives. For example, with 3 loaded comments c becomes item 3; a
     * successful reply is stored at whatever index indexOf finds for c, and a failure removes that
     * index.
     */
    private void EnviarComentario(final String comentario) {
        if (comentario != null && !comentario.isEmpty()) {
            final Comentario comment = new Comentario();
            comment.PostId = mPublicacao.Id;
            comment.Mensagem = comentario;

            // A post with no comments shows the load_comentarios view and hides the list; this
            // swaps them so the new local item is visible.
            if (mRecycler.getVisibility() == View.GONE) {
                findViewById(R.id.load_comentarios).setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
            }

            Retrofit retrofit = ServiceGenerator.retrofit(Comentario.class);
            Publicacao_API api = retrofit.create(Publicacao_API.class);
            final Comentario c = new Comentario();
            c.Mensagem = comentario;
            c.Usuario = Authentication.getAuthenticated(getBaseContext());
            mList.add(c);
            // Only the appended position is announced, as no other item has moved.
            mAdapter.notifyItemInserted(mList.size() - 1);

            Call<Comentario> call = api.NewComment(ServiceGenerator.getHeaders(getBaseContext()), comment);
            call.enqueue(new Callback<Comentario>() {
                @Override
                public void onResponse(Call<Comentario> call, Response<Comentario> response) {
                    // The reply replaces this comment's own item, wherever later ones put it.
                    if (response.isSuccessful()) {
                        int i = mList.indexOf(c);
                        mList.set(i, response.body());
                        mAdapter.notifyItemChanged(i);
                    } else onFailure(call, null);
                }

                // A comment that was not saved leaves the list, and its text returns to the field.
                @Override
                public void onFailure(Call<Comentario> call, Throwable t) {
                    int i = mList.indexOf(c);
                    mList.remove(i);
                    mAdapter.notifyItemRemoved(i);
                    et_comentario.setText(comentario);
                    Toast.makeText(mContext, "Não foi possível enviar o comentário", Toast.LENGTH_SHORT).show();
                }
            });

            // The field is cleared as soon as the request is queued.
            et_comentario.setText("");
        }
    }

    @Override
    protected int getLayoutResource() {
        // Names the layout whose views onCreate looks up right after super.onCreate.
        return R.layout.activity_postagem;
    }

    /**
     * Toggles the like on mPublicacao and redraws at once, without waiting for the server.
     */
    private void Curtir() {
        Curtir(getBaseContext(), mPublicacao);
        PreencheDadosCurtida();
    }

    /**
     * Toggles the like locally before the request, and the caller redraws at once. The callbacks
     * are empty, so a server error leaves the local count and state as changed. For example, 4
     * likes, not liked, becomes 5 likes, liked. The feed's list toggles its posts' likes through
     * this too.
     */
    public static void Curtir(Context context, Publicacao publicacao) {
        Retrofit retrofit = ServiceGenerator.retrofit(Curtida.class);
        Publicacao_API api = retrofit.create(Publicacao_API.class);

        // The current flag picks the request. An unliked post becomes liked and sends LikePost a
        // Curtida carrying its id; a liked one becomes unliked and sends DeslikePost the id alone.
        if (!publicacao.Curtiu) {
            final Curtida curtida = new Curtida();
            curtida.PostId = publicacao.Id;

            publicacao.Curtiu = true;
            publicacao.Curtidas += 1;

            Call<Curtida> call = api.LikePost(ServiceGenerator.getHeaders(context), curtida);
            call.enqueue(new Callback<Curtida>() {
                @Override
                public void onResponse(Call<Curtida> call, Response<Curtida> response) {

                }

                @Override
                public void onFailure(Call<Curtida> call, Throwable t) {

                }
            });
        } else {
            publicacao.Curtiu = false;
            publicacao.Curtidas -= 1;
            Call<Void> call = api.DeslikePost(ServiceGenerator.getHeaders(context), publicacao.Id);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });

        }
    }

    /**
     * Draws the counts row and the like button from mPublicacao. The row is removed (GONE) when
     * both counts are zero; otherwise a zero count is made INVISIBLE, so the other count keeps its
     * place. For example, 0 likes and 3 comments shows the row with the like icon and number
     * hidden, plus "3 comentários". A liked post reads "Curtiu" with the label and icon tinted
     * colorPrimary; any other reads "Curtir" in gray6666.
     */
    private void PreencheDadosCurtida() {
        if (mPublicacao.Curtidas > 0 || mPublicacao.Comentarios > 0) {
            info.setVisibility(View.VISIBLE);
            if (mPublicacao.Curtidas > 0) {
                icon_curtida.setVisibility(View.VISIBLE);
                qtd_curtidas.setVisibility(View.VISIBLE);
                qtd_curtidas.setText(String.valueOf(mPublicacao.Curtidas));
            } else {
                icon_curtida.setVisibility(View.INVISIBLE);
                qtd_curtidas.setVisibility(View.INVISIBLE);
            }
            if (mPublicacao.Comentarios > 0) {
                qtd_comentarios.setVisibility(View.VISIBLE);
                qtd_comentarios.setText(String.valueOf(mPublicacao.Comentarios) + " comentários");
            } else {
                qtd_comentarios.setVisibility(View.INVISIBLE);
            }
        } else {
            info.setVisibility(View.GONE);
        }

        if (mPublicacao.Curtiu) {
            texto_curtir.setText("Curtiu");
            texto_curtir.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            icon_curtir.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else {
            texto_curtir.setText("Curtir");
            texto_curtir.setTextColor(ContextCompat.getColor(mContext, R.color.gray6666));
            icon_curtir.setColorFilter(ContextCompat.getColor(mContext, R.color.gray6666));
        }
    }

    /**
     * Fills the header from mPublicacao once, in onCreate. Null or empty text hides the
     * description, and a null or empty Photo hides the image. The author's name and avatar are
     * read from Usuario with no null check. Both images show nopicture while loading or on error.
     */
    private void PreencherDados() {
        if (mPublicacao.Mensagem != null && mPublicacao.Mensagem.length() > 0) {
            Descricao.setText(mPublicacao.Mensagem);
            // Lets link spans in the text respond to taps.
            Descricao.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Descricao.setVisibility(View.GONE);
        }

        PreencheDadosCurtida();

        Nome.setText(mPublicacao.Usuario.Nome);
        Horario.setText(mPublicacao.Data);
        Picasso.with(mContext).load(mPublicacao.Usuario.AvatarThumb).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(Perfil);

        if (mPublicacao.Photo != null && !mPublicacao.Photo.isEmpty()) {
            ImagePublicacao.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(mPublicacao.Photo).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(ImagePublicacao);
        } else {
            ImagePublicacao.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow acts as Back, and the item still goes on to
            // super.onOptionsItemSelected.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
