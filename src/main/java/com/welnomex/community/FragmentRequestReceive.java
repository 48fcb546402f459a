/*
 * Shows the user's property-service requests that have state "3" or "4" in a list. onCreateView
 * reads the user's name, key, ids and locations from SharedPreferences and starts RequestTask.
 * RequestTask encrypts a JSON query with ThreeDesTools, sends it through UrlTool, decrypts the
 * reply's "content" and turns its "requestMsg" array into RequestBean objects with Jackson. The
 * kept rows go into the shared listrequest, and a message to handler then binds a new MyAdapter to
 * the ListView on the main thread. The scroll callbacks compare the last visible row with startRow
 * to reveal an animated loading footer.
 */
package com.welnomex.community;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welnomex.CommunityInfo.RequestBean;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class FragmentRequestReceive extends Fragment implements AbsListView.OnScrollListener{

	private ListView listView;
	private View moreView;
	/**
	 * Index of the last visible row, recomputed in every onScroll call and compared with startRow
	 * when scrolling stops.
	 */
	private int lastItem;
	private int total;
	/**
	 * Row index at which the loading footer appears; it starts at 5 and handler2 moves it to the
	 * current row count.
	 */
	private int startRow = 5;
	private UrlTool tool = new UrlTool();
	private String s3DES;
	private String sUserId;
	private String sName;
	private String sKey;
	private String sLocationId;
	private SharedPreferences preferences;
	/**
	 * Row maps keyed "title", "time", "detail", "state" and "reply"; both loaders append to it,
	 * and each adapter keeps this same list reference.
	 */
	private List<Map<String,String>> listrequest = new ArrayList<Map<String,String>>() ;
	private RequestBean requestBean = new RequestBean();
	/**
	 * Every parsed bean is appended here, including the ones filtered out; the loaders read
	 * entries back by the batch index i, which only matches the bean just added when this list was
	 * empty before the batch.
	 */
	private List<RequestBean> beanslist = new ArrayList<RequestBean>();
	private ObjectMapper objectMapper = new ObjectMapper();
	private MyAdapter adapter;
	private String focusId = "";
	private String locationId = "";
	View view;

	/*
	 * onCreateView()中初始化控件，获得数据
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		preferences = getActivity().getSharedPreferences("S", getTargetRequestCode());
		// Location ids default to an empty string, while name, key and userId default to null and
		// are passed on to the encryption and request calls unchanged.
		focusId = preferences.getString("focusLocationId", "");
		locationId = preferences.getString("locationId", "");
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		System.out.println(sName + "|" + sUserId+"@" + locationId + "|" + focusId);
		view = inflater.inflate(R.layout.fragmentreceive, null);
		listView = (ListView) view.findViewById(R.id.listView_request_receive);  //初始化统一控件
		// Footer holding the loading image that onScrollStateChanged makes visible and animates.
		moreView =getLayoutInflater(getArguments()).inflate(R.layout.load,null); //加载动画布局
		
		//一次性获得数据，向listview中添加数据
		RequestTask requestTask = new RequestTask();
		// The network call runs on a background thread, and the reply is parsed in onPostExecute
		// back on the main thread.
		requestTask.execute("http://community.example:8099/app-web/interface/request/list");
		return view;
	}
	

	/**
	 * AsyncTask 开启后台线程处理耗时操作
	 * */
	  public class  RequestTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			
			// Stays empty if the request throws, which onPostExecute treats as a failed request.
			String result = "";
			Map<String,Object> map = new HashMap<String,Object>();
			
			map.put("locationId", locationId);
			map.put("userId", sUserId);
			// Asks for the first page of up to 100 entries (startRow 0, pageSize 100) with state
			// 1.
			map.put("startRow", 0);
			map.put("pageSize", 100);
			map.put("state", 1);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			// The query JSON is encrypted with the user's stored key and sent together with the
			// user name.
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
			System.out.println("s3DES"+s3DES);
			try {
				result = tool.getString("http://community.example:8099/app-web/interface/request/list",
						sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		
		}
		  
		  @Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Once the fragment is detached, getActivity() is null and the Toasts and adapter
				// would have no Context, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				if (result != null && result.trim().length() != 0) {
					JSONObject jsonObject2 = null;
					try {
						JSONObject jsonObject = new JSONObject(result);
						jsonObject2 = jsonObject;
						System.out.println("!!!!"+jsonObject2);
						String content = jsonObject2.getString("content");
						System.out.println("!!!!"+content);
						// An empty "content" shows the ToastRecode message and leaves the list
						// unchanged.
						if (content.equals("")) {
							Toast.makeText(getActivity(), R.string.ToastRecode, Toast.LENGTH_SHORT).show();
						} else {
							String sResult = ThreeDesTools.decryptMode(sKey, content);
							System.out.println("!!!!"+sResult);
							jsonObject = new JSONObject(sResult);
							// These values are read and discarded; getString throws if a key is
							// missing, which sends control to the catch block and its failure
							// toast.
							jsonObject.getString("total");
							jsonObject.getString("startRow");
							jsonObject.getString("pageSize");
							String sRequestMsg = jsonObject.getString("requestMsg");
							// Skips "[]" or a blank value: "[]" has length 2, so nothing is
							// parsed, no message is sent and no adapter is set.
							if (sRequestMsg.trim().length() > 2) {
								List list = objectMapper.readValue(sRequestMsg, List.class);
								for (int i = 0; i < list.size(); i++) {
									// Each element comes back as a generic map, so it is
									// re-serialized and read again as a typed RequestBean.
									String contentResult = objectMapper.writeValueAsString(list.get(i));
									requestBean = objectMapper.readValue(contentResult, RequestBean.class);
									beanslist.add(requestBean);
									String sTitle = beanslist.get(i).getTheme();
									String sTime = beanslist.get(i).getRequestTime();
									String sDetail = beanslist.get(i).getDetails();
									String sState = beanslist.get(i).getState();
									String reply = beanslist.get(i).getReply();
									// Only states "3" and "4" become rows; a null state throws
									// here, is caught below and shows the failure toast.
									if(sState.equals("3")||sState.equals("4")){
									//定义一个map
									Map<String,String> map = new HashMap<String,String>();
									//放入数据
									map.put("title", sTitle);
									map.put("time", sTime);
									map.put("detail", sDetail);
									map.put("state", sState);
									map.put("reply", reply);
									listrequest.add(map);  //listrequest是全局变量
									}
								}
								// Handler messages run on the main thread, where the adapter is
								// rebuilt over listrequest.
								handler.sendEmptyMessage(1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Rows added before a failure stay in listrequest; the toast reports the
						// failure without rolling them back.
						Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show();
				}
			}

	}

	  
	  // 获得s3DES，像服务器发送请求，然后解析数据到集合中。
	  public class RequsetThread extends Thread {
		  
		  /**
		   * Runs the same query, decrypt and filter steps as RequestTask in a single run, but
		   * stores the encrypted query in the field s3DES and only prints exceptions instead of
		   * showing a toast.
		   */
		  @Override
			public void run() {
				super.run();
				Map<String,Object> map = new HashMap<String,Object>();
				
				map.put("locationId", locationId);
				map.put("userId", sUserId);
				map.put("startRow", 0);
				map.put("pageSize", 100);
				map.put("state", 1);
				System.out.println(map);
				JSONObject jsonObject = new JSONObject(map);
				System.out.println("jsonObject"+jsonObject);
				s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
				System.out.println("s3DES"+s3DES);
				try {
					String result = tool.getString("http://community.example:8099/app-web/interface/request/list",
							sName, s3DES);
					if (result != null && result.trim().length() != 0) {
					    JSONObject jsonObject2 = new JSONObject(result);
						System.out.println("!!!!"+jsonObject);
						String content = jsonObject2.getString("content");
						System.out.println("!!!!"+content);
						if (content.equals("")) {
							Toast.makeText(getActivity(), R.string.ToastRecode, Toast.LENGTH_SHORT).show();
						} else {
							String sResult = ThreeDesTools.decryptMode(sKey, content);
							System.out.println("!!!!"+sResult);
							jsonObject = new JSONObject(sResult);
							jsonObject.getString("total");
							jsonObject.getString("startRow");
							jsonObject.getString("pageSize");
							String sRequestMsg = jsonObject.getString("requestMsg");
							if (sRequestMsg.trim().length() > 2) {
								List list = objectMapper.readValue(sRequestMsg, List.class);
								for (int i = 0; i < list.size(); i++) {
									String contentResult = objectMapper.writeValueAsString(list.get(i));
									requestBean = objectMapper.readValue(contentResult, RequestBean.class);
									beanslist.add(requestBean);
									String sTitle = beanslist.get(i).getTheme();
									String sTime = beanslist.get(i).getRequestTime();
									String sDetail = beanslist.get(i).getDetails();
									String sState = beanslist.get(i).getState();
									String reply = beanslist.get(i).getReply();
									if(sState.equals("3")||sState.equals("4")){
									//定义一个map
									Map<String,String> map2 = new HashMap<String,String>();
									//放入数据
									map2.put("title", sTitle);
									map2.put("time", sTime);
									map2.put("detail", sDetail);
									map2.put("state", sState);
									map2.put("reply", reply);
									listrequest.add(map2);  //listrequest是全局变量
									}
								}
								// Hands the UI update to handler so the ListView is only touched
								// on the main thread.
								handler.sendEmptyMessage(1);
							}
						}
					} else {
						Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
	  }
	 
	 /*
	  * 内容适配器
	  * */
	public class MyAdapter extends BaseAdapter{
		 
		/**
		 * Holds the caller's list itself, so the counts and rows reflect whatever listrequest
		 * contains when the ListView asks.
		 */
		private List<Map<String,String>> listdata;
		private Context context;
		/**
		 * One holder field is shared across calls and reassigned at the start of each getView.
		 */
		private ViewHolder holder;
		 
		//构造函数，把传入的数据赋值给内容适配器中的数据使用
		public MyAdapter(Context context, List<Map<String, String>> list) {
			super();
			this.context = context;
			this.listdata = list;
		}

		@Override
		public int getCount() {
			return listdata.size(); //将数据大小返回
		}
		@Override
		public Object getItem(int position) {
			// Returns the position as a boxed Integer rather than the row map.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when there is no recycled one; its TextViews are
			// cached in the tag so reused rows skip findViewById.
			if (convertView==null) {
			    holder = new ViewHolder();
			    convertView = LayoutInflater.from(context).inflate(R.layout.requestreceiveitem, null);
			    holder.tTitle = (TextView) convertView.findViewById(R.id.textView_requestreceiveitem_title);
			    holder.tContent = (TextView) convertView.findViewById(R.id.textView_requestreceiveitem_content);
			    holder.tReceive = (TextView) convertView.findViewById(R.id.textView_requestreceiveitem_receive);
			    holder.tTime = (TextView) convertView.findViewById(R.id.textView_requestreceiveitem_time);
			    holder.tState = (TextView) convertView.findViewById(R.id.textView_requestreceiveitem_state);
			    holder.tSay = (TextView) convertView.findViewById(R.id.textView_requestreceiveitem_say);
			    convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag(); 
			}
			
			//添加内容
			String title =  listdata.get(position).get("title");
			String time = listdata.get(position).get("time");
			String state = listdata.get(position).get("state");
			String content = listdata.get(position).get("detail");
			String reply = listdata.get(position).get("reply");
			// The loaders only add states "3" and "4", so this branch fills every row they
			// produce.
			if(state.equals("3")||state.equals("4")){
				holder.tTitle.setText(title); //取数据，执行赋值
				holder.tTime.setText(time);
				holder.tContent.setText(content);
				// An empty reply shows a placeholder saying the property office has not replied
				// yet.
				if(reply.equals("")){
					holder.tReceive.setText("物业还没回复");
				}else{
					holder.tReceive.setText(reply);
				}
				// State "3" shows "已完成" in the requestfinished colour, and state "4" shows "已评价"
				// in the requestSaid colour.
				if(state.equals("3")){ //已完成状态
					holder.tState.setText("已完成");  //XML中装载模板的是holder的组件，故此处用holder来输入
					holder.tState.setTextColor(getResources().getColor(R.color.requestfinished));
				}else if (state.equals("4")) {
					holder.tState.setText("已评价"); //已评价状态
					holder.tState.setTextColor(getResources().getColor(R.color.requestSaid));
				}
				
			}
			return convertView;			
			}
		}
	public class ViewHolder{
		    TextView tTitle; 
			TextView tContent;
			TextView tReceive;
			TextView tTime;
			TextView tState;
			TextView tSay;
		}
	/**
	 * Handler方法 更新控件
	 * 收到消息1后用集合重建适配器，更新UI
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A new adapter is built on each message, and the activity check avoids a null Context
			// after detach.
			if(msg.what==1 && getActivity() != null){
				adapter = new MyAdapter(getActivity(), listrequest); //适配器兼容
				listView.setAdapter(adapter);  //设值
			}
		};
	};
	
	/**
	 * 更新控件，并把起始行数设为当前数据条数
	 */
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				adapter = new MyAdapter(getActivity(), listrequest);
				listView.setAdapter(adapter);
				// Moves the footer trigger to the end of the list; for example, with 12 rows
				// startRow becomes 12.
				startRow = listrequest.size();
			}
		};
	};
	

	/**
	 * 处理滑动事件
	 * 当滚动到起始行数所在行且停止滚动时，显示加载动画
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, if rows 0 to 5 are visible, onScroll sets lastItem to 0 + 6 - 1 = 5, which
		// equals the initial startRow, so the footer appears once scrolling goes idle.
		if (lastItem  == startRow && scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
			
			/**
			 * 显示页脚，获取其中的加载图片
			 */
			moreView.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) moreView.findViewById(R.id.imageView_load);

			
			//加载动画
			Animation	animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
			// A linear interpolator keeps the loading animation at a constant rate.
			LinearInterpolator interpolator = new LinearInterpolator(); //用于控制动画的变化速率
			animation.setInterpolator(interpolator);
			iv.startAnimation(animation);
			
			
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
				}
				
			}, 3000);  //3秒后执行
		}
	}
	/**
	 * 记录当前可见的最后一行，用于判断是否到了最后一行
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The index of the last visible row; for example, firstVisibleItem 3 with 4 visible rows
		// gives 3 + 4 - 1 = 6.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

}
