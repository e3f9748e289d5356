/*
 * Robolectric tests that use the account screens the way a user would: they build activities,
 * click views, type into fields and idle the main looper until asynchronous answers arrive. They
 * then compare toasts, texts and started intents with the records in server.state(). Most tests
 * log in through logIn, which goes through LoginActivity and returns its toast. Screens reached by
 * a click are built by next() from the intent that the click started, and next() also drops any
 * other pending starts. Some tests change server records directly to set up their case, for
 * example the user rank in the document test.
 */
package com.dratelio.caiyaowang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.dratelio.caiyaowang.activity.TestActivity;
import com.dratelio.caiyaowang.activity.homepage.HMCardActivity;
import com.dratelio.caiyaowang.activity.my.*;
import com.dratelio.caiyaowang.activity.webview.AgreementActivity;
import com.dratelio.caiyaowang.activity.webview.HelpAndFeedbackActivity;
import com.dratelio.caiyaowang.fragment.MyFragment;
import com.dratelio.caiyaowang.fragment.ShareFragment;
import com.dratelio.caiyaowang.multiimage.MultiImageSelectorActivity;
import com.dratelio.caiyaowang.scan.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

/** Logging in and out, account, profile, documents and the two "my" tabs, against the stand-in. */
public class AccountJobsTest extends StandInTest {

    /**
     * Login phones of users record 1 (username BUYER) and businesses record 1 (mobile FACTORY);
     * both accept the password "123456" until a test changes it.
     */
    private static final String BUYER = "13800000001", FACTORY = "13900000001";

    @Test
    public void buyerAndFactoryLogInWithTheirPasswordAndLogOutFromSettings() throws Exception {
        // A failed login must leave the app with no token at all.
        assertEquals("用户名或密码错误", logIn(BUYER, "wrong", false));
        assertEquals("", app.getToken());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause().stop(); // under the login, as below a drug's page
        assertEquals("登录成功", logIn(BUYER, "123456", false));
        // Idling lets the home screen's pending tab switch run while it is still stopped; the
        // following line checks the result only after it restarts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the home screen's tab switch after a login, while it is stopped
        assertTrue(((RadioButton) home.restart().resume().get().findViewById(R.id.main_radioButton1)).isChecked());
        JSONObject user = server.state().find("users", "username", BUYER);
        assertEquals(user.getString("token"), app.getToken());
        // Order: login type ("0" for a pharmacy login), uid, level, identity, name.
        assertEquals(Arrays.asList("0", "1", "1", "1", "康宁大药房"),
                Arrays.asList(app.getLoginType(), app.getUid(), app.getLevel(), app.getIdentity(), app.getName()));
        logOut(BUYER);
        assertEquals("", user.getString("token"));

        assertEquals("登录成功", logIn(FACTORY, "123456", true));
        JSONObject business = server.state().find("businesses", "mobile", FACTORY);
        assertEquals(business.getString("token"), app.getToken());
        // A factory login records type "1" and the phone instead of a uid.
        assertEquals(Arrays.asList("1", FACTORY, "华康制药厂"), Arrays.asList(app.getLoginType(), app.getPhone(), app.getName()));
        logOut(FACTORY);
        assertEquals("", business.getString("token"));
    }

