package co.valmera.app.ui.student.cms.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

/**
 * Shows a CMS page (a test, its solutions or a report) given as PARAM_CMS_URL, with the progress
 * bar up while it loads. The page tells of the test screen it goes to (the listing) through its
 * script interface, which this screen hands back as PARAM_TEST_STATE.
 */
public class CMSWebviewActivity extends BaseActivity {

    public WebView cmsWebView;

    public ProgressBar pb_cms;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cms_webview);
        setUnBinder(ButterKnife.bind(this));
        String url = getIntent().getStringExtra("PARAM_CMS_URL");
        if (TextUtils.isEmpty(url)) {
            showErrorMessage(R.string.error_loading_data);
            finish();
            return;
        }
        cmsWebView.getSettings().setJavaScriptEnabled(true);
        cmsWebView.getSettings().setDomStorageEnabled(true);
        cmsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb_cms.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_cms.setVisibility(View.GONE);
            }
        });
        cmsWebView.addJavascriptInterface(new PageInterface(), "mobile");
        cmsWebView.loadUrl(url);
    }

    /** What the page calls. */
    public class PageInterface {
        @JavascriptInterface
        public void setTestState(String state) {
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putExtra("PARAM_TEST_STATE", state));
                finish();
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (cmsWebView != null && cmsWebView.canGoBack()) {
            cmsWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
