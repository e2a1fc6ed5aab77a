package com.galmevo.yinsulight;

import com.galmevo.rf.light.RFLightPictureColorPickActivity;

/**
 * The picture tab of a Yinsu lamp: the RF light picture colour page.
 */
public class YinsuLightPictureActivity extends RFLightPictureColorPickActivity {
}
