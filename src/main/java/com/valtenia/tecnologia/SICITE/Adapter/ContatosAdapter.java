/*
 * Shows chat contacts in a RecyclerView, one row per UserFirebase with name, photo and, when
 * present, the last message and its time. Rows are bound from the shared mList. addUser keeps that
 * list ordered by placing new or updated contacts near the top, then tells the RecyclerView
 * exactly which rows moved, changed or were inserted. Taps go through the optional
 * AdapterOnClickListener with the row position, which callers can map back with getUsuario.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.UserFirebase;
import com.valtenia.tecnologia.SICITE.R;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ContatosAdapter extends RecyclerView.Adapter<ContatosAdapter.UsuarioViewHolder> {

    public LayoutInflater mInflater;
    public List<UserFirebase> mList;
    private Context mContext;
    private AdapterOnClickListener mAdapterOnClickListener;
    /**
     * Placeholder written into a missing email so a contact without one can still be matched with
     * equals in addUser; two such contacts therefore count as the same entry.
     */
    private String emailNull="nulo";

    public ContatosAdapter(Context c, List<UserFirebase> lista) {
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = lista;
        this.mContext = c;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }


    @Override
    public UsuarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /*Inflar o layout*/
        View view = mInflater.inflate(R.layout.item_usuario, parent, false);
        /*Instanciar o view holder*/
        UsuarioViewHolder holder = new UsuarioViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UsuarioViewHolder holder, final int position) {
        UserFirebase user = mList.get(position);
        // Fetched on every bind so the logged-in user's Id, as text, can be compared with the
        // sender of the last message.
        Usuario userAut = Authentication.getAuthenticated(mContext);
        holder.tv_nome.setText(user.username);
        if(user.lastMessage != null) {
            Date date = new Date();
            // The stored date is in seconds and Date expects milliseconds, so 1500000000 becomes
            // 1500000000000.
            date.setTime(user.lastMessage.date * 1000L);
            // The pattern puts day/month and hour:minute on two lines, for example "14/07\n02:40".
            SimpleDateFormat fm = new SimpleDateFormat("dd/MM\nHH:mm");
            holder.tv_time.setText(fm.format(date));
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_mensagem.setText(user.lastMessage.text);
            // Messages sent by the logged-in user keep normal weight; a message from the contact
            // is shown bold.
            if (String.valueOf(userAut.Id).equals(user.lastMessage.fromId)) {
                holder.tv_mensagem.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.tv_mensagem.setTypeface(null, Typeface.BOLD);
            }
        }else{
            holder.tv_mensagem.setText("");
            // INVISIBLE keeps the time view's space in the layout, unlike GONE.
            holder.tv_time.setVisibility(View.INVISIBLE);
        }
        // The nopicture drawable is shown while the photo loads and also when it fails to load.
        Picasso.with(mContext).load(user.photo).placeholder(R.drawable.nopicture).error(R.drawable.nopicture).into(holder.img_perfil);
    }

    /**
     * Replaces an existing contact with the same email or inserts a new one, at position 0 or 1 as
     * chosen by getAddIndex. For example, with list [A,B,C] and a new B2 matching B (uIndex 1) at
     * index 0, the add gives [B2,A,B,C]. The remove at 2 then gives [B2,A,C], and the RecyclerView
     * is told that row 1 moved to 0 and changed.
     */
    public void addUser(UserFirebase userFirebase){
        boolean newChat = true;
        // getAddIndex reads lastMessage of both the new user and the first list entry, so both
        // need one.
        int index = getAddIndex(userFirebase);
        if(userFirebase.email == null)
            userFirebase.email = emailNull;
        // The loop breaks right after changing mList, so the for-each iterator is never advanced
        // over the modified list.
        for (UserFirebase user: mList) {
            if (user.email.equals(userFirebase.email)){
                int uIndex = mList.indexOf(user);
                mList.add(index,userFirebase);
                // the old entry shifted one place if the new one was inserted before it
                mList.remove(index <= uIndex ? uIndex + 1 : uIndex);
                // and the new one shifted back if the old entry was before it
                int novoIndex = uIndex < index ? index - 1 : index;
                notifyItemMoved(uIndex,novoIndex);
                notifyItemChanged(novoIndex);
                newChat = false;
                break;
            }
        }
        // Reached only when no entry shared the email.
        if(newChat) {
            mList.add(index,userFirebase);
            notifyItemInserted(index);
        }
    }

    /**
     * Returns 1 only when the new message is older than the first entry's, otherwise 0.
     */
    private int getAddIndex(UserFirebase user){
        int index = 0;
        Date date1 = new Date();
        Date date2 = new Date();

        date1.setTime(user.lastMessage.date*1000L);
        // only the first entry of the list is compared
        Iterator<UserFirebase> iterator = mList.iterator();
        if (iterator.hasNext()) {
            UserFirebase u = iterator.next();
            date2.setTime(u.lastMessage.date*1000L);
            if(date1.compareTo(date2) < 0)
                index++;
        }
        return index;
    }

    /**
     * Lets click handlers turn a reported position back into its contact.
     */
    public UserFirebase getUsuario(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public class UsuarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_nome, tv_mensagem,tv_time;
        public PorterShapeImageView img_perfil;


        public UsuarioViewHolder(View itemView) {
            super(itemView);
            tv_nome = (TextView) itemView.findViewById(R.id.tv_nome);
            // The layout's tv_cidade view is reused here to show the last message text.
            tv_mensagem = (TextView) itemView.findViewById(R.id.tv_cidade);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            img_perfil = (PorterShapeImageView) itemView.findViewById(R.id.img_perfil);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if(mAdapterOnClickListener != null){
                // Sends the holder's position to the listener; a tap does nothing when no listener
                // was set.
                mAdapterOnClickListener.onAdapterOnClickListener(view,getPosition());
            }
        }
    }
}
