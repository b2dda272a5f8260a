/*
 * Inflates or wraps video_edit_form, a LinearLayout holding a toolbar, scene editing and create
 * buttons, a scenes group and two RecyclerViews for variables and selected images; inflate routes
 * through bind so both entry points cache the same views.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

/**
 * The view binding of video_edit_form.xml (what Android's Gradle build would make from it).
 */
public final class VideoEditFormBinding {
    private final LinearLayout root;
    public final Toolbar toolbar;
    public final Button sceneEditButton;
    public final TextView secondarySceneEditButton;
    public final Button createVideoButton;
    public final LinearLayout scenesGroup;
    public final RecyclerView variablesRecycler;
    public final RecyclerView selectedImagesRecycler;

    private VideoEditFormBinding(LinearLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        sceneEditButton = root.findViewById(R.id.sceneEditButton);
        // secondarySceneEditButton is typed TextView, not Button, so callers see only TextView
        // methods even if the XML uses a Button.
        secondarySceneEditButton = root.findViewById(R.id.secondarySceneEditButton);
        createVideoButton = root.findViewById(R.id.createVideoButton);
        scenesGroup = root.findViewById(R.id.scenesGroup);
        variablesRecycler = root.findViewById(R.id.variablesRecycler);
        selectedImagesRecycler = root.findViewById(R.id.selectedImagesRecycler);
    }

    public static VideoEditFormBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.video_edit_form, null, false));
    }

    public static VideoEditFormBinding bind(View view) {
        // bind casts without checking, so a view that is not a LinearLayout throws
        // ClassCastException; a null view instead throws on the first lookup.
        return new VideoEditFormBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
