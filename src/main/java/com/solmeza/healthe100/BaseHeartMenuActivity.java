/*
 * Base activity that removes the system title bar in onCreate and gives subclasses a top-bar
 * setup, toast helpers, thin startActivity wrappers and a storage-size query. initTopLayout looks
 * up the action bar buttons and title with findViewById, so it must run after the subclass has set
 * a content view that contains them. The toast overloads that take a resource id resolve the
 * string and then call the String versions, so missing or blank text shows nothing. Every toast
 * call shares one Toast instance. getSpaceSize4Type picks a StatFs path from one of four constants
 * and multiplies block size by block count.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.utils.ActivityHelper;

/**
 * Activity 基类，继承自{@link Activity}。
 * <p>
 * 1、对activity基本功能的实现<br>
 * 2、Toast 提示与顶部栏初始化<br>
 * 3、存储空间大小查询<br>
 * 
 */
@SuppressLint("NewApi")
public class BaseHeartMenuActivity extends Activity{

	static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * One Toast shared by every showToast and showToastLongTime call, so a new message replaces
	 * the text of the toast already on screen instead of queueing another.
	 */
	private Toast mToast;

	// ActionBarCompat帮助类
	final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);

	public Button btnTopLeftmost;
	public TextView tvTopTitle;
	public Button btnTopRightmost;
	public Button btnTopOther;

	/**
	 * 获取系统空间总大小
	 */
	public final static int SPACE_SYS_TOTAL_SIZE = 0;
	/**
	 * 获取系统可用空间大小
	 */
	public final static int SPACE_SYS_AVAIL_SIZE = 1;
	/**
	 * 获取外部存储空间总大小
	 */
	public final static int SPACE_EXT_TOTAL_SIZE = 2;
	/**
	 * 获取外部存储可用空间大小
	 */
	public final static int SPACE_EXT_AVAIL_SIZE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before any content is added, so subclasses must
		// call super.onCreate before their own setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统自带的标题栏
	}

	protected ActivityHelper getActivityHelper() {
		return mActivityHelper;
	}

	/**
	 * Gives the left and right buttons the given strings as text and forces the right button
	 * visible. The title comes from a string resource, and a title of -1 leaves the layout's own
	 * title text unchanged.
	 */
	public void initTopLayout(boolean isShowTopBack, String leftDrawbleName,
			String rightDrawableName, int title, int rightViewId,
			int otherViewId, String otherName) {
		btnTopLeftmost = (Button) findViewById(R.id.actionbar_left_btn);
		btnTopLeftmost.setText(leftDrawbleName);
		tvTopTitle = (TextView) findViewById(R.id.actionbar_compat_text);

		if (title != -1) {
			tvTopTitle.setText(title);
		}

		btnTopRightmost = (Button) findViewById(R.id.actionbar_right_btn);
		
		btnTopRightmost.setText(rightDrawableName);

		btnTopRightmost.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.v(TAG, "onBackPressed()");
	}

	/**
	 * @param osIntent
	 *            intent object created by activity.
	 * @param bNewTaskFlag
	 *            当前未使用
	 */
	public void mStartActivity(Intent osIntent, boolean bNewTaskFlag) {
		startActivity(osIntent);
	}

	public void mStartActivityForResult(Intent osIntent, boolean bNewTaskFlag,
			int nCode) {
		startActivityForResult(osIntent, nCode);
	}

	/**
	 * Null or whitespace-only text is dropped. The first call creates the Toast with trimmed text
	 * and short duration; later calls only swap in the untrimmed text on the existing Toast.
	 */
	public void showToast(String osStr) {
		if (null == osStr || osStr.trim().equals("")) {
			return;
		}

		if (null == mToast) {
			mToast = Toast.makeText(this, osStr.trim(), Toast.LENGTH_SHORT);
		} else {
			mToast.setText(osStr);
		}
		mToast.show();
	}

	/**
	 * A missing resource id becomes an empty string, which the String overload then drops, so
	 * nothing is shown.
	 */
	public void showToast(int ntResId) {
		String osStr = "";
		try {
			osStr = getResources().getString(ntResId);
		} catch (Resources.NotFoundException exp) {
			osStr = "";
		}
		showToast(osStr);
	}

	/**
	 * Because mToast is shared, LENGTH_LONG applies only when this is the first toast the activity
	 * shows; otherwise the existing Toast keeps the duration it was created with.
	 */
	public void showToastLongTime(String osStr) {
		if (null == osStr || osStr.trim().equals("")) {
			return;
		}

		if (null == mToast) {
			mToast = Toast.makeText(this, osStr.trim(), Toast.LENGTH_LONG);
		} else {
			mToast.setText(osStr);
		}
		mToast.show();
	}

	public void showToastLongTime(int ntResId) {
		String osStr = "";
		try {
			osStr = getResources().getString(ntResId);
		} catch (Resources.NotFoundException exp) {
			osStr = "";
		}
		showToastLongTime(osStr);
	}

	/**
	 * 获取指定空间大小
	 * 
	 * @param spaceType
	 *            {@link #SPACE_SYS_TOTAL_SIZE}、{@link #SPACE_SYS_AVAIL_SIZE}、
	 *            {@link #SPACE_EXT_TOTAL_SIZE}、{@link #SPACE_EXT_AVAIL_SIZE}
	 * 
	 * @param returnLongValue
	 *            false：返回格式化大小 true：返回long类型数值
	 * @return 文件存储空间大小
	 */
	public String getSpaceSize4Type(int spaceType, boolean returnLongValue) {
		long blockSize = 0;
		long blocks = 0;
		StatFs stat = null;

		// Internal sizes use the data directory and external sizes use the external storage
		// directory. Totals use getBlockCount and available sizes use getAvailableBlocks. Any
		// other spaceType leaves both counts at 0, so the result is "0" or a formatted zero size.
		if (spaceType == SPACE_SYS_TOTAL_SIZE) {
			stat = new StatFs(Environment.getDataDirectory().getPath());
			blockSize = stat.getBlockSize();
			blocks = stat.getBlockCount();
		} else if (spaceType == SPACE_SYS_AVAIL_SIZE) {
			stat = new StatFs(Environment.getDataDirectory().getPath());
			blockSize = stat.getBlockSize();
			blocks = stat.getAvailableBlocks();
		} else if (spaceType == SPACE_EXT_TOTAL_SIZE) {
			stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			blockSize = stat.getBlockSize();
			blocks = stat.getBlockCount();
		} else if (spaceType == SPACE_EXT_AVAIL_SIZE) {
			stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			blockSize = stat.getBlockSize();
			blocks = stat.getAvailableBlocks();
		}

		// The counts are held as long, so the product is computed in 64 bits. For example, 1000
		// available blocks of 4096 bytes give "4096000" when returnLongValue is true; otherwise
		// Formatter.formatFileSize turns the byte count into a readable size string.
		return returnLongValue ? String.valueOf(blocks * blockSize)
				: Formatter.formatFileSize(this, blocks * blockSize);
	}
}
