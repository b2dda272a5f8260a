/*
 * Shows the user's offline downloads, optionally limited to one course, and lets them open, play,
 * search, sort and remove items. The presenter loads items and calls back into showDownloads,
 * which keeps only items the download tracker knows about plus documents, and hands them to the
 * adapter. Adapter callbacks route clicks to the PDF viewer, an external file opener, the player
 * or a remove dialog. Socket events and the player's result trigger further loads. Search text
 * goes through a debounced subject into the adapter's filter.
 */
package co.valmera.app.ui.common.offline.download

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.app.ui.common.pdfview.PdfViewerActivity
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_offline_download_files.*
import lib.app.core.data.model.offline.CourseData2
import lib.app.core.data.model.offline.DownloadItem
import lib.app.core.ui.common.offline.list.OfflineDownloadsAdapter
import lib.app.core.ui.common.offline.list.OfflinePresenter
import lib.app.core.ui.common.offline.list.OfflineView
import lib.app.core.ui.common.offline.tracker.DownloadTracker
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.utils.dialogs.ConfirmDialogFragment
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.FileUtils2
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The presenter drives loading through this class's OfflineView methods, so it must be injected
 * and attached before any load is requested.
 */
class OfflineDownloadFilesActivity : BaseActivity(), OfflineView, DownloadTracker.Listener {

    @Inject
    lateinit var presenter: OfflinePresenter<OfflineView>
    private var adapter: OfflineDownloadsAdapter? = null
    private var downloadTracker: DownloadTracker? = null
    private var downloadManager: DownloadManager? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Rebuilt on every showDownloads call and keyed by item id, so two items with the same id
     * collapse into one entry.
     */
    private val selectedItems = HashMap<String, DownloadItem>()
    lateinit var etSearch: AppCompatEditText
    lateinit var commonSearchNewUiLayout: ConstraintLayout


