/*
 * Robolectric tests that drive the purchase screens: each logs in a buyer or factory account,
 * opens an activity with an intent, clicks views, and then checks the intent the screen launched,
 * the toast or dialog it showed, or the rows in server.state(). Loading finishes asynchronously,
 * so checks wait through idleUntil conditions on the main looper, wrapped here by waitForItems,
 * popup, checkedHub and share. Some tests edit server rows first (identity_id, rank, extra goods)
 * and then log in again, so the screen reads the changed account. Row positions and ids in the
 * assertions follow the order in which the server returns goods and factories.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.homepage.AnxiousPurchaseActivity;
import com.dratelio.caiyaowang.activity.homepage.AvailableActivity;
import com.dratelio.caiyaowang.activity.homepage.FactoryActivity;
import com.dratelio.caiyaowang.activity.homepage.AnxiousPurchaseFactoryActivity;
import com.dratelio.caiyaowang.activity.homepage.DirectPurListActivity;
import com.dratelio.caiyaowang.activity.homepage.DirectPurchaseActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugDetailsActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugstoreActivity;
import com.dratelio.caiyaowang.activity.homepage.DrugAddPicActivity;
import com.dratelio.caiyaowang.activity.homepage.GroupPurchasingActivity;
import com.dratelio.caiyaowang.activity.homepage.HelpPurchaseActivity;
import com.dratelio.caiyaowang.activity.homepage.MedicineGroupActivity;
import com.dratelio.caiyaowang.activity.homepage.OrdinaryPurListActivity;
import com.dratelio.caiyaowang.activity.homepage.OrdinaryPurchaseActivity;
import com.dratelio.caiyaowang.activity.homepage.ParticularlyPurchaseActivity;
import com.dratelio.caiyaowang.activity.homepage.UnifiedToBuyActivity;
import com.dratelio.caiyaowang.activity.my.DocumentActivity;
import com.dratelio.caiyaowang.activity.my.LoginActivity;
import com.dratelio.caiyaowang.fragment.ShareFragment;
import com.dratelio.caiyaowang.fragment.share.OrdinaryFragment;
import com.dratelio.caiyaowang.multiimage.MultiImageSelectorActivity;
import com.dratelio.caiyaowang.multiimage.PreviewPicturesActivity;
import com.dratelio.caiyaowang.widget.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.util.concurrent.Callable;

/** The purchase channels: the drug wholesale hub, the drugstore's channels, help purchase, paging and search. */
public class ChannelsJobsTest extends StandInTest {

    @Test
    public void aCertifiedDrugstoreBuyerGoesFromTheHomePageThroughTheHubToTheChannels() throws Exception {
        // The hub's checks read the logged-in account, so the login comes before the home page is
        // built.
        loginBuyer("13800000001");
        // hub() goes through the home page's first module rather than opening the hub directly, so
        // the home page's launch intent is the one under test.
        MedicineGroupActivity hub = hub();
        hub.findViewById(R.id.ll_purchase).performClick();
        // next returns the intent the hub launched, and open builds the drugstore screen from that
        // same intent, so any extras the hub set carry through.
        DrugstoreActivity store = open(DrugstoreActivity.class, next(hub, DrugstoreActivity.class));
        assertEquals(View.VISIBLE, store.findViewById(R.id.sc_ycyd).getVisibility());
        store.findViewById(R.id.rl_zhicaijia).performClick();
        // buyType travels on every channel intent and is later handed on to the details screen, as
        // the other tests check.
        assertEquals(2, next(store, DirectPurchaseActivity.class).getIntExtra("buyType", 0));
        store.findViewById(R.id.rl_zhongchou).performClick();
        AvailableActivity crowd = open(AvailableActivity.class, next(store, AvailableActivity.class));
        assertEquals("产品众筹", ((TextView) crowd.findViewById(R.id.aci_title_tv)).getText().toString());
    }

