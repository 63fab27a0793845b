/*
 * Checks MainActivity's contents tab: 20 uploads per page, page links in groups of five with 이전
 * and 다음, pull to refresh, lifting through DialogLiftCheck with ContentFragment's once-a-minute
 * limit, and free lifts. Upload rows are written straight into ServiceStandIn.state, and reopening
 * the tab closes the previous MainActivity and replaces the static fragments, so the new list
 * loads from scratch. Helpers read the list through its adapter and correct for the header rows
 * and the first visible position.
 */
package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priririx.activity.MainActivity;
import com.priririx.dialog.DialogLiftCheck;
import com.priririx.fragment.ContentFragment;
import com.priririx.struct.ContentData;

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
public class ContentsTest extends AppTestSupport {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView list;

    @After
    public void closeMain() throws Exception {
        if (controller != null) {
            close(controller);
        }
    }

    /** Gives the account that many uploads, then opens the contents tab on its first page. */
    private void openContents(int uploads) throws Exception {
        // Ids run from 5001 up and order equals i, so the highest order comes first. With 130
        // uploads, page 1 opens with 자료 130.
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= uploads; i++) {
            rows.put(new JSONObject().put("id", String.valueOf(5000 + i)).put("owner", "seller01").put("title", "자료 " + i)
                    .put("down", i).put("free", false).put("order", i));
        }
        ServiceStandIn.state.put("uploads", rows);
        openContents();
    }

    private void openContents() throws Exception {
        // Opening a second time in one test needs the old controller closed and new static
        // fragments, or the new MainActivity would reuse the old fragments.
        if (controller != null) {
            close(controller);
            freshFragments();
        }
        loggedIn("seller01", "pass1234");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Tab index 2 holds the contents list.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
        list = ((PullToRefreshListView) main.findViewById(R.id.content_pull_refresh_list)).getRefreshableView();
        waitUntil(() -> rowCount() > 0);
    }

    private int rowCount() {
        // The adapter count includes the pull list's header and footer rows, so they are
        // subtracted to count uploads. No adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Joins the visible links. Buttons show their text, and number links show their text plus "*"
     * when drawn in Color.BLUE, which marks the current page, as in "1* 2 3".
     */
    private String links() {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.prepage, R.id.page1, R.id.page2, R.id.page3, R.id.page4, R.id.page5, R.id.nextpage}) {
            View link = main.findViewById(id);
            if (link.getVisibility() == View.VISIBLE) {
                String text = ((TextView) link).getText().toString();
                shown.append(link instanceof Button ? text : text + (((TextView) link).getCurrentTextColor() == Color.BLUE ? "*" : "")).append(' ');
            }
        }
        return shown.toString().trim();
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        // firstpage turning clickable again is taken as the sign that the page load has finished.
        waitUntil(() -> main.findViewById(R.id.firstpage).isClickable());
    }

    private View row(int index) {
        frames();
        // Child views exist only for visible rows, so the adapter position is shifted by the first
        // visible position. frames runs first so the rows are laid out.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private String title(int index) {
        // Reads through the adapter, so rows scrolled off screen still give their titles. An item
        // that isn't ContentData gives an empty title.
        Object item = list.getAdapter().getItem(list.getHeaderViewsCount() + index);
        return item instanceof ContentData ? ((ContentData) item).content_title : "";
    }

    @Test
    public void contentsTabShowsTwentyUploadsAPageAndTogglesTheSearchBar() throws Exception {
        // The seed list pages as 20, 20 and 5, giving three page links.
        openContents();
        assertEquals(20, rowCount());
        assertEquals("1* 2 3", links());
        assertEquals("클래식 음악 모음 45편", title(0));
        // Row 0 shows the free lift button and hides the paid one. Row 1 shows the reverse, and
        // its title and download count are read from the row's own views.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.content_free_lift).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.content_lift).getVisibility());
        assertEquals("풍경 배경화면 44편", ((TextView) row(1).findViewById(R.id.content_title)).getText().toString());
        assertEquals("151", ((TextView) row(1).findViewById(R.id.download_count)).getText().toString());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.content_lift).getVisibility());

        click(R.id.page3);
        assertEquals(5, rowCount());
        assertEquals("1 2 3*", links());
        assertEquals("영어 회화 자료 2편", title(3));

        // The first upload in the seed array shows as the last row of page 3. Its new title
        // appearing at index 4 proves the pull reloads the current page rather than page 1.
        ServiceStandIn.state.getJSONArray("uploads").getJSONObject(0).put("title", "새 제목");
        pullDown(main.findViewById(R.id.content_pull_refresh_list));
        waitUntil(() -> "새 제목".equals(title(4)));

        String shown = ((ContentData) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).content_id;
        ServiceStandIn.state.put("uploads", new JSONArray());
        // The list is emptied on the server while the page 1 reload is held, so the tap still
        // lands on the old rows. The dialog must get the id of the row that was shown, and the
        // empty view appears once the reply gets through.
        loadWhileTheScreenWaits(() -> main.findViewById(R.id.page1).performClick());
        list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition()).findViewById(R.id.content_lift).performClick();
        assertEquals(shown, shadowOf(main).getNextStartedActivity().getStringExtra("content_id"));
        waitUntil(() -> main.findViewById(R.id.empty_content).getVisibility() == View.VISIBLE);

        // After the failed login the loading spinner must be GONE rather than left showing.
        passwordChangedOnTheWeb("seller01");
        click(R.id.page1);
        assertEquals(View.GONE, main.findViewById(R.id.content_loading_progress).getVisibility());

        // The search button switches the bar between VISIBLE and GONE.
        main.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_bar).getVisibility());
        main.findViewById(R.id.search).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.search_bar).getVisibility());
    }

    @Test
    public void pageLinksShowAsManyPagesAsThereAre() throws Exception {
        // 39 uploads make two pages of 20 and 19. 100 uploads make exactly five pages, with no 다음
        // link.
        openContents(39);
        assertEquals("1* 2", links());
        click(R.id.page2);
        assertEquals(19, rowCount());
        assertEquals("1 2*", links());

        openContents(100);
        assertEquals("1* 2 3 4 5", links());
    }

    @Test
    public void nextPreviousAndFirstMoveBetweenGroupsOfFive() throws Exception {
        // 130 uploads make seven pages. 다음 jumps to page 6, whose first row is the 101st, 자료 30.
        // 이전 goes to page 5, the last of the previous group, starting at 130 − 80 = 자료 50.
        // firstpage returns to page 1.
        openContents(130);
        assertEquals("1* 2 3 4 5 다음", links());
        click(R.id.nextpage);
        assertEquals("이전 6* 7", links());
        assertEquals("자료 30", title(0));
        click(R.id.prepage);
        assertEquals("1 2 3 4 5* 다음", links());
        assertEquals("자료 50", title(0));
        click(R.id.firstpage);
        assertEquals("1* 2 3 4 5 다음", links());
        assertEquals("자료 130", title(0));
    }

    /** Taps a row's lift button and confirms DialogLiftCheck; the result goes back through MainActivity. */
    private void lift(int index, int button) throws Exception {
        row(index).findViewById(button).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        DialogLiftCheck check = Robolectric.buildActivity(DialogLiftCheck.class, ask).setup().get();
        check.findViewById(R.id.request_item_ok_button).performClick();
        assertEquals(4, shadowOf(check).getResultCode());
        // The dialog's result Intent is passed on unchanged, so the lift MainActivity runs uses
        // the content_id and boolean that the row put in its Intent. frames lets the toast and the
        // list change show.
        shadowOf(main).receiveResult(ask, 4, shadowOf(check).getResultIntent());
        frames();
    }

    private int liftItems() throws Exception {
        return ServiceStandIn.account("seller01").getJSONObject("items").getInt("11");
    }

    @Test
    public void liftMovesTheUploadFirstOncePerMinuteAndShowsRefusals() throws Exception {
        // Row 1 is upload 1044, which is not free, so the dialog is asked with false, and closing
        // it gives code 0. The first confirmed lift moves that row to the top and spends one of
        // the two seeded items.
        openContents();
        row(1).findViewById(R.id.content_lift).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals("1044", ask.getStringExtra("content_id"));
        assertFalse(ask.getBooleanExtra("boolean", true));
        DialogLiftCheck check = Robolectric.buildActivity(DialogLiftCheck.class, ask).setup().get();
        check.findViewById(R.id.request_item_close_button).performClick();
        assertEquals(0, shadowOf(check).getResultCode());

        lift(1, R.id.content_lift);
        assertEquals("끌어올리기가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "풍경 배경화면 44편".equals(title(0)));
        assertEquals(1, liftItems());

        // image_layout starts a lift too. A second lift within a minute is refused before any item
        // is spent.
        lift(2, R.id.image_layout);
        assertEquals("끌어올리기는 1분에 1번 사용할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, liftItems());

        // Setting mLift_time 61 seconds back lets the minute check pass.
        fresh(ContentFragment.class, "mLift_time", System.currentTimeMillis() - 61000);
        lift(2, R.id.image_layout);
        waitUntil(() -> "수학 문제집 풀이 43편".equals(title(0)));
        assertEquals(0, liftItems());

        // With no items left the lift is refused and mLift_time stays 0, so a refused lift does
        // not start the minute.
        fresh(ContentFragment.class, "mLift_time", 0L);
        lift(2, R.id.content_lift);
        assertEquals("보유한 끌어올리기 아이템이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, (long) (Long) staticField(ContentFragment.class, "mLift_time"));

        // With an item but no server session the lift fails with a retry message, and both the
        // item count and mLift_time stay as they were.
        ServiceStandIn.account("seller01").getJSONObject("items").put("11", 1);
        ServiceStandIn.sessions.clear();
        lift(2, R.id.content_lift);
        assertEquals("다시 시도 하여 주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, liftItems());
        assertEquals(0L, (long) (Long) staticField(ContentFragment.class, "mLift_time"));
    }

    @Test
    public void aFreeUploadLiftsWithoutAnItem() throws Exception {
        // A free lift goes through with zero items and spends none. Afterwards the row's free
        // button is hidden and the upload stays first.
        openContents();
        ServiceStandIn.account("seller01").getJSONObject("items").put("11", 0);
        lift(0, R.id.content_free_lift);
        assertEquals("끌어올리기가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, liftItems());
        waitUntil(() -> row(0).findViewById(R.id.content_free_lift).getVisibility() == View.INVISIBLE);
        assertEquals("클래식 음악 모음 45편", title(0));
    }
}
