/*
 * Holds one blood sugar history record as strings: record id, storage time, the reading, its
 * measure time, advice, diagnosis and review text. All fields are public beside their accessors.
 * Its natural order puts the newest stored record first.
 */
package com.solmeza.healthe100.net.packets;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;

public class BsugarHistoryListData implements Serializable, Comparable<BsugarHistoryListData> {
    public String dataId;
    //数据存储时间
    public String idTime;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }


    //血糖
    public String bsugar;
    //血糖检测时间
    public String bsugarMeasureTime;
    //服务建议
    public String propose;
    //诊断
    public String diagnosis;
    //报告内容
    public String reviewString;

    public String getReviewString() {
        return reviewString;
    }

    public void setReviewString(String reviewString) {
        this.reviewString = reviewString;
    }

    public String getIdTime() {
        return idTime;
    }

    public void setIdTime(String idTime) {
        this.idTime = idTime;
    }

    public String getBsugar() {
        return bsugar;
    }

    public void setBsugar(String bsugar) {
        this.bsugar = bsugar;
    }

    public String getBsugarMeasureTime() {
        return bsugarMeasureTime;
    }

    public void setBsugarMeasureTime(String bsugarMeasureTime) {
        this.bsugarMeasureTime = bsugarMeasureTime;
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
     * Compares the other record's parsed idTime millis to this one's, so the order is reversed. If
     * this parses to 5000 and o to 3000, the result is negative and this record comes first, which
     * puts newer records ahead of older ones.
     */
    @Override
    public int compareTo(BsugarHistoryListData o) {
        Long from = DateTimeFormatter.formatAsStringDateTime2(this.idTime).getTime();
        Long to = DateTimeFormatter.formatAsStringDateTime2(o.idTime).getTime();
        return to.compareTo(from);
    }
}
