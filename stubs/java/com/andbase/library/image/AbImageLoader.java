// Stand-in for AndBase's AbImageLoader, written from the app's callers.
package com.andbase.library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads an image on a background thread and decodes it to about the asked size. The
 * listener's callbacks run on the main thread: onEmpty for an empty url, else onLoading, then
 * onSuccess(bitmap) or onError.
 */
public class AbImageLoader {

    private static final int TIMEOUT_MS = 10000;

    private static AbImageLoader instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AbImageLoader");
            t.setDaemon(true);
            return t;
        }
    });

    private AbImageLoader() {
    }

    public static synchronized AbImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AbImageLoader();
        }
        return instance;
    }

    public void download(final String url, final int width, final int height, final OnImageDownloadListener listener) {
        if (url == null || url.trim().length() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEmpty();
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoading();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            listener.onSuccess(bitmap);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }

    /** Returns the decoded image, or null when it cannot be downloaded or decoded. */
    private static Bitmap load(String url, int width, int height) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            byte[] data;
            try {
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                data = out.toByteArray();
            } finally {
                conn.disconnect();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (width > 0 && height > 0
                    && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }

    public interface OnImageDownloadListener {

        void onEmpty();

        void onLoading();

        void onError();

        void onSuccess(Bitmap bitmap);
    }
}
