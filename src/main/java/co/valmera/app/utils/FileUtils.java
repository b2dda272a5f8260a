package co.valmera.app.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps the files it downloads.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "downloads");
        return dir.isDirectory() || dir.mkdirs() ? dir.getPath() : null;
    }

    /**
     * The downloaded file of that name (it may not exist yet); null when there is nowhere to keep it.
     */
    public static File getFile(Context context, String fileName) {
        String dir = getDownloadDir(context);
        return dir != null ? new File(dir, fileName) : null;
    }
}
