/*
 * Drives the factory's product and order screens together with the buyer-side requests that feed
 * them, under Robolectric against a local server whose state is read back after each step. Buyers
 * set up carts, orders, payments, cancellations and drug requests through posts or the buyer's
 * screens, then the factory logs in and reaches its screens from the main screen. Each tab
 * fragment must show as many rows as the helpers count by filtering the server's rows, and actions
 * on a row are checked both by toasts or started screens and by the server state they leave.
 * Screens that must reload are kept by controller so they can be paused and resumed.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.homepage.DrugAddPicActivity;
import com.dratelio.caiyaowang.activity.homepage.FactoryActivity;
import com.dratelio.caiyaowang.activity.homepage.FactoryProductEditActivity;
import com.dratelio.caiyaowang.activity.homepage.MedicineGroupActivity;
import com.dratelio.caiyaowang.activity.my.FactoryGeneralActivity;
import com.dratelio.caiyaowang.activity.my.FactoryMyHelpActivity;
import com.dratelio.caiyaowang.activity.my.FactoryOtherOrderActivity;
import com.dratelio.caiyaowang.activity.my.SendAdressActivity;
import com.dratelio.caiyaowang.fragment.homepage.FactoryProductGeneralManageFragment;
import com.dratelio.caiyaowang.fragment.homepage.FactoryProductManageFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryGeneralAllFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryGeneralCancelFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryGeneralProcessedFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryHelpAllFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryHelpFinishFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryHelpProcessFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOtherAllFragment;
import com.dratelio.caiyaowang.fragment.my.FactoryOtherProcessedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The factory's products, its ordinary and other orders and the buyers' drug requests (help orders). */
public class FactoryOrdersJobsTest extends StandInTest {

