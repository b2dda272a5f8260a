/*
 * Shows the signed-in tutor's own videos in a paged list and lets them share, download or delete
 * each one. onCreate must run its steps in order: inflate the binding, inject and fetch
 * MyVideosViewModel, start observing its list LiveData, build the adapter and RecyclerView, then
 * request the first page if a course is selected. Scrolling to the last row asks for the next
 * page, and a swipe-to-refresh reloads from the start; the swipe spinner is the only loading
 * indicator. Sharing first looks for the video on local storage; a missing file sends the flow
 * through the permission check and VideoDownloader, whose success callback re-enters sharing.
 * Deleting goes through a confirm dialog, then the view model's delete LiveData, and ends with a
 * full reload.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.MyVideosTemplatesModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.databinding.ActivityMyVideosBinding
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.common.utils.dialog.VideoDownloader
import co.valmera.app.ui.tutor.grow.videos.adapters.MyVideosAdapter
import co.valmera.app.ui.tutor.grow.videos.helper.VideoPathHelper
import co.valmera.app.ui.tutor.grow.videos.viewmodel.MyVideosViewModel
import co.valmera.app.utils.FileUtils
import java.io.File

class MyVideosActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed to requestPermission when the storage permission is asked for before
         * a download.
         */
        private const val REQUEST_DOWNLOAD_VIDEO = 345
    }

    private lateinit var viewModel: MyVideosViewModel
    private lateinit var binding: ActivityMyVideosBinding
    /**
     * Created in setupRecycler; every caller uses a safe call, so list results that arrive before
     * it exists are dropped.
     */
    private var adapter: MyVideosAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMyVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        initViewModel()

        observeVideoList()

        setupRecycler()

        // loadVideos(true) is used for fresh loads (here, on swipe refresh and after a delete),
        // while the scroll listener passes false to fetch the next page.
        if(viewModel.hasSelectedCourse())
            viewModel.loadVideos(true)
    }

    private fun setupToolbar() {
        with(binding.toolbar) {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(this)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun initViewModel() {
        component().inject(this)
        // viewModelFactory is filled in by the inject call above, so injection must come first or
        // this line fails.
        viewModel = ViewModelProvider(this, viewModelFactory).get(MyVideosViewModel::class.java)
    }

    private fun observeVideoList() {
        viewModel.videoListLiveData.observe(this, Observer {
            handleVideoListResult(it)
        })
    }

    private fun handleVideoListResult(resource: Resource<*>) {
        when(resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                (resource.data as MyVideosTemplatesModel?)?.list?.myVideosList?.let {
                    if(it.isNotEmpty()) {
                        updateEmptyState(false)
                        // The model's toClear flag goes to updateList along with the page.
                        adapter?.updateList(it, (resource.data as MyVideosTemplatesModel).toClear)
                    }
                    else  {
                        updateEmptyState(true)
                    }
                } ?: run {
                    updateEmptyState(true)
                }
                hideLoading()
            }
            ResourceStatus.ERROR -> {
                adapter?.let {
                    // The empty state appears only when nothing is shown yet, so a failed
                    // next-page request leaves the loaded rows visible.
                    if(it.itemCount == 0) {
                        updateEmptyState(true)
                    }
                }
                hideLoading()
            }
        }
    }

    private fun setupRecycler() {
        adapter = MyVideosAdapter().apply {
            setListener(object: MyVideosAdapter.MyVideosItemListener {
                // Returns null when no course is selected, so the adapter gets no course id.
                override fun getCourseId(): Int? {
                    return if(viewModel.hasSelectedCourse())
                        viewModel.selectedCourse.id
                    else {
                        null
                    }
                }

                override fun onDeleteClick(videoId: String) {
                    deleteVideo(videoId)
                }

                override fun onDownload(shareWhatsapp: Boolean, downloadTag: String?, originalUrl: String?, shareContent: String?) {
                    downloadAndShare(shareWhatsapp, downloadTag, originalUrl, shareContent)
                }

                override fun onShare(downloadTag: String?, originalUrl: String?, shareContent: String?) {
                    // shareWhatsapp is null here, so a missing file is downloaded but not shared
                    // afterwards, because downloadVideo's success callback re-shares only when
                    // that flag is non-null.
                    shareWithPermission(null, downloadTag, originalUrl, shareContent)
                }
            })
        }

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@MyVideosActivity)
            adapter = this@MyVideosActivity.adapter
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    recyclerView.layoutManager?.let {
                        // Despite its name this holds the last visible position. For example, with
                        // 20 items and position 19 visible, 19 + 1 equals 20 and the next page is
                        // requested.
                        val totalItemCount = (it as LinearLayoutManager).findLastVisibleItemPosition()
                        recyclerView.adapter?.let { recyclerAdapter ->
                            if(totalItemCount+1 == recyclerAdapter.itemCount) {
                                // onScrolled fires many times near the bottom, so the isLoading
                                // and hasNextPage checks keep duplicate or useless page requests
                                // from going out.
                                if(!viewModel.isLoading() && viewModel.hasNextPage()) {
                                    viewModel.loadVideos(false)
                                }
                            }
                        }

                    }
                }
            })
        }

        with(binding.swipeRefresh) {
            setOnRefreshListener {
                // canScrollUp is true only while the layout is not refreshing, so the reload runs
                // only when swipeRefresh reports the refreshing state.
                if (!canScrollUp()) {
                    if (::viewModel.isInitialized) {
                        viewModel.loadVideos(true)
                    }
                }
            }
        }
    }


    private fun shareWithPermission(shareWhatsapp: Boolean?, downloadTag: String?, originalUrl: String?, shareContent: String?) {
        when(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            true -> downloadVideo(shareWhatsapp, downloadTag, originalUrl, shareContent)
            // permissionsFor returns an array that is spread into requestPermission's vararg; this
            // branch starts no download itself.
            false -> requestPermission(REQUEST_DOWNLOAD_VIDEO, *viewModel.permissionsFor(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }

    private fun downloadAndShare(shareWhatsApp: Boolean, downloadTag: String?, originalUrl: String?, shareContent: String?) {
        // Both the tag and the URL are needed to find or fetch the file, so a null in either one
        // ends the share silently apart from the log line.
        if (downloadTag == null || originalUrl == null) {
            Log.d("GrowVideoPlayActivity","downloadAndShare: Either Video title or download url was null for video")
            return
        }

        // Storage type 0 uses the tag directly as the file name; any other type first builds a
        // path from the tag and that type with VideoPathHelper.
        val file = if(viewModel.getStorageType(downloadTag) == 0)
            FileUtils.instance.getVideoFile(this, downloadTag)
        else {
            FileUtils.instance.getVideoFile(
                this, VideoPathHelper.instance.buildPath(downloadTag,
                viewModel.getStorageType(downloadTag)))
        }

        // When the file is null or absent, the flow goes to the download path; a successful
        // download calls this method again, and that time the file exists.
        if (file != null && file.exists()) {
            FileProvider.getUriForFile(this,
                resources.getString(R.string.valmera_provider_authority),
                file)?.let { uri ->
                Intent().apply {
                    action = Intent.ACTION_SEND
                    // Without the read grant the receiving app could not open the FileProvider
                    // content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    setDataAndType(uri, contentResolver.getType(uri))
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_TEXT, shareContent)
                    // Limits the intent to one fixed package; if that app is not installed,
                    // startActivity throws ActivityNotFoundException, which is caught below, so
                    // nothing visible happens.
                    if(shareWhatsApp)
                        setPackage("com.whatsapp")
                }.let {
                    try {
                        startActivity(it)
                    } catch (ex: ActivityNotFoundException) {}
                }
            }
        } else {
            shareWithPermission(shareWhatsApp, downloadTag, originalUrl, shareContent)
        }

    }

    private fun downloadVideo(shareWhatsapp: Boolean?, downloadTag: String?, originalUrl: String?, shareContent: String?, retryCount: Int = 0) {
        if(downloadTag != null && originalUrl != null) {
            // Check if video already downloaded
            val file = if(viewModel.getStorageType(downloadTag) == 0)
                FileUtils.instance.getVideoFile(this, downloadTag)
            else {
                FileUtils.instance.getVideoFile(
                    this, VideoPathHelper.instance.buildPath(downloadTag, viewModel.getStorageType(downloadTag)))
            }

            // An existing file gets only a toast and an early return, with no share and no
            // download.
            file?.let {
                if (it.exists()) {
                    showToast(getString(R.string.video_already_downloaded))
                    return
                }
            }
            VideoDownloader.instance.download(this@MyVideosActivity, downloadTag, originalUrl, object: VideoDownloader.VideoDownloadCallback {
                override fun onSuccess(downloadedFile: File) {
                    showToast(getString(R.string.video_downloaded))
                    // Only the download button's path passes a non-null flag, so only that path
                    // re-enters downloadAndShare to share the fresh file.
                    shareWhatsapp?.let {
                        downloadAndShare(it, downloadTag, originalUrl, shareContent)
                    }
                }

                /*
                 * On error code 1001 retry up to 3 times with a new tag
                 * */
                override fun onFailure(message: String?, errorCode: Int) {
                    if(errorCode == 1001) {
                        if(retryCount < 3) {
                            viewModel.clearDownloadState(downloadTag)
                            // The retry passes the built path as the new tag and retryCount + 1.
                            // The first call runs with 0, so there is at most one first attempt
                            // plus three retries, and a failure at count 3 shows the message
                            // instead.
                            downloadVideo(shareWhatsapp,  VideoPathHelper.instance.buildPath(downloadTag, viewModel.getStorageType(downloadTag)), originalUrl, shareContent, retryCount + 1)
                        } else {
                            message?.let { showToast(it) }
                        }
                    } else {
                        message?.let { showToast(it) }
                    }
                }

                override fun onCancelled() {

                }

            }).show()
        }
    }

    private fun deleteVideo(videoId: String) {
        val title = resources.getString(R.string.delete_video)
        val desc = resources.getString(R.string.delete_video_msg)
        val positiveBtn = resources.getString(R.string.delete_caps)

        // The numeric type, drawable, texts, listener and the trailing flags are passed to
        // ConfirmDialog positionally, in its constructor's order.
        val confirmDialog = ConfirmDialog(this,
            5,
            R.drawable.ic_delete_dialog,
            title,
            desc,
            positiveBtn,
            object : ConfirmDialog.ConfirmDialogListener {
            override fun onConfirm(type: Int) {
                // The observer is attached before removeVideo so the LOADING state from the delete
                // is not missed.
                observeDelete()
                viewModel.removeVideo(videoId)
            }

            override fun onCancel(type: Int) {
            }
        },
            false,
            "",
            true)

        confirmDialog.show()
    }

    private fun observeDelete() {
        // Repeated deletes call this method each time; the hasObservers check stops a second
        // observer from handling every result twice.
        if (viewModel.deleteLiveData.hasObservers()) return
        viewModel.deleteLiveData.observe(this, Observer {
            handleDeleteState(it)
        })
    }

    private fun handleDeleteState(resource: Resource<*>) {
        when(resource.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                showToast(resources.getString(R.string.video_deleted))
                // The adapter is cleared and the list reloaded from the first page, so the deleted
                // video and the old paging position are both dropped.
                adapter?.reset()
                viewModel.loadVideos(true)
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showErrorMessage(resource.error?.localizedMessage)
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * Used by the refresh listener in setupRecycler; it returns the inverse of the swipe spinner's
     * state.
     */
    override fun canScrollUp(): Boolean  {
        return !binding.swipeRefresh.isRefreshing
    }

    override fun showLoading() {
        binding.swipeRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        binding.swipeRefresh.isRefreshing = false
    }

    private fun updateEmptyState(show: Boolean) {
        with(binding) {
            // The empty view and the list always get opposite visibility, so only one of them is
            // shown at a time.
            emptyState.root.visibility = ViewUtils.visibilityFor(show)
            recyclerView.visibility = ViewUtils.visibilityFor(!show)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow, set in setupToolbar, behaves like the back button.
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
}
