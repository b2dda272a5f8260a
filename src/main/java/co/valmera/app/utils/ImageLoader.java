package co.valmera.app.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows people's pictures. Pictures are not fetched here: each person shows as a circle of a
 * colour of their own, taken from their name.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(ImageView imageView, String url, String name) {
        float hue = Math.abs(String.valueOf(name).hashCode() % 360);
        imageView.setImageDrawable(new ColorDrawable(Color.HSVToColor(new float[]{hue, 0.45f, 0.8f})));
    }

    public static void setDrawableTint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
