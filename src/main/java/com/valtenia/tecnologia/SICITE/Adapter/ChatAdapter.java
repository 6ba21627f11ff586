/*
 * Renders chat messages as bubbles. The signed-in user's own messages appear in gray on the right
 * without an avatar; everyone else's appear in blue on the left with the avatar at imageUserUrl. A
 * message counts as the user's own when its fromId string equals the current user's Id as text.
 * addMensagem appends new messages and notifies only the inserted row, so existing rows are not
 * rebound.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.MessageFirebase;
import com.valtenia.tecnologia.SICITE.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MensagemViewHolder> {
    public List<MessageFirebase> mList;
    public LayoutInflater mInflater;
    /**
     * A single avatar URL, used for every message that was not sent by the signed-in user.
     */
    public String imageUserUrl;
    private Context mContext;

    public ChatAdapter(Context c, List<MessageFirebase> lista, String imageUrl) {
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = lista;
        this.imageUserUrl = imageUrl;
        this.mContext = c;
    }

    @Override
    public MensagemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_mensagem, parent,false);
        MensagemViewHolder holder = new MensagemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MensagemViewHolder holder, int position) {
        final MessageFirebase mensagem = mList.get(position);
        // The signed-in user is read on every bind, and the Id is turned into text for the
        // comparison; for example, Id 7 matches a fromId of "7".
        final int userAutenticatedId = Authentication.getAuthenticated(mContext).Id;
        holder.tv_mensagem.setText(mensagem.text);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_mensagem.getLayoutParams();

        if (mensagem.fromId.equals(String.valueOf(userAutenticatedId))) {// myMessage
            // setBackground exists from API 16 (JELLY_BEAN); older devices use the older
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.tv_mensagem.setBackground(mContext.getResources().getDrawable(R.drawable.bubble_gray));
            else
                holder.tv_mensagem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bubble_gray));
            holder.tv_mensagem.setTextColor(Color.parseColor("#333333"));

            // Both branches set the background, text color, avatar visibility and gravity. Holders
            // are recycled between own and other messages, so anything one branch left unset would
            // carry over from the previous row.
            holder.img_perfil.setVisibility(View.GONE);
            layoutParams.gravity = Gravity.RIGHT;
        } else {
            // otherMessage
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.tv_mensagem.setBackground(mContext.getResources().getDrawable(R.drawable.bubble_blue));
            else
                holder.tv_mensagem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bubble_blue));

            Picasso.with(mContext)
                    .load(imageUserUrl)
                    .placeholder(R.drawable.nopicture)
                    .error(R.drawable.nopicture)
                    .into(holder.img_perfil);
            holder.tv_mensagem.setTextColor(Color.parseColor("#FFFFFF"));

            holder.img_perfil.setVisibility(View.VISIBLE);
            layoutParams.gravity = Gravity.LEFT;
        }
        // The gravity is written into the message view's layout params, and those params are then
        // applied to the item_gravity container.
        holder.item_gravity.setLayoutParams(layoutParams);

    }

    public void addMensagem(MessageFirebase messageFirebase){
        // The message is appended to the list passed in at construction, so the caller's list
        // grows too. Only the new last index is notified; for example, a list of 5 becomes 6 and
        // position 5 is reported as inserted.
        mList.add(messageFirebase);
        notifyItemInserted(mList.size()-1);
    }

    public MessageFirebase getMessage(int position){
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MensagemViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_mensagem;
        public CircleImageView img_perfil;
        public LinearLayout item_gravity;

        public MensagemViewHolder(View itemView) {
            super(itemView);

            tv_mensagem = (TextView) itemView.findViewById(R.id.message);
            img_perfil = (CircleImageView) itemView.findViewById(R.id.img_perfil);
            item_gravity = (LinearLayout) itemView.findViewById(R.id.item_gravity);
        }

    }
}
