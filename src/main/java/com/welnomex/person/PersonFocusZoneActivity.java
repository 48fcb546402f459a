/*
 * Manages the user's list of followed locations: it loads the list from the server, lets the user
 * add one through a separate screen, delete one with its row button, and pick one as the current
 * focus. listfocus is the single data list shared by the adapter, the load task, the add result
 * and the delete task; each changes it on the main thread and then refreshes or recreates the
 * adapter. Requests are JSON encrypted with the key from shared preferences and sent with the
 * stored user name, and replies are parsed in onPostExecute. Picking a row saves it to the
 * preferences and returns its name to the caller.
 */
package com.welnomex.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.LocationInfo;
import com.welnomex.tool.SlideListView2;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonFocusZoneActivity extends Activity{
	private TextView tBack;
	private TextView tAdd;
	private SlideListView2 listFocusZone;
	private MyAdapter adapter;
	private List<Map<String,String>> listfocus = new ArrayList<Map<String,String>>();
	private UrlTool tool = new UrlTool();
	private String s3DES;
	private String sKey;
	private String sUserId;
	private SharedPreferences preferences;
	/**
	 * Index of the row picked as the focus. At -1 no row shows the selected icon until a click
	 * sets it, and that click then finishes the screen.
	 */
	private int current= -1;
	/**
	 * mLocationId and mPostion are set by a delete click just before FocusDelTask is constructed,
	 * which copies them into its own fields at that moment.
	 */
	private String mLocationId = "";
	private String sName;
	private int mPostion = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//sharedPreferences获取
		preferences = getSharedPreferences("S", MODE_APPEND);
		sKey = preferences.getString("key",null);
		sUserId = preferences.getString("userId",null);
		sName = preferences.getString("name", null);
		System.out.println(sUserId+"|||");
		
		//初始化组件
		setContentView(R.layout.activity_person_focuszone);
		listFocusZone = (SlideListView2) findViewById(R.id.listView_person_focuszone);
		listFocusZone.initSlideMode(SlideListView2.MOD_RIGHT);
		tBack = (TextView) findViewById(R.id.personfocuszone_back);
		tAdd = (TextView) findViewById(R.id.textView_personfocuszone_add);
		//获取关注地区的列表
		LocationListTask locationListTask = new LocationListTask();
		// Started before the listeners are set; its reply arrives later on the main thread and
		// fills listfocus.
		locationListTask.execute("http://api.homeserver.example/home/interface/user/focus/location/list");
		
		//点击返回键
		tBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//点击添加
		tAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonFocusZoneActivity.this,PersonFocusZoneAddActivity.class);
				intent.putExtra("mode", "add");
				// Request code 0 ties the add screen's reply to onActivityResult below.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0){
			if(resultCode == RESULT_OK){
				//初始化数据map
				String locationId = data.getExtras().getString("locationId");
				String locationName = data.getExtras().getString("locationName");
				System.out.println("sssssss"+locationId+locationName);
				Map<String,String> map = new HashMap<String, String>();
				map.put("locationId", locationId);
				map.put("locationName", locationName);
				listfocus.add(map);
				//列表尚未加载成功时先创建适配器
				if (adapter == null) {
					adapter = new MyAdapter(PersonFocusZoneActivity.this, listfocus);
					listFocusZone.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/*
	 * 自定义myadapter填充listview
	 */
	public class MyAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String, String>> listdata;
		/**
		 * One holder field is reused across calls, but each getView assigns it before use, so it
		 * always refers to the row being filled.
		 */
		private ViewHolder holder;
		

		public MyAdapter(Context context,List<Map<String, String>> list) {
			this.context = context;
			this.listdata = list;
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.listfocuszoneitem, null);
				
				holder.tName = (TextView) convertView.findViewById(R.id.textView_focuszoneitem_name);
				holder.iSelected = (ImageView) convertView.findViewById(R.id.imageView_focuszoneitem_selected);
				holder.rDel = (RelativeLayout) convertView.findViewById(R.id.relativelayout_focuszonedel);
				convertView.setTag(holder);

			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//填充所需数据
			final String sLocationId = listdata.get(position).get("locationId");
			String sLocationName = listdata.get(position).get("locationName");
			
			System.out.println("======"+sLocationName);
			holder.tName.setText(sLocationName);
			// Only the row at current gets the tick image; every other row hides the image view.
			if (current == position) {
				holder.iSelected.setImageResource(R.drawable.ins_indcen_icon_ok);
			}else {
				holder.iSelected.setVisibility(View.GONE);
			}
			
			// position and sLocationId are final locals, so each row's listener deletes the entry
			// that row was bound to when drawn.
			holder.rDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPostion = position;
					mLocationId = sLocationId;
					FocusDelTask delTask = new FocusDelTask();
					delTask.execute("http://api.homeserver.example/home/interface/user/focus/location/delete");
				}
			});
			return convertView;
		}
		 
	}
	public class ViewHolder{
		TextView tName;
		ImageView iSelected;
		RelativeLayout rDel;
	}
	
	/*
	 * 获取关注地区的列表
	 */
	public class LocationListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", sUserId);
			JSONObject jsonObject = new JSONObject(map);
			
			String s3DES = ThreeDesTools.encryptMode(sKey,jsonObject+"");
			try {
				result = tool.getString("http://api.homeserver.example/home/interface/user/focus/location/list",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Treats null, empty and whitespace-only replies alike as a network timeout.
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(PersonFocusZoneActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}else {
				//获取contect
				String sResult;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					// An empty content field shows the no-record toast and leaves the list and
					// adapter untouched.
					if (content.equals("")) {
						Toast.makeText(PersonFocusZoneActivity.this,R.string.ToastRecode,Toast.LENGTH_SHORT).show();
					} else {
						//解密
						sResult = ThreeDesTools.decryptMode(sKey, content);
						System.out.println(sResult);
						LocationInfo locationInfo = new LocationInfo();
						List<LocationInfo> locationInfoslist = new ArrayList<LocationInfo>();
						ObjectMapper objectMapper = new ObjectMapper();
						// Jackson first reads the decrypted text as a generic list. Each element
						// is written back to JSON and read again as LocationInfo, turning the
						// untyped map into the bean. Only the id and name go into listfocus.
						List list = objectMapper.readValue(sResult, List.class);
						for (int i = 0; i < list.size(); i++) {
							String contentResult = objectMapper.writeValueAsString(list.get(i));
							locationInfo = objectMapper.readValue(contentResult,LocationInfo.class);
							locationInfoslist.add(locationInfo);
							
							String sLocationId = locationInfoslist.get(i).getLocationId();
							String sLocationName = locationInfoslist.get(i).getLocationName();
							Map<String,String> map = new HashMap<String, String>();
							
							map.put("locationId", sLocationId);
							map.put("locationName", sLocationName);
							listfocus.add(map);
							
						}
					
						System.out.println("|||||"+String.valueOf(listfocus));
						// A fresh adapter over the same listfocus replaces any one made by
						// onActivityResult. The item click listener below is attached only on this
						// path, so rows cannot be picked unless the load succeeded with content.
						adapter = new MyAdapter(PersonFocusZoneActivity.this, listfocus);
						listFocusZone.setAdapter(adapter);
						//取出关注地点的地点id和地点名，保存并返回
						listFocusZone.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						listFocusZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								current = position;
								String sId = listfocus.get(position).get("locationId");
								String sName = listfocus.get(position).get("locationName");
								System.out.println("===focus"+sId+"||"+sName);
								//保存数据
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("focusLocationId", sId);
								editor.putString("focusLocationName", sName);
								editor.commit();
								//传出去
								Intent intent = new Intent();
								intent.putExtra("focusLocationName", sName);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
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
	
	/*
	 * 删除关注地点
	 */
	private class FocusDelTask extends AsyncTask<String, Integer, String>{
		/**
		 * Field initializers run when the task is constructed on the main thread, so the id and
		 * the list entry are captured at click time; a later click that changes mLocationId or
		 * mPostion does not affect this task.
		 */
		private final String locationId = mLocationId;
		private final Map<String, String> item = listfocus.get(mPostion);

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", sUserId);
			map.put("locationId", locationId);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println(jsonObject);
			
			String s3DES = ThreeDesTools.encryptMode(sKey,jsonObject+"");
			
			try {
				result = tool.getString("http://api.homeserver.example/home/interface/user/focus/location/delete",sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(PersonFocusZoneActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}else {
				//解析
				try {
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(jsonObject);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						Toast.makeText(PersonFocusZoneActivity.this, msg, Toast.LENGTH_SHORT).show();
						// Removal is by the captured map rather than by index, so earlier removals
						// that shift positions cannot remove the wrong row; List.remove(Object)
						// drops the first entry equal to it, comparing keys and values.
						listfocus.remove(item);
						adapter.notifyDataSetChanged();
					}else if (sResult.equals("false")) {
						Toast.makeText(PersonFocusZoneActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
		}
	}
}
