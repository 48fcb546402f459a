/*
 * Edits which valve devices are attached to one device linkage. On create it reads the linkage id
 * from the intent and the name, key and user id from shared preferences, then starts two
 * background requests. The first loads the linkage's current subsidiary devices into devicelist;
 * the second loads the user's devices into listitem as candidates. Each posts a handler message: 2
 * binds devicelist to the list, and 1 fills the popup wheels. The popup's OK button appends a
 * candidate to devicelist, the adapter toggles status or removes rows in that same list, and Save
 * posts the whole list back. Every request body is JSON encrypted with sKey by ThreeDesTools and
 * sent with sName through UrlTool.getString; the response's "content" field is decrypted with the
 * same key.
 */
package com.welnomex.home;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.guozg.wheelview.views.ArrayWheelAdapter;
import com.guozg.wheelview.views.WheelView;
import com.bridator.home.R;
import com.welnomex.HomeInfo.DevInfo;
import com.welnomex.tool.SlideListView2;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasDevLinkAgeActivity extends Activity implements OnClickListener {
	private TextView tBack, tSave;
	private SlideListView2 listView;
	private LinearLayout lAdd;
	private PopupWindow popupWindow;
	private View pop;
	private WheelView wheelViewLeft, wheelViewMid, wheelViewRight;
	private SharedPreferences preferences;
	private UrlTool tool = new UrlTool();
	/**
	 * mDevLinkId comes from the intent extra "id"; sName, sKey and sUserId are read from the "S"
	 * preferences in init, and sKey both encrypts requests and decrypts responses.
	 */
	private String sName, sKey, sUserId, mDevLinkId = "";
	/**
	 * Rows currently linked, each a map with id, devId, devName, status and devType; this one list
	 * is filled by the first request, grown by the popup, edited by the adapter and serialized on
	 * save.
	 */
	private List<Map<String, String>> devicelist = new ArrayList<Map<String, String>>();
	/**
	 * Candidate devices from the device list request, each a map holding only devName and devId.
	 */
	private List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
	private myadapter adapter;
	private String[] arrayRed = { "安全设备" };
	private String[] arrayAir = { "燃气阀门" };
	/**
	 * arrDeviceName and arrDeviceId are parallel arrays built from listitem on message 1, so wheel
	 * index i maps to arrDeviceId[i]; both stay null until then, which the OK button checks.
	 */
	private String[] arrDeviceName = null;
	private String[] arrDeviceId = null;
	private String mDeviceId = "", mDeviceName = "";
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				wheelViewLeft
						.setAdapter(new ArrayWheelAdapter<String>(arrayRed));
				wheelViewMid
						.setAdapter(new ArrayWheelAdapter<String>(arrayAir));
				// Arrays are re-sized to listitem each time; with two candidates both get length
				// 2, the right wheel shows both names, and selection resets to index 0.
				arrDeviceId = new String[listitem.size()];
				arrDeviceName = new String[listitem.size()];
				for (int i = 0; i < listitem.size(); i++) {
					String id = listitem.get(i).get("devId");
					String name = listitem.get(i).get("devName");
					arrDeviceId[i] = id;
					arrDeviceName[i] = name;
				}
				wheelViewRight.setAdapter(new ArrayWheelAdapter<String>(
						arrDeviceName));
				wheelViewRight.setCurrentItem(0);
			} else if (msg.what == 2) {
				System.out.println("devicelist==" + devicelist);
				// The adapter wraps devicelist itself rather than a copy, so its edits change the
				// very list Save sends.
				adapter = new myadapter(GasDevLinkAgeActivity.this, devicelist);
				listView.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gasdevlinkage);
		// init must run first because the tasks read mDevLinkId, sKey and sName; initPopWindow
		// must create the wheels before message 1 can arrive.
		init();
		initPopWindow();

		// Loads the linkage's subsidiary devices; the encrypted request body is {"dlId":
		// mDevLinkId}.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("dlId", mDevLinkId);
				System.out.println(map);
				JSONObject jsonObject = new JSONObject(map);
				String s3DES = ThreeDesTools.encryptMode(sKey,
						String.valueOf(jsonObject));
				System.out.println("s3DES" + s3DES);
				String result = "";
				try {
					// Any exception leaves result as "", which onPostExecute treats like a timeout
					// and shows the network toast.
					result = tool
							.getString(
									"http://homeserver.example/app/interface/devLinkage/subsidiaryList",
									sName, s3DES);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null || (result.trim().length() == 0)) {
					Toast.makeText(GasDevLinkAgeActivity.this, "网络连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String content = json.getString("content");
						// An empty content shows the ToastRecode message; a missing "content" key
						// throws JSONException, which is only printed.
						if (content.equals("")) {
							Toast.makeText(GasDevLinkAgeActivity.this,
									R.string.ToastRecode, Toast.LENGTH_SHORT)
									.show();
						} else {
							String sResult = ThreeDesTools.decryptMode(sKey,
									content);
							// The length check skips "[]" (trimmed length 2), so an empty linkage
							// sends no message 2 and the list stays unbound.
							if (sResult.trim().length() > 2) {
								JSONArray jsonArray = new JSONArray(sResult);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject objectItem = jsonArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("id", objectItem.getString("id"));
									map.put("devId",
											objectItem.getString("devId"));
									map.put("devName",
											objectItem.getString("devName"));
									map.put("status",
											objectItem.getString("status"));
									map.put("devType",
											objectItem.getString("devType"));
									// Every item needs all five keys; a missing one throws,
									// leaving earlier items in devicelist and skipping message 2.
									devicelist.add(map);
								}
								handler.sendEmptyMessage(2);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.execute("http://homeserver.example/app/interface/devLinkage/subsidiaryList");

		// Loads the user's devices of type "11" as candidates; new rows added from the popup also
		// carry devType "11".
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", sUserId);
				map.put("type", "11");
				map.put("activity", "1");
				System.out.println(map);
				JSONObject jsonObject = new JSONObject(map);
				System.out.println("jsonObject" + jsonObject);
				String s3DES = ThreeDesTools.encryptMode(sKey,
						String.valueOf(jsonObject));
				System.out.println("s3DES" + s3DES);
				String result = "";
				try {
					result = tool.getString(
							"http://homeserver.example/app/interface/device/list",
							sName, s3DES);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null || (result.trim().length() == 0)) {
					Toast.makeText(GasDevLinkAgeActivity.this, "网络连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String content = json.getString("content");
						if (content.equals("")) {
							Toast.makeText(GasDevLinkAgeActivity.this,
									R.string.ToastRecode, Toast.LENGTH_SHORT)
									.show();
						} else {
							String sResult = ThreeDesTools.decryptMode(sKey,
									content);
							System.out.println(sResult);
							if (sResult.trim().length() > 2) {
								// Jackson first parses the array into a raw List, then
								// re-serializes each element and reads it back as DevInfo; its
								// getId() becomes the devId of the candidate map.
								ObjectMapper mapper = new ObjectMapper();
								List<DevInfo> devList = new ArrayList<DevInfo>();
								DevInfo devInfo = new DevInfo();
								@SuppressWarnings("rawtypes")
								List list = mapper.readValue(sResult,
										List.class);
								for (int i = 0; i < list.size(); i++) {
									String content1 = mapper
											.writeValueAsString(list.get(i));
									devInfo = mapper.readValue(content1,
											DevInfo.class);
									devList.add(devInfo);
									// devList.get(i) is the DevInfo just added, because devList
									// grows by one per loop pass.
									String id = devList.get(i).getId();
									String name = devList.get(i).getDevName();
									Map<String, String> map = new HashMap<String, String>();
									map.put("devName", name);
									map.put("devId", id);
									listitem.add(map);
								}
								System.out.println("listitem=="
										+ listitem);
								handler.sendEmptyMessage(1);
							} else {
								// With no candidates, message 1 is not sent, so the wheels stay
								// empty and arrDeviceId stays null.
								Toast.makeText(GasDevLinkAgeActivity.this,
										"没有燃气阀门设备", Toast.LENGTH_SHORT)
										.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute("http://homeserver.example/app/interface/device/list");

	}

	private void init() {
		// The intent must carry extras with an "id" string; getExtras() returning null would throw
		// here.
		mDevLinkId = getIntent().getExtras().getString("id");
		preferences = getSharedPreferences("S", MODE_APPEND);
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		tBack = (TextView) findViewById(R.id.gasdevlinkage_back);
		tSave = (TextView) findViewById(R.id.textView_gasdevlinkage_save);
		listView = (SlideListView2) findViewById(R.id.listView_gasdevlinkage);
		listView.initSlideMode(SlideListView2.MOD_RIGHT);
		lAdd = (LinearLayout) findViewById(R.id.linearlayout_gasdevlinkageadd_add);
		tBack.setOnClickListener(this);
		tSave.setOnClickListener(this);
		lAdd.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gasdevlinkage_back:
			finish();
			break;
		// Save sends the whole devicelist, including status toggles, removals and rows added from
		// the popup.
		case R.id.textView_gasdevlinkage_save:
			DevLinkEditTask devLinkEditTask = new DevLinkEditTask();
			devLinkEditTask
					.execute("http://homeserver.example/app/interface/devLinkage/updateDevLinkage");
			break;
		case R.id.linearlayout_gasdevlinkageadd_add:
			// Shows the picker anchored at the bottom centre of the root layout.
			popupWindow.showAtLocation(
					(View) findViewById(R.id.linearlayout_gasdevlinkage),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}

	}

	private void initPopWindow() {
		pop = getLayoutInflater().inflate(R.layout.popwindow_modeadd, null);
		// Focusable and outside-touchable with a background drawable set, so touching outside
		// dismisses the popup.
		popupWindow = new PopupWindow(pop,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_down);
		wheelViewLeft = (WheelView) pop.findViewById(R.id.wheelview_left);
		wheelViewMid = (WheelView) pop.findViewById(R.id.wheelview_mid);
		wheelViewRight = (WheelView) pop.findViewById(R.id.wheelview_right);
		Button bCancel = (Button) pop.findViewById(R.id.button_cancel);
		Button bOk = (Button) pop.findViewById(R.id.button_ok);
		bCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		bOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = wheelViewRight.getCurrentItem();
				// Nothing to pick until the device list has loaded
				if (arrDeviceId == null || index < 0
						|| index >= arrDeviceId.length) {
					return;
				}
				// Example: with the right wheel on index 1, the device id and name both come from
				// slot 1 of the parallel arrays.
				mDeviceId = arrDeviceId[index];
				mDeviceName = arrDeviceName[index];
				// Only add the valve if it is not already linked
				Boolean bCommon = false;
				// Breaks on the first matching devId, so bCommon ends true only when some row
				// already has that device.
				for (int i = 0; i < devicelist.size(); i++) {
					String devId = devicelist.get(i).get("devId");
					if (devId.equals(mDeviceId)) {
						bCommon=true;
						break;
					} else {
						bCommon=false;
					}
				}
				if (!bCommon) {
					// A new row has a null id, as no linkage record exists for it yet, and starts
					// enabled with status "1"; the popup stays open, so several devices can be
					// added in turn.
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", null);
					map.put("devId", mDeviceId);
					map.put("devName", mDeviceName);
					map.put("status", "1");
					map.put("devType", "11");
					devicelist.add(map);
					System.out.println("add===" + devicelist);
					// A fresh adapter over the same devicelist is bound so the new row shows.
					adapter = new myadapter(GasDevLinkAgeActivity.this,
							devicelist);
					listView.setAdapter(adapter);
				} else if (bCommon) {
					Toast.makeText(GasDevLinkAgeActivity.this, "阀门已存在不能添加",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Posts the edited list: devicelist is serialized by Jackson to a JSON array string and placed
	 * as a string value under "subsidiaryDevs" beside "dlId" before encryption.
	 */
	public class DevLinkEditTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "", s = "";
			ObjectMapper mapper = new ObjectMapper();
			try {
				// If serialization fails, s stays "" and that empty string is sent as
				// subsidiaryDevs.
				s = mapper.writeValueAsString(devicelist);
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("dlId", mDevLinkId);
			map.put("subsidiaryDevs", s);
			System.out.println("devicetask=" + map);
			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey,
					String.valueOf(jsonObject));
			try {
				result = tool
						.getString(
								"http://homeserver.example/app/interface/devLinkage/updateDevLinkage",
								sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || (result.trim().length() == 0)) {
				Toast.makeText(GasDevLinkAgeActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					String sResult = json.getString("result");
					String msg = json.getString("msg");
					// On "true" the caller gets RESULT_OK and the activity finishes; any result
					// other than "true" or "false" shows nothing.
					if (sResult.equals("true")) {
						setResult(RESULT_OK);
						finish();
						Toast.makeText(GasDevLinkAgeActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(GasDevLinkAgeActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Holds the list reference it was given, so row edits and removals write straight into
	 * devicelist.
	 */
	private class myadapter extends BaseAdapter {
		private List<Map<String, String>> listdata;
		private Context context;

		public myadapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns the position itself rather than the row map.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses recycled rows through the viewHolder in the view tag and rebinds name, status
		 * drawable and listeners for this position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_airdevlinkage, null);
				holder.tName = (TextView) convertView
						.findViewById(R.id.textView_item_airdevlinkage);
				holder.cStatus = (CheckBox) convertView
						.findViewById(R.id.checkBox_item_airdevlinkage);
				holder.rDel = (RelativeLayout) convertView
						.findViewById(R.id.delete_item_airdevlinkage);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			final String name = listdata.get(position).get("devName");
			String status = listdata.get(position).get("status");
			// Status "0" shows the off background and "1" shows the on background; any other value
			// leaves whatever a recycled row had.
			if (status.equals("0")) {
				holder.cStatus
						.setBackgroundResource(R.drawable.dahua_cameracircleadd_btn_off);
			} else if (status.equals("1")) {
				holder.cStatus
						.setBackgroundResource(R.drawable.dahua_cameracircleadd_btn_on);
			}
			String s = listdata.get(position).get("devId");
			// The delete listener captures this position; notifyDataSetChanged rebinds every
			// visible row, so later rows get listeners for their shifted positions.
			holder.rDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listdata.remove(position);
					notifyDataSetChanged();
				}
			});
			holder.tName.setText(name);
			// Clearing the listener before setChecked stops a recycled view's old listener from
			// rewriting another row's status.
			holder.cStatus.setOnCheckedChangeListener(null);
			holder.cStatus.setChecked(status.equals("1"));
			holder.cStatus
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							String name = listdata.get(position).get("devName");
							String s = listdata.get(position).get("status");
							String id = listdata.get(position).get("devId");
							String linkId = listdata.get(position).get("id");
							String devType = listdata.get(position).get("devType");
							// Replaces the row with a new map that keeps id, devId, devName and
							// devType and sets status to "1" or "0"; notifyDataSetChanged then
							// redraws the on or off background.
							if (arg1) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", linkId);
								map.put("devId", id);
								map.put("devName", name);
								map.put("status", "1");
								map.put("devType", devType);
								listdata.set(position, map);
							} else if (!arg1) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", linkId);
								map.put("devId", id);
								map.put("devName", name);
								map.put("status", "0");
								map.put("devType", devType);
								listdata.set(position, map);
							}
							notifyDataSetChanged();
						}
					});
			return convertView;
		}

		/**
		 * Cached row views, stored in the row's tag so getView skips findViewById on reuse.
		 */
		private class viewHolder {
			TextView tName;
			CheckBox cStatus;
			RelativeLayout rDel;
		}

	}

}
