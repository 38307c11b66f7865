/*
 * Runs LauncherActivity against a local ConfigServer that serves a JSON file from a temporary
 * folder. Each case writes that file, launches, and checks how the reply sets the AdConfig
 * statics: whether ads are disabled, and the full-screen and interstitial cycles. The launcher
 * must always end by starting MainActivity and finishing, even when the server fails. channelRules
 * rewrites the file between launches on the same server. resetAds puts AdConfig back to 8 and 6
 * cycles with zero counters and ads on; HomeTest calls it too.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.data.rabbit.two.activity.LauncherActivity;
import com.data.rabbit.two.activity.MainActivity;
import com.data.rabbit.two.ad.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import configserver.ConfigServer;

/** J2: LauncherActivity asks the config server, applies the channel rules, then goes home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File data;
    private ConfigServer server;

    static void resetAds() {
        AdConfig.adDisabled = false;
        AdConfig.adEnabled = true;
        AdConfig.fullScreenCycle = 8;
        AdConfig.fullScreenCounter = 0;
        AdConfig.interstitialCycle = 6;
        AdConfig.interstitialCounter = 0;
    }

    @Before
    public void setUp() throws Exception {
        resetAds();
        data = tmp.newFile("configs.json");
        // The server reads from the data file. The tests rewrite that file between launches
        // without restarting the server.
        server = ConfigServer.start(18080, data);
    }

    @After
    public void tearDown() {
        // failingServerIsAskedThreeTimesThenHome stops the server itself and sets the field to
        // null.
        if (server != null) {
            server.stop();
        }
        resetAds();
    }

    private void write(String json) throws Exception {
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** An entry for this app's key with the config map and closeAd. */
    private void config(String map, int closeAd) throws Exception {
        // For example, config("\"status\":\"1\"", 1) writes
        // {"<appId>":{"config":{"status":"1"},"closeAd":1}}, keyed by AdConfig.getAppId(). A
        // closeAd of -1 is what the cases below treat as no closeAd.
        write("{\"" + AdConfig.getAppId() + "\":{\"config\":{" + map + "},\"closeAd\":" + closeAd + "}}");
    }

    /** Opens the launcher and runs it, a second at a time, until it starts the home screen. */
    private static Activity launchUntilHome() {
        // Each waitFor round moves the main looper's clock forward one second, so the launcher's
        // delays run without real waiting. It stops once a start is queued. peek leaves that
        // intent in the queue for the get below to check.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        return launcher;
    }

    @Test
    public void configThenOneSecondThenSplashThenHome() throws Exception {
        config("\"status\":\"1\",\"huawei\":\"1.3\",\"meizu\":\"3\",\"baidu\":\"2\"", -1);
        // A non-zero counter shows that creating the launcher resets it to 0.
        AdConfig.fullScreenCounter = 5;
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(0, AdConfig.fullScreenCounter);
        // The reply arrives off the main thread, so the test waits until the cycles it sets
        // appear: full-screen 3 and interstitial 2.
        Host.waitFor(() -> AdConfig.fullScreenCycle == 3);
        assertEquals(2, AdConfig.interstitialCycle);
        assertFalse(AdConfig.adDisabled);
        // A single successful reply means no retries.
        assertEquals(1, server.requestCount());

        // Nothing has started at 990 ms, while 10 ms more, for a full second, shows the splash and
        // starts home. This pins the delay to one second after the config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(990));
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Host.idle();
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        assertEquals(1, splash.getChildCount());
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void channelRules() throws Exception {
        // status "0" with this channel's entry "1.4" turns ads off before closeAd is looked at
        config("\"status\":\"0\",\"huawei\":\"1.4\"", 0);
        launchUntilHome();
        assertTrue(AdConfig.adDisabled);

        // for huawei an explicit closeAd decides, over the channel entry
        config("\"status\":\"1\",\"huawei\":\"1.4\"", 0);
        launchUntilHome();
        assertFalse(AdConfig.adDisabled);
        config("\"status\":\"1\"", 1);
        launchUntilHome();
        assertTrue(AdConfig.adDisabled);

        // without closeAd the channel entry decides: "1.4" off, missing on
        config("\"status\":\"1\",\"huawei\":\"1.4\"", -1);
        launchUntilHome();
        assertTrue(AdConfig.adDisabled);
        config("\"status\":\"1\",\"meizu\":\"4\",\"baidu\":\"x\"", -1);
        launchUntilHome();
        assertFalse(AdConfig.adDisabled);
        // The entry "4" becomes the full-screen cycle. The non-numeric "x" leaves the interstitial
        // cycle at its default of 6.
        assertEquals(4, AdConfig.fullScreenCycle);
        assertEquals(6, AdConfig.interstitialCycle);

        // a code other than 200 (key unknown to the server) leaves only closeAd (-1): ads on
        AdConfig.adDisabled = true;
        write("{\"other-app\":{\"closeAd\":1}}");
        launchUntilHome();
        assertFalse(AdConfig.adDisabled);
        // Six launches in this test and one request each: a valid reply is never asked for twice.
        assertEquals(6, server.requestCount());
    }

    @Test
    public void failingServerIsAskedThreeTimesThenHome() throws Exception {
        // A reply that is not JSON makes the launcher ask three times in all before it goes home
        // anyway.
        write("not json");
        launchUntilHome();
        assertEquals(3, server.requestCount());

        // With the server stopped, requests fail to connect, and the launcher must still reach
        // home.
        server.stop();
        server = null;
        launchUntilHome();
    }
}
