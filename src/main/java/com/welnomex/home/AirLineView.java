/*
 * Plots a max series and a min series of one integer field as white lines with point markers,
 * value labels and a row of dates. The four-argument constructor stores both lists and the field
 * key. onMeasure sizes the view from the display width, and onDraw splits that size into a grid of
 * seven columns and twelve rows. Both lists are read from last to first, so the last entry is
 * drawn leftmost.
 */
package com.welnomex.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AirLineView extends View {
	private String key=""; 
	private List<Map<String, String>> listtime;
	private List<Map<String, String>> listMin=new ArrayList<Map<String,String>>();
	private List<Map<String, String>> listMax=new ArrayList<Map<String,String>>();
	private Activity mActivity;
	private int screenWidth=0;
	private Context context;
	 public AirLineView(Context context, AttributeSet attrs, int defStyle){
	        super(context, attrs, defStyle);
	 }

	 public AirLineView(Context context, AttributeSet attrs) {
	     super(context, attrs);
	 }

	/*
	 * Draws the max and min series of the given data key.
	 */
	public AirLineView(Context context, List<Map<String, String>> listMax,List<Map<String, String>> listMin,String key){
        super(context);
        this.context=context;
        this.listMax=listMax;
        this.listMin=listMin;
        this.key=key;
	}

	 public AirLineView(Context context) {
	     super(context);
	 }

	 private int width=0;
	 private int itemWidth=0;
	 private int itemHeight=0;
	 private int height=0;
	 @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The string "window" is the value of Context.WINDOW_SERVICE. The measure specs are
		// overridden: the width is the full display width and the height is half of it plus 100,
		// so a 1080-pixel display gives 1080 by 640.
		WindowManager wm=(WindowManager) getContext().getSystemService("window");
		int screenWidth=wm.getDefaultDisplay().getWidth();
		width=screenWidth;
		height=width/2+100;
		System.out.println("onMeasure");
		System.out.println(width+"||"+height);
		setMeasuredDimension(width, height);
	}
	 
	 @Override
	 protected void onDraw(Canvas canvas) {
	     super.onDraw(canvas);
	     System.out.println("onDraw");
	     // With a 1080 by 640 view, each column is 154 pixels wide and each row is 53 pixels high.
	     itemWidth=width/7;
	     itemHeight=height/12;
	     System.out.println(itemWidth);
	     System.out.println(itemHeight);
	     Paint paint_text=new Paint();
	     Paint paint_point=new Paint();
	     Paint paint_line=new Paint();
	     paint_text.setColor(Color.WHITE);
	     paint_text.setAntiAlias(true);
	     paint_text.setTextSize(25);
	     paint_line.setColor(Color.WHITE);
	     paint_line.setAntiAlias(true);
	     // STROKE draws the path as an open line instead of filling the area it encloses.
	     paint_line.setStyle(Paint.Style.STROKE);
	     paint_point.setColor(Color.WHITE);
	     paint_point.setAntiAlias(true);
	     //date
	     for(int i=0;i<listMax.size();i++)
	     {
	    	 
	    	 // Each date's baseline sits at the bottom edge of the view, 30 pixels into its
	    	 // column.
	    	 canvas.drawText(listMax.get(listMax.size()-1-i).get("createDate"),itemWidth*i+30, height, paint_text);
	     }
	     Path path=new Path();
	     Path path1=new Path();
	     //top line
	     int data1=Integer.parseInt(listMax.get(listMax.size()-1).get(key));
	     // Each 10 units of value raise a point by one row, with one extra row as a base. For
	     // example, value 50 with 53-pixel rows gives y = 640 - 265 - 53 = 322. The label sits 20
	     // pixels above the circle.
	     float t1=(float)(data1*0.1);
	     canvas.drawText(data1+"",30,height-itemHeight*t1-20-itemHeight, paint_text);
	     canvas.drawCircle(50,height-itemHeight*t1-itemHeight, 5, paint_point);
	     path.moveTo(50, height-itemHeight*t1-itemHeight);
	     // Later points go to column i, offset 50, and continue the path.
	     for(int i=1;i<listMax.size();i++)
	     {
	         int da=Integer.parseInt(listMax.get(listMax.size()-1-i).get(key));
	         float t=(float)(da*0.1);
	    	 canvas.drawText(da+"",itemWidth*i+30,height-itemHeight*t-20-itemHeight, paint_text);
	    	 canvas.drawCircle(itemWidth*i+50, height-itemHeight*t-itemHeight, 5, paint_point);
	    	 path.lineTo(itemWidth*i+50, height-itemHeight*t-itemHeight);
	     }
	     canvas.drawPath(path, paint_line);
	     //bottom line
	     int dat1=Integer.parseInt(listMin.get(listMin.size()-1).get(key));
	     float t2=(float)(dat1*0.1);
	     canvas.drawText(dat1+"",30,height-itemHeight*t2-20-itemHeight, paint_text);
	     canvas.drawCircle(50,height-itemHeight*t2-itemHeight, 5, paint_point);
	     path1.moveTo(50, height-itemHeight*t2-itemHeight);
	     for(int i=1;i<listMin.size();i++)
	     {
	         int da=Integer.parseInt(listMin.get(listMin.size()-1-i).get(key));
	         float t=(float)(da*0.1);
	    	 canvas.drawText(da+"",itemWidth*i+30,height-itemHeight*t-20-itemHeight, paint_text);
	    	 canvas.drawCircle(itemWidth*i+50, height-itemHeight*t-itemHeight, 5, paint_point);
	    	 path1.lineTo(itemWidth*i+50, height-itemHeight*t-itemHeight);
	     }
	     canvas.drawPath(path1, paint_line);
	 }

	 
}
