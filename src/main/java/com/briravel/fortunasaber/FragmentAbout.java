/*
 * Builds an about screen whose image buttons each lead somewhere else: three swap an informational
 * fragment into the host activity's container, one opens the legal activity, one leaves for the
 * tutorial and one opens a mail chooser. On creation it inflates the layout, stores a
 * back-navigation flag in shared preferences, installs one touch listener per button, tints the
 * status bar and applies custom fonts. The tutorial listener reuses the preference editor created
 * here, so it relies on onCreateView having run first. Every listener acts on the first touch of a
 * gesture and returns false, so the button's own touch handling still runs.
 */
package com.briravel.fortunasaber;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briravel.fortunasaber.InformativeViews.ActivityLegal;
import com.briravel.fortunasaber.InformativeViews.FragmentCosasImportantes;
import com.briravel.fortunasaber.InformativeViews.FragmentCreditos;
import com.briravel.fortunasaber.InformativeViews.FragmentInstruction;
import com.briravel.fortunasaber.TutorialClass.TutorialActivity;

/**
 * A support-library fragment; the fragment manager shows whatever view onCreateView returns.
 */
public class FragmentAbout extends Fragment {

    ImageButton btnContacto;
    ImageButton btnTutorial;
    ImageButton btnCreditos;
    ImageButton btnInstrucciones;
    ImageButton btnLegal;
    ImageButton btnCosasSaber;
    /**
     * Set in onCreateView and reused later by the tutorial listener, so it stays null until the
     * view has been created.
     */
    SharedPreferences.Editor pref;
    /**
     * Name of the private shared-preferences file that both flags are written to; it is public
     * static and not final, so other code can read it or reassign it.
     */
    public static String MAINFILE = "MYFILE";

    /**
     * These headers are only restyled by customFonts and are never otherwise read.
     */
    TextView tvHeaderAbout;
    TextView tvDatos;
    TextView tvTutorial;
    TextView tvInstrucciones;
    TextView tvComentarios;
    TextView tvCreditos;
    TextView tvLegal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        View v = inflater.inflate(R.layout.fragment_about_of, container, false);

        btnCosasSaber = (ImageButton)v.findViewById(R.id.btn_cosas_saber);
        btnContacto = (ImageButton) v.findViewById(R.id.btn_contacto);
        btnLegal = (ImageButton) v.findViewById(R.id.btn_legal);
        btnTutorial = (ImageButton) v.findViewById(R.id.btn_tutorial);
        btnCreditos = (ImageButton) v.findViewById(R.id.btn_creditos);
        btnInstrucciones = (ImageButton) v.findViewById(R.id.btn_intrucciones);
        tvHeaderAbout = (TextView)v.findViewById(R.id.tv_title_header_about);
        tvDatos = (TextView)v.findViewById(R.id.tv_title_datos);
        tvTutorial = (TextView)v.findViewById(R.id.tv_title_tutorial);
        tvInstrucciones = (TextView)v.findViewById(R.id.tv_title_instruccion);
        tvComentarios = (TextView)v.findViewById(R.id.tv_title_comment);
        tvCreditos = (TextView) v.findViewById(R.id.tv_title_creditos);
        tvLegal = (TextView)v.findViewById(R.id.tv_title_legal);

        // One editor is kept for the fragment's life and reused by the tutorial listener.
        pref = getActivity().getSharedPreferences(MAINFILE, Context.MODE_PRIVATE).edit();
        // Written each time the view is created, not just once; apply queues the write
        // asynchronously rather than blocking the UI thread.
        pref.putBoolean("flagBack", true);
        pref.apply();

        // Each helper binds a listener to only the button it is given, so their order does not
        // matter, but every button must already be found above or these calls fail on null.
        sendEmail(btnContacto);
        goLegal(btnLegal);
        goInstruccions(btnInstrucciones);
        goCreditos(btnCreditos);
        goCosasImportantes(btnCosasSaber);
        goTutorial(btnTutorial);

        // setStatusBarColor exists only from API 21, and it takes effect only when the window also
        // draws the system bar backgrounds.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Must follow the findViewById calls because it dereferences every text view field.
        customFonts();

