/*
 * Hosts two fragment pages, the user's own requests and received ones, in a ViewPager with two
 * RadioButtons acting as tabs. Tab clicks move the pager, and page changes restyle the tabs
 * through setSelectedTitle, which keeps selectList and selectId in step. The send button opens
 * CommunitySayHeartOrRequestActivity in "request" mode. A successful result makes the first page's
 * FragmentRequestMy reload through requestTaskSend.
 */
package com.welnomex.community;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridator.home.R;

public class CommunityRequestActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageView iBack;
	private TextView tBack,tSend;
	private ViewPager pager;
	private RadioButton rMy,rReceive;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Fragment fMy,fReceive;
	
	private SharedPreferences preferences;
	private int selectId = 0;
	/**
	 * selectList holds one flag per tab, where 0 marks the selected tab and 1 the others. Its
	 * length is also the page count.
	 */
	private int[] selectList;
	private RadioButton[] radioButtonlist;
	
	private String focusId = "";
	private String locationId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_request);
		init();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 0 matches the send button's startActivityForResult. The tag follows
		// FragmentPagerAdapter's "android:switcher:<viewId>:<position>" naming, so position 0
		// finds the FragmentRequestMy page.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// 发表成功后刷新“我的请求”页
			FragmentRequestMy my = (FragmentRequestMy) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.request_pager + ":0");
			my.requestTaskSend();
		}
	}
	public void init(){
		
		preferences = getSharedPreferences("S", Context.MODE_PRIVATE);
		
		//焦点小区id
		focusId = preferences.getString("focusLocationId", "");
		
		locationId = preferences.getString("locationId", "");
		System.out.println(focusId+"||"+locationId);
		
		
		tBack = (TextView) findViewById(R.id.reqquest_back);
		tSend = (TextView) findViewById(R.id.textview_community_request_send);
		
		pager = (ViewPager)findViewById(R.id.request_pager);
		rMy = (RadioButton) findViewById(R.id.radioButton_myrequest);
		rReceive = (RadioButton) findViewById(R.id.radioButton_receive);
		// selectList must be assigned before pager.setAdapter, because the adapter's getCount
		// reads its length. The initial {0,1} marks the first tab as selected.
		selectList = new int[]{0,1};
		radioButtonlist = new RadioButton[]{rMy,rReceive};
		
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(changeListener);
		
		rMy.setOnClickListener(this);
		rReceive.setOnClickListener(this);
		tSend.setOnClickListener(this);
		tBack.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.reqquest_back:
				this.finish();
				break;
			case R.id.textview_community_request_send:
				Intent intent = new Intent(CommunityRequestActivity.this, CommunitySayHeartOrRequestActivity.class);
				intent.putExtra("mode", "request");
				// The result comes back through onActivityResult with request code 0.
				startActivityForResult(intent, 0);
				break;
			case R.id.radioButton_myrequest:
				// The tab click acts only when that tab is not already selected. setCurrentItem
				// also fires onPageSelected, which applies the same styling again with the same
				// result.
				if(selectId != 0){
					setSelectedTitle(0);
					pager.setCurrentItem(0);
				}
				break;
			case R.id.radioButton_receive:
				if(selectId != 1){
					setSelectedTitle(1);
					pager.setCurrentItem(1);
				}
				break;
	
			default:
				break;
		}
	}


	/**
	 * Builds a new fragment for each position: 0 for the user's own requests and 1 for received
	 * ones. getCount is 2 because selectList has two entries.
	 */
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new FragmentRequestMy();
				break;
			case 1:
				fragment = new FragmentRequestReceive();
				break;
			
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return selectList.length;
		}
	};

	private ViewPager.SimpleOnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setSelectedTitle(position);
		}
	};

	// 切换选中标签的颜色和背景
	private void setSelectedTitle(int position) {
		// Every tab flagged 0 is reset to 1 with the default look before the chosen one is marked.
		// Example: going from {0,1} to position 1 gives {1,0}, with the first tab restyled as
		// default.
		for (int i = 0; i < selectList.length; i++) {
			if (selectList[i] == 0) {
				selectList[i] = 1;
				radioButtonlist[i].setBackgroundResource(R.drawable.ins_comm_cur_barbj1);
				radioButtonlist[i].setTextColor(getResources().getColor(R.color.requesttabdefault));
			}
		}
		// The chosen tab gets the checked colour and background, and selectId records it for the
		// click checks in onClick.
		selectList[position] = 0;
		radioButtonlist[position].setTextColor(getResources().getColor(R.color.requesttabchecked));
		radioButtonlist[position].setBackgroundResource(R.drawable.ins_comm_cur_barbj2);
		selectId = position;
	}

	//设置选中和默认按钮的颜色
	public void setColor(RadioButton Checeked,RadioButton Default){
		Checeked.setBackgroundResource(R.drawable.ins_comm_cur_barbj2);
		Checeked.setTextColor(getResources().getColor(R.color.requesttabchecked));
		Default.setBackgroundResource(R.drawable.ins_comm_cur_barbj1);
		Default.setTextColor(getResources().getColor(R.color.requesttabdefault));
	}
	
}
