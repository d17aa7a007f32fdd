/*
 * Shows the main menu of a quiz contest app and routes the user from it to the game and the other
 * screens. When the view is created, the fragment reads saved user values from shared preferences
 * and binds its views. It then fetches the current contest and its prize levels from a web
 * service, waiting for the reply, and fills the header texts and the level list. Taps either
 * replace the shared menu container with another fragment, open share options (Facebook dialog,
 * Twitter app or web page, email chooser) or start a game. Starting a game may first register the
 * device token, then asks the server for a previous session, and either registers the user as a
 * participant or restores the pending questions into the local database and the static question
 * list, before it launches the questions activity. Each network call runs in an AsyncTask inner
 * class, but every caller blocks on get() until it finishes.
 */
package com.briravel.fortunasaber;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import models.DB.DBQuestions;
import models.LevelPremios;
import models.Notificacion;
import models.Preguntas;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the contest state parsed from the server in instance fields and exposes the
 * user and game values other classes need as public statics.
 */
public class FragmentNewMainMenu extends Fragment {

    private TextView tvGanadores, tvAcercaDe, tvNotifica, tvNombreUsr;
    /**
     * Name of the private preferences file; both pref and prefEdit open this same file, so values
     * written through prefEdit are read back through pref.
     */
    private static String MAINFILE = "MYFILE";
    private TextView tvTotalBoleto, tvConcurso, tvFecha, tvAvisoProfeco, tvFaltanParticipa;
    private TextView tvJugar, tvInvitaAmigos, tvTotalNoty, tvMiCodigo, tvNoConnectData;
    private ImageView btnInvitaAmigos, imgvPremios, imgvAcercade, imgvNotifyca, btnMiCodigo, imgvProfile;
    private FrameLayout frmNotyfi;
    private Button btnPlay;
    private ListView lstLevelPremios;
    ArrayList<Notificacion> itemShare;
    private ShareDialog shareDialog;
    private ShareAdapter shareAdap;
    private SharedPreferences pref;
    private SharedPreferences.Editor prefEdit;
    /**
     * positionList is the Orden of the active level and idNivel is its id, both set by
     * loadNiveles; faltanParticipa is the participant count of the level after the active one;
     * participaJuego is the contest's current participant count from loadConcursoInfo.
     */
    private int positionList, faltanParticipa, participaJuego, idNivel;
    /**
     * Read from preferences in iniElements, 0 when no user is stored; it is put into the URL or
     * body of every web request below.
     */
    public static int usrId;
    private String strStatusConcurso;
    public static String nameUser;
    private String verifyName, statusCompe;
    private ProgressDialog dialog;
    boolean flagIniSesion;
    /**
     * Status text that goToGame looks for, with contains(), in the stored contest status before it
     * starts a game.
     */
    private static String MSGINI = "Existe Concurso Disponible";
    private static String VERUSER = "Usuario validado";
    /**
     * Questions for the game screen; goToGame resets it to an empty list for a fresh game, and
     * loadSesionPrev refills it with the unanswered questions of a previous session.
     */
    public static ArrayList<Preguntas> lstPreguntas;
    private int conteoPreg, totalAns;
    /**
     * Set to 6 when a fresh game starts and to 0 when a previous session is restored; being
     * static, the value outlives this fragment and the activity it finishes.
     */
    public static int contador = 0;
    private AdapterListNewMainMenu adapterList;
    /**
     * idCompetition comes from IdConcurso in loadConcursoInfo and is sent by RegisterParticipante
     * and GetDialogPrices; totalPendingNot is the pending notification count from preferences
     * shown in the badge.
     */
    public static int idCompetition, totalPendingNot;
    private String strEmailUsr = "";
    /**
     * Mirrors the stored flagNewToken; while false and a token exists, goToGame registers the
     * token before anything else.
     */
    private boolean fNewToken;
    private static int movilSO = 1;
    private static String msgVerifySesion = "";
    /**
     * Local question store that loadSesionPrev empties and then fills with the pending questions.
     */
    DBQuestions dbAux;
    /**
     * Holds one JSON object per entry of questionsArray, filled in loadSesionPrev.
     */
    JSONObject[] questionElement;

    private JSONArray questionsArray;


