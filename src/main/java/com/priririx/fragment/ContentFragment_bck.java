/*
 * A Fragment that loads a list of content items into a ScrollView, lets the user re-sort it by
 * tapping header titles, and supports pull-to-refresh by stretching a header view. refreshData
 * resets the shared page number to 100 and starts ContentProcessTask, which fetches on a
 * background thread; onPostExecute stores the result and refreshView rebuilds the rows. The touch
 * listener stretches the header as the user drags down; once the drag reaches twice the progress
 * bar's height, progressbarPercent locks further pulls and reloads. sendLiftContent posts a lift
 * request for one item, limited to once per 180000 ms unless ApplicationClass.isLiftTime is set.
 */
package com.priririx.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.dialog.DialogLift;
import com.priririx.interfaceclass.IrefreshData;
import com.priririx.struct.ContentData;
import com.priririx.struct.ContentLayoutClass;
import com.priririx.struct.ResizeAnimationClass;

import java.util.ArrayList;
import java.util.List;

public class ContentFragment_bck extends Fragment implements IrefreshData {

	private LinearLayout mContent_inner_layout;
	
	/**
	 * mArray is only read by addContentData; mArrayList is what the rows are built from, is
	 * replaced by each load, and is indexed by sendLiftContent.
	 */
	private List<ContentData> mArray					= null;
	private List<ContentData> mArrayList				= null;
	
	private NetProtocol		 mNetProtocol				= null;
	
	/**
	 * Sort code sent with every fetch: "1" and "2" pair with the registration titles, "3" and "4"
	 * with the download titles.
	 */
	private String mSort_type		= "1";
	
	private TextView mTitle;
	private TextView mCount;
	
	private ProgressBar	mLoading_progressbar;
	private FrameLayout mProgressBar;
	
	private ScrollView mScrollView;
	private FrameLayout		mContent_header;
	private TextView 		mLineup_title;
	private TextView 		mEmpty_text;
	
	private ApplicationClass app;
	
	/**
	 * String resource for the lineup title; the click listeners keep it in step with mSort_type,
	 * and refreshView shows it.
	 */
	private int mContent_lineup_title=  R.string.content_reg_asc;
	
	/**
	 * Static, so the three-minute lift window carries over to later instances of this fragment.
	 */
	private static long mLift_time = 0;


	/**
	 * Toggles between "1" and "2"; from "3" or "4" the else branch applies, so a tap goes to "1"
	 * ascending.
	 */
	private View.OnClickListener mTitleClickListener = new View.OnClickListener()
	{
		public void onClick(View view) 
		{
			ApplicationClass.mContentPageNum = 100;
			if(mSort_type.equalsIgnoreCase("1"))
			{	
				mContent_lineup_title=  R.string.content_reg_desc;
				mSort_type = "2";
				// Old rows are cleared at once, before the asynchronous load returns.
				mContent_inner_layout.removeAllViews();
				refreshData();
			}
			else
			{
				mContent_lineup_title=  R.string.content_reg_asc;
				mSort_type = "1";
				mContent_inner_layout.removeAllViews();
				refreshData();
			}
		}
	};

	/**
	 * Toggles between "3" and "4"; from "1" or "2" the else branch applies, so a tap goes to "3".
	 */
	private View.OnClickListener mCountClickListener = new View.OnClickListener()
	{
		public void onClick(View view) 
		{
			ApplicationClass.mContentPageNum = 100;
			if(mSort_type.equalsIgnoreCase("3"))
			{
				mContent_lineup_title=  R.string.content_down_desc;
				mSort_type = "4";
				mContent_inner_layout.removeAllViews();
				refreshData();
			}
			else
			{
				mContent_lineup_title=  R.string.content_down_asc;
				mSort_type = "3";
				mContent_inner_layout.removeAllViews();
				refreshData();
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		View v												= inflater.inflate(R.layout.content_fragment_bck, container, false);		
		mScrollView											= (ScrollView) v.findViewById(R.id.content_pull_refresh_list);
		mContent_inner_layout								= (LinearLayout) v.findViewById(R.id.content_linear_layout);
		mContent_header										= (FrameLayout) v.findViewById(R.id.content_header);
		mLineup_title										= (TextView) v.findViewById(R.id.content_lineup);
		mTitle												= (TextView) v.findViewById(R.id.contents_title);
		mCount												= (TextView) v.findViewById(R.id.contents_count);
		mEmpty_text											= (TextView) v.findViewById(R.id.empty_content);
		mProgressBar										= (FrameLayout) v.findViewById(R.id.content_loading_progress);
		mLoading_progressbar 								= (ProgressBar)v.findViewById(R.id.content_loading_progressbar);

		mLineup_title.setText(mContent_lineup_title);
		
		app = (ApplicationClass)getActivity().getApplication();
		
		
		mNetProtocol = NetProtocol.getInstance();

		mTitle.setOnClickListener(mTitleClickListener);
		mCount.setOnClickListener(mCountClickListener);
		
		mScrollView.setOnTouchListener(mTouchListener);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads each time the fragment resumes, so returning to it always fetches fresh data.
		refreshData();		
	}


	public void refreshData()
	{
		// The page number is a static field on ApplicationClass and is read by the task on its
		// background thread, so it must be set before execute.
		ApplicationClass.mContentPageNum = 100;
		new ContentProcessTask().execute();	
	}

	
	
	public void refreshView()
	{
		mLineup_title.setText(mContent_lineup_title);
		mContent_inner_layout.removeAllViews();
		
		if(mArrayList !=null && mArrayList.size()>0)
		{
			mEmpty_text.setVisibility(TextView.INVISIBLE);
			
			// Row creation is posted to run after the current layout pass, and it reads mArrayList
			// when it runs, not when it is posted.
			mContent_inner_layout.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					for(int i =0;i<mArrayList.size(); i++)
					{
						LinearLayout ll = new ContentLayoutClass(mContent_inner_layout.getContext(), mArrayList.get(i));
						mContent_inner_layout.addView(ll);
					}
				}	
			});
		}
		else
		{
			// A null or empty result is swapped for an empty list so later reads of mArrayList see
			// a list, not null.
			mArrayList = new ArrayList<ContentData>();
			mEmpty_text.setVisibility(TextView.VISIBLE);	
		}

