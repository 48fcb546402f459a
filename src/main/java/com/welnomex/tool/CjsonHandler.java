/*
 * Builds a GET URL from a base address, an action name, a username, the static HostId and extra
 * parameters, fetches it with a caller-supplied HttpClient, and parses JSON replies into
 * CjsonResult. connServerForResult stores the built URL in strUrl before calling getUrlConnection,
 * which reads that field, so the two must run in that order on the same instance. The parse
 * methods extract either a boolean status or a list of strings from a named array or object, and
 * GetParam pulls one key out of each listed JSON object string. HostId is static, so every
 * instance uses the same value.
 */
package com.welnomex.tool;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CjsonHandler {
	static String HostId="0";
	int Timeout = 10000;
	String strUrl="";
	String Url = "http://192.168.8.149:8080/Welnomex/";
	String flag = "flag=ph";
	
	static String actionName="";
	String type = "";
	String devId = "";
	String strResult = "";
	ArrayList<String> list=new ArrayList<String>();
	
	public String connServerForResult(String action,String userName,String parameter,HttpClient myhttpClient) throws ClientProtocolException, IOException{
		if(parameter == null)
			parameter = "";
		if(userName == null)
			userName = "";
		// parameter is appended raw after hostID, so it must begin with "&"; for action "login",
		// user "u" and parameter "&p=1" the URL ends
		// "login.action?flag=ph&username=u&hostID=0&p=1".
		strUrl=Url+action+".action?"+flag+"&username="+userName+"&hostID="+HostId+parameter;
		System.out.println("222222strUrl="+strUrl);
		URL url =new URL(strUrl);
		URI uri=null;
		try {
			// The multi-argument URI constructor quotes spaces and other illegal characters in the
			// path and query, which new URL alone leaves unencoded.
			uri = new URI(url.getProtocol(), url.getUserInfo(),url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			System.out.println("222222uri="+uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		strUrl=uri.toURL().toString();
		System.out.println("-----22222strUrl="+strUrl);
			
		strResult=getUrlConnection(myhttpClient);
		return strResult;
	}
	
	public String getUrlConnection(HttpClient httpClient) throws ParseException, IOException{
		HttpGet httpRequest=new HttpGet(strUrl);
		System.out.println("strUrl+==="+strUrl);

			String strResult = "";
			// The read timeout of 35000 ms and the connect timeout from Timeout (10000 ms) are set
			// on the client's own parameters, so they remain for its later requests.
			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 35000); 
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, this.Timeout); 

			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 returns "" rather than throwing.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				
				System.out.println("=====2222strResult="+strResult);
				
			}
			return strResult;
		}
	 public CjsonResult parseJson(String strResult)
	 {
		 
		 // Reads only the boolean status; malformed JSON, a missing status or a non-object top
		 // value leaves status false.
		 JSONTokener jsonParser = new JSONTokener(strResult);
		 CjsonResult jsonResult=new CjsonResult();
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				boolean status=person.getBoolean("status");
				jsonResult.status=status;
				
			} catch (JSONException e) {
				System.out.println("22222222");
				System.out.println("\u7459\uff46\u703dJSON\u6d93\u63d2\u56ad\u95bf\u6b19\u7d12");				
				}
			catch (ClassCastException e)
			{
				 System.out.println(e.toString());
			}
			return jsonResult;
	 }
	 
	 /**
	  * Collects each element of the "result" array as a string, with a nested object kept as its
	  * JSON text; a missing array or malformed text throws JSONException, while a non-object top
	  * value returns null.
	  */
	 public CjsonResult parseJsonMulti(String strResult)throws JSONException{
			
			CjsonResult jsonResult=null;
			try {
				JSONTokener jsonParser = new JSONTokener(strResult);
				JSONObject result = (JSONObject) jsonParser.nextValue();
				ArrayList<String> list=new ArrayList<String>();
				String str = null;
				JSONArray jsonObjs = result.getJSONArray("result");
				for(int i = 0; i < jsonObjs.length();i++)
				{
				    str = jsonObjs.optString(i);
				    list.add(str);
				}
				jsonResult=new CjsonResult();
				jsonResult.List=list;
				
			}
			catch (ClassCastException e)
			{
				 e.printStackTrace();
			}
			return jsonResult;
		}
	 
	 /**
	  * Behaves like the one-argument form but reads the array under the given name.
	  */
	 public CjsonResult parseJsonMulti(String strResult,String name)throws JSONException{
			
			CjsonResult jsonResult=null;
			try {
				JSONTokener jsonParser = new JSONTokener(strResult);
				JSONObject result = (JSONObject) jsonParser.nextValue();
				ArrayList<String> list=new ArrayList<String>();
				String str = null;
				JSONArray jsonObjs = result.getJSONArray(name);
				for(int i = 0; i < jsonObjs.length();i++)
				{
				    str = jsonObjs.optString(i);
				    list.add(str);
				}
				jsonResult=new CjsonResult();
				jsonResult.List=list;
				
			}
			catch (ClassCastException e)
			{
				 e.printStackTrace();
			}
			return jsonResult;
		}
	 /**
	  * Puts the JSON text of the single object under name into a one-element list; a JSON null
	  * there equals null, so the method returns null instead of a result.
	  */
	 public CjsonResult parseJsonMulti(String strResult,String name,int index)throws JSONException{
			
			CjsonResult jsonResult=null;
			try {
				JSONTokener jsonParser = new JSONTokener(strResult);
				JSONObject result = (JSONObject) jsonParser.nextValue();
				Object object=result.get(name);
				if(object!=null && !object.equals(null)){
					ArrayList<String> list=new ArrayList<String>();
					String str = null;
					JSONObject jsonObjs = result.getJSONObject(name);
					
					  str = jsonObjs.toString();
					  list.add(str);
					
					jsonResult=new CjsonResult();
					jsonResult.List=list;
				}
			}
			catch (ClassCastException e)
			{
				 e.printStackTrace();
			}
			return jsonResult;
		}
	 
	 
	 /**
	  * Parses status like parseJson, except that a non-object top value throws ClassCastException
	  * to the caller.
	  */
	 public CjsonResult parseJsonArray(String strResult)
	 {
		System.out.println("\u6d93\u7ed8\u6e80strResult="+strResult);
			JSONTokener jsonParser = new JSONTokener(strResult);
			CjsonResult jsonResult=new CjsonResult();
				try {
					
					JSONObject person = (JSONObject) jsonParser.nextValue();
					boolean status=person.getBoolean("status");
					jsonResult.status=status;
				} catch (JSONException e) {
					System.out.println("3333333333");
					System.out.println("\u7459\uff46\u703dJSON\u6d93\u63d2\u56ad\u95bf\u6b19\u7d12");				
					}
				return jsonResult;
		 
	 }
	 /**
	  * Parses each entry as a JSON object and stores its value for key at the same index; entries
	  * {"name":"a"} and {"name":"b"} with key "name" give ["a","b"]. A missing key throws
	  * JSONException.
	  */
	 public String[] GetParam(ArrayList<String>List,String key)throws JSONException{
		 	
		 String[] name=new String[List.size()];
			String str;
			String[] tt = List.toArray(new String[]{});
			
			for(int i=0;i<tt.length;i++){
			
	    	JSONTokener jsonParser = new JSONTokener(tt[i]);
	    	JSONObject result = (JSONObject) jsonParser.nextValue();
				str = result.getString(key);
				name[i]=str;
			}
			return name;
		
	 }
	 /**
	  * Writes the static field, so every instance uses this id in its next URL.
	  */
	 public void setHostId(String hostId){
		 this.HostId=hostId;
		 System.out.println("hostId="+hostId);
	 }
	 public String getHostId(){
		 return this.HostId;
	 }
}
