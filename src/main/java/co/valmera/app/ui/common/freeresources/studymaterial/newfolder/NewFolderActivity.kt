/*
 * Lets the user create or edit a folder, pick its tags and send the change through
 * NewFolderViewModel, then returns a result to the caller. onCreate copies an integer type and
 * optional folder details from the launching intent into the view model, then builds the views and
 * starts observing five LiveData states. The toolbar title, the menu title and which view model
 * call the menu option makes all depend on that type. Tags are loaded on demand, edited in
 * SelectTagsActivity through the result launcher, and kept in viewModel.tags between trips. The
 * four folder state handlers finish the activity with RESULT_OK on success.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import co.valmera.app.data.network.retrofit.RetrofitException
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.databinding.NewFolderBinding
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import shared.app.core.ui.common.freeresources.studymaterial.newfolder.NewFolderViewModel
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2

class NewFolderActivity : BaseActivity() {

    lateinit var binding: NewFolderBinding
    lateinit var viewModel: NewFolderViewModel

    /**
     * Registered as a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires; picker results come back to handleActivityResult.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleActivityResult)

    /**
     * Only RESULT_OK is handled, so a cancelled picker leaves viewModel.tags and the label
     * unchanged. On success the returned list replaces viewModel.tags, and a missing PARAM_ITEMS
     * extra empties it, so the next tap on add fetches tags again.
     */
    private fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            viewModel.tags = intent?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS") ?: ArrayList<NameId>()
            binding.tagsTv.text = viewModel.selectedTagsText
        }
    }

    /**
     * Keys for the extras onCreate reads from the launching intent, plus the flag put into the
     * batch folder result.
     */
    companion object {
        private const val PARAM_TYPE = "PARAM_TYPE"
        private const val PARAM_PARENT_FOLDER = "PARAM_PARENT_FOLDER"
        private const val PARAM_NAME = "PARAM_NAME"
        private const val PARAM_ID = "PARAM_ID"
        private const val PARAM_TAGS = "PARAM_TAGS"
        private const val UPDATE_BATCH_RESOURCE_FOLDER = "PARAM_BATCH_RESOURCE"
        private const val UPDATE_BATCH_RESOURCE_FOLDER_ID = "PARAM_BATCH_RESOURCE_ID"
        private const val PARAM_IS_BATCH = "IS_BATCH_NEW_FOLDER"
    }

    /**
     * A non-empty viewModel.tags means tags were already fetched or returned by the picker, so the
     * picker opens at once with those selections; otherwise fetchTags runs and handleTagsState
     * opens the picker when it succeeds.
     */
    private fun onAddClick(view: View) {
        if (viewModel.tags.size > 0) {
            openSelectTags()
        } else {
            viewModel.fetchTags()
        }
    }

    /**
     * Batch folder errors hide the loader and keyboard and show a message, like video folder,
     * subfolder, folder and tag errors.
     */
    private fun handleBatchFolderState(f: Resource<*>) {
        when (f.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                hideKeyboard()
                onBatchFolderAdded()
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                hideKeyboard()
                showError((f.error as? RetrofitException)?.errorMessage ?: f.error?.localizedMessage)
            }
            else -> {}
        }
    }

    /**
     * Errors prefer the server message carried by a RetrofitException and fall back to the
     * exception's localized message, as the batch handler does.
     */
    private fun handleVideoFolderState(f: Resource<*>) {
        when (f.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                hideKeyboard()
                onVideoFolderAdded()
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                hideKeyboard()
                showError((f.error as? RetrofitException)?.errorMessage ?: f.error?.localizedMessage)
            }
            else -> {}
        }
    }

    /**
     * Unlike the batch and video handlers, errors show only the exception's localized message,
     * which is null when the resource carries no error.
     */
    private fun handleSubfolderState(f: Resource<*>) {
        when (f.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                hideKeyboard()
                onSubfolderAdded()
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                hideKeyboard()
                showError(f.error?.localizedMessage)
            }
            else -> {}
        }
    }

    private fun handleFolderState(f: Resource<*>) {
        when (f.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                hideKeyboard()
                onFolderUpdated()
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                hideKeyboard()
                showError(f.error?.localizedMessage)
            }
            else -> {}
        }
    }

    /**
     * Tag fetches leave the keyboard up. A successful fetch with null data is treated as an empty
     * list and still opens the picker.
     */
    private fun handleTagsState(f: Resource<*>) {
        when (f.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                updateSelectedTags(f.data as ArrayList<NameId>? ?: ArrayList())
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showError(f.error?.localizedMessage)
            }
            else -> {}
        }
    }

    /**
     * Returns RESULT_OK with the PARAM_IS_BATCH flag, so the caller can tell this result apart
     * from the plain RESULT_OK of the subfolder and video folder paths.
     */
    fun onBatchFolderAdded() {
        AppConstants.trackEvent(this, "Batch videos subfolder added")
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(PARAM_IS_BATCH, true)
        })
        finish()
    }

    fun onSubfolderAdded() {
        AppConstants.logEvent("Batch videos subfolder added")
        AppConstants.trackEvent(this, "Batch videos subfolder added")
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Sends back the typed name and only the tags marked selected; for example with tags 1, 2 and
     * 3 where only 2 is selected, PARAM_FOLDER_TAGS holds just tag 2.
     */
    fun onFolderUpdated() {
        val arrayList = ArrayList<NameId>()
        viewModel.tags.forEach { nameId ->
            if (nameId.isSelected()) {
                arrayList.add(nameId)
            }
        }
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("PARAM_FOLDER_NAME", viewModel.folderName)
            putParcelableArrayListExtra("PARAM_FOLDER_TAGS", arrayList)
        })
        finish()
    }

    /**
     * parentFolderId is -1 when the launching intent had no PARAM_PARENT_FOLDER, so that case is
     * logged as a top-level folder and any other value as a subfolder.
     */
    fun onVideoFolderAdded() {
        if (viewModel.parentFolderId == -1) {
            AppConstants.logEvent("Study material Video folder added")
            AppConstants.trackEvent(this, "Study material Video folder added")
        } else {
            AppConstants.logEvent("Video subfolder added")
            AppConstants.trackEvent(this, "Video subfolder added")
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
    }

    /**
     * Must run after onCreate sets viewModel.type, because the title is chosen from it.
     */
    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(binding.toolbar)
        // Types 1 to 3 create a folder, the others edit one
        if (viewModel.type == 1 || viewModel.type == 2 || viewModel.type == 3) {
            supportActionBar?.setTitle(getString(R.string.new_folder))
        } else {
            supportActionBar?.setTitle(getString(R.string.edit_folder))
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Marks every existing folder tag selected before building the label from them; folderTags is
     * only filled by onCreate when name, tags and id arrive together.
     */
    private fun setupViews() {
        setupToolbar()
        if (viewModel.folderName != null) {
            binding.etFolderName.setText(viewModel.folderName)
        }

        viewModel.folderTags.forEach {
            it.setIsSelected(true)
        }

        binding.tagsTv.text = DateUtils2.getTagsText(viewModel.folderTags)

        binding.addTagsBtn.setOnClickListener {
            onAddClick(it)
        }
    }

    /**
     * Both branches store the list and open the picker; edit types first mark the fetched tags
     * whose id matches a folder tag, so fetched ids 1, 2 and 3 against folder tag 2 mark only tag
     * 2. Unmatched tags keep whatever selection state they arrived with.
     */
    private fun updateSelectedTags(list: ArrayList<NameId>) {
        if (viewModel.type == 1 || viewModel.type == 2 || viewModel.type == 3) {
            viewModel.tags = list
            openSelectTags()
        } else {
            // Mark the tags the folder already has
            list.forEach { tag ->
                for (selectedTag in viewModel.folderTags) {
                    if (selectedTag.id == tag.id) {
                        tag.setIsSelected(true)
                        break
                    }
                }
            }
            viewModel.tags = list
            openSelectTags()
        }
    }

    /**
     * Passes the current viewModel.tags with their selection flags as the selectable list; the
     * picker's answer arrives in handleActivityResult.
     */
    private fun openSelectTags() {
        val intent = Intent(this, SelectTagsActivity::class.java).apply {
            putExtra("PARAM_SHOW_ADD_OPTION", true)
            putParcelableArrayListExtra("param_selectable_list", viewModel.tags)
        }
        activityResultLauncher.launch(intent)
    }

    /**
     * Does nothing when no view has focus, since the window token is taken from the focused view.
     */
    override fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewFolderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, viewModelFactory).get(NewFolderViewModel::class.java)
        injectDependencies()

        // Without a type none of the type-dependent setup can work, so the screen closes with an
        // error toast before reading anything else.
        if (!intent.hasExtra(PARAM_TYPE)) {
            showToast(R.string.error_loading)
            finish()
            return
        }

        viewModel.type = intent.getIntExtra(PARAM_TYPE, -1)
        // Folder id, name and tags are read only when all three extras are present; otherwise the
        // view model keeps its own values for them.
        if (intent.hasExtra(PARAM_NAME) && intent.hasExtra(PARAM_TAGS) && intent.hasExtra(
                PARAM_ID
            )
        ) {
            viewModel.setFolderId(intent.getIntExtra(PARAM_ID, -1))
            viewModel.folderName = intent.getStringExtra(PARAM_NAME)
            viewModel.folderTags = intent.getParcelableArrayListExtra<NameId>(PARAM_TAGS) ?: ArrayList()
        }
        // A missing parent folder or batch resource id extra becomes -1; onVideoFolderAdded relies
        // on the -1 parent to pick its log event.
        viewModel.parentFolderId = intent.getIntExtra(PARAM_PARENT_FOLDER, -1)
        viewModel.setBatchResource(intent.getStringExtra(UPDATE_BATCH_RESOURCE_FOLDER))
        viewModel.setBatchResourceId(intent.getIntExtra(UPDATE_BATCH_RESOURCE_FOLDER_ID, -1))

        // setupViews runs after the extras are copied, because the toolbar title, the folder name
        // field and the tag label all read them.
        setupViews()
        observeViewModel()
    }

    /**
     * Each observer is tied to this activity's lifecycle, so the handlers only receive states
     * while the activity is at least started.
     */
    private fun observeViewModel() {
        viewModel.batchFolderState.observe(this) {
            handleBatchFolderState(it)
        }
        viewModel.videoFolderState.observe(this) {
            handleVideoFolderState(it)
        }
        viewModel.subfolderState.observe(this) {
            handleSubfolderState(it)
        }
        viewModel.folderState.observe(this) {
            handleFolderState(it)
        }
        viewModel.tagsState.observe(this) {
            handleTagsState(it)
        }
    }

    /**
     * Types 4 to 6 label the option Save and every other type Add, matching the update calls made
     * for those types in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val option = menu?.findItem(R.id.option_1)
        if (viewModel.type == 4 || viewModel.type == 5 || viewModel.type == 6){
            option?.setTitle(R.string.save)
        }
        else{
            option?.setTitle(R.string.add)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else if (item.itemId == R.id.option_1) {
            // An empty name stops here with a message and no view model call.
            if (binding.etFolderName.text.isEmpty()) {
                showMessage(getString(R.string.enter_folder_name))
                return true
            }
            // The typed name is stored before dispatch, and onFolderUpdated later returns this
            // same value to the caller.
            viewModel.folderName = binding.etFolderName.text.toString()
            when (viewModel.type) {
                1 -> viewModel.addFolder()
                2 -> viewModel.addSubfolder()
                3 -> viewModel.addBatchFolder()
                // For updates the boolean is true only when viewModel.tags has entries, that is
                // after a tag fetch or picker result returned some; a user who never opened the
                // tag picker sends false.
                4 -> {
                    if (viewModel.tags.size > 0) {
                        viewModel.updateFolder(true)
                    } else {
                        viewModel.updateFolder(false)
                    }
                }
                5 -> {
                    if (viewModel.tags.size > 0) {
                        viewModel.updateSubfolder(true)
                    } else {
                        viewModel.updateSubfolder(false)
                    }
                }
                6 -> {
                    if (viewModel.tags.size > 0) {
                        viewModel.updateBatchFolder(true)
                    } else {
                        viewModel.updateBatchFolder(false)
                    }
                }
                else -> {}
            }
            // The click is consumed for every type, including types outside 1 to 6 where no view
            // model call is made.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
