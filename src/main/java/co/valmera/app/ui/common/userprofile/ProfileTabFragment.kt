/*
 * Base for the profile tab pages: a row list plus an empty text, filled by a tab presenter that is
 * injected when the view is created. loadData may arrive before the view exists. In that case it
 * only sets a pending flag, and onCreateView fetches after attaching the presenter; otherwise it
 * fetches at once. When items arrive, the options are stored, the adapter is replaced, and the
 * subclass hooks for options and row taps take over. The user id, student id and tab name travel
 * in the arguments that withTab sets.
 */
package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.studentprofile.MetaData
import co.valmera.app.data.model.studentprofile.ProfileTabItemsModel
import co.valmera.app.data.model.studentprofile.Tab
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.utils.toVisibility
import javax.inject.Inject

/**
 * A profile tab's page: the rows the server lists for the user under the tab, loaded when the
 * screen first shows the tab (loadData).
 */
abstract class ProfileTabFragment : BaseFragment(), ProfileTabView {

    @Inject
    lateinit var tabPresenter: ProfileTabPresenter<ProfileTabView>

    private var list: RecyclerView? = null
    private var empty: TextView? = null
    /**
     * Set by loadData while the list is null, and cleared once onCreateView has fetched.
     */
    private var loadPending = false
    protected var options: List<ProfileTabItemsModel.Item> = emptyList()

    /**
     * -1 when there are no arguments or no value was put; the same holds for studentId.
     */
    protected val userId: Int get() = arguments?.getInt(ARG_USER_ID, -1) ?: -1
    protected val tabName: String get() = arguments?.getString(ARG_TAB_NAME).orEmpty()
    protected val studentId: Int get() = arguments?.getInt(ARG_STUDENT_ID, -1) ?: -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile_tab, container, false)
        list = view.findViewById(R.id.rv_profile_tab)
        empty = view.findViewById(R.id.tv_profile_tab_empty)
        list?.layoutManager = LinearLayoutManager(context)
        activityComponent.inject(this)
        // The presenter must be attached before the pending fetch, because the result is delivered
        // to the attached view.
        tabPresenter.attachView(this)
        if (loadPending) {
            loadPending = false
            tabPresenter.fetchTabItems(userId, tabName)
        }
        return view
    }

    override fun onDestroyView() {
        tabPresenter.detachView()
        // With the list null again, a later loadData waits for the next onCreateView.
        list = null
        empty = null
        super.onDestroyView()
    }

    /**
     * Before the page has its view, the load waits for it.
     */
    override fun loadData() {
        // The page is marked loaded at once, even when the fetch is only deferred.
        isDataLoaded = true
        if (list == null) loadPending = true else tabPresenter.fetchTabItems(userId, tabName)
    }

    override fun onTabItemsLoaded(data: ProfileTabItemsModel.Data) {
        options = data.options
        list?.adapter = ProfileTabAdapter(data.items, ::onItemClick)
        // The empty text depends on items only; options can still be non-empty and reach
        // onOptionsLoaded.
        empty?.visibility = data.items.isEmpty().toVisibility()
        onOptionsLoaded()
    }

    protected open fun onOptionsLoaded() {}

    protected open fun onItemClick(position: Int, item: ProfileTabItemsModel.Item) {}

    companion object {
        const val ARG_USER_ID = "ARG_USER_ID"
        const val ARG_TAB_NAME = "ARG_TAB_NAME"
        const val ARG_STUDENT_ID = "ARG_STUDENT_ID"

        /**
         * The page's arguments: whose profile (the user, and the student they are), and which tab.
         */
        fun <T : ProfileTabFragment> T.withTab(metaData: MetaData, tab: Tab): T {
            // Adds to any arguments already set instead of replacing them, so values put earlier
            // are kept.
            arguments = (arguments ?: Bundle()).apply {
                putInt(ARG_USER_ID, metaData.userId)
                putInt(ARG_STUDENT_ID, metaData.studentId)
                putString(ARG_TAB_NAME, tab.tabName)
            }
            return this
        }
    }
}
