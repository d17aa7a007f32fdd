/*
 * Shows the game instructions, preferring fresh server text over a cached copy. In onCreateView it
 * checks the network with its own copy of checkNetworkConnection. If online, it runs
 * GetInfoInstruccion and waits for the text, saves it in "MYFILE" preferences under
 * "respInstruccion", and displays it in tvTitle1. Offline, it displays the stored copy or a fixed
 * Spanish notice. It then tints the host status bar with colorAccent and applies fonts.
 */
package com.briravel.fortunasaber.InformativeViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;

public class FragmentInstruction extends Fragment {

    TextView tvHeader;
    TextView tvTitle1;
    TextView tvTitle2;

    //PREFERENCIAS
    SharedPreferences.Editor prefInfo;
    /**
     * Must be assigned before GetInfoInstruccion starts, since the task reads it when the download
     * fails.
     */
    SharedPreferences prefAux;

    //ARCHIVO DE PREFERENCIAS
    public static String MAINFILE = "MYFILE";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated first so the TextView lookups below can search it.
        View v = inflater.inflate(R.layout.view_instrucciones, container, false);

        tvHeader = (TextView)v.findViewById(R.id.tv_header_view_instruccion);
        tvTitle1 = (TextView)v.findViewById(R.id.tv_title_instruccion_1);

        //PREFERENCIAS
        prefInfo = getActivity().getSharedPreferences(MAINFILE,Context.MODE_PRIVATE).edit();
        prefAux = getActivity().getSharedPreferences(MAINFILE,Context.MODE_PRIVATE);

        try {
            // getContext() is non-null here because onCreateView runs while the fragment is
            // attached.
            if (checkNetworkConnection(getContext())) {
                // Waits for the background task, so the text is known before the view is returned.
                String resp = new GetInfoInstruccion().execute().get();
                // Overwrites the cached copy with this result, which may itself be the fallback
                // from a failed download.
                prefInfo.putString("respInstruccion",resp);
                prefInfo.apply();

                if (resp!=null){
                    tvTitle1.setText(resp);
                }
            }
            else {
                // Re-reads the same preferences file already held in prefAux.
                prefAux = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
                String instruccionPreference = prefAux.getString("respInstruccion", null);

                if (instruccionPreference != null){
                    tvTitle1.setText(instruccionPreference);
                }
                else {
                    // Used only when offline with nothing cached from an earlier visit.
                    tvTitle1.setText("Necesita conexión a internet para consultar esta sección");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        //VERIFICA SI EL DISPOSITIVO ES VERSION LOLLIPOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            //PERMITE QUE LA VENTANA DIBUJE EL FONDO DE LAS BARRAS DEL SISTEMA
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //REASIGNA UN NUEVO COLOR A LA STATUSBAR
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        // Must follow the lookups of tvHeader and tvTitle1.
        customFont();

        return v;
    }

    public void customFont(){
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Bold.ttf");
        Typeface fontContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");
        tvHeader.setTypeface(font);
        tvTitle1.setTypeface(fontContent);
    }

    /**
     * True only when an active network exists and reports both connected and available; it matches
     * the check in ActivityLegal.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-static inner class so doInBackground can read the fragment's prefAux.
     */
    public class GetInfoInstruccion extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String respResult = "";

            try {
                URL url = new URL("https://content.quizgame.example/Texts/Instrucciones.txt");
                HttpURLConnection conn =
                        (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // An error status makes getInputStream throw an IOException, which leads to the
                // fallback.
                conn.connect();

                // Lee la respuesta del servidor
                InputStream in = conn.getInputStream();

                // Reads the whole body as one string using the platform default charset.
                respResult = IOUtils.toString(in);

            } catch (IOException ioe) {
                System.out.println("Unable to send the message.");
                ioe.printStackTrace();
                // Falls back to the last stored instructions, or the fixed notice when none are
                // stored.
                respResult = prefAux.getString("respInstruccion", "Necesita conexión a internet para consultar esta sección");
            }
            return respResult;
        }
    }
}
