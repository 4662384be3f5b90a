/*
 * Holds one uric acid history record as strings: record id, storage time, the reading, advice,
 * diagnosis and review text. It does not implement Comparable or Serializable, unlike the other
 * history records. Sorting it therefore needs an explicit Comparator.
 */
package com.solmeza.healthe100.net.packets;

public class UaHistoryListData {
    public String dataId;
    //数据存储时间
    public String idTime;
    //尿酸
    public String ua;


    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }


    //服务建议
    public String propose;

    public String getPropose() {
        return propose;
    }

    public void setPropose(String propose) {
        this.propose = propose;
    }

    //诊断
    public String diagnosis;

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getIdTime() {
        return idTime;
    }

    public void setIdTime(String idTime) {
        this.idTime = idTime;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    /**
     * Review text appears only through this field and its accessors; no other code in this class
     * reads it.
     */
    public String reviewString;

    public String getReviewString() {
        return reviewString;
    }

    public void setReviewString(String reviewString) {
        this.reviewString = reviewString;
    }
}
