package co.valmera.app.ui.antmedia.ui.session.activities

import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.reflect.KProperty0

/**
 * Whether the session screen's player has been made: the handlers beside LiveSessionActivity ask
 * this of its lateinit simpleExoplayer, whose backing field only the activity itself can see.
 */
val KProperty0<SimpleExoPlayer>.isInitialized: Boolean
    get() = try {
        get()
        true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }
