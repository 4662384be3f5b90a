/*
 * Shows one medical archive taken from the launching Intent under the key "archive". It fills in
 * the logged-in user's name, the hospital name, a list of physical-exam entries and a footer with
 * the exam assessment. onCreate sets the layout, then initView binds the widgets and click
 * handlers, and initData reads the archive. initData copies each key/value pair of the exam map
 * into a MedicalDataMod and passes the resulting list to initProductInfo, which builds the adapter
 * and the footer. initView must run before initData, because initData writes into the views it
 * binds.
 */
package com.solmeza.healthe100.archives;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.adapter.MedicalArchDetAdapter;
import com.solmeza.healthe100.mod.MedicalArchivesMod;
import com.solmeza.healthe100.mod.MedicalDataMod;
import com.solmeza.healthe100.utils.StringHelper;
import com.loopj.android.image.EgretImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 医疗档案详情信息界面
 */
public class MedicalArchivesDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private final static String TAG = "MedicalArchivesDetailsActivity";
	
	/**
	 * 返回上一级
	 */
	private Button backButton;
	/**
	 * 历史记录
	 */
	private ImageView historyIV;
	/**
	 * 标题
	 */
	private TextView titleTV;
	/**
	 * 描述信息
	 */
	private TextView resTV;
	/**
	 * 个人头像
	 */
	private EgretImageView userIV;
	/**
	 * 用户姓名
	 */
	private TextView nameTV;
	/**
	 * 医院名称
	 */
	private TextView areaTV;
	/**
	 * 时间
	 */
	private TextView timeTV;
	
	/**
	 * 用于存放列表的ListView
	 */
	private ListView archListView;
	
	/**
	 * Created in initData and used by initProductInfo to inflate the footer row, so initData must
	 * set it before making that call.
	 */
	private LayoutInflater factory;
	/**
	 * 档案数据列表适配器
	 */
	private MedicalArchDetAdapter medicalArchAdapter;
	/**
	 * 档案数据集合
	 */
	private List<MedicalDataMod> meidicalArchList = new ArrayList<MedicalDataMod>();
	
	/**
	 * Archive read from the Intent in initData; initProductInfo also reads its exam result, so it
	 * must be set before that call.
	 */
	private MedicalArchivesMod tempArchivesMod;
	
	/** 服务编号 */
	private String serviceNo;
	/** 用户编号 */
	private String userSeq;
	/** 用户头像*/
	private String userIconPath;
	/** 选中的档案id*/
	private String selectArchId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_medical_archives_details);
		
		initView();
		
		initData();
		
	}
	
	/**
	 * Binds widgets by their layout ids and registers this activity as their click listener;
	 * initData depends on these fields being non-null.
	 */
	private void initView(){
		backButton = (Button)findViewById(R.id.ImageView01);
		historyIV = (ImageView)findViewById(R.id.ImageView02);
		userIV = (EgretImageView)findViewById(R.id.ImageView03);
		titleTV = (TextView)findViewById(R.id.TextView01);
		nameTV = (TextView)findViewById(R.id.TextView02);
		areaTV = (TextView)findViewById(R.id.TextView03);
		timeTV = (TextView)findViewById(R.id.TextView04);
		resTV = (TextView)findViewById(R.id.TextView09);
		
		archListView = (ListView)findViewById(R.id.ListView01);
		
		backButton.setOnClickListener(this);
		historyIV.setOnClickListener(this);
		
	}
	
	private void initData(){
		
		titleTV.setText(getString(R.string.collect_data));
		nameTV.setText(HEApplication.getInstance().getLoginRegistUserInfo().getUserName());
		historyIV.setImageResource(R.drawable.integral_log);
		historyIV.setVisibility(View.GONE);
		
		//用于动态生成列表
		factory = LayoutInflater.from(MedicalArchivesDetailsActivity.this);
		
		serviceNo = HomeActivity.getServiceNo(MedicalArchivesDetailsActivity.this);
		// Concatenating with an empty string converts the returned user number to its String form.
		userSeq = HomeActivity.getUserSeq(MedicalArchivesDetailsActivity.this)+"";
		userIconPath = HEApplication.getInstance().getLoginRegistUserInfo().picturePath;
		
		Log.e(TAG, "医疗档案  个人头像:"+userIconPath);
		//显示头像
		userIV.setImageUrl("", R.drawable.oe_doctor2, R.drawable.oe_doctor2);
		
		// getSerializableExtra returns null when the Intent carries no "archive" extra, and the
		// next line would then throw a NullPointerException.
		tempArchivesMod = (MedicalArchivesMod)getIntent().getSerializableExtra("archive");
		
		areaTV.setText(tempArchivesMod.getHospitalName());
		
		HashMap<String, String> phyExamData = tempArchivesMod.getPhyExamData();
		// HashMap key order is unspecified, so the rows appear in hash order, not in the order the
		// map was filled.
		Set<String> set=phyExamData.keySet();    
		List<String> whatTypeList = new ArrayList<String>(set);
		for(int i=0;i<whatTypeList.size();i++){
			MedicalDataMod tempDataMod = new MedicalDataMod();
			tempDataMod.setDataType(whatTypeList.get(i));
			tempDataMod.setDataValue(phyExamData.get(whatTypeList.get(i)));
			Log.e(TAG, "医疗档案  展示数据:"+tempDataMod.toString());
			meidicalArchList.add(tempDataMod);
		}
		/**
		 * 展示档案信息
		 */
		initProductInfo(meidicalArchList);
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; the history icon is registered but hidden in initData,
		// so its clicks would reach default.
		switch (v.getId()) {
		case R.id.ImageView01:{
			this.finish();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 档案数据列表信息显示
	 */
	public void initProductInfo(List<MedicalDataMod> scoreProList){
		
		// The adapter receives the field list; initData passes that same list as the argument, so
		// both names refer to one collection.
		medicalArchAdapter = new MedicalArchDetAdapter(MedicalArchivesDetailsActivity.this, meidicalArchList);
		
		RelativeLayout listResLayout = (RelativeLayout)factory
				.inflate(R.layout.activity_medical_archives_comment, null);
		TextView medDepatTV = (TextView)listResLayout.findViewById(R.id.TextView10);
		
		//医生检查数据评价
		if(!StringHelper.isText(tempArchivesMod.getPhyExamRes())){
			// When StringHelper.isText rejects the stored exam result, a fixed placeholder note is
			// shown in its place.
			medDepatTV.setText("请注意休息...");
		}else{
			medDepatTV.setText(tempArchivesMod.getPhyExamRes());
		}
		
		// The footer is added before setAdapter, because older Android releases throw
		// IllegalStateException when a footer is added after the adapter is set.
		archListView.addFooterView(listResLayout);
		
		archListView.setAdapter(medicalArchAdapter);
		
	}
	
}
