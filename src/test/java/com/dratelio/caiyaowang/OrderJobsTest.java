package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.my.BarterActivity;
import com.dratelio.caiyaowang.activity.my.ChooseServeActivity;
import com.dratelio.caiyaowang.activity.my.MybagainActivity;
import com.dratelio.caiyaowang.activity.my.OrderActivity;
import com.dratelio.caiyaowang.activity.my.OrderAfterSaleActivity;
import com.dratelio.caiyaowang.activity.my.OrderAfterSaleXQActivity;
import com.dratelio.caiyaowang.activity.my.PCOrderActivity;
import com.dratelio.caiyaowang.activity.my.PCOrderAfterSaleActivity;
import com.dratelio.caiyaowang.activity.my.PocketMoneyActivity;
import com.dratelio.caiyaowang.activity.my.RechargeActivity;
import com.dratelio.caiyaowang.activity.my.WalletActivity;
import com.dratelio.caiyaowang.fragment.my.OrderAllFragment;
import com.dratelio.caiyaowang.fragment.my.OrderAlreadyFragment;
import com.dratelio.caiyaowang.fragment.my.OrderCompletedFragment;
import com.dratelio.caiyaowang.fragment.my.OrderFinishFragment;
import com.dratelio.caiyaowang.fragment.my.OrderProcessedFragment;
import com.dratelio.caiyaowang.fragment.my.PCOrderCancelledFragment;
import com.dratelio.caiyaowang.fragment.my.PCOrderFinishFragment;
import com.dratelio.caiyaowang.model.PCOrderBean;
import com.dratelio.caiyaowang.fragment.my.PCOrderProcessedFragment;
import com.dratelio.caiyaowang.fragment.my.PCOrderReceivedFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import standin.server.State;

/** The buyer's orders, payment, after-sale and bargains, from the "my" tab on. */
public class OrderJobsTest extends StandInTest {

    private State state;
    private JSONObject buyer;

    @Before
    public void logIn() {
        state = server.state();
        buyer = loginBuyerInState();
    }

    @Test
    public void eachOrderShowsInTheTabOfItsStateAndTheItemActionsMoveIt() throws Exception {
        // Opens the all-orders entry; the tab shown first is the all tab, with seven orders.
        OrderActivity orders = open(fromMy(R.id.ll_order_all, OrderActivity.class));
        // Building the processing list below needs no tab click, so that fragment already has a
        // view next to the all tab.
        list(orders, OrderAllFragment.class, R.id.listview, 7);
        ListView processing = list(orders, OrderProcessedFragment.class, R.id.listview, 2); // orders 2 and 1

        // Row 1 is order 1 because the list holds order 2 before order 1.
        row(processing, 1).findViewById(R.id.btn_commit).performClick(); // order 1: not on delivery -> its QR code
        // Waits until the popup exists and its image has a drawable, so the long click below acts
        // on the loaded code image.
        idleUntil(() -> latestPopup() != null && ((ImageView) latestPopup().findViewById(R.id.imgView)).getDrawable() != null);
        latestPopup().findViewById(R.id.imgView).performLongClick();
        dialogButton(R.id.btn_dialog_ok); // 平台代收
        // The payment screen gets the order id and price as strings, price with two decimals.
        Intent pay = next(orders, RechargeActivity.class);
        assertEquals("1", pay.getStringExtra("oid"));
        assertEquals("180.00", pay.getStringExtra("price"));

        row(processing, 1).findViewById(R.id.btn_chnage).performClick();
        dialogButton(R.id.btn_dialog_cancel); // 货到付款
        idleUntil(toastIs("已改为货到付款"));
        assertEquals("1", order(1).getString("is_cod"));
        row(processing, 1).findViewById(R.id.btn_commit).performClick();
        idleUntil(toastIs("已确认货到付款"));
        assertEquals(1, order(1).getIntValue("status_pay"));

        // Cancelling sets status_order to 1 and the same ListView's adapter drops to one row
        // without reopening the screen.
        row(processing, 1).findViewById(R.id.btn_cancel).performClick();
        dialogButton(R.id.btn_dialog_ok);
        idleUntil(toastIs("取消订单"));
        assertEquals(1, order(1).getIntValue("status_order"));
        assertEquals(1, processing.getAdapter().getCount());

        // Tab clicks are handled on the looper; list() idles first, so the new fragment's view
        // exists before it is searched.
        orders.findViewById(R.id.message_tv3).performClick();
        ListView toReceive = list(orders, OrderCompletedFragment.class, R.id.listview1, 2); // orders 4 and 3
        row(toReceive, 1).findViewById(R.id.btn_conmit).performClick();
        dialogButton(R.id.btn_dialog_ok);
        idleUntil(toastIs("确认收货成功"));
        // Confirming receipt sets status_order to 10, which moves order 3 to the finished tab
        // checked next.
        assertEquals(10, order(3).getIntValue("status_order"));
        orders.findViewById(R.id.message_tv4).performClick();
        list(orders, OrderFinishFragment.class, R.id.listview, 2); // orders 3 and 6
        orders.findViewById(R.id.message_tv2).performClick();
        // The cancelled order 1 now shows here beside order 5.
        list(orders, OrderAlreadyFragment.class, R.id.listview, 2); // orders 1 and 5
    }

