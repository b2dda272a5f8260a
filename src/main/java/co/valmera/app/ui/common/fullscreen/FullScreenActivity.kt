/*
 * Shows a full-screen banner described by a JSON deeplink in the launching intent, and makes the
 * banner open another screen when tapped. onCreate parses the extra into a DeeplinkModel and
 * passes it to loadDeeplinkBanner. That method loads paramOne as the image and splits paramTwo
 * into the click target. A missing or unparsable extra leaves the screen through onBackPressed.
 */
package co.valmera.app.ui.common.fullscreen

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import co.valmera.app.R
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ImageLoader
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_full_screen.*

class FullScreenActivity : BaseActivity() {

    override fun onBackPressed() {
        // When this activity is alone in its task, the login landing screen is started first, so
        // backing out lands there instead of leaving the task empty.
        if (isTaskRoot) {
            startActivity(Intent(this, LoginLandingActivity::class.java))
        }
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)

        if(intent.hasExtra("PARAM_DEEP_LINK")){
            try {
                val model = Gson().fromJson(intent.getStringExtra("PARAM_DEEP_LINK"), DeeplinkModel::class.java)
                loadDeeplinkBanner(model)
            } catch (e: Exception){
                // Any parse failure, including malformed JSON, exits the same way as a missing
                // extra.
                onBackPressed()
            }
        } else {
            onBackPressed()
        }
    }

    private fun loadDeeplinkBanner(model: DeeplinkModel){
        ImageLoader.load(iv_fs_background as ImageView, model.paramOne, R.drawable.splash_background)
        if(TextUtils.isEmpty(model.paramTwo)) return
        // paramTwo holds the click target as "screen,paramOne,paramTwo"
        val deeplinkModel = DeeplinkModel()
        // For example, "quiz,12,abc" gives screen quiz, paramOne 12 and paramTwo abc; a target
        // with four or more parts returns without setting a click listener.
        val list = model.paramTwo?.split(",")
        list?.let {
            when(it.size){
                1 -> {
                    deeplinkModel.screen = it[0]
                }
                2 -> {
                    deeplinkModel.screen = it[0]
                    deeplinkModel.paramOne = it[1]
                }
                3 -> {
                    deeplinkModel.screen = it[0]
                    deeplinkModel.paramOne = it[1]
                    deeplinkModel.paramTwo = it[2]
                }
                else -> return
            }
            (iv_fs_background as ImageView).setOnClickListener { handleBannerClick(deeplinkModel, this,it) }
        }
    }


    companion object {

        @JvmStatic
        private fun handleBannerClick(model: DeeplinkModel,activity: FullScreenActivity,view: View){
            // Only a target whose third part is non-empty navigates, so a one- or two-part target
            // leaves the tap doing nothing.
            if(TextUtils.isEmpty(model.paramTwo)) return
            activity.startActivity(DeeplinkNavigator.getDeeplinkIntent(activity, model))
        }
    }
}
