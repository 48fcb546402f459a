/*
 * Drives an infrared remote-control screen: each on-screen button maps to a numeric key code, and
 * RedControlTask sends it as an encrypted JSON request for the remote whose id is saved in
 * SharedPreferences. The settings icon toggles a popup list, and opening it posts message 1 to
 * handler, which clears the lists and starts RedDeviceListTask. That task decrypts the reply,
 * keeps only entries of irType "9" in listitem, and wires tap (select and persist a remote) and
 * long press (confirm, then RedDelTask). The fields sIrId, click, mIrId and mPosition carry values
 * from UI callbacks to the tasks, and every request body is encrypted with sKey and sent together
 * with sName.
 */
package com.welnomex.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

/**
 * 红外-网络机顶盒界面
 */
public class RedWebTvActivity extends Activity implements View.OnClickListener {

	private String s3DES;
	private Button bPower,bSearch,bMenu,bOk,bUp,bDown,bLeft,bRight,bPup,
	bPdown,bVup,bVdown,bPage,bSignal,bMissV,bBack;
	private ImageView iBack,iSet;
	private TextView tName;
	private SharedPreferences preferences;
	/**
	 * An empty sIrId means no remote is selected, and onClick refuses to send keys while it stays
	 * empty; it is loaded from preferences, replaced by a list tap, and cleared when the selected
	 * remote is deleted.
	 */
	private String sIrId="",sIrName="",sHostId="";
	/**
	 * sKey encrypts every request body and decrypts the list response content; sName is passed
	 * alongside each encrypted body.
	 */
	private String sUserId,sKey,sName;
	ListView listView;
	private MyAdapter adapter;
	View vFoot,vPop;
	/**
	 * mPosition and mIrId are written by the long-press handler and read later by RedDelTask,
	 * which has no constructor arguments.
	 */
	private int mPosition = 0;
	private String mIrId="";
	PopupWindow popupWindow;
	private MyDialog  myDialog;
	/**
	 * 当前按下的按键编号
	 */
	private String click="";
	private String keyStatus="";
	/**
	 * list holds every device from the last list response, while listitem holds only the irType
	 * "9" subset and is the data shown by adapter.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
	/**
	 * x and y are filled in onCreate before init() runs, because init sizes the popup from them.
	 */
	int x;//宽度
	int y;//高度


	private UrlTool urlTool = new UrlTool();
	private ImageView bSet;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 						      	  
		setContentView(R.layout.activity_redwebtv);
		
		WindowManager wm = this.getWindowManager();    

		DisplayMetrics dm = new DisplayMetrics(); 
		// getMetrics fills dm with the display size in pixels.
		wm.getDefaultDisplay().getMetrics(dm);
		x = dm.widthPixels; //得到宽度
		y = dm.heightPixels;//得到高度
		
