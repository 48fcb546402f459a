/*
 * Shows the user's sockets in a list fetched from the server and lets each row's power icon switch
 * its socket on or off. Each onResume cancels any running list request, clears listSocket, shows
 * the loading dialog and starts SocketListTask. That task encrypts the userId with the stored key,
 * fills listSocket from the decrypted reply and attaches a fresh socketAdapter. A power tap stores
 * the target jack, operation and row in mJackId, mOperate and mPosition, and JackOperateTask reads
 * them. On success it flips that row's status in the shared listSocket and refreshes the adapter.
 */
package com.welnomex.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.home.SocketFragmentSet.OnArticleSelectedListener;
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

public class SocketActivity extends FragmentActivity implements OnClickListener,OnArticleSelectedListener {
	
	private ListView listView;
	private ImageView iBack,iTimeSet,iBg;
	private RadioGroup rG;
	private RadioButton rDevice,rSet;
	
	private Fragment fDevice,fSet;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ViewPager pager;
	private LinearLayout lAdd;
	
	/**
	 * Index of the tab last marked by setSelectedTitle.
	 */
	private int selectID = 0;
	/**
	 * One flag per tab, where 0 marks the selected tab and 1 any other; the initial {0,1} means
	 * tab 0 is selected.
	 */
	private int[] selectList;
	private RadioButton[] radioButtonlist;
	
	private MyDialog myDialog;
	private socketAdapter adapterSocket;
	
	private String sHostId = "";
	private String sName,sKey,sUserId,s3DES;
	private SharedPreferences preferences;
	private UrlTool urlTool = new UrlTool();
	private List<Map<String, String>> listSocket = new ArrayList<>();
	
	/**
	 * The next JackOperateTask reads these three fields instead of receiving them as execute
	 * parameters, so each power tap overwrites them just before it starts the task.
	 */
	private String mJackId="";
	private String mOperate = "";
	private int mPosition = 0;
	/**
	 * Kept so onResume can cancel a list request still in flight before it starts a new one.
	 */
	private SocketListTask mListTask;
	
