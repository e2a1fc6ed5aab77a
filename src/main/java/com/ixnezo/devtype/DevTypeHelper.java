/*
 * Holds a registry of WuDev type handlers in wuDevs and routes each device question to the first
 * handler whose isMyDev accepts the given sub type, ext type and serial, so list order decides
 * which handler wins. AddLocalDev and refreshAllWudevs clear every handler's stored users and then
 * re-file each user into one handler, adding derived remote-control and slave users for some
 * handler kinds. Other methods read those stored users back or build flat supported-type lists.
 * The flat lists are built lazily, only once.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DevTypeHelper {
    /**
     * Ordered handler list. Every first-match lookup stops at the earliest handler that accepts,
     * so an entry placed earlier shadows later ones that accept the same types.
     */
    protected ArrayList<WuDev> wuDevs = new ArrayList<WuDev>();
    /**
     * Parallel to extTypes: index i of extTypes holds the ext ids belonging to the sub type at
     * index i here. Both are filled once by initSupportDevtype.
     */
    protected ArrayList<Integer> subTypes = new ArrayList<Integer>(); //支持的设备类型
    protected ArrayList<ArrayList<Integer>> extTypes = new ArrayList<ArrayList<Integer>>();//支持的扩展设备类型
    
    public abstract void setConfig();
    
    /**
     * Registers an UnkownDev with sub type 0xff, ext type 0xff and no model ids. Because lookups
     * take the first match, where this entry sits in wuDevs affects every lookup that UnkownDev
     * would accept.
     */
    protected void addUnkownDev()
    {
        int[] subType = {0xff};
        int[][] extType = {{0xff}};
        ArrayList<String> modelids = new ArrayList<String>(); 
        UnkownDev devfanType = new UnkownDev(subType, extType, modelids);
        wuDevs.add(devfanType);
    }
    
    /**
     * Matches by serial only: types are passed as 0, and UnkownDev entries are skipped so that
     * their isMyDev result never counts.
     */
    public boolean isSupportSn(String sn)
    {
        boolean ret = false;
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev instanceof UnkownDev)
            {
                continue;
            }
            if (wuDev.isMyDev(0, 0, sn)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Flattens every handler's arrays into the parallel lists. A missing, short or null ext array
     * gives an empty list for that sub type. For example, subTypes {5,7} with extTypes {{1,2}}
     * appends 5 and 7, then [1,2] and []. Duplicates across handlers are kept, and the lists are
     * only ever appended to, so a second call would double them.
     */
    protected void initSupportDevtype()
    {
        for (WuDev wuDev : wuDevs)
        {
            int[] types = wuDev.subTypes;
            int [][]extTypes =  wuDev.extTypes;
            for (int i=0;types != null && i < types.length; i++)
            {
                subTypes.add(types[i]);
                if (extTypes == null || extTypes.length <= i || extTypes[i] == null) {
                    //如果没有子类型的扩展类型，就添加一个空的列表
                    this.extTypes.add(new ArrayList<Integer>());
                } else {
                    ArrayList<Integer> extIds = new ArrayList<Integer>();
                    for (int j = 0; j < extTypes[i].length; j++) {
                        extIds.add(extTypes[i][j]);
                    }
                    this.extTypes.add(extIds);
                }
            }
        }
    }
    /**
     * Guards the one-time build shared by getSubTypes and getExtTypes. Handlers added after the
     * first call are never reflected in the lists.
     */
    private boolean initSupportType = false;
    /**
     * Synchronized together with getExtTypes on the same monitor, so only one caller runs the
     * build. The field list itself is returned, not a copy.
     */
    public synchronized ArrayList<Integer> getSubTypes()
    {
        if (!initSupportType)
        {
            initSupportDevtype();                    
            initSupportType = true;
        }
        return subTypes;
        
    }
    public synchronized ArrayList<ArrayList<Integer>> getExtTypes()
    {
        if (!initSupportType)
        {
            initSupportDevtype();                    
            initSupportType = true;
        }
        return extTypes;
        
    }
    
    /**
     * 判断扩展设备类型是否支持
     * @param subType 设备类型
     * @param extType 扩展设备类型
     * @return
     */
    public boolean isSupportDev(int subType, int extType)
    {
        boolean ret = false;
        for (WuDev wuDev : wuDevs)
        {
            if (wuDev.isMyDev(subType, extType, "")) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /**
     * 从本地添加设备
     * @param groupTitle
     * @param groupUsers
     */
    public void AddLocalDev(Context context, ArrayList<UserInfo> localusers, List<String> groupTitle, List<List<UserInfo>> groupUsers)
    {
        // Clearing first makes each call replace the previous assignment rather than add to it.
        for (WuDev wuDev : wuDevs)
        {
            wuDev.clearDev();
        }
        for (UserInfo tmp : localusers)
        {
            DevInfo dev1 = tmp.getMasterDeviceInfo();
            if (dev1 != null)
            {
                // A master device whose sub or ext type is 0xff leaves the user's previously
                // stored local type in place.
                if(dev1.sub_type != 0xff) {
                    tmp.local_devtype =  dev1.sub_type;                    
                }
                if(dev1.ext_type != 0xff) {
                    tmp.local_devExtType = dev1.ext_type;
                }
            }            
            // Each user goes to at most one handler, the first that accepts it, because of the
            // break below. Users accepted by no handler are dropped.
            for (WuDev wuDev : wuDevs)
            {
                if (wuDev.isMyDev(tmp.local_devtype, tmp.local_devExtType, tmp.username)) {
                    wuDev.addDev(tmp);
                    if (wuDev instanceof WukongDev) {
                        UserInfo otherUser = DevInfo.buildAirPlugRcVirtualUserInfo(tmp);
                        if (null != otherUser) {
                            wuDev.addDev(otherUser);
                        }
                    }
                    // A gateway's remote-control users and slave virtual users are filed under the
                    // gateway's own handler. Each is kept only if at least one registered handler
                    // accepts it.
                    if (wuDev instanceof RFGWDev) {
                        List<UserInfo> rcUsers = null;
                        if (null != dev1) {
                            //rc user
                            rcUsers = RFDevGwInfo.buildRmtCtrlUserInfo(dev1);
                            if (null != rcUsers && rcUsers.size() > 0) {
                                for (UserInfo rcus : rcUsers) {
                                    for (WuDev wuDev2 : wuDevs)
                                    {
                                        if (wuDev2.isMyDev(rcus.local_devtype, rcus.local_devExtType, rcus.username)) {
                                            wuDev.addDev(rcus);
                                        }
                                    }
                                }
                            }
                        }
                        //slave user
                        UserInfo[] uiArray = DevInfo.buildRFSlaveVirtualUserInfos(tmp);
                        if(uiArray != null) {
                            for (UserInfo otherUser : uiArray) {
                                for (WuDev wuDev2 : wuDevs)
                                {
                                    if (wuDev2.isMyDev(otherUser.local_devtype, otherUser.local_devExtType, otherUser.username)) {
                                        wuDev.addDev(otherUser);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        //分两组添加到设备列表
        ArrayList<UserInfo> users1 = new ArrayList<UserInfo>();
        ArrayList<UserInfo> users2 = new ArrayList<UserInfo>();
        // Handlers with category 1 or 2 are merged into two shared groups. Every other handler
        // gets its own titled group, in wuDevs order. For example, handlers A (category 0), B
        // (category 1) and C (category 1) give titles [title of A, ""] and groups [A's users, B's
        // and C's users].
        for (WuDev wuDev : wuDevs)
        {
            if (wuDev.getLocalUsers() == null) {
                continue;
            }
            if (wuDev.getCategory() == 1) {
                users1.addAll(wuDev.getLocalUsers());
            } else if(wuDev.getCategory() == 2) {
                users2.addAll(wuDev.getLocalUsers());
            } else {
                groupTitle.add(context.getString(wuDev.getGroupTitleRid()));
                groupUsers.add(wuDev.getLocalUsers());
            }            
        }
        // Each merged group gets an empty title and is added only when non-empty, after all the
        // per-handler groups.
        if (users1.size() > 0) {
            groupTitle.add("");
            groupUsers.add(users1);
        }
        if (users2.size() > 0) {
            groupTitle.add("");
            groupUsers.add(users2);
        }
    }
    
    /**
     * 获取所有的DevInfo
     * @param isFromClib 是否从CLib中获取
     * @return
     */
    public ArrayList<DevInfo> getAllDevInfoHaveRF(boolean isFromClib) {
        ArrayList<DevInfo> ret = new ArrayList<DevInfo>();
        List<UserInfo> lst;
    	if (isFromClib) {
            // Copies CLib.UserList while holding its lock, so iteration runs on a snapshot rather
            // than the shared list.
            synchronized (CLib.UserList) {
                lst = new ArrayList<UserInfo>(CLib.UserList);
            }
        } else {
            lst = UserManager.sharedUserManager().getAllUserInfo();
        }
        refreshAllWudevs(lst);
        for (WuDev dev:wuDevs) {
            if (dev.getLocalDevinfo() == null) {
                continue;
            }
            ret.addAll(dev.getLocalDevinfo());
        }
        return ret;
    }
    
    /**
     * list页面UI的刷新，把wudevs保存的dev信息更新为最新的信息
     * 
     * @param listTag
     */
    private void refreshAllWudevs(List<UserInfo> listTag) {
        for (WuDev wuDev : wuDevs) {
            wuDev.clearDev();
        }
        for (UserInfo userInfoTemp : listTag) {           
            DevInfo dev1 = userInfoTemp.getMasterDeviceInfo();
            if (dev1 != null) {
                if(dev1.sub_type != 0xff) {
                    userInfoTemp.local_devtype =  dev1.sub_type;                    
                }
                if(dev1.ext_type != 0xff) {
                    userInfoTemp.local_devExtType = dev1.ext_type;
                }
                Log.d("WujiaListActivity", "refresh list dev_sn=+" + dev1.sn + ",subtype=" + dev1.sub_type
                        + ",exttype=" + dev1.ext_type + ",local_type=" + userInfoTemp.local_devtype
                        + ",local_exttype=" + userInfoTemp.local_devExtType);
            }
            for (WuDev wuDev : wuDevs) {
                if (wuDev.isMyDev(userInfoTemp.local_devtype, userInfoTemp.local_devExtType,
                        userInfoTemp.username)) {
                    wuDev.addDev(userInfoTemp);
                    if (wuDev instanceof WukongDev) {
                        UserInfo otherUser = DevInfo.buildAirPlugRcVirtualUserInfo(userInfoTemp);
                        if (null != otherUser) {
                            wuDev.addDev(otherUser);
                        }
                    }
                    if (wuDev instanceof RFGWDev) {
                        List<UserInfo> rcUsers = null;
                        if (null != dev1) {
                            //rc user
                            rcUsers = RFDevGwInfo.buildRmtCtrlUserInfo(dev1);
                            if (null != rcUsers && rcUsers.size() > 0) {
                                for (UserInfo rcus : rcUsers) {
                                    for (WuDev wuDev2 : wuDevs)
                                    {
                                        if (wuDev2.isMyDev(rcus.local_devtype, rcus.local_devExtType, rcus.username)) {
                                            wuDev.addDev(rcus);
                                        }
                                    }
                                }
                            }
                        }
                        //slave user
                        UserInfo[] uiArray = DevInfo.buildRFSlaveVirtualUserInfos(userInfoTemp);
                        if(uiArray != null) {
                            for (UserInfo otherUser : uiArray) {
                                for (WuDev wuDev2 : wuDevs)
                                {
                                    if (wuDev2.isMyDev(otherUser.local_devtype, otherUser.local_devExtType, otherUser.username)) {
                                        wuDev.addDev(otherUser);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }
    
    
    /**
     * Wraps each non-null device of the user found by handle into its own UserInfo and appends it
     * to users, which is not cleared. Any existing entries are also passed to AddLocalDev.
     */
    public void addPhoneDev(Context context, int WUJIUJIA_oper_handle, ArrayList<UserInfo> users, List<String> groupTitle, List<List<UserInfo>> groupUsers)
    {
        
        UserInfo cmdUser = CLib.UserLookup(WUJIUJIA_oper_handle);
        // If the handle resolves to no user, or that user has no devices, nothing happens and the
        // handler buckets keep their previous contents.
        if (cmdUser != null && cmdUser.dev != null && cmdUser.dev.length > 0) {
            for (DevInfo tmpDev : cmdUser.dev) {
                UserInfo userInfotemp;
                if (tmpDev == null) {
                    continue;
                }
                userInfotemp = new UserInfo();
                userInfotemp.is_login = tmpDev.is_login;
                userInfotemp.UserHandle = tmpDev.handle;
                userInfotemp.last_err = tmpDev.last_err;
                userInfotemp.local_nickname = tmpDev.nickname;
                userInfotemp.local_devtype = tmpDev.sub_type;
                userInfotemp.local_devExtType = tmpDev.ext_type;
                userInfotemp.local_devsn = tmpDev.sn;
                userInfotemp.local_vendorid = tmpDev.vendor_id;
                // The username is the serial as a decimal string; for example, serial 123456
                // becomes "123456". Each wrapper's dev array holds only this device.
                userInfotemp.username = String.valueOf(tmpDev.sn);
                userInfotemp.password = tmpDev.password;
                userInfotemp.dev = new DevInfo[1];
                userInfotemp.dev[0] = tmpDev;
                users.add(userInfotemp);               
            }
            if(users.size() > 0) {
                //添加到用户列表
                AddLocalDev(context,users, groupTitle, groupUsers);
            }
        }
    }
    
    /**
     * 获取分组标题字符串id
     * @param sub_type
     * @return
     */
    public int getGroupTextRid(int sub_type, int ext_type)
    {       
        // Used when no handler accepts the types. getScanTextRid uses the same fallback.
        int ret =R.string.slave_lan_scan; //默认不支持的字符串
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, ""))
            {
                ret = wuDev.getGroupTitleRid();
                break;
            }            
        }
        return ret;
    }
    public int getScanTextRid(int sub_type, int ext_type) {
        int ret =R.string.slave_lan_scan; //默认不支持的字符串
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, ""))
            {
                ret = wuDev.getScanDevDescRid();
                break;
            }            
        }
        return ret;
    }
    
    /**
     * Returns null when no handler matches. The int overload below returns 0 instead.
     */
    public Drawable getDevIcon(Context context, int sub_type, int ext_type)
    {
        Drawable ret = null;
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, ""))
            {
                ret = context.getResources().getDrawable(wuDev.getDevIconRid());
                break;
            }            
        }
        return ret;
    }
    public int getDevIcon(int sub_type, int ext_type)
    {
        int ret = 0;
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, ""))
            {
                ret =wuDev.getDevIconRid();
                break;
            }            
        }
        return ret;
    }
    
    /**
     * Uses the handler's per-device icon method, so the icon can depend on the device's state.
     * Returns 0 for null or unmatched devices.
     */
    public int getDevIcon(DevInfo dev)
    {
        if(dev == null)
        {
            return 0;
        }

        int ret = 0;
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(dev.sub_type, dev.ext_type, ""))
            {
                ret =  wuDev.getDevIconRid(dev);
                break;
            }            
        }
        return ret;
    }
    
    /**
     * 获取设备升级提示标题字符串id
     * @param sub_type
     * @return
     */
    public int getUpgradeTip(int sub_type, int ext_type)
    {
        int ret = 0;
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, ""))
            {
                ret =wuDev.getUpgradeTipRid();
                break;
            }            
        }
        return ret;
    }
    
    /**
     * Does nothing when no handler matches; the caller gets no signal.
     */
    public void gotoControlPage(int sub_type, int ext_type, BaseActivity activity, Bundle bundle)
    {
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, "") )
            {
                wuDev.gotoControlPage(activity, bundle);
                break;
            }            
        }
    }
    
    /**
     * Returns null when no handler matches.
     */
    public Class<?> getHistoryActivity(int sub_type, int ext_type)
    {
        Class<?> cls = null;
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, "") )
            {
                cls = wuDev.getHistoryActivity();
                break;
            }            
        }
        return cls;
    }
    
    public void gotoSmartconfigNextPage(int sub_type, int ext_type, BaseActivity activity, Bundle bundle)
    {
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, "") )
            {
                wuDev.gotoSmartconfigNextPage(activity, bundle);
                break;
            }            
        }
    }
    
    /**
     * Returns false for null or unmatched devices; otherwise the matching handler decides.
     */
    public boolean checkDevData(DevInfo dev)
    {
        boolean ret = false;
        if (dev == null)
        {
            return false;
        }
            
        for (WuDev wuDev : wuDevs)
        {
            if (wuDev.isMyDev(dev.sub_type, dev.ext_type, "")) {
                ret = wuDev.checkData(dev);
                break;
            }
        }
        return ret;
    }
    
    /**
     * Unlike most lookups here, this passes the serial as a decimal string, so serial-based
     * matching in isMyDev can take part. getDevDescText does the same. Returns null for null or
     * unmatched devices.
     */
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
    {
        SpannableStringBuilder str = null;
        if (dev == null)
        {
            return null;
        }
            
        for (WuDev wuDev : wuDevs)
        {
            if (wuDev.isMyDev(dev.sub_type, dev.ext_type, Long.toString(dev.sn))) {
                str = wuDev.getDevDescTextAndColor(context, dev);
                break;
            }
        }
        return str;
    }
    
    public String getDevDescText(Context context, DevInfo dev)
    {
        String str = null;
        
        if (dev == null)
        {
            return null;
        }
            
        for (WuDev wuDev : wuDevs)
        {
            if (wuDev.isMyDev(dev.sub_type, dev.ext_type, Long.toString(dev.sn))) {
                str = wuDev.getDevDescText(context, dev);
                break;
            }
        }
        return str;
    }
    
    /**
     * 设备所属的大类
     * @param sub_type
     * @return
     */
    public int getMainType(int sub_type, int ext_type)
    {
        int ret = 0xffff;
        for (WuDev wuDev : wuDevs)
        {
            if(wuDev.isMyDev(sub_type, ext_type, "") )
            {
                ret = wuDev.getMainType();
                break;
            }            
        }
        return ret;
    }
    
    /**
     * Collects distinct main types in first-seen order. The comparison unboxes each Integer, so
     * values are compared rather than object identity.
     */
    public ArrayList<Integer> getAllMainType()
    {
        boolean found;
        ArrayList<Integer> ret = new ArrayList<Integer>();
        for (WuDev wuDev : wuDevs)
        {
            int tmp = wuDev.getMainType();
            found = false;
            for (Integer t : ret)
            {
                if(tmp == t)
                {
                    found = true;
                    break;
                }
            }
            if(!found)
            {
                ret.add(tmp);
            }            
        }
        return ret;
    }
    
    /**
     * 获取设备类
     * @param dev
     * @return
     */
    public final WuDev getDevTypeClass(DevInfo dev)
    {
        if (dev == null) {
            return null;
        }
        return getDevTypeClass(dev.sub_type, dev.ext_type);
    }
    
    /**
     * 获取设备类
     * @param sub_type
     * @return 
     */
    public final WuDev getDevTypeClass(int sub_type, int ext_type)
    {
        WuDev ret = null;;
        for (WuDev wuDev : wuDevs)
        {
            if (wuDev.isMyDev(sub_type, ext_type, "")) {
                ret = wuDev;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Requires an exact class match, so subclasses are not found. For example, asking for
     * CameraDev.class never returns a CameraNewDev entry.
     */
    public final WuDev getDevTypeClass(Class<?> cls)
    {
        WuDev ret = null;;
        for (WuDev wuDev : wuDevs)
        {
            if (wuDev.getClass() == cls) {
                ret = wuDev;
                break;
            }
        }
        return ret;
    }
    
    /**
     * 获取设备的子设备信息是否合法
     * @param dev
     * @return
     */
    public boolean isSubDevInfoValid(DevInfo dev)
    {
        boolean ret = false;
        if(dev == null)
        {
            return ret;
        }
        for (WuDev wuDev : wuDevs)
        {
            if (wuDev.isMyDev(dev.sub_type, dev.ext_type, "")) {
                ret = wuDev.isSubDevInfoValid(dev);
                break;
            }
        }
        return ret;
    }
    
    /**
     * 获取子设备信息
     * @param handle, drop_cache
     * @return
     */
    public final Object getSubDevInfo(int handle, boolean drop_cache) {
        Object ret = null;
        DevInfo dev = MyUtils.getDevByHandle(handle, drop_cache);
        if (dev != null) {
            for (WuDev wuDev : wuDevs) {
                if (wuDev.isMyDev(dev.sub_type, dev.ext_type,"")) {
                    ret = wuDev.getSubDevInfo(dev);
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * Compares localized title strings, and several handlers can share one title (all camera types
     * use slave_003), so the earliest in wuDevs wins. The empty titles of merged groups match only
     * a handler whose title string is also empty.
     */
    public final WuDev getDevTypeByGroupTitle(Context context, String title)
    {
        WuDev ret = null;
        
        for (WuDev wuDev : wuDevs)
        {
            if(context.getString(wuDev.getGroupTitleRid()).equals(title)) {
                ret = wuDev;
                break;
            }
        }
        return ret;
    }
    
    /**
     * 找出RF子设备的设备类
     */
    public List<WuDev> getRFDevTypeFromWudevs() {
    	List<WuDev> ret = new ArrayList<WuDev>();
    	for (int i = 0; i < wuDevs.size(); i++) {
    		WuDev wudev = wuDevs.get(i);
    		for (int j = 0;j < wudev.subTypes.length; j++) {
    			if (wudev.subTypes[j]== 0x1e) {
    				for (int m = 0;m < wudev.extTypes[j].length; m++) {
    				    if (wudev.extTypes[j][m] >= 0x21) {
    				        ret.add(wudev);
    				        break;
    				    }
    				}
    				break;
    			}
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Index 0 of the result is always an empty list. After it, each handler adds the ext ids of
     * its first 0x1e sub type. An RFLightDev adds the same list object twice. For example, handler
     * A with {0x21,0x22} and light L with {0x30} gives [[], [0x21,0x22], [0x30], [0x30]].
     */
    public List<List<Integer>> getRFDevExtTypeIds(List<WuDev> rfdevTypes) {
    	List<List<Integer>> ret = new ArrayList<List<Integer>>();
    	
    	ret.add(new ArrayList<Integer>());//增加个默认的空的类型
    	
    	Iterator<WuDev> iter = rfdevTypes.iterator(); 
    	while (iter.hasNext()) {
    		WuDev wudev = iter.next();
    		for (int j = 0;j < wudev.subTypes.length; j++) {
    			if (wudev.subTypes[j]== 0x1e) {
    				List<Integer> exts = new ArrayList<Integer>();
    				for (int m = 0;m < wudev.extTypes[j].length; m++) {
    					exts.add(wudev.extTypes[j][m]);
    				}
    				ret.add(exts);
    				if (wudev instanceof RFLightDev) {
    					ret.add(exts);
    				}
    				break;
    			}
    		}
    	}
    	
    	return ret;
    }

    /**
     * Returns every handler with the given real device type, in list order, not just the first.
     */
    public List<WuDev> getWuDevByRealTypeInfo(int info){
    	List<WuDev> ret = new ArrayList<WuDev>();
    	Iterator<WuDev> iter = wuDevs.iterator(); 
    	while(iter.hasNext()){
    		WuDev wudev = iter.next();
    		if(wudev.getRealDeviceType() == info){
    			ret.add(wudev);
    		}
    	}
    	return ret;
    }
    
    /**
     * Returns the internal list itself, so changes made by the caller affect every lookup in this
     * class.
     */
    public List<WuDev> getAllWuDev(){
    	return wuDevs;
    }
    
    /**
     * Keeps only RFSlaveDev handlers. The local variable hides the field but refers to the same
     * list.
     */
    List<WuDev> getAllSlaveWuDev(){
        List<WuDev> wuDevs = getAllWuDev();
        List<WuDev> ret = new ArrayList<WuDev>();
        for (WuDev wuDev : wuDevs) {
            if (wuDev instanceof RFSlaveDev) {
                ret.add(wuDev);
            }
        }
        return ret;
    }
    
    /**
     * Returns false for every argument, null included.
     */
    public boolean isUnkownDev(DevInfo dev)
    {
        return false;
    }
}
