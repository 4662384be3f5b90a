/*
 * Plays back a single-channel ECG byte recording on a SurfaceView and lets the user scroll it by
 * touch or rescale it from a popup menu. onCreate takes the raw bytes plus a JSON description
 * (parsed by Gson into EcgDataProFactory). voDrawGraph builds the ComEcgClass drawing state,
 * unpacks the samples and computes the scale factors. ConvertEcgData2DisplayData then turns one
 * screen-wide window of samples into pixel coordinates. DisplayEcgThread draws that window
 * whenever mbEnableDrawEcg is set. TimerThread and touch events queue moves through myHandler,
 * which recomputes the window on the main thread, so canvas, mbEnableDrawEcg, mScreenDiretion and
 * mScreenDragOffset are shared between the three threads.
 */
package com.solmeza.ecg.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.Utils;

import menu.GridViewAdapter;
import menu.MenuItemData;

public class EcgPlayerActivity extends Activity {

	/**
	 * Log tag; every Log.i call in this class is also gated by ENABLE_DEBUG.
	 */
	private static final String TAG = "EcgDrawGraphActivity";
	
	/**
	 * Handled by myHandler, which sets RESULT_OK and finishes; only the OK button of
	 * showBackDialog sends it. It must stay distinct from UNDPATE_ECG_MSG_ID, which is 0.
	 */
	private static final int ACTIVITY_FINISH_MSG_ID = 1;
	
	public static final boolean ENABLE_ECG_PLAYER = true;
	public static final boolean ENABLE_DATA_DATE_TIME = false;
	/**
	 * Compile-time switch; every informational Log.i here is wrapped in it, so setting it false
	 * removes that logging.
	 */
	private static final boolean ENABLE_DEBUG = true;
	
	public static final int DISPLAY_OEM_FENGTUO = 0;
	int mDeviceType;
	int mDisplayDeviceType;
	
	/**
	 * Direction codes consumed by ConvertEcgData2DisplayData. INIT starts the window at sample 0,
	 * SCREEN_CHANGED keeps the current start and refits the end, and LEFT/RIGHT step by a screen
	 * minus an overlap. LEFT_DRAG/RIGHT_DRAG move by mScreenDragOffset samples and HORIZONTAL_ZOOM
	 * refits the window. UP, DOWN and VERTICAL_ZOOM have no case there and fall to default.
	 */
	private static final byte SCREEN_DIRETION_NONE = 0;				// 触摸无方向
	private static final byte SCREEN_DIRETION_INIT = 1;				// 开始初始化
	private static final byte SCREEN_DIRETION_SCREEN_CHANGED = 2;	// 开始初始化，加载历史当前设置的数据
	private static final byte SCREEN_DIRETION_LEFT = 3;				// 手指触摸向左方向
	private static final byte SCREEN_DIRETION_RIGHT = 4;			// 手指触摸向右方向
	private static final byte SCREEN_DIRETION_LEFT_DRAG = 5;			// 手指触摸向左方向滑动后释放
	private static final byte SCREEN_DIRETION_RIGHT_DRAG = 6;		// 手指触摸向右方向滑动后释放
	private static final byte SCREEN_DIRETION_UP = 7;				// 手指触摸向上方向
	private static final byte SCREEN_DIRETION_DOWN = 8;				// 手指触摸向下方向
	private static final byte SCREEN_DIRETION_HORIZONTAL_ZOOM = 9;	// 手指水平放大和缩小
	private static final byte SCREEN_DIRETION_VERTICAL_ZOOM = 10;	// 手指垂直放大和缩小
	/**
	 * Together with mScreenDragOffset this describes one pending move. SendUpdateEcgGraphMsg posts
	 * only when this is not NONE, and myHandler resets it to NONE after applying the move.
	 */
	private byte mScreenDiretion;
	/**
	 * Used in ConvertEcgData2DisplayData as a count of display samples to shift by. Touch handlers
	 * fill it with a pixel distance, while TimerThread fills it with m_EcgPlayerStep or the
	 * samples left before the end.
	 */
	private float mScreenDragOffset;
	
	/**
	 * Message id for "recompute the window from mScreenDiretion/mScreenDragOffset", handled by
	 * myHandler on the main thread.
	 */
	private static final int UNDPATE_ECG_MSG_ID = 0;	// 更新显示心电图消息ID
	
	/**
	 * Display size read once in onCreate; it seeds mRect and is copied into
	 * mDrawEcgGraph.mLcdHeight/mLcdWidth by voDrawGraph.
	 */
	private int LCD_HEIGHT;
	private int LCD_WIDTH;
	
	private SurfaceView sfv;
	private SurfaceHolder sfh;
	/**
	 * Non-null only between lockCanvas in StartDrawEcgHandle and unlockCanvasAndPost in
	 * DisplayEcgThread. TimerThread reads it to tell whether a frame is being drawn and, if so,
	 * holds back its update message.
	 */
	private Canvas canvas;
	private ProgressDialog progressBar;
	private ComEcgClass mComEcgClass;
	/**
	 * Whole-screen rectangle, used as the area to lock, as the grid bounds and as the lower clamp
	 * for every trace Y coordinate.
	 */
	private Rect mRect = new Rect();
	/**
	 * Trace paint, configured once when DisplayEcgThread starts and used for every segment
	 * DrawEcgWave draws.
	 */
	private Paint mPaint = new Paint();
	/**
	 * Four floats per lead (start x, start y, end x, end y), so one drawLines call in DrawEcgWave
	 * draws one segment for every lead; sized in voDrawGraph.
	 */
	float[] mMultiLeadEcgPointBuf;
	/**
	 * Pixels per millimetre for the screen DPI, from CommonClass; when it is not positive,
	 * GetDrawEcgGraphPara uses 1 instead.
	 */
	private int m1mmSpacePixNum;
	/**
	 * Raw recording; each byte is one unsigned sample (see slChangeToPositive). It is written back
	 * in onSaveInstanceState so a recreated activity can rebuild the whole display.
	 */
	private byte[] buffer;
	/**
	 * JSON form of the recording description; kept as a string so it can be saved in the instance
	 * state and parsed again.
	 */
	private String mstrEcgDataPro;
	private int lslDataLen;
	private EcgDataProFactory mEcgDataPro;
	private int mEcgDisplayBufLength;
	/**
	 * Stop flag for both worker threads. It is volatile because onDestroy sets it on the main
	 * thread while the loops in TimerThread and DisplayEcgThread poll it.
	 */
	private volatile boolean mbRetrunThread = false;
	/**
	 * Hand-off between the main thread and DisplayEcgThread. Callers set it after a new window has
	 * been computed, and the drawing thread clears it once that frame is posted or the canvas
	 * could not be locked.
	 */
	private boolean mbEnableDrawEcg = false;	// 设置刷新屏幕函数，true:绘制心电数据，false：默认值（刷新心电数据线程需要）
	
	private int lslecgId = -1;
	/**
	 * Holds the copy made by slDrawGraph; null until that method succeeds.
	 */
	private int[] lpslDataBuf = null;
	/**
	 * Set by GetEcgTimeString; DrawEcgPieceTime tests it before drawing the time.
	 */
	private boolean mbEnableDisplayTime = false;	// 设置心电显示时间（默认false，不显示）
	
	/**
	 * Created in voDrawGraph or surfaceCreated but started only in surfaceCreated, once a surface
	 * exists to draw on.
	 */
	private DisplayEcgThread mDisplayEcgThread;
	/**
	 * Created in onCreate and started lazily by the first drag or by surfaceCreated. Each start
	 * site checks isAlive first, because a Java Thread may be started only once.
	 */
	private TimerThread mTimerThread;
	
	/**
	 * Sleep in milliseconds for each idle loop of both worker threads.
	 */
	static final int THREAD_TIMER_VALUE = 10;
	/**
	 * TimerThread ticks a finger must rest before a drag redraws. More than 20 ticks of at least
	 * 10 ms each means roughly 210 ms or more of holding still.
	 */
	static final int CNT_UPDATE_ECG = (20);
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Touch mode: DRAG from ACTION_DOWN, ZOOM when a second finger lands more than 10 px away,
	 * NONE after the finger lifts. TimerThread only counts rest ticks in DRAG.
	 */
	private int mMode = NONE;
	/**
	 * Marks that the current drag already reset mTouchCnt, so only the first MOVE or UP of a
	 * gesture clears the counter.
	 */
	private int mBakMode = NONE;
	/**
	 * Anchor for measuring horizontal drag distance. It is set on ACTION_DOWN and moved to
	 * mBakPoint each time myHandler applies a move, so a long drag scrolls in steps.
	 */
	private PointF prev = new PointF();
	/**
	 * Latest touch position, written on every touch event and read by TimerThread to decide
	 * whether the finger is resting.
	 */
	private PointF mCurrPoint = new PointF();
	/**
	 * Position at the last accepted horizontal move; TimerThread counts rest ticks while the
	 * finger stays within one 200 ms grid span of it.
	 */
	private PointF mBakPoint = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;
	/**
	 * Rest-tick counter shared between the touch handler (which resets it) and TimerThread (which
	 * increments and resets it).
	 */
	private int mTouchCnt;
	
	MenuItemData mMenuItemData1;
	MenuItemData mMenuItemData2;
	/**
	 * Full-screen popup holding the menu grid; showMenuWindow toggles it.
	 */
	private PopupWindow mPopupWindow;
	private GridViewAdapter mGridViewAdapter;
	private View mMenuView;
	private GridView mMenuGrid;
	private boolean mIsMore = true;
	/**
	 * Grid position that reloads the first menu item set before the dialog for its id is shown.
	 */
	private final int ITEM_MORE = 11;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy only when non-null.
	 */
	EcgPlayerServiceReceiver receiver;
	
	/**
	 * Start index restored from saved state; -1 means none. voDrawGraph consumes it and sets it
	 * back to -1.
	 */
	private int mslCurrDisplayEcgDataIndex = -1;
	
	/**
	 * Display settings restored from the saved state; voDrawGraph uses them only when
	 * mScreenChange is true.
	 */
	int mDisplayEcgVoltageGain;
	int mDisplayEcgTimeSpeed;
	int mDisplayEcgVoltageZoom;
	int mDisplayEcgLeadOrder;
	
	/**
	 * Extra key under which a broadcast carries new sample bytes for EcgPlayerServiceReceiver.
	 */
	private static final String GET_ECG_DATA = "EcgData";
	private static final String CURRENT_DISPLAY_ECG_DATA_INDEX = "EcgDataIndex";
	private static final String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN = "EcgParaVoltageGain";	
	private static final String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM = "EcgParaVoltageZoom";
	private static final String CURRENT_DISPLAY_ECG_PARA_TIME_SPEED = "EcgParaTimeSpeed";
	private static final String CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER = "EcgParaLeadOrder";
	
	// 菜单
	private static final int MENU_ID_VOLTAGE_GAIN = 0;
	/**
	 * onItemClick passes the adapter's item id to showDialog, so these values are what
	 * onCreateDialog switches on.
	 */
	private static final int MENU_ID_SPEED = 1;
	private static final int MENU_ID_ZOOM = 2;
	private static final int MENU_ID_ABOUT = 3;
	// 电压增益
	boolean mbVoltageGainChanged = false;
	/**
	 * -1 means no radio button chosen since the dialog last closed. The OK handler applies a value
	 * only when it is not negative and differs from the current one, then resets it to -1.
	 */
	private int mCurrentSelectVoltageGain = -1;		// 当前选择电压增益
	RadioGroup voltageGainRadioGroup;
	// 速度
	boolean mbTimeSpeedChanged = false;
	private int mCurrentSelectTimeSpeed = -1;		// 当前选择滚动速度增益
	RadioGroup timeSpeedRadioGroup;
	// 缩放
	boolean mbVoltageZoomChanged = false;
	private int mCurrentSelectVoltageZoom = -1;		// 当前选择缩放增益
	RadioGroup voltageZoomRadioGroup;
	// 导联序列
	boolean mbLeadOrderChanged = false;
	private int mCurrentSelectLeadOrder = -1;		// 设置的导联顺序
	RadioGroup leadOrderRadioGroup;
	