    @Test
    public void theHubSendsEachAccountWhereItsIdentityMayGo() throws Exception {
        // With no login, the hub redirects to the login screen as soon as it opens, with type 7 on
        // that intent.
        MedicineGroupActivity hub = open(MedicineGroupActivity.class, new Intent()); // logged out
        assertEquals(7, next(hub, LoginActivity.class).getIntExtra("type", 0));
        // A second click while still logged out gives a toast and another login intent, which the
        // following next call expects.
        hub.findViewById(R.id.ll_purchase).performClick();
        assertEquals("您还没有登录请先登录", ShadowToast.getTextOfLatestToast());
        next(hub, LoginActivity.class);

        loginBuyer("13800000001"); // a drugstore buys but does not sell
        // checkedHub resets the level and waits for the hub's login check, so the dialog below
        // reflects the new account, not the previous one.
        hub = checkedHub(new Intent());
        hub.findViewById(R.id.ll_market).performClick();
        assertEquals("您是药店用户\n不能进入销售页面", dialogText());

        // The row edit happens before loginBuyer, so the login that follows picks up identity 3.
        server.state().find("users", "id", 2).put("identity_id", 3); // a wholesale buyer gets the wholesale channels
        loginBuyer("13800000002");
        hub = checkedHub(new Intent());
        hub.findViewById(R.id.ll_purchase).performClick();
        DrugstoreActivity store = open(DrugstoreActivity.class, next(hub, DrugstoreActivity.class));
        // For identity 3 the wholesale section is shown and the drugstore-only section is hidden,
        // the reverse of the first test.
        assertEquals(View.VISIBLE, store.findViewById(R.id.line_yp).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.sc_ycyd).getVisibility());
        hub.findViewById(R.id.ll_market).performClick();
        assertEquals("您是药批采购用户\n不能进入销售页面", dialogText());

        // An empty rank counts as uncertified: purchase now gives an upload-documents toast and a
        // redirect to DocumentActivity instead of the drugstore channels.
        server.state().find("users", "id", 2).put("rank", ""); // not certified yet
        loginBuyer("13800000002");
        hub = checkedHub(new Intent());
        hub.findViewById(R.id.ll_purchase).performClick();
        assertEquals("请上传证件并等待审核通过", ShadowToast.getTextOfLatestToast());
        next(hub, DocumentActivity.class);

        loginFactory("13900000001"); // a factory sells but does not buy
        hub = checkedHub(new Intent());
        hub.findViewById(R.id.ll_market).performClick();
        // A factory's market click opens FactoryActivity with type 2, while its purchase click
        // gives a refusal dialog.
        assertEquals(2, next(hub, FactoryActivity.class).getIntExtra("type", 0));
        hub.findViewById(R.id.ll_purchase).performClick();
        assertEquals("您是药厂用户\n不能进入采购页面", dialogText());

