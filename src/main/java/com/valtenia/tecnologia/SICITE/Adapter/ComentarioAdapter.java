/*
 * Shows comments in a RecyclerView with the author's name, the message, the date text and an
 * avatar thumbnail loaded through Picasso. Row taps go to an optional AdapterOnClickListener with
 * the row position. getComentario maps that position back to the comment in the same list the rows
 * are bound from.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Comentario;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ComentarioAdapter extends RecyclerView.Adapter<ComentarioAdapter.ViewHolder> {
    public List<Comentario> mList;
    public LayoutInflater mInflater;
    private AdapterOnClickListener mAdapterOnClickListener;
    private Context mContext;

    public ComentarioAdapter(Context c, List<Comentario> lista) {
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = lista;
        this.mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_comentario, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every comment must carry its Usuario, because both the name and the avatar are read from
        // it. The date is shown as the text it arrives in.
        final Comentario comentario = mList.get(position);
        holder.tv_nome.setText(comentario.Usuario.Nome);
        holder.tv_mensagem.setText(comentario.Mensagem);
        holder.tv_data.setText(comentario.Data);
        // The placeholder covers both loading and a failed load, so a recycled row never keeps the
        // previous author's photo.
        Picasso.with(mContext)
                .load(comentario.Usuario.AvatarThumb)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(holder.img_perfil);

    }

    public Comentario getComentario(int position){
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The row's views are looked up once per inflated row and reused on every bind of this holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_nome, tv_data, tv_mensagem;
        public PorterShapeImageView img_perfil;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_data = (TextView) itemView.findViewById(R.id.tv_data);
            tv_mensagem = (TextView) itemView.findViewById(R.id.tv_mensagem);
            img_perfil = (PorterShapeImageView) itemView.findViewById(R.id.img_perfil);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap is forwarded only when a listener has been set; otherwise it is ignored.
            if (mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }
}
