/*
 * Binds MedicalDocumentMod.DoctorJudge records to list rows showing a doctor picture, who
 * collected the record, when, and where. getView inflates activity_medical_arch_item only for new
 * rows and keeps the looked-up views in an ArchiveViewHolder stored as the view tag. It then
 * refills the shown fields from the record at that position. The doctor name and address go
 * through URLDecoder as UTF-8 before display. doWithWhat and getType turn a map of exam type keys
 * into a 、-separated list of Chinese type names.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.MedicalDocumentMod;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 *  就医档案适配器
 */
public class MedicalArchivesAdapter extends BaseAdapter {
	
	private Context mContext; 
	/**
	 * Stored by reference; getCount and getView read it on every call, so it must be non-null.
	 */
	private List<MedicalDocumentMod.DoctorJudge> meidicalArchList;
	private static final String TAG ="MedicalArchivesAdapter";
	private boolean detail=false;
	
	public MedicalArchivesAdapter(){}

	public MedicalArchivesAdapter(Context context,
			List<MedicalDocumentMod.DoctorJudge> meidicalArchList,boolean detail) {
		this.mContext = context;
		this.meidicalArchList = meidicalArchList;
		this.detail = detail;
	}
	
	@Override
	public int getCount() {
		return meidicalArchList.size();
	}

	@Override
	public Object getItem(int position) {
		return meidicalArchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ArchiveViewHolder archiveViewHolder = null;
		// A recycled row reuses the holder from its tag, so each shown field must be set for every
		// position or another record's text would stay visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_medical_arch_item, null);
			archiveViewHolder = new ArchiveViewHolder();
			
			archiveViewHolder.icon = (EgretImageView) convertView.findViewById(R.id.ImageView01);
			archiveViewHolder.whoGet = (TextView) convertView.findViewById(R.id.TextView01);
			archiveViewHolder.whenGet = (TextView) convertView.findViewById(R.id.TextView02); 
			archiveViewHolder.whereGet = (TextView) convertView.findViewById(R.id.TextView03);
			archiveViewHolder.whatGet = (TextView) convertView.findViewById(R.id.TextView04);
			convertView.setTag(archiveViewHolder);
		} else {
			archiveViewHolder = (ArchiveViewHolder) convertView.getTag();
		}
		
		String doctorPic = "";
		// Without doctorInfo an empty URL is passed, with oe_doctor2 given for both drawable
		// arguments.
		if (meidicalArchList.get(position).doctorInfo != null) {
			doctorPic = meidicalArchList.get(position).doctorInfo.doctorPic;
		}
		
		archiveViewHolder.icon.setImageUrl(doctorPic, R.drawable.oe_doctor2,R.drawable.oe_doctor2);
		
		
		if (meidicalArchList.get(position).doctorInfo != null) {
			String doctName = meidicalArchList.get(position).doctorInfo.doctName;
			try {
				// Only the name is decoded; the 采集 suffix is appended after decoding.
				archiveViewHolder.whoGet.setText(URLDecoder.decode(doctName,"utf-8") + "采集");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			// Cleared explicitly so a recycled row does not keep the previous record's collector.
			archiveViewHolder.whoGet.setText("");
		}
		
		
		
		
		archiveViewHolder.whenGet.setText(meidicalArchList.get(position).date);
		try {
			if (StringHelper.isText(meidicalArchList.get(position).address)) {
				// Here the suffix is appended before decoding; 采集 contains no % or +, so
				// URLDecoder leaves it unchanged.
				archiveViewHolder.whereGet.setText(URLDecoder.decode(meidicalArchList.get(position).address + "采集","utf-8"));
			}else {
				archiveViewHolder.whereGet.setText("");
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
		
		static class ArchiveViewHolder {
			EgretImageView icon;
			TextView whoGet,whenGet,whereGet,whatGet;
		}
	
	/**
	 * Each key goes through getType, and the names are joined with 、 with no separator after the
	 * last one. Order follows HashMap key iteration, not insertion. For the temperature and
	 * pressure keys the result is 温度、血压 or 血压、温度, and an empty map gives an empty string.
	 */
	private String doWithWhat(HashMap<String,String> phyExamData){
		
		String whatGet = "";
		
		Set<String> set =  phyExamData.keySet();
		
		List<String> whatTypeList = new ArrayList<String>(set);

		for (int i = 0; i < whatTypeList.size(); i++) {
			if (i != (whatTypeList.size()-1)) {
				String typeName = getType(whatTypeList.get(i));
				whatGet = whatGet + typeName + "、"; 
				
			}else {
				String typeName = getType(whatTypeList.get(i));
				whatGet = whatGet + typeName;
			}
		}
		
		Log.e(TAG, "phyExamData.size():"+phyExamData.size()+"whatGet:"+whatGet);
		
	 return	whatGet;
		
	}
	
	/**
	 * Compares the key against the GlobalConstant type constants. An unmatched key yields an empty
	 * string, which doWithWhat still joins, leaving an empty slot between separators.
	 */
	private String getType(String typeName){
		
		String tempName ="";
		
		if (typeName.equals(GlobalConstant.MEDICAL_TEMP_TYPE)) {//体温
			tempName = "温度";
		}else if (typeName.equals(GlobalConstant.MEDICAL_PRESS_TYPE)) {//血压
			tempName = "血压";
		}else if (typeName.equals(GlobalConstant.MEDICAL_OXYGEN_TYPE)) {//血氧
			tempName = "血氧";
		}else if (typeName.equals(GlobalConstant.MEDICAL_SUGAR_TYPE)) {//血糖
			tempName = "血糖";
		}else if (typeName.equals(GlobalConstant.MEDICAL_ELEC_TYPE)) {//心电
			tempName = "心电";
		}else if (typeName.equals(GlobalConstant.MEDICAL_LIQUID_TYPE)) {//尿常规
			tempName = "尿常规";
		}
		
		return tempName;
		
	}
	
	

}
