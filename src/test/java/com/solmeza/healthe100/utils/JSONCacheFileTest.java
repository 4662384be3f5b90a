/*
 * JSONCacheFile keeps one JSON text per key in the app's storage. readCache gives null before any
 * write, and a later write under the same key replaces the earlier one, so the stored text can be
 * read back into the model with fastjson.
 */
package com.solmeza.healthe100.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.solmeza.healthe100.net.packets.RegistNewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONCacheFileTest {

	@Test
	public void theLastWrittenObjectIsReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		// The key has not been written yet in this test, so the read is null.
		assertNull(JSONCacheFile.readCache(context, "RegistNewModel"));
		RegistNewModel model = new RegistNewModel();
		model.setRegistNo("13800000000");
		model.setPwd("密码1");
		// An empty model is written first, then the filled one. Reading back the filled values
		// shows that the later write replaces the first and is not kept beside it.
		JSONCacheFile.writeCacheObject(context, "RegistNewModel", new RegistNewModel());
		JSONCacheFile.writeCacheObject(context, "RegistNewModel", model);
		RegistNewModel read = JSON.parseObject(JSONCacheFile.readCache(context, "RegistNewModel"), RegistNewModel.class);
		assertEquals("13800000000", read.getRegistNo());
		assertEquals("密码1", read.getPwd());
	}
}
