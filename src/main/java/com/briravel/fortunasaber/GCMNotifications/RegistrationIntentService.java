/*
 * Fetches the device's notification token on the IntentService worker thread and publishes it
 * twice: in the static MainActivity.tokenData, which LoginUser sends, and under storeToken in
 * MYFILE, which MainActivity.onCreate reads back on a later launch. A failed fetch is only logged,
 * and both earlier values stay as they were.
 */
package com.briravel.fortunasaber.GCMNotifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.briravel.fortunasaber.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Obtiene el token del dispositivo para las notificaciones y lo guarda donde la app lo lee:
 * la preferencia storeToken (RegistraDispositivo) y MainActivity.tokenData (registro).
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Has to match the file name MainActivity reads ("MYFILE"), or the stored token is never found
     * there.
     */
    public static String MAINFILE = "MYFILE";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.i(TAG, "GCM Registration Token: " + token);

            MainActivity.tokenData = token;
            SharedPreferences.Editor prefEdit = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();
            prefEdit.putString("storeToken", token);
            prefEdit.apply();
        } catch (IOException e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
