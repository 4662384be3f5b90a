/*
 * Binds BaseRequest2 to UpdateDrugModel; subclasses decide how to handle the decoded reply or a
 * failure.
 */
package com.solmeza.healthe100.mymedication.request;

import android.content.Context;

import com.solmeza.healthe100.mymedication.mod.UpdateDrugModel;

public abstract class UpdateDrugRequest extends BaseRequest2<UpdateDrugModel>{
	public UpdateDrugRequest(Context context) {
		super(context);
	}
}
