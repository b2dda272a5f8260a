/*
 * Tests the store web view screen and the JavaScript bridge it gives pages, against pages the stub
 * server serves. open() checks a store link resolves to this activity, then builds it, and link()
 * wraps a page URL in such a link. pageLinks and pageAction read the served html and extract the
 * exact arguments its buttons pass to onDeeplinkExecuted and performAction, so the bridge gets
 * what the page would send. lastScript reads the last URL or javascript: call loaded into the web
 * view, which is how the screen answers the page. The public static helpers are reused by other
 * screens' tests.
 */
package co.valmera.app.ui.common.videostore.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import co.valmera.app.R;
import co.valmera.app.tests.SignedInServer;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity;
import co.valmera.app.ui.common.videostore.teststats.StoreTestStatsActivity;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StoreCommonWebViewActivityTest {
    @Rule
    public final SignedInServer server = SignedInServer.student();

    @Before
    public void forgetEarlierTestsFolders() throws ReflectiveOperationException {
        // FileProvider keeps each authority's folders, which are this test's own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private static, so reflection needs setAccessible. If the field is
        // missing, getDeclaredField throws and setup fails.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static StoreCommonWebViewActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving through the package manager proves the manifest routes the link here. setClass
        // then pins the component for buildActivity.
        assertEquals(StoreCommonWebViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        StoreCommonWebViewActivity activity = Robolectric.buildActivity(StoreCommonWebViewActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), StoreCommonWebViewActivity.class)).setup().get();
        SignedInServer.idle();
        return activity;
    }

    public static String link(String url) {
        // NO_WRAP keeps the base64 on one line, and Uri.encode escapes its '+', '/' and '=' so the
        // value stays a single path segment.
        return "https://app.valmera.test/s/store/webview/"
                + Uri.encode(Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private static String lastScript(Activity activity) {
        SignedInServer.idle();
        // getLastLoadedUrl returns the last argument given to loadUrl, which includes javascript:
        // replies. Idling first lets posted replies land before it is read.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    public static WebViewJSBridge bridge(Activity activity) {
        // "mobile" is the name the screen registers its bridge object under, so this returns the
        // instance the page would call.
        return (WebViewJSBridge) shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("mobile");
    }

    /** The links the page's buttons hand the bridge, as the server's page writes them. */
    public static List<String> pageLinks(String page) throws IOException {
        // The \A delimiter makes the whole response one token; next() throws if the body is empty.
        String html = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The group matches a double-quoted JavaScript string with backslash escapes, and Gson
        // parses that literal to undo them. For example, the source text "{\"screen\":\"X\"}"
        // yields {"screen":"X"}.
        Matcher call = Pattern.compile("onDeeplinkExecuted\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(html);
        List<String> links = new ArrayList<>();
        while (call.find()) {
            links.add(new Gson().fromJson(call.group(1), String.class));
        }
        return links;
    }

    /** What the page's first button for the action hands the bridge, as the server's page writes it. */
    public static String pageAction(String page, String action) throws IOException {
        String html = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The action is placed unescaped in the pattern, so it must be a plain word. A missing
        // call fails with the action name as the message.
        Matcher call = Pattern.compile("performAction\\(\"" + action + "\", (\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(html);
        assertTrue(action, call.find());
        return new Gson().fromJson(call.group(1), String.class);
    }

    @Test
    public void aStoreLinkShowsTheServersPageWhichPlaysFullScreenAndWhoseCallsOpenTheCourseSharePayUnpaidAndClose() throws IOException {
        String page = server.url() + "store/web/courses/701";
        StoreCommonWebViewActivity activity = open(link(page));
        assertEquals(page, lastScript(activity));
        WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.web_view)).getWebChromeClient();
        // Showing a custom view, as full-screen video does, forces landscape, and hiding it
        // returns to the user's orientation.
        chrome.onShowCustomView(new View(activity), null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        List<String> links = pageLinks(page);

        bridge(activity).onDeeplinkExecuted(links.get(0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(701, details.getIntExtra("PARAM_COURSE_ID", 0));

        bridge(activity).onDeeplinkExecuted(links.get(1));
        // Payment is started for a result with the amount as the string "89900".
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("89900", started.intent.getStringExtra("PARAM_AMOUNT"));
        CommonOnlinePayActivity payment = Robolectric.buildActivity(CommonOnlinePayActivity.class, started.intent).setup().get();
        // The payment screen's own result code and intent, as it set them after setup, are passed
        // back. The page is then told "FAILURE" through onMobileUpdate.
        shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertTrue(lastScript(activity), lastScript(activity).startsWith("javascript:onMobileUpdate('{\"status\":\"FAILURE\""));

        bridge(activity).onDeeplinkExecuted("{\"screen\":\"UTIL_SHARE_IMAGE_BASE64\",\"paramTwo\":\"Class 10 Maths\",\"paramOne\":"
                + "\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=\"}");
        // The share goes out as a chooser, so the image type and caption are on the intent in its
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shared.getType());
        assertEquals("Class 10 Maths", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The state chosen with SELECT_DEFAULT_STATE is kept and echoed to fetchDefaultState on
        // the next fetch.
        bridge(activity).performAction("SELECT_DEFAULT_STATE", "{\"paramOne\":\"MH\"}");
        bridge(activity).performAction("FETCH_DEFAULT_STATE");
        assertEquals("javascript:fetchDefaultState('{\"stateSelected\":\"MH\"}')", lastScript(activity));

        // Once the page registers a back handler, back calls onMobileBackPressed on the page
        // instead of leaving. ACTION_CLOSE then finishes the screen with RESULT_OK.
        bridge(activity).performAction("ACTION_WEB_BACK_EVENT_ADDED");
        activity.onBackPressed();
        assertEquals("javascript:onMobileBackPressed()", lastScript(activity));
        bridge(activity).performAction("ACTION_CLOSE");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void thePagesVideoTestsAndOtherPageOpenTheirScreensItGetsTheOfflineListAndItsPdfDownloads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String page = server.url() + "store/web/courses/701";
        StoreCommonWebViewActivity activity = open(link(page));
        String html = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher call = Pattern.compile("performAction\\(\"(\\w+)\", (\"(?:[^\"\\\\]|\\\\.)*\")\\)").matcher(html);
        Map<String, Intent> opened = new HashMap<>();
        String download = null;
        // Every performAction on the page is sent to the bridge in page order. The file download
        // is kept for later, and the offline video actions are skipped, since another test covers
        // them.
        while (call.find()) {
            if (call.group(1).equals("ACTION_DOWNLOAD_FILE")) {
                download = new Gson().fromJson(call.group(2), String.class);
                continue;
            } else if (call.group(1).endsWith("_VIDEO_OFFLINE")) {
                continue;
            }
            bridge(activity).performAction(call.group(1), new Gson().fromJson(call.group(2), String.class));
            // putIfAbsent keeps the first launch for each action. An action that starts nothing
            // records null, which a later call of the same action can replace.
            opened.putIfAbsent(call.group(1), shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(OnlineExoPlayerActivity.class.getName(), opened.get("ACTION_PLAY_VIDEO").getComponent().getClassName());
        assertEquals(StoreTestStatsActivity.class.getName(), opened.get("ACTION_SHOW_TEST_STATS").getComponent().getClassName());
        assertEquals(41, opened.get("ACTION_TEST_ATTEMPT").getIntExtra("PARAM_TEST_ID", 0));
        assertEquals(InstructionsActivity.class.getName(), opened.get("ACTION_TEST_REATTEMPT").getComponent().getClassName());
        // The loop's last reply is the offline list, empty because nothing has been kept offline
        // in this test.
        assertEquals("javascript:onOfflineDownloadListUpdate('{\"offlineDownloadedItemList\":[]}')", lastScript(activity));
        Intent other = opened.get("OPEN_WEBVIEW");
        // A new screen built from OPEN_WEBVIEW's intent loads its PARAM_URL as is.
        assertEquals(other.getStringExtra("PARAM_URL"), lastScript(Robolectric.buildActivity(StoreCommonWebViewActivity.class, other).setup().get()));

        // the free PDF downloads (off the main thread) and opens in the app's viewer
        bridge(activity).performAction("ACTION_DOWNLOAD_FILE", download);
        Intent viewer = null;
        // The download finishes off the main thread, so this polls up to 100 times at 50 ms, about
        // 5 seconds, idling each round so the posted viewer launch can run.
        for (int i = 0; i < 100 && viewer == null; i++) {
            Thread.sleep(50);
            viewer = shadowOf(activity).getNextStartedActivity();
            SignedInServer.idle();
        }
        String file = shadowOf((WebView) Robolectric.buildActivity(PdfViewerActivity.class, viewer).setup().get()
                .findViewById(R.id.web_view)).getLastLoadedUrl();
        // The viewer loads a file URI, and reading that file proves the downloaded content reached
        // disk.
        assertTrue(new String(Files.readAllBytes(Paths.get(URI.create(file))), StandardCharsets.UTF_8).contains("Real numbers: notes"));
    }

    @Test
    public void aLinkWithoutAPageIsRefusedAndADownloadNeedsNoStorageGrant() {
        // A link with nothing after the store path finishes at once with an error toast.
        StoreCommonWebViewActivity empty = open("https://app.valmera.test/s/store/webview/");
        assertTrue(empty.isFinishing());
        assertEquals("Error displaying details", ShadowToast.getTextOfLatestToast());
        // A page on another host is refused as well.
        assertTrue(open(link("https://pages.example/offer")).isFinishing());

        // Android 10 and later give no storage grant and need none, so the download goes ahead.
        StoreCommonWebViewActivity activity = open(link(server.url() + "store/web/courses/701"));
        bridge(activity).performAction("ACTION_DOWNLOAD_FILE", "{\"id\":2,\"name\":\"Numbers notes.pdf\",\"format\":\"pdf\"}");
        // The first reply to a download is a progress call carrying the same id, 2.
        assertTrue(lastScript(activity).startsWith("javascript:onFileDownloadProgress('{\"id\":2,"));
    }

    @Test
    public void aVideoThePageKeepsOfflineIsListedAndRemovingItTakesItOff() throws Exception {
        String page = server.url() + "store/web/courses/701";
        StoreCommonWebViewActivity activity = open(link(page));
        String video = pageAction(page, "ACTION_DOWNLOAD_VIDEO_OFFLINE");

        bridge(activity).performAction("ACTION_DOWNLOAD_VIDEO_OFFLINE", video);
        // Polls for up to about 5 seconds until a reply reports downloadState 3. On timeout the
        // loop just ends, and the list check below fails instead.
        for (int i = 0; i < 100 && !lastScript(activity).contains("\"downloadState\":3"); i++) {
            Thread.sleep(50);
        }
        bridge(activity).performAction("ACTION_GET_OFFLINE_DOWNLOAD_LIST", "701");
        // Once the video is kept offline, the list for course 701 includes its id "33". Removing
        // it empties the list again.
        assertTrue(lastScript(activity), lastScript(activity).contains("\"id\":\"33\""));

        bridge(activity).performAction("ACTION_REMOVE_VIDEO_OFFLINE", video);
        bridge(activity).performAction("ACTION_GET_OFFLINE_DOWNLOAD_LIST", "701");
        assertEquals("javascript:onOfflineDownloadListUpdate('{\"offlineDownloadedItemList\":[]}')", lastScript(activity));
    }

    @Test
    public void thePagesResultsShowTheStudentsAttemptAsTheServerWorksItOut() throws IOException {
        String page = server.url() + "store/web/courses/701";
        StoreCommonWebViewActivity activity = open(link(page));
        // The stats action's argument comes from the served page, so the name and score line shown
        // are the figures the server computes for this student.
        bridge(activity).performAction("ACTION_SHOW_TEST_STATS", pageAction(page, "ACTION_SHOW_TEST_STATS"));

        StoreTestStatsActivity stats = Robolectric.buildActivity(StoreTestStatsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        SignedInServer.idle();
        assertEquals("Algebra Unit Test", ((TextView) stats.findViewById(R.id.tv_test_name)).getText().toString());
        assertEquals("Scored 5.5 of 8.0, rank 2, grade C", ((TextView) stats.findViewById(R.id.tv_score)).getText().toString());
    }
}
