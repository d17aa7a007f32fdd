/*
 * Runs the contestant sign-up screen. It collects name, birth date, sex, state, city, education
 * level, phone, email and password, can prefill some of them from a Facebook login, and posts them
 * as JSON to a registration service. Text watchers paint each field in the primary or accent color
 * as the user types, and the validar methods read that color back to decide validity, so a field
 * counts as valid only after its watcher has run. Picking a birth date computes the age, and under
 * 18 a tutor dialog asks for the tutor's names. Pressing accept validates the form, then either
 * shows the terms dialog or, once the terms box is checked, sends the data through loadDataLogin
 * and waits for its answer.
 */
package com.briravel.fortunasaber;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.briravel.fortunasaber.GCMNotifications.RegistrationIntentService;
import com.briravel.fortunasaber.InformativeViews.ActivityLegal;

import java.io.IOException;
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

public class ActivityRegistro extends AppCompatActivity {
    /**
     * Request code for the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Name of the shared preferences file that holds auxEmail and idFacebook.
     */
    public static String MAINFILE = "MYFILE";
    /**
     * Error text searched for in the registration service's reply. A reply that contains it, or no
     * reply at all, counts as a failed registration.
     */
    static String errMsg = "Ha ocurrido un error por favor intentelo mas tarde";
    public static String TAG = "ActivityRegistro";
    Button aceptar;
    TextInputLayout apellidoM;
    TextInputLayout apellidoP;
    String birthdayFace;
    public LoginButton btnRegisterFace;
    CallbackManager callbackManager;
    CheckBox chkTerminos;
    TextInputLayout ciudad;
    TextInputLayout confCorreo;
    TextInputLayout confPass;
    TextInputLayout correo;
    /**
     * Date the screen was created, in yyyy-MM-dd. It is set at the end of onCreate and sent with
     * the new user.
     */
    String currenDate;
    JSONObject dataProfile;
    /**
     * Contestant birth date in yyyy-MM-dd for the JSON body. It stays null until a date is picked.
     */
    String dateJson;
    DatePickerDialog dateNacTutor;
    TextView edad;
    Spinner edoUser;
    String emailFace;
    TextInputLayout estado;
    TextView fechaN;
    TextView fechaNT;
    DatePickerDialog fechaNac;
    /**
     * Tutor birth date in yyyy-MM-dd. onCreate resets it to null, and only the tutor date picker
     * fills it.
     */
    String fechaNacTutor;
    String firstName;
    /**
     * Pattern yyyy-MM-dd, used for every date sent to the service.
     */
    SimpleDateFormat formatoFechJ;
    /**
     * Pattern dd-MM-yyyy, used only for dates shown on screen.
     */
    SimpleDateFormat formatoFecha;
    Spinner gradoEstudios;
    String idProfile;
    /**
     * validaCheck sets this to true once the terms box is checked, and nothing here sets it back
     * to false.
     */
    boolean isCheckTerm;
    String lastName;
    LinearLayout linEdo;
    LinearLayout linFecha;
    LinearLayout linFechaT;
    LinearLayout linGrado;
    LinearLayout linSexo;
    private LoginBehavior loginBehavior;
    /**
     * The three tutor name parts (nameTutor, midName, lstName) are empty strings while no tutor is
     * registered. validateEdad needs all three non-empty for ages 6 to 17.
     */
    String lstName = "";
    Handler mHandler;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String midName = "";
    String nacimientoFace;
    String nameTutor = "";
    TextInputLayout nombre;
    Usuario nuevoUsuario;
    String parenTutor;
    TextInputLayout pass;
    String picUrl;
    /**
     * Editor on the MAINFILE preferences. Each write here is followed by apply().
     */
    SharedPreferences.Editor pref;
    Spinner sexo;
    Spinner spinEdos;
    TextInputLayout telefono;
    String telefonoAux;
    TextView tvAvisoPriv;
    TextView tvHeaderRegis;
    /**
     * Stays 0 until a birth date is picked, so validateEdad fails because 0 is under 6.
     */
    int edadUsuario = 0;
    /**
     * Spinner position of the education level. Position 0 is the optional prompt, and 1 to 4 run
     * from Primaria to Licenciatura.
     */
    int gradoElegido = 0;
    int edadTutor = 0;
    /**
     * Holds M, F, or an empty string while no sex has been chosen.
     */
    String sexoElegido = "";
    /**
     * Name of the chosen state. The prompt text Selecciona tu Estado marks that no state was
     * chosen.
     */
    String strEdoElegido = "";
    /**
     * Facebook profile id filled by fillDataFace. It stays empty for a sign-up made without
     * Facebook.
     */
    String faceId = "";

