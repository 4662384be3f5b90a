/*
 * Android screen for entering a new medication. Several fields are filled by picking from
 * drop-down popups, and the start date is filled from a date dialog. Save checks the required
 * free-text fields, maps the chosen labels to codes, builds an AddDrugModel and sends it through
 * AddDrugRequest under "ADD_DRUG". On success the same values, plus the drugId from the response,
 * are copied into a DrugManagerModel and saved to LocalMyMedicationTable. The screen then returns
 * RESULT_OK and closes; on failure it stays open and shows a toast.
 */
package com.solmeza.healthe100.mymedication;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.db.LocalMyMedicationTable;
import com.solmeza.healthe100.mymedication.mod.AddDrugModel;
import com.solmeza.healthe100.mymedication.mod.Day;
import com.solmeza.healthe100.mymedication.mod.DrugManagerModel;
import com.solmeza.healthe100.mymedication.request.AddDrugRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicationActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_drug_category;
	private EditText et_drug_mode;
	private EditText et_drug_name;
	private EditText et_drug_address;
	private EditText et_drug_content;
	private EditText et_period;
	private EditText et_period_unit;
	private EditText et_period_unit2;
	private EditText et_period_times;
	private EditText et_period_count;
	private EditText et_unit;
	private EditText et_start_date;

	/**
	 * Each label must match a string tested in getCategoryByName; a label with no match is sent as
	 * the empty code.
	 */
	private String[] aryCategory={"心电","血压","血氧","血糖","体质", "胆固醇", "尿酸", "其他", "血脂" };
	private String[] aryPeriod={"天", "周", "月" };
	private String[] aryPeriodUnit={"次"};
	private String[] aryMode={"OTC（非处方药）", "RX（处方药）" };
	private String[] aryUnit={"片", "丸", "粒", "袋", "毫升", "毫克"};
	
	/**
	 * Created in onCreate; save shows it, and both request callbacks dismiss it.
	 */
	private ProgressDialogHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper=new ProgressDialogHelper(this);
		setContentView(R.layout.activity_add_medication);
		initActionbar();
		initView();
	}

	private void initActionbar(){
		getActivityHelper().setActionBarTitle("新增用药");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton(null,null);
	}
	
	private void initView(){
		// The activity is the single click listener; onClick picks the action by view id.
		findViewById(R.id.bt_save).setOnClickListener(this);
		
		et_drug_category=(EditText) findViewById(R.id.et_drug_category); //药品分类
		et_drug_mode=(EditText) findViewById(R.id.et_drug_mode); //药品类型
		et_drug_name=(EditText) findViewById(R.id.et_drug_name); //药品名称
		et_drug_address=(EditText) findViewById(R.id.et_drug_address); //生产厂家
		et_drug_content=(EditText) findViewById(R.id.et_drug_content); //成分
		et_period=(EditText) findViewById(R.id.et_period); //用药周期
		et_period_unit=(EditText) findViewById(R.id.et_period_unit); //例如：1次 /1天
		et_period_unit2=(EditText) findViewById(R.id.et_period_unit2);
		et_period_times=(EditText) findViewById(R.id.et_period_times); //用药频率
		et_period_count=(EditText) findViewById(R.id.et_period_count); //药品计量
		et_unit=(EditText) findViewById(R.id.et_unit); //药品单位
		et_start_date=(EditText) findViewById(R.id.et_start_date); //开始时间
		
		et_drug_category.setOnClickListener(this);
		et_drug_mode.setOnClickListener(this);
		et_period_unit.setOnClickListener(this);
		et_period.setOnClickListener(this);
		et_period_unit2.setOnClickListener(this);
		et_unit.setOnClickListener(this);
		et_start_date.setOnClickListener(this);
		
		
		// Prefilled with the current time, so the start date has a value even if the user never
		// opens the date dialog.
		et_start_date.setText(DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis()));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			// Closes without setting a result.
			finish();
			break;
			
		case R.id.et_drug_category:
			showPop(et_drug_category, aryCategory);
			break;
			
		case R.id.et_drug_mode:
			showPop(et_drug_mode, aryMode);
			break;
			
		case R.id.et_period_unit:
			showPop(et_period_unit, aryPeriodUnit);
			break;
			
		case R.id.et_period:
			showPop(et_period, aryPeriod);
			break;
			
		case R.id.et_unit:
			showPop(et_unit, aryUnit);
			break;
			
		case R.id.et_period_unit2:
			showPop(et_period_unit2, aryPeriodUnit);
			break;
		case R.id.et_start_date:
			// The dialog writes the chosen date back into et_start_date.
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this, et_start_date).show();
			break;
		case R.id.bt_save:
			LogUtils.e(et_drug_category.getText().toString().trim());
			// Labels become codes here; a field left unchosen gives "".
			final String drugCategory=getCategoryByName(et_drug_category.getText().toString().trim());
			final String drugMode=et_drug_mode.getText().toString().trim();
			final String drugName=et_drug_name.getText().toString().trim();
			final String drugAddress=et_drug_address.getText().toString().trim();
			final String drugContent=et_drug_content.getText().toString().trim();
			final String periodTimes=et_period_times.getText().toString().trim();
			final String periodCount=et_period_count.getText().toString().trim();
			LogUtils.e(et_period.getText().toString().trim());
			String period=getPeriodByName(et_period.getText().toString().trim());
			LogUtils.e(et_unit.getText().toString().trim());
			String unit=getUnitByName(et_unit.getText().toString().trim());
			final String startDate=et_start_date.getText().toString().trim();
			
			// Checks run in order, and the first empty field shows its toast. break then leaves
			// the switch, so no request is sent. Mode, category, period, unit and start date are
			// not checked.
			if(!StringHelper.isText(drugName)){
				Utils.Toast("药品名称不能为空！");
				break;
			}
			if(!StringHelper.isText(drugAddress)){
				Utils.Toast("生产厂家不能为空！");
				break;
			}
			if(!StringHelper.isText(drugContent)){
				Utils.Toast("成分不能为空！");
				break;
			}
			if(!StringHelper.isText(periodTimes)){
				Utils.Toast("用药频率不能为空！");
				break;
			}
			if(!StringHelper.isText(periodCount)){
				Utils.Toast("药品计量不能为空！");
				break;
			}
			// Reached only when the text is non-empty; non-numeric or overflowing input such as
			// "99999999999" is rejected with a message; negative values pass this check.
			try {
				if(Integer.parseInt(periodTimes)==0){
					Utils.Toast("用药频率必须大于0！");
					break;
				}
				if(Integer.parseInt(periodCount)==0){
					Utils.Toast("药品计量必须大于0！");
					break;
				}
			} catch (NumberFormatException e) {
				Utils.Toast("用药频率或药品计量格式不正确！");
				break;
			}
			
			// drugPeriod, item1 and dataState are fixed at "0". drugPeriodUnit holds the period
			// code, for example "周" gives "1". The time " 00:00:00" is appended to the start date
			// text.
			final AddDrugModel drugmodel = new AddDrugModel();
			drugmodel.serviceNo=HomeActivity.getServiceNo(getApplicationContext());
			drugmodel.userSeq=HomeActivity.getUserSeq(getApplicationContext());
			drugmodel.dataState="0";
			drugmodel.dateServiceType=drugCategory;
			drugmodel.drugName=drugName;
			drugmodel.drugPeriod="0";
			drugmodel.drugPeriodUnit=period;
			drugmodel.drugPeriodTime=periodTimes;
			drugmodel.periodCount=periodCount;
			drugmodel.unit=unit;
			drugmodel.startDay=startDate+" 00:00:00";
			drugmodel.item1="0";
			drugmodel.item2=drugAddress;
			drugmodel.item3=drugContent;
			drugmodel.drugType=drugMode;
			// The loading dialog is shown before the request, and each callback dismisses it.
			helper.showLoading("请稍后...");
			// The anonymous callbacks use drugmodel and startDate, so both are final locals.
			new AddDrugRequest(AddMedicationActivity.this){
				@Override
				public void onSuccess(final String json) {
					AddMedicationActivity.this.helper.dismissDialog();
					Utils.Toast("新增用药成功！");
					String id="";
					try {
						// optString gives "" when drugId is absent. If the response is not a JSON
						// object, the exception is printed and id stays "". In both cases the
						// local record is still saved, with an empty id.
						id=new JSONObject(json).optString("drugId", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					DrugManagerModel mod = new DrugManagerModel();
					mod.serviceNo=drugmodel.serviceNo;
					mod.userSeq=drugmodel.userSeq;
					mod.dataState=drugmodel.dataState;
					mod.dateServiceType=drugmodel.dateServiceType;
					mod.drugName=drugmodel.drugName;
					mod.drugPeriod=drugmodel.drugPeriod;
					mod.drugPeriodTime=drugmodel.drugPeriodTime;
					mod.drugPeriodUnit=drugmodel.drugPeriodUnit;
					mod.periodCount=drugmodel.periodCount;
					mod.id=id;
					mod.item1=drugmodel.item1;
					mod.item2=drugmodel.item2;
					mod.item3=drugmodel.item3;
					mod.unit=drugmodel.unit;
					// The local copy takes its date from startDate without the appended time,
					// converted by formatDateNoHour.
					mod.startDay=new Day(DateTimeFormatter.formatDateNoHour(startDate));
					mod.drugType=drugmodel.drugType;
					LocalMyMedicationTable.getInstance().save(mod);
					// The caller receives RESULT_OK only on this path.
					AddMedicationActivity.this.setResult(RESULT_OK);
					AddMedicationActivity.this.finish();
				}
				
				@Override
				public void onFailure() {
					// The screen stays open with the entered values kept, so the user can press
					// save again.
					AddMedicationActivity.this.helper.dismissDialog();
					Utils.Toast("新增用药失败！");
				}
			}.request(drugmodel, "ADD_DRUG");
			break;
		}
	}

	/**
	 * Holds the popup now on screen; it is cleared after a choice is made.
	 */
	private PopupWindow pw;

	// 显示下拉选项窗口
	private void showPop(final EditText et, final String[] ary) {
		// 可调节条目的高，宽，文本
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, R.id.tv_item_spinner, ary);
		// 创建下拉列表
		ListView lv_status = new ListView(this);
		lv_status.setDividerHeight(0);
		lv_status.setDivider(null);
		lv_status.setAdapter(adapter);
		lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Writes the display label, not its code; codes are worked out only at save time.
				et.setText(ary[position]);
				if (pw != null) {
					pw.dismiss(); // 消失
					pw = null;
				}
			}
		});

		// 设置宽高，设置使其他可点击性为真
		pw = new PopupWindow(lv_status, et.getWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		// Paired with setFocusable, this background lets a touch outside the popup or the back key
		// dismiss it.
		pw.setBackgroundDrawable(dw);
		pw.showAsDropDown(et);
	}
	
	// 根据显示的值取得相应的数值
	private String getCategoryByName(String categoryName) {
		// Codes are not contiguous: "体质" gives "7" and "血脂" gives "11". An unknown or empty name
		// returns "".
		String retValue = "";
		if ("心电".equals(categoryName)) {
			retValue = "0";
		} else if ("血压".equals(categoryName)) {
			retValue = "1";
		} else if ("血氧".equals(categoryName)) {
			retValue = "2";
		} else if ("血糖".equals(categoryName)) {
			retValue = "3";
		} else if ("体质".equals(categoryName)) {
			retValue = "7";
		} else if ("胆固醇".equals(categoryName)) {
			retValue = "8";
		} else if ("尿酸".equals(categoryName)) {
			retValue = "9";
		} else if ("其他".equals(categoryName)) {
			retValue = "10";
		} else if ("血脂".equals(categoryName)) {
			retValue = "11";
		} 
		return retValue;
	}
	
	// 根据显示的值取得相应的数值
	private String getPeriodByName(String periodName) {
		// "天" gives "0", "周" gives "1" and "月" gives "2"; anything else gives "".
		String retValue = "";
		if ("天".equals(periodName)) {
			retValue = "0";
		} else if ("周".equals(periodName)) {
			retValue = "1";
		} else if ("月".equals(periodName)) {
			retValue = "2";
		} 
		return retValue;
	}
	
	// 根据显示的值取得相应的数值
	private String getUnitByName(String unitName) {
		// Unit codes start at "1", so "片" gives "1" and "毫克" gives "6"; an unknown name gives "".
		String retValue = "";
		if ("片".equals(unitName)) {
			retValue = "1";
		} else if ("丸".equals(unitName)) {
			retValue = "2";
		} else if ("粒".equals(unitName)) {
			retValue = "3";
		} else if ("袋".equals(unitName)) {
			retValue = "4";
		} else if ("毫升".equals(unitName)) {
			retValue = "5";
		} else if ("毫克".equals(unitName)) {
			retValue = "6";
		}
		return retValue;
	}
}
