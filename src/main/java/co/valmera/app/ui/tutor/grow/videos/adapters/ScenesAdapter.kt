/*
 * An adapter over the caller's scenes list that draws each scene's name and one slot per scene
 * element, inflated anew on every bind. A slot shows the image at the element's uri if it has one,
 * else the one at its url. Taps go to the Callback, and a removal clears uri on the element itself
 * and redraws its row; updateSceneElement redraws a row after an element has changed.
 */
package co.valmera.app.ui.tutor.grow.videos.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.Scene
import co.valmera.app.data.model.grow.videos.SceneElement
import co.valmera.app.utils.ImageLoader

/**
 * One row per scene, with its image slots: each shows the tutor's picked image, else the
 * template's; tapping a slot asks to pick an image, "remove" drops the picked one.
 */
class ScenesAdapter(
    private val callback: SceneEditorListener.Callback,
    private val scenes: ArrayList<Scene>
) : RecyclerView.Adapter<ScenesAdapter.SceneHolder>() {

    class SceneHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_scene_name)
        val elements: LinearLayout = view.findViewById(R.id.ll_scene_elements)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SceneHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_scene, parent, false))

    override fun getItemCount() = scenes.size

    override fun onBindViewHolder(holder: SceneHolder, position: Int) {
        val scene = scenes[position]
        // A scene without a name is titled by its place, so position 0 reads as scene 1 through
        // the scene_n string.
        holder.name.text = scene.sceneName ?: holder.itemView.context.getString(R.string.scene_n, position + 1)
        // Holders are reused, so the previous scene's slots are cleared before this scene's slots
        // are added.
        holder.elements.removeAllViews()
        scene.sceneElements?.forEach { element ->
            val view = LayoutInflater.from(holder.itemView.context)
                .inflate(R.layout.item_scene_element, holder.elements, false)
            bindElement(view, element)
            holder.elements.addView(view)
        }
    }

    private fun bindElement(view: View, element: SceneElement) {
        val image = view.findViewById<ImageView>(R.id.iv_scene_image)
        val remove = view.findViewById<TextView>(R.id.tv_remove_image)
        view.findViewById<TextView>(R.id.tv_variable_name).text = element.variableName
        when {
            element.uri != null -> ImageLoader.load(image, element.uri.toString())
            element.url != null -> ImageLoader.load(image, element.url!!)
        }
        // Only an image at uri can be removed; a slot with only a url shows no remove action.
        remove.visibility = if (element.uri != null) View.VISIBLE else View.GONE
        // An element without a variableName is drawn but gets no tap or remove handling.
        val variableName = element.variableName ?: return
        image.setOnClickListener { callback.onImageSelected(variableName, element) }
        remove.setOnClickListener {
            element.uri = null
            callback.onImageRemoved(variableName)
            // The row to redraw comes from the element's parentAdapterPosition, so that value must
            // match the scene's position in this list.
            notifyItemChanged(element.parentAdapterPosition)
        }
    }

    fun updateSceneElement(sceneElement: SceneElement) {
        notifyItemChanged(sceneElement.parentAdapterPosition)
    }
}
