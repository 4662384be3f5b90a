/*
 * Binds a list of recent self-measurement records to rows. Each row shows a type icon and label,
 * the measuring time, a colour-coded reading and any review comments. getView inflates or reuses a
 * row and hands the record to initRecentData to fill it. It also wires the row's comment button:
 * when GlobalConstant.REVIEW_COMMON_FLAG is "0", the button stores the record's id and position in
 * GlobalConstant statics, broadcasts the "beginCommen" action and toggles the soft keyboard.
 * initRecentData picks a branch by the record's dateType, uses dealWithTime to reformat the
 * timestamp, and compares each number against fixed limits, writing the chosen colours into the
 * shared tempColor fields before building an HTML string.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.mod.RecentMeasureData;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.view.CollapsibleTextView;

import java.util.List;

public class X100PerInfoRecentAdapter extends BaseAdapter {

    private static final String TAG = "X100BloodOxygenAdapter";
    private Context mContext;

    /**
     * Colours used inside the value HTML: nomolColor marks an in-range reading, highColor one
     * above the upper limit and lowColor one below the lower limit. greenColor and redColor are
     * used only by the WHR branch.
     */
    public String nomolColor = "#15BC77";
    public String highColor = "#FF6A6A";
    public String lowColor = "#62A4DA";
    /**
     * Scratch colours for the first and second number of the row being filled, written by
     * initRecentData; as instance fields they are shared by every row this adapter renders.
     */
    public String tempColor = "#15BC77";
    public String tempColor2 = "#15BC77";
    public String greenColor = "#26bf7f";
    public String redColor = "#ec6565";
    private String userType;


    private List<RecentMeasureData> recentMeasureDatas;

    /**
     * Leaves the context and the list null, so getCount, getItem and getView work only on an
     * adapter built with the three-argument constructor.
     */
    public X100PerInfoRecentAdapter() {
        super();
    }

    /**
     * Holds the caller's list reference, so rows reflect whatever that list contains when the view
     * asks for them.
     */
    public X100PerInfoRecentAdapter(Context context, List<RecentMeasureData> list, String user_type) {
        super();
        mContext = context;
        recentMeasureDatas = list;
        userType = user_type;

    }

    @Override
    public int getCount() {
        return recentMeasureDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return recentMeasureDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its record when items are
        // inserted, removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the layout_width and layout_height declared on the
            // item's root are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.x100_activity_perinfo_history_item2, null);
            holder = new ViewHolder();

            // Only the comment button is cached here; initRecentData looks up the row's other
            // views again on every call.
            holder.commentIV = (ImageView) convertView.findViewById(R.id.ImageView02);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The sex argument is always "0" from here, so the BEAUTY-specific WHR range applies only
        // if GlobalConstant.BEAUTY equals "0".
        initRecentData(recentMeasureDatas.get(position), convertView, "0");

        // A fresh listener is set on every call, including for a reused row, so the captured
        // position always matches the record the row now shows.
        holder.commentIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Commenting is allowed only while the shared flag is "0"; otherwise only a toast
                // appears and no global state changes.
                if (GlobalConstant.REVIEW_COMMON_FLAG.equals("0")) {
                    Log.e(TAG, "最近自测数据可以评论");
                    // The record id, its position and the click marker are written to the shared
                    // statics before the broadcast is sent, so they are already set when the
                    // "beginCommen" action is handled.
                    GlobalConstant.RECENT_DATA_ID = recentMeasureDatas.get(position).id;
                    GlobalConstant.RECENT_DATA_INDEX = position;     // 当前评论的序号

                    GlobalConstant.RECENT_DATA_CLICK = 1; // 评论键点击

                    Intent intent = new Intent();
                    intent.setAction("beginCommen");
                    mContext.sendBroadcast(intent);  // 开启点评

                    Log.e(TAG, "评论之数据id:" + GlobalConstant.RECENT_DATA_ID + "  数据索引:" + GlobalConstant.RECENT_DATA_INDEX);
                    InputMethodManager inputMethod = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's state, so if the keyboard is already
                    // showing this call hides it.
                    inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   //点评 弹出输入法

                } else {

                    Log.e(TAG, "最近自测数据不可评论");
                    Toast.makeText(mContext, "最近自测数据不可评论!", Toast.LENGTH_LONG).show();
                }
            }
        });

        return convertView;
    }


    static class ViewHolder {

        ImageView typeIV;
        TextView saturRes;
        TextView plusRes;
        TextView measureTime;
        ImageView commentIV;
    }

    /**
     * Fills one row from a record, in two steps. First it shows or hides the review text. Then it
     * sets the type label, icon, formatted time and value for the dateType that matches one of the
     * GlobalConstant type codes. Each number is wrapped in a font tag whose colour comes from that
     * type's range check.
     */
    public void initRecentData(RecentMeasureData appDataVO, View re, String sex) {

        ImageView typeIV = (ImageView) re.findViewById(R.id.ImageView01);
        TextView dataTime = (TextView) re.findViewById(R.id.TextView04);
        TextView dataType = (TextView) re.findViewById(R.id.TextView05);
        TextView dataValue = (TextView) re.findViewById(R.id.TextView06);
        final CollapsibleTextView commentTV = (CollapsibleTextView) re.findViewById(R.id.TextView07);

        commentTV.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // With no reviews the comment view is hidden. Otherwise every review becomes a coloured
        // "name: text" pair, and the joined string is passed to setDesc together with the review
        // count.
        if (appDataVO.reviewResult.size() > 0) {

            String allCommonText = "";
            for (int i = 0; i < appDataVO.reviewResult.size(); i++) {

                DataReviewObject tempObject = appDataVO.reviewResult.get(i);

                // Each pair ends with <br>. For two reviews the string holds two name/text pairs,
                // each followed by a break, so it also ends with a line break.
                allCommonText += "<font color=\"#0f4a68\">" + tempObject.getName() + ": " + "</font>" +
                        "<font color=\"#181818\">" + tempObject.getContext() + "</font>" + "<br>";

            }

            commentTV.setDesc(allCommonText, TextView.BufferType.NORMAL, appDataVO.reviewResult.size());
            commentTV.setVisibility(View.VISIBLE);

            Log.e(TAG, "适配器 之最近评论数据:刷新");

        } else {

            commentTV.setVisibility(View.GONE);
        }

        if (appDataVO != null) {

            // start each row from the normal colour so a previous row's state does not carry over
            tempColor = nomolColor;
            tempColor2 = nomolColor;

            // A dateType matching none of the branches below leaves the type, time and value views
            // untouched, so a reused row keeps the previous record's text there.
            if (GlobalConstant.ELEC_HEART.equals(appDataVO.dateType)) {
                dataType.setText("心电");
                typeIV.setImageResource(R.drawable.type_eh_icon);

                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);


                // The value must be neither empty nor the literal "null"; any other non-numeric
                // text makes Double.valueOf throw. Example: 105 is coloured high, 55 low and 80
                // stays normal.
                if (!"".equals(appDataVO.heartRate) && !"null".equals(appDataVO.heartRate)) {
                    if (Double.valueOf(appDataVO.heartRate) > 100) {
                        tempColor = highColor;
                    }
                    if (Double.valueOf(appDataVO.heartRate) < 60) {
                        tempColor = lowColor;
                    }

                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.heartRate + "</font>" + " 次/分";
                    dataValue.setText(Html.fromHtml(temString));
                } else {
                    dataValue.setText("暂无有效数据");
                }

            } else if (GlobalConstant.BLOOD_PRESS.equals(appDataVO.dateType)) {
                dataType.setText("血压");
                typeIV.setImageResource(R.drawable.type_bp_icon);
                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);

                // Both pressures are parsed with Integer.valueOf, so a decimal such as "120.5"
                // throws. Example: 150/95 colours both numbers high, 120/80 leaves both normal and
                // 85/55 colours both low.
                if (!"".equals(appDataVO.high) && !"null".equals(appDataVO.high) && !"".equals(appDataVO.low) && !"null".equals(appDataVO.low)) {

                    if (Integer.valueOf(appDataVO.high) > 140) {
                        tempColor = highColor;
                    }
                    if (Integer.valueOf(appDataVO.high) < 90) {
                        tempColor = lowColor;
                    }

                    if (Integer.valueOf(appDataVO.low) > 90) {
                        tempColor2 = highColor;
                    }
                    if (Integer.valueOf(appDataVO.low) < 60) {
                        tempColor2 = lowColor;
                    }


                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.high + "</font>" + "/" + "<font color=\"" + tempColor2 + "\">" + appDataVO.low + "</font>" + " mmHg";
                    dataValue.setText(Html.fromHtml(temString));
                } else {
                    dataValue.setText("暂无有效数据");
                }


            } else if (GlobalConstant.BLOOD_OXYGEN.equals(appDataVO.dateType)) {
                dataType.setText("血氧");
                typeIV.setImageResource(R.drawable.type_bo_icon);

                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);


                // Saturation is flagged above 100 or below 95, and pulse rate above 100 or below
                // 60. Example: spo2 93 with pr 72 shows the saturation in lowColor and the rate in
                // the normal colour.
                if (!"".equals(appDataVO.spo2) && !"null".equals(appDataVO.spo2) && !"".equals(appDataVO.pr) && !"null".equals(appDataVO.pr)) {


                    if (Double.valueOf(appDataVO.spo2) > 100) {

                        tempColor = highColor;
                    }
                    if (Double.valueOf(appDataVO.spo2) < 95) {
                        tempColor = lowColor;
                    }


                    if (Double.valueOf(appDataVO.pr) > 100) {

                        tempColor2 = highColor;
                    }
                    if (Double.valueOf(appDataVO.pr) < 60) {
                        tempColor2 = lowColor;
                    }


                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.spo2 + "</font>" + "%  " + "<font color=\"" + tempColor2 + "\">" + appDataVO.pr + "</font>" + "次/分";
                    dataValue.setText(Html.fromHtml(temString));

                } else {
                    dataValue.setText("暂无有效数据");
                }


            } else if (GlobalConstant.BLOOD_SUGAR.equals(appDataVO.dateType)) {
                dataType.setText("血糖");
                typeIV.setImageResource(R.drawable.type_sugar_icon);

                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);

                // Above 7.8 is high for any period; the low limit is 3.9 for fasting ("0") and for
                // period "2", so periods "1" and "3" have no low colour.
                if (!"".equals(appDataVO.sugar) && !"null".equals(appDataVO.sugar)) {

                    // Example: 8.5 is coloured high whatever the period, while 3.5 turns low with
                    // period "0" or "2".
                    if (Double.valueOf(appDataVO.sugar) > 7.8) {
                        tempColor = highColor;
                    }
                    if ("0".equals(appDataVO.inputPeriod)) {
                        //空腹
                        if (Double.valueOf(appDataVO.sugar) < 3.9) {
                            tempColor = lowColor;
                        }
                    } else if ("2".equals(appDataVO.inputPeriod)) {
                        //餐后
                        if (Double.valueOf(appDataVO.sugar) < 3.9) {
                            tempColor = lowColor;
                        }
                    }

                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.sugar + "</font>" + " mmol/L";

                    dataValue.setText(Html.fromHtml(temString));
                } else {

                    dataValue.setText("暂无有效数据");
                }


            } else if (GlobalConstant.BMI_TYPE.equals(appDataVO.dateType)) {
                dataType.setText("BMI");
                typeIV.setImageResource(R.drawable.type_bmi_icon);

                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);


                if (!"".equals(appDataVO.bmi) && !"null".equals(appDataVO.bmi)) {

                    // Example: a BMI of 17 is below 18.5 and coloured low, 22 stays normal and 26
                    // is high.
                    if (Double.valueOf(appDataVO.bmi) > 24) {
                        tempColor = highColor;
                    }
                    if (Double.valueOf(appDataVO.bmi) < 18.5) {
                        tempColor = lowColor;
                    }
                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.bmi + "</font>";
                    dataValue.setText(Html.fromHtml(temString));
                } else {
                    dataValue.setText("暂无有效数据");
                }


            } else if (GlobalConstant.CHOLESTROL.equals(appDataVO.dateType)) {
                dataType.setText("胆固醇");
                typeIV.setImageResource(R.drawable.type_cheo_icon);

                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);


                if (!"".equals(appDataVO.cholestero) && !"null".equals(appDataVO.cholestero)) {
                    // Example: 6.0 is above 5.2 and coloured high, 2.5 is low and 4.5 stays
                    // normal.
                    if (Double.valueOf(appDataVO.cholestero) > 5.2) {
                        tempColor = highColor;
                    }
                    if (Double.valueOf(appDataVO.cholestero) < 3.0) {
                        tempColor = lowColor;
                    }

                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.cholestero + "</font>" + " mmol/L";
                    dataValue.setText(Html.fromHtml(temString));
                } else {
                    dataValue.setText("暂无有效数据");
                }


            } else if (GlobalConstant.URIC_ACID.equals(appDataVO.dateType)) {
                dataType.setText("尿酸");
                typeIV.setImageResource(R.drawable.type_ucid_icon);
                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);


                if (!"".equals(appDataVO.uric) && !"null".equals(appDataVO.uric)) {
                    // Example: 0.45 is above 0.42 and coloured high, 0.15 is below 0.2 and
                    // coloured low.
                    if (Double.valueOf(appDataVO.uric) > 0.42) {
                        tempColor = highColor;
                    }
                    if (Double.valueOf(appDataVO.uric) < 0.2) {
                        tempColor = lowColor;
                    }


                    if (GlobalConstant.BEAUTY.equals(sex)) {
                        if (Double.valueOf(appDataVO.uric) > 0.42) {
                            tempColor = highColor;
                        }
                        if (Double.valueOf(appDataVO.uric) < 0.2) {
                            tempColor = lowColor;
                        }
                    }

                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.uric + "</font>" + " mmol/L";
                    dataValue.setText(Html.fromHtml(temString));
                } else {
                    dataValue.setText("暂无有效数据");
                }

            } else if (GlobalConstant.BLOOD_LIPID.equals(appDataVO.dateType)) {
                dataType.setText("血脂");
                typeIV.setImageResource(R.drawable.type_bl_icon);

                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);


                // Only totalCholesterol is checked and shown, against the same 3.0 to 5.2 range as
                // the cholesterol branch.
                if (!"".equals(appDataVO.totalCholesterol) && !"null".equals(appDataVO.totalCholesterol)) {

                    if (Double.valueOf(appDataVO.totalCholesterol) > 5.2) {
                        tempColor = highColor;
                    }
                    if (Double.valueOf(appDataVO.totalCholesterol) < 3.0) {
                        tempColor = lowColor;
                    }

                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.totalCholesterol + "</font>" + " mmol/L";
                    dataValue.setText(Html.fromHtml(temString));
                } else {
                    dataValue.setText("暂无有效数据");
                }


            } else if (GlobalConstant.WHR.equals(appDataVO.dateType)) {
                dataType.setText("WHR");
                typeIV.setImageResource(R.drawable.type_whr_icon);

                String dataMeasure = appDataVO.measurementTime;
                String dealTime = dealWithTime(dataMeasure);
                dataTime.setText(dealTime);


                if (!"".equals(appDataVO.whr) && !"null".equals(appDataVO.whr)) {

                    // Here an in-range value gets greenColor and anything outside gets redColor,
                    // with no separate high and low colours. Example: 0.88 is green by default,
                    // but if sex equals GlobalConstant.BEAUTY the narrower 0.75 to 0.8 range turns
                    // it red.
                    if (Double.valueOf(appDataVO.whr) > 0.9 || Double.valueOf(appDataVO.whr) < 0.85) {

                        tempColor = redColor;
                    } else {

                        tempColor = greenColor;
                    }

                    if (GlobalConstant.BEAUTY.equals(sex)) {

                        if (Double.valueOf(appDataVO.whr) > 0.8 || Double.valueOf(appDataVO.whr) < 0.75) {

                            tempColor = redColor;
                        } else {

                            tempColor = greenColor;
                        }
                    }

                    String temString = "<font color=\"" + tempColor + "\">" + appDataVO.whr + "</font>";
                    dataValue.setText(Html.fromHtml(temString));

                } else {
                    dataValue.setText("暂无有效数据");
                }


            }
        } else {

            dataType.setVisibility(View.INVISIBLE);
            dataValue.setVisibility(View.INVISIBLE);
            dataTime.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Expects the shape yyyy-MM-dd+HH:mm:ss. Input shorter than 19 characters gives an empty
     * string and a log line. Longer input lacking the '+', '-' or ':' separators makes the array
     * indexing throw.
     */
    private String dealWithTime(String dataMeasure) {
        String dfTime = "";

        if (19 <= dataMeasure.length() && !"".equals(dataMeasure) && dataMeasure != null) {
            String string2[] = dataMeasure.split("\\+");
            String string3[] = string2[0].split("\\-");
            String dealYear = string3[0];
            String dealMonth = string3[1];
            String dealDay = string3[2];

            String string4[] = string2[1].split("\\:");
            String dealHour = string4[0];
            String dealMinute = string4[1];
            String dealSecond = string4[2];


            // Seconds are dropped. For example, the digits of yyyy-MM-dd+HH:mm:ss come out as
            // yyyy年MM月dd日, then two spaces, then HH:mm.
            dfTime = dealYear + "年" + dealMonth + "月" + dealDay + "日  " + dealHour + ":" + dealMinute;

        } else {
            Log.e(TAG, "当前数据时间 不予解析" + dataMeasure);
            dfTime = "";
        }


        return dfTime;
    }
}
