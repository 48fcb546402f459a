/*
 * Remote-control screen that sends infrared key presses for the selected remote to a server and
 * manages the user's remotes in a popup list. onClick maps each key view to a key-code string and
 * starts RedControlTask at once, except digit keys, which collect in listNumber and go out
 * together when a 2-second Timer fires through handlerTime. Touching the volume keys counts
 * half-second ticks in iTimeLong, shows them live in tVolume, and sends that count as keyStatus on
 * release. Opening the popup posts message 1 to handler, which runs RedDeviceListTask; tapping a
 * listed remote makes it current, and long-pressing one runs RedDelTask. Each of the three tasks
 * encrypts its JSON body with sKey, and RedControlTask reads the click and keyStatus fields that
 * the UI thread sets just before starting it.
 */
package com.welnomex.home;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click, long-click and touch listener, so each callback tells keys apart by
 * the view id of its argument.
 */
public class RedBoxActivity extends Activity implements OnClickListener, OnLongClickListener, OnTouchListener {
	
	private TextView tName;
	private ImageView iUp,iDown,iLeft,iRight,iMenu,bSet,iBack,
		iPower,iVolMiss,lVolUp,lVolDown,lPindaoUp,lPindaoDown;
	Button iOk;
	private CheckBox c1,c2,c3,c4,c5,c6,c7,c8,c9,c0,cBack,cExit;
	private SharedPreferences preferences;
	/**
	 * sIrId is the id of the current remote, and the empty string means none is chosen: every send
	 * path then shows a toast instead of sending. mIrId holds the remote picked for deletion.
	 */
	private String sIrId = "",sIrName = "",sKey,sUserId,s3DES,click = "",keyStatus = "",mIrId = "";
	private MyDialog myDialog;
	private UrlTool urlTool = new UrlTool();
	/**
	 * list holds every remote from the last list response, while listitem holds only the irType
	 * "3" entries and backs the adapter, so ListView positions index listitem.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>(),
			listitem = new ArrayList<Map<String,String>>();
	ListView listView;
	private MyAdapter adapter;
	PopupWindow popupWindow;
	View vPop,vFoot;
	/**
	 * Position in listitem of the remote picked for deletion, removed only after the server
	 * confirms.
	 */
	private int mPosition = 0;
	/**
	 * Screen size in pixels, used to size the popup to a third each way; for example 1080x1920
	 * gives a 360x640 popup.
	 */
	int x,y;
	/**
	 * numberFlag records whether the latest click was a digit key, which chooses between a batched
	 * and an immediate send.
	 */
	private boolean clickFlag = false,numberFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_redbox);
		
		// Read before init, because init sizes the popup from x and y.
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  //获取屏幕分辨率
		x = w.getDefaultDisplay().getWidth();
		y = w.getDefaultDisplay().getHeight();
		
		init();
	
	}
	
	public void init(){
		myDialog = new MyDialog(this);
		// The "S" preferences file supplies the stored remote (empty by default, so the equals
		// checks below work), sName, which is passed to every UrlTool call, and sKey, the 3DES
		// key.
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		sIrId = preferences.getString("RedBoxId", "");
		sIrName = preferences.getString("RedBoxName", "");
		sHostId = preferences.getString("hostId",null);
		sName = preferences.getString("name",null);
		sKey = preferences.getString("key",null);
		sUserId = preferences.getString("userId",null);
		
		tName = (TextView) findViewById(R.id.box_textName);
		// With no stored name, the title keeps the layout's default text.
		if(!sIrName.equals("")){
			tName.setText(sIrName);
		}
		tVolume = (TextView) findViewById(R.id.textView_redbox_volume_value);
		iMenu = (ImageView) findViewById(R.id.imageView_box_menu);
		iUp = (ImageView) findViewById(R.id.imageView_home_red_box_up);
		iDown = (ImageView) findViewById(R.id.imageView_home_red_box_down);
		iLeft = (ImageView) findViewById(R.id.imageView_home_red_box_left);
		iRight = (ImageView) findViewById(R.id.imageView_home_red_box_right);
		bSet = (ImageView) findViewById(R.id.button_redboxset);
		iBack = (ImageView) findViewById(R.id.redbox_back);
		iPower = (ImageView) findViewById(R.id.imageView_box_power);
		iVolMiss = (ImageView) findViewById(R.id.imageView_box_volmiss);
		lPindaoUp = (ImageView) findViewById(R.id.imageView_red_box_pindaoup);
		lPindaoDown = (ImageView) findViewById(R.id.imageView_red_box_pindaodown);
		lVolDown = (ImageView) findViewById(R.id.imageView_red_box_voldown);
		lVolUp = (ImageView) findViewById(R.id.imageView_red_box_volup);
		iOk = (Button) findViewById(R.id.button_redbox_menu);
		c1 = (CheckBox) findViewById(R.id.checkBox_box1);
		c2 = (CheckBox) findViewById(R.id.checkBox_box2);
		c3 = (CheckBox) findViewById(R.id.checkBox_box3);
		c4 = (CheckBox) findViewById(R.id.checkBox_box4);
		c5 = (CheckBox) findViewById(R.id.checkBox_box5);
		c6 = (CheckBox) findViewById(R.id.checkBox_box6);
		c7 = (CheckBox) findViewById(R.id.checkBox_box7);
		c8 = (CheckBox) findViewById(R.id.checkBox_box8);
		c9 = (CheckBox) findViewById(R.id.checkBox_box9);
		c0 = (CheckBox) findViewById(R.id.checkBox_box0);
		cBack = (CheckBox) findViewById(R.id.checkBox_box_back);
		cExit = (CheckBox) findViewById(R.id.checkBox_box_exit);
		
		// The popup content is inflated once and reused; its listView gets an adapter only after
		// the first list response arrives.
		vPop=getLayoutInflater().inflate(R.layout.popwindow_reddevicelist, null);
		LinearLayout lAdd = (LinearLayout) vPop.findViewById(R.id.linearlayout_reddevice_add);
		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);
		
		// A focusable window with a background drawable and outside touch enabled is dismissed by
		// a touch outside it.
		popupWindow = new PopupWindow(vPop,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(x/3);
		popupWindow.setHeight(y/3);
		
		iBack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		// The popup is dismissed after navigating; the list is reloaded the next time it is
		// opened.
		lAdd.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(RedBoxActivity.this, HomeSetAddRedActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		

		iMenu.setOnClickListener(this);
		iUp.setOnClickListener(this);
		iDown.setOnClickListener(this);
		iLeft.setOnClickListener(this);
		iRight.setOnClickListener(this);
		iPower.setOnClickListener(this);
		iVolMiss.setOnClickListener(this);
		iOk.setOnClickListener(this);
		lPindaoUp.setOnClickListener(this);
		lPindaoDown.setOnClickListener(this);
		lVolDown.setOnClickListener(this);
		lVolUp.setOnClickListener(this);
		
		// Because onTouch returns true for every event, these two views never reach their click
		// listener, so their keys go out only through onTouch.
		lVolDown.setOnTouchListener(this);
		lVolUp.setOnTouchListener(this);
		
		c1.setOnClickListener(this);
		c2.setOnClickListener(this);
		c3.setOnClickListener(this);
		c4.setOnClickListener(this);
		c5.setOnClickListener(this);
		c6.setOnClickListener(this);
		c7.setOnClickListener(this);
		c8.setOnClickListener(this);
		c9.setOnClickListener(this);
		c0.setOnClickListener(this);
		cBack.setOnClickListener(this);
		cExit.setOnClickListener(this);
		
		// Toggles the popup; opening it posts message 1 to handler, which clears the lists and
		// fetches them again.
		bSet.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					popupWindow.showAsDropDown(v);
					handler.sendEmptyMessage(1);
					
				}
			}
		});
	
	}
	
	/**
	 * On press, resets the tick count, picks a "+" or "-" prefix for the counter text and starts
	 * the 500 ms counter. On release, stops it and sends the key with keyStatus set to the tick
	 * count. For example, a hold of about 1.2 s gets ticks at 0, 500 and 1000 ms, so keyStatus is
	 * "3".
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String sClick = "";
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			iTimeLong = 0;
			s = "";
			System.out.println("down");
			switch (v.getId()) {
			case R.id.imageView_red_box_volup:
				s = "+";//音量加
				break;
			case R.id.imageView_red_box_voldown:
				s = "-";//音量减
				break;
			}
			// Cleared so the previous hold's count is not shown before the first tick.
			tVolume.setVisibility(View.VISIBLE);
			tVolume.setText("");
			startTimerLong();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			System.out.println("up");
			switch (v.getId()) {
			case R.id.imageView_red_box_volup:
				sClick = "4";
				break;
			case R.id.imageView_red_box_voldown:
				sClick = "5";
				break;

			case R.id.imageView_red_box_pindaoup:
				sClick = "7";
				break;
			case R.id.imageView_red_box_pindaodown:
				sClick = "8";
				break;
			}	
			tVolume.setVisibility(View.GONE);
			// Stopping first keeps iTimeLong at its final value before it is read below.
			stopTimerLong();
			System.out.println("sss==" + iTimeLong);
			if(sIrId.equals("")){
				Toast.makeText(RedBoxActivity.this, "请先选择遥控器设备",Toast.LENGTH_SHORT).show();
			}else if(sClick.equals("")){
				Toast.makeText(RedBoxActivity.this, "按键功能不支持",Toast.LENGTH_SHORT).show();
			}else{
				keyStatus = iTimeLong + "";
				click = sClick;
				RedControlTask controlTask = new RedControlTask();
				controlTask.execute(new String[]{"http://ir-remote.example/app/interface/ir/operate"});
			}
		}
		// A cancelled gesture hides the counter and stops it without sending anything.
		if(event.getAction() == MotionEvent.ACTION_CANCEL){
			tVolume.setVisibility(View.GONE);
			stopTimerLong();
		}
		// Returning true on ACTION_DOWN is what keeps the later ACTION_UP and ACTION_CANCEL events
		// coming to this listener.
		return true;
	}

	/**
	 * Maps the same volume and channel views as onTouch and sends the key with keyStatus "2", the
	 * value that marks a long press in this class.
	 */
	@Override
	public boolean onLongClick(View v) {
		String sClick = "";
		switch (v.getId()) {
		case R.id.imageView_red_box_volup:
			sClick = "4";
			break;
		case R.id.imageView_red_box_voldown:
			sClick = "5";
			break;

		case R.id.imageView_red_box_pindaoup:
			sClick = "7";
			break;
		case R.id.imageView_red_box_pindaodown:
			sClick = "8";
			break;
		}	
		// Set on every call, whether or not anything is sent.
		clickFlag = true;
		if(sIrId.equals("")){
			Toast.makeText(RedBoxActivity.this, "请先选择遥控器设备",Toast.LENGTH_SHORT).show();
		}else if(sClick.equals("")){
			Toast.makeText(RedBoxActivity.this, "按键功能不支持",Toast.LENGTH_SHORT).show();
		}else{
			keyStatus = "2";
			click = sClick;
			RedControlTask controlTask = new RedControlTask();
			controlTask.execute(new String[]{"http://ir-remote.example/app/interface/ir/operate"});
		}
		return true;
	}
	
	
	
	/**
	 * Maps each key view to a key-code string. Non-digit keys are sent at once with keyStatus "1".
	 * Digit checkboxes append their code to listNumber and set numberFlag, which defers sending to
	 * the batch timer.
	 */
	@Override
	public void onClick(View v) {
		String sClick = "";
		switch (v.getId()) {
		case R.id.imageView_box_power:
			sClick = "1";
			numberFlag = false;
			break;
		case R.id.imageView_box_volmiss:
			sClick = "2";
			numberFlag = false;
			break;
		case R.id.imageView_box_menu:
			sClick = "3";
			numberFlag = false;
			break;
		case R.id.imageView_red_box_volup:
			sClick = "4";
			numberFlag = false;
			break;
		case R.id.imageView_red_box_voldown:
			sClick = "5";
			numberFlag = false;
			break;
		case R.id.imageView_home_red_box_up:
			sClick = "21";
			numberFlag = false;
			break;
		case R.id.imageView_home_red_box_left:
			sClick = "23";
			numberFlag = false;
			break;
		case R.id.imageView_home_red_box_right:
			sClick = "24";
			numberFlag = false;
			break;
		case R.id.imageView_home_red_box_down:
			sClick = "22";
			numberFlag = false;
			break;
		case R.id.button_redbox_menu:
			sClick = "6";
			numberFlag = false;
			break;
		case R.id.imageView_red_box_pindaoup:
			sClick = "7";
			numberFlag = false;
			break;
		case R.id.imageView_red_box_pindaodown:
			sClick = "8";
			numberFlag = false;
			break;
		case R.id.checkBox_box1:
			sClick = "9";
			numberFlag = true;
			listNumber.add("9");
			break;
		case R.id.checkBox_box2:
			sClick = "10";
			numberFlag = true;
			listNumber.add("10");
			break;
		case R.id.checkBox_box3:
			sClick = "11";
			numberFlag = true;
			listNumber.add("11");
			break;
		case R.id.checkBox_box4:
			sClick = "12";
			numberFlag = true;
			listNumber.add("12");
			break;
		case R.id.checkBox_box5:
			sClick = "13";
			numberFlag = true;
			listNumber.add("13");
			break;
		case R.id.checkBox_box6:
			sClick = "14";
			numberFlag = true;
			listNumber.add("14");
			break;
		case R.id.checkBox_box7:
			sClick = "15";
			numberFlag = true;
			listNumber.add("15");
			break;
		case R.id.checkBox_box8:
			sClick = "16";
			numberFlag = true;
			listNumber.add("16");
			break;
		case R.id.checkBox_box9:
			sClick = "17";
			numberFlag = true;
			listNumber.add("17");
			break;
		case R.id.checkBox_box0:
			sClick = "18";
			numberFlag = true;
			listNumber.add("18");
			break;
		case R.id.checkBox_box_exit:
			sClick = "19";
			numberFlag = false;
			break;
		case R.id.checkBox_box_back://返回
			sClick = "20";
			numberFlag = false;
			break;
		}
		// An empty sIrId blocks the send, and so does a view with no mapped code.
		if(sIrId.equals("")){
			Toast.makeText(RedBoxActivity.this, "请先选择遥控器设备",Toast.LENGTH_SHORT).show();
		}else if(sClick.equals("")){
			Toast.makeText(RedBoxActivity.this, "按键功能不支持",Toast.LENGTH_SHORT).show();
		}else{
			keyStatus = "1";
			// Only the first digit press starts the 2-second timer. The timer stays non-null until
			// RedControlTask's onPostExecute calls stopTimer, so later presses in the window only
			// append. For example, pressing 1 and then 2 within 2 s gives listNumber ["9","10"]
			// and click "9;10".
			if(numberFlag){
				if(timer == null){
					startTimer();
				}
				// 数字键在计时结束后合并发送(最多取前三个)
				handlerTime = new Handler(){
					// handlerTime is replaced on every digit press, and the TimerTask reads the
					// field when it fires, so the handler made by the latest press builds the
					// batch. It runs on the UI thread where it was created.
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						if(msg.what == 1){
							System.out.println(listNumber.size());
							// Codes are joined with ";" in press order. More than three presses
							// still send only the first three.
							if(listNumber.size() == 1){
								String s1 = listNumber.get(0);
								click = s1;
							}else if(listNumber.size() == 2){
								String s1 = listNumber.get(0);
								String s2 = listNumber.get(1);
								click = s1 + ";" + s2;
							}else if(listNumber.size() == 3){
								String s1 = listNumber.get(0);
								String s2 = listNumber.get(1);
								String s3 = listNumber.get(2);
								click = s1 + ";" + s2 + ";" + s3;
							}else if(listNumber.size() > 3){
								String s1 = listNumber.get(0);
								String s2 = listNumber.get(1);
								String s3 = listNumber.get(2);
								click = s1 + ";" + s2 + ";" + s3;
							}
							System.out.println(click);
							RedControlTask controlTask = new RedControlTask();
							controlTask.execute(new String[]{"http://ir-remote.example/app/interface/ir/operate"});
						}
					};
				};
			}else{
				click = sClick;
				RedControlTask controlTask = new RedControlTask();
				controlTask.execute(new String[]{"http://ir-remote.example/app/interface/ir/operate"});
			}
		}
	}
	
	
	/**
	 * timer and timerTask form the one-shot digit-batch timer; listNumber holds pending digit
	 * codes and is cleared after every RedControlTask response.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private List<String> listNumber = new ArrayList<String>();
	private Handler handlerTime;
	
	/**
	 * Cancels the digit timer and nulls both fields; a cancelled Timer cannot schedule again, so
	 * the next digit press must create new ones.
	 */
	private void stopTimer(){   
        if(timer != null){
        	timer.cancel();
        	timer = null;
        }
        if(timerTask != null)   
        {   
        	timerTask.cancel();
        	timerTask = null;
        }   
    } 
	/**
	 * After 2000 ms the timer thread posts message 1 to handlerTime, which moves the batch send
	 * onto the UI thread.
	 */
	private void startTimer(){   
        if(timer == null){   
        	timer = new Timer();
        }   
       if(timerTask == null)   
        {   
        	timerTask = new TimerTask() {   
	            public void run(){
	            	handlerTime.sendEmptyMessage(1);
	            }   
            };    
        }   
       if(timer != null && timerTask != null){
    	   timer.schedule(timerTask, 2000);
       }
    }
	
	/**
	 * Message 1 clears both lists and refreshes any existing adapter before fetching, so the popup
	 * does not show stale remotes while the request runs.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				list.clear();
				listitem.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				RedDeviceListTask deviceListTask = new RedDeviceListTask();
				deviceListTask.execute(new String[]{"http://ir-remote.example/app/interface/ir/list"});
			}
		}
	};
	
	/**
	 * Both getItem and getItemId return the position. getView reuses rows through the ViewHolder
	 * stored as the view tag and shows only irName.
	 */
	public class MyAdapter extends BaseAdapter{
		private List<Map<String, String>> listdata;
		private Context context;
		private ViewHolder holder;
		public MyAdapter(Context context,List<Map<String, String>> list) {
			this.context = context;
			listdata = list;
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
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.activity_device_item, null);
				holder.tName=(TextView) convertView.findViewById(R.id.textView_device_item);
				holder.iDel=(ImageView) convertView.findViewById(R.id.imageView_device_item);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// devId is read only for the log output.
			String devId = listdata.get(position).get("devId");
			String irName = listdata.get(position).get("irName");
			System.out.println("==============="+"aaaaaaa"+devId);
			System.out.println("==============="+"bbbbbb"+irName);
			holder.tName.setText(irName);
			return convertView;
		}
	}
	/**
	 * sName is sent as the second UrlTool argument on every request; s is the "+" or "-" prefix
	 * shown before the tick count.
	 */
	private String sName,sHostId,s;
	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		TextView tName;
		ImageView iDel;
	}
	/**
	 * 获取设备列表
	 * */
	public class RedDeviceListTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey,jsonObject+"");
			System.out.println("s3DES" + s3DES);
			try {
				result = urlTool.getString(arg0[0],sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && result.trim().length() != 0){
				String irName,irType,devId,id;
				try {
					JSONObject jsonObjectTemp = new JSONObject(result);
					result = jsonObjectTemp.getString("content");
					if(result.equals("")){
						Toast.makeText(RedBoxActivity.this,R.string.ToastRecode ,Toast.LENGTH_SHORT).show();
					}else{
						String sResult = ThreeDesTools.decryptMode(sKey,result);
						System.out.println(sResult);
						if(sResult.trim().length() > 2){
							JSONArray jsonArray = new JSONArray(sResult);
							// Cleared again because the popup may have been reopened and filled
							// while this request ran.
							list.clear();
							listitem.clear();
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
							for(int i=0;i<jsonArray.length();i++){
								Map<String, String> map = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								map.put("id", jsonObject.getString("id"));
								map.put("hostId", jsonObject.getString("hostId"));
								map.put("devId", jsonObject.getString("devId"));
								map.put("irName", jsonObject.getString("irName"));
								map.put("irType", jsonObject.getString("irType"));
								map.put("brand", jsonObject.getString("brand"));
								map.put("model", jsonObject.getString("model"));
								list.add(map);
								System.out.println(list);
								// Only remotes with irType "3" are copied into listitem, keeping
								// irName, devId and id.
								irType = list.get(i).get("irType");
								if(irType.equals("3")){
									irName = list.get(i).get("irName");
									devId = list.get(i).get("devId");
									id = list.get(i).get("id");
									System.out.println("!!!!"+irName+devId);
									Map<String, String> mapItem = new HashMap<String, String>();
									mapItem.put("irName", irName);
									mapItem.put("devId", devId);
									mapItem.put("id", id);
									listitem.add(mapItem);
								}
							}
							System.out.println(listitem);
							// A new adapter and new listeners are bound on each load, so their
							// captured state always matches the current listitem.
							adapter = new MyAdapter(RedBoxActivity.this, listitem);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,final View arg1, int position, long arg3) {
									String irName = listitem.get(position).get("irName");
									String irId = listitem.get(position).get("id");
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("RedBoxName", irName);
									editor.putString("RedBoxId", irId);
									editor.commit();
									sIrId = irId;
									tName.setText(irName);
									popupWindow.dismiss();
								}
							});
							listView.setOnItemLongClickListener(new OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(AdapterView<?> arg0,final View arg1, int position, long id) {
									String irId = listitem.get(position).get("id");
									mIrId = irId;
									mPosition = position;
									final AlertDialog alertDialog = new AlertDialog.Builder(RedBoxActivity.this).show();
									alertDialog.setContentView(R.layout.dialog_update);
									Button bComfirm = (Button) alertDialog.findViewById(R.id.button_homeset_update_comfirm);
									Button bCancel = (Button) alertDialog.findViewById(R.id.button_homeset_update_cancel);
									TextView tContent = (TextView) alertDialog.findViewById(R.id.textView_homeset_update);
									tContent.setText("确定删除该遥控器?");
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
											// The delete task reads mIrId and mPosition as they
											// were set by this long press.
											alertDialog.dismiss();
											RedDelTask delTask = new RedDelTask();
											delTask.execute(new String[]{"http://ir-remote.example/app/interface/ir/delete"});
										}
									});
									return true;
								}
							});
						}else{
							Toast.makeText(RedBoxActivity.this, "该主机下没有遥控器设备",Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedBoxActivity.this, "数据请求失败",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(RedBoxActivity.this, "网络连接超时",Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
	/**
	 * 发送遥控器按键任务
	 * */
	public class RedControlTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}
		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("irId", sIrId);
			map.put("keyName", click);
			map.put("userId",sUserId);
			map.put("irType", "3");
			map.put("keyStatus", keyStatus);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey,jsonObject+"");
			System.out.println("s3DES" + s3DES);
			try {
				result = urlTool.getString(arg0[0],sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(result);
			return result ;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && result.trim().length() != 0){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg1 = jsonObject.getString("msg");
					if(sResult.equals("true")){
						listNumber.clear();
						click = "";
						myDialog.dismissLoadingDialog();
						Toast.makeText(RedBoxActivity.this, msg1,Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						myDialog.dismissLoadingDialog();
						Toast.makeText(RedBoxActivity.this, msg1,Toast.LENGTH_SHORT).show();
						listNumber.clear();
						click = "";
					}
					else{
						myDialog.dismissLoadingDialog();
						listNumber.clear();
						click = "";
					}
					// Stopping the timer lets the next digit press start a new 2-second window.
					if(timer != null){
						stopTimer();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					listNumber.clear();
					click = "";
					stopTimer();
					Toast.makeText(RedBoxActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				} 
			}else{
				myDialog.dismissLoadingDialog();
				listNumber.clear();
				click = "";
				stopTimer();
				Toast.makeText(RedBoxActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 删除遥控器任务
	 * */
	public class RedDelTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("irId", mIrId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey,jsonObject+"");
			System.out.println("s3DES" + s3DES);
			try {
				result = urlTool.getString(arg0[0],sName,s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success, removes the row at mPosition. If the deleted remote was the current one,
			// the selection is cleared in memory and in preferences, so sends stay blocked until
			// another remote is picked. A result other than "true" or "false" does nothing.
			if(result != null && result.trim().length() != 0){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if(sResult.equals("true")){
						listitem.remove(mPosition);
						adapter.notifyDataSetChanged();
						if(mIrId.equals(sIrId)){
							sIrId = "";
							sIrName = "";
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("RedBoxId");
							editor.remove("RedBoxName");
							editor.commit();
						}
						Toast.makeText(RedBoxActivity.this, msg,Toast.LENGTH_SHORT).show();
					}else if(sResult.equals("false")){
						Toast.makeText(RedBoxActivity.this, msg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedBoxActivity.this, "数据请求失败",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(RedBoxActivity.this, "数据请求失败",Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
	/**
	 * tVolume shows the hold counter. timerLong and timerTaskLong drive a repeating 500 ms tick,
	 * and iTimeLong counts the ticks since the press; it is incremented on the timer thread.
	 */
	private TextView tVolume;
	private TimerTask timerTaskLong;
	private Timer timerLong;
	private int iTimeLong = 0;
	
	/**
	 * Runs once per tick on the UI thread and shows the prefix and count, such as "+3".
	 */
	private Handler handlerLong = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			tVolume.setText(s + iTimeLong);
			tVolume.setTextColor(getResources().getColor(R.color.redvolumetext));
		};
	};
	
	/**
	 * Nulls both fields because a cancelled Timer or TimerTask cannot be scheduled again; the next
	 * press creates fresh ones.
	 */
	private void stopTimerLong(){   
        if(timerLong != null){
        	timerLong.cancel();
        	timerLong = null;
        }
        if(timerTaskLong != null)   
        {   
        	timerTaskLong.cancel();
        	timerTaskLong = null;
        }   
    } 
	/**
	 * The first tick runs at once and then one runs every 500 ms, so the count grows by 2 per
	 * second of holding.
	 */
	private void startTimerLong(){   
        if(timerLong == null){   
        	timerLong = new Timer();
        }   
       if(timerTaskLong == null)   
        {   
        	timerTaskLong = new TimerTask() {   
	            public void run(){
	            	iTimeLong += 1;
	            	handlerLong.sendEmptyMessage(1);
	            }   
            };    
        }   
       if(timerLong != null && timerTaskLong != null){
    	   timerLong.schedule(timerTaskLong, 0, 500);
       }
    }
	
	/**
	 * Stops the digit timer so a pending batch does not fire after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}
	
	/**
	 * For request code 0 with RESULT_OK, takes irId and irName from the result extras, shows the
	 * name, and stores both under irIdBox and irNameBox.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0 && resultCode == Activity.RESULT_OK){
			sIrId = data.getExtras().getString("irId");
			sIrName = data.getExtras().getString("irName");
			System.out.println("====" + sIrId + sIrName);
			tName.setText(sIrName);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("irIdBox", sIrId);
			editor.putString("irNameBox", sIrName);
			editor.commit();
		}
	}
}
