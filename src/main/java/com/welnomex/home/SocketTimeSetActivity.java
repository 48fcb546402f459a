/*
 * Lets the user schedule a timed socket. onCreate loads the saved credentials and starts a request
 * for the user's socket list. Click handlers then fill shared fields through a time picker and two
 * dialogs: the chosen jack id, an HH:mm time, comma-separated weekday ids and a 0/1 on/off flag.
 * Save puts those fields into a JSON object, encrypts it with the stored key through ThreeDesTools
 * and sends it with UrlTool. A "true" reply sets RESULT_OK and closes the screen. Both tasks read
 * the credentials set in onCreate, and the device dialog lists only what the list task has added
 * to listName so far.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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

public class SocketTimeSetActivity extends Activity implements View.OnClickListener{
	private UrlTool urlTool = new UrlTool();
	private ImageView iBack;
	private ImageView iSave;
	private TextView tTimeSet;
	private TextView tCircle;
	private TextView tDevice;
	private TextView tStateOn;
	private TextView tStateOff;
	private LinearLayout lDeviceState;
	private ImageView iStateOn;
	private ImageView iStateOff;
	private LinearLayout lDevice;
	private ListView listviewDevice;
	private LinearLayout lTime;
	private LinearLayout lWeek;//周期
	private TimePickerDialog dialog;
	/**
	 * On/off status sent as "status". It starts at 0 and flips between 0 and 1 each time the state
	 * row is clicked.
	 */
	private int i = 0;//状态
	
	private String sName = "";
	private String sKey = "";
	private String sUserId = "";
	
	private String sTime = "";
	private String sCircle = "";//说明：选中的星期，例子:星期一,星期二,
	private String sCircleId = "";//说明：选中的星期ID，例子:1,2,
	/**
	 * The value actually sent as "week": sCircleId without its trailing comma. For example, if
	 * Monday and Wednesday are checked, sCircleId is "1,3," and this field is "1,3".
	 */
	private String sNewCircleId = "";//说明：选中的星期ID，例子:1,2
	private String sDevice="";//说明：延时插座名称
	private String sJackId = "";//说明：延时插座ID
	/**
	 * listName and listJackId are parallel lists, so index k in each belongs to the same device.
	 * The device dialog relies on this to turn a clicked position into a jack id.
	 */
	private List<String> listName = new ArrayList<String>();
	private List<String> listJackId = new ArrayList<String>();
	private List<Map<String, String>> listdevice = new ArrayList<Map<String,String>>();
	private String[] week = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};//说明:一周七天
	/**
	 * week2[k] is the id of week[k], so one checked list position indexes both arrays.
	 */
	private String week2[] = new String[]{"1","2","3","4","5","6","7"};//星期对应ID的数组
	private String weekTimes[] = null;
	private SharedPreferences preferences;
	private String s3DES = "";//加密
	/*
	 * Request
		userId 用户id
		time 时间
		week 周期
		jackId 延时插座ID 
		status 开关
	 * 
	 */
	//延时插座时间设置
	public class SocketTimeSetTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the request throws; onPostExecute treats an empty result as a failed
			// request.
			String result="";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("time", sTime);
			// Status goes in as an Integer, so the JSON carries the number 0 or 1, while every
			// other field is a string.
			map.put("status", i);
			map.put("jackId", sJackId);
			// If no cycle was ever confirmed, this is still the empty string from initialisation.
			map.put("week", sNewCircleId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// The JSON text is encrypted with the key from preferences. UrlTool then sends the
			// ciphertext together with sName to the URL in params[0].
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
			System.out.println("s3DES"+s3DES);
			try {
				result = urlTool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String sResult;
			String msg;
			// An empty or blank reply shows the failure toast. A reply that cannot be parsed as
			// JSON is only printed.
			if (result!=null&&result.trim().length()!= 0) {
				try {
					JSONObject jsonObject= new JSONObject(result);
					sResult = jsonObject.getString("result");
					msg = jsonObject.getString("msg");
					// Only "true" returns RESULT_OK and finishes, so the caller can react. "false"
					// shows the server message and keeps the inputs for another attempt; any other
					// value does nothing.
					if (sResult.equals("true")) {
						Toast.makeText(SocketTimeSetActivity.this, msg, Toast.LENGTH_SHORT).show();
						SocketTimeSetActivity.this.setResult(RESULT_OK);
						SocketTimeSetActivity.this.finish();
					}else if (sResult.equals("false")) {
						Toast.makeText(SocketTimeSetActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(SocketTimeSetActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/*
	 *userId
	 *延时插座列表 
	 */
	public class SocketListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
			System.out.println("s3DES"+s3DES);
			String result="";
			try {
				result = urlTool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String sContent;
			if (result != null && result.trim().length()!=0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The device list arrives encrypted with the same key. An empty content string
					// means there is nothing to show, which triggers the ToastRecode message.
					sContent = jsonObject.getString("content");
					if (sContent.equals("")) {
						Toast.makeText(SocketTimeSetActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}else {
						String sJackList = ThreeDesTools.decryptMode(sKey, sContent);
						System.out.println("sJackList==" + sJackList);
						JSONArray jsonArray = new JSONArray(sJackList);
						String sDevName;
						String sJackId;
						// This i is a local loop counter that shadows the status field i.
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject json = jsonArray.getJSONObject(i);
							// getString throws if any key is missing, which ends the loop. Entries
							// added before that point stay in the lists.
							map.put("devId", json.getString("devId"));
							map.put("hostId", json.getString("hostId"));
							map.put("devName", json.getString("devName"));
							map.put("areaId", json.getString("areaId"));
							map.put("areaName", json.getString("areaName"));
							map.put("type", json.getString("type"));
							map.put("active", json.getString("active"));
							map.put("remark", json.getString("remark"));
							map.put("id", json.getString("id"));
							map.put("status", json.getString("status"));
							map.put("electricity", json.getString("electricity"));
							map.put("cycles", json.getString("cycles"));
							listdevice.add(map);
							// The list task runs only from onCreate, so listdevice starts empty
							// and get(i) returns the map added just above.
							sDevName = listdevice.get(i).get("devName");
							sJackId = listdevice.get(i).get("id");
							listName.add(sDevName);
							listJackId.add(sJackId);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(SocketTimeSetActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sockettimesetsave);
		//获取SharedPreferences对象
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		// All three values come from the private preferences file "S" and are null if they were
		// never stored.
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		System.out.println(sName+sUserId+"@");
		// The request runs off the main thread. Its onPostExecute runs on the UI thread after
		// onCreate returns and only fills the lists, so the view setup below does not wait for it.
		SocketListTask socketListTask = new SocketListTask();
		socketListTask.execute(new String[]{"http://home-api.example/app/interface/jack/list"});
		iBack = (ImageView) findViewById(R.id.sockettimesetsave_back);
		iSave = (ImageView) findViewById(R.id.sockettimesetsave_save);
		tTimeSet = (TextView) findViewById(R.id.textView_Socket_TimeSet);
		tCircle = (TextView) findViewById(R.id.textView_Socket_Circle);
		lDeviceState = (LinearLayout) findViewById(R.id.LinearLayout_socketetimesetstate);
		lDevice = (LinearLayout) findViewById(R.id.LinearLayout_sockettimeset_device);
		lTime = (LinearLayout) findViewById(R.id.LinearLayout_sockettimeset_time);
		lWeek = (LinearLayout) findViewById(R.id.LinearLayout_sockettimeset_week);
		tDevice = (TextView) findViewById(R.id.textView_Socket_Device);
		iStateOn = (ImageView) findViewById(R.id.imageView_Socket_On);
		iStateOff = (ImageView) findViewById(R.id.imageView_Socket_Off);
		tTimeSet.setOnClickListener(this);
		tCircle.setOnClickListener(this);
		tDevice.setOnClickListener(this);
		iBack.setOnClickListener(this);
		iSave.setOnClickListener(this);
		lDeviceState.setOnClickListener(this);
		lDevice.setOnClickListener(this);
		lWeek.setOnClickListener(this);
		lTime.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Finishing without setResult gives the caller the default RESULT_CANCELED.
		case R.id.sockettimesetsave_back:
			SocketTimeSetActivity.this.finish();
			break;
		case R.id.sockettimesetsave_save:
			// Sends whatever the fields hold at this moment; fields the user never set go out as
			// empty strings.
			SocketTimeSetTask socketTimeSetTask = new SocketTimeSetTask();
			socketTimeSetTask.execute(new String[]{"http://home-api.example/app/interface/jack/cycle/set"});
			break;
		case R.id.textView_Socket_TimeSet:
			// The picker opens at the current hour and minute in 24-hour mode.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());//当前时间
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			dialog = new TimePickerDialog(SocketTimeSetActivity.this, 
					new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker arg0, int arg1, int arg2) {
	
					// Pads hour and minute to two digits each. For example, 7 and 5 give "07:05",
					// 9 and 30 give "09:30", and 14 and 5 give "14:05".
					if (arg1 < 10 && arg2 < 10) {
						sTime = "0"+arg1+":"+"0"+arg2;
						tTimeSet.setText("0"+arg1+":"+"0"+arg2);
					}else if (arg1 < 10) {//小时
						sTime = "0"+arg1+":"+arg2;
						tTimeSet.setText("0"+arg1+":"+arg2);
					}else if (arg2 < 10){//分钟
						sTime = arg1+":"+"0"+arg2;
						tTimeSet.setText(arg1+":"+"0"+arg2);
					}else {
						sTime = arg1+":"+arg2;
						tTimeSet.setText(arg1+":"+arg2);
					}
					System.out.println("sTime"+sTime);
				}
			}, hour, min, true);
			dialog.show();
			break;
		case R.id.textView_Socket_Circle://周期
			// The dialog is shown first and its content is replaced afterwards. Each click builds
			// a new dialog, so earlier choices are not pre-checked.
			final AlertDialog dialogCircle = new AlertDialog.Builder(SocketTimeSetActivity.this).show();
			dialogCircle.setContentView(R.layout.dialog_circle);
			final ListView listCircle = (ListView) dialogCircle.findViewById(R.id.listView_circle);
			final Button bOk = (Button) dialogCircle.findViewById(R.id.button_circleWeekYes);
			Button bCancel = (Button) dialogCircle.findViewById(R.id.button_circleWeekCancel);
			ArrayAdapter<String> adapterCircle = new ArrayAdapter<String>(SocketTimeSetActivity.this, android.R.layout.simple_list_item_multiple_choice, week);
			listCircle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listCircle.setAdapter(adapterCircle);
			bCancel.setOnClickListener(new View.OnClickListener() {//取消按钮触发事件
				
				@Override
				public void onClick(View arg0) {
					dialogCircle.dismiss();
					
				}
			});
			bOk.setOnClickListener(new View.OnClickListener() {//确定按钮触发事件
				
				@Override
				public void onClick(View v) {
					bOk.setTextColor(getResources().getColor(R.color.d2));
					// ArrayAdapter uses the position as the item id, so these ids are list
					// positions 0 to 6 and can index week and week2 directly.
					long[] id = listCircle.getCheckItemIds();
					System.out.println(id);
					sCircle = "";
					sCircleId = "";
					// Both strings are rebuilt from scratch on every confirm. For example, if
					// positions 1 and 6 are checked, sCircleId becomes "2,7,".
					for (int i = 0; i< id.length; i++){
						sCircle += week[(int) id[i]]+",";
						sCircleId += week2[(int) id[i]]+",";
					}
					// With no day checked, a toast is shown and the dialog stays open. Otherwise
					// sCircleId ends in at least one comma, so the substring below always has a
					// valid length.
					if (sCircle.equals("")) {
						Toast.makeText(SocketTimeSetActivity.this, "请选择周期", Toast.LENGTH_SHORT).show();
					}else {
						sNewCircleId = sCircleId.substring(0, sCircleId.length()-1);
						dialogCircle.dismiss();
						tCircle.setText(sCircle);
						System.out.println("sCircle"+sCircle);
						System.out.println("sCircleId"+sCircleId);
						System.out.println("sNewCircleId"+sNewCircleId);
					}
				}
			});
			break;
		case R.id.LinearLayout_socketetimesetstate:
			// The two icons swap visibility together with the flag, so the visible icon matches
			// the status that will be sent.
			if (i == 0) {
				iStateOn.setVisibility(View.VISIBLE);
				iStateOff.setVisibility(View.GONE);
				i = 1;
			}else if (i == 1) {
				iStateOn.setVisibility(View.GONE);
				iStateOff.setVisibility(View.VISIBLE);
				i = 0;
			}
			System.out.println("i==="+i);
			break;
		case R.id.textView_Socket_Device:
			final AlertDialog dialogDevice = new AlertDialog.Builder(SocketTimeSetActivity.this).show();
			dialogDevice.setContentView(R.layout.dialog_socketdevice);
			listviewDevice = (ListView) dialogDevice.findViewById(R.id.listView_socketDevice);
			// The adapter wraps listName itself. If the list task has not finished yet, the dialog
			// shows no devices.
			ArrayAdapter<String> adapterDevice = new ArrayAdapter<String>(SocketTimeSetActivity.this, android.R.layout.simple_list_item_single_choice, listName);
			listviewDevice.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listviewDevice.setAdapter(adapterDevice);
			listviewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int id, long arg3) {
					dialogDevice.dismiss();
					// The single-choice position indexes both parallel lists, so the chosen name
					// and jack id always belong to the same device.
					sDevice = listName.get(id);
					sJackId = listJackId.get(id);
					tDevice.setText(sDevice);
					System.out.println("sDevice"+sDevice);
					System.out.println("sJackId"+sJackId);
				}
			});
			break;
		default:
			break;
		}
	}
}
