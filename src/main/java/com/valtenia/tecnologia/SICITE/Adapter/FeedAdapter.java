package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.Interface.FeedAdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of a feed. When paged, its last entry is a dummy Publicacao drawn as a loading footer,
 * as in UsuarioAdapter. The subposition of a click tells which part of the row was tapped.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;

    // Partes da linha, passadas como subposition
    public static final int CLICK_POSTAGEM = 0;
    public static final int CLICK_CURTIR = 1;
    public static final int CLICK_CURTIDAS = 2;
    public static final int CLICK_FOTO = 3;
    public static final int CLICK_USUARIO = 4;
    public static final int CLICK_OPCOES = 5;

    private FeedAdapterOnClickListener mAdapterOnClickListener;

    public LayoutInflater mInflater;

    public List<Publicacao> mList;

    /**
     * Only a paged feed has the footer; it is hidden once a page brings no new post.
     */
    public boolean isLoading;

    private boolean paginado;

    private Context mContext;

    public void setmAdapterOnClickListener(FeedAdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    public FeedAdapter(Context c, List<Publicacao> lista, boolean paginado) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = lista == null ? new ArrayList<Publicacao>() : lista;
        this.paginado = paginado;
        isLoading = paginado;
        if (paginado)
            mList.add(new Publicacao());
        mContext = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING)
            return new LoadingViewHolder(mInflater.inflate(R.layout.item_loading, parent, false));
        return new FeedViewHolder(mInflater.inflate(R.layout.item_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof LoadingViewHolder) {
            holder.itemView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            return;
        }

        Publicacao post = mList.get(position);
        FeedViewHolder postHolder = (FeedViewHolder) holder;

        postHolder.tv_nome.setText(post.Usuario.Nome);
        postHolder.tv_data.setText(post.Data);
        Picasso.with(mContext)
                .load(post.Usuario.AvatarThumb)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(postHolder.img_perfil);

        if (post.Mensagem != null && !post.Mensagem.isEmpty()) {
            postHolder.tv_mensagem.setVisibility(View.VISIBLE);
            postHolder.tv_mensagem.setText(post.Mensagem);
        } else {
            postHolder.tv_mensagem.setVisibility(View.GONE);
        }

        if (post.Photo != null && !post.Photo.isEmpty()) {
            postHolder.img_publicacao.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(post.Photo).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(postHolder.img_publicacao);
        } else {
            postHolder.img_publicacao.setVisibility(View.GONE);
        }

        // Uma contagem zero fica invisivel, como na PostagemActivity
        postHolder.tv_curtidas.setVisibility(post.Curtidas > 0 ? View.VISIBLE : View.INVISIBLE);
        postHolder.tv_curtidas.setText(post.Curtidas + (post.Curtidas == 1 ? " curtida" : " curtidas"));
        postHolder.tv_comentarios.setVisibility(post.Comentarios > 0 ? View.VISIBLE : View.INVISIBLE);
        postHolder.tv_comentarios.setText(post.Comentarios + (post.Comentarios == 1 ? " comentário" : " comentários"));

        int cor = ContextCompat.getColor(mContext, post.Curtiu ? R.color.colorPrimary : R.color.gray6666);
        postHolder.tv_curtir.setText(post.Curtiu ? "Curtiu" : "Curtir");
        postHolder.tv_curtir.setTextColor(cor);
    }

    @Override
    public int getItemViewType(int position) {
        return paginado && position == mList.size() - 1 ? TYPE_LOADING : TYPE_ITEM;
    }

    public Publicacao getPublicacao(int position) {
        return mList.get(position);
    }

    public void addListItem(Publicacao item, int position) {
        mList.add(position, item);
        notifyItemInserted(position);
    }

    public void removeListItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
    }

    public void addList(List<Publicacao> list) {
        // As novas entram antes do rodapé, que continua por último
        mList.addAll(mList.size() - 1, list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome, tv_data, tv_mensagem, tv_curtir, tv_curtidas, tv_comentarios;
        public PorterShapeImageView img_perfil;
        public ImageView img_publicacao, img_opcoes;

        public FeedViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_data = (TextView) itemView.findViewById(R.id.tv_data);
            tv_mensagem = (TextView) itemView.findViewById(R.id.tv_mensagem);
            tv_curtir = (TextView) itemView.findViewById(R.id.tv_curtir);
            tv_curtidas = (TextView) itemView.findViewById(R.id.tv_curtidas);
            tv_comentarios = (TextView) itemView.findViewById(R.id.tv_comentarios);
            img_perfil = (PorterShapeImageView) itemView.findViewById(R.id.img_perfil);
            img_publicacao = (ImageView) itemView.findViewById(R.id.img_publicacao);
            img_opcoes = (ImageView) itemView.findViewById(R.id.img_opcoes);

            itemView.setOnClickListener(this);
            tv_mensagem.setOnClickListener(this);
            tv_comentarios.setOnClickListener(this);
            tv_curtir.setOnClickListener(this);
            tv_curtidas.setOnClickListener(this);
            img_publicacao.setOnClickListener(this);
            img_perfil.setOnClickListener(this);
            tv_nome.setOnClickListener(this);
            img_opcoes.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mAdapterOnClickListener == null)
                return;

            int parte = CLICK_POSTAGEM;
            if (view == tv_curtir)
                parte = CLICK_CURTIR;
            else if (view == tv_curtidas)
                parte = CLICK_CURTIDAS;
            else if (view == img_publicacao)
                parte = CLICK_FOTO;
            else if (view == img_perfil || view == tv_nome)
                parte = CLICK_USUARIO;
            else if (view == img_opcoes)
                parte = CLICK_OPCOES;

            mAdapterOnClickListener.onAdapterOnClickListener(view, getAdapterPosition(), parte);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
