package co.valmera.app.ui.tutor.batchdetails.resources.playvideo;

import android.os.Bundle;
import android.webkit.WebView;

import co.valmera.app.ui.base.BaseActivity;

/**
 * Plays the YouTube video whose id comes in PARAM_VIDEO_ID (or a link's paramOne), in YouTube's
 * embedded player.
 */
public class PlayVideoActivity extends BaseActivity {
    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String videoId = getIntent().getStringExtra("PARAM_VIDEO_ID");
        // A link (UTIL_VIDEO) names the video in its paramOne.
        co.valmera.app.data.model.common.deeplink.DeeplinkModel link = getIntent().getParcelableExtra("DEEPLINK_MODEL");
        webView.loadUrl(EMBED_URL + (videoId == null && link != null ? link.getParamOne() : videoId));
    }
}
