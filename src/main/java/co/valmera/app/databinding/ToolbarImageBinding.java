package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;

import co.valmera.app.R;

/**
 * The view of toolbar_image, an image the home screen puts in its toolbar.
 */
public final class ToolbarImageBinding {
    private final ImageView root;
    public final ImageView toolbarImage;

    private ToolbarImageBinding(ImageView root) {
        this.root = root;
        toolbarImage = root;
    }

    public ImageView getRoot() {
        return root;
    }

    public static ToolbarImageBinding inflate(LayoutInflater inflater) {
        return new ToolbarImageBinding((ImageView) inflater.inflate(R.layout.toolbar_image, null, false));
    }
}
