/*
 * Wraps a PopupWindow of fixed size built from a layout resource and tied to an anchor view.
 * setPoPupView must run first, since the show and dismiss methods use popup, which stays null
 * until then. Both show methods toggle: a visible popup is dismissed, otherwise it appears below
 * the anchor or at a gravity-aligned spot.
 */
package com.welnomex.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出视窗
 */

public class popupWindow {
	private Context context;
	private int windowwidth,windowHeight; //视窗宽，高
	private View anchor; //锚点视图
	private int resource; //传进的view的布局
	public PopupWindow popup;
	public View contentView;
	
	public popupWindow(Context context, int windowwidth, int windowHeight,
			View anchor, int resource) {
		super();
		this.context = context;
		this.windowwidth = windowwidth;
		this.windowHeight = windowHeight;
		this.anchor = anchor;
		this.resource = resource;
	}
	//初始化视窗
	public void setPoPupView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView=inflater.inflate(resource, null);
		popup= new PopupWindow(contentView, windowwidth, windowHeight); //创建视窗
		popup.setFocusable(true); //设置视窗有焦点
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup closes it.
		popup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popup.setOutsideTouchable(true);  //设置外部可触摸
	}

	//窗口消失
	public void dismissPop(){
		popup.dismiss();
	}

	//弹出窗口，x，y偏移量
	public void showPoPupView(int x,int y) {
		if(popup.isShowing()){
			popup.dismiss();
		}else {
			popup.showAsDropDown(anchor, x, y); //show出窗口
		}
	}
	//弹出窗口，g对齐方式，x，y偏移量
	public void showPoPupView1(int g,int x,int y) {
		if(popup.isShowing()){
			popup.dismiss();
		}else {
			popup.showAtLocation(anchor, g, x, y);; //show出窗口
		}
	}
}
