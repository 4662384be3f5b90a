/*
 * Implements the Communicate contract for a single-lead ECG device reached through
 * HEBluetoothManager's static helpers. connect sends a fixed search frame, and praseRecvData cuts
 * complete frames out of the shared receive buffer using the length byte at index 4. Each frame
 * goes to Transmit_Layer, which answers a search reply with a connect frame built from the four
 * address bytes it keeps in ID, passes frames whose check byte matches to Command_Parse, and
 * acknowledges request frames. Command_Parse turns error, finish and data frames into prompt text
 * or a HeartDataType for the receive list, while getDataPro fills a processing factory with fixed
 * sampling settings.
 */
package com.solmeza.healthe100.product.core;

import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.HeartDataType;
import com.solmeza.bluetooh.core.ORCheckout;
import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.RecvObj;
import com.solmeza.ecg.core.ComEcgClass;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.healthe100.HeartElecActivity;
import com.solmeza.healthe100.utils.StringHelper;

public class E100 implements Communicate {

    /**
     * Static flag shared by every instance, set from a search reply whose byte 7 is 0xFC: true
     * when byte 8 is 0x02, false for any other value; init clears it.
     */
    private static boolean mbContinueWorkMode = false;
    /**
     * Sample count of the current data frame, taken from the length byte minus 5 in Command_Parse
     * and reset to 0 once the samples are handed on.
     */
    private int mRxDataLength;
    /**
     * Device address copied from search reply bytes 2, 3, 5 and 6 and reused in the connect frame
     * and every acknowledgement; being static, all instances share and clear the same four bytes.
     */
    private static byte ID[] = new byte[4];
    /**
     * State code: 0 after construction, reset or connect, and 6 once a transmit-finish frame (byte
     * 7 = 0xFE) arrives.
     */
    private int status;
    /**
     * Created lazily by getDataPro or replaced by setDataPro; init nulls it so the next getDataPro
     * builds a new one.
     */
    private EcgDataProFactory mEcgDataPro;
    private int mDeviceType;

    /**
     * setDeviceType is private and only called here, so getDeviceType always returns 0.
     */
    public E100(){
        setStatus(0);
        setDeviceType(0);
    }

    @Override
    public void init() {
        mbContinueWorkMode = false;
        mRxDataLength = 0;
        mEcgDataPro         = null;
        setStatus(0);
        for(int i = 0; i < ID.length; i++)
            ID[i] = 0;
    }

    @Override
    public void connect() {
        // Byte 4 holds 0x02, the same code Transmit_Layer looks for in a search reply;
        // praseRecvData would size this 8-byte frame as 2 + 6.
        final byte Search_Command[] = new byte[]{
                (byte) 0x4F,  //Search
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x02,
                (byte) 0xFF, (byte) 0xFF, (byte) 0xB2
        };
        setStatus(0);
        // Stale bytes are flushed only on a live link so they cannot merge with the reply; the
        // frame is still written either way.
        if (HEBluetoothManager.IsBluetoothConnected()) {
            HEBluetoothManager.AddTextToReceiveList("发送：搜索设备", 0, null);
            HEBluetoothManager.Empty_Buffer();
        }
        send(Search_Command);
    }

    @Override
    public void send(byte[] pParam) {
        // The timeout timer starts only after the write and only while connected.
        HEBluetoothManager.WriteToBluetoothDevice(pParam);
        if (HEBluetoothManager.IsBluetoothConnected())
            HEBluetoothManager.Start_Timer_Out();
    }

