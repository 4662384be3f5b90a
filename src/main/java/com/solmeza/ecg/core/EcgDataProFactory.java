/*
 * Turns a fixed 43-byte block of ECG sampling parameters into typed fields and reports whether the
 * resulting set is usable. The byte-array constructor fills every field through the same public
 * setters a caller can use, so both paths store values the same way. The no-arg constructor leaves
 * everything at zero or null until setters run. checkAllIsValid is meant to run after filling,
 * because any field left at its default makes it return false.
 */
package com.solmeza.ecg.core;

import com.solmeza.common.DataUtil;

public class EcgDataProFactory {
    private int sampleRate; //采样率
    private int softWareGain; //软件增益
    private int hardWareGain; //硬件增益
    private int refVoltage;//ADC参照电压值
    private byte dataBytes;//每个数据占用的字节数
    private byte leadsCount; //导联数
    private byte[] leadDictionary; //导联字典
    private byte[] saveDataOrder; //各路数据的存储顺序
    private int interval;
    private int maxValue;//AD采样的最大值
    private byte endian;//字节表示方式
    private byte dataPolarity;//数据极性

    public EcgDataProFactory() {
    }

    /**
     * Null input or any length other than 43 leaves all fields at their defaults, so
     * checkAllIsValid later reports false. Layout by offset: 0-1 sample rate, 2 bytes per sample,
     * 3 lead count, 4-22 lead dictionary, 23-26 storage order, 27-30 interval, 31-34 ADC maximum,
     * 35-36 reference voltage, 37-38 hardware gain, 39-40 software gain, 41 polarity, 42 endian.
     */
    public EcgDataProFactory(byte[] ecgDataPro) {
        if(null != ecgDataPro &&
                43 == ecgDataPro.length) {
            // Every multi-byte field hands its highest-index byte to DataUtil first and its
            // lowest-index byte last.
            setSampleRate(DataUtil.getU16Value(ecgDataPro[1], ecgDataPro[0]));
            setDataBytes(ecgDataPro[2]);
            setLeadsCount(ecgDataPro[3]);

            // These 19 bytes and the 4 below, plus 20 bytes of scalar fields, account for all 43
            // bytes.
            byte[] buf = new byte[19];
            System.arraycopy(ecgDataPro, 4, buf, 0, 19);
            setLeadDictionary(buf);
            buf = new byte[4];
            System.arraycopy(ecgDataPro, 23, buf, 0, 4);
            setSaveDataOrder(buf);
            setInterval(DataUtil.getU32Value(ecgDataPro[30], ecgDataPro[29], ecgDataPro[28], ecgDataPro[27]));
            setAdcMaxSampleVal(DataUtil.getU32Value(ecgDataPro[34], ecgDataPro[33], ecgDataPro[32], ecgDataPro[31]));
            setAdcRefVolVal(DataUtil.getU16Value(ecgDataPro[36], ecgDataPro[35]));
            setHwGain(DataUtil.getU16Value(ecgDataPro[38], ecgDataPro[37]));
            setSwGain(DataUtil.getU16Value(ecgDataPro[40], ecgDataPro[39]));
            setDataPolarity(ecgDataPro[41]);
            setEndian(ecgDataPro[42]);
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getAdcMaxSampleVal(){
        return maxValue;
    }
    public void setAdcMaxSampleVal(int adcMaxSampleVal){
        this.maxValue = adcMaxSampleVal;
    }

    public int getHwGain() {
        return hardWareGain;
    }

    public void setHwGain(int hwGain) {
        this.hardWareGain = hwGain;
    }

    public int getSwGain() {
        return softWareGain;
    }

    public void setSwGain(int swGain) {
        this.softWareGain = swGain;
    }

    public int getAdcRefVolVal() {
        return refVoltage;
    }

    public void setAdcRefVolVal(int adcRefVolVal) {
        this.refVoltage = adcRefVolVal;
    }

    public byte getDataBytes() {
        return dataBytes;
    }

    public void setDataBytes(byte dataBytes) {
        this.dataBytes = dataBytes;
    }

    public byte getLeadsCount() {
        return leadsCount;
    }

    public void setLeadsCount(byte leadsCount) {
        this.leadsCount = leadsCount;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this object's
     * dictionary.
     */
    public byte[] getLeadDictionary() {
        return leadDictionary;
    }

    /**
     * Keeps a private copy of the input; null or empty input is ignored, and the previous
     * dictionary, possibly null, stays in place.
     */
    public void setLeadDictionary(byte[] leadDictionary) {
        if(null != leadDictionary &&
                0 != leadDictionary.length) {
            this.leadDictionary = new byte[leadDictionary.length];
            System.arraycopy(leadDictionary, 0, this.leadDictionary, 0, leadDictionary.length);
        }
    }

    /**
     * Like the lead dictionary, this returns the internal array, not a copy.
     */
    public byte[] getSaveDataOrder() {
        return saveDataOrder;
    }

    public void setSaveDataOrder(byte[] saveDataOrder) {
        if(null != saveDataOrder &&
                0 != saveDataOrder.length) {
            this.saveDataOrder = new byte[saveDataOrder.length];
            System.arraycopy(saveDataOrder, 0, this.saveDataOrder, 0, saveDataOrder.length);
        }
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public byte getDataPolarity() {
        return dataPolarity;
    }

    public void setDataPolarity(byte dataPolarity) {
        this.dataPolarity = dataPolarity;
    }

    public byte getEndian() {
        return endian;
    }

    public void setEndian(byte endian) {
        this.endian = endian;
    }

    /**
     * Every scalar must be nonzero, dataBytes at most 4, both arrays present and non-empty, and
     * polarity and endian each at most 1; interval is not checked. For example, a block with
     * sample rate 500 but software gain 0 yields false.
     */
    public boolean checkAllIsValid() {
        boolean bRet = false;

        if(0 != sampleRate &&
                0 != maxValue &&
                0 != hardWareGain &&
                0 != softWareGain &&
                0 != refVoltage &&
                0 != dataBytes &&
                4 >= dataBytes &&
                0 != leadsCount) {
            if(null != leadDictionary &&
                    0 != leadDictionary.length) {
                if(null != saveDataOrder &&
                        0 != saveDataOrder.length) {
                    if(1 >= dataPolarity) {
                        if(1 >= endian) {
                            bRet = true;
                        }
                    }
                }
            }
        }
        return bRet;
    }
}
