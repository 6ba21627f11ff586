/*
 * Fetches exhibitors grouped under headings and shows them as a sectioned vertical list, then
 * opens a detail screen when one is tapped. onCreateView starts the request and returns at once.
 * The Retrofit callback later fills the shared SectionedRecyclerViewAdapter with one
 * ExpositorAdapter section per heading and attaches it to the RecyclerView. Each section reports
 * taps back to this fragment through SectionOnClickListener. onAdapterOnClickListener then
 * launches ExpositorActivity with the tapped Expositor.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtenia.tecnologia.SICITE.API.Expositor_API;
import com.valtenia.tecnologia.SICITE.Activity.ExpositorActivity;
import com.valtenia.tecnologia.SICITE.Adapter.ExpositorAdapter;
import com.valtenia.tecnologia.SICITE.Classes.Expositor;
import com.valtenia.tecnologia.SICITE.Interface.SectionOnClickListener;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ExpositoresFragment extends MainFragment implements SectionOnClickListener {
    private View mView;
    private RecyclerView mRecycler;
    private List<Expositor> mList;
    /**
     * Created once per view creation, before the request is sent, so the callback only adds
     * sections to it.
     */
    private SectionedRecyclerViewAdapter mAdapter;

    @Override
    public void onStart() {
        super.onStart();
        setCustomToolbar(R.string.menu_expositor);
        setCustomBackground();
    }

    public static ExpositoresFragment newInstance() {
        Bundle args = new Bundle();
        ExpositoresFragment fragment = new ExpositoresFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_expositores, container, false);

        // The progress indicator stays up until the enqueued call reaches onResponse or onFailure.
        ShowProgressBar();
        mRecycler = (RecyclerView) mView.findViewById(R.id.rv_expositores);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(true);
        mAdapter = new SectionedRecyclerViewAdapter();
        Retrofit retrofit = ServiceGenerator.retrofit();
        Expositor_API api = retrofit.create(Expositor_API.class);
        // Sends the literal "category" argument; the reply is a map from heading text to the
        // exhibitors listed under it.
        Call<Map<String,List<Expositor>>> call = api.GetExpositores(ServiceGenerator.getHeaders(getActivity()),"category");
        call.enqueue(new Callback<Map<String, List<Expositor>>>() {
            @Override
            public void onResponse(Call<Map<String, List<Expositor>>> call, Response<Map<String, List<Expositor>>> response) {
                // If validarIsVisivel() returns false, no sections are added, but the empty
                // adapter is still attached below.
                if (response.isSuccessful() && validarIsVisivel()) {
                    for (Map.Entry<String, List<Expositor>> entry : response.body().entrySet()) {
                        // Each map key becomes the header over its rows, so a body {"A": [x, y],
                        // "B": [z]} yields two sections holding two and one rows, in the map's
                        // iteration order.
                        ExpositorAdapter section = new ExpositorAdapter(getActivity(), entry.getKey(), entry.getValue(), R.layout.section_header, R.layout.item_expositor);
                        section.setmAdapterOnClickListener(ExpositoresFragment.this);
                        mAdapter.addSection(section);
                    }
                }
                // Runs for every HTTP response, error status codes included, so onResponse always
                // leaves an adapter in place; onFailure attaches none.
                mRecycler.setAdapter(mAdapter);
                HiddenProgressBar();
            }
            @Override
            public void onFailure(Call<Map<String, List<Expositor>>> call, Throwable t) {
                HiddenProgressBar();
            }
        });
        return mView;
    }

    @Override
    public void onAdapterOnClickListener(View view, int position, Object object) {
        // Sections hand back the tapped item itself rather than a flat position, so this cast
        // relies on every section holding Expositor objects.
        final Expositor expositor = (Expositor) object;
        Intent i = new Intent(getActivity(), ExpositorActivity.class);
        i.putExtra("expositor",expositor);
        startActivity(i);
    }
}
