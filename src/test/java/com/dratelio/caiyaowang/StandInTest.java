package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.utils.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.StandInServer;

/** Starts the backend stand-in for each test and points HttpManager's server setting at it; the tests' shared helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected StandInServer server;
    protected final BaseApplication app = (BaseApplication) BaseApplication.getInstance();

    @Before
    public void startServer() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock at today's date, as a phone has it
        forgetFileProviderRoots();
        server = StandInServer.start(0);
        System.setProperty(HttpManager.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpManager.SERVER_PROPERTY);
        server.stop();
    }

    /** FileProvider caches its roots statically; each test has a data folder of its own. */
    private static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (answers arrive on it), at most 10 s. */
    protected void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the stand-in's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the stand-in, called directly ----

    /** A form POST to the stand-in as the app's screens send it; the answer's envelope. */
    protected JSONObject post(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        return JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(form.build()).build())
                .execute().body().string());
    }

    /** A GET of the stand-in's path (with its query); the answer's body. */
    protected String get(String pathAndQuery) throws Exception {
        return fetch(server.url() + pathAndQuery);
    }

    /** A GET of the url; the answer's body. */
    protected static String fetch(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Adds a factory to the stand-in's state, a copy of factory 1 under the given id. */
    protected void addFactory(int id) {
        JSONObject factory = (JSONObject) server.state().find("businesses", "id", 1).clone();
        factory.put("id", id);
        server.state().list("businesses").add(factory);
    }

    /** How many rows of the stand-in's list match. */
    protected int countRows(String list, Predicate<JSONObject> which) {
        int n = 0;
        for (Object o : server.state().list(list)) {
            n += which.test((JSONObject) o) ? 1 : 0;
        }
        return n;
    }

    // ---- logging in ----

    /** The data of the login endpoint's answer for the phone and the seed password. */
    private JSONObject loginAnswer(String path, String phone) throws Exception {
        return post(path, "username", phone, "password", "123456").getJSONObject("data");
    }

    /** Logs the buyer in at the stand-in (POST /api/userLogin) and keeps the answer as LoginActivity does. */
    protected void loginBuyer(String phone) throws Exception {
        JSONObject data = loginAnswer("/api/userLogin", phone);
        app.setUid(data.getString("UID"));
        app.setToken(data.getString("UTOKEN"));
        app.setIdentity(data.getIntValue("IDENTITYID"));
        app.setLevel(data.getString("RANK"));
        app.setLoginType("0");
    }

    /** loginBuyer for the seed buyer 13800000001. */
    protected void loginBuyer() throws Exception {
        loginBuyer("13800000001");
    }

    /** Logs the factory in at the stand-in (POST /api/business_login) and keeps the answer as LoginActivity does; its token. */
    protected String loginFactory(String phone) throws Exception {
        JSONObject data = loginAnswer("/api/business_login", phone);
        app.setUid(data.getString("id"));
        app.setToken(data.getString("token"));
        app.setIdentity(data.getIntValue("identity_id"));
        app.setLoginType("1");
        return data.getString("token");
    }

    /** loginFactory for the seed factory 13900000001. */
    protected String loginFactory() throws Exception {
        return loginFactory("13900000001");
    }

    /** A fresh token of the seed buyer 13800000001, the app's login state left as it is. */
    protected String buyerToken() throws Exception {
        return loginAnswer("/api/userLogin", "13800000001").getString("UTOKEN");
    }

    /** Gives the seed buyer a new token in the stand-in's state and keeps it as LoginActivity does; the buyer's row. */
    protected JSONObject loginBuyerInState() {
        JSONObject buyer = server.state().find("users", "username", "13800000001");
        buyer.put("token", server.state().newToken());
        app.setToken(buyer.getString("token"));
        app.setLoginType("0");
        app.setUid(buyer.getString("id"));
        app.setIdentity(buyer.getIntValue("identity_id"));
        app.setLevel(buyer.getString("rank"));
        return buyer;
    }

    // ---- screens ----

    /** The screen built and set up with the intent. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the intent names, built and set up with it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The next started activity's intent, asserted to be there and to be of the screen. */
    protected static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks the entry; the intent it started, asserted to be of the screen. */
    protected static Intent next(Activity from, int entry, Class<?> screen) {
        from.findViewById(entry).performClick();
        return next(from, screen);
    }

    /** The "my" tab's entry opened from the start (MainActivity): the screen it starts, once its answer started it. */
    protected <T extends Activity> T fromMyTab(int entry, Class<T> screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton4).performClick();
        idleUntil(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return open(screen, next(main, screen));
    }

    /** The activity's fragment of that type. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    /** The list of the screen's fragment of that class, once it shows count rows. */
    protected ListView fragmentList(FragmentActivity screen, Class<? extends Fragment> fragment, int id, int count) throws Exception {
        ListView[] found = new ListView[1];
        idleUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (fragment.isInstance(f) && f.getView() != null) {
                    found[0] = f.getView().findViewById(id);
                }
            }
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getCount() == count;
        });
        return found[0];
    }

    /**
     * A tabbed order screen built from the intent shows the given tabs in turn, without scrolling, so that tabs
     * two away lose their views; then the phone is turned and the user leaves (each time once the answers are in).
     */
    protected void turnAndLeave(Class<? extends FragmentActivity> screen, Intent intent, int... tabs) throws Exception {
        ActivityController<? extends FragmentActivity> turned = Robolectric.buildActivity(screen, intent).setup();
        for (int tab : tabs) {
            ((ViewPager) turned.get().findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        }
        awaitCalls();
        turned.recreate();
        awaitCalls();
        turned.pause().stop().destroy();
    }

    /** Runs the main looper until HttpManager's calls in flight have all answered. */
    protected void awaitCalls() throws Exception {
        Field field = HttpManager.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) field.get(HttpManager.getInstance())).dispatcher();
        idleUntil(() -> calls.runningCallsCount() == 0);
    }

    // ---- what screens show, and input ----

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The adapter view's row count, -1 before it has an adapter. */
    protected static int count(View adapterView) {
        AdapterView<?> list = (AdapterView<?>) adapterView;
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The row of a direct order list (OrderProcessed items) that shows the order id. */
    protected static View orderRow(AdapterView<?> list, int orderId) {
        for (int i = 0; i < count(list); i++) {
            if (((OrderProcessed) list.getAdapter().getItem(i)).getOrder_id() == orderId) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("order " + orderId + " is not listed");
    }

    protected static Callable<Boolean> textIs(View view, String text) {
        return () -> ((TextView) view).getText().toString().equals(text);
    }

    protected static Callable<Boolean> toastIs(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The content of the popup window shown last, null before any. */
    protected static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    /** The message of the app's dialog shown last, "" without one. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : dialog.findViewById(R.id.tv_dialog_content);
        return content == null ? "" : content.getText().toString();
    }

    /** Types the text into the screen's search box and presses Enter, the box focused (Robolectric keeps the focus apart). */
    protected static void search(Activity screen, String text) {
        EditText box = screen.findViewById(R.id.edit_search);
        box.setText(text);
        shadowOf(screen).setCurrentFocus(box);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Picks the day in the date field through its picker dialog and checks the field shows it. */
    protected static void pickDate(View field, LocalDate day) {
        field.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_first)).setValue(day.getYear());
        ((NumberPicker) dialog.findViewById(R.id.np_second)).setValue(day.getMonthValue());
        ((NumberPicker) dialog.findViewById(R.id.np_third)).setValue(day.getDayOfMonth());
        dialog.findViewById(R.id.btn_picker_ok).performClick();
        assertEquals(day.toString(), ((TextView) field).getText().toString());
    }
}
