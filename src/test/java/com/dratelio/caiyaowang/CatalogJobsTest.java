/*
 * These tests drive the app's catalog screens under Robolectric against a local test server whose
 * data sits in lists under server.state(). Each test logs a buyer or factory in through
 * HttpManager, builds each next activity from the intent the previous screen started, and feeds it
 * clicks, touch drags and looper time. It then checks what lists, popups and toasts show against
 * counts worked out from the same server rows. The tests also change those rows in place, so later
 * screens and assertions see the changed data. The pull helpers send synthetic MotionEvents into
 * PullToRefreshLayout and move the main looper clock forward so the screens' delayed reloads run.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.classify.ClassifyListActivity;
import com.dratelio.caiyaowang.activity.homepage.DirectPurListActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsPayActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugSecondListActivity;
import com.dratelio.caiyaowang.activity.homepage.GroupPurchasingActivity;
import com.dratelio.caiyaowang.activity.homepage.SearchActivity;
import com.dratelio.caiyaowang.activity.my.BuidAdressActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMyBargainActivity;
import com.dratelio.caiyaowang.activity.my.MyCollectActivity;
import com.dratelio.caiyaowang.activity.my.MybagainActivity;
import com.dratelio.caiyaowang.activity.my.OrderActivity;
import com.dratelio.caiyaowang.activity.my.PocketDetailsActivity;
import com.dratelio.caiyaowang.flowlayout.TagFlowLayout;
import com.dratelio.caiyaowang.fragment.homepage.PurchaseNowFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryMyBargainUntreatedFragment;
import com.dratelio.caiyaowang.model.OrderProcessed;
import com.dratelio.caiyaowang.model.Parameter;
import com.dratelio.caiyaowang.utils.HttpManager;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The catalog: categories, search, drug details, group buys, bargains and paying for a channel price. */
public class CatalogJobsTest extends StandInTest {

    /** Logs in through the login endpoint and keeps the answer as LoginActivity does. */
    private JSONObject login(String endpoint, String phone) throws Exception {
        // A one-element array lets the callback lambda hand the result back, because a captured
        // local must be effectively final. idleUntil keeps waiting until the callback has filled
        // it.
        final String[] answer = new String[1];
        HttpManager.getInstance().post(new ArrayList<>(Arrays.asList(new Parameter("username", phone),
                new Parameter("password", "123456"))), "http://api.shop.example:81/api/" + endpoint, 0,
                (code, result, e) -> answer[0] = result);
        idleUntil(() -> answer[0] != null);
        // Only the "data" object of the answer is kept. If that key is missing, fastjson's
        // getJSONObject returns null, and the caller fails on its first getString.
        return JSON.parseObject(answer[0]).getJSONObject("data");
    }

    /** Logs in through the app's HttpManager (the main looper runs meanwhile); keeps the head too, not the identity. */
    private void loginBuyerThroughApp(String phone) throws Exception {
        // Buyer logins answer with upper-case keys (UTOKEN, UID, RANK, UHEAD). Login type "0" sets
        // the buyer apart from the factory's "1".
        JSONObject data = login("userLogin", phone);
        app.setToken(data.getString("UTOKEN"));
        app.setUid(data.getString("UID"));
        app.setLevel(data.getString("RANK"));
        app.setHead(data.getString("UHEAD"));
        app.setLoginType("0");
    }

    private void loginFactoryThroughApp(String phone) throws Exception {
        // The factory endpoint answers with lower-case token and id. No level or head is stored
        // for a factory.
        JSONObject data = login("business_login", phone);
        app.setToken(data.getString("token"));
        app.setUid(data.getString("id"));
        app.setLoginType("1");
    }

