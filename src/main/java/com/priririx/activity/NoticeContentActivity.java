/*
 * Shows a single notice: the title comes from the launch extra, and the body is a web page, loaded
 * in an embedded WebView with JavaScript on, whose address is the base below followed by the
 * notice id.
 */
package com.priririx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.priririx.R;

public class NoticeContentActivity extends Activity {
	
	/**
	 * Base address; the notice id is appended directly to it.
	 */
	private String URL = "http://www.webhard.example/mobileSellerApp/noticeView.do?id=";
	private TextView mNoticeTitle;
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_content_activity);
		
		// Both extras are read unconditionally, so the launching intent must carry them.
		String notice_id = getIntent().getExtras().getString("notice_id");
		String notice_title = getIntent().getExtras().getString("notice_title");
		mNoticeTitle = (TextView) findViewById(R.id.notice_title);
		mWebView = (WebView) findViewById(R.id.notice_webview); 		
			
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		Log.e("= ", "= "+URL+notice_id);
		mWebView.loadUrl(URL+notice_id);
        // Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
		
		mNoticeTitle.setText(notice_title);
	}
	
}
