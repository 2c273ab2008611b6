/*
 * Static helpers for local files and the Android media store: thumbnails, asset copying, creating,
 * deleting, renaming and sizing files, and finding a recording folder. Thumbnails are scaled, then
 * written as JPEG by saveBitmap next to the source, at the source path plus picSuffix. Deletion
 * runs through deletePath, which picks deleteSingleFile or the recursive deleteDirectory;
 * deleteMediaFile first removes the media store row through updateImageDatabase or
 * updateVideoDatabase, and the latter finds that row with queryMediaUri. Many methods catch
 * exceptions and report failure as false, null, 0 or a negative code instead of throwing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static final String logTag = "LgFile";

    /**
     * Regex for a slash, one ASCII letter, a colon and another slash, then any run of characters
     * other than : ? " > < *, such as "/C:/dir/a.txt"; it is public and not final, so callers can
     * reassign it.
     */
    public static String pathPattern = "/[A-Za-z]:/[^:?\"><*]*";
    /**
     * Appended to a media path to name its thumbnail, so "a.mp4" gets "a.mp4.pic"; the content is
     * JPEG whatever this suffix suggests.
     */
    public static final String picSuffix = ".pic";

    /**
     * 保存图片的缩略图.
     *
     * @param filename 图片路径
     */
    public static boolean saveImageThumbnail(String filename) {
        if (null == filename || filename.equals("")) return false;
        Bitmap bmp = BitmapFactory.decodeFile(filename);
        // decodeFile yields null for a missing or undecodable image, which ends here with false.
        if (null == bmp) return false;
        // Integer scale factor that brings the height to about 120 pixels without upscaling: a
        // 1920x1080 image gets rate 9 and becomes 213x120, while any image under 240 pixels tall
        // gets rate 1 and keeps its size.
        int rate = Math.max(bmp.getHeight() / 120, 1);
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / rate, bmp.getHeight() / rate, true);
        return saveBitmap(bmp, filename + picSuffix);
    }

    /**
     * 保存视频的缩略图.
     *
     * @param path 视频路径
     */
    public static boolean saveVideoThumbnail(String path) {
        if (null == path || path.equals("")) return false;
        // MINI_KIND asks the platform for a small frame; a null result for an unreadable video
        // makes saveBitmap return false.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return saveBitmap(bmp, path + picSuffix);
    }

    /**
     * 检查文件是否存在.
     *
     * @return 文件是否存在
     */
    public static boolean fileExists(String filename) {
        if (filename == null || filename.equals("")) return false;
        // Any exception from the check, such as a SecurityException, is swallowed and reported as
        // not existing.
        try {
            if (new File(filename).exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 保存位图.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null || filePath == null) return false;
        FileOutputStream out = null;
        try {
            File file = new File(filePath);
            // An existing file is removed before writing; the result of delete is not checked.
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the output is JPEG whatever extension
            // filePath has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stream is closed if it was opened, and the error reaches the caller
            // only as false.
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * 连接路径
     */
    public static String joinPath(String parent, String filename) {

        // A null or empty parent gives null; filename is not checked.
        if (parent == null || parent.length() < 1) return null;

        String trim = parent.substring(parent.length() - 1, parent.length());
        String full = parent + "/" + filename;

        // The separator is added only when parent does not already end with '/': "a/" with "b"
        // gives "a/b", and so does "a" with "b".
        if (trim.equals("/")) full = parent + filename;

        return full;
    }

    /**
     * 复制assets的文件到指定目录.
     */
    public static int copyAsset(Context context, String assetsFilePath, String savePath) {

        // Return codes: -1 for a missing argument, -2 when savePath is a directory or copying
        // fails, 0 when the file is copied or was already there.
        if (context == null || TextUtils.isEmpty(assetsFilePath) || TextUtils.isEmpty(savePath))
            return -1;

        File outFile = new File(savePath);
        if (outFile.isDirectory()) {
            return -2;
        }

        //存在则不再重复拷贝
        if (outFile.exists()) {
            return 0;
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            long time = System.currentTimeMillis();
            is = context.getAssets().open(assetsFilePath);
            fos = new FileOutputStream(outFile);
            // Copies in 1024-byte chunks until read reports the end of the stream with -1.
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();

            time = System.currentTimeMillis() - time;
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            // Closes whichever streams were opened before reporting -2.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            return -2;
        }
    }

    /**
     * 增加多层目录
     */
    public static boolean createDir(String destDirName) {
        // A trailing separator is added before the File is built; anything already at the path
        // gives false, otherwise the result of mkdirs, which also creates missing parents.
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }
        File dir = new File(destDirName);
        if (dir.exists()) return false;
        return dir.mkdirs();
    }

    /**
     * 创建文件
     */
    public static boolean createFile(String destFileName) {
        // Returns false when the file exists, the path ends with a separator, the parents cannot
        // be created, or createNewFile fails. A bare name with no parent component is created in
        // the working directory.
        File file = new File(destFileName);
        if (file.exists()) {
            return false;
        }
        if (destFileName.endsWith(File.separator)) {
            return false;
        }
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                return false;
            }
        }
        try {
            if (file.createNewFile()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建临时文件
     */
    public static String createTempFile(String prefix, String suffix, String dirName) {
        File tempFile = null;
        // With no directory the file goes to the platform's default temporary folder; the returned
        // path is canonical, with symbolic links and . or .. resolved.
        if (dirName == null) {
            try {
                //在默认文件夹下创建临时文件
                tempFile = File.createTempFile(prefix, suffix);
                //返回临时文件的路径
                return tempFile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            File dir = new File(dirName);
            //如果临时文件所在目录不存在，首先创建
            if (!dir.exists()) {
                // createDir gives false when the directory cannot be made, which ends here with
                // null.
                if (!createDir(dirName)) {
                    return null;
                }
            }
            try {
                //在指定目录下创建临时文件
                tempFile = File.createTempFile(prefix, suffix, dir);
                return tempFile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 删除单个文件或文件夹
     */
    public static boolean deletePath(String filePath) {
        // Refuses null and any path under two characters, which covers "/" and one-letter relative
        // names, before touching the disk.
        if (filePath == null || filePath.length() < 2 || filePath.equals("/")) return false;

        File check = new File(filePath);
        if (!check.exists()) return false;

        // A regular file goes to deleteSingleFile; anything else that exists is treated as a
        // directory.
        if (check.isFile()) {
            return deleteSingleFile(filePath);
        }
        return deleteDirectory(filePath);
    }

    /**
     * 删除指定文件夹及其子文件
     */
    public static boolean deleteDirectory(String sPath) {

        //如果 sPath 不以文件分隔符结尾,自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) { sPath = sPath + File.separator; }

        File dirFile = new File(sPath);
        //如果dir 对应的文件不存在,或者不是一个目录,则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        //删除文件夹下的所有文件(包括子目录)
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Depth-first: each child file or subdirectory is removed before the directory itself, and
        // the loop stops at the first failure, leaving the remaining entries and this directory in
        // place.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }

        if (!flag) return false;

        //删除当前目录
        return dirFile.delete();
    }

    /**
     * 删除单个文件
     */
    public static boolean deleteSingleFile(String filename) {
        File f;
        try {
            if (TextUtils.isEmpty(filename)) {
                return false;
            }
            f = new File(filename);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The checks short-circuit, so delete runs only on an existing regular file.
        return f.isFile() && f.exists() && f.delete();
    }

    /**
     * 删除媒体(包括数据库)
     */
    public static synchronized boolean deleteMediaFile(Context context, String path) {

        // synchronized on the FileUtils class, so concurrent calls run one at a time.
        if (TextUtils.isEmpty(path)) return false;

        // Extension tests are case-sensitive, so names ending in ".JPG" or ".MP4" skip the media
        // store step; the boolean results of both update methods are ignored.
        if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".gif") || path.endsWith(".jpeg")) {
            updateImageDatabase(context, path);
        } else if (path.endsWith(".mov") || path.endsWith(".avi") || path.endsWith(".mp4")) {
            updateVideoDatabase(context, path);
        }

        File f;
        try {
            f = new File(path);
        } catch (Exception e) {
            return false;
        }
        // The returned value reflects only this final file delete.
        return f.isFile() && f.exists() && f.delete();
    }

    /**
     * 获取文件大小.
     *
     * @return 大小(字节), 异常返回0
     */
    public static long getFileSize(String path) {
        // Returns 0 for a missing path, a directory or any exception, so an empty file and a
        // failure look the same.
        long res = 0;
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                res = file.length();
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * 文件类型
     */
    public enum FileType {
        /**
         * Nul stands for no name or no recognised extension; PIC, REC and TMP follow the extension
         * groups in getFileType.
         */
        Nul, PIC, REC, TMP;
    }

    /**
     * 获取文件类型
     *
     * @param filename 文件名
     */
    public static FileType getFileType(String filename) {

        FileType type = FileType.Nul;

        if (filename == null || filename.equals("")) return type;

        // Groups are tried in order and the first match wins; the extension test itself is done by
        // AndroidUtils.hasExtension.
        if (AndroidUtils.hasExtension(filename, "jpg", "jpeg", "png")) {
            type = FileType.PIC;
        } else if (AndroidUtils.hasExtension(filename, "mov", "avi", "mp4", "st")) {
            type = FileType.REC;
        } else if (AndroidUtils.hasExtension(filename, "tmp")) {
            type = FileType.TMP;
        }

        return type;
    }

    /**
     * 获取创建时间
     */
    public static String getCreateTime(String fileName) {
        // Android's file API keeps no creation time, so the last-modified time stands for it, as
        // "yyyy/MM/dd  HH:mm" (17 characters). A missing file gives null.
        File file = new File(fileName);
        String createTime = file.exists() ? AndroidUtils.formatTime("yyyy/MM/dd  HH:mm", file.lastModified()) : null;
        // The result, null included, is also printed to standard output on every call.
        System.out.println("创建时间    " + createTime);
        return createTime;
    }

    /**
     * 获取文件字节
     */
    public static long getAvailableBytes(File f) throws Exception {
        // A missing file gives 0, while errors from opening or reading are thrown to the caller;
        // available returns an int, so the value cannot exceed Integer.MAX_VALUE.
        long available = 0;
        if (f.exists()) {
            FileInputStream fi = new FileInputStream(f);
            available = fi.available();
            fi.close();
        }

        return available;
    }

    /**
     * 获取录制目录
     */
    public static String getRecFolder(@NonNull Context context, String subPath) {

        // The shared external storage root is the default.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        int sdk = Build.VERSION.SDK_INT;
        // Above Android 9 (API 28) the app-specific external files directory replaces it when
        // available; if that returns null the shared root stays.
        if (sdk > Build.VERSION_CODES.P) {
            File file = context.getExternalFilesDir(null);
            if (null != file) {
                root = file.getPath();
            }
        }
        if (!TextUtils.isEmpty(subPath)) {
            // A non-empty subPath is resolved under the root, so "rec" gives root + "/rec".
            root = new File(root, subPath).getAbsolutePath();
        }

        return root;
    }

    /**
     * 查询媒体的Uri
     */
    public static Uri queryMediaUri(Context context, String videoPath, Uri uri) {

        if (null == context || null == videoPath || videoPath.equals("") || null == uri)
            return null;

        File file = new File(videoPath);

        // Only files that exist on disk are looked up.
        if (!file.exists()) return null;

        String[] projection = new String[]{MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.DATA + "=?";
        // The row is matched on the DATA column equal to the absolute path, so a relative
        // videoPath is resolved against the working directory first.
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

        if (null != cursor && cursor.moveToFirst()) {

            // The first matching row's _ID is appended to the given table URI, so id 42 gives uri
            // + "/42".
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(uri, "" + id);
        }

        // The cursor is closed on both paths; a null cursor or no matching row gives null.
        if (null != cursor) cursor.close();
        return null;
    }

    /**
     * 重命名
     */
    public static boolean renameFile(String resFilePath, String newFilePath) {

        boolean res = false;

        try {
            File resFile = new File(resFilePath);
            //用来将文件重命名
            File newFile = new File(newFilePath);
            // renameTo reports failure as false; any exception, such as from a null path, also
            // ends as false.
            res = resFile.renameTo(newFile);
        } catch (Exception ignored) {

        }

        return res;
    }

    /**
     * 保存Bitmap图片到相册
     */
    public static String saveImageToGallery(Context context, Bitmap bmp, String picfile) {

        FileOutputStream fos = null;
        File file = null;

        ContentResolver contentResolver;
        OutputStream os = null;

        BufferedInputStream bis = null;
        try {
            file = new File(picfile);
            fos = new FileOutputStream(file);
            // The bitmap is first written as PNG to picfile, and that file is then copied byte by
            // byte into a new media store entry.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DESCRIPTION, "This is an image");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.TITLE, "Image.png");

            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            contentResolver = context.getContentResolver();

            // insert can return null, in which case no output stream is opened and nothing is
            // copied, yet the broadcast still runs and the path is still returned.
            Uri insert = contentResolver.insert(external, values);
            bis = new BufferedInputStream(new FileInputStream(file));
            if (insert != null) {
                os = contentResolver.openOutputStream(insert);
            }

            if (os != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }

            //通知页面刷新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            return file.getPath();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // All streams that were opened are closed here, on success and on failure.
            try {
                if (fos != null) fos.close();
                if (os != null) os.close();
                if (bis != null) bis.close();
                if (file != null) file.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when an exception stopped the method before it returned the path.
        return null;
    }

    /**
     * 更新媒体数据库(删除)
     */
    public static boolean updateImageDatabase(Context context, String path) {

        // context must not be null; only path is checked.
        if (TextUtils.isEmpty(path)) return false;

        boolean res = false;
        Uri uri = null;
        ContentResolver contentResolver = context.getContentResolver();

        // Looks up the image row whose DATA column equals path exactly as given, without making it
        // absolute.
        Cursor imageCursor = MediaStore.Images.Media.query(contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        // With a matching row, deletion goes through its content URI and counts as success only
        // when exactly one row is removed; with none, the file is deleted directly.
        if (imageCursor.moveToFirst()) {
            long id = imageCursor.getLong(0);
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            int num = context.getContentResolver().delete(uri, null, null);
            res = num == 1;
        } else {
            res = new File(path).delete();
        }
        imageCursor.close();

        return res;
    }

    /**
     * 更新媒体数据库(删除)
     */
    public static boolean updateVideoDatabase(Context context, String path) {

        boolean res = false;

        if (context != null && !TextUtils.isEmpty(path)) {
            // The internal video table is searched first, then the external one; the first URI
            // found is deleted, and success means exactly one row removed.
            Uri uri = queryMediaUri(context, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (null == uri)
                uri = queryMediaUri(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

            if (null != uri) {
                res = context.getContentResolver().delete(uri, null, null) == 1;
            } else {
                // Without a media store row the file itself is deleted; since queryMediaUri also
                // gives null for a missing file, that case ends here with false.
                res = new File(path).delete();
            }
        }

        return res;
    }

}
