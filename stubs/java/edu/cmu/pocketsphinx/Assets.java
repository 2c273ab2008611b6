/*
 * Stand-in for edu.cmu.pocketsphinx.Assets (CMU PocketSphinx for Android): copies the assets named
 * in the asset "assets.lst" to <external files>/sync, each one whose "<name>.md5" asset differs
 * from the copy's, and returns that folder.
 */
package edu.cmu.pocketsphinx;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class Assets {
    private final AssetManager assetManager;
    private final File externalDir;

    public Assets(Context context) throws IOException {
        File appDir = context.getExternalFilesDir(null);
        if (appDir == null) {
            throw new IOException("cannot get external files dir");
        }
        externalDir = new File(appDir, "sync");
        assetManager = context.getAssets();
    }

    public File syncAssets() throws IOException {
        BufferedReader list = new BufferedReader(new InputStreamReader(assetManager.open("assets.lst"), "UTF-8"));
        for (String name = list.readLine(); name != null; name = list.readLine()) {
            if (name.trim().isEmpty()) continue;
            File file = new File(externalDir, name);
            File md5 = new File(externalDir, name + ".md5");
            byte[] hash = readAll(assetManager.open(name + ".md5"));
            if (!file.isFile() || !md5.isFile() || !Arrays.equals(hash, Files.readAllBytes(md5.toPath()))) {
                file.getParentFile().mkdirs();
                try (InputStream in = assetManager.open(name); OutputStream out = new FileOutputStream(file)) {
                    out.write(readAll(in));
                }
                Files.write(md5.toPath(), hash);
            }
        }
        list.close();
        return externalDir;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
