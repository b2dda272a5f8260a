package co.valmera.app.utils

import android.widget.ImageView
import co.valmera.app.R

/**
 * A user's picture: the placeholder of a user, described by the name, until the picture is had.
 */
fun ImageView.loadImage(url: String?, name: String?) {
    setImageResource(R.drawable.ic_user)
    contentDescription = name
    tag = url
}
