/*
 * Remote-control screen for the selected infrared audio device: each button or digit box maps to a
 * key code string, which is encrypted with the stored key and posted to a service, and the reply's
 * message is shown as a toast. The selected device id and name live in the "S" shared preferences.
 * They are loaded in init, replaced by tapping an entry in the drop-down list, and cleared when
 * that device is deleted. Opening the settings pop-up sends message 1 to the handler, which starts
 * the list task; that task fills the adapter and wires the tap and long-press handlers, and a
 * confirmed long-press starts the delete task. All three tasks build a map, turn it into JSON,
 * encrypt it, send it with the stored name, and parse the reply on the UI thread.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.welnomex.tool.IdUtil;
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

public class RedAudioActivity extends Activity implements OnClickListener  {
   
	private IdUtil idUtil;
	private SharedPreferences preferences;
	/**
	 * Id of the chosen device; while it is empty, onClick refuses every key press.
	 */
	private String sIrId = "";
	private String sIrName = "";
	private String sName;
	private String sKey;
	private String sUserId;
	/**
	 * Key code of the last press, set in onClick just before RedControlTask starts and read by
	 * that task's doInBackground.
	 */
	private String click = "";
	private UrlTool urlTool = new UrlTool();
	private MyAdapter adapter;
	/**
	 * Together with mIrId, records the long-pressed entry; RedDelTask reads both, so they must
	 * still match listitem when it finishes.
	 */
	private int mPosition = 0;
	private String mIrId = "";
	
	private MyDialog myDialog;
	PopupWindow popupWindow;
	View vPop;
	ListView listView;
	/**
	 * Screen width and height in pixels, used to size the pop-up.
	 */
	int x;
	int y;
	
	private ImageView iBack,iPower,iNoVolume,iMenu,iPre,iNext,iVolUp,iVolDown,iSet;
	private Button bPlay;
	private CheckBox c1,c2,c3,c4,c5,c6,c7,c8,c9,c0;
	private TextView tTitle;
	
	/**
	 * list holds every parsed device, listitem only those whose irType is "8"; listitem is the one
	 * the adapter shows and the one tap, long-press and delete index into.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> listitem = new ArrayList<Map<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_redaudio);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Measured before init, because init sizes the pop-up from x and y.
        x = windowManager.getDefaultDisplay().getWidth();
        y = windowManager.getDefaultDisplay().getHeight();
		
		// init must run first: listener attaches handlers to the views that init looks up.
		init();
		listener();
	}
	
	private void init(){
		myDialog =new MyDialog(this);
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		sIrId = preferences.getString("RedAudioId", "");
		sIrName = preferences.getString("RedAudioName", "");
		// Login values default to null when absent and are passed unchanged to every request.
		sName = preferences.getString("name", null);
        sKey = preferences.getString("key", null);
        sUserId = preferences.getString("userId", null);
		idUtil = new IdUtil(this);
		
		iBack = idUtil.imageViewId(R.id.redaudio_back);
		iSet = idUtil.imageViewId(R.id.button_redaudioset);
		tTitle = idUtil.textViewId(R.id.audio_textName);
		// With no stored name, the title keeps the layout's own text.
		if(!sIrName.equals("")){
			tTitle.setText(sIrName);
		}
		
		iPower = idUtil.imageViewId(R.id.imageView_audio_power);
		iNoVolume = idUtil.imageViewId(R.id.imageView_audio_volmiss);
		iMenu = idUtil.imageViewId(R.id.imageView_audio_menu);
		iPre = idUtil.imageViewId(R.id.imageView_home_red_audio_previous);
		iNext = idUtil.imageViewId(R.id.imageView_home_red_audio_next);
		iVolUp = idUtil.imageViewId(R.id.imageView_home_red_audio_volumeup);
		iVolDown = idUtil.imageViewId(R.id.imageView_home_red_audio_volumedown);
		
		bPlay = idUtil.buttonId(R.id.button_redaudio_playorpause);
		
		c1 = idUtil.checkBoxId(R.id.checkBox_audio1);
		c2 = idUtil.checkBoxId(R.id.checkBox_audio2);
		c3 = idUtil.checkBoxId(R.id.checkBox_audio3);
		c4 = idUtil.checkBoxId(R.id.checkBox_audio4);
		c5 = idUtil.checkBoxId(R.id.checkBox_audio5);
		c6 = idUtil.checkBoxId(R.id.checkBox_audio6);
		c7 = idUtil.checkBoxId(R.id.checkBox_audio7);
		c8 = idUtil.checkBoxId(R.id.checkBox_audio8);
		c9 = idUtil.checkBoxId(R.id.checkBox_audio9);
		c0 = idUtil.checkBoxId(R.id.checkBox_audio0);
		
		iBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RedAudioActivity.this.finish();
			}
		});
		iSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popupWindow is assigned further down in this method; this works because a click
				// can only arrive after init has returned.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{					
					popupWindow.showAsDropDown(v);
					// Each opening of the pop-up reloads the device list through the handler.
					handler.sendEmptyMessage(1);
				}
			}
		});
		
		vPop = getLayoutInflater().inflate(R.layout.popwindow_reddevicelist, null);
		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);
		LinearLayout lAdd = (LinearLayout) vPop.findViewById(R.id.linearlayout_reddevice_add);
		popupWindow = new PopupWindow(vPop,LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT,true);
        popupWindow.setFocusable(true);
        //调用dismiss方法时消失与返回键，按系统会有要求
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.setOutsideTouchable(true);
        // For example, a 1080 by 1920 screen gives a pop-up of 360 by 640 pixels.
        popupWindow.setWidth(x/3);
        popupWindow.setHeight(y/3);
        
        lAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedAudioActivity.this,HomeSetAddRedActivity.class);
				startActivity(intent);
				// The newly added device appears the next time the pop-up is opened, since that is
				// when the list is fetched.
				popupWindow.dismiss();
			}
		});
	}
	
	private void listener(){
		iPower.setOnClickListener(this);
		iNoVolume.setOnClickListener(this);
		iMenu.setOnClickListener(this);
		iPre.setOnClickListener(this);
		iNext.setOnClickListener(this);
		iVolUp.setOnClickListener(this);
		iVolDown.setOnClickListener(this);
		
		bPlay.setOnClickListener(this);
		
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
	}

	@Override
	public void onClick(View v) {
		// Stays empty for any view not named in the switch, which leads to the "not supported"
		// toast below.
		String sClick = "";
		// For example, tapping checkBox_audio3 gives "6", and the play/pause button gives "18".
		switch (v.getId()) {
		case R.id.imageView_audio_power:
			sClick = "1";
			break;
		case R.id.imageView_audio_volmiss:
			sClick = "2";
			break;
		case R.id.imageView_audio_menu:
			sClick = "3";
			break;
		case R.id.imageView_home_red_audio_volumeup:
			sClick = "14";
			break;
		case R.id.imageView_home_red_audio_previous:
			sClick = "16";
			break;
		case R.id.imageView_home_red_audio_next:
			sClick = "17";
			break;
		case R.id.imageView_home_red_audio_volumedown:
			sClick = "15";
			break;
			
		case R.id.button_redaudio_playorpause:
			sClick = "18";
			break;
			
		case R.id.checkBox_audio1:
			sClick = "4";
			break;
		case R.id.checkBox_audio2:
			sClick = "5";
			break;
		case R.id.checkBox_audio3:
			sClick = "6";
			break;
		case R.id.checkBox_audio4:
			sClick = "7";
			break;
		case R.id.checkBox_audio5:
			sClick = "8";
			break;
		case R.id.checkBox_audio6:
			sClick = "9";
			break;
		case R.id.checkBox_audio7:
			sClick = "10";
			break;
		case R.id.checkBox_audio8:
			sClick = "11";
			break;
		case R.id.checkBox_audio9:
			sClick = "12";
			break;
		case R.id.checkBox_audio0:
			sClick = "13";
			break;
		default:
			break;
		}
		// The device check comes first, so with nothing selected every press gets the
		// select-device toast, even an unsupported one.
		if(sIrId.equals("")){
			Toast.makeText(this, "请先选择遥控器设备", Toast.LENGTH_SHORT).show();
		}else{
			if(sClick.equals("")){
				Toast.makeText(this, "按键功能不支持", Toast.LENGTH_SHORT).show();
			}else{
				// Stored in the field because doInBackground takes no key argument and reads click
				// instead.
				click = sClick;
				new RedControlTask().execute("http://ir-service.example/app/interface/ir/operate");
			}
		}
	}
	/**
	 * Sends one key press for the selected device and reports the service's message.
	 */
	public class RedControlTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog opened here is dismissed in every branch of onPostExecute.
			myDialog.showLoadingDialog();
		}
		
		@Override
        protected String doInBackground(String... params) {
			
			String result = "";
			 Map<String, Object> map = new HashMap<String, Object>();
	         map.put("irId", sIrId);
	         map.put("keyName", click);
	         map.put("userId", sUserId);
	         // "8" is the same type value the list task keeps; keyStatus "1" is sent on every
	         // press.
	         map.put("irType", "8");
	         map.put("keyStatus", "1");

	         System.out.println(map);
	         JSONObject jsonObject = new JSONObject(map);
	         System.out.println("jsonObject"+jsonObject);
	         // The JSON text is encrypted with the stored key, and only the encrypted string goes
	         // to urlTool with the stored name.
	         String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
	         System.out.println("s3DES"+s3DES);
	         
	         try {
	        	 // On an exception result stays "", and onPostExecute then shows the timeout
	        	 // toast.
	        	 result = urlTool.getString(params[0],sName, s3DES);
	         } catch (Exception e) {
	                e.printStackTrace();
	         }
	         System.out.println(result);
			return result;
		}
		
		@Override
	    protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            if(result!=null&&result.trim().length()!=0){
	            	try {
						JSONObject jsonObject = new JSONObject(result);
						// A reply missing "result" or "msg" throws JSONException and falls to the
						// request-failed toast.
						String sResult = jsonObject.getString("result");
						String msg = jsonObject.getString("msg");
						if(sResult.equals("true")){
							myDialog.dismissLoadingDialog();
							Toast.makeText(RedAudioActivity.this, msg, Toast.LENGTH_SHORT).show();
						}else if(sResult.equals("false")){
							myDialog.dismissLoadingDialog();
							Toast.makeText(RedAudioActivity.this, msg, Toast.LENGTH_SHORT).show();
						}else{
							myDialog.dismissLoadingDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myDialog.dismissLoadingDialog();
						Toast.makeText(RedAudioActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
					}
	            }else{
	            	myDialog.dismissLoadingDialog();
	            	Toast.makeText(RedAudioActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
	            }
	        	
	    }
	
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there, where the list task must be
	 * started.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				// Emptying both lists and notifying the old adapter clears stale entries from the
				// pop-up while the new list loads.
				list.clear();
				listitem.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				new RedDeviceListTask().execute("http://ir-service.example/app/interface/ir/list");
			}
		}
		
	};
	
