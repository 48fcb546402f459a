package com.velvara.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import business.Business;

import com.bridator.home.R;
import com.velvara.hsviewclientsdkdemo.mediaplay.MediaPlayActivity;

import java.util.List;

//大华录像回放页面：设备录像(type "local")或云录像(type "cloud")
public class dahuaCloudActivity extends Activity {
	private String id, type, uuid, title;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dahuacloud);

		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		uuid = getIntent().getStringExtra("uuid");
		title = getIntent().getStringExtra("MEDIA_TITLE");
		((TextView) findViewById(R.id.textView_dahuacloud_title)).setText(title);
		findViewById(R.id.dahuacloud_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView_dahuacloud);
		listView.setEmptyView(findViewById(R.id.textView_dahuacloud_empty));

		// 获取录像列表
		Business.getInstance().getRecords(id, type, new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					final List<String> records = (List<String>) msg.obj;
					listView.setAdapter(new ArrayAdapter<String>(dahuaCloudActivity.this,
							android.R.layout.simple_list_item_1, records));
					// 点击一条录像，回放
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
							Intent intent = new Intent(dahuaCloudActivity.this, MediaPlayActivity.class);
							intent.putExtra("IS_VIDEO_ONLINE", false);
							intent.putExtra("MEDIA_PLAY_CHANNEL_ID", uuid);
							intent.putExtra("MEDIA_TITLE", title);
							intent.putExtra("record", records.get(position));
							startActivity(intent);
						}
					});
				} else {
					Log.d("record", "加载录像失败。错误码" + msg.arg1);
				}
			}
		});
	}
}
