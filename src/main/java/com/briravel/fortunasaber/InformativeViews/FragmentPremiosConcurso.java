/*
 * Shows one text section of the app. onCreateView inflates the layout and finds the title and text
 * views named by the instance fields, then sets the fonts and the status bar color and fills in
 * the text. With a connection it runs GetInfoTexto, waits for the result, stores it under prefKey
 * in MYFILE and shows it. Without a connection it shows the stored copy or a fallback message.
 * FragmentPatrocinadores only reassigns the five fields in its constructor, so the fields must
 * hold their final values before onCreateView runs.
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

/**
 * Premios del concurso: texto que se consulta al servidor y se guarda para verlo sin conexion.
 * FragmentPatrocinadores muestra su texto de la misma forma.
 */
public class FragmentPremiosConcurso extends Fragment {

    TextView tvTexto;
    TextView tvTitleTexto;

    //VISTA, TEXTO Y PREFERENCIA DE ESTA SECCION
    int layoutId = R.layout.view_premios_concurso;
    int titleId = R.id.tv_title_view_premios_concurso;
    int textId = R.id.tv_premios_concurso;
    String urlTexto = "https://content.quizgame.example/Texts/PremiosConcurso.txt";
    String prefKey = "respPremiosConcurso";

    //ARCHIVO DE PREFERENCIAS
    public static String MAINFILE = "MYFILE";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(layoutId, container, false);

        tvTitleTexto = (TextView)v.findViewById(titleId);
        tvTexto = (TextView)v.findViewById(textId);

        // The status bar color calls need API 21 (Lollipop), so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        tvTitleTexto.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Bold.ttf"));
        tvTexto.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf"));

        SharedPreferences prefAux = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        try {
            if (ActivityLegal.checkNetworkConnection(getContext())) {
                // The result is never null, because the task returns either the downloaded body or
                // the stored or fallback text. When a download fails, the cached copy is just
                // written back over itself.
                String resp = new GetInfoTexto().execute().get();
                prefAux.edit().putString(prefKey, resp).apply();
                tvTexto.setText(resp);
            } else {
                tvTexto.setText(prefAux.getString(prefKey, "Necesita conexión a internet para consultar esta sección"));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return v;
    }

    public class GetInfoTexto extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String respResult = "";

            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(urlTexto).openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream in = conn.getInputStream();
                respResult = IOUtils.toString(in);
                Log.i("TextoResp", respResult);

            } catch (IOException ioe) {
                System.out.println("Unable to send the message.");
                ioe.printStackTrace();
                // On a network error the task falls back to the same cached copy, then to the
                // default message. onCreateView therefore stores and shows that text instead of an
                // empty string.
                respResult = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).getString(prefKey, "Necesita conexión a internet para consultar esta sección");
            }
            return respResult;
        }
    }
}
