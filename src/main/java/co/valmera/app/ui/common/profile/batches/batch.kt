package co.valmera.app.ui.common.profile.batches

/**
 * A batch of a profile page.
 */
@Suppress("ClassName")
class batch private constructor() {
    /**
     * The screen that hosts the profile's batches.
     */
    interface Listener
}
