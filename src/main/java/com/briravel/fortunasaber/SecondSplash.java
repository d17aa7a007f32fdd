/*
 * Shows a full-screen splash, then after 1.5 seconds opens the screen chosen by flags in the
 * shared preferences file and finishes itself.
 */
package com.briravel.fortunasaber;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.briravel.fortunasaber.TutorialClass.TutorialActivity;

public class SecondSplash extends AppCompatActivity {
    private Handler mHandler;
    private static String MAINFILE = "MYFILE";
    SharedPreferences pref;
    /**
     * Both flags default to true when their keys are absent, so a first launch goes to the
     * tutorial.
     */
    boolean flag = true, flagTuto =true;
    int userIdComp=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.second_splash);

        mHandler = new Handler();
        pref = getSharedPreferences(MAINFILE,Context.MODE_PRIVATE);

        flag = pref.getBoolean("flag",true);
        flagTuto = pref.getBoolean("flagTuto",true);
        userIdComp = pref.getInt("userId",0);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // flagTuto decides first and opens the tutorial; otherwise a false flag opens the
                // main menu, and MainActivity opens in every other case.
                if (flagTuto) {
                    Intent i = new Intent(SecondSplash.this, TutorialActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }else if (!flag){
                    Intent i = new Intent(SecondSplash.this, MainMenuActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }else{
                    Intent i = new Intent(SecondSplash.this, MainActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        }, 1500);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending delayed navigation, which would otherwise still open the next screen
        // after the user has left.
        mHandler.removeCallbacksAndMessages(null);
        finish();

    }
}
