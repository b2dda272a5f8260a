package co.valmera.app.ui.tutor.grow.posters.viewmodel

import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.grow.posters.PostersModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource

/**
 * The poster being edited and the signed-in user it is made for; a tutor owns the posters made
 * for their classes.
 */
class PosterViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    class Profile(val id: Int, val isOwner: Int)

    val isTutor: Boolean get() = tutorSignedIn()
    val profile: Profile get() = Profile(dataManager.userId, if (isTutor) 1 else 0)
    val posterDetails = MutableLiveData<Resource<PostersModel>>()

    fun checkPermissions(permission: String): Array<String> = arrayOf(permission)

    fun fetchPosterDetails(posterId: Int) = load(posterDetails, dataManager.getPosterDetails(posterId))
}
