/*
 * Shows the ranking list, giving each Ranking row a name, points, a placing with a degree-like
 * mark and an avatar. The row of the logged-in user is highlighted. Bind reads from mList by
 * position. Clicks pass the position to an optional AdapterOnClickListener, and getRanking turns
 * that position back into its entry.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Ranking;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {


    public LayoutInflater mInflater;
    public List<Ranking> mList;
    private Context mContext;
    private AdapterOnClickListener mAdapterOnClickListener;

    public RankingAdapter(Context c, List<Ranking> lista) {
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = lista;
        this.mContext = c;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }


    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /*Inflar o layout*/
        View view = mInflater.inflate(R.layout.item_ranking,parent,false);
        /*Instanciar o view holder*/
        RankingViewHolder holder = new RankingViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RankingViewHolder holder, int position) {
        Ranking user = mList.get(position);

        holder.tv_nome.setText(user.Nome);
        holder.tv_pontos.setText(String.valueOf(user.Pontos));
        // Colocacao 3 is shown as "3˚".
        holder.tv_posicao.setText(String.valueOf(user.Colocacao) + "˚");
        // The current user's row gets a primary-colored background with white text; other rows get
        // a white background with gray text. Both branches set the background and all three text
        // colors, so a recycled row that showed the current user loses the highlight when bound to
        // someone else.
        if(user.CurrentUser) {
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
            holder.tv_nome.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_pontos.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
            holder.tv_posicao.setTextColor(ContextCompat.getColor(mContext, R.color.branco));
        }else{
            holder.view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.branco));
            holder.tv_nome.setTextColor(ContextCompat.getColor(mContext, R.color.gray3333));
            holder.tv_pontos.setTextColor(ContextCompat.getColor(mContext, R.color.gray111));
            holder.tv_posicao.setTextColor(ContextCompat.getColor(mContext, R.color.gray111));
        }
        // nopicture is used both while the avatar loads and when loading fails.
        Picasso.with(mContext).load(user.AvatarThumb).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(holder.img_perfil);
    }

    /**
     * Used by click handlers to get the entry behind a clicked position.
     */
    public Ranking getRanking(int position){
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public class RankingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView tv_nome,tv_posicao,tv_pontos;
        public PorterShapeImageView img_perfil;
        /**
         * Keeps the root view so onBindViewHolder can recolor the whole row background.
         */
        public View view;


        public RankingViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv_nome = (TextView)itemView.findViewById(R.id.tv_nome);
            tv_posicao = (TextView)itemView.findViewById(R.id.tv_posicao);
            tv_pontos = (TextView)itemView.findViewById(R.id.tv_pontos);
            img_perfil = (PorterShapeImageView) itemView.findViewById(R.id.img_perfil);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if(mAdapterOnClickListener != null){
                // Does nothing when no listener was set; otherwise passes the holder's position.
                mAdapterOnClickListener.onAdapterOnClickListener(view,getPosition());
            }
        }
    }
}
