/*
 * Runs a remote-control screen that sends button presses to a selected infrared remote and manages
 * the list of remotes. init restores the selected remote and the request credentials from the "S"
 * preferences. Each control button maps to a key code that RedControlTask encrypts and posts while
 * a loading dialog shows. The settings button opens a popup whose rows RedDeviceListTask reloads
 * from the server, keeping only entries with irType "7". Tapping a row stores it as the selection;
 * long-pressing it confirms and runs RedDelTask, which drops the row and clears the selection if
 * that remote was deleted.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedWindActivity extends Activity implements OnClickListener {
	private Dialog dialog;
	/**
	 * Screen width and height in pixels, read in onCreate before init so the device popup can be
	 * sized from them.
	 */
	int x, y;

	private SharedPreferences preferences;
	private String sIrId = "";
	private String sIrName = "";
	/**
	 * Key code of the last button pressed; onClick sets it on the UI thread before RedControlTask
	 * reads it in the background, so it must be assigned before execute.
	 */
	private String click = "";
	
	View vPop, vFoot;
	PopupWindow popupWindow;
	ListView listView;
	
	ImageButton cSpeed, cBai;
	private String sHostId = "";
	private String sName, sKey, sUserId, s3DES;
	private UrlTool urlTool = new UrlTool();
	/**
	 * list holds every remote the server returns; listitem holds only the irType "7" subset and
	 * backs the popup, so ListView positions index listitem.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	private TextView tName;
	ImageView iTime, iBack, iPower,bSet;
	/**
	 * mPosition and mIrId record the long-pressed row and its id; RedDelTask reads both once the
	 * server answers.
	 */
	private int mPosition = 0;
	private String mIrId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_redwind);

		//获取屏幕宽高
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		x = wm.getDefaultDisplay().getWidth();
		y = wm.getDefaultDisplay().getHeight();

		init();
	}

	private void init() {

		preferences = getSharedPreferences("S", MODE_PRIVATE);
		// The stored selection defaults to "" so the equality checks in onClick and RedDelTask
		// work before any device is chosen, while the credentials default to null.
		sIrId = preferences.getString("RedWindId", "");
		sIrName = preferences.getString("RedWindName", "");
		sHostId = preferences.getString("hostId", null);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);

		tName = (TextView) findViewById(R.id.wind_textName);
		//设置默认值
		if(!sIrName.equals("")){
			tName.setText(sIrName);
		}
		iTime = (ImageView) findViewById(R.id.imageView_wind_timeset);
		iBack=(ImageView) findViewById(R.id.redwind_back);
		iPower=(ImageView) findViewById(R.id.imageView_wind_power);
		cSpeed=(ImageButton) findViewById(R.id.checkBox_windspeed);
		cBai=(ImageButton) findViewById(R.id.checkBox_windbai);
		bSet=(ImageView) findViewById(R.id.button_redwindset);

		// 选择设备
		vPop = getLayoutInflater().inflate(R.layout.popwindow_reddevicelist,null);
		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);
		LinearLayout lAdd = (LinearLayout) vPop.findViewById(R.id.linearlayout_reddevice_add);
		
		popupWindow = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		// The popup is focusable and has a background drawable alongside outside-touchable, so a
		// tap outside it or the back key dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		//设置弹出框的宽高(屏幕的1/3)
		popupWindow.setWidth(x / 3);
		popupWindow.setHeight(y / 3);
		
		lAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RedWindActivity.this, HomeSetAddRedActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		

		bSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
					// Every opening triggers a fresh reload through the handler, so the list shows
					// remotes added from the add screen.
					handler.sendEmptyMessage(1);

				}

			}
		});
		iBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iPower.setOnClickListener(this);
		cSpeed.setOnClickListener(this);
		cBai.setOnClickListener(this);
		iTime.setOnClickListener(this);
		
	}

	/**
	 * Runs on the thread that created the activity; what == 1 is the only message handled, and it
	 * restarts the device-list load.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {

				// Both lists are emptied and the adapter notified before the request, so stale
				// rows vanish while the fetch runs.
				list.clear();
				listitem.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				RedDeviceListTask task = new RedDeviceListTask();
				task.execute("http://home.example/api/interface/ir/list");

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK reloads. notifyDataSetChanged here redraws the
		// emptied list before the asynchronous load fills it again.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			listitem.clear();
			list.clear();

			RedDeviceListTask task = new RedDeviceListTask();
			task.execute("http://home.example/api/interface/ir/list");
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v) {
		String sClick = "";
		// Maps each button to the key code sent as keyName: power image "1", checkBox_windbai "2",
		// time-set image "3", checkBox_windspeed "4". Any other view leaves sClick empty.
		switch (v.getId()) {
		case R.id.imageView_wind_power:
			sClick = "1";
			break;
		case R.id.checkBox_windspeed:
			sClick = "4";
			break;
		case R.id.checkBox_windbai:
			sClick = "2";
			break;
		case R.id.imageView_wind_timeset:
			sClick = "3";
			break;
		}
		
		System.out.println();
		// A selected remote is required first. With one selected, an unmapped view shows an
		// unsupported-key toast instead of sending anything.
		if (sIrId.equals("")) {
			Toast.makeText(this, "请先选择遥控器设备", Toast.LENGTH_SHORT).show();
		} else if(sClick.equals("")){
			Toast.makeText(this, "按键功能不支持", Toast.LENGTH_SHORT).show();
		}else {
			click = sClick;
			// showdialog must run before the task starts, because onPostExecute dismisses the
			// dialog field that showdialog assigns.
			showdialog();
			RedControlTask task = new RedControlTask();
			task.execute("http://home.example/api/interface/ir/operate");
		}

	}

	public class RedControlTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// The body carries the selected remote id, the key code, the user id, a fixed irType
			// "7" and keyStatus "1". The serialized JSON is encrypted with the stored key and sent
			// with the stored name.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("irId", sIrId);
			map.put("keyName", click);
			map.put("userId", sUserId);
			map.put("irType", "7");
			map.put("keyStatus", "1");
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);

			String result = "";
			// Any exception leaves result as "", which onPostExecute reports as a timeout.
			try {
				result = urlTool.getString("http://home.example/api/interface/ir/operate", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A blank reply shows the timeout toast. Otherwise the server's msg is shown for
			// result "true" or "false". The loading dialog is dismissed in those cases and when
			// parsing throws a JSONException.
			if (result == null || result.trim().length() == 0) {
				dialog.dismiss();
				Toast.makeText(RedWindActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						dialog.dismiss();
						Toast.makeText(RedWindActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						dialog.dismiss();
						Toast.makeText(RedWindActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(RedWindActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	public void showdialog() {
		// A new loading dialog replaces the field on every call. The linear interpolator makes the
		// loading animation run at a constant rate.
		dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		loadingAnimation.setInterpolator(lin);
		TextView textView = (TextView) dialog.findViewById(R.id.textView_loading);
		textView.setText("请稍候...");
		ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(loadingAnimation);
	}

	// 获取设备列表
	public class RedDeviceListTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			String result = "";
			try {
				result = urlTool.getString("http://home.example/api/interface/ir/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(RedWindActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The remote list arrives as an encrypted string under "content". An empty
					// string shows the ToastRecode message.
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						Toast.makeText(RedWindActivity.this, R.string.ToastRecode,Toast.LENGTH_SHORT).show();
					} else {
						String sResult = ThreeDesTools.decryptMode(sKey, content);
						System.out.println(sResult);
						// A decrypted length of 2 or less covers an empty array. For example, "[]"
						// has length 2 and falls through to the no-devices toast.
						if (sResult.trim().length() > 2) {
							JSONArray jsonArray = new JSONArray(sResult);
							list.clear();
							listitem.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Because list was just cleared, list.get(i) is the map added in this
							// pass. Entries with irType "7" have their name, device id and id
							// copied into listitem.
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject json = jsonArray.getJSONObject(i);
								String sId = json.getString("id");
								String sHostId = json.getString("hostId");
								String sDevId = json.getString("devId");
								String sIrName = json.getString("irName");
								String sIrType = json.getString("irType");
								String sBrand = json.getString("brand");
								String sModel = json.getString("model");
								map.put("id", sId);
								map.put("hostId", sHostId);
								map.put("devId", sDevId);
								map.put("irName", sIrName);
								map.put("irType", sIrType);
								map.put("brand", sBrand);
								map.put("model", sModel);
								list.add(map);
								System.out.println(list);
								String s = list.get(i).get("irType");
								if (s.equals("7")) {
									String sIrNames = list.get(i).get("irName");
									String sDevIds = list.get(i).get("devId");
									String sIrIds = list.get(i).get("id");
									System.out.println("!!!!" + sIrNames + sDevIds);
									Map<String, String> mapItem = new HashMap<String, String>();
									mapItem.put("irName", sIrNames);
									mapItem.put("devId", sDevIds);
									mapItem.put("id", sIrIds);
									listitem.add(mapItem);
								}
							}
							System.out.println(listitem);
							// A new adapter is bound on each load, backed by listitem itself, so
							// later removals from listitem appear after notifyDataSetChanged.
							adapter = new MyAdapter(RedWindActivity.this, listitem);
							listView.setAdapter(adapter);
							// Picking a row saves its name and id under RedWindName and RedWindId,
							// so init restores the choice on the next launch. The row also becomes
							// the target of button presses at once.
							listView.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
											String sName = listitem.get(position).get("irName");
											String sId = listitem.get(position).get("id");
											/**
											 *   记录设备
											*/
											SharedPreferences.Editor editor = preferences.edit();
											editor.putString("RedWindName", sName);
											editor.putString("RedWindId", sId);
											editor.commit();
											tName.setText(sName);
											sIrId = sId;
											popupWindow.dismiss();

										}
									});
							listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

										@Override
										public boolean onItemLongClick(AdapterView<?> parent,View view, int position,long id) {
											String sId = listitem.get(position).get("id");
											mIrId = sId;
											// The row is recorded before the confirm dialog so
											// RedDelTask knows which id to delete and which row to
											// drop. Returning true consumes the long press so the
											// item click does not also select the row.
											mPosition = position;
											// This local dialog is separate from the loading
											// dialog held in the field.
											final AlertDialog dialog = new AlertDialog.Builder(RedWindActivity.this).show();
											dialog.setContentView(R.layout.dialog_update);
											Button bComfirm = (Button) dialog.findViewById(R.id.button_homeset_update_comfirm);
											Button bCancel = (Button) dialog.findViewById(R.id.button_homeset_update_cancel);
											TextView tContent = (TextView) dialog.findViewById(R.id.textView_homeset_update);
											tContent.setText("确定删除该遥控器?");
											tContent.setGravity(Gravity.CENTER);
											bCancel.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
											bComfirm.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															dialog.dismiss();
															RedDelTask task = new RedDelTask();
															task.execute("http://home.example/api/interface/ir/delete");
														}
													});
											return true;
										}
									});

						} else {
							Toast.makeText(RedWindActivity.this,"该主机下没有遥控器设备", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedWindActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	// ListView 适配器
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listdata;
		private ViewHolder holder;

		public MyAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			this.listdata = list;
		}

		@Override
		public int getCount() {
			// The row count follows the bound list, so the popup grows and shrinks with listitem.
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position rather than the map; row data is read from the bound
			// list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflated rows are reused through the ViewHolder kept in their tag, so findViewById
			// runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_device_item, null);

				holder.tName = (TextView) convertView.findViewById(R.id.textView_device_item);
				holder.iDel = (ImageView) convertView.findViewById(R.id.imageView_device_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String sDevId = listdata.get(position).get("devId");
			String sIrName = listdata.get(position).get("irName");
			System.out.println("===============aaaaaaa" + sDevId);
			System.out.println("===============bbbbbb" + sIrName);
			holder.tName.setText(sIrName);

			return convertView;
		}

	}

	public class ViewHolder {
		TextView tName;
		ImageView iDel;
	}
	
	

	// 删除
	public class RedDelTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			Map<String, Object> map = new HashMap<String, Object>();
			// Deletes the remote whose id the long press stored in mIrId, encrypted the same way
			// as the other requests.
			map.put("userId", sUserId);
			map.put("irId", mIrId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);

			String result = "";
			try {
				result = urlTool.getString("http://home.example/api/interface/ir/delete", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(RedWindActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");

					// On success the row at mPosition is removed. If the deleted remote was the
					// selected one, the in-memory and stored selection are cleared, so button
					// presses ask for a remote again.
					if (sResult.equals("true")) {

						listitem.remove(mPosition);
						adapter.notifyDataSetChanged();
						if (mIrId.equals(sIrId)) {
							sIrId = "";
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("RedWindId");
							editor.remove("RedWindName");
							editor.commit();
						}
						Toast.makeText(RedWindActivity.this, msg,Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(RedWindActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedWindActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
