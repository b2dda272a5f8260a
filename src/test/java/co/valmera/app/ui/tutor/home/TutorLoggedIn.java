package co.valmera.app.ui.tutor.home;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.stubs.server.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The stand-in server on a free port with the seed tutor logged in as the login sheet does it: an
 * OTP to the tutor's number, read from the server's outbox, then verified.
 */
public class TutorLoggedIn extends ExternalResource {
    public static final String MOBILE = "9800000001";
    /** The organisation's other tutor, whose home holds the tutor's other tabs. */
    public static final String FACULTY = "9800000002";
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = StubServer.start(0);
        System.setProperty(AppUrls.BASE_URL_PROPERTY, server.url());
        System.setProperty(AppUrls.SOCKET_URL_PROPERTY, server.socketUrl());
        DrawerBaseActivityTest.logIn(server, MOBILE);
    }

    @Override
    protected void after() {
        server.stop();
        RxJavaPlugins.reset();
    }

    public StubServer server() {
        return server;
    }

    public static DataManager dataManager() {
        return ((ValmeraApplication) RuntimeEnvironment.getApplication()).getApplicationComponent().getDataManager();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
