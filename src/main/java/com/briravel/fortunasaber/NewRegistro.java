/*
 * Registration screen that takes a user name and a password typed twice, can prefill the name from
 * a Facebook login, and posts the data as JSON to a registration web service. onCreate finds the
 * views and then attaches the click and text-watch handlers. The send handler validates the
 * fields, stores the name in shared preferences, runs sendInfoUser and picks a message by
 * searching the response text. Facebook login results come through onActivityResult into the
 * CallbackManager, whose callback requests profile fields and copies them into activity fields
 * that the background task later reads. A successful registration shows a dialog that opens
 * MainActivity with the name and password.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.briravel.fortunasaber.GCMNotifications.RegistrationIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRegistro extends AppCompatActivity {
    private LoginButton btnRegisterFace;
    private Button btnSendDataReg,btnCodeInfo;
    /**
     * Name of the preferences file; SecondSplash reads its startup flags from a file with the same
     * name.
     */
    public static String MAINFILE = "MYFILE";
    /**
     * An editor rather than the preferences themselves; each write here is followed by apply(),
     * which saves in the background.
     */
    private SharedPreferences.Editor pref;
    private TextInputLayout txtInNombre,txtInPassword,txtInConfirmPass;
    /**
     * State shared by the Facebook callback, the click handler and the sendInfoUser task;
     * idProfile starts empty, so the request body has a value even without a Facebook login.
     */
    private String idProfile="", firstName, lastName, emailFace, birthdayFace,faceId = "",
            strPassword = "", nameAssigned = "Nombre de usuario ya registrado";
    /**
     * Must exist before iniElements registers the login callback with it, and onActivityResult
     * forwards every result to it.
     */
    CallbackManager callbackManager;
    private LoginBehavior loginBehavior;
    private JSONObject dataProfile;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised and the callback manager created before setContentView, because
        // the layout holds the Facebook LoginButton and iniElements registers a callback on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.layout_new_registro);
        pref = getSharedPreferences(MAINFILE,Context.MODE_PRIVATE).edit();

        // portrait_only is a boolean resource, so its value can differ by resource qualifier such
        // as screen size.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The registration service starts only when Play services report success; otherwise
        // checkPlayServices has shown a resolution dialog or called finish().
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        // iniElements must run first, because changeFont, sendDataUsr and validarPassword all use
        // the view fields it assigns.
        iniElements();
        changeColorStatus();
        changeFont();
        sendDataUsr(btnSendDataReg);
        validarPassword(txtInConfirmPass);
    }

    private void changeColorStatus() {
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if(android.os.Build.VERSION.SDK_INT >= 21){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }
    }

    private void iniElements() {
        btnRegisterFace = (LoginButton)findViewById(R.id.login_facebook_button);
        // WEB_ONLY makes the login run in a web dialog instead of the installed Facebook app;
        // facebookListenerAction applies it to the button.
        loginBehavior = LoginBehavior.WEB_ONLY;
        txtInNombre = (TextInputLayout)findViewById(R.id.txtI_user_name);
        txtInPassword = (TextInputLayout)findViewById(R.id.txtI_user_pass);
        txtInConfirmPass = (TextInputLayout)findViewById(R.id.txtI_user_confirm_pass);
        btnSendDataReg = (Button)findViewById(R.id.btn_send);
        btnCodeInfo = (Button)findViewById(R.id.btn_info);
        //Facebook
        btnRegisterFace.setReadPermissions("public_profile","user_friends");
        facebookListenerAction(btnRegisterFace);
    }

    public void changeFont() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/LatoLatin-Semibold.ttf");
        Typeface contentFont = Typeface.createFromAsset(getAssets(), "fonts/LatoLatin-Regular.ttf");
        txtInNombre.getEditText().setTypeface(contentFont);
        txtInPassword.getEditText().setTypeface(contentFont);
        txtInConfirmPass.getEditText().setTypeface(contentFont);
        btnSendDataReg.setTypeface(font);
    }

    /**
     * Only attaches listeners: the info button shows an explanatory dialog, and btnAceptar runs
     * validation and the registration request.
     */
    private void sendDataUsr(Button btnAceptar) {
        btnCodeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(NewRegistro.this);
                b.setTitle("Código de promoción")
                 .setMessage("Ingresa un código compartido por un amigo para poder recibir un boleto extra en tu primer juego ganado.")
                 .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                     }
                 });
                b.show();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an active connection the click does nothing and shows no message.
                if (checkNetworkConnection(getBaseContext())){
                    if (validaCampos()){
                        // The name is read from the field after validation, so it replaces any
                        // name taken from Facebook if the user edited it.
                        strPassword = txtInPassword.getEditText().getText().toString();
                        firstName = txtInNombre.getEditText().getText().toString();
                        pref.putString("nombreUsuario", firstName);
                        pref.apply();
                        try {
                            // get() waits on the calling thread until doInBackground returns; an
                            // empty string comes back when the request or the JSON building
                            // failed.
                            String resp = new sendInfoUser().execute().get();
                            // Outcomes are recognised by substrings of the response body, with
                            // "Usuario registrado" checked first. An empty response matches none
                            // of them and gets the generic error message.
                            if (resp.contains("Usuario registrado")){
                                changeViews();
                            }else{
                                String message = "Hubo un errror al intentar registrarte, por favor inténtalo de nuevo.";
                                // When a response contains more than one phrase, this order
                                // decides: "ya registrado" beats "incorrecto", which beats "no
                                // existe".
                                if (resp.contains("ya registrado")){
                                    message = "El nombre de usuario ya ha sido utilizado, por favor intenta con uno nuevo.";
                                } else if (resp.contains("incorrecto")){
                                    message = "El código que ingresaste no es correcto, por favor intenta de nuevo.";
                                }else if (resp.contains("no existe")){
                                    message = "El código que ingresaste no existe.";
                                }
                                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Each empty field gets an error marker and each filled one has its marker
                        // cleared, so errors from an earlier attempt disappear.
                        if(txtInNombre.getEditText().getText().toString().equals("")){
                            txtInNombre.setError("Este campo es obligatorio");
                        } else {
                            txtInNombre.setError(null);
                        }
                        if(txtInPassword.getEditText().getText().toString().equals("")){
                            txtInPassword.setError("Este campo es obligatorio");
                        }else {
                            txtInPassword.setError(null);
                        }
                        if(txtInConfirmPass.getEditText().getText().toString().equals("")){
                            txtInConfirmPass.setError("Este campo es obligatorio");
                        }else {
                            txtInConfirmPass.setError(null);
                        }

                        try {
                            if (txtInNombre.getEditText().getText().toString().equals("") ||
                                    txtInPassword.getEditText().getText().toString().equals("") ||
                                        txtInConfirmPass.getEditText().getText().toString().equals("")){
                                Toast.makeText(getBaseContext(),
                                               "Datos incompletos. Revisa los campos incorrectos.",
                                                Toast.LENGTH_LONG).show();

                            }else{
                                // After the empty check, the first failing rule picks the toast:
                                // mismatched passwords, then a password not in the primary colour,
                                // and otherwise the name is taken as too short. Example: name
                                // "ana" with password and confirmation both "abcd" fails
                                // validaCampos because 3 is not more than 3, passes the match and
                                // colour checks, and ends at the name message.
                                if (!txtInPassword.getEditText().getText().toString().equals(
                                        txtInConfirmPass.getEditText().getText().toString())) {
                                    Toast.makeText(getBaseContext(),
                                            "Contraseñas no coinciden, por favor revise los datos introducidos",
                                            Toast.LENGTH_LONG).show();
                                } else if (txtInPassword.getEditText().getCurrentTextColor() != getResources().getColor(R.color.colorPrimary) ) {
                                    Toast.makeText(getBaseContext(),
                                            "Contraseñas no validas, por favor revise que la contraseña tenga mínimo 4 caracteres",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getBaseContext(),
                                            "Nombre de usuario no valido, por favor revise que tenga mínimo 4 caracteres",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }

    /**
     * Both checks need more than three characters: a name of four or more, and a confirmation of
     * four or more equal to the password, so "abc" fails and "abcd" passes.
     */
    private boolean validaCampos() {
        return validaName(txtInNombre) && validarPass(txtInConfirmPass);
    }

    private boolean validarPass(TextInputLayout txtInConfirmPass) {
        return txtInConfirmPass.getEditText().getText().length() > 3 && txtInConfirmPass.getEditText().getText().toString()
                .equals(txtInPassword.getEditText().getText().toString());
    }

    private boolean validaName(TextInputLayout txtInNombre){
        return txtInNombre.getEditText().getText().length() > 3;
    }

    @Deprecated
    private void validaNombre(final TextInputLayout txtInNombre) {
        txtInNombre.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text of at most two characters that is not an email address gets the accent
                // colour; longer text, or a matching email, gets the primary colour.
                if (s.toString().length() <= 2 && !isEmailValid(s.toString())){
                    txtInNombre.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    txtInNombre.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Watches the confirmation field and colours both password fields together, so both show the
     * result of the latest comparison.
     */
    private void validarPassword(final TextInputLayout inputLayout) {
        inputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with password "abcd", typing the confirmation up to "abcd" turns both
                // fields primary; at "abc" or "abce" both turn to the accent colour.
                if(s.toString().length() > 3 && s.toString().contentEquals(txtInPassword.getEditText().getText())) {
                    txtInPassword.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
                    inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
                }else {
                    txtInPassword.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                    inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the login activity result to the Facebook SDK so the callback registered in
        // facebookListenerAction fires; without this, onSuccess would not be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancel and error callbacks are empty, so a failed or cancelled login leaves the form
     * unchanged.
     */
    public void facebookListenerAction (final LoginButton btnFacebook) {
        btnFacebook.setLoginBehavior(loginBehavior);
        btnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile request runs asynchronously, so the name field is filled only after
                // onSuccess has returned.
                getFacebookData();
                btnFacebook.setText("Cerrar Sesión");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    public void getFacebookData(){
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject graphObject, GraphResponse response) {
                dataProfile = response != null ? response.getJSONObject() : null;
                // getString throws when a key is absent, so reading stops at the first missing key
                // and later fields keep their earlier values; a response without "email" still
                // sets the name and id but leaves emailFace and birthdayFace as they were.
                if(dataProfile != null){
                    try {
                        firstName = dataProfile.getString("first_name");
                        lastName = dataProfile.getString("last_name");
                        idProfile = dataProfile.getString("id");
                        emailFace = dataProfile.getString("email");
                        birthdayFace = dataProfile.getString("birthday");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Saved even when the response was null; idProfile then keeps its previous value,
                // which is the empty string on a first login.
                pref.putString("idFacebook",idProfile);
                pref.apply();

                // Both branches call fillDataFace; the email and birthday are passed only when
                // both were read.
                if (emailFace != null && birthdayFace != null)  {
                    fillDataFace(firstName, lastName, idProfile, emailFace, birthdayFace);
                }else {
                    fillDataFace(firstName, lastName, idProfile, null, null);
                }
            }
        });

        Bundle params = new Bundle();
        // Fields the Graph API is asked to return; their names match the keys read in onCompleted.
        params.putString("fields","id, first_name, last_name, email, birthday");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Only the first name reaches the form; the id goes to faceId and the email to emailFace, and
     * the last name and birthday are not stored here.
     */
    private void fillDataFace(String fName,String fApellido,String idProfile,String email,String birthFace) {
        txtInNombre.getEditText().setText(fName);
        faceId = idProfile;
        emailFace = email;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(NewRegistro.this,MainActivity.class);
        // Ends the Facebook session started on this screen before returning to MainActivity.
        LoginManager.getInstance().logOut();
        startActivity(intent);
        finish();
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out; it hands the name and the
     * plain password to MainActivity as extras and closes this screen.
     */
    private void changeViews() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("")
                .setMessage("Registro completo")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(NewRegistro.this, MainActivity.class);
                        i.putExtra("Name",firstName);
                        i.putExtra("Password",strPassword);
                        startActivity(i);
                        finish();
                        dialog.dismiss();
                    }
                });
        b.setCancelable(false);
        b.show();
    }


    private static boolean checkNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // True only when an active network exists and reports itself both connected and available;
        // a null active network yields false.
        return (networkInfo == null || !networkInfo.isConnected() || !networkInfo.isAvailable()) ? false : true;
    }

    private static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any code other than success returns false; a code the user can fix shows Google's
        // resolution dialog, and any other code finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Reads the activity's name, password and Facebook id fields when it runs, so they must be set
     * before execute().
     */
    public class sendInfoUser extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            String result="";
            try{
                URL url = new URL(Utilities.WS_URL+"/IOSRegistro");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                JSONObject objRegistro = new JSONObject();
                // Missing values are sent as empty strings instead of null; User_OS is sent as the
                // fixed value 1.
                objRegistro.put("User_IdFacebook",idProfile!=null?idProfile:"");
                objRegistro.put("User_Name",firstName);
                objRegistro.put("User_OS",1);
                objRegistro.put("User_Password",strPassword);
                // tokenData is a static field of MainActivity; when it is null, an empty string is
                // sent.
                objRegistro.put("User_Token",MainActivity.tokenData!=null?MainActivity.tokenData:"");

                OutputStream outputStream = conn.getOutputStream();
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(objRegistro.toString().getBytes());

                // Reading the response waits for the server; an error status of 400 or above makes
                // getInputStream throw an IOException, which leaves result empty.
                InputStream inputStream = conn.getInputStream();
                result = IOUtils.toString(inputStream);

            }catch (IOException e){
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
