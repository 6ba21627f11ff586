/*
 * Signs a user in to the web service, either with email and password or through the Facebook login
 * button, and then sends them to the next screen. Both paths send a request with Retrofit, store
 * the returned Authentication through UsuarioUtils, and branch on its CadastroCompleto flag. When
 * the flag is false, the profile-completion screen opens. When it is true, a second request
 * fetches the full user, writes this device's push token to Firebase, and opens MainActivity. The
 * shared progress bar is shown when a request starts and hidden on each error path.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.client.Firebase;
import com.valtenia.tecnologia.SICITE.API.Usuario_API;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.APIError;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ErrorUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.valtenia.tecnologia.SICITE.Utils.UsuarioUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements FacebookCallback so the LoginButton can deliver its result to onSuccess, onCancel or
 * onError. This only happens after onActivityResult forwards the activity result to
 * callbackManager.
 */
public class LoginActivity extends AppCompatActivity implements FacebookCallback<LoginResult> {

    // Struturas utilizadas para a chamada ao WebService com retrofit 2
    private Retrofit mRetrofit;
    private Usuario_API mApi;

    /**
     * Created in onCreate and registered with the LoginButton. Facebook results reach this
     * activity only through it.
     */
    private CallbackManager callbackManager;
    /**
     * Holds this activity so the anonymous click listeners can pass it to the transition and
     * Intent APIs, since inside them "this" is the listener.
     */
    private LoginActivity mActivity;

    /**
     * Last Authentication received from either sign-in path, overwritten by each response.
     */
    private Authentication auth;
    private EditText et_email;
    private EditText et_password;
    private Button bt_login;
    private LoginButton fb_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Alguns comandos a seguir são necessários para implementação do facebook callback
        callbackManager = CallbackManager.Factory.create();
        mActivity = this;

        // Define os nomes de transição do logo e do fundo
        ViewCompat.setTransitionName(findViewById(R.id.logo), "Logo");
        // These names match the "Logo" and "Background" pairs used when opening RegisterActivity,
        // so those views animate as shared elements.
        ViewCompat.setTransitionName(findViewById(R.id.activity_login), "Background");


        // Pré-configura variaveis para chamada ao webservice
        mRetrofit = ServiceGenerator.retrofit(Usuario.class);
        // Monta Api com as chamadas
        mApi = mRetrofit.create(Usuario_API.class);

