/*
 * Frames and decodes a byte protocol for a blood-oxygen device over Bluetooth through
 * HEBluetoothManager, as one Communicate implementation. Every frame is the head bytes 0xAA 0x55,
 * a token byte, a body length byte, then a body of command type, payload and a one-byte
 * table-driven checksum over all preceding bytes; connect builds and sends a version-query frame
 * in this shape. praseRecvData finds the head in a shared ReceiveBuffer, waits for the whole
 * frame, checks the checksum, then passes the command type and remaining body to
 * praseBusinessData. That method decodes each known response into a model object, serialises it
 * with Gson and posts it to the manager's receive list. The status field is 0 after construction,
 * init, disconnect and finish, 2 while sending, 6 after a decoded frame and 5 after a rejected
 * one.
 */
package com.solmeza.healthe100.product.core;

import android.util.Log;

import com.google.gson.Gson;
import com.solmeza.bluetooh.core.BtReceiveRspMsg;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.DataUtil;
import com.solmeza.common.RecvObj;
import com.solmeza.healthe100.btspo2.RuiKangAutoSendParam;
import com.solmeza.healthe100.btspo2.RuiKangAutoSendWavaData;
import com.solmeza.healthe100.btspo2.RuiKangOneParam;
import com.solmeza.healthe100.btspo2.RuiKangQuaryVersion;

import java.util.ArrayList;
import java.util.List;

public class BtSpo2RuiKang implements Communicate{

    /**
     * Log tag for the version strings logged while decoding a version response.
     */
    private String TAG ="BoxyRuiKang";

    /*命令头长度*/
    public static final  int CMD_HEAD_LENGTH =2;

    /*命令token长度*/
    public static final int CMD_TOKEN_LENGTH = 1;

    /*命令长度字节长度*/
    public static final int CMD_LENGTH_LENGTH = 1;

    /*命令数据类型长度*/
    public static final int CMD_DATA_TYPE_LENGTH = 1;

    /*命令体总长度*/
    public static final  int CMD_BODY_TOTAL_LENGTH = 4;

    /*命令头部开始字节*/
    public static final byte CMD_HEAD_1 = (byte) 0xaa;

    /*命令头部结束字节*/
    public static final byte CMD_HEAD_2 = (byte) 0x55;

   /* pox相关的token*/
    public static final byte CMD_TOKEN_POX =(byte) 0x0f;

    /*He Ecg相关的token*/
    public static final byte CMD_TOKEN_HECG =(byte) 0x1e;

    /*数据长度命令总数据量*/
    public static final int CMD_TOTAL_LENGTH = CMD_HEAD_LENGTH+CMD_TOKEN_LENGTH +CMD_LENGTH_LENGTH;

    /*数据类型在命令体的下标*/
    private static final int CMD_INDEX_DATA_TYPE = 4;

    /*返回心跳包命令*/
    public static final byte CMD_ID_ONLINE_CHECK_RSP = 0x00;

    /*血氧自动上传参数命令*/
    public static final byte CMD_ID_AUTO_SEND_PARAM_RSP =0x01;

    /*血氧自动上传波形数据命令*/
    public static final byte CMD_ID_AUTO_SEND_WAVE_DATA_RSP =0x02;

    /*血氧返回查询版本命令*/
    public static final byte CMD_ID_QUARY_VSERION_RSP =0x03;

    /*血氧返回使能自动上传参数*/
    public static final byte CMD_ID_ENABLE_PARAM_RSP =0x04;

    /*血氧返回是能自动上传波形数据*/
    public static final byte CMD_ID_ENABLE_SEND_WAVE_DATA_RSP = 0x05;

    /*发送心跳包命令*/
    public static final byte CMD_ID_ONLINE_CHECK = (byte)0x80;

    /*查询版本命令*/
    public static final byte CMD_ID_QUARY_VSERION = (byte)0x83;

    /*使能自动发送血氧参数*/
    public static final byte CMD_ID_ENABLE_PARAM = (byte)0x84;

    /*使能自动发送血氧波形数据*/
    public static final byte CMD_ID_ENABLE_SEND_WAVE_DATA = (byte)0x85;

