/*
 * Builds the main menu screen. It reads the saved user id and session flags from the "MYFILE"
 * preferences. When a network is up, it initializes the Facebook and AdMob SDKs, asks the backend
 * about a previous session and about pending notifications, and adds a FragmentNewMainMenu whose
 * "prevSesion" argument holds either the session reply or an empty string. Each inner AsyncTask
 * sends one GET with the stored user id appended and returns the raw response body, and onCreate
 * waits on each with get() before going on. Interstitials are reloaded each time one closes, and
 * addCallBackMarvel must run before loadInterMarvel because it creates the adMarvelInterstitialAds
 * instance that loadInterMarvel uses.
 */
package com.briravel.fortunasaber;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends AppCompatActivity{

    /**
     * Loaded from "flagNewToken" in onCreate; while it is false, onResume copies "storeToken" into
     * tokenNew.
     */
    private boolean flagSetNewToken;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Both handles point at the same preferences file; every group of puts through prefEdit ends
     * with apply(), which writes in the background.
     */
    SharedPreferences pref;
    SharedPreferences.Editor prefEdit;
    public  static String MAINFILE = "MYFILE";

    /**
     * Read from "userId" with a default of 0, so a device with no stored user sends idUsuario=0 in
     * every backend URL.
     */
    int usrId;
    /**
     * verifySesion keeps the raw VerificaSesion JSON to pass on to the menu fragment; pendingN
     * keeps the pending-message count as text before parsing.
     */
    String verifySesion, pendingN;

    /**
     * Static so the ad objects and AdMarvel callback results outlive this activity instance and
     * can be reached from other classes.
     */
    public static InterstitialAd mInterstitialAd;
    public static AdMarvelInterstitialAds adMarvelInterstitialAds;
    public static AdMarvelAd adMarvelAd ;
    public static AdMarvelUtils.SDKAdNetwork sdkAdNetwork =null;
    public static String _siteId = "YOUR_ADMARVEL_SITE_ID";
    public static String _partnerId = "YOUR_ADMARVEL_PARTNER_ID";
    /**
     * Fixed targeting pairs that loadInterMarvel sends with every AdMarvel request.
     */
    private static final String POSTAL_CODE = "POSTAL_CODE";
    private static final String POSTAL_CODE_VAL = "64106";
    private static final String AGE = "AGE";
    private static final String AGE_VAL = "12";
    public static AdMarvelActivity adMarvelActivity = null;
    /**
     * Stays empty until onResume runs; it becomes null if "storeToken" was never saved, because
     * getString returns its null default.
     */
    public static String tokenNew = "";
    String msgVerifySesion;
    /**
     * Loaded from "flagPrevSesion"; it decides whether the menu fragment gets the session reply or
     * an empty string.
     */
    boolean flagVerifySesion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boolean comes from resources, so a configuration-qualified value can lock only some
        // devices to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.main_menu_activity);

        pref = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        prefEdit = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();
        usrId = pref.getInt("userId", 0);
        flagSetNewToken = pref.getBoolean("flagNewToken", false);
        // While this is false, onCreate queries the backend for a previous session.
        boolean flagIniciaSesion = pref.getBoolean("flagPrevIniSesion", false);
        flagVerifySesion =  pref.getBoolean("flagPrevSesion", false);
        boolean flagPrev = pref.getBoolean("flagSesion", false);
        Log.i("ValueSesionMMA", " " +flagPrev);

        // When offline, SDK setup, the session check and the ad load are all skipped, and only the
        // stored dates are cleared.
        if(checkNetworkConnection(MainMenuActivity.this)) {

            try {

                FacebookSdk.sdkInitialize(getApplicationContext());
                MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

                assignDataToken();

                if(!flagIniciaSesion){
                    // get() waits for the background result. The task returns "" on an I/O or
                    // parse failure, and new JSONObject("") then throws a JSONException that is
                    // caught below, so msgVerifySesion stays unset.
                    verifySesion = new VerifyPreviousSession().execute().get();

                    //Obtiene sesiones previas
                    JSONObject objVerifySesion = new JSONObject(verifySesion);
                    msgVerifySesion = objVerifySesion.getString("MsgDescp");

                    // On that exact server message, "flagPrevIniSesion" is stored as false, so the
                    // session check runs again on the next launch.
                    if(msgVerifySesion.equals("Ya tenia sesion iniciada")){
                        prefEdit.putBoolean("flagPrevIniSesion", false);
                        prefEdit.apply();
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (ExecutionException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Placed after the try so the AdMob interstitial still loads when the session check
            // fails.
            loadInter();
        }else{
             noInternetConection();
        }


        // The menu is only added when the layout has the container and on a first creation; after
        // recreation the fragment manager restores the fragment it already had, so adding it again
        // would stack a second copy.
        if (findViewById(R.id.frame_menu_ini_container) != null) {

            if (savedInstanceState != null) {
            }else {
                try{

                    if(checkNetworkConnection(MainMenuActivity.this)) {

                        // PendingNotify returns null when its request fails; the fallback then
                        // reuses the last saved count, so a stored 3 gives "3".
                        pendingN = new PendingNotify().execute().get();
                        if (pendingN == null) {
                            // Sin respuesta se conservan los pendientes guardados y se muestra el menu
                            pendingN = String.valueOf(pref.getInt("notifyPending", 0));
                        }

                        // After the fallback above, pendingN is never null, so this branch always
                        // runs.
                        if (pendingN != null) {

                            //Obtiene los msg pendientes
                            int number = Integer.parseInt(pendingN);

                            prefEdit.putInt("notifyPending", number);
                            prefEdit.apply();

                            Log.i("FaltantesNotify", "" + number);

                            // If "flagPrevIniSesion" was true, VerifyPreviousSession never ran and
                            // verifySesion is still null when it is put into the bundle.
                            if(!flagVerifySesion){
                                //Muestra el menu con la sesion previa
                                Bundle dataVer = new Bundle();
                                dataVer.putString("prevSesion", verifySesion);
                                FragmentNewMainMenu fragmentMenu = new FragmentNewMainMenu();
                                fragmentMenu.setArguments(dataVer);
                                getSupportFragmentManager().beginTransaction().add(R.id.frame_menu_ini_container, fragmentMenu).commit();

                            }else{

                                //Muestra el menu sin sesion previa
                                Bundle dataVer = new Bundle();
                                dataVer.putString("prevSesion", "");
                                FragmentNewMainMenu fragmentMenu = new FragmentNewMainMenu();
                                fragmentMenu.setArguments(dataVer);
                                getSupportFragmentManager().beginTransaction().add(R.id.frame_menu_ini_container, fragmentMenu).commit();
                            }

                        }

                    }else{

                        // Offline, the menu is shown without querying the backend, with an empty
                        // previous-session value.
                        Bundle dataVer = new Bundle();
                        dataVer.putString("prevSesion", "");
                        FragmentNewMainMenu fragmentMenu = new FragmentNewMainMenu();
                        fragmentMenu.setArguments(dataVer);
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_menu_ini_container, fragmentMenu).commit();
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The token is only read when online and while "flagNewToken" is false; it is logged only
        // when present.
        if(checkNetworkConnection(getApplicationContext())){
            if(!flagSetNewToken) {

                tokenNew = pref.getString("storeToken", null);

                if(tokenNew != null) {
                    Log.i("storeTokenNew: ", tokenNew);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pops the top framework-fragment transaction if there is one; with an empty back stack,
        // the default behavior finishes the activity.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Static so other screens can call it. It returns false when there is no active network
     * (getActiveNetworkInfo returns null) or when the network is not both connected and available.
     */
    public static boolean checkNetworkConnection(Context ctx) {
        ConnectivityManager conMgr =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Resets the stored "FechaIni" and "FechaFin" values to empty strings.
     */
    public void noInternetConection() {
        prefEdit.putString("FechaIni", "");
        prefEdit.putString("FechaFin", "");
        prefEdit.apply();

    }

    /**
     * The close listener requests a fresh ad, so one is loading again right after each display.
     */
    private void loadInter() {

        // Crea el anuncio intersticial de AdMob
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.idInterAddMob));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Builds a request with no targeting and starts loading into the shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Disables click redirect and only requests a new AdMarvel ad when none is already available,
     * so repeated calls do not overlap requests.
     */
    public void loadInterMarvel() {

        Map<String, Object> targetParams = new HashMap<String, Object>();
        targetParams.put(POSTAL_CODE, POSTAL_CODE_VAL);
        targetParams.put(AGE, AGE_VAL);
        targetParams.put("case", "2");
        adMarvelInterstitialAds.setEnableClickRedirect(false);
        if (!adMarvelInterstitialAds.isInterstitialAdAvailable()) {
            adMarvelInterstitialAds.requestNewInterstitialAd(getApplicationContext(), targetParams, _partnerId, _siteId);
        }
    }

    /**
     * Creates the AdMarvel interstitial instance and its listener. The listener stores the
     * received network and ad in static fields, keeps the launched ad activity, and requests the
     * next ad when one closes.
     */
    public void addCallBackMarvel() {

        // Addmarvel Interstitial Ad Listener to listen to the interstitial ad status.
        adMarvelInterstitialAds = new AdMarvelInterstitialAds(getApplicationContext());
        adMarvelInterstitialAds.setListener(new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {

            @Override
            public void onRequestInterstitialAd(
                    AdMarvelInterstitialAds adMarvelInterstitialAds) {
                Log.d(getClass().getName().toString(), "onRequestInterstitialAd");

            }

            @Override
            public void onReceiveInterstitialAd(
                    AdMarvelUtils.SDKAdNetwork sdkAdNet, AdMarvelInterstitialAds adMarvelInterstitialAds, AdMarvelAd adMarvelAdds) {
                // Overwrites the previous result, so the static fields always hold the latest ad
                // received.
                sdkAdNetwork = sdkAdNet;
                adMarvelAd = adMarvelAdds;
                Log.i("InterActivityReceive", "onReceiveInterstitialAd; errorCode: addmarvel"+adMarvelAdds.getText());

            }

            @Override
            public void onFailedToReceiveInterstitialAd(
                    AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                    AdMarvelInterstitialAds adMarvelInterstitialAds, int errorCode,
                    AdMarvelUtils.ErrorReason errorReason) {
                Log.e("InterActivity", "onFailedToReceiveInterstitialAd; errorCode: "
                        + errorCode + " errorReason: " + errorReason.toString());
            }

            @Override
            public void onCloseInterstitialAd(
                    AdMarvelInterstitialAds ads) {
                Log.d("MainMenu", "press close onClose");
                // Requests the next ad as soon as this one is dismissed.
                loadInterMarvel();
            }

            @Override
            public void onAdmarvelActivityLaunched(AdMarvelActivity activity,
                                                   AdMarvelInterstitialAds interads) {
                Log.d("MainMenu", "onAdmarvelActivityLaunched");
                // Kept in a static field so code outside the callback can reach the ad's activity.
                adMarvelActivity = activity;

            }

            @Override
            public void onClickInterstitialAd(String clickUrl,
                                              AdMarvelInterstitialAds interstitialAds) {
                if(clickUrl != null){
                    Log.d("MainMenuActivity", "InterstitialClickUrl: " + clickUrl);
                }
            }

            @Override
            public void onInterstitialDisplayed(
                    AdMarvelInterstitialAds adMarvelInterstitialAds) {
                Log.d("MainMenuActivity", "onInterstitialDisplayed");

            }
        });
    }

    /**
     * Only constructs the receiver; its onReceive does nothing but log.
     */
    public void assignDataToken() {
        // Creates the BroadcastReceiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("TAG", "necesario para GCM");
            }
        };

    }



    /* Verify Previous Sessions */
    public class VerifyPreviousSession extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Starts as "" rather than null, so on a network or parse failure the caller gets an
            // empty string, which onCreate's JSON parse rejects.
            String resp = "";

            try {

                URL url = new URL("https://service.backend.example/Ganale_A_La_Igonorancia.svc/VerificaSesion/idUsuario=" + usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);

                // Parsing here only checks that the body is JSON with "MsgDescp"; on failure the
                // error is logged and the raw text is still returned.
                JSONObject objVerifySesion = new JSONObject(resp);
                String descMsg = objVerifySesion.getString("MsgDescp");

            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }

    }

    /* Pending notifications */
    public class PendingNotify extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Null on failure lets onCreate tell "no answer" apart from a real count and fall back
            // to the saved value.
            String resp = null;
            try {

                URL url = new URL("https://service.backend.example/Ganale_A_La_Igonorancia.svc/MsgPendientes/idUsuario=" + usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

               InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);

                Log.i("ValUser", ""+usrId);

            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }

            return resp;
        }
    }

    /* Query Active Competitions */
    public class ActiveCompetition extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Returns the raw body whether or not parsing succeeds; a failed request returns null.
            String resp = null;
            try {

                URL url = new URL("https://service.backend.example/Ganale_A_La_Igonorancia.svc/ConsultarJuegos/idUsuario=" + usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);

                // Each get call throws a JSONException if its key is missing, and "IdConcurso"
                // must also be numeric; the exception is caught below and the body is still
                // returned.
                JSONObject objCompetitionsC = new JSONObject(resp);

                String fecIniConcurso = objCompetitionsC.getString("FechaInicio");
                String fecFinConcurso = objCompetitionsC.getString("FechaFin");
                String nombreConcurso = objCompetitionsC.getString("Nombre");
                String statusCompe = objCompetitionsC.getString("StatusConcurso");
                final int numberIdCompetition = objCompetitionsC.getInt("IdConcurso");

                if(statusCompe.contains("Existe Concurso Disponible")){

                }else if(statusCompe.contains("No hay Concurso disponible")){

                }

            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }
    }


}
