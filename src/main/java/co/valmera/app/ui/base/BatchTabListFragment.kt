package co.valmera.app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A batch screen's tab that lists what the server gives, a row each, with a line when there is
 * none. It loads (loadData, through showList) when its page is first shown.
 */
abstract class BatchTabListFragment : BaseFragment() {

    private val disposables = CompositeDisposable()

    protected val dataManager: DataManager
        get() = (requireActivity().application as ValmeraApplication).applicationComponent.dataManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_batch_tab_list, container, false)

    /** Shows the items the server gives, each as its row; a tapped one goes to onClick. */
    protected fun <T> showList(items: Observable<out List<T>>, row: (T) -> String, onClick: ((T) -> Unit)? = null) {
        disposables.add(items
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ shown ->
                val root = view ?: return@subscribe
                val list = root.findViewById<ListView>(R.id.lv_batch_tab_items)
                list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, shown.map(row))
                if (onClick != null) {
                    list.setOnItemClickListener { _, _, position, _ -> onClick(shown[position]) }
                }
                root.findViewById<View>(R.id.tv_batch_tab_empty).visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
            }, { showError(it.message) }))
        isDataLoaded = true
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