    /*使能上传参数*/
    public static final byte ENABLE_SEND_PARAM = 0x01;

    /*禁用自动上传参数*/
    public static final byte DISABLE_SEND_PARAM = 0x00;

    /*命令头部下标*/
    private static final int CMD_INDEX_HEAD_1 =0;

    /*命令头部下标*/
    private static final int CMD_INDEX_HEAD_2 =1;

    /*命令长度下标*/
    private static final int CMD_INDEX_LENGTH =3;

    /*命令token*/
    private static final int CMD_INDEX_TOKEN =2;

    /*血氧状态*/
    private int status;



    /**
     * Offsets into the payload handed to praseBusinessData for the auto-send parameter response,
     * counted from the byte after the command type: SpO2, pulse low and high bytes, PI, then two
     * status bytes.
     */
    private static final int ASP_INDEX_SPO2 =0;
    private static final int ASP_INDEX_PLUSE_LOW =1;
    private static final int ASP_INDEX_PLUSE_HIGNH =2;
    private static final int ASP_INDEX_PI =3;
    private static final int ASP_INDEX_STATUS1 =4;
    private static final int ASP_INDEX_STATUS2 =5;
    /**
     * Minimum payload size for an auto-send parameter response; longer payloads are decoded as
     * well.
     */
    private static final int BODY_LENGTH_AUTO_SEND_PARAM =6;
    /**
     * Samples per auto-send wave frame; the payload must hold exactly one more byte, because the
     * copied payload ends with the checksum byte.
     */
    private static final int BODY_LENGTH_AUTO_SEND_WAVE_DATA = 5;
    /**
     * Device type and version strings, overwritten by each decoded version response.
     */
    private String strDeviceType;
    private String strHardVer;
    private String strSoftVer;

    /**
     * Starts in status 0, the same value init, disconnect and finish restore.
     */
    public BtSpo2RuiKang(){
        setStatus(0);
    }

    @Override
    public void init() {
        setStatus(0);
    }


    @Override
    /**
     * 通讯连接 需要做的流程
     * 1.发送搜索设备
     * 2.查询一次设备版本信息 以便确认通讯没有问题
     */
    public void connect() {
        //发送搜索设备命令
        setStatus(2);
        // The log line and buffer flush happen only with a live link, while the version query
        // below is sent in either case.
        if(HEBluetoothManager.IsBluetoothConnected()){
            HEBluetoothManager.AddTextToReceiveList("发送：搜索设备", 0, null);

            //清空BUff
            HEBluetoothManager.Empty_Buffer();
        }
        // Builds the 6-byte version-query frame and passes it to send, which sets status 2 again.
        quaryDeviceVersion();

    }

    @Override
    /**
     * 发送命令
     */
    public void send(byte[] pParam) {

        // Status 2 is set before writing; praseRecvData later moves it to 5 or 6.
        setStatus(2);
        HEBluetoothManager.WriteToBluetoothDevice(pParam);
        // The timeout timer is started only when the link is up; the write itself is attempted
        // regardless.
        if(HEBluetoothManager.IsBluetoothConnected()){
            //启动定时器
            HEBluetoothManager.Start_Timer_Out();
        }

    }


    @Override
    public void recv(RecvObj rv) {

    }

