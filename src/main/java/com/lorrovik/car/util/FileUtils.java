/*
 * Reads and writes whole text files in app-private storage, by name. Each call opens and closes
 * its own stream, and the only state kept is the application context. Failures come back as a null
 * read or a deleted file, never as an exception.
 */
package com.lorrovik.car.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * JSON cache in files under the app's files dir (context.getFilesDir()), one file per name, e.g.
 * "JSON_BRAND.json". Content is stored as UTF-8.
 */
public class FileUtils {

    private Context context;

    public FileUtils(Context context) {
        // The application context is kept instead of the one passed in, so an instance never holds
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The same as the constructor: the class holds nothing but the application context.
     */
    public static FileUtils getInstance(Context context) {
        return new FileUtils(context);
    }

    /**
     * Returns the cached text, or null when the file does not exist or cannot be read.
     */
    public String getCacheData(String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies 8 KB at a time until read returns -1, so a file of any size is collected
            // whole before it is decoded.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the file's content. A failed write leaves no usable cache and is otherwise ignored.
     */
    public void cacheData(String content, String fileName) {
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            context.deleteFile(fileName);
        }
    }
}
