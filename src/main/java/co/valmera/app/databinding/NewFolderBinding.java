/*
 * Inflates the new_folder layout detached from any parent and caches its toolbar, folder-name
 * field, tags text and add-tags button for the screen that shows it.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;

/**
 * The views of new_folder.
 */
public final class NewFolderBinding {
    private final View root;
    public final Toolbar toolbar;
    public final EditText etFolderName;
    public final TextView tagsTv;
    public final Button addTagsBtn;

    /**
     * The root is kept as a plain View with no cast, so any root type is accepted; missing ids
     * leave fields null.
     */
    private NewFolderBinding(View root) {
        this.root = root;
        this.toolbar = root.findViewById(R.id.toolbar);
        this.etFolderName = root.findViewById(R.id.et_folder_name);
        this.tagsTv = root.findViewById(R.id.tags_tv);
        this.addTagsBtn = root.findViewById(R.id.add_tags_btn);
    }

    public static NewFolderBinding inflate(LayoutInflater inflater) {
        return new NewFolderBinding(inflater.inflate(R.layout.new_folder, null, false));
    }

    public View getRoot() {
        return root;
    }
}
