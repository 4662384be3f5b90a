/*
 * Drives a Bluetooth ECG device through a framed request/response protocol and passes the ECG
 * samples it receives to HEBluetoothManager. connect starts a background thread that repeats the
 * connect request until a reply arrives. For each reply, praseRecvData cuts one complete frame off
 * the receive buffer, checkRspPackage validates its header, body and tail, and businessParse acts
 * on the business type. A successful connect reply stores the frame's identifier bytes in the
 * static eqmtNo; getBcpHead then embeds them in every outgoing header, and checkBcpHead matches
 * them against incoming ones. Each data reply is parsed and followed by another data request,
 * until a failed reply sends the finish request, whose reply sets status 6.
 */
package com.solmeza.healthe100.product.core;

import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.HeartDataType;
import com.solmeza.bluetooh.core.ORCheckout;
import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.DataUtil;
import com.solmeza.common.RecvObj;
import com.solmeza.ecg.core.ComEcgClass;
import com.solmeza.ecg.core.EcgDataProFactory;

public class B100 implements Communicate {
    private int mDeviceType;
    private int status;
    /**
     * Static, so all instances share it. It stays null until a connect reply is accepted, and
     * init, disconnect and finish clear it again. While it is null, headers carry a zero
     * identifier length and incoming identifiers are not compared.
     */
    private static byte[] eqmtNo;
    private static boolean mbContinueWorkMode = false;
    private EcgDataProFactory mEcgDataPro;
    /**
     * Set by businessParse when a connect reply succeeds, and polled by the retry thread in
     * connectDev so that it stops sending connect requests.
     */
    private boolean isConnect;


    @Override
    public void setDataPro(Object obj) {
        mEcgDataPro = (EcgDataProFactory) obj;
    }

    @Override
    public Object getDataPro() {
        // Every call reapplies the B100 settings to the current factory, or to a new one, so any
        // values changed on it after the last call are overwritten.
        SetB100EcgDataProObj();
        return mEcgDataPro;
    }

    public B100() {
        // Status 0 is the reset value used by init, connect, disconnect and finish; only the
        // finish reply in businessParse moves it to 6.
        setStatus(0);
        setDeviceType(1);
    }

    @Override
    public int getDeviceType() {
        return mDeviceType;
    }


