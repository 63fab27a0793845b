/*
 * A fragment that shows a server-side content list 20 items per page, with five numbered page
 * links per "bundle" and first, previous and next buttons. onStart, pull-to-refresh and every page
 * change post REFRESHSTART to mHandler. refreshStart then starts mRunnable on a new thread, which
 * fetches the total count and one page, and hands the list back through mHandler to refreshView.
 * refreshView recomputes which links and buttons show, relabels them and rebinds the adapter. Page
 * state lives in mNowPageNum, mPageBundle and mTotalPageNum, and each fetch starts by writing the
 * static ApplicationClass.mContentPageNum. Tapping a row opens DialogLiftCheck, and
 * sendLiftContent sends the lift request, limited to once a minute unless
 * ApplicationClass.isLiftTime is set.
 */
package com.priririx.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.dialog.DialogLiftCheck;
import com.priririx.struct.ContentData;
import com.priririx.struct.ImageButtonClass;
import com.priririx.struct.ImageFreeButtonClass;

import java.util.ArrayList;
import java.util.List;

/**
 * mHandler, REFRESHSTART and REFRESHVIEW, used throughout, come from BaseFragment, which also
 * declares refreshStart and refreshView.
 */
public class ContentFragment extends BaseFragment {
	// Link Button
	private Button mPrePageButton, mNextPageButton, mFirstPageButton;
	// Link TextView
	private TextView mLineup_title, mEmpty_text, mPage1, mPage2,
			mPage3, mPage4, mPage5;
	// Link ImageView
	private ImageView mSearchButton;
	// Link Adapter & Util
	private ApplicationClass app;
	private Toast mToast;
	private RelativeLayout mSearchBar;
	// User Define Adapter, NetProtocol Object 
	private ContentListViewAdapter mAdapter = null;
	/**
	 * Backing list for mAdapter, which reads this field on every call. A refresh therefore
	 * replaces the whole reference and calls notifyDataSetChanged rather than mutating the list.
	 */
	private List<ContentData> mArrayList = new ArrayList<ContentData>();
	private NetProtocol mNetProtocol = null;
	
	// Listview UI
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Loading overlay, shown in refreshStart and hidden again in refreshView.
	 */
	private FrameLayout mProgressBar;
	
	// Integer
	private int  mPageCheck;
	/**
	 * mNowPageNum is the 1-based current page, and mPageBundle the 1-based group of five links, so
	 * bundle b shows pages 5b-4 to 5b. mContentCount is the item total written by the worker
	 * thread.
	 */
	private int mContent_lineup_title = R.string.content_reg_asc,
			    mContentCount = 0, mNowPageNum = 1, mPageBundle = 1;
	/**
	 * Held as a double because it comes from Math.ceil, and it is compared against ints without a
	 * cast.
	 */
	private double mTotalPageNum = 0;
	
	// String
	private String mSort_type = "1";
	
	// long
	private static long mLift_time = 0;

