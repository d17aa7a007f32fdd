/*
 * Builds the user's profile screen: it inflates the layout, loads the contest participation
 * history from a web service before the list is shown, and wires buttons for sharing, logging out,
 * opening the friends score screen and opening the personal data screen. A login result arrives
 * through onActivityResult into the callback manager, whose success callback runs a Graph request
 * for profile and friends; the friend ids are saved to shared preferences and the profile id is
 * linked to the app user through a second service call. An access token tracker keeps the
 * "flagToken" preference and the avatar in step with the login state, and the score button reads
 * that flag. The history task fills itemList and hPart in the same order, so the list's click
 * handler can index hPart by row position.
 */
package com.briravel.fortunasaber;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import models.BoletoHistorial;
import models.DB.DBQuestions;
import models.HistParticipa;
import models.Notificacion;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile fragment; its view fields are bound in onCreateView, and every listener method below
 * expects those fields to be set already.
 */
public class FragmentProfile extends Fragment {

    //Members
    ImageButton btnShareApp;
    ListView lstParticipations;
    ImageButton btnLogOut;
    ListView lstShare;
    /**
     * Adapter over itemList, created by loadParticiations only when the history response has
     * entries.
     */
    ParticipationsAdapter hAdapter;
    /**
     * Rows built by LoadHistoryParticipations, added in the same order as hPart, so a list
     * position is also an index into hPart.
     */
    ArrayList<HistParticipa> itemList;
    BoletosAdapter bolAdapter;
    ShareAdapter shareAdap;
    /**
     * The three share choices. Their order matters: shareApp's click handler sends position 0 to
     * the link share dialog, position 1 to the Twitter share and any other position to email.
     */
    ArrayList<Notificacion> itemShare;
    TextView tvNothingHist;
    TextView tvTitleName;
    TextView tvTitleEmail;
    //Variables Facebook SDK
    CallbackManager callbackManager;
    private LoginBehavior loginBehavior;
    public LoginButton btnAmigosFace;
    /**
     * Friend ids from the Graph response, shared statically. The list is recreated empty each time
     * the view is built, getFacebookData appends to it, and storeIds persists it.
     */
    public static ArrayList<String> idUsersFace;
    LoginManager loginManager;
    String firstName;
    String lastName;
    String idProfile;
    String picUrl;
    ShareDialog shareDialog;
    ImageButton btnScoreFriends;
    ImageView imgvProfileFace;
    JSONArray friendsF;
    JSONObject dataProfile;
    DBQuestions dbAux;
    //Constants
    public static String MAINFILE = "MYFILE";
    /**
     * Editor and reader over the same MAINFILE preferences. Values written through pref become
     * readable through prefGet once apply() is called, which is how the flagToken written by
     * updateWithToken reaches showScore.
     */
    SharedPreferences.Editor pref;
    SharedPreferences prefGet;
    /**
     * Starts from the stored "faceLoginId" key and is overwritten with the Graph profile id when
     * getFacebookData completes.
     */
    static String faceID;
    TextView tvName;
    TextView tvEmail;
    TextView tvTitlePart;
    String email = "";
    AccessToken token;
    //Objects for Boletos Asociados
    BoletoHistorial boletoGanado[];
    ArrayList<BoletoHistorial> lstBoletos;
    /**
     * Filled in the background task and read by loadDataBolet by list position. It stays null when
     * the history is empty or the request fails.
     */
    HistParticipa hPart[];
    private Button btnShowMyDat;

    boolean flagToken;
    AccessTokenTracker tokenTracker;


