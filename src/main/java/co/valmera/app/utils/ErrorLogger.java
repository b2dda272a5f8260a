package co.valmera.app.utils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import timber.log.Timber;

public final class ErrorLogger {
    private static final Gson GSON = new Gson();

    private ErrorLogger() {
    }

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }

    /**
     * A copy whose items are copies too, so that changing an item of one list leaves the other
     * as it was. A null list gives an empty one.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> copyList(List<T> list) {
        ArrayList<T> copy = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                copy.add(item == null ? null : (T) GSON.fromJson(GSON.toJson(item), item.getClass()));
            }
        }
        return copy;
    }

    /**
     * One "files" part for each file path.
     */
    public static List<MultipartBody.Part> toMultipartList(String... paths) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            parts.add(MultipartBody.Part.createFormData("files", file.getName(),
                    RequestBody.create(file, MediaType.parse("application/octet-stream"))));
        }
        return parts;
    }

    public static MultipartBody.Part[] toMultipartBodies(String... paths) {
        return toMultipartList(paths).toArray(new MultipartBody.Part[0]);
    }

    public static void logError(Throwable throwable) {
        logException(throwable);
    }

    public static android.graphics.drawable.Drawable getDrawable(int resId, android.content.Context context) {
        return androidx.core.content.ContextCompat.getDrawable(context, resId);
    }

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    /**
     * A smaller JPEG copy of an image, in the cache folder; any other file as it is.
     */
    public static File compressFile(android.content.Context context, File src) {
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(src.getPath());
        if (bitmap == null) {
            return src;
        }
        File out = new File(context.getCacheDir(), "compressed_" + src.getName());
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(out)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, stream);
            return out;
        } catch (java.io.IOException e) {
            logException(e);
            return src;
        }
    }

    public static void showAlert(android.content.Context context, String message) {
        new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
