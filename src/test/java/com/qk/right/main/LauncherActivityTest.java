package com.qk.right.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qk.right.AppRunner;
import com.qk.right.module.login.VistitorLoginActivity;
import com.qk.right.module.web.X5WebActivity;
import com.qk.right.tcp.TcpService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppActions;
import unnamed.HashUtil;
import unnamed.HttpManager;
import unnamed.TcpManager;

/**
 * The start: from the launcher (MAIN/LAUNCHER) to MainActivity's home tab, whose recommend list
 * shows the works the backend stand-in holds; its follow page after that first login; a jy:// link
 * opened while the app runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherActivityTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        new File("target").mkdirs();
        // What the run passes through is kept in a file, for a failing run.
        run = new AppRunner(new PrintStream(new FileOutputStream("target/LauncherActivityTest-run.txt"), true, "UTF-8"), null);
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void launcherLeadsToHomeShowingTheStandInsWorks() {
        MainActivity main = run.launchToMain();
        run.settle(3000);

        assertTrue(MainActivity.tabHost.getCurrentTab() == 0);
        View list = AppRunner.byId(main.getWindow().getDecorView(), "contentsView");
        assertNotNull(list);
        List<String> texts = AppRunner.visibleTexts(list);
        // The stand-in seeds 小右 with "今天的第一段声音" and 阿左 with "下雨天录的歌".
        assertTrue("recommend list shows: " + texts,
                texts.contains("今天的第一段声音") || texts.contains("下雨天录的歌")
                        || texts.contains("小右") || texts.contains("阿左"));
    }

    @Test
    public void theFollowPageAfterTheFirstLoginHasNoLoginTip() {
        MainActivity main = run.launchToMain();
        run.settle(2000);
        run.tapText(AppRunner.byId(main.getWindow().getDecorView(), "titleTabView"), "关注");
        run.settle(2000);
        View page = (View) AppRunner.byId(main.getWindow().getDecorView(), "rv_content_list").getParent();
        if (!AppActions.isLoggedIn()) {
            // no login screen on the way (guide seen in an earlier test): the tip's own button
            run.tapText(page, "去登录");
            run.logIn(run.runUntil(VistitorLoginActivity.class, 5000));
            run.runUntil(MainActivity.class, 10000);
            run.settle(2000);
        }
        List<String> texts = AppRunner.visibleTexts(page);
        // 小右 follows nobody yet: the loaded page is empty.
        assertTrue(AppActions.isLoggedIn());
        assertFalse("follow page shows: " + texts, texts.contains("去登录"));
        assertTrue("follow page shows: " + texts, texts.contains("暂无内容"));
    }

    @Test
    public void aJyLinkOpensItsPage() {
        run.launchToMain();
        run.settle(1000);
        String web = run.server.baseUrl() + "app/help/index.html";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jy://open?type=6&url=" + web))
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        run.open(link);
        X5WebActivity page = run.runUntil(X5WebActivity.class, 10000);
        assertNotNull("web page opened; reached " + run.reached, page);
        assertEquals(web, page.getIntent().getStringExtra("url"));
    }

    /** A jy link with no type, with the home screen open: the home screen stays. */
    @Test
    public void aJyLinkWithoutATypeLeavesTheHomeScreen() {
        MainActivity main = run.launchToMain();
        run.settle(1000);
        run.open(new Intent(Intent.ACTION_VIEW, Uri.parse("jy://open?uid=5"))
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LauncherActivity.class)));
        assertEquals(main, run.runUntil(MainActivity.class, 5000));
        assertFalse(main.isFinishing());
    }

    /** Once logged in, the chat service the app starts runs and connects to the stand-in's chat socket. */
    @Test
    public void chatServiceRunsAfterLogin() {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        run.launchToMain();
        run.openMeTab();
        assertTrue("logged in", AppActions.isLoggedIn());
        assertTrue("TcpService runs: " + run.services.keySet(), run.services.containsKey(TcpService.class.getName()));
        assertTrue("connected to the chat socket", TcpManager.connected.get());
    }

    /** A swipe on the recommend list: once it rests, the works of the cards on screen are reported as shown, and no other. */
    @Test
    public void theCardsOnScreenAreReportedAsShown() throws Exception {
        // 阿左 publishes 12 works on another phone: more cards than the screen holds
        String sid = run.post("user/login", "{\"type\":0,\"account\":\"13800000002\",\"pwd\":\""
                + HashUtil.hash(AppRunner.SEED_PASSWORD) + "\",\"version\":{\"did\":\"b\"}}", null).getString("sid");
        for (int i = 1; i <= 12; i++) run.post("community/release_works", "{\"des\":\"声音" + i + "\",\"audio_url\":\"a.wav\"}", sid);
        MainActivity main = run.launchToMain();
        run.settle(3000);
        ViewGroup list = (ViewGroup) AppRunner.byId(main.getWindow().getDecorView(), "contentsView");
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // a finger drags the list up by 300 px and lets go
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 900}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], at[0] + 100, at[1] + e[1], 0));
        }
        run.settle(2000);
        // the cards at least partly on screen, by the work whose text each shows
        Set<Long> onScreen = new HashSet<>();
        JSONArray works = run.post("home/home_recommend_v1", "{}", sid).getJSONArray("list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            for (int w = 0; w < works.length() && card.getBottom() > 0 && card.getTop() < list.getHeight(); w++) {
                if (AppRunner.byText(card, works.getJSONObject(w).getString("des")) != null) onScreen.add(works.getJSONObject(w).getLong("id"));
            }
        }
        assertFalse(onScreen.isEmpty());
        assertEquals(onScreen, new HashSet<>(run.server.exposedIds()));
    }
}
