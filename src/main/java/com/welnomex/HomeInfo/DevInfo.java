package com.welnomex.HomeInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One device as device/list returns it (Jackson bean: a field for each key the server sends).
 * Keys it does not know (a device kind's own fields) are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevInfo {

    String id;

    String devId;

    String hostId;

    String hostName;

    String devName;

    String areaId;

    String areaName;

    String type;

    String active;

    String remark;

    String devNum;

    String version;

    String isNewVer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDevNum() {
        return devNum;
    }

    public void setDevNum(String devNum) {
        this.devNum = devNum;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIsNewVer() {
        return isNewVer;
    }

    public void setIsNewVer(String isNewVer) {
        this.isNewVer = isNewVer;
    }
}
