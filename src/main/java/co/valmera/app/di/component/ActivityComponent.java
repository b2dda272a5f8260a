package co.valmera.app.di.component;

import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.ui.common.creditmanagement.CreditManagementActivity;
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;

import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.app.ui.common.counselling.CounsellingActivity;
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity;

import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;

import co.valmera.app.ui.tutor.createclass.CreateClassActivity;
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(AttendanceActivity activity);

    void inject(AttendanceFragment fragment);

    void injectCreditManagementActivity(CreditManagementActivity activity);

    void inject(CreditInfoActivity activity);

    void inject(PayFeeActivity activity);

    void inject(SettingsActivity activity);

    void injectCounsellingActivity(CounsellingActivity activity);

    void inject(ShowAllFiltersActivity activity);

    void inject(co.valmera.app.ui.student.cms.taketest.TestTakingActivity activity);

    void inject(co.valmera.app.ui.common.ranking.LeaderboardTabFragment fragment);

    void inject(co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity activity);

    void inject(co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity activity);

    void inject(co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity activity);

    void inject(BatchTabsSettingsActivity activity);

    void inject(CreateClassActivity activity);

    void inject(UpdateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.createtest.CreateTestActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity activity);
}