    private void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }


    @Override
    public void init() {
        mbContinueWorkMode = false;
        eqmtNo = null;
        mEcgDataPro = null;
        setStatus(0);
    }

    @Override
    public void connect() {
        setStatus(0);
        if (HEBluetoothManager.IsBluetoothConnected()) {
            // Only when the link is up are the log entry added and the buffer emptied, so bytes
            // left from an earlier exchange cannot be read as part of the new reply.
            HEBluetoothManager.AddTextToReceiveList("发送：搜索设备", 0, null);
            HEBluetoothManager.Empty_Buffer();
        }
        // Cleared before the retry thread starts, so that a true value left from an earlier
        // session does not stop the retries at once.
        isConnect = false;
        connectDev();
    }

    @Override
    public void send(byte[] pParam) {
        // The timeout timer is started only when the link reports connected; the write itself is
        // attempted in both cases.
        HEBluetoothManager.WriteToBluetoothDevice(pParam);
        if (HEBluetoothManager.IsBluetoothConnected()) {
            HEBluetoothManager.Start_Timer_Out();
        }
    }

    @Override
    public void recv(RecvObj obj) {
    }

    private void connectDev() {
        new Thread(new Runnable() {
            public void run() {
                // Sends at most five connect requests, 500 ms apart, for about 2.5 s in all. The
                // loop stops early once isConnect turns true, and the thread ends after the fifth
                // attempt even if no reply has come.
                for (int i = 0; i < 5; i++) {
                    if (isConnect) {
                        //退出
                        break;
                    } else {
                        sendEcgDataConnectCmd();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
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
        eqmtNo = null;
    }

    @Override
    public void finish() {
        setStatus(0);
        eqmtNo = null;
    }

    private void sendEcgDataConnectCmd() {
        // With no eqmtNo stored, the frame is the 10-byte header plus the check byte and 0xFF, 12
        // bytes in all.
        byte[] headData = getBcpHead((short) 0x0006, (short) 0x0001, 0);
        byte[] cmdData = new byte[headData.length + 2];
        System.arraycopy(headData, 0, cmdData, 0, headData.length);
        // The check byte is computed by ORCheckout over every header byte before it.
        cmdData[headData.length] = ORCheckout.GetORResult(cmdData, headData.length);
        cmdData[headData.length + 1] = (byte) 0xff;
        send(cmdData);
    }

    private void sendReqEcgDataCmd() {
        // The header declares a 2-byte request body, matching the two body bytes written below.
        byte[] headData = getBcpHead((short) 0x0006, (short) 0x0002, 2);
        byte[] cmdData = new byte[headData.length + 4];
        System.arraycopy(headData, 0, cmdData, 0, headData.length);
        int index = headData.length;
        //数据导出
        cmdData[index++] = (byte) 0x02;

        //恢复初始化
        cmdData[index++] = (byte) 0x00;
        // index now points past both body bytes, so the check byte covers the header and the body.
        cmdData[index] = ORCheckout.GetORResult(cmdData, index);
        cmdData[index + 1] = (byte) 0xff;
        send(cmdData);
    }

    private void sendEcgDataRecvFinishCmd() {
        // Finish request: business 3 with an empty body, built like the connect request.
        byte[] headData = getBcpHead((short) 0x0006, (short) 0x0003, 0);
        byte[] cmdData = new byte[headData.length + 2];
        System.arraycopy(headData, 0, cmdData, 0, headData.length);
        cmdData[headData.length] = ORCheckout.GetORResult(cmdData, headData.length);
        cmdData[headData.length + 1] = (byte) 0xff;
        send(cmdData);
    }

    /**
     * Maps a signed 16-bit sample to 0..255. For example, raw 0 becomes 0 + 0x7CCD = 0x7CCD;
     * masking to 10 bits gives 0xCD = 205, and shifting gives 51. Raw -205 or lower ends at 0, raw
     * 818 or higher ends at 255, and each step covers 4 raw units.
     */
    private byte ConvertEcgData16U(byte hValue, byte lValue) {
        byte byOutputData = 0;
        int tmpValue = DataUtil.getU16Value(hValue, lValue);
        // 按有符号16位取值后加偏移
        tmpValue = (short) tmpValue + (0x8000 - 0x333);

        // Values below 0x7C00 are forced to 0, which after the mask and shift gives 0.
        if (0x7C00 > tmpValue) {
            tmpValue = 0;
        }
        if (0x7FFF < tmpValue) {
            tmpValue = 0x7FFF;
        }
        // Only the low 10 bits are kept. The earlier clamp keeps the value in 0x7C00..0x7FFF,
        // where these bits rise from 0 to 1023 without wrapping.
        tmpValue &= 0x3ff;
        tmpValue >>= 2;

        byOutputData = (byte) (tmpValue & 0xff);
        return byOutputData;
    }

    private boolean ecgDataParse_1_0(byte[] data, int heartBeat) {
        boolean bRet = false;
        String response = "";

        // Message layout for version 1.0: heart beat in bytes 1 and 2, a single alarm byte at 3,
        // the ECG byte count at 4 and 5 (low byte first), then 2-byte samples from byte 6.
        if (data != null && 6 <= data.length) {
            byte[] alarmList = new byte[1];
            alarmList[0] = data[3];

            int ecgDataLength = DataUtil.getU16Value(data[5], data[4]);

            // The ECG bytes must fit inside the message. With an odd count, the last byte is
            // ignored because of the division by 2.
            if (ecgDataLength != 0 && 6 + ecgDataLength <= data.length) {
                HeartDataType hd = new HeartDataType(ecgDataLength / 2);
                hd.setHeartBeat(heartBeat);
                hd.setAlarmList(alarmList);

                byte[] xData = new byte[ecgDataLength / 2];
                int j = 0;
                // i moves over byte pairs while j counts output samples. The low byte comes first,
                // so data[i + 7] is passed as the high byte.
                for (int i = 0; j < xData.length; i += 2) {
                    xData[j++] = ConvertEcgData16U(data[i + 6 + 1], data[i + 6 + 0]);
                }
                hd.setECGData(xData, 0, xData.length);

                // Type 1 entries carry the sample block. businessParse ignores the returned flag.
                HEBluetoothManager.AddTextToReceiveList(response, 1, hd);
            }
        }
        return bRet;
    }

    private boolean ecgDataParse_1_1(byte[] data, int heartBeat) {
        boolean bRet = false;
        byte[] alarmList = null;
        String response = "";

        if (data != null && 4 <= data.length) {
            // Byte 3 holds the number of alarm bytes that come before the ECG length field.
            int offset = data[3];

            if (0 == offset) {
                offset = 4;
            } else {
                if (0 > offset) {
                    // Java bytes are signed, so counts 128..255 arrive negative and are restored
                    // here.
                    offset = 256 + offset;
                }
                if (4 + offset > data.length) {
                    return bRet;
                }
                alarmList = new byte[offset];
                System.arraycopy(data, 4, alarmList, 0, offset);

                offset += 4;
            }

            // offset now points at the 2-byte ECG length. For example, with an alarm count of 2,
            // the alarms are bytes 4 and 5, the length is bytes 6 and 7, and the samples start at
            // byte 8.
            if (offset + 2 > data.length) {
                return bRet;
            }

            int ecgDataLength = DataUtil.getU16Value(data[1 + offset], data[1 + offset - 1]);

            if (ecgDataLength != 0) {
                offset += 2;
                if (offset + ecgDataLength > data.length) {
                    return bRet;
                }
                // Unlike version 1.0, each sample is a single byte that is copied as it is, with
                // no conversion.
                HeartDataType hd = new HeartDataType(ecgDataLength);
                hd.setAlarmList(alarmList);
                hd.setHeartBeat(heartBeat);
                byte[] xData = new byte[ecgDataLength];
                int j = 0;
                for (int i = 0; i < ecgDataLength; i++) {
                    xData[j++] = data[offset + i];
                }
                hd.setECGData(xData, 0, xData.length);

                HEBluetoothManager.AddTextToReceiveList(response, 1, hd);

            }
        }

        return bRet;
    }

    private boolean businessParse(byte mainVer, byte subVer, byte[] data, int dataLength, int rspCode, int businessType) {
        boolean bRet = false;
        String response = "";

        // null data is rejected only when the length says bytes should be present; a null with
        // zero length still reaches the switch.
        if (null == data && 0 < dataLength) {
            return bRet;
        }

        switch (businessType) {
            case 0x0001: {
                if (1 == rspCode) {
                    bRet = true;
                    // Stops the connect retry thread and starts the data loop by requesting the
                    // first data block.
                    isConnect = true;
                    sendReqEcgDataCmd();
                } else {
                    sendEcgDataRecvFinishCmd();
                }
                break;
            }
            case 0x0002:
                if (1 == rspCode && data != null && 3 <= data.length) {
                    // The heart beat is read from message bytes 1 and 2 (low byte first) and
                    // shared by both parsers. Other main versions skip parsing but still request
                    // the next block.
                    int heartBeat = DataUtil.getU16Value(data[2], data[1]);
                    if (1 == mainVer) {
                        switch (subVer) {
                            case 0: {
                                ecgDataParse_1_0(data, heartBeat);
                                break;
                            }
                            case 1: {
                                ecgDataParse_1_1(data, heartBeat);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // Waits 20 ms on the receiving thread before requesting the next block.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendReqEcgDataCmd();
                    bRet = true;
                }

                // A response code other than 1, or a message shorter than 3 bytes, ends the
                // transfer with the finish request.
                if (!bRet) {
                    sendEcgDataRecvFinishCmd();
                }
                break;
            case 0x0003: {
                setStatus(6);
                // A type 0 entry with null data follows the one sent when connecting.
                HEBluetoothManager.AddTextToReceiveList(response, 0, null);
                break;
            }
            default:
                break;
        }

        return bRet;
    }

    @Override
    public boolean praseRecvData(ReceiveBuffer bufferRX) {

        boolean bRet = false;
        // Returns false without touching the buffer, so the caller can retry once more bytes have
        // arrived.
        if (bufferRX == null || bufferRX.buffer == null || bufferRX.Num == 0) {
            return bRet;
        }

        // The smallest frame is 18 bytes: 6 through the identifier length byte, 10 for business
        // type, body length, response code and message length, and 2 for the check byte and 0xFF.
        int frame_len = 6 + 10 + 2;
        if (frame_len > bufferRX.Num) {
            return bRet;
        }
        int index = 5;
        int eqmtNoLength = DataUtil.getU8Value(bufferRX.buffer[index++]);
        frame_len += eqmtNoLength;
        if (frame_len > bufferRX.Num) {
            return bRet;
        }

        // Moves index past the identifier, business type, body length and response code to the
        // 4-byte message length. For example, an identifier length of 4 gives index 16 and a
        // minimum frame of 22 bytes.
        index += eqmtNoLength + 2 + 2 + 2;
        eqmtNoLength = DataUtil.getU32Value(bufferRX.buffer[index + 3], bufferRX.buffer[index + 2], bufferRX.buffer[index + 1], bufferRX.buffer[index + 0]);
        // The variable is reused here for the message length. A negative value, meaning the top
        // bit was set, or a message longer than the buffered bytes leaves the frame in place.
        if (0 > eqmtNoLength || bufferRX.Num - frame_len < eqmtNoLength) {
            return bRet;
        }
        frame_len += eqmtNoLength;
        if (frame_len > bufferRX.Num) {
            return bRet;
        }

        byte[] data = new byte[frame_len];

        // From here the frame is removed from the buffer even if checkRspPackage later rejects it.
        System.arraycopy(bufferRX.buffer, 0, data, 0, frame_len);
        bufferRX.Num -= frame_len;
        if (bufferRX.Num != 0) {
            // Moves the remaining bytes to the front so that the next frame starts at index 0.
            for (int i = 0; i < bufferRX.Num; i++) {
                bufferRX.buffer[i] = bufferRX.buffer[i + frame_len];
            }
        }

        bRet = checkRspPackage(data);
        return bRet;

    }

    /**
     * Header layout: 0xAA, versions 1 and 1, device type (low byte first), identifier length and
     * bytes, business type, and request length, giving 10 bytes plus the identifier length.
     */
    private byte[] getBcpHead(short deviceType/* 设备编号*/,
                              short businessType/*业务编号*/,
                              int reqMsgLengt/*请求消息长度*/) {
        int index = 0;
        int dataLength = 10 + (eqmtNo != null ? eqmtNo.length : 0);
        byte[] data = new byte[dataLength];

        data[index++] = (byte) 0xAA;////头部标识
        data[index++] = 0x01;//主版本号
        data[index++] = 0x01;//次版本号
        //设备编号
        {
            // Maps negative shorts to their unsigned 16-bit value before splitting them into
            // bytes.
            int num = deviceType >= 0 ? deviceType : (0x10000 + deviceType);
            data[index++] = (byte) (num % 0x100);
            data[index++] = (byte) (num / 0x100);
        }

        if (eqmtNo != null) {
            // Only identifiers of up to 255 bytes keep their length in this single byte.
            data[index++] = (byte) eqmtNo.length;
            if (0 < eqmtNo.length) {
                System.arraycopy(eqmtNo, 0, data, index, eqmtNo.length);
            }
            index += eqmtNo.length;
        } else {
            data[index++] = 0x00;
        }

        //业务编号
        {
            int num = businessType >= 0 ? businessType : (0x10000 + businessType);
            data[index++] = (byte) (num % 0x100);
            data[index++] = (byte) (num / 0x100);
        }

        //请求消息长度
        data[index++] = (byte) (reqMsgLengt % 0x100);
        // Only the low 16 bits of the request length are representable here.
        data[index++] = (byte) (reqMsgLengt / 0x100);
        return data;
    }

    private boolean checkBcpHead(byte[] data) {
        boolean bRet = false;
        if (data == null || 10 > data.length) {
            return bRet;
        }

        int index = 0;
        if ((byte) 0xAA != data[index++]) {//头部标识
            return bRet;
        }
        if (0x01 != data[index++]) {//主版本号
            return bRet;
        }
        // Accepted minor versions are 0 and 1, the two that businessParse can parse.
        if (0x00 != data[index] &&
                1 != data[index]) {//次版本号
            return bRet;
        }
        index++;

        // index is 3 here, so this reads bytes 3 and 4; the device type must be 6, as in every
        // request.
        if (6 != DataUtil.getU16Value(data[4], data[index])) {//设备编号
            return bRet;
        }
        index += 2;

        // The signed byte means identifier lengths of 0 or above 127 make the check fail.
        if (0 < data[index]) {
            // The identifier is compared only once one has been stored, so the first connect reply
            // is accepted with any identifier.
            if (null != eqmtNo) {
                if (eqmtNo.length != data[index]) {
                    return bRet;
                }

                int i = 0;
                for (; i < eqmtNo.length; i++) {
                    if (eqmtNo[i] != data[6 + i]) {
                        break;
                    }
                }

                if (i != eqmtNo.length) {
                    return bRet;
                }
            }

            // Moves past the identifier to the business type. Both it and the body length must be
            // non-zero.
            index = 5 + data[index] + 1;

            if (((0x00 != DataUtil.getU16Value(data[1 + index], data[1 + index - 1])))) {//业务编号
                index += 2;

                //请求消息长度
                if (0 != DataUtil.getU16Value(data[1 + index], data[1 + index - 1])) {
                    bRet = true;
                    return bRet;
                }
            }
        }

        return bRet;
    }

    private byte[] getBcpEnd(byte[] data, int length) {
        byte[] retData = new byte[2];
        retData[0] = ORCheckout.GetORResult(data, length);
        retData[1] = (byte) 0xff;
        return retData;
    }

    private boolean checkBcpEnd(byte[] data) {
        boolean bRet = false;
        if (data == null || (2 >= data.length)) {
            return bRet;
        }

        // The last two bytes must be the check byte over everything before them, then 0xFF.
        byte checkCode = ORCheckout.GetORResult(data, (data.length - 2));
        if (checkCode != data[data.length - 2]) {
            return bRet;
        }

        if ((byte) 0xFF != data[data.length - 1]) {
            return bRet;
        }


        bRet = true;
        return bRet;
    }

    /**
     * The body holds a 2-byte response code, a 4-byte message length and the message. For example,
     * a message length of 8 requires a 14-byte body.
     */
    private boolean checkRsponse(byte[] data) {
        boolean bRet = false;

        if (data == null || (6 > data.length)) {
            return bRet;
        }
        //数据长度
        int dataLength = DataUtil.getU32Value(data[5], data[4], data[3], data[2]);
        if (dataLength + 6 != data.length) {
            return bRet;
        }
        bRet = true;
        return bRet;
    }

    private boolean checkRspPackage(byte[] data) {
        boolean bRet = false;
        int length = 0;
        byte[] xData;
        if (data == null || (18 > data.length)) {
            return bRet;
        }

        if (!checkBcpHead(data)) {
            return bRet;
        }
        // checkBcpHead has already limited data[5] to 1..127, so this index lands on the business
        // type.
        int index = data[5] + 6;
        int businessType = DataUtil.getU16Value(data[1 + index], data[1 + index - 1]);
        // Replies set the top bit of the business type; for example, 0x8002 becomes 2, the data
        // reply.
        if (32768 > businessType) {
            return bRet;
        }

        businessType -= 32768;
        if (0 == businessType) {
            return bRet;
        }
        index += 2;

        int rspBodyLength = DataUtil.getU16Value(data[1 + index], data[1 + index - 1]);
        if (6 > rspBodyLength) {
            return bRet;
        }
        index += 2;
        byte mainVer = data[1];
        byte subVer = data[2];
        // Frames whose main version is not 1 return false. An unknown minor version leaves length
        // at 0, which fails the body length check.
        if (0x01 == mainVer) {
            switch (subVer) {
                case 0x00: {
                    // The body must run up to the check byte, so the body length has to equal the
                    // bytes left minus the 2-byte tail.
                    length = data.length - index - 2;
                    break;
                }
                case 0x01: {
                    length = data.length - index - 2;

                    break;
                }
                default:
                    break;
            }

            if (rspBodyLength != length) {
                return bRet;
            }
            if (6 > length) {
                return bRet;
            }
            xData = new byte[length];
            System.arraycopy(data, index, xData, 0, length);

            bRet = checkRsponse(xData);
            if (!bRet) {
                return bRet;
            }

            // The response code is the first two body bytes, low byte first.
            int rspCode = DataUtil.getU16Value(xData[1], xData[0]);
            index += 2;

            int rspMsgLength = DataUtil.getU32Value(data[index + 3], data[index + 2], data[index + 1], data[index + 0]);
            index += 4;

            // The tail is checked only after the body lengths agree.
            bRet = checkBcpEnd(data);
            if (!bRet) {
                return bRet;
            }


            // When a message is present, xData is replaced by the message bytes. Otherwise it
            // still holds the body, and businessParse receives a length of 0.
            if (0 < rspMsgLength) {
                if (rspMsgLength > data.length - 2 - index) {
                    bRet = false;
                    return bRet;
                }
                xData = new byte[rspMsgLength];
                System.arraycopy(data, index, xData, 0, rspMsgLength);
            }

            if (0x0001 == businessType) {
                // A connect reply must carry a non-empty identifier. It is stored before
                // businessParse runs, so the data request sent there already includes it in the
                // header.
                if (0x00 == data[5]) {
                    bRet = false;
                    return bRet;
                }
                eqmtNo = new byte[data[5]];
                System.arraycopy(data, 6, eqmtNo, 0, data[5]);
            }
            bRet = businessParse(mainVer, subVer, xData, rspMsgLength, rspCode, businessType);
        }
        return bRet;
    }

    @Override
    public String getDeviceName(){
        return "HW-B100";
    }

    ///<***********B100 数据的设定值*************>
    private void SetB100EcgDataProObj(){
        // A factory supplied through setDataPro is reused and updated, not replaced.
        if(mEcgDataPro == null)
            mEcgDataPro = new EcgDataProFactory();
        ComEcgClass mComEcgClass = new ComEcgClass();
        mComEcgClass.mEcgHardwarePara = mComEcgClass.new ECG_HARD_WARE_PARA();
        mComEcgClass.mEcgSoftWaraPara = mComEcgClass.new ECG_SOFT_WARE_PARA();

        mEcgDataPro.setSampleRate(mComEcgClass.mEcgSoftWaraPara.SAMPLE_RATE_250);

        mEcgDataPro.setDataBytes(mComEcgClass.mEcgSoftWaraPara.DATA_TWO_BYTE);

        //导联数量
        mEcgDataPro.setLeadsCount((byte)1);
        //导联字典
        byte[] leadDictionary = new byte[19];
        // Every one of the 19 entries is set to 19 except the first, which is set to 0.
        for(int i = 0; i < leadDictionary.length; i++){

            leadDictionary[i] = 19;
        }
        leadDictionary[0] = 0;
        mEcgDataPro.setLeadDictionary(leadDictionary);
        //需要保存的导联顺序
        byte[] saveDataOrder = new byte[4];
        for(int i = 0; i < saveDataOrder.length; i++){
            saveDataOrder[i] = 65;
        }
        mEcgDataPro.setSaveDataOrder(saveDataOrder);

        //ECG刚好显示一屏的数据个数
        mEcgDataPro.setInterval(mComEcgClass.mEcgSoftWaraPara.ONE_SCREEN_PAINT_COUNT_30);

        //AD转换后可采样的最大电压值
        mEcgDataPro.setAdcMaxSampleVal(65536);

        //AD参考电压值，单位：mv
        mEcgDataPro.setAdcRefVolVal(2420);

        //硬件增益
        mEcgDataPro.setHwGain(6);

        //软件增益
        mEcgDataPro.setSwGain(1);

        //原始数据显示所需要的极性（1、正极性，-1、负极性）
        mEcgDataPro.setDataPolarity((byte)1);

        //数据大小端，大端：0，小端：1
        mEcgDataPro.setEndian((byte)0);
    }

}
