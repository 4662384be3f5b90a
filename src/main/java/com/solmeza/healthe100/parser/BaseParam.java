package com.solmeza.healthe100.parser;

import net.zhulin.android.atools.http.AjaxParams;

/**
 * The form of one request to the server: the operation in "service", its arguments as one JSON
 * string in "info".
 */
public class BaseParam extends AjaxParams {

	public void putService(String service) {
		put("service", service);
	}

	public void putInfo(String info) {
		put("info", info);
	}
}
