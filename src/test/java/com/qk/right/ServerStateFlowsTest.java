package com.qk.right;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.qk.right.main.LauncherActivity;
import com.qk.right.main.MainActivity;
import com.qk.right.module.community.ShortAudioPageActivity;
import com.qk.right.module.face.FaceOneStepActivity;
import com.qk.right.module.face.FaceTwoStepActivity;
import com.qk.right.module.profile.ProfileActivity;
import com.qk.right.module.report.ReportUserActivity;
import com.qk.right.module.web.X5WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.HttpManager;
import unnamed.TcpManager;
import unnamed.UserPrefs;
import unnamed.X5WebJsInterface;

/**
 * Issue 12's "done when": jobs that rest on answers the backend stand-in computes from its state,
 * each reached from the start with the stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerStateFlowsTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // a fresh install: no session, guide and login on the way
        LauncherActivity.isFirstLaunch = true;
        UserPrefs.setGuideVersionName("");
        MainActivity.lastUpdateCheckTime = 0;
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ServerStateFlowsTest-run.txt"), true, "UTF-8"),
                new File("target/ServerStateFlowsTest-shots"));
        run.logTo(new File("target/ServerStateFlowsTest-log.txt"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        TcpManager.close(3);
        run.stop();
    }

    /** The start (logged in as the seeded 小右 on the way), then the "我的" tab. */
    private View me() {
        run.launchToMain();
        run.settle(1000);
        run.tap(MainActivity.tabHost.getTabWidget().getChildTabViewAt(1));
        run.settle(1000);
        return root(run.topActivity());
    }

    private static View root(Activity a) {
        assertNotNull(a);
        return a.getWindow().getDecorView();
    }

    @Test
    public void anotherUsersPageOpensFromThePagerAndTakesAReport() {
        ShortAudioPageActivity page = run.openWorkFromFeed("下雨天录的歌"); // 阿左's work
        run.tap(AppRunner.byId(root(page), "avatar"));
        ProfileActivity profile = run.runUntil(ProfileActivity.class, 5000);
        assertNotNull("阿左's page opens, reached: " + run.reached, profile);
        run.settle(1000);
        assertTrue(AppRunner.visibleTexts(root(profile)).contains("阿左"));
        assertTrue(run.tapText(root(profile), "举报"));
        ReportUserActivity report = run.runUntil(ReportUserActivity.class, 5000);
        run.tap(AppRunner.byId(root(report), "option4_panel"));
        assertTrue(run.tapText(root(report), "提交"));
        run.settle(2000);
        assertTrue("the report is taken and its screen closes", report.isFinishing());
    }

    @Test
    public void faceCheckFromTheCreatorPageEndsAtTheAppsResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        run.tap(AppRunner.byId(me(), "more"));
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "creator"));
        X5WebActivity web = run.runUntil(X5WebActivity.class, 5000);
        // the page's script calls the app's bridge (Robolectric's WebView runs no script)
        ((X5WebJsInterface) shadowOf((android.webkit.WebView) web.webView.getView()).getJavascriptInterface("jiyobridge")).rp();
        View one = root(run.runUntil(FaceOneStepActivity.class, 5000));
        run.type(AppRunner.byId(one, "edt_login_phone"), AppRunner.SEED_PHONE);
        run.tap(AppRunner.byId(one, "tv_get_code"));
        run.settle(500);
        run.type(AppRunner.byId(one, "edt_login_code"), run.server.lastCode(AppRunner.SEED_PHONE));
        run.tap(AppRunner.byId(one, "tv_login_done"));
        View two = root(run.runUntil(FaceTwoStepActivity.class, 5000));
        run.type(AppRunner.byId(two, "edt_real_name"), "王小右");
        run.type(AppRunner.byId(two, "edt_code"), "11010119900101123X");
        run.type(AppRunner.byId(two, "edt_alipay"), "xiaoyou@example.com");
        run.tap(AppRunner.byId(two, "tv_login_done"));
        run.settle(2000);
        // auth gave the SDK its token; the SDK (no face check on this device) reports AUDIT_NOT
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.visibleTexts(two).contains("重新认证"));
    }

    @Test
    public void aRaisedLatestVersionShowsTheUpdateDialog() {
        run.server.setLatestVersion("9.9.9");
        final List<String> seen = new ArrayList<>();
        run.dialogHandler = d -> {
            seen.addAll(AppRunner.visibleTexts(d.getWindow().getDecorView()));
            return run.userChoice(d);
        };
        run.launchToMain();
        run.settle(2000);
        assertTrue("dialogs seen: " + seen, seen.contains("发现新版本9.9.9"));
    }
}
