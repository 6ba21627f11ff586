package com.valtenia.tecnologia.SICITE.TabFragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Publicacao_API;
import com.valtenia.tecnologia.SICITE.Activity.BaseActivity;
import com.valtenia.tecnologia.SICITE.Activity.ImagePostActivity;
import com.valtenia.tecnologia.SICITE.Activity.PostagemActivity;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Adapter.FeedAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.Fragments.MainFragment;
import com.valtenia.tecnologia.SICITE.Interface.FeedAdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.Curtida;
import com.valtenia.tecnologia.SICITE.POJO.Denuncia;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ErrorUtils;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A list of posts. With feedGeral true it is the event's feed: it starts from page 1, loads the
 * next pages as the list scrolls to its end and offers the new-post box. With false it shows just
 * the list it was given (a profile's posts).
 */
public class Perfil_tab_feed extends MainFragment implements FeedAdapterOnClickListener {

    private View mView;
    private RecyclerView mRecycler;
    private FeedAdapter mAdapter;
    private EditText et_postagem;
    private ImageView img_nova_foto;
    private Uri mImageUri;
    private boolean feedGeral;
    private boolean isLoading = false;
    /**
     * The size of a page: that of page 1, which FeedFragment hands over.
     */
    private int tamanhoPagina;

    public Perfil_tab_feed() {}

    public static Perfil_tab_feed newInstance(List<Publicacao> posts, boolean feedGeral) {
        Perfil_tab_feed fragment = new Perfil_tab_feed();
        Bundle args = new Bundle();
        args.putSerializable("posts", posts == null ? new ArrayList<Publicacao>() : new ArrayList<>(posts));
        args.putBoolean("feedGeral", feedGeral);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_fragment_feed, container, false);
        feedGeral = getArguments().getBoolean("feedGeral");
        List<Publicacao> lista = new ArrayList<>((List<Publicacao>) getArguments().getSerializable("posts"));
        tamanhoPagina = Math.max(1, lista.size());

        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_posts);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
        mAdapter = new FeedAdapter(getActivity(), lista, feedGeral);
        mAdapter.setmAdapterOnClickListener(this);
        mRecycler.setAdapter(mAdapter);

        if (feedGeral) {
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Pede a próxima página quando o rodapé aparece
                    LinearLayoutManager ll = (LinearLayoutManager) mRecycler.getLayoutManager();
                    if (!isLoading && mAdapter.isLoading && mAdapter.getItemCount() == ll.findLastVisibleItemPosition() + 1)
                        NextPage();
                }
            });
        }

        // A caixa de nova postagem só aparece no feed geral
        mView.findViewById(R.id.ll_nova_postagem).setVisibility(feedGeral ? View.VISIBLE : View.GONE);
        et_postagem = (EditText) mView.findViewById(R.id.et_postagem);
        img_nova_foto = (ImageView) mView.findViewById(R.id.img_nova_foto);

        mView.findViewById(R.id.bt_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop result comes back to this fragment's onActivityResult.
                CropImage.activity()
                        .setRequestedSize(1000, 1000)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(getContext(), Perfil_tab_feed.this);
            }
        });

        mView.findViewById(R.id.bt_publicar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Publicar();
            }
        });

        return mView;
    }

    /**
     * Asks for the page that holds the first post not shown, counted from the posts shown, so that
     * posts written or deleted here since then make it skip none; those already shown are left out.
     */
    private void NextPage() {
        Retrofit retrofit = ServiceGenerator.retrofit(Publicacao.class);
        Publicacao_API api = retrofit.create(Publicacao_API.class);

        isLoading = true;
        // Sem o rodapé
        int mostradas = mAdapter.getItemCount() - 1;
        Call<List<Publicacao>> call = api.GetPosts(ServiceGenerator.getHeaders(getActivity()), mostradas / tamanhoPagina + 1);
        call.enqueue(new Callback<List<Publicacao>>() {
            @Override
            public void onResponse(Call<List<Publicacao>> call, Response<List<Publicacao>> response) {
                if (response.isSuccessful() && validarIsVisivel()) {
                    Set<Integer> ids = new HashSet<>();
                    for (Publicacao post : mAdapter.mList)
                        ids.add(post.Id);
                    List<Publicacao> novas = new ArrayList<>();
                    if (response.body() != null)
                        for (Publicacao post : response.body())
                            if (ids.add(post.Id))
                                novas.add(post);
                    // Uma página sem postagens novas é o fim do feed: o rodapé some e não se pede mais
                    if (novas.isEmpty()) {
                        mAdapter.isLoading = false;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.addList(novas);
                    }
                }
                isLoading = false;
            }

            @Override
            public void onFailure(Call<List<Publicacao>> call, Throwable t) {
                Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        });
    }

    private void Publicar() {
        Publicacao post = new Publicacao();
        post.Mensagem = et_postagem.getText().toString();
        // A foto vai em base64, como o avatar
        if (mImageUri != null)
            post.Photo = ImageUtils.ConvertBitmapTo64(mImageUri.getPath());

        ShowProgressBar();
        Retrofit retrofit = ServiceGenerator.retrofit(Publicacao.class);
        Publicacao_API api = retrofit.create(Publicacao_API.class);
        Call<Publicacao> call = api.NewPost(ServiceGenerator.getHeaders(getActivity()), post);
        call.enqueue(new Callback<Publicacao>() {
            @Override
            public void onResponse(Call<Publicacao> call, Response<Publicacao> response) {
                HiddenProgressBar();
                if (!validarIsVisivel())
                    return;
                if (response.isSuccessful()) {
                    // A nova postagem entra no topo do feed
                    mAdapter.addListItem(response.body(), 0);
                    mRecycler.scrollToPosition(0);
                    et_postagem.setText("");
                    img_nova_foto.setVisibility(View.GONE);
                    mImageUri = null;
                } else {
                    ErrorUtils.parseError(response).ShowErrors(getContext());
                }
            }

            @Override
            public void onFailure(Call<Publicacao> call, Throwable t) {
                HiddenProgressBar();
                Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mImageUri = CropImage.getActivityResult(data).getUri();
            img_nova_foto.setImageURI(mImageUri);
            img_nova_foto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdapterOnClickListener(View v, int position, int subposition) {
        if (position < 0)
            return;
        Publicacao post = mAdapter.getPublicacao(position);

        switch (subposition) {
            case FeedAdapter.CLICK_CURTIR:
                PostagemActivity.Curtir(getActivity(), post);
                mAdapter.notifyItemChanged(position);
                break;
            case FeedAdapter.CLICK_CURTIDAS:
                MostrarCurtidas(post);
                break;
            case FeedAdapter.CLICK_FOTO:
                ImagePostActivity.launch((BaseActivity) getActivity(), v, post);
                break;
            case FeedAdapter.CLICK_USUARIO:
                Intent usuario = new Intent(getActivity(), UsuarioActivity.class);
                usuario.putExtra(UsuarioActivity.usuarioId, post.Usuario.Id);
                startActivity(usuario);
                break;
            case FeedAdapter.CLICK_OPCOES:
                MostrarOpcoes(v, post);
                break;
            default:
                Intent postagem = new Intent(getActivity(), PostagemActivity.class);
                postagem.putExtra("publicacao", post);
                startActivity(postagem);
                break;
        }
    }

    private void MostrarCurtidas(Publicacao post) {
        Retrofit retrofit = ServiceGenerator.retrofit();
        Publicacao_API api = retrofit.create(Publicacao_API.class);
        api.GetLikes(ServiceGenerator.getHeaders(getActivity()), post.Id).enqueue(new Callback<List<Curtida>>() {
            @Override
            public void onResponse(Call<List<Curtida>> call, Response<List<Curtida>> response) {
                if (response.isSuccessful() && response.body() != null && validarIsVisivel()) {
                    String[] nomes = new String[response.body().size()];
                    for (int i = 0; i < nomes.length; i++)
                        nomes[i] = response.body().get(i).Nome;
                    new AlertDialog.Builder(getContext())
                            .setTitle("Curtidas")
                            .setItems(nomes, null)
                            .setPositiveButton("OK", null)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<Curtida>> call, Throwable t) {
                Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Excluir on one's own post, Denunciar on another's.
     */
    private void MostrarOpcoes(View v, final Publicacao post) {
        Usuario eu = Authentication.getAuthenticated(getActivity());
        final boolean minha = eu != null && post.Usuario.Id == eu.Id;

        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.getMenu().add(minha ? "Excluir" : "Denunciar");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (minha)
                    Excluir(post);
                else
                    Denunciar(post);
                return true;
            }
        });
        popup.show();
    }

    private void Excluir(final Publicacao post) {
        Retrofit retrofit = ServiceGenerator.retrofit();
        Publicacao_API api = retrofit.create(Publicacao_API.class);
        api.DeletePost(ServiceGenerator.getHeaders(getActivity()), post.Id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!validarIsVisivel())
                    return;
                if (response.isSuccessful()) {
                    // A posição pode ter mudado desde o toque
                    int position = mAdapter.mList.indexOf(post);
                    if (position >= 0)
                        mAdapter.removeListItem(position);
                    Toast.makeText(getContext(), "Publicação excluída.", Toast.LENGTH_SHORT).show();
                } else {
                    ErrorUtils.parseError(response).ShowErrors(getContext());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void Denunciar(Publicacao post) {
        Retrofit retrofit = ServiceGenerator.retrofit(Denuncia.class);
        Publicacao_API api = retrofit.create(Publicacao_API.class);
        api.Report(ServiceGenerator.getHeaders(getActivity()), Denuncia.PostReport(post.Id)).enqueue(new Callback<Denuncia>() {
            @Override
            public void onResponse(Call<Denuncia> call, Response<Denuncia> response) {
                if (!validarIsVisivel())
                    return;
                if (response.isSuccessful())
                    Toast.makeText(getContext(), "Publicação denunciada. Obrigado!", Toast.LENGTH_SHORT).show();
                else
                    ErrorUtils.parseError(response).ShowErrors(getContext());
            }

            @Override
            public void onFailure(Call<Denuncia> call, Throwable t) {
                Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
            }
        });
    }
}
