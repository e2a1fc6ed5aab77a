/*
 * Handles what happens when a user swipes, long-presses or taps a device in the device list. It
 * builds the strip menu labels and a matching color array, then routes the chosen label to one
 * flow: rename, password, reboot, video, remote-control matching, bind, unbind, delete or opening
 * a control page. Every dispatch compares the clicked text with localized string resources, so the
 * labels added in one place and the checks made in another must use the same resource ids. The
 * bind and unbind flows set static flags on BaseActivity and then call
 * LinkageManager.queryDictOfCommunity. The public fields of the singleton keep the pending bind
 * dialogs and the chosen identifiers after those calls return.
 */
package com.galmevo.deviceslist.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.eques.icvss.api.ICVSSUserInstance;
import com.eques.utils.FileUtil;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.GridDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoTFActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.DevCommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.rf.hutlon.ui.HutlonEquesActivity;
import com.galmevo.rf.hutlon.view.EquesBindLockDialog;
import com.galmevo.rf.hutlon.view.SearchUnitAdapter;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.io.File;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide helper that every list screen shares. Any state held in its fields, such as
 * selectPosion and the pending dialogs, is also shared between screens.
 */
public class SwipeRightClickHelper {
    /**
     * Application context, used for strings, colors and toasts so that no Activity is retained.
     * Dialogs must still be built with the Activity passed into each method.
     */
    private Context context;
    /**
     * Created lazily on the first getInstance call and reused for the life of the process.
     */
    private static SwipeRightClickHelper instance;
    /**
     * Bind-progress dialog, opened from the lock-selection confirm in bingLockResult. This field
     * is the only reference kept to it after that method returns.
     */
    public EquesBindLockDialog dialogBind;
    /**
     * Unbind-progress dialog, opened by lockUnBindEques. Like dialogBind, it is reachable only
     * through this field afterwards.
     */
    public EquesBindLockDialog dialogUnBind;
    /**
     * Set together with selectSn only when the lock-selection confirm finds a device whose name
     * matches the chosen row. It holds the equesBid of the swiped item, and selectSn holds the
     * chosen lock's sn as decimal text.
     */
    public String selectBid;
    public String selectSn;

    /**
     * Private, so getInstance is the only way to create the helper. It captures the application
     * context once, at creation.
     */
    private SwipeRightClickHelper() {
        this.context = CLibApplication.getAppContext();
    }

