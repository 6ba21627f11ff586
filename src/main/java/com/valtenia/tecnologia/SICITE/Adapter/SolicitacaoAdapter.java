/*
 * Shows a list of Solicitacao entries in a RecyclerView, one item_solicitacao row each, with the
 * requester's name, a role-or-company line and a round-masked avatar thumbnail loaded by Picasso.
 * The caller's list is held by reference, so changes to it appear only after the caller notifies
 * the adapter. Taps on the row and on its accept and reject views all reach one
 * AdapterOnClickListener, which gets the tapped view and the row position and must tell the three
 * apart by the view.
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

public class SolicitacaoAdapter extends RecyclerView.Adapter<SolicitacaoAdapter.ViewHolder> {

    /**
     * Optional; while it is null, every tap is ignored.
     */
    private AdapterOnClickListener mAdapterOnClickListener;

    public LayoutInflater mInflater;

    public List<Solicitacao> mListShow;

    private boolean isLoading = false;

    private Context mContext;

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    /**
     * Keeps the given list reference itself, so a null list makes getItemCount throw.
     */
    public SolicitacaoAdapter(Context c, List<Solicitacao> lista) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListShow = lista;
        mContext = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = mInflater.inflate(R.layout.item_solicitacao, parent, false);

            ViewHolder holder = new ViewHolder(view);

            return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Assumes each request carries a non-null Solicitante, since every field below is read
        // through it.
        Solicitacao solicitacao = mListShow.get(position);

        // The second line falls back from role to company to the fixed text: a requester with an
        // empty Cargo and Empresa set shows Empresa, and with both null or empty shows
        // Indisponível.
        String cargo = "Indisponível";
        if(solicitacao.Solicitante.Cargo != null && !solicitacao.Solicitante.Cargo.isEmpty()) {
            cargo = solicitacao.Solicitante.Cargo;
        } else if(solicitacao.Solicitante.Empresa != null && !solicitacao.Solicitante.Empresa.isEmpty()) {
            cargo = solicitacao.Solicitante.Empresa;
        }


        holder.tv_nome.setText(solicitacao.Solicitante.Nome);
        holder.tv_cidade.setText(cargo);

        // Picasso shows nopicture while the thumbnail loads and again if loading fails.
        Picasso.with(mContext)
            .load(solicitacao.Solicitante.AvatarThumb)
            .placeholder(R.drawable.nopicture)
            .error(R.drawable.nopicture)
            .into(holder.img_perfil);
    }

    /**
     * Lets the click listener turn a reported position back into its request.
     */
    public Solicitacao getSolicitacao(int position) {
        return mListShow.get(position);
    }

    @Override
    public int getItemCount() {
        return mListShow.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome, tv_cidade;
        public PorterShapeImageView img_perfil;
        public TextView bt_aceitar;
        public TextView bt_recusar;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_cidade = (TextView) itemView.findViewById(R.id.tv_cidade);
            img_perfil = (PorterShapeImageView) itemView.findViewById(R.id.img_perfil);
            bt_aceitar = (TextView) itemView.findViewById(R.id.bt_aceitar);
            bt_recusar = (TextView) itemView.findViewById(R.id.bt_recusar);
            // All three click targets share this holder as listener, so onClick receives whichever
            // view was tapped and passes it on with the row position.
            itemView.setOnClickListener(this);
            bt_aceitar.setOnClickListener(this);
            bt_recusar.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }
}
