/*
 * Login screen. onCreate loads the stored notification token into the static tokenData, and it
 * fills in the fields when NewRegistro passes Name and Password. iniciarSesion checks both fields
 * and the connection, then runs LoginUser and waits for the server's JSON reply. A reply whose
 * MsgDescp equals VERUSER saves the user id, name, email and flag=false to MYFILE and opens
 * MainMenuActivity; any other MsgDescp is shown as a toast. LoginUser reads strName and
 * strPassword, which iniciarSesion sets just before starting it.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pantalla de inicio de sesion: se muestra cuando no hay un usuario con sesion iniciada.
 */
public class MainActivity extends AppCompatActivity {

    public static String MAINFILE = "MYFILE";
    /**
     * The server's MsgDescp text for a successful login. It is compared with equals, so it has to
     * match the server's wording exactly.
     */
    private static String VERUSER = "Usuario validado";

    // Token del dispositivo para las notificaciones; lo guarda RegistrationIntentService
    public static String tokenData;

    private TextInputLayout txtInNombre, txtInPassword;
    private Button btnLogin, btnRegistro;
    private SharedPreferences pref;
    private String strName, strPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pref = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        // A stored token takes priority. Otherwise the current static value is kept, which may
        // already have been set by RegistrationIntentService or may still be null.
        tokenData = pref.getString("storeToken", tokenData);

        txtInNombre = (TextInputLayout) findViewById(R.id.txtI_user_name);
        txtInPassword = (TextInputLayout) findViewById(R.id.txtI_user_pass);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegistro = (Button) findViewById(R.id.btn_registro);

        // Datos que envia NewRegistro al terminar el registro
        if (getIntent().getStringExtra("Name") != null) {
            txtInNombre.getEditText().setText(getIntent().getStringExtra("Name"));
            txtInPassword.getEditText().setText(getIntent().getStringExtra("Password"));
        }

        btnRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NewRegistro.class));
                // finish() removes the login screen from the back stack while registration runs.
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarSesion();
            }
        });
    }

    private void iniciarSesion() {
        strName = txtInNombre.getEditText().getText().toString();
        strPassword = txtInPassword.getEditText().getText().toString();
        // Both errors are set or cleared before the early return, so the user sees every empty
        // field at once, and a field that is now filled loses its earlier error.
        txtInNombre.setError(strName.equals("") ? "Este campo es obligatorio" : null);
        txtInPassword.setError(strPassword.equals("") ? "Este campo es obligatorio" : null);
        if (strName.equals("") || strPassword.equals("")) {
            return;
        }

        if (!checkNetworkConnection(getBaseContext())) {
            Toast.makeText(getBaseContext(), "\u00a1Atenci\u00f3n! Parece que no tienes conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Waits for LoginUser's result. LoginUser returns an empty string when the request
            // fails, and the JSONObject constructor throws JSONException on empty input, which
            // leads to the error toast below.
            JSONObject objLogin = new JSONObject(new LoginUser().execute().get());
            if (objLogin.getString("MsgDescp").equals(VERUSER)) {
                String email = objLogin.getString("UMovil_eMail");
                SharedPreferences.Editor prefEdit = pref.edit();
                prefEdit.putInt("userId", objLogin.getInt("UMovil_User_Id"));
                prefEdit.putString("name", objLogin.getString("UMovil_Nombre"));
                // getString gives the text "null" for a JSON null, so a missing email is stored as
                // an empty string.
                prefEdit.putString("email", email.equals("null") ? "" : email);
                // flag=false marks that a user is logged in. TutorialActivity reads it with a
                // default of true to choose between this screen and the main menu.
                prefEdit.putBoolean("flag", false);
                prefEdit.apply();

                startActivity(new Intent(MainActivity.this, MainMenuActivity.class));
                finish();
            } else {
                Toast.makeText(getBaseContext(), objLogin.getString("MsgDescp"), Toast.LENGTH_LONG).show();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            Toast.makeText(getBaseContext(), "Hubo un error al iniciar sesi\u00f3n, por favor int\u00e9ntalo de nuevo.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when there is an active network that reports itself both connected and available.
     * With no active network, getActiveNetworkInfo returns null and this returns false.
     */
    private static boolean checkNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public class LoginUser extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                URL url = new URL(Utilities.WS_URL + "/IniciarSesion");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                JSONObject objLogin = new JSONObject();
                objLogin.put("User_Name", strName);
                objLogin.put("User_Password", strPassword);
                objLogin.put("User_OS", 1);
                // An unknown token is sent as an empty string rather than left out, so the request
                // always carries all four fields.
                objLogin.put("User_Token", tokenData != null ? tokenData : "");

                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(objLogin.toString().getBytes());

                InputStream inputStream = conn.getInputStream();
                result = IOUtils.toString(inputStream);
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
