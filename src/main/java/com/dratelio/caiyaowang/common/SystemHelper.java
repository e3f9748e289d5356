package com.dratelio.caiyaowang.common;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dratelio.caiyaowang.utils.DisplayUtil;

/**
 * Device facts the screens ask for.
 */
public class SystemHelper {

    /** The screen's size and density. */
    public static DisplayMetrics getScreenInfo(Context context) {
        return DisplayUtil.getScreenSize(context);
    }
}
