// Stand-in for AndBase's AbFileUtil, written from the app's callers.
package com.andbase.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class AbFileUtil {

    /** External storage/download/&lt;package name&gt;/image, created if missing. */
    public static String getImageDownloadDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "download/" + context.getPackageName() + "/image");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The decoded image file, or null when it is missing or cannot be decoded. */
    public static Bitmap getBitmapFromSD(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
