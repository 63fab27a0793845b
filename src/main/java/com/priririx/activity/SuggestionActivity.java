/*
 * Suggestion form: the user id, device model and OS version are filled into one SuggestionData in
 * onCreate, and the typed text is added when the register button is clicked. sendSuggestion
 * refuses empty text, sends the data, and finishes only if the send reports success. The soft
 * keyboard is raised each time the screen resumes, through the handler, and hidden on cancel, up,
 * success and destroy.
 */
package com.priririx.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.struct.SuggestionData;

public class SuggestionActivity extends Activity {
	
	private EditText mEditText;
	private Button mReg_btn, mCancel_btn;

	/**
	 * One object reused for every attempt; a failed send keeps it for a retry with the text read
	 * again.
	 */
	private SuggestionData data = new SuggestionData();
	
	private ApplicationClass app;
	private NetProtocol	mNetProtocol =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_activity);
		
		mEditText = (EditText) findViewById(R.id.suggestion_edit_text);
		mReg_btn = (Button) findViewById(R.id.suggestion_reg_button);
		mCancel_btn = (Button) findViewById(R.id.suggestion_cancel_button);
		app = (ApplicationClass)getApplication();
		mNetProtocol = NetProtocol.getInstance();
		
		data.user_id = app.getLoginIDData();
		
		data.model = app.getModel();
		data.os_version = app.getOsVersion();
		
		setActionBar();
		setListener();
	  }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Message 1 makes the handler call showKeyboard.
		mHandler.sendEmptyMessage(1);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Any item, including home/up, hides the keyboard, sets result 1 and finishes.
	    default:
	    	hideKeyboard();
	    	setResult(1);
	    	finish();
	    	break;
	    }
		return super.onOptionsItemSelected(item);  
	}
	
	@SuppressLint("NewApi")
	public void setActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("");
		actionBar.setIcon(R.drawable.logo_image);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));		
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	private void setListener(){
		
		mCancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
		
		mReg_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read at click time, so edits made after a failed send are picked up.
				data.suggestion = mEditText.getText().toString();
				sendSuggestion();
			}
		});
	}
	
	
	public void sendSuggestion(){
		// Null or empty text shows a prompt and sends nothing; otherwise the boolean from
		// NetProtocol decides whether to close or stay for a retry.
		if(data.suggestion!=null&&!data.suggestion.equalsIgnoreCase("")){
			boolean value = mNetProtocol.sendSuggestion(data);
			
			if(value){
				hideKeyboard();
				Toast.makeText(getApplicationContext(), "정상적으로 등록 되었습니다.", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "다시 시도 하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}
		}else{
			
			Toast.makeText(getApplicationContext(), "내용을 남겨주세요.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Focuses the field with the cursor at the end, then forces the keyboard open 500 ms later on
	 * the handler.
	 */
	public synchronized void showKeyboard() {
		final EditText edit = (EditText) findViewById(R.id.suggestion_edit_text);
		edit.setSelection(edit.length());
		edit.requestFocus();
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
		    public void run() {
		        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        mgr.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
		    }
		}, 500);
	}
	
	
	public void hideKeyboard() {
		// Hides the keyboard using the window token of whichever view currently has focus.
		View view = getCurrentFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
	
	// 키보드 이벤트 리스너
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showKeyboard();
					break;
					
				case 2:	hideKeyboard();
					break;
			}
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keyboard is hidden after the superclass finishes its destroy step.
		hideKeyboard();
	}
	
}
