/*
 * Shows the app's main menu. When its view is created, it reads the user's name and id, the
 * pending notification count and the competition status from the MYFILE shared preferences, then
 * fills the labels, a notification badge and the competition dates. Each menu button gets a touch
 * listener that acts on ACTION_DOWN and either swaps a fragment into frame_menu_ini_container or
 * starts an activity. The competitions button chains the network tasks: it asks the server for a
 * previous session, then either registers a new participation or rebuilds the pending questions in
 * memory and in the local question table, and finally opens the question screen. Static fields
 * such as userId, idCompetition, contador and lstPreguntas keep this state at class level, and the
 * network tasks read userId and idCompetition when they build their requests.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import models.DB.DBQuestions;
import models.HistParticipa;
import models.Preguntas;
import models.PreguntasOffline;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainMenu extends Fragment {

    Button btnCompetitions,btnSocial,btnProfile,btnNotifications,btnAbout;
    TextView tvName,tvPremios,tvNotifica,tvAcercaDe,tvConcurso,tvTotalNoty,tvEmail,tvTitleComp;
    public static String name;
    public static String email;
    public static int userId;
    /**
     * Matched with contains() against the stored StatusComp text, so a status counts as an open
     * competition whenever this phrase appears anywhere in it.
     */
    static String MSGINI = "Existe Concurso Disponible";
    static String VERUSER = "Usuario validado", msgVerifySesion="";
    String fechaIni, fechaFin;
    SharedPreferences.Editor prefEdit;
    SharedPreferences pref;
    FrameLayout frmNotyfi;
    public static int totalPendingNot;
    MainMenuActivity objMain;
    /**
     * Loaded from the idComp preference in onCreateView and sent as Concurso by
     * RegisterParticipation, so the view must be created before that task runs.
     */
    public static int idCompetition;
    JSONArray questionsArray;
    JSONObject[] questionElement;
    int conteoPreg;
    boolean flagParticipa,flagStatus,flagVerifySesion;
    int totalAns;
    /**
     * Set to 6 for a fresh participation and reset to 0 when a previous session is reloaded; it is
     * static, so it keeps its value across instances of this fragment.
     */
    public static int contador;
    ArrayList<HistParticipa> lstConcurso;
    AccessToken token;
    String sesion,statusCompe,faceID="",nombreComp;
    /**
     * Rebuilt by the competitions flow, empty for a new participation or filled with the
     * unanswered questions of a previous session, just before ActivityQuestions starts.
     */
    public static ArrayList<Preguntas> lstPreguntas;
    public ArrayList<Preguntas> auxLstPreguntas;
    boolean flagEnvio;
    ArrayList<PreguntasOffline> lstPregOff;
    DBQuestions dbAux;
    ImageView imgvPicProf;
    /**
     * Name of the private preferences file that every read and write in this fragment uses.
     */
    public static String MAINFILE = "MYFILE";

    public FragmentMainMenu() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views are looked up here and the listeners are attached further down, so customFonts
        // and the go* methods must run after these lookups.
        View v=inflater.inflate(R.layout.fragment_main_menu,container,false);
        lstConcurso = new ArrayList<>();
        // Local database helper used both to list offline answers here and to replace the stored
        // questions in loadSesionPrev.
        dbAux = new DBQuestions(getActivity().getBaseContext());
        //Find controls with ids
        btnCompetitions = (Button)v.findViewById(R.id.btn_competitions);
        btnSocial = (Button)v.findViewById(R.id.btn_social);
        btnProfile = (Button)v.findViewById(R.id.btn_profile);
        btnNotifications = (Button)v.findViewById(R.id.btn_notifications);
        btnAbout = (Button)v.findViewById(R.id.btn_about);

        tvName = (TextView)v.findViewById(R.id.tv_name_main);
        tvPremios = (TextView)v.findViewById(R.id.tv_title_premios);
        tvNotifica = (TextView)v.findViewById(R.id.tv_title_notifica);
        tvAcercaDe = (TextView)v.findViewById(R.id.tv_title_acerca);
        tvConcurso = (TextView)v.findViewById(R.id.tv_concurso);
        objMain = new MainMenuActivity();
        flagEnvio = false;
        lstPregOff = new ArrayList<>();
        /*For notifications*/
        frmNotyfi = (FrameLayout)v.findViewById(R.id.frm_notify);
        tvTotalNoty = (TextView)v.findViewById(R.id.tv_notify);
        tvTitleComp = (TextView)v.findViewById(R.id.tv_title_compe);
        imgvPicProf = (ImageView) v.findViewById(R.id.imgv_profile);

        //Bring information of the shared preferences
        pref=getActivity().getSharedPreferences(MAINFILE,getActivity().MODE_PRIVATE);
        prefEdit=getActivity().getSharedPreferences(MAINFILE,getActivity().MODE_PRIVATE).edit();
        // name and StatusComp have no usable default, so a login step must store them before this
        // menu is shown.
        name = pref.getString("name",null);
        Log.i("nameFMQ",name);
        userId = pref.getInt("userId",0);
        totalPendingNot = pref.getInt("notifyPending",0);
        statusCompe = pref.getString("StatusComp",null);
        Log.i("StatusComp",statusCompe);
        faceID = pref.getString("faceLoginId",null);

        // The badge appears only for a positive count; for 0 it is INVISIBLE rather than GONE, so
        // it still keeps its space in the layout.
        if(totalPendingNot>0){
            frmNotyfi.setVisibility(View.VISIBLE);
            tvTotalNoty.setText(Integer.toString(totalPendingNot));
        }else
            frmNotyfi.setVisibility(View.INVISIBLE);


        flagParticipa = pref.getBoolean("flagParticipa",false);
        flagStatus = pref.getBoolean("flagSesion",false);
        flagVerifySesion = pref.getBoolean("flagPrevSesion",false);
        conteoPreg =pref.getInt("conteoPreg",0);
        totalAns = pref.getInt("totalAnswer",0);

        Log.i("SesionPrevia"," "+flagStatus);
        Log.i("FlagParticipa",""+flagParticipa);
        Log.i("FlagVerifySesion",""+flagVerifySesion);
        Log.i("ConteoPreguntaFMM"," "+conteoPreg);
        Log.i("TotalAnswer"," "+totalAns);
        Log.i("contadorFMM"," "+contador);



        //Set name of the User
        tvName.setText(name);


        // With an open competition, the date range is appended to the title label; for example
        // FechaIni "01/03" and FechaFin "15/03" give "<title> 01/03 - 15/03". With no open
        // competition, NombreComp is blanked instead.
        if(statusCompe.contains(MSGINI)){
            fechaIni = pref.getString("FechaIni",null);
            fechaFin = pref.getString("FechaFin",null);
            // An empty FechaIni leaves the title label in its default visibility and text.
            if(!fechaIni.equals("")){
                tvTitleComp.setVisibility(View.VISIBLE);
                tvTitleComp.setText(tvTitleComp.getText().toString()+" "+fechaIni+" - "+fechaFin);
            }
        }else{
            prefEdit.putString("NombreComp","");
            prefEdit.apply();
        }

        idCompetition = pref.getInt("idComp",0);
        // Because apply() updates the in-memory preferences at once, this reads back the blank
        // name just written when no competition is open, so the label shows only its base text
        // plus a space.
        nombreComp = pref.getString("NombreComp",null);
        tvConcurso.setText(tvConcurso.getText().toString()+" "+nombreComp);

        //Bring information of the offline questions
        lstPregOff = dbAux.getAllPregOff();
        // The send-with-connection flag of the most recent offline answer is only logged here;
        // nothing else in this method reads it.
        if(lstPregOff.size()>0)
        {
            Log.i("LogPregOff",""+lstPregOff.size());
            int conec=lstPregOff.get(lstPregOff.size()-1).getSendWithConnection();
            Log.i("SendwithConect"," " +conec);
        }
        customFonts();
        goCompetitions(btnCompetitions);
        goPremios(btnSocial);
        goProfile(btnProfile);
        goNotifications(btnNotifications);
        goAbout(btnAbout);

        // setStatusBarColor exists from Lollipop on and takes effect only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Loads the Lato font from assets and applies it to the text labels; the buttons keep their
     * own typeface.
     */
    public void customFonts(){
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");
        tvAcercaDe.setTypeface(font);
        tvNotifica.setTypeface(font);
        tvPremios.setTypeface(font);
        tvName.setTypeface(font);
        tvTitleComp.setTypeface(font);
        tvConcurso.setTypeface(font);
        tvTotalNoty.setTypeface(font);

    }
    /**
     * Attaches the competition-entry flow. All network calls below use execute().get(), which
     * blocks the touch handler until each background task ends, so each step sees the result of
     * the one before.
     */
    public void goCompetitions(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Without a network nothing is requested and only a warning toast is
                        // shown.
                        if(checkNetworkConnection(getContext())){
                            try{
                                String resp = VERUSER;
                                if(resp.contains(VERUSER)){
                                    if(statusCompe.contains(MSGINI)){
                                        //Check if exists previous sesion,is gonna receive the result of verify previous sesion
                                        String sesion = new VerifyPreviousSession().execute().get();
                                        msgVerifySesion= new JSONObject(sesion).getString("MsgDescp");
                                        Log.i("mensajeSes: ", msgVerifySesion);
                                        // The server's exact message decides the branch: this text
                                        // means a fresh start, and any other message is treated as
                                        // a previous session to resume.
                                        if(msgVerifySesion.equals("No tiene sesion previa")) {
                                            prefEdit.putBoolean("flagSesion", false);
                                            prefEdit.apply();
                                            // A fresh start sets flagSesion false, sets contador
                                            // to 6, clears the in-memory question list and
                                            // registers the participation before moving on.
                                            contador = 6;
                                            lstPreguntas = new ArrayList<Preguntas>();
                                            String ansPart = new RegisterParticipation().execute().get();
                                            Log.i("RegisterPart", ansPart);
                                        }
                                        else{
                                                // Resuming first rebuilds the question list and the
                                                // answered counts from the session JSON, then sets
                                                // flagSesion true so the question screen can tell
                                                // the two cases apart.
                                                loadSesionPrev(sesion);
                                                prefEdit.putBoolean("flagSesion", true);
                                                prefEdit.apply();
                                            }

                                        // Both branches end here; finish() removes the menu's
                                        // activity, so going back from the questions does not
                                        // return to it.
                                        Intent i1= new Intent(getActivity(), ActivityQuestions.class);
                                        startActivity(i1);
                                        getActivity().finish();
                                    }

                                    else{
                                        Toast.makeText(getActivity(),"Por el momento no hay concurso activo, recibirás una notificación cuando se inicie uno nuevo.",Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(getActivity(),"Por favor valida tu cuenta de correo electrónico con el correo que recibiste al registrarte.",Toast.LENGTH_LONG).show();
                                }



                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }else{
                            Toast.makeText(getActivity(),"¡Atención! Parece que no tienes conexión a internet.",Toast.LENGTH_LONG).show();
                        }

                        break;

                }
                // Returning false leaves the event unconsumed, so the button's normal pressed and
                // click handling still runs after this action.
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadSesionPrev(String sesion) throws JSONException {
        JSONObject list= new JSONObject(sesion);
        int countPrev=0;
        questionsArray = list.getJSONArray("LstPregSesion");
        questionElement = new JSONObject[questionsArray.length()];
        Preguntas[] pregunta = new Preguntas[questionsArray.length()];

        // The local question table is emptied first so that questions from an earlier load do not
        // mix with this session's set.
        dbAux.cleanTable();
        lstPreguntas = new ArrayList<Preguntas>();
        contador=0;

        // Only questions without a selected answer are loaded; answered ones are counted
        for (int i=0;i<questionsArray.length();i++) {
            questionElement[i] = questionsArray.getJSONObject(i);
            pregunta[i] = new Preguntas();
            // A value of 0 marks a question with no selected answer yet; any other value counts it
            // as already answered.
            int pregPrev = questionElement[i].getInt("Id_Resp_Selec");
            // Any missing key in a pending entry makes getString or getInt throw JSONException,
            // which leaves the method with the list and table only partly filled.
            if(pregPrev==0){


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

                dbAux.addQuestions(pregunta[i]);
            }
            else{
                countPrev++;
            }
        }
        Log.i("countPrev"," "+countPrev);
        Log.i("SizePreguntasDB"," "+dbAux.getAllQuestions().size());
        Log.i("SizePreguntasPrev",""+lstPreguntas.size());
        // Both counters start from the number already answered, so the question screen continues
        // from that count.
        prefEdit.putInt("totalAnswer",countPrev);
        prefEdit.putInt("conteoPreg",countPrev);
        prefEdit.apply();
    }

    /*
    * Use verifyStatus to verify if the user exists in the database
    * */


    public class VerifyStatus extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection httpURLConnection = null;
            URL url = null;
            String resp = "";
            try{
                url = new URL("https://quiz-service.example/Ganale_A_La_Igonorancia.svc/VerificarPermiso/correoElec="+email);
                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                resp = IOUtils.toString(inputStream);
            }catch(IOException e){
                e.printStackTrace();
            }
            return resp;

        }
    }

    /*
    * Verify if exist user previous activity in the selected competition
    * */
    public class VerifyPreviousSession extends AsyncTask<Void,Void,String>{
        /**
         * Asks the server whether this userId has an open session. It returns the raw response
         * body, or an empty string if the connection or the read fails before any text arrives.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String resp = "";

            try
            {
                // The user id goes straight into the URL path, so userId must already be loaded
                // from preferences when the task runs.
                URL url = new URL("https://quiz-test.example/Ganale_A_La_Igonorancia.svc/VerificaSesion/idUsuario="+userId);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                conn.connect();

                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);
                // Checks that the response carries a message before logging it
                JSONObject jsonObject = new JSONObject(resp);
                jsonObject.getString("MsgDescp");
                Log.i("previous Sesion",resp);
            }catch (IOException e){
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }
    }

    /*
    * Register Participation in the data base
    * */
    public class RegisterParticipation extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... voids) {
            String resp = "";
            try{
            URL url = new URL("https://quiz-test.example/Ganale_A_La_Igonorancia.svc/RegistraParticipacion");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("Content-Type","application/json");

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            JSONObject objPetition = new JSONObject();
            // The body starts a first attempt with no failures: Concurso and Participante come
            // from the static idCompetition and userId, with Fallos 0, Intentos 1 and
            // BolConsecutivo 0.
            objPetition.put("Concurso",idCompetition);
            objPetition.put("Participante",userId);
            objPetition.put("Fallos",0);
            objPetition.put("Intentos",1);
            objPetition.put("BolConsecutivo",0);
            Log.i("Interstitial",objPetition.toString());

            OutputStream outputStream = conn.getOutputStream();
            // The body is written as bytes in the platform default charset, and asking for the
            // input stream next is what sends the request and waits for the reply.
            outputStream.write(objPetition.toString().getBytes());
            InputStream inputStream = conn.getInputStream();
            resp = IOUtils.toString(inputStream);
                Log.i("RegistraCompetencia",resp);

            }catch (JSONException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    /**
     * Opens the prizes screen without any network check, sliding it in; addToBackStack lets the
     * back key return to this menu.
     */
    public void goPremios(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        FragmentPremios fragmentPremios = new FragmentPremios();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        // The four animations cover entering, leaving, and the reverse pair used
                        // when the back stack is popped.
                        transaction.setCustomAnimations(R.anim.slide_fragment_right_in,R.anim.slide_fragment_left_out,R.anim.slide_fragment_left_in,R.anim.slide_fragment_right_out);
                        transaction.replace(R.id.frame_menu_ini_container,fragmentPremios);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        break;

                }
                return false;
            }
        });
    }

    /**
     * Opens the profile screen only while a network is available; otherwise a short toast is
     * shown.
     */
    private void goProfile(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if(checkNetworkConnection(getContext())){
                            FragmentProfile fragmentProfile = new FragmentProfile();
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.setCustomAnimations(R.anim.open_translate,R.anim.close_scale,R.anim.open_scale,R.anim.close_translate);
                            transaction.replace(R.id.frame_menu_ini_container,fragmentProfile);
                            // The back-stack entry is named, so a pop by the name fragmentProfile
                            // can return to the state before the profile was opened.
                            transaction.addToBackStack("fragmentProfile");
                            transaction.commit();

                        }else{
                            Toast.makeText(getActivity(),"Te has quedado sin conexión, por favor verifica!",Toast.LENGTH_SHORT).show();
                        }

                        break;

                }
                return false;
            }
        });
    }

    /**
     * Opens the notifications screen in the same container, using the same network check and slide
     * animations as the other screens.
     */
    private void goNotifications(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if(checkNetworkConnection(getContext())){
                            FragmentNotifications fragmentNotifications = new FragmentNotifications();
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.setCustomAnimations(R.anim.slide_fragment_right_in,R.anim.slide_fragment_left_out,R.anim.slide_fragment_left_in,R.anim.slide_fragment_right_out);
                            transaction.replace(R.id.frame_menu_ini_container,fragmentNotifications);
                            transaction.addToBackStack(null);
                            transaction.commit();

                        }else{
                            Toast.makeText(getActivity(),"Te has quedado sin conexión, por favor verifica!",Toast.LENGTH_SHORT).show();
                        }

                        break;

                }
                return false;
            }
        });
    }



    /**
     * Starts FragmentNewMainMenu as an activity through an Intent; the current activity stays
     * open, unlike in the competitions flow.
     */
    private void goAbout(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Intent i= new Intent(getActivity(),FragmentNewMainMenu.class);
                        startActivity(i);
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Returns true only when there is an active network that reports itself both connected and
     * available. With no active network, as in airplane mode, the result is false.
     */
    public static boolean checkNetworkConnection(Context context){
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if(activeNetwork!=null && activeNetwork.isConnected()){
            return activeNetwork.isAvailable();
        }

        return false;
    }
}
