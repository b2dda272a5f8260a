package co.valmera.app.ui.common.filters.generic;

import java.util.ArrayList;

/**
 * The filters a list screen offers, as the server sends them: under data.filters, or under
 * filterData.filterItems.
 */
public class GenericFiltersModel {
    private Data data;
    private FilterData filterData;

    public Data getData() { return data; }
    public FilterData getFilterData() { return filterData; }

    public static class Data {
        private ArrayList<FilterItem> filters;

        public ArrayList<FilterItem> getFilters() { return filters; }
    }

    public static class FilterData {
        private ArrayList<FilterItem> filterItems;

        public ArrayList<FilterItem> getFilterItems() { return filterItems; }
    }
}