    /**
     * 解析业务数据
     * @param cmd
     * @param data
     * @return
     */
    private boolean praseBusinessData(byte cmd, byte[] data){

        boolean bRet =false;
        String response ="";

        Object object = null;
        Gson gson = new Gson();
        // Every call, known command or not, ends by posting this message with data type 3, the raw
        // command byte and the device name; its payload becomes a JSON string only when decoding
        // succeeds.
        BtReceiveRspMsg msg = new BtReceiveRspMsg();
        //接收的定义
        msg.setDataType(3);
        msg.setCmdType(cmd);
        msg.setBtDeviceType(getDeviceName());
        msg.setMsgOjb(object);
        switch (cmd){

            // The online-check and enable-param responses share one layout: the first payload byte
            // is wrapped in RuiKangOneParam.
            case CMD_ID_ONLINE_CHECK_RSP:
            case CMD_ID_ENABLE_PARAM_RSP:
                RuiKangOneParam onlineCheck = new RuiKangOneParam();
                if(null!=data){
                    //是能成功或者失败
                    onlineCheck.setParam(data[0]);
                    object = onlineCheck;
                    String strObj =gson.toJson(object,RuiKangOneParam.class);
                    msg.setMsgOjb(strObj);

                    bRet = true;
                }
                break;
            case CMD_ID_AUTO_SEND_PARAM_RSP:
                /**
                 * 接收应答参数
                 */
                RuiKangAutoSendParam ASPR =new RuiKangAutoSendParam();
                // Payloads shorter than six bytes are left undecoded and reported with response id
                // 0.
                if( null!=data &&  BODY_LENGTH_AUTO_SEND_PARAM <= data.length){

                    //血氧
                    ASPR.setSpo2(data[ASP_INDEX_SPO2]);
                    //脉率
                    ASPR.setPluse((short) DataUtil.getU16Value(data[ASP_INDEX_PLUSE_HIGNH],data[ASP_INDEX_PLUSE_LOW]));
                    //pi
                    ASPR.setPI(DataUtil.getU8Value(data[ASP_INDEX_PI]));
                    // Status byte 1 holds six independent flags in bits 0 to 5, in the order set
                    // below, and the work mode in bits 6 and 7; e.g. 0xC5 sets probe disconnected
                    // and pulse searching and gives work mode 3.
                    byte sts =data[ASP_INDEX_STATUS1];
                    //探头未接
                    if(1 == (sts&0x01)){
                        ASPR.setProbeDisconnected(true);
                    }else{
                        ASPR.setProbeDisconnected(false);
                    }

                    if(2 == (sts&0x02)){
                        ASPR.setProbeOff(true);
                    }else{
                        ASPR.setProbeOff(false);
                    }

                    if(4 == (sts&0x04)){
                        ASPR.setPluseSearching(true);
                    }else{
                        ASPR.setPluseSearching(false);
                    }

                    if(8 == (sts&0x08)){
                        ASPR.setProbeError(true);
                    }else{
                        ASPR.setProbeError(false);
                    }

                    // (byte)0x10 and (byte)0x20 are positive, so these masks act like the int
                    // masks above.
                    if(16 ==(sts&(byte)0x10)){
                        ASPR.setMotionStatus(true);
                    }else{
                        ASPR.setMotionStatus(false);
                    }

                    if(32 ==(sts&(byte)0x20)){
                        ASPR.setLowPerfusion(true);
                    }else{
                        ASPR.setLowPerfusion(false);
                    }


                    //second sts
                    byte workMode =(byte)((sts&0xc0)>>6);
                    ASPR.setWorkMode(workMode);

                    // Status byte 2 keeps voltage in tenths in its low five bits and the wave
                    // auto-send flag in bit 5; e.g. 0x3A gives 26, so 2.6, with wave sending
                    // enabled.
                    sts =data[ASP_INDEX_STATUS2];
                    workMode =(byte)(sts&(byte)0x1f);
                    float vol = (float)(workMode/10.0);
                    ASPR.setVoltage(vol);
                    if(32 == (sts&(byte)0x20)){
                        ASPR.setEnableAutoSendWaveData(true);
                    }else{
                        ASPR.setEnableAutoSendWaveData(false);

                    }
                    object = ASPR;

                    String strObj =gson.toJson(object,RuiKangAutoSendParam.class);

                    msg.setMsgOjb(strObj);
                    bRet = true;

                }
                break;
            case CMD_ID_AUTO_SEND_WAVE_DATA_RSP:
                /**
                 * 接收应答波形
                 */
                List<RuiKangAutoSendWavaData> listASWD = new ArrayList<RuiKangAutoSendWavaData>();
                //判断长度是否正确
                if(null!=data && BODY_LENGTH_AUTO_SEND_WAVE_DATA + 1 ==  data.length){
                    // Each sample byte carries a pulse marker in bit 7 and a 7-bit value; e.g.
                    // 0x85 becomes pulse true with data 5. The sixth byte, the checksum, is not
                    // read.
                    for(int i=0;i<BODY_LENGTH_AUTO_SEND_WAVE_DATA;i++){
                        RuiKangAutoSendWavaData ASWD = new RuiKangAutoSendWavaData();
                        if(128 ==(data[i]&0x80)){
                            ASWD.setPluse(true);
                        }else{
                            ASWD.setPluse(false);
                        }
                        ASWD.setData((byte)(data[i]&0x7f));
                        listASWD.add(ASWD);

                    }
                    object = listASWD;
                    String strObj =gson.toJson(object);
                    msg.setMsgOjb(strObj);
                    bRet = true;
                }
                break;
            case CMD_ID_QUARY_VSERION_RSP:
                RuiKangQuaryVersion quaryVer =new RuiKangQuaryVersion();
                // Fewer than two bytes skips decoding, leaving bRet false.
                if(null == data || 2 > data.length){
                    break;
                }
                StringBuilder sb = new StringBuilder();
                // Each version byte is split into nibbles as high.low; e.g. 0x21 becomes "2.1".
                sb.append(String.valueOf((data[0]>>4)&0xff)).append(".").append(String.valueOf(data[0]&0x0F));
                strSoftVer =sb.toString();
                Log.i(TAG,"软件版本:"+strSoftVer);
                StringBuilder sbHw = new StringBuilder();
                quaryVer.setSoftVer(strSoftVer);
                sbHw.append(String.valueOf((data[1]>>4)&0xff)).append(".").append(String.valueOf(data[1]&0x0f));
                strHardVer = sbHw.toString();
                quaryVer.setHardVer(strHardVer);
                Log.i(TAG,"硬件版本:"+strHardVer);
                // Bytes after the two version bytes, up to the end of the copied payload, become
                // the device type string through DataUtil.byteArrary2Str.
                int length = data.length-2;
                if(length>0){
                    byte deviceData[] = new byte[length];
                    System.arraycopy(data,2,deviceData,0,length);
                    strDeviceType = DataUtil.byteArrary2Str(deviceData);
                    Log.i(TAG,"设备型号:"+strDeviceType);
                    quaryVer.setDeivceNo(strDeviceType);

                }
                object = quaryVer;
                String strObj =gson.toJson(object,RuiKangQuaryVersion.class);
                msg.setMsgOjb(strObj);

                bRet = true;
                break;
            case CMD_ID_ENABLE_SEND_WAVE_DATA_RSP:
                RuiKangOneParam ESWD = new RuiKangOneParam();
                // Same single-byte wrapping as the enable-param response, here for the wave-enable
                // reply.
                if(null !=data) {
                    ESWD.setParam(data[0]);
                    object = ESWD;
                    String strObjwaveData =gson.toJson(object,RuiKangOneParam.class);
                    msg.setMsgOjb(strObjwaveData);
                    bRet = true;
                }
                break;
            default:
                break;
        }

        // Response id 1 marks a decoded payload and 0 a rejected or unknown command; the message
        // is posted in both cases.
        if(bRet){
            msg.setRspMsgId(1);
        }else{
            msg.setRspMsgId(0);
        }
        HEBluetoothManager.AddTextToReceiveList(response, 3, msg);
        return bRet;
    }

