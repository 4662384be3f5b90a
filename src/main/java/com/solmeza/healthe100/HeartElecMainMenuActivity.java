/*
 * Runs the main screen as an ActivityGroup: a TabHost whose tabs each host a child activity, and a
 * left user menu that slides in by changing its left margin. setupView sizes the menu to 60% of
 * the screen width and hides it at leftEdge, its negative width. Flings on the tab content, the
 * menu and back keys, and every tab change start a ScrollTask that moves the margin between
 * leftEdge and rightEdge; isLeftVisible records which end the last slide reached. onResume and
 * setMenuInfo fill the menu's name, sex, age and avatar from the application's logged-in user
 * info, and the menu's views open settings, log out, or end the process.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.Calendar;

/**
 * Acts as touch listener for the tab content and as click listener for the menu's picture, name,
 * sex, cancel and exit views.
 */
public class HeartElecMainMenuActivity extends ActivityGroup implements OnTouchListener,OnClickListener{
    public static final String TAB_HOME = "tab_home";
    public static final String TAB_HISTORY = "tab_history";
    public static final String TAB_PEOPLE = "tab_people";
    public static final String TAB_CONNDOCTOR = "tab_connDoctor";
    public static final String TAB_HEALTH = "tab_health";
    public static final String TAB_MESSAGE = "tab_message";
    public static final String TAB_SETTINGS = "tab_settings";
    public static final String TAB_CANCEL = "tab_cancel";
    public static final String TAB_EXIT = "tab_exit";
	static final String TAG = HeartElecMainMenuActivity.class.getSimpleName();

    /**
     * Set in setupView to the most recently created instance; getInstance returns null until the
     * first onCreate has run.
     */
    private static HeartElecMainMenuActivity mInstance;

    private TabHost mTabHost;
    /**
     * Index of the first tab shown; replaced by the "TabPage" intent extra and stays 0 if the
     * extra is absent.
     */
    private int mTabPage = 0;
    /**
     * Bounds for leftParams.leftMargin: leftEdge (set in setupView to minus the menu width) means
     * the menu is fully hidden, and rightEdge 0 means it is fully shown.
     */
    private int leftEdge = 0;
    private int rightEdge = 0;

    private FrameLayout contentView;
    private LinearLayout leftView;
    private LinearLayout.LayoutParams leftParams;
    private int screenWidth;
    private int leftPadding;
    /**
     * Written on the ScrollTask worker thread when a slide finishes, and read on the UI thread by
     * the key, touch and toggle handlers.
     */
    private boolean isLeftVisible;
    private GestureDetector gestureDetector;

    final int RIGHT = 0;
    final int LEFT = 1;
    private static final int REQUEST_ENABLE_BT = 1;
    BluetoothAdapter mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	
    public static TextView userName;
    public static TextView userSex;
    public static TextView userAge;
    private ImageView userImage;
    public static TextView userCancel;
    public static TextView userExit;
    
