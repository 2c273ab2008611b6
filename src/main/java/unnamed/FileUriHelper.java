package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * MediaStore content Uri of a file of the app, for Android 10 (API 29) and later, where a file
 * path can no longer be looked up in the media tables.
 */
public class FileUriHelper {

    /**
     * Finds the file's row in the shared images (isImage) or videos collection by name and folder,
     * or adds one and copies the file into it. The folder is Pictures or Movies plus the name of
     * the file's own folder. Returns null on failure.
     */
    public static Uri getMediaUri(Context context, File file, boolean isImage) {
        ContentResolver resolver = context.getContentResolver();
        Uri collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String relativePath = (isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES)
                + File.separator + file.getParentFile().getName() + File.separator;
        try {
            Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                    new String[]{file.getName(), relativePath}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return ContentUris.withAppendedId(collection, cursor.getLong(0));
                    }
                } finally {
                    cursor.close();
                }
            }

            String mime = URLConnection.guessContentTypeFromName(file.getName());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : (isImage ? "image/jpeg" : "video/mp4"));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = resolver.insert(collection, values);
            if (uri == null) return null;

            OutputStream out = resolver.openOutputStream(uri);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            } finally {
                in.close();
                out.close();
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Publishes a photo or video the app saved, so the gallery shows it; true when it is in the
     * media store.
     */
    public static boolean scanFile(Context context, File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        return getMediaUri(context, file, mime != null && mime.startsWith("image/")) != null;
    }
}
