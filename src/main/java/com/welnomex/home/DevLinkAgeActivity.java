/*
 * Shows the linkage entries for one device type, loaded from a server, and lets the user add,
 * edit, delete, enable or disable each entry and switch its push messages on or off. onCreate
 * reads the credentials from preferences and the type from the intent, then starts
 * DevLinkListTask, which sends an encrypted request, decrypts the reply into listDevLink and
 * signals the handler to attach a MyAdapter over that list. Row buttons write the target id,
 * position and new value into shared activity fields (mId, mDelId, mStatus, mMsg, mPosition,
 * sClick_b). DelDevLinkTask and OperateDevLinkTask copy those fields in onPreExecute, then on
 * success patch listDevLink in place and notify the adapter. Returning from the add or edit
 * screens with RESULT_OK clears the list and reloads it.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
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

//设备联动列表
public class DevLinkAgeActivity extends Activity {
	
	/**
	 * Single instance used by all three tasks for their network calls.
	 */
	private UrlTool tool = new UrlTool();
	private SharedPreferences preferences;
	/**
	 * sName is sent with every request, sKey both encrypts the request body and decrypts the list
	 * reply, and sUserId identifies the user in the list query.
	 */
	private String sName, sKey, sUserId;
	/**
	 * Each map holds the string fields id, devId, pushMessage, status and devName as parsed from
	 * the server; the same list object is handed to MyAdapter, so edits here followed by
	 * notifyDataSetChanged redraw the rows.
	 */
	private List<Map<String, String>> listDevLink = new ArrayList<Map<String, String>>();  //存放联动设备的集合
	
	private SlideListView2 listView;
	private MyAdapter adapter;
	private TextView tBack, tAdd;
	/**
	 * dialog is replaced on every showdialog call, so dismissing it affects only the most recently
	 * shown loading dialog.
	 */
	private Dialog dialog, dialogAir;
	private List<Map<String, String>> listRedAir = new ArrayList<Map<String, String>>();
	
	/**
	 * Hand-off fields: click listeners set them and the tasks snapshot them in onPreExecute before
	 * any network work starts.
	 */
	private String mId = "", mDelId = "", mStatus = "", mMsg = "";
	/**
	 * "con" makes OperateDevLinkTask send a status change, "push" a pushMessage change.
	 */
	private String sClick_b = "";
	private int mPosition = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏应用程序的标题栏
		setContentView(R.layout.activity_devlinkage);

		// Same preferences file and keys are read for name, key and userId; missing entries fall
		// back to empty strings.
		preferences = getSharedPreferences("S", Activity.MODE_APPEND);
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId", "");
		
		// sType decides which edit screen a row opens and is sent as devType in the list query.
		sType = this.getIntent().getExtras().getString("type");
		
		listView = (SlideListView2) findViewById(R.id.listView_devlinkage);
		listView.initSlideMode(SlideListView2.MOD_RIGHT);
		tBack = (TextView) findViewById(R.id.devlinkage_back);
		tAdd = (TextView) findViewById(R.id.textView_devlinkage_add);
		
		dialogAir = new Dialog(DevLinkAgeActivity.this, R.style.Transparent);
		
		tBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DevLinkAgeActivity.this.finish();
			}
		});
		
		tAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DevLinkAgeActivity.this, DevLinkAgeAddActivity.class);
				intent.putExtra("type", "add");
				intent.putExtra("devType", sType);
				// Request code 0 marks the add flow; onActivityResult reloads the list when it
				// returns RESULT_OK.
				startActivityForResult(intent, 0);
				
			}
		});
		
		
		DevLinkListTask devLinkListTask = new DevLinkListTask();
    	devLinkListTask.execute(new String[] { "http://smarthome.example/app/interface/devLinkage/list" });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 0 (add) and 1 (edit) are handled the same way; the list is cleared first because
		// DevLinkListTask only appends, so reloading without clearing would duplicate every row.
		if(requestCode == 0){
			if (resultCode == Activity.RESULT_OK) {
				listDevLink.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				DevLinkListTask devLinkListTask = new DevLinkListTask();
		    	devLinkListTask.execute(new String[] { "http://smarthome.example/app/interface/devLinkage/list" });
			}
		}else if (requestCode == 1){
			if (resultCode == Activity.RESULT_OK) {
				listDevLink.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				DevLinkListTask devLinkListTask = new DevLinkListTask();
		    	devLinkListTask.execute(new String[] { "http://smarthome.example/app/interface/devLinkage/list" });
			}
		}
	}
	
	//加载动画
	public void showdialog(){

		// A new Dialog is built on each call rather than reusing the previous one.
		dialog = new Dialog(DevLinkAgeActivity.this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		// The linear interpolator keeps the spinner rotating at a constant speed.
		Animation go = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin=new LinearInterpolator();
		go.setInterpolator(lin);         //匀速
		TextView tLoading = (TextView) dialog.findViewById(R.id.textView_loading);
		tLoading.setText("请稍候...");
		ImageView iLoading = (ImageView)dialog.findViewById(R.id.imageView_loading);          
		iLoading.startAnimation(go); 
	}

	//设备联动列表适配器
	private class MyAdapter extends BaseAdapter {
		
		private Context context;
		private List<Map<String, String>> listdata;
		
		/**
		 * Keeps a reference to the list it is given, not a copy, so changes to listDevLink show up
		 * after notifyDataSetChanged.
		 */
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
			// Returns the position itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
        	// Inflates and caches child views only for new rows; recycled rows reuse the holder
        	// stored in the tag.
        	if (convertView==null) {
        		convertView = LayoutInflater.from(context).inflate(R.layout.item_devlinkage, null);
        		holder = new ViewHolder();
				holder.tName = (TextView) convertView.findViewById(R.id.textView_item_devlinkage);
				holder.rDel = (RelativeLayout) convertView.findViewById(R.id.delete_item_devlinkage);
				holder.rCon = (RelativeLayout) convertView.findViewById(R.id.delete_item_devlinkage_connect);
				holder.rPush = (RelativeLayout) convertView.findViewById(R.id.delete_item_devlinkage_pushMsg);
				holder.rState = (RelativeLayout) convertView.findViewById(R.id.delete_item_devlinkage_state);
				convertView.setTag(holder);
        	} else {
        		holder = (ViewHolder)convertView.getTag();
        	}
			
			final String msg = listdata.get(position).get("pushMessage");  //0:不允许推送  1:允许推送
        	final String id = listdata.get(position).get("id");  //联动设备的id
        	final String devName = listdata.get(position).get("devName");
        	holder.tName.setText(devName);    //联动设备名称
        	
        	String status = listdata.get(position).get("status");
        	// "0" paints the state button grey and "1" red; any other value leaves the background
        	// as the recycled view last had it.
        	if(status.equals("0")){  //0：无效        	 1：生效
				holder.rState.setBackgroundColor(Color.rgb(165, 175, 165));
			}else if(status.equals("1")){
				holder.rState.setBackgroundColor(Color.rgb(242, 83, 66));
			}
        	
			// Push button: "0" grey, "1" green, same rule for other values.
			if(msg.equals("0")){
				holder.rPush.setBackgroundColor(Color.rgb(165, 175, 165));
			}else if(msg.equals("1")){
				holder.rPush.setBackgroundColor(Color.rgb(34, 157, 14));
			}
			
			 //编辑联动设备，按设备类型打开对应页面
        	holder.rCon.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Values are read again at click time from listdata using the position
						// captured when the row was bound.
						final String id = listdata.get(position).get("id");  //联动设备的id
			        	final String devName = listdata.get(position).get("devName");  //联动设备名称
			        					        	
						// Types "6", "8" and "13" each open their own edit screen with request
						// code 1; any other type does nothing on click.
						if(sType.equals("6")){
							Intent intent = new Intent(DevLinkAgeActivity.this, DevLinkAgeAddActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("devName", devName);
							intent.putExtra("type", "edit");
							startActivityForResult(intent, 1);
						}else if(sType.equals("8")){  //AIR
							Intent intent = new Intent(DevLinkAgeActivity.this, AirDevLinkAgeActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("devName", devName);
							intent.putExtra("type", "edit");
							startActivityForResult(intent, 1);
						}else if(sType.equals("13")){
							Intent intent = new Intent(DevLinkAgeActivity.this, GasDevLinkAgeActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("devName", devName);
							intent.putExtra("type", "edit");
							startActivityForResult(intent, 1);
						}
						
					}
				});
        	
        	//消息推送按钮
        	holder.rPush.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String msg = listdata.get(position).get("pushMessage");  //0:不允许推送  1:允许推送
					final String id = listdata.get(position).get("id");  //联动设备的id
					
					// The new value is the inverse of the current one, e.g. pushMessage "1" gives
					// mMsg "0"; a value other than "0" or "1" leaves mMsg as the previous click
					// set it.
					sClick_b = "push";
					if(msg.equals("0")){
						mMsg = "1";  //允许推送
					}else if(msg.equals("1")){
						mMsg = "0";  //不允许推送
					}
					mId = id;
					mPosition = position;
					OperateDevLinkTask operateDevLinkTask = new OperateDevLinkTask();
			    	operateDevLinkTask.execute(new String[] { "http://smarthome.example/app/interface/devLinkage/updateDevLinkageStatus" });
					
					
				}
			});
        	
        	//删除按钮
			holder.rDel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final String id = listdata.get(position).get("id");  //联动设备的id
						// Deletion runs straight away, with no confirmation and no loading dialog.
						mDelId = id;
						mPosition = position;
						DelDevLinkTask delDevLinkTask = new DelDevLinkTask();
				    	delDevLinkTask.execute(new String[] { "http://smarthome.example/app/interface/devLinkage/delDevLinkage" });
					}
				});
			
        	//设备的状态（无效/生效）
			holder.rState.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final String status = listdata.get(position).get("status"); 
						final String id = listdata.get(position).get("id");  //联动设备的id
					
			        	// Same inversion as the push button, but on status, e.g. "0" gives mStatus
			        	// "1".
			        	sClick_b = "con";
						if(status.equals("0")){  //0：无效        	 1：生效
							mStatus = "1";
						}else if(status.equals("1")){
							mStatus = "0";
						}
						mId = id;
						mPosition = position;
						OperateDevLinkTask operateDevLinkTask = new OperateDevLinkTask();
				    	operateDevLinkTask.execute(new String[] { "http://smarthome.example/app/interface/devLinkage/updateDevLinkageStatus" });
					}
				});
			return convertView;
		}
		
		private class ViewHolder {
			RelativeLayout rDel, rCon, rPush, rState;
			ImageView iState;
			TextView tName;
		}

	}
	
	//查询列表
	public class DevLinkListTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// Request body is the JSON {"userId", "devType"}, encrypted with sKey and sent
			// alongside sName; an exception leaves result empty, which onPostExecute reports as a
			// timeout.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("devType", sType);
			
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			
			String result = "";
			try {
				result = tool.getString("http://smarthome.example/app/interface/devLinkage/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty or whitespace-only reply is treated as a network timeout.
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(DevLinkAgeActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();;
			} else {
				try {
					
					System.out.println("1111" + result);
					JSONObject  object = new JSONObject(result); 
					String content = object.getString("content");
					
					// An empty "content" field shows the ToastRecode message; otherwise the field
					// is decrypted with sKey.
					if(content.equals("")){
						Toast.makeText(DevLinkAgeActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}else{
						String sResult = ThreeDesTools.decryptMode(sKey, content);

						// Anything of length 2 or less, such as "[]", counts as no entries and
						// shows the "no linked devices" toast instead of building the list.
						if(sResult.trim().length() > 2){
							JSONArray jsonArray = new JSONArray(sResult);  
							
							// Rows are appended to listDevLink, never replacing it, so callers
							// must clear the list before starting a reload.
							for (int i = 0; i < jsonArray.length(); i++) {
								object = jsonArray.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", object.getString("id"));
								map.put("devId", object.getString("devId"));  //联动设备的id
								map.put("pushMessage", object.getString("pushMessage"));   //0:不允许推送  1:允许推送
								map.put("status", object.getString("status"));
								map.put("devName", object.getString("devName"));  //联动设备的名称
								listDevLink.add(map);
							}
							// Adapter creation is routed through the handler's message 1, which
							// builds a fresh MyAdapter over listDevLink.
							handler.sendEmptyMessage(1);
						}else{
							Toast.makeText(DevLinkAgeActivity.this, "没有联动设备", Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}

	}
	
	//删除联动设备
	public class DelDevLinkTask extends AsyncTask<String, Integer, String> {
		
		/**
		 * Snapshot of mDelId taken before the request, so a later click that changes mDelId cannot
		 * alter which row this task deletes.
		 */
		private String tDelId = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tDelId = mDelId;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("dlId", tDelId); 
			
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			
			String result = "";
			try {
				result = tool.getString("http://smarthome.example/app/interface/devLinkage/delDevLinkage", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null || result.trim().length() == 0) {
				Toast.makeText(DevLinkAgeActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();;
			} else {
				try {
					JSONObject object = new JSONObject(result); 
					String sResult = object.getString("result");
					String msg = object.getString("msg");
					
					// On "true" the first row whose id matches is removed, found by id rather than
					// position, and the server's msg is shown; "false" only shows msg, and any
					// other value shows nothing.
					if(sResult.equals("true")){  //删除成功
						for (int i = 0; i < listDevLink.size(); i++) {
							if (tDelId.equals(listDevLink.get(i).get("id"))) {
								listDevLink.remove(i);
								break;
							}
						}
						adapter.notifyDataSetChanged();		
						Toast.makeText(DevLinkAgeActivity.this, msg, Toast.LENGTH_SHORT).show();						
					}else if(sResult.equals("false")){
						Toast.makeText(DevLinkAgeActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}

	}
	
	//修改设备的状态和消息推送状态
	public class OperateDevLinkTask extends AsyncTask<String, Integer, String> {
		
		/**
		 * Snapshots of the shared hand-off fields, taken in onPreExecute so overlapping clicks
		 * each send their own values.
		 */
		private String tId = "", tClick = "", tStatus = "", tMsg = "";
		private int tPosition = 0;
		
		protected void onPreExecute() { //执行前 
			super.onPreExecute();
			tId = mId;
			tClick = sClick_b;
			tStatus = mStatus;
			tMsg = mMsg;
			tPosition = mPosition;
			// The loading dialog is dismissed in onPostExecute on the timeout, "true", "false" and
			// JSON-error paths.
			showdialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("dlId", tId); 
			// Only one field besides dlId is sent: status for "con" or pushMessage for "push".
			if(tClick.equals("con")){
				map.put("status", tStatus);
			}else if(tClick.equals("push")){
				map.put("pushMessage", tMsg);
			}
			
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			
			String result = "";
			try {
				result = tool.getString("http://smarthome.example/app/interface/devLinkage/updateDevLinkageStatus", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Restores this task's snapshot into the shared fields so the patch below uses this
			// request's row and action, not those of a later click.
			mPosition = tPosition;
			sClick_b = tClick;
			if (result == null || result.trim().length() == 0) {
				dialog.dismiss();
				Toast.makeText(DevLinkAgeActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();;
			} else {
				try {
					JSONObject object = new JSONObject(result); 
					String sResult = object.getString("result");
					String msg = object.getString("msg");
					
					// On success the row is rebuilt as a new map with one field flipped from its
					// current list value, e.g. status "1" becomes "0" while id, devId, pushMessage
					// and devName are copied, then set back at the same index.
					if(sResult.equals("true")){ 
						String id = listDevLink.get(mPosition).get("id"); ;
						String devId = listDevLink.get(mPosition).get("devId");
						String dls = listDevLink.get(mPosition).get("dls");	
						String pushMessage = listDevLink.get(mPosition).get("pushMessage");
						String status = listDevLink.get(mPosition).get("status");
						String devName = listDevLink.get(mPosition).get("devName");
						if(sClick_b.equals("con")){
							if(status.equals("0")){
								Map<String, String> map= new HashMap<String, String>();
								map.put("id", id);
								map.put("devId", devId);
								map.put("dls", dls);
								map.put("pushMessage", pushMessage);
								map.put("status", "1");
								map.put("devName", devName);
								listDevLink.set(mPosition, map);
							}else if(status.equals("1")){
								Map<String, String> map= new HashMap<String, String>();
								map.put("id", id);
								map.put("devId", devId);
								map.put("dls", dls);
								map.put("pushMessage", pushMessage);
								map.put("status", "0");
								map.put("devName", devName);
								listDevLink.set(mPosition, map);
							}
						}else if(sClick_b.equals("push")){
							if(pushMessage.equals("0")){
								Map<String, String> map= new HashMap<String, String>();
								map.put("id", id);
								map.put("devId", devId);
								map.put("dls", dls);
								map.put("pushMessage", "1");
								map.put("status", status);
								map.put("devName", devName);
								listDevLink.set(mPosition, map);
							}else if(pushMessage.equals("1")){
								Map<String, String> map= new HashMap<String, String>();
								map.put("id", id);
								map.put("devId", devId);
								map.put("dls", dls);
								map.put("pushMessage", "0");
								map.put("status", status);
								map.put("devName", devName);
								listDevLink.set(mPosition, map);
							}
						}
						
						adapter.notifyDataSetChanged();	
						dialog.dismiss();
						Toast.makeText(DevLinkAgeActivity.this, msg, Toast.LENGTH_SHORT).show();										
					}else if(sResult.equals("false")){
						dialog.dismiss();
						Toast.makeText(DevLinkAgeActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			
			}
		}

	}
	
	/**
	 * Created during construction, so the no-argument Handler is bound to the activity's main
	 * looper; each message 1 replaces the adapter on the list view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				System.out.println(listDevLink);
				adapter = new MyAdapter(DevLinkAgeActivity.this, listDevLink);
				listView.setAdapter(adapter);
			}
		}
	};
	
	
	/**
	 * sType stays "" until onCreate reads the "type" extra.
	 */
	private String sType = "";
	private String mDevLinkId = "";

}
