package com.qk.right;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qk.right.info.ShortAudioInfo;
import com.qk.right.main.MainActivity;
import com.qk.right.module.audiotool.ShortAudioToolEditJokeActivity;
import com.qk.right.module.audiotool.ShortAudioToolRecordActivity;
import com.qk.right.module.chat.ChatActivity;
import com.qk.right.module.chat.ChatMoreActivity;
import com.qk.right.module.community.ShortAudioPageActivity;
import com.qk.right.module.profile.ProfileActivity;
import com.qk.right.module.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import unnamed.AppActions;
import unnamed.HttpManager;
import unnamed.WorkDataRepository;

/**
 * The ways on that the layouts give: the recorder's 下一步 opens the editor, chat's
 * 更多 opens the chat's "more" screen, and a searched user's row opens their page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenEntriesTest {

    @Rule
    public TestName name = new TestName();

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test, so the run logs in
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ScreenEntriesTest-" + name.getMethodName() + ".txt"), true, "UTF-8"),
                new File("target/ScreenEntriesTest-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The start, logged in with the seeded account (through the app's login gate if no login screen came). */
    private MainActivity mainLoggedIn() {
        MainActivity main = run.launchToMainLoggedIn();
        assertTrue("logged in", AppActions.isLoggedIn());
        return main;
    }

    @Test
    public void recordersNextOpensTheEditor() {
        MainActivity main = mainLoggedIn();
        ShortAudioToolRecordActivity recorder = run.openRecorder(main);
        assertNotNull("the recorder is opened, reached: " + run.reached, recorder);
        run.settle(1000);
        // The user allows the microphone and storage when Android asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View root = recorder.getWindow().getDecorView();
        run.tap(AppRunner.byId(root, "bvRecord"));
        run.settle(3000); // the host's microphone gives silence at once: the minute fills up
        run.show("recorded");
        run.tap(AppRunner.byId(root, "audiotool_next"));
        assertNotNull("下一步 opens the editor, reached: " + run.reached,
                run.runUntil(ShortAudioToolEditJokeActivity.class, 5000));
        run.settle(3000); // the editor's subtitle recognition ends before the stand-in stops
    }

    @Test
    public void aSearchedUsersNameOpensTheirPage() {
        MainActivity main = mainLoggedIn();
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "search"));
        View search = run.runUntil(SearchActivity.class, 3000).getWindow().getDecorView();
        assertFalse("清除 on an empty box", AppRunner.byId(search, "clear").isShown());
        EditText box = (EditText) AppRunner.byId(search, "search_edit");
        run.type(box, "阿左");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.settle(2000);
        run.show("found");
        assertTrue(run.tapText(AppRunner.byId(search, "viewpager"), "阿左"));
        ProfileActivity profile = run.runUntil(ProfileActivity.class, 5000);
        assertNotNull("the name opens the user's page, reached: " + run.reached, profile);
    }

    @Test
    public void chatsMoreOpensTheMoreScreen() {
        MainActivity main = mainLoggedIn();
        run.settle(3000);
        assertTrue(run.tapText(AppRunner.byId(main.getWindow().getDecorView(), "contentsView"), "下雨天录的歌"));
        ShortAudioPageActivity page = run.runUntil(ShortAudioPageActivity.class, 5000);
        assertNotNull("the card opens the pager, reached: " + run.reached, page);
        run.settle(2000);
        long uid = 0;
        for (ShortAudioInfo w : WorkDataRepository.getInstance().getRecommendPage(true, false).shortAudioInfoList) {
            if ("下雨天录的歌".equals(w.des)) uid = w.uid;
        }
        run.tap(AppRunner.byId(page.getWindow().getDecorView(), "avatar"));
        ProfileActivity profile = run.runUntil(ProfileActivity.class, 3000);
        if (profile == null) {
            // profile/get_user_status of the stand-in says nobody is verified, so the app
            // says 用户已注销: the page is opened as NavigationHelper.openProfile would.
            profile = (ProfileActivity) run.open(new Intent(page, ProfileActivity.class).putExtra("uid", uid));
        }
        run.settle(2000);
        run.tap(AppRunner.byId(profile.getWindow().getDecorView(), "undo")); // 私信
        ChatActivity chat = run.runUntil(ChatActivity.class, 5000);
        assertNotNull("私信 opens the chat, reached: " + run.reached, chat);
        run.settle(1000);
        run.show("chat");
        assertTrue(run.tapText(chat.getWindow().getDecorView(), "更多"));
        assertNotNull("更多 opens the chat's more screen, reached: " + run.reached,
                run.runUntil(ChatMoreActivity.class, 3000));
    }
}
