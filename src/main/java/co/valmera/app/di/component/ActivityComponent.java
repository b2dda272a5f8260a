package co.valmera.app.di.component;

import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;

import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.app.ui.common.counselling.CounsellingActivity;
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity;
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity;
import co.valmera.app.ui.common.edituserprofile.EditUserProfile;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(AttendanceActivity activity);

    void inject(AttendanceFragment fragment);

    void inject(SettingsActivity activity);

    void injectCounsellingActivity(CounsellingActivity activity);

    void inject(ShowAllFiltersActivity activity);

    void inject(AddEditParentActivity activity);

    void inject(FolderDetailActivity activity);

    void inject(EditUserProfile activity);
}