        return v;
    }

    /**
     * Loads two typefaces from the assets folder on every call, gives the header the bold face and
     * the other six titles the regular one.
     */
    public void customFonts(){
        Typeface latoB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Bold.ttf");
        Typeface lato = Typeface.createFromAsset(getActivity().getAssets(), "fonts/LatoLatin-Regular.ttf");

        tvHeaderAbout.setTypeface(latoB);
        tvDatos.setTypeface(lato);
        tvTutorial.setTypeface(lato);
        tvInstrucciones.setTypeface(lato);
        tvComentarios.setTypeface(lato);
        tvCreditos.setTypeface(lato);
        tvLegal.setTypeface(lato);

    }

    /**
     * Saves a tutorialBack flag, starts the tutorial and finishes the host activity, so pressing
     * back from the tutorial will not return to this screen.
     */
    private void goTutorial(ImageButton btnTutorial) {
      btnTutorial.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
              switch (motionEvent.getAction()){
                  case MotionEvent.ACTION_DOWN:
                      // Staged on the shared editor and written with apply before the activity
                      // switch, so the flag is already queued when the host activity finishes.
                      pref.putBoolean("tutorialBack",true);
                      pref.apply();
                      Intent i = new Intent(getActivity(), TutorialActivity.class);
                      startActivity(i);
                      getActivity().finish();
                      break;
              }
              // Returning false leaves the event unconsumed, so the button still gets its
              // pressed-state handling.
              return false;
          }
      });
    }

    /**
     * Replaces the host's frame_menu_ini_container content with a new fragment. The four
     * animations are, in order, enter, exit, pop-enter and pop-exit.
     */
    private void goCosasImportantes(ImageButton btnCosasSaber) {
        btnCosasSaber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        FragmentCosasImportantes fragmentCosasImp = new FragmentCosasImportantes();
                        // This is the manager holding this fragment, so the target container must
                        // be part of the same host activity's layout.
                        FragmentTransaction transacCosasImportantes = getFragmentManager()
                                .beginTransaction();
                        transacCosasImportantes.setCustomAnimations(R.anim.open_translate,R.anim.close_scale
                                ,R.anim.open_scale,R.anim.close_translate);
                        transacCosasImportantes.replace(R.id
                                .frame_menu_ini_container,fragmentCosasImp);
                        // Adding the transaction to the back stack lets the back button restore
                        // this about fragment, played with the pop animations.
                        transacCosasImportantes.addToBackStack(null);
                        transacCosasImportantes.commit();
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Same replace-and-back-stack flow as the other informational buttons, showing the credits
     * fragment instead.
     */
    private void goCreditos(ImageButton btnCreditos) {
        btnCreditos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        FragmentCreditos fragmentCreditos = new FragmentCreditos();
                        FragmentTransaction transacCreditos = getFragmentManager()
                                .beginTransaction();
                        transacCreditos.setCustomAnimations(R.anim.open_translate,R.anim.close_scale
                                ,R.anim.open_scale,R.anim.close_translate);
                        transacCreditos.replace(R.id
                                .frame_menu_ini_container,fragmentCreditos);
                        transacCreditos.addToBackStack(null);
                        transacCreditos.commit();
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Same flow again for the instructions fragment; a new instance is created on every touch.
     */
    private void goInstruccions(ImageButton btnInstruccions) {
        btnInstruccions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        FragmentInstruction fragmentInstruction = new FragmentInstruction();
                        FragmentTransaction transacInstruction = getFragmentManager()
                                .beginTransaction();
                        transacInstruction.setCustomAnimations(R.anim.open_translate,R.anim.close_scale
                                ,R.anim.open_scale,R.anim.close_translate);
                        transacInstruction.replace(R.id
                                .frame_menu_ini_container,fragmentInstruction);
                        transacInstruction.addToBackStack(null);
                        transacInstruction.commit();
                        break;
                }

                return false;
            }
        });
    }


    /**
     * Opens the legal activity without finishing the host, so back returns here, unlike the
     * tutorial button.
     */
    private void goLegal(ImageButton btnLegal) {
        btnLegal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Intent i = new Intent(getActivity(), ActivityLegal.class);
                        startActivity(i);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent with a fixed recipient, two blind-copy recipients, a subject
     * and a starter body, and shows it through a chooser.
     */
    private void sendEmail(ImageButton btnContacto) {
        btnContacto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Intent intentEmail = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to apps that handle email
                        // messages.
                        intentEmail.setType("message/rfc822");
                        intentEmail.putExtra(Intent.EXTRA_EMAIL,new String[]{"info@juego.example"});
                        intentEmail.putExtra(Intent.EXTRA_BCC,new String[]{"equipo@juego.example", "soporte@juego.example"});
                        intentEmail.putExtra(Intent.EXTRA_SUBJECT,"La Fortuna del Saber");
                        intentEmail.putExtra(Intent.EXTRA_TEXT,"Contenido: ");

                        try{
                            // The chooser lets the user pick an app each time. If the launch
                            // throws ActivityNotFoundException, a short toast is shown instead of
                            // crashing.
                            startActivity(Intent.createChooser(intentEmail, "¿Enviar email con...?"));
                        }catch (ActivityNotFoundException e){
                            Toast.makeText(getActivity(),"No existe aplicación para envío de email!",Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

                return false;
            }
        });
    }
}
