/*
 * Lets the user paste a YouTube link, check it, preview the video, edit its title, pick tags and
 * add it as a resource, returning sharing data to the caller. onCreate copies the intent extras
 * into AddResourceViewModel, then wires the views and the observers; without the free-resource
 * extra it finishes at once. The done button's label holds the screen state: while it reads "check
 * link", a press fetches the video details, and a successful fetch shows the preview and relabels
 * the button "add resource" so the next press adds it. Three LiveData streams each show loading,
 * hide it, and then either act on the data or show the error. Tags are loaded on the first tap and
 * then edited in SelectTagsActivity.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.resources.YoutubeItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.data.analytics.events.Analytics2
import co.valmera.app.databinding.ActivityAddResourceBinding
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.analytics.trackers.logger.EventLogger
import co.valmera.app.utils.ImageLoader
import co.valmera.app.utils.YoutubeUtils

class AddResourceActivity : BaseActivity() {

    lateinit var viewModel: AddResourceViewModel
    lateinit var binding: ActivityAddResourceBinding

    /**
     * Registered as a property initializer so registration happens before the activity is started,
     * as the Activity Result API requires.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onSelectTagsResult(result)
    }

    /**
     * Only RESULT_OK replaces the tags, so cancelling keeps the current list. A result without
     * "PARAM_ITEMS" clears the tags, and the next tap then fetches them again.
     */
    private fun onSelectTagsResult(result: ActivityResult){
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.setTags(
                result.data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS")
                    ?: arrayListOf()
            )
            binding.tvTags.text = viewModel.getTagsText()
        }
    }

    fun onAddTagsClick(view: View) {
        // A non-empty list means the tags are already loaded. An empty list triggers a fetch, and
        // the fetch's success path opens the selection screen through onTagsSelected.
        if (viewModel.getTags().size > 0) {
            openTagSelection()
        } else {
            viewModel.fetchTags()
        }
    }

    fun onDoneButtonClick(view: View) {
        onDoneClicked()
    }

    private fun onLinkFetchState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // A null item on success reaches the else branch of bindVideoDetails, which
                // reports an invalid link and resets the preview.
                bindVideoDetails(resource.data as YoutubeItem?)
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error?.localizedMessage)
            }
            else -> {}
        }
    }

    private fun onSharingDataState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                finishWithSharing(resource.data as AppSharingData)
                // finish() does not stop execution, so the add event is still logged after the
                // result has been set.
                logAddEvent()
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error?.localizedMessage)
            }
            else -> {}
        }
    }

    private fun onTagsState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // Stores the fetched tags first, then opens selection with them.
                onTagsSelected(resource.data as ArrayList<NameId>?)
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error?.localizedMessage)
            }
            else -> {}
        }
    }

    private fun openTagSelection() {
        // The current tags go in as the selectable list, and the chosen list comes back under
        // "PARAM_ITEMS" in onSelectTagsResult.
        val intent = Intent(this, SelectTagsActivity::class.java)
            .putExtra("PARAM_SHOW_ADD_OPTION", true)
            .putParcelableArrayListExtra(
                "param_selectable_list",
                viewModel.getTags()
            )
        resultLauncher.launch(intent)
    }

    private fun sendBatchEvent(batch: BatchBaseModel?, event: String) {
        // Batch fields are added only for a non-null batch; otherwise the event is sent with an
        // empty map. Exceptions from tracking are logged rather than thrown, so finishing still
        // proceeds.
        try {
            val hashMap = HashMap<String, Any>()
            if (batch != null) {
                hashMap.put("batch_id", batch.batchId)
                hashMap.put("batch_name", batch.name)
                hashMap.put("tutor_id", viewModel.getDataManager().getTutorId())
            }
            Analytics2.trackEvent(
                event,
                hashMap,
                this
            )
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun resetLinkState() {
        binding.llVideoPreview.visibility = View.GONE
        // Restoring this label sends the next done press back to the link-check branch of
        // onDoneClicked.
        binding.btnDone.text = getString(R.string.check_link)
        // Clearing the item means a later add press cannot submit a video that was fetched for an
        // earlier link.
        viewModel.setYoutubeItem(null)
    }

    fun injectComponent() = getActivityComponent().inject(this)

    fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = getString(R.string.add_resource)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setupViews() {
        setupToolbar()
        // Starting with an empty list makes the first add-tags tap fetch the tags.
        viewModel.setTags(arrayListOf())
        // Only the link field is watched. Edits to the title field leave the preview in place, so
        // the user can rename the video before adding it.
        binding.etEnterLink.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Editing the link discards the previously fetched video preview
                if (isPreviewVisible()) {
                    resetLinkState()
                }
            }
        })

        binding.llAddTags.setOnClickListener {
            onAddTagsClick(it)
        }

        binding.btnDone.setOnClickListener {
            onDoneButtonClick(it)
        }
    }

    private fun showInvalidLinkError() = showMessage(getString(R.string.invalid_video_link_url))

    override fun logAddEvent() {
        if (viewModel.isFreeResource()) {
                EventLogger.logEvent("Free Resource Add")
        } else {
                EventLogger.logEvent("Resource Add")
        }
    }
    
    private fun onTagsSelected(tagList: ArrayList<NameId>?){
        viewModel.setTags(tagList ?: ArrayList())
        openTagSelection()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddResourceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(AddResourceViewModel::class.java)
        injectComponent()
        // The free-resource flag is required. The batch is read only for paid resources, and the
        // folder id's default of 0 is never used because hasExtra is checked first.
        if (null != intent && intent.hasExtra("PARAM_FREE_RESOURCE")) {
            viewModel.setFreeResource(intent.getBooleanExtra("PARAM_FREE_RESOURCE", false))
            viewModel.apply {
                if (!isFreeResource()) {
                    setBatch(intent.getParcelableExtra("param_batch_details"))
                }
                if(intent.hasExtra("PARENT_FOLDER_ID")) {
                    setParentFolderId(intent.getIntExtra("PARENT_FOLDER_ID", 0))
                }
            }
            setupViews()
            observeViewModel()
        } else {
            finish()
            showToast(getString(R.string.error_adding_resource_try_again))
        }
    }

    public fun onDoneClicked() {
        // The label decides the action. An empty link shows "enter url first", and a link from
        // which YoutubeUtils extracts no id shows the valid-link message.
        if (binding.btnDone.text == getString(R.string.check_link)) {
            if (binding.etEnterLink.text.isNotEmpty()) {
                val videoId = YoutubeUtils.getVideoId(binding.etEnterLink.text.toString())
                if (null != videoId) {
                    viewModel.fetchVideoDetails(videoId)
                } else {
                    showMessage(getString(R.string.enter_valid_yt_video_link))
                }
            } else {
                showMessage(getString(R.string.enter_url_first))
            }
        } else if (binding.btnDone.text == getString(R.string.add_resource)) {
            // The title must be longer than 4 characters, so "Intro" passes and "Math" fails. The
            // length is counted before trimming.
            if (binding.etEnterTitle.text.isNotEmpty() && binding.etEnterTitle.text.toString().length > 4) {
                // With no fetched item, the press does nothing.
                if (null != viewModel.getYoutubeItem()) {
                    // Comparing trimmed values means that changing only the spacing is not logged
                    // as a rename.
                    if (binding.etEnterTitle.text.toString().trim() != viewModel.getYoutubeItem()?.snippet?.title?.trim()) {
                        EventLogger.logEvent("Video added name edit")
                        EventLogger.logContextEvent(this, "Video added name edit")
                    }
                    // Writes the edited title into the fetched item held by the view model before
                    // addResource is called with the trimmed link.
                    viewModel.getYoutubeItem()?.snippet?.title = binding.etEnterTitle.text.toString().trim()
                    viewModel.addResource(binding.etEnterLink.text.toString().trim())
                }
            } else {
                showMessage(getString(R.string.title_required_min_5_char))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun observeViewModel() {
        // Observers are bound to this activity's lifecycle, so state changes are delivered only
        // while it is active.
        viewModel.getVideoDetailsLiveData().observe(this){ onLinkFetchState(it) }
        viewModel.getAddResourceLiveData().observe(this){ onSharingDataState(it) }
        viewModel.getTagsLiveData().observe(this){ onTagsState(it) }
    }

    public fun bindVideoDetails(item: YoutubeItem?) {
        hideKeyboard()
        if (null != item) {
            /* set details */
            binding.etEnterTitle.setText(item.snippet.title)
            ImageLoader.loadImage(
                binding.ivVideoThumbnail,
                item.snippet.thumbnails.mediumVal.url,
                ColorDrawable(ContextCompat.getColor(this, R.color.black))
            )

            // Live broadcasts show the live badge instead of a duration; other videos show the
            // duration formatted by the view model.
            if (item.snippet.liveBroadcastContent == YoutubeItem.LIVE_VIDEO_OPTIONS.LIVE.value) {
                binding.tvDuration.visibility = View.GONE
                binding.tvLive.visibility = View.VISIBLE
            } else {
                binding.tvDuration.visibility = View.VISIBLE
                binding.tvLive.visibility = View.GONE
                binding.tvDuration.text = viewModel.formatDuration(item.contentDetails.duration)
            }

            binding.llVideoPreview.visibility = View.VISIBLE
            // Relabelling the button moves onDoneClicked to the add branch on the next press.
            binding.btnDone.text = getString(R.string.add_resource)
        } else {
            showInvalidLinkError()
            resetLinkState()
        }
    }

    private fun finishWithSharing(data: AppSharingData) {
        // The batch event is sent only when a batch was set and the view model allows batch
        // tracking.
        viewModel.getBatch()?.let {
            if(viewModel.shouldTrackBatchEvents())
                sendBatchEvent(it, "batch_video_added")
        }
      val returnIntent = Intent()
        // The caller receives the sharing data under "SHAREABILITY_DIALOG_DATA" with RESULT_OK.
        returnIntent.putExtra("SHAREABILITY_DIALOG_DATA", data)
        setResult(Activity.RESULT_OK, returnIntent);
        finish()
    }

    /**
     * Preview visibility doubles as the flag that a video has been fetched for the current link.
     */
    private fun isPreviewVisible() = binding.llVideoPreview.visibility == View.VISIBLE

    companion object
}
