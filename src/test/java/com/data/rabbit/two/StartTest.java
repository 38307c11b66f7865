/*
 * Tests the consent step at app start: the package's launch intent must name StartActivity, whose
 * dialog either sends the user on to LauncherActivity and keeps that choice, or closes the screen
 * with nothing started. launcherIntent is static and package-private.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.data.rabbit.two.activity.LauncherActivity;
import com.data.rabbit.two.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher intent opens StartActivity, which asks for consent on a first start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Intent launcherIntent() {
        // The launch intent is asked of the package manager, so it is the manifest's launcher
        // entry being tested, not a named class.
        App app = (App) RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void agreeingOpensTheLauncherAndIsKept() {
        Intent intent = launcherIntent();
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // The dialog is already up after setup, before any tap.
        assertNotNull(Host.inDialog("同意"));
        Host.tapInDialog("同意");
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // App state lasts within one test, so a second start with the same intent goes on to the
        // launcher with no tap.
        Activity again = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningClosesTheApp() {
        Activity start = Robolectric.buildActivity(StartActivity.class, launcherIntent()).setup().get();
        Host.tapInDialog("不同意");
        assertTrue(start.isFinishing());
        // Null means the decline started no activity at all.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
