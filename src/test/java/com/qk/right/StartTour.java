package com.qk.right;

import android.view.View;

import com.qk.right.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.PrintStream;

/**
 * The start command (README, "Start"): starts the app the way Android does (the manifest's
 * MyApplication, then LauncherActivity from a MAIN/LAUNCHER intent) with the backend stand-in up,
 * follows it to MainActivity and its tabs (home with its recommend and follow pages, then "我的"),
 * then launches it a second time, and prints each screen and dialog with its texts; pictures go to
 * target/start/. Not a test of the suite (its name matches no Surefire include); run it with
 * {@code mvn -B test -Dtest=StartTour -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {

    @Test
    public void tour() throws Exception {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        File dir = new File("target/start");
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                if (f.getName().endsWith(".png")) f.delete();
            }
        }
        AppRunner run = new AppRunner(out, dir);
        run.logTo(new File(dir, "android-log.txt"));
        run.dialogHandler = run::userChoice;
        try {
            out.println("backend stand-in at " + run.server.baseUrl() + " (chat socket port " + run.server.chatPort() + ")");
            out.println("application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());

            out.println();
            out.println("######## first launch ########");
            MainActivity main = run.launchToMain();
            run.settle(3000);
            run.show("home, recommend");

            View titles = AppRunner.byId(main.getWindow().getDecorView(), "titleTabView");
            run.tapText(titles, "关注");
            run.settle(2000);
            run.show("home, follow");
            run.tapText(titles, "推荐");
            run.settle(500);

            run.openMeTab();
            run.show("me");

            run.closeAll();
            out.println();
            out.println("######## later launch ########");
            run.launchToMain();
            run.settle(3000);
            run.show("home, recommend");
            run.closeAll();

            out.println();
            out.println("screens reached: " + run.reached);
            out.println("outside hosts the app asked for (refused): " + run.refusedHosts);
            out.println("pictures: " + dir.getAbsolutePath() + ", Android log: " + new File(dir, "android-log.txt").getPath());
        } finally {
            run.stop();
        }
    }
}
