/*
 * Shows a water-valve screen: a popup lists the user's valves fetched over HTTP, choosing one
 * fills the title, status text and switch image, and the open and close buttons send an operate
 * request. A background thread keeps a socket open, registers with the user id and passes each
 * line it reads to the main-thread handler, which updates the chosen valve's status. The handler
 * ties these paths together: message 1 reloads the list, message 2 applies a pushed status line
 * and message 3 shows the chosen valve. Both HTTP requests encrypt a JSON body with the stored key
 * through ThreeDesTools and post it with the stored name through UrlTool. The list click writes
 * the shared fields that the handler and the operate request read, so a valve must be chosen
 * before open or close carries a device id.
 */
package com.welnomex.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.IdUtil;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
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

public class WaterWarmActivity extends Activity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_waterwarm);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Screen size is read before init() because init() sizes the popup to a third of each
		// dimension, for example 360 by 640 on a 1080 by 1920 display.
		x = display.getWidth();
		y = display.getHeight();
		// init() must run before socketConnect(), since the socket thread posts messages whose
		// handling touches views that init() looks up.
		init();
		socketConnect();
	}

	private IdUtil idUtil;
	private MyDialog myDialog;
	private SharedPreferences preferences;
	private String sName;
	private String sKey;
	private String sUserId;
	private ImageView iBack;
	private ImageView iSet;
	int x, y;
	PopupWindow popupWindow;
	private ListView listView;
	private ImageView iSwitch;// 开关按钮
	private AnimationDrawable animationDrawable;
	private ObjectAnimator objectAnimator;
	private TextView tTitle, tStatus;
	private Button bOpen, bClose;
	private ImageView iOpen, iClose;

	public void init() {
		myDialog = new MyDialog(this);
		idUtil = new IdUtil(this);
		// Name, key and user id come from the "S" preferences; a missing entry becomes an empty
		// string and is sent in requests as is.
		preferences = getSharedPreferences("S", Activity.MODE_PRIVATE);
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		iBack = idUtil.imageViewId(R.id.waterwarm_back);
		iSet = idUtil.imageViewId(R.id.imageview_waterwarmset);
		iSwitch = idUtil.imageViewId(R.id.imageView_waterwarm_switch);
		iOpen = idUtil.imageViewId(R.id.imageView_waterwarm_open);
		iClose = idUtil.imageViewId(R.id.imageView_waterwarm_close);
		tTitle = idUtil.textViewId(R.id.waterwarm_titlename);
		tStatus = idUtil.textViewId(R.id.textView_waterwarm_status);

		// The popup content is inflated once and reused for every showing, so the list view and
		// its adapter outlive each dismissal.
		vPop = getLayoutInflater().inflate(R.layout.popwindow_reddevicelist,
				null);
		LinearLayout lAdd = (LinearLayout) vPop
				.findViewById(R.id.linearlayout_reddevice_add);
		lAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WaterWarmActivity.this,
						HomeSetAddActivity.class);
				startActivity(intent);
			}
		});
		TextView textView = (TextView) vPop
				.findViewById(R.id.textView_reddevice_add);
		textView.setText("添加水阀设备");
		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);
		popupWindow = new PopupWindow(vPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(x / 3);
		popupWindow.setHeight(y / 3);

		iSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings icon toggles the popup, and each opening sends message 1 so the
				// valve list is fetched again rather than shown from the last load.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
					handler.sendEmptyMessage(1);
				}
			}
		});

		iBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iOpen.setOnClickListener(this);
		iClose.setOnClickListener(this);
	}

	private Socket socket;
	private BufferedReader mReader;
	private BufferedWriter mWriter;
	/**
	 * Loop flag for the socket thread; it is volatile because onDestroy writes it on the main
	 * thread while the socket thread reads it.
	 */
	private volatile boolean b = true;
	private String data = "";

	/**
	 * Maps status codes "0" to "3" onto labels; any other code leaves the text unchanged, and a
	 * null status would throw on equals.
	 */
	private void getStatus(TextView tName, String status) {
		if (status.equals("0")) {
			tName.setText("关闭");
		} else if (status.equals("1")) {
			tName.setText("开启");
		} else if (status.equals("2")) {
			tName.setText("运行中");
		} else if (status.equals("3")) {
			tName.setText("故障");
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The shared list is cleared and the adapter notified before the request, so the
				// popup shows no stale rows while the new list loads.
				listWater.clear();
				if (listView.getAdapter() != null) {
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
				WaterListTask waterListTask = new WaterListTask();
				waterListTask
						.execute("http://home.vendor.example/app/interface/waterValve/quryWaterList");
			} else if (msg.what == 2) {
				String sDevId = "";
				String sInfo = "";
				String data = (String) msg.obj;
				if (!TextUtils.isEmpty(data)) {
					ObjectMapper objectMapper = new ObjectMapper();
					try {
						// The pushed line is read as a JSON object; the loop keeps only its last
						// entry, so with several keys only the final key and value are used.
						Map<?, ?> m = objectMapper.readValue(data, Map.class);
						for (Map.Entry<?, ?> entry : m.entrySet()) {
							sDevId = entry.getKey().toString();
							sInfo = entry.getValue().toString();
						}
						System.out.println(sInfo);
						// Only pushes for the valve chosen in the list change the screen; until a
						// row is clicked sDeviceId is empty and no non-empty key matches.
						if (sDevId.equals(sDeviceId)) {
							// Fixed character positions are read from the value: for "ab3d0" the
							// type is "3" and the status is "0"; a value shorter than five
							// characters throws an index exception that these catches do not
							// cover.
							String sDevType = sInfo.substring(2, 3);
							sStatus = sInfo.substring(4, 5);
							getStatus(tStatus, sStatus);
							// Statuses "2" and "3" update only the text and leave the switch image
							// as it was.
							if (sStatus.equals("0")) {
								iSwitch.setBackgroundResource(R.drawable.waterwarm_flash_06);
							} else if (sStatus.equals("1")) {
								iSwitch.setBackgroundResource(R.drawable.water_anim);
								// The animation is taken from the background just set from
								// water_anim and then started; setting the resource alone does not
								// run it.
								animationDrawable = (AnimationDrawable) iSwitch
										.getBackground();
								animationDrawable.start();
							}
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 3) {
				// Message 3 shows the name and status that the list click copied from the chosen
				// row.
				tTitle.setText(mDevName);// 设备名称
				getStatus(tStatus, sStatus);
				if (sStatus.equals("1")) {
					iSwitch.setBackgroundResource(R.drawable.water_anim);
					animationDrawable = (AnimationDrawable) iSwitch
							.getBackground();
					animationDrawable.start();
				} else if (sStatus.equals("0")) {
					iSwitch.setBackgroundResource(R.drawable.waterwarm_flash_06);
				}
			}
		};
	};
    //设置长连接
	private void socketConnect() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The connect and the reads block, which is why all socket work runs on this
					// separate thread.
					socket = new Socket("socket.vendor.example", 3456);
					mReader = new BufferedReader(new InputStreamReader(
							socket.getInputStream(), "utf-8"));
					mWriter = new BufferedWriter(new OutputStreamWriter(
							socket.getOutputStream(), "utf-8"));
					// The first write registers this phone under the user id; no line terminator
					// is added.
					mWriter.write("{\"type\":\"phone\",\"hostId\":\"" + sUserId
							+ "\"}");
					mWriter.flush();
					// ready() is polled so the flag is checked between reads; while no data
					// arrives the loop spins without sleeping, and readLine() can still wait for a
					// line end.
					while (b) {
						if (mReader.ready()) {
							data = mReader.readLine();
							System.out.println("=========" + data);
							// Each line is handed to the handler as message 2, because views may
							// only be changed on the main thread.
							handler.sendMessage(handler.obtainMessage(2, data));
						}
					}
					// After the flag drops, a close notice is sent before the streams and socket
					// are closed.
					mWriter.write("{\"type\":\"close\"}");
					mWriter.flush();
					mReader.close();
					mWriter.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The finally block closes the socket when an exception cut the normal path
					// short; closing an already closed socket has no effect.
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the socket loop on its next pass, so the thread finishes after
		// the activity is gone.
		b = false;
	}

	/**
	 * 获取水阀设备列表
	 */
	private class WaterListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// The body {"userId": ...} is encrypted with the stored key and posted with the stored
			// name.
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			System.out.println("s3DES" + s3DES);
			String result = "";
			try {
				result = tool
						.getString(
								"http://home.vendor.example/app/interface/waterValve/quryWaterList",
								sName, s3DES);
			} catch (Exception e) {
				// Any failure leaves the result empty, which onPostExecute reports with the
				// timeout toast.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean empty = TextUtils.isEmpty(result);
			if (empty) {
				Toast.makeText(WaterWarmActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
			try {
				if (!empty) {
					JSONObject jsonObject = new JSONObject(result);
					// A reply without "content" throws JSONException, which the catch below logs.
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						Toast.makeText(WaterWarmActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();
					} else {
						String sList = ThreeDesTools.decryptMode(sKey, content);
						System.out.println("list==" + sList);
						// A trimmed length of 2 or less skips "[]", so an empty array adds no rows
						// and sets no adapter.
						if (sList.trim().length() > 2) {
							JSONArray list = new JSONArray(sList);
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = list.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								// Each entry needs all four keys; a missing key throws, stops the
								// loop and skips setting the adapter, leaving the earlier rows in
								// the list.
								map.put("devCtrlId", obj.getString("devCtrlId"));
								map.put("status", obj.getString("status"));
								map.put("devName", obj.getString("devName"));
								map.put("devId", obj.getString("devId"));
								listWater.add(map);
							}
							// A new adapter is built on every load but wraps the same listWater,
							// so the clear in message 1 also empties what it shows.
							myAdapter adapter = new myAdapter(
									WaterWarmActivity.this, listWater);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The click copies the row into the shared fields that message
									// 3 and the operate request read, then closes the popup.
									mDevId = listWater.get(position)
											.get("devCtrlId");
									sStatus = listWater.get(position).get("status");// 开关
									mDevName = listWater.get(position)
											.get("devName");// 设备名称
									sDeviceId = listWater.get(position).get("devId");
									popupWindow.dismiss();
									handler.sendEmptyMessage(3);
								}
							});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Open sends status "1" and close sends "0"; the value stays in mStatus until the next
		// click.
		switch (v.getId()) {
		case R.id.imageView_waterwarm_open:
			mStatus = "1";
			break;
		case R.id.imageView_waterwarm_close:
			mStatus = "0";
			break;
		}
		WaterOperateTask waterOperateTask = new WaterOperateTask();
		waterOperateTask
				.execute("http://home.vendor.example/app/interface/waterValve/operate");
	}

	/**
	 * 获取设备执行结果
	 */
	View vPop, vFoot;
	private class WaterOperateTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog stays up until onPostExecute, which dismisses it after the toast
			// and parse steps on every path, including an empty result or a JSON error.
			myDialog.showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// mDevId is empty until a valve is chosen in the list, and it is sent as is.
			map.put("devId", mDevId);
			map.put("status", mStatus);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			System.out.println("s3DES" + s3DES);
			String result = "";
			try {
				result = tool.getString(
						"http://home.vendor.example/app/interface/waterValve/operate",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean empty = TextUtils.isEmpty(result);
			if (empty) {
				Toast.makeText(WaterWarmActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
			try {
				if (!empty) {
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(jsonObject);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// Both "true" and "false" show the server's msg; any other result value shows
					// nothing.
					if (sResult.equals("true")) {
						Toast.makeText(WaterWarmActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(WaterWarmActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			myDialog.dismissLoadingDialog();
		}
	}

	private UrlTool tool = new UrlTool();
	/**
	 * Shared by reference with the adapter, filled by the list request and cleared by message 1.
	 */
	private List<Map<String, String>> listWater = new ArrayList<Map<String, String>>();
	private class myAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listdata;
		public myAdapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; callers here read rows straight from
			// listWater.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		private ViewHolder holder;
		public class ViewHolder {
			TextView tName;
			ImageView iDel;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the item layout and store the holder as a tag, and reused rows take
			// the holder back from the tag so no lookups repeat.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_device_item, null);
				holder.tName = (TextView) convertView
						.findViewById(R.id.textView_device_item);
				holder.iDel = (ImageView) convertView
						.findViewById(R.id.imageView_device_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String s = listdata.get(position).get("devId");
			String sDevName = listdata.get(position).get("devName");

			holder.tName.setText(sDevName);

			return convertView;
		}
	}

	/**
	 * Selection state shared by the handler and both requests; every field is empty until a list
	 * row is clicked.
	 */
	private String mDevId = "", mStatus = "", mDevName = "", sDeviceId = "",
			sStatus = "";
}
