/*
 * Opens the system picker over phone-number entries, reads the chosen entry's display name and
 * number, and returns them to the caller as a one-element list of ContactModel. It has no layout
 * of its own. It finishes as soon as the picker returns, whether or not anything was picked.
 */
package co.valmera.app.ui.common.pickcontact;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Picks one phone contact with the device's contact picker and hands it back in
 * param_selected_contacts (a list of one ContactModel); nothing picked gives RESULT_CANCELED.
 */
public class PickContactActivity extends BaseActivity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on first creation. After a configuration change the picker is already open
        // and its result still arrives here, so launching again would open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picked = data != null ? data.getData() : null;
        // Any other request code, a cancel, or a missing URI goes straight to finish with the
        // default result, RESULT_CANCELED.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && picked != null) {
            String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Try-with-resources closes the cursor. Columns are read by index in projection order:
            // 0 is the name and 1 is the number.
            try (Cursor cursor = getContentResolver().query(picked, columns, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    ContactModel contact = new ContactModel();
                    contact.setName(cursor.getString(0));
                    // Strips spaces and then dashes, so "+1 555-0100" becomes "+15550100". Other
                    // characters, such as the plus sign or parentheses, are kept.
                    contact.setMobile(cursor.getString(1).replace(" ", "").replace("-", ""));
                    ArrayList<ContactModel> contacts = new ArrayList<>();
                    contacts.add(contact);
                    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("param_selected_contacts", contacts));
                }
            }
        }
        finish();
    }
}
