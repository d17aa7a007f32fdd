/*
 * Plays the question game end to end under Robolectric against the server object inherited from
 * AppTestSupport. Each test starts a new player, presses Play, closes the interstitial and answers
 * through the on-screen buttons, in that order: play, touch a grid cell, then tap and next for
 * each question. The question on screen is read from FragmentNewMainMenu.lstPreguntas, a static
 * list the app shrinks as questions are answered. Connectivity is switched through the shadow
 * ConnectivityManager, and lastAnswer drains AsyncTask's serial executor before reading what the
 * server received, so the assertions see sends made in the background.
 */
package com.briravel.fortunasaber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.briravel.fortunasaber.GCMNotifications.RegistrationIntentService;

import models.DB.DBQuestions;
import models.Preguntas;
import models.PreguntasOffline;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a round, resuming an unfinished one, and sending the answers kept offline. */
public class PlayRoundTest extends AppTestSupport {

    /** Play on the main menu, then the interstitial's close button: the question grid. */
    private static ActivityQuestions play(MainMenuActivity menu) {
        menu.findViewById(R.id.btn_play_game).performClick();
        return closeInterstitial(follow(ActivityQuestions.class));
    }

    /**
     * Shared by play and by the Continuar paths, which reach a new ActivityQuestions without
     * passing the menu. The first idle lets the interstitial come up so btn_close can be found;
     * the second lets the close settle before the caller touches the grid.
     */
    private static ActivityQuestions closeInterstitial(ActivityQuestions game) {
        idle(1);
        game.findViewById(R.id.btn_close).performClick();
        idle(1);
        return game;
    }

    /** The question on screen, from the app's own list. */
    private static Preguntas current() {
        // Index 0 works as the question on screen because the app drops answered questions from
        // this static list: a round resumed after two answers holds 4, and one resumed after a
        // failed sixth holds 1.
        return FragmentNewMainMenu.lstPreguntas.get(0);
    }

    /** Taps the answer button that shows this text. */
    private static Button tap(Activity game, String answer) {
        // Only the three answer buttons are searched, and they are matched on their visible text,
        // so the helper does not depend on the order the answers are placed in.
        for (int id : new int[] {R.id.btn_resp1, R.id.btn_resp2, R.id.btn_resp3}) {
            Button b = game.findViewById(id);
            if (b.getText().toString().equals(answer)) {
                b.performClick();
                idle(1);
                return b;
            }
        }
        // Failing here, instead of returning without a click, stops the test at the step whose
        // answer text is absent rather than at some later, unrelated assertion.
        throw new AssertionError("no answer " + answer);
    }

    private static void next(Activity game) {
        game.findViewById(R.id.btn_siguiente).performClick();
        idle(1);
    }

    /**
     * Each pass answers the head question correctly and advances with Siguiente; six passes from a
     * fresh round end it with the ticket dialog.
     */
    private static void answerRight(Activity game, int questions) {
        for (int i = 0; i < questions; i++) {
            tap(game, current().getRespCorrect());
            next(game);
        }
    }

    private static MainMenuActivity back(Activity game) {
        // Both events are sent because an Activity treats Back as pressed only on a key-up that
        // follows a tracked key-down; a lone ACTION_UP would be ignored.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return follow(MainMenuActivity.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String message(Dialog dialog) {
        return text(dialog.findViewById(android.R.id.message));
    }

    /**
     * The idle lets the button's handler, delivered through the looper, run before the caller
     * looks for the next dialog.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle(1);
    }

    /** The last answer the server got, once the app's queued background sends are done. */
    private JSONObject lastAnswer() throws Exception {
        // A no-op task queued behind whatever the app already put on AsyncTask.SERIAL_EXECUTOR,
        // which runs one task at a time in submission order. When get() returns, every earlier
        // send has finished and the server has recorded it.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get();
        // Only the most recent body for this endpoint is returned, so after a batch send this is
        // the last answer, e.g. kept.get(5) in winOffline.
        return new JSONObject(server.lastRequest("ResultadoPregunta"));
    }

