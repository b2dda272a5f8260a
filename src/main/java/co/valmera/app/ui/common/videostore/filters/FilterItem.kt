package co.valmera.app.ui.common.videostore.filters

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/**
 * One filter of a list: options to tick ("check"), one option to pick ("radio"), or a range of
 * values ("range"). selectedOptions holds the chosen options by id; a range's selection is
 * selectedMin..selectedMax, 0 for max while none is chosen.
 */
class FilterItem {
    @SerializedName("key")
    var key: String = ""
    @SerializedName("name")
    var name: String? = null
    @SerializedName("type")
    var type: String? = null
    /** The filter type whose full option list AllFiltersActivity pages through; 0 when none. */
    @SerializedName("typeId")
    var typeId: Int = 0
    @SerializedName("options")
    var options: ArrayList<NameId> = arrayListOf()
    @SerializedName("minValue")
    var minValue: Int = 0
    @SerializedName("maxValue")
    var maxValue: Int = 0
    var selectedOptions: HashMap<String, NameId> = hashMapOf()
    var selectedMin: Int = 0
    var selectedMax: Int = 0
}
