package co.valmera.app.di.component;

import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;

import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;

import co.valmera.app.ui.tutor.createclass.CreateClassActivity;
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity;

import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;

import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment;
import co.valmera.app.ui.tutor.createbatch.selectstudents.SelectStudentsFragment;

import co.valmera.app.ui.tutor.referearn.ReferEarnActivity;

import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(AttendanceActivity activity);

    void inject(AttendanceFragment fragment);

    void inject(BatchTabsSettingsActivity activity);

    void inject(CreateClassActivity activity);

    void inject(UpdateClassActivity activity);

    void inject(AddContactManuallyActivity activity);

    void inject(BatchDetailsActivity activity);

    void inject(CreateBatchActivity activity);

    void inject(BatchInfoFragment fragment);

    void inject(SelectStudentsFragment fragment);

    void inject(ReferEarnActivity activity);

    void inject(CownerDetailsActivity activity);
}
