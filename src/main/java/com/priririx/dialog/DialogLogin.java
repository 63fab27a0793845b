/*
 * Title-less login dialog that sends the typed id, the password and the app version through the
 * shared NetProtocol instance, then branches on the reply. If versionCheck is false, it opens
 * UpdateActivity and leaves the dialog open. Otherwise app.mUserSession decides between starting
 * MainActivity and closing with result 2, or showing a toast with the server's loginMessage. The
 * auto-login flag in ApplicationClass starts true and follows the checkbox.
 */
package com.priririx.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.activity.MainActivity;
import com.priririx.activity.UpdateActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogLogin extends Activity{
	private ApplicationClass app;
	private Handler mHandler = new Handler();
	private NetProtocol mNetProtocol;
	private EditText mID;
	private EditText mPassword;
	private CheckBox mAutoLogin;
	private Button mLoginbutton;
	private Button mFindID;
	private Button mFindPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_login_activity);

		app = (ApplicationClass) getApplication();	
		mNetProtocol = NetProtocol.getInstance();
		mID = (EditText) findViewById(R.id.login);
		mPassword = (EditText) findViewById(R.id.password);
		mLoginbutton = (Button) findViewById(R.id.loginbutton);
		mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
		mFindID = (Button) findViewById(R.id.find_id);
		mFindPassword = (Button) findViewById(R.id.find_password);
		
		// The flag is set to true before setChecked(true), and the listener is attached only
		// afterwards, so the app and the checkbox agree from the start.
		app.setAutoLoginCheck(true);
		mFindID.setOnClickListener(mFindIDListener);
		mFindPassword.setOnClickListener(mFindPasswordListener);
		mLoginbutton.setOnClickListener(mLoginClickListener);
		mAutoLogin.setChecked(true);
		
	
		mAutoLogin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {  
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {  
				if(buttonView.getId() == R.id.auto_login){
					app.setAutoLoginCheck(isChecked);
				}
			}
		});
		// Touches outside the dialog window do not close it.
		setFinishOnTouchOutside(false);
		showKeyboard(mID);
	}
	
	private View.OnClickListener mLoginClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String[] loginData = new String[3];
			loginData[0] = mID.getText().toString();
			loginData[1] = mPassword.getText().toString();
			loginData[2] = app.getAppVersion();
			String result = mNetProtocol.sendLoginCheck(loginData);
			try {
				// An empty reply counts as versionCheck true, so a failed connection goes on to
				// the session check and, when mUserSession is false, ends at the
				// server-unreachable toast.
				if(result.length() > 0){
					JSONObject json = new JSONObject(result);
					app.versionCheck = json.getBoolean("versionCheck");
				}else
					app.versionCheck = true;
			} catch (JSONException e) {
				// A reply that is not JSON, or lacks versionCheck, leaves app.versionCheck at its
				// earlier value.
				e.printStackTrace();
			}

			if(!app.versionCheck){
				hideKeyboard(mPassword);
				hideKeyboard(mID);
				startActivity(new Intent(DialogLogin.this, UpdateActivity.class));
			}else{
				// Success is read from app.mUserSession, not from the parsed reply.
				if(app.mUserSession){
					app.setLoginData(mID.getText().toString(), mPassword.getText().toString());
					app.setLoginState(true);
					hideKeyboard(mID);
					hideKeyboard(mPassword);
					
					startActivity(new Intent(DialogLogin.this, MainActivity.class));
					setResult(2);
					finish();
				}else{
					try {
						if(result.length() > 0){
							JSONObject json = new JSONObject(result);
							String msg = json.getString("loginMessage");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}else
							Toast.makeText(getApplicationContext(), "서버에 접속이 되지 않습니다.", Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	private View.OnClickListener mFindIDListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the browser opens through an ACTION_VIEW intent, and
			// this dialog stays open behind it.
			hideKeyboard(mID);
			hideKeyboard(mPassword);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://m.portal.example/mobile/search_id.jsp"));
			startActivity(intent);
		}
	};
	private View.OnClickListener mFindPasswordListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideKeyboard(mID);
			hideKeyboard(mPassword);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://m.portal.example/mobile/search_pw.jsp"));
			startActivity(intent);
		}
	};

	
	private long backKeyPressedTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			// Closing takes two back presses no more than 2000 ms apart. Example: a press at
			// 10,000 ms stores 10,000 and shows a toast. A press at 11,500 ms is not greater than
			// 12,000, so the dialog closes with result 2. A press at 12,500 ms would instead start
			// a new window.
			if (System.currentTimeMillis() > backKeyPressedTime + 2000){   
				backKeyPressedTime = System.currentTimeMillis();
				Toast.makeText(this, "\'뒤로\' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
			}
			else{
				setResult(2);
				finish();
			}

		}		
		// Returns false for every key and never calls super.onKeyDown.
		return false;
	}
	  
	/** 키보드 보이기 */
	public synchronized void showKeyboard(final EditText edit) {
		// Clears the field. After 500 ms it focuses the field and forces the soft keyboard up.
		// After 1000 ms it focuses the field again and puts the caret at the end of whatever text
		// is there by then. Both runnables run on mHandler's thread, the one that built the
		// activity.
		edit.setText("");
		mHandler.postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				edit.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
			}
		}, 500);   

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				edit.requestFocus();
				edit.setSelection(edit.length());
			}
		}, 1000);   
	}   

	/** 키보드 감추기 */
	public void hideKeyboard(final EditText edit) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
