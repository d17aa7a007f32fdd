/*
 * Shows a legal text screen that prefers fresh server text and falls back to a locally cached
 * copy. On creation it checks for an active network with checkNetworkConnection. If one is found,
 * it runs GetInfoLegal and waits for the downloaded text, stores it in the "MYFILE" preferences
 * under "respLegal", and displays it. Offline, it displays the stored copy, or a fixed Spanish
 * notice if nothing was ever stored. The static network check is also called from
 * FragmentGanadores.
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
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.briravel.fortunasaber.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;

public class ActivityLegal extends AppCompatActivity {

    TextView tvLegalView;
    TextView tvTitle1;
    TextView tvTitle2;

    String[] arrLegal;

    //PREFERENCIAS
    SharedPreferences.Editor prefInfo;
    /**
     * Read handle on the same preferences file; GetInfoLegal reads it on a download failure, so it
     * must be assigned before the task is started.
     */
    SharedPreferences prefAux;

    //ARCHIVO DE PREFERENCIAS
    public static String MAINFILE = "MYFILE";

    private ListView lstvLegal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.view_legal);

        tvLegalView = (TextView)findViewById(R.id.tv_title_view_legal);
        tvTitle1 = (TextView) findViewById(R.id.tv_title_legal1);

        //PREFERENCIAS
        prefInfo = getSharedPreferences(MAINFILE,Context.MODE_PRIVATE).edit();
        prefAux = getSharedPreferences(MAINFILE,Context.MODE_PRIVATE);

        try {
            if (checkNetworkConnection(getBaseContext())) {
                // execute().get() waits for doInBackground to finish, so the rest of onCreate runs
                // only after the download succeeds or falls back.
                String resp = new GetInfoLegal().execute().get();
                // On a failed download the task returns the cached text or the fixed notice, and
                // that value is written back here under the same key; apply() saves without
                // waiting for the disk write.
                prefInfo.putString("respLegal",resp);
                prefInfo.apply();

                if (resp!=null){
                    tvTitle1.setText(resp);
                }
            }
            else {
                prefAux = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
                String legalPreference = prefAux.getString("respLegal", null);

                if (legalPreference != null){
                    tvTitle1.setText(legalPreference);
                }
                else {
                    // Reached only when offline and no earlier run ever stored a response.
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
            Window window = getWindow();
            //PERMITE QUE LA VENTANA DIBUJE EL FONDO DE LAS BARRAS DEL SISTEMA
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //REASIGNA UN NUEVO COLOR A LA STATUSBAR
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        // Needs tvLegalView and tvTitle1 to be already found, so it must stay after the lookups.
        customFont();
    }

    public void customFont(){
        // Both typefaces are loaded from the app's assets folder on every call.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/LatoLatin-Bold.ttf");
        Typeface fontContent = Typeface.createFromAsset(getAssets(), "fonts/LatoLatin-Regular.ttf");
        tvLegalView.setTypeface(font);
        tvTitle1.setTypeface(fontContent);
    }

    /**
     * Returns true only when there is an active network and it reports both connected and
     * available; a null active network, as in airplane mode, gives false.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Inner, not static, so the failure path can reach the enclosing activity's prefAux.
     */
    public class GetInfoLegal extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            String respResult = "";

            try {
                URL url = new URL("https://content.quizgame.example/Texts/Legal.txt");
                HttpURLConnection conn =
                        (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // For an error status, getInputStream throws an IOException, which sends control
                // to the fallback below.
                conn.connect();

                // Lee la respuesta del servidor
                InputStream in = conn.getInputStream();

                // Reads the whole response body into one string, decoded with the platform default
                // charset.
                respResult = IOUtils.toString(in);

            } catch (IOException ioe) {
                System.out.println("Unable to send the message.");
                ioe.printStackTrace();
                // Falls back to the last stored legal text, or to the fixed notice when nothing is
                // stored, so the caller always gets displayable text.
                respResult = prefAux.getString("respLegal", "Necesita conexión a internet para consultar esta sección");
            }
            return respResult;
        }
    }
}
