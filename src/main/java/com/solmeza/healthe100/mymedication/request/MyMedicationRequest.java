/*
 * Loads the medication list filtered by "0", the dataState code for medication in use. The local
 * table is filled from the server only while it holds no matching records for the current
 * serviceNo and userSeq, and loadData always reads that table back. Subclasses supply
 * createSuccessView.
 */
package com.solmeza.healthe100.mymedication.request;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.db.LocalMyMedicationTable;
import com.solmeza.healthe100.mymedication.fragment.MyMedicationBaseFragment;
import com.solmeza.healthe100.mymedication.mod.DrugManagerModel;
import com.solmeza.healthe100.mymedication.mod.MyMedication;
import com.solmeza.healthe100.mymedication.mod.MyMedicationModel;

import java.util.List;

public abstract class MyMedicationRequest extends BaseRequest<MyMedication,DrugManagerModel> {

	public MyMedicationRequest(Context context, FrameLayout framelayout,MyMedicationBaseFragment fragment,View loadingEmptyView,View loadingView) {
		super(context, framelayout,fragment,loadingEmptyView,loadingView);
	}

	@Override
	public void parserData(String result) {
		List<DrugManagerModel> myList = LocalMyMedicationTable.getInstance().getAllRecords(HomeActivity.getServiceNo(context), HomeActivity.getUserSeq(context), "0");
		// Once any matching record is stored locally, the server reply is ignored, so later server
		// changes do not replace local data.
		if (myList.size() <= 0) {
			/** json解析成对象、集合 */
			Gson mGson = new Gson();
			MyMedicationModel parser = mGson.fromJson(result, MyMedicationModel.class);
			List<DrugManagerModel> drugManage = parser.drugManage;
			/** 把从服务器请求到的数据保存到本地 */
			for (DrugManagerModel drugManagerModel : drugManage) {
				// Each record is stamped with the current account's serviceNo and userSeq before
				// saving, so loadData finds it with the same keys.
				drugManagerModel.serviceNo = HomeActivity.getServiceNo(context);
				drugManagerModel.userSeq = HomeActivity.getUserSeq(context);
				LocalMyMedicationTable.getInstance().save(drugManagerModel);
			}
		}
	}

	@Override
	public List<DrugManagerModel> loadData() {
		return LocalMyMedicationTable.getInstance().getAllRecords(HomeActivity.getServiceNo(context), HomeActivity.getUserSeq(context), "0");
	}
}
