package core.shared.app.ui.common.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel
import co.valmera.app.data.model.feedback.Option
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * The feedback survey waiting for the user, and the answers sent for it; it keeps the thank-you
 * text and link the survey ends with, and the community category it leads to.
 */
class FeedbackViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
    private val disposables: CompositeDisposable
) : ViewModel() {
    private val _feedback = MutableLiveData<Resource<CustomerFeedbackResponseModel?>>()
    val feedback: LiveData<Resource<CustomerFeedbackResponseModel?>> = _feedback

    private val _submitResult = MutableLiveData<Resource<BaseResponseModel>>()
    val submitResult: LiveData<Resource<BaseResponseModel>> = _submitResult

    private var feedbackId = -1
    private var submitting = false
    private var message: String? = null
    private var link: DeeplinkModel? = null
    private val answeredIds = ArrayList<String>()

    val thankYouMessage: String? get() = message
    val deeplink: DeeplinkModel? get() = link
    var selectedCategory: Category = Category()
        private set

    fun fetchFeedback() {
        _feedback.value = Resource.loading()
        disposables.add(dataManager.fetchCustomerFeedback()
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ response ->
                response.customerFeedbackModel?.category?.let { selectedCategory = it }
                _feedback.value = Resource.success(response)
            }, { _feedback.value = Resource.error(it) }))
    }

    fun setFeedbackId(id: Int) {
        feedbackId = id
    }

    /**
     * Sends the answers to the survey; a server thank-you is kept when the survey gave none.
     */
    fun setAnswers(id: Int, options: HashSet<Option>) {
        _submitResult.value = Resource.loading()
        disposables.add(dataManager.submitFeedbackAnswers(if (id != -1) id else feedbackId, options.map { it.id })
            .subscribeOn(schedulerProvider.ioThread())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ response ->
                if (message.isNullOrEmpty()) message = response.message
                _submitResult.value = Resource.success(response)
            }, { _submitResult.value = Resource.error(it) }))
    }

    fun setLoading(loading: Boolean) {
        submitting = loading
    }

    fun isSubmitting(): Boolean = submitting

    /**
     * Forgets the thank-you of an earlier submission.
     */
    fun resetState() {
        message = null
        link = null
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setDeeplink(deeplink: DeeplinkModel?) {
        link = deeplink
    }

    /**
     * Keeps the id of a question answered on the way to the survey's end.
     */
    fun saveId(id: String?) {
        id?.let { answeredIds.add(it) }
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
