/*
 * Shows the question at index POSELMENT of the shared static list FragmentNewMainMenu.lstPreguntas
 * on three shuffled answer buttons, with an ad from ActivityQuestions.lstAnuncios, and runs the
 * answer, second-chance, win and lose flow of a game run. Each question gets a new instance of the
 * fragment, so progress between questions lives only in the static lists, the DBQuestions tables
 * and the SharedPreferences file MAINFILE, whose keys (flagIncrement, flagOportunity, flagBanner,
 * conteoPreg, flagSesion and others) are read and written throughout. onCreateView loads the
 * question and the banner. An answer click goes through getRespuestaCorrecta, which either reveals
 * the result with an animation or grants one retry. The siguiente button then reports the result,
 * removes the question, and loads the next fragment, opens the ticket dialog or shows the lose
 * dialog. The HTTP calls are AsyncTask subclasses awaited with get(), so each click handler waits
 * for the server reply before it continues.
 */
package com.briravel.fortunasaber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import models.DB.DBQuestions;
import models.PreguntasOffline;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the three answer buttons and siguiente share one
 * onClick, which dispatches on the view id; the like, search and banner buttons use their own
 * anonymous listeners instead.
 */
public class FragmentQuestions extends Fragment implements View.OnClickListener {

    /**
     * Index of the current question in FragmentNewMainMenu.lstPreguntas and of its ad in
     * ActivityQuestions.lstAnuncios. This class only reads it, so after a removal at this index
     * the next entry slides into the same slot and becomes the current one.
     */
    public static int POSELMENT=0;

    Button respuesta1,respuesta2,respuesta3;
    TextView tvPregunta, tvInfoQuestion,tvTitleBtnQuestion,tvTitleComment,tvIncorrecta,
    tvTitlePregunta,tvPregCorrect;
    /**
     * respCorrect, auxR1 and auxR2 hold the answer texts as loaded. idResp holds the id of the
     * answer the user picked, as text looked up in tableResp; preguntaRespCorrect and
     * preguntaRespMistake parse it back to an int.
     */
    String respCorrect,auxR1,auxR2,idResp;
    ImageButton btnLikeQuestion,imgBtnBuscar;
    ImageView imgvRectangle,imgvBanner,siguiente,imgBackPregunta;
    LinearLayout infoRelative,linBtnContainer,linTitleComment,linBanner;
    RelativeLayout relDat,frmComment,frmWrongQuest,frmContainer;
    private Tracker mTracker;
    /**
     * flagUserCorrect and flagUserFail are 0/1 flags sent to the server as User_acierto and
     * User_error. flagUserFail also selects the branch taken by siguiente and decides in onStop
     * whether the session is saved or ended.
     */
    int idQuestion, idResp1,idResp2,idRespCorrect,flagUserCorrect,flagUserFail;
    String folio, winTicket;
    /**
     * Becomes true only inside the reveal animations, so the like button counts a like only after
     * the correct answer has been shown.
     */
    boolean isLike=false;
    boolean flagShowComment=false;
    Bundle getData;
    SharedPreferences prefAux;
    SharedPreferences.Editor prefQ;
    /**
     * 0 or 1, sent as User_like with the result of this question and stored in the offline record.
     */
    int flagUserLike=0;
    WebView webBusqueda;
    /**
     * 1-based button position of the correct answer, with 1 meaning respuesta1. It is 0 until
     * computed, and the switch in getRespuestaCorrecta does nothing when it is 0.
     */
    int posCorrect=0;
    private AdMarvelView adMarvelView;
    /**
     * Name of the private SharedPreferences file in which this class keeps all of its game state;
     * prefQ writes to it and prefAux reads from it.
     */
    public String MAINFILE="MYFILE";
    /**
     * flagIncrement mirrors the "flagIncrement" preference: true after a first wrong pick, which
     * means a retry of the same question is pending. flagOportunity mirrors "flagOportunity": true
     * once the single second chance of the run has been used.
     */
    boolean flagIncrement=true,reorderResp, flagOportunity;
    /**
     * Answer texts in the order they appear on screen, where index i is shown on the button
     * numbered i+1; posCorrect is derived by matching respCorrect against it.
     */
    String[] reOrderResp;
    DBQuestions dbQuestion;
    int auxPosCorrect,conteoPreg;
    /**
     * Maps each answer text to its answer id so that the picked button's text can be turned into
     * idResp. Two answers with identical text share one key, and the later put wins, so the id of
     * auxR2 would replace the earlier ones.
     */
    Hashtable tableResp;
    Calendar dToday;
    int dayOfMonth,year;
    int monthAux;
    /**
     * Date sent with each result, built as day without padding, a two-digit month and a four-digit
     * year, separated by slashes.
     */
    String dayToday;
    /**
     * Counts final wrong answers in this instance; DialogOfErrorAnswer shows its dialog only when
     * the count is exactly 1 and then resets it to 0.
     */
    int cont =0;
    /**
     * Runs the delayed animation of the search button. Its pending callbacks are removed when the
     * back key is handled and in onStop, so the animation does not fire after the screen is left.
     */
    private Handler mHandler;
    Activity activity;
    /**
     * flagRate comes from "noRate" and numGames from "numGames"; both are read in loadDataQuestion
     * and used at the end of winContiousGame to update the rating counters.
     */
    boolean flagRate;
    int numGames;
    /**
     * Web dialog built in searchOnGoogle; the WebViewClient callbacks change its title while a
     * page loads.
     */
    AlertDialog alert;
    private AdView adViewBanner;

