package co.valmera.app.data.model.grow.posters

/**
 * The backend's answer about posters: a category's list, or one poster's details.
 */
class PostersModel(var posters: List<PosterItemModel>? = null, var poster: PosterItemModel? = null)
