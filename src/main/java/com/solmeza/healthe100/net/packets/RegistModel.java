/*
 * Plain holder for registration values, kept in public fields beside the accessors. simNo is a
 * public field with no accessor, so callers must read and write it directly.
 */
package com.solmeza.healthe100.net.packets;

public class RegistModel {
    public String registNoType;
    public String registNo;
    public String activeCode;
    public String registWay;
    public String simNo;

    public String getRegistNoType() {
        return registNoType;
    }

    public void setRegistNoType(String registNoType) {
        this.registNoType = registNoType;
    }

    public String getRegistNo() {
        return registNo;
    }

    public void setRegistNo(String registNo) {
        this.registNo = registNo;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getRegistWay() {
        return registWay;
    }

    public void setRegistWay(String registWay) {
        this.registWay = registWay;
    }
}
