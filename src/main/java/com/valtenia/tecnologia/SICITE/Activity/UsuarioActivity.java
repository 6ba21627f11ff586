/*
 * Shows one person's profile: avatar, name, role line, a friend-request button, a chat button and
 * two tabs with details and posts. onCreate takes the person either whole from the launching
 * intent or, given only a positive id, from the server. Only after that does it call
 * printUserInfo, which fills the views and builds the tab pager through CreateAdapterTab. The
 * request button has three states read from the loaded user: already friends hides it, already
 * requested shows the pending icon, and otherwise a tap runs SolicitarAmizade. setIconSolicitacao
 * swaps that icon both when the profile is drawn and when a request is sent or fails to go out.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.valtenia.tecnologia.SICITE.API.Solicitacao_API;
import com.valtenia.tecnologia.SICITE.API.Usuario_API;
import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.Classes.Solicitacao;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.APIError;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_feed;
import com.valtenia.tecnologia.SICITE.TabFragment.Perfil_tab_informacoes;
import com.valtenia.tecnologia.SICITE.Utils.ErrorUtils;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UsuarioActivity extends BaseActivity {
    /**
     * Intent extra keys: usuarioId carries an int id to fetch, and usuarioS carries a serialized
     * Usuario to show without a network call. When both are present, the serialized one wins
     * because it is checked first.
     */
    public final static String usuarioId = "usuarioId";
    public final static String usuarioS = "usuario";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FrameLayout bt_adicionar, bt_chat, bt_ranking;
    private Usuario userAut;
    private Firebase mFirebase;

    /**
     * The profile being shown, assigned in onCreate or by the fetch callback. printUserInfo and
     * the click handlers it installs all read it, which is why printUserInfo is only called once
     * it is assigned.
     */
    private Usuario mUsuario;
    private int mUsuarioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Firebase.setAndroidContext(this);
        mFirebase = new Firebase(ServiceGenerator.FIREBASE_URL);
        setActionBarTitle(R.string.title_pessoa);
        userAut = Authentication.getAuthenticated(this);
        // The spinner stays up until the user is shown, or the load fails.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // A full object in the intent skips the network, so the spinner shown just above is hidden
        // again at once.
        if(getIntent().getSerializableExtra(usuarioS)!= null){
            mUsuario = (Usuario) getIntent().getSerializableExtra(usuarioS);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            printUserInfo();
        }else if (getIntent().getIntExtra(usuarioId, 0)>0){
            mUsuarioId = getIntent().getIntExtra(usuarioId, 0);
            Retrofit retrofit = ServiceGenerator.retrofit(Usuario.class);
            Usuario_API api = retrofit.create(Usuario_API.class);
            // The call carries the session headers from ServiceGenerator and runs asynchronously.
            // The callbacks arrive later, so nothing after enqueue in onCreate can rely on
            // mUsuario being set.
            final Call<Usuario> usuarioCall = api.GetUserById(ServiceGenerator.getHeaders(this), mUsuarioId);
            usuarioCall.enqueue(new Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                    mUsuario = response.body();
                    // Only a successful response builds the screen. Any other outcome says the
                    // profile could not be loaded.
                    if(response.isSuccessful()){
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        printUserInfo();
                    } else onFailure(call, null);
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable t) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    Toast.makeText(UsuarioActivity.this, "Não foi possível carregar o perfil", Toast.LENGTH_LONG).show();
                }
            });
        }
        else finish();
    }

    /**
     * Fills the header views and the tab pager from mUsuario. The three buttons are also looked up
     * here, so those fields stay null until a profile has been loaded.
     */
    private void printUserInfo() {
        final PorterShapeImageView iv_perfil = (PorterShapeImageView) findViewById(R.id.iv_perfil);
        final TextView tx_nome = (TextView) findViewById(R.id.tx_nome);
        final TextView tx_cargo = (TextView) findViewById(R.id.tx_cargo);
        bt_adicionar = (FrameLayout) findViewById(R.id.bt_addAmigo);
        bt_chat = (FrameLayout) findViewById(R.id.bt_chat);
        bt_ranking = (FrameLayout) findViewById(R.id.bt_ranking);

        // Friend state picks one of three branches, and only the last one attaches a click
        // listener. For a friend the button is hidden; for someone already requested it shows the
        // pending icon but does nothing on tap.
        if (mUsuario.Amigos){
            bt_adicionar.setVisibility(View.GONE);
        }
        else if (mUsuario.Solicitado){
            setIconSolicitacao(R.drawable.ic_query_builder_black_36dp);
        }else{
            bt_adicionar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SolicitarAmizade();
                }
            });
        }

        tx_nome.setText(mUsuario.Nome);
        // A null or empty role hides the role line instead of leaving a blank gap.
        if (mUsuario.Cargo!= null && !mUsuario.Cargo.isEmpty())
            tx_cargo.setText(mUsuario.Cargo);
        else tx_cargo.setVisibility(View.GONE);

        ImageUtils.LoadImageByUrl(this, mUsuario.Avatar, iv_perfil);
        bt_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IniciaChat();
            }
        });

        // Tapping the avatar opens the full image, passing the avatar view together with the same
        // Avatar URL used to load it.
        iv_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePostActivity.launch(UsuarioActivity.this, iv_perfil, mUsuario.Avatar);
            }
        });
        // Both tabs must exist before CreateAdapterTab runs, because the adapter takes its page
        // count from tabLayout.getTabCount(), which is 2 here.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Informações"));
        tabLayout.addTab(tabLayout.newTab().setText("Feed"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.tab_pager);
        // Creating the tab pager adapter
        CreateAdapterTab(mUsuario.Postagens);
    }

    /**
     * The chat screen receives the user id as a String under the key UsuarioId; for example, Id 42
     * is sent as "42".
     */
    private void IniciaChat() {
        Intent intent = new Intent(UsuarioActivity.this, ChatActivity.class);
        intent.putExtra("UsuarioId", String.valueOf(mUsuario.Id));
        startActivity(intent);

    }

    /**
     * The icon switches to pending before the call is sent, and back if the call cannot be made.
     */
    private void SolicitarAmizade() {
        Retrofit retrofit = ServiceGenerator.retrofit();
        Solicitacao_API api = retrofit.create(Solicitacao_API.class);
        // Set before enqueue so the tap gives feedback at once. onFailure puts the add icon back
        // when the call never completes. A server reply with an error status keeps the pending
        // icon and shows the parsed errors instead.
        setIconSolicitacao(R.drawable.ic_query_builder_black_36dp);
        Call<Solicitacao> call = api.Send(ServiceGenerator.getHeaders(this), mUsuario.Id);
        call.enqueue(new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {
                if(response.isSuccessful()){
                    // Retorno sucesso
                    Toast.makeText(UsuarioActivity.this, "Solicitação de amizade enviada!", Toast.LENGTH_SHORT).show();

                }else{
                    // Retorno Erro
                    APIError error = ErrorUtils.parseError(response);
                    // The error body is parsed into an APIError, which then displays its own
                    // messages in this activity.
                    error.ShowErrors(UsuarioActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {
                setIconSolicitacao(R.drawable.ic_person_add_36dp);
                Toast.makeText(UsuarioActivity.this, "Não foi possível enviar a solicitação", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The icon view is looked up on every call, so this works before printUserInfo has run as well
     * as after.
     */
    private void setIconSolicitacao(int icone){
        ImageView iconSolicitacao = (ImageView) findViewById(R.id.ic_solicitacao);
        iconSolicitacao.setImageDrawable(ContextCompat.getDrawable(this, icone));
    }

    /**
     * Links pager and tabs in both directions: TabLayoutOnPageChangeListener moves the tab
     * indicator when the pager is swiped, and onTabSelected moves the pager when a tab is tapped.
     */
    private void CreateAdapterTab(List<Publicacao> postagens) {
        PagerUsuarioAdapter adapter = new PagerUsuarioAdapter(getSupportFragmentManager(),
                tabLayout.getTabCount(), postagens, mUsuario);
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

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_usuario;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home arrow behaves like Back. The item is still passed to the base class
            // afterwards, and its result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds pages on demand for the ViewPager. Position 0 is the information tab for the user,
     * and position 1 is the feed of the user's posts, created with the flag false. getCount limits
     * the pager to the tab count given at construction.
     */
    class PagerUsuarioAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        List<Publicacao> mList;
        private Usuario mUsuario;

        public PagerUsuarioAdapter(FragmentManager fm, int NumOfTabs, List<Publicacao> lista, Usuario user) {
            super(fm);
            this.mList = lista;
            this.mNumOfTabs = NumOfTabs;
            this.mUsuario = user;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = Perfil_tab_informacoes.newInstance(mUsuario);
                    break;

                case 1:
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
