/*
 * Checks HttpManager against the server. post and get return the parsed JSON body, the listener
 * runs on the main looper, and a failed call comes back with a null response and an exception. The
 * listener writes shared fields that each call resets before use, and idleUntil waits on them.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.interfaces.OnHttpResponseListener;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

public class HttpManagerTest extends StandInTest {

    /**
     * Written by the listener and read once isAnswered turns true; answered must be cleared before
     * each call.
     */
    private String result;
    private Exception error;
    private boolean answered, onMainThread;

    private final OnHttpResponseListener listener = new OnHttpResponseListener() {
        @Override
        public void onHttpResponse(int httpResult, String response, Exception exception) {
            result = response;
            error = exception;
            // Records whether the callback ran on the main looper's thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            answered = true;
        }
    };

    private final Callable<Boolean> isAnswered = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return answered;
        }
    };

    /**
     * Wraps the varargs in a mutable list for HttpManager, waits for the answer and parses its
     * body.
     */
    private JSONObject post(String url, Parameter... parameters) throws Exception {
        answered = false;
        HttpManager.getInstance().post(new ArrayList<>(Arrays.asList(parameters)), url, 0, listener);
        idleUntil(isAnswered);
        return JSON.parseObject(result);
    }

    @Test
    public void postAndGetReachTheSettingsServerWithTheirParameters() throws Exception {
        JSONObject login = post("http://api.shop.example:81/api/userLogin",
                new Parameter("username", "13800000001"), new Parameter("password", "123456"));
        assertTrue(onMainThread);
        assertEquals(200, login.getIntValue("code"));
        // The login token sits under data.UTOKEN and is sent as the token parameter to judgeLogin.
        String token = login.getJSONObject("data").getString("UTOKEN");

        List<Parameter> query = new ArrayList<>();
        query.add(new Parameter("token", token));
        answered = false;
        HttpManager.getInstance().get(query, "http://api.shop.example:81/api/judgeLogin", 7, listener);
        idleUntil(isAnswered);
        assertTrue(onMainThread);
        JSONObject info = JSON.parseObject(result);
        assertEquals(200, info.getIntValue("code"));
        assertEquals("13800000001", info.getJSONObject("data").getString("username"));
    }

    @Test
    public void refusedPasswordComesBackAsTheServersMessage() throws Exception {
        JSONObject login = post("http://api.shop.example:81/api/userLogin",
                new Parameter("username", "13800000001"), new Parameter("password", "wrong"));
        assertNotEquals(200, login.getIntValue("code"));
        assertEquals("用户名或密码错误", login.getString("msg"));
    }

    @Test
    public void failedCallIsReportedToTheListenerOnTheMainThread() throws Exception {
        // The stopped server makes the get fail; a new one is started afterwards and put back into
        // the shared server field.
        server.stop();
        answered = false;
        HttpManager.getInstance().get(new ArrayList<Parameter>(), "http://api.shop.example:81/api/judgeLogin", 0, listener);
        idleUntil(isAnswered);
        assertNull(result);
        assertNotNull(error);
        assertTrue(onMainThread);
        server = StandInServer.start(0);
    }
}
