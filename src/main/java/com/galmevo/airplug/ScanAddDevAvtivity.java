package com.galmevo.airplug;

/**
 * The scanner opened from the add menu (add a device, join a family, scan a code); the caller
 * tells the kind by its request code ("scanType") and reads "RESULT" back.
 */
public class ScanAddDevAvtivity extends CaptureActivity {
}
