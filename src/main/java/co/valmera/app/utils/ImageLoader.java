package co.valmera.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows an image from the web in an ImageView: the placeholder at once, the image once it has
 * come (through OkHttp, off the main thread). A view that was handed another url meanwhile keeps
 * that one's image. A person's picture has a plain shape of a colour their name picks until then.
 */
public final class ImageLoader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final int[] COLOURS = {0xFF1E5AA8, 0xFF2E7D32, 0xFFF29D1F, 0xFF6A1B9A, 0xFFC62828};

    private ImageLoader() {
    }

    public static void loadImage(ImageView imageView, String url, Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = null;
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    bitmap = BitmapFactory.decodeStream(body.byteStream());
                }
            } catch (IOException | IllegalArgumentException e) {
                ErrorLogger.logException(e);
            }
            Bitmap image = bitmap;
            if (image != null) {
                imageView.post(() -> {
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(image);
                    }
                });
            }
        }).start();
    }

    public static void loadProfileImage(ImageView imageView, String imageUrl, String name) {
        int colour = name == null || name.isEmpty() ? Color.GRAY : COLOURS[Math.abs(name.hashCode()) % COLOURS.length];
        loadImage(imageView, imageUrl, new ColorDrawable(colour));
    }

    public static void load(ImageView imageView, String url) {
        loadImage(imageView, url, (Drawable) null);
    }

    /**
     * A colour the server gives (such as "#FF9800"), or the fallback when it gives none or one
     * that does not parse.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static void setTextColor(TextView textView, String color, int fallback) {
        textView.setTextColor(parseColor(color, fallback));
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The drawable, tinted with the colour, as the view's background.
     */
    public static void setBackgroundTint(Drawable drawable, View view, String color, int fallback) {
        if (drawable == null) {
            return;
        }
        Drawable tinted = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(tinted, ColorStateList.valueOf(parseColor(color, fallback)));
        view.setBackground(tinted);
    }

    public static void tintDrawable(Drawable drawable, @androidx.annotation.ColorInt int color) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable.mutate(), color);
        }
    }

    public static void loadImage(ImageView imageView, String url, String name) {
        loadProfileImage(imageView, url, name);
    }

    public static void setDrawableTint(Drawable drawable, int color) {
        tintDrawable(drawable, color);
    }

    // Notifications

    /**
     * An image from the web, or a file on the device (a path).
     */
    public static void loadImage(ImageView imageView, String url) {
        if (url != null && url.startsWith("/")) {
            imageView.setTag(url);
            imageView.setImageBitmap(BitmapFactory.decodeFile(url));
        } else {
            loadImage(imageView, url, (Drawable) null);
        }
    }

    public static void loadImageWithPlaceholder(ImageView imageView, String url, @androidx.annotation.DrawableRes int placeholder) {
        loadImage(imageView, url, androidx.core.content.ContextCompat.getDrawable(imageView.getContext(), placeholder));
    }

    /**
     * Where the community categories lead once chosen: the chats.
     */
    public static co.valmera.app.data.model.common.deeplink.DeeplinkModel getDeeplinkModel() {
        co.valmera.app.data.model.common.deeplink.DeeplinkModel deeplink = new co.valmera.app.data.model.common.deeplink.DeeplinkModel();
        deeplink.setScreen("SCREEN_CHATS");
        return deeplink;
    }

    // home screens: the student's sticky card

    public static void loadImage(ImageView imageView, String url, @androidx.annotation.DrawableRes int placeholder) {
        loadImageWithPlaceholder(imageView, url, placeholder);
    }

    /**
     * The colour the server gives as the view's background, else the fallback colour ("#RRGGBB").
     */
    public static void applyBgColor(View view, String color, String fallback) {
        view.setBackgroundColor(parseColor(color, Color.parseColor(fallback)));
    }

    public static void applyTextColor(TextView textView, String color, int fallback) {
        setTextColor(textView, color, fallback);
    }

    public static void applyTint(Drawable drawable, View view, String color, int fallback) {
        setBackgroundTint(drawable, view, color, fallback);
    }

    // Profile

    /**
     * A user's picture, or their colour while there is none.
     */
    public static void setProfileImage(ImageView imageView, String imageUrl, String name) {
        loadProfileImage(imageView, imageUrl, name);
    }

    /**
     * A picture from a file on the device.
     */
    public static void setLocalImage(ImageView imageView, String path) {
        loadImage(imageView, path);
    }

    // Tutor batch screens

    /**
     * The view's text and hint colours, each as "#RRGGBB" or "#AARRGGBB".
     */
    public static void setTextColors(android.widget.TextView view, String textColor, String hintColor) {
        view.setTextColor(android.graphics.Color.parseColor(textColor));
        view.setHintTextColor(android.graphics.Color.parseColor(hintColor));
    }

    // Coupons: colours given as text, with a fallback colour as text

    public static void setTextColor(TextView textView, String color, String fallback) {
        setTextColor(textView, color, Color.parseColor(fallback));
    }

    public static void setTextViewColors(TextView textView, String color, String fallback) {
        setTextColor(textView, color, fallback);
    }

    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setTint(color);
        }
    }

    // Tests: the peer challenge cards

    /**
     * The image at the url as the view's background, once it has come; none keeps the view's own.
     */
    public static void loadBackground(View view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                Bitmap image = response.isSuccessful() && body != null ? BitmapFactory.decodeStream(body.byteStream()) : null;
                if (image != null) {
                    view.post(() -> view.setBackground(new android.graphics.drawable.BitmapDrawable(view.getResources(), image)));
                }
            } catch (IOException | IllegalArgumentException e) {
                ErrorLogger.logException(e);
            }
        }).start();
    }

    // Store: full-screen banners

    public static void load(ImageView imageView, String url, @androidx.annotation.DrawableRes int placeholder) {
        loadImageWithPlaceholder(imageView, url, placeholder);
    }
}