    @Test
    public void payingOnDeliveryChosenForOneOrderIsNotTakenForAnother() throws Exception {
        // A copy of order 1 under id 100, so two unpaid direct purchases differ only by id.
        JSONObject other = (JSONObject) order(1).clone(); // a second unpaid direct purchase
        other.put("id", 100);
        state.list("orders").add(other);
        // A copy of order 2 under id 101 made unpaid, so the list holds an unpaid order of a
        // second type.
        JSONObject group = (JSONObject) order(2).clone(); // an unpaid order of another type
        group.put("id", 101);
        group.put("status_pay", 0);
        state.list("orders").add(group);
        OrderActivity orders = open(fromMy(R.id.ll_order_all, OrderActivity.class));
        // Four rows: the seed orders 2 and 1 plus the two added ones.
        ListView processing = list(orders, OrderProcessedFragment.class, R.id.listview, 4);
        orderRow(processing, 1).findViewById(R.id.btn_chnage).performClick();
        dialogButton(R.id.btn_dialog_cancel); // 货到付款
        idleUntil(toastIs("已改为货到付款"));
        // Order 100 must still get its code popup, proving the on-delivery choice stayed with
        // order 1.
        orderRow(processing, 100).findViewById(R.id.btn_commit).performClick(); // not on delivery -> its QR code
        idleUntil(() -> latestPopup() != null && ((ImageView) latestPopup().findViewById(R.id.imgView)).getDrawable() != null);
        assertEquals(0, order(100).getIntValue("status_pay"));
        assertEquals("0", order(100).getString("is_cod"));

        // Keeps this popup window so the wait below can test whether the same window is shown
        // again.
        PopupWindow qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        qr.dismiss();
        orderRow(processing, 1).findViewById(R.id.btn_commit).performClick();
        idleUntil(toastIs("已确认货到付款"));
        // Order 101 is the copy made unpaid, so it shows a code rather than confirming.
        orderRow(processing, 101).findViewById(R.id.btn_commit).performClick(); // paid now, not on delivery
        // The wait passes only once the kept window shows again after its dismissal.
        idleUntil(qr::isShowing);
        latestPopup().findViewById(R.id.imgView).performLongClick();
        // The payment screen's "fukuan" extra is "2" for order 101, the copy of order 2.
        assertEquals("2", next(orders, RechargeActivity.class).getStringExtra("fukuan"));
    }

