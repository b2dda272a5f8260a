/*
 * Shows a paged, searchable list of options for one filter type and returns the options the user
 * picked to the caller. The caller's intent supplies the type id, the title, the selection mode
 * and any earlier picks. Earlier picks go into selectedItems, which the click listener edits and
 * which the adapter is given. The presenter loads pages into the adapter through
 * onFilterItemsLoaded. Those loads come from the first fetch, from scrolling to the bottom, from
 * pull-to-refresh and from search text debounced through a PublishSubject. Done returns the map
 * and position as the result; onDestroy completes and disposes the search stream before detaching
 * the presenter.
 */
package co.valmera.app.ui.common.videostore.genericfilters.allfilters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.genericfilters.FilterAdapter
import co.valmera.app.utils.AppConstants
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AllFiltersActivity : BaseActivity(), FilterView {

    /**
     * Filled by the injection in onCreate, so nothing may use it before that call.
     */
    @Inject
    lateinit var presenter: FilterPresenter<FilterView>

    var adapter: FilterAdapter? = null
        private set
    /**
     * Stays -1 when the extra is absent, and is passed unchanged to every fetch.
     */
    var typeId = -1
        private set
    /**
     * Only "radio" selects single-choice behaviour; null or any other value is treated as
     * multi-select.
     */
    var type: String? = null
        private set
    private var title: String? = null
    /**
     * Keyed by NameId id, so picking an id twice keeps one entry; this whole map is returned under
     * SELECTED_IDS.
     */
    var selectedItems: HashMap<Int, NameId> = HashMap()
        private set
    /**
     * Not used for display, only echoed back in the result so the caller can tell which row opened
     * this screen.
     */
    private var position: Int? = null
    private var searchEditText: EditText? = null
    private var searchSubject: PublishSubject<String>? = null
    private var disposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_filters)
        if (intent != null) {
            this.typeId = intent.getIntExtra(EXTRA_TYPE_ID, -1)
            this.title = intent.getStringExtra(EXTRA_TITLE)
            this.type = intent.getStringExtra(EXTRA_TYPE)
            // The type check guards the cast below, but only the map type is checked; its entries
            // are assumed to be Int to NameId.
            if (intent.getSerializableExtra("SELECTED_IDS") != null && intent.getSerializableExtra("SELECTED_IDS") is HashMap<*, *>) {
                val mp = intent.getSerializableExtra("SELECTED_IDS") as HashMap<Int, NameId>
                for ((key, value) in mp.entries) {
                    selectedItems[key] = value
                }
            } else {
                selectedItems = HashMap()
            }
            position = intent.getIntExtra("POSITION", -1)
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = title ?: ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        searchEditText = findViewById(co.valmera.kconcept.R.id.et_search)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // searchSubject is created later in onCreate, so text changes before then are
                // dropped by the safe call.
                searchSubject?.onNext(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // Injection must come before attachView, and attachView before the first fetch below.
        activityComponent().inject(this)
        presenter.attachView(this)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutAllFilters).setOnRefreshListener { refreshFilters() }
        findViewById<RecyclerView>(R.id.rvAllFilters)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition()
                val recyclerView1: RecyclerView? = findViewById(R.id.rvAllFilters)
                // Example: with 20 items loaded and the last visible index at 19, 19 + 1 == 20, so
                // the next page is requested.
                val atBottom =
                        recyclerView1 != null &&
                        recyclerView1.adapter != null &&
                        lastVisibleItemIndex + 1 == recyclerView1.adapter?.itemCount
                // The loading check stops repeated requests while scroll events keep arriving;
                // canLoadMore stops after the final page.
                if (atBottom && !presenter.isLoading() && presenter.canLoadMore()) {
                    presenter.fetchFilters(false, searchEditText?.text.toString(), typeId)
                }
            }
        })
        adapter = FilterAdapter(-1, false, if (type == "check") AppConstants.SelectionType.CHECK else if (type == "radio") AppConstants.SelectionType.RADIO else AppConstants.SelectionType.CHECK, ArrayList(), object : FilterAdapter.OnItemSelectedListener {
            override fun onItemSelected(position: Int, selectedItem: NameId, isChecked: Boolean) {
                // Radio mode empties the map first so it holds at most one entry, then redraws
                // every row.
                if (type.equals("radio", true)) {
                    selectedItems.clear()
                    selectedItems.put(selectedItem.id, selectedItem)
                    adapter?.notifyDataSetChanged()
                } else {
                    // Check mode adds on check and removes on uncheck; removing an id that is not
                    // present does nothing.
                    if (isChecked) selectedItems.put(selectedItem.id, selectedItem)
                    else selectedItems.remove(selectedItem.id)
                }
            }

            override fun onSelectionChanged(offline: Int, live: Int, code: Int, fee: Int, count: Int) {}

        })
        adapter?.setSelectedItems(selectedItems)
        findViewById<RecyclerView>(R.id.rvAllFilters)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvAllFilters)?.adapter = adapter
        // The first page loads with no search key.
        presenter.fetchFilters(false, null, typeId)

        searchSubject = PublishSubject.create()
        // The debounce sends only text that stays unchanged for 750 ms, so typing "abc" quickly
        // causes one fetch for "abc". Results are observed on the main thread before the presenter
        // is called.
        disposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer { searchKey -> presenter.fetchFilters(false, searchKey, typeId) }, Consumer { throwable -> android.util.Log.e("AllFilters", throwable.message, throwable) })

        // Returns the whole selection map, including picks carried in from the intent, along with
        // the position given at launch.
        findViewById<Button>(R.id.btn_done).setOnClickListener {
            val intent = Intent()
            intent.putExtra("SELECTED_IDS", selectedItems)
            intent.putExtra("POSITION", position)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        // The stream is completed and disposed before the presenter is detached, so no debounced
        // search reaches a detached presenter.
        searchSubject?.onComplete()
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun showLoading() {
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutAllFilters).isRefreshing) findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutAllFilters).isRefreshing = true
    }

    override fun hideLoading() {
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutAllFilters).isRefreshing) findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutAllFilters).isRefreshing = false
    }


    /**
     * hasMore is passed to the adapter along with the page, while canLoadMore on the presenter
     * gates further scroll loads.
     */
    override fun onFilterItemsLoaded(hasMore: Boolean, list: ArrayList<NameId>) {
        adapter?.updateItems(hasMore, list)
    }

    private fun refreshFilters() {
        presenter.fetchFilters(true, null, typeId)
        // Clearing the field also pushes "" into the search stream, so a fetch with an empty key
        // follows 750 ms after the refresh fetch.
        searchEditText?.setText("")
    }


    companion object {

        private const val EXTRA_TYPE_ID = "EXTRA_TYPE_ID"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_TYPE = "EXTRA_TYPE"
    }
}
