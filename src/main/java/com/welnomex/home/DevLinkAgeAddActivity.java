/*
 * Builds or edits a device linkage: one main device plus a list of subsidiary devices, each with
 * an on/off status. The intent extra "type" picks the mode. "add" loads candidate main devices
 * into the spinner, and "edit" loads the existing subsidiaries of the linkage id passed in. Each
 * server call is an AsyncTask that puts a small map into JSON, encrypts it with ThreeDesTools
 * under the stored key, and sends it with the stored name through UrlTool; the reply is handled on
 * the UI thread. The popup's three wheels (host, device type, device) are filled by HostTask and
 * DeviceTask through handler messages. Chosen devices collect in devicelist, which MyAdapter shows
 * and the save tasks serialize.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.guozg.wheelview.views.ArrayWheelAdapter;
import com.guozg.wheelview.views.OnWheelChangedListener;
import com.guozg.wheelview.views.WheelView;
import com.bridator.home.R;
import com.welnomex.HomeInfo.DevInfo;
import com.welnomex.HomeInfo.HostInfo;
import com.welnomex.tool.SlideListView2;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter and the tasks are inner classes, so they read and write this activity's fields
 * directly. Each doInBackground reads those fields on a worker thread, so a request carries the
 * values current when the task runs, not when it was created.
 */
