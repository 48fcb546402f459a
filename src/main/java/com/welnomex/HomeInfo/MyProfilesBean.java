/*
 * Public-field record linking a device, user and profile with a status.
 */
package com.welnomex.HomeInfo;

public class MyProfilesBean {

    public String id;

    public String devId;

    public String userId;

    public String status;

    public String profilesId;

}
