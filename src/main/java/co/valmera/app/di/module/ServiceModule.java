/*
 * Exposes the Service passed at construction so classes injected through ServiceComponent can
 * receive it.
 */
package co.valmera.app.di.module;

import android.app.Service;

import dagger.Module;
import dagger.Provides;

@Module
public class ServiceModule {
    private final Service service;

    public ServiceModule(Service service) {
        this.service = service;
    }

    @Provides
    Service provideService() {
        return service;
    }
}
