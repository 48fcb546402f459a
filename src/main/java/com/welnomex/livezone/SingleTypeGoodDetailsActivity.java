package com.welnomex.livezone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.tool.AsyncImageLoader;
import com.welnomex.tool.DemoApiTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one deal, fetched by the deal_id extra. It links to the deal's business list and to its
 * extra images.
 */
public class SingleTypeGoodDetailsActivity extends Activity implements View.OnClickListener{
	private TextView tBack,tTtile,tBusinessCount,tBusinessAddr,tBusinessDistance,tBusinessName,tDescription,tCurrent_price,tList_price,tLittleTitle,tPurchase_count,tDetails,tTips;
	private ImageView iPic,iRequired,iRefundable;
	private LinearLayout lBusinessCount,lDetailsPic;
	private SharedPreferences preferences;
	private String sTitle="",sList_price,sCurrent_price,sDescription,sPurchase_count,sPublish_date,sPurchase_deadline;
	private String sDetails,sImage_url,sNotice,sIs_popular,sMore_image_urls,sTips,sRefundable,sRequired,sBusiness,sBusName,sBusAddr,sBusCount;
	private String sDeal_Id="",sLittleTitle,sBusDis="";
	private List<Map<String, String>> listBusinesses=new ArrayList<Map<String,String>>();
	private List<Map<String, String>> listBusinessesNew=new ArrayList<Map<String,String>>();
	private List<Map<String, String>> listRestrictions=new ArrayList<Map<String,String>>();
	private List<Map<String, String>> list=new ArrayList<Map<String,String>>();
	private AsyncImageLoader asyncImageLoader=new AsyncImageLoader();
	String apiUrl = "http://api.dianping.com/v1/deal/get_single_deal";
	String appKey= "YOUR_APP_KEY";
	String secret = "YOUR_APP_SECRET";
	private Double dMyLatitude=null,dMylongitude=null;
	private Handler handlerBitmap=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_singletypegooddetails);
		// init() looks up views with findViewById, so it must run after setContentView.
		init();
		tBack=(TextView)findViewById(R.id.singleTypeGoodDetails_back);
		tTtile=(TextView)findViewById(R.id.textView_singletypegooddetail_title);
		tBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				
			}
		});
		sBusDis=getIntent().getExtras().getString("distance");
		sDeal_Id=getIntent().getExtras().getString("deal_id");
		sTitle=getIntent().getExtras().getString("title");
		if(sTitle!=null&&sTitle.trim().length()!=0){
			tTtile.setText(sTitle);
		}
		// The request starts only for a non-blank deal_id. Otherwise the screen shows only the
		// title.
		if(sDeal_Id!=null&&sDeal_Id.trim().length()!=0){
			MyTask myTask=new MyTask();
			myTask.execute(apiUrl);
		}
	}
	
	
	public void init(){
		preferences=getSharedPreferences("S", MODE_APPEND);
		String sLa=preferences.getString("latitude",null);
		String sLn=preferences.getString("longitude",null);
		// The coordinates are stored in preferences "S" only once a location was found.
		if(sLa!=null&&sLn!=null){
		dMyLatitude=Double.parseDouble(sLa);
		dMylongitude=Double.parseDouble(sLn);
		}
		System.out.println(dMyLatitude+"||"+dMylongitude);
		tCurrent_price=(TextView)findViewById(R.id.textView_gooddetail_current_price);
		tList_price=(TextView)findViewById(R.id.textView_gooddetail_list_price);
		tLittleTitle=(TextView)findViewById(R.id.textView_gooddetail_title);
		tDescription=(TextView)findViewById(R.id.textView_gooddetail_content);
		tPurchase_count=(TextView)findViewById(R.id.textView_gooddetail_purchase_count);
		tDetails=(TextView)findViewById(R.id.textView_gooddetail_details);
		tTips=(TextView)findViewById(R.id.textView_gooddetail_tips);
		tBusinessAddr=(TextView)findViewById(R.id.textView_gooddetails_businessAddress);
		tBusinessCount=(TextView)findViewById(R.id.textView_gooddetails_Business_count);
		tBusinessDistance=(TextView)findViewById(R.id.textView_gooddetails_businessDistance);
		tBusinessName=(TextView)findViewById(R.id.textView_gooddetails_businessName);
		iPic=(ImageView)findViewById(R.id.imageView_gooddetail_pic);
		iRequired=(ImageView)findViewById(R.id.imageView_gooddetail_required);
		iRefundable=(ImageView)findViewById(R.id.imageView_gooddetail_refundable);
		lBusinessCount=(LinearLayout)findViewById(R.id.linearlayout_gooddetails_Business_count);
		lDetailsPic=(LinearLayout)findViewById(R.id.linearlayout_gooddetails_details);
		lBusinessCount.setOnClickListener(this);
		lDetailsPic.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		Intent intent=null;
		if(sBusiness==null){
			return;
		}
		switch (v.getId()) {
		case R.id.linearlayout_gooddetails_Business_count:
			intent=new Intent(this, SingleTypeGoodBusinessDetailsActivity.class);
			// The raw "businesses" JSON array string is passed along. It is null until the deal
			// has loaded.
			intent.putExtra("business",sBusiness);
			break;
		case R.id.linearlayout_gooddetails_details:
			intent=new Intent(this, SingleTypeGoodDetailsPicActivity.class);
			intent.putExtra("image",sMore_image_urls);
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	/**
	 * Fetches the deal off the main thread. The JSON is parsed in onPostExecute on the main
	 * thread.
	 */
	private class MyTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("deal_id", sDeal_Id);
			// The request always goes to apiUrl, with deal_id as its only parameter.
			return DemoApiTool.requestApi(apiUrl, appKey, secret, paramMap);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				String sDeal=jsonObject.getString("deals");
				// "deals" holds a single-element array; strip the brackets to parse the deal object
				String sNewDeal=sDeal.substring(1, sDeal.length()-1);
				JSONObject jsonObject2=new JSONObject(sNewDeal);
				sLittleTitle=jsonObject2.getString("title");
				sDescription=jsonObject2.getString("description");
				sList_price=jsonObject2.getString("list_price");
				sCurrent_price=jsonObject2.getString("current_price");
				sPurchase_count=jsonObject2.getString("purchase_count");
				sPublish_date=jsonObject2.getString("publish_date");
				sPurchase_deadline=jsonObject2.getString("purchase_deadline");
				sDetails=jsonObject2.getString("details");
				sImage_url=jsonObject2.getString("image_url");
				sIs_popular=jsonObject2.getString("is_popular");
				sNotice=jsonObject2.getString("notice");
				sMore_image_urls=jsonObject2.getString("more_image_urls");
				String sRestrictions=jsonObject2.getString("restrictions");
				sBusiness=jsonObject2.getString("businesses");
				System.out.println(sMore_image_urls);
				// "restrictions" is a nested object that holds the tips and the refundable and
				// reservation flags.
				JSONObject objectRestrictions=new JSONObject(sRestrictions);
				sTips=objectRestrictions.getString("special_tips");
				sRefundable=objectRestrictions.getString("is_refundable");
				sRequired=objectRestrictions.getString("is_reservation_required");
				JSONArray arrayBusiness=new JSONArray(sBusiness);
				for(int i=0;i<arrayBusiness.length();i++){
					Map<String, String> map=new HashMap<String, String>();
					JSONObject objectBusiness=arrayBusiness.getJSONObject(i);
					map.put("name", objectBusiness.getString("name"));
					map.put("id", objectBusiness.getString("id"));
					map.put("city", objectBusiness.getString("city"));
					map.put("address", objectBusiness.getString("address"));
					map.put("latitude", objectBusiness.getString("latitude"));
					map.put("longitude", objectBusiness.getString("longitude"));
					map.put("url", objectBusiness.getString("url"));
					map.put("h5_url", objectBusiness.getString("h5_url"));
					
					// This adds one map per business, in array order. An empty array leaves the
					// list empty and the count at 0.
					listBusinesses.add(map);
					
				}
				// This is sent only after every key has parsed. Any missing key throws
				// JSONException, so nothing is posted and the views keep their layout defaults.
				handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SingleTypeGoodDetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	/**
	 * The handler is created with the activity on the main thread, so handleMessage updates views
	 * there.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				
				tLittleTitle.setText(sLittleTitle);
				tDescription.setText(sDescription);
				tCurrent_price.setText(sCurrent_price);
				tList_price.setText(sList_price);
				// For example, a count of "12" shows "12人购买".
				tPurchase_count.setText(sPurchase_count+"人购买");
				tDetails.setText(sDetails);
				tTips.setText(sTips);
				// The strike-through marks the list price as the price before the deal.
				tList_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
				asyncImageLoader.loadDrawable(0,
						sImage_url, new AsyncImageLoader.ImageCallback() {
							public void onImageLoad(Integer t, Bitmap bitmap) {
									iPic.setImageBitmap(bitmap);
									iPic.setScaleType(ImageView.ScaleType.FIT_XY);
									}

							// On a failed load, the layout's default image stays.
							@Override
							public void onError(Integer t) {
								
							}
									
						});
				int count=listBusinesses.size();
				// For example, three businesses give "查看全部3家店铺".
				tBusinessCount.setText("查看全部"+count+"家店铺");
				
				// Values other than "1" or "0" leave the layout's image unchanged.
				if(sRequired.equals("1")){
					iRequired.setImageResource(R.drawable.free_off);
				}else if(sRequired.equals("0")){
					iRequired.setImageResource(R.drawable.free);
				}
				if(sRefundable.equals("1")){
					iRefundable.setImageResource(R.drawable.free);
				}else if(sRefundable.equals("0")){
					iRefundable.setImageResource(R.drawable.free_off);
				}
			}
	};	
				
		};
}
