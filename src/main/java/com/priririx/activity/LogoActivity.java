/*
 * Splash screen that fades the logo in and then sends the user on. On the first launch it
 * broadcasts a home-screen shortcut request and stores the first_open preference, so the request
 * is sent only once. mStartRunnable is posted both when the fade ends and when InitTask finishes,
 * but it acts only after mEndAnimation is set. It then opens AppDeleteActivity when its package
 * check returns names, otherwise the login dialog when there is no user session, otherwise
 * MainActivity. onActivityResult maps result codes from those screens to going on, quitting or
 * showing login again.
 */
package com.priririx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.priririx.ApplicationClass;
import com.priririx.R;
import com.priririx.dialog.DialogLogin;

import java.util.ArrayList;

public class LogoActivity extends Activity {

	private final String APP_OPEN_FIRST = "first_open";
	private AlphaAnimation mAnim;
	private Handler mHandler;
	protected boolean mEndAnimation = false;
	private String msg = "";
	private ApplicationClass app;

	/**
	 * The two lists are filled through AppDeleteActivity helpers; a non-empty installReleaseNames
	 * sends the user to that screen before any login step.
	 */
	private Runnable mStartRunnable = new Runnable() {
		public void run() {
			if (mEndAnimation) {
				ArrayList<String> deleteReleaseNames = new ArrayList<String>();
				ArrayList<String> installReleaseNames = new ArrayList<String>();

				AppDeleteActivity.addDeletePackageName(deleteReleaseNames);
				AppDeleteActivity.checkInstallPackages(LogoActivity.this,
						deleteReleaseNames, installReleaseNames);

				try {
					if (installReleaseNames.size() > 0) {
						Intent intent = new Intent(LogoActivity.this,
								AppDeleteActivity.class);
						

						startActivityForResult(intent, 0);
					}

					else {

						if (ApplicationClass.mUserSession == false) {
							Intent intent = new Intent(LogoActivity.this,
									DialogLogin.class);
							startActivityForResult(intent, 0);
							return;
						} else {
							app.setLoginState(true);
							Intent intent = new Intent(LogoActivity.this,
									MainActivity.class);
							// The msg extra from the launching intent is passed on to
							// MainActivity.
							intent.putExtra("msg", msg);

							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();

						}

					}

					deleteReleaseNames.clear();
					installReleaseNames.clear();

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = ((ApplicationClass) getApplication());
		
		if( this.getIntent().getExtras() != null )
			msg = this.getIntent().getExtras().getString("msg");

		setContentView(R.layout.logo);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The flag defaults to false, so a new install takes the shortcut branch once; commit
		// writes the flag synchronously.
		boolean isFirstOpen = pref.getBoolean(APP_OPEN_FIRST, false);
		
		if(!isFirstOpen){
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);  
			launchIntent.setClassName(LogoActivity.this, getClass().getName());  

			Intent myShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");    
		    myShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);  
		    myShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
		    Parcelable iconResource = Intent.ShortcutIconResource.fromContext(LogoActivity.this,  com.priririx.R.drawable.ic_launcher);  
		    myShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);  
		    // "duplicate" set to false asks the launcher not to add a second shortcut.
		    myShortcutIntent.putExtra("duplicate", false);
		    sendBroadcast(myShortcutIntent); 
		    
		    SharedPreferences.Editor editor = pref.edit();	    
		    editor.putBoolean(APP_OPEN_FIRST, true);
		    editor.commit();
		}
		
		mHandler = new Handler();

		ImageView imageView = (ImageView) findViewById(R.id.logoimg);
		mAnim = new AlphaAnimation(0f, 1f);
		mAnim.setDuration(1000); // One Seconds
		mAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mEndAnimation = true;

				// removeCallbacks drops a copy that is still queued, so each post leaves at most
				// one queued run.
				mHandler.removeCallbacks(mStartRunnable);
				mHandler.post(mStartRunnable);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		imageView.startAnimation(mAnim);
		
		new InitTask().execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 opens MainActivity with msg, 2 closes the splash, 3 opens the login dialog again;
		// any other code leaves the splash showing.
		switch (resultCode) {
		case 1:
			Intent intent = new Intent(LogoActivity.this, MainActivity.class);
			intent.putExtra("msg", msg);
			startActivity(intent);
			finish();
			break;
		case 2:
			finish();
			break;
		case 3:
			Intent loginIntent = new Intent(LogoActivity.this, DialogLogin.class);
			startActivityForResult(loginIntent, 0);
			break;

		}
	}
	
	/**
	 * Does no background work. Its only effect is to post mStartRunnable when it completes, and
	 * that run does nothing if the fade has not ended.
	 */
	class InitTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			
			mHandler.removeCallbacks(mStartRunnable);
			mHandler.post(mStartRunnable);			
		}
		
	}

}
