// Stand-in for the droidninja file picker (see droidninja.filepicker.FilePickerBuilder).
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    NAME, NONE
}
