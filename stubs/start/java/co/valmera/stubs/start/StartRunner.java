// The start runner: the host's part and no more. It starts the stand-in server and the app's
// launcher under Robolectric, prints what the launcher shows, then goes on behind the launcher's
// check at the login screen and prints that screen. It is not a test (README: "Start").
package co.valmera.stubs.start;

import android.app.Activity;
import android.content.Context;
import android.content.pm.verify.domain.IDomainVerificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRunner.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(AppUrls.BASE_URL_PROPERTY, server.url());
        System.setProperty(AppUrls.SOCKET_URL_PROPERTY, server.socketUrl());
        // the device's app-link verification service, which Robolectric does not bring
        ShadowServiceManager.addBinderService(Context.DOMAIN_VERIFICATION_SERVICE, IDomainVerificationManager.class,
                ReflectionHelpers.createNullProxy(IDomainVerificationManager.class));
        try {
            Activity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            print("KSplashActivity (the launcher)", splash);
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("  closing: " + splash.isFinishing());

            Activity login = Robolectric.buildActivity(LoginLandingActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            print("LoginLandingActivity (behind the launcher's check)", login);
        } finally {
            server.stop();
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title);
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