    private String folio(int i) throws Exception {
        // Tickets are read in the order the server recorded them, so i = 0 is the first ticket won
        // and i = 1 the second.
        return server.user("ana").getJSONArray("tickets").getJSONObject(i).getString("Folio");
    }

    private static void online(boolean on) {
        // A null active network is how a device without connection looks to getActiveNetworkInfo;
        // true installs a connected Wi-Fi NetworkInfo instead.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void sixRightAnswersWinTicketThenContinueOrLeave() throws Exception {
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent(); // push token, as at sign-up
        MainMenuActivity menu = newPlayer("ana");
        ActivityQuestions game = play(menu);
        JSONObject ana = server.user("ana");
        // The token produced by the registration service is what the server stored at the first
        // Play, and that Play counts one participation.
        assertEquals(MainActivity.tokenData, ana.getString("token"));
        assertEquals(1, ana.getInt("participations"));
        // The request and the list the app keeps both hold six questions, the size of a round.
        assertEquals(6, new JSONObject(server.lastRequest("ObtenerPreguntas")).getInt("NPreguntas"));
        assertEquals(6, FragmentNewMainMenu.lstPreguntas.size());

        touch(game.findViewById(R.id.btn_question1));
        Preguntas q = current();
        assertEquals(q.getPregunta(), text(game.findViewById(R.id.tv_pregunta)));
        Button right = tap(game, q.getRespCorrect());
        // A correct tap paints that button's background with greenQuestion, read back here as a
        // ColorDrawable.
        assertEquals(game.getResources().getColor(R.color.greenQuestion), ((ColorDrawable) right.getBackground()).getColor());
        View panel = game.findViewById(R.id.linear_info_question);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Rect shown = new Rect();
        panel.getGlobalVisibleRect(shown);
        assertEquals(panel.getWidth(), shown.width()); // slid in whole, none of it under its container's padding
        assertEquals(q.getComentario(), text(game.findViewById(R.id.tv_info_question)));
        game.findViewById(R.id.btn_like_question).performClick();
        next(game);
        // The answer reaches the server only after Siguiente, so it is read after next. It carries
        // the question, the chosen answer's id, the hit flag and the like given on the info panel.
        JSONObject sent = lastAnswer();
        assertEquals(q.getPreguntaId(), sent.getInt("Id_pregunta"));
        assertEquals(q.getIdRespCorrect(), sent.getInt("Id_Respuesta"));
        assertEquals(1, sent.getInt("User_acierto"));
        assertEquals(1, sent.getInt("User_like"));
        // Five more right answers complete the round of six, and the ticket dialog's text ends
        // with the first folio.
        answerRight(game, 5);
        Dialog ticket = latestDialog();
        assertTrue(text(ticket.findViewById(R.id.tv_win_boleto)).endsWith(" " + folio(0)));

        // Continuar: a new round of six, won too; Salir ends the game.
        ticket.findViewById(R.id.imb_rectangle_continuar).performClick();
        // Continuar opens ActivityQuestions again with its own interstitial, so the helper is
        // reused without going through the menu.
        game = closeInterstitial(follow(ActivityQuestions.class));
        touch(game.findViewById(R.id.btn_question1));
        answerRight(game, 6);
        assertTrue(text(latestDialog().findViewById(R.id.tv_win_boleto)).endsWith(" " + folio(1)));
        latestDialog().findViewById(R.id.imb_rectangle_salir).performClick();
        // Salir ends the game on the server for user id 1, the only registered player, and the
        // menu it returns to counts both tickets.
        assertEquals("TerminarJuego/idUsuario=1", server.lastRequest("TerminarJuego"));
        menu = follow(MainMenuActivity.class);
        assertEquals("2 boletos", text(menu.findViewById(R.id.tv_new_main_tot_bol)));

        // The device token is registered once only.
        post("RegistraDispositivo", new JSONObject().put("UMovil_Token", "otro").put("UMovil_User_Id", "1").put("UMovil_OS", 1));
        play(menu);
        assertEquals("otro", server.user("ana").getString("token"));
    }

