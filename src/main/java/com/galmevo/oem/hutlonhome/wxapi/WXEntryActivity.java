/*
 * Adds nothing of its own; every behavior comes from the Umeng WeChat callback activity it
 * extends.
 */
package com.galmevo.oem.hutlonhome.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
