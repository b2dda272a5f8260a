package co.valmera.app.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager

/**
 * Makes the app's view models: those that take the DataManager get it, the others are made bare.
 */
class ViewModelFactory(private val dataManager: DataManager) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(DataManager::class.java)) }
            ?.let { modelClass.cast(it.newInstance(dataManager)) }
            ?: modelClass.getDeclaredConstructor().newInstance()
}