    /**
     * Holds the checked radio button's view id, or -1 if none is checked, not the 0 to 3 sort type
     * passed to the adapter.
     */
    private var sortOption = 0
    private var courseName: String? = null


    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_download_files)
        // Set here, as finish() takes the result: by onDestroy it is too late.
        setResult(Activity.RESULT_OK)
        setupToolbar()
        // Must run before loadDownloads below, because it injects the presenter and reads
        // courseName.
        initDependencies()
        setupSearch()

        downloadTracker = (application as ValmeraApplication).downloadTracker
        downloadManager = (application as ValmeraApplication).downloadManager
        compositeDisposable = CompositeDisposable()

        // The empty-state callback only flips the empty view and the list; showDownloads also sets
        // these and the search bar from the raw list size.
        adapter = OfflineDownloadsAdapter(ArrayList(), ArrayList(), object : OfflineDownloadsAdapter.Listener {
            override fun onEmptyStateChanged(count: Int) {
                ll_empty_state.visibility = ViewUtils.toVisibility(count <= 0)
                swipe_refresh_layout.visibility = ViewUtils.toVisibility(count > 0)
            }

            override fun onItemClicked(item: DownloadItem) {
                // A missing file is treated as stale: its record is removed through the presenter
                // and the user is told, rather than opening anything.
                val fileExists = File(item.filePath).exists()
                if (fileExists) {
                    if (ViewUtils.isPdf(item.mimeType)) {
                        startActivity(Intent(this@OfflineDownloadFilesActivity, PdfViewerActivity::class.java)
                                .putExtra("PARAM_DOC_NAME", item.title)
                                .putExtra("PARAM_DOC_DESCRIPTION", item.description)
                                .putExtra("PARAM_DOC_FILE", item.filePath))
                    } else {
                        val file = File(item.filePath)
                        FileUtils2.openFile(this@OfflineDownloadFilesActivity, file)
                    }
                } else {
                    // courseName is passed so the presenter can act within the same course scope
                    // the list was loaded with.
                    presenter.removeContent(item.id, courseName)
                    showToast(getString(R.string.file_missing_error))
                }
            }

            override fun onPlayClicked(item: DownloadItem) {
                presenter.onContentOpened(item)
                startActivityForResult(ExoPlayerActivity.createIntent(this@OfflineDownloadFilesActivity, item),
                        112)
            }
            // Reached when the adapter finds a video's file gone; only a dialog is shown and no
            // record is removed, unlike the missing-document path in onItemClicked.
            override fun onMissingFile(item: DownloadItem) {
                println("NA VIDEO")
                showMissingFileDialog()
            }

            override fun onItemMenuClicked(item: DownloadItem) {

                // Statuses 0, -1 and 2 do nothing, 3 and 4 offer removal, and every other value
                // starts playback through the tracker.
                when (item.status) {
                    0, -1, 2 -> {
                    }
                    4, 3 -> {
                        showRemoveDialog(item)
                    }
                    else -> {
                        val factory = (application as ValmeraApplication).createRenderersFactory(true)
                        if (downloadTracker != null)
                            // item.host must be a decimal integer string, or toInt throws
                            // NumberFormatException here.
                            downloadTracker?.startPlayback(supportFragmentManager, item.title, Uri.parse(item.url),
                                    ".m3u8", factory, false, item.host.toInt(), item.id)
                    }
                }
            }
        })
        offline_download_files_recyclerview.layoutManager = LinearLayoutManager(this)
        offline_download_files_recyclerview.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        offline_download_files_recyclerview.adapter = adapter

        // Socket events are observed on the main thread so the adapter can be touched directly;
        // the subscription lives until onDestroy disposes the composite.
        compositeDisposable?.add((applicationContext as ValmeraApplication).socketRxBus.toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSocketEvent(it) }, { onSocketError(it) }))

        presenter.loadDownloads(courseName)

        swipe_refresh_layout.setOnRefreshListener { this.onRefresh() }
        tv_sort.setOnClickListener { this.onSortClicked(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable?.dispose()
        searchDisposable?.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onSocketEvent(baseSocketEvent: BaseSocketEvent) {
        when (baseSocketEvent) {
            is DownloadSocketEvent -> {
                // Events whose id is null are ignored.
                val itemId = baseSocketEvent.id
                itemId?.let { adapter?.updateStatus(it, baseSocketEvent.status) }
            }
            is DownloadUpdateSocketEvent -> refreshDownloads()
        }
    }

    private fun onSocketError(throwable: Throwable) {
        Log.d("sdf", throwable.message.toString())
    }

    private fun onRefresh() {
        // The spinner is cleared at once; if the presenter calls showRefreshing during the load,
        // the spinner shows again until hideRefreshing.
        refreshDownloads()
        swipe_refresh_layout.isRefreshing = false
    }

    private fun onSortClicked(view: View) {
        showSortSheet()
    }

    fun initDependencies() {
        getActivityComponent().inject(this)
        presenter.attachView(this)

        // Without the extra, courseName stays null and the presenter loads downloads for every
        // course.
        if (intent.hasExtra("PARAM_COURSE_NAME")) {
            courseName = intent.getStringExtra("PARAM_COURSE_NAME")
        }
    }

    fun setupSearch() {
        commonSearchNewUiLayout = findViewById(co.valmera.kconcept.R.id.layout_search_container)
        etSearch=findViewById(co.valmera.kconcept.R.id.et_search)
        etSearch.hint = getString(R.string.search_content)
        view_empty_margin.visibility = View.VISIBLE
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                // Until the subject is created below, the ?. call drops the text; afterwards each
                // change is trimmed before being emitted.
                searchSubject?.onNext(charSequence.toString().trim())
            }
        })

        searchSubject = PublishSubject.create()
        // debounce passes on only the last text after 750 ms of no typing, so typing "abc" quickly
        // gives one filter call with "abc". observeOn puts that call on the main thread.
        searchDisposable = searchSubject
                ?.debounce(750, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ onSearchText(it) }, { onSearchError(it) })
    }

    private fun onSearchText(searchQuery: String) {
        // Both branches send the trimmed query to the adapter's filter; an empty query is sent as
        // an empty string.
        if (searchQuery == "") adapter?.filter?.filter("") else adapter?.filter?.filter(searchQuery)
    }

    private fun onSearchError(throwable: Throwable) {
        (throwable as java.lang.Throwable).printStackTrace()
    }

    fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.offline_downloads)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tv_sort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_white, 0, 0, 0)
    }

    fun showRemoveDialog(item: DownloadItem) {
        val confirmDialog = ConfirmDialogFragment.newInstance(getString(R.string.cancel_caps),
                getString(R.string.yes_remove), getString(R.string.are_you_sure_wanna_remove_this_content_from_offline_downloads), null)

        confirmDialog.setConfirmListener(object : ConfirmDialogListener {
            override fun onConfirm() {
                // Documents are removed from storage directly; any other type is removed from the
                // player's DownloadManager using its URL as the download id.
                if (item.type == AppConstants.ContentType.DOCUMENT.value.toString()) {
                    val file = File(item.filePath)
                    file.delete()

                } else {
                    downloadManager?.removeDownload(item.url)

                }
                // The record is removed through the presenter whatever the file deletion returned.
                presenter.removeContent(item.id, courseName)
                confirmDialog.dismiss()
            }

            override fun onCancel() {
                confirmDialog.dismiss()
            }
        })
        confirmDialog.show(supportFragmentManager, "DD")
    }

    fun showSortSheet() {
        val sortBottomSheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_sort, null)

        val btnApply = view.findViewById<Button>(R.id.b_apply)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val rg = view.findViewById<RadioGroup>(R.id.radio_group)
        // Local to this sheet, so each opening starts from 0; the dismiss listener below reads it.
        var sortType = 0
        var applied = false

        btnApply.setOnClickListener {
            applied = true
            sortOption = rg.checkedRadioButtonId
            when (sortOption) {
                R.id.radio_btn_one -> sortType = 1
                R.id.radio_btn_two -> sortType = 2
                R.id.radio_btn_three -> sortType = 3
                else -> sortType = 0
            }
            sortBottomSheet.dismiss()
        }


        // The list is sorted on dismissal only when Apply was pressed. The close icon, back or an
        // outside tap keep the current order.
        sortBottomSheet.setOnDismissListener {
            if (applied) adapter?.sortBy(sortType)
        }

        ivClose.setOnClickListener {
            sortBottomSheet.dismiss()
        }


        sortBottomSheet.setContentView(view)
        sortBottomSheet.show()
    }


    override fun refreshDownloads() {
        presenter.loadDownloads(courseName)
    }

    /**
     * An item is kept if the tracker's download map has its URL as a key; the Download is attached
     * to it. For example, one tracked video, one untracked video and one document give two kept
     * items and a count of "(2)".
     */
    override fun showDownloads(list: ArrayList<DownloadItem>) {
        selectedItems.clear()
        list.forEach { downloadItem ->
            downloadTracker?.downloads?.let { downlaodList ->
                downlaodList.entries.forEach {
                    if (it.key == Uri.parse(downloadItem.url)) {
                        downloadItem.download = it.value
                        selectedItems[downloadItem.id] = downloadItem
                    }
                }
            }

            // Documents are kept even with no tracker entry.
            if (downloadItem.type == AppConstants.ContentType.DOCUMENT.value.toString()) {
                selectedItems[downloadItem.id] = downloadItem
            }

        }

        // finish() does not return from this method, so the title, adapter and views below are
        // still updated. RESULT_OK was set in onCreate.
        if (selectedItems.isEmpty()) finish()
        if (intent.hasExtra("PARAM_COURSE_NAME")) {
            supportActionBar?.title = courseName
        } else {
            supportActionBar?.title = getString(R.string.offline_my_downloads)
        }

        adapter?.setData(selectedItems)
        tv_count.text = "(" + selectedItems.size + ")"
        // These visibilities follow the size of the loaded list, not the filtered selection, so
        // the list and search bar stay shown when every item was dropped.
        view_empty_margin.visibility = ViewUtils.toVisibility(list.size > 0)
        ll_empty_state.visibility = ViewUtils.toVisibility(list.size <= 0)
        swipe_refresh_layout.visibility = ViewUtils.toVisibility(list.size > 0)
        commonSearchNewUiLayout.visibility = ViewUtils.toVisibility(list.size > 0)
    }

    fun showMissingFileDialog() {
        val buttonLabel = getString(R.string.okay)
        val title = getString(R.string.video_file_missing_deleted)
        val desc =  getString(R.string.video_file_missing_message)
        val confirmDialog = ConfirmDialog(this, 1, R.drawable.icon_warning_yellow, title, desc, buttonLabel, object : ConfirmDialog.OnButtonClickListener {
            override fun onPositiveClick(from: Int) {
                //do nothing
            }

            override fun onNegativeClick(from: Int) {
                //do nothing
            }
        }, false, "")
        // Back presses and outside taps do not close this dialog, and both button callbacks do
        // nothing.
        confirmDialog.setCancelable(false)
        if (!confirmDialog.isShowing) confirmDialog.show()

    }

    override fun showRefreshing() {
        swipe_refresh_layout?.isRefreshing = true
    }

    override fun hideRefreshing() {
        swipe_refresh_layout?.isRefreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so an OK result from any activity started here reloads
        // the list.
        if (resultCode == Activity.RESULT_OK) refreshDownloads()
    }

    /**
     * This screen lists only downloads, so course lists from the presenter are ignored.
     */
    override fun showCourses(courseList: ArrayList<CourseData2>) {
        //Do nothing
    }

}
