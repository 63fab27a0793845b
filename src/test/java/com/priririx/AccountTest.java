/*
 * Drives the account screens against ServiceStandIn: MainActivity's fourth tab, WithDrawActivity
 * with DialogBank, DialogBuyItem, and SettingActivity with logout. Each test logs in as the seeded
 * seller01, edits that account's JSONObject or the sessions directly, then pulls or clicks so the
 * app reloads, and checks the views it fills. Results of child screens are fed back by hand with
 * receiveResult, because each screen here is built on its own. The shared controller is closed
 * after each test, once the app's threads have settled.
 */
package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.priririx.activity.LogoActivity;
import com.priririx.activity.MainActivity;
import com.priririx.activity.SettingActivity;
import com.priririx.activity.WithDrawActivity;
import com.priririx.dialog.DialogBank;
import com.priririx.dialog.DialogBuyItem;
import com.priririx.dialog.DialogLogin;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    /**
     * Set only by openMyInfo. Tests that build other screens leave it null, and closeMain then
     * skips closing.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() throws Exception {
        if (controller != null) {
            close(controller);
        }
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private MainActivity openMyInfo() throws Exception {
        loggedIn("seller01", "pass1234");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Selecting tab index 3 starts that fragment's load on an app thread. The wait ends once
        // info_id has text, that is, once the reply has reached the views.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(3));
        waitUntil(() -> text(main, R.id.info_id).length() > 0);
        return main;
    }

    @Test
    public void myInfoShowsTheAccountAndItsGradeNamesAndTheErrorPage() throws Exception {
        // Seed values: cash 15000 shows with grouping and a trailing space. freepass is compared
        // with calculateDate of the seeded end date, so the expected day count does not depend on
        // today's date.
        MainActivity main = openMyInfo();
        assertEquals("seller01", text(main, R.id.info_id));
        assertEquals("정회원", text(main, R.id.info_grade));
        assertEquals("캐시 : 15,000 ", text(main, R.id.cash));
        assertEquals("포인트 : 3,200 ", text(main, R.id.point));
        assertEquals("쿠폰 : 2 ", text(main, R.id.coupon));
        assertEquals(NetProtocol.getInstance().calculateDate("20991231") + "일", text(main, R.id.freepass));
        assertEquals("컬러효과 : 1개", text(main, R.id.item_color));
        assertEquals("두껍게 : 0개", text(main, R.id.item_bold));
        assertEquals("끌어올리기 : 2개", text(main, R.id.item_lift));

        // myinfo_layout is the scrolled content, so the loop climbs parents until it reaches the
        // PullToRefreshScrollView that takes the pull gesture.
        View pull = main.findViewById(R.id.myinfo_layout);
        while (!(pull instanceof PullToRefreshScrollView)) {
            pull = (View) pull.getParent();
        }
        // The test relies on edits to this object reaching the next request. perm_gu "A" and "C"
        // must map to two different grade names, and the seven-digit cash checks two grouping
        // separators (1,234,567).
        JSONObject account = ServiceStandIn.account("seller01");
        account.put("perm_gu", "A").put("cash", 1234567);
        pullDown(pull);
        waitUntil(() -> text(main, R.id.info_grade).equals("준회원"));
        assertEquals("캐시 : 1,234,567 ", text(main, R.id.cash));
        account.put("perm_gu", "C");
        pullDown(pull);
        waitUntil(() -> text(main, R.id.info_grade).equals("우수회원"));

        // A non-numeric point makes the load fail: the error view shows and the info layout goes
        // INVISIBLE. Putting 3200 back brings the layout back on the next pull.
        account.put("point", "unknown");
        pullDown(pull);
        waitUntil(() -> main.findViewById(R.id.myinfo_error).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.myinfo_layout).getVisibility());
        account.put("point", 3200);
        pullDown(pull);
        waitUntil(() -> main.findViewById(R.id.myinfo_layout).getVisibility() == View.VISIBLE);

        // With the password changed and the sessions dropped, the stored login no longer works, so
        // the reload must end on the error view. The scroll back to the top lets the pull start
        // where the gesture counts.
        passwordChangedOnTheWeb("seller01");
        ((PullToRefreshScrollView) pull).getRefreshableView().scrollTo(0, 0);
        pullDown(pull);
        waitUntil(() -> main.findViewById(R.id.myinfo_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void calculateDateCountsTwoExtraDaysAndNoneForPastOrMissingDates() {
        // Ten days ahead must read "11". Two days back (10 − 12) reads "0", and a zero, empty or
        // unparsable string also gives "0" rather than throwing.
        NetProtocol net = NetProtocol.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 10);
        assertEquals("11", net.calculateDate(day.format(date.getTime())));
        date.add(Calendar.DAY_OF_MONTH, -12);
        assertEquals("0", net.calculateDate(day.format(date.getTime())));
        assertEquals("0", net.calculateDate("0"));
        assertEquals("0", net.calculateDate(""));
        assertEquals("0", net.calculateDate("not a date"));
    }

    @Test
    public void withdrawalShowsTheCashAndChecksAmountHolderBankAndAccountInOrder() throws Exception {
        // The request checks run in a fixed order. Fixing one field brings up the next message:
        // amount step, account holder, bank, then a digits-only account number.
        MainActivity main = openMyInfo();
        main.findViewById(R.id.withdraw_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WithDrawActivity.class.getName(), open.getComponent().getClassName());
        WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class, open).setup().get();
        waitUntil(() -> text(withdraw, R.id.withdraw_hold_cash).length() > 0);
        assertEquals("15,000", text(withdraw, R.id.withdraw_hold_cash));
        // 15,000 held is expected to allow 10,000, which matches the 10,000-won step the first
        // check asks for.
        assertEquals("10,000", text(withdraw, R.id.possible_withdraw));

        ((TextView) withdraw.findViewById(R.id.withdraw_cash)).setText("12345");
        // The result field follows the typed amount, with grouping, as the text changes and before
        // any button press.
        assertEquals("12,345", text(withdraw, R.id.withdraw_result_cash));
        withdraw.findViewById(R.id.withdraw_request).performClick();
        // 12345 is not a multiple of 10,000, so the first check refuses it.
        assertEquals("10,000원 단위로 출금 신청 가능합니다.", ShadowToast.getTextOfLatestToast());
        ((TextView) withdraw.findViewById(R.id.withdraw_cash)).setText("10000");
        withdraw.findViewById(R.id.withdraw_request).performClick();
        assertEquals("예금주를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        ((TextView) withdraw.findViewById(R.id.withdraw_name)).setText("홍길동");
        withdraw.findViewById(R.id.withdraw_request).performClick();
        assertEquals("은행을 선택해주세요.", ShadowToast.getTextOfLatestToast());

        withdraw.findViewById(R.id.select_bank).performClick();
        Intent pick = shadowOf(withdraw).getNextStartedActivity();
        DialogBank bank = Robolectric.buildActivity(DialogBank.class, pick).setup().get();
        bank.findViewById(R.id.shinhanbank).performClick();
        assertTrue(bank.isFinishing());
        // The bank pick returns only a result code and no data Intent. WithDrawActivity turns that
        // code into the bank name shown on the button.
        shadowOf(withdraw).receiveResult(pick, shadowOf(bank).getResultCode(), null);
        assertEquals("신한은행", text(withdraw, R.id.select_bank));
        withdraw.findViewById(R.id.withdraw_request).performClick();
        assertEquals("계좌번호는 숫자만 입력해주세요.", ShadowToast.getTextOfLatestToast());

        ((TextView) withdraw.findViewById(R.id.withdraw_bank_number)).setText("110-123");
        // A dash is refused with the same message as an empty number, so only a string of digits
        // passes.
        withdraw.findViewById(R.id.withdraw_request).performClick();
        assertEquals("계좌번호는 숫자만 입력해주세요.", ShadowToast.getTextOfLatestToast());
        ((TextView) withdraw.findViewById(R.id.withdraw_bank_number)).setText("110123456789");
        withdraw.findViewById(R.id.withdraw_request).performClick();
        // With every field valid, a confirm AlertDialog opens. Its positive button sends the
        // request, and the screen finishes once the looper has run.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames();
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void buyingLiftItemsSpendsCashAndClosesOnlyOnSuccess() throws Exception {
        // No selection is refused first. Selection 3 costs 20,000, more than the seeded 15,000
        // cash, so the dialog stays open. Selection 1 costs 2000: lift items go from the seeded 2
        // to 12, cash drops to 15000 − 2000 = 13000, and result code 2 is set.
        loggedIn("seller01", "pass1234");
        DialogBuyItem buy = Robolectric.buildActivity(DialogBuyItem.class).setup().get();
        frames();
        Spinner quantity = (Spinner) buy.findViewById(R.id.spinner1);
        buy.findViewById(R.id.buy_button).performClick();
        assertEquals("아이템을 선택하여 주십시요.", ShadowToast.getTextOfLatestToast());

        quantity.setSelection(3);
        frames();
        assertEquals("20,000", text(buy, R.id.item_pay));
        buy.findViewById(R.id.buy_button).performClick();
        assertEquals("보유 캐시가 부족합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.isFinishing());

        quantity.setSelection(1);
        frames();
        assertEquals("2000", text(buy, R.id.item_pay));
        buy.findViewById(R.id.buy_button).performClick();
        assertEquals("아이템구입이 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isFinishing());
        assertEquals(2, shadowOf(buy).getResultCode());
        JSONObject account = ServiceStandIn.account("seller01");
        assertEquals(12, account.getJSONObject("items").getInt("11"));
        assertEquals(13000, account.getInt("cash"));
    }

    @Test
    public void settingsKeepThePushChoiceShowTheVersionAndLogOut() throws Exception {
        // The push choice starts on. Tapping off writes it through the app, so a newly built
        // SettingActivity reads it back as off.
        loggedIn("seller01", "pass1234");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.setting_push_true)).isChecked());
        assertEquals("1.0.4", text(settings, R.id.version_info_value));
        settings.findViewById(R.id.setting_push_false).performClick();
        assertEquals("댓글 알림을 받지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(app().getPushPreferences());
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.setting_push_false)).isChecked());

        assertEquals(1, ServiceStandIn.sessions.size());
        settings.findViewById(R.id.setting_logout_button).performClick();
        // Logout runs on an app thread, so the test waits for the server's session set to empty
        // before checking the app's state.
        waitUntil(() -> ServiceStandIn.sessions.isEmpty());
        assertNull(app().getLoginPWData());
        assertFalse(app().checkLoginState());
        assertFalse(ApplicationClass.mUserSession);
        assertTrue(settings.isFinishing());
        assertEquals(LogoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // settle lets logout's threads end before the new login, so none of them can overwrite the
        // state that the login sets.
        settle();
        DialogLogin login = typeAndLogin("seller01", "pass1234");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
