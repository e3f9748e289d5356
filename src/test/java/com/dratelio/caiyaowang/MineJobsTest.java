/*
 * Drives the buyer's "my" screens: wallet, favourites, followed factories, footprint and the
 * message box's lists. @Before logs in and keeps the state and the buyer's row. addRow writes rows
 * straight into state lists before a screen loads them. Expected counts come from countRows over
 * the same state, so they follow the seed rather than fixed numbers.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.my.FootprintActivity;
import com.dratelio.caiyaowang.activity.my.MsgBoxActivity;
import com.dratelio.caiyaowang.activity.my.MsgBueinessListActivity;
import com.dratelio.caiyaowang.activity.my.MsgLogisticsManagerActivity;
import com.dratelio.caiyaowang.activity.my.MsgProductActivity;
import com.dratelio.caiyaowang.activity.my.MsgPurchaseManagerActivity;
import com.dratelio.caiyaowang.activity.my.MsgTradingRecordActivity;
import com.dratelio.caiyaowang.activity.my.MsgUserInfoActivity;
import com.dratelio.caiyaowang.activity.my.MsgVipActivity;
import com.dratelio.caiyaowang.activity.my.MyCollectActivity;
import com.dratelio.caiyaowang.activity.my.MyShopStore;
import com.dratelio.caiyaowang.activity.my.PocketDetailsActivity;
import com.dratelio.caiyaowang.activity.my.PocketMoneyActivity;
import com.dratelio.caiyaowang.activity.my.WalletActivity;
import com.dratelio.caiyaowang.fragment.my.MsgLogisticsOtherFragment;
import com.dratelio.caiyaowang.fragment.my.MsgOrdinaryFragment;
import com.dratelio.caiyaowang.fragment.my.MsgPCOtherLogisticsFragment;
import com.dratelio.caiyaowang.fragment.my.MsgTradingOrdinaryFragment;
import com.dratelio.caiyaowang.fragment.my.MsgTradingOtherFragment;
import com.dratelio.caiyaowang.fragment.my.MsgotherFragment;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;

import standin.server.State;

/** The buyer's wallet, favourites, footprint and message box, from the "my" tab on. */
public class MineJobsTest extends StandInTest {

    /**
     * Set in logIn before each test and shared by addRow and the expected counts.
     */
    private State state;
    private JSONObject buyer;

    @Before
    public void logIn() {
        state = server.state();
        buyer = loginBuyerInState();
    }

    @Test
    public void walletShowsTheBalanceRebatesAndHistory() throws Exception {
        // A single rebate of 3.0 for the buyer, so the product rebate shows ¥3.00 and the member
        // one ¥0.00.
        addRow("gold_log", "uid", 1, "u_type", 1, "amount", 3.0, "effect", "+", "c_time", 1718300000L, "from", 5, "oid", 6);
        final Activity wallet = open(fromMy(R.id.rl_wallet, WalletActivity.class));
        idleUntil(() -> text(wallet, R.id.tv_balance).equals("¥" + buyer.getString("gold")));
        assertEquals("¥3.00", text(wallet, R.id.tv_product));
        assertEquals("¥0.00", text(wallet, R.id.tv_member));

        final Activity pocket = open(next(wallet, R.id.ll_pocket_money, PocketMoneyActivity.class));
        idleUntil(() -> text(pocket, R.id.tv_money_num).equals("¥" + buyer.getString("gold")));

        Activity details = open(next(pocket, R.id.rl_pocket_details, PocketDetailsActivity.class));
        final ListView history = details.findViewById(R.id.listView);
        idleUntil(() -> count(history) > 0);
        // Every gold_log row of uid 1 and u_type 1 appears in the history.
        assertEquals(countRows("gold_log", g -> g.getIntValue("uid") == 1 && g.getIntValue("u_type") == 1), count(history));
    }

