/*
 * Runs the app from its launcher intent against a local ConfigServer fed from configs.json,
 * following each activity the current one starts. For each screen it builds the activity, taps the
 * agree button of any showing dialog, and stops at MainActivity after printing its storage text;
 * any other screen waits for the next started activity. The server is stopped in finally whether
 * the run ends well or throws.
 */
package com.data.rabbit.two;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.data.rabbit.two.activity.MainActivity;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app as its host does (the README's start command): the config server's stand-in
 * on this machine, then the launcher intent; agrees to the consent and prints each screen
 * reached, and the home screen's storage use.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ConfigServer server = ConfigServer.start(18080, new File("stubs/configserver/configs.json"));
        try {
            Intent intent = StartTest.launcherIntent();
            // At most five screens are followed, and a wait that finds no started activity leaves
            // intent null, which ends the loop.
            for (int screens = 0; intent != null && screens < 5; screens++) {
                // The class comes from the intent's component, so whatever activity the chain
                // starts can be built.
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity screen = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("Screen: " + type.getSimpleName());
                if (Host.dialog() != null && Host.dialog().isShowing()) {
                    System.out.println("  consent dialog shown: agreeing");
                    Host.tapInDialog("同意");
                }
                if (screen instanceof MainActivity) {
                    System.out.println("  storage used: "
                            + ((TextView) screen.findViewById(R.id.storage)).getText());
                    break;
                }
                intent = null;
                // Up to 100 rounds, each moving the main looper 100 ms on and sleeping 20 ms of
                // real time so work off the main thread, such as requests to the server, can
                // finish: about 10 s of looper time and 2 s of real time in all.
                for (int waited = 0; intent == null && waited < 100; waited++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                    intent = shadowOf(screen).getNextStartedActivity();
                }
            }
        } finally {
            server.stop();
        }
    }
}
