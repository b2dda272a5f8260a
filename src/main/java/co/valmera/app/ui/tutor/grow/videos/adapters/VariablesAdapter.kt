/*
 * Shows a label and an editable value for each variable in a nullable list, which counts as empty
 * when null. Each holder keeps its own TextWatcher so the watcher can be swapped when the holder
 * is bound to another variable.
 */
package co.valmera.app.ui.tutor.grow.videos.adapters

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.Variable

/**
 * One text field per template variable, prefilled; each change is kept on the variable and
 * reported.
 */
class VariablesAdapter(
    private val listener: VariableListener,
    private val variables: ArrayList<Variable>?
) : RecyclerView.Adapter<VariablesAdapter.VariableHolder>() {

    interface VariableListener {
        fun onVariableChanged(variable: Variable)
    }

    class VariableHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tv_variable_label)
        val value: EditText = view.findViewById(R.id.et_variable_value)
        var watcher: TextWatcher? = null
    }

    override fun getItemCount() = variables?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VariableHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video_variable, parent, false))

    override fun onBindViewHolder(holder: VariableHolder, position: Int) {
        val variable = variables?.get(position) ?: return
        holder.label.text = variable.variableName
        // The old watcher is removed before setText. Otherwise setting the prefilled text would
        // report an edit, and a recycled holder would write the new text into the variable it
        // showed before, for example overwriting "name" with the value of "city".
        holder.watcher?.let { holder.value.removeTextChangedListener(it) }
        holder.value.setText(variable.preFilledText)
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each change writes the whole current text back onto the variable, then reports
                // it.
                variable.preFilledText = s.toString()
                listener.onVariableChanged(variable)
            }
        }
        holder.value.addTextChangedListener(holder.watcher)
    }
}
