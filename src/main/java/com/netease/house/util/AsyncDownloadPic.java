package com.netease.house.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images and files by plain GET on background threads and delivers the results on the
 * UI thread.
 */
public class AsyncDownloadPic {

    /**
     * One per process, created on the first getInstance under its class lock.
     */
    private static AsyncDownloadPic instance;

    private final Context context;
    /**
     * Bound to the main looper, so the posted callbacks run on the UI thread whatever thread
     * started the load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    public interface DownloadFinishListener {
        void fileFinish(String filePath);
    }

    private AsyncDownloadPic(Context context) {
        // The application context is kept so that the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AsyncDownloadPic getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncDownloadPic(context);
        }
        return instance;
    }

    /**
     * Calls back on the UI thread with the image at imageUrl once it has loaded; a null url or
     * an image that fails to load gives no callback.
     */
    public void loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        // Each call starts its own thread and nothing is cached, so loading the same url twice
        // downloads it twice.
        new Thread() {
            public void run() {
                final Bitmap bitmap = loadImageFromUrl(imageUrl);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            // The url is handed back so a caller can match the image to its
                            // request.
                            imageCallback.imageLoaded(bitmap, imageUrl);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Saves the file at fileUrl under the app's external files directory (readable by the package
     * installer) and reports its path on the UI thread, or null if the download failed.
     */
    public void downLoadFile(final String fileUrl, final DownloadFinishListener listener) {
        new Thread() {
            public void run() {
                final String path = saveUrlToFile(fileUrl);
                // Unlike loadDrawable, the listener is always called, with a null path on failure.
                handler.post(new Runnable() {
                    public void run() {
                        listener.fileFinish(path);
                    }
                });
            }
        }.start();
    }

    private Bitmap loadImageFromUrl(String imageUrl) {
        try {
            HttpURLConnection conn = DownloadUtils.openConnection(context, imageUrl);
            try {
                return BitmapFactory.decodeStream(conn.getInputStream());
            } finally {
                // Disconnected only after decodeStream has read the whole image.
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private String saveUrlToFile(String fileUrl) {
        try {
            HttpURLConnection conn = DownloadUtils.openConnection(context, fileUrl);
            try {
                // The name is the last segment of the url path. A later download with the same
                // name writes over the earlier file.
                File file = new File(context.getExternalFilesDir(null), new File(new URL(fileUrl).getPath()).getName());
                InputStream in = conn.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        DownloadUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                return file.getAbsolutePath();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
