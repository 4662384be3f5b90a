package com.solmeza.healthe100;

/**
 * 血糖/尿酸/胆固醇 three-in-one meter (v1), opened by the gene home's blood sugar tile: the blood
 * sugar screen of GlucUaCholActivity2 (typed sugar and period, SEND_BLOOD_SUGAR upload,
 * BloodSugarDisplayActivity result, BloodPressHistoryRecord history), the one blood sugar
 * measuring screen the tree holds.
 */
public class GlucUaCholActivity extends GlucUaCholActivity2 {
}
