/*
 * Shows and edits the current user's profile, fetched by the id in FragmentNewMainMenu.usrId.
 * onCreate finds the views and attaches field watchers. When a network is up, it fetches the
 * stored profile with GetDataUser, waits for the JSON and fills the form through loadInfo and
 * assignData. Field validity is carried by text color: each TextWatcher paints its field
 * colorPrimary or colorAccent, and validarCampo, validarCorreo and validarTelefono read that color
 * back, so validarCampos depends on watchers that fired on earlier edits. Picking a birth date
 * sets edadUsuario and, under 18, opens a tutor dialog. On accept, a valid form becomes a Usuario,
 * name and email go to SharedPreferences, and isCheckTerm chooses between posting the JSON with
 * sendEditUserInfo and first showing the terms dialog in goNextUser.
 */
package com.briravel.fortunasaber;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.briravel.fortunasaber.InformativeViews.ActivityLegal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import models.Usuario;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are state shared between the view listeners, the dialogs and the two
 * AsyncTasks. All of them run their callbacks on the main thread, so plain fields carry values
 * from one step to the next, such as the tutor names set in a dialog and later read by
 * validateEdad.
 */
public class ActivityMisDatos extends AppCompatActivity {

    /**
     * Name of the private SharedPreferences file opened in iniElements. This activity writes the
     * keys auxEmail, email, name and idFacebook to it.
     */
    public static String MAINFILE = "MYFILE";
    public static String TAG = "ActivityMisDatos";

    /**
     * A server reply that contains this text is treated as a failed save, both in the accept click
     * handler and in sendEditUserInfo.onPostExecute.
     */
    static String errMsg = "Ha ocurrido un error por favor intentelo mas tarde";

    /**
     * Age in whole years, set by the date picker or by getAge from the loaded profile. It stays 0
     * until one of those runs, and 0 fails the age rules in validateEdad and validarCampos, which
     * need at least 6.
     */
    int edadUsuario = 0; //age
    /**
     * Position chosen in lstEstudios, sent as the study level. 0 is the optional prompt entry, so
     * 1 to 4 are the real levels in list order.
     */
    int gradoElegido = 0;
    /**
     * Tutor age in years, computed by getFechaNacimientoTutor with the same month and day
     * comparison used for edadUsuario.
     */
    int edadTutor = 0;

    TextView fechaN;
    TextView edad;
    TextView fechaNT;
    Spinner sexo;
    Spinner gradoEstudios;

    public LoginButton btnRegisterFace;
    /**
     * dd-MM-yyyy, used for what the user sees in the date TextViews.
     */
    SimpleDateFormat formatoFecha;
    /**
     * yyyy-MM-dd, used for the date strings placed in the JSON sent to the server (dateJson,
     * fechaNacTutor).
     */
    SimpleDateFormat formatoFechJ;
    String currenDate;
    /**
     * Birth date in yyyy-MM-dd, set by the picker or rebuilt from the loaded profile in
     * assignData, and passed to Usuario on accept.
     */
    String dateJson;
    DatePickerDialog fechaNac;
    DatePickerDialog dateNacTutor;

    /**
     * True once terms count as accepted, either because the checkbox is ticked when accept is
     * pressed or because the loaded profile already has both name and email. When false, accept
     * shows the terms dialog instead of sending.
     */
    boolean isCheckTerm;

    private LinearLayout linTerminos;

    //share preferences
    SharedPreferences.Editor pref;

    /**
     * "M", "F" or empty; validarCampos rejects the empty value and tints the sex spinner.
     */
    String sexoElegido = "";
    /**
     * Tutor birth date (yyyy-MM-dd) and relationship. iniElements resets both to null, and the
     * tutor dialogs fill them.
     */
    String fechaNacTutor;
    String parenTutor;
    String firstName;
    String lastName;
    /**
     * The three tutor name parts. The tutor dialog keeps them only when all three are non-empty,
     * and validateEdad requires all three for ages 6 to 17.
     */
    String lstName = "";
    String nameTutor = "";
    String midName = "";
    String picUrl;
    String idProfile;
    String emailFace;
    String birthdayFace;
    String nacimientoFace;
    /**
     * Phone number sent in Usuario. validarTelefono sets it to the typed text when the field is
     * valid, or to empty when the field is empty.
     */
    String telefonoAux;

    TextInputLayout nombre;
    TextInputLayout apellidoP;
    TextInputLayout apellidoM;
    TextInputLayout correo;
    TextInputLayout confCorreo;
    TextInputLayout telefono;
    TextInputLayout estado;
    TextInputLayout ciudad;

    LinearLayout linFecha;
    LinearLayout linFechaT;
    LinearLayout linSexo;
    LinearLayout linEdo;

    CheckBox chkTerminos;
    TextView tvAvisoPriv;
    TextView tvHeaderRegis;
    Button aceptar;
    Spinner spinEdos;
    /**
     * Selected state name. The prompt text "Selecciona tu Estado" acts as the no-selection marker
     * that validarCampos rejects.
     */
    String strEdoElegido = "";
    String faceId = "";
    private List<String> lstEstudios;
    private List<String> lstSexo;
    private List<String> lstEdos;
    /**
     * Birth date parts in day, month, year order, split from the loaded profile's dd-MM-yyyy
     * string; getAge reads them by index.
     */
    private String[] dateB;


    /**
     * Rebuilt from the form on every accept click that passes validarCampos, then converted to
     * JSON for sendEditUserInfo.
     */
    Usuario nuevoUsuario;
    private LoginBehavior loginBehavior;
    //facebook componets
    CallbackManager callbackManager;

    Handler mHandler;

