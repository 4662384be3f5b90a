/*
 * Renders HealthReport items through HealthE100BaseAdapter: the list and context go to the base
 * constructor, and getHolder returns a new HealthReportHolder built with that context each time it
 * is called.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;

import com.solmeza.healthe100.holder.HealthE100BaseHolder;
import com.solmeza.healthe100.holder.HealthReportHolder;
import com.solmeza.healthe100.mod.HealthReport;

import java.util.List;

/**
 * 用户health报告的adapter
 *
 */
public class HealthReportAdapter extends HealthE100BaseAdapter<HealthReport> {

	public HealthReportAdapter(List<HealthReport> dataList, Context context) {
		super(dataList, context);
	}

	@Override
	public HealthE100BaseHolder getHolder() {
		return new HealthReportHolder(context);
	}

}
