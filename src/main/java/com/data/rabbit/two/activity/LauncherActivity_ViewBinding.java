package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.data.rabbit.two.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    /**
     * Binds the splash container by id. The string names the field for the error raised when the
     * view is missing.
     */
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    /** The views live as long as their screen, so there is nothing to release. */
    @Override
    public void unbind() {
    }
}
