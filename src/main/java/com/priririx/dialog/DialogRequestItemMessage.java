/*
 * Title-less dialog that shows one of three string resources, chosen by the code in the "msg"
 * extra, and reports through its result code whether the user confirmed.
 */
package com.priririx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priririx.R;

/**
 * Closes with result 3 on confirm, and with RESULT_CANCELED (the same as back) on close. The
 * "msg" extra is required.
 */
public class DialogRequestItemMessage extends Activity{
	
	private TextView mMessage;
	private Button mConfirm;
	private Button mClose;
	/** REQUEST_ITEM 에서 발생하는 메시지를  보여주는 다이얼로그 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_request_item_activity);

		String msg = getIntent().getExtras().getString("msg");
		mMessage = (TextView) findViewById(R.id.request_item_message);
		mClose = (Button) findViewById(R.id.request_item_close_button);
		mConfirm = (Button) findViewById(R.id.request_item_ok_button);
		mClose.setOnClickListener(mCancelListener);
		mConfirm.setOnClickListener(mConfirmListener);
		
		// Only "01" and "02" select their own texts; any other code, such as "03", falls back to
		// request_buy_msg_lift. The intent must have extras holding "msg", or this comparison is
		// reached with a null and throws.
		if(msg.equalsIgnoreCase("01"))
			mMessage.setText(R.string.request_buy_msg_color);
		else if(msg.equalsIgnoreCase("02"))
			mMessage.setText(R.string.request_buy_msg_bold);
		else
			mMessage.setText(R.string.request_buy_msg_lift);
	}

	private OnClickListener mConfirmListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Code 3 is the only result that differs from the RESULT_CANCELED left by the back
			// key.
			setResult(3);
			finish();
		}
	};	
	
	private OnClickListener mCancelListener = new OnClickListener(){
		@Override
		public void onClick(View v) {			
			setResult(RESULT_CANCELED);
			finish();
		}
	};
}
