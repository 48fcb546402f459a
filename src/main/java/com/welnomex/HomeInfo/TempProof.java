/*
 * Holds a temperature protection setting as five string fields: proof, an upper and a lower
 * restriction, a tolerance and a freeze value. Each field has a plain getter and setter pair. The
 * setters do no validation or conversion, so any numeric meaning is left to the callers.
 */
package com.welnomex.HomeInfo;

public class TempProof {

    String proof;

    String upRestrict;

    String downRestrict;

    String tolerance;

    String freeze;

    public String getProof() {
        return proof;
    }

    public void setProof(String proof) {
        this.proof = proof;
    }

    public String getUpRestrict() {
        return upRestrict;
    }

    public void setUpRestrict(String upRestrict) {
        this.upRestrict = upRestrict;
    }

    public String getDownRestrict() {
        return downRestrict;
    }

    public void setDownRestrict(String downRestrict) {
        this.downRestrict = downRestrict;
    }

    public String getTolerance() {
        return tolerance;
    }

    public void setTolerance(String tolerance) {
        this.tolerance = tolerance;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }
}
