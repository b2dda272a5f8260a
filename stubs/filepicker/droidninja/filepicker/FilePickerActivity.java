// Stand-in for the FilePicker library's picker screen (droidninja.filepicker), which no registry
// here serves: asks the system's document picker and answers with the picked uris under
// SELECTED_PHOTOS or SELECTED_DOCS.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Unlike the library, which shows its own gallery and document lists, this stub hands the picking
 * to the system picker; picks past the maximum count are dropped afterwards, and a cancelled pick
 * sets no result.
 */
public class FilePickerActivity extends Activity {
    static final String EXTRA_PHOTOS = "EXTRA_PHOTOS";
    static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(getIntent().getBooleanExtra(EXTRA_PHOTOS, true) ? "image/*" : "*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            if (data.getClipData() != null) {
                int count = Math.min(data.getClipData().getItemCount(), getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
                for (int i = 0; i < count; i++) {
                    picked.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
        }
        if (!picked.isEmpty()) {
            String key = getIntent().getBooleanExtra(EXTRA_PHOTOS, true) ? "SELECTED_PHOTOS" : "SELECTED_DOCS";
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(key, picked));
        }
        finish();
    }
}
