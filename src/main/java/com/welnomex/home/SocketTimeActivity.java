/*
 * Lists the user's socket run cycles and lets the user add or delete them. On create it reads
 * name, key and userId from the "S" preferences, and SocketListTask posts the encrypted userId to
 * the jack list endpoint. It then decrypts the reply's content, flattens every device's cycles
 * into rows held in listCycles and binds them to MyAdapter. Adding opens SocketTimeSetActivity for
 * a result, and an OK result reloads the list. Deleting uses a dialog per row: confirm stores the
 * row id in sCycId, runs DelTask and installs handlerDel, which DelTask messages with 1 to drop
 * the row or 2 to just close the dialog.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.JackCycleInfo;
import com.welnomex.HomeInfo.JackInfo;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketTimeActivity extends Activity{
	private SharedPreferences preferences;
	private String sName;
	/**
	 * Key used both to encrypt each request body and to decrypt the list reply's content.
	 */
	private String sKey;
	private String sUserId;
	private String s3DES;
	/**
	 * One map per cycle with keys devName, status, time, week and id; MyAdapter is given this same
	 * list object, so clearing or removing here changes what the list shows.
	 */
	private List<Map<String,String>> listCycles=new ArrayList<Map<String,String>>();
	private Map<String,String> map=new HashMap<String,String>();
	Map<String,String> map2=new HashMap<String,String>();
	private List<JackInfo> jackInfos=new ArrayList<JackInfo>();
	ObjectMapper objectMapper=new ObjectMapper();
	private ListView listAdd;
	private ImageView iAdd,iBack;
	private RelativeLayout rAdd;
	private MyAdapter adapter;
	/**
	 * Replaced on each delete confirm; DelTask.onPostExecute messages whichever handler was
	 * installed last.
	 */
	private Handler handlerDel;
	/**
	 * Written by the confirm button before DelTask starts and read by DelTask in the background.
	 */
	private String sCycId="";
	private UrlTool urlTool=new UrlTool();
	private List<String> listName=new ArrayList<String>();
	private List<String> listCycle=new ArrayList<String>();
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_sockettimeset);
		// Missing keys come back as null, and those nulls are sent as they are.
		preferences=getSharedPreferences("S", Context.MODE_PRIVATE);
		sName=preferences.getString("name", null);
		sKey=preferences.getString("key", null);
		sUserId=preferences.getString("userId", null);
		SocketListTask listTask=new SocketListTask();
		// The task's onPostExecute runs on the main thread after onCreate returns, so listAdd is
		// already found when the result is bound.
		listTask.execute("http://api.example/home/interface/jack/list");
		System.out.println(sName+sUserId+"@");
	    iBack=(ImageView)findViewById(R.id.sockettimeset_back);
		iAdd=(ImageView)findViewById(R.id.imageView_sockettimeset_add);
		listAdd=(ListView)findViewById(R.id.listView_add);
		rAdd=(RelativeLayout)findViewById(R.id.RelativeLayout_socketSetTimeAdd);
		iAdd.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent=new Intent(SocketTimeActivity.this, SocketTimeSetActivity.class);
				// Request code 0 is the one onActivityResult checks before reloading.
				startActivityForResult(intent, 0);
			}
		});
		iBack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
	//异步获取添加的插座列表
	public class SocketListTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			// Request body is the JSON {"userId": ...}, encrypted with sKey via
			// ThreeDesTools.encryptMode and sent along with sName.
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);		
			String s3DES = ThreeDesTools.encryptMode(sKey,"" + jsonObject);
			System.out.println("s3DES" + s3DES);
			String result = "";
			try {
				result = urlTool.getString(
						"http://api.example/home/interface/jack/list",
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
				Toast.makeText(SocketTimeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			}else{	
				try {
				    JSONObject jsonObject = new JSONObject(result);
				    // The reply's content field holds the encrypted device list; an empty string
				    // shows the ToastRecode message instead.
				    String content = jsonObject.getString("content");
				    if (content.equals("")) {
						Toast.makeText(SocketTimeActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}else {
						String sJackList=ThreeDesTools.decryptMode(sKey, content);
						System.out.println("sJackList=="+sJackList);
						// A decrypted "[]" means the user has no socket devices, so nothing is
						// parsed.
						if (sJackList.equals("[]")) {
							Toast.makeText(SocketTimeActivity.this, "当前用户没有插座设备", Toast.LENGTH_SHORT).show();
						}else {
						try {
							ObjectMapper objectMapper=new ObjectMapper();
							JSONArray jsonArray=new JSONArray(sJackList);
							List<JackCycleInfo> cycleInfoList=new ArrayList<JackCycleInfo>();
							JackCycleInfo cycleInfo=new JackCycleInfo();
							List<Map<String,String>> list=new ArrayList<Map<String,String>>();
							// First pass copies status, cycles and devName of each device; a
							// missing key throws and lands in the catch below with a failure
							// toast.
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String,String> map=new HashMap<String, String>();
								JSONObject object = jsonArray.getJSONObject(i);
								map.put("status", object.getString("status"));
								map.put("cycles", object.getString("cycles"));
								map.put("devName", object.getString("devName"));
								list.add(map);
							}
							System.out.println("list==="+list);
							for (int i = 0; i < list.size(); i++) {
								String sDevName = list.get(i).get("devName");
								String s=list.get(i).get("status");
								String sCycles=list.get(i).get("cycles");
								// cycles is itself a JSON array string; an empty string means the
								// device has no cycles and adds no rows.
								if (!sCycles.equals("")) {
								List<Map> list2=objectMapper.readValue(sCycles, List.class);
								for (int j = 0; j < list2.size(); j++) {
									// Each cycle map is written back to JSON and read as
									// JackCycleInfo to get typed fields; a device "A" with two
									// cycles yields two rows, both with devName "A".
									String sContent=objectMapper.writeValueAsString(list2.get(j));
									cycleInfo=objectMapper.readValue(sContent,JackCycleInfo.class);
									cycleInfoList.add(cycleInfo);
									String cycId=cycleInfo.getId();
									String status=cycleInfo.getStatus();
									String time=cycleInfo.getTime();
									String week=cycleInfo.getWeek();
									Map<String,String> map=new HashMap<String, String>();
									map.put("devName", sDevName);
									map.put("status", status);
									map.put("time", time);
									map.put("week", week);
									map.put("id", cycId);
									listCycles.add(map);
								}
							}
						  }
							System.out.println("周期设置==="+String.valueOf(listCycles));
							System.out.println("周期设置长度==="+listCycles.size());
							// With no rows the adapter is never set, so the list stays as it was.
							if (listCycles.size()==0) {
								Toast.makeText(SocketTimeActivity.this, "还没有设置插座的运行周期呢", Toast.LENGTH_SHORT).show();
							}else {
								adapter=new MyAdapter(SocketTimeActivity.this, listCycles);
								listAdd.setAdapter(adapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(SocketTimeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
						}
					 }
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SocketTimeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	//利用jackson将json字串转成List<T>类型集合
	public static <T>T readJson(String jsonStr,Class<?> collectionClass,Class<?>... elementClass)throws Exception{
	ObjectMapper mapper=new ObjectMapper();
	JavaType type=mapper.getTypeFactory().constructParametricType(collectionClass, elementClass);
	System.err.println("jjjjjjjjj"+type);
	return mapper.readValue(jsonStr,type);
}
	//接收添加插座周期的返回结果
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode==0&&resultCode==RESULT_OK) {
			    // SocketListTask only appends to listCycles, so it is emptied first; notifying the
			    // adapter removes old rows while the new request runs.
			    listCycles.clear();
			    if (adapter!=null) {
			    	adapter.notifyDataSetChanged();
			    }
			    SocketListTask listTask=new SocketListTask();
				listTask.execute("http://api.example/home/interface/jack/list");
		}
	}
	//封装adapter
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List <Map<String,String>> listdata;
		private Context context;
		public MyAdapter(Context context,List <Map<String,String>> listdata){
			this.context=context;
			inflater=LayoutInflater.from(context);
			this.listdata=listdata;
		}
		public int getCount() {
			return listdata.size();
		}
		/**
		 * Returns the position itself, not the row map.
		 */
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row inflates the item layout and caches its views in a ViewHolder tag; a
			// recycled row reuses them.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView=inflater.inflate(R.layout.activity_settime_item, null);
				holder.tState=(TextView) convertView.findViewById(R.id.textView_settime_state);
				holder.tTime=(TextView) convertView.findViewById(R.id.textView_settime_time);
				holder.tCircle=(TextView) convertView.findViewById(R.id.textView_settime_circle);
				holder.tDevice=(TextView) convertView.findViewById(R.id.textView_settime_device);
				holder.iDel=(ImageView) convertView.findViewById(R.id.imageView_settime_del);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final String time=listdata.get(position).get("time");
			String status=listdata.get(position).get("status");
			final String week=listdata.get(position).get("week");
			String devName=listdata.get(position).get("devName");
			String itemId=listdata.get(position).get("id");
			// Status "0" shows 关 in dark grey and "1" shows 开 in blue.
			if (status.equals("0")) {
				holder.tState.setText("关");
				holder.tState.setTextColor(Color.rgb(51, 51, 51));
			}else if (status.equals("1")) {
				holder.tState.setText("开");
				holder.tState.setTextColor(Color.rgb(0, 175, 254));
			}
			// time needs at least five characters with a two-digit hour first; "14:30:00" shows
			// "14:30 下午" since 14 >= 12, and "09:05:00" shows "09:05 上午". A non-numeric hour makes
			// parseInt throw.
			String sShowTime=time.substring(0, 5);
			String sNewTime=time.substring(0, 2);
			int iTime=Integer.parseInt(sNewTime);
		    if (iTime >= 12) {
                holder.tTime.setText(sShowTime+" 下午");
            } else{
            	 holder.tTime.setText(sShowTime+" 上午");
            }			
			String sWeek="";
			// week is a comma-separated list of day numbers 1 to 7, each mapped to a label.
			String [] s=week.split(",");
			List<String> listCycle=new ArrayList<String>();
			for (int i = 0; i < s.length; i++) {
				String s2=s[i];
				if (s2.equals("1")) {
					 sWeek="周一 ";
				}else if (s2.equals("2")) {
					 sWeek="周二 ";
				}else if (s2.equals("3")) {
					 sWeek="周三 ";
				}else if (s2.equals("4")) {
					 sWeek="周四 ";
				}else if (s2.equals("5")) {
					 sWeek="周五 ";
				}else if (s2.equals("6")) {
					 sWeek="周六 ";
				}else if (s2.equals("7")) {
					 sWeek="周日 ";
				}
                 listCycle.add(sWeek);				
			}
		    String slistCycle=listCycle.toString();
		    // List.toString wraps items in brackets, which are cut off; "1,3" gives "[周一 , 周三 ]"
		    // and then "周一 , 周三 ".
		    String sNewlistCycle=slistCycle.substring(1, slistCycle.length()-1);
		    holder.tCircle.setText(sNewlistCycle);
			holder.tDevice.setText(devName);
		    holder.iDel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is shown first, then given the delete layout, and its buttons are
					// looked up in that layout.
					final AlertDialog dialog=new AlertDialog.Builder(SocketTimeActivity.this).show();
					dialog.setContentView(R.layout.dialog_delete);
					Button bComfirm=(Button)dialog.findViewById(R.id.button_settime_delete_comfirm);
					Button bCancel=(Button)dialog.findViewById(R.id.button_settime_delete_cancel);
					bComfirm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// position is captured when the row is bound; the id is read when
							// confirm is clicked.
							String id=listdata.get(position).get("id");
							sCycId=id;
							System.out.println("cycId==="+sCycId);
							DelTask delTask=new DelTask();
							delTask.execute("http://api.example/home/interface/jack/cycle/delete");
							// The handler is assigned after execute, but DelTask's onPostExecute
							// runs later on this same main thread, so the handler is in place when
							// it is messaged.
							handlerDel=new Handler(){
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case 1:
									    // listdata is listCycles, so this removal also drops the
									    // cycle from the activity's list.
									    listdata.remove(position);
									    notifyDataSetChanged();
									    dialog.dismiss();
										break;
									case 2:
										dialog.dismiss();
										break;
									}
								};
							};
						}
					});
					bCancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
			return convertView;	
		}						
	}
	public class ViewHolder{
		TextView tState;
		TextView tTime;
		TextView tCircle;
		TextView tDevice;
		ImageView iDel;
	}
	//异步删除插座周期
	public class DelTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result="";
			// Request body is {"userId": ..., "cycId": ...}, encrypted with sKey like the list
			// request.
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("cycId", sCycId);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);	
			String s3DES=ThreeDesTools.encryptMode(sKey,"" + jsonObject);
			System.out.println("s3DES" + s3DES);
			try {
				result = urlTool.getString(
						"http://api.example/home/interface/jack/cycle/delete",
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
				Toast.makeText(SocketTimeActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult=jsonObject.getString("result");
					String msg=jsonObject.getString("msg");
					// The server's msg is shown for both "true" and "false"; any other result
					// value sends no message, so the dialog stays open.
					if (sResult.equals("true")) {
						Toast.makeText(SocketTimeActivity.this, msg, Toast.LENGTH_SHORT).show();
						handlerDel.sendEmptyMessage(1);
					}else if (sResult.equals("false")) {
						Toast.makeText(SocketTimeActivity.this, msg, Toast.LENGTH_SHORT).show();
						handlerDel.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON or lacks result or msg is only printed, with
					// no toast and no handler message.
					e.printStackTrace();
				}
			}
		}
}
}
