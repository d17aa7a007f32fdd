/*
 * Covers the notifications list, the prize claim with its question, and the prize information
 * screens reached from the main menu. Each test starts from players created on the game server
 * through the base class helpers. It then drives the menu's fragments with clicks, touches and
 * swipes, switching the server off and on around single actions to check what a failed request
 * leaves behind. List checks lay the whole window out at 480 by 800 first, since performItemClick
 * and swipes need real row views. Server state (notifications, tickets, last request per
 * operation) is read back to confirm that each action reached it.
 */
package com.briravel.fortunasaber;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications, prize claim and prize information. */
public class NotificationsPrizesTest extends AppTestSupport {

    /**
     * Resource id of a notification row's status icon: the closed envelope for unread rows and the
     * open one for read rows.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgv_status_notification)).getDrawable()).getCreatedFromResId();
    }

    /** Gives the screen a phone's size, so that the list holds real rows. */
    private static ListView layOut(View any) {
        // Measuring the root view at exactly 480 by 800 and laying it out makes the ListView
        // create its child rows; before that, getChildAt returns null. Each call lays the view out
        // again, so rows reflect the adapter after a removal.
        View decor = any.getRootView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return (ListView) decor.findViewById(R.id.lst_content);
    }

    /**
     * The notifications icon replaces the menu's content with the list, which is returned freshly
     * laid out.
     */
    private static ListView openNotifications(MainMenuActivity menu) {
        menu.findViewById(R.id.ic_notifica_new).performClick();
        idle(1);
        return layOut(menu.getWindow().getDecorView());
    }

