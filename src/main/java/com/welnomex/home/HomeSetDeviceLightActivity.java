/*
 * Lists the signed-in user's devices of one category fetched from a remote service, and lets the
 * user rename, delete, power on or upgrade each device. Every request is built the same way: a
 * JSONObject is made from a map holding userId and device fields, encrypted with ThreeDesTools
 * under the stored key, and sent by UrlTool.getString together with the stored name. LightTask
 * fills list and listitem and binds MyAdapter to listitem. Row controls write shared activity
 * fields (sHostId, sDevId, Type, the sEdit fields, UpdateDevId) and then start DeleteTask,
 * EditTask, ActiveTask or CheckUpdateTask, so those fields must be set before each task is created
 * or run. A two-page guide in a ViewFlipper hides the list until the user dismisses it once.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridator.home.R;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.SlideListView2;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSetDeviceLightActivity extends Activity{

	private SlideListView2 listView;
	private TextView tEdit,tTitle;
	private ImageView iBack;
	private UrlTool tool = new UrlTool();
	private String sResult = "";
	private String msg = "";
	private String sName,sKey,sUserId;
	private String sItemDevName="";
	private String sItemHostId="";
	private String sItemType="";
	private String sItemDevId="";
	private String sItemNumber="";
	private String mType,sType="";
	private int Index = 0;
	private SharedPreferences preferences;
	private List<Map<String, String>> listEdit = new ArrayList<Map<String,String>>();
	/**
	 * Full record per device parsed from the list response, thirteen keys per map, in server
	 * order.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	/**
	 * Reduced per-row maps shown by MyAdapter; the adapter holds this same list object, so
	 * clearing it and calling notifyDataSetChanged empties the visible list.
	 */
	private List<Map<String, String>> listitem = new ArrayList<Map<String,String>>();
	/**
	 * Loaded from the "viewflipper_time" preference in init; 0 means the guide has not yet been
	 * dismissed, and the go button stores 1.
	 */
	private int viewFlipperTimes=0;
	private String sHostId,sDevId;
	/**
	 * Written by the popup's edit button just before EditTask starts, and read by that task on its
	 * background thread.
	 */
	private String sEditHostId="",sEditDevId="",sEditType="",sEditNumber="",sEditName="";
	/**
	 * UpdateDevId is read by both CheckUpdateTask and DeviceUpdateTask; the confirm dialog
	 * upgrades whatever id it holds when confirm is pressed, so tapping another row's update first
	 * changes the target.
	 */
	private String UpdateHostId="",UpdateDevId="";
	private PopupWindow popupWindow;
	private Button bEdit;
	private EditText ePopEdit;
	private MyAdapter adapter;
	private boolean del;
	private MyDialog myDialog;
	private String Type,sActive,mActive;
	private ViewFlipper viewFlipper;
	private String s3DES;
	/**
	 * Replaced on every power tap; ActiveTask copies the current instance when it is constructed,
	 * so each task reports to the handler made for its own row.
	 */
	Handler handlerPower;
	
	/**
	 * Text from a successful check-upgrade reply; it must be set before message 1 is sent so the
	 * dialog shows it.
	 */
	private String mMsg ="";
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may build dialogs. Message 1 opens the upgrade prompt; confirm starts DeviceUpdateTask and
	 * cancel only closes the prompt.
	 */
	Handler handlerShowDialog = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The dialog is shown first and its content then replaced with the custom layout,
				// so the buttons and text view are looked up on the dialog after that swap.
				AlertDialog alertDialog=new AlertDialog.Builder(HomeSetDeviceLightActivity.this).show();
				alertDialog.setContentView(R.layout.dialog_update);
				Button bComfirm = (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
				Button bCancel = (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);
				TextView tContent = (TextView) alertDialog.findViewById(R.id.textView_homeset_update);
				tContent.setText(mMsg);
				bCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				bComfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DeviceUpdateTask deviceUpdateTask = new DeviceUpdateTask();
						deviceUpdateTask.execute("http://device-api.example/app/interface/device/upgrade");
						alertDialog.dismiss();
					}
				});
			}
		};
	};
	
	/**
	 * init must run first because it loads viewFlipperTimes from preferences; while the guide is
	 * up the list stays hidden until the guide's go button reveals it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homesetdevicelight);
		
		init();
		
		if (viewFlipperTimes==0) {
			listView.setVisibility(View.GONE);
			showViewFlipper();
		}
	}

	/**
	 * Runs after onCreate and on every return to the screen, so the list is fetched again each
	 * time. Both lists are cleared and the adapter notified first, so old rows vanish while the
	 * loading dialog shows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		myDialog.showLoadingDialog();
		
		list.clear();
		listitem.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		LightTask lightTask = new LightTask();
		lightTask.execute("http://device-api.example/app/interface/device/list");
	}

	/**
	 * Adds two inflated pages to the flipper: the arrow on the first advances to the second, and
	 * the go image on the second hides the flipper and shows the list. Each call adds two more
	 * pages; in this class it is called only from onCreate.
	 */
	public void showViewFlipper() {
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_device);
		viewFlipper.setVisibility(View.VISIBLE);
		
		View view1 = LayoutInflater.from(this).inflate(R.layout.viewflipper_device_first, null); 
		View view2 = LayoutInflater.from(this).inflate(R.layout.viewflipper_device_second, null); 
		viewFlipper.addView(view1);
		viewFlipper.addView(view2);
		
		ImageView iv1 = (ImageView) view1.findViewById(R.id.imageView_viewflipper_first);
		ImageView iv1Next = (ImageView) view1.findViewById(R.id.imageView_viewflipper_first_next);
		ImageView iv2 = (ImageView) view2.findViewById(R.id.imageView_viewflipper_second);
		ImageView iv2Go = (ImageView) view2.findViewById(R.id.imageView_viewflipper_second_go);
		
		iv1.setScaleType(ScaleType.FIT_XY);
		iv2.setScaleType(ScaleType.FIT_XY);

		iv1Next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewFlipper.showNext();
			}
		});
		
		iv2Go.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewFlipper.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				// the guide is shown only until the user leaves it once
				Editor editor = preferences.edit();
				editor.putInt("viewflipper_time", 1);
				editor.commit();
			}
		});
	}
	
	/**
	 * Builds the shared popup, finds the views and reads the stored name, key and userId from the
	 * "S" preferences. The launching intent must carry a "type" extra; with no extras at all
	 * getExtras returns null and the call below throws.
	 */
	public void init() {
		
		showPopwindow();
		myDialog = new MyDialog(this);
		tEdit = (TextView) findViewById(R.id.textView_homesetdevicelight_edit);
		iBack = (ImageView) findViewById(R.id.homesetdevicelist_back);
		tTitle = (TextView) findViewById(R.id.textview_homesetdevicelist_title);
		listView = (SlideListView2) findViewById(R.id.listView_devicelist_light);
		listView.initSlideMode(SlideListView2.MOD_RIGHT);
		
		preferences = getSharedPreferences("S",Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		
		mType = getIntent().getExtras().getString("type");
		System.out.println("类型=="+mType);
		viewFlipperTimes = preferences.getInt("viewflipper_time", 0);
		System.out.println("i==="+viewFlipperTimes);
		
		System.out.println("=====aaaasss"+mType);
		System.out.println(sName+sUserId+"@");
		
		tTitle.setText(mType);
		
		// Maps each of the twelve fixed category labels to the numeric type code the list request
		// sends, for example the first label to "1" and the last to "14". A label that matches
		// none leaves sType as "", and that empty type is sent.
		if (mType.equals("灯光")) {
			sType = "1";
		}else if (mType.equals("窗帘")) {
			sType = "2";
		}else if (mType.equals("红外转发器")) {
			sType = "3";
		}else if (mType.equals("智能插座")) {
			sType = "5";
		}else if (mType.equals("人体感应")) {
			sType = "6";
		}else if (mType.equals("声光报警")) {
			sType = "7";
		}else if (mType.equals("空气质量监测")) {
			sType = "8";
		}else if (mType.equals("情景面板")) {
			sType = "10";
		}else if (mType.equals("燃气阀门")) {
			sType = "11";
		}else if (mType.equals("水阀")) {
			sType = "12";
		}else if (mType.equals("燃气探测")) {
			sType = "13";
		}else if (mType.equals("开窗器")) {
			sType = "14";
		}

		iBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tapping the edit label runs the same reload as onResume: show loading, clear both lists,
		// notify, fetch.
		tEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				myDialog.showLoadingDialog();
				
				list.clear();
				listitem.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
				LightTask lightTask = new LightTask();
				lightTask.execute("http://device-api.example/app/interface/device/list");
			}
		});
	}
	
	/**
	 * Reloads only for request code 0 with RESULT_OK and only when list already has entries, so an
	 * empty screen is not refetched by this path.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 0&& resultCode == RESULT_OK) {
			if (list.size()>0) {
				listitem.clear();
				list.clear();
				
				LightTask lightTask = new LightTask();
				lightTask.execute("http://device-api.example/app/interface/device/list");
			}
			
		}
	}
	
	/**
	 * One popup serves every row; its edit button gets a new listener each time a row opens it.
	 * Focusable lets the EditText take input, and the background drawable set together with
	 * outside-touchable makes a touch outside close it.
	 */
	public void showPopwindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_deviceedit, null); 
		bEdit = (Button) view.findViewById(R.id.button_popwindow_device);
		ePopEdit = (EditText) view.findViewById(R.id.editText_popwindow_device);
		
		popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		popupWindow .setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow .setOutsideTouchable(true);
	}
	
	/**
	 * Fetches the device list for sType. The background step returns "" when the request throws,
	 * which onPostExecute treats like a timeout.
	 */
	public class LightTask extends AsyncTask<String, Integer, String> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String result = "";
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("type", sType);
			System.out.println(map);
			// The raw Map cast lets the Map<String, Object> reach the JSONObject(Map) constructor.
			JSONObject jsonObject = new JSONObject ((Map) map);
			System.out.println("jsonObject"+jsonObject);
			
			//3DES
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			System.out.println("s3DES" + s3DES);
			
			try {
				result = tool.getString("http://device-api.example/app/interface/device/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Three outcomes: an empty or blank reply shows the timeout toast, an empty "content"
			// shows the ToastRecode string, and otherwise the content is decrypted with sKey.
			if (result != null && result.trim().length() != 0) {
				
				try {
					JSONObject jsonObject = new JSONObject(result);

					String content = jsonObject.getString("content");
					
					if (content.equals("")) {
						myDialog.dismissLoadingDialog();
						Toast.makeText(HomeSetDeviceLightActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}else {
						String sResult = ThreeDesTools.decryptMode(sKey,content);
						
						System.out.println("="+sResult+"=");
						
						// A decrypted empty array "[]" has length 2 and fails this test, so an
						// empty list shows the no-device toast instead of binding an adapter.
						if (sResult.trim().length()>2) {
							JSONArray array = new JSONArray(sResult);
							System.out.println("array==="+array);
							// Each element must carry all thirteen keys; a missing one makes
							// getString throw JSONException, which jumps to the catch block. Rows
							// added before that point stay in both lists, but no new adapter is
							// bound.
							for (int i = 0; i < array.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject json = array.getJSONObject(i);
								map.put("id", json.getString("id"));
								map.put("devId", json.getString("devId"));
								map.put("hostId", json.getString("hostId"));
								map.put("hostName", json.getString("hostName"));
								map.put("devName", json.getString("devName"));
								map.put("areaId", json.getString("areaId"));
								map.put("areaName", json.getString("areaName"));
								map.put("type", json.getString("type"));
								map.put("active", json.getString("active"));
								map.put("remark", json.getString("remark"));
								map.put("devNum", json.getString("devNum"));
								map.put("version", json.getString("version"));
								map.put("isNewVer", json.getString("isNewVer"));
								list.add(map);
								
								// Reads back by index i, which is the map just added only because
								// every caller clears list before starting this task.
								String sDevName = list.get(i).get("devName");
								String sActive = list.get(i).get("active");
								String sHostId = list.get(i).get("hostId");
								String sDevId = list.get(i).get("devId");
								String sHost = list.get(i).get("hostName");
								String sDevNum = list.get(i).get("devNum");
								String sVersion = list.get(i).get("version");
								
								
								System.out.println("!!!!"+sDevName+sActive+sHostId);
								
								Map<String, String> mapItem = new HashMap<String, String>();
								mapItem.put("dev", sDevName);
								mapItem.put("active", sActive);
								mapItem.put("hostId", sHostId);
								mapItem.put("devId", sDevId);
								mapItem.put("host", sHost);
								// The row's type is the requested sType, not the "type" field in
								// the response; delete and power send this value.
								mapItem.put("type", sType);
								mapItem.put("devNum", sDevNum);
								mapItem.put("version", sVersion);
								
								listitem.add(mapItem);
								
							}
							
							myDialog.dismissLoadingDialog();
							
							// A new adapter is made on each successful load, always over the same
							// listitem object.
							adapter = new MyAdapter(HomeSetDeviceLightActivity.this, listitem);
							listView.setAdapter(adapter);
						}
						else {
							myDialog.dismissLoadingDialog();
							Toast.makeText(HomeSetDeviceLightActivity.this, "还没设备呢，赶紧添加吧", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					Toast.makeText(HomeSetDeviceLightActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
				}
			}else {
				
				myDialog.dismissLoadingDialog();
				Toast.makeText(HomeSetDeviceLightActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Copies sHostId, sDevId and Type when constructed, so the delete click must set those fields
	 * before calling new DeleteTask.
	 */
	public class DeleteTask extends AsyncTask<String, Integer, String>{

		private final String hostId = sHostId;
		private final String devId = sDevId;
		private final String type = Type;

		@Override
		protected String doInBackground(String... params) {
			
			String result = "";
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("hostId", hostId);
			map.put("devId", devId);
			map.put("type", type);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject ((Map) map);
			System.out.println("jsonObject"+jsonObject);
			
			//3DES
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			
			try {
				result = tool.getString("http://device-api.example/app/interface/device/delete", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// On "true" the lists are cleared and reloaded and del becomes true; on "false" only
			// the server message shows. Any other result value shows nothing.
			if (result != null && result.trim().length() != 0) {
				
				try {
					JSONObject jsonObject = new JSONObject(result);

					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
						list.clear();
						listitem.clear();
						adapter.notifyDataSetChanged();
						
						LightTask lightTask = new LightTask();
						lightTask.execute("http://device-api.example/app/interface/device/list");
						
						del = true;
						
					}else if (sResult.equals("false")) {
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
						del = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Toast.makeText(HomeSetDeviceLightActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Unlike DeleteTask, this reads the sEdit fields when doInBackground runs, not when the task
	 * is built; the whole build and request sit inside one try, so any failure leaves the result
	 * "".
	 */
	public class EditTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", sUserId);
				map.put("hostId", sEditHostId);
				map.put("devId", sEditDevId);
				map.put("type", sEditType);
				map.put("number", sEditNumber);
				map.put("devName", sEditName);
				System.out.println(map);
				JSONObject jsonObject = new JSONObject ((Map) map);
				System.out.println("jsonObject"+jsonObject);
				
				//3DES
				String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
				System.out.println("s3DES" + s3DES);
				
				result = tool.getString("http://device-api.example/app/interface/device/edit", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			System.out.println(result);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result != null && result.trim().length() != 0) {
				
				try {
					JSONObject jsonObject = new JSONObject(result);

					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					
					// Both outcomes close the popup and show the server's message; only success
					// clears and refetches the list so the new name appears.
					if (sResult.equals("true")) {
						popupWindow.dismiss();
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
						list.clear();
						listitem.clear();
						adapter.notifyDataSetChanged();
						
						LightTask lightTask = new LightTask();
						lightTask.execute("http://device-api.example/app/interface/device/list");
					}else if (sResult.equals("false")) {
						popupWindow.dismiss();
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				myDialog.dismissLoadingDialog();
				Toast.makeText(HomeSetDeviceLightActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Copies the target ids, type and the current handlerPower at construction, so the power click
	 * must assign all four before creating the task.
	 */
	public class ActiveTask extends AsyncTask<String, Integer, String>{

		private final String hostId = sHostId;
		private final String devId = sDevId;
		private final String type = Type;
		private final Handler power = handlerPower;

		@Override
		protected String doInBackground(String... params) {
			
			String result = "";
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("hostId", hostId);
			map.put("devId", devId);
			map.put("type", type);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject ((Map) map);
			System.out.println("jsonObject"+jsonObject);
			
			//3DES
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			System.out.println("s3DES" + s3DES);
			
			try {
				result = tool.getString("http://device-api.example/app/interface/device/activate", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(result);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result != null && result.trim().length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);

					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					
					// Success sends message 1 to this task's own handler, which marks the row
					// powered without refetching the list.
					if (sResult.equals("true")) {
						myDialog.dismissLoadingDialog();
						power.sendEmptyMessage(1);
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
					}else if (sResult.equals("false")) {
						myDialog.dismissLoadingDialog();
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				}
			}else {
				Toast.makeText(HomeSetDeviceLightActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				myDialog.dismissLoadingDialog();
			}
			
		}
	}
	
	/**
	 * Sends only UpdateDevId. On "true" the reply message goes to mMsg and the confirm dialog is
	 * posted; on "false" the message is shown as a toast.
	 */
	private class CheckUpdateTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("devId", UpdateDevId);
			
			JSONObject jsonObject = new JSONObject ((Map) map);
			
			// 3DES
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			try {
				result = tool.getString("http://device-api.example/app/interface/device/checkUpgrade", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result != null && result.trim().length() != 0) {
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					
					if (sResult.equals("true")) {
						
						mMsg = msg;
						handlerShowDialog.sendEmptyMessage(1);
					}
					else if (sResult.equals("false")) {
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				Toast.makeText(HomeSetDeviceLightActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Sends only UpdateDevId, read when the background step runs; both "true" and "false" replies
	 * show the server message as a toast.
	 */
	private class DeviceUpdateTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("devId", UpdateDevId);
			
			JSONObject jsonObject = new JSONObject ((Map) map);
			
			//3DES
			String s3DES = ThreeDesTools.encryptMode(sKey, "" + jsonObject);
			
			try {
				result = tool.getString("http://device-api.example/app/interface/device/upgrade", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result != null && result.trim().length() != 0) {
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					
					if (sResult.equals("true")) {
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					else if (sResult.equals("false")) {
						Toast.makeText(HomeSetDeviceLightActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				Toast.makeText(HomeSetDeviceLightActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Binds row views to listdata, which is the activity's listitem; getItem returns the position
	 * rather than the row map.
	 */
	public class MyAdapter extends BaseAdapter{
		
		private List<Map<String, String>> listdata;
		private Context context;

		public MyAdapter(Context context,List<Map<String, String>> listdata) {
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
		 * Inflates a row and caches its views in a ViewHolder only when convertView is null;
		 * recycled rows reuse the cached views and are rebound below.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.homesetdevicelistitem, null);
				
				holder.tName = (TextView) convertView.findViewById(R.id.textView_homesetdevicelist_name);
				holder.tActive = (TextView) convertView.findViewById(R.id.textView_homesetdevicelist_active);
				holder.tHost = (TextView) convertView.findViewById(R.id.textView_homesetdevicelist_host);
				holder.rUpdate = (RelativeLayout) convertView.findViewById(R.id.relativelayout_homesetdeviceupdate);
				holder.rPower = (RelativeLayout) convertView.findViewById(R.id.relativelayout_homesetdevicepower);
				holder.rDel = (RelativeLayout) convertView.findViewById(R.id.relativelayout_homesetdevicedel);
				holder.tVersion = (TextView) convertView.findViewById(R.id.textView_homesetdevicelist_version);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Final copies of the row's values, so the click listeners created below keep this
			// row's values even after the row view is recycled.
			final String sDevName = listdata.get(position).get("dev");
			String mActive = listdata.get(position).get("active");
			final String sHostId = listdata.get(position).get("hostId");
			final String sDevId = listdata.get(position).get("devId");
			final String s = listdata.get(position).get("host");
			final String sType = listdata.get(position).get("type");
			final String sNumber = listdata.get(position).get("devNum");
			final String sVersion = listdata.get(position).get("version");
			
			System.out.println("==============="+"aaaaaaa"+sDevName+sHostId);
			System.out.println("==============="+"bbbbbb"+mActive);
			
			holder.tVersion.setText(sVersion);
			
			// Tapping the name toggles the shared popup. Opening it fills in the current name and
			// replaces the edit button's listener, so the button always edits the row that opened
			// it last.
			holder.tName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					else {
						
						popupWindow.showAtLocation((View) findViewById(R.id.FrameLayout_devicemanager), Gravity.CENTER, 0, 0);
						
						ePopEdit.setText(sDevName);
						
						bEdit.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sEditHostId = sHostId;
								sEditDevId = sDevId;
								sEditType = sType;
								sEditNumber = sNumber;
								sEditName = ePopEdit.getText().toString();
								
								EditTask editTask = new EditTask();
								editTask.execute("http://device-api.example/app/interface/device/edit");
							}
						});
					}
				}
			});
				
			holder.tName.setText(sDevName);
			// This label shows the device id, not the host name.
			holder.tHost.setText(sDevId);
			
			// Only "1" and "0" are handled; any other value leaves the text and colour last bound
			// to this recycled view.
			if (mActive.equals("1")) {
				holder.tActive.setText(R.string.powered);
				holder.tActive.setTextColor(getResources().getColor(R.color.activegreen));
			}
			else if (mActive.equals("0")) {
				holder.tActive.setText(R.string.unpower);
				holder.tActive.setTextColor(getResources().getColor(R.color.activegrey));
			}
			
			// Reads the row again by position, writes the activity fields and only then creates
			// DeleteTask, which copies them at construction.
			holder.rDel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String HostId = listdata.get(position).get("hostId");
					String DevId = listdata.get(position).get("devId");
					String sType =  listdata.get(position).get("type");
					
					HomeSetDeviceLightActivity.this.sHostId = HostId;
					HomeSetDeviceLightActivity.this.sDevId = DevId;
					Type = sType;
					
					DeleteTask deleteTask = new DeleteTask();
					deleteTask.execute("http://device-api.example/app/interface/device/delete");
				}
			});
			
			// Shows the loading dialog, which ActiveTask dismisses on every outcome, then sets the
			// target fields and a fresh handler before creating the task that copies them.
			holder.rPower.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog.showLoadingDialog();
					
					String HostId = listdata.get(position).get("hostId");
					String DevId = listdata.get(position).get("devId");
					String sType =  listdata.get(position).get("type");
					
					HomeSetDeviceLightActivity.this.sHostId = HostId;
					HomeSetDeviceLightActivity.this.sDevId = DevId;
					Type = sType;
					
					// marks the row as powered once ActiveTask reports success
					handlerPower = new Handler(){
						@Override
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								
								System.out.println("handlerPower");
								
								String sDevName = listdata.get(position).get("dev");
								String mActive = listdata.get(position).get("active");
								String sHostId = listdata.get(position).get("hostId");
								String sDevId = listdata.get(position).get("devId");
								String sType =  listdata.get(position).get("type");
								String sNumber = listdata.get(position).get("devNum");
								String sHostName = listdata.get(position).get("host");
								String sVersion = listdata.get(position).get("version");
								
								// Only a row still marked "0" is replaced with a copy whose active
								// is "1"; a row already at "1" is just redrawn.
								if (mActive.equals("0")) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("dev", sDevName);
									map.put("active", "1");
									map.put("hostId", sHostId);
									map.put("devId", sDevId);
									map.put("type", sType);
									map.put("devNum", sNumber);
									map.put("host", sHostName);
									map.put("version", sVersion);
									
									// Replaces the element in listitem itself, because listdata is
									// that list.
									listdata.set(position, map);
								}
								
								MyAdapter.this.notifyDataSetChanged();
							}
						};
					};
					
					ActiveTask activeTask = new ActiveTask();
					activeTask.execute("http://device-api.example/app/interface/device/activate");
				}
			});
			
			// Stores the row's ids for CheckUpdateTask and, after confirmation, DeviceUpdateTask.
			holder.rUpdate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String sHostId = listdata.get(position).get("hostId");
					String sDevId = listdata.get(position).get("devId");
					
					UpdateHostId = sHostId;
					UpdateDevId = sDevId;
					
					CheckUpdateTask checkUpdateTask = new CheckUpdateTask();
					checkUpdateTask.execute("http://device-api.example/app/interface/device/checkUpgrade");
				}
			});
			
			return convertView;
		}
		
		/**
		 * Holds the views found once per inflated row, stored as the row's tag.
		 */
		public class ViewHolder{
			TextView tName,tActive,tHost,tVersion;
			EditText eName;
			RelativeLayout rUpdate,rPower,rDel;
		}
		
	}
	
}
