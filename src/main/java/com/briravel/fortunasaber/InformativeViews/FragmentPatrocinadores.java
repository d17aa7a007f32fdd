package com.briravel.fortunasaber.InformativeViews;

import com.briravel.fortunasaber.R;

/**
 * Patrocinadores: se consulta y se guarda igual que los premios del concurso.
 */
public class FragmentPatrocinadores extends FragmentPremiosConcurso {

    public FragmentPatrocinadores() {
        layoutId = R.layout.view_patrocinadores;
        titleId = R.id.tv_title_view_patrocinadores;
        textId = R.id.tv_patrocinadores;
        urlTexto = "https://content.quizgame.example/Texts/Patrocinadores.txt";
        prefKey = "respPatrocinadores";
    }
}
