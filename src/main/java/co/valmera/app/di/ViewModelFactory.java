/*
 * Builds ViewModels by reflection: create reads the parameter types of the class's first public
 * constructor, fills each slot from the factory's data manager and scheduler provider or a new
 * CompositeDisposable, and invokes it. Every ViewModel made by one factory shares the same two
 * services.
 */
package co.valmera.app.di;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.data.DataManager;
import co.valmera.app.utils.rx.SchedulerProvider;

import java.lang.reflect.Constructor;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Makes a screen's ViewModel through its constructor, handing it whichever of the data manager,
 * the schedulers and a disposable bag that constructor takes.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;

    public ViewModelFactory(DataManager dataManager) {
        this(dataManager, new SchedulerProvider());
    }

    public ViewModelFactory(DataManager dataManager, SchedulerProvider schedulerProvider) {
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // getConstructors lists public constructors only; a class without one makes this index
        // throw ArrayIndexOutOfBoundsException.
        Constructor<?> constructor = modelClass.getConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Types match by identity, so a parameter declared as a subtype or supertype of these
            // classes falls to the exception branch. For example (DataManager,
            // CompositeDisposable) yields {dataManager, new CompositeDisposable()}.
            if (types[i] == DataManager.class) {
                args[i] = dataManager;
            } else if (types[i] == SchedulerProvider.class) {
                args[i] = schedulerProvider;
            } else if (types[i] == CompositeDisposable.class) {
                args[i] = new CompositeDisposable();
            } else {
                throw new IllegalArgumentException(modelClass + " takes a " + types[i]);
            }
        }
        try {
            // A failure inside the constructor arrives as InvocationTargetException and is
            // rethrown wrapped, with the original as cause.
            return modelClass.cast(constructor.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + modelClass, e);
        }
    }
}
