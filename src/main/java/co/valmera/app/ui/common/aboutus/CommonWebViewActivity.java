/*
 * Shows a web page in a WebView and connects it to native screens. onCreate runs
 * injectDependencies and handleDeeplinkIntent first, because the deep link handler can rewrite the
 * intent extras that the rest of setup reads: the URL and the secure and full-screen flags. The
 * page calls native code through the "mobile" JavaScript interface. Native results such as a
 * picked contact or a payment outcome come back through onActivityResult, which pushes them into
 * the page as JSON through javascript:onMobileUpdate. VideoWebChromeClient handles video full
 * screen, file choosing and media permissions. Media requests it cannot grant right away are kept
 * in permissionRequest until onUiEvent resolves them.
 */
package co.valmera.app.ui.common.aboutus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.common.web.Presenter;
import co.valmera.app.ui.common.web.VideoWebChromeClient;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.DownloadHelper2;
import co.valmera.app.utils.JsonUtils;
import co.valmera.app.utils.NetworkUtils;
import co.valmera.app.utils.PermissionEvent;
import co.valmera.kconcept.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import shared.base.app.ui.common.videostore.webview.WebViewParser;

import java.net.URISyntaxException;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebViewActivity extends BaseActivity implements ActivityView {

    public static final String TAG = CommonWebViewActivity.class.getSimpleName();
    /**
     * Set by injectDependencies. It supplies the {hash} value, the permission messages and the
     * user type passed to DeeplinkNavigator, so it must be injected before any of those are used.
     */
    @Inject
    public Presenter<?> presenter;

    /**
     * This view and videoContainer are handed to VideoWebChromeClient, which switches between the
     * normal layout and the full-screen video container.
     */
    public View nonVideoView;
    public ViewGroup videoContainer;
    public ProgressBar progressBar;
    public AppBarLayout appBarLayout;
    /**
     * Assigned in onCreate and set to null by releaseWebView, so it holds a live view only between
     * onCreate and onDestroy.
     */
    public VideoEnabledWebView webView;
    public VideoWebChromeClient chromeClient;
    /**
     * The most recent WebView media request. Every permission callback overwrites it, even when
     * the request was granted at once. onUiEvent grants or denies it after the runtime permission
     * flow finishes.
     */
    public PermissionRequest permissionRequest = null;

    /**
     * Only PARAM_URL is set, so onCreate falls back to its defaults: secure window on, full-screen
     * app bar off.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("PARAM_URL", url);
        return intent;
    }

    public final String replaceHashPlaceholder(String url) {
        if (url == null) return "";

        return url.contains("{hash}") ?  url.replace("{hash}", presenter.getHash()) : url;
    }

    /**
     * The cast means the injected presenter must be a BasePresenter2. Attaching the view here lets
     * the presenter call back into this activity.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);
        ((BasePresenter2) presenter).attachView(this);
    }

    /**
     * The up button sends android.R.id.home to onOptionsItemSelected, which finishes with
     * RESULT_OK.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(co.valmera.app.R.string.app_name));
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onDownloadStatus(Long downloadId, int status, String name, Uri file_extension) {
        // The base class is notified first. Only the successful and failed statuses get a toast;
        // pending, running and paused statuses are ignored here.
        super.onDownloadStatus(downloadId, status, name, file_extension);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            showToast(getString(co.valmera.app.R.string.downloaded_successfully));
            // The download id is passed on so the helper can act on the finished file.
            DownloadHelper2.INSTANCE.startDownload(name, CommonWebViewActivity.this, downloadId);
        } else if (status == DownloadManager.STATUS_FAILED) {
            showToast(getString(co.valmera.app.R.string.download_failed));
        }
    }

    @Override
    public void onUiEvent(PermissionEvent permissionEvent) {
        super.onUiEvent(permissionEvent);
        // Only Request events are handled. The codes 1021, 1022 and 1023 match the ones posted by
        // the permission callbacks in onCreate.
        if (permissionEvent instanceof PermissionEvent.Request) {
            switch (permissionEvent.getRequestCode()) {
                // camera and microphone
                case 1021:
                    // PermissionRequest exists only from API 21, and the field stays null until
                    // the page has asked for media.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && permissionRequest != null) {
                        // With both permissions, everything the page asked for is granted. With
                        // one, only the matching capture resource is granted. For example, camera
                        // only grants RESOURCE_VIDEO_CAPTURE, and the audio part of the page's
                        // request goes unanswered.
                        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.RECORD_AUDIO)) {
                            permissionRequest.grant(permissionRequest.getResources());
                        } else if (hasPermission(Manifest.permission.CAMERA)) {
                            permissionRequest.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                        } else if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                            permissionRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                        } else {
                            permissionRequest.deny();
                        }
                    }
                    break;
                // microphone
                case 1022:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && permissionRequest != null) {
                        if (hasPermission(Manifest.permission.RECORD_AUDIO))
                            permissionRequest.grant(permissionRequest.getResources());
                        else
                            permissionRequest.deny();
                    }
                    break;
                // camera
                case 1023:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && permissionRequest != null) {
                        if (hasPermission(Manifest.permission.CAMERA))
                            permissionRequest.grant(permissionRequest.getResources());
                        else
                            permissionRequest.deny();
                    }
                    break;
            }
        }
    }
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 and 22 the override configuration is not applied at all. Every other level
        // passes it to the superclass.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code the file chooser is started with in onCreate.
        int VALUE_CALLBACK = 101;
        if (requestCode == VALUE_CALLBACK) {
            // A cancelled pick or an empty intent gives null, which the single-file callback
            // receives as "no file".
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The multi-file callback takes priority and is handled in onFileChooserResult. The
            // single-file uploadMessage is used only when it is absent. Each callback is cleared
            // after use so the next chooser can deliver again.
            if (chromeClient.filePathCallback != null) {
                this.onFileChooserResult(requestCode, resultCode, data);
            } else if (chromeClient.uploadMessage != null) {
                chromeClient.uploadMessage.onReceiveValue(result);
                chromeClient.uploadMessage = null;
            }
        } else if (requestCode == 671) {
            // contact picked for the page
            if (data != null && resultCode == RESULT_OK) {
                // Any failure here, such as an empty contact list or a missing number, is only
                // logged, and the page receives nothing.
                try {
                    List<ContactModel> list = data.getParcelableArrayListExtra("param_selected_contacts");
                    // Only the first selected contact is sent to the page.
                    ContactModel contactModel = list.get(0);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("name", contactModel.getName());
                    // Spaces, hyphens and parentheses are removed. For example, "+1 (555)
                    // 123-4567" becomes "+15551234567".
                    contactModel.setMobile(contactModel.getMobile().replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "").trim());
                    // Numbers longer than 10 digits keep their last 10, so "+15551234567" gives
                    // "5551234567". Exactly 10 are sent as they are. Shorter numbers send no
                    // mobileNumber, only the name.
                    if (contactModel.getMobile().length() > 10) {
                        jsonObject.addProperty("mobileNumber", contactModel.getMobile().substring(contactModel.getMobile().length() - 10));
                    } else if (contactModel.getMobile().length() == 10) {
                        jsonObject.addProperty("mobileNumber", contactModel.getMobile());
                    }

                    // The JSON is quoted by WebViewParser so it can be passed as a single
                    // JavaScript argument to the page's onMobileUpdate.
                    webView.loadUrl("javascript:onMobileUpdate(" + WebViewParser.quoted(jsonObject) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 6009) {
            // payment result reported back to the page
            JsonObject jsonObject = new JsonObject();
            // On success the page gets status 1 and the transaction id. If the result carries no
            // data, status is left out entirely.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String razorpayId = data.getStringExtra("PARAM_RAZORPAY_ID");
                    jsonObject.addProperty("status", 1);
                    jsonObject.addProperty("transactionId", razorpayId);
                }
            } else {
                // On failure the page gets the error code and, when the error extra is valid JSON,
                // its "description" as message. status 0 is added even when parsing throws.
                try {
                    if (data != null) {
                        String errorCode = data.getStringExtra("PARAM_ERROR_CODE");
                        jsonObject.addProperty("errorCode", errorCode);

                        String errorJson = data.getStringExtra("PARAM_ERROR_JSON");
                        if (errorJson != null && !errorJson.isEmpty() && JsonUtils.isJsonValid(errorJson)) {
                            JSONObject jsonError = new JSONObject(errorJson);
                            String message = jsonError.optString("description");
                            jsonObject.addProperty("message", message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonObject.addProperty("status", 0);
            }
            // The timestamp is epoch milliseconds as a string. The payment and contact results
            // share onMobileUpdate, so the page has to tell them apart by their fields.
            jsonObject.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            webView.loadUrl("javascript:onMobileUpdate(" + WebViewParser.quoted(jsonObject) + ")");
        }
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the first chance to handle back. If it does not consume the
        // press, back goes through the WebView history, and only at its start does the activity
        // finish with RESULT_OK.
        if (!chromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finishWithResult();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is needed later in onCreate for the hash, the permission messages and the
        // user type.
        injectDependencies();
        // Must run before the extras below are read, because it can replace PARAM_URL and set the
        // secure and full-screen flags. If it calls finish, onCreate still runs to the end.
        handleDeeplinkIntent();

        // The secure flag defaults to YES, so screenshots and screen recording are blocked unless
        // the intent or the "sc"/"duo" deep link mode turns it off.
        if (ViewUtils.isFlagEnabled(getIntent().getIntExtra("PARAM_ENABLE_SECURE", AppConstants.YesNoFlag.YES.getValue()))) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(co.valmera.app.R.layout.activity_common_web_view);


        nonVideoView = findViewById(co.valmera.app.R.id.non_video_view);
        videoContainer = findViewById(co.valmera.app.R.id.video_view);
        webView = findViewById(co.valmera.app.R.id.webView);
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        appBarLayout = findViewById(R.id.app_bar_layout);

        // Full-screen mode defaults to NO. When enabled, the app bar is kept from scrolling.
        if (ViewUtils.isFlagEnabled(getIntent().getIntExtra("PARAM_FULL_SCREEN_WEBVIEW", AppConstants.YesNoFlag.NO.getValue()))) {
            ViewUtils.disableScrolling(appBarLayout);
        }

        setupToolbar();

        chromeClient = new VideoWebChromeClient(nonVideoView, videoContainer, progressBar, webView);
        // The chrome client calls setFullScreen when video enters or leaves full screen.
        chromeClient.setFullScreenHandler(CommonWebViewActivity.this::setFullScreen);
        chromeClient.setFileChooserCallback(new VideoWebChromeClient.FileChooserCallback() {
            @Override
            public void onShowFileChooser(WebChromeClient.FileChooserParams fileChooserParams) {
                // Below API 21 no chooser is started. From API 21 the page's accept types go into
                // the intent, and multiple selection is allowed only in MODE_OPEN_MULTIPLE.
                // Request code 101 routes the result to onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();
                    boolean allowMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
                    String title = getString(co.valmera.app.R.string.select_file);
                    startActivityForResult(Intent.createChooser(intent, title), 101);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each callback grants at once when the permission is already held. Otherwise it posts
            // a PermissionEvent.Request: 1022 for audio, 1021 for both, 1023 for camera. The
            // request is stored so onUiEvent can answer it later.
            chromeClient.setPermissionCallback(new VideoWebChromeClient.PermissionCallback() {
                @Override
                public void onPermissionRequestAudio(PermissionRequest request) {
                    if (hasPermission(Manifest.permission.RECORD_AUDIO))
                        request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    else
                        postEvent(new PermissionEvent.Request(1022, presenter.getPermissionMessage(Manifest.permission.RECORD_AUDIO)));
                    permissionRequest = request;
                }

                @Override
                public void onPermissionRequestVideoAudio(PermissionRequest request) {
                    if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.CAMERA))
                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    else
                        postEvent(new PermissionEvent.Request(1021, presenter.getPermissionMessage(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)));
                    permissionRequest = request;
                }

                @Override
                public void onPermissionRequestVideo(PermissionRequest request) {
                    if (hasPermission(Manifest.permission.CAMERA))
                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                    else
                        postEvent(new PermissionEvent.Request(1023, presenter.getPermissionMessage(Manifest.permission.CAMERA)));
                    permissionRequest = request;
                }
            });
        }

        webView.setWebChromeClient(chromeClient);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on because the page drives the native bridge and keeps
        // its own state.
        webSettings.setUseWideViewPort(true);
        //noinspection SetJavaScriptEnabled
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure sub-resources instead of
            // blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // WebViewClientImpl decides how each navigated URL is handled and drives the progress bar.
        webView.setWebViewClient(new WebViewClientImpl());

        // The URL may have been replaced by handleDeeplinkIntent. It is loaded only after settings
        // and clients are in place, so the first load already uses them.
        String loadUrl = getIntent().getStringExtra("PARAM_URL");
        loadUrl = replaceHashPlaceholder(loadUrl);
        webView.loadUrl(loadUrl);
        webView.setLongClickable(false);
        // Page scripts reach the MobileJsInterface methods through the global object "mobile".
        webView.addJavascriptInterface(new MobileJsInterface(), "mobile");
    }

    @Override
    public void onDestroy() {
        // The WebView is released before super.onDestroy(). After this, webView is null.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void releaseWebView() {
        // History and cache are cleared and about:blank is loaded to stop the current page. The
        // view is then paused, emptied and destroyed before the field is cleared.
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;
    }

    /**
     * Used by the up button, by back at the start of history, and by the QUIT and
     * RELOAD_NATIVE_SCREEN actions. No result data is attached.
     */
    public final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * FILECHOOSER for Android 5.0+
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Must match the chooser request code 101. The method does nothing when no multi-file
        // callback is waiting.
        int FILECHOOSER_RESULTCODE = 101;
        if (requestCode == FILECHOOSER_RESULTCODE && null != chromeClient.filePathCallback) {
            // results stays null on cancel or when the intent has no data, and null tells the
            // WebView the selection was cancelled.
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // ClipData carries multi-selection results, one URI per item. A single pick comes
                // in the data string instead.
                if (clipData != null) {
                    //noinspection ConstantConditions
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                } else if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            chromeClient.filePathCallback.onReceiveValue(results);
            // Cleared so a later chooser result is not delivered to a callback that has already
            // been used.
            chromeClient.filePathCallback = null;
        }
    }

    /*-- Customized methods --*/
    public class MobileJsInterface {

        /**
         * The page calls methods on this object from the WebView's JavaScript thread, not the main
         * thread. That is why the UI work below goes through runOnUiThread.
         */
        public MobileJsInterface() {
            // Dummy constructor for Javascript access
        }

        @JavascriptInterface
        public void onDeeplinkExecutedV2(String deeplink) {
            try {
                DeeplinkModel deeplinkModel = new Gson().fromJson(deeplink, DeeplinkModel.class);
                if ("UTIL_PAYMENTS".equals(deeplinkModel.getScreen()) || "UTIL_PAYMENTS_V2".equals(deeplinkModel.getScreen())) {
                    Intent paymentIntent = DeeplinkNavigator.INSTANCE.buildIntent(CommonWebViewActivity.this, deeplinkModel, null);
                    startActivityForResult(paymentIntent, 6009);
                } else if ("INTERNATIONAL_RELOAD_SCREEN".equals(deeplinkModel.getScreen())) {
                    Intent intent = new Intent();
                    intent.putExtra("WEB_VIEW_CALLBACK", "INTERNATIONAL_RELOAD_SCREEN");
                    intent.putExtra("PARAM_WEB_VIEW_CALLBACK_DATA", deeplinkModel.getParamOne());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    DeeplinkNavigator.INSTANCE.navigate(CommonWebViewActivity.this, deeplinkModel, presenter.getUser().getType());
                }
            } catch (Exception e) {
                Log.e(TAG, "onDeeplinkExecutedV2: " + e.getMessage());
            }
        }

        @JavascriptInterface
        public void onDeeplinkExecuted(String deeplink) {
            try {
                DeeplinkModel deeplinkModel = new DeeplinkModel();
                String[] parts = deeplink.split(",");
                int len = parts.length;
                // String.split drops trailing empty strings, so input made only of commas, such as
                // ",,", gives zero parts and nothing happens.
                if (len == 0) return;
                switch (len) {
                    case 1:
                        deeplinkModel.setScreen(parts[0]);
                        break;

                    case 2:
                        deeplinkModel.setScreen(parts[0]);
                        deeplinkModel.setParamOne(Uri.decode(parts[1]));
                        break;

                    case 3:
                        deeplinkModel.setScreen(parts[0]);
                        deeplinkModel.setParamOne(parts[1]);
                        deeplinkModel.setParamTwo(parts[2]);
                        break;

                    default:
                        return;
                }

                switch (deeplinkModel.getScreen()) {
                    case "UTIL_SHARE_IMAGE":
                    case "UTIL_DOWNLOAD_IMAGE":
                    case "UTIL_SHARE_IMAGE_BASE64":
                    case "UTIL_BASE64_TO_IMAGE":
                        // The four image actions share saveImage, which checks the storage
                        // permission before navigating.
                        runOnUiThread(() -> saveImage(deeplinkModel));
                        break;

                    case "UTIL_CONTACTS":
                        runOnUiThread(() -> openContactPicker(deeplinkModel));
                        break;

                    // The picked image's title and URL go back to the caller in a Bundle under
                    // "data", and the activity finishes at once.
                    case "UTIL_IMAGE_PICK":
                        Bundle bundle = new Bundle();
                        bundle.putString("imgTitle", deeplinkModel.getParamOne());
                        bundle.putString("imgUrl", deeplinkModel.getParamTwo());
                        setResult(RESULT_OK, new Intent().putExtra("data", bundle));
                        finish();
                        break;

                    default:
                        DeeplinkNavigator.INSTANCE.navigate(CommonWebViewActivity.this, deeplinkModel, presenter.getUser().getType());
                }
            } catch (Exception e) {
                Log.e(TAG, "onDeeplinkExecuted: " + e.getMessage());
            }
        }

        @JavascriptInterface
        public void setTestState(String response) {
            // QUIT and RELOAD_NATIVE_SCREEN behave the same. If this activity is the root of its
            // task, the login landing screen is started first, then the activity finishes with
            // RESULT_OK.
            if (AppConstants.ScreenAction.QUIT.getValue().equals(response)) {
                if (isTaskRoot()) {
                    Intent intent = new Intent(CommonWebViewActivity.this, LoginLandingActivity.class);
                    startActivity(intent);
                }
                finishWithResult();
            } else if (AppConstants.ScreenAction.RELOAD_NATIVE_SCREEN.getValue().equals(response)) {
                if (isTaskRoot()) {
                    Intent intent = new Intent(CommonWebViewActivity.this, LoginLandingActivity.class);
                    startActivity(intent);
                }
                finishWithResult();
            }
            // send the installment payment result back to the caller

            if (response.equals("INSTALLMENT_PAYMENT_SUCCESS")) {
                // The installment checks run after the checks above. Each outcome returns its name
                // under WEB_VIEW_CALLBACK with RESULT_OK and finishes.
                Intent intent = new Intent();
                intent.putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_SUCCESS");
                setResult(RESULT_OK, intent);
                finish();
            } else if (response.equals("INSTALLMENT_PAYMENT_FAILURE")) {
                Intent intent = new Intent();
                intent.putExtra("WEB_VIEW_CALLBACK", "INSTALLMENT_PAYMENT_FAILURE");
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        private void saveImage(DeeplinkModel deeplinkModel) {
            // The storage permission is requested only below Android 10 and when it is missing,
            // using code 2585. In that branch the image action does not run. On Android 10 and
            // later it always goes straight to navigation.
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requestPermission(2585, presenter.getPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            } else {
                DeeplinkNavigator.INSTANCE.navigate(CommonWebViewActivity.this, deeplinkModel, presenter.getUser().getType());
            }
        }

        private void openContactPicker(DeeplinkModel deeplinkModel) {
            // Started with code 671, so onActivityResult can send the chosen contact back to the
            // page.
            Intent intent = DeeplinkNavigator.INSTANCE.buildIntent(CommonWebViewActivity.this, deeplinkModel, presenter.getUser().getType());
            startActivityForResult(intent, 671);
        }
    }

    public class WebViewClientImpl extends WebViewClient {

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Errors are acted on only when the device is offline. Then the WebView is hidden and
            // a no-internet toast shown. With a connection, only the default handling runs.
            if (!NetworkUtils.isConnected(webView.getContext())) {
                webView.setVisibility(View.INVISIBLE);
                Toast.makeText(webView.getContext(), co.valmera.app.R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
            } else if (url.startsWith("intent://")) {
                try {
                    Intent localIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (localIntent != null) {
                        view.stopLoading();
                        // only let the page reach browsable activities, never an explicit component
                        localIntent.setComponent(null);
                        localIntent.setSelector(null);
                        localIntent.addCategory("android.intent.category.BROWSABLE");
                        // setFlags replaces any flags parsed from the URL. REQUIRE_NON_BROWSER
                        // makes the start fail with ActivityNotFoundException when only a browser
                        // could handle it, and the catch then loads the URL into the view.
                        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                        startActivity(localIntent);
                        return true;
                    }
                    view.loadUrl(url);
                } catch (ActivityNotFoundException | URISyntaxException e) {
                    Log.e(TAG, "Can't resolve intent://", e);
                    view.loadUrl(url);
                }
            } else {
                // Used for other schemes, such as tel: or mailto:. With no matching app the URL is
                // ignored.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);
            // The parameter shadows the field, so the field is named through the outer class. Here
            // both refer to the same view.
            ViewUtils.afterPageLoad(CommonWebViewActivity.this.webView);
        }
    }

    /**
     * The chrome client calls this when video enters or leaves full screen. Entering sets the
     * full-screen and keep-screen-on window flags, forces landscape, and hides the system bars.
     * Exiting clears both flags, shows the system UI and returns orientation to the user's choice.
     */
    private void setFullScreen(boolean enterFullScreen) {
        if (enterFullScreen) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(layoutParams);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // From KitKat, sticky immersive mode hides the status and navigation bars. Older
            // versions only dim them with low profile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            else
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(layoutParams);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public final void handleDeeplinkIntent() {
        // Only VIEW intents are parsed. Path segment 1 picks the form: "/x/wv/<mode>/<base64 url>"
        // or "/x/webview/<base64 url>". For example, "/x/wv/hnav/<b64>" splits into ["x", "wv",
        // "hnav", "<b64>"], so the mode is segment 2 and the URL is segment 3.
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            try {
                if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getPathSegments() != null && getIntent().getData().getPathSegments().size() > 1) {
                    List<String> segments = getIntent().getData().getPathSegments();
                    switch (segments.get(1)) {
                        case "wv":
                            if (segments.size() > 3) {
                                // Invalid Base64 throws IllegalArgumentException, which the outer
                                // catch logs. In that case no extras are changed.
                                byte[] byteData = Base64.decode(segments.get(3), Base64.DEFAULT);
                                String url = new String(byteData, "UTF-8");
                                // The decoded URL replaces PARAM_URL only when AppUrls accepts it
                                // as an own page. Otherwise any URL already in the intent stays.
                                // The extras are written into the activity's own intent, so the
                                // reads later in onCreate see them.
                                if (AppUrls.isOwnPage(url)) getIntent().putExtra("PARAM_URL", url);

                                // The mode is applied even when the URL was rejected. "sc" turns
                                // off the secure flag, "hnav" enables the full-screen app bar, and
                                // "duo" does both. Any other mode leaves the defaults.
                                switch (segments.get(2)) {
                                    case "sc":
                                        getIntent().putExtra("PARAM_ENABLE_SECURE", AppConstants.YesNoFlag.NO.getValue());
                                        break;

                                    case "hnav":
                                        getIntent().putExtra("PARAM_FULL_SCREEN_WEBVIEW", AppConstants.YesNoFlag.YES.getValue());
                                        break;

                                    case "duo":
                                        getIntent().putExtra("PARAM_ENABLE_SECURE", AppConstants.YesNoFlag.NO.getValue());
                                        getIntent().putExtra("PARAM_FULL_SCREEN_WEBVIEW", AppConstants.YesNoFlag.YES.getValue());
                                        break;
                                }

                            }
                            break;

                        case "webview":
                            if (segments.size() > 2) {
                                byte[] byteData = Base64.decode(segments.get(2), Base64.DEFAULT);
                                String url = new String(byteData, "UTF-8");
                                if (AppUrls.isOwnPage(url)) getIntent().putExtra("PARAM_URL", url);
                            }
                            break;

                        default:

                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // finish() only schedules closing, so onCreate continues. replaceHashPlaceholder then
        // turns the missing URL into an empty string before it is loaded.
        if (getIntent() == null || getIntent().getStringExtra("PARAM_URL") == null) {
            finish();
            showToast(getString(co.valmera.app.R.string.error_displaying_details));
        }
    }
}
