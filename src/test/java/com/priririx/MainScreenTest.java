/*
 * Exercises MainActivity and the screens it opens: tabs and menu, the home panel, notices, item
 * purchase, suggestions, the comments tab and CommentManager's answer thread. openMain logs in as
 * seller01, opens MainActivity and waits for the home data. The @After method closes whichever
 * MainActivity the test opened. Between actions, the tests edit ServiceStandIn's accounts, state,
 * sessions and opinions to steer the server's answers, then wait for the UI to catch up.
 */
package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.priririx.activity.CommentManager;
import com.priririx.activity.MainActivity;
import com.priririx.activity.NoticeContentActivity;
import com.priririx.activity.NoticeListActivity;
import com.priririx.activity.SettingActivity;
import com.priririx.activity.SuggestionActivity;
import com.priririx.dialog.DialogBuyItem;
import com.priririx.dialog.DialogRequestItemMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * Stays null in tests that never call openMain, and closeMain then has nothing to close. JUnit
     * builds a new test instance for each test, so the field never carries over between tests.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openMain() throws Exception {
        loggedIn("seller01", "pass1234");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The notice text is filled from the home data load. Once it is non-empty, later
        // assertions can read the home views.
        waitUntil(() -> ((TextView) main.findViewById(R.id.notice)).getText().length() > 0);
        return main;
    }

    @After
    public void closeMain() throws Exception {
        if (controller != null) {
            close(controller);
        }
    }

    private int shownGrade(MainActivity main) {
        // Compares the grade image by the resource id it was created from, not by the Drawable
        // object.
        return shadowOf(((ImageView) main.findViewById(R.id.infoprofit_result_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsMenuBackAndPushRegistration() throws Exception {
        MainActivity main = openMain();
        ActionBar bar = main.getActionBar();
        // There are four tabs. Selecting a tab moves the pager, and moving the pager selects the
        // tab, so the two must stay in step both ways.
        assertEquals(4, bar.getTabCount());
        assertEquals("올린자료", bar.getTabAt(2).getText());
        bar.selectTab(bar.getTabAt(2));
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, bar.getSelectedNavigationIndex());

        // Each menu item starts one screen: settings, the PC-version page, or DialogBuyItem. Each
        // check consumes one started intent.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_pc_version);
        assertEquals("http://m.webhard.example/?sVersionPC=Y", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_item_buy);
        assertEquals(DialogBuyItem.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Keys other than back return false and show nothing. The first back press shows the exit
        // message, and only the second finishes the activity.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertNull(ShadowToast.getLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.backkey_exitmsg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // Opening the main screen also asks for push registration through GCMIntentService.
        Intent registration = startedService("com.google.android.c2dm.intent.REGISTRATION");
        assertEquals("com.priririx.GCMIntentService", registration.getComponent().getClassName());
    }

    @Test
    public void homeShowsNoticeGradeAndPointsAndRefreshesLoggingInAgainWithoutASession() throws Exception {
        MainActivity main = openMain();
        // The home panel shows the first notice title, the upload points with the 점 suffix, and
        // the grade drawable jung for the starting account.
        assertEquals("12월 정산 일정 안내", ((TextView) main.findViewById(R.id.notice)).getText().toString());
        assertEquals("1500점", ((TextView) main.findViewById(R.id.requestpoint_result)).getText().toString());
        assertEquals(R.drawable.jung, shownGrade(main));

        JSONObject account = ServiceStandIn.account("seller01");
        PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.home_pull_refresh_scrollview);
        // Changing the account and then pulling down must re-read it. Grade A shows jun, and 700
        // points shows as 700점.
        account.put("perm_gu", "A").put("upload_point", 700);
        pullDown(pull);
        waitUntil(() -> shownGrade(main) == R.drawable.jun);
        assertEquals("700점", ((TextView) main.findViewById(R.id.requestpoint_result)).getText().toString());
        // Clears both the server's sessions and the app's session flag before the next pull. The
        // refresh must still reach the new grade, vip, and it must open exactly one new session on
        // the way.
        account.put("perm_gu", "B");
        ServiceStandIn.sessions.clear();
        ApplicationClass.mUserSession = false;
        pullDown(pull);
        waitUntil(() -> shownGrade(main) == R.drawable.vip);
        assertEquals(1, ServiceStandIn.sessions.size());
    }

    @Test
    public void noticeTitleOpensTheListAndAnItemItsPage() throws Exception {
        MainActivity main = openMain();
        // Clicking the notice title opens the list of three titles. Clicking position 1 opens that
        // notice: its title plus a web view loaded with id=2.
        main.findViewById(R.id.notice).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, listIntent).setup().get();
        ListView titles = (ListView) list.findViewById(R.id.notice_list);
        assertEquals(3, titles.getAdapter().getCount());
        assertEquals("12월 정산 일정 안내", titles.getAdapter().getItem(0));
        shadowOf(titles).performItemClick(1);
        Intent contentIntent = shadowOf(list).getNextStartedActivity();
        NoticeContentActivity content = Robolectric.buildActivity(NoticeContentActivity.class, contentIntent).setup().get();
        assertEquals("끌어올리기 아이템 안내", ((TextView) content.findViewById(R.id.notice_title)).getText().toString());
        assertEquals("http://www.webhard.example/mobileSellerApp/noticeView.do?id=2",
                shadowOf((WebView) content.findViewById(R.id.notice_webview)).getLastLoadedUrl());
    }

    @Test
    public void eachSpinnerItemAsksItsOwnMessageAndConfirmingBuysItWithPoints() throws Exception {
        MainActivity main = openMain();
        Spinner choice = (Spinner) main.findViewById(R.id.requestpointbuy_choice);
        // With the placeholder entry still at position 0, buying only warns and starts nothing.
        main.findViewById(R.id.requestpointbuy_buy).performClick();
        assertEquals("아이템을 선택하여 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        String[] codes = {"01", "02", "11"};
        int[] messages = {R.string.request_buy_msg_color, R.string.request_buy_msg_bold, R.string.request_buy_msg_lift};
        Intent ask = null;
        DialogRequestItemMessage dialog = null;
        // Spinner positions 1 to 3 map to codes 01, 02 and 11, and to their messages. Idling after
        // each selection lets the spinner's listener run before the click reads the choice. Only
        // the last intent and dialog, for code 11, are kept for the purchase.
        for (int i = 0; i < 3; i++) {
            choice.setSelection(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.requestpointbuy_buy).performClick();
            ask = shadowOf(main).getNextStartedActivity();
            assertEquals(codes[i], ask.getStringExtra("msg"));
            dialog = Robolectric.buildActivity(DialogRequestItemMessage.class, ask).setup().get();
            assertEquals(main.getString(messages[i]), ((TextView) dialog.findViewById(R.id.request_item_message)).getText().toString());
        }
        // The dialog confirms with result code 3. Feeding that code back to main buys item 11, and
        // the 1500 points shown at the start drop to 1200.
        dialog.findViewById(R.id.request_item_ok_button).performClick();
        assertEquals(3, shadowOf(dialog).getResultCode());
        shadowOf(main).receiveResult(ask, 3, null);
        assertEquals("아이템이 구매되었습니다.", ShadowToast.getTextOfLatestToast());
        JSONObject account = ServiceStandIn.account("seller01");
        assertEquals(3, account.getJSONObject("items").getInt("11"));
        assertEquals(1200, account.getInt("upload_point"));

        // At 100 points, the same purchase is refused and the item count stays at 3.
        account.put("upload_point", 100);
        shadowOf(main).receiveResult(ask, 3, null);
        assertEquals("적립금이 부족합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, account.getJSONObject("items").getInt("11"));
    }

    @Test
    public void suggestionIsSentWithTheDeviceAndEmptyTextIsRefused() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.suggestion_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SuggestionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SuggestionActivity> screen = Robolectric.buildActivity(SuggestionActivity.class, intent).setup();
        SuggestionActivity suggestion = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric keeps no window focus of its own: the focused field is handed to it as the window would.
        shadowOf(suggestion).setCurrentFocus(suggestion.findViewById(R.id.suggestion_edit_text));
        // An empty suggestion is refused and nothing reaches ServiceStandIn.opinions.
        suggestion.findViewById(R.id.suggestion_reg_button).performClick();
        assertEquals("내용을 남겨주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(ServiceStandIn.opinions.isEmpty());

        ((TextView) suggestion.findViewById(R.id.suggestion_edit_text)).setText("정산 내역을 월별로 보고 싶어요");
        // The text is typed, then the screen goes through pause and resume, and the looper is
        // idled before the second click.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        suggestion.findViewById(R.id.suggestion_reg_button).performClick();
        assertEquals("정상적으로 등록 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(suggestion.isFinishing());
        // The sent opinion carries the user id, the text, and Robolectric's Build.MODEL and
        // Build.VERSION.RELEASE.
        JSONObject sent = ServiceStandIn.opinions.get(0);
        assertEquals("seller01", sent.getString("user_id"));
        assertEquals("정산 내역을 월별로 보고 싶어요", sent.getString("suggestion"));
        assertEquals(Build.MODEL, sent.getString("model"));
        assertEquals(Build.VERSION.RELEASE, sent.getString("os_version"));
    }

    /**
     * A list with header views wraps its adapter in HeaderViewListAdapter, and each header adds
     * one to the wrapper's count. Unwrapping gives the row count and row positions without the
     * headers.
     */
    private static Adapter rows(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void commentsTabListsUnansweredCommentsWithoutImagesAndOpensTheirThread() throws Exception {
        MainActivity main = openMain();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.comment_pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // Waits until the comment list has its adapter and exactly three rows.
        waitUntil(() -> list.getAdapter() != null && rows(list).getCount() == 3);
        // Row 0 uses the mobile layout and hides the PC title. Row 2 is the reverse. The empty
        // marker stays INVISIBLE while there are rows.
        View mobile = rows(list).getView(0, null, list);
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.comment_mobile_layout).getVisibility());
        assertEquals(View.GONE, mobile.findViewById(R.id.comment_pc_title).getVisibility());
        assertEquals("다운로드가 중간에 멈춰요", ((TextView) mobile.findViewById(R.id.comment_mobile_title)).getText().toString());
        View pc = rows(list).getView(2, null, list);
        assertEquals(View.GONE, pc.findViewById(R.id.comment_mobile_layout).getVisibility());
        assertEquals("자막도 들어 있나요?", ((TextView) pc.findViewById(R.id.comment_pc_title)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.empty_comment).getVisibility());

        // The view comes from getView and is not attached to the list. Its button still opens the
        // thread for content 1045.
        pc.findViewById(R.id.comment_button).performClick();
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentManager.class.getName(), thread.getComponent().getClassName());
        assertEquals("1045", thread.getStringExtra("content_id"));

        ServiceStandIn.state.put("comments", new JSONArray());
        // Loads an empty comment list while the screen waits. The row already shown at adapter
        // position 2 must still open 1045 before the empty result arrives.
        loadWhileTheScreenWaits(() -> pullDown(pull));
        // Turns an adapter position into a child index. With one header and the first visible
        // position at 0, position 2 is child 3.
        list.getChildAt(list.getHeaderViewsCount() + 2 - list.getFirstVisiblePosition()).findViewById(R.id.comment_button).performClick();
        assertEquals("1045", shadowOf(main).getNextStartedActivity().getStringExtra("content_id"));
        // Once the empty result arrives, the empty marker shows and the list has no rows.
        waitUntil(() -> main.findViewById(R.id.empty_comment).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).getCount());

        // After the password changes on the web, a pull-down must still end: refreshing stops and
        // the loading progress is hidden.
        passwordChangedOnTheWeb("seller01");
        pullDown(pull);
        waitUntil(() -> !pull.isRefreshing() && main.findViewById(R.id.comment_loading_progress).getVisibility() == View.GONE);
    }

    @Test
    public void threadTakesOneAnswerPerCommentAndRefusesEmptyOnes() throws Exception {
        loggedIn("seller01", "pass1234");
        Intent open = new Intent(app(), CommentManager.class).putExtra("content_id", "1045");
        // Opens the thread for content 1045 directly, without MainActivity. There is no controller
        // here, so closeMain does nothing.
        CommentManager thread = Robolectric.buildActivity(CommentManager.class, open).setup().get();
        ListView list = (ListView) thread.findViewById(R.id.coment_list_view);
        frames();
        assertEquals("클래식 음악 모음 45편", ((TextView) thread.findViewById(R.id.coment_title)).getText().toString());
        assertEquals(3, list.getChildCount());
        // Row 0 can still be answered. Row 1 shows its answer button as INVISIBLE. Row 2 is an
        // answer and shows the seller layout with seller01.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.coment_answer_button).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.coment_answer_button).getVisibility());
        View answered = list.getChildAt(2);
        assertEquals(View.VISIBLE, answered.findViewById(R.id.seller_layout).getVisibility());
        assertEquals("seller01", ((TextView) answered.findViewById(R.id.seller_id)).getText().toString());

        // performClick runs the listener even on an INVISIBLE view. For row 1, that listener
        // refuses a second answer with a toast.
        list.getChildAt(1).findViewById(R.id.coment_answer_button).performClick();
        assertEquals("답변글을 2회 이상 쓰실 수 없습니다.", ShadowToast.getTextOfLatestToast());

        // The answer button opens the answer form, and the close button hides it again.
        list.getChildAt(0).findViewById(R.id.coment_answer_button).performClick();
        frames();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.answer_layout).getVisibility());
        list.getChildAt(0).findViewById(R.id.coment_close_button).performClick();
        frames();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.answer_layout).getVisibility());

        list.getChildAt(0).findViewById(R.id.coment_answer_button).performClick();
        frames();
        // An empty answer is refused with a toast. A filled one adds a row, so there are four. The
        // comment can no longer be answered, and the answer appears right after it, at index 1.
        list.getChildAt(0).findViewById(R.id.coment_reg_button).performClick();
        assertEquals("댓글 내용을 입력하세요.", ShadowToast.getTextOfLatestToast());
        ((TextView) list.getChildAt(0).findViewById(R.id.edit_answer)).setText("네, 자막이 들어 있습니다");
        list.getChildAt(0).findViewById(R.id.coment_reg_button).performClick();
        frames();
        assertEquals(4, list.getChildCount());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.coment_answer_button).getVisibility());
        assertEquals("네, 자막이 들어 있습니다", ((TextView) list.getChildAt(1).findViewById(R.id.seller_coment_content)).getText().toString());
        // The server's comment list grows to 7 entries in all.
        assertEquals(7, ServiceStandIn.state.getJSONArray("comments").length());

        Intent withBreak = new Intent(app(), CommentManager.class).putExtra("content_id", "1044");
        CommentManager other = Robolectric.buildActivity(CommentManager.class, withBreak).setup().get();
        frames();
        ListView otherList = (ListView) other.findViewById(R.id.coment_list_view);
        // Content 1044 has one comment whose text still contains the contents_memo/img/ path.
        // Answering it adds a second row.
        assertEquals(1, otherList.getAdapter().getCount());
        assertTrue(((TextView) otherList.getChildAt(0).findViewById(R.id.coment_content)).getText().toString().contains("contents_memo/img/"));
        otherList.getChildAt(0).findViewById(R.id.coment_answer_button).performClick();
        frames();
        ((TextView) otherList.getChildAt(0).findViewById(R.id.edit_answer)).setText("사진 고맙습니다");
        otherList.getChildAt(0).findViewById(R.id.coment_reg_button).performClick();
        frames();
        assertEquals(2, otherList.getAdapter().getCount());

        Intent noComments = new Intent(app(), CommentManager.class).putExtra("content_id", "1001");
        // Content 1001 has no comments, so its list is empty.
        assertEquals(0, ((ListView) Robolectric.buildActivity(CommentManager.class, noComments).setup().get()
                .findViewById(R.id.coment_list_view)).getAdapter().getCount());
        // With ServiceStandIn stopped, the thread for 1044 opens with an empty list instead of its
        // comment.
        ServiceStandIn.stop();
        try {
            assertEquals(0, ((ListView) Robolectric.buildActivity(CommentManager.class, withBreak).setup().get()
                    .findViewById(R.id.coment_list_view)).getAdapter().getCount());
        } finally {
            ServiceStandIn.start();
        }
    }
}
