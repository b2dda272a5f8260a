package co.valmera.app.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

/**
 * Shows people's pictures. This build has no image library to fetch a picture with, so a person
 * shows as a plain shape of a colour their name picks.
 */
public final class ImageLoader {
    private static final int[] COLOURS = {0xFF1E5AA8, 0xFF2E7D32, 0xFFF29D1F, 0xFF6A1B9A, 0xFFC62828};

    private ImageLoader() {
    }

    public static void loadProfileImage(ImageView imageView, String imageUrl, String name) {
        int colour = name == null || name.isEmpty() ? Color.GRAY : COLOURS[Math.abs(name.hashCode()) % COLOURS.length];
        imageView.setImageDrawable(new ColorDrawable(colour));
    }
}
