/*
 * Shows a paged list of community notices read from a server and opens one notice's details when a
 * row is tapped. onCreate reads the user's name, key and community ids from the "S" preferences,
 * shows a loading dialog and starts NoticeTask. NoticeTask fetches the first 10 rows, sets the id
 * field and builds the adapter. Scrolling onto the footer row sends message 1 to the handler,
 * which runs NoticeTaskMore to append 5 more rows. Both tasks add to the shared listnotice list
 * and track the next row in startRow, so a "more" load depends on the first load having finished.
 */
package com.welnomex.community;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.CommunityInfo.NoticeBean;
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

/**
 * The activity is its own scroll listener, so onScroll and onScrollStateChanged below together
 * decide when to load another page.
 */
public class CommunityNoticeActivity extends Activity implements AbsListView.OnScrollListener{
	private Dialog dialog;
	private ImageView iBack,iSearch;
	private TextView tBack,tSearch;
	/**
	 * total is the row count the server reports. startRow is the list position the footer
	 * occupies, which is also where the next page starts. It begins at 10 to match the first page
	 * size.
	 */
	private int total = 0,startRow = 10;
	private UrlTool tool = new UrlTool();
	private SharedPreferences preferences;
	private String sKey,s3DES,sName,sUserId;
	/**
	 * One map per notice with keys "title", "details" and "time". The adapter, the item click
	 * handler and both tasks all read or append to this same list.
	 */
	private List<Map<String, String>> listnotice = new ArrayList<Map<String,String>>();
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Index of the last visible list position, footer included, as computed in onScroll.
	 */
	private int lastItem;
	private View moreView;
	private String sLocationId = "";
	private NoticeBean noticeBean = new NoticeBean();
	private List<NoticeBean> beanslist = new ArrayList<NoticeBean>();
	private ObjectMapper objectMapper = new ObjectMapper();
	
