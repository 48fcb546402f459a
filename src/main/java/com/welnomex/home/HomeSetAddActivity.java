/*
 * Lets a signed-in user register a device under one of their hosts. On every resume it fetches the
 * host list, fills a spinner with it and keeps the chosen host id in sHostId; the device id can be
 * typed or filled in from a scanner result. In parallel a location client reports fixes, and a
 * background reverse-geocoding request stores the province in sProvince, which must be non-empty
 * before the add request is sent. Each server call builds a JSON map, encrypts it with
 * ThreeDesTools under the stored key and sends it through UrlTool with the stored name. A
 * successful add either shows a follow-up dialog for its type or offers activation through
 * PowerTask, whose success dialog opens a control screen chosen by device type.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.location.Poi;
import com.bridator.home.R;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tasks, handlers and listener are inner classes that read and write this activity's fields
 * directly, so sHostId, sDeviceId, sDeviceType and sProvince are state shared between the UI, the
 * tasks and the geocoding thread.
 */
public class HomeSetAddActivity extends Activity implements OnClickListener {

	private Spinner spinner;
	private ImageView iBack;
	private Button bOk, bScan;
	private EditText eAdd, eId;
	private TextView tDeviceName, tDeviceType;
	private ArrayAdapter<String> adapter;
	private SharedPreferences preferences;
	private MyDialog myDialog;
	/**
	 * One map per host from the latest host-list response, rebuilt on each successful load.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * sName, sKey and sUserId come from the "S" preferences in init; s3DES is the encrypted
	 * host-list payload, built once there.
	 */
	private String sName, sKey, s3DES, sUserId, sCode,
			sDeviceName, sDeviceType, sDeviceId, sDevicePowerId, sTypeName;
	private UrlTool urlTool = new UrlTool();

