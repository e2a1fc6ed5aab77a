/*
 * Builds the gateway's smart-settings list. onProvideItems asks each builder for an item, and a
 * builder returns null when the device, its firmware version or the app config lacks the feature;
 * the itemFlag bitmask then decides which item heads each titled group. Item listeners do one of
 * three things: open another settings page with mHandle in a Bundle, open a dialog defined here,
 * or pass a command id and value to cmdHandler. doSendCmd turns those ids into CLib calls on
 * mHandle. The compatibility-mode and channel dialogs both call ClRFGWModeSet, each keeping the
 * other value as the gateway currently reports it.
 */
package com.galmevo.airplug.smartsettings;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;
import com.galmevo.rf.RFGWOutsideSettingActivity;

import java.util.ArrayList;

/**
 * 网关设备智能设置
 *
 */

public class GatewaySmartSettingsActivity extends BaseSmartSettingsActivity{
    /**
     * Minimum slave firmware versions, compared through SlaveStatInfo.isUpperVersion against
     * slaveStatInfo.softVersion. 1.0.26 gates the delete-all item and 1.0.28 gates compatibility
     * mode.
     */
    private final String SUPPORT_CLEAR_VERSION = "1.0.26";
    private final String SUPPORT_COMPAT_VERSION = "1.0.28";
    /**
     * Byte values written to the device for off and on: into CommApConfig.enable and as the
     * ClLanuserCtrl action.
     */
    private static final byte ACT_DISABLE = 0;
    private static final byte ACT_ENABLE = 1;
    /**
     * Command ids passed through cmdHandler and dispatched in doSendCmd; they must stay distinct
     * because the switch there routes only on them.
     */
    private static final int CMD_GW_WIFI_RELAY = 0x01;
    private static final int CMD_GW_WIFI_HOTPOTS = 0x02;
    private static final int CMD_GW_SMART_DEFENCE = 0x03;
    /**
     * Bitmask of the items built by the latest onProvideItems call: 0x01 defence, 0x02 hotspot,
     * 0x04 compat, 0x08 channel, 0x10 clear, 0x20 WAN, 0x40 DHCP, 0x80 reboot.
     */
    private int itemFlag = 0x00;

    /**
     * Combines a click listener with a setter, so a listener created before its dialog can still
     * dismiss that dialog after buildModeAlert hands it over.
     */
    private interface AlertDialogInterface extends View.OnClickListener{
        void setDialog(CustomSlidDialog dialog);
    }
    /**
     * Returning true asks the base activity to include its common items as well.
     */
    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {}

