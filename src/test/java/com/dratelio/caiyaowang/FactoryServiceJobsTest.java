/*
 * Drives the factory's screens under Robolectric against the server's seeded state. Each test
 * clicks through activities and their tab fragments, then checks the rows shown and the rows the
 * server holds. Many tests start with fillGroup, so group 5 is full, and then call groupDetails,
 * which logs the factory in and opens that group's details. Some steps write to server.state()
 * directly to set up a case, or read it back to see what a screen sent. Others post straight to
 * the API to check rules the screens never reach.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.my.FactoryAfterSaleActivity;
import com.dratelio.caiyaowang.activity.my.FactoryComeraActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMyBargainActivity;
import com.dratelio.caiyaowang.activity.my.FactoryOrderAfterSaleXQActivity;
import com.dratelio.caiyaowang.activity.my.FactoryOtherOrderActivity;
import com.dratelio.caiyaowang.activity.my.FactorySpellOrder2Activity;
import com.dratelio.caiyaowang.activity.my.FactorySpellOrderActivity;
import com.dratelio.caiyaowang.activity.my.LogisticsManageActivity;
import com.dratelio.caiyaowang.activity.my.SendAdressActivity;
import com.dratelio.caiyaowang.activity.my.VoucherActivity;
import com.dratelio.caiyaowang.fragment.my.FactoryAfterSaleSpllOrderFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryMyBargainFinishFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryMyBargainUntreatedFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOrderProFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOrderUntreatedFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOtherFinishFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellAllFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellProcessFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellSucceedFragment;
import com.dratelio.caiyaowang.fragment.my.FactorySpellWaitFragment;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The factory's group buys, bargains, after-sale, deliveries, vouchers and express companies. */
public class FactoryServiceJobsTest extends StandInTest {

    /**
     * After the buyer's three units fill group 5, the all tab shows one row per member. The row
     * total is the group price times the buyer's quantity: 8.16 × 3 = 24.48.
     */
    @Test
    public void aGroupTheBuyerFillsMovesToSucceededWithOneOrderPerMember() throws Exception {
        fillGroup();
        FactorySpellOrder2Activity details = groupDetails();
        ListView all = fragmentList(details, FactorySpellAllFragment.class, R.id.listView, 2);
        View row = all.getAdapter().getView(0, null, all);
        assertEquals("优惠价：¥8.16", text(row, R.id.tv_spell_price));
        assertEquals("合计：¥24.48", text(row, R.id.tv_price_processed)); // the buyer's 3 at the group price
        // Exactly two orders carry spellid 5: the one seeded member's and the buyer's new one.
        assertEquals(2, server.state().count("orders", "spellid", 5));
        assertEquals(255, server.state().find("goods", "id", 7).getIntValue("stock")); // 260, less the members' 2 and 3
        // The buyer's type=1 order tab is read over HTTP with his token. Only the drug name is
        // looked for in the raw body.
        assertTrue(get("/api/order?type=1&token=" + buyerToken()).contains("板蓝根颗粒")); // the buyer's own order tab
        Intent groups = new Intent(app, FactorySpellOrderActivity.class);
        turnAndLeave(FactorySpellOrderActivity.class, groups, 2); // 进行中 without its view
        turnAndLeave(FactorySpellOrderActivity.class, groups, 2, 0); // 拼单成功 without its view
    }

