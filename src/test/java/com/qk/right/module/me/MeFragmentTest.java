/*
 * Robolectric tests that start the app, reach the 我的 tab through an AppRunner, and drive it by
 * tapping views found by id or text and waiting for each screen with runUntil. Each test gets a
 * fresh AppRunner in setUp, with a log file named after the test method, and tearDown stops it.
 * run.dialogHandler answers dialogs automatically, so a test that must press a dialog button
 * itself clears it first. Results are checked in the app's state (MyInfo, AppActions,
 * BaseActivityManager) and by asking run.server directly. openSettings is the shared route to 设置
 * for the about and cancel tests.
 */
package com.qk.right.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qk.lib.common.base.BaseActivity;
import com.qk.lib.common.image.crop.CropImageActivity;
import com.qk.lib.common.image.select.ImageSelectActivity;
import com.qk.right.AppRunner;
import com.qk.right.MediaHost;
import com.qk.right.main.LauncherTransparent;
import com.qk.right.main.MainActivity;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.history.HistoryActivity;
import com.qk.right.module.setting.SettingAboutActivity;
import com.qk.right.module.setting.SettingActivity;
import com.qk.right.module.setting.SettingCancelActivity;
import com.qk.right.module.setting.SettingCancelSuccessActivity;
import com.qk.right.module.web.X5WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Objects;

import unnamed.AppActions;
import unnamed.BaseActivityManager;
import unnamed.HashUtil;
import unnamed.HttpManager;

