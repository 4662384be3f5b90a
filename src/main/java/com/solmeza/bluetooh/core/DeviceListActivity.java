/*
 * When created, scans the adapter's bonded devices and takes the first whose name starts with an
 * entry of HEBluetoothManager.BtDeviceNameList. It stores that device's MAC address and the
 * entry's class type in HEBluetoothManager's static fields, then finishes with RESULT_OK. With no
 * match the activity stays open, and Server_BT_mac stays null (no bonded devices) or empty. The
 * click listener instead sets the address from a tapped row.
 */
package com.solmeza.bluetooh.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.branemex.health.e100.R;

import java.util.Iterator;
import java.util.Set;

public class DeviceListActivity extends Activity 
{
	public static String EXTRA_DEVICE_ADDRESS = "device_address";	
	private BluetoothAdapter mBtAdapter;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);		
		// Cleared first so an address from an earlier selection is not taken as a new one.
		HEBluetoothManager.Server_BT_mac = null;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		String mac_address;
		if (pairedDevices.size() > 0) {
			Iterator<BluetoothDevice> iter = pairedDevices.iterator();
			
			while(iter.hasNext()){				 
				BluetoothDevice device = iter.next();
				
				String name = "";
				// Reset for every device, so the test after the inner loop sees only a match on
				// the device just examined.
				HEBluetoothManager.Server_BT_mac = "";
				HEBluetoothManager.BtDeviceClassType = "";
				for(int i = 0; i<HEBluetoothManager.BtDeviceNameList.size(); ++i) {
					if (""!=(HEBluetoothManager.BtDeviceNameList.get(i)))
					{
						String s =HEBluetoothManager.BtDeviceNameList.get(i);
						
						// The name prefix is cut with each list entry's own length, as X100DeviceListActivity
						// does, so entries of different lengths each compare against their own prefix.
						{
							int nameLength = HEBluetoothManager.BtDeviceNameList.get(i).length();
							int deviceNameLength = device.getName().length();
							// Skips empty entries and entries longer than the device name, so
							// substring never runs past the name's end; a 7-character entry
							// against a 5-character name is skipped.
							if (deviceNameLength < nameLength || 1 > nameLength)
							{
								continue;
							}
							name = device.getName().substring(0,nameLength);
						}
	
						if (name.equals(HEBluetoothManager.BtDeviceNameList.get(i)))
						{
								String info = (device.getName()+ "\n"+ device.getAddress());
								// A MAC address in colon form is 6 two-digit pairs plus 5 colons,
								// 17 characters, so the tail of info is exactly
								// device.getAddress().
								mac_address= info.substring(info.length() - 17);
							    System.out.println("mac_address = "+mac_address);
								HEBluetoothManager.Server_BT_mac =mac_address;
								HEBluetoothManager.BtDeviceClassType = HEBluetoothManager.BtDeviceNameClassList.get(HEBluetoothManager.BtDeviceNameList.get(i));															
								Intent intent = new Intent();																	
								setResult(Activity.RESULT_OK, intent);							   
								// finish() does not leave the method: the inner loop keeps going,
								// so a later matching entry would overwrite the class type, and
								// the return below ends the scan.
								finish();			

						}			
					 }
				}
				if (!(HEBluetoothManager.Server_BT_mac.equals("") ))
					return;
				
			}					
		}	
	}
	
	// Click listener for device list entries: takes the MAC address from the end of the item text
   private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() 
   {
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) 
		{
            String info = ((TextView) v).getText().toString();
            // The row text must end with the 17-character address, or this takes the wrong
            // characters or throws when the text is shorter.
            String mac_address= info.substring(info.length() - 17);    
    			
			HEBluetoothManager.Server_BT_mac = mac_address;
			
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
}
