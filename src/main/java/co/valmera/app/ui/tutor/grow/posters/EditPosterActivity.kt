package co.valmera.app.ui.tutor.grow.posters

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.grow.posters.PosterItemModel
import co.valmera.app.ui.base.BaseActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.siyamed.shapeimageview.CircularImageView

import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.data.analytics.events.Analytics
import co.valmera.app.data.network.config.AppUrls
import co.valmera.app.events.bus.ShareSheetShownEvent
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.tutor.grow.posters.viewmodel.PosterViewModel
import co.valmera.app.ui.tutor.grow.sheets.DownloadAndShareBottomSheet
import co.valmera.app.ui.tutor.grow.sheets.EditPosterBottomSheet
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.ShareHelper

import kotlinx.android.synthetic.main.activity_edit_poster.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

class EditPosterActivity : BaseActivity(), EditPosterBottomSheet.Listener,
    DownloadAndShareBottomSheet.Listener {

    lateinit var viewModel: PosterViewModel

    var posterItem: PosterItemModel? = null
    var orgName = ""
    var phone = ""
    val visibilityFlags = VisibilityFlags()

    companion object {
        fun createIntent(context: Context, posterItemModel: PosterItemModel): Intent {
            val intent = Intent(context, EditPosterActivity::class.java)
            intent.putExtra("PARAM_POSTER_ITEM", posterItemModel)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_poster)
        setSupportActionBar(findViewById<Toolbar>(co.valmera.kconcept.R.id.toolbar))
        viewModel = ViewModelProvider(this, viewModelFactory)[PosterViewModel::class.java]
        readIntentExtras()
        setupClickListeners()

        bindPoster(posterItem, getString(R.string.app_name), getUserPhoneLocal())
    }

    fun onEditClick(view: View?) {
        if (posterItem?.id != null && posterItem?.type != null) {
            trackEvent("grow_poster_edit_click")
        }

        EditPosterBottomSheet.newInstance(posterItem!!, orgName, phone, visibilityFlags).apply {
            setListener(this@EditPosterActivity)
            show("EditPosterBottomSheet", this@EditPosterActivity)
        }
    }


    fun getUserPhoneLocal(): String {
        return stripCountryCode(userPhone)
    }

    // drops a leading country code from a 12-digit number or a 13-character "+" number
    fun stripCountryCode(phoneNumber: String): String {
        var phoneNumberTemp: String = phoneNumber
        if (phoneNumber.length == 12) {
            phoneNumberTemp = phoneNumber.substring(2, phoneNumber.length)
        } else if (phoneNumber.length == 13 && phoneNumber.startsWith("+")) {
            phoneNumberTemp = phoneNumber.substring(3, phoneNumber.length)
        }

        return phoneNumberTemp
    }


    fun setupClickListeners() {
        ll_edit.setOnClickListener(this::onEditClick)
        ll_share_whatsapp.setOnClickListener(this::onShareClick)
    }


    fun onShareClick(view: View) {
        if (posterItem?.id != null) {
            trackEvent("grow_poster_share_click")
        }

        saveBitmapToCache()
        showDownloadSheet()
        posterItem?.id?.let { viewModel.fetchPosterDetails(it) }
    }


    fun showDownloadSheet() {
        DownloadAndShareBottomSheet.newInstance()
            .show("DownloadAndShareBottomSheet", this)
        val notificationBus = (this.applicationContext as ValmeraApplication).notificationBus
        notificationBus.post(ShareSheetShownEvent())
    }

    // to save current bitmap file in cache
    fun saveBitmapToCache() {
        try {
            val cachePath = File(this.cacheDir, ".")
            cachePath.mkdirs()
            FileOutputStream("$cachePath/image.png").use { stream ->
                val bitmap = getPosterBitmap()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun getPosterBitmap(): Bitmap {
        cv_poster.apply {
            this.isDrawingCacheEnabled = true
            this.buildDrawingCache()
        }

        val bitmap = cv_poster.drawingCache
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return bitmap
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    fun updateVisibilityFlags(posterItem: PosterItemModel) {
        if (ViewUtils.isEmptyText(posterItem.heading?.trim()?.toString()))
            visibilityFlags.heading = true

        if (ViewUtils.isEmptyText(posterItem.title1?.trim()?.toString()))
            visibilityFlags.title1 = true

        if (ViewUtils.isEmptyText(posterItem.title2?.trim()?.toString()))
            visibilityFlags.title2 = true

        if (ViewUtils.isEmptyText(posterItem.title3?.trim()?.toString()))
            visibilityFlags.title3 = true

        if (ViewUtils.isEmptyText(posterItem.tip_1?.trim()?.toString()))
            visibilityFlags.tip1 = true

        if (ViewUtils.isEmptyText(posterItem.tip_2?.trim()?.toString()))
            visibilityFlags.tip2 = true

        if (ViewUtils.isEmptyText(posterItem.tip_3?.trim()?.toString()))
            visibilityFlags.tip3 = true

        if (ViewUtils.isEmptyText(posterItem.tip_4?.trim()?.toString()))
            visibilityFlags.tip4 = true

        visibilityFlags.whatsapp = true
        visibilityFlags.orgName = true
    }


    fun setLayoutVisibleIfNotEmpty(text: String?, layout: LinearLayout) {
        if (text.isNullOrEmpty())
            layout.visibility = View.GONE
        else
            layout.visibility = View.VISIBLE
    }


    fun setTextOrHide(text: String?, view: TextView) {
        if (text.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }


    fun setOrgLogo(url: String?, view: CircularImageView) {
        if (url.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            ImageLoader.load(view, url)
        }
    }


    fun bindPoster(model: PosterItemModel?, orgName: String, phone: String) {

        model?.let {
            when {
                model.type == "TEMP_WITH_LOGO" -> {

                    poster_with_logo.visibility = View.VISIBLE
                    poster_without_logo.visibility = View.GONE
                    poster_with_tips.visibility = View.GONE

                    updateVisibilityFlags(model)

                    val heading = model.heading
                    setTextOrHide(heading, tv_heading_with_logo)

                    val title1 = model.title1
                    setTextOrHide(title1, tv_title1_with_logo)

                    val title2 = model.title2
                    setTextOrHide(title2, tv_title2_with_logo)

                    setTextOrHide(orgName, tv_orgName_with_logo)

                    setTextOrHide(phone, tv_whatsapp_with_logo)

                    val app_icon = model.app_icon
                    setOrgLogo(app_icon, org_logo)

                    val url = model.bgImage!!
                    loadBackground(url)

                }

                model.type == "TEMP_WITHOUT_LOGO" -> {
                    poster_without_logo.visibility = View.VISIBLE
                    poster_with_logo.visibility = View.GONE
                    poster_with_tips.visibility = View.GONE

                    updateVisibilityFlags(model)

                    val heading = model.heading
                    setTextOrHide(heading, tv_heading_without_logo)

                    val title1 = model.title1
                    setTextOrHide(title1, tv_title1_without_logo)

                    val title2 = model.title2
                    setTextOrHide(title2, tv_title2_without_logo)

                    setTextOrHide(orgName, tv_orgName_without_logo)

                    setTextOrHide(phone, tv_whatsapp_without_logo)
                    setLayoutVisibleIfNotEmpty(phone, ll_whatsapp_without_logo)

                    val url = model.bgImage!!
                    loadBackground(url)

                }

                else -> { //  Tips template
                    poster_with_tips.visibility = View.VISIBLE
                    poster_without_logo.visibility = View.GONE
                    poster_with_logo.visibility = View.GONE

                    updateVisibilityFlags(model)

                    setTextOrHide(model.heading, tv_heading_with_tips)

                    setTextOrHide(model.tip_1, tv_tip1)
                    setTextOrHide(model.tip_2, tv_tip2)
                    setTextOrHide(model.tip_3, tv_tip3)
                    setTextOrHide(model.tip_4, tv_tip4)

                    setTextOrHide(orgName, tv_orgName)

                    setTextOrHide(phone, tv_whatsapp)
                    setLayoutVisibleIfNotEmpty(phone, ll_whatsapp)

                    loadBackground(model.bgImage!!)
                }
            }
        }
    }

    override fun onPosterEdited(posterItemModel: PosterItemModel, orgName: String, phone: String) {
        trackEvent("grow_poster_edit_save_click")
        this.orgName = orgName
        this.phone = phone
        bindPoster(posterItemModel, orgName, phone)
    }


    override fun onWhatsappShareClicked() {
        trackShareMedium("WhatsApp")
        posterItem?.let {
            sendShareEvent("Poster WhatsappShareClick", it.id, it.type, this)
        }
        val cachePath = File(this.cacheDir, ".")
        val newFile = File(cachePath, "image.png")
        val contentUri = FileProvider.getUriForFile(
            this,
            resources.getString(R.string.valmera_provider_authority),
            newFile
        )
        val shareText = resources.getString(R.string.share_poster_message)
            .replace("***", getString(R.string.app_name))
            .replace(
                "\$\$\$",
                "http://share.example/app/home/app/home?orgCode=" + AppUrls.Instance.orgCode
            )
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.setDataAndType(contentUri, this.contentResolver.getType(contentUri))
        share.putExtra(Intent.EXTRA_STREAM, contentUri)
        share.putExtra(Intent.EXTRA_TEXT, shareText)
        share.setPackage("com.whatsapp")
        try {
            startActivity(share)
        } catch (e: ActivityNotFoundException) {
            //Whatsapp not installed
            ShareHelper.getInstance().shareText(shareText, this)
        }
    }

    override fun onFacebookShareClicked() {
        trackShareMedium("Facebook")
        posterItem?.let {
            sendShareEvent("Poster FacebookShareClick", it.id, it.type, this)
        }
        val cachePath = File(this.cacheDir, ".")
        val newFile = File(cachePath, "image.png")
        val contentUri = FileProvider.getUriForFile(
            this,
            resources.getString(R.string.valmera_provider_authority),
            newFile
        )
        val shareText = resources.getString(R.string.share_poster_message)
            .replace("***", getString(R.string.app_name))
            .replace(
                "\$\$\$",
                "http://share.example/app/home/app/home?orgCode=" + AppUrls.Instance.orgCode
            )
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.setDataAndType(contentUri, this.contentResolver.getType(contentUri))
        share.putExtra(Intent.EXTRA_STREAM, contentUri)
        share.putExtra(Intent.EXTRA_TEXT, shareText)
        share.setPackage("com.facebook.katana")
        try {
            startActivity(share)
        } catch (e: ActivityNotFoundException) {
            showMessage(getString(R.string.facebook_not_installed))
        }
    }

    override fun onMoreShareClicked() {
        trackShareMedium("More")

        val cachePath = File(this.cacheDir, ".")
        val newFile = File(cachePath, "image.png")
        val contentUri = FileProvider.getUriForFile(
            this,
            resources.getString(R.string.valmera_provider_authority),
            newFile
        )
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.setDataAndType(contentUri, this.contentResolver.getType(contentUri))
        share.putExtra(Intent.EXTRA_STREAM, contentUri)
        val shareText = resources.getString(R.string.share_poster_message)
            .replace("***", getString(R.string.app_name))
            .replace(
                "\$\$\$",
                "http://share.example/app/home/app/home?orgCode=" + AppUrls.Instance.orgCode
            )
        share.putExtra(Intent.EXTRA_TEXT, shareText)
        startActivity(Intent.createChooser(share, getString(R.string.choose_app)))
    }

    override fun onDownloadClicked() {
        trackEvent("grow_poster_download_click")
        trackShareMedium("Download")
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showMessage(getString(R.string.downloading))
            try {
                FileUtils.save(getPosterBitmap(), this, "poster")
                showMessage(getString(R.string.download_completed))
            } catch (e: IOException) {
                e.printStackTrace()
                showMessage(getString(R.string.download_failed))
            }
        } else {
            requestPermissions(345, *viewModel.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }


    override fun isOwner(): Boolean {
        return ViewUtils.isTrue(viewModel.profile.isOwner)
    }


    fun sendShareEvent(action: String, posterId: Int, posterType: String?, context: Context) {
        val param = buildPosterParams(posterId, posterType)
        if (param != null) {
            param["ACTION"] = action
            AnalyticsTracker.logEvent(context, param)
        }
    }

    // to build params for analytics
    fun buildPosterParams(posterId: Int, posterType: String?): HashMap<String, Any>? {
        var params: HashMap<String, Any>? = null
        try {
            params = HashMap()
            params["POSTER_ID"] = posterId
            if (posterType != null) {
                params["POSTER_TYPE"] = posterType
            }
            params["CT_APP_VERSION"] = "1.4.63.5"
        } catch (e: Exception) {
            ErrorLogger.log(e)
            params = null
        }
        return params
    }

    fun loadBackground(url: String) {
        Glide.with(this)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    val drawable: Drawable = BitmapDrawable(resources, resource)
                    cv_poster.background = drawable
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    //Do nothing here
                }
            })
    }

    fun readIntentExtras() {
        if (intent.hasExtra("PARAM_POSTER_ITEM")) {
            posterItem = intent.getParcelableExtra("PARAM_POSTER_ITEM")
            trackEvent("grow_poster_click")
        }

        orgName = getString(R.string.app_name)
        phone = getUserPhoneLocal()
    }

    class VisibilityFlags {
        var heading: Boolean = false
        var title1: Boolean = false
        var title2: Boolean = false
        var title3: Boolean = false
        var tip1: Boolean = false
        var tip2: Boolean = false
        var tip3: Boolean = false
        var tip4: Boolean = false
        var orgName: Boolean = false
        var whatsapp: Boolean = false
    }

    fun trackEvent(event: String) {
        try {
            val params = HashMap<String, Any>()
            posterItem?.id?.let { params["poster_id"] = it }
            posterItem?.type?.let { params["poster_type"] = it }
            if (viewModel.isTutor) params["tutor_id"] = viewModel.profile.id
            params["screen_name"] = "screen_marketing_collateral"
            Analytics.track(event, params, this)
        } catch (e: java.lang.Exception) {
            ErrorLogger.log(e)
        }
    }

    fun trackShareMedium(shareMedium: String) {
        try {
            val params = HashMap<String, Any>()
            posterItem?.id?.let { params["poster_id"] = it }
            posterItem?.type?.let { params["poster_type"] = it }
            params["screen_name"] = "screen_marketing_collateral"
            params["share_medium"] = shareMedium
            if (viewModel.isTutor) params["tutor_id"] = viewModel.profile.id
            Analytics.track("grow_poster_share_medium_click", params, this)
        } catch (e: java.lang.Exception) {
            ErrorLogger.log(e)
        }
    }
}
