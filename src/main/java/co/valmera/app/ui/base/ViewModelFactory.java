package co.valmera.app.ui.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.data.DataManager;

/**
 * Makes the screens' view models, each from the app's DataManager.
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
            throw new IllegalArgumentException("No view model " + modelClass.getName(), e);
        }
    }
}