/**
 * Fetches the user's devices, keeps only type "8" in listitem, and rebinds the pop-up list with
 * new tap and long-press handlers; unlike the control task it shows no loading dialog.
 */
public class RedDeviceListTask extends AsyncTask<String, Integer, String> {
		
		@Override
	    protected String doInBackground(String... params) {

			String result = "";
			 Map<String, Object> map = new HashMap<String, Object>();
	         map.put("userId", sUserId);
	         
	         System.out.println(map);
	         JSONObject jsonObject = new JSONObject(map);
	         System.out.println("jsonObject"+jsonObject);
	         String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
	         System.out.println("s3DES"+s3DES);
	         
	         try {
	        	 result = urlTool.getString(params[0],sName, s3DES);
	         } catch (Exception e) {
	                e.printStackTrace();
	         }
	         
			return result;
		}
		
		@Override
	    protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            if(result!=null&&result.trim().length()!=0){
	            	try {
						JSONObject jsonObject = new JSONObject(result);
						String content = jsonObject.getString("content");
						// An empty "content" shows a resource string toast, and the list stays
						// empty.
						if(content.equals("")){
							Toast.makeText(RedAudioActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
						}else{
							// The device array arrives encrypted inside "content" and is decrypted
							// with the same key used for requests.
							String sResult = ThreeDesTools.decryptMode(sKey, content);
							System.out.println(sResult);
							// A length of 2 or less is treated as no devices; for example "[]" has
							// length 2 and shows the no-devices toast.
							if(sResult.trim().length()>2){
								JSONArray array = new JSONArray(sResult);
								// Clearing list here means list.get(i) below is always the map
								// added in the same loop pass.
								list.clear();
								listitem.clear();
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
								for (int i = 0; i < array.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject json = array.getJSONObject(i);
									map.put("id", json.getString("id"));
									map.put("hostId", json.getString("hostId"));
									map.put("devId", json.getString("devId"));
									map.put("irName", json.getString("irName"));
									map.put("irType", json.getString("irType"));
									map.put("brand", json.getString("brand"));
									map.put("model", json.getString("model"));
									list.add(map);
									System.out.println(list);
									// Only entries whose irType is "8" reach listitem; the others
									// stay in list alone.
									if(list.get(i).get("irType").equals("8")){
										String sIrName = list.get(i).get("irName");
										String sDevId  = list.get(i).get("devId");
										String sIrId = list.get(i).get("id");
										System.out.println("!!!!"+sIrName+sDevId);
										Map<String, String> mapItem = new HashMap<String, String>();
										mapItem.put("irName", sIrName);
										mapItem.put("devId", sDevId);
										mapItem.put("id", sIrId);
										listitem.add(mapItem);
									}
									
								}
								System.out.println(listitem);
								// A new adapter is made on every load and bound to listitem
								// itself, so later removals show after notifyDataSetChanged.
								adapter = new MyAdapter(RedAudioActivity.this, listitem);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int position, long arg3) {
										// These locals shadow the fields: the field sIrId is
										// updated explicitly below, while the field sName used for
										// requests keeps its value.
										String sName = listitem.get(position).get("irName");
										String sIrId = listitem.get(position).get("id");
										Editor editor = preferences.edit();
										editor.putString("RedAudioName", sName);
										editor.putString("RedAudioId", sIrId);
										// commit writes synchronously, so init reads this choice
										// the next time the screen is created.
										editor.commit();
										tTitle.setText(sName);
										RedAudioActivity.this.sIrId = sIrId;
										popupWindow.dismiss();
									}
								});
								listView.setOnItemLongClickListener(new OnItemLongClickListener() {

									@Override
									public boolean onItemLongClick(
											AdapterView<?> arg0, View arg1,
											int position, long arg3) {
										String id = listitem.get(position).get("id");
										mIrId = id;
										mPosition = position;
										// The custom layout replaces the dialog's content after
										// show(), and the buttons and text are then looked up in
										// it.
										final AlertDialog alertDialog = new AlertDialog.Builder(RedAudioActivity.this).show();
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
												alertDialog.dismiss();
												// The delete task reads mIrId and mPosition, which
												// this long-press has just set.
												new RedDelTask().execute("http://ir-service.example/app/interface/ir/delete");
											}
										});
										// Returning true consumes the long press, so the tap
										// handler does not also select the device.
										return true;
									}
								});
							}else{
								Toast.makeText(RedAudioActivity.this, "该主机下没有遥控器设备", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RedAudioActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
					}
	            }else{
	            	Toast.makeText(RedAudioActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
	            }
	        	
	    }
	
	}
	
	/**
	 * Deletes the long-pressed device and drops it from the pop-up list when the service answers
	 * "true".
	 */
	public class RedDelTask extends AsyncTask<String, Integer, String> {
		
		
		@Override
	    protected String doInBackground(String... params) {
			String result = "";
			 Map<String, Object> map = new HashMap<String, Object>();
	         map.put("userId", sUserId);
	         // mIrId is the id captured by the last long-press, not the selected device.
	         map.put("irId", mIrId);
	         
	         System.out.println(map);
	         JSONObject jsonObject = new JSONObject(map);
	         System.out.println("jsonObject"+jsonObject);
	         String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
	         System.out.println("s3DES"+s3DES);
	         
	         try {
	        	 result = urlTool.getString(params[0],sName, s3DES);
	         } catch (Exception e) {
	                e.printStackTrace();
	         }

			return result;
		}
		
		@Override
	    protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            if(result!=null&&result.trim().length()!=0){
	            	try {
						JSONObject jsonObject = new JSONObject(result);
						String sResult = jsonObject.getString("result");
						String msg = jsonObject.getString("msg");
						if(sResult.equals("true")){
							// Removes the entry by the stored position from listitem only; list
							// keeps it until the next reload clears it.
							listitem.remove(mPosition);
							// If the deleted device was the selected one, the field and the stored
							// selection are cleared, so key presses ask for a new choice.
							if(mIrId.equals(sIrId)){
								sIrId = "";
								Editor editor = preferences.edit();
								editor.remove("RedAudioId");
								editor.remove("RedAudioName");
								editor.commit();
							}
							// adapter is set here, because a long-press can only come from a list
							// that the list task has bound to it.
							adapter.notifyDataSetChanged();
							Toast.makeText(RedAudioActivity.this, msg, Toast.LENGTH_SHORT).show();
						}else if(sResult.equals("false")){
							// Any result other than "true" or "false" gives no toast.
							Toast.makeText(RedAudioActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RedAudioActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
					}
	            }else{
	            	Toast.makeText(RedAudioActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
	            }
	        	
	    }
	
	}



	/**
	 * Shows one row per map in listdata, showing its irName and reusing row views through
	 * ViewHolder tags.
	 */
	public class MyAdapter extends BaseAdapter{

		/**
		 * One holder field serves all rows and is reassigned on each getView call, from a new
		 * inflate or from the recycled view's tag.
		 */
		private ViewHolder holder;
		private Context context;
		private List<Map<String, String>> listdata;
		
		public MyAdapter(Context context,List<Map<String, String>> listdata){
			this.context = context;
			this.listdata = listdata;
		}
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the map; callers here read listitem
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and tagged with its holder only when no recycled view is
			// supplied.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_device_item,null);
				holder.tName = (TextView) convertView.findViewById(R.id.textView_device_item);
				holder.iDel = (ImageView) convertView.findViewById(R.id.imageView_device_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String sDevId = listdata.get(position).get("devId");
			String sIrName = listdata.get(position).get("irName");
			System.out.println("==============="+"aaaaaaa"+sDevId);
			System.out.println("==============="+"bbbbbb"+sIrName);
			// Only the name is shown; iDel is looked up, but no listener is set on it here.
			holder.tName.setText(sIrName);
			return convertView;
		}
		
	}

	/**
	 * Caches a row's name and image views so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		TextView tName;
		ImageView iDel;
	}
}