    /**
     * The buyer confirms cash on delivery first, because the processing tab refuses to ship an
     * unconfirmed order. The factory then ships with the second enabled courier, a waybill and a
     * batch number.
     */
    @Test
    public void aPaidGroupOrderShipsWithACourierAndTheBuyerSeesItShipped() throws Exception {
        fillGroup();
        JSONObject order = buyersGroupOrder();
        // is_cod 1 through code_build_cod is the confirmation; deliveryRules shows the same row
        // refused without it.
        post("/api/code_build_cod", "token", buyerToken(), "oid", order.getString("id"), "from", "1", "is_cod", "1");
        FactorySpellOrder2Activity details = groupDetails();
        details.findViewById(R.id.message_tv1).performClick();
        ListView processing = fragmentList(details, FactorySpellProcessFragment.class, R.id.listView, 2);
        // Both rows are clicked because either may be the buyer's. The unconfirmed one only
        // toasts, so next() finds the one SendAdressActivity that was started.
        for (int i = 0; i < 2; i++) { // the member who confirmed how he pays
            processing.getAdapter().getView(i, null, processing).findViewById(R.id.tv_shipped).performClick();
        }
        SendAdressActivity send = open(SendAdressActivity.class, next(details, SendAdressActivity.class));
        // The oid extra matches the buyer's order, which proves the click that started the screen
        // came from his row.
        assertEquals(order.getString("id"), send.getIntent().getStringExtra("oid"));
        ListView couriers = send.findViewById(R.id.lv);
        // The courier list arrives asynchronously, so the adapter stays null until the response is
        // applied.
        idleUntil(() -> couriers.getAdapter() != null);
        assertEquals(2, couriers.getAdapter().getCount()); // 韵达 is switched off
        // Position 1 is the second of the two enabled couriers; the label check below shows which
        // one was taken.
        couriers.performItemClick(null, 1, 1);
        assertEquals("中通快递", ((TextView) send.findViewById(R.id.text_logist)).getText().toString());
        ((EditText) send.findViewById(R.id.edit_num)).setText("ZT7000000001");
        ((EditText) send.findViewById(R.id.edit_product)).setText("20240701A");
        send.findViewById(R.id.btn_sure).performClick();
        // The screen finishes itself after a successful delivery, so waiting for isFinishing waits
        // for the server's answer.
        idleUntil(send::isFinishing);
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        // order is the JSONObject held in the server's own list, so it shows the server's update
        // without being fetched again.
        assertEquals(2, order.getIntValue("status_shipping"));
        assertEquals("中通快递", order.getString("kdname"));
        // The waybill number typed above appears in the buyer's type=3 tab.
        assertTrue(get("/api/order?type=3&token=" + buyerToken()).contains("ZT7000000001"));
    }

    /**
     * The factory picks 16 yuan, which is the buyer's own offer, so the accept button shows.
     * Accepting moves the bargain to the finished tab, and the buyer's side reports it as agreed
     * at that price.
     */
    @Test
    public void theFactoryAcceptsABuyersOfferWhichTheBuyerThenSeesAgreed() throws Exception {
        loginFactory();
        FactoryMyBargainActivity bargains = fromMyTab(R.id.rl_mybargin, FactoryMyBargainActivity.class);
        ListView open = fragmentList(bargains, FactoryMyBargainUntreatedFragment.class, R.id.listview, 1);
        View pop = bargainPopup(open, 16);
        assertEquals(View.VISIBLE, pop.findViewById(R.id.pop_commit).getVisibility()); // the price is the buyer's
        pop.findViewById(R.id.pop_commit).performClick();
        // The accepted row leaves the untreated list only once that list is read again, hence the
        // wait on its count.
        idleUntil(() -> open.getAdapter().getCount() == 0);
        assertEquals("已采纳议价", ShadowToast.getTextOfLatestToast());
        bargains.findViewById(R.id.message_tv1).performClick();
        fragmentList(bargains, FactoryMyBargainFinishFragment.class, R.id.listview, 1);
        // This is the buyer's view of order 1, type 2; is_agree 1 and 16.00 confirm that the
        // factory's acceptance reached the buyer's records.
        JSONObject talk = post("/api/order/talkprice", "token", buyerToken(), "order_id", "1", "type", "2")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(1, talk.getIntValue("is_agree"));
        assertEquals("16.00", talk.getString("talking_price"));
    }

