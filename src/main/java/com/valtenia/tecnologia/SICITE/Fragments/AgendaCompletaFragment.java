/*
 * Shows the whole agenda as tabs over a pager. RefreshList asks the agenda service for a two-level
 * map, filtered by the current search text. It adds one tab for each outer key and then a final
 * "Favoritos" tab. Page i is an AgendaFragment built from the i-th outer value, and the last page
 * is an AgendaFavoritoFragment. Tabs and pages line up only because both follow the map's
 * insertion order. The search field is set when a query is submitted and cleared by the search
 * view's close button, and each of these refetches everything.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtenia.tecnologia.SICITE.API.Agenda_API;
import com.valtenia.tecnologia.SICITE.Classes.Agenda;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AgendaCompletaFragment extends MainFragment implements SearchView.OnQueryTextListener {
    /**
     * The filter sent with every fetch. It stays empty until a query is submitted, and the close
     * button resets it to empty.
     */
    private String search = "";
    private Usuario mUsuario;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Replaced by a new adapter on each successful refresh. Until then the pager keeps the
     * previous one.
     */
    private PagerAdapter mAdapter;
    private View vw;

    public AgendaCompletaFragment() {
    }

    public static AgendaCompletaFragment newInstance() {
        AgendaCompletaFragment fragment = new AgendaCompletaFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCustomBackground();
        setCustomToolbar(R.string.menu_agenda);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        // Read once per view. If it is null, the tabs still appear but no adapter is set, so the
        // pages stay blank.
        mUsuario = Authentication.getAuthenticated(getActivity());
        tabLayout = (TabLayout) vw.findViewById(R.id.tab_layout);

        // The fetch is asynchronous, so the view is returned with no tabs and is filled in later
        // by the callback.
        RefreshList();

        return vw;
    }

    private void RefreshList() {
        ShowProgressBar();
        // Old tabs are removed before the request, so a refresh never mixes old and new keys. The
        // pager's old adapter stays attached until the response replaces it.
        tabLayout.removeAllTabs();

        // ----------------------------------
        Retrofit retrofit = ServiceGenerator.retrofit(Agenda.class);
        Agenda_API service = retrofit.create(Agenda_API.class);
        // The body maps outer key to (inner key to items). LinkedHashMap keeps the server's key
        // order, which the tab order and PagerAdapter.getItem both depend on.
        Call<LinkedHashMap<String, LinkedHashMap<String, List<Agenda>>>> call = service.GetAllAgenda(ServiceGenerator.getHeaders(getActivity()), true, search);
        call.enqueue(new Callback<LinkedHashMap<String, LinkedHashMap<String, List<Agenda>>>>() {
            @Override
            public void onResponse(Call<LinkedHashMap<String, LinkedHashMap<String, List<Agenda>>>> call, Response<LinkedHashMap<String, LinkedHashMap<String, List<Agenda>>>> response) {
                // Runs before the checks, so the progress bar is hidden even when the result is
                // not drawn.
                HiddenProgressBar();
                // When the call fails or validarIsVisivel returns false, the views are left as
                // RefreshList left them, with no tabs.
                if (response.isSuccessful() && validarIsVisivel()) {
                    for (Map.Entry<String, LinkedHashMap<String, List<Agenda>>> entry : response.body().entrySet()) {
                        tabLayout.addTab(tabLayout.newTab().setText(entry.getKey()));
                    }
                    // Always added last, at an index equal to the number of outer keys. getItem
                    // treats every position at or past the map size as this tab.
                    tabLayout.addTab(tabLayout.newTab().setText("Favoritos"));
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                    viewPager = (ViewPager) vw.findViewById(R.id.tab_pager);
                    // setBackground only exists from API 16 (JELLY_BEAN). Older devices use the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        viewPager.setBackground(getResources().getDrawable(R.drawable.bg_infos_gray));
                    else viewPager.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_infos_gray));

                    if (mUsuario != null) CreateAdapterTab(response.body());
                }
            }

            @Override
            public void onFailure(Call<LinkedHashMap<String, LinkedHashMap<String, List<Agenda>>>> call, Throwable t) {
                HiddenProgressBar();
            }
        });
        // ----------------------------------
    }

    private void CreateAdapterTab(LinkedHashMap<String, LinkedHashMap<String, List<Agenda>>> lista) {
        // The tab count already includes Favoritos. For example, a body with 3 outer keys gives 4
        // tabs and 4 pages.
        mAdapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), lista);
        viewPager.setAdapter(mAdapter);
        // The two listeners keep the tabs and pager in sync in both directions: a swipe selects
        // the tab, and a tab tap moves the pager. The previous refresh's page listener goes first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // A setter, so this replaces the listener from the previous refresh instead of adding a
        // second one.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search item is made visible whenever the menu is prepared for this fragment.
        menu.findItem(R.id.action_search).setVisible(true);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // search_close_btn is the support SearchView's own clear button. Its default handler is
        // replaced below.
        ImageView btClose = (ImageView) searchView.findViewById(R.id.search_close_btn);

        searchView.setOnQueryTextListener(this);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false clears the text without firing onQueryTextSubmit, so the refetch
                // is started directly below.
                searchView.setQuery("", false); // Limpar o valor do search
                search = "";
                RefreshList();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.search = query;
        RefreshList();
        // Returning false leaves the SearchView's default submit handling in place, after the
        // refetch has started.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never refetches; only a submit or the close button does.
        return false;
    }


    /**
     * A FragmentStatePagerAdapter may destroy pages and ask getItem again, so every page has to be
     * rebuildable from its position.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Taken from tabLayout when the adapter is made, which is outer keys + 1.
         */
        int mNumOfTabs;
        LinkedHashMap<String, LinkedHashMap<String, List<Agenda>>> mList;

        public PagerAdapter(FragmentManager fm, int NumOfTabs, LinkedHashMap<String, LinkedHashMap<String, List<Agenda>>> lista) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            this.mList = lista;
        }

        @Override
        public Fragment getItem(int position) {
            MainFragment fragment;
            // With 2 outer keys and a count of 3, positions 0 and 1 become AgendaFragments for the
            // first and second values, and position 2 becomes favorites.
            if (position < mList.size()) {
                // Copies the values into a list on each call so they can be indexed by position.
                // This costs time proportional to the number of outer keys.
                LinkedHashMap<String, List<Agenda>> lista = new ArrayList<LinkedHashMap<String, List<Agenda>>>(mList.values()).get(position);
                fragment = AgendaFragment.newInstance(lista);
            } else {
                fragment = AgendaFavoritoFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }


}
