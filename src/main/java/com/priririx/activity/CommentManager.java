/*
 * Shows the comments for one content item, given by the "content_id" extra, in a list where a
 * comment can be answered inline. onCreate fetches the list through NetProtocol, drops every
 * thread whose bid appears on an entry whose memo contains "<br>", and binds the rest through
 * ComentListViewAdapter, whose rows are wired up by ViewHolder. A row click sets the static
 * setPosition and answer pair and refreshes the list, so getView opens the answer form on that row
 * and posts SHOW_KEYBOARD through mHandler. Registering a reply sends it, fetches and filters the
 * list again, and clears the pair; closing the form, leaving the screen and hideKeyboard also
 * clear it.
 */
package com.priririx.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.struct.ContentCommentData;
import com.priririx.struct.EditTextClass;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class CommentManager extends Activity {
	
	/**
	 * Message codes for mHandler; SHOW_KEYBOARD is sent from getView when the answer row is bound.
	 */
	private final static int SHOW_KEYBOARD = 1;
	private final static int HIDE_KEYBOARD = 2;
	
	private TextView mComment_title = null;
	private ListView mListView = null;
	private ComentListViewAdapter mAdapter = null;
	private ImageView mTopBtn = null;
	/**
	 * The reply checks treat an entry as already answered when the entry right after it has the
	 * same bid, so they rely on a thread's entries being next to each other in this list.
	 */
	private List<ContentCommentData> mArrayList = new ArrayList<ContentCommentData>();
	private NetProtocol mNetProtocol = null;
	private String content_id = "";
	private ApplicationClass app = null;
	/**
	 * Static answer state shared by all instances. answer is true only while setPosition holds the
	 * row that shows the answer form; both are set together and cleared together by register,
	 * close and hideKeyboard.
	 */
	public static Integer setPosition = null;
	public static boolean answer = false;
	/**
	 * Highlight color for seller replies and for comments by the logged-in user.
	 */
	private String mTextColor = "#395ec4";
	/**
	 * Edit field of the row currently in answer mode, handed to showKeyboard by mHandler.
	 */
	private EditText mAnswerEdit = null;
	private Animation slide_down;
	private Animation slide_up;
	private Animation slide_setting;
	
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.priririx.R.layout.comment_management);
        setActionBar();
        
        app = (ApplicationClass)getApplication();
        
        // The same id is used again to fetch the list after a reply is registered.
        content_id = this.getIntent().getExtras().getString("content_id");
        
        mNetProtocol = NetProtocol.getInstance();
        // A null result is replaced by an empty list, so getCount and the filter below work
        // without null checks.
        mArrayList = mNetProtocol.sendContentCommentData(content_id);
        if (mArrayList == null) mArrayList = new ArrayList<ContentCommentData>();
        
        // Filtering runs before the title is read, so the title comes from the first entry that is
        // kept.
        deleteImageComment();
        
        mComment_title = (TextView) findViewById(com.priririx.R.id.coment_title);
        mListView = (ListView)findViewById(com.priririx.R.id.coment_list_view);
        mTopBtn = (ImageView)findViewById(com.priririx.R.id.top_btn);
        
        // The title comes from the first entry left after filtering; with none left it stays empty.
        if (mArrayList.size() > 0) {
        	mComment_title.setText(Html.fromHtml(mArrayList.get(0).content_title));
        }

        // The top button stays hidden until the list is scrolled away from the first row.
        mTopBtn.setVisibility(View.INVISIBLE);
        
        if( mAdapter == null )
        	mAdapter = new ComentListViewAdapter(this);
  
        mTopBtn.setOnClickListener(onTopClickListener);
        
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(),com.priririx.R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(),com.priririx.R.anim.slide_up);
        slide_setting = AnimationUtils.loadAnimation(getApplicationContext(),com.priririx.R.anim.slide_setting);

        mTopBtn.setVisibility(View.INVISIBLE);
        mTopBtn.startAnimation(slide_setting);
		
		slide_down.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				// Setting it at the start means isShown() reads false at once, so the scroll check
				// does not restart the animation.
				mTopBtn.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		
		slide_up.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				// Set at the start for the same reason as in slide_down.
				mTopBtn.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
        
        // Only scroll-state changes move the button. Back at row 0, a shown button slides down; at
        // any other row, a hidden button slides up. The isShown() check on the button stops each
        // animation from restarting while the button is already in that state.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(view.isShown())
        		{
        			if (view.getFirstVisiblePosition() == 0){
        				if(mTopBtn.isShown()) { 
        					mTopBtn.startAnimation(slide_down);
        				}
        			}
        			else{
        				if(!mTopBtn.isShown()) {
        					mTopBtn.startAnimation(slide_up);  
        					}
        			}
        		}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
        
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * Removes whole threads, not single entries. Each bid whose memo contains "<br>" is collected,
     * then every entry with that bid, compared ignoring case, is removed. For bids [A, A, B] where
     * the first A memo has "<br>", both A entries go and [B] is left. j-- checks again the index
     * that the next entry moved into after a removal; a bid collected twice finds nothing on its
     * second pass.
     */
    private void deleteImageComment(){
    	ArrayList<String> removeBidArray = new ArrayList<String>();
    	for(int i=0;i<mArrayList.size();i++){
    		if(mArrayList.get(i).content_memo.contains("<br>")){
    			removeBidArray.add(mArrayList.get(i).bid);
    		}
    	}
    	for(int i=0;i<removeBidArray.size();i++){
    		for(int j=0;j<mArrayList.size();j++){
    			if(removeBidArray.get(i).equalsIgnoreCase(mArrayList.get(j).bid)){
    				mArrayList.remove(j);
    				j--;
    			}
    		}
    	}
    }
    
    private View.OnClickListener onTopClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			mListView.smoothScrollToPosition(0);
		}
	};
	 
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	 
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// hideKeyboard also resets the static answer state, so a later instance does not start
		// with a row already in answer mode.
		super.onDestroy();
		
		hideKeyboard();
	}
	
