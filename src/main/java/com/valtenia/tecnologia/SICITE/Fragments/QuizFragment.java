/*
 * Shows a vertical list of Quiz items fetched with Quiz_API.GetAllQuiz and opens QuizActivity for
 * a tapped quiz whose Respondido flag is false. When that activity returns RESULT_OK, the list is
 * fetched again. onCreateView inflates the layout, shows the progress bar and enqueues the first
 * request. Its callback builds a QuizAdapter, with this fragment as click listener, but only when
 * validarIsVisivel() holds. onActivityResult reuses that adapter by swapping its mList and calling
 * notifyDataSetChanged, so it depends on the first load having created mAdapter.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.API.Quiz_API;
import com.valtenia.tecnologia.SICITE.Activity.QuizActivity;
import com.valtenia.tecnologia.SICITE.Adapter.QuizAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Quiz;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class QuizFragment extends MainFragment implements AdapterOnClickListener {
    private View mView;

    private TextView tv_titlePage;
    private RecyclerView mRecycler;

    private List<Quiz> mList;
    private QuizAdapter mAdapter;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult; both
     * sites must use this value for the refresh to run.
     */
    private static int REQUEST_QUIZ = 1998;

    @Override
    public void onStart() {
        super.onStart();

        setCustomToolbar(R.string.title_quiz);
        setCustomBackground();
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay.
     */
    public QuizFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty Bundle; this class reads no arguments from it.
     */
    public static QuizFragment newInstance() {
        Bundle args = new Bundle();
        QuizFragment fragment = new QuizFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_expositores, container, false);

        // Shown before the request is enqueued; both callbacks hide it whether the call succeeded,
        // returned an error code or failed.
        ShowProgressBar();

        tv_titlePage = (TextView) mView.findViewById(R.id.tv_title);
        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_expositores);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(manager);
        // Tells RecyclerView that content changes don't alter its own size, so it can skip
        // re-measuring itself on updates.
        mRecycler.setHasFixedSize(true);
        int sdk = android.os.Build.VERSION.SDK_INT;
        // setBackground exists only from API 16 (JELLY_BEAN); older devices get the same drawable
        // through setBackgroundDrawable.
        if(sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mRecycler.setBackground(getResources().getDrawable(R.drawable.bg_infos_gray));
        } else {
            mRecycler.setBackgroundDrawable( getResources().getDrawable(R.drawable.bg_infos_gray) );
        }

        tv_titlePage.setText("Ganhe pontos a cada resposta correta!");
        // The title view is made visible here so the fixed heading shows above the list.
        tv_titlePage.setVisibility(View.VISIBLE);

        Retrofit retrofit = ServiceGenerator.retrofit();
        Quiz_API api = retrofit.create(Quiz_API.class);
        // Headers from ServiceGenerator.getHeaders go with the request; enqueue runs it
        // asynchronously and Retrofit delivers the callback on the main thread on Android.
        Call<List<Quiz>> call = api.GetAllQuiz(ServiceGenerator.getHeaders(getActivity()));
        call.enqueue(new Callback<List<Quiz>>() {
            @Override
            public void onResponse(Call<List<Quiz>> call, Response<List<Quiz>> response) {
                if (response.isSuccessful()) {

                    // The body is applied only when validarIsVisivel() returns true; otherwise it
                    // is dropped and only the progress bar is hidden.
                    if(validarIsVisivel()) {
                        mList = response.body();
                        mAdapter = new QuizAdapter(getActivity(), mList);
                        // Row taps then reach onAdapterOnClickListener with the tapped position.
                        mAdapter.setmAdapterOnClickListener(QuizFragment.this);
                        mRecycler.setAdapter(mAdapter);
                    }

                }
                // Reached for non-2xx responses too, so the spinner does not stay up after a
                // server error.
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<Quiz>> call, Throwable t) {
                // On network or conversion failure the list is left as it was; only the spinner is
                // hidden.
                HiddenProgressBar();
            }
        });


        return mView;
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        // The position indexes the adapter's current list, which onActivityResult may have
        // replaced since the first load.
        Quiz quiz = mAdapter.getQuiz(position);
        // Tapping a quiz whose Respondido is true does nothing.
        if(!quiz.Respondido)
        {
            Intent i = new Intent(getActivity(), QuizActivity.class);
            // Passed under the key "quiz"; putExtra with an object requires Quiz to be
            // Serializable or Parcelable.
            i.putExtra("quiz", quiz);
            startActivityForResult(i, REQUEST_QUIZ);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the quiz screen triggers a refetch; any other result leaves
        // the list unchanged.
        if (requestCode == REQUEST_QUIZ && resultCode == Activity.RESULT_OK)
        {
            Retrofit retrofit = ServiceGenerator.retrofit();
            Quiz_API api = retrofit.create(Quiz_API.class);
            Call<List<Quiz>> call = api.GetAllQuiz(ServiceGenerator.getHeaders(getActivity()));
            call.enqueue(new Callback<List<Quiz>>() {
                @Override
                public void onResponse(Call<List<Quiz>> call, Response<List<Quiz>> response) {
                    if (response.isSuccessful()) {
                        if(validarIsVisivel()) {
                            mList = response.body();
                            // Replaces the existing adapter's list in place instead of building a
                            // new adapter, which keeps the click listener registered;
                            // notifyDataSetChanged then rebinds every row.
                            mAdapter.mList = mList;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // Hidden on every response, successful or not.
                    HiddenProgressBar();
                }

                @Override
                public void onFailure(Call<List<Quiz>> call, Throwable t) {
                    HiddenProgressBar();
                }
            });
        }
    }
}
