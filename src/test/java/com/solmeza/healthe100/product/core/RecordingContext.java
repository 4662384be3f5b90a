/*
 * A ContextWrapper over the Robolectric application that records every broadcast Intent instead of
 * sending it, so device-parser tests can inspect what would have been sent.
 */
package com.solmeza.healthe100.product.core;

import android.content.ContextWrapper;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Keeps the broadcasts a device parser sends. */
class RecordingContext extends ContextWrapper {
	/**
	 * Filled in send order. Each feed makes a new context, so counts from different frames never
	 * mix.
	 */
	final List<Intent> sent = new ArrayList<Intent>();

	RecordingContext() {
		super(RuntimeEnvironment.getApplication());
	}

	@Override
	public void sendBroadcast(Intent intent) {
		sent.add(intent);
	}
}
