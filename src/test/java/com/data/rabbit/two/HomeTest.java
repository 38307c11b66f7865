/*
 * Drives the home screen under Robolectric: every test starts the ad SDK, opens MainActivity, taps
 * a tile, runs the main looper so the ad before the next screen plays out, and reads the next
 * started intent to see where the tile led. TransferState is static and other tests see it, so its
 * media list, target address and receive state are snapshotted when the instance is made and put
 * back in tearDown. LaunchTest.resetAds is called on both sides so every test starts from the same
 * ad counters and cycles.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.rabbit.two.activity.CompressPicActivity;
import com.data.rabbit.two.activity.CompressVidActivity;
import com.data.rabbit.two.activity.MainActivity;
import com.data.rabbit.two.activity.MineActivity;
import com.data.rabbit.two.activity.PickerMediaActivity;
import com.data.rabbit.two.activity.SendMiddleActivity;
import com.data.rabbit.two.activity.TransmissionActivity;
import com.data.rabbit.two.activity.WaitingConnectionActivity;
import com.data.rabbit.two.ad.AdSdkInitializer;
import com.data.rabbit.two.ad.BaseAdActivity;
import com.data.rabbit.two.entity.MediaModel;
import com.data.rabbit.two.util.TransferState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** J3: the home screen shows the storage use and a banner; each tile opens its screen after the ad. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * JUnit builds a new instance for each test, so these snapshots are taken before setUp or the
     * test body change TransferState. The list is copied because tearDown clears the live one.
     */
    private final ArrayList<MediaModel> savedMedia = new ArrayList<>(TransferState.mediaList);
    private final String savedTarget = TransferState.targetAddress;
    private final int savedReceive = TransferState.receiveState;
    private ActivityController<MainActivity> home;
    private Activity main;

    /** The ad SDK started as LauncherActivity starts it, then the home screen opened. */
    static ActivityController<MainActivity> openHome() {
        // The null callback means no one is told when init ends; the idle after it runs whatever
        // init posted to the main looper before the activity exists.
        AdSdkInitializer.initWithCallback(null);
        Host.idle();
        // setup() takes the activity through create, start and resume. The idle after it runs work
        // the screen posted, such as the banner load that showsStorageAndBannerAndOpensMine
        // counts.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Host.idle();
        return home;
    }

    @Before
    public void setUp() {
        // Zeroes the ad counters so the first tile tap meets the same ad state in every test.
        LaunchTest.resetAds();
        // Clears the static reference so nothing in this test points at an ad screen from an
        // earlier test.
        BaseAdActivity.lastAdActivity = null;
        home = openHome();
        main = home.get();
    }

    @After
    public void tearDown() {
        // a home screen left alive would keep taking the ad events of the next test's one
        home.pause().stop().destroy();
        // The state is restored after the screen is destroyed, so the dying home screen cannot
        // react to the restored values.
        LaunchTest.resetAds();
        TransferState.mediaList.clear();
        TransferState.mediaList.addAll(savedMedia);
        TransferState.targetAddress = savedTarget;
        TransferState.receiveState = savedReceive;
    }

    /** Taps a tile, lets the ad play out, and returns the screen it opened (or null). */
    private String tap(int id) {
        // performClick runs the tile's handler synchronously; the idle after it lets the ad shown
        // before the navigation finish and post the start.
        main.findViewById(id).performClick();
        Host.idle();
        // getNextStartedActivity removes the intent from the queue, so each tap reports only what
        // it started itself; null means the tile started nothing.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsStorageAndBannerAndOpensMine() {
        // The expected share is worked out from the same directory the app reads. For example, a
        // total of 1000 bytes with 370 usable gives round(630 * 100.0 / 1000) = 63.
        File dir = main.getExternalFilesDirs(null)[0];
        long used = Math.round((dir.getTotalSpace() - dir.getUsableSpace()) * 100.0 / dir.getTotalSpace());
        String shown = ((TextView) main.findViewById(R.id.storage)).getText().toString();
        // Accepts one to three digits followed by a percent sign, so "63%" passes but "63.0%" or
        // "63" fail.
        assertTrue(shown, shown.matches("\\d{1,3}%"));
        // One point of slack lets the check pass whether the app rounds or truncates; 62.6 shows
        // as 63 one way and 62 the other.
        assertTrue(shown, Math.abs(Integer.parseInt(shown.replace("%", "")) - used) <= 1);
        // The banner container must hold exactly one child once the banner has loaded.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.bannerView)).getChildCount());

        assertEquals(MineActivity.class.getName(), tap(R.id.mine));
    }

    @Test
    public void phoneTilesFollowTheTransferState() {
        // The empty list, empty address and receive state 0 mean no transfer is running, so both
        // tiles are free to navigate.
        TransferState.mediaList.clear();
        TransferState.targetAddress = "";
        TransferState.receiveState = 0;
        assertEquals(SendMiddleActivity.class.getName(), tap(R.id.iv_old));
        assertEquals(WaitingConnectionActivity.class.getName(), tap(R.id.iv_new));

        // While receiving, the old-phone tile starts nothing and only shows a toast.
        TransferState.receiveState = 1;
        assertNull(tap(R.id.iv_old));
        assertEquals("正在接收中，请稍后...", ShadowToast.getTextOfLatestToast());

        TransferState.receiveState = 0;
        // One queued media item plus a target address counts as an ongoing send: the old-phone
        // tile resumes it in TransmissionActivity while the new-phone tile is blocked with a
        // toast.
        TransferState.mediaList.add(new MediaModel());
        TransferState.targetAddress = "127.0.0.1";
        assertEquals(TransmissionActivity.class.getName(), tap(R.id.iv_old));
        assertNull(tap(R.id.iv_new));
        assertEquals("正在发送中，请稍后...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaTilesPickThenCompress() {
        // Type 1 with key "PICS" covers images and type 2 with key "VIDS" covers videos; the same
        // helper checks both flows in turn.
        pickAndCompress(R.id.iv_img, 1, CompressPicActivity.class, "PICS");
        pickAndCompress(R.id.iv_video, 2, CompressVidActivity.class, "VIDS");
    }

    private void pickAndCompress(int tile, int type, Class<?> compress, String key) {
        main.findViewById(tile).performClick();
        Host.idle();
        // The picker is started for a result, so it is read from the for-result queue rather than
        // through tap().
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PickerMediaActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The default of 0 matches neither type, so a missing "type" extra fails here.
        assertEquals(type, picker.intent.getIntExtra("type", 0));

        MediaModel picked = new MediaModel();
        picked.setPath("/sdcard/DCIM/a" + type);
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(picked);
        // Plays the picker's reply: RESULT_OK with a one-item list under "pickerMedia". Home must
        // pass that list on to the compress screen under the key.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("pickerMedia", list));
        Host.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(compress.getName(), next.getComponent().getClassName());
        ArrayList<MediaModel> got = next.getParcelableArrayListExtra(key);
        // The path surviving the Parcelable round trip shows that the very item picked reached the
        // compressor.
        assertEquals("/sdcard/DCIM/a" + type, got.get(0).getPath());
    }
}
