/*
 * Shows one post's title, text and picture, all taken from the intent extras "theme", "detail" and
 * "pic" that the list screen sends on a row tap. onCreate reads the extras and then calls init,
 * which binds the views, fills in the text, wires the back button to finish and starts an
 * asynchronous picture load.
 */
package com.welnomex.community;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridator.home.R;
import com.welnomex.tool.AsyncImageLoader;

public class CommunitySecondHandDetailActivity extends Activity{
	private TextView tBack;
	private TextView tTitle;
	private TextView tContent;
	private ScrollView scrollView;
	private ImageView iPic;
	private ListView listView;
	private String sPic,sTheme,sDetail,sId;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_community_secondhanddetail);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		sTheme = this.getIntent().getExtras().getString("theme");
		sDetail = this.getIntent().getExtras().getString("detail");
		sPic = this.getIntent().getExtras().getString("pic");
		sId = this.getIntent().getExtras().getString("id");
		init();
	}
	private void init() {
		tBack = (TextView) findViewById(R.id.secondHandDetail_back);
		listView = (ListView) findViewById(R.id.listView_secondhanddetail);
		iPic = (ImageView) findViewById(R.id.imageView_secondhandtail_pic);
		tContent = (TextView) findViewById(R.id.textView_secondhanddetail_content);
		tTitle = (TextView) findViewById(R.id.textView_secondhanddetail_title);
		scrollView = (ScrollView) findViewById(R.id.scrollView_secondhanddetail);
		
		tTitle.setText(sTheme);
		tContent.setText(sDetail);
		tBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommunitySecondHandDetailActivity.this.finish();
			}
		});
		
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		// There is a single picture, so no position is passed; the callbacks look the image view
		// up again by id rather than by tag.
		asyncImageLoader.loadDrawable(null, sPic, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void onImageLoad(Integer t, Bitmap drawable) {
				ImageView iPic = (ImageView) findViewById(R.id.imageView_secondhandtail_pic);
				iPic.setImageBitmap(drawable);
				iPic.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			@Override
			public void onError(Integer t) {
				ImageView iPic = (ImageView) findViewById(R.id.imageView_secondhandtail_pic);
				// On failure only a background drawable is set, leaving the image empty.
				iPic.setBackgroundResource(R.drawable.rc_item_bg);				
			}
		});
	}
}
