package com.lorrovik.car.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * JSON cache in files under the app's files dir (context.getFilesDir()), one file per name, e.g.
 * "JSON_BRAND.json". Content is stored as UTF-8.
 */
public class FileUtils {

    private static FileUtils instance;

    private Context context;

    public FileUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One instance per application; a new Application (as each Robolectric test has) gets a new one.
     */
    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FileUtils(context);
        }
        return instance;
    }

    /**
     * Returns the cached text, or null when the file does not exist or cannot be read.
     */
    public String getCacheData(String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (FileNotFoundException e) {
            return null;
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
