/*
 * Shows a paged, searchable and sortable list of study-material folders and attachments, either
 * for free resources or for one batch and one of its folders, and lets permitted users add,
 * rename, delete and upload items. Arguments read in onAttach fix the mode. setUp wires the
 * adapter, search, sort menu and LiveData observers, and loadStudyMaterial then passes reset, tag
 * ids, query and sort order to StudyMaterialViewModel. Results come back through the observed
 * handlers: handleMultilevelFolder feeds syncData, which fills the adapter and picks which empty,
 * header, count and external-link views show. Picker results land in onActivityResult, which
 * builds the attachment set for the upload dialog before the view model saves it.
 */
package co.valmera.app.ui.common.freeresources.studymaterial

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.freeresources.FolderModel
import co.valmera.app.data.model.freeresources.MultilevelFolderResponse
import co.valmera.app.data.model.freeresources.StudyMaterialModel
import co.valmera.app.data.model.freeresources.TagsListModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.resources.ResourceRenameModel
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.valmera.app.data.analytics.AnalyticsTracker
import co.valmera.app.databinding.HeaderLayoutBinding
import co.valmera.app.databinding.SearchLayoutBinding
import co.valmera.app.databinding.SectionLayoutBinding
import co.valmera.app.databinding.StudyMaterialBinding
import lib.app.core.ui.base.ApiException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.sheets.BottomSheetFragment
import edu.app.core.ui.common.bottomsheet.BottomSheetListener
import edu.app.core.ui.common.resources.studymaterial.StudyMaterialAdapter
import edu.app.core.ui.common.resources.studymaterial.StudyMaterialViewModel
import co.valmera.app.ui.common.attachments.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog
import co.valmera.app.ui.common.utils.gone
import co.valmera.app.ui.common.utils.isNotNullOrEmpty
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener
import co.valmera.app.ui.common.utils.listeners.EditDialogListener
import co.valmera.app.ui.common.utils.visible
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.CommonUtils
import co.valmera.app.utils.DeeplinkNavigator
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.FileUtils
import edu.app.core.utils.events.BatchCodeEvent
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Serves as its own adapter listener except for guests, who get the object from getTagsListener
 * instead. It also receives bottom sheet clicks, but only acts on the add sheet's tag.
 */
class StudyMaterialFragment : BaseFragment(), StudyMaterialAdapter.Listener, BottomSheetListener {

    lateinit var viewBinding: StudyMaterialBinding
    private lateinit var viewModel: StudyMaterialViewModel
    /**
     * Sub-bindings are taken from viewBinding in onCreateView, so they can only be used from setUp
     * onwards.
     */
    lateinit var sectionBinding: SectionLayoutBinding
    lateinit var searchBinding: SearchLayoutBinding
    lateinit var headerBinding: HeaderLayoutBinding
    /**
     * Holds the external link model from the last syncData. A null model or a blank URL means
     * there is no link, which makes addOptions offer adding one and hides layoutExternalLink.
     */
    private var studyMaterialModel: StudyMaterialModel? = null
    /**
     * The tag list shown in SelectTagsActivity. Only entries with isSelected set count toward the
     * tags query and the filter icon. The whole list is replaced by mergeSelectedTags and by tag
     * selection results.
     */
    private var selectedTags: ArrayList<NameId> = ArrayList()
    private var batchDetails: BatchBaseModel? = null
    private var coownerSettings: BatchCoownerSettings? = null
    /**
     * Created in setUp, so it is null before then; every use goes through a safe call.
     */
    private var adapter: StudyMaterialAdapter? = null
    private var bottomSheetFragment: BottomSheetFragment? = null

    private var sortPopupMenu: PopupMenu? = null
    /**
     * Stays true unless the batch arguments say otherwise, because newFreeInstance stores no flag
     * and getBoolean falls back to true. It picks the edit rule, filter visibility, sort key,
     * analytics screen name and the resource type sent to the view model (0 for free, 1 for
     * batch).
     */
    private var isFreeResource: Boolean = true
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set only from tag selection results: true when at least one returned tag is selected.
     * syncData reads it for the empty state.
     */
    private var hasSelectedTags: Boolean = false
    /**
     * Sort key sent with every load. setUp sets it to CREATED_AT and the sort menu changes it.
     */
    private var sortOrder: String? = null
    private var busDisposable: Disposable? = null
    /**
     * The last debounced search text, null until the first change. syncData treats null and empty
     * text the same way when it chooses the empty message.
     */
    private var searchQuery: String? = null
    private var searchDisposables: CompositeDisposable? = null
    /**
     * Receives every text change from the search view. Its debounced subscription is held in
     * searchDisposables and disposed in onDestroy.
     */
    private var searchSubject: PublishSubject<String>? = null
    /**
     * Id of the parent folder. 0, the default that newFreeInstance also leaves, means the root;
     * only a batch root offers and shows the external link.
     */
    private var folderId: Int = 0
    /**
     * Working set for the current upload. It is filled from picker results, trimmed and extended
     * by upload results, and cleared on cancel or dismiss before being saved through the view
     * model.
     */
    private val attachments = ArrayList<Attachment>()

