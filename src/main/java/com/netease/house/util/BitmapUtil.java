package com.netease.house.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for the photo pickers and uploads.
 */
public class BitmapUtil {

    /**
     * The file path behind a file:// or content:// (MediaStore) Uri, or null if it has none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        // A file Uri carries the path itself. Any other scheme is asked for the MediaStore DATA
        // column and gives null when no row comes back.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the image file scaled to the given width, keeping its aspect ratio; null if the
     * file cannot be decoded.
     */
    public static Bitmap resizeBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        // Subsample by powers of two while the result stays at least as wide as asked.
        int sample = 1;
        // Example: 3000 px wide, asked 720. 1500 >= 720 gives 2, 750 >= 720 gives 4, 375 < 720
        // stops. The decode is 750 wide, then scaled to 720.
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Keeps the ratio: 750x1000 at width 720 gives 960. The floor of 1 keeps a very wide image
        // from getting height 0, which createScaledBitmap rejects.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as JPEG over the file at path.
     */
    public static void saveFile(Bitmap bitmap, String path) throws IOException {
        // Opening the stream truncates any existing file at path.
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
