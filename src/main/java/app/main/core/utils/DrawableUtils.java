package app.main.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A copy of the drawable that can be tinted without changing it elsewhere.
     */
    public static Drawable getDrawable(@DrawableRes int resId, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        return drawable != null ? drawable.mutate() : null;
    }
}
