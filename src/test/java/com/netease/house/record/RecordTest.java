/*
 * Drives the follow-up records screens under Robolectric: the records tab list, the add/edit
 * screen and the single-record view screen. It checks that added, edited and deleted records reach
 * the database and come back when the tab is opened again. Each test starts from a cleared
 * database singleton. openTab waits for the list adapter, add walks the add screen and hands its
 * result back to the tab, and row reads one row's content through the adapter. Assertions on row
 * order expect the tab to list later record times first.
 */
package com.netease.house.record;

import static com.netease.house.maintab.RealTabs.back;
import static com.netease.house.maintab.RealTabs.forResult;
import static com.netease.house.maintab.RealTabs.text;
import static com.netease.house.maintab.RealTabs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.database.OperateDataBase;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The records tab, adding, viewing, editing and deleting follow-up records. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Clears the static instance by reflection so that the next OperateDataBase.getInstance call
     * belongs to this test's application; without it a test could see records stored by an earlier
     * one.
     */
    @Before
    public void freshDatabase() throws Exception {
        // The app keeps one OperateDataBase per process; each test has a new application.
        java.lang.reflect.Field f = OperateDataBase.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        // The null target is allowed because the field is static; the null value leaves no
        // instance behind for the next lookup.
        f.set(null, null);
    }

    /**
     * Runs the activity through setup, then polls until the list has an adapter, so callers can
     * read rows and counts straight away.
     */
    private static RecordActivity openTab() {
        RecordActivity tab = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ListView list = tab.findViewById(R.id.listview);
        until(() -> list.getAdapter() != null);
        return tab;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    private static String row(Activity a, int position) {
        ListView lv = list(a);
        // Asks the adapter for a fresh view at the position, with no view to reuse, so rows can be
        // read even if they are not laid out on screen.
        TextView content = lv.getAdapter().getView(position, null, lv).findViewById(R.id.content);
        return content.getText().toString();
    }

    /** Add screen from the tab's add button: type, optional date one day ahead, content, save. */
    private static void add(RecordActivity tab, int type, String content, boolean tomorrow) {
        // The tab's first right button starts the add screen, and forResult hands back that
        // started activity so the test can drive it.
        tab.findViewById(R.id.right_btn1).performClick();
        AddRecordActivity add = forResult(tab, AddRecordActivity.class);
        // type is the view id of one of the record type choices, such as R.id.tel or R.id.meeting.
        add.findViewById(type).performClick();
        if (tomorrow) {
            add.findViewById(R.id.rl_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar c = Calendar.getInstance();
            // Calendar.add rolls over month and year, so the last day of a month becomes the first
            // day of the next.
            c.add(Calendar.DAY_OF_MONTH, 1);
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs whatever the positive button queued on the main thread before the content is
            // typed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) add.findViewById(R.id.record_content)).setText(content);
        // right_btn1 saves, and back then delivers the add screen's result to the tab.
        add.findViewById(R.id.right_btn1).performClick();
        back(tab, add);
    }

    @Test
    public void addTwoEditOneDeleteOneAndKeepThem() {
        RecordActivity tab = openTab();
        add(tab, R.id.tel, "call Li", false);
        add(tab, R.id.meeting, "meet Wang", true);
        // The record dated a day ahead sorts above the undated one, so it is row 0 and the first
        // record added is row 1.
        until(() -> list(tab).getCount() == 2);
        assertEquals("meet Wang", row(tab, 0));
        assertEquals("call Li", row(tab, 1));

        // View the older one and edit it: the add screen opens on its content and type.
        shadowOf(list(tab)).performItemClick(1);
        MyRecordActivity show = forResult(tab, MyRecordActivity.class);
        assertEquals("call Li", text(show, R.id.content));
        assertEquals(show.getString(R.string.tel), text(show, R.id.state));
        // right_btn2 on the view screen opens the add screen again, filled from the record being
        // shown.
        show.findViewById(R.id.right_btn2).performClick();
        AddRecordActivity edit = forResult(show, AddRecordActivity.class);
        EditText content = edit.findViewById(R.id.record_content);
        assertEquals("call Li", content.getText().toString());
        content.setText("called Li back");
        edit.findViewById(R.id.right_btn1).performClick();
        // The edit's result goes to the view screen, which shows the new content with the type
        // unchanged.
        back(show, edit);
        assertEquals("called Li back", text(show, R.id.content));
        assertEquals(show.getString(R.string.tel), text(show, R.id.state));
        show.findViewById(R.id.left_btn).performClick();
        back(tab, show);
        // Polls because the tab refreshes only after the view screen's result arrives; the row
        // stays at position 1 since editing did not change its date.
        until(() -> "called Li back".equals(row(tab, 1)));

        // Delete the newer one.
        shadowOf(list(tab)).performItemClick(0);
        MyRecordActivity del = forResult(tab, MyRecordActivity.class);
        // right_btn1 on the view screen deletes the record, which is shown by the toast and the
        // count falling from 2 to 1.
        del.findViewById(R.id.right_btn1).performClick();
        back(tab, del);
        assertEquals(del.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        until(() -> list(tab).getCount() == 1);

        // The tab opened anew reads the same records back.
        RecordActivity again = openTab();
        assertEquals(1, list(again).getCount());
        assertEquals("called Li back", row(again, 0));
    }

    @Test
    public void addScreenRefusesNoTypeAndBlankContent() {
        AddRecordActivity add = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        // Saving before any type is picked is refused with the input_record_type toast.
        add.findViewById(R.id.right_btn1).performClick();
        assertEquals(add.getString(R.string.input_record_type), ShadowToast.getTextOfLatestToast());

        // Back asks whether to save; saving blank content is refused and the screen stays.
        add.findViewById(R.id.sign).performClick();
        ((EditText) add.findViewById(R.id.record_content)).setText("   ");
        // A full back press is a down event then an up event; instead of finishing, the screen
        // shows its save prompt.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // ok tries to save, and content made only of spaces counts as blank.
        ask.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.input_record_content), ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isShowing());
        assertFalse(add.isFinishing());

        // Declining closes the screen without a result and nothing is stored.
        add.findViewById(R.id.left_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertTrue(OperateDataBase.getInstance(add).queryAllRecord().isEmpty());
    }

    @Test
    public void todayButtonSelectsTodaysLatestRecord() {
        OperateDataBase db = OperateDataBase.getInstance(RuntimeEnvironment.getApplication());
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        String[] texts = {"yesterday", "today", "tomorrow"};
        for (int i = 0; i < 3; i++) {
            Record r = new Record();
            // For i = 0, 1, 2 the times are now minus a day, now, and now plus a day, matching the
            // texts.
            r.setTime(System.currentTimeMillis() + (i - 1) * day);
            r.setContent(texts[i]);
            r.setState(i);
            db.insertRecord(r);
        }
        RecordActivity tab = openTab();
        // Later times come first, so the order is tomorrow, today, yesterday.
        assertEquals("tomorrow", row(tab, 0));
        // right_btn2 selects the latest record dated today, which is position 1 in that order.
        tab.findViewById(R.id.right_btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(tab).getSelectedItemPosition());
    }
}
