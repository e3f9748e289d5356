/*
 * Drives the factory account's data screens under Robolectric against a local server whose state
 * the tests seed and read back: wallet and pocket money, trading records, sales and purchase data,
 * and the message-box screens for clients, stock, warnings, rebates and deliveries. Most tests log
 * in as the factory, open a screen from the "my" tab or the message box, wait until its list
 * reaches an expected row count, then check single rows against the seeded data. Tabbed screens
 * are checked by clicking the ordinary-share tab and looking up the fragment it shows. The helpers
 * at the end pick a date, press query and wait for the rows.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dratelio.caiyaowang.activity.my.FactoryMessageBoxActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMsgClientDetailActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMsgYiliaoActivity;
import com.dratelio.caiyaowang.activity.my.FactorySellDataActivity;
import com.dratelio.caiyaowang.activity.my.FactoryShoppingDataActivity;
import com.dratelio.caiyaowang.activity.my.FactoryTradingRecordActivity;
import com.dratelio.caiyaowang.activity.my.FactoryWalletActivity;
import com.dratelio.caiyaowang.activity.my.MsgFactoryClientActivity;
import com.dratelio.caiyaowang.activity.my.MsgFactoryInventoryActivity;
import com.dratelio.caiyaowang.activity.my.MsgFactoryLogisticsActivity;
import com.dratelio.caiyaowang.activity.my.MsgFactoryStockActivity;
import com.dratelio.caiyaowang.activity.my.MsgFactoryVipActivity;
import com.dratelio.caiyaowang.activity.my.PocketDetailsActivity;
import com.dratelio.caiyaowang.activity.my.PocketMoneyActivity;
import com.dratelio.caiyaowang.fragment.my.FactorySellOrdinaryFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySellOtherFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryTradingOrdinaryFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryTradingOtherFragment;
import com.dratelio.caiyaowang.fragment.my.MsgFactoryLogisticsOtherFragment;
import com.dratelio.caiyaowang.fragment.my.MsgFactoryLogisticsPCFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The factory's wallet, trading records, sales and purchase data and message box, from the "my" tab on. */
public class FactoryDataJobsTest extends StandInTest {

