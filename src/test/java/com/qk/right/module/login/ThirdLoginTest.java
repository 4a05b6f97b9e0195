package com.qk.right.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qk.lib.common.image.crop.CropImageActivity;
import com.qk.lib.common.image.select.ImageSelectActivity;
import com.qk.right.AppRunner;
import com.qk.right.MediaHost;
import com.qk.right.main.MainActivity;
import com.qk.right.main.account.MyInfo;
import com.qk.right.module.setting.SettingActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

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

import unnamed.AppActions;
import unnamed.HttpManager;
import unnamed.LoginManager;
import unnamed.UserPrefs;

/**
 * Login by QQ, WeChat and Weibo, whose apps' users approve: a new provider user binds a phone on
 * 绑定手机号 (a wrong code refused) and is registered with the provider's name and head; after a
 * logout the same provider signs in straight to the main screen, also on a new install's first login
 * screen; a registered phone binds the provider to that account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThirdLoginTest {

    private AppRunner run;
    /** The phone bound: a new one unless a test sets a registered one. */
    private String phone = "13900000020";
    /** The provider's button on the first start's login screen; the login gate's is this + 登录. */
    private String provider;
    private int bindPages;
    private String bindName;

    @Rule
    public TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        HttpManager.setSessionId(""); // logged out: no session from an earlier test
        new File("target").mkdirs();
        run = new AppRunner(new PrintStream(new FileOutputStream("target/ThirdLoginTest-" + test.getMethodName() + ".txt"), true, "UTF-8"), null) {
            /** The user logs in with the provider; a new provider user binds a phone. */
            @Override
            public void logIn(Activity screen) {
                tapText(screen.getWindow().getDecorView(), screen instanceof LoginActivity ? provider : provider + "登录");
                settle(2000);
                if (topActivity() instanceof ThirdBindMobileActivity) bindPhone((ThirdBindMobileActivity) topActivity());
            }
        };
        run.dialogHandler = run::userChoice;
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void qqUserRegistersWithAPhoneAndSignsInAgain() throws Exception {
        MediaHost.putPicture("IMG_1.jpg"); // QQ gives no picture: the user picks one
        newUserThenSignInAgain("QQ", "QQ用户10001");
    }

    @Test
    public void weChatUserRegistersWithAPhoneAndSignsInAgain() {
        newUserThenSignInAgain("微信", "微信用户7001");
    }

    @Test
    public void weiboUserRegistersWithAPhoneAndSignsInAgain() {
        newUserThenSignInAgain("微博", "微博用户5000000001");
    }

    /** A registered phone: the bind page binds Weibo to that account, once the right code is typed. */
    @Test
    public void weiboUserBindsARegisteredPhone() {
        provider = "微博";
        phone = AppRunner.SEED_PHONE;
        run.launchToMainLoggedIn();
        assertEquals(1, bindPages);
        assertEquals("小右", MyInfo.getProfile().name);
    }

    /** The user known to Weibo logs in on a new install's first login screen and gets the main screen. */
    @Test
    public void aKnownUserOnTheFirstLoginScreenGetsTheMainScreen() {
        provider = "微博";
        assertTrue(LoginManager.getInstance().registerAccount(3, SsoHandler.WEIBO_UID, "", null, "", "", "微博用户", "", "",
                "1997-07-01", 1, ""));
        HttpManager.setSessionId("");
        UserPrefs.setGuideVersionName(""); // a new install: the guide and the login screen come first

        run.launchToMain();

        assertTrue("the first login screen came: " + run.reached, run.reached.contains("LoginActivity"));
        assertEquals(0, bindPages);
        assertTrue(AppActions.isLoggedIn());
    }

    private void newUserThenSignInAgain(String provider, String name) {
        this.provider = provider;
        run.launchToMainLoggedIn();
        assertEquals(1, bindPages);
        assertEquals(name, bindName);
        assertEquals(name, MyInfo.getProfile().name);
        assertTrue("the head is the uploaded picture: " + MyInfo.getProfile().head,
                MyInfo.getProfile().head.startsWith(run.server.baseUrl() + "files/upload/"));
        long uid = MyInfo.getUid();

        MainActivity main = run.openMeTab();
        run.tap(AppRunner.byId(main.getWindow().getDecorView(), "more"));
        run.settle(300);
        run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "setting"));
        run.tapText(run.runUntil(SettingActivity.class, 5000).getWindow().getDecorView(), "退出登录");
        run.settle(3000);
        assertFalse(AppActions.isLoggedIn());

        run.openMeTab();
        assertTrue("on top: " + run.topActivity(), run.topActivity() instanceof MainActivity);
        assertEquals(1, bindPages);
        assertTrue(AppActions.isLoggedIn());
        assertEquals(uid, MyInfo.getUid());
    }

    /**
     * On 绑定手机号 the phone, with the code sent, a wrong one first where the page registers itself
     * (refused, the page stays); QQ's user, without a picture, picks one on the profile form.
     */
    private void bindPhone(ThirdBindMobileActivity bind) {
        bindPages++;
        bindName = bind.getIntent().getStringExtra("name");
        View root = bind.getWindow().getDecorView();
        run.type(AppRunner.byId(root, "et_register_mobile"), phone);
        run.tap(AppRunner.byId(root, "tv_register_send_captcha"));
        run.settle(500);
        String code = run.server.lastCode(phone);
        if (!TextUtils.isEmpty(bind.getIntent().getStringExtra("head"))) {
            run.type(AppRunner.byId(root, "et_register_code"), code.equals("111111") ? "222222" : "111111");
            run.tap(AppRunner.byId(root, "btn_register_submit"));
            run.settle(2000);
            assertTrue("a wrong code is refused", ShadowToast.showedToast("验证码错误"));
            assertTrue("on top: " + run.topActivity(), run.topActivity() == bind);
            assertFalse(AppActions.isLoggedIn());
        }
        run.type(AppRunner.byId(root, "et_register_code"), code);
        run.show("bind filled in");
        run.tap(AppRunner.byId(root, "btn_register_submit"));
        run.settle(2000);
        if (run.topActivity() instanceof RegisterInfoActivity) {
            View form = run.topActivity().getWindow().getDecorView();
            run.tap(AppRunner.byId(form, "head_view"));
            run.settle(300);
            run.tap(AppRunner.byId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog_photoset"));
            View album = run.runUntil(ImageSelectActivity.class, 5000).getWindow().getDecorView();
            run.settle(1000);
            run.tap(((ViewGroup) ((ViewGroup) AppRunner.byId(album, "gv_image")).getChildAt(0)).getChildAt(0));
            run.tapText(run.runUntil(CropImageActivity.class, 5000).getWindow().getDecorView(), "确定");
            assertNotNull(run.runUntil(RegisterInfoActivity.class, 5000));
            run.settle(1000);
            run.tapText(form, "完成");
        }
    }
}