    /**
     * onReceive takes no action, so any broadcast handed to this receiver is ignored.
     */
    class RegistrationReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Handles the accept button. A valid form becomes a Usuario and is either sent or routed
     * through the terms dialog. An invalid form gets field errors and a toast chosen by what is
     * missing.
     */
    class AceptarClickListener implements View.OnClickListener {
        public void onClick(View v) {
            if (validarCampos()) {
                // Arguments follow the Usuario constructor's order. telefonoAux was set by
                // validarTelefono inside validarCampos just before this line.
                nuevoUsuario = new Usuario(nombre.getEditText().getText().toString(), apellidoP.getEditText().getText().toString(), apellidoM.getEditText().getText().toString(), dateJson, String.valueOf(edadUsuario), sexoElegido, strEdoElegido, ciudad.getEditText().getText().toString(), MainActivity.tokenData, gradoElegido, correo.getEditText().getText().toString(), telefonoAux, pass.getEditText().getText().toString(), nameTutor, midName, lstName, currenDate, faceId, fechaNacTutor, parenTutor);
                // The email is saved under auxEmail in MAINFILE before sending, whether or not the
                // send later succeeds.
                pref.putString("auxEmail", correo.getEditText().getText().toString());
                pref.apply();
                try {
                    String rLoginUser;
                    // The terms box picks the path: checked sends now, unchecked shows the terms
                    // dialog first. So a first press normally opens goNextUser and a second press
                    // sends.
                    validaCheck(chkTerminos);
                    if (isCheckTerm) {
                        // get() waits for doInBackground to finish and returns its reply body.
                        // onPostExecute shows the welcome dialog for a successful reply.
                        rLoginUser = new loadDataLogin().execute(JsonUsuarioRegis.JsonUserR(nuevoUsuario)).get();
                        if (rLoginUser == null || rLoginUser.contains(ActivityRegistro.errMsg)) {
                            Toast.makeText(getBaseContext(), "Registro no exitoso.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        return;
                    }
                    // Reached only while the terms are unchecked. Both dialog buttons later check
                    // the box and re-enable this button, which stays disabled until then.
                    goNextUser();
                    aceptar.setEnabled(false);
                    aceptar.setBackgroundColor(Color.rgb(96, 125, 39));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            } else {
                // Each empty text field gets the mandatory-field error on its layout before the
                // toast is chosen.
                thisElementIsEmpty(nombre);
                thisElementIsEmpty(apellidoM);
                thisElementIsEmpty(apellidoP);
                thisElementIsEmpty(ciudad);
                thisElementIsEmpty(correo);
                try {
                    // The toast cases are tested in order: all five text fields empty, then an age
                    // under 6 with every field filled, then a minor with no tutor names. Anything
                    // else gets the generic incomplete-data message.
                    if (ciudad.getEditText().getText().toString().equals("") && nombre.getEditText().getText().toString().equals("") && apellidoP.getEditText().getText().toString().equals("") && apellidoM.getEditText().getText().toString().equals("") && correo.getEditText().getText().toString().equals("")) {
                        Toast.makeText(getBaseContext(), "Datos incompletos. Revisa los campos incorrectos.", Toast.LENGTH_LONG).show();
                    } else if (edadUsuario < 6 && !ciudad.getEditText().getText().toString().equals("") && !nombre.getEditText().getText().toString().equals("") && !apellidoP.getEditText().getText().toString().equals("") && !apellidoM.getEditText().getText().toString().equals("") && !correo.getEditText().getText().toString().equals("")) {
                        Toast.makeText(getBaseContext(), "Edad invalida, necesita ser mayor de 5 a\u00f1os.", Toast.LENGTH_LONG).show();
                    } else if (nameTutor.equals("") && midName.equals("") && lstName.equals("") && edadUsuario >= 6 && edadUsuario < 18) {
                        Toast.makeText(getBaseContext(), "Necesita registrar los campos de tutor o verificar su fecha de nacimiento.", Toast.LENGTH_LONG).show();
                    } else if (ciudad.getEditText().toString().contains("")) {
                        Toast.makeText(getBaseContext(), "Datos incompletos. Revisa los campos incorrectos.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getBaseContext(), "Datos incompletos. Revisa los campos incorrectos.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Handles the terms dialog's Acepto button. It enables the accept button and checks the terms
     * box, so the next press on accept sends the registration.
     */
    class AceptoTerminosClickListener implements DialogInterface.OnClickListener {
        AceptoTerminosClickListener() {
        }

        /**
         * "Acepto" path: white text on the enabled orange button.
         */
        public void onClick(DialogInterface dialog, int which) {
            aceptar.setEnabled(true);
            aceptar.setTextColor(Color.WHITE);
            aceptar.setBackgroundColor(Color.rgb(230, 74, 25));
            chkTerminos.setChecked(true);
        }
    }

    /**
     * Colors a name or city field as the user types. The color it sets is the validity flag that
     * validarCampo reads back.
     */
    class CampoTextWatcher implements TextWatcher {
        private final TextInputLayout textInput;

        CampoTextWatcher(TextInputLayout textInput) {
            this.textInput = textInput;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Valid means at least 3 characters, where every character after the first is in A-z,
            // an accented Spanish vowel, ñ, or whitespace. For example Ana turns primary, while Al
            // (too short) and Ana2 (a digit) turn accent.
            if (s.length() <= 2 || !s.toString().matches(".[A-z\u00e1\u00c1\u00e9\u00c9\u00ed\u00cd\u00f3\u00d3\u00fa\u00da\u00f1\u00d1\\s]*")) {
                this.textInput.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                this.textInput.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Attached to both the email field and its confirmation. It colors the watched field and the
     * main email field together.
     */
    class CorreoTextWatcher implements TextWatcher {
        private final TextInputLayout inputLayout;

        CorreoTextWatcher(TextInputLayout inputLayout) {
            this.inputLayout = inputLayout;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(correo.getEditText().getText()) && s.toString().matches(".[\\w].*[@].*[\\w].*[.].*[\\w]")) {
                correo.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
                this.inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                correo.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                this.inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Paints the watched field and the password field primary while the watched text equals the
     * password, and accent otherwise.
     */
    class PasswordTextWatcher implements TextWatcher {
        private final TextInputLayout inputLayout;

        PasswordTextWatcher(TextInputLayout inputLayout) {
            this.inputLayout = inputLayout;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contentEquals(pass.getEditText().getText())) {
                pass.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
                this.inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                pass.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                this.inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait, allowed to flip upside down.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // The SDK is initialized and the callback manager is created before setContentView
        // inflates the LoginButton and before facebookListenerAction registers its callback on
        // that manager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_my_data);
        // There is no tutor birth date or relation until the tutor dialog and its date picker
        // supply them.
        this.fechaNacTutor = null;
        this.parenTutor = null;
        this.btnRegisterFace = (LoginButton) findViewById(R.id.login_facebook_button);
        // WEB_ONLY makes the login button use the web login dialog. The behavior takes effect in
        // facebookListenerAction.
        this.loginBehavior = LoginBehavior.WEB_ONLY;
        this.btnRegisterFace.setReadPermissions("public_profile", "user_friends");
        facebookListenerAction(this.btnRegisterFace);
        // The tracker calls updateWithToken when the current access token changes. A logout gives
        // a null token, which clears the prefilled fields.
        new AccessTokenTracker() {
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                updateWithToken(newAccessToken);
            }
        };
        this.formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        this.formatoFechJ = new SimpleDateFormat("yyyy-MM-dd");
        // Editor used later for the auxEmail and idFacebook entries.
        this.pref = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();
        this.nombre = (TextInputLayout) findViewById(R.id.nombre_usuario);
        this.apellidoP = (TextInputLayout) findViewById(R.id.apellido_paterno);
        this.apellidoM = (TextInputLayout) findViewById(R.id.apellido_materno);
        this.fechaN = (TextView) findViewById(R.id.fecha_nacimiento);
        this.edad = (TextView) findViewById(R.id.edad_usuario);
        this.correo = (TextInputLayout) findViewById(R.id.registro_correo);
        this.confCorreo = (TextInputLayout) findViewById(R.id.confirma_correo);
        this.telefono = (TextInputLayout) findViewById(R.id.telefono);
        this.linFecha = (LinearLayout) findViewById(R.id.lin_fecha_registro);
        this.tvHeaderRegis = (TextView) findViewById(R.id.tv_title_header_registro);
        this.linEdo = (LinearLayout) findViewById(R.id.lin_ciudad);
        this.linSexo = (LinearLayout) findViewById(R.id.lin_sexo);
        this.chkTerminos = (CheckBox) findViewById(R.id.chk_box_terminos);
        this.isCheckTerm = false;
        this.sexo = (Spinner) findViewById(R.id.sexo);
        this.gradoEstudios = (Spinner) findViewById(R.id.grado_estudio);
        this.spinEdos = (Spinner) findViewById(R.id.spin_edos);
        this.ciudad = (TextInputLayout) findViewById(R.id.ciudad);
        this.aceptar = (Button) findViewById(R.id.btn_registro_aceptar);
        this.mHandler = new Handler();
        this.mRegistrationBroadcastReceiver = new RegistrationReceiver();
        // Starts RegistrationIntentService only when Play services are available. Otherwise
        // checkPlayServices has already shown its error dialog or finished the activity.
        if (checkPlayServices()) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        // Both the date text and its surrounding row open the same birth-date picker.
        this.fechaN.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });
        this.linFecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Attaches the color watchers now so the fields are colored while typed. The returned
        // flags are ignored here.
        validarCampo(this.nombre);
        validarCampo(this.apellidoP);
        validarCampo(this.apellidoM);
        validarCampo(this.ciudad);
        validarTelefono(this.telefono);
        spinerSexo();
        spinerGrado();
        spinerEdos();
        customFonts();
        // Stored in yyyy-MM-dd to be sent as the registration date.
        this.currenDate = this.formatoFechJ.format(new Date());
        this.aceptar.setOnClickListener(new AceptarClickListener());
    }

    /**
     * Loads the Lato semibold font from assets and applies it to the accept button and the header
     * title.
     */
    public void customFonts() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/LatoLatin-Semibold.ttf");
        this.aceptar.setTypeface(font);
        this.tvHeaderRegis.setTypeface(font);
    }

    private String getNombreDominio(TextInputLayout inputLayout) {
        return inputLayout.getEditText().getText().toString().split("@")[1];
    }

    /**
     * Only ever sets isCheckTerm to true; an unchecked box leaves it as it was.
     */
    public void validaCheck(CheckBox chkTerm) {
        if (chkTerm.isChecked()) {
            this.isCheckTerm = true;
        }
    }

    /**
     * Adds a CampoTextWatcher and reports validity from the current text color. A field is valid
     * only once its watcher has painted it primary, so a field never typed in fails.
     */
    private boolean validarCampo(final TextInputLayout textInput) {
        textInput.getEditText().addTextChangedListener(new CampoTextWatcher(textInput));
        // The watcher marks a valid field by painting its text in the primary color
        if (textInput.getEditText().getCurrentTextColor() == getResources().getColor(R.color.colorPrimary)) {
            return true;
        }
        return false;
    }

    /**
     * Opens a date picker starting at today. Choosing a date sets the age and the shown and JSON
     * birth dates, and for a minor it opens the tutor dialog.
     */
    private void showDatePicker() {
        Calendar newCalendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, like monthOfYear.
        this.fechaNac = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                System.out.println("year" + year + "month: " + monthOfYear + "day: " + dayOfMonth);
                System.out.println(newDate.get(Calendar.DAY_OF_MONTH));
                System.out.println(dayOfMonth);
                // The first two branches together cover every birthday already reached this year
                // (an earlier birth month whatever the day, or the current month up to today) and
                // give the full year difference. A later birthday gives one year less. For example,
                // with the current month 2 and birth month 4, the age is the current year minus the
                // birth year minus 1.
                if (newDate.get(Calendar.DAY_OF_MONTH) >= dayOfMonth && newDate.get(Calendar.MONTH) >= monthOfYear) {
                    edadUsuario = newDate.get(Calendar.YEAR) - year;
                } else if (newDate.get(Calendar.DAY_OF_MONTH) <= dayOfMonth && newDate.get(Calendar.MONTH) > monthOfYear) {
                    edadUsuario = newDate.get(Calendar.YEAR) - year;
                } else {
                    edadUsuario = newDate.get(Calendar.YEAR) - (year + 1);
                }
                // The calendar is moved to the birth date only after the age has been computed
                // from today's fields.
                newDate.set(year, monthOfYear, dayOfMonth);
                // Any age under 18, including under 6, opens the tutor dialog. validateEdad still
                // rejects ages under 6 later.
                if (edadUsuario < 18) {
                    View v = getLayoutInflater().inflate(R.layout.fragment_tutor, null);
                    final TextInputLayout edtNameTutor = (TextInputLayout) v.findViewById(R.id.txil_name);
                    final TextInputLayout edtMidName = (TextInputLayout) v.findViewById(R.id.txil_middle_name);
                    final TextInputLayout edtLstName = (TextInputLayout) v.findViewById(R.id.txi_last_name);
                    // fechaNT points into this dialog's view so that getFechaNacimientoTutor can
                    // write the tutor's date into it.
                    fechaNT = (TextView) v.findViewById(R.id.tv_fecha_nacimiento_tutor);
                    final TextInputLayout parentT = (TextInputLayout) v.findViewById(R.id.txi_parent);
                    AlertDialog.Builder dialogTutor = new AlertDialog.Builder(ActivityRegistro.this);
                    dialogTutor.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nameTutor = edtNameTutor.getEditText().getText().toString();
                            midName = edtMidName.getEditText().getText().toString();
                            lstName = edtLstName.getEditText().getText().toString();
                            parenTutor = parentT.getEditText().getText().toString();
                            // All three name parts are required. If any is empty, all three are
                            // cleared so the tutor counts as not registered. The relation text is
                            // kept either way.
                            if (nameTutor.equals("") || midName.equals("") || lstName.equals("")) {
                                nameTutor = "";
                                midName = "";
                                lstName = "";
                                Toast.makeText(getBaseContext(), "Datos incompletos. Tutor no registrado.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Confirmation message shown only after a complete tutor entry.
                            AlertDialog.Builder secondDialog = new AlertDialog.Builder(ActivityRegistro.this);
                            TextView myMsg = new TextView(ActivityRegistro.this);
                            myMsg.setText("Tutor registrado. Por favor continue con el registro del concursante.");
                            myMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                            myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                            secondDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.i("AlertSon", "Se ejecuta aceptar del primer alert");
                                    dialog.dismiss();
                                }
                            });
                            secondDialog.setView(myMsg);
                            secondDialog.show();
                        }
                    });
                    // Cancel clears every tutor field, so a minor cannot pass validateEdad until
                    // the dialog is completed.
                    dialogTutor.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nameTutor = "";
                            midName = "";
                            lstName = "";
                            parenTutor = "";
                        }
                    });
                    v.findViewById(R.id.tv_fecha_nacimiento_tutor).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            getFechaNacimientoTutor();
                        }
                    });
                    dialogTutor.setView(v);
                    dialogTutor.show();
                }
                // The age and both date views are painted primary to show that a date was chosen.
                // dateJson keeps the yyyy-MM-dd form for sending.
                edad.setText("Edad: " + String.valueOf(edadUsuario));
                fechaN.setText(formatoFecha.format(newDate.getTime()));
                dateJson = formatoFechJ.format(newDate.getTime());
                edad.setTextColor(getResources().getColor(R.color.colorPrimary));
                fechaN.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        this.fechaNac.show();
    }