    /**
     * The buyer pays for his group order and applies for a refund of 20. The factory then sees it
     * in its untreated after-sale list with its details. The same refund also shows in the group's
     * after-sale tab, and still shows after the activity is recreated.
     */
    @Test
    public void aBuyersRefundOnAPaidGroupOrderShowsUntreatedWithItsDetailsAndInTheGroupsAfterSaleTab() throws Exception {
        fillGroup();
        String oid = buyersGroupOrder().getString("id");
        // is_cod 0 pays the order outright rather than on delivery, giving the paid state that a
        // refund needs.
        post("/api/code_build_doned", "vm", "1", "vo", oid, "vf", "1", "pass", "123456", "pay_get", "1", "is_cod", "0");
        // reason_id and note come back on the detail screen as the reason and remark lines checked
        // below.
        post("/api/order/apply_refund", "token", buyerToken(), "oid", oid, "from", "3", "sid", "1", "refund_type", "1",
                "note", "批号与订单不符", "type", "2", "reason_id", "5", "refund_amount", "20");
        loginFactory();
        FactoryAfterSaleActivity afterSale = fromMyTab(R.id.factory_th_order, FactoryAfterSaleActivity.class);
        ListView untreated = fragmentList(afterSale, FactoryOrderUntreatedFragment.class, R.id.listView1, 1);
        View row = untreated.getAdapter().getView(0, null, untreated);
        assertEquals("拼菜价：20.00", text(row, R.id.tv_price));
        row.findViewById(R.id.btn_check).performClick();
        FactoryOrderAfterSaleXQActivity detail = open(FactoryOrderAfterSaleXQActivity.class, next(afterSale, FactoryOrderAfterSaleXQActivity.class));
        View page = detail.getWindow().getDecorView();
        // The detail loads asynchronously, so the wait is on the reason line; the other fields are
        // read after it arrives.
        idleUntil(() -> text(page, R.id.tv_yy).equals("退款原因：质量问题"));
        assertEquals("退款理由：批号与订单不符", text(page, R.id.tv_ly));
        assertEquals("申请人手机号：13800000001", text(page, R.id.tv_phone));
        // The detail screen shows 24.48, the group total, although the posted refund_amount was 20
        // and the list row shows 20.00.
        assertEquals("退款金额：24.48", text(page, R.id.tv_tkje));
        assertEquals("订单状态：处理中", text(page, R.id.order_status));

        // groupDetails logs in again and walks the group list afresh; message_tv4 switches to the
        // group's after-sale tab.
        FactorySpellOrder2Activity group = groupDetails();
        group.findViewById(R.id.message_tv4).performClick();
        ListView refunds = fragmentList(group, FactoryAfterSaleSpllOrderFragment.class, R.id.listview, 1);
        assertEquals("合计：¥24.48", text(refunds.getAdapter().getView(0, null, refunds), R.id.total));
        // A second activity is built from the same intent, and recreate() then imitates a
        // configuration change. The after-sale fragment must still list its one refund on the new
        // instance.
        ActivityController<FactorySpellOrder2Activity> turned = Robolectric.buildActivity(FactorySpellOrder2Activity.class, group.getIntent()).setup();
        turned.get().findViewById(R.id.message_tv4).performClick();
        fragmentList(turned.recreate().get(), FactoryAfterSaleSpllOrderFragment.class, R.id.listview, 1); // the phone turned
        turnAndLeave(FactorySpellOrder2Activity.class, group.getIntent(), 3, 0); // 已完成 without its view
    }

