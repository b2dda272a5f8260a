package co.valmera.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.database.Cursor;

import androidx.core.content.FileProvider;

import co.valmera.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Files the user picked: a path that can be read, and whether a format is a document.
 */
public final class FileUtils2 {
    private static final List<String> DOCUMENTS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv");

    private FileUtils2() {
    }

    /**
     * The file behind a picked uri: a file uri's own path, or for a content uri a copy of it in
     * the app's cache, under its display name.
     */
    public static String getPath(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "picked";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = new File(cursor.getString(0)).getName();
                if (!displayName.isEmpty() && !".".equals(displayName) && !"..".equals(displayName)) {
                    name = displayName;
                }
            }
        }
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            ErrorLogger.logException(e);
        }
        return copy.getPath();
    }

    public static boolean isDocument(String format) {
        return format != null && (DOCUMENTS.contains(format.toLowerCase(Locale.ROOT)) || format.startsWith("application/") || format.startsWith("text/"));
    }

    public static String getPathFromUri(Context context, String uriString) {
        return getPath(context, uriString);
    }

    /**
     * Opens the file in whatever app shows its kind, handed over through the app's file provider.
     */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(context, context.getString(R.string.valmera_provider_authority), file), type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Whether the file may be sent: from 1 KB to 40 MB.
     */
    public static boolean isValidSize(File file) {
        return ErrorLogger.isFileSizeValid(file);
    }

    // Profile

    /**
     * The file behind a picked uri (see getPath).
     */
    public static String getFilePath(Context context, String uriString) {
        return getPath(context, uriString);
    }

    /**
     * Whether a picture may be a profile picture: from 1 KB to 10 MB.
     */
    public static boolean isValidImageSize(File file) {
        long size = file.length();
        return size >= 1024 && size <= 10L * 1024 * 1024;
    }

    // Tutor batch screens: a student's homework, by mime type

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static String resolveFilePath(Context context, String uriString) {
        return getPath(context, uriString);
    }

    /**
     * The uris the files on this device were picked by.
     */
    public static java.util.ArrayList<Uri> getUris(List<co.valmera.app.data.model.notices.history.Attachment> attachments) {
        java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
        for (co.valmera.app.data.model.notices.history.Attachment attachment : attachments) {
            if (attachment.getPathUri() != null) {
                uris.add(attachment.getPathUri());
            }
        }
        return uris;
    }

    /**
     * A picked file, not uploaded yet (id -1, no url), named after its file.
     */
    public static co.valmera.app.data.model.notices.history.Attachment createAttachment(String uriString, Context context) {
        String path = getPath(context, uriString);
        co.valmera.app.data.model.notices.history.Attachment attachment =
                new co.valmera.app.data.model.notices.history.Attachment(path, "", 0);
        attachment.setId(-1);
        attachment.setFileName(new File(path).getName());
        attachment.setPathUri(Uri.parse(uriString));
        return attachment;
    }

    // Store: answer sheets

    public static java.util.ArrayList<Uri> getAttachmentUris(List<co.valmera.app.data.model.notices.history.Attachment> attachments) {
        return getUris(attachments);
    }

    /**
     * Whether the name ends in a picture's extension (".png", ".jpg", ".jpeg", ".webp").
     */
    public static boolean isImageExtension(String extension) {
        String lower = extension.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }
}
