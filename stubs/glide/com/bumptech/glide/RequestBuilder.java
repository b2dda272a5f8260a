// Stand-in for Glide's RequestBuilder (see Glide): loads one image (a web address or a local Uri) as a bitmap.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Unlike Glide, which caches in memory and on disk, this stub keeps no cache. Each into fetches
 * and decodes again, one image at a time on a single shared thread.
 */
public class RequestBuilder<T> {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private final Context context;
    private String url;
    private Integer resourceId;

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder<T> load(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> load(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public void into(ImageView view) {
        if (resourceId != null) {
            view.setImageResource(resourceId);
            return;
        }
        fetch(view::setImageBitmap);
    }

    /**
     * Only the error drawable is read from these options, so the image is decoded at full size;
     * Glide scales it to the override size.
     */
    private com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();

    public RequestBuilder<T> apply(com.bumptech.glide.request.RequestOptions options) {
        this.options = options;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <Y extends CustomTarget<T>> Y into(Y target) {
        fetch(bitmap -> target.onResourceReady((T) bitmap, null), () -> target.onLoadFailed(options.getError()));
        return target;
    }

    private InputStream open(String source) throws Exception {
        Uri uri = Uri.parse(source);
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())
                ? new URL(source).openStream() : context.getContentResolver().openInputStream(uri);
    }

    /**
     * An image that can't be fetched or decoded is left out, as Glide does without an error
     * placeholder.
     */
    private void fetch(Consumer<Bitmap> onLoaded) {
        fetch(onLoaded, () -> { });
    }

    private void fetch(Consumer<Bitmap> onLoaded, Runnable onFailed) {
        Handler main = new Handler(Looper.getMainLooper());
        String source = url;
        LOADER.execute(() -> {
            try (InputStream in = open(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    main.post(() -> onLoaded.accept(bitmap));
                } else {
                    main.post(onFailed);
                }
            } catch (Exception ignored) {
                main.post(onFailed);
            }
        });
    }
}
