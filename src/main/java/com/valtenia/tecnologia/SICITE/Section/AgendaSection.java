/*
 * Binds one day's agenda entries as a section of a sectioned RecyclerView. The header shows a day
 * label computed from the section title. Each row shows an Agenda entry's title, category, start
 * and end times, favourite star and location tag. A caller builds the section with its list and
 * layouts, then sets the click listener. Both the row and its star report to that listener with
 * the tapped view, the position and the entry. The list is kept by reference, so changes made to
 * it elsewhere appear on the next bind.
 */
package com.valtenia.tecnologia.SICITE.Section;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Agenda;
import com.valtenia.tecnologia.SICITE.Interface.SectionOnClickListener;
import com.valtenia.tecnologia.SICITE.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AgendaSection extends StatelessSection {

    public List<Agenda> mList;

    /**
     * Expected in dd/MM/yyyy form; getDay turns it into the header text.
     */
    private String mTitleSection;
    private Context mContext;
    private SectionOnClickListener mAdapterOnClickListener;

    public AgendaSection(Context c, String titleSect, List<Agenda> agendas, int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
        mList = agendas;
        mTitleSection = titleSect;
        mContext = c;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

        TextView day = (TextView) holder.itemView.findViewById(R.id.section_day);

        day.setText(getDay(mTitleSection));
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new AgendaViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final Agenda agenda = mList.get(position);
        final AgendaViewHolder holder = (AgendaViewHolder) viewHolder;

        // Listeners are set again on each bind because holders are recycled, and the new ones
        // capture this row's position and entry. A click before setmAdapterOnClickListener has
        // been called meets a null listener.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterOnClickListener.onAdapterOnClickListener(holder.view, position, agenda);
            }
        });

        holder.favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterOnClickListener.onAdapterOnClickListener(holder.favorito, position, agenda);
            }
        });

        holder.titulo.setText(agenda.Titulo);
        holder.categoria.setText(agenda.Tipo);
        holder.horarioInicio.setText(agenda.HorarioInicio);
        holder.horarioFim.setText(agenda.HorarioTermino);

        // Both branches are needed because a recycled view may still be hidden from an earlier
        // entry that had no category.
        if (agenda.Tipo == null || agenda.Tipo.isEmpty())
            holder.categoria.setVisibility(View.GONE);
        else
            holder.categoria.setVisibility(View.VISIBLE);

        // Favourites get a filled star tinted with the accent colour, and other entries an
        // outlined star tinted gray, applied through the colour filter.
        if (agenda.Favorito){
            holder.favorito.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_black_24dp));
            holder.favorito.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        else {
            holder.favorito.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_star_border_black_24dp));
            holder.favorito.setColorFilter(ContextCompat.getColor(mContext, R.color.grayc1c1));
        }

        if (agenda.Local == null || agenda.Local.isEmpty()) {
            holder.localTag.setVisibility(View.GONE);
        }
        else {
            holder.localTag.setVisibility(View.VISIBLE);
            holder.localTag.setText(agenda.Local);
            // The colour string must be one Color.parseColor accepts, such as #RRGGBB. Below
            // Lollipop the tag keeps its layout background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.localTag.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(agenda.LocalColorHex)));
            }
        }
    }

    /**
     * Returns HOJE when data equals today formatted as dd/MM/yyyy. Otherwise it parses data with
     * that pattern and reformats it as day/month followed by the weekday name in the default
     * locale, upper-cased. Text that cannot be parsed gives an empty header.
     */
    private String getDay(String data) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat convertToDate = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat convertToString = new SimpleDateFormat("dd/MM EEEE");
        String s;
        try {
            if (convertToDate.format(c.getTime()).equals(data))
                s = "HOJE";
            else {
                Date date = convertToDate.parse(data);
                String dia = convertToString.format(date);
                s = dia.toUpperCase();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    /**
     * Must be called before any row is clicked; the one listener is shared by every row of this
     * section.
     */
    public void setmAdapterOnClickListener(SectionOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    /**
     * Looks up the row's child views once per holder so binding does not search the layout each
     * time. The view field is the whole row, used as the row's click target.
     */
    public class AgendaViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView titulo;
        public TextView categoria;
        public TextView horarioInicio;
        public TextView horarioFim;
        public ImageView favorito;
        public TextView localTag;

        public AgendaViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            titulo = (TextView) itemView.findViewById(R.id.tv_titulo);
            categoria = (TextView) itemView.findViewById(R.id.tv_categoria);
            horarioInicio = (TextView) itemView.findViewById(R.id.tv_horarioInicio);
            horarioFim = (TextView) itemView.findViewById(R.id.tv_horarioFim);
            localTag = (TextView) itemView.findViewById(R.id.tag_local);
            favorito = (ImageView) itemView.findViewById(R.id.img_favorite);
        }
    }
}
