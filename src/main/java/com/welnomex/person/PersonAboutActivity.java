/*
 * Shows the About screen and sends its three tappable views through one click handler: the back
 * label closes the screen, the version row asks the UpdateManager built in onCreate to check for
 * an update, and the advice row shows a fixed notice toast.
 */
package com.welnomex.person;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridator.home.R;

public class PersonAboutActivity extends Activity implements View.OnClickListener{
	private TextView tBack;
	private LinearLayout lAdvice;//帮助与建议
	private LinearLayout lVersion;//版本更新
	private UpdateManager manager;
	private String versionName = "";//当前版本
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person_about);
        tBack = (TextView) findViewById(R.id.personAbout_back);
        lAdvice = (LinearLayout) findViewById(R.id.linearlayout_personabout_advice);
        lVersion = (LinearLayout) findViewById(R.id.linearlayout_personabout_version);
        
        //设置响应点击事件
        tBack.setOnClickListener(this);
        lAdvice.setOnClickListener(this);
        lVersion.setOnClickListener(this);
        
        // The manager is created after the listeners are attached, but clicks can only arrive once
        // onCreate has returned, so it is set before onClick can use it.
        manager = new UpdateManager(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personAbout_back:
			finish();
			break;
		case R.id.linearlayout_personabout_version://检测软件更新
			manager.checkUpdate();
			
			break;
		case R.id.linearlayout_personabout_advice://帮助与建议
			Toast.makeText(PersonAboutActivity.this, "即将推出，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
	}



	
}