	/**
	 * Android recreates fragments through a public no-argument constructor, so this must stay.
	 */
	public ContentFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.content_fragment, container, false);

		// Link Class Value
		mLineup_title = (TextView) v.findViewById(R.id.content_lineup);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.content_pull_refresh_list);
		mEmpty_text = (TextView) v.findViewById(R.id.empty_content);
		mProgressBar = (FrameLayout) v
				.findViewById(R.id.content_loading_progress);
		// End
		
		mLineup_title.setText(mContent_lineup_title);
		
		mPage1 = (TextView) v.findViewById(R.id.page1);
		mPage2 = (TextView) v.findViewById(R.id.page2);
		mPage3 = (TextView) v.findViewById(R.id.page3);
		mPage4 = (TextView) v.findViewById(R.id.page4);
		mPage5 = (TextView) v.findViewById(R.id.page5);
		
		mFirstPageButton = (Button) v.findViewById(R.id.firstpage);
		mPrePageButton = (Button) v.findViewById(R.id.prepage);
		mNextPageButton = (Button) v.findViewById(R.id.nextpage);
		
		mSearchBar = (RelativeLayout) v.findViewById(R.id.search_bar);
		mSearchButton = (ImageView) v.findViewById(R.id.search);
		
		mPage1.setOnClickListener(mPageClickListner);
		mPage2.setOnClickListener(mPageClickListner);
		mPage3.setOnClickListener(mPageClickListner);
		mPage4.setOnClickListener(mPageClickListner);
		mPage5.setOnClickListener(mPageClickListner);
		
		mFirstPageButton.setOnClickListener(mFirstButtonListener);
		mPrePageButton.setOnClickListener(mPrePageListener);
		mNextPageButton.setOnClickListener(mNextPageListener);
		mSearchButton.setOnClickListener(mSearchListener);

		// Highlights link 1 to match the initial mNowPageNum of 1, before any refresh has run.
		mPage1.setTextColor(Color.BLUE);
		
		// Init Class Value
		app = (ApplicationClass) getActivity().getApplication();
		mNetProtocol = NetProtocol.getInstance();
		
		// The adapter is created only once. It survives a recreated view, and refreshView attaches
		// it to the list each time.
		if (mAdapter == null) {
			mAdapter = new ContentListViewAdapter(v.getContext());
		}
		
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page number times 20, e.g. page 3 gives 60. mRunnable sends this as a string in
				// the first argument of getRefreshContentData.
				ApplicationClass.mContentPageNum = mNowPageNum * 20;
				mHandler.sendEmptyMessage(REFRESHSTART);
			}
		});
		// End Init
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including a return from DialogLiftCheck, so the current page is
		// reloaded each time.
		mHandler.sendEmptyMessage(REFRESHSTART);
	}

	@Override
	public void refreshStart() {
		// Written here and in several listeners, because the worker thread reads only this static
		// and never mNowPageNum.
		ApplicationClass.mContentPageNum = mNowPageNum * 20;
		mProgressBar.setVisibility(View.VISIBLE);
		
		// NetProtocol[Type_Content, mNowPageNum]
		new Thread(mRunnable).start();
	}

	@Override
	public void refreshView() {
		// Uses the same lock as the synchronized sendLiftContent, so a lift and a view rebuild
		// never interleave.
		synchronized (this) {
			mProgressBar.setVisibility(View.GONE);
			// Must run before setPageText and after the fetch, since it derives mTotalPageNum from
			// the mContentCount the worker just stored.
			setPageVisible();
			setPageText();
			
			if (mArrayList != null && mArrayList.size() > 0) {
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mEmpty_text.setVisibility(View.INVISIBLE);
			} else {
				mPullRefreshListView.setVisibility(View.INVISIBLE);
				// Replaces a null result so the adapter's getCount and getItem can call the list
				// without a null check.
				mArrayList = new ArrayList<ContentData>();
				mEmpty_text.setVisibility(View.VISIBLE);
			}
			
			// The adapter is attached again on every refresh, then told its data changed.
			mPullRefreshListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// Re-enables the links that every page listener disables, so a new page can be
			// requested only after this load has finished.
			setTrueClickable();
		}
	}

	/**
	 * Runs on a worker thread because it makes network calls. It touches no views and hands back
	 * to mHandler. The adapter's list is replaced on the UI thread, right before refreshView, which
	 * puts an empty list in place of a failed fetch. When the re-login brings no session, the view
	 * is shown as it is instead of loading again.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Fetched before the session check, so the count is updated even on the re-login path.
			mContentCount = mNetProtocol.getContentCount();
			
			if (ApplicationClass.mUserSession) {
				final List<ContentData> list = mNetProtocol.getRefreshContentData(
					    String.valueOf(ApplicationClass.mContentPageNum),
					    mSort_type);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mArrayList = list;
						refreshView();
					}
				});
			} else {
				// Session 끊겼을 경우 다시 로그인
				app.reLoginCheck();
				mHandler.sendEmptyMessage(ApplicationClass.mUserSession ? REFRESHSTART : REFRESHVIEW);
			}
		}
	};
	
	/**
	 * Each link's text holds its page number, set by setPageText. In bundle 2, for example, the
	 * third link reads "8" and is parsed back into mNowPageNum.
	 */
	private OnClickListener mPageClickListner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// All navigation stays disabled until refreshView calls setTrueClickable, which stops
			// a second fetch from starting while one is running.
			setFalseClickable();
			switch(v.getId()) {
			case R.id.page1:
				mNowPageNum = Integer.parseInt((String) mPage1.getText());
				setTextColor(mNowPageNum);
				mHandler.sendEmptyMessage(REFRESHSTART);
				break;
			case R.id.page2:
				mNowPageNum = Integer.parseInt((String) mPage2.getText());
				setTextColor(mNowPageNum);
				mHandler.sendEmptyMessage(REFRESHSTART);
				break;
			case R.id.page3:
				mNowPageNum = Integer.parseInt((String) mPage3.getText());
				setTextColor(mNowPageNum);
				mHandler.sendEmptyMessage(REFRESHSTART);
				break;
			case R.id.page4:
				mNowPageNum = Integer.parseInt((String) mPage4.getText());
				setTextColor(mNowPageNum);
				mHandler.sendEmptyMessage(REFRESHSTART);
				break;
			case R.id.page5:
				mNowPageNum = Integer.parseInt((String) mPage5.getText());
				setTextColor(mNowPageNum);
				mHandler.sendEmptyMessage(REFRESHSTART);
				break;
			}
		}
	};
	
	private OnClickListener mFirstButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setFalseClickable();
			mNowPageNum = 1;
			// The bundle must reset with the page, or setPageText would keep showing the old group
			// of links.
			mPageBundle = 1;
			setTextColor(mNowPageNum);
			mHandler.sendEmptyMessage(REFRESHSTART);
		}
	};
	
	private OnClickListener mPrePageListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setFalseClickable();
			if (mNowPageNum == 1) {
				Toast.makeText(getActivity(), "처음 페이지 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				// Lands on the last page of the previous bundle. From 8, value is 3, giving 5.
				// From 10, value is 0, giving 5. The button is hidden in bundle 1, so this is
				// reached only from bundle 2 or later.
				int value = mNowPageNum % 5;
				
				if (value == 0) {
					mNowPageNum = mNowPageNum - 5;
				} else {
					mNowPageNum = mNowPageNum - value;
				}
				mPageBundle--;
				setTextColor(mNowPageNum);
				mHandler.sendEmptyMessage(REFRESHSTART);
			}
		}
	};
	
	private OnClickListener mNextPageListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setFalseClickable();
			// Compares the int page with the double total, so a total of 0 never matches and page
			// 1 can move on.
			if (mNowPageNum == mTotalPageNum) {
				Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_SHORT).show();
			} else {
				// For example, page 7 gives value 2, so the page becomes 11. Page 10 gives value
				// 0, so the page becomes 11.
				int value = mNowPageNum % 5;
				
				// Jump to the first page of the next bundle of five
				switch(value) {
				case 0 :
					mNowPageNum = mNowPageNum + 1;
					break;
				case 1 :
					mNowPageNum = mNowPageNum + 5;
					break;
				case 2 :
					mNowPageNum = mNowPageNum + 4;
					break;
				case 3 :
					mNowPageNum = mNowPageNum + 3;
					break;
				case 4 :
					mNowPageNum = mNowPageNum + 2;
					break;
				}
				mPageBundle++;
				setTextColor(mNowPageNum);
				mHandler.sendEmptyMessage(REFRESHSTART);
			}
		}
	};
	
	private void setPageText() {
		// Bundle 3 gives 15, so the links read 11 to 15.
		int value = mPageBundle * 5;
		
		mPage1.setText(String.valueOf(value - 4));
		mPage2.setText(String.valueOf(value - 3));
		mPage3.setText(String.valueOf(value - 2));
		mPage4.setText(String.valueOf(value - 1));
		mPage5.setText(String.valueOf(value));
	}
	
	private void setPageVisible() {
		// Total page count at 20 items per page
		String text = String.format("%.1f", mContentCount / 20.0);
		// Both branches round up, e.g. 45 items gives 2.25 pages, rounded up to 3.
		if (!text.endsWith("0")) {
			mTotalPageNum = Math.ceil(mContentCount / 20.0);
		} else {
			// "%.1f" rounds 1.95 up to "2.0", so a count such as 39 still needs its last page.
			mTotalPageNum = Math.ceil(mContentCount / 20.0);
		}
		
		mPageCheck = (int) (mTotalPageNum / 5);
		
		// The last bundle is partial when the total pages over the bundle number is below 5. With
		// 13 pages in bundle 3, 13/3 is about 4.3, the remainder 3 shows links 1 to 3 (pages 11 to
		// 13). In bundle 2 the ratio is 6.5, so all five links show. Link 1 is never hidden.
		if (mTotalPageNum / mPageBundle < 5) {
			mPageCheck = (int) (mTotalPageNum % 5);
			
			// A remainder of 0, as with no content at all, also leaves only link 1.
			if (mPageCheck < 2) {
				mPage2.setVisibility(View.GONE);
				mPage3.setVisibility(View.GONE);
				mPage4.setVisibility(View.GONE);
				mPage5.setVisibility(View.GONE);
			} else if (mPageCheck < 3) {
				mPage2.setVisibility(View.VISIBLE);
				mPage3.setVisibility(View.GONE);
				mPage4.setVisibility(View.GONE);
				mPage5.setVisibility(View.GONE);
			} else if (mPageCheck < 4) {
				mPage2.setVisibility(View.VISIBLE);
				mPage3.setVisibility(View.VISIBLE);
				mPage4.setVisibility(View.GONE);
				mPage5.setVisibility(View.GONE);
			} else if (mPageCheck < 5) {
				mPage2.setVisibility(View.VISIBLE);
				mPage3.setVisibility(View.VISIBLE);
				mPage4.setVisibility(View.VISIBLE);
				mPage5.setVisibility(View.GONE);
			} else {
				mPage2.setVisibility(View.VISIBLE);
				mPage3.setVisibility(View.VISIBLE);
				mPage4.setVisibility(View.VISIBLE);
				mPage5.setVisibility(View.VISIBLE);
			}
		} else {
			mPage2.setVisibility(View.VISIBLE);
			mPage3.setVisibility(View.VISIBLE);
			mPage4.setVisibility(View.VISIBLE);
			mPage5.setVisibility(View.VISIBLE);
		}
		
		// With 13 pages, 13/5 = 2.6, so next shows in bundle 2 and hides in bundle 3. With exactly
		// 10 pages it hides in bundle 2.
		if (mTotalPageNum / 5 <= mPageBundle ) {
			mNextPageButton.setVisibility(View.GONE);
		} else {
			mNextPageButton.setVisibility(View.VISIBLE);
		}
		
		if (mPageBundle == 1) {
			mPrePageButton.setVisibility(View.GONE);
		} else {
			mPrePageButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void setTextColor(int value) {
		// Turns the page number into a link slot within its bundle, e.g. page 8 becomes 3 and page
		// 10 becomes 0, which highlights link 5.
		if (value > 5) {
			value = value % 5;
		}
		switch(value) {
		case 1:
			mPage1.setTextColor(Color.BLUE);
			mPage2.setTextColor(Color.BLACK);
			mPage3.setTextColor(Color.BLACK);
			mPage4.setTextColor(Color.BLACK);
			mPage5.setTextColor(Color.BLACK);
			break;
		case 2:
			mPage1.setTextColor(Color.BLACK);
			mPage2.setTextColor(Color.BLUE);
			mPage3.setTextColor(Color.BLACK);
			mPage4.setTextColor(Color.BLACK);
			mPage5.setTextColor(Color.BLACK);
			break;
		case 3:
			mPage1.setTextColor(Color.BLACK);
			mPage2.setTextColor(Color.BLACK);
			mPage3.setTextColor(Color.BLUE);
			mPage4.setTextColor(Color.BLACK);
			mPage5.setTextColor(Color.BLACK);
			break;
		case 4:
			mPage1.setTextColor(Color.BLACK);
			mPage2.setTextColor(Color.BLACK);
			mPage3.setTextColor(Color.BLACK);
			mPage4.setTextColor(Color.BLUE);
			mPage5.setTextColor(Color.BLACK);
			break;
		case 5:
		case 0:
			mPage1.setTextColor(Color.BLACK);
			mPage2.setTextColor(Color.BLACK);
			mPage3.setTextColor(Color.BLACK);
			mPage4.setTextColor(Color.BLACK);
			mPage5.setTextColor(Color.BLUE);
			break;
		}
	}
	
	private void setFalseClickable() {
		mNextPageButton.setClickable(false);
		mPrePageButton.setClickable(false);
		mFirstPageButton.setClickable(false);
		mPage1.setClickable(false);
		mPage2.setClickable(false);
		mPage3.setClickable(false);
		mPage4.setClickable(false);
		mPage5.setClickable(false);
	}
	
	private void setTrueClickable() {
		mNextPageButton.setClickable(true);
		mPrePageButton.setClickable(true);
		mFirstPageButton.setClickable(true);
		mPage1.setClickable(true);
		mPage2.setClickable(true);
		mPage3.setClickable(true);
		mPage4.setClickable(true);
		mPage5.setClickable(true);
	}
	
	/**
	 * Only shows or hides the search bar and never triggers a fetch.
	 */
	private OnClickListener mSearchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSearchBar.getVisibility() == View.GONE) {
				mSearchBar.setVisibility(View.VISIBLE);
			} else {
				mSearchBar.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Caches one row's views. mPosition is rewritten on every bind, so the listeners read the
	 * row's current position when tapped, not the position the row was created for.
	 */
	public class ViewHolder {
		public int mPosition;

		public TextView mContentTitle;
		public ImageButtonClass mContentLiftButton;
		public ImageFreeButtonClass mContentLiftFreeButton;
		public TextView mContentDownCount;
		public FrameLayout mImage_layout;
		
		/**
		 * Called on every getView. setOnClickListener replaces the previous listener, so a
		 * recycled row gets fresh listeners instead of extra ones.
		 */
		public void setClickListener() {
			mContentLiftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					contentLiftCheck(false, mPosition);
				}
			});
			
			mContentLiftFreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					contentLiftCheck(true, mPosition);
				}
			}) ;
			
			mImage_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap on the image picks the free or paid path from the item itself,
					// matching whichever lift button getView left visible.
					if (mArrayList.get(mPosition).free_contents) {
						contentLiftCheck(true, mPosition);
					} else {
						contentLiftCheck(false, mPosition);
					}
				}
			});
		}
	}

	/**
	 * Hands the free flag and the item's content_id to DialogLiftCheck under the keys "boolean"
	 * and "content_id", with request code 0.
	 */
	private void contentLiftCheck(boolean free, int position) {
		Intent intent = new Intent(getActivity(), DialogLiftCheck.class);
		intent.putExtra("boolean", free);
		intent.putExtra("content_id", mArrayList.get(position).content_id);
		startActivityForResult(intent, 0);
	}

	/**
	 * Reads the outer mArrayList directly, so changing that field is all it takes to change the
	 * adapter's data.
	 */
	private class ContentListViewAdapter extends BaseAdapter {
		private Context mContext;

		public ContentListViewAdapter(Context context) {
			super();
			mContext = context;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position itself serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflates and caches the child views only for a new row. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.content_listview,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mContentTitle = (TextView) convertView
						.findViewById(R.id.content_title);
				viewHolder.mContentLiftButton = (ImageButtonClass) convertView
						.findViewById(R.id.content_lift);
				viewHolder.mContentLiftFreeButton = (ImageFreeButtonClass) convertView
						.findViewById(R.id.content_free_lift);
				viewHolder.mContentDownCount = (TextView) convertView
						.findViewById(R.id.download_count);
				viewHolder.mImage_layout = (FrameLayout) convertView
						.findViewById(R.id.image_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.mPosition = position;
			mLineup_title.setText(mContent_lineup_title);

			viewHolder.mContentTitle.setText(Html.fromHtml(mArrayList.get(
					position).content_title));
			viewHolder.mContentDownCount.setText(mArrayList.get(position).down_count);
			
			// Exactly one of the two lift buttons shows per row. INVISIBLE keeps the hidden one's
			// space, so the row layout does not shift.
			if (!mArrayList.get(position).free_contents) {
				viewHolder.mContentLiftFreeButton.setVisibility(View.INVISIBLE);
				viewHolder.mContentLiftButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mContentLiftFreeButton.setVisibility(View.VISIBLE);
				viewHolder.mContentLiftButton.setVisibility(View.INVISIBLE);
			}
			
			viewHolder.setClickListener();
			return convertView;
		}
	}

	/**
	 * Makes the network call on the calling thread while holding the fragment's lock. When
	 * ApplicationClass.isLiftTime is set, one lift skips the one-minute limit.
	 */
	public synchronized void sendLiftContent(boolean free, String content_id) {
		
		if(ApplicationClass.isLiftTime) {
			String liftError = mNetProtocol.sendLiftContent(content_id, free);
			
			// A reply containing "1" or "보유한" counts as a refusal. The message is shown, but the
			// lift time is not recorded and the list is not reloaded. No readable reply, as after the
			// session has ended, is treated the same way with a message to try again.
			if (liftError == null) {
				Toast.makeText(getActivity(), "다시 시도 하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
			} else if (liftError.contains("1") || liftError.contains("보유한")) {
				try {
					mToast.cancel();
					Toast.makeText(getActivity(), liftError, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(getActivity(), liftError, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Only a successful lift starts the cooldown, so a refused or failed request can
				// be tried again at once.
				mLift_time = System.currentTimeMillis();
				Toast.makeText(getActivity(), liftError, Toast.LENGTH_SHORT).show();
				ApplicationClass.mContentPageNum = mNowPageNum * 20;
				// Reloads the current page so the list reflects the lift.
				mHandler.sendEmptyMessage(REFRESHSTART);
				// Clears the flag after one success, so later lifts fall under the one-minute rule
				// in the else branch.
				ApplicationClass.isLiftTime = false;
			}
		} else {
			// Lifting is allowed once per minute
			if(System.currentTimeMillis() > (mLift_time+ 60000)) {
				String liftError = mNetProtocol.sendLiftContent(content_id, free);
				if (liftError == null) {
					Toast.makeText(getActivity(), "다시 시도 하여 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
				} else if (liftError.contains("1") || liftError.contains("보유한")) {
					try {
						mToast.cancel();
						Toast.makeText(getActivity(), liftError, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(getActivity(), liftError, Toast.LENGTH_SHORT).show();
					}
				} else {
					mLift_time = System.currentTimeMillis();
					Toast.makeText(getActivity(), liftError, Toast.LENGTH_SHORT).show();
					ApplicationClass.mContentPageNum = mNowPageNum * 20;
					mHandler.sendEmptyMessage(REFRESHSTART);
				}
			} else {
				// A lift made too soon sends no request and only shows the once-a-minute message.
				try {
					mToast.cancel();
					Toast.makeText(getActivity(), "끌어올리기는 1분에 1번 사용할 수 있습니다.", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "끌어올리기는 1분에 1번 사용할 수 있습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
