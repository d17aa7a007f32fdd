package com.briravel.fortunasaber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, the way a phone launches it, with Robolectric as its host and the game
 * server stand-in running: the manifest's launcher activity, then each activity it starts, until a
 * screen waits for the user. Prints each screen and writes its picture to target/screens/.
 * Not a test: run it with  mvn -q test -Dtest=AppStart
 */
@RunWith(AppStart.Host.class)
public class AppStart {

    /**
     * Robolectric with its NATIVE graphics mode, which draws real pictures, where its native runtime
     * ships (Linux and Windows on x86_64, macOS); elsewhere (Linux on Arm) the default mode, whose
     * pictures are blank.
     */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(withGraphicsMode(testClass));
        }

        private static Class<?> withGraphicsMode(Class<?> testClass) {
            String os = System.getProperty("os.name").toLowerCase(), arch = System.getProperty("os.arch");
            if (os.contains("mac") || arch.equals("amd64") || arch.equals("x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return testClass;
        }
    }

    @Test
    public void start() throws Exception {
        GameServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        new File("target/screens").mkdirs();
        for (int n = 1; intent != null; n++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            String name = screen.getClass().getSimpleName();
            System.out.println("Screen " + n + ": " + name);
            shoot(screen, new File("target/screens", n + "-" + name + ".png"));
            intent = null;
            for (int second = 0; second < 5 && intent == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        System.out.println("Waiting for the user on the last screen.");
    }

    private static void shoot(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