    /**
     * Prepares a spinner-style progress dialog that the user cannot dismiss by tapping outside or
     * pressing Back.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Runs each time the view is built, including when the user comes back from a fragment that
     * replaced this one, so the contest data is fetched again then. iniElements must run first,
     * because loadDataJson and every listener setup use the views and preference fields it
     * assigns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_main_menu_new, container, false);

        iniElements(rootView);
        loadDataJson();
        colorStatusBar();
        showListPrices();

        eventShare(btnInvitaAmigos);
        eventPlayGame(btnPlay);

        goNotificaciones(imgvNotifyca);
        goAcercaDe(imgvAcercade);
        goPremios(imgvPremios);
        goProfile(imgvProfile);

        return rootView;
    }

    /**
     * Only defers to the superclass; all loading happens in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * setStatusBarColor exists only from API 21, so older devices keep the theme's default status
     * bar.
     */
    private void colorStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Loads the saved user and game values, binds every view, builds the share options and sets
     * the notification badge, then applies the fonts.
     */
    public void iniElements(View rootV){

        // The reader and the editor are opened on the same private file, so later writes through
        // prefEdit are visible through pref.
        pref = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        prefEdit = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();
        // Defaults to 0 when no user id was saved.
        usrId = pref.getInt("userId", 0);
        nameUser = pref.getString("name", null);
        flagIniSesion = pref.getBoolean("flagPrevIniSesion", false);
        strEmailUsr = pref.getString("email", "");
        fNewToken = pref.getBoolean("flagNewToken", false);
        Log.i("FragmentMainM", "" + fNewToken);
        conteoPreg = pref.getInt("conteoPreg", 0);
        totalAns = pref.getInt("totalAnswer", 0);

        // Opens the local question database with the activity's base context.
        dbAux = new DBQuestions(getActivity().getBaseContext());
        tvGanadores = (TextView)rootV.findViewById(R.id.tv_new_main_prices);
        tvAcercaDe = (TextView)rootV.findViewById(R.id.tv_new_main_about);
        tvNotifica = (TextView)rootV.findViewById(R.id.tv_new_main_notify);
        tvNombreUsr = (TextView)rootV.findViewById(R.id.tv_new_main_user);
        tvTotalBoleto = (TextView)rootV.findViewById(R.id.tv_new_main_tot_bol);
        tvConcurso = (TextView)rootV.findViewById(R.id.tv_new_main_contest);
        tvFecha = (TextView)rootV.findViewById(R.id.tv_new_main_date);
        tvAvisoProfeco = (TextView)rootV.findViewById(R.id.tv_new_main_profeco);
        tvFaltanParticipa = (TextView)rootV.findViewById(R.id.tv_new_main_faltan);
        tvJugar = (TextView)rootV.findViewById(R.id.tv_new_main_play);
        btnInvitaAmigos = (ImageView)rootV.findViewById(R.id.btn_invita_amigos);
        btnMiCodigo = (ImageView)rootV.findViewById(R.id.btn_my_code);
        btnPlay = (Button)rootV.findViewById(R.id.btn_play_game);
        tvNoConnectData = (TextView)rootV.findViewById(R.id.tv_new_main_no_connect);
        lstLevelPremios = (ListView)rootV.findViewById(R.id.lstv_new_man_premios_ranking);
        imgvPremios = (ImageView)rootV.findViewById(R.id.ic_premio_new);
        imgvAcercade = (ImageView)rootV.findViewById(R.id.ic_acerca_de_new);
        imgvNotifyca = (ImageView)rootV.findViewById(R.id.ic_notifica_new);
        imgvProfile = (ImageView)rootV.findViewById(R.id.imgv_new_main_ic_user);
        // The order of these entries sets the list positions the share dialog maps to actions: 0
        // Facebook, 1 Twitter, 2 email.
        itemShare = new ArrayList<>();
        itemShare.add(new Notificacion("Facebook", R.drawable.fb_logo));
        itemShare.add(new Notificacion("Twitter", R.drawable.twitter_logo));
        itemShare.add(new Notificacion("Correo", R.drawable.mail_logo));
        tvInvitaAmigos = (TextView)rootV.findViewById(R.id.tv_btn_invita_amigos);
        tvMiCodigo = (TextView)rootV.findViewById(R.id.tv_btn_my_code);
        frmNotyfi = (FrameLayout)rootV.findViewById(R.id.frm_notify);
        tvTotalNoty = (TextView)rootV.findViewById(R.id.tv_notify);

        nameUser = pref.getString("name", null);
        verifyName = !nameUser.equals("") ? nameUser : "";
        totalPendingNot = pref.getInt("notifyPending", 0);

        // The badge shows only for a positive count; INVISIBLE rather than GONE keeps its space in
        // the layout.
        if(totalPendingNot > 0){
            frmNotyfi.setVisibility(View.VISIBLE);
            tvTotalNoty.setText(Integer.toString(totalPendingNot));
        }else{
            frmNotyfi.setVisibility(View.INVISIBLE);
        }

        tvNombreUsr.setText(nameUser);
        customFonts();
    }

