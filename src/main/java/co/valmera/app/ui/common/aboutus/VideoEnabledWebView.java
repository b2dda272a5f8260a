package co.valmera.app.ui.common.aboutus;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web views' page, whose videos can play full screen through VideoWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
