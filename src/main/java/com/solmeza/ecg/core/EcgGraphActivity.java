/*
 * Renders a recorded multi-lead ECG on a SurfaceView and drives a request for a remote reading of
 * that recording. onCreate takes the samples (byte, short or int, chosen by getDataBytes) and a
 * JSON descriptor, either from Intent extras or from saved state. voDrawGraph unpacks them into
 * per-lead rows inside mComEcgClass, derives the pixel scales and computes the first screen
 * window. The UI thread only recomputes coordinates through ConvertEcgData2DisplayData and raises
 * mbEnableDrawEcg; DisplayEcgThread polls that flag, draws one frame and clears it, while
 * TimerThread turns a held drag into a Handler message. The request button chains HTTP posts:
 * service query, confirmation dialog, existence check, then upload or apply.
 */
package com.solmeza.ecg.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.BuyServiceActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HeartElecActivity;
import com.solmeza.healthe100.HeartElecMainMenuActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.LoginActivity;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartElecTable;
import com.solmeza.healthe100.net.packets.HeartIsExist;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BaseParserDrug;
import com.solmeza.healthe100.parser.MyServiceListParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.MySeekbarHeart;
import com.solmeza.healthe100.view.MyTextView2;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import menu.GridViewAdapter;
import menu.MenuItemData;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class EcgGraphActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key for the first sample index of the visible window. onSaveInstanceState writes
     * mslCurrDrawIndex under it, and onCreate restores it into mslCurrDisplayEcgDataIndex after
     * recreation.
     */
    private static final String CURRENT_DISPLAY_ECG_DATA_INDEX = "EcgDataIndex";

    /**
     * Bundle keys for the display settings chosen in the menu dialogs. A recreated activity passes
     * them back into GetDrawEcgGraphPara, so gain, speed, zoom and lead order survive a rotation.
     */
    private static final String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN = "EcgParaVoltageGain";
    private static final String CURRENT_DISPLAY_ECG_PARA_TIME_SPEED = "EcgParaTimeSpeed";
    private static final String CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM = "EcgParaVoltageZoom";
    private static final String CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER = "EcgParaLeadOrder";

    /**
     * Dialog ids for onCreateDialog. The menu grid passes each clicked item's adapter id to
     * showDialog, so an item opens a dialog only when its id equals one of these values.
     */
    private static final int MENU_ID_ABOUT = 3;
    private static final int MENU_ID_ZOOM = 2;
    private static final int MENU_ID_SPEED = 1;
    private static final int MENU_ID_VOLTAGE_GAIN = 0;

    /**
     * Draw-mode codes. ConvertEcgData2GraphData selects its case by the byte value, so its cases 5
     * and 6 are reached through LEFT_ARROW and RIGHT_ARROW, which hold the same numbers as the
     * LEFT_DRAG and RIGHT_DRAG codes here.
     */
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

    /**
     * Gates the Log.i calls in the handler and in several lifecycle methods; the other log calls
     * in the class run regardless of it.
     */
    private static final boolean ENABLE_DEBUG = true;
    private static final String TAG = "EcgDrawGraphActivity";

    /**
     * what codes for myHandler: 0 asks the UI thread to rebuild the visible window after a drag,
     * and 1 finishes the activity with RESULT_OK.
     */
    private static final int ACTIVITY_FINISH_MSG_ID = 1;
    private static final int UNDPATE_ECG_MSG_ID = 0;
    /**
     * Touch states kept in mMode: DRAG from the first finger down until up, ZOOM once a second
     * finger lands more than 10 px away, NONE otherwise. Only DRAG leads to scrolling.
     */
    static final int DRAG = 1;
    static final int NONE = 0;
    static final int ZOOM = 2;
    private static final double EXTRA_SCALE = 1.1;
    /**
     * Sample count left blank between the newest and the oldest data in the player layout.
     * GetDrawEcgGraphPara sets it to mScroolRemainDataNum, the number of samples in one 200 ms
     * grid step.
     */
    private static int mEarseSpaceDataNum = 0;
    /**
     * Pixel width held back at the right edge in draw mode 11. GetDrawEcgGraphPara overwrites it
     * with us200mSPixNum, so the 10 here lasts only until the parameters are first computed.
     */
    private static int ECG_GRAPH_ERASE_WIDTH = 10;
    /**
     * Horizontal pixel shift added to X coordinates. ConvertEcgData2GraphData zeroes it on entry
     * and sets it only in mode 11; the player conversion accumulates it.
     */
    private static int mScreenDragOffsetPiexNum = 0;
    /**
     * Fraction of LCD_HEIGHT used as the bottom of mRect, the area that is locked for drawing and
     * used to clamp Y values; 1.0 uses the full computed height.
     */
    private static final float SCREEN_HEIGHT_RATE = (float) 1.0;
    public static final boolean ENABLE_ECG_PLAYER = false;
    public static final boolean ENABLE_DATA_DATE_TIME = false;
    public static final int DISPLAY_OEM_FENGTUO = 0;
    /**
     * 心电图相关数据
     */
    private String mstrEcgDataPro;
    /**
     * mstrEcgDataPro keeps the descriptor as raw JSON so onSaveInstanceState can store it and
     * onCreate can parse it again. The parsed object picks the sample array through getDataBytes,
     * and its sample rate, gains, ADC values and lead dictionary feed every scale in
     * GetDrawEcgGraphPara.
     */
    private EcgDataProFactory mEcgDataPro;

    /**
     * Exactly one of these three holds the samples, chosen by getDataBytes: 2 fills
     * inputS16DataBuf, 4 fills inputS32DataBuf, and any other value fills buffer.
     */
    private byte[] buffer;
    private short[] inputS16DataBuf;
    private int[] inputS32DataBuf;

    private ProgressDialog progressBar;

    /**
     * Scaled samples for the player conversion, one row per lead number. GetDrawEcgGraphPara
     * allocates it once, ten screen widths long, and later parameter changes do not resize it.
     */
    private float[][] mEcgPlayerDataBuf;
    /**
     * 心电绘图相关对象
     */
    private ComEcgClass mComEcgClass;
    /**
     * 绘制心电图线程
     */
    private DisplayEcgThread mDisplayEcgThread;
    /**
     * Watches a held drag. It is created in onCreate and started lazily by the first qualifying
     * touch in onTouchEvent.
     */
    private TimerThread mTimerThread;
    /**
     * 与绘图相关的实例以及变量
     */
    private Canvas canvas;
    /**
     * Holder of sfv. voDrawGraph fetches it and adds the callback that starts the draw thread once
     * the surface exists.
     */
    private SurfaceHolder sfh;
    private SurfaceView sfv;
    /**
     * 绘制区域参数
     * <p>
     * LCD参数
     */
    private int LCD_WIDTH;
    /**
     * Drawing area size in pixels, set in onCreate: the full display width, and the full display
     * height in landscape but a quarter of it in portrait, so a 1920 px tall portrait display
     * gives 480.
     */
    private int LCD_HEIGHT;
    /**
     * Pixels per millimetre from the screen density. GetDrawEcgGraphPara falls back to 1 when this
     * is not positive.
     */
    private int m1mmSpacePixNum;

    /**
     * TimerThread counts ticks of THREAD_TIMER_VALUE milliseconds. Once the count passes
     * CNT_UPDATE_ECG, which takes about 21 ticks or roughly 210 ms of a still finger, it asks for
     * a redraw.
     */
    static final int CNT_UPDATE_ECG = 20;
    static final int THREAD_TIMER_VALUE = 10;

    /**
     * 线程运行变量
     */
    private boolean m_bEcgPlayerStatus = false;
    /**
     * Sample count that voDrawGraph puts into mScreenDragOffset for the first window, or fewer
     * when less data lies past the current index.
     */
    private int m_EcgPlayerStep = 10; /* 心电波形步进点数 */

    /**
     * 心电图bmp数据偏移量变量
     */
    private int mMode = NONE;
    /**
     * mMode is the current gesture state. mBakMode records that a drag has started being
     * processed, and both return to NONE on finger up.
     */
    private int mBakMode = NONE;
    /**
     * prev is the anchor that the drag distance is measured from. It is set on finger down and
     * moved to mBakPoint after each redraw, so further dragging scrolls from where the last scroll
     * ended.
     */
    private PointF prev = new PointF();
    /**
     * Latest touch position. TimerThread reads it to tell whether the finger is holding still.
     */
    private PointF mCurrPoint = new PointF();
    /**
     * Touch position at the last move that passed the threshold; it becomes the new anchor once
     * the redraw it triggered has run.
     */
    private PointF mBakPoint = new PointF();
    private PointF mid = new PointF();
    private float dist = (float) 1.0;
    private boolean mIsMore = true;
    private final int ITEM_MORE = 11;

    /**
     * Distance of the current drag in pixels, positive in both directions.
     * ConvertEcgData2GraphData adds or subtracts its integer part to sample indices, and zero
     * means there is nothing to redraw.
     */
    private float mScreenDragOffset;
    /**
     * Draw mode for the next redraw: SCREEN_DIRETION_NONE, or LEFT_ARROW or RIGHT_ARROW from
     * touch.
     */
    private byte mScreenDiretion;

    /**
     * Ticks during which the finger has stayed within one 200 ms grid step of mBakPoint, counted
     * by TimerThread.
     */
    private int mTouchCnt;
    /**
     * Set in the player conversion once the data window would run past one screen. The player
     * conversion never clears it again, so every later mode 11 pass takes the overflow path.
     */
    boolean bDataOverFlag;

    /**
     * 与下发心电控制命令相关的控件或相关变量
     */
    private Button requestHeartPd; // 申请心电图判读
    /**
     * Remaining analysis count from the last service query, shown in the confirmation dialog.
     */
    private int serviceItemRemain;
    /**
     * Volatile stop flag read by TimerThread and DisplayEcgThread; onDestroy sets it.
     */
    private volatile boolean mbRetrunThread = false;
    /**
     * Request for one frame. The UI thread sets it after recomputing coordinates, and
     * DisplayEcgThread clears it once the frame has been posted.
     */
    private boolean mbEnableDrawEcg = false;
    /**
     * 是否需要重新绘制
     */
    private int lslecgId = -1; // 是否可以重复绘图id
    /**
     * Private copy of the samples, filled by slDrawGraph.
     */
    private int[] lpslDataBuf = null;

    /**
     * mProDialog is the confirm-request dialog and mProUpDialog the non-cancelable progress
     * dialog. Each is rebuilt on every show and set to null on dismiss.
     */
    private AlertDialog mProDialog;
    private AlertDialog mProUpDialog;
    /**
     * Set by GetEcgTimeString.
     */
    private boolean mbEnableDisplayTime = false;

    /**
     * Heart-rate bar panel. Its three SeekBars are disabled in onCreate so touch cannot move them,
     * and the third carries the marker that SetBarplus positions.
     */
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
    /**
     * These are static, so their values outlive the activity: a recreated instance does not read
     * them from the extras again and keeps the values from launch.
     */
    private static String diaPropose;
    private static String recordIdBundle;
    private static String recordTime;
    private static String ifTranslation;
    private static String heartRate;
    /**
     * mRect is the region locked for each frame and the lower limit used to clamp Y values.
     */
    private Rect mRect = new Rect();
    private Rect mOldRect = new Rect();
    /**
     * Trace paint. DisplayEcgThread sets its colour, antialiasing and stroke width before the
     * first frame.
     */
    private Paint mPaint = new Paint();
    /**
     * Vertical scale whose arrow setHeart positions from the heart rate.
     */
    private MySeekbarHeart myVerticalSeekbar;
    /**
     * Restored start index of the visible window, or -1 when there is none. voDrawGraph uses it
     * once and then resets it to -1.
     */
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
    /**
     * Radio choice in the gain dialog as an index 0 to 2, or -1 when nothing was picked. OK
     * applies it only when it differs from the current value, and both buttons reset it to -1.
     */
    private int mCurrentSelectVoltageGain = -1;

    /*走纸速度*/
    int mDisplayEcgTimeSpeed;
    RadioGroup timeSpeedRadioGroup;
    boolean mbTimeSpeedChanged = false;
    /**
     * Same scheme for paper speed, index 0 to 2.
     */
    private int mCurrentSelectTimeSpeed = -1;

    /*波形幅度*/
    int mDisplayEcgVoltageZoom;
    RadioGroup voltageZoomRadioGroup;
    boolean mbVoltageZoomChanged = false;
    /**
     * Same scheme for amplitude zoom, index 0 to 8.
     */
    private int mCurrentSelectVoltageZoom = -1;

    /*导联方式*/
    int mDisplayEcgLeadOrder;
    RadioGroup leadOrderRadioGroup;
    boolean mbLeadOrderChanged = false;
    /**
     * Same scheme for lead order.
     */
    private int mCurrentSelectLeadOrder = -1;

    /**
     * Total sample count across all leads, set by voDrawGraph and by slDrawGraph.
     */
    private int lslDataLen;

    private View mMenuView;
    private PopupWindow mPopupWindow;
    private GridView mMenuGrid;
    private GridViewAdapter mGridViewAdapter;
    MenuItemData mMenuItemData1;
    MenuItemData mMenuItemData2;

    boolean mDebugEcgBaseLine = true;

    /**
     * True when onCreate restored from saved state; voDrawGraph then reuses the saved display
     * settings instead of the defaults.
     */
    boolean mScreenChange = false;
    /**
     * Line endpoints for drawLines: four floats per lead (old X, old Y, new X, new Y), sized for
     * the 19 possible leads.
     */
    float[] mMultiLeadEcgPointBuf;

    /**
     * Service number read in onCreate; CallBackHeartData uses it to look up local records.
     */
    public String getServiceNo;

    private ProgressDialogHelper mProgressDialogHelper;

    /**
     * Services returned by the last QUERY_MYSERVICE call; CallBackQuery replaces the list.
     */
    List<MyServiceListParser.UserSProductRes> UserSProductResList = new ArrayList<MyServiceListParser.UserSProductRes>();

    /**
     * Runs on the main thread, so TimerThread and the touch code reach coordinate recomputation
     * only through messages posted here.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ENABLE_DEBUG) Log.i(TAG, ":: handlerMessage");
            switch (msg.what) {
                case UNDPATE_ECG_MSG_ID:
                    // redraw only when the screen was actually dragged
                    if (mScreenDragOffset > 0.0 || mScreenDragOffset < 0.0) {
                        // Passing true for the speed flag makes the window branch of
                        // ConvertEcgData2GraphData run for drag modes 5 and 6, which it would
                        // otherwise skip.
                        ConvertEcgData2DisplayData(mScreenDiretion, true, false);
                        mbEnableDrawEcg = true;
                        if (ENABLE_DEBUG) Log.i(TAG, ":: case UNDPATE_ECG_MSG_ID");
                        // Clearing the direction and offset makes a second queued message for the
                        // same drag do nothing.
                        mScreenDiretion = SCREEN_DIRETION_NONE;
                        mScreenDragOffset = (float) 0.0;
                        // The next drag is measured from the point that triggered this scroll, so
                        // continued dragging adds further scrolls instead of repeating this one.
                        prev.set(mBakPoint);
                    }
                    break;
                // Posted by the back key and by the back dialog, so finishing happens after the
                // current event has been handled.
                case ACTIVITY_FINISH_MSG_ID:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets up the views and reads the ECG data, then voDrawGraph builds the drawing state. The
     * surface callback registered there starts the draw thread later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ENABLE_DEBUG) Log.i(TAG, "+++ ON CREATE +++");
        setContentView(R.layout.ecggraph_ecg);

        getServiceNo = HomeActivity.getServiceNo(this);
        // initPopMenu also looks up requestHeartPd, which both branches below use, so it must run
        // before them.
        initPopMenu();
        mbRetrunThread = false;

        // When the orientation is neither landscape nor portrait, LCD_HEIGHT keeps its default of
        // 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LCD_HEIGHT = getWindowManager().getDefaultDisplay().getHeight() * 1 / 4;
        }

        LCD_WIDTH = getWindowManager().getDefaultDisplay().getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // CommonClass maps densityDpi to pixels per millimetre, the base unit behind every grid
        // size.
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

        // The bars are disabled so touch cannot move them; onResume sets the third bar's value
        // from the heart rate.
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
        mRect.bottom = (int) (LCD_HEIGHT * SCREEN_HEIGHT_RATE);
        mScreenDiretion = SCREEN_DIRETION_NONE;
        mScreenDragOffset = (float) 0.0;
        mTouchCnt = 0;
        bDataOverFlag = false;

        if (ENABLE_DEBUG) Log.i(TAG, "LCD_HEIGHT = " + String.valueOf(LCD_HEIGHT) + ", LCD_WIDTH = "
                + String.valueOf(LCD_WIDTH));

        // Not started here; onTouchEvent starts it on the first drag.
        mTimerThread = new TimerThread();

        // Gson parses the descriptor in both branches below. A fresh launch needs extras that
        // carry the descriptor JSON and the sample array; a null extras Bundle throws.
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
            // Application-wide flag: "1" means a reading was already requested, so the button is
            // disabled and greyed.
            if (ifTranslation != null && ifTranslation.equals("1")) {
                requestHeartPd.setEnabled(false);
                requestHeartPd.setText("已申请，请等待医生判读结果");
                requestHeartPd.setBackgroundColor(0xFF888888);
            } else {
                requestHeartPd.setEnabled(true);
                requestHeartPd.setText("申请心电图判读");
            }

            // A descriptor that fails checkAllIsValid ends the activity before voDrawGraph, so
            // mComEcgClass is never built.
            mEcgDataPro = gson.fromJson(mstrEcgDataPro, EcgDataProFactory.class);
            if (mEcgDataPro.checkAllIsValid() == false) {
                this.finish();
                return;
            }

            // All three array types share one key, and the byte width decides which getter matches
            // what the caller stored.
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

            // Recreated after destruction: the static strings still hold their launch values, and
            // the samples and descriptor come from the Bundle written by onSaveInstanceState.
            mstrEcgDataPro = savedInstanceState
                    .getString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro");
            mEcgDataPro = gson.fromJson(mstrEcgDataPro, EcgDataProFactory.class);
            if (mEcgDataPro.checkAllIsValid() == false) {
                this.finish();
                return;
            }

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

            // Restored window start and display settings; mScreenChange tells voDrawGraph to apply
            // them.
            mslCurrDisplayEcgDataIndex = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_DATA_INDEX);
            mScreenChange = true;

            mDisplayEcgVoltageGain = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_GAIN);
            mDisplayEcgVoltageZoom = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_VOLTAGE_ZOOM);
            mDisplayEcgTimeSpeed = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_TIME_SPEED);
            mDisplayEcgLeadOrder = savedInstanceState.getInt(CURRENT_DISPLAY_ECG_PARA_LEAD_ORDER);
        }

        voDrawGraph();
    }

    /**
     * Stores the same array type that onCreate reads back for this byte width, plus the descriptor
     * JSON.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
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
        // View settings are saved only when drawing was set up. Otherwise the restored ints read
        // back as 0 from getInt.
        if (mComEcgClass != null) {
        outState.putInt(CURRENT_DISPLAY_ECG_DATA_INDEX, mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex);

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

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Shows the custom popup menu; returning false keeps the system menu hidden.
        showMenuWindow();
        return false; //返回为true则显示系统menu
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");//必须创建一项
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Order matters: mbRetrunThread stops TimerThread's loop and lets DisplayEcgThread return
     * after a frame, and the interrupt ends DisplayEcgThread while it sleeps waiting for work.
     */
    @Override
    protected void onDestroy() {
        if (ENABLE_DEBUG) Log.i(TAG, "onDestroy()");

        super.onDestroy();

        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.dismissDialog();
        }
        dismissDialog();

        mbRetrunThread = true;
        if (mDisplayEcgThread != null) {
            mDisplayEcgThread.interrupt();
        }
    }

    @Override
    protected void onPause() {
        if (ENABLE_DEBUG) Log.i(TAG, "onPause()");

        super.onPause();
    }

	/**
	 * Values 5 and 6 select the ConvertEcgData2GraphData cases that move the window start forward
	 * (swipe left) or the window end back (swipe right).
	 */
	private final static int LEFT_ARROW = 5;
	private final static int RIGHT_ARROW = 6;
	
	/**
	 * Body of the APPLY_TRANSLATION request. Gson writes its fields id, userSeq and serviceNo as
	 * JSON keys.
	 */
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
	
	/**
	 * Refreshes the text panels on every resume. The diaPropose panel shows only in portrait with
	 * a text that is non-empty and not "null"; otherwise the request layout shows.
	 */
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
        // heartRate must be a decimal integer string, since Integer.valueOf in the helpers throws
        // NumberFormatException otherwise.
        if(heartRate !=null){
        	text_heartRate.setText(heartRate(heartRate));
        	setHeart(heartRate);
			// The thumb is a bitmap with the rate written into it. The bar range is set to 100
			// before SetBarplus maps the rate onto it.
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

	/**
	 * Builds a thumb drawable: the tip image drawn 1.1 times larger into a new ARGB bitmap, with
	 * bold white text on top. Text size and baseline scale with screen width over 480, so a 720 px
	 * wide screen gives a ratio of 1.5, text size 42 and a baseline at 78.
	 */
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
		// The save and restore pair leave the canvas state as it was.
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return new BitmapDrawable(icon);
	}
	
	/**
	 * Maps a rate onto the 0 to 100 bar in bands, with integer division dropping fractions. Below
	 * 60 gives 10 to 33 (50 gives 50*24/60+10 = 30). 60 to 100 gives 34 to 67 (80 gives
	 * 20*33/40+34 = 50). 101 to 140 starts at 68 (110 gives 10*33/18+67 = 85). Above 140 the
	 * marker sits at 80.
	 */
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
	
	/**
	 * Places the arrow on the vertical scale and picks its image by band. Exactly 60 gives 40 and
	 * exactly 100 gives 70. 61 to 99 interpolate (80 gives 40 + 20*30/40 = 55). Below 60 scales to
	 * 0 to 39 with the yellow arrow (45 gives 30). Above 100 uses the red arrow at 70 plus
	 * (rate-100)*30/40, capped at 98 once that term exceeds 29 (160 gives 98).
	 */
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

	/**
	 * Returns one of three fixed message strings chosen by band (60 to 100, above 100, below 60)
	 * with the rate inserted. The inserted text is the static heartRate field, which equals the
	 * argument when onResume calls this.
	 */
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
	
	/**
	 * Disables the button until CallBack answers and sends an APPLY_TRANSLATION request whose info
	 * is ApplyModel JSON carrying the server data id. The upload progress dialog shows meanwhile.
	 */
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

	/**
	 * Turns one-finger horizontal drags into scroll requests. A move counts only once it is at
	 * least us200mSPixNum pixels (one 200 ms grid step) from prev; with 70 px steps, moving from
	 * x=500 to 400 gives LEFT_ARROW with offset 100. Finger up sends the update at once, while
	 * during moves TimerThread sends it after the finger rests.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		mCurrPoint.set(event.getX(), event.getY());
		
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "MotionEvent.ACTION_DOWN");
				mMode = DRAG;//=1
				mBakMode = NONE;	//=0
				
				mScreenDiretion = SCREEN_DIRETION_NONE;
				mScreenDragOffset = 0;

				prev.set(event.getX(), event.getY());
				
				break;
				
			// A second finger farther than 10 px away switches to ZOOM, which keeps the drag
			// branches below from running until the next first-finger down.
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.i(TAG, "MotionEvent.ACTION_POINTER_DOWN");
				
				if (spacing(event) > 10)
				{
					mMode = ZOOM;
				}
				
				break;
				
			// Falls through, so lifting either finger ends the gesture the same way as the last
			// finger up.
			case MotionEvent.ACTION_POINTER_UP:

			case MotionEvent.ACTION_UP:
				Log.i(TAG, "MotionEvent.ACTION_UP");
				
				// Only a drag yields a direction; a zoom gesture is dropped.
				if (mMode == DRAG)
				{
					if (mBakMode == NONE)
					{
						mBakMode = mMode;
						mTouchCnt = 0;
					}

					// Started only once; later drags reuse the running thread.
					if(!mTimerThread.isAlive())
					{
						mTimerThread.start();
					}
					
					// The finger moved left by a full grid step, so later data is shown by moving
					// the window start forward.
					if((event.getX() + mComEcgClass.mEcgGridPix.us200mSPixNum) <= prev.x)
					{
						mScreenDiretion = LEFT_ARROW;
						mScreenDragOffset = prev.x - event.getX();

						mBakPoint.set(event.getX(), event.getY());
					}
					else if(event.getX() >= (prev.x + mComEcgClass.mEcgGridPix.us200mSPixNum))
					{
						// The finger moved right by a full grid step, so earlier data is shown by
						// pulling the window end back.
						mScreenDiretion = RIGHT_ARROW;
						mScreenDragOffset = event.getX() - prev.x;
						
						mBakPoint.set(event.getX(), event.getY());
					}
					else
					{
						mScreenDiretion = SCREEN_DIRETION_NONE;
						mScreenDragOffset = 0;
					}
				}
				
				// Reset before sending, so TimerThread stops counting and the handler sees the
				// stored direction and offset.
				mMode = NONE;
				mBakMode = NONE;
				mTouchCnt = 0;
				
				SendUpdateEcgGraphMsg();
				
				break;

			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "MotionEvent.ACTION_MOVE");
				
				// Moves only record the direction and offset. The redraw waits for TimerThread to
				// see the finger held still, or for finger up.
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
						mScreenDiretion = SCREEN_DIRETION_NONE;
						mScreenDragOffset = 0;
					}
				}
				break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Midpoint of the first two pointers; the event must hold at least two pointers.
	 */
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
		// Euclidean distance in pixels between pointers 0 and 1.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		
		return FloatMath.sqrt(x * x + y * y);
	}
	
	
	/**
	 * Queues a redraw on the main thread; both the touch handler and TimerThread call this.
	 * Nothing is sent without a direction or with a zero offset.
	 */
	private void SendUpdateEcgGraphMsg()
	{
		if(mScreenDiretion == SCREEN_DIRETION_NONE)
		{
			return;
		}
		
		// This test also rejects NaN, since every comparison with NaN is false.
		if(!((0.0 < mScreenDragOffset) || (0.0 > mScreenDragOffset)))
		{
			return;
		}
		  
		Message msg = new Message();
		msg.what = UNDPATE_ECG_MSG_ID;
		myHandler.sendMessage(msg);
		Log.i(TAG, ":: Thread Send Msg");
	}
	
	/**
	 * Wires the request button and builds the full-screen popup menu: a grid of items from a
	 * string array and a level-list icon set. Each click opens the dialog whose id equals the
	 * item's adapter id.
	 */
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
		            // Position 11 reloads the first item set before the dialog call below.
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
		        // The adapter's item id is used as the dialog id; onCreateDialog builds dialogs
		        // only for 0 to 3.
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
            		// The menu key closes the popup again, because showMenuWindow toggles it.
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

		// The action bar's left button reports to onClick, which finishes the activity.
		getActivityHelper().setupActionLeftButton("\u8fd4\u56de", this);

	    // Create the popup menu window
		mPopupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the grid receives key events. The ARGB background with alpha 0xB0 dims the
		// screen behind the menu.
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
	}

	//打开子菜单Dialog
	@Override
	protected Dialog  onCreateDialog(int id)
	{
		
		// Builds one of three radio dialogs or the about box. Each radio listener only stores an
		// index; OK applies it through GetDrawEcgGraphPara with the other two settings unchanged,
		// then recomputes the current window in mode 2 and requests a frame.
		AlertDialog dialog1 = null;
		AlertDialog.Builder builderMenu =new AlertDialog.Builder(EcgGraphActivity.this);
		LayoutInflater mInflater;
		View RadioViewItemVoltageGain;
		View RadioViewItemTimeSpeed;
		View RadioViewItemVoltageZoom;
	    switch(id)
	    {
	    case MENU_ID_VOLTAGE_GAIN://波形增益
	    	mInflater = LayoutInflater.from(EcgGraphActivity.this); ///获取布局控件
			RadioViewItemVoltageGain   = mInflater.inflate(R.layout.ecg_voltage_gain, null);
			//设置控件处理事件
			voltageGainRadioGroup =(RadioGroup)RadioViewItemVoltageGain.findViewById(R.id.RadioGroupVoltageGain);
			voltageGainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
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
						// -1 means no button was clicked since the last reset, and an unchanged
						// value skips the recomputation.
						if((mCurrentSelectVoltageGain >=0 )&&(mCurrentSelectVoltageGain !=mComEcgClass.mDrawEcgPara.mVoltageVal))
						{
				    		mbVoltageGainChanged =true;
							GetDrawEcgGraphPara(mCurrentSelectVoltageGain, mComEcgClass.mDrawEcgPara.mTimeSpeed,
									mComEcgClass.mDrawEcgPara.mVoltageZoom);
				    		// Mode 2 keeps the window start, and the two change flags redo both
				    		// the X positions and the Y scaling.
				    		ConvertEcgData2DisplayData((byte)0x02, true, true);
				    		mbEnableDrawEcg =true;
						}
				    	// Reset in every case, so reopening the dialog without a click applies
				    	// nothing.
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
		case MENU_ID_SPEED://纸速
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
		case MENU_ID_ZOOM://波形幅度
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
						// Indices 0 to 8 pass the range check in GetDrawEcgGraphPara, which
						// rejects 9 and above.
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
	    // About box; OK only closes it.
	    case MENU_ID_ABOUT://关于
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
	 * Toggles the popup; the adapter is reset to the first item set before it shows.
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
	        mPopupWindow.showAtLocation((View) findViewById(R.id.EcgGraphRelativeLayout), Gravity.TOP, 0, 0);        
		}  
	}
    /**
     * Absolute difference of two floats.
     */
    private float abs( float data1, float data2)
    {
    	if(data1>=data2)
    		return  data1-data2;
    	else
    		return data2-data1;
    }
    
    /**
     * Shell sort, ascending and in place, over the first usLen entries, with the gap halving from
     * usLen/2 down to 1. For 8 entries the gaps are 4, 2 and 1. Lengths 0 and 1 leave the array
     * untouched.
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
                    while(j>=0 && x < voDataBuf[j])
                    {
                        voDataBuf[j+k]=voDataBuf[j];
                        j-=k;
                    }
                    voDataBuf[j+k]=x;
                }
        }
    }
	/**
	 * Back posts the finish message instead of finishing directly and consumes the key; other keys
	 * get the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {  
        boolean rtnVal = true;
    	if(KeyEvent.KEYCODE_BACK == keyCode)
    	{
    		Message msgFinish = new Message();
		    msgFinish.what = ACTIVITY_FINISH_MSG_ID; // finish the activity
	        myHandler.sendMessage(msgFinish); 
    	}
    	else
    	{
    		rtnVal =super.onKeyDown(keyCode, event);
    	}
    	
        return rtnVal;
    } 
	/**
	 * Asks before leaving: OK posts the finish message, and Cancel only closes the dialog.
	 * voDrawGraph shows it when no samples arrived.
	 */
	private void showBackDialog(String msgStr)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(EcgGraphActivity.this);
		builder.setTitle(R.string.Notify)
					   .setMessage(msgStr)
					   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
					   		{ @Override
					   		  public void onClick(DialogInterface dialog, int id) 
					   			{  
					   				dialog.dismiss();     
					   				Message msgFinish = new Message();
					   				msgFinish.what = ACTIVITY_FINISH_MSG_ID; // finish the activity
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
	
    /**
     * Builds all drawing state from the samples: lead tables, per-lead sample rows, scales,
     * baselines and the first window, then hooks up the surface callback that starts drawing. Any
     * exception stops setup part way and is only logged.
     */
    private void voDrawGraph() {
        try {
            if (buffer != null || inputS16DataBuf != null || inputS32DataBuf != null) {

                // mComEcgClass holds every grid size, scale, index and coordinate array used for
                // drawing, and it stays null when no samples arrived. Its helper types are inner
                // classes, so each one is created through this instance.
                mComEcgClass = new ComEcgClass();
                mComEcgClass.mDrawEcgGraph = mComEcgClass.new DRAW_ECG_GRAPH(); 
                mComEcgClass.mDrawEcgPara = mComEcgClass.new DRAW_ECG_GRAPH_PARA();
                mComEcgClass.mEcgDataPro =  mComEcgClass.new DRAW_ECG_DATA_PRO();
                mComEcgClass.mEcgGridPix =  mComEcgClass.new ECG_GRID_PIX();
                mComEcgClass.mEcgHardwarePara =  mComEcgClass.new ECG_HARD_WARE_PARA();
                mComEcgClass.mEcgSoftWaraPara =  mComEcgClass.new ECG_SOFT_WARE_PARA();
                mComEcgClass.mEcgTimeSpeed =  mComEcgClass.new ECG_TIME_SPEED();
                mComEcgClass.mEcgVolPPZoom =  mComEcgClass.new VOLTAGE_PP_ZOOM();
                mComEcgClass.mEcgVoltageValue = mComEcgClass.new ECG_VOLTAGE_VALUE();
                
                mComEcgClass.mDisplayEcgData = mComEcgClass.new DISPLAY_ECG_DATA();
                mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate = mComEcgClass.new ECG_DISPLAY_COORDINATE();
                mComEcgClass.mEcgTimeIndex = mComEcgClass.new ECG_PIECE_HEAD_TIME();
                
                mComEcgClass.mEcgPieceHead = mComEcgClass.new ECG_PIECE_HEAD();
                mComEcgClass.mEcgPieceHead.aucDateTime = new int[6];
                                
                // 19 slots cover every lead number from 0 to 18 that GetLeadNameStr knows. The
                // first getLeadsCount entries of the dictionary are copied in.
                mComEcgClass.mLeadIndexBuf = new byte[19];                
                System.arraycopy(mEcgDataPro.getLeadDictionary(), 0, mComEcgClass.mLeadIndexBuf, 0, mEcgDataPro.getLeadsCount());
                
                mComEcgClass.mDrawEcgGraph.mLcdHeight = mRect.bottom - mRect.top;
                mComEcgClass.mDrawEcgGraph.mLcdWidth = mRect.right - mRect.left;                    
                mComEcgClass.mDrawEcgGraph.mLcdHeight = (int)(LCD_HEIGHT*1.0f);
                mComEcgClass.mDrawEcgGraph.mLcdWidth = LCD_WIDTH;                    
                
                mComEcgClass.mabEnableDisplayLead = new boolean[19];
                
                for (int i = 0; i < 19; i++) {
                    mComEcgClass.mabEnableDisplayLead[i] = false;
                }
                
                // Lead numbers taken from the dictionary index a 19-entry array here, so each must
                // be below 19.
                for (int i = 0; i < 19; i++) {
                    if (mEcgDataPro.getLeadsCount() > i) {
                        mComEcgClass.mabEnableDisplayLead[mComEcgClass.mLeadIndexBuf[i]] = true;                        
                    }
                    
                }
                
                // Record and display rates both come from getSampleRate, so
                // mSampleFreqRecord2Display computed below is 1 and the unpack loops step one
                // frame at a time.
                mComEcgClass.mDrawEcgGraph.mRecordSampleFreq = mEcgDataPro.getSampleRate();
                mComEcgClass.mDrawEcgGraph.mEcgHeadLen = 0;
                mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum = mEcgDataPro.getLeadsCount();
                mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds = mEcgDataPro.getInterval();
                mComEcgClass.mDrawEcgGraph.mMaxSampleValue = mEcgDataPro.getAdcMaxSampleVal();
                
                mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq = mEcgDataPro.getSampleRate();
                // These display lengths are replaced further down by values derived from the
                // actual sample count.
                mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq * mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
                mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mDisplayOneLeadOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum;
                mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen + mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen;
                // 将导联 3、4、6、7 设置为无效
                byte[] PhyDomainLeadIndex = mEcgDataPro.getLeadDictionary();
                // 19 lies past the last lead number, so the range test in UpdateDisplayLead skips
                // these dictionary positions; this needs a dictionary of at least eight entries.
                PhyDomainLeadIndex[3] = 19;
                PhyDomainLeadIndex[4] = 19;
                PhyDomainLeadIndex[6] = 19;
                PhyDomainLeadIndex[7] = 19;
                
                
                // 更新显示导联
                UpdateDisplayLead(mEcgDataPro.getLeadDictionary());
                
                // Per-lead arrays are indexed by lead number, not by display position, so they are
                // all 19 long.
                mComEcgClass.mDrawEcgGraph.aslMaxSampleValue = new int[19];
                mComEcgClass.mDrawEcgGraph.aslMaxSampleValueTmp = new int[19];
                mComEcgClass.mDrawEcgGraph.aslMinSampleValue = new int[19];
                mComEcgClass.mDrawEcgGraph.aslMinSampleValueTmp = new int[19];
                mComEcgClass.mDrawEcgGraph.aslNextSampleValue = new int[19];
                mComEcgClass.mDrawEcgGraph.aslBaseLine = new int[19];
                mComEcgClass.mDrawEcgGraph.aslGrapY = new float[19];
                mComEcgClass.mDrawEcgGraph.aslOldGrapY = new float[19];
                mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder = new int[19];
                mComEcgClass.mDrawEcgGraph.astrLeadName = new String[19];
                mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos = new int[19];

                // record init
                mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display =  mComEcgClass.mDrawEcgGraph.mRecordSampleFreq / mComEcgClass.mDrawEcgGraph.mDisplaySampleFreq;
                mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordSampleFreq * mComEcgClass.mDrawEcgGraph.mSampleIntervalSeconds;
                mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = mComEcgClass.mDrawEcgGraph.mRecordOneLeadOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
                mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceLen = mComEcgClass.mDrawEcgGraph.mEcgHeadLen + mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen;
                
                // 乘以4，表示X，Y的起始位置，结束位置的共四个点       
                mMultiLeadEcgPointBuf = new float[19 * 4]; 
                
                mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition = new int[19];
                
                mComEcgClass.mDisplayEcgData.aCurrCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[19];
                
                // 初始化
                for (int i = 0; i < 19; i++) {
                    mComEcgClass.mDisplayEcgData.aCurrCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();

                }
                
                // 数据个数
                int dataLen;
                switch (mEcgDataPro.getDataBytes()) {
                case 2:
                    dataLen = inputS16DataBuf.length;
                    break;
                case 4:    
                    dataLen = inputS32DataBuf.length;
                    break;
                default:
                    dataLen = buffer.length;
                    break;
                }

                // The whole recording is treated as one piece. The per-lead length is the total
                // sample count over the lead count; for example, 7500 samples of 3 leads give
                // 2500, which is also the stride between lead blocks in the block layout.
                mComEcgClass.mDrawEcgGraph.mPieceNum = 1;
                mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen = (dataLen / mEcgDataPro.getLeadsCount());
                mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen = (dataLen / mEcgDataPro.getLeadsCount());
                mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mRecordOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mPieceNum; // 多少块数据
                mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen = mComEcgClass.mDrawEcgGraph.mDisplayOneEcgPieceDataLen * mComEcgClass.mDrawEcgGraph.mPieceNum;

                lslDataLen = dataLen;



                mComEcgClass.mDrawEcgGraph.aslEcgDataBuf = new int[dataLen];

                mComEcgClass.mDrawEcgGraph.mDisplayBufIndex = 0;
                mComEcgClass.mDrawEcgGraph.mFirstDisplayBufIndex = 0;
                mComEcgClass.mDrawEcgGraph.mSecondDisplayBufIndex = 0;
                
                
                
                
                // Unpacked samples, one row per lead number, filled by GetEcgDisplayDataFromBuf.
                mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf = new int[19][mComEcgClass.mDrawEcgGraph.mDisplayOneLeadEcgPieceDataTotalLen];
                
                mComEcgClass.mDrawEcgGraph.mbFirstDisplayBufValid = false;
                mComEcgClass.mDrawEcgGraph.mbSecondDisplayBufValid = false;
                
                
                int i = 0;
                
                // 拷贝数据到源显示导联中
                GetEcgDisplayDataFromBuf(mEcgDataPro.getSaveDataOrder(), dataLen);
                
                // A restored activity reuses the saved gain, speed, zoom and lead order, while a
                // fresh one takes the defaults. This must come before the pixel math below, which
                // reads us1SPixNum.
                if (mScreenChange) {
                    GetDrawEcgGraphPara(mDisplayEcgVoltageGain,  mDisplayEcgTimeSpeed, mDisplayEcgVoltageZoom);
                    mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = mDisplayEcgLeadOrder;                    
                } else {
                    // 初始化一些导联参数
                    GetDrawEcgGraphPara();
                    mComEcgClass.mDrawEcgPara.mDisplayLeadOrder = 0;
                }
                
                GetLeadNameStr();
                
                // Pixels per sample at half speed, the smallest step any speed setting gives, so
                // the coordinate array is wide enough for a full screen at every speed. With
                // us1SPixNum 350 and 250 Hz that is 0.7 px, and a 1080 px screen needs 1542 slots
                // plus one for the dropped remainder.
                float lfoTmp1;
                
                // 每个采样点的像素数
                lfoTmp1 = (float) (((float) mComEcgClass.mEcgGridPix.us1SPixNum * 0.5) / mComEcgClass.mEcgDataPro.usSampleRate);
                if (0 < lfoTmp1) {
                    i = (int) (mComEcgClass.mDrawEcgGraph.mLcdWidth / lfoTmp1); // 屏宽
                    i += 1; // 避免除法造成的余数丢失
                    mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen / i; // 以屏宽定时间片数
                    // Zero would mean less than one screen of data, so it is raised to 1.
                    if (0 == mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt) {
                        mComEcgClass.mDrawEcgGraph.mslDisplayEcgPieceTimeCnt = 1;
                    }
                    mComEcgClass.mDisplayEcgData.aastrDisplayData = new ComEcgClass.ECG_DISPLAY_COORDINATE[19][i];
                    for (int ii = 0; ii < 19; ii++) {
                        for (int j = 0; j < i; j++) {
                            mComEcgClass.mDisplayEcgData.aastrDisplayData[ii][j] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
                        }
                    }
                }

                // 右上提示文字信息
                Paint tmpPaint = new Paint();
                String tmpStr = "ABC";
                Rect tmpRecg = new Rect();

                mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosX = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;

                tmpPaint.getTextBounds(tmpStr, 0, 1, tmpRecg);
                mComEcgClass.mDisplayEcgData.mDisplayInfoCoordinate.PosY = 2;

                // The font size derived from the screen size also serves as the erase width, and
                // lead names start half that far from the left edge.
                mComEcgClass.mDrawEcgGraph.mEraseWidth = CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth, mComEcgClass.mDrawEcgGraph.mLcdHeight);
                mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos = mComEcgClass.mDrawEcgGraph.mEraseWidth / 2;                            
                tmpPaint.setTextSize(mComEcgClass.mDrawEcgGraph.mEraseWidth);
                tmpPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // Width of the first lead name at that text size.
                mComEcgClass.mDrawEcgGraph.mslMaxLeadNameLen = (int) tmpPaint.measureText(mComEcgClass.mDrawEcgGraph.astrLeadName[0]);

                // Stroke width for traces and the calibration pulse.
                mComEcgClass.mDrawEcgGraph.mPaintWidth = 2;
                
                // 计算基线
                GetEcgGraphBaseLine();
                // 计算Y坐标的位置
                GetEcgGraphPosition();
                
                // 当前的绘画
                if (mslCurrDisplayEcgDataIndex >= 0) {
                    // Resumes at the saved index with mode 2, which keeps the start; a fresh start
                    // uses mode 1, which resets the start to 0.
                    mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = mslCurrDisplayEcgDataIndex;
                    mslCurrDisplayEcgDataIndex = -1;
                    
                    // The offset becomes the step count, or whatever is left after the index when
                    // fewer samples remain; 2500 samples at index 2495 give 5.
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + this.m_EcgPlayerStep) {
                        mScreenDragOffset = this.m_EcgPlayerStep;
                    } else {
                        mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
                    }
                    // 更新显示数据
                    ConvertEcgData2DisplayData((byte)2, true, true);                    
                } else {
                                                            
                    if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + this.m_EcgPlayerStep) {
                        mScreenDragOffset = this.m_EcgPlayerStep;
                    } else {
                        mScreenDragOffset = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen - mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;                        
                    }                
                    
                    // 更新显示数据
                    ConvertEcgData2DisplayData((byte)1, true, true);
                }

                // 显示线程
                if (null == mDisplayEcgThread) {
                    // Only created here; surfaceCreated starts it once the surface exists.
                    mDisplayEcgThread = new DisplayEcgThread();
                }
                Log.i("EcgDrawGraphActivity", " :: mDisplayEcgThread = " + mDisplayEcgThread);

                // 数据已经准备就绪，可以随时绘制
                sfh = sfv.getHolder();
                sfh.addCallback(new MyCallBack());
                // Placed on top with a transparent format, so only what the thread draws covers
                // the window behind it.
                sfv.setZOrderOnTop(true);
                sfv.getHolder().setFormat(PixelFormat.TRANSPARENT);

                if (null == sfv) {
                    Log.e("EcgDrawGraphActivity", " :: sfv = null");
                }

                if (null == sfh) {
                    Log.e("EcgDrawGraphActivity", " :: sfh = null");
                }
            } else {
                showBackDialog(getResources().getString(R.string.EcgNotFindQuestExit));
            }
        } catch (Exception e) {
            // Setup errors are logged and swallowed, which can leave mComEcgClass partly filled.
            e.printStackTrace();
            if (progressBar != null) {
                progressBar.dismiss();
            }
        }
    }
    
    /**
     * Counts the lead numbers flagged for display.
     */
    private int GetDisplayLeadNum() {
        int lslNum = 0;

        for (int i = 0; i < mComEcgClass.mabEnableDisplayLead.length; i++) {
            if (mComEcgClass.mabEnableDisplayLead[i]) {
                lslNum++;
            }
        }
        return lslNum;
    }    
    
    
    /**
     * Rebuilds mLeadIndexBuf from the dictionary, keeping each valid lead number once in
     * first-seen order, so {0,1,1,19,2} gives {0,1,2} and three leads. Null or empty input, or
     * input with no valid entry, leaves the previous state untouched. It also sets the half
     * height, the per-lead band height and the gain derived from it.
     */
    private void UpdateDisplayLead(byte[] lpabLeadIndex) {
        if (null == lpabLeadIndex) {
            return;
        }

        if (0 == lpabLeadIndex.length) {
            return;
        }

        byte lucLeadValiedCnt = 0;

        boolean[] lpbLeadValied = new boolean[19];

        for (byte i = 0; i < lpbLeadValied.length; i++) {
            lpbLeadValied[i] = false;
        }

        for (byte i = 0; i < lpabLeadIndex.length; i++) {
            // Entries of 19 or more are treated as disabled.
            if (19 > lpabLeadIndex[i]) {
                if (!lpbLeadValied[lpabLeadIndex[i]]) {
                    lpbLeadValied[lpabLeadIndex[i]] = true;
                    mComEcgClass.mLeadIndexBuf[lucLeadValiedCnt++] = lpabLeadIndex[i];
                }
            }
        }

        if (0 < lucLeadValiedCnt) {
            mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum = lucLeadValiedCnt;
            // 定位基准线
            mComEcgClass.mDrawEcgGraph.mHalfLcdHeigth = mComEcgClass.mDrawEcgGraph.mLcdHeight / 2;
            mComEcgClass.mDrawEcgGraph.mEcgGraphHeith = mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; // 单导联高度
            // 增益
            mComEcgClass.mDrawEcgGraph.mDisplayGain = mComEcgClass.mDrawEcgGraph.mEcgGraphHeith / mComEcgClass.mDrawEcgGraph.mMaxSampleValue; // 像素转化高度的比例
        }
    }


	/**
	 * Maps each displayed lead number to its label and records the draw order. Labels are stored
	 * by lead number, with short ones padded to three characters so they line up.
	 */
	private void GetLeadNameStr()
	{
		int i;
		int slNum;

		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) 
		{
			slNum = mComEcgClass.mLeadIndexBuf[i];
			mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i] = slNum;

			switch (mComEcgClass.mLeadIndexBuf[i]) 
			{
			case 0:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "  I";
				break;
			case 1:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " II";
				break;
			case 2:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "III";
				break;
			case 3:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "aVR";
				break;
			case 4:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "aVL";
				break;
			case 5:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "aVF";
				break;
			case 6:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V1";
				break;
			case 7:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V2";
				break;
			case 8:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V3";
				break;
			case 9:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V4";
				break;
			case 10:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V5";
				break;
			case 11:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V6";
				break;
			case 12:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V7";
				break;
			case 13:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V8";
				break;
			case 14:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V9";
				break;
			case 15:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V10";
				break;
			case 16:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V11";
				break;
			case 17:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = " V12";
				break;
			case 18:
				mComEcgClass.mDrawEcgGraph.astrLeadName[slNum] = "  P";
				break;
			}
		}
	}

	/**
	 * Dispatches on byte width: 2 and 4 use their own arrays, while 1 and any other width read the
	 * byte buffer.
	 */
	private void GetEcgDisplayDataFromBuf(byte saveDataOrder[],int srcBufLen)
	{
		int slTotalLen;
		slTotalLen = srcBufLen;

		switch (mEcgDataPro.getDataBytes()) 
		{
		case 2:
			GetEcgDisplayDataFromS16Buf(saveDataOrder, slTotalLen);
			break;

		case 4:
			GetEcgDisplayDataFromS32Buf(saveDataOrder, slTotalLen);
			break;

		case 1:
		default:
			GetEcgDisplayDataFromS8Buf(saveDataOrder, slTotalLen);
			break;
		}

	}
	
	/**
	 * Unpacks 16-bit samples into per-lead rows, shifted to unsigned. Equal first two
	 * saveDataOrder entries mean block layout, where lead L's sample l sits at l + L*perLeadLen
	 * (lead 2, sample 10, with 2500 per lead, is index 5010). Otherwise frames are interleaved,
	 * and lead L's sample k sits at k*leads + L. Lead numbers double as storage positions, and
	 * mOneLeadDisplayDataLen ends as the per-lead count.
	 */
	private void GetEcgDisplayDataFromS16Buf(byte saveDataOrder[], int srcBufLen) 
	{
		int i;
		int j;
		int l;
		int m;
		if (saveDataOrder[0] == saveDataOrder[1]) 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				// In block layout the inner loops cover the whole buffer in one pass, because i
				// then jumps by leads times the per-lead length, the full buffer when it divides
				// evenly.
				for (l = 0; l < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; l++) 
				{
					for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
					{
						mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(inputS16DataBuf[i
								+ l + mComEcgClass.mLeadIndexBuf[m]
								* mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
					}
					j++;
					mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
					mComEcgClass.mDrawEcgGraph.mslEcgDataLen+=mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				}
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);
			}

		} 
		else 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
				{
					// This variant also copies each sample into aslEcgDataBuf at the running
					// mslEcgDataLen position.
					mComEcgClass.mDrawEcgGraph.aslEcgDataBuf[mComEcgClass.mDrawEcgGraph.mslEcgDataLen + mComEcgClass.mLeadIndexBuf[m]] = slChangeToPositive(inputS16DataBuf[mComEcgClass.mLeadIndexBuf[m]
							+ i]);
					mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(inputS16DataBuf[mComEcgClass.mLeadIndexBuf[m]
							+ i]);
				}
				j++;
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);
				mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
			}

		}

	}

	/**
	 * Same two layouts as the 16-bit version, for 32-bit samples and without the aslEcgDataBuf
	 * copy.
	 */
	private void GetEcgDisplayDataFromS32Buf(byte saveDataOrder[], int srcBufLen) 
	{
		int i;
		int j;
		int l;
		int m;
		if (saveDataOrder[0] == saveDataOrder[1]) 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (l = 0; l < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; l++) 
				{
					for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
					{
						mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(inputS32DataBuf[i
								+ l + mComEcgClass.mLeadIndexBuf[m]
								* mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
					}
					j++;
					mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
					mComEcgClass.mDrawEcgGraph.mslEcgDataLen+=mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				}
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);

			}

		} 
		else 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;
			while (i < srcBufLen) 
			{
				for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
				{
					mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(inputS32DataBuf[mComEcgClass.mLeadIndexBuf[m]
							+ i]);
				}
				j++;
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);

				mComEcgClass.mDrawEcgGraph.mslEcgDataLen += mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
			}
		}

	}
	/**
	 * Same two layouts for 8-bit samples, which become values from 0 to 255.
	 */
	private void GetEcgDisplayDataFromS8Buf(byte saveDataOrder[], int srcBufLen) 
	{
		int i;
		int j;
		int l;
		int m;
		if (saveDataOrder[0] == saveDataOrder[1]) 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (l = 0; l < mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen; l++) 
				{
					for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
					{
						mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(buffer[i
								+ l + mComEcgClass.mLeadIndexBuf[m]
								* mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen]);
					}
					j++;
					mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
					mComEcgClass.mDrawEcgGraph.mslEcgDataLen+=mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				}
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mRecordOneLeadEcgPieceDataTotalLen * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);
			}

		} 
		else 
		{
			i = 0;
			j = 0;

			mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen = 0;

			while (i < srcBufLen) 
			{
				for (m = 0; m < mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum; m++) 
				{
					mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[mComEcgClass.mLeadIndexBuf[m]][j] = slChangeToPositive(buffer[mComEcgClass.mLeadIndexBuf[m]
							+ i]);
				}
				j++;
				i += (mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum * mComEcgClass.mDrawEcgGraph.mSampleFreqRecord2Display);

				mComEcgClass.mDrawEcgGraph.mslEcgDataLen+=mComEcgClass.mDrawEcgGraph.mRecordEcgLeadNum;
				mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen++;
			}

		}
	}

	/*获得一段记录的信息*/
	public void GetEcgPieceInfo(byte[] inbuf,int offset)
	{
		// Copies the head-time bytes from offset into aucDateTime as unsigned values. An exception
		// from a short buffer stops the copy and is ignored, leaving the later entries unchanged.
		try{
	        int i;
	
	        for (i = 0; i < mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_LENG; i++) 
	        {
	            mComEcgClass.mEcgPieceHead.aucDateTime[i] = slChangeToPositive(inbuf[offset+i]);
	        }
		}
		catch(Exception e){
		}
	}  
	
	/**
	 * Two-digit text for values 0 to 99: 7 gives "07", 12 gives "12".
	 */
	private String pad(int c) 
	{
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}    
   
	/*
	 * 保存待绘制的数据
	 */
	public int slDrawGraph(int slLeadNum, int slEcgHead, int slSampleReq,
			int[] pslDataBuf, int slDataLen) {
		// Returns -1 for zero leads, zero length or a null buffer; otherwise it copies the first
		// slDataLen values and returns 0. A buffer shorter than slDataLen throws.
		if (slLeadNum == 0 || slDataLen == 0 || pslDataBuf == null) {
			return -1;
		}

		lslDataLen = slDataLen;
		lpslDataBuf = null;
		lpslDataBuf = new int[lslDataLen];

		for (int i = 0; i < lslDataLen; i++) {
			lpslDataBuf[i] = pslDataBuf[i];
		}
		return 0;
	}    
  
    /**
     * Text bounds of str at the default Paint size.
     */
    private Rect GetStringDisplayRect(String str)
    {
    	Paint mPaint;
    	mPaint = new Paint();

		Rect bounds = new Rect();  
		mPaint.getTextBounds(str, 0, str.length(), bounds);  
        return bounds;
    }
    
	/**
	 * Reads a byte as unsigned: -1 gives 255, and 127 stays 127.
	 */
	private int  slChangeToPositive(byte data) {
		int slReturnData;
		slReturnData = data >= 0?data:data+256;
		return slReturnData;
	}
	
	/**
	 * Shifts a signed 16-bit value into 0 to 65535: -32768 gives 0, and 32767 gives 65535.
	 */
	private int slChangeToPositive(short data) 
	{
		int slReturnData;
		slReturnData = data + 32768;	
		return slReturnData;
	}	
	
	/**
	 * 1 << 31 is Integer.MIN_VALUE, so the sum wraps and flips the sign bit: 0 gives -2147483648,
	 * and -1 gives 2147483647.
	 */
	private int slChangeToPositive(int data) 
	{
		int slReturnData;
		slReturnData = data + (1 << 31);	
		return slReturnData;
	}
	
	//BCD码转十进制
	private short ssDec2BCD(byte data) 
	{
		// High nibble times ten plus low nibble: 0x25 gives 25.
		short ssReturnData;

		ssReturnData = (short)(slChangeToPositive(data) >> 4);
		ssReturnData *= 10;
		ssReturnData += (short) (slChangeToPositive(data) % 16);
		return ssReturnData;

	}	
	
	/**
	 * Formats six BCD head-time bytes as 20YY/MM/DD  HH:MM:SS with two digits per field, after
	 * cutting the ints to bytes and copying them into aucDateTime. It also turns on
	 * mbEnableDisplayTime.
	 */
	private String GetEcgTimeString(int[] inBuff,int offset)
	{
		String str;
		byte[] DateTime = new byte[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_LENG];
    	for(int i=0;i<mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_LENG;i++)
    	{
    		DateTime[i] = (byte)inBuff[offset+i];
    	}
		
    	GetEcgPieceInfo(DateTime,0);
        str = "20"+pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_YEAR]))+"/"+
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_MONTH]))+"/" +
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_DAY]))+"  " +
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_HOUR]))+":" +
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_MINUTE]))+":" +
        pad(ssDec2BCD(DateTime[mComEcgClass.mEcgTimeIndex.ECG_PIECE_HEAD_TIME_SECOND])) ;
    	
    	mbEnableDisplayTime = true;
    	return str;
	}    

	/**
	 * 根据刷新方式计算当前屏要显示的数据区间，并换算出各导联的X、Y坐标
	 */
	private void ConvertEcgData2GraphData(byte bDrawMode, boolean isSpeedChanged, boolean isVoltageGainChanged)
	{
		// Works in two phases. First, when the speed changed or the mode is 1, 3 or 4, the mode
		// picks the sample window [start, end) and the main lead's X positions
		// i*foTimeOneSampleValuePrintPixNum, which are copied to the other leads. Second, when the
		// gain changed, the window changed or the mode is 9, each lead's windowed samples become Y
		// pixels around its band. The examples assume 1.4 px per sample, a 1080 px screen (771
		// samples), 50 overlap samples and 2500 samples per lead.
		int i, j, k;
		int slStartPosInArray = 0, slStartPosInArrayTmp;
		int slEndPosInArray = 0, slDisplayItemNum = 0, slDisplayItemNumTmp;
		float foTmp;
		boolean isDataChged = false;
		
		// Only mode 11 sets a nonzero pixel shift below.
		mScreenDragOffsetPiexNum = 0;
		// 横轴位置改变了
		if ((true == isSpeedChanged) || (1 == bDrawMode) || (3 == bDrawMode) || (4 == bDrawMode))
		{
			switch (bDrawMode)
			{
				// The window starts at 0 and spans one screen, or all the data if that is shorter:
				// 0..771.
				case 1: // 从0开始画波形
					foTmp =
						((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
							/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					slDisplayItemNum = (int) foTmp;
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
					slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					if (slDisplayItemNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
					{
						slEndPosInArray = (slStartPosInArray + slDisplayItemNum);
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					isDataChged = true;
					break;
				
				// Keeps the current start and cuts the end at the data length, so start 2000 gives
				// 2000..2500.
				case 2: // 从当前位置开始取一屏数据
					foTmp =
						((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
							/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					slDisplayItemNum = (int) foTmp;
					slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					if ((slStartPosInArray + slDisplayItemNum) <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
					{
						slEndPosInArray = (slStartPosInArray + slDisplayItemNum);
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					isDataChged = true;
					break;
				
					// 向前移动一屏（保留滚动余量）
				case 3:
					// Advances by a screen minus the overlap, so 50 samples stay in view: start 0
					// goes to 721 and the window becomes 721..1492. If that passes the end, the
					// last half screen is shown; if the start was already past the end, the last
					// overlap-length stretch is shown.
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (mComEcgClass.mDrawEcgPara.mScroolRemainDataNum <= slDisplayItemNum)
						{
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (slDisplayItemNum - mComEcgClass.mDrawEcgPara.mScroolRemainDataNum);
						}
						if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
						{
							slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum))
							{
								slEndPosInArray = (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum);
							}
							else
							{
								slEndPosInArray =
									mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							}
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							slDisplayItemNum = slDisplayItemNum / 2;
							if (slDisplayItemNum <= slEndPosInArray)
							{
								slStartPosInArray = slEndPosInArray - slDisplayItemNum;
							}
							else
							{
								slStartPosInArray = 0;
							}
						}
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						slStartPosInArray =
							slEndPosInArray
								- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						isDataChged = true;
					}
					break;
				
					// 向后退回一屏（保留滚动余量）
				case 4:
					// Steps back by a screen minus the overlap, stopping at 0, so start 721 goes
					// to 0. The window then has that same reduced width, 0..721, not a full
					// screen. Nothing changes when the start is already 0.
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > 0)
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (mComEcgClass.mDrawEcgPara.mScroolRemainDataNum <= slDisplayItemNum)
						{
							slDisplayItemNumTmp =
								slDisplayItemNum
									- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						}
						else
						{
							slDisplayItemNumTmp = 0;
						}
						if (slDisplayItemNumTmp <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
						{
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex -= slDisplayItemNumTmp;
						}
						else
						{
							mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
						}
						if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
						{
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgPara.mScroolRemainDataNum)
							{
								mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex =
									mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen
										- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
							}
							else
							{
								mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
							}
						}
						slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						if (slDisplayItemNumTmp <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
						{
							slEndPosInArray = (slStartPosInArray + slDisplayItemNumTmp);
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}
						
						isDataChged = true;
					}
					break;
				
					// 按拖动偏移量移动起点
				case 5:
					// Moves the start forward by the integer drag offset, clamped at 0, so a drag
					// of 100 from 0 gives 100..871. If the start passes the end, the last
					// overlap-length stretch is used.
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0)
					{
						mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
					}
					
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
						{
							slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum))
							{
								slEndPosInArray = (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum);
							}
							else
							{
								slEndPosInArray =
									mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							}
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							slDisplayItemNum = slDisplayItemNum / 2;
							if (slDisplayItemNum <= slEndPosInArray)
							{
								slStartPosInArray = slEndPosInArray - slDisplayItemNum;
							}
							else
							{
								slStartPosInArray = 0;
							}
						}
						
						isDataChged = true;
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						slStartPosInArray =
							slEndPosInArray
								- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						
						isDataChged = true;
					}
					break;
				
				case 6: // 按拖动偏移量移动终点，终点前取一屏数据
					// Moves the end back by the drag offset and clamps it to 0..length. The window
					// is one screen ending there, or it starts at 0 with the end raised to one
					// screen when too little lies before it, so end 871 dragged by 100 gives
					// 0..771. An end of 0 restarts as mode 1 does.
					mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex - (int) mScreenDragOffset;
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex < 0)
					{
						mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = 0;
					}
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
					{
						mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					}
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex > 0)
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (slDisplayItemNum > mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
						{
							slDisplayItemNum =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}
						if (slDisplayItemNum < mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex)
						{
							slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex - slDisplayItemNum;
						}
						else
						{
							slStartPosInArray = 0;
							if (slDisplayItemNum > mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex)
							{
								mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = slDisplayItemNum;
							}
						}
						slEndPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
						isDataChged = true;
					}
					else
					{
						foTmp =
							((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
						slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						if (slDisplayItemNum <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen)
						{
							slEndPosInArray = (slStartPosInArray + slDisplayItemNum);
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}
						isDataChged = true;
					}
					break;
				
					// 保持当前起点重新取一屏数据
				case 9:
					// Keeps the start if a full screen fits after it; otherwise it shows the last
					// full screen, so start 2000 gives 1729..2500.
					foTmp =
						((float) mComEcgClass.mDrawEcgGraph.mLcdWidth)
							/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					slDisplayItemNum = (int) foTmp;
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum))
					{
						slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						slEndPosInArray = (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum);
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						if (slDisplayItemNum <= slEndPosInArray)
						{
							slStartPosInArray = slEndPosInArray - slDisplayItemNum;
						}
						else
						{
							slStartPosInArray = 0;
						}
					}
					
					isDataChged = true;
					break;
					
					// 按拖动偏移量移动起点，并记录像素偏移量
				case 11:
					// Like mode 5, but the width leaves out ECG_GRAPH_ERASE_WIDTH pixels, giving
					// (1080-70)/1.4 = 721 samples, and mScreenDragOffsetPiexNum keeps the offset
					// times the pixels per sample.
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int) mScreenDragOffset;
					if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0)
					{
						mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
					}
					
					mScreenDragOffsetPiexNum = (int) (mScreenDragOffset * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
					
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
					{
						foTmp =
							(float) (mComEcgClass.mDrawEcgGraph.mLcdWidth - ECG_GRAPH_ERASE_WIDTH)
								/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
						slDisplayItemNum = (int) foTmp;
						if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex)
						{
							slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
							if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum))
							{
								slEndPosInArray = (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum);
							}
							else
							{
								slEndPosInArray =
									mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							}
						}
						else
						{
							slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
							slDisplayItemNum = slDisplayItemNum / 2;
							if (slDisplayItemNum <= slEndPosInArray)
							{
								slStartPosInArray = slEndPosInArray - slDisplayItemNum;
							}
							else
							{
								slStartPosInArray = 0;
							}
						}
						
						isDataChged = true;
					}
					else
					{
						slEndPosInArray =
							mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						slStartPosInArray =
							slEndPosInArray
								- mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
						
						isDataChged = true;
					}
					break;
				default:
					break;
			}
			
			if (isDataChged)
			{
				// Stores the chosen window. The per-screen count bounds every loop over the
				// coordinate arrays, so it must not exceed the width voDrawGraph gave them.
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = slStartPosInArray;
				mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = slEndPosInArray;
				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum =
						mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex
								- mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
				
				// 主导联的X值
				int slMainLeadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
				// X spacing depends only on speed, so the main lead's positions serve every lead.
				for (i = 0; i < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; i++)
				{
					mComEcgClass.mDisplayEcgData.aastrDisplayData[slMainLeadIndex][i].PosX =
						i * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				}
				
				// 其余导联复用主导联的X值
				for (k = 1; k < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; k++)
				{
					// 导联序号
					slStartPosInArrayTmp = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[k];
					
					for (i = 0; i < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; i++)
					{
						mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosX =
								mComEcgClass.mDisplayEcgData.aastrDisplayData[slMainLeadIndex][i].PosX;
					}
				}
			}
		}
		
		// 幅度改变了
		if (isVoltageGainChanged || isDataChged || 9 == bDrawMode)
		{
			// X值不变了就要重新计算
			if (!isDataChged)
			{
				// 一个点都没有
				if (mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex == mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex)
				{
					// An empty stored window is rebuilt from the current start before scaling.
					foTmp =
							(float) mComEcgClass.mDrawEcgGraph.mLcdHeight
									/ mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
					slDisplayItemNum = (int) foTmp;
					if (mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen > mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex
							+ slDisplayItemNum)
					{
						slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
						slEndPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex + slDisplayItemNum;
					}
					else
					{
						slEndPosInArray =
								mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						if (slDisplayItemNum <= slEndPosInArray)
						{
							slStartPosInArray = slEndPosInArray - slDisplayItemNum;
						}
						else
						{
							slStartPosInArray = 0;
						}
					}
					
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = slStartPosInArray;
					mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = slEndPosInArray;
				}
				else
				{
					// Otherwise the stored window is rescaled as it is.
					slStartPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;
					slEndPosInArray = mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex;
				}
			}
			
			// Scratch copy of one lead's Y values, sized by the window and reused lead by lead.
			final int[] laslTmpBuf =
					new int[(slEndPosInArray - slStartPosInArray)];
			int lslTmpBufLen = 0;
			for (k = 0; k < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; k++)
			{
				// 导联序号
				slStartPosInArrayTmp = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[k];
				
				// 计算Y值
				for (i = slStartPosInArray, j = 0; i < slEndPosInArray; i++, j++)
				{
					// Y before the offset is the raw sample times pixels per count times zoom, so
					// larger samples give larger values.
					mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][j].PosY =
							mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[slStartPosInArrayTmp][i]
									* mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum
									* mComEcgClass.mDrawEcgPara.foVolZoomVal;
					// 把Y值存入缓存
					laslTmpBuf[lslTmpBufLen++] = (int) mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][j].PosY;
				}
				
				// 排序缓存
				voSort32Bit(laslTmpBuf, lslTmpBufLen);
				
				// 取排序后中间四分之一的数据求基线
				int slAvgEnd = lslTmpBufLen / 2 + lslTmpBufLen / 8;
				// The baseline is the mean of the middle quarter of the sorted values, from
				// n/2-n/8 to n/2+n/8; for 771 values that is indices 289 to 480, 192 values. Fewer
				// than 8 values select none, and the baseline then falls back to half the maximum
				// sample value.
				int slAvgStart = lslTmpBufLen / 2 - lslTmpBufLen / 8;
				
				int lslTmp = 0;
				int lslCnt = 0;
				for (i = slAvgStart; i < slAvgEnd; i++)
				{
					lslTmp += laslTmpBuf[i];
					lslCnt++;
				}
				
				// 算平均
				if (lslCnt > 0)
				{
					mComEcgClass.mDrawEcgGraph.aslBaseLine[slStartPosInArrayTmp] = lslTmp / lslCnt;
				}
				else
				{
					mComEcgClass.mDrawEcgGraph.aslBaseLine[slStartPosInArrayTmp] =
							(mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
				}
				
				// Converts to screen coordinates around the lead's band centre: Y = position -
				// (value - baseline), so a value above the baseline draws higher. Results that
				// would be negative become 0, and results below mRect.bottom are clamped to it.
				for (i = 0; i < lslTmpBufLen; i++)
				{
					lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY
							- mComEcgClass.mDrawEcgGraph.aslBaseLine[slStartPosInArrayTmp]);
					if (lslTmp > mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[slStartPosInArrayTmp])
					{
						mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY = 0;
					}
					else
					{
						mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY =
								mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[slStartPosInArrayTmp]
										- lslTmp;
					}

                    // 所有y值不能超出界外
                    if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY)
                    {
                        mComEcgClass.mDisplayEcgData.aastrDisplayData[slStartPosInArrayTmp][i].PosY = mRect.bottom;
                    }
				}
				lslTmpBufLen = 0;
			}
		}
	}

	/*
	 * 把心电数据换算成播放显示的坐标数据
	 * direction: 1、2、11 时重新计算显示数据的索引范围
	 */
	private void ConvertEcgData2PlayerData(byte direction, boolean speedChanded,
			boolean voltageGainChanged) {

		// Player variant for modes 1, 2 and 11, in which X wraps at the right edge. It writes
		// scaled samples into mEcgPlayerDataBuf, padded with the last value to a full screen, then
		// computes baselines and converts Y as the graph variant does.
		boolean dataIndexChaned = false;			// 记录偏移量是否改变
		int lslStartDataIndex = 0;				// 记录屏幕显示数据开始的位置索引
		int lslEndDataIndex = 0;					// 记录屏幕显示数据结束的位置索引

		if (speedChanded || 1 == direction || 2 == direction || 11 == direction){
			switch (direction) {
			case 1:					// 回到初始状态
				mScreenDragOffsetPiexNum = 0;

				// Mode 1 sizes the window from mScreenDragOffset read as pixels: 140 px at 1.4 px
				// per sample gives 100 samples starting at index 0.
				float lfoTmp = mScreenDragOffset/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				int i = (int)lfoTmp;
				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = i;			// 重新计算
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;					// 开始显示的索引为0
				lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;

				if(i <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen){
					lslEndDataIndex = lslStartDataIndex + i;						// 总数小于默认的数量，以设置的数量为界
				}else{
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				}
				dataIndexChaned = true;
				break;
			case 2:		// 按屏幕宽度重新计算

				// Mode 2 keeps the start and spans one screen width, cut at the data length.
				lfoTmp = mComEcgClass.mDrawEcgGraph.mLcdWidth/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;

				i = (int)lfoTmp;
				mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = i;			// 重新计算
				lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;

				if( (lslStartDataIndex + i) <= mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen){
					lslEndDataIndex = lslStartDataIndex + i;						// 总数小于默认的数量，以设置的数量为界
				}else{
					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
				}
				dataIndexChaned = true;
				break;
			case 11:		// 拖动操作

				// Mode 11 moves the start by the offset and accumulates the pixel shift, wrapping
				// it to 0 at the right edge. Past the data end, the window shrinks to the last
				// sample.
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex += (int)mScreenDragOffset;

				if(mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex < 0){
					mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = 0;
				}

				mScreenDragOffsetPiexNum += (int)(mScreenDragOffset * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);

				if(mRect.right <= mScreenDragOffsetPiexNum){

					mScreenDragOffsetPiexNum = 0;
				}

				if(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex){

					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					lslStartDataIndex = lslEndDataIndex -1 ;
					dataIndexChaned = true;
					break;
				}

				lfoTmp = (mComEcgClass.mDrawEcgGraph.mLcdWidth + 0)/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum;
				i = (int)lfoTmp;
				int currScreenPlayerDataNum = i;

				if(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <= mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex){

					lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
					lslStartDataIndex = lslEndDataIndex -1 ;
					dataIndexChaned = true;
					break;
				}else{

					do{
						if(bDataOverFlag){
							break;
						}

						// The new end is the previous end plus the offset. If that exceeds one
						// screen, the overflow path takes over and stays in use while
						// bDataOverFlag is set.
						if(currScreenPlayerDataNum < (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex + mScreenDragOffset)){
							bDataOverFlag = true;
							break;
						}

						bDataOverFlag = false;									// 数据未溢出
						mScreenDragOffsetPiexNum = 0;
						lslEndDataIndex = (int) (mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex + mScreenDragOffset);						// 重新定位结束索引
						if(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen < lslEndDataIndex){
							lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;
						}

						// When the end plus the blank gap would not fit, the start moves up so the
						// window and the gap fill one screen: a 771-sample screen, a 50-sample gap
						// and end 740 give start 19 and a shift of 26 px.
						if(mEarseSpaceDataNum + lslEndDataIndex > currScreenPlayerDataNum){
							lslStartDataIndex = mEarseSpaceDataNum + lslEndDataIndex - currScreenPlayerDataNum;
							mScreenDragOffsetPiexNum = (int)(lslStartDataIndex* mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
						}else{
							lslStartDataIndex = 0;
						}
						mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = lslEndDataIndex - lslStartDataIndex;			// 需要重新计算数量
					}while(false);

					if(bDataOverFlag){ 										// 数据溢出屏幕

						// Overflow keeps a screen minus the gap, here 721 samples, starting at the
						// current index, and shifts X by the start's pixel position.
						mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum = currScreenPlayerDataNum - mEarseSpaceDataNum;			// 需要重新计算数量
						lslStartDataIndex = mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex;		// 修改数据开始的索引
						lslEndDataIndex = lslStartDataIndex + mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum;
						if(mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen <  lslEndDataIndex){
							lslEndDataIndex = mComEcgClass.mDisplayEcgData.mOneLeadDisplayDataLen;			// 如果超出了数据的总长度，以总长度为界
						}

						mScreenDragOffsetPiexNum = (int)(lslStartDataIndex * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);		// 重新定位偏移量
					}
				}

				dataIndexChaned = true;
				break;
			default:
				break;
			}

			if(dataIndexChaned){		// 数据偏移了
				mComEcgClass.mDrawEcgGraph.mslCurrDrawIndex = lslStartDataIndex;				// 记录显示数据开始索引
				mComEcgClass.mDrawEcgGraph.mslCurrDrawEndIndex = lslEndDataIndex;				// 记录显示数据结束索引
				int i1 = lslEndDataIndex - lslStartDataIndex;

				int mainLeadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0] ;   // 主导联的索引下标

				for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {

					// X wraps modulo mRect.right, so data past the right edge is redrawn from the
					// left like a sweep display.
					float xPox = mRect.left + j * mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum + mScreenDragOffsetPiexNum;

					if(xPox >= mRect.right){
						xPox = xPox % mRect.right;
					}

					mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][j].PosX = xPox;
				}
				for (int i2 = 1; i2 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i2++) {

					int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i2];
					for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum; j++) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][j].PosX = mComEcgClass.mDisplayEcgData.aastrDisplayData[mainLeadIndex][j].PosX;
					}
				}
			}

			int lslTmpBufLen = 0;
			// 得到基线的位置
			int[] laslTmpBuf = null;				// 临时数据保存的缓冲区
			laslTmpBuf= new int[mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum];

			// 重新换算每个采样值所占的像素点
			for (int i2 = 0; i2 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i2++) {
				int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i2];
				int j = lslStartDataIndex;

				lslTmpBufLen = 0;
				while(j < lslEndDataIndex){

					mEcgPlayerDataBuf[leadIndex][lslTmpBufLen] = mComEcgClass.mDrawEcgGraph.aaslSrcDisplayEcgDataBuf[leadIndex][j] * mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum * mComEcgClass.mDrawEcgPara.foVolZoomVal;
					j++;
					lslTmpBufLen ++;
				}

				if(lslTmpBufLen > 0){

					int lastIndex = lslTmpBufLen - 1;

					// A short window is padded with its last value, so every lead has a full
					// screen of points.
					while(lslTmpBufLen < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum){
						mEcgPlayerDataBuf[leadIndex][lslTmpBufLen] =  mEcgPlayerDataBuf[leadIndex][lastIndex];		// 一屏未被填满，用最后一个值补齐
						lslTmpBufLen++;
					}
				}

			}

			// 重新计算出基线
			for (int i2 = 0; i2 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i2++) {

				int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i2];

				int  j = lslStartDataIndex;
				lslTmpBufLen = 0;
				while(lslTmpBufLen < mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum){

					mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][lslTmpBufLen].PosY = mEcgPlayerDataBuf[leadIndex][lslTmpBufLen];
					laslTmpBuf[lslTmpBufLen] = (int)(mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][lslTmpBufLen].PosY);

					lslTmpBufLen ++;
					j++;
				}

				voSort32Bit(laslTmpBuf, lslTmpBufLen);

				// 取排序后中间部分的平均值作为基线
				int m = lslTmpBufLen / 2;
				// Same middle-quarter baseline and screen conversion as in the graph variant.
				int n = m + lslTmpBufLen / 8;
				m -= lslTmpBufLen / 8;

				int lslTmp = 0;
				int lslCnt = 0;
				int k = 0;
				for (k = m; k < n; k++) {
					lslTmp += laslTmpBuf[k];
					lslCnt++;
				}

				if (lslCnt > 0) {
					mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = lslTmp/ lslCnt;
				} else {
					mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex] = (mComEcgClass.mDrawEcgGraph.mMaxSampleValue + 1) / 2;
				}

				/*************  采样值转换为显示值 *******************************/
				for (k = 0; k < lslTmpBufLen; k++) {
					lslTmp = (int) (mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY - mComEcgClass.mDrawEcgGraph.aslBaseLine[leadIndex]);
					if (lslTmp > mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex]) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = 0;
					} else {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex] - lslTmp;
					}

					if (mRect.bottom < mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY) {
						mComEcgClass.mDisplayEcgData.aastrDisplayData[leadIndex][k].PosY = mRect.bottom;
					}
				}
			}

		}

	}

	/**
	 * Single entry point for the touch, menu and setup code; it always uses the graph layout.
	 */
	private void ConvertEcgData2DisplayData(byte direction, boolean speedChanded, boolean voltageGainChanged){
		ConvertEcgData2GraphData(direction, speedChanded, voltageGainChanged);
	}

	// 计算每个导联波形在屏幕上的基线 y 坐标
	private void GetEcgGraphBaseLine() {
		// Splits the height into equal bands, one per displayed lead, and centres each trace in
		// its band. With more than one lead, the first moves down and the last moves up by a
		// quarter of half a band: height 480 with 3 leads gives 80, 240 and 400, adjusted to 100,
		// 240 and 380. Results and label Y positions are stored by lead number.
		int[] laslDisplayEcgPosition = new int[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum]; // 波形对应y坐标值
		int heigthStep = ( mComEcgClass.mDrawEcgGraph.mLcdHeight / mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum );
		int halfHeigthStep = (heigthStep / 2);
		int i;
		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			laslDisplayEcgPosition[i] = i * heigthStep + halfHeigthStep;
		}
		if (1 < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum) {
			laslDisplayEcgPosition[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum - 1] -= halfHeigthStep / 4;
			laslDisplayEcgPosition[0] += halfHeigthStep / 4;
		}
		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex] = laslDisplayEcgPosition[i];
		}
		for (i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			int leadIndex = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[leadIndex] = mComEcgClass.mDrawEcgGraph.aslDisplayEcgPosition[leadIndex]+0;
		}
	}

	// 初始化波形显示坐标
	private void GetEcgGraphPosition() {
		  
		// Fresh origin coordinates for every lead number, with the first displayed lead at (0,0).
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates = new ComEcgClass.ECG_DISPLAY_COORDINATE[19];
		for (int i = 0; i < 19; i++) {
			mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[i] = mComEcgClass.new ECG_DISPLAY_COORDINATE();
		}
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[mComEcgClass.mLeadIndexBuf[0]].PosX = 0;
		mComEcgClass.mDisplayEcgData.aWaveDisplayCoordinates[mComEcgClass.mLeadIndexBuf[0]].PosY = 0;
	}
		
	
	/**
	 * Default settings are 10 mm/mV gain, 100% zoom and 25 mm/s speed, followed by the pixel
	 * scales. With 6 px per mm plus a 1 px line, us1mmPixNum is 7, a 5 mm box is 70 px, 1 mV is
	 * 140 px, 200 ms is 70 px and 1 s is 350 px. At 250 Hz that gives 1.4 px per sample, 50
	 * overlap samples and 250 samples per second of screen.
	 */
	private void GetDrawEcgGraphPara(){
		//1mm 像素个数 网格线不等宽,背景线1个像素,一个网格线占一个mm,所以线与线的边距离为m1mmSpacePixNum + 1。
		if( m1mmSpacePixNum > 0 ){
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;			
		}
		else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;		
		}
		
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum + mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;
		
		//幅值
		mComEcgClass.mDrawEcgPara.mVoltageVal = mComEcgClass.mEcgVoltageValue.values10;
		//5小格 PIX像素个数
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum*2*5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum*2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum*2;
		//1mv定标峰值的像素数
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		//幅值的缩放系数
		mComEcgClass.mEcgGridPix.foVoltageRate = 1.0f;
		 
		mComEcgClass.mDrawEcgPara.mVoltageZoom = mComEcgClass.mEcgVolPPZoom.values100;
		mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		
		mComEcgClass.mDrawEcgPara.mTimeSpeed = mComEcgClass.mEcgTimeSpeed.values25;
		mComEcgClass.mEcgGridPix.foSpeedRate = 1.0f;
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum*2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum*5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum*5;
		//采集数据来于 采集设备的采样率、硬件增益、软件增益、基准电压、最大采样值
    	mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
    	
    	mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
    	mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
    	mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
    	// Full-scale input is the reference voltage divided by both gains. One ADC count then
    	// spans 2*inputMax*us1mVPixNum*rate/adcMax pixels, so inputMax 5, 140 px and adcMax 65535
    	// give about 0.0214 px.
    	mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal/(mComEcgClass.mEcgDataPro.usHWGain*mComEcgClass.mEcgDataPro.usSWGain);
    	mComEcgClass.mEcgDataPro.ulADCMaxSampleVal =  mEcgDataPro.getAdcMaxSampleVal();
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = 2*(mComEcgClass.mEcgDataPro.foInputMaxVolVal)*(mComEcgClass.mEcgGridPix.us1mVPixNum)*mComEcgClass.mEcgGridPix.foVoltageRate/mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum*mComEcgClass.mEcgGridPix.foSpeedRate/mComEcgClass.mEcgDataPro.usSampleRate;
		
		//200ms 对应的数据个数
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int)(mComEcgClass.mEcgGridPix.us200mSPixNum/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		//显示一屏数据截至后停止显示数据个数
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = (int)(mComEcgClass.mEcgGridPix.us1SPixNum/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		
		// Both statics follow the new grid: the erase width becomes the 200 ms step in pixels, and
		// the blank gap becomes its sample count.
		ECG_GRAPH_ERASE_WIDTH = mComEcgClass.mEcgGridPix.us200mSPixNum;
		mEarseSpaceDataNum = mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
		
    	// Allocated once, ten screen widths of samples long (1080*10/1.4 gives 7714 columns), with
    	// 19 rows unless 19 or more leads are shown.
    	if(mEcgPlayerDataBuf==null){
    		//防止越界,按10倍屏宽分配播放缓存
    		int temp=(int)(mComEcgClass.mDrawEcgGraph.mLcdWidth*10/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
    		if(mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum<19){
    			mEcgPlayerDataBuf = new float[19][temp];
    		} else{
    			mEcgPlayerDataBuf = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][temp];
    		}
    	}
	}
	
	/**
	 * Same computation with chosen settings. A gain or speed of 3 or more, or a zoom of 9 or more,
	 * returns without changing anything. Unmatched gain and speed values scale by 0.5, and a zoom
	 * value that matches no case keeps the previous zoom factor.
	 */
	private void GetDrawEcgGraphPara(int voltageGain, int timeSpeed, int voltageZoom){
		//参数超出范围时不更新
		if(3 <= voltageGain   ||  3 <= timeSpeed  || 9 <= voltageZoom )
		{
			return;
		}

		//1mm 像素个数 网格线不等宽,背景线1个像素,一个网格线占一个mm,所以线与线的边距离为m1mmSpacePixNum + 1。
		if( m1mmSpacePixNum > 0 ){
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = m1mmSpacePixNum;			
		}
		else {
			mComEcgClass.mEcgGridPix.us1mmSpacePixNum = 1;		
		}
		
		mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum = 1;
		mComEcgClass.mEcgGridPix.us1mmPixNum = mComEcgClass.mEcgGridPix.us1mmSpacePixNum + mComEcgClass.mEcgGridPix.us1mmLineWeidthPixNum;
	
		//幅值
		mComEcgClass.mDrawEcgPara.mVoltageVal = voltageGain;
		//5小格 PIX像素个数
		mComEcgClass.mEcgGridPix.us5mmPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum*2*5;
		mComEcgClass.mEcgGridPix.us10mmPixNum = mComEcgClass.mEcgGridPix.us5mmPixNum*2;
		mComEcgClass.mEcgGridPix.us20mmPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum*2;
		//1mv定标峰值的像素数
		mComEcgClass.mEcgGridPix.us1mVPixNum = mComEcgClass.mEcgGridPix.us10mmPixNum;
		//幅值的缩放系数 10mm/mv  20mm/mv  5mm/mv
		if(mComEcgClass.mEcgVoltageValue.values10 == voltageGain){
			mComEcgClass.mEcgGridPix.foVoltageRate = 1.0f; 
		} else if (mComEcgClass.mEcgVoltageValue.values20 == voltageGain){
			mComEcgClass.mEcgGridPix.foVoltageRate = 2.0f; 
		} else {
			mComEcgClass.mEcgGridPix.foVoltageRate = 0.5f; 
		}
				
			//缩放系数
		mComEcgClass.mDrawEcgPara.mVoltageZoom = voltageZoom;
		if(mComEcgClass.mEcgVolPPZoom.values30 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.3f;
		} else if (mComEcgClass.mEcgVolPPZoom.values50 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.5f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values75 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 0.75f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values100 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.0f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values125 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.25f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values150 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 1.5f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values200 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.0f;
		}  else if (mComEcgClass.mEcgVolPPZoom.values250 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 2.5f;
		} 
		else if (mComEcgClass.mEcgVolPPZoom.values355 == voltageZoom){
			mComEcgClass.mDrawEcgPara.foVolZoomVal = 3.5f;
		}  
		
		mComEcgClass.mDrawEcgPara.mTimeSpeed = timeSpeed;
		// Speed doubles or halves the pixels per sample, and with them the overlap and erase sizes
		// computed after it.
		if( mComEcgClass.mEcgTimeSpeed.values25 == timeSpeed){
			mComEcgClass.mEcgGridPix.foSpeedRate = 1.0f;
		} else if(  mComEcgClass.mEcgTimeSpeed.values50  == timeSpeed){
			mComEcgClass.mEcgGridPix.foSpeedRate = 2.0f;
		}  else {
			mComEcgClass.mEcgGridPix.foSpeedRate = 0.5f;
		}
		mComEcgClass.mEcgGridPix.us40mSPixNum = mComEcgClass.mEcgGridPix.us1mmPixNum*2;
		mComEcgClass.mEcgGridPix.us200mSPixNum = mComEcgClass.mEcgGridPix.us40mSPixNum*5;
		mComEcgClass.mEcgGridPix.us1SPixNum = mComEcgClass.mEcgGridPix.us200mSPixNum*5;
		//采集数据来于 采集设备的采样率、硬件增益、软件增益、基准电压、最大采样值
    	mComEcgClass.mEcgDataPro.usSampleRate = mEcgDataPro.getSampleRate();
    	
    	mComEcgClass.mEcgDataPro.usHWGain = mEcgDataPro.getHwGain();
    	mComEcgClass.mEcgDataPro.usSWGain = mEcgDataPro.getSwGain();
    	mComEcgClass.mEcgDataPro.foADCRefVolVal = mEcgDataPro.getAdcRefVolVal();
    	mComEcgClass.mEcgDataPro.foInputMaxVolVal = mComEcgClass.mEcgDataPro.foADCRefVolVal/(mComEcgClass.mEcgDataPro.usHWGain*mComEcgClass.mEcgDataPro.usSWGain);
    	mComEcgClass.mEcgDataPro.ulADCMaxSampleVal =  mEcgDataPro.getAdcMaxSampleVal();
		mComEcgClass.mDrawEcgPara.foVoltageOneSampleValuePrintPixNum = (mComEcgClass.mEcgDataPro.foInputMaxVolVal*2*(mComEcgClass.mEcgGridPix.us1mVPixNum)*mComEcgClass.mEcgGridPix.foVoltageRate)/mComEcgClass.mEcgDataPro.ulADCMaxSampleVal;
		
		mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum = mComEcgClass.mEcgGridPix.us1SPixNum*mComEcgClass.mEcgGridPix.foSpeedRate/mComEcgClass.mEcgDataPro.usSampleRate;
		
		//200ms 对应的数据个数
		mComEcgClass.mDrawEcgPara.mScroolRemainDataNum = (int)(mComEcgClass.mEcgGridPix.us200mSPixNum/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		//显示一屏数据截至后停止显示数据个数
		mComEcgClass.mDrawEcgGraph.mOneScreenStopDisplayDataNum = (int)(mComEcgClass.mEcgGridPix.us1SPixNum/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
		ECG_GRAPH_ERASE_WIDTH = mComEcgClass.mEcgGridPix.us200mSPixNum;
		mEarseSpaceDataNum = mComEcgClass.mDrawEcgPara.mScroolRemainDataNum;
		if(mEcgPlayerDataBuf==null){
			//防止越界,按10倍屏宽分配播放缓存
			int temp=(int)(mComEcgClass.mDrawEcgGraph.mLcdWidth*10/mComEcgClass.mDrawEcgPara.foTimeOneSampleValuePrintPixNum);
			if(mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum<19){
				mEcgPlayerDataBuf = new float[19][temp];
			} else{
    			mEcgPlayerDataBuf = new float[mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum][temp];
			}
		}
	}
	/**
	 * 
	 * 函数功能：画网格
	 *
	 */
	private void DrawEcgGrid(int gridpenColor, Rect rect, Canvas canvas){
		// Draws horizontal lines where y is a multiple of the big spacing, ten times us1mmPixNum
		// (70 px when that is 7), and vertical lines at the same spacing with every fifth one two
		// pixels wide. With 7 px units the thicker lines fall at x = 350 and 700, the one-second
		// marks at 25 mm/s.
		Paint egrid = null;
		//网格线当前坐标
		int lslCurrPosX = 0 ;
		int lslCurrPosY = 0 ;
		
		//画网格个数
		int lslcnt = 0 ;
		
		// 小格与大格间距
		int lslGridSpace =  mComEcgClass.mEcgGridPix.us1mmPixNum*2 ;
		int lslBigGridSpace = lslGridSpace * 5 ;

		// 网格线宽
	    int lslWeidthSpace = lslGridSpace -1 ;
	    // The pen width comes out as 1 px: the spacing minus itself less one.
	    int lslPenWeidth = lslGridSpace-lslWeidthSpace ;
	        
	    //网格横向间距
	    int lslGridSpaceX = 0 ;
	   
	    egrid = new Paint();
		egrid.setColor(gridpenColor);
	    egrid.setStrokeWidth(lslPenWeidth); //一个像素
	    
	    lslCurrPosX = rect.left;
	    lslCurrPosY = rect.top;

	    /*	画水平方向大网格线	*/
		while( lslCurrPosY < rect.bottom  ) {
    	    if( lslCurrPosY%lslBigGridSpace == 0 ){    //只在大网格线的位置画线
    	    	canvas.drawLine(rect.left, lslCurrPosY, rect.right, lslCurrPosY, egrid);
			} else {
			   while( lslCurrPosX < rect.right ){	   
				   lslCurrPosX += (lslPenWeidth +lslWeidthSpace);
				   lslGridSpaceX  += (lslPenWeidth +lslWeidthSpace);
			   }
			}     
		   lslCurrPosY += lslGridSpace;
	   }
	    
	   /*	画垂直方向网格线,每5条加粗	*/
	   
	   lslCurrPosX = rect.left;
	   lslCurrPosY = rect.top;
	   lslcnt = 0;

	   while( lslCurrPosX < rect.right ){
		 if( lslcnt>0 && lslcnt%5 == 0 ) { 
			 egrid.setStrokeWidth(lslPenWeidth * 2);	//取两个像素  
			 //画垂直方向大网格
			 canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom, egrid);
		 } else {
			 egrid.setStrokeWidth(lslPenWeidth);   //取一个像素
			 canvas.drawLine(lslCurrPosX, rect.top, lslCurrPosX, rect.bottom, egrid);
		 }
		 lslCurrPosX += lslBigGridSpace;
		 lslcnt++;
	   }
	}
	
	/**
	 * 
	 * 显示字符串
	 * 
	 */
	private void DisplayString(Canvas canvas, int color, String str, Float fontSize, int Xpos, int YPos) {
		// Draws text at the given size and colour; drawing errors are ignored.
		try {
			Paint mPaintString;
			mPaintString = new Paint();   
			mPaintString.setTextSize(fontSize); 
			mPaintString.setColor(color);
			
			canvas.drawText(str, Xpos, YPos, mPaintString); 			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Bottom-left caption showing speed, gain and zoom; zoom 0.75 prints 75%. The font size helper
	 * gets a three-quarter dimension chosen by orientation, and the y position is the height minus
	 * the gain text's height at the default size.
	 */
	private void DrawWaveParaInfo(Canvas canvas){
		Paint mPaintWaveParaInfo;
		String voltageval ="10mm/amV";
		String timespeed ="25mm/s";
		
		mPaintWaveParaInfo = new Paint();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdWidth*3/4, mComEcgClass.mDrawEcgGraph.mLcdHeight));
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mPaintWaveParaInfo.setTextSize(CommonClass.adjustFontSize(mComEcgClass.mDrawEcgGraph.mLcdHeight*3/4, mComEcgClass.mDrawEcgGraph.mLcdWidth));
		}
		
			
		mPaintWaveParaInfo.setColor(Color.RED);
		if(mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.values05){
			 voltageval ="5mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.values10){
			voltageval ="10mm/mV";
		} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == mComEcgClass.mEcgVoltageValue.values20){
			voltageval = "20mm/mV";
		} 
		if( mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.values125){
			timespeed ="12.5mm/s";
		} else if(  mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.values25){
			timespeed = "25mm/s";
		} else if(  mComEcgClass.mDrawEcgPara.mTimeSpeed == mComEcgClass.mEcgTimeSpeed.values50){
			timespeed = "50mm/s";
		}
		Rect rect_str = GetStringDisplayRect(voltageval);
		canvas.drawText(timespeed+"  "+voltageval+"    缩放"+String.format("%1$d%%",(int)(mComEcgClass.mDrawEcgPara.foVolZoomVal*100)), mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos, (mComEcgClass.mDrawEcgGraph.mLcdHeight - rect_str.height()), mPaintWaveParaInfo);
	}

	/**
	 * Body of the QUERY_MYSERVICE request, serialized by Gson.
	 */
	public class QueryModel {
		private String serviceNo;
		private int userSeq;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

	}

	/**
	 * Draws each displayed lead's label at its band-centre Y, all at the same left offset.
	 */
	private void DrawLeadName(Canvas canvas) {
		if (canvas != null) {
			Paint mPaintLeadChar = new Paint();
			mPaintLeadChar.setTextSize(CommonClass.adjustFontSize(
					mComEcgClass.mDrawEcgGraph.mLcdWidth,
					mComEcgClass.mDrawEcgGraph.mLcdHeight));
			mPaintLeadChar.setColor(Color.RED);
			for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
				int iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
				canvas.drawText(
						mComEcgClass.mDrawEcgGraph.astrLeadName[iDisplayLeadOrder],
						mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos,
						mComEcgClass.mDrawEcgGraph.aslPrintLeadNameYPos[iDisplayLeadOrder],
						mPaintLeadChar);
			}
		}
	}

	
	
	// Draws the calibration pulse whose height follows the current voltage gain
	private void DrawVoltageGainSymbol(Canvas canvas) {
		// Five segments form a rectangular pulse: baseline, rise, top, fall, baseline, each xlen
		// (half a 5 mm box) wide. The top is at us5mmPixNum, and the base lies us5mmPixNum,
		// us10mmPixNum or us20mmPixNum lower for gain index 0, 1 or 2; with 7 px units, gain 1
		// gives a 140 px pulse, equal to us1mVPixNum. Other gain values leave every coordinate at
		// 0.
		if (canvas != null) {
			Paint mPaintVoltageGainSymbol = new Paint();
			mPaintVoltageGainSymbol
					.setStrokeWidth(mComEcgClass.mDrawEcgGraph.mPaintWidth);
			mPaintVoltageGainSymbol.setColor(Color.BLUE);
			float[] mPointPostions = new float[20];
			int index = 0;
			if (mComEcgClass.mDrawEcgPara.mVoltageVal == 0) {
				int xlen = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				int xlen1 = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1 + xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
			} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == 1) {
				int xlen = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				int xlen1 = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1 + xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us10mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
			} else if (mComEcgClass.mDrawEcgPara.mVoltageVal == 2) {
				int xlen = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				int xlen1 = mComEcgClass.mEcgGridPix.us5mmPixNum / 2;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;

				mPointPostions[index++] = mComEcgClass.mDrawEcgGraph.mslLeadNameStartXPos
						+ xlen + xlen1 + xlen;
				mPointPostions[index++] = mComEcgClass.mEcgGridPix.us20mmPixNum
						+ mComEcgClass.mEcgGridPix.us5mmPixNum;
			}
			canvas.drawLines(mPointPostions, mPaintVoltageGainSymbol);
		}
	}

	/**
	 * Starts a new polyline at point index. The old X comes from the main lead, and each lead's
	 * old Y is its point's Y when that is not above the lead's baseline value, else 0.
	 */
	private void GetFirstDrawData(int index) {
		int iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[0];
		mComEcgClass.mDrawEcgGraph.mslOldXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[iDisplayLeadOrder][index].PosX;
		for (int i = 0; i < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; i++) {
			iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[i];
			if (mComEcgClass.mDrawEcgGraph.aslBaseLine[iDisplayLeadOrder] >= mComEcgClass.mDisplayEcgData.aastrDisplayData[iDisplayLeadOrder][index].PosY) {
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[iDisplayLeadOrder] = mComEcgClass.mDisplayEcgData.aastrDisplayData[iDisplayLeadOrder][index].PosY;
			} else {
				mComEcgClass.mDrawEcgGraph.aslOldGrapY[iDisplayLeadOrder] = 0.0f;
			}
		}
	}

	private void DrawEcgPieceTime(Canvas canvas) {
		if (mbEnableDisplayTime) {
		}
	}

	/**
	 * Begins a frame: locks mRect, fills it with -1 (opaque white as an ARGB int), draws the grid
	 * and seeds the polyline from point 0. The canvas stays locked, and non-null, until
	 * DisplayEcgThread posts it, which TimerThread checks before queueing a redraw.
	 */
	private void StartDrawEcgHandle() {

		canvas = sfh.lockCanvas(mRect);
		canvas.drawColor(-1);
		DrawEcgGrid(-2440831, mRect, canvas);
		GetFirstDrawData(0);
	}

	/**
	 * Adds one segment per lead, from the previous point to point i, in a single drawLines call,
	 * then makes point i the previous point. mslCurrXPos must be set before the call.
	 */
	void DrawEcgWave(int i) {
		int iDisplayLeadOrder;
		for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; j++) {
			iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[j];
			mComEcgClass.mDrawEcgGraph.aslGrapY[iDisplayLeadOrder] = mComEcgClass.mDisplayEcgData.aastrDisplayData[iDisplayLeadOrder][i].PosY;
		}

		// One line segment per lead, from the previous point to the current one
		int k = 0;
		for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; j++) {
			iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[j];
			mMultiLeadEcgPointBuf[k++] = mComEcgClass.mDrawEcgGraph.mslOldXPos;
			mMultiLeadEcgPointBuf[k++] = mComEcgClass.mDrawEcgGraph.aslOldGrapY[iDisplayLeadOrder];

			mMultiLeadEcgPointBuf[k++] = mComEcgClass.mDrawEcgGraph.mslCurrXPos;
			mMultiLeadEcgPointBuf[k++] = mComEcgClass.mDrawEcgGraph.aslGrapY[iDisplayLeadOrder];

		}
		canvas.drawLines(mMultiLeadEcgPointBuf, 0, k, mPaint);
		for (int j = 0; j < mComEcgClass.mDrawEcgGraph.mDisplayEcgLeadNum; j++) {
			iDisplayLeadOrder = mComEcgClass.mDrawEcgGraph.aslDisplayLeadOrder[j];
			mComEcgClass.mDrawEcgGraph.aslOldGrapY[iDisplayLeadOrder] = mComEcgClass.mDrawEcgGraph.aslGrapY[iDisplayLeadOrder];

		}
		mComEcgClass.mDrawEcgGraph.mslOldXPos = mComEcgClass.mDrawEcgGraph.mslCurrXPos;
	}

	/**
	 * The action bar's back button finishes. The request button sends users without a bound
	 * service ("0") to the purchase screen and everyone else to the remaining-count query.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btn_request_id:
			String isBindService = HEApplication.getInstance().getLoginPacket().getIsBindService();
			if("0".equals(isBindService)){
				Intent mIntent = new Intent(this, BuyServiceActivity.class);
				startActivity(mIntent);	
				return;
			}
			QueryMyServiceTime();
			break;
		}
		
	}
	
	/**
	 * Step one of the request flow: QUERY_MYSERVICE with the service number and user sequence.
	 * CallBackQuery hides the progress dialog and continues the flow.
	 */
	private void QueryMyServiceTime(){
		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);
		QueryModel model = new QueryModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		Gson gson = new Gson();
		String json = gson.toJson(model, QueryModel.class);
		System.out.println(json);
	    BaseParam param = new BaseParam();
	    param.putService("QUERY_MYSERVICE");
	    param.putInfo(json);
	    this.showProgressDialog(getResources().getString(R.string.progress_title), getResources().getString(R.string.progress_message));
	    AToolHttp BOS = new AToolHttp();
		BOS.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackQuery());
		
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param title
	 * @param message
	 *            提示框内容
	 */
	protected void showProgressDialog(String title, String message) {
		// Back cancels it but outside touches do not; the cancel listener adds nothing.
		mProgressDialog = ProgressDialog.show(this, title, message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
	}

	/***
	 * 注销mProgressDialog
	 * 
	 */
	protected void dissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Inflates layoutId and writes message into its R.id.message text view, which the layout must
	 * contain.
	 */
	private View getDialogView(int layoutId, String message) {
		View view = LinearLayout.inflate(this, layoutId, null);
		TextView messageView = (TextView) view.findViewById(R.id.message);
		messageView.setText(message);
		return view;
	}

	/**
	 * 显示申请判读确认对话框
	 * 
	 * @param messageBody
	 *            提示信息体
	 */
	public void showLoadingRequestButton(String messageBody,
			final String intentTime) {
		// Step two: a non-cancelable confirmation dialog showing the remaining count, with any
		// earlier one dismissed first. OK starts the existence check for intentTime, and Cancel
		// only closes it.
		View view = getDialogView(R.layout.progress_dialog_request_view,
				messageBody);
		final Button btnok = (Button) view.findViewById(R.id.dialog_ok_Button);
		final Button btncancel = (Button) view
				.findViewById(R.id.dialog_cancel_Button);
		btnok.setVisibility(View.VISIBLE);
		btncancel.setVisibility(View.VISIBLE);
		if (mProDialog == null) {
			mProDialog = new AlertDialog.Builder(this).create();
			mProDialog.setView(view, 0, 0, 0, 0);
			mProDialog.setCancelable(false);
			mProDialog.setCanceledOnTouchOutside(false);
			mProDialog.show();
		} else {
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
			}
			mProDialog = new AlertDialog.Builder(this).create();
			mProDialog.setView(view, 0, 0, 0, 0);
			mProDialog.setCancelable(false);
			mProDialog.setCanceledOnTouchOutside(false);
			mProDialog.show();
		}
		btncancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		btnok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetQueryisExist(intentTime);
				dismissDialog();
			}
		});
	}

	/**
	 * 关闭申请判读对话框
	 */
	public final void dismissDialog() {
		// 判断是否处于显示状态
		if (mProDialog != null && mProDialog.isShowing()) {
			// Set to null after dismiss, so the next show builds a fresh dialog.
			mProDialog.dismiss();
			mProDialog = null;
		}
	}

	/**
	 * 显示上传进度对话框
	 */
	public void showUpRequestButton(String messageBody) {
		// Same dialog layout with its progress bar visible, shown while a request or upload runs;
		// CallBack and CallBackHeartData close it.
		View view = getDialogView(R.layout.progress_dialog_request_view,
				messageBody);
		ProgressBar mPro = (ProgressBar) view.findViewById(R.id.progressview);
		mPro.setVisibility(View.VISIBLE);
		if (mProUpDialog == null) {
			mProUpDialog = new AlertDialog.Builder(this).create();
			mProUpDialog.setView(view, 0, 0, 0, 0);
			mProUpDialog.setCancelable(false);
			mProUpDialog.setCanceledOnTouchOutside(false);
			mProUpDialog.show();
		} else {
			if (mProUpDialog.isShowing()) {
				mProUpDialog.dismiss();
			}
			mProUpDialog = new AlertDialog.Builder(this).create();
			mProUpDialog.setView(view, 0, 0, 0, 0);
			mProUpDialog.setCancelable(false);
			mProUpDialog.setCanceledOnTouchOutside(false);
			mProUpDialog.show();
		}
	}

	/**
	 * 关闭上传进度对话框
	 */
	public final void dismissUpDialog() {
		// 判断是否处于显示状态
		if (mProUpDialog != null && mProUpDialog.isShowing()) {
			mProUpDialog.dismiss();
			mProUpDialog = null;
		}
	}

	/**
	 * 
	 * 查询服务器上是否已存在该测量数据
	 * 
	 */
	private void GetQueryisExist(String HeartmeasurementTime) {
		// Step three: GET_DATASERVICE asks whether the recording is already on the server. The
		// measurement time is sent as epoch milliseconds parsed from "yyyy-MM-dd HH:mm:ss"; a
		// parse failure is logged and the request still goes out without it.
		String mServiceNo = HomeActivity.getServiceNo(EcgGraphActivity.this);
		int mUserSeq = HomeActivity.getUserSeq(EcgGraphActivity.this);
		QueryHeartModel queryModel = new QueryHeartModel();
		queryModel.setServiceNo(mServiceNo);
		queryModel.setUserSeq(mUserSeq);
		try {
			queryModel.setMeasurementTime(DateTimeChange(HeartmeasurementTime)
					.getTime() + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		String sendHeartData = gson.toJson(queryModel, QueryHeartModel.class);
		System.out.println(sendHeartData);

		BaseParam baseParam = new BaseParam();
		baseParam.putService("GET_DATASERVICE");
		baseParam.putInfo(sendHeartData);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam, new CallBackHeart());
	}

	/**
	 * 查询数据库本地心电数据，将与测量时间匹配的数据取出发送
	 * 
	 * @param HeartmeasurementTime
	 */
	private void sendDbHeartData(String HeartmeasurementTime) {
		// Finds local records of this service whose id equals the measurement time string and
		// uploads each one as a single packet (packet one of one).
		List<LocalHeartElec> LocalList = new ArrayList<LocalHeartElec>();
		LocalList = LocalHeartElecTable.getInstance().readLocalHeartElec(
				HomeActivity.getServiceNo(EcgGraphActivity.this));
		LocalHeartElec heartElecModel = new LocalHeartElec();
		if (LocalList.size() > 0) {
			for (int i = 0; i < LocalList.size(); i++) {
				heartElecModel = new LocalHeartElec();
				Log.e("EcgDrawGraphActivity", "HeartmeasurementTime="
						+ HeartmeasurementTime + "idtime="
						+ LocalList.get(i).getId());
				if (HeartmeasurementTime.equals(LocalList.get(i).getId())) {
					Log.e("EcgDrawGraphActivity", "Heartsend");
					Send_HeartBeatData(LocalList.get(i).getId(),
							LocalList.get(i).getServiceNo(), LocalList.get(i)
									.getUserSeq(), LocalList.get(i)
									.getHeartRate(), LocalList.get(i)
									.getGroupNo(), 1, 1, LocalList.get(i)
									.getHeartData(), LocalList.get(i)
									.getDeviceType(), LocalList.get(i)
									.getDiagnoseInfo(), LocalList.get(i)
									.getHeartDrawPro(), LocalList.get(i).getId());
				}
			}
		}
	}

	/**
	 * 创建心电测量发送实体类并上传
	 * 
	 * @param id
	 * 
	 * @param serviceNo
	 *            设备编号
	 * @param userSeq
	 *            用户ID
	 * @param heartBeat
	 *            心跳值
	 * @param GroupNo
	 *            组序数
	 * @param packNum
	 *            包总数
	 * @param packSeq
	 *            包编号
	 * @param ECG
	 *            心电基准波形
	 * @param deviceType
	 *            链接设备类型
	 * @param diagnoseInfo
	 *            自动诊断信息
	 * @param strEcgDataPro
	 *            波形变化标记
	 * @param measurementTime
	 *            测量时间
	 */
	void Send_HeartBeatData(String id, String serviceNo, int userSeq,
			int heartBeat, int GroupNo, int packNum, int packSeq, String ECG,
			String deviceType, String diagnoseInfo, String strEcgDataPro,
			String measurementTime) {
		// Fixed send flags: sendWay "0", onlySendHR "0" and heartDataForm "1"; a null device type
		// or diagnosis becomes an empty string. The record id goes out as sessionId, which
		// CallBackHeartData decodes to find the local row again.
		HeartBeatModel heartBeatModel = new HeartBeatModel();
		heartBeatModel.SetServiceNo(serviceNo);
		heartBeatModel.SetUserSeq(userSeq);
		heartBeatModel.SetSendWay("0");
		heartBeatModel.SetHeartRate(heartBeat + "");
		heartBeatModel.SetOnlySendHR("0");
		heartBeatModel.SetHeartDataForm("1");
		heartBeatModel.SetGroupNo(GroupNo + "");
		heartBeatModel.SetPackNum(packNum);
		heartBeatModel.SetPackSeq(packSeq);
		heartBeatModel.SetHeartData(ECG);
		heartBeatModel.setHeartDrawPro(strEcgDataPro);
		try {
			heartBeatModel.setMeasurementTime(DateTimeChange(measurementTime)
					.getTime() + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (deviceType != null) {
			heartBeatModel.setDeviceType(deviceType);
		} else {
			heartBeatModel.setDeviceType("");
		}
		if (diagnoseInfo != null) {
			heartBeatModel.setDiagnoseInfo(diagnoseInfo);
		} else {
			heartBeatModel.setDiagnoseInfo("");
		}

		Gson gson = new Gson();
		String sendHeartData = gson
				.toJson(heartBeatModel, HeartBeatModel.class);
		System.out.println("sendData=" + sendHeartData);
		showUpRequestButton("正在上传数据，请稍等..");
		BaseParam baseParam = new BaseParam();
		baseParam.put("sessionId", id);
		baseParam.putService("SEND_ECG_DATA");
		baseParam.putInfo(sendHeartData);
		AToolHttp aToolHttp = new AToolHttp();
		aToolHttp.post("http://203.0.113.10:29203/api/mCloud?", baseParam, new CallBackHeartData());

		AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", baseParam);
	}

	/**
	 * 将字符串转成时间格式
	 * 
	 * @param strDateTime
	 * @return
	 * @throws ParseException
	 */
	private Date DateTimeChange(String strDateTime) throws ParseException {
		// Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; any other format throws
		// ParseException.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.parse(strDateTime);
	}

	/**
	 * 判断是否已申请
	 * 
	 */
	private class CallBackHeart extends AjaxCallBack<String> {
		@Override
		public void onSuccess(final String arg0) {
			// Handles the existence reply. A known record that has not been read yet is applied
			// for. A known record already read marks the local row, disables the button and sets
			// result 101. An unknown record is uploaded from the local table, and the upload
			// callback queries again, which then reaches the apply branch.
			super.onSuccess(arg0);
			Log.e("EcgDrawGraphActivity", "HeartArg0=" + arg0);
			HeartIsExist heartIsExistModel = JSON.parseObject(arg0,
					HeartIsExist.class);
			Log.e("EcgDrawGraphActivity", "HeartID="
					+ heartIsExistModel.getDataId());
			if (heartIsExistModel.getErrorCode().equals(
					String.valueOf(BaseParser.SUCCESS_CODE))) {
				Log.e("EcgDrawGraphActivity", "HeartIsExist="
						+ heartIsExistModel.getIsEixst());
				if (heartIsExistModel.getIsEixst().equals(
						String.valueOf(BaseParser.SUCCESS_CODE))) {
					Log.e("EcgDrawGraphActivity",
							"DataI=" + heartIsExistModel.getDataId()
									+ "ifTranslation="
									+ heartIsExistModel.getIfTranslation());
					// An empty data id, or a reading flag other than "0", counts as already
					// applied.
					if (!heartIsExistModel.getDataId().equals("")
							&& heartIsExistModel.getIfTranslation().equals("0")) {
						applyTranslation(heartIsExistModel.getDataId());
					} else {
						LocalHeartElec final_localHeartElecModel = new LocalHeartElec();
						if (LocalHeartElecTable.getInstance().isExists(
								recordTime)) {
							final_localHeartElecModel.setId(recordTime);
							final_localHeartElecModel.setIfTranslation("1");
							LocalHeartElecTable.getInstance()
									.updateStateAndIfTranslation(
											final_localHeartElecModel);
						}
						Utils.Toast(EcgGraphActivity.this, "已申请过判读，请等待医生判读结果");
						requestHeartPd.setEnabled(false);
						requestHeartPd.setText("已申请，请等待医生判读结果");
						requestHeartPd.setBackgroundColor(0xff888888);

						setResult(101);
					}
				} else {
					if (recordTime != null && !recordTime.equals("")) {

						sendDbHeartData(recordTime);
					}
				}
			} else {
				Utils.Toast("申请判读失败");
			}
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
		}
	}

	/**
	 * 申请远程判读的回调函数
	 * 
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			// Re-enables the button and closes the progress dialog before parsing. On success it
			// marks the local row, disables the button and sets the application-wide flag to "1",
			// which onCreate reads on the next open.
			super.onSuccess(arg0);
			requestHeartPd.setEnabled(true);
			dismissUpDialog();
			BaseParserDrug parserDrug = new BaseParserDrug(){};
			parserDrug.parser(arg0);
			Log.e("EcgGraph", "ECGArg=" + arg0);
			String StringUrl;
			try {
				// The decoded text is only logged.
				StringUrl = URLDecoder.decode(arg0, "UTF-8");
				Log.e("EcgGraph", "StringUrl=" + StringUrl);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (parserDrug.status == BaseParser.SUCCESS_CODE) {
				LocalHeartElec final_localHeartElecModel = new LocalHeartElec();
				if (LocalHeartElecTable.getInstance().isExists(recordTime)) {
					final_localHeartElecModel.setId(recordTime);
					final_localHeartElecModel.setIfTranslation("1");
					LocalHeartElecTable.getInstance()
							.updateStateAndIfTranslation(
									final_localHeartElecModel);
				}
				Utils.Toast(EcgGraphActivity.this, "申请判读成功，请等待医生的判读结果");
				requestHeartPd.setEnabled(false);
				requestHeartPd.setText("已申请，请等待医生判读结果");
				requestHeartPd.setBackgroundColor(0xff888888);
				(HEApplication.getInstance()).ifTranslation = "1";
			}
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			requestHeartPd.setEnabled(true);
			dismissUpDialog();
			Utils.Toast(EcgGraphActivity.this, "判读失败");
		}
	}

	/**
	 * 查询请求模型
	 * 
	 */
	public class QueryHeartModel {
		/**
		 * Body of the GET_DATASERVICE request; measurementTime holds epoch milliseconds as text.
		 */
		private String serviceNo;
		private int userSeq;
		private String measurementTime;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String std) {
			serviceNo = std;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int std) {
			userSeq = std;
		}

		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String std) {
			this.measurementTime = std;
		}
	}

	/**
	 * 显示通知栏
	 */
	private void notivityTitle() {
		// Posts notification id 0 with sound, so a newer failure replaces an older one. Tapping it
		// opens one of two heart screens, chosen by the login flags.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent appintent;
		if (LoginActivity.B100_enjoy_status
				|| LoginActivity.B100_camera_login_status) {
			appintent = new Intent(this, HeartElecMainMenuActivity.class);
		} else {
			appintent = new Intent(this, HeartElecActivity.class);
		}
		appintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent appPendingIntent = PendingIntent.getActivity(this, 0,
				appintent, 0);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "健康宝数据上传失败，请重试";
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(this, "示例健康宝", "健康宝数据上传失败，请重试",
				appPendingIntent);
		notification.when = System.currentTimeMillis();
		mNotificationManager.notify(0, notification);
	}

	/**
	 * Set when CallBackQuery finds the analysis service item, and reset afterwards so the next
	 * query starts clear.
	 */
	private boolean 		isFind;

	/**
	 * Upload reply. Success shows a toast and queries existence again to continue the request,
	 * then marks the matching local row as sent, broadcasts "receive finish" and records a type-2
	 * Disease entry. A server error marks the row as unsent. When no local rows exist, the handler
	 * returns early.
	 */
	private class CallBackHeartData extends AjaxCallBack<String>{

		@Override
		public void onSuccess(String arg0) {
			dismissUpDialog();
			BaseParser parser = new BaseParser(){};
			parser.parser(arg0);


			if(parser.status == BaseParser.SUCCESS_CODE ){
				Utils.Toast(EcgGraphActivity.this, "上传成功");

				GetQueryisExist(recordTime);
				String URLSessionId = null;
				try {
					Log.i("HeartElec callback", "sessionId = " + URLDecoder.decode(parser.sessionId, "UTF-8")+parser.status);
					 URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalHeartElecTable.getInstance().readLocalHeartElec(getServiceNo);
				if (luo.size() <=0){
					return ;
				}
				for(int i =0;i<luo.size();i++){
					LocalHeartElec mLocalHeartElec=new LocalHeartElec();
					Log.i("HeartElec callback", "MyID= "+ luo.get(i).getId() + " URl="+URLSessionId);
					if (luo.get(i).getId().equals(URLSessionId)){
						luo.get(i).setSend_statu(LocalHeartElec.STATE_SEND);
						LocalHeartElecTable.getInstance().updateState(luo.get(i),
								app.getLoginUserInfoPid());
					}
				}
                Intent intent = new Intent("receive finish");
                intent.putExtra("receive_data_msg", "receive data text");
                sendBroadcast(intent);
                Disease disease = new Disease();
                disease.setType(2);
                disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
                DiseaseTable dt = DiseaseTable.getInstance();
                dt.writeDisease(disease, HEApplication.getInstance().getLoginUserInfoPid());
			}else{
				String URLSessionId = null;
				try {
					Log.i("HeartElec callback", "sessionId = " + URLDecoder.decode(parser.sessionId, "UTF-8")+parser.status);
					 URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalHeartElecTable.getInstance().readLocalHeartElec(getServiceNo);
				if (luo.size() <=0){
					return ;
				}
				for(int i =0;i<luo.size();i++){
					LocalHeartElec mLocalHeartElec=new LocalHeartElec();
					if (luo.get(i).getId().equals(URLSessionId)){
						luo.get(i).setSend_statu(LocalHeartElec.STATE_SEND_NO);
						LocalHeartElecTable.getInstance().updateState(luo.get(i),
								app.getLoginUserInfoPid());
					}
				}
			}
			super.onSuccess(arg0);
		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			dismissUpDialog();
			Utils.Toast(EcgGraphActivity.this, "对不起，该心电数据上传失败");
			notivityTitle();
		}

	}


	/**
	 * Draw loop. It sleeps 10 ms while no frame is requested; once mbEnableDrawEcg is set, it
	 * locks the surface at index 0 and draws one point per iteration, without sleeping, until the
	 * window's point count is reached. X is read from row 0 of the coordinate array, and a
	 * backwards jump in X restarts the polyline.
	 */
	private class DisplayEcgThread extends Thread {
		private int   lslCurrDataIndex;

		public DisplayEcgThread(){
			lslCurrDataIndex = 0;
		}

		@Override public void run() {
			Log.i("EcgDrawGraphActivity", " :: DisplayEcgThread = "+String.valueOf(mDisplayEcgThread.getId()) );

			mPaint.setColor(Color.BLACK);
			mPaint.setAntiAlias(true);//设置抗锯齿
			mPaint.setStrokeWidth(mComEcgClass.mDrawEcgGraph.mPaintWidth);

			lslCurrDataIndex = 0;
			try {
				while(true) {
					if (mbEnableDrawEcg) {
						if ( lslCurrDataIndex == 0) {
							StartDrawEcgHandle();
						}

						mComEcgClass.mDrawEcgGraph.mslCurrXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[0][lslCurrDataIndex].PosX;

						if (mComEcgClass.mDrawEcgGraph.mslOldXPos > mComEcgClass.mDrawEcgGraph.mslCurrXPos) {
							GetFirstDrawData(lslCurrDataIndex);
						}
						DrawEcgWave(lslCurrDataIndex);
						lslCurrDataIndex++;


						//心电图来回运动的判断
						if (mComEcgClass.mDrawEcgGraph.mslCurrScreenDrawDataNum <= lslCurrDataIndex) {
							// Frame done: the flag is cleared so the next request starts again at
							// index 0, the overlays are drawn, and the canvas is posted and
							// nulled, which also frees TimerThread to queue the next redraw.
							mbEnableDrawEcg = false;
							lslCurrDataIndex = 0;
							mComEcgClass.mDrawEcgGraph.mslCurrXPos = mComEcgClass.mDisplayEcgData.aastrDisplayData[0][0].PosX;

							if (sfh != null && canvas != null) {
								DrawLeadName(canvas);
								DrawVoltageGainSymbol(canvas);
								DrawWaveParaInfo(canvas);
								DrawEcgPieceTime(canvas);


								sfh.unlockCanvasAndPost(canvas);
								canvas = null;

								// Exit point after onDestroy, reached only at the end of a frame;
								// an idle thread ends through the interrupt instead.
								if (mbRetrunThread == true) {
									return;
								}
								if (progressBar != null)
									progressBar.dismiss();
							} else {
								// Without a holder or canvas the frame cannot be posted, so the
								// thread returns after a toast.
								Toast.makeText(getApplicationContext(), "Null Pointer Exception", Toast.LENGTH_LONG).show();
								return;
							}

						}
					} else {
						sleep(THREAD_TIMER_VALUE);
					}
				}
			}catch(InterruptedException e){};
		}
	}//private class DisplayEcgThread extends Thread {

	/**
	 * Upload body for SEND_ECG_DATA; Gson serializes its public fields by name.
	 */
	public class HeartBeatModel {
		public String measurementTime;

		public String deviceType;

		public String diagnoseInfo;

		public String serviceNo;

		public int userSeq;

		public String sendWay;

		public String heartRate;

		public String onlySendHR;

		public int packNum;

		public int packSeq;

		public String groupNo;

		public String heartDataForm;

		public String heartData;

		public String heartDrawPro;
		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}

		public String getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}

		public String getDiagnoseInfo() {
			return diagnoseInfo;
		}

		public void setDiagnoseInfo(String diagnoseInfo) {
			this.diagnoseInfo = diagnoseInfo;
		}

		public String getServiceNo() {
			return serviceNo;
		}

		public void SetServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void SetUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

		public String GetSendWay() {
			return sendWay;
		}

		public void SetSendWay(String sendWay) {
			this.sendWay = sendWay;
		}

		public  String getHeartRate() {
			return heartRate;
		}

		public void SetHeartRate(String heartRate) {
			this.heartRate = heartRate;
		}

		public String GetOnlySendHR() {
			return onlySendHR;
		}

		public void SetOnlySendHR(String onlySendHR) {
			this.onlySendHR = onlySendHR;
		}

		public String getHeartDataForm() {
			return heartDataForm;
		}
		public void SetHeartDataForm(String heartDataForm) {
			this.heartDataForm = heartDataForm;
		}

		public String getGroupNo() {
			return groupNo;
		}

		public void SetGroupNo(String groupNo) {
			this.groupNo = groupNo;
		}

		public int GetPackNum() {
			return packNum;
		}

		public void SetPackNum(int packNum) {
			this.packNum = packNum;
		}

		public int GetPackSeq() {
			return packSeq;
		}

		public void SetPackSeq(int packSeq) {
			this.packSeq = packSeq;
		}

		public String GetHeartData() {
			return heartData;
		}

		public void SetHeartData(String heartData) {
			this.heartData = heartData;
		}

		public String getHeartDrawPro() {
			return heartDrawPro;
		}
		public void setHeartDrawPro(String heartDrawPro) {
			this.heartDrawPro = heartDrawPro;
		}

	}


	/**
	 * Scans the service list for ECG_ANALYSIS. When that item is found, the confirmation dialog
	 * shows its serviceItemRemain; otherwise the purchase screen opens. isFind is reset
	 * afterwards.
	 */
	private class CallBackQuery extends AjaxCallBack<String>{

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			dissProgressDialog();
			MyServiceListParser AServiceInfoParser =new MyServiceListParser();
			UserSProductResList = (List)AServiceInfoParser.parser(arg0);
			Log.e("EcgDrawGraphActivity", "UserSPArg0="+arg0+UserSProductResList.size());
			if(UserSProductResList!=null && UserSProductResList.size()>0){
				serviceItemRemain=0;
				for(int i=0;i<UserSProductResList.size();i++){
					LogUtils.e(UserSProductResList.get(i).serviceItemCode);
					if(UserSProductResList.get(i).serviceItemCode.equals("ECG_ANALYSIS")){
						serviceItemRemain =UserSProductResList.get(i).serviceItemRemain;
						isFind =true;
						Log.e("EcgDrawGraphActivity", "UserSPTime="+serviceItemRemain+recordTime);

						if(mProgressDialogHelper==null){
							mProgressDialogHelper=new ProgressDialogHelper(EcgGraphActivity.this);
						}
						showLoadingRequestButton(
								"您的套餐中剩余心电判读" + serviceItemRemain + "次,是否申请判读",recordTime);
						break;
					}
				}

			}

			if(!isFind){
				Intent mIntent = new Intent(EcgGraphActivity.this, BuyServiceActivity.class);
    			startActivity(mIntent);
			}else{
				isFind=false;
			}

		}

		@Override
		public void onFailure(Throwable arg0, int arg1, String arg2) {
			super.onFailure(arg0, arg1, arg2);
			dissProgressDialog();
			Utils.Toast(EcgGraphActivity.this, "对不起，请检查网络设置");

		}

	}


	//触屏计时线程：触点保持不动一段时间后请求刷新心电图
	class TimerThread extends Thread{
		/**
		 * Set when the redraw was due while a frame was still drawing, and cleared once the
		 * message goes out.
		 */
		private boolean    delaySendMsg;

		/**
		 * Loops until mbRetrunThread is set. Every 10 ms during a drag it counts the ticks the
		 * finger stays within one 200 ms grid step of mBakPoint, and after more than
		 * CNT_UPDATE_ECG ticks it sends a redraw. If a frame is still drawing (canvas non-null),
		 * the send is deferred and retried after each sleep. Exceptions are logged and the loop
		 * continues.
		 */
		@Override public void run() {
			mTouchCnt = 0;
			// Thread.run does nothing here, since the thread has no Runnable target.
			super.run();
			while (!mbRetrunThread) {
				try {
					if ( mMode == DRAG ) {
						if (CNT_UPDATE_ECG < mTouchCnt) {
							mTouchCnt = 0;
							//仅仅时间上满足条件还不行，必须先把上次的canvas处理完成之后，才能消息进队列
							if ( canvas == null ) {
								delaySendMsg = false;
								SendUpdateEcgGraphMsg();
							} else {
								delaySendMsg = true;
							}
						}

						// Moving farther than one grid step restarts the count.
						if (abs(mCurrPoint.x, mBakPoint.x) < mComEcgClass.mEcgGridPix.us200mSPixNum) {
							mTouchCnt++;
						} else {
							mTouchCnt = 0;
						}
					}//if ( mMode == DRAG ) {


					sleep(THREAD_TIMER_VALUE);

					//仅仅时间上满足条件还不行，必须先把上次的canvas处理完成之后，才能消息进队列
					if (delaySendMsg) {
						if (canvas == null) {
							Log.i("EcgDrawGraphActivity", ":: Thread Send UpdateEcgGraphMsg");
							delaySendMsg = false;
							SendUpdateEcgGraphMsg();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("EcgDrawGraphActivity", ":: Thread Exception");
				}
			}

		} //public void run()
	}//class TimerThread extends Thread

	/**
	 * SurfaceView视图状态的监听接口
	 */
	private class MyCallBack implements SurfaceHolder.Callback {
		/**
		 * Surface lifecycle hook: creation starts the draw thread once and requests the first
		 * frame, while change and destruction only log.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
								   int arg3) {
			Log.i("EcgDrawGraphActivity", " :: surfaceChanged()");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("EcgDrawGraphActivity", " :: surfaceCreated()");
			if (mDisplayEcgThread == null) {
				mDisplayEcgThread = new DisplayEcgThread();
			}

			// The isAlive check keeps the thread from being started twice when the surface is
			// recreated while it runs.
			if( mDisplayEcgThread.isAlive() == false ) {
				Log.i("EcgDrawGraphActivity", " :: mDisplayEcgThread.start()");
				mDisplayEcgThread.start();
			}
			mbEnableDrawEcg = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("EcgDrawGraphActivity", " :: surfaceDestroyed()");
		}
	};//private class MyCallBack implements SurfaceHolder.Callback {
}
