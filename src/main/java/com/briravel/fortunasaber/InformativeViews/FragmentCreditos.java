/*
 * Shows a static credits screen. It inflates view_creditos, tints the host activity's status bar
 * with colorPrimaryDark on API 21 and later, and sets Lato Bold on the title and Lato Regular on
 * the two body texts.
 */
package com.briravel.fortunasaber.InformativeViews;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.briravel.fortunasaber.R;

public class FragmentCreditos extends Fragment{

    TextView tvTitleCreditos;
    TextView tvCreditos1;
    TextView tvCreditos2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.view_creditos, container, false);

        tvTitleCreditos = (TextView)v.findViewById(R.id.tv_title_view_creditos);
        tvCreditos1 = (TextView)v.findViewById(R.id.tv_creditos1);
        tvCreditos2 = (TextView)v.findViewById(R.id.tv_creditos2);

        //VERIFICA SI EL DISPOSITIVO ES VERSION LOLLIPOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Changes the host activity's window, not one owned by the fragment, so the colour
            // persists until something else sets it.
            Window window = getActivity().getWindow();
            //PERMITE QUE LA VENTANA DIBUJE EL FONDO DE LAS BARRAS DEL SISTEMA
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //REASIGNA UN NUEVO COLOR A LA STATUSBAR
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Relies on all three TextViews having been found above.
        customFont();

        return v;
    }

    public void customFont(){
        // Loaded from the app's assets folder each time the view is created.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Bold.ttf");
        Typeface fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");

        tvTitleCreditos.setTypeface(font);
        tvCreditos1.setTypeface(fontContent);
        tvCreditos2.setTypeface(fontContent);
    }
}
