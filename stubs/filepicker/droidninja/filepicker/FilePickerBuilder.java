// Stand-in for the droidninja file picker (com.droidninja:filepicker 2.x), which is not served on
// Maven Central: the called members only. pickPhoto opens the stand-in's FilePickerActivity, which
// lets the system's picker choose the image and answers as the library does.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.models.sort.SortingTypes;

public class FilePickerBuilder {
    private int maxCount = 1;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enabled) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes sortingType) {
        return this;
    }

    public void pickPhoto(Activity context) {
        context.startActivityForResult(new Intent(context, FilePickerActivity.class)
                .putExtra(FilePickerConst.EXTRA_MAX_COUNT, maxCount), FilePickerConst.REQUEST_CODE_PHOTO);
    }
}
