/*
 * Shows a community's list of owner posts and lets the user reply to one of them. onCreate shows a
 * loading dialog and init reads the saved session. HeartTask then builds a JSON request, encrypts
 * it with the session key, sends it through UrlTool, decrypts the reply's content field and
 * appends one string map per post to listheart. Results reach the screen through the message codes
 * of handler and handlerToast, where MyAdapter binds listheart to the ListView. Tapping a row's
 * reply icon stores that post's id in mHeartId and shows the reply bar, whose send button runs
 * HeartDetailWordTask with the typed text.
 */
package com.welnomex.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.geniuseoe2012.lazyloaderdemo.cache.ImageLoader;
import com.bridator.home.R;
import com.welnomex.CommunityInfo.HeartBean;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.CircularImage;
import com.welnomex.tool.KeyboardListenRelativeLayout;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

//最新业主声列表
public class CommunityHeartActivity extends Activity implements
		OnClickListener, OnScrollListener {
	private TextView tBack;;
	private LinearLayout lSay;
	private ImageView iSay;
	private ListView listView;
	private Dialog dialog;
	private int startRow = 5;
	private MyAdapter adapter;
	private View moreView;
	private int lastItem;
	private Button bSend;
	private EditText eMsg;
	private SharedPreferences preferences;
	private int total = 0;
	private String sName, sKey, sMsg = "";
	private String sUserId;
	/**
	 * Holds one map per post with the keys time, title, detail, image, name, id and headPic.
	 * HeartTask and MyThead append to it, and it is cleared before a reload. MyAdapter keeps this
	 * same list object, so notifyDataSetChanged shows whatever it currently holds.
	 */
	private List<Map<String, String>> listheart = new ArrayList<Map<String, String>>();
	private HeartBean heartBean = new HeartBean();
	private List<HeartBean> beanslist = new ArrayList<HeartBean>();
	private ObjectMapper objectMapper = new ObjectMapper();
	private UrlTool tool = new UrlTool();
	private String focusId = "";
	private String locationId = "";
	private String id = "";
	private String sLocationId;
	private String s3DES;
	/**
	 * Holds the id of the post picked for a reply. The value 0 means no post has been picked, and
	 * the send button then sends nothing.
	 */
	private int mHeartId = 0;
	/**
	 * Parsed once in init from the saved userId and sent with every reply.
	 */
	private int mUserId = 0;
	private KeyboardListenRelativeLayout kSay;
	private String sState = "gone";
	private Handler handlerBitmap = new Handler();
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_heart);
		init();
		HeartTask heartTask = new HeartTask();
		// doInBackground does not read this argument; it posts to the same list address itself.
		heartTask.execute("http://community.example:8099/app-web/interface/heart/list");

	}

	/**
	 * Must run before HeartTask starts, because it sets sKey, sName, focusId and locationId.
	 * showdialog runs first so that dialog is set before any handler tries to dismiss it.
	 */
	public void init() {

		// 提示友好框
		showdialog();

		// Session values come from the "S" preferences. name and key default to null and are
		// passed with every request for signing and encryption.
		preferences = getSharedPreferences("S", MODE_APPEND);
		focusId = preferences.getString("focusLocationId", "");
		locationId = preferences.getString("locationId", "");
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		// userId must be stored as a decimal string; a missing or non-numeric value makes parseInt
		// throw, and onCreate does not finish.
		mUserId = Integer.parseInt(sUserId);
		System.out.println(sName + "|" + sUserId + "@"
				+ locationId + "||" + focusId);
		// 控件初始化
		listView = (ListView) findViewById(R.id.listView_heart);
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		iSay = (ImageView) findViewById(R.id.imageView_heart_say);
		tBack = (TextView) findViewById(R.id.heart_back);
		lSay = (LinearLayout) findViewById(R.id.linearlayout_heart_say);
		eMsg = (EditText) findViewById(R.id.editText_heart_item_sendMsg);
		bSend = (Button) findViewById(R.id.button_heart_item_sendMsg);
		listView.setOnScrollListener(this);

		// 监听事件
		tBack.setOnClickListener(this);
		iSay.setOnClickListener(this);
		bSend.setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(CommunityHeartActivity.this, CommunityHeartDetailActivity.class);
				// arg2 is the row position and indexes listheart directly, because no header view
				// is added. Every key of that row's map is copied into the intent as a string
				// extra.
				for (Map.Entry<String, String> e : listheart.get(arg2).entrySet()) {
					intent.putExtra(e.getKey(), e.getValue());
				}
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.heart_back:
			finish();
			break;
		case R.id.imageView_heart_say:
			// Posting is allowed when no community is followed (focusId ""), or when the followed
			// community is the user's own (focusId equals locationId). For example, focusId "7"
			// with locationId "7" opens the post screen, while focusId "7" with locationId "3"
			// only shows the toast.
			if (focusId.equals("") || focusId.equals(locationId)) {
				Intent intent = new Intent(CommunityHeartActivity.this,
						CommunitySayHeartOrRequestActivity.class);
				intent.putExtra("mode", "heart");
				// Request code 0 is the one onActivityResult checks before reloading the list.
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(CommunityHeartActivity.this, "您不是该小区业主不能发表心声",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// 回复
		case R.id.button_heart_item_sendMsg:
			System.out.println("heartId" + mHeartId);
			sMsg = eMsg.getText().toString();
			// Empty text only shows a prompt. Text is sent only after a reply icon has set
			// mHeartId; before that, pressing send does nothing.
			if (sMsg.equals("")) {
				Toast.makeText(CommunityHeartActivity.this, "请输入留言",
						Toast.LENGTH_SHORT).show();
			} else {
				if (mHeartId != 0) {
					HeartDetailWordTask detailWordTask = new HeartDetailWordTask();
					detailWordTask.execute("http://community.example:8099/app-web/interface/heart/addLeaveWord");
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	// 接收从业主发表页面传过来的信息
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// HeartTask only appends to listheart. The list is therefore cleared and the adapter
		// notified first, so the old rows go away and do not appear twice after the reload.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			listheart.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			HeartTask heartTask = new HeartTask();
			heartTask.execute("http://community.example:8099/app-web/interface/heart/list");
		}

	}

	/**
	 * Code 1 means the server returned no posts: the dialog is closed and the list is hidden.
	 */
	Handler handlerToast = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(CommunityHeartActivity.this, "该小区没有业主心声",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				listView.setVisibility(View.INVISIBLE);
			}
		};
	};
	/**
	 * These handlers are created on the main thread, so code running in MyThead can post to them.
	 * Code 1 binds listheart to a new adapter and shows the list, code 2 reports a network or
	 * parsing failure, and code 3 toggles the soft keyboard.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				System.out.println(listheart.size());
				// A new adapter is built on each load, but it wraps the same listheart object.
				adapter = new MyAdapter(CommunityHeartActivity.this, listheart);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				dialog.dismiss();
			} else if (msg.what == 2) {
				dialog.dismiss();
				Toast.makeText(CommunityHeartActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				InputMethodManager m = (InputMethodManager) CommunityHeartActivity.this
						.getSystemService(CommunityHeartActivity.this.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
	};

	// 从头部开始，更新列表数据
	public class HeartTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// A followed community takes priority over the home one. For example, focusId "" with
			// locationId "3" makes id "3".
			if (focusId.equals("")) {
				id = locationId;
			} else {
				id = focusId;
			}
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("locationId", id);
			// Always asks for a single page of 100 rows starting at row 0.
			map.put("startRow", 0); // 开始行号
			map.put("pageSize", 100);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// The whole JSON body is encrypted with the session key; only this cipher text and
			// sName are sent.
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			try {
				// Exceptions are only logged. result stays "", and onPostExecute then takes the
				// failure branch.
				result = tool.getString(
						"http://community.example:8099/app-web/interface/heart/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or blank reply is reported as a connection timeout (code 2).
			if (result != null && result.trim().length() != 0) {

				try {
					// 得到返回信息转换为json对像
					JSONObject jsonObject2 = new JSONObject(result);
					System.out.println("!!!!" + jsonObject2);
					String content = jsonObject2.getString("content");
					System.out.println("!!!!" + content);
					// An empty content field shows the ToastRecode message and stops, so the list
					// is never shown.
					if (content.equals("")) {
						dialog.dismiss();
						Toast.makeText(CommunityHeartActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();
					} else {
						// 解密返回的信息
						String sResult = ThreeDesTools.decryptMode(sKey,
								content);
						System.out.println("!!!!" + sResult);
						JSONObject jsonObject3 = new JSONObject(sResult);
						// startRow and pageSize are read only so that a missing key throws
						// JSONException, which sends code 2 through the catch block.
						total = jsonObject3.getInt("total");
						jsonObject3.getString("startRow");
						jsonObject3.getString("pageSize");
						String sHeartMsg = jsonObject3.getString("heartMsg");
						System.out.println("ssssssaaaaaa==" + sHeartMsg);
						// Lists of length 2 or less after trimming count as empty. For example,
						// "[]" has length 2 and goes to handlerToast.
						if (sHeartMsg.trim().length() > 2) {
							// 解析得到业主心声列表
							HeartBean heartBean = new HeartBean();
							List<HeartBean> beanslist = new ArrayList<HeartBean>();
							ObjectMapper objectMapper = new ObjectMapper();
							// Jackson first reads the array as a list of generic maps. Each
							// element is then written back to JSON and read again as a HeartBean,
							// which gives typed getters.
							List list = objectMapper
									.readValue(sHeartMsg, List.class);
							for (int i = 0; i < list.size(); i++) {
								String contentResult = objectMapper
										.writeValueAsString(list.get(i));
								heartBean = objectMapper.readValue(
										contentResult, HeartBean.class);
								beanslist.add(heartBean);
								String time = beanslist.get(i).getCreateTime();
								String title = beanslist.get(i).getTheme();
								String detail = beanslist.get(i).getDetails();
								String image = beanslist.get(i).getPictures();
								String name = beanslist.get(i).getUserName();
								String id = beanslist.get(i).getId();
								String headpic = beanslist.get(i).getHeadpic();
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// createTime must match yyyy-MM-dd HH:mm:ss. Any other format
								// throws ParseException, the load reports code 2, and the rows
								// added before it stay in listheart.
								Date date = dateFormat.parse(time);
								System.out.println("date====" + date);
								// compareDate gives a display form of the date; when it returns
								// null, the raw createTime is shown instead.
								String stime = UrlTool.compareDate(date);
								if (stime == null) {
									stime = time;
								}
								System.out.println("time====" + stime);
								System.out.println("id====" + id);
								// This inner map shadows the request map of the same name. Its
								// keys must match the ones MyAdapter.getView reads, and every key
								// except image is dereferenced there with toString.
								Map<String, String> map = new HashMap<String, String>();
								map.put("time", stime);
								map.put("title", title);
								map.put("detail", detail);
								map.put("image", image);
								map.put("name", name);
								map.put("id", id);
								map.put("headPic", headpic);
								listheart.add(map);
							}
							System.out.println("listheart"
									+ String.valueOf(listheart));
							// onPostExecute already runs on the main thread, so this message is
							// handled only after the method returns.
							handler.sendEmptyMessage(1);
						} else {
							handlerToast.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
					// Any failure while parsing or decrypting ends up here and is reported as a
					// timeout.
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	};

	// 显示数据加载进度条
	public void showdialog() {
		dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		// A linear interpolator keeps the loading animation at a constant speed.
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		TextView t = (TextView) dialog.findViewById(R.id.textView_loading);
		t.setText("请稍候...");
		ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(animation);
	}

	// 心声主界面ListView的适配器
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listdata;
		private boolean mBusy = false;
		private ImageLoader mImageLoader;

		public MyAdapter(Context context, List<Map<String, String>> listdata) {
			this.context = context;
			this.listdata = listdata;
			mImageLoader = new ImageLoader(context);
		}

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public ImageLoader getmImageLoader() {
			return mImageLoader;
		}

		public void setmImageLoader(ImageLoader mImageLoader) {
			this.mImageLoader = mImageLoader;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the map, so callers read row data from listheart
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 优化
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is given. The looked-up child views
			// are cached in the tag so later binds can skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.heartitem, null);
				viewHolder = new ViewHolder();
				viewHolder.iHead = (CircularImage) convertView
						.findViewById(R.id.cover_user_photo_heartdetail_heart);
				viewHolder.tMsg = (TextView) convertView
						.findViewById(R.id.textView_item_heart_msg);
				viewHolder.tContent = (TextView) convertView
						.findViewById(R.id.textView_heartitem_content);
				viewHolder.tName = (TextView) convertView
						.findViewById(R.id.textView_heartitem_name);
				viewHolder.tTime = (TextView) convertView
						.findViewById(R.id.textView_heartitem_time);
				viewHolder.tTitle = (TextView) convertView
						.findViewById(R.id.textView_heartitem_title);
				viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.imageView_heartitem_pic);
				viewHolder.iMsg = (ImageView) convertView
						.findViewById(R.id.imageView_item_heart_sendmsg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// toString makes a missing key throw NullPointerException. image is read with a plain
			// get, so it may be null.
			String time = listdata.get(position).get("time").toString();
			String title = listdata.get(position).get("title").toString();
			String detail = listdata.get(position).get("detail").toString();
			String image = listdata.get(position).get("image");
			String name = listdata.get(position).get("name").toString();
			String imageHead = listdata.get(position).get("headPic").toString();
			String sId = listdata.get(position).get("id").toString();
			// The id must be a decimal string, or parseInt throws while the row is being bound.
			int iHeartId = Integer.parseInt(sId);
			System.out.println(iHeartId);

			viewHolder.tContent.setText(detail);
			viewHolder.tTime.setText(time);
			viewHolder.tTitle.setText(title);
			viewHolder.tName.setText(name);

			// The listener is set again on every bind, so a recycled row always points at the post
			// it currently shows. It records that post's id for the send button and opens the
			// reply bar.
			viewHolder.iMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mHeartId = iHeartId;
					lSay.setVisibility(View.VISIBLE);
				}
			});
			// 从网络获取图片
			if (!this.mBusy) {
				mImageLoader.DisplayImage(imageHead, viewHolder.iHead, false);
				mImageLoader.DisplayImage(image, viewHolder.iv, false);
			} else {
				mImageLoader.DisplayImage(imageHead, viewHolder.iHead, false);
				mImageLoader.DisplayImage(image, viewHolder.iv, false);
			}
			// FIT_XY stretches the picture to fill the view, ignoring its aspect ratio.
			viewHolder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// item图片的点击事件
			viewHolder.iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens a full-width popup that shows the tapped post's picture, centred over
					// the main layout.
					View view = LayoutInflater.from(CommunityHeartActivity.this).inflate(R.layout.item_heart_popwindow, null);
					final ImageView iv = (ImageView) view.findViewById(R.id.imageView_heart_popwindow);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					PopupWindow popupWindow= new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popupWindow.setFocusable(true);
					// The background drawable, together with focusable and outside-touchable, lets
					// a tap outside the popup or the back key close it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
					popupWindow.setOutsideTouchable(true);
					popupWindow.showAtLocation((View) findViewById(R.id.linearlayout_heart), Gravity.CENTER, 0 , 0);
					// The picture is fetched again by its address and placed into the popup when
					// it arrives. A failed load is ignored, and the popup stays empty.
					asyncImageLoader.loadDrawable(null,image, new AsyncImageLoader.ImageCallback() {

						@Override
						public void onImageLoad(Integer t, Bitmap bitmap) {
							iv.setImageBitmap(bitmap);
						}

						@Override
						public void onError(Integer t) {							
						}

					});
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircularImage iHead;
			TextView tContent;
			TextView tName;
			TextView tTime;
			TextView tTitle;
			ImageView iv;
			ImageView iMsg;
			TextView tMsg;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	// 心声详情、回复列表ListView的适配器
	public class MyAdapterDetail extends BaseAdapter {
		Context context;
		List<Map<String, String>> listdata;
		ViewHolderDetail holder;

		public MyAdapterDetail(Context context, List<Map<String, String>> listdata) {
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
		public View getView(int position, View converview, ViewGroup parent) {
			if (converview == null) {
				holder = new ViewHolderDetail();
				converview = LayoutInflater.from(context).inflate(
						R.layout.heartdetailitem, null);
				holder.tName = (TextView) converview
						.findViewById(R.id.textView_heartdetailitem_name);
				holder.tTime = (TextView) converview
						.findViewById(R.id.textView_heartdetailitem_time);
				holder.tContent = (TextView) converview
						.findViewById(R.id.textView_heartdetailitem_content);
				converview.setTag(holder);
			} else {
				holder = (ViewHolderDetail) converview.getTag();
			}
			String name = listdata.get(position).get("name");
			String content = listdata.get(position).get("content");
			String time = listdata.get(position).get("time");
			holder.tName.setText(name);
			holder.tTime.setText(time);
			holder.tContent.setText(content);
			return converview;
		}
	}

	public class ViewHolderDetail {
		TextView tName;
		TextView tTime;
		TextView tContent;
	}

	/**
	 * Sends heartId, userId and leaveWord as an encrypted JSON body. The reply is read as plain
	 * JSON with result and msg fields.
	 */
	public class HeartDetailWordTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("heartId", mHeartId);
			map.put("userId", mUserId);
			map.put("leaveWord", sMsg);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("aaaaaaa" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool
						.getString("http://community.example:8099/app-web/interface/heart/addLeaveWord",
								sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("=====" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.trim().length() != 0) {
				try {
					// 得到返回信息转换为json对像
					JSONObject jsonObject = new JSONObject(result);
					String sResult = jsonObject.getString("result");
					// This local sMsg shadows the field that holds the typed reply.
					String sMsg = jsonObject.getString("msg");
					// msg is shown when result is "true" or "false"; any other value shows
					// nothing.
					if (sResult.equals("true")) {
						Toast.makeText(CommunityHeartActivity.this, sMsg,
								Toast.LENGTH_SHORT).show();

					} else {
						if (sResult.equals("false")) {
							Toast.makeText(CommunityHeartActivity.this, sMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null or blank reply means the request failed, so a timeout toast is shown.
				Toast.makeText(CommunityHeartActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs the same list request and parsing as HeartTask, but on a plain thread, and passes
	 * results to the screen through handler and handlerToast.
	 */
	public class MyThead extends Thread {
		@Override
		public void run() {
			super.run();
			if (focusId.equals("")) {
				id = sLocationId;
			} else {
				id = focusId;
			}
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			// The locationId sent is focusId itself, so with no followed community it is the empty
			// string.
			map.put("locationId", focusId);
			map.put("startRow", 0); // 开始行号
			map.put("pageSize", 100);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			System.out.println("s3DES" + s3DES);
			try {
				result = tool.getString(
						"http://community.example:8099/app-web/interface/heart/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result != null && result.trim().length() != 0) {

				try {
					// 得到返回信息转换为json对像
					JSONObject jsonObject2 = new JSONObject(result);
					System.out.println("!!!!" + jsonObject2);
					String content = jsonObject2.getString("content");
					System.out.println("!!!!" + content);
					if (content.equals("")) {
						dialog.dismiss();
						Toast.makeText(CommunityHeartActivity.this,
								R.string.ToastRecode, Toast.LENGTH_SHORT)
								.show();
					} else {
						// 解密返回的信息
						String sResult = ThreeDesTools.decryptMode(sKey,
								content);
						System.out.println("!!!!" + sResult);
						JSONObject jsonObject3 = new JSONObject(sResult);
						total = jsonObject3.getInt("total");
						jsonObject3.getString("startRow");
						jsonObject3.getString("pageSize");
						String sHeartMsg = jsonObject3.getString("heartMsg");
						System.out.println("ssssssaaaaaa==" + sHeartMsg);
						// Only the exact text "[]" counts as empty here. Any other text, even a
						// padded empty list, is parsed.
						if (!sHeartMsg.equals("[]")) {
							// 解析得到业主心声列表
							HeartBean heartBean = new HeartBean();
							List<HeartBean> beanslist = new ArrayList<HeartBean>();
							ObjectMapper objectMapper = new ObjectMapper();
							List list = objectMapper
									.readValue(sHeartMsg, List.class);
							for (int i = 0; i < list.size(); i++) {
								String contentResult = objectMapper
										.writeValueAsString(list.get(i));
								heartBean = objectMapper.readValue(
										contentResult, HeartBean.class);
								beanslist.add(heartBean);
								String time = beanslist.get(i).getCreateTime();
								String title = beanslist.get(i).getTheme();
								String detail = beanslist.get(i).getDetails();
								String image = beanslist.get(i).getPictures();
								String name = beanslist.get(i).getUserName();
								String id = beanslist.get(i).getId();
								String headpic = beanslist.get(i).getHeadpic();
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date = dateFormat.parse(time);
								System.out.println("date====" + date);
								// The compareDate result is stored as is, with no fallback to the
								// raw time.
								String stime = UrlTool.compareDate(date);
								System.out.println("time====" + stime);
								System.out.println("id====" + id);
								Map<String, String> map2 = new HashMap<String, String>();
								map2.put("time", stime);
								map2.put("title", title);
								map2.put("detail", detail);
								map2.put("image", image);
								map2.put("name", name);
								map2.put("id", id);
								map2.put("headPic", headpic);
								listheart.add(map2);
							}
							System.out.println("listheart"
									+ String.valueOf(listheart));
							handler.sendEmptyMessage(1);
						} else {
							handlerToast.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				// A null or blank reply posts code 2, which closes the dialog and shows the
				// timeout toast.
				handler.sendEmptyMessage(2);
			}
		}
	}
}