    companion object {
        // Uses empty arguments, so onAttach then reads a null batch and co-owner, free mode true
        // and folder 0. The bundle is still set so that requireArguments does not throw.
        fun newFreeInstance(): StudyMaterialFragment {
            val args = Bundle()
            val fragment = StudyMaterialFragment()
            fragment.arguments = args
            return fragment
        }

        // The keys written here must match the ones onAttach reads. A null batchDetails is allowed
        // only when isFreeResource is true, because batch mode casts it to BatchList.
        fun newBatchInstance(
            batchDetails: BatchBaseModel?,
            coownerSettings: BatchCoownerSettings?,
            isFreeResource: Boolean,
            folderId: Int
        ): StudyMaterialFragment {
            val args = Bundle()
            val fragment = StudyMaterialFragment()
            args.putParcelable("param_batch_details", batchDetails)
            args.putParcelable("param_coowner_settings", coownerSettings)
            args.putBoolean("PARAM_IS_FREE_RESOURCE", isFreeResource)
            args.putInt("PARAM_FOLDER_ID", folderId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Registered in setUp for the local action API_CREATE_FREE_RES_FOLDER and unregistered in
     * onDestroy. Every such broadcast reloads from the first page, whatever its extras.
     */
    private val uploadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadStudyMaterial(true)
        }
    }

    /**
     * Host callbacks: onFilterChanged reports whether a tag filter is active, canAddContent gates
     * the add, folder and link-menu actions, and onViewReady fires at the end of view setup.
     */
    interface OnFragmentInteractionListener {
        fun onFilterChanged(selected: Boolean)
        fun canAddContent(): Boolean
        fun onViewReady()
    }

    /**
     * Throws a RuntimeException if the host context does not implement the listener. Arguments are
     * read here, before any view exists, so setUp already sees the final mode, batch and folder
     * values.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is OnFragmentInteractionListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        listener = context
        batchDetails = requireArguments().getParcelable("param_batch_details")
        coownerSettings = requireArguments().getParcelable("param_coowner_settings")
        isFreeResource = requireArguments().getBoolean("PARAM_IS_FREE_RESOURCE", true)
        folderId = requireArguments().getInt("PARAM_FOLDER_ID", 0)
    }

    /**
     * Builds the whole layout and also creates the view model, so it exists before setUp and
     * before any load request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = StudyMaterialBinding.inflate(layoutInflater)
        sectionBinding = viewBinding.layoutSection
        searchBinding = viewBinding.llCommonSearchView
        headerBinding = viewBinding.layoutHeader
        val root: RelativeLayout = viewBinding.root
        setupViewModel(root)
        return root
    }

    /**
     * Injection runs before viewModelFactory is read to build the view model. The root view is
     * handed to the base fragment as a ViewGroup.
     */
    private fun setupViewModel(view: View) {
        getActivityComponent().inject(this)
        setRootView(view as ViewGroup)
        viewModel = ViewModelProvider(this, this.viewModelFactory).get(StudyMaterialViewModel::class.java)
    }

    /**
     * Order matters: the observers are registered and the view model gets its batch id, resource
     * type and folder before any load can run, and the receiver and bus subscription come last.
     * Batch mode needs batchDetails to be a BatchList, because the edit checks cast it.
     */
    override fun setUp(view: View) {
        setupClickListeners()
        observeData()
        if (!isFreeResource) {
            // A null batch sends 0 as the batch id.
            viewModel.setBatchId(batchDetails?.batchId ?: 0)
        }
        viewModel.setResourceType(if (isFreeResource) 0 else 1)
        viewModel.setFolderId(folderId)
        bottomSheetFragment = BottomSheetFragment(childFragmentManager, this, false)
        setupSortMenu()
        setupSearch()
        // Free mode needs a tutor with resource-management rights. Batch mode uses the view
        // model's check against the batch and co-owner settings. The result shows or hides the
        // header, the add area and the link menu button together.
        val canEdit = if (isFreeResource) {
            viewModel.isTutor() && viewModel.canManageResources()
        } else {
            viewModel.hasEditAccess(batchDetails as BatchList, coownerSettings)
        }
        if (canEdit) {
            headerBinding.root.visibility = View.VISIBLE
            viewBinding.llAddStudyMaterial.visibility = View.VISIBLE
            viewBinding.linkMoreBtn.visibility = View.VISIBLE
        } else {
            // Parents without edit rights see the empty panel with text saying the content is
            // reachable only from the child's account.
            if (viewModel.isParent()) {
                viewBinding.llNoStudyMaterial.visibility = View.VISIBLE
                viewBinding.tvNoStudyMaterial.setText(R.string.this_will_only_accessible_by_your_childs_account)
            }
            headerBinding.root.visibility = View.GONE
            viewBinding.llAddStudyMaterial.visibility = View.GONE
            viewBinding.linkMoreBtn.visibility = View.GONE
        }
        if (!isFreeResource) {
            headerBinding.tvInfo.setText(R.string.file_will_be_visible_all_students_in_batch)
        }
        // Guests get a listener that redirects every action to login
        val adapterListener: StudyMaterialAdapter.Listener = if (viewModel.isGuest()) getTagsListener() else this
        // Starts with empty lists; syncData adds folders and attachments after each load.
        adapter = StudyMaterialAdapter(ArrayList(), ArrayList(), adapterListener)
        adapter?.setFreeResource(isFreeResource)
        viewBinding.rvStudyMaterial.adapter = adapter
        // Applies the same rule as canEdit. syncData applies it again after every page.
        adapter?.setCanEdit(
            if (isFreeResource) {
                viewModel.isTutor() && viewModel.canManageResources()
            } else {
                viewModel.hasEditAccess(batchDetails as BatchList, coownerSettings)
            }
        )
        viewBinding.rvStudyMaterial.layoutManager = LinearLayoutManager(requireContext())
        // Every scroll change checks whether the list bottom has been reached, which triggers the
        // next-page request.
        viewBinding.nestedScrollView.viewTreeObserver.addOnScrollChangedListener { onScrollToBottom() }
        // With nested scrolling off, the NestedScrollView does the scrolling that onScrollToBottom
        // measures.
        ViewCompat.setNestedScrollingEnabled(viewBinding.rvStudyMaterial, false)
        viewBinding.studyMaterialRefresh.setOnRefreshListener { onRefresh() }
        // Matches the "recently added" menu option, so the first load sorts by creation time.
        sortOrder = AppConstants.SortType.CREATED_AT.value
        // The folder label stays until syncData writes a total count.
        sectionBinding.tvCount.setText(R.string.folder)
        sectionBinding.llSortType.visible()
        // The tag filter row is offered only in batch mode.
        if (isFreeResource) {
            sectionBinding.llFilter.gone()
        } else {
            sectionBinding.llFilter.visible()
        }
        listener?.onViewReady()
        // From here on, folder-creation broadcasts reload the list until onDestroy unregisters the
        // receiver.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(uploadReceiver, IntentFilter("API_CREATE_FREE_RES_FOLDER"))
        viewBinding.linkMoreBtn.setOnClickListener { showEditDeleteMenu() }
        viewBinding.layoutExternalLink.setOnClickListener { onStudyMaterialUrlClick() }
        subscribeToBus()
    }

    /**
     * The filter row only requests tags. The tag screen opens once handleTagsResult delivers the
     * list.
     */
    private fun setupClickListeners() {
        headerBinding.btnAdd.setOnClickListener { onAddClick() }
        searchBinding.ivSearch.setOnClickListener { onSearchClicked() }
        sectionBinding.llSortType.setOnClickListener { onSortClick() }
        sectionBinding.llFilter.setOnClickListener { fetchTags() }
    }

    /**
     * Observers use the fragment itself as lifecycle owner. Each handler maps LOADING, SUCCESS and
     * ERROR to its own progress and message calls.
     */
    private fun observeData() {
        viewModel.getFolderLiveData().observe(this) { handleMultilevelFolder(it) }
        viewModel.getExternalLinkLiveData().observe(this) { handleExternalLinkResult(it) }
        viewModel.getDeleteLiveData().observe(this) { handleDeleteResult(it) }
        viewModel.getUpdateLiveData().observe(this) { handleUpdateResult(it) }
        viewModel.getRefreshLiveData().observe(this) { handleRefreshResult(it) }
        viewModel.getTagsLiveData().observe(this) { handleTagsResult(it) }
        viewModel.getRenameLiveData().observe(this) { handleRenameResult(it) }
    }

    /**
     * Analytics are tracked only for batch resources. addOptions then applies its own
     * canAddContent check.
     */
    fun onAddClick() {
        if (isFreeResource.not()) {
            trackEvent("batch_study_material_add_click")
        }
        addOptions()
    }

    /**
     * Builds a deeplink to the login and registration screen and navigates with the guest user
     * type. Every guest action in getTagsListener ends here.
     */
    private fun openGuestLogin() {
        DeeplinkModel().apply {
            screen = "UTIL_LOGIN_REGISTRATION"
            paramOne = "level_0"
        }.also { model ->
            DeeplinkNavigator.navigate(requireActivity(), model, AppConstants.UserType.GUEST.value)
        }
    }

    /**
     * The menu is anchored to the sort row, and its selections go to onSortOptionSelected.
     */
    private fun setupSortMenu() {
        sortPopupMenu = PopupMenu(requireContext(), sectionBinding.llSortType)
        sortPopupMenu?.inflate(R.menu.menu_sort)
        sortPopupMenu?.setOnMenuItemClickListener { onSortOptionSelected(it) }
    }

    fun onSortClick() {
        sortPopupMenu?.show()
    }

    private fun onSearchViewClicked() {
        searchBinding.headerLayout.visibility = View.GONE
    }

    /**
     * Expands the search view only when it is collapsed, hiding the header row while the user
     * types; taps on an open view change nothing.
     */
    fun onSearchClicked() {
        if (searchBinding.searchView.isIconified) {
            searchBinding.headerLayout.visibility = View.GONE
            searchBinding.searchView.isIconified = false
        }
    }

    /**
     * Adapter entry point for the filter, sharing the same tag request as the filter row.
     */
    override fun onFilterClick() {
        fetchTags()
    }

    /**
     * Free resources send an empty batch code. Batch mode sends getBatchCode, which the event bus
     * may have updated since creation.
     */
    private fun fetchTags() {
        viewModel.fetchTagsList(if (isFreeResource) "" else getBatchCode())
    }

    /**
     * Rebuilds the tag list from the freshly fetched tags, keyed by id in a SparseArray, and
     * carries the selected flag over from the previous list. Ids missing from the fetch drop out,
     * duplicate fetched ids keep the last one, and the result is ordered by ascending id because
     * SparseArray keeps its keys sorted. Example: fetched ids 7 and 3, with id 7 previously
     * selected, give [3, 7 selected].
     */
    private fun mergeSelectedTags(tags: ArrayList<NameId>) {
        val sparseArray: SparseArray<NameId> = SparseArray()
        tags.forEach { tag ->
            sparseArray.put(tag.id, tag)
        }
        selectedTags.forEach { tag ->
            if (tag.isSelected) {
                // A previously selected id that the fetch no longer returns is skipped by the safe
                // call.
                sparseArray.get(tag.id)?.setIsSelected(true)
            }
        }
        val list = ArrayList<NameId>()
        val count = sparseArray.size()
        for (i in 0 until count) {
            list.add(sparseArray.valueAt(i))
        }
        selectedTags = list
    }

    /**
     * Replaces the list as given. The next load builds its tags query from it.
     */
    fun setSelectedTags(tags: ArrayList<NameId>) {
        selectedTags = tags
    }

    /**
     * Takes effect at the next edit check, in syncData or setUp.
     */
    fun setCoownerSettings(coownerSettings: BatchCoownerSettings?) {
        this.coownerSettings = coownerSettings
    }

    // Attachments with upload state 2 are reported as failed uploads
    private fun getUploadedCount(attachments: ArrayList<Attachment>): Int {
        // Any other state is not counted; for example, states 2, 0 and 2 give 2.
        var count = 0
        attachments.forEach {
            if (it.isUploaded == 2) {
                count++
            }
        }
        return count
    }

    /**
     * Increments a per-name open counter in the data manager, which getAttachmentOpenCount reads
     * back. Names are the key, so attachments with the same name share one count.
     */
    override fun onAttachmentOpened(attachmentName: String) {
        viewModel.getDataManager()
            .setOpenCount(attachmentName, viewModel.getDataManager().getOpenCount(attachmentName) + 1)
    }

    private fun reloadData() {
        loadStudyMaterial(true)
    }

    override fun onAttachmentDelete(attachment: Attachment) {
        confirmDeleteAttachment(attachment)
    }

    /**
     * Deletion starts only from the positive button. This dialog uses the child fragment manager,
     * while confirmDeleteFolder uses the activity's.
     */
    private fun confirmDeleteAttachment(attachment: Attachment) {
        val dialog = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel),
            getString(R.string.delete),
            getString(R.string.delete_the_attachment),
            null
        )
        dialog.setListener(object : ConfirmDialogListener {
            override fun onPositiveClick() {
                viewModel.deleteAttachment(attachment)
                dialog.dismiss()
            }

            override fun onNegativeClick() {
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, ConfirmDialogFragment.TAG)
    }

    /**
     * Text changes go into a PublishSubject debounced by 750 ms, so only a pause in typing reaches
     * onSearchQueryChanged on the main thread, which stores the query and reloads page one.
     * Example: typing "alg" quickly and then pausing sends a single query, "alg", 750 ms after the
     * last key.
     */
    private fun setupSearch() {
        // Gives the inner search plate a white background.
        searchBinding.searchView.findViewById<View>(R.id.search_plate)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        searchSubject = PublishSubject.create<String>()
        searchDisposables = CompositeDisposable()
        searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { onSearchQueryChanged(it) },
                { logSearchError(it) }
            )
            ?.let { searchDisposables?.add(it) }
        // showSearchBar returns false, so the search view's own close handling still runs after
        // the header is shown.
        searchBinding.searchView.setOnCloseListener {
            showSearchBar()
        }
        searchBinding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject?.onNext(newText)
                return true
            }

