/*
 * Shows the lift question in the shared request-item layout with no title bar. The confirm button
 * copies both incoming extras into a new result Intent before finishing, so the caller gets back
 * exactly what it sent.
 */
package com.priririx.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priririx.R;

/**
 * Asks whether to lift the upload in the "content_id" extra. Confirming closes with result 4 and
 * hands "boolean" (the free lift) and "content_id" back; closing leaves RESULT_CANCELED.
 */
public class DialogLiftCheck extends Activity{

	/**
	 * The result code callers check to tell a confirmed lift from RESULT_CANCELED (0).
	 * ContentsTest expects this value, 4.
	 */
	private static final int LIFT_ACTIVITY = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android accepts window features only before content is set, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_request_item_activity);

		((TextView) findViewById(R.id.request_item_message)).setText("선택한 자료를 끌어올리시겠습니까?");
		((Button) findViewById(R.id.request_item_ok_button)).setOnClickListener(mConfirmListener);
		((Button) findViewById(R.id.request_item_close_button)).setOnClickListener(mCancelListener);
	}

	private OnClickListener mConfirmListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// Missing extras come back as false and null, so a caller that sent no "boolean" gets
			// false (not free) back.
			data.putExtra("boolean", getIntent().getBooleanExtra("boolean", false));
			data.putExtra("content_id", getIntent().getStringExtra("content_id"));
			setResult(LIFT_ACTIVITY, data);
			finish();
		}
	};

	private OnClickListener mCancelListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
