/*
 * Runs one server request on its own thread through CjsonHandler and reports to a Handler with
 * what 1 on success or 2 on a protocol or I/O error. The response text stays in a field that
 * getStrResult reads once the message arrives. Calling destroy before the request returns
 * suppresses the message.
 */
package com.welnomex.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

public class CHandleUrlThread extends Thread{
	
	Context context;
	Handler handler;
	public HttpClient httpClient;
	SharedPreferences sp;
	String username;
	String actionName;
	String parameter;
	String strResult="";
	
	boolean stopFlag=false;
	public CHandleUrlThread(Context context,Handler handler,
							String actionName,String username,String parameter)
	{
		this.context=context;
		// The application object must be a Capp or this cast throws; the HttpClient comes from it.
		Capp app=(Capp) context.getApplicationContext();
		httpClient=app.getHttpClient();
		sp=context.getSharedPreferences("SP", Context.MODE_PRIVATE);
		this.username=username;
		this.actionName = actionName;
		this.handler=handler;
		this.parameter=parameter;
	}
	
	public void run()
	{
		super.run();
		Message msg=new Message();
		
		try
		{
			CjsonHandler jsonHandler=new CjsonHandler();
			strResult =jsonHandler.connServerForResult(actionName,username,parameter,httpClient);
			
			msg.what=1;
		}
		catch(ClientProtocolException e){msg.what=2;}
		catch(IOException e){msg.what=2;}
		
		// stopFlag is checked only after the request returns, so destroy does not interrupt a
		// request in progress.
		if(!stopFlag)
		{
			if(handler!=null)
			handler.sendMessage(msg);
		}
		else
			System.out.println("取消了链接！");
	}
	
	public String getStrResult()
	{
		return strResult;
	}
	
	public void destroy()
	{
		stopFlag=true;
	}
	
}
