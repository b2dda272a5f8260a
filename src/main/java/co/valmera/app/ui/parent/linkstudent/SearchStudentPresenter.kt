/*
 * Runs the parent's student search and link requests; a link writes the returned children into the
 * stored login details and selects the new child before calling back.
 */
package co.valmera.app.ui.parent.linkstudent

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * Finds the students a parent may link and links one: the stored login details then carry the
 * new child, who becomes the child the app shows.
 */
class SearchStudentPresenter @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider,
                                                 compositeDisposable: CompositeDisposable) :
    BasePresenter<ActivityView>(dataManager, schedulerProvider, compositeDisposable) {

    fun search(query: String, onFound: (JsonArray) -> Unit) {
        call(dataManager.findStudentsToLink(query), { onFound(it.getAsJsonArray("data")) }, "API_FIND_STUDENTS")
    }

    fun link(studentId: Int, onLinked: () -> Unit) {
        call(dataManager.linkChild(studentId), { response ->
            val login = com.google.gson.JsonParser.parseString(dataManager.loginDetailsJson ?: "{}").asJsonObject
            val parent = login.getAsJsonObject("parentDetails") ?: JsonObject().also { login.add("parentDetails", it) }
            // The server's children list replaces the stored one whole.
            parent.add("children", response.getAsJsonObject("data").get("children"))
            dataManager.loginDetailsJson = login.toString()
            dataManager.setSelectedStudent(studentId)
            dataManager.setCurrentStudentId(studentId)
            // The callback runs only after the details and ids are stored, so the screen it opens
            // reads the new child.
            onLinked()
        }, "API_LINK_CHILD")
    }
}