    /**
     * JUnit makes a new instance per test, so this is the day the test runs; queries use it as an
     * end or start day, so rows dated today fall in range.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void walletShowsTheBalanceTheRebatesPaidOutAndTheHistory() throws Exception {
        // Seeded before login so the wallet's first load already includes the rebate.
        rebatePaidOut();
        loginFactory();
        Activity wallet = fromMyTab(R.id.rl_wallet, FactoryWalletActivity.class);
        // The member figure is the seeded 3.78 rebate; waiting on it means the wallet's answer has
        // arrived before the balance is read.
        idleUntil(() -> text(wallet, R.id.tv_member).equals("¥3.78"));
        assertEquals("¥1000.00", text(wallet, R.id.tv_balance));

        Activity pocket = open(next(wallet, R.id.ll_pocket_money, PocketMoneyActivity.class));
        idleUntil(() -> text(pocket, R.id.tv_money_num).equals("¥1000.00"));
        ListView history = open(next(pocket, R.id.rl_pocket_details, PocketDetailsActivity.class)).findViewById(R.id.listView);
        idleUntil(() -> count(history) == 2); // the seeded top-up and the rebate
    }

    @Test
    public void tradingRecordsShowWhatBuyersPaidInBothTabs() throws Exception {
        // Posts a payment for order 1, which the other tab then lists next to order 6.
        post("/api/code_build_doned", "vm", "1", "vo", "1", "vf", "1", "pass", "123456", "pay_get", "1", "is_cod", "0");
        loginFactory();
        FragmentActivity record = open(next(messageBox(), R.id.rl_trading_record, FactoryTradingRecordActivity.class));
        ListView other = query(fragment(record, FactoryTradingOtherFragment.class), R.id.tv_end_time, today, 2); // orders 1 and 6
        View paid = other.getAdapter().getView(0, null, other);
        assertEquals("康宁大药房", text(paid, R.id.tv1));
        assertEquals("阿莫西林胶囊", text(paid, R.id.tv2));
        // The buyer's payment on this row, shown with a yuan sign and two decimals.
        assertEquals("¥180.00", text(paid, R.id.tv5));

        record.findViewById(R.id.rl_ordinary_share).performClick();
        // The tab click swaps fragments, so the main looper is idled before the ordinary fragment
        // is looked up and checked visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment ordinary = fragment(record, FactoryTradingOrdinaryFragment.class);
        assertTrue(ordinary.isVisible());
        ListView common = query(ordinary, R.id.tv_end_time, today, 1);
        // The single ordinary row carries the seeded order number in its second field.
        assertEquals("20240609000005", text(common.getAdapter().getView(0, null, common), R.id.tv2));
    }

    @Test
    public void salesDataPerGoodsInBothTabsAndPurchaseDataPerOrder() throws Exception {
        String buyer = buyerToken();
        // Puts five of goods 2 into the buyer's ordinary cart.
        post("/api/cart/commonadd", "token", buyer, "sid", "1", "count_id", "2", "count_num", "5");
        // nextId minus one is the id the cart add just took; completing it makes the ordinary
        // order the sales and purchase lists count.
        post("/api/order/commondone", "token", buyer, "id", "" + (server.state().nextId("common_orders") - 1));
        loginFactory();
        Activity box = messageBox();
        FragmentActivity sales = open(next(box, R.id.rl_sales_data, FactorySellDataActivity.class));
        ListView other = list(fragment(sales, FactorySellOtherFragment.class), R.id.listview, 3); // goods 1, 4, 5
        View amoxicillin = other.getAdapter().getView(0, null, other);
        assertEquals("阿莫西林胶囊", text(amoxicillin, R.id.tv_drug_name));
        // 180 in total from 10 sold are goods 1's seeded figures.
        assertEquals("180", text(amoxicillin, R.id.tv_sum_total));
        assertEquals("10", text(amoxicillin, R.id.tv_sell_num));
        sales.findViewById(R.id.rl_ordinary_share).performClick();
        // The tab click is followed by a wait for rows rather than an explicit looper idle.
        ListView ordinary = list(fragment(sales, FactorySellOrdinaryFragment.class), R.id.listview, 2); // goods 2 (just ordered) and 4
        assertEquals("5", text(ordinary.getAdapter().getView(0, null, ordinary), R.id.tv_sell_num));
        // Stock fell by the five just ordered: 195 here means 200 before.
        assertEquals(195, server.state().find("goods", "id", 2).getIntValue("stock"));

        Activity purchases = open(next(box, R.id.rl_shopping_data, FactoryShoppingDataActivity.class));
        // The purchase screen has no fragments, so its date field and query button are used
        // directly.
        pickDate(purchases.findViewById(R.id.tv_end_time), today);
        purchases.findViewById(R.id.tv_query).performClick();
        ListView lines = purchases.findViewById(R.id.listView);
        idleUntil(() -> count(lines) == 5); // orders 1, 4, 6 and the ordinary orders' lines
        View newest = lines.getAdapter().getView(0, null, lines);
        // The new ordinary order comes first: goods 2 at 38.00, five of it.
        assertEquals("头孢克肟片", text(newest, R.id.tv_drug_name));
        assertEquals("¥38.00", text(newest, R.id.tv_sell_price));
        assertEquals("5", text(newest, R.id.tv_sell_num));
    }

    @Test
    public void messageBoxClientsStockAndTheWarningFollowTheOrdersAndTheFactorysFigures() throws Exception {
        loginFactory();
        Activity box = messageBox();
        Activity clients = open(next(box, R.id.rl_customer_info, MsgFactoryClientActivity.class));
        ListView buyers = clients.findViewById(R.id.listview1);
        idleUntil(() -> count(buyers) == 1);
        assertEquals("康宁大药房", text(buyers.getAdapter().getView(0, null, buyers), R.id.user_name));
        // The click starts the detail screen; its intent is taken from the shadow and the screen
        // opened with it.
        buyers.performItemClick(null, 0, 0);
        Activity detail = open(shadowOf(clients).getNextStartedActivity());
        // A non-empty phone field shows the detail answer has arrived before the other fields are
        // read.
        idleUntil(() -> text(detail, R.id.tv_phone).length() > 0);
        assertEquals("康宁大药房", text(detail, R.id.text_user_name));
        assertEquals("广东省 广州市 天河区 天河路1号", text(detail, R.id.tv_area));
        assertEquals("13800000001", text(detail, R.id.tv_phone));

        Activity stock = open(next(box, R.id.rl_inventory, MsgFactoryInventoryActivity.class));
        ListView goods = stock.findViewById(R.id.listview1);
        // All of the factory's goods show before the name search narrows them to one.
        idleUntil(() -> count(goods) == 12);
        ((EditText) stock.findViewById(R.id.edit_seach_name)).setText("布洛芬");
        stock.findViewById(R.id.tv_query).performClick();
        idleUntil(() -> count(goods) == 1);
        View ibuprofen = goods.getAdapter().getView(0, null, goods);
        assertEquals("532", text(ibuprofen, R.id.tv2)); // 500 in stock + 32 ordered
        assertEquals("32", text(ibuprofen, R.id.tv3));

        ListView none = open(next(box, R.id.rl_early_warning, MsgFactoryStockActivity.class)).findViewById(R.id.listview1);
        // Before the edit no order warns.
        idleUntil(() -> count(none) == 0);
        // the factory states 1000 sold (its product edit): more went out than came in
        post("/api/business_goods_edit", "token", app.getToken(), "type", "1", "gid", "4", "price", "18.00", "sell", "1000",
                "stock", "500", "name", "布洛芬缓释胶囊", "approval_number", "国药准字H10900089");
        // Opened anew so it loads after the edit; the one warning row is order 6.
        ListView warning = open(next(box, R.id.rl_early_warning, MsgFactoryStockActivity.class)).findViewById(R.id.listview1);
        idleUntil(() -> count(warning) == 1);
        assertEquals(server.state().find("orders", "id", 6).getString("order_sn"),
                text(warning.getAdapter().getView(0, null, warning), R.id.tv4));

        // Only opened; nothing on this screen is asserted.
        open(next(box, R.id.rl_yibao, FactoryMsgYiliaoActivity.class));
    }

    @Test
    public void messageBoxRebatesAndDeliveriesInBothTabs() throws Exception {
        rebatePaidOut();
        loginFactory();
        Activity box = messageBox();
        ListView rebates = open(next(box, R.id.rl_member_of_the_rebate, MsgFactoryVipActivity.class)).findViewById(R.id.listview1);
        idleUntil(() -> count(rebates) == 1);
        View row = rebates.getAdapter().getView(0, null, rebates);
        assertEquals("康宁大药房", text(row, R.id.tv1));
        // The second field shows the order's amount as a whole number and the third the seeded
        // rebate.
        assertEquals("¥151", text(row, R.id.tv2));
        assertEquals("¥3.78", text(row, R.id.tv3));

        FragmentActivity deliveries = open(next(box, R.id.rl_logistics, MsgFactoryLogisticsActivity.class));
        ListView other = query(fragment(deliveries, MsgFactoryLogisticsOtherFragment.class), R.id.tv_end_time, today, 2); // orders 4, 6
        assertEquals("对乙酰氨基酚片", text(other.getAdapter().getView(0, null, other), R.id.tv1));
        deliveries.findViewById(R.id.rl_ordinary_share).performClick();
        ListView common = query(fragment(deliveries, MsgFactoryLogisticsPCFragment.class), R.id.tv_end_time, today, 1);
        // The ordinary delivery row names the carrier in its third field.
        assertEquals("中通快递", text(common.getAdapter().getView(0, null, common), R.id.tv3));
    }

    @Test
    public void datesTokensAndUnknownBuyersAreRules() throws Exception {
        loginFactory();
        // Built directly rather than reached from the "my" tab; the fragment logic is the same.
        FragmentActivity record = Robolectric.buildActivity(FactoryTradingRecordActivity.class).setup().get();
        Fragment other = fragment(record, FactoryTradingOtherFragment.class);
        // Without the payment posted in the trading test, only order 6 is listed up to today.
        query(other, R.id.tv_end_time, today, 1);
        query(other, R.id.tv_start_time, today, 0); // nothing paid from today on

        String buyer = buyerToken();
        // A buyer's token on the factory's record endpoint is refused with code 500.
        assertEquals(500, JSON.parseObject(get("/api/record?type=1&token=" + buyer)).getIntValue("code"));
        // No token at all gets 400.
        assertEquals(400, JSON.parseObject(get("/api/stock_data")).getIntValue("code"));
        // a cancelled ordinary order is no sale
        post("/api/cart/commonadd", "token", buyer, "sid", "1", "count_id", "3", "count_num", "2");
        int id = server.state().nextId("common_orders") - 1;
        // Completing the new share list turns it into an ordinary order.
        post("/api/order/commondone", "token", buyer, "id", "" + id);
        // The same call with type 2 cancels it.
        post("/api/order/commondone", "token", buyer, "id", "" + id, "type", "2");
        // Still one sold row (goods 4, as in the sales test before its new order), so the
        // cancelled order adds nothing.
        assertEquals(1, JSON.parseObject(get("/api/sell_data?type=2&token=" + app.getToken())).getJSONObject("data")
                .getJSONArray("data").size());

        // Buyer id 99 has no record, so the detail screen's lookup ends in the toast waited for
        // below.
        Robolectric.buildActivity(FactoryMsgClientDetailActivity.class, new Intent().putExtra("mid", "99")).setup();
        idleUntil(() -> "会员不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** A sharing rebate of 3.78 the factory paid out on order 6. */
    private void rebatePaidOut() {
        // Appended straight into the server's rows rather than through an endpoint; effect "-"
        // marks money going out and oid ties the row to order 6, the same order the rebate screen
        // lists.
        server.state().list("gold_log").add(JSON.parseObject("{\"id\":" + server.state().nextId("gold_log")
                + ",\"uid\":1,\"u_type\":2,\"amount\":3.78,\"effect\":\"-\",\"c_time\":1718300000,\"from\":9,\"oid\":6}"));
    }

