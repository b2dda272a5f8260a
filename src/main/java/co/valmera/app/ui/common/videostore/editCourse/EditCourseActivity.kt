package co.valmera.app.ui.common.videostore.editCourse

import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import impl.app.core.ui.common.utils.dialogs.ConfirmDialog
import impl.app.core.ui.common.videostore.editcourse.EditCoursePresenter
import impl.app.core.ui.common.videostore.editcourse.EditCourseView
import javax.inject.Inject

class EditCourseActivity : BaseActivity(), EditCourseView {

    @Inject
    lateinit var presenter: EditCoursePresenter<EditCourseView>

    private var imageUrl: String? = null
    private var courseId: Int? = -1

    private var overViewModel: GetOverviewModel.OverViewModel? = null

    /**
     * Reads imageUrl, courseId and overViewModel from the activity when the upload finishes, so
     * values set after construction are the ones sent.
     */
    inner class ImageUploadListener(private val jsonObject: JsonObject) : ConfirmDialog.ConfirmDialogListener {
        override fun onImageSelectionNone(requestId: Int) {
            // Don't do anything.
        }

        override fun onImageUploaded(requestId: Int) {
            jsonObject.addProperty("imageUrl", imageUrl)
            // If the presenter was never injected, the save is skipped without notice.
            if (this@EditCourseActivity::presenter.isInitialized) {
                presenter.saveCourse(jsonObject, courseId, overViewModel?.overViewCourseModel?.installments?.activeInstallmentId)
            }
        }
    }

    /**
     * The subclass keeps the ArrayList<Int> element type through erasure so Gson can read it.
     */
    class IntegerListTypeToken : TypeToken<ArrayList<Int>>()

}
