package co.valmera.app.utils;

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

    // The start's screens.

    public static void logError(Throwable throwable) {
        logException(throwable);
    }

    public static void log(Throwable throwable) {
        logException(throwable);
    }

    public static Drawable getDrawable(@DrawableRes int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Opens a link in whatever app shows it.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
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
}
