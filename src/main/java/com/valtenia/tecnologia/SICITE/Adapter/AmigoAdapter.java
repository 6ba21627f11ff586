/*
 * Shows friend requests as rows with the requester's name, a subtitle line and an avatar thumbnail
 * loaded through Picasso. Each row reports taps to an optional AdapterOnClickListener with its
 * position. getSolicitacao maps that position back to the request, reading the same list object
 * the caller passed in.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Solicitacao;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AmigoAdapter extends RecyclerView.Adapter<AmigoAdapter.UsuarioViewHolder> {
    public List<Solicitacao> mList;
    public LayoutInflater mInflater;
    private AdapterOnClickListener mAdapterOnClickListener;
    private Context mContext;

    public AmigoAdapter(Context c, List<Solicitacao> lista) {
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = lista;
        this.mContext = c;
    }

    @Override
    public UsuarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_usuario, parent,false);
        UsuarioViewHolder holder = new UsuarioViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UsuarioViewHolder holder, int position) {
        final Solicitacao solicitacao = mList.get(position);
        // The subtitle falls back in order: the requester's role, then the company, then the app
        // name string. For example, an empty Cargo and an Empresa of "X" shows "X". When both are
        // null or empty, the app name is shown.
        String cidade = mContext.getString(R.string.app_name);
        if (solicitacao.Solicitante.Cargo!= null && !solicitacao.Solicitante.Cargo.isEmpty())
            cidade = solicitacao.Solicitante.Cargo;
        else if(solicitacao.Solicitante.Empresa!= null && !solicitacao.Solicitante.Empresa.isEmpty())
            cidade = solicitacao.Solicitante.Empresa;

        holder.tv_nome.setText(solicitacao.Solicitante.Nome);
        holder.tv_cidade.setText(cidade);
        // Picasso shows the placeholder while loading, so a recycled row does not keep the
        // previous requester's photo. The same image is shown if the thumbnail fails to load.
        Picasso.with(mContext)
                .load(solicitacao.Solicitante.AvatarThumb)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(holder.img_perfil);

    }

    public Solicitacao getSolicitacao(int position){
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The row's views are found once per inflated row and reused on every later bind of that
     * holder.
     */
    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_nome, tv_cidade;
        public PorterShapeImageView img_perfil;

        public UsuarioViewHolder(View itemView) {
            super(itemView);

            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_cidade = (TextView) itemView.findViewById(R.id.tv_cidade);
            img_perfil = (PorterShapeImageView) itemView.findViewById(R.id.img_perfil);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap is forwarded only when a listener has been set; without one it is ignored.
            if (mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }


}