    /**
     * Binds the views and sets up the login button before any listener can fire. It then loads the
     * history and waits for it to finish, reads the stored email and token state, and attaches the
     * click handlers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        lstParticipations = (ListView) v.findViewById(R.id.lstv_participations);
        itemList = new ArrayList<>();
        tvNothingHist = (TextView) v.findViewById(R.id.tv_hist_part_nothing);
        tvTitleName = (TextView) v.findViewById(R.id.tv_profile_name);
        tvTitleEmail = (TextView) v.findViewById(R.id.tv_email_profile);
        btnShareApp = (ImageButton) v.findViewById(R.id.img_btn_share);
        lstShare = (ListView) v.findViewById(R.id.lst_options_share);
        btnAmigosFace = (LoginButton) v.findViewById(R.id.login_button);//Boton configurado Facebook
        btnScoreFriends = (ImageButton) v.findViewById(R.id.imgv_btn_score);
        imgvProfileFace = (ImageView) v.findViewById(R.id.imgvProfile);
        btnShowMyDat = (Button) v.findViewById(R.id.btn_my_data);

        //// Variables Facebook SDK
        callbackManager = CallbackManager.Factory.create();
        // The behaviour is read inside facebookListenerAction, so it has to be assigned before
        // that call below.
        loginBehavior = LoginBehavior.WEB_ONLY;
        // Makes the login button start its flow from this fragment, so the result comes back
        // through this fragment's onActivityResult and on to callbackManager.
        btnAmigosFace.setFragment(this);

        shareDialog = new ShareDialog(this);
        itemShare = new ArrayList<>();
        itemShare.add(new Notificacion("Facebook", R.drawable.fb_logo));
        itemShare.add(new Notificacion("Twitter", R.drawable.twitter_logo));
        itemShare.add(new Notificacion("Correo", R.drawable.mail_logo));

        btnAmigosFace.setReadPermissions("public_profile ", "user_friends");
        FacebookSdk.sdkInitialize(getContext());
        facebookListenerAction(btnAmigosFace);
        loginManager = LoginManager.getInstance();
        // Reset on each view creation, so friend ids appended by a previous login on an earlier
        // view are dropped.
        idUsersFace = new ArrayList<>();


        // Setting de BD
        dbAux = new DBQuestions(getActivity().getBaseContext());


        // for token
        tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                // Every login or logout, including one made through the login button, passes
                // through here and refreshes the avatar, the score button and the flagToken
                // preference.
                updateWithToken(newAccessToken);
            }
        };

        //// Events Handler
        shareApp(btnShareApp);
        try {
            // get() waits for doInBackground to return, so itemList and hPart are complete before
            // loadParticiations builds the adapter on them.
            String resp = new LoadHistoryParticipations().execute().get();
            Log.i("respPart", "" + resp);
            // A null response means the request failed and "[]" means there are no participations.
            // In both cases the list is hidden and the empty-history text is shown.
            if(resp != null && !resp.equals("[]")){
                lstParticipations.setVisibility(View.VISIBLE);
                tvNothingHist.setVisibility(View.GONE);
                loadParticiations();
            }else{
                lstParticipations.setVisibility(View.GONE);
                tvNothingHist.setVisibility(View.VISIBLE);
            }

            Log.i("Historial", "" + resp);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Same view id as tvTitleName, so both fields refer to the same TextView.
        tvName = (TextView) v.findViewById(R.id.tv_profile_name);
        tvEmail = (TextView) v.findViewById(R.id.tv_email_profile);
        tvTitlePart = (TextView) v.findViewById(R.id.tv_title_participaciones);
        tvName.setText(FragmentNewMainMenu.nameUser);
        btnLogOut = (ImageButton) v.findViewById(R.id.imgb_log_out);

        userLogOut(btnLogOut);
        showScore(btnScoreFriends);


        // Both preference handles are set here, after the token tracker exists. updateWithToken
        // and storeIds write through pref and depend on it being assigned.
        pref = getActivity().getSharedPreferences(MAINFILE, getActivity().MODE_PRIVATE).edit();
        prefGet = getActivity().getSharedPreferences(MAINFILE, getActivity().MODE_PRIVATE);
        faceID = prefGet.getString("faceLoginId", null);

        email = prefGet.getString("email", null);
        Log.i("ProfileE", "" + email);
        // An email stored as empty, as userLogOut leaves it, keeps the layout's default text.
        if (email != null && !email.equals("")) {
            tvEmail.setText(email);
        }

        // Sets the first state from the token that already exists, because the tracker only
        // reports later changes. With no token, the score button keeps its layout alpha and the
        // avatar keeps its layout image.
        token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Log.i("FacebookToken", token.toString());
            btnScoreFriends.setAlpha(1.0f);
            Picasso.with(getContext()).load("https://graph.facebook.com/" + token.getUserId() + "/picture?type=normal").transform(new CircleTransform()).into(imgvProfileFace);
        }

        showDialogBoletos(lstParticipations);

        // Building cust notification bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.blueOpcFortune));
        }

        showMyData(btnShowMyDat);

        customFonts();

        return v;
    }

    /**
     * Loads the two font assets on each call and applies them to the name, email, title and data
     * button. It must run after those views are bound in onCreateView.
     */
    public void customFonts(){
        Typeface contentFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Semibold.ttf");

        tvName.setTypeface(contentFont);
        tvEmail.setTypeface(contentFont);
        tvTitlePart.setTypeface(font);
        btnShowMyDat.setTypeface(font);

    }
    /**
     * Wraps itemList directly, so the adapter shows the rows the history task added.
     */
    public void loadParticiations() {
        hAdapter = new ParticipationsAdapter(getActivity(), itemList);
        lstParticipations.setAdapter(hAdapter);
    }

