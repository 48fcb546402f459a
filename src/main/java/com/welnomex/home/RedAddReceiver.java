/*
 * Shows a short toast saying whether adding an infrared remote succeeded or failed, chosen by the
 * broadcast's action string; any other action is ignored.
 */
package com.welnomex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class RedAddReceiver extends BroadcastReceiver
{
	String sActionTrue = "com.welnomex.home.RedAddReceiver.true";
	String sActionFalse = "com.welnomex.home.RedAddReceiver.false";

	@Override
	public void onReceive(Context context, Intent intent)
	{

		if (sActionTrue.equals(intent.getAction()))
		{
			Toast.makeText(context, "红外遥控器添加成功", Toast.LENGTH_SHORT).show();
		} else if (sActionFalse.equals(intent.getAction()))
		{
			Toast.makeText(context, "红外遥控器添加失败", Toast.LENGTH_SHORT).show();
		}

	}
}
