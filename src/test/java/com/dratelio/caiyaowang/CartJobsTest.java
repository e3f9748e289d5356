/*
 * Exercises MainActivity's third tab, whose frameLayout holds two carts side by side: child 0 is
 * the other cart and child 1 is the ordinary cart of share lists. The tests also cover checkout
 * and the delivery-address screens. Each test logs an account in and opens the tab through cartTab
 * or openedCartTab, which store the built activity in main. It then drives rows found by list and
 * row and compares totals, toasts and records in server.state(). Replies arrive asynchronously, so
 * assertions on them follow an idleUntil wait on a group count, a toast or a started activity.
 * next(Class) reads from main, so it can only be used after main has been set.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.my.AdressActivity;
import com.dratelio.caiyaowang.activity.my.AdressDetailsActivity;
import com.dratelio.caiyaowang.activity.my.BuidAdressActivity;
import com.dratelio.caiyaowang.activity.my.DocumentActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.activity.share.OrdinaryDetailActivity;
import com.dratelio.caiyaowang.fragment.ShareFragment;
import com.dratelio.caiyaowang.fragment.share.OrdinaryFragment;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The cart (share tab: the other and the ordinary cart), checking out, and the delivery addresses. */
public class CartJobsTest extends StandInTest {

    @Test
    public void theCartTabShowsBothCartsAndTheTotalsFollowTheTickedItems() throws Exception {
        View share = cartTab();
        ExpandableListView other = list(share, 0, 2); // 华康制药厂: 2 × 25.00; 仁济药业: 5 × 28.00
        // The total label sits in the other cart's own view, child 0 of frameLayout, not inside
        // the list.
        TextView total = (TextView) ((ViewGroup) share.findViewById(R.id.frameLayout)).getChildAt(0).findViewById(R.id.tv_money_all);
        assertEquals("直采价：25.00", text(row(other, 0, 0), R.id.tv_drug_price));
        // Ticking the first factory's line counts its two units at 25.00, giving 50.0. rl_add then
        // raises it to three units: 3 × 25.00 = 75.0.
        row(other, 0, 0).findViewById(R.id.checkbox).performClick();
        assertEquals("合计：50.0", total.getText().toString());
        row(other, 0, 0).findViewById(R.id.rl_add).performClick();
        assertEquals("合计：75.0", total.getText().toString());

        // The second factory's line is collected and then deleted. The favorite is stored under
        // its goods id, and deleting removes cart row 2, leaving one factory group.
        row(other, 1, 0).findViewById(R.id.btnCollect).performClick();
        idleUntil(toastIs("收藏成功"));
        assertEquals(1, server.state().count("favorites", "gid", 13));
        row(other, 1, 0).findViewById(R.id.btnDelete).performClick();
        idleUntil(toastIs("删除成功"));
        assertNull(server.state().find("carts", "id", 2));
        assertEquals(1, other.getExpandableListAdapter().getGroupCount());

        // rl_ordinary_share switches to the ordinary cart. Deleting its second share list must
        // shrink the list to one group before the server record is checked.
        share.findViewById(R.id.rl_ordinary_share).performClick();
        ExpandableListView ordinary = list(share, 1, 2); // share lists 1 (374.00) and 2 (142.80)
        row(ordinary, 1, 0).findViewById(R.id.btnDelete).performClick();
        list(share, 1, 1);
        assertNull(server.state().find("common_orders", "id", 2));
        // Tapping the remaining share list opens its detail screen with that list's id, and the
        // detail then loads the list's two goods.
        row(ordinary, 0, 0).findViewById(R.id.ll_content_all).performClick();
        Intent detail = next(OrdinaryDetailActivity.class);
        assertEquals(1, detail.getIntExtra("id", 0));
        final ListView goods = Robolectric.buildActivity(OrdinaryDetailActivity.class, detail).setup().get()
                .findViewById(R.id.listView);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return goods.getAdapter() != null && goods.getAdapter().getCount() == 2;
            }
        });
    }

    /**
     * Checks that checkout orders only the ticked lines, at their cart quantity and to the default
     * address, and then removes them from the cart.
     */
    @Test
    public void checkingOutOrdersTheTickedItemsOfEitherCartToTheDefaultAddress() throws Exception {
        View share = cartTab();
        View otherCart = ((ViewGroup) share.findViewById(R.id.frameLayout)).getChildAt(0);
        ExpandableListView other = list(share, 0, 2);
        row(other, 0, 0).findViewById(R.id.checkbox).performClick();
        // tv_delect is the checkout button here. Waiting for one group to be left shows the order
        // went through before the newest order row is read.
        otherCart.findViewById(R.id.tv_delect).performClick();
        list(share, 0, 1);
        JSONObject order = server.state().list("orders").getJSONObject(server.state().list("orders").size() - 1);
        assertEquals(1, order.getIntValue("gid"));
        assertEquals(2, order.getIntValue("buy_num"));
        assertEquals("天河路1号", order.getString("address"));
        assertNull(server.state().find("carts", "id", 1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 请在 我的-->我的订单-->处理中 中查看

        share.findViewById(R.id.rl_ordinary_share).performClick();
        View ordinaryCart = ((ViewGroup) share.findViewById(R.id.frameLayout)).getChildAt(1);
        ExpandableListView ordinary = list(share, 1, 2);
        // In the ordinary cart the second share list is ticked and checked out. Its record then
        // carries status 1 while the list drops it.
        row(ordinary, 1, 0).findViewById(R.id.checkbox).performClick();
        ordinaryCart.findViewById(R.id.tv_delect).performClick();
        list(share, 1, 1);
        assertEquals(1, server.state().find("common_orders", "id", 2).getIntValue("status"));
    }

    /**
     * Checks that after a second page has been appended, checkout reloads the ordinary cart
     * starting from its first page instead of keeping every page loaded so far.
     */
    @Test
    public void checkingOutAfterLoadingMoreReadsTheOrdinaryCartAgainFromItsFirstPage() throws Exception {
        for (int i = 0; i < 20; i++) { // share lists of 22 factories: two pages
            // Each added share list gets its own factory through addFactory and is a clone of
            // share list 1 with a new id and bid. Together with the two seeded lists this makes
            // 22.
            addFactory(100 + i);
            JSONObject shareList = (JSONObject) server.state().find("common_orders", "id", 1).clone();
            shareList.put("id", 100 + i);
            shareList.put("bid", 100 + i);
            server.state().list("common_orders").add(shareList);
        }
        View share = cartTab();
        share.findViewById(R.id.rl_ordinary_share).performClick();
        // The first load shows 20 of the 22 share lists, and the rest come only with the next
        // page.
        ExpandableListView ordinary = list(share, 1, 20);
        // The ordinary cart is the child fragment tagged ordinary inside ShareFragment. Its
        // onLoadMore is called directly with its refresh layout, as a pull-up would.
        OrdinaryFragment cart = (OrdinaryFragment) fragment(main, ShareFragment.class).getChildFragmentManager().findFragmentByTag("ordinary");
        cart.onLoadMore((PullToRefreshLayout) cart.getView().findViewById(R.id.refresh_view));
        // One second of idle time lets any delayed part of the load run before the wait for all 22
        // groups.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list(share, 1, 22);
        row(ordinary, 0, 0).findViewById(R.id.checkbox).performClick();
        cart.getView().findViewById(R.id.tv_delect).performClick();
        // Waiting on the server record rather than on the list makes sure the order was placed
        // before the reload is checked.
        idleUntil(() -> server.state().find("common_orders", "id", 1).getIntValue("status") == 1);
        list(share, 1, 20); // the 21 left, from page 1 on; the one ordered is gone
    }

    /**
     * Walks the address screens reached from the fourth tab: listing, adding through the area
     * picker, editing an address into the default, and deleting it, which hands the default back.
     */
    @Test
    public void addressesAreListedAddedMadeTheDefaultAndDeletedFromMine() throws Exception {
        loginBuyer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton4).performClick();
        // The fourth tab's content appears once the looper is idled. rl_address_manage then starts
        // AdressActivity, and started waits for it without taking the intent, so next can still
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_address_manage).performClick();
        idleUntil(started(main));
        AdressActivity list = Robolectric.buildActivity(AdressActivity.class, next(main, AdressActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.adress_recy);
        // The seeded buyer starts with one address.
        items(rows, 1);

        list.findViewById(R.id.biuld_btn).performClick();
        BuidAdressActivity add = Robolectric.buildActivity(BuidAdressActivity.class, next(list, BuidAdressActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.build_edit_name)).setText("王芳");
        ((EditText) add.findViewById(R.id.build_edit_tel)).setText("13800000009");
        ((EditText) add.findViewById(R.id.build_adress_detail)).setText("长安街2号");
        add.findViewById(R.id.build_choose).performClick();
        // The picker is confirmed as it opens. The saved address must then carry area 北京市 北京市 东城区
        // and zone 110101.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_picker_ok).performClick();
        add.findViewById(R.id.build_btn).performClick();
        idleUntil(toastIs("创建成功"));
        assertTrue(add.isFinishing());
        JSONObject added = server.state().find("addresses", "name", "王芳");
        assertEquals("北京市 北京市 东城区", added.getString("area"));
        assertEquals(110101, added.getIntValue("zone"));
        // An address added while another exists does not become the default.
        assertEquals(0, added.getIntValue("is_default"));

        // A new AdressActivity is built so the list is fetched again and shows both addresses. The
        // second row is the one just added.
        list = Robolectric.buildActivity(AdressActivity.class).setup().get();
        rows = list.findViewById(R.id.adress_recy);
        items(rows, 2);
        rows.getChildAt(1).findViewById(R.id.edit_rel).performClick();
        AdressDetailsActivity edit = Robolectric.buildActivity(AdressDetailsActivity.class,
                next(list, AdressDetailsActivity.class)).setup().get();
        EditText street = edit.findViewById(R.id.adress_default);
        assertEquals("长安街2号", street.getText().toString());
        // Saving unchanged fields is refused on the screen itself, so the toast is there without
        // idling.
        edit.findViewById(R.id.btn_preservation).performClick();
        assertEquals("您没有做任何修改，无需保存", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_user_name)).setText("王小芳");
        // Renaming while clearing the street sends a request the server refuses, and the stored
        // name must stay 王芳.
        street.setText("");
        edit.findViewById(R.id.btn_preservation).performClick();
        idleUntil(toastIs("请填写详细地址")); // refused by the server, the address stays
        assertEquals("王芳", added.getString("name"));
        street.setText("长安街2号");
        // setting_radio_off is clicked to make this address the default. After saving, the old
        // default, address 1, must lose its flag.
        edit.findViewById(R.id.setting_radio_off).performClick();
        edit.findViewById(R.id.btn_preservation).performClick();
        idleUntil(toastIs("修改成功"));
        assertEquals("王小芳", added.getString("name"));
        assertEquals(1, added.getIntValue("is_default"));
        assertEquals(0, server.state().find("addresses", "id", 1).getIntValue("is_default"));

        // The same row is opened again and deleted through the confirm dialog's OK button. Address
        // 1 must then be the default again.
        rows.getChildAt(1).findViewById(R.id.edit_rel).performClick();
        edit = Robolectric.buildActivity(AdressDetailsActivity.class, next(list, AdressDetailsActivity.class)).setup().get();
        edit.findViewById(R.id.adress_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        idleUntil(toastIs("删除成功"));
        assertNull(server.state().find("addresses", "id", added.get("id")));
        assertEquals(1, server.state().find("addresses", "id", 1).getIntValue("is_default"));
    }

    /**
     * Select all ticks both factories: 2 × 25.00 + 5 × 28.00 = 190.0. Unticking the second leaves
     * 50.0 and must also clear select all.
     */
    @Test
    public void totalsCountOnlyTheTickedItems() throws Exception {
        View share = cartTab();
        View otherCart = ((ViewGroup) share.findViewById(R.id.frameLayout)).getChildAt(0);
        ExpandableListView other = list(share, 0, 2);
        CheckBox all = otherCart.findViewById(R.id.img_select_all);
        all.performClick();
        assertEquals("合计：190.0", text(otherCart, R.id.tv_money_all)); // 2 × 25.00 + 5 × 28.00
        row(other, 1, 0).findViewById(R.id.checkbox).performClick();
        assertEquals("合计：50.0", text(otherCart, R.id.tv_money_all));
        assertFalse(all.isChecked());
        // Two decrements on a line of 2 units stop at 1, so the total becomes 1 × 25.00 = 25.0,
        // not 0.
        row(other, 0, 0).findViewById(R.id.rl_subtract).performClick();
        row(other, 0, 0).findViewById(R.id.rl_subtract).performClick(); // not below 1
        assertEquals("合计：25.0", text(otherCart, R.id.tv_money_all));

        View ordinaryCart = ((ViewGroup) share.findViewById(R.id.frameLayout)).getChildAt(1);
        list(share, 1, 2);
        // Select all in the ordinary cart adds up the totals of both share lists.
        ordinaryCart.findViewById(R.id.img_select_all).performClick();
        assertEquals("合计：516.8", text(ordinaryCart, R.id.tv_money_all)); // 374.00 + 142.80
    }

    @Test
    public void anEmptyCartOrdersNothingAndWithoutAnAddressCheckingOutAsksForOneWhichBecomesTheDefault() throws Exception {
        // With no share lists and no addresses, the ordinary cart loads zero groups, and checkout
        // is refused at once with 请选择药品.
        server.state().list("common_orders").clear();
        server.state().list("addresses").clear();
        View share = cartTab();
        View ordinaryCart = ((ViewGroup) share.findViewById(R.id.frameLayout)).getChildAt(1);
        list(share, 1, 0);
        ordinaryCart.findViewById(R.id.tv_delect).performClick();
        assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());

        View otherCart = ((ViewGroup) share.findViewById(R.id.frameLayout)).getChildAt(0);
        row(list(share, 0, 2), 0, 0).findViewById(R.id.checkbox).performClick();
        // Checking out the other cart without an address is refused with a toast, keeps cart row
        // 1, and starts BuidAdressActivity from main.
        otherCart.findViewById(R.id.tv_delect).performClick();
        idleUntil(toastIs("您还没有添加地址，请添加"));
        assertNotNull(server.state().find("carts", "id", 1)); // not ordered
        BuidAdressActivity add = Robolectric.buildActivity(BuidAdressActivity.class, next(BuidAdressActivity.class)).setup().get();
        // Saving checks the fields in order: name first, then phone, where seven digits are
        // refused, then area. Each failure shows its own toast.
        add.findViewById(R.id.build_btn).performClick();
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.build_edit_name)).setText("王芳");
        ((EditText) add.findViewById(R.id.build_edit_tel)).setText("1380000");
        add.findViewById(R.id.build_btn).performClick();
        assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.build_edit_tel)).setText("13800000009");
        add.findViewById(R.id.build_btn).performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.tv_city)).setText("北京市 北京市 东城区");
        ((EditText) add.findViewById(R.id.build_adress_detail)).setText("长安街2号");
        // The area is written into tv_city directly instead of through the picker. As the only
        // address, the new one becomes the default, and the next checkout orders to it.
        add.findViewById(R.id.build_btn).performClick();
        idleUntil(toastIs("创建成功"));
        assertEquals(1, server.state().find("addresses", "name", "王芳").getIntValue("is_default"));
        otherCart.findViewById(R.id.tv_delect).performClick();
        list(share, 0, 1);
        assertEquals("长安街2号", server.state().list("orders").getJSONObject(server.state().list("orders").size() - 1)
                .getString("address"));
    }

    /**
     * Without a token, the third tab answers with a toast and starts LoginActivity.
     */
    @Test
    public void theCartTabOpensOnlyForALoggedInCertifiedBuyer() throws Exception {
        app.setToken("");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton3).performClick();
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
        next(LoginActivity.class);

        // With the seeded user's rank cleared, logging in leads the tab to DocumentActivity
        // instead, and the carts are never added.
        server.state().find("users", "id", 1).put("rank", "");
        loginBuyer();
        main.findViewById(R.id.main_radioButton3).performClick();
        idleUntil(started(main));
        next(DocumentActivity.class);
        assertEquals("请上传证件并等待审核通过", ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.frameLayout));
    }

    @Test
    public void anotherBuyerLoggingInSeesOnlyTheirOwnShareLists() throws Exception {
        View share = cartTab();
        // Logging a second account in while the tab is open must make the ordinary cart reload
        // with that account's share lists.
        list(share, 1, 2); // the seed buyer's two share lists
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick(); // 药店
        ((EditText) login.findViewById(R.id.et_login_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        idleUntil(toastIs("登录成功"));
        list(share, 1, 0); // 仁和药店 has none
    }

    @Test
    public void inCartsThatDidNotLoadSelectAllAndCheckoutFindNothing() throws Exception {
        loginFactory(); // the tab opens for a certified factory; the buyers' cart lists refuse its token
        ViewGroup carts = openedCartTab().findViewById(R.id.frameLayout);
        // In both carts nothing loaded, so select all totals 0.0 and checkout is refused with
        // 请选择药品.
        for (int cart = 0; cart < 2; cart++) {
            carts.getChildAt(cart).findViewById(R.id.img_select_all).performClick();
            assertEquals("合计：0.0", text(carts.getChildAt(cart), R.id.tv_money_all));
            carts.getChildAt(cart).findViewById(R.id.tv_delect).performClick();
            assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- helpers ----

    private MainActivity main;

    /** Logs the seed buyer in and opens MainActivity's third tab, once its login check has answered. */
    private View cartTab() throws Exception {
        loginBuyer();
        return openedCartTab();
    }

    /** MainActivity's third tab for the account logged in, once its login check has answered. */
    private View openedCartTab() throws Exception {
        // The activity is kept in main for next(Class) and the tests. frameLayout only appears
        // once the tab has let the carts open, so waiting for it also waits for the login check.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton3).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.frameLayout) != null;
            }
        });
        // The root view is reached through rl_title so that both carts and their totals can be
        // found from one view.
        return main.findViewById(R.id.rl_title).getRootView();
    }

    /** The list of the share tab's cart (0 other, 1 ordinary), once it shows the given number of factories. */
    private ExpandableListView list(View share, int cart, final int groups) throws Exception {
        // cart picks the child of frameLayout, 0 for the other cart and 1 for the ordinary one.
        // The group count must match exactly, so this also waits for a list to shrink after a
        // deletion or checkout.
        final ExpandableListView list = (ExpandableListView) ((ViewGroup) share.findViewById(R.id.frameLayout))
                .getChildAt(cart).findViewById(R.id.listview);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == groups;
            }
        });
        return list;
    }

    /** The row of a cart line as the list shows it now. */
    private View row(ExpandableListView list, int group, int child) {
        // Idling first lets pending list changes lay out, since the row is read from the views on
        // screen. The child position becomes a flat position that counts group headers, made
        // relative to the first visible row, so a row scrolled out of view is not found.
        shadowOf(Looper.getMainLooper()).idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /**
     * Reads the activity that main started, so main must have been set by cartTab, openedCartTab
     * or the test itself first.
     */
    private Intent next(Class<?> screen) {
        return next(main, screen);
    }

    /**
     * Uses peek, so the started intent stays in place for next to take afterwards.
     */
    private static Callable<Boolean> started(final Activity from) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        };
    }

    /**
     * Waits until the adapter holds count items and the RecyclerView has laid out that many child
     * views, so getChildAt reaches every row.
     */
    private void items(final RecyclerView rows, final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count && rows.getChildCount() == count;
            }
        });
    }
}
