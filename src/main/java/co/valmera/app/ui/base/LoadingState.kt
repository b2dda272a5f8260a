package co.valmera.app.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether a view model's call is under way, for a screen's progress indicator.
 */
class LoadingState {
    private val loading = MutableLiveData(false)

    val isLoading: LiveData<Boolean> get() = loading

    fun setLoading(value: Boolean) {
        loading.value = value
    }
}
