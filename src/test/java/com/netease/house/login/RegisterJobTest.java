package com.netease.house.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.personal.PersonalInfoBaseFeed;
import com.netease.house.personal.PersonalInfoFeed;
import com.netease.house.personal.edit.CompanyEditActivity;
import com.netease.house.personal.edit.NameEditActivity;
import com.netease.house.personal.edit.PlateChooseActivity;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.CircleConerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** Jobs 4, 5, 6: registration in four steps, find password and the review screen, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    private final StubServers servers = StubServers.start();
    private ActivityController<URSLoginActivity> screen;
    private URSLoginActivity login;

    @Before
    public void openLogin() {
        servers.reset();
        screen = Robolectric.buildActivity(URSLoginActivity.class).setup();
        login = screen.get();
    }

    /** Closes the login screen (its handler leaves the login client) and drops the agents registered here. */
    @After
    public void closeLogin() {
        screen.destroy();
        servers.reset();
    }

    /** Workers post to the main looper: idle it until the state is reached (a few seconds at most). */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static void untilToast(Activity a, int text) {
        until(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity root, int id, String text) {
        TextView field = root.findViewById(id);
        field.requestFocus();
        shadowOf(root).setCurrentFocus(field);
        field.setText(text);
    }

    private static int step(RegisterActivity reg) {
        return ((ViewPager) reg.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the editor the row starts for a result, types the text, saves and hands the result back. */
    private static void edit(RegisterActivity reg, int row, Class<? extends Activity> cls, String value) {
        reg.findViewById(row).performClick();
        Intent intent = shadowOf(reg).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(cls, intent).setup().get();
        type(editor, R.id.basicdetails_edit, value);
        editor.findViewById(R.id.right_btn1).performClick();
        shadowOf(reg).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** A photo row opens the image dialog; "album" returns a file Uri of a small PNG; waits for the upload. */
    private static void photo(RegisterActivity reg, int row, ImageView shown) throws Exception {
        File png = new File(reg.getCacheDir(), "photo" + row + ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Drawable before = shown.getDrawable();
        reg.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
        shadowOf(reg).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        until(() -> shown.getDrawable() != before);
    }

    @Test
    public void newAgentRegistersInFourStepsThenLogsInToReview() throws Exception {
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = started(login, RegisterActivity.class);

        type(reg, R.id.account, "zhouba");
        type(reg, R.id.pass_word, "secret88");
        type(reg, R.id.pass_word_confirm, "secret88");
        reg.findViewById(R.id.right_text).performClick();
        until(() -> step(reg) == 1);

        String phone = "13900000009";
        type(reg, R.id.phone_number, phone);
        reg.findViewById(R.id.get_confirm_number).performClick();
        until(() -> servers.lastCode(phone) != null);
        type(reg, R.id.confirm_number, servers.lastCode(phone));
        reg.findViewById(R.id.confirm_view).findViewById(R.id.confirm_phone).performClick();
        until(() -> step(reg) == 2);
        assertEquals(phone, text(reg, R.id.telphone_text));

        // without a name the server refuses the profile
        reg.findViewById(R.id.over).performClick();
        untilToast(reg, R.string.regitser_failed);

        photo(reg, R.id.update_head, reg.findViewById(R.id.head));
        photo(reg, R.id.identifer_id, reg.findViewById(R.id.identifer_id));
        photo(reg, R.id.workcard_id, reg.findViewById(R.id.workcard_id));
        edit(reg, R.id.name_click, NameEditActivity.class, "周八");
        edit(reg, R.id.company_click, CompanyEditActivity.class, "西湖地产");

        reg.findViewById(R.id.city_click).performClick();
        until(() -> shadowOf(reg.getApplication()).getLatestPopupWindow() != null);
        PopupWindow wheel = shadowOf(reg.getApplication()).getLatestPopupWindow();
        wheel.getContentView().findViewById(R.id.confirm).performClick();
        assertEquals("杭州 西湖区", text(reg, R.id.city_text));

        reg.findViewById(R.id.plate_click).performClick();
        Intent plateIntent = shadowOf(reg).getNextStartedActivityForResult().intent;
        PlateChooseActivity plates = Robolectric.buildActivity(PlateChooseActivity.class, plateIntent).setup().get();
        ViewGroup tags = plates.findViewById(R.id.feature_layout);
        until(() -> tags.getChildCount() > 1);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((CircleConerView) tags.getChildAt(i)).getText().equals("黄龙")) {
                tags.getChildAt(i).performClick();
            }
        }
        plates.findViewById(R.id.right_text).performClick();
        shadowOf(reg).receiveResult(plateIntent, shadowOf(plates).getResultCode(), shadowOf(plates).getResultIntent());
        assertEquals("黄龙", text(reg, R.id.plate_text));

        reg.findViewById(R.id.over).performClick();
        until(() -> step(reg) == 3);
        assertEquals("账号：zhouba@163.com", text(reg, R.id.account));
        assertEquals("密码：secret88", text(reg, R.id.password));
        assertEquals(0, servers.status("zhouba@163.com"));

        // the new agent logs in and, under review, is shown the review screen
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the editors started above
        }
        type(login, R.id.username, "zhouba@163.com");
        type(login, R.id.password, "secret88");
        login.findViewById(R.id.login).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        PersonalInfoFeed me = DownloadUtils.getObject(PersonalInfoBaseFeed.class, login, 9).params;
        assertEquals("周八 西湖地产 13900000009 11 黄龙", me.name + " " + me.company + " " + me.cel + " "
                + me.districtId + " " + me.plates);
        for (String url : new String[] {me.photoUrl, me.identityCard, me.workCard}) {
            assertTrue(url, url.startsWith("http://house.example/img/"));
        }
        ReviewInformationActivity review = started(login, ReviewInformationActivity.class);
        review.findViewById(R.id.back_login).performClick();
        assertTrue(review.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountStepShowsItsChecks() {
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = started(login, RegisterActivity.class);
        String[][] cases = {
            {"", "secret88", "secret88"}, {"zhou ba", "secret88", "secret88"}, {"zhouba", "secret88", "secret89"},
            {"zhouba", "abc", "abc"}, {"zhaoliu", "secret88", "secret88"}};
        int[] toasts = {R.string.please_input_account, R.string.account_type_invalidate, R.string.password_not_equal,
            R.string.password_type_invalidate, R.string.account_locked};
        for (int i = 0; i < cases.length; i++) {
            type(reg, R.id.account, cases[i][0]);
            type(reg, R.id.pass_word, cases[i][1]);
            type(reg, R.id.pass_word_confirm, cases[i][2]);
            reg.findViewById(R.id.right_text).performClick();
            untilToast(reg, toasts[i]);
        }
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
        type(reg, R.id.phone_number, "1380000000");
        reg.findViewById(R.id.get_confirm_number).performClick();
        untilToast(reg, R.string.input_num_format);
        confirm.performClick();
        untilToast(reg, R.string.input_confirm_num);

        String phone = "13800000001";
        type(reg, R.id.phone_number, phone);
        reg.findViewById(R.id.get_confirm_number).performClick();
        until(() -> servers.lastCode(phone) != null);
        String code = servers.lastCode(phone);
        type(reg, R.id.confirm_number, code.equals("000000") ? "111111" : "000000");
        confirm.performClick();
        untilToast(reg, R.string.checkcode_erroe);

        type(reg, R.id.confirm_number, code);
        confirm.performClick();
        until(() -> reg.findViewById(R.id.confirm_error_view).getVisibility() == View.VISIBLE);
        assertEquals("手机号 " + phone, text(reg, R.id.error_num));
        assertEquals("zhangsan@163.com", text(reg, R.id.error_account));
        assertEquals(1, step(reg));
        reg.findViewById(R.id.new_register).performClick();
        assertEquals(0, step(reg));
    }

    @Test
    public void findPasswordShowsTheSignInPasswordPage() throws Exception {
        login.findViewById(R.id.find_password).performClick();
        FindPasswordActivity find = started(login, FindPasswordActivity.class);
        assertEquals(login.getString(R.string.find_password), text(find, R.id.left_text));
        WebView web = find.findViewById(R.id.webview);
        assertEquals(FindPasswordActivity.FIND_PASSWORD_URL, shadowOf(web).getLastLoadedUrl());
        try (InputStream page = new URL(FindPasswordActivity.FIND_PASSWORD_URL).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("找回密码"));
        }
        find.findViewById(R.id.left_btn).performClick();
        assertTrue(find.isFinishing());
    }
}
