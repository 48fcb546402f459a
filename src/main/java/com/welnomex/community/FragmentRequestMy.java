/*
 * Shows the signed-in user's own requests in a list. onCreateView reads the account values saved
 * in the "S" preferences and starts a RequsetTask, which builds a JSON query, encrypts it with the
 * stored key through ThreeDesTools and sends it with UrlTool. The reply's "content" field is
 * decrypted and its "requestMsg" array is turned into RequestBean objects via Jackson; only
 * entries whose state is "1" or "2" are copied as maps into listrequest. Message 1 to handler then
 * sets a new MyAdapter over that list, and message 2 shows a timeout toast. Scroll callbacks track
 * the last visible row and reveal a spinning footer once it reaches startRow.
 */
package com.welnomex.community;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class FragmentRequestMy extends Fragment implements AbsListView.OnScrollListener{
	
	View view;
	private Dialog dialog;
	private ListView listView;
	 private MyAdapter adapter;
	private SharedPreferences preferences;
	private View moreView;
	/**
	 * Index of the last visible row, set by onScroll and compared against startRow in
	 * onScrollStateChanged.
	 */
	private int lastItem;
	/**
	 * Row index at which the loading footer is shown; starts at 5, and handler2 resets it to the
	 * current list size.
	 */
	private int startRow=5;
	private UrlTool tool=new UrlTool();
	/**
	 * Rows shown by MyAdapter, each a map with keys title, time, detail, image and state, filled
	 * by RequsetTask and RequsetThread.
	 */
	public List<Map<String, Object>> listrequest=new ArrayList<Map<String,Object>>();
	private RequestBean requestBean=new RequestBean();
	private List<RequestBean> beanslist=new ArrayList<RequestBean>();
	private ObjectMapper objectMapper=new ObjectMapper();
	private String focusId="";
	private String locationId="";
	private String s3DES;
	private String sName, sUserId;
	private String sKey;
	/**
	 * Value of "total" from the last decrypted reply.
	 */
	private int total;
	private String sLocationId;
	private Handler handlerBitmap=new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All account values come from the private "S" preferences; name, key and userId default
		// to null when absent, and the same key is used both to encrypt the query and to decrypt
		// the reply.
		preferences=this.getActivity().getSharedPreferences("S", Context.MODE_PRIVATE);
		focusId=preferences.getString("focusLocationId", "");
		locationId=preferences.getString("locationId", "");
		sName=preferences.getString("name", null);
		sKey=preferences.getString("key", null);
		sUserId=preferences.getString("userId", null);
		System.out.println(sName+"|"+sUserId+"@"+locationId+"|"+focusId);
		view=inflater.inflate(R.layout.fragmentmyrequest, null);
		listView=(ListView) view.findViewById(R.id.listView_request_my);
		moreView=getLayoutInflater(getArguments()).inflate(R.layout.load, null);
      // The list is fetched as soon as the view is created; the result arrives later in
      // onPostExecute, after this view has been returned.
      RequsetTask requsetTask=new RequsetTask();
      requsetTask.execute("http://community.example:8099/app-web/interface/request/list");
		return view;
	}
	
	/**
	 * A new task object is needed for every load because an AsyncTask instance can be executed
	 * only once.
	 */
	public void requestTaskSend(){
		RequsetTask requsetTask=new RequsetTask();
	    requsetTask.execute("http://community.example:8099/app-web/interface/request/list");
	}
	
	
	
	//从网络地址获取图片
	public  Bitmap getBitmap(String url) {
        // Downloads on the calling thread, so it must run off the main thread; a malformed URL or
        // an I/O failure is printed and leaves the result null.
        Bitmap bm = null;
        InputStream is = null;
        try {
            URL aURL = new URL(url);
            is = aURL.openStream();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 keeps every fourth pixel in each direction, so an 800x600 image
            // decodes to 200x150, one sixteenth of the pixels.
            opts.inSampleSize = 4;
            bm = BitmapFactory.decodeStream(is, null, opts); // 产生图片。
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether decoding succeeded or threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }
	
	
	 /**
	  * Shows a loading dialog whose image spins with the loading animation; the dialog is kept in
	  * the dialog field.
	  */
	 public void showdialog() {
	        dialog = new Dialog(getActivity(), R.style.Transparent);
	        dialog.setContentView(R.layout.loading);
	        dialog.show();
	        Animation animation = AnimationUtils.loadAnimation(getActivity(),
	                R.anim.loading);
	        // A linear interpolator keeps the rotation at a constant speed instead of easing in
	        // and out on each cycle.
	        LinearInterpolator lin = new LinearInterpolator();
	        animation.setInterpolator(lin);
	        TextView textView_loading=(TextView) dialog.findViewById(R.id.textView_loading);
	        textView_loading.setText("请稍候...");
	        ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
	        i.startAnimation(animation);
	    }
	
	
	 /**
	  * Created in a field initializer, so it is bound to the looper of the thread that constructs
	  * the fragment, and messages sent from the task or the thread are handled on that thread.
	  */
	 Handler handler=new Handler(){
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 means listrequest is ready, so a fresh adapter is set and the list view
			// redraws from it; what 2 reports a failed or unreadable reply.
			if (msg.what==1) {
				//更新ui
			    adapter=new MyAdapter(getActivity(), listrequest,listView);	
			    listView.setAdapter(adapter);
			}
			else if(msg.what==2){
				Toast.makeText(getActivity(), "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	 /**
	  * Same rebuild as handler, but it also moves startRow to the list size, so the footer
	  * threshold follows the number of rows loaded.
	  */
	 Handler handler2=new Handler(){
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
			    adapter=new MyAdapter(getActivity(), listrequest,listView);	
			    listView.setAdapter(adapter);
			    startRow=listrequest.size();
			}
		}
	};
	
	/**
	 * Adapter over a list of row maps; it keeps the same list object it was given, so changes to
	 * listrequest appear in it once the list view redraws.
	 */
	public class MyAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String, Object>> listdata;
		private ViewHolder holder;
		private ListView listView;
		private AsyncImageLoader asyncImageLoader;
		
		public MyAdapter(Context context, List<Map<String, Object>> listdata,
				ListView listView) {
			super();
			this.context = context;
			this.listdata = listdata;
			this.listView = listView;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {		
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			   // Positions past the end give null rather than throwing.
			   return position >= getCount() ? null
	                    : listdata.get(position);
		}

		@Override
		public long getItemId(int position) {		
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.requestmyitem,null);
			}
			// Tagging the row with its position lets an image callback find it with
			// findViewWithTag; if the row has since been recycled for another position, the lookup
			// returns null and the late bitmap is dropped.
			convertView.setTag(position);
			 // Each of these map values must be non-null, since toString on a missing key throws.
			 String title =listdata.get(position).get("title").toString();
	         String detail =listdata.get(position).get("detail").toString();
	         String state=listdata.get(position).get("state").toString();
	         String time=listdata.get(position).get("time").toString();
	         final String image=listdata.get(position).get("image").toString();
	         System.out.println("url===="+image);
	         final ImageView i_item_pic=(ImageView) convertView.findViewById(R.id.imageView_requestmyitem_image);
	         // Resetting the placeholder and clearing the bitmap first stops a recycled row from
	         // showing the previous row's picture while the new one loads.
	         i_item_pic.setBackgroundResource(R.drawable.rc_item_bg);
	         i_item_pic.setImageBitmap(null);
	         TextView tContent=(TextView) convertView.findViewById(R.id.textView_requestmyitem_content);
	         TextView tState=(TextView) convertView.findViewById(R.id.textView_requestmyitem_state);
	         TextView tTime=(TextView) convertView.findViewById(R.id.textView_requestmyitem_time);
	         TextView tTitle=(TextView) convertView.findViewById(R.id.textView_requestmyitem_title);
	         
	         // As filled by the tasks, listrequest holds only states "1" and "2", so this branch
	         // covers every row they produce; any other state would leave the recycled row's old
	         // text in place.
	         if(state.equals("1")||state.equals("2")){
	        	 tTitle.setText(title);
	        	 tTime.setText(time);
	        	 tContent.setText(detail);
	        	 asyncImageLoader.loadDrawable(position, image, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void onImageLoad(Integer t, Bitmap bitmap) {
						View view = listView.findViewWithTag(t);
						if (view != null) {
							ImageView iv = (ImageView) view.findViewById(R.id.imageView_requestmyitem_image);
							iv.setImageBitmap(bitmap);
						
							// FIT_XY stretches the bitmap to the view's bounds, ignoring its
							// aspect ratio.
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						
						
					}
					
					@Override
					public void onError(Integer t) {
						
						View view = listView.findViewWithTag(t);
						if (view != null) {
							ImageView iv = (ImageView) view.findViewById(R.id.imageView_requestmyitem_image);
							// On a failed load the row keeps the placeholder background and no
							// bitmap.
							iv.setBackgroundResource(R.drawable.rc_item_bg);
						
						}
						
					}
				});
	        	 
	        	 // State "1" is shown as not handled and "2" as accepted, each with its own color
	        	 // resource.
	        	 if(state.equals("1")){
	        		 tState.setText("未处理");
	        		 tState.setTextColor(getResources().getColor(R.color.requestnotaccept));
	        	 }
	        	 else if(state.equals("2")){
	        		 tState.setText("已受理");
	        		 tState.setTextColor(getResources().getColor(R.color.requestaccepted));
	        	 }
	         }
			return convertView;
		}	
	}
	
	
  public class ViewHolder{
    	ImageView iPic;
    	TextView tTitle;
    	TextView tTime;
    	TextView tContent;
    	TextView tState;
    } 
	
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops with row startRow as the last visible row; with startRow
		// 5, a first visible row of 2 and 4 visible rows give lastItem 5, and the footer is shown.
		if(lastItem==startRow&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			
			moreView.setVisibility(View.VISIBLE);
			ImageView iv=(ImageView) moreView.findViewById(R.id.imageView_load);
			Animation animation=AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
			LinearInterpolator interpolator=new LinearInterpolator();
			animation.setInterpolator(interpolator);
			iv.startAnimation(animation);
			Timer timer=new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
				}
			}, 3000);
			
		}
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row: a first visible row of 3 with 5 rows visible gives 7.
		lastItem=firstVisibleItem+visibleItemCount-1;
		
	}
	
	
	
	
	
	/**
	 * Loads the list in the background, then parses it on the main thread in onPostExecute.
	 */
	public class RequsetTask extends  AsyncTask<String, Integer, String>{
		
		
	
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// The query asks for up to 100 rows, starting from row 0, for this location and user.
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("locationId", locationId);
			map.put("userId", sUserId);
			map.put("startRow", 0);
			map.put("pageSize", 100);
			map.put("state", 0);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			//获取s3DES
	        String s3DES=ThreeDesTools.encryptMode(sKey, ""+jsonObject);
			System.out.println("s3DES"+s3DES);
			// Any network failure is printed and leaves result empty, which onPostExecute reports
			// with the same toast as a timeout.
			try {
				result= tool.getString("http://community.example:8099/app-web/interface/request/list", sName, s3DES);
			
				} catch (Exception e) {
			e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null activity means the fragment was detached while the request ran, so nothing is
			// shown.
			if (getActivity() == null) {
				return;
			}
			if(result!=null&&result.trim().length()!=0)
			{
				try {
					JSONObject jsonObject2=new JSONObject(result);
					System.out.println("!!!!"+jsonObject2);
					String content=jsonObject2.getString("content");
					System.out.println("!!!!"+content);
					// An empty content field is reported with the ToastRecode message and is not
					// decrypted.
					if(content.equals("")){
						Toast.makeText(getActivity(), R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}
					else {
						//解密
				    String sResult=ThreeDesTools.decryptMode(sKey,content);
				    System.out.println("!!!!"+sResult);
					JSONObject jsonObject3=new JSONObject(sResult);
					total=jsonObject3.getInt("total");
					// startRow and pageSize are read only as a presence check; if either is
					// missing, getString throws and the catch sends message 2.
					jsonObject3.getString("startRow");
					jsonObject3.getString("pageSize");
					String sRequestMsg=jsonObject3.getString("requestMsg");
					System.out.println("sRequestMsg"+sRequestMsg);
					//判断是否为空
				if (sRequestMsg.trim().length()>2) {
				
					// The length test skips "[]", the two-character empty array; a non-empty reply
					// replaces the old rows rather than appending to them.
					listrequest.clear();
					RequestBean requestBean=new RequestBean();
					List<RequestBean> beanslist=new ArrayList<RequestBean>();
					ObjectMapper objectMapper=new ObjectMapper();
				// Each element is parsed generically, written back to JSON and read again as a
				// RequestBean; beanslist gains one bean per element, so its index i matches the
				// loop's.
				List list= objectMapper.readValue(sRequestMsg, List.class);
				for (int i = 0; i < list.size(); i++) {
					String contentResult= objectMapper.writeValueAsString(list.get(i));
					requestBean= objectMapper.readValue(contentResult,RequestBean.class);
					beanslist.add(requestBean);
					String sTitle=beanslist.get(i).getTheme();
					String sTime=beanslist.get(i).getRequestTime();
					String sDetail=beanslist.get(i).getDetails();
					String sImage=beanslist.get(i).getPictures();
					String sState=beanslist.get(i).getState();
					// Only states "1" and "2" become rows, so beans with states 1, 3 and 2 give
					// two maps; a bean with a null state throws here, and the catch sends message
					// 2.
					if (sState.equals("1")||sState.equals("2")) {
					Map<String, Object> map2=new HashMap<String, Object>();
					map2.put("title", sTitle);
					map2.put("time", sTime);
					map2.put("detail", sDetail);
					map2.put("image", sImage);
					map2.put("state", sState);
					listrequest.add(map2);
				
				}
			}
				
				System.out.println("aaabbbbbbaa"+listrequest.size());
				//更新Listview
				handler.sendEmptyMessage(1);	
			}
				else {
					Toast.makeText(getActivity(), "您还没发表过物业请求呢！", Toast.LENGTH_SHORT).show();
				}
			}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any parse or decrypt failure shows the same timeout toast as an empty reply.
				handler.sendEmptyMessage(2);
			}
			}
			else
			{
			  handler.sendEmptyMessage(2);
			}
			
		}
		
		
	}
	
	/**
	 * Runs the same request and parsing as RequsetTask on its own thread, but it appends to
	 * listrequest without clearing it first. It stores the encrypted query in the s3DES field and
	 * tests for an empty array by exact match with "[]". A parse failure is only printed, with no
	 * message sent to handler.
	 */
	public class RequsetThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			String result = "";
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("locationId", locationId);
			map.put("userId", sUserId);
			map.put("startRow", 0);
			map.put("pageSize", 100);
			map.put("state", 0);
			System.out.println(map);
			JSONObject jsonObject=new JSONObject(map);
			System.out.println("jsonObject"+jsonObject);
			//获取s3DES
	         s3DES=ThreeDesTools.encryptMode(sKey, jsonObject+"");
			System.out.println("s3DES"+s3DES);
			try {
				result= tool.getString("http://community.example:8099/app-web/interface/request/list", sName, s3DES);
			
				} catch (Exception e) {
			e.printStackTrace();
			}
			
			if(result!=null&&result.trim().length()!=0)
			{
				try {
					JSONObject jsonObject2=new JSONObject(result);
					System.out.println("!!!!"+jsonObject);
					String content=jsonObject2.getString("content");
					System.out.println("!!!!"+content);
					if(content.equals("")){
						Toast.makeText(getActivity(), R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}
					else {
						//解密
				    String sResult=ThreeDesTools.decryptMode(sKey,content);
				    System.out.println("!!!!"+sResult);
					JSONObject jsonObject3=new JSONObject(sResult);
					total=jsonObject3.getInt("total");
					jsonObject3.getString("startRow");
					jsonObject3.getString("pageSize");
					String sRequestMsg=jsonObject3.getString("requestMsg");
					System.out.println("sRequestMsg"+sRequestMsg);
					//判断是否为空
				if (!sRequestMsg.equals("[]")) {
				
					RequestBean requestBean=new RequestBean();
					List<RequestBean> beanslist=new ArrayList<RequestBean>();
					ObjectMapper objectMapper=new ObjectMapper();
				List list= objectMapper.readValue(sRequestMsg, List.class);
				for (int i = 0; i < list.size(); i++) {
					String contentResult= objectMapper.writeValueAsString(list.get(i));
					requestBean= objectMapper.readValue(contentResult,RequestBean.class);
					beanslist.add(requestBean);
					String sTitle=beanslist.get(i).getTheme();
					String sTime=beanslist.get(i).getRequestTime();
					String sDetail=beanslist.get(i).getDetails();
					String sImage=beanslist.get(i).getPictures();
					String sState=beanslist.get(i).getState();
					if (sState.equals("1")||sState.equals("2")) {
					Map<String, Object> map2=new HashMap<String, Object>();
					map2.put("title", sTitle);
					map2.put("time", sTime);
					map2.put("detail", sDetail);
					map2.put("image", sImage);
					map2.put("state", sState);
					listrequest.add(map2);
				
				}
			}
				
				System.out.println("aaabbbbbbaa"+listrequest.size());
				//更新Listview
				handler.sendEmptyMessage(1);	
			}
				else {
					Toast.makeText(getActivity(), "您还没发表过物业请求呢！", Toast.LENGTH_SHORT).show();
				}
			}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			}
			else
			{
			  handler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Adds no cleanup of its own; a RequsetTask that finishes after the fragment is detached is
	 * stopped by the getActivity check in onPostExecute.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
}
