/*
 * Shows a list of videos from the data manager. On a free-resources page, or when no batch was
 * passed, it fetches free videos using the filter tags; otherwise it fetches the batch's videos.
 * newInstance packs its inputs into the arguments. onCreateView finds the list and empty-state
 * views and makes a row tap open the player. loadData, also reached through refreshVideos, runs
 * the request on the IO scheduler and fills the list on the main thread. Tags handed in through
 * updateFilterTags only take effect on the next loadData.
 */
package co.valmera.app.ui.tutor.batchdetails.resources

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.batch.list.BatchCoownerSettings
import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.freeresources.FreeVideosResponse
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import co.valmera.app.utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The videos tab: a batch's videos, or on a free-resources page the organisation's free videos,
 * narrowed to the tags the host hands in; a row plays its video.
 */
class ResourcesFragment : BaseFragment() {

    /** The screen that hosts the videos tab. */
    interface ResourcesListener

    companion object {
        @JvmStatic
        fun newInstance(batch: BatchList?, coownerSettings: BatchCoownerSettings?, isFree: Boolean, folderId: Int): ResourcesFragment {
            val fragment = ResourcesFragment()
            // Arguments survive the fragment being re-created, so loadData reads the batch and the
            // free flag back from them rather than from fields.
            fragment.arguments = Bundle().apply {
                putParcelable("param_batch_details", batch)
                putParcelable("param_coowner_settings", coownerSettings)
                putBoolean("PARAM_IS_FREE_RESOURCE", isFree)
                putInt("PARAM_FOLDER_ID", folderId)
            }
            return fragment
        }
    }

    /**
     * Replaced outright by updateFilterTags and read only when free videos are fetched; the batch
     * request ignores it.
     */
    private var filterTags = ArrayList<NameId>()
    /**
     * Holds each request's subscription so that onDestroy can drop them; every loadData adds one
     * more.
     */
    private val disposables = CompositeDisposable()
    private var list: ListView? = null
    private var empty: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_free_videos, container, false)
        list = view.findViewById(R.id.lv_free_videos)
        empty = view.findViewById(R.id.tv_no_free_videos)
        // The adapter holds FreeVideo items, so the tapped item is cast to that type, and the
        // player gets its youtubeKey as the video id.
        list?.setOnItemClickListener { parent, _, position, _ ->
            val video = parent.getItemAtPosition(position) as FreeVideosResponse.FreeVideo
            startActivity(Intent(requireContext(), PlayVideoActivity::class.java).putExtra("PARAM_VIDEO_ID", video.youtubeKey))
        }
        return view
    }

    fun updateFilterTags(tags: ArrayList<NameId>) {
        filterTags = tags
    }

    fun refreshVideos() {
        loadData()
    }

    override fun loadData() {
        val dataManager = (requireActivity().application as ValmeraApplication).applicationComponent.dataManager
        val batch = requireArguments().getParcelable<BatchList>("param_batch_details")
        // A missing batch also falls back to free videos, so the batch request never gets a null
        // batch; for example, isFree false with a null batch still calls getFreeVideos.
        val videos = if (requireArguments().getBoolean("PARAM_IS_FREE_RESOURCE") || batch == null)
            dataManager.getFreeVideos(CommonUtils.getSelectedIds(filterTags)) else dataManager.getBatchVideos(batch.batchId)
        // The network call runs on the IO scheduler, and the response comes back on the main
        // thread, where the views may be touched.
        disposables.add(videos
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                list?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, response.data)
                // An empty response still gets an adapter, and the empty-state text is shown over
                // it.
                empty?.visibility = if (response.data.isEmpty()) View.VISIBLE else View.GONE
            }, { showError((it as? RetrofitException)?.errorMessage) }))
        // Set when the request starts, not when it ends, so it marks a load as begun even if that
        // load later fails.
        isDataLoaded = true
    }

    override fun onDestroy() {
        // clear disposes pending subscriptions and leaves the container usable.
        disposables.clear()
        super.onDestroy()
    }
}
