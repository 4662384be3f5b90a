/*
 * Draws a month grid whose first row holds weekday names and whose next six rows hold day numbers,
 * and turns taps on those rows into dates. mMonth, kept at midnight on the first of the shown
 * month, is the one anchor: getDay maps a row and column to a day for both onDraw and
 * onTouchEvent. changeMonth moves mMonth and drops marks and the selection. setDisplayTime and
 * taps only change state and call invalidate, so drawing waits for onDraw.
 */
package com.solmeza.healthe100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar, Sunday first: a row of weekday names over six week rows. It opens on the current
 * month; days given to setDisplayTime get a dot under the number, and a tap on a day selects it and
 * reports its date (midnight).
 */
public class CalendarView extends View {

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * One header row plus six week rows; six suffice because a 31-day month starting on Saturday
	 * needs 6 + 31 = 37 cells, which fits in six rows of seven.
	 */
	private static final int ROWS = 7;

	/** Matches the start of the records' day format, yyyy-MM月dd. */
	private final SimpleDateFormat mYearMonthFormat = new SimpleDateFormat("yyyy-MM月");

	private final Calendar mMonth = Calendar.getInstance();
	/**
	 * Indexed directly by day number 1-31, so index 0 stays unused; marks accumulate across
	 * setDisplayTime calls until the month changes.
	 */
	private final boolean[] mMarkedDays = new boolean[32];
	/**
	 * 0 means nothing is selected, since getDay never returns 0 for a drawn cell.
	 */
	private int mSelectedDay;
	private OnItemClickListener mListener;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnItemClickListener {
		void OnItemClick(Date date);
	}

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The day is set before the time is cleared so mMonth becomes midnight on the first;
		// getDay's weekday offset and the listener's midnight date depend on this.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		clearTime(mMonth);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mMarkPaint.setColor(Color.rgb(0xc8, 0x16, 0x24));
		mSelectedPaint.setColor(Color.rgb(0xcf, 0xe8, 0xfc));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * The shown month, as yyyy-MM月.
	 */
	public String getYearAndmonth() {
		return mYearMonthFormat.format(mMonth.getTime());
	}

	public void clickLeftMonth() {
		changeMonth(-1);
	}

	public void clickRightMonth() {
		changeMonth(1);
	}

	/**
	 * Marks the days of the shown month named by the two-digit day strings in days; null entries are
	 * skipped.
	 */
	public void setDisplayTime(String[] days) {
		for (String day : days) {
			if (day != null) {
				// Leading zeros parse away, so "05" marks day 5.
				mMarkedDays[Integer.parseInt(day.trim())] = true;
			}
		}
		invalidate();
	}

	private void changeMonth(int months) {
		mMonth.add(Calendar.MONTH, months);
		// Marks and selection are day numbers of the old month, so they are reset; adding months
		// to the first of a month never clamps the day.
		Arrays.fill(mMarkedDays, false);
		mSelectedDay = 0;
		invalidate();
	}

	/**
	 * The day of the shown month in the given week row (0-5) and column, or 0 outside the month.
	 */
	int getDay(int week, int column) {
		// Shifts by the first day's weekday: if the month starts on Wednesday the offset is 3, so
		// week 0, column 3 gives 0 + 3 - 3 + 1 = 1, and column 0 gives -2, which becomes 0.
		int day = week * 7 + column - (mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
		return day >= 1 && day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height defaults to the width (seven rows over seven columns), giving square cells unless
		// the parent fixes the height.
		int height = resolveSize(width * ROWS / 7, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / (float) ROWS;
		// Moves the baseline so the middle of the text sits on the cell's centre line.
		float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
		mTextPaint.setColor(Color.GRAY);
		for (int column = 0; column < 7; column++) {
			canvas.drawText(WEEK_NAMES[column], (column + 0.5f) * cellWidth, cellHeight / 2 + textOffset, mTextPaint);
		}
		mTextPaint.setColor(Color.BLACK);
		float radius = Math.min(cellWidth, cellHeight) * 0.4f;
		for (int week = 0; week < ROWS - 1; week++) {
			for (int column = 0; column < 7; column++) {
				int day = getDay(week, column);
				if (day == 0) {
					continue;
				}
				float cx = (column + 0.5f) * cellWidth;
				float cy = (week + 1.5f) * cellHeight;
				// The highlight is drawn before the number so the number stays on top.
				if (day == mSelectedDay) {
					canvas.drawCircle(cx, cy, radius, mSelectedPaint);
				}
				canvas.drawText(String.valueOf(day), cx, cy + textOffset, mTextPaint);
				if (mMarkedDays[day]) {
					canvas.drawCircle(cx, cy + radius * 0.75f, radius / 8, mMarkPaint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int column = (int) (event.getX() / (getWidth() / 7f));
			int row = (int) (event.getY() / (getHeight() / (float) ROWS));
			if (row >= 1 && row < ROWS && column >= 0 && column < 7) {
				int day = getDay(row - 1, column);
				if (day != 0) {
					mSelectedDay = day;
					invalidate();
					if (mListener != null) {
						// Cloned so the shown month stays unchanged; since mMonth is at midnight,
						// the reported date is midnight of the tapped day.
						Calendar date = (Calendar) mMonth.clone();
						date.set(Calendar.DAY_OF_MONTH, day);
						mListener.OnItemClick(date.getTime());
					}
				}
			}
		}
		// True for every event, so the view keeps receiving the gesture through to ACTION_UP.
		return true;
	}

	private static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
