/*
 * Lists quizzes with title, point value and an icon telling whether each was answered and whether
 * correctly. Rows bind directly from mList. Taps pass the row position to an optional
 * AdapterOnClickListener, which can read the quiz back with getQuiz.
 */
package com.valtenia.tecnologia.SICITE.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Quiz;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;

import java.util.List;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.QuizViewHolder> {

    public LayoutInflater mInflater;
    public List<Quiz> mList;
    public Context mContext;
    private AdapterOnClickListener mAdapterOnClickListener;

    public QuizAdapter(Context c, List<Quiz> lista) {
        this.mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = lista;
        this.mContext = c;
    }

    public void setmAdapterOnClickListener(AdapterOnClickListener mAdapterOnClickListener) {
        this.mAdapterOnClickListener = mAdapterOnClickListener;
    }


    @Override
    public QuizViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /*Inflar o layout*/
        View view = mInflater.inflate(R.layout.item_quiz, parent, false);
        /*Instanciar o view holder*/
        QuizViewHolder holder = new QuizViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(QuizViewHolder holder, int position) {
        Quiz quiz = mList.get(position);
        // For Pontos 10 the text is "10 pontos".
        String pontos = String.valueOf(quiz.Pontos) + " pontos";
        holder.tv_titulo.setText(quiz.Titulo);
        holder.tv_pontos.setText(pontos);
        // Answered correctly gets a green check, answered wrongly a red cross, and not answered a
        // help icon in the primary color. Each branch sets both drawable and tint, so a recycled
        // row never keeps the previous quiz's look.
        if (quiz.Respondido && quiz.RespondidoCorreto) {
            holder.img_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_done_white_24dp));
            holder.img_icon.setColorFilter(Color.GREEN);
        } else if (quiz.Respondido) {
            holder.img_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_close_black_24dp));
            holder.img_icon.setColorFilter(Color.RED);
        } else {
            // Also chosen when RespondidoCorreto is true but Respondido is false, since
            // correctness counts only for answered quizzes.
            holder.img_icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_help_black_24dp));
            holder.img_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }
    }

    public Quiz getQuiz(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class QuizViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_titulo, tv_pontos;
        public ImageView img_icon;


        public QuizViewHolder(View itemView) {
            super(itemView);
            tv_titulo = (TextView) itemView.findViewById(R.id.tv_titulo);
            tv_pontos = (TextView) itemView.findViewById(R.id.tv_pontos);
            // The status icon uses the layout's img_perfil id.
            img_icon = (ImageView) itemView.findViewById(R.id.img_perfil);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (mAdapterOnClickListener != null) {
                // Nothing is sent when no listener was set.
                mAdapterOnClickListener.onAdapterOnClickListener(view, getPosition());
            }
        }
    }
}
