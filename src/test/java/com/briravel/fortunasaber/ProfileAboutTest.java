/*
 * Checks the screens reached from the main menu: the profile with its play history and sharing,
 * the Facebook-linked friends ranking, the My data form in ActivityMisDatos, and the About
 * section. Menu screens are fragments read from frame_menu_ini_container through shown, and back
 * pops the fragment back stack, so a test walks from the menu to the profile, into a sub-screen
 * and back without leaving MainMenuActivity. Forms are filled with type and the date picker,
 * dialog buttons go through press, and the inherited server object is read back to check what the
 * app sent.
 */
package com.briravel.fortunasaber;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briravel.fortunasaber.InformativeViews.ActivityLegal;
import com.briravel.fortunasaber.TutorialClass.TutorialActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, Facebook friends' ranking, My data and About. */
public class ProfileAboutTest extends AppTestSupport {

    /**
     * Every screen helper goes through here. The idle lets posted work such as a fragment commit
     * run first, and then the fragment in the menu's container is the one on screen.
     */
    private static View shown(MainMenuActivity menu) {
        idle(1);
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_menu_ini_container).getView();
    }

    /**
     * The pop is synchronous, so the returned view is already the previous screen, e.g. the
     * profile after the ranking.
     */
    private static View back(MainMenuActivity menu) {
        menu.getSupportFragmentManager().popBackStackImmediate();
        return shown(menu);
    }

    private static View openProfile(MainMenuActivity menu) {
        // shown is read again after the touch because the container now holds the profile fragment
        // instead of the menu.
        touch(shown(menu).findViewById(R.id.imgv_new_main_ic_user));
        return shown(menu);
    }

    private static View row(View list, int position) {
        AdapterView<?> lv = (AdapterView<?>) list;
        // The row is built straight from the adapter with no recycled view, so it does not depend
        // on the list having been laid out and reflects the adapter's data at this moment.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The dialog hands the press on through the main looper. */
    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle(1);
    }

    private static ActivityMisDatos openMyData(View profile) {
        profile.findViewById(R.id.btn_my_data).performClick();
        ActivityMisDatos screen = follow(ActivityMisDatos.class);
        // The looper is run once more after the activity is picked up, so work it posted at start
        // has run before any field is read or typed into.
        idle(1);
        return screen;
    }

    /** Fills the form, the birth date on 15 January of the year through the date picker; returns the age. */
    private static int fillMyData(View md, int birthYear) {
        // Ids and values are paired by index. Both email entries match, so the confirmation check
        // passes.
        int[] ids = {R.id.nombre_usuario, R.id.apellido_paterno, R.id.apellido_materno, R.id.ciudad, R.id.registro_correo,
                R.id.confirma_correo, R.id.telefono};
        String[] values = {"Ana", "López", "Ruiz", "Puebla", "ana@correo.mx", "ana@correo.mx", "2221234567"};
        for (int i = 0; i < ids.length; i++) {
            type((TextInputLayout) md.findViewById(ids[i]), values[i]);
        }
        ((Spinner) md.findViewById(R.id.sexo)).setSelection(2);
        ((Spinner) md.findViewById(R.id.spin_edos)).setSelection(21);
        ((Spinner) md.findViewById(R.id.grado_estudio)).setSelection(4);
        // The spinner positions set above come back later as Mujer, Puebla and Licenciatura, and
        // the first is sent as F, as the save test expects.
        return pickBirthDate(md, birthYear);
    }

    private static int pickBirthDate(View md, int birthYear) {
        // Tapping the birth-date field opens a DatePickerDialog, whose updateDate counts months
        // from 0, so 0 is January.
        md.findViewById(R.id.fecha_nacimiento).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(birthYear, 0, 15);
        press(picker, BUTTON_POSITIVE);
        // The expected age counts full years since 15 January of that year, so a year difference
        // of 15 gives 14 when the test runs before 15 January.
        return Period.between(LocalDate.of(birthYear, 1, 15), LocalDate.now()).getYears();
    }

    /** Fills the tutor dialog that a minor's birth date opens, then closes "Tutor registrado". */
    private static void giveTutor(String name) {
        // The tutor fields live in the dialog's decor view. The two presses confirm the tutor and
        // then close the dialog that follows; with only one press, that second dialog would remain
        // as latestDialog.
        View tutor = latestDialog().getWindow().getDecorView();
        type(tutor.findViewById(R.id.txil_name), name);
        type(tutor.findViewById(R.id.txil_middle_name), "Ruiz");
        type(tutor.findViewById(R.id.txi_last_name), "Paz");
        press(latestDialog(), BUTTON_POSITIVE);
        press(latestDialog(), BUTTON_POSITIVE);
    }

    @Test
    public void profileShowsHistoryAndTicketsWithWinnersMarked() throws Exception {
        MainMenuActivity menu = newPlayer("ana");
        View profile = openProfile(menu);
        // A new player has no history: the empty-history text shows and the list is gone.
        assertEquals("ana", text(profile, R.id.tv_profile_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_hist_part_nothing).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.lstv_participations).getVisibility());

        // Each winTicket adds a ticket to the same contest; this first one is later left as a
        // non-winner.
        String lost = winTicket("ana");
        back(menu);
        // After one ticket the contest row reads one ticket; the double space is part of the shown
        // text.
        assertEquals("1  boleto", text(row(openProfile(menu).findViewById(R.id.lstv_participations), 0), R.id.tv_tot_boleto));
        String won = winTicket("ana");
        // Only the second folio is marked as a winner, so the dialog lists the two tickets in
        // order, with the non-winner icon and then the obtained icon.
        server.markWinner(won);
        back(menu);
        profile = openProfile(menu);
        AdapterView<?> history = profile.findViewById(R.id.lstv_participations);
        View contest = row(history, 0);
        assertEquals("Semana del Saber", text(contest, R.id.tv_nombre_concurso));
        assertEquals("2  boletos", text(contest, R.id.tv_tot_boleto));
        // Tapping the contest row opens the tickets dialog, which reuses the lst_options_share
        // list id.
        history.performItemClick(contest, 0, 0);
        View tickets = latestDialog().findViewById(R.id.lst_options_share);
        String[] folios = {lost, won};
        int[] icons = {R.drawable.ic_boleto_noganador, R.drawable.ic_boleto_obtenido};
        for (int i = 0; i < 2; i++) {
            View t = row(tickets, i);
            assertEquals(folios[i], text(t, R.id.tv_subject_notification));
            assertEquals(icons[i], shadowOf(((ImageView) t.findViewById(R.id.imgv_status_notification)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void profileOpensWithTheServerUnreachable() throws Exception {
        MainMenuActivity menu = newPlayer("ana");
        serverDown();
        assertEquals("ana", text(openProfile(menu), R.id.tv_profile_name));
    }

    @Test
    public void profileSharesTheAppOnFacebookTwitterAndEmail() throws Exception {
        // A share target registered with the package manager for plain-text sends, so that the
        // second share option has an app to resolve to.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        MainMenuActivity menu = newPlayer("ana");
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        View profile = openProfile(menu);
        // Options 0, 1 and 2 are tapped in turn, reopening the share dialog each time. Option 0
        // goes through the SDK's ShareDialog, and the other two start activities that are read
        // back below.
        for (int i = 0; i < 3; i++) {
            profile.findViewById(R.id.img_btn_share).performClick();
            AdapterView<?> options = latestDialog().findViewById(R.id.lst_options_share);
            options.performItemClick(row(options, i), i, i);
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.briravel.fortunasaber",
                ShareDialog.shown.get(0).getContentUrl().toString());
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT); // the latest start comes first
        assertEquals("message/rfc822", mail.getType());
        assertEquals("La Fortuna del Saber", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.briravel.fortunasaber"));
        // The earlier start, from option 1, is aimed at the package registered above.
        Intent tweet = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
    }

    @Test
    public void facebookConnectLinksTheAccountAndRanksFriendsWhoPlay() throws Exception {
        // A second player with two tickets whose Facebook id is linked on the server, so it can
        // appear as a friend in the ranking.
        registerOnServer("carlos", "clave123");
        winTicket("carlos");
        winTicket("carlos");
        get("AsociaFacebook/idUsuario=1/idFacebook=10002");
        // Picasso keeps its instance in a static field that outlives a single test, so the field
        // is cleared by reflection before the menu loads any picture.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null); // no picture loaded yet in this app run, as on a phone
        MainMenuActivity menu = newPlayer("ana");
        View profile = openProfile(menu);
        // Before connecting, the ranking is refused with a toast.
        touch(profile.findViewById(R.id.imgv_btn_score));
        assertTrue(latestToast().startsWith("Por favor, conectate con facebook"));
        back(menu);
        profile = openProfile(menu); // the first profile view is gone: its token listener must not act
        assertEquals("Conectar con Facebook", text(profile, R.id.login_button));
        // Connecting ends with the server storing the id of the SDK's current account for this
        // player.
        profile.findViewById(R.id.login_button).performClick();
        idle(1);
        assertEquals("10001", server.user("ana").getString("facebookId"));

        touch(profile.findViewById(R.id.imgv_btn_score));
        View score = shown(menu);
        AdapterView<?> ranking = score.findViewById(R.id.lstv_ranking);
        // There is one row, because only the linked player is both a friend and a participant; its
        // two wins show as two attempts and two tickets.
        assertEquals(1, ranking.getAdapter().getCount());
        View friend = row(ranking, 0);
        assertEquals("carlos", text(friend, R.id.tv_nombre_friend));
        assertEquals("Intentos: 2", text(friend, R.id.tv_num_intents_friend));
        assertEquals("Boletos: 2", text(friend, R.id.tv_total_bol));
        assertEquals(View.GONE, score.findViewById(R.id.tv_msg_no_friends_contest).getVisibility());

        // A profile opened again shows the account connected; a tap there logs out.
        profile = back(menu);
        assertEquals("Cerrar sesión", text(profile, R.id.login_button));
        profile.findViewById(R.id.login_button).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Conectar con Facebook", text(profile, R.id.login_button));
    }

    @Test
    public void rankingWithoutFriendsInvitesThem() throws Exception {
        // Empties the friend list the SDK returns before the player signs in, so the ranking finds
        // no friends and shows the invite.
        FacebookSdk.account.getJSONObject("friends").put("data", new JSONArray());
        MainMenuActivity menu = newPlayer("ana");
        View profile = openProfile(menu);
        profile.findViewById(R.id.login_button).performClick();
        idle(1);
        touch(profile.findViewById(R.id.imgv_btn_score));
        View score = shown(menu);
        assertEquals(View.VISIBLE, score.findViewById(R.id.tv_msg_no_friends_contest).getVisibility());
        score.findViewById(R.id.btn_tell_friends).performClick();
        assertEquals("Yo ya estoy participando en La Fortuna del Saber, baja la aplicación.",
                ShareDialog.shown.get(0).getContentDescription());
    }

    @Test
    public void myDataSavesAfterTheTermsAndShowsTheSavedDataAgain() throws Exception {
        MainMenuActivity menu = newPlayer("ana");
        ActivityMisDatos screen = openMyData(openProfile(menu));
        View md = screen.getWindow().getDecorView();
        // A player who never saved data sees the terms block, and the privacy link opens
        // ActivityLegal.
        assertEquals(View.VISIBLE, md.findViewById(R.id.lin_terminos).getVisibility());
        md.findViewById(R.id.tv_aviso_privacidad).performClick();
        follow(ActivityLegal.class);
        int age = fillMyData(md, 1990);
        // The first Aceptar only raises the terms dialog. Nothing is sent until accepting ticks
        // the checkbox and Aceptar is pressed again.
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        press(latestDialog(), BUTTON_NEGATIVE); // "Acepto" the terms
        assertTrue(((CheckBox) md.findViewById(R.id.chk_box_terminos)).isChecked());
        assertNull(server.lastRequest("SendInfoUserEdited"));
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        JSONObject sent = new JSONObject(server.lastRequest("SendInfoUserEdited"));
        // Sex, birth date as yyyy-MM-dd and the computed age are compared as one string, so a
        // mismatch shows all three values at once.
        assertEquals("F 1990-01-15 " + age, sent.getString("UMovil_Sexo") + " " + sent.getString("UMovil_Fecha_Nacimiento")
                + " " + sent.getString("UMovil_Edad"));
        Dialog done = latestDialog();
        assertEquals("Tus datos se actualizaron correctamente.", text(done.getWindow().getDecorView(), android.R.id.message));
        press(done, BUTTON_POSITIVE);
        // OK on the success dialog finishes ActivityMisDatos.
        assertTrue(screen.isFinishing());

        back(menu);
        View profile = openProfile(menu);
        assertEquals("Ana López Ruiz", text(profile, R.id.tv_profile_name));
        assertEquals("ana@correo.mx", text(profile, R.id.tv_email_profile));
        md = openMyData(profile).getWindow().getDecorView();
        // Once saved, the terms block is hidden and each field shows the saved value: the birth
        // date as dd-MM-yyyy and the age prefixed with Edad.
        assertEquals(View.GONE, md.findViewById(R.id.lin_terminos).getVisibility());
        StringBuilder shownData = new StringBuilder();
        for (int id : new int[] {R.id.nombre_usuario, R.id.apellido_paterno, R.id.apellido_materno, R.id.fecha_nacimiento,
                R.id.edad_usuario, R.id.sexo, R.id.spin_edos, R.id.ciudad, R.id.grado_estudio, R.id.telefono, R.id.confirma_correo}) {
            shownData.append(text(md, id)).append('|');
        }
        assertEquals("Ana|López|Ruiz|15-01-1990|Edad: " + age + "|Mujer|Puebla|Puebla|Licenciatura|2221234567|ana@correo.mx|",
                shownData.toString());
    }

    @Test
    public void myDataMarksInvalidFieldsAndKeepsMinorsWithoutTutorFromSaving() throws Exception {
        MainMenuActivity menu = newPlayer("ana");
        View md = openMyData(openProfile(menu)).getWindow().getDecorView();
        // An empty submit puts the required-field error on the name and the birth date and shows a
        // toast.
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        TextInputLayout name = md.findViewById(R.id.nombre_usuario);
        assertEquals("Este Campo es Obligatorio", String.valueOf(name.getError()));
        assertEquals("Este Campo es Obligatorio", String.valueOf(((TextView) md.findViewById(R.id.fecha_nacimiento)).getError()));
        assertEquals("Datos incompletos. Revisa los campos incorrectos.", latestToast());
        // A digit in the name turns its text accent-coloured at once; the valid name typed by
        // fillMyData turns it back to colorPrimary.
        type(name, "A1");
        assertEquals(md.getResources().getColor(R.color.colorAccent), name.getEditText().getCurrentTextColor());

        // A birth year 15 years back makes the player a minor, which opens the tutor dialog as
        // soon as the date is picked.
        int age = fillMyData(md, LocalDate.now().getYear() - 15);
        assertEquals(md.getResources().getColor(R.color.colorPrimary), name.getEditText().getCurrentTextColor());
        assertEquals("Edad: " + age, text(md, R.id.edad_usuario));
        Dialog tutor = latestDialog();
        assertTrue(tutor.findViewById(R.id.txil_name) instanceof TextInputLayout);
        // Cancelling leaves the minor without a tutor, so Aceptar is refused with the tutor toast
        // and nothing is sent.
        press(tutor, BUTTON_NEGATIVE);
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        assertEquals("Necesita registrar los campos de tutor o verificar su fecha de nacimiento.", latestToast());
        assertNull(server.lastRequest("SendInfoUserEdited"));

        // With the tutor given it saves; opened again, it asks for the tutor before saving again.
        pickBirthDate(md, LocalDate.now().getYear() - 15);
        giveTutor("Luis");
        type(md.findViewById(R.id.registro_correo), "ana"); // both emails alike but invalid
        type(md.findViewById(R.id.confirma_correo), "ana");
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        // Emails that match but are malformed still fail validation.
        assertEquals("Datos incompletos. Revisa los campos incorrectos.", latestToast());
        type(md.findViewById(R.id.registro_correo), "ana@correo.mx");
        type(md.findViewById(R.id.confirma_correo), "ana@correo.mx");
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        press(latestDialog(), BUTTON_NEGATIVE); // "Acepto" the terms
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        assertEquals("Luis", new JSONObject(server.lastRequest("SendInfoUserEdited")).getString("UMovil_Nombre_Tutor"));
        press(latestDialog(), BUTTON_POSITIVE);
        // Reopened for the same minor, the form asks for the tutor again before it will save, even
        // though a tutor was saved.
        md = openMyData(shown(menu)).getWindow().getDecorView();
        assertEquals("Edad: " + age, text(md, R.id.edad_usuario));
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        assertEquals("Necesita registrar los campos de tutor o verificar su fecha de nacimiento.", latestToast());
        pickBirthDate(md, LocalDate.now().getYear() - 15);
        giveTutor("Eva");
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        // The tutor given last is the one sent.
        assertEquals("Eva", new JSONObject(server.lastRequest("SendInfoUserEdited")).getString("UMovil_Nombre_Tutor"));
    }

    @Test
    public void myDataWithTheServerUnreachableOpensAndDoesNotClaimTheSave() throws Exception {
        View profile = openProfile(newPlayer("ana"));
        serverDown();
        ActivityMisDatos screen = openMyData(profile); // the user's data cannot be loaded
        View md = screen.getWindow().getDecorView();
        fillMyData(md, 1990);
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        Dialog terms = latestDialog();
        press(terms, BUTTON_NEGATIVE); // "Acepto" the terms
        // The second Aceptar, after the terms are accepted, attempts the save and gets the
        // connection toast.
        md.findViewById(R.id.btn_registro_aceptar).performClick();
        assertEquals("Registro no exitoso. Por favor revisa tu conexión internet.", latestToast());
        // The terms dialog is still the latest, so no success dialog opened, and the screen stays
        // open.
        assertSame(terms, latestDialog()); // no "Tus datos se actualizaron correctamente."
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aboutShowsItsSectionsAndTheTutorialLeadsBackToTheMenu() throws Exception {
        MainMenuActivity menu = newPlayer("ana");
        shown(menu).findViewById(R.id.ic_acerca_de_new).performClick();
        // About's sub-screens are fragments in the same container, so each one is opened with
        // touch and left with back.
        touch(shown(menu).findViewById(R.id.btn_cosas_saber));
        AdapterView<?> things = shown(menu).findViewById(R.id.lstv_important_thigs);
        // There are ten items, and index 9, the last one, is the tenth entry of
        // strImportanteCosas.
        assertEquals(10, things.getAdapter().getCount());
        assertEquals(menu.getResources().getStringArray(R.array.strImportanteCosas)[9], things.getAdapter().getItem(9));
        touch(back(menu).findViewById(R.id.btn_creditos));
        assertEquals("La Fortuna del Saber, versión 1.0.5", text(shown(menu), R.id.tv_creditos1));
        touch(back(menu).findViewById(R.id.btn_intrucciones));
        assertTrue(text(shown(menu), R.id.tv_title_instruccion_1).startsWith("INSTRUCCIONES\n\n1. Presiona Jugar.\n"
                + "2. Contesta seis preguntas; si fallas una, tienes una sola segunda oportunidad en toda la ronda."));
        View about = back(menu);
        // The contact button starts a chooser whose wrapped mail intent carries the recipient
        // address.
        touch(about.findViewById(R.id.btn_contacto));
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@juego.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        touch(about.findViewById(R.id.btn_tutorial));
        // The tutorial finishes the menu, and its continue button leads to a new MainMenuActivity.
        assertTrue(menu.isFinishing());
        follow(TutorialActivity.class).findViewById(R.id.btn_tutorial_continuar).performClick();
        follow(MainMenuActivity.class);
    }

    @Test
    public void aboutTextsShowTheLastCopyWhenOfflineOrTheServerFails() throws Exception {
        MainMenuActivity menu = newPlayer("ana");
        shown(menu).findViewById(R.id.ic_acerca_de_new).performClick();
        View about = shown(menu);
        ConnectivityManager cm = menu.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        String none = "Necesita conexión a internet para consultar esta sección";
        String[][] expected = {{none, none}, {"INSTRUCCIONES", "AVISO DE PRIVACIDAD"}, {"INSTRUCCIONES", "AVISO DE PRIVACIDAD"},
                {"INSTRUCCIONES", "AVISO DE PRIVACIDAD"}};
        for (int i = 0; i < 4; i++) { // offline with no copy, online, offline again, online with the server unreachable
            // Odd passes restore the NetworkInfo saved before the loop, and even passes set none:
            // i = 0 offline, 1 online, 2 offline, 3 online with the server down.
            shadowOf(cm).setActiveNetworkInfo(i % 2 == 1 ? online : null);
            if (i == 3) {
                serverDown();
            }
            touch(about.findViewById(R.id.btn_intrucciones));
            // On pass 0 no copy exists yet, so the no-connection text shows. The texts fetched
            // online on pass 1 are kept and shown again on passes 2 and 3.
            assertTrue(text(shown(menu), R.id.tv_title_instruccion_1).startsWith(expected[i][0]));
            about = back(menu);
            touch(about.findViewById(R.id.btn_legal));
            // The legal text opens in ActivityLegal, which follow picks up, and the same pattern
            // of expectations applies.
            assertTrue(text(follow(ActivityLegal.class).getWindow().getDecorView(), R.id.tv_title_legal1).startsWith(expected[i][1]));
        }
    }
}