    /** A finger down on the row, moved sideways over three quarters of the list's width, and up. */
    private static void swipe(ListView list, int position) {
        // The finger goes down 10 pixels from the left, at the row's vertical middle; for a list
        // 480 wide it moves to 10 + 360 = 370 and lifts there, all within 100 ms.
        View row = layOut(list).getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + list.getWidth() * 0.75f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + list.getWidth() * 0.75f, y, 0));
        idle(1);
    }

    @Test
    public void notificationIsReadOnceThenSwipedAway() throws Exception {
        MainMenuActivity menu = newPlayer("lectora");
        // The badge's 3 matches the server's three notifications, each shown as one row.
        assertEquals("3", text(menu.getWindow().getDecorView(), R.id.tv_notify));
        ListView list = openNotifications(menu);
        JSONArray notes = server.user("lectora").getJSONArray("notifications");
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(notes.getJSONObject(0).getString("Asunto"), text(row, R.id.tv_subject_notification));
        assertEquals(notes.getJSONObject(0).getString("Fecha"), text(row, R.id.tv_subject_date));
        assertEquals(R.drawable.ic_sobre_cerrado, icon(row));

        serverDown(); // a read that does not reach the server leaves the count as it was
        // The item is clicked and its dialog confirmed with the server down; the toast and the
        // unchanged pending count show the failed read was not counted.
        list.performItemClick(row, 0, 0);
        ((AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("Se perdio la conexión a internet.", latestToast());
        assertEquals(3, FragmentNewMainMenu.totalPendingNot);
        serverUp();
        // The same notification is read twice and the count drops from 3 to 2 only once, so
        // reading a notification that was already read does not decrease it again.
        for (int time = 0; time < 2; time++) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            AlertDialog dialog = (AlertDialog) latestDialog();
            assertEquals(notes.getJSONObject(0).getString("Contenido"), text(dialog.getWindow().getDecorView(), android.R.id.message));
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle(1);
            assertEquals(2, FragmentNewMainMenu.totalPendingNot);
        }
        assertEquals(R.drawable.ic_sobre_abierto, icon(layOut(list).getChildAt(0)));
        // The server records the read by setting the notification's Status to false.
        assertEquals(false, server.user("lectora").getJSONArray("notifications").getJSONObject(0).getBoolean("Status"));

        // The id is taken before the swipe because, after the removal, index 1 holds a different
        // notification.
        int second = notes.getJSONObject(1).getInt("IdNotificacion");
        swipe(list, 1);
        notes = server.user("lectora").getJSONArray("notifications");
        assertEquals(2, notes.length());
        // The delete request path carries the user id and the swiped notification's id.
        assertEquals("EliminarMsg/idUsuario=1/idNotificacion=" + second, server.lastRequest("EliminarMsg"));
        assertEquals(2, list.getAdapter().getCount());

        // Going back refreshes the badge to 2; when the list is reopened, the read notification
        // comes first with an open envelope and the unread one follows.
        menu.onBackPressed();
        idle(1);
        assertEquals("2", text(menu.getWindow().getDecorView(), R.id.tv_notify));
        list = openNotifications(menu);
        assertEquals(R.drawable.ic_sobre_abierto, icon(list.getChildAt(0)));
        assertEquals(R.drawable.ic_sobre_cerrado, icon(list.getChildAt(1)));
        // Swiping row 0 twice empties the list, and reopening it then shows the no-notifications
        // text.
        swipe(list, 0);
        swipe(list, 0);
        menu.onBackPressed();
        openNotifications(menu);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tvnoNotifica).getVisibility());
    }

    // ---- prizes ----

    /** A player whose name and email the server knows, with a ticket won in a round of six right answers. */
    private String playerWithTicket(String name) throws Exception {
        registerOnServer(name, "clave123");
        int id = server.user(name).getInt("id");
        // The name and email sent here are what the claim requires; the email matches the one that
        // claim() types for these players.
        post("SendInfoUserEdited", new JSONObject().put("UMovil_User_Id", id).put("UMovil_Nombre", "Ana")
                .put("UMovil_Apellido_P", "Ruiz").put("UMovil_eMail", name + "@correo.mx"));
        return winTicket(name);
    }

    private static View openPrizes(MainMenuActivity menu) {
        menu.findViewById(R.id.ic_premio_new).performClick();
        idle(1);
        // The claim button lives in the prize fragment, so it is found through the activity once
        // the prize icon has opened that fragment.
        return menu.findViewById(R.id.btn_premios_open);
    }

    /** Fills the claim dialog and presses "Continuar". */
    private static void claim(MainMenuActivity menu, String folio, String email) {
        openPrizes(menu).performClick();
        Dialog dialog = latestDialog();
        type((TextInputLayout) dialog.findViewById(R.id.txi_folio_gana), folio);
        type((TextInputLayout) dialog.findViewById(R.id.txi_correo_gana), email);
        // Every player in these tests was registered with this password.
        type((TextInputLayout) dialog.findViewById(R.id.txi_in_pass_gana_premio), "clave123");
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    /**
     * The three answer buttons in layout order; the position of the right answer changes because
     * the answers are shuffled.
     */
    private static Button[] answers(MainMenuActivity menu) {
        return new Button[]{menu.findViewById(R.id.btn_resp1_gana), menu.findViewById(R.id.btn_resp2_gana),
                menu.findViewById(R.id.btn_resp3_gana)};
    }

    @Test
    public void winningTicketAnsweredRightWinsThePrize() throws Exception {
        String folio = playerWithTicket("ganadora");
        // Makes this ticket's folio a winning one on the server.
        server.markWinner(folio);
        MainMenuActivity menu = logIn("ganadora", "clave123");
        claim(menu, folio, "ganadora@correo.mx");
        assertEquals("¿Cuál es la capital de Australia?", text(menu.getWindow().getDecorView(), R.id.tv_pregunta_gana));
        // Only the button holding the right answer is clicked: first with the server down, which
        // gives a toast, then again with it up; the other buttons are never touched.
        for (Button b : answers(menu)) {
            if (b.getText().toString().equals("Canberra")) {
                serverDown();
                b.performClick();
                assertEquals("Se perdió la conexión a internet.", latestToast());
                serverUp();
                b.performClick();
            }
        }
        Dialog won = latestDialog();
        assertTrue(won.isShowing());
        // The server marks the first ticket as awarded.
        assertTrue(server.user("ganadora").getJSONArray("tickets").getJSONObject(0).getBoolean("Premiado"));
        won.findViewById(R.id.imb_salir_premio).performClick();
        follow(MainMenuActivity.class);
    }

    @Test
    public void claimNeedsAWinningUnclaimedTicketAndARightAnswer() throws Exception {
        String winner = playerWithTicket("ana");
        // A second round by the same player yields a second ticket, which is not marked as a
        // winner.
        String loser = winTicket("ana");
        server.markWinner(winner);
        MainMenuActivity menu = logIn("ana", "clave123");

        claim(menu, loser, "ana@correo.mx");
        assertTrue(latestToast().startsWith("Lo sentimos, ese boleto no resultó premiado."));

        menu.onBackPressed();
        claim(menu, winner, "ana@correo.mx");
        // Detaching and reattaching the question fragment rebuilds its view and shuffles the
        // answers again. The loop runs at most 60 rounds, stopping once the right answer has
        // appeared in each of the three positions.
        Fragment question = menu.getSupportFragmentManager().findFragmentById(R.id.frame_menu_ini_container);
        boolean[] seen = new boolean[3];
        for (int round = 0; round < 60 && !(seen[0] && seen[1] && seen[2]); round++) {
            Button[] b = answers(menu);
            // The wrong button is always the one after the right one, wrapping around; for
            // example, right = 2 clicks button 0.
            int right = b[0].getText().toString().equals("Canberra") ? 0 : b[1].getText().toString().equals("Canberra") ? 1 : 2;
            seen[right] = true;
            b[(right + 1) % 3].performClick();
            android.support.v7.app.AlertDialog fail = (android.support.v7.app.AlertDialog) latestDialog();
            assertTrue("right answer in button " + (right + 1), fail.isShowing());
            assertEquals("¡Fallaste!", text(fail.getWindow().getDecorView(), R.id.alertTitle));
            fail.getButton(Dialog.BUTTON_POSITIVE).performClick();
            // the screen shown anew, its answers shuffled anew
            menu.getSupportFragmentManager().beginTransaction().detach(question).commitNow();
            menu.getSupportFragmentManager().beginTransaction().attach(question).commitNow();
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        // No wrong answer sent RegistraPreguntaGana.
        assertNull(server.lastRequest("RegistraPreguntaGana"));

        // Two backs leave the claim screens; claiming the same winning ticket again now shows the
        // already-participated message, so the failed attempts used up the ticket.
        menu.onBackPressed();
        menu.onBackPressed();
        claim(menu, winner, "ana@correo.mx");
        ArrayList<View> found = new ArrayList<>();
        latestDialog().getWindow().getDecorView().findViewsWithText(found, "Ya se ha participado con el boleto ingresado", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void prizeButtonNeedsNameEmailAndOpenPeriod() throws Exception {
        MainMenuActivity menu = newPlayer("sinDatos");
        serverDown(); // the screen opens though its requests fail
        assertNotNull(openPrizes(menu));
        serverUp();
        menu.onBackPressed();
        // Touching the claim button as a player without a name or email on the server shows the
        // strRegFalta message.
        touch(openPrizes(menu));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.strRegFalta),
                text(latestDialog().getWindow().getDecorView(), android.R.id.message));

        // With the prize period closed, the claim button answers only with a toast.
        server.setPrizePeriodOpen(false);
        menu.onBackPressed();
        openPrizes(menu).performClick();
        assertTrue(latestToast().startsWith("Por el momento no hay un periodo de premiación activo."));
    }

    // ---- prize information ----

    @Test
    public void prizeInformationShowsServerTextAndLastSeenOffline() throws Exception {
        MainMenuActivity menu = newPlayer("curioso");
        openPrizes(menu);
        // Pairs of a button that opens an information screen and the text view showing its
        // content, each matched by index to the heading its text must start with.
        int[][] screens = {{R.id.btn_premios_contest, R.id.tv_premios_concurso},
                {R.id.btn_patrocinadores, R.id.tv_patrocinadores}, {R.id.btn_winners, R.id.tv_ganadores}};
        String[] starts = {"PREMIOS DEL CONCURSO\n", "PATROCINADORES\n", "GANADORES DE LA SEMANA\n"};
        String[] seen = new String[3];
        for (int state = 0; state < 3; state++) { // online, server unreachable, offline
            for (int i = 0; i < 3; i++) {
                touch(menu.findViewById(screens[i][0]));
                String shown = text(menu.getWindow().getDecorView(), screens[i][1]);
                // The first pass records each screen's text; later passes must show the same text,
                // so each screen keeps the last text received from the server.
                if (state == 0) {
                    assertTrue(shown, shown.startsWith(starts[i]));
                    seen[i] = shown;
                } else {
                    assertEquals(seen[i], shown);
                }
                menu.onBackPressed();
                idle(1);
            }
            // serverUp() is never called again, so the third pass has both the server down and no
            // active network.
            if (state == 0) {
                serverDown();
            } else {
                ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(cm).setActiveNetworkInfo(null);
            }
        }
    }
}
