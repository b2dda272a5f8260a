/*
 * Decides where a tapped notification leads, using the JSON string in the param_json_object extra,
 * then closes itself. The extra is parsed into a JSONObject, and a missing or malformed value
 * falls back to the role-based screen from createHomeIntent. NEW_PUSH payloads are mapped with
 * Gson onto GenericPushModel and sent to one of four places: an in-app deeplink, an external
 * browser, the in-app web view, or home. The choice depends on openLinkExternally and openUrl.
 * Other payloads follow their deeplink field, or else go home carrying the type and the raw JSON.
 */
package co.valmera.app.ui.common.deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.pushNotification.GenericPushModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.student.home.StudentHomeActivity
import co.valmera.app.ui.tutor.home.HomeActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter2
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DeeplinkNavigator
import org.json.JSONObject
import javax.inject.Inject

class NotificationLandingActivity : BaseActivity(),ActivityView {

    @Inject
    lateinit var presenter: PushPresenter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectDependencies()

        val extras = intent.extras
        // A missing extra becomes an empty string, which JSONObject rejects, so notifications
        // without a payload also land in the null branch below.
        val paramJsonObject = extras?.getString("param_json_object") ?: ""
        var mJSONObject: JSONObject? =
            try {
                JSONObject(paramJsonObject)
            } catch (e: Exception) {
                null
            }
        if (mJSONObject == null) {
            val homeIntent = createHomeIntent()
            startActivity(homeIntent)
        } else {
            val isPushNotification =
                mJSONObject.optString("type") == AppConstants.PushType.NEW_PUSH.value
            if (isPushNotification) {
                // The TypeToken supplies the target type, so Gson fills GenericPushModel from the
                // JSON fields.
                val newPushModelType = object : TypeToken<GenericPushModel>() {}.type
                val genericPushModel: GenericPushModel =
                    Gson().fromJson(mJSONObject.toString(), newPushModelType)
                // The deeplink string is only used when the flag equals the INVALID value and a
                // deeplink is present. That string is itself JSON, parsed into DeeplinkModel and
                // passed along with the current user's type.
                if (genericPushModel.openLinkExternally == AppConstants.YesNoFlag.INVALID.value &&
                    !genericPushModel.deeplink.isNullOrEmpty()
                ) {
                    DeeplinkNavigator.openDeeplink(
                        this,
                        Gson().fromJson(
                            genericPushModel.deeplink,
                            DeeplinkModel::class.java
                        ), presenter.getCurrentUser().type
                    )
                } else if (genericPushModel.openLinkExternally == AppConstants.YesNoFlag.YES.value) {
                    // With a YES flag, openUrl goes to whatever app handles ACTION_VIEW; if none
                    // can, the exception is printed and the activity still finishes.
                    try {
                        val browserIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(genericPushModel.openUrl)
                        )
                        startActivity(browserIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                } else {
                    // This branch also catches an INVALID flag with an empty deeplink. A non-empty
                    // openUrl opens in the web view with sharing enabled; otherwise the user goes
                    // home.
                    if (genericPushModel.openUrl.isNotEmpty()) {
                        val intent = Intent(this, CommonWebViewActivity::class.java)
                        intent.putExtra("PARAM_URL", genericPushModel.openUrl)
                        intent.putExtra("PARAM_SHOW_SHARE", true)
                        startActivity(intent)
                    } else {
                        val homeIntent = createHomeIntent()
                        startActivity(homeIntent)
                    }
                }
            } else {
                // optString returns an empty string for an absent key, so this check also
                // guarantees that getString on the next lines finds the key.
                val deepLinkString = mJSONObject.optString("deeplink")
                if (deepLinkString.isNotEmpty()) {
                    DeeplinkNavigator.openDeeplink(
                        this,
                        Gson().fromJson(mJSONObject.getString("deeplink"), DeeplinkModel::class.java),
                        presenter.getCurrentUser().type
                    )
                } else {
                    val deepLink: String = mJSONObject.optString("type")
                    val openHomeIntent = createHomeIntent()
                    // The home screen receives the type and the whole original JSON, so it can act
                    // on the notification itself.
                    openHomeIntent.putExtra("type", deepLink)
                    openHomeIntent.putExtra("param_json_object", paramJsonObject)
                    startActivity(openHomeIntent)
                }
            }
        }

        // finish() runs after every branch, even when nothing could be started, so this activity
        // is only a pass-through.
        finish()
    }

    /**
     * Order decides the result: a logged-in tutor goes home even if login is required. The login
     * check runs before the student check, so a student who must log in again lands on
     * LoginLandingActivity.
     */
    fun createHomeIntent(): Intent =
        when {
            presenter.isTutorLoggedIn() -> Intent(this, HomeActivity::class.java)
            presenter.isLoginRequired() -> Intent(this, LoginLandingActivity::class.java)
            presenter.isStudentLoggedIn() -> Intent(this, StudentHomeActivity::class.java)
            else -> Intent(this, LoginLandingActivity::class.java)
        }

    /**
     * Injects this instance and attaches the presenter with this activity as its view; every
     * presenter call in onCreate depends on it.
     */
    fun injectDependencies() {
        getActivityComponent()
            .injectNotificationLanding(this)
        (presenter as BasePresenter2<ActivityView>).onAttach(this)
    }
}
