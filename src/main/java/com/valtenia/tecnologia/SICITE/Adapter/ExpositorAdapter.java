/*
 * Supplies one titled section of exhibitors to a sectioned RecyclerView adapter from the
 * sectionedrecyclerviewadapter library. The header and item layouts come from the constructor. The
 * header shows mTitleSection, and each item row shows an Expositor's name, short description and
 * logo. Taps call the SectionOnClickListener with the row view, its position and the Expositor
 * itself.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Expositor;
import com.valtenia.tecnologia.SICITE.Interface.SectionOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class ExpositorAdapter extends StatelessSection {



    public List<Expositor> mList;
    private Context mContext;
    private SectionOnClickListener mAdapterOnClickListener;
    private String mTitleSection;

    /**
     * headerResourceId and itemResourceId are the layouts the library inflates. The header layout
     * must contain section_day, and the item layout tv_nome, tv_site and img_logo.
     */
    public ExpositorAdapter(Context c,String titleSect,List<Expositor> expositors, int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
        this.mList = expositors;
        this.mTitleSection = titleSect;
        this.mContext = c;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

        TextView header = (TextView) holder.itemView.findViewById(R.id.section_day);
        header.setText(mTitleSection);
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {

        return new ExpositorViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final Expositor expositor = mList.get(position);
        final ExpositorViewHolder holder = (ExpositorViewHolder) viewHolder;
        // The click listener is replaced on every bind, so the captured position and expositor
        // match the data this recycled row now shows. A listener has to be set through
        // setmAdapterOnClickListener before any row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapterOnClickListener.onAdapterOnClickListener(holder.itemView,position,expositor);
            }
        });

        holder.tv_nome.setText(expositor.Nome);
        // tv_site shows the short description, not a site address.
        holder.tv_site.setText(expositor.BreveDescricao);

        // A plain white color shows while the logo loads; nopicture appears only when loading
        // fails.
        Picasso.with(mContext).load(expositor.LogoThumb).placeholder(R.color.branco).error(R.drawable.nopicture).into(holder.img_logo);
    }

    public void setmAdapterOnClickListener(SectionOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    public class ExpositorViewHolder extends RecyclerView.ViewHolder {


        public TextView tv_nome;
        public TextView tv_site;
        public PorterShapeImageView img_logo;

        public ExpositorViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            tv_site = (TextView) itemView.findViewById(R.id.tv_site);
            img_logo = (PorterShapeImageView) itemView.findViewById(R.id.img_logo);
        }


    }
}
