/*
 * Notification dialog that can show over the lock screen, turning the screen on and dismissing the
 * keyguard. onCreate copies the "taskState" extra into app.mTaskState, then reads
 * app.isDialogPopup. If that flag is false, it starts LogoActivity and finishes; if true, it
 * clears the flag, so each true value admits one popup. The OK button either brings tasks forward
 * or starts LogoActivity with "push", depending on app.mTaskState, and Close only finishes.
 */
package com.priririx.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priririx.ApplicationClass;
import com.priririx.R;
import com.priririx.activity.LogoActivity;

import java.util.List;

public class DialogPopup extends Activity{
	private ApplicationClass app;
	private Button mOK;
	private Button mClose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.dialog_push_activity);
		TextView text1 = (TextView) findViewById(R.id.textView1);
		
		app = (ApplicationClass) getApplication();
		boolean state = getIntent().getExtras().getBoolean("taskState");
		app.mTaskState = state;
		// finish() does not return from onCreate, so the views and listeners below are still set
		// up.
		if(!app.isDialogPopup){
			startActivity(new Intent(app.getApplicationContext(), LogoActivity.class));
			finish();
		}else{
			app.isDialogPopup = false;
		}
		mOK = (Button) findViewById(R.id.push_ok);
		mClose = (Button) findViewById(R.id.push_close);
		text1.setText("새로운 댓글이 등록되었습니다.");
		((ImageView) findViewById(R.id.imageView1)).setImageResource(R.drawable.logo_image);
		
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
				// At most five running tasks are returned, so a matching task further down the
				// list is not found.
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(5);
				
				// Brings forward each of up to 5 running tasks whose top activity is in
				// com.priririx. Otherwise LogoActivity starts with msg "push".
				if(app.mTaskState){
					if(!tasks.isEmpty()){
						int tasksSize = tasks.size();
						for(int i = 0 ; i < tasksSize ; i++){
							ActivityManager.RunningTaskInfo taskinfo = tasks.get(i);
							if(taskinfo.topActivity.getPackageName().equals("com.priririx")){
								// Each matching task is moved forward in list order, so with
								// several matches the last one moved ends up on top.
								am.moveTaskToFront(taskinfo.id, 0);
							}
						}							
					}
				}else{
					Intent intent = new Intent(DialogPopup.this, LogoActivity.class);
					intent.putExtra("msg", "push");
					startActivity(intent);
					app.mTaskState = false;
				}
				finish();
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
