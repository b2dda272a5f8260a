/*
 * Per-service Dagger component that injects SendNewNoticeService, combining ServiceModule's
 * bindings with the DataManager exposed by ApplicationComponent.
 */
package co.valmera.app.di.component;

import co.valmera.app.di.PerService;
import co.valmera.app.di.module.ServiceModule;
import co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService;

import dagger.Component;

@PerService
@Component(dependencies = ApplicationComponent.class, modules = ServiceModule.class)
public interface ServiceComponent {

    void inject(SendNewNoticeService service);
}
