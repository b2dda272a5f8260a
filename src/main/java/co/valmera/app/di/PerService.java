/*
 * Scope annotation; marked bindings live once per instance of a component carrying it.
 */
package co.valmera.app.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerService {
}