	/**
	 * focusId is the followed community id. When it is empty, the home community id (sLocationId)
	 * is used instead. NoticeTask stores the choice in id, and NoticeTaskMore reuses it.
	 */
	private String focusId = "";
	private String id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_notice);		
		
		// The dialog is dismissed on each outcome of NoticeTask.onPostExecute, or by handler
		// message 2 when the response is blank.
		showdialog();
		
		// sName and sKey are sent with every request, and sKey also decrypts the responses.
		preferences = getSharedPreferences("S",Context.MODE_PRIVATE);
		
		//获得关注的小区id
		focusId = preferences.getString("focusLocationId", "");
		
		sLocationId = preferences.getString("locationId", "");
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key",null);
		sUserId = preferences.getString("userId", null);
		System.out.println(sName+"|"+sUserId+"@"+sLocationId);
		
		System.out.println("http://community.example:8099/qjzn-web/interface/notice/list");
		tBack = (TextView) findViewById(R.id.notice_back);
		tBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		tSearch = (TextView) findViewById(R.id.textView_notice_search);
		
		listView = (ListView) findViewById(R.id.listView_community_notice);
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		
		NoticeTask task = new NoticeTask();
		// onPostExecute is posted to the main thread after onCreate returns. So the footer added
		// below is already in place when the task calls setAdapter.
		task.execute("http://community.example:8099/qjzn-web/interface/notice/list");
		
		// Passing false for isSelectable keeps the footer from raising item clicks, so click
		// positions map directly onto listnotice.
		listView.addFooterView(moreView, null, false);
		// The task has not delivered anything yet, so the list is empty here and the footer starts
		// hidden. onScrollStateChanged makes it visible when a further page is requested.
		if(listnotice.size() < 10 ){
			moreView.setVisibility(View.INVISIBLE);
		}
		listView.setOnScrollListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used as an index into listnotice. The details are passed along
				// in the Intent, so the detail screen needs no request of its own.
				String title = listnotice.get(position).get("title");
				String time = listnotice.get(position).get("time");
				String details = listnotice.get(position).get("details");
				
				Intent intent = new Intent(CommunityNoticeActivity.this, CommunityNoticeDetailActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("time", time);
				intent.putExtra("details", details);
				startActivity(intent);
			}
		});
		
		
		
		
	}

	//加载框
	public void showdialog(){
		// A loading dialog with the R.style.Transparent style whose image spins with the loading
		// animation. A LinearInterpolator keeps the rotation speed constant.
		dialog = new Dialog(this,R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		
		animation.setInterpolator(lin);
		TextView tView = (TextView) dialog.findViewById(R.id.textView_loading);
		tView.setText("请稍候...");
		ImageView loadingImage = (ImageView) dialog.findViewById(R.id.imageView_loading);
		loadingImage.startAnimation(animation);
		
	}
	
	//第一次加载
	public class NoticeTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
		
			// This runs on the background thread and writes the id field that NoticeTaskMore later
			// reads.
			if(focusId.equals("")){
				//读取主页面的小区id
				id = sLocationId;
			}else{
				//读取个人关注小区的id
				id = focusId;
			}
			String result = "";
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("locationId", id);
			// The first page asks for rows 0 to 9.
			map.put("startRow", 0);
			map.put("pageSize", 10);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			// The JSON request body is turned into text and passed with sKey to
			// ThreeDesTools.encryptMode. The result is sent with sName through UrlTool.getString.
			// Any exception there leaves result as the empty string.
			s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
			System.out.println("s3DES"+s3DES);
			try {
				result = tool.getString("http://community.example:8099/qjzn-web/interface/notice/list", sName, s3DES);
			} catch (Exception e) {e.printStackTrace();}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or blank response is routed through handler message 2, which dismisses the
			// dialog and shows a timeout toast.
			if(result == null || result.trim().length() == 0){
				handler.sendEmptyMessage(2);
			}else{
				
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					System.out.println("!!!"+jsonObject);
					String content = jsonObject.getString("content");
					// An empty "content" field means there is nothing to decrypt, so the dialog is
					// closed and the R.string.ToastRecode message is shown.
					if(content.equals("")){
						
						dialog.dismiss();
						Toast.makeText(CommunityNoticeActivity.this, R.string.ToastRecode,Toast.LENGTH_SHORT).show();
					}else{
						System.out.println("content"+content);
						String sResult = ThreeDesTools.decryptMode(sKey, content);
						System.out.println("====="+sResult);
						JSONObject jsonObject2 = new JSONObject(sResult);
						// total is kept for NoticeTaskMore, which compares it with the loaded row
						// count to decide when to remove the footer.
						total = jsonObject2.getInt("total");
						String sStartRow = jsonObject2.getString("startRow");
						String sPageSize = jsonObject2.getString("pageSize");
						String sNoticeMsg = jsonObject2.getString("noticeMsg");
						
						// noticeMsg holds a JSON array. Two characters or fewer, such as "[]", is
						// treated as having no notices: the list is hidden and a toast is shown.
						if(sNoticeMsg.trim().length()>2){
							
							NoticeBean noticeBean = new NoticeBean();
							List<NoticeBean> beanslist = new ArrayList<NoticeBean>();
							// Each array element is read generically, written back to JSON text,
							// and then bound to NoticeBean. Theme, details and createTime become
							// the title, details and time entries.
							List list = objectMapper.readValue(sNoticeMsg, List.class);
							for (int i = 0;i< list.size();i++) {
								String contentResult = objectMapper.writeValueAsString(list.get(i));
								noticeBean = objectMapper.readValue(contentResult, NoticeBean.class);
								beanslist.add(noticeBean);
								String title = beanslist.get(i).getTheme();
								String details =beanslist.get(i).getDetails();
								String time =beanslist.get(i).getCreateTime();
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("title", title);
								map.put("details",details);
								map.put("time", time);
								listnotice.add(map);
								
							}
							// The adapter wraps listnotice itself, so later appends only need
							// notifyDataSetChanged.
							adapter = new MyAdapter(CommunityNoticeActivity.this, listnotice);
							listView.setAdapter(adapter);
							dialog.dismiss();
							
						}else{
							
							dialog.dismiss();
							Toast.makeText(CommunityNoticeActivity.this, "该小区没有公告信息",Toast.LENGTH_SHORT).show();
							listView.setVisibility(View.GONE);
						}
					}
					
				} catch (JSONException e) {e.printStackTrace(); dialog.dismiss();
				} catch (JsonParseException e) {e.printStackTrace(); dialog.dismiss();
				} catch (JsonMappingException e) {e.printStackTrace(); dialog.dismiss();
				} catch (IOException e) {e.printStackTrace(); dialog.dismiss();}
			}
		}
	}
	
	//更多
	public class NoticeTaskMore extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			
			System.out.println("startRow"+startRow);
			// The page start is taken from the adapter's current row count. Example: after a first
			// load of 10 rows, the request asks for rows from 10.
			startRow = adapter.getCount();
			String result = "";
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("locationId", id);
			map.put("startRow", startRow);
			// Later pages ask for 5 rows each, against 10 on the first load.
			map.put("pageSize", 5);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
			System.out.println("s3DES"+s3DES);
			try {
				result = tool.getString("http://community.example:8099/qjzn-web/interface/notice/list", sName, s3DES);
			} catch (Exception e) {e.printStackTrace();}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("")) {
				Toast.makeText(CommunityNoticeActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					System.out.println("!!!"+jsonObject);
					String content = jsonObject.getString("content");
					System.out.println("content"+content);
					String sResult = ThreeDesTools.decryptMode(sKey, content);
					System.out.println("====="+sResult);
					JSONObject jsonObject2 = new JSONObject(sResult);
					String stotal = jsonObject2.getString("total");
					String sStartRow = jsonObject2.getString("startRow");
					String sPageSize = jsonObject2.getString("pageSize");
					String sNoticeMsg = jsonObject2.getString("noticeMsg");
					
					ObjectMapper objectMapper = new ObjectMapper();
					NoticeBean noticeBean = new NoticeBean();
					List<NoticeBean> beanslist = new ArrayList<NoticeBean>();
					List list = objectMapper.readValue(sNoticeMsg, List.class);
					for (int i = 0;i< list.size();i++) {
						String contentResult = objectMapper.writeValueAsString(list.get(i));
						noticeBean = objectMapper.readValue(contentResult, NoticeBean.class);
						beanslist.add(noticeBean);
						String title = beanslist.get(i).getTheme();
						String details =beanslist.get(i).getDetails();
						String time =beanslist.get(i).getCreateTime();
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", title);
						map.put("details",details);
						map.put("time", time);
						listnotice.add(map);
						
					}
					// setSelection(startRow) scrolls to the first newly added row, which sits at
					// the old count. startRow then moves to the new size, which is where the
					// footer now sits.
					adapter.notifyDataSetChanged();
					listView.setSelection(startRow);
					startRow = listnotice.size();
					
					// Example: with total 12, the first load brings 10 rows and this load brings
					// 2. The size reaches 12, which is at least 12, so the footer is removed and
					// no further loads are triggered.
					if(startRow >= total){
						Toast.makeText(CommunityNoticeActivity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
						listView.removeFooterView(moreView);
					}
					
				} catch (JSONException e) {e.printStackTrace(); Toast.makeText(CommunityNoticeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				} catch (JsonParseException e) {e.printStackTrace(); Toast.makeText(CommunityNoticeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				} catch (JsonMappingException e) {e.printStackTrace(); Toast.makeText(CommunityNoticeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {e.printStackTrace(); Toast.makeText(CommunityNoticeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();}
			}
			// This runs whether the load succeeded or failed, so the spinning footer is always
			// hidden once a request returns.
			moreView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Displays each map in listdata as a row that shows only the time and title. The details are
	 * read here but not displayed.
	 */
	public class MyAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String, String>> listdata;
		private ViewHolder holder;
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
			// Returns the position rather than the map, so callers must use listnotice to get the
			// row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A new row view is inflated only when none is passed in for reuse. Its two TextViews
			// are cached in a ViewHolder stored as the view's tag.
			if(convertView ==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.noticelistitem, null);
				holder.tTime = (TextView) convertView.findViewById(R.id.TextView_noticeitem_time);
				holder.tTtile = (TextView) convertView.findViewById(R.id.TextView_noticeitem_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String title = listdata.get(position).get("title");
			String time = listdata.get(position).get("time");
			String s = listdata.get(position).get("details");
			
			holder.tTime.setText(time);
			holder.tTtile.setText(title);
			return convertView;
		}	
	}
	public class ViewHolder{
		TextView tTime,tTtile;
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling stops with the footer as the last visible position.
		// Example: with 10 rows, the footer is at index 10, and lastItem reaches 10 when it comes
		// into view.
		if(lastItem == startRow && scrollState == SCROLL_STATE_IDLE){
			System.out.println("33333333"+startRow);
			moreView.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) moreView.findViewById(R.id.imageView_load);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.loading);
			LinearInterpolator lin = new LinearInterpolator();
			
			animation.setInterpolator(lin);
			
			iv.startAnimation(animation);
			// The load is started through the handler instead of directly.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Example: with firstVisibleItem 3 and 8 visible items, lastItem is 10.
		lastItem = firstVisibleItem+visibleItemCount-1;
		System.out.println("lastItem"+lastItem);
	}
	
	//1:加载更多 2:网络连接超时
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				
				NoticeTaskMore taskMore = new NoticeTaskMore();
				taskMore.execute("http://community.example:8099/qjzn-web/interface/notice/list");
			}else if(msg.what == 2){
				dialog.dismiss();
				Toast.makeText(CommunityNoticeActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	
}
