package core.shared.app.utils.events

/**
 * Sent on the app's event bus when the community categories have been chosen ("CATEGORY_CALLBACK").
 */
class CategoryEvent(val type: String)
