/*
 * Shows the user's window-opener devices in a list, where each row's seek bar sends an opening
 * length to the server and its settings button edits the device's maximum length. The name, key
 * and user id come from shared preferences. Each request puts a JSON map through ThreeDesTools
 * with that key and sends it with the name through UrlTool. windowOpenerTask rebuilds
 * listWindowOpener on every resume and after a successful maximum update. The adapter, the
 * settings dialog listener and the two write tasks share activity fields such as mDevId,
 * mProgress, iValue, dialog and tValue, so each UI action sets them before starting its task.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.MyDialog;
import com.welnomex.tool.TextMoveLayout;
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
 * 开窗器界面
 */
public class WindowOpenerActivity extends Activity{
	/**
	 * Loaded once in init from the "S" preferences: sName goes with every request, sKey encrypts
	 * each payload and decrypts the list reply, and sUserId is the only field of the list query.
	 */
	private String sName,sKey,sUserId; //接受数据
	private SharedPreferences preferences; //参数存储
	private UrlTool tool=new UrlTool();  //获取数据
	private MyDialog myDialog; //自定义加载框
	private windowOpenerAdapter adapter; //适配器
	/**
	 * Rows appended by windowOpenerTask, one map of string fields per device; the adapter is given
	 * this same list object rather than a copy.
	 */
	private List<Map<String,String>> listWindowOpener=new ArrayList<Map<String,String>>();//设置数据总数量
	/**
	 * mDevId is set by the settings button and by a seek-bar release; mProgress holds the released
	 * seek-bar value as text.
	 */
	private String mProgress="",mDevId="",mMax=""; //进度值，设备id，最大值
	private int mPosition=0;
	private Dialog dialog; //设置弹出框
	private TextView tValue;
	/**
	 * Count edited in the settings dialog, starting at the row's openTotalLen and sent as
	 * openTotalLen by windowOpenerSetTask.
	 */
	private int iValue=0;
	private ImageView iBg,iBack;
	private ListView listView; //显示主界面数据
	private LinearLayout lAdd;
	
