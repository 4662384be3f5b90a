/*
 * Plain holder for a new registration: phone number, password and service type. Each value lives
 * in a public field and also has an accessor pair.
 */
package com.solmeza.healthe100.net.packets;

public class RegistNewModel {

    public String registNo;    //电话号码
    public String pwd; //密码
    public String serviceWay;//服务类型


    public String getRegistNo() {
        return registNo;
    }

    public void setRegistNo(String registNo) {
        this.registNo = registNo;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServiceWay() {
        return serviceWay;
    }

    public void setServiceWay(String serviceWay) {
        this.serviceWay = serviceWay;
    }
}
