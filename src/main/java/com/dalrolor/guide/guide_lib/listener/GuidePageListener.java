/*
 * Callbacks that a guide view fires when its page changes and when the guide ends.
 */
package com.dalrolor.guide.guide_lib.listener;

public interface GuidePageListener {

    /** 页面切换 */
    void onPageSelected(int position);

    void onGuideFinished();

}
