/*
 * Holds the video the player shows, either a template or one of the tutor's videos, which the
 * screen sets and reads. It loads the template form and deletes videos through the base load into
 * private LiveData that is exposed read-only, and it keeps a counter per title for numbered
 * download names.
 */
package co.valmera.app.ui.tutor.grow.videos.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.grow.videos.GrowVideoTemplateFormModel
import co.valmera.app.data.model.grow.videos.MyVideoTemplateModel
import co.valmera.app.data.model.grow.videos.VideoTemplateModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.LoadingState
import co.valmera.app.ui.base.Resource

/**
 * The video being played (a template's preview or one of the tutor's videos), its template form
 * and its deletion; and, per video title, which numbered file name its download is at.
 */
class VideoPlayViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    private var videoTemplate: VideoTemplateModel? = null
    private var myVideoData: MyVideoTemplateModel? = null
    private val templateForm = MutableLiveData<Resource<GrowVideoTemplateFormModel>>()
    private val deleteVideo = MutableLiveData<Resource<BaseResponseModel>>()
    private val loader = LoadingState()
    /**
     * For each video title, the last number used for its download; a title with no entry reads as
     * 0.
     */
    private val fileIndexes = HashMap<String, Int>()

    fun getVideoTemplate(): VideoTemplateModel? = videoTemplate

    fun setVideoTemplate(template: VideoTemplateModel?) {
        videoTemplate = template
    }

    fun getMyVideoData(): MyVideoTemplateModel? = myVideoData

    fun setMyVideoData(video: MyVideoTemplateModel?) {
        myVideoData = video
    }

    /**
     * courseId and batchId may be null and are passed on as they are.
     */
    fun fetchTemplateForm(templateId: Int, courseId: Int?, batchId: Int?) =
        load(templateForm, dataManager.getVideoTemplateForm(templateId, courseId, batchId))

    fun getTemplateFormLiveData(): LiveData<Resource<GrowVideoTemplateFormModel>> = templateForm

    fun deleteVideo(videoId: String) = load(deleteVideo, dataManager.deleteVideo(videoId))

    fun getDeleteVideoLiveData(): LiveData<Resource<BaseResponseModel>> = deleteVideo

    fun getLoader(): LoadingState = loader

    fun isTutor(): Boolean = tutorSignedIn()

    fun buildPermissions(permission: String): Array<String> = arrayOf(permission)

    fun getFileIndex(videoTitle: String): Int = fileIndexes[videoTitle] ?: 0

    fun incrementFileIndex(videoTitle: String) {
        // The first call for a title stores 1 and the next stores 2, so getFileIndex returns 1
        // after one call.
        fileIndexes[videoTitle] = getFileIndex(videoTitle) + 1
    }
}
