/*
 * Builds a swipeable news screen with one TestFragment page per entry of the arrayName resource,
 * each given its name and matching arrayId value as arguments. A FragmentPagerAdapter serves the
 * pre-built fragments, and SyncHorizontalScrollView shows the arrayTitle labels. Each page change
 * is passed to performLabelClick so the label strip follows the pager.
 */
package com.welnomex.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridator.home.R;

/**
 * 社区新闻
 */

public class CommunityNewsActivity extends FragmentActivity {
    SyncHorizontalScrollView horizontalScrollView;
    ViewPager pager;
    private FragmentPagerAdapter fragmentPagerAdapter;
    int mPosition = 0;

    private TextView tBack;//返回
    private TestFragment[] fgs;
    private String[] arrayName = new String[]{};
    private String[] arrayId = new String[]{};
    private String[] arrayTitle = new String[]{};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_community_news);
        tBack = (TextView) findViewById(R.id.news_back);
        // 返回按钮事件
        tBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        horizontalScrollView = (SyncHorizontalScrollView) findViewById(R.id.SyncHorizontalScrollView);
        pager = (ViewPager) findViewById(R.id.viewpagerLayout);
        // 标签的名字、id、title
        arrayName = getResources().getStringArray(R.array.arrayName);
        arrayId = getResources().getStringArray(R.array.arrayId);
        arrayTitle = getResources().getStringArray(R.array.arrayTitle);
        // arrayId must have at least as many entries as arrayName, or the loop throws
        // ArrayIndexOutOfBoundsException; arrayTitle only feeds the label strip.
        fgs = new TestFragment[arrayName.length];
        for (int i = 0; i < arrayName.length; i++) {
            fgs[i] = new TestFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", arrayName[i]);
            bundle.putString("id", arrayId[i]);
            fgs[i].setArguments(bundle);
        }
        FragmentManager manager = getSupportFragmentManager();
        // The adapter returns the fragments created above rather than making new ones, so getCount
        // and getItem both index fgs.
        fragmentPagerAdapter = new FragmentPagerAdapter(manager) {

            @Override
            public int getCount() {
                return fgs.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fgs[position];
            }
        };

        pager.setAdapter(fragmentPagerAdapter);
        pager.setCurrentItem(0);
        // Runs after setAdapter and setCurrentItem, so the pager passed in already has its pages
        // and starts on the first.
        horizontalScrollView.setSomeParam(pager, null, null, arrayTitle, 5, this);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only selection is forwarded; scroll offsets and state changes are ignored.
                horizontalScrollView.performLabelClick(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Inflates R.menu.main; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