	/**
	 * Passed to the refresh dialog shown when a list request returns nothing; message 1 starts a
	 * new list request and records it in mListTask.
	 */
	private Handler handlerRefresh = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SocketListTask task2 = new SocketListTask();
				mListTask = task2;
				task2.execute("http://server.example/interface/jack/list");
			}			
		}		
	};
	
	/**
	 *事件处理
	 * 
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 redraws the list from listSocket; 3 is sent by JackOperateTask on an empty reply
			// and closes the loading dialog before the timeout toast.
			if(msg.what == 1){				
				adapterSocket.notifyDataSetChanged();
			}
			else if(msg.what == 2){
				
			}
			else if(msg.what == 3){
				myDialog.dismissLoadingDialog();
				Toast.makeText(SocketActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();			
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_socket);
		
		init();
		
		//返回键
		iBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//定时设置
		iTimeSet.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SocketActivity.this,SocketTimeActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mListTask != null) {
			mListTask.cancel(true);
		}
		// SocketListTask appends rows to listSocket, so without this clear every return to the
		// screen would repeat each socket.
		listSocket.clear();
		myDialog.showLoadingDialog();
		SocketListTask task2 = new SocketListTask();
		mListTask = task2;
		task2.execute("http://server.example/interface/jack/list");
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// For request code 0 with RESULT_OK, the four socket extras from the result are copied
    	// into the "S" preferences under the same keys.
    	if (requestCode == 0 && resultCode == RESULT_OK) {
    		System.out.println("sssssssss");
			System.out.println("============");    		
    		String devName = data.getExtras().getString("devName");
			String status = data.getExtras().getString("status");
			String id = data.getExtras().getString("id");
			String electricity = data.getExtras().getString("electricity");
			System.out.println(devName+"||"+status+"||"+id+"||"+electricity);
			Editor editor = preferences.edit();
			editor.putString("devName", devName);
			editor.putString("status", status);
			editor.putString("id", id);
			editor.putString("electricity", electricity);
			editor.commit();
    	}
    }

	/**
	 *初始化控件，注册监听器 
	 * 
	 */
	public void init() {
		myDialog = new MyDialog(this);
		// The "S" preferences supply the credentials every request needs: name is sent with each
		// request and key is the 3DES key for both encrypting requests and decrypting list
		// replies.
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		sHostId = preferences.getString("hostId",null);
		System.out.println(sName+sUserId+"@");
		listView = (ListView) findViewById(R.id.listView_socket);
		iBack = (ImageView) findViewById(R.id.imageview_socket_back);
		iTimeSet = (ImageView) findViewById(R.id.imageView_socket_timeset);
		iBg = (ImageView) findViewById(R.id.imageView_socket_bg);
		iBg.setScaleType(ScaleType.FIT_XY);
		selectList = new int[]{0,1};
		radioButtonlist = new RadioButton[]{rDevice,rSet};
		
		lAdd = (LinearLayout) findViewById(R.id.linearlayout_socket_add);
		lAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SocketActivity.this, HomeSetAddActivity.class);
				startActivity(intent);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {	
		}
	}
	
	/**
	 * Example for position 1 with selectList {0,1}: the loop finds index 0 at 0, sets it to 1 and
	 * grays it; then index 1 is set to 0 and shown blue with white text.
	 */
	private void setSelectedTitle(int position){
		for(int i = 0; i < selectList.length; i++){
			if(selectList[i] == 0){
				selectList[i] = 1;			
				radioButtonlist[i].setBackgroundResource(R.drawable.ins_socket_bartop_gray);
				
				radioButtonlist[i].setTextColor(Color.rgb(0, 0, 0));
			}
		}
		selectList[position] = 0;
		radioButtonlist[position].setTextColor(Color.rgb(255, 255, 255));
		radioButtonlist[position].setBackgroundResource(R.drawable.ins_socket_bartop_blue);
		selectID = position;
	}

	@Override
	public void onArticleSelected(Uri articleUri) {
		
	}

	/**
	 * Caches one row's views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		TextView tName;
		ImageView iPower;
		ImageView iSplash;
		TextView tElec;
	}
	/**
	 * 插座列表适配器
	 *
	 */
	public class socketAdapter extends BaseAdapter{
		Context context;
		List<Map<String, String>> listdata;
		ViewHolder holder;
		public socketAdapter(Context context,List<Map<String, String>> listdata){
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
		@Override
		public View getView(final int position, View converview, ViewGroup parent) {
			if (converview == null) {
				holder = new ViewHolder();
				converview = LayoutInflater.from(context).inflate(R.layout.item_socket, null);
				holder.tName = (TextView) converview.findViewById(R.id.textView_item_socketname);
				holder.tElec = (TextView) converview.findViewById(R.id.textView_item_socket_electricity);
				holder.iPower = (ImageView) converview.findViewById(R.id.imageView_item_socketpower);
				holder.iSplash = (ImageView) converview.findViewById(R.id.imageView_item_socketsplash);
				converview.setTag(holder);
			}else {
				holder = (ViewHolder) converview.getTag();
			}
			final String sElec = listdata.get(position).get("electricity");
			final String sDevName = listdata.get(position).get("devName");
			final String sStatus  = listdata.get(position).get("status");
			
			holder.tName.setText(sDevName);
			// An empty or "0" reading shows as "0.0度"; any other value is shown as sent, so "12.5"
			// becomes "12.5度".
			if (sElec.equals("")||sElec.equals("0")) {
				holder.tElec.setText("0.0度");
			}
			else {
				holder.tElec.setText(sElec+"度");
			}		
			// A status other than "0" or "1" sets no images, so a recycled row keeps those of the
			// socket it last showed.
			if (sStatus.equals("0")) {
				holder.iPower.setImageResource(R.drawable.home_socket_off);
				holder.iSplash.setImageResource(R.drawable.home_socket_icon_off);
				holder.tElec.setBackgroundResource(R.drawable.home_socket_icon_du_off);
			}
			else if (sStatus.equals("1")) {
				
				holder.iPower.setImageResource(R.drawable.home_socket_on);
				holder.iSplash.setImageResource(R.drawable.home_socket_icon);
				holder.tElec.setBackgroundResource(R.drawable.home_socket_icon_du_on);
			}
			holder.iPower.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View view) {
					// Status is read again at click time, so the request uses the row's current
					// state; "0" gives operate "1" and "1" gives "0", while any other status sends
					// an empty operate.
					String sStatus = listdata.get(position).get("status");
					String sOperate = "";
					if (sStatus.equals("0")) {						
						sOperate = "1";
					}
					else if(sStatus.equals("1")){						
						sOperate = "0";
					}	
					System.out.println("listdata==="+listdata);
					String sNewJackId = listdata.get(position).get("id");
					mOperate = sOperate;
					mJackId = sNewJackId;
					mPosition = position;
					JackOperateTask taskOperate= new JackOperateTask();
					taskOperate.execute("http://server.example/interface/jack/operate");				
				}
			});
			return converview;
		}
	}
	
	

	/**
	 * 网络请求 异步  插座操作
	 *
	 */
	public class JackOperateTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			// Any exception from the request leaves result empty, which onPostExecute treats as a
			// timeout.
			String result = "";
			Map<String, Object> map = new HashMap<>();
			map.put("userId", sUserId);
			map.put("jackId",mJackId);
			map.put("operate", mOperate);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			// The request body is the JSON {userId, jackId, operate} encrypted with the stored
			// key; the plain name goes with it so the server can identify the user.
			String s3DES = ThreeDesTools.encryptMode(sKey,""+ jsonObject);
			System.out.println("s3DES"+s3DES);
			try {
				result = urlTool.getString("http://server.example/interface/jack/operate",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply or "[]" is reported through handler message 3, which also closes the
			// loading dialog.
			if (result == null || result.trim().length() == 0 || result.equals("[]")) {
				handler.sendEmptyMessage(3);
			}else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						myDialog.dismissLoadingDialog();
						// The bound check matters because onResume may have cleared listSocket
						// while the command was running.
						if (mPosition < listSocket.size()) {
							String sElec = listSocket.get(mPosition).get("electricity");
							String sDevName = listSocket.get(mPosition).get("devName");
							String sStatus = listSocket.get(mPosition).get("status");
							String sJackId = listSocket.get(mPosition).get("id");
							// The row map is replaced by a new one with the same four keys and the
							// flipped status, e.g. status "0" becomes "1"; other keys are copied
							// unchanged.
							if (sStatus.equals("0")) {
								Map<String, String> map = new HashMap<>();
								map.put("devName", sDevName);
								map.put("status", "1");
								map.put("electricity", sElec);
								map.put("id", sJackId);
								listSocket.set(mPosition, map);
							}else if (sStatus.equals("1")) {
								Map<String, String> map = new HashMap<>();
								map.put("devName", sDevName);
								map.put("status", "0");
								map.put("electricity", sElec);
								map.put("id", sJackId);
								listSocket.set(mPosition, map);
							}
							adapterSocket.notifyDataSetChanged();				
						}
						Toast.makeText(SocketActivity.this, msg, Toast.LENGTH_SHORT).show();					
					}
					else if (sResult.equals("false")) {
						Toast.makeText(SocketActivity.this, msg, Toast.LENGTH_SHORT).show();
						myDialog.dismissLoadingDialog();
					}
				} catch (JSONException e) {				
					e.printStackTrace();
				}
			}
		}	
	}
	
	/**
	 * 网络请求  异步   插座列表
	 * 数据解析
	 *
	 */
	public class SocketListTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {	
			Map<String, Object> map = new HashMap<>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey,""+ jsonObject);
			System.out.println("s3DES"+s3DES);
			String result = "";
			try {
				result = urlTool.getString("http://server.example/interface/jack/list",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On an empty reply the list is still bound to the (empty) listSocket, and the refresh
			// dialog lets handlerRefresh retry.
			if (result==null || result.trim().length()==0) {
				myDialog.dismissLoadingDialog();
				adapterSocket = new socketAdapter(SocketActivity.this, listSocket);
				listView.setAdapter(adapterSocket);
				myDialog.showRefreshDialog(handlerRefresh);
			}
			else {				
				try {
					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						myDialog.dismissLoadingDialog();
						Toast.makeText(SocketActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}
					else {
						// The reply's content field is 3DES ciphertext under the same key used to
						// encrypt the request.
						String sJackList = ThreeDesTools.decryptMode(sKey, content);
						System.out.println("sJackList=="+sJackList);
						// Decrypted text of at most two characters after trimming, such as "[]",
						// counts as no sockets, and the dialog offers to open HomeSetAddActivity.
						if (sJackList.trim().length()<=2) {
							myDialog.dismissLoadingDialog();
							final AlertDialog alertDialog;
							alertDialog = new AlertDialog.Builder(SocketActivity.this).show();
							alertDialog.setContentView(R.layout.dialog_update);					
							Button bComfirm = (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
							Button bCancel = (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);
							TextView tContent = (TextView) alertDialog.findViewById(R.id.textView_homeset_update);
							tContent.setText("没有插座设备,马上去添加?");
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
									Intent intent = new Intent(SocketActivity.this, HomeSetAddActivity.class);
									startActivity(intent);
								}
							});
						}
						else {
							// Each array element becomes a map of four string fields in
							// listSocket, the same keys getView and JackOperateTask read.
							JSONArray array = new JSONArray(sJackList);
							for (int i = 0; i < array.length(); i++) {
								Map<String, String> map = new HashMap<>();
								JSONObject json = array.getJSONObject(i);
								map.put("devName", json.getString("devName"));
								map.put("id",json.getString("id"));
								map.put("status", json.getString("status"));
								map.put("electricity", json.getString("electricity"));		
								listSocket.add(map);
							}
							System.out.println("!!!!!+="+String.valueOf(listSocket));
							// A new adapter is created after each load, so adapterSocket always
							// wraps the listSocket just filled.
							adapterSocket = new socketAdapter(SocketActivity.this, listSocket);
							listView.setAdapter(adapterSocket);
							myDialog.dismissLoadingDialog();
						}		
					}		
				} catch (JSONException e) {				
					e.printStackTrace();
				}			
			}	
		}	
	}
	
}
