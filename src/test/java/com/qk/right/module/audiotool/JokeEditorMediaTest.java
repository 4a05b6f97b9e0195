package com.qk.right.module.audiotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.qk.right.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import unnamed.HttpManager;

/**
 * From a recording to the joke editor: in 添加音乐's online list (乐库) a track is downloaded by
 * DownloadService, its row then offers 使用, and using it puts the track into the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JokeEditorMediaTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/JokeEditorMediaTest-run.txt"), true, "UTF-8"),
                new File("target/JokeEditorMediaTest-shots"));
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The publish menu's 段子 entry, a recording (the first tap may ask for the microphone), then 下一步. */
    private ShortAudioToolEditJokeActivity recordAndEdit() {
        ShortAudioToolRecordActivity rec = run.openRecorder(run.launchToMain());
        View screen = rec.getWindow().getDecorView();
        for (int i = 0; i < 2 && !AppRunner.byId(screen, "audiotool_next").isEnabled(); i++) {
            run.tap(AppRunner.byId(screen, "bvRecord"));
            run.settle(1000);
        }
        if (rec.getStatus() == ShortAudioToolRecordActivity.STATUS_RECORDING) {
            run.tap(AppRunner.byId(screen, "bvRecord"));
            run.settle(300);
        }
        run.tap(AppRunner.byId(screen, "audiotool_next"));
        ShortAudioToolEditJokeActivity editor = run.runUntil(ShortAudioToolEditJokeActivity.class, 5000);
        assertNotNull("editor opened; reached " + run.reached, editor);
        run.settle(1000);
        return editor;
    }

    @Test
    public void aDownloadedTrackIsUsedInTheEditor() throws Exception {
        ShortAudioToolEditJokeActivity editor = recordAndEdit();
        run.tap(AppRunner.byId(editor.getWindow().getDecorView(), "music_button"));
        AddAudioActivity add = run.runUntil(AddAudioActivity.class, 5000);
        assertNotNull("music page opened; reached " + run.reached, add);
        View page = add.getWindow().getDecorView();
        run.tapText(page, "乐库");
        run.settle(2000);
        run.drawFrame();
        run.tap(AppRunner.byId(page, "v_cover"));
        run.settle(300);
        Dialog prompt = ShadowDialog.getLatestDialog();
        run.tapText(prompt.getWindow().getDecorView(), "继续下载");
        run.settle(3000);
        run.show("downloaded");
        assertTrue("DownloadService ran: " + run.reached, run.services.containsKey(com.qk.right.download.DownloadService.class.getName()));
        // The list ignores a tap within a second (wall clock) of the last one, as a user's are not.
        Thread.sleep(1100);
        assertTrue("the row offers 使用: " + AppRunner.visibleTexts(page), run.tapText(page, "使用"));
        run.runUntil(ShortAudioToolEditJokeActivity.class, 5000);
        run.settle(500);
        assertEquals("清晨-后端替身", ((TextView) AppRunner.byId(editor.getWindow().getDecorView(), "music_name")).getText().toString());
    }
}
