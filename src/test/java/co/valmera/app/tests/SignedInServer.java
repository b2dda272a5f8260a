package co.valmera.app.tests;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.verify.domain.IDomainVerificationManager;
import android.os.Looper;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.data.prefs.PreferenceHelper;
import co.valmera.app.utils.AppConstants;
import co.valmera.stubs.server.StubServer;

import com.google.gson.JsonElement;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The stand-in server on a free port, with a seed user signed in: the app's calls run at once on
 * the calling thread, their results still come through the main looper.
 */
public class SignedInServer extends ExternalResource {
    private final String user;
    private final AppConstants.UserType2 type;
    private StubServer server;

    private SignedInServer(String user, AppConstants.UserType2 type) {
        this.user = user;
        this.type = type;
    }

    public static SignedInServer student() {
        return new SignedInServer("student", AppConstants.UserType2.STUDENT);
    }

    /** The stand-in server with nobody signed in. */
    public static SignedInServer signedOut() {
        return new SignedInServer(null, null);
    }

    public static SignedInServer tutor() {
        return new SignedInServer("tutor", AppConstants.UserType2.TUTOR);
    }

    @Override
    protected void before() throws Throwable {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = StubServer.start(0);
        System.setProperty(AppUrls.BASE_URL_PROPERTY, server.url());
        System.setProperty(AppUrls.SOCKET_URL_PROPERTY, server.socketUrl());
        // The device's app-link verification service, which Robolectric does not bring: it knows
        // of no verified link.
        ShadowServiceManager.addBinderService(Context.DOMAIN_VERIFICATION_SERVICE, IDomainVerificationManager.class,
                ReflectionHelpers.createNullProxy(IDomainVerificationManager.class));
        if (user != null) {
            signIn(user, type);
        }
    }

    @Override
    protected void after() {
        server.stop();
        RxJavaPlugins.reset();
    }

    /**
     * Signs in the seed user whose tokens are named user-token and user-refresh.
     */
    public void signIn(String user, AppConstants.UserType2 type) {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.saveTokens(user + "-token", user + "-refresh");
        prefs.setUserType(type.getValue());
        for (JsonElement element : server.data().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("token").getAsString().equals(user + "-token")) {
                prefs.setUserId(element.getAsJsonObject().get("id").getAsInt());
            }
        }
    }

    public String url() {
        return server.url();
    }

    public StubServer server() {
        return server;
    }

    public DataManager dataManager() {
        return ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().getDataManager();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
