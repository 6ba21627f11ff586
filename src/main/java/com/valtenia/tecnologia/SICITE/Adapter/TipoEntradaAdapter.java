/*
 * Lists EntranceType entries in a RecyclerView as single-text item_entrance rows showing each
 * name, and reports row taps with their position to an optional AdapterOnClickListener. The
 * caller's list is used directly, so edits to it show only after the caller notifies the adapter.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.POJO.EntranceType;
import com.valtenia.tecnologia.SICITE.R;

import java.util.List;

public class TipoEntradaAdapter extends RecyclerView.Adapter<TipoEntradaAdapter.EntranceTypeViewHolder> {

    private AdapterOnClickListener mAdapterOnClickListener;

    public LayoutInflater mInflater;

    public List<EntranceType> mList;

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    /**
     * Stores the list reference as given; it must be non-null before the RecyclerView asks for the
     * item count.
     */
    public TipoEntradaAdapter(Context c, List<EntranceType> lista) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = lista;
    }

    @Override
    public EntranceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_entrance, parent, false);

        return new EntranceTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EntranceTypeViewHolder holder, int position) {

        EntranceType entrance = mList.get(position);

        holder.tv_nome.setText(entrance.name);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class EntranceTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome;

        public EntranceTypeViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            // Only the whole row is clickable here; the listener receives the row view and its
            // position, and nothing is sent while no listener is set.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }

}
