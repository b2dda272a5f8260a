package co.valmera.app.data.model.videostore.categories

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/**
 * The store's course categories with their sub-categories.
 */
class CategoryResponseModel {
    @SerializedName("data")
    var data: ArrayList<CategoryResponse>? = null

    class CategoryResponse {
        @SerializedName("id")
        var id: Int = 0
        @SerializedName("name")
        var name: String? = null
        @SerializedName("subCat")
        var subCat: ArrayList<NameId>? = null
    }
}
