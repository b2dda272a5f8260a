/*
 * Activity-level Dagger bindings. The module holds the activity given at construction and maps
 * each screen's concrete presenter to the interface or base type its screen injects. Each
 * presenter-taking @Provides method returns its argument unchanged, only retyped. Dagger builds
 * that argument from its own bindings, using this module plus what the application component
 * exposes. None of these methods is scoped, so every injection point receives whatever Dagger
 * produces for that request.
 */
package co.valmera.app.di.module;

import androidx.appcompat.app.AppCompatActivity;

import co.valmera.app.ui.tutor.attendance.AttendanceActivityPresenter;
import co.valmera.app.ui.tutor.attendance.AttendanceView;
import co.valmera.app.ui.tutor.attendance.MvpPresenter;

import co.valmera.app.ui.base.ActivityView;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BasePresenter2;

import dagger.Module;
import dagger.Provides;
import io.reactivex.disposables.CompositeDisposable;

@Module
public class ActivityModule {
    /**
     * The activity supplied when the module is built; provideActivity hands back this same
     * instance every time.
     */
    private final AppCompatActivity activity;

    public ActivityModule(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Provides
    AppCompatActivity provideActivity() {
        return activity;
    }

    /**
     * Unscoped, so each injection point gets a new, empty CompositeDisposable rather than one
     * shared per screen.
     */
    @Provides
    CompositeDisposable provideCompositeDisposable() {
        return new CompositeDisposable();
    }

    /**
     * A screen that injects the attendance MvpPresenter receives the AttendanceActivityPresenter
     * Dagger built, typed for AttendanceView.
     */
    @Provides
    MvpPresenter<AttendanceView> provideAttendancePresenter(AttendanceActivityPresenter<AttendanceView> presenter) {
        return presenter;
    }

    @Provides
    co.valmera.app.ui.tutor.createtest.assignTest.MvpPresenter<co.valmera.app.ui.tutor.createtest.assignTest.AssignTestView> provideAssignTestPresenter(
            co.valmera.app.ui.tutor.createtest.assignTest.AssignTestPresenter<co.valmera.app.ui.tutor.createtest.assignTest.AssignTestView> presenter) {
        return presenter;
    }

    /**
     * Screens asking for BasePresenter2<ActivityView> get the generic BasePresenter, built for
     * ActivityView.
     */
    @Provides
    BasePresenter2<ActivityView> provideBasePresenter(BasePresenter<ActivityView> presenter) {
        return presenter;
    }

    @Provides
    co.valmera.app.ui.tutor.smsrecharge.MvpPresenter<co.valmera.app.ui.tutor.smsrecharge.SmsRechargeView> provideSmsRechargePresenter(
            co.valmera.app.ui.tutor.smsrecharge.SmsRechargePresenter<co.valmera.app.ui.tutor.smsrecharge.SmsRechargeView> presenter) {
        return presenter;
    }

    @Provides
    co.valmera.app.ui.tutor.createtest.BasePresenter<co.valmera.app.ui.tutor.createtest.CreateTestView> provideCreateTestPresenter(
            co.valmera.app.ui.tutor.createtest.CreateTestPresenter<co.valmera.app.ui.tutor.createtest.CreateTestView> presenter) {
        return presenter;
    }

    @Provides
    shared.app.core.ui.tutor.chats.v1.MvpPresenter<shared.app.core.ui.tutor.chats.v1.ChatsView> provideChatsPresenter(
            shared.app.core.ui.tutor.chats.v1.ChatsPresenter<shared.app.core.ui.tutor.chats.v1.ChatsView> presenter) {
        return presenter;
    }

    // The web view

    @Provides
    co.valmera.app.ui.common.web.Presenter<?> provideWebPresenter(co.valmera.app.ui.common.web.Presenter<ActivityView> presenter) {
        // The wildcard return type lets a screen inject Presenter<?> without naming a view type;
        // the instance itself is built for ActivityView.
        return presenter;
    }

    // Links and notification taps

    @Provides
    co.valmera.app.ui.common.deeplink.PushPresenter<?> providePushPresenter(co.valmera.app.ui.common.deeplink.PushPresenter<ActivityView> presenter) {
        // As with the web presenter, the wildcard binding is satisfied by the ActivityView-typed
        // instance.
        return presenter;
    }

    @Provides
    co.valmera.app.ui.common.deeplink.DeepLinkPresenter<?> provideDeepLinkPresenter(co.valmera.app.ui.common.deeplink.DeepLinkPresenter<ActivityView> presenter) {
        return presenter;
    }

    // Test details (tests area)

    @Provides
    co.valmera.app.ui.tutor.testdetails.MvpPresenter<co.valmera.app.ui.tutor.testdetails.TestPerformanceView> provideTestPerformancePresenter(
            co.valmera.app.ui.tutor.testdetails.TestPerformancePresenter<co.valmera.app.ui.tutor.testdetails.TestPerformanceView> presenter) {
        return presenter;
    }

    // Store: dynamic screens

    @Provides
    core.app.shared.ui.common.dynamicscreen.DynamicScreenPresenter<?> provideDynamicScreenPresenter(
            core.app.shared.ui.common.dynamicscreen.DynamicScreenPresenter<ActivityView> presenter) {
        // Same wildcard pattern: injecting DynamicScreenPresenter<?> yields the one parameterised
        // with ActivityView.
        return presenter;
    }
}
