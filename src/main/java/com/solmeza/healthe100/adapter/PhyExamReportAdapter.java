/*
 * Plugs physical exam report models into HealthE100BaseAdapter, passing the list and context to
 * its constructor.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;

import com.solmeza.healthe100.holder.HealthE100BaseHolder;
import com.solmeza.healthe100.holder.PhyExamReportHolder;
import com.solmeza.healthe100.mod.PhyExamRepMod;

import java.util.List;

/**体检报告适配器 
 * @Description: 体检报告适配器 
 */
public class PhyExamReportAdapter extends
        HealthE100BaseAdapter<PhyExamRepMod> {

    public PhyExamReportAdapter(List<PhyExamRepMod> dataList,
            Context context) {
        super(dataList, context);
    }

    /**
     * Creates a fresh PhyExamReportHolder with the inherited context on each call.
     */
    @Override
    public HealthE100BaseHolder getHolder() {
        return new PhyExamReportHolder(context);
    }

}
