package co.valmera.app.data.model.videostore.overview

import com.google.gson.annotations.SerializedName

/**
 * A course's overview as the store's screens read it.
 */
class GetOverviewModel {

    class OverViewModel {
        @SerializedName("data")
        var overViewCourseModel: OverViewCourseModel? = null
    }

    class OverViewCourseModel {
        @SerializedName("states")
        var states: List<States?>? = null
    }

    /**
     * A state a course can be bought and shipped in.
     */
    class States {
        @SerializedName("name")
        var name: String? = null
        @SerializedName("key")
        var key: String? = null
    }
}
