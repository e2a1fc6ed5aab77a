/*
 * Lazily created singleton that scales design sizes by the ratio of this screen to the design
 * screen. Display metrics are read on each call, so a changed screen size is picked up.
 */
package com.galmevo.linkage.menu;

import android.util.DisplayMetrics;

import com.galmevo.airplug.CLibApplication;

/**
 * Scales sizes given in design pixels (a 1242 x 2208 design screen) to the pixels of this screen.
 */
public class ViewSizeUtils {
    private static final float DESIGN_WIDTH = 1242f;
    private static final float DESIGN_HEIGHT = 2208f;
    private static ViewSizeUtils instance;

    /**
     * synchronized so two threads asking at once still share one instance.
     */
    public static synchronized ViewSizeUtils getInstance() {
        if (instance == null) {
            instance = new ViewSizeUtils();
        }
        return instance;
    }

    private DisplayMetrics metrics() {
        return CLibApplication.getAppContext().getResources().getDisplayMetrics();
    }

    public int getDesiredWidth(int designWidth) {
        // For example 100 design px on a 1080 px wide screen: 100 * 1080 / 1242 = 86.96, rounded
        // to 87.
        return Math.round(designWidth * metrics().widthPixels / DESIGN_WIDTH);
    }

    public int getDesiredHeight(int designHeight) {
        // The height is scaled the same way against 2208; 200 design px on a 1920 px tall screen
        // gives 173.9, rounded to 174.
        return Math.round(designHeight * metrics().heightPixels / DESIGN_HEIGHT);
    }
}
