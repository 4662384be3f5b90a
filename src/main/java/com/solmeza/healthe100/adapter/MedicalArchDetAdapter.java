/*
 * Turns a list of MedicalDataMod records into rows for an AdapterView, one row per record. For
 * each row, getView maps the record's data type code to a row layout with one, two or four value
 * lines, and to a display name. It inflates that layout and picks a border for the name. It then
 * parses the record's data value, which is one number or several parts joined by "/", into styled
 * label-value-unit text. Each number is coloured with the normal, high or low tip colour by
 * comparing it with fixed bounds. The shared valueColor field is reset at the start of every
 * getView call, so one row's colour never carries into the next.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.mod.MedicalDataMod;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.List;

public class MedicalArchDetAdapter extends BaseAdapter {
	
	private static final String TAG = "MedicalArchivesAdapter";
	public String nomolColor = "#15BC77";
	public String highColor = "#FF6A6A";
	public String lowColor = "#62A4DA";
	public String tempColor = "#15BC77";
	public String tempColor2 = nomolColor;
	
	private Context mContext;
	private List<MedicalDataMod> meidicalArchList;
	/**
	 * Colour for the value currently being formatted. getView overwrites it with the normal tip
	 * colour at the start of each call, and again between some fields, so it holds no meaning
	 * between calls.
	 */
	int valueColor = 0;
	/**
	 * Resolved once in the constructor. Used for every label and for the whole no-data placeholder
	 * text.
	 */
	int blackColor = 0;
	
	/**
	 * Leaves the context and the list null. getCount, getItem and getView all dereference them, so
	 * those calls throw NullPointerException until both are set.
	 */
	public MedicalArchDetAdapter(){}
	public MedicalArchDetAdapter(Context context, List<MedicalDataMod> meidicalArchList){
		this.mContext = context;
		// The caller's list is stored by reference, not copied. Any change the caller makes to it
		// is what the next getCount or getView call sees.
		this.meidicalArchList = meidicalArchList;
		this.blackColor = mContext.getResources().getColor(R.color.black);
	}
	
	@Override
	public int getCount() {
		// The list must be non-null; an empty list simply yields zero rows.
		return meidicalArchList.size();
	}

	@Override
	public Object getItem(int position) {
		return meidicalArchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move with their rows whenever the list is
		// reordered or shortened.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Layout kind: 1 is a single value, 2 is two values and 4 is four values. Unknown codes
		// fall back to 1 inside getType.
		int dataType = getType(meidicalArchList.get(position).getDataType());
		// A new holder and a freshly inflated view are made on every call, whatever convertView
		// holds. This means a row built for one layout kind is never refilled with another kind's
		// layout.
		final ViewHolder holder = new ViewHolder();
		if(dataType == 1){
			// Inflating with a null parent returns the layout's own root view unattached. The list
			// view adds it itself after getView returns.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_medical_arch_detail_item1, null);
			holder.typeName = (TextView)convertView.findViewById(R.id.TextView01);
			holder.firstDetail = (TextView)convertView.findViewById(R.id.TextView02);
		} else if(dataType == 2){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_medical_arch_detail_item2, null);
			holder.typeName = (TextView)convertView.findViewById(R.id.TextView01);
			holder.firstDetail = (TextView)convertView.findViewById(R.id.TextView02);
			holder.secondDetail = (TextView)convertView.findViewById(R.id.TextView03);
		} else if(dataType == 3){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_medical_arch_detail_item3, null);
			holder.typeName = (TextView)convertView.findViewById(R.id.TextView01);
			holder.tipIcon = (ImageView)convertView.findViewById(R.id.ImageView01);
			holder.firstDetail = (TextView)convertView.findViewById(R.id.TextView02);
			holder.secondDetail = (TextView)convertView.findViewById(R.id.TextView03);
			holder.thirdDetail = (TextView)convertView.findViewById(R.id.TextView04);
		} else if(dataType == 4){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_medical_arch_detail_item4, null);
			holder.typeName = (TextView)convertView.findViewById(R.id.TextView01);
			holder.tipIcon = (ImageView)convertView.findViewById(R.id.ImageView01);
			holder.firstDetail = (TextView)convertView.findViewById(R.id.TextView02);
			holder.secondDetail = (TextView)convertView.findViewById(R.id.TextView03);
			holder.thirdDetail = (TextView)convertView.findViewById(R.id.TextView04);
			holder.forthDetail = (TextView)convertView.findViewById(R.id.TextView05);
		}
		// Attaches this row's views to the row so they stay reachable from it.
		convertView.setTag(holder);
		// getTypeName calls equals on the code itself, so a record with a null data type throws
		// NullPointerException here. An unknown code gives an empty name, which matches none of
		// the branches below. That row keeps the layout's default detail text.
		String typeName = getTypeName(meidicalArchList.get(position).getDataType());
		holder.typeName.setText(typeName);
		
		// 切换背景
		// 心电、血压、血氧用蓝色边框，其余用黄色边框
		if("心电".equals(typeName) || "血压".equals(typeName) || "血氧".equals(typeName)){
			holder.typeName.setBackgroundResource(R.drawable.medical_blue_border);
		} else {
			holder.typeName.setBackgroundResource(R.drawable.medical_yellow_border);
		}
		
		Spannable WordtoSpan;
		WordtoSpan = new SpannableString("");
		
		// Starts every row at the normal colour. The high and low checks below only ever replace
		// it.
		valueColor = mContext.getResources().getColor(R.color.history_item_normal_tip);
		String dataValue = meidicalArchList.get(position).getDataValue();
		if(dataType == 1){
			if("温度".equals(typeName)){
				// When StringHelper.isText rejects the value, a black "暂无数据" (no data yet)
				// placeholder is shown in place of a number and unit.
				if(!StringHelper.isText(dataValue)){
					WordtoSpan = noDataBuilder("", blackColor, "暂无数据", blackColor, "");
				} else{
					
					// Double.valueOf throws NumberFormatException on any non-numeric text, so a
					// value that passes StringHelper.isText must still be a plain number. The low
					// check runs after the high check and wins if both match, though the two
					// ranges do not overlap here. A normal body temperature is 36 to 37.3 ℃.
					if(Double.valueOf(dataValue) > 37.3){
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					if(Double.valueOf(dataValue) < 36){
						valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
					}
					// Example: "38.2" is above 37.3, so it is drawn in the high tip colour as
					// "38.2  ℃". "36.5" stays in the normal colour.
					WordtoSpan = dataBuilder("", blackColor, dataValue, valueColor, "  ℃");
				}
				holder.firstDetail.setText(WordtoSpan);
			} else if("血氧".equals(typeName)){
				if(!StringHelper.isText(dataValue)){
					WordtoSpan = noDataBuilder("饱和度  ", blackColor, "暂无数据", blackColor, "");
				} else{
					// Saturation bounds are 95 to 100. For example, "93" is below 95 and is shown
					// in the low colour as "饱和度  93  %".
					if(Double.valueOf(dataValue) > 100){
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					if(Double.valueOf(dataValue) < 95){
						valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
					}
					WordtoSpan = dataBuilder("饱和度  ", blackColor, dataValue, valueColor, "  %");
				}
				holder.firstDetail.setText(WordtoSpan);
			} else if("血糖".equals(typeName)){
				if(!StringHelper.isText(dataValue)){
					WordtoSpan = noDataBuilder("", blackColor, "暂无数据", blackColor, "");
				} else{
					// Blood sugar is high above 7.8 and low below 3.9. For example, "8.1" gets the
					// high tip colour and the "  mmol/L" unit.
					if(Double.valueOf(dataValue) > 7.8){
						tempColor = highColor;
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					if(Double.valueOf(dataValue) < 3.9){
						tempColor = highColor;
						valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
					}
					WordtoSpan = dataBuilder("", blackColor, dataValue, valueColor, "  mmol/L");
				}
				holder.firstDetail.setText(WordtoSpan);
			} else if("心电".equals(typeName)){
				if(!StringHelper.isText(dataValue)){
					WordtoSpan = noDataBuilder("心率  ", blackColor, "暂无数据", blackColor, "");
				} else{
					// This reading is a heart rate: above 100 is high, below 60 is low. For
					// example, "58" is shown as "心率  58  次/分" with 58 in the low colour.
					if(Double.valueOf(dataValue) > 100){
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					if(Double.valueOf(dataValue) < 60){
						valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
					}
					WordtoSpan = dataBuilder("心率  ", blackColor, dataValue, valueColor, "  次/分");
				}
				holder.firstDetail.setText(WordtoSpan);
			} else if("BMI".equals(typeName)){
				if(!StringHelper.isText(dataValue)){
					WordtoSpan = noDataBuilder("", blackColor, "暂无数据", blackColor, "");
				} else{
					if(Double.valueOf(dataValue) > 24){
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					if(Double.valueOf(dataValue) < 18.5){
						valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
					}
					WordtoSpan = dataBuilder("", blackColor, dataValue, valueColor, " ");
				}
				holder.firstDetail.setText(WordtoSpan);
			} else if("胆固醇".equals(typeName)){
				if(!StringHelper.isText(dataValue)){
					WordtoSpan = noDataBuilder("", blackColor, "暂无数据", blackColor, "");
				} else{
					if(Double.valueOf(dataValue) > 5.2){
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
						tempColor = highColor;
					}
					if(Double.valueOf(dataValue) < 3.0){
						tempColor = lowColor;
						valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
					}
					WordtoSpan = dataBuilder("", blackColor, dataValue, valueColor, "  mmol/L");
				}
				holder.firstDetail.setText(WordtoSpan);
			} else if("尿酸".equals(typeName)){
				if(!StringHelper.isText(dataValue)){
					WordtoSpan = noDataBuilder("", blackColor, "暂无数据", blackColor, "");
				} else{
					if(Double.valueOf(dataValue) > 0.42){
						tempColor = highColor;
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					if(Double.valueOf(dataValue) < 0.2){
						tempColor = lowColor;
						valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
					}
					if(GlobalConstant.BEAUTY.equals(HEApplication.getInstance().getLoginRegistUserInfo().getSex())){
						if(Double.valueOf(dataValue) > 0.42){
							tempColor = highColor;
							valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
						}
						if(Double.valueOf(dataValue) < 0.2){
							tempColor = lowColor;
							valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
						}
					}
					WordtoSpan = dataBuilder("", blackColor, dataValue, valueColor, "  mmol/L");
				}
				holder.firstDetail.setText(WordtoSpan);
			} else if("尿常规".equals(typeName)){
				if(!StringHelper.isText(dataValue)){
					WordtoSpan = noDataBuilder("白细胞  ", blackColor, "暂无数据", blackColor, "");
				} else{
					if(dataValue.length() > 5){
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					WordtoSpan = dataBuilder("白细胞  ", blackColor, dataValue, valueColor, "");
				}
				holder.firstDetail.setText(WordtoSpan);
			}
		} else if(dataType == 2){
			if("血压".equals(typeName)){
				Spannable WordtoSpan1 = new SpannableString("");
				Spannable WordtoSpan2 = new SpannableString("");
				// The value must hold at least two "/"-separated parts, such as "150/55". A value
				// without "/" throws ArrayIndexOutOfBoundsException on the next line, and a null
				// value throws NullPointerException here.
				String[] pressArray = dataValue.split("/");
				String highPress = pressArray[0];
				String lowPress = pressArray[1];
				
				// A "*" stands for a missing reading on either side. It gets the placeholder, and
				// the other side is still shown.
				if("*".equals(highPress)){
					WordtoSpan1 = noDataBuilder("高压  ", blackColor, "暂无数据", blackColor, "");
				} else{
					// Each side uses its own local colour, so a high systolic value cannot tint
					// the diastolic line.
					int bpNormalColor = mContext.getResources().getColor(R.color.history_item_normal_tip);
					// Only an upper bound is checked for the first part. For example, "150/55"
					// draws 150 in the high colour, because 150 > 140.
					if(Double.valueOf(highPress) > 140){
						tempColor = highColor;
						bpNormalColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					WordtoSpan1 = dataBuilder("高压  ", blackColor, highPress, bpNormalColor, " mmHg");
				}
				if("*".equals(lowPress)){
					WordtoSpan2 = noDataBuilder("低压  ", blackColor, "暂无数据", blackColor, "");
				} else{
					int bpNormalColor = mContext.getResources().getColor(R.color.history_item_normal_tip);
					// Only a lower bound is checked for the second part. With "150/55", 55 < 60,
					// so it gets the low colour.
					if(Double.valueOf(lowPress) < 60){
						tempColor2 = lowColor;
						bpNormalColor = mContext.getResources().getColor(R.color.history_item_low_tip);
					}
					WordtoSpan2 = dataBuilder("低压  ", blackColor, lowPress, bpNormalColor, " mmHg");
				}
				
				holder.firstDetail.setText(WordtoSpan1);
				holder.secondDetail.setText(WordtoSpan2);
			}
		}else if(dataType == 3){
			// Tapping the row toggles only the third detail line and swaps the tip icon. The
			// expanded state exists only in the view's visibility, so a freshly inflated row
			// starts from the layout's default.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(View.GONE == holder.thirdDetail.getVisibility()){
						holder.thirdDetail.setVisibility(View.VISIBLE);
						holder.tipIcon.setImageResource(R.drawable.medical_expand);
					} else {
						holder.thirdDetail.setVisibility(View.GONE);
						holder.tipIcon.setImageResource(R.drawable.medical_collapse);
					}
				}
			});
		} else if(dataType == 4){
			if("血脂".equals(typeName)){
				Log.e(TAG, meidicalArchList.get(position).getDataType() + "血脂 elecData:" + dataValue);
				String[] blArray = dataValue.split("/");
				if(Double.valueOf(blArray[0]) > 5.2){
					tempColor = highColor;
					valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
				}
				if(Double.valueOf(blArray[0]) < 3.0){
					tempColor = lowColor;
					valueColor = mContext.getResources().getColor(R.color.history_item_low_tip);
				}
				Spannable WordtoSpan1 = dataBuilder("总胆固醇  ", blackColor, blArray[0], valueColor, " mmol/L");
				valueColor = mContext.getResources().getColor(R.color.history_item_normal_tip);
				Spannable WordtoSpan2 = dataBuilder("甘油三酯  ", blackColor, blArray[1], valueColor, " mmol/L");
				Spannable WordtoSpan3 = dataBuilder("高密度蛋白  ", blackColor, blArray[2], valueColor, " mmol/L");
				Spannable WordtoSpan4 = dataBuilder("低密度蛋白  ", blackColor, blArray[3], valueColor, " mmol/L");
				holder.firstDetail.setText(WordtoSpan1);
				holder.secondDetail.setText(WordtoSpan2);
				holder.thirdDetail.setText(WordtoSpan3);
				holder.forthDetail.setText(WordtoSpan4);
			} else if("尿常规".equals(typeName)){
				// Logs the code and raw value at error level each time such a row is built.
				Log.e(TAG, meidicalArchList.get(position).getDataType() + "尿常规 elecData:" + dataValue);
				// Expects four "/"-separated parts in the order white cells, nitrite, urobilinogen
				// and protein, with "*" marking a missing part. Fewer than four parts throws
				// ArrayIndexOutOfBoundsException.
				String[] blArray = dataValue.split("/");
				if("*".equals(blArray[0])){
					WordtoSpan = noDataBuilder("白细胞  ", blackColor, "暂无数据", blackColor, "");
				} else{
					// The length of the text is compared here, not a number. For example, "+++
					// (6)" has 7 characters and is shown in the high colour, while "-" stays
					// normal.
					if(blArray[0].length() > 5){
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					WordtoSpan = dataBuilder("白细胞  ", blackColor, blArray[0], valueColor, "");
				}
				holder.firstDetail.setText(WordtoSpan);
				
				// Reset so that a high colour on the white cell line does not carry into the
				// nitrite line. The same reset appears before the protein line.
				valueColor = mContext.getResources().getColor(R.color.history_item_normal_tip);
				if("*".equals(blArray[1])){
					WordtoSpan = noDataBuilder("亚硝酸盐  ", blackColor, "暂无数据", blackColor, "");
				} else{
					
					WordtoSpan = dataBuilder("亚硝酸盐  ", blackColor, blArray[1], valueColor, "");
				}
				holder.secondDetail.setText(WordtoSpan);
				
				if("*".equals(blArray[2])){
					WordtoSpan = noDataBuilder("尿胆  ", blackColor, "暂无数据", blackColor, "");
				} else{
					// This part must be numeric unless it is "*". For example, "17" is above 16
					// and gets the high colour, while text such as "neg" throws
					// NumberFormatException.
					if(Double.parseDouble(blArray[2]) > 16){
						valueColor = mContext.getResources().getColor(R.color.history_item_high_tip);
					}
					WordtoSpan = dataBuilder("尿胆  ", blackColor, blArray[2], valueColor, "");
				}
				holder.thirdDetail.setText(WordtoSpan);
				
				valueColor = mContext.getResources().getColor(R.color.history_item_normal_tip);
				if("*".equals(blArray[3])){
					WordtoSpan = noDataBuilder("尿蛋白  ", blackColor, "暂无数据", blackColor, "");
				} else{
					WordtoSpan = dataBuilder("尿蛋白  ", blackColor, blArray[3], valueColor, "");
				}
				holder.forthDetail.setText(WordtoSpan);
			}
			
			// Tapping the row shows or hides the third and fourth lines together, judged by the
			// third line's current visibility. The tip icon swaps between the expand and collapse
			// drawables to match.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(View.GONE == holder.thirdDetail.getVisibility()){
						holder.thirdDetail.setVisibility(View.VISIBLE);
						holder.forthDetail.setVisibility(View.VISIBLE);
						holder.tipIcon.setImageResource(R.drawable.medical_expand);
					} else {
						holder.thirdDetail.setVisibility(View.GONE);
						holder.forthDetail.setVisibility(View.GONE);
						holder.tipIcon.setImageResource(R.drawable.medical_collapse);
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Holds references to one row's views. Fields that the chosen layout does not contain stay
	 * null, so each branch in getView touches only the fields its own layout filled.
	 */
	static class ViewHolder{
		TextView typeName;
		TextView firstDetail;
		TextView secondDetail;
		TextView thirdDetail;
		TextView forthDetail;
		ImageView tipIcon;
	}
	
	/**
	 * 
	 * @param tipText(小字体提示text)
	 * @param tipTextColor
	 * @param dataValue(数据)
	 * @param valueColor(字体颜色)
	 * @param tipUnit(数据单位)
	 * @return
	 */
	private Spannable dataBuilder(String tipText, int tipTextColor, String dataValue, int valueColor, String tipUnit){
		// Example: the label "心率  " (4 chars) and the value "72" give spans [0,4) at 30px black
		// and [4,6) at 40px in valueColor. The unit "  次/分" gets no span and keeps the TextView's
		// own style. AbsoluteSizeSpan with one argument sizes in pixels.
		Spannable WordtoSpan = new SpannableString(tipText + dataValue + tipUnit);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 0, tipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(tipTextColor), 0, tipText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(40), tipText.length(), (tipText + dataValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(valueColor), tipText.length(), (tipText + dataValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return WordtoSpan;
	}
	
	// 无数据
	private Spannable noDataBuilder(String tipText, int tipTextColor, String dataValue, int valueColor, String tipUnit){
		// Same layout of spans as dataBuilder, except the value part is 30px instead of 40px. The
		// placeholder therefore matches the label size rather than standing out like a reading.
		Spannable WordtoSpan = new SpannableString(tipText + dataValue + tipUnit);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(30), 0, tipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(tipTextColor), 0, tipText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(30), tipText.length(), (tipText + dataValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new ForegroundColorSpan(valueColor), tipText.length(), (tipText + dataValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return WordtoSpan;
	}
	/**
	 * 获取数据的类型
	 * @param dataType(数据代码)
	 * @return(1、一种数据；2、两种数据；3、多种数据；4、不同代码的多种数据)
	 */
	private int getType(String dataType){
		// Any code not listed below, including null, falls back to the single-value layout.
		// GlobalConstant's equals is called on the constant, so null is not dereferenced here.
		int tempType = 1;
		if(GlobalConstant.MEDICAL_TEMP_TYPE.equals(dataType)){
			tempType = 1;
		} else if(GlobalConstant.MEDICAL_PRESS_TYPE.equals(dataType)){
			tempType = 2;
		} else if(GlobalConstant.MEDICAL_OXYGEN_TYPE.equals(dataType)){
			tempType = 1;
		} else if(GlobalConstant.MEDICAL_SUGAR_TYPE.equals(dataType)){
			tempType = 1;
		} else if(GlobalConstant.MEDICAL_ELEC_TYPE.equals(dataType)){
			tempType = 1;
		} else if(GlobalConstant.MEDICAL_LIQUID_TYPE.equals(dataType)){
			// This code selects the four-line layout, which getView fills by splitting the value
			// on "/".
			tempType = 4;
		}
		return tempType;
	}
	// 根据数据代码获取数据类型名称
	private String getTypeName(String typeName){
		// Unknown codes return this empty name. getView then shows a blank label with the yellow
		// border and no value text.
		String tempName = "";
		if((typeName).equals(GlobalConstant.MEDICAL_TEMP_TYPE)){
			tempName = "温度";
		} else if((typeName).equals(GlobalConstant.MEDICAL_PRESS_TYPE)){
			tempName = "血压";
		} else if((typeName).equals(GlobalConstant.MEDICAL_OXYGEN_TYPE)){
			tempName = "血氧";
		} else if((typeName).equals(GlobalConstant.MEDICAL_SUGAR_TYPE)){
			tempName = "血糖";
		} else if((typeName).equals(GlobalConstant.MEDICAL_ELEC_TYPE)){
			tempName = "心电";
		} else if((typeName).equals(GlobalConstant.MEDICAL_LIQUID_TYPE)){
			tempName = "尿常规";
		}
		return tempName;
	}
}
