/*
 * Shows the user's security alarm devices in a grid and lets them switch one device or all devices
 * on or off. onCreate reads the stored credentials and wires the buttons, and onResume and the
 * refresh button clear listSound and run soundWarnTask. soundWarnTask sends an encrypted request,
 * decrypts the reply and fills listSound with one map per device, then posts message 1 to handler,
 * which binds a new adapter. Tapping an icon stores devId, clickPosition and operate in fields
 * that soundWarnOperateTask reads, so they must be set before execute. On success that task flips
 * the tapped row locally, while operateAllTask reloads the whole list instead.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.SecuDevInfo;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.SocketRequest;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundWarnActivity extends Activity {

	/**
	 * Shared preferences file "S", read once in onCreate for name, key, userId and hostId; a
	 * missing entry becomes an empty string.
	 */
	private SharedPreferences preferences;
	private String sName, sKey, sUserId, sHostId;
	private TextView tBack,tRefresh,tAllOn,tAllOff;
	private ImageView iBg,iAllOff;
	private LinearLayout lAdd;
	private GridView gridView;
	private MyDialog myDialog;
	/**
	 * Replaced by a new instance after every load; soundWarnOperateTask calls notifyDataSetChanged
	 * on whichever instance is current.
	 */
	private soundWarneAdapter adapter;
	private UrlTool tool = new UrlTool();
	/**
	 * Holds "on" or "off". The click handlers set it on the UI thread before starting a task, and
	 * doInBackground reads it later on a worker thread.
	 */
	private String operate="";//开关操作
	private String devId="";//设备ID
	/**
	 * Row maps with keys devName, hostName, devId, hostId and status. The adapter draws the "1"
	 * status as on and the "0" status as off. Rows rewritten after a single toggle keep only
	 * status, userId, devName and devId.
	 */
	List<Map<String,String>> listSound = new ArrayList<Map<String,String>>();
	private String s3DES;
	/**
	 * Index into listSound of the most recently tapped icon; it tells soundWarnOperateTask which
	 * row to flip.
	 */
	private int clickPosition;
	private SocketRequest socketRequest = new SocketRequest();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("on_create");
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 非标题栏
		setContentView(R.layout.activity_soundwarn);
		myDialog=new MyDialog(this);
		preferences=getSharedPreferences("S", Context.MODE_PRIVATE);
		sName=preferences.getString("name", "");//获取用户名
		sKey=preferences.getString("key", "");//获取秘钥
		sUserId=preferences.getString("userId", "");//获取用户id
		sHostId=preferences.getString("hostId", "");//获取主机id
		//背景图片
		iBg = (ImageView) findViewById(R.id.imageView_soundwarn_bg);
		iBg.setScaleType(ScaleType.FIT_XY);
		gridView = (GridView) findViewById(R.id.gridView_soundwarn);
		tAllOn = (TextView) findViewById(R.id.sound_image_allon);//全开
		tAllOff =(TextView) findViewById(R.id.sound_image_alloff);//全关
		tAllOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operate="off";
				operateAllTask operateAllTask = new operateAllTask();
				operateAllTask.execute("http://homeapi.example/app/interface/security/close");
			}
		});
		tAllOn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operate="on";
				operateAllTask operateAllTask = new operateAllTask();
				operateAllTask.execute("http://homeapi.example/app/interface/security/close");
			}
		});
		tBack = (TextView) findViewById(R.id.soundwarn_back);//返回
		tBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tRefresh = (TextView) findViewById(R.id.textView_soundwarn_refresh);//刷新
		tRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// soundWarnTask appends to listSound, so the list is emptied first to avoid
				// duplicate rows.
				listSound.clear();
				myDialog.showLoadingDialog();
				soundWarnTask   responseTask = new soundWarnTask();
				responseTask.execute("http://homeapi.example/app/interface/security/close");
			}
		});
		lAdd = (LinearLayout) findViewById(R.id.linearlayout_soundwarn_add);
		lAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SoundWarnActivity.this,HomeSetAddActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		// onResume also runs right after onCreate and on return from HomeSetAddActivity, so the
		// list loads on first display and again after a device is added.
		myDialog.showLoadingDialog();
		listSound.clear();
		soundWarnTask   responseTask = new soundWarnTask();
		responseTask.execute("http://homeapi.example/app/interface/security/close");
	}
	/**
	 * 全部警报开关
	 */

	public  class operateAllTask extends AsyncTask<String, Integer, String> {
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}
	        
		/**
		 * Sends the all-devices switch as a form post. Whatever the outcome, it then clears the
		 * list and reloads it from the server, so the grid shows the server's state rather than a
		 * locally guessed one.
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> maptask=new HashMap<String, String>();
			JSONObject jsonObject=new JSONObject(maptask);
			System.out.println("jsonObject"+jsonObject);
			String s3DES=ThreeDesTools.encryptMode(sKey, ""+jsonObject);
			System.out.println("s3DES"+s3DES);
			String result = "";
			try {
				// Only userId and operate carry values; devId and hostId are sent empty. The
				// operate value is whatever the last pressed button stored.
				result=getStringSafe("http://homeapi.example/app/interface/security/close", "", "",sUserId,operate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(result);
			return result;
		}

	        
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// getStringSafe returns null on a non-200 status, and the catch above leaves "" on an
			// exception; both end in the timeout toast.
			if(result!=null && result.trim().length()!=0){
				try {
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(jsonObject);
					String sResult=jsonObject.getString("result");
					String msg=jsonObject.getString("msg");
					// soundWarnTask shows no loading dialog of its own, so the dialog is dismissed
					// here while the reload is still running.
					if(sResult.equals("true")){
						if(listSound.size() >0){
							listSound.clear();
						}
						soundWarnTask soundWarnTask=new soundWarnTask();
						soundWarnTask.execute("http://homeapi.example/app/interface/security/list");
						myDialog.dismissLoadingDialog();
						Toast.makeText(SoundWarnActivity.this, msg, Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						if(listSound.size() >0){
							listSound.clear();
						}
						myDialog.dismissLoadingDialog();
						Toast.makeText(SoundWarnActivity.this, msg, Toast.LENGTH_SHORT).show();
						soundWarnTask soundWarnTask=new soundWarnTask();
						soundWarnTask.execute("http://homeapi.example/app/interface/security/list");
					}
					} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					Toast.makeText(SoundWarnActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				myDialog.dismissLoadingDialog();
				Toast.makeText(SoundWarnActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 提交开关请求
	 */
	public String getStringSafe(String uri,String devId,String hostId,String userId,String operate)throws Exception{
		// Creates a fresh HTTP client for each call and returns the response body only for status
		// 200, otherwise null. Exceptions from execute reach the caller, but only after the
		// finally block has shut the client down.
		String result=null;
	        HttpPost post=new HttpPost(uri);
	        DefaultHttpClient client=new DefaultHttpClient();
	        List<NameValuePair> list = new ArrayList<NameValuePair>();
	        list.add(new BasicNameValuePair("devId",devId));  
	        list.add(new BasicNameValuePair("hostId",hostId));  
	        list.add(new BasicNameValuePair("userId",userId)); 
	        list.add(new BasicNameValuePair("operate",operate)); 
	        System.out.println("list===="+list);
	        // Form-encodes the four fields as UTF-8, e.g. devId=&hostId=&userId=42&operate=on for
	        // an all-devices call.
	        post.setEntity(new UrlEncodedFormEntity(list,"UTF-8")); 
	        try {
	        HttpResponse response=client.execute(post);
	        System.out.println(response);
	        if(response.getStatusLine().getStatusCode()==200){
	            result=EntityUtils.toString(response.getEntity());
	            System.out.println(result);
	        }
	        } finally {
	            client.getConnectionManager().shutdown();
	        }
	        return result;
	    }
	
	/**
	 * 警报开关
	 */
	
	private class soundWarnOperateTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}
	        
		@Override
		protected String doInBackground(String... params) {
			// Switches the one device named by the devId field. On success it updates the tapped
			// row in place instead of reloading, which keeps the grid position and avoids a second
			// request.
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("devId",devId);
			map.put("operate",operate);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES=ThreeDesTools.encryptMode(sKey, ""+jsonObject);
			System.out.println("s3DES"+s3DES);
			String result = "";
			try {
				// Sends only devId and operate; hostId and userId are empty strings.
				result=getStringSafe("http://homeapi.example/app/interface/security/close",devId,"","",operate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	        
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null && result.trim().length()!=0){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult=jsonObject.getString("result");
					String msg=jsonObject.getString("msg");
					if(sResult.equals("true")){
						myDialog.dismissLoadingDialog();
						Toast.makeText(SoundWarnActivity.this, msg, Toast.LENGTH_SHORT).show();
						// Reads the row that was tapped at click time. For example, status "1"
						// becomes a new map with status "0", and status "0" becomes "1". Any other
						// status leaves the row unchanged.
						String Status = listSound.get(clickPosition).get("status");
						String DevName = listSound.get(clickPosition).get("devName");
						String DevId = listSound.get(clickPosition).get("devId");
						if(Status.equals("1")){
							Map<String,String> map=new HashMap<String, String>();
							map.put("status", "0");
							map.put("userId", sUserId);
							map.put("devName", DevName);
							map.put("devId", DevId);
							listSound.set(clickPosition, map);
						}else if(Status.equals("0")){
							Map<String,String> map=new HashMap<String, String>();
							map.put("status", "1");
							map.put("userId", sUserId);
							map.put("devName", DevName);
							map.put("devId", DevId);
							listSound.set(clickPosition, map);
						}
						// The adapter holds the same list object as listSound, so notifying it is
						// enough to redraw the flipped icon.
						adapter.notifyDataSetChanged();
					}else if(sResult.equals("false")){
						Toast.makeText(SoundWarnActivity.this, msg, Toast.LENGTH_SHORT).show();
						myDialog.dismissLoadingDialog();
					}
					} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					Toast.makeText(SoundWarnActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				myDialog.dismissLoadingDialog();
				Toast.makeText(SoundWarnActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 声效数据请求
	 */
	private class soundWarnTask extends AsyncTask<String, Integer, String>{
		        
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	        
		@Override
		protected String doInBackground(String... params) {
			// Request body: the JSON object with userId and type "7", encrypted with the stored
			// key. UrlTool sends it together with the user name.
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("userId",sUserId);
			map.put("type", "7");
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES=ThreeDesTools.encryptMode(sKey, ""+jsonObject);
			System.out.println("s3DES"+s3DES);
			String result = "";
			try {
				result=tool.getString("http://homeapi.example/app/interface/security/list",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

	        
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null && result.trim().length()!=0){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String content=jsonObject.getString("content");
					// An empty content field means no records. The list stays as the caller left
					// it (cleared), and no adapter is bound.
					if(content.equals("")){
						myDialog.dismissLoadingDialog();
						Toast.makeText(SoundWarnActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}else{
						String sResult=ThreeDesTools.decryptMode(sKey, content);
						System.out.println(sResult);
						// The decrypted text is a JSON array, so the empty array "[]" has length 2
						// and leads to the add-device dialog instead of the grid.
						if(sResult.trim().length() >2){
							SecuDevInfo secuDevInfos=new SecuDevInfo();
							List<SecuDevInfo> secuDevInfoslist=new ArrayList<SecuDevInfo>();
							ObjectMapper objectMapper=new ObjectMapper();
							List list=objectMapper.readValue(sResult,List.class);
							for(int i=0;i<list.size();i++){
								// readValue with List.class yields generic maps, so each element
								// is written back to JSON and read again as SecuDevInfo to get
								// typed getters.
								String contentResult=objectMapper.writeValueAsString(list.get(i));
								SecuDevInfo devInfo=objectMapper.readValue(contentResult, SecuDevInfo.class);
								secuDevInfoslist.add(devInfo);
								String sHostId=secuDevInfoslist.get(i).getHostId();//主机id
								String sHostName=secuDevInfoslist.get(i).getHostName();//主机名称
								String sDevName=secuDevInfoslist.get(i).getDevName();//设备名称
								String sDevId=secuDevInfoslist.get(i).getDevId();//设备id
								String sStatus=secuDevInfoslist.get(i).getStatus();//设备状态
								Map<String,String> map=new HashMap<String, String>();
								map.put("devName", sDevName);
								map.put("hostName", sHostName);
								map.put("devId", sDevId);
								map.put("hostId", sHostId);
								map.put("status", sStatus);
								listSound.add(map);
							}
							System.out.println(listSound);
							// Binding happens in handler's message 1 branch, which creates the
							// adapter over the now-filled listSound and dismisses the loading
							// dialog.
							handler.sendEmptyMessage(1);
						}else{
							myDialog.dismissLoadingDialog();
							myDialog.showAddDeviceDialog(R.string.soundwarnaddcontent, HomeSetAddActivity.class);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadFailed();
				} catch (JsonParseException e) {
					e.printStackTrace();
					showLoadFailed();
				} catch (JsonMappingException e) {
					e.printStackTrace();
					showLoadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					showLoadFailed();
				}
			}else{
				// A missing or empty reply still binds an adapter, so the grid shows whatever
				// listSound holds (empty after a refresh). The refresh dialog then reports back
				// through handlerRefresh.
				myDialog.dismissLoadingDialog();
				adapter = new soundWarneAdapter(SoundWarnActivity.this, listSound);
				gridView.setAdapter(adapter);
				myDialog.showRefreshDialog(handlerRefresh);
			}
		}
	        
	    }
	/**
	 * The same recovery as the empty-reply branch, shared by the four parse-failure catches in
	 * soundWarnTask.
	 */
	private void showLoadFailed() {
		myDialog.dismissLoadingDialog();
		adapter = new soundWarneAdapter(SoundWarnActivity.this, listSound);
		gridView.setAdapter(adapter);
		myDialog.showRefreshDialog(handlerRefresh);
	}
	/**
	 * 提示刷新
	 */
    private Handler handlerRefresh =new Handler(){
    	
	        // Message 1 from the refresh dialog starts a new load. listSound is not cleared here,
	        // so rows added before a failure stay and new ones are appended after them.
	        public void handleMessage(Message msg) {
	        	super.handleMessage(msg);
	        	switch (msg.what) {
				case 1:
					soundWarnTask soundWarnTask=new soundWarnTask();
					soundWarnTask.execute("http://homeapi.example/app/interface/security/list");
					break;
				default:
					break;
				}
	        }
	 }; 
	 /**
	  * Message 1 binds a fresh adapter over listSound and dismisses the loading dialog. Message 2
	  * only dismisses the dialog and shows a no-devices toast.
	  */
	 Handler handler=new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		if(msg.what ==2){
					myDialog.dismissLoadingDialog();
					Toast.makeText(SoundWarnActivity.this, "当前无安防设备", Toast.LENGTH_SHORT).show();
				}else if(msg.what==1){
					adapter=new soundWarneAdapter(SoundWarnActivity.this, listSound);
		    		gridView.setAdapter(adapter);
		    		myDialog.dismissLoadingDialog();
				}
	    	}
	    };
	    
	 
	
	/**
	 * 适配器
	 */
	private class soundWarneAdapter extends BaseAdapter{
		Context context;
		List<Map<String,String>> listdata;
		/**
		 * Keeps a reference to the caller's list, not a copy, so changes made to listSound through
		 * set or clear show after notifyDataSetChanged.
		 */
		public soundWarneAdapter(Context context,List<Map<String,String>> listdata) {
			this.context=context;
			this.listdata=listdata;
		}
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; rows are looked up directly in listdata by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View converview, ViewGroup arg2) {
			// A recycled view is reused. The text, image and click listener are reset below each
			// time, so the view always reflects the row at this position.
			if(converview==null){
				converview=LayoutInflater.from(context).inflate(R.layout.item_bodyresponse, null);
			}
			converview.setTag(position);
			ImageView iv=(ImageView) converview.findViewById(R.id.imageView_item_bodywarm);
			TextView tv=(TextView) converview.findViewById(R.id.textView_item_bodywarm);
			String s = listdata.get(position).get("devId");
			 final String sDevName = listdata.get(position).get("devName");
			 final String sStatus = listdata.get(position).get("status");
			tv.setText(sDevName);
			// A status other than "0" or "1" sets no image, so a recycled view keeps the image of
			// the row it showed before.
			if(sStatus.equals("0")){
				iv.setImageResource(R.drawable.home_alarm_bg_off);
			}else if(sStatus.equals("1")){
				iv.setImageResource(R.drawable.home_alarm_bg_on);
			}
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the row again at click time rather than using the values captured at
					// bind time, so a toggle applied since binding is taken into account.
					String sDevId = listdata.get(position).get("devId");
					String sStatus = listdata.get(position).get("status");
					devId=sDevId;
					clickPosition=position;
					// operate is the opposite of the current status: an off row ("0") asks for
					// "on", and an on row ("1") asks for "off".
					if(sStatus.equals("0")){
						operate="on";// 设备的操作  开0
					}else if(sStatus.equals("1")){
						operate="off";// 设备的操作   关1
					}
					soundWarnOperateTask soundWarnOperateTask=new soundWarnOperateTask();
					soundWarnOperateTask.execute("http://homeapi.example/app/interface/security/close");
				}
			});
			return converview;
		}	
	}
}
