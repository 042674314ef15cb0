package com.netease.house.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.util.Key;
import com.netease.house.bean.AbstractFeed;
import com.netease.house.config.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Uploads one image file as multipart/form-data (part "file") to the upload index and hands
 * the URL the server stores it under to the listener. The listener is read when the task
 * finishes on the UI thread, so the callers set it right after execute(); exactly one of its
 * callbacks fires.
 */
public class UploadFileTask extends AsyncTask<String, Void, String> {

    /**
     * Backend index of the image upload.
     */
    private static final int URL_UPLOAD = 11;

    private final Context context;
    private DataFinishListener dataFinishListener;

    public interface DataFinishListener {
        void dataFinishSuccessed(String url);

        void dataFinishFailed();
    }

    /**
     * The upload answer: params is the URL of the stored image.
     */
    public static class UploadFeed extends AbstractFeed {
        @Key
        public String params;
    }

    public UploadFileTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDataFinishListener(DataFinishListener listener) {
        this.dataFinishListener = listener;
    }

    /**
     * Uploads the file at params[0]; returns the stored URL, or null on any failure.
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            // A missing file throws once the connection is open and is reported as a failed
            // upload.
            File file = new File(params[0]);
            // The boundary must not occur inside the file bytes; the timestamp makes a clash
            // unlikely.
            String boundary = "----HouseUpload" + System.currentTimeMillis();
            HttpURLConnection conn = DownloadUtils.openConnection(context, DownloadUtils.getUrl(URL_UPLOAD));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            try {
                // Multipart needs CRLF line ends and a blank line between the part headers and the
                // raw file bytes.
                String head = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n";
                out.write(head.getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    DownloadUtils.copy(in, out);
                } finally {
                    in.close();
                }
                // The CRLF before the closing delimiter belongs to the delimiter, not to the file
                // content.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
            UploadFeed feed = DownloadUtils.parse(UploadFeed.class, DownloadUtils.readBody(conn));
            // Only errorCode "0" counts as success. A success with null params is still reported
            // as failed.
            if ("0".equals(feed.errorCode)) {
                return feed.params;
            }
        } catch (Exception e) {
            // reported as a failed upload below
        }
        return null;
    }

    @Override
    protected void onPostExecute(String url) {
        if (url != null) {
            dataFinishListener.dataFinishSuccessed(url);
        } else {
            dataFinishListener.dataFinishFailed();
        }
    }
}
