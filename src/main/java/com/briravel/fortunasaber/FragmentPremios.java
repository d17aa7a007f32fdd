/*
 * Builds the prizes screen and decides what its season button does. When the view is created and a
 * network is available, it waits for a remote check of whether a prize period is open. If the
 * stored name or email is empty, it also waits for a remote profile lookup. The result gives the
 * season button one of three behaviours: a claim dialog, a registration reminder, or a toast
 * saying no period is open. The claim dialog fills the email, folio and password fields, which
 * GetPreguntaGana reads on its background thread. A returned question is appended to the static
 * list, and once that list is non-empty the question screen replaces this one.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravel.fortunasaber.InformativeViews.FragmentGanadores;
import com.briravel.fortunasaber.InformativeViews.FragmentPatrocinadores;
import com.briravel.fortunasaber.InformativeViews.FragmentPremiosConcurso;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import models.Preguntas;
import models.Usuario;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPremios extends Fragment {

    TextView tvPremiosHeader,tvPatrocinadores,tvPremiosConcurso,tvGanadores,tvSubtitle,tvFortunaQuest;
    ImageButton btnSeasonPrem,btnPatrocinador,btnWinners,btnPremiosConcurso;
    RelativeLayout relBtnGanaContainer;
    private Usuario usrLogin;
    /**
     * Matched as a substring of the period-check response; any response containing it opens the
     * claim path.
     */
    public static String MSGPREMIOS = "Premiacion Abierta";
    /**
     * Private preferences file that holds the stored name, email and ticket folio.
     */
    private static String MAINFILE = "MYFILE";
    /**
     * Editor and reader of the same MAINFILE; the editor is also used from GetPreguntaGana's
     * background thread to save the folio.
     */
    SharedPreferences.Editor prefEdit;
    SharedPreferences pref;
    String usrName="",usrEmail="";
    /**
     * Set to true only when the period is open and both name and email are present; the season
     * click handler checks it before opening the claim dialog.
     */
    boolean flagPreguntaGana = false;
    /**
     * email, folio and password are written by the claim dialog just before GetPreguntaGana runs,
     * and the task reads them from these fields rather than from parameters.
     */
    public String email,folio,password,idProfile,name;

    View viewAcept;
    /**
     * Static, so it outlives this instance; it is replaced with an empty list each time the view
     * is built, then filled by GetPreguntaGana and checked in its onPostExecute.
     */
    public static ArrayList <Preguntas> lstPregGana;

    /**
     * Finds the views, then runs the blocking remote checks, and only after that wires the
     * buttons. Each get() call waits for its task to finish, so the steps run in a fixed order:
     * the period check, then the optional profile lookup, then the choice of season-button
     * behaviour.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_premios, container, false);
        btnSeasonPrem = v.findViewById(R.id.btn_premios_open);
        btnPatrocinador = v.findViewById(R.id.btn_patrocinadores);
        btnWinners = v.findViewById(R.id.btn_winners);
        btnPremiosConcurso = v.findViewById(R.id.btn_premios_contest);
        relBtnGanaContainer = v.findViewById(R.id.rel_btn_premiacion);
        tvPremiosHeader = v.findViewById(R.id.tv_title_header_premios);
        tvPremiosConcurso = v.findViewById(R.id.tv_title_premios_concurso);
        tvPatrocinadores = v.findViewById(R.id.tv_title_patrocinadores);
        tvGanadores = v.findViewById(R.id.tv_title_ganadores);
        tvFortunaQuest = v.findViewById(R.id.tv_fortunateQues);
        tvSubtitle = v.findViewById(R.id.tv_subtitle_premio);
        // Clearing the list here means a question left from an earlier claim cannot trigger
        // navigation on the next claim.
        lstPregGana = new ArrayList<>();

        prefEdit = getActivity().getSharedPreferences(MAINFILE, getActivity().MODE_PRIVATE).edit();
        pref = getActivity().getSharedPreferences(MAINFILE,getActivity().MODE_PRIVATE);
        // These are the values saved in earlier sessions; the email is also saved below after a
        // successful profile lookup.
        usrName = pref.getString("name",null);
        usrEmail = pref.getString("email",null);


        Log.i("namePremio", usrName);
        Log.i("emailPremio", usrEmail);

        try {
            // With no network the season button gets no listener at all, so tapping it does
            // nothing; the other three buttons are still wired below.
            if(checkNetworkConnection(getContext())){
                // The result is the MsgDescripcion text, or "" if the request or parsing failed;
                // an empty result does not contain MSGPREMIOS, so it leads to noPremiacion.
                String seasonOpen = new VerifyPricesSeason().execute().get();

                // The profile is fetched only when either stored value is empty.
                if(usrName.equals("") || usrEmail.equals("")){
                    String resp = new GetDataUser().execute().get();
                    // resp is null when GetDataUser's request failed, which skips the update
                    // entirely.
                    final JSONObject obj = resp == null ? null : new JSONObject(resp);
                    // Both fields are compared against the text "null", which is what getString
                    // returns for a JSON null, so a profile missing either field changes nothing.
                    if(obj != null && ! obj.getString("UMovil_Nombre").equals("null") && ! obj.getString("UMovil_eMail").equals("null")){
                        usrEmail = obj.getString("UMovil_eMail");
                        usrName = obj.getString("UMovil_Nombre");
                        Log.i("DataName", usrName);
                        Log.i("DataNoEmail", usrEmail);
                        // Only the email is persisted; the fetched name updates usrName for this
                        // view alone.
                        prefEdit.putString("email", usrEmail);
                        prefEdit.apply();
                    }
                }

                if(seasonOpen.contains(MSGPREMIOS)){
                    // For example, an open period with a name but an empty email still gives the
                    // registration reminder, not the claim dialog.
                    if(! usrName.equals("") && ! usrEmail.equals("")){
                        flagPreguntaGana = true;
                        getRespGana(btnSeasonPrem);
                    }else{
                        noRegistroCompletoMsg(btnSeasonPrem);
                    }
                }else{
                    noPremiacion(btnSeasonPrem);
                }

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }




        // setStatusBarColor needs API 21, and the bar background flag must be set for the colour
        // to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.yellowFortune));
        }
        customFonts();
        goPatrocinadores(btnPatrocinador);
        goWinners(btnWinners);
        goPremiosConcurso(btnPremiosConcurso);

        return v;
    }

    /**
     * On touch-down, shows a dialog with a bold custom title telling the user to complete their
     * registration. Returning false leaves the event unconsumed.
     */
    private void noRegistroCompletoMsg(ImageButton btnMsgNoRegistro){
        btnMsgNoRegistro.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        float d=getResources().getDisplayMetrics().density;
                        // Converts dp to pixels: at density 2.0 the top padding becomes 24 px, at
                        // 3.0 it becomes 36 px.
                        int margin=(int)(12 * d);//12 is 12dp

                        TextView myMsg = new TextView(getActivity());
                        myMsg.setText(R.string.strCompletaReg);
                        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                        myMsg.setTextSize(21);
                        myMsg.setTextColor(Color.BLACK);
                        myMsg.setTypeface(null, Typeface.BOLD);
                        myMsg.setPadding(0, margin, 0, 0);

                        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                        b.setCustomTitle(myMsg);
                        b.setMessage(R.string.strRegFalta);
                        b.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        // The message TextView only exists once the dialog is shown, so it can
                        // only be found and centred after show().
                        AlertDialog ad = b.show();
                        TextView messageText = (TextView)ad.findViewById(android.R.id.message);
                        messageText.setGravity(Gravity.CENTER);

                        break;
                }
                return false;
            }
        });
    }

    /**
     * Loads the bold and regular Lato fonts from assets; the header gets the bold one and the
     * other labels get the regular one. The TextViews must already be found, which is why
     * onCreateView calls this after findViewById.
     */
    public void customFonts(){

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/LatoLatin-Bold.ttf");
        Typeface fontContent = Typeface.createFromAsset(getActivity().getAssets(),"fonts/LatoLatin-Regular.ttf");

        tvPremiosHeader.setTypeface(font);
        tvPremiosConcurso.setTypeface(fontContent);
        tvPatrocinadores.setTypeface(fontContent);
        tvGanadores.setTypeface(fontContent);
        tvFortunaQuest.setTypeface(fontContent);
        tvSubtitle.setTypeface(fontContent);

    }

    /**
     * Used when no prize period is open; each click only shows a long toast.
     */
    private void noPremiacion(ImageButton btnSeasonPrem){
        btnSeasonPrem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),
                        "Por el momento no hay un periodo de premiación activo. Regresa cuando termine el concurso para participar por tu premio.",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On touch-down, replaces the shared menu container with the contest-prizes screen. The
     * transaction goes onto the back stack, so Back returns here. The four animations are applied
     * as enter, exit, pop-enter and pop-exit.
     */
    private void goPremiosConcurso(ImageButton btnPremiosConcurso){
        btnPremiosConcurso.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // open_translate,close_scale,open_scale,close_translate
                        FragmentPremiosConcurso fragmentPremios = new FragmentPremiosConcurso();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.open_translate, R.anim.close_scale,R.anim.open_scale,R.anim.close_translate);
                        fragmentTransaction.replace(R.id.frame_menu_ini_container, fragmentPremios);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same transaction pattern as goPremiosConcurso, but it opens the winners screen.
     */
    private void goWinners(ImageButton btnWinners){
        btnWinners.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // open_translate,close_scale,open_scale,close_translate
                        FragmentGanadores fragmentGanadores = new FragmentGanadores();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.open_translate, R.anim.close_scale,R.anim.open_scale,R.anim.close_translate);
                        fragmentTransaction.replace(R.id.frame_menu_ini_container, fragmentGanadores);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Same transaction pattern as goPremiosConcurso, but it opens the sponsors screen.
     */
    private void goPatrocinadores(ImageButton btnPatrocinador){
        btnPatrocinador.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // open_translate,close_scale,open_scale,close_translate
                        FragmentPatrocinadores fragmentPatrocina = new FragmentPatrocinadores();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.open_translate, R.anim.close_scale,R.anim.open_scale,R.anim.close_translate);
                        fragmentTransaction.replace(R.id.frame_menu_ini_container, fragmentPatrocina);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Used when the period is open and the profile is complete. Connectivity is checked again at
     * click time because it may have dropped since the view was built.
     */
    public void getRespGana(ImageButton btnSeason){
        btnSeason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkNetworkConnection(getContext())){
                    if(flagPreguntaGana){
                        dialogInfoValidada();
                    }
                }else{
                    Toast.makeText(getActivity(),"Se perdió la conexión a internet, por favor verifica.",Toast.LENGTH_SHORT).show();
                }


            }
        });
    }


    /**
     * Reports true only when an active network exists and is both connected and available; no
     * active network gives null and so false.
     */
    private static boolean checkNetworkConnection(Context context){
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null){
            return false;
        }else{
            if(netInfo != null && netInfo.isConnected() && netInfo.isAvailable()){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Reuses the accept_recover_pass layout for the claim form: it hides the two warning titles
     * and shows the password, email and folio inputs plus the prize title. On Continue it sends
     * the claim and reacts to the server's comment.
     */
    private void dialogInfoValidada(){

        AlertDialog.Builder secondDialog = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the dialog supplies the parent once setView is
        // applied.
        viewAcept = getActivity().getLayoutInflater().inflate(R.layout.accept_recover_pass,null);
        TextView tvTitle1 = viewAcept.findViewById(R.id.tv_msg_warning);
        TextView tvTitle2 = viewAcept.findViewById(R.id.tv_fortuna_saber_title);
        TextView tvTitlePremio = viewAcept.findViewById(R.id.tv_title_premio);
        final TextInputLayout txtInContra = viewAcept.findViewById(R.id.txi_in_pass_gana_premio);
        final TextInputLayout txtInEmail = viewAcept.findViewById(R.id.txi_correo_gana);
        final TextInputLayout txtInFolio = viewAcept.findViewById(R.id.txi_folio_gana);

        tvTitle1.setVisibility(View.GONE);
        tvTitle2.setVisibility(View.GONE);
        txtInContra.setVisibility(View.VISIBLE);
        txtInEmail.setVisibility(View.VISIBLE);
        txtInFolio.setVisibility(View.VISIBLE);
        tvTitlePremio.setVisibility(View.VISIBLE);

        secondDialog.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String contraUsr = txtInContra.getEditText().getText().toString();
                String emailUsr = txtInEmail.getEditText().getText().toString();
                String folioUsr = txtInFolio.getEditText().getText().toString();

                // All three inputs must be non-empty; otherwise nothing is sent, and the dialog
                // still closes because AlertDialog buttons dismiss it by default.
                if(! contraUsr.equals("") && ! emailUsr.equals("") && ! folioUsr.equals("")) {
                    try {

                        // These fields are set before execute() because GetPreguntaGana reads them
                        // from its background thread.
                        email = txtInEmail.getEditText().getText().toString();
                        folio = txtInFolio.getEditText().getText().toString();
                        password = txtInContra.getEditText().getText().toString();



                        // Waits for the task's Comentario text, or "" on failure. Navigation to
                        // the question happens later in the task's onPostExecute, which depends on
                        // the list, not on this string.
                        String resp = new GetPreguntaGana().execute().get();
                        Log.i("GetAnswer",resp);
                        // Outcomes are told apart by substring. Any other comment shows nothing
                        // here, and if a question was parsed the task's onPostExecute opens it.
                        if(resp.contains("Usuario no valido o incorrecto")){
                            Toast.makeText(getActivity(),
                                    "Lo sentimos, ese boleto no resultó premiado. Revisa tus boletos ganadores en la sección Perfil o en la notificación que recibiste al finalizar el concurso.",
                                    Toast.LENGTH_SHORT).show();
                        }else if(resp.contains("Boleto ya reclamado")){
                            // Builds the dialog content in code as a vertical LinearLayout holding
                            // a title and a message.
                            AlertDialog.Builder erroBoletDialog = new AlertDialog.Builder(getActivity());
                            LinearLayout layout = new LinearLayout(getContext());
                            final TextView tvTitle = new TextView(getContext());
                            final TextView tvMsg = new TextView(getContext());

                            tvTitle.setText("Verifica tus datos");
                            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            tvTitle.setGravity(Gravity.CENTER);

                            tvMsg.setText("Ya se ha participado con el boleto ingresado. Verifica tus datos.");
                            tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);

                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.addView(tvTitle);
                            layout.addView(tvMsg);

                            // Both handlers are empty, so each button only closes the dialog
                            // through AlertDialog's default dismiss.
                            erroBoletDialog.setPositiveButton("Verificar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            erroBoletDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            erroBoletDialog.setView(layout);
                            erroBoletDialog.show();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        secondDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        secondDialog.setView(viewAcept);

        secondDialog.show();

    }

    /**
     * Shows a non-cancelable reminder, so it can only be closed with Aceptar.
     */
    private void dialogNoValidaInfo(){
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Registro completo")
                .setMessage(R.string.strRegFalta)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        b.setCancelable(false);
        b.show();
    }


    /**
     * Stores the user parsed from data into usrLogin.
     */
    public void loadInfo(JSONObject data){
        usrLogin = GetJsonUser.getDataUser(data);
    }

    /**
     * Posts a claim as JSON with the ticket folio, the user id taken from
     * FragmentNewMainMenu.usrId, the password and the email. It returns the server's Comentario
     * text, and unless the ticket was already claimed it queues the returned question.
     */
    public class GetPreguntaGana extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            Preguntas objPreguntas = new Preguntas();
            try{
                URL url = new URL("https://service.quizserver.example/Ganale_A_La_Igonorancia.svc/PreguntaGanaPremio");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type","application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                JSONObject objPetition = new JSONObject();
                objPetition.put("FolioBoleto",folio);
                objPetition.put("IdUsuario", FragmentNewMainMenu.usrId);
                objPetition.put("PasswordUsr",password);
                objPetition.put("EmailUsr",email);
                // The folio is saved before the request is sent; apply() writes it asynchronously.
                prefEdit.putString("folio",folio);
                prefEdit.apply();

                // the request body holds the password, so only the ticket is logged
                Log.i("Interstitial",folio);
                // Writing the body sends the POST, and getInputStream then reads the reply; an
                // HTTP error status makes it throw an IOException, which leaves msg as "".
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(objPetition.toString().getBytes());
                InputStream inputQuestions = conn.getInputStream();
                String resp = IOUtils.toString(inputQuestions);

                // The reply is expected to be one JSON object; if Comentario is missing, a
                // JSONException leaves msg as "".
                final JSONObject objPregGana = new JSONObject(resp);
                msg = objPregGana.getString("Comentario");
                // Any missing key among the question fields throws before the add, so msg keeps
                // the comment but no question is queued and no navigation follows.
                if(! msg.contains("Boleto ya reclamado")) {
                    objPreguntas.setComentario(objPregGana.getString("Comentario"));
                    objPreguntas.setIdResp1(objPregGana.getInt("Id_Resp1"));
                    objPreguntas.setIdResp2(objPregGana.getInt("Id_Resp2"));
                    objPreguntas.setIdRespCorrect(objPregGana.getInt("Id_RespCorrect"));
                    objPreguntas.setIdCategoria(objPregGana.getInt("Id_categoria"));
                    objPreguntas.setPregunta(objPregGana.getString("Pregunta"));
                    objPreguntas.setPreguntaId(objPregGana.getInt("Pregunta_id"));
                    objPreguntas.setRespPreg1(objPregGana.getString("Respuesta1"));
                    objPreguntas.setRespPreg2(objPregGana.getString("Respuesta2"));
                    objPreguntas.setRespCorrect(objPregGana.getString("RespuestaCorrecta"));
                    // Adding the question is what makes onPostExecute navigate.
                    lstPregGana.add(objPreguntas);
                    Log.i("PreguntaGana", resp);
                }
            }
            catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after doInBackground. The check is on the shared list, so
            // navigation happens only when this claim queued a question after the list was last
            // cleared in onCreateView.
            if(lstPregGana.size() > 0){
                FragmentPreguntaGana fragmentPregGana = new FragmentPreguntaGana();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.open_translate, R.anim.close_scale,R.anim.open_scale,R.anim.close_translate);
                fragmentTransaction.replace(R.id.frame_menu_ini_container, fragmentPregGana);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Fetches the user's profile by id and returns the raw response body, or null if the request
     * failed; the caller parses it.
     */
    public class GetDataUser extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String resp = null;
            try {
                URL url = new URL("https://service.quizserver.example/Ganale_A_La_Igonorancia.svc/GetInfoUser/idUsuario="+ FragmentNewMainMenu.usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);
                Log.i("GEtInfoUsr", resp);
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }
            return resp;
        }
    }

    /**
     * Asks whether a prize period is open for the current user id and returns the MsgDescripcion
     * text, or "" when the request or parsing fails.
     */
    public class VerifyPricesSeason extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String msgResult = "";
            try {
                URL url = new URL("https://service.quizserver.example/Ganale_A_La_Igonorancia.svc/PeriodoPremiacion/idUsuario="+ FragmentNewMainMenu.usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                String resp = IOUtils.toString(inputStream);
                JSONObject objPrem = new JSONObject(resp);
                msgResult = objPrem.getString("MsgDescripcion");
                Log.i("PremiosOpen", msgResult);
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return msgResult;
        }
    }
}
