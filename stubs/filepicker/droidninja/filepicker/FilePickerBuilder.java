// Stand-in for the FilePicker library's builder (droidninja.filepicker), which no registry here
// serves: the members the app calls. The picking itself is handed to the system's document picker
// through FilePickerActivity, which answers as the library does: request 233 with SELECTED_PHOTOS,
// request 234 with SELECTED_DOCS, each an ArrayList of content uris.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import droidninja.filepicker.models.sort.SortingTypes;

import java.util.ArrayList;

public class FilePickerBuilder {
    public static final int REQUEST_CODE_PHOTO = FilePickerConst.REQUEST_CODE_PHOTO;
    public static final int REQUEST_CODE_DOC = 234;

    private int maxCount = 1;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /**
     * The system picker starts with nothing picked, so the earlier picks are not shown.
     */
    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selected) {
        return this;
    }

    /**
     * The system picker offers the camera where the device has one.
     */
    public FilePickerBuilder enableCameraSupport(boolean enabled) {
        return this;
    }

    /**
     * The system picker keeps its own order.
     */
    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        return this;
    }

    /**
     * The system picker keeps its own look.
     */
    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public void pickPhoto(Activity activity) {
        activity.startActivityForResult(intent(activity, true), REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity activity) {
        activity.startActivityForResult(intent(activity, false), REQUEST_CODE_DOC);
    }

    public void pickFile(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity, false), requestCode);
    }

    public void pickPhoto(androidx.fragment.app.Fragment fragment) {
        fragment.startActivityForResult(intent(fragment.requireActivity(), true), REQUEST_CODE_PHOTO);
    }

    public void pickFile(androidx.fragment.app.Fragment fragment) {
        fragment.startActivityForResult(intent(fragment.requireActivity(), false), REQUEST_CODE_DOC);
    }

    private Intent intent(Activity activity, boolean photos) {
        return new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_PHOTOS, photos)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
    }
}
