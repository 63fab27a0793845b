/*
 * Shows the signed-in user's account screen with balances, membership grade, item counts and a
 * withdrawal button. A refresh starts on onStart or on a pull gesture by sending REFRESHSTART
 * through mHandler. refreshStart runs mRunnable on a new thread, which fills the shared data field
 * from NetProtocol (or with an error marker when no session can be restored) and then sends
 * REFRESHVIEW. refreshView reads data, switches between the content and error pages, and stops the
 * pull-to-refresh spinner. The withdraw button opens WithDrawActivity, and its result code picks
 * the button's new label.
 */
package com.priririx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.activity.WithDrawActivity;
import com.priririx.struct.UserInfoData;

public class MyInfoFragment extends BaseFragment {
	public Button withdraw;
	public TextView info_id, info_grade;
	public TextView cash, point, coupon, freepass;

	public TextView item_color, item_bold, item_lift;
	public RadioGroup mRadioGroup;

	public RadioButton mRecvAlarm, mNotRecvAlarm;

	/**
	 * Written by the background thread in mRunnable and read by refreshView. Every path assigns it
	 * before sending REFRESHVIEW, because refreshView dereferences it at once.
	 */
	private UserInfoData data;

	private NetProtocol mNetProtocol = null;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private LinearLayout content_page;
	private TextView error_page;

	private ApplicationClass app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.myinfo_fragment, container, false);

		// Kept for reLoginCheck, which the background runnable calls when no session is active.
		app = (ApplicationClass) getActivity().getApplication();

		mNetProtocol = NetProtocol.getInstance();

		mPullToRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.home_pull_refresh_scrollview);

		content_page = (LinearLayout) v.findViewById(R.id.myinfo_layout);
		error_page = (TextView) v.findViewById(R.id.myinfo_error);
		cash = (TextView) v.findViewById(R.id.cash);
		point = (TextView) v.findViewById(R.id.point);

		coupon = (TextView) v.findViewById(R.id.coupon);
		freepass = (TextView) v.findViewById(R.id.freepass);
		info_id = (TextView) v.findViewById(R.id.info_id);
		info_grade = (TextView) v.findViewById(R.id.info_grade);

		item_color = (TextView) v.findViewById(R.id.item_color);
		item_bold = (TextView) v.findViewById(R.id.item_bold);
		item_lift = (TextView) v.findViewById(R.id.item_lift);

		withdraw = (Button) v.findViewById(R.id.withdraw_button);
		// Starting label; onActivityResult replaces it with a fixed name for result codes 1 to 19.
		withdraw.setText("출금예약하기");
		withdraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent next = new Intent(getActivity(), WithDrawActivity.class);
				// Only request code 0 is ever used, and onActivityResult ignores requestCode and
				// acts on resultCode alone.
				startActivityForResult(next, 0);
			}
		});

		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling down asks for the same refresh that onStart asks for.
						mHandler.sendEmptyMessage(REFRESHSTART);
					}
				});

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Codes 1 to 19 each set one fixed label. Any other code, such as RESULT_CANCELED (0) or
		// RESULT_OK (-1), leaves the current text unchanged.
		switch (resultCode) {
		case 1:
			withdraw.setText("경남은행");
			break;
		case 2:
			withdraw.setText("광주은행");
			break;
		case 3:
			withdraw.setText("국민은행");
			break;
		case 4:
			withdraw.setText("기업은행");
			break;
		case 5:
			withdraw.setText("대구은행");
			break;
		case 6:
			withdraw.setText("부산은행");
			break;
		case 7:
			withdraw.setText("새마을금고");
			break;
		case 8:
			withdraw.setText("신한은행");
			break;
		case 9:
			withdraw.setText("외환은행");
			break;
		case 10:
			withdraw.setText("우리은행");
			break;
		case 11:
			withdraw.setText("우체국");
			break;
		case 12:
			withdraw.setText("전북은행");
			break;
		case 13:
			withdraw.setText("SC제일은행");
			break;
		case 14:
			withdraw.setText("제주은행");
			break;
		case 15:
			withdraw.setText("하나은행");
			break;
		case 16:
			withdraw.setText("한국씨티은행");
			break;
		case 17:
			withdraw.setText("농협중앙회");
			break;
		case 18:
			withdraw.setText("지역농축협");
			break;
		case 19:
			withdraw.setText("수협");
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to the fragment reloads the data.
		mHandler.sendEmptyMessage(REFRESHSTART);
	}

	@Override
	public void refreshStart() {

		// A new Thread is made on each call, so the network fetch stays off the calling thread.
		Thread t = new Thread(mRunnable);
		t.start();
	}

	private Runnable mRunnable = new Runnable() {
		public void run() {

			// mUserSession is a static flag. When it is set, the data is fetched straight away.
			if (ApplicationClass.mUserSession == true) {
				data = mNetProtocol.getRefreshUserInfoData();

				mHandler.sendEmptyMessage(REFRESHVIEW);
			} else {
				// The flag is read again after reLoginCheck. If a session now exists, REFRESHSTART
				// is sent so that a fresh thread does the fetch.
				app.reLoginCheck();
				if (ApplicationClass.mUserSession) {
					mHandler.sendEmptyMessage(REFRESHSTART);
				} else {
					// Without a new session the error page is shown instead of loading again at once.
					data = new UserInfoData();
					data.error = "error";
					mHandler.sendEmptyMessage(REFRESHVIEW);
				}
			}
		}
	};

	@Override
	public void refreshView() {
		if (data.error != null) {
			// INVISIBLE rather than GONE keeps the hidden page's space in the layout.
			error_page.setVisibility(View.VISIBLE);
			content_page.setVisibility(View.INVISIBLE);

			// error message reset;
			data.error = null;
		} else {
			error_page.setVisibility(View.INVISIBLE);
			content_page.setVisibility(View.VISIBLE);

			// "A" (any case) and "2" map to two fixed labels, and every other value maps to a
			// third. data.grade is overwritten, so a second refreshView on the same data reads the
			// label, matches neither code and shows the third label.
			if (data.grade.equalsIgnoreCase("A")) {
				data.grade = "준회원";
			} else if (data.grade.equalsIgnoreCase("2")) {
				data.grade = "정회원";
			} else {
				data.grade = "우수회원";
			}

			// profit is scaled to a percentage only for the log line, for example "0.123" → 12.3 →
			// "12.3". It is never put on screen.
			Float f = Float.parseFloat(data.profit);
			f = f * 100;
			String profit = String.format("%.1f", f);
			Log.i("MyInfoFragment", "profit = " + profit);

			cash.setText("캐시 : " + data.cash + " ");
			point.setText("포인트 : " + data.point + " ");
			coupon.setText("쿠폰 : " + data.coupon + " ");
			freepass.setText(data.freepass_date + "일");
			info_id.setText(data.user_id);
			info_grade.setText(data.grade);

			item_color.setText("컬러효과 : " + data.color_cnt + "개");
			item_bold.setText("두껍게 : " + data.bold_cnt + "개");
			item_lift.setText("끌어올리기 : " + data.lift_cnt + "개");
		}

		// Reached from both branches, so the pull indicator always stops.
		mPullToRefreshScrollView.onRefreshComplete();
	}

}
