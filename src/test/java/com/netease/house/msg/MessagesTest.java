/*
 * Drives the message tab, a one-to-one chat and the assistant chat through Robolectric, against a
 * stub backend that RealTabs.login starts and signs the agent into. openTabs must run before rows
 * and swipe, because both read the list it stores. swipe returns the intent that a tap started,
 * and each test hands that intent to Robolectric.buildActivity to open the chat itself. Refusals
 * come from storing a stale sign-in with token and end when servers.token is stored back, so the
 * order of token calls decides which requests the backend refuses. Asynchronous loads are awaited
 * through RealTabs.until or untilToast.
 */
package com.netease.house.msg;

import static com.netease.house.maintab.RealTabs.started;
import static com.netease.house.maintab.RealTabs.text;
import static com.netease.house.maintab.RealTabs.until;
import static com.netease.house.maintab.RealTabs.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.house.R;
import com.netease.house.config.Constant;
import com.netease.house.config.HouseSharedPreference;
import com.netease.house.maintab.RealTabs;
import com.netease.house.maintab.TabMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** The message tab, a chat and the assistant's messages, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.NoSandbox.class})
public class MessagesTest {
    // The agent account that RealTabs.login signs in; it is also the first key of every
    // servers.messages and servers.token lookup.
    private static final String ME = "zhangsan@163.com";

    @Before
    public void freshStart() {
        // Reset before each test so that the value 1 set by the assistant test cannot carry into
        // later tests in the same run.
        Constant.ergeSeenTime = 0; // static: as when the app starts
    }

    // Set by openTabs; tests that never call it leave this and list null, so rows and swipe work
    // only after openTabs.
    private ActivityController<TabMainActivity> tabs;
    private ListView list;