    /**
     * Created once with the activity, so userAge subtracts from the calendar year current at that
     * moment, not at each refresh.
     */
    Calendar calendar=Calendar.getInstance();
    public static HeartElecMainMenuActivity getInstance() {
        return mInstance;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.root_heartelcemain_menu);
        setupRootLayout();
    }

	private void setupRootLayout() {
		setupView();
	}

    private void setupView() {

        gestureDetector = new GestureDetector(this, onGestureListener);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Example: a 1080 px wide screen gives leftPadding 432, a menu 648 px wide, and leftEdge
        // -648.
        leftPadding = (int) (screenWidth * 0.4);

        Log.v(TAG, "onCreate()");

        mInstance = this;

        mTabPage = getIntent().getIntExtra("TabPage", mTabPage);

        mTabHost = (TabHost) findViewById(R.id.main_tabhost);
        // Passing the local activity manager lets tabs whose content is an Intent start their
        // activities inside this group.
        mTabHost.setup(getLocalActivityManager());
        HEApplication.getInstance().mTabHost = mTabHost;

        leftView = (LinearLayout) findViewById(R.id.main_left);
        leftParams = (LinearLayout.LayoutParams) leftView.getLayoutParams();
        leftParams.width = screenWidth - leftPadding;
        leftEdge = -leftParams.width;
        // the left menu starts hidden off screen
        leftParams.leftMargin = leftEdge;
        contentView = mTabHost.getTabContentView();
        // Pins the content to the full screen width, so its width does not depend on the menu's
        // margin.
        contentView.getLayoutParams().width = screenWidth;

        contentView.setOnTouchListener(this);
        // SimpleOnGestureListener returns false for the down event, so being long-clickable lets
        // the view consume that down and keep receiving the moves and the up that onFling needs.
        contentView.setLongClickable(true);
        
        userImage = (ImageView) findViewById(R.id.main_left_iv_picture);
        userImage.setOnClickListener(this);
        userName = (TextView) findViewById(R.id.main_left_tv_name);
        userName.setOnClickListener(this);
        userSex = (TextView) findViewById(R.id.main_left_tv_sex);
        userSex.setOnClickListener(this);
        userCancel = (TextView) findViewById(R.id.main_cancel_tab);
        userCancel.setOnClickListener(this);
        userExit = (TextView) findViewById(R.id.main_exit_tab);
        userExit.setOnClickListener(this);
        userAge = (TextView) findViewById(R.id.main_left_tv_age);
        
        initTabWidget();
    }
    
    public void onResume(){
    	super.onResume();
    	String username="";
    	// Names longer than five characters keep their first five plus "..": "Alexander" becomes
    	// "Alexa..", and "Maria" stays as is.
    	if(HEApplication.getInstance().getLoginRegistUserInfo().userName.length()>5){
    		username=HEApplication.getInstance().getLoginRegistUserInfo().userName.substring(0, 5)+"..";
    	}else{
    		username=HEApplication.getInstance().getLoginRegistUserInfo().userName;
    	}
    	userName.setText(username);
    	
    	// If sex matches neither constant, the label keeps its previous text, and setupAgeView
    	// then decides by that text.
    	if(HEApplication.getInstance().getLoginRegistUserInfo().sex.equals(GlobalConstant.BEAUTY))
    	userSex.setText("女");
    	else if(HEApplication.getInstance().getLoginRegistUserInfo().sex.equals(GlobalConstant.GENTLEMEN))
    	userSex.setText("男");
    	
    	userAge.setText(userAge(HEApplication.getInstance().getLoginRegistUserInfo().birthDate)+"");
    	setupAgeView(userImage,userAge(HEApplication.getInstance().getLoginRegistUserInfo().birthDate),userSex.getText().toString());
    }
    
    /**
     * Same refresh as onResume, public so the menu can be updated without waiting for a resume.
     */
    public void setMenuInfo() {
    	String username="";
    	if(HEApplication.getInstance().getLoginRegistUserInfo().userName.length()>5){
    		username=HEApplication.getInstance().getLoginRegistUserInfo().userName.substring(0, 5)+"..";
    	}else{
    		username=HEApplication.getInstance().getLoginRegistUserInfo().userName;
    	}
    	userName.setText(username);
    	if(HEApplication.getInstance().getLoginRegistUserInfo().sex.equals(GlobalConstant.BEAUTY))
        	userSex.setText("女");
        	else if(HEApplication.getInstance().getLoginRegistUserInfo().sex.equals(GlobalConstant.GENTLEMEN))
        	userSex.setText("男");
        	
        userAge.setText(userAge(HEApplication.getInstance().getLoginRegistUserInfo().birthDate)+"");
        setupAgeView(userImage,userAge(HEApplication.getInstance().getLoginRegistUserInfo().birthDate),userSex.getText().toString());
    }
    
    /**
     * Uses only the first four characters of birthDate as the year, so month and day are ignored.
     * Empty or non-text input gives 0. A string shorter than four characters, or one whose first
     * four are not digits, makes substring or Integer.parseInt throw.
     */
    private int userAge(String birthDate){
    	String birthYear;
    	if(!StringHelper.isText(birthDate))
			return 0;
		else{
			birthYear = birthDate.substring(0,4);
			return calendar.get(Calendar.YEAR)-Integer.parseInt(birthYear);
		}
    }
    
    /**
     * Bounds are inclusive: 6 falls in the first group, 7 in the second, 65 in the fourth and 66
     * in the fifth, and a negative age in the first. Any label other than the exact male text,
     * including empty, selects the women images.
     */
    private void setupAgeView(ImageView img,int userAge,String sex){
		// age groups: 0-6, 7-17, 18-40, 41-65, over 65
		if(userAge<=6){
			if(sex.equals("男"))
				img.setImageResource(R.drawable.men_1);
			else
				img.setImageResource(R.drawable.women_1);
		}else if(userAge<=17){
			if(sex.equals("男"))
				img.setImageResource(R.drawable.men_2);
			else
				img.setImageResource(R.drawable.women_2);
		}else if(userAge<=40){
			if(sex.equals("男"))
				img.setImageResource(R.drawable.men_3);
			else
				img.setImageResource(R.drawable.women_3);
		}else if(userAge<=65){
			if(sex.equals("男"))
				img.setImageResource(R.drawable.men_4);
			else
				img.setImageResource(R.drawable.women_4);
		}else{
			if(sex.equals("男"))
				img.setImageResource(R.drawable.men_5);
			else
				img.setImageResource(R.drawable.women_5);
		}
	}
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private OnGestureListener onGestureListener = new SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Horizontal distance from the down event to the last move; positive means the finger
            // travelled right.
            float moveX = e2.getX() - e1.getX();
            Log.i("Touch", "moveX=" + moveX);
            // Traced: moveX 30 opens the menu and -80 closes it. moveX 5 fails the first test but
            // passes the second, so it also closes.
            if (moveX > 10) {
                doResult(RIGHT);
            } else if (moveX < 50) {
                doResult(LEFT);
            }
            return true;
        }

    };

	/**
	 * RIGHT slides the menu in and LEFT slides it out; any other value does nothing.
	 */
	public void doResult(int action) {
        switch (action) {
        case RIGHT:// 向右滑动
            System.out.println("go right");
            scrollToLeftView();
            break;
        case LEFT:// 向左滑动
            System.out.println("go left");
            scrollToContentView();
            break;
        }
    }

    private void scrollToLeftView() {
        // 40 px every 30 ms: from leftEdge -648 the 17th step passes 0, so 16 intermediate frames
        // are published, about half a second, before the final clamp.
        new ScrollTask().execute(40);
    }

    private void scrollToContentView() {
        new ScrollTask().execute(-40);
    }

    public void changeLeftOrContentView() {
        if (isLeftVisible) {
            scrollToContentView();
        } else {
            scrollToLeftView();
        }
    }

    /**
     * An interruption is only printed; the slide carries on with the next step.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The worker thread steps the margin and publishes each value; onProgressUpdate and
     * onPostExecute apply them to leftParams on the UI thread.
     */
    class ScrollTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... speed) {
            // Starting from the current margin lets a half-open menu continue from where it is
            // rather than from an edge.
            int leftMargin = leftParams.leftMargin;
            while (true) {
                leftMargin = leftMargin + speed[0];
                // The loop ends only once a bound is passed. The clamped end value is never
                // published, only returned to onPostExecute.
                if (leftMargin > rightEdge) {
                    leftMargin = rightEdge;
                    break;
                }
                if (leftMargin < leftEdge) {
                    leftMargin = leftEdge;
                    break;
                }

                publishProgress(leftMargin);
                sleep(30);
            }

            // Visibility follows only the sign of the speed, even if the menu was already at that
            // edge.
            if (speed[0] > 0) {
                isLeftVisible = true;
            } else {
                isLeftVisible = false;
            }
            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin) {
            leftParams.leftMargin = leftMargin[0];
            leftView.setLayoutParams(leftParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin) {
            leftParams.leftMargin = leftMargin;
            leftView.setLayoutParams(leftParams);
        }
    }

	/**
	 * Tab order fixes the indices used by setCurrentTab and the "TabPage" extra: 0 home, 1 people,
	 * 2 health, 3 connDoctor, 4 history, 5 message, 6 settings.
	 */
	private void initTabWidget() {
        TabSpec homeTabSpec = mTabHost
                .newTabSpec(TAB_HOME)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_home,"", -1))
                .setContent(new Intent(this, TestMenuActivity.class));
        mTabHost.addTab(homeTabSpec);

        TabSpec peopleTabSpec = mTabHost
                .newTabSpec(TAB_PEOPLE)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_people,"", -1))
                .setContent(new Intent(this, UsersMenuActivity.class));
        mTabHost.addTab(peopleTabSpec);

        TabSpec healthTabSpec = mTabHost
                .newTabSpec(TAB_HEALTH)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_health,"", -1))
                .setContent(new Intent(this, ReportActivity_r2.class));
        mTabHost.addTab(healthTabSpec);

        TabSpec connDoctorTabSpec = mTabHost
                .newTabSpec(TAB_CONNDOCTOR)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_connDoctor,"", -1))
                .setContent(new Intent(this, ConnectToDoctorActivity2.class));
        mTabHost.addTab(connDoctorTabSpec);
        
        TabSpec historyTabSpec = mTabHost
                .newTabSpec(TAB_HISTORY)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_history,"", -1))
                .setContent(new Intent(this, HeartHistoryRecord.class));
        mTabHost.addTab(historyTabSpec);
        //--未读消息数量
        HEApplication app = HEApplication.getInstance();
		// Read once while the tabs are built, so the message tab's count shows the unread total at
		// creation time.
		String countNum = MessageTable.getInstance().queryMessageAsNoReadCount(app.getLoginUserInfoPid());

        TabSpec messageTabSpec = mTabHost
                .newTabSpec(TAB_MESSAGE)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_message,countNum, -1))
                .setContent(new Intent(this, MessageListActivity.class));
        mTabHost.addTab(messageTabSpec);

        TabSpec settingsTabSpec = mTabHost
                .newTabSpec(TAB_SETTINGS)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_settings,"", -1))
                .setContent(new Intent(this, SystemSettingActivity.class));
        mTabHost.addTab(settingsTabSpec);

        // cancel and exit specs are built but not added as tabs
        TabSpec cancelTabSpec = mTabHost
                .newTabSpec(TAB_CANCEL)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_cancel,"", -1))
                .setContent(new Intent(this, TestActivity.class));

        TabSpec exitTabSpec = mTabHost
                .newTabSpec(TAB_EXIT)
                .setIndicator(
                        createTabView(this, R.drawable.detail_collected_ico, R.string.string_tab_exit,"", -1))
                .setContent(new Intent(this, TestActivity.class));
        // Any tab switch slides the menu out, whether or not it was open.
        mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                scrollToContentView();
            }
        });

        // Only the indicators of the first two tabs are hidden; those tabs still exist and can be
        // selected by index.
        setCurrentTab(mTabPage);
        mTabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
        mTabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);

    }

    public void setCurrentTab(int pIndex) {
        mTabHost.setCurrentTab(pIndex);
    }

    /**
     * titleId -1 hides the title, empty countText hides the count, and tagId -1 hides the tag.
     * Every call here passes -1 for tagId.
     */
    private View createTabView(Context context, int iconId, int titleId,
                               String countText, int tagId) {
        View view = LayoutInflater.from(context).inflate(R.layout.main_hearttab_view, null);
        ImageView ivTabIcon = (ImageView) view.findViewById(R.id.main_tab_iv_icon);
        TextView tvTabTitle = (TextView) view.findViewById(R.id.main_tab_tv_title);
        TextView tvTabCount = (TextView) view.findViewById(R.id.main_tab_tv_count);
        ImageView ivTabTag = (ImageView) view.findViewById(R.id.main_tab_iv_tag);

        if (titleId == -1) {
            tvTabTitle.setVisibility(View.GONE);
        } else {
            tvTabTitle.setVisibility(View.VISIBLE);
            tvTabTitle.setText(context.getString(titleId));
        }
        if (!TextUtils.isEmpty(countText)) {
            tvTabCount.setVisibility(View.VISIBLE);
            // The count is rendered as HTML, then wrapped in parentheses: "3" shows as "(3)".
            tvTabCount.setText("(" + Html.fromHtml(countText) + ")");
        } else {
            tvTabCount.setVisibility(View.GONE);
        }
        if(tagId!= -1){
            ivTabTag.setVisibility(View.VISIBLE);
            ivTabTag.setImageResource(tagId);
        }else{
            ivTabTag.setVisibility(View.GONE);
        }
        return view;
    }

    private boolean isExit;
    private long fTime;

    /**
     * The first call shows the toast, records the time and returns false. Another call within 2500
     * ms returns true; a later one starts the window again.
     */
    private boolean exit() {
        boolean res = false;
        if (isExit && System.currentTimeMillis() - fTime < 2500) {
            res = true;
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            isExit = true;
            fTime = System.currentTimeMillis();
        }
        return res;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts on key release only. With the menu open, it closes the menu and returns false
        // without passing the event on. Otherwise it closes the Bluetooth server and consumes the
        // key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        	if (isLeftVisible) {
                scrollToContentView();
                return false;
            }
            HEBluetoothManager.Close_Bluetooth_Server();
            // When the stored flag is true, the activity restarts itself with CLEAR_TOP, which
            // removes any activities above it in the task.
            boolean isTrue = HEApplication.getInstance().sharedpNewOld.getBoolean("new_old_state", false);
            if (isTrue == true) {
                Intent mInt = new Intent();
                mInt.setClass(HeartElecMainMenuActivity.this, HeartElecMainMenuActivity.class);
                mInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mInt);
            }
            return true;
        }
        // The menu key toggles the slide menu and is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            if (isLeftVisible) {
                scrollToContentView();
            } else {
                scrollToLeftView();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picture, name and age all open SettingActivity. The sex label also routes its
            // clicks here but falls through to default.
            case R.id.main_left_iv_picture:
            case R.id.main_left_tv_name:
            case R.id.main_left_tv_age:
            	Intent mInt = new Intent();
			    mInt.setClass(HeartElecMainMenuActivity.this, SettingActivity.class);
			    startActivity(mInt);
            	break;
            case R.id.main_cancel_tab: {
                // The negative button's empty handler only lets the dialog dismiss itself; only
                // the positive button logs out.
                Dialog dialog = new AlertDialog.Builder(this).setTitle("是否注销?")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelApp();
                            }
                        }).create();
                dialog.show();
                break;
            }
            case R.id.main_exit_tab: {
                Dialog dialog2 = new AlertDialog.Builder(this).setTitle("是否退出?")
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit2();
                            }
                        }).create();
                dialog2.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears the login flag, packet and user info before opening LoginActivity, then finishes this
     * group and the tab activities it hosts.
     */
    private void cancelApp(){
        HEApplication.getInstance().setLogin(Boolean.FALSE);
        HEApplication.getInstance().setLoginPacket(null);
        HEApplication.getInstance().setLoginRegistUserInfo(null);

        Intent mIm = new Intent(this, LoginActivity.class);
        startActivity(mIm);
        finish();
    }

    /**
     * Finishes every activity the application tracks, then kills the process so nothing restarts
     * on its own.
     */
    private void exit2(){
        for (Activity ac : HEApplication.getInstance().getActivities()) {
            ac.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