    /**
     * Creates three weights of the same font from the app's assets on every call; the play label
     * gets semibold, the invite label gets bold and the rest get regular. It needs the views
     * already bound by iniElements.
     */
    public void customFonts(){
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");
        Typeface sBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Semibold.ttf");
        Typeface boldF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Bold.ttf");

        tvGanadores.setTypeface(font);
        tvAcercaDe.setTypeface(font);
        tvNotifica.setTypeface(font);
        tvNombreUsr.setTypeface(font);
        tvTotalBoleto.setTypeface(font);
        tvJugar.setTypeface(sBoldFont);
        tvConcurso.setTypeface(font);
        tvFecha.setTypeface(font);
        tvAvisoProfeco.setTypeface(font);
        tvFaltanParticipa.setTypeface(font);
        tvInvitaAmigos.setTypeface(boldF);
        tvTotalNoty.setTypeface(font);
    }

    /**
     * Play tap leads straight into goToGame, which holds the whole start-game flow.
     */
    private void eventPlayGame(Button btnPlay){
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToGame();
            }
        });
    }

    /**
     * Each tap builds a new dialog with its own list; loadDataShare fills the list from itemShare
     * before the click listener is attached.
     */
    private void eventShare(ImageView btnInvitaAmigos){
        btnInvitaAmigos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                View convertView = getActivity().getLayoutInflater().inflate(R.layout.list_share_test, null);
                alertDialog.setView(convertView);
                alertDialog.setTitle("compartir con...");
                ListView lv = (ListView)convertView.findViewById(R.id.lst_options_share);

                loadDataShare(lv);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 0 opens the Facebook share, 1 looks for a Twitter app, and any
                        // other position, in practice 2, opens the email chooser.
                        if(i==0) {
                            launchSharingFb();
                        } else if(i==1){
                            initShareIntentTwi("twi");
                        } else {
                            sendEmail();
                        }
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Shows a dialog about the promotion code; its Compartir button sends a plain-text message
     * through the system chooser, and Entendido just closes it.
     */
    private void myCodeEvent(ImageView btnCode){
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("\u00a1Gana boletos extra!");
                alertDialog.setMessage("Comparte tu c\u00f3digo de promoci\u00f3n con tus amigos para que se registren us\u00e1ndolo; cuando ganen su primer boleto recibir\u00e1n un boleto extra y t\u00fa recibir\u00e1s uno tambi\u00e9n.\n\nTu c\u00f3digo es: <c\u00f3digo>");
                alertDialog.setNegativeButton("Entendido", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setPositiveButton("Compartir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                "\u00a1Reg\u00edstrate en La Fortuna del Saber! La app que da premios reales por contestar preguntas. Usa mi c\u00f3digo y obt\u00e9n un boleto extra con tu primer boleto ganado: <c\u00f3digo>\nhttps://play.google.com/store/apps/details?id=com.briravel.fortunasaber&hl=es");
                        // A null chooser title makes the system use its own default title.
                        startActivity(Intent.createChooser(sharingIntent, null));
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Uses a touch listener rather than a click listener, so the profile opens on the press itself
     * (ACTION_DOWN) and not on release.
     */
    private void goProfile(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Only the profile and notifications screens check connectivity before
                        // they open; without a connection a toast is shown and nothing changes.
                        if(checkNetworkConnection(getContext())) {
                            FragmentProfile fragmentProfile = new FragmentProfile();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(
                                    R.anim.open_translate,
                                    R.anim.close_scale,
                                    R.anim.open_scale,
                                    R.anim.close_translate);
                            // Swaps the content of the shared menu container; addToBackStack lets
                            // Back return here, and the name allows popping back to this exact
                            // entry.
                            transaction.replace(R.id.frame_menu_ini_container, fragmentProfile);
                            transaction.addToBackStack("fragmentProfile");
                            transaction.commit();
                        }else{
                            Toast.makeText(getActivity(), "Te has quedado sin conexi\u00f3n, por favor verifica!", Toast.LENGTH_SHORT).show();
                        }
                    break;
                }

                // Returning false leaves the touch unconsumed, so the view's other touch and click
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Opens the prizes screen with no connectivity check, unlike the notifications and profile
     * screens.
     */
    private void goPremios(ImageView imgvPremios){
        imgvPremios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentPremios fragmentPremios = new FragmentPremios();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.slide_fragment_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_fragment_right_out);
                transaction.replace(R.id.frame_menu_ini_container, fragmentPremios);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    private void goAcercaDe(ImageView imgvAcercade){
        imgvAcercade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentAbout fragmentAbout = new FragmentAbout();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.slide_fragment_right_in,
                        R.anim.slide_fragment_left_out,
                        R.anim.slide_fragment_left_in,
                        R.anim.slide_fragment_right_out);
                // The tag lets other code find this fragment later with findFragmentByTag.
                transaction.replace(R.id.frame_menu_ini_container, fragmentAbout, "FRAGMENT_ABOUT");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

    }

    /**
     * Opens the notifications screen only when a network is reported active.
     */
    private void goNotificaciones(ImageView imgvNotifyca){
        imgvNotifyca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkNetworkConnection(getContext())) {
                    FragmentNotifications fragmentNotifications = new FragmentNotifications();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(
                            R.anim.slide_fragment_right_in,
                            R.anim.slide_fragment_left_out,
                            R.anim.slide_fragment_left_in,
                            R.anim.slide_fragment_right_out);
                    transaction.replace(R.id.frame_menu_ini_container, fragmentNotifications);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }else{
                    Toast.makeText(getActivity(), "Te has quedado sin conexi\u00f3n, por favor verifica!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts a game only when a network is active, and every server call inside waits for its
     * result. The order is: register the device token if needed, check the stored contest status,
     * ask the server for a previous session, then either register a new participation or restore
     * the pending questions, and finally open the questions activity.
     */
    public void goToGame() {
            if (checkNetworkConnection(getContext())) {
                try {

                    // The token is sent only while the saved flag is false; once the reply
                    // contains Registrado the flag is saved, so later taps skip this call. A
                    // failed request returns an empty string and the call is tried again next
                    // time.
                    if(fNewToken == false && MainMenuActivity.tokenNew != null) {
                        String resp = new SetUserTokenNew().execute().get();
                        Log.i("RespNToken", resp);
                        if(resp.contains("Registrado")){
                            prefEdit.putBoolean("flagNewToken", true);
                            // Saving the token also resets the showAnun preference to false.
                            prefEdit.putBoolean("showAnun", false);
                            prefEdit.apply();
                        }
                    }

                    if (VERUSER.contains(VERUSER)) {
                                // This status was saved by loadDataJson from the last main-menu
                                // fetch.
                                statusCompe = pref.getString("statusCompe", "");

                                if (statusCompe.contains(MSGINI)) {
                                    // The whole JSON reply is kept because loadSesionPrev parses
                                    // it again when a previous session exists.
                                    String verSesion = new VerifyPreviousSession().execute().get();

                                    // An empty reply from a failed request makes this parse throw;
                                    // the catch below only prints it, so no screen opens.
                                    msgVerifySesion = new JSONObject(verSesion).getString("MsgDescp");
                                    // Only this exact message counts as no previous session; any
                                    // other MsgDescp value is handled as a session to resume.
                                    if (msgVerifySesion.equals("No tiene sesion previa")  )
                                    {

                                    // flagSesion stored as false marks a fresh game, and it is
                                    // stored as true below for a resumed one.
                                    prefEdit.putBoolean("flagSesion", false);
                                    prefEdit.apply();
                                    //INICIAMOS EL JUEGO
                                    contador = 6;
                                    lstPreguntas = new ArrayList<>();
                                    //Registrar participante al concurso

                                    String registerResp = new RegisterParticipante().execute().get();
                                    // RegisterParticipante returns an empty string when the
                                    // request fails, so the user sees a no-connection toast and
                                    // the questions screen is not opened.
                                    if (registerResp.equals("")) {
                                        Toast.makeText(getActivity(), "\u00a1Atenci\u00f3n! Parece que no tienes conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    } else {
                                        //CARGAR PREGUNTAS PENDIENTES DE LA SESION PREVIA
                                        loadSesionPrev(verSesion);
                                        prefEdit.putBoolean("flagSesion", true);
                                        prefEdit.apply();
                                    }
                                    // Both branches reach here; finishing the activity takes the
                                    // main menu off the task, so Back from the questions screen
                                    // does not return to it.
                                    Intent i = new Intent(getActivity(), ActivityQuestions.class);
                                    startActivity(i);
                                    getActivity().finish();
                                } else {
                                    Toast.makeText(getActivity(), "Por el momento no hay concurso activo, recibir\u00e1s una notificaci\u00f3n cuando se inicie uno nuevo.", Toast.LENGTH_LONG).show();
                                }
                    } else {
                        Toast.makeText(getActivity(), "Por favor valida tu cuenta de correo electr\u00f3nico con el correo que recibiste al registrarte.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getActivity(), "\u00a1Atenci\u00f3n! Parece que no tienes conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
            }
    }

    //CONEXION A DATOS DEL MAIN MENU
    public void loadDataJson(){

        // Blocks until GetDataMainMenu returns, then parses the contest object and its levels. A
        // failed request yields an empty string, the JSONObject constructor then throws, and the
        // catch only prints it, leaving the views as they were.
        if(checkNetworkConnection(getContext())) {
            String resp = null;
            try {
                resp = new GetDataMainMenu().execute().get();
                JSONObject objNewMain = new JSONObject(resp);
                JSONObject statusC = objNewMain.getJSONObject("Concurso");
                statusCompe = statusC.getString("StatusConcurso");
                // The status is saved so goToGame can check it later without another request.
                prefEdit.putString("statusCompe", statusCompe);
                prefEdit.apply();
                Log.i("StatusC", statusC.getString("StatusConcurso"));
                // An exact match here, while goToGame accepts any status that contains the same
                // text.
                if(statusC.getString("StatusConcurso").equals("Existe Concurso Disponible")) {
                    loadConcursoInfo(objNewMain.getJSONObject("Concurso"));
                    Log.i("Niveles", objNewMain.getJSONArray("Niveles").toString());
                    // loadNiveles must run before the "Faltan" text below, because it sets
                    // positionList, idNivel and faltanParticipa.
                    ArrayList<LevelPremios> lstAuxLevel = loadNiveles(objNewMain.getJSONArray("Niveles"));
                    // Both branches build a fresh adapter with the level list and participaJuego,
                    // which loadConcursoInfo has just set; selecting the last row scrolls the list
                    // to its end.
                    if(adapterList==null){
                        adapterList = new AdapterListNewMainMenu(getContext(), lstAuxLevel, participaJuego);

                        lstLevelPremios.setAdapter(adapterList);
                        lstLevelPremios.setSelection(adapterList.getCount() - 1);
                    } else {
                        adapterList = new AdapterListNewMainMenu(getContext(), lstAuxLevel, participaJuego);
                        adapterList.notifyDataSetChanged();
                        lstLevelPremios.setAdapter(adapterList);
                        lstLevelPremios.setSelection(adapterList.getCount() - 1);
                    }

                    // Shows how many more participants the next level needs; for example, if the
                    // next level needs 50 and 32 take part, it reads Faltan 18. When no next level
                    // exists, faltanParticipa keeps its previous value, 0 on the first load.
                    String faltanStr = "Faltan <font color='#FFC107'> <b>" + (faltanParticipa - participaJuego) + " </b> </font> "+getString(R.string.strPremiosMetas);
                    tvFaltanParticipa.setText(Html.fromHtml(faltanStr));
                    tvNoConnectData.setVisibility(View.GONE);
                    lstLevelPremios.setVisibility(View.VISIBLE);
                } else{
                    // With no contest available, the date texts are cleared, the level list is
                    // hidden and the no-contest message takes its place.
                    loadTvNoConnection();
                    lstLevelPremios.setVisibility(View.GONE);
                    tvNoConnectData.setVisibility(View.VISIBLE);
                    tvNoConnectData.setText(getString(R.string.strNoContest));
                    tvTotalBoleto.setText("");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(getActivity(), "No cuenta con conexi\u00f3n  a internet", Toast.LENGTH_LONG).show();
        }
    }

    //VERIFICAR CONECTIVIDAD HACIA LA RED
    public boolean checkNetworkConnection(Context context){
        // Reports only the device's local network state (connected or still connecting), not
        // whether the server can be reached.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    //CARGAR INFORMACION DEL CONCURSO ACTUAL
    public void loadConcursoInfo(JSONObject objConcurso) throws JSONException{
        // Fills the contest header; each getInt and getString throws JSONException when its key is
        // missing, which ends the load in loadDataJson's catch.
        tvTotalBoleto.setText(String.valueOf(objConcurso.getInt("BoletosUsuario")) + " boletos");
        String nameContest="";
        // With org.json, getString on a JSON null returns the text "null", so this check turns a
        // null name into an empty string.
        if(!objConcurso.getString("Nombre").equals("null")){
            nameContest = objConcurso.getString("Nombre");
        }

        String fecIniConc = "";
        if(!objConcurso.getString("FechaInicio").equals("null")){
            fecIniConc = objConcurso.getString("FechaInicio");
        }
        tvConcurso.setText("CONCURSO "+nameContest);
        String fechaInicio = objConcurso.getString("FechaInicio");
        String fechaFin = objConcurso.getString("FechaFin");
        tvFecha.setText(fechaInicio+" al "+fechaFin);
        tvAvisoProfeco.setText(objConcurso.getString("Profeco"));
        // Stored statically so the registration and prizes requests use this contest's id.
        idCompetition = objConcurso.getInt("IdConcurso");
        statusCompe = objConcurso.getString("StatusConcurso");

        participaJuego = objConcurso.getInt("Participantes");
    }

    /**
     * Clears only the date and notice texts; loadDataJson hides the list and sets the message
     * itself.
     */
    public void loadTvNoConnection(){
        tvFecha.setText("");
        tvAvisoProfeco.setText("");
    }

    /**
     * Turns each level object into a LevelPremios in server order and records which level is
     * active and what the next one needs.
     */
    public ArrayList<LevelPremios> loadNiveles(JSONArray objNiveles) throws JSONException{

        int i;
        ArrayList<LevelPremios> arrLisPremios = new ArrayList<>();
        for(i=0; i<objNiveles.length(); i++) {

            JSONObject objElem = objNiveles.getJSONObject(i);
            LevelPremios lvlPremios = new LevelPremios();
            lvlPremios.setActivoPremio(objElem.getBoolean("Activo"));
            lvlPremios.setBloqueadoPremio(objElem.getBoolean("Bloqueado"));
            lvlPremios.setDescPremio(objElem.getString("Descripcion"));
            lvlPremios.setNivelPremio(objElem.getString("Nivel"));
            lvlPremios.setOrdenPremio(objElem.getInt("Orden"));
            lvlPremios.setParticipanPremio(objElem.getInt("Participantes"));
            lvlPremios.setIdNivelPremio(objElem.getInt("id_Nivel"));
            lvlPremios.setIdConcursoPremio(objElem.getInt("id_concurso"));

            // If several levels are active, the last one in array order wins because each later
            // one overwrites these fields.
            if(lvlPremios.isActivoPremio()){
                positionList = lvlPremios.getOrdenPremio();
                idNivel      = lvlPremios.getIdNivelPremio();
            }

            arrLisPremios.add(lvlPremios);

        }

        // Treats Orden as an index into this list; for example, with 5 levels and the active Orden
        // 2, faltanParticipa comes from the item at index 3. For the last level (Orden 4) the test
        // fails and faltanParticipa is left unchanged.
        if(positionList+1 < arrLisPremios.size()){
            faltanParticipa = arrLisPremios.get(positionList+1).getParticipanPremio();
        }

        return arrLisPremios;
    }

    //LANZAR FACEBOOK
    public void launchSharingFb(){

        // Opens the Facebook share dialog for a link to the app's store page; if the SDK reports
        // it cannot show link content, the tap does nothing.
        if(checkNetworkConnection(getContext())) {
            shareDialog = new ShareDialog(this);
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkCont = new ShareLinkContent.Builder()
                        .setContentTitle("\u00a1Hola!")
                        .setContentDescription("Te invito a participar en La Fortuna del Saber. Es un divertido concurso en el que puedes ganar premios contestando preguntas, y entre m\u00e1s participantes... \u00a1m\u00e1s premios!")
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.briravel.fortunasaber&hl=es"))
                        .build();

                shareDialog.show(linkCont);
            }
        }else{
            Toast.makeText(getActivity(), "\u00a1Atenci\u00f3n! Parece que no tienes conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
        }
    }

    //LANZAR CORREO ELECTRONICO
    public void sendEmail(){

        // fromHtml plus toString keeps the text and the link label but drops the href, which is
        // why the store address is appended again to the email text below.
        String data = Html.fromHtml("\u00a1Hola!<br /><br />Te invito a participar en La Fortuna del Saber. Es un divertido concurso en el que puedes ganar premios contestando preguntas, y entre m\u00e1s participantes... \u00a1m\u00e1s premios!<br /><br/> " +
                "<a href=\"https://play.google.com/store/apps/details?id=com.briravel.fortunasaber\">Desc\u00e1rgala ya</a>")
                .toString();

        if(checkNetworkConnection(getContext())) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_SUBJECT, "La Fortuna del Saber");
            i.putExtra(Intent.EXTRA_TEXT, data + "\nhttps://play.google.com/store/apps/details?id=com.briravel.fortunasaber");

            try {
                startActivity(Intent.createChooser(i, "\u00bfEnviar email con...?"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No existe aplicaci\u00f3n para envio de correo electr\u00f3nico.", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(), "\u00a1Atenci\u00f3n! Parece que no tienes conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
        }
    }

    //LANZAR TWITTER
    private void initShareIntentTwi(String type) {

        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // The installed apps are queried before the connectivity check, so this runs even when
        // offline.
        final PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);

        if(checkNetworkConnection(getContext())) {

            // When no app accepts a plain-text send at all, nothing is shown.
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    // Matching is by lower-cased substring, and the first match in the order
                    // returned by the package manager is used.
                    if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                        share.putExtra(Intent.EXTRA_TEXT, "Baja @quizpremiosapp! La app que da premios reales por contestar preguntas. Entre m\u00e1s seamos, \u00a1m\u00e1s premios! https://play.google.com/store/apps/details?id=com.briravel.fortunasaber");
                        // Setting the package sends the intent to the matched app, so the chooser
                        // below normally offers just that app.
                        share.setPackage(info.activityInfo.packageName);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Twitter");

                    // webView to load url
                    LinearLayout wrapper = new LinearLayout(getActivity());
                    WebView webView = new WebView(getActivity());
                    // hack keyboard not visible
                    EditText keyboardHack = new EditText(getActivity());
                    keyboardHack.setVisibility(View.GONE);

                    // The tweet text and store address go in as query parameters of the web tweet
                    // page.
                    String cadena = "https://twitter.com/intent/tweet?text="
                            + "Baja @quizpremiosapp! La app que da premios reales por contestar preguntas. Entre m\u00e1s seamos, \u00a1m\u00e1s premios!"
                            + "&url=https://play.google.com/store/apps/details?id=com.briravel.fortunasaber";

                    webView.loadUrl(cadena);
                    // Returning true after loading the URL in the same view keeps further
                    // navigation inside the dialog instead of opening an external browser.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                    wrapper.setOrientation(LinearLayout.VERTICAL);

                    // Only the int size values are used here (MATCH_PARENT and WRAP_CONTENT),
                    // which are the same across layout param classes.
                    wrapper.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    wrapper.addView(keyboardHack, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                    builder.setView(wrapper);
                    // The listener is empty; the AlertDialog dismisses itself when the button is
                    // pressed.
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else
                    startActivity(Intent.createChooser(share, "Select"));
            }
        }else{
            Toast.makeText(getActivity(), "\u00a1Atenci\u00f3n! Parece que no tienes conexi\u00f3n a internet.", Toast.LENGTH_LONG).show();
        }
    }

    //CARGA LAS OPCIONES DE COMPARTIR EN LA LISTA
    public void loadDataShare(ListView lv){
        // Builds a new adapter over itemShare each time the share dialog opens.
        shareAdap = new ShareAdapter(getActivity(), itemShare);
        lv.setAdapter(shareAdap);
    }

    //ABRIR DIALOG DE PREMIOS AL ELEMENTO ACTUAL
    private void showListPrices(){
        // Only the row whose list position equals positionList opens the prizes dialog;
        // positionList holds the active level's Orden, so this matches when Orden values are
        // zero-based indexes into the list.
        lstLevelPremios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if(i == positionList) {
                    if(checkNetworkConnection(getContext())) {
                        try {
                            // Blocks until the prizes for idCompetition and idNivel, from the last
                            // main-menu load, are fetched; a failed request gives an empty list
                            // and an empty dialog.
                            ArrayList<String> arrPrices = new GetDialogPrices().execute().get();
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            final View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.item_list_dialog_price, null);

                            final ListView lv = (ListView) viewDialog.findViewById(R.id.lstv_items_price);
                            // Each prize string becomes one row laid out with the item_spinner_med
                            // layout.
                            ArrayAdapter adapterPrices = new ArrayAdapter(getActivity(), R.layout.item_spinner_med, arrPrices);
                            lv.setAdapter(adapterPrices);
                            alertDialog.setView(viewDialog);
                            alertDialog.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            alertDialog.show();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Restores a previous session: every question with no selected answer goes into the cleared
     * local table and the static list, and the answered ones are counted and saved to preferences.
     */
    private void loadSesionPrev(String sesion) throws JSONException{
        JSONObject list = new JSONObject(sesion);
        int countPrev = 0;
        // Throws JSONException when the reply has no LstPregSesion array; goToGame's catch then
        // stops the launch.
        questionsArray = list.getJSONArray("LstPregSesion");
        questionElement = new JSONObject[questionsArray.length()];

        Preguntas[] pregunta = new Preguntas[questionsArray.length()];
        //LimpiarBase de datos
         dbAux.cleanTable();

        // The static list is replaced, not appended to, so questions from an earlier game do not
        // carry over.
        lstPreguntas = new ArrayList<>();
        contador = 0;
        for (int i = 0; i < questionsArray.length(); i++) {
            questionElement[i] = questionsArray.getJSONObject(i);
            pregunta[i] = new Preguntas();
            int pregPrev = questionElement[i].getInt("Id_Resp_Selec");
            // Id_Resp_Selec of 0 marks an unanswered question; for example, 10 questions with 4
            // answered give countPrev 4 and 6 pending questions stored.
            if( pregPrev == 0 ) {

                pregunta[i].setComentario(questionElement[i].getString("Comentario"));
                pregunta[i].setIdConcurso(questionElement[i].getString("Id_concurso"));

                pregunta[i].setIdCategoria(questionElement[i].getInt("Id_categoria"));
                pregunta[i].setPregunta(questionElement[i].getString("Pregunta"));
                pregunta[i].setPreguntaId(questionElement[i].getInt("Pregunta_id"));


                pregunta[i].setRespPreg1(questionElement[i].getString("Respuesta1"));
                pregunta[i].setRespPreg2(questionElement[i].getString("Respuesta2"));
                pregunta[i].setRespCorrect(questionElement[i].getString("RespuestaCorrecta"));

                pregunta[i].setIdResp1(questionElement[i].getInt("Id_Resp1"));
                pregunta[i].setIdResp2(questionElement[i].getInt("Id_Resp2"));
                pregunta[i].setIdRespCorrect(questionElement[i].getInt("Id_RespCorrect"));
               lstPreguntas.add(pregunta[i]);
                //preguntas pendiente
                dbAux.addQuestions(pregunta[i]);

            } else {countPrev++;}

        }
        Log.i("countPrev", " "+countPrev);
        Log.i("SizePreguntasDB", " "+dbAux.getAllQuestions().size());
        Log.i("SizePreguntasPrev", "" + lstPreguntas.size());
        // The same answered count is saved under both keys.
        prefEdit.putInt("totalAnswer", countPrev);
        prefEdit.putInt("conteoPreg", countPrev);
        prefEdit.apply();

    }

    //REGISTRO DEL TOKEN DEL DISPOSITIVO
    public class SetUserTokenNew extends AsyncTask<Void, Void, String> {

        /**
         * Posts the device token and user id as JSON and returns the raw reply, or an empty string
         * when the request or the JSON building fails.
         */
        @Override
        protected String doInBackground(Void... voids) {

            String resp="";
            try {
                String token;
                // Reads the static token again inside the task; goToGame only starts this task
                // when the token is not null.
                token = !MainMenuActivity.tokenNew.equals("") ? MainMenuActivity.tokenNew : "";
                String sendWS = "https://quiz-backend.example/Ganale_A_La_Igonorancia.svc/RegistraDispositivo";


                URL url = new URL(sendWS);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);


                JSONObject objPetition = new JSONObject();
                objPetition.put("UMovil_Token", token);
                objPetition.put("UMovil_User_Id", String.valueOf(usrId));
                // UMovil_OS is sent as the number 1, while the user id is sent as a string.
                objPetition.put("UMovil_OS", 1);

                OutputStream outputStream = conn.getOutputStream();
                // The body is encoded with the platform's default charset.
                outputStream.write(objPetition.toString().getBytes());

                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);
                Log.i("RespNewToken", resp);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resp;
        }
    }


    /**
     * Registers the user in the current contest with fixed starting counters (0 failures, 1
     * attempt, 0 consecutive tickets) and returns the raw reply, or an empty string when the
     * request fails, which goToGame checks.
     */
    public class RegisterParticipante extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String resp="";
            try {

                String sendWS = "https://quiz-backend.example/Ganale_A_La_Igonorancia.svc/RegistraParticipante";

                URL url = new URL(sendWS);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);


                JSONObject objPetition = new JSONObject();
                // Uses the static idCompetition, so loadDataJson must have loaded the contest
                // before a game starts.
                objPetition.put("Concurso", idCompetition);
                objPetition.put("Participante", usrId);
                objPetition.put("Fallos", 0);
                objPetition.put("Intentos", 1);
                objPetition.put("BolConsecutivo", 0);

                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(objPetition.toString().getBytes());

                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resp;
        }
    }

    //CONEXION A DATOS DE LOS PRECIOS
    public class GetDialogPrices extends AsyncTask<Void, Void, ArrayList<String>>{

        /**
         * Fetches the prize list for the current contest and active level and returns its entries
         * as strings; on a network or JSON error it returns whatever was added so far, usually an
         * empty list.
         */
        @Override
        protected ArrayList<String> doInBackground(Void... voids) {

            ArrayList<String> arrPrice = new ArrayList<>();
            Log.i("idCompetitions", "" + idCompetition);
            Log.i("IdNivel", ""+idNivel);

            try {
                // Both ids go into the URL path, so this uses whatever values the last loadNiveles
                // and loadConcursoInfo left.
                URL url = new URL("https://quiz-backend.example/Ganale_A_La_Igonorancia.svc/GetPrizes/id_Concurso="+idCompetition+"/id_Nivel="+idNivel);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream inputStream = conn.getInputStream();

                String resp = IOUtils.toString(inputStream);
                // The reply must be a JSON array; getString also turns entries that are not
                // strings into their text form.
                JSONArray listData = new JSONArray(resp);
                for(int i=0; i<listData.length(); i++){
                    arrPrice.add(listData.getString(i));
                }

            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return arrPrice;
        }
    }

    //CONEXION A DATOS DEL MAIN MENU
    public class GetDataMainMenu extends AsyncTask<Void, Void, String>{

        /**
         * Returns the raw JSON body describing the user's current contest and levels, or an empty
         * string when the request fails.
         */
        @Override
        protected String doInBackground(Void... strings) {

            String resp = "";
            try {

                // The user id is part of the path, so the reply is specific to this user.
                URL url = new URL("https://quiz-backend.example/Ganale_A_La_Igonorancia.svc/ConsultaConcursoActual/idUsuario="+usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream inputStream = conn.getInputStream();

                resp = IOUtils.toString(inputStream);

            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }
            return resp;
        }
    }

    //CONEXION A DATOS Verificar si tiene una sesion previa
    public class VerifyPreviousSession extends AsyncTask<Void, Void, String>{

        /**
         * Returns the raw JSON reply about the user's previous session, or an empty string on a
         * network failure.
         */
        @Override
        protected String doInBackground(Void... strings) {

            String resp = "";
            try {

                URL url = new URL("https://quiz-backend.example/Ganale_A_La_Igonorancia.svc/VerificaSesion/idUsuario="+usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream inputStream = conn.getInputStream();

                resp = IOUtils.toString(inputStream);
                // The parsed value is thrown away; a body without MsgDescp only leads to a printed
                // JSONException, and the body is still returned for goToGame to parse.
                new JSONObject(resp).getString("MsgDescp");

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
