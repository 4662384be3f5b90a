/*
 * Plain holder for one service number used by a bind search.
 */
package com.solmeza.healthe100.net.packets;

public class SearchBindModel {
    public String serviceNo;

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }
}
