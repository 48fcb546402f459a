/*
 * Lists the user's type "8" devices in a bottom popup and, once one is picked, shows its latest
 * air readings as gauges plus a min/max line chart for one metric at a time. onResume starts
 * airListTask. That task sends an encrypted request built from stored login values, decrypts the
 * reply, fills listDevice and wires the popup list. Picking a row stores mDevId and starts
 * airDataTask, whose reply strings sNew, sMin and sMax reach the handler as message 1. The handler
 * parses them, fills the gauges and draws the chart for index. The arrow buttons move index
 * through arrValue and rebuild the chart from the already parsed arrays.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.DevInfo;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirActivity extends Activity {

	private String s3DES;
	/**
	 * sKey encrypts every request body and decrypts every reply; sName is sent with each request.
	 * Both are read from preferences in init and are empty strings if never stored.
	 */
	private String sKey;
	private String sName;
	private String sUserId;
	private SharedPreferences preferences;
	private String sPm25;
	private String sPm10;
	private String sVoc;
	private String sNh3;
	private String sCo2;
	private String sTemp;
	private String sWet;
	private String sO2;
	private UrlTool tool = new UrlTool();
	/**
	 * Each row holds "devName" and "devId". The list is cleared on every onResume and refilled by
	 * airListTask. The adapter and the item click both read it by position.
	 */
	private List<Map<String, String>> listDevice = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	private ListView listView;
	private PopupWindow popupWindow;
	/**
	 * Empty until a popup row is clicked; airDataTask sends whatever value is here as devId.
	 */
	private String mDevId = "";
	private TextView tLineName;
	private AirLineView airLineView = null;
	private ImageView iPre, iNext;
	private TextView tName, tTemp, tWet, tO;
	private LinearLayout lCustomView, lLineName;
	private ProgressBar progPm25, progPm10, progVoc, progNh3, progCo2, progO2;
	private TextView tPm25Level, tPm25Value, tPm10Level, tPm10Value;
	private TextView tVocLevel, tVocValue, tNh3Level, tNh3Value;
	private TextView tCo2Level, tCo2Value, tO2Level, tO2Value;
	private ImageView iList, iBack;
	/**
	 * Parsed once per data load in the handler and kept, so the arrow buttons can redraw other
	 * metrics without a new request.
	 */
	private JSONArray arrayMin, arrayMax;
	private AirActivity activity;
	private TextView tState;
	/**
	 * Raw JSON text written by airDataTask.onPostExecute and parsed later by the handler.
	 */
	private String sNew, sMin, sMax;
	/**
	 * Position in arrValue and arrName of the metric being charted. It ranges from 0 to 6 and is
	 * reset to 0 whenever a device is picked.
	 */
	private int index = 0;

	/**
	 * arrValue and arrName are parallel: the same index gives the JSON field key and its chart
	 * label. For example, index 3 selects "pm25" and the pm2.5 label.
	 */
	private String[] arrValue = { "temp", "humidity", "oxygen", "pm25", "pm10",
			"tvoc", "ammonia" };
	private String[] arrName = { "温度(℃)", "湿度(%)", "氧气(%Vol)", "pm2.5(ug/m³)",
			"pm10(ug/m³)", "挥发性气体(ppm)", "氨气(ppm)" };
	private String sHostId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_air);
		init();
		showPopwindow();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The old rows are cleared and the adapter notified before refetching, so the popup does
		// not show stale devices while the new list loads.
		listDevice.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		airListTask listTask = new airListTask();
		listTask.execute("http://server.example/app/interface/device/list");
	}

	private void showPopwindow() {
		// The popup is built once in onCreate, so listView exists before the list task started in
		// onResume sets its adapter.
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_air, null);

		TextView tAdd = (TextView) view.findViewById(R.id.textView_air_add);
		TextView tSet = (TextView) view.findViewById(R.id.textView_air_set);
		tAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AirActivity.this,
						HomeSetAddActivity.class);

				startActivity(intent);
			}
		});
		tSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AirActivity.this,
						DevLinkAgeActivity.class);
				// "8" matches the device type used in the list request.
				intent.putExtra("type", "8");
				popupWindow.dismiss();
				startActivity(intent);
			}
		});
		listView = (ListView) view.findViewById(R.id.listView_air);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		// Width -1 means match parent, and height is a third of the screen: a 1920-pixel-tall
		// display gives a 640-pixel popup. The last argument makes it focusable.
		popupWindow = new PopupWindow(view, -1, mScreenHeight / 3, true);

		popupWindow.setFocusable(true);
		// A background drawable is what lets setOutsideTouchable dismiss the popup on an outside
		// tap.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_down);
	}

	private int mScreenHeight = 0;
	/**
	 * Only message 1 is handled; airDataTask sends it after storing sNew, sMin and sMax. Any
	 * JSONException is printed and the rest of the update is skipped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					// Reveals the chart area hidden in init. Because index is 0 after a pick, only
					// the next arrow is shown.
					lCustomView.setVisibility(View.VISIBLE);
					lLineName.setVisibility(View.VISIBLE);
					iNext.setVisibility(View.VISIBLE);
					iPre.setVisibility(View.INVISIBLE);
					arrayMin = new JSONArray(sMin);
					arrayMax = new JSONArray(sMax);

					JSONObject objectNew = new JSONObject(sNew);

					String tempNew = objectNew.getString("temp");
					String wetNew = objectNew.getString("humidity");
					String so2New = objectNew.getString("oxygen");
					String snh3New = objectNew.getString("ammonia");
					String spm25New = objectNew.getString("pm25");
					String spm10New = objectNew.getString("pm10");
					String svocNew = objectNew.getString("tvoc");
					String sco2New = objectNew.getString("carbonDioxide");

					objectNew.getString("iaqi");
					String sAirState = objectNew.getString("airState");

					objectNew.getString("mainPollutant");

					Integer.parseInt(so2New);
					int inh3New = Integer.parseInt(snh3New);
					int ipm25New = Integer.parseInt(spm25New);
					int ipm10New = Integer.parseInt(spm10New);
					int ivocNew = Integer.parseInt(svocNew);
					Integer.parseInt(sco2New);

					tState.setText(sAirState);
					tTemp.setText(tempNew + "℃");
					tWet.setText(wetNew + "%");
					tO.setText(so2New + "%Vol");
					// The last-but-one argument is the bar's maximum: 300 for ammonia and 2000 for
					// the others. A pm2.5 of 150 therefore fills 150/2000 = 7.5% of its bar.
					checkValue(inh3New, tNh3Level, tNh3Value, progNh3, 300,
							"nh3");
					checkValue(ipm25New, tPm25Level, tPm25Value, progPm25, 2000,
							"p25");
					checkValue(ipm10New, tPm10Level, tPm10Value, progPm10, 2000,
							"p10");
					checkValue(ivocNew, tVocLevel, tVocValue, progVoc, 2000,
							"voc");

					// Draws the chart for the current index, which the item click has just reset
					// to 0.
					getLineView(arrayMax, arrayMin, index, arrValue,
							tLineName, arrName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	private void init() {
		// Preferences file "S" holds the login values; each field defaults to an empty string if
		// absent.
		preferences = getSharedPreferences("S", Context.MODE_APPEND);
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		sHostId = preferences.getString("hostId", "");
		iPre = (ImageView) findViewById(R.id.imageView_air_line_pre);
		iNext = (ImageView) findViewById(R.id.imageView_air_line_next);
		tLineName = (TextView) findViewById(R.id.textView_air_lineName);
		iBack = (ImageView) findViewById(R.id.air_back);
		iList = (ImageView) findViewById(R.id.imageView_air_devicelist);
		lLineName = (LinearLayout) findViewById(R.id.linearlayout_air_lineName);
		lCustomView = (LinearLayout) findViewById(R.id.linearlayout_air_customview);
		tName = (TextView) findViewById(R.id.air_textName);

		progPm25 = (ProgressBar) findViewById(R.id.progressBar_air_pm25);
		progPm10 = (ProgressBar) findViewById(R.id.progressBar_air_pm10);
		progVoc = (ProgressBar) findViewById(R.id.progressBar_air_voc);

		progNh3 = (ProgressBar) findViewById(R.id.progressBar_air_nh3);
		tTemp = (TextView) findViewById(R.id.textView_air_temp);
		tWet = (TextView) findViewById(R.id.textView_air_wet);
		tO = (TextView) findViewById(R.id.textView_air_o);
		tState = (TextView) findViewById(R.id.textView_air_state);

		tPm25Value = (TextView) findViewById(R.id.textView_air_pm25_value);
		tPm25Level = (TextView) findViewById(R.id.textView_air_pm25_level);
		tPm10Value = (TextView) findViewById(R.id.textView_air_pm10_value);

		tPm10Level = (TextView) findViewById(R.id.textView_air_pm10_level);
		tVocValue = (TextView) findViewById(R.id.textView_air_voc_value);
		tVocLevel = (TextView) findViewById(R.id.textView_air_voc_level);
		tNh3Value = (TextView) findViewById(R.id.textView_air_nh3_value);
		tNh3Level = (TextView) findViewById(R.id.textView_air_nh3_level);

		// The chart and its title stay hidden until the first data load makes them visible.
		lCustomView.setVisibility(View.GONE);
		lLineName.setVisibility(View.GONE);

		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AirActivity.this.finish();

			}
		});

		iList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list button toggles the popup, anchoring it at the bottom of the root
				// layout.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {

					popupWindow.showAtLocation(
							(View) findViewById(R.id.linearlayout_air), Gravity.BOTTOM, 0,
							0);
				}
			}
		});
		iNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stepping forward: reaching 6 (the last of 7 metrics) hides next, and reaching 1
				// shows previous. For example, a click at 5 gives 6 and hides the next arrow.
				index++;
				if (index == arrValue.length - 1) {
					iNext.setVisibility(View.INVISIBLE);
					iPre.setVisibility(View.VISIBLE);
				}
				if (index == 1) {
					iPre.setVisibility(View.VISIBLE);
				}
				// lCustomView is emptied first because getLineView only adds a view, so without
				// this the charts would stack.
				if (airLineView != null) {
					lCustomView.removeAllViews();
				}
				try {
					getLineView(arrayMax, arrayMin, index, arrValue,
							tLineName, arrName);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				System.out.println(index);

			}
		});
		iPre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stepping back: reaching 0 hides previous and shows next. Reaching 5 shows next
				// again, since it was hidden at the last index 6.
				index--;
				if (index == 0) {
					iNext.setVisibility(View.VISIBLE);
					iPre.setVisibility(View.INVISIBLE);
				}
				if (index == 5) {
					iNext.setVisibility(View.VISIBLE);
				}
				if (airLineView != null) {
					lCustomView.removeAllViews();
				}
				try {
					getLineView(arrayMax, arrayMin, index, arrValue,
							tLineName, arrName);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				System.out.println(index);
			}
		});
	}

	/**
	 * Builds two point lists that keep only the chosen field and a formatted createDate. The first
	 * array feeds listMax and the second feeds listMin, and every caller passes arrayMax first. It
	 * then adds a new AirLineView and sets the title. It does not remove older charts, so callers
	 * clear lCustomView first. A missing field throws JSONException.
	 */
	public void getLineView(JSONArray array, JSONArray array2, int id,
			String[] value, TextView tName, String[] arrName)
			throws JSONException {
		List<Map<String, String>> listMin = new ArrayList<Map<String, String>>();
		List<Map<String, String>> listMax = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			String time = jsonObject.getString("createDate");
			String newTime = UrlTool.formatTime(time);
			Map<String, String> map = new HashMap<String, String>();
			map.put(value[id], jsonObject.getString(value[id]));
			map.put("createDate", newTime);
			listMax.add(map);

		}
		for (int i = 0; i < array2.length(); i++) {
			JSONObject jsonObject = array2.getJSONObject(i);
			String time = jsonObject.getString("createDate");
			String newTime = UrlTool.formatTime(time);
			Map<String, String> map = new HashMap<String, String>();
			map.put(value[id], jsonObject.getString(value[id]));
			map.put("createDate", newTime);
			listMin.add(map);

		}

		airLineView = new AirLineView(this, listMax, listMin, value[id]);
		lCustomView.addView(airLineView);
		tName.setText(arrName[id]);
	}

	/**
	 * Shows the reading as text and as bar progress, then swaps in the drawable for the given
	 * type. Max is set before progress because ProgressBar clamps progress to the current max. A
	 * type other than the four handled keeps the current drawable.
	 */
	public void checkValue(int i, TextView tTextView, TextView tTextView2,
			ProgressBar progressBar, int iMax, String type) {

		Rect bound = progressBar.getProgressDrawable().getBounds();
		progressBar.getProgressDrawable().setBounds(bound);
		tTextView2.setText(i + "");
		progressBar.setMax(iMax);
		progressBar.setProgress(i);
		if (type.equals("voc")) {
			progressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.air_progress_voc));
		} else if (type.equals("p25")) {
			progressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.air_progress_pm25));

		} else if (type.equals("p10")) {
			progressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.air_progress_pm10));

		} else if (type.equals("nh3")) {
			progressBar.setProgressDrawable(getResources().getDrawable(
					R.drawable.air_progress_nh3));

		}

	}

	/**
	 * Shows one row per device with its devName. getItem returns the position rather than the row
	 * map, so the click handler reads listDevice directly.
	 */
	private class MyAdapter extends BaseAdapter {

		Context context;
		List<Map<String, String>> listdata;

		public MyAdapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// Uses the usual holder pattern: a recycled row reuses its stored TextView instead of
			// a new lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.popwindow_air_item, null);
				holder = new viewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView_air_item);

				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			String sDevName = listdata.get(position).get("devName");
			holder.textView.setText(sDevName);

			return convertView;
		}

		class viewHolder {
			TextView textView;

		}
	}

	// 获取空气检测数据
	public class airDataTask extends AsyncTask<String, String, String> {
		/**
		 * Sends {"devId": mDevId} encrypted with sKey. If the request throws, the result stays
		 * empty and onPostExecute shows the timeout toast.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("devId", mDevId);

			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			System.out.println("s3DES" + s3DES);
			try {
				result = tool
						.getString(
								"http://server.example/app/interface/airCheck/queryAirCheckData",
								sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null or blank reply is reported as a network timeout.
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(AirActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String content = jsonObject.getString("content");

					// An empty content field shows the ToastRecode message instead of decrypting.
					if (content.equals("")) {
						Toast.makeText(AirActivity.this, R.string.ToastRecode,
								Toast.LENGTH_SHORT).show();

					} else {

						String sList = ThreeDesTools
								.decryptMode(sKey, content);
						// A decrypted body of two characters or fewer, such as "{}", is treated as
						// having no data.
						if (sList.trim().length() <= 2) {
							Toast.makeText(AirActivity.this, "空气质量监测没有数据",
									Toast.LENGTH_SHORT).show();

						} else {
							JSONObject object = new JSONObject(sList);
							sMin = object.getString("min");
							sMax = object.getString("max");
							sNew = object.getString("airCheck");

							System.out.println("max" + sMax);
							System.out.println("min" + sMin);
							System.out.println("new" + sNew);

							// The UI update is handed to the handler, which parses the three
							// stored strings.
							handler.sendEmptyMessage(1);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	// 获取智能设备
	public class airListTask extends AsyncTask<String, Integer, String> {
		/**
		 * Requests the user's devices of type "8" with activity "1", encrypted the same way as
		 * airDataTask.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("type", "8");
			map.put("activity", "1");

			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);

			try {
				result = tool.getString(
						"http://server.example/app/interface/device/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null || result.trim().length() == 0) {
				Toast.makeText(AirActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String content = jsonObject.getString("content");

					if (content.equals("")) {
						Toast.makeText(AirActivity.this, R.string.ToastRecode,
								Toast.LENGTH_SHORT).show();

					} else {

						String sList = ThreeDesTools
								.decryptMode(sKey, content);
						// Same two-character cutoff: an empty array like "[]" falls to the
						// no-device toast.
						if (sList.trim().length() > 2) {

							ObjectMapper objectMapper = new ObjectMapper();
							List<DevInfo> devInfosList = new ArrayList<DevInfo>();
							DevInfo devInfo = new DevInfo();

							// Jackson first reads the list as generic objects. Each one is written
							// back to JSON and re-read as DevInfo, and only devName and devId are
							// kept for the popup.
							List<?> list = objectMapper.readValue(sList,
									List.class);
							for (int i = 0; i < list.size(); i++) {
								String contentResult = objectMapper
										.writeValueAsString(list.get(i));
								devInfo = objectMapper.readValue(
										contentResult, DevInfo.class);
								devInfosList.add(devInfo);
								String devName = devInfosList.get(i)
										.getDevName();
								String devId = devInfosList.get(i).getDevId();
								Map<String, String> map = new HashMap<String, String>();
								map.put("devName", devName);
								map.put("devId", devId);

								listDevice.add(map);

							}
							System.out.println(listDevice);
							// A new adapter and click listener are installed on every successful
							// load, replacing those from the previous onResume.
							adapter = new MyAdapter(AirActivity.this,
									listDevice);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Picking a device clears the old chart, restarts at the first
									// metric, closes the popup and loads that device's data. The
									// arrow visibility is reset later, in the handler.
									if (airLineView != null) {
										lCustomView.removeAllViews();
									}
									index = 0;
									popupWindow.dismiss();
									mDevId = listDevice.get(position).get(
											"devId");

									airDataTask dataTask = new airDataTask();
									dataTask.execute("http://server.example/app/interface/airCheck/queryAirCheckData");
								}

							});

						} else {
							Toast.makeText(AirActivity.this,
									"没有空气质量检测设备,赶紧去添加吧！",
									Toast.LENGTH_SHORT).show();
						}

					}

				} catch (JSONException e) {
					// Parse failures are only printed, so listDevice may keep the rows added
					// before the failure without any adapter being set.
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

}
