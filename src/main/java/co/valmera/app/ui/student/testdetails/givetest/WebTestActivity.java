/*
 * Opens a test's web page in a WebView that has JavaScript on. The address comes from the
 * PARAM_URL extra and the title from the PARAM_TEST model. A missing address closes the screen
 * with an error before any view is set up.
 */
package co.valmera.app.ui.student.testdetails.givetest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.BaseActivity;

/**
 * Takes a test on its web page (ProProfs): PARAM_URL, titled with PARAM_TEST's name.
 */
public class WebTestActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);
        String url = getIntent().getStringExtra("PARAM_URL");
        if (TextUtils.isEmpty(url)) {
            showErrorMessage(R.string.error_loading_data);
            finish();
            // Without this return, the code below would still load a page into an activity that is
            // already finishing.
            return;
        }
        TestBaseModel test = getIntent().getParcelableExtra("PARAM_TEST");
        // Falls back to the app name when there is no test model or it has no name.
        setTitle(test != null && test.getTestName() != null ? test.getTestName() : getString(R.string.app_name));
        WebView webView = findViewById(R.id.wv_test);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page opens inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
