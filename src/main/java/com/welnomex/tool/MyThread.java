package com.welnomex.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class MyThread extends Thread {

	private Context context;
	private int degree;
	private Handler handler;
	/**
	 * Static, so setf on any instance affects every running MyThread.
	 */
	private static boolean flag = false;

	public MyThread(Context context,int degree,Handler handler) {
		
		this.degree = degree;
		this.handler = handler;
		this.context = context;
	}
	public void setf(boolean f){
	
		MyThread.flag = f;
		System.out.println("flag="+flag);
		
	}
	@Override
	public void run() {
		super.run();

		// Steps once per 100 ms, sending i as what. For degree 90, it sends -360 through 89, then
		// 1111, then loops 1 through 89 again. While flag is set, it sends 2222 on every step.
		for (int i = -360; i <= degree;i++) {
			System.out.println(flag);
			if (flag) {
				i = 0;
				Message message = new Message();
				message.what = 2222;
				handler.sendMessage(message);
			} else {
				if (i == degree) {
					i = 0;
					Message message = new Message();
					message.what = 1111;
					handler.sendMessage(message);
					
				} else {
					Message message = new Message();
					message.what = i;
					handler.sendMessage(message);
				}
			}
			try {

				sleep(100);
			} catch (InterruptedException e) {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "查询失败", Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();

			}

		}
	}

}
