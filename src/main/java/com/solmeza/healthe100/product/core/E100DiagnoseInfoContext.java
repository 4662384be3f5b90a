/*
 * Byte constants for arrhythmia alarm types, 0x00 to 0x0D, onto which E100.getAlarmType maps raw
 * device alarm codes before they go into a HeartDataType alarm list.
 */
package com.solmeza.healthe100.product.core;

public class E100DiagnoseInfoContext {

    //心律失常报警类型
    public static final byte ALARM_TYPE_NORMAL      = 0x00;
    /**
     * This numbering differs from the device's raw codes: raw 0x03 maps to STOP (0x01), raw 0x01
     * to FAST (0x02).
     */
    public static final byte ALARM_TYPE_STOP        = 0x01;
    public static final byte ALARM_TYPE_FAST        = 0x02;
    public static final byte ALARM_TYPE_VFT         = 0x03;
    public static final byte ALARM_TYPE_SLOW        = 0x04;
    public static final byte ALARM_TYPE_SINUS_STOP  = 0x05;
    public static final byte ALARM_TYPE_MVPB        = 0x06;
    public static final byte ALARM_TYPE_VFAST       = 0x07;
    public static final byte ALARM_TYPE_VTGY        = 0x08;
    public static final byte ALARM_TYPE_VBGY        = 0x09;
    public static final byte ALARM_TYPE_RonT        = 0x0A;
    public static final byte ALARM_TYPE_IVPB        = 0x0B;
    public static final byte ALARM_TYPE_PVPB        = 0x0C;
    public static final byte ALARM_TYPE_VPB         = 0x0D;

}