            // Returning false leaves submit to the search view. Loading relies only on the
            // debounced change stream.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })
        searchBinding.searchView.setOnSearchClickListener {
            onSearchViewClicked()
        }

        searchBinding.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            onSearchFocusChanged(hasFocus)
        }
    }

    /**
     * Collapses the search view and shows the header only when focus is lost with empty text. A
     * non-empty query keeps the view open.
     */
    private fun onSearchFocusChanged(hasFocus: Boolean) {
        if (!hasFocus && !searchBinding.searchView.query.toString().isNotNullOrEmpty()) {
            searchBinding.searchView.onActionViewCollapsed()
            searchBinding.headerLayout.visibility = View.VISIBLE
        }
    }

    private fun logSearchError(throwable: Throwable) {
        (throwable as java.lang.Throwable).printStackTrace()
    }

    /**
     * Stores the query before loading, because loadStudyMaterial and syncData both read the field.
     */
    private fun onSearchQueryChanged(searchQuery: String) {
        this.searchQuery = searchQuery
        loadStudyMaterial(true)
    }

    private fun showSearchBar(): Boolean {
        searchBinding.headerLayout.visibility = View.VISIBLE
        return false
    }

    /**
     * Name sorting sends NAME for free resources and TITLE for batch ones; both options reload
     * page one. Other items return false.
     */
    private fun onSortOptionSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.sort_option_recently_added -> {
                this.sortOrder = AppConstants.SortType.CREATED_AT.value
                loadStudyMaterial(true)
                return true
            }
            item.itemId == R.id.sort_option_name -> {
                this.sortOrder =
                    if (isFreeResource) AppConstants.SortType.NAME.value else AppConstants.SortType.TITLE.value
                loadStudyMaterial(true)
                return true
            }
            else -> return false
        }
    }

    /**
     * Computes the distance from the list's bottom edge to the visible bottom of the scroll view;
     * 0 means the view is scrolled exactly to the end. Example: list bottom 2400, scroll view
     * height 800 and scrollY 1600 give 0, so the next page loads if no load is running and the
     * view model reports another page. Any other value does nothing.
     */
    private fun onScrollToBottom() {
        val adapterPos = viewBinding.nestedScrollView
            .findViewById<View>(R.id.rv_study_material).bottom - (viewBinding.nestedScrollView.height + viewBinding.nestedScrollView.scrollY)
        if (adapterPos == 0) {
            if (!viewModel.isLoading()) {
                if (viewModel.isNextPageAvailable())
                    loadStudyMaterial(false)
            }
        }
    }

    /**
     * Hides the swipe spinner at once; handleMultilevelFolder shows it again while the reload
     * runs.
     */
    private fun onRefresh() {
        viewBinding.studyMaterialRefresh.isRefreshing = false
        reloadData()
    }

    /**
     * Opens the link in the in-app web view only when a non-blank URL is stored.
     */
    private fun onStudyMaterialUrlClick() {
        if (studyMaterialModel != null && !TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)) {
            val intent = Intent(requireActivity(), CommonWebViewActivity::class.java)
            intent.putExtra("PARAM_URL", studyMaterialModel?.batchStudyMaterialUrl)
            startActivity(intent)
        }
    }

    /**
     * Shown only when the host allows adding content. Edit opens the link dialog prefilled with
     * the current URL. Delete confirms and then sends an empty link with isEdit false;
     * handleExternalLinkResult shows its deleted message when the returned link is empty.
     */
    private fun showEditDeleteMenu() {
        if (listener?.canAddContent() == true) {
            val popupMenu = android.widget.PopupMenu(requireContext(), viewBinding.linkMoreBtn)
            popupMenu.menuInflater.inflate(R.menu.menu_two_options, popupMenu.menu)
            popupMenu.menu.findItem(R.id.option_1).setTitle(R.string.edit)
            popupMenu.menu.findItem(R.id.option_2).setTitle(R.string.delete)
            popupMenu.setOnMenuItemClickListener {
                when {
                    it.itemId == R.id.option_1 -> showExternalLinkDialog(
                        studyMaterialModel?.batchStudyMaterialUrl ?: "",
                        true
                    )
                    it.itemId == R.id.option_2 -> ConfirmDialog(
                        requireContext(),
                        3,
                        R.drawable.ic_delete_dialog,
                        getString(R.string.remove_confirmation),
                        getString(R.string.are_you_sure_wanna_remove_external_link),
                        getString(R.string.yes_remove),
                        object : ConfirmDialog.OnButtonClickListener {
                            override fun onPositiveClick(position: Int) {
                                viewModel.updateExternalLink(batchDetails?.batchCode, "", false)
                            }

                            override fun onNegativeClick(position: Int) {}
                        },
                        true,
                        getString(R.string.cancel_caps),
                        true
                    )
                            .show()
                }
                // The click is consumed for any item, including ids outside the two options.
                return@setOnMenuItemClickListener true
            }
            popupMenu.show()
        }
    }

    /**
     * Save with empty text does nothing and keeps the dialog open. Non-empty text is sent as typed
     * together with isEdit, which picks the success message. Cancel clears the field before
     * dismissing.
     */
    fun showExternalLinkDialog(link: String, isEdit: Boolean) {
        val dialog = EditAnnouncementDialog.newInstance(
            getString(R.string.enter_study_material_link),
            getString(R.string.cancel),
            getString(R.string.save),
            getString(R.string.please_url_here),
            false,
            link
        )
        dialog.setListener(object : EditDialogListener {
            override fun onNegativeClick(text: String) {
                dialog.setEditedText("")
                dialog.dismiss()
            }

            override fun onPositiveClick(text: String) {
                if (text.isNotNullOrEmpty()) {
                    if (viewModel.isTutor()) {
                        // Only tutors are tracked for this event, on top of trackEvent's own tutor
                        // check for the id.
                        trackEvent("batch_study_material_added", "Add External Link")
                    }
                    viewModel.updateExternalLink(batchDetails?.batchCode, text, isEdit)
                    dialog.setEditedText("")
                    dialog.dismiss()
                }
            }
        })
        dialog.show(childFragmentManager, EditAnnouncementDialog.TAG)
    }

    override fun onAttachmentRename(attachment: Attachment, position: Int) {
        showRenameAttachmentDialog(attachment, position)
    }

    /**
     * Splits the name at the last dot so that only the base name is edited, and adds the extension
     * back on save. Example: "notes.v2.pdf" shows "notes.v2", and saving "week1" sends
     * "week1.pdf". A name without a dot is edited whole and gets no extension; ".env" shows an
     * empty field and keeps ".env" as the extension.
     */
    private fun showRenameAttachmentDialog(attachment: Attachment, position: Int) {
        var fileExt = ""
        val fileName = if (attachment.fileName.contains(".")) {
            fileExt = attachment.fileName.substring(attachment.fileName.lastIndexOf("."))
            attachment.fileName.substring(0, attachment.fileName.lastIndexOf("."))
        } else {
            attachment.fileName
        }
        val dialog = EditAnnouncementDialog.newInstance(
            getString(R.string.enter_file_name),
            getString(R.string.cancel),
            getString(R.string.rename),
            getString(R.string.please_enter_name_here),
            false,
            fileName
        )
        dialog.setListener(object : EditDialogListener {
            override fun onPositiveClick(text: String) {
                // The position travels with the request, so handleRenameResult can update that row
                // in place.
                viewModel.renameAttachment(attachment.id, "$text$fileExt", position)
                dialog.dismiss()
            }
            override fun onNegativeClick(text: String) {
                dialog.setEditedText("")
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, EditAnnouncementDialog.TAG)
    }

    override fun onAdapterAction() {
    }

    /**
     * Loads page one and marks the fragment's data as loaded.
     */
    override fun loadData() {
        loadStudyMaterial(true)
        setDataLoaded(true)
    }

    /**
     * Skips the call while the view model is not yet created. reset true is used by every refresh,
     * sort, search, filter and broadcast; false is used only by the scroll handler for the next
     * page.
     */
    private fun loadStudyMaterial(reset: Boolean) {
        if (::viewModel.isInitialized) {
            viewModel.loadStudyMaterial(reset, getTagsQuery(), searchQuery, sortOrder)
        }
    }

    /**
     * Request code 1234 is read back in onActivityResult. The add option is turned off, so only
     * listed tags can be picked.
     */
    private fun openTagSelection() {
        startActivityForResult(
            Intent(requireContext(), SelectTagsActivity::class.java)
                .putParcelableArrayListExtra("param_selectable_list", selectedTags)
                .putExtra("PARAM_SHOW_ADD_OPTION", false), 1234
        )
    }

    /**
     * Merging comes first, so the tag screen shows the fresh tags with the earlier selection kept.
     */
    fun onTagsLoaded(tags: ArrayList<NameId>) {
        mergeSelectedTags(tags)
        openTagSelection()
    }

    /**
     * Like the other folder actions, deletion is allowed only when the host permits adding
     * content.
     */
    override fun onFolderDelete(folderModel: FolderModel) {
        if (listener?.canAddContent() == true) {
            confirmDeleteFolder(folderModel)
        }
    }

    /**
     * Type 4 opens NewFolderActivity in edit mode for this folder.
     */
    override fun onFolderEdit(folderModel: FolderModel) {
        if (listener?.canAddContent() == true) {
            openNewFolder(4, folderModel)
        }
    }

    /**
     * Opening a folder needs both camera and storage permission. It then starts a screen for the
     * subfolder with the same batch, co-owner and free or batch context plus the folder's tags,
     * and applies a slide-in animation.
     */
    override fun onFolderOpen(folderModel: FolderModel) {
        if (listener?.canAddContent() == true) {
            if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MultilevelFolderDetailsActivity.start(
                    requireActivity(),
                    folderModel.name,
                    folderModel.id,
                    batchDetails,
                    coownerSettings,
                    isFreeResource,
                    "StudyMaterialFragment",
                    folderModel.tags
                )
                requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left)
            } else {
                askPermissions(
                    1,
                    *viewModel.getPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                )
            }
        }
    }

    /**
     * Deletion starts only from the positive button, and handleDeleteResult reloads page one on
     * success.
     */
    private fun confirmDeleteFolder(folderModel: FolderModel) {
        val dialog = ConfirmDialogFragment.newInstance(
            getString(R.string.cancel),
            getString(R.string.delete),
            getString(R.string.delete_folder),
            null
        )
        dialog.setListener(object : ConfirmDialogListener {
            override fun onPositiveClick() {
                viewModel.deleteFolder(folderModel.id)
                dialog.dismiss()
            }

            override fun onNegativeClick() {
                dialog.dismiss()
            }
        })
        dialog.show(requireActivity().supportFragmentManager, ConfirmDialogFragment.TAG)
    }

    /**
     * 2345 opens the document picker and 2346 opens the image picker. Code 1, used for folders
     * and by checkStoragePermission, has no follow-up here, and the user taps again after granting.
     */
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
        // Any denial shows the same toast, whatever the request code.
        if (!isGranted) {
            showToast(getString(R.string.camera_and_storage_permission_required_for_viewing_resources))
        } else if (requestCode == 2345) {
            openDocumentPicker()
        } else if (requestCode == 2346) {
            openImagePicker()
        }
    }

    /**
     * Allows up to 20 photos with camera capture, starting with nothing preselected.
     * onActivityResult reads the picked items from the SELECTED_PHOTOS extra.
     */
    private fun openImagePicker() {
        val files = arrayListOf<Uri>()
        FilePickerBuilder.getInstance()
                .setMaxCount(20)
                .setSelectedFiles(files)
                .enableCameraSupport(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickPhoto(this)
    }

    /**
     * Same limits as the image picker. onActivityResult reads the picked items from the
     * SELECTED_DOCS extra.
     */
    private fun openDocumentPicker() {
        val docList = arrayListOf<Uri>()
        FilePickerBuilder.getInstance()
                .setMaxCount(20)
                .setSelectedFiles(docList)
                .enableCameraSupport(true)
                .sortDocumentsBy(SortingTypes.NAME)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickFile(this)
    }

    /**
     * Builds the add sheet. The external link option (id 4) appears only at a batch root with no
     * link yet, followed by folder (1), image (2) and document (3). Example: a batch root without
     * a link shows four options, while free mode or any subfolder shows three.
     * onBottomSheetItemClick matches these ids.
     */
    fun addOptions() {
        if (listener?.canAddContent() == true) {
            val list = ArrayList<MyBottomSheetDTO>()
            if (!isFreeResource && folderId == 0) {
                if (studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)) {
                    list.add(
                        MyBottomSheetDTO(getString(R.string.label_study_material_add_external_link), R.drawable.ic_link, 4)
                    )
                }
            }
            list.add(MyBottomSheetDTO(getString(R.string.label_study_material_add_new_folder), R.drawable.ic_folder_plus, 1))
            list.add(MyBottomSheetDTO(getString(R.string.label_upload_image), R.drawable.ic_upload_image, 2))
            list.add(
                MyBottomSheetDTO(getString(R.string.label_study_material_upload_document), R.drawable.ic_upload_documents, 3)
            )
            bottomSheetFragment?.showOptions(list, "ADD_STUDY_MATERIAL_SHEET")
        }
    }

    /**
     * Ignores clicks from other sheets. Each option except the link checks camera and storage
     * permission first. When permission is missing, images and documents request it with the codes
     * that onPermissionResult maps back to their pickers.
     */
    override fun onBottomSheetItemClick(item: MyBottomSheetDTO, tag: String?) {
        if (tag == "ADD_STUDY_MATERIAL_SHEET") {
            bottomSheetFragment?.dismiss()
            when (item.id) {
                1 -> if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openNewFolder(1, null)
                } else {
                    askPermissions(
                        1,
                        *viewModel.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    )
                }
                2 -> if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openImagePicker()
                } else {
                    askPermissions(
                        2346,
                        *viewModel.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    )
                }
                3 -> if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openDocumentPicker()
                } else {
                    askPermissions(
                        2345,
                        *viewModel.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    )
                }
                4 -> showExternalLinkDialog("", false)
            }
        }
    }

    /**
     * Guest variant of the adapter listener: opening a folder and permission checks send the user
     * to login, handleGuestAccess reports true after doing so, open counts read 0, and the edit,
     * delete and rename callbacks do nothing.
     */
    fun getTagsListener(): StudyMaterialAdapter.Listener {
        return object : StudyMaterialAdapter.Listener {
            override fun handleGuestAccess(): Boolean {
                openGuestLogin()
                return true
            }

            override fun getBatchCode(): String {
                return this@StudyMaterialFragment.getBatchCode()
            }

            override fun onPermissionCheck() {
                openGuestLogin()
            }

            override fun onFolderOpen(folderModel: FolderModel) {
                openGuestLogin()
            }

            override fun onAttachmentOpened(attachmentName: String) {
            }

            override fun onAttachmentDelete(attachment: Attachment) {
            }

            override fun onAdapterAction() {
            }

            override fun onAttachmentRename(attachment: Attachment, position: Int) {
            }

            override fun onFolderDelete(folderModel: FolderModel) {
            }

            override fun getAttachmentOpenCount(attachmentName: String): Int {
                return 0
            }

            override fun onFolderEdit(folderModel: FolderModel) {
            }

        }
    }

    /**
     * Returns the ids built by CommonUtils from selectedTags, or null once onDestroy has cleared
     * the host listener.
     */
    private fun getTagsQuery(): String? {
        if (listener != null) {
            return CommonUtils.getSelectedIds(selectedTags)
        }
        return null
    }

    /**
     * Codes 456 and 123 reload page one on success, and 123 also tracks a new batch folder when
     * the result flags one. Codes 233 and 234 carry picked photos or documents for upload. Code
     * 1234 carries the tag selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 456 && resultCode == Activity.RESULT_OK) {
            loadStudyMaterial(true)
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("IS_BATCH_NEW_FOLDER", false)) {
                trackEvent("batch_study_material_added", "Add New Folder")
            }
            loadStudyMaterial(true)
        } else if (requestCode == 233) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                val selected = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if ((selected?.size ?: 0) > 0) {
                    if (viewModel.isTutor()) {
                        trackEvent("batch_study_material_added", "Photo")
                    }
                    val uris = data.getParcelableArrayListExtra<Uri>("SELECTED_PHOTOS")
                    // Clearing first makes each pick a fresh upload set. Each Uri becomes an
                    // Attachment built by FileUtils.
                    attachments.clear()
                    if (uris != null) {
                        for (uri in uris) {
                            attachments.add(FileUtils.getAttachment(uri.toString(), requireContext()))
                        }
                        showUploadDialog()
                    }
                }
            }
        } else if (requestCode == 234) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_DOCS") != null) {
                val selected = data.getStringArrayListExtra("SELECTED_DOCS")
                if ((selected?.size ?: 0) > 0) {
                    if (viewModel.isTutor()) {
                        trackEvent("batch_study_material_added", "Document")
                    }
                    val uris = data.getParcelableArrayListExtra<Uri>("SELECTED_DOCS")
                    // Same flow as photos: the set is replaced, then the upload dialog starts.
                    attachments.clear()
                    if (uris != null) {
                        for (uri in uris) {
                            attachments.add(FileUtils.getAttachment(uri.toString(), requireContext()))
                        }
                        showUploadDialog()
                    }
                }
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // A missing list clears every tag filter.
            var list = data?.getParcelableArrayListExtra<NameId>("PARAM_ITEMS")
            if (list == null) {
                list = ArrayList()
            }
            selectedTags = list
            setSelectedTags(list)
            reloadData()
            hasSelectedTags = false
            // The host callback and the filter icon both reflect whether any returned tag is
            // selected.
            for (tag in selectedTags) {
                if (tag.isSelected) {
                    hasSelectedTags = true
                    break
                }
            }
            listener?.onFilterChanged(hasSelectedTags)
            if (hasSelectedTags) {
                sectionBinding.ivFilter.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke)
                return
            }
            sectionBinding.ivFilter.setBackgroundResource(R.drawable.ic_filter_outline)
        }
    }

    /**
     * Type 1 creates a folder under folderId. Type 4 edits the given folder, sending parent -1
     * plus its id, name and tags. The batch id is -1 when there is no batch. Both return under
     * 123, which reloads page one on success.
     */
    private fun openNewFolder(type: Int, folderModel: FolderModel? = null) {
        when (type) {
            1 -> startActivityForResult(Intent(requireActivity(), NewFolderActivity::class.java)
                    .putExtra("PARAM_TYPE", 1)
                    .putExtra("PARAM_BATCH_RESOURCE_ID", if (batchDetails != null) batchDetails?.batchId else -1)
                    .putExtra("PARAM_PARENT_FOLDER", folderId), 123)
            4 -> startActivityForResult(Intent(requireActivity(), NewFolderActivity::class.java)
                    .putExtra("PARAM_TYPE", 4)
                    .putExtra("PARAM_BATCH_RESOURCE_ID", if (batchDetails != null) batchDetails?.batchId else -1)
                    .putExtra("PARAM_PARENT_FOLDER", -1)
                    .putExtra("PARAM_ID", folderModel?.id)
                    .putExtra("PARAM_NAME", folderModel?.name)
                    .putParcelableArrayListExtra(
                            "PARAM_TAGS",
                            folderModel?.tags), 123)
        }
    }

    /**
     * The pair holds a folder page and a flag. When the flag is true the adapter is cleared before
     * the page is added, so a reset replaces the list while later pages append to it.
     */
    private fun handleMultilevelFolder(resource: Resource<Pair<MultilevelFolderResponse.MultilevelFolder?, Boolean>>) {
        when (resource.status) {

            ResourceStatus.LOADING -> showRefreshing()

            ResourceStatus.SUCCESS -> {
                hideRefreshing()
                if (resource.data?.second == true) {
                    adapter?.clearData()
                }
                syncData(resource.data?.first)
            }

            ResourceStatus.ERROR -> {
                hideRefreshing()
                showError(resource.error)
            }

            else -> {}
        }
    }

    /**
     * Every branch hides the progress dialog; success also reloads page one.
     */
    private fun handleDeleteResult(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                hideProgressDialog()
                loadStudyMaterial(true)
            }

            ResourceStatus.ERROR -> {
                hideProgressDialog()
                showError(resource.error)
            }
            else -> hideProgressDialog()
        }
    }

    /**
     * Picks the message from the returned pair: a non-empty link with the flag true gives
     * "edited", without it gives "added", and an empty link gives "deleted". Example: ("", false)
     * after a removal shows the deleted message. Every success reloads and hides the keyboard.
     */
    private fun handleExternalLinkResult(resource: Resource<Pair<String?, Boolean>>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                val data = resource.data
                if (data?.first.isNotNullOrEmpty()) {
                    if (data?.second == true) {
                        showMessage(R.string.external_link_edited_successfully)
                    } else {
                        showMessage(R.string.external_link_added_successfully)
                    }
                } else {
                    showMessage(R.string.external_link_deleted)
                }
                loadStudyMaterial(true)
                hideKeyboard()
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error)
            }

            else -> {}
        }
    }

    /**
     * Success reloads page one so that updated items appear.
     */
    private fun handleUpdateResult(resource: Resource<*>) {
        when (resource.status) {

            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                loadStudyMaterial(true)
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error)
            }

            else -> {}
        }
    }

    /**
     * Success runs the same first-page reload as pull-to-refresh.
     */
    private fun handleRefreshResult(resource: Resource<*>) {
        when (resource.status) {

            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                reloadData()
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error)
            }

            else -> {}
        }
    }

    /**
     * A missing list is treated as empty, so the tag screen still opens.
     */
    private fun handleTagsResult(resource: Resource<TagsListModel.TagsList>) {
        when (resource.status) {

            ResourceStatus.LOADING -> showLoading()

            ResourceStatus.SUCCESS -> {
                hideLoading()
                onTagsLoaded(resource.data?.list ?: arrayListOf())
            }

            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error)
            }

            else -> {}
        }
    }

    /**
     * Updates only the renamed row, using the position passed to renameAttachment, then shows the
     * server's message. No data means no change.
     */
    private fun handleRenameResult(resource: Resource<ResourceRenameModel>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                resource.data?.let { resourceRenameModel ->
                    adapter?.updateAttachmentName(resourceRenameModel.updatedName, resourceRenameModel.renamedItemPosition)
                    showToast(resourceRenameModel.responseMessage)
                }
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showError(resource.error)
            }
            else -> {}
        }
    }

    /**
     * Shows the API's message when an ApiException carries a non-empty one. Any other error passes
     * null to showErrorMessage.
     */
    fun showError(error: Throwable?) {
        if (error is ApiException) {
            val response = error.errorResponse
            if (response != null && response.message.isNotNullOrEmpty()) {
                showErrorMessage(response.message)
                return
            }
        }
        showErrorMessage(null)
    }

    /**
     * Adds the tutor id, the batch id and name when known, the attachment type only for the added
     * event, and a screen name based on the mode. Any exception while building or sending is
     * logged, not thrown.
     */
    private fun trackEvent(event: String, attachmentType: String = "") {
        try {
            val map = HashMap<String, Any>()
            if (viewModel.isTutor()) {
                map["tutor_id"] = viewModel.getCurrentUser().id
            }
            batchDetails?.let {
                map["batch_id"] = it.batchId
            }
            batchDetails?.name?.let {
                map["batch_name"] = it
            }
            if (event == "batch_study_material_added") {
                map["attachment_type"] = attachmentType
            }
            map["screen_name"] = if (isFreeResource) "free_study_material_screen" else "batch_study_material_screen"
            AnalyticsTracker.track(event, map, requireContext())
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * In batch mode, copies the code from each BatchCodeEvent into batchDetails, so getBatchCode
     * and tag fetches use the latest code. The subscription is disposed in onDestroy.
     */
    fun subscribeToBus() {
        busDisposable = CompositeDisposable()
        busDisposable = (requireActivity().applicationContext as ValmeraApplication).getRxBus().toObservable()
            .subscribe { event ->
                if (event is BatchCodeEvent && !isFreeResource) {
                    batchDetails?.batchCode = event.batchCode
                }
            }
    }

    /**
     * Tells the adapter the current storage permission state and, when it is missing, asks for it
     * with code 1.
     */
    private fun checkStoragePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            adapter?.setStoragePermissionGranted(true)
        } else {
            adapter?.setStoragePermissionGranted(false)
            askPermissions(1, *viewModel.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    /**
     * Collects local paths of attachments whose URL is null or blank after trimming. Example: a
     * non-blank URL, null and "  " give the local paths of the second and third.
     */
    private fun getLocalPaths(list: ArrayList<Attachment>): ArrayList<String> {
        val paths = ArrayList<String>()
        for (attachment in list) {
            val url = attachment.url
            if (TextUtils.isEmpty(url?.trim { it <= ' ' })) {
                paths.add(attachment.localPath)
            }
        }
        return paths
    }

    /**
     * Does nothing when every attachment already has a URL. Otherwise it uploads the pending local
     * paths, and count, the number sent this round, is compared with the failure count.
     */
    private fun showUploadDialog() {
        val paths = getLocalPaths(attachments)
        val count = paths.size
        if (count > 0) {
            AttachmentUploadDialog(
                requireActivity(),
                paths,
                viewModel.getDataManager(),
                object : AttachmentUploadDialog.AttachmentUploadListener {
                    override fun onUploadCancelled() {
                        attachments.clear()
                        showToast(getString(R.string.attachment_upload_cancelled))
                    }

                    // Entries sent in this upload are replaced by the finish result, so a retry
                    // picks local paths only from entries that came back with a blank URL.
                    override fun onUploadCompleted(attachmentsArray: ArrayList<Attachment>) {
                        attachments.removeAll { TextUtils.isEmpty(it.url?.trim { c -> c <= ' ' }) }
                        attachments.addAll(attachmentsArray)
                        // Example: with 3 sent, 3 in state 2 gives the all-failed dialog and 1
                        // gives the partial dialog with 1. None failed saves the whole set.
                        val failedCount = getUploadedCount(attachmentsArray)
                        if (failedCount > 0) {
                            if (failedCount == count) {
                                showUploadFailedDialog(failedCount, true)
                            } else {
                                showUploadFailedDialog(failedCount, false)
                            }
                        } else {
                            viewModel.saveAttachments(attachments)
                        }
                    }
                }
            ).show()
        }
    }

    /**
     * Try again reopens showUploadDialog, which resends only entries still lacking a URL. Dismiss
     * drops the whole set. The partial message puts the count in front of the text, so 2 failures
     * read "2" plus the string.
     */
    private fun showUploadFailedDialog(failedCount: Int, allFailed: Boolean) {
        val message = if (allFailed) {
            getString(R.string.selected_files_failed_to_upload)
        } else {
            failedCount.toString() + getString(R.string.x_files_failed_to_upload)
        }
        ConfirmDialog(
            requireContext(),
            3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            message,
            getString(R.string.try_again_caps),
            object : ConfirmDialog.OnButtonClickListener {
                override fun onNegativeClick(position: Int) {
                    attachments.clear()
                }

                override fun onPositiveClick(position: Int) {
                    showUploadDialog()
                }
            },
            true,
            getString(R.string.dismiss),
            true
        ).show()
    }

    /**
     * Runs after each successful page. It refreshes the permission and edit flags, appends folders
     * and attachments with the search query, and stores the link model. It then shows either the
     * empty state, when there are no items and no link, or the list with a total, and last the
     * link card for a batch root.
     */
    private fun syncData(folder: MultilevelFolderResponse.MultilevelFolder?) {
        adapter?.setStoragePermissionGranted(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        adapter?.setCanEdit(
            if (isFreeResource) {
                viewModel.isTutor() && viewModel.canManageResources()
            } else {
                viewModel.hasEditAccess(batchDetails as BatchList, coownerSettings)
            }
        )
        adapter?.addFolders(folder?.folders, searchQuery)
        adapter?.addAttachments(folder?.attachments, searchQuery)
        studyMaterialModel = folder?.studyMaterialUrl
        if ((adapter?.itemCount ?: 0) < 1 &&
            (studyMaterialModel == null || TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl))
        ) {
            searchBinding.root.visibility = View.GONE
            viewBinding.llNoStudyMaterial.visibility = View.VISIBLE
            sectionBinding.root.visibility = View.GONE
            // Unlike the edit check in setUp, batch mode here also requires a tutor.
            val canAdd = if (isFreeResource) {
                viewModel.isTutor() && viewModel.canManageResources()
            } else {
                viewModel.isTutor() && viewModel.hasEditAccess(batchDetails as BatchList, coownerSettings)
            }
            if (canAdd) {
                viewBinding.llAddStudyMaterial.visibility = View.VISIBLE
                headerBinding.root.visibility = View.VISIBLE
            } else {
                viewBinding.tvNoStudyMaterial.setText(R.string.not_study_material)
                viewBinding.llAddStudyMaterial.visibility = View.GONE
                headerBinding.root.visibility = View.GONE
            }
            // With a tag filter active, the search bar stays visible even when nothing matches.
            if (hasSelectedTags) {
                searchBinding.root.visibility = View.VISIBLE
                if (folder != null) {
                    sectionBinding.tvCount.text =
                        getString(R.string.total_x, folder.foldersCount + folder.attachmentsCount)
                    sectionBinding.tvCount.text = String.format(
                        Locale.getDefault(),
                        getString(R.string.total_folder_count),
                        folder.foldersCount + folder.attachmentsCount
                    )
                }
            }
            // A non-empty query switches the empty text to "no results" and keeps the search bar.
            if (searchQuery.isNotNullOrEmpty()) {
                viewBinding.tvNoStudyMaterial.setText(R.string.no_results_found)
                searchBinding.root.visibility = View.VISIBLE
            } else {
                viewBinding.tvNoStudyMaterial.setText(R.string.not_study_material)
            }
        } else {
            searchBinding.root.visibility = View.VISIBLE
            if (folder != null) {
                // The external link counts as one item at the batch root
                val linkCount = if (!isFreeResource && folderId == 0 && studyMaterialModel != null &&
                    !TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)
                ) 1 else 0
                // Example: a batch root with a link, 2 folders and 5 attachments shows a total of
                // 8.
                sectionBinding.tvCount.text =
                    getString(R.string.total_x, linkCount + folder.foldersCount + folder.attachmentsCount)
            }
            viewBinding.llNoStudyMaterial.visibility = View.GONE
            sectionBinding.root.visibility = View.VISIBLE
            val canAdd = if (isFreeResource) {
                viewModel.isTutor() && viewModel.canManageResources()
            } else {
                viewModel.isTutor() && viewModel.hasEditAccess(batchDetails as BatchList, coownerSettings)
            }
            if (canAdd) {
                headerBinding.root.visibility = View.VISIBLE
            } else {
                headerBinding.root.visibility = View.GONE
            }
        }
        // The link card appears only at a batch root that has a link. The early return keeps it
        // visible, and every other path hides it.
        if (!isFreeResource && folderId == 0) {
            if (studyMaterialModel != null && !TextUtils.isEmpty(studyMaterialModel?.batchStudyMaterialUrl)) {
                viewBinding.layoutExternalLink.visibility = View.VISIBLE
                viewBinding.tvLinkUrl.text = studyMaterialModel?.batchStudyMaterialUrl
                viewBinding.tvLinkName.text = studyMaterialModel?.name
                viewBinding.tvLinkCreatedBy.text =
                    getString(R.string.by_created_name, studyMaterialModel?.createdByName)
                viewBinding.llNoStudyMaterial.visibility = View.GONE
                searchBinding.root.visibility = View.VISIBLE
                return
            }
        }
        viewBinding.layoutExternalLink.visibility = View.GONE
    }

    private fun showRefreshing() {
        viewBinding.studyMaterialRefresh.isRefreshing = true
    }

    private fun hideRefreshing() {
        viewBinding.studyMaterialRefresh.isRefreshing = false
    }

    /**
     * Hides the progress through ErrorLogger instead of the base fragment's dialog.
     */
    override fun hideProgressDialog() {
        ErrorLogger.hideProgress()
    }

    /**
     * Unregisters the receiver and drops the host listener, so getTagsQuery then returns null. It
     * then disposes the bus and search subscriptions before the base cleanup.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(uploadReceiver)
        listener = null
        if (busDisposable?.isDisposed == false) {
            busDisposable?.dispose()
        }
        if (searchDisposables?.isDisposed == false) {
            searchDisposables?.dispose()
        }
        super.onDestroy()
    }

    /**
     * Reads the per-name counter that onAttachmentOpened increments.
     */
    override fun getAttachmentOpenCount(attachmentName: String): Int {
        return viewModel.getDataManager().getOpenCount(attachmentName)
    }

    override fun onPermissionCheck() {
        checkStoragePermission()
    }

    /**
     * Returns false for signed-in users; the guest listener is the one that returns true.
     */
    override fun handleGuestAccess(): Boolean {
        return false
    }

    /**
     * Falls back to a fixed label when there is no batch, as in free mode.
     */
    override fun getBatchCode(): String {
        return batchDetails?.batchCode ?: "Free Study Material "
    }

}