	/**
	 * listhostId and listhostName are parallel lists: index i in both is the same host and matches
	 * spinner position i.
	 */
	private List<String> listhostId = new ArrayList<String>();
	private List<String> listhostName = new ArrayList<String>();
	/**
	 * sHostId stays empty until a host list loads, and onClick refuses to add a device while it is
	 * empty.
	 */
	private String sHostId = "", devII = "", devSix = "", sAdd = "";
	private String[] sInfo = null;
	private List<String> listInfo = new ArrayList<String>();
	private String sSplit = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_homsetadd);
		// The listener field is already set when the activity is constructed, so a non-null
		// listener is registered, and initLocation runs before start so the options apply from the
		// first fix.
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(listener);
		initLocation();
		locationClient.start();

		init();
	}

	/**
	 * Asks for high-accuracy fixes with address, location description and POI list, and keeps GPS
	 * on.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setCoorType("bd0911");
		// A 1000 ms scan span makes the client deliver fixes about every second until stop() is
		// called by the handler or in onDestroy.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
	}

	public void init() {
		// 定位
		eZone = (EditText) findViewById(R.id.editText_homesetadd_zone);
		// tZone later shows either the resolved province or a failure message from the listener.
		tZone = (TextView) findViewById(R.id.textView_deviceadd_zone);
		myDialog = new MyDialog(this);
		iBack = (ImageView) findViewById(R.id.homesetadd_back);
		spinner = (Spinner) findViewById(R.id.spinner_adddevice_host);
		tDeviceName = (TextView) findViewById(R.id.textView_deviceadd_name);
		tDeviceType = (TextView) findViewById(R.id.textView_deviceadd_type);
		bOk = (Button) findViewById(R.id.button_adddevice);
		bScan = (Button) findViewById(R.id.button_deviceadd_scanner);
		eAdd = (EditText) findViewById(R.id.editText_deviceadd_name);
		eId = (EditText) findViewById(R.id.editText_deviceadd_id);

		// 数据处理
		preferences = getSharedPreferences("S", Activity.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		System.out.println(sName + sUserId + "@");
		/* // 主机列表 */
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", sUserId);
		System.out.println(map);
		JSONObject jsonObject = new JSONObject(map);
		System.out.println("jsonObject" + jsonObject);
		// 主机列表3DES
		s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
		System.out.println("s3DES" + s3DES);
		// This loading dialog is dismissed in HostListTask.onPostExecute when the first response
		// is handled.
		myDialog.showLoadingDialog();

		iBack.setOnClickListener(this);
		bOk.setOnClickListener(this);
		bScan.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 请求网络数据
		HostListTask hostListTask = new HostListTask();
		hostListTask
				.execute(new String[] { "http://api.smarthome.example/service/interface/host/list" });
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener and stops the fixes started in onCreate.
		locationClient.unRegisterLocationListener(listener);
		locationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homesetadd_back:
			finish();
			break;
		case R.id.button_deviceadd_scanner:
			Intent intent = new Intent(HomeSetAddActivity.this,
					CaptureActivity.class);
			intent.putExtra("device", "device");
			// Request code 0 is the one onActivityResult checks for the scanned code.
			startActivityForResult(intent, 0);
			break;
		case R.id.button_adddevice:
			sAdd = eAdd.getText().toString();
			sDeviceId = eId.getText().toString();
			System.out.println("主机 设备参数==" + sAdd + sHostId);
			// All three inputs must be non-empty before location is even considered; the host
			// comes from the spinner, not from a text field.
			if (sAdd.equals("") || sHostId.equals("") || sDeviceId.equals("")) {
				Toast.makeText(HomeSetAddActivity.this, "信息未选择完成", Toast.LENGTH_SHORT).show();
			} else if (!sProvince.equals("")) {
				DeviceAddTask addTask = new DeviceAddTask();
				addTask.execute(new String[] { "http://api.smarthome.example/service/interface/device/add" });
			} else {
				Toast.makeText(HomeSetAddActivity.this, "正在定位，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a finished scan with RESULT_OK fills the id field; a cancelled scan leaves the
		// typed value.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String s = bundle.getString("code");
			eId.setText(s);
		}
	}

	/**
	 * Loads the user's hosts and either fills the spinner or offers to add a host.
	 */
	public class HostListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// 主机列表UrlTool
			String result = "";
			try {
				// Any exception leaves result as "", which onPostExecute treats as a failed
				// request.
				result = urlTool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A missing or blank response shows the refresh dialog; handlerRefresh runs this task
			// again on message 1.
			if (result == null || result.trim().length() == 0) {
				myDialog.dismissLoadingDialog();
				myDialog.showRefreshDialog(handlerRefresh);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// An empty "content" means the server has no data; otherwise it is decrypted
					// with the same key used for the request.
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						// 没数据处理dialog
						myDialog.dismissLoadingDialog();
						Toast.makeText(HomeSetAddActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						String sResult = ThreeDesTools.decryptMode(sKey,
								content);
						System.out.println("!!!" + sResult);

						// An empty JSON array "[]" has length 2, so it fails this check and falls
						// through to the no-host dialog.
						if (sResult.trim().length() > 2) {
							myDialog.dismissLoadingDialog();
							JSONArray array = new JSONArray(sResult);
							// 每次刷新重新填充主机列表
							list.clear();
							listhostName.clear();
							listhostId.clear();
							for (int i = 0; i < array.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject json = array.getJSONObject(i);
								map.put("hostId", json.getString("hostId"));
								map.put("hostName", json.getString("hostName"));
								map.put("isLive", json.getString("isLive"));
								map.put("type", json.getString("type"));
								map.put("userId", json.getString("userId"));
								list.add(map);
								String sHostName = list.get(i).get("hostName");
								// This local sHostId shadows the field, so the field is not
								// touched inside the loop.
								String sHostId = list.get(i).get("hostId");
								System.out.println("hostName=" + sHostName);

								listhostName.add(sHostName);
								listhostId.add(sHostId);
							}

							// Defaults to the first host so an add can proceed without the user
							// touching the spinner.
							sHostId = listhostId.get(0);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									HomeSetAddActivity.this,
									R.layout.spinneritem,
									R.id.textView_spinner, listhostName);
							spinner.setAdapter(adapter);
							spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									// Valid because the adapter was built from listhostName in the
									// same order as listhostId.
									sHostId = listhostId.get(position);

								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}
							});
						} else {
							// 没主机处理dialog
							myDialog.dismissLoadingDialog();
							// No hosts yet: confirming opens the host-add screen, and on return
							// onResume reloads this list.
							final AlertDialog alertDialog = new AlertDialog.Builder(
									HomeSetAddActivity.this).show();
							alertDialog.setContentView(R.layout.dialog_update);
							Button bComfirm = (Button) alertDialog
									.findViewById(R.id.button_homeset_update_comfirm);
							Button bCancel = (Button) alertDialog
									.findViewById(R.id.button_homeset_update_cancel);
							TextView tContent = (TextView) alertDialog
									.findViewById(R.id.textView_homeset_update);
							tContent.setText("没有主机设备,马上去添加?");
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
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											HomeSetHostAddActivity.class);
									startActivity(intent);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that cannot be parsed is handled like a failed request, with the
					// same refresh dialog.
					myDialog.dismissLoadingDialog();
					myDialog.showRefreshDialog(handlerRefresh);
				}
			}
		}
	}

	/**
	 * Sends the add-device request and, on success, decides from the device id which follow-up
	 * dialog to show.
	 */
	public class DeviceAddTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the request, so the loading dialog appears before
			// doInBackground starts.
			myDialog.showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("sHostId===" + sHostId);
			/* // 设备添加 */
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("hostId", sHostId);
			map.put("fullDevId", sDeviceId);
			map.put("devName", sAdd);
			// The address sent is the province resolved by reverse geocoding, which onClick
			// requires to be non-empty.
			map.put("address", sProvince);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// 设备添加3DES
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			// 设备添加UrlTool
			String result = "";
			try {
				result = urlTool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				myDialog.dismissLoadingDialog();
				Toast.makeText(HomeSetAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();

			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// "result" is compared as a string; the toast shows the server's "msg" in both
					// branches.
					if (sResult.equals("true")) {
						myDialog.dismissLoadingDialog();
						Toast.makeText(HomeSetAddActivity.this, msg, Toast.LENGTH_SHORT).show();
						// Re-reads the id field and splits it by position: for "06X12F34" the
						// power id is "12F34" (from index 3), sPowerLow is its index 2, "F", and
						// the type is "06".
						sDeviceId = eId.getText().toString();
						sDevicePowerId = sDeviceId.substring(3,
								sDeviceId.length());
						sPowerLow = sDevicePowerId.substring(2, 3);
						sDeviceType = sDeviceId.substring(0, 2);
						System.out.println("设备类型==" + sDeviceType);
						System.out.println("低功耗==" + sPowerLow);
						// An f or F at that position skips activation and shows a dialog instead;
						// only types 01 and 06 get their own text and button label, others keep
						// the layout defaults.
						if (sPowerLow.equals("f") || sPowerLow.equals("F")) {
							final AlertDialog alertDialog = new AlertDialog.Builder(
									HomeSetAddActivity.this).show();
							alertDialog.setContentView(R.layout.dialog_update);
							Button bComfirm = (Button) alertDialog
									.findViewById(R.id.button_homeset_update_comfirm);
							Button bCancel = (Button) alertDialog
									.findViewById(R.id.button_homeset_update_cancel);
							bCancel.setText("继续添加");
							TextView tContent = (TextView) alertDialog
									.findViewById(R.id.textView_homeset_update);
							tContent.setTextSize(15);
							tContent.setGravity(Gravity.CENTER);
							if (sDeviceType.equals("01")) {
								bComfirm.setText("马上体验");
								tContent.setText(R.string.powerlowlight);
							} else if (sDeviceType.equals("06")) {
								bComfirm.setText("设置联动");
								tContent.setText(R.string.powerlowbody);
							}
							bCancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							bComfirm.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Closes this screen first; for types other than 01 and 06
									// intent stays null, so confirming only closes it.
									finish();
									Intent intent = null;
									if (sDeviceType.equals("01")) {
										intent = new Intent(
												HomeSetAddActivity.this,
												LightActivity.class);// 灯
									} else if (sDeviceType.equals("06")) {
										intent = new Intent(
												HomeSetAddActivity.this,
												DevLinkAgeActivity.class);// 人体
										intent.putExtra("type", "6");
									}
									if (intent != null) {
										startActivity(intent);
									}
								}
							});
						} else {
							// For any other value the activation dialog is shown, and its OK
							// button starts PowerTask.
							final AlertDialog alertDialog = new AlertDialog.Builder(
									HomeSetAddActivity.this).create();
							alertDialog.show();
							alertDialog.setContentView(R.layout.dialogpower);
							TextView tOk = (TextView) alertDialog
									.findViewById(R.id.dialogpower_ok);
							TextView tCancel = (TextView) alertDialog
									.findViewById(R.id.dialogpower_cancel);
							// 激活设备
							tOk.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									PowerTask powerTask = new PowerTask();
									powerTask
											.execute(new String[] { "http://api.smarthome.example/service/interface/device/activate" });
								}
							});

							tCancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});

						}

					} else if (sResult.equals("false")) {
						// 添加错误处理
						myDialog.dismissLoadingDialog();
						Toast.makeText(HomeSetAddActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					Toast.makeText(HomeSetAddActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Set and read only in DeviceAddTask.onPostExecute.
	 */
	private String sPowerLow = "";

	/**
	 * Activates the device just added, using the power id and type derived in DeviceAddTask.
	 */
	public class PowerTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("hostId", sHostId);
			// devId is the full id without its first three characters, and type is its first two
			// characters.
			map.put("devId", sDevicePowerId);
			map.put("type", sDeviceType);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// 设备激活3DES
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			// 设备激活UrlTool
			String result = "";
			try {
				result = urlTool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The "" left by a caught exception in doInBackground shows the timeout toast.
			if (result.equals("")) {
				myDialog.dismissLoadingDialog();
				Toast.makeText(HomeSetAddActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						myDialog.dismissLoadingDialog();
						Toast.makeText(HomeSetAddActivity.this, msg, Toast.LENGTH_SHORT).show();
						// Success dialog: cancel stays here to add more devices, confirm closes
						// and opens a control screen.
						final AlertDialog alertDialog = new AlertDialog.Builder(
								HomeSetAddActivity.this).show();
						alertDialog.setContentView(R.layout.dialog_update);
						Button bComfirm = (Button) alertDialog
								.findViewById(R.id.button_homeset_update_comfirm);
						Button bCancel = (Button) alertDialog
								.findViewById(R.id.button_homeset_update_cancel);
						bComfirm.setText("确定");
						bCancel.setText("继续添加");
						TextView tContent = (TextView) alertDialog
								.findViewById(R.id.textView_homeset_update);
						tContent.setText("设备激活成功,立即去体验?");
						tContent.setTextSize(15);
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
								finish();
								// Types 03, 04 and 06, and any type not listed, start nothing, so
								// confirming only closes this screen.
								if (sDeviceType.equals("01")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											LightActivity.class);// 灯
									startActivity(intent);
								} else if (sDeviceType.equals("02")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											WindowActivity.class);// 窗帘
									startActivity(intent);
								} else if (sDeviceType.equals("03")
										|| sDeviceType.equals("04")) {
								} else if (sDeviceType.equals("05")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											SocketActivity.class);// 插座
									startActivity(intent);
								} else if (sDeviceType.equals("06")) {
								} else if (sDeviceType.equals("07")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											SoundWarnActivity.class);
									startActivity(intent);
								} else if (sDeviceType.equals("08")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											AirActivity.class);// 空调
									startActivity(intent);
								} else if (sDeviceType.equals("11")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											GasWarmActivity.class);// 燃气热水器
									startActivity(intent);
								} else if (sDeviceType.equals("12")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											WaterWarmActivity.class);// 电热水器
									startActivity(intent);
								} else if (sDeviceType.equals("13")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											GasCheckActivity.class);// 可燃气体
									startActivity(intent);
								} else if (sDeviceType.equals("14")) {
									Intent intent = new Intent(
											HomeSetAddActivity.this,
											WindowOpenerActivity.class);// 开窗器
									startActivity(intent);
								}
							}
						});

					} else if (sResult.equals("false")) {
						// 激活设备处理
						myDialog.dismissLoadingDialog();
						Toast.makeText(HomeSetAddActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					Toast.makeText(HomeSetAddActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Created during construction on the main thread, so it handles messages there; message 1 from
	 * the refresh dialog reruns HostListTask and message 2 does nothing.
	 */
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				HostListTask hostListTask = new HostListTask();
				hostListTask
						.execute(new String[] { "http://api.smarthome.example/service/interface/host/list" });
				break;
			case 2:
				break;
			}
		}
	};

	private LocationClient locationClient = null;
	public BDLocationListener listener = new MyLocationListener();
	private EditText eZone;
	private TextView tZone;
	/**
	 * Latest fix coordinates; they hold 1.0 until the first callback overwrites them.
	 */
	Double dLa = 1.0, dLn = 1.0;

	/**
	 * Receives each periodic fix, saves it, starts reverse geocoding when none is running, and
	 * logs a description.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer(256);
			sb.append("time:");
			sb.append(location.getTime());
			sb.append("\nerror code:");
			sb.append(location.getLocType());
			sb.append("\nlatitude:"); // 纬度
			sb.append(location.getLatitude());
			sb.append("\nlontitude:"); // 经度
			sb.append(location.getLongitude());
			sb.append("\nradius"); // 半径
			sb.append(location.getRadius());
			// Saved as strings under "latitude" and "longitude"; commit writes synchronously.
			dLa = location.getLatitude();
			dLn = location.getLongitude();
			Editor editor = preferences.edit();
			editor.putString("latitude", dLa + "");
			editor.putString("longitude", dLn + "");
			editor.commit();
			// The location parameter is built as longitude first, then latitude.
			final String urlGeocoding = "http://api.map.baidu.com/telematics/v3/reverseGeocoding"
					+ "?location="
					+ dLn
					+ ","
					+ dLa
					+ "&output=json&coord_type=gcj02&ak=YOUR_BAIDU_AK";
			final String url1 = "http://api.map.baidu.com/telematics/v3/local"
					+ "?location="
					+ dLn
					+ ","
					+ dLa
					+ "&keyWord=美食&output=json&ak=YOUR_BAIDU_AK";
			// With a fix every second, a slow request would otherwise start overlapping threads;
			// the flag is cleared in finally, so a failed or non-200 request is retried on the
			// next fix.
			if (!bGeocoding) {
			bGeocoding = true;
			new Thread() {
				public void run() {
					super.run();
					HttpResponse httpResponse;
					String result = null;
					// 创建httpClient对象
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						// 创建http post请求
						HttpPost httpPost = new HttpPost(urlGeocoding);
						httpResponse = client.execute(httpPost);
						// Only a 200 response is parsed; a missing "province" key throws and is
						// caught, leaving sProvince unchanged.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(httpResponse
									.getEntity());
							JSONObject jsonObject = new JSONObject(result);
							System.out.println("定位结果===" + jsonObject);
							sProvince = jsonObject.get("province").toString();
							// Hands off to the main-thread handler, which stops the client and
							// shows the province, so fixes end after the first successful lookup.
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						client.getConnectionManager().shutdown();
						bGeocoding = false;
					}
				}
			}.start();
			}

			// The location type picks what the log adds; for the failure types tZone shows the
			// reason to the user.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed:");
				sb.append(location.getSpeed());
				sb.append("\nsatellite:");
				sb.append(location.getSatelliteNumber());
				sb.append("\nheight:");
				sb.append(location.getAltitude());
				sb.append("\ndirection:");
				sb.append(location.getDirection());
				sb.append("\naddr:");
				sb.append(location.getAddrStr());
				sb.append("\ndescribe:");
				sb.append("gps定位成功");

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr:");
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers:");
				sb.append(location.getOperators());
				sb.append("\ndescribe:");
				sb.append("网络定位成功");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				sb.append("\ndescribe : ");
				sb.append("离线定位成功，离线定位结果也是有效的");
				tZone.setText("离线定位成功");

			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				tZone.setText("服务端网络定位失败");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
				tZone.setText("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				tZone.setText("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			sb.append("\nlocationdescribe:");
			sb.append(location.getLocationDescribe());
			List<Poi> list = location.getPoiList();
			if (list != null) {
				sb.append("\npoilist size=:");
				sb.append(list.size());
				for (Poi p : list) {
					sb.append("\npoi=:");
					sb.append(p.getId() + p.getName() + p.getRank());
				}
			}
			// The full description built above goes only to the log.
			Log.i("BaiduLocationApiDem", sb.toString());
		}
	}

	/**
	 * Runs on the main thread; message 1 means sProvince has been set by the geocoding thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Stopping here ends the periodic fixes, and sProvince keeps the value just
				// resolved.
				locationClient.stop();// 停止网络定位
				tZone.setText(sProvince);
				break;
			}
		}
	};
	/**
	 * Written by the geocoding thread and read on the main thread by onClick, the handler and
	 * DeviceAddTask.
	 */
	private String sProvince = "";
	/**
	 * volatile so a value written on the geocoding thread is seen by the next location callback.
	 */
	private volatile boolean bGeocoding = false;
}
