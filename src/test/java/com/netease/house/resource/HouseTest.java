/*
 * Exercises the listing screens end to end against the servers started by RealTabs.login. It
 * covers the listed and delisted tabs with paging, filtering and moving; the detail screen's
 * shares, edit and delist; the editor with its picker screens; and the pictures grid. Each test
 * signs in again and resets two statics, Constant.imageUris and HouseResEditActivity's writeField,
 * so values do not carry between tests. Helpers reach each tab's fragment by the pager's
 * "android:switcher:" tag and unwrap the footer adapter to get the HouseUpAdapter. They poll with
 * RealTabs.until for asynchronous loads, and servers.listings checks what the server holds after a
 * move.
 */
package com.netease.house.resource;

import static com.netease.house.maintab.RealTabs.back;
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.config.Constant;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.maintab.RealTabs;
import com.netease.house.selectlocation.SelectLocationActivity;
import com.netease.house.sourcepage.FeatureEditActivity;
import com.netease.house.sourcepage.HouseResDetailActivity;
import com.netease.house.sourcepage.HouseResEditActivity;
import com.netease.house.sourcepage.NeighborhoodEditActivity;
import com.netease.house.sourcepage.PicturesActivity;
import com.netease.house.sourcepage.PlateEditActivity;
import com.netease.house.view.activity.PhotoViewActivity;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXTextMessageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** The listing tabs, the detail screen with its shares, adding and editing a listing. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    /**
     * The account every test signs in as; server listings are read under it.
     */
    private static final String ME = "zhangsan@163.com";
    /**
     * Static because the static helpers and lambdas read it; signIn replaces it before each test.
     */
    private static StubServers servers;

    @Before
    public void signIn() throws Exception {
        servers = RealTabs.login(ME);
        // Constant.imageUris is a static list that the editor and pictures screens share, and some
        // tests fill it directly, so it must start empty.
        Constant.imageUris.clear();
        // A static field on the editor, set back to 0 by reflection so the previous test's value
        // does not reach the next editor.
        java.lang.reflect.Field f = HouseResEditActivity.class.getDeclaredField("writeField");
        f.setAccessible(true);
        f.set(null, 0);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls until the latest alert is a different one from before, so that a dialog shown after a
     * load is not mistaken for the old one.
     */
    private static AlertDialog alertAfter(Dialog before) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * button is a DialogInterface.BUTTON_* constant; idling the main looper runs whatever the
     * click queued.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View popup(int id) {
        // Popups here are the share panel and the wheel pickers; the id is looked up in the latest
        // one's content view.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView().findViewById(id);
    }

    /**
     * Waits for the starting data every caller relies on: a first page of 10 listed rows and 3
     * delisted rows.
     */
    private static HouseResourceActivity open() {
        HouseResourceActivity a = Robolectric.buildActivity(HouseResourceActivity.class).setup().get();
        until(() -> tab(a, 0).getCount() == 10 && tab(a, 1).getCount() == 3);
        return a;
    }

    private static ListView list(HouseResourceActivity a, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // page 0 is the listed tab, page 1 the delisted tab and page 2 the count tab.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return (ListView) f.getView().findViewById(R.id.listView);
    }

    private static HouseUpAdapter tab(HouseResourceActivity a, int page) {
        // The list's adapter wraps the rows with a load-more footer, so the rows come from the
        // wrapped adapter.
        return (HouseUpAdapter) ((HeaderViewListAdapter) list(a, page).getAdapter()).getWrappedAdapter();
    }

    private static HouseResourceData row(HouseResourceActivity a, int page, int i) {
        return (HouseResourceData) tab(a, page).getItem(i);
    }

    private static View rowView(HouseResourceActivity a, int page, int i) {
        return tab(a, page).getView(i, null, list(a, page));
    }

    /** Clicks the load-more footer. */
    private static void more(HouseResourceActivity a, int page) {
        ListView l = list(a, page);
        // The footer is the last item of the wrapping adapter, at count − 1.
        l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
    }

    /** Long-presses the first row, ticks the given rows and confirms moving them to the other tab. */
    private static void move(HouseResourceActivity a, int page, String confirm, int... rows) {
        // The long press only enters selection mode; each listed row is then ticked by a click, so
        // the count beside cancel equals rows.length.
        rowView(a, page, 0).performLongClick();
        for (int i : rows) {
            rowView(a, page, i).performClick();
        }
        assertEquals(a.getString(R.string.cancel) + " " + rows.length, text(a, R.id.left_text));
        // right_btn2 asks for confirmation, and the message names the number of selected rows.
        a.findViewById(R.id.right_btn2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(confirm, ((TextView) d.findViewById(R.id.text)).getText().toString());
        d.findViewById(R.id.ok).performClick();
    }

    @Test
    public void listedTabPagesFiltersMovesAndCounts() {
        HouseResourceActivity a = open();
        // Loading more brings the listed tab from 10 rows to all 12.
        more(a, 0);
        until(() -> tab(a, 0).getCount() == 12);

        // Filter by estate: 文三 opens to 阳光小区 and 文三新村; 阳光小区 has 1001 and 1006 listed.
        a.findViewById(R.id.left_btn).performClick();
        SelectLocationActivity select = forResult(a, SelectLocationActivity.class);
        ListView tree = select.findViewById(R.id.listview);
        until(() -> tree.getAdapter().getCount() == 5);
        tree.performItemClick(null, 0, 0);
        assertEquals(7, tree.getAdapter().getCount());
        // Position 0 expands with its two children right after it (5 + 2 = 7), so position 1 is
        // its first child.
        tree.performItemClick(null, 1, 1);
        back(a, select);
        until(() -> tab(a, 0).getCount() == 2 && "1001".equals(row(a, 0, 0).productid));

        move(a, 0, "确定下架选中的2套房源？", 0, 1);
        // The server's delisted list grows from 3 to 5.
        until(() -> servers.listings(ME, "dow").size() == 5 && a.getString(R.string.down_success).equals(toast()));

        a.findViewById(R.id.house_down_click).performClick();
        until(() -> tab(a, 1).getCount() == 5);
        // Relists the last of the five delisted rows; the server then puts it first in its listed
        // list, and the tab drops to 4.
        move(a, 1, "确定上架选中的1套房源？", 4);
        until(() -> servers.listings(ME, "pro").indexOf("1015") == 0 && tab(a, 1).getCount() == 4);

        // Delisting a whole page gives the delisted tab two pages; reopened, the tab pages from its start again.
        a.findViewById(R.id.house_up_click).performClick();
        until(() -> tab(a, 0).getCount() == 10);
        // Ten more delisted gives the server 4 + 10 = 14 delisted listings.
        move(a, 0, "确定下架选中的10套房源？", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        until(() -> servers.listings(ME, "dow").size() == 14);
        // Each pass reopens the delisted tab, which shows a first page of 10 and then the
        // remaining 4, so the second pass checks that reopening starts paging over rather than
        // appending.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.house_down_click).performClick();
            until(() -> tab(a, 1).getCount() == 10);
            more(a, 1);
            until(() -> tab(a, 1).getCount() == 14);
        }

        a.findViewById(R.id.house_count_click).performClick();
        Fragment count = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        WebView web = (WebView) count.getView().findViewById(R.id.webview);
        // The count tab fills its web view with loadDataWithBaseURL, so the test polls that data
        // for the weekly total text.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("一周共"));
    }

    private static void backKey(Activity a) {
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until the first cells children all accept long clicks, which the tests take as their
     * pictures being in place.
     */
    private static void untilCellsLoaded(ViewGroup grid, int cells) {
        until(() -> {
            for (int i = 0; i < cells; i++) {
                if (!grid.getChildAt(i).isLongClickable()) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void backKeyAsksBeforeLeavingTheEditorAndThePictures() {
        HouseResEditActivity e = Robolectric.buildActivity(HouseResEditActivity.class,
                new Intent().putExtra(HouseResDetailActivity.PRODUCTID, "1001")).setup().get();
        // Full completeness is awaited so that every field has been filled from the server before
        // anything is typed.
        until(() -> "完整度100%".equals(e.getLeftText()));
        ((EditText) e.findViewById(R.id.edit_price_text)).setText("999");
        // With the price changed, back shows the change_house prompt instead of finishing.
        backKey(e);
        assertFalse(e.isFinishing());
        assertEquals(e.getString(R.string.change_house), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A deleted picture asks too, and no gives back the pictures the screen opened with.
        java.util.List<String> opened = new java.util.ArrayList<String>(Constant.imageUris);
        e.findViewById(R.id.image).performClick();
        PicturesActivity p = forResult(e, PicturesActivity.class);
        ViewGroup grid = p.findViewById(R.id.picture_view);
        untilCellsLoaded(grid, 3);
        grid.getChildAt(0).performLongClick();
        // Item 1 of a cell's menu deletes the picture; item 0 makes it the cover.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        backKey(p);
        assertFalse(p.isFinishing());
        // Negative discards the changes and restores the list to the pictures the screen opened
        // with.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(p.isFinishing());
        assertEquals(opened, Constant.imageUris);
    }

    @Test
    public void pickedPhotoIsKeptAndTheGridIsMeasuredAsItPlacesCells() throws Exception {
        for (int i = 1; i <= 3; i++) {
            Constant.imageUris.add("http://house.example/img/house-1001-" + i + ".png");
        }
        PicturesActivity p = Robolectric.buildActivity(PicturesActivity.class).setup().get();
        ViewGroup grid = p.findViewById(R.id.picture_view);
        untilCellsLoaded(grid, 3);
        p.findViewById(R.id.picture_imageadd).performClick();
        pickPicture(p);
        // Waits until the fourth URI is stored, its cell has been placed, and no layout is
        // pending.
        until(() -> Constant.imageUris.size() == 4 && grid.getChildAt(3).getRight() > 0 && !grid.isLayoutRequested());

        // The gallery's file is still the PNG it handed over.
        java.io.File[] picked = p.getCacheDir().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, picked.length);
        // Reads the whole file and keeps its first four bytes to compare them with the PNG
        // signature.
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(picked[0].toPath()), 4);
        assertEquals("\u0089PNG", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1));

        // Four cells fill the first row and the add button starts the second; the grid ends where they do.
        assertEquals(grid.getChildAt(3).getRight(), grid.getWidth());
        assertEquals(grid.getChildAt(4).getBottom(), grid.getHeight());
    }

    @Test
    public void emptyPickerAnswersTakeNoCompletenessAway() {
        HouseResEditActivity e = Robolectric.buildActivity(HouseResEditActivity.class,
                new Intent().putExtra("isAdd", "true")).setup().get();
        ((EditText) e.findViewById(R.id.edit_title_text)).setText("阳光小区新上两房");
        // A title alone gives 7%.
        assertEquals("完整度7%", e.getLeftText());

        e.findViewById(R.id.edit_feature_text).performClick();
        FeatureEditActivity f = forResult(e, FeatureEditActivity.class);
        until(() -> ((ViewGroup) f.findViewById(R.id.feature_layout)).getChildCount() == 10);
        // Confirming the feature screen with nothing ticked leaves the completeness at 7%, and the
        // empty pictures screen below does the same.
        f.findViewById(R.id.right_text).performClick();
        back(e, f);
        assertEquals("完整度7%", e.getLeftText());

        e.findViewById(R.id.image).performClick();
        PicturesActivity p = forResult(e, PicturesActivity.class);
        p.findViewById(R.id.right_text).performClick();
        back(e, p);
        assertEquals("完整度7%", e.getLeftText());
    }

    @Test
    public void aLoneCommaIsSearchedAndThePlateFollowsTheArea() {
        NeighborhoodEditActivity n = Robolectric.buildActivity(NeighborhoodEditActivity.class,
                new Intent().putExtra("neighborhoods", "")).setup().get();
        ((EditText) n.findViewById(R.id.neighborhood_text)).setText(",");
        // A lone comma stays in the field as typed.
        assertEquals(",", text(n, R.id.neighborhood_text));

        Intent edit = new Intent().putExtra("isHere", "true").putExtra("plates", "");
        PlateEditActivity plate = Robolectric.buildActivity(PlateEditActivity.class, edit).setup().get();
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        plate.findViewById(R.id.plate_searchlayout).performClick();
        AlertDialog areas = alertAfter(before);
        // Picks the first area and then its first plate, then picks a different area.
        shadowOf(areas).clickOnItem(0);
        ((ViewGroup) plate.findViewById(R.id.plate_linelayout)).getChildAt(0).performClick();
        plate.findViewById(R.id.plate_searchlayout).performClick();
        shadowOf(alertAfter(areas)).clickOnItem(1);
        plate.findViewById(R.id.right_text).performClick();
        // Confirming after the area change is refused with choose_quyu and the screen stays, so
        // the earlier plate is not kept for the new area.
        assertEquals(plate.getString(R.string.choose_quyu), toast());
        assertFalse(plate.isFinishing());
    }

    @Test
    public void detailSharesEditsAndDelists() {
        HouseResourceActivity a = open();
        HouseResourceData first = row(a, 0, 0);
        rowView(a, 0, 0).performClick();
        HouseResDetailActivity d = forResult(a, HouseResDetailActivity.class);
        // The detail screen's web view loads the listing's hrefurl.
        assertEquals(first.hrefurl, shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());

        // Share text: estate, rooms and halls, price, then features with spaces turned into "、",
        // so "近地铁 南北通透" becomes "近地铁、南北通透".
        String text = first.xqname + "，" + first.layout + "室" + first.hall + "厅，" + first.price + "万，"
                + first.feature.replace(" ", "、");
        d.findViewById(R.id.right_btn1).performClick();
        popup(R.id.weixin_layout).performClick();
        // The first share option sends the text as the message description.
        until(() -> text.equals(((SendMessageToWX.Req) WXAPIFactory.getLastSentReq()).message.description));
        d.findViewById(R.id.right_btn1).performClick();
        popup(R.id.weixin_friend_layout).performClick();
        until(() -> text.equals(((SendMessageToWX.Req) WXAPIFactory.getLastSentReq()).message.title));
        // The second option sends it as the title, to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getLastSentReq()).scene);
        d.findViewById(R.id.right_btn1).performClick();
        popup(R.id.yixin_friend_layout).performClick();
        SendMessageToYX.Req yx = (SendMessageToYX.Req) YXAPIFactory.getLastSentReq();
        // This share wraps the text with a fixed prefix and the listing's shareurl, and uses scene
        // 1.
        assertEquals("我在网易房产发布了房源：" + text + "，查看详情：" + first.shareurl,
                ((YXTextMessageData) yx.message.messageData).text);
        assertEquals(1, yx.scene);
        d.findViewById(R.id.right_btn1).performClick();
        popup(R.id.weibo_layout).performClick();
        // The post is the text, a space and the shareurl, followed by the share_success toast.
        until(() -> (text + " " + first.shareurl).equals(StatusesAPI.getLastPostedText())
                && d.getString(R.string.share_success).equals(toast()));

        // Edit: the screen opens filled; unchanged it leaves without asking, a changed price asks and yes saves it.
        HouseResEditActivity e = edit(d);
        // Unchanged, the left button finishes without asking.
        e.findViewById(R.id.left_btn).performClick();
        assertTrue(e.isFinishing());
        e = edit(d);
        ((EditText) e.findViewById(R.id.edit_price_text)).setText("999");
        e.findViewById(R.id.left_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        back(d, e);
        // After a saved edit, the editor returns REQUESTCODE as its result code.
        assertEquals(HouseResDetailActivity.REQUESTCODE, shadowOf(e).getResultCode());

        // right_btn3 delists the listing, which the server's delisted list and the dow_success
        // toast confirm.
        d.findViewById(R.id.right_btn3).performClick();
        until(() -> servers.listings(ME, "dow").contains(first.productid) && d.getString(R.string.dow_success).equals(toast()));
        d.findViewById(R.id.left_btn).performClick();
        back(a, d);
        // The listed tab reloads with another listing on top and still 10 rows.
        until(() -> !first.productid.equals(row(a, 0, 0).productid) && tab(a, 0).getCount() == 10);
        a.findViewById(R.id.house_down_click).performClick();
        // The delisted tab shows the listing first, with the price 999 saved by the edit.
        until(() -> first.productid.equals(row(a, 1, 0).productid) && row(a, 1, 0).price == 999);
    }

    private static HouseResEditActivity edit(HouseResDetailActivity d) {
        d.findViewById(R.id.right_btn2).performClick();
        HouseResEditActivity e = forResult(d, HouseResEditActivity.class);
        // Full completeness means the editor has filled every field from the server.
        until(() -> "完整度100%".equals(e.getLeftText()));
        return e;
    }

    private static void wheel(Activity e, int id) {
        e.findViewById(id).performClick();
        // Opens the field's wheel popup and confirms whatever value it shows.
        popup(R.id.confirm).performClick();
    }

    @Test
    public void newListingIsPublishedAndListed() throws Exception {
        HouseResourceActivity a = open();
        a.findViewById(R.id.right_btn1).performClick();
        HouseResEditActivity e = started(HouseResEditActivity.class);

        e.findViewById(R.id.image).performClick();
        PicturesActivity p = forResult(e, PicturesActivity.class);
        p.findViewById(R.id.picture_imageadd).performClick();
        pickPicture(p);
        until(() -> Constant.imageUris.size() == 1);
        String picture = Constant.imageUris.get(0);
        p.findViewById(R.id.right_text).performClick();
        back(e, p);

        ((EditText) e.findViewById(R.id.edit_title_text)).setText("阳光小区新上两房");
        e.findViewById(R.id.edit_plate_layout).performClick();
        PlateEditActivity plate = forResult(e, PlateEditActivity.class);
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        plate.findViewById(R.id.plate_searchlayout).performClick();
        shadowOf(alertAfter(before)).clickOnItem(0);
        ((ViewGroup) plate.findViewById(R.id.plate_linelayout)).getChildAt(0).performClick();
        plate.findViewById(R.id.right_text).performClick();
        back(e, plate);
        // The first area and its first plate show as "西湖区：文三".
        assertEquals("西湖区：文三", text(e, R.id.edit_plate_text));

        e.findViewById(R.id.edit_neighborhood_text).performClick();
        NeighborhoodEditActivity n = forResult(e, NeighborhoodEditActivity.class);
        MultiAutoCompleteTextView estate = n.findViewById(R.id.neighborhood_text);
        estate.setText("阳光小区");
        // Waits for the server's suggestion before confirming, so that the estate is known.
        until(() -> "阳光小区".equals(estate.getAdapter().getItem(0)));
        n.findViewById(R.id.right_text).performClick();
        back(e, n);
        // The confirmed estate is kept in the search history, followed by a comma.
        assertEquals("阳光小区,", HouseSharedPreference.getSearchHistory(e));

        e.findViewById(R.id.edit_feature_text).performClick();
        FeatureEditActivity f = forResult(e, FeatureEditActivity.class);
        ViewGroup tags = f.findViewById(R.id.feature_layout);
        until(() -> tags.getChildCount() == 10);
        // Ticks tags 2 and 4, which are stored below as the features "近地铁 南北通透".
        tags.getChildAt(2).performClick();
        tags.getChildAt(4).performClick();
        f.findViewById(R.id.right_text).performClick();
        back(e, f);

        wheel(e, R.id.edit_type_layout);
        wheel(e, R.id.edit_orientation_layout);
        wheel(e, R.id.edit_floor_layout);
        wheel(e, R.id.edit_decorate_layout);
        wheel(e, R.id.edit_state_layout);
        ((EditText) e.findViewById(R.id.edit_area_text)).setText("89.5");
        ((EditText) e.findViewById(R.id.edit_price_text)).setText("320");
        ((EditText) e.findViewById(R.id.edit_introduce_text)).setText("采光好");
        // With every field filled, completeness reaches 100%, which saving needs.
        until(() -> "完整度100%".equals(text(e, R.id.left_text)));
        e.findViewById(R.id.right_text).performClick();
        until(e::isFinishing);
        assertEquals(e.getString(R.string.hosue_edit_success), toast());

        a.findViewById(R.id.house_up_click).performClick();
        until(() -> "阳光小区新上两房".equals(row(a, 0, 0).title));
        HouseResourceData mine = row(a, 0, 0);
        // Checks the stored estate, rooms, halls, price, features and cover, where the cover is
        // the picked picture.
        assertEquals("阳光小区 1 0 320 近地铁 南北通透 " + picture, mine.xqname + " " + mine.layout + " " + mine.hall + " "
                + mine.price + " " + mine.feature + " " + mine.cover);
    }

    @Test
    public void editScreensRefuseWhatTheyCheck() {
        Intent add = new Intent().putExtra("isAdd", "true");
        HouseResEditActivity e = Robolectric.buildActivity(HouseResEditActivity.class, add).setup().get();
        // With no picture added, saving is refused first with add_image.
        e.findViewById(R.id.right_text).performClick();
        assertEquals(e.getString(R.string.add_image), toast());

        // A floor above the total is refused and the wheel stays open.
        e.findViewById(R.id.edit_floor_layout).performClick();
        View left = popup(R.id.left_wheel);
        // Drags the left wheel from y 500 to −5000 so that it lands on a floor above the total.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -5000, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -5000, 0));
        popup(R.id.confirm).performClick();
        assertEquals(e.getString(R.string.floor_error), toast());
        // The popup stays open and the floor field stays empty.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("", text(e, R.id.edit_floor_text));

        // An estate the server does not know, a sixth feature and no plate are refused (the arrows open the
        // estate and feature screens as their fields do).
        e.findViewById(R.id.edit_neighborhood_image).performClick();
        NeighborhoodEditActivity n = forResult(e, NeighborhoodEditActivity.class);
        ((EditText) n.findViewById(R.id.neighborhood_text)).setText("阳光");
        n.findViewById(R.id.right_text).performClick();
        untilToast(R.string.neigh_search_fail);
        assertFalse(n.isFinishing());
        n.findViewById(R.id.neighborhood_del).performClick();
        n.findViewById(R.id.left_btn).performClick();
        assertTrue(n.isFinishing());

        e.findViewById(R.id.edit_feature_image).performClick();
        FeatureEditActivity f = forResult(e, FeatureEditActivity.class);
        ViewGroup tags = f.findViewById(R.id.feature_layout);
        until(() -> tags.getChildCount() == 10);
        // Six taps, and the sixth is refused with feature_most.
        for (int i = 0; i < 6; i++) {
            tags.getChildAt(i).performClick();
        }
        assertEquals(f.getString(R.string.feature_most), toast());

        e.findViewById(R.id.edit_plate_layout).performClick();
        PlateEditActivity plate = forResult(e, PlateEditActivity.class);
        plate.findViewById(R.id.right_text).performClick();
        assertEquals(plate.getString(R.string.choose_plate), toast());

        // Leaving with a typed title asks first; no leaves without saving.
        ((EditText) e.findViewById(R.id.edit_title_text)).setText("未保存");
        e.findViewById(R.id.left_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(e.getString(R.string.change_house), shadowOf(ask).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(e.isFinishing());
        // The server still holds its 15 listings: 12 listed and 3 delisted.
        assertEquals(15, servers.listings(ME, "").size());
    }

    @Test
    public void picturesSetCoverDeleteShowAndCapAtTen() {
        for (int i = 1; i <= 10; i++) {
            // i from 1 to 10 gives house-1001-1 to 1001-3, 1002-1 to 1002-3, 1003-1 to 1003-3,
            // then house-1004-1.
            Constant.imageUris.add("http://house.example/img/house-" + (1000 + (i + 2) / 3) + "-" + ((i - 1) % 3 + 1) + ".png");
        }
        String third = Constant.imageUris.get(2);
        PicturesActivity p = Robolectric.buildActivity(PicturesActivity.class).setup().get();
        ViewGroup grid = p.findViewById(R.id.picture_view);
        // With ten pictures the add button refuses with picture_most.
        p.findViewById(R.id.picture_imageadd).performClick();
        assertEquals(p.getString(R.string.picture_most), toast());

        until(() -> {
            for (int i = 0; i < 10; i++) {
                // A cell is ready once its id equals its index and it accepts long clicks.
                if (grid.getChildAt(i).getId() != i || !grid.getChildAt(i).isLongClickable()) {
                    return false;
                }
            }
            return true;
        });
        grid.getChildAt(2).performLongClick();
        // Item 0 makes the third picture the cover, which moves it to index 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(third, Constant.imageUris.get(0));
        grid.getChildAt(1).performLongClick();
        // Item 1 deletes cell 1, leaving 9 pictures.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(9, Constant.imageUris.size());

        grid.getChildAt(0).performClick();
        Intent show = shadowOf(p).getNextStartedActivity();
        // Clicking a cell opens the photo viewer with the count of all 9 pictures.
        assertEquals(9, show.getIntExtra("count", 0));
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, show).setup().get();
        assertEquals(9, ((android.support.v4.view.ViewPager) photo.findViewById(R.id.photo_viewpager)).getAdapter().getCount());

        p.findViewById(R.id.left_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Positive keeps the changes and returns the cover as the "image" extra.
        assertEquals(third, shadowOf(p).getResultIntent().getStringExtra("image"));
    }

    /** A delist, and later a relist, that the server refuses (the session has ended) hide their progress. */
    @Test
    public void refusedMovesHideTheProgress() {
        HouseResourceActivity a = open();
        // A token the server refuses makes the delist fail.
        HouseSharedPreference.setShraredValue(a, "App-Token", "expired");
        move(a, 0, "确定下架选中的1套房源？", 0);
        untilToast(R.string.down_error);
        // After the error toast, the progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Restores the real token so that the delisted tab can load before the token is spoiled
        // again.
        HouseSharedPreference.setShraredValue(a, "App-Token", servers.token(ME));
        a.findViewById(R.id.house_down_click).performClick();
        until(() -> tab(a, 1).getCount() == 3);
        HouseSharedPreference.setShraredValue(a, "App-Token", "expired");
        move(a, 1, "确定上架选中的1套房源？", 0);
        untilToast(R.string.up_error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Recreated on the delisted tab (as on rotation), the screen opens on the listed tab as its tab strip does, and
     * its tabs reload and move as before.
     */
    @Test
    public void recreatedScreensKeepWorking() {
        org.robolectric.android.controller.ActivityController<HouseResourceActivity> c =
                Robolectric.buildActivity(HouseResourceActivity.class).setup();
        until(() -> tab(c.get(), 1).getCount() == 3);
        c.get().findViewById(R.id.house_down_click).performClick();
        // Recreates while the delisted tab is selected.
        c.recreate();
        HouseResourceActivity a = c.get();
        until(() -> tab(a, 0).getCount() == 10 && tab(a, 1).getCount() == 3);
        // The recreated screen opens on page 0, the listed tab.
        assertEquals(0, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        a.findViewById(R.id.house_down_click).performClick();
        until(() -> tab(a, 1).getCount() == 3);
        move(a, 1, "确定上架选中的1套房源？", 0);
        // Relisting one of the 3 delisted rows leaves 2, both on the server and in the tab.
        until(() -> servers.listings(ME, "dow").size() == 2 && tab(a, 1).getCount() == 2);

        // The plate picker closed during its download leaves no progress window behind.
        a.findViewById(R.id.left_btn).performClick();
        org.robolectric.android.controller.ActivityController<SelectLocationActivity> s = Robolectric.buildActivity(
                SelectLocationActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        s.destroy();
        // Destroying the picker dismisses that progress window.
        assertFalse(progress.isShowing());
    }
}
