/*
 * Fetches the notices through NetProtocol's shared instance, shows only their titles in a plain
 * list, and on a tap starts NoticeContentActivity with the tapped notice's id and title as the
 * "notice_id" and "notice_title" extras. The titles are added in the same order as mNoticeList, so
 * a row's position picks the matching NoticeListData directly.
 */
package com.priririx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priririx.NetProtocol;
import com.priririx.R;
import com.priririx.struct.NoticeListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the titles of the service's notices. A tap opens the notice in NoticeContentActivity.
 */
public class NoticeListActivity extends Activity {

	/**
	 * Kept after onCreate so the click listener can map a row position back to its notice. It must
	 * stay in step with the titles given to the adapter.
	 */
	private List<NoticeListData> mNoticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_activity);

		// The list is read once, while the screen is created. An empty result leaves the list with
		// no rows.
		mNoticeList = NetProtocol.getInstance().getNoticeListView();
		List<String> titles = new ArrayList<String>();
		for (NoticeListData data : mNoticeList) {
			titles.add(data.notice_title);
		}

		ListView listView = (ListView) findViewById(R.id.notice_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NoticeListActivity.this, NoticeContentActivity.class);
				// The adapter has no header rows, so position indexes mNoticeList without any
				// offset.
				intent.putExtra("notice_id", mNoticeList.get(position).id);
				intent.putExtra("notice_title", mNoticeList.get(position).notice_title);
				startActivity(intent);
			}
		});
	}
}
