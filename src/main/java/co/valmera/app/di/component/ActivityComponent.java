package co.valmera.app.di.component;

import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(AttendanceActivity activity);

    void inject(AttendanceFragment fragment);

    void inject(co.valmera.app.ui.student.cms.taketest.TestTakingActivity activity);

    void inject(co.valmera.app.ui.common.ranking.LeaderboardTabFragment fragment);

    void inject(co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity activity);

    void inject(co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity activity);

    void inject(co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity activity);
}
