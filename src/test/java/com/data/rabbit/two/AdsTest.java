/*
 * Drives the home screen's ad paths under Robolectric: the banner's dislike dialog, and how
 * AdConfig's full-screen and interstitial counters decide when an ad shows. Each test starts from
 * the ad state LaunchTest.resetAds sets and a home screen from HomeTest.openHome, and tearDown
 * resets that state again so counters set here don't reach the next test. Whether an ad showed is
 * read indirectly: a full-screen ad holds back the next screen until the looper runs, and an
 * interstitial's close is counted through AdDialogCloseEvent.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.data.rabbit.two.activity.FeedbackActivity;
import com.data.rabbit.two.activity.MainActivity;
import com.data.rabbit.two.activity.MineActivity;
import com.data.rabbit.two.activity.SettingActivity;
import com.data.rabbit.two.ad.AdConfig;
import com.data.rabbit.two.ad.AdDialogCloseEvent;
import com.data.rabbit.two.ad.AdManager;
import com.data.rabbit.two.ad.BaseAdActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** J21: banner with its dislike dialog, and the interstitial and full-screen cycles of AdConfig. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<MainActivity> home;
    private Activity main;
    /**
     * Counts AdDialogCloseEvent posts while this object is registered on the default EventBus;
     * only the interstitial test registers it.
     */
    private int dialogCloses;

    @Before
    public void setUp() {
        LaunchTest.resetAds();
        // Cleared together with the ad counters so each test starts with no ad activity recorded.
        BaseAdActivity.lastAdActivity = null;
        home = HomeTest.openHome();
        main = home.get();
    }

    @After
    public void tearDown() {
        // Takes the home screen through the rest of its lifecycle so it is destroyed before the
        // next test opens its own.
        home.pause().stop().destroy();
        LaunchTest.resetAds();
    }

    /**
     * With the EventBus default thread mode this runs on the posting thread, so a close posted
     * during Host.idle is already counted when the assertions after it run.
     */
    @Subscribe
    public void onDialogClose(AdDialogCloseEvent event) {
        dialogCloses++;
    }

    @Test
    public void bannerDislikeRemovesTheBanner() {
        ViewGroup container = main.findViewById(R.id.bannerView);
        assertEquals(1, container.getChildCount());
        // Tapping the banner's only child opens its dislike dialog once the looper runs.
        container.getChildAt(0).performClick();
        Host.idle();
        Dialog dialog = Host.dialog();
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        String[] words = {"不感兴趣", "看过太多次", "屏蔽此广告主", "屏蔽此类广告"};
        assertEquals(words.length, list.getAdapter().getCount());
        for (String word : words) {
            assertNotNull(word, Host.inDialog(word));
        }
        // A prefix all four options share finds nothing on its own.
        assertNull(Host.inDialog("屏蔽"));

        View item = Host.inDialog("屏蔽此广告主");
        // Position 2 and id 2 pick the third option, the one just looked up; choosing it must
        // close the dialog and take the banner out of its container.
        list.performItemClick(item, 2, 2);
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void fullScreenAdAtZeroThenSkippedForTheCycle() {
        // With a cycle of 2 the counter goes 0, 1, 2, 0: tap 0 finds it at 0 and shows the ad (1),
        // taps 1 and 2 skip (2, then back to 0), tap 3 shows again (1).
        AdConfig.fullScreenCycle = 2;
        // shown: the screen opens only once the ad has closed; skipped: it opens at once
        boolean[] shown = {true, false, false, true};
        int[] counter = {1, 2, 0, 1};
        for (int i = 0; i < shown.length; i++) {
            main.findViewById(R.id.mine).performClick();
            // No started activity yet means an ad is in front and holds MineActivity back; a
            // skipped ad starts it at once.
            assertEquals("tap " + i, shown[i], shadowOf(main).peekNextStartedActivity() == null);
            assertEquals("tap " + i, counter[i], AdConfig.fullScreenCounter);
            // Running the looper closes the ad, after which MineActivity has been started in both
            // cases.
            Host.idle();
            assertEquals(MineActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void interstitialAtZeroThenSkippedForTheCycle() {
        // screens opened in turn ask for the interstitial; only the app's first one is spared
        for (Class<? extends Activity> screen : List.of(FeedbackActivity.class, SettingActivity.class)) {
            // Each screen is set up and torn down so it asks for its interstitial; the check below
            // only needs one of those requests to have moved the counter.
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
        assertTrue(AdConfig.interstitialCounter > 0);
        // Starting from 0 with a cycle of 2, the four calls show, skip, skip, show, leaving the
        // counter at 1, 2, 0, 1.
        AdConfig.interstitialCounter = 0;
        AdConfig.interstitialCycle = 2;
        // Registered only inside try so finally always unregisters this test object.
        EventBus.getDefault().register(this);
        try {
            // a shown ad posts its close event when it closes, a skipped one at once
            int[] closes = {1, 2, 3, 4};
            int[] counter = {1, 2, 0, 1};
            for (int i = 0; i < closes.length; i++) {
                AdManager.getInstance().withActivity(main).showInterstitial();
                Host.idle();
                assertEquals("call " + i, closes[i], dialogCloses);
                assertEquals("call " + i, counter[i], AdConfig.interstitialCounter);
            }
            // With ads off the call still posts a close event, and does so at once: no idle runs
            // before the count is checked.
            AdConfig.adDisabled = true;
            AdManager.getInstance().withActivity(main).showInterstitial();
            assertEquals(5, dialogCloses);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
