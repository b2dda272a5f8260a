/*
 * Application-wide bindings: the Application passed at construction serves as the Context, and
 * PreferenceHelper is built from that Context.
 */
package co.valmera.app.di.module;

import android.app.Application;
import android.content.Context;

import co.valmera.app.data.prefs.PreferenceHelper;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    PreferenceHelper providePreferenceHelper(Context context) {
        return new PreferenceHelper(context);
    }
}
