/*
 * Application-wide Dagger component, singleton-scoped and built from ApplicationModule; dependent
 * components see only the DataManager it exposes.
 */
package co.valmera.app.di.component;

import co.valmera.app.data.DataManager;
import co.valmera.app.di.module.ApplicationModule;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    DataManager getDataManager();
}
