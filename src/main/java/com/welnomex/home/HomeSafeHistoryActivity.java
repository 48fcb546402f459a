/*
 * Shows the signed-in user's history of security messages in a list. On creation it puts up a
 * loading dialog and reads the name, key and user id saved under the "S" preferences. It then
 * starts WarmTask, which encrypts a JSON page request with the key through ThreeDesTools, sends it
 * with the name, and decrypts the reply's content field with the same key. The decoded messages
 * become time/msg maps appended to listWarm, which MyAdapter renders row by row. Scroll callbacks
 * track the last visible row to show the loading footer, and the handler refreshes the list and
 * drops the footer once startRow reaches total.
 */
package com.welnomex.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.SecuMsgInfo;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSafeHistoryActivity extends Activity implements AbsListView.OnScrollListener{
	private ListView listView;
	private MyAdapter adapter;
	private View moreView;
	/**
	 * Index of the last row visible on screen, recomputed on every scroll event and compared with
	 * startRow to decide when to show the footer.
	 */
	private int lastItem;
	private int count;
	private SharedPreferences preferences;// 本地存储用户信息
	private String sName;
	private String sKey;
	private String sUserId;
	private Dialog dialog;//加载框
	private List<Map<String, String>> listWarm;
	private ImageView iBack;// 返回
	private UrlTool tool = new UrlTool();
	private String s3DES;
	/**
	 * Row index that triggers the footer; the request in WarmTask sends its own fixed start of 0,
	 * not this value.
	 */
	private int startRow = 10;// 开始页
	private int PageSize = 5;// 每页条数
	/**
	 * Filled from the decrypted reply's total; while it is still 0, startRow (10) already counts
	 * as past the end in the handler.
	 */
	private int total = 0;//总数
	Handler handler = new Handler(){
		public void  handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 is acted on: the list is redrawn from the shared listWarm, the footer
			// is hidden, and once startRow is at or past total the footer is removed for good.
			if(msg.what==1){
				adapter.notifyDataSetChanged();
				moreView.setVisibility(View.GONE);
				if (startRow >= total) {// 结束最后一条数据是否显示
					Toast.makeText(HomeSafeHistoryActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
					listView.removeFooterView(moreView);
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.activity_homesafehistory);
		listWarm = new ArrayList<Map<String,String>>();
		showdialog();
		// Credentials are read once here; a missing entry yields null for that field.
		preferences = getSharedPreferences("S",Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		listView = (ListView) findViewById(R.id.listView_history);
		// Inflated without a parent; the scroll callback shows it and the handler hides or removes
		// it.
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		iBack = (ImageView)findViewById(R.id.homesafehis_back);
		iBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String urlInfo = "http://home-service.example/service/interface/security/message/list";
		WarmTask task = new WarmTask();
		// The network call runs off the UI thread, and the loading dialog shown above stays up
		// until onPostExecute dismisses it.
		task.execute(urlInfo);
	};
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops with the last visible row exactly at index startRow; with
		// startRow 10 that is the eleventh row.
		if (lastItem == startRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			System.out.println("33333333"+startRow);
			moreView.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) moreView.findViewById(R.id.imageView_load);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
			iv.startAnimation(animation);
			new Timer().schedule(
					new TimerTask() {
						@Override
						public void run() {
						}
					}, 3000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row: with first visible row 3 and 8 rows on screen, this gives
		// 3 - 1 + 8 = 10.
		lastItem = firstVisibleItem - 1 + visibleItemCount;
		System.out.println("lastItem" + lastItem);
	}
	
	
	/**
	 * Builds and shows the transparent loading dialog with a "please wait" label and an image spun
	 * at constant speed by the loading animation; WarmTask's onPostExecute dismisses it.
	 */
	public void showdialog() {
		dialog = new Dialog(HomeSafeHistoryActivity.this, R.style.Transparent);// 创建自定义样式dialog
		dialog.setContentView(R.layout.loading);// 自定义布局
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(HomeSafeHistoryActivity.this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();// 设置动画匀速运动
		animation.setInterpolator(lin);
		TextView textView = (TextView) dialog.findViewById(R.id.textView_loading);
		textView.setText("请稍候...");
		ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView_loading);
		imageView.startAnimation(animation);
	}
	
	/**
	 * Keeps the list it is given by reference, so rows added to listWarm appear after
	 * notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		List<Map<String, String>> listdata;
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
			// Returns the position itself, not the row's map; callers needing the row's data must
			// read listdata.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated and its holder tagged only when none is passed
			// in; otherwise the holder stored on the recycled view is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.historyitem, null);
				holder.tMsg = (TextView) convertView.findViewById(R.id.textView_history_msg);
				holder.tTime = (TextView) convertView.findViewById(R.id.textView_history_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row map carries the keys time and msg, as built in WarmTask.
			String time = listdata.get(position).get("time");
			String msg = listdata.get(position).get("msg");
			holder.tMsg.setText(msg);
			holder.tTime.setText(time);
			return convertView;
		}
	}

	public class ViewHolder {
		TextView tMsg;
		TextView tTime;
	}
	
	
	public class WarmTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the request throws, which onPostExecute reports as a timeout.
			String result = "";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", sUserId);
			// Asks for the first 100 rows in one request, independent of the startRow and PageSize
			// fields.
			map.put("startRow", 0);
			map.put("pageSize", 100);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// The JSON text is encrypted with the stored key; this local shadows the s3DES field,
			// which is never assigned.
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(params[0], sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or blank reply is reported as a network timeout, and nothing is parsed.
			if(result ==null || result.trim().length() ==0){
				dialog.dismiss();
				Toast.makeText(HomeSafeHistoryActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when content is missing, which leads to the
				// parse-failure toast; an empty content shows the ToastRecode message instead.
				String content = jsonObject.getString("content");
				if(content.equals("")){
					dialog.dismiss();
					Toast.makeText(HomeSafeHistoryActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
				}else{
					String sResult = ThreeDesTools.decryptMode(sKey,content);
					System.out.println(sResult);
					System.out.println(sResult.length());
					// A decrypted text of two characters or fewer, such as {}, is treated as
					// having no history.
					if(sResult.trim().length()>2){
						JSONObject jsonObject2 = new JSONObject(sResult);
						total = jsonObject2.getInt("total");
						// These locals shadow the fields of the same names, so the field startRow
						// keeps its value of 10; only total is stored.
						String startRow = jsonObject2.getString("startRow");
						String pageSize = jsonObject2.getString("pageSize");
						String sSecuMsgs = jsonObject2.getString("secuMsgs");
						System.out.println("======="+sSecuMsgs);
						SecuMsgInfo securityInfo = new SecuMsgInfo();
						List<SecuMsgInfo> secuMsgInfoslist = new ArrayList<SecuMsgInfo>();
						ObjectMapper objectMapper2 = new ObjectMapper();
						// Jackson reads secuMsgs as a generic list; each element is then written
						// back to JSON and read again as SecuMsgInfo to get typed fields.
						List<?> ltmp = objectMapper2.readValue(sSecuMsgs, List.class);
						String contentResult = "";
						String time = "";
						String msg = "";
						List<String> timeList = new ArrayList<String>();
						List<String> msgList = new ArrayList<String>();
						Map<String, String> map = new HashMap<String, String>();
						for(int j=0;j<ltmp.size();j++){
							contentResult = objectMapper2.writeValueAsString(ltmp.get(j));
							SecuMsgInfo secuMsg = objectMapper2.readValue(contentResult, SecuMsgInfo.class);
							secuMsgInfoslist.add(secuMsg);
							// Indexing secuMsgInfoslist with j is valid because exactly one item
							// is added per pass.
							time = secuMsgInfoslist.get(j).getCreateDate().toString();
							msg = secuMsgInfoslist.get(j).getMessage();
							// A fresh map is needed for each row because listWarm holds
							// references; reusing one map would make every row show the last
							// message.
							map = new HashMap<String, String>();
							map.put("time", time);
							map.put("msg", msg);
							listWarm.add(map);
						}
						// A new adapter is built for each response over the shared listWarm,
						// replacing any earlier one.
						adapter = new MyAdapter(HomeSafeHistoryActivity.this,listWarm);
						listView.setAdapter(adapter);
						dialog.dismiss();
					}else{
						dialog.dismiss();
						Toast.makeText(HomeSafeHistoryActivity.this, "没有历史推送记录", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				// Each parse failure, whether from org.json or Jackson, dismisses the dialog and
				// shows the same failure toast.
				e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(HomeSafeHistoryActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
			}catch (JsonParseException e) {
                e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(HomeSafeHistoryActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
            } catch (JsonMappingException e) {
                e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(HomeSafeHistoryActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(HomeSafeHistoryActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
            } 
		}
	}
}