		// Must stay after the metrics read: init() uses x and y for the popup size, and with both
		// still 0 the popup would be created with zero width and height.
		init();
	}



	public void init(){		    	          
		myDialog = new MyDialog(this);					  
		// Preferences file "S" is shared with other screens; the remote selection uses keys
		// "RedWebTvId" and "RedWebTvName".
		preferences = getSharedPreferences("S",Context.MODE_PRIVATE);
		//读取已选择的遥控器设备
		sIrId = preferences.getString("RedWebTvId", "");
		sIrName = preferences.getString("RedWebTvName", "");
		sHostId = preferences.getString("hostId",null);
		sUserId = preferences.getString("userId", "");
		sKey = preferences.getString("key",null);
		sName = preferences.getString("name",null);
		tName = (TextView)findViewById(R.id.webtv_textName);
		// The title is only replaced when a remote name was saved, leaving the layout's default
		// text otherwise.
		if(!sIrName.equals("")){
			tName.setText(sIrName);
		}

		iBack = (ImageView)findViewById(R.id.redwebtv_back);
		iSet  = (ImageView)findViewById(R.id.button_redwebtvset);

		tName = (TextView)findViewById(R.id.webtv_textName);
		bPower = (Button)findViewById(R.id.button_power);
		bSearch = (Button)findViewById(R.id.button_search);
		bMenu = (Button)findViewById(R.id.button_menu);
		bOk = (Button)findViewById(R.id.button_ok);
		bUp = (Button)findViewById(R.id.button_up);
		bDown = (Button)findViewById(R.id.button_down);
		bLeft = (Button)findViewById(R.id.button_left);
		bRight = (Button)findViewById(R.id.button_right);
		bPup = (Button)findViewById(R.id.button_p_up);
		bPdown = (Button)findViewById(R.id.button_p_down);
		bVup = (Button)findViewById(R.id.button_v_up);
		bVdown = (Button)findViewById(R.id.button_v_down);
		bPage = (Button)findViewById(R.id.button_page);
		bSignal = (Button)findViewById(R.id.button_signal);
		bMissV = (Button)findViewById(R.id.button_missv);
		bBack = (Button)findViewById(R.id.button_back);


		bPower.setOnClickListener(this);
		bSearch.setOnClickListener(this);
		bMenu.setOnClickListener(this);
		bOk.setOnClickListener(this);
		bUp.setOnClickListener(this);
		bDown.setOnClickListener(this);
		bLeft.setOnClickListener(this);
		bRight.setOnClickListener(this);
		bPup.setOnClickListener(this);
		bPdown.setOnClickListener(this);
		bVup.setOnClickListener(this);
		bVdown.setOnClickListener(this);
		bPage.setOnClickListener(this);
		bSignal.setOnClickListener(this);
		bMissV.setOnClickListener(this);
		bBack.setOnClickListener(this);

		// The back icon only finishes this activity, with no state saved.
		iBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RedWebTvActivity.this.finish();

			}
		});

		vPop = getLayoutInflater().inflate(R.layout.popwindow_reddevicelist, null);
		LinearLayout lAdd = (LinearLayout) vPop.findViewById(R.id.linearlayout_reddevice_add);					
		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);					

		// Passing true makes the popup focusable, so it receives touches and key events before the
		// activity.
		popupWindow = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		// The popup takes one third of each screen dimension, e.g. a 1080x1920 display gives a
		// 360x640 popup.
		popupWindow.setWidth(x/3);
		popupWindow.setHeight(y/3);

		//添加按钮
		lAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the add-remote screen and closes the popup.
				Intent intent= new Intent(RedWebTvActivity.this,HomeSetAddRedActivity.class);
				startActivity(intent);
				popupWindow.dismiss();

			}
		});

		iSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// The icon toggles the popup; the list is reloaded only on the opening tap.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					// The list request is started through handler message 1 rather than by
					// creating the task here.
					popupWindow.showAsDropDown(v);
					//请求数据列表
					handler.sendEmptyMessage(1);	 
				}	
			}
		});
	}

	/**
	 * Maps the pressed view id to a key code string, e.g. OK gives "8" and volume up gives "11";
	 * any other id leaves sClick as "". The remote check runs first, so with no remote selected
	 * every press only shows the select-device toast.
	 */
	@Override
	public void onClick(View v) {
		String sClick="";
		switch (v.getId()) {
		case R.id.button_power:
			sClick="1";
			break;
		case R.id.button_menu:
			sClick="3";
			break;    				
		case R.id.button_missv:
			sClick="15";
			break; 
		case R.id.button_v_up:
			sClick="11";
			break;
		case R.id.button_v_down:
			sClick="12";
			break;
		case R.id.button_up:
			sClick="6";
			break;
		case R.id.button_right:
			sClick="5";
			break;
		case R.id.button_left:
			sClick="4";
			break;
		case R.id.button_down:
			sClick="7";
			break;
		case R.id.button_ok:
			sClick="8";
			break;
		case R.id.button_p_up:
			sClick="9";
			break;
		case R.id.button_p_down:
			sClick="10";
			break;
		case R.id.button_page:
			sClick="13";
			break;
		case R.id.button_back:
			sClick="16";
			break; 
		case R.id.button_signal:
			sClick="14";
			break;    				
		case R.id.button_search:
			sClick="2";
			break; 
		default:
			break;
		}
		if(sIrId.equals("")){
			Toast.makeText(RedWebTvActivity.this, "请先选择遥控器设备", Toast.LENGTH_SHORT).show();
		}else{
			if(sClick.equals("")){
				Toast.makeText(RedWebTvActivity.this, "按键功能不支持", Toast.LENGTH_SHORT).show();
			}else{
				// The code goes into the click field because RedControlTask reads that field on
				// its background thread instead of taking it as a parameter.
				this.click = sClick;
				RedControlTask myTask = new RedControlTask();
				// The string passed to execute() is not read by doInBackground, which uses its own
				// literal address.
				myTask.execute("http://smarthome.example/api/interface/ir/operate");
			}

		}
	}



	/**
	 * Sends one key press; the loading dialog shown in onPreExecute is dismissed in every branch
	 * of onPostExecute.
	 */
	public class RedControlTask extends AsyncTask<String, Integer, String>{

		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}

		/**
		 * Builds the body from irId, keyName (the click code), userId, irType "9" and keyStatus
		 * "1", serializes it as JSON and encrypts it with sKey. If the request throws, result
		 * stays "" and onPostExecute reports a network timeout.
		 */
		protected String doInBackground(String... params) {
			String result="";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("irId", sIrId);
			map.put("keyName", click);
			map.put("userId", sUserId);
			map.put("irType", "9");
			map.put("keyStatus", "1");


			System.out.println(map);
			// 把map对象转换为json对象  
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			// 把json对象中的值通过加解密算法得到s3DES 
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");

			System.out.println("s3DES"+s3DES);


			try {
				result = urlTool.getString("http://smarthome.example/api/interface/ir/operate",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(result);
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or blank response is treated as a connection timeout.
			if(result!=null&&result.trim().length()!=0){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// Both "true" and "false" show the server's msg; any other result value shows
					// the generic failure toast. A reply missing "result" or "msg" throws
					// JSONException and ends in the same failure toast.
					if(sResult.equals("true")){
						myDialog.dismissLoadingDialog();
						Toast.makeText(RedWebTvActivity.this, msg, Toast.LENGTH_SHORT).show();

					}else if(sResult.equals("false")){
						myDialog.dismissLoadingDialog();
						Toast.makeText(RedWebTvActivity.this, msg, Toast.LENGTH_SHORT).show();
					}else{
						myDialog.dismissLoadingDialog();
						Toast.makeText(RedWebTvActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					Toast.makeText(RedWebTvActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}	 				
			}else{
				myDialog.dismissLoadingDialog();
				Toast.makeText(RedWebTvActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Binds listitem to popup rows; getItem returns the position itself rather than the map.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listdata;
		private ViewHolder holder;

		public MyAdapter(Context context,List<Map<String, String>> listdata){
			this.context=context;
			this.listdata=listdata;
		}


		public int getCount() {
			return listdata.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated and its holder stored as a tag only when no recycled view is
			// given; recycled rows reuse the tagged holder.
			if(convertView==null){
				holder = new ViewHolder();
				convertView =  LayoutInflater.from(context).inflate(R.layout.activity_device_item, null);
				holder.tName = (TextView) convertView.findViewById(R.id.textView_device_item);	
				holder.iDel = (ImageView) convertView.findViewById(R.id.imageView_device_item);	
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();	
			}

			String sDevId = listdata.get(position).get("devId");
			String sIrName = listdata.get(position).get("irName");
			
			System.out.println("===============aaaaaaa"+sDevId);
			System.out.println("===============bbbbbb"+sIrName);
			// Only irName is shown; devId is read but only printed.
			holder.tName.setText(sIrName);

			return convertView;
		}

	}

	public class ViewHolder{
		TextView tName;
		ImageView iDel;
	}
	//红外列表刷新
	public class RedDeviceListTask extends AsyncTask<String, Integer, String>{


		@Override
		protected String doInBackground(String... params) {
			// The list request carries only userId.
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);

			System.out.println(map);
			// 把map对象转换为json对象  
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			// 把json对象中的值通过加解密算法得到s3DES 
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");

			System.out.println("s3DES"+s3DES);
			try {
				result = urlTool.getString("http://smarthome.example/api/interface/ir/list",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The response field "content" holds the encrypted device array; an empty content
			// shows ToastRecode without touching the current list.
			if(result!=null&&result.trim().length()!=0){
				JSONObject jsonObject;

				try {
					jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						Toast.makeText(RedWebTvActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					} else {

						String sResult;
						//解密再用json解析值
						sResult = ThreeDesTools.decryptMode(sKey,content);
						System.out.println(sResult);

						// Length above 2 filters an empty array, e.g. a decrypted "[]" has length
						// 2 and leads to the no-remote toast.
						if(sResult.trim().length()>2){
							JSONArray jsonArray = new JSONArray(sResult);
							// Both lists are cleared and the old adapter notified before
							// rebuilding, so rows from the previous load disappear.
							list.clear();
							listitem.clear();
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
							// Each element must carry all seven keys; getString throws
							// JSONException on a missing one, which stops the loop and shows the
							// failure toast.
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject json = jsonArray.getJSONObject(i);

								map.put("id", json.getString("id"));
								map.put("hostId", json.getString("hostId"));
								map.put("devId", json.getString("devId"));
								map.put("irName",json.getString("irName"));
								map.put("irType", json.getString("irType"));
								map.put("brand", json.getString("brand"));
								map.put("model", json.getString("model"));
								list.add(map);
								System.out.println(list);
								// list was cleared before the loop, so index i is the map added
								// just above.
								if(list.get(i).get("irType").equals("9")){
									String sIrName = list.get(i).get("irName");
									String sDevId = list.get(i).get("devId");
									String sIrId = list.get(i).get("id");
									System.out.println("!!!!"+sIrName+sDevId);
									Map<String, String>mapItem = new HashMap<String, String>();
									mapItem.put("irName", sIrName);
									mapItem.put("devId", sDevId);
									mapItem.put("id", sIrId);
									listitem.add(mapItem);
								}					
							}
							System.out.println(listitem);
							// A new adapter and new listeners are installed on every successful
							// refresh.
							adapter = new MyAdapter(RedWebTvActivity.this, listitem);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {

									// A tap persists the remote's name and id, updates the title
									// and sets the in-memory sIrId, so the next key press uses
									// this remote right away.
									String sName = listitem.get(position).get("irName");
									String sIrId = listitem.get(position).get("id");

									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("RedWebTvName", sName); 
									editor.putString("RedWebTvId", sIrId);
									editor.commit();

									tName.setText(sName);
									RedWebTvActivity.this.sIrId = sIrId;

									popupWindow.dismiss();

								}
							});

							//设置界面长按点击事件监听
							listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(AdapterView<?> arg0,
										View arg1, final int position, long arg3) {

									// The id and position are saved in fields for RedDelTask;
									// returning true consumes the long press so no tap is handled
									// for it.
									String id = listitem.get(position).get("id");

									mIrId = id;
									mPosition = position;

									// show() is called before setContentView, so the custom layout
									// replaces the builder's default content on the shown window.
									final AlertDialog alertDialog = new android.app.AlertDialog.Builder(RedWebTvActivity.this).show();
									alertDialog.setContentView(R.layout.dialog_update);
									final Button bComfirm = (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
									final Button bCancel = (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);
									TextView tContent = (TextView) alertDialog.findViewById(R.id.textView_homeset_update);
									tContent.setText("确定删除该遥控器?");
									tContent.setGravity(Gravity.CENTER);

									bCancel.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.dismiss();

										}
									});

									//确认
									bComfirm.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
											//调用删除
											RedDelTask myTask = new RedDelTask();
											myTask.execute("http://smarthome.example/api/interface/ir/delete");

										}


									});
									return true;	
								}
							});

						}else{
							Toast.makeText(RedWebTvActivity.this, "该主机下没有遥控器设备", Toast.LENGTH_SHORT).show();
						}								

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedWebTvActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(RedWebTvActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * 红外设备删除任务
	 */
	public class RedDelTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("irId", mIrId);

			System.out.println(map);
			// 把map对象转换为json对象  
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			// 把json对象中的值通过加解密算法得到s3DES 
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");

			System.out.println("s3DES"+s3DES);
			try {
				result = urlTool.getString("http://smarthome.example/api/interface/ir/delete",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null&&result.trim().length()!=0){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// On success the row at mPosition is removed from listitem only, not from
					// list; if the deleted remote is the selected one, sIrId and both preference
					// keys are cleared so key presses prompt for a new selection.
					if(sResult.equals("true")){
						 
						listitem.remove(mPosition);
						adapter.notifyDataSetChanged();
						if(mIrId.equals(sIrId)){
							sIrId = "";
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("RedWebTvId");
							editor.remove("RedWebTvName");
							editor.commit();
						}
						Toast.makeText(RedWebTvActivity.this, msg, Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						Toast.makeText(RedWebTvActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedWebTvActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				// Unlike the other tasks, an empty response here shows the generic failure toast
				// instead of the timeout text.
				Toast.makeText(RedWebTvActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();	
			}
		}

	}

	/**
	 * Runs on the thread that created the activity; message 1 empties both lists and notifies the
	 * adapter so stale rows vanish while the list task runs, and other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				list.clear();
				listitem.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				RedDeviceListTask myTask = new RedDeviceListTask();
				myTask.execute("http://smarthome.example/api/interface/ir/list");

			}
		}
	};
}
