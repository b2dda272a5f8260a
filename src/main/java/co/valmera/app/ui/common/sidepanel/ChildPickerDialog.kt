/*
 * Lists the children passed in the "param_list" argument, one inflated drawer row each, plus an
 * add button. Taps go to two callbacks held in fields, so they work only after setListeners has
 * been called.
 */
package co.valmera.app.ui.common.sidepanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import co.valmera.app.R
import co.valmera.app.data.model.base.StudentBaseModel

/**
 * A parent's children ("param_list"), to pick the one the app shows; or add another.
 */
class ChildPickerDialog : DialogFragment() {

    /**
     * Both are null until setListeners runs; until then taps on rows or the add button do nothing.
     */
    private var onChildPicked: ((StudentBaseModel) -> Unit)? = null
    private var onAddChild: (() -> Unit)? = null

    fun setListeners(onChildPicked: (StudentBaseModel) -> Unit, onAddChild: () -> Unit) {
        this.onChildPicked = onChildPicked
        this.onAddChild = onAddChild
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_child_picker, container, false)
        val list = view.findViewById<LinearLayout>(R.id.ll_children)!!
        // requireArguments throws when the dialog has no arguments, and a missing list gives an
        // empty one, leaving only the add button.
        val children = requireArguments().getParcelableArrayList<StudentBaseModel>("param_list") ?: arrayListOf()
        for (child in children) {
            val row = inflater.inflate(R.layout.item_drawer_option, list, false)
            row.findViewById<TextView>(R.id.tv_option_name)!!.text = child.name
            // Each row's listener captures its own child, so the tap reports that child.
            row.setOnClickListener { onChildPicked?.invoke(child) }
            list.addView(row)
        }
        view.findViewById<Button>(R.id.btn_add_child)!!.setOnClickListener { onAddChild?.invoke() }
        return view
    }

    companion object {
        @JvmStatic
        fun tag(): String = "ChildPickerDialog"
    }
}