    @Test
    public void ordinaryOrdersShowInTheirTabsAndArePaidReceivedAndTakenToAfterSale() throws Exception {
        OrderActivity orders = open(fromMy(R.id.ll_order_all, OrderActivity.class));
        // The switch button opens the ordinary-order screen, which starts on its processing tab.
        orders.findViewById(R.id.btn_switch).performClick();
        PCOrderActivity pc = open(next(orders, PCOrderActivity.class)); // on its processing tab
        ListView processing = list(pc, PCOrderProcessedFragment.class, R.id.listview1, 1); // ordinary order 3
        row(processing, 0).findViewById(R.id.btn_commit).performClick();
        dialogButton(R.id.btn_dialog_ok);
        idleUntil(() -> latestPopup() != null && ((ImageView) latestPopup().findViewById(R.id.imgView)).getDrawable() != null);
        latestPopup().findViewById(R.id.imgView).performLongClick();
        RechargeActivity pay = open(next(pc, RechargeActivity.class));
        // Selects paying from the balance before pressing pay; the password dialog follows.
        pay.findViewById(R.id.rl_img_loose).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        password("123456");
        idleUntil(toastIs("支付成功"));
        assertEquals(10, state.find("common_orders", "id", 3).getIntValue("pay_status"));
        // With the seed balance of 500.00 asserted in another test, 500.00 − 204.00 leaves 296.00,
        // so this payment took 204.00.
        assertEquals("296.00", buyer.getString("gold"));

        pc.findViewById(R.id.message_tv31).performClick();
        ListView toReceive = list(pc, PCOrderReceivedFragment.class, R.id.listview1, 1); // ordinary order 4
        // On this list the confirm-receipt action sits on btn_cancel, not btn_commit.
        row(toReceive, 0).findViewById(R.id.btn_cancel).performClick();
        dialogButton(R.id.btn_dialog_ok);
        idleUntil(toastIs("确认收货成功"));
        assertEquals(10, state.find("common_orders", "id", 4).getIntValue("status"));

        pc.findViewById(R.id.message_tv41).performClick();
        ListView finished = list(pc, PCOrderFinishFragment.class, R.id.listview1, 2); // 4 and 5
        // Row 1 of the finished tab is order 5; applying for after-sale sets its status to 2.
        row(finished, 1).findViewById(R.id.btn_cancel).performClick();
        dialogButton(R.id.btn_dialog_ok);
        idleUntil(toastIs("申请售后成功"));
        assertEquals(2, state.find("common_orders", "id", 5).getIntValue("status"));
        pc.findViewById(R.id.message_tv21).performClick();
        list(pc, PCOrderCancelledFragment.class, R.id.listview1, 1);
        turnAndLeave(PCOrderActivity.class, pc.getIntent(), 4, 0); // 已取消 and 已完成 without their views

        // The switch on this screen leads back to the direct-order screen.
        pc.findViewById(R.id.btn_switch).performClick();
        next(pc, OrderActivity.class);
    }

    @Test
    public void anOrderTakenToAfterSaleLeavesTheFinishedListReadAgainWithTheNextOrderIn() throws Exception {
        // Order 5 is copied 20 times with earlier times, giving 21 finished ordinary orders.
        JSONObject last = state.find("common_orders", "id", 5); // the one finished ordinary order
        for (int i = 0; i < 20; i++) { // 21 finished: two pages
            JSONObject o = (JSONObject) last.clone();
            o.put("id", 100 + i);
            // Each copy is 1 + i earlier than order 5, so order 5 is newest and copy 119 oldest; a
            // page of 20 leaves copy 119 for page two.
            o.put("time", last.getLongValue("time") - 1 - i);
            state.list("common_orders").add(o);
        }
        OrderActivity orders = open(fromMy(R.id.ll_order_all, OrderActivity.class));
        orders.findViewById(R.id.btn_switch).performClick();
        PCOrderActivity pc = open(next(orders, PCOrderActivity.class));
        pc.findViewById(R.id.message_tv41).performClick();
        // The first page shows 20 of the 21 rows.
        ListView finished = list(pc, PCOrderFinishFragment.class, R.id.listview1, 20);
        // Row 0 is order 5, the newest.
        row(finished, 0).findViewById(R.id.btn_cancel).performClick(); // order 5
        dialogButton(R.id.btn_dialog_ok);
        idleUntil(toastIs("申请售后成功"));
        // The list is read again from page one: with order 5 gone, copies 100 to 119 fill it,
        // including 119 from the old second page.
        list(pc, PCOrderFinishFragment.class, R.id.listview1, 20); // read again: 100 to 119, the last one was on page 2
        for (int i = 0; i < 20; i++) {
            // Checks the exact ids in order, so a stale or merged list with order 5 or a duplicate
            // would fail.
            assertEquals(100 + i, ((PCOrderBean) finished.getAdapter().getItem(i)).getId());
        }
    }

