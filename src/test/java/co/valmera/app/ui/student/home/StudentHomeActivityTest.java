package co.valmera.app.ui.student.home;

import co.valmera.app.ui.common.drawer.DrawerBaseActivityTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.verify.domain.IDomainVerificationManager;
import android.os.Looper;
import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import co.valmera.app.R;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment;
import co.valmera.stubs.server.StubServer;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The student's home, signed in through the OTP login: its tabs are the server's tabs for a student. */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = StubServer.start(0);
        System.setProperty(AppUrls.BASE_URL_PROPERTY, server.url());
        ShadowServiceManager.addBinderService(Context.DOMAIN_VERIFICATION_SERVICE, IDomainVerificationManager.class,
                ReflectionHelpers.createNullProxy(IDomainVerificationManager.class));
        DrawerBaseActivityTest.logIn(server, "9800000011");
    }

    @After
    public void stopServer() {
        server.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void theHomeShowsTheStudentsTabsAndTheReportsTabOpensTheDashboard() {
        StudentHomeActivity activity = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = activity.binding.bottomView.getMenu();
        assertEquals(4, menu.size());
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertEquals("Reports", menu.getItem(3).getTitle().toString());

        activity.binding.bottomView.setSelectedItemId(menu.getItem(3).getItemId());
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.binding.viewPagerHome;
        assertEquals(3, pager.getCurrentItem());
    }
}
