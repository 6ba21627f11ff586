/*
 * A signed-in user completes their profile here: the name is filled in from the session, an
 * existing photo is shown, and a new photo can be picked and cropped. Choosing a photo takes two
 * activity results: the gallery chooser returns an image, which is passed to the cropper, and the
 * cropper's result sets imageUri. Salvar checks the required fields, base64-encodes any cropped
 * photo and posts the form with the device's Firebase token. On success it marks the session user
 * as complete, writes Firebase credentials for the user the server returns, saves that user as
 * authenticated and goes to MainActivity. The home button logs out.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.valtenia.tecnologia.SICITE.API.Usuario_API;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.POJO.APIError;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.POJO.UserFirebase;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ErrorUtils;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.valtenia.tecnologia.SICITE.Utils.UsuarioUtils;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CompletarPerfilActivity extends BaseActivity {

    /**
     * Set only by a successful crop; null means no new photo, and Salvar then sends no image.
     */
    private Uri imageUri;

    private PorterShapeImageView iv_perfil;

    private EditText tb_nome;
    private EditText tb_cargo;
    private EditText tb_cidade;
    private EditText tb_estado;
    private EditText tb_empresa;
    private EditText tb_telefone;
    private EditText tb_site;
    private TextView tv_nome;

    /**
     * Request code that tells the gallery result apart from the cropper's result in
     * onActivityResult.
     */
    private static final int SELECT_PICTURE = 55;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.title_completarPerfil);

        // With no authenticated user there is nothing to fill in; the return keeps the rest of
        // onCreate from running on a finishing activity.
        if (Authentication.TokenAuthenticated == null) {
            finish();
            return;
        }

        tv_nome = (TextView) findViewById(R.id.tx_nome);
        iv_perfil = (PorterShapeImageView) findViewById(R.id.iv_perfil);
        tb_nome = (EditText) findViewById(R.id.et_nome);
        tb_cargo = (EditText) findViewById(R.id.et_cargo);
        tb_empresa = (EditText) findViewById(R.id.et_instituicao);
        tb_cidade = (EditText) findViewById(R.id.et_cidade);
        tb_estado = (EditText) findViewById(R.id.et_uf);
        tb_telefone = (EditText) findViewById(R.id.et_telefone);
        tb_site = (EditText) findViewById(R.id.et_site);

        // Greets by first name only, HTML-escaped before being wrapped in bold: "Ana Souza" shows
        // "Ana" in bold after the welcome text.
        Spanned stringNome = Html.fromHtml(getString(R.string.seja_bem_vindo) + " " +
                "<b>" + TextUtils.htmlEncode(Authentication.TokenAuthenticated.Nome.split(" ")[0]) + "</b> ");
        tv_nome.setText(stringNome);
        tb_nome.setText(Authentication.TokenAuthenticated.Nome);

        if (Authentication.TokenAuthenticated.Photo != null) {
            Picasso.with(this)
                    .load(Authentication.TokenAuthenticated.Photo)
                    .placeholder(R.drawable.mask_edit_image)
                    .error(R.drawable.mask_edit_image)
                    .into(iv_perfil);
            // When a photo already exists, the overlay that invites editing is hidden.
            findViewById(R.id.mask_editar).setVisibility(View.GONE);
        }

        findViewById(R.id.bt_editar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back to onActivityResult under SELECT_PICTURE.
                startActivityForResult(Intent.createChooser(intent, "Selecione uma imagem"), SELECT_PICTURE);
            }
        });

        findViewById(R.id.bt_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salvar();
            }
        });
    }

    private void Salvar() {
        boolean validador = ValidarCampos();
        if (validador) {
            // Shown here and hidden in both callbacks, so it clears on success, on an API error
            // and on a network failure.
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            String base64 = null;

            // A photo is uploaded only if a cropped image was chosen; otherwise base64 stays null.
            if (imageUri != null)
                base64 = ImageUtils.ConvertBitmapTo64(imageUri.getPath());

            Usuario user = new Usuario(
                    tb_nome.getText().toString(),
                    tb_empresa.getText().toString(),
                    tb_cargo.getText().toString(),
                    tb_telefone.getText().toString(),
                    tb_cidade.getText().toString(),
                    tb_estado.getText().toString(),
                    tb_site.getText().toString(),
                    base64);
            // Sends this device's Firebase instance token with the profile.
            user.FirebaseToken = FirebaseInstanceId.getInstance().getToken();

            // A dedicated Retrofit is built with a Gson converter from
            // ServiceGenerator.getGson(Usuario.class), not the shared ServiceGenerator.retrofit()
            // used elsewhere.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServiceGenerator.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(ServiceGenerator.getGson(Usuario.class)))
                    .build();

            Usuario_API api = retrofit.create(Usuario_API.class);
            Call<Usuario> call = api.RegisterComplete(ServiceGenerator.getHeaders(getBaseContext()), user);

            call.enqueue(new retrofit2.Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                    if (response.isSuccessful()) {
                        // The cached session user is marked complete and saved first; the Firebase
                        // write and the stored user then come from the server's response.
                        Authentication.TokenAuthenticated.CadastroCompleto = true;
                        UsuarioUtils.setUsuarioAutenticado(getBaseContext(), Authentication.TokenAuthenticated);
                        SalvarUserFirebase(response.body());
                        Authentication.setAuthenticated(getBaseContext(), response.body());

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // If MainActivity is already in the back stack, the activities above it
                        // are cleared, this one among them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // The error body is parsed and its message shown as a toast; the form
                        // stays as it was for another try.
                        APIError error = ErrorUtils.parseError(response);
                        Toast.makeText(getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                    }
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable t) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Nã foi possivel conectar-se ao servidor \n tente novamente.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Writes to users/<Id>/credentials, the same node ChatActivity.getUsuario reads, so after this
     * the user can be opened in a chat.
     */
    private void SalvarUserFirebase(Usuario user) {
        Firebase firebase = new Firebase(ServiceGenerator.FIREBASE_URL);
        UserFirebase userFirebase = UserFirebase.Create(user, FirebaseInstanceId.getInstance().getToken());
        firebase.child(String.valueOf(ServiceGenerator.EVENT_ID))
                .child("users")
                .child(String.valueOf(user.Id))
                .child("credentials")
                .setValue(userFirebase);
    }

    /**
     * Each field is checked without an early return, so every empty field shows its error at once.
     * Only name, city and phone are required, and whitespace counts as filled since nothing is
     * trimmed.
     */
    private boolean ValidarCampos() {
        boolean retorno = true;
        if (tb_nome.getText().toString().isEmpty()) {
            tb_nome.setError("Informe seu nome completo.");
            retorno = false;
        }
        if (tb_cidade.getText().toString().isEmpty()) {
            tb_cidade.setError("Informe qual é sua cidade.");
            retorno = false;
        }
        if (tb_telefone.getText().toString().isEmpty()) {
            tb_telefone.setError("Informe seu telefone de contato.");
            retorno = false;
        }
        return retorno;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery result goes straight to the cropper, which asks for a 1000x1000 result,
        // refuses crops smaller than 200x200 and shows guidelines.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            CropImage.activity(data.getData())
                    .setRequestedSize(1000, 1000)
                    .setMinCropResultSize(200, 200)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }

        // On a crop error imageUri is left unchanged, so any earlier image is kept, and the user is
        // told.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                findViewById(R.id.mask_editar).setVisibility(View.GONE);
                imageUri = result.getUri();
                iv_perfil.setImageURI(imageUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(getApplicationContext(), "Não foi possível recortar a imagem: " + result.getError().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_completar_perfil;
    }

    /**
     * Leaving this screen by the home button logs out and returns to LoginActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                UsuarioUtils.Logout(this);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
