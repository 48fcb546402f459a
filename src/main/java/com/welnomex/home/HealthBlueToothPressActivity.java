/*
 * Drives a screen that finds a Bluetooth device named "Bluetooth BP", connects to it and requests
 * a reading. It shows the systolic, diastolic and pulse values with a colour band, and saves or
 * deletes data for a chosen family member through a remote service. Control starts in onCreate:
 * the adapter is enabled, a polling thread waits for it to turn on, the main-thread handler starts
 * discovery, the receiver matches the device name, and connectDevice opens the socket on a worker
 * thread. Worker threads never touch views; they set shared fields such as bConn, device and iSys
 * and post numbered messages to handler, which updates the UI. The family list that
 * HealthPressTask loads into listfamily feeds the popup, and picking a member there sets sId,
 * which the save and history buttons require.
 */
package com.welnomex.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.bridator.home.R;
import com.welnomex.tool.IdUtil;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压记录仪详情界面
 * 
 */
public class HealthBlueToothPressActivity extends Activity {
	public static final String TAG = "BLUETOOTH";
	// 页面控件
	private ImageView iBack, iFamily, iMember, iState, user;
	private TextView tStatus, tState, tTitle, tShou, tShu, tXin, tName;
	private CheckBox cStart, cSave, cRecord;
	private IdUtil idUtil;
	// 按钮状态
	private boolean bState = true, bConn = false, bGet = false, bRead = false;

	// 蓝牙相关对象
	private BluetoothAdapter mBluetoothAdapter;
	private List<BluetoothDevice> listDevice = new ArrayList<BluetoothDevice>();
	/**
	 * Last device reported by discovery; the receiver overwrites it for every device found, and
	 * handler message 2 connects whichever one it holds at that moment.
	 */
	private BluetoothDevice device;
	/**
	 * Assigned by the connectDevice thread and used by the measure button; it is only usable once
	 * bConn is true.
	 */
	private BluetoothSocket mBluetoothSocket;

	// 动画
	private Animation animationRed, animationBrown, animationYellow, animationGreen, animationBlue, animationPurple;
	// 旋转图片
	private ImageView iXuanZhuan;

	// 家庭成员列表
	private List<Map<String, String>> listfamily = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	private popupWindow mypopupWindow;
	private SharedPreferences preferences;
	private String sName, sKey, sUserId;
	// 弹出选择列表的窗口宽高
	private int windowwidthlist, windowHeightlist;