    @Test
    public void buyersMyTabShowsTheAccountSignsInAndOpensEachEntry() throws Exception {
        MainActivity main = myTab();
        // Before any login, the wallet entry only shows this toast and starts LoginActivity.
        assertEquals("您还没有登录，请先登录", clickForToast(main, R.id.rl_wallet));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn(BUYER, "123456", false);
        main = myTab();
        // The points value arrives asynchronously, so the test waits for it before reading the
        // other header fields.
        idleUntilText(main, R.id.Huitong_num, "120");
        assertEquals("康宁大药房", text(main, R.id.tv_user_name));
        // Collection and follow counts must equal the server's rows for uid 1.
        assertEquals(String.valueOf(server.state().count("favorites", "uid", 1)), text(main, R.id.Collection_num));
        assertEquals(String.valueOf(server.state().count("follows", "uid", 1)), text(main, R.id.follow_num));

        // Signing in adds one point, so 120 becomes 121 both in the header and in the stored
        // accum.
        assertEquals("签到成功", clickForToast(main, R.id.rl_signIn));
        assertEquals("121", text(main, R.id.Huitong_num));
        assertEquals("已签到", text(main, R.id.tv_signIn));
        assertEquals(121, server.state().find("users", "id", 1).getIntValue("accum"));

        // Each pair holds a view id and the activity class its click must start; several entries
        // open the same screen.
        assertEntriesOpen(main, new Object[][]{{R.id.rlSetting, SettingActivity.class}, {R.id.rl_login, SettingActivity.class},
                {R.id.rel_title_setting, SettingActivity.class}, {R.id.rl_mybargin, MybagainActivity.class},
                {R.id.ll_order_all, OrderActivity.class}, {R.id.ll_dispose, OrderActivity.class}, {R.id.ll_cancel, OrderActivity.class},
                {R.id.ll_received, OrderActivity.class}, {R.id.ll_finish, OrderActivity.class},
                {R.id.after_sale, OrderAfterSaleActivity.class}, {R.id.rl_message_box, MsgBoxActivity.class},
                {R.id.rl_wallet, WalletActivity.class}, {R.id.rl_my_collect, InStationActivity.class},
                {R.id.rl_papers_manage, DocumentActivity.class}, {R.id.rl_address_manage, AdressActivity.class},
                {R.id.rel_collect, MyCollectActivity.class}, {R.id.rel_foot, FootprintActivity.class},
                {R.id.rel_shop_store, MyShopStore.class}, {R.id.rel_vip, HMCardActivity.class},
                {R.id.rl_help_feedback, HelpAndFeedbackActivity.class}});

        // A fresh MainActivity: after choosing tab 4, a pause and resume must keep that tab
        // checked and MyFragment shown.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        start.get().findViewById(R.id.main_radioButton4).performClick();
        start.pause().resume(); // back from an entry the tab opened
        assertTrue(((RadioButton) start.get().findViewById(R.id.main_radioButton4)).isChecked());
        assertFalse(fragment(start.get(), MyFragment.class).isHidden());
    }

    @Test
    public void factorysMyTabShowsTheAccountSignsInAndOpensEachEntry() throws Exception {
        logIn(FACTORY, "123456", true);
        MainActivity main = myTab();
        idleUntilText(main, R.id.Huitong_num, "80");
        assertEquals("华康制药厂", text(main, R.id.tv_user_name));
        // A factory's favourites and follows are counted by bid, not uid.
        assertEquals(String.valueOf(server.state().count("favorites", "bid", 1)), text(main, R.id.Collection_num));
        assertEquals(String.valueOf(server.state().count("follows", "bid", 1)), text(main, R.id.follow_num));

        assertEquals("签到成功", clickForToast(main, R.id.rl_signIn));
        assertEquals("81", text(main, R.id.Huitong_num));
        // The factory's accum is compared as a string, going from 80 to 81.
        assertEquals("81", server.state().find("businesses", "id", 1).getString("accum"));

        assertEntriesOpen(main, new Object[][]{{R.id.rlBj, SettingActivity.class}, {R.id.rl_login, SettingActivity.class},
                {R.id.rel_title_setting, SettingActivity.class}, {R.id.rl_wallet, FactoryWalletActivity.class},
                {R.id.rl_message_box, FactoryMessageBoxActivity.class}, {R.id.rl_address_manage, LogisticsManageActivity.class},
                {R.id.rl_papers_manage, FactoryCredentialActivity.class}, {R.id.rl_mybargin, FactoryMyBargainActivity.class},
                {R.id.factory_change, FactoryAfterSaleActivity.class}, {R.id.factory_help, VoucherActivity.class},
                {R.id.factory_ordinary, VoucherActivity.class}, {R.id.factory_spell, VoucherActivity.class},
                {R.id.factory_other, FactoryOtherOrderActivity.class}, {R.id.rel_vip, HMCardActivity.class},
                {R.id.factory_th_order, FactoryAfterSaleActivity.class}, {R.id.factory_pinc_order, FactorySpellOrderActivity.class},
                {R.id.factory_pc_order, FactoryGeneralActivity.class}, {R.id.factory_bc_order, FactoryMyHelpActivity.class},
                {R.id.factory_qt_order, FactoryOtherOrderActivity.class}});
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = loginScreen(false);
        login.findViewById(R.id.tv_forget_password).performClick();
        ForGetPSDActivity forget = next(ForGetPSDActivity.class);
        type(forget, R.id.et_user_phone, BUYER);
        forget.findViewById(R.id.gain_verify).performClick();
        // A label ending in 秒 shows the code countdown has started before the sent code is read
        // from the outbox, which is keyed by phone.
        idleUntil(() -> text(forget, R.id.gain_verify).endsWith("秒"));
        type(forget, R.id.et_code, server.state().outbox.get(BUYER));
        type(forget, R.id.et_user_password, "newpass1");
        forget.findViewById(R.id.btn_conmit).performClick();
        // The activity finishing marks a successful reset; only then are the stored and the login
        // passwords checked.
        idleUntil(forget::isFinishing);

        assertEquals("newpass1", server.state().find("users", "username", BUYER).getString("password"));
        assertEquals("用户名或密码错误", logIn(BUYER, "123456", false));
        assertEquals("登录成功", logIn(BUYER, "newpass1", false));
    }

