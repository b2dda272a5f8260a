package co.valmera.app.ui.common.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.homeDataManager
import co.valmera.app.ui.common.showHomePage
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * A home screen's profile page: the signed-in user's name and their batches, narrowed by the home's
 * search text.
 */
class ProfileFragment : BaseFragment() {

    /**
     * The tutor's or the student's home, which hosts the page.
     */
    interface Listener {
        fun onEmptyAction() {}
    }

    /**
     * The parent's home, which hosts the page.
     */
    interface ProfileListener {
        fun onEmptyStateClicked() {}
    }

    private val disposables = CompositeDisposable()
    private var batches: List<BatchBaseModel> = emptyList()
    private var query = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_home_page_empty).setOnClickListener {
            (activity as? Listener)?.onEmptyAction()
            (activity as? ProfileListener)?.onEmptyStateClicked()
        }
        loadData()
    }

    override fun loadData() {
        val schedulers = SchedulerProvider()
        disposables.add(homeDataManager().getHomeBatches()
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({
                isDataLoaded = true
                batches = it
                show()
            }, { show() }))
    }

    private fun show() {
        val rows = batches.filter { query.isEmpty() || it.name?.contains(query, true) == true }
            .map { getString(R.string.batch_name_code, it.name, it.batchCode) }
        showHomePage(view, homeDataManager().userName, rows)
    }

    /**
     * The home's search text: only the batches whose name holds it are listed.
     */
    fun onSearchQueryChanged(name: String) {
        query = name
        if (view != null) show()
    }

    fun filterBy(name: String) = onSearchQueryChanged(name)

    fun onSearchQuery(name: String) = onSearchQueryChanged(name)

    /**
     * The page reads its batches again when the home asks it to (its tab shown again, or a
     * permission given).
     */
    fun setTabVisibility(visible: Boolean) {
        if (visible && view != null) loadData()
    }

    fun refreshOnPermission(refresh: Boolean) = setTabVisibility(refresh)

    fun setSwipeRefreshEnabled(enabled: Boolean) = setTabVisibility(enabled)

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(userId: Int, source: String?): ProfileFragment =
            ProfileFragment().apply {
                arguments = Bundle().apply {
                    putInt("userId", userId)
                    putString("source", source)
                }
            }
    }
}
