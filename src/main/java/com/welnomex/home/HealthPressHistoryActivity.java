/*
 * Loads a family member's blood pressure records from a remote service, labels each reading with a
 * category and colour, and lists them with a delete option on long press. init reads the user name
 * and key from shared preferences and the member id from the intent, shows a wait dialog, then
 * starts historyTask. historyTask encrypts a JSON request with ThreeDesTools, sends it through
 * UrlTool, decrypts the reply and fills listhistory for MyAdapter. Confirming a delete stores the
 * record id in rId, runs DeleteTask, and installs a Handler that removes the row on message 1 or
 * only closes the dialog on message 2.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.TonometerRecordInfo;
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

public class HealthPressHistoryActivity extends Activity {
	private ImageView iBack;
	private ListView listView;
	private MyAdapter adapter;
	private SharedPreferences preferences;
	private String sName;
	private String sKey;
	private String sUserId;
	/**
	 * name and id come from the launching intent; rId holds the record chosen for deletion and is
	 * read by DeleteTask in the background; state and color are scratch values reset for each
	 * record while parsing.
	 */
	private String s3DES,name="",state="",id="",rId="";
	private int color=0;
	private UrlTool tool=new UrlTool();
	/**
	 * Rows shown by the list, one map per record with keys time, dia, sys, heart, state, name, id
	 * and color; MyAdapter holds this same list, so removing from it and notifying the adapter
	 * updates the screen.
	 */
	private List<Map<String,Object>>listhistory=new ArrayList<Map<String,Object>>();
	private Dialog dialog;
	/**
	 * Created only when a delete is confirmed; DeleteTask reports to it with 1 for success and 2
	 * for a refused or unparsable reply.
	 */
	private Handler handler;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bloodpressure_historydata);
		init();
	}
	public void init(){
		  // The stored name and key are used by both tasks: the name is sent with each request and
		  // the key encrypts its body and decrypts the reply; if absent they stay null.
		  preferences=getSharedPreferences("S", MODE_PRIVATE);
		  sName=preferences.getString("name", null);
		  sKey=preferences.getString("key", null);
		  sUserId=preferences.getString("userId", null);
		  // getExtras() must return a bundle here, so the starting intent has to carry the name
		  // and id extras.
		  name=getIntent().getExtras().getString("name");
		  id=getIntent().getExtras().getString("id");
		  iBack=(ImageView)findViewById(R.id.imageView_blood_history_back);
		  listView=(ListView)findViewById(R.id.listView_blood_history);
		  iBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		  //================历史记录==============//
		  showdialog();
		  // The wait dialog is shown first; each handled outcome in historyTask.onPostExecute
		  // dismisses it.
		  historyTask task= new historyTask();
		  task.execute("http://api.example/interface/tonometer/records/list");
	}
	//等待框
	public void showdialog() {
		// A transparent-style dialog holding the loading layout; its image runs the loading
		// animation with a linear interpolator so it moves at a constant rate.
		dialog = new Dialog(HealthPressHistoryActivity.this,
				R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation loadingAnimation = AnimationUtils.loadAnimation(	HealthPressHistoryActivity.this, R.anim.loading);
		LinearInterpolator interpolator = new LinearInterpolator();
		loadingAnimation.setInterpolator(interpolator);

		TextView textView = (TextView) dialog
				.findViewById(R.id.textView_loading);
		textView.setText("请稍候...");
		ImageView loadingImageView = (ImageView) dialog
				.findViewById(R.id.imageView_loading);
		loadingImageView.startAnimation(loadingAnimation);
	}
	//删除某一条历史记录
	public class DeleteTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the request throws, which makes new JSONObject in onPostExecute throw
			// and routes to the timeout toast and message 2.
			String result = "";
			//静态调用DES加密
			Map<String,Object>map=new HashMap<String,Object>();
			// The body names both the family member and rId, the record picked in the long-press
			// dialog; the JSON text is encrypted with the stored key before sending.
			map.put("familyMemberId", id);
			map.put("rcordId", rId);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES=ThreeDesTools.encryptMode(sKey,jsonObject+"");
			try {
				 result=tool.getString( "http://api.example/interface/tonometer/records/delete", sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				String sResult=jsonObject.getString("result");//返回是否成功的结果
				String msg=jsonObject.getString("msg");//返回的信息
				// A result other than the strings true or false shows nothing and sends no
				// message, so the confirm dialog stays open.
				if(sResult.equals("true"))
				{
					Toast.makeText(HealthPressHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
					// handler is set in the confirm click right after execute; since onPostExecute
					// runs later on the main thread, after that click returns, the handler already
					// exists here.
					handler.sendEmptyMessage(1);
				}
				else if(sResult.equals("false"))
				{
					Toast.makeText(HealthPressHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(HealthPressHistoryActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(2);
			}
		}
		
	}
	//============历史记录填充Adapter==============//
	private class MyAdapter extends BaseAdapter{
		private List<Map<String,Object>>listdata=new ArrayList<Map<String,Object>>();
		private ViewHolder holder;
		private Context context;
		/**
		 * Keeps a reference to the caller's list, so later changes to listhistory are what the
		 * adapter shows.
		 */
		public MyAdapter(Context context, List<Map<String, Object>> listdata) {
			super();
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
		public View getView( final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is offered, and its TextViews
			// are cached in the tag so later calls skip the lookups.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.activity_bloodpressure_historydata_item, null);
				holder.tName=(TextView)convertView.findViewById(R.id.textView_blood_name);
				holder.tTime=(TextView)convertView.findViewById(R.id.textView_blood_time);
				holder.tState=(TextView)convertView.findViewById(R.id.textView_blood_status);
				holder.tHeart=(TextView)convertView.findViewById(R.id.textView_xinlv);
				holder.tSys=(TextView)convertView.findViewById(R.id.textView_blood_shousuo);
				holder.tDia=(TextView)convertView.findViewById(R.id.textView_blood_shuzhang);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			String name=listdata.get(position).get("name").toString();
			// sys, dia and color were stored as Integer objects by historyTask, so these casts
			// hold; heart and time stay strings.
			int sys=(Integer) listdata.get(position).get("sys");
			int dia=(Integer) listdata.get(position).get("dia");
			int color=(Integer) listdata.get(position).get("color");
			String heart=listdata.get(position).get("heart").toString();
			String time=listdata.get(position).get("time").toString();
			String state=listdata.get(position).get("state").toString();
			//===================填充数据====================//
			holder.tName.setText(name);
			holder.tTime.setText(time);
			holder.tState.setText(state);
			// A color of 0 means no band matched, which gives fully transparent status text.
			holder.tState.setTextColor(color);
			//====舒张压=========//
			holder.tDia.setText(dia+"mmHg");
			//=====收缩压=========//
			holder.tSys.setText(sys+"mmHg");
			//=====心率==========//
			holder.tHeart.setText(heart+"ppm");
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		TextView tName,tTime,tState,tHeart,tSys,tDia;
	}
	public class historyTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			String result="";
			//静态调用DES加密
			Map<String,Object>map=new HashMap<String,Object>();
			// Only the member id is sent; the reply's content field carries the encrypted record
			// list.
			map.put("familyMemberId", id);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES=ThreeDesTools.encryptMode(sKey,jsonObject+"");
			try {
				result=tool.getString( "http://api.example/interface/tonometer/records/list", sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or blank reply means the request failed and is reported as a timeout.
			if(result!=null&&result.trim().length()!=0)
			{
				try {
					JSONObject jsonObject=new JSONObject(result);
					String content=jsonObject.getString("content");
					// An empty content string means the member has no records.
					if(content.equals(""))
					{
						dialog.dismiss();
						Toast.makeText(HealthPressHistoryActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}
					else
					{
						String  sResult=ThreeDesTools.decryptMode(sKey, content);
						System.out.println("result"+sResult);
						// A decrypted list shorter than three characters, such as the empty JSON
						// array [] of length 2, is treated as having no records.
						if(sResult.trim().length()>2)
						{
							ObjectMapper mapper=new ObjectMapper();
							List<TonometerRecordInfo>tonometerRecordInfoslist=new ArrayList<TonometerRecordInfo>();
							TonometerRecordInfo tonometerRecordInfo=new TonometerRecordInfo();
							@SuppressWarnings("unchecked")
							List<Map<String,Object>>listmap=mapper.readValue(sResult, List.class);
							for(int i=0;i<listmap.size();i++)
							{
								String sTonometerinfo=mapper.writeValueAsString(listmap.get(i));
								tonometerRecordInfo=mapper.readValue(sTonometerinfo, TonometerRecordInfo.class);
								tonometerRecordInfoslist.add(tonometerRecordInfo);
								String time=tonometerRecordInfoslist.get(i).getCreateDate();
								String sDia=tonometerRecordInfoslist.get(i).getDiastolicPressure();
								String sHeart=tonometerRecordInfoslist.get(i).getHeartRate();
								String sSys=tonometerRecordInfoslist.get(i).getSystolicPressure();
								// This local id is the record's own id and shadows the
								// family-member id field for the rest of the loop body.
								String id=tonometerRecordInfoslist.get(i).getId();
								// Pressures arrive as strings and must be numeric; they are parsed
								// once and stored as ints in the row map.
								int sys1=Integer.parseInt(sSys);
								int dia1=Integer.parseInt(sDia);
								state="";
								color=0;
								// Bands are checked from lowest upward and the first whose limits
								// both values meet wins; for example sys 135, dia 88 fails 120/80
								// and 130/85 but fits 140/90, giving the third label in cyan. A
								// zero reading skips the first five bands and, unless the other
								// value exceeds 180 or 110, leaves state empty and color 0.
								if(sys1<=120&&dia1<=80&&sys1!=0&&dia1!=0)
								{
									state="最佳血压";
									color=Color.GREEN;
								}
								else if(sys1<=130&&dia1<=85&&sys1!=0&&dia1!=0)
								{
									state="正常血压";
									color=Color.BLUE;
								}
								else if(sys1<=140&&dia1<=90&&sys1!=0&&dia1!=0)
								{
									state="正常高血压";
									color=Color.CYAN;
								}
								else if(sys1<=160&&dia1<=100&&sys1!=0&&dia1!=0)
								{
									state="轻度高血压";
									color=Color.YELLOW;
								}
								else if(sys1<=180&&dia1<=110&&sys1!=0&&dia1!=0)
								{
									state="中度高血压";
									color=Color.MAGENTA;
								}
								else if(sys1>180||dia1>110)
								{
									state="严重高血压";
									color=Color.RED;
								}
								Map<String,Object>map=new HashMap<String,Object>();
								map.put("time", time);
								map.put("dia", dia1);//舒张压
								map.put("sys", sys1);//高压看做收缩压
								map.put("heart", sHeart);
								map.put("state", state);
								map.put("name", name);
								map.put("id", id);
								map.put("color", color);
								listhistory.add(map);
							}
					        // The adapter is built once, after every row has been added, over the
					        // same listhistory list.
					        adapter=new MyAdapter(HealthPressHistoryActivity.this, listhistory);
							listView.setAdapter(adapter);
							dialog.dismiss();
							//===========长按事件============//
							listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick( AdapterView<?> arg0, View arg1,  final int position, long arg3) {
								 LayoutInflater layout= LayoutInflater.from(HealthPressHistoryActivity.this);
								 View v=layout.inflate(R.layout.dialogitem, null);
								 final AlertDialog alertDialog=new AlertDialog.Builder(HealthPressHistoryActivity.this).create();
								 alertDialog.show();
								 alertDialog.setContentView(v);
								 TextView tContent=(TextView)v.findViewById(R.id.dialogitem_content);
								 tContent.setText("确定要删除该条记录?");
								 TextView tOk=(TextView)v.findViewById(R.id.dialogitem_ok);
								 TextView tCancel=(TextView)v.findViewById(R.id.dialogitem_cancel);
								 tOk.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										//删除操作
										String id=listhistory.get(position).get("id").toString();
										rId=id;
										DeleteTask deleteTask=new DeleteTask();
										deleteTask.execute("http://api.example/interface/tonometer/records/delete");
										// A new handler replaces any earlier one on each confirm;
										// it captures this row's position and this dialog.
										handler=new Handler() {
											public void handleMessage(android.os.Message msg) {
											super.handleMessage(msg);
											switch(msg.what)
											{
												case 1:
												// Removes from the same list the adapter shows, then
												// refreshes; message 2 only closes the dialog and
												// leaves the row in place.
												listhistory.remove(position);
												adapter.notifyDataSetChanged();
												alertDialog.dismiss();
												break;
												case 2:
												alertDialog.dismiss();
												break;
											}
											};
										};
									}
								});
								 tCancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
									}
								});
								return false;
								}
								
							});
					}
						else
						{
							dialog.dismiss();
							Toast.makeText(HealthPressHistoryActivity.this, "该家庭成员没有测量记录", Toast.LENGTH_SHORT).show();
						}
				}
				
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				} catch (JsonParseException e) {
					e.printStackTrace();
					dialog.dismiss();
				} catch (JsonMappingException e) {
					e.printStackTrace();
					dialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
			else{
				dialog.dismiss();
				Toast.makeText(HealthPressHistoryActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