    /**
     * Fills the sex spinner with a prompt and two options. The large item layout is used when
     * portrait_only is false, and only that variant clears the red highlight that validarCampos
     * puts on the spinner.
     */
    private void spinerSexo() {
        List<String> list = new ArrayList<>();
        list.add("Seleccionar Sexo");
        list.add("Hombre");
        list.add("Mujer");
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_large_spinner, list);
            this.sexo.setAdapter(dataAdapter);
            this.sexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    sexo.setBackgroundColor(Color.TRANSPARENT);
                    // Position 0 is the prompt and leaves sexoElegido unchanged.
                    if (position == 1) {
                        sexoElegido = "M";
                    } else if (position == 2) {
                        sexoElegido = "F";
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                    sexoElegido = "";
                }
            });
            return;
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_med, list);
        this.sexo.setAdapter(dataAdapter);
        this.sexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 1) {
                    sexoElegido = "M";
                } else if (position == 2) {
                    sexoElegido = "F";
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                sexoElegido = "";
            }
        });
    }

    /**
     * Fills the state spinner with a prompt and 32 state names. The selected name itself is
     * stored, so the prompt string also serves as the no-choice marker.
     */
    private void spinerEdos() {
        final List<String> lisEdoUser = new ArrayList<>();
        lisEdoUser.add("Selecciona tu Estado");
        lisEdoUser.add("Aguascalientes");
        lisEdoUser.add("Baja California");
        lisEdoUser.add("Baja California Sur");
        lisEdoUser.add("Campeche");
        lisEdoUser.add("Chiapas");
        lisEdoUser.add("Chihuahua");
        lisEdoUser.add("Ciudad de M\u00e9xico");
        lisEdoUser.add("Coahuila");
        lisEdoUser.add("Colima");
        lisEdoUser.add("Durango");
        lisEdoUser.add("Estado de M\u00e9xico");
        lisEdoUser.add("Guanajuato");
        lisEdoUser.add("Guerrero");
        lisEdoUser.add("Hidalgo");
        lisEdoUser.add("Jalisco");
        lisEdoUser.add("Michoac\u00e1n");
        lisEdoUser.add("Morelos");
        lisEdoUser.add("Nayarit");
        lisEdoUser.add("Nuevo Le\u00f3n");
        lisEdoUser.add("Oaxaca");
        lisEdoUser.add("Puebla");
        lisEdoUser.add("Quer\u00e9taro");
        lisEdoUser.add("Quintana Roo");
        lisEdoUser.add("San Luis Potos\u00ed");
        lisEdoUser.add("Sinaloa");
        lisEdoUser.add("Sonora");
        lisEdoUser.add("Tabasco");
        lisEdoUser.add("Tamaulipas");
        lisEdoUser.add("Tlaxcala");
        lisEdoUser.add("Veracruz");
        lisEdoUser.add("Yucat\u00e1n");
        lisEdoUser.add("Zacatecas");
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_large_spinner, lisEdoUser);
            this.spinEdos.setAdapter(dataAdapter);
            this.spinEdos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    spinEdos.setBackgroundColor(Color.TRANSPARENT);
                    // Selecting the prompt at position 0 stores the prompt text, which
                    // validarCampos treats as no state chosen.
                    strEdoElegido = lisEdoUser.get(position);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                    strEdoElegido = "Selecciona tu Estado";
                }
            });
            return;
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_med, lisEdoUser);
        this.spinEdos.setAdapter(dataAdapter);
        this.spinEdos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                strEdoElegido = lisEdoUser.get(position);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                strEdoElegido = "Selecciona tu Estado";
            }
        });
    }

    /**
     * Fills the education spinner. The chosen position is stored directly, with 0 meaning that no
     * level was chosen.
     */
    private void spinerGrado() {
        List<String> list = new ArrayList<>();
        list.add("Grado m\u00e1ximo de estudios (opcional)");
        list.add("Primaria");
        list.add("Secundaria");
        list.add("Bachillerato");
        list.add("Licenciatura");
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_large_spinner, list);
            this.gradoEstudios.setAdapter(dataAdapter);
            this.gradoEstudios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    gradoEstudios.setBackgroundColor(Color.TRANSPARENT);
                    gradoElegido = position;
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                    gradoElegido = 0;
                }
            });
            return;
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_med, list);
        this.gradoEstudios.setAdapter(dataAdapter);
        this.gradoEstudios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                gradoElegido = position;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                gradoElegido = 0;
            }
        });
    }

    /**
     * Runs every check. On failure it highlights the sex and state spinners when they are unset,
     * flags the birth date when the age is under 6, and returns false.
     */
    private boolean validarCampos() {
        // Called apart from the condition below so that telefonoAux is set. Its result is only
        // logged.
        boolean test = validarTelefono(this.telefono);
        Log.i("TestFon", "" + test);
        // The checks short-circuit left to right, so later validators, and the watchers they
        // attach, run only when every earlier check passes.
        if (!validarCampo(this.nombre) || !validarCampo(this.apellidoM) || !validarCampo(this.apellidoP) || !validarCampo(this.ciudad) || !validateEdad(this.edadUsuario) || !validarCorreo(this.correo) || !validarCorreo(this.confCorreo) || !validarPassword(this.confPass) || this.sexoElegido == "" || this.strEdoElegido.equals("Selecciona tu Estado")) {
            if (this.sexoElegido.equals("")) {
                this.sexo.setBackgroundColor(Color.argb(50, 255, 100, 100));
                this.linSexo.setBackgroundResource(R.drawable.spinner_border_none);
            }
            if (this.strEdoElegido.equals("Selecciona tu Estado")) {
                this.linEdo.setBackgroundResource(R.drawable.spinner_border_none);
                this.spinEdos.setBackgroundColor(Color.argb(50, 255, 100, 100));
            }
            // The birth-date error is cleared once the age is at least 6, even when other checks
            // fail.
            if (this.edadUsuario < 6) {
                this.fechaN.setError("Este Campo es Obligatorio");
                this.edad.setTextColor(Color.rgb(237, 43, 43));
            } else {
                this.fechaN.setError(null);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Valid when CorreoTextWatcher has painted the field primary and its text equals the main
     * email. For the main field the equality always holds, so only its color matters.
     */
    private boolean validarCorreo(final TextInputLayout inputLayout) {
        inputLayout.getEditText().addTextChangedListener(new CorreoTextWatcher(inputLayout));
        boolean esValido = false;
        if (inputLayout.getEditText().getCurrentTextColor() == getResources().getColor(R.color.colorPrimary)) {
            if (inputLayout.getEditText().getText().toString().equals(this.correo.getEditText().getText().toString())) {
                esValido = true;
            }
        } else {
            esValido = false;
        }
        return esValido;
    }

    /**
     * Attaches a watcher that paints the phone primary once it has more than 9 characters, e.g.
     * 5512345678 with 10. A primary phone is copied into telefonoAux. An empty phone also passes,
     * with telefonoAux empty. Anything else fails.
     */
    private boolean validarTelefono(final TextInputLayout inputLayout) {
        inputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 9) {
                    inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    inputLayout.getEditText().setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        if (inputLayout.getEditText().getCurrentTextColor() == getResources().getColor(R.color.colorPrimary)) {
            this.telefonoAux = inputLayout.getEditText().getText().toString();
            Log.i("TelefonoAux", this.telefonoAux);
            return true;
        }
        if (inputLayout.getEditText().getText().toString().equals("")) {
            this.telefonoAux = "";
            return true;
        }
        return false;
    }

    /**
     * Requires both the watched field and the password field to be primary, which the watcher sets
     * only while the two texts are equal.
     */
    private boolean validarPassword(final TextInputLayout inputLayout) {
        inputLayout.getEditText().addTextChangedListener(new PasswordTextWatcher(inputLayout));
        return inputLayout.getEditText().getCurrentTextColor() == getResources().getColor(R.color.colorPrimary) && this.pass.getEditText().getCurrentTextColor() == getResources().getColor(R.color.colorPrimary);
    }

    /**
     * Ages 6 to 17 pass only when all three tutor name parts are filled. Ages under 6 always fail,
     * and 18 or more always pass. For example, 12 with no tutor fails and 25 passes.
     */
    public boolean validateEdad(int edad) {
        if (edad > 5 && edad < 18) {
            if (this.nameTutor.equals("") || this.midName.equals("") || this.lstName.equals("")) {
                return false;
            }
            Log.i("DatosTVal", "Datos tutor correctos");
        } else if (edad < 6) {
            return false;
        }
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only sets the error. A filled field keeps any error it was given earlier.
     */
    private void thisElementIsEmpty(TextInputLayout inputLayout) {
        if (inputLayout.getEditText().getText().toString().equals("")) {
            inputLayout.setError("Este Campo es Obligatorio");
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the
     * resolution dialog, and any other problem closes this screen.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        if (apiAvailability.isUserResolvableError(resultCode)) {
            apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
            Log.i(TAG, "This device is not supported.");
            finish();
        }
        return false;
    }

    public void showMessageEmail() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("\u00a1Bienvenido!").setMessage("\u00a1Recibir\u00e1s un correo para validar tus da").setPositiveButton("Terminar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www." + getNombreDominio(correo)));
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
        b.show();
    }

    /**
     * Hands every result to the Facebook callback manager so the login button's callback receives
     * the login outcome.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On a successful login the profile is requested and the button text changes to a log-out
     * label. Cancel and error are only logged.
     */
    public void facebookListenerAction(final LoginButton btnFacebook) {
        btnFacebook.setLoginBehavior(this.loginBehavior);
        btnFacebook.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                getFacebookData();
                btnFacebook.setText("Cerrar Sesi\u00f3n");
            }

            public void onCancel() {
                Log.i("FacebookAct", "cancele el evento de envio facebook");
            }

            public void onError(FacebookException error) {
                Log.i("FacebookAct", "error en el evento de envio facebook");
            }
        });
    }

    /**
     * Asks the Graph API for the current user's id, names, email and birthday. The form is filled
     * when the asynchronous answer arrives.
     */
    public void getFacebookData() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Reads the response's own JSON. Without a response the profile fields keep
                // whatever they held before.
                dataProfile = response != null ? response.getJSONObject() : null;
                if (dataProfile != null) {
                    try {
                        // getString throws on the first missing key, which leaves that field and
                        // all later ones at their previous values. For example, a profile without
                        // email leaves emailFace and birthdayFace untouched.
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
                // idFacebook is saved even when no id could be read.
                pref.putString("idFacebook", idProfile);
                pref.apply();
                // Email and birthday are passed only as a pair. If either is missing, both go to
                // fillDataFace as null.
                if (emailFace == null || birthdayFace == null) {
                    fillDataFace(firstName, lastName, idProfile, null, null);
                } else {
                    fillDataFace(firstName, lastName, idProfile, emailFace, birthdayFace);
                }
            }
        });
        Bundle params = new Bundle();
        params.putString("fields", "id, first_name, last_name, email, birthday");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Copies the profile into the form: first name, paternal surname, and both email fields. The
     * birthday is only kept in nacimientoFace and does not set the birth date or the age.
     */
    private void fillDataFace(String fName, String fApellido, String idProfile, String email, String birthFace) {
        this.nombre.getEditText().setText(fName);
        this.apellidoP.getEditText().setText(fApellido);
        this.faceId = idProfile;
        this.correo.getEditText().setText(email);
        this.confCorreo.getEditText().setText(email);
        this.nacimientoFace = birthFace;
    }

    /**
     * Clears the name, paternal surname and both email fields only when the new token is null. Any
     * other token changes nothing.
     */
    public void updateWithToken(AccessToken newAccessToken) {
        if (newAccessToken == null) {
            this.nombre.getEditText().setText("");
            this.apellidoP.getEditText().setText("");
            this.correo.getEditText().setText("");
            this.confCorreo.getEditText().setText("");
        }
    }

    /**
     * Tutor birth-date picker, reached only from the tutor dialog, which has already set fechaNT.
     * It applies the same age rule as showDatePicker to compute edadTutor.
     */
    public void getFechaNacimientoTutor() {
        Calendar newCalendar = Calendar.getInstance();
        this.dateNacTutor = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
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
                newDate.set(year, monthOfYear, dayOfMonth);
                fechaNT.setText(formatoFecha.format(newDate.getTime()));
                fechaNacTutor = formatoFechJ.format(newDate.getTime());
                fechaNT.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        this.dateNacTutor.show();
    }

    /**
     * Non-cancelable terms dialog, so the user must pick a button. Both buttons enable the accept
     * button and check the terms box, and Ver términos also opens ActivityLegal.
     */
    public void goNextUser() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Registro").setMessage("\u00bfAceptas haber le\u00eddo los t\u00e9rminos y condiciones?").setPositiveButton("Ver t\u00e9rminos y condiciones", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(ActivityRegistro.this, ActivityLegal.class);
                startActivity(i);
                aceptar.setEnabled(true);
                aceptar.setTextColor(Color.WHITE);
                aceptar.setBackgroundColor(Color.rgb(230, 74, 25));
                chkTerminos.setChecked(true);
                dialog.dismiss();
            }
        }).setNegativeButton("Acepto", new AceptoTerminosClickListener());
        b.setCancelable(false);
        b.show();
    }

    /**
     * Posts the registration JSON off the main thread and returns the reply body, or null when the
     * connection fails.
     */
    public class loadDataLogin extends AsyncTask<JSONObject, Void, String> {
        /**
         * Starts MainActivity, then the browser on the email domain's site, then closes this
         * screen.
         */
        class ValidarCorreoClickListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www." + getNombreDominio(correo)));
                Intent i = new Intent(ActivityRegistro.this, MainActivity.class);
                startActivity(i);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        }

        /**
         * Returns to MainActivity without opening the email site and closes this screen.
         */
        class ValidarMasTardeClickListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(ActivityRegistro.this, MainActivity.class);
                startActivity(i);
                finish();
                dialog.dismiss();
            }
        }

        /**
         * Sends only params[0] as the request body and reads the whole reply into a string. Any
         * IOException leaves the result null, which both callers treat as a failed registration.
         */
        protected String doInBackground(JSONObject... params) {
            String resp = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL("https://service.example/Ganale_A_La_Igonorancia.svc/RegistrarUsuario").openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(params[0].toString().getBytes());
                resp = IOUtils.toString(conn.getInputStream());
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }
            return resp;
        }

        /**
         * The welcome dialog is shown only for a registration that succeeded. On a failure
         * AceptarClickListener shows its toast after get() returns.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null || s.contains(ActivityRegistro.errMsg)) {
                return;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(ActivityRegistro.this);
            b.setTitle("\u00a1Bienvenido!").setMessage("Se enviaron tus datos de registro, recibir\u00e1s un correo electr\u00f3nico para poder validar tu registro").setPositiveButton("Validar Correo", new ValidarCorreoClickListener()).setNegativeButton("Validar mas tarde", new ValidarMasTardeClickListener());
            b.setCancelable(false);
            b.show();
        }
    }
}
