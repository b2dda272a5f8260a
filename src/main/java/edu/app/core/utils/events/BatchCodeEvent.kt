package edu.app.core.utils.events

/**
 * A batch's code changed (posted on the app's RxBus).
 */
class BatchCodeEvent(val batchCode: String?)
