package com.qk.right.module.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.qk.right.AppRunner;
import com.qk.right.module.login.VistitorLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import unnamed.HttpManager;

/**
 * Tapping a work's card in the home feed's recommend list opens the work pager showing that work;
 * its 更多 menu deletes one's own work and reports another's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShortAudioPageActivityTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        new File("target").mkdirs();
        // What the run passes through is kept in a file, for a failing run.
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ShortAudioPageActivityTest-run.txt"), true, "UTF-8"),
                new File("target/ShortAudioPageActivityTest-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void tappingAWorkInTheFeedOpensThePagerOnThatWork() {
        // The stand-in seeds 小右's work "今天的第一段声音".
        ShortAudioPageActivity page = run.openWorkFromFeed("今天的第一段声音");
        run.show("pager");
        List<String> texts = AppRunner.visibleTexts(page.getWindow().getDecorView());
        assertTrue("the pager shows: " + texts,
                texts.contains("今天的第一段声音") || texts.contains("小右"));
    }

    /** Taps 更多 on the pager and then the menu row with this text. */
    private void menu(ShortAudioPageActivity page, String row) {
        run.tapText(page.getWindow().getDecorView(), "更多");
        run.settle(300);
        if (run.topActivity() instanceof VistitorLoginActivity) {
            // logged out (no login screen on the start in this run): the menu asks for a login first
            run.logIn(run.topActivity());
            run.runUntil(ShortAudioPageActivity.class, 10000);
            run.settle(500);
        }
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue("menu shows " + row + ": " + AppRunner.visibleTexts(menu), run.tapText(menu, row));
        run.settle(1000);
    }

    @Test
    public void theWorkMenuDeletesOwnWorkAndReportsAnothers() {
        // Logged in as 小右: the pager opens on 小右's own work, 阿左's is the other one in the list.
        ShortAudioPageActivity page = run.openWorkFromFeed("今天的第一段声音");
        menu(page, "删除");
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        run.drawFrame();
        run.settle(500);
        menu(page, "举报");
        View reasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(run.tapText(reasons, "发布广告"));
        run.settle(1000);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    /** The pager plays the work it opens on: its play time advances. */
    @Test
    public void playTimeAdvancesInThePager() {
        ShortAudioPageActivity page = run.openWorkFromFeed("今天的第一段声音");
        run.settle(1000);
        TextView time = (TextView) AppRunner.byId(page.getWindow().getDecorView(), "tv_audio_time");
        run.show("playing");
        // The seeded work lasts 4.5 s, shown as 00:05.
        assertTrue("play time: " + time.getText(), time.getText().toString().matches("00:0[1-5]/00:05"));
    }
}
