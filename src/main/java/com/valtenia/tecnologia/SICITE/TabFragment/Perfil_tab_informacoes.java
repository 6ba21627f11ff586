/*
 * Shows one user's profile details and level progress inside a tab. newInstance stores the Usuario
 * in the argument bundle, and onCreate reads it back, so the fragment has to be built through
 * newInstance for mUsuario to be set. onCreateView then fills the contact fields through setTexto,
 * which keeps the layout's own text and colour for empty values. It also fills the level, points
 * and progress bar from UsuarioUtils.
 */
package com.valtenia.tecnologia.SICITE.TabFragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtenia.tecnologia.SICITE.Classes.Usuario;
import com.valtenia.tecnologia.SICITE.R;
import com.valtenia.tecnologia.SICITE.Utils.UsuarioUtils;

public class Perfil_tab_informacoes extends Fragment {

    private View vw;
    private Usuario mUsuario;

    private TextView tv_nivel;
    private TextView tv_processo;
    private TextView tv_pontos;
    private ProgressBar bar_nivel;

    private TextView tb_nome;
    private TextView tb_cargo;
    private TextView tb_empresa;
    private TextView tb_cidade;
    private TextView tb_telefone;
    private TextView tb_email;
    private TextView tb_site;

    public Perfil_tab_informacoes() {
    }

    /**
     * The bundle key "Usuario" must match the key read in onCreate; Usuario therefore has to be
     * Serializable.
     */
    public static Perfil_tab_informacoes newInstance(Usuario usuario) {
        Perfil_tab_informacoes fragment = new Perfil_tab_informacoes();

        Bundle args = new Bundle();
        args.putSerializable("Usuario", usuario);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // This runs before onCreateView, which reads mUsuario for every field it fills.
        mUsuario = (Usuario) bundle.getSerializable("Usuario");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        vw = inflater.inflate(R.layout.tab_fragment_informacoes, container, false);

        tb_nome =  (TextView) vw.findViewById(R.id.tv_nome);
        tb_cargo = (TextView) vw.findViewById(R.id.tv_cargo);
        tb_empresa =  (TextView) vw.findViewById(R.id.tv_empresa);
        tb_cidade =  (TextView) vw.findViewById(R.id.tv_cidade);
        tb_telefone =  (TextView) vw.findViewById(R.id.tv_telefone);
        tb_email =  (TextView) vw.findViewById(R.id.tv_email);
        tb_site =  (TextView) vw.findViewById(R.id.tv_site);

        setTexto(tb_nome, mUsuario.Nome);
        setTexto(tb_cargo, mUsuario.Cargo);
        setTexto(tb_empresa, mUsuario.Empresa);
        // City and state are merged into one line by getCidadeUF before the usual empty check.
        setTexto(tb_cidade, getCidadeUF(mUsuario.Cidade, mUsuario.UF));
        setTexto(tb_telefone, mUsuario.Telefone);
        setTexto(tb_email, mUsuario.Email);
        setTexto(tb_site, mUsuario.Site);

        tv_nivel = (TextView) vw.findViewById(R.id.tv_nivel);
        tv_processo = (TextView) vw.findViewById(R.id.tv_processo);
        tv_pontos = (TextView) vw.findViewById(R.id.tv_pontos);
        bar_nivel = (ProgressBar) vw.findViewById(R.id.bar_nivel);

        // With Pontos 120 and a next-level threshold of 200, this gives "120 / 200".
        String pontos = String.valueOf(mUsuario.Pontos) + " / " + String.valueOf(UsuarioUtils.getPointsNextLevel(mUsuario));
        // The label names the level after the current one, so level 3 gives "Progresso para o
        // nível 4".
        String progresso = "Progresso para o nível "+ String.valueOf(UsuarioUtils.getLevel(mUsuario)+1);

        tv_nivel.setText(String.valueOf(UsuarioUtils.getLevel(mUsuario)));
        tv_processo.setText(progresso);
        tv_pontos.setText(pontos);

        // The bar's maximum is the next-level threshold, so the fill is Pontos over that value,
        // for example 120 of 200.
        bar_nivel.setMax(UsuarioUtils.getPointsNextLevel(mUsuario));
        // The animated setProgress overload exists only on API 24 (N) and later; older versions
        // use the plain setter.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            bar_nivel.setProgress(mUsuario.Pontos, true);
        else
            bar_nivel.setProgress(mUsuario.Pontos);

        return vw;
    }

    /**
     * With city "Recife" and uf "PE" this returns "Recife - PE", and with only the city it returns
     * "Recife". With no city it returns uf as given, even null or empty, and setTexto then leaves
     * the field as laid out.
     */
    private String getCidadeUF(String cidade, String uf)
    {
        String cidadeuf = uf;
        if(cidade != null && !cidade.isEmpty())
        {
            cidadeuf = cidade;
            if(uf != null && !uf.isEmpty())
                cidadeuf +=" - "+uf;
        }
        return cidadeuf;
    }

    /**
     * Null or empty text leaves the view's placeholder text and colour alone. Real text also
     * switches the colour to gray6666. getActivity is used for the colour, so this is only valid
     * while the fragment is attached.
     */
    private void setTexto(TextView textView, String texto)
    {
        if(texto != null && !texto.isEmpty())
        {
            textView.setText(texto);
            textView.setTextColor(ContextCompat.getColor(getActivity(),  R.color.gray6666));
        }
    }
}