        // Mapeia views para trabalhar nas mesmas no decorrer do método
        bt_login = (Button) findViewById(R.id.bt_logar);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_senha);
        fb_button = (LoginButton) findViewById(R.id.bt_facebook_login);

        // Permissões solicitadas ao facebook
        fb_button.setReadPermissions(Arrays.asList("email", "public_profile"));

        // Registra esta activity como callback do login do facebook
        fb_button.registerCallback(callbackManager, this);

        // Metodo executado após click no botão do facebook
        fb_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown only when no Facebook access token exists yet, so a
                // click while already logged in shows no spinner.
                if (AccessToken.getCurrentAccessToken() == null)
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            }
        });

        // Ouvinte do click em fazer cadastro, começa activity de registro do usuario quando chamado
        findViewById(R.id.bt_cadastro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views compartilhadas na transição entre a activity de LoginActivity e RegisterActivity
                Pair<View, String> p1 = Pair.create(findViewById(R.id.logo), "Logo");
                Pair<View, String> p2 = Pair.create(findViewById(R.id.activity_login), "Background");
                Pair<View, String> p3 = Pair.create(findViewById(R.id.et_email), "Email");
                Pair<View, String> p4 = Pair.create(findViewById(R.id.et_senha), "Senha");
                Pair<View, String> p5 = Pair.create(findViewById(R.id.bt_logar), "Logar");
                Pair<View, String> p6 = Pair.create(findViewById(R.id.bt_cadastro), "Cadastrar");

                // Six shared elements are passed, and each one animates only if the destination
                // gives a view the same transition name.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(mActivity, p1, p2, p3, p4, p5, p6);

                Intent intent = new Intent(mActivity, RegisterActivity.class);
                ActivityCompat.startActivity(mActivity, intent, options.toBundle());
            }
        });

        // Ouvinte para o click ao logar
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Autentica usuario
                AutenticarUsuario();
            }
        });

    }

    /**
     * Sends the typed credentials asynchronously. Retrofit on Android runs the callbacks on the
     * main thread, so they can touch views directly.
     */
    private void AutenticarUsuario() {

        // Mostra progressbar
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // Monta o usuario com o id do evento prefixado ao email
        Usuario sign = new Usuario(ServiceGenerator.EVENT_ID + "#" + et_email.getText().toString(), et_password.getText().toString() );

        // Chama o metodo para autenticar usuario do WebService
        Call<Authentication> authenticationCall = mApi.Signin(sign);
        // Executa a requisição de forma assíncrona
        authenticationCall.enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {

                // The body is read before the success check and is null for error responses, but
                // it is only used inside the success branch.
                auth = response.body();

                if(response.isSuccessful()) {

                    // The authentication is stored before the next request, because
                    // BuscarUsuarioAutenticado builds its headers from the context afterwards.
                    UsuarioUtils.setUsuarioAutenticado(getApplicationContext(), auth);

                    // An incomplete registration skips fetching the user and goes straight to
                    // profile completion.
                    if(auth.CadastroCompleto) {
                        BuscarUsuarioAutenticado();
                    } else {
                        CompletarPerfil();
                    }

                } else {
                    // On success the progress bar stays visible until the next activity replaces
                    // this one.
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    APIError apiError = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), apiError.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void BuscarUsuarioAutenticado() {
        // A second request asks the server for the full user behind the stored authentication.
        Call<Usuario> usuarioCall = mApi.GetUserAuthenticated(ServiceGenerator.getHeaders(getBaseContext()));

        usuarioCall.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {

                if(response.isSuccessful()) {
                    Usuario user = response.body();

                    // The steps run in order: store the user, publish the push token, then leave.
                    // So MainActivity starts with the user already saved.
                    Authentication.setAuthenticated(getBaseContext(), user);
                    updateTokenOnFirebase(user);

                    IniciaAplicativo();
                } else {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    APIError apiError = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(), apiError.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateTokenOnFirebase(Usuario user) {
        // Update token no firebase para esse usuario
        Firebase firebase = new Firebase(ServiceGenerator.FIREBASE_URL);
        // Writes the device's Firebase instance token to <EVENT_ID>/users/<user
        // Id>/credentials/token. Any earlier token at that path is replaced.
        firebase.child(String.valueOf(ServiceGenerator.EVENT_ID)).child("users").child(String.valueOf(user.Id)).child("credentials").child("token").setValue(FirebaseInstanceId.getInstance().getToken());
    }

    private void CompletarPerfil() {
        // Finaliza a activity atual e inicia a de completar perfil para o usuario autenticado
        Intent intent = new Intent(this, CompletarPerfilActivity.class);
        startActivity(intent);

        // Finishing removes the login screen from the back stack, so pressing back from the
        // profile screen does not return here.
        finish();
    }

    private void IniciaAplicativo() {
        // Finaliza a activity atual e inicia a MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        // Same as above, for MainActivity.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook SDK needs this forwarding. Without it, none of the FacebookCallback methods
        // run.
        super.onActivityResult(requestCode, resultCode, data);
        // Parte necessária da implementação do facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // A parte a seguir é referente ao callback do facebook
    // Executa quando retornado sucesso ao acessar o facebook
    @Override
    public void onSuccess(final LoginResult loginResult) {

        // Unlike mRetrofit in onCreate, this instance is built without the Usuario class argument.
        Retrofit retrofit = ServiceGenerator.retrofit();
        // Monta Api com as chamadas
        Usuario_API api = retrofit.create(Usuario_API.class);

        // The server exchanges the Facebook access token, together with the event id, for the
        // app's own Authentication.
        Call<Authentication> call = api.FacebookAuthentication(loginResult.getAccessToken().getToken(), ServiceGenerator.EVENT_ID);
        call.enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {

                if(response.isSuccessful()) {

                    auth = response.body();

                    UsuarioUtils.setUsuarioAutenticado(getApplicationContext(), auth);

                    // Same branching as the email path. A complete registration still needs the
                    // user fetch before MainActivity opens.
                    if(auth.CadastroCompleto)
                        BuscarUsuarioAutenticado();
                    else
                        CompletarPerfil();
                }

                // The progress bar is hidden after any response, including success. A non-success
                // response shows no message here.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // A network failure shows the throwable's own message rather than the fixed
                // connection text used elsewhere.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onCancel() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // Cancelling the Facebook dialog hides the progress bar and shows the same text as a
        // connection failure.
        Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor", Toast.LENGTH_SHORT).show();
    }

    // Executa quando acontecer algum erro ao acessar o facebook
    @Override
    public void onError(FacebookException error) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // The Facebook error is logged under the tag "Facebook error" and also shown to the user.
        Log.d("Facebook error", error.getMessage());
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