    /** Scrolls the list to its end and drags the finger up over it, as pulling up for the next page. */
    private void pullUp(PullToRefreshLayout layout) {
        // The layout's second child is cast to ScrollView. The cast fails if the order of the
        // layout's children changes.
        ScrollView content = (ScrollView) layout.getChildAt(1);
        // Scrolling by the height of the inner child leaves the content at its bottom before the
        // drag starts.
        content.scrollTo(0, content.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger starts 10 px above the bottom edge, in the middle of the width.
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart and 60 px each, carry the finger up: at i = 10 it is at y - 600,
        // where the UP event lifts it at t + 200.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screens ask for the page after 1 s
    }

    /** Lets an earlier pull settle, then drags the finger down over the top of the content; the screens read again after 2 s. */
    private void pullDown(PullToRefreshLayout layout) {
        // Idling first lets a reload still pending from an earlier pull finish, so it does not mix
        // with this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long t = SystemClock.uptimeMillis();
        // The drag mirrors pullUp: it starts at y = 10 near the top and reaches 10 + 10 * 60 = 610
        // when the finger lifts.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 610, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Counts goods rows whose key equals value and whose is_check and is_sale are both 1, the same
     * rows the lists are expected to show. getIntValue reads a missing key as 0, so rows without
     * the key match only value 0.
     */
    private int sellableIn(String key, int value) {
        int n = 0;
        for (Object o : server.state().list("goods")) {
            JSONObject g = (JSONObject) o;
            if (g.getIntValue(key) == value && g.getIntValue("is_check") == 1 && g.getIntValue("is_sale") == 1) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void browseTheClassifyTabThenAListWithItsPagingSortAndIllnessFilter() throws Exception {
        loginBuyerThroughApp("13800000001");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second radio button switches MainActivity to the classify tab. The idle lets the
        // tab's requests start.
        main.findViewById(R.id.main_radioButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View left = main.findViewById(R.id.listview_left);
        final View all = main.findViewById(R.id.list_all);
        // Waits until both lists hold rows, so the exact counts below are not read from a
        // half-filled list.
        idleUntil(() -> count(left) > 0 && count(all) > 0);
        assertEquals(4, count(left)); // 全部 + 西药, 中成药, 保健品
        assertEquals(server.state().list("goods").size() - 2, count(all)); // two goods are off sale
        // Good 1 is cloned under the new id 999 so that it is a separate row. Adding it raises the
        // server's total by one, and the pull-down must show it.
        JSONObject added = (JSONObject) server.state().find("goods", "id", 1).clone();
        added.put("id", 999);
        server.state().list("goods").add(added);
        pullDown(main.findViewById(R.id.refresh_view));
        // The expected count is read again from the list after the add, so it stays the sellable
        // total minus the two goods off sale.
        idleUntil(() -> count(all) == server.state().list("goods").size() - 2);
        // Port 1 on localhost gets no answer, so this refresh fails. awaitCalls lets the failed
        // call end before the real address is restored. Without restoring it, every later request
        // in the test would fail too.
        System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:1"); // no network: this refresh fails
        pullDown(main.findViewById(R.id.refresh_view));
        awaitCalls();
        System.setProperty(HttpManager.SERVER_PROPERTY, server.url());

        ((AdapterView<?>) left).performItemClick(null, 1, 1); // 西药
        // Clicking position 1 of the left list fills the right list with that top category's
        // subcategories.
        final View right = main.findViewById(R.id.listview_right);
        idleUntil(() -> count(right) > 0);
        assertEquals(2, count(right));
        ((AdapterView<?>) right).performItemClick(null, 1, 1); // 解热镇痛 (id 12)
        // getNextStartedActivity consumes the intent. The list is then built from that same
        // intent, so its extras reach ClassifyListActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifyListActivity.class.getName(), next.getComponent().getClassName());

        final ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, next).setup().get();
        final View rows = list.findViewById(R.id.listView);
        idleUntil(() -> count(rows) > 0);
        // A first page holds 10 rows. tv_over stays hidden while more pages can follow.
        assertEquals(10, count(rows));
        assertEquals(View.GONE, list.findViewById(R.id.tv_over).getVisibility());
        pullUp((PullToRefreshLayout) list.findViewById(R.id.refresh_view));
        // After one pull-up the list holds every sellable good of category 12, and tv_over becomes
        // visible as the end marker.
        idleUntil(() -> count(rows) == sellableIn("cid", 12));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_over).getVisibility());

        list.findViewById(R.id.rl_sort).performClick();
        // The sort popup is the latest popup. Choosing tv_select02 sorts by price from low to
        // high.
        latestPopup().findViewById(R.id.tv_select02).performClick(); // price low to high
        // A new sort starts again from the first page, so the count falls back to 10 instead of
        // growing.
        idleUntil(() -> count(rows) == 10);
        // getView with a null convertView builds a fresh row view for position 0, which holds the
        // cheapest good after the sort.
        assertEquals("对乙酰氨基酚片", text(((AdapterView<?>) rows).getAdapter().getView(0, null, (AdapterView<?>) rows), R.id.tv_drug_name));

        list.findViewById(R.id.rl_type).performClick();
        final View illnesses = latestPopup().findViewById(R.id.listview_right);
        // The illness popup lists the illnesses of the chosen top category. The item id 102 passed
        // to performItemClick is the illness the rows are then filtered by.
        idleUntil(() -> count(illnesses) == 2); // 感冒发烧, 细菌感染 of 西药
        ((AdapterView<?>) illnesses).performItemClick(null, 1, 102);
        idleUntil(() -> count(rows) == sellableIn("illness", 102));
        // tv_type shows the name of the chosen illness.
        assertEquals("细菌感染", ((TextView) list.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void searchListsOnSaleMatchesKeepsEachQueryOnceAndOpensTheDrug() throws Exception {
        loginBuyerThroughApp("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        final View results = search.findViewById(R.id.listView);
        // Four of the five matching goods are on sale, so the result list shows four rows.
        search(search, "胶囊"); // five goods, one of them off sale
        idleUntil(() -> count(results) == 4);
        search(search, "阿莫西林");
        idleUntil(() -> count(results) == 1);
        // Running the same query again must not add it to the history a second time, as the
        // history assertions show.
        search(search, "胶囊");
        idleUntil(() -> count(results) == 4);
        ((AdapterView<?>) results).performItemClick(null, 1, 1);
        // The details screen starts only after an answer arrives. peekNextStartedActivity looks
        // without consuming the intent, so the next line can still take it.
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(DrugDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("id", 0)); // 罗红霉素胶囊
        // buyType 9 is what the search list passes for an ordinary purchase, the same value the
        // details tests use.
        assertEquals(9, details.getIntExtra("buyType", 0));

        // An empty query runs but is not kept, so the history still holds two entries after four
        // searches.
        search(search, ""); // not kept
        ViewGroup history = search.findViewById(R.id.fl_lately);
        assertEquals(2, history.getChildCount());
        // The repeated 胶囊 keeps its first place, so 阿莫西林, added later, comes first.
        assertEquals("阿莫西林", ((TextView) history.getChildAt(0)).getText().toString()); // newest first
        assertEquals("胶囊", ((TextView) history.getChildAt(1)).getText().toString());

        // A new SearchActivity from the same intent shows that the history outlives the screen.
        // The third instance shows that clearing removed the stored history, not only the views.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ViewGroup kept = again.findViewById(R.id.fl_lately);
        assertEquals(2, kept.getChildCount());
        again.findViewById(R.id.tv_clear_history).performClick();
        assertEquals(0, kept.getChildCount());
        assertEquals("清除搜索历史成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) Robolectric.buildActivity(SearchActivity.class, next).setup().get()
                .findViewById(R.id.fl_lately)).getChildCount());
    }

    @Test
    public void aNewIllnessTypeWordOrFlashSalePageAfterAPullUpShowsTheNewRowsOnly() throws Exception {
        loginBuyerThroughApp("13800000001");
        // Opens category 12 directly with the extras the classify tab passes, without going
        // through MainActivity.
        ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class,
                new Intent().putExtra("id", 12).putExtra("typeName", "解热镇痛")).setup().get();
        final View rows = list.findViewById(R.id.listView);
        idleUntil(() -> count(rows) == 10);
        pullUp((PullToRefreshLayout) list.findViewById(R.id.refresh_view));
        idleUntil(() -> count(rows) == sellableIn("cid", 12));
        list.findViewById(R.id.rl_type).performClick();
        final View illnesses = latestPopup().findViewById(R.id.listview_right);
        idleUntil(() -> count(illnesses) == 2);
        ((AdapterView<?>) illnesses).performItemClick(null, 1, 102); // 细菌感染, from its first page
        // Choosing an illness after a pull-up must replace the rows: the count equals the filter's
        // own total, not that total added to the old page.
        idleUntil(() -> count(rows) == sellableIn("illness", 102));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final View results = search.findViewById(R.id.listView);
        search(search, "片");
        idleUntil(() -> count(results) == 10);
        // The pull-up loads a second page of 片 matches, so the list grows past 10.
        pullUp((PullToRefreshLayout) search.findViewById(R.id.refresh_view));
        idleUntil(() -> count(results) > 10);
        search(search, "颗粒"); // 板蓝根颗粒, 感冒灵颗粒
        // A new query after a pull-up starts from the first page again, so only its two matches
        // are shown.
        idleUntil(() -> count(results) == 2);

        // The first flash-sale session starts with three items. Twenty clones of them, cycling i %
        // 3 through 0, 1, 2, make 23.
        JSONObject session = (JSONObject) server.state().list("kill_sessions").get(0);
        for (int i = 0; i < 20; i++) { // 23 goods: a page of 20 and 3 more
            // Each clone is a separate object, so the added items are distinct rows in the
            // session.
            session.getJSONArray("items").add(session.getJSONArray("items").getJSONObject(i % 3).clone());
        }
        GroupPurchasingActivity sales = Robolectric.buildActivity(GroupPurchasingActivity.class).setup().get();
        // The flash sale is the PurchaseNowFragment inside GroupPurchasingActivity.
        PurchaseNowFragment now = fragment(sales, PurchaseNowFragment.class);
        final View flash = now.getView().findViewById(R.id.listview);
        idleUntil(() -> count(flash) == 20);
        // onLoadMore is called directly instead of dragging. The one-second idle lets the delayed
        // page request run, and the 3 rows of page 2 are added to the 20.
        now.onLoadMore((PullToRefreshLayout) now.getView().findViewById(R.id.refresh_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> count(flash) == 23);
    }

    /**
     * keyValues alternates keys and values. Both sides are compared as strings, so the int 1
     * matches a stored 1 or "1". A missing key reads as null and never matches. Returns the first
     * matching row or null; with no pairs the first row is returned. An odd number of arguments
     * throws ArrayIndexOutOfBoundsException.
     */
    private JSONObject rowOf(String list, Object... keyValues) {
        for (Object o : server.state().list(list)) {
            JSONObject row = (JSONObject) o;
            boolean all = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                all &= String.valueOf(keyValues[i + 1]).equals(row.getString((String) keyValues[i]));
            }
            if (all) {
                return row;
            }
        }
        return null;
    }

    /**
     * Builds DrugDetailsActivity with the three extras the opening lists pass. sid -1 is what the
     * search and category lists use.
     */
    private DrugDetailsActivity details(int id, int buyType, int sid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugDetailsActivity.class);
        return Robolectric.buildActivity(DrugDetailsActivity.class, intent.putExtra("id", id).putExtra("buyType", buyType)
                .putExtra("sid", sid)).setup().get();
    }

    @Test
    public void drugDetailsShowPriceAndSpecsAddToTheCartFavouriteAndOpenTheMenu() throws Exception {
        loginBuyerThroughApp("13800000001");
        final DrugDetailsActivity details = details(1, 9, -1); // as the search and category lists open it
        // The web view's address carries goods id 1, uid 1 of the logged-in buyer and num 9, the
        // buyType passed in.
        assertEquals(server.url() + "/api/goods/1/tags/0/uid/1/num/9",
                shadowOf((WebView) details.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertFalse(((WebView) details.findViewById(R.id.web_view)).getSettings().getAllowFileAccess()); // the page has the pay bridge

        details.findViewById(R.id.rl_share).performClick();
        final View share = latestPopup();
        // The share popup fills in its price once the answer arrives. The stock shows 300.
        idleUntil(() -> text(share, R.id.tv_price).equals("¥25.00"));
        assertEquals("库存300件", text(share, R.id.tv_inventory));
        TagFlowLayout specs = share.findViewById(R.id.flow_product_specification);
        assertEquals(2, specs.getChildCount());
        share.findViewById(R.id.tv_confirm).performClick();
        // Confirming before any specification is chosen is refused with a toast.
        assertEquals("请选择产品规格", ShadowToast.getTextOfLatestToast());
        // Choosing the second specification and pressing rl_add once brings the quantity to 2,
        // which the cart row then holds.
        specs.getChildAt(1).performClick();
        share.findViewById(R.id.rl_add).performClick();
        share.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "分享商品成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cart row is found by buyer, good and specification. line is the server's own object,
        // so later reads see its current num.
        JSONObject line = rowOf("carts", "uid", 1, "gid", 1, "spec", "0.25g*36粒");
        assertEquals(2, line.getIntValue("num"));
        assertEquals("25.00", line.getString("price"));
        Dialog received = ShadowDialog.getLatestDialog();
        assertEquals("飞信分享已接收，是否查看", text(received.getWindow().getDecorView(), R.id.tv_dialog_content));
        received.dismiss();
        // With 2 already in the cart, 299 more makes 301, one over the stock of 300.
        details.findViewById(R.id.rl_share).performClick(); // 299 more of the same: 301 in the cart, over the stock
        specs.getChildAt(1).performClick();
        EditText number = share.findViewById(R.id.et_num);
        number.setText("9999999999"); // one digit more than the box takes
        number.setText("299");
        share.findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "商品数量不能多于库存数量".equals(ShadowToast.getTextOfLatestToast()));
        // The refused add leaves the cart row at 2.
        assertEquals(2, line.getIntValue("num"));
        // Counts the dialogs shown with the received text. Exactly one means only the first,
        // accepted add produced one.
        long receivedShown = ShadowDialog.getShownDialogs().stream().filter(shown -> shown.findViewById(R.id.tv_dialog_content) != null
                && "飞信分享已接收，是否查看".equals(text(shown.getWindow().getDecorView(), R.id.tv_dialog_content))).count();
        assertEquals(1, receivedShown); // the refusal is not shown as received

        final TextView collect = details.findViewById(R.id.tv_collect);
        details.findViewById(R.id.rl_collect).performClick();
        idleUntil(() -> collect.getText().toString().equals("已收藏"));
        assertNotNull(rowOf("favorites", "uid", 1, "gid", 1));
        MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        final View saved = mine.findViewById(R.id.listview);
        idleUntil(() -> count(saved) == 1);
        // A second details screen from the same intent plays the page below. Stopping it and
        // starting it again checks that it reloads the favourite state when resumed.
        ActivityController<DrugDetailsActivity> below = Robolectric.buildActivity(DrugDetailsActivity.class, details.getIntent()).setup();
        final TextView collectBelow = below.get().findViewById(R.id.tv_collect);
        idleUntil(() -> collectBelow.getText().toString().equals("已收藏"));
        below.pause().stop();
        details.findViewById(R.id.rl_collect).performClick();
        idleUntil(() -> collect.getText().toString().equals("收藏"));
        // Clicking favourite again removes the server row and sets the label back.
        assertNull(rowOf("favorites", "uid", 1, "gid", 1));
        below.start().resume(); // back to the page below, the favourite gone
        idleUntil(() -> collectBelow.getText().toString().equals("收藏"));

        details.findViewById(R.id.rlRight).performClick();
        // The rlRight menu's ll_search entry starts SearchActivity.
        latestPopup().findViewById(R.id.ll_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** Chooses the first specification in the share popup and confirms it. */
    private void confirmShare() throws Exception {
        // The specifications load after the popup opens, so the wait comes before choosing the
        // first one.
        final TagFlowLayout specs = latestPopup().findViewById(R.id.flow_product_specification);
        idleUntil(() -> specs.getChildCount() > 0);
        specs.getChildAt(0).performClick();
        latestPopup().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void joiningAGroupBuyFromTheDetailsFillsItAndTheOrderListShowsTheOrder() throws Exception {
        loginBuyerThroughApp("13800000001");
        // buyType 3 with sid 1 opens the group-buy view of good 7. That view lists the open groups
        // and their count.
        final DrugDetailsActivity details = details(7, 3, 1); // 板蓝根颗粒 from the unified purchase list
        final View groups = details.findViewById(R.id.listView);
        // Only group 5 is listed because it still waits for one member.
        idleUntil(() -> count(groups) == 1); // group 5 waits for one more member
        assertEquals("1人正在拼单，可直接参与", ((TextView) details.findViewById(R.id.tv_people_num)).getText().toString());

        details.findViewById(R.id.ll_look_more).performClick();
        final AdapterView<?> list = latestPopup().findViewById(R.id.listView);
        idleUntil(() -> count(list) == 1);
        // The join button lives inside the popup row built by getView. Clicking it opens the
        // group's own popup.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_spell_popup).performClick();
        final View detail = latestPopup();
        idleUntil(() -> text(detail, R.id.tv_spell_name).equals("参与仁和药店的拼单"));
        assertEquals("1", text(detail, R.id.tv_spell_num));
        // tv_time shows the time left and starts with 剩余.
        assertTrue(text(detail, R.id.tv_time).startsWith("剩余"));
        detail.findViewById(R.id.btn_spell).performClick();
        confirmShare();
        idleUntil(() -> "参与拼单成功".equals(ShadowToast.getTextOfLatestToast()));

        // Joining fills group 5, so its status becomes 1. Both its members, uid 1 and uid 2, now
        // have an order with spellid 5.
        assertEquals(1, rowOf("spells", "id", 5).getIntValue("status"));
        JSONObject order = rowOf("orders", "uid", 1, "spellid", 5);
        assertEquals(3, order.getIntValue("type"));
        assertNotNull(rowOf("orders", "uid", 2, "spellid", 5));
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        final AdapterView<?> all = orders.findViewById(R.id.listview);
        idleUntil(() -> count(all) > 0);
        // The new group order is the first row because the order list shows the newest first.
        assertEquals(order.getIntValue("id"), ((OrderProcessed) all.getAdapter().getItem(0)).getOrder_id()); // newest first
    }

    @Test
    public void aGroupEndsWhenItsCountDownReachesZeroItsListPagesEndAndStartingOneNeedsAnAddress() throws Exception {
        loginBuyerThroughApp("13800000002"); // 仁和药店 has no delivery address
        // The server's times are in seconds. Twenty groups with ids 100 to 119 each end 36000 s,
        // ten hours, from now.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 20; i++) {
            JSONObject group = JSON.parseObject("{\"gid\":1,\"uid\":1,\"team_num\":3,\"status\":0}");
            group.put("id", 100 + i);
            group.put("c_time", now);
            group.put("e_time", now + 36000);
            server.state().list("spells").add(group);
        }
        final DrugDetailsActivity details = details(1, 3, 1);
        final TextView people = details.findViewById(R.id.tv_people_num);
        // 23 groups are listed: the 20 added plus those already open for good 1.
        idleUntil(() -> people.getText().toString().startsWith("23人"));

        details.findViewById(R.id.ll_look_more).performClick();
        View popup = latestPopup();
        final View list = popup.findViewById(R.id.listView);
        idleUntil(() -> count(list) == 20);
        PullToRefreshLayout pages = popup.findViewById(R.id.refresh_view);
        pullUp(pages);
        idleUntil(() -> count(list) == 23);
        // The load-more view is hidden once a page comes back with fewer than 20 rows.
        assertEquals(View.GONE, pages.loadmoreView.getVisibility()); // the short page was the last
        popup.findViewById(R.id.img_close).performClick();
        details.findViewById(R.id.ll_look_more).performClick();
        // Reopening the popup must show the first page again instead of adding page 2 a second
        // time.
        idleUntil(() -> count(list) == 20); // opened again: from the first page, not page 2 appended again
        popup.findViewById(R.id.img_close).performClick();

        // Group 2 is set to end 4 s from now on the wall clock, in seconds like the server's rows.
        long end = System.currentTimeMillis() / 1000 + 4;
        rowOf("spells", "id", 2).put("e_time", end); // the first group now ends in a few seconds
        final TextView again = details(1, 3, 1).findViewById(R.id.tv_people_num);
        idleUntil(() -> again.getText().toString().startsWith("23人"));
        // The server compares against real time, so the test sleeps past the end plus 50 ms.
        // Math.max keeps the sleep from going negative if the end has already passed.
        Thread.sleep(Math.max(0, end * 1000 - System.currentTimeMillis() + 50)); // the end on the stand-in's clock ...
        // The screen's count-down runs on the main looper, so its clock is moved forward 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // ... and on the screen's count-down
        idleUntil(() -> again.getText().toString().startsWith("22人"));
        // The ended group is marked failed, status 2, and drops out of the count.
        assertEquals(2, rowOf("spells", "id", 2).getIntValue("status")); // failed

        details.findViewById(R.id.rl_share).performClick(); // 分享拼单: start a group
        confirmShare();
        // Starting a group needs a delivery address. Without one, a toast is shown and the address
        // screen is started.
        idleUntil(() -> "您还没有添加地址，请添加".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BuidAdressActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The spells list keeps its size, so no group row was added by the refused start.
        assertEquals(25, server.state().list("spells").size()); // no group started
    }

    /** The buyer's order list (OrderActivity's first tab) and the row of order id in it. */
    private View orderRow(int id) throws Exception {
        // The list must hold rows before the helper that takes a list and an id can find the row.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        final AdapterView<?> all = orders.findViewById(R.id.listview);
        idleUntil(() -> count(all) > 0);
        return orderRow(all, id);
    }

    @Test
    public void aBargainOnADirectOrderShowsInTheBuyersAndTheFactorysBargainLists() throws Exception {
        // Order 1 belongs to a factory, is a direct purchase and is still processing. Clearing
        // both prices makes it look not yet bargained.
        JSONObject order = rowOf("orders", "id", 1); // 华康制药厂, direct purchase, still processing
        order.put("tmp_price", "0.00"); // not bargained yet
        order.put("talking_price", "0.00");
        loginBuyerThroughApp("13800000001");
        orderRow(1).findViewById(R.id.rel_bargain_processed).performClick();
        final View pop = latestPopup();
        idleUntil(() -> text(pop, R.id.user_name).equals("华康制药厂"));
        assertEquals("18.00", text(pop, R.id.original_price));
        pop.findViewById(R.id.rel_price).performClick();
        ((NumberPicker) pop.findViewById(R.id.npv_yuan)).setValue(15);
        ((NumberPicker) pop.findViewById(R.id.npv_jiao)).setValue(5);
        // Committing joins the pickers into a price: 15 yuan and 5 jiao give 15.50.
        pop.findViewById(R.id.tv_price_commit).performClick();
        assertEquals("15.50", text(pop, R.id.pop_Price));
        pop.findViewById(R.id.pop_bargain).performClick();
        idleUntil(() -> "您已提交了议价，请等待商家的议价".equals(ShadowToast.getTextOfLatestToast()));
        // The bargain is stored as the order's tmp_price on the server.
        assertEquals("15.50", order.getString("tmp_price"));

        // The buyer's own bargain list now shows this one bargain.
        final View mine = Robolectric.buildActivity(MybagainActivity.class).setup().get().findViewById(R.id.listview);
        idleUntil(() -> count(mine) == 1);
        // Logging in as the factory replaces the buyer's token, uid and login type held by app.
        loginFactoryThroughApp("13900000001");
        FactoryMyBargainActivity factory = Robolectric.buildActivity(FactoryMyBargainActivity.class).setup().get();
        // The idle lets the activity attach its fragments before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes by returning from inside the loop once the open-bargains fragment lists
        // the one bargain. If no such fragment is found, it fails.
        for (Fragment f : factory.getSupportFragmentManager().getFragments()) {
            if (f instanceof FactoryMyBargainUntreatedFragment) {
                final View open = f.getView().findViewById(R.id.listview);
                idleUntil(() -> count(open) == 1);
                return;
            }
        }
        fail("no open bargains tab");
    }

    @Test
    public void theMoreCellOpensAFactorysCategoryAndPayingForItsChannelPriceTakesTheBalance() throws Exception {
        loginBuyerThroughApp("13800000001");
        // buyType 2 is the direct-purchase mode. The same value comes back in the drug's intent
        // below.
        Intent factory = new Intent(RuntimeEnvironment.getApplication(), DirectPurListActivity.class);
        DirectPurListActivity goods = Robolectric.buildActivity(DirectPurListActivity.class,
                factory.putExtra("id", 1).putExtra("buyType", 2)).setup().get(); // as the direct purchase list opens it
        final AdapterView<?> tops = goods.findViewById(R.id.listview_left);
        idleUntil(() -> count(tops) > 1);
        tops.performItemClick(null, 1, 1); // 西药
        final AdapterView<?> seconds = goods.findViewById(R.id.listview_right);
        idleUntil(() -> count(seconds) > 0);
        AdapterView<?> grid = seconds.getAdapter().getView(0, null, seconds).findViewById(R.id.gridView); // 抗生素
        // Index 5 of the six grid cells is the more cell, which opens the whole subcategory.
        assertEquals(6, count(grid)); // five goods and the "more" cell
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.img_drug_more).performClick();
        Intent more = shadowOf(goods).getNextStartedActivity();
        assertEquals(DrugSecondListActivity.class.getName(), more.getComponent().getClassName());

        DrugSecondListActivity second = Robolectric.buildActivity(DrugSecondListActivity.class, more).setup().get();
        final AdapterView<?> all = second.findViewById(R.id.gridView);
        // The second-level grid shows every sellable good of category 11.
        idleUntil(() -> count(all) == sellableIn("cid", 11));
        all.performItemClick(null, 0, 0);
        Intent drug = shadowOf(second).getNextStartedActivity();
        assertEquals(1, drug.getIntExtra("id", 0));
        assertEquals(2, drug.getIntExtra("buyType", 0));

        DrugDetailsActivity details = Robolectric.buildActivity(DrugDetailsActivity.class, drug).setup().get();
        WebView page = details.findViewById(R.id.web_view);
        // The page's JavaScript interface named "test" is an AndroidToJS. toPay runs on its own
        // thread, as a WebView bridge call would, and join waits for it to end.
        Thread bridge = new Thread(((DrugDetailsActivity.AndroidToJS) shadowOf(page).getJavascriptInterface("test"))::toPay);
        bridge.start(); // the page's 立即采购, on the WebView's bridge thread
        bridge.join();
        // The idle runs on the main looper whatever toPay posted there, such as the dialog clicked
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog starts DrugDetailsPayActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        Intent payIntent = shadowOf(details).getNextStartedActivity();
        final DrugDetailsPayActivity pay = Robolectric.buildActivity(DrugDetailsPayActivity.class, payIntent).setup().get();
        // The price and the balance arrive separately, so both texts are awaited together.
        idleUntil(() -> text(pay.findViewById(R.id.btn_pay).getRootView(), R.id.tv_price).equals("18.0元")
                && text(pay.findViewById(R.id.btn_pay).getRootView(), R.id.tv_balance).equals("零钱支付（账户余额500.00)"));
        pay.findViewById(R.id.btn_pay).performClick();
        idleUntil(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Paying the channel price takes 18.00 from the balance: 500.00 - 18.00 = 482.00. The gold
        // log records the charge with effect "-".
        assertEquals("482.00", rowOf("users", "id", 1).getString("gold"));
        assertEquals("-", rowOf("gold_log", "uid", 1, "from", 6).getString("effect"));

        // Result code 100 brings the payment's result back to the details screen. From then on it
        // shows the direct price.
        shadowOf(details).receiveResult(payIntent, 100, null);
        details.findViewById(R.id.rl_share).performClick();
        final View share = latestPopup();
        idleUntil(() -> text(share, R.id.tv_price).equals("¥18.00")); // the direct price from now on
        PocketDetailsActivity wallet = Robolectric.buildActivity(PocketDetailsActivity.class).setup().get();
        final AdapterView<?> history = wallet.findViewById(R.id.listView);
        idleUntil(() -> count(history) > 0);
        // The wallet's newest entry is the charge of -18.0.
        assertEquals("-18.0", text(history.getAdapter().getView(0, null, history), R.id.tv_money_num));
    }

    /**
     * Builds a fresh pay screen each time and waits until the balance text ends with ")", meaning
     * the balance has arrived. Resetting the toasts first makes the final wait see only the toast
     * of this payment.
     */
    private void payFor(Intent payIntent, int way) throws Exception {
        final DrugDetailsPayActivity pay = Robolectric.buildActivity(DrugDetailsPayActivity.class, payIntent).setup().get();
        final TextView balance = pay.findViewById(R.id.tv_balance);
        idleUntil(() -> balance.getText().toString().endsWith(")")); // the balance arrived
        pay.findViewById(way).performClick();
        ShadowToast.reset();
        pay.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void refusalsWithoutLoginForAlipayForPayingTwiceAndForABargainAboveThePriceOrOfNothing() throws Exception {
        // Without a login, the favourite click only shows a toast and adds no row.
        details(1, 9, -1).findViewById(R.id.rl_collect).performClick();
        assertEquals("您还未登录,请登录后进行分享", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state().list("favorites").size());

        loginBuyerThroughApp("13800000001");
        Intent payIntent = new Intent(RuntimeEnvironment.getApplication(), DrugDetailsPayActivity.class)
                .putExtra("id", 1).putExtra("buyType", 2);
        // Alipay is refused, and only the balance can pay.
        payFor(payIntent, R.id.rl_alipay);
        assertEquals("当前只支持零钱支付", ShadowToast.getTextOfLatestToast());
        payFor(payIntent, R.id.rl_balance);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A second payment for the same channel is refused, so the balance is charged once: 500.00
        // - 18.00 = 482.00.
        payFor(payIntent, R.id.rl_balance);
        assertEquals("您已付款", ShadowToast.getTextOfLatestToast());
        assertEquals("482.00", rowOf("users", "id", 1).getString("gold"));

        View row = orderRow(1);
        row.findViewById(R.id.rel_bargain_processed).performClick();
        final View pop = latestPopup();
        idleUntil(() -> text(pop, R.id.original_price).equals("18.00"));
        pop.findViewById(R.id.pop_bargain).performClick(); // no price picked yet
        assertEquals("请先选择议价的价格", ShadowToast.getTextOfLatestToast());
        // Committing the pickers at zero is refused with a toast.
        pop.findViewById(R.id.tv_price_commit).performClick(); // 0.00
        assertEquals("选中的价格不能低于0.01元", ShadowToast.getTextOfLatestToast());
        // The refused 0.00 is not kept as the chosen price, so the bargain still asks for a price
        // first.
        pop.findViewById(R.id.pop_bargain).performClick(); // the refused 0.00 is not kept
        assertEquals("请先选择议价的价格", ShadowToast.getTextOfLatestToast());
        ((NumberPicker) pop.findViewById(R.id.npv_yuan)).setValue(18);
        ((NumberPicker) pop.findViewById(R.id.npv_fen)).setValue(9);
        // 18 yuan and 9 fen make 18.09, above the original 18.00. The server refuses it and the
        // stored tmp_price stays 16.00.
        pop.findViewById(R.id.tv_price_commit).performClick();
        pop.findViewById(R.id.pop_bargain).performClick();
        idleUntil(() -> "议价须大于0且不高于原价".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("16.00", rowOf("orders", "id", 1).getString("tmp_price"));
        // With is_agree at 1, the reopened popup hides the bargain button.
        rowOf("orders", "id", 1).put("is_agree", 1); // agreed, then bargained afresh
        row.findViewById(R.id.rel_bargain_processed).performClick(); // the list's one popup, opened again
        idleUntil(() -> pop.findViewById(R.id.pop_bargain).getVisibility() == View.GONE);
        // Setting is_agree back to 0 shows the button again, and the popup does not keep the price
        // picked last time.
        rowOf("orders", "id", 1).put("is_agree", 0);
        row.findViewById(R.id.rel_bargain_processed).performClick();
        pop.findViewById(R.id.pop_bargain).performClick(); // the price picked last time is not sent again
        assertEquals("请先选择议价的价格", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> pop.findViewById(R.id.pop_bargain).getVisibility() == View.VISIBLE);
    }
}
