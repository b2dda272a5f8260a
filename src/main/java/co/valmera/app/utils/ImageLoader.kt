package co.valmera.app.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads an image from its URL into a view.
 */
object ImageLoader {
    @JvmStatic
    fun load(view: ImageView, url: String) {
        Glide.with(view.context).load(url).into(view)
    }
}
