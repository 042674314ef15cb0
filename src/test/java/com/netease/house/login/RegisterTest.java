/*
 * Drives agent registration from the login screen through the pages of RegisterActivity: the
 * account step, the phone code step, the profile step with photos, editors, city wheel and plates,
 * and the result step that shows the new account. The test then logs in with that account and
 * lands on the review screen. Each test gets a freshly reset server set and a login screen, built
 * in openLogin and destroyed in closeLogin. The RealTabs helpers build each started activity, hand
 * results back and run the main looper until worker answers arrive. Further tests cover the checks
 * of the first two steps, recreation between steps, the camera path and the find-password page.
 */
package com.netease.house.login;

import static com.netease.house.maintab.RealTabs.back;
import static com.netease.house.maintab.RealTabs.edit;
import static com.netease.house.maintab.RealTabs.forResult;
import static com.netease.house.maintab.RealTabs.pickPicture;
import static com.netease.house.maintab.RealTabs.started;
import static com.netease.house.maintab.RealTabs.text;
import static com.netease.house.maintab.RealTabs.until;
import static com.netease.house.maintab.RealTabs.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.maintab.RealTabs.MediaStoreImages;
import com.netease.house.personal.PersonalInfoBaseFeed;
import com.netease.house.personal.PersonalInfoFeed;
import com.netease.house.personal.edit.CompanyEditActivity;
import com.netease.house.personal.edit.NameEditActivity;
import com.netease.house.personal.edit.PlateChooseActivity;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.CircleConerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServers;

