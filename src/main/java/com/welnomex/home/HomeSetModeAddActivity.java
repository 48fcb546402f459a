/*
 * Builds or edits a scene: a list of device entries, each with an on/off status, and a bottom
 * popup with three wheels (host, device category, device) for picking devices to add. init reads
 * the "type" extra; in edit mode MyProfileTask loads the scene's saved entries into devicelist.
 * Tapping add runs HostTask and shows the popup. Handler message 1 fills the host and category
 * wheels, messages 2 and 4 fetch devices into arrDeviceId/arrDeviceName, the OK button appends an
 * entry to devicelist, and message 3 rebinds the list. Saving runs ProfileAddTask or
 * ProfileEditTask, which send all of devicelist. Every request builds a map, turns it into JSON,
 * encrypts it with sKey through ThreeDesTools and sends it with sName through tool.getString; most
 * replies carry an encrypted "content" field, while save and delete replies carry "result" and
 * "msg".
 */
package com.welnomex.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.guozg.wheelview.views.ArrayWheelAdapter;
import com.guozg.wheelview.views.OnWheelChangedListener;
import com.guozg.wheelview.views.WheelView;
import com.bridator.home.R;
import com.welnomex.HomeInfo.DevInfo;
import com.welnomex.HomeInfo.HostInfo;
import com.welnomex.tool.SlideListView2;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：点击加号后出现popWindow，可以选择具体的情景
 */

public class HomeSetModeAddActivity extends Activity{
	private LinearLayout lAdd,lName;
	private ImageView iBack;
	private EditText eName;				//输入新加的情景名 
	private SlideListView2 listView;
	private TextView tName;
	private CheckBox cSave,cCancel;			//cCancel方便归类，目前没有该项功能
	private SharedPreferences preferences;
	/**
	 * Read from the "S" preferences in init: sKey encrypts each request body and decrypts each
	 * reply's content, sName goes out with every request, and sUserId is put into request maps and
	 * new entries.
	 */
	private String sName,sKey,sUserId;
	private UrlTool tool = new UrlTool();
	private String operate="1", sModeName = "", time = "";
	private int current = -1;
	private List<Map<String ,String>> hostlist = new ArrayList<Map<String,String>>();
	/**
	 * Device entries of the scene. Each map has the keys id, devId, devName, status, userId,
	 * profilesId and devType. A null id marks an entry added on this screen and not yet saved.
	 * Message 3 hands this same list to MyAdapter, so the adapter's toggles and removals change
	 * the list that the save tasks serialize.
	 */
	private List<Map<String ,String>> devicelist = new ArrayList<Map<String,String>>();
	/**
	 * Filled by HostTask (hosts) and by DeviceTask or RedDeviceListTask (devices), with index i of
	 * the names matching index i of the ids. Messages 2 and 4 set the device arrays to null before
	 * each fetch, and the OK button reads null as "nothing to add".
	 */
	private	String[] arrHostName = null,arrHostId = null,arrDeviceName = null,arrDeviceId = null;	//主机列表名称，主机列表id，设备列表名称，设备列表id
	private	String[] sLeft = {"智能插座","我的主机","哈哈哈哈","啊啊啊啊啊啊啊啊啊啊啊啊"
			   				  };		//主机
	/**
	 * Labels for the middle wheel. arrTypeId is indexed by the same wheel position, so position 0
	 * sends type "1" to DeviceTask. Position 2 switches the device lookup to RedDeviceListTask.
	 */
	private	String[] arrType = {"灯光", "窗帘", "遥控器", "温控器", "插座", "人体感应"};		//设备分类
	private	String[] arrTypeId = {"1", "2", "3", "4","5","6","7","8"};	
	/**
	 * Shown in the right wheel when a device query returns nothing. arrDeviceId then stays null,
	 * so OK shows a toast instead of adding the placeholder.
	 */
	private	String[] arrNull = {"无设备"};	
	
	private MyAdapter adapter;
	private WheelView wheelViewLeft,wheelViewMid,wheelViewRight;
	private PopupWindow popupWindow;
	private View pop;
	/**
	 * mHostId and mType follow the left and middle wheels and are read by the device tasks in the
	 * background. mDeviceId and mDeviceName are set only when OK is pressed.
	 */
	private	String mHostId = "",  mDeviceId = "", mDeviceName = "", mType = "";
	/**
	 * mMidIndex holds the raw wheel position while scrolling, but the OK button overwrites it with
	 * position + 1 and stores that value as devType.
	 */
	private int mLeftIndex = 0, mMidIndex = 0,mRightIndex = 0;


