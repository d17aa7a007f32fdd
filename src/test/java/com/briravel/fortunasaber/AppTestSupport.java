package com.briravel.fortunasaber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import gameserver.GameServer;

import org.apache.commons.io.IOUtils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a fresh game server stand-in and Facebook stand-in for each test, and the app's
 * own screens driven as a user would drive them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected GameServer server;

    @Before
    public void startStandIns() {
        server = GameServer.start();
        FacebookSdk.reset();
        // A phone starts each app run with its classes loaded anew.
        MainActivity.tokenData = null;
        MainMenuActivity.tokenNew = "";
        FragmentNewMainMenu.contador = 0;
    }

    /** Runs the main thread's pending work, timers included, for the given seconds. */
    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next activity the app started, after letting its timers run. */
    protected static Intent nextStarted() {
        idle(2);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the activity the app started next, checking it is the expected one. */
    protected static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** What a text view, a form field or a list of choices shows. */
    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText().getText().toString()
                : v instanceof Spinner ? String.valueOf(((Spinner) v).getSelectedItem()) : ((TextView) v).getText().toString();
    }

    protected static void type(TextInputLayout field, String text) {
        field.getEditText().setText(text);
    }

    /** A finger down and up on the view, for the screens that act on touch rather than click. */
    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(1);
    }

    /** Every call to the game's server fails to connect, as with the server unreachable, until serverUp(). */
    protected static void serverDown() {
        System.setProperty("gameserver.port", "1");
    }

    protected void serverUp() {
        System.setProperty("gameserver.port", String.valueOf(server.port()));
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        idle(1);
        return ShadowDialog.getLatestDialog();
    }

    /** Posts a JSON body to an operation of the game's server, as the app does. */
    protected static String post(String operation, JSONObject body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Utilities.WS_URL + "/" + operation).openConnection();
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    /** Gets an operation of the game's server, as the app does. */
    protected static String get(String operation) throws Exception {
        return IOUtils.toString(new URL(Utilities.WS_URL + "/" + operation), "UTF-8");
    }

    /** An account on the game's server, made as the new-account screen makes it. */
    protected static void registerOnServer(String name, String password) throws Exception {
        post("IOSRegistro", new JSONObject().put("User_IdFacebook", "").put("User_Name", name)
                .put("User_OS", 1).put("User_Password", password).put("User_Token", ""));
    }

    /** A round won on the game's server as the app plays it: participation, six right answers, the ticket's folio. */
    protected String winTicket(String name) throws Exception {
        int id = server.user(name).getInt("id");
        post("RegistraParticipante", new JSONObject("{Concurso:7,Fallos:0,Intentos:1,BolConsecutivo:0}").put("Participante", id));
        JSONArray qs = new JSONObject(post("ObtenerPreguntas", new JSONObject("{Id_concurso:7,NPreguntas:6}")
                .put("Id_usuario", id))).getJSONArray("LstPregSesion");
        for (int i = 0; i < qs.length(); i++) {
            post("ResultadoPregunta", new JSONObject("{Id_Concurso:7,Puede_Borrar:0,User_acierto:1,User_error:0,User_like:0}")
                    .put("Id_Participante", id).put("Id_pregunta", qs.getJSONObject(i).getInt("Pregunta_id"))
                    .put("Id_Respuesta", qs.getJSONObject(i).getString("Id_RespCorrect")));
        }
        return new JSONObject(get("GetBoleto/idUsuario=" + id + "/idConcurso=7")).getString("Folio");
    }

    /** Fills in the log-in screen and taps its button. */
    protected static MainActivity tapLogIn(String name, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type((TextInputLayout) login.findViewById(R.id.txtI_user_name), name);
        type((TextInputLayout) login.findViewById(R.id.txtI_user_pass), password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the log-in screen and opens the main menu it leads to. */
    protected static MainMenuActivity logIn(String name, String password) {
        tapLogIn(name, password);
        return follow(MainMenuActivity.class);
    }

    /** A new player, registered and logged in, on the main menu. */
    protected static MainMenuActivity newPlayer(String name) throws Exception {
        registerOnServer(name, "clave123");
        return logIn(name, "clave123");
    }
}
