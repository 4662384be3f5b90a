package com.solmeza.ecg.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.parser.MyServiceListParser;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.view.MySeekbarHeart;
import com.solmeza.healthe100.view.MyTextView2;
import java.util.ArrayList;
import java.util.List;

import menu.GridViewAdapter;
import menu.MenuItemData;

/**
 * Shows one ECG recording on a SurfaceView, starting from intent extras on first launch or from
 * the saved Bundle after the activity is recreated, such as on rotation.
 */
public class EcgGraphActivity extends BaseActivity implements View.OnClickListener {

    private static final String CURRENT_DISPLAY_ECG_DATA_INDEX = "EcgDataIndex";

    private static final String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN = "EcgParaVoltageGain";
    private static final String CURRENT_DISPLAY_ECG_PARA_TIME_SPEED = "EcgParaTimeSpeed";
    private static final String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM = "EcgParaVoltageZoom";
    private static final String CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER = "EcgParaLeadOrder";

    private static final int MENU_ID_ABOUT = 3;
    private static final int MENU_ID_ZOOM = 2;
    private static final int MENU_ID_SPEED = 1;
    private static final int MENU_ID_VOLTAGE_GAIN = 0;

    private static final byte SCREEN_DIRETION_NONE = 0;
    private static final byte SCREEN_DIRETION_INIT = 1;
    private static final byte SCREEN_DIRETION_SCREEN_CHANGED = 2;
    private static final byte SCREEN_DIRETION_LEFT = 3;
    private static final byte SCREEN_DIRETION_RIGHT = 4;
    private static final byte SCREEN_DIRETION_LEFT_DRAG = 5;
    private static final byte SCREEN_DIRETION_RIGHT_DRAG = 6;
    private static final byte SCREEN_DIRETION_UP = 7;
    private static final byte SCREEN_DIRETION_DOWN = 8;
    private static final byte SCREEN_DIRETION_HORIZONTAL_ZOOM = 9;
    private static final byte SCREEN_DIRETION_VERTICAL_ZOOM = 10;
    private static final byte SCREEN_DIRETION_AUTO_PLAYER = 11;

    private static final String GET_ECG_DATA = "EcgData";

    private static final boolean ENABLE_DEBUG = true;
    private static final String TAG = "EcgDrawGraphActivity";

    private static final int ACTIVITY_FINISH_MSG_ID = 1;
    private static final int UNDPATE_ECG_MSG_ID = 0;
    static final int DRAG = 1;
    static final int NONE = 0;
    static final int ZOOM = 2;
    private static final double EXTRA_SCALE = 1.1;
    private static int mEarseSpaceDataNum = 0;
    private static int ECG_GRAPH_ERASE_WIDTH = 10;
    private static int mScreenDragOffsetPiexNum = 0;
    private static final float SCREEN_HEIGHT_RATE = (float) 1.0;
    public static final boolean ENABLE_ECG_PLAYER = false;
    public static final boolean ENABLE_DATA_DATE_TIME = false;
    public static final int DISPLAY_OEM_FENGTUO = 0;
    /**
     * 心电图相关数据
     */
    private String mstrEcgDataPro;
    private EcgDataProFactory mEcgDataPro;

    private byte[] buffer;
    private short[] inputS16DataBuf;
    private int[] inputS32DataBuf;

    private ProgressDialog progressBar;

    private float[][] mEcgPlayerDataBuf;
    /**
     * 心电绘图相关对象
     */
    private ComEcgClass mComEcgClass;
    /**
     * 绘制心电图线程
     */
    private DisplayEcgThread mDisplayEcgThread;
    private TimerThread mTimerThread;
    /**
     * 与绘图相关的实例以及变量
     */
    private Canvas canvas;
    private SurfaceHolder sfh;
    private SurfaceView sfv;
    /**
     * 绘制区域参数
     * <p>
     * LCD参数
     */
    private int LCD_WIDTH;
    private int LCD_HEIGHT;
    private int m1mmSpacePixNum;

    static final int CNT_UPDATE_ECG = 20;
    static final int THREAD_TIMER_VALUE = 10;

    /**
     * 线程运行变量
     */
    private boolean m_bEcgPlayerStatus = false;
    private int m_EcgPlayerStep = 10; /* 心电波形步进点数 */

    /**
     * 心电图bmp数据偏移量变量
     */
    private int mMode = NONE;
    private int mBakMode = NONE;
    private PointF prev = new PointF();
    private PointF mCurrPoint = new PointF();
    private PointF mBakPoint = new PointF();
    private PointF mid = new PointF();
    private float dist = (float) 1.0;
    private boolean mIsMore = true;
    private final int ITEM_MORE = 11;