@SuppressLint("NewApi")
public void setActionBar( )
{
	// Sets a white bar with the logo icon and an up arrow, and an empty title.
	ActionBar actionBar = getActionBar( );

	actionBar.setTitle("");
	actionBar.setIcon( com.priririx.R.drawable.logo_image );
	actionBar.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	actionBar.setDisplayShowTitleEnabled(true);
	actionBar.setDisplayHomeAsUpEnabled(true);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// The switch matches no item, so every menu item, including the up arrow, clears the answer
	// state and ends the screen with result code 1.
	switch(item.getItemId())
	{
	
	}
	
	hideKeyboard();
	setResult(1);
	finish();
	return super.onOptionsItemSelected(item);
}


	 
/**
 * Holds the views of one recycled row plus the position last bound to it. mClickListener reads
 * mPosition, so a click acts on the entry the row currently shows.
 */
public class ViewHolder
{
	  // 프로필부분
	public RelativeLayout mComentLayout = null;
	public LinearLayout mAnswerLayout = null;
	public RelativeLayout mUserLayout = null;
	public RelativeLayout mSellerLayout = null;
	
	public TextView mUserId = null;
	public TextView mSellerUserId = null;
	public TextView mComent_content = null;
	public ImageView mComent_content_html = null;
	public ImageView mComent_Wifi_Image = null;
	public TextView mSeller_Coment_content = null;
	public Button mComent_answer_button = null;
	public EditText mComent_edit_content = null;
	public Button mComent_reg_button = null;
	public Button mComent_close_button = null;
	public String bid = null;
	public String seq_no = null;
	public Integer mPosition = null;

