package com.netease.house.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images and files by plain GET on background threads and delivers the results on the
 * UI thread. Loaded images are kept in a memory cache.
 */
public class AsyncDownloadPic {

    private static final int TIMEOUT = 15000;

    private static AsyncDownloadPic instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public interface ImageCallback {
        void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }

    public interface DownloadFinishListener {
        void fileFinish(String filePath);
    }

    private AsyncDownloadPic(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AsyncDownloadPic getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncDownloadPic(context);
        }
        return instance;
    }

    /**
     * Calls back on the UI thread with the image at imageUrl, from the cache or once it has
     * loaded; a null url or an image that fails to load gives no callback.
     */
    public void loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        if (imageUrl == null) {
            return;
        }
        Bitmap cached = getCached(imageUrl);
        if (cached != null) {
            deliver(cached, imageUrl, imageCallback);
            return;
        }
        new Thread() {
            public void run() {
                Bitmap bitmap = loadImageFromUrl(imageUrl);
                if (bitmap != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                    }
                    deliver(bitmap, imageUrl, imageCallback);
                }
            }
        }.start();
    }

    /**
     * Saves the file at fileUrl under the app's files directory and reports its path on the UI
     * thread, or null if the download failed.
     */
    public void downLoadFile(final String fileUrl, final DownloadFinishListener listener) {
        new Thread() {
            public void run() {
                final String path = saveUrlToFile(fileUrl);
                handler.post(new Runnable() {
                    public void run() {
                        listener.fileFinish(path);
                    }
                });
            }
        }.start();
    }

    private Bitmap getCached(String imageUrl) {
        synchronized (imageCache) {
            SoftReference<Bitmap> ref = imageCache.get(imageUrl);
            return ref == null ? null : ref.get();
        }
    }

    private void deliver(final Bitmap bitmap, final String imageUrl, final ImageCallback imageCallback) {
        handler.post(new Runnable() {
            public void run() {
                imageCallback.imageLoaded(bitmap, imageUrl);
            }
        });
    }

    private Bitmap loadImageFromUrl(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            conn = open(imageUrl);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String saveUrlToFile(String fileUrl) {
        HttpURLConnection conn = null;
        File file = null;
        try {
            conn = open(fileUrl);
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getCacheDir();
            }
            String name = new URL(fileUrl).getPath();
            name = name.substring(name.lastIndexOf('/') + 1);
            if (name.length() == 0) {
                name = "download";
            }
            file = new File(dir, name);
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // a partly written file is not handed out
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A GET connection that fails with an IOException unless the answer is 2xx.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        return conn;
    }
}
