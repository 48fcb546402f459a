/*
 * Hosts a three-tab neighbour screen with no title bar. A ViewPager pages through three
 * CommunityNeighbourFragment instances, each told its tab by a "key" argument, while a
 * ViewPagerIndicator shows the titles and follows the pager. The back image finishes the activity
 * and the submit image opens the neighbour submit screen. onCreate fills the fragment list before
 * the adapter is attached, because the adapter reads that list directly.
 */
package com.bridator.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bridator.home.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommunityNeighbourActivity extends FragmentActivity {
	private ViewPager viewPager;
	private ViewPagerIndicator indicator;
	/**
	 * Shared with the anonymous adapter, which returns its size as the page count and its entries
	 * by position, so list order is page order.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Tab titles in page order; title i labels fragments.get(i).
	 */
	private List<String> mDatas = Arrays.asList("首页", "发现", "我的");
	
	private ImageView iBack,iSubmit;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_neighbour);
		
		iBack = (ImageView) findViewById(R.id.communityneighbour_back);
		iSubmit = (ImageView) findViewById(R.id.imageview_communityneighbour_submit);
		
		iBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityNeighbourActivity.this, CommunityNeighbourSubmitActivity.class);
				startActivity(intent);
			}
		});
		
		indicator = (ViewPagerIndicator) findViewById(R.id.viewpagerindicator_communityneighbour);
		viewPager = (ViewPager) findViewById(R.id.viewpager_communityneighbour);
		// Appends to fragments rather than replacing them, so a second call would give six pages.
		initData();	
		FragmentPagerAdapter fAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		indicator.setTabItemTitles(mDatas);
		viewPager.setAdapter(fAdapter);
		// Binds the indicator only after the pager has its adapter, starting on page 0, the home
		// tab.
		indicator.setViewPager(viewPager, 0);
	}
	private void initData() {
		Bundle mBundle0 = new Bundle();
		Bundle mBundle1 = new Bundle();
		Bundle mBundle2 = new Bundle();
		// The keys "0", "1" and "2" choose the layout in CommunityNeighbourFragment.onCreateView.
		mBundle0.putString("key", "0");
		mBundle1.putString("key", "1");
		mBundle2.putString("key", "2");
		CommunityNeighbourFragment cFragment0 = new CommunityNeighbourFragment();
		CommunityNeighbourFragment cFragment1 = new CommunityNeighbourFragment();
		CommunityNeighbourFragment cFragment2 = new CommunityNeighbourFragment();
		cFragment0.setArguments(mBundle0);
		cFragment1.setArguments(mBundle1);
		cFragment2.setArguments(mBundle2);
		fragments.add(cFragment0);
		fragments.add(cFragment1);
		fragments.add(cFragment2);
	}
}
