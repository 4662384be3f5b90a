/*
 * Collects a new medication entry from a form, validates it, saves a local record and posts the
 * same entry to a remote service. onCreate wires the views and fills both date fields with the
 * current time. onClick dispatches on view id, and its save branch disables the button, validates
 * the fields in order, maps spinner positions to codes, and builds two records: an AddDrugModel
 * that Gson serializes for the request, and a LocalAddUserMedication saved to the local table.
 * CallBack re-enables the button on any result and finishes the activity only when the parsed
 * status equals the parser's success code.
 */
package com.solmeza.healthe100;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.db.LocalAddUserMedication;
import com.solmeza.healthe100.db.LocalAddUserMedicationTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BaseParserDrug;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Screen for adding one medication record; every click, including the action-bar back button, is
 * routed through onClick.
 */
public class AddUseMedicationActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edtmedicationName;
	private EditText edtdrugPeriod;
	private EditText edtmedicationFrequency;
	private EditText edtMedicationMeasurement;
	/**
	 * Spinner values are read by position index, so the order of entries in each spinner's data
	 * defines the codes that are sent and stored.
	 */
	private Spinner spmedicationType;
	private Spinner spmedicationFrequencyType;
	private Spinner spmedicationFrequencyeData;
	private Spinner spmedicationTypeTime;
	private Spinner spmedicationTypeData;
	private EditText usermedicationdata;
	private EditText stopmedicationdata;
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_addusemedication);
		this.setupRootLayout();
	}

	private void setupRootLayout() {
		// setupActionBar registers this activity as the left button's listener, which is how the
		// back button reaches the actionbar_left_btn case in onClick.
		this.setupActionBar();
		this.setupView();
	}

	private void setupView() {
		// Clicking a date field opens a selector dialog (see onClick) that writes the chosen value
		// back into that same field.
		usermedicationdata = (EditText) findViewById(R.id.et_usemedication_data);
		usermedicationdata.setOnClickListener(this);
		stopmedicationdata = (EditText) findViewById(R.id.et_stopmedication_data);
		stopmedicationdata.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btn_mediction_save);
		btnSave.setOnClickListener(this);
		edtmedicationName = (EditText) findViewById(R.id.edtMedicationName);
		// The name and numeric fields also get this listener, but onClick has no case for their
		// ids, so their clicks fall to default and do nothing.
		edtmedicationName.setOnClickListener(this);
		edtdrugPeriod = (EditText) findViewById(R.id.edtdrugPeriod);
		edtdrugPeriod.setOnClickListener(this);
		edtmedicationFrequency = (EditText) findViewById(R.id.edtMedicationFrequency);
		edtmedicationFrequency.setOnClickListener(this);
		edtMedicationMeasurement = (EditText) findViewById(R.id.edtMedicationMeasurement);
		edtMedicationMeasurement.setOnClickListener(this);

		spmedicationType = (Spinner) findViewById(R.id.medicationType);
		spmedicationFrequencyType = (Spinner) findViewById(R.id.medicationFrequencyType);
		spmedicationFrequencyeData = (Spinner) findViewById(R.id.medicationFrequencyeData);
		spmedicationTypeTime = (Spinner) findViewById(R.id.medicationTypeTime);
		spmedicationTypeData = (Spinner) findViewById(R.id.measurementTypeData);

		// Both date fields start with the same formatted current time; if formatting yields no
		// text, each field keeps its layout default.
		final String currTime = DateTimeFormatter
				.formatAsSqlTime(System.currentTimeMillis());
		if (StringHelper.isText(currTime)) {
			usermedicationdata.setText(currTime);
		}

		final String currTimeStop = DateTimeFormatter
				.formatAsSqlTime(System.currentTimeMillis());
		if (StringHelper.isText(currTimeStop)) {
			stopmedicationdata.setText(currTimeStop);
		}

	}

	private void setupActionBar() {
		this.getActivityHelper().setActionBarTitle("新增用药");
		this.getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * Only the back button, the two date fields and the save button have cases here; any other id
	 * is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			this.finish();
			break;
		case R.id.et_usemedication_data:
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this,
					usermedicationdata).show();
			break;
		case R.id.et_stopmedication_data:
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this,
					stopmedicationdata).show();
			break;
		case R.id.btn_mediction_save:
			final AddDrugModel drugmodel;
			final LocalAddUserMedication model;
			// The button stays disabled for the whole save path so repeated taps cannot start
			// another save; every validation failure below re-enables it before break, and
			// CallBack re-enables it once the request completes.
			this.btnSave.setEnabled(false);
			String medicationName = edtmedicationName.getText().toString();
			String medicationFrequency = edtmedicationFrequency.getText()
					.toString();
			String medicationMeasurement = edtMedicationMeasurement.getText()
					.toString();
			String medicationUseTime = usermedicationdata.getText().toString();
			String drugPeriod = edtdrugPeriod.getText().toString();
			// The checks run in a fixed order and stop at the first failure, so one tap shows at
			// most one toast.
			if (!StringHelper.isText(medicationName)) {

				Utils.Toast(AddUseMedicationActivity.this, "请输入药品名称");
				this.btnSave.setEnabled(true);
				break;
			}

			if (!StringHelper.isText(drugPeriod)) {

				Utils.Toast(AddUseMedicationActivity.this, "请输入服药周期");
				this.btnSave.setEnabled(true);
				break;
			}

			if (!StringHelper.isText(medicationFrequency)) {

				Utils.Toast(AddUseMedicationActivity.this, "请输入用药频率");
				this.btnSave.setEnabled(true);
				break;
			}

			// Text that is present but converts to 0, such as "0", is rejected here even though it
			// passed the empty check above.
			if (StringHelper.string2Int(medicationFrequency) == 0) {
				Utils.Toast(AddUseMedicationActivity.this, "用药频率必须大于0");
				this.btnSave.setEnabled(true);
				break;
			}

			if (!StringHelper.isText(medicationMeasurement)) {

				Utils.Toast(AddUseMedicationActivity.this, "请输入药品计量");
				this.btnSave.setEnabled(true);
				break;
			}

			if (StringHelper.string2Int(medicationMeasurement) == 0) {
				Utils.Toast(AddUseMedicationActivity.this, "药品计量必须大于0");
				this.btnSave.setEnabled(true);
				break;
			}
			String strUsermedicationdata = usermedicationdata.getText()
					.toString().trim();
			String strStopmedicationdata = stopmedicationdata.getText()
					.toString().trim();
			// When compareDate returns true for the trimmed start and stop texts, saving is
			// blocked with a toast saying the start date must be earlier than the stop date.
			if (DateTimeFormatter.compareDate(strUsermedicationdata,
					strStopmedicationdata)) {
				Utils.Toast(AddUseMedicationActivity.this, "服药日期必须小于停药日期");
				this.btnSave.setEnabled(true);
				break;
			}

			// These are zero-based positions in each spinner's entry list.
			int medicationType = spmedicationType.getSelectedItemPosition();
			int medicationFrequencyType = spmedicationFrequencyType
					.getSelectedItemPosition();
			int medicationFrequencyData = spmedicationFrequencyeData
					.getSelectedItemPosition();
			int medicationTypeTime = spmedicationTypeTime
					.getSelectedItemPosition();
			int medicationTypeData = spmedicationTypeData
					.getSelectedItemPosition();
			// Positions 0 to 3 pass through unchanged, while 4, 5 and 6 become 8, 9 and 10, so
			// codes 4 to 7 are never produced. For example, the fifth entry (position 4) is sent
			// and stored as "8".
			if (medicationType == 4) {
				medicationType = 8;
			} else if (medicationType == 5) {
				medicationType = 9;
			} else if (medicationType == 6) {
				medicationType = 10;
			}

			// Shifted to one-based, so position 0 is sent as unit "1" and stored as "1" in the
			// local record.
			medicationTypeTime = medicationTypeTime + 1;

			// The current user's identity comes from HomeActivity and is written into both the
			// request and the local record.
			String serviceNo = HomeActivity.getServiceNo(this);
			int userSeq = HomeActivity.getUserSeq(this);

			drugmodel = new AddDrugModel();
			drugmodel.setServiceNo(serviceNo);
			drugmodel.setUserSeq(userSeq);
			drugmodel.setDataState("0");
			drugmodel.setDrugName(medicationName);
			drugmodel.setDrugPeriod(drugPeriod);
			// The period unit is the raw position of the frequency-data spinner, with no code
			// mapping applied.
			drugmodel
					.setDrugPeriodUnit(new StringBuilder(
							String.valueOf(medicationFrequencyData))
							.toString());
			drugmodel.setDrugPeriodTime(medicationFrequency);
			drugmodel.setPeriodCount(medicationMeasurement);
			drugmodel.setUnit(new StringBuilder(
					String.valueOf(medicationTypeTime)).toString());
			drugmodel.setDateServiceType(new StringBuilder(
					String.valueOf(medicationType)).toString());
			// The start is the date field text, a space and the current clock time from
			// getCurrTime, for example "<date> 14:05:09". The end appends a fixed time to the stop
			// field text instead.
			drugmodel
					.setStartDay(new StringBuilder(usermedicationdata.getText()
							.toString()).append(" ").append(getCurrTime())
							.toString());
			drugmodel.setEndDay(new StringBuilder(stopmedicationdata.getText()
					.toString()).append(" ").append("8:30:40").toString());
			drugmodel.setItem1("0");

			Log.e("AddUse", new StringBuilder("savetype=").append(medicationType)
					.append(" Name=").append(medicationName)
					.append(" medicationFreType=")
					.append(medicationFrequencyType).append(" medicationData=")
					.append(medicationFrequencyData)
					.append(" medicationMeasurement=")
					.append(medicationMeasurement).append(" Time=")
					.append(medicationTypeTime).append(" Data=")
					.append(medicationTypeData).append(" UseTime=")
					.append(usermedicationdata.getText().toString())
					.append(drugmodel.getStartDay()).append(drugmodel.getEndDay())
					.toString());

			// The local record keeps the raw frequency spinner positions, the mapped medication
			// type and the one-based time code. It is saved before the request is sent, so it
			// exists even if the post later fails.
			model = new LocalAddUserMedication();
			model.setServiceNo(HomeActivity.getServiceNo(this));
			model.setUserSeq(HomeActivity.getUserSeq(this));
			model.setMedicationType(new StringBuilder(String
					.valueOf(medicationType)).toString());
			model.setMedicationName(new StringBuilder(String
					.valueOf(medicationName)).toString());
			model.setMedicationFrequency(medicationFrequency);
			model.setMedicationFrequencyType(new StringBuilder(String
					.valueOf(medicationFrequencyType)).toString());
			model.setMedicationFrequencyData(new StringBuilder(String
					.valueOf(medicationFrequencyData)).toString());
			model.setMedicationMeasurement(medicationMeasurement);
			model.setMedicationTypeTime(new StringBuilder(String
					.valueOf(medicationTypeTime)).toString());
			model.setMedicationTypeData(new StringBuilder(String
					.valueOf(medicationTypeData)).toString());
			model.setUsemedicationData(medicationUseTime);
			// The id is the current time formatted as an SQL date-time string, so two saves that
			// format to the same value get the same id.
			model.setId(DateTimeFormatter.formatAsSqlDateTime(System
					.currentTimeMillis()));
			LocalAddUserMedicationTable.getInstance().save(model);
			Gson gson = new Gson();
			// Gson writes AddDrugModel's fields as JSON keys by field name; that string becomes
			// the info payload of an ADD_DRUG service request.
			final String string = gson.toJson(drugmodel, AddDrugModel.class);
			BaseParam param = new BaseParam();
			param.putService("ADD_DRUG");
			param.putInfo(string);
			Log.i("AddUser", new StringBuilder("RequestString=").append(string).toString());
			AToolHttp tool = new AToolHttp();
			// The post is asynchronous and its result arrives in CallBack, so the button stays
			// disabled until then.
			tool.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new SimpleDateFormat on each call and formats in the device's default time zone,
	 * using a 24-hour clock.
	 */
	private String getCurrTime() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(new Date());
	}

	/**
	 * Handles the ADD_DRUG response on both success and failure paths.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			AddUseMedicationActivity.this.btnSave.setEnabled(true);
			Log.i("Drug", "Requestarg0=" + arg0);
			BaseParserDrug parser = new BaseParserDrug() {
			};
			parser.parser(arg0);
			// For any other status the activity stays open with no toast, and the button, already
			// re-enabled above, allows another try.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(AddUseMedicationActivity.this, "保存成功");
				AddUseMedicationActivity.this.finish();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Re-enabling here lets the user retry after a failed request; the local record saved
			// before the post is not removed.
			AddUseMedicationActivity.this.btnSave.setEnabled(true);
			Utils.Toast(AddUseMedicationActivity.this, "新增失败");
		}
	}

	/**
	 * Request body for ADD_DRUG. Gson uses these field names as JSON keys, so renaming a field
	 * changes what the service receives.
	 */
	public class AddDrugModel {
		private String serviceNo;
		private String item1;
		private int userSeq;
		private String dataState;
		private String drugName;
		private String drugPeriod;
		private String drugPeriodUnit;
		private String drugPeriodTime;
		private String periodCount;

		private String unit;
		private String dateServiceType;
		private String startDay;
		private String endDay;

		public String getItem1() {
			return item1;
		}

		public void setItem1(String item1) {
			this.item1 = item1;
		}

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

		public String getDataState() {
			return dataState;
		}

		public void setDataState(String dataState) {
			this.dataState = dataState;
		}

		public String getDrugName() {
			return drugName;
		}

		public void setDrugName(String drugName) {
			this.drugName = drugName;
		}

		public String getDrugPeriod() {
			return drugPeriod;
		}

		public void setDrugPeriod(String drugPeriod) {
			this.drugPeriod = drugPeriod;
		}

		public String getDrugPeriodUnit() {
			return drugPeriodUnit;
		}

		public void setDrugPeriodUnit(String drugPeriodUnit) {
			this.drugPeriodUnit = drugPeriodUnit;
		}

		public String getDrugPeriodTime() {
			return drugPeriodTime;
		}

		public void setDrugPeriodTime(String drugPeriodTime) {
			this.drugPeriodTime = drugPeriodTime;
		}

		public String getPeriodCount() {
			return periodCount;
		}

		public void setPeriodCount(String periodCount) {
			this.periodCount = periodCount;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getDateServiceType() {
			return dateServiceType;
		}

		public void setDateServiceType(String dateServiceType) {
			this.dateServiceType = dateServiceType;
		}

		public String getStartDay() {
			return startDay;
		}

		public void setStartDay(String startDay) {
			this.startDay = startDay;
		}

		public String getEndDay() {
			return endDay;
		}

		public void setEndDay(String endDay) {
			this.endDay = endDay;
		}
	}
}
