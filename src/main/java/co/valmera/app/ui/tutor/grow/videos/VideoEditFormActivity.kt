/*
 * Lets a user fill in the text variables and scene images of a video template form passed in
 * through the intent, then submits them. onCreate stores the form in the view model before the
 * variables list and prefill read it. Images chosen in GrowScenesActivity come back through
 * onActivityResult into the view model's sceneImages. On confirm, picked images are uploaded and
 * their URLs are mapped back to variable names through localPathKeys. Text edits and URLs are
 * merged into variableValues, turned into the view model's form by buildFormJson, and the
 * uploadResult LiveData is observed. A success moves on to MarketingCollateralActivity.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.CreateVideoTemplateResponseModel
import co.valmera.app.data.model.grow.videos.Scene
import co.valmera.app.data.model.grow.videos.SelectedSceneImageModel
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.data.model.grow.videos.Variable
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity
import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.databinding.VideoEditFormBinding
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.attachments.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.tutor.grow.videos.adapters.SelectedImagesAdapter
import co.valmera.app.ui.tutor.grow.videos.adapters.VariablesAdapter
import co.valmera.app.ui.tutor.grow.videos.viewmodel.VideoEditFormViewModel
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils

/**
 * Hosts the edit form and receives per-variable edits from VariablesAdapter through
 * onVariableChanged. All form state lives in the view model's maps, not in this activity.
 */
class VideoEditFormActivity : BaseActivity(), VariablesAdapter.VariableListener {

    private lateinit var viewModel: VideoEditFormViewModel
    private lateinit var variablesAdapter: VariablesAdapter

    private lateinit var binding: VideoEditFormBinding

    /**
     * Holds the extra keys so that callers and this activity use the same strings.
     */
    companion object IntentFactory {

        private const val VIDEO_EDIT_FORM_DATA = "VIDEO_EDIT_FORM_DATA"
        private const val PARAM_CATEGORY_TYPE = "PARAM_CATEGORY_TYPE"
        private const val IS_SOURCE_COURSE_OR_BATCH = "IS_SOURCE_COURSE_OR_BATCH"

        /**
         * The form is read back with getParcelableExtra in loadIntentForm. The category is read
         * again by the scene editor launch and by analytics, and the flag only by the options
         * menu.
         */
        fun createIntent(context: Context, editFormData: TemplateForm, isSourceCourseOrBatch: Boolean, categoryType: String?): Intent {
            return Intent(context, VideoEditFormActivity::class.java)
                .apply {
                    putExtra(VIDEO_EDIT_FORM_DATA, editFormData)
                    putExtra(IS_SOURCE_COURSE_OR_BATCH, isSourceCourseOrBatch)
                    putExtra(PARAM_CATEGORY_TYPE,categoryType)
                }
        }
    }

