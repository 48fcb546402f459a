/*
 * Shows a TV remote screen that maps each button to a key code string and posts it, with the
 * selected remote's id and the user id, as an encrypted JSON request through RedControlTask. The
 * selected remote comes from SharedPreferences at start-up and can be replaced from a popup list,
 * which RedDeviceListTask reloads from the server each time the settings button opens it; a long
 * press on a list entry asks for confirmation and then RedDelTask deletes that remote. Digit keys
 * are buffered in listNumber and sent together when a two-second one-shot timer fires. Holding a
 * volume key runs a 500 ms repeating timer that counts and shows the hold length. The tasks read
 * shared fields instead of parameters, so click, keyStatus and mIrId must be set before a task is
 * started.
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
 * Acts as the single click listener for most remote buttons and as the touch listener for the two
 * volume buttons, choosing the key code by view id.
 */
public class RedTvActivity extends Activity implements OnClickListener,
		OnTouchListener, OnLongClickListener {
	private ImageView iBack, iPower, iVolMiss, iBox, iLeft, iUp, iRight, iDown,
			lItemUp, lItemDown, lVolUp, lVolDown, bSet;
	Button iOk;
	private TextView tName, tVolume;
	private CheckBox c0, c1, c2, c3, c4, c5, c6, c7, c8, c9, cBack, cExit;
	View vFoot, vPop;
	/**
	 * Screen width and height in pixels, read in onCreate and used to size the popup list to one
	 * third of each.
	 */
	int x, y;
	private MyDialog myDialog;
	private UrlTool urlTool = new UrlTool();
	/**
	 * click holds the key code, or the semicolon-joined digit codes, that RedControlTask sends; an
	 * empty sIrId means no remote is selected, and every send path checks that first.
	 */
	private String click = "", sIrId = "", sIrName = "", sHostId = "",
			sUserId, s3DES, sKey, sName;
	private MyAdapter adapter;
	PopupWindow popupWindow;
	ListView listView;
	/**
	 * list keeps every remote from the last list response, while listitem keeps only the irType
	 * "4" entries and backs the adapter, so both are cleared together.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
	/**
	 * Position and id of the entry picked for deletion by a long press, read by RedDelTask after
	 * the user confirms.
	 */
	private int mPosition = 0;
	private String mIrId = "";
	private SharedPreferences preferences;
	/**
	 * timer and timerTask give the one-shot two-second delay for digit batching; timerLong and
	 * timerTaskLong give the repeating 500 ms hold counter for the volume keys.
	 */
	private Timer timer, timerLong;
	private TimerTask timerTask, timerTaskLong;
	private Handler handlerTime;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 empties both lists and refreshes the adapter so stale rows disappear while
			// the new list loads, then starts the list request.
			if (msg.what == 1) {
				list.clear();
				listitem.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				RedDeviceListTask task = new RedDeviceListTask();
				task.execute("http://homecontrol.example/app/interface/ir/list");
			}

		}

	};
	private boolean clickFlag = false;
	/**
	 * Set by onClick for each key; it is true only for the ten digit boxes and chooses between
	 * batched and immediate sending.
	 */
	private boolean numberFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_redtv);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Default display size, which init needs, so it is read before init runs.
		x = windowManager.getDefaultDisplay().getWidth();
		y = windowManager.getDefaultDisplay().getHeight();

		init();
	}

	public void init() {
		myDialog = new MyDialog(RedTvActivity.this);
		// 获取个人信息
		preferences = getSharedPreferences("S", MODE_PRIVATE);
		// Missing ids and names default to "" so the equals checks in the send paths work; hostId,
		// key and name default to null.
		sIrId = preferences.getString("RedTvId", "");
		sIrName = preferences.getString("RedTvName", "");
		sHostId = preferences.getString("hostId", null);
		sUserId = preferences.getString("userId", "");
		sKey = preferences.getString("key", null);
		sName = preferences.getString("name", null);

		tName = (TextView) findViewById(R.id.tv_textName);
		// Keeps the layout's default title when no remote name has been stored.
		if (!sIrName.equals("")) {
			tName.setText(sIrName);
		}
		tVolume = (TextView) findViewById(R.id.textView_redtv_volumevalue);

		iBack = (ImageView) findViewById(R.id.redtv_back);
		iPower = (ImageView) findViewById(R.id.imageView_tv_power);
		iVolMiss = (ImageView) findViewById(R.id.imageView_tv_volmiss);
		iBox = (ImageView) findViewById(R.id.imageView_tv_menu);
		iLeft = (ImageView) findViewById(R.id.imageView_home_red_tv_left);
		iUp = (ImageView) findViewById(R.id.imageView_home_red_tv_up);
		iRight = (ImageView) findViewById(R.id.imageView_home_red_tv_right);
		iDown = (ImageView) findViewById(R.id.imageView_home_red_tv_down);
		iOk = (Button) findViewById(R.id.button_redtv_menu);// 菜单
		bSet = (ImageView) findViewById(R.id.button_redtvset);// 设置
		lItemUp = (ImageView) findViewById(R.id.imageView_red_tv_pindaoup);
		lItemDown = (ImageView) findViewById(R.id.imageView_red_tv_pindaodown);
		lVolUp = (ImageView) findViewById(R.id.imageView_red_tv_volup);
		lVolDown = (ImageView) findViewById(R.id.imageView_red_tv_voldown);
		c1 = (CheckBox) findViewById(R.id.checkBox_tv1);
		c2 = (CheckBox) findViewById(R.id.checkBox_tv2);
		c3 = (CheckBox) findViewById(R.id.checkBox_tv3);
		c4 = (CheckBox) findViewById(R.id.checkBox_tv4);
		c5 = (CheckBox) findViewById(R.id.checkBox_tv5);
		c6 = (CheckBox) findViewById(R.id.checkBox_tv6);
		c7 = (CheckBox) findViewById(R.id.checkBox_tv7);
		c8 = (CheckBox) findViewById(R.id.checkBox_tv8);
		c9 = (CheckBox) findViewById(R.id.checkBox_tv9);
		c0 = (CheckBox) findViewById(R.id.checkBox_tv0);
		cBack = (CheckBox) findViewById(R.id.checkBox_tv_back);
		cExit = (CheckBox) findViewById(R.id.checkBox_tv_exit);

		iBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iPower.setOnClickListener(this);
		iVolMiss.setOnClickListener(this);
		iBox.setOnClickListener(this);
		iLeft.setOnClickListener(this);
		iUp.setOnClickListener(this);
		iRight.setOnClickListener(this);
		iDown.setOnClickListener(this);
		iOk.setOnClickListener(this);
		lItemUp.setOnClickListener(this);
		lItemDown.setOnClickListener(this);
		lVolUp.setOnClickListener(this);
		lVolDown.setOnClickListener(this);
		// Because onTouch returns true for every event, presses on these two views are handled in
		// onTouch and are not passed on to the click listener.
		lVolUp.setOnTouchListener(this);
		lVolDown.setOnTouchListener(this);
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

		// The popup content is inflated once and reused for every opening of the list.
		vPop = this.getLayoutInflater().inflate(
				R.layout.popwindow_reddevicelist, null);
		LinearLayout lAdd = (LinearLayout) vPop
				.findViewById(R.id.linearlayout_reddevice_add);
		listView = (ListView) vPop.findViewById(R.id.listView_reddevice);

		// 新建popupwindow
		popupWindow = new PopupWindow(vPop,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		popupWindow.setOutsideTouchable(true);
		// For example, a 1080 x 1920 display gives a 360 x 640 popup.
		popupWindow.setWidth(x / 3);
		popupWindow.setHeight(y / 3);

		// 添加设备监听
		lAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A remote added on that screen shows up here the next time the popup opens, since
				// each opening reloads the list.
				Intent intent = new Intent(RedTvActivity.this,
						HomeSetAddRedActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		// 设置下拉菜单监听
		bSet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the popup; each opening sends message 1 so the list is fetched again.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();

				} else {
					popupWindow.showAsDropDown(v);
					handler.sendEmptyMessage(1);
				}
			}
		});

	}

	/**
	 * Sign prefix, "+" or "-", shown before the hold count in the volume label.
	 */
	String s = "";

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// On press, resets the hold count, picks the sign from the view, shows an empty volume
		// label and starts the repeating counter.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			iTimeLong = 0;
			s = "";
			System.out.println("down");
			switch (v.getId()) {
			case R.id.imageView_red_tv_volup:
				s = "+";
				break;
			case R.id.imageView_red_tv_voldown:
				s = "-";
				break;
			default:
				break;
			}
			tVolume.setVisibility(View.VISIBLE);
			tVolume.setText("");

			startTimerLong();
		}
		// On release, maps the view to a key code, hides the label and stops counting.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			String sClick = "";

			switch (v.getId()) {

			case R.id.imageView_red_tv_volup:
				sClick = "3";
				break;
			case R.id.imageView_red_tv_voldown:
				sClick = "4";
				break;
			case R.id.imageView_red_tv_pindaoup:
				sClick = "6";
				break;
			case R.id.imageView_red_tv_pindaodown:
				sClick = "7";
				break;

			default:
				break;
			}
			tVolume.setVisibility(View.GONE);
			stopTimerLong();
			// The checks run in this order: a missing remote is reported first, then an
			// unsupported key.
			if (sIrId.equals("")) {
				Toast.makeText(RedTvActivity.this, "请先选择遥控器设备",
						Toast.LENGTH_SHORT).show();
			} else if (sClick.equals("")) {
				Toast.makeText(RedTvActivity.this, "按键功能不支持",
						Toast.LENGTH_SHORT).show();
			} else {

				// The hold tick count becomes keyStatus. The counter fires at once and then every
				// 500 ms, so a press released after 1.2 s has ticked at 0, 500 and 1000 ms and
				// sends "3".
				keyStatus = iTimeLong + "";
				click = sClick;
				myDialog.dismissLoadingDialog();
				RedControlTask task = new RedControlTask();
				task.execute("http://homecontrol.example/app/interface/ir/operate");

			}

		}

		// A cancelled gesture hides the label and stops counting but sends nothing.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			tVolume.setVisibility(View.GONE);
			stopTimerLong();
		}

		return true;
	}

	/**
	 * Sends the mapped key with keyStatus "2"; only the volume and channel views map to a code
	 * here.
	 */
	@Override
	public boolean onLongClick(View v) {
		String sClick = "";

		switch (v.getId()) {

		case R.id.imageView_red_tv_volup:
			sClick = "3";
			break;
		case R.id.imageView_red_tv_voldown:
			sClick = "4";
			break;
		case R.id.imageView_red_tv_pindaoup:
			sClick = "6";
			break;
		case R.id.imageView_red_tv_pindaodown:
			sClick = "7";
			break;

		default:
			break;
		}
		if (sIrId.equals("")) {
			Toast.makeText(RedTvActivity.this, "请先选择遥控器设备",
					Toast.LENGTH_SHORT).show();
		} else if (sClick.equals("")) {
			Toast.makeText(RedTvActivity.this, "按键功能不支持",
					Toast.LENGTH_SHORT).show();
		} else {

			keyStatus = "2";
			click = sClick;
			RedControlTask task = new RedControlTask();
			task.execute("http://homecontrol.example/app/interface/ir/operate");

		}

		return true;

	}

	/**
	 * Press type sent with each key: "1" for a normal click, "2" from onLongClick, or the hold
	 * tick count from onTouch.
	 */
	private String keyStatus = "";

	@Override
	public void onClick(View v) {
		// Each view id maps to a key code string; the digit boxes also append their code to
		// listNumber for the batched send.
		String sClick = "";

		switch (v.getId()) {
		case R.id.imageView_tv_power:
			sClick = "1";
			numberFlag = false;
			break;
		case R.id.imageView_tv_menu:
			sClick = "24";
			numberFlag = false;
			break;
		case R.id.imageView_tv_volmiss:
			sClick = "2";
			numberFlag = false;
			break;
		case R.id.imageView_red_tv_volup:
			sClick = "3";
			numberFlag = false;
			break;
		case R.id.imageView_red_tv_voldown:
			sClick = "4";
			numberFlag = false;
			break;

		case R.id.imageView_home_red_tv_up:
			sClick = "20";
			numberFlag = false;
			break;
		case R.id.imageView_home_red_tv_left:
			sClick = "22";
			numberFlag = false;
			break;
		case R.id.imageView_home_red_tv_right:
			sClick = "23";
			numberFlag = false;
			break;
		case R.id.imageView_home_red_tv_down:
			sClick = "21";
			numberFlag = false;
			break;

		case R.id.button_redtv_menu:
			sClick = "5";
			numberFlag = false;
			break;
		case R.id.imageView_red_tv_pindaoup:
			sClick = "6";
			numberFlag = false;
			break;
		case R.id.imageView_red_tv_pindaodown:
			sClick = "7";
			numberFlag = false;
			break;
		case R.id.checkBox_tv1:
			sClick = "8";
			numberFlag = true;
			listNumber.add("8");
			break;
		case R.id.checkBox_tv2:
			sClick = "9";
			numberFlag = true;
			listNumber.add("9");
			break;
		case R.id.checkBox_tv3:
			sClick = "10";
			numberFlag = true;
			listNumber.add("10");
			break;
		case R.id.checkBox_tv4:
			sClick = "11";
			numberFlag = true;
			listNumber.add("11");
			break;
		case R.id.checkBox_tv5:
			sClick = "12";
			numberFlag = true;
			listNumber.add("12");
			break;
		case R.id.checkBox_tv6:
			sClick = "13";
			numberFlag = true;
			listNumber.add("13");
			break;
		case R.id.checkBox_tv7:
			sClick = "14";
			numberFlag = true;
			listNumber.add("14");
			break;
		case R.id.checkBox_tv8:
			sClick = "15";
			numberFlag = true;
			listNumber.add("15");
			break;
		case R.id.checkBox_tv9:
			sClick = "16";
			numberFlag = true;
			listNumber.add("16");
			break;
		case R.id.checkBox_tv0:
			sClick = "17";
			numberFlag = true;
			listNumber.add("17");
			break;
		case R.id.checkBox_tv_back:
			sClick = "18";
			numberFlag = false;
			break;
		case R.id.checkBox_tv_exit:
			sClick = "19";
			numberFlag = false;
			break;

		default:
			break;

		}
		if (sIrId.equals("")) {
			Toast.makeText(RedTvActivity.this, "请先选择遥控器设备",
					Toast.LENGTH_SHORT).show();
		} else if (sClick.equals("")) {
			Toast.makeText(RedTvActivity.this, "按键功能不支持",
					Toast.LENGTH_SHORT).show();
		} else {

			keyStatus = "1";
			// The timer starts only when none is pending, so the first digit opens a two-second
			// window and later digits join the buffer. handlerTime is created again on each digit;
			// the timer task reads it when it fires two seconds later, so assigning it after
			// startTimer still works.
			if (numberFlag == true) {
				// 数字键：2秒后把最多三个已按数字用";"拼接后一次发送
				if (timer == null) {
					startTimer();
				}

				handlerTime = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							System.out.println(listNumber.size());
							// At most the first three buffered digits are sent. For example,
							// pressing 1, 2, 3 and 4 buffers "8", "9", "10", "11" and sends
							// "8;9;10".
							if (listNumber.size() == 1) {
								String first = listNumber.get(0);
								click = first;
							} else if (listNumber.size() == 2) {
								String first = listNumber.get(0);
								String second = listNumber.get(1);
								click = first + ";" + second;
							} else if (listNumber.size() == 3) {
								String first = listNumber.get(0);
								String second = listNumber.get(1);
								String third = listNumber.get(2);
								click = first + ";" + second + ";" + third;
							} else if (listNumber.size() > 3) {
								String first = listNumber.get(0);
								String second = listNumber.get(1);
								String third = listNumber.get(2);
								click = first + ";" + second + ";" + third;
							}

							System.out.println(click);

							// RedControlTask clears listNumber and stops the timer when the reply
							// arrives, which lets the next digit open a new window.
							RedControlTask task = new RedControlTask();
							task.execute("http://homecontrol.example/app/interface/ir/operate");
						}

					}
				};
			} else {
				// Keys that are not digits are sent at once, without buffering.
				click = sClick;

				RedControlTask task = new RedControlTask();
				task.execute("http://homecontrol.example/app/interface/ir/operate");
			}

		}

	}

	/**
	 * A cancelled Timer cannot schedule again, so both references are nulled and startTimer builds
	 * fresh objects next time.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Schedules a single run after 2000 ms that posts message 1 to handlerTime on the main thread.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					handlerTime.sendEmptyMessage(1);
				}
			};
		}
		if (timer != null && timerTask != null) {
			timer.schedule(timerTask, 2000);
		}
	}

	/**
	 * Cancels and drops the hold counter so the next press starts a new Timer from zero.
	 */
	private void stopTimerLong() {
		if (timerLong != null) {
			timerLong.cancel();
			timerLong = null;
		}
		if (timerTaskLong != null) {
			timerTaskLong.cancel();
			timerTaskLong = null;
		}
	}

	private void startTimerLong() {
		if (timerLong == null) {
			timerLong = new Timer();
		}
		if (timerTaskLong == null) {
			timerTaskLong = new TimerTask() {

				@Override
				public void run() {
					iTimeLong++;
					handlerLong.sendEmptyMessage(1);
				}
			};
		}
		if (timerLong != null && timerTaskLong != null) {
			// Runs the first tick with no delay and then one tick every 500 ms until stopTimerLong
			// is called.
			timerLong.schedule(timerTaskLong, 0, 500);
		}
	}

	/**
	 * Digit codes waiting for the batched send; they are cleared after each reply, whether it
	 * succeeds or fails.
	 */
	private List<String> listNumber = new ArrayList<String>();
	/**
	 * Incremented on the timer thread and read on the main thread for the label and for keyStatus.
	 */
	private int iTimeLong = 0;
	/**
	 * Created on the main thread, so the label update runs there; it shows, for example, "+3"
	 * after three ticks.
	 */
	private Handler handlerLong = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tVolume.setText(s + iTimeLong);
			tVolume.setTextColor(getResources().getColor(
					R.color.redvolumetext));
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels any pending digit batch so its task does not fire after the activity is gone.
		stopTimer();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			sIrId = data.getExtras().getString("irId");
			sIrName = data.getExtras().getString("irName");
			System.out.println("====" + sIrId + sIrName);
			tName.setText(sIrName);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("irIdTv", sIrId);
			editor.putString("irNameTv", sIrName);
			editor.commit();
		}
	}

	/**
	 * Shows the loading dialog, sends the current key in the background and reports the server's
	 * msg or an error as a toast.
	 */
	public class RedControlTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myDialog.showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("irId", sIrId);
			map.put("keyName", click);
			map.put("userId", sUserId);
			// The remote type is fixed to "4", the same type that RedDeviceListTask keeps for this
			// screen's list.
			map.put("irType", "4");
			map.put("keyStatus", keyStatus);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// The JSON text is encrypted with sKey and sent with sName; any exception leaves
			// result as "", which onPostExecute reports as a timeout.
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			String result = "";

			try {
				result = urlTool.getString("http://homecontrol.example/app/interface/ir/operate", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply also drops the buffered digits and the timer, so the next digit
			// starts a new window.
			if (result == null || result.trim().length() == 0) {
				myDialog.dismissLoadingDialog();
				listNumber.clear();
				stopTimer();
				Toast.makeText(RedTvActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else {
				try {

					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					// Only "true" and "false" are handled; a "true" reply also clears click, while
					// a "false" reply keeps it.
					if (sResult.equals("true")) {
						click = "";
						listNumber.clear();
						myDialog.dismissLoadingDialog();
						Toast.makeText(RedTvActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						listNumber.clear();
						myDialog.dismissLoadingDialog();
						Toast.makeText(RedTvActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					// Stops any digit timer that is still set, for both replies, so a new batch
					// can begin.
					if (timer != null) {
						stopTimer();
					}

				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks result or msg, resets the same
					// state as an empty reply.
					e.printStackTrace();
					myDialog.dismissLoadingDialog();
					listNumber.clear();
					stopTimer();
					Toast.makeText(RedTvActivity.this, "数据请求失败",
							Toast.LENGTH_SHORT).show();
				}

			}

		}
	}

	// 设备列表刷新
	public class RedDeviceListTask extends AsyncTask<String, Integer, String> {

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
				result = urlTool.getString("http://homecontrol.example/app/interface/ir/list", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String sResult = "";
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(RedTvActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();

			} else {
				try {

					JSONObject jsonObject = new JSONObject(result);
					// content holds the encrypted list; an empty string means there are no
					// records.
					String content = jsonObject.getString("content");
					if (content.equals("")) {
						Toast.makeText(RedTvActivity.this, R.string.ToastRecode,
								Toast.LENGTH_SHORT).show();
					} else {
						sResult = ThreeDesTools.decryptMode(sKey, content);
						System.out.println(sResult);
						// Payloads of two characters or less, such as "[]", are treated as an
						// empty list and produce the no-remote message.
						if (sResult.trim().length() > 2) {
							JSONArray array = new JSONArray(sResult);
							// The lists are rebuilt from scratch on each response so entries are
							// not duplicated.
							list.clear();
							listitem.clear();
							if (adapter != null) {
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

								// Only irType "4" entries go to listitem, so the popup lists just
								// this kind of remote.
								if (list.get(i).get("irType").equals("4")) {
									String sIrName = list.get(i).get("irName");
									String sDevId = list.get(i).get("devId");
									String sIrId = list.get(i).get("id");
									System.out.println("!!!!" + sIrName + sDevId);
									Map<String, String> mapItem = new HashMap<String, String>();
									mapItem.put("irName", sIrName);
									mapItem.put("devId", sDevId);
									mapItem.put("id", sIrId);
									listitem.add(mapItem);
								}

							}
							System.out.println(listitem);
							// A new adapter and new listeners are bound on every load, all reading
							// listitem.
							adapter = new MyAdapter(RedTvActivity.this, listitem);// 绑定适配器
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									// Picking an entry stores its name and id under the keys init
									// reads at start-up and makes it the current target.
									String sName = listitem.get(position).get(
											"irName");
									String sIrId = listitem.get(position).get(
											"id");
									SharedPreferences.Editor editor = preferences
											.edit();// 创建编辑器对象
									editor.putString("RedTvName", sName);
									editor.putString("RedTvId", sIrId);
									editor.commit();// 提交修改

									tName.setText(sName);
									// The local sIrId hides the field, so the field is set through
									// the outer instance.
									RedTvActivity.this.sIrId = sIrId;
									popupWindow.dismiss();

								}
							});
							listView.setOnItemLongClickListener(new OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {

									// The id and position are stored in fields because RedDelTask
									// reads them after the confirm dialog closes.
									String id = listitem.get(position).get("id");
									mIrId = id;
									mPosition = position;

									// The dialog is shown before setContentView so the custom
									// layout's buttons can be found on it.
									final AlertDialog dialog = new AlertDialog.Builder(
											RedTvActivity.this).show();
									dialog.setContentView(R.layout.dialog_update);

									Button bComfirm = (Button) dialog
											.findViewById(R.id.button_homeset_update_comfirm);
									Button bCancel = (Button) dialog
											.findViewById(R.id.button_homeset_update_cancel);
									TextView tContent = (TextView) dialog
											.findViewById(R.id.textView_homeset_update);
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
											task.execute("http://homecontrol.example/app/interface/ir/delete");

										}
									});
									// Returning true consumes the long press so the item click
									// does not also select the entry.
									return true;
								}

							});

						} else {
							Toast.makeText(RedTvActivity.this, "该主机下没有遥控器设备",
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RedTvActivity.this, "数据请求失败",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	// 设备列表适配器
	public class MyAdapter extends BaseAdapter {

		private ViewHolder holder;
		private Context context;
		private List<Map<String, String>> listdata;

		/**
		 * Keeps the caller's list reference, so rows removed from listitem disappear after
		 * notifyDataSetChanged.
		 */
		public MyAdapter(Context context,
				List<Map<String, String>> listitem) {
			this.context = context;
			this.listdata = listitem;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row's map; callers read listitem directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();// 创建ViewHolder对象
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_device_item, null);
				// 实例行布局里面的控件
				holder.tName = (TextView) convertView
						.findViewById(R.id.textView_device_item);
				holder.iDel = (ImageView) convertView
						.findViewById(R.id.imageView_device_item);
				convertView.setTag(holder);// 存储到convertView里面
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

	/**
	 * Caches a row's views so getView avoids calling findViewById again on recycled rows.
	 */
	public class ViewHolder {

		TextView tName;
		ImageView iDel;

	}

	/**
	 * Deletes the remote in mIrId on the server and, on success, removes row mPosition from the
	 * list.
	 */
	public class RedDelTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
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
				result = urlTool.getString("http://homecontrol.example/app/interface/ir/delete", sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.trim().length() == 0) {
				Toast.makeText(RedTvActivity.this, "数据请求失败",
						Toast.LENGTH_SHORT).show();
			} else {
				try {

					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					String msg = jsonObject.getString("msg");
					if (sResult.equals("true")) {
						// When the deleted remote is the current target, the selection and its
						// stored keys are cleared, so sends are refused until another remote is
						// picked.
						listitem.remove(mPosition);
						adapter.notifyDataSetChanged();
						if (mIrId.equals(sIrId)) {
							sIrId = "";
							SharedPreferences.Editor editor = preferences.edit();
							editor.remove("RedTvId");
							editor.remove("RedTvName");
							editor.commit();
						}
						Toast.makeText(RedTvActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					} else if (sResult.equals("false")) {
						Toast.makeText(RedTvActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed leaves the list and the selection unchanged.
					Toast.makeText(RedTvActivity.this, "数据请求失败",
							Toast.LENGTH_SHORT).show();
				}

			}

		}

	}

}