    /**
     * Uploads a delivery photo for finished order 6: pick from the album, turn the phone, crop,
     * then upload. The server refuses the upload while the order is unshipped and accepts it once
     * shipped. Two accounts then see only their own vouchers.
     */
    @Test
    public void aDeliveryPhotoOfAFinishedOrderShowsAmongTheInvoices() throws Exception {
        loginFactory();
        FactoryOtherOrderActivity orders = fromMyTab(R.id.factory_qt_order, FactoryOtherOrderActivity.class);
        orders.findViewById(R.id.message_tv4).performClick();
        ListView finished = fragmentList(orders, FactoryOtherFinishFragment.class, R.id.listview, 1);
        finished.getAdapter().getView(0, null, finished).findViewById(R.id.text_image).performClick();
        ActivityController<FactoryComeraActivity> screen = Robolectric.buildActivity(FactoryComeraActivity.class,
                next(orders, FactoryComeraActivity.class)).setup();
        FactoryComeraActivity camera = screen.get();
        camera.findViewById(R.id.image_invoice).performClick();
        // The popup's album button starts the picker for a result, which is taken from the
        // shadow's started list next.
        latestPopup().findViewById(R.id.btn_camera_pop_album).performClick();
        ShadowActivity shadow = shadowOf(camera);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // A configuration change recreates the activity, so camera and its shadow are fetched
        // again and the result goes to the new instance.
        Configuration turned = new Configuration(camera.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned); // the phone turned while the album was open
        camera = screen.get();
        shadow = shadowOf(camera);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers bytes under the content URI so that the activity can open the picked image
        // through its resolver.
        shadowOf(camera.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent; // the cropper writes its picture
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file is written under filesDir/pictures with the crop output URI's last segment as its
        // name, so a picture exists where the crop result points.
        Files.write(new File(camera.getFilesDir(), "pictures/" + out.getLastPathSegment()).toPath(), new byte[]{4, 5, 6});
        server.state().find("orders", "id", 6).put("status_shipping", 1); // refused while not shipped
        // The same crop intent is answered twice: first refused while status_shipping is 1, then
        // accepted after it is set to 2. The file written once serves both.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        idleUntil(() -> "订单尚未发货".equals(ShadowToast.getTextOfLatestToast()));
        server.state().find("orders", "id", 6).put("status_shipping", 2);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Order 6's vouchers object gains key "1" after the accepted upload.
        assertTrue(server.state().find("orders", "id", 6).getJSONObject("vouchers").containsKey("1"));
        shadow.clearNextStartedActivities(); // the picture steps' own intents are done with

        app.setIdentity(3); // the accounts whose "my" tab offers the vouchers
        VoucherActivity invoices = fromMyTab(R.id.factory_ordinary, VoucherActivity.class);
        ListView list = invoices.findViewById(R.id.listview);
        // The voucher list fills asynchronously; the wait ends when exactly one row is shown.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("订单编号：20240609000006", text(list.getAdapter().getView(0, null, list), R.id.order_num));

        loginFactory("13900000004"); // the seed's wholesale seller (identity 3) sees its own vouchers only
        // The factory_spell entry opens VoucherActivity too, and for this account lists only order
        // 8.
        VoucherActivity reports = fromMyTab(R.id.factory_spell, VoucherActivity.class);
        ListView own = reports.findViewById(R.id.listview);
        idleUntil(() -> own.getAdapter() != null && own.getAdapter().getCount() == 1);
        assertEquals("订单编号：20240607000008", text(own.getAdapter().getView(0, null, own), R.id.order_num));
    }

    /**
     * Adds 25 status-1 refunds for factory 1, which makes two pages of 20 and 5. After loading
     * more, the tab is left two pages away and reopened. Its rows must then be read again from
     * page one, not kept or appended twice.
     */
    @Test
    public void anAfterSaleTabLeftAfterLoadingMoreIsReadAgainFromItsFirstPage() throws Exception {
        JSONArray refunds = server.state().list("refunds");
        for (int i = 0; i < 25; i++) { // 处理中 (status 1) of the factory: two pages
            // Each row is a clone of the first refund with its own id from 100 up, so new rows do
            // not collide with seeded ids.
            JSONObject r = (JSONObject) refunds.getJSONObject(0).clone();
            r.put("id", 100 + i);
            r.put("bid", 1);
            r.put("status", 1);
            refunds.add(r);
        }
        loginFactory();
        FactoryAfterSaleActivity afterSale = fromMyTab(R.id.factory_th_order, FactoryAfterSaleActivity.class);
        ViewPager pager = afterSale.findViewById(R.id.viewpage);
        // Index 1 is the tab that hosts FactoryOrderProFragment.
        pager.setCurrentItem(1, false);
        fragmentList(afterSale, FactoryOrderProFragment.class, R.id.listView1, 20);
        FactoryOrderProFragment inHand = fragment(afterSale, FactoryOrderProFragment.class);
        // onLoadMore is called directly on the fragment; the one-second idle lets delayed posts on
        // the main looper run.
        inHand.onLoadMore((PullToRefreshLayout) inHand.getView().findViewById(R.id.refresh_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 25 = the first page's 20 + the 5 loaded more.
        fragmentList(afterSale, FactoryOrderProFragment.class, R.id.listView1, 25);
        pager.setCurrentItem(3, false); // 处理失败: the view of 处理中, two tabs away, is dropped
        pager.setCurrentItem(1, false);
        ListView[] shown = new ListView[1];
        // The view is rebuilt, so the list is looked up again on each poll through a one-element
        // array the lambda can assign. Waiting for at least 20 rows lets the assert below catch 25
        // or 45 as well as 20.
        idleUntil(() -> (shown[0] = inHand.getView().findViewById(R.id.listView1)).getAdapter() != null && count(shown[0]) >= 20);
        assertEquals(20, count(shown[0])); // read again from the first page, no row twice
    }

    /**
     * Starts with the three seeded companies. One is added by typing its name, another by picking
     * it from the popup's list, one is switched off and one is deleted. The list the send screen
     * uses then offers only the enabled ones.
     */
    @Test
    public void expressCompaniesAreAddedSwitchedOffAndDeleted() throws Exception {
        loginFactory();
        LogisticsManageActivity manage = fromMyTab(R.id.rl_address_manage, LogisticsManageActivity.class);
        ListView list = manage.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        manage.findViewById(R.id.btn_add).performClick();
        View add = latestPopup();
        ((EditText) add.findViewById(R.id.edit_company)).setText("德邦快递"); // typed in, none picked from the list
        ((EditText) add.findViewById(R.id.edit_ident)).setText("debang");
        add.findViewById(R.id.btn_conmit).performClick();
        // The typed-in company is appended as the fourth row once the list is read again.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("德邦快递", text(list.getAdapter().getView(3, null, list), R.id.text_logistics_name));
        manage.findViewById(R.id.btn_add).performClick();
        ((ListView) add.findViewById(R.id.list_company)).performItemClick(null, 3, 3); // 圆通速递
        // Picking from the popup's list fills the ident field for the chosen company.
        assertEquals("yuantong", ((EditText) add.findViewById(R.id.edit_ident)).getText().toString());
        add.findViewById(R.id.btn_conmit).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("圆通速递", text(list.getAdapter().getView(4, null, list), R.id.text_logistics_name));

        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_enabled).performClick(); // 中通: off
        idleUntil(() -> "启用".equals(text(list.getAdapter().getView(1, null, list), R.id.btn_enabled)));
        // Once switched off, the row's button offers 启用 and server row 2 holds status 1.
        assertEquals(1, server.state().find("expresses", "id", 2).getIntValue("status"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.rel_delete).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 4);
        // Deleting row 0 removes express id 1 from server state.
        assertNull(server.state().find("expresses", "id", 1));
        JSONArray offered = post("/api/express_sample", "token", app.getToken()).getJSONArray("data"); // the send screen's couriers
        // 5 rows − id 1 deleted − id 2 switched off − id 3 already off (see the send-screen tests)
        // = the 2 added companies, in order.
        assertEquals(2, offered.size());
        assertEquals("德邦快递", offered.getJSONObject(0).getString("name"));
        assertEquals("圆通速递", offered.getJSONObject(1).getString("name"));
    }

    /**
     * 19 clones of company 1 join the 3 seeded: 22 rows, 20 on the first page and 2 after loading
     * more. Deleting on the second page must reload from page one, not drop one row from what is
     * shown.
     */
    @Test
    public void expressCompaniesPastTheFirstPageLoadOnceAndADeleteThereReadsTheListAgain() throws Exception {
        for (int i = 0; i < 19; i++) { // 22 companies: a page and two more
            JSONObject company = (JSONObject) server.state().find("expresses", "id", 1).clone();
            company.put("id", 100 + i);
            server.state().list("expresses").add(company);
        }
        loginFactory();
        LogisticsManageActivity manage = fromMyTab(R.id.rl_address_manage, LogisticsManageActivity.class);
        ListView list = manage.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // onLoadMore is called directly on the activity, followed by a one-second idle for delayed
        // main-looper work.
        manage.onLoadMore((PullToRefreshLayout) manage.findViewById(R.id.refresh_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> list.getAdapter().getCount() != 20);
        assertEquals(22, list.getAdapter().getCount());
        // Row 21 is the last, reached only through the second page.
        list.getAdapter().getView(21, null, list).findViewById(R.id.rel_delete).performClick();
        idleUntil(() -> list.getAdapter().getCount() != 22);
        // After the reload the list holds only page one: 20 rows, not 21.
        assertEquals(20, list.getAdapter().getCount()); // the first page again, no row twice
        // 22 − 1 = 21 rows of seller 1 remain; the clones keep company 1's sid.
        assertEquals(21, countRows("expresses", e -> e.getIntValue("sid") == 1));
    }

    /**
     * With talking_price cleared, the popup refuses a 0.00 pick and keeps showing the original
     * 18.00. Countering from there sends 18.00.
     */
    @Test
    public void aCounterOfferLeftAtTheOriginalPriceShownSendsThatPrice() throws Exception {
        server.state().find("orders", "id", 1).put("talking_price", "0.00"); // the factory has not answered yet
        loginFactory();
        FactoryMyBargainActivity bargains = fromMyTab(R.id.rl_mybargin, FactoryMyBargainActivity.class);
        ListView open = fragmentList(bargains, FactoryMyBargainUntreatedFragment.class, R.id.listview, 1);
        // bargainPopup commits 0 yuan, and the popup refuses it with the toast checked below.
        View pop = bargainPopup(open, 0); // 0.00, refused by the popup
        assertEquals("选中的价格不能低于0.01元", ShadowToast.getTextOfLatestToast());
        assertEquals("18.00", text(pop, R.id.pop_Price));
        pop.findViewById(R.id.pop_bargain).performClick();
        idleUntil(toastIs("还价成功"));
        assertEquals("18.00", server.state().find("orders", "id", 1).getString("talking_price"));
    }

    /**
     * A counter-offer of 18.50 above the original 18.00 is refused on screen, and the seeded 17.00
     * stays. The endpoint then enforces its rules. Type 2 accepts, and its refusal says the
     * accepted price must be the store's offer. Type 1 counters. Once an offer is accepted, a
     * further counter is refused as ended, and another factory's token finds no bargain.
     */
    @Test
    public void bargainRulesRefuseAPriceAboveTheOriginalAndAnAnswerOnceAgreed() throws Exception {
        loginFactory();
        FactoryMyBargainActivity bargains = fromMyTab(R.id.rl_mybargin, FactoryMyBargainActivity.class);
        ListView open = fragmentList(bargains, FactoryMyBargainUntreatedFragment.class, R.id.listview, 1);
        View pop = bargainPopup(open, 18);
        // Toasts are reset so that the wait below can only end on the refusal.
        ShadowToast.reset();
        ((NumberPicker) pop.findViewById(R.id.npv_jiao)).setValue(5);
        pop.findViewById(R.id.tv_price_commit).performClick();
        pop.findViewById(R.id.pop_bargain).performClick(); // 18.50 above the 18.00 asked
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("议价须大于0且不高于原价", ShadowToast.getTextOfLatestToast());
        // The refused counter leaves order 1's seeded talking_price unchanged.
        assertEquals("17.00", server.state().find("orders", "id", 1).getString("talking_price"));

        String token = app.getToken();
        assertEquals("采纳的价格须为门店的议价", post("/api/order_bargain_done", "token", token, "type", "2", "id", "1", "price", "17").getString("msg"));
        // A counter of 17.5 is accepted; that becomes the store's offer, so accepting 16 in the
        // next call also passes.
        assertEquals(200, post("/api/order_bargain_done", "token", token, "type", "1", "id", "1", "price", "17.5").getIntValue("code"));
        assertEquals(200, post("/api/order_bargain_done", "token", token, "type", "2", "id", "1", "price", "16").getIntValue("code"));
        assertEquals("该议价已结束", post("/api/order_bargain_done", "token", token, "type", "1", "id", "1", "price", "15").getString("msg"));
        // loginFactory with another account's phone returns that account's token, which sees no
        // bargain with id 1.
        assertEquals("议价不存在", post("/api/order_bargain_done", "token", loginFactory("13900000002"), "type", "1", "id", "1", "price", "15").getString("msg"));
    }

    /**
     * Shipping is refused for an unconfirmed order, for an empty waybill and batch, and for a
     * courier that is switched off. The photo upload is refused too while nothing has shipped.
     */
    @Test
    public void deliveryRulesRefuseUnconfirmedOrdersMissingWaybillsAndCouriersSwitchedOff() throws Exception {
        fillGroup();
        FactorySpellOrder2Activity details = groupDetails();
        details.findViewById(R.id.message_tv1).performClick();
        ListView processing = fragmentList(details, FactorySpellProcessFragment.class, R.id.listView, 2);
        processing.getAdapter().getView(0, null, processing).findViewById(R.id.tv_shipped).performClick();
        assertEquals("此订单买家还没有确认，不可以发货", ShadowToast.getTextOfLatestToast());
        // The refused row starts no screen at all.
        assertNull(shadowOf(details).getNextStartedActivity());

        String oid = buyersGroupOrder().getString("id");
        post("/api/code_build_cod", "token", buyerToken(), "oid", oid, "from", "1", "is_cod", "1");
        // SendAdressActivity is opened directly with the buyer's now-confirmed oid and the shacai
        // extra, so both fields start empty.
        SendAdressActivity send = open(SendAdressActivity.class, new Intent().putExtra("oid", oid).putExtra("shacai", "1"));
        send.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入物流单号或产品批号", ShadowToast.getTextOfLatestToast());
        String token = app.getToken();
        // eid 3 is the switched-off courier; the server answers as though none was chosen.
        assertEquals("请选择快递公司", post("/api/business_delivery", "token", token, "type", "1", "oid", oid, "eid", "3",
                "enum", "YD1", "otip", "B1").getString("msg")); // 韵达 is switched off
        // The order id just below the buyer's is refused because its buyer has not confirmed.
        assertEquals("此订单买家还没有确认，不可以发货", post("/api/business_delivery", "token", token, "type", "1",
                "oid", "" + (Integer.parseInt(oid) - 1), "eid", "1", "enum", "SF1", "otip", "B1").getString("msg"));
        // The refusals leave the buyer's order unshipped.
        assertEquals(0, server.state().find("orders", "id", oid).getIntValue("status_shipping"));
        assertEquals("订单尚未发货", post("/api/business_delivery_photo", "token", token, "oid", oid, "type", "1").getString("msg"));
    }

    // ---- helpers ----

    /** The buyer joins group 5 (板蓝根颗粒, two members, one in it) and fills it. */
    private void fillGroup() throws Exception {
        // The buyer orders 3 of goods 7 with its spec into group 5; with the one seeded member,
        // that fills the two-member group.
        post("/api/order/spelldone", "token", buyerToken(), "gid", "7", "num", "3", "spec", "10g*20袋", "type", "1", "spellid", "5");
    }

    /**
     * The factory opens its group buys from the "my" tab: the waiting tab lists its three other open
     * groups, the succeeded tab group 5; its details.
     */
    private FactorySpellOrder2Activity groupDetails() throws Exception {
        loginFactory();
        FactorySpellOrderActivity groups = fromMyTab(R.id.factory_pinc_order, FactorySpellOrderActivity.class);
        ListView waiting = fragmentList(groups, FactorySpellWaitFragment.class, R.id.listView, 3);
        View soonest = waiting.getAdapter().getView(0, null, waiting);
        assertEquals("已参团人数：1", text(soonest, R.id.tv_spell_num_now));
        // The count-down text is written only after the timer ticks, hence the wait on its prefix.
        idleUntil(() -> text(soonest, R.id.tv_surplus_time).startsWith("剩余时间：")); // its count-down runs
        groups.findViewById(R.id.message_tv2).performClick();
        // message_tv2 selects the succeeded tab, which holds group 5 alone.
        ListView succeeded = fragmentList(groups, FactorySpellSucceedFragment.class, R.id.listView, 1);
        View row = succeeded.getAdapter().getView(0, null, succeeded);
        assertEquals("已参团人数：2", text(row, R.id.tv_spell_num_now));
        row.findViewById(R.id.tv_check_details).performClick();
        return open(FactorySpellOrder2Activity.class, next(groups, FactorySpellOrder2Activity.class));
    }

    /** The order group 5 gave the buyer (account 1). */
    private JSONObject buyersGroupOrder() {
        // Searches server state's orders in place and returns the live row, so later changes by
        // the server show through it.
        for (Object o : server.state().list("orders")) {
            if (((JSONObject) o).getIntValue("spellid") == 5 && ((JSONObject) o).getIntValue("uid") == 1) {
                return (JSONObject) o;
            }
        }
        // Failing as an assertion stops the test with a clear message when fillGroup did not
        // create the buyer's order.
        throw new AssertionError("the buyer has no order of group 5");
    }

    /** The bargain popup of the open list's first row with yuan picked and committed (jiao and fen 0). */
    private View bargainPopup(ListView open, int yuan) {
        // btn_process opens the bargain popup; rel_price then opens its price picker, and
        // tv_price_commit takes the yuan value set just before it.
        open.getAdapter().getView(0, null, open).findViewById(R.id.btn_process).performClick();
        View pop = latestPopup();
        pop.findViewById(R.id.rel_price).performClick();
        ((NumberPicker) pop.findViewById(R.id.npv_yuan)).setValue(yuan);
        pop.findViewById(R.id.tv_price_commit).performClick();
        return pop;
    }
}