	//接受更新
	private Handler handlerRefresh=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//数据重新更新
			if(msg.what==1){
				windowOpenerTask listTask=new windowOpenerTask();
				listTask.execute("http://smarthome.example/home/interface/windowOpener/queryWindowOpener");
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_windowopener);
		init();
	};
	
	//初始化
	private void init() {
		myDialog = new MyDialog(this);
		// Missing entries default to empty strings.
		preferences=getSharedPreferences("S", Context.MODE_APPEND);
		sName=preferences.getString("name", "");
		sKey=preferences.getString("key", "");
		sUserId=preferences.getString("userId", "");
		iBg=(ImageView)findViewById(R.id.imageView_windowopener_bg);
		iBg.setScaleType(ImageView.ScaleType.FIT_XY);
		iBack=(ImageView)findViewById(R.id.windowopener_back);
		listView=(ListView)findViewById(R.id.listView_windowopener);
		lAdd=(LinearLayout)findViewById(R.id.linearlayout_windowopener_add);
		
		//返回
		iBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		//点击"+"号 跳转到添加设备界面
		lAdd.setOnClickListener(new View.OnClickListener() {
			
			// The added device appears on return because onResume reloads the list.
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.setClass(WindowOpenerActivity.this, HomeSetAddActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first because windowOpenerTask appends to this list; without it every resume
		// would show each device again.
		listWindowOpener.clear();
		windowOpenerTask openerTask= new windowOpenerTask();
		openerTask.execute("http://smarthome.example/home/interface/windowOpener/queryWindowOpener");
	}
	
	/**
	 * Binds one row per device map: name, maximum, a seek bar at the current status and a label
	 * that follows the thumb.
	 */
	private class windowOpenerAdapter extends BaseAdapter{
		private Context context; //上下文
		private List<Map<String, String>> listdata;  //数据源
		
		public windowOpenerAdapter(Context context, List<Map<String, String>> listdata) {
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
		public View getView(final int position, View converview, ViewGroup parent) {
			viewHolder holder=null;
			if(converview==null){
				holder=new viewHolder();
				converview=LayoutInflater.from(context).inflate(R.layout.item_windowopener, null);
				holder.tName=(TextView)converview.findViewById(R.id.textView_item_windowopenerName);
				holder.seekBar=(SeekBar)converview.findViewById(R.id.seekBar_item_windowopenerStatus);
				holder.bSet=(Button)converview.findViewById(R.id.button_item_windowopenerSet);
				holder.moveLayout=(TextMoveLayout)converview.findViewById(R.id.textLayout_item_windowopenerStatus);
				holder.tMax=(TextView)converview.findViewById(R.id.textView_item_windowopener_max);
				converview.setTag(holder);
			}else {
				holder=(viewHolder) converview.getTag();
			}
			// status and openTotalLen are kept as strings and parsed with Integer.parseInt below,
			// so a non-numeric value throws NumberFormatException here during binding.
			String sStatus=listdata.get(position).get("status"); //进度值
			final String sMax=listdata.get(position).get("openTotalLen"); //最大值
			String sDevName=listdata.get(position).get("devName");
			holder.tName.setText(sDevName);
			holder.tMax.setText(sMax);
			//点击设置 弹出最大值设置框
			holder.bSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Read at click time from listdata so the dialog edits the row that was
					// tapped.
					String sDevId=listdata.get(position).get("devCtrlId"); //设备id
					final String sMax=listdata.get(position).get("openTotalLen"); //最大值
					mDevId=sDevId;
					mPosition=position;
					dialog=new Dialog(context, R.style.Transparent);
		    		dialog.setContentView(R.layout.dialog_windowopener_set);
					dialog.show();
					ImageView iClose=(ImageView)dialog.findViewById(R.id.imageView_dialog_windowopener_close);
					ImageView iJian=(ImageView)dialog.findViewById(R.id.imageView_dialog_windowopener_jian);
					ImageView iJia=(ImageView)dialog.findViewById(R.id.imageView_dialog_windowopener_jia);
					tValue=(TextView)dialog.findViewById(R.id.textView_dialog_windowopener_value);
					tValue.setText(sMax);
					// The dialog counter starts at the current maximum, e.g. "30" gives iValue 30.
					iValue=Integer.parseInt(sMax);
					TextView tOk=(TextView)dialog.findViewById(R.id.textView_dialog_windowopener_ok);
					iClose.setOnClickListener(new dialogClickListener());
					iJian.setOnClickListener(new dialogClickListener());
					iJia.setOnClickListener(new dialogClickListener());
					tOk.setOnClickListener(new dialogClickListener());
				}
			});
			TextView text=new TextView(context); //进度值
			text.setTextColor(Color.rgb(0, 161, 229));
			text.setTextSize(16);
			int width=(getWindowManager().getDefaultDisplay().getWidth())/2; //获取屏幕一半宽度
			// Pixels per unit of progress: on a 1080-pixel-wide screen width is 540, and with a
			// maximum of 40 the step is 540/40*0.8 = 10.8, so a status of 25 puts the label 270
			// pixels from the left.
			float moveStep=(float) (width/(float)Integer.parseInt(sMax)*0.8); //移动步距
			ViewGroup.LayoutParams paramsW=new ViewGroup.LayoutParams(width, 50);
			// A reused row still holds the label from its earlier binding; removing it keeps
			// labels from piling up.
			holder.moveLayout.removeAllViews();
			holder.moveLayout.addView(text, paramsW);
			text.setText(String.valueOf(Integer.parseInt(sStatus))); //设置初始文本值
			// Positions the label directly at status*moveStep, from 20 to 80 pixels down.
			text.layout((int)(Integer.parseInt(sStatus)*moveStep),20,width,80);
			holder.seekBar.setMax(Integer.parseInt(sMax)); //设置最大值
			holder.seekBar.setProgress(Integer.parseInt(sStatus));
			holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					String sDevId=listdata.get(position).get("devCtrlId"); //设备id
					final int i = seekBar.getProgress();
					mDevId=sDevId;
					mProgress=i+"";
					//开窗操作任务
					windowOpenerOperateTask openerOperateTask=new windowOpenerOperateTask();
					openerOperateTask.execute("http://smarthome.example/home/interface/windowOpener/operate");
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					 // Moves and updates the label while dragging, using the same step as the
					 // initial placement.
					 text.layout((int)(progress*moveStep),20,width,80);
					 text.setText(String.valueOf(progress));
				}
			});
			return converview;
		}
		
		private class viewHolder{
			TextView tName; //开窗器名字
			SeekBar seekBar;
			Button bSet; //设置
			TextMoveLayout moveLayout;
			TextView tMax;
		}
	}
	
	//设置框点击 关闭 "+"号 "-"号 确定
	private class dialogClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView_dialog_windowopener_close: //点击x
				dialog.dismiss();
				break;
			case R.id.imageView_dialog_windowopener_jian: //点击减少按钮
				// The minus button stops when the counter equals 0 and the plus button when it
				// equals 40, with a toast in place of a change.
				if(iValue==0){
					Toast.makeText(WindowOpenerActivity.this, "最小值为0", Toast.LENGTH_SHORT).show();
				}else {
					iValue--;
					tValue.setText(iValue+"");
				}
				break;
			case R.id.imageView_dialog_windowopener_jia: //点击增加按钮
				if(iValue==40){
					Toast.makeText(WindowOpenerActivity.this, "最大值为40", Toast.LENGTH_SHORT).show();
				}else {
					iValue++;
					tValue.setText(iValue+"");
				}
				break;
			case R.id.textView_dialog_windowopener_ok: //点击确定按钮
				// The dialog stays open while the task runs; windowOpenerSetTask dismisses it only
				// when the server reports success.
				windowOpenerSetTask openerSetTask=new windowOpenerSetTask();
				openerSetTask.execute("http://smarthome.example/home/interface/windowOpener/update");
				break;
			}
		}
	}
	
	//获取数据
	private class windowOpenerTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result="";
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject= new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			// The payload is a JSON object holding only userId, encrypted with sKey and sent with
			// sName.
			String s3DES = ThreeDesTools.encryptMode(sKey, ""+jsonObject);
			System.out.println("s3DES"+s3DES);
			try {
				// An exception leaves result empty, which onPostExecute handles by offering a
				// refresh.
				result=tool.getString("http://smarthome.example/home/interface/windowOpener/queryWindowOpener", sName, s3DES);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null && result.trim().length() != 0){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String content=jsonObject.getString("content");
					// An empty content field shows a toast and leaves the list unbound.
					if(content.equals("")){
						myDialog.dismissLoadingDialog();
						Toast.makeText(WindowOpenerActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}else {
						String sWindow=ThreeDesTools.decryptMode(sKey,content);
						System.out.println("sWindow"+sWindow);
						// An empty JSON array "[]" has length 2, so it falls through to the prompt
						// for adding a device.
						if(sWindow.trim().length()>2){
							JSONArray array= new JSONArray(sWindow);
							for (int i = 0; i < array.length(); i++) {
								Map<String, String> map= new HashMap<String, String>();
								JSONObject json=array.getJSONObject(i);
								map.put("id", json.getString("id"));
								map.put("devId", json.getString("devId"));
								map.put("devCtrlId", json.getString("devCtrlId"));
								map.put("hostId", json.getString("hostId"));
								map.put("devName", json.getString("devName"));
								map.put("status", json.getString("status"));
								map.put("openTotalLen", json.getString("openTotalLen"));
								// Every field is stored as a string; the adapter parses status and
								// openTotalLen when binding.
								listWindowOpener.add(map);
							}
							System.out.println("!!!!!+="+String.valueOf(listWindowOpener));
							if(listWindowOpener!=null)
							{
								adapter=new windowOpenerAdapter(WindowOpenerActivity.this, listWindowOpener);
								listView.setAdapter(adapter);
								myDialog.dismissLoadingDialog();;
							}
						}else {
							myDialog.dismissLoadingDialog();
							// The alert is shown first and its content is then replaced by the
							// dialog_update layout, whose views are found afterwards.
							final AlertDialog alertDialog=new  AlertDialog.Builder(WindowOpenerActivity.this).show();
							alertDialog.setContentView(R.layout.dialog_update);
							Button bComfirm= (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
							Button bCancel= (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);
							TextView tContent=(TextView) alertDialog.findViewById(R.id.textView_homeset_update);
							tContent.setText("没有开窗器设备,马上去添加?");
							tContent.setGravity(Gravity.CENTER);
							// 取消
							bCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							bComfirm.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									Intent intent= new Intent();
									intent.setClass(WindowOpenerActivity.this, HomeSetAddActivity.class);
									startActivity(intent);
								}
							});
						}
					}
				} catch (JSONException e) {
					// Rows parsed before the failing entry stay in listWindowOpener and are still
					// shown.
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					adapter=new windowOpenerAdapter(WindowOpenerActivity.this, listWindowOpener);
					listView.setAdapter(adapter);
				}
			}else {
				// An empty reply binds whatever the list holds and offers a retry through
				// handlerRefresh.
				myDialog.dismissLoadingDialog();
				adapter=new windowOpenerAdapter(WindowOpenerActivity.this, listWindowOpener);
				listView.setAdapter(adapter);
				myDialog.showRefreshDialog(handlerRefresh);
			}
		}
	}
	
	//设置任务
	private class windowOpenerSetTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result="";
			Map<String, String> map=new HashMap<String, String>();
			map.put("devId", mDevId);
			// mDevId and iValue are read on the background thread when the task runs, e.g. iValue
			// 35 is sent as "35".
			map.put("openTotalLen", iValue+"");
			System.out.println(map);
			JSONObject jsonObject= new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, ""+jsonObject);
			System.out.println("s3DES"+s3DES);
			try {
				result=tool.getString("http://smarthome.example/home/interface/windowOpener/update", sName, s3DES);
				} catch (Exception e) {
					e.printStackTrace();
				}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null && result.trim().length()!=0){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String sResult=jsonObject.getString("result");
					String sMsg=jsonObject.getString("msg");
					// On success the dialog closes and the list is cleared and fetched again, so
					// the row shows the new maximum.
					if(sResult.equals("true")){
						dialog.dismiss();
						myDialog.dismissLoadingDialog();
						listWindowOpener.clear();
						windowOpenerTask openerTask= new windowOpenerTask();
						openerTask.execute("http://smarthome.example/home/interface/windowOpener/queryWindowOpener");
						Toast.makeText(WindowOpenerActivity.this,sMsg, Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						Toast.makeText(WindowOpenerActivity.this,sMsg, Toast.LENGTH_SHORT).show();
						myDialog.dismissLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					Toast.makeText(WindowOpenerActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}else {
				myDialog.dismissLoadingDialog();
				Toast.makeText(WindowOpenerActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//开窗操作任务
	private class windowOpenerOperateTask extends AsyncTask<String, Integer, String>{
		/**
		 * Copied when the task is created on the UI thread, so a later seek-bar release that
		 * changes mDevId or mProgress cannot alter this request.
		 */
		private final String devId=mDevId, openLen=mProgress; //创建时的设备id和进度值

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result="";
			Map<String, String> map=new HashMap<String, String>();
			map.put("devId", devId);
			// openLen is the released seek-bar progress as text, e.g. "12".
			map.put("openLen", openLen);
			System.out.println(map);
			JSONObject jsonObject= new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, ""+jsonObject);
			System.out.println("s3DES"+s3DES);
			try {
				result=tool.getString("http://smarthome.example/home/interface/windowOpener/operate", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && result.trim().length() != 0){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String sResult=jsonObject.getString("result");
					String sMsg=jsonObject.getString("msg");
					if(sResult.equals("true")){
						// The list is not reloaded here; the seek bar already shows the value that
						// was sent.
						myDialog.dismissLoadingDialog();
						Toast.makeText(WindowOpenerActivity.this, sMsg, Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						Toast.makeText(WindowOpenerActivity.this, sMsg, Toast.LENGTH_SHORT).show();
						myDialog.dismissLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
				}
			}else {
				myDialog.dismissLoadingDialog();
				Toast.makeText(WindowOpenerActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