	/**
	 * Playback hand-off: DisplayEcgThread sets it after posting a frame, and TimerThread clears it
	 * and schedules the next step, so frames and steps alternate.
	 */
	private boolean m_bEcgPlayerStatus = false;
	/**
	 * Samples advanced per playback step; for example, at a 250 Hz sample rate 10 samples are 40
	 * ms of signal.
	 */
	private int m_EcgPlayerStep = 10;
	
	boolean mDebugEcgBaseLine = true;

	/**
	 * True when the activity is rebuilt from saved state, so voDrawGraph restores gain, speed,
	 * zoom, lead order and position instead of using defaults.
	 */
	boolean mScreenChange = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initPopMenu and voDrawGraph look up views in it.
        super.onCreate(savedInstanceState);
        
        if (ENABLE_DEBUG)
        	Log.i(TAG, "+++ ON CREATE +++");
        
        setContentView(R.layout.ecggraph);
        
        // 初始化菜单
        initPopMenu();
        
        // Cleared before any worker thread exists so that their loops run.
        mbRetrunThread = false;
        
        // 获取以1mm所占像素点数（参数：DPI）
        DisplayMetrics dm = new DisplayMetrics();
        // Density DPI is the input for converting millimetres of ECG grid into pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        m1mmSpacePixNum = CommonClass.get1mmSpacePixNum(dm.densityDpi);
        
        // Screen size at creation time; it fixes the drawing rectangle and every per-screen sample
        // count derived from it.
        LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
        LCD_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
        // 预设屏幕起始坐标和终点坐标
        mRect.left = 0;
        mRect.top = 0;
        mRect.right = LCD_WIDTH;
        mRect.bottom = LCD_HEIGHT;
        
        // 重置各个变量参数
		mScreenDiretion = SCREEN_DIRETION_NONE;
		mScreenDragOffset = 0;
		mTouchCnt = 0;
		
		if (ENABLE_DEBUG) {
			Log.i(TAG, "LCD_HEIGHT = " + String.valueOf(LCD_HEIGHT) + ", LCD_WIDTH = " + String.valueOf(LCD_WIDTH));
		}
		
		// Only created here; a Thread started now would have no drawing state to act on, so
		// starting waits for touch or surfaceCreated.
		mTimerThread = new TimerThread();
        
