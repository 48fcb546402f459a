/*
 * Drives an infrared air-conditioner remote screen: the user picks a saved remote from a drop-down
 * list, then each button press sends one operation (power, temperature, mode, fan speed or swing)
 * to a web service, and the state in the reply is shown on screen. Every request is a JSON map
 * encrypted by ThreeDesTools with the stored key and sent by UrlTool with the stored name, inside
 * an AsyncTask whose onPostExecute handles the reply on the UI thread. The selected remote id
 * lives in sIrId and in the "S" preferences, and control presses send nothing while it is empty.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duguang.baseanimation.ui.imitate.TaobaoPathbutton.ComposerLayout;
import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedAirActivity extends Activity implements OnClickListener {

	private String sDevId = "", sIrName = "";
	private String click = "";
	/**
	 * sIrId is the selected remote's id and is sent as irId with every control request; an empty
	 * value means no remote is selected.
	 */
	private String sIrId = "", sHostId = "";
	private TextView tCurrentTemp, tCurrentMode, tCurrentSpeed, tName,
			tCurrentUD, tCurrentLR, tCurrentTempDu;
	private ImageButton cMoveLR, cMoveUD, cMode, cSpeed, cTime;
	private ImageView iBack, bSet, iPowerOPen, iPowerClose, iDown, iUp, iTimeSet;
	private ComposerLayout composerLayoutMode, composerLayoutSpeed;
	private Dialog dialog;
	private UrlTool urlTool = new UrlTool();
	/**
	 * sKey encrypts every request and decrypts the list reply, and sName is passed to UrlTool with
	 * each request; both come from preferences and are null if they were never stored.
	 */
	private String s3DES, sUserId, sKey, sName;
	private SharedPreferences preferences;
	/**
	 * list holds every remote the list service returns, while listitem holds only those of irType
	 * "2"; the popup adapter shows listitem, so popup positions index listitem.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	/**
	 * mPosition and mIrId remember the long-pressed row, so RedDelTask can send that id and, on
	 * success, remove that row.
	 */
	private int mPosition = 0;
	private String mIrId = "";
	/**
	 * sOpName and sOpValue hold the single operation the next RedControlTask will send; each click
	 * handler sets them just before it starts the task.
	 */
	private String sOpName="",sOpValue="";
	/**
	 * sPower is a lower-case flag derived from the last reply's power field ("Y" gives "y"); the
	 * timer button reads it, and it is reset to "n" when another remote is picked.
	 */
	private String sPower="n",sMode = "", slrWind = "", sudWind = "",sSpeed="";
	/**
	 * iTemp is the locally tracked set point. It starts at 24, and either power button resets it
	 * to 24; the +/- buttons step it within 16..30, and each successful reply overwrites it with
	 * the server's currTemp.
	 */
	private int iTemp=24;
	/**
	 * x and y are the screen width and height in pixels; onCreate fills them and init uses them to
	 * size the popup to a third of each.
	 */
	int x, y;
	PopupWindow popupWindow;
	View vPop, vFoot;
	Button iOk;
	ListView listView;
	/**
	 * These hold the last state the control service reported; RedControlTask writes them and the
	 * handler shows them on message 1.
	 */
	private String  scurrTemp="", swindSpeed="", scurrModel="", spower="N",
			supdownWind="", sleftrightWind="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_redair);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The screen size is captured before init() runs, because init sizes the popup from x and
		// y.
		x = wm.getDefaultDisplay().getWidth();
		y = wm.getDefaultDisplay().getHeight();
		init();
	}

	/**
	 * Restores the stored session and remote selection from preferences, then builds both
	 * ComposerLayout button groups, the device-list popup and every click listener; it relies on x
	 * and y already being set.
	 */
	public void init() {
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		sIrId = preferences.getString("RedAirId", "");
		sIrName = preferences.getString("RedAirName", "");
		sHostId = preferences.getString("hostId", null);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		composerLayoutSpeed = (ComposerLayout) findViewById(R.id.composerLayout_speed);
		composerLayoutMode = (ComposerLayout) findViewById(R.id.composerLayout_mode);
		composerLayoutMode
				.init(new int[] {
						R.drawable.infrared_air_condition_ms_cs_off,
						R.drawable.infrared_air_condition_ms_sf_off,
						R.drawable.infrared_air_condition_ms_zd_off,
						R.drawable.infrared_air_condition_ms_zl_off,
						R.drawable.infrared_air_condition_ms_zr_off },
						R.drawable.click1, R.drawable.home_red_air_moshi,
						ComposerLayout.LEFTBOTTOM, 300, 300);
		composerLayoutMode.setButtonsOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode buttons send opName currModel; the handler later maps the value letter to a
				// label, for example C to cooling and W to heating.
				sOpName="currModel";
				// button ids are assigned by ComposerLayout starting at 100
				switch (v.getId()) {
				case 100:
					sOpValue="D";
					break;
				case 101:
					sOpValue="R";
					break;
				case 102:
					sOpValue="V";
					break;
				case 103:
					sOpValue="C";
					break;
				case 104:
					sOpValue="W";
					break;
				default:
					break;
				}
				// Without a selected remote nothing is sent; only the toast asking the user to
				// pick a remote appears.
				if (sIrId.equals("")) {
					Toast.makeText(RedAirActivity.this, "请先选择遥控器设备", Toast.LENGTH_SHORT)
							.show();
				} else {
					// RedControlTask.onPostExecute dismisses the loading dialog shown here.
					showdialog();
					RedControlTask task = new RedControlTask();
					task.execute("http://ir.homeapp.example/service/interface/ir/contrlIrKt");
				}

			}
		});
		composerLayoutSpeed.init(new int[] {
				R.drawable.infrared_air_condition_wind_off_1,
				R.drawable.infrared_air_condition_wind_off_2,
				R.drawable.infrared_air_condition_wind_off_3,
				R.drawable.infrared_air_condition_wind_off_zd },
				R.drawable.click1, R.drawable.home_red_air_fengsu,
				ComposerLayout.RIGHTBOTTOM, 300, 300);
		composerLayoutSpeed.setButtonsOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fan-speed letters match the handler's labels: D weak, Z medium, Q strong, V
				// automatic.
				sOpName="windSpeed";
				switch (v.getId()) {
				case 100:
					sOpValue="D";
					break;
				case 101:
					sOpValue="Z";
					break;
				case 102:
					sOpValue="Q";
					break;
				case 103:
					sOpValue="V";
					break;
				default:
					break;
				}
				if (sIrId.equals("")) {
					Toast.makeText(RedAirActivity.this, "请先选择遥控器设备", Toast.LENGTH_SHORT)
							.show();
				} else {
					showdialog();
					RedControlTask task = new RedControlTask();
					task.execute("http://ir.homeapp.example/service/interface/ir/contrlIrKt");
				}
			}
		});
		tCurrentTempDu = (TextView) this.findViewById(R.id.textView_currentTemp_du);
		tName = (TextView) this.findViewById(R.id.air_textName);
		// A name stored from an earlier selection is shown at once; otherwise the layout's default
		// text stays.
		if (!sIrName.equals("")) {
			tName.setText(sIrName);
		}
		iBack = (ImageView) this.findViewById(R.id.redair_back);
		iPowerOPen = (ImageView) this.findViewById(R.id.imageView_air_open);
		iPowerClose = (ImageView) this.findViewById(R.id.imageView_air_close);
		iDown = (ImageView) this.findViewById(R.id.imageView_air_down);
		iUp = (ImageView) this.findViewById(R.id.imageView_air_up);
		bSet = (ImageView) this.findViewById(R.id.button_redairset);
		cMoveLR = (ImageButton) this.findViewById(R.id.checkBox_air_moveLR);
		cMoveUD = (ImageButton) this.findViewById(R.id.checkBox_air_moveUD);
		iTimeSet = (ImageView) this.findViewById(R.id.imageView_air_timeset);
		tCurrentTemp = (TextView) this
				.findViewById(R.id.textView_currentTemp);
		tCurrentMode = (TextView) this
				.findViewById(R.id.textView_currentMode);
		tCurrentSpeed = (TextView) this
				.findViewById(R.id.textView_currentSpeed);
		tCurrentUD = (TextView) this.findViewById(R.id.textView_currentUD);
		tCurrentLR = (TextView) this.findViewById(R.id.textView_currentLR);

		vPop = getLayoutInflater().inflate(R.layout.popwindow_reddevicelist,
				null);
		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);
		LinearLayout lAdd = (LinearLayout) vPop
				.findViewById(R.id.linearlayout_reddevice_add);
		// The popup is focusable and outside-touchable and has a background drawable, so tapping
		// elsewhere closes it. It is sized to a third of the screen in each direction, for example
		// 360x640 on a 1080x1920 display.
		popupWindow = new PopupWindow(vPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(x / 3);
		popupWindow.setHeight(y / 3);

		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the add-remote screen and closes the popup; the list is fetched again the
				// next time the popup opens.
				Intent iAdd = new Intent(RedAirActivity.this,
						HomeSetAddRedActivity.class);
				startActivity(iAdd);
				popupWindow.dismiss();
			}
		});
		iPowerOPen.setOnClickListener(this);
		iPowerClose.setOnClickListener(this);
		iDown.setOnClickListener(this);
		iUp.setOnClickListener(this);
		iTimeSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sPower becomes "y" only after a reply reports power Y, so the timer button only
				// tells on from off and never sends a request.
				if(sPower.equals("y")){
					Toast.makeText(RedAirActivity.this, "该按键功能暂不支持", Toast.LENGTH_SHORT)
					.show();
				}else {
					Toast.makeText(RedAirActivity.this, "请先开启空调", Toast.LENGTH_SHORT)
					.show();
				}
			}
		});
		cMoveUD.setOnClickListener(this);
		cMoveLR.setOnClickListener(this);
		bSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each time the popup opens, handler message 2 starts a fresh list fetch.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
					handler.sendEmptyMessage(2);
				}
			}
		});
	}

	/**
	 * Shared handler for the power, temperature and swing buttons: each case sets one operation,
	 * and the common tail sends it if a remote is selected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_air_close:
			sOpName="power";
			sOpValue="N";
			// Switching power resets the local set point to 24, so later +/- steps start from
			// there until a reply reports the real temperature.
			iTemp=24;
			break;
		case R.id.imageView_air_open:
			sOpName="power";
			sOpValue="Y";
			iTemp=24;
			break;
		case R.id.imageView_air_down:
			// Lowering is allowed only from 17 upward, so the lowest value sent is 16: at 17 the
			// value becomes 16 and is sent, and at 16 the toast shows instead.
			if(iTemp<17){
				Toast.makeText(RedAirActivity.this, "最低温度不得低于16度", Toast.LENGTH_SHORT)
				.show();
			}else {
				sOpName="currTemp";
				iTemp--;
				// The label is recoloured at once, before any reply confirms the change.
				sOpValue=iTemp+"";
				getTempColor(iTemp);
			}
			break;
		case R.id.imageView_air_up:
			// Raising is allowed only up to 29, so the highest value sent is 30: at 29 the value
			// becomes 30, and at 30 the toast shows.
			if(iTemp>29){
				Toast.makeText(RedAirActivity.this, "最高温度不得高于30度", Toast.LENGTH_SHORT)
				.show();
			}else {
				sOpName="currTemp";
				iTemp++;
				sOpValue=iTemp+"";
				getTempColor(iTemp);
			}
			break;
		case R.id.checkBox_air_moveLR:
			sOpName="leftrightWind";
			// Swing toggles against the last reported state: if the reply said Y the press sends
			// N, and if it said N, or no reply has come yet, the press sends Y.
			if(sleftrightWind.equals("Y")){
				sOpValue="N";
			} else {
				sOpValue="Y";
			}
			break;
		case R.id.checkBox_air_moveUD:
			sOpName="updownWind";
			if(supdownWind.equals("Y")){
				sOpValue="N";
			} else {
				sOpValue="Y";
			}
			break;
		default:
			break;
		}
		if (sIrId.equals("")) {
			Toast.makeText(RedAirActivity.this, "请先选择遥控器设备", Toast.LENGTH_SHORT)
					.show();
		} else {
			showdialog();
			RedControlTask task = new RedControlTask();
			task.execute("http://ir.homeapp.example/service/interface/ir/contrlIrKt");
		}
		
	}

	/**
	 * The handler is created with the activity on the UI thread, so handleMessage updates views
	 * there. Message 1 shows the fields RedControlTask last filled; message 2 empties both lists
	 * and starts a new device-list fetch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				getTempColor(iTemp);
				// An unknown or empty letter leaves the previous label unchanged; the same holds
				// for the speed and swing labels below.
				if (scurrModel.equals("C")) {
					tCurrentMode.setText("制冷");
				} else if (scurrModel.equals("D")) {
					tCurrentMode.setText("除湿");
				} else if (scurrModel.equals("R")) {
					tCurrentMode.setText("送风");
				} else if (scurrModel.equals("W")) {
					tCurrentMode.setText("加热");
				} else if (scurrModel.equals("V")) {
					tCurrentMode.setText("自动");
				}
				if (swindSpeed.equals("V")) {
					tCurrentSpeed.setText("自动");
				}else if (swindSpeed.equals("Z")) {
					tCurrentSpeed.setText("中风");
				}else if (swindSpeed.equals("Q")) {
					tCurrentSpeed.setText("强风");
				}else if (swindSpeed.equals("D")) {
					tCurrentSpeed.setText("弱风");
				}
				if (sleftrightWind.equals("N")) {
					tCurrentLR.setText("关闭");
				}else if (sleftrightWind.equals("Y")) {
					tCurrentLR.setText("开启");
				}
				if (supdownWind.equals("N")) {
					tCurrentUD.setText("关闭");
				}else if (supdownWind.equals("Y")) {
					tCurrentUD.setText("开启");
				}
			} else if (msg.what == 2) {
				// Clearing and notifying first keeps the visible list in step with the emptied
				// data while the fetch runs.
				list.clear();
				listitem.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				RedDeviceListTask task = new RedDeviceListTask();
				task.execute("http://ir.homeapp.example/service/interface/ir/list");
			}

		}
	};

	/**
	 * Shows the temperature and picks a colour band: above 25 is high, 21 to 25 is mid, and 20 or
	 * below is low; for example 26 is high, 24 is mid and 20 is low.
	 */
	private void getTempColor(int iTemp) {
		if (iTemp > 25) {
			tCurrentTemp.setText(iTemp+"");
			tCurrentTemp
					.setTextColor(getResources().getColor(R.color.air_temp_high));
			tCurrentTempDu
					.setTextColor(getResources().getColor(R.color.air_temp_high));
		} else if (iTemp <= 25 && iTemp > 20) {
			tCurrentTemp.setText(iTemp+"");
			tCurrentTemp
					.setTextColor(getResources().getColor(R.color.air_temp_mid));
			tCurrentTempDu
					.setTextColor(getResources().getColor(R.color.air_temp_mid));
		} else if (iTemp <= 20) {
			tCurrentTemp.setText(iTemp+"");
			tCurrentTemp
					.setTextColor(getResources().getColor(R.color.air_temp_low));
			tCurrentTempDu
					.setTextColor(getResources().getColor(R.color.air_temp_low));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent results) {
		super.onActivityResult(requestCode, resultCode, results);
		// Only request code 0 with RESULT_OK is handled, and the returned irName replaces the
		// shown name.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			sDevId = results.getExtras().getString("devId");
			sIrName = results.getExtras().getString("irName");
			System.out.println("====" + sDevId + sIrName);
			tName.setText(sIrName);
		}
	}

	/**
	 * Sends the current sOpName/sOpValue for sIrId and, on success, copies the state reported back
	 * into the fields.
	 */
	public class RedControlTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urls) {
			// The payload is a JSON object such as {"irId":…, "opName":"currTemp",
			// "opValue":"23"}, and sKey encrypts it as a whole.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("irId", sIrId);
			params.put("opName", sOpName);
			params.put("opValue", sOpValue);
			System.out.println(params);
			JSONObject aJsonObject = new JSONObject(params);
			System.out.println("jsonObject" + aJsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, aJsonObject + "");
			System.out.println("s3DES" + s3DES);
			String sData = "";
			// A network exception leaves sData empty, which onPostExecute treats as a failed
			// request.
			try {
				sData = urlTool
						.getString(
								"http://ir.homeapp.example/service/interface/ir/contrlIrKt",
								sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On a null or blank reply, the loading dialog closes and the request-failed toast
			// shows.
			if (result == null || result.trim().length() == 0) {
				dialog.dismiss();
				Toast.makeText(RedAirActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The control reply is read as plain JSON with result, msg and resultData,
					// without decryption; resultData is itself a JSON string that is parsed again.
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						String resultData = jsonObject
								.getString("resultData");
						System.out.println("resultdata=" + resultData);
						JSONObject jsondata = new JSONObject(resultData);
						scurrTemp = jsondata.getString("currTemp");
						// currTemp must be an integer string; it replaces the local set point, so
						// +/- continue from the device's value.
						iTemp=Integer.parseInt(scurrTemp);
						
						swindSpeed = jsondata.getString("windSpeed");
						scurrModel = jsondata.getString("currModel");
						spower = jsondata.getString("power");
						// power is stored raw in spower and also as the lower-case flag sPower
						// that the timer button reads.
						sPower = spower.equals("Y") ? "y" : "n";
						supdownWind = jsondata.getString("updownWind");
						sleftrightWind = jsondata.getString("leftrightWind");
						System.out.println("温度="+iTemp+"|风速="+swindSpeed+"|模式="+scurrModel+
								"|开关="+spower+"|上下="+supdownWind+"|左右"+sleftrightWind);
						// View updates go to the handler as message 1 rather than being done
						// inline.
						handler.sendEmptyMessage(1);
						dialog.dismiss();
						Toast.makeText(RedAirActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						dialog.dismiss();
						Toast.makeText(RedAirActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply or a missing key closes the dialog and reports failure.
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(RedAirActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Fetches the user's remotes, rebuilds the popup list and attaches the select and delete
	 * listeners.
	 */
	public class RedDeviceListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", sUserId);
			System.out.println(params);
			JSONObject aJsonObject = new JSONObject(params);
			System.out.println("jsonObject" + aJsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, aJsonObject + "");
			System.out.println("s3DES" + s3DES);
			String sData = "";
			try {
				sData = urlTool.getString(
						"http://ir.homeapp.example/service/interface/ir/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(RedAirActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Unlike the control reply, this one carries an encrypted content string,
					// which sKey decrypts into a JSON array.
					String content = jsonObject.getString("content");
					// An empty content shows the ToastRecode string resource instead of a list.
					if (content.equals("")) {
						Toast.makeText(RedAirActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {
						String sResult = ThreeDesTools.decryptMode(sKey,
								content);
						System.out.println(sResult);
						// The length-above-2 test filters out an empty array: "[]" is two
						// characters, so it falls through to the no-remotes toast.
						if (sResult.trim().length() > 2) {
							JSONArray jsonArray = new JSONArray(sResult);
							// Clearing before filling makes list indexes match the loop counter,
							// which list.get(i) below relies on.
							list.clear();
							listitem.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", json.getString("id"));
								map.put("hostId", json.getString("hostId"));
								map.put("devId", json.getString("devId"));
								map.put("irName", json.getString("irName"));
								map.put("irType", json.getString("irType"));
								map.put("brand", json.getString("brand"));
								map.put("model", json.getString("model"));
								list.add(map);
								System.out.println(list);
								// irType "2" marks air conditioner remotes
								if (list.get(i).get("irType").equals("2")) {
									String sIrName = list.get(i).get("irName");
									String sDevId = list.get(i).get("devId");
									String sIrId = list.get(i).get("id");
									System.out.println("!!!!" + sIrName + sDevId);
									Map<String, String> mapitem = new HashMap<String, String>();
									mapitem.put("irName", sIrName);
									mapitem.put("devId", sDevId);
									mapitem.put("id", sIrId);
									listitem.add(mapitem);
								}
							}
							System.out.println(listitem);
							// A new adapter over listitem replaces the old one on every fetch, so
							// listener positions index listitem.
							adapter = new MyAdapter(RedAirActivity.this,
									listitem);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Picking a remote resets the shown state to defaults, saves
									// the choice so init restores it next time, and sets sIrId so
									// later control requests target it.
									sPower = "n";
									tCurrentMode.setText("无");
									tCurrentSpeed.setText("无");
									tCurrentLR.setText("关闭");
									tCurrentUD.setText("关闭");
									String sIrName = listitem.get(position)
											.get("irName");
									String sId = listitem.get(position).get("id");
									Editor editor = preferences.edit();
									editor.putString("RedAirName", sIrName);
									editor.putString("RedAirId", sId);
									editor.commit();
									tName.setText(sIrName);
									sIrId = sId;
									popupWindow.dismiss();
								}
							});
							listView.setOnItemLongClickListener(new OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Stores the id and row for RedDelTask; the confirm dialog
									// reuses the dialog_update layout with its text replaced.
									String sId = listitem.get(position)
											.get("id");
									mIrId = sId;
									mPosition = position;
									final AlertDialog alertDialog = new AlertDialog.Builder(
											RedAirActivity.this).show();
									alertDialog
											.setContentView(R.layout.dialog_update);
									Button bComfirm = (Button) alertDialog
											.findViewById(R.id.button_homeset_update_comfirm);
									Button bCancel = (Button) alertDialog
											.findViewById(R.id.button_homeset_update_cancel);
									TextView tContent = (TextView) alertDialog
											.findViewById(R.id.textView_homeset_update);
									tContent.setText("确定删除该遥控器?");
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
											// Deletion starts only after confirm; cancel just
											// closes the dialog.
											alertDialog.dismiss();
											RedDelTask task = new RedDelTask();
											task.execute("http://ir.homeapp.example/service/interface/ir/delete");
										}
									});
									// Returning true consumes the long press, so no item click
									// follows.
									return true;
								}
							});
						} else {
							Toast.makeText(RedAirActivity.this,
									"该主机下没有遥控器设备", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedAirActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Deletes the remote in mIrId for sUserId and, on success, drops row mPosition from the popup
	 * list.
	 */
	public class RedDelTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", sUserId);
			params.put("irId", mIrId);
			System.out.println(params);
			JSONObject aJsonObject = new JSONObject(params);
			System.out.println("jsonObject" + aJsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, aJsonObject + "");
			System.out.println("s3DES" + s3DES);
			String sData = "";
			try {
				sData = urlTool.getString(
						"http://ir.homeapp.example/service/interface/ir/delete",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(RedAirActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						// The row is removed locally rather than by fetching the list again.
						listitem.remove(mPosition);
						adapter.notifyDataSetChanged();
						// If the deleted remote was the selected one, the selection is cleared in
						// memory and in preferences, so control buttons show the select-a-remote
						// toast again.
						if (mIrId.equals(sIrId)) {
							sIrId = "";
							Editor editor = preferences.edit();
							editor.remove("RedAirId");
							editor.remove("RedAirName");
							editor.commit();
						}

						Toast.makeText(RedAirActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(RedAirActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedAirActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Adapter over the filtered remote list, showing each irName in an activity_device_item row.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private ViewHolder holder;
		private List<Map<String, String>> listdata;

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
			// getItem returns the position itself, not the map; the listeners read listitem
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when no convertView is offered, and
			// its holder is stored as the view tag for reuse.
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
			String sDevId = listdata.get(position).get("devId");
			String sIrName = listdata.get(position).get("irName");
			System.out.println("===============aaaaaaa" + sDevId);
			System.out.println("===============bbbbbb" + sIrName);
			holder.tName.setText(sIrName);
			return convertView;
		}

	}

	public class ViewHolder {
		TextView tName;
		ImageView iDel;
	}

	/**
	 * Creates a new loading dialog on each call and stores it in dialog, which the control task's
	 * onPostExecute dismisses; the linear interpolator keeps the image animation at a constant
	 * rate.
	 */
	public void showdialog() {
		dialog = new Dialog(RedAirActivity.this, R.style.Transparent);// 创建自定义样式dialog
		dialog.setContentView(R.layout.loading);// 设置布局
		dialog.show();
		Animation operatingAnim = AnimationUtils.loadAnimation(
				RedAirActivity.this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		TextView t = (TextView) dialog.findViewById(R.id.textView_loading);
		t.setText("请稍候...");
		ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(operatingAnim);
	}

}
