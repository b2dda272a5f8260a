package co.valmera.app.ui.student.dashboard;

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
import co.valmera.app.ui.student.home.StudentHomeActivity;
import androidx.fragment.app.Fragment;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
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

/** The student's reports tab, signed in through the OTP login: the tests history of the first batch. */
@RunWith(RobolectricTestRunner.class)
public class StudentDashboardFragmentTest {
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
    public void theReportsTabShowsTheTestsOfTheFirstBatch() {
        StudentHomeActivity activity = Robolectric.buildActivity(StudentHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHomeActivity.class)
                        .putExtra("PARAM_TAB_NAME", "SCREEN_REPORTS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StudentDashboardFragment dashboard = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StudentDashboardFragment) {
                dashboard = (StudentDashboardFragment) fragment;
            }
        }
        assertEquals(3, activity.binding.viewPagerHome.getCurrentItem());
        assertEquals("2", dashboard.tv_num_tests.getText().toString());
        assertEquals("Maths Class 10", dashboard.tv_selected_batch.getText().toString());
        assertEquals(1, dashboard.rv_tests.getAdapter().getItemCount());
    }
}
