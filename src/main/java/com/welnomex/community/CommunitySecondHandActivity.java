/*
 * Shows a list of community posts in one of two modes, "secondhand" or "pet", chosen by the "mode"
 * intent extra; the mode picks the endpoint, the title and the response field to read. onCreate
 * shows a loading dialog, reads credentials and location ids from the "S" preferences, then runs
 * secondHandListTask, which builds a JSON request, encrypts it with ThreeDesTools and sends it
 * through UrlTool. onPostExecute decrypts the reply, parses the post array with Jackson into
 * listhand and binds it through myAdapter; each of its branches dismisses the dialog. Tapping a
 * row opens the detail screen, and a RESULT_OK return from the compose screen clears the list and
 * reloads it.
 */
package com.welnomex.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.CircularImage;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class CommunitySecondHandActivity extends Activity implements View.OnClickListener{
	private TextView tBack;
	private TextView tSend;
	private TextView tTitle;
	private ListView listView;
	private Dialog dialog;
	SharedPreferences preferences;
	/**
	 * sKey is the 3DES key used both to encrypt the request and to decrypt the reply's "content";
	 * sName goes with each request to UrlTool.getString.
	 */
	private String sName,sKey,sUserId,s3DES;
	/**
	 * Both default to "" rather than null so that doInBackground can test sFocusId with equals("")
	 * to choose which id to send.
	 */
	private String sFocusId = "",sLocationId = "";
	private String id = "";
	private String url = "";
	/**
	 * Taken from the intent; it also decides the extra forwarded to the compose screen and whether
	 * "goodsMsg" or "petInfoMsg" is read from the reply.
	 */
	private String mode = "";
	private UrlTool tool = new UrlTool();
	
	/**
	 * Holds the parsed rows; the item click listener reads from this field, so it has to stay the
	 * same list the adapter was built with.
	 */
	private List<Map<String, String>> listhand = new ArrayList<Map<String,String>>();
	/**
	 * Receives what == 2 from onPostExecute when the request returned nothing, closes the loading
	 * dialog and shows a timeout toast; other codes are ignored.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 2)
			{
				dialog.dismiss();
				Toast.makeText(CommunitySecondHandActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_secondhand);		
		// Shown before any request starts; every exit path of onPostExecute dismisses it.
		showdialog();
		preferences=getSharedPreferences("S",Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);
		sKey = preferences.getString("key", null);
		sUserId = preferences.getString("userId", null);
		sFocusId = preferences.getString("focusLocationId", "");
		sLocationId = preferences.getString("locationId", "");
		// The caller must supply a "mode" extra, or getExtras() or the equals call below throws.
		mode = this.getIntent().getExtras().getString("mode");
		// Must run before the mode branch, because tTitle is only bound inside init.
		init();	
		if(mode.equals("secondhand"))
		{
			url = "http://api.neighborhood.example:8099/qjzn-web/interface/secondhand/list";
			tTitle.setText("二手市场");
		}
		else if(mode.equals("pet"))
		{
			url = "http://api.neighborhood.example:8099/qjzn-web/interface/petinfo/list";
			tTitle.setText("宠物吧");
		}
		System.out.println("url==="+url);
		// An AsyncTask instance can execute only once, so a new task is built for each load, here
		// and in onActivityResult.
		secondHandListTask handListTask = new secondHandListTask();
		handListTask.execute(url);

	}
	public void init() {
		tBack = (TextView) findViewById(R.id.secondHand_back);
		tSend = (TextView) findViewById(R.id.textview_community_secondhand_send);
		tTitle = (TextView) findViewById(R.id.secondhand_textName);
		listView = (ListView) findViewById(R.id.listView_secondhand);
		tBack.setOnClickListener(this);
		tSend.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secondHand_back:
			this.finish();
			break;
		case R.id.textview_community_secondhand_send:
			Intent intent = new Intent(this, CommunitySayHeartOrRequestActivity.class);
			if(mode.equals("secondhand"))
				intent.putExtra("mode", "secondhand");
			else if(mode.equals("pet"))
			{
				intent.putExtra("mode", "pet");
			}
			// Request code 0 is the value onActivityResult checks before reloading.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0 && resultCode == Activity.RESULT_OK)
		{
			{
				// The adapter holds this same list object, so clearing it and notifying blanks the
				// rows until the new reply replaces listhand.
				listhand.clear();
				if(listView.getAdapter() != null)
				{
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
				secondHandListTask handListTask = new secondHandListTask();
				handListTask.execute(url);
			}
		}
	}
	
	private class secondHandListTask extends AsyncTask<String, Integer, String>
	{
	 
		@Override
		protected String doInBackground(String... params) {
			
			String result = "";
			// Prefer the focused location, fall back to the user's own
			if(sFocusId.equals(""))
			{
				id = sLocationId;
			}
			else
			{
				id = sFocusId;
			}
			// Always asks for the first page of up to 100 rows, e.g. with id "12" the JSON is
			// {"locationId":"12","startRow":0,"pageSize":100}.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("locationId", id);
			map.put("startRow", 0);
			map.put("pageSize", 100);
			System.out.println(map);
			JSONObject jsonObject = new JSONObject(map);
			
			System.out.println("jsonObject"+jsonObject);
			
			// Any exception from the request is swallowed, leaving result as "", which
			// onPostExecute treats as a timeout.
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject+"");
			System.out.println("s3DES"+s3DES);
			try {
				result = tool.getString(url, sName, s3DES);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null, empty or whitespace-only replies are routed to the handler's code 2 instead of
			// being parsed.
			if(result == null || result.trim().length() == 0)
			{
				handler.sendEmptyMessage(2);
			}
			else
			{
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The reply is an envelope whose "content" carries the encrypted payload; an
					// empty "content" means there is nothing to decrypt.
					String content = jsonObject.getString("content");
					if(content.equals(""))
					{
						dialog.dismiss();
						Toast.makeText(CommunitySecondHandActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
					}
					else
					{
						String sResult = ThreeDesTools.decryptMode(sKey, content);
						System.out.println("====="+sResult);
						JSONObject jsonObject3 = new JSONObject(sResult);
						// The values are discarded, but getString throws if either key is missing,
						// which sends control to the catch block.
						jsonObject3.getString("startRow");
						jsonObject3.getString("pageSize");
						String sMsg = "";
						if(mode.equals("secondhand"))
						{
							sMsg = jsonObject3.getString("goodsMsg");
						}
						else if(mode.equals("pet"))
						{
							sMsg = jsonObject3.getString("petInfoMsg");
						}
						
						// A length of 2 or less catches an empty array, e.g. "[]" has length 2 and
						// shows the no-items toast instead of building an adapter.
						if(sMsg.trim().length() <= 2)
						{
							dialog.dismiss();
							Toast.makeText(CommunitySecondHandActivity.this, "当前小区没发布二手物品", Toast.LENGTH_SHORT).show();							
						}
						else
						{
							ObjectMapper mapper = new ObjectMapper();
							// Jackson turns the JSON array into a list of maps keyed by the post's
							// field names, which replaces listhand.
							listhand = mapper.readValue(sMsg, List.class);
							System.out.println(listhand);
							myAdapter adapter = new myAdapter(CommunitySecondHandActivity.this, listhand, listView);
							listView.setAdapter(adapter);
							dialog.dismiss();
							
							// Passes the tapped row's id, picturesUrl, theme and details to the
							// detail screen under the keys id, pic, theme and detail.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int position,
										long id) {
									Intent intent = new Intent(CommunitySecondHandActivity.this, 
											CommunitySecondHandDetailActivity.class);
									String ID = listhand.get(position).get("id") ;
									String sPic = listhand.get(position).get("picturesUrl") ;
									String sTheme = listhand.get(position).get("theme") ;
									String sDetails = listhand.get(position).get("details") ;
									intent.putExtra("pic", sPic);
									intent.putExtra("theme", sTheme);
									intent.putExtra("detail", sDetails);
									intent.putExtra("id", ID);
									startActivity(intent);
								}
							});					
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(CommunitySecondHandActivity.this, R.string.ToastRecode, Toast.LENGTH_SHORT).show();
				}
			}
		}
			
	}	
	
	/**
	 * Builds a transparent dialog with the loading layout and spins its image; the linear
	 * interpolator keeps the rotation speed constant.
	 */
	public void showdialog() {
		dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		TextView textView = (TextView) dialog.findViewById(R.id.textView_loading);
		textView.setText("请稍候...");

		ImageView loadingImage = (ImageView) dialog.findViewById(R.id.imageView_loading);
		loadingImage.startAnimation(animation);
	}
	
	
	/**
	 * Keeps the ListView so image callbacks can locate a row by its tag after the load finishes.
	 */
	private class myAdapter extends BaseAdapter
	{
		Context context;
		AsyncImageLoader imageLoader;
		List<Map<String, String>> listdata;
		ListView listView;
		public myAdapter(Context context, List<Map<String, String>> listdata,
				ListView listView)
		{
			this.context = context;
			this.listdata = listdata;
			this.listView = listView;
			imageLoader= new AsyncImageLoader(); 
		}
		
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return position < getCount() ? listdata.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null)
			{
				// A new row is inflated only when the list has no recycled view to reuse.
				view = LayoutInflater.from(context).inflate(R.layout.item_secondhand, null);
			}		
			// Tagging the row with its position lets the callback find it with findViewWithTag; if
			// the row was recycled for another position, the lookup yields that other row or null,
			// so a late image is not drawn on the wrong post.
			view.setTag(position);
			CircularImage image = (CircularImage) view.findViewById(R.id.secondhand_photo);
			ImageView picture = (ImageView) view.findViewById(R.id.imageView_item_secondhand_pic);
			TextView username = (TextView) view.findViewById(R.id.textView_item_secondhand_username);
			TextView tTitle = (TextView) view.findViewById(R.id.textView_item_secondhand_title);
			TextView time = (TextView) view.findViewById(R.id.textView_item_secondhand_time);
			final String sTheme = listdata.get(position).get("theme");
			final String sPic = listdata.get(position).get("picturesUrl");
			System.out.println(sPic);
			// Clears the bitmap left by a recycled row so the old picture is not shown while the
			// new one loads.
			picture.setImageBitmap(null);
			imageLoader.loadDrawable(position, sPic, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void onImageLoad(Integer t, Bitmap drawable) {
					View view = listView.findViewWithTag(t);  
					if(view != null)
					{
						ImageView imageView = (ImageView) view.findViewById(R.id.imageView_item_secondhand_pic);
						imageView.setImageBitmap(drawable);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}

				@Override
				public void onError(Integer t) {
					View view = listView.findViewWithTag(t);  
					if(view != null)
					{
						ImageView imageView = (ImageView) view.findViewById(R.id.imageView_item_secondhand_pic);
						// On failure only the background is set; the bitmap stays null from the
						// reset above.
						imageView.setBackgroundResource(R.drawable.rc_item_bg);
					}
				}
			});
			
			tTitle.setText(sTheme);

			return view;
		}
		
	}
	
}