    /**
     * Tells the base activity to lay the page out as a smart gateway page.
     */
    @Override
    protected BaseSmartSettingsActivity.UIType obtainUIType() {
        return BaseSmartSettingsActivity.UIType.SMART_GATEWAY;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<>();
        // Without device info no builder can run, because they all read devInfo, so an empty list
        // is returned.
        if (!initDefaultDevInfo()){
            return items;
        }
        // Bits are only ever OR'd in, so stale bits from an earlier build would make the first-row
        // checks below skip titles. Example: only compat and clear present gives 0x14, and adding
        // reboot gives 0x94, logged as 10010100.
        itemFlag = 0x00; // 标志位每次都要归零
        SmartSettingsItem defenceItem = buildSmartDefenceItem(); // 智能安防
        if (defenceItem != null){
            defenceItem.setTitleMsg(getString(R.string.hutlon_smart_control), null, true, true, null);
            items.add(defenceItem);
            itemFlag |= 0x01;
        }
        SmartSettingsItem wifiHotItem = buildWiFiHotItem();
        if (wifiHotItem != null){
            wifiHotItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            items.add(wifiHotItem);
            itemFlag |= 0x02;
        }
        SlaveStatInfo info = CLib.clLookupSlaveStatInfo(mHandle);
        SmartSettingsItem compatItem = buildCompatItem(info); // 兼容模式
        if (compatItem != null){
            // The compat item gets the "device control" group title only when the hotspot item did
            // not already take it.
            if ((itemFlag & 0x02) == 0){ // wifi相关没有时，本item是首行
                compatItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            }
            items.add(compatItem);
            itemFlag |= 0x04;
        }
        if ((itemFlag & 0x04) != 0){ // 兼容模式显示了才显示切换信道
            SmartSettingsItem channelItem = buildChannelItem();
            if (channelItem != null){
                items.add(channelItem);
                itemFlag |= 0x08;
            }
        }
        // The same SlaveStatInfo feeds both the compat and the clear builder, so a null lookup
        // hides both.
        SmartSettingsItem clearItem = buildClearDeviceItem(info); // 清除所有设备
        if (clearItem != null){
            // 0x0E covers hotspot, compat and channel; if none of them was added, the clear item
            // opens the device-control group.
            if ((itemFlag & 0x0E) == 0){ // 上面那些都没有时，本item为首行
                clearItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            }
            items.add(clearItem);
            itemFlag |= 0x10;
        }
        // Bit 0x10 has just been set whenever clearItem exists, so the mask test passes and the
        // clear item is marked as the end of its group.
        if ((clearItem != null) && ((itemFlag & 0x1E) != 0)){
            clearItem.setLastItem(true);
        }
        // 网关外网处理
        SmartSettingsItem wanItem =  buildWanItem(); // 外网参数
        if (wanItem != null){
            wanItem.setTitleMsg(getString(R.string.rf_gw_s4_network_params), null, true, false, null);
            items.add(wanItem);
            itemFlag |= 0x20;
        }
        SmartSettingsItem dhcpItem = buildDhcpItem(); // 内网参数
        if (dhcpItem != null){
            // The DHCP item takes the network-params title only when the WAN item is absent. It is
            // always the last item of that group.
            if ((itemFlag & 0x20) == 0){ // 外网没支持时，本item是首行
                dhcpItem.setTitleMsg(getString(R.string.rf_gw_s4_network_params), null, true, false, null);
            }
            dhcpItem.setLastItem(true);
            items.add(dhcpItem);
            itemFlag |= 0x40;
        }
        // The reboot item is added unconditionally and starts its own group, so the list is never
        // empty once device info exists.
        SmartSettingsItem rebootItem = obtainRebootItem(); // 重启
        rebootItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, true, null);
        items.add(rebootItem);
        itemFlag |= 0x80;
        Log.Activity.i("gateway itemFlag : " + Integer.toBinaryString(itemFlag));
        return items;
    }

    /**
     * Shown only for RFGWS3 gateways, when linkage is enabled in ConfigUtils and the current user
     * is super user of the current community.
     */
    private SmartSettingsItem buildSmartDefenceItem() {
        SmartSettingsItem defenceItem = null;
        if (RFGWS3Dev.isRFGWS3Dev(devInfo) && ConfigUtils.is_support_linkage
                && LinkageCommunityUtils.isSuperInCurCommunity() /*是超级用户*/) {
            // The && chain is the ternary's condition. The switch starts on only if com_udp_info
            // exists, supports LAN user management and has lum_info, and then it mirrors
            // lum_info.enable; every other case starts off.
            boolean checked = (devInfo.com_udp_info != null)
                    && (devInfo.com_udp_info.support_lanusers_manage)
                    && (devInfo.com_udp_info.lum_info != null) ? devInfo.com_udp_info.lum_info.enable : false;
            defenceItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.linage_intelligent_safety),
                    getString(R.string.linage_intelligent_safety_desc_item),
                    checked, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean lastSet, Boolean nowSet) {
                            // Forwards the new switch state; doSendCmd maps it to a ClLanuserCtrl
                            // action.
                            cmdHandler.onHappened(CMD_GW_SMART_DEFENCE, nowSet);
                        }
                    });
        }
        return defenceItem;
    }

    /**
     * Returns null when the slave status is unknown or isUpperVersion rejects its softVersion
     * against 1.0.28. onProvideItems also uses that null to suppress the channel item.
     */
    private SmartSettingsItem buildCompatItem(SlaveStatInfo slaveStatInfo) {
        SmartSettingsItem compatItem = null;
        if (slaveStatInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, slaveStatInfo.softVersion)){
            compatItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_compat)
                    , null, null, new SmartSettingsItem.OnSelectedListener<String>(){
                        @Override
                        public void onSelected(View view, String lastSet, String nowSet) {
                            // Gateway info is read again at click time, so the dialog starts from
                            // the current mode and channel. A null result is reported as the
                            // device being offline.
                            RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
                            if (gwInfo != null){
                                buildModeAlert(gwInfo.commpat, gwInfo.channel);
                            } else {
                                AlertToast.showAlert(GatewaySmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                            }
                        }
                    });
        }
        return compatItem;
    }

    /**
     * Also gated by ConfigUtils.is_expo. onProvideItems only calls this builder after the compat
     * item exists.
     */
    private SmartSettingsItem buildChannelItem() {
        SmartSettingsItem channelItem = null;
        if (ConfigUtils.is_expo){
            channelItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_channel_switch)
                    , null, null, new SmartSettingsItem.OnSelectedListener<String>(){
                        @Override
                        public void onSelected(View view, String lastSet, String nowSet) {
                            RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
                            if (gwInfo != null){
                                // Only the current compat mode is passed on; the channel comes
                                // from the user in buildChannelAlert.
                                buildChannelAlert(gwInfo.commpat);
                            } else {
                                AlertToast.showAlert(GatewaySmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                            }
                        }
                    });
        }
        return channelItem;
    }

    private SmartSettingsItem buildClearDeviceItem(SlaveStatInfo slaveStatInfo) {
        SmartSettingsItem clearItem = null;
        if (slaveStatInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, slaveStatInfo.softVersion)){
            clearItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_delete_all)
                    , null, null, new SmartSettingsItem.OnSelectedListener<String>(){
                        @Override
                        public void onSelected(View view, String lastSet, String nowSet) {
                            // The device's serial number, formatted by MyUtils, becomes the
                            // confirmation dialog's title.
                            showDeleteAllSlaveDialog(MyUtils.formatSnShow(devInfo.sn));
                        }
            });
        }
        return clearItem;
    }

    /**
     * Requires AP-config support and a non-null ap_config. The switch starts on only when
     * ap_config.enable equals ACT_ENABLE (1).
     */
    private SmartSettingsItem buildWiFiHotItem() {
        SmartSettingsItem hotPotsItem = null;
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_ap_config
                && devInfo.com_udp_info.ap_config != null){
            final boolean checked = devInfo.com_udp_info.ap_config.enable == ACT_ENABLE;
            hotPotsItem = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.rf_gw_s4_ap_config)
                    , null, checked
                    , null, new SmartSettingsItem.OnSelectedListener<String>(){
                        @Override
                        public void onSelected(View view, String lastSet, String nowSet) {
                            Bundle extras = new Bundle();
                            extras.putInt("handle", mHandle);
                            UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWHotPotsSettingActivity.class, extras);
                        }
                    }, new SmartSettingsItem.OnSelectedListener<Boolean>(){
                        @Override
                        public void onSelected(View view, Boolean lastSet, Boolean nowSet) {
                            cmdHandler.onHappened(CMD_GW_WIFI_HOTPOTS, nowSet);
                        }
                    });
        }
        return hotPotsItem;
    }

    private SmartSettingsItem buildDhcpItem() {
        SmartSettingsItem dhcpItem = null;
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_dhcp_server){
            dhcpItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s4_inside_setting)
                    , null, null, new SmartSettingsItem.OnSelectedListener<String>(){
                        @Override
                        public void onSelected(View view, String lastSet, String nowSet) {
                            Bundle extras = new Bundle();
                            extras.putInt("handle", mHandle);
                            // ActivityShowType 3 selects the internal-network view of
                            // RFGWNetworkSettingsActivity; the WAN item uses 1 and 2 on the same
                            // page.
                            extras.putInt("ActivityShowType", 3);
                            UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWNetworkSettingsActivity.class, extras);
                        }
                    });
        }
        return dhcpItem;
    }

    private SmartSettingsItem buildWanItem() {
        SmartSettingsItem dhcpItem = null;
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_wan_config){
            dhcpItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s4_outside_setting)
                    , null, null, new SmartSettingsItem.OnSelectedListener<String>(){
                        @Override
                        public void onSelected(View view, String lastSet, String nowSet) {
                            // Chooses the page by the number of WAN port configs. One port opens
                            // RFGWNetworkSettingsActivity with type 1 when wan_phy_type is 1,
                            // otherwise type 2. Two ports open RFGWOutsideSettingActivity. A null
                            // config or any other length makes the click do nothing.
                            CommWanConfig commWanConfig = devInfo.com_udp_info.wan_config;
                            if ((commWanConfig != null) && (commWanConfig.config != null)
                                && (commWanConfig.config.length == 1)){
                                // 单外网口
                                Bundle extras = new Bundle();
                                extras.putInt("handle", mHandle);
                                if (commWanConfig.config[0].wan_phy_type == 1){ // 网口
                                    extras.putInt("ActivityShowType", 1);
                                } else { // 无线口
                                    extras.putInt("ActivityShowType", 2);
                                }
                                UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWNetworkSettingsActivity.class, extras);
                            } else if ((commWanConfig != null) && (commWanConfig.config != null)
                                    && (commWanConfig.config.length == 2)){
                                // 双外网口
                                Bundle extras = new Bundle();
                                extras.putInt("handle", mHandle);
                                UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWOutsideSettingActivity.class, extras);
                            }
                        }
                    });
        }
        return dhcpItem;
    }

    @Override
    protected void doSendCmd(int cmdId, Object value, boolean bExtraCmd) {
        // The base class handles the call first, and then the gateway-specific ids below are
        // matched.
        super.doSendCmd(cmdId, value, bExtraCmd);
        int ret;
        switch (cmdId){
            case CMD_GW_SMART_DEFENCE: {
                // The action is ACT_ENABLE only for a Boolean true; null or a non-Boolean value
                // sends ACT_DISABLE.
                byte action = ACT_DISABLE;
                if (value instanceof Boolean && (boolean) value){
                    action = ACT_ENABLE;
                }
                ret = CLib.ClLanuserCtrl(mHandle, ACT_ENABLE, action);
                Log.Activity.d("ClLanuserCtrl ret:" + ret + " ,action : " + action);
            }break;
            case CMD_GW_WIFI_RELAY:{
                if ((devInfo == null) || (devInfo.com_udp_info == null)){
                    return;
                }
                // The relay state is toggled against the cached repeat_onoff; the value argument
                // is not read in this branch.
                ret = CLib.ClSetRelayOnoff(mHandle, !devInfo.com_udp_info.repeat_onoff);
                if (ret != 0){
                    CLib.showRSErro(getBaseContext(), ret);
                }
            }break;
            case CMD_GW_WIFI_HOTPOTS:{
                if ((devInfo == null) || (devInfo.com_udp_info == null)){
                    return;
                }
                // Edits the cached CommApConfig inside devInfo in place and sends that same
                // object. A non-Boolean value turns the hotspot off.
                CommApConfig commApConfig = devInfo.com_udp_info.ap_config;
                if (value instanceof  Boolean){
                    commApConfig.enable = ((boolean) value) ? ACT_ENABLE : ACT_DISABLE;
                } else {
                    commApConfig.enable = ACT_DISABLE;
                }
                // A non-zero return is shown through CLib.showRSErro in the device's own error
                // wording.
                ret = CLib.ClSetApConfig(mHandle, commApConfig);
                if (ret != 0){
                    CLib.showRSErro(getBaseContext(), ret);
                }
            }break;
        }

    }

    /**
     * 弹出提示框，确定是否删除所有设备
     */
    private void showDeleteAllSlaveDialog(String title) {
        final Resources res = getResources();
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
        dialog.setTitle(title);
        dialog.setPositiveButton(res.getString(R.string.common_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-zero preset makes a missing devInfo go through the error toast
                        // instead of reporting success.
                        int ret = 4;
                        if (devInfo != null){
                            ret = RFDevGwInfo.RFGWDevDelAll(devInfo);
                        }
                        if(ret == 0)
                            AlertToast.showAlert(getBaseContext(), res.getString(R.string.common_success));
                        else
                            CLib.showRSErro(getBaseContext(), ret);
                        // The dialog closes on both outcomes, after the result toast has been
                        // shown.
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(res.getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * The listener is created before the dialog because buildView needs it to wire the rows.
     * setDialog then supplies the dialog, and it runs before show(), so dismiss in onClick has a
     * target.
     */
    private void buildModeAlert(byte curMode, final byte channel) {
        AlertDialogInterface alertDialogInterFace = new AlertDialogInterface(){
            private CustomSlidDialog dialog_number;
            @Override
            public void setDialog(CustomSlidDialog dialog) {
                this.dialog_number = dialog;
            }

            @Override
            public void onClick(View v) {
                byte mode;
                int id = v.getId();
                // Maps the tapped row to a mode: the default row gives 0, row 1 gives 1, and any
                // other id, including row 2, gives 2.
                if (id == R.id.txtv_alert_mode) {
                    mode = 0x00;
                    AlertToast.showAlert(
                            getApplicationContext(),
                            getString(R.string.rf_gw_compat_def));
                } else if (id == R.id.txtv_alert_mode_1) {
                    mode = 0x01;
                    AlertToast.showAlert(
                            getApplicationContext(),
                            getString(R.string.rf_gw_compat_level) + "1");
                } else {
                    mode = 0x02;
                    AlertToast.showAlert(
                            getApplicationContext(),
                            getString(R.string.rf_gw_compat_level) + "2");
                }
                // Sets only the mode and passes back the channel the gateway reported when the
                // item was tapped.
                int ret = CLib.ClRFGWModeSet(mHandle, mode, channel);
                if (ret != 0){
                    CLib.showRSErro(getBaseContext(), ret);
                }
                dialog_number.dismiss();
            }
        };

        // The dialog is 96dp converted to pixels for this screen, with the three-row view as its
        // content.
        CustomSlidDialog dialog_number = CustomSlidDialog.viewDialog(this,
                buildView(alertDialogInterFace, curMode), ScreenUtil.dp2px(this, 96));
        alertDialogInterFace.setDialog(dialog_number);
        dialog_number.show();
    }

    private void buildChannelAlert(final byte mode) {
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setTitle(getString(R.string.rf_gw_channel_switch));
        dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        // The hint text states the accepted range; the check in the listener enforces it.
        dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");
        dialog.setPositiveButton(getResources().getString(R.string.common_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input is rejected with its own message before any parsing.
                        String input = dialog.getEditView().getEditableText().toString();
                        if (TextUtils.isEmpty(input)) {
                            AlertToast.showAlert(getApplicationContext(),
                                    getString(R.string.rf_gw_channel_no_input));
                            return;
                        }
                        int inputChannel;
                        try {
                            inputChannel = Integer.parseInt(input);
                        } catch (NumberFormatException e) {
                            // 超出整数范围的输入按不支持的信道处理
                            inputChannel = -1;
                        }
                        // Only 1 to 127 is sent, so the byte cast below never wraps. For example,
                        // "77" is sent as 77, "128" is rejected, and overflowing input such as
                        // "99999999999" becomes -1 and is rejected.
                        if (inputChannel <= 0 || inputChannel > 127) {
                            AlertToast.showAlert(getApplicationContext(),
                                    getString(R.string.rf_gw_channel_support));
                            return;
                        }
                        // Keeps the current compat mode and changes only the channel.
                        int ret = CLib.ClRFGWModeSet(mHandle, mode, (byte) inputChannel);
                        if (ret == 0) {
                            AlertToast.showAlert(getBaseContext(),
                                    getResources().getString(R.string.common_success));
                        } else
                            CLib.showRSErro(getBaseContext(), ret);
                        // The dialog stays open on invalid input because those branches return
                        // early; it closes after a command was actually sent.
                        dialog.dismiss();
                    }
                });

        dialog.setNegativeButton(getResources().getString(R.string.common_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private View buildView(View.OnClickListener clickListener , byte curMode) {
        // The layout is inflated with a null parent because CustomSlidDialog.viewDialog attaches
        // it.
        View view = getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
        TextView txtv_alert_mode = (TextView) view.findViewById(R.id.txtv_alert_mode);
        TextView txtv_alert_mode_1 = (TextView) view.findViewById(R.id.txtv_alert_mode_1);
        TextView txtv_alert_mode_2 = (TextView) view.findViewById(R.id.txtv_alert_mode_2);
        // Each row gets its own drawable from a separate call, so the rows never share one
        // drawable object or its state.
        txtv_alert_mode.setBackgroundDrawable(buildBackgroudDrawable());
        txtv_alert_mode_1.setBackgroundDrawable(buildBackgroudDrawable());
        txtv_alert_mode_2.setBackgroundDrawable(buildBackgroudDrawable());
        txtv_alert_mode_1.setText(getString(R.string.rf_gw_compat_level) + "1");
        txtv_alert_mode_2.setText(getString(R.string.rf_gw_compat_level) + "2");
        // Highlights the row for the current mode; any value other than 0 or 1 marks the level-2
        // row.
        if (curMode == 0x00) {
            txtv_alert_mode.setSelected(true);
        } else if (curMode == 0x01) {
            txtv_alert_mode_1.setSelected(true);
        } else {
            txtv_alert_mode_2.setSelected(true);
        }
        // All three rows share one listener, which tells them apart by view id.
        txtv_alert_mode.setOnClickListener(clickListener);
        txtv_alert_mode_1.setOnClickListener(clickListener);
        txtv_alert_mode_2.setOnClickListener(clickListener);
        return view;
    }

    private Drawable buildBackgroudDrawable() {
        // The corner radius is 8dp converted to pixels, with a 1-pixel-wide stroke in the same
        // colour as the fill.
        int round = ScreenUtil.dp2px(getBaseContext(), 8);
        int uncheck = getResources().getColor(R.color.gate_gray);
        int check = getResources().getColor(R.color.main_color);
        GradientDrawable drawableUncheck = ViewUtils
                .buildShapeStrokeDrawable(uncheck, uncheck, 1, round);
        GradientDrawable drawableCheck = ViewUtils
                .buildShapeStrokeDrawable(check, check, 1, round);
        // ViewUtils.buildStateListDrawable combines the main_color shape and the gate_gray shape
        // into one state-dependent background.
        Drawable drawable = ViewUtils.buildStateListDrawable(null, drawableCheck,
                drawableCheck, drawableUncheck);
        return drawable;
    }
}