    @Test
    public void productsFromTheHubGoOffTheShelfAndTakeANewPriceAndTheBuyersListsFollow() throws Exception {
        loginFactory();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) main.findViewById(R.id.grid_module)).performItemClick(null, 0, 0);
        MedicineGroupActivity hub = open(MedicineGroupActivity.class, next(main, MedicineGroupActivity.class));
        idleUntil(() -> "1".equals(app.getLevel())); // the hub's login check answered
        hub.findViewById(R.id.ll_market).performClick();
        FactoryActivity products = open(FactoryActivity.class, next(hub, FactoryActivity.class));
        // The all-products tab lists each of factory 1's goods; the ordinary tab only those with
        // an ordinary price.
        ListView all = fragmentList(products, FactoryProductManageFragment.class, R.id.listView, goods(false));
        ListView ordinary = fragmentList(products, FactoryProductGeneralManageFragment.class, R.id.listView, goods(true));

        View amoxicillin = all.getAdapter().getView(0, null, all);
        // Row 0 is goods 1; its status toggle takes it off the shelf.
        amoxicillin.findViewById(R.id.rl_change_sataus).performClick();
        idleUntil(textIs(amoxicillin.findViewById(R.id.tv_status), "已下架"));
        // The server stores the change as is_sale 0, and the buyer's list for category 11 stops
        // showing the product.
        assertEquals(0, server.state().find("goods", "id", 1).getIntValue("is_sale"));
        assertFalse(get("/api/goodslist?tid=11").contains("阿莫西林胶囊"));

        // Row 1 of the ordinary list is goods 2, whose edit screen opens from this click.
        ordinary.getAdapter().getView(1, null, ordinary).findViewById(R.id.rl_edit).performClick();
        FactoryProductEditActivity edit = open(FactoryProductEditActivity.class, next(products, FactoryProductEditActivity.class));
        ((EditText) edit.findViewById(R.id.edit_price)).setText("29.90");
        ((EditText) edit.findViewById(R.id.edit_stock)).setText("150");
        ((EditText) edit.findViewById(R.id.edit_approval_number)).setText("国药准字H20000002");
        edit.findViewById(R.id.btn_commit).performClick();
        // The edit screen finishes once the server accepted the commit.
        idleUntil(edit::isFinishing);
        JSONObject cefixime = server.state().find("goods", "id", 2);
        // The new price lands in common_price, the field that makes goods ordinary, and the
        // buyer's ordinary list shows it.
        assertEquals("29.90", cefixime.getString("common_price"));
        assertEquals(150, cefixime.getIntValue("stock"));
        assertTrue(get("/api/common_goods?cid=11&sid=1").contains("\"price\":\"29.90\""));
    }

    @Test
    public void aBuyersOrdinaryOrdersShowInTheFactorysTabsAndShipOnceThePaymentIsIn() throws Exception {
        String buyer = buyerToken();
        // Two of goods 1, ordered as a share list from factory 1.
        int paid = ordinaryOrder(buyer, "1", "2");
        int cancelled = ordinaryOrder(buyer, "4", "1");
        // Type 2 cancels the second order, so it moves to status 4.
        post("/api/order/commondone", "token", buyer, "id", "" + cancelled, "type", "2");
        loginFactory();
        // Kept as a controller so the screen can be paused and resumed to reload after the
        // payment.
        ActivityController<FactoryGeneralActivity> screen = controllerFromMyTab(R.id.factory_pc_order, FactoryGeneralActivity.class);
        FactoryGeneralActivity orders = screen.get();
        // The all tab counts every status but 0, which marks a share list not yet ordered.
        fragmentList(orders, FactoryGeneralAllFragment.class, R.id.listView, ordinaryOrders(-1));
        // The processing tab holds status 1, where the unpaid order still sits.
        ListView processing = fragmentList(orders, FactoryGeneralProcessedFragment.class, R.id.listview, ordinaryOrders(1));
        View row = processing.getAdapter().getView(0, null, processing);
        assertEquals(server.state().find("common_orders", "id", paid).getString("ordernum"), text(row, R.id.tv_order_num));
        row.findViewById(R.id.btn_send).performClick();
        // Unpaid, the order cannot ship, so the send button only toasts.
        assertEquals("此订单买家还没有确认，不可以发货", ShadowToast.getTextOfLatestToast());

        // The payment for the order is posted straight to the server.
        post("/api/code_build_doned", "vm", "1", "vo", "" + paid, "vf", "2", "pass", "123456", "pay_get", "1", "is_cod", "0");
        screen.pause().resume();
        idleUntil(() -> { // the list reloads on coming back; the newest order ships once it has been paid
            processing.getAdapter().getView(0, null, processing).findViewById(R.id.btn_send).performClick();
            // Peeking leaves the started screen in place for next to take below.
            return shadowOf(orders).peekNextStartedActivity() != null;
        });
        Intent ship = next(orders, SendAdressActivity.class);
        assertEquals("" + paid, ship.getStringExtra("oid"));
        // Ordinary orders ship with shacai 3; other orders, below, with 1.
        assertEquals("3", ship.getStringExtra("shacai"));

        // This tab click shows the cancelled tab.
        orders.findViewById(R.id.message_tv2).performClick();
        ListView gone = fragmentList(orders, FactoryGeneralCancelFragment.class, R.id.listView, ordinaryOrders(4));
        // The row's label ends with the order number, so only its end is matched.
        assertTrue(text(gone.getAdapter().getView(0, null, gone), R.id.tv_order_number)
                .endsWith(server.state().find("common_orders", "id", cancelled).getString("ordernum")));
        turnAndLeave(FactoryGeneralActivity.class, orders.getIntent(), 2, 0); // 已取消 without its view
    }

    @Test
    public void aBuyersOrderFromTheOtherCartShowsInTheFactorysTabsAndShipsOnceTheBuyerConfirmed() throws Exception {
        String buyer = buyerToken();
        // Three of goods 2 into the buyer's other cart (type 2) with its pack size.
        post("/api/cart", "token", buyer, "gid", "2", "num", "3", "spec", "0.1g*6片", "type", "2");
        // The order data pairs the cart row's id with the count, as id_3.
        post("/api/order", "token", buyer, "data", server.state().find("carts", "gid", 2).getString("id") + "_3");
        JSONObject order = server.state().find("orders", "gid", 2);
        loginFactory();
        ActivityController<FactoryOtherOrderActivity> screen = controllerFromMyTab(R.id.factory_qt_order, FactoryOtherOrderActivity.class);
        FactoryOtherOrderActivity orders = screen.get();
        // The all tab counts every order placed with factory 1.
        fragmentList(orders, FactoryOtherAllFragment.class, R.id.listview, countRows("orders", o -> o.getIntValue("bid") == 1));
        // Processing means neither the order nor its shipping has moved on from 0.
        ListView processing = fragmentList(orders, FactoryOtherProcessedFragment.class, R.id.listview, countRows("orders",
                o -> o.getIntValue("bid") == 1 && o.getIntValue("status_order") == 0 && o.getIntValue("status_shipping") == 0));
        View row = processing.getAdapter().getView(0, null, processing);
        assertEquals("未付款", text(row, R.id.tv_status));
        // Three of goods 2 at 38.00 make 114.0.
        assertEquals("合计：114.0", text(row, R.id.text_all_price));
        row.findViewById(R.id.btn_send).performClick();
        assertEquals("此订单买家还没有确认，不可以发货", ShadowToast.getTextOfLatestToast());

        // The buyer picks cash on delivery, which counts as confirmed.
        post("/api/code_build_cod", "token", buyer, "oid", order.getString("id"), "from", "1", "is_cod", "1");
        screen.pause().resume();
        // After the resume the reloaded row shows the cash-on-delivery status; then sending opens
        // the shipping screen.
        idleUntil(() -> "货到付款".equals(text(processing.getAdapter().getView(0, null, processing), R.id.tv_status)));
        processing.getAdapter().getView(0, null, processing).findViewById(R.id.btn_send).performClick();
        Intent ship = next(orders, SendAdressActivity.class);
        assertEquals(order.getString("id"), ship.getStringExtra("oid"));
        assertEquals("1", ship.getStringExtra("shacai"));
    }

    @Test
    public void aBuyersDrugRequestReachesTheFactoryWhichTakesItUpAndGetsTheBuyersContact() throws Exception {
        loginBuyer();
        DrugAddPicActivity request = Robolectric.buildActivity(DrugAddPicActivity.class).setup().get();
        ((EditText) request.findViewById(R.id.et_drug_number)).setText("国药准字Z20000009");
        // The click starts the photo picker, whose result is fed back below.
        request.findViewById(R.id.rl_add_picture).performClick();
        ArrayList<String> photos = new ArrayList<>();
        // Four small temporary files stand as the chosen photos.
        for (int i = 0; i < 4; i++) {
            File photo = File.createTempFile("drug", ".jpg");
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            photos.add(photo.getPath());
        }
        // The picker's result is handed to the screen as if the picker returned it, with the paths
        // under select_result.
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("max_select_count", 7).putStringArrayListExtra("select_result", photos));
        request.findViewById(R.id.b_btn_upload).performClick();
        idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        loginFactory();
        FactoryMyHelpActivity help = controllerFromMyTab(R.id.factory_bc_order, FactoryMyHelpActivity.class).get();
        // Counted after the upload, so it includes the new request.
        int requests = server.state().list("drug_requests").size();
        ListView all = fragmentList(help, FactoryHelpAllFragment.class, R.id.listview, requests);
        assertEquals("国药准字Z20000009", text(all.getAdapter().getView(0, null, all), R.id.message_text_process));
        // No request has been taken up yet, so the open tab lists them all.
        ListView open = fragmentList(help, FactoryHelpProcessFragment.class, R.id.listview, requests);
        // Taking up the newest request shows the buyer's contact in a popup and records a
        // help_done row for factory 1.
        open.getAdapter().getView(0, null, open).findViewById(R.id.processed_btn).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View contact = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("李明", text(contact, R.id.user_name));
        assertEquals("天河路1号", text(contact, R.id.adress));
        assertEquals(1, server.state().count("help_done", "bid", 1));

        help.findViewById(R.id.message_tv2).performClick();
        // The finished tab then holds the one request just taken up.
        fragmentList(help, FactoryHelpFinishFragment.class, R.id.listview, 1);
    }

    @Test
    public void productRulesRefuseUnauditedGoodsBadPricesAndDeletingWhatAnOrderHolds() throws Exception {
        String buyer = buyerToken();
        // Goods 4 sits in the buyer's cart, which later blocks deleting it.
        post("/api/cart", "token", buyer, "gid", "4", "num", "1", "spec", "", "type", "9");
        // This second factory's token is used for the posts below.
        String factory = loginFactory("13900000003");
        // Goods 23 has not passed audit, so putting it on sale is refused with that message.
        assertEquals("此商品没有通过审核，审核后才可以进行此操作",
                post("/api/business_goods_done", "token", factory, "gid", "23", "from", "1", "is_sale", "1", "type", "1").getString("msg"));
        // Goods 1 is counted under factory 1, not this factory; the request gets 400.
        assertEquals(400, post("/api/business_goods_done", "token", factory, "gid", "1", "from", "1", "is_sale", "1", "type", "1").getIntValue("code"));
        // A buyer's token on the factory's goods endpoint gets 500.
        assertEquals(500, post("/api/business_goods", "token", buyer, "type", "1").getIntValue("code"));

        loginFactory();
        FactoryActivity products = Robolectric.buildActivity(FactoryActivity.class).setup().get();
        ListView all = fragmentList(products, FactoryProductManageFragment.class, R.id.listView, goods(false));
        all.getAdapter().getView(3, null, all).findViewById(R.id.rl_delete).performClick(); // 布洛芬, in the buyer's cart
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该商品已有订单或在购物车中，只能下架", ShadowToast.getTextOfLatestToast());
        // Counted before the delete to check the ordinary list loses exactly one row.
        int ordinaryGoods = goods(true);
        ListView ordinary = fragmentList(products, FactoryProductGeneralManageFragment.class, R.id.listView, ordinaryGoods);
        // Deleting from the ordinary list only drops goods 4's ordinary price; the product stays.
        ordinary.getAdapter().getView(3, null, ordinary).findViewById(R.id.rl_delete).performClick();
        idleUntil(() -> ordinary.getAdapter().getCount() == ordinaryGoods - 1);
        assertFalse(server.state().find("goods", "id", 4).containsKey("common_price"));

        // Row 1 of the all list is goods 2.
        all.getAdapter().getView(1, null, all).findViewById(R.id.rl_edit).performClick();
        FactoryProductEditActivity edit = open(FactoryProductEditActivity.class, next(products, FactoryProductEditActivity.class));
        // Cleared so the wait below sees only the toast from this commit.
        ShadowToast.reset();
        ((EditText) edit.findViewById(R.id.edit_price)).setText("0");
        ((EditText) edit.findViewById(R.id.edit_approval_number)).setText("国药准字H20000002");
        edit.findViewById(R.id.btn_commit).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A price of 0 is refused before anything is saved, so goods 2 keeps 38.00.
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        assertEquals("38.00", server.state().find("goods", "id", 2).getString("price"));
    }

    // ---- helpers ----

    /** As fromMyTab, but drops what was started before the entry's click; the screen's controller. */
    private <T extends Activity> ActivityController<T> controllerFromMyTab(int entry, Class<T> screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton4).performClick();
        // The "my" tab fills in after the click, so the entry is waited for.
        idleUntil(() -> main.findViewById(entry) != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what earlier screens started (a permission request), so the next one is the entry's
        }
        main.findViewById(entry).performClick();
        // Peeking leaves the entry's intent for next, which builds and sets up the screen from it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(screen, next(main, screen)).setup();
    }

    /** How many goods factory 1 has (ordinary: in the ordinary channel). */
    private int goods(boolean ordinary) {
        // Factory 1's goods are those with sid 1; the ordinary channel also needs a common_price
        // key.
        return countRows("goods", g -> g.getIntValue("sid") == 1 && (!ordinary || g.containsKey("common_price")));
    }

    /** How many ordinary orders factory 1 has with that status (-1: any, but not a share list). */
    private int ordinaryOrders(int status) {
        // Status 0 is always left out; -1 takes every other status, any other value only that one.
        return countRows("common_orders", o -> o.getIntValue("bid") == 1 && o.getIntValue("status") != 0
                && (status == -1 || o.getIntValue("status") == status));
    }

    /** A share list of the factory's ordinary goods, ordered as the buyer's ordinary cart does; its id. */
    private int ordinaryOrder(String buyer, String gid, String num) throws Exception {
        post("/api/cart/commonadd", "token", buyer, "sid", "1", "count_id", gid, "count_num", num);
        // nextId minus one is the id the cart add just took.
        int id = server.state().nextId("common_orders") - 1;
        // Completing the share list turns it into an ordinary order at the factory.
        post("/api/order/commondone", "token", buyer, "id", "" + id);
        return id;
    }
}
