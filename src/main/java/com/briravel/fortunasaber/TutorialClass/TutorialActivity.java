/*
 * Tutorial screen whose single button decides the next screen from values in MYFILE. A press
 * clears flagTuto. It then opens MainMenuActivity when tutorialBack is set (and clears that too),
 * MainActivity when flag is true or missing, and MainMenuActivity otherwise. The edits are applied
 * before the next activity starts and this one finishes.
 */
package com.briravel.fortunasaber.TutorialClass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.briravel.fortunasaber.MainActivity;
import com.briravel.fortunasaber.MainMenuActivity;
import com.briravel.fortunasaber.R;

/**
 * Tutorial: explica el juego la primera vez que se abre la app, o cuando se pide desde Acerca de.
 */
public class TutorialActivity extends AppCompatActivity {

    public static String MAINFILE = "MYFILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Button btnContinuar = (Button) findViewById(R.id.btn_tutorial_continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences(MAINFILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEdit = pref.edit();
                prefEdit.putBoolean("flagTuto", false);

                Intent i;
                if (pref.getBoolean("tutorialBack", false)) {
                    // Abierto desde Acerca de, que cerro el menu principal
                    prefEdit.putBoolean("tutorialBack", false);
                    i = new Intent(TutorialActivity.this, MainMenuActivity.class);
                } else if (pref.getBoolean("flag", true)) {
                    i = new Intent(TutorialActivity.this, MainActivity.class);
                } else {
                    i = new Intent(TutorialActivity.this, MainMenuActivity.class);
                }
                prefEdit.apply();
                startActivity(i);
                finish();
            }
        });
    }
}
