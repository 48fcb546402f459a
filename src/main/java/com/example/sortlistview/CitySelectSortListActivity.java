/*
 * A city picker screen that shows a fixed array of Chinese city names as a list sorted by pinyin
 * initial, with a letter side bar for jumping and a text box for filtering. onCreate copies the
 * array into listname, and initViews then converts those names into SortModel entries, sorts them
 * and hands them to a SortAdapter. Tapping a city saves its name in preferences, returns it to the
 * caller in the result intent and closes the screen. A nested AsyncTask can also fetch a remote
 * XML document and append its name and id elements to listname and listid.
 */
package com.example.sortlistview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridator.home.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class CitySelectSortListActivity extends Activity {

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private ImageView iBack;
	
	private CharacterParser characterParser;
	/**
	 * Full list of every city built from listname, sorted once in initViews; filterData picks
	 * subsets from it and shows them through adapter.updateListView.
	 */
	private List<SortModel> SourceDateList;

	private PinyinComparator pinyinComparator;
	private SharedPreferences preferences;
	
	String url = "http://www.meituan.com/api/v1/divisions";
	
	/**
	 * Display names fed to filledData, filled first from ary in onCreate and appended to by
	 * xmlPullParser.
	 */
	List<String> listname = new ArrayList<String>();
	List<String> listid = new ArrayList<String>();
	
	private String[] ary={"安庆","安顺","安阳","鞍山","阿拉善盟","安康","阿里地区",
	"阿拉尔","阿克苏地区","阿勒泰地区","澳门","蚌埠","白银","百色","北海","毕节地区",
	"白沙","保亭","保定","白城","白山","亳州","本溪","包头","巴彦淖尔","滨州","宝鸡",
	"巴中","巴音郭楞","博尔塔拉州","保山","北京","巢湖","池州","滁州","潮州","崇左","昌江","澄迈","沧州",
	"承德","长沙","常德","郴州","常州","长春","朝阳","赤峰","长治","成都","阿坝州",
	"昌都地区","昌吉州","楚雄州","重庆","定西","东莞","儋州","东方","定安","大庆",
	"大兴安岭地区","大连","丹东","东营","德州","大同","达州","德阳","大理州","德宏州",
	"迪庆州","恩施","鄂州","鄂尔多斯","福州","阜阳","佛山","防城港","抚顺",
	"阜新","甘南州","广州","桂林","贵港","贵阳","赣州","固原","果洛州","甘孜州","广安",
	"广元","合肥","淮北","淮南","黄山","河源","惠州","河池","贺州","海口","临高","邯郸",
	"衡水","鹤壁","哈尔滨","鹤岗","黑河","黄冈","黄石","衡阳","怀化","淮安","葫芦岛",
	"呼和浩特","呼伦贝尔","海北州","海南州","海西州","黄南州","菏泽","汉中","哈密地区",
	"和田地区","红河州","杭州","湖州","嘉峪关","金昌","酒泉","江门","揭阳","焦作","鸡西",
	"佳木斯","荆门","荆州","吉安","景德镇","九江","吉林","锦州","济宁","晋城","晋中","嘉兴",
	"金华","济南","开封","喀什地区","克拉玛依","克孜勒苏州","昆明","六安","龙岩","临夏州","陇南",
	"来宾","柳州","六盘水","乐东","廊坊","洛阳","漯河","娄底","连云港","辽源","辽阳","莱芜","聊城",
	"临沂","临汾","吕梁","乐山","凉山州","泸州","拉萨","林芝地区","丽江","临沧",
	"丽水","兰州","马鞍山","茂名","梅州","眉山","绵阳","牡丹江","南平","宁德","南宁","南阳",
	"南京","南通","南昌","南充","内江","那曲地区","怒江州","宁波","莆田","平凉","平顶山",
	"濮阳","萍乡","盘锦","普洱","攀枝花","泉州","庆阳","清远","钦州","黔西南州","黔东南州",
	"黔南州","琼海","琼中","陵水","秦皇岛","七台河","潜江","青岛","曲靖","衢州","齐齐哈尔",
	"日照","日喀则地区","宿州","三明","汕头","汕尾","韶关","深圳","三亚","石家庄","三门峡",
	"商丘","双鸭山","绥化","神农架林区","十堰","随州","邵阳","苏州","宿迁","上饶","四平","松原","沈阳",
	"石嘴山","朔州","商洛","遂宁","山南地区","石河子","绍兴","上海","铜陵","天水","铜仁地区",
	"屯昌","唐山","天门","泰州","通化","铁岭","通辽","泰安","太原","铜川","塔城地区","图木舒克",
	"吐鲁番地区","台州","天津","芜湖","武威","梧州","万宁","文昌","五指山","武汉","无锡","抚州",
	"乌海","乌兰察布","吴忠","威海","潍坊","渭南","乌鲁木齐","五家渠","文山","温州","宣城","厦门","邢台","新乡",
	"信阳","许昌","仙桃","咸宁","襄阳","孝感","湘潭","湘西州","徐州","新余","锡林郭勒盟","兴安盟",
	"西宁","海东地区","忻州","西安","咸阳","西双版纳","香港","阳江","云浮","玉林","伊春","宜昌","益阳",
	"永州","岳阳","盐城","扬州","宜春","鹰潭","延边","营口","银川","玉树州","烟台","阳泉","运城","延安",
	"榆林","雅安","宜宾","伊犁州","玉溪","漳州","张掖","湛江","肇庆","中山","珠海","遵义","张家口","郑州",
	"周口","驻马店","张家界","株洲","镇江","中卫","枣庄","淄博","资阳","自贡","昭通","舟山"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_cityselect_sortlist);
		preferences = getSharedPreferences("S", Context.MODE_APPEND);
		iBack = (ImageView)findViewById(R.id.imageview_cityselect_back);
		iBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CitySelectSortListActivity.this.finish();
			}
		});
		   // The names must be in listname before initViews runs, because initViews builds and
		   // sorts the list from it only once.
		   for(int i=0;i<ary.length;i++){
			   listname.add(ary[i]);
		   }
		initViews();
	}
	/**
	 * Returns the response body as a string when the status is 200, an empty string for any other
	 * status, and null when execute throws; the finally block shuts the connection manager down in
	 * every case.
	 */
	private String httpget(String url) {
		String result = "";
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
				return result;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		return null;
	}
	/**
	 * Walks the parse events and appends the text of each name and id element, matched regardless
	 * of case, to listname and listid in document order; a null or blank buffer returns at once.
	 */
	public void xmlPullParser(String buffer) {
		XmlPullParser xmlParser = Xml.newPullParser();
		if (buffer == null || buffer.trim().equals(""))
			return;
		ByteArrayInputStream tInputStream = new ByteArrayInputStream(
				buffer.getBytes());
		try {
			xmlParser.setInput(tInputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					if (tag.equalsIgnoreCase("name")) {
						// nextText consumes the element's text and moves the parser to its end
						// tag, so the following next() continues with the next sibling.
						String name = xmlParser.nextText();
						listname.add(name);
					}
					if(tag.equalsIgnoreCase("id")){
						String id = xmlParser.nextText();
						listid.add(id);
					}
					break;
				}
				evtType = xmlParser.next();
			}
			System.out.println(listname.size());
			System.out.println(listid.size());
		} catch (Exception e) {
		}
	}
	private void initViews() {
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no item has this letter, so the list is left where it is.
				if(position != -1){
					sortListView.setSelection(position);
				}
			}
		});
		
		sortListView = (ListView)findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen name is saved under select_city in preferences and is also put in the
				// result intent as city, so the caller gets it both ways.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("select_city", ((SortModel)adapter.getItem(position)).getName());
				editor.commit();
				Intent intent = new Intent();
				intent.putExtra("city", ((SortModel)adapter.getItem(position)).getName());
				CitySelectSortListActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		SourceDateList = filledData(listname);
		System.out.println(SourceDateList);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
	/**
	 * 为ListView填充数据
	 * @param listdata
	 */
	private List<SortModel> filledData(List<String> listdata){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		// Example: the first character of the pinyin, upper-cased, becomes the section letter, so
		// a pinyin of "beijing" gives "B"; anything outside A-Z gives "#". getSelling must return
		// at least one character, or substring(0, 1) throws.
		for(int i=0; i<listdata.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(listdata.get(i));
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(listdata.get(i));
			System.out.println(listdata.get(i));
			System.out.println("pinyin==="+pinyin);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		
		// With empty text the source list itself is used, so the sort below reorders
		// SourceDateList in place rather than a copy.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				// A city matches when the typed text appears anywhere in its name, so "京" keeps
				// "北京", or when its pinyin starts with the text; the pinyin test is
				// case-sensitive.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	/**
	 * doInBackground runs the blocking GET on a worker thread, and onPostExecute then parses the
	 * result on the UI thread; a null or empty result is ignored by xmlPullParser.
	 */
	public class task extends AsyncTask<String,Integer,String>{ 
        //后台执行，比较耗时的操作都可以放在这里 
		@Override
		protected String doInBackground(String... params) {
			return httpget(url);
		} 

        //比较耗时的操作之后，在更新UI的操作，可以在这里面 
        @Override 
        protected void onPostExecute(String result) { 
            super.onPostExecute(result); 
            xmlPullParser(result);
        } 
        
	}
}
