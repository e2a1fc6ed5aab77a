/*
 * Holds the app's in-memory copy of the native linkage info: language, user ids, user name,
 * communities and the parsed manifest. clibDataTrans copies a CLibLinkageInfo snapshot in. It
 * updates existing LinkageCommunity objects in place by home id, removes those no longer listed,
 * and adds new ones. updateManifest decides whether to clear and re-query the manifest or reload
 * it from LinkageManager's memory map or the LinkageCache. The cache calls back update(), which
 * parses the JSON. A parsed manifest is marked unsupported when the app version is below its
 * min_android_version.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

public class LinkageInfo implements LinkageCache.CacheRegister {
    byte language;
    LnkgManifest manifest;
    int manifest_time;
    String manifest_url;
    /**
     * Replaced wholesale by updateUserId and clibDataTrans.
     */
    ArrayList<Integer> myUserId = new ArrayList<Integer>();
    ArrayList<LinkageCommunity> communities = new ArrayList<LinkageCommunity>();
    String userName = null;

    public LinkageInfo(CLibLinkageInfo lnkgInfo){
        clibDataTrans(lnkgInfo);
    }

    public void setUserName(String name){
        userName = name;
    }

    /**
     * A null array leaves the list empty.
     */
    void updateUserId(int[] ids){
        myUserId.clear();
        if(ids != null){
            for(int id : ids){
                myUserId.add(id);
            }
        }
    }

    void clean(){
        myUserId.clear();
        communities.clear();
        userName = null;
        manifest = null;
        language = 0;
        manifest_time = 0;
        manifest_url = null;
    }

    boolean isManifestSupported(){
        return manifest != null && manifest.isAppSupport();
    }

    /**
     * 根据json数据和manifest地址更新内存中的数据
     *
     * @param strjson       json数据
     * @param manifest_url  manifest地址
     * @param manifest_time 时间戳
     */
    private void doUpdateManifest(String strjson, String manifest_url, int manifest_time) {
        // Any exception during parsing or the follow-up reload resets manifest to null.
        try {
            manifest = parseManifest(strjson);
            if (manifest != null) {
                // The memory key is the URL string with the time's decimal digits appended, the
                // same key updateManifest reads back.
                LinkageManager.getInstance().putManifest(manifest_url + manifest_time, manifest);
                // The pending reload runs only once a supported manifest arrives, and the flag is
                // cleared afterwards.
                if (LinkageManager.getInstance().isNeedReloadInfo()) {
                    if (manifest.isAppSupport()) {
                        LinkageManager.getInstance().reloadInfo();
                        LinkageManager.getInstance().setReloadInfo(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            manifest = null;
            Log.CLibService.e("parse manifest error, manifest = " + strjson);
        }
    }

    LnkgManifest parseManifest(String strjson) {

        Log.CLibService.d("manifest parse");

        final JSONObject json = JSONObject.parseObject(strjson);
        LnkgManifest mani = null;
        // When checkJson rejects the JSON, null is returned and nothing is downloaded.
        if (LnkgManifest.checkJson(json)) {

            mani = JSON.toJavaObject(json, LnkgManifest.class);

            String appVerName = "";

            Context ctx = CLibApplication.getAppContext();
            try {
                PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appVerName = pinfo.versionName;
                // A failure reading package info leaves the manifest's support flag as parsed.
                if (mani.min_android_version != null && compareVersion(appVerName, mani.min_android_version) < 0) {
                    //版本比对, 判断App是否支持此Manifest
                    mani.setAppSupport(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mani.isAppSupport()) {
                //下载Manifest里关联的图标
                mani.downloadImage();
            }
        }

        return mani;
    }

    /**
     * Compares dot-separated versions numerically segment by segment, with missing segments
     * counting as 0. Example: "1.10" vs "1.9" is positive since 10 > 9, and "2.0" vs "2" is 0.
     */
    static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Keeps only the segment's leading digits, so "3beta" gives 3 and "rc1" gives 0.
        String digits = parts[i].replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    @Override
    public boolean update(String key, String content, int newVer) {
        // Only content for the current manifest URL is applied; other keys are ignored and still
        // acknowledged with true.
        if (key.equals(manifest_url)) {
            doUpdateManifest(content, key, newVer);
        }
        return true;
    }

    void updateManifest(CLibLinkageInfo lnkgInfo) {
        int old = manifest_time;
        manifest_time = lnkgInfo.manifest_time;
        manifest_url = lnkgInfo.manifest_url;
        // With no time or URL, the manifest is cleared and re-queried.
        if (manifest_time == 0 || manifest_url == null) {
            clearManifest();
            CLib.ClLkManifestQuery();
        } else if (manifest_time > old && old != 0) {
            clearManifest();
            LinkageManager.getInstance().setReloadInfo(true);
            CLib.ClLkManifestQuery();
        } else if (manifest == null) {
            manifest = LinkageManager.getInstance().getManifest(manifest_url + manifest_time);
            if (manifest == null) {
                String json = LinkageCache.getInstance(CLibApplication.getAppContext()).
                        getCache(manifest_url, LinkageCache.TYPE.TYPE_JSON_MANIFEST, this, manifest_time);
                if (!TextUtils.isEmpty(json)) {
                    doUpdateManifest(json, manifest_url, manifest_time);
                }
            } else {
                Log.CLibService.d("manifest memory");
            }
        }
    }

    void clearManifest() {
        Log.CLibService.d("xxxddd manifest clear");
        manifest_time = 0;
        manifest_url = null;
        manifest = null;
    }

    public void clibDataTrans(CLibLinkageInfo lnkgInfo) {
        // User ids are cleared first, so a null snapshot leaves them empty while other fields keep
        // their values.
        myUserId.clear();
        if (lnkgInfo == null)
            return;
        language = lnkgInfo.language;
        updateManifest(lnkgInfo);
        userName = lnkgInfo.user_name;
        // A null community array returns before user ids are copied, leaving them empty.
        if (lnkgInfo.communities == null)
            return;
        if (lnkgInfo.user_id != null) {
            for (int id : lnkgInfo.user_id) {
                myUserId.add(id);
            }
        }
        boolean find = false;
        if (lnkgInfo.communities == null || lnkgInfo.communities.length == 0) {
            communities.clear();
        } else {
            // Drops communities whose home id is absent from the snapshot; i-- keeps the index on
            // the element shifted down.
            for (int i = 0; i < communities.size(); i++) {
                find = false;
                LinkageCommunity comm = communities.get(i);
                for (CLibLinkageCommunity clibC : lnkgInfo.communities) {
                    if (clibC.home_id == comm.id) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    communities.remove(i);
                    i--;
                }
            }
            // Existing objects are updated in place so their identity is preserved; unknown home
            // ids get new objects appended.
            for (int i = 0; i < lnkgInfo.communities.length; i++) {
                LinkageCommunity comm = findCommunityById(lnkgInfo.communities[i].home_id);

                if (comm == null) {
                    Log.CLib.d("xxxddd addd community " + lnkgInfo.communities[i].home_id);
                    comm = new LinkageCommunity(lnkgInfo.communities[i]);
                    communities.add(comm);
                } else {
                    Log.CLib.d("xxxddd addd community 1");
                    comm.clibDataTrans(lnkgInfo.communities[i]);
                }
            }
        }
    }

    /**
     * Linear search returning the first match, or null.
     */
    public LinkageCommunity findCommunityByHandle(int handle) {
        for (LinkageCommunity comm : communities) {
            if (comm.handle == handle)
                return comm;
        }
        return null;
    }

    public LinkageCommunity findCommunityById(int homeId) {
        for (LinkageCommunity comm : communities) {
            if (comm.id == homeId)
                return comm;
        }
        return null;
    }

    @Override
    public void updateImage(String key, String file) {
        //图片更新直接忽略
    }
}
