/*
 * Shows the signed-in user's profile for editing. It fills the form, the avatar and the level
 * progress from the stored Usuario. Tapping the avatar opens an image cropper, whose result comes
 * back through onActivityResult and is kept in mImageUri. Tapping save checks the required fields,
 * builds a new Usuario from the form and sends it with Retrofit. On success the server's reply
 * replaces the stored authenticated user, and a toast reports the outcome in every case.
 */
package com.valtenia.tecnologia.SICITE.TabFragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.valtenia.tecnologia.SICITE.API.Usuario_API;
import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.Fragments.MainFragment;
import com.valtenia.tecnologia.SICITE.POJO.APIError;
import com.valtenia.tecnologia.SICITE.POJO.Authentication;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.ErrorUtils;
import com.valtenia.tecnologia.SICITE.Utils.ImageUtils;
import com.valtenia.tecnologia.SICITE.Utils.ServiceGenerator;
import com.valtenia.tecnologia.SICITE.Utils.UsuarioUtils;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Perfil_tab_editar_perfil extends MainFragment {

    private Usuario mUsuario;
    /**
     * Stays null until a crop finishes with RESULT_OK, and while it is null Salvar sends no
     * Avatar.
     */
    private Uri mImageUri;

    private View vw;
    private PorterShapeImageView iv_perfil;
    private EditText tb_nome;
    private EditText tb_cargo;
    private EditText tb_empresa;
    private EditText tb_cidade;
    private EditText tb_estado;
    private EditText tb_telefone;
    private EditText tb_site;

    private TextView tv_nivel;
    private TextView tv_processo;
    private TextView tv_pontos;
    private ProgressBar bar_nivel;

    public static Perfil_tab_editar_perfil newInstance() {
        Perfil_tab_editar_perfil fragment = new Perfil_tab_editar_perfil();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The authenticated user is read only once here, and onCreateView fills the form from it.
        // A successful save updates the stored user but not this field.
        mUsuario = Authentication.getAuthenticated(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.tab_fragment_editar_perfil, container, false);
        iv_perfil = vw.findViewById(R.id.iv_perfil);

        tb_nome = vw.findViewById(R.id.et_nome);
        tb_cargo = vw.findViewById(R.id.et_cargo);
        tb_empresa = vw.findViewById(R.id.et_instituicao);
        tb_cidade = (EditText)vw.findViewById(R.id.et_cidade);
        tb_estado = (EditText)vw.findViewById(R.id.et_uf);
        tb_telefone = (EditText)vw.findViewById(R.id.et_telefone);
        tb_site = (EditText)vw.findViewById(R.id.et_site);

        tb_nome.setText(mUsuario.Nome);
        tb_cargo.setText(mUsuario.Cargo);
        tb_empresa.setText(mUsuario.Empresa);
        tb_cidade.setText(mUsuario.Cidade);
        tb_estado.setText(mUsuario.UF);
        tb_telefone.setText(mUsuario.Telefone);
        tb_site.setText(mUsuario.Site);

        ImageUtils.LoadImageByUrl(getActivity(), mUsuario.AvatarThumb, iv_perfil);

        //Progresso
        tv_nivel = vw.findViewById(R.id.tv_nivel);
        tv_processo = vw.findViewById(R.id.tv_processo);
        tv_pontos = vw.findViewById(R.id.tv_pontos);
        bar_nivel = (ProgressBar) vw.findViewById(R.id.bar_nivel);
        // Builds the text as current points over the next-level threshold, so 120 points with a
        // threshold of 200 shows "120 / 200". The progress label names the level after the current
        // one, so level 3 gives "Progresso para o nível 4".
        String pontos = String.valueOf(mUsuario.Pontos) + " / " + String.valueOf(UsuarioUtils.getPointsNextLevel(mUsuario));
        String progresso = "Progresso para o nível " + String.valueOf(UsuarioUtils.getLevel(mUsuario) + 1);

        tv_nivel.setText(String.valueOf(UsuarioUtils.getLevel(mUsuario)));
        tv_processo.setText(progresso);
        tv_pontos.setText(pontos);
        // The bar's maximum is the next-level threshold and its progress is the raw point count,
        // so the bar fills as Pontos nears that threshold.
        bar_nivel.setMax(UsuarioUtils.getPointsNextLevel(mUsuario));

        // The animated setProgress(int, boolean) overload exists only from API 24 (N), so older
        // devices set the value without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            bar_nivel.setProgress(mUsuario.Pontos, true);
        else
            bar_nivel.setProgress(mUsuario.Pontos);

        ImageUtils.LoadImageByUrl(getActivity(), mUsuario.AvatarThumb, iv_perfil);
        iv_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a crop of at least 1000 by 1000 pixels. Passing this fragment to start
                // makes the result arrive in this fragment's onActivityResult.
                CropImage.activity()
                        .setRequestedSize(1000,1000)
                        .setMinCropResultSize(1000,1000)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(getActivity(), Perfil_tab_editar_perfil.this);
            }
        });

        vw.findViewById(R.id.bt_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salvar();
            }
        });

        return vw;
    }

    /**
     * Every check runs even after one fails, so each empty required field shows its own error at
     * once. Cargo, empresa, estado and site may be left empty.
     */
    private boolean ValidarCampos() {
        boolean retorno = true;

        if (tb_nome.getText().toString().isEmpty()) {
            retorno = false;
            tb_nome.setError("Informe seu nome completo.");
        }

        if (tb_cidade.getText().toString().isEmpty()) {
            retorno = false;
            tb_cidade.setError("Informe qual é sua cidade.");
        }

        if (tb_telefone.getText().toString().isEmpty()) {
            retorno = false;
            tb_telefone.setError("Informe seu telefone de contato.");
        }
        return retorno;
    }

    private void Salvar() {
        boolean validador = ValidarCampos();
        if (validador) {
            ShowProgressBar();
            // The reply may come after the user left this screen, which detaches the fragment.
            final Activity activity = getActivity();

            // Fields are passed in the order nome, empresa, cargo, telefone, cidade, estado, site,
            // which differs from the order they are bound above. Any change must keep this order
            // in step with the Usuario constructor.
            Usuario user = new Usuario(tb_nome.getText().toString(),
                    tb_empresa.getText().toString(),
                    tb_cargo.getText().toString(),
                    tb_telefone.getText().toString(),
                    tb_cidade.getText().toString(),
                    tb_estado.getText().toString(),
                    tb_site.getText().toString(), null);

            if (mImageUri != null)
                user.Avatar = ImageUtils.ConvertBitmapTo64(mImageUri.getPath());

            // The device's Firebase token is attached on every save.
            user.FirebaseToken = FirebaseInstanceId.getInstance().getToken();

            // A new Retrofit instance is built for each save, using the Gson setup that
            // ServiceGenerator gives for Usuario.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServiceGenerator.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(ServiceGenerator.getGson(Usuario.class)))
                    .build();

            Usuario_API api = retrofit.create(Usuario_API.class);
            Call<Usuario> call = api.RegisterComplete(ServiceGenerator.getHeaders(getActivity()), user);
            call.enqueue(new Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                    if (response.isSuccessful()) {
                        // Uses the activity captured before the call, so the reply is stored even
                        // if the fragment has been detached by then.
                        Authentication.setAuthenticated(activity, response.body());
                        // The toasts use the application context from FacebookSdk, so they do not
                        // depend on this fragment still being attached.
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Seus dados foram atualizados!", Toast.LENGTH_SHORT).show();
                    } else {
                        APIError error = ErrorUtils.parseError(response);
                        Toast.makeText(FacebookSdk.getApplicationContext(), error.getError(), Toast.LENGTH_SHORT).show();
                    }
                    // The progress bar lives in the activity's layout, so it is looked up there,
                    // and it is hidden after both successful and error responses.
                    activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable t) {
                    activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    Toast.makeText(FacebookSdk.getApplicationContext(),
                            "Nã foi possivel conectar-se ao servidor \n tente novamente.",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the cropper's request code is handled here. A cancelled or failed crop leaves both
        // the shown image and mImageUri unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                iv_perfil.setImageURI(result.getUri());
                this.mImageUri = result.getUri();
            }
        }
    }
}
