package co.valmera.app.events.bus

/**
 * Posted when the share sheet of a marketing poster opens.
 */
class ShareSheetShownEvent
