package co.valmera.app.ui.tutor.grow.videos.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.grow.videos.CreateVideoTemplateResponseModel
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.LoadingState
import co.valmera.app.ui.base.Resource
import com.google.gson.JsonObject

/**
 * A template's form as the tutor fills it in: each variable's value (text, or an image's URL),
 * the images picked on this device, and the video made from it.
 */
class VideoEditFormViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    class Tutor(val id: Int)

    var templateForm: TemplateForm? = null
    var variableValues = HashMap<String, String>()
    val uploadedUrls = HashMap<String, String>()
    var sceneImages: HashMap<String, Uri>? = null
    val localPathKeys = HashMap<String, String>()
    val loadingState = LoadingState()
    private val result = MutableLiveData<Resource<CreateVideoTemplateResponseModel>>()
    val uploadResult: LiveData<Resource<CreateVideoTemplateResponseModel>> get() = result

    /**
     * Setting the form asks the backend to make the video from it.
     */
    var form: JsonObject? = null
        set(value) {
            field = value
            value?.let { load(result, dataManager.createVideo(it)) }
        }

    fun isTutor(): Boolean = tutorSignedIn()

    fun getTutor() = Tutor(dataManager.tutorId)

    /**
     * The template and each variable's value, as the backend takes them.
     */
    fun buildFormJson(templateForm: TemplateForm): JsonObject? {
        val templateId = templateForm.templateId ?: return null
        val variables = JsonObject()
        variableValues.forEach { (name, value) -> variables.addProperty(name, value) }
        return JsonObject().apply {
            addProperty("templateId", templateId)
            add("variables", variables)
        }
    }
}
