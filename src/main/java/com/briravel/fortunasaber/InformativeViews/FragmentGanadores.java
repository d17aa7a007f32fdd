/*
 * Shows the winners text downloaded from the server, with a cached fallback. The download and
 * caching live in customFont. After setting fonts, it checks the network through
 * ActivityLegal.checkNetworkConnection, runs GetInfoGanadores and waits for the text, then stores
 * it in "MYFILE" preferences under "respGanadores" and displays it. Offline, it shows the stored
 * copy or a fixed Spanish notice. Because customFont is called at the end of onCreateView, the
 * views are found before any text is set.
 */
package com.briravel.fortunasaber.InformativeViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.briravel.fortunasaber.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;

public class FragmentGanadores extends Fragment {

    TextView tvGanadores;
    TextView tvTitleGanadores;

    //PREFERENCIAS
    SharedPreferences.Editor prefInfo;
    /**
     * Read handle that GetInfoGanadores uses on a download failure; it is assigned in customFont
     * just before the task is started.
     */
    SharedPreferences prefAux;

    //ARCHIVO DE PREFERENCIAS
    public static String MAINFILE = "MYFILE";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.view_ganadores, container, false);

        tvTitleGanadores = (TextView)v.findViewById(R.id.tv_title_view_ganadores);
        tvGanadores = (TextView)v.findViewById(R.id.tv_ganadores);

        //VERIFICA SI EL DISPOSITIVO ES VERSION LOLLIPOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            //PERMITE QUE LA VENTANA DIBUJE EL FONDO DE LAS BARRAS DEL SISTEMA
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //REASIGNA UN NUEVO COLOR A LA STATUSBAR
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // Besides applying fonts, this call loads and displays the winners text, so it must stay
        // after both TextViews are found.
        customFont();

        return v;
    }

    public void customFont(){
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Bold.ttf");
        Typeface fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");

        tvTitleGanadores.setTypeface(font);
        tvGanadores.setTypeface(fontContent);

        //PREFERENCIAS
        prefInfo = getActivity().getSharedPreferences(MAINFILE,Context.MODE_PRIVATE).edit();
        // Assigned before the task below runs, because the task's failure path reads it.
        prefAux = getActivity().getSharedPreferences(MAINFILE,Context.MODE_PRIVATE);

        try {
            // Reuses the static check from ActivityLegal, which returns true only for an active
            // network that is connected and available.
            if (ActivityLegal.checkNetworkConnection(getContext())) {
                // get() blocks until the background download returns or falls back.
                String resp = new GetInfoGanadores().execute().get();
                // Whatever the task returned, fresh text or its fallback, replaces the stored
                // copy.
                prefInfo.putString("respGanadores",resp);
                prefInfo.apply();
                if (resp!=null){
                    tvGanadores.setText(resp);
                }
            }
            else {
                prefAux = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
                String ganaPreference = prefAux.getString("respGanadores", null);

                if (ganaPreference != null){
                    tvGanadores.setText(ganaPreference);
                }
                else {
                    // Shown only when offline and nothing was ever stored under "respGanadores".
                    tvGanadores.setText("Necesita conexión a internet para consultar esta sección");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class so its failure path can read the fragment's prefAux.
     */
    public class GetInfoGanadores extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String respResult = "";

            try {
                URL url = new URL("https://content.quizgame.example/Texts/Ganadores.txt");
                HttpURLConnection conn =
                        (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                // Lee la respuesta del servidor
                InputStream in = conn.getInputStream();

                respResult = IOUtils.toString(in);
                // Logs the full downloaded body under the tag "GanoresResp".
                Log.i("GanoresResp",respResult);

            } catch (IOException ioe) {
                System.out.println("Unable to send the message.");
                ioe.printStackTrace();
                // On any IOException, returns the stored winners text, or the fixed notice if none
                // is stored.
                respResult = prefAux.getString("respGanadores", "Necesita conexión a internet para consultar esta sección");
            }
            return respResult;
        }
    }
}