    View.OnClickListener mClickListener = new View.OnClickListener() 
    { 
    	@Override
    	public void onClick(View v)
    	{
    		switch (v.getId()) 
    		{
    		// 답글달기 버튼
    		case com.priririx.R.id.coment_answer_button:
    			// A reply is refused when the next entry has the same bid. With bids [A, A, B],
    			// row 0 gets the toast; row 2 passes because size 3 is not greater than 3.
    			if( mArrayList.size() > (mPosition+1) && 
    				mArrayList.get(mPosition).bid.equalsIgnoreCase(mArrayList.get(mPosition+1).bid))	
    			{
    				Toast.makeText(getApplicationContext(), "답변글을 2회 이상 쓰실 수 없습니다.", Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
    				setPosition = mPosition;
    				answer = true;
    			}
    			
    			// The refresh runs in both branches and rebinds the visible rows, so getView opens
    			// the form on setPosition.
    			mAdapter.notifyDataSetChanged();
    			break;
    		// 등록
			case com.priririx.R.id.coment_reg_button:
				
				if( mComent_edit_content.getText().toString().equalsIgnoreCase(""))
				{
					Toast.makeText(getApplicationContext(), "댓글 내용을 입력하세요.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The typed text is stored on the entry being answered, and that entry is sent
					// as the reply.
					mArrayList.get(mPosition).comment = mComent_edit_content.getText().toString();
					
					mNetProtocol.sendCommentRegister (mArrayList.get(mPosition));
					// The list is replaced by a new fetch, so old positions now index the new
					// list; answer state is cleared before the refresh so that no row of the new
					// list opens the form.
					mArrayList = mNetProtocol.sendContentCommentData(content_id);
					if (mArrayList == null) mArrayList = new ArrayList<ContentCommentData>();
					deleteImageComment();
					setPosition = null;
					answer = false;
					mAdapter.notifyDataSetChanged();
					hideKeyboard();
				}
				break;
				// 닫기
			case com.priririx.R.id.coment_close_button:
				setPosition = null;
				answer = false;
				mAdapter.notifyDataSetChanged();
				hideKeyboard();
				break;
			case com.priririx.R.id.edit_answer :
				mComent_edit_content.requestFocus();
				break;
			case com.priririx.R.id.coment_content :
				if( mArrayList.size() > (mPosition+1) && 
    				mArrayList.get(mPosition).bid.equalsIgnoreCase(mArrayList.get(mPosition+1).bid))	
    			{
					
    			}
				else
				{
					setPosition = mPosition;
    				answer = true;
				}
				
				mAdapter.notifyDataSetChanged();
				break;		
			case com.priririx.R.id.user_layout :
				if( mArrayList.size() > (mPosition+1) && 
	    				mArrayList.get(mPosition).bid.equalsIgnoreCase(mArrayList.get(mPosition+1).bid))	
	    			{
						
	    			}
					else
					{
						setPosition = mPosition;
	    				answer = true;
					}
				
				mAdapter.notifyDataSetChanged();
				break;		
    		}
    	}
    };
    
    /**
     * These four views get the listener. This runs on every bind and sets the same listener again.
     */
    public void setClickListener()
    {
    	mComent_answer_button.setOnClickListener(mClickListener);
    	mComent_reg_button.setOnClickListener(mClickListener);
    	mComent_close_button.setOnClickListener(mClickListener);
    	mUserLayout.setOnClickListener(mClickListener);
    }
    
}

/**
 * Reads mArrayList on every call instead of keeping its own copy, so replacing the list field and
 * calling notifyDataSetChanged is enough to show new data.
 */
private class ComentListViewAdapter extends BaseAdapter {
	 
	private Context mContext = null;
	 
	public ComentListViewAdapter(Context context) {
	        mContext = context;
	}
	 
	public int getCount() {
		  return mArrayList.size();
	}
	 
	public Object getItem(int position) {
		  return mArrayList.get(position);
	}
	 
	public long getItemId(int position) {
		  // The id is just the position, so ids do not carry over after the list is fetched again.
		  return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		  ViewHolder	holder = null;
		 
	      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	      // A view is inflated only when none is recycled. Its holder is kept as the tag and
	      // reused, so each branch below sets every visibility it relies on.
	      if ( convertView == null ) 
	      {
	    	 convertView = inflater.inflate(com.priririx.R.layout.comment_manager_listview, parent, false);
			 
	    	 holder = new ViewHolder();
	    	 
	    	 holder.mComentLayout = (RelativeLayout)convertView.findViewById(com.priririx.R.id.coment_layout);
	    	 holder.mAnswerLayout = (LinearLayout)convertView.findViewById(com.priririx.R.id.answer_layout);
	    	 holder.mUserLayout = (RelativeLayout)convertView.findViewById(com.priririx.R.id.user_layout);
	    	 holder.mSellerLayout = (RelativeLayout)convertView.findViewById(com.priririx.R.id.seller_layout);
	    	 
	    	 holder.mUserId = (TextView)convertView.findViewById(com.priririx.R.id.user_id);
	    	 holder.mSellerUserId = (TextView)convertView.findViewById(com.priririx.R.id.seller_id);
				 
	    	 holder.mComent_content = (TextView)convertView.findViewById(com.priririx.R.id.coment_content);
	    	 holder.mComent_content_html = (ImageView)convertView.findViewById(com.priririx.R.id.coment_content_html);
	    	 holder.mSeller_Coment_content = (TextView)convertView.findViewById(com.priririx.R.id.seller_coment_content);
	    
	    	 
	    	 holder.mComent_answer_button = (Button)convertView.findViewById(com.priririx.R.id.coment_answer_button);	
	    	 holder.mComent_edit_content = (EditTextClass)convertView.findViewById(com.priririx.R.id.edit_answer);
	    	 holder.mComent_reg_button = (Button)convertView.findViewById(com.priririx.R.id.coment_reg_button);	
	    	 holder.mComent_close_button = (Button)convertView.findViewById(com.priririx.R.id.coment_close_button);
	    	 
	    	 holder.mComent_Wifi_Image = (ImageView)convertView.findViewById(com.priririx.R.id.coment_wifi);
	    	 
	    	 convertView.setTag(holder);
	      } else {
	        holder = (ViewHolder)convertView.getTag();
	      }
	      holder.mPosition = position;
	      
	      
	      // 답변
	      if( answer == true && setPosition == position)
	      {
	    	  // answer is tested first, so the Integer setPosition is unboxed for the comparison
	    	  // only when it has been set.
	    	  holder.mComentLayout.setVisibility(View.VISIBLE);
	    	  holder.mAnswerLayout.setVisibility(View.VISIBLE);
	    	  holder.mSellerLayout.setVisibility(View.INVISIBLE);
	    	  
	    	  holder.mComent_edit_content = (EditText)convertView.findViewById(com.priririx.R.id.edit_answer);
	    	  mAnswerEdit = holder.mComent_edit_content;
	    	  // The keyboard is shown through the handler, after this bind returns. mAnswerEdit holds
	    	  // the field, and showKeyboard empties it each time this row is bound.
	    	  mHandler.sendEmptyMessage(SHOW_KEYBOARD);
	    	  holder.mComent_reg_button.setText("등록");
	    	  holder.mComent_close_button.setText("닫기");
	      }
	      // 일반
	      else
	      {
	    	  holder.mComentLayout.setVisibility(View.VISIBLE);
	    	  holder.mAnswerLayout.setVisibility(View.GONE);
	    	 
	    	  // Entries with uploader_yn "a" show as seller replies: no answer button, the name
	    	  // taken from pay_user of the first entry, and the memo in the highlight color.
	    	  if (mArrayList.get(position).uploader_yn.equalsIgnoreCase("a")) {
	    		  holder.mComent_answer_button.setVisibility(View.INVISIBLE);
		    	 
		    	  holder.mSellerLayout.setVisibility(View.VISIBLE);
		    	  holder.mUserLayout.setVisibility(View.INVISIBLE);
		    	  
		    	  holder.mSellerUserId.setText(mArrayList.get(0).pay_user);
		    	  holder.mSeller_Coment_content.setText(mArrayList.get(position).content_memo);
		    	  holder.mSeller_Coment_content.setTextColor(Color.parseColor(mTextColor));
	    	  } else {
	    		  holder.mSellerLayout.setVisibility(View.INVISIBLE);
		    	  holder.mUserLayout.setVisibility(View.VISIBLE);
		    	  
		    	  // An entry with service_gu "2" shows the coment_wifi image.
		    	  if (mArrayList.get(position).service_gu.equalsIgnoreCase("2")) {
		    		  holder.mComent_Wifi_Image.setVisibility(View.VISIBLE);
		    	  } else {
		    		  holder.mComent_Wifi_Image.setVisibility(View.INVISIBLE); 
		    	  }
		    	  
		    	  // Same next-entry bid test as in the click handler; it hides the answer button
		    	  // on threads that already have a reply.
		    	  if( mArrayList.size() > (position+1) && 
		    			  mArrayList.get(position).bid.equalsIgnoreCase(mArrayList.get(position+1).bid))	
		    	  {
		    		  holder.mComent_answer_button.setVisibility(View.INVISIBLE);
		    	  }
		    	  else
		    	  {
		    		  holder.mComent_answer_button.setVisibility(View.VISIBLE);
		    	  }
	    	  }
	      }
	      // Compared ignoring case. The logged-in user's own comments get the highlight color in
	      // both modes.
	      if( app.getLoginIDData().equalsIgnoreCase(mArrayList.get(position).user_id) )
	      {
	    	  holder.mComent_content.setTextColor(Color.parseColor(mTextColor));
	      }
	      else
	      {
	    	  holder.mComent_content.setTextColor(Color.BLACK);
	      }
	      
	      holder.mUserId.setText(mArrayList.get(position).user_id);
	      holder.mComent_content.setText(mArrayList.get(position).content_memo);
	      holder.setClickListener();
	      return convertView;
	}   
}





/**
 * Created while the activity is constructed, so it handles messages on that thread. SHOW_KEYBOARD
 * reads mAnswerEdit when the message is handled, after the getView that sent it has returned.
 */
private Handler mHandler = new Handler()
{
    public void handleMessage(android.os.Message msg) 
    {
        //UI작업을 한다.
        switch( msg.what )
        {
        case SHOW_KEYBOARD:
	        showKeyboard( mAnswerEdit );
	        break;
        case HIDE_KEYBOARD:
	        hideKeyboard( );
	        break;
        }
    }
};


/**
 * Clears and focuses the field, then asks the input method to show the keyboard. runOnUiThread
 * runs the request at once when already on the UI thread, as it is when mHandler calls this.
 */
public synchronized void showKeyboard(final EditText edit) 
{
	edit.setText("");
	edit.requestFocus();

	Runnable mRun = new Runnable()
    {  
        @Override
        public void run()
        {
        	InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
        	mgr.showSoftInput(edit, InputMethodManager.HIDE_NOT_ALWAYS); 
        }  
    };  
  
   runOnUiThread(mRun);
}

/**
 * Clears the answer state as well as hiding the keyboard, so every caller also closes the form on
 * the next refresh. Hiding needs the focused view's window token; with no focused view, only the
 * state is cleared.
 */
public void hideKeyboard( ) 
{
	setPosition = null;
	answer = false;
	View view = getCurrentFocus();
	InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
	if (view != null) {
		mgr.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	}
}

/**
 * Downloads the image at params[0] and decodes it. Returns null on a malformed URL, on an I/O
 * error, or when BitmapFactory cannot decode the data.
 */
class HtmlImgDownload extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected Bitmap doInBackground(String... params) {

		try {

			URL url = new URL(params[0]);
			URLConnection conn = url.openConnection();
			conn.connect();
			int size = conn.getContentLength();

			// The buffer size is the reported content length, or 8192 when none is reported.
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), size > 0 ? size : 8192);
			Bitmap bit = BitmapFactory.decodeStream(bis);
			bis.close();
			return bit;
		}

		catch (MalformedURLException e) {
			e.printStackTrace();
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}

}
