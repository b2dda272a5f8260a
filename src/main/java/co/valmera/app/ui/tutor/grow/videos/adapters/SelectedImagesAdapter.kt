/*
 * An adapter over the caller's list of picked images. A remove tap takes the image out of that
 * same list, animates its removal and tells the ImageRemoveListener which variable it held.
 */
package co.valmera.app.ui.tutor.grow.videos.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.grow.videos.SelectedSceneImageModel
import co.valmera.app.utils.ImageLoader

/**
 * The images picked for the scenes, in a strip; each can be removed.
 */
class SelectedImagesAdapter(
    private val images: ArrayList<SelectedSceneImageModel>
) : RecyclerView.Adapter<SelectedImagesAdapter.ImageHolder>() {

    interface ImageRemoveListener {
        fun onImageRemove(variableKey: String)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_selected_image)
        val remove: View = view.findViewById(R.id.iv_remove_image)
    }

    private var listener: ImageRemoveListener? = null

    fun setImageRemoveListener(listener: ImageRemoveListener) {
        this.listener = listener
    }

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selected_scene_image, parent, false))

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val image = images[position]
        ImageLoader.load(holder.image, image.uri.toString())
        holder.remove.setOnClickListener {
            // The index is looked up at tap time instead of using the bound position, because
            // earlier removals shift rows: after the first of A, B, C is removed, B sits at 0. If
            // the image is already gone, as on a quick second tap, nothing happens.
            val index = images.indexOf(image)
            if (index < 0) return@setOnClickListener
            images.removeAt(index)
            notifyItemRemoved(index)
            listener?.onImageRemove(image.variableName)
        }
    }
}
