/*
 * Reads, writes and deletes UTF-8 text files in the app's private files directory, each path built
 * from the lordetix folder, any number of subfolders and a name. Reads and writes catch
 * IOException and only print it: a read then gives "" and a write false, so a caller cannot tell
 * an empty file from a missing one.
 */
package com.obrora;

import android.content.Context;

import com.download.DownloadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small text files kept under the app's files dir: lordetix/{dirs...}/{name}.
 */
public class FileUtils {
    private File baseDir;

    public FileUtils(Context context) {
        baseDir = new File(context.getFilesDir(), "lordetix");
    }

    /**
     * Each entry of dirs adds one folder level; an empty array puts the file directly in the base
     * folder.
     */
    private File getFile(String[] dirs, String name) {
        File dir = baseDir;
        for (String d : dirs) {
            dir = new File(dir, d);
        }
        return new File(dir, name);
    }

    /** The file's text, or "" when it is missing or unreadable. */
    public String readFile(String[] dirs, String name) {
        File file = getFile(dirs, name);
        if (!file.isFile()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // Sized from the length when read; the loop stops early at end of stream and only
                // the n bytes read are decoded.
                byte[] data = new byte[(int) file.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Writes the text, replacing the file; false on failure. */
    public boolean writeFile(String[] dirs, String name, String content) {
        File file = getFile(dirs, name);
        // Creates missing folders; the result is not checked, so a failure surfaces as the
        // stream's exception and a false return.
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteFile(String[] dirs, String name) {
        // Deletion goes to DownloadHelper with the absolute path, and its result is returned as
        // is.
        return DownloadHelper.deleteFile(getFile(dirs, name).getAbsolutePath());
    }
}
