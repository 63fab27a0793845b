/*
 * Shows the home screen: a notice title, a grade icon and an upload-point figure loaded from the
 * server, a spinner for choosing a point item, and buttons that open the notice list and
 * suggestion screens. On start and on pull it sends REFRESHSTART to the inherited mHandler. The
 * overridden refreshStart shows the overlay and runs mRunnable on a new thread, which fetches into
 * data and sends REFRESHVIEW so that refreshView fills the views. The spinner position is mapped
 * to an item code in data.selected_item, which the buy button passes to the request dialog.
 */
package com.priririx.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.activity.NoticeListActivity;
import com.priririx.activity.SuggestionActivity;
import com.priririx.dialog.DialogRequestItemMessage;
import com.priririx.struct.NoticeViewData;

public class HomeFragment extends BaseFragment {

	private FrameLayout mProgressBar;
	private ApplicationClass app = null;
	private TextView requestpoint_result,notice;
	private Button requestpointbuy_buy,mSuggestion_btn;
	private Spinner requestpointbuy_choice;
	private ImageView infoprofit_result_image;
	private NetProtocol mNetProtocol = null;
	/**
	 * Shared by the loader thread, refreshView and the spinner and buy handlers; setSelectItem
	 * creates an empty one if nothing has loaded yet.
	 */
	private NoticeViewData data = null;
	private Drawable mGrade = null;
	/**
	 * Labels written over the spinner's closed view, indexed by the selected position 0 to 3; the
	 * adapter's own entries come from R.array.accumulate_buy_item.
	 */
	private String[] mSpinner_items = {"선택 ▼","컬러효과 ▼","두꺼운효과 ▼","끌어올리기 ▼"};
	private android.widget.ArrayAdapter<CharSequence> mArrayAdapter = null;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		mNetProtocol = NetProtocol.getInstance();
		app = (ApplicationClass) getActivity().getApplication();
		mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.home_pull_refresh_scrollview);
		notice = (TextView)view.findViewById(R.id.notice);
		infoprofit_result_image = (ImageView)view.findViewById(R.id.infoprofit_result_image);
		requestpoint_result = (TextView)view.findViewById(R.id.requestpoint_result);
		requestpointbuy_buy = (Button)view.findViewById(R.id.requestpointbuy_buy);
		requestpointbuy_choice = (Spinner)view.findViewById(R.id.requestpointbuy_choice);
		mProgressBar = (FrameLayout)view.findViewById(R.id.home_loading_progress);
		mSuggestion_btn = (Button)view.findViewById(R.id.suggestion_button);
        setHasOptionsMenu(true);
        
        mArrayAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), R.array.accumulate_buy_item, R.layout.spinner_listview);
		mArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		requestpointbuy_choice.setAdapter(mArrayAdapter);
		requestpointbuy_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Relabels only when a row view was passed; the position is mapped to an item code
				// either way.
				if(view != null)
					((TextView)parent.getChildAt(0)).setText(mSpinner_items[position]);
				setSelectItem();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mHandler.sendEmptyMessage(REFRESHSTART);
			}
		});
		setClickListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Loads on every start, so returning from the notice or suggestion screens refreshes the
		// figures.
		mHandler.sendEmptyMessage(REFRESHSTART);
	}

	@Override
	public void refreshStart() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Network work runs off the UI thread, and results come back through mHandler messages.
		new Thread(mRunnable).start();
	}
	
	private Runnable mRunnable = new Runnable(){
		@Override
		public void run() {
			// Without a session, the runnable asks for a new login and posts REFRESHSTART again. It
			// repeats this with no delay until mUserSession is set.
			if(app.mUserSession){
				// data is written on this worker thread and read in refreshView after REFRESHVIEW
				// arrives.
				data = mNetProtocol.getRefreshNoticeView();
				mHandler.sendEmptyMessage(REFRESHVIEW);
			}else{
				app.reLoginCheck();
				mHandler.sendEmptyMessage(REFRESHSTART);
			}
		}
	};

	@Override
	public void refreshView() {
		mProgressBar.setVisibility(View.GONE);
		// perm_gu, matched ignoring case, picks the grade icon: "A" gives jun, "2" gives jung, and
		// any other value gives vip.
		if(data.perm_gu.equalsIgnoreCase("A")){
			mGrade = getResources().getDrawable(R.drawable.jun);
		}else if(data.perm_gu.equalsIgnoreCase("2")){
			mGrade = getResources().getDrawable(R.drawable.jung);
		}else{
			mGrade = getResources().getDrawable(R.drawable.vip);
		}
		// req_rate is a fraction turned into a percent with one decimal, e.g. "0.125" gives 12.5
		// and then "12.5"; the result is only logged.
		Float f = Float.parseFloat(data.req_rate);
		f = f*100;
		String profit = String.format("%.1f", f); 
		Log.i("HomeFragment","profit = "+profit);
		
		notice.setText(data.title);
		infoprofit_result_image.setImageDrawable(mGrade);
		requestpoint_result.setText(data.upload_point+"점");
		mPullToRefreshScrollView.onRefreshComplete();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void requestBuy(){
		// Replaces data with the returned object, whose message is shown as a toast.
		data = mNetProtocol.sendAccumulatePoint(data);
		Toast.makeText(getActivity(), data.message, Toast.LENGTH_SHORT).show();
	}
		
	private void setClickListener(){
		notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), NoticeListActivity.class));

			}
		});
		requestpointbuy_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Makes sure data and an item code exist before the dialog reads them, e.g. when
				// tapped before the first load finishes.
				if(data.selected_item == null)	setSelectItem();
				// Position 0 is the placeholder entry, so only positions 1 to 3 open the request
				// dialog, passing the item code as "msg".
				if(requestpointbuy_choice.getSelectedItemPosition() != 0){
					Intent mIntent = new Intent(getActivity(), DialogRequestItemMessage.class);
					mIntent.putExtra("msg", data.selected_item);
					startActivityForResult(mIntent, 0);
				}else{
					Toast.makeText(getActivity(), "아이템을 선택하여 주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mSuggestion_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), SuggestionActivity.class));
			}
		});
	}
	
	private void setSelectItem(){
		if(data == null){
			data = new NoticeViewData();
			data.selected_item = "0";
		}
		// Maps position to item code: 0 to "0", 1 to "01", 2 to "02", 3 to "11"; any other
		// position keeps the previous code.
		switch(requestpointbuy_choice.getSelectedItemPosition()){
			case 0:// 적립금 선택.
				data.selected_item = "0";
				break;
			case 1:// 컬러효과
				data.selected_item = "01";
				break;
			case 2:// 두꺼운효과
				data.selected_item = "02";
				break;
			case 3:// 끌어올리기
				data.selected_item = "11";
				break;
		}
	}
}
