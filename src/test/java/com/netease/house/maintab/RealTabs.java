package com.netease.house.maintab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.StubServers;

/**
 * Shared by the tests: signing in, waiting for workers and toasts, starting activities, handing results back and
 * picking a picture.
 * <p>
 * Robolectric's own shadows fake TabActivity and TabHost: getTabHost() gives a new detached host
 * and addTab() only keeps the spec, so no tab activity is ever created. These shadows implement
 * nothing, which puts the framework's classes back: the host of tab_main gets the tabs and
 * LocalActivityManager creates each tab's activity as on a device.
 */
public final class RealTabs {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    /** The launch of a tab activity asks whether it is an SDK sandbox one, which Robolectric cannot answer. */
    @Implements(SdkSandboxActivityAuthority.class)
    public static class NoSandbox {
        /**
         * Answering false lets LocalActivityManager launch tab activities as ordinary ones.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** Signs the agent in as the login screen leaves it and returns the stand-ins. */
    public static StubServers login(String passport) {
        StubServers servers = StubServers.start();
        servers.reset();
        Context c = RuntimeEnvironment.getApplication();
        // These are the keys and values the login screen stores after a successful login.
        HouseSharedPreference.setShraredValue(c, "App-Token", servers.token(passport));
        HouseSharedPreference.setShraredValue(c, "App-Id", "test");
        HouseSharedPreference.setAccountId(c, passport);
        return servers;
    }

    /**
     * Runs the main looper (with its frames, so lists lay out) until the workers' answers make done true, at most
     * 5 s; until then a condition that throws counts as false.
     */
    public static void until(BooleanSupplier done) {
        // At most 250 rounds, each advancing the looper 20 ms and parking 20 ms of real time:
        // about 5 s of each.
        for (int i = 0; i < 250 && !holds(done); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(20_000_000L);
        }
        // This is not wrapped in holds, so a condition that still throws fails with its own
        // exception.
        assertTrue(done.getAsBoolean());
    }

    private static boolean holds(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Builds the activity started last, as the system would. */
    public static <T extends Activity> T started(Class<T> cls) {
        // Reads the application's queue, so an activity started from any screen is found.
        return build(cls, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Builds the activity the caller started for a result. */
    public static <T extends Activity> T forResult(Activity caller, Class<T> cls) {
        return build(cls, shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from a copy, so the started activity does not share the queued Intent object.
        return Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
    }

    /** Waits for the activity to finish and hands its result back to the one that started it. */
    public static void back(Activity caller, Activity done) {
        until(done::isFinishing);
        // The result is matched to its request by the intent the finished activity was started
        // with.
        shadowOf(caller).receiveResult(new Intent(done.getIntent()), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
    }

    /** Waits for the toast with the text of that string resource. */
    public static void untilToast(int id) {
        until(() -> RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the text editor the row starts for a result, types the value, saves it and hands the result back. */
    public static void edit(Activity from, int row, Class<? extends Activity> cls, String value) {
        from.findViewById(row).performClick();
        Activity editor = forResult(from, cls);
        ((TextView) editor.findViewById(R.id.basicdetails_edit)).setText(value);
        editor.findViewById(R.id.right_btn1).performClick();
        back(from, editor);
    }

    /**
     * The device's media store, as far as the pickers' callers read it: an image Uri names a file of the app's
     * cache directory, its DATA column gives that file's path, and opening it reads the file.
     */
    public static class MediaStoreImages extends ContentProvider {
        private File file(Uri uri) {
            // The Uri's last segment is the cache file's name; CameraStore's camera.jpg and
            // pickPicture's temp file rely on this.
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // One row is returned whatever the projection, selection or sort.
            cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Always PNG, even for camera.jpg.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting is refused here; CameraStore overrides insert for the camera path.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Picks "album" in the picture dialog just opened and hands back a small PNG as the gallery would: a content
     * Uri of the media store.
     */
    public static void pickPicture(Activity a) throws IOException {
        File png = File.createTempFile("picture", ".png", a.getCacheDir());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Registered on every pick, so this provider replaces whatever provider held the authority
        // before.
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        Uri picked = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(png.getName()).build();
        // Item 1 is the album. The dialog must already be open, as the caller clicked the photo
        // row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The album must be asked for with GET_CONTENT, and its result carries the Uri as data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
