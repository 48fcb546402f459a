/*
 * Manages two kinds of popup for one context: alert dialogs built from custom layouts and kept in
 * the shared alertDialog field, and one transparent loading dialog created once in the constructor
 * and reused. The refresh dialog closes itself, opens the loading dialog and signals the caller's
 * handler with message 1. Callers close each kind through the matching dismiss method.
 */
package com.welnomex.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridator.home.R;

public class MyDialog {

	public AlertDialog alertDialog;
	public Dialog dialog;
	private Context context;

	public MyDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.Transparent);

	}

	// 刷新对话框
	public void showRefreshDialog(final Handler handler) {

		// The local copy lets the button close this dialog even if a later call replaces
		// alertDialog.
		final AlertDialog refreshDialog = alertDialog = new AlertDialog.Builder(context).show();
		// Content is set after show(), so the button lookup below finds the views of
		// dialog_refresh.
		alertDialog.setContentView(R.layout.dialog_refresh);
		Button bRefresh = (Button) alertDialog
				.findViewById(R.id.button_dialogrefresh);

		bRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshDialog.dismiss();
				showLoadingDialog();
				handler.sendEmptyMessage(1);
			}
		});

	}

	public void showAddDeviceDialog(int content, final Class<?> class1) {
		alertDialog = new AlertDialog.Builder(context).show();
		alertDialog.setContentView(R.layout.dialog_update);
		Button bComfirm = (Button) alertDialog
				.findViewById(R.id.button_homeset_update_comfirm);
		Button bCancel = (Button) alertDialog
				.findViewById(R.id.button_homeset_update_cancel);
		TextView tContent = (TextView) alertDialog
				.findViewById(R.id.textView_homeset_update);

		tContent.setGravity(Gravity.CENTER);
		// content is a string resource id, resolved to text here.
		tContent.setText(context.getResources().getString(content));
		// 取消
		bCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the field at click time, so it closes whichever alert dialog was stored
				// most recently.
				alertDialog.dismiss();

			}
		});
		// 确认，跳转到指定页面
		bComfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(context, class1);
				context.startActivity(intent);
			}
		});
	}

	// 显示Loading对话框
	public void showLoadingDialog() {
		// Reuses the single Dialog from the constructor, so repeated calls replace its content
		// rather than stacking new dialogs.
		dialog.setContentView(R.layout.loading);
		dialog.show();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		TextView t = (TextView) dialog.findViewById(R.id.textView_loading);
		t.setText(context.getResources().getString(R.string.dialogloadcontent));
		ImageView i = (ImageView) dialog.findViewById(R.id.imageView_loading);
		i.startAnimation(animation);

	}

	/**
	 * Needs an earlier show call, since alertDialog stays null until one runs.
	 */
	public void dismissPowerDialog() {
		alertDialog.dismiss();
	}

	public void dismissLoadingDialog() {

		dialog.dismiss();

	}

}
