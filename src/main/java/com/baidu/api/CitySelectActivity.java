/*
 * Shows a city picker with a grid of popular names and an expandable list of names grouped under
 * index letters, and returns the chosen name to whoever started it. onCreate binds the views
 * through init, attaches one adapter to each view, and installs click handlers. Both selection
 * handlers put the picked name into an Intent extra "city", set RESULT_OK and finish. The back
 * image finishes without setting a result.
 */
package com.baidu.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridator.home.R;

public class CitySelectActivity extends Activity{
	private ImageView iBack;
	private GridView gridView;
	private ExpandableListView expandableListView;
	/**
	 * Grid entries; the grid handler reads this array directly by click position, so its order
	 * must match what hotAdapter displays.
	 */
	private String[] listhot={"上海","北京","广州","深圳","武汉","天津","西安","南京","杭州","成都","重庆"};
	/**
	 * Group headers for the expandable list; entry i labels row i of ary, so both arrays must have
	 * the same length (22 here) and the same order.
	 */
	private String[] title={"A","B","C","D","E","F","G","H","J","K","L","M","N","P","Q","R","S","T","W","X","Y","Z"};
	/**
	 * Row i holds the names under title[i]; rows may differ in length, since exAdapter asks each
	 * row for its own child count.
	 */
	private String[][] ary={{"安庆","安顺","安阳","鞍山","阿拉善盟","安康","阿里地区","阿拉尔","阿克苏地区","阿勒泰地区","澳门"},
			{"蚌埠","白银","百色","北海","毕节地区","白沙","保亭","保定","白城","白山","亳州","本溪","包头","巴彦淖尔","滨州","宝鸡","巴中","巴音郭楞","博尔塔拉州","保山","北京"},
			{"巢湖","池州","滁州","潮州","崇左","昌江","澄迈","沧州","承德","长沙","常德","郴州","常州","长春","朝阳","赤峰","长治","成都","阿坝州","昌都地区","昌吉州","楚雄州","重庆"},
			{"定西","东莞","儋州","东方","定安","大庆","大兴安岭地区","大连","丹东","东营","德州","大同","达州","德阳","大理州","德宏州","迪庆州"},
			{"恩施","鄂州","鄂尔多斯"},
			{"福州","阜阳","佛山","防城港","抚顺","阜新"},
			{"甘南州","广州","桂林","贵港","贵阳","赣州","固原","果洛州","甘孜州","广安","广元"},
			{"合肥","淮北","淮南","黄山","河源","惠州","河池","贺州","海口","临高","邯郸","衡水","鹤壁","哈尔滨","鹤岗","黑河","黄冈","黄石","衡阳","怀化","淮安","葫芦岛","呼和浩特","呼伦贝尔","海北州","海南州","海西州","黄南州","菏泽","汉中","哈密地区","和田地区","红河州","杭州","湖州"},
			{"嘉峪关","金昌","酒泉","江门","揭阳","焦作","鸡西","佳木斯","荆门","荆州","吉安","景德镇","九江","吉林","锦州","济宁","晋城","晋中","嘉兴","金华","济南"},
			{"开封","喀什地区","克拉玛依","克孜勒苏州","昆明"},{"六安","龙岩","临夏州","陇南","来宾","柳州","六盘水","乐东","廊坊","洛阳","漯河","娄底","连云港","辽源","辽阳","莱芜","聊城","临沂","临汾","吕梁","乐山","凉山州","泸州","拉萨","林芝地区","丽江","临沧","丽水","兰州"},
			{"马鞍山","茂名","梅州","眉山","绵阳","牡丹江"},
			{"南平","宁德","南宁","南阳","南京","南通","南昌","南充","内江","那曲地区","怒江州","宁波"},
			{"莆田","平凉","平顶山","濮阳","萍乡","盘锦","普洱","攀枝花"},
			{"泉州","庆阳","清远","钦州","黔西南州","黔东南州","黔南州","琼海","琼中","陵水","秦皇岛","七台河","潜江","青岛","曲靖","衢州","齐齐哈尔"},
			{"日照","日喀则地区"},
			{"宿州","三明","汕头","汕尾","韶关","深圳","三亚","石家庄","三门峡","商丘","双鸭山","绥化","神农架林区","十堰","随州","邵阳","苏州","宿迁","上饶","四平","松原","沈阳","石嘴山","朔州","商洛","遂宁","山南地区","石河子","绍兴","上海"},
			{"铜陵","天水","铜仁地区","屯昌","唐山","天门","泰州","通化","铁岭","通辽","泰安","太原","铜川","塔城地区","图木舒克","吐鲁番地区","台州","天津"},
			{"芜湖","武威","梧州","万宁","文昌","五指山","武汉","无锡","抚州","乌海","乌兰察布","吴忠","威海","潍坊","渭南","乌鲁木齐","五家渠","文山","温州"},
			{"宣城","厦门","邢台","新乡","信阳","许昌","仙桃","咸宁","襄阳","孝感","湘潭","湘西州","徐州","新余","锡林郭勒盟","兴安盟","西宁","海东地区","忻州","西安","咸阳","西双版纳","香港"},
			{"阳江","云浮","玉林","伊春","宜昌","益阳","永州","岳阳","盐城","扬州","宜春","鹰潭","延边","营口","银川","玉树州","烟台","阳泉","运城","延安","榆林","雅安","宜宾","伊犁州","玉溪"},
			{"漳州","张掖","湛江","肇庆","中山","珠海","遵义","张家口","郑州","周口","驻马店","张家界","株洲","镇江","中卫","枣庄","淄博","资阳","自贡","昭通","舟山"}};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, because window features cannot change once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cityselect);
		// Runs before the adapters are attached, because gridView and expandableListView stay null
		// until init looks them up.
		init();
		adapterHot=new hotAdapter(this,listhot);
		gridView.setAdapter(adapterHot);
		adapterEx=new exAdapter(this,title,ary);
		expandableListView.setAdapter(adapterEx);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Reads the source array rather than adapter.getItem, which returns the position
				// and not the name.
				String city=listhot[position];
				Intent intent=new Intent();
				intent.putExtra("city", city);
				// The caller reads the name from the "city" extra in its result callback.
				setResult(RESULT_OK,intent);
				CitySelectActivity.this.finish();	
			}
			
		});
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,int groupposition, int childposition, long id) {
				// groupposition indexes ary the same way it indexes title, so a click under header
				// "C" (group 2) reads from ary[2].
				String city=ary[groupposition][childposition];
				Intent intent=new Intent();
				intent.putExtra("city", city);
				setResult(RESULT_OK,intent);
				CitySelectActivity.this.finish();	
				// Returning true marks the click as handled.
				return true;
			}
		});

	}
	/**
	 * Looks up the three views in the inflated layout; it must run after setContentView or
	 * findViewById finds nothing.
	 */
	private void init(){
		iBack=(ImageView)findViewById(R.id.livecityselect_back);
		gridView=(GridView)findViewById(R.id.gridView_cityselect);
		expandableListView=(ExpandableListView)findViewById(R.id.expandableListView_cityselect);
		
		iBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// No setResult call here, so the caller receives Android's default RESULT_CANCELED
				// with no data.
				CitySelectActivity.this.finish();
			}
		});
	}
	private exAdapter adapterEx;
	/**
	 * Maps group[] to headers and child[][] to rows, reading both arrays by the positions the list
	 * passes in.
	 */
	private class exAdapter extends BaseExpandableListAdapter{
		Context context;
		String[] group;
		String[][] child;
		public exAdapter(Context context, String[] group, String[][] child) {
			super();
			this.context = context;
			this.group = group;
			this.child = child;
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child[groupPosition][childPosition];
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids restart at zero in each group, so a child id is unique only within its group.
			return childPosition;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View converview, ViewGroup parent) {
			// Inflates a row only when there is no recycled view; a reused view has its text
			// overwritten below, so no stale name remains.
			if(converview==null)
				converview=LayoutInflater.from(context).inflate(R.layout.item_expanda_child, null);
			TextView tName=(TextView)converview.findViewById(R.id.textView_item_expanda_childname);
			tName.setText(child[groupPosition][childPosition]);
			return converview;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group reports the length of its own row, for example 3 for group 4 ("E").
			return child[groupPosition].length;
		}
		@Override
		public Object getGroup(int groupPosition) {
			return group[groupPosition];
		}
		@Override
		public int getGroupCount() {
			return group.length;
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View converview,ViewGroup parent) {
			if(converview==null)
				converview=LayoutInflater.from(context).inflate(R.layout.item_expanda_group, null);
			TextView tName=(TextView)converview.findViewById(R.id.textView_expanda_item_groupname);
			tName.setText(group[groupPosition]);
			return converview;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	private hotAdapter adapterHot;
	/**
	 * Feeds the grid one cell per entry in listdata.
	 */
	private class hotAdapter extends BaseAdapter{
		String[] listdata;
		Context context;
		public hotAdapter(Context context,String[] listdata) {
			super();
			this.context = context;
			this.listdata = listdata;
		}
		@Override
		public int getCount() {
			return listdata.length;
		}
		@Override
		public Object getItem(int position) {
			// Returns the boxed position rather than the name; the click handler does not use it.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View converview, ViewGroup parent) {
			if(converview==null)
				converview=LayoutInflater.from(context).inflate(R.layout.item_cityselect_hot, null);
			// The tag is reset on every bind, so a recycled cell always carries its current
			// position.
			converview.setTag(position);
			TextView tName=(TextView)converview.findViewById(R.id.textView_item_cityselect_name);
			// Sets the label on every call, because a recycled cell still shows the text of its
			// previous position.
			tName.setText(listdata[position]);
			return converview;
		}
	}
}
