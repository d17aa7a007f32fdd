/*
 * Shows an interstitial screen ahead of the question flow and loads that flow's questions in the
 * meantime. The first entry of ActivityQuestions.lstAnuncios decides whether a Picasso image ad is
 * shown, with loading deferred three seconds on a Handler, or whether onResume shows the shared
 * AdMob interstitial. LoadQuestions posts a JSON request, appends the parsed Preguntas to
 * FragmentNewMainMenu.lstPreguntas, mirrors them into DBQuestions and returns the server message
 * kept in resp. When the close button is tapped or the AdMob ad closes, closeButton reads resp and
 * shows a limit alert, shows a no-connection toast, or swaps in FragmentCompetitions. Session
 * state lives in the MAINFILE SharedPreferences (flagSesion, flagPrevIniSesion, flagPerdio,
 * conteoPreg) and in static fields of other screens.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import models.Anuncios;
import models.DB.DBQuestions;
import models.Preguntas;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted in a layout with container_question, because closeButton replaces that container;
 * onCreateView must have set resp, pref and prefEdit before onResume or a close click can use
 * them.
 */
public class FragmentInterstitial extends Fragment {

    /**
     * Screen-name prefix for analytics; onResume appends the sponsor name, sends it, then sets it
     * to an empty string, and being static the empty value carries over to later instances, so
     * later screen names are the sponsor name alone.
     */
    private static String name = "I- ";

    /**
     * Copy of the stored flagPerdio read only on the previous-session paths; when true it is
     * cleared in prefs and the question list is topped back up to six.
     */
    boolean flagPerdio = false;
    public String MAINFILE = "MYFILE";

    /**
     * Number of questions to request. It starts from the stored conteoPreg and is overwritten with
     * 6 minus the current list size when topping up; LoadQuestions uses it only when nonzero.
     */
    int valueContPreg = 0;
    /**
     * Status text that closeButton matches by substring: the server's MsgDescp, "Se perdio
     * conexion" when offline, or "Tiene sesion previa", which matches no case and leads to
     * FragmentCompetitions.
     */
    String resp;
    ImageButton btnClose;
    SharedPreferences pref;
    SharedPreferences.Editor prefEdit;
    FragmentManager manager2;
    JSONArray questionsArray;
    /**
     * Parallel to questionsArray; entry i is the JSON object that pregunta[i] is filled from.
     */
    JSONObject[] questionElement;
    /**
     * Sized six by initArrays and regrown in LoadQuestions when the server returns more items.
     */
    Preguntas[] pregunta;
    ImageView imgvInter;

    /**
     * Created only on the image-ad path, where it holds the delayed load that the back key
     * cancels.
     */
    Handler mHandler;
    Handler handler2;

    /**
     * Stored flagSesion; false means no previous session, so a full load is requested and
     * flagPrevIniSesion is then set.
     */
    boolean flag;

    /**
     * Dialog built by searchOnGoogle; its WebViewClient callbacks rewrite this dialog's title
     * during page loads.
     */
    AlertDialog alert;

    /**
     * Set by the AdMob listener when the interstitial is dismissed; onResume then calls
     * closeButton with it.
     */
    private boolean statusClose = false;

    DBQuestions dbQuestion;

    private Tracker mTracker;

    /*******************Adm Marvel***********************/
    private static final String POSTAL_CODE = "POSTAL_CODE";
    /**
     * Targeting values placed in the map that loadInterMarvel sends with the ad request.
     */
    private static final String POSTAL_CODE_VAL = "64106";
    private static final String AGE = "AGE";
    private static final String AGE_VAL = "12";

