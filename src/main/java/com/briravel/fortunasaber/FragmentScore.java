/*
 * Shows the history of the user's friends, or a prompt to share the app when no friend ids are
 * stored. onCreateView reads a comma-separated id list from shared preferences "idFriends" into
 * pals. When the first id is non-empty it runs LoadHistFriends and waits for its result. That task
 * posts the ids with the current user's ids as JSON and parses the reply into HistParticipa rows
 * appended to itemHist. loadFriendsHist then binds itemHist to the list. Otherwise the list is
 * hidden and the share button opens a share dialog with a fixed link.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import models.HistParticipa;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentScore extends Fragment {
    //SharePreference to save and reuse data
    public static String MAINFILE = "MYFILE";

    /**
     * Friend ids split from the stored preference, or a one-element array holding "" when nothing
     * is stored; LoadHistFriends reads it to seed the shared id list.
     */
    String[] pals;
    ListView lstHistFrineds;
    ImageButton btnShareFriends;
    TextView tvMsgNoFriends, tvtitleHistorial;
    ShareDialog shareDialog;
    DrawerListAdapterRanking mAdapter;

    HistParticipa[] histPart;
    /**
     * Created fresh on each onCreateView before the task runs; the task appends to it and the
     * adapter is given this same list.
     */
    ArrayList<HistParticipa> itemHist;

    SharedPreferences pref;
    ArrayList<String> list;

    AccessToken tokenVerify;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inic View
        View v = inflater.inflate(R.layout.fragment_info_friends, container, false);

        lstHistFrineds = (ListView) v.findViewById(R.id.lstv_ranking);
        btnShareFriends = (ImageButton) v.findViewById(R.id.btn_tell_friends);
        tvMsgNoFriends = (TextView) v.findViewById(R.id.tv_msg_no_friends_contest);

        tvtitleHistorial = (TextView) v.findViewById(R.id.title_hist);

        tokenVerify = AccessToken.getCurrentAccessToken();
        pref = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
        // Read once only to test for null or empty; the split below reads the key again.
        String valueStr = pref.getString("idFriends", null);
        Log.i("tokenVerify",tokenVerify.toString());

        // Obtenemos los ids de amigos guardados en el share preferences


        if(valueStr != null && !valueStr.equals("")){
            // Example: "11,22" gives ["11","22"], and "11,22," also gives two elements because
            // split drops trailing empty strings.
            pals = pref.getString("idFriends", null).split(",");
            Log.i("valuelistPAl",pals[0]);
        }
        else{
            // A single empty entry keeps the pals[0] checks and logs below from indexing an empty
            // array.
            pals = new String[1];
            pals[0] = "";
        }


        Log.i("palabras", ""+pals.length);
        Log.i("contentPals", " "+pals[0]);
        Log.i("SizeScoreFaces", " "+FragmentProfile.idUsersFace.size());

        itemHist = new ArrayList<>();
        //Share dialog
        shareDialog = new ShareDialog(this);

         try {

             // Only the first element decides between loading history and showing the share
             // prompt.
             if (!pals[0].equals("")) {

                 // get() blocks until doInBackground returns, so itemHist is already filled when
                 // the adapter is created below.
                 String resp = new LoadHistFriends().execute().get();
                 Log.i("Amigos Hist", resp);

                 //Si la respuesta es diferente a vacia
                 if (!resp.equals("[]")) {
                     loadFriendsHist();
                 }
             }
             else {
                // No stored friends: hide the list and show the message and share button instead.
                lstHistFrineds.setVisibility(View.GONE);
                tvMsgNoFriends.setVisibility(View.VISIBLE);
                btnShareFriends.setVisibility(View.VISIBLE);
                 eventTellFriends(btnShareFriends);
             }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
         }


        //Custom fonts
        customFonts();


        return v;
    }

    /**
     * Needs an attached activity for its assets; applies the semibold face to the title and the
     * regular face to the no-friends message, so it must run after those views are found.
     */
    public void customFonts(){
        //Locate fonts
        Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/LatoLatin-Semibold.ttf" );
        Typeface contentFont = Typeface.createFromAsset( getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf" );


        tvtitleHistorial.setTypeface(font);
        tvMsgNoFriends.setTypeface(contentFont);
    }

    public void loadFriendsHist(){

        // The adapter receives the same itemHist reference the task filled.
        mAdapter = new DrawerListAdapterRanking(getActivity(),itemHist);
        lstHistFrineds.setAdapter(mAdapter);
    }

    public class LoadHistFriends extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            URL mURL;
            // Stays "" when an IOException is thrown before the body is read.
            String resp ="";

            try{
                mURL = new URL("https://service.quiz-backend.example/Ganale_A_La_Igonorancia.svc/AmigosInfoHist");

                HttpURLConnection mConnection = (HttpURLConnection)mURL.openConnection();

                mConnection.setRequestProperty("Content-Type", "application/json");
                mConnection.setRequestMethod("POST");

                // Required so the JSON body can be written to the POST request.
                mConnection.setDoOutput(true);
                JSONObject objPetition = new JSONObject();

                //Evaluando si ya se consultó el listado de ids de amigos
                if(FragmentProfile.idUsersFace.size() == 0){

                    //Usamos los ids guardados en el share preferences
                    if(pals.length > 0){
                        // When the shared list is still empty it is seeded with a copy of pals, so
                        // the ids sent and the ids paired with rows below come from one list. A
                        // list that is already filled is sent as it is and pals is ignored.
                        FragmentProfile.idUsersFace = new ArrayList<String>(Arrays.asList(pals));
                        objPetition.put("FaceIds", new JSONArray(FragmentProfile.idUsersFace));
                        Log.i("ScoreIDUsers", FragmentProfile.idUsersFace.toString());
                    }
                }
                else{
                    objPetition.put("FaceIds", new JSONArray(FragmentProfile.idUsersFace));
                }
                // The caller's own ids come from static fields on other screens.
                objPetition.put("FacebookId", FragmentProfile.faceID);
                objPetition.put("UsuarioID", FragmentNewMainMenu.usrId);

                Log.i("Show JsonScore",objPetition.toString());
                Log.i("PetitionResPregunta", objPetition.toString());

                OutputStream os = mConnection.getOutputStream();
                os.write(objPetition.toString().getBytes());

                // Reading the input stream sends the request; an error status makes
                // HttpURLConnection throw an IOException, which is caught below.
                InputStream mIs = mConnection.getInputStream();
                resp = IOUtils.toString(mIs);

                // Obtenemos el historial de los amigos
                JSONArray arrHistF = new JSONArray(resp);
                JSONObject[] objHistFriends = new JSONObject[arrHistF.length()];

                histPart = new HistParticipa[arrHistF.length()];

                //Recorriendo json de resultado
                for(int i=0; i<arrHistF.length(); i++ ){

                    objHistFriends[i] = arrHistF.getJSONObject(i);
                    histPart[i] = new HistParticipa();

                    //Assigning data
                    histPart[i].setNombreUsuario( objHistFriends[i].getString("NombreUsuario"));
                    histPart[i].setBolTotal(objHistFriends[i].getInt("TotBoletos"));
                    histPart[i].setIntentoHist(objHistFriends[i].getInt("TotParticipa"));
                    histPart[i].setNombreConcurso(objHistFriends[i].getString("NombreConcurso"));
                    // The i-th result is paired with the i-th id by position. The reply must list
                    // friends in the same order as the ids sent, and in no greater number.
                    histPart[i].setIdFacebook(FragmentProfile.idUsersFace.get(i));

                    //Inserting array
                    itemHist.add(histPart[i]);

                }

            }
            catch(IOException e){
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }


            // Returned even when parsing failed, so the caller sees the raw text.
            return resp;
        }
    }

    /**
     * Only wired in the no-friends branch; each click calls launchLoginFb.
     */
    public void eventTellFriends(ImageButton btnS){

        //Button Share events
        btnS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchLoginFb();

            }
        });
    }

    public void launchLoginFb(){

        // When canShow reports that link content cannot be shown, the click does nothing.
        if(ShareDialog.canShow(ShareLinkContent.class)== true){

            ShareLinkContent lnkContent = new ShareLinkContent.Builder()
                    .setContentTitle("¡Atrevete a jugar la Fortuna del Saber y gana fabulosos premios con tu conocimiento!")
                    .setContentDescription("Yo ya estoy participando en La Fortuna del Saber, baja la aplicación.")
                    .setContentUrl(Uri.parse("http://www.quiz-game.example/"))
                    .build();

            shareDialog.show(lnkContent);
        }
    }

}
