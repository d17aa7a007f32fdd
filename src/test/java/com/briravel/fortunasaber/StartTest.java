/*
 * Drives the app from its launcher intent through the version check and the first-run tutorial
 * under Robolectric, asserting which activity each step starts. Each test calls launch() and then
 * reads the started activities through the inherited follow and nextStarted helpers. The fake
 * server's latest version decides the first branch. Launches within one test run in order and see
 * what earlier launches stored.
 */
package com.briravel.fortunasaber;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.briravel.fortunasaber.TutorialClass.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Start, version check and first-run tutorial. */
public class StartTest extends AppTestSupport {

    /**
     * Builds LauncherMainActivity with the intent the system launcher would send, and setup()
     * takes it through create, start and resume so its startup checks run.
     */
    private static void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LauncherMainActivity.class, launcher).setup();
    }

    @Test
    public void launcherLeadsToSecondSplashWhenUpToDate() {
        launch();
        follow(SecondSplash.class);
    }

    @Test
    public void onlyNewerServerVersionAsksForUpdate() {
        // Each pair is a server version and the activity expected next. The cases expect 1.0.4 and
        // below, including the two-part "1.0", to count as not newer, and a trailing space to be
        // tolerated.
        String[][] cases = {{"1.0.6", UpdateActivity.class.getName()}, {"1.1.0", UpdateActivity.class.getName()},
                {"1.0.4", SecondSplash.class.getName()}, {"0.9.9", SecondSplash.class.getName()},
                {"1.0", SecondSplash.class.getName()}, {"1.0.6 ", UpdateActivity.class.getName()}};
        for (String[] c : cases) {
            server.setLatestVersion(c[0]);
            launch();
            // The version string is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void updatePromptOpensTheStore() {
        server.setLatestVersion("1.1.0");
        launch();
        follow(UpdateActivity.class);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Nueva versión disponible", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The positive button must start a view intent for this package's store page.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.briravel.fortunasaber", store.getDataString());
    }

    @Test
    public void tutorialShowsOnceThenLogInOrMainMenu() {
        launch();
        follow(SecondSplash.class);
        // On first run the tutorial appears, and its continue button leads on to MainActivity.
        TutorialActivity tutorial = follow(TutorialActivity.class);
        tutorial.findViewById(R.id.btn_tutorial_continuar).performClick();
        follow(MainActivity.class);

        // A second launch skips the tutorial, so having seen it must persist across launches.
        launch();
        follow(SecondSplash.class);
        follow(MainActivity.class);

        // With these preferences stored, the splash goes to MainMenuActivity rather than
        // MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("MYFILE", 0).edit()
                .putBoolean("flag", false).putInt("userId", 1).putString("name", "Ana").commit();
        launch();
        follow(SecondSplash.class);
        assertEquals(MainMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
