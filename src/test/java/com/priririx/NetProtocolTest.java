/*
 * Checks NetProtocol's calls against the in-memory ServiceStandIn on one logged-in session. The
 * steps share that state and must run in this order: removing an item changes the next user-info
 * answer, deleting shrinks the count read afterwards, and logout comes last because it ends the
 * session the other calls use.
 */
package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priririx.struct.CommentData;
import com.priririx.struct.ContentCommentData;
import com.priririx.struct.ContentData;
import com.priririx.struct.NoticeViewData;
import com.priririx.struct.UserInfoData;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetProtocolTest extends AppTestSupport {

    @Test
    public void theCallsNoScreenUsesYetReadTheServiceAndDeleteAndLogOut() throws Exception {
        loggedIn("seller01", "pass1234");
        NetProtocol net = NetProtocol.getInstance();

        NoticeViewData home = net.getNoticeView();
        assertEquals("12월 정산 일정 안내", home.title);
        assertEquals("1500", home.upload_point);

        CommentData unanswered = net.getCommentData();
        assertEquals(Arrays.asList("1043", "1044", "1044", "1045"), unanswered.idList);
        assertEquals("다운로드가 중간에 멈춰요", unanswered.commentList.get(0));

        List<ContentCommentData> thread = net.getContentcommentData();
        assertEquals(1, thread.size());
        assertEquals("수학 문제집 풀이 43편", thread.get(0).content_title);
        assertEquals("buyer03", thread.get(0).user_id);

        List<ContentData> mostDownloaded = net.getContentData("40", "3");
        assertEquals(20, mostDownloaded.size());
        for (int i = 1; i < mostDownloaded.size(); i++) {
            assertTrue(Integer.parseInt(mostDownloaded.get(i - 1).down_count) >= Integer.parseInt(mostDownloaded.get(i).down_count));
        }

        UserInfoData info = net.getUserInfoData();
        assertEquals("15,000", info.cash);
        assertEquals("2", info.lift_cnt);
        assertEquals("2", info.grade);
        // Removing item code 11 from the account makes user-info leave it out, and lift_cnt must
        // then read 0 instead of keeping the earlier 2.
        ServiceStandIn.account("seller01").getJSONObject("items").remove("11");
        info = net.getUserInfoData();
        assertEquals("15,000", info.cash);
        assertEquals("0", info.lift_cnt);

        JSONObject deleted = new JSONObject(net.sendDeleteContent(Arrays.asList("1045", "1044", "2001")));
        assertEquals(2, deleted.getInt("deleteCount"));
        assertEquals(43, net.getContentCount());
        assertEquals("2001", ServiceStandIn.state.getJSONArray("uploads").getJSONObject(43).getString("id"));

        net.sendLogoutCheck();
        waitUntil(() -> ServiceStandIn.sessions.isEmpty());
    }
}