	// 向蓝牙模块发送数据的输出流
	private DataOutputStream dos = null;
	// 蓝牙模块传回的数据
	String sys = "", dia = "", pul = "";
	/**
	 * Parsed integer values of the latest reading, where zero means no value; the colour banding
	 * and SaveTask read these, while the save button checks the hex strings sys, dia and pul above
	 * for emptiness.
	 */
	int iSys = 0, iDia = 0, iPul = 0;
	// 获取家庭成员名字
	private String sFamilyName = "";
	// 家庭成员数
	private int FamilyCount = 0;
	/**
	 * -1 means no member is selected; otherwise it is the index into listfamily that MyAdapter
	 * highlights, and familyDelTask keeps it in step with deletions.
	 */
	private int cur_pos = -1;
	/**
	 * Set on long-click so familyDelTask knows which member id to send and which list row to
	 * remove after success.
	 */
	private String mId="";
	private int mPosition=0;
	/**
	 * Empty until a member is picked in the popup; the save and history buttons refuse to act
	 * while it is empty.
	 */
	private String sId = "";
	private UrlTool tool = new UrlTool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_healthbloodpress);
		// 初始化界面
		init();
		getAnim();
		// 初始化蓝牙相关
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on hardware without Bluetooth, so enable is only
		// requested when an adapter exists.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
		}
		// 检测蓝牙状态
		getBlueToothState();

		// Only ACTION_FOUND is registered here; the matching unregisterReceiver call is in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		registerReceiver(receiver, filter);
	}

	/*
	 * 控件初始化
	 */
	private void init() {
		idUtil = new IdUtil(this);
		// The name, key and userId read here are sent with every server request; each is null if
		// it was never stored.
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		iXuanZhuan = idUtil.imageViewId(R.id.imageView_healthblood_xuanzhuan);
		// 取返回按钮
		iBack = idUtil.imageViewId(R.id.healthblood_back);
		// 取家庭成员控件
		iMember = (ImageView) findViewById(R.id.imageView_healthpressmenber);
		iFamily = idUtil.imageViewId(R.id.imageView_healthpressmenber);
		iState = idUtil.imageViewId(R.id.imageView_healthbloodbluetooth);
		// 取文字显示状态
		tStatus = idUtil.textViewId(R.id.textView_healthblood_status);
		// 取蓝牙状态控件
		tState = idUtil.textViewId(R.id.textView_bloodpressuremonitor_tooth);
		// 取测量、保存、记录按钮
		cStart = idUtil.checkBoxId(R.id.checkBox_healthblood_measure);
		cSave = idUtil.checkBoxId(R.id.checkBox_healthblood_save);
		cRecord = idUtil.checkBoxId(R.id.checkBox_healthblood_line);
		// 取收缩压数值，舒张压数值，心率数值
		tShou = idUtil.textViewId(R.id.textView_healthblood_shousuo);
		tShu = idUtil.textViewId(R.id.textView_healthblood_shuzhang);
		tXin = idUtil.textViewId(R.id.textView_healthblood_xinlv);
		tName = (TextView) findViewById(R.id.textView_healthblood_name);
		// 标题
		tTitle = (TextView) findViewById(R.id.healthblood_textName);

		// 点击保存按钮事件
		cSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (sId.equals("")) {
					Toast.makeText(HealthBlueToothPressActivity.this, "选择测量的家庭成员", Toast.LENGTH_SHORT).show();
				} else {
					// All three hex fields must be filled by a parsed reply, so a save right after
					// pressing measure, which clears them, is refused.
					if (sys.equals("") || dia.equals("") || pul.equals("")) {
						Toast.makeText(HealthBlueToothPressActivity.this, "无测量数据", Toast.LENGTH_SHORT).show();
					} else {
						// SaveTask sends the integer values iSys, iDia and iPul, not the hex
						// strings.
						SaveTask saveTask = new SaveTask();
						saveTask.execute("http://service.example/app/interface/tonometer/records/add");
					}
				}
			}
		});
		// 点击记录按钮事件
		cRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sId.equals("")) {
					Toast.makeText(HealthBlueToothPressActivity.this, "请先选择家庭成员", Toast.LENGTH_SHORT).show();
				} else {
					// The history screen receives the selected member's label and id as the "name"
					// and "id" extras.
					Intent intent = new Intent(HealthBlueToothPressActivity.this, HealthPressHistoryActivity.class);
					intent.putExtra("name", sFamilyName);
					intent.putExtra("id", sId);
					startActivity(intent);
				}

			}
		});

		// 测量按钮触发事情
		cStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// bConn is set only after connect() succeeds in connectDevice, so measuring needs
				// an open socket.
				if (bConn == true) {
					// 发送测量请求
					bGet = true;
					// Clearing the old values first shows placeholders and blocks saving until the
					// new reply is parsed.
					sys = "";
					dia = "";
					pul = "";
					iSys = 0;
					iDia = 0;
					iPul = 0;
					tShou.setText("--:--");
					tShu.setText("--:--");
					tXin.setText("--:--");
					sendData(mBluetoothSocket);
					// bRead keeps a single reader thread on the socket; getData clears it when the
					// stream fails, so the next press starts a new reader.
					if (!bRead) {
						bRead = true;
						getData(mBluetoothSocket);
					}
				} else {
					Toast.makeText(HealthBlueToothPressActivity.this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 取返回页面
		iBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		iMember.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPopWindow();
			}
		});

		// 设置蓝牙连接状态为“蓝牙未连接”
		tState.setText("蓝牙未连接");

		// 初始化家庭成员列表
		HealthPressTask healthPressTask = new HealthPressTask();
		// The list loads once per screen creation, and its results are appended to listfamily.
		healthPressTask.execute("http://service.example/app/interface/family/list");

	}

	/*
	 * 搜索连接蓝牙设备
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取广播动作
			String action = intent.getAction();
			// Every found device replaces device, but only one whose name is exactly "Bluetooth
			// BP" triggers message 2.
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 搜索到设备
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				Log.d(TAG, device.getName() + "");
				if ("Bluetooth BP".equals(device.getName())) {
					handler.sendEmptyMessage(2);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// 搜索结束
				mBluetoothAdapter.cancelDiscovery();
			}
		}
	};

	/**
	 * 连接蓝牙设备
	 * 
	 * @param device
	 */
	private void connectDevice(final BluetoothDevice device) {
		// connect() blocks, so it runs on its own thread and reports back through handler: message
		// 3 on success, message 7 on failure.
		new Thread() {
			public void run() {
				super.run();
				// Fixed service UUID used to open an RFCOMM socket to the device.
				final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
				try {
					mBluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
					mBluetoothSocket.connect();
					// Set before message 3 is posted so the measure button works as soon as the UI
					// shows the connection.
					bConn = true;
					handler.sendEmptyMessage(3);
				} catch (IOException e) {
					e.printStackTrace();
					if (mBluetoothSocket != null) {
						try {
							mBluetoothSocket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					handler.sendEmptyMessage(7);
				}
			};
		}.start();
	}

	// 使用Handler在主线程中做处理
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread. Codes: 1 adapter is on so start discovery, 2 matching device
		// found, 3 connected, 4 new reading in iSys/iDia/iPul, 5 device error, 6 low battery, 7
		// connection failed.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 搜索所有蓝牙设备，并进入广播接收器
				mBluetoothAdapter.startDiscovery();
			} else if (msg.what == 2) {
				// Discovery is cancelled before connecting because an ongoing discovery slows
				// Bluetooth connections.
				mBluetoothAdapter.cancelDiscovery();
				connectDevice(device);
			} else if (msg.what == 3) {
				iState.setImageResource(R.drawable.ins_yiliao_btn_bt2);
				tState.setText("蓝牙已连接");
			} else if (msg.what == 4) {
				tShou.setText(iSys + "");
				tShu.setText(iDia + "");
				tXin.setText(iPul + "");
				// Bands are tested from the lowest upward, and the first band whose limits both
				// values fit picks the colour. For example, 125/82 fails 120/80 but fits 130/85,
				// giving blue and status 2; 150/70 lands in yellow because one high value is
				// enough to move up.
				if (iSys <= 120 && iDia <= 80 && iSys != 0 && iDia != 0) {
					// 绿色
					iXuanZhuan.startAnimation(animationGreen);
					// setFillAfter keeps the final rotation on screen after the animation ends.
					animationGreen.setFillAfter(true);
					// The status label follows 3.5 seconds later through handlerMsg and
					// handlerStatus.
					handlerMsg(1);
				} else if (iSys <= 130 && iDia <= 85 && iSys != 0 && iDia != 0) {
					// 蓝色
					iXuanZhuan.startAnimation(animationBlue);
					animationBlue.setFillAfter(true);
					handlerMsg(2);
				} else if (iSys <= 140 && iDia <= 90 && iSys != 0 && iDia != 0) {
					// 紫色
					iXuanZhuan.startAnimation(animationPurple);
					animationPurple.setFillAfter(true);
					handlerMsg(3);
				} else if (iSys <= 160 && iDia <= 100 && iSys != 0 && iDia != 0) {
					// 黄色
					iXuanZhuan.startAnimation(animationYellow);
					animationYellow.setFillAfter(true);
					handlerMsg(4);
				} else if (iSys <= 180 && iDia <= 110 && iSys != 0 && iDia != 0) {
					// 棕色
					iXuanZhuan.startAnimation(animationBrown);
					animationBrown.setFillAfter(true);
					handlerMsg(5);
				} else if (iSys > 180 || iDia > 110) {
					// 红色
					iXuanZhuan.startAnimation(animationRed);
					animationRed.setFillAfter(true);
					// Red is reached when either value exceeds 180 or 110. If one value is zero
					// and neither exceeds these limits, no branch matches and nothing is animated
					// or shown.
					handlerMsg(6);
				}
			} else if (msg.what == 5) {
				Toast.makeText(HealthBlueToothPressActivity.this, "量测错误,请根据说明书,重新戴好CUFF,保持安静,重新量测.", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 6) {
				Toast.makeText(HealthBlueToothPressActivity.this, "电池电量低,请更换电池.", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 7) {
				Toast.makeText(HealthBlueToothPressActivity.this, "蓝牙连接失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * 获得蓝牙状态
	 */
	private void getBlueToothState() {

		new Thread() {
			public void run() {
				super.run();
				// Polls the adapter state in a loop until it reports STATE_ON, then posts message
				// 1 once and exits.
				while (bState) {
					int state = mBluetoothAdapter.getState();
					if (state == mBluetoothAdapter.STATE_ON) {

						bState = false;
						handler.sendEmptyMessage(1);
						break;
					}
				}
			};
		}.start();
	}

	/**
	 * Turns each byte into two lowercase hex digits: masking with 0xFF makes negative bytes
	 * unsigned, and single digits get a leading zero, so {0x0A, (byte)0xFC} gives "0afc". The
	 * lowercase output matters because getData compares against "fc" and "fd".
	 */
	public static String byte2HexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			String stmp = Integer.toHexString(b[i] & 0xFF);
			if (stmp.length() == 1)
				sb.append("0" + stmp);
			else
				sb.append(stmp);
		}
		return sb.toString();
	}

	/**
	 * 读取数据
	 * 
	 * @param socket
	 */
	@SuppressWarnings("resource")
	public void getData(final BluetoothSocket socket) {
		new Thread() {
			public void run() {
				super.run();
				// Each read fills part of the buffer, and only the bytes actually read are copied
				// into buf_data for conversion.
				byte[] buffer = new byte[1024];
				InputStream mmInStream = null;
				try {
					mmInStream = socket.getInputStream();
					// Loops until read() throws, which happens when the socket closes; that
					// exception is the only way the thread ends.
					while (true) {
						int bytes = mmInStream.read(buffer);
						if (bytes > 0) {
							byte[] buf_data = new byte[bytes];
							for (int i = 0; i < bytes; i++) {
								buf_data[i] = buffer[i];
							}
							String ss = byte2HexString(buf_data);
							System.out.println("data==" + ss);
							// Twelve hex characters are six bytes; characters 4 and 5, the third
							// byte, select the packet type.
							if (ss.length() >= 12) {
								String flag = ss.substring(4, 6);
								// For "fc", the fourth to sixth bytes are systolic, diastolic and
								// pulse, so "xxxxfc785048" parses to 120, 80 and 72.
								if (flag.equals("fc")) {
									sys = ss.substring(6, 8);
									dia = ss.substring(8, 10);
									pul = ss.substring(10, 12);
									iSys = Integer.parseInt(sys, 16);
									iDia = Integer.parseInt(dia, 16);
									iPul = Integer.parseInt(pul, 16);
									handler.sendEmptyMessage(4);
								} else if (flag.equals("fd")) {
									String error1 = ss.substring(6, 8);
									if (error1.equals("0e") || error1.equals("01") || error1.equals("02")
											|| error1.equals("03") || error1.equals("12") || error1.equals("05")) {
										handler.sendEmptyMessage(5);
									} else if (error1.equals("0c")) {
										handler.sendEmptyMessage(6);
									}
								}
								bGet = false;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Cleared so the next measure press starts a fresh reader thread.
					bRead = false;
					try {
						mmInStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return;
				}
			};
		}.start();
	}

	/**
	 * 发送数据
	 * 
	 * @param socket
	 */
	public void sendData(final BluetoothSocket socket) {
		try {
			// 16进制fdfdfa050d0a
			byte[] bs = new byte[] { (byte) 0xFD, (byte) 0xFD, (byte) 0xFA, (byte) 0x05, (byte) 0x0D, (byte) 0x0A };
			if (socket != null) {
				// A new stream wraps the socket output on every call; dos keeps the latest one so
				// onDestroy can close it.
				dos = null;
				dos = new DataOutputStream(socket.getOutputStream());
				dos.write(bs);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	// 动画
	public void getAnim() {
		// One rotation animation per pressure band, used by handler message 4.
		animationRed = AnimationUtils.loadAnimation(HealthBlueToothPressActivity.this, R.anim.rotatered);
		animationBrown = AnimationUtils.loadAnimation(HealthBlueToothPressActivity.this, R.anim.rotatebrown);
		animationYellow = AnimationUtils.loadAnimation(HealthBlueToothPressActivity.this, R.anim.rotateyellow);
		animationGreen = AnimationUtils.loadAnimation(HealthBlueToothPressActivity.this, R.anim.rotategreen);
		animationBlue = AnimationUtils.loadAnimation(HealthBlueToothPressActivity.this, R.anim.rotateblue);
		animationPurple = AnimationUtils.loadAnimation(HealthBlueToothPressActivity.this, R.anim.rotatepurple);
	}

	// 延时3.5秒
	public void handlerMsg(final int msg) {
		// One-shot Timer: after 3500 ms its thread posts the band code to handlerStatus, then
		// cancels itself, which ends the timer thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				handlerStatus.sendEmptyMessage(msg);
				timer.cancel();
			}
		}, 3500);
	}

	// 状态
	Handler handlerStatus = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Maps band codes 1 to 6 from handlerMsg to a label and text colour; any other code
			// leaves the status unchanged.
			switch (msg.what) {
			case 1:
				setTextStatus(View.VISIBLE, "最佳血压", Color.GREEN);
				break;
			case 2:
				setTextStatus(View.VISIBLE, "正常血压", Color.BLUE);
				break;
			case 3:
				setTextStatus(View.VISIBLE, "正常高血压", Color.CYAN);
				break;
			case 4:
				setTextStatus(View.VISIBLE, "轻度高血压", Color.YELLOW);
				break;
			case 5:
				setTextStatus(View.VISIBLE, "中度高血压", Color.MAGENTA);
				break;
			case 6:
				setTextStatus(View.VISIBLE, "严重高血压", Color.RED);
				break;
			}
		};
	};

	public void setTextStatus(int visibility, String text, int color) {
		tStatus.setVisibility(visibility);
		tStatus.setText(text);
		tStatus.setTextColor(color);
	}

	/**
	 * Loads the family members of sUserId; doInBackground returns the raw reply, or empty text if
	 * the request threw.
	 */
	public class HealthPressTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = params[0];
			// 请求数据
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// The request JSON goes through ThreeDesTools.encryptMode with sKey and is sent with
			// sName by tool.getString; SaveTask and familyDelTask follow the same pattern.
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			try {
				result = tool.getString(url, sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty reply, including one left empty by an exception in doInBackground, is shown
			// as a timeout.
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HealthBlueToothPressActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			} else {
				String sFamily;
				try {
					sFamily = new JSONObject(result).getString("content");
					if (sFamily.equals("")) {
						Toast.makeText(HealthBlueToothPressActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						// content is decrypted with the same key; text of two characters or fewer,
						// such as "[]", leaves the list untouched.
						sFamily = ThreeDesTools.decryptMode(sKey, sFamily);
						System.out.println("sFamily" + sFamily);
						if (sFamily.trim().length() > 2) {
							JSONArray array = new JSONArray(sFamily);
							// Each member becomes a map of seven string fields. getString throws
							// if a field is missing, and the catch then skips that member and all
							// later ones, while members already added stay.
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
								listfamily.add(map);
							}
							// FamilyCount mirrors the list size for the popup's counter text.
							FamilyCount = listfamily.size();
							System.out.println("!!!!!+=" + FamilyCount);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 弹出PopWindow
	 */
	private void initPopWindow() {
		// The popup is rebuilt on every tap and sized from the screen at half the width and half
		// the height; a 1080x1920 screen gives 540x960.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowwidthlist = dm.widthPixels;
		windowHeightlist = dm.heightPixels;
		mypopupWindow = new popupWindow(HealthBlueToothPressActivity.this, windowwidthlist / 2,
				(windowHeightlist / 4) * 2, iMember, R.layout.bloodlist);
		mypopupWindow.setPoPupView();
		mypopupWindow.showPoPupView(-20, 15);

		ListView listView = (ListView) mypopupWindow.contentView.findViewById(R.id.lv_list);
		TextView tCount = (TextView) mypopupWindow.contentView.findViewById(R.id.iv_number);
		// Shows how many members are currently in listfamily.
		tCount.setText(FamilyCount + "");
		System.out.println("!!!!" + listfamily);
		if (listfamily != null) {
			adapter = new MyAdapter(HealthBlueToothPressActivity.this, listfamily);
			listView.setAdapter(adapter);
			// Tapping a row stores its index, "calls" label and id, redraws the list so MyAdapter
			// moves the check mark, closes the popup and shows the label.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					cur_pos = position;
					sFamilyName = listfamily.get(position).get("calls");
					sId = listfamily.get(position).get("id").toString();
					adapter.notifyDataSetChanged();
					System.out.println(sFamilyName + "sss" + sId);
					mypopupWindow.popup.dismiss();
					tName.setText(sFamilyName);
				}
			});
			
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Long-click only records the row and id and asks for confirmation; the local
					// list changes only after the server confirms in familyDelTask.
					String id = listfamily.get(position).get("id");
					mId = id;
					mPosition = position;
					final AlertDialog alertDialog = new AlertDialog.Builder(HealthBlueToothPressActivity.this).show();
					alertDialog.setContentView(R.layout.dialog_update);
					final Button bComfirm = (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
					Button bCancel = (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);
					TextView tContent = (TextView)alertDialog.findViewById(R.id.textView_homeset_update);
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
							familyDelTask delTask = new familyDelTask();
							delTask.execute("http://service.example/app/interface/family/delete");
						}
					});
					// Returning true consumes the long press, so the row's ordinary click does not
					// also fire.
					return true;
				}
			});
		}
	}

	/*
	 * listview 自定义适配器
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listdata;
		private ViewHolder holder;

		public MyAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			// Keeps the caller's list itself, so removals from listfamily show after
			// notifyDataSetChanged.
			this.listdata = list;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; callers read listfamily directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.userlist_item, null);
				holder.tName = (TextView) convertView.findViewById(R.id.item_name1);
				holder.flag = (ImageView) convertView.findViewById(R.id.xuanze);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			String calls = listdata.get(position).get("calls");
			holder.tName.setText(calls);

			// Only the row at cur_pos gets the highlight colour and check icon; reused rows go
			// back to the normal colour in the else branch.
			if (position == cur_pos) {
				// 当前的位置被选中 显示对号
				holder.tName.setTextColor(0xff198cff);
				holder.flag.setImageResource(R.drawable.img_xyj_k_icondone);

			} else {
				holder.tName.setTextColor(0xff333333);
				holder.flag.setImageResource(getResources().getColor(R.color.white));
			}
			return convertView;
		}

	}

	public class ViewHolder {
		TextView tName;
		ImageView flag;
	}

	/**
	 * Posts the current reading for the selected member; a "true" or "false" result shows the
	 * server's msg, and any other value shows nothing.
	 */
	private class SaveTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = params[0];
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", sUserId);
			map.put("familyMemberId", sId);
			map.put("systolicPressure", iSys + "");
			map.put("diastolicPressure", iDia + "");
			map.put("heartRate", iPul + "");
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			try {
				result = tool.getString(url, sName, s3DES);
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
				Toast.makeText(HealthBlueToothPressActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						Toast.makeText(HealthBlueToothPressActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(HealthBlueToothPressActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Deletes member mId on the server, then removes row mPosition locally and shifts the
	 * selection to match.
	 */
	public class familyDelTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = params[0];
			// 请求数据
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("id", mId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			try {
				result = tool.getString(url, sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HealthBlueToothPressActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						listfamily.remove(mPosition);
						// If cur_pos is 3 and row 1 is deleted, the selected member moves to index
						// 2, so cur_pos becomes 2. Deleting the selected row clears the selection,
						// so saving and history need a new pick.
						if (mPosition == cur_pos) {
							cur_pos = -1;
							sId = "";
							sFamilyName = "";
						} else if (mPosition < cur_pos) {
							cur_pos--;
						}
						FamilyCount = listfamily.size();
						adapter.notifyDataSetChanged();
						Toast.makeText(HealthBlueToothPressActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(HealthBlueToothPressActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		// Turns the adapter off when the screen closes, then closes the last output stream that
		// sendData opened.
		mBluetoothAdapter.disable();
		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
