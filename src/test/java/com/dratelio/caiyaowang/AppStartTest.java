/*
 * Runs two end-to-end flows through real activities under Robolectric and checks each screen
 * against the records in server.state() instead of fixed values. The first follows the splash
 * screen from today's almanac lookup to MainActivity and its home banners, then rebuilds
 * MainActivity as after a rotation. The second goes from the login screen's link to registration,
 * through a refused and an accepted verification code, and back to login with the new account.
 * Wherever a reply arrives asynchronously, the test waits with idleUntil until the expected change
 * is on screen before asserting.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.LaunchActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.activity.my.RegisterActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.fragment.HomePageFragment;
import com.dratelio.caiyaowang.widget.MyTitleLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class AppStartTest extends StandInTest {

    /**
     * The splash must show the almanac's favourable entries before it moves on, so the test waits
     * for rl_yi to become visible rather than asserting right after setup.
     */
    @Test
    public void splashShowsTheAlmanacThenHandsOverToTheHomeTabWithTheServersBanners() throws Exception {
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return launch.findViewById(R.id.rl_yi).getVisibility() == View.VISIBLE;
            }
        });
        LocalDate today = LocalDate.now(); // the almanac asked for is today's
        // Builds the same date query the splash is expected to send, with month and day written
        // without leading zeros, and takes the space-separated yi entries from the server's reply.
        String[] yi = JSON.parseObject(get("/laohuangli/d?date=" + today.getYear() + "-" + today.getMonthValue() + "-"
                + today.getDayOfMonth())).getJSONObject("result").getString("yi").split(" ");
        // The label holds only the first five entries, each followed by a space, so entries a b c
        // d e f read as "a b c d e ".
        assertEquals(String.join(" ", Arrays.copyOf(yi, 5)) + " ", text(launch, R.id.tv_yi));

        // Three seconds of idle time lets the splash's delayed hand-over run. After that, the next
        // started activity must be MainActivity and the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // MainActivity is built from the very intent the splash sent, so any extras it carried
        // reach the home tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final LinearLayout dots = main.findViewById(R.id.ll_point);
        // The indicator dots appear only once the banner reply has been handled, so waiting for a
        // first child avoids counting an empty row.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dots.getChildCount() > 0;
            }
        });
        // Only banners with place 1 belong on the home page. For example, three banners with
        // places 1, 1 and 2 must give two dots.
        int homeBanners = 0;
        for (Object banner : server.state().list("banners")) {
            if (((JSONObject) banner).getIntValue("place") == 1) {
                homeBanners++;
            }
        }
        assertEquals(homeBanners, dots.getChildCount());

        // recreate() tears the activity down and restores it from its saved state, the path a
        // rotation takes. The fragment manager must then hold exactly one home fragment.
        MainActivity turned = Robolectric.buildActivity(MainActivity.class, next).setup().recreate().get(); // the phone turned
        int homeTabs = 0;
        for (Fragment f : turned.getSupportFragmentManager().getFragments()) {
            homeTabs += f instanceof HomePageFragment ? 1 : 0;
        }
        assertEquals(1, homeTabs); // none restored under the new one
    }

    /**
     * Checks that a wrong code creates no user, and that the account created with the right code
     * can log in with the same password.
     */
    @Test
    public void registerFromTheLoginLinkRefusesAWrongCodeAndTheNewAccountLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login opens with a choice dialog, and its cancel button is pressed before the screen is
        // used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick(); // 药店
        login.findViewById(R.id.tv_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        MyTitleLayout bar = register.findViewById(R.id.my_title);
        boolean[] tapped = {false};
        // Setting a new right listener and then clicking rlRight checks that the corner forwards
        // its click to whichever listener is set.
        bar.setRightListener(v -> tapped[0] = true); // the title bar's right corner
        bar.findViewById(R.id.rlRight).performClick();
        assertTrue(tapped[0]);
        String phone = "13700000009";
        ((EditText) register.findViewById(R.id.et_user_phone)).setText(phone);
        // Disabling gain_verify is taken as the sign that the code request went out. After that,
        // the code the server stored for this phone is read from its outbox.
        register.findViewById(R.id.gain_verify).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !register.findViewById(R.id.gain_verify).isEnabled();
            }
        });
        String code = server.state().outbox.get(phone);
        ((EditText) register.findViewById(R.id.et_user_password)).setText("abc123");
        register.findViewById(R.id.cb_agree).performClick();

        ((EditText) register.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_register).performClick();
        idleUntil(toastShown());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The refused attempt must leave no user row for the phone.
        assertNull(server.state().find("users", "username", phone));

        // toastShown only checks that some toast exists, so without this reset the next wait would
        // pass at once on the error toast.
        ShadowToast.reset();
        ((EditText) register.findViewById(R.id.et_code)).setText(code);
        register.findViewById(R.id.btn_register).performClick();
        idleUntil(toastShown());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());

        // A fresh login screen stands for coming back after registering, and the password set at
        // registration must now be accepted.
        final Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        ((EditText) again.findViewById(R.id.et_login_account)).setText(phone);
        ((EditText) again.findViewById(R.id.et_password)).setText("abc123");
        again.findViewById(R.id.tv_login).performClick();
        final BaseApplication application = (BaseApplication) BaseApplication.getInstance();
        // Login has succeeded once the application holds a non-empty token. That token must equal
        // the one the server stored for the new user, with login type 0.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !application.getToken().isEmpty();
            }
        });
        assertEquals(server.state().find("users", "username", phone).getString("token"), application.getToken());
        assertEquals("0", application.getLoginType());
    }

    /**
     * A condition for idleUntil that holds as soon as any toast has been shown since the last
     * ShadowToast.reset.
     */
    private static Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        };
    }
}
