/*
 * Binds BaseRequest2 to AddDrugModel; subclasses supply the onSuccess and onFailure handlers.
 */
package com.solmeza.healthe100.mymedication.request;

import android.content.Context;

import com.solmeza.healthe100.mymedication.mod.AddDrugModel;

public abstract class AddDrugRequest extends BaseRequest2<AddDrugModel>{

	public AddDrugRequest(Context context) {
		super(context);
	}

}
