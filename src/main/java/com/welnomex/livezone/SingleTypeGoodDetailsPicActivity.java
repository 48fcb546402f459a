/*
 * Parses the "image" extra as a JSON array of image addresses and adds one full-width ImageView
 * per entry, in array order. Each view is filled in when its download completes.
 */
package com.welnomex.livezone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridator.home.R;
import com.welnomex.tool.AsyncImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 团购详情的图片：extra "image" 为图片地址的 JSON 数组文本，逐张显示
 */
public class SingleTypeGoodDetailsPicActivity extends Activity {

	/**
	 * The loader's cache and thread pool are static, so images already loaded elsewhere appear
	 * here without a new download.
	 */
	private final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_singletypegooddetailspic);
		((TextView) findViewById(R.id.singleTypeGoodDetailsPic_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout lPics = (LinearLayout) findViewById(R.id.linearlayout_gooddetailspic);
		try {
			JSONArray images = new JSONArray(getIntent().getStringExtra("image"));
			for (int i = 0; i < images.length(); i++) {
				// final so the callback can set the bitmap on this exact view, even when downloads
				// finish out of order.
				final ImageView iv = new ImageView(this);
				iv.setAdjustViewBounds(true);
				iv.setBackgroundResource(R.drawable.rc_item_bg);
				lPics.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// The index is passed as the tag, but only the captured view is used; a failed
				// download leaves that view showing just its background.
				asyncImageLoader.loadDrawable(i, images.getString(i), new AsyncImageLoader.ImageCallback() {
					public void onImageLoad(Integer t, Bitmap bitmap) {
						iv.setImageBitmap(bitmap);
					}

					public void onError(Integer t) {
					}
				});
			}
		} catch (JSONException e) {
			// A missing or malformed extra leaves the picture list empty, and only the back button
			// stays usable.
			e.printStackTrace();
		}
	}
}
