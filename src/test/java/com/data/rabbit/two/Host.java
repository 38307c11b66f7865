package com.data.rabbit.two;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: runs the main looper, waits for work of other threads, and finds
 * and taps views by their text, as a user would.
 */
public final class Host {
    private Host() {
    }

    public static void idle() {
        // Runs only the tasks already due. Delayed tasks wait for the looper clock to be advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Uses the wall clock, not the looper's clock, since the condition may depend on other
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so results posted back to the main thread run first.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short sleep gives background threads time to work without a busy spin.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown view whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        // contentEquals compares any CharSequence by its characters, so styled text matches too.
        // The search is depth first, and the first match in child order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's view with this text. */
    public static TextView inDialog(String text) {
        Dialog dialog = dialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : findText(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the latest dialog's button with this text. */
    public static void tapInDialog(String text) {
        TextView view = inDialog(text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        view.performClick();
        idle();
    }
}
