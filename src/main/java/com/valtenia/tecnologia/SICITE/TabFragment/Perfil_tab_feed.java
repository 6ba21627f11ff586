package com.valtenia.tecnologia.SICITE.TabFragment;

import com.valtenia.tecnologia.SICITE.Classes.Publicacao;
import com.valtenia.tecnologia.SICITE.Fragments.MainFragment;

import java.util.List;

public class Perfil_tab_feed extends MainFragment {

    public static Perfil_tab_feed newInstance(List<Publicacao> posts, boolean feedGeral) {
        return new Perfil_tab_feed();
    }
}
