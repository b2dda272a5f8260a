/*
 * Passes a WebView's chrome events on to the handlers a screen sets. Load progress goes to an
 * optional bar. Full-screen video replaces the page view with a container holding the WebView's
 * custom view. File choosers are held as a ValueCallback until the screen answers. Camera and
 * microphone requests are sorted by their resources into one of three callbacks. videoView and
 * videoCallback are set together on show and cleared together on hide, and onBackPressed reads
 * videoView to tell whether a video is full screen. The Listener-style setters adapt the store
 * screen's interfaces onto the same fields, so whichever setter of a pair runs last wins.
 */
package co.valmera.app.ui.common.web;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.Arrays;
import java.util.List;

/**
 * A web page's chrome: its loading progress, its videos played full screen (in place of the page),
 * its file choosers and its requests for camera and microphone, each handed to the screen.
 */
public class VideoWebChromeClient extends WebChromeClient {

    public interface FullScreenHandler {
        void onFullScreen(boolean enterFullScreen);
    }

    public interface FileChooserCallback {
        void onShowFileChooser(FileChooserParams fileChooserParams);
    }

    public interface PermissionCallback {
        void onPermissionRequestAudio(PermissionRequest request);

        void onPermissionRequestVideoAudio(PermissionRequest request);

        void onPermissionRequestVideo(PermissionRequest request);
    }

    /** Waits for the files the chooser gives. */
    public ValueCallback<Uri[]> filePathCallback;
    /** Waits for the one file an older page's chooser gives. */
    public ValueCallback<Uri> uploadMessage;

    /**
     * The page view is hidden while a video is full screen and shown again when it ends.
     */
    private final View nonVideoView;
    private final ViewGroup videoContainer;
    /**
     * The progress bar may be null; onProgressChanged checks for that before using it.
     */
    private final ProgressBar progressBar;
    /**
     * Non-null exactly while a full-screen video is showing, which is what makes a repeated
     * onHideCustomView a no-op.
     */
    private View videoView;
    private CustomViewCallback videoCallback;
    private FullScreenHandler fullScreenHandler;
    private FileChooserCallback fileChooserCallback;
    private PermissionCallback permissionCallback;

    public VideoWebChromeClient(View nonVideoView, ViewGroup videoContainer, ProgressBar progressBar, WebView webView) {
        this.nonVideoView = nonVideoView;
        this.videoContainer = videoContainer;
        this.progressBar = progressBar;
    }

    public void setFullScreenHandler(FullScreenHandler fullScreenHandler) {
        this.fullScreenHandler = fullScreenHandler;
    }

    public void setFileChooserCallback(FileChooserCallback fileChooserCallback) {
        this.fileChooserCallback = fileChooserCallback;
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoCallback = callback;
        // INVISIBLE rather than GONE keeps the page's layout space in place while the video covers
        // it.
        nonVideoView.setVisibility(View.INVISIBLE);
        videoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoContainer.setVisibility(View.VISIBLE);
        if (fullScreenHandler != null) {
            fullScreenHandler.onFullScreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        videoContainer.setVisibility(View.INVISIBLE);
        videoContainer.removeView(videoView);
        nonVideoView.setVisibility(View.VISIBLE);
        if (videoCallback != null) {
            // Tells the WebView that its custom view has been taken down, so the video can return
            // to the page.
            videoCallback.onCustomViewHidden();
        }
        videoView = null;
        videoCallback = null;
        if (fullScreenHandler != null) {
            fullScreenHandler.onFullScreen(false);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser that is still waiting is cancelled with null before the new callback replaces
        // it, so each callback the WebView handed over is answered once.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        if (fileChooserCallback != null) {
            fileChooserCallback.onShowFileChooser(params);
        }
        // Returning true claims the request, so the WebView waits on filePathCallback until the
        // screen calls onReceiveValue with the chosen files or with null.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // With no callback set, every camera or microphone request is denied immediately.
        if (permissionCallback == null) {
            request.deny();
            return;
        }
        // For example, a request for both audio and video capture goes to
        // onPermissionRequestVideoAudio, audio alone goes to onPermissionRequestAudio, and a
        // request naming neither resource is denied.
        List<String> resources = Arrays.asList(request.getResources());
        boolean audio = resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        boolean video = resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        if (audio && video) {
            permissionCallback.onPermissionRequestVideoAudio(request);
        } else if (audio) {
            permissionCallback.onPermissionRequestAudio(request);
        } else if (video) {
            permissionCallback.onPermissionRequestVideo(request);
        } else {
            request.deny();
        }
    }

    /**
     * Back leaves a full-screen video first; true when it did.
     */
    public boolean onBackPressed() {
        // While a video is full screen, back closes it through the same path the WebView uses, and
        // the caller should not handle the press further.
        if (videoView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    // The store web view's names for the same callbacks, and the page closing its window

    public interface FileChooserListener extends FileChooserCallback {
    }

    public interface PermissionListener {
        void onCameraMicPermissionRequest(PermissionRequest request);

        void onCameraPermissionRequest(PermissionRequest request);

        void onAudioPermissionRequest(PermissionRequest request);
    }

    public interface CloseListener {
        void close();
    }

    private CloseListener closeListener;

    public void setFileChooserListener(FileChooserListener listener) {
        // FileChooserListener extends FileChooserCallback, so it is stored in the same field and
        // replaces any callback set before.
        setFileChooserCallback(listener);
    }

    public void setPermissionListener(PermissionListener listener) {
        // Wraps the listener so that audio maps to onAudioPermissionRequest, audio with video to
        // onCameraMicPermissionRequest and video to onCameraPermissionRequest; it replaces any
        // PermissionCallback set earlier.
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onPermissionRequestAudio(PermissionRequest request) {
                listener.onAudioPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestVideoAudio(PermissionRequest request) {
                listener.onCameraMicPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestVideo(PermissionRequest request) {
                listener.onCameraPermissionRequest(request);
            }
        });
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // When the WebView asks to close its window and no listener is set, the request is
        // ignored.
        if (closeListener != null) {
            closeListener.close();
        }
    }

    /** Whether a file chooser waits for its files. */
    public boolean hasCallback() {
        // Reads both public callback fields, and nothing in this class ever sets them back to
        // null, so the screen that answers a chooser has to null the field for this to turn false.
        return filePathCallback != null || uploadMessage != null;
    }
}
