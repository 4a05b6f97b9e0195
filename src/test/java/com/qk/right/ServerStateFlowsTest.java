/*
 * End-to-end Robolectric runs of the app through AppRunner. Each test starts from the launcher
 * with run.server answering the app's requests, then checks results that rest on state the server
 * keeps: reports, uploads, registration, comments, pushes and versions. setUp clears static app
 * state and builds a new AppRunner, and the test uses that runner's server, dialogs and output
 * files; tearDown stops it. Some tests also act as a second account, posting straight to the
 * server with that account's own session (secondPhone, firstWork), and then check what the app
 * shows while it is logged in as the seeded account.
 */
package com.qk.right;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.qk.lib.common.image.crop.CropImageActivity;
import com.qk.lib.common.image.select.ImageSelectActivity;
import com.qk.right.main.LauncherActivity;
import com.qk.right.main.MainActivity;
import com.qk.right.main.VersionIntroActivity;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.community.ShortAudioPageActivity;
import com.qk.right.module.face.FaceOneStepActivity;
import com.qk.right.module.face.FaceTwoStepActivity;
import com.qk.right.module.login.LoginActivity;
import com.qk.right.module.login.RegisterInfoActivity;
import com.qk.right.module.login.VistitorLoginActivity;
import com.qk.right.module.profile.ProfileActivity;
import com.qk.right.module.profile.ProfileCoverActivity;
import com.qk.right.module.recode.RecordActivity;
import com.qk.right.module.recode.sys.SysMsgActivity;
import com.qk.right.module.report.ReportUserActivity;
import com.qk.right.module.search.SearchActivity;
import com.qk.right.module.setting.SettingAboutActivity;
import com.qk.right.module.web.X5WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import unnamed.DownloadHelper;
import unnamed.HashUtil;
import unnamed.HttpManager;
import unnamed.TcpClientHandler;
import unnamed.UserPrefs;
import unnamed.X5WebJsInterface;

