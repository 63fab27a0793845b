/*
 * Screen for booking a cash withdrawal: it shows the held and withdrawable amounts from the
 * server, lets the user pick a bank, and checks the amount, account holder and account number
 * before confirming. onStart posts REFRESHSTART to mHandler, which starts a thread that fetches
 * WithDrawData through NetProtocol and posts REFRESHVIEW back. The main thread then writes the
 * amounts into the views. Bank choice comes from the DialogBank activity as a result code kept in
 * mSeletedBank. The request button opens a confirmation dialog, whose OK closes the screen, only
 * when checkWithDrawInfo passes.
 */
package com.priririx.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.dialog.DialogBank;
import com.priririx.struct.WithDrawData;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class WithDrawActivity extends Activity {
	// ui 선언
	private TextView mWithDrawHoldCash, mWithDrawPossibleCash, mWithDrawResultCash;
	private EditText mWithDrawCash, mWithDrawName, mWithDrawBankNumber;
	private Button mWithDrawBank, mWithDrawRequest;
	
	// global 선언
	private ApplicationClass app;
	/**
	 * Bank index taken from DialogBank's result code; 0 means none has been picked yet, which
	 * checkWithDrawBank rejects.
	 */
	private int mSeletedBank = 0;
	private NetProtocol mNetProtocol = null;
	/**
	 * Written by the fetch thread and read by refreshView on the main thread once REFRESHVIEW
	 * arrives.
	 */
	private WithDrawData data = null;
	
	// 핸들러 변수 선언
	private final int REFRESHSTART = 1, REFRESHVIEW = 2, LOGINERROR=3;
	
	// onCreate 부분
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_activity);		

		setActionBar();			
		mWithDrawHoldCash = (TextView) findViewById(R.id.withdraw_hold_cash);
		mWithDrawPossibleCash = (TextView) findViewById(R.id.possible_withdraw);
		mWithDrawBank = (Button) findViewById(R.id.select_bank);
		mWithDrawResultCash = (TextView) findViewById(R.id.withdraw_result_cash);		
		mWithDrawCash = (EditText) findViewById(R.id.withdraw_cash);
		mWithDrawRequest = (Button) findViewById(R.id.withdraw_request);		
		mWithDrawName = (EditText) findViewById(R.id.withdraw_name);
		mWithDrawBankNumber = (EditText) findViewById(R.id.withdraw_bank_number);		
	    app = (ApplicationClass) getApplication();
	    mNetProtocol = NetProtocol.getInstance();

	    // 은행선택
	    mWithDrawBank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 0; the chosen bank comes back as the result code rather than inside
				// the returned Intent.
				startActivityForResult(new Intent(WithDrawActivity.this, DialogBank.class), 0);
			}
		});
	    
	    // 출금예약 부분 세 자리 마다 쉼표넣기
	    mWithDrawCash.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
				if(s.length() == 0) {
					mWithDrawResultCash.setText("0");					
				} else {
					String val = s.toString();
					DecimalFormat format = new DecimalFormat("###,###");					
					val = format.format(new BigInteger(val));
				}				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}			
			@Override
			public void afterTextChanged(Editable s) {				
				// Mirrors the typed amount into mWithDrawResultCash with thousands separators, so
				// 1234567 shows as 1,234,567 and an empty field shows 0. BigInteger avoids
				// overflow on long entries. checkWithDrawInfo later reads this label rather than
				// the input field.
				String val = s.toString();
				if(val.length() == 0) {
					mWithDrawResultCash.setText("0");
				} else {
					DecimalFormat format = new DecimalFormat("###,###");					
					val = format.format(new BigInteger(val));				
					mWithDrawResultCash.setText(val);					
				}				
			}
		});
	    
	    // 신청버튼
	    mWithDrawRequest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Each check shows its own toast on failure, so nothing else happens here when
				// they fail.
				if(checkWithDrawInfo()) {						
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(WithDrawActivity.this);
					TextView msg = new TextView(WithDrawActivity.this);
					msg.setPadding(10, 20, 10, 20);
					msg.setText("출금예약이 등록되었습니다.\n처리결과는 쪽지로 \n알려드리겠습니다.");
					msg.setGravity(Gravity.CENTER);
					
					// Not cancelable, so the only way out is the button, which also finishes the
					// activity.
					alert_confirm.setView(msg).setCancelable(false).setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
					AlertDialog alert = alert_confirm.create();
					alert.show();					
				}
			}
		});
	    
	}
	
	// onStart 부분
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each onStart, so the amounts are fetched again whenever the screen becomes
		// visible after being stopped.
		mHandler.sendEmptyMessage(REFRESHSTART);
	}
	
	// ActionBar에 빽 버튼추가
	@SuppressLint("NewApi")
	public void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("");
		actionBar.setIcon(R.drawable.logo_image);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);		
	}
	
	// actionBar 백버튼
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Result 1 is returned for any menu item, not only the home button, before the screen
		// closes.
		setResult(1);
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	// startActivityForResult에 대한 실행 결과값을 받는부분
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_CANCELED is 0, so backing out of the picker keeps the earlier choice and label;
		// codes 1 to 19 each map to one bank label below.
		if(resultCode != RESULT_CANCELED) mSeletedBank = resultCode;
		switch (resultCode) {						
		case 1:
			mWithDrawBank.setText("경남은행");
			break;
		case 2:
			mWithDrawBank.setText("광주은행");
			break;
		case 3:
			mWithDrawBank.setText("국민은행");
			break;
		case 4:
			mWithDrawBank.setText("기업은행");
			break;
		case 5:
			mWithDrawBank.setText("대구은행");
			break;
		case 6:
			mWithDrawBank.setText("부산은행");
			break;
		case 7:
			mWithDrawBank.setText("새마을금고");
			break;
		case 8:
			mWithDrawBank.setText("신한은행");
			break;
		case 9:
			mWithDrawBank.setText("외환은행");
			break;
		case 10:
			mWithDrawBank.setText("우리은행");
			break;
		case 11:
			mWithDrawBank.setText("우체국");
			break;
		case 12:
			mWithDrawBank.setText("전북은행");
			break;
		case 13:
			mWithDrawBank.setText("SC제일은행");
			break;
		case 14:
			mWithDrawBank.setText("제주은행");
			break;
		case 15:
			mWithDrawBank.setText("하나은행");
			break;
		case 16:
			mWithDrawBank.setText("한국씨티은행");
			break;
		case 17:
			mWithDrawBank.setText("농협중앙회");
			break;
		case 18:
			mWithDrawBank.setText("지역농축협");
			break;
		case 19:
			mWithDrawBank.setText("수협");
			break;
		default:	
			break;
		}
	}
	
	
	
	// 서버에서 받아온 정보를 화면에 표시하는 스레드
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {			
			// Runs off the main thread and treats a null result as an expired session. It calls
			// reLoginCheck and repeats the fetch once: null then data posts REFRESHVIEW, while
			// null twice, or a null re-login, posts LOGINERROR.
			data = mNetProtocol.getWithDrawInfo();
			if(data == null) {
				if(app.reLoginCheck() == null) {
					mHandler.sendEmptyMessage(LOGINERROR);
				} else {
					data = mNetProtocol.getWithDrawInfo();
					if(data == null) {
						mHandler.sendEmptyMessage(LOGINERROR);
					} else {
						mHandler.sendEmptyMessage(REFRESHVIEW);
					}					
				}
			} else {
				mHandler.sendEmptyMessage(REFRESHVIEW);
			}					
		}
	};	
	
	// 서버에서 받아온 정보를 화면에 표시 시작하는 핸들러
	private void refreshStart() {
		new Thread(mRunnable).start();
	}
	
	
	// 서버에서 받아온 정보를 표시하는 핸들러
	private void refreshView() {
		// Groups digits for display; for example, a holdCash of 50000 shows as 50,000.
		DecimalFormat format = new DecimalFormat("###,###");
		String hold = format.format(data.holdCash);
		String possible = format.format(data.possibleCash);
		mWithDrawHoldCash.setText(hold);		
		mWithDrawPossibleCash.setText(possible);
		
	}	
	
	// 핸들러 
	public Handler mHandler = new Handler() {
		// The handler is created with the activity on the main thread, so refreshView can safely
		// update views here, which the fetch thread must not do.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESHSTART:
				refreshStart();
				break;
			case REFRESHVIEW:
				refreshView();
				break;
			}
		}
	};

	// 출금 신청 전 입력값을 체크하는 부분
	private boolean checkWithDrawInfo() {
		boolean isTrue = false;
		// Strips the display commas so the amount parses as a number; for example, 1,230,000
		// becomes 1230000.
		String withdraw_cash = mWithDrawResultCash.getText().toString().replaceAll("\\,", "");
		String withdraw_name = mWithDrawName.getText().toString();
		String withdraw_bank_number = mWithDrawBankNumber.getText().toString();		
		
		// 금액체크
		if(checkWithDrawCash(withdraw_cash)) {						
			
			// 예금주체크
			if(checkWithDrawName(withdraw_name)) {
				
				if(checkWithDrawBank()) {
					// 계좌번호
					if(checkWithDrawBankNum(withdraw_bank_number)) {
						
						isTrue = true;
						
					} else {
						Toast.makeText(getApplicationContext(), "계좌번호는 숫자만 입력해주세요.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "은행을 선택해주세요.", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(getApplicationContext(), "예금주를 입력해주세요.", Toast.LENGTH_SHORT).show();
			}					
			
		} else {
			Toast.makeText(getApplicationContext(), "10,000원 단위로 출금 신청 가능합니다.", Toast.LENGTH_SHORT).show();
		}
		return isTrue;
	}
	
	// 체크부분
	private boolean checkWithDrawCash(String withdraw_cash) {
		boolean check = false;
		// Passes only for at least 10000 whose last four digits are zero, i.e. a multiple of
		// 10000: 30000 passes, while 15000 and 5000 fail.
		if(new BigInteger(withdraw_cash).compareTo(BigInteger.valueOf(10000)) >= 0 && withdraw_cash.endsWith("0000")) {
			check = true;
		}
		return check;
	}
	
	private boolean checkWithDrawBank() {
		boolean check = false;
		if(mSeletedBank != 0) {
			check = true;
		}
		return check;
	}
	
	private boolean checkWithDrawName(String withdraw_name) {
		boolean check = false;
		if(withdraw_name != null && withdraw_name.length() > 0) {		
			check = true;
		}
		return check;
	}
	
	private boolean checkWithDrawBankNum(String withdraw_bank_number) {
		// An empty number fails, and any character outside 0-9 fails; for example, 123-456 is
		// rejected.
		boolean check = withdraw_bank_number.length() > 0;
		for(int i = 0; i < withdraw_bank_number.length(); i++) {
            char c = withdraw_bank_number.charAt(i);
            if(c < '0' || c > '9') {
            	check = false;
            	break;
            }
        }		
		return check;
	}	
}
