/*
 * Drives the account screens end to end under Robolectric, covering a new account, log-in and
 * log-out, the main menu's contest and prize levels, inviting friends and sending the push token.
 * Each test acts as a user would, with clicks, touches and typed fields. It then opens whatever
 * activity the app started next through follow(), so every test depends on the app starting
 * activities in the order asserted. The server object from the base class is read back, through
 * its stored accounts and the last request per operation, to confirm that what a screen did also
 * reached the server.
 */
package com.briravel.fortunasaber;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.briravel.fortunasaber.GCMNotifications.RegistrationIntentService;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import models.LevelPremios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New account, log in and out, main menu, invite friends and the push token. */
public class AccountMenuTest extends AppTestSupport {

    /**
     * The expected store page address: the Facebook share link is this value plus a language
     * parameter, and the shared text must end with it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.briravel.fortunasaber";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The new-account screen is reached the way a user reaches it, from the register button of the
     * log-in activity; follow() fails the test if anything other than NewRegistro starts next.
     */
    private static NewRegistro openNewAccount() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_registro).performClick();
        return follow(NewRegistro.class);
    }

    /**
     * All three fields are typed before a single click on send, so each call is one full
     * submission; calling it again on the same screen overwrites the previous entries.
     */
    private static void fill(NewRegistro screen, String name, String pass, String confirm) {
        type((TextInputLayout) screen.findViewById(R.id.txtI_user_name), name);
        type((TextInputLayout) screen.findViewById(R.id.txtI_user_pass), pass);
        type((TextInputLayout) screen.findViewById(R.id.txtI_user_confirm_pass), confirm);
        screen.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Reads the EditText inside a TextInputLayout; an id naming any other kind of view throws
     * ClassCastException.
     */
    private static String field(Activity screen, int id) {
        return ((TextInputLayout) screen.findViewById(id)).getEditText().getText().toString();
    }

    /**
     * The row view comes from the adapter rather than from the list's children, so this works
     * before the ListView has been laid out; the position also serves as the row id, and idle(1)
     * lets the dialog or activity that the click opens get posted.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(1);
    }

    /**
     * Returns the drawable resource the status icon was created from, so rows are compared by
     * their R.drawable constants rather than by pixels.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgv_icon_status)).getDrawable()).getCreatedFromResId();
    }

    /** An installed app with an ACTION_SEND text/plain activity, as a phone's share targets are. */
    private static void installSendApp(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents that the package manager resolves with MATCH_DEFAULT_ONLY match only
        // filters that carry CATEGORY_DEFAULT, so without this line the app would not see the fake
        // app as a send target.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void newAccountLeadsToLogInWithBothFieldsFilled() throws Exception {
        NewRegistro screen = openNewAccount();
        // Opening the form alone starts the push-registration service, before anything is typed;
        // the token test below relies on this started service.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        fill(screen, "Marisol", "clave1", "clave1");
        AlertDialog done = (AlertDialog) latestDialog();
        assertEquals("Registro completo", text(done.getWindow().getDecorView(), android.R.id.message));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivity login = follow(MainActivity.class);
        assertEquals("Marisol", field(login, R.id.txtI_user_name));
        assertEquals("clave1", field(login, R.id.txtI_user_pass));
        // The server stores the password exactly as it was typed, which is why a plain string
        // comparison works.
        assertEquals("clave1", server.user("Marisol").getString("password"));
    }

    @Test
    public void newAccountRefusalsAndFacebookName() throws Exception {
        // Creates on the server the name that the duplicate-name case uses.
        registerOnServer("Tomado", "clave123");
        NewRegistro screen = openNewAccount();
        String[][] cases = {
                {"", "", "", "Datos incompletos. Revisa los campos incorrectos."},
                {"Marisol", "clave1", "clave2", "Contraseñas no coinciden, por favor revise los datos introducidos"},
                {"Marisol", "abc", "abc", "Contraseñas no validas, por favor revise que la contraseña tenga mínimo 4 caracteres"},
                {"Tomado", "clave1", "clave1", "El nombre de usuario ya ha sido utilizado, por favor intenta con uno nuevo."}};
        // Each case's name doubles as the assertion message, so a failure shows which refusal
        // broke; the empty name labels the case with all fields empty.
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            assertEquals(c[0], c[3], latestToast());
        }
        // No account exists and no activity started after all four refusals, so none of them got
        // as far as registering.
        assertNull(server.user("Marisol"));
        assertNull(nextStarted());

        // The Facebook button fills the user name from the profile that the Facebook login
        // returns; idle(1) lets its callback run.
        screen.findViewById(R.id.login_facebook_button).performClick();
        idle(1);
        assertEquals("Laura", field(screen, R.id.txtI_user_name));
    }

    @Test
    public void logInLogOutAndNextStartGoesToLogIn() throws Exception {
        registerOnServer("Marisol", "clave123");
        // A wrong password only raises a toast: the log-in screen stays open and no activity
        // starts.
        MainActivity login = tapLogIn("Marisol", "otra");
        assertEquals("Usuario o contraseña incorrecto", latestToast());
        assertFalse(login.isFinishing());
        assertNull(nextStarted());

        MainMenuActivity menu = logIn("Marisol", "clave123");
        assertEquals("Marisol", text(menu.getWindow().getDecorView(), R.id.tv_new_main_user));
        // The log-out button sits in the profile view, which responds to touch events rather than
        // clicks.
        touch(menu.findViewById(R.id.imgv_new_main_ic_user));
        menu.findViewById(R.id.imgb_log_out).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(MainActivity.class);

        // With the tutorial flag cleared in MYFILE, the launcher goes through SecondSplash to the
        // log-in screen, so after log-out a new start does not skip straight to the menu.
        app().getSharedPreferences("MYFILE", 0).edit().putBoolean("flagTuto", false).commit(); // tutorial seen
        Robolectric.buildActivity(LauncherMainActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        follow(SecondSplash.class);
        follow(MainActivity.class);
    }

    @Test
    public void mainMenuShowsContestLevelsAndPrizes() throws Exception {
        MainMenuActivity menu = newPlayer("Marisol");
        View root = menu.getWindow().getDecorView();
        assertEquals("CONCURSO Semana del Saber", text(root, R.id.tv_new_main_contest));
        assertEquals("02/06/2025 al 31/12/2030", text(root, R.id.tv_new_main_date));
        assertTrue(text(root, R.id.tv_new_main_profeco).startsWith("Promoción válida en la República Mexicana"));
        assertEquals("0 boletos", text(root, R.id.tv_new_main_tot_bol));
        // With zero participants so far and the locked level shown below at 50 participants, 50
        // more are needed.
        assertEquals("Faltan 50 participantes para desbloquear el siguiente nivel de premios.",
                text(root, R.id.tv_new_main_faltan));
        // A new player starts with three pending notifications on the server, and the badge shows
        // that count.
        assertEquals(View.VISIBLE, root.findViewById(R.id.frm_notify).getVisibility());
        assertEquals("3", text(root, R.id.tv_notify));

        ListView levels = (ListView) root.findViewById(R.id.lstv_new_man_premios_ranking);
        // Row 0 is the active level, with its icons hidden and its secondary prizes and
        // participant count shown; row 1 is locked, with its prizes hidden and a padlock icon.
        assertEquals(4, levels.getAdapter().getCount());
        View active = levels.getAdapter().getView(0, null, levels);
        assertEquals(View.GONE, active.findViewById(R.id.lin_iconos).getVisibility());
        assertEquals(View.VISIBLE, active.findViewById(R.id.lin_premios_sec).getVisibility());
        assertEquals("Tarjeta de regalo de $500", text(active, R.id.tv_tot_prem));
        assertEquals("0", text(active, R.id.tv_tot_participa));
        View locked = levels.getAdapter().getView(1, null, levels);
        assertEquals(View.GONE, locked.findViewById(R.id.lin_premios_sec).getVisibility());
        assertEquals("Tableta electrónica", text(locked, R.id.tv_cantidad_premio));
        assertEquals("50 participantes", text(locked, R.id.tv_participante_premio));
        assertEquals(R.drawable.ic_candado_preg, icon(locked));
        // A level with only its name set, fed to its own adapter, is the case the adapter draws
        // with a star.
        LevelPremios open = new LevelPremios(); // neither active nor locked: the star
        open.setNivelPremio("Tableta electrónica");
        View star = new AdapterListNewMainMenu(app(), Collections.singletonList(open), 0).getView(0, null, levels);
        assertEquals(R.drawable.ic_estrella, icon(star));

        // Going to the profile and back makes the menu read the levels again; another player wins
        // a ticket in between, so the active level's count goes from 0 to 1. The list is looked up
        // again because the reload may replace the view.
        touch(root.findViewById(R.id.imgv_new_main_ic_user)); // the profile, then back: the levels are read anew
        registerOnServer("Rocío", "clave123");
        winTicket("Rocío");
        menu.onBackPressed();
        idle(1);
        levels = (ListView) root.findViewById(R.id.lstv_new_man_premios_ranking);
        assertEquals("1", text(levels.getAdapter().getView(0, null, levels), R.id.tv_tot_participa));

        // Tapping the active level opens a dialog that lists its two prizes, quantity included.
        tapRow(levels, 0);
        ListView prizes = (ListView) latestDialog().findViewById(R.id.lstv_items_price);
        assertEquals(2, prizes.getAdapter().getCount());
        assertEquals("3 tarjetas de regalo de $500", prizes.getAdapter().getItem(0));
    }

    @Test
    public void noContestShowsTextAndPlaySaysSo() throws Exception {
        server.setContestOpen(false);
        MainMenuActivity menu = newPlayer("Marisol");
        View root = menu.getWindow().getDecorView();
        // With the contest closed, the menu shows the no-contest text in the view it uses for that
        // message.
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_new_main_no_connect).getVisibility());
        assertEquals(menu.getString(R.string.strNoContest), text(root, R.id.tv_new_main_no_connect));
        root.findViewById(R.id.btn_play_game).performClick();
        assertEquals("Por el momento no hay concurso activo, recibirás una notificación cuando se inicie uno nuevo.",
                latestToast());
        // Play answers with a toast only and never opens the question screen.
        assertNull(nextStarted());
    }

    @Test
    public void menuOpenedWhileServerIsUnreachableStillShowsAndPlayAnswers() throws Exception {
        registerOnServer("Marisol", "clave123");
        // Log-in succeeds while the server is up; the server goes down only before the menu
        // activity is created, so only the menu's own requests fail.
        tapLogIn("Marisol", "clave123");
        serverDown();
        MainMenuActivity menu = follow(MainMenuActivity.class);
        assertEquals("Marisol", text(menu.getWindow().getDecorView(), R.id.tv_new_main_user));
        // After the server returns, play still reports no active contest, because the menu never
        // loaded one.
        serverUp();
        menu.findViewById(R.id.btn_play_game).performClick();
        assertEquals("Por el momento no hay concurso activo, recibirás una notificación cuando se inicie uno nuevo.",
                latestToast());
    }

    @Test
    public void inviteFriendsByFacebookTwitterAndMail() throws Exception {
        MainMenuActivity menu = newPlayer("Marisol");
        menu.findViewById(R.id.btn_invita_amigos).performClick();
        ListView options = (ListView) latestDialog().findViewById(R.id.lst_options_share);
        // Three share options: Facebook, Twitter and mail, in that row order.
        assertEquals(3, options.getAdapter().getCount());
        assertEquals("Twitter", text(options.getAdapter().getView(1, null, options), R.id.tv_subject_notification));

        tapRow(options, 0);
        // The Facebook row opens one ShareDialog whose content link is the store page with the
        // Spanish language parameter.
        assertEquals(1, ShareDialog.shown.size());
        assertEquals(STORE + "&hl=es", ShareDialog.shown.get(0).getContentUrl().toString());

        // With only an unrelated send app installed, the Twitter row shows a dialog titled Twitter
        // and starts no activity.
        installSendApp("com.example.notas");
        tapRow(options, 1);
        AlertDialog web = (AlertDialog) latestDialog();
        assertEquals("Twitter", text(web.getWindow().getDecorView(), R.id.alertTitle));
        assertNull(nextStarted());

        // Once the Twitter package has a send activity, the row starts a chooser wrapping an
        // intent aimed at that package, whose text ends with the store link.
        installSendApp("com.twitter.android");
        tapRow(options, 1);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        // The mail row starts a chooser over a message/rfc822 intent.
        tapRow(options, 2);
        chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void pushTokenIsSentOnceOnPlay() throws Exception {
        NewRegistro screen = openNewAccount();
        // Android runs the started IntentService's onHandleIntent on its worker thread.
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1).get();
        // The IntentService handles its intent on its own looper, not on the main one, so that
        // looper is idled through reflection; onHandleIntent then stores the token in MYFILE under
        // storeToken.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        String token = app().getSharedPreferences("MYFILE", 0).getString("storeToken", null);
        assertNotNull(token);
        fill(screen, "Marisol", "clave1", "clave1");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(MainActivity.class).findViewById(R.id.btn_login).performClick();

        follow(MainMenuActivity.class).findViewById(R.id.btn_play_game).performClick();
        assertEquals(ActivityQuestions.class.getName(), nextStarted().getComponent().getClassName());
        // The first play after log-in sends RegistraDispositivo with the stored token before the
        // question screen opens.
        assertEquals(token, new JSONObject(server.lastRequest("RegistraDispositivo")).getString("UMovil_Token"));

        // Another phone takes the account's token; this phone must not send its own again.
        post("IniciarSesion", new JSONObject().put("User_Name", "Marisol").put("User_Password", "clave1")
                .put("User_OS", 1).put("User_Token", "otro-telefono"));
        // The menu is built directly rather than reached through log-in, so it starts from the
        // preferences and static fields left by the first play.
        Robolectric.buildActivity(MainMenuActivity.class).setup().get().findViewById(R.id.btn_play_game).performClick();
        assertEquals(ActivityQuestions.class.getName(), nextStarted().getComponent().getClassName());
        // The account's token stays the one from the other log-in.
        assertEquals("otro-telefono", server.user("Marisol").getString("token"));
    }
}