    /**
     * Passed as partner and site ids to requestNewInterstitialAd.
     */
    public static String _siteId = "YOUR_SITE_ID";
    public static String _partnerId = "YOUR_PARTNER_ID";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_interstitial, container, false);

        // Must run before LoadQuestions can write into pregunta.
        initArrays();

        btnClose = (ImageButton) v.findViewById(R.id.btn_close);
        dbQuestion = new DBQuestions(getActivity().getBaseContext());

        imgvInter = (ImageView) v.findViewById(R.id.imgv_inter);

        pref = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        // One editor shared by every write in this class; writes here use commit, except
        // LoadQuestions, which uses apply.
        prefEdit = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();

        manager2 = getFragmentManager();

        // A fresh instance is stored in the static field so loadInterMarvel and
        // callBackInterMarvel work on the one bound to this activity.
        ActivityQuestions.adMarvelInterstitialAds = new AdMarvelInterstitialAds(getActivity());

        flag = pref.getBoolean("flagSesion", false);
        boolean flagIniciLoad = pref.getBoolean("flagPrevIniSesion", false);
        Log.i("PreviaSesionCarga", "" + flag);
        Log.i("PrevIniSesion", "" + flagIniciLoad);

        valueContPreg = pref.getInt("conteoPreg", 0);

        String[] kindAd;

        // The ad kind is the text before " - " in getTipoInter, e.g. "AdMob - Intersticial" splits
        // into ["AdMob", "Intersticial"] and kindAd[0] is "AdMob".
        if (ActivityQuestions.lstAnuncios != null && ActivityQuestions.lstAnuncios.size() > 0) {
            kindAd = ActivityQuestions.lstAnuncios.get(0).getTipoInter().split(" - ");
        } else {
            // No ads available: fill the list with default AdMob entries
            for (int i = 0; i < 12; i++) {
                // Each of the 12 default entries is added to the in-memory list and also stored
                // with addAnuncios.
                Anuncios anun = new Anuncios();
                anun.setNomPatrocina("La Fortuna del Saber");
                anun.setDescInter("");
                anun.setImgInter("");
                anun.setTipoInter("AdMob - Intersticial");
                anun.setDescImgBanner("");
                anun.setImgUrlB("");
                anun.setTipoBanner("AdMob - Banner A");
                ActivityQuestions.lstAnuncios.add(anun);
                dbQuestion.addAnuncios(anun);
            }
            kindAd = ActivityQuestions.lstAnuncios.get(0).getTipoInter().split(" - ");
        }
        Log.i("Tipo", kindAd[0]);

        // Only the "Img" kind shows the image view; any other kind, including the default "AdMob",
        // takes the else branch and relies on onResume.
        if (ActivityQuestions.lstAnuncios.size()>0 && kindAd[0].equals("Img")) {
            imgvInter.setVisibility(View.VISIBLE);

            // The file name from getImgInter is appended to a fixed media host, and fit() scales
            // it to the view.
            Picasso.with(getContext()).load("https://media.example/" + ActivityQuestions.lstAnuncios.get(0).getImgInter()).fit().into(imgvInter);
            mHandler = new Handler();
            // The Handler is created on the main thread, so this runnable runs there after 3000 ms
            // and each execute().get() blocks it until doInBackground finishes.
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         try {
                                             // Without a previous session, questions load only
                                             // when online; the close button is revealed either
                                             // way so the user can leave.
                                             if (flag == false) {
                                                 if (checkNetworkConnection(getActivity().getBaseContext())) {
                                                     Log.i("Conexion Status", "Si hay conexión");
                                                     resp = new LoadQuestions().execute().get();
                                                     btnClose.setVisibility(View.VISIBLE);

                                                     prefEdit.putBoolean("flagPrevIniSesion", true);
                                                     prefEdit.commit();
                                                 } else {
                                                     // This text makes closeButton show the no-connection
                                                     // toast and return to MainMenuActivity.
                                                     resp = "Se perdio conexion";
                                                     btnClose.setVisibility(View.VISIBLE);
                                                 }
                                             } else {
                                                 Log.i("Entra previa ses: ", "FragmentInter");
                                                 resp = "Tiene sesion previa";
                                                 btnClose.setVisibility(View.VISIBLE);
                                                 // With a previous session, the list is only topped
                                                 // up, never fully reloaded.
                                                 flagPerdio = pref.getBoolean("flagPerdio", false);
                                                 boolean flagIniSesion = pref.getBoolean("flagPrevIniSesion", false);
                                                 Log.i("FlagPerdioInter", " " + flagPerdio);
                                                 Log.i("flagIniSesion", "" + flagIniSesion);
                                                 // After a loss the list is refilled to six, e.g. 4
                                                 // questions left gives valueContPreg = 2 and
                                                 // LoadQuestions requests 2.
                                                 if (flagPerdio == true) {
                                                     prefEdit.putBoolean("flagPerdio", false);
                                                     prefEdit.commit();
                                                     if (FragmentNewMainMenu.lstPreguntas.size() < 6) {
                                                         valueContPreg = 6 - FragmentNewMainMenu.lstPreguntas.size();
                                                         new LoadQuestions().execute().get();
                                                     }
                                                 } else {
                                                     // flagPrevIniSesion is written before loading, so
                                                     // only the first opening of this session tops up;
                                                     // later openings skip the request.
                                                     if (flagIniSesion == false) {
                                                         if (FragmentNewMainMenu.lstPreguntas.size() < 6) {
                                                             prefEdit.putBoolean("flagPrevIniSesion", true);
                                                             prefEdit.commit();
                                                             valueContPreg = 6 - FragmentNewMainMenu.lstPreguntas.size();
                                                             try {
                                                                 new LoadQuestions().execute().get();
                                                             } catch (InterruptedException e) {
                                                                 e.printStackTrace();
                                                             } catch (ExecutionException e) {
                                                                 e.printStackTrace();
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
                                         } catch (InterruptedException e) {
                                             e.printStackTrace();
                                         } catch (ExecutionException e) {
                                             e.printStackTrace();
                                         }
                                     }
                                 }

                    , 3000);
        } else {

            // Same decisions as the image path, but run at once inside onCreateView on the main
            // thread, which waits for each load.
            if (checkNetworkConnection(getActivity().getBaseContext())) {
                if (flag == false) {
                    try {
                        // On this branch the close button becomes visible through onPostExecute
                        // rather than here.
                        resp = new LoadQuestions().execute().get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    prefEdit.putBoolean("flagPrevIniSesion", true);
                    prefEdit.commit();
                } else {
                    Log.i("Entra previa ses: ","FragmentInter");
                    resp = "Tiene sesion previa";
                    btnClose.setVisibility(View.VISIBLE);

                    flagPerdio = pref.getBoolean("flagPerdio", false);
                    boolean flagIniSesion = pref.getBoolean("flagPrevIniSesion", false);
                    Log.i("FlagPerdioInter", " " + flagPerdio);
                    Log.i("flagIniSesion", ""+ flagIniSesion);
                    if(flagPerdio == true) {
                        prefEdit.putBoolean("flagPerdio", false);
                        prefEdit.commit();
                        if(FragmentNewMainMenu.lstPreguntas.size()<6){
                            valueContPreg = 6 - FragmentNewMainMenu.lstPreguntas.size();
                            try {
                                new LoadQuestions().execute().get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        if(flagIniSesion == false) {
                            if (FragmentNewMainMenu.lstPreguntas.size() < 6) {
                                prefEdit.putBoolean("flagPrevIniSesion", true);
                                prefEdit.commit();
                                valueContPreg = 6 - FragmentNewMainMenu.lstPreguntas.size();
                                try {
                                    new LoadQuestions().execute().get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                // resp still routes the AdMob close path in onResume through closeButton to the
                // no-connection toast.
                resp = "Se perdio conexion";
            }
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // false keeps the slide animations for a user tap.
                closeButton(false);

            }
        });

        // Tapping the image opens the ad's link in a dialog.
        imageShowInfoWeb(imgvInter);

        return v;
    }


    /**
     * Attaches a listener that reads getDescInter of the first ad at click time and hands it to
     * searchOnGoogle as the URL.
     */
    public void imageShowInfoWeb (final ImageView imgvInterInfo){
        imgvInterInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ActivityQuestions.lstAnuncios.get(0).getDescInter();
                searchOnGoogle(url);
            }
        });

    }

    public void initArrays() {
        pregunta = new Preguntas[6];

    }

    /**
     * doInBackground returns MsgDescp from the response, "Se perdio conexion" on an IOException,
     * or an empty string if JSON parsing fails before MsgDescp is read.
     */
    public class LoadQuestions extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... param) {


            String msg = "";

            try {
                URL url = new URL("https://service.example/Ganale_A_La_Igonorancia.svc/ObtenerPreguntas");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                JSONObject objPetition = new JSONObject();

                int nPregs;
                // A pending top-up count wins over FragmentNewMainMenu.contador, and the stored
                // conteoPreg is reset to 0 so it is not reused.
                if(valueContPreg != 0) {
                    nPregs = valueContPreg;
                    prefEdit.putInt("conteoPreg", 0);
                    prefEdit.apply();
                }else{
                    nPregs = FragmentNewMainMenu.contador;
                }

                objPetition.put("Id_concurso", FragmentNewMainMenu.idCompetition);
                objPetition.put("Id_usuario", FragmentNewMainMenu.usrId);
                objPetition.put("NPreguntas", nPregs);

                OutputStream outputStream = conn.getOutputStream();
                // The body is written before getInputStream, which sends the request and waits for
                // the reply.
                outputStream.write(objPetition.toString().getBytes());

                InputStream inputStream = conn.getInputStream();
                String resp = IOUtils.toString(inputStream);

                JSONObject list = new JSONObject(resp);


                // Only the two messages checked below carry questions; any other text, such as the
                // weekly limit messages, is just returned for closeButton to act on.
                msg = list.getString("MsgDescp");

                if (msg.contains("Preguntas Normales") || msg.contains("Inicio de preguntas usuario")) {
                    questionsArray = list.getJSONArray("LstPregSesion");

                    questionElement = new JSONObject[questionsArray.length()];
                    // Reuses the array when it is large enough, e.g. the six-slot array serves a
                    // reply of 6 or fewer items.
                    if (pregunta == null || pregunta.length < questionsArray.length()) {
                        pregunta = new Preguntas[questionsArray.length()];
                    }

                    // The table is emptied and then refilled from the whole lstPreguntas list, not
                    // just the new items, so the stored rows match the list.
                    dbQuestion.cleanTable();

                    for (int i = 0; i < questionsArray.length(); i++) {
                        questionElement[i] = questionsArray.getJSONObject(i);

                        pregunta[i] = new Preguntas();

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

                        // New questions are appended after the ones already in the shared list.
                        FragmentNewMainMenu.lstPreguntas.add(pregunta[i]);

                    }

                    for (int i = 0; i < FragmentNewMainMenu.lstPreguntas.size(); i++) {
                        dbQuestion.addQuestions(FragmentNewMainMenu.lstPreguntas.get(i));
                    }
                }

            } catch (IOException ex) {
                System.out.println("Unable to send the message.");
                ex.printStackTrace();
                msg = "Se perdio conexion";
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the background work; it zeroes the shared counter and
            // reveals the close button.
            FragmentNewMainMenu.contador = 0;
            btnClose.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Empty default so the AdMob check below is skipped when there are no ads.
        String[] kindAd = new String[0];
        if(ActivityQuestions.lstAnuncios.size()>0) {
            kindAd = ActivityQuestions.lstAnuncios.get(0).getTipoInter().split(" - ");
        }

        FortunaSaber app = (FortunaSaber) getActivity().getApplication();
        mTracker = app.getDefaultTracker();
        // The sponsor of the first ad forms the analytics screen name.
        name += ActivityQuestions.lstAnuncios.get(0).getNomPatrocina();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The root view takes focus so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ban = false;

                // Only key release of back is handled: the pending image-ad load is cancelled,
                // MainMenuActivity is started and this activity finishes; returning true consumes
                // the event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // The handler only exists when an image ad is shown
                    if (mHandler != null) {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                    Intent i = new Intent(getActivity(), MainMenuActivity.class);
                    startActivity(i);

                    getActivity().finish();

                    ban = true;
                }
                return ban;
            }
        });

        // The shared interstitial is shown only if already loaded. statusClose is set by the
        // listener after the check below has run, so closeButton fires on a later onResume, such
        // as when the fragment resumes after the ad is dismissed.
        if(kindAd.length>0 && kindAd[0].equals("AdMob")) {
            if (MainMenuActivity.mInterstitialAd.isLoaded()) {
                MainMenuActivity.mInterstitialAd.show();
            }

            MainMenuActivity.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    statusClose = true;
                }
            });

            if (statusClose == true) {
                // Passing true skips the slide animations in closeButton.
                closeButton(statusClose);
            }
        }

        // Cleared after sending so the next onResume does not append to this name.
        name = "";

    }

    /**
     * Loads the given URL in a WebView inside a dialog; the dialog title reads "Cargando Pagina"
     * while a page loads and shows the URL once it finishes.
     */
    public void searchOnGoogle(final String urlSearch) {

        String title = urlSearch;
        String url = urlSearch;

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.webview_layout, null);
        final WebView web = (WebView) v.findViewById(R.id.web);
        final EditText edit = (EditText) v.findViewById(R.id.edit);
        edit.setFocusable(true);
        edit.requestFocus();

        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // alert is assigned further down before show; these callbacks run later, when the
                // WebView reports page events.
                alert.setTitle(title);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                alert.setTitle("Cargando Pagina");
            }
        });

        web.loadUrl(url);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle("Loading...");

        alert = builder.create();
        alert.show();
    }

    /**
     * Not cancelable, so the only way out is Cerrar, which returns to MainMenuActivity and
     * finishes this activity.
     */
    public void showAlertMessage(String resp) {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle("La Fortuna del Saber").setMessage(resp).setPositiveButton("Cerrar",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent i = new Intent(getActivity(), MainMenuActivity.class);
                        startActivity(i);

                        getActivity().finish();
                    }
                });

        b.setCancelable(false);
        b.show();
    }

    /**
     * True only when an active network exists and reports both connected and available; a null
     * active network gives false.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        return (info != null && info.isConnected() && info.isAvailable());
    }

    /**
     * The substring checks run in order and the first match wins; only an unmatched message, such
     * as a normal question reply, opens FragmentCompetitions. flag true removes the animations.
     */
    private void closeButton(boolean flag) {
        if (resp.contains("Has llegado al límite de boletos semanal")) {
            showAlertMessage(resp);
        } else if (resp.contains("Se perdio conexion")) {
            Toast.makeText(getActivity(), "¡Atención! " + "Parece que no tienes conexión a internet", Toast.LENGTH_LONG).show();

            Intent i = new Intent(getActivity(), MainMenuActivity.class);
            startActivity(i);

            getActivity().finish();

        }else if (resp.contains("Boletos sobre pasa el limite de 100")) {
            // The server text is replaced with a user-facing weekly-limit message before the
            // alert.
            resp = "Has rebasado el límite de boletos de esta semana. ¡Regresa la próxima semana para continuar participando!";
            showAlertMessage(resp);
        } else {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentCompetitions fragmentCompetitions = new FragmentCompetitions();

            FragmentTransaction transaction = manager.beginTransaction();
            if (flag == false) {
                transaction.setCustomAnimations(R.anim.slide_fragment_right_in, R.anim.slide_fragment_left_out
                        , R.anim.slide_fragment_left_in, R.anim.slide_fragment_right_out);
            }
            transaction.replace(R.id.container_question, fragmentCompetitions);
            // This can be reached from onResume and late ad callbacks, so the state-loss variant
            // avoids an exception if state is already saved.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds the targeting map, enables click redirects and requests an ad on the static instance
     * created in onCreateView, using the partner and site ids above.
     */
    public void loadInterMarvel() {
        Map<String, Object> targetParams = new HashMap<>();
        targetParams.put(POSTAL_CODE, POSTAL_CODE_VAL);
        targetParams.put(AGE, AGE_VAL);
        targetParams.put("case", "2");

        ActivityQuestions.adMarvelInterstitialAds.setEnableClickRedirect(true);

        ActivityQuestions.adMarvelInterstitialAds.requestNewInterstitialAd(getActivity(), targetParams, _partnerId, _siteId);
    }

    /**
     * Installs a listener that copies the received network, ad and launched AdMarvel activity into
     * ActivityQuestions statics for other screens; the remaining callbacks only log or do nothing.
     */
    public void callBackInterMarvel() {


        ActivityQuestions.adMarvelInterstitialAds.setListener(new AdMarvelInterstitialAds.AdMarvelInterstitialAdListener() {

            @Override
            public void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {

                Log.d(this.getClass().getName().toString(), "onRequestInterstitialAd");
            }

            @Override
            public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds, AdMarvelAd adMarvelAd) {

                // Both are kept together so they describe the same received ad.
                ActivityQuestions.sdkAdNetwork = sdkAdNetwork;
                ActivityQuestions.adMarvelAd = adMarvelAd;

            }

            @Override
            public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds, int i, AdMarvelUtils.ErrorReason errorReason) {

            }

            @Override
            public void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds) {

            }

            @Override
            public void onClickInterstitialAd(String s, AdMarvelInterstitialAds adMarvelInterstitialAds) {

            }

            @Override
            public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
                Log.d("MainMenu", "press close onClose");

            }

            @Override
            public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity, AdMarvelInterstitialAds adMarvelInterstitialAds) {
                ActivityQuestions.adMarvelActivity = adMarvelActivity;
            }


        });
    }
}