    @Test
    public void wrongAnswerGetsSecondChanceThenRightAnswerShown() throws Exception {
        ActivityQuestions game = play(newPlayer("ana"));
        touch(game.findViewById(R.id.btn_question1));
        // The search button opens a dialog whose WebView loads the search page. It is dismissed
        // before answering so that latestDialog then returns the game's own dialogs.
        game.findViewById(R.id.img_btn_buscar).performClick();
        Dialog search = latestDialog();
        assertEquals("http://www.google.com", shadowOf((WebView) search.findViewById(R.id.web)).getLastLoadedUrl());
        search.dismiss();

        Preguntas q = current();
        // The first wrong answer brings up the round's single second chance; accepting it lets a
        // second answer be tapped on the same question.
        tap(game, q.getRespPreg1());
        Dialog chance = latestDialog();
        assertTrue(message(chance).endsWith("te regala otra oportunidad"));
        click(chance, Dialog.BUTTON_POSITIVE);
        // A second wrong answer closes the question: the title becomes Respuesta, and the panel
        // shows the right answer beside the one chosen.
        tap(game, q.getRespPreg2());
        assertEquals("Respuesta", text(game.findViewById(R.id.tv_title_pregunta)));
        assertEquals(View.VISIBLE, game.findViewById(R.id.frm_wrong_quest).getVisibility());
        assertEquals(q.getRespCorrect(), text(game.findViewById(R.id.tv_preg_correcta)));
        assertEquals(q.getRespPreg2(), text(game.findViewById(R.id.tv_wrong)));
        next(game);
        JSONObject sent = lastAnswer();
        // The failed answer is sent with the id of the second wrong choice and User_error set; the
        // round-lost dialog follows.
        assertEquals(q.getIdResp2(), sent.getInt("Id_Respuesta"));
        assertEquals(1, sent.getInt("User_error"));
        Dialog lost = latestDialog();
        assertEquals("¡No te desanimes, vuelve a comenzar!", message(lost));

        // Continuar: six questions again, the five left and one new.
        click(lost, Dialog.BUTTON_POSITIVE);
        closeInterstitial(follow(ActivityQuestions.class));
        assertEquals(6, FragmentNewMainMenu.lstPreguntas.size());
        for (Preguntas p : FragmentNewMainMenu.lstPreguntas) {
            assertFalse(p.getPregunta().equals(q.getPregunta()));
        }
    }

    @Test
    public void unfinishedRoundResumesWithUnansweredQuestions() throws Exception {
        MainMenuActivity menu = newPlayer("ana");
        ActivityQuestions game = play(menu);
        // Copied because the app's list shrinks as questions are answered, so round.get(2) below
        // is still the third question as first dealt.
        List<Preguntas> round = new ArrayList<>(FragmentNewMainMenu.lstPreguntas);
        touch(game.findViewById(R.id.btn_question1));
        answerRight(game, 2);
        menu = back(game);

        // Kept to show that resuming does not ask the server for questions again: the last
        // ObtenerPreguntas body is unchanged after the second Play.
        String asked = server.lastRequest("ObtenerPreguntas");
        game = play(menu);
        assertEquals(asked, server.lastRequest("ObtenerPreguntas"));
        // Two of six answered leaves four. The answered cells are disabled, and the round
        // continues at question 3.
        assertEquals(4, FragmentNewMainMenu.lstPreguntas.size());
        assertFalse(game.findViewById(R.id.btn_question2).isEnabled());
        touch(game.findViewById(R.id.btn_question3));
        assertEquals("Pregunta 3", text(game.findViewById(R.id.tv_title_pregunta)));
        assertEquals(round.get(2).getPregunta(), text(game.findViewById(R.id.tv_pregunta)));
        // The four remaining right answers complete the round and still yield the first ticket.
        answerRight(game, 4);
        assertTrue(text(latestDialog().findViewById(R.id.tv_win_boleto)).endsWith(" " + folio(0)));
    }

