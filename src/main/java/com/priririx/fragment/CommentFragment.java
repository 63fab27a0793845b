/*
 * Shows a pull-to-refresh list of comments fetched through NetProtocol, with a scroll-to-top
 * button that slides in once the first row leaves view. Loading starts by sending REFRESHSTART to
 * the inherited handler, which shows the progress bar and runs mRunnable on a new thread; the
 * fetched list is posted back to the handler's thread, stored in mArrayList and drawn by
 * refreshView. mArrayList is shared by refreshView, the adapter and the row click listeners.
 * Tapping a row's button or text opens CommentManager with that comment's id.
 */
package com.priririx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priririx.ApplicationClass;
import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.activity.CommentManager;
import com.priririx.struct.CommentData;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {

    // 댓글 없음 안내글
    private TextView mEmptyComment;

    // 프로그래스바
    private ProgressBar mProgressBar;

    /**
     * Scroll-to-top button, hidden until the list is scrolled past its first row.
     */
    private ImageView mTopBtn;

    // 리스트뷰 어댑터
    private ComentListViewAdapter mAdapter = null;

    // 리스트 데이터
    private List<CommentData> mArrayList = null;

    private PullToRefreshListView mPullRefreshListView;

    private NetProtocol mNetProtocol = null;
    
    /**
     * Kept for reLoginCheck, which mRunnable calls from its worker thread.
     */
    private ApplicationClass app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.comment_fragment, container, false);
        
        app = (ApplicationClass) getActivity().getApplication();

        mEmptyComment = (TextView) v.findViewById(R.id.empty_comment);

        mProgressBar = (ProgressBar) v.findViewById(R.id.comment_loading_progress);

        mTopBtn = (ImageView) v.findViewById(R.id.top_btn);
        mTopBtn.setVisibility(View.INVISIBLE);

        mNetProtocol = NetProtocol.getInstance();

        // The adapter survives a later onCreateView and keeps the context of the first view it was
        // built for.
        if (mAdapter == null) {
            mAdapter = new ComentListViewAdapter(v.getContext());
        }

        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.comment_pull_refresh_list);
        mTopBtn.setOnClickListener(onTopClickListener);

        // Each animation is loaded again on every view creation; the listeners below change the
        // button's visibility when an animation starts.
        slide_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_up);
        slide_setting = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_setting);

        slide_down.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // Setting visibility at the start makes isShown agree at once with the state the
                // scroll listener checks, so the next scroll change does not start the same
                // animation again.
                mTopBtn.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        slide_up.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                mTopBtn.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull takes the same handler path as the first load, so both end in
                // refreshStart.
                mHandler.sendEmptyMessage(REFRESHSTART);
            }
        });
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With the first row at position 0 and the button shown, it slides down; at any
                // other position with the button hidden, it slides up. The isShown checks keep the
                // animation from restarting on every scroll state change.
                if (view.isShown()) {
                    if (view.getFirstVisiblePosition() == 0) {
                        if (mTopBtn.isShown()) {
                            mTopBtn.startAnimation(slide_down);
                        }
                    } else {
                        if (!mTopBtn.isShown()) {
                            mTopBtn.startAnimation(slide_up);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        mTopBtn.setVisibility(View.INVISIBLE);

        // slide_setting has no listener, so the button stays INVISIBLE after it runs.
        mTopBtn.startAnimation(slide_setting);

        // The handler processes this after onCreateView returns, so every view field above is
        // assigned before refreshStart uses them.
        mHandler.sendEmptyMessage(REFRESHSTART);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void refreshStart() {

        // Each call starts a fresh worker thread; the progress bar is hidden again in refreshView.
        mProgressBar.setVisibility(View.VISIBLE);

        Thread thread = new Thread(mRunnable);
        thread.start();
    }

    @Override
    public void refreshView() {
        
        // 이미지 댓글은 목록에서 제외
        try {
            // After a removal, i is stepped back so the item that shifted into slot i is checked
            // too. For example, with [a, img, img, b], removing at i=1 sets i to 0, and the loop
            // checks the second img at i=1 again. A null list or null comment text throws here;
            // the catch lets the method reach the null check below, but rows after a null comment
            // are not filtered.
            for (int i = 0; i < mArrayList.size(); i++) {
                String data = mArrayList.get(i).comment;
                if (data.contains("contents_memo/img/")) {
                    mArrayList.remove(i);
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mProgressBar.setVisibility(View.GONE);

        // A null or empty result is swapped for an empty list so the adapter's getCount can return
        // 0 instead of failing.
        if (mArrayList == null || mArrayList.size() == 0) {
            mArrayList = new ArrayList<CommentData>();
            mEmptyComment.setVisibility(View.VISIBLE);
        } else {
            mEmptyComment.setVisibility(View.INVISIBLE);
            // The item listener is attached only when rows exist; onClickListItem does nothing,
            // since the rows' own views carry the click handling.
            mPullRefreshListView.setOnItemClickListener(onClickListItem);
        }
        // The adapter is set again on each refresh; it reads mArrayList at call time, so the
        // replaced list is what it shows.
        mPullRefreshListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Ends the pull indicator, which is also called after the first automatic load.
        mPullRefreshListView.onRefreshComplete();
    }

    private View.OnClickListener onTopClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // getRefreshableView gives the inner ListView that does the scrolling.
            mPullRefreshListView.getRefreshableView().smoothScrollToPosition(0);
        }
    };

    private AdapterView.OnItemClickListener onClickListItem = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        };
    };

    private Animation slide_down;
    private Animation slide_up;
    private Animation slide_setting;

    /**
     * Every method reads the fragment's current mArrayList rather than a copy, so it must only be
     * called after refreshView has made that list non-null.
     */
    private class ComentListViewAdapter extends BaseAdapter {

        private Context mContext;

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
            // The id is the row position, not the comment's id.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row inflates its layout and caches its child views in a ViewHolder tag; a
            // recycled row reuses the tag and skips the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comment_listview, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mComment_pc_title = (TextView) convertView.findViewById(R.id.comment_pc_title);
                viewHolder.mComment_button = (Button) convertView.findViewById(R.id.comment_button);
                viewHolder.mComment_mobile_layout = (RelativeLayout) convertView
                        .findViewById(R.id.comment_mobile_layout);
                viewHolder.mComment_mobile_image = (ImageView) convertView.findViewById(R.id.comment_mobile_image);
                viewHolder.mComment_mobile_title = (TextView) convertView.findViewById(R.id.comment_mobile_title);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Type "P" in any case shows the single title; any other value shows the mobile
            // layout. A null comment_type throws here.
            if (mArrayList.get(position).comment_type.equalsIgnoreCase("P")) {
                viewHolder.mComment_mobile_layout.setVisibility(View.GONE);
                viewHolder.mComment_pc_title.setVisibility(View.VISIBLE);
                viewHolder.mComment_pc_title.setText(mArrayList.get(position).comment);
            } else {
                viewHolder.mComment_pc_title.setVisibility(View.GONE);
                viewHolder.mComment_mobile_layout.setVisibility(View.VISIBLE);
                viewHolder.mComment_mobile_title.setText(mArrayList.get(position).comment);
            }
            viewHolder.mComment_button.setText("답변");
            // Listeners are set again on every bind, so a recycled row opens the comment at its
            // current position and not the one it first showed.
            viewHolder.mComment_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The three listeners in this method all open CommentManager with the same
                    // extra and request code 0.
                    Intent intent = new Intent(getActivity().getApplicationContext(), CommentManager.class);
                    intent.putExtra("content_id", mArrayList.get(position).id);
                    CommentFragment.this.startActivityForResult(intent, 0);
                }
            });

            viewHolder.mComment_mobile_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), CommentManager.class);
                    intent.putExtra("content_id", mArrayList.get(position).id);
                    CommentFragment.this.startActivityForResult(intent, 0);
                }
            });
            viewHolder.mComment_pc_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), CommentManager.class);
                    intent.putExtra("content_id", mArrayList.get(position).id);
                    CommentFragment.this.startActivityForResult(intent, 0);
                }
            });

            return convertView;
        }
    }

    public class ViewHolder {
        public int mPosition = 0;
        public TextView mComment_pc_title;
        public Button mComment_button;
        public RelativeLayout mComment_mobile_layout;
        public ImageView mComment_mobile_image;
        public TextView mComment_mobile_title;
    }

    /**
     * Runs on a worker thread and only loads the list. The adapter's list is replaced on the UI
     * thread, right before refreshView, so the list view never reads a list it was not told of.
     * When the re-login brings no session, the view is shown as it is instead of loading again.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            // The static session flag decides whether to fetch or to try logging in again first.
            if(ApplicationClass.mUserSession) {
                // The network call runs here on the worker thread, off the handler's thread.
                final List<CommentData> list = mNetProtocol.getRefreshCommentData();
                mHandler.post(new Runnable() {
                    public void run() {
                        mArrayList = list;
                        refreshView();
                    }
                });
            }else {
                app.reLoginCheck();
                // The flag is read again after reLoginCheck, so whether loading starts over
                // depends on what that call left in mUserSession.
                mHandler.sendEmptyMessage(ApplicationClass.mUserSession ? REFRESHSTART : REFRESHVIEW);
            }
        }
    };
}
