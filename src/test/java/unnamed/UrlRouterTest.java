package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qk.right.AppRunner;
import com.qk.right.main.MainActivity;
import com.qk.right.module.profile.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * A link routed as a banner tap routes it: UrlRouter fetches the route table from the backend
 * stand-in and starts the screen the table names, with the URL's query as typed extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UrlRouterTest {

    private AppRunner run;

    @Before
    public void setUp() throws Exception {
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/UrlRouterTest-run.txt"), true, "UTF-8"), null);
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void bannerLinkOpensTheScreenOfTheRouteTable() {
        MainActivity main = run.launchToMain();
        run.settle(1000);

        // The stand-in's table maps app.route/profile to ProfileActivity, query uid to long extra uid.
        UrlRouter.getInstance().route(main, "jy://app.route/profile?uid=100002", null);
        ProfileActivity profile = run.runUntil(ProfileActivity.class, 15000);

        assertNotNull("ProfileActivity started; reached: " + run.reached + ", refused: " + run.refusedHosts, profile);
        assertEquals(100002L, profile.getIntent().getLongExtra("uid", 0));
    }
}
