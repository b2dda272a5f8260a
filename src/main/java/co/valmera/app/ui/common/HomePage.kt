package co.valmera.app.ui.common

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.DataManager

/**
 * Fills a home screen's page (layout fragment_home_page): its title, a row for each text, and the
 * empty note when there is none. A tap on a row hands its position to onRow.
 */
fun showHomePage(view: View?, title: String?, rows: List<String>, onRow: ((Int) -> Unit)? = null) {
    if (view == null) return
    view.findViewById<TextView>(R.id.tv_home_page_title).text = title
    val list = view.findViewById<LinearLayout>(R.id.ll_home_page_items)
    list.removeAllViews()
    for (text in rows) {
        val row = LayoutInflater.from(view.context).inflate(R.layout.item_home_page_row, list, false) as TextView
        row.text = text
        if (onRow != null) row.setOnClickListener { onRow(list.indexOfChild(row)) }
        list.addView(row)
    }
    view.findViewById<View>(R.id.tv_home_page_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
}

fun Fragment.homeDataManager(): DataManager =
    (requireActivity().application as ValmeraApplication).applicationComponent.getDataManager()
