/*
 * Converts between epoch milliseconds, Date objects and fixed date strings for display and
 * storage, through static SimpleDateFormat patterns shared by all callers. Parsing helpers turn
 * day or date-time strings into millisecond strings or Dates, and the compare helpers order two
 * yyyy-MM-dd days. computeTime shifts a day by a unit named in Chinese. The relative formatter
 * shows today, yesterday, this week and older dates differently, and it reuses two static Calendar
 * fields whose state each call overwrites.
 */
package com.solmeza.healthe100.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeFormatter {

  /**
   * Both calendars are used only inside format(Context, long), which resets them from the target
   * time and the clock on every call.
   */
  private static final Calendar nowCalender = Calendar.getInstance();

  private static final Calendar sinceCalender = Calendar.getInstance();
  /**
   * Time of day only, used by formatAtHealthTime; like the other patterns here, it is one static
   * instance shared by all callers.
   */
  @SuppressLint("SimpleDateFormat")
public static final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
  public static final SimpleDateFormat SQL_TIME_FORMAT_NO_SECOND = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  public static final SimpleDateFormat SQL_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
  public static final SimpleDateFormat SQL_DATA_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * Produces year, a dash, the month, a literal month character, then the day with no separator.
   */
  public static final SimpleDateFormat SQL_TIME_FORMAT_DISEASE = new SimpleDateFormat("yyyy-MM月dd");
  public static final SimpleDateFormat BLOOD_OXYGEN_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
  public static final SimpleDateFormat INTEGRAL_RECORD_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  /**
   * The input is milliseconds, cut down to whole seconds. "125000" becomes 125 s and gives "2:05",
   * and minutes are not wrapped at 60, so "3725000" gives "62:05". "0" gives "". Null or
   * non-numeric input throws inside the try and also returns "".
   */
  public static String formatTimeAsMMSS(final String time) {
    String s = "";
    try {
      if (time.equals("0")) {
        s = "";
      } else {
        final long _t = Long.parseLong(time) / 1000L;
        final int minute = (int) (_t / 60L);
        final int second = (int) (_t % 60L);
        final StringBuffer tmp = new StringBuffer();
        tmp.append(minute).append(":");
        if (second < 10) {
          tmp.append('0');
        }
        tmp.append(second);
        s = tmp.toString();
      }
    } catch (final Exception e) {
    }
    return s;
  }

  /**
   * Text that does not parse as a long is returned unchanged, null or text-less input becomes "",
   * and a number is formatted as epoch milliseconds.
   */
  public static String format(final Context context, String time) {
    if (StringHelper.isText(time)) {
      long timeMillis;
      try {
        timeMillis = Long.parseLong(time);
      } catch (final NumberFormatException e) {
        return time;
      }
      time = format(context, timeMillis);
    } else {
      time = "";
    }
    return time;
  }

  /**
   * Both strings must be numeric; a NumberFormatException from parseLong is not caught here.
   */
  public static final boolean isOneMinute(final String s1, final String s2) {
    return isOneMinute(Long.parseLong(s1), Long.parseLong(s2));
  }

  /**
   * Only the minute-of-hour field in the local zone is compared. So 10:05:59 and 11:05:00 give
   * true, while 10:05:59 and 10:06:00 give false.
   */
  public static final boolean isOneMinute(final long t1, final long t2) {
    boolean mbean = false;
    final Date d1 = new Date(t1);
    final Date d2 = new Date(t2);
    final int m1 = d1.getMinutes();
    final int m2 = d2.getMinutes();
    if (m1 == m2) {
      mbean = true;
    }
    return mbean;
  }

  /**
   * Today shows the time of day and yesterday shows "昨天". A date in the same week shows the
   * weekday name, and anything older shows the medium date.
   */
  public static String format(final Context context, final long targetTimeMillis) {
    String s;
    if (DateUtils.isToday(targetTimeMillis)) {
      s = DateFormat.getTimeFormat(context).format(new Date(targetTimeMillis));
    } else {
      // The yesterday test needs the same year and a day-of-year difference of exactly 1. The last
      // day of one year seen on the first day of the next therefore falls through to the medium
      // date. A future time gives -1 and is never shown as yesterday.
      sinceCalender.setTimeInMillis(targetTimeMillis);
      nowCalender.setTimeInMillis(System.currentTimeMillis());
      if ((sinceCalender.get(Calendar.YEAR) == nowCalender.get(Calendar.YEAR)) &&
        (nowCalender.get(Calendar.DAY_OF_YEAR) - sinceCalender.get(Calendar.DAY_OF_YEAR) == 1)) {
        s = "昨天";
      } else if ((sinceCalender.get(Calendar.YEAR) == nowCalender.get(Calendar.YEAR)) &&
        (sinceCalender.get(Calendar.WEEK_OF_YEAR) == nowCalender.get(Calendar.WEEK_OF_YEAR))) {
        // Week boundaries follow the default Calendar's first day of week, and the weekday name
        // comes out in the device locale.
        final CharSequence weekday = DateFormat.format("EEEE", targetTimeMillis);
        s = weekday.toString();
      } else {
        s = DateFormat.getMediumDateFormat(context).format(new Date(targetTimeMillis));
      }
    }
    return s;
  }

  /**
   * date1>=date2
   * @param date1
   * @param date2
   * @return
   */
  public static boolean compareDate(String date1, String date2){
	    // parse reads the day from the start of each string and ignores any trailing time. An
	    // unparseable string prints the stack trace and gives false.
	    boolean z = false;
	    try {
	      final Date d1 = SQL_TIME_FORMAT.parse(date1);
	      final Date d2 = SQL_TIME_FORMAT.parse(date2);
	      if (d1.getTime() >= d2.getTime()) {
	      	z = true;
	      }
	    } catch (final ParseException e) {
	      e.printStackTrace();
	    }
	    return z;
  }
  
  /**
   * Strict comparison, so two equal days give false, unlike compareDate.
   */
  public static boolean compareDate2(String date1, String date2){
	    boolean z = false;
	    try {
	      final Date d1 = SQL_TIME_FORMAT.parse(date1);
	      final Date d2 = SQL_TIME_FORMAT.parse(date2);
	      if (d1.getTime() > d2.getTime()) {
	      	z = true;
	      }
	    } catch (final ParseException e) {
	      e.printStackTrace();
	    }
	    return z;
 }
  
  /**
   * Seven days before now, formatted as yyyy-MM-dd.
   */
  public static final String getPreviousWeekTime(){
	  Calendar cal = Calendar.getInstance();
	  cal.add(Calendar.DATE, -7);
	  return SQL_TIME_FORMAT.format(cal.getTime()) ;
  }

  /**
   * Seven days before now; the Date keeps the current time of day.
   */
  public static final Date getPreviousWeekTimeDate(){
	  Calendar cal = Calendar.getInstance();
	  cal.add(Calendar.DATE, -7);
	  return cal.getTime() ;
  }
  
  public static final Date getNextWeekTime(){
	  Calendar cal = Calendar.getInstance();
	  cal.add(Calendar.DATE, 7);
	  return cal.getTime() ;
  }

  /**
   * date1>date2
   * @param date1
   * @param date2
   * @return
   */
  public static boolean compareCurrDate(String date1, String date2){
	    // Same strict day comparison as compareDate2: equal days give false.
	    boolean z = false;
	    try {
	      final Date d1 = SQL_TIME_FORMAT.parse(date1);
	      final Date d2 = SQL_TIME_FORMAT.parse(date2);
	      if ( d1.getTime() > d2.getTime()) {
	      	z = true;
	      }
	    } catch (final ParseException e) {
	      e.printStackTrace();
	    }
	    return z;
  }

  public static final String formatAtHealthTime(final long time) {
    return df.format(new Date(time));
  }
  
  public static final String formatAsSqlDateTime2(final long time) {
	    return BLOOD_OXYGEN_FORMAT.format(new Date(time));
	  }
  
  public static final String formatAsIntegralTime(final long time) {
	    return INTEGRAL_RECORD_FORMAT.format(new Date(time));
  }

  public static final String formatAsSqlTime(final long time) {
    return SQL_TIME_FORMAT.format(new Date(time));
  }

  public static final String formatAsSqlTime(final Date date) {
    return SQL_TIME_FORMAT.format(date);
  }

  public static final String formatAsSqlDateTime(final long time) {
    return SQL_DATA_TIME_FORMAT.format(new Date(time));
  }

  public static final String formatAsSqlDateTime(final Date date) {
    return SQL_DATA_TIME_FORMAT.format(date);
  }
  
  public static final String formatAsSqlDateTimeNoSecond(final Date date){
	  return SQL_TIME_FORMAT_NO_SECOND.format(date);
  }
 
  public static final String formatAsSqlTimeDisease(final long time) {
	    return SQL_TIME_FORMAT_DISEASE.format(new Date(time));
  }

  /**
   * Returns local midnight of the given day as an epoch millisecond string, or "" when the text
   * does not start with yyyy-MM-dd.
   */
  public static final String formatDateNoHour(final String date) {
    String s ;
    try {
      final Date d = SQL_TIME_FORMAT.parse(date);
      s = String.valueOf(d.getTime());
    } catch (final ParseException e) {
      e.printStackTrace();
      s = "";
    }
    return s;
  }

  /**
   * Needs the full yyyy-MM-dd HH:mm:ss form; a string with only a date fails to parse and gives
   * "".
   */
  public static final String formatDateHasHour(final String date) {
    String s;
    try {
      final Date d = SQL_DATA_TIME_FORMAT.parse(date);
      s = String.valueOf(d.getTime());
    } catch (final ParseException e) {
      e.printStackTrace();
      s = "";
    }
    return s;
  }

  public static final String formatNextTime(final String date) {
    String s ;
    try {
      final Date d = SQL_TIME_FORMAT.parse(date);
      // Midnight plus 86400000 minus 1000 is 23:59:59 of the same day: with midnight at M, the
      // result is M + 86399000.
      s = String.valueOf(d.getTime() + (24 * 3600000L) - 1000L);
    } catch (final ParseException e) {
      e.printStackTrace();
      s = "";
    }
    return s;
  }

  /**
   * Returns null both for text-less input and for a parse failure, so callers cannot tell the two
   * apart.
   */
  public static final Date formatAsStringDateTime(final String date) {
    Date mDate = null;
    if (StringHelper.isText(date)) {
      try {
        mDate = SQL_TIME_FORMAT.parse(date);
      } catch (final ParseException e) {
        e.printStackTrace();
      }
    }
    return mDate;
  }

  public static final Date formatAsStringDateTime2(final String date) {
	    Date mDate = null;
	    if (StringHelper.isText(date)) {
	      try {
	        mDate = SQL_DATA_TIME_FORMAT.parse(date);
	      } catch (final ParseException e) {
	        e.printStackTrace();
	      }
	    }
	    return mDate;
	  }

  /**
   * Adds value in the given unit to a yyyy-MM-dd date; a quarter is 3 months. The result is null
   * on error or when the date does not change.
   */
  public static final String computeTime(final String formatTime, final int value, final String unit)
  {
    try
    {
      final Date date = SQL_TIME_FORMAT.parse(formatTime); //将字符串转换成时间
      final GregorianCalendar gc = new GregorianCalendar();//获取日历对象。
      // For any other unit the field stays -1, Calendar.add then throws IllegalArgumentException,
      // and the catch turns that into null; a null unit fails at trim the same way.
      int field = -1;
      final String tempUnit = unit.trim();
      gc.setTime(date);
      int tempValue = value;

      if (tempUnit.equals("年")) {
        field = Calendar.YEAR;
      } else if (tempUnit.equals("月")) {
        field = Calendar.MONTH;
      } else if (tempUnit.equals("周")) {
    	// Adding to WEEK_OF_MONTH moves the date by whole weeks, so a value of 1 moves it 7 days.
    	field = Calendar.WEEK_OF_MONTH;
      } else if (tempUnit.equals("天") || tempUnit.equals("日")) {
    	// Adding to DAY_OF_WEEK moves the date by whole days.
    	field = Calendar.DAY_OF_WEEK;
      } else if (tempUnit.trim().equals("季度")){
      		field = Calendar.MONTH;
      		// A value of 2 quarters becomes 6 months.
      		tempValue = tempValue*3;
      }

      gc.add(field, tempValue);//注意：该方法是返回日历对象时间往后推指定数字。
      String s = SQL_TIME_FORMAT.format(gc.getTime());
      // A value of 0 leaves the day unchanged, so the result is null rather than the input string.
      if (s.equals(formatTime)) {
        s = null;
      }
      return s;
    } catch (final Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