    private float mScreenDragOffset;
    private byte mScreenDiretion;

    private int mTouchCnt;
    boolean bDataOverFlag;

    /**
     * 与下发心电控制命令相关的控件或相关变量
     */
    private Button requestHeartPd; // 申请心电图判读
    private int serviceItemRemain;
    private boolean mbRetrunThread = false;
    private boolean mbEnableDrawEcg = false;
    /**
     * 是否需要重新绘制
     */
    private int lslecgId = -1; // 是否可以重复绘图id
    private int[] lpslDataBuf = null;

    private AlertDialog mProDialog;
    private AlertDialog mProUpDialog;
    private boolean mbEnableDisplayTime = false;

    private RelativeLayout heartPlusAnalysis;
    private SeekBar heartPlusSeekBar1;
    private SeekBar heartPlusSeekBar2;
    private SeekBar heartPlusSeekBar3;

    ProgressDialog mProgressDialog;
    private LinearLayout diaProposeDisplay;
    private MyTextView2 text_diaPropose;
    private MyTextView2 text_heartRate;
    private TextView text_heartRate_display; // 心率
    private TextView text_heartTime_display; // 检测时间

    private LinearLayout requsetLayout;
    private static String diaPropose;
    private static String recordIdBundle;
    private static String recordTime;
    private static String ifTranslation;
    private static String heartRate;
    private Rect mRect = new Rect();
    private Rect mOldRect = new Rect();
    private Paint mPaint = new Paint();
    private MySeekbarHeart myVerticalSeekbar;
    private int mslCurrDisplayEcgDataIndex = -1;

    /**
     * 设置显示数据
     */
    /*显示参数*/
    int mDisplayDeviceType;
    int mDeviceType;

    /*电压增益*/
    int mDisplayEcgVoltageGain;
    RadioGroup voltageGainRadioGroup;
    boolean mbVoltageGainChanged = false;
    private int mCurrentSelectVoltageGain = -1;

    /*走纸速度*/
    int mDisplayEcgTimeSpeed;
    RadioGroup timeSpeedRadioGroup;
    boolean mbTimeSpeedChanged = false;
    private int mCurrentSelectTimeSpeed = -1;

    /*波形幅度*/
    int mDisplayEcgVoltageZoom;
    RadioGroup voltageZoomRadioGroup;
    boolean mbVoltageZoomChanged = false;
    private int mCurrentSelectVoltageZoom = -1;

    /*导联方式*/
    int mDisplayEcgLeadOrder;
    RadioGroup leadOrderRadioGroup;
    boolean mbLeadOrderChanged = false;
    private int mCurrentSelectLeadOrder = -1;

    private int lslDataLen;

    private View mMenuView;
    private PopupWindow mPopupWindow;
    private GridView mMenuGrid;
    private GridViewAdapter mGridViewAdapter;
    MenuItemData mMenuItemData1;
    MenuItemData mMenuItemData2;

    boolean mDebugEcgBaseLine = true;

    boolean mScreenChange = false;
    float[] mMultiLeadEcgPointBuf;

    public String getServiceNo;

    private ProgressDialogHelper mProgressDialogHelper;

