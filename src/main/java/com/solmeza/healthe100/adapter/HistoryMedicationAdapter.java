/*
 * Adapts a list of DrugManagerModel items for medication history through HealthE100BaseAdapter,
 * which receives the list and context; getHolder returns a new HistoryMedicationHolder built with
 * that context on every call.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;

import com.solmeza.healthe100.holder.HealthE100BaseHolder;
import com.solmeza.healthe100.holder.HistoryMedicationHolder;
import com.solmeza.healthe100.mymedication.mod.DrugManagerModel;

import java.util.List;

public class HistoryMedicationAdapter extends
		HealthE100BaseAdapter<DrugManagerModel> {

	public HistoryMedicationAdapter(List<DrugManagerModel> dataList,
			Context context) {
		super(dataList, context);
	}

	@Override
	public HealthE100BaseHolder getHolder() {
		return new HistoryMedicationHolder(context);
	}
}
