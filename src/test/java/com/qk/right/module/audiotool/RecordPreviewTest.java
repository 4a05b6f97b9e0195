package com.qk.right.module.audiotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.qk.right.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import unnamed.HttpManager;

/**
 * From the home screen's publish menu to the recorder: after recording, 试听 plays the recording
 * back (the screen stays in its listening state while it plays) until it is tapped again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordPreviewTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/RecordPreviewTest-run.txt"), true, "UTF-8"), null);
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void previewPlaysTheRecordingUntilTappedAgain() {
        ShortAudioToolRecordActivity rec = run.openRecorder(run.launchToMain());
        assertNotNull("recorder opened; reached " + run.reached, rec);
        View screen = rec.getWindow().getDecorView();
        run.tap(AppRunner.byId(screen, "bvRecord"));
        run.settle(1000);
        if (rec.getStatus() == ShortAudioToolRecordActivity.STATUS_IDLE) {
            // the first tap asked for the microphone, which the user allowed
            run.tap(AppRunner.byId(screen, "bvRecord"));
            run.settle(1000);
        }
        if (rec.getStatus() == ShortAudioToolRecordActivity.STATUS_RECORDING) {
            run.tap(AppRunner.byId(screen, "bvRecord"));
            run.settle(300);
        }
        run.tap(AppRunner.byId(screen, "left"));
        run.settle(1500);
        assertEquals(ShortAudioToolRecordActivity.STATUS_LISTENING, rec.getStatus());
        run.tap(AppRunner.byId(screen, "left"));
        run.settle(500);
        assertEquals(ShortAudioToolRecordActivity.STATUS_IDLE, rec.getStatus());
    }
}
