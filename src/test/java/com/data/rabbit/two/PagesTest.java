/*
 * Robolectric tests that start each secondary screen from an intent with an int "type" extra, tap
 * its views and check which activity, and which type, each tap starts. They also check top bar
 * titles, the asset page a web screen loads, toasts and the guide's page indicator. start runs an
 * activity through setup; tap clicks a view, calls Host.idle and reduces the next started intent
 * to "ShortClassName:type". The @Before method runs the ad SDK initializer ahead of every test.
 */
package com.data.rabbit.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrolor.guide.guide_lib.GuideCustomViews;
import com.data.rabbit.two.activity.AboutUsActivity;
import com.data.rabbit.two.activity.FeedbackActivity;
import com.data.rabbit.two.activity.GuideCustomActivity;
import com.data.rabbit.two.activity.LauncherActivity;
import com.data.rabbit.two.activity.MineActivity;
import com.data.rabbit.two.activity.PrivacyActivity;
import com.data.rabbit.two.activity.SettingActivity;
import com.data.rabbit.two.ad.AdSdkInitializer;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** J4-J9: mine, feedback, policy pages, settings, about and the guide. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void adSdk() {
        // the app starts the ad SDK in LauncherActivity before any of these screens
        AdSdkInitializer.initWithCallback(null);
    }

    /**
     * The type extra goes to every screen; tests whose screen takes no type pass 0. setup() takes
     * the activity through create, start, resume and visible, so its views and click handlers are
     * in place when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, int pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", pageType);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the view and returns what it started as "Class:type". */
    private static String tap(Activity activity, View view) {
        view.performClick();
        Host.idle();
        // getNextStartedActivity takes the oldest intent not yet read, so several taps in one test
        // each read their own intent; a tap that starts nothing gives null and the next line
        // throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getShortClassName drops the package when the class lies in it, and a missing extra reads
        // as -1; FeedbackActivity started with no type gives ".activity.FeedbackActivity:-1".
        return next.getComponent().getShortClassName() + ":" + next.getIntExtra("type", -1);
    }

    @Test
    public void mineOpensFeedbackAndBothPoliciesAndBackCloses() {
        MineActivity mine = start(MineActivity.class, 0);
        assertEquals(".activity.FeedbackActivity:-1", tap(mine, mine.findViewById(R.id.feedback)));
        // The two policy rows differ only by type: 0 and 1 are the values
        // policyPagesLoadTheirPageAndFillItByScript maps to privacy_policy.html and
        // user_agreement.html.
        assertEquals(".activity.PrivacyActivity:0", tap(mine, mine.findViewById(R.id.layoutPrivacy)));
        assertEquals(".activity.PrivacyActivity:1", tap(mine, mine.findViewById(R.id.policy)));
        // Back is clicked directly rather than through tap, since it starts nothing and tap would
        // fail on the null intent.
        mine.findViewById(R.id.back).performClick();
        assertTrue(mine.isFinishing());
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        FeedbackActivity feedback = start(FeedbackActivity.class, 0);
        feedback.findViewById(R.id.btnSubmit).performClick();
        Host.idle(); // lets butterknife's click debounce end, or later tests' taps are dropped
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void policyPagesLoadTheirPageAndFillItByScript() throws Exception {
        // Row i holds the expected top bar title and asset file for type i, for types 0 to 2.
        String[][] pages = {{"隐私政策", "privacy_policy.html"}, {"用户协议", "user_agreement.html"},
                {"购买须知", "vip.html"}};
        for (int type = 0; type < 3; type++) {
            PrivacyActivity page = start(PrivacyActivity.class, type);
            QMUITopBarLayout bar = page.findViewById(R.id.topBar);
            assertEquals(pages[type][0], bar.getTopBar().getTitle().toString());
            WebView web = page.findViewById(R.id.webView);
            // The shadow only records the URL it was asked to load, so the check is on the asset
            // path, not on any rendered page.
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + pages[type][1], url);
            // No page is run here, so the client's onPageFinished is called by hand; that call is
            // what sends the script.
            shadowOf(web).getWebViewClient().onPageFinished(web, url); // the host's engine is done
            // Only the most recent evaluated script is recorded, so this checks the last call made
            // from onPageFinished.
            assertEquals("setQQ('contact@mail.example')", shadowOf(web).getLastEvaluatedJavascript());
            // The asset is read from the app's assets to check it declares each function a script
            // may call; of the three, only setQQ is seen called above.
            try (InputStream in = page.getAssets().open(pages[type][1])) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (String function : new String[] {"setCompany(", "textModify(", "setQQ("}) {
                    assertTrue(html.contains("function " + function));
                }
            }
        }
    }

    @Test
    public void settingRowsOpenAboutFeedbackAndPolicies() {
        SettingActivity setting = start(SettingActivity.class, 0);
        // getChildAt only reaches rows laid out by setup, so all four expected rows must be on
        // screen.
        RecyclerView rows = setting.findViewById(R.id.recycler_mine);
        String[] expected = {".activity.AboutUsActivity:-1", ".activity.FeedbackActivity:-1",
                ".activity.PrivacyActivity:0", ".activity.PrivacyActivity:1"};
        for (int i = 0; i < expected.length; i++) {
            // Row i must start the screen and type in expected[i]; rows 2 and 3 open the same page
            // with types 0 and 1.
            assertEquals(expected[i], tap(setting, rows.getChildAt(i)));
        }
        AboutUsActivity about = start(AboutUsActivity.class, 0);
        QMUITopBarLayout bar = about.findViewById(R.id.topbar);
        assertEquals("关于我们", bar.getTopBar().getTitle().toString());
        // The version text must be found somewhere in the window's view tree.
        assertNotNull(Host.findText(about.getWindow().getDecorView(), "V1.4"));
    }

    @Test
    public void guideShowsFourPagesAndTheNextButtonOnTheLastOnly() {
        GuideCustomActivity guide = start(GuideCustomActivity.class, 0);
        GuideCustomViews views = guide.findViewById(R.id.guide_CustomView);
        // The casts depend on the guide view's child order: child 0 the pager, child 1 the dot
        // row; another order fails with a ClassCastException.
        ViewPager pager = (ViewPager) views.getChildAt(0);
        LinearLayout indicator = (LinearLayout) views.getChildAt(1);
        View next = guide.findViewById(R.id.btnNext);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            // false jumps straight to the page with no scroll animation, so the dots reflect the
            // new page at once.
            pager.setCurrentItem(page, false);
            for (int i = 0; i < 4; i++) {
                ImageView dot = (ImageView) indicator.getChildAt(i);
                // Only the current page's dot is made from guide_select; on page 2, dots 0, 1 and
                // 3 must come from guide_unselect.
                assertEquals(i == page ? R.mipmap.guide_select : R.mipmap.guide_unselect,
                        shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
            // The next button is visible on index 3 only and gone, not just invisible, elsewhere.
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, next.getVisibility());
        }
        // The loop left the pager on the last page, where the button is visible, before it is
        // clicked.
        next.performClick();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