        server.state().find("businesses", "id", 2).put("identity_id", 3); // nor does a wholesale seller
        loginFactory("13900000002");
        hub = checkedHub(new Intent());
        hub.findViewById(R.id.ll_purchase).performClick();
        assertEquals("您是药批销售用户\n不能进入采购页面", dialogText());
    }

    @Test
    public void directPurchaseListsTheFactoriesThenAFactorysGoodsOpensDetailsAndFollowsIt() throws Exception {
        loginBuyer("13800000001");
        DirectPurchaseActivity factories = open(DirectPurchaseActivity.class, new Intent().putExtra("buyType", 2));
        GridView grid = factories.findViewById(R.id.gridView);
        // Position 1 is the second factory in the grid; its id, 2, reaches DirectPurListActivity
        // as the id extra.
        waitForItems(grid, 2); // 华康制药厂 and 仁济药业 sell direct; 百草堂制药 does not
        grid.performItemClick(null, 1, 0);
        Intent list = next(factories, DirectPurListActivity.class);
        assertEquals(2, list.getIntExtra("id", 0));

        DirectPurListActivity goods = open(DirectPurListActivity.class, list);
        GridView all = goods.findViewById(R.id.list_all);
        waitForItems(all, 5); // 仁济药业's direct goods: ids 13 14 15 16 18
        all.performItemClick(null, 0, 0);
        Intent details = next(goods, DrugDetailsActivity.class);
        // Row 0 of that factory's direct goods is id 13, the first of 13 14 15 16 18.
        assertEquals(13, details.getIntExtra("id", 0));
        assertEquals(2, details.getIntExtra("buyType", 0));

        TextView follow = goods.findViewById(R.id.tv_collect);
        goods.findViewById(R.id.rl_collect).performClick();
        // Following is a round trip to the server, so the test waits for the label to change
        // before counting follows rows for bid 2: one after the first click, none after the
        // second.
        idleUntil(textIs(follow, "已关注"));
        assertEquals(1, server.state().count("follows", "bid", 2));
        goods.findViewById(R.id.rl_collect).performClick();
        idleUntil(textIs(follow, "+ 关注"));
        assertEquals(0, server.state().count("follows", "bid", 2));
    }

    @Test
    public void groupPurchasingListsTheFlashSaleOnNowAndTheNextOne() throws Exception {
        GroupPurchasingActivity group = open(GroupPurchasingActivity.class, new Intent().putExtra("buyType", 1));
        // The fragment manager holds both session tabs in order, index 0 for the session on now
        // and index 1 for the next one.
        List<Fragment> tabs = group.getSupportFragmentManager().getFragments();
        ListView now = tabs.get(0).getView().findViewById(R.id.listview);
        waitForItems(now, 3); // session 1: goods 1, 4 and 13
        // Position 2 in the current session is goods 13, and the details intent keeps buyType 1.
        now.performItemClick(null, 2, 0);
        Intent details = next(group, DrugDetailsActivity.class);
        assertEquals(13, details.getIntExtra("id", 0));
        assertEquals(1, details.getIntExtra("buyType", 0));

        // The next session's list is only checked after this click, which makes the second tab
        // load its two goods.
        group.findViewById(R.id.rl_purchase_at_once).performClick();
        waitForItems((ListView) tabs.get(1).getView().findViewById(R.id.listview), 2); // session 2: goods 22 and 1
    }

    @Test
    public void unifiedPurchaseListsTheSpellGoodsAndOpensOne() throws Exception {
        UnifiedToBuyActivity unified = open(UnifiedToBuyActivity.class, new Intent().putExtra("buyType", 3));
        GridView grid = unified.findViewById(R.id.gridView);
        waitForItems(grid, 7);
        // Position 3 of the seven unified goods is goods 13, whose seller id 2 is sent as sid next
        // to the goods id.
        grid.performItemClick(null, 3, 0);
        Intent details = next(unified, DrugDetailsActivity.class);
        assertEquals(13, details.getIntExtra("id", 0)); // 连花清瘟胶囊 of 仁济药业
        assertEquals(2, details.getIntExtra("sid", 0));
        assertEquals(3, details.getIntExtra("buyType", 0));
    }

    @Test
    public void anxiousPurchaseListsTheFactoriesAndAFactorysGoods() throws Exception {
        loginBuyer("13800000001");
        AnxiousPurchaseFactoryActivity factories = open(AnxiousPurchaseFactoryActivity.class, new Intent().putExtra("buyType", 4));
        GridView grid = factories.findViewById(R.id.gridView);
        waitForItems(grid, 4); // three factories and the grid's filler
        // Position 2 is the third factory, the one with a single anxious-purchase good, id 24.
        grid.performItemClick(null, 2, 0);
        AnxiousPurchaseActivity goods = open(AnxiousPurchaseActivity.class, next(factories, AnxiousPurchaseActivity.class));
        GridView all = goods.findViewById(R.id.list_all);
        waitForItems(all, 1); // 百草堂制药's anxious goods: 乌鸡白凤丸
        all.performItemClick(null, 0, 0);
        Intent details = next(goods, DrugDetailsActivity.class);
        assertEquals(24, details.getIntExtra("id", 0));
        assertEquals(4, details.getIntExtra("buyType", 0));
    }

    @Test
    public void ordinaryPurchaseSharesChosenGoodsIntoTheOrdinaryCartWhichTheCartTabShows() throws Exception {
        loginBuyer("13800000001");
        OrdinaryPurchaseActivity factories = open(OrdinaryPurchaseActivity.class, new Intent().putExtra("buyType", 7));
        GridView grid = factories.findViewById(R.id.gridView);
        waitForItems(grid, 4);
        // Position 0 is the factory with id 1, whose share lists openShareLists(1) counts at the
        // end.
        grid.performItemClick(null, 0, 0);
        OrdinaryPurListActivity goods = open(OrdinaryPurListActivity.class, next(factories, OrdinaryPurListActivity.class));

        // all goods: two rows chosen
        ListView all = goods.findViewById(R.id.list_all);
        waitForItems(all, 9);
        // Two plus-clicks on row 0 and three on row 2 give gids 1 and 3, so the share list reads
        // "1x2 3x3 ".
        add(all, 0, 2);
        add(all, 2, 3);
        share(goods);
        assertEquals("1x2 3x3 ", lastShareList());

        // a category: 西药 -> 抗生素
        ((ListView) goods.findViewById(R.id.listview_left)).performItemClick(null, 1, 0);
        GridView second = goods.findViewById(R.id.listview_right);
        waitForItems(second, 2);
        second.performItemClick(null, 0, 0);
        ListView drugs = goods.findViewById(R.id.listview_drug);
        waitForItems(drugs, 4);
        add(drugs, 3, 1);
        share(goods);
        // The second share holds only goods 10, so goods chosen for the first share are not
        // carried into the next one.
        assertEquals("10x1 ", lastShareList());

        // A fresh home activity is built so the cart tab loads the share lists as they stand after
        // both shares.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton3).performClick(); // the cart tab
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.rl_ordinary_share) != null;
            }
        });
        main.findViewById(R.id.rl_ordinary_share).performClick();
        // held is counted after the click, from the server rows the cart should now show.
        final int held = openShareLists(1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListAdapter cart = ordinaryCart(main).getExpandableListAdapter();
                // The cart's first group must hold exactly held children, one for each open share
                // list of factory 1 for this buyer.
                return cart != null && cart.getGroupCount() > 0 && cart.getChildrenCount(0) == held; // 华康制药厂's share lists
            }
        });
    }

    @Test
    public void specialPurchaseListsTheSellableSpecialGoods() throws Exception {
        ParticularlyPurchaseActivity special = open(ParticularlyPurchaseActivity.class, new Intent().putExtra("buyType", 5));
        GridView grid = special.findViewById(R.id.gridView);
        waitForItems(grid, 8); // 葡萄糖酸锌口服液 is not checked
        grid.performItemClick(null, 0, 0);
        Intent details = next(special, DrugDetailsActivity.class);
        assertEquals(3, details.getIntExtra("id", 0));
        assertEquals(5, details.getIntExtra("buyType", 0));
    }

    @Test
    public void helpPurchaseFindsListedDrugsAndSendsARequestWithPhotosForAnUnlistedOne() throws Exception {
        loginBuyer("13800000001");
        HelpPurchaseActivity help = open(HelpPurchaseActivity.class, new Intent().putExtra("buyType", 6));
        // The search result appears in a popup, not in the screen's own layout, so the grid is
        // looked up in the popup's content view.
        search(help, "片");
        GridView found = popup().getContentView().findViewById(R.id.gridView);
        assertEquals(4, found.getAdapter().getCount()); // 头孢克肟片 对乙酰氨基酚片 左氧氟沙星片 复方丹参片
        // Position 1 of the four found drugs is goods 5, and the details intent keeps buyType 6.
        found.performItemClick(null, 1, 0);
        Intent details = next(help, DrugDetailsActivity.class);
        assertEquals(5, details.getIntExtra("id", 0));
        assertEquals(6, details.getIntExtra("buyType", 0));

        // A name with no match shows a popup with an upload button, which leads to the add-picture
        // screen.
        search(help, "青霉素钠");
        popup().getContentView().findViewById(R.id.btn_upload).performClick();
        DrugAddPicActivity add = open(DrugAddPicActivity.class, next(help, DrugAddPicActivity.class));
        ((EditText) add.findViewById(R.id.et_drug_number)).setText("国药准字H13020000");
        // Four pictures is the smallest count the upload accepts, as emptyChoicesAreRefused checks
        // with three.
        pickPictures(add, 4);
        add.findViewById(R.id.b_btn_upload).performClick();
        final View done = add.findViewById(R.id.upload_suc);
        // The success view becomes visible only after the server answers, so the request row is
        // looked up only after that.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done.getVisibility() == View.VISIBLE;
            }
        });
        JSONObject request = server.state().find("drug_requests", "license", "国药准字H13020000");
        assertEquals(app.getUid(), request.getString("uid"));
        // The stored request carries the logged-in uid and one photo entry per picked picture.
        assertEquals(4, request.getJSONArray("photos").size());
    }

    @Test
    public void thePickersPreviewCountsAndUnticksThePictureOnScreen() throws Exception {
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        PreviewPicturesActivity preview = open(PreviewPicturesActivity.class, new Intent() // as the picker's 预览 sends it
                .putStringArrayListExtra("currentPic", chosen).putExtra("currentPicPos", 0).putExtra("preview", 1));
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        // Paging to 1 and back to 0 makes the pager report page changes, after which the counter
        // reads "1/2" for the first of two pictures.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", text(preview, R.id.selected));
        ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.checkmark_preview).performClick(); // the pages are added in order
        preview.findViewById(R.id.commit).performClick();
        assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"), shadowOf(preview).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void emptyChoicesAreRefused() throws Exception {
        loginBuyer("13800000001");
        HelpPurchaseActivity help = open(HelpPurchaseActivity.class, new Intent());
        // An empty query is refused with a toast before any popup appears.
        search(help, "");
        assertEquals("搜索的内容不为空", ShadowToast.getTextOfLatestToast());

        DrugAddPicActivity add = open(DrugAddPicActivity.class, new Intent());
        // The upload first checks the license number, so with none entered the toast concerns the
        // number, not the pictures.
        add.findViewById(R.id.b_btn_upload).performClick();
        assertEquals("药品准字号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_drug_number)).setText("国药准字H13020000");
        pickPictures(add, 3); // the add-picture cell after them is no picture
        // With three pictures the count check fails, and no drug_requests row is written.
        add.findViewById(R.id.b_btn_upload).performClick();
        assertEquals("要上传的图片不能小于4张", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state().list("drug_requests").size());

        OrdinaryPurListActivity goods = open(OrdinaryPurListActivity.class, new Intent().putExtra("id", 1));
        waitForItems((ListView) goods.findViewById(R.id.list_all), 9);
        // The share-list count is taken before the click so that an empty share can be shown to
        // add no row.
        int lists = server.state().list("common_orders").size();
        goods.findViewById(R.id.rl_share).performClick();
        assertEquals("您还没有选择药品", ShadowToast.getTextOfLatestToast());
        assertEquals(lists, server.state().list("common_orders").size());
    }

    @Test
    public void aListPagesOnPullUpRefreshesOnPullDownAndSearchesFromItsFirstPage() throws Exception {
        // The special grid starts with nine goods, one not checked; three copies of goods 3, ids
        // 100 to 102, give twelve goods, eleven on sale, which the server sends as a page of ten
        // and a page of two.
        for (int i = 0; i < 3; i++) { // 12 special goods, 11 of them on sale: a page of 10 and 2 more
            JSONObject g = server.state().find("goods", "id", 3).clone();
            g.put("id", 100 + i);
            server.state().list("goods").add(g);
        }
        ParticularlyPurchaseActivity special = open(ParticularlyPurchaseActivity.class, new Intent().putExtra("buyType", 5));
        GridView grid = special.findViewById(R.id.gridView);
        PullToRefreshLayout pull = special.findViewById(R.id.refresh_view);
        // The first page of ten holds nine goods on sale; with the grid's filler that makes ten
        // items.
        waitForItems(grid, 10); // 9 on sale and the grid's filler
        special.onLoadMore(pull);
        // onLoadMore finishes on a delay, so the looper is advanced by a second before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second page adds its two goods: eleven on sale plus the filler make twelve.
        waitForItems(grid, 12);
        // That page had fewer than ten goods, so this call sends no request and only sets the
        // no-more-data text.
        special.onLoadMore(pull); // the last page was short: no request
        assertEquals("没有更多数据了", ((TextView) pull.findViewById(R.id.loadstate_tv)).getText().toString());
        special.onRefresh(pull);
        // The refresh delay is longer, so the looper is advanced two seconds; the list then drops
        // back to the first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForItems(grid, 10);

        special.onLoadMore(pull);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForItems(grid, 12);
        // A search after paging is answered from the first page: one match plus the filler.
        search(special, "维生素");
        waitForItems(grid, 2); // 维生素C片 and the filler
    }

    @Test
    public void searchBoxesFindByNameAndTheirClearButtonBringsTheListBack() throws Exception {
        UnifiedToBuyActivity unified = open(UnifiedToBuyActivity.class, new Intent().putExtra("buyType", 3));
        GridView grid = unified.findViewById(R.id.gridView);
        waitForItems(grid, 7);
        search(unified, "布洛芬");
        // Searching replaces the grid's goods: one match for the name, then none for a name that
        // matches nothing.
        waitForItems(grid, 1);
        search(unified, "没有这种药");
        waitForItems(grid, 0);
        // The clear button brings back all seven goods without a new search term.
        unified.findViewById(R.id.img_clear_text).performClick();
        waitForItems(grid, 7);

        loginBuyer("13800000001");
        AnxiousPurchaseFactoryActivity factories = open(AnxiousPurchaseFactoryActivity.class, new Intent().putExtra("buyType", 4));
        GridView names = factories.findViewById(R.id.gridView);
        waitForItems(names, 4);
        search(factories, "百草");
        // Factory names are searched too: the single match plus the filler.
        waitForItems(names, 2); // 百草堂制药 and the filler
        names.performItemClick(null, 0, 0);
        // After the search, position 0 is the matching factory, whose id 3 is sent to its goods
        // screen.
        assertEquals(3, next(factories, AnxiousPurchaseActivity.class).getIntExtra("id", 0));
    }

    // ---- helpers ----

    /** The hub as the home page's first module opens it, once its login check has answered. */
    private MedicineGroupActivity hub() throws Exception {
        // setup() runs the home activity through its lifecycle, so its module grid has been laid
        // out before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView modules = main.findViewById(R.id.grid_module);
        modules.performItemClick(null, 0, 0);
        // The home page's launch intent is passed on, so the hub opens with whatever extras the
        // home page set.
        return checkedHub(next(main, MedicineGroupActivity.class));
    }

    /** The hub, once its login check has answered (it stores the account's level, its rank). */
    private MedicineGroupActivity checkedHub(Intent intent) throws Exception {
        // "?" marks the level as not yet answered; the wait below ends only once the hub's login
        // check has written another value.
        app.setLevel("?");
        MedicineGroupActivity hub = open(MedicineGroupActivity.class, intent);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !"?".equals(app.getLevel());
            }
        });
        return hub;
    }

    /** Adds n of a list row with its plus button. */
    private static void add(ListView list, int row, int n) {
        // The row is built through the adapter with no convertView instead of being looked up on
        // screen, so the list does not need to be laid out; the plus button's click handler on
        // that row does the adding.
        View view = list.getAdapter().getView(row, null, list);
        for (int i = 0; i < n; i++) {
            view.findViewById(R.id.img_add).performClick();
        }
    }

    /** Shares the chosen goods and waits for the share list it makes. */
    private void share(OrdinaryPurListActivity goods) throws Exception {
        // The share must add exactly one server row: count is the size before the click plus one,
        // and the size is checked again once the dialog shows.
        final int count = server.state().list("common_orders").size() + 1;
        goods.findViewById(R.id.rl_share).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when the latest dialog is showing and has a content text view,
                // which tells the confirmation dialog apart from any other dialog.
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.isShowing() && shown.findViewById(R.id.tv_dialog_content) != null;
            }
        });
        assertEquals(count, server.state().list("common_orders").size());
        assertEquals("请在 飞信分享-->普采分享 中查看", dialogText());
        // Dismissing the dialog keeps it from being taken as the latest dialog by the next share.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** The share lists the buyer holds in the ordinary cart for the factory. */
    private int openShareLists(int factory) {
        int n = 0;
        for (Object o : server.state().list("common_orders")) {
            JSONObject list = (JSONObject) o;
            // A row counts only when all three hold: it belongs to the logged-in user, it is for
            // this factory, and its status is 0; each match adds 1 and any other row adds 0.
            n += list.getString("uid").equals(app.getUid()) && list.getIntValue("bid") == factory && list.getIntValue("status") == 0 ? 1 : 0;
        }
        return n;
    }

    /** The cart tab's ordinary list. */
    private static ExpandableListView ordinaryCart(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Only a ShareFragment tab is searched among its child fragments; any other tab gives
            // an empty list, so the loop moves on.
            for (Fragment part : tab instanceof ShareFragment ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (part instanceof OrdinaryFragment) {
                    return part.getView().findViewById(R.id.listview);
                }
            }
        }
        // Reaching here means no tab holds an OrdinaryFragment, which fails the test.
        throw new AssertionError("the cart tab shows no ordinary list");
    }

    /** The goods of the latest share list, as "ID" x "NUMBER" each. */
    private String lastShareList() {
        List<Object> lists = server.state().list("common_orders");
        StringBuilder goods = new StringBuilder();
        // This needs at least one share list; the last row is the newest one, and its goods array
        // is read in order.
        for (Object line : ((JSONObject) lists.get(lists.size() - 1)).getJSONArray("goods")) {
            // Each line adds gid, 'x', num and a space, so gid 1 with num 2 and gid 3 with num 3
            // give "1x2 3x3 ", trailing space included.
            goods.append(((JSONObject) line).getIntValue("gid")).append('x').append(((JSONObject) line).getIntValue("num")).append(' ');
        }
        return goods.toString();
    }

    /** The popup the screen showed last, once it shows. */
    private PopupWindow popup() throws Exception {
        // The application shadow keeps the popup window shown most recently by any screen.
        final ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait requires the popup to be showing as well as present, since a popup left
                // over from an earlier search would otherwise count.
                return shadow.getLatestPopupWindow() != null && shadow.getLatestPopupWindow().isShowing();
            }
        });
        return shadow.getLatestPopupWindow();
    }

    /** Picks n pictures in the image picker the screen opens. */
    private static void pickPictures(DrugAddPicActivity add, int n) throws Exception {
        // The picker intent comes from this click and is needed below: receiveResult matches the
        // result to the intent it answers.
        add.findViewById(R.id.rl_add_picture).performClick();
        Intent picker = next(add, MultiImageSelectorActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each picture is a real temp file with a few bytes in it, so the paths handed back
            // point to files that exist.
            File picture = File.createTempFile("drug", ".png");
            Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            paths.add(picture.getPath());
        }
        // The result carries the chosen paths under select_result, with max_select_count 7, and
        // goes back to the add-picture screen as RESULT_OK.
        Intent picked = new Intent().putStringArrayListExtra("select_result", paths).putExtra("max_select_count", 7);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, picked);
    }

    /**
     * Polls until the adapter exists and reports exactly count items; a null adapter counts as not
     * loaded yet, and a larger or smaller count keeps the wait going.
     */
    private void waitForItems(final AdapterView<?> list, final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }
}
