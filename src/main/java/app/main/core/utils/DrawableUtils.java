package app.main.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    public static Drawable getDrawable(@DrawableRes int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }
}
