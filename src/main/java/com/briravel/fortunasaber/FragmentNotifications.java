/*
 * Lists the signed-in user's notifications, opens one in a dialog and marks it read on the server,
 * and deletes a row on the server when it is swiped away. onCreateView runs LoadNotify and blocks
 * on its result; that task fills itemList, which the adapter then wraps. The swipe and click
 * handlers pass the id of the row being acted on to DeleteMsg and ReadMsg through the idEliminaNot
 * and idNotifica fields. Each of these tasks is started and awaited with get(), so the field is
 * always set before the request reads it. Marking a notification read also lowers
 * FragmentNewMainMenu.totalPendingNot and stores the new count in shared preferences.
 */
package com.briravel.fortunasaber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import models.Notificacion;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment donde se cargan las notificaciones a favor del usuario.
 */

public class FragmentNotifications extends Fragment {

    NotificationAdapter mAdapter;
    private ListView mListView;
    /**
     * Filled by LoadNotify on its worker thread and shown by the adapter; onCreateView waits for
     * the task to finish before it builds the adapter, so the list is complete by then.
     */
    private ArrayList<Notificacion> itemList;
    Notificacion[] notyUser;
    TextView tvNoNotifica,tvHeaderNoti;
    /**
     * Used only to store the "notifyPending" count after a notification is marked read.
     */
    SharedPreferences.Editor prefEdit;
    public static String MAINFILE = "MYFILE";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        mListView = (ListView)v.findViewById(R.id.lst_content);
        tvNoNotifica = (TextView)v.findViewById(R.id.tvnoNotifica);
        itemList = new ArrayList<>();
        tvHeaderNoti = (TextView)v.findViewById(R.id.tv_title_header_notifica);
        prefEdit = getActivity().getSharedPreferences(MAINFILE,Context.MODE_PRIVATE).edit();

        try {

            // get() blocks the UI thread until the whole list has been fetched and parsed. If the
            // request fails the result is null, which does not equal "[]", so the else branch runs
            // with whatever itemList holds, possibly nothing.
            String result = new LoadNotify().execute().get();
            // Only an exactly empty JSON array shows the "no notifications" text; the list and its
            // handlers are then never set up.
            if("[]".equals(result)){
                tvNoNotifica.setVisibility(View.VISIBLE);
                Log.i("NotyfiResp", result);
            }else{
                tvNoNotifica.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
                loadNotifications();
                executeSwipe();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Status bar colouring exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        customFonts();

        return v;
    }

    public void customFonts(){
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Bold.ttf");
        tvHeaderNoti.setTypeface(font);
    }

    public void executeSwipe(){

        // Connectivity is checked once, when the handlers are installed. With no network, no swipe
        // or click handler is attached, and the list stays inert until the view is created again.
        if(checkNetworkConnection(getContext())){
            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            mListView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    // Records which notification is about to be swiped so that
                                    // DeleteMsg can send its id. Returning true makes every row
                                    // dismissable.
                                    idEliminaNot=mAdapter.getItem(position).getIdNotificacion();
                                    Log.i("idNotifica", "" + idEliminaNot);
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    // Positions arrive sorted high to low, so removing one does
                                    // not shift the index of those still to be removed.
                                    for (int position : reverseSortedPositions) {
                                        mAdapter.remove(mAdapter.getItem(position));
                                    }
                                     try {
                                         // Sends one delete, for the id last recorded by
                                         // canDismiss. The response is not checked, so the row
                                         // stays removed even if the server call fails.
                                         String resp = new DeleteMsg().execute().get();
                                     } catch (InterruptedException e) {
                                         e.printStackTrace();
                                     } catch (ExecutionException e) {
                                         e.printStackTrace();
                                     }
                                    mAdapter.notifyDataSetChanged();

                                }
                            });
            mListView.setOnTouchListener(touchListener);

            // Ignore swipes while the ListView is scrolling.
            mListView.setOnScrollListener(touchListener.makeScrollListener());

