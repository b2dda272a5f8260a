// Stand-in for the in-house image-annotation module (com.xprep.library.doodling), which no
// registry serves: it draws nothing on the pictures; it shows how many were handed to it and
// answers with them as they are under EDITED_IMAGE_PATHS (Done), or asks for more pictures with
// IS_MORE_IMAGES_REQUEST (Add more).
package com.xprep.library.doodling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xprep.library.doodling.models.SelectedFile;

import java.util.ArrayList;

public class DoodleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SelectedFile> files = getIntent().getParcelableArrayListExtra("FILE_PATHS_LIST");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView count = new TextView(this);
        count.setText(String.valueOf(files == null ? 0 : files.size()));
        Button more = new Button(this);
        more.setText("+");
        more.setOnClickListener(v -> finishWith(files, true));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWith(files, false));
        layout.addView(count);
        layout.addView(more);
        layout.addView(done);
        setContentView(layout);
    }

    private void finishWith(ArrayList<SelectedFile> files, boolean moreImages) {
        setResult(RESULT_OK, new Intent()
                .putParcelableArrayListExtra("EDITED_IMAGE_PATHS", files)
                .putExtra("IS_MORE_IMAGES_REQUEST", moreImages));
        finish();
    }
}
