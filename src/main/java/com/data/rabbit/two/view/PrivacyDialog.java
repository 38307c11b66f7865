package com.data.rabbit.two.view;

import android.app.Activity;
import android.content.SharedPreferences;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * The consent to the user agreement and privacy policy, asked once: agreeing is kept in the
 * app's preferences, and later starts show nothing.
 */
public class PrivacyDialog {

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private static final String PREFS = "privacy";
    private static final String AGREED = "agreed";

    /**
     * Shows the dialog and returns true unless consent was already given.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        // Only a stored true skips the dialog; any other start shows it again.
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        // When consent is already stored the listener is never called, so the caller must go on by
        // itself when false comes back.
        if (prefs.getBoolean(AGREED, false)) {
            return false;
        }
        // Neither back nor an outside touch closes it, so the only way out is one of the two
        // actions.
        new QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage("请您务必审慎阅读、充分理解《用户协议》和《隐私政策》各条款。同意后开始使用本应用。")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addAction("不同意", (dialog, index) -> {
                    dialog.dismiss();
                    listener.onNegtiveClick();
                })
                .addAction("同意", (dialog, index) -> {
                    // Saved before the listener runs, so checks made from onPositiveClick already
                    // see consent. Refusing saves nothing, so the dialog comes back on the next
                    // start.
                    prefs.edit().putBoolean(AGREED, true).apply();
                    dialog.dismiss();
                    listener.onPositiveClick();
                })
                .show();
        return true;
    }
}
