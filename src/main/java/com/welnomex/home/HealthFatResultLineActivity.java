/*
 * Loads a family member's weighing history from the server and shows it as eight swipeable line
 * charts, one per measurement, each titled in a tab strip. init reads the account name and key
 * from the "S" preferences and the member id from the Intent, then starts healthFatLineTask. Its
 * background step encrypts a JSON request with the key and fetches the records, and onPostExecute
 * decrypts the reply, parses each record and appends its values to the parallel list fields. Once
 * all records are in, it posts message 1 to handler, which runs viewSet to build the charts from
 * those lists and sets the pager's adapter.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.HomeInfo.SteelyardRecordInfo;
import com.welnomex.tool.ThreeDesTools;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * 健康腰围的线形图界面，一共8个界面
 */
public class HealthFatResultLineActivity extends Activity implements OnClickListener {
	private SharedPreferences preferences;
	private String s3DES;
	private String sName;
	private String sKey;
	private String sUserId;
	private ImageView iBack;
	
	private ViewPager viewPager;
	private PagerTabStrip pagerTabStrip;
	private List<View> viewList;
	private List<String> titleList;
	private HealthFatResultLineView vWeight,vFat,vWater,vBone,vViscus,vMuscle,vBMI,vBMR;
	
	private UrlTool tool = new UrlTool();

	// 称重数据的列表
	private List<SteelyardRecordInfo> steelyardRecordList = new ArrayList<SteelyardRecordInfo>();
	// 称重数据对象
	private SteelyardRecordInfo steelyardRecordInfo = new SteelyardRecordInfo();
	// 将json对象转化为信息对象存入容器信息列表
	private ObjectMapper objectMapper = new ObjectMapper();
	// 创建装数据的列表
	public List<String> listId = new ArrayList<String>(),listWeight = new ArrayList<String>(),listFat = new ArrayList<String>(),
			listWater = new ArrayList<String>(),listBone = new ArrayList<String>(),listViscus = new ArrayList<String>(),
			listMuscle = new ArrayList<String>(),listBMI= new ArrayList<String>(),listBMR = new ArrayList<String>();
	// 存放时间的列表
	public List<String> listTime = new ArrayList<String>();
	