    /** The message tab once its conversations have loaded. */
    private void openTabs(int rows) throws Exception {
        // setup drives the main tabs through create, start and resume, so the message tab's load
        // has already begun before the wait.
        tabs = Robolectric.buildActivity(TabMainActivity.class).setup();
        // The list lives in the activity the tab host embeds, so it is reached through the local
        // activity manager rather than the main activity's own views.
        list = tabs.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView);
        // The child count is checked as well because rows and swipe read laid-out children; with
        // an adapter set but no layout yet, getChildAt would return null.
        until(() -> list.getAdapter() != null && list.getCount() == rows && list.getChildCount() == rows);
    }

    /** Each row as name:badge ("-" when the badge is hidden). */
    private String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The badge's visibility, not its text, decides whether a count is written.
            TextView badge = list.getChildAt(i).findViewById(R.id.message_popo);
            // Appends the name, a colon, then either the badge text or "-", and a space; a hidden
            // badge on the first row gives "小二哥:-".
            b.append(((TextView) list.getChildAt(i).findViewById(R.id.message_name)).getText()).append(':')
                    .append(badge.getVisibility() == View.VISIBLE ? badge.getText() : "-").append(' ');
        }
        // trim drops the space after the last row so the whole string can be compared in one
        // assertion.
        return b.toString().trim();
    }

    /** A finger moving across row i from x to x2; a move of at most 5 px is a tap. */
    private Intent swipe(int i, float x, float x2) {
        // Both events go to the row itself at height 10, so the row's own touch handling decides
        // between a tap and a swipe.
        View row = list.getChildAt(i);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        // swipe(2, 100, 103) moves 3 px, a tap that starts a chat; swipe(1, 200, 100) moves 100 px
        // left, starts nothing and so returns null.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, 10, 0));
        // Pops the next started activity from the application's queue, so each started intent is
        // returned once, and null comes back when nothing started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The messages a chat list shows, oldest first. */
    private static List<String> texts(ListView chat) {
        List<String> l = new ArrayList<String>();
        // Starts at position 1, so the item at position 0 is never read.
        for (int i = 1; i < chat.getCount(); i++) {
            Object item = chat.getItemAtPosition(i);
            // Items are read as either MsgDetailData or ErgeData; any other item type would fail
            // the cast.
            l.add(item instanceof MsgDetailData ? ((MsgDetailData) item).content : ((ErgeData) item).content);
        }
        return l;
    }

    private static String last(List<String> l) {
        // Throws on an empty list, so callers first wait for a count.
        return l.get(l.size() - 1);
    }

    /** The sign-in as stored; a stale one makes the backend refuse with "请先登录". */
    private static void token(String token) {
        // Written under the key the app reads its sign-in from; after "stale", requests are
        // refused until servers.token(ME) is stored back.
        HouseSharedPreference.setShraredValue(RuntimeEnvironment.getApplication(), "App-Token", token);
    }

    @Test
    public void conversationsWithUnreadCountsOpenAChatAndSwipeToDelete() throws Exception {
        // The returned stub backend is what later assertions read conversations from.
        StubServers servers = RealTabs.login(ME);
        openTabs(4);
        // The badges 1, 1 and 2 sum to the 4 on the tab's unread counter below; the first row
        // shows no badge.
        assertEquals("小二哥:- 刘先生:1 王先生:1 陈女士:2", rows());
        assertEquals("4", TabMainActivity.unMsgNum.getText().toString());

        // A tap opens the chat, which marks the messages read.
        ListView chat = Robolectric.buildActivity(ChatActivity.class, swipe(2, 100, 103)).setup().get()
                .findViewById(R.id.chat_listview);
        until(() -> chat.getAdapter() != null);
        // The current adapter is kept so that the wait below can tell a reload apart from the list
        // already shown.
        Object shown = list.getAdapter();
        // Pausing and resuming the main tabs makes the message tab load its conversations again.
        tabs.pause().resume();
        // Waiting for a different adapter stops the old list from passing the check; the tapped
        // third row now has no badge.
        until(() -> list.getAdapter() != shown && rows().equals("小二哥:- 刘先生:1 王先生:- 陈女士:2"));
        // With the read row cleared, the counter falls from 4 to 3, the sum of the remaining
        // badges 1 and 2.
        assertEquals("3", TabMainActivity.unMsgNum.getText().toString());

        // A left swipe shows the row's delete button; the conversation goes from the list and the backend.
        assertNull(swipe(1, 200, 100));
        list.getChildAt(1).findViewById(R.id.message_deletebtn).performClick();
        // 王先生 takes over the row that showed 刘先生's badge.
        until(() -> list.getCount() == 3 && rows().equals("小二哥:- 王先生:- 陈女士:2"));
        assertEquals(tabs.get().getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // null means the backend no longer holds the conversation keyed u10003 that row 1 showed.
        assertNull(servers.messages(ME, "u10003"));
    }

    @Test
    public void deletesRemoveTheTappedConversationsAndOnlyWhenTheBackendDid() throws Exception {
        StubServers servers = RealTabs.login(ME);
        openTabs(4);
        // From here on the backend refuses requests until the token is stored back.
        token("stale");
        swipe(1, 200, 100);
        list.getChildAt(1).findViewById(R.id.message_deletebtn).performClick();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The rows are unchanged, so a refused delete removes nothing from the list.
        assertEquals("小二哥:- 刘先生:1 王先生:1 陈女士:2", rows());
        assertNotNull(servers.messages(ME, "u10003"));

        // Two rows deleted one after the other; both answers are in before the first is shown.
        token(servers.token(ME));
        // Row 1's delete button is still showing from the earlier swipe, so it is clicked again
        // without a new swipe.
        list.getChildAt(1).findViewById(R.id.message_deletebtn).performClick();
        swipe(2, 200, 100);
        list.getChildAt(2).findViewById(R.id.message_deletebtn).performClick();
        // Blocks the test thread so that both delete requests can be answered before the wait
        // below lets their results reach the list.
        Thread.sleep(1000);
        until(() -> list.getCount() == 2 && list.getChildCount() == 2);
        // Both results came in while the list still held four rows, yet the two tapped
        // conversations are the ones removed, here and on the backend below.
        assertEquals("小二哥:- 陈女士:2", rows());
        assertNull(servers.messages(ME, "u10003"));
        assertNull(servers.messages(ME, "u10001"));
    }

    @Test
    public void aChatWhoseFirstLoadWasRefusedTakesAPushOrASendAndKeepsARefusedDelete() throws Exception {
        StubServers servers = RealTabs.login(ME);
        // The chat is opened straight from an intent carrying the customer's id and name, without
        // the tab.
        Intent intent = new Intent().putExtra("userSource", "u10002").putExtra("username", "陈女士");
        token("stale");
        // Created while the token is stale, so its first load is refused and the list has no
        // messages yet.
        ActivityController<ChatActivity> pushed = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        token(servers.token(ME));
        // The push topic for the app makes the chat load again, now signed in.
        pushed.get().sendBroadcast(new Intent("house.163.com_G6").putExtra("topic", "house.163.com_specify"));
        ListView lv = pushed.get().findViewById(R.id.chat_listview);
        // 10 messages is the first page of this conversation.
        until(() -> lv.getAdapter() != null && texts(lv).size() == 10);
        assertEquals("请问停车方便吗？", last(texts(lv)));
        pushed.pause();

        token("stale");
        ShadowToast.reset();
        // A second chat for the same customer, again with its first load refused.
        ChatActivity sent = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        token(servers.token(ME));
        ((EditText) sent.findViewById(R.id.et_sendmessage)).setText("车位充足");
        sent.findViewById(R.id.btn_send).performClick();
        ListView sentLv = sent.findViewById(R.id.chat_listview);
        // The list holds just the sent message, so a chat whose load was refused still shows what
        // it sends.
        until(() -> sentLv.getAdapter() != null && texts(sentLv).size() == 1);
        assertEquals("车位充足", last(texts(sentLv)));

        token("stale");
        ShadowToast.reset();
        // right_btn1 asks for confirmation first; the positive button then sends the delete while
        // the token is stale.
        sent.findViewById(R.id.right_btn1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete keeps the chat open, unlike the accepted delete in the chat-pages
        // test, which finishes it.
        assertFalse(sent.isFinishing());
        // The backend keeps messages as "sender: text", and the sent one is still there under the
        // agent.
        assertEquals("agent: 车位充足", last(servers.messages(ME, "u10002")));
    }

    @Test
    public void aPushDuringAPullAddsEachPageOnce() throws Exception {
        StubServers servers = RealTabs.login(ME);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userSource", "u10002").putExtra("username", "陈女士")).setup().get();
        ListView lv = chat.findViewById(R.id.chat_listview);
        until(() -> lv.getAdapter() != null && texts(lv).size() == 10);
        // The customer's answer is added on the backend only; the chat learns of it through the
        // broadcast below.
        servers.receive(ME, "u10002", "好的");
        lv.smoothScrollToPosition(0);
        // The pull gesture below works only with the list at its top.
        until(() -> lv.getFirstVisiblePosition() == 0);
        // The push is handed to the chat just after the pull has started its load.
        chat.sendBroadcast(new Intent("house.163.com_G6").putExtra("topic", "house.163.com_specify"));
        // A down event, a 390 px move downward and an up event at the top make the pull that loads
        // the older page.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        // 15 = 10 on the first page + 4 older messages + the pushed answer; the wait asks for at
        // least 15 so that a duplicate shows up in the comparison instead of stalling the wait.
        until(() -> texts(lv).size() >= 15);
        List<String> all = new ArrayList<String>();
        for (String m : servers.messages(ME, "u10002")) {
            // Drops the sender prefix, so a stored "agent: text" becomes "text".
            all.add(m.substring(m.indexOf(": ") + 2));
        }
        // Equal lists mean each backend message appears exactly once and in order, with neither
        // page added twice.
        assertEquals(all, texts(lv));
    }

    @Test
    public void chatPagesSendsReloadsOnPushShowsHousesAndDeletes() throws Exception {
        StubServers servers = RealTabs.login(ME);
        openTabs(4);
        // A move of 0 px is a tap on the fourth row, which opens the conversation keyed u10002.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, swipe(3, 100, 100)).setup().get();
        ListView lv = chat.findViewById(R.id.chat_listview);
        until(() -> lv.getAdapter() != null);
        assertEquals(10, texts(lv).size());
        assertEquals("请问停车方便吗？", last(texts(lv)));

        // Another topic on the push broadcast reloads nothing; a pull at the top loads the older page.
        chat.sendBroadcast(new Intent("house.163.com_G6").putExtra("topic", "house.163.com_broadcast"));
        lv.smoothScrollToPosition(0);
        until(() -> lv.getFirstVisiblePosition() == 0);
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        // The pull adds 4 older messages to the 10 already shown, and the oldest of them becomes
        // the first item.
        until(() -> texts(lv).size() == 14);
        assertEquals("您好，江南之星那套四房还在吗？", texts(lv).get(0));

        chat.findViewById(R.id.btn_send).performClick();
        // An empty field is refused with a toast, and the list stays at 14.
        assertEquals(chat.getString(R.string.msg_cantbenull), ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("车位充足");
        chat.findViewById(R.id.btn_send).performClick();
        // 14 + the 1 sent message = 15.
        until(() -> texts(lv).size() == 15);
        assertEquals("车位充足", last(texts(lv)));
        // The backend records the sent message under the agent.
        assertEquals("agent: 车位充足", last(servers.messages(ME, "u10002")));

        // The customer answers and the push service announces it: the answer is appended.
        servers.receive(ME, "u10002", "好的");
        chat.sendBroadcast(new Intent("house.163.com_G6").putExtra("topic", "house.163.com_specify"));
        // 15 + the pushed answer = 16.
        until(() -> texts(lv).size() == 16);
        assertEquals("好的", last(texts(lv)));

        chat.findViewById(R.id.right_btn2).performClick();
        Activity seen = started(ChatHouSourceActivity.class);
        // The title counts the houses seen, here 3, in full-width parentheses after the label.
        until(() -> (seen.getString(R.string.house_seen) + "（3）").equals(text(seen, R.id.left_text)));

        chat.findViewById(R.id.right_btn1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An accepted delete finishes the chat, and the backend no longer has the conversation.
        until(chat::isFinishing);
        assertNull(servers.messages(ME, "u10002"));
    }

    @Test
    public void assistantRowMarksUnseenMessagesAndOpensThem() throws Exception {
        RealTabs.login(ME);
        Constant.ergeSeenTime = 1; // an older assistant message was the last one seen
        openTabs(4);
        // The assistant row's badge is visible but has empty text, so rows writes nothing between
        // its colon and the space.
        assertTrue(rows().startsWith("小二哥: 刘先生:1"));
        swipe(0, 200, 100);
        // The assistant row's delete button stays hidden after a left swipe.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.message_deletebtn).getVisibility());

        // A tap on row 0 starts the assistant chat rather than ChatActivity.
        ErgeChatActivity erge = Robolectric.buildActivity(ErgeChatActivity.class, swipe(0, 100, 100)).setup().get();
        ListView lv = erge.findViewById(R.id.chat_listview);
        until(() -> lv.getAdapter() != null);
        assertEquals(3, texts(lv).size());
        assertEquals("温馨提示：请及时回复客户消息，响应速度会影响您的评分。", last(texts(lv)));
        erge.findViewById(R.id.btn_send).performClick();
        // In the assistant chat the send button starts a dial intent with a tel: URI instead of
        // sending a message.
        assertEquals("tel:4000000000", shadowOf(erge).getNextStartedActivity().getDataString());
        tabs.pause().resume();
        // After the assistant chat has been opened and the tabs resumed, its badge is hidden.
        until(() -> rows().startsWith("小二哥:- "));
    }

    @Test
    public void refusalsShowTheBackendsMessage() throws Exception {
        // Starts the stub backend without signing in, so the requests below are refused.
        StubServers.start();
        Robolectric.buildActivity(TabMainActivity.class).setup(); // not signed in
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        Intent chat = new Intent().putExtra("userSource", "u10001").putExtra("username", "王先生");
        Activity seen = Robolectric.buildActivity(ChatHouSourceActivity.class, chat).setup().get();
        untilToast(R.string.get_error);
        // A refused load leaves the title without a count.
        assertEquals(seen.getString(R.string.house_seen), text(seen, R.id.left_text));

        // Signed in, a message to someone without a conversation is refused.
        RealTabs.login(ME);
        // u99999 has no conversation with the agent, so the send below is refused with the
        // backend's own text.
        chat.putExtra("userSource", "u99999");
        ChatActivity other = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ((EditText) other.findViewById(R.id.et_sendmessage)).setText("hi");
        other.findViewById(R.id.btn_send).performClick();
        until(() -> "会话不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
