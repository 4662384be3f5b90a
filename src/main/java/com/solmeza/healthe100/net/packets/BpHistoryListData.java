/*
 * Holds one blood pressure history record as strings: record id, storage time, high and low
 * pressure, rate, alarm flag, review text, advice and diagnosis. Most fields are public, so
 * callers can set them directly or through the accessors, while propose and diagnosis are
 * reachable only through their accessors. Its natural order puts the newest record first, and it
 * parses idTime again on every comparison.
 */
package com.solmeza.healthe100.net.packets;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;

public class BpHistoryListData implements Serializable, Comparable<BpHistoryListData> {
    public String dataId;
    //数据存储时间
    public String idTime;
    //高压
    public String bpHight;

    public String getReviewString() {
        return reviewString;
    }

    public void setReviewString(String reviewString) {
        this.reviewString = reviewString;
    }

    //低压
    public String bpLow;

    public String reviewString;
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

    //是否报警
    public String ifException;

    public String getIdTime() {
        return idTime;
    }

    public void setIdTime(String idTime) {
        this.idTime = idTime;
    }

    public String getBpHight() {
        return bpHight;
    }

    public void setBpHight(String bpHight) {
        this.bpHight = bpHight;
    }

    public String getBpLow() {
        return bpLow;
    }

    public void setBpLow(String bpLow) {
        this.bpLow = bpLow;
    }

    public String getBpRate() {
        return bpRate;
    }

    public void setBpRate(String bpRate) {
        this.bpRate = bpRate;
    }

    public String getPropose() {
        return propose;
    }

    public void setPropose(String propose) {
        this.propose = propose;
    }

    //Bp心率
    public String bpRate;
    //服务建议
    private String propose;


    //诊断
    private String diagnosis;

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }


    /**
     * Parses both idTime strings with DateTimeFormatter.formatAsStringDateTime2 and compares the
     * other record's millis against this one's, which reverses the usual order. For example, if
     * this parses to 1000 and o to 2000, the result is positive, so this record sorts after o and
     * a sorted list runs newest first. Both records need an idTime that formatAsStringDateTime2
     * accepts.
     */
    @Override
    public int compareTo(BpHistoryListData o) {
        Long from = DateTimeFormatter.formatAsStringDateTime2(this.idTime).getTime();
        Long to = DateTimeFormatter.formatAsStringDateTime2(o.idTime).getTime();
        return to.compareTo(from);
    }
}
