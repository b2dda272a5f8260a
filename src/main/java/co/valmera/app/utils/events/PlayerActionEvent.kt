package co.valmera.app.utils.events

import co.valmera.app.utils.AppConstants

/**
 * Asks the open players to pause, resume or stop (posted on the app's bus); extra, when given,
 * names the player it is for.
 */
class PlayerActionEvent(val action: AppConstants.PlayerAction, val extra: String?)
