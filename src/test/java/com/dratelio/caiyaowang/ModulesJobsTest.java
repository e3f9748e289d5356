/*
 * Drives the home tab's modules end to end under Robolectric and checks each screen against the
 * rows held by the server state the tests share. Most tests open a module through module(), then
 * check the started intent with openChecked(). They then look at the screen's views, popups and
 * WebView URLs, and compare them with rows read from server.state(). login() and call() post to
 * the HTTP API through HttpManager, the same way the screens do. The later tests pin down rules
 * these flows depend on: the one-time hint, factory accounts, camera permission, and session sales
 * counts.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.homepage.CrowdNewestDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.CrowdSupportActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugAddPicActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugstoreActivity;
import com.dratelio.caiyaowang.activity.homepage.GroupPurchasingActivity;
import com.dratelio.caiyaowang.activity.homepage.HMCardActivity;
import com.dratelio.caiyaowang.activity.homepage.HospitalActivity;
import com.dratelio.caiyaowang.activity.homepage.HuiminCardActivity;
import com.dratelio.caiyaowang.activity.homepage.MGroupPurListActivity;
import com.dratelio.caiyaowang.activity.homepage.MGroupPurchaseActivity;
import com.dratelio.caiyaowang.activity.homepage.MMarketActivity;
import com.dratelio.caiyaowang.activity.homepage.MessageActivity;
import com.dratelio.caiyaowang.activity.homepage.PharmaceuticalFactoryActivity;
import com.dratelio.caiyaowang.activity.homepage.PreferentialCardActivity;
import com.dratelio.caiyaowang.activity.homepage.ProductCrowdActivity;
import com.dratelio.caiyaowang.activity.homepage.QRcodeResultActivity;
import com.dratelio.caiyaowang.activity.homepage.SendCrowdActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMessageBoxActivity;
import com.dratelio.caiyaowang.activity.my.MsgBoxActivity;
import com.dratelio.caiyaowang.activity.my.RechargeActivity;
import com.dratelio.caiyaowang.activity.webview.CarouselDetailsActivity;
import com.dratelio.caiyaowang.application.BaseApplication;
import com.dratelio.caiyaowang.fragment.homepage.CrowdFinishFragment;
import com.dratelio.caiyaowang.fragment.homepage.CrowdNewestFragment;
import com.dratelio.caiyaowang.fragment.homepage.PurchaseAtOnceFragment;
import com.dratelio.caiyaowang.fragment.homepage.PurchaseNowFragment;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.popupwindow.CrowdHintPopwindow;
import com.dratelio.caiyaowang.popupwindow.DrugPopupWindow;
import com.dratelio.caiyaowang.popupwindow.NoDrugPopupWindow;
import com.dratelio.caiyaowang.scan.activity.CaptureActivity;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.widget.MagicProgressBar;
import com.dratelio.caiyaowang.widget.datepicker.DateUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The other home-page modules, each opened from the home tab (HomePageFragment's grid and banners). */
public class ModulesJobsTest extends StandInTest {

    /**
     * Built lazily by module() and reused for the rest of one test; JUnit creates a fresh instance
     * per test, so every test starts with it null.
     */
    private MainActivity main;

    /** Logs in through POST /api/userLogin or /api/business_login and keeps the answer as LoginActivity does. */
    private JSONObject login(boolean factory, String phone) throws Exception {
        // Buyer and factory logins answer with different key names, so the token and uid keys are
        // switched on the same flag below.
        JSONObject data = call(factory ? "business_login" : "userLogin", "username", phone, "password", "123456").getJSONObject("data");
        BaseApplication app = (BaseApplication) BaseApplication.getInstance();
        app.setToken(data.getString(factory ? "token" : "UTOKEN"));
        app.setUid(data.getString(factory ? "id" : "UID"));
        // The login type is "1" for a factory account and "0" for a buyer.
        app.setLoginType(factory ? "1" : "0");
        // Returns the stored account row, not the login answer, so tests can compare screens with
        // fields such as accum, gold or name.
        return server.state().find(factory ? "businesses" : "users", factory ? "mobile" : "username", phone);
    }

    /** Taps a module of the home tab's grid and returns the screen it starts. */
    private Intent module(int position) {
        // The first call builds MainActivity; later calls tap the same instance's grid.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ((AdapterView<?>) main.findViewById(R.id.grid_module)).performItemClick(null, position, position);
        // getNextStartedActivity removes the intent from the queue, so a second call for the same
        // tap would return null.
        return shadowOf(main).getNextStartedActivity();
    }

