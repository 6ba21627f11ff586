/*
 * Shows the signed-in user's profile: a greeting with the first name, the avatar, and a two-tab
 * pager with an info tab and a feed of the user's own posts. The posts come from the Usuario
 * returned by Authentication.getAuthenticated, not from a network call. They pass through
 * CreateAdapterTab into the inner PagerAdapter. Tapping the avatar opens it in ImagePostActivity.
 * Without a user, only the empty tabs are shown.
 */
package com.valtenia.tecnologia.SICITE.Fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Activity.ImagePostActivity;
import com.valtenia.tecnologia.SICITE.Activity.MainActivity;
import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_editar_perfil;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_feed;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.List;

public class PerfilFragment extends MainFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Usuario mUsuario;
    private View mView;

    public PerfilFragment() {
    }

    public static PerfilFragment newInstance() {
        PerfilFragment fragment = new PerfilFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCustomToolbar(R.string.title_meuperfil);
        setCustomBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_perfil, container, false);
        mUsuario = Authentication.getAuthenticated(getActivity());

        tabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Informações"));
        tabLayout.addTab(tabLayout.newTab().setText("Feed"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) mView.findViewById(R.id.tab_pager);

        if (mUsuario != null) {
            CreateAdapterTab(mUsuario.Postagens);
            final PorterShapeImageView iv_perfil = (PorterShapeImageView) mView.findViewById(R.id.iv_perfil);
            TextView tx_nome = (TextView) mView.findViewById(R.id.tx_nome);

            iv_perfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast to MainActivity requires this fragment to be hosted in that
                    // activity. The tapped view is passed along with the avatar URL.
                    ImagePostActivity.launch((MainActivity) getActivity(), iv_perfil, mUsuario.Avatar);
                }
            });

            if (mUsuario.Nome != null) {
                // Only the first space-separated word of the name is bolded after the welcome
                // text, so "Maria Silva" gives the welcome string followed by <b>Maria</b>.
                String stringNome = getString(R.string.seja_bem_vindo) + " <b>" + mUsuario.Nome.split(" ")[0] + "</b> ";
                // Html.fromHtml turns the <b> tags into bold styling for the TextView.
                tx_nome.setText(Html.fromHtml(stringNome));
            }

            // Loads the avatar from its URL into the same view that the click handler passes on.
            ImageUtils.LoadImageByUrl(getActivity(), mUsuario.Avatar, iv_perfil);
        }
        return mView;
    }

    private void CreateAdapterTab(List<Publicacao> postagens) {
        // The tab count is read after both tabs were added in onCreateView, so it is 2 here.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), postagens, mUsuario);

        viewPager.setAdapter(adapter);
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

    /**
     * Stores the post list and user for the pages it builds. A FragmentStatePagerAdapter may
     * destroy and recreate pages, and each getItem call makes a fresh tab fragment from these
     * stored values.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;
        List<Publicacao> mList;
        private Usuario mUsuario;

        public PagerAdapter(FragmentManager fm, int NumOfTabs, List<Publicacao> lista, Usuario user) {
            super(fm);
            this.mList = lista;
            this.mNumOfTabs = NumOfTabs;
            this.mUsuario = user;
        }

        @Override
        public Fragment getItem(int position) {
            MainFragment fragment = null;

            switch (position) {
                case 0:
                    // Position 0 is the info tab and takes no data from this adapter.
                    fragment = Perfil_tab_editar_perfil.newInstance();
                    break;

                case 1:
                    // The feed tab gets the user's posts with false, while FeedFragment passes
                    // true to the same tab fragment.
                    fragment = Perfil_tab_feed.newInstance(mList, false);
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
