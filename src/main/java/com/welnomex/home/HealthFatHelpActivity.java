/*
 * Shows a help screen where tapping one of seven topic icons swaps the single large picture in
 * iShow for that topic's explanation image, and the back icon closes the screen. onCreate sets up
 * the title-less window and layout and then calls init, which looks up every ImageView through
 * IdUtil and registers the activity as their click listener, so the switch in onClick decides what
 * each tap does.
 */
package com.welnomex.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.bridator.home.R;
import com.welnomex.tool.IdUtil;

/**
 * 健康腰围的帮助界面
 *
 */
public class HealthFatHelpActivity extends Activity implements OnClickListener {
	private ImageView iBack;
	private ImageView iZhiFang,iWater,iNeiZang,iJiRou,iGuGe,iDaiXie,iBMI;
	private ImageView iShow;//显示说明图片
	private IdUtil idUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before init, because every lookup in init searches this content
		// view.
		setContentView(R.layout.activity_healthfathelp);
		init();
	}
	
	/**
	 * 控件初始化
	 */
	public void init(){
		idUtil=new IdUtil(this);
		
		iBack=idUtil.imageViewId(R.id.healthfathelp_back);
		iZhiFang=idUtil.imageViewId(R.id.imageView_healthfathelp_zhifang);
		iWater=idUtil.imageViewId(R.id.imageView_healthfathelp_shuifen);
		iNeiZang=idUtil.imageViewId(R.id.imageView_healthfathelp_neizang);
		iJiRou=idUtil.imageViewId(R.id.imageView_healthfathelp_jirou);
		iGuGe=idUtil.imageViewId(R.id.imageView_healthfathelp_guge);
		iDaiXie=idUtil.imageViewId(R.id.imageView_healthfathelp_daixielu);
		iBMI=idUtil.imageViewId(R.id.imageView_healthfathelp_BMI);
		// iShow gets no click listener; it only receives the images chosen in onClick.
		iShow=idUtil.imageViewId(R.id.imageView_healthfathelp_show);
		iZhiFang.setOnClickListener(this);
		iWater.setOnClickListener(this);
		iNeiZang.setOnClickListener(this);
		iJiRou.setOnClickListener(this);
		iGuGe.setOnClickListener(this);
		iDaiXie.setOnClickListener(this);
		iBMI.setOnClickListener(this);
		iBack.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// Each topic case replaces the whole picture, so only the last tapped topic is shown; any
		// id not listed falls to default and does nothing.
		switch(v.getId()){
		//返回按钮
		case R.id.healthfathelp_back:
			finish();
			break;
		//脂肪
		case R.id.imageView_healthfathelp_zhifang:
			iShow.setImageResource(R.drawable.health_help_human);
			break;
		case R.id.imageView_healthfathelp_jirou:
			iShow.setImageResource(R.drawable.health_help_muscle);	
			break;
		case R.id.imageView_healthfathelp_BMI:
			iShow.setImageResource(R.drawable.health_help_bmi);
			break;
		case R.id.imageView_healthfathelp_shuifen:
			iShow.setImageResource(R.drawable.health_help_moisture);
			break;
		case R.id.imageView_healthfathelp_guge:
			iShow.setImageResource(R.drawable.health_help_skeleton);	
			break;
		case R.id.imageView_healthfathelp_neizang:
			iShow.setImageResource(R.drawable.health_help_entrails);	
			break;
		case R.id.imageView_healthfathelp_daixielu:
			iShow.setImageResource(R.drawable.health_help_metabolism);
			
			break;

		default:
				break;
		}
	}
	
}
