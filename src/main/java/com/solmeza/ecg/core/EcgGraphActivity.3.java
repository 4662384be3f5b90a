package com.solmeza.ecg.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;

import menu.GridViewAdapter;
import menu.MenuItemData;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener
{
	private ComEcgClass mComEcgClass;
	private GridViewAdapter mGridViewAdapter;
	MenuItemData mMenuItemData1;
	private PopupWindow mPopupWindow;
	RadioGroup timeSpeedRadioGroup;
	RadioGroup voltageGainRadioGroup;
	RadioGroup voltageZoomRadioGroup;
	private boolean mbEnableDrawEcg;
	boolean mbVoltageGainChanged;
	private int mCurrentSelectVoltageGain;
	boolean mbTimeSpeedChanged;
	private int mCurrentSelectTimeSpeed;
	boolean mbVoltageZoomChanged;
	private int mCurrentSelectVoltageZoom;
	private Handler myHandler;

	//打开子菜单Dialog
	@Override
	protected Dialog  onCreateDialog(int id)
	{
		
		AlertDialog dialog1 = null;
		AlertDialog.Builder builderMenu =new AlertDialog.Builder(EcgGraphActivity.this);
		LayoutInflater mInflater;
		View RadioViewItemVoltageGain;
		View RadioViewItemTimeSpeed;
		View RadioViewItemVoltageZoom;
	    switch(id)
	    {
	    case 0://波形增益
	    	mInflater = LayoutInflater.from(EcgGraphActivity.this); ///获取布局控件
			RadioViewItemVoltageGain   = mInflater.inflate(R.layout.ecg_voltage_gain, null);
			//设置控件处理事件
			voltageGainRadioGroup =(RadioGroup)RadioViewItemVoltageGain.findViewById(R.id.RadioGroupVoltageGain);
			voltageGainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The indices 0 to 2 must match the order mVoltageVal uses, because the OK
					// handler compares them directly.
					switch(checkedId)
					{  
					   case R.id.RadioBtn_5_mm_mV:  
					   		mCurrentSelectVoltageGain = 0;
						   break;  	
					   case R.id.RadioBtn_10_mm_mV:  
					   		mCurrentSelectVoltageGain = 1;
						   break;  	
					   case R.id.RadioBtn_20_mm_mV:		
					   		mCurrentSelectVoltageGain = 2;
						   break;
					}	
				}});
			builderMenu.setView(RadioViewItemVoltageGain);
			builderMenu.setPositiveButton(R.string.OK,new android.content.DialogInterface.OnClickListener() 
			{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 means no radio button was picked since the last close. The settings
						// are only recomputed and the data reconverted when a new gain differs
						// from the current mVoltageVal. Reopening and pressing OK without a change
						// does nothing.
						if((mCurrentSelectVoltageGain >=0 )&&(mCurrentSelectVoltageGain !=mComEcgClass.mDrawEcgPara.mVoltageVal))
						{
				    		mbVoltageGainChanged =true;
							// Only the gain changes here; the current time speed and zoom are
							// passed back unchanged. The parameters must be recomputed before
							// ConvertEcgData2DisplayData, because the conversion uses them.
							GetDrawEcgGraphPara(mCurrentSelectVoltageGain, mComEcgClass.mDrawEcgPara.mTimeSpeed,
									mComEcgClass.mDrawEcgPara.mVoltageZoom);
				    		ConvertEcgData2DisplayData((byte)0x02, true, true);
				    		mbEnableDrawEcg =true;
						}
				    	// The selection is reset on every OK, changed or not, so a stale choice
				    	// cannot carry into the next time the dialog opens.
				    	mCurrentSelectVoltageGain = -1;
					}
			});
			builderMenu.setNegativeButton(R.string.Cancel,new android.content.DialogInterface.OnClickListener() 
			{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						mbVoltageGainChanged = false;
				    	mCurrentSelectVoltageGain = -1;
					} 	 
			}); 
			dialog1 =builderMenu.create();
			break;
		case 1://纸速
	    	mInflater = LayoutInflater.from(EcgGraphActivity.this); ///获取布局控件
			RadioViewItemTimeSpeed   = mInflater.inflate(R.layout.ecg_time_speed, null);
			//设置控件处理事件
			timeSpeedRadioGroup =(RadioGroup)RadioViewItemTimeSpeed.findViewById(R.id.RadioGroupTimeSpeed);
			timeSpeedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId)
					{  
					   case R.id.RadioBtn_12_5_mm_S:  
					   		mCurrentSelectTimeSpeed = 0;
						   break;  	
					   case R.id.RadioBtn_25_mm_S:  
					   		mCurrentSelectTimeSpeed = 1;
						   break;  
					   case R.id.RadioBtn_50_mm_S:		
					   		mCurrentSelectTimeSpeed = 2;
						   break;	
					}	
				}});
			builderMenu.setView(RadioViewItemTimeSpeed);
			builderMenu.setPositiveButton(R.string.OK,new android.content.DialogInterface.OnClickListener() 
			{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same rule as the gain dialog: only a real change of mTimeSpeed triggers
						// recomputing and reconverting. Gain and zoom keep their current values.
						if((mCurrentSelectTimeSpeed >=0 )&&(mCurrentSelectTimeSpeed !=mComEcgClass.mDrawEcgPara.mTimeSpeed))
						{
				    		mbTimeSpeedChanged =true;
							GetDrawEcgGraphPara( mComEcgClass.mDrawEcgPara.mVoltageVal, mCurrentSelectTimeSpeed,
									mComEcgClass.mDrawEcgPara.mVoltageZoom);
				    		ConvertEcgData2DisplayData((byte)0x02, true, true);
				    		mbEnableDrawEcg =true;
						}
				    	mCurrentSelectTimeSpeed = -1;
					}
			});
			builderMenu.setNegativeButton(R.string.Cancel,new android.content.DialogInterface.OnClickListener() 
			{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						mbTimeSpeedChanged = false;
				    	mCurrentSelectTimeSpeed = -1;
					} 	 
			}); 
			dialog1 =builderMenu.create();
			break;
		case 2://波形幅度
	    	mInflater = LayoutInflater.from(EcgGraphActivity.this); ///获取布局控件
			RadioViewItemVoltageZoom   = mInflater.inflate(R.layout.ecg_voltage_zoom, null);
			//设置控件处理事件
			voltageZoomRadioGroup =(RadioGroup)RadioViewItemVoltageZoom.findViewById(R.id.RadioGroupVoltageZoom);
			voltageZoomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId)
					{  
					   case R.id.RadioBtn_Zoom_30:  
					   		mCurrentSelectVoltageZoom = 0;
						   break;  	
					   case R.id.RadioBtn_Zoom_50:  
					   		mCurrentSelectVoltageZoom = 1;
						   break;  
					   case R.id.RadioBtn_Zoom_75:		
					   		mCurrentSelectVoltageZoom = 2;
						   break;	
					   case R.id.RadioBtn_Zoom_100:		
					   		mCurrentSelectVoltageZoom = 3;
							   break;	
					   case R.id.RadioBtn_Zoom_125:		
					   		mCurrentSelectVoltageZoom = 4;
							   break;	
					   case R.id.RadioBtn_Zoom_150:		
					   		mCurrentSelectVoltageZoom = 5;
							   break;	
					   case R.id.RadioBtn_Zoom_200:		
					   		mCurrentSelectVoltageZoom = 6;
							   break;	
					   case R.id.RadioBtn_Zoom_250:		
					   		mCurrentSelectVoltageZoom = 7;
							   break;	
					   case R.id.RadioBtn_Zoom_300:		
					   		mCurrentSelectVoltageZoom = 8;
							   break;	
					}	
				}});
			builderMenu.setView(RadioViewItemVoltageZoom);
			builderMenu.setPositiveButton(R.string.OK,new android.content.DialogInterface.OnClickListener() 
			{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same rule again for mVoltageZoom. The indices 0 to 8 follow the order of
						// the radio buttons in onCheckedChanged, so that mapping and this field
						// must stay in step.
						if((mCurrentSelectVoltageZoom >=0 )&&(mCurrentSelectVoltageZoom !=mComEcgClass.mDrawEcgPara.mVoltageZoom))
						{
				    		mbVoltageZoomChanged =true;
							GetDrawEcgGraphPara( mComEcgClass.mDrawEcgPara.mVoltageVal, mComEcgClass.mDrawEcgPara.mTimeSpeed,
									 mCurrentSelectVoltageZoom);
				    		ConvertEcgData2DisplayData((byte)0x02, true, true);
				    		mbEnableDrawEcg =true;
						}
				    	mCurrentSelectVoltageZoom = -1;
					}
			});
			builderMenu.setNegativeButton(R.string.Cancel,new android.content.DialogInterface.OnClickListener() 
			{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						mbVoltageZoomChanged = false;
				    	mCurrentSelectVoltageZoom = -1;
					} 	 
			}); 
			dialog1 =builderMenu.create();
			break;
	    case 3://关于
	    	builderMenu.setTitle(R.string.EcgAbout);
			builderMenu.setMessage(R.string.AboutMsg);
			builderMenu.setPositiveButton(R.string.OK,new android.content.DialogInterface.OnClickListener()
			{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
				 
					} 
			});
			dialog1 =builderMenu.create();
			break;
	     default:
	    	 break;
	    }
	    return dialog1;
	}
	/**
	 * Works as a toggle: a second call closes the menu. The menu data is refreshed before every
	 * show, so it reflects the current state.
	 */
	private void showMenuWindow() 
	{  
		if(mPopupWindow.isShowing()) 
		{  
			mPopupWindow.dismiss();  
		} 
		else 
		{ 
			mGridViewAdapter.refreshData(mMenuItemData1);      
	        mPopupWindow.showAtLocation(findViewById(R.id.EcgGraphRelativeLayout), Gravity.TOP, 0, 0);        
		}  
	}
    /**
     * Returns the absolute difference of the two values, so the argument order does not matter:
     * abs(3, 5) and abs(5, 3) both give 2.
     */
    private float abs( float data1, float data2)
    {
    	if(data1>=data2)
    		return  data1-data2;
    	else
    		return data2-data1;
    }
    
    /**
     * Shell sort in ascending order over the first usLen elements of voDataBuf, done in place. The
     * gap starts at usLen/2 and halves each pass until it reaches 1, so the final pass is a plain
     * insertion sort. For usLen 10 the gaps are 5, 2, 1. A usLen of 0 or 1 skips every pass and
     * leaves the buffer unchanged. usLen must not exceed voDataBuf.length.
     */
    private void voSort32Bit(int  []voDataBuf, int usLen)
    {
    	int lusLen =usLen;
    	int x, j,  k;
    	for(k=lusLen/2;k>=1;k/=2) 
        {/*步长*/
    		for(int i=k;i<lusLen;i++)
                {
    		        x=voDataBuf[i];
                    j=i-k;
                    // The strict less-than stops the shift at equal keys, but a gap larger than 1
                    // can still reorder equal values, so the sort is not stable.
                    while(j>=0 && x < voDataBuf[j])
                    {
                        voDataBuf[j+k]=voDataBuf[j];
                        j-=k;
                    }
                    voDataBuf[j+k]=x;
                }
        }
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {  
        boolean rtnVal = true;
    	// Back does not finish the activity directly. It sends message 1 to myHandler, which
    	// performs the finish, and returns true so the default back handling is skipped.
    	if(KeyEvent.KEYCODE_BACK == keyCode)
    	{
    		Message msgFinish = new Message();
		    msgFinish.what = 1; // finish the activity
	        myHandler.sendMessage(msgFinish); 
    	}
    	else
    	{
    		rtnVal =super.onKeyDown(keyCode, event);
    	}
    	
        return rtnVal;
    } 
	private void showBackDialog(String msgStr)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(EcgGraphActivity.this);
		builder.setTitle(R.string.Notify)
					   .setMessage(msgStr)
					   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
					   		{ @Override
					   		  public void onClick(DialogInterface dialog, int id) 
					   			{  
					   				// Confirming sends the same finish message as the Back key.
					   				// Cancel only closes the dialog.
					   				dialog.dismiss();     
					   				Message msgFinish = new Message();
					   				msgFinish.what = 1; // finish the activity
					   				myHandler.sendMessage(msgFinish);
					   			} 
					   		})
					  .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() 
							  {  
							      @Override  
							      public void onClick(DialogInterface dialog, int which) {  
							    	  dialog.dismiss();
							     }  
						});
		AlertDialog ad = builder.create(); 
		ad.show();
    }
}
