/*
 * Holds one entry of the SOS list as a Serializable bean: service number, user sequence, priority
 * string, name, number and a difference value. The SOS setting tables fill it. Ordering through
 * compareTo reads a single digit of the priority string and puts higher digits first.
 */
package com.solmeza.healthe100.db;

import android.util.Log;

import java.io.Serializable;

//SOS List
public class SosSettingNumber implements Serializable, Comparable<SosSettingNumber> {
    /**
     * A fixed serial version keeps serialized forms compatible while the set of fields stays
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String serviceNo;

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public int userSeq;

    public int getUserSeq() {
        return userSeq;
    }

    public void setUserSeq(int userSeq) {
        this.userSeq = userSeq;
    }

    public String getSospriority() {
        return sospriority;
    }

    public void setSospriority(String sospriority) {
        this.sospriority = sospriority;
    }

    public String sospriority;

    public String getSosName() {
        return sosName;
    }

    public void setSosName(String sosName) {
        this.sosName = sosName;
    }

    public String sosName;

    public String getSosNumber() {
        return sosNumber;
    }

    public void setSosNumber(String sosNumber) {
        this.sosNumber = sosNumber;
    }

    public String sosNumber;

    public String getSosDifference() {
        return sosDifference;
    }

    public void setSosDifference(String sosDifference) {
        this.sosDifference = sosDifference;
    }

    public String sosDifference;

    /**
     * Parses the character at index 3 of each sospriority as a digit and compares them in reverse,
     * giving descending order. If this has 2 and another has 5, then 5.compareTo(2) returns 1, so
     * this sorts after. sospriority must be non-null and hold a digit at index 3, or parsing
     * throws.
     */
    @Override
    public int compareTo(SosSettingNumber another) {
        Integer l1 = Integer.parseInt(sospriority.substring(3, 4));
        Integer l2 = Integer.parseInt(another.sospriority.substring(3, 4));
        Log.e("SosSetting", "luoNewl1= " + l1 + "luoNewl2= " + l2);
        return l2.compareTo(l1);
    }
}
