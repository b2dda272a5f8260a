package co.valmera.app.data.model.grow.videos

/**
 * A text slot of a video template; the tutor's text goes between its HTML tags.
 */
class Variable(
    var variableName: String? = null,
    var preFilledText: String? = null,
    var htmlStartTag: String? = null,
    var htmlEndTag: String? = null
)
