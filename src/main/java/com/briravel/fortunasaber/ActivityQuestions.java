/*
 * Builds the questions screen: it reads session and ad flags from a private preferences file, then
 * either loads stored ad records from the local database or clears that table and fetches new ones
 * from a web service. After that it adds the first fragment into the question container. Ads live
 * in the static lstAnuncios, so other classes can read them without a reference to this activity.
 * onCreate waits on the AsyncTask's get(), so the list and table are filled before any fragment is
 * added. onStart and onStop connect and disconnect the app indexing client, and onStop also
 * finishes the activity.
 */
package com.briravel.fortunasaber;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import models.Anuncios;
import models.DB.DBQuestions;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuestions extends AppCompatActivity {

    //Preferences
    SharedPreferences pref;
    /**
     * Editor on the same MAINFILE preferences as pref; its changes take effect only after apply or
     * commit.
     */
    SharedPreferences.Editor prefQ;
    /**
     * Static ad list, replaced with a new empty list on every onCreate and then filled either from
     * the database or by loadInterstitial.
     */
    public static ArrayList<Anuncios> lstAnuncios;
    /**
     * Source list for reloadAnun, which reads its size, so it must be assigned before that call.
     */
    public ArrayList<Anuncios> auxLstAnun;
    boolean flagStatus, flagShowAnun;
    /**
     * totalAns comes from the "totalAnswer" preference (0 if absent); reloadAnun uses it as the
     * number of leading ads to drop.
     */
    int numGames, totalAns;
    boolean flagRate;

    //AdMarvel
    public static String MAINFILE = "MYFILE";
    public static AdMarvelUtils.SDKAdNetwork sdkAdNetwork = null;
    public static AdMarvelActivity adMarvelActivity = null;
    public static AdMarvelAd adMarvelAd;
    public static AdMarvelInterstitialAds adMarvelInterstitialAds;
    private static final String AGE = "AGE";
    private static final String AGE_VAL = "12";
    private static final String POSTAL_CODE = "POSTAL_CODE";
    private static final String POSTAL_CODE_VAL = "64106";
    public static String _siteId="YOUR_SITE_ID";
    public static String _partnerId="YOUR_PARTNER_ID";

    Handler handler;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.main_question);

        pref = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        //init Conexion Anuncios
        dbAnuncios = new DBQuestions(getBaseContext());
        totalAns = pref.getInt("totalAnswer", 0);
        lstAnuncios = new ArrayList<Anuncios>();
        flagStatus = pref.getBoolean("flagSesion", false);

        flagShowAnun = pref.getBoolean("showAnun", false);

        if (flagShowAnun) {
            // The showAnun preference only holds if the table really has rows. For example,
            // showAnun true with 0 stored ads becomes false, so the table is cleared and a fetch
            // runs.
            flagShowAnun = (dbAnuncios.getAllAnun().size() > 0) ? true : false;
        }

        Log.i("FlagShowAnun", " " + flagShowAnun);

        prefQ = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();

        if (!flagShowAnun) {

            // Clearing first means the fetched rows replace the stored ones instead of being added
            // after them.
            dbAnuncios.cleanTableA();

            try {
                // get() waits for doInBackground to finish; anything thrown through the task
                // surfaces here and is only printed.
                String resp = new loadInterstitial().execute().get();
                Log.i("AnuncioPetition: ", resp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lstAnuncios = dbAnuncios.getAllAnun();
            Log.i("Size Anuncios", "" + dbAnuncios.getAllAnun().size());
        }

        Bundle dataB = getIntent().getExtras();

        if (dataB != null) {
            // getInt returns 0 when the key is missing, so extras without fragmentAdMarvel == 2
            // add no fragment. Only a missing extras bundle shows the interstitial fragment.
            if (dataB.getInt("fragmentAdMarvel") == 2) {
                FragmentCompetitions fragmentCompe = new FragmentCompetitions();
                FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
                ftt.add(R.id.container_question, fragmentCompe);
                ftt.commit();
            }
        } else {
            FragmentInterstitial fragmentInter = new FragmentInterstitial();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container_question, fragmentInter);
            ft.commit();
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Pops one back-stack entry if there is one; otherwise the default back handling runs.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        client.connect();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        client.disconnect();
        // Finishing on every stop means that coming back to this screen recreates it and runs
        // onCreate's ad loading again.
        finish();
    }


    DBQuestions dbAnuncios;

    /**
     * Drops the first totalAns entries of auxLstAnun in place and then shares that same list
     * object as lstAnuncios. For example, 5 ads with totalAns 2 keep the last 3. remove(0) throws
     * IndexOutOfBoundsException when totalAns exceeds the size.
     */
    public void reloadAnun() {
        Log.i("TAMAÑO LISTA: ", "" + auxLstAnun.size());
        for (int i = 0; i < totalAns; i++) {
            auxLstAnun.remove(0);
        }
        lstAnuncios = auxLstAnun;
        Log.i("lstAnuncios", "" + lstAnuncios.size());
    }

    /**
     * Runs the ad request off the main thread and fills both the static list and the database
     * table.
     */
    public class loadInterstitial extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String resp = null;

            try {

                // The user id from FragmentNewMainMenu.usrId is appended to the request path.
                URL url = new URL("https://service.manager.trivia-game.example/Ganale_A_La_Igonorancia.svc/GetAnunciosNew/idUsuario=" + FragmentNewMainMenu.usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                // Reads the whole response body into one string with the platform default charset.
                resp = IOUtils.toString(inputStream);

                Log.i("ActivityQuestionAnun", resp);

                // The response is one object: its top-level interstitial fields are shared by
                // every entry in LstBanners.
                JSONObject objAnun = new JSONObject(resp);
                String descInter = objAnun.getString("Descripcion");
                String urlImageInter = objAnun.getString("Imagen");
                String nameSponsor = objAnun.getString("NombrePatrocina");
                String tipoInter = objAnun.getString("Tipo");

                JSONArray arrBanners = objAnun.getJSONArray("LstBanners");

                // Each banner becomes one Anuncios record. It carries a copy of the interstitial
                // fields plus its own Descripcion, Imagen and Tipo, so 3 banners give 3 records
                // with the same interstitial data.
                Anuncios[] arrAnun = new Anuncios[arrBanners.length()];
                JSONObject[] arrObjB = new JSONObject[arrBanners.length()];


                Log.i("Size", arrAnun.length + "");

                for (int i = 0; i < arrBanners.length(); i++) {

                    arrObjB[i] = arrBanners.getJSONObject(i);

                    arrAnun[i] = new Anuncios();
                    arrAnun[i].setNomPatrocina(nameSponsor);
                    arrAnun[i].setDescInter(descInter);
                    arrAnun[i].setImgInter(urlImageInter);
                    arrAnun[i].setTipoInter(tipoInter);

                    arrAnun[i].setDescImgBanner(arrObjB[i].getString("Descripcion"));
                    arrAnun[i].setImgUrlB(arrObjB[i].getString("Imagen"));
                    arrAnun[i].setTipoBanner(arrObjB[i].getString("Tipo"));

                    // Records go to memory and to the database one at a time. If parsing fails
                    // partway, the records already added stay in both.
                    lstAnuncios.add(arrAnun[i]);
                    dbAnuncios.addAnuncios(arrAnun[i]);
                }


            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns the raw body even when JSON parsing failed; it is null if the failure came
            // before the body was read.
            return resp;
        }
    }

}