/**
 * Jobs that rest on answers the backend stand-in computes from its
 * state, each reached from the start with the stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerStateFlowsTest {

    /**
     * A new runner for each test, built in setUp and stopped in tearDown. It drives the app and
     * holds the server, the dialog handler and the record of the screens reached.
     */
    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        // These values are static, so anything an earlier test left in them would carry over into
        // this one. With an empty session, a first launch and no guide version seen, each run
        // starts as a new install.
        HttpManager.setSessionId(""); // a fresh install: no session, guide and login on the way
        LauncherActivity.isFirstLaunch = true;
        UserPrefs.setGuideVersionName("");
        // The last update check time is zeroed so that no earlier check carries over. The update
        // test expects its dialog on this launch.
        MainActivity.lastUpdateCheckTime = 0;
        new File("target").mkdirs();
        // The run file is opened without append, so after a whole class run it holds only the last
        // test's output.
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ServerStateFlowsTest-run.txt"), true, "UTF-8"),
                new File("target/ServerStateFlowsTest-shots"));
        run.logTo(new File("target/ServerStateFlowsTest-log.txt"));
        // By default, dialogs are answered with the runner's usual choice. The update test
        // replaces this handler with its own.
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The start (logged in as the seeded 小右 on the way), then the "我的" tab. */
    private View me() {
        // Logs in on the way, then gives the app a second of settling before the 我的 tab is opened.
        run.launchToMain();
        run.settle(1000);
        return root(run.openMeTab());
    }

    /** The colour an image shows in its present state. */
    private static int shownColor(View v) {
        // getCurrent picks the drawable that matches the view's present state. The cast fails if
        // that drawable is not a GradientDrawable.
        return ((GradientDrawable) ((ImageView) v).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    private static View root(Activity a) {
        // A runUntil that timed out gives null, and this makes it fail as an assertion rather than
        // a NullPointerException.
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
        // Option 4 is ticked and option 1 is left alone, so their colours must differ.
        run.tap(AppRunner.byId(root(report), "option4_panel"));
        assertNotEquals("a ticked reason looks ticked", colorOf(AppRunner.byId(root(report), "option1_image")),
                colorOf(AppRunner.byId(root(report), "option4_image")));
        assertTrue(run.tapText(root(report), "提交"));
        run.settle(2000);
        assertTrue("the report is taken and its screen closes", report.isFinishing());
        // The report's result toast, checked after the report screen has closed.
        assertTrue(ShadowToast.showedToast("举报成功，感谢您的反馈")); // the profile page's result
    }

    @Test
    public void helpAndTheFaceCheckFromTheMoreMenuEndAtTheAppsResults() throws Exception {
        View me = me();
        // 帮助与反馈 first: the member info comes from the stand-in, then the Qiyu stand-in refuses
        run.tap(AppRunner.byId(me, "more"));
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "help"));
        run.settle(1000);
        assertEquals("跳转失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        run.tap(AppRunner.byId(me, "more"));
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "creator"));
        // Robolectric's WebView runs no script, so the test calls the page's bridge method rp
        // itself, as the page's script would.
        X5WebActivity web = run.runUntil(X5WebActivity.class, 5000);
        // the page's script calls the app's bridge (Robolectric's WebView runs no script)
        ((X5WebJsInterface) shadowOf((android.webkit.WebView) web.webView.getView()).getJavascriptInterface("jiyobridge")).rp();
        View one = root(run.runUntil(FaceOneStepActivity.class, 5000));
        run.type(AppRunner.byId(one, "edt_login_phone"), AppRunner.SEED_PHONE);
        run.tap(AppRunner.byId(one, "tv_get_code"));
        run.settle(500);
        // The code is the one the server last issued for that phone, as if the user had read it
        // from an SMS.
        run.type(AppRunner.byId(one, "edt_login_code"), run.server.lastCode(AppRunner.SEED_PHONE));
        run.tap(AppRunner.byId(one, "tv_login_done"));
        View two = root(run.runUntil(FaceTwoStepActivity.class, 5000));
        run.type(AppRunner.byId(two, "edt_real_name"), "王小右");
        run.type(AppRunner.byId(two, "edt_code"), "11010119900101123X");
        run.type(AppRunner.byId(two, "edt_alipay"), "xiaoyou@example.com");
        run.tap(AppRunner.byId(two, "tv_login_done"));
        // The last toast and the 重新认证 text are the face check's failure result on this device.
        run.settle(2000);
        // auth gave the SDK its token; the SDK (no face check on this device) reports AUDIT_NOT
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.visibleTexts(two).contains("重新认证"));
    }

    @Test
    public void aRaisedLatestVersionShowsTheUpdateDialogAndItsPackageDownloads() throws Exception {
        // The package is 11 bytes ("right 9.9.9" in UTF-8), which is why the first progress report
        // below reads "0/11".
        byte[] apk = "right 9.9.9".getBytes(StandardCharsets.UTF_8);
        run.server.setLatestVersion("9.9.9", apk);
        final List<String> seen = new ArrayList<>();
        // Records the texts of every dialog that opens. It taps 立即更新 where that button exists and
        // otherwise falls back to the runner's usual choice.
        run.dialogHandler = d -> {
            seen.addAll(AppRunner.visibleTexts(d.getWindow().getDecorView()));
            return run.tapText(d.getWindow().getDecorView(), "立即更新") ? "立即更新" : run.userChoice(d);
        };
        final List<String> progress = new ArrayList<>(); // the download's reports: state and total size
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records each report as STATE/SIZE_TOTAL; -9 marks a report without a state.
                progress.add(intent.getIntExtra("STATE", -9) + "/" + intent.getIntExtra("SIZE_TOTAL", 0));
            }
        }, new IntentFilter("com.qk.right.A_D"));
        run.launchToMain();
        run.settle(2000);
        assertTrue("dialogs seen: " + seen, seen.contains("发现新版本9.9.9"));
        // Exactly two reports in this order: one with state 0 and the package's size, then one
        // with state 2 and size 0.
        assertEquals(Arrays.asList("0/" + apk.length, "2/0"), progress);
        assertArrayEquals(apk, Files.readAllBytes(new File(DownloadHelper.getApkPath("update_9.9.9")).toPath()));
        // The last intent sent outside the app must be the installer request, carrying the APK
        // MIME type.
        Intent install = run.outside.get(run.outside.size() - 1); // the installer, asked for with the file
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aWorksSearchListsTheWorkAndOpensIt() {
        run.launchToMain();
        run.settle(1000);
        run.tap(AppRunner.byId(root(run.topActivity()), "search"));
        View search = root(run.runUntil(SearchActivity.class, 5000));
        assertTrue(run.tapText(search, "作品"));
        TextView edit = (TextView) AppRunner.byId(search, "search_edit");
        run.type(edit, "第一段");
        // Masking the box's imeOptions gives the action id its layout sets, which is the action
        // its keyboard key would send.
        edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
        run.settle(2000);
        assertTrue(AppRunner.visibleTexts(search).toString(), run.tapText(AppRunner.byId(search, "viewpager"), "今天的第一段声音"));
        assertNotNull("the result opens the pager, reached: " + run.reached, run.runUntil(ShortAudioPageActivity.class, 5000));
    }

    @Test
    public void aCommentPraiseAndFollowByTheSecondAccountLightTheFirstAccountsMessageDots() throws Exception {
        View me = me();
        // Waits at most 50 rounds of 200 ms (10 s) for the app's TCP client to report
        // authentication, and stops early once it does, so that the server's events below come
        // after it.
        for (int i = 0; i < 50 && !TcpClientHandler.authSucceeded.get(); i++) run.settle(200);
        // 阿左, on another phone, logs in and comments on 小右's work
        String sid = secondPhone();
        long workId = firstWork(sid);
        // The comment, the praise and the follow are each posted with the second account's
        // session, aimed at the first account's work and user id.
        run.post("community/release_comment", "{\"type\":1,\"id\":" + workId + ",\"content\":\"好听\"}", sid);
        run.post("community/praise_content", "{\"type\":1,\"id\":" + workId + ",\"action\":true}", sid);
        run.post("profile/flow", "{\"type\":1,\"des_uid\":" + MyInfo.getUid() + "}", sid);
        run.settle(2000);
        assertEquals("the message dot on 我的", View.VISIBLE, AppRunner.byId(me, "red").getVisibility());
        run.tap(AppRunner.byId(me, "news"));
        View centre = root(run.runUntil(RecordActivity.class, 5000));
        for (String tab : new String[]{"点赞", "提醒", "评论"}) {
            // Each tab's label and its dot share a parent, so the dot is looked up in the label's
            // parent.
            View dot = AppRunner.byId((View) AppRunner.byText(centre, tab).getParent(), "v_point");
            assertEquals("the dot of " + tab, View.VISIBLE, dot.getVisibility());
        }
        View commentTab = (View) AppRunner.byText(centre, "评论").getParent();
        run.tap(commentTab);
        run.settle(2000);
        assertTrue(AppRunner.visibleTexts(centre).toString(), AppRunner.visibleTexts(centre).contains("好听"));
    }

    @Test
    public void registrationWithAnAvatarCreatesTheAccountAndLogsIn() throws Exception {
        // The picture is written before launch, so the album has an image to pick.
        MediaHost.putPicture("IMG_1.jpg");
        run.follow = true;
        run.launch();
        run.passGuide(run.runUntil(VersionIntroActivity.class, 10000));
        View login = root(run.runUntil(LoginActivity.class, 10000));
        // A phone with no account, so the code login leads on to registration instead of to main.
        run.type(AppRunner.byId(login, "avl_account_input"), "13800000009"); // a phone with no account
        run.tap(AppRunner.byId(login, "mirvf_get_code_button"));
        run.settle(300);
        run.type(AppRunner.byId(login, "mirvf_code_input"), run.server.lastCode("13800000009"));
        run.tap(AppRunner.byId(login, "avl_loginajax"));
        View info = root(run.runUntil(RegisterInfoActivity.class, 10000));
        run.tap(AppRunner.byId(info, "head_view"));
        // Tapping the avatar opens a dialog, whose photoset entry opens the album.
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog_photoset"));
        pickPicture();
        View crop = root(run.runUntil(CropImageActivity.class, 5000));
        run.settle(1000);
        run.tapText(crop, "确定");
        run.runUntil(RegisterInfoActivity.class, 10000);
        run.type(AppRunner.byId(info, "name_input"), "新来的");
        run.tap(AppRunner.byId(info, "male_view"));
        run.tapText(info, "完成");
        // Registration has up to 20 s to finish, because the avatar upload comes before main.
        assertNotNull("registered and on main, reached: " + run.reached, run.runUntil(MainActivity.class, 20000));
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals("新来的", MyInfo.getProfile().name);
        // An avatar URL under the server's files/upload/ shows that the cropped picture was
        // uploaded.
        assertTrue(MyInfo.getProfile().head, MyInfo.getProfile().head.startsWith(run.server.baseUrl() + "files/upload/"));
    }

    @Test
    public void theVisitorLoginsCodeLoginOfAPhoneWithNoAccountOpensRegistration() {
        run.follow = true;
        run.launch();
        run.passGuide(run.runUntil(VersionIntroActivity.class, 10000));
        assertNotNull(run.runUntil(LoginActivity.class, 10000));
        // All screens are closed at the login screen. The next launch reaches main as a visitor,
        // because setUp left no session.
        run.closeAll(); // the user leaves at the login screen and comes back as a visitor
        run.launchToMain();
        run.settle(1000);
        // Tab 1 is 我的, and for a visitor it opens the visitor login.
        run.tap(MainActivity.tabHost.getTabWidget().getChildTabViewAt(1)); // 我的 asks for a login
        View login = root(run.runUntil(VistitorLoginActivity.class, 5000));
        run.type(AppRunner.byId(login, "phone_edit"), "13800000009"); // a phone with no account
        run.tap(AppRunner.byId(login, "get_code"));
        run.settle(300);
        run.type(AppRunner.byId(login, "code_edit"), run.server.lastCode("13800000009"));
        run.tap(AppRunner.byId(login, "login_btn"));
        assertNotNull("the code login goes on to registration, reached: " + run.reached,
                run.runUntil(RegisterInfoActivity.class, 10000));
    }

    @Test
    public void aCustomCoverShowsOnMeAndStaysOfferedAfterAListCover() throws Exception {
        MediaHost.putPicture("IMG_1.jpg");
        run.tap(AppRunner.byId(me(), "coverImage"));
        // The cover before the change. The loop below waits until the profile shows a different
        // one.
        String before = MyInfo.getProfile().coverUrl;
        View covers = root(run.runUntil(ProfileCoverActivity.class, 5000));
        run.settle(1000);
        run.tap(AppRunner.byId(covers, "id_pick_button"));
        pickPicture();
        // The upload finishes on the app's own threads, so the profile is polled once per second
        // of settling for at most 30 s.
        long end = SystemClock.uptimeMillis() + 30000; // the upload runs on the app's own threads
        while (Objects.equals(before, MyInfo.getProfile().coverUrl) && SystemClock.uptimeMillis() < end) run.settle(1000);
        String url = MyInfo.getProfile().coverUrl;
        // A custom cover is served by the server but lies outside its /cover/ list.
        assertTrue("the cover is the uploaded picture: " + url, url.startsWith(run.server.baseUrl()) && !url.contains("/cover/"));
        // Child 0 of the list is passed over; child 1 is the first list cover.
        run.tap(((ViewGroup) AppRunner.byId(covers, "id_cover_list")).getChildAt(1)); // the first list cover, 确定
        run.settle(1000);
        String listCover = MyInfo.getProfile().coverUrl;
        assertTrue(listCover, listCover.contains("/cover/"));
        // a later launch: 我的 shows the cover the stand-in keeps, and the cover screen still offers the custom one
        run.closeAll();
        View me = me();
        assertEquals(listCover, MyInfo.getProfile().coverUrl);
        assertTrue(AppRunner.byId(me, "coverImage").isShown());
        run.tap(AppRunner.byId(me, "coverImage"));
        covers = root(run.runUntil(ProfileCoverActivity.class, 5000));
        run.settle(1000);
        run.tap(AppRunner.byId(covers, "id_cover_apply"));
        run.settle(1000);
        // Applying the offered custom cover brings back the uploaded picture's URL.
        assertEquals(url, MyInfo.getProfile().coverUrl);
    }

    @Test
    public void aCommentsReplySheetShowsItsRepliesUnderTheHeader() throws Exception {
        // 阿左, on another phone, comments on 小右's work and answers the comment
        String sid = secondPhone();
        // The new comment's id, read from the server's reply, is the target of the type 2 post,
        // which is a reply to that comment.
        long id = run.post("community/release_comment", "{\"type\":1,\"id\":" + firstWork(sid) + ",\"content\":\"好听\"}", sid)
                .getJSONObject("comment").getLong("id");
        run.post("community/release_comment", "{\"type\":2,\"id\":" + id + ",\"content\":\"再听一遍\"}", sid);
        ShortAudioPageActivity page = run.openWorkFromFeed("今天的第一段声音");
        run.tap(AppRunner.byId(root(page), "comment_count"));
        run.settle(2000);
        // The comment sheet is the latest dialog. Its reply count opens a second sheet, which then
        // becomes the latest dialog.
        assertTrue(run.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1条回复"));
        run.settle(2000);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        run.showDialog(ShadowDialog.getLatestDialog());
        List<String> texts = AppRunner.visibleTexts(sheet);
        assertTrue("the sheet shows: " + texts, texts.contains("好听") && texts.contains("再听一遍"));
    }

    @Test
    public void aSystemNoticeOpensItsLinkOnlyOnATapOfTheWord() {
        View me = me();
        for (int i = 0; i < 50 && !TcpClientHandler.authSucceeded.get(); i++) run.settle(200);
        // A notice whose text marks a linked word with # and carries its route.
        run.server.systemNotice(MyInfo.getUid(), "新版说明见#关于我们#", "jy://app.route/setting/about");
        run.settle(2000);
        run.tap(AppRunner.byId(me, "news"));
        View centre = root(run.runUntil(RecordActivity.class, 5000));
        run.tap((View) AppRunner.byText(centre, "提醒").getParent());
        run.settle(1000);
        TextView row = AppRunner.byText(centre, "系统通知");
        // A tap in the middle of the row opens the notice. The app must stay on SysMsgActivity
        // rather than follow the link.
        run.touch(row, row.getWidth() / 2f, row.getHeight() / 2f);
        run.settle(2000);
        assertTrue("the notice shows without leaving, reached: " + run.reached, run.topActivity() instanceof SysMsgActivity);
        TextView text = (TextView) AppRunner.byId(root(run.topActivity()), "content_text");
        // a finger on the word: the first point of its line that falls within the word
        Layout layout = text.getLayout();
        // indexOf runs on the text as shown, so it finds where the word starts in the layout.
        int word = text.getText().toString().indexOf("关于我们");
        float x = 0;
        while (x < text.getWidth() && layout.getOffsetForHorizontal(0, x) <= word) x++;
        run.touch(text, text.getTotalPaddingLeft() + x, text.getTotalPaddingTop() + layout.getLineBottom(0) / 2f);
        assertNotNull("a tap of the word opens its page, reached: " + run.reached, run.runUntil(SettingAboutActivity.class, 5000));
    }

    @Test
    public void aPushOfAWorkPostsANotificationWhoseTapOpensTheWork() throws Exception {
        run.launchToMain(); // 小右 logs in on the way, which reports the phone's push client id
        run.settle(1000);
        NotificationManager shade = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The first push has no url. It must still be accepted, but it must post no notification.
        assertNotNull(run.server.push(MyInfo.getUid(), push("新作品", "今天的第一段声音", null)));
        run.settle(1000);
        assertEquals("a push without url posts nothing", 0, shade.getActiveNotifications().length);
        // The URL of the work's share page, with the work looked up without a session.
        String url = run.server.baseUrl() + "share/works/" + firstWork(null);
        String pushId = run.server.push(MyInfo.getUid(), push("新作品", "今天的第一段声音", url));
        run.settle(1000);
        Notification posted = shade.getActiveNotifications()[0].getNotification();
        assertEquals("今天的第一段声音", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(run.tapNotification("新作品"));
        X5WebActivity page = run.runUntil(X5WebActivity.class, 5000);
        // The page may add a query string to the URL, but it must start with the share URL.
        assertTrue("the tap opens the work's page, reached: " + run.reached, page.url.startsWith(url + "?"));
        assertTrue("the tap is reported", run.server.pushClicked(pushId));
    }

    /**
     * Builds a push payload with a title and content. The url key is left out when url is null,
     * which gives the no-url case.
     */
    private static JsonObject push(String title, String content, String url) {
        JsonObject push = new JsonObject();
        push.addProperty("title", title);
        push.addProperty("content", content);
        if (url != null) push.addProperty("url", url);
        return push;
    }

    /** The colour an image shows now (its drawable's solid shape in the view's state). */
    private static int colorOf(View image) {
        // getCurrent picks the drawable for the view's present state, and its solid colour tells a
        // ticked option from an unticked one.
        return ((GradientDrawable) ((ImageView) image).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** 阿左's session, logged in on another phone. */
    private String secondPhone() throws Exception {
        // Logs the second seeded account in straight with the server, using the seeded password
        // hashed as the app hashes it and its own device id "b", and returns the session id from
        // the reply.
        return run.post("user/login", "{\"type\":0,\"account\":\"13800000002\",\"pwd\":\""
                + HashUtil.hash(AppRunner.SEED_PASSWORD) + "\",\"version\":{\"did\":\"b\"}}", null).getString("sid");
    }

    /** The id of 小右's work 今天的第一段声音. */
    private long firstWork(String sid) throws Exception {
        // Scans the recommendation list for the work's description and returns that work's id, or
        // 0 if the work is not listed.
        JSONArray works = run.post("home/home_recommend_v1", "{}", sid).getJSONArray("list");
        for (int i = 0; i < works.length(); i++) {
            if (works.getJSONObject(i).getString("des").equals("今天的第一段声音")) return works.getJSONObject(i).getLong("id");
        }
        return 0;
    }

    /** Picks the first picture of the album the app opened. */
    private void pickPicture() {
        // Waits for the album, lets its grid fill, then taps the first child of the grid's first
        // cell.
        View album = root(run.runUntil(ImageSelectActivity.class, 5000));
        run.settle(1000);
        run.tap(((ViewGroup) ((ViewGroup) AppRunner.byId(album, "gv_image")).getChildAt(0)).getChildAt(0));
    }
}
