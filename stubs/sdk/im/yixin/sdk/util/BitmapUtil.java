// Stand-in for the Yixin open SDK (im.yixin.sdk.util.BitmapUtil).
package im.yixin.sdk.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Encodes the bitmap, as PNG when it has an alpha channel, else as JPEG at full quality.
     *
     * @param needRecycle ignored: the app never has the bitmap recycled
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bmp.hasAlpha()) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return out.toByteArray();
    }
}
