/*
 * Assigns the guide view and the next button from the inflated layout into the activity's fields.
 * It fails at once if either id is missing or the view has another type.
 */
package com.data.rabbit.two.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrolor.guide.guide_lib.GuideCustomViews;
import com.data.rabbit.two.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class GuideCustomActivity_ViewBinding implements Unbinder {

    public GuideCustomActivity_ViewBinding(GuideCustomActivity target, View source) {
        target.guideCustomViews = Utils.findRequiredViewAsType(source, R.id.guide_CustomView, "field 'guideCustomViews'",
                GuideCustomViews.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'",
                QMUIAlphaImageButton.class);
    }

    /** The views live as long as their screen, so there is nothing to release. */
    @Override
    public void unbind() {
    }
}
