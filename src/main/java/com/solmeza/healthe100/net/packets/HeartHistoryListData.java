/*
 * Holds one heart history record: storage time, heart rate, state, review text, advice, a
 * translation flag, ECG data as a string, and raw ECG bytes. dataBytes and recordId have no
 * accessors and are reached only as public fields. Its natural order puts the newest stored record
 * first.
 */
package com.solmeza.healthe100.net.packets;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;

public class HeartHistoryListData implements Serializable, Comparable<HeartHistoryListData> {

    //数据存储时间
    public String idTime;
    //心率
    public String heartRate;
    //状态
    public String State;

    public String getIdTime() {
        return idTime;
    }

    public void setIdTime(String idTime) {
        this.idTime = idTime;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getReviewString() {
        return reviewString;
    }

    public void setReviewString(String reviewString) {
        this.reviewString = reviewString;
    }


    public String reviewString;
    //服务建议
    public String propose;

    public String getPropose() {
        return propose;
    }

    public void setPropose(String propose) {
        this.propose = propose;
    }

    //是否需要转译
    public String ifTranslation;

    public String getIfTranslation() {
        return ifTranslation;
    }

    public void setIfTranslation(String ifTranslation) {
        this.ifTranslation = ifTranslation;
    }

    //心电图数据
    public String strEcgDataPro;

    public String getStrEcgDataPro() {
        return strEcgDataPro;
    }

    public void setStrEcgDataPro(String strEcgDataPro) {
        this.strEcgDataPro = strEcgDataPro;
    }

    public int dataBytes;

    public String recordId;





    /**
     * The getter and setter store and return this same array reference, so a change a caller makes
     * to the array also shows up in this record.
     */
    public byte[] temp_ecg_total;

    public byte[] getTemp_ecg_total() {
        return temp_ecg_total;
    }

    public void setTemp_ecg_total(byte[] temp_ecg_total) {
        this.temp_ecg_total = temp_ecg_total;
    }

    /**
     * Parses both idTime strings and compares o's millis to this record's millis, which reverses
     * the natural order. If this parses to 4000 and o to 9000, the result is positive, so this
     * older record sorts after o.
     */
    @Override
    public int compareTo(HeartHistoryListData o) {
        Long from = DateTimeFormatter.formatAsStringDateTime2(this.idTime).getTime();
        Long to = DateTimeFormatter.formatAsStringDateTime2(o.idTime).getTime();
        return to.compareTo(from);
    }
}
