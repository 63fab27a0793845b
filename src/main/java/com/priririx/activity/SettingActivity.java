/*
 * Settings screen: two radio buttons store the push preference as soon as they are clicked, the
 * app's version name is shown, and logout tears down push registration, the server session and the
 * stored login before restarting at the logo screen in a fresh task. The up button returns result
 * 1 to the caller.
 */
package com.priririx.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;

public class SettingActivity extends Activity {
	
	private ApplicationClass app;
	private NetProtocol mNetProtocol;
	
	private Button mLogout;
	private TextView mVersion;
	private RadioButton mPush_true, mPush_false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		setActionBar();
		app = (ApplicationClass) getApplication();
		mNetProtocol = NetProtocol.getInstance();
		mVersion = (TextView) findViewById(R.id.version_info_value);
		
		mPush_true = (RadioButton) findViewById(R.id.setting_push_true);
		mPush_false = (RadioButton) findViewById(R.id.setting_push_false);
		mLogout = (Button) findViewById(R.id.setting_logout_button);
		setListener();
		
		// Radio buttons start from the stored preference, exactly one checked.
		if(app.getPushPreferences() == true){
			mPush_true.setChecked(true);
			mPush_false.setChecked(false);
		}else{
			mPush_false.setChecked(true);
			mPush_true.setChecked(false);
		}
		
		try {
			// Version name read from this app's own package info; a lookup failure is only
			// printed.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersion.setText(pInfo.versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every item, including home/up, sets result 1, which MainActivity treats as a return to
	    // its first page.
	    switch (item.getItemId()) {
	    default:
	    	setResult(1);
	    	finish();
	    	break;
	    }
		return super.onOptionsItemSelected(item);  
	}
	
	public void setListener(){
		// Each click saves the preference at once and confirms with a toast; there is no separate
		// save step.
		mPush_true.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				app.setPushPreferences(true);
				Toast.makeText(getApplicationContext(), "댓글 알림을 받습니다.", Toast.LENGTH_SHORT).show();
			}
		});
		
		mPush_false.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				app.setPushPreferences(false);
				Toast.makeText(getApplicationContext(), "댓글 알림을 받지 않습니다.", Toast.LENGTH_SHORT).show();
			}
		});
	
		mLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Push unregistration failures are printed and do not stop the logout.
				try {
					// google 서버에 저장된 디바이스 id를 삭제.
					// 즉 google 서버에 cloud에 더이상 데이터를 수신하지 않음.
					GCMRegistrar.unregister(ApplicationClass.mApplicationContext);
					GCMRegistrar.onDestroy(ApplicationClass.mApplicationContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Server logout comes before the local login data is cleared.
				mNetProtocol.SendLogout();
				
				app.setAutoLoginCheck(false);
				app.removeLoginData();
				app.setLoginState(false);
				app.isLiftTime = true;
				// With the session flag false, MainActivity's onStart would run the first-login
				// check again.
				app.mUserSession = false;
				finish();
				Intent intent = new Intent(SettingActivity.this, LogoActivity.class);
				// Clearing the task removes MainActivity from the back stack, so back from the
				// logo screen cannot return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				
			}
		});
		
	}
	
}
