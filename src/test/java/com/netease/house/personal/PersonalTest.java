/*
 * Exercises the personal tab, its honor, notice and about pages, log out, and the profile detail,
 * edit and sub-edit screens against the stub backend. logIn signs the agent in before each test.
 * openTab reaches the tab as a user does, by clicking the fourth tab, and waits for the profile to
 * load; tag clicks a plate by its label. Screens the edit page opens are picked up with forResult
 * and closed into it with back, after which the edit page shows the chosen value. Saving a changed
 * name signs the agent out, so servers.review and a fresh token are needed before the tab loads
 * again.
 */
package com.netease.house.personal;

import static com.netease.house.maintab.RealTabs.back;
import static com.netease.house.maintab.RealTabs.edit;
import static com.netease.house.maintab.RealTabs.forResult;
import static com.netease.house.maintab.RealTabs.pickPicture;
import static com.netease.house.maintab.RealTabs.started;
import static com.netease.house.maintab.RealTabs.text;
import static com.netease.house.maintab.RealTabs.until;
import static com.netease.house.maintab.RealTabs.untilToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.login.URSLoginActivity;
import com.netease.house.maintab.RealTabs;
import com.netease.house.maintab.TabMainActivity;
import com.netease.house.personal.action.AboutActivity;
import com.netease.house.personal.action.HonorActivity;
import com.netease.house.personal.action.NoticeActivity;
import com.netease.house.personal.detail.PersonalDetailActivity;
import com.netease.house.personal.edit.CompanyEditActivity;
import com.netease.house.personal.edit.MydetailsEditActivity;
import com.netease.house.personal.edit.NameEditActivity;
import com.netease.house.personal.edit.PhoneEditActivity;
import com.netease.house.personal.edit.PlateChooseActivity;
import com.netease.house.util.DownloadUtils;
import com.netease.house.view.LineFeedLayout;
import com.netease.pushservice.core.ServiceManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServers;

