/*
 * Sends the app's requests to one web service and turns its JSON replies into data objects. Most
 * calls wrap a JSON body holding a "command" key and pass it to SendByHttp. SendByHttp posts the
 * body as the form field jsonItem on the shared ApplicationClass.httpclient and records a session
 * flag from each reply in ApplicationClass.mUserSession. The get and send methods reach SendByHttp
 * through getJsonObject, which runs it on an AsyncTask and blocks until it returns, while the
 * getRefresh methods call it on the caller's own thread. Login and logout use separate endpoints,
 * and device registration uses its own client on a new thread.
 */
package com.priririx;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.priririx.struct.CommentData;
import com.priririx.struct.ContentCommentData;
import com.priririx.struct.ContentData;
import com.priririx.struct.NoticeListData;
import com.priririx.struct.NoticeViewData;
import com.priririx.struct.SuggestionData;
import com.priririx.struct.UserInfoData;
import com.priririx.struct.WithDrawData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetProtocol {
    private static final String TAG = "NetProtocol";

    /**
     * Holds the most recently constructed instance; getInstance returns null until the constructor
     * has run once.
     */
    public static NetProtocol mProtocol = null;

    private ApplicationClass app = null;

    /*parameter*/
    private String URL = "http://m.service.example/mobileSellerApp/giveAndTakeJson.do";
    /**
     * The JSON command endpoint is used only by SendByHttp, while the logout and login endpoints
     * are used only by SendLogout and SendLogin.
     */
    private String LogoutURL = "http://m.service.example/mobileSellerApp/logout.do";
    private String LoginURL = "http://m.service.example/mobileSellerApp/login.do";

    /*GCM*/
    public class GCMRegisterThread extends Thread {
        private String mStrRegId = null;
        private ApplicationClass app = null;

        /**
         * Only stores the registration id and the app; the request is sent when run executes after
         * start.
         */
        public GCMRegisterThread(String strRegId, ApplicationClass app) {
            mStrRegId = strRegId;
            this.app = app;
        }

        @Override
        public void run() {
            // Device and user details are read when run executes, not when the thread is created,
            // so the login id sent is the one current at that moment.
            String deviceId = app.getDeviceUuid();
            String user_id = app.getLoginIDData();
            String app_version = ApplicationClass.getAppVersion();
            String os_ver = app.getOsVersion();
            String model = app.getModel();
            String project_no = "YOUR_GCM_SENDER_ID";

            // Each value except project_no goes through Uri.encode so characters such as & or
            // spaces cannot break the query; project_no is appended as is.
            String regSite = "http://m.service.example"
                    + "/mobileSellerApp/secret.do"
                    + "?mobile_key=" + Uri.encode(deviceId)
                    + "&gcm_key=" + Uri.encode(mStrRegId)
                    + "&user_id=" + Uri.encode(user_id)
                    + "&app_version=" + Uri.encode(app_version)
                    + "&os=android"
                    + "&os_ver=" + Uri.encode(os_ver)
                    + "&model=" + Uri.encode(model)
                    + "&project_no=" + project_no;

            try {
                // A new DefaultHttpClient is made for this request instead of
                // ApplicationClass.httpclient, so it neither takes the lock SendByHttp holds nor
                // changes that client's timeouts.
                HttpGet httpget = new HttpGet(regSite);
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(httpget);
                // Only the status code is logged; the body is never read and any failure, network
                // errors included, is dropped by the empty catch, so nothing reports back to the
                // caller.
                if(response.getStatusLine() != null) {
                    int status = response.getStatusLine().getStatusCode();
                    Log.i(TAG, "StatusCode = " + Integer.toString(status));
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Registers itself as the shared instance, so a second construction replaces what getInstance
     * returns.
     */
    public NetProtocol(ApplicationClass app) {
        this.app = app;
        mProtocol = this;
    }

    public static NetProtocol getInstance() {
        return mProtocol;
    }

    /**
     * Gives the blocking path used by the get and send methods: the request runs on an AsyncTask
     * thread while the caller waits for its result.
     */
    public String getJsonObject(String json) {
        String result = null;

        try {
            // Only the first argument reaches doInBackground; get() blocks the calling thread
            // until SendByHttp finishes, so the wait lasts as long as the request does.
            result = new JsonObjectTask().execute(json, null, null).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Null here means the wait was interrupted or the task threw; a failed request itself
        // yields the empty string from SendByHttp.
        return result;
    }

    /**
     * Returns immediately; registration runs on its own thread and reports nothing back.
     */
    public void sendUserInfo(String strRegId, ApplicationClass app) {
        GCMRegisterThread myThread = new GCMRegisterThread(strRegId, app);
        myThread.start();
    }

    /**
     * Posts one JSON command and returns the raw reply body, updating
     * ApplicationClass.mUserSession on every call whether it succeeds or not.
     */
    public String SendByHttp(String msg) {
        String strRet = "" ;

        // Locking the shared client object serializes callers that come through this method, so
        // only one command request uses the client at a time.
        synchronized (ApplicationClass.httpclient) {
            // A null message is sent as an empty jsonItem field.
            if(msg == null) msg = "";

            if(ApplicationClass.httpclient == null) {
                ApplicationClass.httpclient = new DefaultHttpClient();
            }

            try {
                HttpPost post = new HttpPost(URL);

                HttpParams httpParameters = ApplicationClass.httpclient.getParams();
                // The timeouts are written into the shared client's parameters, so they stay in
                // effect for later requests on that client until another method overwrites them,
                // as SendLogin does with a 1000 ms connect timeout.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);

                List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

                urlParameters.add(new BasicNameValuePair("jsonItem", msg));
                // The command JSON travels as a single URL-encoded form field, jsonItem, in UTF-8.
                post.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));

                HttpResponse response = ApplicationClass.httpclient.execute(post);
                BufferedReader bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));

                String line = "";
                String result = "";

                // The status code is only logged; a non-200 reply that has a body is still parsed
                // below.
                if(response.getStatusLine() != null) {
                    int status = response.getStatusLine().getStatusCode();
                    Log.i(TAG, "StatusCode = " + Integer.toString(status));
                }

                // readLine drops line breaks, so the body is joined into one string without them
                // before parsing.
                while ((line = bufreader.readLine()) != null) {
                    result += line;
                }
                // A reply counts as a success only if it parses and carries a boolean userStatus;
                // a body without that key makes getBoolean throw, the catch sets mUserSession to
                // false, and the method returns the empty string even though text arrived.
                if (result.length() > 0) {
                    JSONObject jObject = new JSONObject(result);
                    ApplicationClass.mUserSession = jObject.getBoolean("userStatus");

                    strRet = result;
                } else {
                    ApplicationClass.mUserSession = false;
                }
            } catch(Exception ex) {
                ex.printStackTrace();

                ApplicationClass.mUserSession = false;
            }
        }
        // Callers see failure only as an empty string, never as null or an exception.
        return strRet;
    }

    /**
     * Posts the id, password and app version found in msg[0][0], msg[0][1] and msg[0][2], so the
     * first row must hold at least three entries.
     */
    public String SendLogin(String[][] msg) {
        String strRet = "" ;
        if(ApplicationClass.httpclient == null) {
            ApplicationClass.httpclient = new DefaultHttpClient();
        }

        // Unlike SendByHttp, this runs without locking the shared client.
        try {
            HttpPost post = new HttpPost(LoginURL);

            HttpParams httpParameters = ApplicationClass.httpclient.getParams();
            // Login uses a shorter 1000 ms connect timeout, set on the shared client's parameters.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);

            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();

            urlParameters.add(new BasicNameValuePair("userID", msg[0][0]));
            urlParameters.add(new BasicNameValuePair("passwd", msg[0][1]));
            urlParameters.add(new BasicNameValuePair("appVersion", msg[0][2]));

            post.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));

            HttpResponse response = ApplicationClass.httpclient.execute(post);
            BufferedReader bufreader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));

            String line = "";
            String result = "";

            if(response.getStatusLine() != null) {
                int status = response.getStatusLine().getStatusCode();
                Log.i(TAG, "StatusCode = " + Integer.toString(status));
            }

            while ((line = bufreader.readLine()) != null) {
                result += line;
            }
            // The session flag comes from loginBoolean here, not userStatus; an empty body or a
            // reply without that key leaves the session false and returns the empty string.
            if (result.length() > 0) {
                JSONObject jObject = new JSONObject(result);
                ApplicationClass.mUserSession = jObject.getBoolean("loginBoolean");

                strRet = result;
            } else {
                ApplicationClass.mUserSession = false;
            }
        } catch (ConnectTimeoutException e) {
            // A connect timeout is logged apart from other failures, but both end the same way:
            // session false and an empty result.
            Log.e(TAG, "ConnectTimeoutException occurred!!");
            ApplicationClass.mUserSession = false;
        } catch(Exception ex) {
            ex.printStackTrace();
            ApplicationClass.mUserSession = false;
        }

        return strRet;
    }

    /**
     * Posts to the logout endpoint on a new thread and returns the empty string at once, before
     * the request has finished.
     */
    public String SendLogout() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost post = new HttpPost(LogoutURL);

                // ApplicationClass.httpclient must already exist, which it does once SendByHttp or
                // SendLogin has run; the logout therefore goes out on the same client as the
                // login.
                HttpParams httpParameters = ApplicationClass.httpclient.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                HttpConnectionParams.setSoTimeout(httpParameters, 20000);

                HttpResponse response = null;

                try {
                    response = ApplicationClass.httpclient.execute(post);
                    // Consuming the entity reads the body to its end so the connection can be
                    // released back to the client.
                    EntityUtils.consume(response.getEntity());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The session flag is cleared only on a 200 reply; on any other status or an I/O
                // error it keeps its value.
                if(response != null && response.getStatusLine().getStatusCode() == 200) ApplicationClass.mUserSession = false;
            }
        });

        thread.start();

        return "";
    }

    /**
     * Fetches the main view through the blocking AsyncTask path and copies the addProfitView and
     * noticeView fields into a new object. Only JSONException is caught: fields read before a
     * parse or key failure are kept, the rest stay unassigned, and the object is still returned.
     */
    public NoticeViewData getNoticeView() {
        NoticeViewData resultInfo = new NoticeViewData();

        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "main-view");
            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONObject addProfit = jObject.getJSONObject("addProfitView");
            resultInfo.perm_gu = addProfit.getString("perm_gu");
            resultInfo.req_rate = addProfit.getString("req_rate");
            resultInfo.flog_rate = addProfit.getString("flog_rate");
            resultInfo.upload_point = addProfit.getString("upload_point");
            resultInfo.upload_point_tot = addProfit.getString("upload_point_tot");

            JSONObject noticeView = jObject.getJSONObject("noticeView");
            resultInfo.title = noticeView.getString("title");
            resultInfo.id = noticeView.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultInfo;
    }

    /**
     * Same request and mapping as getNoticeView, but sent on the caller's thread through
     * SendByHttp; any failure, an empty reply included, returns null instead of a partly filled
     * object.
     */
    public NoticeViewData getRefreshNoticeView() {
        NoticeViewData resultInfo = new NoticeViewData();

        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "main-view");
            String strRet = SendByHttp(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONObject addProfit = jObject.getJSONObject("addProfitView");
            resultInfo.perm_gu = addProfit.getString("perm_gu");
            resultInfo.req_rate = addProfit.getString("req_rate");
            resultInfo.flog_rate = addProfit.getString("flog_rate");
            resultInfo.upload_point = addProfit.getString("upload_point");
            resultInfo.upload_point_tot = addProfit.getString("upload_point_tot");

            JSONObject noticeView = jObject.getJSONObject("noticeView");
            resultInfo.title = noticeView.getString("title");
            resultInfo.id = noticeView.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            resultInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
            resultInfo = null;
        }

        return resultInfo;
    }

    /**
     * Builds one NoticeListData per noticeList entry. Errors are swallowed, so entries parsed
     * before a failure are kept, and an empty list can mean either no notices or a failed request.
     */
    public List<NoticeListData> getNoticeListView() {
        List<NoticeListData> resultInfo = new ArrayList<NoticeListData>();

        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "notice-list");
            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONArray noticeList = jObject.getJSONArray("noticeList");

            for (int i = 0; i < noticeList.length(); i++) {
                NoticeListData data = new NoticeListData();
                data.notice_title = noticeList.getJSONObject(i).getString("title");
                data.id = noticeList.getJSONObject(i).getString("id");

                resultInfo.add(data);
            }

        } catch (Exception e) {
        }

        return resultInfo;
    }

    /**
     * Fills the parallel idList and commentList of a single CommentData, with index i of both
     * lists belonging to the same reply.
     */
    public CommentData getCommentData() {
        CommentData resultInfo = new CommentData();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "reply-list");

            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONArray replyList = jObject.getJSONArray("replyList");

            for (int i = 0; i < replyList.length(); i++) {
                // The id is added before memo is read, so an entry missing memo leaves idList one
                // longer than commentList when the loop stops.
                resultInfo.idList.add(replyList.getJSONObject(i).getString("id"));
                resultInfo.commentList.add(replyList.getJSONObject(i).getString("memo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultInfo;
    }

    /**
     * Returns one CommentData per reply carrying id, memo and service_gu. An empty reply gives an
     * empty list because of the length check, while a reply that fails to parse gives null.
     */
    public List<CommentData> getRefreshCommentData() {
        List<CommentData> resultInfo = new ArrayList<CommentData>();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "reply-list");

            String strRet = SendByHttp(jObject.toString());

            if(strRet.length() != 0) {
                jObject = new JSONObject(strRet);

                JSONArray replyList = jObject.getJSONArray("replyList");

                for (int i = 0; i < replyList.length(); i++) {
                    CommentData data = new CommentData();

                    data.id = replyList.getJSONObject(i).getString("id");
                    data.comment = replyList.getJSONObject(i).getString("memo");
                    data.comment_type = replyList.getJSONObject(i).getString("service_gu");

                    resultInfo.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultInfo = null;
        }

        return resultInfo;
    }

    /**
     * Requests reply-view without a content id and returns one ContentCommentData per detail
     * entry.
     */
    public List<ContentCommentData> getContentcommentData() {
        List<ContentCommentData> resultInfo = new ArrayList<ContentCommentData>();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "reply-view");

            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONObject replyItemView = jObject.getJSONObject("replyItemView");
            JSONArray replyDetailList = jObject.getJSONArray("replyDetailList");

            for (int i = 0; i < replyDetailList.length(); i++) {
                ContentCommentData data = new ContentCommentData();

                // The replyItemView header values are copied into every entry, so a content with
                // no detail entries yields an empty list and its header is not returned.
                data.id = replyItemView.getString("id");
                data.comment_count = replyItemView.getString("count");
                data.content_title = replyItemView.getString("title");
                data.content_memo = replyDetailList.getJSONObject(i).getString("memo");
                data.user_id = replyDetailList.getJSONObject(i).getString("reg_user");
                data.uploader_yn = replyDetailList.getJSONObject(i).getString("quan_yn");

                resultInfo.add(data);
            }

        } catch (Exception e) {
            // Any failure gives null, which callers can tell apart from an empty result.
            resultInfo = null;
        }

        return resultInfo;
    }

    /**
     * page is sent as endRowNum and sort_type as sortType. Errors are swallowed, so a partial or
     * empty list comes back, and freeContents is not read on this path.
     */
    public List<ContentData> getContentData(String page, String sort_type) {
        List<ContentData> resultInfo = new ArrayList<ContentData>();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "contents-list");
            jObject.put("endRowNum", page);
            jObject.put("sortType", sort_type);

            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONArray contentsList = jObject.getJSONArray("contents-list");

            for (int i = 0; i < contentsList.length(); i++) {
                ContentData data = new ContentData();

                data.content_id = contentsList.getJSONObject(i).getString("id");
                data.comment_count = contentsList.getJSONObject(i).getString("memo_cnt");
                data.down_count = contentsList.getJSONObject(i).getString("down_cnt");
                data.content_title = contentsList.getJSONObject(i).getString("title");

                resultInfo.add(data);
            }

        } catch (Exception e) {
        }

        return resultInfo;
    }

    /**
     * Runs on the caller's thread; a failed request, a parse error or a missing key all give 0,
     * the same as a real count of zero.
     */
    public int getContentCount() {
        int total = 0;

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "contents-list-count");

            String strRet = SendByHttp(jObject.toString());

            jObject = new JSONObject(strRet);

            total = jObject.getInt("contents-list-count");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    /**
     * Same request as getContentData but sent directly through SendByHttp, and it also reads
     * freeContents. An empty reply gives an empty list, and a parse or key error gives null.
     */
    public List<ContentData> getRefreshContentData(String page, String sort_type) {
        List<ContentData> resultInfo = new ArrayList<ContentData>();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "contents-list");
            jObject.put("endRowNum", page);
            jObject.put("sortType", sort_type);

            String strRet = SendByHttp(jObject.toString());

            if(strRet.length() != 0) {
                jObject = new JSONObject(strRet);

                JSONArray contentsList = jObject.getJSONArray("contents-list");

                for (int i = 0; i < contentsList.length(); i++) {
                    ContentData data = new ContentData();

                    data.content_id = contentsList.getJSONObject(i).getString("id");
                    data.comment_count = contentsList.getJSONObject(i).getString("memo_cnt");
                    data.down_count = contentsList.getJSONObject(i).getString("down_cnt");
                    data.content_title = contentsList.getJSONObject(i).getString("title");
                    data.free_contents = contentsList.getJSONObject(i).getBoolean("freeContents");

                    resultInfo.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultInfo = null;
        }

        return resultInfo;
    }

    public UserInfoData getUserInfoData() {
        UserInfoData resultInfo = new UserInfoData();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "user-info");

            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONArray userItemInfoView = jObject.getJSONArray("userItemInfoView");
            JSONObject userInfoView = jObject.getJSONObject("userInfoView");
            JSONObject addProfitView = jObject.getJSONObject("addProfitView");

            resultInfo.user_id = userInfoView.getString("user_id");
            // Item counts are taken by position: entry 0 fills color_cnt, entry 1 bold_cnt and
            // entry 2 lift_cnt, and a missing position becomes "0"; a two-entry array, for
            // example, leaves lift_cnt at "0".
            resultInfo.color_cnt = userItemInfoView.length() > 0 ? userItemInfoView.getJSONObject(0).getString("cur_item") : null;
            if(resultInfo.color_cnt == null)    resultInfo.color_cnt = "0";
            resultInfo.bold_cnt = userItemInfoView.length() > 1 ? userItemInfoView.getJSONObject(1).getString("cur_item") : null;
            if(resultInfo.bold_cnt == null) resultInfo.bold_cnt = "0";
            resultInfo.lift_cnt = userItemInfoView.length() > 2 ? userItemInfoView.getJSONObject(2).getString("cur_item") : null;
            if(resultInfo.lift_cnt == null) resultInfo.lift_cnt = "0";

            // Amounts are parsed as int and regrouped with the default locale's separator, so
            // "1234567" becomes "1,234,567" under an English locale; a non-numeric value or one
            // above Integer.MAX_VALUE throws, ending parsing in the silent catch.
            resultInfo.cash = String.format("%,d", Integer.parseInt(userInfoView.getString("hold_amt")));
            resultInfo.point = String.format("%,d", Integer.parseInt(userInfoView.getString("point")));
            resultInfo.coupon = String.format("%,d", Integer.parseInt(userInfoView.getString("coupon")));
            // calculateDate turns the yyyyMMdd end date into a count of remaining days.
            resultInfo.freepass_date = calculateDate(userInfoView.getString("m_fixamt_ed_date"));
            resultInfo.freepass_name = userInfoView.getString("minor_name");
            resultInfo.grade = addProfitView.getString("perm_gu");
            resultInfo.profit = addProfitView.getString("req_rate");
        } catch (Exception e) {
        }

        return resultInfo;
    }

    public UserInfoData getRefreshUserInfoData() {
        UserInfoData resultInfo = new UserInfoData();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "user-info");

            String strRet = SendByHttp(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONArray userItemInfoView = jObject.getJSONArray("userItemInfoView");
            JSONObject userInfoView = jObject.getJSONObject("userInfoView");
            JSONObject addProfitView = jObject.getJSONObject("addProfitView");

            resultInfo.user_id = userInfoView.getString("user_id");
            // Unlike getUserInfoData, items are matched by item_code, not position: "01" fills
            // color_cnt, "02" bold_cnt and "11" lift_cnt. Other codes are ignored, and a code that
            // never appears leaves its field unassigned here.
            if(userItemInfoView.length() != 0) {
                for (int i = 0; i < userItemInfoView.length(); i++) {
                    String item_type = userItemInfoView.getJSONObject(i).getString("item_code");
                    if(item_type.equalsIgnoreCase("01")) {
                        resultInfo.color_cnt = userItemInfoView.getJSONObject(i).getString("cur_item");
                    } else if(item_type.equalsIgnoreCase("02")) {
                        resultInfo.bold_cnt = userItemInfoView.getJSONObject(i).getString("cur_item");
                    } else if(item_type.equalsIgnoreCase("11")) {
                        resultInfo.lift_cnt = userItemInfoView.getJSONObject(i).getString("cur_item");
                    }
                }
            }

            resultInfo.cash = String.format("%,d", Integer.parseInt(userInfoView.getString("hold_amt")));
            resultInfo.point = String.format("%,d", Integer.parseInt(userInfoView.getString("point")));
            resultInfo.coupon = String.format("%,d", Integer.parseInt(userInfoView.getString("coupon")));
            resultInfo.freepass_date = calculateDate(userInfoView.getString("m_fixamt_ed_date"));
            resultInfo.freepass_name = userInfoView.getString("minor_name");
            resultInfo.grade = addProfitView.getString("perm_gu");
            resultInfo.profit = addProfitView.getString("req_rate");
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is signalled through the error field rather than null, and fields filled
            // before the failure remain.
            resultInfo.error = "error";
        }

        return resultInfo;
    }

    /**
     * Reads holdCash and possibleCash as ints on the caller's thread; any failure returns null.
     */
    public WithDrawData getWithDrawInfo() {
        WithDrawData data = new WithDrawData();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("command", "withdraw-info");

            String strRet = SendByHttp(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONObject withdrawInfo = jObject.getJSONObject("withdrawInfo");
            data.setHoldCash(withdrawInfo.getInt("holdCash"));
            data.setPossibleCash(withdrawInfo.getInt("possibleCash"));
        } catch (Exception e) {
            e.printStackTrace();
            data= null;
        }

        return data;
    }

    /**
     * Runs SendByHttp off the calling thread for getJsonObject; onPostExecute does no work, and
     * the result is taken through get().
     */
    private class JsonObjectTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String ret = null;

            try {
                ret = SendByHttp(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * params arrives as the String[][] built by execute, whose first row is the caller's array,
     * which is why SendLogin reads msg[0].
     */
    private class SendLoginTask extends AsyncTask<String[], String, String> {
        @Override
        protected String doInBackground(String[]... params) {
            String ret = null;

            try {
                ret = SendLogin(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * SendLogout starts its own thread, so this task finishes with the empty string as soon as
     * that thread has started.
     */
    private class SendLogoutTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String ret = null;

            try {
                ret = SendLogout();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Blocks until SendLogin finishes; params must hold id, password and app version in that
     * order. Returns null only if the wait is interrupted or the task throws, otherwise the reply
     * body or an empty string.
     */
    public String sendLoginCheck(String[] params) {
        try {
            // The two null arguments become extra rows in the varargs array and are never read.
            return new SendLoginTask().execute(params, null, null).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the empty string once the logout thread has been started, not once logout has
     * completed, and null only if waiting fails.
     */
    public String sendLogoutCheck() {
        try {
            return new SendLogoutTask().execute(null, null, null).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends data.upload_point and data.selected_item and writes the reply's point totals, message
     * and profitStatus back into the same object, which is returned. On a JSON error the result is
     * null, though data may already hold some updated fields.
     */
    public NoticeViewData sendAccumulatePoint(NoticeViewData data) {
        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "accumulate-point-buy");

            JSONObject param = new JSONObject();

            param.put("point", data.upload_point);
            param.put("item-type", data.selected_item);

            jObject.put("param", param);

            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONObject profitView = jObject.getJSONObject("addProfitView");

            data.upload_point = profitView.getString("upload_point");
            data.upload_point_tot = profitView.getString("upload_point_tot");
            data.message = profitView.getString("profitMessage");
            data.buy_status = profitView.getBoolean("profitStatus");
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Works like getContentcommentData but sends the content id under param and also copies
     * pay_user, seq_no, bid and service_gu into each entry.
     */
    public List<ContentCommentData> sendContentCommentData(String content_id) {
        List<ContentCommentData> resultInfo = new ArrayList<ContentCommentData>();
        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "reply-view");

            JSONObject param = new JSONObject();

            param.put("content-id", content_id);

            jObject.put("param", param);

            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONObject replyItemView = jObject.getJSONObject("replyItemView");
            JSONArray replyDetailList = jObject.getJSONArray("replyDetailList");

            for (int i = 0; i < replyDetailList.length(); i++) {
                ContentCommentData data = new ContentCommentData();

                data.id = replyItemView.getString("id");
                data.comment_count = replyItemView.getString("count");
                data.content_title = replyItemView.getString("title");
                data.pay_user = replyItemView.getString("pay_user");
                data.content_memo = replyDetailList.getJSONObject(i).getString("memo");
                data.user_id = replyDetailList.getJSONObject(i).getString("reg_user");
                data.uploader_yn = replyDetailList.getJSONObject(i).getString("quan_yn");
                data.seq_no = replyDetailList.getJSONObject(i).getString("seq_no");
                data.bid = replyDetailList.getJSONObject(i).getString("bid");
                data.service_gu = replyDetailList.getJSONObject(i).getString("service_gu");

                resultInfo.add(data);
            }

        } catch (Exception e) {
            // Any failure yields null rather than a partial list.
            resultInfo = null;
        }

        return resultInfo;
    }

    /**
     * Synchronized on this instance, so concurrent lift requests through this method run one at a
     * time. Returns the pullitem message from the reply, or null when the reply cannot be parsed.
     */
    public synchronized String sendLiftContent(String content_id, boolean freeContents) {
        String message = null;

        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "content-lift");

            JSONObject param = new JSONObject();

            param.put("content-id", content_id);
            param.put("freeContents", freeContents);

            jObject.put("param", param);

            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            JSONObject object = jObject.getJSONObject("pullitem");
            message = object.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    public String sendBuyItem(String itemCount) {
        String result = null;

        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "item-buy");

            JSONObject param = new JSONObject();
            // The item type is fixed to "11", the code getRefreshUserInfoData maps to lift_cnt.
            param.put("item-type", "11");
            param.put("itemQTY", itemCount);

            jObject.put("param", param);

            // The raw reply is returned unparsed: empty when the request failed, and null if
            // building the JSON or waiting fails.
            result = getJsonObject(jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Content ids are placed at the same indexes as in the list, so their order is kept; an empty
     * list sends an empty content-id array, and the raw reply is returned.
     */
    public String sendDeleteContent(List<String> contents) {
        String result = null;
        try {
            JSONObject jObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();

            jObject.put("command", "delete-content");

            for(int i = 0; i < contents.size(); i++) {
                jsonArray.put(i, contents.get(i));
            }

            JSONObject param = new JSONObject();
            param.put("content-id", jsonArray);

            jObject.put("param", param);

            result = getJsonObject(jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends comment, id, bid and seq_no, the last two being fields that sendContentCommentData
     * fills from reply-view; the reply is only logged, so callers learn nothing about success.
     */
    public void sendCommentRegister(ContentCommentData data) {
        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "reply-comment");

            JSONObject param = new JSONObject();

            param.put("comment", data.comment);
            param.put("id", data.id);
            param.put("bid", data.bid);
            param.put("seq_no", data.seq_no);

            jObject.put("param", param);

            String strRet = getJsonObject(jObject.toString());

            Log.i(TAG, "Result = " + strRet.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type is always "upload"; returns the server's user_opinion flag, and false when the request
     * or parsing fails.
     */
    public boolean sendSuggestion(SuggestionData suggestionData) {

        boolean result = false;

        try {
            JSONObject jObject = new JSONObject();

            jObject.put("command", "user_opinion");

            JSONObject param = new JSONObject();

            param.put("user_id", suggestionData.user_id);
            param.put("type", "upload");
            param.put("suggestion", suggestionData.suggestion);
            param.put("model", suggestionData.model);
            param.put("os_version", suggestionData.os_version);

            jObject.put("param", param);

            String strRet = getJsonObject(jObject.toString());

            jObject = new JSONObject(strRet);

            result = jObject.getBoolean("user_opinion");
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // Days left until the given yyyyMMdd date, counting two extra days; "0" when none are left
    public String calculateDate(String compareDate) {
        String date = "0";

        // A new formatter is created on every call, so concurrent callers never share one.
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMdd");

        // Empty or "0" input returns "0" without any parsing.
        if(compareDate.equalsIgnoreCase("0") || compareDate.equalsIgnoreCase("")) {
            date = "0";
        } else {
            Date currentTime = new Date();
            long compareTime = 0;
            try {
                // parse gives the start of that day in the default time zone.
                compareTime = formatter.parse(compareDate).getTime();

                // 172,800,000 ms is two days and fits in int. If the end date's midnight is 30
                // hours away, the difference becomes 78 hours, and integer division by one day
                // gives "3".
                compareTime += 60 * 60 * 24 * 2 * 1000;
                long diffTime = compareTime - currentTime.getTime();

                // Division truncates toward zero, so a 20-hour difference gives 0 and a negative
                // difference gives 0 or less, both returned as "0".
                long diffFinalDay = diffTime / (60 * 60 * 24 * 1000);

                if(diffFinalDay <= 0) date = "0";
                else date = Long.toString(diffFinalDay);

            } catch (ParseException e) {
                // An unparseable date is treated as no days left.
                e.printStackTrace();
                date = "0";
            }
        }

        return date;
    }
}
