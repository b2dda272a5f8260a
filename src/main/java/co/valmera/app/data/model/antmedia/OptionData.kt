package co.valmera.app.data.model.antmedia

/**
 * One answer of a live poll; index is its place among the poll's answers.
 */
class OptionData(var id: Int? = null, var text: String? = null, var index: String? = null)