    @Test
    public void anOrderPaidFromTheBalanceMovesOnWhileAlipayStaysUnpaid() throws Exception {
        // The to-receive entry opens the direct-order screen on that tab.
        OrderActivity orders = open(fromMy(R.id.ll_received, OrderActivity.class));
        ListView toReceive = list(orders, OrderCompletedFragment.class, R.id.listview1, 2);
        row(toReceive, 0).findViewById(R.id.btn_conmit).performClick(); // order 4, paid on delivery
        dialogButton(R.id.btn_dialog_ok); // 平台代收
        RechargeActivity pay = open(next(orders, RechargeActivity.class));
        // The amount shown for order 4 on the payment screen is 136.80.
        assertEquals("136.80", text(pay.getWindow().getDecorView(), R.id.tv_num));

        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // The Alipay attempt fails here but still records a trade for order 4 in WAIT_BUYER_PAY
        // with the full amount.
        idleUntil(toastIs("支付失败"));
        JSONObject trade = state.find("trades", "oid", 4);
        assertEquals("WAIT_BUYER_PAY", trade.getString("status"));
        assertEquals("136.80", trade.getString("amount"));
        // The failed attempt leaves status_pay at 1.
        assertEquals(1, order(4).getIntValue("status_pay"));

        pay.findViewById(R.id.rl_img_loose).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // A wrong password gives a dialog and leaves the balance at 500.00.
        password("654321");
        idleUntil(() -> dialogText().equals("零钱不足支付失败"));
        assertEquals("500.00", buyer.getString("gold"));
        pay.findViewById(R.id.btn_pay).performClick();
        password("123456");
        idleUntil(toastIs("支付成功"));
        assertTrue(pay.isFinishing());
        // 500.00 − 136.80 = 363.20.
        assertEquals("363.20", buyer.getString("gold"));
        // Both status_order and status_pay reach 10, so the order now shows on the finished tab
        // checked below.
        assertEquals(10, order(4).getIntValue("status_order"));
        assertEquals(10, order(4).getIntValue("status_pay"));

        OrderActivity again = open(fromMy(R.id.ll_finish, OrderActivity.class));
        list(again, OrderFinishFragment.class, R.id.listview, 2); // orders 4 and 6
    }

