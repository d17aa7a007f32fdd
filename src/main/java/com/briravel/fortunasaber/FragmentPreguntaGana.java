/*
 * Asks the user the first pending prize question and, if the answer is right, registers it with
 * the web service to learn whether a prize was won. onCreateView loads the question from
 * FragmentPremios.lstPregGana, shuffles its three answers onto the buttons, and records each
 * answer text's id in tableResp. A button press finds where the correct answer landed; a wrong
 * choice shows the failure dialog without any network call. A right choice stores the answer id in
 * idResp and runs RegisterQuestion, blocking until it returns. The result then picks the win
 * dialog, the failure dialog, or a connection-lost toast.
 */
package com.briravel.fortunasaber;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import models.Preguntas;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPreguntaGana extends Fragment implements View.OnClickListener{

    String respCorrect,auxR1,auxR2,boletoFolio;
    Button btnResp1,btnResp2,btnResp3;
    private int idResp1,idResp2,idRespCorrect;
    /**
     * Maps each answer text to its answer id, so a pressed button's label can be turned back into
     * an id. If two answers share the same text, the later put wins and both resolve to the same
     * id.
     */
    private Hashtable tableResp;
    SharedPreferences pref;
    /**
     * Answer id as text, written just before RegisterQuestion runs and parsed back to an int
     * inside it.
     */
    String idResp;TextView tvPregunta,tvHeader,tvTitle;
    String[] reOrderResp;
    private static String MAINFILE = "MYFILE";
    int idPregunta;
    private static String MSGGANA="Felicidades Ganaste Premio";
    /**
     * Kept as a field, so if no shuffled entry matched, the position from an earlier call would be
     * reused.
     */
    int auxPosCorrect = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pregunta_gana_premio, container, false);
        btnResp1 = (Button)rootView.findViewById(R.id.btn_resp1_gana);
        btnResp2 = (Button)rootView.findViewById(R.id.btn_resp2_gana);
        btnResp3 = (Button)rootView.findViewById(R.id.btn_resp3_gana);
        tvPregunta = (TextView)rootView.findViewById(R.id.tv_pregunta_gana);
        tvHeader = (TextView)rootView.findViewById(R.id.tv_header_pregunta_gana);
        tvTitle = (TextView)rootView.findViewById(R.id.tv_title_pregunta_gana);
        pref = getActivity().getSharedPreferences(MAINFILE,Context.MODE_PRIVATE);
        // Ticket folio sent with the answer. It is null when the preferences file has no "folio"
        // entry.
        boletoFolio = pref.getString("folio",null);

        tableResp = new Hashtable();
        loadInfoPregunta(FragmentPremios.lstPregGana);
        btnResp1.setOnClickListener(this);
        btnResp2.setOnClickListener(this);
        btnResp3.setOnClickListener(this);

        customFonts();

        return rootView;
    }

    public void customFonts(){
        Typeface pregFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Semibold.ttf");
        tvTitle.setTypeface(pregFont);
        tvPregunta.setTypeface(pregFont);
        tvHeader.setTypeface(pregFont);
        btnResp1.setTypeface(pregFont);
        btnResp2.setTypeface(pregFont);
        btnResp3.setTypeface(pregFont);
    }

    /**
     * Método para cargar informacion correspondiente de las preguntas de pendientes al usuario
     */
    private void loadInfoPregunta(ArrayList<Preguntas> lstPregGana) {

        // Only the first question in the list is used; an empty list makes get(0) throw here and
        // the view is never created.
        tvPregunta.setText(lstPregGana.get(0).getPregunta());
        respCorrect = lstPregGana.get(0).getRespCorrect();
        auxR1 = lstPregGana.get(0).getRespPreg1();
        auxR2 = lstPregGana.get(0).getRespPreg2();
        idPregunta = lstPregGana.get(0).getPreguntaId();
        idResp1 = lstPregGana.get(0).getIdResp1();
        idResp2 = lstPregGana.get(0).getIdResp2();
        idRespCorrect = lstPregGana.get(0).getIdRespCorrect();

        // The shuffle decides which button holds which answer. reOrderResp keeps that order so the
        // correct position can be found again on click.
        reOrderResp = randomResp(auxR1,auxR2,respCorrect);
        btnResp1.setText(reOrderResp[0]);
        btnResp2.setText(reOrderResp[1]);
        btnResp3.setText(reOrderResp[2]);

        tableResp.put(respCorrect,idRespCorrect);
        tableResp.put(auxR1,idResp1);
        tableResp.put(auxR2,idResp2);

    }

    /**
     * Se realiza un algoritmo para que las respuestas se muestren de forma aleatoria
     * y no vaya a ser constante donde se mostraran las respuestas
     */
    private String[] randomResp(String auxR1, String auxR2, String respCorrect) {

        Random rnd = new Random();
        String[] anws = {auxR1,auxR2,respCorrect};

        // Fisher–Yates shuffle: walking from the end, each slot swaps with a random slot at or
        // before it. For three answers, i=2 picks an index from 0–2 and i=1 from 0–1, which gives
        // 3×2 = 6 equally likely orders.
        for (int i = anws.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            String temp = anws[index];
            anws[index] = anws[i];
            anws[i] = temp;
        }

        return anws;
    }

    @Override
    public void onClick(View v) {

        // Each button passes its 1-based position and current label. Any exception from the check
        // or the blocking request is only printed, so the screen stays as it was.
        switch (v.getId()){
            case R.id.btn_resp1_gana:
                try {
                    getRespuestaCorrecta(1,btnResp1.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.btn_resp2_gana:
                try {
                    getRespuestaCorrecta(2,btnResp2.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.btn_resp3_gana:
                try {
                    getRespuestaCorrecta(3,btnResp3.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Método el cual nos ayuda a obtener la respuesta correcta para mandar el envio al servicio web
     * @param respUsuario posición (1-3) del botón elegido por el usuario
     * @param txtResp texto de la respuesta elegida
     */
    private void getRespuestaCorrecta(int respUsuario,String txtResp) throws ExecutionException, InterruptedException {

        String auxCorrect = respCorrect;

        // Finds the 1-based button holding the correct text. For example, with order {R1, R2,
        // correct} the match is at index 2, so posCorrect is 3. Text equality is used, so an
        // answer with the same text as the correct one, placed earlier, would be found first.
        for(int i = 0;i < reOrderResp.length; i++) {
            if (auxCorrect.equals(reOrderResp[i])) {
                auxPosCorrect=i+1;
                break;
            }
        }

        int posCorrect = auxPosCorrect;
        // All three cases do the same thing. Only a press on the matching position reaches the
        // server; any other press goes straight to showFailPrice.
        switch (posCorrect){
            case 1:
                if(respUsuario == posCorrect){
                    if(checkNetworkConnection(getContext())){
                        // The id must be in idResp before the task starts, because
                        // RegisterQuestion reads the field rather than taking a parameter.
                        idResp = tableResp.get(txtResp).toString();
                        // Blocks the UI thread until the POST completes. A null result means the
                        // request failed. Otherwise the service's reply must contain MSGGANA for
                        // the win dialog to show; any other reply counts as a loss.
                        String registerPreg = new RegisterQuestion().execute().get();
                        if(registerPreg == null){ Toast.makeText(getActivity(),"Se perdió la conexión a internet.",Toast.LENGTH_SHORT).show();}
                        else if(registerPreg.contains(MSGGANA)){ showWinPrice();}else{showFailPrice();}

                    }else{
                        Toast.makeText(getActivity(),"Se perdió la conexión a internet.",Toast.LENGTH_SHORT).show();
                    }

                }else{
                    showFailPrice();
                }
                break;
            case 2:
                if(respUsuario == posCorrect){
                    if(checkNetworkConnection(getContext())){
                        idResp = tableResp.get(txtResp).toString();
                        String registerPreg = new RegisterQuestion().execute().get();
                        if(registerPreg == null){ Toast.makeText(getActivity(),"Se perdió la conexión a internet.",Toast.LENGTH_SHORT).show();}
                        else if(registerPreg.contains(MSGGANA)){ showWinPrice();}else{showFailPrice();}

                    }else{
                        Toast.makeText(getActivity(),"Se perdió la conexión a internet.",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    showFailPrice();
                }
                break;
            case 3:
                if(respUsuario == posCorrect){
                    if(checkNetworkConnection(getContext())){
                        idResp = tableResp.get(txtResp).toString();
                        String registerPreg = new RegisterQuestion().execute().get();
                        if(registerPreg == null){ Toast.makeText(getActivity(),"Se perdió la conexión a internet.",Toast.LENGTH_SHORT).show();}
                        else if(registerPreg.contains(MSGGANA)){showWinPrice();}else{showFailPrice();}

                    }else{
                        Toast.makeText(getActivity(),"Se perdió la conexión a internet.",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    showFailPrice();
                }
                break;
        }

    }

    /**
     * Dialog for Congratulations if you win
     */
    private void showWinPrice() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.view_gano_premio,null);
        ImageButton imBtnSalir = (ImageButton)v.findViewById(R.id.imb_salir_premio);

        // Connectivity is checked again here. If it has dropped, no dialog appears at all, even
        // though the win was already registered.
        if(checkNetworkConnection(getContext())){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            imBtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the prize screen restarts MainMenuActivity and finishes the current
                    // activity, so the user cannot go back to this question.
                    Intent i = new Intent(getActivity(), MainMenuActivity.class);
                    startActivity(i);
                    getActivity().finish();

                }
            });

            Dialog d = builder.setView(v).create();
            // Copies the dialog window's attributes and widens them to full screen. They are
            // applied after show(), once the window exists.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(d.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            d.show();
            d.setCancelable(false);
            d.getWindow().setBackgroundDrawableResource(R.drawable.background_color_premio);
            d.getWindow().setAttributes(lp);

        }
    }

    /**
     * Shown for both a wrong choice and a reply without the win message. It cannot be cancelled,
     * only dismissed with Aceptar, which leaves the question on screen with its buttons still
     * active.
     */
    private void showFailPrice() {

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("¡Fallaste!");
            alertDialog.setMessage("Pero no te desanimes, sigue participando en los concursos para tener nuevas oportunidades de ganar un premio.");
            alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
    }

    /**
     * Método para verificar la conexión a internet y poder registrar la respuesta de la pregunta
     * cuando el usuario gane
     */
    public boolean checkNetworkConnection(Context mContext) {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return netInfo.isAvailable();
        } else {
            return false;
        }

    }

    /**
     * Clase asyncTask para la petición al servicio para registrar la información
     * de la pregunta que se a elegido por parte del usuario, solo que en este caso
     * si gana.
     */

    public class RegisterQuestion extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

                String resp = null;
                try {
                    JSONObject objPetition = new JSONObject();
                    // idResp holds the text of an Integer looked up in tableResp, so it parses
                    // back to the same number.
                    int idRes=Integer.parseInt(idResp);
                    URL url = new URL("https://service.manager.quizapp.example/Ganale_A_La_Igonorancia.svc/RegistraPreguntaGana");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);

                    // The body has three keys, FolioBoleto, IdPregunta and IdResp, taken from the
                    // shared prefs and the fields set by loadInfoPregunta and
                    // getRespuestaCorrecta.
                    objPetition.put("FolioBoleto",boletoFolio);
                    objPetition.put("IdPregunta",idPregunta);
                    objPetition.put("IdResp",idRes);

                    Log.i("JsonBodyDataCon: ",objPetition.toString());
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(objPetition.toString().getBytes());
                    // Reading the response is what completes the request. Its raw body is returned
                    // for the caller to search for the win message.
                    InputStream inputStream = conn.getInputStream();
                    resp = IOUtils.toString(inputStream);
                    Log.i("InfoREsp",resp);

                } catch (IOException e) {
                    System.out.println("Unable to send the message.");
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // Stays null if any I/O or JSON step threw, which the caller reports as a lost
            // connection.
            return resp;
        }
    }
}
