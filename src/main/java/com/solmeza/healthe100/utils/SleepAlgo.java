/*
 * Detects oxygen-desaturation events in a stream of blood-oxygen samples and grades them per hour
 * of sleep. After reset, the caller feeds samples to cacNorOxy or cacNorOxyEgret until a median
 * baseline and a low-oxygen threshold are set. It then feeds samples to staticODICount and finally
 * calls getODIResult with the elapsed seconds. The event counters are static, so all instances
 * share them.
 */
package com.solmeza.healthe100.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述： 睡眠呼吸插件算法
 */
public class SleepAlgo {
    private static final String TAG = "SleepAlgo";

    // 初始化ODI算法相关变量//
    List<Integer> m_OxyList;
    int m_NorOxy;
    public static int CAC_NOROXY_COUNT = 120; //计算正常血氧的时间
    public static float COEF_PAUSE = 0.04f; //呼吸暂停的阈值系数
    float m_threshLowOxy;
    public static int m_ODICount;
    public static int m_contLowOxyCount;

    public static final int TO_HOUR_SECOND = 3600;   //按小时计时
    public static final int NO_RESULT = 0;  //无结果
    public static final int NO_ANALYSIS = 100;  //无需具体分析
    /**
     * These values are both the per-hour band boundaries and the codes getODIResult returns; for
     * example, 5 starts the mild band and is also returned for it.
     */
    public static final int NO_OBVIOUS = 1;  //无明显
    public static final int LIGHT_OBVIOUS = 5;  //轻度
    public static final int MIDDLE_OBVIOUS = 15;  //中度
    public static final int WORSE_OBVIOUS = 30;  //重度

    public int getM_NorOxy() {
        return m_NorOxy;
    }

    public int getM_ODICount() {
        return m_ODICount;
    }

    public float getM_threshLowOxy() {
        return m_threshLowOxy;
    }

    /**
     * Must run before the first sample, because m_OxyList is only created here. It also zeroes the
     * shared static counters for every instance.
     */
    public void reset() {
        m_OxyList = new ArrayList<>();
        m_OxyList.clear();
        m_NorOxy = 0;
        m_ODICount = 0;
        m_contLowOxyCount = 0;
        m_threshLowOxy = 0;
    }

    /**
     * 描述：计算正常血氧值
     */
    public void cacNorOxy(int oxy) {
        // The first CAC_NOROXY_COUNT calls only buffer their samples. Each later call drops its
        // own sample and recomputes the same median from the now fixed buffer. With 120 samples
        // the median index is 60, the upper of the two middle values.
        if (m_OxyList.size() < CAC_NOROXY_COUNT) {
            m_OxyList.add(oxy);
        } else {
            Collections.sort(m_OxyList);

            int EndOxy = m_OxyList.get(m_OxyList.size() - 1);
            // The loop walks the sorted buffer up to the middle index, so the median is picked up
            // even when many samples equal the maximum.
            for (int ii = 0; ii < m_OxyList.size(); ii++) {
                if (ii == m_OxyList.size() / 2) {
                    m_NorOxy = m_OxyList.get(ii);
                    // Threshold is the median reduced by COEF_PAUSE, e.g. median 96 gives
                    // 96 * (1 - 0.04) = 92.16.
                    m_threshLowOxy = (float) (m_NorOxy * (1 - COEF_PAUSE));
                    break;
                }
            }
            Log.e(TAG, "正常血氧值：" + m_NorOxy + "  低血氧阈值：" + m_threshLowOxy);
        }
    }

    /**
     * 描述：计算正常血氧值 - 此为白鹭版血氧标准正常值计算：可知数据长度计算
     */
    public void cacNorOxyEgret(int oxy, int length) {
        // Same as cacNorOxy, but the buffer holds the caller's length samples.
        if (m_OxyList.size() < length) {
            m_OxyList.add(oxy);
        } else {
            Collections.sort(m_OxyList);

            int EndOxy = m_OxyList.get(m_OxyList.size() - 1);
            for (int ii = 0; ii < m_OxyList.size(); ii++) {
                if (ii == m_OxyList.size() / 2) {
                    m_NorOxy = m_OxyList.get(ii);
                    m_threshLowOxy = (float) (m_NorOxy * (1 - COEF_PAUSE));
                    break;
                }
            }
            Log.e(TAG, "正常血氧值：" + m_NorOxy + "  低血氧阈值：" + m_threshLowOxy);
        }
    }

    /**
     * 描述：统计ODI暂停次数
     */
    public int staticODICount(int oxy) {
        // Before a baseline exists the threshold is 0, so only readings of 0 or less count as low.
        if (oxy <= m_threshLowOxy) {//（没有达到正常值）即不认为是正常值（可以是非正常值范围内的）
            m_contLowOxyCount++;
        } else { //正常值范围
            // A run is counted only when a higher reading ends it, so a run still open at the last
            // sample is never counted. Example with threshold 92.16: the readings 95, 92, 91, 96
            // form a run of 2 that 96 closes, adding 1.
            if (m_contLowOxyCount >= 2) { //连续至少2次低于阈值则记为一次有效的呼吸暂停
                m_ODICount++;
            }
            m_contLowOxyCount = 0;
        }
        return m_ODICount;
    }

    /**
     * 描述：ODI呼吸暂停等级分类
     */
    public int getODIResult(String time) {
        int result;
        double oz = Double.valueOf(time) / TO_HOUR_SECOND;   //时间转换为小时
        // Events per hour, truncated. For example, 40 events over "7200" seconds is 2 hours,
        // giving 20 and MIDDLE_OBVIOUS. A time of "0" gives Infinity and the top band when events
        // exist. A non-numeric time throws NumberFormatException.
        int ozCount = (int) (m_ODICount / oz);  //ODI算法结果
        // Exact values 5, 15 and 30 belong to the range that starts at them.
        if (ozCount < LIGHT_OBVIOUS) {
            result = NO_OBVIOUS;
            Log.e(TAG, "ODI量化结果：" + ozCount + "  无明显症状");
        } else if (ozCount >= LIGHT_OBVIOUS && ozCount < MIDDLE_OBVIOUS) {
            result = LIGHT_OBVIOUS;
            Log.e(TAG, "ODI量化结果：" + ozCount + "  轻度症状");
        } else if (ozCount >= MIDDLE_OBVIOUS && ozCount < WORSE_OBVIOUS) {
            result = MIDDLE_OBVIOUS;
            Log.e(TAG, "ODI量化结果：" + ozCount + "  中度症状");
        } else if (ozCount >= WORSE_OBVIOUS) {
            result = WORSE_OBVIOUS;
            Log.e(TAG, "ODI量化结果：" + ozCount + "  重度症状");
        } else {
            result = NO_OBVIOUS;
            Log.e(TAG, "暂无具体量化结果...");
        }
        return result;
    }
}