    @Test
    public void favouriteDrugsAndFollowedFactoriesAreListedAndRemoved() throws Exception {
        addRow("favorites", "uid", 1, "gid", 1, "bid", 1, "num", 2);
        addRow("favorites", "uid", 1, "gid", 3, "bid", 1, "num", 9);
        Activity collect = open(fromMy(R.id.rel_collect, MyCollectActivity.class));
        final ListView drugs = collect.findViewById(R.id.listview);
        idleUntil(() -> count(drugs) == 2);
        collect.findViewById(R.id.ll_edit).performClick();
        // Position 0 is the newest favourite, goods 3.
        drugs.performItemClick(null, 0, 0); // the newest: goods 3
        shadowOf(android.os.Looper.getMainLooper()).idle();
        collect.findViewById(R.id.tv_delect).performClick();
        idleUntil(() -> count(drugs) == 1);
        assertEquals(1, countRows("favorites", f -> f.getIntValue("uid") == 1));
        // The remaining favourite is goods 1, so only the ticked row was removed.
        assertEquals(1, state.find("favorites", "uid", 1).getIntValue("gid"));

        addRow("follows", "uid", 1, "bid", 1);
        addRow("follows", "uid", 1, "bid", 2);
        final Activity store = open(fromMy(R.id.rel_shop_store, MyShopStore.class));
        final ListView factories = store.findViewById(R.id.listview);
        idleUntil(() -> count(factories) == 2);
        store.findViewById(R.id.ll_edit).performClick();
        // selectAll ticks both rows; once they are deleted the empty view shows.
        store.findViewById(R.id.selectAll).performClick();
        store.findViewById(R.id.tv_delect).performClick();
        idleUntil(() -> store.findViewById(R.id.rl_no_product).getVisibility() == View.VISIBLE);
        assertEquals(0, countRows("follows", f -> f.getIntValue("uid") == 1));
    }

    @Test
    public void unfollowingTakesOnlyTheTickedFactoriesAndReadsTheListAgain() throws Exception {
        // Factories 100–121, all followed: 20 on the first page and 2 on the second.
        for (int i = 0; i < 22; i++) { // 22 followed: two pages
            addFactory(100 + i);
            addRow("follows", "uid", 1, "bid", 100 + i);
        }
        MyShopStore store = open(MyShopStore.class, fromMy(R.id.rel_shop_store, MyShopStore.class));
        ListView factories = store.findViewById(R.id.listview);
        idleUntil(() -> count(factories) == 20); // 121 down to 102
        store.findViewById(R.id.ll_edit).performClick();
        factories.performItemClick(null, 0, 0); // 121
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first item is kept to detect when the refresh has replaced the adapter's data.
        Object shown = factories.getAdapter().getItem(0);
        store.onRefresh((PullToRefreshLayout) store.findViewById(R.id.refresh_view)); // the rows come back unticked
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> factories.getAdapter().getItem(0) != shown);
        // After the refresh, position 1 is 120; the tick given to 121 must not survive, and 121
        // stays followed.
        factories.performItemClick(null, 1, 1); // 120
        shadowOf(android.os.Looper.getMainLooper()).idle();
        store.findViewById(R.id.tv_delect).performClick();
        idleUntil(() -> countRows("follows", f -> f.getIntValue("uid") == 1) < 22);
        assertEquals(21, countRows("follows", f -> f.getIntValue("uid") == 1));
        assertNotNull(state.find("follows", "bid", 121));
        idleUntil(() -> count(factories) == 20); // read again: 101 moves up from page 2