            // Show the notification content and mark it as read
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                    b.setTitle(mAdapter.getItem(position).getAsuntoNoti())
                            .setMessage(mAdapter.getItem(position).getContenidoNoti())
                            .setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {

                                        // A true status means unread: LoadNotify gives those rows
                                        // the closed-envelope icon. Already-read rows skip the
                                        // server call.
                                        if(mAdapter.getItem(position).getStatus()){
                                            idNotifica=mAdapter.getItem(position).getIdNotificacion();
                                            if(checkNetworkConnection(getContext())){
                                                String data = new ReadMsg().execute().get();
                                                // A null response means the request threw, so the
                                                // status and pending count are left as they were.
                                                if(data == null){ Toast.makeText(getActivity(),"Se perdio la conexión a internet.",Toast.LENGTH_SHORT).show(); return; }
                                                mAdapter.getItem(position).setStatus(false);
                                                // Decrement and persist happen together, so the
                                                // shared counter and the stored "notifyPending"
                                                // value stay equal.
                                                FragmentNewMainMenu.totalPendingNot = FragmentNewMainMenu.totalPendingNot - 1;
                                                prefEdit.putInt("notifyPending", FragmentNewMainMenu.totalPendingNot);
                                                prefEdit.apply();
                                                Log.i("Notification Read", data);
                                            }else{
                                                Toast.makeText(getActivity(),"Se perdio la conexión a internet.",Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                    b.setCancelable(false);
                    b.show();
                    // The icon switches to the open envelope as soon as the row is tapped, before
                    // the dialog is closed and whether or not the read request later succeeds.
                    mAdapter.getItem(position).setIconStatus(R.drawable.ic_sobre_abierto);
                    mAdapter.notifyDataSetChanged();

                }
            });
        }else{
            Toast.makeText(getActivity(), "Se perdió la conexión a internet, por favor verifica.", Toast.LENGTH_SHORT).show();
        }

    }

    // Loading Notifications in AdapterView
    private void loadNotifications() {

        mAdapter = new NotificationAdapter(getActivity(),itemList);
        mListView.setAdapter(mAdapter);

    }


    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available. For example, a network that is connected but not available gives false.
     */
    private static boolean checkNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return netInfo.isAvailable();
        }
        return false;
    }

    /**
     * Hand-off slots between the UI callbacks and the request tasks. Each is written just before
     * its task runs.
     */
    int idEliminaNot,idNotifica;

    /**
     * Asks the service to delete notification idEliminaNot for FragmentNewMainMenu.usrId. Returns
     * the raw response body, or null if the connection or read throws.
     */
    public class DeleteMsg extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String resp = null;
            try {
                URL url = new URL("https://service.manager.quizapp.example/Ganale_A_La_Igonorancia.svc/EliminarMsg/idUsuario="+ FragmentNewMainMenu.usrId+"/idNotificacion="+idEliminaNot);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);
                Log.i("DeleteNotify", resp);

            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            }
            return resp;
        }

    }

    /**
     * Asks the service to mark notification idNotifica as read for the current user. Returns the
     * response body, or null on an I/O failure; the click handler relies on that null.
     */
    public class ReadMsg extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String resp = null;
            try {
                URL url = new URL("https://service.manager.quizapp.example/Ganale_A_La_Igonorancia.svc/MsgLeido/idUsuario="+ FragmentNewMainMenu.usrId+"/idNotificacion="+idNotifica);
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

    /**
     * Async para cargar la notificación correspondiente del usuario
     */
    public class LoadNotify extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String resp = null;
            try {
                // Fetches the user's whole notification list as a JSON array in a single GET.
                URL url = new URL("https://service.manager.quizapp.example/Ganale_A_La_Igonorancia.svc/GetListNotificacion/idUsuario="+FragmentNewMainMenu.usrId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                resp = IOUtils.toString(inputStream);
                JSONArray notiArr = new JSONArray(resp);
                JSONObject[] objNotify = new JSONObject[notiArr.length()];

                notyUser = new Notificacion[notiArr.length()];

                // Each array element must carry Asunto, Contenido, Fecha, Status and
                // IdNotificacion. A missing or mistyped field raises JSONException, which stops
                // the loop and leaves only the earlier items in itemList, while the raw body is
                // still returned.
                for(int i = 0;i < notiArr.length(); i++){

                    notyUser[i] = new Notificacion();
                    objNotify[i] = notiArr.getJSONObject(i);
                        notyUser[i].setAsuntoNoti(objNotify[i].getString("Asunto"));
                        notyUser[i].setContenidoNoti(objNotify[i].getString("Contenido"));
                        notyUser[i].setFechaNoti(objNotify[i].getString("Fecha"));
                        notyUser[i].setStatus(objNotify[i].getBoolean("Status"));
                        // Status false (already read) gets the open-envelope icon; true gets the
                        // closed one.
                        if(!notyUser[i].getStatus()){notyUser[i].setIconStatus(R.drawable.ic_sobre_abierto);}else{notyUser[i].setIconStatus(R.drawable.ic_sobre_cerrado);};
                        notyUser[i].setIdNotificacion(objNotify[i].getInt("IdNotificacion"));
                        itemList.add(notyUser[i]);
                }

            } catch (IOException e) {
                System.out.println("Unable to send the message.");
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The caller compares this raw body, not the parsed list, with "[]" to decide whether
            // anything is shown.
            return resp;
        }


    }
}