    /**
     * The null check is repeated inside the class lock so that two threads racing on first use
     * still create only one instance.
     */
    public static SwipeRightClickHelper getInstance() {
        if (instance == null) {
            synchronized (SwipeRightClickHelper.class) {
                if (instance == null) {
                    instance = new SwipeRightClickHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only delegates to devUpgrade; there is no callback registration here.
     */
    public void setUpgradeCallback(DevInfo devInfo) {
        devUpgrade(devInfo);
    }

    /**
     * Reads the current power state and passes "state != 0" to setPower. A state of 0 therefore
     * leads to setPower(false), and 1 or 2 lead to setPower(true). State 2 always plays the short
     * sound with the flag true and returns early. For other states, WunengDev, LedeLightDev and
     * RFLightDev play the long sound and every other type plays the short one, each with the same
     * "state != 0" flag. An unknown device type does nothing.
     */
    public void setPowerback(DevInfo devInfo, SoundUtls shortUtils, SoundUtls longUtils) {
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);

        if (devTypeClass != null) {

            int powerStat = devTypeClass.getPowerStat(devInfo);
            devTypeClass.setPower(devInfo, powerStat != 0);
            if (powerStat == 2) {
                devTypeClass.setPowerEffect(shortUtils, true);
                return;
            }
            if ((devTypeClass instanceof WunengDev) || (devTypeClass instanceof LedeLightDev) || (devTypeClass instanceof RFLightDev)) {
                devTypeClass.setPowerEffect(longUtils, powerStat != 0);
            } else {
                devTypeClass.setPowerEffect(shortUtils, powerStat != 0);
            }
        }
    }

    //一键布撤防
    public void setOneKeyProtect(DevInfo devInfo, boolean isProtect) {
        // A return of 0 from the batch call is treated as success. Any other value shows the
        // failure toast, and no retry is made.
        if (CLib.ClRfSetDefenseBatch(devInfo.handle, isProtect) == 0) {
            AlertToast.showShortAlert(context, context.getString(R.string.common_success));
        } else {
            AlertToast.showShortAlert(context, context.getString(R.string.common_fail));
        }
    }

    /**
     * Inverts the stored loss flag: 0 becomes setLossFlag(true) and any nonzero value becomes
     * false. That is why the report-loss and cancel-loss labels can both call this method.
     */
    public void setLossCallback(DevInfo devInfo) {
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (devTypeClass != null) {
            int lossFlag = devTypeClass.getLossFlag(devInfo);
            devTypeClass.setLossFlag(devInfo, lossFlag == 0);
        }
    }

    /**
     * Returns silently for a null or offline device. A gateway whose RF slave upgrade is still
     * running gets a reminder and nothing else. Otherwise, a present upInfo starts its download,
     * and an absent one shows the "preparing" alert instead.
     */
    public void devUpgrade(DevInfo devInfo) {
        if (devInfo != null && devInfo.is_online) {
            if (devInfo.rfSlaveUpgrade != null && devInfo.rfSlaveUpgrade.isUpgrading()) {
                AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading));
                return;
            }

            if (devInfo.upInfo != null) {
                devInfo.upInfo.download();
            } else {
                AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading_prepare));
            }
        }
    }

    /**
     * Builds the strip menu labels for one device. The order and count must match
     * getStripDescsColor entry for entry, because onClickEdit refuses to show the dialog when the
     * two lengths differ. Example: an online RF slave with obj_status 2 gives rename, label edit
     * and unbind (three entries). Returns null when no device type class is found. An offline RF
     * slave gives an empty array rather than null.
     */
    public String[] getStripDescs(DevInfo devInfo, Long id) {
        ArrayList<String> descs = new ArrayList<String>();
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (devTypeClass == null) {
            return null;
        }
        // RF gateway devices. For slaves, only online ones get entries. obj_status 2 or 3 adds
        // unbind, status 1 offers rename only, and any other status (such as 0) offers bind.
        // Non-slave gateways get rename, label and an optional password entry when online, and
        // label only when offline.
        if (devInfo.sub_type == Slave.IJ_RFGW) {
            if (devInfo.is_slave) {
                if (devInfo.is_online) {
                    if (devInfo.obj_status == 2 || devInfo.obj_status == 3) {
                        descs.add(context.getString(R.string.v3_list_long_rename2));
                        descs.add(context.getString(R.string.label_edit));
                        Log.e("51003", "id==" + LinkageManager.getInstance().getCurrentCommunityId());
                        descs.add(context.getString(R.string.sys_dev_action_unbind));
                    } else if (devInfo.obj_status == 1) {
                        descs.add(context.getString(R.string.v3_list_long_rename2));
                    } else {
                        descs.add(context.getString(R.string.sys_dev_action_bind));
                    }
                }
            } else {
                if (devInfo.is_online) {
                    descs.add(context.getString(R.string.v3_list_long_rename2));
                    descs.add(context.getString(R.string.label_edit));
                    if (devInfo.isSupportChangePwd()) {
                        descs.add(context.getString(R.string.v3_list_long_changpwd));
                    }
                } else {
                    descs.add(context.getString(R.string.label_edit));
                }
            }
        } else if (devInfo.sub_type == Slave.IJ_VIRTUAL_DEV && devInfo.ext_type == 0x03) {
            descs.add(context.getString(R.string.v3_list_long_rename2));
        } else if (devInfo.is_login && devInfo.is_online) {
            if (devTypeClass != null && devTypeClass instanceof CameraDev) {
                descs.add(context.getString(R.string.v3_list_long_rename2));
                descs.add(context.getString(R.string.label_edit));
                descs.add(context.getString(R.string.v3_list_long_changpwd));
                Slave slave = devInfo.getFirstOnlineSlave();//第一个on_line的slave
                if (slave != null) {
                    if (slave.has_video_record) {
                        descs.add(context.getString(R.string.watch_video));
                    }
                }
                descs.add(context.getString(R.string.dev_reroot));
            } else if (devTypeClass != null && devTypeClass instanceof WuKongRcPanelDev) {
                descs.add(context.getString(R.string.v3_list_long_rename2));
                descs.add(context.getString(R.string.airplug_rc_match_stb));
                descs.add(context.getString(R.string.airplug_rc_match_tv));
            } else {
                descs.add(context.getString(R.string.v3_list_long_rename2));
                descs.add(context.getString(R.string.label_edit));
                if (devInfo.isSupportChangePwd()) {
                    descs.add(context.getString(R.string.v3_list_long_changpwd));
                }
            }
        } else if (devInfo.ext_type == 71) {
            descs.add(context.getString(R.string.v3_list_long_rename2));
        } else {
            descs.add(context.getString(R.string.label_edit));
        }

        return descs.toArray(new String[descs.size()]);
    }

    /**
     * Mirrors getStripDescs branch by branch, with one color per label. Only the unbind entry is
     * red. The final else also covers ext_type 71, since both cases produce exactly one entry. An
     * empty list returns null, not an empty array.
     */
    private int[] getStripDescsColor(DevInfo devInfo) {
        ArrayList<Integer> descs = new ArrayList<Integer>();
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (devTypeClass == null) {
            return null;
        }
        if (devInfo.sub_type == Slave.IJ_RFGW) {
            if (devInfo.is_slave) {
                if (devInfo.is_online) {
                    if (devInfo.obj_status == 2 || devInfo.obj_status == 3) {
                        descs.add(context.getResources().getColor(R.color.strip_text));
                        descs.add(context.getResources().getColor(R.color.strip_text));
                        descs.add(context.getResources().getColor(R.color.red));
                    } else if (devInfo.obj_status == 1) {
                        descs.add(context.getResources().getColor(R.color.strip_text));
                    } else {
                        descs.add(context.getResources().getColor(R.color.strip_text));
                    }
                }
            } else {
                if (devInfo.is_online) {
                    descs.add(context.getResources().getColor(R.color.strip_text));
                    descs.add(context.getResources().getColor(R.color.strip_text));

                    if (devInfo.isSupportChangePwd()) {
                        descs.add(context.getResources().getColor(R.color.strip_text));
                    }
                } else {
                    descs.add(context.getResources().getColor(R.color.strip_text));
                }
            }
        } else if (devInfo.sub_type == Slave.IJ_VIRTUAL_DEV && devInfo.ext_type == 0x03) {
            descs.add(context.getResources().getColor(R.color.strip_text));
        } else if (devInfo.is_login && devInfo.is_online) {
            if (devTypeClass != null && devTypeClass instanceof CameraDev) {
                descs.add(context.getResources().getColor(R.color.strip_text));
                descs.add(context.getResources().getColor(R.color.strip_text));
                descs.add(context.getResources().getColor(R.color.strip_text));
                Slave slave = devInfo.getFirstOnlineSlave();//第一个on_line的slave
                if (slave != null) {
                    if (slave.has_video_record) {
                        descs.add(context.getResources().getColor(R.color.strip_text));
                    }
                }
                descs.add(context.getResources().getColor(R.color.strip_text));
            } else if (devTypeClass != null && devTypeClass instanceof WuKongRcPanelDev) {
                descs.add(context.getResources().getColor(R.color.strip_text));
                descs.add(context.getResources().getColor(R.color.strip_text));
                descs.add(context.getResources().getColor(R.color.strip_text));
            } else {
                descs.add(context.getResources().getColor(R.color.strip_text));
                descs.add(context.getResources().getColor(R.color.strip_text));
                if (devInfo.isSupportChangePwd()) {
                    descs.add(context.getResources().getColor(R.color.strip_text));
                }
            }
        } else {
            descs.add(context.getResources().getColor(R.color.strip_text));
        }

        // Null for zero entries. Example: an offline RF slave yields null here and an empty label
        // array, so onClickEdit shows the offline alert instead of an empty dialog.
        int[] intArray = null;
        if (descs.size() != 0) {
            intArray = new int[descs.size()];
            for (int i = 0; i < descs.size(); i++) {
                intArray[i] = descs.get(i).intValue();
            }
        }
        return intArray;
    }

    /**
     * Opens the strip menu for a device. The chosen label text is matched against the same string
     * resources that getStripDescs used, and each match calls the helper method for that action.
     * The id is passed straight to getStripDescs.
     */
    public void onClickEdit(final Activity activity, final DevInfo dev, Long id) {
                if (activity == null) {
                    return;
                }
                final String[] items = getStripDescs(dev, id);
                final int[] offsets = getStripDescsColor(dev);
                // Both arrays are null when the device has no type class. Only offsets is null
                // when the label list came out empty. In either case the user is told the device
                // is offline.
                if (items == null || offsets == null) {
                    AlertToast.showAlert(activity.getBaseContext(), activity.getBaseContext().getString(R.string.sys_dev_off_line));
                    return;
                }
                // A length mismatch means the two builder methods have drifted apart. It is only
                // logged, and no dialog appears.
                if (items.length != offsets.length) {
                    com.ixnezo.utils.Log.Comm.e("--dev-stripDialog的描述和描述颜色，数组长度不匹配----");
                    return;
                }
                final StripDialog stripDialog = new StripDialog(activity);
                // ext_type 71 devices are titled with equesSn. All others use the formatted
                // numeric sn.
                if (dev.ext_type == 71) {
                    stripDialog.setStripTitle(dev.equesSn);
                } else {
                    stripDialog.setStripTitle(MyUtils.formatSnShow(dev.sn));
                }
                stripDialog.setItems(items, offsets);
                activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
                    @Override
                    public void onItemClick(StripDialog dialog, String s, int pos) {
                        // The dialog is dismissed before the action runs, so any dialog or
                        // activity that the action opens replaces it rather than stacking on it.
                        dialog.dismiss();
                        if (s.equals(context.getString(R.string.v3_list_long_rename2))) {
                            modName(activity, dev);
                        } else if (s.equals(context.getString(R.string.label_edit))) {

                            // The label-edit entry only shows a tip toast here.
                            ToastUtils.showLong(activity.getResources().getString(R.string.lib_tip));

                        } else if (s.equals(context.getString(R.string.v3_list_long_changpwd))) {
                            changePwdActivity(activity, dev);
                        } else if (s.equals(context.getString(R.string.v3_list_long_del_dev))) {
                            delDev(activity, dev);
                        } else if (s.equals(context.getString(R.string.dev_reroot))) {
                            showRebootDialog(activity, dev);
                        } else if (s.equals(context.getString(R.string.watch_video))) {
                            goVideoActivity(activity, dev);
                        } else if (s.equals(context.getString(R.string.airplug_rc_match_stb))) {
                            // The set-top-box label passes type 2 to the match page and the TV
                            // label passes type 1.
                            goRcMatchActivity(activity, (byte) 2, dev);
                        } else if (s.equals(context.getString(R.string.airplug_rc_match_tv))) {
                            goRcMatchActivity(activity, (byte) 1, dev);
                        } else if (s.equals(context.getString(R.string.sys_dev_action_bind))) {
                            bindSlave(dev);
                        } else if (s.equals(context.getString(R.string.sys_dev_action_unbind))) {
                            unbindSlave(activity, dev);
                        }
                    }
                });
                stripDialog.show();
    }

    /**
     * Lists every gateway that findGetawayBySlaveSn returns for the slave's sn. Gateways with
     * ext_type 1 use the gw1 icon and all others the gws31 icon. Before the grid is shown,
     * isEquesLockResult is set and the community dictionary is queried with the slave sn. Tapping
     * a tile asks that gateway's handle to join the slave. An empty gateway list still shows an
     * empty grid.
     */
    public void onClickChooseGetaWay(final Activity activity, final DevLabelItem item) {
        ArrayList<DevInfo> devlist = ListDataHelper.getInstance().findGetawayBySlaveSn(item.sn);
        final String[] ss1 = new String[devlist.size()];
        int icon[] = new int[devlist.size()];

        for (int i = 0; i < devlist.size(); i++) {
            ss1[i] = WuDev.getWuDevName(devlist.get(i));
            if (devlist.get(i).ext_type == 1) {
                icon[i] = R.drawable.dev_icon_gw1;
            } else {
                icon[i] = R.drawable.dev_icon_gws31;
            }
        }

        final GridDialog mdialog = new GridDialog(activity);
        mdialog.setItems(icon, ss1);
        Log.e("5200", "绑定中。。。。。。" + item.sn);
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        // The sn is turned into its decimal text and then into bytes with the default charset. The
        // unbind and lock flows use the same key form.
        LinkageManager.getInstance().queryDictOfCommunity(communityId, (item.sn + "").getBytes());
        BaseActivity.isEquesLockResult = true;
        mdialog.setmItemOnClickListener(new GridDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(GridDialog dialog, String text, int idx) {
                AlertToast.showAlert(context, context.getString(R.string.rf_bind_remind));
                // The tile index picks the gateway from devlist, which was built in the same order
                // as the icons and names.
                CLib.ClRFGWJionAction(devlist.get(idx).handle, item.sn);

                AlertToast.showAlert(context, context.getString(R.string.sys_dev_binding));
                mdialog.dismiss();
            }
        });
        mdialog.show();
    }


    /**
     * Unbinds an RF slave. First the service is notified. Then all local data for the sn is
     * cleared: door last-time and history JSON, the ring item and the comm history. Then the
     * lock-result flag is set and the community dictionary is queried. Last, the gateway behind
     * main_handle is asked to delete the slave's handle, so local records are already gone by the
     * time the device is removed.
     */
    private void unbindSlave(Activity activity, DevInfo devInfo) {
        sendDelRFNotifi(devInfo.sn);
        DoorHistoryLocalUtil doorHistoryLocalUtil = new DoorHistoryLocalUtil(activity);
        doorHistoryLocalUtil.delLastTimeToJSON(devInfo.sn);
        doorHistoryLocalUtil.delHistoryToJSON(devInfo.sn);
        CommRingHelper.getHelper(activity).removeRingItem(devInfo.sn);
        try {
            // CommHistoryQueryHelper throws InvalidObjectException when it cannot serve this
            // handle. The catch then deletes the history through the sn-keyed local helper
            // instead.
            CommHistoryQueryHelper commHistoryQueryHelper = new CommHistoryQueryHelper(activity, devInfo.handle, false);
            commHistoryQueryHelper.deleteHistory();
        } catch (InvalidObjectException e) {
            e.printStackTrace();
            CommLocHisHelper commLocHis = new CommLocHisHelper<RfCommHistoryItem>(activity, devInfo.sn, RfCommHistoryItem.class);
            commLocHis.deleteHistory();
        }
        Log.e("5200", "解绑中。。。。。。" + devInfo.sn);
        BaseActivity.isEquesLockResult = true;
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        LinkageManager.getInstance().queryDictOfCommunity(communityId, (devInfo.sn + "").getBytes());

        RFDevGwInfo.RFGWDevDel(devInfo.main_handle, new int[]{devInfo.handle}, devInfo.sn);
    }

    /**
     * 通知服务该RF子设备已解绑
     *
     * @param sn
     */
    protected void sendDelRFNotifi(long sn) {
        // Sends only when the service has published its handler. Otherwise the notice is dropped
        // without error. The receiver must read message code 123 and the long stored under "sn".
        if (CLibService.UnBindDevHandler != null) {
            Message msg = CLibService.UnBindDevHandler.obtainMessage();
            msg.what = 123;
            Bundle data = new Bundle();
            data.putLong("sn", sn);
            msg.setData(data);
            CLibService.UnBindDevHandler.sendMessage(msg);
        }
    }

    /**
     * Joins through main_handle, the owning gateway, rather than the slave's own handle. The two
     * toasts appear back to back, and the call's return value is not checked.
     */
    private void bindSlave(DevInfo devInfo) {
        AlertToast.showAlert(context, context.getString(R.string.rf_bind_remind));
        CLib.ClRFGWJionAction(devInfo.main_handle, devInfo.sn);
        AlertToast.showAlert(context, context.getString(R.string.sys_dev_binding));
    }

    /**
     * Each link in the chain down to stb_info is checked, and any null one returns without
     * feedback. The d_id and the device handle are both needed by the match page.
     */
    private void goRcMatchActivity(Activity activity, byte rcType, DevInfo devInfo) {
        if (devInfo == null || devInfo.airPlug == null
                || devInfo.airPlug.priv_rc == null
                || devInfo.airPlug.priv_rc.stb_info == null) {
            return;
        }

        UIHelper.showRcMatchPage(activity, rcType, devInfo.airPlug.priv_rc.stb_info.d_id, devInfo.handle);
    }

    /**
     * VideoTFActivity receives only the device handle under "handle".
     */
    private void goVideoActivity(Activity activity, DevInfo devInfo) {
        Intent i = new Intent(activity, VideoTFActivity.class);
        i.putExtra("handle", devInfo.handle);
        activity.startActivity(i);
    }

    /**
     * Picks which handle to reboot. For cameras that have slaves, it uses the slave at idx_slave,
     * so idx_slave must be a valid index into objs. Example: num_slave 1 with idx_slave 0 reboots
     * objs[0].handle. Every other device reboots its own handle.
     */
    private void showRebootDialog(Activity activity, final DevInfo dev) {
        if (dev == null) {
            return;
        }
        int hld = dev.handle;
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wuDev != null && wuDev instanceof CameraDev) {
            if (dev.objs != null && dev.num_slave > 0) {
                Slave slave = (Slave) dev.objs[dev.idx_slave];
                if (slave != null) {
                    hld = slave.handle;
                }
            }

        }
        final CustomSlidDialog msgBox = CustomSlidDialog.msgDevRebootDialog(activity, hld, MyUtils.formatSnShow(dev.sn));
        msgBox.show();
    }

    /**
     * Opens the rename dialog. A slave with obj_status 1 is refused with a "bind first" alert
     * before any dialog is built.
     */
    protected void modName(final Activity activity, final DevInfo dev) {
        if (dev == null) {
            return;
        } else if (dev.is_slave && dev.obj_status == 1) {
            AlertToast.showAlert(context, context.getString(R.string.sys_bind_undo));
            return;
        }

        final int color = context.getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
        if (dev.sub_type == Slave.IJ_RFGW && dev.is_slave == true) {
            dialog.setEditHintText(activity.getString(R.string.sys_settings_slave_nickname_hint));
        } else {
            dialog.setEditHintText(activity.getString(R.string.sys_settings_nickname_hint));
        }

        // The length watcher is attached only when the library limits are known. Slaves are capped
        // at 15 characters and all other devices at max_user_name_len. Without limits, input
        // length is unchecked here.
        if (Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null) {
            EditTextWatcher etw;
            if (dev.isSlave()) {
                etw = new EditTextWatcher(15);
            } else {
                etw = new EditTextWatcher(Config.getInstance().getCLibInfo().limit.max_user_name_len);
            }
            etw.setEditText(dialog.getEditView(), context.getString(R.string.edt_nickname_long));
            dialog.addEditTextWatcher(etw);
        }

        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(color);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(context.getString(R.string.slave_input_name));
        dialog.setLineColor(color);

        Resources r = this.context.getResources();
        // The dimension is read in pixels and converted to sp, because setTitleSize is told the
        // value is in SP. Passing the pixel value with that unit would scale it twice.
        final float textSize = r.getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitleSize(ScreenUtil.px2sp(context, textSize), TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(context.getResources().getDrawable(R.color.white));

        dialog.setPositiveButton(context.getString(R.string.common_ok),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty or null name keeps the dialog open and repeats the prompt. A
                        // non-empty name goes to exactly one backend, chosen by type: virtual
                        // ext_type 0x01 uses ClRcChangeName, RF slaves rename their Slave object,
                        // virtual ext_type 0x03 stores the name locally, ext_type 71 sets the
                        // nickname through the ICVSS user instance, and everything else uses
                        // ClUserModifyNickname.
                        String name = dialog.getTypeString();
                        if (name == null || name.length() <= 0) {
                            AlertToast.showAlert(activity, context.getString(R.string.slave_input_name));
                            return;
                        }
                        if (dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 0x01) {
                            CLib.ClRcChangeName(dev.handle, name);
                        } else if (dev.sub_type == Slave.IJ_RFGW && dev.is_slave == true) {
                            // The gateway rename takes the Slave object, which is looked up by
                            // handle here, not the DevInfo wrapper.
                            Slave slave = MyUtils.getSlaveBySlaveHandle(dev.handle, false);
                            RFDevGwInfo.RFGWDevModeName(slave, name);
                        } else if (dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 0x03) {
                            RFRmtCtrlInfo.storeRmtCtrlName(activity, dev, name);
                        } else if (dev.ext_type == 71) {
                            ICVSSUserInstance icvssUser = ICVSSUserModule.getInstance(null).getIcvss();    //get icvss
                            icvssUser.equesSetDeviceNick(dev.equesBid, name);        //eques模块
                        } else {
                            int ret = CLib.ClUserModifyNickname(dev.handle, name);
                            com.ixnezo.utils.Log.Activity.d("ClUserModifyNickname,sn=" + dev.sn + ",ret=" + ret);
                        }
                        dialog.dismiss();
                    }
                }
        );
        dialog.setNegativeButton(context.getString(R.string.common_cancle),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Opens the label list for one device, which receives the sn under "sn".
     */
    private void editLabel(Activity activity, DevInfo devInfo) {
        Intent intent = new Intent(activity.getBaseContext(), LabelListActivity.class);
        intent.putExtra("sn", devInfo.sn);
        activity.startActivity(intent);
    }

    /**
     * Offline or null devices get an alert instead. The password page receives the handle plus
     * dev_pwd=true.
     */
    protected void changePwdActivity(Activity activity, DevInfo dev) {
        if (dev == null || !dev.is_online) {
            AlertToast.showAlert(activity.getBaseContext(), activity.getBaseContext().getString(R.string.sys_dev_offline));
            return;
        }

        Intent intent = new Intent(activity.getBaseContext(), PhoneChangePwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", dev.handle);
        bundle.putBoolean("dev_pwd", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Devices go through the confirmation dialog when linkage support is enabled or when they have
     * ext_type 71. Otherwise they are deleted locally at once, with no confirmation. A null
     * devInfo ends in DelLoacalDev, which returns.
     */
    public void delDev(Activity activity, DevInfo devInfo) {
        if (activity == null) {
            return;
        }
        if ((Config.getInstance().is_support_linkage && devInfo != null) ||
                (devInfo != null && devInfo.ext_type == 71)) {
            showDelDevLinkDialog(activity, devInfo);
        } else {
            DelLoacalDev(activity, devInfo);
        }
    }

    /**
     * For each entry in objs, treated as a Slave, clears the same three local stores that
     * unbindSlave clears: ring item, comm history and door history JSON. It does nothing when objs
     * is null.
     */
    private void doDelLoacalConfig(Activity activity, DevInfo devInfo) {
        if (devInfo == null) {
            return;
        }
        if (devInfo.objs == null) {
            return;
        }
        for (Obj obj : devInfo.objs) {
            Slave slave = (Slave) obj;
            long sn = slave.sn;
            CommRingHelper.getHelper(activity).removeRingItem(sn);
            try {
                CommHistoryQueryHelper commHistoryQueryHelper = new CommHistoryQueryHelper(activity, slave.handle, false);
                commHistoryQueryHelper.deleteHistory();
            } catch (InvalidObjectException e) {
                e.printStackTrace();
                CommLocHisHelper commLocHis = new CommLocHisHelper<RfCommHistoryItem>(activity, sn, RfCommHistoryItem.class);
                commLocHis.deleteHistory();
            }
            DoorHistoryLocalUtil doorHistoryLocalUtil = new DoorHistoryLocalUtil(activity);
            doorHistoryLocalUtil.delLastTimeToJSON(sn);
            doorHistoryLocalUtil.delHistoryToJSON(sn);
        }
    }
    /**
     * Deletes a device from this phone only. The steps run in order: typed history (when the type
     * class provides a history class), the saved user entry, persisting the user list, notifying
     * the service, and then per-slave cleanup.
     */
    private void DelLoacalDev(Activity activity, DevInfo devInfo) {
        if (devInfo == null) {
            return;
        }
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (devTypeClass != null && devTypeClass.getHistoryClass() != null) {
            DevCommHistoryQueryHelper wuDevCommHistoryQueryHelper = new DevCommHistoryQueryHelper(activity,
                    devInfo.handle, false, devTypeClass.getHistoryClass());
            wuDevCommHistoryQueryHelper.deleteHistory();
        }

        // The delete flag is 0 for devices that support La and 1 for the rest.
        int flag = (devInfo.isSupportLa()) ? 0 : 1;
        com.ixnezo.utils.Log.Activity.d("flag:" + flag);
        UserManager.sharedUserManager().deleteUserByName(devInfo.name, (byte) flag);
        UserManager.sharedUserManager().saveAllUserInfo(activity);

        sendDelHandler(devInfo);
        doDelLoacalConfig(activity, devInfo);
    }

    /**
     * Sends message code 123 with the device handle under "handle" and its sn under "sn". It is
     * skipped when the service handler is not available.
     */
    private void sendDelHandler(DevInfo f) {
        if (CLibService.DelDevHandler != null) {
            Message msg = CLibService.DelDevHandler.obtainMessage();
            msg.what = 123;

            Bundle data = new Bundle();
            data.putInt("handle", f.handle);
            if (f != null) {
                data.putLong("sn", f.sn);
            }

            msg.setData(data);
            CLibService.DelDevHandler.sendMessage(msg);
        }
    }

    /**
     * Builds the delete confirmation, with "XX" in the tip text replaced by the device's group
     * name. For non-ext_type-71 devices not yet marked as supporting La, the device is marked and
     * deleted locally at once, with no dialog. Devices already marked get the extra return text
     * appended, and the dialog is shown.
     */
    private void showDelDevLinkDialog(final Activity activity, final DevInfo dev) {
        String delDevTipsStr = null;
        if (dev.ext_type == 71) {
            delDevTipsStr = context.getString(R.string.htl_eques_remove_tips)
                    .replaceAll("XX", context.getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type)));
        } else {
            delDevTipsStr = context.getString(R.string.linkage_del_dev_dialog_desp)
                    .replaceAll("XX", context.getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type)));
            if (!DevLocalInfoUtil.getInstance().getDevIsSupportLa(dev)) {
                DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
                DelLoacalDev(activity, dev);
                return;
            } else {
                delDevTipsStr += context.getString(R.string.linkage_del_dev_return);
            }
        }
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.pop_tips_msg_alert, null, false);
        // The dialog height is fixed at four 56dp rows, converted to pixels.
        dialog.setDialogRealHeight(4 * ScreenUtil.dp2px(context, (float) 56));
        dialog.setContentView(layout);
        if (dev.ext_type == 71) {
            dialog.setTitle(context.getString(R.string.v3_list_long_del_dev) + dev.equesSn);
        } else {
            dialog.setTitle(context.getString(R.string.v3_list_long_del_dev) + dev.sn);
        }
        TextView tips_msg_alert = (TextView) layout.findViewById(R.id.tx_msg_alert_tips);
        tips_msg_alert.setText(delDevTipsStr);
        dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For ext_type 71 the order is: delete on the server, clear stored alarms and
                // guests, delete the guest file folder and ring records, set the unbind flags,
                // then query the dictionary with the bid. Afterwards, every ext_type except 72 is
                // marked as supporting La and deleted locally, which includes 71.
                if (dev.ext_type == 71) {
                    ICVSSUserInstance icvssUser = ICVSSUserModule.getInstance(null).getIcvss();    //get icvss
                    icvssUser.equesDelDevice(dev.equesBid);
                    EquesHelper mEquesHelpManager = EquesHelper.getHelper(activity);
                    mEquesHelpManager.deleteAllEquesAlarmInfoByTime(dev.equesBid);
                    mEquesHelpManager.deleteAllEquesGuest(dev.equesBid);

                    FileUtil.RecursionDeleteFile(new File(FileUtil.getPath("guest" + dev.equesBid, "all")));
                    icvssUser.equesDelRingRecord(dev.equesBid, null, 2);
                    BaseActivity.isEquesClickUnbindLock = true;
                    BaseActivity.isEquesClickUnbindBid = dev.equesBid;
                    Log.e("5200", "1231231" + dev.equesBid);
                    LinkageManager.getInstance().queryDictOfCommunity(LinkageManager.getInstance().getCurrentCommunityId(), dev.equesBid.getBytes());
                }
                if (dev.ext_type != 72) {
                    DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
                    DelLoacalDev(activity, dev);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Joins every object with status 0 through the gateway. Nothing happens unless objs is
     * present, num_objs is above 0 and main_handle is positive.
     */
    private void handlChildSlideBindClick(DevLabelItem item) {
        if (item.devInfo != null && item.devInfo.num_objs > 0 && item.devInfo.objs != null) {
            for (Obj obj : item.devInfo.objs) {
                if (obj.status == 0 && item.devInfo.main_handle > 0) {
                    CLib.ClRFGWJionAction(item.devInfo.main_handle, obj.sn);
                }
            }
        }
    }

    /**
     * Handles a child row's swipe button by label text. The four open-type labels call
     * setDevOpen(true) and the four close-type labels call setDevOpen(false). The other labels
     * route to bind, edit, delete, loss, and lock bind or unbind. The item must carry both wuDev
     * and devInfo, or nothing happens.
     */
    public void onclickSwipeChildHelp(Activity activity, DevLabelItem item, String clickstr) {
        Context context = CLibApplication.getAppContext();
        LogUtils.d("NEW", "右侧点击！");
        if (item.wuDev == null || item.devInfo == null) {
            return;
        }

        if (context.getString(R.string.label_open).equals(clickstr) ||
                context.getString(R.string.timer_poweron).equals(clickstr) ||
                context.getString(R.string.label_defence).equals(clickstr) ||
                context.getString(R.string.label_slide_defence).equals(clickstr)) {
            item.wuDev.setDevOpen(item.devInfo, true);
        } else if (context.getString(R.string.label_close).equals(clickstr) ||
                context.getString(R.string.timer_poweroff).equals(clickstr) ||
                context.getString(R.string.label_offence).equals(clickstr) ||
                context.getString(R.string.label_slide_offence).equals(clickstr)) {
            item.wuDev.setDevOpen(item.devInfo, false);
        } else if (context.getString(R.string.label_slide_bind).equals(clickstr)) {
            handlChildSlideBindClick(item);
        } else if (context.getString(R.string.common_edit).equals(clickstr)) {
            onClickEdit(activity, item.devInfo, item.sn);
        } else if (context.getString(R.string.common_del_dev).equals(clickstr)) {
            delDev(activity, item.devInfo);
            //挂失/解挂
        } else if (context.getString(R.string.common_report_loss).equals(clickstr) || context.getString(R.string.common_report_unloss).equals(clickstr)) {
            setLossCallback(item.devInfo);
        } else if (context.getString(R.string.htl_eques_bind_lock).equals(clickstr)) {
            bingLockResult(activity, item);
        } else if (context.getString(R.string.htl_eques_unbind_lock).equals(clickstr)) {
            lockUnBindEques(activity, item);
        }

    }

    /**
     * Shows the unbind progress dialog (type 1), records the bid in the BaseActivity flags, and
     * queries the community dictionary with that bid. The dialog is not dismissed here.
     */
    private void lockUnBindEques(Activity activity, DevLabelItem item) {
        dialogUnBind = EquesBindLockDialog.showDialog(activity, 1);
        dialogUnBind.show();
        BaseActivity.isEquesClickUnbindLock = true;
        BaseActivity.isEquesClickUnbindBid = item.devInfo.equesBid;
        LinkageManager.getInstance().queryDictOfCommunity(LinkageManager.getInstance().getCurrentCommunityId(), item.devInfo.equesBid.getBytes());
    }


    /**
     * This is an instance field of the singleton; it is reset when the dialog opens and after a
     * confirm. -1 means nothing has been chosen.
     */
    int selectPosion = -1;

    /**
     * Lists online devices whose ext_type is one of the four values checked and lets the user pick
     * one. With none found, a toast is shown and no dialog opens. Confirming without a selection
     * does nothing, and the dialog stays open.
     */
    private void bingLockResult(final Activity activity, final DevLabelItem item) {
        selectPosion = -1;
        LayoutInflater flat = activity.getLayoutInflater();
        View dialogView = flat.inflate(R.layout.dialog, null);
        final SearchUnitAdapter msearchUnitAdapter = new SearchUnitAdapter(CLibApplication.getAppContext());
        final List<String> lockName = new ArrayList<>();
        final ArrayList<DevInfo> objInfos = ListDataHelper.getInstance().getAllWifiRfDevs();
        for (int i = 0; i < objInfos.size(); i++) {
            if (objInfos.get(i).ext_type == 49
                    || objInfos.get(i).ext_type == 257
                    || objInfos.get(i).ext_type == 258
                    || objInfos.get(i).ext_type == 259) {
                lockName.add(WuDev.getWuDevName(objInfos.get(i)));
            }
        }
        if (lockName.size() == 0) {
            Toast.makeText(activity, "没有发现在线的云锁", Toast.LENGTH_SHORT).show();
            return;
        }
        msearchUnitAdapter.setData(lockName);
        final TextView confirmButton = (TextView) dialogView.findViewById(R.id.button1);
        confirmButton.setBackgroundResource(R.drawable.corner_viewxia);
        ListView device_list = (ListView) dialogView.findViewById(R.id.device_list);
        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is stored. The device is found again by name on confirm.
                msearchUnitAdapter.changeSelected(position);
                selectPosion = position;
            }
        });

        Log.e("5200", "LA_DICT_DEL_SUCCESS ==" + BaseActivity.isEquesClickUnbindBid);
        device_list.setAdapter(msearchUnitAdapter);
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(dialogView);
        dialog.show();
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (selectPosion != -1) {
                    String devName = lockName.get(selectPosion);
                    // Every device whose name equals the chosen name triggers a bind dialog and a
                    // dictionary query. Example: two locks with the same name produce two dialogs,
                    // and selectSn keeps the last one.
                    for (int i = 0; i < objInfos.size(); i++) {
                        if (devName.equals(WuDev.getWuDevName(objInfos.get(i)))) {
                            selectBid = item.devInfo.equesBid;
                            selectSn = objInfos.get(i).sn + "";
                            BaseActivity.isDialogEquesBindLock = true;
                            dialogBind = EquesBindLockDialog.showDialog(activity, 0);
                            dialogBind.show();
                            LinkageManager.getInstance().queryDictOfCommunity(LinkageManager.getInstance().getCurrentCommunityId(), (objInfos.get(i).sn + "").getBytes());
                        }
                    }
                    // The selection is reset so that reopening starts with nothing chosen.
                    selectPosion = -1;
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Handles a group header's swipe button. All-open and all-close act on appliances (isArm
     * false). Defence and offence act on gateway groups (groupType 2) through the gateway device
     * itself, and on other groups through their alarm-type children (isArm true). Edit passes id
     * 0.
     */
    public void onclickSwipeGroupHelp(Activity activity, List<List<DevLabelItem>> childItem, int idx, DevLabelItem item, String clickstr) {
        Context context = CLibApplication.getAppContext();
        if (context.getString(R.string.label_all_open).equals(clickstr)) {
            handleGroupSlideClick(childItem, idx, false, true);
        } else if (context.getString(R.string.label_defence).equals(clickstr) || context.getString(R.string.label_slide_defence).equals(clickstr)) {
            if (item.groupType == 2) {
                handleGwGroupSlideClick(item, true);
            } else {
                handleGroupSlideClick(childItem, idx, true, true);
            }
        } else if (context.getString(R.string.label_all_close).equals(clickstr)) {
            handleGroupSlideClick(childItem, idx, false, false);
        } else if (context.getString(R.string.label_offence).equals(clickstr) || context.getString(R.string.label_slide_offence).equals(clickstr)) {
            if (item.groupType == 2) {
                handleGwGroupSlideClick(item, false);
            } else {
                handleGroupSlideClick(childItem, idx, true, false);
            }
        } else if (context.getString(R.string.common_edit).equals(clickstr)) {
            onClickEdit(activity, item.devInfo, 0L);
        } else if (context.getString(R.string.common_del_dev).equals(clickstr)) {
            delDev(activity, item.devInfo);
        }
    }

    /**
     * idx must be a valid index into childItem. Items without wuDev or devInfo, and items with
     * devAttr 0, are skipped. isArm targets devAttr 2 or 3, and otherwise only devAttr 1 is
     * targeted. Example: children with devAttr [1, 2, 0] — all-open changes only the first child,
     * and defence changes only the second.
     */
    private void handleGroupSlideClick(List<List<DevLabelItem>> childItem, int idx, boolean isArm, boolean mode) {
        for (DevLabelItem devLabelItem : childItem.get(idx)) {
            if (devLabelItem.wuDev == null || devLabelItem.devInfo == null || devLabelItem.devAttr == 0)
                continue;
            if (isArm) {
                if (devLabelItem.devAttr == 2 || devLabelItem.devAttr == 3) {
                    devLabelItem.wuDev.setDevOpen(devLabelItem.devInfo, mode);
                }
            } else {
                if (devLabelItem.devAttr == 1) {
                    devLabelItem.wuDev.setDevOpen(devLabelItem.devInfo, mode);
                }
            }
        }
    }


    /**
     * Resolves the type class when the item lacks one and caches it on the item for later clicks.
     */
    private void handleGwGroupSlideClick(DevLabelItem devLabelItem, boolean mode) {
        if (devLabelItem.devInfo != null) {
            if (devLabelItem.wuDev == null) {
                devLabelItem.wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devLabelItem.devInfo);
            }
            if (devLabelItem.wuDev != null) {
                devLabelItem.wuDev.setDevOpen(devLabelItem.devInfo, mode);
            }
        }
    }

    /**
     * Handles a tap on a list row, with checks in this order: upgrade in progress, low version,
     * scan-found device (devType 2), display-state click, unknown type, and type-specific action.
     * Only after those does it route slaves by bind status and other devices by online state. Each
     * earlier check that fires returns before the later ones run.
     */
    public void onclickItemeHelp(Activity activity, DevLabelItem item) {
        if (activity == null) {
            return;
        }
        boolean alertflag = true;
        DevInfo dev = item.devInfo;
        if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.v3_is_upgrating));
            return;
        } else if (dev.isDevVersionLow()) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.linage_dev_version_low_tip));
            return;
        }
        if (item.devType == 2) {
            addScanDev(activity, dev);
            return;
        }
        // Runs when the display-state feature is on, except for slaves that are not yet bound.
        // alertflag stays true unless ClUserSetClick returns nonzero.
        if (Config.getInstance().is_support_dev_display_stat && (!dev.is_slave || dev.obj_status != 0)) {
            alertflag = CLib.ClUserSetClick(dev.handle, dev, dev.is_slave) == 0;
            com.ixnezo.utils.Log.Activity.e("ClUserSetClick     display_stat = " + (int) dev.display_stat);
        }
        WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (devTypeClass == null) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.unkown_type_state));
            return;
        }
        // A type class that handles the click itself returns true, and the generic routing below
        // is skipped.
        if (devTypeClass.itemClickAction(activity, dev)) {
            return;
        }
        Log.e("51001h", "HANDLER_WAHT_QRCODE jsonMsg: " + 3);
        if (dev.is_slave) {
            //未绑定
            if (dev.obj_status == 0) {
                // Unbound slaves go to gateway selection. Bound, online slaves with obj_status 2
                // open their control page, and all others get the status text.
                getInstance().onClickChooseGetaWay(activity, item);

            } else if (!alertflag) {
                AlertToast.showAlert(activity, ShareData.getDevTypeCallback().getDevDescText(activity, dev));
            } else if (dev.is_online && dev.obj_status == 2) {
                Bundle bundle = new Bundle();
                bundle.putInt("handle", dev.handle);
                bundle.putLong("sn", dev.sn);
                if (activity instanceof BaseActivity) {
                    ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, (BaseActivity) activity, bundle);
                }
            } else
                AlertToast.showAlert(activity, ShareData.getDevTypeCallback().getDevDescText(activity, dev));
        } else {
            Log.e("51001h", "HANDLER_WAHT_QRCODE jsonMsg: " + 36);
            // WunengDev devices open their control page only when the eplug data has a valid
            // on/off state. Every other type passes bid, ezSerial and nick along with the handle.
            if (dev.is_online && alertflag) {
                if (devTypeClass != null && devTypeClass.isWunengDev()) {
                    if (dev.eplug != null && dev.eplug.on_off_valid) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", dev.handle);
                        if (activity instanceof BaseActivity) {
                            ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, (BaseActivity) activity, bundle);
                        }
                    } else {
                        AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.info_cannot_get_data));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", dev.handle);
                    bundle.putString("bid", dev.equesBid);
                    bundle.putString("ezSerial", dev.ezSerial);
                    bundle.putString("nick", dev.equesNick);
                    if (activity instanceof BaseActivity) {
                        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, (BaseActivity) activity, bundle);
                    }
                }
            } else if (!dev.is_slave && dev.last_err == 3) {
                changePwd(activity, dev);
            } else if (dev.ext_type == 71 && !dev.is_online) {
                Intent intent = new Intent(activity, HutlonEquesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("handle", dev.handle);
                bundle.putString("bid", dev.equesBid);
                bundle.putString("nick", "智能猫眼");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else if (dev.ext_type != 72 || dev.is_online)
                AlertToast.showAlert(activity, ShareData.getDevTypeCallback().getDevDescText(activity, dev));
        }
    }

    /**
     * Fills la_info from LAN data when missing, then blocks devices that have joined another
     * community. Otherwise it opens the add-device page with the handle and the formatted sn under
     * "scansn".
     */
    private void addScanDev(Activity activity, DevInfo dev) {
        if (dev.la_info == null) {
            dev.la_info = DevUtils.getLanDevInfo(dev.sn);
        }
        if (dev.isJoinedOtherCommunity()) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.linage_dev_in_other_community));
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev.handle);
            bundle.putString("scansn", MyUtils.FormatSn(dev.sn));
            intent.setClass(activity, PhoneAddDeviceActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Prompts for a device password, with the length capped when library limits are known. The
     * value is stored through UserManager under the formatted sn and the sub_type, then all users
     * are saved. Nothing is sent to the device here, and an empty entry keeps the dialog open.
     */
    protected void changePwd(Activity activity, final DevInfo d) {
        final int color = activity.getBaseContext().getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
        if (Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null) {
            dialog.setEditMaxLength(Config.getInstance().getCLibInfo().limit.max_user_passwd_len);
        }

        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditTextColor(color);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setEditHintText(activity.getBaseContext().getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getBaseContext().getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(color);

        Resources r = activity.getBaseContext().getResources();
        float textSize = r.getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitleSize(ScreenUtil.px2sp(activity, textSize), TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(activity.getBaseContext().getResources().getDrawable(R.color.white));

        dialog.setPositiveButton(activity.getBaseContext().getString(R.string.common_ok),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String name = dialog.getTypeString();
                        if (name == null || name.length() <= 0) {
                            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.sys_settings_pwd_desp));
                            return;
                        }
                        UserManager.sharedUserManager().addUser(MyUtils.FormatSn(d.sn), name, d.sub_type);
                        UserManager.sharedUserManager().saveAllUserInfo(activity);

                        dialog.dismiss();
                    }
                }
        );
        dialog.setNegativeButton(activity.getBaseContext().getString(R.string.common_cancle),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }
}
