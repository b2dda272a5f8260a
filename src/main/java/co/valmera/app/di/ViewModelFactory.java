package co.valmera.app.di;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.data.DataManager;

/**
 * Makes the screens' view models, each of which takes the DataManager.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final DataManager dataManager;

    public ViewModelFactory(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            return modelClass.getConstructor(DataManager.class).newInstance(dataManager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make " + modelClass, e);
        }
    }
}
