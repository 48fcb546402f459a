/*
 * Shows one notice's title, publish time and details, all taken from the Intent extras that
 * CommunityNoticeActivity's item click puts in.
 */
package com.welnomex.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridator.home.R;

public class CommunityNoticeDetailActivity extends Activity {

	private ImageView iBack;
	private TextView tBack,tTitle,tTime,tDetail;
	private String sTitle,sTime,sDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_noticedetail);
		tBack = (TextView) findViewById(R.id.noticedetail_back);
		tBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The extras are read with the same keys the list screen writes: "title", "time" and
		// "details".
		sTitle = getIntent().getExtras().getString("title");
		sTime = getIntent().getExtras().getString("time");
		sDetail = getIntent().getExtras().getString("details");
		
		tTitle = (TextView) findViewById(R.id.textView_noticedetail_title);
		tTime = (TextView) findViewById(R.id.textView_noticedetail_time);
		tDetail = (TextView) findViewById(R.id.textView_noticedetail_detail);
		
		tTitle.setText(sTitle);
		// The time is shown after a fixed label instead of on its own.
		tTime.setText("发布时间:"+sTime);
		tDetail.setText(sDetail);
		
	}
	
}
