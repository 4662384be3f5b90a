/*
 * The matching runs entirely in onCreate, with no user input. Server_BT_mac is static shared
 * state: null on entry, reset to "" for each bonded device tried, and set to the address on a
 * match. On a match the activity returns RESULT_OK; with no bonded devices or no match it returns
 * result code 2.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.X100HEBluetoothManager;

import java.util.Iterator;
import java.util.Set;

/**
 * Looks through the paired devices for one whose name matches a stored
 * device name, and stores its MAC address and device type in
 * X100HEBluetoothManager.
 */
public class X100DeviceListActivity extends Activity
{
  private static final String TAG = "DeviceListActivity";
  public static String EXTRA_DEVICE_ADDRESS = "device_address";
  private BluetoothAdapter mBtAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.x100_activity_device_list);

    // Cleared first so an address from an earlier run is never mistaken for a match in this one.
    X100HEBluetoothManager.Server_BT_mac = null;

    mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

    Log.e(TAG, "已经配对的设备有多个:" + pairedDevices.size());

    if(pairedDevices.size() > 0)
    {
      // The outer loop stops at the first bonded device that produced a match, checked at the end
      // of each pass.
      for (Iterator it = pairedDevices.iterator(); it.hasNext();)
      {
        // 循环取出设备
        String currentPaireDeviceName = "";
        BluetoothDevice btDevice = (BluetoothDevice) it.next();
        // Reset for every bonded device, so after a device that matches nothing both fields read
        // "".
        X100HEBluetoothManager.Server_BT_mac = "";
        X100HEBluetoothManager.BtDeviceClassType = "";
        Log.e(TAG, "已经存储的设备有多个:" + pairedDevices.size());
        //按存储的蓝牙设备名称逐个匹配
        for(int i = 0;i<X100HEBluetoothManager.BtDeviceNameList.size();i++){
          // This compares references, not content; an empty name held in another String object
          // passes here but is then skipped by the k >= 1 check below.
          if("" !=X100HEBluetoothManager.BtDeviceNameList.get(i)){
            String btName =X100HEBluetoothManager.BtDeviceNameList.get(i);
            //如果避免手机与蓝牙设备配对时名称含有除蓝牙名称外其他字除蓝牙名称4之外的其他字符时，将其去除；
            int k = 0;
            {
              k = X100HEBluetoothManager.BtDeviceNameList.get(i).length();
              int temp = btDevice.getName().length();
              // Only the first k characters of the paired name are compared, k being the stored
              // name's length; stored "E100" matches paired "E100-1234", while a paired name
              // shorter than k skips to the next stored name.
              if(temp >= k && 1<=k){
                currentPaireDeviceName = btDevice.getName().substring(0,k);
                Log.e(TAG, "当前配对设备名称:" + currentPaireDeviceName);
                Log.e(TAG, "当前存储设备名称:" + btName);
              }
              else
              {
                continue;
              }
            }
            if(currentPaireDeviceName.equals(X100HEBluetoothManager.BtDeviceNameList.get(i))){
              // The 17 characters at the end of info are the address, a MAC string such as
              // "AA:BB:CC:DD:EE:FF" being 17 characters long.
              String info = btDevice.getName() + "\n"+ btDevice.getAddress();
              Log.e(TAG, info);
              // 得到mac地址
              String mac_address = info.substring(info.length() - 17);
              Log.e(TAG, "mac_address = " + mac_address);
              // 保存上面得到的数据
              X100HEBluetoothManager.Server_BT_mac = mac_address;
              // The device type is looked up in BtDeviceNameClassList by the stored name that
              // matched.
              X100HEBluetoothManager.BtDeviceClassType = X100HEBluetoothManager.BtDeviceNameClassList.get(X100HEBluetoothManager.BtDeviceNameList.get(i));
              Intent intent = new Intent();
              setResult(Activity.RESULT_OK, intent);
              // finish does not leave the loop; later stored names are still tried and a further
              // match overwrites the address and type.
              finish();
            }
          }
        }
        if(!X100HEBluetoothManager.Server_BT_mac.equals(""))
        {
          break;
        }
      }
      // An empty address after the loop means no bonded device matched any stored name.
      if(X100HEBluetoothManager.Server_BT_mac.equals(""))
      {
        Log.e(TAG, "no matching paired device found");
        setResult(2, null);
        finish();
      }
    }
    else
    {
      String noDevices = "no paired device found";
      Log.e(TAG, noDevices);
      setResult(2, null);
      finish();
    }

  }
}