    /**
     * The order matters: the view model must exist before setupClickListeners, which runs
     * loadIntentForm and writes templateForm. prefillVariables runs last so it sees that form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoEditFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        initViewModel()
        setupClickListeners()
        prefillVariables()
    }

    private fun loadIntentForm() {
        // Keeps a form that has scenes or variables to edit; a missing form, or one with neither,
        // shows a toast and finishes the activity.
        val isForm = if (intent.hasExtra(VIDEO_EDIT_FORM_DATA)) intent.getParcelableExtra(VIDEO_EDIT_FORM_DATA) as TemplateForm? else null
        if (isForm != null && !(ViewUtils.isNullOrEqual(isForm.scenes?.size, 0) && ViewUtils.isNullOrEqual(isForm.variables?.size, 0))) {
            viewModel.templateForm = isForm
        } else {
            showToast(resources.getString(R.string.un_editable))
            this.finish()
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this, factory)[VideoEditFormViewModel::class.java]
    }

    /**
     * Seeds variableValues keyed by variable name, first with each variable's prefilled text and
     * then with each scene element's URL. A scene element whose name matches a variable therefore
     * overwrites that text. Entries with a null name, text or URL are skipped. Only keys seeded
     * here can later take edited or uploaded values, because mergeMaps only replaces keys that
     * already exist.
     */
    private fun prefillVariables() {
        viewModel.templateForm?.let { templateForm ->
            templateForm.variables?.forEach { variable ->
                variable.preFilledText?.let { preFilledText ->
                    variable.variableName?.let { variableName ->
                        viewModel.variableValues[variableName]=preFilledText
                    }
                }
            }

            templateForm.scenes?.forEach{scene->
                scene.sceneElements?.forEach { sceneElements->
                    sceneElements.url?.let { url ->
                        sceneElements.variableName?.let { variableName ->
                            viewModel.variableValues[variableName]=url
                        }
                    }
                }
            }
        }

    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Loads the form and builds the variables list before any listener is wired, so the buttons
     * always act on the stored form.
     */
    private fun setupClickListeners() {
        loadIntentForm()

        setupVariablesList()

        binding.sceneEditButton.setOnClickListener {
            openSceneEditor(it)
        }

        binding.secondarySceneEditButton.setOnClickListener {
            openSecondarySceneEditor(it)
        }

        binding.createVideoButton.setOnClickListener {
            onCreateVideoClick(it)
        }

        // The scenes group is shown only when the form has at least one scene; a null form or null
        // scenes counts as zero.
        binding.scenesGroup.visibility = ViewUtils.toVisibility((viewModel.templateForm?.scenes?.size ?: 0) > 0)

    }

    private fun setupVariablesList() {
        binding.variablesRecycler.layoutManager = LinearLayoutManager(this)
        // The safe cast yields null when the variables list is not an ArrayList, and the adapter
        // then receives null.
        val list = viewModel.templateForm?.variables as? ArrayList<Variable>
        variablesAdapter = VariablesAdapter(this, list)
        binding.variablesRecycler.adapter = variablesAdapter
    }

    /**
     * Passes the current scenes and any images already chosen, so the editor can show earlier
     * picks. The result returns under the same request code that onActivityResult checks.
     */
    fun openSceneEditor(view: View) {
        startActivityForResult(
            GrowScenesActivity.createIntent(
                this,
                viewModel.templateForm?.scenes as ArrayList<Scene>,
                viewModel.sceneImages,
                intent.getStringExtra(PARAM_CATEGORY_TYPE)
            ), 202107
        )
    }

    /**
     * Launches the same editor with the same arguments as openSceneEditor, so both buttons behave
     * alike.
     */
    fun openSecondarySceneEditor(view: View) {
        startActivityForResult(
            GrowScenesActivity.createIntent(
                this,
                viewModel.templateForm?.scenes as ArrayList<Scene>,
                viewModel.sceneImages,
                intent.getStringExtra(PARAM_CATEGORY_TYPE)
            ), 202107
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result with data from the scene editor is handled; a cancelled editor
        // keeps the earlier sceneImages.
        if (data != null && requestCode == 202107 && resultCode == Activity.RESULT_OK) {
            // Replaces the whole image map rather than merging it, so images dropped in the editor
            // are dropped here too.
            viewModel.sceneImages = data.getSerializableExtra("SCENE_IMAGES_MAP") as HashMap<String, Uri>
            binding.selectedImagesRecycler.layoutManager =
                LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }

            val imageViewPaths=ArrayList<SelectedSceneImageModel>()

            viewModel.sceneImages?.let { sceneImages ->
                sceneImages.forEach { sceneImage ->
                    imageViewPaths.add(SelectedSceneImageModel(sceneImage.key,sceneImage.value,null))
                }
            }
            // Runs after sceneImages is replaced, so the event's image flag reflects the new map.
            trackAction("Custom image add")
            val selectedImagesAdapter = SelectedImagesAdapter(imageViewPaths)
           selectedImagesAdapter.setImageRemoveListener(object : SelectedImagesAdapter.ImageRemoveListener{
                override fun onImageRemove(variableKey: String) {
                    // Removing a thumbnail deletes its key from sceneImages, so that image is not
                    // uploaded when the user confirms.
                    viewModel.sceneImages?.remove(variableKey)
                }
            })
            binding.selectedImagesRecycler.adapter = selectedImagesAdapter
        }
    }

    fun onCreateVideoClick(view: View) {
        showConfirmDialog()
        trackAction("Create video click")
    }

    private fun showConfirmDialog() {
        val title = resources.getString(R.string.are_you_sure)
        val message = resources.getString(R.string.confirm_create_video_message)
        val positiveButonTitle = resources.getString(R.string.yes_continue)

        // On confirm, each image URI is resolved to a file path. The path is recorded against its
        // variable key, because upload results report only the local path. Example: key "logo"
        // whose file path is "/a.jpg" gives localPathKeys["/a.jpg"] = "logo". Cancelling does
        // nothing.
        val dialogListener = object : ConfirmDialog.ConfirmDialogListener {
            override fun onConfirm(callFrom: Int) {
                val imagePathsToUpload=ArrayList<String>()
                viewModel.sceneImages?.forEach {
                    val path = FileUtils.getPath(this@VideoEditFormActivity, it.value.toString())
                    imagePathsToUpload.add(path)
                    viewModel.localPathKeys[path]=it.key
                }

                uploadPendingImages(imagePathsToUpload)
            }

            override fun onCancel(callFrom: Int) {

            }
        }

        val negativeButtonTitle = resources.getString(R.string.cancel_caps)
        ConfirmDialog(
            this,
            5,
            R.drawable.ic_question_yellow,
            title,
            message,
            positiveButonTitle,
            dialogListener,
            true,
            negativeButtonTitle,
            true
        ).show()
    }

    /**
     * With images, the merge and form build wait for onUploadComplete. Without images they run at
     * once with the URLs and text edits gathered so far.
     */
    private fun uploadPendingImages(imagePathsToUpload: ArrayList<String>) {
        if(imagePathsToUpload.size>0){
           AttachmentUploadDialog(this,imagePathsToUpload,viewModel.dataManager,object : AttachmentUploadDialog.AttachmentUploadListener{
                override fun onCancel() {
                    showError(R.string.attachment_upload_cancelled)
                }

                override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                    attachmentsArray.forEach {attachment->
                        val key=viewModel.localPathKeys[attachment.localPath]
                        if(key!=null){
                            viewModel.uploadedUrls[key]=attachment.url
                        }
                    }

                    // Brings both uploaded image URLs and text edits from onVariableChanged into
                    // variableValues.
                    viewModel.variableValues=mergeMaps(viewModel.variableValues,viewModel.uploadedUrls)

                    val templateForm = viewModel.templateForm
                    if(templateForm!=null){
                        val json= viewModel.buildFormJson(templateForm)
                        // When buildFormJson returns null, form keeps its earlier value, yet the
                        // result is still observed.
                        if(json!=null){
                            viewModel.form = json
                        }
                    }
                    observeUploadResult()
                }
            }).show()
        }else{
            viewModel.variableValues=mergeMaps(viewModel.variableValues,viewModel.uploadedUrls)
            val templateForm = viewModel.templateForm
            if(templateForm!=null){
                val json= viewModel.buildFormJson(templateForm)
                if(json!=null){
                    viewModel.form = json
                }
            }
            observeUploadResult()
        }
    }

