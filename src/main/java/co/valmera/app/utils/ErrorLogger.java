package co.valmera.app.utils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;
import androidx.core.content.ContextCompat;

import androidx.annotation.DrawableRes;

import android.net.Uri;

import android.graphics.drawable.Drawable;

import android.content.Intent;

import android.content.Context;

import android.content.ActivityNotFoundException;

import com.google.gson.Gson;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

    /**
     * How the app shows a count, with the device's grouping (e.g. 1,250).
     */
    public static NumberFormat getNumberFormat() {
        return NumberFormat.getIntegerInstance(Locale.getDefault());
    }

    /**
     * Opens a web page in whatever app shows it.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }

    public static void logError(Throwable throwable) {
        logException(throwable);
    }

    private static ProgressDialog progress;

    /**
     * One progress dialog at a time, for work that spans calls (such as an upload in two steps).
     */
    public static void showProgress(Context context, String message, String title) {
        hideProgress();
        progress = new ProgressDialog(context);
        progress.setTitle(title);
        progress.setMessage(message);
        progress.setCancelable(false);
        progress.show();
    }

    public static void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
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

    // The start's screens.

    public static Drawable getDrawable(@DrawableRes int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The timetable's strip of days: span days before today, today (at index span), and span
     * days after.
     */
    public static ArrayList<VerticalDayModelSelected> getVerticalDays(Calendar today, int span) {
        ArrayList<VerticalDayModelSelected> days = new ArrayList<>();
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_MONTH, -span);
        java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        java.text.SimpleDateFormat weekDay = new java.text.SimpleDateFormat("EEE", java.util.Locale.getDefault());
        for (int i = 0; i <= 2 * span; i++) {
            days.add(new VerticalDayModelSelected(date.format(day.getTime()), weekDay.format(day.getTime()),
                    String.valueOf(day.get(Calendar.DAY_OF_MONTH))));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    public static void showAlert(android.content.Context context, String message) {
        new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Whether a file is of a size the backend takes: from 1 KB to 40 MB.
     */
    public static boolean isFileSizeValid(File file) {
        long size = file.length();
        return size >= 1024 && size <= 40L * 1024 * 1024;
    }

    /**
     * Puts the text on the clipboard, as plain text.
     */
    public static void copyToClipboard(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
        }
    }

    // Profile: reaching a user

    /**
     * Opens the dialler on the number.
     */
    public static void makeCall(Context context, String mobile) {
        startContact(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile == null ? "" : mobile, null)));
    }

    /**
     * Opens a new text message to the number.
     */
    public static void sendSms(Context context, String mobile) {
        startContact(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", mobile == null ? "" : mobile, null)));
    }

    /**
     * Opens a new email to the address.
     */
    public static void sendEmail(Context context, String email) {
        startContact(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email == null ? "" : email, null)));
    }

    private static void startContact(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            logException(e);
        }
    }

    // Enquiries

    /**
     * Opens the dialler with the number.
     */
    public static void callNumber(android.content.Context context, String mobile) {
        try {
            context.startActivity(new android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + mobile)));
        } catch (android.content.ActivityNotFoundException e) {
            logException(e);
        }
    }
    // Editing a course

    public static Drawable loadDrawable(@DrawableRes int resId, Context context) {
        return getDrawable(resId, context);
    }

    // The store web view

    /** The permissions a request names, as PermissionEvent takes them. */
    public static String[] getPermissionEnumsList(String... permissions) {
        return permissions;
    }
}
