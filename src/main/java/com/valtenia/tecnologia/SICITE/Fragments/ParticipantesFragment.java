package com.valtenia.tecnologia.SICITE.Fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.TabFragment.Amigos_tab_Fragment;
import com.valtenia.tecnologia.SICITE.TabFragment.Solicitacoes_tab_Fragment;
import com.valtenia.tecnologia.SICITE.TabFragment.Usuarios_tab_Fragment;

import java.util.List;

public class ParticipantesFragment extends MainFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Usuario mUsuario;
    private SearchView searchView;
    private View vw;
    /**
     * Key for the starting tab, set only through newInstance(String); null leaves the first tab
     * selected.
     */
    private String start;

    public ParticipantesFragment() {
    }

    public static ParticipantesFragment newInstance() {
        ParticipantesFragment fragment = new ParticipantesFragment();
        return fragment;
    }

    /**
     * Stores the key on the instance field rather than in the arguments. Only "solicitacao" has an
     * effect; any other value leaves the first tab selected.
     */
    public static ParticipantesFragment newInstance(String startTab) {
        ParticipantesFragment fragment = new ParticipantesFragment();
        fragment.start = startTab;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCustomBackground();
        setCustomToolbar(R.string.menu_pessoas);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        mUsuario = Authentication.getAuthenticated(getActivity());

        ShowProgressBar();
        tabLayout = (TabLayout) vw.findViewById(R.id.tab_layout);
        TabLayout.Tab tabTodos = tabLayout.newTab();
        TabLayout.Tab tabContatos = tabLayout.newTab();
        TabLayout.Tab tabSolicitacoes = tabLayout.newTab();

        tabTodos.setText("Todos");
        tabContatos.setText("Contatos");
        tabSolicitacoes.setText("Solicitações");
        tabLayout.addTab(tabTodos);
        tabLayout.addTab(tabContatos);
        tabLayout.addTab(tabSolicitacoes);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) vw.findViewById(R.id.tab_pager);

        // Without an authenticated user the tabs still show, but the pager has no adapter, so no
        // tab content is created.
        if (mUsuario != null) {
            CreateAdapterTab();
        }

        // Runs after CreateAdapterTab, so the tab listener is already in place and selecting index
        // 2 also moves the pager to the requests page.
        if (start != null)
            if (start.equals("solicitacao"))
                tabLayout.getTabAt(2).select();

        return vw;
    }

    private void CreateAdapterTab() {
        // The page count is taken from the tabs added in onCreateView, so adding or removing a tab
        // there changes which positions getItem is asked for.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // Keeps the tab indicator following swipes; the OnTabSelectedListener below handles the
        // other direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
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

    class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;
        List<Usuario> mList;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 follow the order in which the tabs were added; the pager only
            // asks for positions below getCount(), which is 3 here.
            MainFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = Usuarios_tab_Fragment.newInstance();
                    break;

                case 1:
                    fragment = Amigos_tab_Fragment.newInstance();
                    break;
                case 2:
                    fragment = Solicitacoes_tab_Fragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
