/*
 * Holds one consultation history entry as public strings that the history parser fills, and is
 * Serializable and Comparable by creation time.
 */
package com.solmeza.healthe100.onlineexpert;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.io.Serializable;
import java.text.ParseException;

/**
 * 在线专家历史纪录封装类
 */
public class OnlineExpertHistoryRecord implements Serializable, Comparable<OnlineExpertHistoryRecord> {
	private static final long serialVersionUID = -1067885222252626910L;
	public String id;
	public String username;
	public String context;
	public String createdate;
	public String status;
	public String isReply;
	public String star;
	public String reviewContext;
	public String replyContext;
	public String replyDate;
	public String count;
	
	@Override
    public int compareTo(OnlineExpertHistoryRecord another) {
        int sort=0;
        try {
            Long time1=DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(createdate).getTime();
            Long time2=DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(another.createdate).getTime();
            sort=time2.compareTo(time1);
        } catch (ParseException e) {
            sort=0;
        }
        return sort;
    }
}
