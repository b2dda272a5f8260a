/*
 * Opens the system picker over phone numbers, reads the picked row's display name and number, sets
 * them as the result's name and number extras, and finishes. A cancelled pick or an empty query
 * finishes with no result set, which an activity reports as cancelled.
 */
package co.valmera.app.ui.tutor.studentDetails.addparent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Picks a contact from the phone's contacts and hands back its "name" and "number".
 */
public class AddParentFromContactsActivity extends Activity {
    private static final int PICK_CONTACT = 1;

    public static Intent createIntent(Context context, boolean forParent) {
        return new Intent(context, AddParentFromContactsActivity.class).putExtra("PARAM_FOR_PARENT", forParent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; a recreated activity waits for the pick already started
        // instead of opening a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The column order fixes the reads below: index 0 is the name and 1 is the number.
            String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            try (Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    setResult(RESULT_OK, new Intent().putExtra("name", cursor.getString(0)).putExtra("number", cursor.getString(1)));
                }
            }
        }
        // Reached on every path of this method, so the activity finishes once the picker returns.
        finish();
    }
}
