/*
 * Lists the user's curtain devices and sends open, stop, close or set commands for a chosen
 * device. Each onResume clears the shared list and runs WindowListTask, which encrypts a JSON body
 * with the stored key and posts it through UrlTool. It then decrypts the reply's "content" into
 * maps that windowAdapter shows as rows. A row button first writes the shared fields sDevId,
 * operate and the row's icon views, then runs WindowOperateTask, which reads those fields in the
 * background. On success it messages handler, which redraws that row's icons from operate; empty
 * or unparsable list replies offer a refresh dialog backed by handlerRefresh.
 */
package com.welnomex.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class WindowActivity extends Activity implements OnClickListener{

	private ImageView iBg,iBack,iDevice;
	private TextView 				tName;
	private ListView 				listView;
	private LinearLayout 			lAdd;
	private SharedPreferences 		preferences;
	/**
	 * sName, sKey and sUserId come from the "S" preferences in onCreate. Every request sends
	 * sName, and its body is encrypted with sKey.
	 */
	private String 					sName,sKey,s3DES,sUserId;
	/**
	 * Assigned by the open, stop and close listeners to the pressed row's icons, so handler
	 * changes only that row; the set button leaves them as they were.
	 */
	private ImageView				iOpen,iStop,iClose,iOpenb,iCloseb;
	/**
	 * operate and sDevId carry the pending command from a row click to
	 * WindowOperateTask.doInBackground, so they must be written before execute is called; sResult
	 * keeps the last operate reply's "result" value.
	 */
	private String 					operate="",sDevId = "",sDevName = "",sResult="";
	private int 					rCode = 0;
	private LinearLayout   			llOpen,llStop,llClose;
	private String 					sHostId = "";
	/**
	 * Cleared in onResume and filled by WindowListTask; windowAdapter keeps this same list object
	 * and reads rows from it.
	 */
	private List<Map<String, String>> listWindow = new ArrayList<Map<String, String>>();
	private windowAdapter			adapter;
	private MyDialog 				myDialog;
	private WindowOperateTask 		operateTask;
	private UrlTool urlTool=new UrlTool();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_window);	
		init();
		listener();
		// Runs after init and listener; any key missing from the preferences leaves its field
		// null.
		preferences = getSharedPreferences("S", Activity.MODE_PRIVATE);
		sName =preferences.getString("name", null);
		sKey = preferences.getString("key", null);	
		sUserId = preferences.getString("userId", null);
		sHostId = preferences.getString("hostId", null);
		System.out.println(sName+sUserId+"@"+sDevId+sDevName);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from HomeSetAddActivity, so a newly added
		// device appears without extra code.
		myDialog.showLoadingDialog();
		listWindow.clear();
		WindowListTask listTask = new WindowListTask();
		listTask.execute(new String[]{"http://home.example/app/interface/curtains/list"});		
	}

	private void init() {
		myDialog = new MyDialog(WindowActivity.this);
		iBg = (ImageView) findViewById(R.id.imageView_window_bg);
		iBg.setScaleType(ImageView.ScaleType.FIT_XY);
		iBack = (ImageView) findViewById(R.id.window_back);
		iDevice = (ImageView) findViewById(R.id.imageView_windowdevice);
		tName = (TextView) findViewById(R.id.window_textName);
		listView = (ListView) findViewById(R.id.listView_window);
		lAdd = (LinearLayout) findViewById(R.id.linearlayout_window_add);
		lAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WindowActivity.this,HomeSetAddActivity.class);
				startActivity(intent);
			}
		});
	}

	private void listener() {
		iBack.setOnClickListener(this);
		iDevice.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.window_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Takes the device id and name only for request code rCode (0) with RESULT_OK; the extras
		// replace sDevId and sDevName.
		if(requestCode == rCode && resultCode == RESULT_OK){
			sDevId = data.getExtras().getString("WindowDevId");
			sDevName = data.getExtras().getString("WindowDevName");
		}
	}
	
	/**
	 * On message what == 1 it starts a new list request; it is the handler given to the refresh
	 * dialog after a failed load.
	 */
	Handler handlerRefresh = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				WindowListTask listTask = new WindowListTask();
				listTask.execute(new String[]{"http://home.example/app/interface/curtains/list"});	
			}
		}	
	};
	
	// operate: "0" open, "1" stop, "2" close, "3" set
	@SuppressLint("ResourceAsColor")
	Handler handler = new Handler(){
		// Created on the main thread, so it may touch views that WindowOperateTask found during
		// onPostExecute. For operate "0", "1" and "2" exactly one of the three icons gets its "on"
		// drawable; "3" only closes the loading dialog.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				if(operate.equals("0")){
					myDialog.dismissLoadingDialog();
					iOpen.setImageResource(R.drawable.home_window_open_on);
					iStop.setImageResource(R.drawable.home_window_stop_off);
					iClose.setImageResource(R.drawable.home_window_close_off);
				}else if(operate.equals("1")){
					myDialog.dismissLoadingDialog();
					iOpen.setImageResource(R.drawable.home_window_open_off);
					iStop.setImageResource(R.drawable.home_window_stop_on);
					iClose.setImageResource(R.drawable.home_window_close_off);
				}else if(operate.equals("2")){
					myDialog.dismissLoadingDialog();
					iOpen.setImageResource(R.drawable.home_window_open_off);
					iStop.setImageResource(R.drawable.home_window_stop_off);
					iClose.setImageResource(R.drawable.home_window_close_on);
				}else if(operate.equals("3")){
					myDialog.dismissLoadingDialog();
				}
			}
		}		
	};
	
	/**
	 * Gives lOn the highlighted background and paints the other two layouts opaque white.
	 */
	private void setBackGround(LinearLayout lOn,LinearLayout lOffOne,LinearLayout lOffTwo){
		lOn.setBackgroundResource(R.drawable.home_window_on);
		lOffOne.setBackgroundColor(0xffffffff);
		lOffTwo.setBackgroundColor(0xffffffff);
	}
	
	/**
	 * Binds each device map to an item_window row and starts WindowOperateTask from the row's
	 * buttons.
	 */
	public class windowAdapter extends BaseAdapter{
		
		private LayoutInflater inflater = null;
		private List<Map<String, String>> listdata;
		private Context context;

		public windowAdapter(Context context,List<Map<String, String>> listdata) {
			this.listdata = listdata;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return listdata.size();
		}

		/**
		 * Returns the position itself rather than the device map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled converView gets new listeners on every call, and each one captures the
		 * current position, so clicks always read the device now shown in that row.
		 */
		public View getView(final int position, View converView, ViewGroup parent) {
			if(converView == null){
				converView = inflater.inflate(R.layout.item_window, null);		
			}		
			// Tags the row with its position as an Integer.
			converView.setTag(Integer.valueOf(position));
			
			TextView tv = (TextView) converView.findViewById(R.id.textView_item_windowname);
			TextView tSet = (TextView) converView.findViewById(R.id.textView_item_windowset);
			final LinearLayout lOpen = (LinearLayout) converView.findViewById(R.id.linearlayout_item_windowopen);
			final LinearLayout lStop = (LinearLayout) converView.findViewById(R.id.linearlayout_item_windowstop);
			final LinearLayout lClose = (LinearLayout) converView.findViewById(R.id.linearlayout_item_windowclose);
			final ImageView itemOpen = (ImageView) converView.findViewById(R.id.imageView_item_windowopen);
			final ImageView itemStop = (ImageView) converView.findViewById(R.id.imageView_item_windowstop);
			final ImageView itemClose = (ImageView) converView.findViewById(R.id.imageView_item_windowclose);
			
			String sRemark = listdata.get(position).get("devName");
			tv.setText(sRemark);
			
			// The set button sends operate "3" for this row's devId. It does not record the row's
			// icons, so success changes no drawables.
			tSet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String sItemDevId = listdata.get(position).get("devId");
					sDevId = sItemDevId;
					operate = "3";
					WindowOperateTask operateTask = new WindowOperateTask();
					operateTask.execute(new String[]{"http://home.example/app/interface/curtains/operate"});
				}
			});
			
			lOpen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String sOperate = "0";
					String sItemDevId = listdata.get(position).get("devId");
					sDevId = sItemDevId;
					operate = sOperate;
					// The row's views are stored before the task starts so handler updates the row
					// that was pressed.
					llOpen = lOpen;llStop = lStop;llClose = lClose;
					iClose = itemClose;iStop = itemStop;iOpen = itemOpen;
					WindowOperateTask operateTask = new WindowOperateTask();
					operateTask.execute(new String[]{"http://home.example/app/interface/curtains/operate"});
					
				}
			});
			
			lStop.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					String sOperate = "1";
					String sItemDevId = listdata.get(position).get("devId");
					sDevId = sItemDevId;
					operate = sOperate;
					llOpen = lOpen;llStop = lStop;llClose = lClose;
					iClose = itemClose;iStop = itemStop;iOpen = itemOpen;
					WindowOperateTask operateTask = new WindowOperateTask();
					operateTask.execute(new String[]{"http://home.example/app/interface/curtains/operate"});
				}
			});
			
			lClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String sOperate = "2";
					String sItemDevId = listdata.get(position).get("devId");
					sDevId = sItemDevId;
					operate = sOperate;
					llOpen = lOpen;llStop = lStop;llClose = lClose;
					iClose = itemClose;iStop = itemStop;iOpen = itemOpen;
					WindowOperateTask operateTask = new WindowOperateTask();
					operateTask.execute(new String[]{"http://home.example/app/interface/curtains/operate"});
				}
			});
			return converView;
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
	public class ViewHolder{
			TextView tv;LinearLayout lOpen;LinearLayout lStop;LinearLayout lClose;
		}
		
	}
	
	/**
	 * Loads the device list; its onPostExecute decides between filling the list, showing a toast,
	 * the add-device prompt or the refresh dialog.
	 */
	public class WindowListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}		
		
		@Override
		protected String doInBackground(String... params) {
			// Stays "" if the request throws, which onPostExecute handles as a failed load.
			String result="";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject  jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			// Encrypts a body such as {"userId":"42"} with sKey before sending.
			String s3DES = ThreeDesTools.encryptMode(sKey,jsonObject+"");
			System.out.println("s3DES"+s3DES);
			try {
				result = urlTool.getString("http://home.example/app/interface/curtains/list",sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On an empty reply the current list is still attached to the ListView before the
			// refresh dialog is offered.
			if(result == null ||result.trim().length() ==0){
				myDialog.dismissLoadingDialog();
					adapter = new windowAdapter(WindowActivity.this,listWindow);
					listView.setAdapter(adapter);
				myDialog.showRefreshDialog(handlerRefresh);
			}else{
				try {
					// A reply without a "content" key throws JSONException and goes to the catch
					// below.
					String content = new JSONObject(result).getString("content");
					// An empty content string closes the loading dialog and shows the ToastRecode
					// message.
					if(content.equals("")){
						myDialog.dismissLoadingDialog();
						Toast.makeText(WindowActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}else{
						String sWindow = ThreeDesTools.decryptMode(sKey, content);
						System.out.println("sWindow"+sWindow);
						// A decrypted "[]" is 2 characters long and goes to the add-device prompt;
						// any array with at least one object, such as "[{...}]", is longer and is
						// parsed.
						if(sWindow.trim().length()>2){
							JSONArray array = new JSONArray(sWindow);
							for(int i=0;i<array.length();i++){
								Map<String, String> map = new HashMap<String, String>();
								JSONObject json = array.getJSONObject(i);
								// getString throws if an entry lacks any of these eight keys. Maps
								// added before that entry stay in listWindow, and the catch then
								// shows the refresh dialog.
								map.put("devId", json.getString("devId"));
								map.put("hostId", json.getString("hostId"));
								map.put("devName", json.getString("devName"));
								map.put("areaId", json.getString("areaId"));
								map.put("areaName", json.getString("areaName"));
								map.put("type", json.getString("type"));
								map.put("active", json.getString("active"));
								map.put("remark", json.getString("remark"));
								listWindow.add(map);
							}
							System.out.println("!!!!!+="+listWindow);
							if(listWindow != null){
								adapter = new windowAdapter(WindowActivity.this,listWindow);
								listView.setAdapter(adapter);
								myDialog.dismissLoadingDialog();
							}
						}else{
							// empty device list: offer to add a curtain device
							myDialog.dismissLoadingDialog();
							// The dialog is shown first and then given the dialog_update layout,
							// so its buttons and text are looked up on the shown dialog.
							final AlertDialog alertDialog = new AlertDialog.Builder(WindowActivity.this).show();
							alertDialog.setContentView(R.layout.dialog_update);
							Button bComfirm = (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
							Button bCancel = (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);					
							TextView tContent = (TextView) alertDialog.findViewById(R.id.textView_homeset_update);
							tContent.setText("没有窗帘设备,马上去添加?");
							tContent.setGravity(Gravity.CENTER);
							bCancel.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							bComfirm.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									alertDialog.dismiss();
									Intent intent = new Intent(WindowActivity.this,HomeSetAddActivity.class);
									startActivity(intent);
								}
							});					
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					myDialog.showRefreshDialog(handlerRefresh);
				}			
			}
		}
	}
	
	/**
	 * Sends one command built from sUserId, sDevId and operate as they stand when doInBackground
	 * runs.
	 */
	public class WindowOperateTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading dialog on the main thread before the request begins; the reply
			// handling or handler closes it.
			myDialog.showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			// Produces a body such as {"userId":"42","devId":"7","operate":"0"}, encrypted with
			// the same key as the list request.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("devId", sDevId);
			map.put("operate", operate);
			System.out.println(map);
			JSONObject  jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
			System.out.println("s3DES"+s3DES);
			String result="";
			try {
				result = urlTool.getString("http://home.example/app/interface/curtains/operate",sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("result"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply, which includes a request that threw, is reported as a network
			// timeout.
			if(result == null ||result.trim().length() ==0){
				myDialog.dismissLoadingDialog();
				Toast.makeText(WindowActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					sResult = jsonObject.getString("result");
					String sMsg = jsonObject.getString("msg");
					// On "true" the loading dialog is closed in handler, which also switches the
					// icons, while the server's msg is shown as a toast; on "false" only the toast
					// and the dismissal happen here.
					if(sResult.equals("true")){
						handler.sendEmptyMessage(1);
						Toast.makeText(WindowActivity.this, sMsg, Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						Toast.makeText(WindowActivity.this, sMsg, Toast.LENGTH_SHORT).show();
						myDialog.dismissLoadingDialog();
					}		
				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					Toast.makeText(WindowActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}	
			}
		}	
	}
}
