/*
 * Holds two string fields, cx and scheduleTimes, each read and written through an unvalidated
 * getter and setter pair.
 */
package com.welnomex.HomeInfo;

public class TempSchedule {

    String cx;

    String scheduleTimes;

    public String getCx() {
        return cx;
    }

    public void setCx(String cx) {
        this.cx = cx;
    }

    public String getScheduleTimes() {
        return scheduleTimes;
    }

    public void setScheduleTimes(String scheduleTimes) {
        this.scheduleTimes = scheduleTimes;
    }
}