		// Animates the header back to zero height, collapsing the pull area.
		moveToTop(0);
		// This clears the guard and the bar set in progressbarPercent, so pulling works again.
		isRefreshing = false;
		mLoading_progressbar.setIndeterminate(false);
		mLoading_progressbar.setProgress(0);
	}



	private View.OnTouchListener mTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event) 
		{
			// The value returned by onTouch; true consumes the event, so the ScrollView does not
			// scroll while the header is stretched or a refresh is running.
			int nY 										= 0;
			boolean isMoved								= false;
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				nY 										= (int)event.getY();
				firstY 									= nY;
				
				// The refresh threshold is twice the bar's height; a 20 px bar needs a 40 px pull.
				progressbar_height						= mLoading_progressbar.getHeight()*2;			
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				
				nY 										= (int)event.getY();
				
				if(isRefreshing)
				{
					isMoved							= true;
				}else{

					// Only downward drags from the ACTION_DOWN point, with the list at its top, stretch
					// the header.
					if(nY-firstY>=0 && mScrollView.getScrollY() == 0)
					{
						isScrolling 					= true;
						isMoved 						= moveToHeader(firstY, nY);
					}
				}
			}	
			
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{

				if(isScrolling) 				
				{
					// Released before the threshold, the header snaps back; past it,
					// progressbarPercent has already held the header open at the bar's height.
					if(mLoading_progressbar.getProgress()<progressbar_height)		
						moveToTop(0);
				}
				else
					isScrolling = false;
			}
			else
			{
				Log.e("event.getAction()", "= " + event.getAction());
			}

			return isMoved;
		}

	};


	
	private boolean isScrolling 						= false;
	private boolean isRefreshing 						= false;
	private int firstY									= 0;
	private int progressbar_height;
	
	
	/**
	 * A Handler created without a Looper argument binds to the thread that builds the fragment;
	 * each message it gets runs refreshView.
	 */
	private Handler mHandler_progress = new Handler()
	{		
		@Override
		public void handleMessage(Message msg) 
		{
			refreshView();
		}		
	};
	
	
	/**
	 * Progress is the inner layout's Y, which grows as the header above it stretches; once it
	 * reaches the threshold, the pull turns into a reload. It returns true on both paths, so any
	 * downward drag consumes the event.
	 */
	public boolean progressbarPercent() 
	{
		mLoading_progressbar.setMax(progressbar_height);
		if(mLoading_progressbar.getProgress()>=progressbar_height){
			isRefreshing 						= true;
			mLoading_progressbar.setIndeterminate(true);		
			// Keeps the header open at the bar's height while loading, until refreshView collapses
			// it.
			moveToTop(mLoading_progressbar.getHeight());
			refreshData();			
			
		}else{
			mLoading_progressbar.setProgress((int)mContent_inner_layout.getY());
		}
			
		return true;
	}

	
	

	@SuppressLint("NewApi")
	private boolean moveToHeader(int y, int nY) 
	{
		boolean isMove = false;
		if(nY-y>=0)
		{
			// Header height equals the drag distance: a down event at 100 and a move to 160 make
			// it 60 px.
			LinearLayout.LayoutParams params 	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nY-y);
			mContent_header.setLayoutParams(params);
			Log.e("params", ""+params.height);

			isMove = progressbarPercent();
		}

		return isMove;
	}


	
	private boolean moveToTop(int nY) 
	{		
		// Animates the header from its current height to nY over 200 ms.
		ResizeAnimationClass resizeAnimaion 				= new ResizeAnimationClass(mContent_header, nY);
		resizeAnimaion.setDuration(200);
		mContent_header.startAnimation(resizeAnimaion);
	
		return false;
	}

	private void showProgressBar()
	{
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() 
		{
			public void run() 
			{
				mProgressBar.setVisibility(FrameLayout.VISIBLE);
			}	
		});
	}
	
	private void hideProgressBar()
	{
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() 
		{
			public void run() 
			{
				mProgressBar.setVisibility(FrameLayout.INVISIBLE);
			}	
		});

	}

	
	private void addContentData()
	{
		Log.e("addContentData", "= " + ApplicationClass.mContentPageNum);
		for(int i =0;i<mArray.size(); i++){
			mArrayList.add(mArray.get(i));
		}
		mProgressBar.setVisibility(View.GONE);
	}

	
	public class ContentProcessTask extends AsyncTask<Void, Void, List<ContentData>>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();						
		}

		@Override
		protected List<ContentData> doInBackground(Void... params) 
		{
			List<ContentData> list = null;
			try 
			{
				// If the first fetch returns null, this polls every 500 ms until firstLoginCheck()
				// is non-null, then retries once. Any exception leaves the result null, and
				// refreshView treats null as empty.
				list = mNetProtocol.getRefreshContentData(String.valueOf(ApplicationClass.mContentPageNum), mSort_type);
				
				if(list == null)
				{
					// Waits with no time limit; the background thread blocks until firstLoginCheck
					// returns non-null.
					while(app.firstLoginCheck() == null)
					{
						Thread.sleep(500);
					}
					list = mNetProtocol.getRefreshContentData(String.valueOf(ApplicationClass.mContentPageNum), mSort_type);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<ContentData> result) 
		{
			super.onPostExecute(result);
			// The loaded list replaces the shown one here, on the UI thread.
			mArrayList = result;
			refreshView();
			mHandler_progress.sendEmptyMessage(0);
		}		
	}
	


	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() 
	{
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL) 
			{
				isScrolling 						= true;
				if (view.getFirstVisiblePosition() == 0) 
				{

				}
			} 
			else if ((scrollState == SCROLL_STATE_IDLE) || (scrollState == SCROLL_STATE_FLING)) 
			{			
				firstY = 0;
			}
		}
		public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {}

	};


	/**
	 * index must be within mArrayList. With isLiftTime set, the time check is skipped, and a
	 * successful reply clears the flag and starts a new window. Otherwise a request within 180000
	 * ms (three minutes) of the last one is refused.
	 */
	private synchronized void sendLiftContent(boolean freeContent, int index) 
	{
		Log.e("sendLiftContent", "= " + mLift_time);
		
		if(ApplicationClass.isLiftTime) {
			
			String message = mNetProtocol.sendLiftContent(mArrayList.get(index).content_id, freeContent);
			Log.e("message", "= " + message);
			// A reply containing "3" is shown as a toast; any other reply opens DialogLift and
			// reloads the list from page 100. No readable reply asks to try again.
			if(message == null)
			{
				Toast.makeText(getActivity(), "다시 시도 하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
			}
			else if(!message.contains("3"))
			{
				Intent intent = new Intent(getActivity().getApplicationContext(), DialogLift.class);
				intent.putExtra("msg", message);
				startActivity(intent);

				ApplicationClass.mContentPageNum = 100;
				// Replaces mArrayList with a fresh page-100 load without rebuilding the rows; they
				// change only on a later refreshView.
				mArrayList = mNetProtocol.getContentData(String.valueOf(ApplicationClass.mContentPageNum), mSort_type);
				mLift_time = System.currentTimeMillis();
				ApplicationClass.isLiftTime = false;
			}
			else
			{
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}

		}
		else { // lift time check..
			
			// If the last lift was at time t, a request at t+120000 is refused and one at t+180001
			// is sent.
			if(System.currentTimeMillis()<=mLift_time+180000) {
				Toast.makeText(getActivity(), "끌어올리기는 3분에 1번 사용할 수 있습니다.", Toast.LENGTH_SHORT).show();
			}
			else {
				// The time is recorded before sending, so a null reply still starts the
				// three-minute window.
				mLift_time = System.currentTimeMillis();
				
				String message = mNetProtocol.sendLiftContent(mArrayList.get(index).content_id, freeContent);
				Log.e("message", "= " + message);
				if(message == null)
				{
					Toast.makeText(getActivity(), "다시 시도 하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
				}
				else if(!message.contains("3"))
				{
					Intent intent = new Intent(getActivity().getApplicationContext(), DialogLift.class);
					intent.putExtra("msg", message);
					startActivity(intent);

					ApplicationClass.mContentPageNum = 100;
					mArrayList = mNetProtocol.getContentData(String.valueOf(ApplicationClass.mContentPageNum), mSort_type);
				}
				else
				{
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}

}
