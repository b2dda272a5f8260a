package co.valmera.app.ui.tutor.batchdetails.resources.playvideo;

import android.os.Bundle;
import android.webkit.WebView;

import co.valmera.app.ui.base.BaseActivity;

/**
 * Plays the YouTube video whose id comes in PARAM_VIDEO_ID, in YouTube's embedded player.
 */
public class PlayVideoActivity extends BaseActivity {
    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(EMBED_URL + getIntent().getStringExtra("PARAM_VIDEO_ID"));
    }
}
