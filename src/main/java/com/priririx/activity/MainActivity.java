/*
 * Hosts the app's main screen as four swipeable pages whose action-bar tabs and pager positions
 * are kept in step both ways: swiping selects the tab, tapping a tab moves the pager. The four
 * page fragments are static and shared by every instance of the activity, so onActivityResult can
 * call into them directly. onCreate builds the pager and then registers for push; onStart starts
 * the login check when no session exists; onResume picks which page to show. Results from the
 * settings and purchase screens come back through onActivityResult, keyed by result code.
 */
package com.priririx.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.dialog.DialogBuyItem;
import com.priririx.fragment.BaseFragment;
import com.priririx.fragment.CommentFragment;
import com.priririx.fragment.ContentFragment;
import com.priririx.fragment.HomeFragment;
import com.priririx.fragment.MyInfoFragment;

public class MainActivity extends FragmentActivity {

	/**
	 * Sender id passed to GCMRegistrar.register when no registration id is stored yet.
	 */
	public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
	private ActionBar actionBar;
	private ViewPager mViewPager;
	
	/**
	 * Created once per process and reused by every MainActivity; getItem hands out these same
	 * objects, and onActivityResult calls them directly.
	 */
	private static HomeFragment mHomeFragment = new HomeFragment();
	private static CommentFragment mComentFragment = new CommentFragment();
	private static ContentFragment mContentFragment = new ContentFragment();
	private static MyInfoFragment mMyInfoFragment = new MyInfoFragment();
	
	private ApplicationClass app;
	private NetProtocol mNetProtocol;
	
	/**
	 * Compared against the resultCode a child activity returns, not the requestCode;
	 * SettingActivity returns 1 from its up button, which sends the pager back to page 0.
	 */
	private static final int NOTICE_EXIT_MAIN = 1;
	private static final int ITEM_REFRESH = 2;
	private static final int UPLOAD_POINT = 3;
	private static final int LIFT_ACTIVITY = 4;
	