	//家庭成员的id和名字
	private String id="";
	private String name="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.healthfatresultline);
		init();

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Message 1 is the only case acted on, and it is sent only after parsing finishes, so
	 * the lists are complete when viewSet reads them.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				viewSet();
				// The adapter hands out the same eight view instances: instantiateItem adds the
				// stored view and returns it as its key, isViewFromObject matches by identity, and
				// destroyItem removes it so it can be added again when the user pages back.
				PagerAdapter pagerAdapter=new PagerAdapter(){

					@Override
					public boolean isViewFromObject(View arg0, Object arg1) {
						return arg0==arg1;
					}

					@Override
					public int getCount() {
						return viewList.size();
					}

					@Override
					public void destroyItem(ViewGroup container, int position, Object object) {
						container.removeView(viewList.get(position));
					}

					@Override
					public CharSequence getPageTitle(int position) {
						return titleList.get(position);
					}

					@Override
					public Object instantiateItem(ViewGroup container,int position) {
						container.addView(viewList.get(position));
						return viewList.get(position);
					}
					
				};
				viewPager.setAdapter(pagerAdapter);

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Each chart shares the single listTime and gets its own value list plus a number from 1 to 8,
	 * in the same order as viewList and titleList. These orders must stay aligned, because the
	 * adapter uses one position to index both viewList and titleList.
	 */
	public void viewSet() {
		// 集体数据以及图案
		System.out.println("listtime="+listTime.size());
		vWeight=new HealthFatResultLineView(this,listTime);
		vFat=new HealthFatResultLineView(this, listTime);
		vWater=new HealthFatResultLineView(this, listTime);
		vBone=new HealthFatResultLineView(this, listTime);
		vViscus=new HealthFatResultLineView(this, listTime);
		vMuscle=new HealthFatResultLineView(this, listTime);
		vBMI=new HealthFatResultLineView(this, listTime);
		vBMR=new HealthFatResultLineView(this, listTime);
		
		viewList=new ArrayList<View>();
		vWeight.i=1;
		vFat.i=2;
		vWater.i=3;
		vBone.i=4;
		vViscus.i=5;
		vMuscle.i=6;
		vBMI.i=7;
		vBMR.i=8;
		
		
		vWeight.list=listWeight;
		vFat.list=listFat;
		vWater.list=listWater;
		vBone.list=listBone;
		vViscus.list=listViscus;
		vMuscle.list=listMuscle;
		vBMI.list=listBMI;
		vBMR.list=listBMR;

		
		viewList.add(vWeight);
		viewList.add(vFat);
		viewList.add(vWater);
		viewList.add(vBone);
		viewList.add(vViscus);
		viewList.add(vMuscle);
		viewList.add(vBMI);
		viewList.add(vBMR);
		
		titleList=new ArrayList<String>();
		titleList.add("体重");
		titleList.add("脂肪");
		titleList.add("水分");
		titleList.add("骨骼");
		titleList.add("内脏脂肪");
		titleList.add("肌肉");
		titleList.add("体质");
		titleList.add("基础代谢率");
	}

	
	/**
	 * 初始化
	 */
	public void init() {
		iBack=(ImageView) findViewById(R.id.healthfatresultline_back);
		
		// The account name and key may be null if they were never saved; the key both encrypts the
		// request and decrypts the reply.
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		sName = preferences.getString("name", null);//帐号
		sKey = preferences.getString("key", null);//KEY
		sUserId = preferences.getString("userId", null);//ID
		
		name=getIntent().getExtras().getString("name");
		id=getIntent().getExtras().getString("id");
		
		//线形图数据初始化
		healthFatLineTask lineTask = new healthFatLineTask();
		String url = "http://server.example/app/interface/steelyard/records/list";
		// The task starts before viewPager is looked up, but onPostExecute runs on the main thread
		// only after init has returned, so viewPager is set before the handler uses it.
		lineTask.execute(url);

		
		iBack.setOnClickListener(this);

		viewPager=(ViewPager) findViewById(R.id.viewpager_healthfatline);
		pagerTabStrip=(PagerTabStrip) findViewById(R.id.pagertab_healthfatline);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.radiotext));
		//取消pagerTabStrip的长横线
		pagerTabStrip.setDrawFullUnderline(false);
		
		
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.healthfatresultline_back:
			finish();
			break;
		
		}
	}

	/**
	 * 异步线程 ，用于线形图数据获取
	 * 
	 */
	private class healthFatLineTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// result stays empty when the request throws; the empty string then fails JSON parsing
			// in onPostExecute, which shows the failure toast.
			String result = "";
			// 设置json，id
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("familyMemberId", id);

			System.out.println(map);

			JSONObject jsonObject = new JSONObject(map);
			System.out.println("jsonObject" + jsonObject);
			// The request body holds only the member id from the Intent; its JSON text is
			// encrypted with the stored key and sent with the account name through UrlTool.
			String s3DES = ThreeDesTools.encryptMode(sKey, jsonObject + "");
			try {
				result = tool.getString(
						"http://server.example/app/interface/steelyard/records/list",
						sName, s3DES);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String content = jsonObject.getString("content");
				// An empty content field means no records came back and shows the ToastRecode
				// message; a missing field throws and ends in the catch below.
				if (content.equals("")) {
					Toast.makeText(HealthFatResultLineActivity.this,
							R.string.ToastRecode, Toast.LENGTH_SHORT).show();

					return;
				} else {
					String sResult = ThreeDesTools
							.decryptMode(sKey, content);
					System.out.println("result" + sResult);
					// A decrypted body of two characters or fewer, such as an empty JSON array
					// "[]", counts as no measurements.
					if (sResult.trim().length() > 2) {
						// 把解密后的json解析成列表
						List list = objectMapper.readValue(sResult, List.class);
						for (int i = 0; i < list.size(); i++) {

							String contentResult = objectMapper
									.writeValueAsString(list.get(i));

							// readValue with List.class yields generic maps, so each element is
							// written back to JSON and read again to map it into a
							// SteelyardRecordInfo.
							steelyardRecordInfo = objectMapper.readValue(
									contentResult,
									SteelyardRecordInfo.class);
							// 把对象放入List中
							steelyardRecordList
									.add(steelyardRecordInfo);
							// 把各个数据加入列表
							String id = steelyardRecordList.get(i)
									.getId();
							// steelyardRecordList starts empty and is filled only here, so get(i)
							// is the record just added in this pass.
							String weight = steelyardRecordList.get(i)
									.getWeight();
							String fat = steelyardRecordList.get(i)
									.getFatPercent();
							String water = steelyardRecordList.get(i)
									.getWaterPercent();
							String bone = steelyardRecordList.get(i)
									.getBonePercent();
							String viscus = steelyardRecordList.get(i).getFatViscus();
							
							// This parse throws on a non-numeric viscus value, which aborts the
							// whole loop into the catch and its failure toast; the stored string
							// itself is kept unchanged.
							Float.parseFloat(viscus);
							String newViscus=viscus;
							String muscle = steelyardRecordList.get(i)
									.getMusclePercent();
							String BMI = steelyardRecordList.get(i)
									.getBMI();
							String BMR = steelyardRecordList.get(i)
									.getBMR();
							
							//下面转换为浮点数
							int iBMR=Integer.parseInt(BMR);
							// BMR is scaled by 0.01 before charting, so "1500" becomes "15.0"; a
							// non-integer value throws in the same way as the viscus check.
							String newBMR=(iBMR*0.01)+"";
							
							//获取完整的日期，+横向坐标
							String time = steelyardRecordList.get(i)
									.getCreateDate();

							// Every list gets exactly one entry per record, so index i in any of
							// them refers to the same weighing.
							listId.add(id);
							listWeight.add(weight);
							listFat.add(fat);
							listWater.add(water);
							listBone.add(bone);
							listViscus.add(newViscus);
							listMuscle.add(muscle);
							listBMI.add(BMI);
							listBMR.add(newBMR);
							listTime.add(time);

						}
						// Charts are built only after every record has parsed; an exception on any
						// record skips this, and no charts appear.
						handler.sendEmptyMessage(1);
					} else {
						Toast.makeText(HealthFatResultLineActivity.this,
								"该家庭成员没有测量数据", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(HealthFatResultLineActivity.this,
						"获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