/** The personal tab and its pages, log out; the profile detail and its editing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.NoSandbox.class})
public class PersonalTest {
    private static final String ME = "zhangsan@163.com";
    // The Robolectric application, used for preferences and for finding popup windows.
    private final Application app = RuntimeEnvironment.getApplication();
    // Replaced by logIn before each test; the source of tokens, sent codes and review results.
    private StubServers servers;

    @Before
    public void logIn() {
        // Each test starts signed in, so screens opened directly can load the profile.
        servers = RealTabs.login(ME);
    }

    /** The fourth tab's screen, as the main tabs open it. */
    private static PersonalInfoActivity openTab() {
        // setup brings the main tabs to resume before the tab is clicked.
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // Index 3 is the fourth tab; clicking it makes the tab host start the personal screen.
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        // The personal screen runs inside the main tabs, so it is read from the local activity
        // manager.
        PersonalInfoActivity tab = (PersonalInfoActivity) main.getLocalActivityManager().getCurrentActivity();
        // The name stays empty until the profile load answers.
        until(() -> text(tab, R.id.name).length() > 0);
        return tab;
    }

    private static void tag(PlateChooseActivity plates, String name) {
        LineFeedLayout tags = plates.findViewById(R.id.feature_layout);
        // Plate tags appear only once the plate list has loaded.
        until(() -> tags.getChildCount() > 0);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            // Tags are matched by their label, and only the first match is clicked.
            if (name.equals(((TextView) tag.findViewById(R.id.circle_text)).getText().toString())) {
                tag.performClick();
                return;
            }
        }
        // Fails the test when no tag carries the label.
        throw new AssertionError("no plate " + name);
    }

    @Test
    public void personalTabShowsProfileAndItsPagesThenLogsOut() throws Exception {
        PersonalInfoActivity tab = openTab();
        assertEquals("张三", text(tab, R.id.name));
        assertEquals("安居地产", text(tab, R.id.company));
        assertEquals("13800000001", text(tab, R.id.telephone));
        // The plates are shown joined with a comma.
        assertEquals("文三,黄龙", text(tab, R.id.location));
        assertEquals(ME, text(tab, R.id.account_text));

        tab.findViewById(R.id.honor).performClick();
        HonorActivity honor = started(HonorActivity.class);
        ShadowWebView page = shadowOf((WebView) honor.findViewById(R.id.webview));
        // The honor page is loaded as data with a base URL, and asynchronously, so the wait comes
        // before reading it.
        until(() -> page.getLastLoadDataWithBaseURL() != null);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("张三的荣誉"));

        // The sound switch is kept in preferences and shown again on the next visit.
        tab.findViewById(R.id.notice).performClick();
        NoticeActivity notice = started(NoticeActivity.class);
        notice.findViewById(R.id.voice_switch).performClick();
        // Toggling the sound switch turns only the voice preference off; vibration stays on.
        assertTrue(!HouseSharedPreference.getNoticeVoice(app) && HouseSharedPreference.getNoticeShock(app));
        // A new NoticeActivity reads the preference again and shows the off image.
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals(R.drawable.switchoff,
                shadowOf(again.findViewById(R.id.voice_switch).getBackground()).getCreatedFromResId());

        tab.findViewById(R.id.about_us).performClick();
        AboutActivity about = started(AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.content_layout).findViewById(R.id.title)).getText());

        // Binding to the push service is asynchronous; waiting here ensures the account is bound
        // before log out is checked for unbinding it.
        until(() -> ME.equals(ServiceManager.getInstance().getBoundAccount("house.163.com")));
        tab.findViewById(R.id.exit).performClick();
        started(URSLoginActivity.class);
        assertTrue(tab.isFinishing());
        // The default "x" tells an emptied token apart from a missing one; log out leaves an empty
        // string.
        assertEquals("", HouseSharedPreference.getSharedValue(app, "App-Token", "x"));
        until(() -> ServiceManager.getInstance().getBoundAccount("house.163.com") == null);
    }

    @Test
    public void editedProfileIsSavedAndNeedsReviewThenShowsInTheTab() throws Exception {
        PersonalInfoActivity tab = openTab();
        tab.findViewById(R.id.my_info).performClick();
        PersonalDetailActivity detail = started(PersonalDetailActivity.class);
        // The detail loads the profile asynchronously.
        until(() -> text(detail, R.id.name).equals("张三"));
        assertEquals("13800000001", text(detail, R.id.tel));
        assertTrue(text(detail, R.id.about_company).contains("安居地产"));

        detail.findViewById(R.id.right_btn1).performClick();
        MydetailsEditActivity edit = started(MydetailsEditActivity.class);
        until(() -> text(edit, R.id.name_text).equals("张三"));
        // edit opens the name screen, enters the text and returns it, so the new name shows on the
        // edit page.
        edit(edit, R.id.name_layout, NameEditActivity.class, "张三丰");
        edit(edit, R.id.company_layout, CompanyEditActivity.class, "鑫城房产");
        assertEquals("张三丰", text(edit, R.id.name_text));

        // The city wheel keeps 杭州 西湖区 and clears the plates; one is picked anew.
        edit.findViewById(R.id.city_layout).performClick();
        // The city picker is a popup window, found through the application's shadow.
        until(() -> shadowOf(app).getLatestPopupWindow() != null);
        // Confirming without turning the wheels keeps the current city and district.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        assertEquals("杭州 西湖区", text(edit, R.id.city_text));
        // Confirming a city empties the plate field, so a plate has to be picked again.
        assertEquals("", text(edit, R.id.plate_text));
        edit.findViewById(R.id.plate_layout).performClick();
        PlateChooseActivity plates = forResult(edit, PlateChooseActivity.class);
        tag(plates, "古荡");
        // right_text confirms the picked plates.
        plates.findViewById(R.id.right_text).performClick();
        // back hands the plate screen's result to the edit page.
        back(edit, plates);
        assertEquals("古荡", text(edit, R.id.plate_text));

        // A new head picture from the picker is uploaded.
        edit.findViewById(R.id.head_layout).performClick();
        // The picked picture starts an upload that shows a progress dialog.
        pickPicture(edit);
        Dialog uploading = ShadowDialog.getLatestDialog();
        // The upload has ended once its dialog is hidden.
        until(() -> !uploading.isShowing());

        // Saved: a changed name sends the agent back to review, which logs out.
        edit.findViewById(R.id.right_btn1).performClick();
        untilToast(R.string.update_information);
        started(URSLoginActivity.class);
        // Being sent back to review closes the edit, detail and tab screens together and opens
        // sign-in.
        assertTrue(edit.isFinishing() && detail.isFinishing() && tab.isFinishing());
        assertEquals("", HouseSharedPreference.getSharedValue(app, "App-Token", "x"));

        // Approved again, the agent finds the saved profile in the tab.
        servers.review(ME, 1);
        // After the stub approves the agent again, a fresh token signs it in.
        HouseSharedPreference.setShraredValue(app, "App-Token", servers.token(ME));
        PersonalInfoActivity back = openTab();
        assertEquals("张三丰", text(back, R.id.name));
        assertEquals("鑫城房产", text(back, R.id.company));
        assertEquals("古荡", text(back, R.id.location));
        // The profile cached through DownloadUtils now carries the uploaded picture's URL, not the
        // agent's earlier one.
        String photo = DownloadUtils.getObject(PersonalInfoBaseFeed.class, app, 9).params.photoUrl;
        assertNotEquals("http://house.example/img/agent-zhangsan.png", photo);
    }

    @Test
    public void phoneScreenChecksNumberAndCodeAndAnUnreviewedChangeReturnsToTheDetail() throws Exception {
        // The detail is opened directly, not through the tab.
        ActivityController<PersonalDetailActivity> detail = Robolectric.buildActivity(PersonalDetailActivity.class).setup();
        detail.get().findViewById(R.id.right_btn1).performClick();
        // Pausing and stopping the detail lets it be restarted later, when it shows the saved
        // phone.
        detail.pause().stop();
        MydetailsEditActivity edit = started(MydetailsEditActivity.class);
        until(() -> text(edit, R.id.phone_text).equals("13800000001"));
        edit.findViewById(R.id.phone_layout).performClick();
        PhoneEditActivity phone = forResult(edit, PhoneEditActivity.class);
        EditText number = phone.findViewById(R.id.basicdetails_edit);
        EditText code = phone.findViewById(R.id.basicdetails_checkedit);
        assertEquals("13800000001", number.getText().toString());
        // Ten digits, one short of the eleven the field held.
        number.setText("1380000000");
        // Asking for a code with a malformed number is refused with a format toast.
        phone.findViewById(R.id.basicdetails_checkimage).performClick();
        untilToast(R.string.input_num_format);
        // Confirming without a code is refused as well.
        phone.findViewById(R.id.right_btn1).performClick();
        untilToast(R.string.input_confirm_num);

        // Another agent's phone: a wrong code, then the right one, which tells it is taken.
        number.setText("13800000002");
        phone.findViewById(R.id.basicdetails_checkimage).performClick();
        // Once a code is sent, the button shows a countdown that starts with the remained label.
        until(() -> text(phone, R.id.basicdetails_checkimage).startsWith(phone.getString(R.string.remained)));
        // Appending a digit to the sent code makes it wrong.
        code.setText(servers.lastCode("13800000002") + "0");
        phone.findViewById(R.id.right_btn1).performClick();
        untilToast(R.string.checkcode_erroe);
        code.setText(servers.lastCode("13800000002"));
        phone.findViewById(R.id.right_btn1).performClick();
        // The right code for another agent's phone passes the code check but is refused because
        // the number is already taken.
        untilToast(R.string.confirm_repeatphone);

        // A minute later a code can be asked for a free phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 seconds of main-looper time the countdown has ended and the button offers to
        // send again.
        assertEquals(phone.getString(R.string.send_again), text(phone, R.id.basicdetails_checkimage));
        number.setText("13900000009");
        phone.findViewById(R.id.basicdetails_checkimage).performClick();
        until(() -> servers.lastCode("13900000009") != null);
        code.setText(servers.lastCode("13900000009"));
        phone.findViewById(R.id.right_btn1).performClick();
        untilToast(R.string.confirm_success);
        back(edit, phone);
        assertEquals("13900000009", text(edit, R.id.phone_text));

        // A new phone needs no review: the edit screen closes and the detail shows it.
        edit.findViewById(R.id.right_btn1).performClick();
        // A new phone alone needs no review, so the save succeeds without signing out.
        untilToast(R.string.personal_edit_success);
        assertTrue(edit.isFinishing());
        // Restarting and resuming the detail makes it show the saved phone.
        detail.restart().resume();
        until(() -> text(detail.get(), R.id.tel).equals("13900000009"));
    }

    @Test
    public void editScreenChecksTooManyPlatesAnEmptyNameAndAsksBeforeLeaving() throws Exception {
        MydetailsEditActivity edit = Robolectric.buildActivity(MydetailsEditActivity.class).setup().get();
        // The wait ensures the edit page holds the profile's plates before the plate screen opens.
        until(() -> text(edit, R.id.plate_text).length() > 0);
        edit.findViewById(R.id.plate_layout).performClick();
        PlateChooseActivity plates = forResult(edit, PlateChooseActivity.class);
        tag(plates, "古荡");
        // With two plates held, the first pick makes three; the second gives the plate_most toast
        // and stays unpicked.
        tag(plates, "西溪");
        untilToast(R.string.plate_most);
        plates.findViewById(R.id.right_text).performClick();
        back(edit, plates);
        assertEquals("文三,黄龙,古荡", text(edit, R.id.plate_text));

        // An empty name is returned from the name screen.
        edit(edit, R.id.name_layout, NameEditActivity.class, "");
        edit.findViewById(R.id.right_btn1).performClick();
        untilToast(R.string.add_name);
        // The save is refused by a toast alone: the page stays open and no dialog is left showing.
        assertTrue(!edit.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());

        // The back key asks as the title button does.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key, down then up, asks the leave question instead of closing the page.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        // The question is dismissed so that the title button below opens a fresh one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        edit.findViewById(R.id.left_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.change_person), shadowOf(ask).getMessage());
        // The negative button closes the page with the close toast.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        untilToast(R.string.change_personal_close);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void platesLeftBeforeTheyHaveComeKeepThePlatesPassedIn() throws Exception {
        MydetailsEditActivity edit = Robolectric.buildActivity(MydetailsEditActivity.class).setup().get();
        until(() -> text(edit, R.id.plate_text).length() > 0);
        edit.findViewById(R.id.plate_layout).performClick();
        // The plate screen's intent is taken from the start queue without running it, so copies
        // can be created by hand.
        Intent open = shadowOf(edit).getNextStartedActivityForResult().intent;
        // create alone, without start or resume, leaves the plate screen before its plates arrive.
        PlateChooseActivity early = Robolectric.buildActivity(PlateChooseActivity.class, new Intent(open)).create().get();
        early.findViewById(R.id.left_btn).performClick();
        assertTrue(early.isFinishing());
        // A second copy is confirmed before any plates have loaded.
        early = Robolectric.buildActivity(PlateChooseActivity.class, new Intent(open)).create().get();
        early.findViewById(R.id.right_text).performClick();
        back(edit, early);
        // Confirming early returns the plates passed in, unchanged.
        assertEquals("文三,黄龙", text(edit, R.id.plate_text));
    }

    @Test
    public void aLargePickedPhotoIsUploadedAsACopyAndTheOriginalStays() throws Exception {
        MydetailsEditActivity edit = Robolectric.buildActivity(MydetailsEditActivity.class).setup().get();
        until(() -> text(edit, R.id.name_text).length() > 0);
        // The picture is written into the edit page's cache directory.
        File photo = File.createTempFile("photo", ".png", edit.getCacheDir());
        // A blank 1000 x 1500 PNG to be picked as the head picture.
        ImageIO.write(new BufferedImage(1000, 1500, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Its bytes are kept so that the file can be compared after the upload.
        byte[] original = Files.readAllBytes(photo.toPath());
        // Serves pictures under the media store authority, so the picker's content URI below
        // resolves to the file.
        Robolectric.setupContentProvider(RealTabs.MediaStoreImages.class, MediaStore.AUTHORITY);
        edit.findViewById(R.id.head_layout).performClick();
        // Item 1 of the choice dialog starts a picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The picker's answer points at the file by its name under the external images URI.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(photo.getName()).build()));
        Dialog uploading = ShadowDialog.getLatestDialog();
        until(() -> !uploading.isShowing());
        // No toast appears, so the upload reported no error.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The original file is byte for byte unchanged, so the upload did not rewrite it in place.
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
    }
}
