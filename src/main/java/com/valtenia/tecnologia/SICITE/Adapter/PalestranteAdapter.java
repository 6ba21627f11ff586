/*
 * Lists speakers in a RecyclerView using the same item_usuario row as the contacts list, showing
 * each Palestrante's name, company and avatar. Rows are bound by position from mList through
 * getItem. Taps pass the row position to an optional AdapterOnClickListener, so callers can look
 * the speaker up with getItem.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Palestrante;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PalestranteAdapter extends RecyclerView.Adapter<PalestranteAdapter.ViewHolder> {


    public LayoutInflater mInflater;
    public List<Palestrante> mList;
    private Context mContext;
    private AdapterOnClickListener mAdapterOnClickListener;

    public PalestranteAdapter(Context c, List<Palestrante> lista) {
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = lista;
        this.mContext = c;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /*Inflar o layout*/
        View view = mInflater.inflate(R.layout.item_usuario,parent,false);
        /*Instanciar o view holder*/
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Palestrante palestrante = getItem(position);

        holder.tv_nome.setText(palestrante.Nome);
        // The company goes into the view with id tv_cidade.
        holder.tv_empresa.setText(palestrante.Empresa);
        // nopicture serves both as the loading image and as the fallback when the avatar fails to
        // load.
        Picasso.with(mContext).load(palestrante.AvatarThumb).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(holder.img_perfil);
    }

    /**
     * Used by bind and by click handlers to turn a position into a Palestrante; an out-of-range
     * position throws from List.get.
     */
    public Palestrante getItem(int position){
        return this.mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView tv_nome;
        public TextView tv_empresa;
        public PorterShapeImageView img_perfil;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView)itemView.findViewById(R.id.tv_nome);
            tv_empresa = (TextView)itemView.findViewById(R.id.tv_cidade);
            img_perfil = (PorterShapeImageView) itemView.findViewById(R.id.img_perfil);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if(mAdapterOnClickListener != null){
                // Forwards only when a listener was set, passing the holder's current position.
                mAdapterOnClickListener.onAdapterOnClickListener(view,getPosition());
            }
        }
    }

}
