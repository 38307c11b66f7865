/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the integer "type" extra, with a
 * matching top-bar title. JavaScript is enabled so that after each page finishes loading, the
 * activity can call functions on the page to fill in the company name, the app name and a contact
 * field. Callers start it through startPrivacy or Companion.launch, which put the type into the
 * intent.
 */
package com.data.rabbit.two.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {
    /**
     * Holds the launch helper; it is built through the marker constructor, which only delegates to
     * the private one.
     */
    public static final Companion companion = new Companion(null);
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    /**
     * Static entry point that forwards to the companion's launch.
     */
    public static final void startPrivacy(Context context, int i) {
        companion.launch(context, i);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                PrivacyActivity.this.finish();
            }
        });
        // A missing extra reads as 0, which selects the privacy-policy page.
        int intExtra = getIntent().getIntExtra("type", 0);
        WebView webView = (WebView) findViewCached(ViewIds.webView);
        Intrinsics.checkNotNullExpressionValue(webView, "webView");
        WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "webView.settings");
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Runs after every page load. The three scripts call page functions with the company
            // name and app name from resources and a fixed contact value, and the empty callbacks
            // ignore whatever the scripts return.
            @Override
            public void onPageFinished(WebView webView, String str) {
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(str, "url");
                super.onPageFinished(webView, str);
                ((WebView) PrivacyActivity.this.findViewCached(ViewIds.webView)).evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')", new ValueCallback<String>() {

                    @Override
                    public final void onReceiveValue(String str) {
                    }
                });
                ((WebView) PrivacyActivity.this.findViewCached(ViewIds.webView)).evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')", new ValueCallback<String>() {

                    @Override
                    public final void onReceiveValue(String str) {
                    }
                });
                ((WebView) PrivacyActivity.this.findViewCached(ViewIds.webView)).evaluateJavascript("setQQ('contact@mail.example')", new ValueCallback<String>() {

                    @Override
                    public final void onReceiveValue(String str) {
                    }
                });
            }
        });
        // 0 selects the privacy policy, 2 the purchase notes, and any other value, such as 1 or
        // -1, the user agreement.
        if (intExtra == 0) {
            ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("隐私政策");
            ((WebView) findViewCached(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
        } else if (intExtra != 2) {
            ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("用户协议");
            ((WebView) findViewCached(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
        } else {
            ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("购买须知");
            ((WebView) findViewCached(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
        }
    }

    /**
     * Same per-id view cache as in the other activities: the first lookup is stored, and a null
     * result is looked up again on the next call.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Context context, int i) {
            // A null context is ignored; otherwise the int goes into the "type" extra that
            // initView reads.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", Integer.valueOf(i))});
            }
        }

        /**
         * Ignores its marker argument and runs the private constructor; the static companion field
         * is created through it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
