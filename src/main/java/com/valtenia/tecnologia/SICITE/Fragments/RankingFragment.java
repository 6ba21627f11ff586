/*
 * Shows the ranking list from Ranking_API.GetRanking, fills a top-three header from the first
 * entries and opens UsuarioActivity for a tapped row. onCreateView inflates the layout into vw,
 * shows the progress bar and enqueues the request. On success, when validarIsVisivel() holds, the
 * callback stores the body in mList, attaches a RankingAdapter with this fragment as click
 * listener and calls PrintFirstsRanking. PrintFirstsRanking and the click handler both read mList,
 * so they rely on that callback having run first.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.API.Ranking_API;
import com.valtenia.tecnologia.SICITE.Activity.UsuarioActivity;
import com.valtenia.tecnologia.SICITE.Adapter.RankingAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Ranking;
import com.valtenia.tecnologia.SICITE.Interface.AdapterOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RankingFragment extends MainFragment implements AdapterOnClickListener {

    private List<Ranking> mList;
    private RankingAdapter mAdapter;

    private RecyclerView mRecycler;

    /**
     * Root view kept so PrintFirstsRanking, called later from the network callback, can look up
     * the header views.
     */
    private View vw;

    public RankingFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty Bundle; this class reads no arguments from it.
     */
    public static RankingFragment newInstance() {
        RankingFragment fragment = new RankingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Toolbar and background are set on every start, so they are restored when the fragment
        // returns to the foreground.
        setCustomToolbar(R.string.menu_ranking);
        setCustomBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vw = inflater.inflate(R.layout.fragment_ranking, container, false);

        // Both callbacks hide this again, whatever the outcome of the request.
        ShowProgressBar();

        mRecycler = (RecyclerView) vw.findViewById(R.id.rv_ranking);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(true);

        Retrofit retrofit = ServiceGenerator.retrofit();
        Ranking_API api = retrofit.create(Ranking_API.class);
        // Auth headers from ServiceGenerator.getHeaders go with the request; the callback arrives
        // asynchronously on the main thread.
        Call<List<Ranking>> call = api.GetRanking(ServiceGenerator.getHeaders(getActivity()));
        call.enqueue(new Callback<List<Ranking>>() {
            @Override
            public void onResponse(Call<List<Ranking>> call, Response<List<Ranking>> response) {
                if (response.isSuccessful()) {
                    // Results are applied only when validarIsVisivel() returns true; otherwise the
                    // body is dropped.
                    if (validarIsVisivel()) {
                        mList = response.body();
                        mAdapter = new RankingAdapter(getActivity(), mList);
                        mAdapter.setmAdapterOnClickListener(RankingFragment.this);
                        mRecycler.setAdapter(mAdapter);
                        // Must come after mList is assigned, since the header reads its first
                        // three entries.
                        PrintFirstsRanking();
                    }
                }
                // Runs for unsuccessful HTTP codes too, so the spinner never stays up after a
                // server error.
                HiddenProgressBar();
            }

            @Override
            public void onFailure(Call<List<Ranking>> call, Throwable t) {
                // On failure the list and header stay empty; only the spinner is hidden.
                HiddenProgressBar();
            }
        });

        return vw;
    }

    private void PrintFirstsRanking()
    {
        PorterShapeImageView img1 = (PorterShapeImageView)vw.findViewById(R.id.img_user_1);
        PorterShapeImageView img2 = (PorterShapeImageView)vw.findViewById(R.id.img_user_2);
        PorterShapeImageView img3 = (PorterShapeImageView)vw.findViewById(R.id.img_user_3);

        TextView tv_pts1 = (TextView)vw.findViewById(R.id.tv_pontos1);
        TextView tv_pts2 = (TextView)vw.findViewById(R.id.tv_pontos2);
        TextView tv_pts3 = (TextView)vw.findViewById(R.id.tv_pontos3);

        TextView tv_nome1 = (TextView)vw.findViewById(R.id.tv_nome1);
        TextView tv_nome2 = (TextView)vw.findViewById(R.id.tv_nome2);
        TextView tv_nome3 = (TextView)vw.findViewById(R.id.tv_nome3);

        // The ranking may hold fewer than three users
        Ranking user1 = mList.size() > 0 ? mList.get(0) : null;
        Ranking user2 = mList.size() > 1 ? mList.get(1) : null;
        Ranking user3 = mList.size() > 2 ? mList.get(2) : null;

        // A slot without an entry keeps whatever the layout shows. For example, with two entries
        // user3 is null, so img3, tv_nome3 and tv_pts3 are left untouched.
        if(user1 != null)
        {
            ImageUtils.LoadImageByUrl(getActivity(), user1.Avatar, img1);
            tv_nome1.setText(user1.Nome);
            // String.valueOf is needed because setText(int) would treat the points number as a
            // string resource ID.
            tv_pts1.setText(String.valueOf(user1.Pontos));
        }
        if(user2 != null)
        {
            ImageUtils.LoadImageByUrl(getActivity(), user2.Avatar, img2);
            tv_nome2.setText(user2.Nome);
            tv_pts2.setText(String.valueOf(user2.Pontos));
        }
        if(user3 != null)
        {
            ImageUtils.LoadImageByUrl(getActivity(), user3.Avatar, img3);
            tv_nome3.setText(user3.Nome);
            tv_pts3.setText(String.valueOf(user3.Pontos));
        }
    }

    @Override
    public void onAdapterOnClickListener(View view, int position) {
        // The position indexes mList directly, which matches the adapter's rows because the
        // adapter was built from this same list.
        Ranking rank = mList.get(position);
        Intent intent = new Intent(getActivity(), UsuarioActivity.class);
        // The tapped user's UserId travels under the key "usuarioId".
        intent.putExtra("usuarioId", rank.UserId);
        startActivity(intent);
    }
}
