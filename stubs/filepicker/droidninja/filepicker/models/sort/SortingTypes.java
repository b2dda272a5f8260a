// Stand-in for the FilePicker library's sort orders (droidninja.filepicker), which no registry
// here serves. Only the orders the app names.
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    NAME, NONE
}
