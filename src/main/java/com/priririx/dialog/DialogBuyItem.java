/*
 * Title-less purchase dialog: a spinner chooses a quantity, a label shows its price, and the buy
 * button sends that quantity through the shared NetProtocol instance. onItemSelected writes
 * buy_count and the buy listener reads it. A successful purchase closes with result code 2, while
 * the close button and the back key close without setting a result.
 */
package com.priririx.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priririx.NetProtocol;
import com.priririx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogBuyItem extends Activity implements OnItemSelectedListener{
	
	/** 아이템 구매 다이얼로그 */
	private Spinner mSpinner;
	private TextView mItem_pay;
	/**
	 * Quantity strings sent to the server, indexed by spinner position. The buy_item array must
	 * list its entries in this same order and have no more than four, or items[position] goes out
	 * of range.
	 */
	private String[] items = {"0", "10", "50", "100"};
	private String buy_count;
	private Button mBuy_button;
	private Button mClose_button;
	private NetProtocol mNetProtocol = null;
	private String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_buy_item_activity);
		mNetProtocol = NetProtocol.getInstance();
		/** UI위젯 초기화 */
		mSpinner = (Spinner) findViewById(R.id.spinner1);
		mBuy_button = (Button) findViewById(R.id.buy_button);
		mClose_button = (Button) findViewById(R.id.close_button);
		mItem_pay = (TextView) findViewById(R.id.item_pay);
		
		mBuy_button.setOnClickListener(mBuyClickListener);
		mClose_button.setOnClickListener(mFinishClickListener);
		mSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<?> mArray = ArrayAdapter.createFromResource(this, R.array.buy_item, R.layout.spinner_listview);
		mArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mArray);
	}
	
	OnClickListener mBuyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Quantity "0" (position 0) is refused with a toast, and nothing is sent.
			if(buy_count.equalsIgnoreCase("0")){
				Toast.makeText(getApplicationContext(), "아이템을 선택하여 주십시요.", Toast.LENGTH_SHORT).show();
			}else{
				// The reply must be a JSON object whose clientItemBuy object holds message and
				// itemBuyStatus. Otherwise the JSONException is only printed and the dialog stays
				// open.
				result = mNetProtocol.sendBuyItem(buy_count);
				try {
					JSONObject jObject = new JSONObject(result);
					String message = jObject.getJSONObject("clientItemBuy").getString("message");
					boolean status = jObject.getJSONObject("clientItemBuy").getBoolean("itemBuyStatus");
					
					message = message.startsWith("정상")? "아이템구입이 완료 되었습니다." : message;
					
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					
					// 아이템 구매성공인 경우
					if(status){
						// A result is set only here; when itemBuyStatus is false, the toast shows
						// and the dialog stays open.
						setResult(2);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	OnClickListener mFinishClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without setResult, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Example: position 2 sets buy_count to "50" and the price label to "10,000".
		buy_count = items[position];

		switch (position){
		case 0:
			mItem_pay.setText("0");
			break;
		case 1:
			mItem_pay.setText("2000");
			break;
		case 2:
			mItem_pay.setText("10,000");
			break;
		case 3:
			mItem_pay.setText("20,000");
			break;
		}
	    ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);  
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
