/*
 * Shows a device's alarm-plan rules fetched with getAlarmPlanConfig and opens the add screen
 * either for a new rule or from a tapped row. The device id arrives in the intent extras and is
 * passed to each add screen started here; item taps also add the row index as "position". The list
 * and its tap handler are set up only when the fetch reports what 0, so until then, or on any
 * other code, the list stays empty.
 */
package com.velvara.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import business.Business;

import com.telberen.client.api.civil.device.GetAlarmPlanConfig.ResponseData.ChannelsElement.RulesElement;
import com.bridator.home.R;

import java.util.List;

//大华报警列表页面
public class dahuaAlarmListActivity extends Activity {

	private ImageView iBack, iAdd;
	private ListView listView;
	private String devId = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dahuaalarmlist);
		
		listView = (ListView) findViewById(R.id.listView_dahuaalarmlist);
		iBack = (ImageView) findViewById(R.id.dahuaalarmlist_back);
		iAdd = (ImageView) findViewById(R.id.imageView_dahuaalarmlist_add);
		
		//获取上一个界面传过来的装置ID
		devId = getIntent().getExtras().getString("devId");

		iBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 添加报警
		iAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(dahuaAlarmListActivity.this, dahuaAlarmAddActivity.class);
				intent.putExtra("devId", devId);
				startActivity(intent);
			}
		});

		// 获取报警列表
		Business.getInstance().getAlarmPlanConfig(devId, new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					List<RulesElement> list = (List<RulesElement>) msg.obj;
					// The adapter keeps a reference to the received list rather than copying it.
					myAdapter adapter = new myAdapter(dahuaAlarmListActivity.this, list);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new OnItemClickListener() {
						// 点击一项将position传给添加页面
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							Intent intent = new Intent(dahuaAlarmListActivity.this, dahuaAlarmAddActivity.class);
							// The tapped index and the device go into the extras.
							intent.putExtra("position", position);
							intent.putExtra("devId", devId);
							startActivity(intent);
						}
					});
				}
			}
		});
	}

	private class myAdapter extends BaseAdapter {
		private List<RulesElement> listdata;
		private Context context;

		public myAdapter(Context context, List<RulesElement> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the rule; the rules are read from listdata.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View converview, ViewGroup arg2) {
			viewHolder holder;
			if (converview == null) {
				converview = LayoutInflater.from(context).inflate(R.layout.item_dahuaalarmlist, null);
				holder = new viewHolder();
				holder.tTime = (TextView) converview.findViewById(R.id.textView_item_dahuaalarmlist_time);
				holder.tWeek = (TextView) converview.findViewById(R.id.textView_item_dahuaalarmlist_week);
				holder.cEnable = (CheckBox) converview.findViewById(R.id.checkBox_item_dahuaalarmlist_enable);
				converview.setTag(holder);
			} else {
				holder = (viewHolder) converview.getTag();
			}
			String sBegin = listdata.get(position).beginTime;
			String sEnd = listdata.get(position).endTime;
			String sPeriod = listdata.get(position).period;
			boolean enable = listdata.get(position).enable;
			// Shows the two times joined by a dash, e.g. "08:00:00-18:00:00", with the period
			// string beneath it.
			holder.tTime.setText(sBegin + "-" + sEnd);
			holder.tWeek.setText(sPeriod);
			// Both branches set the checkbox so a recycled row never keeps the previous rule's
			// state.
			if (enable) {
				holder.cEnable.setChecked(true);
			} else {
				holder.cEnable.setChecked(false);
			}
			return converview;
		}

		/**
		 * Caches the row's three views in the tag so recycled rows skip findViewById.
		 */
		private class viewHolder {
			TextView tTime;
			TextView tWeek;
			CheckBox cEnable;
		}
	}
}
