package com.solmeza.healthe100;

/**
 * 胆固醇 measurement (v2), opened by the home tile: the cholesterol screen of CholActivity (its
 * layout root_chol, the BeneCheck meter, GET_ALGORITHM advice, SEND_CHOLESTERO_CH upload and
 * CholDisplayActivity result), which is the one cholesterol measuring screen the tree holds.
 */
public class CholActivity2 extends CholActivity {
}
