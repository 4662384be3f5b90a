/*
 * Reuses every step of UaActivity and changes only the history button's Intent, which carries no
 * extras.
 */
package com.solmeza.healthe100;

import android.content.Intent;

/**
 * 尿酸 measurement (v2), opened by the home tile: the uric acid screen of UaActivity, whose history
 * button opens the uric acid history with its comments, UaHistoryRecord2.
 */
public class UaActivity2 extends UaActivity {

	@Override
	protected Intent historyIntent() {
		return new Intent(this, UaHistoryRecord2.class);
	}
}