    public void loadDataShare(ListView lv) {
        shareAdap = new ShareAdapter(getActivity(), itemShare);
        lv.setAdapter(shareAdap);
    }

    /**
     * Applies the stored login behaviour and registers the login callbacks on callbackManager. A
     * successful login triggers the Graph profile request and relabels the button; cancel and
     * error are only logged.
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
                Log.i("FacebookAct", "error en el evento de envio facebook");
            }
        });
    }

    /**
     * Opens a dialog listing itemShare through ShareAdapter and sends the chosen row to the
     * matching share method by its position.
     */
    public void shareApp(ImageButton btnShareAp) {
        btnShareAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_share_test, null);
                alertDialog.setView(convertView);
                alertDialog.setTitle("compartir con...");

                ListView lv = (ListView) convertView.findViewById(R.id.lst_options_share);
                loadDataShare(lv);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            launchLoginFb();
                        } else if (position == 1) {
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
     * Asks the Graph API for id, names and friends of the current token's user. The callback
     * stores the names and id, collects the friend ids and persists them, then links the profile
     * id to the app user. For example, friends data [{"id":"11"},{"id":"22"}] appends 11 and 22 to
     * idUsersFace, and storeIds saves "11,22,".
     */
    public void getFacebookData() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // The raw response JSON is used rather than the callback's object argument; both
                // carry the requested fields.
                dataProfile = response.getJSONObject();
                Log.i("reponse", response.toString());
                Log.i("dataProfil", dataProfile.toString());
                if (response != null) {
                    try {
                        firstName = dataProfile.getString("first_name");
                        lastName = dataProfile.getString("last_name");
                        idProfile = dataProfile.getString("id");
                        Log.i("DatosID ", idProfile);
                        picUrl = "https://graph.facebook.com/" + idProfile + "/picture?type=large";
                        // Only friends who also use the app are listed under friends.data, so this
                        // array can be empty. In that case nothing is stored and any earlier
                        // "idFriends" value stays.
                        friendsF = dataProfile.getJSONObject("friends").getJSONArray("data");
                        Log.i("Friends", "" + friendsF.length());
                        if (friendsF.length() > 0) {
                            for (int i = 0; i < friendsF.length(); i++) {
                                String id = friendsF.getJSONObject(i).getString("id");
                                idUsersFace.add(id);
                                Log.i("DataIDL", id);
                            }
                            //Guardar datos en memoria
                            storeIds();
                            Log.i("ListUser", idUsersFace.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //aquí enviara la info al servicio
                try {
                    // If parsing threw before "id" was read, idProfile keeps its earlier value,
                    // which is null on the first call, and that value is what is sent and stored
                    // in faceID.
                    faceID = idProfile;
                    // Waits for the service reply inside the Graph callback; the reply is only
                    // logged.
                    String resp = new AsociateFacebookUser().execute(idProfile).get();
                    Log.i("Asocia", "" + resp);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

            }
        });

        Bundle params = new Bundle();
        params.putString("fields", "id, first_name, last_name, friends");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Sends a GET request that carries the app user id from FragmentNewMainMenu.usrId and the
     * profile id in params[0] as path segments. It returns the response body, or null if the
     * connection or read throws IOException.
     */
    public class AsociateFacebookUser extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String resp = null;
            URL url;
            try {
                url = new URL("https://service.quizprizes.example/Ganale_A_La_Igonorancia.svc/AsociaFacebook/idUsuario=" + FragmentNewMainMenu.usrId + "/idFacebook=" + params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);
                Log.i("AsociaFacebookResp", resp);
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }

            return resp;
        }
    }

    /**
     * Downloads the user's participation history as a JSON array and turns each element into a
     * HistParticipa. Each one is added to itemList and hPart in array order. It returns the raw
     * body so the caller can tell empty ("[]") from failed (null).
     */
    public class LoadHistoryParticipations extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String resp = null;
            URL url;
            try {
                url = new URL("https://service.quizprizes.example/Ganale_A_La_Igonorancia.svc/GetHistorialParticipa/idUsuario=" + FragmentNewMainMenu.usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);


                // resp cannot be null here, because IOUtils.toString either returned a string or
                // threw into the IOException catch below.
                if (!resp.equals("[]")) {

                    JSONArray histArr = new JSONArray(resp);
                    JSONObject[] objHist = new JSONObject[histArr.length()];
                    JSONObject[] objBoleto;
                    // Sized to the array length so hPart[i] matches itemList position i. Example:
                    // a two-element response gives hPart[0] and hPart[1] and two list rows.
                    hPart = new HistParticipa[histArr.length()];

                    //for de Concursos
                    for (int i = 0; i < histArr.length(); i++) {
                        hPart[i] = new HistParticipa();
                        objHist[i] = histArr.getJSONObject(i);
                        Log.i("Size arreglo", objHist[i].toString() + "");
                        //Set Fields on Object
                        hPart[i].setBolTotal(objHist[i].getInt("BolConsecutivo"));
                        hPart[i].setIdConcurso(objHist[i].getInt("Concurso"));
                        hPart[i].setFalloHist(objHist[i].getInt("Fallos"));
                        hPart[i].setIntentoHist(objHist[i].getInt("Intentos"));
                        hPart[i].setFechaIni(objHist[i].getString("FechaInicio"));
                        hPart[i].setFechaFin(objHist[i].getString("FechaFin"));
                        hPart[i].setNombreConcurso(objHist[i].getString("NombreConcurso"));

                        try {
                            // getJSONArray throws when "ListBoletoGanado" is missing or is not an
                            // array. The inner catch absorbs that, so the contest is still listed
                            // and its ticket list is left unset.
                            if (objHist[i].getJSONArray("ListBoletoGanado") != null) {

                                //Boletos Asociados, si existen
                                JSONArray subLstBoleto = objHist[i].getJSONArray("ListBoletoGanado");
                                objBoleto = new JSONObject[subLstBoleto.length()];
                                boletoGanado = new BoletoHistorial[subLstBoleto.length()];
                                lstBoletos = new ArrayList<>();
                                for (int j = 0; j < subLstBoleto.length(); j++) {
                                    boletoGanado[j] = new BoletoHistorial();
                                    objBoleto[j] = subLstBoleto.getJSONObject(j);
                                    boletoGanado[j].setFolioBoleto(objBoleto[j].getString("Folio"));
                                    boletoGanado[j].setGanador(objBoleto[j].getBoolean("Ganador"));
                                    lstBoletos.add(boletoGanado[j]);
                                }
                                Log.i("listBoletos", lstBoletos.toString());
                                // Each ticket keeps its folio and winner flag. For example,
                                // [{"Folio":"A1","Ganador":true}] becomes one BoletoHistorial with
                                // folio "A1" marked as a winner.
                                hPart[i].setItemBolHist(lstBoletos);
                            } else {
                                hPart[i].setItemBolHist(null);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Runs even when ticket parsing failed, so itemList and hPart stay
                        // index-aligned.
                        itemList.add(hPart[i]);
                    }

                }
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tracker that was built in onCreateView, so token changes no longer reach the
        // views of a destroyed layout.
        tokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what lets the SDK call the login and share callbacks registered
        // on callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records whether a token exists as "flagToken" and reflects it in the UI. With a token it
     * loads the round profile picture for that user id and shows the score button fully opaque.
     * Without one it dims the button to 0.7 alpha and restores the default user icon.
     */
    private void updateWithToken(AccessToken cAccessToken) {
        if (cAccessToken != null) {
            Log.i("userId", cAccessToken.getUserId());
            pref.putBoolean("flagToken", true);
            pref.apply();
            Log.i("facebookAccessToke: ", "" + faceID);
            Picasso.with(getActivity()).load("https://graph.facebook.com/" + cAccessToken.getUserId() + "/picture?type=normal").transform(new CircleTransform()).into(imgvProfileFace);
            btnScoreFriends.setAlpha(1.0f);
        } else {
            pref.putBoolean("flagToken", false);
            pref.apply();
            btnScoreFriends.setAlpha(0.7f);
            imgvProfileFace.setImageResource(R.drawable.ic_usuario_xg);
        }
    }

    /**
     * Html.fromHtml turns the <br /> tags into line breaks, and toString drops the markup, so the
     * mail body is plain text. The message/rfc822 type limits the chooser to apps that handle
     * email; if none exist, a toast is shown instead.
     */
    public void sendEmail() {
        String data = Html.fromHtml("¡Hola!<br /><br />Te invito a participar en La Fortuna del Saber. Es un divertido concurso en el que puedes ganar premios contestando preguntas, y entre más participantes... ¡más premios!<br /><br />Descárgala ya: https://play.google.com/store/apps/details?id=com.briravel.fortunasaber").toString();
        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, "La Fortuna del Saber");
        i.putExtra(Intent.EXTRA_TEXT, data);
        try {
            startActivity(Intent.createChooser(i, "¿Enviar email con...?"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No existe aplicación para envio de correo electrónico.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks for an installed app whose package or activity name contains type (lowercased), for
     * example "twi". The first match gets the share text and is set as the target package. If
     * nothing matches, the tweet web intent opens in a WebView dialog. If no app at all handles
     * text/plain, the method does nothing.
     */
    private void initShareIntentTwi(String type) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_TEXT, "Baja @quizprizesapp! La app que da premios reales por contestar preguntas. Entre más seamos, ¡más premios! https://play.google.com/store/apps/details?id=com.briravel.fortunasaber");
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Twitter");

                LinearLayout wrapper = new LinearLayout(getActivity());
                WebView webView = new WebView(getActivity());
                EditText keyboardHack = new EditText(getActivity());
                keyboardHack.setVisibility(View.GONE);
                webView.loadUrl("https://twitter.com/intent/tweet?text=Baja @quizprizesapp! La app que da premios reales por contestar preguntas. Entre más seamos, ¡más premios!&url=https://play.google.com/store/apps/details?id=com.briravel.fortunasaber");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading every link in the same WebView keeps the navigation inside the
                        // dialog instead of handing it to an external browser.
                        view.loadUrl(url);
                        return true;
                    }
                });
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                wrapper.addView(keyboardHack, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                builder.setView(wrapper);

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                // Returning here skips the chooser, since no matching app was found.
                return;
            }
            // The package was already set on the intent, so the chooser resolves only to the
            // matched app.
            startActivity(Intent.createChooser(share, "Select"));
        }
    }

    /**
     * Despite its name, this shows the link share dialog with a fixed title, description and store
     * link. When ShareDialog.canShow reports false for link content, nothing happens.
     */
    public void launchLoginFb() {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("¡Hola!")
                    .setContentDescription(
                            "Te invito a participar en La Fortuna del Saber. Es un divertido concurso en el que puedes ganar premios contestando preguntas, y entre más participantes... ¡más premios!")

                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.briravel.fortunasaber"))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * On ACTION_DOWN, reads "flagToken". When it is true, the score fragment replaces the menu
     * container and the change can be reversed with Back. When it is false, a toast asks the user
     * to connect first. Returning false leaves the touch unconsumed, so normal press handling
     * still runs.
     */
    public void showScore(ImageButton v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        boolean flagT = prefGet.getBoolean("flagToken", false);
                        Log.i("flagt", flagT + "");
                        if (flagT) {
                            FragmentScore fragmentScore = new FragmentScore();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.open_translate,  R.anim.close_scale,R.anim.open_scale, R.anim.close_translate);
                            transaction.replace(R.id.frame_menu_ini_container, fragmentScore);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            Toast.makeText(getActivity(), "Por favor, conectate con facebook y descubre quien de tus amigos es más afortunado en el saber.", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Joins the ids with a comma after each one. For example, ["11","22"] is saved as "11,22,"
     * under "idFriends". An empty list writes nothing.
     */
    public void storeIds() {
        StringBuilder sb = new StringBuilder();
        if (idUsersFace.size() > 0) {
            for (int i = 0; i < idUsersFace.size(); i++) {
                sb.append(idUsersFace.get(i)).append(",");
            }
            pref.putString("idFriends", sb.toString());
            pref.apply();
        }
    }

    /***
     * Methods for show Dialog of Items Boletos
     */

    public void showDialogBoletos(final ListView lstParticipa) {
        // Opens a dialog with the tickets of the tapped contest. The row position picks the
        // contest from hPart through loadDataBolet, and the no-tickets text is shown when there
        // are none.
        lstParticipa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View convertView = inflater.inflate(R.layout.list_share_test, null);
                alertDialog.setView(convertView);
                alertDialog.setTitle("Boletos Obtenidos");
                ListView lv = (ListView) convertView.findViewById(R.id.lst_options_share);
                TextView tvNoBolet = (TextView) convertView.findViewById(R.id.tv_no_boletos);
                Typeface contentFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");
                tvNoBolet.setTypeface(contentFont);
                // Returns false when the contest has no tickets, in which case the list is hidden
                // in favour of the message.
                boolean flag = loadDataBolet(lv, position);
                if(!flag){
                    lv.setVisibility(View.GONE);
                    tvNoBolet.setVisibility(View.VISIBLE);
                }

                alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });


                alertDialog.show();
            }
        });

    }

    /**
     * Builds a BoletosAdapter over the ticket list of hPart[position] and attaches it only when
     * the adapter reports at least one item. The return value tells the caller whether anything
     * was attached.
     */
    public boolean loadDataBolet(ListView lv, int position) {
        bolAdapter = new BoletosAdapter(getActivity(), hPart[position].getItemBolHist());
        boolean hasBoletos = false;
        if(bolAdapter.getCount()>0){
            lv.setAdapter(bolAdapter);
            hasBoletos = true;
        }
        return hasBoletos;
    }

    /***
      ***
     *Metodos para cerrar sesion
     */
    public void userLogOut(View v) {
        // After confirmation, resets the session, counters and flags stored in preferences. It
        // also clears the offline questions table, zeroes FragmentNewMainMenu.contador, logs out
        // of the Facebook SDK, then starts MainActivity and finishes the host activity.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Cerrar sesión")
                        .setMessage("¿Estas seguro de querer cerrar tu sesión?")
                        .setPositiveButton("Cerrar sesión", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pref.putBoolean("flag",true);
                                pref.putString("name", "");
                                pref.putInt("userId",0);
                                pref.putString("email", "");
                                pref.putString("idFriends", "");
                                pref.putBoolean("flagPrevSesion",false);
                                pref.putBoolean("flagSesion",false);
                                pref.putBoolean("flagIncrement", false);
                                pref.putBoolean("flagOportunity", false);
                                pref.putBoolean("flagNewToken", false);
                                pref.putBoolean("showAnun", false);
                                pref.putInt("totalAnswer", 0);
                                pref.putInt("conteoPreg", 0);
                                pref.putBoolean("noRate", false);
                                pref.putInt("numGames", 0);
                                dbAux.cleanTablePregOff();
                                FragmentNewMainMenu.contador = 0;
                                pref.putBoolean("flagParticipa", false);

                                // A single apply() after all the puts writes every reset value
                                // together before the activity switch.
                                pref.apply();
                                LoginManager.getInstance().logOut();
                                Intent i = new Intent(getActivity(),MainActivity.class);
                                startActivity(i);
                                // Finishing the host activity removes this screen from the back
                                // stack, so Back does not return to the logged-out profile.
                                getActivity().finish();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });

    }

    /**
     * *************************************************
     * Mostrar menu de mis datos
     ***************************************************
     */
    public void showMyData(Button btnShowData) {
        // Opens ActivityMisDatos on click; nothing is passed to it or read back from it.
        btnShowData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ActivityMisDatos.class);
                startActivity(i);
            }
        });
    }
}
