/*
 * Shows the user's scene modes from the server and lets the user add, open or delete them. Each
 * request builds a small JSON body, encrypts it with the stored key through ThreeDesTools and
 * sends it with the account name via tool.getString. Replies carry either an encrypted content
 * field or plain result and msg fields. ModeListTask fills the shared listmode list that MyAdapter
 * shows. A row's delete button runs DeleteTask, which reports back through a Handler that then
 * removes that row.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HomeSetModeActivity extends Activity {
	/**
	 * Each entry holds the keys id and name. The adapter wraps this same list object, so rows it
	 * removes are also gone from here.
	 */
	private List<Map<String,String>> listmode=new ArrayList<Map<String,String>>();//模式数据
	private SharedPreferences preferences;
	private String sName;//账号名
	private String sKey;//秘钥
	private MyAdapter adapter;
	private UrlTool tool=new UrlTool();//链接类
	private SlideListView2 listView;//模式的listview
	private LinearLayout lAdd;//添加模式按钮
	/**
	 * Replaced on each delete click; DeleteTask copies whatever value it holds when the task is
	 * constructed.
	 */
	private Handler handler;
	private String sId="";//编号
	private String sUserId;//用户id
	private String name="";
	private int current =-1;//当前选中
	private String sceneId="";
	private String sEffect="";//情景效果
	/**
	 * Only its length is read here: rows at positions 0 to 5 are treated as default modes and
	 * cannot be deleted.
	 */
	private String [] arrModeName={"回家","离家","起床","睡眠","会客","影院"};
	private String [] arrModeId={"1","2","3","4","5","6"};
	private ImageView iBack;
	/**
	 * Set just before a DeleteTask is built, since the task copies it into pbId at construction.
	 */
	private String sProfileId="";//模式id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homesetmode);
		init();
	}
	
	//初始化
	public void init(){
		// Account name, key and user id come from the S preferences; any missing one stays null.
		preferences=getSharedPreferences("S",Activity.MODE_PRIVATE);
		sName=preferences.getString("name",null);
		sKey=preferences.getString("key",null);
		sUserId=preferences.getString("userId",null);
		listView=(SlideListView2)findViewById(R.id.listView_mode);
		listView.initSlideMode(SlideListView2.MOD_RIGHT);
		lAdd=(LinearLayout)findViewById(R.id.linearlayout_homesetaddmode);
		iBack=(ImageView)findViewById(R.id.homesetmode_back);
		
		//返回按钮
		iBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//添加模式事件
		lAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HomeSetModeActivity.this,HomeSetModeAddActivity.class);
				intent.putExtra("type", "add");
				// Request code 0 is the one onActivityResult checks before reloading the list.
				startActivityForResult(intent, 0);
				
			}
		});
		
		//请求模式列表
		ModeListTask listTask=new ModeListTask();
		listTask.execute("http://api.example/app/interface/profiles/list");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ModeListTask only appends, so the list is cleared and the view refreshed first; without
		// this every mode would show twice after a reload.
		if(requestCode==0&&resultCode==Activity.RESULT_OK){
			listmode.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			ModeListTask listTask=new ModeListTask();
			listTask.execute("http://api.example/app/interface/profiles/list");
		}
	}

	//模式控制显示列表   
	private class ModeListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result="";
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String sJson=""+jsonObject;
			// The request body is the JSON object holding userId, encrypted with the stored key.
			String s3DES=ThreeDesTools.encryptMode(sKey, sJson);
			try {
				result=tool.getString("http://api.example/app/interface/profiles/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		protected void onPostExecute(String app){
			super.onPostExecute(app);
			// A blank reply, as left when the request throws, is shown as a timeout.
			if(app==null||app.trim().length()==0){
				Toast.makeText(HomeSetModeActivity.this, "网络连接超时",Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject=new JSONObject(app);
					String content=jsonObject.getString("content");
					// An empty content field means no data; otherwise content is encrypted JSON
					// that must be decrypted with the same key.
					if(content.equals("")){
						Toast.makeText(HomeSetModeActivity.this,R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}else{
						String sJson=ThreeDesTools.decryptMode(sKey, content);
						JSONObject jObject=new JSONObject(sJson);
						String profile=jObject.getString("profilesMsg");
						// A profilesMsg of "[]" has length 2 and is skipped, so an empty array
						// sets no adapter.
						if(profile.trim().length()>2){
							JSONArray jsonArray=new JSONArray(profile);
							System.out.println(jsonArray);
							for(int i=0;i<jsonArray.length();i++){
								JSONObject objectItem=jsonArray.getJSONObject(i);
								Map<String,String>map=new HashMap<String,String>();
								map.put("id", objectItem.getString("id"));
								map.put("name", objectItem.getString("name"));
								listmode.add(map);
							}
							// A new adapter is built on every load, wrapping listmode itself
							// rather than a copy.
							adapter=new MyAdapter(HomeSetModeActivity.this, listmode);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
									String id=listmode.get(position).get("id");
									String name=listmode.get(position).get("name");
									Intent intent=new Intent(HomeSetModeActivity.this,HomeSetModeAddActivity.class);
									intent.putExtra("id", id);
									intent.putExtra("name", name);
									intent.putExtra("type", "edit");
									// Editing is started without a result request, so
									// onActivityResult does not reload the list afterwards.
									startActivity(intent);
								}
								
							});
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	
	public class MyAdapter extends BaseAdapter{
		private List<Map<String,String>> listdata;
		private Context context;
		
		public MyAdapter(Context context,List<Map<String,String>> listdata){
			this.context=context;
			this.listdata=listdata;
		}
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map; the click handlers read data from the list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.modeitem,null);
				viewHolder.tName=(TextView)convertView.findViewById(R.id.textView_modename);
				viewHolder.rDel=(RelativeLayout)convertView.findViewById(R.id.delete_homeset_mode);
				convertView.setTag(viewHolder);
			}else{
				viewHolder= (ViewHolder)convertView.getTag();
			}
			String name=listdata.get(position).get("name");
			viewHolder.tName.setText(name);
			// The listener is set again on each bind, so a recycled row acts on its current
			// position.
			viewHolder.rDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For example, position 3 shows the default-mode toast, while position 6 goes
					// on to delete.
					if(position<arrModeName.length){
						Toast.makeText(HomeSetModeActivity.this, "默认情景模式不能删除", Toast.LENGTH_SHORT).show();
					}else{
						String id=listdata.get(position).get("id").toString();
						sProfileId=id;
						// The entry itself is kept, so the handler removes that map rather than
						// whatever sits at this position when the reply arrives.
						final Map<String,String> item=listdata.get(position);
						 handler = new Handler() {
							public void handleMessage(Message minute) {
								super.handleMessage(minute);
								switch (minute.what) {
								case 1:
									listdata.remove(item);
									MyAdapter.this.notifyDataSetChanged();
									break;
								}
							}
						};
						// Built after sProfileId and handler are set, because its fields copy both
						// at construction.
						DeleteTask deleteTask=new DeleteTask();
						deleteTask.execute("http://api.example/app/interface/profiles/delete");
					}
					
				}
			});
			return convertView;
		}
		
		

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}



		private class ViewHolder{
			TextView tName;
			RelativeLayout rDel;
		}
	}
	
	
	//模式控制显示Task
	private class ModeChooseTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result="";
			// Sends the user id, sId as sceneId and sEffect as effect, and shows the server's msg
			// for a true or false result alike.
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("userId", sUserId);
			map.put("sceneId", sId);
			map.put("effect", sEffect);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String sJson=""+jsonObject;
			String s3DES=ThreeDesTools.encryptMode(sKey, sJson);
			try {
				result=tool.getString("http://api.example/app/interface/scene/effect", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		protected void onPostExecute(String app){
			super.onPostExecute(app);
			if(app==null||app.trim().length()==0){
				Toast.makeText(HomeSetModeActivity.this, "网络连接超时",Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject=new JSONObject(app);
					String result=jsonObject.getString("result");
					String msg=jsonObject.getString("msg");
					if(result.equals("true")){
						Toast.makeText(HomeSetModeActivity.this, msg, Toast.LENGTH_SHORT).show();
					}else if(result.equals("false")){
						Toast.makeText(HomeSetModeActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	public class DeleteTask extends AsyncTask<String, Integer, String>{
		/**
		 * Fixed when the task is created, so a later delete click cannot change which profile or
		 * handler this task uses.
		 */
		private final String pbId=sProfileId;
		private final Handler taskHandler=handler;

		@Override
		protected String doInBackground(String... params) {
			String result="";
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("pbId", pbId);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			String sJson=""+jsonObject;
			String s3DES=ThreeDesTools.encryptMode(sKey, sJson);
			try {
				result=tool.getString("http://api.example/app/interface/profiles/delete", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		protected void onPostExecute(String app){
			super.onPostExecute(app);
			try {
				// An empty reply fails to parse and is reported as a timeout in the catch block.
				JSONObject jsonObject=new JSONObject(app);
				String result=jsonObject.getString("result");
				String msg=jsonObject.getString("msg");
				if(result.equals("true")){
					Toast.makeText(HomeSetModeActivity.this, msg, Toast.LENGTH_SHORT).show();
					// Message 1 makes the handler remove the row; message 2 matches no case in
					// handleMessage, so the row stays.
					taskHandler.sendEmptyMessage(1);
				}else if(result.equals("false")){
					Toast.makeText(HomeSetModeActivity.this, msg, Toast.LENGTH_SHORT).show();
					taskHandler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(HomeSetModeActivity.this, "网络连接超时",Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	
	
}
