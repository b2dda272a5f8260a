/*
 * Inflates store_web_view and caches its WebView, progress bar and two frame layouts named for
 * non-video and video content; the caller chooses the parent and whether to attach.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import co.valmera.app.R;

/**
 * The views of store_web_view.
 */
public final class StoreWebViewBinding {
    private final View root;
    public final FrameLayout nonVideoLayout;
    public final WebView webView;
    public final ProgressBar progressBar;
    public final FrameLayout videoLayout;

    private StoreWebViewBinding(View root) {
        this.root = root;
        this.nonVideoLayout = root.findViewById(R.id.non_video_layout);
        this.webView = root.findViewById(R.id.web_view);
        this.progressBar = root.findViewById(R.id.progress_bar);
        this.videoLayout = root.findViewById(R.id.video_layout);
    }

    /**
     * When attachToParent is true and a parent is given, inflate returns the parent rather than
     * the layout's root, so getRoot and every lookup then work on the parent's tree.
     */
    public static StoreWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new StoreWebViewBinding(inflater.inflate(R.layout.store_web_view, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }
}