    /**
     * Uses this activity as lifecycle owner, so updates stop once it is destroyed.
     */
    private fun observeUploadResult(){
        viewModel.uploadResult.observe(this, Observer {
            handleUploadState(it)
        })
    }

    // Overwrites only the keys of the first map that the second map also has.
    private fun mergeMaps(first:HashMap<String,String>,second:HashMap<String,String>?):HashMap<String,String>{
        // Mutates and returns the first map. Example: first {a=1, b=2} and second {b=9, c=3} give
        // {a=1, b=9}; c is dropped. A null second map leaves the first map unchanged.
        if (second != null) {
            second.forEach { (t, u) ->

                if (first.containsKey(t)){
                    first[t]=u
                }
            }
        }
        return first
    }

    /**
     * Loading turns the shared loading state on, and both success and error turn it off. Any other
     * status is ignored.
     */
    private fun handleUploadState(resource: Resource<CreateVideoTemplateResponseModel>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                viewModel.loadingState.setLoading(true)
            }

            ResourceStatus.SUCCESS -> {
                viewModel.loadingState.setLoading(false)
                trackEvent("grow_video_create_click",resource.data?.data?.videoId)
                // CLEAR_TOP finishes the activities above an existing MarketingCollateralActivity
                // in the task, this one included. The extra asks it for screen position "1".
                startActivity(
                    Intent(
                        this,
                        MarketingCollateralActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("PARAM_SCREEN_POSITION", "1")
                )
            }

            ResourceStatus.ERROR -> {
                viewModel.loadingState.setLoading(false)
                toastError(resource.error?.localizedMessage)
            }

            else -> {}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val isSourceCourseOrBatch = intent.getBooleanExtra(IS_SOURCE_COURSE_OR_BATCH, false)
        // The step title is added only when the flag was set at launch. True is returned either
        // way, so an empty menu is shown otherwise.
        if (isSourceCourseOrBatch) {
            menuInflater.inflate(R.menu.menu_single_option, menu)
            val item = menu.findItem(R.id.option_1)
            val appTitle = SpannableString(getString(R.string.step, 2, 2))
            appTitle.setSpan(
                TextAppearanceSpan(this, R.style.MenuStepNumber),
                0,
                appTitle.length,
                0
            );
            item.setTitle(appTitle)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Stores the edit in uploadedUrls rather than variableValues, so it reaches the form only
     * through mergeMaps at submit time. The text is wrapped in the variable's tags: start "<b>",
     * text "Hi" and end "</b>" give "<b>Hi</b>". The string template writes a null tag as the text
     * null.
     */
    override fun onVariableChanged(variable: Variable) {
        val htmlStartTag=variable.htmlStartTag
        val htmlEndTag=variable.htmlEndTag

        variable.preFilledText?.let {preFilledText->
            variable.variableName?.let {variableName->
                viewModel.uploadedUrls[variableName]="$htmlStartTag$preFilledText$htmlEndTag"
            }
        }
    }

    /**
     * tutor_id is added only for tutors, and category and video_id only when present. Any
     * exception while building or sending is logged and not rethrown.
     */
    private fun trackEvent(eventName: String, videoId: String?){
        try {
            val eventMap = HashMap<String, Any>()
            if(viewModel.isTutor()){
                eventMap["tutor_id"]=viewModel.getTutor().id
            }
            intent.getStringExtra(PARAM_CATEGORY_TYPE)?.let {
                eventMap["category"] = it
            }

            videoId?.let { eventMap["video_id"]=it}

            eventMap["screen_name"] = "screen_marketing_collateral"

            Analytics2.Analytics.trackEvent(eventName,eventMap,this)

        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Only the two action types shown send an event, and each sends only when the category extra
     * exists. IS_CUSTOM_IMAGE_ADDED is 1 when sceneImages is non-empty and 0 otherwise.
     */
    private fun trackAction(type:String){
        val eventMap = HashMap<String, Any>()
        eventMap["ACTION"] = type
        if(type=="Create video click"){
            intent.getStringExtra(PARAM_CATEGORY_TYPE)?.let {
                eventMap["Category selected"] = it
                EventTracker.sendEvent(eventMap, this)
            }
        }else if(type=="Custom image add"){
            intent.getStringExtra(PARAM_CATEGORY_TYPE)?.let {
                eventMap["Category selected"] = it
                eventMap["IS_CUSTOM_IMAGE_ADDED"] = if ((viewModel.sceneImages?.size?:0)>0) 1 else 0
                EventTracker.sendEvent(eventMap, this)
            }
        }
    }
}
