/*
 * Shows users in a RecyclerView with a loading footer: the list keeps one placeholder Usuario as
 * its last entry, and the last position is drawn with item_loading instead of item_usuario.
 * getItemViewType picks the row type by position, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills user rows or shows or hides the footer according to isLoading. Pages
 * are appended with addList, which inserts them ahead of the placeholder, and clearList starts
 * over with a fresh list holding only the placeholder. Row taps reach an optional
 * AdapterOnClickListener with their position.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UsuarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;

    private AdapterOnClickListener mAdapterOnClickListener;

    public LayoutInflater mInflater;

    public List<Usuario> mList;

    /**
     * Read only when the footer is bound, so a change takes effect once the caller notifies the
     * adapter and the footer rebinds.
     */
    public boolean isLoading = true;

    private Context mContext;

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }

    public UsuarioAdapter(Context c, List<Usuario> lista) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = lista;

        // The last entry is a placeholder rendered as the loading footer
        if(mList == null) {
            // A null list gets a new one, with loading off.
            mList = new ArrayList<>();
            isLoading = false;
        }
        // The footer's dummy entry goes last, in the caller's own list when one was given.
        mList.add(new Usuario("", ""));

        mContext = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // getItemViewType returns only TYPE_ITEM or TYPE_LOADING, and each has a case here.
        switch (viewType)
        {
            case TYPE_ITEM:
                View view = mInflater.inflate(R.layout.item_usuario, parent, false);
                holder = new UsuarioViewHolder(view);
                break;
            case TYPE_LOADING:
                View viewLoading = mInflater.inflate(R.layout.item_loading, parent, false);
                holder = new LoadingViewHolder(viewLoading);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The footer's placeholder is fetched too, but the loading branch does not use it.
        Usuario user = mList.get(position);

        if (holder instanceof UsuarioViewHolder) {
            UsuarioViewHolder userHolder = (UsuarioViewHolder)holder;

            // Company is checked before role here: a user with Empresa null and Cargo set shows
            // the role, and with both null or empty shows R.string.app_name.
            String cidade = mContext.getString(R.string.app_name);
            if(user.Empresa != null && !user.Empresa.isEmpty()) {
                cidade = user.Empresa;
            } else if(user.Cargo != null && !user.Cargo.isEmpty()) {
                cidade = user.Cargo;
            }

            userHolder.tv_nome.setText(user.Nome);
            userHolder.tv_cidade.setText(cidade);

            Picasso.with(mContext)
                .load(user.AvatarThumb)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(userHolder.img_perfil);
        }
        else if (holder instanceof LoadingViewHolder) {

            // GONE rather than INVISIBLE makes the footer take no space once loading stops.
            if(isLoading)
                holder.itemView.setVisibility(View.VISIBLE);
            else
                holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionBottom(position) ? TYPE_LOADING : TYPE_ITEM;
    }

    /**
     * Keyed on the last index, so the footer follows mList's size as items are added; the
     * constructor and clearList both leave at least the placeholder in the list.
     */
    private boolean isPositionBottom(int position){
        return position == mList.size() - 1;
    }

    /**
     * The last position returns the placeholder, not a real user.
     */
    public Usuario getUsuario(int position) {
        return mList.get(position);
    }

    /**
     * The footer stays last only when position is below mList.size(); inserting at size puts the
     * item after the placeholder, so the item is drawn as the footer and the placeholder as a
     * user.
     */
    public void addListItem(Usuario item, int position) {
        mList.add(position, item);
        notifyItemInserted(position);
    }

    public void addList(List<Usuario> list) {
        // Index of the placeholder: with three users plus the footer, size is 4, the page goes in
        // at index 3 and the placeholder moves to the end.
        int position = mList.size() - 1;

        mList.addAll(position, list);

        // A full refresh, since the footer row moves as well.
        notifyDataSetChanged();
    }

    public void clearList() {
        // A new list is built instead of clearing the current one, so the list given to the
        // constructor keeps its entries; getItemCount drops to 1.
        mList = new ArrayList<>();
        mList.add(new Usuario("", ""));
        // Loading is switched back on so the lone footer row is visible when it is bound.
        isLoading = true;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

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
            if (mAdapterOnClickListener != null){
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }

    public class LoadingViewHolder extends  RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
