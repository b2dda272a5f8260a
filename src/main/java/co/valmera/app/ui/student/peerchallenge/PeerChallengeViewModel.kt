package co.valmera.app.ui.student.peerchallenge

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * What the peer-challenge page asks of the app: opening a test to attempt, and a fresh access
 * token.
 */
class PeerChallengeViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val compositeDisposable: CompositeDisposable
) : ViewModel() {

    private val testLink = MutableLiveData<TestLinkModel>()
    private val back = MutableLiveData<Unit>()
    private val error = MutableLiveData<String?>()

    val testLinkData: LiveData<TestLinkModel> get() = testLink
    val backEvent: LiveData<Unit> get() = back
    /** Why the last attempt was refused; cleared once shown. */
    val errorData: MutableLiveData<String?> get() = error

    /**
     * A signed-in user, for whom a shared challenge link can be opened.
     */
    fun isReady(): Boolean = dataManager.hasValidToken()

    fun getHash(): String = dataManager.getHash()

    /**
     * Opens the batch test as a new attempt; a refusal (no attempts left) comes as errorData.
     */
    fun markTestAttempted(batchTestId: Int) {
        compositeDisposable.add(dataManager.openTest(batchTestId)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ testLink.value = it }, { error.value = message(it) }))
    }

    fun refreshAccessToken(orgId: Int) {
        val body = JsonObject()
        body.addProperty("refreshToken", dataManager.refreshToken)
        body.addProperty("orgId", orgId)
        compositeDisposable.add(dataManager.refreshAuthToken(body)
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({
                dataManager.setAuthToken(it.authToken.token)
                dataManager.setTokenExpiryTime(it.authToken.tokenExpiryTime)
            }, { error.value = message(it) }))
    }

    private fun message(throwable: Throwable): String? =
        (throwable as? RetrofitException)?.errorMessage ?: throwable.message

    override fun onCleared() {
        compositeDisposable.clear()
    }
}
