/*
 * Shows a six-row progress list for a question round and decides what to do with answers saved
 * offline. onCreateView reads counters and flags from the MAINFILE preferences and loads the
 * offline rows from DBQuestions. It ticks the answered rows and enables only the next one. If the
 * newest stored answer is still unsent, it asks the user to send; otherwise it may show a rating
 * prompt. Sending posts each unsent row through sendPrevResults, then clears, marks or closes the
 * round, fetching a ticket folio with WinBoleto when six answers are stored. State is shared with
 * other screens through the preferences file and static fields of FragmentNewMainMenu.
 */
package com.briravel.fortunasaber;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import models.DB.DBQuestions;
import models.PreguntasOffline;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCompetitions extends android.support.v4.app.Fragment {
    TextView tvQues1, tvQues2, tvQues3, tvQues4, tvQues5, tvQues6;
    Button btnQuestion1, btnQuestion2, btnQuestion3, btnQuestion4, btnQuestion5, btnQuestion6;
    ImageView imgList1, imgList2, imgList3, imgList4, imgList5, imgList6;
    /**
     * numIco is the answered-question count from "conteoPreg" and is used directly as an index
     * into the six-row arrays, so asignViews needs it between 0 and 5; numGames is the stored
     * "numGames" counter that gates the rating dialog.
     */
    int numIco,numGames;
    /**
     * Passed unchanged as the arguments of every FragmentQuestions this screen opens; nothing in
     * this class puts values into it.
     */
    Bundle data = new Bundle();
    DBQuestions dbAux;
    /**
     * prefData reads and prefEdit writes the same private preferences file; every write here ends
     * with apply(), which commits to memory at once and to disk in the background.
     */
    SharedPreferences prefData;
    SharedPreferences.Editor prefEdit;
    /**
     * Loaded once in onCreateView and reused by the send dialog, so rows changed in the database
     * afterwards are not seen here.
     */
    ArrayList<PreguntasOffline> lstPregOff;
    /**
     * Holds the stored "noRate" flag; together with numGames it decides whether onCreateView shows
     * the rating prompt.
     */
    boolean flagRate;
    /**
     * Kept as a field so the WebViewClient callbacks in showPlayStore can retitle the dialog that
     * is only created after loadUrl has been called.
     */
    AlertDialog alert;
    ImageView[] imgArr;
    Button[] btnArr;

    public static String MAINFILE = "MYFILE";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_competitions, container, false);
        // Placeholder only; asignViews replaces this array with the six real image views.
        imgArr = new ImageView[6];

        prefData = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        prefEdit = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();
        tvQues1 = (TextView) v.findViewById(R.id.tv_question1);
        tvQues2 = (TextView) v.findViewById(R.id.tv_question2);
        tvQues3 = (TextView) v.findViewById(R.id.tv_question3);
        tvQues4 = (TextView) v.findViewById(R.id.tv_question4);
        tvQues5 = (TextView) v.findViewById(R.id.tv_question5);
        tvQues6 = (TextView) v.findViewById(R.id.tv_question6);

        dbAux = new DBQuestions(getActivity().getBaseContext());
        flagRate = prefData.getBoolean("noRate", false);
        numGames = prefData.getInt("numGames", 0);
        numIco = prefData.getInt("conteoPreg", 0);
        lstPregOff = dbAux.getAllPregOff();
        // Must run before asignaClickBotones, which attaches listeners to the button fields
        // assigned here.
        asignViews(v);
        Log.i("IcoContestadas"," "+numIco);
        asignaClickBotones();
        customFonts();
        // Prompts only when rows exist and the newest one has getSendWithConnection() of 0; rows
        // whose newest one is already sent lead to no dialog. With no rows the rating prompt is
        // considered instead.
        if (lstPregOff.size() > 0) {
            if (lstPregOff.get(lstPregOff.size() - 1).getSendWithConnection() == 0) {
                sendPrevResp();
            }
        } else {
            // Example: noRate true and numGames 0 stores numGames 1 and shows the prompt; numGames
            // 5 resets the counter to 1 and shows it; any other combination shows nothing.
            if (flagRate && numGames == 0) {
                int numeroJuego = prefData.getInt("numGames",0);
                int totalJuegos = numeroJuego + 1;
                prefEdit.putInt("numGames", totalJuegos);
                prefEdit.apply();
                showRateDialog();
            } else if (numGames == 5) {
                prefEdit.putInt("numGames", 1);
                prefEdit.apply();
                showRateDialog();
            }
        }

        return v;
    }

    /**
     * Needs a non-empty list because it reads the last element; sendPrevResp is only reachable
     * when onCreateView saw at least one row. The newest row's usrError chooses the outcome: four
     * rows with 0 are marked sent, up to six rows with 1 clear the table, and exactly six rows
     * with 0 fetch a ticket.
     */
    private void sendResulPrevQuestions(final ArrayList<PreguntasOffline> lstPregOff) throws ExecutionException, InterruptedException {
        String resultSet;
        int conexionFinal = lstPregOff.get(lstPregOff.size() - 1).getSendWithConnection();
        int statusSesion = lstPregOff.get(lstPregOff.size() - 1).getUsrError();
        if (conexionFinal == 0) {
            // Starts one background post per row still flagged 0. execute returns at once, so the
            // branches below run while those posts may still be in flight.
            for (int i = 0; i < lstPregOff.size(); i++) {
                if (lstPregOff.get(i).getSendWithConnection() == 0)
                    new sendPrevResults().execute(lstPregOff.get(i));
            }
        }
        if (lstPregOff.size() < 6 && statusSesion == 0) {
            dbAux.markPregOffSent();
            Toast.makeText(getActivity(), "Sesión actualizada", Toast.LENGTH_SHORT).show();
        } else if (lstPregOff.size() > 0 && lstPregOff.size() <= 6 && statusSesion == 1) {
            dbAux.cleanTablePregOff();
            Toast.makeText(getActivity(), "Sesión actualizada", Toast.LENGTH_SHORT).show();
        } else if (lstPregOff.size() == 6 && statusSesion == 0) {

            // get() blocks the calling thread, here the dialog click on the UI thread, until the
            // ticket request finishes. The folio is null when the request or JSON parsing failed,
            // and its two checked exceptions propagate to sendPrevResp.
            resultSet = new WinBoleto().execute().get();
            winBoleto(resultSet);
        }
    }

    // CUSTOM FONT
    public void customFonts() {
        // The typeface is loaded from the APK assets on every call and applied to all six question
        // labels.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");
        tvQues1.setTypeface(tf);
        tvQues2.setTypeface(tf);
        tvQues3.setTypeface(tf);
        tvQues4.setTypeface(tf);
        tvQues5.setTypeface(tf);
        tvQues6.setTypeface(tf);
    }

    /**
     * Example with numIco 2: rows 0 and 1 get the check drawable and disabled buttons, and row 2
     * gets the arrow and an enabled button. Rows 3 to 5 keep whatever state the layout gives them.
     */
    public void asignViews(View v) {
        btnQuestion1 = (Button) v.findViewById(R.id.btn_question1);
        btnQuestion2 = (Button) v.findViewById(R.id.btn_question2);
        btnQuestion3 = (Button) v.findViewById(R.id.btn_question3);
        btnQuestion4 = (Button) v.findViewById(R.id.btn_question4);
        btnQuestion5 = (Button) v.findViewById(R.id.btn_question5);
        btnQuestion6 = (Button) v.findViewById(R.id.btn_question6);

        imgList1 = (ImageView) v.findViewById(R.id.img_lst_compe1);
        imgList2 = (ImageView) v.findViewById(R.id.img_lst_compe2);
        imgList3 = (ImageView) v.findViewById(R.id.img_lst_compe3);
        imgList4 = (ImageView) v.findViewById(R.id.img_lst_compe4);
        imgList5 = (ImageView) v.findViewById(R.id.img_lst_compe5);
        imgList6 = (ImageView) v.findViewById(R.id.img_lst_compe6);

        imgArr = new ImageView[]{imgList1,imgList2,imgList3,imgList4,imgList5,imgList6};
        btnArr = new Button[]{btnQuestion1,btnQuestion2,btnQuestion3,btnQuestion4,btnQuestion5,btnQuestion6};
        for(int i=0; i < numIco; i++){
            imgArr[i].setImageDrawable((getActivity().getResources().getDrawable(R.drawable.ic_palomita)));
            btnArr[i].setEnabled(false);
        }
        imgArr[numIco].setImageDrawable((getActivity().getResources().getDrawable(R.drawable.ic_flecha)));
        btnArr[numIco].setEnabled(true);
    }

    public void asignaClickBotones() {
        goQuestion(btnQuestion1);
        goQuestion(btnQuestion2);
        goQuestion(btnQuestion3);
        goQuestion(btnQuestion4);
        goQuestion(btnQuestion5);
        goQuestion(btnQuestion6);

    }

    /**
     * The framework calls a touch listener only on enabled views, so rows disabled in asignViews
     * do not navigate. The listener acts on the initial press rather than a full click.
     */
    public void goQuestion(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Sets "flagPrevSesion" before the question screen opens, for the code
                        // that reads it later.
                        prefEdit.putBoolean("flagPrevSesion", true);
                        prefEdit.apply();
                        FragmentQuestions fragmentQuestions = new FragmentQuestions();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_fragment_right_in, R.anim.slide_fragment_left_out,
                                R.anim.slide_fragment_left_in, R.anim.slide_fragment_right_out);
                        fragmentQuestions.setArguments(data);
                        transaction.replace(R.id.container_question, fragmentQuestions);
                        transaction.commit();

                        break;
                    }
                }

                // Returning false leaves the touch unconsumed, so the button's normal press and
                // click handling still runs.
                return false;
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus to receive key events at
        // all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only, so a single back press opens the main menu and
                // finishes the host activity once.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Intent i = new Intent(getActivity(), MainMenuActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
                return false;
            }
        } );
    }

    /**
     * The dialog cannot be dismissed by touching outside or by back, so the user must choose.
     * "Enviar" sends the stored answers; "Salir" goes to the main menu and leaves the stored rows
     * untouched for the next visit.
     */
    public void sendPrevResp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("")
                .setMessage("Aún no se han enviado los resultados de tu último juego. ¿Quieres hacerlo ahora?")
                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            sendResulPrevQuestions(lstPregOff);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                })
                .setNegativeButton("Salir", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), MainMenuActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                });


        // Swallow the back key so the dialog can't be dismissed with it
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(false);
        final Dialog d = builder.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        d.show();
    }

    /**
     * The folio is appended after the label text from the layout. The dialog is shown only when a
     * folio arrived and a network is available; otherwise this method shows nothing.
     */
    public void winBoleto(String folio) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.view_boleto, null);
        TextView tvFolioGana = (TextView) v.findViewById(R.id.tv_win_boleto);
        ImageButton imgBtnSalir = (ImageButton) v.findViewById(R.id.imb_rectangle_salir);
        ImageButton imgContinuar = (ImageButton) v.findViewById(R.id.imb_rectangle_continuar);
        String concatenacion = tvFolioGana.getText().toString()+" " + folio;
        tvFolioGana.setText(concatenacion);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final Dialog d = builder.setView(v).create();
        // Both exit buttons route through endRound, so the round state is reset whichever button
        // the user picks.
        if (folio != null && checkNetworkConnection(getContext())) {
            imgBtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endRound(MainMenuActivity.class);
                }
            });
            imgContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the static counter on FragmentNewMainMenu to 6 before ActivityQuestions
                    // starts.
                    FragmentNewMainMenu.contador = 6;
                    endRound(ActivityQuestions.class);
                }
            });
            builder.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(d.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The window attributes are applied after show(), once the dialog window exists, so
            // the ticket view fills the screen.
            d.show();
            d.getWindow().setBackgroundDrawableResource(R.drawable.background_color_dialog);
            d.getWindow().setAttributes(lp);

        }
    }

    //Al obtener boleto: la ronda termina y se pasa al menu o a una nueva ronda
    private void endRound(Class<?> next) {
        // Resets the session flags and both counters so the next screen starts a fresh round. The
        // two tables and the static question list are cleared before this activity finishes.
        prefEdit.putBoolean("flagSesion", false);
        prefEdit.putBoolean("flagIncrement", false);
        prefEdit.putBoolean("flagOportunity", false);
        prefEdit.putBoolean("showAnun", false);
        prefEdit.putInt("conteoPreg", 0);
        prefEdit.putInt("totalAnswer", 0);
        prefEdit.apply();
        dbAux.cleanTableA();
        dbAux.cleanTablePregOff();
        FragmentNewMainMenu.lstPreguntas.clear();
        startActivity(new Intent(getActivity(), next));
        getActivity().finish();
    }

    /**
     * Returns true only when there is an active network that reports itself both connected and
     * available; with no active network it returns false.
     */
    public static boolean checkNetworkConnection(Context context) {

        ConnectivityManager conMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.isAvailable() : false;
    }

    /**
     * The dialog cannot be cancelled, so one of the three buttons must be chosen. Any exception
     * from opening the store page is swallowed. "Mostrar más tarde" stores noRate true, which
     * makes onCreateView show the prompt again when numGames is 0; "No Calíficar" stores false.
     */
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialog);
        builder.setTitle("Califícanos")
                .setMessage("¿Estás disfrutando de La Fortuna del Saber? Tómate un momento para darnos una reseña.")
                .setPositiveButton("Calíficar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackageName = getActivity().getPackageName();
                        try {
                            showPlayStore("https://play.google.com/store/apps/details?id=" + appPackageName, "PlayStore");
                        } catch (Exception e) {
                        }

                    }
                })
                .setNeutralButton("Mostrar más tarde", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefEdit.putBoolean("noRate", true);
                        prefEdit.apply();
                    }
                })
                .setNegativeButton("No Calíficar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefEdit.putBoolean("noRate", false);
                        prefEdit.apply();
                        dialog.dismiss();
                    }

                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows the given page in a WebView inside a dialog with JavaScript enabled. The title reads
     * "Loading..." at first, "Cargando Pagina" when a page starts, and titleSearch when a page
     * finishes; the Close button only dismisses the dialog.
     */
    public void showPlayStore(String urlPage, String titleSearch) {
        final String title = titleSearch;
        final String url = urlPage;

        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.webview_layout, null);

        final WebView web = (WebView) v.findViewById(R.id.web);
        final WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        final EditText edit = (EditText) v.findViewById(R.id.edit);
        final EditText edit2 = (EditText) v.findViewById(R.id.edit2);
        edit.setFocusable(true);
        edit.requestFocus();
        edit2.setFocusable(true);
        edit2.requestFocus();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                alert.setTitle(title);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                alert.setTitle("Cargando Pagina");

            }
        });

        web.loadUrl(url);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

    // METHOD send PrevResult
    public class sendPrevResults extends AsyncTask<Object, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Actualizando");
            dialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog.isShowing()) {

            }

            dialog.dismiss();
        }

        @Override
        protected String doInBackground(Object... param) {
            PreguntasOffline pregOff = (PreguntasOffline) param[0];
            URL url;
            HttpURLConnection conn;
            OutputStream os;
            JSONObject objPetition;
            InputStream is;
            String resp = "";
            try {
                url = new URL("https://service.quizgame.example/Ganale_A_La_Igonorancia.svc/ResultadoPregunta");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                // Output must be enabled before getOutputStream, which also makes the connection
                // send the request as POST with a body.
                conn.setDoOutput(true);
                objPetition = new JSONObject();
                objPetition.put("Fecha", pregOff.getFecha());
                // The competition and participant ids come from static fields on
                // FragmentNewMainMenu, not from the stored row, so they must already be set when
                // the send runs.
                objPetition.put("Id_Concurso", FragmentNewMainMenu.idCompetition);
                objPetition.put("Id_Participante", FragmentNewMainMenu.usrId);
                objPetition.put("Id_Respuesta", pregOff.getIdRespuesta());
                objPetition.put("Id_pregunta", pregOff.getIdPregunta());
                objPetition.put("Puede_Borrar", pregOff.getPuedeBorrar());
                objPetition.put("User_acierto", pregOff.getUsrAcierto());
                objPetition.put("User_error", pregOff.getUsrError());
                objPetition.put("User_like", pregOff.getUsrLike());
                Log.i("PetitionResPregunta", objPetition.toString());

                os = conn.getOutputStream();
                // getBytes() without arguments encodes with the platform default charset.
                os.write(objPetition.toString().getBytes());
                is = conn.getInputStream();
                // Reading the input stream waits for the response; for an HTTP error status
                // getInputStream throws IOException, which lands in the catch below.
                resp = IOUtils.toString(is);
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    // METHOD WinBoleto
    public class WinBoleto extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String folio = null;
            URL url;
            HttpURLConnection conn;
            InputStream is;
            String finalJson=null;
            JSONObject rootJson;
            try {
                // Both ids are inserted into the URL path as plain text, without encoding.
                url = new URL("https://service.quizgame.example/Ganale_A_La_Igonorancia.svc/GetBoleto/idUsuario="+FragmentNewMainMenu.usrId+"/idConcurso="+FragmentNewMainMenu.idCompetition);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                finalJson = IOUtils.toString(is);
//              Convertir el resultado JSON en objetos
                rootJson = new JSONObject(finalJson);
                // getString throws JSONException when "Folio" is missing, so folio stays null in
                // that case as well as on network failure.
                folio = rootJson.getString("Folio");
            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return folio;
        }

    }

}
