/*
 * Checks the private-message screen as a logged-in user reaches it from the me tab. The other side
 * of each conversation comes from peerSends, which logs a second account in over HTTP and writes a
 * text to the user over the chat socket. The first test adds the user's reply and two album
 * pictures, then checks the rows, where the input bar sits, what a long press does and the picture
 * browser. The second saves a failed outgoing text straight into MsgRepository and sends it again
 * with a tap. Helpers read window positions and dig the bitmap out of a Fresco drawable tree, and
 * tearDown empties the chat rows before stopping the run.
 */
package com.qk.right.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.DrawableParent;
import com.qk.lib.common.image.ImageBrowseActivity;
import com.qk.lib.common.image.photoview.PhotoDraweeView;
import com.qk.lib.common.image.select.ImageSelectActivity;
import com.qk.right.AppRunner;
import com.qk.right.MediaHost;
import com.qk.right.main.MainActivity;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.recode.RecordActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActionInfo;
import unnamed.AppPaths;
import unnamed.HttpManager;
import unnamed.MsgRepository;

/**
 * The chat screen, reached from the start through 我的 → 消息 → 私信 after 阿左 wrote to the user.
 * Native graphics: the screens' windows are shown, so their drawees load their pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatActivityTest {

    /**
     * Gives setUp the running method's name, so each test writes its own log file instead of
     * overwriting the other's.
     */
    @Rule
    public TestName name = new TestName();
    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test, so the run logs in
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ChatActivityTest-" + name.getMethodName() + ".txt"), true, "UTF-8"),
                new File("target/ChatActivityTest-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        MsgRepository.clearChatMsgs(); // the app's database helper is static: its rows would reach the next test
        run.stop();
    }

    /**
     * 阿左's text and the user's reply, then two pictures from the album: four rows with their own
     * texts and pictures, the input bar under the list; a long press on a picture shows the menu only,
     * and a tap opens the browser decoded.
     */
    @Test
    public void textsAndPicturesShowAsRowsAndAPictureOpensInTheBrowser() throws Exception {
        MediaHost.putPicture("IMG_1.jpg");
        MediaHost.putPicture("IMG_2.jpg");
        run.launchToMainLoggedIn();
        // The peer writes before the message centre is opened, so the conversation can already be
        // listed when it first loads.
        peerSends(MyInfo.getUid(), "在吗？");
        MainActivity main = run.openMeTab();
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "news"));
        RecordActivity record = run.runUntil(RecordActivity.class, 5000);
        run.settle(1000);
        View centre = record.getWindow().getDecorView();
        // Passes only if 更多's direct parent is the v_title view itself.
        assertEquals("更多 in the title bar", AppRunner.byId(centre, "v_title"), AppRunner.byText(centre, "更多").getParent());
        // The conversation row is taken to be three levels above the name text. A change in that
        // nesting would point every check below at the wrong view.
        View name = AppRunner.byText(centre, "阿左"), conversation = (View) name.getParent().getParent().getParent();
        int timeTop = top(AppRunner.byId(conversation, "chat_message_time"));
        // The time's top must fall inside the name's vertical span, counted from its top to top
        // plus its height.
        assertTrue("name and time on one line", timeTop >= top(name) && timeTop < top(name) + name.getHeight());
        // A row shorter than two avatar heights can hold only a single line next to the avatar.
        assertTrue("the conversation is one row beside the head",
                conversation.getHeight() < 2 * AppRunner.byId(conversation, "chat_message_avatar").getHeight());
        assertTrue("阿左 in 私信", run.tapText(centre, "阿左"));
        ChatActivity chat = run.runUntil(ChatActivity.class, 5000);
        assertNotNull("the chat is opened, reached: " + run.reached, chat);
        run.settle(1000);
        View root = chat.getWindow().getDecorView();
        run.type(AppRunner.byId(root, "message_edit"), "在的");
        run.tap(AppRunner.byId(root, "send_btn"));
        // Each pass opens the album and taps child 0 of grid cell i, so the first and then the
        // second picture are sent. The 3 s settle after returning gives each send time to finish.
        for (int i = 0; i < 2; i++) {
            assertTrue(run.tapText(root, "相册"));
            ImageSelectActivity album = run.runUntil(ImageSelectActivity.class, 5000);
            run.settle(1000);
            ViewGroup grid = (ViewGroup) AppRunner.byId(album.getWindow().getDecorView(), "gv_image");
            run.tap(((ViewGroup) grid.getChildAt(i)).getChildAt(0));
            run.runUntil(ChatActivity.class, 5000);
            run.settle(3000);
        }
        run.show("four messages");

        ListView list = chat.messageList;
        // All visible texts in the list are collected first. The time labels are then removed by
        // their text; List.remove drops only the first equal entry, once per shown time. The
        // equality below therefore fails if rows show any other text.
        List<String> texts = AppRunner.visibleTexts(list);
        List<View> pictures = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View time = AppRunner.byId(row, "tv_talk_time");
            if (time.isShown()) texts.remove(AppRunner.visibleTexts(time).get(0));
            // Picture rows are recognised by a shown picture layout. The view kept for tapping is
            // the row's rl_talk_text.
            if (AppRunner.byId(row, "id_info_pic_layout").isShown()) pictures.add(AppRunner.byId(row, "rl_talk_text"));
        }
        assertEquals(Arrays.asList("在吗？", "在的"), texts);
        assertEquals(2, pictures.size());
        View edit = AppRunner.byId(root, "message_edit");
        // The input bar is taken as the edit box's grandparent.
        View bar = (View) edit.getParent().getParent();
        View content = chat.findViewById(android.R.id.content);
        assertTrue("the list ends above the input bar", top(list) + list.getHeight() <= top(bar));
        // The bar's bottom must be exactly the content view's bottom, not just near it.
        assertEquals("the input bar is at the bottom", top(content) + content.getHeight(), top(bar) + bar.getHeight());

        View held = pictures.get(0); // a finger held past the long-press time, then lifted
        int[] at = new int[2];
        held.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The events go to the root view, so they use window coordinates: 20 px inside the
        // picture's top-left corner. The up event reuses down time t, which keeps both in one
        // gesture.
        held.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        // Holding 200 ms past the system long-press timeout makes the press count as long before
        // the finger lifts.
        run.settle(ViewConfiguration.getLongPressTimeout() + 200);
        held.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        run.settle(2000);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("a long press shows the menu", menu != null && menu.isShowing() && AppRunner.byText(menu.getWindow().getDecorView(), "删除") != null);
        // run.reached records the screens opened, so a browser opened by the long press would show
        // up here.
        assertFalse("and opens no browser, reached: " + run.reached, run.reached.contains("ImageBrowseActivity"));
        menu.dismiss();

        run.tap(pictures.get(1));
        ImageBrowseActivity browser = run.runUntil(ImageBrowseActivity.class, 5000);
        assertNotNull("the picture opens the browser, reached: " + run.reached, browser);
        run.show("picture");
        // Tapping the second picture must open the browser on page 1, not on the first picture.
        assertEquals(1, browser.pager.getCurrentItem());
        View page = browser.pageViews.get(1);
        // The photo view is the first child of the page's first child. bitmapOf then looks through
        // its drawable layers for the bitmap actually drawn.
        PhotoDraweeView photo = (PhotoDraweeView) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(0);
        Bitmap shown = bitmapOf(photo.getDrawable());
        assertNotNull("the browser shows the decoded picture", shown);
        // A width of 300 checks the size of the decoded bitmap, not of the view.
        assertEquals(300, shown.getWidth());
        assertEquals("the photo fills its page", page.getWidth(), photo.getWidth());
    }

    /** 小右's text to 阿左 that failed to send earlier: a tap on its failed mark sends it, and the server takes it. */
    @Test
    public void aTapOnAFailedTextSendsItAgain() throws Exception {
        run.launchToMainLoggedIn();
        long peer = peerSends(MyInfo.getUid(), "在吗？");
        // The failed outgoing text is written straight to the local store before the chat opens,
        // so the chat loads it from there.
        ActionInfo failed = new ActionInfo(peer, 0, 0, AppPaths.currentTime(), 1, -1, true, "在的", "", "", 0, "", "");
        MsgRepository.saveChatMsg(failed);
        MainActivity main = run.openMeTab();
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "news"));
        RecordActivity record = run.runUntil(RecordActivity.class, 5000);
        run.settle(1000);
        assertTrue(run.tapText(record.getWindow().getDecorView(), "阿左"));
        ChatActivity chat = run.runUntil(ChatActivity.class, 5000);
        run.settle(1000);
        // The loop climbs from the text's parent until an ancestor contains iv_warn; that ancestor
        // is the message's row.
        View row = (View) AppRunner.byText(chat.messageList, "在的").getParent();
        while (AppRunner.byId(row, "iv_warn") == null) row = (View) row.getParent();
        View mark = AppRunner.byId(row, "iv_warn");
        assertTrue("the failed mark shows", mark.isShown());
        run.tap(mark);
        run.settle(3000);
        // The message's state is read back by its cm_id after the tap; 1 is the value the test
        // requires.
        assertEquals("sent", 1, MsgRepository.getChatMsgState(failed.cmId));
    }

    /**
     * The view's y position in its window; the layout checks compare only these window
     * coordinates.
     */
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /** The bitmap a drawee's drawable tree holds (Fresco's layers and wrappers), or null. */
    private static Bitmap bitmapOf(Drawable d) {
        // Wrappers are checked in order: a BitmapDrawable ends the search, and an ArrayDrawable's
        // layers are searched in index order, returning the first bitmap found. A DrawableParent
        // is followed to the drawable it wraps. A null or any other drawable gives null.
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        if (d instanceof ArrayDrawable) {
            for (int i = 0; i < ((ArrayDrawable) d).getNumberOfLayers(); i++) {
                Bitmap b = bitmapOf(((ArrayDrawable) d).getDrawable(i));
                if (b != null) return b;
            }
        }
        return d instanceof DrawableParent ? bitmapOf(((DrawableParent) d).getDrawable()) : null;
    }

    /**
     * 阿左's phone (the stand-in's second seeded account): logs in over the HTTP API and sends a text
     * to uid over the chat socket, framed as TcpManager frames it; 阿左's uid.
     */
    private long peerSends(long uid, String text) throws Exception {
        // The login password is the MD5 digest as 32 lowercase hex digits. BigInteger(1, ...)
        // reads the digest as positive, and %032x keeps any leading zeros.
        String pwd = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("123456".getBytes(StandardCharsets.UTF_8))));
        // setDoOutput makes HttpURLConnection send this as a POST carrying the JSON body.
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.baseUrl() + "right/user/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("type", 0).put("account", "13800000002").put("pwd", pwd).toString().getBytes(StandardCharsets.UTF_8));
        // The login answer's data object holds both the sid used on the socket and the profile
        // whose uid is returned.
        JSONObject data = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        String sid = data.getString("sid");
        try (Socket s = new Socket("127.0.0.1", run.server.chatPort())) {
            // Two newline-terminated JSON frames go out in one write. The first carries the sid;
            // the second carries the text to uid with cm_id 1 and type 1.
            s.getOutputStream().write((new JSONObject().put("msg_code", 1101).put("data", new JSONObject().put("sid", sid)) + "\n"
                    + new JSONObject().put("msg_code", 1301).put("data", new JSONObject().put("cm_id", 1).put("des_uid", uid)
                    .put("type", 1).put("content", text)) + "\n").getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            // Lines are read and dropped until one contains 2301. Closing the socket when the try
            // block ends is safe only after that line has arrived.
            while (!in.readLine().contains("2301")) {
                // the auth answer comes first
            }
        }
        // The peer's own uid, which the second test uses as the partner of the failed message it
        // saves.
        return data.getJSONObject("profile").getLong("uid");
    }
}
