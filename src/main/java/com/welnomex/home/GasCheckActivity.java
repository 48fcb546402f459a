/*
 * Shows gas-detector readings for a device picked from a popup list, and lets the user ask the
 * server to test that device. Login values are read once from shared preferences in init. Each
 * request body is a small JSON object encrypted with ThreeDesTools under sKey and sent with sName
 * through UrlTool on a background thread. Replies come back to the UI thread as Handler messages.
 * Opening the list sends message 1 to the activity handler, which clears the list and calls
 * getDeviceList. Picking a row fills the labels and bars and sets mDevId, which the test button
 * needs before testDevice can run.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;
import com.welnomex.tool.VerticalProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasCheckActivity extends Activity implements View.OnClickListener {

	private LinearLayout lMenu;
	private ImageView iBack, iList;
	private Button bTest;
	private TextView tName, tCoalGas, tNaturalGas, tLpGas;
	private PopupWindow popupWindow, popupWindowMenu;
	private View vPop, vFoot;
	private TextView tAdd, tSet;
	private ListView listView;
	private MyAdapter adapter;
	private UrlTool tool = new UrlTool();
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SharedPreferences preferences;
	/**
	 * Read once in init; sKey encrypts every request body and decrypts the device list content,
	 * and sName goes with every request.
	 */
	private String sName, sKey, sUserId, sHostId;

	/**
	 * Readings of the device last picked in the popup list; mDevId stays empty until a row is
	 * clicked, and the test button checks for that.
	 */
	private String mDevId = "", mDevName = "", mCoalGas = "", mNaturalGas = "",
			mLpGas = "";

	private VerticalProgressBar vCoalGas, vNaturalGas, vLpGas;

	private String s3DES;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_gascheck);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// x and y must be set before initPopDevice runs, because it sizes the device popup to a
		// third of each; on a 1080 by 1920 display the popup is 360 by 640 pixels.
		x = display.getWidth();
		y = display.getHeight();
		
		init();
		initPopDevice();
	}

	/**
	 * Screen width and height in pixels, set in onCreate.
	 */
	int x, y;

	private void init() {
		// Empty strings are the defaults, so a missing value gives an empty name, key or id rather
		// than null.
		preferences = getSharedPreferences("S", MODE_APPEND);
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		sHostId = preferences.getString("hostId", "");

		iBack = (ImageView) findViewById(R.id.gascheck_back);
		iList = (ImageView) findViewById(R.id.imageView_gascheck_devicelist);

		tName = (TextView) findViewById(R.id.gascheck_textName);
		tCoalGas = (TextView) findViewById(R.id.textView_gascheck_coalGas);
		tNaturalGas = (TextView) findViewById(R.id.textView_gascheck_naturalGas);
		tLpGas = (TextView) findViewById(R.id.textView_gascheck_lpGas);

		bTest = (Button) findViewById(R.id.button_gascheck_test);

		lMenu = (LinearLayout) findViewById(R.id.linearlayout_gascheck_menu);
		
		//初始化纵向进度条
		vCoalGas=(VerticalProgressBar)findViewById(R.id.VerticalProgressBar_CoalGas);
		vLpGas=(VerticalProgressBar)findViewById(R.id.VerticalProgressBar_LpGas);
		vNaturalGas=(VerticalProgressBar)findViewById(R.id.VerticalProgressBar_NaturalGas);
		
		
		// All four views report to this activity's onClick, which picks the action by view id.
		lMenu.setOnClickListener(this);
		iBack.setOnClickListener(this);
		iList.setOnClickListener(this);
		bTest.setOnClickListener(this);

	}

	/**
	 * Builds both popups once, the device list dropdown and the bottom menu. Each is focusable and
	 * outside-touchable with a background drawable set, so a touch outside dismisses it.
	 */
	private void initPopDevice() {

		vPop = getLayoutInflater().inflate(R.layout.popwindow_reddevicelist,
				null);
		
		LinearLayout lAdd=(LinearLayout)vPop.findViewById(R.id.linearlayout_reddevice_add);
		
		// The shared list layout has an add row that this screen hides, leaving only the list.
		lAdd.setVisibility(View.GONE);

		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);

		popupWindow = new PopupWindow(vPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(x / 3);
		popupWindow.setHeight(y / 3);

		// 菜单
		View vPop1 = LayoutInflater.from(this).inflate(
				R.layout.popwindow_gascheck_menu, null);

		LinearLayout llAdd = (LinearLayout) vPop1
				.findViewById(R.id.linearlayout_gascheck_popmenu_add);
		LinearLayout lSet = (LinearLayout) vPop1
				.findViewById(R.id.linearlayout_gascheck_popmenu_set);

		// Each menu entry starts another screen and then closes the menu.
		llAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GasCheckActivity.this, HomeSetAddActivity.class);
				startActivity(intent);
				popupWindowMenu.dismiss();
			}
		});
		lSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GasCheckActivity.this,DevLinkAgeActivity.class);//跳转到联动设置界面
				intent.putExtra("type", "13");
				startActivity(intent);
				popupWindowMenu.dismiss();;
			}
		});

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;

		// Full width and placed at the bottom of the root layout by onClick, with a slide-down
		// animation style.
		popupWindowMenu = new PopupWindow(vPop1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		popupWindowMenu.setFocusable(true);
		popupWindowMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindowMenu.setOutsideTouchable(true);
		popupWindowMenu.setAnimationStyle(R.style.popwindow_anim_down);

	}

	/**
	 * Sends {"devId": devId} to the check endpoint. When the reply's result is "true" or "false",
	 * message 2 carries the server's msg text to the caller's handler. A null or blank reply, bad
	 * JSON or any other exception sends 4. Any other result value sends nothing.
	 */
	private void testDevice(final String devId, final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("devId", devId);
				System.out.println(map);

				JSONObject jsonObject = new JSONObject(map);
				System.out.println("jsonObject" + jsonObject);

				String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
				System.out.println("s3DES" + s3DES);
				try {
					String sResult = tool
							.getString(
									"http://server.example/home/interface/devGas/checkGasSurvey",
									sName, s3DES);
					// A blank reply is treated like a network failure and reported as message 4.
					if (sResult == null || sResult.trim().length() == 0)
						handler.sendEmptyMessage(4);
					else {
						JSONObject jsonObject1 = null;
						try {
							jsonObject1 = new JSONObject(sResult);
							Log.d("gascheck", "" + jsonObject1);
							String result = jsonObject1.getString("result");
							String msg = jsonObject1.getString("msg");
							if (result.equals("true")) {
								handler.obtainMessage(2, msg).sendToTarget();
							} else if (result.equals("false")) {

								handler.obtainMessage(2, msg).sendToTarget();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}

			}
		}).start();

	}

	/**
	 * Fetches the gas devices for sUserId and reports through the given handler. It sends 1 when
	 * content is an empty string, and 2 when the decrypted text is two characters or fewer after
	 * trimming. It sends 3 with a list of maps holding devId, status, coalGas, naturalGas, lpGas
	 * and devName. It sends 4 for blank replies, JSON errors and other exceptions.
	 */
	private void getDeviceList(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", sUserId);
				System.out.println(map);

				JSONObject jsonObject = new JSONObject(map);
				System.out.println("jsonObject" + jsonObject);

				String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
				System.out.println("s3DES" + s3DES);
				try {
					String sResult = tool
							.getString(
									"http://server.example/home/interface/devGas/quryGasSurvey",
									sName, s3DES);
					if (sResult == null || sResult.trim().length() == 0)
						handler.sendEmptyMessage(4);
					else {
						JSONObject jsonObject1 = null;
						try {
							jsonObject1 = new JSONObject(sResult);
							String content = jsonObject1.getString("content");
							Log.d("gascheck", "" + jsonObject1);
							if (content.equals(""))
								handler.sendEmptyMessage(1);
							else {

								String sList = ThreeDesTools.decryptMode(sKey,
										content);
								Log.d("gascheck", sList);
								// An empty JSON array "[]" trims to length 2, so it goes to
								// message 2 and is not parsed.
								if (sList.trim().length() > 2) {
									JSONArray array = new JSONArray(sList);
									List<Map<String, String>> items = new ArrayList<Map<String, String>>();
									// getString throws JSONException if any of the six keys is
									// missing from an entry, which drops the whole list and sends
									// 4.
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										Map<String, String> mapItem = new HashMap<String, String>();
										mapItem.put("devId",
												object.getString("devId"));
										mapItem.put("status",
												object.getString("status"));
										mapItem.put("coalGas",
												object.getString("coalGas"));
										mapItem.put("naturalGas",
												object.getString("naturalGas"));
										mapItem.put("lpGas",
												object.getString("lpGas"));
										mapItem.put("devName",
												object.getString("devName"));
										items.add(mapItem);

									}
									Log.d("gascheck", "" + items);
									handler.obtainMessage(3, items).sendToTarget();
								} else {
									Log.d("gascheck", "====");
									handler.sendEmptyMessage(2);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}

					}

				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(4);
				}

			}
		}).start();

	}

	/**
	 * Only message 1 is handled here. It empties the shared list and refreshes any existing
	 * adapter before fetching, so old rows vanish while the request runs. The inner handler is
	 * created on the main thread too, so its callbacks can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				list.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				getDeviceList(new Handler() {

					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						// Message 1 means the server sent empty content, and 2 means it returned
						// no devices.
						if (msg.what == 1) {

							Toast.makeText(GasCheckActivity.this,
									R.string.ToastRecode, Toast.LENGTH_SHORT)
									.show();

						} else if (msg.what == 2) {

							Toast.makeText(GasCheckActivity.this, "没有燃气探测设备",
									Toast.LENGTH_SHORT).show();

						} else if (msg.what == 3) {
							// Each fetch builds a new adapter over the same list object and sets a
							// fresh item listener; the list was cleared at message 1 before these
							// rows were added.
							list.addAll((List<Map<String, String>>) msg.obj);
							adapter = new MyAdapter(GasCheckActivity.this, list);
							listView.setAdapter(adapter);

							listView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// Rows are read from the same list the adapter shows, so the
									// clicked position matches the shown device.
									mDevId = list.get(position).get("devId");
									mDevName = list.get(position).get("devName");
									mCoalGas = list.get(position).get("coalGas");
									mNaturalGas = list.get(position).get(
											"naturalGas");
									mLpGas = list.get(position).get("lpGas");

									tName.setText(mDevName);
									tCoalGas.setText(mCoalGas);
									tNaturalGas.setText(mNaturalGas);
									tLpGas.setText(mLpGas);
									
									// Integer.parseInt requires each reading to be a plain integer
									// string such as "35"; anything else throws
									// NumberFormatException.
									vCoalGas.setProgress(Integer.parseInt(mCoalGas));
									vNaturalGas.setProgress(Integer.parseInt(mNaturalGas));
									vLpGas.setProgress(Integer.parseInt(mLpGas));
									

									// The list closes once a device is chosen, leaving its
									// readings on screen.
									popupWindow.dismiss();

								}
							});

						} else if (msg.what == 4) {
							Toast.makeText(GasCheckActivity.this, "网络连接超时",
									Toast.LENGTH_SHORT).show();
						}
					};
				});
			}

		};
	};
	private int mScreenHeight;

	/**
	 * Shows only devName per row. It keeps a reference to the list it is given, so changes to the
	 * activity's list appear after notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> listdata;
		private ViewHolder holder;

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

		/**
		 * A row is inflated only when no recycled view is passed in, and its views are cached in a
		 * ViewHolder stored as the tag; recycled rows reuse that tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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
			String sDevName = listdata.get(position).get("devName");

			holder.tName.setText(sDevName);

			return convertView;
		}

	}

	public class ViewHolder {
		TextView tName;
		ImageView iDel;

	}

	/**
	 * Handles the back icon, the list icon, the test button and the menu bar by view id; other ids
	 * do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gascheck_back:
			finish();
			break;
		case R.id.imageView_gascheck_devicelist:
			// The list icon toggles the popup; each opening also sends message 1, so the devices
			// are reloaded every time.
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			else {
				popupWindow.showAsDropDown(v);
				handler.sendEmptyMessage(1);
			}
			break;
		case R.id.button_gascheck_test:
			// A test needs a device picked from the list first; until then only a prompt toast
			// shows.
			if (mDevId.equals(""))
				Toast.makeText(GasCheckActivity.this, "选择测试设备",
						Toast.LENGTH_SHORT).show();
			else {
				// Message 2 shows the server's msg text as a toast, and message 4 shows the
				// timeout toast.
				testDevice(mDevId, new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if (msg.what == 2) {
							String sTipMessage = (String) msg.obj;
							Toast.makeText(GasCheckActivity.this, sTipMessage,
									Toast.LENGTH_SHORT).show();

						}
						else if(msg.what==4)
							Toast.makeText(GasCheckActivity.this, "网络连接超时", Toast.LENGTH_SHORT)
							.show();
					};
				});

			}
			break;
		case R.id.linearlayout_gascheck_menu:
			if (popupWindowMenu.isShowing())
				popupWindowMenu.dismiss();
			else {

				// The menu toggles too, and opens at the bottom edge of the screen's root layout.
				popupWindowMenu.showAtLocation(
						(View) findViewById(R.id.Linearlayout_gascheck),
						Gravity.BOTTOM, 0, 0);

			}
			break;
		default:
			break;
		}
	}

}
