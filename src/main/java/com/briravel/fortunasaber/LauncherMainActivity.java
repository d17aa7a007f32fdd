/*
 * Shows a full-screen splash, reads the installed versionName and, after 1500 ms, chooses the next
 * screen. With a network it fetches the latest version string through GetLastVersion and compares
 * it part by part. It opens SecondSplash when the local version is not older, otherwise
 * UpdateActivity. Without a network, or when the reply is empty, it goes straight to SecondSplash.
 * Back cancels the pending delayed check.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;

public class LauncherMainActivity extends AppCompatActivity {
    // SharePreference to save and reuse data
    public static String MAINFILE = "MYFILE";

    Handler mHandler;

    SharedPreferences pref;

    boolean flag = true;
    boolean flagTuto = true;

    String result = "";
    String version = "";

    int userIdComp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FullScreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);

        // Obtenemos el manager del paquete para poder obtener la versión actual de la app.
        PackageManager manager = this.getBaseContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getBaseContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = info.versionName;
        Log.i("VersionaActual: ", version);

        // Created on the main thread, so the delayed runnable posted below runs there and can
        // start activities directly.
        mHandler = new Handler();
        pref = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        flag = pref.getBoolean("flag",true);
        flagTuto = pref.getBoolean("flagTuto",true);

        //Load UserId compId
        userIdComp = pref.getInt("userId", 0);

        //Wait time to load for other main activity screen
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Si tenemos internet verificamos la versión; si no, seguimos al segundo splash
                if(checkNetworkConnection(getBaseContext())){

                    // Consultamos si tenemos la última versión. Iniciamos backgroundService
                    try {
                        // get() blocks until the request finishes. If it throws, the exceptions
                        // are only printed and no next activity is started.
                        result = new GetLastVersion().execute().get();

                        // An empty result, from a failed request or an empty body, is treated like
                        // having the latest version.
                        if(!result.equals("")){

                            // Quitamos la comilla
                            result = result.replace("\"", "").trim();

                            // Obtenemos el split en enteros
                            String[] verLocal = version.split("\\.");
                            String[] verServer = result.split("\\.");

                            // This local variable shadows the field of the same name and alone
                            // decides the screen.
                            boolean flag = false;

                            // Comparamos numeros a numeros hasta la parte más corta de las dos versiones
                            for(int i=0; i<verLocal.length && i<verServer.length;i++){
                                if(Integer.parseInt(verLocal[i]) > Integer.parseInt(verServer[i])){
                                    flag = true;
                                    break;
                                }
                                else if(Integer.parseInt(verLocal[i]) == Integer.parseInt(verServer[i])){
                                    flag = true;
                                }
                                else
                                {
                                    flag = false;
                                    break;
                                }
                            }

                            // True means the local version is equal or newer over the compared
                            // parts.
                            if(flag){
                                Intent i = new Intent(LauncherMainActivity.this, SecondSplash.class);
                                startActivity(i);
                                finish();
                            }else{
                                Intent i = new Intent(LauncherMainActivity.this, UpdateActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }
                        else{

                            Intent i = new Intent(LauncherMainActivity.this, SecondSplash.class);
                            startActivity(i);
                            finish();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    Intent i = new Intent(LauncherMainActivity.this,SecondSplash.class);
                    startActivity(i);
                    finish();
                }

            }
        }, 1500);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes every pending post on this handler, so the delayed runnable cannot start another
        // activity after back is pressed.
        mHandler.removeCallbacksAndMessages(null);
        finish();

    }

    //Method to verify connection
    private static boolean checkNetworkConnection(Context context) {
        // getActiveNetworkInfo returns null when there is no default network; that case and a
        // disconnected network both yield false.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()
                && networkInfo.isAvailable()) return true;
        else return false;
    }

    // Clase background
    public class GetLastVersion extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... params) {
            URL mURL;
            String resp ="";

            try{
                mURL = new URL("https://service.quiz-backend.example/Ganale_A_La_Igonorancia.svc/GetUltimaVersion/?osID=1");
                HttpURLConnection mConnection = (HttpURLConnection)mURL.openConnection();

                mConnection.setRequestMethod("GET");
                mConnection.setDoInput(true);
                // Opens the connection explicitly before the stream is read.
                mConnection.connect();

                InputStream mIs = mConnection.getInputStream();
                resp = IOUtils.toString(mIs);

                Log.i("UltimaVersion",  resp);

            }
            catch(IOException e){
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }

            return resp;
        }
    }
}
