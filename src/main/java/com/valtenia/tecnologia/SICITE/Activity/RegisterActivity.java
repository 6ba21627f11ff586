/*
 * Creates a new account from name, e-mail and password fields. The register button calls
 * CadastrarUsuario, which first runs ValidarCampos and sends the Register request only when all
 * three fields are filled. On success, the returned Authentication is stored with the typed e-mail
 * and the user moves on to complete their profile, closing this screen. On a rejected request,
 * each server error is shown as a toast.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valtenia.tecnologia.SICITE.API.Usuario_API;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.APIError;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ErrorUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.valtenia.tecnologia.SICITE.Utils.UsuarioUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RegisterActivity extends AppCompatActivity {
    private Authentication authentication;
    private Retrofit mRetrofit;

    private Button bt_cadastrar;
    private EditText et_nome;
    private EditText et_email;
    private EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Transition names are set so a shared-element transition can pair these views with views
        // that carry the same names.
        ViewCompat.setTransitionName(findViewById(R.id.logo), "Logo");
        ViewCompat.setTransitionName(findViewById(R.id.activity_login), "Background");
        ViewCompat.setTransitionName(findViewById(R.id.et_email), "Email");
        ViewCompat.setTransitionName(findViewById(R.id.et_senha), "Senha");
        ViewCompat.setTransitionName(findViewById(R.id.bt_cadastrar), "Logar");
        ViewCompat.setTransitionName(findViewById(R.id.bt_login), "Cadastrar");

        bt_cadastrar = (Button) findViewById(R.id.bt_cadastrar);
        et_nome = (EditText) findViewById(R.id.et_nome);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_senha);

        bt_cadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CadastrarUsuario();
            }
        });

        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void CadastrarUsuario() {
        boolean camposPreenchidos = ValidarCampos();
        if (camposPreenchidos) {
            mRetrofit = ServiceGenerator.retrofit(Usuario.class);
            Usuario_API api = mRetrofit.create(Usuario_API.class);
            // The progress bar stays visible on success, because the screen closes; on an error or
            // a failed call it is hidden again.
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

            Usuario user = new Usuario(et_email.getText().toString(), et_nome.getText().toString(), et_password.getText().toString());
            Call<Authentication> authenticationCall = api.Register(user);
            authenticationCall.enqueue(new Callback<Authentication>() {
                @Override
                public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                    // The body is read before the success check, so on an error response
                    // authentication holds null and is not used.
                    authentication = response.body();

                    if (response.isSuccessful()) {
                        // The stored authentication gets the e-mail typed in the field before it
                        // is saved as the signed-in user.
                        authentication.Email = et_email.getText().toString();
                        UsuarioUtils.setUsuarioAutenticado(getApplicationContext(), authentication);
                        Intent i = new Intent(getApplicationContext(), CompletarPerfilActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        APIError apiError = ErrorUtils.parseError(response);
                        // Each server message gets its own toast; an empty list shows nothing.
                        if (apiError.getErrors().size() > 0) {
                            for (String error : apiError.getErrors()) {
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Authentication> call, Throwable t) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * All three fields are checked, not just the first empty one, so each empty field shows its
     * error at once. Example: with name and password empty, both get an error and false is
     * returned. Text made only of spaces counts as filled.
     */
    private boolean ValidarCampos() {
        boolean retorno = true;
        if (et_nome.getText().toString().isEmpty()) {
            et_nome.setError("Digite seu nome completo");
            retorno = false;
        }
        if (et_email.getText().toString().isEmpty()) {
            et_email.setError("Digite seu e-mail");
            retorno = false;
        }
        if (et_password.getText().toString().isEmpty()) {
            et_password.setError("Digite uma senha");
            retorno = false;
        }
        return retorno;
    }

}