    /**
     * 空实现
     * @param obj
     */
    @Override
    public void recv(RecvObj obj) {

    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void disconnect() {
        setStatus(0);
        for(int i = 0; i < ID.length; i++)
            ID[i] = 0;
    }
    @Override
    public void finish() {
        setStatus(0);
        for(int i = 0; i < ID.length; i++)
            ID[i] = 0;
    }

    /**
     * The high nibble of byte 0 classifies the frame: 0x4 is a request, 0x5 a response, anything
     * else is dropped unanswered; the last byte is compared with ORCheckout's result over the
     * whole frame.
     */
    private void Transmit_Layer(byte[] BT_Data) {
        boolean bRequest = false;
        if ((BT_Data[0] & 0xF0) == 0x40)//request command
            bRequest = true;
        else if ((BT_Data[0] & 0xF0) != 0x50)
            return;//error command head
        boolean bORRight = false;
        byte ORResult = ORCheckout.GetORResult(BT_Data);
        if (ORResult == BT_Data[BT_Data.length - 1]) {
            bORRight = true;
        }
        // A search reply (head 0x5F, byte 4 = 0x02) is handled even when its check byte fails, and
        // answered with a connect frame to the captured address.
        if (BT_Data[0] == 0x5F && BT_Data[4] == 0x02) {
            if (0xFC == BT_Data[7]) {
                if (0x02 == BT_Data[8])
                    mbContinueWorkMode = true;
                else
                    mbContinueWorkMode = false;
            }
            ID[0] = BT_Data[2];
            ID[1] = BT_Data[3];
            ID[2] = BT_Data[5];
            ID[3] = BT_Data[6];
            HEBluetoothManager.AddTextToReceiveList("{\"type\":\"xindian\",\"command\":\"search_exist\"}", 0, null);
            byte Connect_Command[] = {
                    (byte) 0x4F, (byte) 0x02, ID[0], ID[1],      //AddrH,AddrL,
                    (byte) 0x03,                                 //Connect,
                    ID[2], ID[3], (byte) 0xFE, 0x00,             //AddrH,AddrL,Continue,OR
            };
            // The check byte is filled last, after the other eight bytes are in place.
            Connect_Command[8] = ORCheckout.GetORResult(Connect_Command);
            HeartElecActivity.SendCommandByBluetooth(Connect_Command);
            HEBluetoothManager.AddTextToReceiveList("发送：发起连接", 0, null);
        } else if (bORRight == true) {
            Command_Parse(BT_Data);
        }
        // Requests with low nibble 0xF, such as the 0x4F search head, get no acknowledgement;
        // otherwise the reply head is the low nibble plus 0x50, e.g. 0x41 gives 0x51.
        if (bRequest && (BT_Data[0] & 0x0F) != 0x0F) {
            int len = 0;
            // A passed check gets a 9-byte reply with code 0x03 and 0xFE; a failed one gets 10
            // bytes with code 0x04, 0xFF and 0x01 before its check byte.
            if (bORRight) {
                len = 9;
            } else {
                len = 10;
            }
            byte[] RSP = new byte[len];
            RSP[0] = (byte) ((BT_Data[0] & 0x0F) + 0x50);
            RSP[1] = 0x02;
            RSP[2] = ID[0];
            RSP[3] = ID[1];
            if (bORRight) {
                RSP[4] = 0x03;
                RSP[5] = ID[2];
                RSP[6] = ID[3];
                RSP[7] = (byte) 0xFE;
                RSP[8] = ORCheckout.GetORResult(RSP);
            } else {
                RSP[4] = 0x04;
                RSP[5] = ID[2];
                RSP[6] = ID[3];
                RSP[7] = (byte) 0xFF;
                RSP[8] = 0x01;
                RSP[9] = ORCheckout.GetORResult(RSP);
            }
            HEBluetoothManager.WriteToBluetoothDevice(RSP);
            HEBluetoothManager.AddTextToReceiveList("发送：" + StringHelper.bytesToHexString(RSP), 0, null);
        }
    }
    /**
     * Maps the device's raw alarm code to this class's alarm constants; raw 0x01 and 0x05 both
     * give FAST, 0x0B and 0x0C pass through as 0x0E and 0x0F, and unknown codes stay NORMAL.
     */
    private byte getAlarmType(byte alarmType){
        byte retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_NORMAL;
        switch (alarmType)
        {
            case 0x00:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_NORMAL;
                break;
            case 0x01:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_FAST;
                break;
            case 0x02:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_VFAST;
                break;
            case 0x03:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_STOP;
                break;
            case 0x04:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_VTGY;
                break;
            case 0x05:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_FAST;
                break;
            case 0x06:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_RonT;
                break;
            case 0x07:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_IVPB;
                break;
            case 0x08:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_PVPB;
                break;
            case 0x09:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_VPB;
                break;
            case 0x0A:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_MVPB;
                break;
            case 0x0B:
                retAlarmType = 0x0E;
                break;
            case 0x0C:
                retAlarmType = 0x0F;
                break;
            case 0x0D:
                retAlarmType = E100DiagnoseInfoContext.ALARM_TYPE_VBGY;
                break;
            default:

                break;
        }
        return retAlarmType;
    }
    /**
     * Dispatches on byte 7; frames shorter than 8 bytes are ignored, and a prompt that stays empty
     * reports nothing.
     */
    private void Command_Parse(byte[] BT_Data) {
        boolean bReceiveData = false;
        String Receive_Prompt_Text = "";
        int HeartBeat = 0;
        byte AlarmType = 0;
        if (BT_Data.length < 8)
            return;
        switch (BT_Data[7]) {
            // Byte 8 selects the error text; codes other than 1, 2, 3, 6, 7 and 9 leave the prompt
            // empty.
            case (byte) 0xFF: {
                if (BT_Data.length < 9)
                    break;
                if (BT_Data[8] == 0x01)
                    Receive_Prompt_Text = "{\"type\":\"xindian\",\"error\":\"check_fail\"}";
                else if (BT_Data[8] == 0x02)
                    Receive_Prompt_Text = "{\"type\":\"xindian\",\"error\":\"transmit_fail\"}";
                else if (BT_Data[8] == 0x03)
                    Receive_Prompt_Text = "{\"type\":\"xindian\",\"error\":\"unknow_command\"}";
                else if (BT_Data[8] == 0x06)
                    Receive_Prompt_Text = "{\"type\":\"xindian\",\"error\":\"unknow_param\"}";
                else if (BT_Data[8] == 0x07)
                    Receive_Prompt_Text = "{\"type\":\"xindian\",\"error\":\"invalid_addr\"}";
                else if (BT_Data[8] == 0x09)
                    Receive_Prompt_Text = "{\"type\":\"xindian\",\"error\":\"busy\"}";
            }
            break;
            case (byte) 0xFE: {
                Receive_Prompt_Text = "{\"type\":\"xindian\",\"command\":\"transmit_finish\"}";
                setStatus(6);
            }
            break;
            // Data frame: the high nibble of byte 8 is the alarm code and byte 9 the heart rate,
            // both read unsigned; e.g. byte 8 = 0x35 gives 53 / 16 = alarm 3.
            case 0x02: {
                if (BT_Data.length < 10)
                    break;
                int status = 0;
                if (BT_Data[8] < 0)
                    status = BT_Data[8] + 256;
                else
                    status = BT_Data[8];
                AlarmType = (byte) (status / 16);
                if (BT_Data[9] < 0)
                    HeartBeat = BT_Data[9] + 256;
                else
                    HeartBeat = BT_Data[9];
                // Samples are the length byte minus 5, starting at index 10: length 0x19 (25)
                // gives 20 samples in indexes 10 to 29, the check byte sitting at 30. A negative
                // byte means 128 or more, e.g. -100 reads as 156 and gives 151.
                if (BT_Data[4] >= 0) {
                    if (5 <= BT_Data[4])
                        mRxDataLength = BT_Data[4] - 5;
                    else
                        mRxDataLength = 0;
                } else {
                    mRxDataLength = (256 + BT_Data[4]) - 5;
                }
                try {
                    // Blocks the calling thread for 20 ms before reporting; an interruption is
                    // only printed.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bReceiveData = true;
                Receive_Prompt_Text = "___心率___";
            }
            break;
        }
        if (!Receive_Prompt_Text.equals("")) {
            // Only a data frame with a positive sample count is reported with code 1 and a
            // HeartDataType; other prompts, including data frames of length 5 or less, go out with
            // 0 and null.
            if (bReceiveData && mRxDataLength > 0) {
                byte[] alarmList = new byte[1];
                alarmList[0] = getAlarmType(AlarmType);
                HeartDataType hd = new HeartDataType(mRxDataLength);
                hd.setHeartBeat(HeartBeat);
                hd.setAlarmList(alarmList);
                hd.setECGData(BT_Data, 10, mRxDataLength);
                HEBluetoothManager.AddTextToReceiveList(Receive_Prompt_Text, 1, hd);
                mRxDataLength = 0;
            } else
                HEBluetoothManager.AddTextToReceiveList(Receive_Prompt_Text, 0, null);
        }

    }

    /**
     * Loops while more than 6 bytes are buffered; frame size is the unsigned length byte plus 6,
     * and a partial frame stops the loop and waits for more bytes. Returns true when at least one
     * frame was consumed.
     */
    @Override
    public boolean praseRecvData(ReceiveBuffer bufferRX) {
        boolean bRet = false;
        while (bufferRX.Num > 6) {
            int frameLen = 0;
            if (bufferRX.buffer[4] >= 0)
                frameLen = bufferRX.buffer[4] + 6;
            else
                frameLen = bufferRX.buffer[4] + 256 + 6;
            if (bufferRX.Num >= frameLen) {
                byte[] bufferReceive = new byte[frameLen];
                System.arraycopy(bufferRX.buffer, 0, bufferReceive, 0, frameLen);
                bufferRX.Num -= frameLen;
                // Leftover bytes are shifted to the front so the next frame starts at index 0,
                // where the length lookup expects it.
                if (bufferRX.Num != 0) {
                    for (int i = 0; i < bufferRX.Num; i++)
                        bufferRX.buffer[i] = bufferRX.buffer[i + frameLen];
                }
                Transmit_Layer(bufferReceive);
                bRet = true;
            } else
                break;
        }
        return  bRet;

    }

    @Override
    public int getDeviceType() {
        return mDeviceType;
    }

    private void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    /**
     * 创建 E100 的设备对象
     */
    private void SetB100EcgDataProObj(){
        // An existing factory, including one given to setDataPro, is reconfigured rather than
        // replaced.
        if(mEcgDataPro == null)
            mEcgDataPro = new EcgDataProFactory();

        ComEcgClass mComEcgClass = new ComEcgClass();
        mComEcgClass.mEcgHardwarePara = mComEcgClass.new ECG_HARD_WARE_PARA();
        mComEcgClass.mEcgSoftWaraPara = mComEcgClass.new ECG_SOFT_WARE_PARA();
        //根据具体设备实际信息进行匹配内容
        mEcgDataPro.setSampleRate(100);
        mEcgDataPro.setDataBytes((byte)1);
        mEcgDataPro.setLeadsCount((byte)1);
        byte[] dic = new byte[19];
        for(int i = 0 ; i < dic.length ; i++)
            dic[i] = 0x13;
        dic[0] = 0x00;
        mEcgDataPro.setLeadDictionary(dic);
        byte[] order = new byte[4];
        for(int i= 0 ; i < order.length ; i++)
            order[i] = (byte)0x41;
        mEcgDataPro.setSaveDataOrder(order);
        mEcgDataPro.setInterval(25);
        mEcgDataPro.setAdcMaxSampleVal(256);
        mEcgDataPro.setAdcRefVolVal(2420);
        mEcgDataPro.setHwGain(6);
        mEcgDataPro.setSwGain(128);
        mEcgDataPro.setDataPolarity((byte)0x00);
        mEcgDataPro.setEndian((byte)0x00);
    }

    @Override
    public void setDataPro(Object obj) {
        // Any other type throws ClassCastException; null makes the next getDataPro create a fresh
        // factory.
        mEcgDataPro = (EcgDataProFactory)obj;
    }

    @Override
    public Object getDataPro() {
        // Reruns the fixed configuration on every call, overwriting settings made on the factory
        // since.
        SetB100EcgDataProObj();
        return mEcgDataPro;
    }

    @Override
    public String getDeviceName() {
        return "finltop";
    }
}
