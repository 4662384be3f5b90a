package com.solmeza.ecg.core;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.view.MySeekbarHeart;
import com.solmeza.healthe100.view.MyTextView2;

import menu.GridViewAdapter;
import menu.MenuItemData;

import net.zhulin.android.atools.AToolHttp;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "EcgDrawGraphActivity";
	
	private ComEcgClass mComEcgClass;	
	private byte mScreenDiretion;
	private float mScreenDragOffset;

	private final static int LEFT_ARROW = 5;
	private final static int RIGHT_ARROW = 6;
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mMode = 0;
	private int mBakMode = 0;
	private PointF prev = new PointF();
	private PointF mCurrPoint = new PointF();
	private PointF mBakPoint = new PointF();
	
	private TimerThread mTimerThread;
	private int mTouchCnt;
	
	private static String heartRate;
	private static String recordTime;
	private static String diaPropose;
	
	private MyTextView2 text_heartRate;
	private MyTextView2 text_diaPropose;
	
	private SeekBar heartPlusSeekBar3;
	private MySeekbarHeart myVerticalSeekbar;
	private TextView text_heartRate_display;
	private TextView text_heartTime_display;
	private LinearLayout diaProposeDisplay;
	
	private LinearLayout requsetLayout;
	
	private Handler myHandler;
	
	private boolean mIsMore = true;
	
	public class ApplyModel{
		String id;
		int userSeq;
		String serviceNo;

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
	}
	
	@Override
    protected void onResume() 
	{
        Log.i(TAG,"onResume()");
        super.onResume();

        if((diaPropose==null)||(diaPropose.equals("")||diaPropose.equals("null"))||getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
        {
        	diaProposeDisplay.setVisibility(View.GONE);
        	requsetLayout.setVisibility(View.VISIBLE);
	        text_diaPropose.setText("");
        }
        else
        {
        	diaProposeDisplay.setVisibility(View.VISIBLE);
        	requsetLayout.setVisibility(View.GONE);
	        text_diaPropose.setText("    "+diaPropose);	
        }
        if(heartRate !=null){
        	text_heartRate.setText(heartRate(heartRate));
        	setHeart(heartRate);
			heartPlusSeekBar3.setThumb(drawText(String.format(getString(R.string.your_plus),heartRate)));
			heartPlusSeekBar3.setMax(100);
			SetBarplus(Integer.valueOf(heartRate));
        }
        if(heartRate !=null)		
        {
        	text_heartRate_display.setText(heartRate);
        }
        if(recordTime !=null)
        {
        	text_heartTime_display.setText(recordTime);
        }

    }

	public Drawable drawText(String drawString){
		
		Bitmap photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analysis_tip);
		Bitmap icon = Bitmap.createBitmap((int)(photoBitmap.getWidth()*1.1), (int)(photoBitmap.getHeight()*1.1), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(icon);
		
		Paint photoPaint = new Paint();
		photoPaint.setDither(true);
		photoPaint.setFilterBitmap(true);
		Log.e("EcgDrawGraphActivity","photoBitmap W:" + photoBitmap.getWidth()+"photoBitmap H:" + photoBitmap.getHeight());

		Rect src = new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
		Rect dst = new Rect(0, 0, (int)(photoBitmap.getWidth()*1.1), (int)(photoBitmap.getHeight()*1.1));
 		canvas.drawBitmap(photoBitmap, src, dst, photoPaint);

 		 
		Paint textPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		float screenRatio = (float)screenWidth/480.0f;
		
		textPaint.setTextSize(28.0f*screenRatio);
		textPaint.setTypeface (Typeface.DEFAULT_BOLD);
		textPaint.setColor(android.graphics.Color.WHITE);
		
		
		canvas.drawText(drawString, 10.0f, 52.0f*screenRatio,textPaint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		Drawable finalDrawable= new BitmapDrawable(icon);
		return finalDrawable;
	}
	
	private void SetBarplus(int plus){
		
		if(plus < 60){
				int i = plus * 24/60 + 10;
				heartPlusSeekBar3.setProgress(i);
			}else if(plus >= 60 && plus <=100){
				int i = (plus - 60) * 33/40 + 34;
				heartPlusSeekBar3.setProgress(i);
			}else if(plus >140){
				heartPlusSeekBar3.setProgress(80);
			}else{
				int i = (plus - 100) * 33/18 + 67;
				heartPlusSeekBar3.setProgress(i);
			}
	}
	
	private void setHeart(String heartRate) {
		int arrow1 = R.drawable.arrowred;
		int arrow2 = R.drawable.arrow;
		int arrow3 = R.drawable.arrowyellow;
		if (Integer.valueOf(heartRate) == 100) {
			myVerticalSeekbar.setArr(70, arrow2);
		} else if (Integer.valueOf(heartRate) == 60) {
			myVerticalSeekbar.setArr(40, arrow2);
		} else if (Integer.valueOf(heartRate) > 60 && Integer.valueOf(heartRate) < 100) {
			int i = (Integer.valueOf(heartRate) - 60) * 30 / 40;
			myVerticalSeekbar.setArr(40 + i, arrow2);
		} else if (Integer.valueOf(heartRate) < 60) {
			int i = (Integer.valueOf(heartRate) * 40) / 60;
			myVerticalSeekbar.setArr(i, arrow3);
		}else if (Integer.valueOf(heartRate) > 100){
            int i = (Integer.valueOf(heartRate)-100)*30/40;
            if(i > 29){
                myVerticalSeekbar.setArr(70+28, arrow1);
            }else{
                myVerticalSeekbar.setArr(70+i, arrow1);
            }
        }
	}

	private String heartRate(String heartRateString) {
		int i = Integer.valueOf(heartRateString);
		if (i >= 60 && i <= 100) {
			heartRateString = "    \u60a8\u672c\u6b21\u76d1\u6d4b\u5fc3\u7387\u4e3a" + heartRate + "\uff0c\u5fc3\u7387\u6b63\u5e38 \u3002\u6b63\u5e38\u6210\u5e74\u4eba\u5fc3\u7387\u8303\u56f460~100";
		} else if (i > 100) {
			heartRateString = "    \u60a8\u672c\u6b21\u76d1\u6d4b\u5fc3\u7387\u4e3a" + heartRate + "\uff0c\u5fc3\u7387\u504f\u9ad8 \u3002\u6b63\u5e38\u6210\u5e74\u4eba\u5fc3\u7387\u8303\u56f460~100";
		} else if (i < 60) {
			heartRateString = "    \u60a8\u672c\u6b21\u76d1\u6d4b\u5fc3\u7387\u4e3a" + heartRate + "\uff0c\u5fc3\u7387\u504f\u4f4e \u3002\u6b63\u5e38\u6210\u5e74\u4eba\u5fc3\u7387\u8303\u56f460~100";
		}
		return heartRateString;
	}
	
	private void applyTranslation(String id) {
		requestHeartPd.setEnabled(false);
		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);
		ApplyModel model = new ApplyModel();
		model.setServiceNo(serviceNo);
		model.setId(id);
		model.setUserSeq(userSeq);
		Gson gson = new Gson();
		String str = gson.toJson(model, ApplyModel.class);
		BaseParam param = new BaseParam();
		param.putService("APPLY_TRANSLATION");
		param.putInfo(str);
		
		
		Log.e("EcgGraph", "String="+str);
		showUpRequestButton("\u6b63\u5728\u7533\u8bf7\u5224\u8bfb\uff0c\u8bf7\u7a0d\u7b49..");
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:29203/api/mCloud?", param,new CallBack());
	}
	
	@Override
    protected void onStart()
	{
        Log.i(TAG,"onStart()");
        super.onStart();
    }
	
    @Override
    protected void onStop()
    {
        Log.i(TAG,"onStop()");
        super.onStop();
    }

	public boolean onTouchEvent(MotionEvent event)
	{
		mCurrPoint.set(event.getX(), event.getY());
		
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "MotionEvent.ACTION_DOWN");
				mMode = DRAG;//=1
				mBakMode = NONE;	//=0
				
				mScreenDiretion = 0;
				mScreenDragOffset = 0;

				prev.set(event.getX(), event.getY());
				
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.i(TAG, "MotionEvent.ACTION_POINTER_DOWN");
				
				if (spacing(event) > 10)
				{
					mMode = ZOOM;
				}
				
				break;
				
			case MotionEvent.ACTION_POINTER_UP:

			case MotionEvent.ACTION_UP:
				Log.i(TAG, "MotionEvent.ACTION_UP");
				
				if (mMode == DRAG)
				{
					if (mBakMode == NONE)
					{
						mBakMode = mMode;
						mTouchCnt = 0;
					}

					if(!mTimerThread.isAlive())
					{
						mTimerThread.start();
					}
					
					if((event.getX() + mComEcgClass.mEcgGridPix.us200mSPixNum) <= prev.x)
					{
						mScreenDiretion = LEFT_ARROW;
						mScreenDragOffset = prev.x - event.getX();

						mBakPoint.set(event.getX(), event.getY());
					}
					else if(event.getX() >= (prev.x + mComEcgClass.mEcgGridPix.us200mSPixNum))
					{
						mScreenDiretion = RIGHT_ARROW;
						mScreenDragOffset = event.getX() - prev.x;
						
						mBakPoint.set(event.getX(), event.getY());
					}
					else
					{
						mScreenDiretion = 0;
						mScreenDragOffset = 0;
					}
				}
				
				mMode = NONE;
				mBakMode = NONE;
				mTouchCnt = 0;
				
				SendUpdateEcgGraphMsg();
				
				break;

			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "MotionEvent.ACTION_MOVE");
				
				if (mMode == DRAG)
				{
					if (mBakMode == NONE)
					{
						mBakMode = mMode;
						mTouchCnt = 0;
					}

					if(!mTimerThread.isAlive())
					{
						mTimerThread.start();
					}
					
					if((event.getX() + mComEcgClass.mEcgGridPix.us200mSPixNum) <= prev.x)
					{
						mScreenDiretion = LEFT_ARROW;
						mScreenDragOffset = prev.x - event.getX();
						
						mBakPoint.set(event.getX(), event.getY());
					}
					else if(event.getX() >= (prev.x + mComEcgClass.mEcgGridPix.us200mSPixNum))
					{
						mScreenDiretion = RIGHT_ARROW;
						mScreenDragOffset = event.getX() - prev.x;
						
						mBakPoint.set(event.getX(), event.getY());
					}
					else
					{
						mScreenDiretion = 0;
						mScreenDragOffset = 0;
					}
				}
				break;
		}

		return super.onTouchEvent(event);
	}

	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void CheckView()
	{
	}

	private void minZoom()
	{
	}

	private void center()
	{
		center(true, true);
	}

	protected void center(boolean horizontal, boolean vertical)
	{
	}

	// Determine the space between the first two fingers
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		
		return FloatMath.sqrt(x * x + y * y);
	}
	
	
	private void SendUpdateEcgGraphMsg()
	{
		if(mScreenDiretion == 0)
		{
			return;
		}
		
		if(!((0.0 < mScreenDragOffset) || (0.0 > mScreenDragOffset)))
		{
			return;
		}
		  
		Message msg = new Message();
		msg.what = 0;
		myHandler.sendMessage(msg);
		Log.i(TAG, ":: Thread Send Msg");
	}
	
	private PopupWindow mPopupWindow;
	private View mMenuView;
	private GridView mMenuGrid;
	private GridViewAdapter mGridViewAdapter;
	private Button requestHeartPd;
	
	MenuItemData mMenuItemData1;
	
	private void initPopMenu()
	{
		requestHeartPd = (Button) findViewById(R.id.btn_request_id);
		requestHeartPd.setOnClickListener(this);

	    String[] menu_name_array1 = getResources().getStringArray(R.array.menu_item_name_array1);
	    
        LevelListDrawable levelListDrawable1 = (LevelListDrawable)getResources().getDrawable(R.drawable.menu_image_ecg_graph_list);
	    mMenuItemData1 = new MenuItemData(levelListDrawable1, menu_name_array1, menu_name_array1.length);
	    
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    mMenuView = inflater.inflate(R.layout.menu, null);
	    
	    mMenuGrid = (GridView)mMenuView.findViewById(R.id.menuGridChange);
	    
	    mGridViewAdapter = new GridViewAdapter(this, mMenuItemData1);
	    mMenuGrid.setAdapter(mGridViewAdapter);

	    mMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
		        switch (position) 
		        {
		            case 11: 
		            {
		            	mGridViewAdapter.refreshData(mMenuItemData1);
		            	mIsMore = true;
		            	mMenuGrid.invalidate();
		               	break;
		            }

		            default:
		               	break;
		        }
		        showDialog((int)id);
            }
        });
        
        mMenuGrid.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {
            	switch (keyCode)
            	{
            		case KeyEvent.KEYCODE_MENU:
            		{
                		showMenuWindow();
                		
            			break;
            		}

            		default:
            		{
            			break;
            		}
            	}

                return false;
            }
        });

		getActivityHelper().setupActionLeftButton("\u8fd4\u56de", this);

	    // Create the popup menu window
		mPopupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
	}

}
