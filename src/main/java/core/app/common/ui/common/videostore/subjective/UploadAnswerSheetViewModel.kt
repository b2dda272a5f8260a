package core.app.common.ui.common.videostore.subjective

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.UserBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource

/**
 * Hands a student's uploaded answer sheets of a subjective test to the server; the answer may name
 * the screen to go to next.
 */
class UploadAnswerSheetViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    private val submitResult = MutableLiveData<Resource<AnswerSheetResponse>>()

    fun getSubmitResult(): LiveData<Resource<AnswerSheetResponse>> = submitResult

    fun getPermissionItems(vararg permissions: String): Array<String> = arrayOf(*permissions)

    fun getCurrentUser(): UserBaseModel = UserBaseModel().apply { type = dataManager.userType }

    fun submitAnswerSheet(attachments: ArrayList<Attachment>, testId: Int, studentTestId: Int, contentId: Int) {
        load(submitResult, dataManager.submitAnswerSheet(testId, studentTestId, contentId, attachments.map { it.url }))
    }
}