    /**
     * Mirrors the "flagBanner" preference: true once the ad shown before the answer has been
     * consumed and replaced, so a retry click does not swap the banner again.
     */
    boolean flagBanner=true;
    String nameSponsor;
    /**
     * Static screen name last sent to analytics, shared by every instance of this fragment.
     */
    private static String name;
    /**
     * Site and partner identifiers passed to AdMarvelView.requestNewAd in loadMarvelPublicity.
     */
    private String _siteId="YOUR_ADMARVEL_SITE_ID";
    private String _partnerId="YOUR_ADMARVEL_PARTNER_ID";
    /**
     * Binds every view, builds the date string, opens the preferences and reads the question
     * counter, then loads the question and the banner. tableResp (151) and prefAux (165) must
     * exist before loadDataQuestion runs, because it writes to the first and reads from the
     * second. dbQuestion is created afterwards, which works because loadDataQuestion does not use
     * it, while the click handlers do.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_question, container, false);
        getData=getArguments();
        btnLikeQuestion=(ImageButton)v.findViewById(R.id.btn_like_question);
        imgBtnBuscar=(ImageButton)v.findViewById(R.id.img_btn_buscar);
        imgBackPregunta=(ImageView)v.findViewById(R.id.imgv_backg_preg);
        respuesta1=(Button)v.findViewById(R.id.btn_resp1);
        respuesta2=(Button)v.findViewById(R.id.btn_resp2);
        respuesta3=(Button)v.findViewById(R.id.btn_resp3);
        infoRelative=(LinearLayout) v.findViewById(R.id.linear_info_question);
        tvPregunta=(TextView)v.findViewById(R.id.tv_pregunta);
        tvInfoQuestion=(TextView)v.findViewById(R.id.tv_info_question);
        tvTitleBtnQuestion=(TextView)v.findViewById(R.id.tv_btn_invita_amigos);
        tvTitleComment=(TextView)v.findViewById(R.id.titulo_info_question);
        imgvRectangle=(ImageView)v.findViewById(R.id.imgv_rectangle_pregunta);
        relDat=(RelativeLayout)v.findViewById(R.id.rel_questions_container);
        tvTitlePregunta=(TextView)v.findViewById(R.id.tv_title_pregunta);
        tvIncorrecta=(TextView)v.findViewById(R.id.tv_wrong);
        linBtnContainer=(LinearLayout)v.findViewById(R.id.lin_buttons_questions);
        linTitleComment=(LinearLayout)v.findViewById(R.id.lin_title_comment);
        tvPregCorrect=(TextView)v.findViewById(R.id.tv_preg_correcta);
        frmWrongQuest=(RelativeLayout)v.findViewById(R.id.frm_wrong_quest);
        frmComment=(RelativeLayout)v.findViewById(R.id.frm_comentario);
        frmContainer=(RelativeLayout)v.findViewById(R.id.frm_container);
        imgvBanner=(ImageView)v.findViewById(R.id.imgv_banners);
        linBanner=(LinearLayout)v.findViewById(R.id.lin_banner);
        siguiente=(ImageView)v.findViewById(R.id.btn_siguiente);
        webBusqueda=(WebView)v.findViewById(R.id.web_view_busqueda);
        adViewBanner=(AdView)v.findViewById(R.id.adView);
        adMarvelView=(AdMarvelView)v.findViewById(R.id.adMarvel);
        // Each new instance starts as "not failed", so onStop saves a resumable session unless
        // this question ends in a loss or a ticket.
        flagUserFail=0;
        // Set to empty rather than left null because onStop calls winTicket.equals even when no
        // ticket was requested.
        folio="";winTicket="";

        tableResp=new Hashtable();
        dToday=Calendar.getInstance();
        dayOfMonth=dToday.get(Calendar.DAY_OF_MONTH);
        mHandler=new Handler();

        // Calendar.MONTH is 0-based, so 1 is added and single digits are padded. For example,
        // MONTH 2 gives "3", which becomes "03". The local String monthAux hides the int field of
        // the same name.
        int aux= dToday.get(Calendar.MONTH);
        int aux2=aux+1;
        String monthAux=""+aux2;
        if (monthAux.length()<2){
            monthAux="0"+monthAux;
        }
        year=dToday.get(Calendar.YEAR);
        dayToday=dayOfMonth+"/"+monthAux+"/"+year;
        // The editor and the reader point to the same file. apply() updates the in-memory copy at
        // once, so prefAux sees values written earlier by prefQ even before they reach disk.
        prefQ=getActivity().getSharedPreferences(MAINFILE,Context.MODE_PRIVATE).edit();
        prefAux=getActivity().getSharedPreferences(MAINFILE,Context.MODE_PRIVATE);
        // Number of questions already passed in this run; the title shows it plus one.
        conteoPreg=prefAux.getInt("conteoPreg",0);

        //Cargamos la data.
        loadDataQuestion();
        respuesta1.setOnClickListener(this);
        respuesta2.setOnClickListener(this);
        respuesta3.setOnClickListener(this);
        siguiente.setOnClickListener(this);
        goToGoogleWebView(btnLikeQuestion);
        searchGoogle(imgBtnBuscar);
        dbQuestion=new DBQuestions(getActivity().getBaseContext());
        tvTitlePregunta.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        // Appends the question number to the layout's title text; for example, conteoPreg 2 adds
        // "3".
        tvTitlePregunta.setText(tvTitlePregunta.getText().toString()+(conteoPreg+1));
        // The title is built before this reset. With a stored count of 6 the title shows 7, the
        // counter restarts at 0, changeColor receives 1, which matches none of its branches, and
        // the next press of siguiente stores 1.
        if(conteoPreg==6){
            conteoPreg=0;
        }
        customFonts();
        changeColor(conteoPreg+1);
        //Cargo banner
        loadBanner(0);

        // After 3.5 s, plays the attention animation on the search button.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.test_anim_button);
                imgBtnBuscar.startAnimation(slideIn);
            }
        },3500);

        return v;
    }
    /**
     * Loads the font from assets on each call and applies it to the question, info, title and
     * answer views.
     */
    public void customFonts(){
        Typeface pregFont= Typeface.createFromAsset(getActivity().getAssets(),"fonts/LatoLatin-Semibold.ttf");
        tvTitlePregunta.setTypeface(pregFont);
        tvPregunta.setTypeface(pregFont);
        tvInfoQuestion.setTypeface(pregFont);
        tvIncorrecta.setTypeface(pregFont);
        tvPregCorrect.setTypeface(pregFont);
        tvTitleBtnQuestion.setTypeface(pregFont);
        tvTitleComment.setTypeface(pregFont);
        respuesta1.setTypeface(pregFont);
        respuesta2.setTypeface(pregFont);
        respuesta3.setTypeface(pregFont);
    }


