/*
 * Shows a title-less list of nineteen buttons from the withdraw_select_bank layout and sends the
 * tapped choice back to the launching activity as the result code. onCreate binds each button
 * field by view id. setButtonListener then registers the activity itself as the click listener for
 * every button, so all taps arrive in onClick. onClick maps the view id to one of the int fields
 * and finishes at once, so a caller that started this activity for a result reads the choice from
 * the result code.
 */
package com.priririx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.priririx.R;

public class DialogBank extends Activity implements android.view.View.OnClickListener{
	private Button mKyungnamButton;
	private Button mKwangjuButton;
	private Button mKBButton;
	private Button mIBKButton;
	private Button mDaeguButton;
	private Button mBusanButton;
	private Button mSaemaulButton;
	private Button mShinhanButton;
	private Button mKEBButton;
	private Button mWooriButton;
	private Button mPostButton;
	private Button mJunbukButton;
	private Button mSCButton;
	private Button mJejuButton;
	private Button mHanaButton;
	private Button mCitiButton;
	private Button mNHcenterButton;
	private Button mNHareaButton;
	private Button mSuhyupButton;
	
	/**
	 * Result codes for the buttons, 1 through 19 with no repeats. They start at 1
	 * (RESULT_FIRST_USER), so none equals RESULT_CANCELED (0) or RESULT_OK (-1). A caller can
	 * therefore tell a choice from a back press, which leaves the result at RESULT_CANCELED. Keep
	 * the values distinct when changing them.
	 */
	private int mKyungnam = 1;
	private int mKwangju = 2;
	private int mKB = 3;
	private int mIBK = 4;
	private int mDaegu = 5;
	private int mBusan = 6;
	private int mSaemaul = 7;
	private int mShinhan = 8;
	private int mKEB = 9;
	private int mWoori = 10;
	private int mPost = 11;
	private int mJunbuk = 12;
	private int mSC = 13;
	private int mJeju = 14;
	private int mHana = 15;
	private int mCiti = 16;
	private int mNHcenter = 17;
	private int mNHarea = 18;
	private int mSuhyup = 19;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdraw_select_bank);
		
		// Each of these ids must exist in withdraw_select_bank as a Button, because
		// setButtonListener calls a method on every field.
		mKyungnamButton = (Button) findViewById(R.id.kyungnambank);
		mKwangjuButton = (Button) findViewById(R.id.kwangjubank);
		mKBButton = (Button) findViewById(R.id.kbbank);
		mIBKButton = (Button) findViewById(R.id.ibk);
		mDaeguButton = (Button) findViewById(R.id.daegubank);
		mBusanButton = (Button) findViewById(R.id.busanbank);
		mSaemaulButton = (Button) findViewById(R.id.saemaulbank);
		mShinhanButton = (Button) findViewById(R.id.shinhanbank);
		mKEBButton = (Button) findViewById(R.id.kebbank);
		mWooriButton = (Button) findViewById(R.id.wooribank);
		mPostButton = (Button) findViewById(R.id.postbank);
		mJunbukButton = (Button) findViewById(R.id.junbukbank);
		mSCButton = (Button) findViewById(R.id.standardcharteredbank);
		mJejuButton = (Button) findViewById(R.id.jejubank);
		mHanaButton = (Button) findViewById(R.id.hanabank);
		mCitiButton = (Button) findViewById(R.id.citibank);
		mNHcenterButton = (Button) findViewById(R.id.nhbank_center);
		mNHareaButton = (Button) findViewById(R.id.nhbank_area);
		mSuhyupButton = (Button) findViewById(R.id.suhyup);
		// Must run after all nineteen lookups, since it uses every button field.
		setButtonListener();
	}
	
	private void setButtonListener(){
		mKyungnamButton.setOnClickListener(this);
		mKwangjuButton.setOnClickListener(this);
		mKBButton.setOnClickListener(this);
		mIBKButton.setOnClickListener(this);
		mDaeguButton.setOnClickListener(this);
		mBusanButton.setOnClickListener(this);
		mSaemaulButton.setOnClickListener(this);
		mShinhanButton.setOnClickListener(this);
		mKEBButton.setOnClickListener(this);
		mWooriButton.setOnClickListener(this);
		mPostButton.setOnClickListener(this);
		mJunbukButton.setOnClickListener(this);
		mSCButton.setOnClickListener(this);
		mJejuButton.setOnClickListener(this);
		mHanaButton.setOnClickListener(this);
		mCitiButton.setOnClickListener(this);
		mNHcenterButton.setOnClickListener(this);
		mNHareaButton.setOnClickListener(this);
		mSuhyupButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Every button registered in setButtonListener has a case here, though in a different
		// order from the fields. A view with any other id falls through without setting a result
		// or closing. Example: tapping R.id.shinhanbank sends result 8 (mShinhan) and closes.
		switch(v.getId()){
		case R.id.kyungnambank:
			// setResult is called before finish, so the code is delivered when the activity
			// closes.
			setResult(mKyungnam);
			finish();
			break;
		case R.id.kwangjubank:
			setResult(mKwangju);
			finish();
			break;
		case R.id.kbbank:
			setResult(mKB);
			finish();
			break;
		case R.id.ibk:
			setResult(mIBK);
			finish();
			break;
		case R.id.daegubank:
			setResult(mDaegu);
			finish();
			break;
		case R.id.busanbank:
			setResult(mBusan);
			finish();
			break;
		case R.id.shinhanbank:
			setResult(mShinhan);
			finish();
			break;
		case R.id.kebbank:
			setResult(mKEB);
			finish();
			break;
		case R.id.wooribank:
			setResult(mWoori);
			finish();
			break;
		case R.id.postbank:
			setResult(mPost);
			finish();
			break;
		case R.id.junbukbank:
			setResult(mJunbuk);
			finish();
			break;
		case R.id.jejubank:
			setResult(mJeju);
			finish();
			break;
		case R.id.hanabank:
			setResult(mHana);
			finish();
			break;
		case R.id.suhyup:
			setResult(mSuhyup);
			finish();
			break;
		case R.id.nhbank_center:
			setResult(mNHcenter);
			finish();
			break;
		case R.id.saemaulbank:
			setResult(mSaemaul);
			finish();
			break;
		case R.id.standardcharteredbank:
			setResult(mSC);
			finish();
			break;
		case R.id.nhbank_area:
			setResult(mNHarea);
			finish();
			break;
		case R.id.citibank:
			setResult(mCiti);
			finish();
			break;
		}
	}

}
