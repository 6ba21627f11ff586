/*
 * Lists a quiz's answer options as buttons, one per RespostaQuiz, each labelled with its Sentenca.
 * A tap on a button passes its position to an optional AdapterOnClickListener. getResposta maps
 * that position back to the chosen answer.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valtenia.tecnologia.SICITE.Classes.RespostaQuiz;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;

import java.util.List;

public class RespostaQuizAdapter extends RecyclerView.Adapter<RespostaQuizAdapter.RespostaViewHolder> {


    public LayoutInflater mInflater;
    public List<RespostaQuiz> mList;
    private AdapterOnClickListener mAdapterOnClickListener;

    /**
     * The context is used only to get the inflater and is not kept.
     */
    public RespostaQuizAdapter(Context c, List<RespostaQuiz> lista) {
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = lista;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }


    @Override
    public RespostaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /*Inflar o layout*/
        View view = mInflater.inflate(R.layout.item_quiz_resposta, parent,false);
        /*Instanciar o view holder*/
        RespostaViewHolder holder = new RespostaViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RespostaViewHolder holder, int position) {
        RespostaQuiz resposta = mList.get(position);
        // Only the label changes per bind; the button and its click listener stay with the holder.
        holder.bt_resposta.setText(resposta.Sentenca);
    }

    public RespostaQuiz getResposta(int position){
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    public class RespostaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public Button bt_resposta;


        public RespostaViewHolder(View itemView) {
            super(itemView);
            // The whole row view is the button, so no findViewById lookup is needed.
            bt_resposta = (Button)itemView;

            // The listener sits on the button, which is the row itself, so a tap anywhere on the
            // row selects the answer.
            bt_resposta.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if(mAdapterOnClickListener != null){
                // Nothing happens when no listener was set.
                mAdapterOnClickListener.onAdapterOnClickListener(view,getPosition());
            }
        }
    }
}
