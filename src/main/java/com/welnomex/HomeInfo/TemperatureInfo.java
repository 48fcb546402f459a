/*
 * Extends DevInfo with five string fields for a temperature device: work, model, the current and
 * target temperature, and power. Each field has a plain getter and setter that store the value
 * unchanged, with no parsing or range check.
 */
package com.welnomex.HomeInfo;

public class TemperatureInfo extends DevInfo {

    String work;

    String model;

    String nowTemp;

    String targetTemp;

    String power;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNowTemp() {
        return nowTemp;
    }

    public void setNowTemp(String nowTemp) {
        this.nowTemp = nowTemp;
    }

    public String getTargetTemp() {
        return targetTemp;
    }

    public void setTargetTemp(String targetTemp) {
        this.targetTemp = targetTemp;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
