package co.valmera.app.ui.common.filters.generic;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One filter of a list screen: its key (the request parameter), name, type ("range", "radio" for
 * one pick, else options to tick), its options, and what the user picked (option ids in
 * selectedValues, or a range, selectedMax 0 while none is chosen). typeId is the filter type whose
 * whole option list AllFiltersActivity pages through, 0 when none.
 */
public class FilterItem {
    private String key;
    private String name;
    private String type;
    private int typeId;
    private List<Option> options = new ArrayList<>();
    private HashMap<String, String> selectedValues = new HashMap<>();
    @SerializedName(value = "minLimit", alternate = {"minValue"})
    private int minLimit;
    @SerializedName(value = "maxLimit", alternate = {"maxValue"})
    private int maxLimit;
    private int selectedMin;
    private int selectedMax;

    public String getKey() { return key; }
    public String getName() { return name; }
    public String getType() { return type == null ? "" : type; }
    public List<Option> getOptions() { return options; }

    public HashMap<String, String> getSelectedValues() {
        if (selectedValues == null) {
            selectedValues = new HashMap<>();
        }
        return selectedValues;
    }

    public HashMap<String, String> getSelectedItems() { return getSelectedValues(); }
    public int getMinLimit() { return minLimit; }
    public int getMaxLimit() { return maxLimit; }
    public int getMin() { return minLimit; }
    public int getMax() { return maxLimit; }
    public int getSelectedMin() { return selectedMin; }
    public int getSelectedMax() { return selectedMax; }
    public int getTypeId() { return typeId; }
    public int getMinValue() { return minLimit; }
    public int getMaxValue() { return maxLimit; }
    public void setSelectedMin(int selectedMin) { this.selectedMin = selectedMin; }
    public void setSelectedMax(int selectedMax) { this.selectedMax = selectedMax; }

    // Store: recommending a course

    /**
     * The options chosen, by id (see getSelectedValues).
     */
    public HashMap<String, String> getSelectedOptions() { return getSelectedValues(); }

    public static class Option {
        private String id;
        private String name;

        public Option() {
        }

        public Option(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() { return id; }
        public String getName() { return name; }
    }
}
