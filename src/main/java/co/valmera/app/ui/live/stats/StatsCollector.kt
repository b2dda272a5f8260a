package co.valmera.app.ui.live.stats

/**
 * Whether a side's (local or remote) stream statistics are kept.
 */
class StatsCollector {
    var isEnabled = false
}
