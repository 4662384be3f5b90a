/*
 * Plugs LocalWhrRecord items into HealthE100BaseAdapter, which gets a new WhrHolder built on the
 * shared context each time it calls getHolder.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;

import com.solmeza.healthe100.holder.HealthE100BaseHolder;
import com.solmeza.healthe100.holder.WhrHolder;
import com.solmeza.healthe100.whr.LocalWhrRecord;

import java.util.List;

public class WhrAdapter extends HealthE100BaseAdapter<LocalWhrRecord>
{

	public WhrAdapter(List<LocalWhrRecord> dataList, Context context)
	{
		super(dataList, context);
	}

	@Override
	public HealthE100BaseHolder getHolder()
	{
		return new WhrHolder(context);
	}
	
	
}
