package unnamed;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Names and lists the photos and videos the app records. A file name starts with 14 digits
 * (yyyyMMddHHmmss), which FileGridAdapter.formatTimestamp turns back into a title.
 */
public class FileListing {

    public static final DateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    public static List<String> listPhotos(String dir) {
        return listFiles(dir, "jpg", "jpeg", "png");
    }

    public static List<String> listVideos(String dir) {
        return listFiles(dir, "mov", "mp4", "avi");
    }

    /**
     * Non-empty files of the folder with one of the extensions, newest name first. A missing
     * folder gives an empty list.
     */
    public static List<String> listFiles(String dir, String... extensions) {
        List<String> paths = new ArrayList<String>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) return paths;
        for (File file : files) {
            if (file.isFile() && file.length() > 0 && AndroidUtils.hasExtension(file.getName(), extensions)) {
                paths.add(file.getAbsolutePath());
            }
        }
        Collections.sort(paths, Collections.<String>reverseOrder());
        return paths;
    }
}