/** The "我的" tab, reached from the start and logged in with the seeded account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeFragmentTest {

    /**
     * The rule supplies the running method's name, so each test writes its own log instead of
     * overwriting one shared file.
     */
    @Rule
    public TestName name = new TestName();
    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test, so the run logs in
        // The directory must exist before the FileOutputStream below is opened, or opening it
        // throws.
        new File("target").mkdirs();
        // The true argument turns on autoflush, so the log holds everything written up to the
        // point where a run stops or fails.
        run = new AppRunner(new PrintStream(new FileOutputStream("target/MeFragmentTest-" + name.getMethodName() + "-run.txt"), true, "UTF-8"),
                new File("target/MeFragmentTest-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** A picture in the phone's Pictures folder, picked from the album, cropped, becomes the avatar. */
    @Test
    public void avatarFromThePicturesFolderIsCroppedUploadedAndShown() throws Exception {
        MediaHost.putPicture("IMG_1.jpg");
        run.launchToMain();
        MainActivity main = run.openMeTab();
        // The old head URL is kept so the loop below can tell when the upload has replaced it.
        String before = MyInfo.getProfile().head;

        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "headPortrait"));
        run.settle(300);
        assertTrue(run.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        ImageSelectActivity album = run.runUntil(ImageSelectActivity.class, 5000);
        run.settle(1000);
        run.show("album");
        ViewGroup grid = (ViewGroup) AppRunner.byId(album.getWindow().getDecorView(), "gv_image");
        // The grid's first cell is a ViewGroup, and the tap goes to its first child.
        run.tap(((ViewGroup) grid.getChildAt(0)).getChildAt(0));
        CropImageActivity crop = run.runUntil(CropImageActivity.class, 5000);
        run.settle(1000);
        run.show("crop");
        run.tapText(crop.getWindow().getDecorView(), "确定");
        run.runUntil(MainActivity.class, 10000);
        // Polls in steps of one second until the head URL changes or 30 s have passed. On a
        // timeout the assertion below fails and prints both URLs.
        long end = SystemClock.uptimeMillis() + 30000; // the upload runs on the app's own threads
        while (Objects.equals(before, MyInfo.getProfile().head) && SystemClock.uptimeMillis() < end) run.settle(1000);
        run.show("me, new avatar");
        String head = MyInfo.getProfile().head;
        assertTrue("the avatar is the uploaded picture: " + before + " -> " + head,
                head != null && !head.equals(before) && head.startsWith(run.server.baseUrl()));
        assertTrue(ShadowToast.showedToast("头像更新成功"));
    }

    /** 我的 → more → settings → 关于我们: its protocol pages open from the stand-in. */
    @Test
    public void aboutScreensProtocolPagesComeFromTheStandIn() {
        run.tapText(openSettings().getWindow().getDecorView(), "关于我们");
        SettingAboutActivity about = run.runUntil(SettingAboutActivity.class, 5000);
        run.show(null);
        for (String page : new String[]{"用户协议", "隐私政策", "版权声明"}) {
            run.tapText(about.getWindow().getDecorView(), page);
            X5WebActivity web = run.runUntil(X5WebActivity.class, 5000);
            run.settle(1000);
            run.show(page);
            // The shadow of the page's WebView records the last URL loaded, so the test can check
            // where the page came from without rendering it.
            String url = shadowOf((android.webkit.WebView) web.webView.getView()).getLastLoadedUrl();
            assertTrue(page + " from " + url, url.startsWith(run.server.baseUrl()));
            // The web page is finished and the about screen awaited before the next entry is
            // tapped, so tapText searches the about screen and not the web page.
            web.finish();
            run.runUntil(SettingAboutActivity.class, 5000);
        }
    }

    /** 我的 → more → 设置 → 注销账号 → 下一步 → 确认注销 → 我知道了: the home screen opens again, logged out, with no blank screen left under it. */
    @Test
    public void aCancelledAccountRestartsAtTheHomeScreen() {
        run.tapText(openSettings().getWindow().getDecorView(), "注销账号");
        // This is cleared before 下一步 is tapped because the confirm dialog opens right after, and
        // its 确认注销 button must be pressed below rather than by the automatic choice.
        run.dialogHandler = null; // the confirm dialog is answered by hand
        run.tapText(run.runUntil(SettingCancelActivity.class, 5000).getWindow().getDecorView(), "下一步");
        run.settle(300);
        assertTrue(run.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认注销"));
        run.tapText(run.runUntil(SettingCancelSuccessActivity.class, 5000).getWindow().getDecorView(), "我知道了");
        run.runUntil(MainActivity.class, 10000);
        run.settle(2000);
        assertFalse(AppActions.isLoggedIn());
        // BaseActivityManager.activities holds the app's open activities, so any
        // LauncherTransparent still in it sits under the home screen.
        for (BaseActivity a : BaseActivityManager.activities) {
            assertFalse("the transparent launcher is left under the home screen", a instanceof LauncherTransparent);
        }
    }

    /** From the start: 我的 → more → 设置. */
    private SettingActivity openSettings() {
        run.launchToMain();
        MainActivity main = run.openMeTab();
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "more"));
        run.settle(300);
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "setting"));
        return run.runUntil(SettingActivity.class, 5000);
    }

    /** 浏览历史 → 管理 → every loaded row (the first 20 of 25) ticked → 删除: the 5 rows never loaded stay. */
    @Test
    public void deletingEveryLoadedHistoryRowKeepsTheRowsNotLoaded() throws Exception {
        run.launchToMain();
        MainActivity main = run.openMeTab();
        // 阿左 publishes 25 works on another phone; 小右 opens each of them
        String sid = run.post("user/login", "{\"type\":0,\"account\":\"13800000002\",\"pwd\":\""
                + HashUtil.hash(AppRunner.SEED_PASSWORD) + "\",\"version\":{\"did\":\"b\"}}", null).getString("sid");
        for (int i = 1; i <= 25; i++) {
            // Each work is published under the second account's session, and fetching it with the
            // app's own session records a visit in the logged-in user's history, giving 25 rows in
            // all.
            long id = run.post("community/release_works", "{\"des\":\"声音" + i + "\",\"audio_url\":\"a.wav\"}", sid).getJSONObject("works").getLong("id");
            run.post("community/get_works_info", "{\"id\":" + id + "}", HttpManager.getSessionId());
        }
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "more"));
        run.settle(300);
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "video"));
        HistoryActivity history = run.runUntil(HistoryActivity.class, 5000);
        run.settle(1000);
        // The first page of the history holds 20 of the 25 rows, which leaves 5 that are never
        // loaded.
        assertEquals(20, history.adapter.getDataSize());
        assertTrue(run.tapText(history.getWindow().getDecorView(), "管理"));
        for (int i = 0; i < 20; i++) { // row by row, no fling to the end, so no next page loads
            history.recyclerView.scrollToPosition(i);
            run.settle(100);
            // The row is scrolled to first so its view holder is bound.
            // findViewHolderForAdapterPosition returns null for a row that has no bound holder.
            run.tap(AppRunner.byId(history.recyclerView.findViewHolderForAdapterPosition(i).itemView, "iv_select"));
        }
        // The button shows the count of ticked rows, so tapping 删除（20） also confirms that all 20
        // loaded rows are selected.
        assertTrue(run.tapText(history.getWindow().getDecorView(), "删除（20）"));
        run.settle(2000); // the confirm dialog is answered 确认
        run.show("history, after the delete");
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals("manage mode is left", View.GONE, history.ll_del_layout.getVisibility());
        // With a page size of 50, larger than the 25 rows, one request returns every remaining
        // row: 25 − 20 = 5.
        assertEquals("the rows never loaded are kept", 5, run.post("profile/user_vistor_history",
                "{\"uid\":" + MyInfo.getUid() + ",\"page_size\":50}", null).getJSONArray("list").length());
    }
}
