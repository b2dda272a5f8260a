/*
 * Lets the user pick batches or courses to filter a chat by. The caller's intent supplies a filter
 * type and a map of already chosen items. The presenter loads pages of filters, either first pages
 * for new or cleared searches or further pages on scroll, and onFiltersLoaded fills the recipients
 * list that the adapter shows. Checkbox callbacks add items to selectedUsers by id or remove them,
 * and Done returns that map as the activity result.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.base.BaseActivity

import co.valmera.app.ui.common.chat.extras.ChatExtras
import co.valmera.app.ui.common.filters.mvp.MvpView
import co.valmera.app.ui.common.filters.mvp.Presenter

import kotlinx.android.synthetic.main.activity_show_all_filters.*

import java.util.ArrayList
import java.util.HashMap

import javax.inject.Inject

class ShowAllFiltersActivity : BaseActivity(), FilterCheckboxAdapter.OnItemCheckedListener, MvpView {

    @Inject lateinit var presenter : Presenter<MvpView>
    private lateinit var filterAdapter : FilterCheckboxAdapter
    /**
     * The adapter gets this same list instance, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private var recipients : ArrayList<UserType> = arrayListOf()
    /**
     * Keyed by UserType.id, so checking the same item twice keeps one entry. onCreate replaces
     * this with the caller's map.
     */
    private var selectedUsers : HashMap<Int, UserType> = hashMapOf()
    private var filterType : Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_all_filters)
        // Defaults to 0 when the extra is absent. Only 1 selects batches, and any other value
        // shows courses.
        filterType = intent.getIntExtra(ChatExtras.EXTRA_FILTER_TYPE,0)
        // The caller must pass a HashMap<Int, UserType> under this key. It seeds the checked state
        // and is the map sent back on Done.
        selectedUsers = intent.getSerializableExtra(ChatExtras.EXTRA_SELECTED_FILTERS) as HashMap<Int, UserType>
        // The presenter must be injected and attached before the first fetchFilters call below.
        setupPresenter()
        setupToolbar()
        setupRecycler()
        // First page with no query. filterType is never null here, so 1 is sent as "1".
        presenter.fetchFilters(true,filterType.toString(),null)
        setupSearchView()
        setupDoneButton()
        tv_batches_label.text = getString(R.string.batches_selected , selectedUsers.size)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.title = getString(R.string.select_batches)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupSearchView() {
        // Repaints the SearchView's inner plate white.
        search_view.findViewById<View>(R.id.search_plate)!!.setBackgroundColor(resources.getColor(R.color.white))
        search_view.setOnSearchClickListener {
            tv_search.visibility = View.GONE
        }

        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            // Returning false keeps the SearchView's default close behaviour of clearing and
            // collapsing.
            return@setOnCloseListener false
        }

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // An empty query reloads the full first page. The isInitialized check skips this
                // if the adapter has not been built yet.
                if (TextUtils.isEmpty(newText)) {
                    if (::filterAdapter.isInitialized)
                        presenter.fetchFilters(true, filterType.toString(), null)

                } else {
                        // Every change of text refreshes the list from the first page with that
                        // text.
                        presenter.fetchFilters(true,filterType.toString(), newText as String)
                }

                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submission to the SearchView's own handling.
                return false
            }

        })
    }

    private fun setupPresenter() {
        getActivityComponent()?.inject(this)
        presenter.onAttach(this)
    }

    override fun onLoadComplete() {
    }

    override fun onUsersLoaded(isRefresh: Boolean, users: ArrayList<ChatUser>, page: Int, limit: Int, hasMore: Boolean) {
    }

    override fun onFiltersLoaded(clearList: Boolean, data: FiltersData) {
        // clearList is true for a first page and false when a later page is appended.
        if(clearList) {
            recipients.clear()
        }
        val filters = data.data
        // Type 1 takes batchesList, and anything else takes coursesList. A null section or list
        // adds nothing.
        if (filterType != null && filterType == 1) {
            val batches = filters.batchData
            if (batches?.batchesList != null) {
                recipients.addAll(batches.batchesList)
            }
        } else {
            val courses = filters.courseData
            if (courses?.coursesList != null) {
                recipients.addAll(courses.coursesList)
            }
        }
        // Selection is reapplied after each load so checked items stay checked across pages and
        // searches.
        filterAdapter.setSelectedItems(selectedUsers)
        filterAdapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupRecycler() {
        recipients_recyclerview.layoutManager = LinearLayoutManager(this)
        filterAdapter = FilterCheckboxAdapter( this, recipients, 0,true, this,{true})
        recipients_recyclerview.adapter = filterAdapter

        recipients_recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Fetches the next page once the last item shows, provided no load is running and
                // more are available. For example, with 20 items the last visible index is 19, and
                // 19 + 1 equals 20.
                if ((layoutManager.findLastVisibleItemPosition() + 1) == recyclerView.adapter?.itemCount && !presenter.isLoading()) {
                    if(presenter.canLoadMore()){
                        // An empty search box sends "" here, unlike the null the first fetch
                        // passes.
                        presenter.fetchFilters(false,filterType.toString(),search_view.query.toString())
                    }
                }
            }
        })
    }

    override fun onItemChecked(position: Int, childPosition: Int, checked: Boolean) {
        if(checked){
            val user = recipients[position]
            // position indexes recipients, so the list must hold the rows the adapter is showing.
            selectedUsers[user.id] = user
        }else {
            selectedUsers.remove(recipients[position].id)
        }
        tv_batches_label.text = getString(R.string.batches_selected , selectedUsers.size)
    }

    private fun setupDoneButton(){
        done_button.setOnClickListener {
            val result = Intent()
            // HashMap is Serializable, so the whole map travels in the result intent. Leaving by
            // the up button ends without setting this result.
            result.putExtra(ChatExtras.EXTRA_SELECTED_FILTERS, selectedUsers)
            setResult(RESULT_OK,result)
            finish()
        }
    }

}