    /**
     * Raw JSON from the Graph "me" request, read field by field in getFacebookData.
     */
    JSONObject dataProfile;
    /**
     * Profile parsed from the server response by GetJsonUser, used only to fill the form.
     */
    private Usuario usrData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On devices where the portrait_only resource is true, rotation is locked to portrait. The
        // same flag picks the medium spinner item layout in the spinner set-up methods.
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The SDK is initialised and the callback manager created before setContentView. The
        // LoginButton inflated from the layout and facebookListenerAction both rely on them.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_my_data);
        // iniElements creates the lists that iniSpinners fills, and the spinner adapters below
        // read those lists, so this order must hold.
        iniElements();
        iniSpinners();

        //Facebook Actions!!
        btnRegisterFace.setReadPermissions("public_profile", "user_friends");
        // Sets the login behaviour and registers the success callback that triggers
        // getFacebookData.
        facebookListenerAction(btnRegisterFace);

        // When the access token becomes null, updateWithToken empties name, paternal surname and
        // both email fields.
        AccessTokenTracker mTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                updateWithToken(newAccessToken);
            }
        };

        // The date text and its surrounding row both open the same birth date picker, so a tap
        // anywhere on the row works.
        fechaN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        linFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Each call attaches a TextWatcher that recolors the field as the user types; the boolean
        // results are ignored here. They matter only when validarCampos calls the same methods
        // again.
        validarCampo(nombre);
        validarCampo(apellidoP);
        validarCampo(apellidoM);
        validarCampo(ciudad);
        clickPrivacidad(tvAvisoPriv);
        validarCorreo(confCorreo);
        validarTelefono(telefono);
        // Adapters and listeners are installed before the profile loads. assignData may later swap
        // in new adapters and select the stored values, and the listeners set here stay on the
        // spinners.
        spinerSexo();
        spinerGrado();
        spinerEdos();
        customFonts();
        // Only wires the accept click handler; nothing is validated or sent yet.
        sendEditedData(aceptar);

        // The profile fetch is skipped without an active connected network, so the form starts
        // empty and the terms row stays hidden.
        if (checkNetworkConnection(getBaseContext())) {

                try {

                    // get() makes onCreate wait for the background request to finish. A null
                    // result means the request threw IOException, and the form then stays empty.
                    String resp = new GetDataUser().execute().get();
                    if (resp == null) {
                        return;
                    }
                    // The JSONObject constructor or getString throws JSONException when the body
                    // is not JSON or a key is missing. The catch below then leaves whatever
                    // loadInfo had already filled.
                    JSONObject obj = new JSONObject(resp);
                    loadInfo(obj);
                    // The server marks empty fields with the literal text "null". A profile with
                    // neither name nor email shows the terms row, one with both counts as
                    // accepted, and a profile with only one of them leaves isCheckTerm false.
                    if (obj.getString("UMovil_Nombre").equals("null") && obj.getString("UMovil_eMail").equals("null")) {
                        linTerminos.setVisibility(View.VISIBLE);
                    } else if (!obj.getString("UMovil_Nombre").equals("null") && !obj.getString("UMovil_eMail").equals("null")) {
                        isCheckTerm = true;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e2) {
                    e2.printStackTrace();
                }catch (JSONException ee) {
                    ee.printStackTrace();
                }

        }
    }

    /**
     * Installs the accept handler, which runs validation, saves the name and email to preferences,
     * and then either posts the profile or asks for terms acceptance. On invalid input it shows a
     * message picked from which fields are missing.
     */
    private void sendEditedData(final Button aceptar) {

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validarCampos also tints invalid spinners and the date field as a side effect,
                // even when it returns false.
                if (validarCampos()) {
                    // Empty strings fill the Usuario slots this screen does not edit; the date,
                    // age, tutor data and phone come from the fields kept up to date by the
                    // pickers, dialogs and validarTelefono.
                    nuevoUsuario = new Usuario(nombre.getEditText().getText().toString(), apellidoP.getEditText().getText().toString(),
                            apellidoM.getEditText().getText().toString(), dateJson, String.valueOf(edadUsuario),
                            sexoElegido, strEdoElegido, ciudad.getEditText().getText().toString(), "",
                            gradoElegido, correo.getEditText().getText().toString(), telefonoAux, "",
                            nameTutor, midName, lstName, "", faceId, fechaNacTutor, parenTutor
                    );

                    // si la check es activado permita el registragr usuario en BD
                    validaCheck(chkTerminos);

                    // Full display name in first, paternal, maternal order separated by single
                    // spaces: "A", "B", "C" gives "A B C".
                    String nameComplete = nombre.getEditText().getText().toString() + " " + apellidoP.getEditText().getText().toString() +
                            " " + apellidoM.getEditText().getText().toString();

                    // Preferences are written before the send, so they change even if the request
                    // later fails. apply() commits the edits asynchronously.
                    pref.putString("auxEmail", correo.getEditText().getText().toString());
                    pref.putString("email", correo.getEditText().getText().toString());
                    pref.putString("name", nameComplete);
                    pref.apply();

                   // Updates the static name that FragmentNewMainMenu reads, so the new name is
                   // visible there after this screen closes.
                   FragmentNewMainMenu.nameUser = nameComplete;

                    // With terms accepted the profile is posted; otherwise the terms dialog
                    // appears and the button is disabled until the user answers it.
                    if (isCheckTerm) {
                        String rLoginUser = null;

                        try {
                            Log.i("NombreComple", nameComplete);
                            FragmentNewMainMenu.nameUser = nameComplete;
                            // get() waits for the POST. onPostExecute still runs on the main
                            // thread afterwards and shows the success dialog when the reply is
                            // neither null nor an error.
                            rLoginUser = new sendEditUserInfo().execute(JsonUsuarioRegis.JsonUserR(nuevoUsuario)).get();


                        } catch (InterruptedException itx) {
                            itx.printStackTrace();
                        } catch (ExecutionException ex) {
                            ex.printStackTrace();
                        }

                        // Three outcomes: a reply containing errMsg shows a failure toast, a null
                        // reply (IOException in the task) shows a connection toast, and any other
                        // reply is left to onPostExecute.
                        if (rLoginUser != null) {
                            if (rLoginUser.contains(errMsg)) {
                                Toast.makeText(getBaseContext(),
                                        "Registro no exitoso.",
                                        Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getBaseContext(),
                                    "Registro no exitoso. Por favor revisa tu conexión internet.",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // goNextUser re-enables the button and ticks the checkbox whichever option
                        // is chosen. On the next click validaCheck therefore sets isCheckTerm and
                        // the data is sent.
                        goNextUser();
                        aceptar.setEnabled(false);
                        aceptar.setBackgroundColor(Color.rgb(96, 125, 39));
                    }


                } else {
                    // Puts a "required" error on each text field that is empty; fields already
                    // filled keep any earlier error.
                    thisElementIsEmpty(nombre);
                    thisElementIsEmpty(apellidoM);
                    thisElementIsEmpty(apellidoP);
                    thisElementIsEmpty(ciudad);
                    thisElementIsEmpty(correo);
                    thisElementIsEmpty(confCorreo);


                    try {

                        // The message is chosen in order: all text fields empty gives
                        // "incomplete"; every text field filled but age under 6 gives the age
                        // message; no tutor names with age 6 to 17 gives the tutor message.
                        if (ciudad.getEditText().getText().toString().equals("") && nombre.getEditText().getText().toString().equals("") && apellidoP.getEditText().getText().toString().equals("")
                                && apellidoM.getEditText().getText().toString().equals("") && correo.getEditText().getText().toString().equals("")
                                ) {

                            Toast.makeText(getBaseContext(),
                                    "Datos incompletos. Revisa los campos incorrectos.",
                                    Toast.LENGTH_LONG
                            ).show();

                        } else if (edadUsuario < 6 && !ciudad.getEditText().getText().toString().equals("") && !nombre.getEditText().getText().toString().equals("")
                                && !apellidoP.getEditText().getText().toString().equals("") && !apellidoM.getEditText().getText().toString().equals("")
                                && !correo.getEditText().getText().toString().equals("")) {

                            Toast.makeText(getBaseContext(),
                                    "Edad invalida, necesita ser mayor de 5 años.",
                                    Toast.LENGTH_LONG
                            ).show();
                        } else if ((nameTutor.equals("") && midName.equals("") && lstName.equals("") && (edadUsuario >= 6) && edadUsuario < 18)) {
                            // For example, age 12 with no tutor names reaches this branch,
                            // matching the rule that validateEdad enforces.
                            Toast.makeText(getBaseContext(),
                                    "Necesita registrar los campos de tutor o verificar su fecha de nacimiento.",
                                    Toast.LENGTH_LONG
                            ).show();

                        } else if (ciudad.getEditText().toString().contains("")) {
                            Toast.makeText(getBaseContext(),
                                    "Datos incompletos. Revisa los campos incorrectos.",
                                    Toast.LENGTH_LONG
                            ).show();

                        } else {

                            Toast.makeText(getBaseContext(),
                                    "Datos incompletos. Revisa los campos incorrectos.",
                                    Toast.LENGTH_LONG
                            ).show();

                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Must run after setContentView, because every findViewById here looks in the inflated layout.
     * It also resets the tutor date, relationship and terms flag on each creation of the activity.
     */
    private void iniElements() {
        fechaNacTutor = null;
        parenTutor = null;
        btnRegisterFace = (LoginButton) findViewById(R.id.login_facebook_button);
        // WEB_ONLY makes the login button sign in through a web dialog instead of a native app.
        loginBehavior = LoginBehavior.WEB_ONLY;

        formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        formatoFechJ = new SimpleDateFormat("yyyy-MM-dd");

        // A single editor is kept for the life of the activity; each group of puts is followed by
        // apply() elsewhere.
        pref = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();
        nombre = (TextInputLayout) findViewById(R.id.nombre_usuario);
        apellidoP = (TextInputLayout) findViewById(R.id.apellido_paterno);
        apellidoM = (TextInputLayout) findViewById(R.id.apellido_materno);
        fechaN = (TextView) findViewById(R.id.fecha_nacimiento);
        edad = (TextView) findViewById(R.id.edad_usuario);
        correo = (TextInputLayout) findViewById(R.id.registro_correo);
        confCorreo = (TextInputLayout) findViewById(R.id.confirma_correo);

        telefono = (TextInputLayout) findViewById(R.id.telefono);

        linFecha = (LinearLayout) findViewById(R.id.lin_fecha_registro);

        chkTerminos = (CheckBox) findViewById(R.id.chk_box_terminos);
        tvAvisoPriv = (TextView) findViewById(R.id.tv_aviso_privacidad);
        tvHeaderRegis = (TextView) findViewById(R.id.tv_title_header_registro);
        linEdo = (LinearLayout) findViewById(R.id.lin_ciudad);
        linSexo = (LinearLayout) findViewById(R.id.lin_sexo);
        linTerminos = (LinearLayout) findViewById(R.id.lin_terminos);
        isCheckTerm = false;
        //Spinners
        sexo = (Spinner) findViewById(R.id.sexo);
        gradoEstudios = (Spinner) findViewById(R.id.grado_estudio);
        spinEdos = (Spinner) findViewById(R.id.spin_edos);

        ciudad = (TextInputLayout) findViewById(R.id.ciudad);

        aceptar = (Button) findViewById(R.id.btn_registro_aceptar);

        mHandler = new Handler();
        // Today's date in the yyyy-MM-dd form used for JSON.
        currenDate = formatoFechJ.format(new Date());
        lstEstudios = new ArrayList<String>();
        lstSexo = new ArrayList<String>();
        lstEdos = new ArrayList<String>();
        // Three slots for day, month and year; assignData replaces the array with the split
        // result.
        dateB = new String[3];
    }

    /**
     * In every list, index 0 is a prompt. The sex listeners map positions 1 and 2 to M and F,
     * gradoElegido sends the lstEstudios index itself (1 Primaria through 4 Licenciatura), and the
     * state spinner sends the entry text. Reordering or inserting entries changes what is sent.
     */
    private void iniSpinners() {
        lstEstudios.add("Grado máximo de estudios (opcional)");
        lstEstudios.add("Primaria");
        lstEstudios.add("Secundaria");
        lstEstudios.add("Bachillerato");
        lstEstudios.add("Licenciatura");

        lstSexo.add("Seleccionar Sexo");
        lstSexo.add("Hombre");
        lstSexo.add("Mujer");

        lstEdos.add("Selecciona tu Estado");
        lstEdos.add("Aguascalientes");
        lstEdos.add("Baja California");
        lstEdos.add("Baja California Sur");
        lstEdos.add("Campeche");
        lstEdos.add("Chiapas");
        lstEdos.add("Chihuahua");
        lstEdos.add("Ciudad de México");
        lstEdos.add("Coahuila");
        lstEdos.add("Colima");
        lstEdos.add("Durango");
        lstEdos.add("Estado de México");
        lstEdos.add("Guanajuato");
        lstEdos.add("Guerrero");
        lstEdos.add("Hidalgo");
        lstEdos.add("Jalisco");
        lstEdos.add("Michoacán");
        lstEdos.add("Morelos");
        lstEdos.add("Nayarit");
        lstEdos.add("Nuevo León");
        lstEdos.add("Oaxaca");
        lstEdos.add("Puebla");
        lstEdos.add("Querétaro");
        lstEdos.add("Quintana Roo");
        lstEdos.add("San Luis Potosí");
        lstEdos.add("Sinaloa");
        lstEdos.add("Sonora");
        lstEdos.add("Tabasco");
        lstEdos.add("Tamaulipas");
        lstEdos.add("Tlaxcala");
        lstEdos.add("Veracruz");
        lstEdos.add("Yucatán");
        lstEdos.add("Zacatecas");
    }

    /**
     * Loads the font from assets on each call; Typeface.createFromAsset throws a RuntimeException
     * if the file is absent.
     */
    public void customFonts() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/LatoLatin-Semibold.ttf");
        aceptar.setTypeface(font);
        tvHeaderRegis.setTypeface(font);
    }

    private String getNombreDominio(TextInputLayout inputLayout) {
        String dominio = inputLayout.getEditText().getText().toString();
        String filtro = ".[A-Za-z0-9].@";
        return dominio.split(filtro)[1];
    }

    /**
     * Attaches a watcher and then reports whether the field is currently colorPrimary. The new
     * watcher only reacts to later edits, so the returned value reflects the color set by watchers
     * attached earlier.
     */
    private boolean validarCampo(final TextInputLayout textInput) {

        textInput.getEditText().addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Valid means more than 2 characters matching one arbitrary character
                        // followed by letters, accented vowels, ñ or whitespace. "Al" is too short
                        // and turns the field colorAccent; "Ana" turns it colorPrimary.
                        if (s.length() > 2 && s.toString().matches(".[A-záÁéÉíÍóÓúÚñÑ\\s]*")) {


                            textInput.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));

                        } else {

                            textInput.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

        // Programmatic setText in assignData also fires the watchers, so loaded values are colored
        // the same way as typed ones.
        return textInput.getEditText().getCurrentTextColor() == getResources().getColor(R.color.colorPrimary);

    }

    /**
     * Opens a picker preset to today. On confirmation it computes edadUsuario, opens the tutor
     * dialog for ages under 18, and shows the date and age in colorPrimary.
     */
    private void showDatePicker() {

        Calendar newCalendar = Calendar.getInstance();
        fechaNac = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();

                System.out.println("year" + year + "month: " + monthOfYear + "day: " + dayOfMonth);
                System.out.println(newDate.get(Calendar.DAY_OF_MONTH));
                System.out.println(dayOfMonth);

                // Compares today with the picked month and day to decide whether this year's
                // birthday has passed. Today day 10 of month 2 and birth day 5 of month 2 takes
                // the first branch (full year difference). Birth day 20 of month 0 takes the
                // second branch. Birth day 20 of month 2 falls to the else branch, giving one year
                // less.
                if (newDate.get(Calendar.DAY_OF_MONTH) >= dayOfMonth && newDate.get(Calendar.MONTH) >= monthOfYear) {

                    edadUsuario = newDate.get(Calendar.YEAR) - year;


                } else if (newDate.get(Calendar.DAY_OF_MONTH) <= dayOfMonth && newDate.get(Calendar.MONTH) > monthOfYear) {

                    edadUsuario = newDate.get(Calendar.YEAR) - year;

                } else {

                    edadUsuario = newDate.get(Calendar.YEAR) - (year + 1);
                }
                // newDate holds today until this point, because the comparisons above need it;
                // only then is it moved to the picked date for formatting below.
                newDate.set(year, monthOfYear, dayOfMonth);

                // Any age below 18 opens the tutor dialog, including under 6, which validateEdad
                // still rejects.
                if (edadUsuario < 18) {

                    final View v = getLayoutInflater().inflate(R.layout.fragment_tutor, null);
                    final TextInputLayout edtNameTutor = (TextInputLayout) v.findViewById(R.id.txil_name);
                    final TextInputLayout edtMidName = (TextInputLayout) v.findViewById(R.id.txil_middle_name);
                    final TextInputLayout edtLstName = (TextInputLayout) v.findViewById(R.id.txi_last_name);

                    fechaNT = (TextView) v.findViewById(R.id.tv_fecha_nacimiento_tutor);
                    final TextInputLayout parentT = (TextInputLayout) v.findViewById(R.id.txi_parent);

                    AlertDialog.Builder dialogTutor = new AlertDialog.Builder(ActivityMisDatos.this);

                    // Ok keeps the three tutor names only when all are non-empty and then confirms
                    // with a second dialog. Otherwise it blanks them and shows a toast; the
                    // relationship text is kept in both cases.
                    dialogTutor.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            nameTutor = edtNameTutor.getEditText().getText().toString();
                            midName = edtMidName.getEditText().getText().toString();
                            lstName = edtLstName.getEditText().getText().toString();
                            parenTutor = parentT.getEditText().getText().toString();

                            if (!nameTutor.equals("") && !midName.equals("")
                                    && !lstName.equals("")) {

                                AlertDialog.Builder secondDialog = new AlertDialog.Builder(ActivityMisDatos.this);
                                TextView myMsg = new TextView(ActivityMisDatos.this);
                                myMsg.setText("Tutor registrado. Por favor continue con el registro del concursante.");
                                myMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);

                                secondDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("AlertSon", "Se ejecuta aceptar del primer alert");
                                        dialog.dismiss();
                                    }
                                });

                                secondDialog.setView(myMsg);
                                secondDialog.show();

                            } else {
                                nameTutor = "";
                                midName = "";
                                lstName = "";
                                Toast.makeText(getBaseContext(), "Datos incompletos. Tutor no registrado.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Cancel blanks the three names and the relationship, so ages 6 to 17 then
                    // fail validateEdad until the tutor is entered again.
                    dialogTutor.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nameTutor = "";
                            midName = "";
                            lstName = "";
                            parenTutor = "";
                        }
                    });

                    // Tapping the tutor date inside the dialog opens getFechaNacimientoTutor,
                    // which writes into fechaNT, the TextView just found in this inflated view.
                    v.findViewById(R.id.tv_fecha_nacimiento_tutor).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFechaNacimientoTutor();
                        }
                    });

                    dialogTutor.setView(v);
                    dialogTutor.show();
                }

                // Runs right after show(), because dialogs do not block, so the age and date
                // appear while the tutor dialog is still open.
                edad.setText("Edad: " + String.valueOf(edadUsuario));
                fechaN.setText(formatoFecha.format(newDate.getTime()));
                // Stores the JSON form of the same date, replacing any value loaded from the
                // server.
                dateJson = formatoFechJ.format(newDate.getTime());
                edad.setTextColor(getResources().getColor(R.color.colorPrimary));
                fechaN.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        fechaNac.show();
    }

    /**
     * Both branches use the same list and the same M and F mapping; they differ only in item
     * layout and in the non-portrait branch clearing the red tint that validarCampos sets.
     * Selecting the prompt at position 0 leaves sexoElegido unchanged.
     */
    private void spinerSexo() {


        if(!getResources().getBoolean(R.bool.portrait_only)){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityMisDatos.this, R.layout.item_large_spinner, lstSexo);
            sexo.setAdapter(dataAdapter);
            sexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    sexo.setBackgroundColor(Color.TRANSPARENT);
                    if (position == 1) {
                        sexoElegido = "M";
                    } else if (position == 2) {
                        sexoElegido = "F";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    sexoElegido = "";
                }
            });

        }else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityMisDatos.this, R.layout.item_spinner_med, lstSexo);
            sexo.setAdapter(dataAdapter);
            sexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 1) {
                        sexoElegido = "M";
                    } else if (position == 2) {
                        sexoElegido = "F";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    sexoElegido = "";
                }
            });

        }

    }

    /**
     * Stores the selected entry's text, so choosing the prompt stores the no-selection marker that
     * validarCampos rejects; the two branches differ as in spinerSexo.
     */
    private void spinerEdos() {


        if(!getResources().getBoolean(R.bool.portrait_only)){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityMisDatos.this, R.layout.item_large_spinner, lstEdos);
            spinEdos.setAdapter(dataAdapter);
            spinEdos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spinEdos.setBackgroundColor(Color.TRANSPARENT);
                    strEdoElegido = lstEdos.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    strEdoElegido = "Selecciona tu Estado";
                }
            });
        }else{
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityMisDatos.this, R.layout.item_spinner_med, lstEdos);
            spinEdos.setAdapter(dataAdapter);
            spinEdos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    strEdoElegido = lstEdos.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    strEdoElegido = "Selecciona tu Estado";
                }
            });
        }

    }

    /**
     * Stores the raw position, so the prompt gives 0 and the four levels give 1 to 4; the two
     * branches differ as in spinerSexo.
     */
    private void spinerGrado() {

        if(!getResources().getBoolean(R.bool.portrait_only)){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityMisDatos.this, R.layout.item_large_spinner, lstEstudios);
            gradoEstudios.setAdapter(dataAdapter);
            gradoEstudios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    gradoEstudios.setBackgroundColor(Color.TRANSPARENT);
                    gradoElegido = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    gradoElegido = 0;
                }
            });

        }else{
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityMisDatos.this, R.layout.item_spinner_med, lstEstudios);
            gradoEstudios.setAdapter(dataAdapter);
            gradoEstudios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    gradoElegido = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    gradoElegido = 0;
                }
            });

        }

    }

    /**
     * Combines all field checks into one boolean; on failure it tints unset spinners and marks the
     * date, while the accept handler adds per-field errors and a toast.
     */
    private boolean validarCampos() {
        boolean camposCorrectos;
        // Called for its side effect of refreshing telefonoAux from the phone field before the
        // Usuario is built; its result is not part of the condition below.
        validarTelefono(telefono);
        // The && chain stops at the first failing check, so later validators are not called for
        // that click.
        if (validarCampo(nombre) && validarCampo(apellidoM) && validarCampo(apellidoP) && validarCampo(ciudad)
                && validateEdad(edadUsuario) && validarCorreo(correo) && validarCorreo(confCorreo) && sexoElegido != ""
                && !strEdoElegido.equals("Selecciona tu Estado")) {
            camposCorrectos = true;

        } else {

            // The translucent red background marks a spinner with nothing chosen.
            if (sexoElegido.equals("")) {
                sexo.setBackgroundColor(Color.argb(50, 255, 100, 100));
                linSexo.setBackgroundResource(R.drawable.spinner_border_none);
            }
            if (strEdoElegido.equals("Selecciona tu Estado")) {
                linEdo.setBackgroundResource(R.drawable.spinner_border_none);
                spinEdos.setBackgroundColor(Color.argb(50, 255, 100, 100));
            }

            // An age under 6, including the initial 0 when no date was picked, puts an error on
            // the date text and paints the age red; otherwise the date error is cleared.
            if (edadUsuario < 6) {
                fechaN.setError("Este Campo es Obligatorio");
                edad.setTextColor(Color.rgb(237, 43, 43));
            } else {
                fechaN.setError(null);
            }
            camposCorrectos = false;


        }


        return camposCorrectos;
    }

    /**
     * Attaches a watcher that recolors both this field and correo, then returns true only if this
     * field is colorPrimary and its text equals correo's text exactly.
     */
    private boolean validarCorreo(final TextInputLayout inputLayout) {

        inputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(correo.getEditText().getText()) && s.toString().matches(".[\\w].*[@].*[\\w].*[.].*[\\w]")) {
                    correo.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
                    inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    correo.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                    inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        boolean esValido;
        if (inputLayout.getEditText().getCurrentTextColor() == getResources().getColor(R.color.colorPrimary)) {
            // Equality with correo makes the confirmation field valid only when both emails are
            // identical; for correo itself this comparison is trivially true.
            if (inputLayout.getEditText().getText().toString().equals(correo.getEditText().getText().toString())) {
                esValido = true;
            } else {
                esValido = false;
            }

        } else {
            esValido = false;
        }
        return esValido;
    }

    /**
     * Phone is optional: the method returns true when the field is colorPrimary (more than 9
     * characters typed) or empty, and false otherwise. It updates telefonoAux in the first two
     * cases.
     */
    private boolean validarTelefono(final TextInputLayout inputLayout) {
        inputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 10 digits turn the field colorPrimary and 8 digits turn it
                // colorAccent.
                if (s.length() > 9) {
                    inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));

                } else {
                    inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        boolean esValido;
        if (inputLayout.getEditText().getCurrentTextColor() == getResources().getColor(R.color.colorPrimary)) {
            esValido = true;
            telefonoAux = inputLayout.getEditText().getText().toString();
        } else if (inputLayout.getEditText().getText().toString().equals("")) {
            telefonoAux = "";
            esValido = true;
        } else {
            // In this case telefonoAux keeps whatever value an earlier valid check stored.
            esValido = false;
        }

        return esValido;
    }

    /**
     * Ages 6 to 17 need all three tutor names, ages under 6 fail, and 18 or more pass. Age 12 with
     * an empty midName returns false.
     */
    public boolean validateEdad(int edad) {

        boolean esCorrecta = true;

        if (edad > 5 && edad < 18) {
            if (nameTutor.equals("") || midName.equals("") || lstName.equals("")) {
                esCorrecta = false;

            }

        } else if (edad < 6) {
            esCorrecta = false;
        }

        return esCorrecta;
    }

    /**
     * Only ever sets the flag to true; unticking the box later does not clear it.
     */
    public void validaCheck(CheckBox chkTerm) {

        if (chkTerm.isChecked()) {
            isCheckTerm = true;
        }

    }

    @Override
    public void onBackPressed() {
        // Plain back navigation; the success dialog in sendEditUserInfo calls this to leave the
        // screen.
        super.onBackPressed();
    }

    /**
     * Adds an error only to empty fields and does not clear an error already shown on a field that
     * is now filled.
     */
    private void thisElementIsEmpty(TextInputLayout inputLayout) {
        if (inputLayout.getEditText().getText().toString().equals("")) {
            inputLayout.setError("Este Campo es Obligatorio");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the Facebook callback manager; without this the login callbacks
        // registered in facebookListenerAction would not fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On a successful login it starts the Graph profile request and relabels the button; cancel is
     * only logged and errors are ignored.
     */
    public void facebookListenerAction(final LoginButton btnFacebook) {
        btnFacebook.setLoginBehavior(loginBehavior);
        btnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookData();
                btnFacebook.setText("Cerrar Sesión");

            }

            @Override
            public void onCancel() {
                Log.i("FacebookAct", "cancele el evento de envio facebook");
            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    /**
     * Requests id, first_name, last_name, email and birthday for the logged-in account and handles
     * the reply asynchronously in onCompleted.
     */
    public void getFacebookData() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        // A null response leaves every profile field with its previous value.
                        dataProfile = response != null ? response.getJSONObject() : null;
                        if (dataProfile != null) {
                            try {
                                // getString throws JSONException for a missing key, which skips
                                // the remaining assignments. A profile without an email therefore
                                // keeps the earlier emailFace and birthdayFace values.
                                firstName = dataProfile.getString("first_name");
                                lastName = dataProfile.getString("last_name");
                                idProfile = dataProfile.getString("id");
                                picUrl = "https://graph.facebook.com/" + idProfile + "/picture?type=large";
                                emailFace = dataProfile.getString("email");
                                birthdayFace = dataProfile.getString("birthday");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // Written even when idProfile is still null; SharedPreferences treats a
                        // null string value as a removal of the key.
                        pref.putString("idFacebook", idProfile);
                        pref.apply();
                        // Email and birthday are passed only as a pair; if either is missing, both
                        // are passed as null.
                        if (emailFace != null && birthdayFace != null) {
                            fillDataFace(firstName, lastName, idProfile, emailFace, birthdayFace);
                        } else {

                            fillDataFace(firstName, lastName, idProfile, null, null);
                        }

                    }
                });

        Bundle params = new Bundle();
        // The Graph API returns only the fields named here.
        params.putString("fields", "id, first_name, last_name, email, birthday");
        request.setParameters(params);
        request.executeAsync();

    }


    private void fillDataFace(String fName, String fApellido, String idProfile, String email, String birthFace) {
    }

    /**
     * Only a null token (logout) clears fields: name, paternal surname and both emails. Other
     * fields keep their values.
     */
    public void updateWithToken(AccessToken newAccessToken) {
        if (newAccessToken == null) {
            nombre.getEditText().setText("");
            apellidoP.getEditText().setText("");
            correo.getEditText().setText("");
            confCorreo.getEditText().setText("");
        }
    }

    /**
     * Opens a picker preset to today for the tutor's birth date. It computes edadTutor with the
     * same month and day rule as showDatePicker, then writes the display text and fechaNacTutor.
     */
    public void getFechaNacimientoTutor() {
        Calendar newCalendar = Calendar.getInstance();
        dateNacTutor = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                System.out.println("year" + year + "month: " + monthOfYear + "day: " + dayOfMonth);
                System.out.println(newDate.get(Calendar.DAY_OF_MONTH));
                System.out.println(dayOfMonth);

                if (newDate.get(Calendar.DAY_OF_MONTH) >= dayOfMonth && newDate.get(Calendar.MONTH) >= monthOfYear) {

                    edadTutor = newDate.get(Calendar.YEAR) - year;


                } else if (newDate.get(Calendar.DAY_OF_MONTH) <= dayOfMonth && newDate.get(Calendar.MONTH) > monthOfYear) {

                    edadTutor = newDate.get(Calendar.YEAR) - year;

                } else {

                    edadTutor = newDate.get(Calendar.YEAR) - (year + 1);
                }
                // newDate moves to the picked date only after the age comparisons, which need
                // today's values.
                newDate.set(year, monthOfYear, dayOfMonth);
                fechaNT.setText(formatoFecha.format(newDate.getTime()));
                fechaNacTutor = formatoFechJ.format(newDate.getTime());
                fechaNT.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        dateNacTutor.show();
    }

    /**
     * Parses the server JSON into a Usuario and pushes each non-empty field into the form.
     */
    public void loadInfo(JSONObject data) {
        usrData = GetJsonUser.getDataUser(data);
        assignData(usrData);
    }

    /**
     * Copies each stored value that is neither empty nor the text "null" into its widget; setText
     * also fires the watchers attached in onCreate, so loaded fields get validity colors.
     */
    private void assignData(Usuario usrData) {

        if (!usrData.get_nombre().equals("") && !usrData.get_nombre().equals("null")) {
            nombre.getEditText().setText(usrData.get_nombre());
        }

        if (!usrData.get_apellidoM().equals("") && !usrData.get_apellidoM().equals("null")) {
            apellidoM.getEditText().setText(usrData.get_apellidoM());
        }
        if (!usrData.get_apellidoP().equals("") && !usrData.get_apellidoP().equals("null")) {
            apellidoP.getEditText().setText(usrData.get_apellidoP());
        }
        if (!usrData.get_fechaNac().equals("") && !usrData.get_fechaNac().equals("null")) {
            fechaN.setText(usrData.get_fechaNac());
            // The stored date is dd-MM-yyyy; its parts are rejoined as yyyy-MM-dd for dateJson and
            // read by getAge. This expects exactly three dash-separated numeric parts.
            dateB = usrData.get_fechaNac().split("-");
            dateJson = dateB[2] + "-" + dateB[1] + "-" + dateB[0];
            edadUsuario = getAge();
            edad.setText("Edad: " + String.valueOf(edadUsuario));
        }
        if (!usrData.get_sexo().equals("") && usrData.get_sexo() != null) {
            // Only M or F select a spinner entry; the earlier spinner listener stays attached, so
            // the selection also updates sexoElegido.
            if (usrData.get_sexo().equals("M") || usrData.get_sexo().equals("F")) {

                if(!getResources().getBoolean(R.bool.portrait_only)){
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_large_spinner, lstSexo);
                    sexo.setAdapter(dataAdapter);

                    if (usrData.get_sexo().equals("M")) {
                        int spinnerPosition = dataAdapter.getPosition("Hombre");
                        sexo.setSelection(spinnerPosition);
                    } else {
                        int spinnerPosition = dataAdapter.getPosition("Mujer");
                        sexo.setSelection(spinnerPosition);
                    }
                }else {
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_med, lstSexo);
                    sexo.setAdapter(dataAdapter);

                    if (usrData.get_sexo().equals("M")) {
                        int spinnerPosition = dataAdapter.getPosition("Hombre");
                        sexo.setSelection(spinnerPosition);
                    } else {
                        int spinnerPosition = dataAdapter.getPosition("Mujer");
                        sexo.setSelection(spinnerPosition);
                    }
                }
            }
        }
        if (!usrData.get_estado().equals("") && !usrData.get_estado().equals("null")) {

            if(!getResources().getBoolean(R.bool.portrait_only)){
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_large_spinner, lstEdos);
                spinEdos.setAdapter(dataAdapter);
                // getPosition compares with equals, so the stored state must match an lstEdos
                // entry's exact text, accents included.
                int spinnerPos = dataAdapter.getPosition(usrData.get_estado());
                spinEdos.setSelection(spinnerPos);
            }else {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_med, lstEdos);
                spinEdos.setAdapter(dataAdapter);
                int spinnerPos = dataAdapter.getPosition(usrData.get_estado());
                spinEdos.setSelection(spinnerPos);
            }
        }
        if (!usrData.get_ciudad().equals("") && !usrData.get_ciudad().equals("null")) {
            ciudad.getEditText().setText(usrData.get_ciudad());
        }
        // The stored level is used directly as the spinner position, so it must stay between 1 and
        // the last index of lstEstudios; 0 leaves the prompt selected.
        if (usrData.get_nivelEstudios() > 0) {

            if(!getResources().getBoolean(R.bool.portrait_only)){
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_large_spinner, lstEstudios);
                gradoEstudios.setAdapter(dataAdapter);
                gradoEstudios.setSelection(usrData.get_nivelEstudios());
            }else {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_med, lstEstudios);
                gradoEstudios.setAdapter(dataAdapter);
                gradoEstudios.setSelection(usrData.get_nivelEstudios());
            }
        }
        if (!usrData.get_telefono().equals("") && !usrData.get_telefono().equals("null")) {
            telefono.getEditText().setText(usrData.get_telefono());
        }

        // The email goes into both fields so that the confirmation check in validarCorreo passes
        // without retyping.
        if (!usrData.get_correo().equals("") && !usrData.get_correo().equals("null")) {
            correo.getEditText().setText(usrData.get_correo());
            confCorreo.getEditText().setText(usrData.get_correo());

        }
    }

    /**
     * Returns true only when there is an active network that is both connected and available;
     * otherwise it returns false.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        boolean isValid = false;

        if (info != null) {
            if (info.isConnected()) {
                isValid = info.isAvailable();
            }
        }

        return isValid;
    }

    /**
     * Fetches the current user's profile with a GET whose path ends with
     * FragmentNewMainMenu.usrId.
     */
    public class GetDataUser extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String resp = null;

            try {
                URL url = new URL("https://service.manager.quizgame.example/Ganale_A_La_Igonorancia.svc/GetInfoUser/idUsuario=" + FragmentNewMainMenu.usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                // getInputStream throws IOException for error HTTP statuses as well as network
                // failures, so those cases also return null.
                InputStream inputStream = conn.getInputStream();
                // IOUtils.toString without a charset decodes with the platform default encoding.
                resp = IOUtils.toString(inputStream);
                Log.i("GEtInfoUsr", resp);

            } catch (IOException ex) {
                System.out.println("Unable to send the message.");
                ex.printStackTrace();
            }


            return resp;
        }

    }

    /**
     * Posts the Usuario JSON as the request body and returns the reply text, or null when an
     * IOException occurs.
     */
    public class sendEditUserInfo extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... params) {

            String resp = null;

            try {
                URL url = new URL("https://service.manager.quizgame.example/Ganale_A_La_Igonorancia.svc/SendInfoUserEdited");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                Log.i("ParamsUser", params[0].toString());

                OutputStream outputStream = conn.getOutputStream();
                // The body is encoded with the platform default charset; calling getInputStream
                // afterwards completes the request and reads the reply.
                outputStream.write(params[0].toString().getBytes());

                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);
                Log.i("SenEdtusr", resp);

            } catch (IOException ex) {
                System.out.println("Unable to send the message.");
                ex.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null or error replies show nothing here, since the click handler has already shown a
            // toast for them.
            if (s == null || s.contains(errMsg)) {
                return;
            }
            // The success dialog cannot be dismissed without pressing Aceptar, which closes it and
            // leaves the screen through onBackPressed.
            AlertDialog.Builder b = new AlertDialog.Builder(ActivityMisDatos.this);
            b.setTitle("").setMessage(R.string.strActulizaUsr)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
            b.setCancelable(false);
            b.show();
        }
    }

    /**
     * Compares day of year instead of month and day. Born on day 228 of year Y with today being
     * day 61 of year Y+24, the year difference 24 drops to 23 because the birthday has not come
     * yet.
     */
    private int getAge() {
        int year = Integer.valueOf(dateB[2]);
        int month = Integer.valueOf(dateB[1]);
        int day = Integer.valueOf(dateB[0]);
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based
        dob.set(year, month - 1, day);
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /**
     * Opens the legal text screen when the privacy notice is tapped.
     */
    private void clickPrivacidad(TextView tvPrivacidad) {

        tvPrivacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ac = new Intent(ActivityMisDatos.this, ActivityLegal.class);
                startActivity(ac);
            }
        });
    }

    /**
     * Shows a non-cancelable terms question. Either button re-enables accept, restores its color
     * and ticks the checkbox, and the first button also opens the legal screen.
     */
    public void goNextUser() {

        AlertDialog.Builder b = new AlertDialog.Builder(ActivityMisDatos.this);
        b.setTitle("Registro").setMessage("¿Aceptas haber leído los términos y condiciones?")
                .setPositiveButton("Ver términos y condiciones", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(ActivityMisDatos.this, ActivityLegal.class);
                        startActivity(i);
                        aceptar.setEnabled(true);
                        aceptar.setTextColor(Color.WHITE);
                        aceptar.setBackgroundColor(Color.rgb(230, 74, 25));
                        chkTerminos.setChecked(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Acepto", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        aceptar.setEnabled(true);
                        aceptar.setTextColor(Color.WHITE);
                        aceptar.setBackgroundColor(Color.rgb(230, 74, 25));
                        // Ticking the box here lets validaCheck set isCheckTerm on the next accept
                        // click, so that click sends the profile.
                        chkTerminos.setChecked(true);

                    }
                });

        b.setCancelable(false);
        b.show();
    }
}
