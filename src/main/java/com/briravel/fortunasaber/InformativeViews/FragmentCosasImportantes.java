/*
 * Lists the entries of the strImportanteCosas string array resource, one per row, in the
 * custom_list_item layout. Each row's text is set in Lato Regular and the title in Lato Bold. The
 * host activity's status bar is tinted on API 21 and later.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briravel.fortunasaber.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentCosasImportantes extends Fragment {

    ListView lstCosasImp;
    TextView tvCustomItem;
    String[] arrCosas;
    TextView tvTitleCosas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.view_10_cosas, container, false);

        // Reloaded from resources on every onCreateView, so resource edits are the only way to
        // change the list.
        arrCosas = getActivity().getResources().getStringArray(R.array.strImportanteCosas);

        lstCosasImp = (ListView)v.findViewById(R.id.lstv_important_thigs);
        tvTitleCosas = (TextView)v.findViewById(R.id.tv_title_cosas_imp);

        List<String> list = new ArrayList<String>();

        // Copies entries in order, so row i shows arrCosas[i].
        for (int i = 0; i<arrCosas.length;i++){
            list.add(arrCosas[i]);
        }

        // With only a layout resource given, super.getView requires the row layout's root to be a
        // TextView. The text1 lookup below then also needs that TextView to carry the id
        // android.R.id.text1, or text1 is null.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(),R.layout.custom_list_item,list){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A typeface is created from assets each time a row is bound.
                Typeface fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");


                // The superclass reuses convertView when given one and sets the row text from the
                // list.
                View view =super.getView(position, convertView, parent);

                TextView text1 =(TextView) view.findViewById(android.R.id.text1);

                text1.setTypeface(fontContent);


                return view;
            }
        };

        lstCosasImp.setAdapter(adapter);

        //VERIFICA SI EL DISPOSITIVO ES VERSION LOLLIPOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This is the host activity's window, so the colour stays after this fragment is
            // replaced.
            Window window = getActivity().getWindow();
            //PERMITE QUE LA VENTANA DIBUJE EL FONDO DE LAS BARRAS DEL SISTEMA
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //REASIGNA UN NUEVO COLOR A LA STATUSBAR
            window.setStatusBarColor(getResources().getColor(R.color.blueOpcFortune));
        }

        // Must run after tvTitleCosas is found.
        customFont();

        return v;
    }

    public void customFont(){
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Bold.ttf");

        tvTitleCosas.setTypeface(font);

    }
}
