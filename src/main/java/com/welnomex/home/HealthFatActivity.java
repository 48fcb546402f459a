/*
 * Loads the user's family members from a server, lets one be picked, and sends that member's sex,
 * height and age to a Bluetooth scale. It then parses the readings the scale broadcasts back,
 * shows weight and a BMI band animation, and can upload the record or delete a member. onCreate
 * encrypts the user id, and HealthFatTask fills the shared `list`. onStart registers the broadcast
 * receiver. On ACTION_CONNECT_SUCCESS the receiver calls sendMsg. On ACTION_READ_DATA it checks
 * the frame with isScaleData, stores it in `msg` and has `handler` parse it into the i* reading
 * fields. Those fields are later read by the save task and the result screen.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenex.bluetoothauotpair.BluetoolUtil;
import com.dornenex.bluetoothauotpair.BluetoothChatService;
import com.dornenex.bluetoothauotpair.PollingUtils;
import com.dornenex.bluetoothauotpair.ScaneBluetoothService;
import com.dornenex.bluetoothauotpair.StringUtils;
import com.dornenex.bluetoothauotpair.TimeService;
import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthFatActivity extends Activity implements OnClickListener {
	/**
	 * Number of loaded family members; it is refreshed from list.size() after loading and after a
	 * delete, and shown in the popup header.
	 */
	private int FamilyCount = 0;
	/**
	 * Row index highlighted by MyAdapter; it starts at 0, is set on a row click, and is set to -1
	 * when the selected member is deleted, so no row is highlighted.
	 */
	private int cur_pos = 0;
	/**
	 * Id of the selected member; the empty string means nobody is selected, which the save and
	 * result buttons check.
	 */
	private String sId = "";
	private UrlTool urlTool = new UrlTool();
	/**
	 * Last scale frame as hex text that passed isScaleData; the receiver writes it and `handler`
	 * reads it.
	 */
	private String msg = "";
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();// 家庭成员列表
	private ListView listView;
	private SharedPreferences preferences;
	private TextView tTime, tName, tWeight;
	private ImageView iBlueTooth, iMenber, iHelp, iBack;
	private String s3DES, sName, sKey, sUserId;
	private Dialog dialog;
	/**
	 * Raw weight from the scale in tenths of a kilogram, e.g. 655 means 65.5 kg; 0 means nothing
	 * has been measured yet, which blocks saving.
	 */
	private int iWeight = 0;
	/**
	 * Fat, bone, muscle and water are also raw scale integers; FatSaveTask multiplies them by 0.1
	 * before upload.
	 */
	private int iFat = 0;
	private int iBone = 0;
	private int iMuscle = 0;
	private int iViscera = 0;
	private int iWater = 0;
	/**
	 * Hex substrings cut from `msg` by `handler`; sHeight is also set from the member list in
	 * onItemClick.
	 */
	private String sDevice, sLevel, sGroup, sSexAge, sHeight, sWeight, sFat,
			sBone, sMuscle, sViscera, sWater, sHeat;
	private int iHeat = 0;
	private CheckBox cBMI, cSave, cResult;
	private Animation aBlue, aGreenLeft, aGreenRight, aYellowLeft,
			aYellowRight;
	private Animation aRed;
	private popupWindow mypopupWindow;
	private int windowwidthlist, windowHeightlist;// popupwindor的宽和高
	private MyAdapter adapter;
	private static final boolean D = true;
	/**
	 * Non-null once onStart has started TimeService; it guards against starting the service and
	 * registering the receiver a second time.
	 */
	private Intent serveIntent = null;
	/**
	 * Set by the receiver on connect success or data, and cleared on connect error; sendMsg writes
	 * only while it is true.
	 */
	private boolean isconnected = false;
	/**
	 * Selected member's height in centimetres, age in years and sex code (0 or 1), as used to
	 * build the frame in sendMsg.
	 */
	private int iHeight = 0;
	private int iAge = 0;
	private int iSex = 0;
	private String sFamilyName = "";
	private String getSex = "";
	private String getHeight = "";
	private String getAge = "";
	private String m = "";
	/**
	 * Height in metres (iHeight * 0.01); it stays 0 until a member is picked, and while it is 0
	 * the BMI is not computed.
	 */
	private double newHeightM;
	/**
	 * BMI truncated to an int, e.g. 22.66 becomes 22; the colour band uses both this value and the
	 * exact double.
	 */
	private int BMI;
	private String sSex;
	private String sAge = "";
	/**
	 * Id and list position of the member chosen by long-press; familyDelTask reads both after the
	 * user confirms.
	 */
	private String mId = "";
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_healthfat);

		// Account data saved elsewhere under the preference file "S": the user name, the
		// encryption key and the user id.
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);// 传入的是用户Id
		// The loading dialog is shown before the request, and every branch of
		// HealthFatTask.onPostExecute dismisses it.
		showdialog();
		System.out.println(sName + sUserId + "@");
		Map<String, Object> userflag = new HashMap<String, Object>();
		userflag.put("userId", sUserId);
		System.out.println(userflag);
		JSONObject jsonObject = new JSONObject(userflag);
		System.out.println("jsonObject" + jsonObject);
		// Request body {"userId": ...} encrypted with the stored key; HealthFatTask reads this
		// field as the cipher text for the list call.
		s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
		System.out.println("s3DES" + s3DES);

		HealthFatTask cc = new HealthFatTask();
		// The execute argument is not read; doInBackground uses its own copy of the same address.
		cc.execute("http://service.example/app/interface/family/list");

		// 开启服务
		BluetoolUtil.mChatService = new BluetoothChatService(this);

		// Starts ScaneBluetoothService repeatedly with interval argument 10; it is stopped on
		// back, on the back icon and in onDestroy.
		PollingUtils.startPollingService(this, 10, ScaneBluetoothService.class,
				ScaneBluetoothService.ACTION);

		BluetoolUtil.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 如果本机没有蓝牙设备
		if (BluetoolUtil.mBluetoothAdapter == null) {
			Toast.makeText(this, "本机没有蓝牙设备", Toast.LENGTH_SHORT).show();
		}
		// 如果本机可以用蓝牙
		else {
			if (BluetoolUtil.mBluetoothAdapter != null) {
				if (!BluetoolUtil.mBluetoothAdapter.isEnabled()) {
					// Turns the radio on directly and also opens the system enable prompt.
					BluetoolUtil.mBluetoothAdapter.enable();
					Intent discoverableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(discoverableIntent);
				}
			}
			init();
		}
	}

	/**
	 * Loads the six BMI band animations, binds the views, and routes five of them to onClick; cBMI
	 * only shows the band and has no listener.
	 */
	public void init() {
		aBlue = AnimationUtils.loadAnimation(this, R.anim.moveblue);
		aGreenLeft = AnimationUtils.loadAnimation(this, R.anim.movegreenleft);
		aGreenRight = AnimationUtils.loadAnimation(this, R.anim.movegreenright);
		aYellowLeft = AnimationUtils.loadAnimation(this, R.anim.moveyellowleft);
		aYellowRight = AnimationUtils.loadAnimation(this, R.anim.moveyellowright);
		aRed = AnimationUtils.loadAnimation(this, R.anim.movered);

		cBMI = (CheckBox) findViewById(R.id.checkBox_healthfat_BMI);
		cSave = (CheckBox) findViewById(R.id.checkBox_healthfat_save);
		cResult = (CheckBox) findViewById(R.id.checkBox_healthfat_result);
		iBlueTooth = (ImageView) findViewById(R.id.imageView_healthfatbluetooth);
		tWeight = (TextView) findViewById(R.id.textView_healthfat_weight);
		tTime = (TextView) findViewById(R.id.textView_healthfat_time);

		tName = (TextView) findViewById(R.id.textView_healthfat_name);
		iMenber = (ImageView) findViewById(R.id.imageView_healthfatmenber);
		iBack = (ImageView) findViewById(R.id.healthfat_back);
		iHelp = (ImageView) findViewById(R.id.imageView_healthfat_help);

		iBack.setOnClickListener(this);
		cResult.setOnClickListener(this);
		iMenber.setOnClickListener(this);
		cSave.setOnClickListener(this);
		iHelp.setOnClickListener(this);
	}

	// 显示popupwindow的平台
	private void initPopWindow() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowwidthlist = dm.widthPixels;
		windowHeightlist = dm.heightPixels;
		// Popup sized half the screen wide and half high; integer division drops the remainder,
		// e.g. 1001/4*2 = 500.
		mypopupWindow = new popupWindow(HealthFatActivity.this,
				windowwidthlist / 2, windowHeightlist / 4 * 2, iMenber,
				R.layout.bloodlist);
		mypopupWindow.setPoPupView();
		mypopupWindow.showPoPupView(-20, 15);
		listView = (ListView) mypopupWindow.contentView.findViewById(R.id.lv_list);
		TextView tCount = (TextView) mypopupWindow.contentView
				.findViewById(R.id.iv_number);
		tCount.setText(FamilyCount + "");
		System.out.println("!!!!" + list);
		if (list != null) {
			// A new adapter is made each time the popup opens, but it wraps the same `list`, so
			// later removals in familyDelTask show up in it.
			adapter = new MyAdapter(HealthFatActivity.this, list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cur_pos = position;
					sFamilyName = list.get(position).get("calls");
					sId = list.get(position).get("id").toString();
					sSex = list.get(position).get("sex").toString();
					sHeight = list.get(position).get("height").toString();
					sAge = list.get(position).get("birthday").toString();
					// The first four characters of birthday are read as the birth year; age is the
					// current year minus that year, and month and day are ignored.
					String sNewAge = sAge.substring(0, 4);
					int newAge = Integer.parseInt(sNewAge);
					iHeight = Integer.parseInt(sHeight);
					System.out.println(newAge + "||" + iHeight);
					// Example: a height of "170" gives iHeight 170 and newHeightM 1.7.
					newHeightM = iHeight * 0.01;
					int cYear = Calendar.getInstance().get(Calendar.YEAR);
					iAge = cYear - newAge;
					// Sex "1" maps to 1 and "0" to 0; any other value leaves the previous iSex and
					// getSex in place.
					if (sSex.equals("1")) {
						getSex = "01";
						iSex = 1;
					} else if (sSex.equals("0")) {
						getSex = "00";
						iSex = 0;
					}
					System.out.println("qqqqq==" + iSex + iHeight + iAge);
					// Redraws the rows so the highlight moves to the new cur_pos.
					adapter.notifyDataSetChanged();
					System.out.println(sFamilyName + "sss" + sId);
					mypopupWindow.popup.dismiss();
					tName.setText(sFamilyName);
				}
			});
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// Remembers the member and row for familyDelTask; the list is changed only
					// after the server confirms.
					String id = list.get(position).get("id");
					mId = id;
					mPosition = position;
					final AlertDialog alertDialog = new AlertDialog.Builder(
							HealthFatActivity.this).show();
					alertDialog.setContentView(R.layout.dialog_update);
					Button bComfirm = (Button) alertDialog
							.findViewById(R.id.button_homeset_update_comfirm);
					Button bCancel = (Button) alertDialog
							.findViewById(R.id.button_homeset_update_cancel);
					TextView tContent = (TextView) alertDialog
							.findViewById(R.id.textView_homeset_update);
					tContent.setText("确定删除该家庭成员?");
					tContent.setGravity(Gravity.CENTER);
					bCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					bComfirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							familyDelTask cc = new familyDelTask();
							cc.execute("http://service.example/app/interface/family/delete");
						}
					});
					// Returning true consumes the long-press, so the row's click handler does not
					// also select the member.
					return true;
				}
			});
		}
	}

	// /////////////////////////////发送数据给秤//////////////////////////////////
	public void sendMsg() {
		// Builds the 8-byte profile frame for the scale as hex text and writes it through the
		// shared chat service.
		String sLastSend = "";
		int check = 0;
		// 发送给秤的数据
		if (sAge.equals("") || sHeight.equals("") || sSex.equals("")) {
			sLastSend = "fe010101a81e01b6";
		} else {
			// Frame layout: 0xfe, 0x01, sex, 0x00, height in cm, age, 0x01, and a checksum byte.
			byte[] bLeFu = new byte[8];
			bLeFu[0] = (byte) 0xfe;
			bLeFu[1] = 0x01;
			bLeFu[2] = (byte) iSex;
			bLeFu[3] = 0x00;
			bLeFu[4] = (byte) iHeight;
			bLeFu[5] = (byte) iAge;
			bLeFu[6] = 0x01;
			// 计算异或校验码
			for (int i = 1; i < 7; i++) {
				check = check ^ bLeFu[i];
				System.out.println("data1[i]===" + bLeFu[i]);
				System.out.println("check=======" + check);
			}
			bLeFu[7] = (byte) check;
			// 转换成16进制数据
			String sSex = Integer.toHexString(bLeFu[2]);
			// Sex is 0 or 1, so toHexString gives one digit and the leading "0" pads it to "00" or
			// "01".
			String sSexNew = "0" + sSex;
			String sHeight = Integer.toHexString(bLeFu[4]);
			// toHexString of a negative byte yields eight digits, e.g. 170 -> "ffffffaa"; taking
			// the last two gives "aa". This needs at least two hex digits, i.e. heights of 16 cm
			// or more.
			String sHeightNew = sHeight.substring(
					sHeight.length() - 2, sHeight.length());
			String sAge = String.format("%02x", bLeFu[5] & 0xff);
			String sCheckOr = String.format("%02x", bLeFu[7] & 0xff);
			String sCheckOrNew = sCheckOr.substring(
					sCheckOr.length() - 2, sCheckOr.length());
			System.out.println(sSexNew + "||" + sHeightNew + "||" + sAge);
			System.out.println("异或校验码==" + sCheckOrNew);

			// Continuing the example, the frame is "fe01" + "01" + "00" + "aa" + "1e" + "01" +
			// "b5" = "fe010100aa1e01b5".
			sLastSend = "fe01" + sSexNew + "00" + sHeightNew + sAge + "01"
					+ sCheckOrNew;
			System.out.println("发送给秤的数据===" + sLastSend);
		}

		if (isconnected) {
			if ((sLastSend != null) && (!"".equals(sLastSend.trim()))) {
				if (BluetoolUtil.mChatService != null) {
					System.out.println("sendMsg==========" + sLastSend);
					// The hex text is turned back into raw bytes before writing to the socket.
					byte[] b = StringUtils.hexStringToByteArray(sLastSend);
					BluetoolUtil.mChatService.write(b);
					Toast.makeText(this, "模拟数据发送成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "蓝牙服务为空", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "发送值不能为空", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "未连接设备", Toast.LENGTH_LONG).show();
		}
	}

	// /////////////////////////////发送数据给秤///////////////////////////////////

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back (repeat count 0) counts; it stops the timer service and the
		// polling, then finishes. onDestroy stops them again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 退出计时器
			if (serveIntent != null) {
				stopService(serveIntent);
			}
			// 停止开启的服务
			PollingUtils.stopPollingService(this,
					ScaneBluetoothService.class, ScaneBluetoothService.ACTION);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again after returning from the help or result screens; this early return
		// keeps a single TimeService start and a single receiver registration, which matches the
		// one unregister in onDestroy.
		if (serveIntent != null)
			return;
		serveIntent = new Intent(this, TimeService.class);
		startService(serveIntent);// 开启服务
		if (D)
			System.out.println("onStart()");

		IntentFilter intentFilter = new IntentFilter();
		// ACTION_START_DISCOVERY is not added here, so the receiver's branch for it is not reached
		// through this registration.
		intentFilter.addAction("ACTION_NOT_FOUND_DEVICE");
		intentFilter.addAction("ACTION_FOUND_DEVICE");
		intentFilter.addAction("ACTION_DATA_TO_GAME");
		intentFilter.addAction("ACTION_CONNECT_SUCCESS");
		intentFilter.addAction("ACTION_CONNECT_ERROR");
		intentFilter.addAction("ACTION_READ_DATA");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {

		// 结束搜索
		Intent startService = new Intent("ACTION_STOP_SERVICE");
		// Tells the scanning side to stop before the polling alarm and the timer service are
		// cancelled.
		sendBroadcast(startService);
		PollingUtils.stopPollingService(this, ScaneBluetoothService.class,
				ScaneBluetoothService.ACTION);

		if (serveIntent != null) {
			stopService(serveIntent);
		}
		if (BluetoolUtil.mBluetoothAdapter != null) {
			// Turns Bluetooth off for the whole device, not just for this screen.
			BluetoolUtil.mBluetoothAdapter.disable();
		}
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same shutdown as the Back key.
		case R.id.healthfat_back:
			if (serveIntent != null) {
				stopService(serveIntent);
			}
			// 停止开启的服务
			PollingUtils.stopPollingService(this,
					ScaneBluetoothService.class, ScaneBluetoothService.ACTION);
			this.finish();
			break;
		case R.id.imageView_healthfatmenber:
			initPopWindow();
			break;
		case R.id.imageView_healthfat_help:
			Intent intent2 = new Intent(this, HealthFatHelpActivity.class);
			startActivity(intent2);
			break;
		case R.id.checkBox_healthfat_result:
			// The result screen gets the raw integer readings plus BMI; all of them are still 0 if
			// nothing has been measured.
			if (sFamilyName.equals("") || sId.equals("")) {
				Toast.makeText(this, "请先选择家庭成员", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, HealthFatResultActivity.class);
				intent.putExtra("name", sFamilyName);
				intent.putExtra("id", sId);
				intent.putExtra("weight", iWeight);
				intent.putExtra("fat", iFat);
				intent.putExtra("bone", iBone);
				intent.putExtra("muscle", iMuscle);
				intent.putExtra("viscera", iViscera);
				intent.putExtra("water", iWater);
				intent.putExtra("heat", iHeat);
				intent.putExtra("BMI", BMI);
				startActivity(intent);
			}
			break;
		case R.id.checkBox_healthfat_save:
			if (sId.equals("")) {
				Toast.makeText(this, "没有选择家庭成员", Toast.LENGTH_SHORT).show();
			} else {
				// iWeight is set only by `handler`, so 0 means no frame has been parsed yet.
				if (iWeight == 0) {
					Toast.makeText(this, "没有测量数据", Toast.LENGTH_SHORT).show();
				} else {
					System.out.println(iWeight + "||" + iFat + "||" + iBone
							+ "||" + iMuscle + "||" + iViscera + "||" + iWater
							+ "||" + BMI + "||" + iHeat);
					FatSaveTask doLogin = new FatSaveTask();
					doLogin.execute("http://service.example/app/interface/steelyard/records/add");
				}
			}
			break;
		}
	}

	public class FatSaveTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Converts the raw tenths to real values, e.g. iWeight 655 -> 65.5.
			float fWeight = (float) (iWeight * 0.1);
			float fFat = (float) (iFat * 0.1);
			float fWater = (float) (iWater * 0.1);
			float fBone = (float) (iBone * 0.1);
			float fMuscle = (float) (iMuscle * 0.1);

			Map<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put("familyMemberId", sId);
			userInfo.put("weight", fWeight);
			userInfo.put("fatPercent", fFat);
			userInfo.put("waterPercent", fWater);
			// Bone is sent as a percentage of body weight, e.g. 2.6 / 65.5 * 100 ≈ 3.97; the save
			// button's iWeight check keeps fWeight from being 0 here.
			userInfo.put("bonePercent", fBone / fWeight * 100);
			userInfo.put("fatViscus", iViscera * 1);
			userInfo.put("musclePercent", fMuscle);
			userInfo.put("BMR", iHeat * 1);
			userInfo.put("BMI", BMI);
			System.out.println(userInfo);
			JSONObject jsonObject = new JSONObject(userInfo);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey,
					jsonObject + "");
			System.out.println("s3DES" + s3DES);
			try {
				// Sends the user name and the encrypted record to the record endpoint; on an
				// exception, result stays "" and onPostExecute shows the timeout toast.
				result = urlTool
						.getString(
								"http://service.example/app/interface/steelyard/records/add",
								sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HealthFatActivity.this, "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// The server's message is shown for "true" or "false"; any other value shows
					// nothing.
					if (sResult.equals("true")) {
						Toast.makeText(HealthFatActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(HealthFatActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class HealthFatTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// An exception leaves result as "", which onPostExecute treats as a timeout.
			String result = "";
			try {
				result = urlTool.getString(
						"http://service.example/app/interface/family/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ((result != null) && (result.trim().length() != 0)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// "content" holds the encrypted member array; a missing key throws
					// JSONException and ends in the failure toast.
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						dialog.dismiss();
						Toast.makeText(HealthFatActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();
					} else {
						// Decrypted with the same stored key that encrypted the request.
						String sFamily = ThreeDesTools.decryptMode(sKey,
								content);
						System.out.println("sFamily" + sFamily);
						// Text of two characters or fewer, such as "[]", is treated as an empty
						// family.
						if (sFamily.trim().length() > 2) {
							JSONArray array = new JSONArray(sFamily);
							for (int i = 0; i < array.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject json = array.getJSONObject(i);
								map.put("id", json.getString("id"));
								map.put("userId", json.getString("userId"));
								map.put("calls", json.getString("calls"));
								map.put("name", json.getString("name"));
								map.put("sex", json.getString("sex"));
								map.put("height", json.getString("height"));
								map.put("birthday", json.getString("birthday"));
								// Rows are appended, not replaced; this task runs once, from
								// onCreate.
								list.add(map);
							}
							dialog.dismiss();
							// The count is only updated on this branch, so it stays 0 when the
							// family is empty.
							FamilyCount = list.size();
							System.out.println("!!!!!+=" + list + "");
						} else {
							dialog.dismiss();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(HealthFatActivity.this, "数据请求失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(HealthFatActivity.this, "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void showdialog() {
		// Transparent loading dialog with an image spun by a linear interpolator, so the rotation
		// has a constant speed.
		dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		TextView tLoading = (TextView) dialog
				.findViewById(R.id.textView_loading);
		tLoading.setText("请稍候...");
		ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(operatingAnim);
	}

	// Handler 负责解析秤的数据并显示动画
	Handler handler = new Handler() {
		// Parses the frame in `msg` by fixed character offsets. Offsets: 0–2 device, 2 level, 3
		// group, 4–6 sex/age, 6–8 height, 8–12 weight, 12–16 fat. When the frame is longer than
		// 16: 16–18 bone, 18–22 muscle, 22–24 viscera, 24–28 water, 28–32 heat.
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				String time = urlTool.time();
				tTime.setText(time);
				sDevice = msg.substring(0, 2);
				System.out.println("sDevice=" + sDevice);
				sLevel = msg.substring(2, 3);
				System.out.println("sLevel=" + sLevel);
				sGroup = msg.substring(3, 4);
				System.out.println("sGroup=" + sGroup);
				sSexAge = msg.substring(4, 6);
				System.out.println("sSexAge=" + sSexAge);
				sHeight = msg.substring(6, 8);
				System.out.println("sHeight=" + sHeight);

				sWeight = msg.substring(8, 12);
				System.out.println("sWeight=" + sWeight);
				sFat = msg.substring(12, 16);
				System.out.println("sFat=" + sFat);
				// isScaleData allows only 16 or at least 32 characters, so this branch always has
				// all 32 characters. A 16-character frame resets the extended readings to 0.
				if (msg.length() > 16) {
					sBone = msg.substring(16, 18);
					System.out.println("sBone=" + sBone);
					sMuscle = msg.substring(18, 22);
					System.out.println("sMuscle=" + sMuscle);
					sViscera = msg.substring(22, 24);
					System.out.println("sViscera=" + sViscera);
					sWater = msg.substring(24, 28);
					System.out.println("sWater=" + sWater);
					sHeat = msg.substring(28, 32);
					System.out.println("sHeat=" + sHeat);
					iBone = Integer.parseInt(sBone, 16);
					iMuscle = Integer.parseInt(sMuscle, 16);
					iViscera = Integer.parseInt(sViscera, 16);
					iWater = Integer.parseInt(sWater, 16);
					iHeat = Integer.parseInt(sHeat, 16);
				} else {
					iBone = 0;
					iMuscle = 0;
					iViscera = 0;
					iWater = 0;
					iHeat = 0;
				}
				System.out.println("height=====" + newHeightM);
				// Example: weight field "028f" = 655, so fWeight is 65.5.
				iWeight = Integer.parseInt(sWeight, 16);
				float fWeight = (float) (iWeight * 0.1);
				System.out.println("fWeight===" + fWeight);
				String s = fWeight + "";
				System.out.println("s.length" + s.length());
				// A weight string of three characters or fewer, such as "0.0" or "9.5", is
				// rejected. That rejects any weight under 10 kg.
				if (s.length() <= 3) {
					Toast.makeText(HealthFatActivity.this, "手机发送错误数据,请重新测量",
							Toast.LENGTH_SHORT).show();
				} else {
					// Keeps one decimal place, e.g. "65.5"; longer float text is cut after the
					// first digit past the point.
					String weight = s.substring(0, s.indexOf('.') + 2);
					tWeight.setText(weight);

					// Fat is parsed only for accepted weights.
					iFat = Integer.parseInt(sFat, 16);
					System.out.println(iWeight + "@" + iFat + "@" + iBone + "@"
							+ iMuscle + "@" + iViscera + "@" + iWater + "@"
							+ iHeat + "@" + BMI);

					// Until a member is picked, newHeightM is 0 and the BMI and its badge keep
					// their previous values.
					if (newHeightM != 0) {
						// BMI=体重千克数/身高米数2
						double dBMI = (iWeight * 0.1) / (newHeightM * newHeightM);
						BMI = (int) dBMI;
						System.out.println("bmi=====" + BMI);
						// Bands: under 18.5 is blue; 18.5 up to an int BMI under 24 is green,
						// split at 21.5; int BMI 24–27 is yellow, split at 26; 28 and above is
						// red. A dBMI of 24.2 truncates to 24 and goes to yellow-left.
						if (18.5 > dBMI) {
							cBMI.startAnimation(aBlue);
							// Fill-after keeps the badge at the animation's end position, so it
							// stays on the chosen band.
							aBlue.setFillAfter(true);
							cBMI.setText(BMI + "");
						} else if (24 > BMI && dBMI >= 18.5) {
							if (dBMI >= 21.5) {
								cBMI.startAnimation(aGreenRight);
								aGreenRight.setFillAfter(true);
								cBMI.setText(BMI + "");
							} else if (21.5 > dBMI) {
								cBMI.startAnimation(aGreenLeft);
								aGreenLeft.setFillAfter(true);
								cBMI.setText(BMI + "");
							}
						} else {
							if (BMI >= 24 && 28 > BMI) {
								if (BMI >= 26) {
									cBMI.startAnimation(aYellowRight);
									aYellowRight.setFillAfter(true);
									cBMI.setText(BMI + "");
								} else if (26 > BMI) {
									cBMI.startAnimation(aYellowLeft);
									aYellowLeft.setFillAfter(true);
									cBMI.setText(BMI + "");
								}
							} else {
								if (BMI >= 28) {
									cBMI.startAnimation(aRed);
									aRed.setFillAfter(true);
									cBMI.setText(BMI + "");
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the scan, connection and data broadcasts of the Bluetooth
	 * scale service.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Scan and connection actions only log or flip the icon and isconnected; only
			// ACTION_READ_DATA feeds the parser.
			String action = intent.getAction();
			// When discovery starts
			if ("ACTION_START_DISCOVERY".equals(action)) {
				System.out.println("Start Scaning..");
			}
			// No found device
			else if ("ACTION_NOT_FOUND_DEVICE".equals(action)) {
				System.out.println("No Connected!");
			}
			// Found device
			else if ("ACTION_FOUND_DEVICE".equals(action)) {
				if (BluetoolUtil.lastDevice != null) {
					String name = BluetoolUtil.lastDevice.getName();
					System.out.println("Found device:  " + name);
				}
			}
			// On connect successfully
			else if ("ACTION_CONNECT_SUCCESS".equals(action)) {
				// On connect, the icon changes and the selected member's profile is sent right
				// away; both are skipped when lastDevice is null.
				isconnected = true;
				if (BluetoolUtil.lastDevice != null) {
					String name = BluetoolUtil.lastDevice.getName();
					System.out.println("Connected:  " + name);
					handlerBluetoothState.sendEmptyMessage(1);
					sendMsg();
				}
			}
			// On connected and received data from device
			else if ("ACTION_DATA_TO_GAME".equals(action)) {
				isconnected = true;
				if (BluetoolUtil.lastDevice != null) {
					String name = BluetoolUtil.lastDevice.getName();
					System.out.println("Recived dates from:  " + name);
				}
			}
			// Connected failed
			else if ("ACTION_CONNECT_ERROR".equals(action)) {
				isconnected = false;
				if (BluetoolUtil.lastDevice != null) {
					String name = BluetoolUtil.lastDevice.getName();
					System.out.println("Connected failed:  " + name);
					handlerBluetoothState.sendEmptyMessage(2);
				}
			}
			// Read dates from device
			else if ("ACTION_READ_DATA".equals(action)) {
				String readMessage = intent.getStringExtra("readMessage");
				System.out.println("接收到的数据===" + readMessage);
				// Frames that fail the length or hex check are dropped, so `handler` never sees
				// them and its substring and radix-16 parses stay within bounds.
				if (isScaleData(readMessage)) {
					msg = readMessage;
					handler.sendEmptyMessage(1);
				}
			}
		}
	};

	// 检查秤数据的长度及十六进制字段
	private static boolean isScaleData(String data) {
		// Accepts exactly 16 characters, or 32 and more; e.g. a length of 20 is rejected.
		if (data == null || data.length() < 16
				|| (data.length() > 16 && data.length() < 32)) {
			return false;
		}
		int end = Math.min(data.length(), 32);
		// Only characters 8 up to 32 (or the end) are checked, because those are the fields parsed
		// with radix 16. Characters 0–7 are only cut as text.
		for (int i = 8; i < end; i++) {
			if (Character.digit(data.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
	// 蓝牙连接状态的更改
	Handler handlerBluetoothState = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 shows the connected icon and 2 the disconnected one; the receiver sends them.
			switch (msg.what) {
			case 1:
				iBlueTooth.setImageResource(R.drawable.ins_yiliao_btn_bt2);
				break;
			case 2:
				iBlueTooth.setImageResource(R.drawable.ins_yiliao_btn_bt1);
				break;
			default:
				break;
			}
		}
	};

	public class familyDelTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Payload: the account's user id and the id of the member chosen by long-press.
			Map<String, Object> userflag = new HashMap<String, Object>();
			userflag.put("userId", sUserId);
			userflag.put("id", mId);
			System.out.println(userflag);
			JSONObject jsonObject = new JSONObject(userflag);
			String s3DES = ThreeDesTools.encryptMode(sKey,
					jsonObject + "");
			try {
				result = urlTool
						.getString(
								"http://service.example/app/interface/family/delete",
								sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HealthFatActivity.this, "数据请求失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						// Removes the row at the position saved at long-press time, after the
						// server reports success.
						list.remove(mPosition);
						// If the deleted member was the selected one, the selection is cleared so
						// save and result ask for a new choice.
						if (mId.equals(sId)) {
							sId = "";
							sFamilyName = "";
							cur_pos = -1;
							tName.setText("");
						}
						FamilyCount = list.size();
						// The adapter already exists, since the long-press can only come from the
						// popup that created it.
						adapter.notifyDataSetChanged();
						Toast.makeText(HealthFatActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(HealthFatActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Waits one second, then asks `handler` to parse whatever frame is currently in `msg`.
	 */
	public class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("!!!");
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * List adapter for the member popup; it reads the "calls" value of each row and highlights the
	 * row at cur_pos.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<Map<String, String>> listdata;
		private ViewHolder holder;
		private Context context;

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
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is recycled; the holder kept in its tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.userlist_item, null);
				holder.tName = (TextView) convertView
						.findViewById(R.id.item_name1);
				holder.flag = (ImageView) convertView
						.findViewById(R.id.xuanze);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			String calls = listdata.get(position).get("calls");
			holder.tName.setText(calls);

			// The selected row gets blue text and the done icon; other rows get grey text.
			if (position == cur_pos) {
				holder.tName.setTextColor(Color.parseColor("#198CFF"));

				holder.flag.setImageResource(R.drawable.img_xyj_k_icondone);

			} else {

				holder.tName.setTextColor(Color.parseColor("#333333"));
				holder.flag.setImageResource(getResources().getColor(
						R.color.white));

			}
			return convertView;
		}

	}

	/**
	 * Caches a row's name text and selection icon for reuse through the view tag.
	 */
	public class ViewHolder {

		TextView tName;

		ImageView flag;

	}
}