    @Test
    public void payingTheSellerByBankTransferAndToppingUpTheWallet() throws Exception {
        // The to-process entry opens the direct-order screen on its processing tab.
        OrderActivity orders = open(fromMy(R.id.ll_dispose, OrderActivity.class));
        ListView processing = list(orders, OrderProcessedFragment.class, R.id.listview, 2);
        row(processing, 1).findViewById(R.id.btn_commit).performClick(); // order 1
        idleUntil(() -> latestPopup() != null && ((ImageView) latestPopup().findViewById(R.id.imgView)).getDrawable() != null);
        latestPopup().findViewById(R.id.imgView).performLongClick();
        // The cancel button of this dialog picks paying the seller.
        dialogButton(R.id.btn_dialog_cancel); // 卖家
        RechargeActivity pay = open(next(orders, RechargeActivity.class));
        // The order part of the payment screen is visible because an order is being paid.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rel_order).getVisibility());
        pay.findViewById(R.id.image_off_line).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // Offline payment shows a dialog starting with the seller's bank details.
        idleUntil(() -> dialogText().startsWith("开户行：中国工商银行广州科学城支行"));
        dialogButton(R.id.btn_dialog_ok);
        idleUntil(toastIs("请与卖家联系"));
        // Offline payment sets is_online to "1"; pay_get stays 0 and status_pay stays 1.
        assertEquals("1", order(1).getString("is_online"));
        assertEquals(0, order(1).getIntValue("pay_get"));
        assertEquals(1, order(1).getIntValue("status_pay"));

        WalletActivity wallet = open(fromMy(R.id.rl_wallet, WalletActivity.class));
        wallet.findViewById(R.id.ll_pocket_money).performClick();
        PocketMoneyActivity pocket = open(next(wallet, PocketMoneyActivity.class));
        pocket.findViewById(R.id.tv_top_up).performClick();
        RechargeActivity topUp = open(next(pocket, RechargeActivity.class));
        // With no amount typed, the toast is shown at once, so it is read without waiting.
        topUp.findViewById(R.id.btn_pay).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) topUp.findViewById(R.id.et_pay_num)).setText("50");
        topUp.findViewById(R.id.btn_pay).performClick();
        idleUntil(toastIs("支付失败"));
        // A top-up is recorded as a trade with oid 0 and the typed amount, and the failed payment
        // leaves the balance at 500.00.
        assertEquals("50.00", state.find("trades", "oid", 0).getString("amount"));
        assertEquals("500.00", buyer.getString("gold"));
        topUp.findViewById(R.id.rl_wechat).performClick();
        topUp.findViewById(R.id.btn_pay).performClick();
        // WeChat payment is refused with a dialog and no request.
        assertEquals("暂不支持微信支付", dialogText());
    }

    @Test
    public void aFinishedOrderIsTakenToAfterSaleWithAReasonAndPictures() throws Exception {
        OrderActivity orders = open(fromMy(R.id.ll_finish, OrderActivity.class));
        // The finished tab holds only order 6 in the seed data.
        ListView finished = list(orders, OrderFinishFragment.class, R.id.listview, 1); // order 6
        row(finished, 0).findViewById(R.id.btn_conmit).performClick();
        dialogButton(R.id.btn_dialog_ok);
        ChooseServeActivity choose = open(next(orders, ChooseServeActivity.class));
        choose.findViewById(R.id.rel_refund).performClick();
        BarterActivity barter = open(next(choose, BarterActivity.class));
        // The refund screen shows the order's price, 151.20, which becomes the refund amount.
        assertEquals("151.20", text(barter.getWindow().getDecorView(), R.id.tv_case_price));
        applyRefund(barter, "包装破损，药板压碎");
        idleUntil(barter::isFinishing);
        JSONObject refund = state.find("refunds", "oid", 6);
        // The second reason that applyRefund picks is stored as reason_id 2.
        assertEquals(2, refund.getIntValue("reason_id"));
        assertEquals("151.20", refund.getString("refund_amount"));
        assertEquals(1, refund.getJSONArray("photos").size());
        // Applying moves order 6 to status_order 2.
        assertEquals(2, order(6).getIntValue("status_order"));

        OrderAfterSaleActivity afterSale = open(fromMy(R.id.after_sale, OrderAfterSaleActivity.class));
        ListView list = afterSale.findViewById(R.id.listview2);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // orders 6 and 7
        // The host locale is saved so the finally block can restore it; otherwise later tests
        // would run with a decimal comma.
        Locale phone = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a phone that writes decimals with a comma
        try {
            row(list, 0).findViewById(R.id.btn_examine).performClick();
        } finally {
            Locale.setDefault(phone);
        }
        open(next(afterSale, OrderAfterSaleXQActivity.class));
        // Clicking a row's body rather than its button opens the goods page, with goods id 20 and
        // buyType 5 for order 7.
        list.performItemClick(row(list, 1), 1, 1); // order 7: goods 20 on channel 5
        Intent drug = next(afterSale, DrugDetailsActivity.class);
        assertEquals(20, drug.getIntExtra("id", -1));
        assertEquals(5, drug.getIntExtra("buyType", -1));
        afterSale.findViewById(R.id.btn_switch).performClick();
        PCOrderAfterSaleActivity pcAfterSale = open(next(afterSale, PCOrderAfterSaleActivity.class));
        ListView pcList = pcAfterSale.findViewById(R.id.listview2);
        // The ordinary-order after-sale list shows one row.
        idleUntil(() -> pcList.getAdapter() != null && pcList.getAdapter().getCount() == 1); // ordinary order 7
    }

    @Test
    public void myBargainsShowTheFactorysAnswer() throws Exception {
        MybagainActivity bargains = open(fromMy(R.id.rl_mybargin, MybagainActivity.class));
        ListView list = bargains.findViewById(R.id.listview);
        // The bargain list holds one row, the seed order 1.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1); // order 1
        View row = row(list, 0);
        assertEquals("华康制药厂", text(row, R.id.shop_name));
        assertEquals("16.00", text(row, R.id.text_end_price)); // the buyer's offer
        assertEquals("17.00", text(row, R.id.text_shop_price));
    }

    @Test
    public void aRefundIsForAPaidOrderOnceAndAtMostItsPrice() throws Exception {
        OrderActivity orders = open(fromMy(R.id.ll_dispose, OrderActivity.class));
        ListView processing = list(orders, OrderProcessedFragment.class, R.id.listview, 2);
        // Unpaid order 1 hides its apply button.
        assertEquals(View.GONE, row(processing, 1).findViewById(R.id.btn_apply).getVisibility()); // order 1 unpaid
        // Uses the drawn child 0, order 2, whose apply button is visible.
        processing.getChildAt(0).findViewById(R.id.btn_apply).performClick(); // order 2, paid; the list drew order 1 after it
        ChooseServeActivity choose = open(next(orders, ChooseServeActivity.class));
        // The service screen shows order 2's price with a currency sign; the refund later stores
        // 112.00.
        assertEquals("¥112.00", text(choose.getWindow().getDecorView(), R.id.tv_price));
        choose.findViewById(R.id.rel_refund).performClick();
        Intent refund = next(choose, BarterActivity.class);
        BarterActivity barter = open(refund);
        ((EditText) barter.findViewById(R.id.edit_cause)).setText("不要了");
        barter.findViewById(R.id.btn_upload).performClick();
        // Sending without a reason shows a dialog, so the state gets no refund.
        assertEquals("原因必须选择", dialogText());
        applyRefund(barter, "不要了");
        idleUntil(barter::isFinishing);
        assertEquals("112.00", state.find("refunds", "oid", 2).getString("refund_amount"));

        // Reopening the same intent for order 2 is refused because a refund already exists.
        applyRefund(open(refund), "再申请一次");
        idleUntil(toastIs("该订单已申请过售后"));
        // A copy of the intent that names unpaid order 1 at 180.00 is refused, and order 1's
        // refund_id stays "0".
        applyRefund(open(new Intent(refund).putExtra("oid", "1").putExtra("price", "180.00")), "未付款");
        idleUntil(toastIs("该订单不能申请售后"));
        assertEquals("0", order(1).getString("refund_id"));
    }

    // ---- helpers ----

    /** Picks the second reason, writes the note, adds one picture and sends the application. */
    private static void applyRefund(BarterActivity barter, String note) throws Exception {
        // Opens the reason chooser; position 1 in its list is the second reason.
        barter.findViewById(R.id.rel_choose).performClick();
        ListView reasons = barter.findViewById(R.id.list_choose);
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        assertEquals("商品破损", text(barter.getWindow().getDecorView(), R.id.tv_choose));
        ((EditText) barter.findViewById(R.id.edit_cause)).setText(note);
        barter.findViewById(R.id.image_add).performClick();
        // A real temporary file stands for the picked picture, so the upload has a readable path.
        File picture = File.createTempFile("refund", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Answers the picker started by the add-image click with a result that lists the file's
        // path, as if the user had chosen it.
        shadowOf(barter).receiveResult(shadowOf(barter).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("max_select_count", 3).putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture.getPath()))));
        // Clears earlier toasts, so a later toastIs waits for this upload's answer and not for an
        // older toast with the same text.
        ShadowToast.reset();
        barter.findViewById(R.id.btn_upload).performClick();
    }

    /** Types the password into the balance payment's dialog and confirms. */
    private static void password(String password) {
        // The balance payment asks for the password in the latest AlertDialog, which has one
        // EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, or null when none
     * matches.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject order(int id) {
        return state.find("orders", "id", id);
    }

    /** The "my" tab of MainActivity, a click on one of its entries, and the screen it opens. */
    private Intent fromMy(int entry, Class<?> screen) throws Exception {
        // A fresh MainActivity per call; only its started intent is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton4).performClick();
        // Runs queued work after switching tabs so the entry's view is ready to click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        // The entry may start its screen only after an answer comes back, hence the wait.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, screen);
    }

    /** The list of the shown fragment of that type, once it holds count rows. */
    private ListView list(FragmentActivity activity, Class<? extends Fragment> type, int id, int count) throws Exception {
        // Handles pending tab clicks first, so the fragment for the new tab is added before the
        // search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Returns the first fragment of the type; the wait only ends once its adapter holds
        // exactly count rows.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                ListView list = f.getView().findViewById(id);
                idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
                return list;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static View row(ListView list, int position) {
        // Builds a new row view with no view to reuse; it is not the one on screen, but its
        // buttons run the adapter's listeners for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static void dialogButton(int id) {
        // Clicks inside the dialog shown last, so each call acts on the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
