/*
 * Fetches the latest version information when handed message 1, with a file name and a platform
 * string. It runs an HTTP GET, parses the JSON body into a VersionBean and reports it to the
 * listener with code 2. A null or empty response yields an empty VersionBean.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Class intro：获取最新版本Controller
 */

public class GetVersionController extends BaseController {
    public GetVersionController(Context con) {
        super(con);
    }

    @Override
    protected void handleMessage(int what, Object... objects) {
        if (what == 1) {
            // Expects objects[0] to be the file name and objects[1] the platform, both Strings.
            VersionBean versionBean = getUpdateInfoOkhttp((String) objects[0], (String) objects[1]);
            mListener.onModelChanged(2, versionBean);
        }
    }

    /**
     * Function intro：请求服务器获取版本信息
     *
     * @param filename 查询文件名
     * @param platform 查询平台
     * @return 版本实体
     */
    private VersionBean getUpdateInfo(String filename, String platform) {
        String result = NetworkUtil.doGet("http://cloud.vendor.example:3000/getver/?name=" + filename + "&type=" + platform);
        Log.e("5202", result);
        if (result != null && !"".equals(result)) {
            return JSON.parseObject(result, VersionBean.class);
        } else {
            return new VersionBean();
        }
    }

    private VersionBean getUpdateInfoOkhttp(String filename, String platform) {
        // Both values are inserted into the query string as given.
        String result = NetworkUtil.doGet("http://cloud.vendor.example:3000/getver/?name=" + filename + "&type=" + platform);
        // String.valueOf lets a null response be logged without throwing.
        Log.e("5202", String.valueOf(result));
        if (result != null && !"".equals(result)) {
            return JSON.parseObject(result, VersionBean.class);
        } else {
            return new VersionBean();
        }
    }
}