	/**
	 * Launch extra read in onCreate; the value "push" makes onResume open page 1.
	 */
	private String msg = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_test);
		app = (ApplicationClass) getApplication();
		mNetProtocol = NetProtocol.getInstance();
		// An intent without extras throws here and is ignored, leaving msg at its empty default.
		try{
			msg = getIntent().getExtras().getString("msg");
		}
		catch (Exception e) {
		}
		setMainPage();
		
		// Runs after the pager is built and needs app, which was set above.
		startGCM();
	}
	
	
	private void setMainPage(){
		
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With clipping off, 20 px of padding and a 20 px page margin, the edges of neighbouring
		// pages show at each side of the current one.
		mViewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
		mViewPager.setClipToPadding(false);
		mViewPager.setPageMargin(20);
		mViewPager.setPadding(20, 20, 20, 20);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int arg0) {
				// Keeps the selected tab in step with a page reached by swiping.
				actionBar.setSelectedNavigationItem(arg0);
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// Called last because adding tabs can fire the tab listener, which moves mViewPager and so
		// needs it already assigned.
		setActionBar();
	
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Without a user session the application object runs its first-login check; onResume
		// rebuilds the pager only if it is still missing once a session exists.
		if (ApplicationClass.mUserSession == false) {
			app.firstLoginCheck();
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if(ApplicationClass.mUserSession){
			if(mViewPager == null){
				setMainPage();
			}
		}
		
		// A push launch, or app.mTaskState being set, jumps to page 1; the flag is cleared so the
		// jump happens only once. Any exception here is swallowed.
		try{
			if(msg.equalsIgnoreCase("push")){
					mViewPager.setCurrentItem(1);
					app.mTaskState=false;
			}else {
				if(app.mTaskState){
					mViewPager.setCurrentItem(1);
					app.mTaskState=false;
				}
			}
		
		}
		catch (Exception e) {

		}
	}
	
	
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();

	}
	
	
	//부제 설정
	@SuppressLint("NewApi")
	public void setActionBar(){
		actionBar = getActionBar();
		actionBar.setTitle("");
		actionBar.setIcon(R.drawable.logo_image);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Tab mode with four tabs added in the same order as the adapter's pages, so tab position
		// equals page index 0 to 3.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);		
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		actionBar.addTab(actionBar.newTab().setText("처음으로").setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText("댓글관리").setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText("올린자료").setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText("내정보").setTabListener(tabListener));
	    
	    actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#3d61aa")));
	}

	//옵션메뉴 설정
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_setting_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	//옵션메뉴 클릭 이벤트
	public boolean onOptionsItemSelected(MenuItem item) {
		// Setting and purchase screens open with request code 0 and are told apart later by result
		// code; every other item, including home/up, returns to page 0. Always returns true.
		super.onOptionsItemSelected(item);
	    switch (item.getItemId()) {
      
	    case R.id.action_setting:
			Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
			startActivityForResult(settingIntent, 0);
	        break;
	        
	    case R.id.action_pc_version:
	    	Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.webhard.example/?sVersionPC=Y"));
	    	startActivity(urlIntent);
	    	break;
	 
	    case R.id.action_item_buy:
			Intent buyIntent = new Intent(MainActivity.this, DialogBuyItem.class);
			startActivityForResult(buyIntent, 0); 
	    	break;
	    	
	    default:  
	    	mViewPager.setCurrentItem(0);
	    	break;
	    }
		return true;
	}
	
	
	//메뉴 요청 결과 처리
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 does nothing; result 3 makes the home fragment request a purchase; result 4
		// passes the "boolean" and "content_id" extras to the content fragment.
		if(resultCode == NOTICE_EXIT_MAIN){			
			mViewPager.setCurrentItem(0);
		}
		
		else if (resultCode == ITEM_REFRESH) {
			
		}
		
		else if (resultCode == UPLOAD_POINT) {
				mHomeFragment.requestBuy();
		}
		else if (resultCode == LIFT_ACTIVITY) {
			mContentFragment.sendLiftContent(data.getExtras().getBoolean("boolean"), data.getExtras().getString("content_id"));
		}

	}
	
	
	
	/**
	 * Time of the back press that last showed the exit toast; starting at 0 means the first press
	 * always shows it.
	 */
	private long backKeyPressedTime = 0;
	//더블 클리 시 종료
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode != KeyEvent.KEYCODE_BACK) {
			 return super.onKeyDown(keyCode, event);
		 }
		 // Example: a press at t=10000 is past 0+2000, so the toast shows and 10000 is stored; a
		 // press at 11500 is within 12000 and finishes; one at 12500 would restart the window
		 // instead.
		 if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
         backKeyPressedTime = System.currentTimeMillis();
         Toast.makeText(MainActivity.this, R.string.backkey_exitmsg, Toast.LENGTH_SHORT).show();
         return true;
		 }
		 if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
			 finish();
		 }
		 // After finish, the event still goes to the superclass.
		 return super.onKeyDown(keyCode, event);
		
	}
	
	

	@Override
	protected void onDestroy() {
		// Releases the GCM helper's resources tied to the application context.
		GCMRegistrar.onDestroy(getApplicationContext());
		super.onDestroy();
	}
	
	
	//처음에 탭 클릭 이벤트
	ActionBar.TabListener tabListener = new ActionBar.TabListener() {
		
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
		
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Tab position maps straight to the pager page.
			mViewPager.setCurrentItem(tab.getPosition());
		}
		
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	};
	
	
	class TabsPagerAdapter extends FragmentPagerAdapter{

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
			// Runs each time an adapter is built; because the fragments are static, the same
			// objects are marked again.
			mHomeFragment.setRetainInstance(true);
			mComentFragment.setRetainInstance(true);
			mContentFragment.setRetainInstance(true);
			mMyInfoFragment.setRetainInstance(true);
		}

		private String[] tabtitles = new String[]{"처음으로", "댓글관리", "올린자료", "내정보"};
		
		
		@Override
		public Fragment getItem(int arg0) {
			BaseFragment fragment = null;
			// Positions outside 0 to 3 would return null; getCount of 4 keeps the pager within
			// range.
			switch(arg0){
				case 0:	fragment = mHomeFragment; 		
					break;
				case 1: fragment = mComentFragment; 
					break;
				case 2: fragment = mContentFragment; 
					break;
				case 3: fragment = mMyInfoFragment; 		
					break;
			}		
			return fragment;
		}
		
		@Override
		public int getCount() {
			return 4;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Indexed by page position, in the same order as the tabs.
			return tabtitles[position];
		}
	
	}
	
	// 푸쉬 등록
	public void startGCM() {

		// Device or manifest check failures are only printed; registration is still attempted.
		try {
			GCMRegistrar.checkDevice(app.mApplicationContext);
			GCMRegistrar.checkManifest(app.mApplicationContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String regId = GCMRegistrar.getRegistrationId(app.mApplicationContext);
		// 푸쉬키가 없으면..
		if (regId == null || regId.equalsIgnoreCase("")) {
			// 등록
			GCMRegistrar.register(app.mApplicationContext, PROJECT_ID);
		} else {
			// 서버로 넘겨준다
			mNetProtocol.sendUserInfo(regId,app);
		}
	}

}