    @Test
    public void passwordChangeVerifiesThePhoneThenLogsOutForBuyerAndFactory() throws Exception {
        logIn(BUYER, "123456", false);
        UserAccountAcitvity account = accountScreen(BUYER);
        account.findViewById(R.id.rel_change_psd).performClick();
        VerifyPhoneActivity verify = next(VerifyPhoneActivity.class);
        type(verify, R.id.et_user_phone, BUYER);
        verify.findViewById(R.id.gain_verify).performClick();
        // Waits until a code for this phone is in the outbox, so the typed code is the one just
        // sent.
        idleUntil(() -> server.state().outbox.containsKey(BUYER));
        type(verify, R.id.et_code, server.state().outbox.get(BUYER));
        verify.findViewById(R.id.tv_next).performClick();
        ChangePSDActivity change = next(ChangePSDActivity.class);
        // Both fields take the new password; codesTokensAndInputAreChecked shows that a mismatch
        // between them is refused.
        type(change, R.id.et_login_account, "buyer99");
        type(change, R.id.et_password, "buyer99");
        assertEquals("密码修改成功，请重新登录", clickForToast(change, R.id.tv_next));
        // A successful change logs the buyer out at once.
        assertEquals("", app.getToken());
        assertEquals("buyer99", server.state().find("users", "username", BUYER).getString("password"));

        logIn(FACTORY, "123456", true);
        account = accountScreen(FACTORY);
        account.findViewById(R.id.rel_change_psd).performClick();
        FactoryChangePSDActivity factory = next(FactoryChangePSDActivity.class);
        // The factory screen fills in the logged-in phone by itself, and the code is sent to it.
        assertEquals(FACTORY, text(factory, R.id.et_user_phone));
        factory.findViewById(R.id.gain_verify).performClick();
        idleUntil(() -> server.state().outbox.containsKey(FACTORY));
        type(factory, R.id.et_code, server.state().outbox.get(FACTORY));
        type(factory, R.id.et_new_password, "factory9");
        assertEquals("修改成功", clickForToast(factory, R.id.btn_change));
        assertEquals("用户名或密码错误", logIn(FACTORY, "123456", true));
        assertEquals("登录成功", logIn(FACTORY, "factory9", true));
    }

    @Test
    public void phoneIsChangedToAFreeNumberWithTheCodeSentToTheCurrentOne() throws Exception {
        logIn(BUYER, "123456", false);
        UserAccountAcitvity account = accountScreen(BUYER);
        account.findViewById(R.id.rel_replease_phone).performClick();
        ChangePhoneActivity change = next(ChangePhoneActivity.class);
        // The phone of another account (user 2 logs in with it in the document test), so it is
        // refused as taken.
        type(change, R.id.edit_phone, "13800000002");
        assertEquals("该手机号已被注册", clickForToast(change, R.id.btn_next));

        type(change, R.id.edit_phone, "13700000001");
        change.findViewById(R.id.btn_next).performClick();
        SendMegActivity send = next(SendMegActivity.class);
        // The code goes to the current phone, not to the new one; the label names the current
        // phone.
        idleUntil(() -> server.state().outbox.containsKey(BUYER));
        assertEquals("请输入" + BUYER + "收的短信验证码", text(send, R.id.text_test));
        type(send, R.id.edit_code, server.state().outbox.get(BUYER));
        assertEquals("修改成功", clickForToast(send, R.id.btn_finish));
        // After the change, user 1's username is the new phone.
        assertEquals("13700000001", server.state().find("users", "id", 1).getString("username"));
    }

