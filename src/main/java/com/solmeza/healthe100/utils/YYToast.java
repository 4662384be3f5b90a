/*
 * Shows a long-duration Android toast with the given text in one static call.
 */
package com.solmeza.healthe100.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 描述： 系统toast封装
 */
public class YYToast {
    public static void Toast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }
}
