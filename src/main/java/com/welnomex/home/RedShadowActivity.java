/*
 * Remote-control screen for infrared devices of type "5". Each button press becomes a numeric key
 * code that is sent, encrypted with 3DES under the stored key, to an operate endpoint while a
 * spinner dialog shows. The settings icon opens a popup and posts handler message 1, which fetches
 * the user's remotes. The decrypted list is filtered to type "5", shown through MyAdapter,
 * selected by a tap (saved as RedShadowId/RedShadowName) and deleted by a confirmed long press.
 * sIrId, listitem, mIrId and mPosition are the state shared between the click handlers and the
 * three AsyncTasks.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedShadowActivity extends Activity implements OnClickListener {

	/**
	 * Preferences file "S", which holds the credentials (name, key, userId) and the saved remote
	 * selection that init restores.
	 */
	private SharedPreferences preferences;// 获取id和name
	private SharedPreferences preferencesRed;
	/**
	 * Id of the selected remote; an empty string means none, and onClick then refuses to send. It
	 * is set by init, onActivityResult and a list tap, and cleared by RedDelTask when the selected
	 * remote is deleted.
	 */
	private String sIrId = "";
	private String sIrName = "";
	/**
	 * Key code picked by the latest onClick, read later by RedControlTask on its background
	 * thread.
	 */
	private String click = "";
	private String sHostId = "";
	/**
	 * Loading dialog from showdialog; RedControlTask.onPostExecute dismisses it, so showdialog
	 * must run before that task is executed.
	 */
	private Dialog dialog;
	private String sName;
	/**
	 * 3DES key that encrypts every request body and decrypts the list response content.
	 */
	private String sKey;
	private String sUserId;
	private String s3DES;

	private UrlTool urlTool = new UrlTool();// 创建网络请求对象
	/**
	 * Every remote from the last list response, of all types, in response order.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Holds only the entries whose irType is "5"; the adapter and the tap and long-press positions
	 * all index this list, not list.
	 */
	private List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();// 判断是否为红外设备
	private MyAdapter adapter;
	/**
	 * Position and id of the long-pressed entry, stored before the confirm dialog so that
	 * RedDelTask can read them.
	 */
	private int mPosition = 0;
	private String mIrId = "";

	private ImageView iNext, iPrevious, iSearch, iMouse, iZoomIn, iZoomOut,
			iUp, iDown, iLeft, iRight, iBack, iPower, bSet;
	private CheckBox c0, c1, c2, c3, c4, c5, c6, c7, c8, c9, cExit, cMenu;
	private Button bOk;
	private TextView tName;

	ListView listView;
	PopupWindow popupWindow;
	View vFoot, vPop;
	/**
	 * Screen width and height in pixels; the popup takes a third of each, so a 1080x1920 screen
	 * gives a 360x640 popup.
	 */
	int x, y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_redshadow);

		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Read before init because init sizes the popup from x and y.
		x = windowManager.getDefaultDisplay().getWidth();
		y = windowManager.getDefaultDisplay().getHeight();

		init();

	}

	/**
	 * Restores the saved selection and credentials, binds views, builds the popup and registers
	 * listeners; it needs the content view already set for findViewById to succeed.
	 */
	private void init() {
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		// An empty default means no remote was saved, so key presses show the choose-a-remote
		// toast until one is picked.
		sIrId = preferences.getString("RedShadowId", "");
		sIrName = preferences.getString("RedShadowName", "");
		sHostId = preferences.getString("hostId", null);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);

		tName = (TextView) findViewById(R.id.shadow_textName);
		// Keeps the layout's default label unless a name was saved.
		if (!sIrName.equals("")) {
			tName.setText(sIrName);
		}
		iNext = (ImageView) findViewById(R.id.imageView_red_shadow_next);
		iPrevious = (ImageView) findViewById(R.id.imageView_red_shadow_previous);
		iSearch = (ImageView) findViewById(R.id.imageView_shadow_search);
		iMouse = (ImageView) findViewById(R.id.imageView_shadow_mouse);
		iZoomIn = (ImageView) findViewById(R.id.imageView_shadow_ZoomIn);
		iZoomOut = (ImageView) findViewById(R.id.imageView_shadow_ZoonOut);
		iUp = (ImageView) findViewById(R.id.imageView_home_red_shadow_up);
		iDown = (ImageView) findViewById(R.id.imageView_home_red_shadow_down);
		iLeft = (ImageView) findViewById(R.id.imageView_home_red_shadow_left);
		iRight = (ImageView) findViewById(R.id.imageView_home_red_shadow_right);
		iBack = (ImageView) findViewById(R.id.redshadow_back);
		iPower = (ImageView) findViewById(R.id.imageView_shadow_power);
		bOk = (Button) findViewById(R.id.button_shadow_ok);
		c0 = (CheckBox) findViewById(R.id.checkBox_shadow_box0);
		c1 = (CheckBox) findViewById(R.id.checkBox_shadow_box1);
		c2 = (CheckBox) findViewById(R.id.checkBox_shadow_box2);
		c3 = (CheckBox) findViewById(R.id.checkBox_shadow_box3);
		c4 = (CheckBox) findViewById(R.id.checkBox_shadow_box4);
		c5 = (CheckBox) findViewById(R.id.checkBox_shadow_box5);
		c6 = (CheckBox) findViewById(R.id.checkBox_shadow_box6);
		c7 = (CheckBox) findViewById(R.id.checkBox_shadow_box7);
		c8 = (CheckBox) findViewById(R.id.checkBox_shadow_box8);
		c9 = (CheckBox) findViewById(R.id.checkBox_shadow_box9);
		cExit = (CheckBox) findViewById(R.id.checkBox_shadow_exit);
		cMenu = (CheckBox) findViewById(R.id.checkBox_shadow_menu);

		// The popup content is inflated once and reused; each list load only gives listView a new
		// adapter.
		vPop = getLayoutInflater().inflate(R.layout.popwindow_reddevicelist,
				null);
		LinearLayout lAdd = (LinearLayout) vPop
				.findViewById(R.id.linearlayout_reddevice_add);
		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);
		popupWindow = new PopupWindow(vPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// The background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(x / 3);
		popupWindow.setHeight(y / 3);

		lAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started with startActivity, not for a result, so returning from the add screen
				// does not pass through onActivityResult.
				Intent intent = new Intent(RedShadowActivity.this,
						HomeSetAddRedActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		bSet = (ImageView) findViewById(R.id.button_redshadowset);

		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		bSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the popup; every opening posts message 1, which clears and refetches the
				// remotes, so the list is reloaded on each open.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
					handler.sendEmptyMessage(1);

				}

			}
		});

		// All keys share this activity's onClick, which turns the view id into a key code.
		c0.setOnClickListener(this);
		c1.setOnClickListener(this);
		c2.setOnClickListener(this);
		c3.setOnClickListener(this);
		c4.setOnClickListener(this);
		c5.setOnClickListener(this);
		c6.setOnClickListener(this);
		c7.setOnClickListener(this);
		c8.setOnClickListener(this);
		c9.setOnClickListener(this);
		cExit.setOnClickListener(this);
		cMenu.setOnClickListener(this);

		iSearch.setOnClickListener(this);
		iMouse.setOnClickListener(this);
		iZoomIn.setOnClickListener(this);
		iZoomOut.setOnClickListener(this);
		iNext.setOnClickListener(this);
		iPrevious.setOnClickListener(this);
		iUp.setOnClickListener(this);
		iDown.setOnClickListener(this);
		iLeft.setOnClickListener(this);
		iRight.setOnClickListener(this);
		bOk.setOnClickListener(this);
		iPower.setOnClickListener(this);

	}

	/**
	 * 返回上一界面获取到的设备id和name
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled; the extras irId and irName replace the
		// current selection and label.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			sIrId = data.getExtras().getString("irId");
			sIrName = data.getExtras().getString("irName");
			System.out.println("====" + sIrId + sIrName);
			tName.setText(sIrName);

			Editor editor = preferences.edit();
			editor.putString("irIdShadow", sIrId);
			editor.putString("irNameShadow", sIrName);
			editor.commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Stays empty for a view id with no mapping, which leads to the unsupported-key toast.
		// Digits 1 to 9 map to "9" to "17" and 0 to "18"; for example, the 3 box gives "11".
		// Arrows map to "21" to "24".
		String sClick = "";
		switch (v.getId()) {
		case R.id.imageView_shadow_power:
			sClick = "1";
			break;
		case R.id.imageView_shadow_search:
			sClick = "2";
			break;

		case R.id.imageView_shadow_mouse:
			sClick = "3";
			break;

		case R.id.imageView_shadow_ZoomIn:
			sClick = "4";
			break;

		case R.id.imageView_shadow_ZoonOut:
			sClick = "5";
			break;

		case R.id.imageView_home_red_shadow_up:
			sClick = "21";
			break;
		case R.id.imageView_home_red_shadow_left:
			sClick = "23";
			break;
		case R.id.imageView_home_red_shadow_right:
			sClick = "24";
			break;
		case R.id.imageView_home_red_shadow_down:
			sClick = "22";
			break;

		case R.id.button_shadow_ok:
			sClick = "6";
			break;

		case R.id.imageView_red_shadow_next:
			sClick = "8";
			break;

		case R.id.imageView_red_shadow_previous:
			sClick = "7";
			break;

		case R.id.checkBox_shadow_box1:
			sClick = "9";
			break;
		case R.id.checkBox_shadow_box2:
			sClick = "10";
			break;
		case R.id.checkBox_shadow_box3:
			sClick = "11";
			break;
		case R.id.checkBox_shadow_box4:
			sClick = "12";
			break;
		case R.id.checkBox_shadow_box5:
			sClick = "13";
			break;
		case R.id.checkBox_shadow_box6:
			sClick = "14";
			break;
		case R.id.checkBox_shadow_box7:
			sClick = "15";
			break;
		case R.id.checkBox_shadow_box8:
			sClick = "16";
			break;
		case R.id.checkBox_shadow_box9:
			sClick = "17";
			break;
		case R.id.checkBox_shadow_box0:
			sClick = "18";
			break;
		case R.id.checkBox_shadow_menu:
			sClick = "19";
			break;
		case R.id.checkBox_shadow_exit:
			sClick = "20";
			break;

		default:
			break;
		}

		// The selection is checked before the key code, so without a remote every press shows the
		// choose-remote toast.
		if (sIrId.equals("")) {
			Toast.makeText(RedShadowActivity.this, "请先选择遥控器设备",
					Toast.LENGTH_SHORT).show();
		} else if (sClick.equals("")) {
			Toast.makeText(RedShadowActivity.this, "按键功能不支持",
					Toast.LENGTH_SHORT).show();
		} else {
			// The key goes into a field for the background task, and the dialog is shown before
			// execute so onPostExecute has a dialog to dismiss.
			click = sClick;
			showdialog();
			RedControlTask controlTask = new RedControlTask();
			// The address passed here is not read; doInBackground posts to its own fixed endpoint.
			controlTask
					.execute(new String[] { "http://home-server.example/app/interface/ir/operate" });
		}

	}

	/**
	 * 控制红外设备
	 */
	public class RedControlTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Credentials are re-read on every press, so values changed in preferences after init
			// are used.
			sName = preferences.getString("name", null);
			sKey = preferences.getString("key", null);
			sUserId = preferences.getString("userId", null);
			System.out.println(sName + sUserId + "@");
			// The body carries the selected id, the key code, userId, a fixed irType "5" and
			// keyStatus "1"; its JSON text is encrypted with sKey and sent together with sName.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("irId", sIrId);
			map.put("keyName", click);
			map.put("userId", sUserId);
			map.put("irType", "5");
			map.put("keyStatus", "1");
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			// Stays empty if the request throws, which onPostExecute reports as a timeout.
			String result = "";
			try {
				result = urlTool.getString(
						"http://home-server.example/app/interface/ir/operate",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println(result);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or blank reply, including one from a failed request, is shown as a connection
			// timeout.
			if (result == null || result.trim().length() == 0) {
				dialog.dismiss();
				Toast.makeText(RedShadowActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing result or msg key throws JSONException, which the catch below
					// turns into a failure toast.
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						dialog.dismiss();
						Toast.makeText(RedShadowActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						dialog.dismiss();
						Toast.makeText(RedShadowActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(RedShadowActivity.this, "数据请求失败",
							Toast.LENGTH_SHORT).show();

				}
			}

		}

	}

	/**
	 * Builds a fresh transparent loading dialog on each call and replaces the field; the linear
	 * interpolator keeps the spinner rotating at constant speed.
	 */
	public void showdialog() {
		// 创建一个dialog.Transparent是对话框透明。这个有style文件夹中的
		dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);// 加载loading布局
		// 显示出来
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);// 加载旋转动画
		LinearInterpolator lin = new LinearInterpolator();

		animation.setInterpolator(lin);
		// 设置显示文本
		TextView tv = (TextView) dialog.findViewById(R.id.textView_loading);
		tv.setText("请稍候...");
		// 播放动画
		ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(animation);
	}

	// 用于查询该用户下的所有遥控器
	public class RedDeviceListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// The list request sends only userId, encrypted the same way as control requests.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			String result ="";
			try {
				result = urlTool
						.getString(
								"http://home-server.example/app/interface/ir/list",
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
				Toast.makeText(RedShadowActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {

					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("content");
					// An empty content string means there is nothing to decrypt, so the resource
					// toast is shown instead.
					if (content.equals("")) {
						Toast.makeText(RedShadowActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();

					} else {
						// The content field is a 3DES-encrypted JSON array, decrypted with the
						// same key used for requests.
						String sResult = ThreeDesTools
								.decryptMode(sKey, content);
						System.out.println(sResult);
						// A length of 2 or less covers "[]", an empty array, which leads to the
						// no-remotes toast.
						if (sResult.trim().length() > 2) {

							JSONArray array = new JSONArray(sResult);
							// Both lists are cleared again before refilling, so repeated loads do
							// not duplicate entries.
							list.clear();
							listitem.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// For an array whose types are 5, 3 and 5, list ends with 3 maps and
							// listitem with 2, so the popup shows two rows.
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
								// list.get(i) is the map just added, because list was cleared and
								// gets exactly one entry per iteration.
								if (list.get(i).get("irType").equals("5")) {// irType 为 5 时才加入本界面的列表
									String sIrName = list.get(i).get("irName");
									String sDevId = list.get(i).get("devId");
									String sIrId = list.get(i).get("id");// 获取id
									System.out.println("!!!!" + sIrName + sDevId);
									Map<String, String> mapItem = new HashMap<String, String>();// 将获取到的红外设备加入到listitem中
									mapItem.put("irName", sIrName);
									mapItem.put("devId", sDevId);
									mapItem.put("id", sIrId);
									listitem.add(mapItem);
								}
							}
							System.out.println(listitem);
							// A new adapter is bound to listitem on every successful load.
							adapter = new MyAdapter(RedShadowActivity.this,
									listitem);
							listView.setAdapter(adapter);
							// 点击时将设备的名称赋给tName.
							listView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									String sName = listitem.get(position).get(
											"irName");
									String sIrId = listitem.get(position).get(
											"id");
									// The local sIrId shadows the field, so the field is assigned
									// explicitly. It is saved under the keys init reads, so the
									// choice survives a restart.
									RedShadowActivity.this.sIrId = sIrId;
									preferences.edit().putString("RedShadowName", sName).putString("RedShadowId", sIrId).commit();
									tName.setText(sName);
									popupWindow.dismiss();
								}
							});
							// 长按将删除该遥控器
							listView.setOnItemLongClickListener(new OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									// The position indexes listitem, matching the adapter's rows.
									String id = listitem.get(position).get("id");// 获取要删除的遥控器id
									mIrId = id;
									mPosition = position;// 转换为全局变量
									// The dialog is shown before its content is replaced, and the
									// custom layout's buttons are looked up afterwards.
									final AlertDialog alertDialog = new AlertDialog.Builder(
											RedShadowActivity.this).show();
									alertDialog
											.setContentView(R.layout.dialog_update);
									Button bComfirm = (Button) alertDialog
											.findViewById(R.id.button_homeset_update_comfirm);
									Button bCancel = (Button) alertDialog
											.findViewById(R.id.button_homeset_update_cancel);
									TextView tContent = (TextView) alertDialog
											.findViewById(R.id.textView_homeset_update);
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
											// Deletion uses mIrId and mPosition as stored by this
											// long press.
											alertDialog.dismiss();
											RedDelTask delTask = new RedDelTask();
											delTask.execute(new String[] { "http://home-server.example/app/interface/ir/delete" });
										}
									});

									// Returning true consumes the long press, so no item click
									// follows it.
									return true;
								}
							});
						} else {
							Toast.makeText(RedShadowActivity.this, "该主机下没有遥控器设备",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedShadowActivity.this, "数据请求失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	// 删除遥控器
	public class RedDelTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// The delete request carries userId and the long-pressed remote's id.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			map.put("irId", mIrId);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			String result = "";
			try {
				result = urlTool
						.getString(
								"http://home-server.example/app/interface/ir/delete",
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
				Toast.makeText(RedShadowActivity.this, "数据请求失败",
						Toast.LENGTH_SHORT).show();
			} else {
				try {

					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						// Only listitem loses the row; list keeps the entry until the next load.
						listitem.remove(mPosition);// 数据更新
						adapter.notifyDataSetChanged();
						// If the deleted remote was the selected one, the selection is cleared in
						// memory and in preferences, so later presses ask for a remote again.
						if (mIrId.equals(sIrId)) {
							sIrId = "";
							Editor editor = preferences.edit();
							editor.remove("RedShadowId");
							editor.remove("RedShadowName");
							editor.commit();
						}
						Toast.makeText(RedShadowActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(RedShadowActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedShadowActivity.this, "数据请求失败",
							Toast.LENGTH_SHORT).show();

				}

			}
		}

	}

	/**
	 * Created as a field on the main thread, so messages are handled on the UI thread. Message 1
	 * empties both lists and refreshes any adapter, so old rows vanish while the new request runs;
	 * other values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				list.clear();
				listitem.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				RedDeviceListTask deviceListTask = new RedDeviceListTask();
				deviceListTask
						.execute(new String[] { "http://home-server.example/app/interface/ir/list" });
			}
		};
	};

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView iDel;
		TextView tName;
	}

	public class MyAdapter extends BaseAdapter {

		private List<Map<String, String>> listdata;
		private Context context;
		/**
		 * One holder field is shared across getView calls, and each call reassigns it before use.
		 */
		private ViewHolder holder;

		public MyAdapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a new row must be inflated; otherwise the recycled row's
			// cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_device_item, null);

				holder.tName = (TextView) convertView
						.findViewById(R.id.textView_device_item);
				holder.iDel = (ImageView) convertView
						.findViewById(R.id.imageView_device_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String sDevId = listdata.get(position).get("devId");
			String sIrName = listdata.get(position).get("irName");
			System.out.println("===============aaaaaaa" + sDevId);
			System.out.println("===============bbbbbb" + sIrName);
			// Only the name is shown; the delete image is looked up but gets no listener here.
			holder.tName.setText(sIrName);// 将遥控器名称显示在该控件上

			return convertView;
		}

	}

}
