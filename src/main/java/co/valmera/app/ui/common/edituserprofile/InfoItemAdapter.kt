package co.valmera.app.ui.common.edituserprofile

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import droidninja.filepicker.FilePickerBuilder

/**
 * A row for each field of the section: its name (starred when it must be filled) and its value,
 * which can be changed when the field is editable; every change goes to the listener.
 */
class InfoItemAdapter(
    private val items: MutableList<InfoItemModel>,
    private val context: Context,
    private val listener: InfoItemListener
) : RecyclerView.Adapter<InfoItemAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<View>(R.id.tv_field_name) as TextView
        val value = view.findViewById<View>(R.id.et_field_value) as EditText
        val upload = view.findViewById<View>(R.id.btn_upload_file) as Button
        var watcher: TextWatcher? = null
    }

    /**
     * What the user gave as the reason for the change, if the section asks for one.
     */
    fun reason(): String? = items.firstOrNull { it.key.equals("reason_of_change", true) }?.value

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_info_field, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = if (ViewUtils.isTrue(item.isMandatory)) "${item.subSectionName} *" else item.subSectionName
        holder.watcher?.let { holder.value.removeTextChangedListener(it) }
        holder.value.setText(item.value)
        holder.value.isEnabled = ViewUtils.isTrue(item.isValueEditable)
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val at = holder.adapterPosition
                if (at == RecyclerView.NO_POSITION) return
                items[at].value = s?.toString()
                listener.onItemChanged(at, items[at], false)
            }
        }
        holder.value.addTextChangedListener(holder.watcher)
        // A file field is picked, not typed: the picker answers with the row's position as its
        // request code, and its file opens on a tap
        val isFile = item.type == AppConstants.FieldType.FILE.value
        holder.upload.visibility = if (isFile && holder.value.isEnabled) View.VISIBLE else View.GONE
        holder.value.isFocusable = !isFile
        holder.value.isFocusableInTouchMode = !isFile
        holder.upload.setOnClickListener {
            FilePickerBuilder.getInstance().setMaxCount(1).pickFile(context as Activity, holder.adapterPosition)
        }
        holder.value.setOnClickListener { if (isFile && !item.value.isNullOrEmpty()) listener.onUploadClick(item) }
    }
}