    @Override
    /**
     * 使用者从获取解析后的状态，根据这个状态
     * 选择是否接收数据
     */
    public boolean praseRecvData(ReceiveBuffer bufferRX) {

        // Returns false when no head is found or the frame is rejected, true while a found frame
        // is still incomplete, and otherwise the result of praseBusinessData.
        boolean bRet =false;
        int offset;
        byte totalData[] = null;
        // Buffers shorter than the four header bytes are rejected before any scanning.
        if(null == bufferRX || 0 ==bufferRX.Num || null ==bufferRX.buffer || 0 ==bufferRX.buffer.length ||
                CMD_TOTAL_LENGTH>bufferRX.buffer.length){
            //数据有误
            return bRet;
        }
        // Scans for the two head bytes within both the valid count Num and the array length;
        // offset ends at the frame start.
        for(offset =0;(offset +1)<bufferRX.Num && (offset +1)<bufferRX.buffer.length;offset++){
            if(CMD_HEAD_1 == bufferRX.buffer[offset+CMD_INDEX_HEAD_1] && CMD_HEAD_2 == bufferRX.buffer[offset+CMD_INDEX_HEAD_2] ){
                //命令头 开始符 结束符正确
                bRet =true;
                break;
            }
        }

        if(!bRet){
            //命令头而出察觉到
            return bRet;
        }
        //总数据 长度
       int totalLength =0;
        // The length byte must be present before the body length can be read; bRet is already true
        // here, so the caller learns that a frame has started but more bytes are needed.
        if(offset + CMD_TOTAL_LENGTH > bufferRX.Num || offset + CMD_TOTAL_LENGTH > bufferRX.buffer.length){
            //数据还未接收完成
            return bRet;
        }
        //体长度
        int bodyLenth= bufferRX.buffer[offset+CMD_INDEX_LENGTH] & 0xff;
        //总数据长度
        totalLength = bodyLenth+CMD_TOTAL_LENGTH;
        // Worked size: a length byte of 2 gives a 6-byte frame of head, token, length, command
        // type and checksum.
        if(offset + totalLength > bufferRX.Num || offset + totalLength > bufferRX.buffer.length){
            //数据还未接收完成
            return bRet;
        }
        // A zero body length leaves no room for the command type; only the four header bytes are
        // taken off Num and status becomes 5.
        if(bodyLenth < CMD_DATA_TYPE_LENGTH){
            //数据有误
            bufferRX.Num -=(4+bodyLenth);
            setStatus(5);
            return false;
        }
        //命令类型
        byte dataType = bufferRX.buffer[offset+CMD_INDEX_DATA_TYPE];
        //获取所有数据进行校验

        byte xData[] = new byte[totalLength-1];

        //待计算校验
        System.arraycopy(bufferRX.buffer,offset,xData,0,totalLength-1);

        //计算校验码
        if(getCRC(xData,totalLength-1) != bufferRX.buffer[offset+totalLength-1]){
            //数据有误
            bufferRX.Num -=(4+bodyLenth);
            // A checksum mismatch takes the whole frame length off Num, as a decoded frame does,
            // and sets status 5.
            setStatus(5);
            return false;
        }
        // The payload is bodyLenth - 1 bytes from offset 5, so it runs through the checksum byte;
        // for a 6-byte version-query frame it is only the checksum. A body length of 1 leaves the
        // payload null.
        if(1<bodyLenth) {
            totalData = new byte[bodyLenth-1];
            if (null == totalData) {
                return bRet;
            }
            //获取数据
            System.arraycopy(bufferRX.buffer,offset+5,totalData,0,bodyLenth-1);

        }
        bRet = praseBusinessData(dataType,totalData);

        // For any frame that passed the checksum, Num drops by the frame length whether or not
        // decoding succeeded.
        bufferRX.Num -=(4+bodyLenth);
        if(bRet) {
            setStatus(6);
        }else{
            setStatus(5);

        }
        return bRet;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public void setDataPro(Object obj) {

    }

    @Override
    public Object getDataPro() {
        return null;
    }

    @Override
    public void disconnect() {
        setStatus(0);
    }

    @Override
    public void finish() {
        setStatus(0);
    }

    /**
     * Fixed model string, also stamped into every posted message as the device type.
     */
    @Override
    public String getDeviceName() {
        return "PC-60NW-1";
    }

    /**
     * 获取命令头
     * @return
     */
    public static byte[] getCmdHead(){
        // A fresh two-byte array each call, so callers may copy it into a frame freely.
        byte head[] = new byte[CMD_HEAD_LENGTH];
        if(null!=head) {
            head[0] = BtSpo2RuiKang.CMD_HEAD_1;
            head[1] = BtSpo2RuiKang.CMD_HEAD_2;
        }
        return head;
    }


    /**
     * 获取command token pox
     * @return
     */
    public static byte[] getCmdTokenPOx(){
        byte data[] = new byte[BtSpo2RuiKang.CMD_TOKEN_LENGTH];
        data[0]= BtSpo2RuiKang.CMD_TOKEN_POX;
        return data;
    }

    /**
     * 获取command token hecg
     * @return
     */
    public  byte[] getCmdTokenHEcg(){
        // Same shape as getCmdTokenPOx with the other token; quaryDeviceVersion uses only the POx
        // token.
        byte data[] = new byte[BtSpo2RuiKang.CMD_TOKEN_LENGTH];
        data[0]= BtSpo2RuiKang.CMD_TOKEN_HECG;
        return data;
    }

    /**
     * 256 entries, one for each possible index byte, looked up once per input byte by getCRC.
     */
    private static final short crc_table[] = {
            (short)0x00  , (short)0x5e ,  (short)0xbc ,  (short)0xe2 ,  (short)0x61 , (short)0x3f ,  (short)0xdd ,  (short)0x83 , (short)0xc2 ,  (short)0x9c , (short)0x7e ,  (short)0x20 ,  (short)0xa3 , (short)0xfd ,  (short)0x1f , (short)0x41,
            (short)0x9d ,  (short)0xc3 , (short)0x21 ,  (short)0x7f ,  (short)0xfc ,  (short)0xa2 , (short)0x40 ,  (short)0x1e ,  (short)0x5f , (short)0x01 ,  (short)0xe3 ,  (short)0xbd ,  (short)0x3e , (short)0x60 ,  (short)0x82 , (short)0xdc,
            (short)0x23  , (short)0x7d , (short)0x9f ,  (short)0xc1 ,  (short)0x42 ,  (short)0x1c , (short)0xfe ,  (short)0xa0 , (short)0xe1 ,  (short)0xbf , (short)0x5d ,  (short)0x03 ,  (short)0x80 , (short)0xde ,  (short)0x3c ,  (short)0x62,
            (short)0xbe , (short)0xe0 ,  (short)0x02 ,  (short)0x5c ,  (short)0xdf , (short)0x81 ,  (short)0x63 ,  (short)0x3d ,  (short)0x7c , (short)0x22 ,  (short)0xc0 ,  (short)0x9e ,  (short)0x1d , (short)0x43 ,  (short)0xa1 ,  (short)0xff ,
            (short)0x46 , (short)0x18 ,  (short)0xfa , (short)0xa4 ,  (short)0x27 ,  (short)0x79 ,  (short)0x9b , (short)0xc5 ,  (short)0x84 ,  (short)0xda , (short)0x38 ,  (short)0x66 , (short)0xe5 ,  (short)0xbb ,  (short)0x59 ,  (short)0x07,
            (short)0xdb , (short)0x85 ,  (short)0x67 , (short)0x39 ,  (short)0xba , (short)0xe4 ,  (short)0x06 ,  (short)0x58 , (short)0x19 ,  (short)0x47 ,  (short)0xa5 ,  (short)0xfb , (short)0x78 ,  (short)0x26 , (short)0xc4,  (short)0x9a,
            (short)0x65 , (short)0x3b ,  (short)0xd9 ,  (short)0x87 ,  (short)0x04 ,  (short)0x5a , (short)0xb8 ,  (short)0xe6 , (short)0xa7 ,  (short)0xf9 ,  (short)0x1b , (short)0x45 ,  (short)0xc6 , (short)0x98 ,  (short)0x7a , (short)0x24,
            (short)0xf8 , (short)0xa6 , (short)0x44 , (short)0x1a , (short)0x99 , (short)0xc7 , (short)0x25 , (short)0x7b , (short)0x3a , (short)0x64 , (short)0x86 , (short)0xd8 , (short)0x5b , (short)0x05 , (short)0xe7 , (short)0xb9,
            (short)0x8c , (short)0xd2 , (short)0x30 , (short)0x6e , (short)0xed , (short)0xb3 , (short)0x51 , (short)0x0f , (short)0x4e , (short)0x10 , (short)0xf2 , (short)0xac , (short)0x2f , (short)0x71 , (short)0x93 , (short)0xcd,
            (short)0x11 , (short)0x4f , (short)0xad , (short)0xf3 , (short)0x70 , (short)0x2e , (short)0xcc , (short)0x92 , (short)0xd3 , (short)0x8d , (short)0x6f , (short)0x31 , (short)0xb2 , (short)0xec , (short)0x0e , (short)0x50,
            (short)0xaf , (short)0xf1 , (short)0x13 , (short)0x4d , (short)0xce , (short)0x90 , (short)0x72 , (short)0x2c , (short)0x6d , (short)0x33 , (short)0xd1 , (short)0x8f , (short)0x0c , (short)0x52 , (short)0xb0 , (short)0xee,
            (short)0x32 , (short)0x6c , (short)0x8e , (short)0xd0 , (short)0x53 , (short)0x0d , (short)0xef , (short)0xb1 , (short)0xf0 , (short)0xae , (short)0x4c , (short)0x12 , (short)0x91 , (short)0xcf , (short)0x2d , (short)0x73,
            (short)0xca , (short)0x94 , (short)0x76 , (short)0x28 , (short)0xab , (short)0xf5 , (short)0x17 , (short)0x49 , (short)0x08 , (short)0x56 , (short)0xb4 , (short)0xea , (short)0x69 , (short)0x37 , (short)0xd5 , (short)0x8b,
            (short)0x57 , (short)0x09 , (short)0xeb , (short)0xb5 , (short)0x36 , (short)0x68 , (short)0x8a , (short)0xd4 , (short)0x95 , (short)0xcb , (short)0x29 , (short)0x77 , (short)0xf4 , (short)0xaa , (short)0x48 , (short)0x16,
            (short)0xe9 , (short)0xb7 , (short)0x55 , (short)0x0b , (short)0x88 , (short)0xd6 , (short)0x34 , (short)0x6a , (short)0x2b , (short)0x75 , (short)0x97 , (short)0xc9 , (short)0x4a , (short)0x14 , (short)0xf6 , (short)0xa8,
            (short)0x74 , (short)0x2a , (short)0xc8 , (short)0x96 , (short)0x15 , (short)0x4b , (short)0xa9 , (short)0xf7 , (short)0xb6 , (short)0xe8 , (short)0x0a , (short)0x54 , (short)0xd7 , (short)0x89 , (short)0x6b , (short)0x35,
    };

    /**
     * 获取血氧校验码
     * @param data
     * @param length
     * @return
     */
    public static byte getCRC(byte data[], int length){

        // oldCrc carries the running value: each byte is XORed with it and looked up in crc_table,
        // so the result is the table value from the last step. Null data, zero length or a length
        // past the array returns 0.
        byte oldCrc =0;
        byte newCrc =0;
        //校验数据
        if(null == data || 0 == length || data.length<length){
            return newCrc;
        }
        int index =0;
        for(int i=0;i<length;i++){
            //新老校验码异或
            index = (oldCrc^data[i]);
            // getU8Value turns the signed XOR result into the table index.
            newCrc = (byte) crc_table[DataUtil.getU8Value((byte)index)];
            oldCrc =newCrc;
        }
        return newCrc;
    }

    /**
     * 查询版本
     */
    private void quaryDeviceVersion(){
        //总长度为 体长度+4
        byte data[] = new byte[CMD_TOTAL_LENGTH+0x02];
        if(null == data){
            //空间分配失败
            return;
        }
        // Layout built here: head at bytes 0 and 1, POx token at 2, length 0x02 at 3, command 0x83
        // at 4 and checksum at 5.
        int index = 0;
        byte tmp [] =BtSpo2RuiKang.getCmdHead();
        if(null ==tmp){
            return;
        }
        System.arraycopy(tmp,0,data,index,tmp.length);
        index = tmp.length;
        tmp = BtSpo2RuiKang.getCmdTokenPOx();
        if(null ==tmp){
            return;
        }

        //设置token
        System.arraycopy(tmp,0,data,index,tmp.length);
        index += tmp.length;
        //设置长度
        data[index] = 0x02;
        index+=1;

        data[index] = CMD_ID_QUARY_VSERION;
        index+=1;
        //设置校验和
        data[index] =getCRC(data,index);
        // send sets status 2 and starts the timeout timer when the link is connected.
        this.send(data);
    }

}
