/*
 * Checks that the login values BaseApplication keeps outlive the object itself. Values set on the
 * running instance are read back from a second instance created on the same base context, as after
 * a restart.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;

import android.content.Context;

import com.dratelio.caiyaowang.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /** A second application object on the same context, as after a restart. */
    static class Restarted extends BaseApplication {
        /**
         * Calls attachBaseContext before onCreate, the order the platform uses, so onCreate can
         * already read what was stored through the context.
         */
        Restarted(Context base) {
            attachBaseContext(base);
            onCreate();
        }
    }

    @Test
    public void loginValuesSurviveANewInstance() {
        BaseApplication application = (BaseApplication) BaseApplication.getInstance();
        assertEquals("", application.getToken());
        application.setToken("t1");
        application.setLoginType("1");
        application.setIdentity(2);
        application.setAccount(2);
        application.setFirstTime(true);

        BaseApplication restarted = new Restarted(RuntimeEnvironment.getApplication().getBaseContext());
        assertEquals("t1", restarted.getToken());
        assertEquals("1", restarted.getLoginType());
        // setIdentity takes an int while getIdentity returns a string, so identity 2 reads back as
        // "2".
        assertEquals("2", restarted.getIdentity());
        assertEquals(2, restarted.getAccount());
        assertTrue(restarted.getFirstTime());
    }
}
