/*
 * Lists agenda entries in a RecyclerView, one item_agenda row per entry showing its title, type,
 * start time and end time. Rows report taps to an optional AdapterOnClickListener, passing the
 * clicked view and the row position. Callers turn that position back into an entry with getAgenda,
 * which reads the same list the rows are bound from.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Agenda;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;

import java.util.ArrayList;
import java.util.List;

public class AgendaAdapter extends  RecyclerView.Adapter<AgendaAdapter.AgendaViewHolder> {

    /**
     * A copy of the entries taken at construction. mList below keeps the caller's list object
     * itself, so later changes the caller makes to that list show in mList and in the rows, but
     * not in this copy.
     */
    private List<Agenda> mListAll;
    private List<Agenda> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private AdapterOnClickListener mAdapterOnClickListener;

    public AgendaAdapter(Context c, List<Agenda> agendas) {
        this.mListAll = new ArrayList<>(agendas);
        this.mList = agendas;
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = c;
    }

    @Override
    public AgendaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_agenda, parent, false);
        AgendaViewHolder holder = new AgendaViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(AgendaViewHolder holder, int position) {
        // Rows are bound by position in mList. The type and both time strings are shown exactly as
        // received, with no formatting.
        Agenda a = mList.get(position);
        holder.titulo.setText(a.Titulo);
        holder.categoria.setText(a.Tipo);
        holder.horarioInicio.setText(a.HorarioInicio);
        holder.horarioFim.setText(a.HorarioTermino);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public Agenda getAgenda(int position){
        return mList.get(position);
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding does not search the
     * layout again.
     */
    public class AgendaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titulo, categoria, horarioInicio, horarioFim, localTag;
        public ImageView favorito;

        public FrameLayout layout;


        public AgendaViewHolder(View itemView) {
            super(itemView);

            titulo = (TextView) itemView.findViewById(R.id.tv_titulo);
            categoria = (TextView) itemView.findViewById(R.id.tv_categoria);
            horarioInicio = (TextView) itemView.findViewById(R.id.tv_horarioInicio);
            horarioFim = (TextView) itemView.findViewById(R.id.tv_horarioFim);
            localTag = (TextView) itemView.findViewById(R.id.tag_local);
            favorito = (ImageView) itemView.findViewById(R.id.img_favorite);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            // A tap is forwarded only when a listener has been set with
            // setmAdapterOnClickListener; otherwise it is ignored.
            if (mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }
}
