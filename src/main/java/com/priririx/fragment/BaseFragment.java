/*
 * Gives fragments a handler, bound to the looper of the thread that builds the fragment, that
 * turns REFRESHSTART into refreshStart and REFRESHVIEW into refreshView; other codes are ignored.
 */
package com.priririx.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	final public int REFRESHSTART = 0;
	final public int LOGINERROR = 1;
	final public int REFRESHVIEW = 2;
	final public int CONTENTCOUNT = 2;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
	
	/**
	 * Hook for subclasses; empty here.
	 */
	public void refreshView() {
    	
    }
    
	public void refreshStart() {
		
	}
}