/** Registration in four steps, find password and the review screen, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * One server set per test instance; lastCode reads back the verification code it last issued
     * for a phone, so the test never has to guess a code.
     */
    private final StubServers servers = StubServers.start();
    /**
     * Kept so closeLogin can destroy the same screen that openLogin built.
     */
    private ActivityController<URSLoginActivity> screen;
    /**
     * The activity itself, used to open registration and find password, and later to log in with
     * the new account.
     */
    private URSLoginActivity login;

    @Before
    public void openLogin() {
        // Reset before the login screen is built, so nothing the screen does on setup sees state
        // left by an earlier test.
        servers.reset();
        screen = Robolectric.buildActivity(URSLoginActivity.class).setup();
        login = screen.get();
    }

    /** Closes the login screen, so that its handler leaves the login client. */
    @After
    public void closeLogin() {
        screen.destroy();
    }

    /**
     * Focuses the field and makes the shadow report it as the current focus before the text is
     * set, so code that reads the activity's focus finds this field, as after a user tap.
     */
    private static void type(Activity root, int id, String text) {
        TextView field = root.findViewById(id);
        field.requestFocus();
        shadowOf(root).setCurrentFocus(field);
        field.setText(text);
    }

    /**
     * The register steps are ViewPager pages, so the current item is the step: 0 account, 1 phone,
     * 2 profile, 3 result.
     */
    private static int step(RegisterActivity reg) {
        return ((ViewPager) reg.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** A photo row opens the picture dialog; a picture from the album is uploaded and shown. */
    private static void photo(RegisterActivity reg, int row, ImageView shown) throws Exception {
        // The wait below ends only when the view holds a different drawable object, so the row
        // must have replaced it, not merely redrawn it.
        Drawable before = shown.getDrawable();
        reg.findViewById(row).performClick();
        // Answers the picture dialog that the row click just opened.
        pickPicture(reg);
        until(() -> shown.getDrawable() != before);
    }

    /** Drawn as the start draws, where decoding a picked picture reads the file descriptor's field. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newAgentRegistersInFourStepsThenLogsInToReview() throws Exception {
        login.findViewById(R.id.register).performClick();
        // started builds the activity from the last start recorded on the application and fails if
        // that start names another class.
        RegisterActivity reg = started(RegisterActivity.class);

        type(reg, R.id.account, "zhouba");
        type(reg, R.id.pass_word, "secret88");
        type(reg, R.id.pass_word_confirm, "secret88");
        // right_text is the next button of the account step; the page changes only after the
        // server answers on a worker, hence the wait.
        reg.findViewById(R.id.right_text).performClick();
        until(() -> step(reg) == 1);

        String phone = "13900000009";
        type(reg, R.id.phone_number, phone);
        reg.findViewById(R.id.get_confirm_number).performClick();
        // The code is issued on a worker, so the test waits until the server has recorded one for
        // this phone before typing it.
        until(() -> servers.lastCode(phone) != null);
        type(reg, R.id.confirm_number, servers.lastCode(phone));
        // The confirm button is looked up inside confirm_view, the block that
        // phoneStepShowsWrongCodeAndTakenPhone also presses.
        reg.findViewById(R.id.confirm_view).findViewById(R.id.confirm_phone).performClick();
        until(() -> step(reg) == 2);
        // The profile step shows the phone that was just verified.
        assertEquals(phone, text(reg, R.id.telphone_text));

        // without a name the server refuses the profile
        reg.findViewById(R.id.over).performClick();
        // The failure toast must come before any field is filled, so the photos and fields set
        // below are what let the second submission through.
        untilToast(R.string.regitser_failed);

        // The head row shows its picture in the separate head view, while the two card rows below
        // show theirs in the row view itself.
        photo(reg, R.id.update_head, reg.findViewById(R.id.head));
        photo(reg, R.id.identifer_id, reg.findViewById(R.id.identifer_id));
        photo(reg, R.id.workcard_id, reg.findViewById(R.id.workcard_id));
        // edit opens the editor the row starts for a result, types the value, saves and hands the
        // result back to reg.
        edit(reg, R.id.name_click, NameEditActivity.class, "周八");
        edit(reg, R.id.company_click, CompanyEditActivity.class, "西湖地产");

        reg.findViewById(R.id.city_click).performClick();
        // The city wheel is a popup window, not an activity; it is looked up on the application
        // shadow once it appears.
        until(() -> shadowOf(reg.getApplication()).getLatestPopupWindow() != null);
        PopupWindow wheel = shadowOf(reg.getApplication()).getLatestPopupWindow();
        // Confirms without scrolling, so the asserted city text is the wheel's initial selection.
        wheel.getContentView().findViewById(R.id.confirm).performClick();
        assertEquals("杭州 西湖区", text(reg, R.id.city_text));

        reg.findViewById(R.id.plate_click).performClick();
        // forResult builds the chooser from the intent reg started for a result.
        PlateChooseActivity plates = forResult(reg, PlateChooseActivity.class);
        ViewGroup tags = plates.findViewById(R.id.feature_layout);
        // The plate tags arrive from the server, so the loop below runs only after they have been
        // added.
        until(() -> tags.getChildCount() > 1);
        // Every child is cast to CircleConerView, so a child of another type would fail the test;
        // each tag with the wanted text is clicked.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((CircleConerView) tags.getChildAt(i)).getText().equals("黄龙")) {
                tags.getChildAt(i).performClick();
            }
        }
        plates.findViewById(R.id.right_text).performClick();
        // back waits until the chooser finishes, then hands its result code and intent back to
        // reg.
        back(reg, plates);
        assertEquals("黄龙", text(reg, R.id.plate_text));

        // Submits again, now with a name, a company, photos, a city and a plate.
        reg.findViewById(R.id.over).performClick();
        until(() -> step(reg) == 3);
        // The result step shows the account with the mail domain appended to the typed name, and
        // the password in plain text.
        assertEquals("账号：zhouba@163.com", text(reg, R.id.account));
        assertEquals("密码：secret88", text(reg, R.id.password));

        // the new agent logs in and, under review, is shown the review screen
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the editors started above
        }
        // Once the loop above has drained the recorded starts, the next start seen after the login
        // click can only come from this login.
        type(login, R.id.username, "zhouba@163.com");
        type(login, R.id.password, "secret88");
        login.findViewById(R.id.login).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Reads the profile the app holds after this login; its fields must carry every value the
        // profile step sent.
        PersonalInfoFeed me = DownloadUtils.getObject(PersonalInfoBaseFeed.class, login, 9).params;
        // The fields are joined into one string, so a single mismatch shows all of them at once.
        assertEquals("周八 西湖地产 13900000009 11 黄龙", me.name + " " + me.company + " " + me.cel + " "
                + me.districtId + " " + me.plates);
        // Each of the three pictures must have been uploaded and replaced by an image address the
        // server handed back.
        for (String url : new String[] {me.photoUrl, me.identityCard, me.workCard}) {
            assertTrue(url, url.startsWith("http://house.example/img/"));
        }
        ReviewInformationActivity review = started(ReviewInformationActivity.class);
        review.findViewById(R.id.back_login).performClick();
        // back_login finishes only the review screen; the login screen underneath stays open.
        assertTrue(review.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountStepShowsItsChecks() {
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = started(RegisterActivity.class);
        // Each row pairs with the toast at the same index: an empty account, an account with a
        // space, a mismatched confirmation, a three-letter password, and an account the server
        // reports as locked.
        String[][] cases = {
            {"", "secret88", "secret88"}, {"zhou ba", "secret88", "secret88"}, {"zhouba", "secret88", "secret89"},
            {"zhouba", "abc", "abc"}, {"zhaoliu", "secret88", "secret88"}};
        int[] toasts = {R.string.please_input_account, R.string.account_type_invalidate, R.string.password_not_equal,
            R.string.password_type_invalidate, R.string.account_locked};
        for (int i = 0; i < cases.length; i++) {
            // All three fields are retyped on every pass, so each row stands alone while the
            // screen stays at step 0.
            type(reg, R.id.account, cases[i][0]);
            type(reg, R.id.pass_word, cases[i][1]);
            type(reg, R.id.pass_word_confirm, cases[i][2]);
            reg.findViewById(R.id.right_text).performClick();
            untilToast(toasts[i]);
        }
        // Only the account changes; both password fields still hold the matching pair from the
        // last row, so the conflict is the only reason to stay at step 0.
        type(reg, R.id.account, "zhangsan");
        reg.findViewById(R.id.right_text).performClick();
        until(() -> reg.findViewById(R.id.account_conflict).getVisibility() == View.VISIBLE);
        assertEquals(0, step(reg));
    }

    @Test
    public void phoneStepShowsWrongCodeAndTakenPhone() {
        // opened at the phone step, as the login screen does for a registration to redo
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(login, RegisterActivity.class).putExtra(RegisterActivity.CURRENT_INDEX, 1)).setup().get();
        View confirm = reg.findViewById(R.id.confirm_view).findViewById(R.id.confirm_phone);
        // A ten-digit number is refused with a toast, and pressing confirm with no code typed
        // gives a toast of its own.
        type(reg, R.id.phone_number, "1380000000");
        reg.findViewById(R.id.get_confirm_number).performClick();
        untilToast(R.string.input_num_format);
        confirm.performClick();
        untilToast(R.string.input_confirm_num);

        String phone = "13800000001";
        type(reg, R.id.phone_number, phone);
        reg.findViewById(R.id.get_confirm_number).performClick();
        until(() -> servers.lastCode(phone) != null);
        String code = servers.lastCode(phone);
        // Types a code sure to differ from the issued one: if the server issued 000000, 111111 is
        // typed, otherwise 000000.
        type(reg, R.id.confirm_number, code.equals("000000") ? "111111" : "000000");
        confirm.performClick();
        untilToast(R.string.checkcode_erroe);

        // The right code for a phone that already has an account shows the conflict view instead
        // of moving on to step 2.
        type(reg, R.id.confirm_number, code);
        confirm.performClick();
        until(() -> reg.findViewById(R.id.confirm_error_view).getVisibility() == View.VISIBLE);
        assertEquals("手机号 " + phone, text(reg, R.id.error_num));
        // The account that already holds this phone in the server's data.
        assertEquals("zhangsan@163.com", text(reg, R.id.error_account));
        assertEquals(1, step(reg));
        // new_register starts over at the account step.
        reg.findViewById(R.id.new_register).performClick();
        assertEquals(0, step(reg));
    }

    /** The system recreates the screen on each step (as after a process restore); the steps go on from there. */
    @Test
    public void registrationGoesOnAfterTheScreenIsRecreated() {
        // Without the index extra the screen opens at step 0.
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(login, RegisterActivity.class)).setup();
        // c.get() returns the current instance, so it is fetched again after every recreate
        // instead of being kept in a variable.
        c.recreate();
        type(c.get(), R.id.account, "zhouba");
        type(c.get(), R.id.pass_word, "secret88");
        type(c.get(), R.id.pass_word_confirm, "secret88");
        c.get().findViewById(R.id.right_text).performClick();
        until(() -> step(c.get()) == 1);

        c.recreate();
        String phone = "13900000009";
        type(c.get(), R.id.phone_number, phone);
        c.get().findViewById(R.id.get_confirm_number).performClick();
        until(() -> servers.lastCode(phone) != null);
        type(c.get(), R.id.confirm_number, servers.lastCode(phone));
        c.get().findViewById(R.id.confirm_view).findViewById(R.id.confirm_phone).performClick();
        until(() -> step(c.get()) == 2);

        // After recreation the page, the verified phone and the account from step 0 all come back,
        // and the next button stays hidden on the profile step.
        c.recreate();
        assertEquals(2, step(c.get()));
        assertEquals(phone, text(c.get(), R.id.telphone_text));
        assertEquals("账号：zhouba@163.com", text(c.get(), R.id.account));
        assertEquals(View.GONE, c.get().findViewById(R.id.right_text).getVisibility());
    }

    /** The media store as the camera finds it: the entry made for the photo names a file still to be written. */
    public static class CameraStore extends MediaStoreImages {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Whatever the caller inserts, the entry resolves through MediaStoreImages.file to
            // camera.jpg in the cache directory, which the test writes only after the camera
            // intent has been sent.
            return uri.buildUpon().appendPath("camera.jpg").build();
        }
    }

    /** The camera opened from a photo row: cancelled, nothing is uploaded; taken, while the screen was recreated, the photo is. */
    @Test
    public void cameraPhotoIsUploadedOnlyWhenTaken() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers CameraStore under the media store authority in place of the album provider
        // that pickPicture installs.
        Robolectric.setupContentProvider(CameraStore.class, MediaStore.AUTHORITY);
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(login, RegisterActivity.class).putExtra(RegisterActivity.CURRENT_INDEX, 2)).setup();
        c.get().findViewById(R.id.update_head).performClick();
        // Item 0 of the picture dialog is the camera; pickPicture uses item 1, the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // After a cancel the dialog is closed and nothing else happens on the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        c.get().findViewById(R.id.update_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent taking = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // A 40 by 30 PNG written under the name camera.jpg, the file the inserted entry points to.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(c.get().getCacheDir(), "camera.jpg"));
        // Recreated between the camera start and its result, so the new instance must still know
        // where the photo was to be stored.
        c.recreate();
        ImageView head = c.get().findViewById(R.id.head);
        Drawable before = head.getDrawable();
        // The result carries no data intent, so the photo can only be found through the entry
        // inserted before the camera started.
        shadowOf(c.get()).receiveResult(taking, Activity.RESULT_OK, null);
        until(() -> head.getDrawable() != before);
    }

    @Test
    public void findPasswordShowsTheSignInPasswordPage() {
        login.findViewById(R.id.find_password).performClick();
        FindPasswordActivity find = started(FindPasswordActivity.class);
        assertEquals(login.getString(R.string.find_password), text(find, R.id.left_text));
        WebView web = find.findViewById(R.id.webview);
        // The page loads the fixed address held by the activity's constant, and left_btn closes
        // it.
        assertEquals(FindPasswordActivity.FIND_PASSWORD_URL, shadowOf(web).getLastLoadedUrl());
        find.findViewById(R.id.left_btn).performClick();
        assertTrue(find.isFinishing());
    }
}
