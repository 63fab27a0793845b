/*
 * Title-less notice dialog that shows the "msg" extra of the launching intent and closes with
 * result code 1 when its button is tapped. The intent must carry extras, because getExtras()
 * returns null without them and the lookup would throw. The back key closes the dialog with
 * RESULT_CANCELED.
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

public class DialogLift extends Activity{
	
	private TextView mMessage;
	private Button mConfirm;
	/** LIFT 알림 메시지를  보여주는 다이얼로그 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_lift_activity);
		
		String msg = getIntent().getExtras().getString("msg");
		mMessage = (TextView) findViewById(R.id.lift_message);
		mMessage.setText(msg);
		
		mConfirm = (Button) findViewById(R.id.lift_ok_button);
		mConfirm.setOnClickListener(mOnClickListener);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			setResult(1);
			finish();
		}
	};	
}
