/*
 * Displays one weighing result passed in through the Intent extras: the member's name, the body
 * measurements scaled for display, and a BMI band that picks the message, its colour and the level
 * image. init reads the extras, fills the views, and only then builds the advice popup, because
 * the popup's text depends on the band stored in sBmi. onClick handles the back icon, the trend
 * icon that opens HealthFatResultLineActivity with the same id and name, and the advice area that
 * toggles the popup. Tapping the help text opens HealthFatHelpActivity.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridator.home.R;

/**
 * 健康腰围成绩界面
 */
public class HealthFatResultActivity extends Activity implements OnClickListener {
	private ImageView iBack,iLine;
	private ImageView iLevel;//BMI等级图片
	private LinearLayout lAdvice;//建议的线性布局，2张图片和一个文本
	private TextView tName,tSay;//成员名字，恭喜话语
	private ImageView iArrow;//箭头图片
	private TextView tWeight,tFat,tBone,tMuscle,tViscera,tWater,tHeat,tBMI,tHelp;//体重、脂肪、骨骼、肌肉、内脏、水分、基础代谢率、BMI、帮助
	
	private PopupWindow popupWindow;
	
	//家庭成员的id和名字
	private String id="";
	private String name="";
	//体重、脂肪、骨骼、肌肉、水、内脏、基础代谢率
	private int iWeight=0,iFat=0,iBone=0,iMuscle=0,iViscera=0,iWater=0,iHeat=0,BMI=0;
	/**
	 * Band tag set by init: "thin", "fat", or left empty for the normal band and for zero;
	 * iniPopwindow reads it to choose the advice text.
	 */
	private String sBmi="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_healthfatresult);
		init();
	}
	
	/**
	 * 控件初始化
	 */
	public void init(){
		iArrow=(ImageView) findViewById(R.id.imageView_healthfatresult_arrow);
		lAdvice=(LinearLayout) findViewById(R.id.linearlayout_healthfatresult_advice);
		tName=(TextView) findViewById(R.id.textview_healthfatresultname);
		tSay=(TextView) findViewById(R.id.TextView_healthfatresult_gongxi);
		
		iLevel=(ImageView) findViewById(R.id.imageView_BMIlevel);
		iBack=(ImageView) findViewById(R.id.healthfatresult_back);
		iLine=(ImageView) findViewById(R.id.imageView_healthfatresultline);
		tWeight=(TextView) findViewById(R.id.textView_healthfatresult_weight);
		tFat=(TextView) findViewById(R.id.textView_healthfatresult_fat);
		tBone=(TextView) findViewById(R.id.textView_healthfatresult_bone);
		tMuscle=(TextView) findViewById(R.id.textView_healthfatresult_muscle);
		tViscera=(TextView) findViewById(R.id.textView_healthfatresult_viscera);
		tWater=(TextView) findViewById(R.id.textView_healthfatresult_water);
		tHeat=(TextView) findViewById(R.id.textView_healthfatresult_heat);
		tBMI=(TextView) findViewById(R.id.textView_healthfatresult_BMI);
		tHelp=(TextView) findViewById(R.id.textView_healthfatresult_help);
		tHelp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(HealthFatResultActivity.this,HealthFatHelpActivity.class);
				startActivity(intent);
				
			}
		});
		
		// getExtras() is used directly, so this screen must be started with extras carrying id,
		// name, BMI and the seven integer measurements; a missing int key reads as 0.
		id=getIntent().getExtras().getString("id");
		//名字
		name=getIntent().getExtras().getString("name");
		//称一称数据
		BMI=getIntent().getExtras().getInt("BMI");
		iWeight=getIntent().getExtras().getInt("weight");
		iFat=getIntent().getExtras().getInt("fat");
		iBone=getIntent().getExtras().getInt("bone");
		iMuscle=getIntent().getExtras().getInt("muscle");
		iViscera=getIntent().getExtras().getInt("viscera");
		iWater=getIntent().getExtras().getInt("water");
		iHeat=getIntent().getExtras().getInt("heat");
		System.out.println("体重="+iWeight);
		System.out.println("BMI="+BMI);
		System.out.println("脂肪="+iFat);
		System.out.println("骨骼="+iBone);
		System.out.println("肌肉="+iMuscle);
		System.out.println("水分="+iWater);
		System.out.println("内脏="+iViscera);
		System.out.println("基础代谢率="+iHeat);
		tBMI.setText(""+BMI);
		
		//具体文字内容
		if(BMI==0){
			iArrow.setVisibility(View.GONE);
			iLevel.setVisibility(View.INVISIBLE);
			tSay.setVisibility(View.INVISIBLE);
		}
		else if(18.5>BMI&&BMI>0){
			tSay.setText("身材偏瘦了！加强营养");
			tSay.setTextColor(getResources().getColor(R.color.healthfatresultthin));
			sBmi="thin";
			iLevel.setImageResource(R.drawable.ins_ylfat_label1);
		}
		else if(BMI>=18.5&&24>BMI){
			// The arrow is hidden here and for zero, so it stays visible only in the thin and
			// overweight bands.
			iArrow.setVisibility(View.GONE);
			tSay.setText("恭喜你是标准身材，请继续保持");
			tSay.setTextColor(getResources().getColor(R.color.healthfatresultnormal));
			iLevel.setImageResource(R.drawable.ins_ylfat_label2);
		}
		else if(BMI>=24&&28>BMI){
			sBmi="fat";
			tSay.setText("身材偏胖啦！加强锻炼吧");
			tSay.setTextColor(getResources().getColor(R.color.healthfatresultfat));
			iLevel.setImageResource(R.drawable.ins_ylfat_label5);
		}
		else if(BMI>=28){
			sBmi="fat";
			tSay.setText("身材肥胖超标啦！快去减肥吧");
			tSay.setTextColor(getResources().getColor(R.color.healthfatresultfattest));
			iLevel.setImageResource(R.drawable.ins_ylfat_label6);
		}

		
		//称一称各项成绩转换成浮点数
		float fWeight=(float) (iWeight*0.1);
		float fFat=(float) (iFat*0.1);
		float fWater=(float) (iWater*0.1);
		float fBone=(float) (iBone*0.1);
		float fMuscle=(float) (iMuscle*0.1);
		
		//名字
		tName.setText(name);
		tWeight.setText(fWeight+"KG");
		tFat.setText(fFat+"%");
		//算骨骼占多少比重
		tBone.setText((fWeight==0?0:fBone/fWeight*100)+"%");
		tMuscle.setText(fMuscle+"%");
		// Viscera and heat are shown as raw integers with no scaling.
		tViscera.setText(iViscera*1+"");
		tWater.setText(fWater+"%");
		tHeat.setText(iHeat*1+"");
		
		
		iBack.setOnClickListener(this);
		iLine.setOnClickListener(this);
		lAdvice.setOnClickListener(this);
		
		//健康建议的弹窗
		iniPopwindow();
	}

	/**
	 * 弹窗初始化
	 */
	private void iniPopwindow() {
		// The popup is built once per screen and its advice text is fixed here from sBmi, so this
		// must run after the BMI branches in init have set the tag.
		View view=LayoutInflater.from(this).inflate(R.layout.popwindow_healthfatadvice, null);
		//（view，宽，高，是否获取焦点）
		popupWindow=new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
		
		popupWindow.setFocusable(true);//让它能获取焦点
		//设置背景，以便弹窗可以消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		//点击弹窗外部时弹窗消失
		popupWindow.setOutsideTouchable(true);
		
		//控件初始化
		TextView tContent=(TextView)view.findViewById(R.id.textView_popwindow_healthfatresult_content);
		TextView tOk=(TextView) view.findViewById(R.id.textView_popwindow_healthfatresult_ok);

		
		//根据BMI的值显示建议
		if(sBmi.equals("thin")){
			tContent.setText(R.string.healthfatadvicethin);
		}
		else if(sBmi.equals("fat")){
			tContent.setText(R.string.healthfatadvicefat);
		}

		
		tOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				
			}
		});
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.healthfatresult_back:
			finish();
			break;
		
		case R.id.imageView_healthfatresultline:
			//跳到体脂变化线形图界面
			Intent intent=new Intent(this,HealthFatResultLineActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		//弹窗
		case R.id.linearlayout_healthfatresult_advice:
			// A tap while the popup is open closes it; otherwise the popup opens anchored below
			// lAdvice.
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			else{
				//弹出
				popupWindow.showAsDropDown(lAdvice);
			}
			break;

		default:
			break;
		}
	}
	
}
