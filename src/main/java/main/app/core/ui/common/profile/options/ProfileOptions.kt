package main.app.core.ui.common.profile.options

/**
 * The options of a profile page.
 */
interface ProfileOptions {
    /**
     * The screen that hosts them.
     */
    interface Listener
}
