/*
 * Runs a quiz one question at a time. Each question takes one tapped answer, which is colored,
 * sent to the server, and then replaced by the next question. The quiz comes whole as the "quiz"
 * extra or is fetched by the "quiz_id" extra; with neither, the screen finishes with RESULT_OK.
 * CreateQuestion draws the question at index page, with its answers in a RecyclerView whose
 * adapter calls back onAdapterOnClickListener. That method moves page forward and, after a short
 * delay, opens PontuacaoActivity for a correct answer and then either draws the next question or
 * finishes.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Quiz_API;
import com.valtenia.tecnologia.SICITE.Adapter.RespostaQuizAdapter;
import com.valtenia.tecnologia.SICITE.Classes.QuestaoQuiz;
import com.valtenia.tecnologia.SICITE.Classes.Quiz;
import com.valtenia.tecnologia.SICITE.Classes.RespostaQuiz;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.POJO.Resposta;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class QuizActivity extends BaseActivity implements AdapterOnClickListener {
    private LinearLayout mProgressBar;
    private RecyclerView mRecycler;
    private RespostaQuizAdapter mAdapter;
    private String mQuizId;
    private Quiz mQuiz;
    private ImageView mLogo;
    private TextView mTitle;
    /**
     * Index of the current question, starting at 0. It is raised as soon as an answer is tapped,
     * so in the delayed step it already points at the next question.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar = (LinearLayout) findViewById(R.id.progress_bar);
        mLogo = (ImageView) findViewById(R.id.img_logo);

        // A full "quiz" extra takes priority; "quiz_id" is fetched only when no quiz object was
        // passed.
        mQuiz = (Quiz) getIntent().getSerializableExtra("quiz");
        mQuizId = getIntent().getStringExtra("quiz_id");

        if (mQuiz != null) {
            setActionBarTitle(mQuiz.Titulo);
            if (mQuiz.Patrocinador != null)
                ImageUtils.LoadImageByUrl(getBaseContext(), mQuiz.Patrocinador.Logo, mLogo);
            CreateQuestion();
        } else if (mQuizId != null && !mQuizId.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
            Retrofit retrofit = ServiceGenerator.retrofit();
            Quiz_API api = retrofit.create(Quiz_API.class);
            Call<Quiz> call = api.GetById(ServiceGenerator.getHeaders(getBaseContext()), mQuizId);
            call.enqueue(new Callback<Quiz>() {
                @Override
                public void onResponse(Call<Quiz> call, Response<Quiz> response) {
                    // A failed fetch leaves the screen open and empty, with only a toast.
                    if (response == null || !response.isSuccessful()) {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "Não foi possível abrir o QUIZ", Toast.LENGTH_LONG).show();
                        return;
                    }

                    mQuiz = response.body();
                    setActionBarTitle(mQuiz.Titulo);

                    if (mQuiz.Patrocinador != null && mQuiz.Patrocinador.Logo != null && !mQuiz.Patrocinador.Logo.isEmpty())
                        ImageUtils.LoadImageByUrl(QuizActivity.this, mQuiz.Patrocinador.Logo, mLogo);

                    // A quiz the user has already answered ends the screen with RESULT_OK.
                    if (mQuiz.Respondido) {
                        Toast.makeText(getBaseContext(), "Você já respondeu a esse QUIZ", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    setActionBarTitle(mQuiz.Titulo);
                    CreateQuestion();
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<Quiz> call, Throwable t) {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), "Não foi possível abrir o QUIZ", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void CreateQuestion() {
        if (mQuiz.Questoes != null && mQuiz.Questoes.size() > 0) {
            // page is always below the question count here: the first call runs with 0, and later
            // calls run only after the "page < size" check.
            QuestaoQuiz questaoQuiz = mQuiz.Questoes.get(page);
            mTitle = (TextView) findViewById(R.id.tv_pergunta);
            mTitle.setText(questaoQuiz.Titulo);

            // A new adapter is built for every question. This brings back the click listener that
            // the answer handler removed.
            mAdapter = new RespostaQuizAdapter(this, questaoQuiz.Respostas);
            mAdapter.setmAdapterOnClickListener(this);

            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRecycler = (RecyclerView) findViewById(R.id.rv_respostas);
            mRecycler.setLayoutManager(manager);
            mRecycler.setHasFixedSize(true);
            mRecycler.setAdapter(mAdapter);
        } else {
            // A quiz with no questions closes without setting a result, so the caller gets
            // RESULT_CANCELED unless a result was set earlier.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home button reports RESULT_CANCELED, which tells the caller the quiz was
                // left, not finished.
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_quiz;
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        final RespostaQuiz resposta = mAdapter.getResposta(position);
        final Button bt = (Button) view;
        // One answer a question: further taps on it are ignored until the next one is drawn.
        mAdapter.setmAdapterOnClickListener(null);

        // Example with 3 questions: answering the first sets page to 1, so question index 1 is
        // drawn. Answering the third sets page to 3; "3 < 3" fails and "3 == 3" finishes with
        // RESULT_OK.
        page++;

        changeButtonColor(bt, resposta.Correta);

        // The 650 ms delay keeps the colored button visible before the screen moves on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resposta.Correta) {
                    Intent i = new Intent(QuizActivity.this, PontuacaoActivity.class);
                    // Every correct answer passes the quiz's total Pontos, not a per-question
                    // value.
                    i.putExtra("pontos", mQuiz.Pontos);
                    startActivity(i);
                }
                if (page < mQuiz.Questoes.size())
                    CreateQuestion();
                if (mQuiz.Questoes.size() == page) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, 650);

        // The answer is sent while the delay runs. A successful response is ignored; a failed call
        // closes the screen.
        Retrofit retrofit = ServiceGenerator.retrofit(Resposta.class);
        Quiz_API api = retrofit.create(Quiz_API.class);

        Resposta answer = new Resposta();
        // The chosen answer's numeric Id is sent as a string.
        answer.choice_id = String.valueOf(resposta.Id);

        Call<Void> call = api.Answers(ServiceGenerator.getHeaders(this), answer);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                finish();
            }
        });
    }

    private void changeButtonColor(Button bt, boolean correctAnswer) {
        int background;
        if (correctAnswer) {
            background = R.drawable.bg_button_solid_verde80;
        } else {
            background = R.drawable.bg_button_solid_vermelho80;
        }

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bt.setBackground(ContextCompat.getDrawable(this, background));
        } else {
            bt.setBackgroundDrawable(ContextCompat.getDrawable(this, background));
        }
    }
}
