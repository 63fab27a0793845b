/*
 * Shows a pull-to-refresh list of content items in one of four sort orders and lets the user
 * "lift" an item. Full loads run in ContentProcessTask on a background thread, which stores its
 * result in mArrayList and calls refreshView to bind the adapter. Reaching the list bottom on two
 * scroll callbacks in a row fetches the next page and appends it through addContentData. The page
 * value lives in the static ApplicationClass.mContentPageNum; it is reset to 100 before each full
 * reload and raised by 100 for each appended page. The title and count headers switch mSort_type
 * and reload, and each row's buttons call sendLiftContent with that row's position.
 */
package com.priririx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.dialog.DialogLift;
import com.priririx.interfaceclass.IrefreshData;
import com.priririx.struct.ContentData;
import com.priririx.struct.ImageButtonClass;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment_ori extends Fragment implements IrefreshData {

	private PullToRefreshListView mPullRefreshListView;
	private TextView mTitle,mCount,mLineup_title,mEmpty_text;
	/**
	 * Created only when null, so a recreated view keeps the same adapter, which reads mArrayList
	 * afresh on each call.
	 */
	private ContentListViewAdapter mAdapter = null;
	/**
	 * mArrayList backs the adapter; mArray holds only the most recently fetched extra page until
	 * addContentData copies it in.
	 */
	private List<ContentData> mArray = null,mArrayList = null;
	private NetProtocol mNetProtocol = null;
	private ApplicationClass app;
	/**
	 * Static, so the three-minute lift limit is shared by every instance of this fragment in the
	 * process; the initial 0 lets the first lift through.
	 */
	private static long mLift_time = 0;
	/**
	 * Two-step latch for paging: the first callback at the list bottom sets it, and the next one
	 * loads a page and clears it.
	 */
	private boolean mScrollEnd = false;
	private String mSort_type = "1";//1 등록순정렬ASC,2 등록순정렬DESC,3 다운순정렬ASC,4 다운순정렬DESC
	/**
	 * String resource shown in mLineup_title; the two header listeners keep it in step with
	 * mSort_type.
	 */
	private int mContent_lineup_title = R.string.content_reg_asc;
	private FrameLayout mProgressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.content_fragment, container, false);
		mLineup_title = (TextView)v.findViewById(R.id.content_lineup);
		mTitle = (TextView)v.findViewById(R.id.contents_title);
		mCount = (TextView)v.findViewById(R.id.contents_count);
		mPullRefreshListView = (PullToRefreshListView)v.findViewById(R.id.content_pull_refresh_list);
		mEmpty_text = (TextView)v.findViewById(R.id.empty_content);
		mProgressBar = (FrameLayout)v.findViewById(R.id.content_loading_progress);
		mLineup_title.setText(mContent_lineup_title);
		app = (ApplicationClass)getActivity().getApplication();
		mNetProtocol = NetProtocol.getInstance();
		

		if(null == mAdapter){
			mAdapter = new ContentListViewAdapter(v.getContext());
		}

		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("content onRefresh", "content onRefresh");
				// A pull reloads from the first page without showing the overlay; onPostExecute
				// releases the pull indicator.
				ApplicationClass.mContentPageNum = 100;
				new ContentProcessTask().execute();
			}
		});
		
		mTitle.setOnClickListener(mTitleClickListener);
		mCount.setOnClickListener(mCountClickListener);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the lift dialog or another screen fetches the
		// first page again with the current sort.
		refreshData();
	}

	public void refreshData(){
		ApplicationClass.mContentPageNum = 100;
		mProgressBar.setVisibility(View.VISIBLE);
		new ContentProcessTask().execute();
	}
	
	@Override
	public void refreshView() {
		mProgressBar.setVisibility(View.GONE);
		// Scroll paging and item clicks are attached only once a non-empty list has loaded.
		if(mArrayList != null && mArrayList.size() > 0){
			mEmpty_text.setVisibility(View.INVISIBLE);
			mPullRefreshListView.setOnScrollListener(mScrollListener);
			mPullRefreshListView.setOnItemClickListener(onClickListItem);

		}else{
			// A null or empty result becomes an empty list, so the adapter's getCount returns 0
			// instead of dereferencing null.
			mArrayList = new ArrayList<ContentData>();
			mEmpty_text.setVisibility(View.VISIBLE);
		}
		mPullRefreshListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	private void showProgressBar() {
		// new Handler() binds to the calling thread's looper, so the post runs after the current
		// callback returns; in onScroll the later hideProgressBar post therefore leaves the
		// overlay INVISIBLE.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgressBar() {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void addContentData() {
		Log.e("addContentData", "= "+ApplicationClass.mContentPageNum);
		// Appends in the order received; mArray is the page fetched just before in onScroll.
		for (int i = 0; i < mArray.size(); i++) {
			mArrayList.add(mArray.get(i));
		}
		mProgressBar.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Per-row view cache kept as the row's tag; mPosition is rewritten on each bind so the buttons
	 * act on the item the row currently shows.
	 */
	public class ViewHolder {
		public TextView mContentTitle;
		public ImageButtonClass mContentLiftButton;
		public ImageButton mContentLiftFreeButton;
		public TextView mContentDownCount;
		public int mPosition;

		/**
		 * Listeners are replaced on every bind and read mPosition only when clicked, so a recycled
		 * row lifts its current item.
		 */
		public void setClickListener() {
			mContentLiftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("onClick", "onClick");
					sendLiftContent(false, mPosition);
				}
			});
			mContentLiftFreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendLiftContent(true, mPosition);
				}
			});
		}
	}

	private class ContentListViewAdapter extends BaseAdapter {
		private Context mContext = null;

		public ContentListViewAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			// Reads the fragment's mArrayList field on each call, so replacing that field and
			// calling notifyDataSetChanged is enough to switch the shown data.
			return mArrayList.size();
		}

		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;

			// Inflates and looks up child views only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.content_listview,
						parent, false);

				holder = new ViewHolder();
				holder.mContentTitle = (TextView) convertView.findViewById(R.id.content_title);
				
				holder.mContentLiftButton = (ImageButtonClass) convertView.findViewById(R.id.content_lift);
				holder.mContentLiftFreeButton = (ImageButton) convertView.findViewById(R.id.content_free_lift);
				holder.mContentDownCount = (TextView) convertView.findViewById(R.id.download_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mPosition = position;
			// Reapplies the current sort label on every row bind, so the header follows a sort
			// change once rows are redrawn.
			mLineup_title.setText(mContent_lineup_title);
			holder.mContentTitle.setText(Html.fromHtml(mArrayList.get(position).content_title));
			holder.mContentDownCount.setText(mArrayList.get(position).down_count);
			// Exactly one lift button is visible: the free one for free_contents items and the
			// regular one otherwise, giving sendLiftContent a freeContent of true or false.
			if(mArrayList.get(position).free_contents == false){
				holder.mContentLiftFreeButton.setVisibility(View.INVISIBLE);
				holder.mContentLiftButton.setVisibility(View.VISIBLE);
			}else{
				holder.mContentLiftFreeButton.setVisibility(View.VISIBLE);
				holder.mContentLiftButton.setVisibility(View.INVISIBLE);
			}
			holder.setClickListener();
			
			return convertView;
		}

	}

	private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ApplicationClass.mContentPageNum = 100;
			// Toggles between sorts 1 and 2; from 3 or 4 it goes to 1. Example: 1 goes to 2, then
			// back to 1.
			if(mSort_type.equalsIgnoreCase("1")){
				mContent_lineup_title = R.string.content_reg_desc;
				mSort_type = "2";
				refreshData();
			}else{
				mContent_lineup_title = R.string.content_reg_asc;
				mSort_type = "1";
				refreshData();
			}
		}
	};
	
	private View.OnClickListener mCountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ApplicationClass.mContentPageNum = 100;
			// Goes from 3 to 4; from 1, 2 or 4 it goes to 3, so the first tap after a title sort
			// always starts with 3.
			if(mSort_type.equalsIgnoreCase("3")){
				mContent_lineup_title = R.string.content_down_desc;
				mSort_type = "4";
				refreshData();
			}else{
				mContent_lineup_title = R.string.content_down_asc;
				mSort_type = "3";
				refreshData();
			}
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// True when the last item is on screen, e.g. 20 items with first visible 15 and 5
			// visible.
			if(totalItemCount == (firstVisibleItem+visibleItemCount))
			{
				if(mScrollEnd)
				{
					Log.e("onScroll true", "onScroll true");
					mProgressBar.setVisibility(View.VISIBLE);
					showProgressBar();
					// Next page value: 100 after a reload becomes 200, then 300 on the following
					// load.
					ApplicationClass.mContentPageNum = ApplicationClass.mContentPageNum+100;
					// Fetched on the calling thread within the scroll callback; the result is
					// appended, not swapped in.
					mArray = mNetProtocol.getContentData(String.valueOf(ApplicationClass.mContentPageNum),mSort_type);
					mScrollEnd = false;
					addContentData();
					hideProgressBar();
				}
				else
				{
					mScrollEnd = true;
				}
			}
		}
	}; 
	
	
	private AdapterView.OnItemClickListener onClickListItem = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Item taps only log the adapter item at that position.
			Log.e("mAdapter.getItem(arg2)","= " +mAdapter.getItem(arg2));
		}
	};
	
	/**
	 * Synchronized on the fragment, so two quick taps run one after the other. When app.isLiftTime
	 * is set, the 3-minute check is skipped once and the flag is cleared after a success. A reply
	 * containing "3" is shown as a toast, and no readable reply asks to try again. Any other reply
	 * opens the dialog and reloads the first page.
	 */
	private synchronized void sendLiftContent(boolean freeContent,int position){
		Log.e("sendLiftContent", "= "+mLift_time);
		if(app.isLiftTime){
			String message = mNetProtocol.sendLiftContent(mArrayList.get(position).content_id,freeContent);
			Log.e("message", "= "+message);
			if(message == null){
				Toast.makeText(getActivity(), "다시 시도 하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}else if(!message.contains("3")){
				Intent mIntent = new Intent(getActivity().getApplicationContext(), DialogLift.class);
				mIntent.putExtra("msg", message);
				startActivity(mIntent);
				ApplicationClass.mContentPageNum = 100;
				// Reloads the first page on the calling thread and swaps it in as the adapter's
				// list.
				mArrayList = mNetProtocol.getContentData(String.valueOf(ApplicationClass.mContentPageNum),mSort_type);
				mAdapter.notifyDataSetChanged();
				// In this branch the three-minute window starts only after a successful lift.
				mLift_time = System.currentTimeMillis();
				app.isLiftTime = false;
			}else{
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}else{
			// 180000 ms is three minutes: a lift at t=0 blocks further lifts through t=180000
			// inclusive.
			if (System.currentTimeMillis() <= (mLift_time + 180000)) {
				Toast.makeText(getActivity(), "끌어올리기는 3분에 1번 사용할 수 있습니다.", Toast.LENGTH_SHORT).show();
			} else {
				// Here the timestamp is set before the request, so a null or rejected reply still
				// starts the three-minute wait.
				mLift_time = System.currentTimeMillis();
				String message = mNetProtocol.sendLiftContent(mArrayList.get(position).content_id,freeContent);
				Log.e("message", "= "+message);
				if(message == null){
					Toast.makeText(getActivity(), "다시 시도 하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
				}else if(!message.contains("3")){
					Intent mIntent = new Intent(getActivity().getApplicationContext(), DialogLift.class);
					mIntent.putExtra("msg", message);
					startActivity(mIntent);
					ApplicationClass.mContentPageNum = 100;
					mArrayList = mNetProtocol.getContentData(String.valueOf(ApplicationClass.mContentPageNum),mSort_type);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();	
				}
			}
		}
	}

	public class ContentProcessTask extends AsyncTask<Void, Void, List<ContentData>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<ContentData> doInBackground(Void... arg0) {
			List<ContentData> list = null;
			try{
			// Reads the page and sort fields when the task runs, so a sort change made before it
			// starts is included.
			list = mNetProtocol.getRefreshContentData(String.valueOf(ApplicationClass.mContentPageNum),mSort_type);
			
			// not logged in yet: wait for the login, then load again
			if(list == null){
				// Polls every 500 ms with no limit; any exception, including an interrupt, ends
				// the wait and returns whatever list holds.
				while (app.firstLoginCheck() == null) {
					Thread.sleep(500);
				}
				list = mNetProtocol.getRefreshContentData(String.valueOf(ApplicationClass.mContentPageNum),mSort_type);
			}
			}catch(Exception e){
				e.printStackTrace();

			} 
			// May be null, which refreshView turns into an empty list.
			return list;
		}

		@Override
		protected void onPostExecute(List<ContentData> result) {
			super.onPostExecute(result);
			// Runs on the UI thread. The loaded list replaces the adapter's here, and the list is
			// rebuilt before the pull indicator is released.
			mArrayList = result;
			refreshView();
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
}