    @Test
    public void profileChangesNickNameIdentityAndBirthdayAndSettingsShowTheNewName() throws Exception {
        logIn(BUYER, "123456", false);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.user_Details).performClick();
        final UserInfoActivity info = next(UserInfoActivity.class);
        idleUntilText(info, R.id.userinfo_name, BUYER);
        assertEquals("药店", text(info, R.id.identity));
        JSONObject user = server.state().find("users", "id", 1);

        info.findViewById(R.id.rel_nickname).performClick();
        // NickNameActivity is built from the intent that info started, and its result is passed
        // back to info by hand with receiveResult.
        Intent nickIntent = nextStarted();
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, nickIntent).setup().get();
        type(nick, R.id.edit_name, "新名字");
        nick.findViewById(R.id.btn_name_upload).performClick();
        idleUntil(nick::isFinishing);
        shadowOf(info).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("新名字", text(info, R.id.nickname));
        assertEquals("新名字", user.getString("nickname"));

        info.findViewById(R.id.rel_selection).performClick();
        // The hospital choice stores identity_id 2 and the shop choice stores 1.
        assertEquals("修改成功", clickForToast(latestPopup().findViewById(R.id.yao_hospital)));
        assertEquals("医院", text(info, R.id.identity));
        assertEquals(2, user.getIntValue("identity_id"));
        info.findViewById(R.id.rel_selection).performClick();
        assertEquals("修改成功", clickForToast(latestPopup().findViewById(R.id.yao_shop)));
        assertEquals(1, user.getIntValue("identity_id"));

        info.findViewById(R.id.rel_birthday).performClick();
        // The wheels take the shown year, month and day as values; the result comes back
        // zero-padded as 1985-06-15.
        View picker = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((NumberPicker) picker.findViewById(R.id.np_first)).setValue(1985);
        ((NumberPicker) picker.findViewById(R.id.np_second)).setValue(6);
        ((NumberPicker) picker.findViewById(R.id.np_third)).setValue(15);
        assertEquals("出生日期上传成功", clickForToast(picker.findViewById(R.id.btn_picker_ok)));
        assertEquals("1985-06-15", text(info, R.id.birthday));
        assertEquals("1985-06-15", user.getString("birthday"));

        // Resuming the settings screen must bring the new nickname into its header.
        settings.pause().resume();
        idleUntilText(settings.get(), R.id.user_nickname, "新名字");
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAsTheNewHead() throws Exception {
        logIn(BUYER, "123456", false);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        String oldHead = server.state().find("users", "id", 1).getString("head");
        // Reset so the wait below ends on the upload's toast, not on an earlier one.
        ShadowToast.reset();
        // No crop step here: the picked album picture is uploaded directly.
        pictureFromAlbum(info, R.id.rel_image, false);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(oldHead, server.state().find("users", "id", 1).getString("head"));
    }

    @Test
    public void aboutShowsTheNewestVersionsQrCodeAndFeedbackIsKept() throws Exception {
        logIn(FACTORY, "123456", true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rel_about).performClick();
        UserAboutActivity about = next(UserAboutActivity.class);
        assertEquals("1.1.02", text(about, R.id.my_version)); // versionName + versionCode
        ImageView qr = about.findViewById(R.id.imgView);
        idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        // The QR code drawn on the about screen must decode to the newest version's download link.
        assertEquals("http://www.shop.example/download/caiyaowang-1.1.0.apk", decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        about.findViewById(R.id.rel_clause).performClick();
        assertEquals(ClauseActivity.class.getName(), nextStarted().getComponent().getClassName());

        settings.findViewById(R.id.rel_feedback).performClick();
        UserFeedbackActivity feedback = next(UserFeedbackActivity.class);
        assertEquals("意见不能为空", clickForToast(feedback, R.id.btn_conmit));
        type(feedback, R.id.edittext, "希望增加夜间配送");
        // The counter tracks typed characters: 8 of at most 200.
        assertEquals("8/200", text(feedback, R.id.edit_count));
        type(feedback, R.id.edit_num, FACTORY);
        feedback.findViewById(R.id.btn_conmit).performClick();
        idleUntil(feedback::isFinishing);
        JSONObject kept = (JSONObject) server.state().list("feedbacks").get(0);
        // A factory's feedback is stored with u_type 2.
        assertEquals(Arrays.asList("希望增加夜间配送", FACTORY, 2), Arrays.asList(kept.get("msg"), kept.get("contact"), kept.get("u_type")));
    }

    @Test
    public void helpAndAgreementPagesComeFromTheServerAndTheTestDatePickerStopsAtToday() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_help_feedback).performClick();
        HelpAndFeedbackActivity help = next(HelpAndFeedbackActivity.class);
        assertEquals(server.url() + "/api/help_opinion", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_agreement).performClick();
        AgreementActivity agreement = next(AgreementActivity.class);
        assertEquals(server.url() + "/api/get_article_detail?type=2",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The date picker opens at 1990. NumberPicker.setValue does not call the change listener,
        // so after moving to this year the listener is called by hand to cap the month at today's
        // month.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.btn_select_date).performClick();
        View picker = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        NumberPicker year = picker.findViewById(R.id.np_first), month = picker.findViewById(R.id.np_second);
        assertEquals(1990, year.getValue());
        LocalDate today = LocalDate.now();
        year.setValue(today.getYear());
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 1990, today.getYear());
        assertEquals(today.getYear(), year.getMaxValue());
        assertEquals(today.getMonthValue(), month.getMaxValue());
        month.setValue(1);
        ((NumberPicker) picker.findViewById(R.id.np_third)).setValue(2);
        picker.findViewById(R.id.btn_picker_ok).performClick();
        assertEquals(today.getYear() + "-01-02", text(test, R.id.tv_date));
    }

    @Test
    public void documentsAreUploadedFromTheCartTabAndOnceApprovedTheCartOpens() throws Exception {
        JSONObject user = server.state().find("users", "id", 2);
        user.put("rank", "");
        // User 2 has its rank emptied and all its papers removed, so it starts without approved
        // documents.
        server.state().list("papers").removeIf(p -> ((JSONObject) p).getIntValue("uid") == 2);
        logIn("13800000002", "123456", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("请上传证件并等待审核通过", clickForToast(main, R.id.main_radioButton3));
        DocumentActivity document = next(DocumentActivity.class);
        idleUntil(() -> document.findViewById(R.id.build_scr).getVisibility() == View.VISIBLE);

        type(document, R.id.Document_edit_name, "赵仁和");
        type(document, R.id.Document_edit_num, "44010619850202567X");
        // Each of the four required pictures goes through the album and then the cropper.
        for (int picture : new int[]{R.id.document_image_on, R.id.document_image_off, R.id.document_image_Business, R.id.document_image_license}) {
            pictureFromAlbum(document, picture, true);
        }
        document.findViewById(R.id.image_other_document).performClick();
        ShadowActivity.IntentForResult selector = nextStartedForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        File other = writePicture(document, Uri.fromFile(new File(document.getFilesDir(), "gsp.png")));
        // The result mimics the multi-image selector: select_result lists the chosen file paths.
        shadowOf(document).receiveResult(selector.intent, Activity.RESULT_OK, new Intent()
                .putExtra("max_select_count", 9).putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(other.getPath()))));

        assertEquals("上传成功，请耐心等待管理员审核", clickForToast(document, R.id.upload_btn));
        // After the upload the screen shows the read-only name field, which means it reloaded the
        // stored papers.
        idleUntilText(document, R.id.Document_edit_name2, "赵仁和");
        JSONObject paper = server.state().find("papers", "uid", 2);
        assertEquals("44010619850202567X", paper.getString("card"));
        assertEquals(1, paper.getJSONArray("others").size());

        // The rank is changed on the server record to stand for approval.
        user.put("rank", "1"); // the administrator approves the documents
        main.findViewById(R.id.main_radioButton3).performClick();
        // Clicking the cart tab again must refresh the level to "1" and show ShareFragment.
        idleUntil(() -> "1".equals(app.getLevel()) && shareFragmentShown(main));
    }

    @Test
    public void factoryCredentialsShowItsLicenceNumber() throws Exception {
        logIn(FACTORY, "123456", true);
        FactoryCredentialActivity credentials = Robolectric.buildActivity(FactoryCredentialActivity.class).setup().get();
        // The licence number shown must equal the one stored for business 1.
        idleUntilText(credentials, R.id.tv_permit, server.state().find("business_papers", "bid", 1).getString("license"));
    }

    @Test
    public void inviteShowsTheCodeAndLinkQrSavesItAndOpensTheScanner() throws Exception {
        logIn(BUYER, "123456", false);
        MainActivity main = myTab();
        main.findViewById(R.id.rl_invite).performClick();
        idleUntil(() -> latestPopup() != null && text(latestPopup(), R.id.tv_inviter).length() > 0);
        View invite = latestPopup();
        // The invite code and link come from the server; the QR code must decode to the same link.
        assertEquals("邀请码：D1", text(invite, R.id.tv_inviter));
        assertEquals("链接：http://www.pharmacy.example/download/caiyaowang-1.1.0.apk", text(invite, R.id.tv_link));
        ImageView qr = invite.findViewById(R.id.img_QRcode);
        assertEquals("http://www.pharmacy.example/download/caiyaowang-1.1.0.apk",
                decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        try {
            qr.performLongClick();
        } catch (NullPointerException e) {
            // the picture is saved; MediaStore.insertImage then needs an ImageDecoder for files, which Robolectric lacks
        }
        // Exactly one file in the folder shows that the long press saved the picture once.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Boohee").list().length);

        // The camera permission is granted before the click, so the scan button must start
        // CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        invite.findViewById(R.id.btn_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void inStationListsItsFriendsSortedUnderTheirIndex() throws Exception {
        logIn(BUYER, "123456", false);
        MainActivity main = myTab();
        main.findViewById(R.id.rl_my_collect).performClick();
        InStationActivity station = next(InStationActivity.class);
        RecyclerView list = station.findViewById(R.id.recy_friend);
        // All 99 friends are listed; position 2 must be laid out for
        // findViewHolderForAdapterPosition to find it.
        assertEquals(99, list.getAdapter().getItemCount());
        assertEquals("测试数据10", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.tvCity));
    }

    @Test
    public void codesTokensAndInputAreChecked() throws Exception {
        // Client-side checks first: an empty password, then one shorter than 6 characters.
        ForGetPSDActivity forget = Robolectric.buildActivity(ForGetPSDActivity.class).setup().get();
        type(forget, R.id.et_user_phone, BUYER);
        type(forget, R.id.et_code, "123456");
        assertEquals("密码不能为空", clickForToast(forget, R.id.btn_conmit));
        type(forget, R.id.et_user_password, "abc");
        assertEquals("请输入6-11位字母或数字", clickForToast(forget, R.id.btn_conmit));

        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        type(verify, R.id.et_user_phone, BUYER);
        type(verify, R.id.et_code, "123456");
        // No activity may start after a wrong code.
        assertEquals("验证码错误", clickForToast(verify, R.id.tv_next)); // no code was sent
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ChangePSDActivity change = Robolectric.buildActivity(ChangePSDActivity.class).setup().get();
        type(change, R.id.et_login_account, "abcdef");
        type(change, R.id.et_password, "abcdeg");
        assertEquals("两次密码输入不一致", clickForToast(change, R.id.tv_next));

        logIn(BUYER, "123456", false);
        String token = app.getToken();
        logOut(BUYER);
        // Putting the old token back leaves the app holding a token that the server cleared at
        // logout.
        app.setToken(token);
        ShadowToast.reset();
        MainActivity main = myTab();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您的登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once the expired token is reported, the header falls back to the logged-out label.
        assertEquals("登录/注册", text(main, R.id.tv_user_name));
    }

    // ---- helpers ----

    private static LoginActivity loginScreen(boolean factory) {
        // LoginActivity shows a choice dialog first: OK picks the factory login and cancel picks
        // the pharmacy login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(factory ? R.id.btn_dialog_ok : R.id.btn_dialog_cancel).performClick();
        return login;
    }

    /** Logs in through LoginActivity (its dialog's 药厂 or 药店) and returns the toast it shows. */
    private String logIn(String phone, String password, boolean factory) throws Exception {
        LoginActivity login = loginScreen(factory);
        type(login, R.id.et_login_account, phone);
        type(login, R.id.et_password, password);
        // The toast tells success from failure, so callers assert on it.
        return clickForToast(login, R.id.tv_login);
    }

    /** Logs out from SettingActivity once its header shows the account's phone. */
    private void logOut(String phone) throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Waiting for the phone in the header means the account has loaded before logout is
        // pressed.
        idleUntilText(settings, R.id.user_name, phone);
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout asks for confirmation; the toast comes from the dialog's OK button.
        assertEquals("退出登录成功", clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok)));
        assertTrue(settings.isFinishing());
        assertEquals("", app.getToken());
    }

    /** SettingActivity → UserAccountAcitvity, which shows the account's phone. */
    private UserAccountAcitvity accountScreen(String phone) throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idleUntilText(settings, R.id.user_name, phone);
        settings.findViewById(R.id.rel_account).performClick();
        UserAccountAcitvity account = next(UserAccountAcitvity.class);
        assertEquals(phone, text(account, R.id.tv_phone));
        return account;
    }

    /** MainActivity with its "my" tab chosen. */
    private static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton4).performClick();
        // Idling runs the tab's pending work, such as fragment transactions, before the test reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private void assertEntriesOpen(Activity main, Object[][] entries) throws Exception {
        // Earlier starts are dropped so that each click is matched with its own intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    /**
     * True only if a ShareFragment is added and visible.
     */
    private static boolean shareFragmentShown(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareFragment && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** The album gives a picture, then (when the screen crops) the cropper writes its output. */
    private void pictureFromAlbum(Activity activity, int viewId, boolean cropped) throws Exception {
        activity.findViewById(viewId).performClick();
        latestPopup().findViewById(R.id.btn_camera_pop_album).performClick();
        ShadowActivity.IntentForResult album = nextStartedForResult();
        // One content Uri per view id, so each picture has its own entry.
        Uri picked = Uri.parse("content://media/external/images/media/" + viewId);
        // Reading the picked Uri through the content resolver returns the PNG bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        if (!cropped) {
            return;
        }
        ShadowActivity.IntentForResult crop = nextStartedForResult();
        // The cropper's output Uri comes from EXTRA_OUTPUT; the picture is written there before
        // the OK result is sent back.
        writePicture(activity, (Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** Writes a picture where a camera or cropper would: a file Uri, or the FileProvider's files/pictures. */
    private static File writePicture(Activity activity, Uri uri) throws Exception {
        // For a content Uri only the last path segment is kept, and the file is placed under
        // files/pictures with that name.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath())
                : new File(new File(activity.getFilesDir(), "pictures"), uri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        return file;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 8×8 bitmap; PNG is lossless, so the quality 100 has no effect.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels row by row with a stride of one bitmap width; QRCodeReader throws if
        // it finds no code.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The next activity started (waiting for the answer that starts it); forgets any started after it. */
    private ShadowActivity.IntentForResult nextStartedForResult() throws Exception {
        final ShadowApplication starts = shadowOf(RuntimeEnvironment.getApplication());
        // Waits until a start is queued, takes the oldest one and clears the rest so the next call
        // starts from an empty queue.
        idleUntil(() -> starts.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = starts.getNextStartedActivityForResult();
        starts.clearNextStartedActivities();
        return next;
    }

    private Intent nextStarted() throws Exception {
        // Reuses the same wait and queue and keeps only the intent.
        return nextStartedForResult().intent;
    }

    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String clickForToast(Activity activity, int id) throws Exception {
        return clickForToast(activity.findViewById(id));
    }

    /** Clicks and returns the toast the click (or the answer it waits for) shows. */
    private String clickForToast(View view) throws Exception {
        // Without the reset, an earlier toast would end the wait at once.
        ShadowToast.reset();
        view.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void idleUntilText(final Activity activity, final int id, final String expected) throws Exception {
        idleUntil(() -> expected.equals(text(activity, id)));
    }

    /**
     * setText still notifies TextWatchers, so listeners such as the feedback counter update as if
     * the text were typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
