/*
 * Hosts four tab fragments declared in the layout and switches among them with four radio buttons.
 * Each switch shows one fragment, hides the other three in a single transaction and tints the
 * chosen button. onCreate must set the content view before init looks up the fragments and
 * buttons, and listener must run after init because it uses the buttons init found. The back key
 * does not finish the activity; it brings up the home screen instead.
 */
package com.example.home;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bridator.home.R;
import com.welnomex.person.UpdateManager;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	Fragment fAlive, fHome, fCommunity, fMine;
	FragmentManager fm;
	FragmentTransaction ft;
	RadioButton rAlive, rHome, rCommunity, rMine;
	UpdateManager manager;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 改为无标题栏
		setContentView(R.layout.activity_main);
		// Created before init() because init starts the update check right away.
		manager = new UpdateManager(this);
		init();
		listener();
	}

	/**
	 * 初始化
	 */
	public void init() {

		// 进入自动更新
		manager.checkUpdate();
		/*------------------获取Fragment和RadioButton实例-----------*/
		fm = getSupportFragmentManager();
		fAlive = fm.findFragmentById(R.id.fragment_alive);
		fHome = fm.findFragmentById(R.id.fragment_home);
		fCommunity = fm.findFragmentById(R.id.fragment_community);
		fMine = fm.findFragmentById(R.id.fragment_mine);
		rAlive = (RadioButton) findViewById(R.id.radio_alive);
		rHome = (RadioButton) findViewById(R.id.radio_home);
		rCommunity = (RadioButton) findViewById(R.id.radio_community);
		rMine = (RadioButton) findViewById(R.id.radio_mine);
		/*------------------获取Fragment和RadioButton实例-----------*/

		// 默认是首页Fragment
		rHome.setChecked(true);

		// The first transaction repeats the radio_home case of onClick, so the home tab opens
		// already selected and tinted.
		ft = fm.beginTransaction();
		setColor(rHome, rAlive, rMine, rCommunity);
		ft.hide(fCommunity);
		ft.hide(fAlive);
		ft.show(fHome);
		ft.hide(fMine);
		ft.commit();
	}

	/**
	 * 注册监听
	 */
	public void listener() {
		rAlive.setOnClickListener(this);
		rHome.setOnClickListener(this);
		rCommunity.setOnClickListener(this);
		rMine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new transaction is needed for every click because one that has been committed cannot
		// be reused. A click from any other view id commits an empty transaction.
		ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.radio_alive:
			// 动态佳
			ft.show(fAlive);
			ft.hide(fCommunity);
			ft.hide(fHome);
			ft.hide(fMine);
			setColor(rAlive, rHome, rMine, rCommunity);
			break;
		case R.id.radio_home:
			// 首页
			ft.show(fHome);
			ft.hide(fAlive);
			ft.hide(fCommunity);
			ft.hide(fMine);
			setColor(rHome, rAlive, rMine, rCommunity);
			break;
		case R.id.radio_community:
			// 社区
			ft.show(fCommunity);
			ft.hide(fHome);
			ft.hide(fAlive);
			ft.hide(fMine);
			setColor(rCommunity, rAlive, rHome, rMine);
			break;
		case R.id.radio_mine:
			ft.show(fMine);
			ft.hide(fCommunity);
			ft.hide(fHome);
			ft.hide(fAlive);
			setColor(rMine, rAlive, rHome, rCommunity);
			break;
		}
		ft.commit();
	}

	/*------------------------该部分为按返回键后跳转到Launcher界面-----------*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default home activity is resolved on every key press, but only the back key uses it.
		// Returning true consumes back, and every other key falls through to the default handling.
		boolean result = true;
		PackageManager packageManagers = getPackageManager();
		Intent mainIntents = new Intent(Intent.ACTION_MAIN);
		mainIntents.addCategory(Intent.CATEGORY_HOME);

		ResolveInfo resolvent = packageManagers.resolveActivity(mainIntents, 0);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ActivityInfo activityInfos = resolvent.activityInfo;

			Intent startIntents = new Intent(Intent.ACTION_MAIN);
			startIntents.addCategory(Intent.CATEGORY_LAUNCHER);
			// Starts the resolved home activity by its explicit component, so the app goes to the
			// background instead of this activity finishing.
			startIntents.setComponent(new ComponentName(
					activityInfos.packageName, activityInfos.name));
			startActivitySafely(startIntents);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	private void startActivitySafely(Intent intent) {
		// NEW_TASK lets the home screen start in its own task, and a missing or forbidden activity
		// shows a toast instead of crashing.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		}
	}

	/*------------------------该部分为按返回键后跳转到Launcher界面-----------*/

	public void setColor(RadioButton rBlue, RadioButton rWhite, RadioButton rWhite1,
			RadioButton rWhite2) {
		// The first argument is the selected tab and turns blue (0, 176, 255); the other three
		// turn grey (149, 149, 149), so callers must pass the chosen button first.
		rBlue.setTextColor(Color.rgb(0, 176, 255));
		rWhite.setTextColor(Color.rgb(149, 149, 149));
		rWhite1.setTextColor(Color.rgb(149, 149, 149));
		rWhite2.setTextColor(Color.rgb(149, 149, 149));
	}
}