    private Activity messageBox() throws Exception {
        // Reached from the "my" tab, as the wallet is; the other message-box screens start from
        // it.
        return fromMyTab(R.id.rl_message_box, FactoryMessageBoxActivity.class);
    }

    /** The fragment's list once it shows count rows. */
    private ListView list(Fragment f, int id, int count) throws Exception {
        // The fragment's view must exist already, so the fragment has to be shown before this
        // call.
        ListView list = f.getView().findViewById(id);
        idleUntil(() -> count(list) == count);
        return list;
    }

    /** Picks the day in the fragment's date field through its dialog, queries, and waits for count rows. */
    private ListView query(Fragment f, int field, LocalDate day, int count) throws Exception {
        // Fragments name their list listview1 or listview; whichever this one has is taken.
        ListView list = f.getView().findViewById(f.getView().findViewById(R.id.listview1) != null ? R.id.listview1 : R.id.listview);
        idleUntil(() -> list.getAdapter() != null); // the first answer, on the code's default dates
        // Picking only after the first answer keeps that default load from overwriting the queried
        // one.
        pickDate(f.getView().findViewById(field), day);
        f.getView().findViewById(R.id.tv_query).performClick();
        // Clicking query reloads the list; the row count is what tells the new answer has come.
        idleUntil(() -> count(list) == count);
        return list;
    }
}