public class DevLinkAgeAddActivity extends Activity {
	private ToggleButton toggleButton;//开关
	private SlideListView2 slideListView2;
	private Handler handler;
	/**
	 * Shared sender; every task calls getString(url, sName, encryptedPayload) and treats an empty
	 * or null reply as a network timeout.
	 */
	private UrlTool tool = new UrlTool();
	/**
	 * Loaded in init from the preferences file "S"; supplies the name, key and user id used by
	 * every request.
	 */
	private SharedPreferences preferences;
	private MyAdapter adapter;
	private Spinner spinner;
	/**
	 * Parallel to listMainId: spinner position i shows listMainName.get(i) and saves
	 * listMainId.get(i) as the main device.
	 */
	private List<String> listMainName = new ArrayList<String>();
	private List<String> listMainId = new ArrayList<String>();
	/**
	 * mPushMsg holds "0" or "1" from the toggle button and is sent as pushMessage only when a new
	 * linkage is added.
	 */
	private String sName, sKey, sUserId, sFlag = "off",mPushMsg = "0";
	private TextView tBack, tName, tSave;// 返回、标题、保存
	private LinearLayout lAdd;// 模式添加
	private PopupWindow popupWindow;
	/**
	 * Subsidiary devices being edited. Each map has the keys id, devId, devName, status and
	 * devType. An id of null marks an entry that exists only locally, not yet on the server.
	 * MyAdapter holds this same list, so its changes are what the save tasks send.
	 */
	private List<Map<String, String>> devicelist = new ArrayList<Map<String, String>>();
	/**
	 * Host arrays are filled together by HostTask and device arrays by DeviceTask, each pair
	 * aligned by index. Handler message 2 nulls the device arrays before each request, so null
	 * means no device list is loaded.
	 */
	private String[] arrHostName = null, arrHostId = null, arrDeviceName=null,
			arrDeviceId = null;// 主机名称，主机id，设备名称，设备Id
	private int mLeftIndex = 0, mMidIndex = 0, mRightIndex = 0;
	private View pop;
	/**
	 * mHostId and mType are the host and type sent by DeviceTask; the other two hold the wheel
	 * choice being added.
	 */
	private String mHostId = "", mDeviceId = "", mDeviceName = "", mType = "";// 主机id，设备id，设备名称，设备分类
	/**
	 * Middle-wheel labels. Position i maps to arrTypeId[i]. Positions 2 and 5 are the types the
	 * wheels and the OK button refuse to link.
	 */
	private String[] arrType = new String[] { "灯光", "窗帘", "遥控器", "温控器", "插座",
			"人体感应", "声光报警" };
	/**
	 * Type ids aligned by position with arrType, so wheel position 0 sends "1" and position 3
	 * sends "4".
	 */
	private String[] arrTypeId = new String[] { "1", "2", "3", "4", "5", "6",
			"7", "8" };
	/**
	 * Right-wheel content when DeviceTask finds no devices for the chosen host and type.
	 */
	private String[] arrNull = new String[] { "无设备" };
	private String[] arrUnSurpport = new String[] { "不支持" };// 遥控器和人体感应类型时第三个滚轮的显示
	private WheelView wheelViewLeft, wheelViewMid, wheelViewRight;// 3个滚轮
	private String sType = "";
	private String url = "";
	/**
	 * Set from the spinner just before DevLinkAddTask runs.
	 */
	private String mMainDeviceId = "";
	private String mDevLinkId = "";// 联动传过来的联动Id
	/**
	 * Id of the saved subsidiary whose delete was last clicked; DelSubsidiaryTask copies it when
	 * constructed.
	 */
	private String mDelId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_devlinkageadd);
		// init may start tasks that post to handler. Assigning handler later in this method still
		// works, because AsyncTask results run on the main thread only after onCreate returns.
		init();
		initPopwindow();
		
		// 添加点击监听
		lAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// HostTask fills the left wheel asynchronously. The popup is shown right away, and
				// its wheels get content when handler message 1 arrives.
				final String URL = "http://smarthome.example/home/interface/host/list";
				HostTask hostTask = new HostTask();
				hostTask.execute(URL);
				popupWindow.showAtLocation(
						(View) findViewById(R.id.linearlayout_devlinkageadd),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		// Message codes: 1 means the host arrays are ready, 2 reloads devices for the current host
		// and type, and 3 rebuilds the list adapter over devicelist.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					wheelViewLeft
							.setAdapter(new ArrayWheelAdapter<String>(
									arrHostName));
					wheelViewMid
							.setAdapter(new ArrayWheelAdapter<String>(arrType));
					// Takes the wheels' initial positions so the first DeviceTask (message 2
					// below) has a host id and a type to send.
					mHostId = arrHostId[wheelViewLeft.getCurrentItem()];// 从索引也上面获取主机ID
					mType = arrTypeId[wheelViewMid.getCurrentItem()];
					handler.sendEmptyMessage(2);
					// Listeners are added each time message 1 is handled, which happens after
					// every successful HostTask run.
					wheelViewLeft.addChangingListener(new OnWheelChangedListener() {

								@Override
								public void onChanged(WheelView wheel,
										int oldValue, int newValue) {
									// The type is read from the middle wheel. For positions 2 and
									// 5 the right wheel shows "unsupported" and no device request
									// is sent; otherwise the new host triggers a reload.
									int i = wheelViewMid.getCurrentItem();
									mLeftIndex = newValue;
									mHostId = arrHostId[mLeftIndex];
									// 当选择的是遥控器或者人体感应时，不联动它们的配置
									if (i == 2 || i == 5) {
										wheelViewRight
												.setAdapter(new ArrayWheelAdapter<String>(
														arrUnSurpport));
										wheelViewRight.setCurrentItem(0);
									} else {
										handler.sendEmptyMessage(2);
									}
								}
							});
					wheelViewMid
							.addChangingListener(new OnWheelChangedListener() {
								@Override
								public void onChanged(WheelView wheel,
										int oldValue, int newValue) {
									// 点击设备类型执行事件

									mMidIndex = newValue;// 获取点击列表中的当前项
									// Stores the 0-based position in mMidIndex; the OK button
									// later overwrites it with the 1-based type id.
									mType = arrTypeId[mMidIndex];
									if (newValue == 2 || newValue == 5) {
										wheelViewRight
												.setAdapter(new ArrayWheelAdapter<String>(
														arrUnSurpport));
										wheelViewRight.setCurrentItem(0);
									} else {
										handler.sendEmptyMessage(2);
									}
								}
							});
					break;
				case 2:
					// Clearing first means that if the request fails or returns no devices, the OK
					// button sees null and refuses to add.
					arrDeviceName = null;
					arrDeviceId = null;
					final String URL = "http://smarthome.example/home/interface/device/list";
					DeviceTask deviceTask = new DeviceTask();
					deviceTask.execute(URL);
					break;
				case 3:

					// A fresh adapter is built over the same devicelist each time, so any new or
					// removed entries are shown.
					adapter = new MyAdapter(DevLinkAgeAddActivity.this,
							devicelist);
					slideListView2.setAdapter(adapter);
					break;
				default:
					break;
				}
			};
		};

	}

	/**
	 * 初始化
	 */
	public void init() {
		// Missing keys fall back to "", which then goes into the key, name and payload of every
		// request.
		preferences = getSharedPreferences("S", Context.MODE_APPEND);// 用于储存用户名和key通讯加密
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		// The launching intent must carry a "type" extra. With a value other than "add" or "edit",
		// nothing is loaded and save does nothing.
		sType = getIntent().getExtras().getString("type");

		toggleButton = (ToggleButton) findViewById(R.id.toggleButton_devlinkageadd);// 开关
		spinner = (Spinner) findViewById(R.id.spinner_devlinkageadd);
		slideListView2 = (SlideListView2) this
				.findViewById(R.id.listView__devlinkageadd);
		slideListView2.initSlideMode(SlideListView2.MOD_RIGHT);
		lAdd = (LinearLayout) findViewById(R.id.linearlayout_devlinkageadd_add);// 模式添加
		tBack = (TextView) findViewById(R.id.devlinkageadd_back);// 头部返回
		tName = (TextView) findViewById(R.id.textview_devlinkageaddname);
		tSave = (TextView) findViewById(R.id.textView_devlinkageaddsave);
		LinearLayout lMain = (LinearLayout) findViewById(R.id.linearlayout_devlinkageadd_main);
		LinearLayout lPushMsg = (LinearLayout) findViewById(R.id.linearlayout_devlinkageadd_pushmsg);

		// Add mode: BodyResponseTask fills the main-device spinner using the intent's "devType"
		// extra.
		if (sType.equals("add")) {
			final String URL = "http://smarthome.example/home/interface/device/list";
			BodyResponseTask bodyResponseTask = new BodyResponseTask();
			bodyResponseTask.execute(URL);

		} else if (sType.equals("edit")) {
			mDevLinkId = this.getIntent().getExtras().getString("id");
			String devName = this.getIntent().getExtras().getString("devName");
			tName.setText(devName);
			lMain.setVisibility(View.GONE);
			lPushMsg.setVisibility(View.GONE);// 将主设备以及推送信息栏隐藏
			// 获取子设备的信息
			String DevLinkSubsidiaryListURL = "http://smarthome.example/home/interface/devLinkage/subsidiaryList";
			DevLinkSubsidiaryListTask devLinkSubsidiaryListTask = new DevLinkSubsidiaryListTask();
			devLinkSubsidiaryListTask.execute(DevLinkSubsidiaryListURL);
		}

		tSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(sType);
				if (sType.equals("add")) {
					// The spinner returns -1 when it has no selection, for example while its list
					// is still empty because BodyResponseTask has not finished or found nothing.
					int i = spinner.getSelectedItemPosition();// 获取下拉框第几小项
					if (i < 0) {
						Toast.makeText(DevLinkAgeAddActivity.this, "请选择主设备", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mMainDeviceId = listMainId.get(i);// 获取主设备ｉｄ
					final String URL = "http://smarthome.example/home/interface/devLinkage/addDevLinkage";
					DevLinkAddTask devLinkAddTask = new DevLinkAddTask();
					// Sends the main device, the push flag and the whole devicelist as a new
					// linkage.
					devLinkAddTask.execute(URL);
				} else if (sType.equals("edit")) {
					// 通过点击修改按钮
					final String URL = "http://smarthome.example/home/interface/devLinkage/updateDevLinkage";
					DevLinkEditTask devLinkEditTask = new DevLinkEditTask();
					// Sends the whole current devicelist, new entries with null ids included, for
					// the linkage id from the intent.
					devLinkEditTask.execute(URL);
				}

			}
		});

		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Moving the text's gravity left or right shows the switch state; checked
						// stores "1" and unchecked stores "0".
						if (isChecked) {
							toggleButton.setGravity(Gravity.LEFT
									| Gravity.CENTER_VERTICAL);
							mPushMsg = "1";
						} else {
							toggleButton.setGravity(Gravity.RIGHT
									| Gravity.CENTER_VERTICAL);
							mPushMsg = "0";
						}
					}
				});
		
		 /**
		  * 头部按钮
		  */
		 tBack.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 finish();
		 }
		 });
	}

	public void initPopwindow() {
		pop = DevLinkAgeAddActivity.this.getLayoutInflater().inflate(
				R.layout.popwindow_modeadd, null);

		// Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT; the last argument makes the
		// popup focusable.
		popupWindow = new PopupWindow(pop, -1, -2, true);
		// 设置背景
		popupWindow.setFocusable(true);
		// An empty drawable is set as the background so that, together with setOutsideTouchable, a
		// tap outside the popup dismisses it.
		BitmapDrawable bd = new BitmapDrawable(getResources());
		popupWindow.setBackgroundDrawable(bd);// 设置窗口的背景为该背景颜色：全透明
		// 设置点击空白处效果
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_down);
		wheelViewLeft = (WheelView) pop.findViewById(R.id.wheelview_left);
		wheelViewMid = (WheelView) pop.findViewById(R.id.wheelview_mid);
		wheelViewRight = (WheelView) pop.findViewById(R.id.wheelview_right);
		Button bCancel = (Button) pop.findViewById(R.id.button_cancel);
		Button bOk = (Button) pop.findViewById(R.id.button_ok);
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Adds the device chosen on the right wheel to devicelist unless the list is not loaded,
		// the type is refused, or the same devId is already present. A new entry always gets a
		// null id, status "1" and the 1-based type id.
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 确定按钮，进行将滚轮的值放到集合赋的值中去
				// 将wheelview的值和各自的json拿出来输出到listview就行
				Boolean bCommon = false;// 标记该设备是否已经添加过，是否包含在设备集合中
				// Null when DeviceTask has not finished, failed, or found no devices, since
				// message 2 nulls the array and the empty-list branch never refills it.
				if (arrDeviceId == null) {
					Toast.makeText(DevLinkAgeAddActivity.this, "没有设备可以添加", Toast.LENGTH_SHORT)
							.show();
				} else if (wheelViewMid.getCurrentItem() == 2
						|| wheelViewMid.getCurrentItem() == 5) {
					Toast.makeText(DevLinkAgeAddActivity.this, "此类设备暂不支持联动",
							Toast.LENGTH_SHORT).show();
				} else {
					// 设备名称作为后台拿选定项的索引取数据

					mRightIndex = wheelViewRight.getCurrentItem();
					// Example: middle wheel at position 3 gives mMidIndex 4, stored as devType
					// "4", which matches arrTypeId[3].
					mMidIndex = wheelViewMid.getCurrentItem() + 1;// 设备类型id是从1开始的，得到的索引需要加1，索引是从0开始的。
					mDeviceId = arrDeviceId[mRightIndex];
					mDeviceName = arrDeviceName[mRightIndex];
					System.out.println(devicelist);
					System.out.println(mDeviceId);
					// 判断实体集合中是否有相同Id，才进行添加
					if (devicelist.size() > 0) {
						for (int i = 0; i < devicelist.size(); i++) {
							String devId = devicelist.get(i).get("devId");
							System.out.println(devId);
							if (devId.equals(mDeviceId)) {
								bCommon = true;
								break;
							} else {
								bCommon = false;
							}
						}
						System.out.println(bCommon);
						if (bCommon == false) {
							// 如果是（添加事件/修改事件）进来的，点击确定，直接填充
							if (sType.equals("add")) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", null);// 因为是添加到集合里面去的，不需要拿Id，不填充
								map.put("devId", mDeviceId);
								map.put("devName", mDeviceName);
								map.put("status", "1");
								map.put("devType", mMidIndex + "");
								devicelist.add(map);
							} else if (sType.equals("edit")) {
								// 暂存在集合中,不提交
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", null);// 因为是添加到集合里面去的，不需要拿Id，不填充
								map.put("devId", mDeviceId);
								map.put("devName", mDeviceName);
								map.put("status", "1");
								map.put("devType", mMidIndex + "");
								devicelist.add(map);
							}

						} else if (bCommon == true) {
							Toast.makeText(DevLinkAgeAddActivity.this,
									"不能添加相同设备", Toast.LENGTH_SHORT).show();
						}
					} else {
						// 如果是（添加事件/修改事件）进来的，点击确定，直接填充
						if (sType.equals("add")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", null);// 因为是添加到集合里面去的，不需要拿Id，不填充
							map.put("devId", mDeviceId);
							map.put("devName", mDeviceName);
							map.put("status", "1");
							map.put("devType", mMidIndex + "");
							devicelist.add(map);
							

						} else if (sType.equals("edit")) {
							// 当长度是0时候可以直接添加，不进行任何判断。暂不提交
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", null);// 因为是添加到集合里面去的，不需要拿Id，不填充
							map.put("devId", mDeviceId);
							map.put("devName", mDeviceName);
							map.put("status", "1");
							map.put("devType", mMidIndex + "");
							devicelist.add(map);
						}

					}
					// Sent after every accepted pick and after a duplicate warning, so the list is
					// rebuilt either way.
					handler.sendEmptyMessage(3);
				}
			}
		});
	}
	/**
	 * Shows one row per devicelist map with its name, an on or off label, a switch area and a
	 * delete area. Because it keeps the activity's list reference, every change it makes is what
	 * the save tasks send later. getItem returns the position itself.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<Map<String, String>> listdata;
		private Context context;

		public MyAdapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return this.listdata.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder holder = null;

			// Row views are inflated once and their children cached in a viewHolder tag; recycled
			// rows reuse the cached views.
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.modeadditem, null);
				holder.tName = (TextView) convertView
						.findViewById(R.id.textview_modeadditem_name);
				holder.tOn = (TextView) convertView
						.findViewById(R.id.textview_modeadditem_statuson);
				holder.tOff = (TextView) convertView
						.findViewById(R.id.textview_modeadditem_statusoff);
				holder.rSwitch = (RelativeLayout) convertView
						.findViewById(R.id.relativelayout_modeswitch);
				holder.rDel = (RelativeLayout) convertView
						.findViewById(R.id.delete_homeset_modeadd);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			String s = listdata.get(position).get("id");
			final String status = listdata.get(position).get("status");
			String name = listdata.get(position).get("devName");
			System.out.println(status);
			holder.tName.setText(name);
			// Only "0" and "1" change the labels; any other status leaves a recycled row's label
			// visibility as it was.
			if (status.equals("0")) {
				holder.tOn.setVisibility(View.GONE);
				holder.tOff.setVisibility(View.VISIBLE);
			} else if (status.equals("1")) {
				holder.tOff.setVisibility(View.GONE);
				holder.tOn.setVisibility(View.VISIBLE);
			}

			// Listeners are reset on every bind so that each captures the row's current position.
			holder.rDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 没有id的直接从列表移除，有id的请求服务器删除
					String id = listdata.get(position).get("id");
					// A local-only entry (null id) is removed at once. A saved one is deleted on
					// the server first and removed from the list only when DelSubsidiaryTask
					// reports success.
					if (id == null) {
						listdata.remove(position);
						notifyDataSetChanged();
					} else {
						mDelId = id;
						String URL = "http://smarthome.example/home/interface/devLinkage/delDevLinkageSubsidiary";
						DelSubsidiaryTask delSubsidiaryTask = new DelSubsidiaryTask();
						delSubsidiaryTask.execute(URL);
					}

				}
			});

			// The status is flipped by replacing the map at this position with a copy that has the
			// other status; both modes do the same thing. The change stays local until save.
			holder.rSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 情景开关点击事件
					if (sType.equals("add")) {
						String id = listdata.get(position).get("id");
						String state = listdata.get(position).get("status");
						String name = listdata.get(position).get("devName");
						String devId = listdata.get(position).get("devId");
						String devType = listdata.get(position).get("devType");

						if (state.equals("0")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("devId", devId);
							map.put("status", "1");
							map.put("devName", name);
							map.put("devType", devType);
							listdata.set(position, map);
						} else if (state.equals("1")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("devId", devId);
							map.put("status", "0");
							map.put("devName", name);
							map.put("devType", devType);
							listdata.set(position, map);
						}

					} else if (sType.equals("edit")) {
						String id = listdata.get(position).get("id");
						String state = listdata.get(position).get("status");
						String name = listdata.get(position).get("devName");
						String devId = listdata.get(position).get("devId");
						String devType = listdata.get(position).get("devType");

						if (state.equals("0")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("devId", devId);
							map.put("status", "1");
							map.put("devName", name);
							map.put("devType", devType);
							listdata.set(position, map);
						} else if (state.equals("1")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", id);
							map.put("devId", devId);
							map.put("status", "0");
							map.put("devName", name);
							map.put("devType", devType);
							listdata.set(position, map);
						}

					}

					notifyDataSetChanged();
				}

			});

			return convertView;
		}

		public class viewHolder {

			TextView tName, tOff, tOn;
			RelativeLayout rSwitch, rDel;

		}
	}
	
	/**
	 * Fetches the user's hosts for the left wheel. The request payload is {userId}, and success
	 * sends handler message 1.
	 */
	public class HostTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			String s3DES;
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();// 集合map
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jObject = new JSONObject(map);// 数据加密
			s3DES = ThreeDesTools.encryptMode(sKey, jObject + "");// 拼装数据格式
			try {
				// Any exception leaves result as "", which onPostExecute reports as a timeout.
				result = tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((result != null && result.trim().length() != 0)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The reply's "content" holds the encrypted payload; an empty content string
					// is shown as the ToastRecode message.
					String sCode = jsonObject.getString("content");
					if (sCode.equals("")) {
						Toast.makeText(DevLinkAgeAddActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						String sHostList = ThreeDesTools
								.decryptMode(sKey, sCode);
						System.out.println("a||" + sHostList);
						// A decrypted text of two characters or fewer, such as "[]", counts as no
						// hosts.
						if (sHostList.trim().length() > 2) {
							HostInfo hostInfo = new HostInfo();
							System.out.println("==========||||==========");
							List<HostInfo> hostInfoslist = new ArrayList<HostInfo>();
							String contentResult = "";
							ObjectMapper objectMapper = new ObjectMapper();
							System.out.println("====================");
							// Jackson reads a generic list. Each element is written back to a
							// string and read again as HostInfo to get typed getters.
							List<Object> hosts = objectMapper.readValue(
									sHostList, List.class);
							System.out.println("bbbbb==" + hosts.toString());
							System.out.println("aaa==" + hosts.size());
							// Sized to the host count so wheel position i indexes both arrays.
							arrHostName = new String[hosts.size()];
							arrHostId = new String[hosts.size()];
							for (int i = 0; i < hosts.size(); i++) {

								contentResult = objectMapper
										.writeValueAsString(hosts.get(i));
								System.out.println("contentResult"
										+ contentResult);
								hostInfo = objectMapper
										.readValue(contentResult,
												HostInfo.class);
								hostInfoslist.add(hostInfo);
								String sHostId = hostInfoslist.get(i).getHostId();
								String sHostName = hostInfoslist.get(i)
										.getHostName();
								String sIsLive = hostInfoslist.get(i)
										.getIsLive();
								System.out.println("||" + sHostName + "||" + sHostId
										+ "||" + sIsLive);
								arrHostName[i] = sHostName;
								arrHostId[i] = sHostId;
							}
							handler.sendEmptyMessage(1);
						} else {
							Toast.makeText(DevLinkAgeAddActivity.this,
									"当前用户没有主机,赶紧添加吧", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(DevLinkAgeAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads main-device candidates in add mode, sending userId, the intent's "devType" and
	 * activity "1".
	 */
	public class BodyResponseTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String s3DES;
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();// 集合map
			map.put("userId", sUserId);
			map.put("type", getIntent().getStringExtra("devType"));
			map.put("activity", "1");
			System.out.println(map);
			// 数据加密
			JSONObject jObject = new JSONObject(map);
			s3DES = ThreeDesTools.encryptMode(sKey, jObject + "");
			System.out.println("s3DES" + s3DES);
			// 请求

			try {
				result = tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		// 第一次进入
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((result != null && result.trim().length() != 0)) {
				try {
					System.out.println(result);
					JSONObject jsonObject = new JSONObject(result);
					String sJsonobjectResult = jsonObject.getString("content");
					if (sJsonobjectResult.equals("")) {
						Toast.makeText(DevLinkAgeAddActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						String sResult = ThreeDesTools.decryptMode(sKey,
								sJsonobjectResult);
						System.out.println(sResult);
						if (sResult.trim().length() > 2) {
							ObjectMapper objectMapper = new ObjectMapper();
							List<DevInfo> devInfosList = new ArrayList<DevInfo>();

							String contentResult = "";
							DevInfo devInfo = new DevInfo();
							List<Object> list = objectMapper.readValue(sResult,
									List.class);
							for (int i = 0; i < list.size(); i++) {
								contentResult = objectMapper
										.writeValueAsString(list.get(i));
								devInfo = objectMapper.readValue(
										contentResult, DevInfo.class);
								devInfosList.add(devInfo);
								String name = devInfosList.get(i).getDevName();
								String id = devInfosList.get(i).getId();
								
								
								// Appended in matching order, so listMainId and listMainName stay
								// aligned with spinner positions.
								listMainId.add(id);
								listMainName.add(name);
							}
							ArrayAdapter<String> mainDeviceAdapter = new ArrayAdapter<String>(
									DevLinkAgeAddActivity.this,
									android.R.layout.simple_list_item_1,
									android.R.id.text1, listMainName);
							// android.R.id.text1 is the TextView inside simple_list_item_1 that
							// shows each name.
							spinner.setAdapter(mainDeviceAdapter);

						} else {
							Toast.makeText(DevLinkAgeAddActivity.this,
									"没有人体感应设备", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(DevLinkAgeAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Loads devices of type mType on host mHostId into the right wheel. It is started by handler
	 * message 2 whenever the host or a supported type changes.
	 */
	public class DeviceTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			String s3DES;
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();// 集合map
			map.put("userId", sUserId);
			map.put("hostId", mHostId);// 应该是主机地址
			map.put("type", mType);
			map.put("activity", "1");
			System.out.println("devicetask=" + map);
			JSONObject jObject = new JSONObject(map);
			s3DES = ThreeDesTools.encryptMode(sKey, jObject + "");
			try {
				result = tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((result != null && result.trim().length() != 0)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sCode = jsonObject.getString("content");
					if (sCode.equals("")) {
						Toast.makeText(DevLinkAgeAddActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						String sJsonobjectResult = ThreeDesTools.decryptMode(sKey, sCode);
						System.out.println("=" + sJsonobjectResult + "=");
						if (sJsonobjectResult.trim().length() > 2) {
							ObjectMapper objectMapper = new ObjectMapper();
							List<DevInfo> devList = new ArrayList<DevInfo>();

							String contentResult = "";
							DevInfo devInfo = new DevInfo();

							List<Object> list = objectMapper.readValue(
									sJsonobjectResult, List.class);
							// The arrays are allocated only for a non-empty list. An empty reply
							// leaves them null as message 2 set them, so the OK button refuses to
							// add.
							arrDeviceId = new String[list.size()];
							arrDeviceName = new String[list.size()];
							for (int i = 0; i < list.size(); i++) {

								contentResult = objectMapper
										.writeValueAsString(list.get(i));
								devInfo = objectMapper.readValue(
										contentResult, DevInfo.class);
								devList.add(devInfo);
								String id = devList.get(i).getId();
								String name = devList.get(i).getDevName();
								arrDeviceId[i] = id;
								arrDeviceName[i] = name;

							}

							wheelViewRight
									.setAdapter(new ArrayWheelAdapter<String>(
											arrDeviceName));// 滚轮添加适配器
																// 设备名称
							wheelViewRight.setCurrentItem(0);// 设置当前选中项
						} else {
							wheelViewRight
									.setAdapter(new ArrayWheelAdapter<String>(
											arrNull));// 设置显示数组//设备名称
							wheelViewRight.setCurrentItem(0);

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(DevLinkAgeAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 联动添加
	 */
	public class DevLinkAddTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String s3DES;
			String result = "";
			String jsonString = "";
			ObjectMapper objectMapper = new ObjectMapper();

			try {
				// The list of maps becomes a JSON array string, sent as a string value inside the
				// outer JSON. If serialization fails, "" is sent.
				jsonString = objectMapper.writeValueAsString(devicelist);
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Map<String, Object> map = new HashMap<String, Object>();// 集合map
			map.put("userId", sUserId);
			map.put("devId", mMainDeviceId);// 主设备id
			map.put("pushMessage", mPushMsg);
			// A new linkage is saved switched off ("0").
			map.put("status", "0");// 保存后默认为关闭（0）
			map.put("subsidiaryDevs", jsonString);

			System.out.println("devicetask=" + map);
			JSONObject jObject = new JSONObject(map);
			s3DES = ThreeDesTools.encryptMode(sKey, jObject + "");
			try {
				result = tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((result != null && result.trim().length() != 0)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The reply is plain JSON with "result" and "msg". On "true", RESULT_OK is set
					// and the screen closes; the message toast is still shown with this activity
					// as context.
					String sCode = jsonObject.getString("result");
					String sMsg = jsonObject.getString("msg");
					if (sCode.equals("true")) {
						DevLinkAgeAddActivity.this.setResult(RESULT_OK);
						DevLinkAgeAddActivity.this.finish();
						Toast.makeText(DevLinkAgeAddActivity.this, sMsg, Toast.LENGTH_SHORT)
								.show();
					} else if (sCode.equals("false")) {
						Toast.makeText(DevLinkAgeAddActivity.this, sMsg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DevLinkAgeAddActivity.this, "保存失败", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				Toast.makeText(DevLinkAgeAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 联动获取子设备列表
	 */

	public class DevLinkSubsidiaryListTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			String s3DES;
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();// 集合map
			// The only key sent is the linkage id from the intent, passed as "dlId".
			map.put("dlId", mDevLinkId);
			System.out.println(map);
			JSONObject jObject = new JSONObject(map);
			s3DES = ThreeDesTools.encryptMode(sKey, jObject + "");// 拼装数据格式
			System.out.println("s3DES" + s3DES);
			try {
				result = tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		// 第一次进入
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((result != null && result.trim().length() != 0)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResultSgin = jsonObject.getString("content");

					if (sResultSgin.equals("")) {
						Toast.makeText(DevLinkAgeAddActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						String sResult = ThreeDesTools.decryptMode(sKey,
								sResultSgin);
						if (sResult.trim().length() > 2) {
							// Parsed with org.json. If an item lacks any of the five keys,
							// getString throws. Items added before that stay in devicelist, but
							// message 3 is not sent, so they are not shown.
							JSONArray OprateArray = new JSONArray(sResult);
							for (int i = 0; i < OprateArray.length(); i++) {
								JSONObject OprateItem = OprateArray
										.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();// 集合map
								map.put("id", OprateItem.getString("id"));
								map.put("devId", OprateItem.getString("devId"));
								map.put("devName",
										OprateItem.getString("devName"));
								map.put("status",
										OprateItem.getString("status"));
								map.put("devType",
										OprateItem.getString("devType"));
								devicelist.add(map);

							}

							// Message 3 builds the adapter that first shows the loaded rows.
							handler.sendEmptyMessage(3); // 掉用适配器

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(DevLinkAgeAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 联动编辑类
	 */

	public class DevLinkEditTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String s3DES;
			String result = "";
			String jsonString = "";
			ObjectMapper objectMapper = new ObjectMapper();

			try {
				jsonString = objectMapper.writeValueAsString(devicelist);
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Map<String, Object> map = new HashMap<String, Object>();// 集合map
			// Only the linkage id and the serialized list are sent; the main device and push flag
			// are not changeable in edit mode.
			map.put("dlId", mDevLinkId);// 联动Id
			map.put("subsidiaryDevs", jsonString);

			System.out.println("devicetask=" + map);
			JSONObject jObject = new JSONObject(map);
			s3DES = ThreeDesTools.encryptMode(sKey, jObject + "");
			try {
				result = tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((result != null && result.trim().length() != 0)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sCode = jsonObject.getString("result");
					String sMsg = jsonObject.getString("msg");
					if (sCode.equals("true")) {
						DevLinkAgeAddActivity.this.setResult(RESULT_OK);
						DevLinkAgeAddActivity.this.finish();
						Toast.makeText(DevLinkAgeAddActivity.this, sMsg, Toast.LENGTH_SHORT)
								.show();
					} else if (sCode.equals("false")) {
						Toast.makeText(DevLinkAgeAddActivity.this, sMsg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(DevLinkAgeAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 删除联动子设备
	 */

	public class DelSubsidiaryTask extends AsyncTask<String, Integer, String> {
		/**
		 * Copied when the task is created, so a later delete click changing mDelId does not change
		 * which id this task sends or removes.
		 */
		private final String mDlsId = mDelId;// 本次删除的子设备id

		@Override
		protected String doInBackground(String... params) {
			String s3DES;
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();// 集合map
			map.put("dlsId", mDlsId);

			System.out.println("devicetask=" + map);
			JSONObject jObject = new JSONObject(map);
			s3DES = ThreeDesTools.encryptMode(sKey, jObject + "");
			try {
				result = tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((result != null && result.trim().length() != 0)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sCode = jsonObject.getString("result");
					String sMsg = jsonObject.getString("msg");
					if (sCode.equals("true")) {
						for (int i = 0; i < devicelist.size(); i++) {
							// Removes only the first entry whose id matches. String.equals against
							// a null id is false, so local-only entries are skipped.
							if (mDlsId.equals(devicelist.get(i).get("id"))) {
								devicelist.remove(i);
								break;
							}
						}
						// adapter is already set, since the delete click came from one of its
						// rows.
						adapter.notifyDataSetChanged();
						Toast.makeText(DevLinkAgeAddActivity.this, sMsg, Toast.LENGTH_SHORT)
								.show();
					} else if (sCode.equals("false")) {
						Toast.makeText(DevLinkAgeAddActivity.this, sMsg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(DevLinkAgeAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