        store.findViewById(R.id.ll_edit).performClick();
        store.findViewById(R.id.selectAll).performClick();
        store.findViewById(R.id.tv_delect).performClick();
        // After 120 goes, page one holds 121 and 119 down to 101. Ticking all of them and deleting
        // leaves 100 alone.
        idleUntil(() -> count(factories) == 1); // 100 is still followed
        // The empty view stays hidden because one factory is still followed.
        assertEquals(View.GONE, store.findViewById(R.id.rl_no_product).getVisibility());
    }

    @Test
    public void footprintListsTheViewedDrugsLatestFirstAndOpensThem() throws Exception {
        addRow("footprints", "uid", 1, "gid", 2, "num", 1, "c_time", 1718000000L);
        // Goods 5 has the later c_time, so it is listed first.
        addRow("footprints", "uid", 1, "gid", 5, "num", 2, "c_time", 1718100000L);
        Activity footprint = open(fromMy(R.id.rel_foot, FootprintActivity.class));
        ListView list = footprint.findViewById(R.id.listview);
        idleUntil(() -> count(list) == 2);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_drug_name);
        assertEquals(state.find("goods", "id", 5).getString("name"), name.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(footprint).getNextStartedActivity();
        assertEquals(DrugDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The intent carries goods id 5; buyType equals that footprint row's num, 2.
        assertEquals(5, details.getIntExtra("id", 0));
        assertEquals(2, details.getIntExtra("buyType", 0));
    }

    @Test
    public void tradingRecordsListThePaidOrdersWithinTheChosenDates() throws Exception {
        // end is the first of this month. Each list is checked by picking end and querying,
        // expecting paid rows (status 10) on or before it.
        FragmentActivity record = open(next(msgBox(), R.id.rel_deal, MsgTradingRecordActivity.class));
        LocalDate end = LocalDate.now().withDayOfMonth(1);
        assertDates(fragment(record, MsgTradingOtherFragment.class), R.id.listview, end,
                countRows("orders", o -> o.getIntValue("uid") == 1 && o.getIntValue("status_pay") == 10 && before(o, "c_time", end)));
        record.findViewById(R.id.rl_ordinary_share).performClick();
        assertDates(fragment(record, MsgTradingOrdinaryFragment.class), R.id.listview, end,
                countRows("common_orders", o -> o.getIntValue("uid") == 1 && o.getIntValue("pay_status") == 10 && before(o, "time", end)));

        // the start date: nothing paid on or after the first of this month
        Fragment other = fragment(record, MsgTradingOtherFragment.class);
        // With the start also on end, only rows paid on that very day are expected.
        pickDate(other.getView().findViewById(R.id.tv_start_time), end);
        other.getView().findViewById(R.id.tv_query).performClick();
        ListView list = other.getView().findViewById(R.id.listview);
        idleUntil(() -> count(list) == countRows("orders", o -> o.getIntValue("uid") == 1
                && o.getIntValue("status_pay") == 10 && day(o, "c_time").equals(end)));
    }

    @Test
    public void purchasesAndDeliveriesComeFromTheBuyersOrders() throws Exception {
        Activity box = msgBox();
        LocalDate end = LocalDate.now().withDayOfMonth(1);
        FragmentActivity purchases = open(next(box, R.id.rel_purchasing, MsgPurchaseManagerActivity.class));
        assertDates(fragment(purchases, MsgotherFragment.class), R.id.listview, end,
                countRows("orders", o -> o.getIntValue("uid") == 1 && before(o, "c_time", end)));
        assertDates(fragment(purchases, MsgOrdinaryFragment.class), R.id.listview, end,
                countRows("common_orders", o -> o.getIntValue("uid") == 1 && o.getIntValue("status") != 0 && before(o, "time", end)));

        FragmentActivity deliveries = open(next(box, R.id.rel_logistcs, MsgLogisticsManagerActivity.class));
        assertDates(fragment(deliveries, MsgLogisticsOtherFragment.class), R.id.slistview, end,
                countRows("orders", o -> o.getIntValue("uid") == 1 && !o.getString("express_num").isEmpty() && before(o, "c_time", end)));
        assertDates(fragment(deliveries, MsgPCOtherLogisticsFragment.class), R.id.listview1, end,
                countRows("common_orders", o -> o.getIntValue("uid") == 1 && !o.getString("express_num").isEmpty() && before(o, "time", end)));
    }

    @Test
    public void partnerFactoriesAndRebatesShowInTheMessageBox() throws Exception {
        // Two rebates with different from values, and each of the product and vip lists shows one
        // row.
        addRow("gold_log", "uid", 1, "u_type", 1, "amount", 3.0, "effect", "+", "c_time", 1718300000L, "from", 5, "oid", 6);
        addRow("gold_log", "uid", 1, "u_type", 1, "amount", 1.5, "effect", "+", "c_time", 1718300000L, "from", 7, "oid", 3);
        Activity box = msgBox();
        final Activity product = open(next(box, R.id.rel_product, MsgProductActivity.class));
        final Activity vip = open(next(box, R.id.rel_vip, MsgVipActivity.class));
        idleUntil(() -> count(product.findViewById(R.id.listview1)) == 1 && count(vip.findViewById(R.id.listview1)) == 1);

        Activity partners = open(next(box, R.id.rel_userinfo, MsgUserInfoActivity.class));
        ListView list = partners.findViewById(R.id.listview1);
        // Partner factories are the distinct bids of the buyer's rows across both order tables;
        // the set removes duplicates.
        Set<String> bids = new HashSet<>();
        for (String orders : new String[]{"orders", "common_orders"}) {
            for (Object o : state.list(orders)) {
                if (((JSONObject) o).getIntValue("uid") == 1) {
                    bids.add(((JSONObject) o).getString("bid"));
                }
            }
        }
        idleUntil(() -> count(list) == bids.size());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(partners).getNextStartedActivity();
        // The clicked partner is looked up by the id extra it carries, so its fields can be
        // compared with the details screen.
        JSONObject factory = state.find("businesses", "id", next.getStringExtra("id"));
        final Activity details = open(next);
        idleUntil(() -> text(details, R.id.text_user_name).length() > 0);
        assertEquals(factory.getString("name"), text(details, R.id.text_user_name));
        assertEquals(factory.getString("company_addr"), text(details, R.id.tv_area));
        assertEquals(factory.getString("mobile"), text(details, R.id.tv_phone));
    }

    @Test
    public void refusalsShowAndChangeNothing() throws Exception {
        addRow("favorites", "uid", 1, "gid", 1, "bid", 1, "num", 2);
        Activity collect = open(fromMy(R.id.rel_collect, MyCollectActivity.class));
        final ListView drugs = collect.findViewById(R.id.listview);
        idleUntil(() -> count(drugs) == 1);
        collect.findViewById(R.id.ll_edit).performClick();
        // Deleting with nothing ticked only toasts.
        collect.findViewById(R.id.tv_delect).performClick();
        assertEquals("请选择条目", ShadowToast.getTextOfLatestToast());

        // removed elsewhere meanwhile: the stand-in refuses, the screen keeps its row
        state.list("favorites").clear();
        // With the favourites list emptied on the server, the delete is refused and the row stays
        // on screen.
        collect.findViewById(R.id.selectAll).performClick();
        collect.findViewById(R.id.tv_delect).performClick();
        idleUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(drugs));

        // Business id 99 is absent from the seed, so the screen toasts that the business does not
        // exist.
        open(new Intent(collect, MsgBueinessListActivity.class).putExtra("id", "99"));
        idleUntil(() -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    private void addRow(String list, Object... keyValues) {
        // An ordered JSONObject keeps the id first and then the pairs in the order given.
        JSONObject row = new JSONObject(true);
        row.put("id", state.nextId(list));
        // keyValues alternates key and value; an odd length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        state.list(list).add(row);
    }

    private static LocalDate day(JSONObject row, String key) {
        // Epoch seconds are turned into a date in the system default zone.
        return Instant.ofEpochSecond(row.getLongValue(key)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Whether the row's time (seconds) falls on or before the day. */
    private static boolean before(JSONObject row, String key, LocalDate day) {
        return !day(row, key).isAfter(day);
    }

    /** The "my" tab of MainActivity, a click on one of its entries, and the screen it opens. */
    private Intent fromMy(int entry, Class<?> screen) throws Exception {
        // A fresh MainActivity is built on each call, and radioButton4 switches it to the "my"
        // tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        final Intent[] found = new Intent[1];
        // Polls started activities until one for the wanted class turns up, skipping others; the
        // array is the lambda's writable holder.
        idleUntil(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(screen.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Activity msgBox() throws Exception {
        return open(fromMy(R.id.rl_message_box, MsgBoxActivity.class));
    }

    /** The list opens on the code's default dates; picking the end date and querying shows expected rows. */
    private void assertDates(Fragment list, int listId, LocalDate end, int expected) throws Exception {
        final ListView view = list.getView().findViewById(listId);
        idleUntil(() -> view.getAdapter() != null);
        // Guards against a vacuous pass, where an empty list would match an expected zero.
        assertTrue(expected > 0);
        pickDate(list.getView().findViewById(R.id.tv_end_time), end);
        list.getView().findViewById(R.id.tv_query).performClick();
        idleUntil(() -> count(view) == expected);
    }
}
