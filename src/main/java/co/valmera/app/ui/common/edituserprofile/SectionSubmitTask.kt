package co.valmera.app.ui.common.edituserprofile

import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import io.reactivex.Observable
import java.io.File

/**
 * Saves a section: first uploads each file the user picked for a field (the field's value becomes
 * the uploaded file's url), then sends the fields.
 */
class SectionSubmitTask(
    private val fields: MutableList<InfoItemModel>,
    private val presenter: EditProfilePresenter<*>,
    private val userId: Int
) {
    fun execute() {
        val uploads = fields.filter { it.uploadFile }.map { field ->
            presenter.getDataManager().uploadFile(File(field.value ?: "")).map { attachment ->
                field.value = attachment.url
                field.uploadFile = false
            }
        }
        presenter.getCompositeDisposable().add(Observable.concat(uploads).toList()
            .subscribeOn(presenter.getSchedulerProvider().ioThread())
            .observeOn(presenter.getSchedulerProvider().mainThread())
            .subscribe({ presenter.submitSection(fields, userId) }, { presenter.onSubmitFailed(it) }))
    }
}
