/*
 * Draws a one-month line chart for a single body measurement: a grid with value labels 10 to 100,
 * a day axis labelled 0 to 30, a colored header band, and the month's readings as dots joined by a
 * blue path. onDraw works out grid spacing from the display size and a seven-character month key
 * from tool.time(). When listViewTime has entries and i is 1 to 8, getList filters the chosen
 * series by that key while filling listNewTime with day numbers, and drawLine plots the two
 * aligned lists. All of this passes through fields, so newTime, hSpace and oneDay must be set
 * before getList and drawLine run.
 */
package com.welnomex.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.WindowManager;

import com.bridator.home.R;
import com.welnomex.tool.UrlTool;

import java.util.ArrayList;
import java.util.List;

public class HealthFatResultLineView extends View {
	Paint paint;
    int onePercent=0;
    int oneDay=0;   
	int hSpace=0;
	int wSpace=0;
	/**
	 * Selects the series onDraw plots: 1 to 8 pick weight, fat, water, bone, viscus, muscle, BMI
	 * and BMR. Any other value, including the initial 0, draws only the grid and axes.
	 */
	int i =0;
	/**
	 * Refreshed at the start of every onDraw and also printed in the header band, so the chart
	 * follows the clock without any caller resetting it.
	 */
	String newTime ="";
	private UrlTool tool = new UrlTool();
	/**
	 * Keeps the caller's list object itself, so entries the caller adds later appear on the next
	 * redraw. Each entry needs at least ten characters, because getList slices 0 to 7 and 8 to 10.
	 */
	public HealthFatResultLineView(Context context,List<String> listViewTime) {
		super(context);
		this.listViewTime = listViewTime;
		this.context =context;
	}
public List<String> listViewId = new ArrayList<String>();
public List<String> listViewWeight = new ArrayList<String>();
public List<String> listViewFat = new ArrayList<String>();
public List<String> listViewWater = new ArrayList<String>();
public List<String> listViewBone =new ArrayList<String>();
public List<String> listViewViscus =new ArrayList<String>();
public List<String> listViewMuscle =new ArrayList<String>();
public List<String> listViewBMI =new ArrayList<String>();
public List<String> listViewBMR =new ArrayList<String>();
public List<String> listViewTime = new ArrayList<String>();
	/**
	 * Value source passed to getList by all eight cases, so whichever metric i selects, the
	 * plotted numbers come from this one list; only the header color and labels differ.
	 */
	List<String> list = new ArrayList<String>();
	  /**
	   * Day strings for the points kept by the latest getList call; drawLine uses its size as the
	   * point count and parses each entry into an x position.
	   */
	  public List<String> listNewTime = new ArrayList<String>();
	  /**
	   * Per-metric output lists. getList clears and refills the list it is given and returns that
	   * same object, so the reassignment in each case leaves the field pointing where it already
	   * did.
	   */
	  List<String> WeightList = new ArrayList<String>();
	  List<String> FatList = new ArrayList<String>();
	  List<String> WaterList = new ArrayList<String>();
	  List<String> BoneList = new ArrayList<String>();
	  List<String> ViscusList = new ArrayList<String>();
	  List<String> MuscleList = new ArrayList<String>();
	  List<String> BMIList = new ArrayList<String>();
	  List<String> BMRList = new ArrayList<String>();
	Context context;
	 // 只取当月的数据，并记录对应的日期
	 private List<String> getList(List<String> list2,List<String> listNew) {     
	    	System.out.println("listViewTime=="+listViewTime.size());
		 // Keeps entry i only when its first seven characters equal newTime. list2 must be
		 // index-aligned with listViewTime and at least as long. Each match also appends its day
		 // to listNewTime, so both outputs stay index-aligned for drawLine.
		 // Both start empty on every draw, so a redraw does not repeat the points.
		 listNew.clear();
		 listNewTime.clear();
		 for (int i = 0; i < listViewTime.size(); i++) { 
			 
				String createTime = listViewTime.get(i); 
				// Both substrings throw StringIndexOutOfBoundsException for an entry shorter than
				// ten characters, and the exception ends onDraw.
				String newCreateTime = createTime.substring(0, 7);
				String day = createTime.substring(8, 10);
				System.out.println("newCreateTime"+newCreateTime);  
				System.out.println("day"+day);  
			 // Duplicate days are all kept, so two readings on one day give two points on the same
			 // vertical, joined by a vertical segment.
			 if(newCreateTime.equals(newTime)){ 
						String str=list2.get(i);  
						listNew.add(str);			
						listNewTime.add(day);
			 } 
							 
		 } 
		return listNew;
	 }
	 /**
	  * Pairs list2 with listNewTime by index, so it must follow a getList call that filled both
	  * through the same filter. Every list2 entry must parse as a float, or Float.parseFloat
	  * throws NumberFormatException.
	  */
	 public void drawLine(Canvas canvas,List<String> list2){
		 System.out.println("size===="+listNewTime.size());
		 // A month with no readings draws nothing, and this check also stops the get(0) calls
		 // below from throwing.
		 if( listNewTime.size() >0){
		Paint paintPoint = new Paint();
		Paint paintLine = new Paint();
		paintLine.setStyle(Paint.Style.STROKE);
		paintPoint.setColor(Color.BLUE);
		paintLine.setColor(Color.BLUE);
		// Stroke width 5 gives each point a visible dot, while paintLine keeps the default
		// hairline width.
		paintPoint.setStrokeWidth(5);
		paintPoint.setAntiAlias(true); 
		Path path = new Path();
		    String stime = listNewTime.get(0);
		    String sWeight = list2.get(0);
			
		    // A day such as "05" parses to 5. x = day*oneDay+100 and y =
		    // 11*hSpace+100-value*hSpace/10, so a value of 0 sits on the bottom grid line. With
		    // oneDay 28, day 15 lands at x 520, the third column line.
		    Float fTime = Float.parseFloat(stime);  
		    Float fWeight = Float.parseFloat(sWeight);
		    // A value of 50 with hSpace 58 gives y = 738 - 290 = 448, which is the sixth grid
		    // line, where the label 50 sits.
		    canvas.drawPoint(fTime*oneDay+100,11*hSpace+100-fWeight*hSpace/10f, paintPoint); 
		    // The path starts with moveTo at the first point, so no segment is drawn from the
		    // canvas origin.
		    path.moveTo(fTime*oneDay+100,11*hSpace+100-fWeight*hSpace/10f);
		
		    // Points are joined in list order, not sorted by day, so the order of the source
		    // entries decides how the line runs.
		    for(int i=1; i<listNewTime.size();i++){
		    	String sstime = listNewTime.get(i);
		    	String ssWeight = list2.get(i);  
		    	System.out.println(sstime + "||||" + ssWeight);
		    	Float ffTime = Float.parseFloat(sstime); 
		    	Float ffWeight = Float.parseFloat(ssWeight);
		    	canvas.drawPoint(ffTime*oneDay+100,11*hSpace+100-ffWeight*hSpace/10f, paintPoint);
			    path.lineTo(ffTime*oneDay+100,11*hSpace+100-ffWeight*hSpace/10f);
		    
		   }canvas.drawPath(path,paintLine);		  		   
	 }
	 }
	 /**
	  * Rebuilds the whole chart on each call: grid and value labels, the day band, then the
	  * selected series. Nothing is cached between calls.
	  */
	 @Override
	 	protected void onDraw(Canvas canvas) {
	 		super.onDraw(canvas);
	 		// tool.time() must return at least seven characters or the substring below throws;
	 		// those seven characters become the month key.
	 		String time = tool.time();
	 		System.out.println(time);
	 		System.out.println(time.length());
	 		newTime = time.substring(0, 7);
	 		System.out.println("newTime"+newTime);
	 		//得到屏幕的宽度和高度
	 		WindowManager wm = (WindowManager) getContext()
	 		.getSystemService(Context.WINDOW_SERVICE);
	 		// Sizes come from the default display, not from this view's own bounds, so the grid
	 		// assumes the view spans the screen width.
	 		int width = wm.getDefaultDisplay().getWidth();
	 		int height = wm.getDefaultDisplay().getHeight();
	 		// A height of 1426 gives (1276 / 2) / 11 = 58. The 150 subtracted covers the 100 above
	 		// the grid for the header band and the 50 below it for the day band.
	 		hSpace = ((height - 150) / 2) / 11;// hSpace 每格的高度，十一格占去总高度的一半
	 		// A width of 1080 gives 980 / 7 = 140. The seventh column then ends at x 1080, the
	 		// width itself.
	 		wSpace = (width - 100) / 7;// wSpace 每列（5天）的宽度，7列占去总宽度
	 		// drawLines reads four floats per segment. They give the y axis at x 100, eleven
	 		// horizontal lines at hSpace steps below y 100, and six column lines at wSpace steps.
	 		// No line is drawn at the right edge.
	 		float[] pts = { 100,100,100,hSpace*11+100,
	 				100, hSpace + 100, width, hSpace + 100, 
	 				100, hSpace * 2 + 100, width, hSpace * 2 + 100,
	 				100, hSpace * 3 + 100, width, hSpace * 3 + 100,
	 				100, hSpace * 4 + 100, width,hSpace * 4 + 100,
	 				100, hSpace * 5 + 100, width,hSpace * 5 + 100,
	 				100, hSpace * 6 + 100, width,hSpace * 6 + 100,
	 				100, hSpace * 7 + 100, width,hSpace * 7 + 100,
	 				100, hSpace * 8 + 100, width,hSpace * 8 + 100,
	 				100, hSpace * 9 + 100, width,hSpace * 9 + 100,
	 				100, hSpace * 10 + 100, width,hSpace * 10 + 100,
	 				100, hSpace * 11 + 100, width,hSpace * 11 + 100,
	 				wSpace+100,100,wSpace+100,11*hSpace+100,
	 				wSpace*2+100,100,wSpace*2+100,11*hSpace+100,
	 				wSpace*3+100,100,wSpace*3+100,11*hSpace+100,
	 				wSpace*4+100,100,wSpace*4+100,11*hSpace+100,
	 				wSpace*5+100,100,wSpace*5+100,11*hSpace+100,
	 				wSpace*6+100,100,wSpace*6+100,11*hSpace+100};
	 				 // The new Paint's text size 25 and word color serve both the value labels and
	 				 // the grid lines drawn with it afterwards.
	 				 paint = new Paint();
	 				 paint.setTextSize(25);
	 				 paint.setColor(getResources().getColor(R.color.healthfatlineword));
	 				// Each label baseline sits 10 below its grid line, so the text hangs just
	 				// under the line it names. The label 100 starts 5 further left to make room
	 				// for its third digit.
	 				canvas.drawText("100", 100-60, hSpace+110, paint);
	 				 canvas.drawText("90", 100-55, hSpace*2+110, paint);
	 				 canvas.drawText("80", 100-55, hSpace*3+110, paint);
	 				 canvas.drawText("70", 100-55, hSpace*4+110, paint);
	 				 canvas.drawText("60", 100-55, hSpace*5+110, paint);
	 				 canvas.drawText("50", 100-55, hSpace*6+110, paint);
	 				 canvas.drawText("40", 100-55, hSpace*7+110, paint);
	 				 canvas.drawText("30", 100-55, hSpace*8+110, paint);
	 				 canvas.drawText("20", 100-55, hSpace*9+110, paint);
	 				 canvas.drawText("10", 100-55, hSpace*10+110, paint);
	 				canvas.drawLines(pts, paint);
	 				paint.setColor(getResources().getColor(R.color.healthfatlinetimebj));
	 				//time
	 				canvas.drawRect(0, hSpace*11+100 , width, hSpace*11+150, paint);
	 				// The band painted just above fills the 50 reserved under the grid. Day labels
	 				// use baseline 130 and move left by 5 for one digit and by 10 for two, so they
	 				// sit roughly centred on their column lines.
	 				paint.setColor(getResources().getColor(R.color.healthfatlinetime));
	 				canvas.drawText("0", 100-5, hSpace*11+130, paint);     
	 				canvas.drawText("5", wSpace+100-5, hSpace*11+130, paint);
	 				canvas.drawText("10", wSpace*2+100-10, hSpace*11+130, paint);
	 				canvas.drawText("15", wSpace*3+100-10, hSpace*11+130, paint);
	 				canvas.drawText("20", wSpace*4+100-10, hSpace*11+130, paint);
	 				canvas.drawText("25", wSpace*5+100-10, hSpace*11+130, paint);
	 				canvas.drawText("30", wSpace*6+100-10, hSpace*11+130, paint);
	 				canvas.drawText("(天)", wSpace*6+100+20, hSpace*11+130, paint);
	 		    
	 				// These must be computed before the switch, because drawLine reads oneDay. Both
	 				// use integer division and truncate: hSpace 58 gives onePercent 5, so drawLine
	 				// scales values by hSpace/10 itself to keep them on their label lines.
	 				onePercent = hSpace/10;
	 				oneDay = wSpace/5;
	 				System.out.println("xy坐标"+onePercent+"||"+oneDay);
	 				System.out.println("listViewTime"+listViewTime.size());
	 	// With no time entries the switch is skipped, so the header area above y 100 stays
	 	// unpainted.
	 	if(listViewTime.size()>0)
	 	{
	 					switch (i) {
	 					case 1:
	 						// Each case follows the same order: filter, paint the header band in
	 						// the metric's color from x 100 to width over y 0 to 100, write the
	 						// name in the left margin and the unit in white, print newTime at size
	 						// 50, then plot.
	 						WeightList=getList(list,WeightList);
	 						System.out.println("sssssssss"+WeightList);
	 					// A new Paint starts from the default text size, which is why size 25 is
	 					// set again before the name is drawn.
	 					paint = new Paint();
	 				    paint.setColor(getResources().getColor(R.color.healthfatlineweight));
	 				    canvas.drawRect(100, 0, width, 100, paint);     
	 				   paint.setColor(getResources().getColor(R.color.healthfatlineword));
	 					paint.setTextSize(25);
	 					 canvas.drawText("体", 100-55, 30, paint);
	 					 canvas.drawText("重", 100-55, 60, paint);
	 					 canvas.drawText("值", 100-55, 90, paint);
	 					 paint.setColor(Color.WHITE);
	 					 canvas.drawText("(kg)", 120, 55, paint);
	 					 paint.setTextSize(50);
	 					 // Prints the month key as the header's date label, 200 in from the right
	 					 // edge.
	 					 canvas.drawText(newTime, width-200, 55, paint);
	 					 drawLine(canvas, WeightList );
	 						break;
	 					case 2:
	 						// Same steps as case 1, with the fat color and a percent unit.
	 						FatList = getList(list,FatList);
	 						System.out.println("ffffff"+FatList);
	 						paint = new Paint();
	 					    paint.setColor(getResources().getColor(R.color.healthfatlinefat));
	 					    canvas.drawRect(100, 0, width, 100, paint);     
	 					   paint.setColor(getResources().getColor(R.color.healthfatlineword));
	 						paint.setTextSize(25);
	 						 canvas.drawText("脂肪", 100-70, 40, paint);
	 						 canvas.drawText("含量", 100-70, 70, paint);
	 						 paint.setColor(Color.WHITE);
	 						 canvas.drawText("(%)", 120, 55, paint);
	 						 paint.setTextSize(50); 
	 						 canvas.drawText(newTime, width-200, 55, paint);
	 						 drawLine(canvas, FatList);
	 						break;
	 					case 3:
	 						WaterList=getList(list,WaterList);
	 						System.out.println("wwwwwwwwww"+WaterList);
	 						paint = new Paint();
	 					    paint.setColor(getResources().getColor(R.color.healthfatlinewater));
	 					    canvas.drawRect(100, 0, width, 100, paint); 
	 					    paint.setColor(getResources().getColor(R.color.healthfatlineword));
	 						paint.setTextSize(25);
	 						 canvas.drawText("水分", 100-70, 40, paint);
	 						 canvas.drawText("含量", 100-70, 70, paint);
	 						paint.setColor(Color.WHITE);
	 						canvas.drawText("(%)", 120, 55, paint);
	 						 paint.setTextSize(50); 
	 						 canvas.drawText(newTime, width-200, 55, paint);
	 						 drawLine(canvas, WaterList);
	 						break;
	 					case 4:
	 						BoneList=getList(list,BoneList);
	 						System.out.println("bbbbbbbbb"+BoneList);
	 						paint = new Paint();
	 					    paint.setColor(getResources().getColor(R.color.healthfatlinebone));
	 					    canvas.drawRect(100, 0, width, 100, paint); 
	 					   paint.setColor(getResources().getColor(R.color.healthfatlineword));
	 						paint.setTextSize(25);
	 						 canvas.drawText("骨骼", 100-70, 40, paint);
	 						 canvas.drawText("含量", 100-70, 70, paint);
	 						paint.setColor(Color.WHITE);
	 						canvas.drawText("(%)", 120, 55, paint);
	 						 paint.setTextSize(50); 
	 						 canvas.drawText(newTime, width-200, 55, paint);
	 						 drawLine(canvas, BoneList);
	 						break;
	 					case 5:
	 						ViscusList=getList(list,ViscusList);
	 						System.out.println("vvvvvvvv"+ViscusList);
	 						paint = new Paint();
	 					    paint.setColor(getResources().getColor(R.color.healthfatlineviscus));
	 					    canvas.drawRect(100, 0, width, 100, paint); 
	 					   paint.setColor(getResources().getColor(R.color.healthfatlineword));
	 						paint.setTextSize(25);
	 						 canvas.drawText("内脏", 100-70, 40, paint);
	 						 canvas.drawText("脂肪", 100-70, 70, paint);
	 					    paint.setColor(Color.WHITE);
	 						canvas.drawText("(%)", 120, 55, paint);
	 						 paint.setTextSize(50); 
	 						 canvas.drawText(newTime, width-200, 55, paint);
	 						 drawLine(canvas, ViscusList);
	 						break;
	 					case 6:
	 						MuscleList=getList(list,MuscleList);
	 						System.out.println("mmmmmmmmmm"+MuscleList);
	 						paint = new Paint();
	 					    paint.setColor(getResources().getColor(R.color.healthfatlinemuscle));
	 					    canvas.drawRect(100, 0, width, 100, paint); 
	 					   paint.setColor(getResources().getColor(R.color.healthfatlineword));
	 						paint.setTextSize(25);
	 						 canvas.drawText("肌肉", 100-70, 40, paint);
	 						 canvas.drawText("含量", 100-70, 70, paint);
	 					       paint.setColor(Color.WHITE);
	 						canvas.drawText("(%)", 120, 55, paint);
	 						 paint.setTextSize(50); 
	 						 canvas.drawText(newTime, width-200, 55, paint);
	 						 drawLine(canvas, MuscleList);
	 						break;
	 					case 7:
	 						BMIList=getList(list,BMIList);
	 						System.out.println("bmiii"+BMIList);
	 						paint = new Paint();
	 					    paint.setColor(getResources().getColor(R.color.healthfatlineBMI));
	 					    canvas.drawRect(100, 0, width, 100, paint);
	 					   paint.setColor(getResources().getColor(R.color.healthfatlineword));  
	 					   paint.setTextSize(25);
	 						 // BMI and BMR use a one-line name at baseline 50 and draw no unit
	 						 // text.
	 						 canvas.drawText("BMI", 100-70, 50, paint);
	 					       paint.setColor(Color.WHITE);
	 						 paint.setTextSize(50);
	 						 canvas.drawText(newTime, width-200, 55, paint);
	 						 drawLine(canvas, BMIList);
	 						break;
	 					case 8:
	 						BMRList=getList(list,BMRList);
	 						System.out.println("bmrrrrrr"+BMRList);
	 						paint = new Paint();
	 					    paint.setColor(getResources().getColor(R.color.healthfatlineBMR));
	 					    canvas.drawRect(100, 0, width, 100, paint); 
	 					   paint.setColor(getResources().getColor(R.color.healthfatlineword));
	 						paint.setTextSize(25);
	 						 canvas.drawText("BMR", 100-70, 50, paint);	 						 
	 						 paint.setColor(Color.WHITE);
	 						 paint.setTextSize(50);
	 						 canvas.drawText(newTime, width-200, 55, paint);
	 						 // All cases share the 0 to 100 grid: a value of 110 lands on y 100,
	 						 // the header's bottom edge, and larger values are plotted inside the
	 						 // header band.
	 						 drawLine(canvas, BMRList);
	 						break;  
}}}

		
}
