/*
 * Holds one blood-oxygen reading for a service number and user sequence: the SpO2 and pulse-rate
 * values, a diagnosis, a proposal text, an exception flag, the send way and send status, and the
 * data id returned by the server. Every value is kept as a plain field behind a getter and setter.
 * Instances are serializable and sort by the timestamp held in id, newest first.
 */
package com.solmeza.healthe100.db;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;
import java.text.ParseException;

public class LocalBloodOxygen implements Serializable, Comparable<LocalBloodOxygen> {

    /**
     * Kept fixed so that stored serialized instances still deserialize while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5019916321459076582L;

    /**
     * Values meant for sendStatus: 0x01 marks a reading that has not been sent, 0x02 one that has.
     */
    public static byte STATE_SEND_NO_Oxygen = 0x01;
    public static byte STATE_SEND_Oxygen = 0x02;

    private String	serviceNo;			        //服务号
    private int		userSeq;			        //userSeq
    /**
     * The id doubles as the reading's time, and compareTo parses it with SQL_DATA_TIME_FORMAT, so
     * it must be written in that format to sort by time.
     */
    private String  id;                         //时间

    private String  ifException;

    private String  diagnosis;             //严重程度

    private String  propose;               //修改意见

    private String  spo2;                   //血氧

    private String  pr;                  //脉率

    private String sendWay;					//发送方式
    private byte sendStatus;				//发送状态 1未发送 2已发送
    public String reviewString;

    public String dataId;					//服务器数据返回 DataId；

    public String getReviewString() {
        return reviewString;
    }
    public void setReviewString(String reviewString) {
        this.reviewString = reviewString;
    }
    public String getDataId() {
        return dataId;
    }
    public void setDataId(String dataId) {
        this.dataId = dataId;
    }
    public String getIfException() {
        return ifException;
    }
    public void setIfException(String ifException) {
        this.ifException = ifException;
    }

    public String getDiagnosis() {
        return diagnosis;
    }
    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }
    public String getPropose() {
        return propose;
    }
    public void setPropose(String propose) {
        this.propose = propose;
    }
    public String getSpo2() {
        return spo2;
    }
    public void setSpo2(String spo2) {
        this.spo2 = spo2;
    }
    public String getPr() {
        return pr;
    }
    public void setPr(String pr) {
        this.pr = pr;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getServiceNo() {
        return serviceNo;
    }
    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }
    public int getUserSeq() {
        return userSeq;
    }
    public void setUserSeq(int userSeq) {
        this.userSeq = userSeq;
    }
    public String getSendWay() {
        return sendWay;
    }
    public void setSendWay(String sendWay) {
        this.sendWay = sendWay;
    }
    public byte getSendStatus() {
        return sendStatus;
    }
    public void setSendStatus(byte sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * A parse failure is only printed and leaves that side's time null, which the null branch
     * below then handles.
     */
    @Override
    public int compareTo(LocalBloodOxygen arg0) {
        Long type1 = null,type2 = null;
        try {
            type1 = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(id).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            type2 = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(arg0.getId()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null time from a failed parse sorts after all parsed times; a null id makes this
        // comparison throw a NullPointerException during sorting.
        if (type1 == null || type2 == null) {
            return type1 == null ? (type2 == null ? 0 : 1) : -1;
        }
        // Reversed operands give newest first: with this at 10:00 and arg0 at 11:00,
        // type2.compareTo(type1) is positive, so this reading sorts after the 11:00 one.
        return type2.compareTo(type1);
    }

}
