/*
 * Lets the user build one alarm-plan rule for a device and upload it. Begin and end times come
 * from a bottom popup of three wheels, and the weekdays come from a dialog list with a status flag
 * per day. Both results reach the screen through the field handler, which copies them into sBegin,
 * sEnd and sWeek. onCreate fetches the device's existing rules into listRules. The add button
 * appends the new rule to that same list, sends it as channel "0" through setAlarmPlanConfig, and
 * removes it again if the reply is not a success.
 */
package com.velvara.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import com.guozg.wheelview.views.ArrayWheelAdapter;
import com.guozg.wheelview.views.WheelView;
import com.telberen.client.api.civil.device.SetAlarmPlanConfig.RequestData.ChannelsElement;
import com.telberen.client.api.civil.device.SetAlarmPlanConfig.RequestData.ChannelsElement.RulesElement;
import com.bridator.home.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//大华添加报警页面
public class dahuaAlarmAddActivity extends Activity implements OnClickListener {
	private ImageView iBack;// 添加页面返回键
	private TextView tAdd;// 保存添加的数据
	private CheckBox cEnable;// 是否启用
	private TextView tBeginTime, tEndTime, tWeek;// 开始时间，结束时间，星期
	private LinearLayout lBegin, lEnd, lWeek;
	private WheelView wheelViewLeft, wheelViewMid, wheelViewRight;
	private PopupWindow popupWindow;
	private String[] timeZone = { "上午","下午" };//时间区域
	private String[] timeHourAm = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12" };// 小时
	private String[] timeHourPm = { "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "00" };
	private String[] timeMin = new String[60];// 分
	private String[] weekChinese = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private String[] weekEnglish = { "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday", "Sunday" };
	private myAdapter adapter;
	private Dialog dialog;
	private View pop;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();;
	private List<String> listWeek = new ArrayList<String>();
	private List<RulesElement> listRules = new ArrayList<RulesElement>();;

	private String sBegin = "", sEnd = "", total = "", devId = "", sWeek = "";
	private int position = -1;

	// 选择完时间或星期后，将结果显示在相应textview上
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages 1 and 2 copy the time last built into total (set by the popup's OK button)
			// into the begin or end field and its label.
			if (msg.what == 1) {
				sBegin = total;
				tBeginTime.setText(sBegin);
			} else if (msg.what == 2) {
				sEnd = total;
				tEndTime.setText(sEnd);
			} else if (msg.what == 3) {
				// listWeek's toString gives e.g. "[Monday, Friday]", and dropping the first and
				// last characters leaves "Monday, Friday". An empty selection gives "[]", which
				// becomes "", and the add button then refuses to send.
				String s = listWeek + "";
				sWeek = s.substring(1, s.length() - 1);
				tWeek.setText(sWeek);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dahuaalarmadd);
		
		init();
		initPopwindow();
		
		// Attached after init because init is what finds lWeek, lBegin and lEnd; before it these
		// fields are still null.
		lWeek.setOnClickListener(this);
		lBegin.setOnClickListener(this);
		lEnd.setOnClickListener(this);

		// 从服务器获取报警列表
		Business.getInstance().getAlarmPlanConfig(devId, new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// A what of 0 replaces listRules with the fetched rules, so the later upload
					// sends them together with the new one. On any other code the empty list from
					// the field declaration stays.
					listRules = (List<RulesElement>) msg.obj;

				}
			}
		});
	}

	// 监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_dahuaalarmadd_begin:
			popupWindow.showAtLocation(
					(View) findViewById(R.id.linearlayout_dahuaalarmadd),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// Records which label the popup is serving; the popup's OK button reads it to choose
			// message 1 or 2.
			iFlag = 1;
			break;
		case R.id.linearlayout_dahuaalarmadd_end:
			popupWindow.showAtLocation(
					(View) findViewById(R.id.linearlayout_dahuaalarmadd),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			iFlag = 2;
			break;
		case R.id.linearlayout_dahuaalarmadd_week:
			// Cleared on every opening so OK rebuilds the selection from scratch. The per-row
			// status flags in list are not reset, so earlier ticks are still shown.
			listWeek.clear();
			dialog.setContentView(R.layout.dialog_dahuaalarmaddweek);
			dialog.show();
			ListView listView = (ListView) dialog.findViewById(R.id.listView_dialog_dahuaalarmadd_week);
			TextView tCancel = (TextView) dialog.findViewById(R.id.textView_dialog_dahuaalarmadd_week_cancel);
			TextView tOk = (TextView) dialog.findViewById(R.id.textView_dialog_dahuaalarmadd_week_ok);
			adapter = new myAdapter(this, list);
			listView.setAdapter(adapter);

			// 根据状态完成结果在ListView上状态的显示
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					// Each tap replaces the row's map with a new one whose status is flipped
					// between 0 and 1, keeping week and value, then redraws the rows.
					int status = (Integer) list.get(position).get("status");
					String week = list.get(position).get("week").toString();
					String value = list.get(position).get("value").toString();
					if (status == 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("week", week);
						map.put("status", 1);
						map.put("value", value);
						list.set(position, map);
					} else if (status == 1) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("week", week);
						map.put("status", 0);
						map.put("value", value);
						list.set(position, map);
					}
					adapter.notifyDataSetChanged();
				}
			});

			// 确定，收集选中的星期
			tOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Collects the English value of each row with status 1, in Monday-to-Sunday
					// list order, before message 3 formats them.
					for (int i = 0; i < list.size(); i++) {
						int status = (Integer) list.get(i).get("status");
						if (status == 1) {
							String s = list.get(i).get("value").toString();
							listWeek.add(s);
						}
					}
					dialog.dismiss();
					handler.sendEmptyMessage(3);
				}
			});
			tCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Cancel sends no message, so sWeek and the label keep their previous value
					// even though listWeek was cleared.
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	/** 初始化 */
	@SuppressLint("HandlerLeak")
	private void init() {
		// The launching intent must carry extras, because getExtras is dereferenced directly.
		devId = getIntent().getExtras().getString("devId");/* 获取添加报警时从上一个页面传过来的参数 */
		dialog = new Dialog(this, R.style.Transparent);
		tAdd = (TextView) findViewById(R.id.imageView_dahuaalarmadd_add);
		iBack = (ImageView) findViewById(R.id.dahuaalarmadd_back);
		cEnable = (CheckBox) findViewById(R.id.checkBox_dahuaalarmadd_enable);
		tBeginTime = (TextView) findViewById(R.id.textView_dahuaalarmadd_beginTime);
		tEndTime = (TextView) findViewById(R.id.textView_dahuaalarmadd_endTime);
		tWeek = (TextView) findViewById(R.id.textView_dahuaalarmadd_week);
		lWeek = (LinearLayout) findViewById(R.id.linearlayout_dahuaalarmadd_week);
		lBegin = (LinearLayout) findViewById(R.id.linearlayout_dahuaalarmadd_begin);
		lEnd = (LinearLayout) findViewById(R.id.linearlayout_dahuaalarmadd_end);
		// 返回键，添加页面结束
		iBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 从一开始到最后将数字放在数组里
		for (int i = 0; i < 60; i++) {
			// Zero-pads so that index 7 becomes "07" and 42 stays "42"; a wheel index therefore
			// equals the minute.
			if (i < 10) {
				timeMin[i] = "0" + i;
			} else {
				timeMin[i] = i + "";
			}
		}
		// Builds seven rows with status 0. The Chinese label is shown and the English value is
		// uploaded, paired by index, so both arrays must keep the same length and order.
		for (int i = 0; i < weekChinese.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status", 0);
			map.put("week", weekChinese[i]);
			map.put("value", weekEnglish[i]);
			list.add(map);
		}
		// 是否启动用复选框监听器
		cEnable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Either branch leaves bEnable equal to isChecked.
				if (isChecked) {
					bEnable = isChecked;
				} else {
					bEnable = false;
				}
			}
		});

		// 点击添加按钮，将报警信息添加到服务器
		tAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				System.out.println("period" + sWeek);
				System.out.println("begin" + sBegin);
				System.out.println("end" + sEnd);
				System.out.println("enable" + bEnable);

				// Only channel "0" is sent. Its rules field points at listRules itself, so adding
				// rulesElement to listRules below also puts it into this request.
				List<ChannelsElement> channels = new ArrayList<ChannelsElement>();
				ChannelsElement channelsElement = new ChannelsElement();
				final RulesElement rulesElement = new RulesElement();
				rulesElement.beginTime = sBegin;
				rulesElement.endTime = sEnd;
				rulesElement.enable = bEnable;
				rulesElement.period = sWeek;
				System.out.println(listRules);
				channelsElement.channelId = "0";
				channelsElement.rules = listRules;
				channels.add(channelsElement);

				// All three strings must be non-empty; otherwise nothing is sent and only the
				// failure toast shows.
				if (!sWeek.equals("") && !sBegin.equals("")
						&& !sEnd.equals("")) {
					listRules.add(rulesElement);
					// Disabled until the reply arrives so a second tap cannot submit the same rule
					// again.
					tAdd.setEnabled(false);
					Business.getInstance().setAlarmPlanConfig(devId, channels,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									tAdd.setEnabled(true);
									if (msg.what == 0) {
										Toast.makeText(dahuaAlarmAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
									} else {
										// On failure the rule is taken back out so listRules again
										// matches what was fetched, and a retry does not carry it
										// twice.
										listRules.remove(rulesElement);
										Toast.makeText(dahuaAlarmAddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else {
					Toast.makeText(dahuaAlarmAddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 添加滚轮
	public void initPopwindow() {
		pop = getLayoutInflater().inflate(R.layout.popwindow_modeadd,null);
		popupWindow = new PopupWindow(pop, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		// Focusable together with a non-null background drawable lets a touch outside the popup
		// dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_down);

		wheelViewLeft = (WheelView) pop.findViewById(R.id.wheelview_left);
		wheelViewMid = (WheelView) pop.findViewById(R.id.wheelview_mid);
		wheelViewRight = (WheelView) pop.findViewById(R.id.wheelview_right);
		wheelViewLeft.setAdapter(new ArrayWheelAdapter<String>(timeZone));
		// The middle wheel always shows the AM hours, but its index 0 to 11 is reused for
		// timeHourPm, which also has twelve entries.
		wheelViewMid.setAdapter(new ArrayWheelAdapter<String>(timeHourAm));
		wheelViewRight.setAdapter(new ArrayWheelAdapter<String>(timeMin));

		// 取消按钮，关闭滚轮弹窗
		Button bCancel = (Button) pop.findViewById(R.id.button_cancel);
		// 确定按钮，确定选择的时间
		Button bOk = (Button) pop.findViewById(R.id.button_ok);

		bCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 发送消息到handler
		bOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int left = wheelViewLeft.getCurrentItem();
				int mid = wheelViewMid.getCurrentItem();
				int right = wheelViewRight.getCurrentItem();

				// Example: left 0, mid 4, right 30 gives "05:30:00". Left 1, mid 11, right 5 gives
				// "00:05:00", because the last PM entry is "00".
				switch (left) {
				case 0:
					total = timeHourAm[mid] + ":" + timeMin[right] + ":00";
					break;
				case 1:
					total = timeHourPm[mid] + ":" + timeMin[right] + ":00";
					break;
				default:
					break;
				}
				popupWindow.dismiss();

				// With iFlag still 0 no message is sent, though total has already been updated.
				switch (iFlag) {
				case 1:
					handler.sendEmptyMessage(1);
					break;
				case 2:
					handler.sendEmptyMessage(2);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Starts false, so a box the user never touches uploads a disabled rule.
	 */
	private boolean bEnable = false;// 启用
	/**
	 * 0 until a time row is tapped, then 1 for begin and 2 for end.
	 */
	private int iFlag = 0;

	/**
	 * Draws the weekday dialog rows from the shared list, whose maps hold week, status and value.
	 */
	private class myAdapter extends BaseAdapter {
		private List<Map<String, Object>> listdata;
		private Context context;

		public myAdapter(Context context, List<Map<String, Object>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the row's map; callers read list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converview, ViewGroup arg2) {
			viewHolder holder;
			if (converview == null) {
				holder = new viewHolder();
				converview = LayoutInflater.from(context).inflate(
						R.layout.item_dahuaalarmaddweek, null);
				holder.tName = (TextView) converview
						.findViewById(R.id.textView_item_dahuaalarmaddweek_name);
				holder.iStatus = (ImageView) converview
						.findViewById(R.id.imageView_item_dahuaalarmaddweek_status);
				converview.setTag(holder);
			} else {
				holder = (viewHolder) converview.getTag();
			}
			String week = listdata.get(position).get("week").toString();
			int status = (Integer) listdata.get(position).get("status");
			// Status 0 uses INVISIBLE, so the tick keeps its space. Status 1 shows the tick, so a
			// recycled row never keeps a stale tick for statuses 0 and 1.
			if (status == 0) {
				holder.iStatus.setVisibility(View.INVISIBLE);
			} else if (status == 1) {
				holder.iStatus.setVisibility(View.VISIBLE);
			}
			holder.tName.setText(week);
			return converview;
		}

		private class viewHolder {
			TextView tName;
			ImageView iStatus;
		}
	}
}
