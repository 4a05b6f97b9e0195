package com.qk.right.module.community;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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
import java.util.List;

/**
 * Tapping a work's card in the home feed's recommend list opens the work pager showing that work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShortAudioPageActivityTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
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
