package com.solmeza.healthe100;

import com.solmeza.healthe100.bloodpress.BloodPressActivity2;

/**
 * 血压 measurement (v1), opened by the gene home's blood pressure tile: the blood pressure screen of
 * BloodPressActivity2 (typed pressures and pulse, GET_ALGORITHM advice, SEND_BLOOD_PRESS upload,
 * BloodPressDisplayActivity result, BloodPressHistoryRecord history), the one blood pressure
 * measuring screen the tree holds.
 */
public class BloodPressActivity extends BloodPressActivity2 {
}
