/*
 * Shows a dialog that cannot be dismissed and asks the user to update the app. Its single button
 * opens this package's store listing through a market: URI, or through the web listing URL if no
 * app can open that URI. The activity finishes in either case.
 */
package com.briravel.fortunasaber;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;

public class UpdateActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUpdateApp();
    }

    public void showUpdateApp() {
        // ContextThemeWrapper applies the myDialog style to the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style
                .myDialog));
        builder.setTitle("Nueva versión disponible");
        builder.setMessage("¡Tenemos una nueva versión disponible en Play Store! Por favor actualiza visitando la tienda.");
        builder.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Builds the listing address from this app's package name, so the link follows the
                // installed package.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    finish();
                } catch (ActivityNotFoundException anfe) {
                    // Used when no installed app handles the market: scheme; the web URL opens in
                    // whatever app handles https links.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    finish();
                }
            }
        });

        AlertDialog alerta = builder.create();

        // Back presses and outside taps are ignored, so the button is the only way out of the
        // dialog.
        alerta.setCancelable(false);

        alerta.show();
    }
}
