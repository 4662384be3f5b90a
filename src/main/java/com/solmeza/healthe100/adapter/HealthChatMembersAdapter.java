/*
 * Renders GroupMemberMod items through HealthE100BaseAdapter: the list and context go to the base
 * constructor, and getHolder returns a new HealthChatMembersHolder built with that context on each
 * call.
 */
package com.solmeza.healthe100.adapter;

import android.content.Context;

import com.solmeza.healthe100.holder.HealthChatMembersHolder;
import com.solmeza.healthe100.holder.HealthE100BaseHolder;
import com.solmeza.healthe100.mod.GroupMemberMod;

import java.util.List;

public class HealthChatMembersAdapter extends
		HealthE100BaseAdapter<GroupMemberMod> {

	public HealthChatMembersAdapter(List<GroupMemberMod> dataList,
			Context context) {
		super(dataList, context);
		
	}

	@Override
	public HealthE100BaseHolder getHolder() {
		return new HealthChatMembersHolder(context);
	}

}