    /**
     * Answers two questions online and four offline, then Play online: the grid offers to send them.
     * With serverDownAtFirstSend, the first send finds the server down: no ticket, and the next Play offers them again.
     */
    private Dialog winOffline(ActivityQuestions game, boolean serverDownAtFirstSend) throws Exception {
        touch(game.findViewById(R.id.btn_question1));
        answerRight(game, 2);
        // From here the app sees no network, so answers are stored in DBQuestions instead of being
        // sent.
        online(false);
        tap(game, current().getRespCorrect());
        game.findViewById(R.id.btn_like_question).performClick();
        next(game);
        answerRight(game, 3);
        List<PreguntasOffline> kept = new DBQuestions(game).getAllPregOff();
        assertEquals(6, kept.size());
        // Each of the six kept rows is checked. Only the third (i = 2) carries the like given
        // offline, and only the first two (i = 0, 1) are marked as sent with a connection.
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 2 ? 1 : 0, kept.get(i).getUsrLike());
            assertEquals(i < 2 ? 1 : 0, kept.get(i).getSendWithConnection());
        }
        // Accepting the round-end dialog returns to the menu.
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        MainMenuActivity menu = follow(MainMenuActivity.class);

        online(true);
        game = play(menu);
        if (serverDownAtFirstSend) {
            // The server goes down only after Play, so the offer is shown and its acceptance meets
            // the failure; the dialog that follows has no ticket text.
            serverDown();
            click(latestDialog(), Dialog.BUTTON_POSITIVE);
            assertNull(latestDialog().findViewById(R.id.tv_win_boleto));
            serverUp();
            // With the server up again, going back and playing shows the same offer, because the
            // failed send did not clear the kept answers.
            play(back(game));
        }
        Dialog offer = latestDialog();
        assertEquals("Aún no se han enviado los resultados de tu último juego. ¿Quieres hacerlo ahora?", message(offer));
        click(offer, Dialog.BUTTON_POSITIVE);
        // The final answer of the batch, kept.get(5), is the one read. Its like flag is 0, since
        // only the third question was liked.
        JSONObject sent = lastAnswer();
        assertEquals(1, sent.getInt("Id_Participante"));
        assertEquals(7, sent.getInt("Id_Concurso"));
        assertEquals(kept.get(5).getIdPregunta(), sent.getInt("Id_pregunta"));
        assertEquals(0, sent.getInt("User_like"));
        // The caller reads the ticket off the dialog shown after the send.
        return latestDialog();
    }

    @Test
    public void answersKeptOfflineAreSentLaterAndWinTicketThenRoundEnds() throws Exception {
        Dialog ticket = winOffline(play(newPlayer("ana")), true);
        assertTrue(text(ticket.findViewById(R.id.tv_win_boleto)).endsWith(" " + folio(0)));

        // Continuar: a new round of six from its first question.
        ticket.findViewById(R.id.imb_rectangle_continuar).performClick();
        ActivityQuestions game = closeInterstitial(follow(ActivityQuestions.class));
        // Unlike a resumed round, a round started by Continuar asks for a full six again and
        // starts with question 1 enabled.
        assertEquals(6, new JSONObject(server.lastRequest("ObtenerPreguntas")).getInt("NPreguntas"));
        assertTrue(game.findViewById(R.id.btn_question1).isEnabled());
        ticket = winOffline(game, false);
        assertTrue(text(ticket.findViewById(R.id.tv_win_boleto)).endsWith(" " + folio(1)));

        // Salir: the main menu, whose Play asks six new questions.
        ticket.findViewById(R.id.imb_rectangle_salir).performClick();
        MainMenuActivity menu = follow(MainMenuActivity.class);
        // Both rounds' tickets are counted on the menu, and Play from there starts a fresh round
        // of six.
        assertEquals("2 boletos", text(menu.findViewById(R.id.tv_new_main_tot_bol)));
        play(menu);
        assertEquals(6, new JSONObject(server.lastRequest("ObtenerPreguntas")).getInt("NPreguntas"));
    }

    @Test
    public void lostRoundKeptOfflineIsSentWithoutTicket() throws Exception {
        ActivityQuestions game = play(newPlayer("ana"));
        touch(game.findViewById(R.id.btn_question1));
        // Offline from the first answer on, so every answer of this round is kept on the device.
        online(false);
        answerRight(game, 1);
        Preguntas q = current();
        tap(game, q.getRespPreg1());
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        tap(game, q.getRespPreg2());
        next(game);
        // Negative on the round-lost dialog, then positive on the dialog after it, lead to the
        // menu that follow expects.
        click(latestDialog(), Dialog.BUTTON_NEGATIVE);
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        MainMenuActivity menu = follow(MainMenuActivity.class);

        online(true);
        game = play(menu);
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        JSONObject sent = lastAnswer();
        assertEquals(q.getPreguntaId(), sent.getInt("Id_pregunta"));
        assertEquals(q.getIdResp2(), sent.getInt("Id_Respuesta"));
        assertEquals(1, sent.getInt("User_error"));
        // The kept answers of a lost round are sent and a toast confirms the session, but no
        // GetBoleto request is ever made.
        assertEquals("Sesión actualizada", latestToast());
        assertNull(server.lastRequest("GetBoleto"));

        // Sent once: the next Play does not offer them again.
        play(back(game));
        // The last dialog shown is no longer showing, so the offer did not return once the answers
        // were sent.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void answersOfUnfinishedRoundKeptOfflineAreSentOnce() throws Exception {
        ActivityQuestions game = play(newPlayer("ana"));
        touch(game.findViewById(R.id.btn_question1));
        online(false);
        // One answer is kept offline, then Back leaves the round unfinished.
        answerRight(game, 1);
        MainMenuActivity menu = back(game);
        online(true);
        game = play(menu);
        click(latestDialog(), Dialog.BUTTON_POSITIVE);
        // The single kept answer is the one sent, flagged as a hit.
        assertEquals(1, lastAnswer().getInt("User_acierto"));
        assertEquals("Sesión actualizada", latestToast());
        play(back(game));
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void serverDownAtRoundEndKeepsLastQuestionAndSalir() throws Exception {
        ActivityQuestions game = play(newPlayer("ana"));
        touch(game.findViewById(R.id.btn_question1));
        answerRight(game, 5);
        Preguntas last = current();
        serverDown();
        answerRight(game, 1); // the ticket request fails: no ticket, the round stays open
        // Null means no dialog was shown during this test at all, so the failed request produced
        // neither a ticket nor any other dialog.
        assertNull(latestDialog());
        serverUp();
        game = play(back(game));
        // The resumed round holds only the sixth question, the one whose ticket request failed, so
        // it is answered again from cell 6.
        assertEquals(1, FragmentNewMainMenu.lstPreguntas.size());
        assertEquals(last.getPreguntaId(), current().getPreguntaId());
        touch(game.findViewById(R.id.btn_question6));
        answerRight(game, 1);
        Dialog ticket = latestDialog();
        assertTrue(text(ticket.findViewById(R.id.tv_win_boleto)).endsWith(" " + folio(0)));

        // Salir with the server down stays on the ticket; once it answers, the game ends.
        serverDown();
        ticket.findViewById(R.id.imb_rectangle_salir).performClick();
        // With the server down, Salir starts no activity. The second press, with the server back,
        // reaches the menu and ends the game.
        assertNull(nextStarted());
        serverUp();
        ticket.findViewById(R.id.imb_rectangle_salir).performClick();
        follow(MainMenuActivity.class);
        assertEquals("TerminarJuego/idUsuario=1", server.lastRequest("TerminarJuego"));
    }
}