        // First launch reads the bytes and JSON from the starting intent, under the same keys
        // onSaveInstanceState writes.
        if (savedInstanceState == null) {
	        Bundle bundle = getIntent().getExtras();
	        buffer = bundle.getByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
	        mstrEcgDataPro = bundle.getString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro");
			mScreenChange = false;
        } else {
        	buffer = savedInstanceState.getByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
        	mstrEcgDataPro = savedInstanceState.getString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro");
    		mslCurrDisplayEcgDataIndex = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_DATA_INDEX);
    		mScreenChange = true;
    		// 恢复之前的电压增益值，滚动速度，缩放以及导联顺序
    		mDisplayEcgVoltageGain = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN);
    		mDisplayEcgVoltageZoom = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM);
    		mDisplayEcgTimeSpeed = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_TIME_SPEED);
    		mDisplayEcgLeadOrder = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER);
        }
		// Registered before the validity check, so the receiver exists even when the data is
		// rejected; onDestroy unregisters it in either case.
		registerBroadcast();
		Gson gson = new Gson();
		// Gson maps the JSON fields onto EcgDataProFactory, whose getters supply sample rate, lead
		// count, gains and ADC range to every later calculation.
		mEcgDataPro = gson.fromJson(mstrEcgDataPro, EcgDataProFactory.class);
		// Rejected data shows a toast and finishes without a progress dialog or any drawing state.
		if (!mEcgDataPro.checkAllIsValid()) {
			Utils.Toast(this, "数据异常，无法显示");
        	finish();
		} else {
			// This dialog stays up until DisplayEcgThread posts the first frame, or until
			// voDrawGraph catches an exception.
			progressBar = new ProgressDialog(this);
			progressBar.setTitle(R.string.EcgGraphPDTitle);
			progressBar.setMessage(getResources().getString(R.string.EcgGraphPDMessage));
			progressBar.show();
			// Builds the drawing state; the first frame appears only after the SurfaceView reports
			// surfaceCreated.
			voDrawGraph();
		}		
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		// Raw bytes and JSON are saved so onCreate can rebuild everything from the bundle alone.
		outState.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", buffer);
		outState.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", mstrEcgDataPro);
		// If voDrawGraph failed or buffer was null, mComEcgClass is still null here, so the display
		// state is saved only when it exists.
		if (mComEcgClass != null) {
			// Saving the window start and the current gain, speed, zoom and lead order lets the
			// rebuilt screen resume where it was.
			outState.putInt(CURRENT_DISPLAY_ECG_DATA_INDEX, mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex);
			// 保存当前的电压增益值，滚动速度，缩放以及导联顺序
			outState.putInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN, mComEcgClass.mDrawEcgPara.mVoltageVal);
			outState.putInt(CURRENT_DISPLAY_ECG_PARA_TIME_SPEED, mComEcgClass.mDrawEcgPara.mTimeSpeed);
			outState.putInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM, mComEcgClass.mDrawEcgPara.mVoltageZoom);
			outState.putInt(CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER, mComEcgClass.mDrawEcgPara.mDisplayLeadOrder);
		}
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
	public void closeOptionsMenu() {
		super.closeOptionsMenu();
	}
    
    /**
     * Replaces the system options panel with the popup grid; returning false keeps the system menu
     * from opening.
     */
    @Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showMenuWindow();
    	return false;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// One placeholder item is added so the options menu has content to open, which is how the
    	// menu key reaches onMenuOpened.
    	menu.add("menu");		
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
    	if (ENABLE_DEBUG) Log.i(TAG, "onDestroy()");

    	// Setting the stop flag ends both worker loops at their next check; the threads are not
    	// joined here.
    	mbRetrunThread = true;
    	// 已注册广播接收器时才注销
    	if (receiver != null) {
    		unregisterReceiver(receiver);
    	}
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	if (ENABLE_DEBUG) Log.i(TAG, "onPause()");
    	
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	if (ENABLE_DEBUG) Log.i(TAG, "onResume()");
    	
    	super.onResume();
    }
    
    @Override
    protected void onStart() {
    	if (ENABLE_DEBUG) Log.i(TAG, "onStart()");
    	
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	if (ENABLE_DEBUG) Log.i(TAG, "onStop()");
    	
    	super.onStop();
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Recorded on every event, including ones that change no mode, so TimerThread always
		// compares against the latest finger position.
		mCurrPoint.set(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (ENABLE_DEBUG) Log.i(TAG, "MotionEvent.ACTION_DOWN");			
	            // A new touch starts a drag and drops any move still pending from the previous
	            // gesture.
	            mMode = DRAG;
	            mBakMode = NONE;
	            mScreenDiretion = SCREEN_DIRETION_NONE;
	            mScreenDragOffset = 0;
	            prev.set(event.getX(), event.getY());
	            break;
			case MotionEvent.ACTION_MOVE:
				if (ENABLE_DEBUG) Log.i(TAG, "MotionEvent.ACTION_MOVE");
				// Horizontal moves count only after passing one 200 ms grid span: with us1mmPixNum
				// 7, us200mSPixNum is 7×2×5 = 70 px, so the finger must travel at least 70 px from
				// prev. MOVE never posts a redraw itself; TimerThread posts one after the finger
				// rests.
				if (DRAG == mMode) {
					if (NONE == mBakMode) {
						mBakMode = mMode;
						mTouchCnt = 0;
					}
	        		// Started here on demand so drag rest counting works even if the surface
	        		// callback has not run yet.
	        		if (!mTimerThread.isAlive()) {
	        			mTimerThread.start();
	        		}
	        		
					// Finger moved left: LEFT_DRAG later adds the offset to the start index,
					// showing later data.
					if ((event.getX() + mComEcgClass.mEcgGridPix.us200mSPixNum) <= prev.x) {	// 向左移动页面
						mScreenDiretion = SCREEN_DIRETION_LEFT_DRAG;
						mScreenDragOffset = prev.x - event.getX();
						mBakPoint.set(event.getX(), event.getY());
					} else if (event.getX() >= (prev.x + mComEcgClass.mEcgGridPix.us200mSPixNum)) {	// 向右移动页面
						mScreenDiretion = SCREEN_DIRETION_RIGHT_DRAG;
						mScreenDragOffset = event.getX() - prev.x;
						mBakPoint.set(event.getX(), event.getY());
					} else {		// 向上/向下移动页面（按住不动时进入该Case）
						mScreenDiretion = SCREEN_DIRETION_NONE;
						mScreenDragOffset = 0;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (ENABLE_DEBUG) Log.i(TAG, "MotionEvent.ACTION_UP");
				// On lift the same classification is repeated on the final position, so a quick
				// flick that TimerThread never saw at rest is still applied.
				if (DRAG == mMode) {
					if (NONE == mBakMode) {
						mBakMode = mMode;
						mTouchCnt = 0;
					}
	        		if (!mTimerThread.isAlive()) {
	        			mTimerThread.start();
	        		}
					// Same thresholds as in ACTION_MOVE, measured from prev.
					if ((event.getX() + mComEcgClass.mEcgGridPix.us200mSPixNum) <= prev.x) {	// 向左移动页面
						mScreenDiretion = SCREEN_DIRETION_LEFT_DRAG;
						mScreenDragOffset = prev.x - event.getX();
						mBakPoint.set(event.getX(), event.getY());
					} else if (event.getX() >= (prev.x + mComEcgClass.mEcgGridPix.us200mSPixNum)) {	// 向右移动页面
						mScreenDiretion = SCREEN_DIRETION_RIGHT_DRAG;
						mScreenDragOffset = event.getX() - prev.x;
						mBakPoint.set(event.getX(), event.getY());
					} else {		// 向上/向下移动页面
						mScreenDiretion = SCREEN_DIRETION_NONE;
						mScreenDragOffset = 0;
					}
				}
				// Mode and counter are cleared before the message is sent, so TimerThread stops
				// counting for this gesture; the posted move is applied on the main thread
				// afterwards.
				mMode = NONE;
				mBakMode = NONE;
				mTouchCnt = 0;
	        	// 触摸停止
	        	SendUpdateEcgGraphMsg();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (ENABLE_DEBUG) Log.i(TAG, "MotionEvent.ACTION_POINTER_DOWN");
				// A second finger more than 10 px from the first switches to ZOOM; while in ZOOM,
				// MOVE and UP skip the drag classification.
				if (spacing(event) > 10f) {
					mMode = ZOOM;
				}
				break;
			default:
				break;
		}
		// The event is still passed to the Activity's default handling after the state above is
		// updated.
		return super.onTouchEvent(event);
	}

	/**
	 * Writes the average of pointers 0 and 1 into point; the event must carry at least two
	 * pointers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Distance between the first two pointers; it is called on ACTION_POINTER_DOWN, when a second
	 * pointer exists.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private void CheckView() {
    }
    
	private void minZoom() {
	}
	
    private void center() {
        center(true, true);
    }
    
    protected void center(boolean horizontal, boolean vertical) {
    }
    
    /**
     * Posts the redraw request to myHandler; Handler.sendMessage may be called from TimerThread,
     * and the window is then recomputed on the main thread.
     */
    private void SendUpdateEcgGraphMsg() {
    	if (mScreenDiretion != SCREEN_DIRETION_NONE) {
        	// This is a non-zero test, so a direction with a zero offset posts nothing.
        	if (0 < mScreenDragOffset || 0 > mScreenDragOffset) {
        		Message msg = new Message();
        		msg.what = UNDPATE_ECG_MSG_ID;
        		myHandler.sendMessage(msg);
        		if (ENABLE_DEBUG) Log.i(TAG, ":: Thread Send Msg");
        	}
    	}
    }
    
    /**
     * Builds the grid menu from a string array and a level-list drawable, and wraps it in a
     * full-screen focusable popup. Being focusable lets the grid receive the menu key.
     */
    private void initPopMenu() {
    	String[] menu_name_array1 = getResources().getStringArray(R.array.menu_item_name_array1);
        LevelListDrawable levelListDrawable1 = (LevelListDrawable) getResources().getDrawable(R.drawable.menu_image_ecg_graph_list);

    	mMenuItemData1 = new MenuItemData(levelListDrawable1, menu_name_array1, menu_name_array1.length);
        
        // Inflated once here; showMenuWindow reuses the same view and popup.
        mMenuView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu, null);

        mMenuGrid = (GridView) mMenuView.findViewById(R.id.menuGridChange);
                
        mGridViewAdapter = new GridViewAdapter(this, mMenuItemData1);
        mMenuGrid.setAdapter(mGridViewAdapter);
        mMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every click ends in showDialog with the item id; ITEM_MORE additionally reloads
				// the first item set first.
				switch (position) {
					case ITEM_MORE:
		                mGridViewAdapter.refreshData(mMenuItemData1);
		                mIsMore = true;
		                mMenuGrid.invalidate();
						break;
				}

				// Managed dialogs are created once per id through onCreateDialog and then reused,
				// so the radio listeners and buttons below are built a single time.
				showDialog((int)id);
			}
		});
        
        // The menu key inside the open popup toggles it off; returning false lets the key continue
        // to other handlers.
        mMenuGrid.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
						showMenuWindow();
						break;
				}
				return false;
			}
		});

        // Full-screen size with a translucent ColorDrawable background.
        mPopupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Ids without a case return null, so showDialog has no dialog to show for them.
    	AlertDialog dialog = null;
    	AlertDialog.Builder builderMenu = new AlertDialog.Builder(this);
    	View textView;
    	
    	switch (id) {
    		// Voltage gain dialog: the radio choice is only remembered until OK or Cancel.
    		case MENU_ID_VOLTAGE_GAIN:
				textView = LayoutInflater.from(this).inflate(R.layout.ecg_voltage_gain, null);
				voltageGainRadioGroup = (RadioGroup)textView.findViewById(R.id.RadioGroupVoltageGain);
				
				// Maps each radio id to a ComEcgClass gain constant; unknown ids leave the pending
				// choice unchanged.
				voltageGainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.RadioBtn_5_mm_mV:
								mCurrentSelectVoltageGain = mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_5mm;
								break;
							case R.id.RadioBtn_10_mm_mV:
								mCurrentSelectVoltageGain = mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_10mm;
								break;
							case R.id.RadioBtn_20_mm_mV:
								mCurrentSelectVoltageGain = mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_20mm;
								break;
							default:
								break;
						}
					}
				});
				
				builderMenu.setView(textView);
				// OK applies a changed gain while keeping the current speed and zoom.
				// SCREEN_CHANGED then keeps the start index but refits and rescales the window,
				// and the flag asks DisplayEcgThread to draw it.
				builderMenu.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 这里设置当前显示的电压增益选择值
						if ((mCurrentSelectVoltageGain >= 0) &&
								(mCurrentSelectVoltageGain != mComEcgClass.mDrawEcgPara.mVoltageVal)) {
							mbVoltageGainChanged = true;	// 电压增益值有变化
							GetDrawEcgGraphPara(mCurrentSelectVoltageGain,
									mComEcgClass.mDrawEcgPara.mTimeSpeed,
									mComEcgClass.mDrawEcgPara.mVoltageZoom);
							// Both flags true: the X spacing and every Y value are recomputed for
							// the new scale.
							ConvertEcgData2DisplayData(SCREEN_DIRETION_SCREEN_CHANGED, true, true);				
							mbEnableDrawEcg = true;
						}
						mCurrentSelectVoltageGain = -1;
					}
				});
				// Cancel discards the pending choice without touching the display.
				builderMenu.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mbVoltageGainChanged = false;
						mCurrentSelectVoltageGain = -1;
					}
				});
				
				dialog = builderMenu.create();
    			break;
    		// Time speed dialog, built the same way. A new speed changes the pixels per sample and
    		// so how many samples fit on one screen.
    		case MENU_ID_SPEED:
    			textView = LayoutInflater.from(this).inflate(R.layout.ecg_time_speed, null);
    			timeSpeedRadioGroup = (RadioGroup) textView.findViewById(R.id.RadioGroupTimeSpeed);
				timeSpeedRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								switch (checkedId) {
								case R.id.RadioBtn_12_5_mm_S:
									mCurrentSelectTimeSpeed = mComEcgClass.mEcgTimeSpeed.TIME_SPEED_12_5mm;
									break;
								case R.id.RadioBtn_25_mm_S:
									mCurrentSelectTimeSpeed = mComEcgClass.mEcgTimeSpeed.TIME_SPEED_25mm;
									break;
								case R.id.RadioBtn_50_mm_S:
									mCurrentSelectTimeSpeed = mComEcgClass.mEcgTimeSpeed.TIME_SPEED_50mm;
									break;
								default:
									break;
								}
							}
						});
				
				builderMenu.setView(textView);
				// OK keeps gain and zoom and applies the new speed only when it differs from the
				// current one.
				builderMenu.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 这里设置当前显示的滚动速度选择值
						if ((mCurrentSelectTimeSpeed >= 0) &&
								(mCurrentSelectTimeSpeed != mComEcgClass.mDrawEcgPara.mTimeSpeed)) {
							mbTimeSpeedChanged = true;		// 扫描速度变化
							GetDrawEcgGraphPara(mComEcgClass.mDrawEcgPara.mVoltageVal,
									mCurrentSelectTimeSpeed,
									mComEcgClass.mDrawEcgPara.mVoltageZoom);
							ConvertEcgData2DisplayData(SCREEN_DIRETION_SCREEN_CHANGED, true, true);				
							mbEnableDrawEcg = true;
						}
						mCurrentSelectTimeSpeed = -1;
					}
				});
				builderMenu.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mbTimeSpeedChanged = false;
						mCurrentSelectTimeSpeed = -1;
					}
				});
				
				dialog = builderMenu.create();
    			break;
    		// Amplitude zoom dialog, offering nine zoom constants; GetDrawEcgGraphPara turns the
    		// chosen constant into a multiplier.
    		case MENU_ID_ZOOM:
    			textView = LayoutInflater.from(this).inflate(R.layout.ecg_voltage_zoom, null);
				voltageZoomRadioGroup = (RadioGroup) textView.findViewById(R.id.RadioGroupVoltageZoom);
				voltageZoomRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								switch (checkedId) {
									case R.id.RadioBtn_Zoom_30:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_30;
										break;
									case R.id.RadioBtn_Zoom_50:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_50;
										break;
									case R.id.RadioBtn_Zoom_75:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_75;
										break;
									case R.id.RadioBtn_Zoom_100:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_100;
										break;
									case R.id.RadioBtn_Zoom_125:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_125;
										break;
									case R.id.RadioBtn_Zoom_150:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_150;
										break;
									case R.id.RadioBtn_Zoom_200:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_200;
										break;
									case R.id.RadioBtn_Zoom_250:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_250;
										break;
									case R.id.RadioBtn_Zoom_300:
										mCurrentSelectVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_300;
										break;
									default:
										break;
								}
							}
						});
				
				builderMenu.setView(textView);
				// OK keeps gain and speed and recomputes the window with the new zoom.
				builderMenu.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 这里设置当前显示的缩放值
						if ((mCurrentSelectVoltageZoom >= 0) &&
								(mCurrentSelectVoltageZoom != mComEcgClass.mDrawEcgPara.mVoltageZoom)) {
							mbVoltageZoomChanged = true;
							GetDrawEcgGraphPara(mComEcgClass.mDrawEcgPara.mVoltageVal, mComEcgClass.mDrawEcgPara.mTimeSpeed, mCurrentSelectVoltageZoom);
							ConvertEcgData2DisplayData(SCREEN_DIRETION_SCREEN_CHANGED, true, true);
							mbEnableDrawEcg = true;
						}
						mCurrentSelectVoltageZoom = -1;
					}
				});
				builderMenu.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mbVoltageZoomChanged = false;
						mCurrentSelectVoltageZoom = -1;
					}
				});
				
				dialog = builderMenu.create();				
    			break;
    			
    		// Information dialog with a single OK button that does nothing beyond closing.
    		case MENU_ID_ABOUT:
				builderMenu.setTitle(R.string.EcgAbout);
				builderMenu.setMessage(R.string.AboutMsg);
				builderMenu.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				
				dialog = builderMenu.create();
    			break;
    	}
    	
    	return dialog;
    }
    
    private void showMenuWindow() {
		// Acts as a toggle; before showing, the grid is reset to the first item set so the popup
		// always opens on it.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
	        // 设置第一排Menu内容
	        mGridViewAdapter.refreshData(mMenuItemData1);
			mPopupWindow.showAtLocation((View) findViewById(R.id.EcgGraphRelativeLayout),
					Gravity.TOP, 0, 0);
		}
	}
    
    // 注册一个Broadcast用于接收心电数据
	private void registerBroadcast() {
        // Listens for the action that carries live sample bytes.
        receiver = new EcgPlayerServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hw.CommMsgIdClass.Broadcast.Action");
        // From API level TIRAMISU the flag overload exists; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
	}
    
	private void sendBroadcastMsg(String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	/**
	 * Absolute difference of two floats, |data1 − data2|; for example, abs(3, 10) = 7.
	 */
	private float abs(float data1, float data2) {
		if (data1 >= data2) {
			return data1 - data2;
		} else {
			return data2 - data1;
		}
	}
	
	/**
	 * Shell sort, ascending and in place, over the first usLen entries only; later entries are
	 * untouched. Gaps halve from usLen/2, for example 10 → 5, 2, 1. A length of 0 or 1 gives an
	 * initial gap of 0, so nothing runs.
	 */
	private void voSort32Bit(int voDataBuf[], int usLen) {
		// 希尔排序，按从小到大排列
		int i, j, x;
	    int usSort3ShellStep = (usLen) / 2;        // 初始步长
	    int lusLen = usLen;
	    
	    for ( ; usSort3ShellStep >= 1; usSort3ShellStep /= 2) {		// 缩小增量循环 
	        for (i = usSort3ShellStep; i < lusLen; i++) {      
	            x = voDataBuf[i];
	            // Insertion step over elements one gap apart: larger values shift up by the gap
	            // until x's slot is found.
	            for (j = i - usSort3ShellStep; (j >= 0) && (x < voDataBuf[j]); ) {
	                voDataBuf[j + usSort3ShellStep] = voDataBuf[j];
	                j -= usSort3ShellStep;
	            }
	            voDataBuf[j + usSort3ShellStep] = x;     // 插入正确的位置
	        }
	    }
	}
	
	/**
	 * Back is consumed and replaced by a confirmation dialog; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		
		// Returning true stops the default back handling from finishing the activity immediately.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showBackDialog(getResources().getString(R.string.QuestExit));
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		
		return bReturn;
	}
	
	/**
	 * Confirmation dialog whose OK button finishes the activity through myHandler rather than
	 * directly.
	 */
	private void showBackDialog(String msgStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Notify).setMessage(msgStr)
				.setPositiveButton(R.string.OK, new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// 通知主线程结束
				Message msgFinish = new Message();
				// Finishing goes through the handler queue, so it runs after any update messages
				// already posted.
				msgFinish.what = ACTIVITY_FINISH_MSG_ID;
				myHandler.sendMessage(msgFinish);
			}
		}).setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/** 定义一个更新主界面有关数据的Handler对象 **/
	private Handler myHandler = new Handler() {
		// Created on the main thread when the activity is constructed, so it runs on the main
		// looper. That makes it the single place where TimerThread's and touch requests change the
		// display window.
		@Override
		public void handleMessage(Message msg) {
			if (ENABLE_DEBUG) Log.i(TAG, ":: handlerMessage");
			
			switch (msg.what) {
				case ACTIVITY_FINISH_MSG_ID:
					setResult(RESULT_OK);
		    		finish();
					break;
					
				case UNDPATE_ECG_MSG_ID:
					// The offset is checked again because both a lift and TimerThread can post for
					// the same move. The first message applies it and zeroes the offset, so later
					// duplicates do nothing.
					if (0 < mScreenDragOffset || 0 > mScreenDragOffset) {
						// speedChanded is true so the window switch runs for the drag directions;
						// the Y values are then recomputed because the window changed.
						ConvertEcgData2DisplayData(mScreenDiretion, true, false);				
						mbEnableDrawEcg = true;
			    		if (ENABLE_DEBUG) Log.i(TAG, ":: case UNDPATE_ECG_MSG_ID");
						
						// 重置各个变量参数
						mScreenDiretion = SCREEN_DIRETION_NONE;
						mScreenDragOffset = 0;
			    		// The anchor moves to where the accepted move ended, so a continued drag
			    		// measures its next step from there.
			    		prev.set(mBakPoint);
					}
					break;
			}
		}
	};
	
	/**
	 * Builds every ComEcgClass sub-object, loads sample data and scale parameters, and prepares
	 * the first window. The order matters: parameters before the point-buffer sizing, baselines
	 * before the first ConvertEcgData2DisplayData call.
	 */
	private void voDrawGraph() {
		try {
			// With no bytes the code skips everything below and offers the exit dialog instead.
			if (buffer != null) {
				// The sub-objects are inner classes, so each is created through the mComEcgClass
				// instance.
				mComEcgClass = new ComEcgClass();
				mComEcgClass.mDrawEcgGraph = mComEcgClass.new DRAW_ECG_GRAPH();
				mComEcgClass.mDrawEcgPara = mComEcgClass.new DRAW_ECG_GRAPH_PARA();
				mComEcgClass.mEcgDataPro = mComEcgClass.new DRAW_ECG_DATA_PRO();
				mComEcgClass.mEcgGridPix = mComEcgClass.new ECG_GRID_PIX();
				mComEcgClass.mEcgHardwarePara = mComEcgClass.new ECG_HARD_WARE_PARA();
				mComEcgClass.mEcgSoftWaraPara = mComEcgClass.new ECG_SOFT_WARE_PARA();
				mComEcgClass.mEcgTimeSpeed = mComEcgClass.new ECG_TIME_SPEED();
				mComEcgClass.mEcgVolPPZoom = mComEcgClass.new VOLTAGE_PP_ZOOM();
				mComEcgClass.mEcgVoltageValue = mComEcgClass.new ECG_VOLTAGE_VALUE();
				mComEcgClass.mDisplayEcgData = mComEcgClass.new DISPLAY_ECG_DATA();
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate = mComEcgClass.new ECG_DISPLAY_COORDINATE();
				mComEcgClass.mEcgTimeIndex = mComEcgClass.new ECG_PIECE_HEAD_TIME();
				mComEcgClass.mEcgPieceHead = mComEcgClass.new ECG_PIECE_HEAD();
				mComEcgClass.mEcgPieceHead.aucDateTime = new int[6];
				
				// Recording shape from the JSON description; record and display use the same lead
				// count and sample rate.
				mComEcgClass.mDrawEcgGraph.mLcdHeight = mRect.bottom - mRect.top;
				mComEcgClass.mDrawEcgGraph.mLcdWidth = mRect.right - mRect.left;
				mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum = mEcgDataPro.getLeadsCount();
				mComEcgClass.mDrawEcgGraph.mRecordSampleFreq = mEcgDataPro.getSampleRate();
				mComEcgClass.mDrawEcgGraph.mEcgHeadLen = 0;
				mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum = mEcgDataPro.getLeadsCount();
				mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds = mEcgDataPro.getInterval();
				mComEcgClass.mDrawEcgGraph.mMaxSampleValue = mEcgDataPro.getAdcMaxSampleVal();
				mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq = mEcgDataPro.getSampleRate();
				// Samples per lead per piece; for example, a 250 Hz rate with a 10-unit interval
				// gives 2500.
				mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq * mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
				mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen + mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen;
				mComEcgClass.mDrawEcgGraph.aslMaxSampleValue = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslMaxSampleValueTmp = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslMinSampleValue = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslMinSampleValueTmp = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslNextSampleValue = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslBaseLine = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslGrapY = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslOldGrapY = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.astrLeadName = new String[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				// Record and display rates both come from getSampleRate, so this ratio is 1 for a
				// non-zero rate.
				mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display = mComEcgClass.mDrawEcgGraph.mRecordSampleFreq / mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq;
				mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordSampleFreq * mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen + mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen;
				// Four floats per lead, one line segment each, for DrawEcgWave.
				mMultiLeadEcgPointBuf = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum * 4];
				mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				mComEcgClass.mDisplayEcgData.aCurrCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
				for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
					mComEcgClass.mDisplayEcgData.aCurrCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
				}
				
				// The whole byte array is treated as one piece, overriding the lengths computed
				// from rate and interval above.
				int length = buffer.length;
				mComEcgClass.mDrawEcgGraph.mPieceNum = 1;
				mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = length;
				mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = length;
				// Total slots per lead: bytes × pieces × 2 × 4, for example 5000 bytes → 40000.
				// The spare room after the initial samples is where EcgPlayerServiceReceiver
				// appends live data before wrapping.
				mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mPieceNum * 2 * 4;
				mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mPieceNum * 2 * 4;
				lslDataLen = length;
				mComEcgClass.mDrawEcgGraph.aslEcgDataBuf = new int[length];
				mComEcgClass.mDrawEcgGraph.mDisplayBufIndex = 0;
				mComEcgClass.mDrawEcgGraph.mFirstDisplayBufIndex = 0;
				mComEcgClass.mDrawEcgGraph.mSecondDisplayBufIndex = 0;
				// One row per lead, but only row 0 is filled below and by the receiver; other
				// leads stay at 0.
				mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen];
				mComEcgClass.mDrawEcgGraph.mbFirstDisplayBufValid = true;
				mComEcgClass.mDrawEcgGraph.mbSecondDisplayBufValid = false;
				
				// 按导联数和采样率比例抽取第一导联数据
				int j = 0;
				// j is the write position in the lead-0 row, i the read position in the byte
				// array.
				int i = 0;
				mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
				// Takes every (lead count × rate ratio)-th byte. With one lead and ratio 1 that is
				// every byte; with two interleaved leads it keeps every second byte, which is lead
				// 0.
				while (i < length) {
					mComEcgClass.mDrawEcgGraph.aslEcgDataBuf[mComEcgClass.mDrawEcgGraph.mslEcgDataLen] = slChangeToPositive(buffer[i]);
					mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[0][j] = slChangeToPositive(buffer[i]);
					j++;
					// After the loop, mOneLeadDisplayDataLen is the number of stored samples and
					// mslCurrDisplayDataRecordIndex points one past the last, where received data
					// continues.
					i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display;
					mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
					mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex++;
				}
				
				// A rebuilt activity restores the saved gain, speed, zoom and lead order; a fresh
				// one takes 10mm/mV, 25mm/s, 100% and order 0.
				if (mScreenChange) {
					GetDrawEcgGraphPara(mDisplayEcgVoltageGain, mDisplayEcgTimeSpeed, mDisplayEcgVoltageZoom);
					mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = mDisplayEcgLeadOrder;
				} else {
					GetDrawEcgGraphPara();
					mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = 0;
				}
				// Single displayed lead: order slot 0 maps to lead 0, and its name is a blank so
				// no label text shows.
				mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0] = 0;
				mComEcgClass.mDrawEcgGraph.astrLeadName[0] = " ";
				
				// 按最慢扫描速度计算一屏最多显示的点数
				float lfoTmp1 = (float) (mComEcgClass.mEcgGridPix.us1SPixNum * 0.5) / mComEcgClass.mEcgDataPro.usSampleRate;
				// Skips allocation when the grid size or sample rate left the ratio at 0.
				if (0.0 < lfoTmp1) {
					// Screen width over pixels per sample, plus one: 1080 / 0.7 = 1542, so 1543
					// slots. Any faster speed needs fewer, so these slots hold every window
					// ConvertEcgData2DisplayData can produce.
					int lslScreenPointNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / lfoTmp1) + 1;
					// Number of slowest-speed screens the stored data covers, at least 1.
					mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen / lslScreenPointNum;
					if (mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt == 0) {
						mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = 1;
					}
					// Per-lead coordinate slots for one screen; ConvertEcgData2DisplayData
					// rewrites them for each window.
					mComEcgClass.mDisplayEcgData.aastrDisplayData = new ComEcgClass.ECG_DISPLAY_COORDINATE[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][lslScreenPointNum];
					for (int k = 0; k < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; k++) {
						for (j = 0; j < lslScreenPointNum; j++) {
							mComEcgClass.mDisplayEcgData.aastrDisplayData[k][j] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
						}
					}
				}
				
				// Same size as mRect, because both come from LCD_WIDTH and LCD_HEIGHT.
				mComEcgClass.mDrawEcgGraph.mLcdHeight = LCD_HEIGHT;
				mComEcgClass.mDrawEcgGraph.mLcdWidth = LCD_WIDTH;
				mComEcgClass.mDrawEcgGraph.mHalfLcdHeigth = mComEcgClass.mDrawEcgGraph.mLcdHeight / 2;
				mComEcgClass.mDrawEcgGraph.mEcgGraphHeith = mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
				// Vertical space per lead divided by the ADC maximum.
				mComEcgClass.mDrawEcgGraph.mDisplayGain = mComEcgClass.mDrawEcgGraph.mEcgGraphHeith / mComEcgClass.mDrawEcgGraph.mMaxSampleValue;
				
				Paint paint = new Paint();
				String tmpStr = "ABC";
				Rect tmpRect = new Rect();
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosX = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				paint.getTextBounds(tmpStr, 0, 1, tmpRect);
				mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosY = 2.0f;
				// mEraseWidth is used both as the label font size and as the gap above each trace
				// for its lead name, so it must be set before GetEcgGraphBaseLine uses it.
				mComEcgClass.mDrawEcgGraph.mEraseWidth = CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth, mComEcgClass.mDrawEcgGraph.mLcdHeight);
				mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos = mComEcgClass.mDrawEcgGraph.mEraseWidth / 2;
				paint.setTextSize(mComEcgClass.mDrawEcgGraph.mEraseWidth);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				// Label width; DrawLeadName redraws names only while the trace X is left of start
				// + this width.
				mComEcgClass.mDrawEcgGraph.mslMaxLeadNameLen = (int) paint.measureText(mComEcgClass.mDrawEcgGraph.astrLeadName[0]);
				mComEcgClass.mDrawEcgGraph.mPaintWidth = 2;
				
				// Trace centre lines must exist before ConvertEcgData2DisplayData, which offsets
				// every Y value from aslDisplayEcgPosition.
				GetEcgGraphBaseLine();
				GetEcgGraphPosition();
				
				// A saved start index resumes with SCREEN_CHANGED; otherwise INIT shows the first
				// screen from sample 0.
				if (mslCurrDisplayEcgDataIndex >= 0) {
					// 从上次显示的位置继续显示
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = mslCurrDisplayEcgDataIndex;
					mslCurrDisplayEcgDataIndex = -1;
					ConvertEcgData2DisplayData(SCREEN_DIRETION_SCREEN_CHANGED, true, true);
				} else {
					ConvertEcgData2DisplayData(SCREEN_DIRETION_INIT, true, true);
				}
				
				// Created but not started; surfaceCreated starts it.
				if (null == mDisplayEcgThread) {
					mDisplayEcgThread = new DisplayEcgThread();
				}
				if (ENABLE_DEBUG) Log.i(TAG, " :: mDisplayEcgThread = " + mDisplayEcgThread);
				
				// The surface callback starts drawing once the surface exists; before that,
				// lockCanvas would return null.
				sfv = (SurfaceView) findViewById(R.id.SurfaceView);
				sfh = sfv.getHolder();
				sfh.addCallback(new MyCallBack());
				// The surface is placed above the window with a translucent pixel format.
				sfv.setZOrderOnTop(true);
				sfv.getHolder().setFormat(PixelFormat.TRANSLUCENT);
				if (null == sfv) {
					Log.e(TAG, " :: sfv = null");
				}
				if (null == sfh) {
					Log.e(TAG, " :: sfh = null");
				}
				// Success path; only a null buffer reaches the exit dialog below.
				return;
			}
			
			// No data to show: the user is offered the exit dialog instead.
			showBackDialog(getResources().getString(R.string.EcgNotFindQuestExit));
		} catch (Exception e) {
			// Any failure while building the state only logs, and closes the progress dialog so
			// the screen does not stay blocked.
			e.printStackTrace();
			if (null != progressBar) {
				progressBar.dismiss();
			}
		}
	}
	
	/**
	 * 解析广播过来的数据
	 *
	 */
	public class EcgPlayerServiceReceiver extends BroadcastReceiver {
		/**
		 * Loop counters kept as fields and reset before each packet is unpacked.
		 */
		int i, j;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.hw.CommMsgIdClass.Broadcast.Action".equals(action)) {
				Bundle bundle = intent.getExtras();
				// Packets arriving before voDrawGraph has built a usable display buffer are
				// dropped.
				if (bundle == null || !isDisplayBufReady()) {
					return;
				}
				byte[] ECG_data = bundle.getByteArray(GET_ECG_DATA);
				
				if (ECG_data != null && ECG_data.length > 0) {
					// Either branch copies the packet into its own per-packet buffer and also
					// appends it to lead 0 of aaslSrcDisplayEcgDataBuf. The data becomes visible
					// when a later window computation reaches it.
					if (0 == mComEcgClass.mDrawEcgGraph.mDisplayBufIndex) {				
						// 原心电缓冲区有数据，扩容并保存原缓冲区的数据
						mComEcgClass.mDrawEcgGraph.aaslSecondSrcDisplayEcgDataBuf = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][ECG_data.length];
						// Marks the second per-packet buffer as holding data.
						mComEcgClass.mDrawEcgGraph.mbSecondDisplayBufValid = true;
						
						i = 0;
						j = 0;
						while (i < ECG_data.length) {
							// 默认采集一个通道
							mComEcgClass.mDrawEcgGraph.aaslSecondSrcDisplayEcgDataBuf[0][j] = slChangeToPositive(ECG_data[i]);
							// Appends at the write index shared with voDrawGraph's initial load,
							// so live data continues directly after the recording.
							mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[0][mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex] = mComEcgClass.mDrawEcgGraph.aaslSecondSrcDisplayEcgDataBuf[0][j];
							mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex++;
							// The write index wraps modulo the row length; for example, with 40000
							// slots index 39999 is written and the next write goes to 0,
							// overwriting the oldest samples.
							mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex %= mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[0].length;
							// The valid length grows only until it equals the row length; after
							// the first wrap the whole ring counts as data.
							if (mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[0].length
									> mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
							}
							
							// Same decimation as in voDrawGraph, so live packets must use the same
							// lead interleaving.
							i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display;
							j++;
						}
					} else {
						// 原心电缓冲区无有数据，扩容并保存原缓冲区的数据
						mComEcgClass.mDrawEcgGraph.aaslFirstDisplayEcgDataBuf = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][ECG_data.length];
						// Marks the first per-packet buffer as holding data.
						mComEcgClass.mDrawEcgGraph.mbFirstDisplayBufValid = true;
						
						i = 0;
						j = 0;
						while (i < ECG_data.length) {
							// 默认采集一个通道
							mComEcgClass.mDrawEcgGraph.aaslFirstDisplayEcgDataBuf[0][j] = slChangeToPositive(ECG_data[i]);
							mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[0][mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex] = mComEcgClass.mDrawEcgGraph.aaslFirstDisplayEcgDataBuf[0][j];
							mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex++;
							mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex %= mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[0].length;
							if (mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[0].length
									> mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
							}
							
							i += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display;
							j++;
						}
					}
				}
			}
		}
	}
    
	/**
	 * True only when lead 0 has a non-empty row, the lead count is positive and the write index is
	 * not negative. The decimation step must also be positive, or the receiver loops would never
	 * advance.
	 */
	private boolean isDisplayBufReady() {
		if (mComEcgClass == null || mComEcgClass.mDrawEcgGraph == null || mComEcgClass.mDisplayEcgData == null) {
			return false;
		}
		int[][] srcBuf = mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf;
		if (srcBuf == null || srcBuf.length == 0 || srcBuf[0] == null || srcBuf[0].length == 0
				|| mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum <= 0) {
			return false;
		}
		if (mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex < 0) {
			return false;
		}
		// Side effect: the write index is brought back into range before the receiver uses it.
		mComEcgClass.mDrawEcgGraph.mslCurrDisplayDataRecordIndex %= srcBuf[0].length;
		return mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display > 0;
	}
	
	/**
	 * Copies six bytes from inbuf starting at offset into aucDateTime as unsigned values; any
	 * exception, such as reading past the array, is swallowed and leaves the earlier entries
	 * written.
	 */
	public void GetEcgPieceInfo(byte[] inbuf, int offset){
		try {
			// 时间信息共6个字节
			for (int i = 0; i < 6; i++) {
				mComEcgClass.mEcgPieceHead.aucDateTime[i] = slChangeToPositive(inbuf[offset+i]);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Two-digit form for 0–9, for example 7 → "07"; 10 and above are unchanged.
	 */
	private String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/**
	 * Returns -1 for a zero lead count, zero length or null buffer, otherwise copies the first
	 * slDataLen values into a new lpslDataBuf and returns 0. pslDataBuf must hold at least
	 * slDataLen entries.
	 */
	public int slDrawGraph(int slLeadNum, int slEcgHead, int slSampleReq,
			int[] pslDataBuf, int slDataLen) {
		if (slLeadNum == 0 || slDataLen == 0 || pslDataBuf == null) {
			return -1;
		}
		
		lslDataLen = slDataLen;
		lpslDataBuf = null;
		lpslDataBuf = new int[lslDataLen];
		for (int i = 0; i < lslDataLen; i++) {
			lpslDataBuf[i] = pslDataBuf[i];
		}
		return  0;
	}
	
	/**
	 * Bounds are measured with a default Paint, so they reflect the default text size, not the
	 * size used for drawing.
	 */
	private Rect GetStringDisplayRect(String str) {
        Paint paint = new Paint(); 
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        return bounds;
	}
	
	/**
	 * Signed byte to 0–255: −1 → 255, −128 → 128, and 0–127 stay as they are.
	 */
	private int slChangeToPositive(byte data) {
		int slReturnData = data >= 0 ? data : (data + 256); 

		return slReturnData;
	}
	
	/**
	 * Reads the byte as two decimal digits, high nibble as tens and low nibble as units: 0x23 →
	 * 2×10+3 = 23. Nibbles above 9 are not rejected, so 0x1A gives 20.
	 */
	private short ssDec2BCD(byte data) {
	    short ssReturnData;
	    ssReturnData = (short)(slChangeToPositive(data) >> 4);
	    ssReturnData *= 10;
	    ssReturnData += (short)(slChangeToPositive(data) % 16);
	    
	    return ssReturnData;
	}
	
	/**
	 * Reads six values from inBuff at posi as year, month, day, hour, minute and second digits. It
	 * formats them as "20YY/MM/DD  hh:mm:ss" and turns on time display.
	 */
	private String GetEcgTimeString(int[] inBuff, int posi) {
		// 年、月、日、时、分、秒各1个字节
		byte[] temp = new byte[6];
		
		// The int values are narrowed to bytes; ssDec2BCD then reads only the low eight bits of
		// each.
		for (int i = 0; i < 6; i++) {
			temp[i] = (byte) inBuff[posi + i]; 
		}

		GetEcgPieceInfo(temp, posi);
		
		String year = pad(ssDec2BCD(temp[0]));
		String month = pad(ssDec2BCD(temp[1]));
		String day = pad(ssDec2BCD(temp[2]));
		String hour = pad(ssDec2BCD(temp[3]));
		String minute = pad(ssDec2BCD(temp[4]));
		
		// The year field holds two digits, so "20" is prefixed.
		String strTime = "20" + year + "/" + month + "/" + day + "  " + hour + ":" + minute + ":"
				+ pad(ssDec2BCD(temp[5]));
		mbEnableDisplayTime = true;
		
		return strTime;
	}
	
	/**
	 * 将心电数据转换为屏幕显示坐标
	 * @param direction 			显示方向（SCREEN_DIRETION_*）
	 * @param speedChanded	 	扫描速度是否有变化
	 * @param voltageGainChanged 	电压增益是否有变化
	 */
	private void ConvertEcgData2DisplayData(byte direction, boolean speedChanded, boolean voltageGainChanged) {
		// Tells the second stage whether the first stage produced a fresh window, or whether the
		// stored one must be reused or rebuilt.
		boolean dataIndexChaned = false;
		int lslStartDataIndex = 0;
		int lslEndDataIndex = 0;
	    float lfoTmp;
		int screenSampleNum;   
		  
		// First stage: choose the sample window. Every call in this class passes speedChanded as
		// true, so it runs for every direction, and the switch picks how the start and end are
		// found.
		if (speedChanded || SCREEN_DIRETION_INIT == direction || SCREEN_DIRETION_LEFT == direction || SCREEN_DIRETION_RIGHT == direction) {
			switch (direction) {
				// Samples per screen = width / pixels per sample; for example, 1080 / 1.4 = 771 at
				// 25mm/s and 250 Hz. The window is 0..771, or the whole data when there is less.
				case SCREEN_DIRETION_INIT:
					// 一屏可显示的采样点数
					screenSampleNum = (int)(mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);			
			        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
			        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
			        if (screenSampleNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
			        	lslEndDataIndex = lslStartDataIndex + screenSampleNum;
			        } else {
			        	lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
			        }
			        dataIndexChaned = true;
					break;
				// Keeps the start and refits the end for the new scale: start 1000, 771 per screen
				// and 1500 samples gives end 1500, a 500-sample window.
				case SCREEN_DIRETION_SCREEN_CHANGED:	// 屏幕变比、定标参数加载
					screenSampleNum = (int)(mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);			
					lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					if (lslStartDataIndex + screenSampleNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
						lslEndDataIndex = lslStartDataIndex + screenSampleNum;
					} else {
						lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					dataIndexChaned = true;
					break;
				// Advances by a screen minus the overlap mScroolRemainDataNum (200 ms of samples):
				// 771 − 50 = 721 samples at 25mm/s and 250 Hz.
				case SCREEN_DIRETION_LEFT:
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
						screenSampleNum = (int)(mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
						if (mComEcgClass.mDrawEcgPara.mScroolRemainDataNum <= screenSampleNum) {
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += screenSampleNum - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						}
						
						if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
							lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + screenSampleNum)) {
								lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + screenSampleNum;
							} else {
								lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							}
						} else {
							// The step went past the data, so the last half screen is shown
							// instead.
							lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							if (screenSampleNum / 2 <= lslEndDataIndex) {
								lslStartDataIndex = lslEndDataIndex - screenSampleNum / 2;
							} else {
								lslStartDataIndex = 0;
							}
						}
					} else {
						// Already at or past the end: only the final overlap of samples is kept.
						lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						lslStartDataIndex = lslEndDataIndex - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;						
						dataIndexChaned = true;
					}
					break;
				// Steps back by a screen minus the overlap, without going below sample 0.
				case SCREEN_DIRETION_RIGHT:
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > 0) {
						screenSampleNum = (int)(mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
						// An overlap wider than the screen means no step at all.
						if (mComEcgClass.mDrawEcgPara.mScroolRemainDataNum <= screenSampleNum) {
							screenSampleNum = screenSampleNum - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						} else {
							screenSampleNum = 0;
						}
											
						if (screenSampleNum <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex -= screenSampleNum;	
						} else {
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;	
						}
						
						// A start past the data is pulled back so that the last overlap's worth of
						// samples is shown.
						if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgPara.mScroolRemainDataNum) {
								mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
							} else {
								mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
							}
						}
						
						lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						if (screenSampleNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
							lslEndDataIndex = lslStartDataIndex + screenSampleNum;
						} else {
							lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}
						
						dataIndexChaned = true;
					}
					break;
				// Adds the drag offset to the start: start 100 + offset 10 → 110, window 110..881
				// when 881 samples exist.
				case SCREEN_DIRETION_LEFT_DRAG:
					// 从上次指定的位置开始显示
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
					// A negative result is clamped to the first sample.
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0) {
						mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
					}
					
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
						screenSampleNum = (int)(mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
						if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex) {
							lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + screenSampleNum)) {
								lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + screenSampleNum;
							} else {
								lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							}
						} else {
							lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							if (screenSampleNum / 2 <= lslEndDataIndex) {
								lslStartDataIndex = lslEndDataIndex - screenSampleNum / 2;
							} else {
								lslStartDataIndex = 0;
							}
						}
					} else {
						// The offset pushed the start to the end of the data, so only the last
						// overlap's worth of samples is shown.
						lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						lslStartDataIndex = lslEndDataIndex - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;						
					}
					dataIndexChaned = true;
					break;
				// Works from the window end: the offset is subtracted from mslCurrDrawEndIndex,
				// which is kept within 0..data length, and the start is derived from it.
				case SCREEN_DIRETION_RIGHT_DRAG:
					// 从上次指定的位置开始显示
					mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex -= (int) mScreenDragOffset;
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex < 0) {
						mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = 0;
					}
					
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
						mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > 0) {
						screenSampleNum = (int)(mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
						// End 900 − offset 80 = 820 with 771 per screen gives start 49; an end
						// inside the first screen starts at 0 and is widened to a full screen.
						if (screenSampleNum < mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
							lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex - screenSampleNum;
						} else {
							lslStartDataIndex = 0;
							if (screenSampleNum > mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
								mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = screenSampleNum;
							}			
						}
						lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
						
						dataIndexChaned = true;
					} else {
						// Dragged back to the very beginning: same window as INIT.
						screenSampleNum = (int)(mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);			
				        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
				        lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
				        if (screenSampleNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
				        	lslEndDataIndex = lslStartDataIndex + screenSampleNum;
				        } else {
				        	lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				        }
						dataIndexChaned = true;
					}
					break;	
				// Keeps the start when a full screen fits after it; otherwise anchors the window
				// to the data end.
				case SCREEN_DIRETION_HORIZONTAL_ZOOM:	// 水平放大、缩小
					screenSampleNum = (int)(mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);			
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + screenSampleNum)) {
						lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + screenSampleNum;
					} else {
						lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						if (screenSampleNum <= lslEndDataIndex) {
							lslStartDataIndex = lslEndDataIndex - screenSampleNum;
						} else {
							lslStartDataIndex = 0;
						}
					}
					dataIndexChaned = true;
					break;
				default:
					break;
			}
			
			// Commits the window and lays out X: PosX = slot × pixels per sample, for example 0,
			// 1.4, 2.8 … All leads share lead 0's X values.
			if (dataIndexChaned) {
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;
				mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;
				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = lslEndDataIndex - lslStartDataIndex;
				
		        for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {
		        	// Slot j holds sample start + j, so drawing always begins at the left edge.
		        	mComEcgClass.mDisplayEcgData.aastrDisplayData[0][j].PosX = j * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
		        }
				
				// Every lead copies lead 0's X, so a frame advances all traces together.
				for (int i = 1; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
					for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {
			        	mComEcgClass.mDisplayEcgData.aastrDisplayData[i][j].PosX = mComEcgClass.mDisplayEcgData.aastrDisplayData[0][j].PosX;
					}
				}
			}
		}
		
		// Second stage: recompute Y values when the window or the amplitude scale changed.
		if (voltageGainChanged || dataIndexChaned || SCREEN_DIRETION_HORIZONTAL_ZOOM == direction) {
			// 显示索引没有变化，这里需要重新计算索引，否则直接使用上次的索引
			if (!dataIndexChaned) {
				// An empty stored window (start equals end) is rebuilt from the current start and
				// anchored to the data end if it would run past it; otherwise the stored window is
				// used as it stands.
				if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex == mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex) {
					lfoTmp = mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					screenSampleNum = (int) lfoTmp;
			        if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + screenSampleNum)) {
			        	lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
			        	lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + screenSampleNum;
			        } else {
			        	lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
			        	if (screenSampleNum <= lslEndDataIndex) {
			        		lslStartDataIndex = lslEndDataIndex - screenSampleNum;
			        	} else {
			        		lslStartDataIndex = 0;
			        	}
			        }
			        mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;
			        mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;
				} else {
					// 这里已经是考虑到触屏进来的索引
					lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					// Window bounds already set by earlier touch or dialog calls.
					lslEndDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
				}
			}				
			
			// Scratch copy of one lead's pixel values, reused for each lead because the length
			// counter is reset after each.
			int laslTmpBuf[] = new int[lslEndDataIndex - lslStartDataIndex];
			int lslTmpBufLen = 0;
			
			// 按有效位置开始
			for (int leadIndex = 0; leadIndex < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; leadIndex++) {
				// k is the screen slot and j the sample index.
				for (int j = lslStartDataIndex, k = 0; j < lslEndDataIndex; j++, k++) {
					// Raw height = sample × pixels per ADC count × zoom; for example, 128 × 2.745
					// × 1.0 ≈ 351 px before the baseline shift.
					mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[leadIndex][j] * mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum * mComEcgClass.mDrawEcgPara.foVolZoomVal;
					laslTmpBuf[lslTmpBufLen++] = (int) mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY;
				}
				// 排序后取中间部分的平均值作为基线
				voSort32Bit(laslTmpBuf, lslTmpBufLen);
				// The baseline is the mean of the middle quarter of the sorted values, which
				// ignores peaks: 800 values gives indices 300..499, 200 values averaged.
				int start = lslTmpBufLen / 2 - lslTmpBufLen / 8;
				int end = lslTmpBufLen / 2 + lslTmpBufLen / 8;
				int lslTmp = 0;
				int lslCnt = 0;
				for (int k = start; k < end; k++) {
					lslTmp += laslTmpBuf[k];
					lslCnt++;
				}
		        // Fewer than 4 values leave the middle range empty, and the fallback below is
		        // used.
		        if (lslCnt > 0) {
		        	mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = lslTmp / (lslCnt);
		        } else {
		        	// Fallback baseline is half of the ADC maximum plus one.
		        	mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = (mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
		        }
		        
		        // Converts to screen Y, which grows downward: Y = trace centre − (value −
		        // baseline), so larger samples draw higher. Centre 540, baseline 350 and value 400
		        // give Y 490.
		        for (int k = 0; k < lslTmpBufLen; k++) {
		        	lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY - mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex]);
		        	// A value so far above the baseline that it would leave the top of the screen
		        	// is pinned to Y 0.
		        	if (lslTmp > (mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex])) {
		        		mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = 0.0f;
		        	} else {
		        		mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex] - lslTmp;
		        	}
		        	
		        	// Values below the screen are pinned to the bottom edge.
		        	if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY) {
		        		mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mRect.bottom;
		        	}		        	
		        }
		        
		        // Reset so the next lead fills the scratch buffer from index 0.
		        lslTmpBufLen = 0;
			}
		} 
		
		// 缓冲区已满且显示到末尾时，从头开始显示
		if ((mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen >= mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[0].length) &&
				(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum))) {
			// When the ring buffer is full and the start has come within a screen minus 200 ms of
			// the end, the start goes back to 0, so the next window begins from the oldest slot.
			// The coordinates just computed are left as they are.
			mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
		}
	}
	
	/**
	 * Splits the screen height into one equal band per lead and puts each trace on its band's
	 * centre. Label Y positions are derived from these centres.
	 */
	private void GetEcgGraphBaseLine() {
		int laslDisplayEcgPosition[] = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
		
		// Height 1080 with 3 leads gives bands of 360 and centres 180, 540 and 900; one lead gives
		// a single centre at 540.
		int heigthStep = mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
		int halfHeigthStep = heigthStep / 2;
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			laslDisplayEcgPosition[i] = (i * heigthStep) + halfHeigthStep;
		}
		
		// With several leads, the first and last centres move inward by a quarter of half a band:
		// 180 → 225 and 900 → 855 in the example above.
		if (1 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum) {
			laslDisplayEcgPosition[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum - 1] -= (halfHeigthStep / 4);
			laslDisplayEcgPosition[0] += (halfHeigthStep / 4);
		}	

		// Centres are assigned in display order, so aslDisplayLeadOrder decides which lead takes
		// which band.
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i]] = laslDisplayEcgPosition[i];
		}

		// Labels sit mEraseWidth pixels above their trace centre.
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[i] = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[i] - mComEcgClass.mDrawEcgGraph.mEraseWidth;
		}
	}
	
	/**
	 * Allocates one wave coordinate per lead and zeroes the one picked by the first
	 * lead-dictionary byte, which must be a valid lead index.
	 */
	private void GetEcgGraphPosition() {
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum];
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
		}
		
		byte[] leadDictionary = mEcgDataPro.getLeadDictionary();
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[leadDictionary[0]].PosX = 0;
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[leadDictionary[0]].PosY = 0;
	}
	
	/**
	 * Default scale: 10mm/mV, 25mm/s and 100% zoom. It also derives the grid pixel sizes and the
	 * per-sample pixel factors that every window computation uses.
	 */
	private void GetDrawEcgGraphPara() {
		if (m1mmSpacePixNum > 0) {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;
		} else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;
		}
		// One grid millimetre is the DPI-based spacing plus one line pixel; for example, 6 + 1 =
		// 7.
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;				// 1
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum + mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;
		mComEcgClass.mDrawEcgPara.mVoltageVal = mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_10mm;
		// Each grid unit builds on the last: 7 → 70 → 140 → 280, and us1mVPixNum takes the 140
		// value.
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum * 2 * 5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		mComEcgClass.mEcgGridPix.foVoltageRate = 1.0f;								// 1:标准; 2.0:放大; 0.5:缩小;
		mComEcgClass.mDrawEcgPara.mVoltageZoom = mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_100;
		mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
			
		// Time grid: us40mSPixNum = 7×2 = 14, us200mSPixNum = 70 and us1SPixNum = 350 pixels.
		mComEcgClass.mDrawEcgPara.mTimeSpeed = mComEcgClass.mEcgTimeSpeed.TIME_SPEED_25mm;
		mComEcgClass.mEcgGridPix.foSpeedRate = 1.0f;								// 1:标准; 2.0:加快一倍; 0.5:一半
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum * 5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum * 5;
		
		mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
	  
		// 硬件参数(寄存器配置参数)
		mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
		
		// 程序参数(放大、缩小)
		mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
		mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
		// Input range = ADC reference / (hardware gain × software gain); the two gains must not
		// multiply to 0.
		mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal / (mComEcgClass.mEcgDataPro.usHWGain * mComEcgClass.mEcgDataPro.usSWGain);
		// The voltage factor on the next line is pixels per ADC count: input range × us1mVPixNum ×
		// rate / ADC maximum, for example 5 × 140 × 1 / 255 ≈ 2.745.
		mComEcgClass.mEcgDataPro.ulADCMaxSampleVal = mEcgDataPro.getAdcMaxSampleVal();
		// 每1个采样点对应的在屏幕上打印点的数量
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = mComEcgClass.mEcgDataPro.foInputMaxVolVal * mComEcgClass.mEcgGridPix.us1mVPixNum * mComEcgClass.mEcgGridPix.foVoltageRate / mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;
		// Pixels per sample = us1SPixNum × speed rate / sample rate, for example 350 × 1 / 250 =
		// 1.4.
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum * mComEcgClass.mEcgGridPix.foSpeedRate / mComEcgClass.mEcgDataPro.usSampleRate;
		// Overlap kept when paging: 200 ms of samples, 70 / 1.4 = 50.
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int) (mComEcgClass.mEcgGridPix.us200mSPixNum / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		// Samples per screen, 1080 / 1.4 = 771.
		mComEcgClass.mDrawEcgGraph.mOneScreenDisplayDataNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		// Screen minus overlap, 771 − 50 = 721; ConvertEcgData2DisplayData uses it to decide when
		// to wrap to the start.
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = mComEcgClass.mDrawEcgGraph.mOneScreenDisplayDataNum - (int) (mComEcgClass.mEcgGridPix.us200mSPixNum / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
	}
	
	// 按指定的电压增益、扫描速度和缩放计算绘制心电图相关参数，参数越界时不做处理
	private void GetDrawEcgGraphPara(int voltageGain, int timeSpeed, int voltageZoom){
		// Values above the 20mm, 50mm and 300 constants make it return with nothing changed; lower
		// values, including negatives, are accepted.
		if ((mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_20mm < voltageGain)
				|| (mComEcgClass.mEcgTimeSpeed.TIME_SPEED_50mm < timeSpeed)
				|| (mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_300 < voltageZoom)) {
			return;
		}
		
		// Grid sizes are derived exactly as in the default version, so only the rates and
		// multipliers below differ.
		if (m1mmSpacePixNum > 0) {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;
		} else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;
		}
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;				// 1
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum + mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;
		mComEcgClass.mDrawEcgPara.mVoltageVal = voltageGain;
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum * 2 * 5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		// 1:标准; 2.0:放大; 0.5:缩小;
		if(mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_10mm == voltageGain){
			// The 10mm gain is the 1.0 reference; 20mm doubles the trace height and every other
			// gain value halves it.
			mComEcgClass.mEcgGridPix.foVoltageRate = 1.0f;
		} else if(mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_20mm == voltageGain){
			mComEcgClass.mEcgGridPix.foVoltageRate = 2.0f;
		} else{
			mComEcgClass.mEcgGridPix.foVoltageRate = 0.5f;
		}
		mComEcgClass.mDrawEcgPara.mVoltageZoom = voltageZoom;
		// Each zoom constant maps to its multiplier; the 300 constant maps to 3.5, and a value
		// matching none leaves the previous multiplier in place.
		if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_30 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.3f;
		} else if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_50 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.5f;
		} else if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_75 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.75f;
		} else if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_100 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		} else if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_125 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.25f;
		} else if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_150 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.5f;
		} else if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_200 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.0f;
		} else if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_250 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.5f;
		} else if(mComEcgClass.mEcgVolPPZoom.VOLTAGE_PP_ZOOM_300 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 3.5f;
		}
		
		mComEcgClass.mDrawEcgPara.mTimeSpeed = timeSpeed;
		// 1:标准; 2.0:加快一倍; 0.5:一半
		if(mComEcgClass.mEcgTimeSpeed.TIME_SPEED_25mm == timeSpeed){
			mComEcgClass.mEcgGridPix.foSpeedRate = 1.0f;
		} else if(mComEcgClass.mEcgTimeSpeed.TIME_SPEED_50mm == timeSpeed){
			mComEcgClass.mEcgGridPix.foSpeedRate = 2.0f;
		} else {
			mComEcgClass.mEcgGridPix.foSpeedRate = 0.5f;
		}
		// The grid itself does not change with speed; only foSpeedRate does, through the
		// per-sample pixel factor.
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum * 5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum * 5;
		
		mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
	  
		// 硬件参数(寄存器配置参数)
		mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
		
		// 程序参数(放大、缩小)
		mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
			  
		mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
		mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal / (mComEcgClass.mEcgDataPro.usHWGain * mComEcgClass.mEcgDataPro.usSWGain);
		mComEcgClass.mEcgDataPro.ulADCMaxSampleVal = mEcgDataPro.getAdcMaxSampleVal();
		// 每1个采样点对应的在屏幕上打印点的数量
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = mComEcgClass.mEcgDataPro.foInputMaxVolVal * mComEcgClass.mEcgGridPix.us1mVPixNum * mComEcgClass.mEcgGridPix.foVoltageRate / mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;
		// At 50mm/s: 350 × 2 / 250 = 2.8 px per sample, so 1080 / 2.8 = 385 samples fit on a
		// screen.
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum * mComEcgClass.mEcgGridPix.foSpeedRate / mComEcgClass.mEcgDataPro.usSampleRate;
		// At 50mm/s the overlap becomes 70 / 2.8 = 25 samples.
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int) (mComEcgClass.mEcgGridPix.us200mSPixNum / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		mComEcgClass.mDrawEcgGraph.mOneScreenDisplayDataNum = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum =
				mComEcgClass.mDrawEcgGraph.mOneScreenDisplayDataNum - (int) (mComEcgClass.mEcgGridPix.us200mSPixNum / mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum); 
	}
	  
	// 心电图网格绘制
	private void DrawEcgGrid(int gridpenColor, Rect rect, Canvas canvas){
		// Minor spacing is two grid millimetres (14 px when us1mmPixNum is 7); major spacing is
		// five of those, 70 px.
		int lslGridSpace = mComEcgClass.mEcgGridPix.us1mmPixNum * 2;
		int lslBigGridSpace = lslGridSpace * 5;	
		// These two lines give a pen width of 1 pixel whatever the spacing.
		int lslWeidthSpace = lslGridSpace - 1;
		int lslPenWeidth = lslGridSpace - lslWeidthSpace;
		int lslCurrPosX;
		int lslCurrPosY;
		
		Paint mGridPaint = new Paint();
		mGridPaint.setColor(gridpenColor);
		mGridPaint.setStrokeWidth(lslPenWeidth);
		int j = 0;
		
		lslCurrPosX = rect.left;
		lslCurrPosY = rect.top;
		
		// 水平线
		for (; lslCurrPosY < rect.bottom; lslCurrPosY += lslGridSpace) {
	  		// Only rows whose Y is a multiple of the major spacing get a horizontal line, which
	  		// with rect.top at 0 means 0, 70, 140 and so on.
	  		if (0 == (lslCurrPosY % lslBigGridSpace)) {
			  	canvas.drawLine(rect.left, lslCurrPosY, rect.right, lslCurrPosY, mGridPaint);
	  		} else {
				for (lslCurrPosX = rect.left; lslCurrPosX < rect.right; lslCurrPosX += (lslWeidthSpace + lslPenWeidth), j += (lslWeidthSpace + lslPenWeidth)) {
				}
	  		}
	  	}
		
		// 垂直线
		lslCurrPosX = rect.left;
		
		int m = 0;
		// Vertical lines fall every major spacing; every fifth one after the first is drawn at
		// double width, for example at 350 and 700 px, one us1SPixNum apart.
		for (; lslCurrPosX < rect.right; lslCurrPosX += lslBigGridSpace, m++) {
			if ((0 < m) && (0 == (m % 5))) {
				mGridPaint.setStrokeWidth(lslPenWeidth * 2);
				canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom, mGridPaint);
			} else {
				mGridPaint.setStrokeWidth(lslPenWeidth);
				canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom, mGridPaint);
			}
		}
	}
	
	// 字符打印
	private void DisplayString(Canvas canvas, int color, String str, Float fontSize, int Xpos, int YPos){
		// Draws text at the given size and colour; any exception, including a null size, is
		// swallowed and nothing is drawn.
		try {
			// 文字
			Paint mPaintString = new Paint();
			mPaintString.setTextSize(fontSize);
			mPaintString.setColor(color);
			canvas.drawText(str, Xpos, YPos, mPaintString);
		} catch (Exception e) {
		}
	}
	
	// 绘制扫描速度、电压增益及缩放信息
	private void DrawWaveParaInfo(Canvas canvas){
		// 电压增益
		String strVoltageGain = "10mm/mV";
		// 速度
		String strSpeed = "25mm/S";
		
		// 文字
		Paint mPaintWaveParaInfo = new Paint();
		// Text size is chosen from the long side scaled to three quarters and the short side,
		// whichever way the screen is held.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth * 3 / 4, mComEcgClass.mDrawEcgGraph.mLcdHeight));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { 
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdHeight * 3 / 4, mComEcgClass.mDrawEcgGraph.mLcdWidth));
		}
		
		mPaintWaveParaInfo.setColor(Color.RED);
		
		// The label texts default to 10mm/mV and 25mm/S when the stored values match no constant.
		if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_5mm) {
			strVoltageGain = "5mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_10mm) {
			strVoltageGain = "10mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_20mm) {
			strVoltageGain = "20mm/mV";
		} 

		if (mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.TIME_SPEED_12_5mm) {
			strSpeed = "12.5mm/S";
		} else if (mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.TIME_SPEED_25mm) {
			strSpeed = "25mm/S";
		} else if (mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.TIME_SPEED_50mm) {
			strSpeed = "50mm/S";
		} 
		
		// Bounds use a default Paint, so the line's baseline sits one default-size text height
		// above the bottom edge.
		Rect strRect = GetStringDisplayRect(strVoltageGain);
		// Zoom is shown as a percentage of the multiplier: 1.25 → 125%, 3.5 → 350%.
		canvas.drawText(strSpeed + "  " + strVoltageGain
						+ "    缩放 ：" + String.format("%1$d%%", (int) (mComEcgClass.mDrawEcgPara.foVolZoomVal * 100.0f)),
				mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos, mComEcgClass.mDrawEcgGraph.mLcdHeight - strRect.height(), mPaintWaveParaInfo);
	}
	
	// 绘制导联名称
	private void DrawLeadName(Canvas canvas){
		// Names are drawn only while the trace X is still within the label area; at the start of
		// each frame mslCurrXPos is 0, so they appear once per frame.
		if ((canvas != null) && (mComEcgClass.mDrawEcgGraph.mslCurrXPos < (mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mDrawEcgGraph.mslMaxLeadNameLen))) {
			// 文字
			Paint mPaintLeadChar = new Paint();
			mPaintLeadChar.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth, mComEcgClass.mDrawEcgGraph.mLcdHeight));
			
			mPaintLeadChar.setColor(Color.RED);
			for (int i = 0; i < (mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum); i++) {
				canvas.drawText(mComEcgClass.mDrawEcgGraph.astrLeadName[i] , mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos,
						mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i]], mPaintLeadChar);
			}
		}
	}
	
	// 绘制电压增益符号
	private void DrawVoltageGainSymbol(Canvas canvas){
		// Draws the 1 mV reference pulse as five segments: a stub, a rise, the top, a fall and a
		// second stub.
		if (canvas != null) {
			// 画笔
			Paint mPaintVoltageGainSymbol = new Paint();
			mPaintVoltageGainSymbol.setStrokeWidth(mComEcgClass.mDrawEcgGraph.mPaintWidth);
			mPaintVoltageGainSymbol.setColor(Color.BLUE);
			// Five segments × four coordinates = 20 floats; if the gain matches no case the array
			// stays all zero and nothing visible is drawn.
			float[] mPointPostions = new float[20];
			int index = 0;
			
			// At 5mm/mV the pulse spans from 2×us5mmPixNum up to us5mmPixNum, one us5mmPixNum tall
			// (70 px in the example grid), half of us1mVPixNum.
			if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_5mm) {
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;	// 2
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;	// 3
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;	// 4 
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;	// 5
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
			} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_10mm) {
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;	// 2  
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;	// 3
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;	// 4
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;	// 5
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
			} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.VOLTAGE_GAIN_20mm) {
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;	// 2  
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;	// 3
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;	// 4
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum;	// 5
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3 + mComEcgClass.mEcgGridPix.us5mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum * 2/3;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum + mComEcgClass.mEcgGridPix.us5mmPixNum;
			} 
			
			// All five segments are drawn in one call with the blue symbol paint.
			canvas.drawLines(mPointPostions, mPaintVoltageGainSymbol);
		}
	}
	
	// 获取第一笔绘制数据
	private void GetFirstDrawData(){
		// Resets the previous point so each frame's first segment starts at X 0.
		mComEcgClass.mDrawEcgGraph.mslOldXPos = 0;
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			// The previous Y starts at the first sample's Y when that is not below the baseline
			// value, otherwise at 0.
			if (mComEcgClass.mDrawEcgGraph.aslBaseLine[i] >= mComEcgClass.mDisplayEcgData.aastrDisplayData[i][0].PosY) {
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[i] = mComEcgClass.mDisplayEcgData.aastrDisplayData[i][0].PosY;
			} else {
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[i] = 0;
			}
		}
	}
	
	// 绘制心电图数据片段时间
	private void DrawEcgPieceTime(Canvas canvas){
		if (mbEnableDisplayTime){
		}
	}
	
	/**
	 * Starts a frame: locks the whole screen, then paints background, grid, labels, calibration
	 * pulse and settings text before any trace segment.
	 */
	private void StartDrawEcgHandle() {
		// The result stays in the shared field; a null result (surface not ready) makes
		// DisplayEcgThread drop this frame request.
		canvas = sfh.lockCanvas(mRect);
		if (null == canvas) {
			return;
		}
		
	      // 背景色
	      canvas.drawColor(Color.WHITE);
		 
	      // 绘制心电图像素网格
	      DrawEcgGrid(0xFFDAC181, mRect, canvas);
	      // 绘制导联名称
	      DrawLeadName(canvas);	      
	      // 绘制电压增益符号
		  DrawVoltageGainSymbol(canvas);
	      // 绘制电压增益、扫描速度
		  DrawWaveParaInfo(canvas);
		  // 绘制心电数据片段时间
		  DrawEcgPieceTime(canvas);
	      // 获取第一笔数据
		  GetFirstDrawData();
	}
	
	/**
	 * Draws one step of every lead, from the previous point to slot index, then makes that point
	 * the new previous one; slot 0 draws a zero-length segment.
	 */
	void DrawEcgWave(int index) {
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			mComEcgClass.mDrawEcgGraph.aslGrapY[i] = mComEcgClass.mDisplayEcgData.aastrDisplayData[i][index].PosY;
		}
		
		// j ends at four times the lead count, the number of floats passed to drawLines.
		int j = 0;
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			mMultiLeadEcgPointBuf[j++] = mComEcgClass.mDrawEcgGraph.mslOldXPos;
			mMultiLeadEcgPointBuf[j++] = mComEcgClass.mDrawEcgGraph.aslOldGrapY[mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i]];
			mMultiLeadEcgPointBuf[j++] = mComEcgClass.mDrawEcgGraph.mslCurrXPos;
			mMultiLeadEcgPointBuf[j++] = mComEcgClass.mDrawEcgGraph.aslGrapY[mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i]];
		}

		// One drawLines call covers all leads for this step.
		canvas.drawLines(mMultiLeadEcgPointBuf, 0, j, mPaint);
		
		// The previous Y is copied per lead index, while drawing reads it through the display
		// order.
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			mComEcgClass.mDrawEcgGraph.aslOldGrapY[i] = mComEcgClass.mDrawEcgGraph.aslGrapY[i];
		}
		
		// All leads share a single X, so a single previous X is kept.
		mComEcgClass.mDrawEcgGraph.mslOldXPos = mComEcgClass.mDrawEcgGraph.mslCurrXPos;
	}
	
	/**
	 * Roughly every 10 ms, decides when a drag has come to rest and when playback should take its
	 * next step, posting update messages to myHandler.
	 */
	class TimerThread extends Thread {
		/**
		 * Set when an update was due while a frame was still being drawn; it is sent on a later
		 * loop once canvas is null.
		 */
		private boolean delaySendMsg = false;
		
		@Override
		public void run() {
			// Counter cleared when the loop starts so stale counts from before the start do not
			// trigger a redraw.
			mTouchCnt = 0;
			
			super.run();
			
			while (!mbRetrunThread) {
				try {
					// 先采用页面移动
					if (DRAG == mMode) {
						// While dragging, a finger resting for more than CNT_UPDATE_ECG ticks
						// applies the pending move, immediately if no frame is drawing, otherwise
						// later via delaySendMsg.
						if (CNT_UPDATE_ECG < mTouchCnt) {
							mTouchCnt = 0;
							// 触屏滚动时，刷新屏幕画心电数据
							if (null == canvas) {
								delaySendMsg = false;
								SendUpdateEcgGraphMsg();
							} else {
								// canvas 已经被占用了，所以延时发送画心电的消息
								delaySendMsg = true;
							}
						}
						
						// The finger counts as resting while within one 200 ms grid span (70 px in
						// the example grid) of the last accepted position.
						if (abs(mCurrPoint.x, mBakPoint.x) < mComEcgClass.mEcgGridPix.us200mSPixNum) {
							mTouchCnt++;
						} else {
							mTouchCnt = 0;
						}
					} else if (m_bEcgPlayerStatus) {
						// Playback pause between frames, in milliseconds.
						Thread.sleep(120);
					    // Playback steps only when the data covers at least one screen; the flag
					    // is cleared so each posted frame triggers one step.
					    if (mComEcgClass.mDrawEcgGraph.mOneScreenDisplayDataNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen) {
					    	m_bEcgPlayerStatus = false;		// 暂停重置
					    	
							mScreenDiretion = SCREEN_DIRETION_LEFT_DRAG;
							// Steps 10 samples, or only the rest: with 771 samples and start 765
							// the step is 6. At the end the step is 0, SendUpdateEcgGraphMsg posts
							// nothing and playback stops.
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + m_EcgPlayerStep)) {
								mScreenDragOffset = m_EcgPlayerStep;
							} else {
								mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							}

				       		// The step is sent on this loop's check below once no canvas is
				       		// locked.
				       		delaySendMsg = true;
						}
					    if (ENABLE_DEBUG) Log.i(TAG, ":: Thread Exception");
					}
					
					// Base tick for both the rest counter and the delayed send.
					Thread.sleep(THREAD_TIMER_VALUE);
					
					if ((delaySendMsg) && (null == canvas)) {
						if (ENABLE_DEBUG) Log.i(TAG, ":: Thread Send UpdateEcgGraphMsg");
						
						delaySendMsg = false;
						SendUpdateEcgGraphMsg();
					}
				} catch (Exception e) {
					// Exceptions are logged and the loop continues until mbRetrunThread is set.
					e.printStackTrace();
					if (ENABLE_DEBUG) Log.i(TAG, ":: Thread Exception");
				}
			}
		}
	}
	
	/**
	 * Draws the current window point by point on the locked canvas and posts it as one frame.
	 * After each posted frame it hands control to TimerThread through m_bEcgPlayerStatus.
	 */
	private class DisplayEcgThread extends Thread {
		/**
		 * Slot being drawn in the current frame; 0 means a new frame must be started.
		 */
		private int lslCurrDataIndex = 0;
		
		@Override
		public void run() {
			if (ENABLE_DEBUG) Log.i(TAG, " :: DisplayEcgThread = " + String.valueOf(mDisplayEcgThread.getId()));
			
			// Trace paint is set once; every frame reuses it.
			mPaint.setColor(Color.BLACK);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(mComEcgClass.mDrawEcgGraph.mPaintWidth);

			lslCurrDataIndex = 0;
			try {
				while (!mbRetrunThread) {
					// No sleep while drawing, so a frame is drawn as fast as the loop runs; idle
					// loops sleep THREAD_TIMER_VALUE.
					if (mbEnableDrawEcg) {
						// Slot 0 starts a new frame by locking the canvas and drawing the static
						// parts.
						if (0 == lslCurrDataIndex) {
							StartDrawEcgHandle();
							// No canvas: the request is dropped, and the loop waits for the next
							// mbEnableDrawEcg.
							if (null == canvas) {
								mbEnableDrawEcg = false;
								continue;
							}
						}
						// 提取X坐标即可
						mComEcgClass.mDrawEcgGraph.mslCurrXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[0][lslCurrDataIndex].PosX;
						// X comes from lead 0 because every lead shares it.
						DrawEcgWave(lslCurrDataIndex);
						
						// Once the count reaches mslCurrScreenDrawDataNum the frame is complete;
						// an empty window still draws slot 0 before posting.
						lslCurrDataIndex++;
						// 到最后一个数据，则提交本屏绘制
						if (mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum <= lslCurrDataIndex) {
							// Clearing the flag and the slot counter first means the next request
							// starts a fresh frame.
							mbEnableDrawEcg = false;
				        	lslCurrDataIndex = 0;
							mComEcgClass.mDrawEcgGraph.mslCurrXPos = 0;
							if (null != sfh && null != canvas) {
								// Posting the frame and nulling canvas is what tells TimerThread
								// that drawing has finished.
								sfh.unlockCanvasAndPost(canvas);
								canvas = null;
								
								if (!mbRetrunThread) {
									if (null != progressBar) {
										progressBar.dismiss();
									} 
									
									if (ENABLE_DEBUG) Log.i(TAG, ":: DisplayEcgThread Send Player Ecg\n");
									
									// Asks TimerThread for the next playback step.
									m_bEcgPlayerStatus = true;
									continue;
								}
								// Reached only when mbRetrunThread was set during the frame: the
								// thread ends after posting.
								return;
							}
							
							// Reaching this line means the holder or canvas was null at the end of
							// a frame; the thread shows a toast and ends.
							Toast.makeText(getApplicationContext(), "Null Pointer Exception", Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						Thread.sleep(THREAD_TIMER_VALUE);
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Surface lifecycle hook; only creation has effects, the other two callbacks just log.
	 */
	private class MyCallBack implements SurfaceHolder.Callback {
		// 当SurfaceHolder被修改的时候回调
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Size or format changes only log.
			if (ENABLE_DEBUG) Log.i(TAG, " :: surfaceChanged()");
		}

		// 当SurfaceView被创建的时候回调
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (ENABLE_DEBUG) Log.i(TAG, " :: surfaceCreated()");

			// Starts the drawing thread once and requests a draw of the window voDrawGraph
			// prepared.
			if (null == mDisplayEcgThread) {
				mDisplayEcgThread = new DisplayEcgThread();
			}
			
			// A new surface after the thread is already running only raises the draw flag.
			if (!mDisplayEcgThread.isAlive()) {
				if (ENABLE_DEBUG) Log.i(TAG, " :: mDisplayEcgThread.start()");
				
				mDisplayEcgThread.start();
			}
			
			// 设置开启屏幕刷新心电函数
			mbEnableDrawEcg = true;	
			
			// This is the same one-shot start as the touch handlers use. It depends on TimerThread
			// not ending before onDestroy, since its loop exits only then.
			if (! mTimerThread.isAlive()) {
				mTimerThread.start();
			}
		}

		// 当SurfaceView被销毁的时候回调
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Destruction only logs.
			if (ENABLE_DEBUG) Log.i(TAG, " :: surfaceDestroyed()");
		}
	}
}
