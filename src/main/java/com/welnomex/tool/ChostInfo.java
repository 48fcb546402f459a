/*
 * Holds one host's status parsed from a comma-separated record and keeps the raw text for
 * toString.
 */
package com.welnomex.tool;

import java.io.Serializable;

public class ChostInfo implements Serializable {

	private String hostStatus;
	private String islive;
	private String signal_strength;
	public String host_id;
	private String host_sim;
	private String power;
	private String power_state;
	
	
	String strResult;
	public ChostInfo(String strResult)
	{
		this.strResult=strResult;
		parseInfo();
	}
	
	
	public String getHost_id()
	{
		return host_id;
	}
	public String getHost_sim()
	{
		return host_sim;
	}
	public String getPower_state() {
		return power_state;
	}
	public String getPower()
	{
		return power;
	}
	public String getSignal_strength()
	{
		return signal_strength;
	}
	public String getIslive()
	{
		return islive;
	}
	
	public String getHostStatus(){
		return hostStatus;
	}
	
	public void setHostStatus(String status){
		this.hostStatus=status;
	}
	
	
	private void parseInfo()
	{
		// Limit -1 keeps trailing empty fields, so "a,b,,,,," still yields seven entries; a record
		// with fewer than seven fields throws ArrayIndexOutOfBoundsException. Positions map as 0
		// host_id, 1 host_sim, 2 power_state, 3 power, 4 signal_strength, 5 islive, 6 hostStatus.
		String[] str=strResult.split(",", -1);
		host_id=str[0];
		host_sim=str[1];
		power_state=str[2];
		power=str[3];
		signal_strength=str[4];
		islive=str[5];
		hostStatus=str[6];
	}
	
	public String toString()
	{
		return strResult;
	}
}
