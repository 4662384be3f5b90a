/*
 * Holds one cholesterol history record as strings: review text, record id, storage time, the
 * reading, its measure time, diagnosis and advice. The fields are public as well as having
 * accessors. Its natural order sorts records newest first by the parsed storage time.
 */
package com.solmeza.healthe100.net.packets;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;

public class CholHistoryListData implements Serializable, Comparable<CholHistoryListData> {
    public String reviewString;

    public String getReviewString() {
        return reviewString;
    }

    public void setReviewString(String reviewString) {
        this.reviewString = reviewString;
    }


    public String dataId;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    //数据存储时间
    public String idTime;

    public String getIdTime() {
        return idTime;
    }

    public void setIdTime(String idTime) {
        this.idTime = idTime;
    }

    //胆固醇
    public String chol;
    //胆固醇测试时间
    public String cholMeasureTime;
    //诊断
    public String diagnosis;
    //服务建议
    public String propose;

    public String getChol() {
        return chol;
    }

    public void setChol(String chol) {
        this.chol = chol;
    }

    public String getCholMeasureTime() {
        return cholMeasureTime;
    }

    public void setCholMeasureTime(String cholMeasureTime) {
        this.cholMeasureTime = cholMeasureTime;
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

    /**
     * Both idTime values are parsed on every call, and the other record's millis are compared to
     * this one's. With this at 2000 and o at 1000 the result is negative, so this newer record
     * sorts first.
     */
    @Override
    public int compareTo(CholHistoryListData o) {
        Long from = DateTimeFormatter.formatAsStringDateTime2(this.idTime).getTime();
        Long to = DateTimeFormatter.formatAsStringDateTime2(o.idTime).getTime();
        return to.compareTo(from);
    }


}
