/*
 * Shows only the action bar layout, reading no extras and setting up no listeners or data.
 */
package com.solmeza.healthe100;

import android.os.Bundle;

import com.branemex.health.e100.R;

public class BloodOxygenHistoryRecord extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_bar);
    }
}
