/*
 * STAND-IN for the camera vendor's live/playback player screen (a video renderer that can't be had).
 * It shows what it was asked to play: the title (MEDIA_TITLE), live or playback (IS_VIDEO_ONLINE), the
 * channel (MEDIA_PLAY_CHANNEL_ID) and the device (devId) or recording (record) given with it.
 */
package com.velvara.hsviewclientsdkdemo.mediaplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class MediaPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(intent.getStringExtra("MEDIA_TITLE") + "\n"
				+ (intent.getBooleanExtra("IS_VIDEO_ONLINE", false) ? "实时" : "回放") + "\n"
				+ "通道 " + intent.getStringExtra("MEDIA_PLAY_CHANNEL_ID") + "\n"
				+ (intent.hasExtra("record") ? "录像 " + intent.getStringExtra("record") : "设备 " + intent.getStringExtra("devId")));
		setContentView(text);
	}
}