    /** open(), the intent first checked to name that screen. */
    private static <T extends Activity> T openChecked(Class<T> screen, Intent intent) {
        // Fails with a clear class-name mismatch before open() builds the wrong screen, and throws
        // if intent is null.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /**
     * Takes the next queued start from this activity and gives its class name, or null when
     * nothing was started.
     */
    private static String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Counts rows in the adapter view with this id anywhere in the activity's window.
     */
    private static int count(Activity a, int id) {
        return count(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns -1 while the list has no adapter yet, so "> 0" waits for loaded rows and "== 0"
     * means an adapter is set but empty.
     */
    private static int count(View root, int id) {
        AdapterView<?> list = root.findViewById(id);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * The latest popup window the application shadow has seen; once dismissed it stays the latest,
     * so isShowing() then reads false.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Posts one request with the logged-in token as the screens do; the answer's envelope. */
    private JSONObject call(String path, Object... keyValues) throws Exception {
        // The token always goes first, as the screens send it, followed by the given pairs.
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("token", ((BaseApplication) BaseApplication.getInstance()).getToken()));
        // keyValues holds key/value pairs with String keys. For example, ("oid", 5, "type", 2)
        // adds oid=5 and type=2; an odd count would overrun the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new Parameter((String) keyValues[i], keyValues[i + 1]));
        }
        // One-element array because the callback lambda can only write to an effectively final
        // holder.
        final String[] answer = new String[1];
        HttpManager.getInstance().post(params, "http://api.shop.example:81/api/" + path, 0, (code, result, e) -> answer[0] = result);
        // The request answers asynchronously, so the looper is run until the callback has stored a
        // result.
        idleUntil(() -> answer[0] != null);
        return JSON.parseObject(answer[0]);
    }

    /**
     * Reads the URL last loaded into the screen's WebView and requires that it points at the
     * server's /api/ paths; the message shows the URL on failure.
     */
    private String loadedPage(Activity a) {
        String url = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/api/"));
        return url;
    }

    /**
     * Simulates typing a query and pressing Enter in the search field.
     */
    private static void pressEnter(Activity a, String text) {
        TextView search = a.findViewById(R.id.edit_search);
        search.setText(text);
        search.requestFocus();
        shadowOf(a).setCurrentFocus(search); // Robolectric's Activity.getCurrentFocus() reads this
        // Only ACTION_DOWN is sent; the screens are expected to search on the key-down event.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void aBannerTapOpensTheArticleOrTheLinkPageTheStandInServes() throws Exception {
        // The returned intent is ignored; the call only builds MainActivity and its home tab.
        module(0); // builds the home tab
        final ViewGroup pager = main.findViewById(R.id.viewPager_pic);
        // Three indicator dots and three pager children mean the banner data has arrived and the
        // views are laid out.
        idleUntil(() -> ((ViewGroup) main.findViewById(R.id.ll_point)).getChildCount() == 3 && pager.getChildCount() == 3);
        Intent article = null;
        Intent link = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent tap = shadowOf(main).getNextStartedActivity();
            // A type extra of 0 marks an article banner; any other value, or a missing one (-1),
            // counts as the link banner.
            if (tap.getIntExtra("type", -1) == 0) {
                article = tap;
            } else {
                link = tap;
            }
        }
        CarouselDetailsActivity page = openChecked(CarouselDetailsActivity.class, article);
        JSONObject row = server.state().find("articles", "id", article.getIntExtra("id", 0));
        // The article page must include the content stored in the article row whose id the banner
        // passed.
        assertTrue(fetch(loadedPage(page)).contains(row.getString("content")));

        page = openChecked(CarouselDetailsActivity.class, link);
        assertEquals("活动详情", text(page, R.id.aci_title_tv));
        // The link banner's page carries a relative anchor to /api/tips.
        assertTrue(fetch(loadedPage(page)).contains("<a href=\"/api/tips\">"));
    }

    @Test
    public void theFactoryHospitalAndMarketModulesShowTheirSearchesAsLaidOut() throws Exception {
        Activity factory = openChecked(PharmaceuticalFactoryActivity.class, module(1));
        assertEquals("药厂", text(factory, R.id.aci_title_tv));
        // Searching the factory module shows the no-drug popup.
        pressEnter(factory, "阿莫西林");
        assertTrue(popup() instanceof NoDrugPopupWindow && popup().isShowing());
        // The screen is dimmed to 0.4 alpha while the popup shows and goes back to 1 once the
        // upload tap closes it.
        assertEquals(0.4f, factory.getWindow().getAttributes().alpha, 0.001);
        popup().getContentView().findViewById(R.id.btn_upload).performClick();
        assertEquals(DrugAddPicActivity.class.getName(), next(factory));
        assertEquals(1f, factory.getWindow().getAttributes().alpha, 0.001);

        assertEquals("医院", text(openChecked(HospitalActivity.class, module(2)), R.id.aci_title_tv));

        Activity market = openChecked(MMarketActivity.class, module(3));
        pressEnter(market, "感冒");
        assertTrue(popup() instanceof DrugPopupWindow && popup().isShowing());
        AdapterView<?> grid = popup().getContentView().findViewById(R.id.gridView);
        // The market search popup lists nine drugs. Tapping the third (position 2) must start the
        // details screen in buyType 1 and dismiss the popup.
        assertEquals(9, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        Intent details = shadowOf(market).getNextStartedActivity();
        assertEquals(DrugDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("buyType", 0));
        assertFalse(popup().isShowing());
    }

    @Test
    public void groupPurchasePricesOpenTheListWithItsSelectionAndPaging() throws Exception {
        Activity prices = openChecked(MGroupPurchaseActivity.class, module(4));
        // Thirty entries make a full page, so the load-more footer is shown.
        assertEquals(30, count(prices, R.id.gridView));
        assertEquals(View.VISIBLE, prices.findViewById(R.id.loadmore_view).getVisibility()); // a full page: more to load
        ((AdapterView<?>) prices.findViewById(R.id.gridView)).performItemClick(null, 5, 5);

        MGroupPurListActivity list = openChecked(MGroupPurListActivity.class, shadowOf(prices).getNextStartedActivity());
        AdapterView<?> left = list.findViewById(R.id.listview_left);
        assertEquals(20, left.getAdapter().getCount());
        // getView with a null convertView renders a fresh row from the adapter's current
        // selection. Row 0 starts selected; after tapping row 3 the marker moves from 0 to 3.
        assertEquals(View.VISIBLE, left.getAdapter().getView(0, null, left).findViewById(R.id.blue_line).getVisibility());
        left.performItemClick(null, 3, 3);
        assertEquals(View.GONE, left.getAdapter().getView(0, null, left).findViewById(R.id.blue_line).getVisibility());
        assertEquals(View.VISIBLE, left.getAdapter().getView(3, null, left).findViewById(R.id.blue_line).getVisibility());
        // The list's first page is also full, so load-more shows and the end-of-list note stays
        // hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadmore_view).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_over).getVisibility());
    }

    @Test
    public void crowdfundingListsTheBuyersOrdersAndTheDetailLeadsToSupport() throws Exception {
        // The crowdfunding lists belong to the logged-in buyer, so the login comes before the
        // screen opens.
        JSONObject user = login(false, "13800000001");
        final ProductCrowdActivity crowd = openChecked(ProductCrowdActivity.class, module(5));
        // The first visit shows the hint popup, and the application's first-time flag reads true
        // while it does.
        idleUntil(() -> popup() instanceof CrowdHintPopwindow && popup().isShowing());
        assertTrue(((BaseApplication) BaseApplication.getInstance()).getFirstTime());
        popup().getContentView().findViewById(R.id.image_close).performClick();
        assertFalse(popup().isShowing());

        // Collects the text each order row shows, for example "订单编号：" followed by the order
        // number. A set drops repeated order numbers.
        Set<String> processing = new HashSet<>(); // the buyer's processing ordinary orders (type 1)
        for (Object o : server.state().list("common_orders")) {
            JSONObject order = (JSONObject) o;
            // Only this buyer's orders with status 1 count.
            if (order.getIntValue("uid") == user.getIntValue("id") && order.getIntValue("status") == 1) {
                processing.add("订单编号：" + order.getString("ordernum"));
            }
        }
        final View newest = fragment(crowd, CrowdNewestFragment.class).getView();
        idleUntil(() -> count(newest, R.id.listview1) > 0);
        // The newest tab lists exactly that many rows.
        assertEquals(processing.size(), count(newest, R.id.listview1));

        crowd.findViewById(R.id.message_tv2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View finished = fragment(crowd, CrowdFinishFragment.class).getView();
        idleUntil(() -> count(finished, R.id.listview1) > 0);
        AdapterView<?> rows = finished.findViewById(R.id.listview1);
        // The finished tab's first row must show one of those order numbers.
        assertTrue(processing.contains(text(rows.getAdapter().getView(0, null, rows), R.id.tv_order_number)));

        ((AdapterView<?>) newest.findViewById(R.id.listview1)).performItemClick(null, 0, 0);
        CrowdNewestDetailsActivity details = openChecked(CrowdNewestDetailsActivity.class, shadowOf(crowd).getNextStartedActivity());
        details.findViewById(R.id.btn_support).performClick();
        // The support button on the detail screen starts CrowdSupportActivity.
        assertEquals(CrowdSupportActivity.class.getName(), next(details));

        // Built directly, not from a module tap, to check the deadline date picker.
        SendCrowdActivity send = Robolectric.buildActivity(SendCrowdActivity.class).setup().get(); // a new campaign
        send.findViewById(R.id.rel_abort_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_first)).setValue(DateUtil.getYear() + 1); // a deadline next year
        picker.findViewById(R.id.btn_picker_ok).performClick();
        // Only the year is changed, so month and day stay at their first values: picking year Y+1
        // shows "(Y+1)-01-01".
        assertEquals((DateUtil.getYear() + 1) + "-01-01", text(send, R.id.tv_about_date));
    }

    @Test
    public void theHealthPagesShowTheTipsTheStandInServes() throws Exception {
        // Modules 6 to 9 in grid order, each paired with the title its page must show.
        String[] titles = {"精品药妆", "健康食品", "海外易购", "医疗器械"};
        for (int i = 0; i < titles.length; i++) {
            Intent intent = module(6 + i);
            // The page class is read from the intent by reflection, because each of the four
            // modules starts a different class.
            Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            assertEquals(titles[i], text(page, R.id.aci_title_tv));
            // Each of the four pages loads the tips URL exactly.
            assertEquals(server.url() + "/api/tips", loadedPage(page));
        }
        String tips = fetch(server.url() + "/api/tips");
        // Every stored tip's title must appear in the tips page.
        for (Object tip : server.state().list("tips")) {
            assertTrue(tips.contains(((JSONObject) tip).getString("title")));
        }
    }

    @Test
    public void theCardsShowTheBuyersBalancesAndLeadToTheMessageBoxAndRecharge() throws Exception {
        JSONObject user = login(false, "13800000001");
        assertEquals("海澜汇民医保卡", text(openChecked(HuiminCardActivity.class, module(10)), R.id.aci_title_tv));
        final Activity lhc = openChecked(PreferentialCardActivity.class, module(11));
        // The card's balance field must equal the buyer row's accum value.
        idleUntil(() -> text(lhc, R.id.tv_huitongbi).equals(user.getString("accum")));

        main.findViewById(R.id.main_radioButton4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rel_vip).performClick();
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it before
        // openChecked reads it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        final HMCardActivity card = openChecked(HMCardActivity.class, shadowOf(main).getNextStartedActivity());
        idleUntil(() -> text(card, R.id.phone).length() > 0);
        // For a buyer, the name comes from the papers row with the user's id, while the phone
        // shows the username.
        assertEquals("姓名：" + server.state().find("papers", "uid", user.get("id")).getString("truename"), text(card, R.id.tv_name));
        assertEquals(user.getString("username"), text(card, R.id.phone));
        // The price field is the gold balance prefixed with "¥".
        assertEquals("¥" + user.getString("gold"), text(card, R.id.price));
        card.findViewById(R.id.rl_mother_card).performClick();
        assertEquals(MsgBoxActivity.class.getName(), next(card));
        card.findViewById(R.id.btn_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), next(card));
    }

    @Test
    public void theMessageBoxOpensAndAScannedCodeIsShown() throws Exception {
        assertEquals("消息盒子", text(openChecked(MessageActivity.class, module(12)), R.id.aci_title_tv));

        // With the camera permission granted up front, the scan tap goes straight to
        // CaptureActivity instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.tv_scan).performClick();
        CaptureActivity scan = openChecked(CaptureActivity.class, shadowOf(main).getNextStartedActivity());
        // A server goods URL is encoded as the QR code.
        String code = server.url() + "/api/goods/1";
        // One preview frame holding the code is enough for a decode; the result screen shows the
        // decoded text, and the capture screen finishes.
        scan.onPreviewFrame(frame(code), camera());
        QRcodeResultActivity result = openChecked(QRcodeResultActivity.class, shadowOf(scan).getNextStartedActivity());
        assertEquals(code, text(result, R.id.tv_qrcode_result));
        assertTrue(scan.isFinishing());
    }

    /**
     * Width and height, in pixels, of the square test preview frame and of the camera preview
     * size.
     */
    private static final int SIZE = 240;

    /** A camera preview frame (its luminance plane) showing the QR code of text, or blank for null. */
    private static byte[] frame(String text) throws Exception {
        // A 4:2:0 frame is 1.5 bytes per pixel: 240 * 240 * 3 / 2 = 86400 bytes. The first 57600
        // are luminance and the rest stay zero.
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        // A blank BitMatrix has no set bits, so a null text gives a frame that is white all over
        // with no code to find.
        BitMatrix code = text == null ? new BitMatrix(SIZE) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Code modules are drawn black (0) and background white (255), row by row in the
                // luminance plane.
                frame[y * SIZE + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private static Camera camera() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the frame, so the 240 by 240 luminance plane is read with the
        // right width and height.
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);
        return camera;
    }

    @Test
    public void flashSalesListTheSessionsGoodsWithTheirProgressAndTheAnnouncements() throws Exception {
        login(false, "13800000001");
        DrugstoreActivity store = Robolectric.buildActivity(DrugstoreActivity.class).setup().get();
        store.findViewById(R.id.rl_tuangoujia).performClick();
        GroupPurchasingActivity sales = openChecked(GroupPurchasingActivity.class, shadowOf(store).getNextStartedActivity());
        final View now = fragment(sales, PurchaseNowFragment.class).getView();
        // The wait needs both the goods rows and the announcement text, which arrive from separate
        // loads.
        idleUntil(() -> count(now, R.id.listview) > 0 && text(now, R.id.tv_announcement).length() > 0);
        JSONObject session = (JSONObject) server.state().list("kill_sessions").get(0);
        assertEquals(session.getJSONArray("items").size(), count(now, R.id.listview));
        // The begin time is the first session's stime, in seconds, shown as HH:mm followed by the
        // "now selling" text.
        assertEquals(time(session.getLongValue("stime")) + "正在疯抢", text(now, R.id.tv_begin_time));
        // The announcement shown is the title of article 8.
        assertEquals(server.state().find("articles", "id", 8).getString("title"), text(now, R.id.tv_announcement));

        AdapterView<?> list = now.findViewById(R.id.listview);
        // Goods 1 has 100 in stock with 40 sold. That gives 60 left, 40 / 100 = 40.00%, and a
        // progress bar at 0.4.
        View row = list.getAdapter().getView(0, null, list); // goods 1: 40 of 100 sold
        assertEquals("已抢购40盒，还剩60盒", text(row, R.id.tv_num));
        assertEquals("40.00%", text(row, R.id.tv_percentage));
        assertEquals(0.4f, ((MagicProgressBar) row.findViewById(R.id.progress_bar)).getPercent(), 0.001);
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(sales).getNextStartedActivity();
        // Tapping the row opens goods 1 in buyType 1.
        assertEquals(1, details.getIntExtra("id", 0));
        assertEquals(1, details.getIntExtra("buyType", 0));

        sales.findViewById(R.id.rl_purchase_at_once).performClick();
        final View soon = fragment(sales, PurchaseAtOnceFragment.class).getView();
        idleUntil(() -> count(soon, R.id.listview) > 0);
        // The upcoming tab uses the second session and labels its start time with the "starting
        // soon" text.
        JSONObject next = (JSONObject) server.state().list("kill_sessions").get(1);
        assertEquals(time(next.getLongValue("stime")) + "即将开抢", text(soon, R.id.tv_begin_time));
        list = soon.findViewById(R.id.listview);
        // The upcoming row shows the limit of 30 items and the same HH:mm start time.
        assertEquals("限量30件 丨 今日" + time(next.getLongValue("stime")) + "开始", text(list.getAdapter().getView(0, null, list), R.id.tv_num));
    }

    private static String time(long seconds) {
        // Multiplying by 1000 turns the seconds into milliseconds, and the default time zone is
        // used. For example, 3600 seconds gives "01:00" in UTC.
        return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void theCrowdHintShowsOnlyOnTheFirstVisit() throws Exception {
        // The screen is closed at once, before its delayed hint would show.
        openChecked(ProductCrowdActivity.class, module(5)).finish(); // left within the second
        // Sleeping past one second and then idling lets any delayed post come due.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // A visit that closed before the hint appeared leaves no hint, so the next visit still
        // counts as the first.
        assertFalse(popup() instanceof CrowdHintPopwindow); // so it shows on the next visit
        openChecked(ProductCrowdActivity.class, module(5));
        idleUntil(() -> popup() instanceof CrowdHintPopwindow && popup().isShowing());
        popup().dismiss();

        // After the hint has shown once, a later visit shows this toast instead.
        openChecked(ProductCrowdActivity.class, module(5));
        assertEquals("提示页不启动", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // The only popup left is the dismissed hint, so nothing new is shown.
        assertFalse(popup().isShowing());
    }

    @Test
    public void aFactoryAccountsCardsShowItsOwnBalancesAndMessageBox() throws Exception {
        // A factory login reads its balances from the businesses row.
        JSONObject business = login(true, "13900000001");
        final Activity lhc = openChecked(PreferentialCardActivity.class, module(11));
        idleUntil(() -> text(lhc, R.id.tv_huitongbi).equals(business.getString("accum")));

        final HMCardActivity card = Robolectric.buildActivity(HMCardActivity.class).setup().get();
        idleUntil(() -> text(card, R.id.phone).length() > 0);
        // For a factory account the card's name comes from the business row's name, not from a
        // papers row.
        assertEquals("姓名：" + business.getString("name"), text(card, R.id.tv_name));
        assertEquals("¥" + business.getString("gold"), text(card, R.id.price));
        card.findViewById(R.id.rl_mother_card).performClick();
        // The card's top row leads to the factory message box instead of the buyer's.
        assertEquals(FactoryMessageBoxActivity.class.getName(), next(card));
    }

    @Test
    public void theScanAsksForTheCameraFirstAndWaitsForAFrameWithACode() throws Exception {
        module(0);
        main.findViewById(R.id.tv_scan).performClick();
        // Without the permission, the scan tap starts the system permission request for CAMERA and
        // does not open the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.tv_scan).performClick();
        CaptureActivity scan = openChecked(CaptureActivity.class, shadowOf(main).getNextStartedActivity());
        // With a blank frame the scanner starts nothing and keeps running, waiting for the next
        // frame.
        scan.onPreviewFrame(frame(null), camera());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void goodsBoughtInTheSessionFillTheBarAndWithoutASessionTheListsStayEmpty() throws Exception {
        login(false, "13800000001");
        // two group-channel (type 1) orders of goods 1 during the session, through the cart; one is cancelled
        for (int i = 0; i < 2; i++) {
            // Adds 20 boxes of goods 1 to the cart on the group channel (type 1).
            call("cart", "gid", 1, "num", 20, "spec", "0.25g*24粒", "type", 1, "rank", 1);
            // The newest cart row is the one just added; its id is sent as "<id>_20", so id 7
            // would give "7_20".
            JSONObject line = (JSONObject) server.state().list("carts").get(server.state().list("carts").size() - 1);
            call("order", "data", line.getIntValue("id") + "_20");
        }
        JSONObject cancelled = (JSONObject) server.state().list("orders").get(server.state().list("orders").size() - 1);
        // Type 2 cancels the last order; the API answers code 200.
        assertEquals(200, call("order/done", "oid", cancelled.getIntValue("id"), "type", 2).getIntValue("code"));
        GroupPurchasingActivity sales = Robolectric.buildActivity(GroupPurchasingActivity.class).setup().get();
        final View now = fragment(sales, PurchaseNowFragment.class).getView();
        idleUntil(() -> count(now, R.id.listview) > 0);
        AdapterView<?> list = now.findViewById(R.id.listview);
        // Of the 40 new boxes only the uncancelled 20 count: 40 + 20 = 60 sold, and 100 - 60 = 40
        // left.
        assertEquals("已抢购60盒，还剩40盒", text(list.getAdapter().getView(0, null, list), R.id.tv_num));

        // With no sessions left, both tabs get an adapter with no rows.
        server.state().list("kill_sessions").clear();
        GroupPurchasingActivity none = Robolectric.buildActivity(GroupPurchasingActivity.class).setup().get();
        final View empty = fragment(none, PurchaseNowFragment.class).getView();
        final View soon = fragment(none, PurchaseAtOnceFragment.class).getView();
        // "== 0" needs a set adapter (count() gives -1 before that), so the wait ends only after
        // both loads have finished.
        idleUntil(() -> count(empty, R.id.listview) == 0 && count(soon, R.id.listview) == 0);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_over).getVisibility());
        assertFalse(text(empty, R.id.tv_begin_time).contains("正在疯抢"));
    }
}