    /**
     * Copies the current question into fields and views, decides the button order, and records in
     * tableResp which id belongs to which answer text.
     */
    private  void loadDataQuestion(){
        String tempCom= FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getComentario();
        // The comment panel is shown only for text that is non-null, non-empty and does not
        // contain the substring "null", so a comment containing that word anywhere stays hidden.
        if(tempCom!=null && !tempCom.equals("") && !tempCom.contains("null")){
            Log.i("Comment", FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getComentario());
            tvTitleComment.setVisibility(View.VISIBLE);
            frmComment.setVisibility(View.VISIBLE);
            tvInfoQuestion.setText(FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getComentario());
        }
        //Info de la pregunta
        tvPregunta.setText(FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getPregunta());
        //Obtenemos y reordenamos las respuestas
        respCorrect=FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getRespCorrect();
        auxR1=FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getRespPreg1();
        auxR2=FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getRespPreg2();
        idQuestion=FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getPreguntaId();
        idResp1=FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getIdResp1();
        idResp2=FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getIdResp2();
        idRespCorrect=FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getIdRespCorrect();
        nameSponsor="";
        // Keys are answer texts, because onClick passes the clicked button's text and the buttons
        // show shuffled texts.
        tableResp.put(respCorrect,idRespCorrect);
        tableResp.put(auxR1,idResp1);
        tableResp.put(auxR2,idResp2);
        Log.i("RespCorrect",respCorrect);
        // Both flags come from preferences because a pending retry arrives as a fresh instance of
        // the fragment.
        flagIncrement=prefAux.getBoolean("flagIncrement",false);
        reorderResp=prefAux.getBoolean("reOrdResp",false);
        ////////////////////////
        //Realizamos la accion para saber la ubicacion de la respuesta correcta
        if(flagIncrement){
            reOrderResp= new String[3];
            reOrderResp[0]= prefAux.getString("resp1",null);
            reOrderResp[1]= prefAux.getString("resp2",null);
            reOrderResp[2]= prefAux.getString("resp3",null);
            // On a retry, the order saved when the question was first shown is restored so the
            // buttons keep their places, and posCorrect is found again by matching the text. If no
            // saved text matches respCorrect, auxPosCorrect keeps its initial 0 and no branch of
            // the answer switch runs.
            for(int i=0; i< reOrderResp.length; i++){
                if(respCorrect.equals(reOrderResp[i])){
                    auxPosCorrect=i+1;
                    break;
                }
            }
        posCorrect=auxPosCorrect;
        }else{
            // On first display the answers are shuffled, and the order is saved under resp1..resp3
            // so that a retry can show the same layout.
            reOrderResp= randomResp(auxR1,auxR2,respCorrect);
            prefQ.putString("resp1", reOrderResp[0]);
            prefQ.putString("resp2", reOrderResp[1]);
            prefQ.putString("resp3", reOrderResp[2]);
            prefQ.apply();
        }
        //Asignamos las respuestas pertinentes
        respuesta1.setText(reOrderResp[0]);
        respuesta2.setText(reOrderResp[1]);
        respuesta3.setText(reOrderResp[2]);
        ////////////////////////////////////////////////////////////////////
        imgvBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=ActivityQuestions.lstAnuncios.get(POSELMENT).getDescImgBanner();
                String title=ActivityQuestions.lstAnuncios.get(POSELMENT).getDescImgBanner();
                searchOnGoogle(url,title);
            }
        });
        // Rating state read now so that winContiousGame can update it after a win.
        flagRate=prefAux.getBoolean("noRate",false);
        numGames=prefAux.getInt("numGames",0);

    }


    /**
     * Shows the current ad. The type text is split on " - " and its first token selects the
     * renderer: "Img" loads an image with Picasso, "AdMob" requests a Google Mobile Ads banner,
     * and any other value requests an AdMarvel ad. For example, "AdMob - X" gives the token
     * "AdMob"; a text without " - " is used whole. Position 0 is the ad shown before the answer
     * and 1 is the one shown after it.
     */
    private void loadBanner(int position){
        String[] kindAnuncio =ActivityQuestions.lstAnuncios.get(POSELMENT).getTipoBanner().split(" - ");
        if(kindAnuncio[0].equals("Img")){
            linBanner.setVisibility(View.VISIBLE);
            adViewBanner.setVisibility(View.INVISIBLE);
            // The image path from the ad is appended to a fixed base URL; fit() resizes the image
            // to the ImageView's laid-out bounds.
            Picasso.with(getContext()).load("https://media.trivia-app.example/"+
            ActivityQuestions.lstAnuncios.get(POSELMENT).getImgUrlB())
                    .fit().into(imgvBanner);
        }else if(kindAnuncio[0].equals("AdMob")){
            //Cargar banner admob
            AdRequest adRequest = new AdRequest.Builder().build();
            // The AdView becomes visible and the image banner container invisible, so only the
            // AdMob ad takes the banner area.
            adViewBanner.loadAd(adRequest);
            adViewBanner.setVisibility(View.VISIBLE);
            linBanner.setVisibility(View.INVISIBLE);
        }
        else{
            // The AdMob view is set to GONE so it frees its space for the AdMarvel view.
            adViewBanner.setVisibility(View.GONE);
            adMarvelView.setVisibility(View.VISIBLE);
            loadMarvelPublicity();

        }
        // Reports which sponsor's ad is on screen and whether it appeared before or after the
        // answer.
        setAnalytics(ActivityQuestions.lstAnuncios.get(POSELMENT).getNomPatrocina(),position);
    }


    /**
     * Wires the search button to open the Google home page inside the web dialog built by
     * searchOnGoogle.
     */
    private   void searchGoogle( ImageButton imgBtnBuscar){
        imgBtnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="http://www.google.com";
                String title="Busqueda en Google";
                searchOnGoogle(url,title);
            }
        });
    }

    //Boton de me gusta: solo se registra una vez mostrada la respuesta
    private void goToGoogleWebView(View v){

        // The animation plays on every tap, but the like is recorded only after a reveal animation
        // has set isLike. The button is then disabled and faded to 30% opacity, so flagUserLike is
        // set at most once per question and goes out with this question's result.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.anim_like));
                if(isLike){
                    //Esto deshabilita el boton para dar me gusta.
                    flagUserLike=1;
                    btnLikeQuestion.setEnabled(false);
                    btnLikeQuestion.setAlpha((float) 0.30);
                }
            }
        });

    }





    @Override
    public void onClick(View v) {

       // Each answer button passes its 1-based position and its current text, which is the lookup
       // key in tableResp. Exceptions from the awaited network calls are only printed.
       switch (v.getId()) {
            case R.id.btn_resp1:
                //Llamamos al metodo para saber la respuesta correcta al pulsar el boton
                try {
                    getRespuestaCorrecta(1, respuesta1.getText().toString());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_resp2:
                //Llamamos al metodo para saber la respuesta correcta al pulsar el boton
                try {
                    getRespuestaCorrecta(2, respuesta2.getText().toString());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_resp3:
                //Llamamos al metodo para saber la respuesta correcta al pulsar el boton
                try {
                    getRespuestaCorrecta(3, respuesta3.getText().toString());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;

            // Three cases. The last question in the list answered without a final miss leads to a
            // possible ticket; a final miss (flagUserFail 1) leads to the lose dialog; any other
            // case advances to a new instance of this fragment. The first two break out before the
            // counter update and reload at the end of this case.
            case R.id.btn_siguiente:
                // Removing the last question empties the list before the result is reported;
                // preguntaRespCorrect does not read the list, only fields copied earlier.
                if( FragmentNewMainMenu.lstPreguntas.size()==1 && flagUserFail!=1) {
                    FragmentNewMainMenu.lstPreguntas.remove(POSELMENT);
                    // Incrementamos el contador Y hacemos una peticion de ganador
                    try {
                        // Online, the result is sent first and then a ticket is requested, and the
                        // win dialog appears only for a non-empty folio. Offline, the win dialog
                        // opens in its no-connection form and the result is only stored locally.
                        if( checkNetworkConnection(getContext())){
                            preguntaRespCorrect();
                            winTicket = new WinBoleto().execute().get();
                            if (!winTicket.equals("")) {
                                winContiousGame();
                            }
                        }else{
                            // winTicket is still empty here, so onStop treats the session as
                            // unfinished unless a later handler sets flagUserFail.
                            winContiousGame();
                            preguntaRespCorrect();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    break;
                }else if (flagUserFail==1){
                    // The failed question is removed from both the local table and the list, and
                    // the counter and banner flag are saved, before the mistake is reported and
                    // the lose dialog is shown.
                    try {
                        if( FragmentNewMainMenu.lstPreguntas.size()>0 ){
                            String id= Integer.toString(FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getPreguntaId());
                            dbQuestion.eraseItem(id);
                            FragmentNewMainMenu.lstPreguntas.remove(POSELMENT);
                            prefQ.putInt("conteoPreg",conteoPreg+1);
                            prefQ.putBoolean("flagBanner",false);
                            prefQ.apply();
                        }
                        preguntaRespMistake();
                        DialogOfErrorAnswer();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                else{
                    // When a retry is pending (flagIncrement true) nothing is removed, so the
                    // reloaded fragment shows the same question in its saved order. Otherwise the
                    // question and the ad loaded after the answer are removed; together with the
                    // removal in getRespuestaCorrecta, a correctly answered question uses up two
                    // entries of lstAnuncios.
                    if(!flagIncrement){
                        //Eliminamos la pregunta para que ya no vuelva a aparecer
                        try {
                            // Both ids are read before the removals, since each remove shifts the
                            // next entry into POSELMENT.
                            String id=Integer.toString(FragmentNewMainMenu.lstPreguntas.get(POSELMENT).getPreguntaId());
                            String idAnun =Integer.toString (ActivityQuestions.lstAnuncios.get(POSELMENT).getIdAnuncio());
                            dbQuestion.eraseItem(id);
                            FragmentNewMainMenu.lstPreguntas.remove(POSELMENT);
                            dbQuestion.eraseAnun(idAnun);
                            ActivityQuestions.lstAnuncios.remove(POSELMENT);
                            prefQ.putBoolean("flagBanner",false);
                            prefQ.apply();
                            preguntaRespCorrect();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //Incrementamos la variable que tiene el conteo de las preguntas
                prefQ.putInt("conteoPreg",conteoPreg+1);
                prefQ.apply();
                //Recargamos este fragment siguiente pregunta
                FragmentQuestions fragmentQ=new FragmentQuestions();
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out,R.anim.push_right_out,R.anim.push_right_in)
                        .replace(R.id.container_question,fragmentQ).commit();
                break;
        }


       
    }
    /*
    ///////////////////////////////////////////////////////////
    ///
    /// Verifica Respuesta
    ///
    ///////////////////////////////////////////////////////////
     */
    private void getRespuestaCorrecta(int respUsuario,String txtResp) throws ExecutionException, InterruptedException {

        // Flags are re-read on each click because an earlier click in this same instance may have
        // changed them in preferences.
        flagIncrement=prefAux.getBoolean("flagIncrement",false);
        flagOportunity=prefAux.getBoolean("flagOportunity",false);
        // On the first click for a question, flagBanner is false: the ad at POSELMENT is deleted
        // from the database and the list, and loadBanner(1) shows the entry that moves into that
        // index. A retry click finds the flag true and keeps the banner.
        flagBanner=prefAux.getBoolean("flagBanner",false);
        if(!flagBanner) {

            String idAnun = Integer.toString(ActivityQuestions.lstAnuncios.get(POSELMENT).getIdAnuncio());

            dbQuestion.eraseAnun(idAnun);
            ActivityQuestions.lstAnuncios.remove(POSELMENT);
            prefQ.putBoolean("flagBanner", true);
            prefQ.apply();
            loadBanner(1);
        }

        // Runs on a first attempt, when posCorrect was not computed at load time. For example,
        // with reOrderResp {"B","A","C"} and respCorrect "A", the loop stops at i=1 and posCorrect
        // becomes 2.
        if (!flagIncrement) {
            auxPosCorrect=0;
            for (int i = 0; i < reOrderResp.length; i++) {
                if (respCorrect.equals(reOrderResp[i])) {
                    auxPosCorrect=i+1;

                    break;
                }
            }
            posCorrect=auxPosCorrect;
            // Saves the position under "auxPosCorrecta".
            prefQ.putInt("auxPosCorrecta",posCorrect);
            prefQ.apply();
        }
        //Animacion para mostrar el comentario y cambiar el fondo a blanco
        infoRelative.setX(respuesta1.getWidth());
        // The three cases differ only in which button is passed as the correct one. A right pick
        // clears the retry flag. A wrong pick after the second chance was used marks a final loss.
        // A wrong pick with the chance still available grants a retry inside this same instance,
        // leaving idResp unchanged.
        switch (posCorrect) {
            case 1:
                // The correct button is passed first, and the other two, in screen order, are the
                // ones slid away.
                if (respUsuario == posCorrect) {
                    animRespuestas(respuesta1, respuesta2, respuesta3, 300, posCorrect);
                    idResp=tableResp.get(txtResp).toString();
                    prefQ.putBoolean("flagIncrement",false);
                    flagIncrement=false;
                    prefQ.apply();
                } else {
                    // flagOportunity was set by an earlier miss in this run. Nothing in this class
                    // clears it on a correct answer; only the restart and end-of-game paths reset
                    // it, so one second chance exists per run.
                    if (flagOportunity) {

                        respuestaIncorrecta(respUsuario);
                        prefQ.putBoolean("flagPerdio",true);
                        prefQ.apply();
                        //Animacion
                        getAnimCorrectFail(posCorrect, respUsuario);
                        idResp=tableResp.get(txtResp).toString();
                        flagUserFail=1;
                        prefQ.putBoolean("flagIncrement",false);
                        prefQ.apply();
                    }else{

                        // The retry flags are saved before the alert appears, so leaving the
                        // screen now still brings back the same question as a retry.
                        prefQ.putBoolean("flagIncrement",true);
                        prefQ.putBoolean("flagOportunity",true);
                        prefQ.apply();
                        falloColorPregunta(respUsuario);

                        showPatrocinateQuestionAlert();
                    }
                }
                break;




            case 2:
                if (respUsuario == posCorrect) {
                    animRespuestas(respuesta2,respuesta1,respuesta3,300,posCorrect);
                    idResp=tableResp.get(txtResp).toString();
                    prefQ.putBoolean("flagIncrement",false);
                    flagIncrement=false;
                    prefQ.apply();
                } else {
                    if (flagOportunity) {
                        respuestaIncorrecta(respUsuario);
                        prefQ.putBoolean("flagPerdio",true);
                        prefQ.apply();
                        //Animacion
                        getAnimCorrectFail(posCorrect, respUsuario);
                        idResp=tableResp.get(txtResp).toString();
                        flagUserFail=1;
                        prefQ.putBoolean("flagIncrement",false);
                        prefQ.apply();
                    }else{
                        prefQ.putBoolean("flagIncrement",true);
                        prefQ.putBoolean("flagOportunity",true);
                        prefQ.apply();
                        falloColorPregunta(respUsuario);

                        showPatrocinateQuestionAlert();
                    }
                }

                break;


            case 3:
                if (respUsuario == posCorrect) {
                    animRespuestas(respuesta3, respuesta1, respuesta2, 300, posCorrect);
                    idResp=tableResp.get(txtResp).toString();
                    prefQ.putBoolean("flagIncrement",false);
                    flagIncrement=false;
                    prefQ.apply();
                } else {
                    if (flagOportunity) {
                        respuestaIncorrecta(respUsuario);
                        prefQ.putBoolean("flagPerdio",true);
                        prefQ.apply();
                        //Animacion
                        getAnimCorrectFail(posCorrect, respUsuario);
                        idResp=tableResp.get(txtResp).toString();
                        flagUserFail=1;
                        prefQ.putBoolean("flagIncrement",false);
                        prefQ.apply();
                    }else{

                        prefQ.putBoolean("flagIncrement",true);
                        prefQ.putBoolean("flagOportunity",true);
                        prefQ.apply();
                        falloColorPregunta(respUsuario);

                        showPatrocinateQuestionAlert();
                    }
                }

                break;
            default:
                break;
        }

        // The answered count grows only when no retry is pending, that is after a right answer or
        // a final miss, so a first miss followed by a right pick counts once.
        flagIncrement=prefAux.getBoolean("flagIncrement",false);
        if (!flagIncrement){
            FragmentNewMainMenu.contador++;
        }



    }

    /**
     * Picks the correct button for the failure reveal and hands over the other two in screen
     * order; positions outside 1..3 do nothing.
     */
    public void getAnimCorrectFail(int posCorrecta, int posInco) {

        switch (posCorrecta) {
            case 1:
                animRespuestasWrong(respuesta1, respuesta2, respuesta3, 300, posCorrecta, posInco);
                break;
            case 2:
                animRespuestasWrong(respuesta2, respuesta1, respuesta3, 300, posCorrecta, posInco);
                break;
            case 3:
                animRespuestasWrong(respuesta3, respuesta1, respuesta2, 300, posCorrecta, posInco);
                break;
            default:
                break;
        }
    }
    //Cuando haces clic al boton y fallas
    private void respuestaIncorrecta(int respInc) {

        // Paints the picked button red and counts the final miss, which is what lets
        // DialogOfErrorAnswer show its dialog.
        switch (respInc) {
            case 1:
                respuesta1.setBackgroundColor(Color.RED);
                cont++;

                break;
            case 2:
                respuesta2.setBackgroundColor(Color.RED);
                cont++;
                break;
            case 3:
                respuesta3.setBackgroundColor(Color.RED);
                cont++;
                break;
            default:
                break;
        }

    }

    //Cuando haces clic al boton y fallas
    private void falloColorPregunta(int respInc) {

        // Same red marking as respuestaIncorrecta but without counting, used for the first miss
        // that earns a retry.
        switch (respInc) {
            case 1:
                respuesta1.setBackgroundColor(Color.RED);

                break;
            case 2:
                respuesta2.setBackgroundColor(Color.RED);
                break;
            case 3:
                respuesta3.setBackgroundColor(Color.RED);
                break;
            default:
                break;
        }

    }

    //Animacion de las respuestas cuando aciertas
    private void animRespuestas(final Button correcta, final Button incorrecta1, final Button incorrecta2,
                                final int duracion, int pos) {

        // Reveal after a right answer. The correct button is locked and turned green, the question
        // area turns white and the like button appears. Then, per screen-size resource, the
        // question text size is set and the correct button is moved up by half the height of
        // relDat; for example, a height of 600 px gives -300 px, over 1000, 800 or 600 ms for
        // positions 1, 2 or 3.
        Typeface pregFont= Typeface.createFromAsset(getActivity().getAssets(),"fonts/LatoLatin-Semibold.ttf");
        correcta.setClickable(false);
        correcta.setBackgroundColor(getActivity().getResources().getColor(R.color.greenQuestion));
        tvPregunta.setBackgroundResource(R.color.textWhite);
        frmContainer.setBackgroundResource(R.color.textWhite);
        imgBackPregunta.setBackgroundResource(R.color.textWhite);
        tvPregunta.setTextColor(getActivity().getResources().getColor(R.color.text_bold));
        imgvRectangle.setVisibility(View.INVISIBLE);
        btnLikeQuestion.setVisibility(View.VISIBLE);
        correcta.setRight(66);
        tvTitlePregunta.setText("Respuesta");
        //Donde le apliquemos estos for sizes las mismas dimensiones
        if(!getActivity().getResources().getBoolean(R.bool.size_tab_anim_med)) {
            // The bool resources select the text size: size_tab_anim_med false gives 24 sp,
            // otherwise size_tab_anim_large false gives 32 sp, and otherwise 19 sp.
            isLike = true;
            //Subimos el btn de correcta teniendo en cuenta la diferencia de altura de rel btn y layout preguntas
            float translation = -relDat.getHeight() / 2.0F;
            // The three translations are always equal; only the animation duration depends on the
            // position.
            float translation2 = -relDat.getHeight() / 2.0F;
            float translation3 = -relDat.getHeight() / 2.0F;
            tvPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tvPregunta.setTypeface(pregFont);
            if (pos == 1) {
                correcta.animate().translationY(translation).setDuration(1000).start();
                tvPregCorrect.setText(respuesta1.getText().toString());
            } else if (pos == 2) {
                correcta.animate().translationY(translation2).setDuration(800).start();
                tvPregCorrect.setText(respuesta2.getText().toString());
            } else {
                correcta.animate().translationY(translation3).setDuration(600).start();
                tvPregCorrect.setText(respuesta3.getText().toString());
            }
        }else if (!getActivity().getResources().getBoolean(R.bool.size_tab_anim_large)){
            isLike = true;
            //Subimos el btn de correcta teniendo en cuenta la diferencia de altura de rel btn y layout preguntas
            float translation = -relDat.getHeight() / 2.0F;
            float translation2 = -relDat.getHeight() / 2.0F;
            float translation3 = -relDat.getHeight() / 2.0F;
            tvPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            tvPregunta.setTypeface(pregFont);
            if (pos == 1) {
                correcta.animate().translationY(translation).setDuration(1000).start();
                tvPregCorrect.setText(respuesta1.getText().toString());
            } else if (pos == 2) {
                correcta.animate().translationY(translation2).setDuration(800).start();
                tvPregCorrect.setText(respuesta2.getText().toString());
            } else {
                correcta.animate().translationY(translation3).setDuration(600).start();
                tvPregCorrect.setText(respuesta3.getText().toString());
            }

        }else{
            isLike = true;
            //Subimos el btn de correcta teniendo en cuenta la diferencia de altura de rel btn y layout preguntas
            float translation = -relDat.getHeight() / 2.0F;
            float translation2 = -relDat.getHeight() / 2.0F;
            float translation3 = -relDat.getHeight() / 2.0F;
            tvPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            tvPregunta.setTypeface(pregFont);
            if (pos == 1) {
                // translationYBy adds to the current translation, so it matches translationY only
                // while the button has not been translated yet.
                correcta.animate().translationYBy(translation).setDuration(1000).start();
                tvPregCorrect.setText(respuesta1.getText().toString());
            } else if (pos == 2) {
                correcta.animate().translationY(translation2).setDuration(800).start();
                tvPregCorrect.setText(respuesta2.getText().toString());
            } else {
                correcta.animate().translationY(translation3).setDuration(600).start();
                tvPregCorrect.setText(respuesta3.getText().toString());
            }
        }
        imgBtnBuscar.setVisibility(View.INVISIBLE);

        // After 400 ms the info panel is made visible, the two other buttons slide left off screen
        // by their own width, and the panel slides to x 0, each over duracion ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                infoRelative.setVisibility(View.VISIBLE);
                incorrecta1.animate().x(-incorrecta1.getWidth()).setDuration(duracion).start();
                incorrecta2.animate().x(-incorrecta2.getWidth()).setDuration(duracion).start();
                infoRelative.animate().x(0).setDuration(duracion).start();

            }
        }, 400);

    }



    //Animacion de las respuestas cuando fallas
    private void animRespuestasWrong(final Button correcta, final Button incorrecta1, final Button incorrecta2, final int duracion, int posC, int posI) {

        // Same reveal as animRespuestas for a lost question. In addition, the picked wrong text
        // goes to tvIncorrecta and frmWrongQuest becomes visible; the back-key handler later reads
        // that visibility as the sign the game was lost. Text sizes are 24, 28 or 18 sp.
        correcta.setClickable(false);

        correcta.setBackgroundColor(getActivity().getResources().getColor(R.color.greenQuestion));
        tvPregunta.setBackgroundResource(R.color.textWhite);
        frmContainer.setBackgroundResource(R.color.textWhite);
        imgBackPregunta.setBackgroundResource(R.color.textWhite);
        tvPregunta.setTextColor(getActivity().getResources().getColor(R.color.text_bold));
        imgvRectangle.setVisibility(View.INVISIBLE);
        btnLikeQuestion.setVisibility(View.VISIBLE);
        correcta.setRight(66);
        tvTitlePregunta.setText("Respuesta");
        //Donde le apliquemos estos for sizes las mismas dimensiones
        if(!getActivity().getResources().getBoolean(R.bool.size_tab_anim_med)) {
            isLike = true;
            //Subimos el btn de correcta teniendo en cuenta la diferencia de altura de rel btn y layout preguntas
            float translation = -relDat.getHeight() / 2.0F;
            float translation2 = -relDat.getHeight() / 2.0F;
            float translation3 = -relDat.getHeight() / 2.0F;
            tvPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            //Colocamos el texto a la respuesta incorrecta
            if (posI == 1) {
                // posI outside 1 and 2 falls to respuesta3, so any other value shows the third
                // answer.
                tvIncorrecta.setText(respuesta1.getText().toString());
            } else if (posI == 2) {
                tvIncorrecta.setText(respuesta2.getText().toString());
            } else {
                tvIncorrecta.setText(respuesta3.getText().toString());
            }
            if (posC == 1) {
                correcta.animate().translationY(translation).setDuration(1000).start();
                tvPregCorrect.setText(respuesta1.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            } else if (posC == 2) {
                correcta.animate().translationY(translation2).setDuration(800).start();
                tvPregCorrect.setText(respuesta2.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            } else {
                correcta.animate().translationY(translation3).setDuration(600).start();
                tvPregCorrect.setText(respuesta3.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            }
        }else if (!getActivity().getResources().getBoolean(R.bool.size_tab_anim_large)){
            isLike = true;
            //Subimos el btn de correcta teniendo en cuenta la diferencia de altura de rel btn y layout preguntas
            float translation = -relDat.getHeight() / 2.0F;
            float translation2 = -relDat.getHeight() / 2.0F;
            float translation3 = -relDat.getHeight() / 2.0F;
            tvPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            //Colocamos el texto a la respuesta incorrecta
            if (posI == 1) {
                tvIncorrecta.setText(respuesta1.getText().toString());
            } else if (posI == 2) {
                tvIncorrecta.setText(respuesta2.getText().toString());
            } else {
                tvIncorrecta.setText(respuesta3.getText().toString());
            }
            if (posC == 1) {
                correcta.animate().translationY(translation).setDuration(1000).start();
                tvPregCorrect.setText(respuesta1.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            } else if (posC == 2) {
                correcta.animate().translationY(translation2).setDuration(800).start();
                tvPregCorrect.setText(respuesta2.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            } else {
                correcta.animate().translationY(translation3).setDuration(600).start();
                tvPregCorrect.setText(respuesta3.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            }

        }else{
            isLike = true;
            //Subimos el btn de correcta teniendo en cuenta la diferencia de altura de rel btn y layout preguntas
            float translation = -relDat.getHeight() / 2.0F;
            float translation2 = -relDat.getHeight() / 2.0F;
            float translation3 = -relDat.getHeight() / 2.0F;
            tvPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            //Colocamos el texto a la respuesta incorrecta
            if (posI == 1) {
                tvIncorrecta.setText(respuesta1.getText().toString());
            } else if (posI == 2) {
                tvIncorrecta.setText(respuesta2.getText().toString());
            } else {
                tvIncorrecta.setText(respuesta3.getText().toString());
            }
            if (posC == 1) {
                correcta.animate().translationY(translation).setDuration(1000).start();
                tvPregCorrect.setText(respuesta1.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            } else if (posC == 2) {
                correcta.animate().translationY(translation2).setDuration(800).start();
                tvPregCorrect.setText(respuesta2.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            } else {
                correcta.animate().translationY(translation3).setDuration(600).start();
                tvPregCorrect.setText(respuesta3.getText().toString());
                frmWrongQuest.setVisibility(View.VISIBLE);
            }

            // On the last size branch the correct button's text is also set to 22 sp.
            correcta.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);


        }
        imgBtnBuscar.setVisibility(View.INVISIBLE);

        // Same delayed slide as in animRespuestas: the wrong answers leave to the left and the
        // info panel enters.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                infoRelative.setVisibility(View.VISIBLE);

                incorrecta1.animate().x(-incorrecta1.getWidth()).setDuration(duracion).start();
                incorrecta2.animate().x(-incorrecta2.getWidth()).setDuration(duracion).start();

                infoRelative.animate().x(0).setDuration(duracion).start();

            }
        }, 400);

    }

    //Metodo para visualizar el mensaje de fallo
    private void DialogOfErrorAnswer() {
        // Runs only when exactly one final miss was counted, and resets the count, so the dialog
        // appears once per loss. setCancelable(false) leaves the buttons as the only way out.
        if (cont == 1) {
                // Online, Continuar resets the run's flags and counters and restarts
                // ActivityQuestions, and Salir ends the run and returns to the main menu. Offline,
                // both buttons reset the state and then show a second dialog whose Aceptar returns
                // to MainMenuActivity.
                if( checkNetworkConnection(getContext())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("")
                            .setMessage("¡No te desanimes, vuelve a comenzar!")
                            .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The session flags are queued, the answer table is cleared
                                    // through dbQuestion, and apply() stores the queued values
                                    // before continueGame replaces the activity.
                                    prefQ.putBoolean("flagSesion", false);
                                    prefQ.putBoolean("flagIncrement",false);
                                    prefQ.putBoolean("flagOportunity", false);
                                    prefQ.putBoolean("showAnun",false);
                                    dbQuestion.cleanTableA();
                                    prefQ.putInt("totDelete",0);
                                    prefQ.putInt("totalAnswer",0);
                                    Log.i("SizeListFQ",""+ FragmentNewMainMenu.lstPreguntas.size());

                                    prefQ.apply();
                                    continueGame();
                                }
                            })
                            .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Cerramos los valores para empezar cuando las preguntas
                                    statusEndGame();
                                    endOfGame();
                                }
                            });
                    cont = 0;
                    Dialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alertDialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    alertDialog.show();
                }else{
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("")
                            .setMessage("¡No te desanimes, vuelve a comenzar!")
                            .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    prefQ.putBoolean("flagSesion",false);
                                    prefQ.putBoolean("flagIncrement",false);
                                    prefQ.putInt("totDelete",0);
                                    prefQ.putBoolean("flagOportunity",false);
                                    // Unlike the online Continuar, this stores the current
                                    // answered count instead of 0.
                                    prefQ.putInt("totalAnswer",FragmentNewMainMenu.contador);
                                    prefQ.putBoolean("showAnun",false);
                                    dbQuestion.cleanTableA();
                                    Log.i("SizeListFQ",""+ FragmentNewMainMenu.lstPreguntas.size());
                                    prefQ.apply();

                                    // The message goes in a custom TextView so it can be centered
                                    // and sized; the dialog cannot be cancelled, so Aceptar is the
                                    // only way on.
                                    AlertDialog.Builder secondDialog =new AlertDialog.Builder(getActivity());

                                    TextView myMsg = new TextView(getActivity());
                                    myMsg.setText("Se perdió la conexión a internet, por favor verifica.");
                                    myMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                    secondDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                                      {
                                          public void onClick(DialogInterface dialog, int which) {
                                              getActivity().finish();
                                              Intent i=new Intent(getActivity(), MainMenuActivity.class);
                                              startActivity(i);
                                              getActivity().finish();
                                          }
                                      });
                                      secondDialog.setCancelable(false);
                                      secondDialog.setView(myMsg);
                                      secondDialog.show();


                                }
                            })
                            .setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Besides the common resets, this path sets flagParticipa and
                                    // zeroes conteoPreg, matching what statusEndGame stores,
                                    // before telling the user the connection was lost.
                                    try {
                                        prefQ.putBoolean("flagIncrement", false);
                                        prefQ.putBoolean("flagOportunity",false);
                                        prefQ.putBoolean("flagSesion", false);
                                        prefQ.putBoolean("flagParticipa",true);
                                        prefQ.putBoolean("showAnun",false);
                                        dbQuestion.cleanTableA();
                                        prefQ.putInt("totDelete", 0);
                                        prefQ.putInt("conteoPreg", 0);
                                        prefQ.putInt("totalAnswer", 0);
                                        prefQ.apply();



                                        AlertDialog.Builder secondDialog =new AlertDialog.Builder(getActivity());

                                        TextView myMsg = new TextView(getActivity());
                                        myMsg.setText("Se perdió la conexión a internet, por favor verifica.");
                                        myMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                                        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                                        secondDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("AlertSon","Se ejecuta aceptar del primer alert");
                                                getActivity().finish();
                                                Intent i=new Intent(getActivity(), MainMenuActivity.class);
                                                startActivity(i);
                                                getActivity().finish();
                                            }
                                        });
                                        secondDialog.setCancelable(false);
                                        secondDialog.setView(myMsg);
                                        secondDialog.show();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    builder.setCancelable(false);
                    builder.show();
                    cont = 0;
                }
        }
    }




    //En caso de ganar el boleto
    private void winContiousGame(){

        // Shows the win dialog with the folio appended to the layout's text. Online, it offers
        // exit, continue and my-data buttons; offline, it shows a message that leads back to the
        // main menu. In both cases it then updates the rating counters.
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_boleto,null);
        TextView tvFolioGana=(TextView)v.findViewById(R.id.tv_win_boleto);
        ImageButton imgBtnSalir=(ImageButton)v.findViewById(R.id.imb_rectangle_salir);
        ImageButton imgBtnConti=(ImageButton)v.findViewById(R.id.imb_rectangle_continuar);
        ImageButton imgBtnMisDatos=(ImageButton)v.findViewById(R.id.imgb_mis_datos_boleto);
        tvFolioGana.setText(tvFolioGana.getText().toString()+" "+winTicket);
        //Creamos el dialog personalizado
       if(checkNetworkConnection(getContext())) {
           // Salir asks the server to end the game and leaves only when the reply is non-empty;
           // setting flagUserFail first makes onStop clear showAnun.
           AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
           imgBtnSalir.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   try {
                       flagUserFail=1;
                       String resp = new TerminaJuego().execute().get();
                       if(!resp.equals("")){
                           statusEndGame();
                           endOfGame();
                       }
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   } catch (ExecutionException e) {
                       e.printStackTrace();
                   }
               }
           });
           // Continuar resets the run's state and sets FragmentNewMainMenu.contador to 6 before
           // restarting ActivityQuestions.
           imgBtnConti.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                       prefQ.putBoolean("flagSesion", false);
                       prefQ.putInt("totalAnswer", 0);
                       prefQ.putBoolean("flagIncrement", false);
                       prefQ.putBoolean("flagOportunity", false);
                       prefQ.putInt("totDelete", 0);
                       prefQ.putInt("conteoPreg", 0);
                       prefQ.putBoolean("showAnun", false);
                       dbQuestion.cleanTableA();
                       prefQ.apply();
                       FragmentNewMainMenu.contador = 6;


                       flagUserFail=1;
                       continueGame();

               }
           });

           imgBtnMisDatos.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   final float scale = getResources().getDisplayMetrics().density;
                   // Converts 12 dp to pixels for the title's top padding; at density 2.0 this
                   // gives 24 px.
                   int dpAsPixels = (int) (12*scale);
                   TextView myMsg = new TextView(getActivity());
                   myMsg.setText(R.string.strCompletaReg);
                   myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                   myMsg.setTextSize(21);
                   myMsg.setTextColor(Color.BLACK);
                   myMsg.setTypeface(null, Typeface.BOLD);
                   myMsg.setPadding(0, dpAsPixels, 0, 0);

                   AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                   b.setCustomTitle(myMsg);
                   b.setMessage(R.string.strMsgBolAd);
                   b.setPositiveButton ("Aceptar", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which){
                               dialog.dismiss();
                           }
                       });

                   // show() returns the AlertDialog, and the framework's message TextView exists
                   // only after that, which is why the centering is applied afterwards.
                   TextView textView = (TextView)b.show().findViewById(android.R.id.message);
                   textView.setGravity(Gravity.CENTER);
               }
           });
           // The window size is applied after show(), and the layout params copied from the window
           // are set to fill the screen.
           Dialog alertDialog =  builder.setView(v).create();

           WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
           lp.copyFrom(alertDialog.getWindow().getAttributes());
           lp.width = WindowManager.LayoutParams.MATCH_PARENT;
           lp.height = WindowManager.LayoutParams.MATCH_PARENT;

           alertDialog.setCancelable(false);
           alertDialog.show();
           alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_color_dialog);
           alertDialog.getWindow().setAttributes(lp);
       }else{
           // No connection: the ticket cannot be shown, and Aceptar marks the run as failed and
           // returns to the main menu.
           AlertDialog.Builder  builder =new AlertDialog.Builder(getContext());

           TextView myMsg = new TextView(getActivity());
           myMsg.setText("¡Ganaste un boleto, pero se perdió la conexión! Por favor verifica");
           myMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
           myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
           builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
           {
               public void onClick(DialogInterface dialog, int which) {
                   Log.i("AlertSon","Se ejecuta aceptar del primer alert");
                   flagUserFail=1;
                   getActivity().finish();
                   Intent i=new Intent(getActivity(), MainMenuActivity.class);
                   startActivity(i);
                   getActivity().finish();
               }
           });
           builder.setCancelable(false);
           builder.setView(myMsg);
           builder.show();
       }

       //Hacemos calificar al usuario
        if(numGames==0){
            // On the first win numGames is 0, so only "noRate" is set. Later wins increase
            // "numGames" only while "noRate" was true when the question loaded.
            prefQ.putBoolean("noRate",true);
            prefQ.apply();
        }else{
            if(flagRate){
                int numeroJuego=prefAux.getInt("numGames",0);
                prefQ.putInt("numGames",(numeroJuego+1)    );
                prefQ.apply();
            }
        }

    }


    /**
     * Fisher–Yates shuffle, so each of the six orders is equally likely. For example, if nextInt
     * returns 0 and then 1: with i=2, slots 0 and 2 swap, giving {r3, r2, r1}; with i=1, slot 1
     * swaps with itself. The returned array is new, and the arguments stay as they were.
     */
    public String[] randomResp(String r1,String r2,String r3){
        int i;
        // rnd inicializado como generador de numeros aleatorios
        Random rnd = new Random();
        // inicializamos un array con una coleccion de valores
        String [] anws = {r1,r2,r3};
        for(i  =anws.length-1; i>0; i--){
            int index = rnd.nextInt(i+1);
            // realizamos el intercambio de variables con ayuda de una variable
            //temporal
            String tmp = anws[index];
            anws[index]=anws[i];
            anws[i]=tmp;

        }
        return anws;
    }

    /*
    Al terminar el juego y obtener boleto
     */
    private void statusEndGame(){
        // Ends the run: the session and retry flags and counters are reset, flagParticipa is set,
        // and both local tables, the answer table and the offline results, are cleared.
        prefQ.putBoolean("flagSesion",false);
        prefQ.putBoolean("flagParticipa",true);
        prefQ.putBoolean("flagIncrement",false);
        prefQ.putBoolean("flagOportunity", false);
        prefQ.putBoolean("showAnun", false);
        dbQuestion.cleanTableA();
        prefQ.putInt("conteoPreg", 0);
        prefQ.putInt("totalAnswer", 0);
        prefQ.apply();
        dbQuestion.cleanTablePregOff();
    }

    /**
     * Goes to the main menu and finishes this activity so that back does not return to the
     * question.
     */
    private void endOfGame() {
        Intent i=new Intent(getActivity(), MainMenuActivity.class);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Clears the stored offline results, then starts a fresh ActivityQuestions and finishes the
     * current one.
     */
    private void continueGame(){
        dbQuestion.cleanTablePregOff();

        Intent i=new Intent(getActivity(),ActivityQuestions.class);
        startActivity(i);
        getActivity().finish();
    }



    /**
     * GET request for a ticket, with the user and competition ids in the path. On success it
     * returns the "Folio" field. An IOException before the body is read returns "". If the body is
     * not JSON or lacks "Folio", resp still holds the raw body, and that is returned.
     */
    public class WinBoleto extends AsyncTask<Void, Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String resp="";
            try {
                //Preparo la URL
                URL url = new URL("https://api.trivia-app.example/Ganale_A_La_Igonorancia.svc/" +
                        "GetBoleto/idUsuario="+ FragmentNewMainMenu.usrId +"/idConcurso="+FragmentNewMainMenu.idCompetition);
                //Abrimos conexion
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                //Recibimos la respuesta en un objeto inputStream
                InputStream inputStream = conn.getInputStream();
                //Usamos la libreria Apache Commons IO para convertir el inputStream en un String que es lo que retorna esta funcion
                resp = IOUtils.toString(inputStream);
                resp = new JSONObject(resp).getString("Folio");
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e){
                e.printStackTrace();
            }
            return resp;
        }
    }


    /**
     * A field rather than a local, so after a failed request the task returns whatever an earlier
     * call in this instance stored, "" at first.
     */
    String respResult="";
    /**
     * GET request telling the server the user's game is over; returns the raw body. Callers treat
     * a non-empty reply as success.
     */
    public class TerminaJuego extends AsyncTask<Void, Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            try {
                //Preparo la URL
                URL url = new URL("https://api.trivia-app.example/Ganale_A_La_Igonorancia.svc/" +
                        "TerminarJuego/idUsuario="+FragmentNewMainMenu.usrId );
                //Abrimos conexion
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                //Recibimos la respuesta en un objeto inputStream
                InputStream inputStream = conn.getInputStream();
                //Usamos la libreria Apache Commons IO para convertir el inputStream en un String que es lo que retorna esta funcion
                respResult = IOUtils.toString(inputStream);
                Log.i("ResultFQ: ",respResult);

            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }
            return respResult;
        }
    }

    /**
     * POSTs this question's result as JSON, reading the instance fields on the background thread.
     * The flags in it must be set before execute(), which preguntaRespCorrect and
     * preguntaRespMistake do.
     */
    public  class ResultadoPregunta extends AsyncTask<Void, Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            String  resp="";
            try {
                //Preparo la URL
                URL url = new URL("https://api.trivia-app.example/Ganale_A_La_Igonorancia.svc/" +
                        "ResultadoPregunta");

                //Abrimos conexion
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                // The body is JSON text from JSONObject.toString(), written with getBytes(), which
                // uses the platform default charset.
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                //Preparamos el objeto de peticion
                JSONObject objPetition=new JSONObject();
                // Puede_Borrar is sent as 0; User_acierto, User_error and User_like carry the 0/1
                // flags of this instance.
                objPetition.put("Fecha", dayToday);
                objPetition.put("Id_Concurso", FragmentNewMainMenu.idCompetition);
                objPetition.put("Id_Participante", FragmentNewMainMenu.usrId);
                objPetition.put("Id_Respuesta", idResp);
                objPetition.put("Id_pregunta", idQuestion);
                objPetition.put("Puede_Borrar", 0);
                objPetition.put("User_acierto", flagUserCorrect);
                objPetition.put("User_error", flagUserFail);
                objPetition.put("User_like", flagUserLike);
                Log.i("PetitionResPregunta",objPetition.toString());
                //Nos preparamos para enviar
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(objPetition.toString().getBytes());

                //Recibimos la respuesta en un objeto inputStream
                InputStream inputStream = conn.getInputStream();
                //Usamos la libreria Apache Commons IO para convertir el inputStream en un String que es lo que retorna esta funcion
                resp = IOUtils.toString(inputStream);
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    /*
    Enviar información de pregunta
     */
    public void preguntaRespCorrect() throws ExecutionException, InterruptedException {
        // Marks the question as correct before anything is sent, so the POST carries acierto 1 and
        // error 0. Online, the server reply is awaited. Either way a local record is stored, with
        // sendWithConnection 1 when online and 0 when offline.
        PreguntasOffline pregOff=new PreguntasOffline();
        flagUserCorrect=1;
        flagUserFail=0;
        if(checkNetworkConnection(getContext())){
            String resp = new ResultadoPregunta().execute().get();
            pregOff.setSendWithConnection(1);
        }else{
            pregOff.setSendWithConnection(0);
        }
        pregOff.setIdConcurso(FragmentNewMainMenu.idCompetition);
        pregOff.setIdParticipante(FragmentNewMainMenu.usrId);
        // idResp must already hold the picked answer's id; Integer.parseInt throws
        // NumberFormatException for null or non-numeric text.
        pregOff.setIdRespuesta(Integer.parseInt(idResp));
        pregOff.setIdPregunta(idQuestion);
        pregOff.setPuedeBorrar(0);
        pregOff.setUsrAcierto(flagUserCorrect);
        pregOff.setUsrLike(flagUserLike);
        pregOff.setUsrError(flagUserFail);
        pregOff.setFecha(dayToday);
        dbQuestion.addPregOffLine(pregOff);

    }

    /*
    Enviar información de pregunta
     */
    public void preguntaRespMistake() throws ExecutionException, InterruptedException {
        // Same as preguntaRespCorrect with the flags reversed, acierto 0 and error 1, so the POST
        // and the local record both mark a miss.
        PreguntasOffline pregOff=new PreguntasOffline();
        flagUserCorrect=0;
        flagUserFail=1;
        if(checkNetworkConnection(getContext())){
            String resp = new ResultadoPregunta().execute().get();
            pregOff.setSendWithConnection(1);
        }else{
            pregOff.setSendWithConnection(0);
        }
        pregOff.setIdConcurso(FragmentNewMainMenu.idCompetition);
        pregOff.setIdParticipante(FragmentNewMainMenu.usrId);
        pregOff.setIdRespuesta(Integer.parseInt(idResp));
        pregOff.setIdPregunta(idQuestion);
        pregOff.setPuedeBorrar(0);
        pregOff.setUsrAcierto(flagUserCorrect);
        pregOff.setUsrLike(flagUserLike);
        pregOff.setUsrError(flagUserFail);
        pregOff.setFecha(dayToday);
        dbQuestion.addPregOffLine(pregOff);
    }

    /**
     * Method for checking connection
     * @param context the current Context
     * @return true if the connection is available, false otherwise
     */
    public boolean checkNetworkConnection(Context context) {

        // Returns true only when an active network exists, is connected and is available; a
        // missing network gives false.
        ConnectivityManager conMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                return info.isAvailable();
            }
        }
        return false;

    }




    @Override
    public void onResume() {
        super.onResume();


        // The root view takes focus so that its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-up event is handled, so one press of back triggers this once.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // A visible failure panel means the run was lost. Everything is reset, the
                    // offline results are cleared, and when online the server is told the game
                    // ended.
                    if (frmWrongQuest.getVisibility()==View.VISIBLE) {
                        try
                        {
                            prefQ.putBoolean("flagIncrement", false);
                            prefQ.putBoolean("flagOportunity",false);
                            prefQ.putBoolean("showAnun", false);
                            prefQ.putInt("conteoPreg", 0);
                            prefQ.putBoolean("flagSesion", false);
                            prefQ.putBoolean("flagParticipa",true);
                            prefQ.putInt("totalAnswer", 0);
                            prefQ.apply();
                            dbQuestion.cleanTablePregOff();
                            if(checkNetworkConnection(getActivity())) {
                                String resp = new TerminaJuego().execute().get();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }else if( FragmentNewMainMenu.lstPreguntas!=null){
                        // Otherwise the run is saved for resuming: flagSesion, the answered count
                        // and showAnun are stored.
                        prefQ.putBoolean("flagSesion",true);
                        prefQ.putInt("totalAnswer", FragmentNewMainMenu.contador);
                        prefQ.putBoolean("showAnun",true);
                        prefQ.apply();
                    }
                    // Pending delayed work is dropped before the main menu replaces this activity.
                    mHandler.removeCallbacksAndMessages(null);
                    Intent i=new Intent(getActivity(), MainMenuActivity.class);
                    startActivity(i);
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        } );
    }
    public void showPatrocinateQuestionAlert(){

        // Message for the granted second chance, with the sponsor name embedded in it.
        String msgAlertPatrocinateQuestion="Fallaste, pero... "+nameSponsor+" te regala otra oportunidad";
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                 builder.setTitle("")
                         .setMessage(msgAlertPatrocinateQuestion)
                         .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                             }
                         });

                 builder.show();
                builder.setCancelable(false);



    }
    /*
    PARA CAMBIAR EL COLOR DE LA BARRA SEGUN EL FONDO
     */
    public void changeColor(int value){
        // Status bar color needs API 21. Values 2 to 6 each set a matching bar and title color.
        // Other values, such as 1, leave the defaults, with the title in the color set in
        // onCreateView.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(value==2){
                window.setStatusBarColor(getResources().getColor(R.color.blueOpcFortune));
                tvTitlePregunta.setTextColor(getResources().getColor(R.color.blueOpcFortune));
            }else if (value==3){
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                tvTitlePregunta.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else if(value==4){
                window.setStatusBarColor(getResources().getColor(R.color.yellowFortune));
                tvTitlePregunta.setTextColor(getResources().getColor(R.color.text_bold));
            }
            else if (value==5){
                window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
                tvTitlePregunta.setTextColor(getResources().getColor(R.color.colorAccent));
            }else if(value==6){
                window.setStatusBarColor(getResources().getColor(R.color.red2Fortune));
                tvTitlePregunta.setTextColor(getResources().getColor(R.color.red2Fortune));
            }
        }

    }
    /**
     * Opens the given URL in a WebView inside a dialog with JavaScript enabled. The dialog title
     * shows "Cargando Pagina" while loading and the passed title once the page finishes.
     */
    public void searchOnGoogle(String urlPage,String titleSearch){

            final String url=urlPage;
            final String title=titleSearch;
            // inflate the layout
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.webview_layout, null);

        // get some references:
        WebView web = (WebView) v.findViewById(R.id.web);
        WebSettings websettings = web.getSettings();
        // Pages that need scripts render only with JavaScript on.
        websettings.setJavaScriptEnabled(true);
        EditText edit = (EditText) v.findViewById(R.id.edit);
        EditText edit2 = (EditText) v.findViewById(R.id.edit2);
        edit.setFocusable(true);
        edit.requestFocus();
        edit2.setFocusable(true);
        edit2.requestFocus();
        // set our webview client:
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page loads asynchronously and its callbacks run on the UI thread after this
                // method returns, by which time alert has been assigned below.
                alert.setTitle(title);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                alert.setTitle("Cargando Pagina");
            }

        });

        // display the web page:
        web.loadUrl(url);

        // make a builder:
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The Close button only dismisses the dialog; the WebView goes with it.
        alertDialogBuilder.setView(v);
        alertDialogBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setTitle("Loading...");
        // Stored in the field because the WebViewClient callbacks retitle this dialog.
        alert = alertDialogBuilder.create();
        alert.show();

    }

    /**
     * Saves or ends the session whenever the fragment stops, whether on navigation, screen off or
     * process switch.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("FailFlag onStop"," "+flagUserFail);
        // A won ticket ends the run outright. Without a ticket and without a loss, a resumable
        // session is saved with the current answered count.
        if( !winTicket.equals("")){
            flagUserFail=1;
            statusEndGame();
        }else{
            if(flagUserFail==0){
                prefQ.putBoolean("flagSesion",true);
                prefQ.putBoolean("showAnun",true);
                prefQ.putBoolean("flagPerdio",false);
                prefQ.putInt("totalAnswer", FragmentNewMainMenu.contador);
                prefQ.apply();
            }
        }
        // After a loss or an exit from the ticket dialog, the ad-display flag is cleared.
        if(flagUserFail==1){
            prefQ.putBoolean("showAnun",false);
            prefQ.apply();
        }
        // Removes the delayed search-button animation so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Requests an AdMarvel ad with keyword and app-version targeting, using the partner and site
     * ids held in fields.
     */
    private void loadMarvelPublicity(){
        Map<String, Object> targetParams = new HashMap<String, Object>();
        targetParams.put("KEYWORDS", "games");
        targetParams.put("APP_VERSION","1.0.5");

        // Keys and ids go to the AdMarvel SDK as given.
        adMarvelView.requestNewAd(targetParams, _partnerId, _siteId);
    }

    /**
     * Sends a screen view to Google Analytics through the application's default tracker. The
     * Application must be a FortunaSaber or the cast throws.
     */
    private void setAnalytics(String tipo, int opc){
        FortunaSaber app = (FortunaSaber) getActivity().getApplication();
        mTracker = app.getDefaultTracker();
        // opc 0 names the ad shown before the answer "BP - sponsor"; any other value gives "BR -
        // sponsor".
        if(opc==0){
            name="BP - "+tipo;
        }else {
            name="BR - "+tipo;
        }

        // The screen name is set on the shared tracker and the hit is sent at once.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
