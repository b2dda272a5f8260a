package co.valmera.app.data.model.grow.videos

/**
 * One page of the tutor's videos; toClear is set on the first page, whose rows replace the
 * list's.
 */
class MyVideosTemplatesModel(
    var list: MyVideosList? = null,
    var toClear: Boolean = false
) {
    class MyVideosList(
        var myVideosList: List<MyVideoTemplateModel>? = null,
        var hasNextPage: Boolean = false
    )
}
