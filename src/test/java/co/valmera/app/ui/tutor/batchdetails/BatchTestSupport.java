/*
 * Prepares what the batch screens' tests share. The constructor makes RxJava's io work run at once
 * on the calling thread, starts a server, points the app's base URL at it, and saves a tutor
 * session (tokens, user type, tutor id 11, organization JSON) in preferences. Tests call idle
 * between steps and batch to read stored data. stop drains the main looper, stops the server and
 * resets the RxJava hooks.
 */
package co.valmera.app.ui.tutor.batchdetails;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Starts the stand-in server and signs the seed tutor in, as the batch screens' tests need.
 */
public final class BatchTestSupport {
    public final StubServer server;

    public BatchTestSupport() throws Exception {
        // Trampoline runs io work on the calling thread, so requests finish before idle runs the
        // main-looper callbacks.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = StubServer.start(0);
        System.setProperty(AppUrls.BASE_URL_PROPERTY, server.url());
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveTokens("tutor-token", "tutor-refresh");
        prefs.setUserType(AppConstants.UserType2.TUTOR.getValue());
        prefs.setTutorId(11);
        prefs.setOrgDetailsJson(server.data().get("organization").toString());
    }

    public void stop() {
        // lets ButterKnife's click guard, shared by all tests, open again
        idle();
        server.stop();
        // Clears the scheduler handler so it does not carry over into later tests.
        RxJavaPlugins.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * The server's batch with that code.
     */
    public JsonObject batch(String code) {
        for (JsonElement e : server.data().getAsJsonArray("batches")) {
            // The code match ignores case. When no batch matches, the method returns null.
            if (e.getAsJsonObject().get("batchCode").getAsString().equalsIgnoreCase(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