    List<MyServiceListParser.UserSProductRes> UserSProductResList = new ArrayList<MyServiceListParser.UserSProductRes>();

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ENABLE_DEBUG) Log.i(TAG, ":: handlerMessage");
            switch (msg.what) {
                case UNDPATE_ECG_MSG_ID:
                    // redraw only when the screen was actually dragged
                    if (mScreenDragOffset > 0.0 || mScreenDragOffset < 0.0) {
                        // The data is rebuilt for the current direction before drawing is enabled,
                        // so the drawing thread never draws stale display data.
                        ConvertEcgData2DisplayData(mScreenDiretion, true, false);
                        mbEnableDrawEcg = true;
                        if (ENABLE_DEBUG) Log.i(TAG, ":: case UNDPATE_ECG_MSG_ID");
                        // The direction and offset are reset and the anchor point is moved to the
                        // backup point. This keeps the next message from applying the same drag
                        // twice.
                        mScreenDiretion = SCREEN_DIRETION_NONE;
                        mScreenDragOffset = (float) 0.0;
                        prev.set(mBakPoint);
                    }
                    break;
                // This message sets RESULT_OK before finishing, so the calling activity gets a
                // success result.
                case ACTIVITY_FINISH_MSG_ID:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ENABLE_DEBUG) Log.i(TAG, "+++ ON CREATE +++");
        setContentView(R.layout.ecggraph_ecg);

        getServiceNo = HomeActivity.getServiceNo(this);
        initPopMenu();
        mbRetrunThread = false;

        // In landscape the full display height is the drawing height. In portrait only a quarter
        // of it is used, for example a 1920-pixel-tall screen gives 480 pixels. Any other
        // orientation leaves LCD_HEIGHT at 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight() * 1 / 4;
        }

        LCD_WIDTH = getWindowManager().getDefaultDisplay().getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // This is the pixels per millimetre for the screen density. Grid and trace scaling are
        // measured in it.
        m1mmSpacePixNum = CommonClass.get1mmSpacePixNum(dm.densityDpi);

        sfv = (SurfaceView) findViewById(R.id.SurfaceView);
        text_diaPropose = (MyTextView2) findViewById(R.id.text_diagResult);
        text_diaPropose.setMovementMethod(ScrollingMovementMethod.getInstance()); // 滚动显示文字
        text_heartRate = (MyTextView2) findViewById(R.id.text_diagRead);

        text_heartRate_display = (TextView) findViewById(R.id.heartRate_text);
        text_heartTime_display = (TextView) findViewById(R.id.heartTime_text);

        diaProposeDisplay = (LinearLayout) findViewById(R.id.text_propose);
        myVerticalSeekbar = (MySeekbarHeart) findViewById(R.id.heartcusvs);

        requsetLayout = (LinearLayout) findViewById(R.id.requestLayout);
        requsetLayout.setVisibility(View.VISIBLE);
        heartPlusAnalysis = (RelativeLayout) findViewById(R.id.HeartPlusAnalysis02);

        heartPlusSeekBar3 = (SeekBar) heartPlusAnalysis.findViewById(R.id.heartMeasureSeekBar03);
        heartPlusSeekBar3.setEnabled(false);
        heartPlusSeekBar2 = (SeekBar) heartPlusAnalysis.findViewById(R.id.heartMeasureSeekBar02);
        heartPlusSeekBar2.setEnabled(false);
        heartPlusSeekBar1 = (SeekBar) heartPlusAnalysis.findViewById(R.id.heartMeasureSeekBar01);
        heartPlusSeekBar1.setEnabled(false);

        /**
         * 初始化相关参数
         */
        mRect.left = 0;
        mRect.top = 0;
        mRect.right = LCD_WIDTH;
        // The drawing rectangle covers the full width and LCD_HEIGHT scaled by SCREEN_HEIGHT_RATE.
        // A rate of 1.0 leaves the height unchanged.
        mRect.bottom = (int) (LCD_HEIGHT * SCREEN_HEIGHT_RATE);
        mScreenDiretion = SCREEN_DIRETION_NONE;
        mScreenDragOffset = (float) 0.0;
        mTouchCnt = 0;
        bDataOverFlag = false;

        if (ENABLE_DEBUG) Log.i(TAG, "LCD_HEIGHT = " + String.valueOf(LCD_HEIGHT) + ", LCD_WIDTH = "
                + String.valueOf(LCD_WIDTH));

        mTimerThread = new TimerThread();

        Gson gson = new Gson();
        /**
         * The activity is being created.-如果savedInstanceState不为空，则该Activity被之前的Bundle重构
         */
        if (savedInstanceState == null) { // 首先启动绘制Acitivity
            // We were just launched *框架外启动
            Bundle extras = getIntent().getExtras(); // 获取传递的绘制数据
            /**
             * 请务必在设置Intent时候填充心电数据结构详细信息
             */
            mstrEcgDataPro = extras.getString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro");
            diaPropose = extras.getString("diaproposedata");
            Log.e("EcgDrawGraphActivity", "diaPropose=" + diaPropose);
            heartRate = extras.getString("heartRate"); // 心率
            recordIdBundle = extras.getString("recordId");
            recordTime = extras.getString("recordTime");

            ifTranslation = HEApplication.getInstance().ifTranslation;
            // The request button starts disabled and greyed when the application-wide flag is "1".
            // Any other value, or null, enables it.
            if (ifTranslation != null && ifTranslation.equals("1")) {
                requestHeartPd.setEnabled(false);
                requestHeartPd.setText("已申请，请等待医生判读结果");
                requestHeartPd.setBackgroundColor(0xFF888888);
            } else {
                requestHeartPd.setEnabled(true);
                requestHeartPd.setText("申请心电图判读");
            }

            // The record arrives as a JSON string, and the string form is kept so it can be
            // written back to the Bundle unchanged.
            mEcgDataPro = gson.fromJson(mstrEcgDataPro, EcgDataProFactory.class);
            // A record that fails validation ends the activity before any sample array is read,
            // because the width check below depends on a valid record.
            if (mEcgDataPro.checkAllIsValid() == false) {
                this.finish();
                return;
            }

            // The sample width picks which of the three buffers holds the data. 2 means short[], 4
            // means int[], and any other value means byte[]. Only that one buffer is filled, so
            // the others stay null.
            switch (mEcgDataPro.getDataBytes()) {
                case 2:
                    inputS16DataBuf = extras.getShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                    break;
                case 4:
                    inputS32DataBuf = extras.getIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                    break;
                default:
                    buffer = extras.getByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                    break;
            }
            mScreenChange = false;
        } else { // 旋转屏幕引起的更新
            //Activity has been destroyed and recreated
            ifTranslation = HEApplication.getInstance().ifTranslation;
            if (ifTranslation != null && ifTranslation.equals("1")) {
                requestHeartPd.setEnabled(false);
                requestHeartPd.setText("已申请，请等待医生判读结果");
                requestHeartPd.setBackgroundColor(0xFF888888);
            } else {
                requestHeartPd.setEnabled(true);
                requestHeartPd.setText("申请心电图判读");
            }

            mstrEcgDataPro = savedInstanceState
                    .getString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro");
            mEcgDataPro = gson.fromJson(mstrEcgDataPro, EcgDataProFactory.class);
            if (mEcgDataPro.checkAllIsValid() == false) {
                this.finish();
                return;
            }

            // This must use the same width switch and the same key as onSaveInstanceState, or the
            // buffer read back will be null.
            switch (mEcgDataPro.getDataBytes()) {
                case 2:
                    inputS16DataBuf = savedInstanceState
                            .getShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                    break;
                case 4:
                    inputS32DataBuf = savedInstanceState
                            .getIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                    break;
                default:
                    buffer = savedInstanceState.getByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data");
                    break;
            }

            // If the saved Bundle has no entry for a key, getInt returns 0. In that case both the
            // draw index and the display parameters come back as 0, not -1.
            mslCurrDisplayEcgDataIndex = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_DATA_INDEX);
            // This marks the data as restored, so the drawing code can resume at the saved index
            // and parameters instead of starting from the beginning.
            mScreenChange = true;

            // The restored display settings replace the defaults, so gain, speed, zoom and lead
            // order survive a rotation.
            mDisplayEcgVoltageGain = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN);
            mDisplayEcgVoltageZoom = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM);
            mDisplayEcgTimeSpeed = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_TIME_SPEED);
            mDisplayEcgLeadOrder = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER);
        }

        // Drawing starts only after the data and the parameters are in place on both paths. The
        // early returns above skip it.
        voDrawGraph();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The sample array is stored under one key whatever its width. The key type is chosen by
        // the same width switch that onCreate uses to read it back.
        switch (mEcgDataPro.getDataBytes()) {
            case 2:
                outState.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
                break;
            case 4:
                outState.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
                break;
            default:
                outState.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", buffer);
                break;
        }

        outState.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", mstrEcgDataPro);
        // This saves the drawing object's current position, so that after recreation the trace
        // continues where it was instead of at the start.
        outState.putInt(CURRENT_DISPLAY_ECG_DATA_INDEX, mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex);

        outState.putInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN, mComEcgClass.mDrawEcgPara.mVoltageVal);
        outState.putInt(CURRENT_DISPLAY_ECG_PARA_TIME_SPEED, mComEcgClass.mDrawEcgPara.mTimeSpeed);
        outState.putInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM, mComEcgClass.mDrawEcgPara.mVoltageZoom);
        outState.putInt(CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER, mComEcgClass.mDrawEcgPara.mDisplayLeadOrder);

        // super is called after the custom values are put. It adds the view hierarchy state to the
        // same Bundle.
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

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        showMenuWindow();
        // Returning false stops the system menu from showing, so only the custom popup from
        // showMenuWindow appears.
        return false; //返回为true则显示系统menu
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // At least one item must exist, or onMenuOpened is never called and the custom menu cannot
        // open.
        menu.add("menu");//必须创建一项
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (ENABLE_DEBUG) Log.i(TAG, "onDestroy()");

        // The dialogs are closed after super.onDestroy. The helper is checked for null because it
        // may never have been created.
        super.onDestroy();

        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.dismissDialog();
        }
        dismissDialog();
    }

    @Override
    protected void onPause() {
        if (ENABLE_DEBUG) Log.i(TAG, "onPause()");

        super.onPause();
    }
}