	/**
	 * sType is "add" or "edit" and selects both the save endpoint kept in url and the branch taken
	 * in every click handler. mProfileId is only set in edit mode.
	 */
	private String url ="", sType = "",mProfileId = "";					//mProfileId 情景列表id
	private String mProfileName = "";
	/**
	 * Set by a row's delete click just before MyProfileDelTask is constructed, because that task
	 * reads it in its field initializer.
	 */
	private int mPosition = 0;				//删除设备时的角标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homesetmodeadd);
		// init comes first because it sets sType and binds the views that the listeners below rely
		// on. initPopwindow must run before the add listener can call popupWindow.
		init();

		initPopwindow();
	    lAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hosts are re-queried on every tap. The popup opens at once, so its wheels show
				// earlier content until message 1 arrives.
				HostTask hostTask = new HostTask();
				hostTask.execute("http://smarthome.example/app/interface/host/list");
				popupWindow.showAtLocation((View) findViewById(R.id.linearlayout_homesetmodeadd), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}
	/**
	 * 初始化选择设备的popWindow
	 */
	public void initPopwindow(){
		
        pop = this.getLayoutInflater().inflate(R.layout.popwindow_modeadd, null );

        // The final true makes the popup focusable, so it takes key and touch input while shown.
        popupWindow = new PopupWindow(pop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        // A non-null background is what lets setOutsideTouchable dismiss the popup on a tap
        // outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));//点击外边的地方消失  
        popupWindow.setOutsideTouchable(true);//点击外部窗口消失  
        popupWindow.setAnimationStyle(R.style.popwindow_anim_down);
        
	    wheelViewLeft = (WheelView)pop.findViewById(R.id.wheelview_left);
	    wheelViewMid = (WheelView)pop.findViewById(R.id.wheelview_mid);
	    wheelViewRight = (WheelView)pop.findViewById(R.id.wheelview_right);
		Button bCancel = (Button)pop.findViewById(R.id.button_cancel);
		Button bOk = (Button)pop.findViewById(R.id.button_ok);
		bCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		bOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Null when no device fetch has completed since the last message 2 or 4, or when
				// the chosen host and category have no devices.
				if (arrDeviceId == null) {
					Toast.makeText(HomeSetModeAddActivity.this, "没有设备可以添加",
							   Toast.LENGTH_SHORT).show();
				}else {
					Boolean bCommon = false;
					mRightIndex = wheelViewRight.getCurrentItem();
					// devType is stored as the one-based category. For example, the middle wheel
					// on "窗帘" (position 1) gives mMidIndex 2, which matches arrTypeId[1].
					mMidIndex = wheelViewMid.getCurrentItem()+1;

					// The right wheel's adapter was built from arrDeviceName, so its position
					// indexes both device arrays.
					mDeviceId = arrDeviceId[mRightIndex];
					mDeviceName = arrDeviceName[mRightIndex];

					System.out.println(devicelist);
					System.out.println(mDeviceId);
					// Rejects a devId that is already in the scene. The loop stops at the first
					// match, so bCommon is true exactly when some entry has the same devId.
					if(devicelist.size()>0){
						for (int i = 0; i < devicelist.size(); i++) {
							String devId = devicelist.get(i).get("devId");
							System.out.println(devId);
							if (devId.equals(mDeviceId)) {
								bCommon = true;
								break;
							}else{
								bCommon = false;
							}
						}
						System.out.println(bCommon);
						
						if(!bCommon){
								// The add and edit branches differ only in profilesId: null for a
								// new scene, mProfileId when editing. A new entry always starts
								// with status "1" and a null id, so deleting it later only removes
								// it locally.
								if (sType.equals("add")) {
									Map<String ,String> map=new HashMap<String,String>();
									map.put("id", null);
									map.put("devId", mDeviceId);
									map.put("devName", mDeviceName);
									map.put("status", "1");
									map.put("userId", sUserId);
									map.put("profilesId", null);
									map.put("devType", mMidIndex+"");
									devicelist.add(map);
								} else if(sType.equals("edit")){
									Map<String ,String> map=new HashMap<String,String>();
									map.put("id", null);
									map.put("devId", mDeviceId);
									map.put("devName", mDeviceName);
									map.put("status", "1");
									map.put("userId", sUserId);
									map.put("profilesId", mProfileId);
									map.put("devType", mMidIndex+"");
									devicelist.add(map);
								}
						}else if(bCommon){
							Toast.makeText(HomeSetModeAddActivity.this, "不能添加相同设备",
								   Toast.LENGTH_SHORT).show();
						}
					}else{
						// With an empty list there is nothing to compare against, so the entry is
						// added without the duplicate check.
						if (sType.equals("add")) {
							Map<String ,String> map=new HashMap<String,String>();
							map.put("id", null);
							map.put("devId", mDeviceId);
							map.put("devName", mDeviceName);
							map.put("status", "1");
							map.put("userId", sUserId);
							map.put("profilesId", null);
							map.put("devType", mMidIndex+"");
							devicelist.add(map);
						} else if(sType.equals("edit")){
							Map<String ,String> map=new HashMap<String,String>();
							map.put("id", null);
							map.put("devId", mDeviceId);
							map.put("devName", mDeviceName);
							map.put("status", "1");
							map.put("userId", sUserId);
							map.put("profilesId", mProfileId);
							map.put("devType", mMidIndex+"");
							devicelist.add(map);
						}
					}

	 
					// Rebuilds the list adapter over devicelist. This is sent after a rejected
					// duplicate as well.
					handler.sendEmptyMessage(3);
				}
 
			}
		});
	
	}
	/**
	 * adapterListData
	 * 
	 */

	public class MyAdapter extends BaseAdapter {
		 /**
		  * listdata is the list passed in, which is devicelist itself, not a copy.
		  */
		 private Context context;
		 private List<Map<String, String>> listdata;
		 
		 public   MyAdapter(Context c,List<Map<String, String>> ld){
			 context = c;
			 listdata = ld;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final viewHolder holder;
			// Inflates a row only when no recycled view is given, and keeps its child views in the
			// tag so reused rows skip findViewById.
			if(convertView==null){
				holder=new viewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.modeadditem, null);
				holder.tName = (TextView)convertView.findViewById(R.id.textview_modeadditem_name);
				holder.tOn = (TextView)convertView.findViewById(R.id.textview_modeadditem_statuson);
				holder.tOff = (TextView)convertView.findViewById(R.id.textview_modeadditem_statusoff);
				holder.rSwitch = (RelativeLayout)convertView.findViewById(R.id.relativelayout_modeswitch);
				holder.rDel = (RelativeLayout)convertView.findViewById(R.id.delete_homeset_modeadd);
				convertView.setTag(holder);
			}else {
				holder=(viewHolder)convertView.getTag();
			}
			//status 为0或电源_0时显示关，为1或电源_1时显示开
			String status = listdata.get(position).get("status");
			String name = listdata.get(position).get("devName");
			System.out.println(status);
			holder.tName.setText(name);
			// Both "0"/"1" and "电源_0"/"电源_1" show as off and on. Saved entries loaded by
			// MyProfileTask can carry the prefixed form.
			if (status.equals("0") || status.equals("电源_0")) {
				holder.tOn.setVisibility(View.GONE);
				holder.tOff.setVisibility(View.VISIBLE);
			} else if (status.equals("1") || status.equals("电源_1")) {
				holder.tOff.setVisibility(View.GONE);
				holder.tOn.setVisibility(View.VISIBLE);
			}
			// position is captured when the row is bound. An entry with a null id was only added
			// locally and is dropped without a request. A saved entry is deleted through
			// MyProfileDelTask, which reads mPosition as it is constructed, so mPosition must be
			// set first.
			holder.rDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					mPosition = position;
					System.out.println(mPosition);
					String id = listdata.get(position).get("id");
					if(id == null){
						listdata.remove(position);
						MyAdapter.this.notifyDataSetChanged();
					}else{
						MyProfileDelTask myProfileDelTask = new MyProfileDelTask();
						myProfileDelTask.execute("http://smarthome.example/app/interface/myProfiles/delete");
					}

				}
			});
			// Flips the status by replacing the entry with a new map that copies the other six
			// keys. Nothing is sent until save.
			holder.rSwitch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// In add mode, entries only come from the OK button with "0" or "1", so only
					// those two values are flipped.
					if (sType.equals("add")) {
						String id = listdata.get(position).get("id");
						String profilesId = listdata.get(position).get("profilesId");
						String state = listdata.get(position).get("status");
						String name = listdata.get(position).get("devName");
						String devId = listdata.get(position).get("devId");
						String devType = listdata.get(position).get("devType");
						String userId = listdata.get(position).get("userId");
						
						if(state.equals("0")){
							Map<String ,String> map=new HashMap<String,String>();
							map.put("id", id);
							map.put("devId", devId);
							map.put("status", "1");
							map.put("devName", name);
							map.put("userId", userId);
							map.put("profilesId", profilesId);
							map.put("devType", devType);
							listdata.set(position, map);
						}else if (state.equals("1")) {
							Map<String ,String> map=new HashMap<String,String>();
							map.put("id", id);
							map.put("devId", devId);
							map.put("status", "0");
							map.put("devName", name);
							map.put("userId", userId);
							map.put("profilesId", profilesId);
							map.put("devType", devType);
							listdata.set(position, map);
						}
					} else if (sType.equals("edit")) {
						String id = listdata.get(position).get("id");
						String state = listdata.get(position).get("status");
						String name = listdata.get(position).get("devName");
						String devId = listdata.get(position).get("devId");
						String userId = listdata.get(position).get("userId");
						String devType = listdata.get(position).get("devType");
						String profilesId = listdata.get(position).get("profilesId");

						// Edit mode keeps the form of the value it flips: "电源_0" becomes "电源_1",
						// and "0" becomes "1".
						if(state.equals("0") || state.equals("电源_0")){
							Map<String ,String> map=new HashMap<String,String>();
							map.put("id", id);
							map.put("devId", devId);
							map.put("status", state.equals("电源_0") ? "电源_1" : "1");
							map.put("devName", name);
							map.put("userId", userId);
							map.put("profilesId", profilesId);
							map.put("devType", devType);
							listdata.set(position, map);
						}else if (state.equals("1") || state.equals("电源_1")) {
							Map<String ,String> map=new HashMap<String,String>();
							map.put("id", id);
							map.put("devId", devId);
							map.put("status", state.equals("电源_1") ? "电源_0" : "0");
							map.put("devName", name);
							map.put("userId", userId);
							map.put("profilesId", profilesId);
							map.put("devType", devType);
							listdata.set(position, map);
						}
					}

					// Redraws the rows so that the on/off labels match the replaced map.
					MyAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		public class viewHolder{
			RelativeLayout rDel, rSwitch;
			TextView tName, tOn, tOff;
		}
		
	}
	public void init(){

		// Assumes the starting intent has extras with a "type" string. Any value other than "add"
		// or "edit" leaves url empty and makes the save button do nothing.
		sType = getIntent().getExtras().getString("type"); 		
		tName = (TextView)findViewById(R.id.homesetmodeadd_textName);
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		sName = preferences.getString("name", "");
		sKey = preferences.getString("key", "");
		sUserId = preferences.getString("userId","");

		lAdd = (LinearLayout)findViewById(R.id.linearlayout_homesetmodeadd_add);
		lName = (LinearLayout)findViewById(R.id.linearlayout_homesetmodeadd_name);
		iBack = (ImageView)findViewById(R.id.homesetmodeadd_back);
		eName = (EditText)findViewById(R.id.editText_modeadd);
		listView = (SlideListView2)findViewById(R.id.listView_modeadd);
		// Sets up SlideListView2 in its MOD_RIGHT mode, which the row layout's delete area relies
		// on.
		listView.initSlideMode(SlideListView2.MOD_RIGHT);
		cSave = (CheckBox)findViewById(R.id.checkBox_homesetmodeadd_save);
		 
		/**
		 	传进来的模式类型 add\edit，为add时会调用情景添加模式，edit情景修改模式
		 	edit时带有情景名称和情景id，并先查询该情景下的设备
		 */
		
		if (sType.equals("add")) {
			url = "http://smarthome.example/app/interface/profiles/add";
		}else if (sType.equals("edit")) {
			// Edit mode needs the "name" and "id" extras. It hides the name input, because the
			// scene is renamed nowhere here, and loads the scene's saved devices before the user
			// edits.
			mProfileName = getIntent().getExtras().getString("name"); 
			mProfileId = getIntent().getExtras().getString("id"); 
			url = "http://smarthome.example/app/interface/profiles/edit";
			lName.setVisibility(View.GONE);
			tName.setText(mProfileName);
			
			MyProfileTask myProfileTask = new MyProfileTask();
			myProfileTask.execute("http://smarthome.example/app/interface/myProfiles/list");
			
		}
		System.out.println(url);

		iBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});


		
		// Add mode needs at least one device and a name that is not blank after trimming before it
		// sends anything. Edit mode sends devicelist as it is, even when it is empty.
		cSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println(sType);
				if (sType.equals("add")) {
					System.out.println(devicelist.size());
					if (devicelist.size()>0) {
						if (eName.getText().toString().trim().length() == 0) {
							 Toast.makeText(HomeSetModeAddActivity.this,"请输入情景模式名称", Toast.LENGTH_SHORT).show();
						}else {
							ProfileAddTask profileAddTask = new ProfileAddTask();
							profileAddTask.execute(url);
						}
					}else{
						Toast.makeText(HomeSetModeAddActivity.this,"请添加设备到情景模式", Toast.LENGTH_SHORT).show();
					}
			
				} else if (sType.equals("edit")) {
					ProfileEditTask profileEditTask = new ProfileEditTask();
					profileEditTask.execute(url);
				}
				
			}
		});
		
		
	}
	
	/**
	 * MyProfileTask：查询我的模式列表
	 * 根据用户id和情景列表id执行异步任务查询
	 */

	public class MyProfileTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			// Asks for the scene's entries using the user id and the scene id taken from the
			// intent.
			map.put("userId", sUserId);
			map.put("profilesId", mProfileId);
			System.out.println(map);
			
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(
						"http://smarthome.example/app/interface/myProfiles/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// tool.getString failures are caught in doInBackground and leave result as "", so an
			// empty reply is reported as a timeout.
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HomeSetModeAddActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
			
				try {
					
					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					// An empty content field means the server sent no data. The ToastRecode string
					// resource is shown instead.
					if (content.equals("")) {
						Toast.makeText(HomeSetModeAddActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();
					} else {
						String sResult = ThreeDesTools.decryptMode(sKey, content);
						JSONObject jObject = new JSONObject(sResult);
						String myProfile = jObject.getString("myProfilesMsg");
						System.out.println(myProfile);
						// A decrypted text of two characters or fewer, such as an empty array
						// "[]", is treated as no entries.
						if (myProfile.trim().length() > 2) {
							JSONArray jArray = new JSONArray(myProfile);
							for (int i = 0; i <jArray.length(); i++) {
								JSONObject objectItem = jArray.getJSONObject(i);
								Map<String ,String> map=new HashMap<String,String>();
								// Keeps the server id on each entry, so deleting a loaded entry
								// goes through MyProfileDelTask and not only through local
								// removal.
								map.put("id", objectItem.getString("id"));
								map.put("devId", objectItem.getString("devId"));
								map.put("devName", objectItem.getString("devName"));
								map.put("userId", objectItem.getString("userId"));
								map.put("status", objectItem.getString("status"));
								map.put("devType", objectItem.getString("devType"));
								map.put("profilesId", objectItem.getString("profilesId"));
								devicelist.add(map);
							}
						
							// The list is bound only after entries arrive. A scene with no devices
							// keeps no adapter until OK adds one.
							handler.sendEmptyMessage(3);

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	/**
	 * 异步任务   ProfileAddTask（情景模式添加），把devicelist转换成json后传给interface
	 */
	public class ProfileAddTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String s = "";
			ObjectMapper objectMapper=new ObjectMapper();
			try {
				// Jackson serializes devicelist into a JSON array string. If serialization fails,
				// s stays "".
				s = objectMapper.writeValueAsString(devicelist);
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("name", eName.getText().toString());
			// A new scene is always created with status "0".
			map.put("status", "0");
			// devList is a string holding JSON. Inside the encrypted object it is a string value,
			// not a nested array.
			map.put("devList", s);
			System.out.println("ProfileAddTask="+map);

			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(url,
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HomeSetModeAddActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// Only the literal "true" or "false" in result is handled. On success,
					// RESULT_OK tells the caller that a scene was added before the screen closes.
					// The toast still shows because the activity is not destroyed until this
					// callback returns.
					if(sResult.equals("true")){
						setResult(RESULT_OK);
						finish();
						Toast.makeText(HomeSetModeAddActivity.this,msg, Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						Toast.makeText(HomeSetModeAddActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 异步任务   ProfileEditTask（情景模式修改）
	 */
	public class ProfileEditTask extends AsyncTask<String, Integer, String> {

		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String s = "";
			ObjectMapper objectMapper=new ObjectMapper();
			try {
				s = objectMapper.writeValueAsString(devicelist);
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// Sends the scene id and the whole current devicelist as a JSON string. Entries added
			// here carry profilesId and a null id.
			map.put("id", mProfileId);
			map.put("updateList", s);
			System.out.println("ProfileEditTask="+map);

			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(url,
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HomeSetModeAddActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// On success the screen closes without setResult, unlike the add path.
					if(sResult.equals("true")){
						finish();
						Toast.makeText(HomeSetModeAddActivity.this,msg, Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						Toast.makeText(HomeSetModeAddActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 异步任务  用于查询用户下管理的主机 ，返回主机的list
	 * 点击添加按钮时触发，查询成功后handler（1）
	 */
	public class HostTask extends AsyncTask<String, Integer, String> {

		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			// Hosts are listed by user id alone.
			map.put("userId", sUserId);
			System.out.println(map);
			
			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(
						"http://smarthome.example/app/interface/host/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HomeSetModeAddActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sContentResult = jsonObject.getString("content");
					
					if (sContentResult.equals("")) {
						Toast.makeText(HomeSetModeAddActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();
					} else {
						String sHostList = ThreeDesTools.decryptMode(sKey, sContentResult);
						System.out.println("a||"+sHostList);
						// Two characters or fewer, such as "[]", means the user has no hosts.
						if(sHostList.trim().length() > 2){
							String sHostName="",sHostId = "",sIsLive = "";
							HostInfo hostInfo=new HostInfo();
							System.out.println("==========||||==========");
							
							List<HostInfo> hostInfoslist=new ArrayList<HostInfo>();
							ObjectMapper objectMapper=new ObjectMapper();
							System.out.println("====================");
							
							// Jackson parses the text into a generic list. Each element is written
							// back to JSON and read as a HostInfo, which turns the maps into typed
							// objects.
							List<?> list = objectMapper.readValue(sHostList, List.class);
							System.out.println("bbbbb=="+list.toString());
							System.out.println("aaa=="+list.size());

							// Both host arrays are replaced with new arrays of the reply's length,
							// so a shorter host list removes the old entries.
							arrHostName = new String[list.size()];
							arrHostId = new String[list.size()];
							for(int i = 0;i<list.size(); i++){
							
							String contentResult = objectMapper.writeValueAsString(list.get(i));
							System.out.println("contentResult" +
									contentResult);
								hostInfo = objectMapper.readValue(contentResult,HostInfo.class);
							
								hostInfoslist.add(hostInfo);
								sHostId = hostInfoslist.get(i).getHostId();
								sHostName = hostInfoslist.get(i).getHostName();
								sIsLive = hostInfoslist.get(i).getIsLive();
								System.out.println("||"+sHostName+"||"+sHostId+"||"+sIsLive);
				            	
								arrHostName[i] = sHostName;
								arrHostId[i] = sHostId;
							}
							// Message 1 fills the wheels on the UI thread and starts the first
							// device query.
							handler.sendEmptyMessage(1);
						}else {
							Toast.makeText(HomeSetModeAddActivity.this, "当前用户没有主机,赶紧添加吧", Toast.LENGTH_SHORT)
							.show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	/**
	  *异步任务：查询某主机下某类型的设备，填充右侧滚轮
	 */
	public  class DeviceTask extends AsyncTask<String, Integer, String>{

		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("hostId", mHostId);
			map.put("type", mType);
			// Filters by the host and the type id taken from the wheels when the task was started.
			// The "activity" value is sent as given.
			map.put("activity", "1");
			
			System.out.println("devicetask=" + map);
			
			JSONObject jsonObject = new JSONObject(map);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(
						"http://smarthome.example/app/interface/device/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HomeSetModeAddActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						Toast.makeText(HomeSetModeAddActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();
					} else {
						String sResult = ThreeDesTools.decryptMode(sKey,
								content);
						// Two characters or fewer means no devices. The right wheel then shows
						// arrNull, and the device arrays stay null.
						if (sResult.trim().length() > 2) {
							String sDeviceId = "", sDeviceName = "";
							DevInfo devInfo = new DevInfo();
							ObjectMapper objectMapper = new ObjectMapper();
							List<DevInfo> devInfoslist=new ArrayList<DevInfo>();
							List<?> list = objectMapper.readValue(sResult,List.class);
							// The device arrays are allocated only here, after the handler cleared
							// them, so OK sees either null or a complete list.
							arrDeviceId = new String[list.size()];
							arrDeviceName = new String[list.size()];

							for (int i = 0; i < list.size(); i++) {

								String contentResult = objectMapper
										.writeValueAsString(list.get(i));
								devInfo = objectMapper.readValue(
										contentResult, DevInfo.class);
								devInfoslist.add(devInfo);
								// Uses DevInfo's getId as the devId, which OK then checks for
								// duplicates.
								sDeviceId = devInfoslist.get(i).getId();
								sDeviceName = devInfoslist.get(i).getDevName();
								
								arrDeviceId[i] = sDeviceId;
								arrDeviceName[i] = sDeviceName;
							}
							// Resets to the first device, so OK picks index 0 unless the user
							// scrolls.
							wheelViewRight.setAdapter(new ArrayWheelAdapter<String>(arrDeviceName));
							wheelViewRight.setCurrentItem(0);

						}else{
							wheelViewRight.setAdapter(new ArrayWheelAdapter<String>(arrNull));
							wheelViewRight.setCurrentItem(0);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	  *异步任务：查询某主机下的红外设备，填充右侧滚轮
	 */
	public  class RedDeviceListTask extends AsyncTask<String, Integer, String> {
			
			@Override
			protected String doInBackground(String... params) {
				String result = "";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", sUserId);
				// Infrared devices are listed per host only. mType is not sent, because this path
				// is chosen for the category at position 2.
				map.put("hostId", mHostId);
				System.out.println(map);
				JSONObject jsonObject = new JSONObject(map);
				String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
				try {
					result = tool.getString(
							"http://smarthome.example/app/interface/ir/list",
							sName, s3DES);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null || result.trim().length() == 0) {
					Toast.makeText(HomeSetModeAddActivity.this, "网络连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String content = jsonObject.getString("content");
						if (content.equals("")) {
							Toast.makeText(HomeSetModeAddActivity.this,
									R.string.ToastRecode, Toast.LENGTH_SHORT)
									.show();
						} else {
							String sResult = ThreeDesTools.decryptMode(sKey, content);
							System.out.println(sResult);
							if (sResult.trim().length() > 2) {
								// Each element is copied into a map of seven fields, but only id
								// and irName fill the wheel arrays.
								JSONArray jsonIrDAtaArray = new JSONArray(sResult);
								List<Map<String,String>> IrDataList=new ArrayList<Map<String,String>>();
								for(int i=0;i<jsonIrDAtaArray.length();i++){
									Map<String,String> map2=new HashMap<String, String>();
									JSONObject  Irjsonobj=  jsonIrDAtaArray.getJSONObject(i);
									map2.put("id",Irjsonobj.getString("id"));
									map2.put("hostId",Irjsonobj.getString("hostId"));
									map2.put("devId",Irjsonobj.getString("devId"));
									map2.put("irName",Irjsonobj.getString("irName"));
									map2.put("irType",Irjsonobj.getString("irType"));
									map2.put("brand",Irjsonobj.getString("brand"));
									map2.put("model",Irjsonobj.getString("model"));
									IrDataList.add(map2);
								}
								arrDeviceId = new String[IrDataList.size()];
								arrDeviceName = new String[IrDataList.size()];
							
								for(int i=0;i<IrDataList.size();i++){
								String id=IrDataList.get(i).get("id");
								String name=IrDataList.get(i).get("irName");
								
								arrDeviceId[i] = id;
								arrDeviceName[i] = name;
								}
								wheelViewRight.setAdapter(new ArrayWheelAdapter<String>(arrDeviceName));
								wheelViewRight.setCurrentItem(0);
								
							}else{
								// The placeholder is shown without resetting the current item.
								wheelViewRight.setAdapter(new ArrayWheelAdapter<String>(arrNull));

							}
					
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * 异步任务：删除情景中已保存的设备，成功后从列表移除并刷新
	 */


	public class MyProfileDelTask extends AsyncTask<String, Integer, String> {
		/**
		 * Taken from devicelist when the task is constructed on the UI thread, using the mPosition
		 * set by the delete click. The delete therefore targets that entry even if the list
		 * changes while the request runs.
		 */
		private final Map<String, String> delItem = devicelist.get(mPosition);
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String id = delItem.get("id");
			Map<String, Object> map = new HashMap<String, Object>();
			// The server deletes the entry by its saved id, sent as mpId.
			map.put("mpId", id);

			System.out.println(map);
			
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(
						"http://smarthome.example/app/interface/myProfiles/delete",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(HomeSetModeAddActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
			
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if(sResult.equals("true")){
						// Removes by object, not by index, so the entry is found even if its
						// position has shifted since the request started.
						devicelist.remove(delItem);
						// adapter is the one message 3 built over devicelist, so it redraws the
						// same list.
						adapter.notifyDataSetChanged();
						Toast.makeText(HomeSetModeAddActivity.this,msg, Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						Toast.makeText(HomeSetModeAddActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
	/**
	 * 1：给wheelViewLeft、wheelViewMid赋值并监听滚动
	 * 2：查询设备  3：刷新列表  4：查询红外设备
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		     // Runs on the main thread, so the wheels and the task starts are done outside the
		     // background threads.
		     if (msg.what == 1) {

		    	 // Both wheels get fresh adapters from the latest host list and the fixed
		    	 // categories.
		    	 wheelViewLeft.setAdapter(new ArrayWheelAdapter<String>(arrHostName));
		    	 wheelViewMid.setAdapter(new ArrayWheelAdapter<String>(arrType));
		    	 // Takes the ids for the wheels' current positions so that the first device query
		    	 // uses them. If the host list got shorter, the left wheel's kept position can be
		    	 // past the end of arrHostId.
		    	 mHostId = arrHostId[wheelViewLeft.getCurrentItem()];
		    	 mType = arrTypeId[wheelViewMid.getCurrentItem()];
		    	 // Category position 2 goes to the infrared lookup (message 4); every other
		    	 // position goes to DeviceTask (message 2).
		    	 handler.sendEmptyMessage(wheelViewMid.getCurrentItem() == 2 ? 4 : 2);
				wheelViewLeft.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Changing the host keeps the category and reruns the matching device
						// query.
						int i = wheelViewMid.getCurrentItem();
						mLeftIndex = newValue;
						mHostId = arrHostId[mLeftIndex];
						//选中遥控器时查询红外设备
						if (i==2) {
							handler.sendEmptyMessage(4);
						}else{
							handler.sendEmptyMessage(2);
						}
					}
				});
				wheelViewMid.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            // The middle wheel position indexes arrTypeId directly here. OK later
                            // stores position + 1 as devType.
                            mMidIndex = newValue;
                            mType = arrTypeId[mMidIndex];

                            if (newValue==2) {
 						       handler.sendEmptyMessage(4);
					        }else{
					    	   handler.sendEmptyMessage(2);
					        }
					}
				});
				}else if(msg.what == 2){
											
					// Clearing before the fetch keeps OK from using devices of the previous host
					// or category while the new query runs.
					arrDeviceId = null;
					arrDeviceName = null;
					DeviceTask deviceTask = new DeviceTask();
					deviceTask.execute("http://smarthome.example/app/interface/device/list");
					
				}else if (msg.what==3) {
					
					// A new adapter over devicelist each time, which also makes the later adapter
					// reference valid for MyProfileDelTask.
					adapter=new MyAdapter(HomeSetModeAddActivity.this, devicelist);
					listView.setAdapter(adapter);
				}else if (msg.what==4) {

					// Same reset as message 2, before the infrared device query.
					arrDeviceId = null;
					arrDeviceName = null;
					RedDeviceListTask redDeviceListTask = new RedDeviceListTask();
					redDeviceListTask.execute("http://smarthome.example/app/interface/ir/list");
				}
		}
	};
}
