/*
 * Lets the user choose which of seventeen measurement and service items are enabled for one
 * serviceNo/userSeq pair, and keeps that choice in the private "config" SharedPreferences.
 * onCreate builds two preference keys from the intent extras. initView then binds the image views,
 * and initData turns the stored comma-separated code list into the aryChecked flags and paints
 * each view's background. Clicking an item flips its flag and background, and the right action
 * button writes the checked codes back as a new list. The left button and the back key save a
 * fixed default list only on the first visit, and every exit path that saves also clears the
 * first-visit flag and sets HEApplication's isMeasurement field.
 */
package com.solmeza.healthe100.measuremet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 测量项选择
 * */
public class Measurement2Activity extends BaseActivity implements View.OnClickListener {
    //测量指标数据
    private static final int XINDIAN = 1;
    private static final int XUEYA = 2;
    private static final int XUEYANG = 3;
    private static final int SHUIMIAN = 4;
    private static final int XUETANG = 6;
    private static final int DANGUCHUN = 7;
    private static final int NIAOSUAN = 8;
    private static final int XUEZHI = 9;
    private static final int BMI = 10;
    private static final int WHR = 11;
    //线上服务数据
    private static final int ZAIXIANZHUANJIA = 13;
    private static final int JINJIHUJIAO = 12;
    private static final int JIANKANGHULIAN = 14;
    private static final int FUJINYILIAO = 15;
    private static final int WODEYONGYAO = 16;
    // 红包
    private static final int HONGBAO = 17;
    // 心率分析
    private static final int XINLVFENXI = 18;
    /**
     * One flag per selectable item, indexed by slot 0 to 16. The slot-to-code tables in initData
     * and in onClick's save branch, and the slot-to-view pairings in initData and the click cases,
     * must all agree on these slot numbers.
     */
    private boolean[] aryChecked;
    // 是否是第一次打开测量项
    private boolean isFirstMeasurement;
    // 健康指标在Spf中的key
    private String key;
    // 是否是第一次打开设置的key
    private String key_first;
    /**
     * Both extras form the prefix of key and key_first, so each serviceNo/userSeq pair keeps its
     * own selection. A missing extra is concatenated as the text null, giving for example
     * null_null_measurement.
     */
    private String serviceNo;
    private String userSeq;
    //各项指标
    private ImageView iv_xindian, iv_xueya, iv_xuetang, iv_shuimian,
            iv_xuezhi, iv_bmi, iv_whr, iv_zaixianzhuanjia,
            iv_jinjihujiao, iv_jiankanghulian, iv_fujinyiliao,
            iv_wodeyongyao, iv_xueyang, iv_danguchun, iv_niaosuan,
            iv_hongbao, iv_xinlvfenxi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceNo = getIntent().getStringExtra("serviceNo");
        userSeq = getIntent().getStringExtra("userSeq");
        // Key of the first-visit flag; for example, serviceNo S1 and userSeq 7 give
        // S1_7_isFirstMeasurement.
        key_first = serviceNo + "_" + userSeq + "_" + "isFirstMeasurement";
        // Defaults to true when the key has never been written, so a new pair opens in first-visit
        // mode until one of the saving exits stores false.
        isFirstMeasurement = getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(key_first, true);
        key = serviceNo + "_" + userSeq + "_" + "measurement";
        LogUtils.e(key);
        LogUtils.e(isFirstMeasurement + "");
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Seventeen slots, matching the 0..16 loops in initData and onClick.
        aryChecked = new boolean[17];
        setContentView(R.layout.root_measurement2);
        initActionbar();
        // initView must come before initData, because initData calls setBackgroundResource on the
        // view fields and they would still be null otherwise.
        initView();
        initData();
    }

    /**
     * ActionBar
     */
    private void initActionbar() {
        // Both action buttons use this activity as their listener, so their presses arrive in
        // onClick under the actionbar button ids.
        getActivityHelper().setActionBarTitle("选择测量项");//测量项勾选
        getActivityHelper().setupActionLeftButton("返回", this);
        getActivityHelper().setupActionRightButton("确定", this);
    }

    /**
     * Rebuilds aryChecked from the stored code list, then paints every item view to match it.
     */
    private void initData() {
        // An absent key reads as the empty string, which leaves data as an empty list and every
        // slot unchecked unless first-visit mode overrides it.
        String value = getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
        List<String> data = new ArrayList<String>();
        if (StringHelper.isText(value)) {
            // Splitting on commas yields whole code strings, so contains("1") matches only the
            // code 1 and not 10 or 18.
            data = Arrays.asList(value.split(","));
        }
        for (int i = 0; i < 17; i++) {
            String strMatch = "";
            // Slot to code: slots 0..3 give 1..4, and slots 4..16 give 6..18. No slot maps to code
            // 5, so a stored 5 is ignored; for example, slot 16 looks for "18".
            switch (i) {
                case 0:
                    strMatch = "1";
                    break;
                case 1:
                    strMatch = "2";
                    break;
                case 2:
                    strMatch = "3";
                    break;
                case 3:
                    strMatch = "4";
                    break;
                case 4:
                    strMatch = "6";
                    break;
                case 5:
                    strMatch = "7";
                    break;
                case 6:
                    strMatch = "8";
                    break;
                case 7:
                    strMatch = "9";
                    break;
                case 8:
                    strMatch = "10";
                    break;
                case 9:
                    strMatch = "11";
                    break;
                case 10:
                    strMatch = "12";
                    break;
                case 11:
                    strMatch = "13";
                    break;
                case 12:
                    strMatch = "14";
                    break;
                case 13:
                    strMatch = "15";
                    break;
                case 14:
                    strMatch = "16";
                    break;
                case 15:
                    strMatch = "17";
                    break;
                case 16:
                    strMatch = "18";
                    break;
            }
            if (data.contains(strMatch)) {
                aryChecked[i] = true;
            } else {
                aryChecked[i] = false;
            }
        }
        // On the first visit the stored list is ignored: every slot except 16 starts checked,
        // which is the same set the default string written on leaving without saving contains.
        if (isFirstMeasurement) {
            for (int i = 0; i < 17; i++) {
                aryChecked[i] = true;
            }
            aryChecked[16] = false;
        }
        // Every slot, including 16, gets its initial background from here.
        for (int i = 0; i < 17; i++) {
            ImageView iv = null;
            // Slot to view. Slots 5 and 6 map to iv_niaosuan and iv_danguchun, and the click cases
            // for those two views toggle the same slots.
            switch (i) {
                case 0:
                    iv = iv_xindian;
                    break;
                case 1:
                    iv = iv_xueya;
                    break;
                case 2:
                    iv = iv_xueyang;
                    break;
                case 3:
                    iv = iv_shuimian;
                    break;
                case 4:
                    iv = iv_xuetang;
                    break;
                case 5:
                    iv = iv_niaosuan;
                    break;
                case 6:
                    iv = iv_danguchun;
                    break;
                case 7:
                    iv = iv_xuezhi;
                    break;
                case 8:
                    iv = iv_bmi;
                    break;
                case 9:
                    iv = iv_whr;
                    break;
                case 10:
                    iv = iv_jinjihujiao;
                    break;
                case 11:
                    iv = iv_zaixianzhuanjia;
                    break;
                case 12:
                    iv = iv_jiankanghulian;
                    break;
                case 13:
                    iv = iv_fujinyiliao;
                    break;
                case 14:
                    iv = iv_wodeyongyao;
                    break;
                case 15:
                    iv = iv_hongbao;
                    break;
                case 16:
                    iv = iv_xinlvfenxi;
                    break;
            }

            // ic_selected marks a checked item and shape_transparent an unchecked one; the click
            // cases use the same pair of drawables.
            if (aryChecked[i]) {
                iv.setBackgroundResource(R.drawable.ic_selected);
            } else {
                iv.setBackgroundResource(R.drawable.shape_transparent);
            }
        }

    }

    /**
     * initView
     */
    private void initView() {
        // Every field assigned here is used without a null check in initData and onClick, so each
        // id must exist in root_measurement2.
        iv_xindian = (ImageView) findViewById(R.id.iv_xindian);
        iv_xueya = (ImageView) findViewById(R.id.iv_xueya);
        iv_xueyang = (ImageView) findViewById(R.id.iv_xueyang);
        iv_shuimian = (ImageView) findViewById(R.id.iv_shuimian);
        iv_xinlvfenxi = (ImageView) findViewById(R.id.iv_xinlvfenxi);
        iv_xuetang = (ImageView) findViewById(R.id.iv_xuetang);
        iv_niaosuan = (ImageView) findViewById(R.id.iv_niaosuan);
        iv_danguchun = (ImageView) findViewById(R.id.iv_danguchun);
        iv_xuezhi = (ImageView) findViewById(R.id.iv_xuezhi);
        iv_bmi = (ImageView) findViewById(R.id.iv_bmi);
        iv_whr = (ImageView) findViewById(R.id.iv_whr);
        iv_jinjihujiao = (ImageView) findViewById(R.id.iv_jinjihujiao);
        iv_zaixianzhuanjia = (ImageView) findViewById(R.id.iv_zaixianzhuanjia);
        iv_jiankanghulian = (ImageView) findViewById(R.id.iv_jiankanghulian);
        iv_fujinyiliao = (ImageView) findViewById(R.id.iv_fujinyiliao);
        iv_wodeyongyao = (ImageView) findViewById(R.id.iv_wodeyongyao);
        iv_hongbao = (ImageView) findViewById(R.id.iv_hongbao);

        // All seventeen item views share this activity as their listener, and onClick tells them
        // apart by view id.
        iv_xindian.setOnClickListener(this);
        iv_xueya.setOnClickListener(this);
        iv_xueyang.setOnClickListener(this);
        iv_shuimian.setOnClickListener(this);
        iv_xuetang.setOnClickListener(this);
        iv_danguchun.setOnClickListener(this);
        iv_niaosuan.setOnClickListener(this);
        iv_xuezhi.setOnClickListener(this);
        iv_bmi.setOnClickListener(this);
        iv_whr.setOnClickListener(this);
        iv_jinjihujiao.setOnClickListener(this);
        iv_zaixianzhuanjia.setOnClickListener(this);
        iv_jiankanghulian.setOnClickListener(this);
        iv_fujinyiliao.setOnClickListener(this);
        iv_wodeyongyao.setOnClickListener(this);
        iv_hongbao.setOnClickListener(this);
        iv_xinlvfenxi.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left_btn:
                // Only the first visit saves here. On later visits this button discards any
                // toggles made on the screen and leaves the stored list unchanged.
                if (isFirstMeasurement) {
                    // Default selection is every code from 1 to 17 except 5, so code 18 (slot 16)
                    // starts off, matching initData's first-visit state.
                    String vaule = "1,2,3,4,6,7,8,9,10,11,12,13,14,15,16,17";
                    getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, vaule).commit();
                    // Each write uses its own editor and a synchronous commit. Clearing the flag
                    // makes the next open read the stored list instead of checking everything.
                    getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key_first, false).commit();
                    HEApplication.getInstance().isMeasurement = true;
                }
                finish();
                break;

            case R.id.actionbar_right_btn:
                // Collects the checked codes in slot order, each followed by a comma; for example,
                // slots 0, 4 and 16 checked give "1,6,18,".
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < 17; i++) {
                    if (aryChecked[i]) {
                        // Uses the same slot-to-code table as initData. append(int) writes the
                        // decimal digits, so slot 8 adds "10".
                        switch (i) {
                            case 0:
                                sb.append(1);
                                break;
                            case 1:
                                sb.append(2);
                                break;
                            case 2:
                                sb.append(3);
                                break;
                            case 3:
                                sb.append(4);
                                break;
                            case 4:
                                sb.append(6);
                                break;
                            case 5:
                                sb.append(7);
                                break;
                            case 6:
                                sb.append(8);
                                break;
                            case 7:
                                sb.append(9);
                                break;
                            case 8:
                                sb.append(10);
                                break;
                            case 9:
                                sb.append(11);
                                break;
                            case 10:
                                sb.append(12);
                                break;
                            case 11:
                                sb.append(13);
                                break;
                            case 12:
                                sb.append(14);
                                break;
                            case 13:
                                sb.append(15);
                                break;
                            case 14:
                                sb.append(16);
                                break;
                            case 15:
                                sb.append(17);
                                break;
                            case 16:
                                sb.append(18);
                                break;
                        }
                        sb.append(",");
                    }
                }
                // Drops the trailing comma, so the example above becomes "1,6,18".
                if (sb.length() > 0) {
                    LogUtils.e(sb.substring(0, sb.length() - 1));
                    getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, sb.substring(0, sb
                            .length() - 1)).commit();
                } else {
                    // With nothing checked an empty string is stored. initData reads it back as no
                    // codes, and because the first-visit flag is cleared below, the next open
                    // shows every item unchecked.
                    getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, "").commit();
                }
                // Cleared even when the save happens on the first visit, so the first-visit
                // default never overrides a choice the user confirmed.
                getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key_first, false).commit();
                Utils.Toast(getApplicationContext(), "设置成功！");
                HEApplication.getInstance().isMeasurement = true;
                finish();
                break;

            case R.id.iv_xindian:
                // Each item case sets the background from the old flag and only then flips the
                // flag, which keeps the view and aryChecked in step. A checked item becomes
                // transparent and unchecked, and an unchecked one the reverse.
                if (aryChecked[0]) {
                    iv_xindian.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    LogUtils.e("选中");
                    iv_xindian.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[0] = !aryChecked[0];
                break;

            case R.id.iv_xueya:
                if (aryChecked[1]) {
                    iv_xueya.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_xueya.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[1] = !aryChecked[1];
                break;
            case R.id.iv_xueyang:
                if (aryChecked[2]) {
                    iv_xueyang.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_xueyang.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[2] = !aryChecked[2];
                break;
            case R.id.iv_shuimian:
                if (aryChecked[3]) {
                    iv_shuimian.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_shuimian.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[3] = !aryChecked[3];
                break;
            case R.id.iv_xinlvfenxi:
                // iv_xinlvfenxi toggles slot 16, the only slot that first-visit mode leaves
                // unchecked.
                if (aryChecked[16]) {
                    iv_xinlvfenxi.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_xinlvfenxi.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[16] = !aryChecked[16];
                break;

            case R.id.iv_xuetang:
                if (aryChecked[4]) {
                    iv_xuetang.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_xuetang.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[4] = !aryChecked[4];
                break;
            case R.id.iv_danguchun:
                // iv_danguchun toggles slot 6 and iv_niaosuan toggles slot 5, the same pairing
                // initData uses when painting.
                if (aryChecked[6]) {
                    iv_danguchun.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_danguchun.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[6] = !aryChecked[6];
                break;
            case R.id.iv_niaosuan:
                if (aryChecked[5]) {
                    iv_niaosuan.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_niaosuan.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[5] = !aryChecked[5];
                break;
            case R.id.iv_xuezhi:
                if (aryChecked[7]) {
                    iv_xuezhi.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_xuezhi.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[7] = !aryChecked[7];
                break;
            case R.id.iv_bmi:
                if (aryChecked[8]) {
                    iv_bmi.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_bmi.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[8] = !aryChecked[8];
                break;
            case R.id.iv_whr:
                if (aryChecked[9]) {
                    iv_whr.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_whr.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[9] = !aryChecked[9];
                break;
            case R.id.iv_zaixianzhuanjia:
                if (aryChecked[11]) {
                    iv_zaixianzhuanjia.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_zaixianzhuanjia.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[11] = !aryChecked[11];
                break;
            case R.id.iv_jiankanghulian:
                if (aryChecked[12]) {
                    iv_jiankanghulian.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_jiankanghulian.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[12] = !aryChecked[12];
                break;
            case R.id.iv_fujinyiliao:
                if (aryChecked[13]) {
                    iv_fujinyiliao.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_fujinyiliao.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[13] = !aryChecked[13];
                break;
            case R.id.iv_wodeyongyao:
                if (aryChecked[14]) {
                    iv_wodeyongyao.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_wodeyongyao.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[14] = !aryChecked[14];
                break;
            case R.id.iv_hongbao:
                if (aryChecked[15]) {
                    iv_hongbao.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_hongbao.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[15] = !aryChecked[15];
                break;
            case R.id.iv_jinjihujiao:
                if (aryChecked[10]) {
                    iv_jinjihujiao.setBackgroundResource(R.drawable.shape_transparent);
                } else {
                    iv_jinjihujiao.setBackgroundResource(R.drawable.ic_selected);
                }
                aryChecked[10] = !aryChecked[10];
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the left action button: on the first visit the default list and the cleared flag
        // are saved before closing, and on later visits nothing is written and any toggles are
        // lost.
        if (isFirstMeasurement) {
            String vaule = "1,2,3,4,6,7,8,9,10,11,12,13,14,15,16,17";
            getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, vaule).commit();
            getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key_first, false).commit();
            HEApplication.getInstance().isMeasurement = true;
        }
        super.onBackPressed();
    }
}
