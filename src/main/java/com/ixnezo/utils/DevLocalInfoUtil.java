/*
 * Keeps a table of known devices in a JSON file named by DEVLOCAL_JSON_DATA_FILE_NAME under the
 * FileUtils files path. Each row holds a serial, ext type, sub type, nickname and linkage-support
 * flag, kept in memory as five parallel lists. The constructor loads the table, and
 * getLocalDevJsonData can reload it later. setDevType either copies the stored types onto a known
 * DevInfo and reconciles its nickname and linkage flag, or appends an unknown device whose types
 * are in range. Any change rewrites the whole file through saveDevTypeToJSON, and the getInstance
 * singleton means every caller shares one table.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.CLibApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取本地设备类型工具类
 */
public class DevLocalInfoUtil {

    /**
     * Created lazily by getInstance, so the Context passed on the first call decides where the
     * file lives.
     */
    private static DevLocalInfoUtil instance_;

    private File jsonFile ;

    private static final String DEVLOCAL_TYPE_JSON = "dev_local_type_info";
    private static final String DEVLOCAL_EXT_TYPE = "ext_type";
    private static final String DEVLOCAL_SUB_TYPE = "sub_type";
    private static final String DEVLOCAL_SN = "sn";
    private static final String DEVLOCAL_JSON_DATA_FILE_NAME="local_json";
    private static final String DEVLOCAL_NICK_NAME = "dev_nick_name";
    private static final String DEVLOCAL_IS_SUPPORT_LA="dev_is_support_la";

    /**
     * The five lists are parallel: entry i of each belongs to the same device, so every add, clear
     * and set has to touch all five to keep them aligned. The 20 is only an initial capacity.
     */
    private ArrayList< Long> devSn = new ArrayList< Long>(20);
    private ArrayList< Integer> devExtType = new ArrayList< Integer>(20);
    private ArrayList< Integer> devSubType = new ArrayList< Integer>(20);
    private ArrayList< String> devNickName = new ArrayList< String>(20);
    private ArrayList< Boolean> devIsSupportLa = new ArrayList< Boolean>(20);

    public static DevLocalInfoUtil getInstance(Context context) {
        if (instance_ == null) {
            instance_ = new DevLocalInfoUtil(context);
        }
        return instance_;
    }

    public static DevLocalInfoUtil getInstance() {
        // Uses the application object as the Context, so callers need no Context of their own.
        return getInstance(CLibApplication.getInstance());
    }

    private DevLocalInfoUtil(Context context) {
        FileUtils fileUtils = new FileUtils(context);
        jsonFile = new File(fileUtils.getFILESPATH() + "/" + DEVLOCAL_JSON_DATA_FILE_NAME);
        // Loads at once so lookups work straight after construction; when the file does not exist
        // yet, all lists stay empty.
        getLocalDevJsonData();
    }

    /**
     * 读取本地的设备JSON
     */
    public void getLocalDevJsonData(){
        // With no file on disk nothing is read, and the lists keep their current contents.
        if(jsonFile != null && true == jsonFile.exists()){
            StringBuffer sb = new StringBuffer();
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(jsonFile);
                byte[] bArr = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len;
                // The whole file is gathered as raw bytes before decoding as UTF-8, so a
                // multi-byte character split across two 1 KB chunks still decodes correctly.
                while ((len = inputStream.read(bArr)) > 0) {
                    bos.write(bArr, 0, len);
                }
                sb.append(new String(bos.toByteArray(), "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // If reading failed, sb is empty and parsing throws JSONException, which is caught
                // below.
                JSONObject jsonObj = new JSONObject(sb.toString());
                JSONArray localDevInfoArray = jsonObj.getJSONArray(DEVLOCAL_TYPE_JSON);

                int jsonObjLength = localDevInfoArray.length();

                // Clearing happens only after the top-level array has been found, so a malformed
                // file or a missing key leaves the previous table in memory.
                devSn.clear();
                devExtType.clear();
                devSubType.clear();
                devNickName.clear();
                devIsSupportLa.clear();

                for(int i = 0; i< jsonObjLength; i++){
                    JSONObject json = (JSONObject)localDevInfoArray.get(i);
                    // sn, ext_type and sub_type are required keys; getLong and getInt throw
                    // JSONException when one is absent.
                    devSn.add(json.getLong(DEVLOCAL_SN));
                    devExtType.add(json.getInt(DEVLOCAL_EXT_TYPE));
                    devSubType.add(json.getInt(DEVLOCAL_SUB_TYPE));
                    //DEVLOCAL_NICK_NAME在json文件中有定义也一定从文件中读出 没有定义就默认为空
                    readNickName(json);

                    //DEVLOCAL_IS_SUPPORT_LA在json文件中有定义也一定从文件中读出 没有定义就默认为false
                    readIsSupportLa(json);
                }
            } catch (JSONException e) {
               e.printStackTrace();
            }
        }
    }

    /**
     * 从json中读取昵称
     *
     * @param json
     * @throws JSONException 本函数有可能抛出JSONException type的异常
     */
    private void readNickName(JSONObject json) throws JSONException {
        // The key is optional; a missing nickname is stored as "" so this list stays as long as
        // the serial list.
        if (json.has(DEVLOCAL_NICK_NAME)){
            String name = json.getString(DEVLOCAL_NICK_NAME);
            devNickName.add(name);
        } else {
            devNickName.add("");
        }
    }

    /**
     * 从json中读取是否支持联动
     *
     * @param json
     * @throws JSONException 本函数有可能抛出JSONException type的异常
     */
    private void readIsSupportLa(JSONObject json) throws JSONException {
        // The key is optional; a missing flag is stored as false so this list stays as long as the
        // serial list.
        if(json.has(DEVLOCAL_IS_SUPPORT_LA)){
            boolean isSupportLa = json.getBoolean(DEVLOCAL_IS_SUPPORT_LA);
            devIsSupportLa.add(isSupportLa);
        }else{
            devIsSupportLa.add(false);
        }
    }

    /**
     * 设置设备昵称
     *
     * 1. 当前设备昵称为空
     * 1.1 设备已登录且在线,状态变化不足5秒时,若本地有缓存nickName则用本地nickName填充refdev.nickname
     * 1.2 设备已登录且在线,状态变化超过5秒时,昵称置为空,并清除本地缓存的nickName
     * 1.3 设备未登录或不在线,直接使用本地nickName
     * 2. 当前设备昵称不为空
     * 2.1 如果当前设备nickName与本地nickName不相同则以当前设备nickName修改本地nickName
     *
     * @param refdev
     * @param index
     * @return 本地nickName是否被修改
     */
    private boolean setNickName(DevInfo refdev, int index) {
        boolean bIsNameChanged = false;
        // Milliseconds since the device's online status last changed. For example, a change at
        // 10,000 checked at 13,000 gives 3,000, which is under 5,000, so a non-empty cached name
        // fills the empty refdev.nickname. Checked at 16,000 it gives 6,000, so the name stays "",
        // and a non-empty cached name counts as changed and is overwritten with "".
        long online_time = System.currentTimeMillis()-refdev.onlineStatuChangeTime;

        if(TextUtils.isEmpty(refdev.nickname)){
            if(refdev.is_login == true && refdev.is_online == true){
                if(online_time >= 5*1000){
                    refdev.nickname = "";
                    if(!TextUtils.isEmpty(devNickName.get(index))){
                        bIsNameChanged = true;
                    }
                }else{
                    String localNickname = devNickName.get(index);
                    if(!TextUtils.isEmpty(localNickname)){
                        refdev.nickname = localNickname;
                    }
                }
            }else{
                // Not logged in or offline: the cached name is copied even when it is "", and no
                // change is reported.
                refdev.nickname = devNickName.get(index);
            }
        } else {
            //同步修改内存中和文件中保存的nickName
            bIsNameChanged = !refdev.nickname.equals(devNickName.get(index));
        }

        // Only the in-memory list is updated here; the caller decides whether to write the file.
        if(bIsNameChanged){
            devNickName.set(index,refdev.nickname);
        }

        return bIsNameChanged;
    }

    /**
     * 设备已登录且在线时,同步本地记录的是否支持联动
     *
     * @param refdev
     * @param index
     * @return 本地记录是否被修改
     */
    private boolean setIsSupportLa(DevInfo refdev, int index) {
        boolean bIsIsSupportLaChanged = false;

        boolean isSupportLa = refdev.isSupportLa();
        // The device's own flag replaces the cached one only while it is logged in and online;
        // otherwise the cached value stands.
        if(refdev.is_login == true && refdev.is_online == true){
            if(isSupportLa != devIsSupportLa.get(index)){
                bIsIsSupportLaChanged = true;
            }
        }

        if(bIsIsSupportLaChanged){
            devIsSupportLa.set(index,isSupportLa);
        }

        return bIsIsSupportLaChanged;
    }

    /**
     * 本地无该sn的设备时,添加到表中并保存
     *
     * @param index 设备sn
     * @param subType
     * @param extType
     */
    public void setDevType(long index, int subType, int extType) {
        int i;
        // Linear search by serial; when nothing matches, i ends equal to the list size.
        for ( i = 0; i < devSn.size(); i++) {
            if (devSn.get(i) == index) {
                break;
            }
        }
        if (i >= devSn.size()) {
            // Both types must lie in 1..254, so a subType of 0 or an extType of 255 returns
            // without storing anything. New rows get an empty nickname and a false flag. An
            // existing serial is left unchanged and causes no write.
            if (subType > 0 && subType < 255 && extType > 0 && extType < 255) {
                devSn.add(index);
                devExtType.add(extType);
                devSubType.add(subType);
                devNickName.add("");
                devIsSupportLa.add(false);
            }else{
                return;
            }
            saveDevTypeToJSON();
        }
    }

    /**
     * 对本地设备表进行操作
     * 本地无设备信息的添加到表中
     * 本地有设备信息的更新到设备界面上
     *
     * @param refdev
     */
    public void setDevType(DevInfo refdev) {
        if(refdev == null)
            return;
        boolean bIsUpData = false;
        int i;
        for ( i = 0; i < devSn.size(); i++) {
            if (devSn.get(i) == refdev.sn) {
                // For a known serial, the stored types overwrite whatever types refdev carried.
                refdev.sub_type = devSubType.get(i);
                refdev.ext_type = devExtType.get(i);

                if(setNickName(refdev,i) || setIsSupportLa(refdev,i)){
                    bIsUpData = true;
                }
                break;
            }
        }
        if (i >= devSn.size()) {
            // Same 1..254 range as the other setDevType, but the new row takes refdev's own
            // nickname and linkage flag.
            if (refdev.sub_type > 0 && refdev.sub_type < 255 && refdev.ext_type > 0 && refdev.ext_type < 255) {
                devSn.add(refdev.sn);
                devExtType.add(refdev.ext_type);
                devSubType.add(refdev.sub_type);
                devNickName.add(refdev.nickname);
                devIsSupportLa.add(refdev.isSupportLa());
            }else{
                return;
            }
            saveDevTypeToJSON();
        }else{
            // A known device causes a write only when the nickname or linkage reconciliation
            // changed the cache.
            if(bIsUpData){
                saveDevTypeToJSON();
            }
        }
    }

    /**
     * 将本地设备表保存到json文件
     *
     * @return 保存成功返回true,否则返回false
     */
    private boolean saveDevTypeToJSON(){
        // Rebuilds the full document from the lists in their current order each time, so the file
        // mirrors memory instead of being appended to.
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        int i;
        for(i = 0; i < devSn.size(); i++){
            JSONObject tempObj = new JSONObject();
            try {
                tempObj.put(DEVLOCAL_SN, devSn.get(i));
                tempObj.put(DEVLOCAL_EXT_TYPE, devExtType.get(i));
                tempObj.put(DEVLOCAL_SUB_TYPE, devSubType.get(i));
                tempObj.put(DEVLOCAL_NICK_NAME, devNickName.get(i));
                tempObj.put(DEVLOCAL_IS_SUPPORT_LA,devIsSupportLa.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(tempObj);
        }
        try {
            jsonObj.put(DEVLOCAL_TYPE_JSON,jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        PrintStream os = null;
        try {
            // FileOutputStream truncates the existing file; false is returned when it cannot be
            // opened.
            os = new PrintStream(new FileOutputStream(jsonFile));
            os.print(jsonObj.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }finally {
            if(os != null){
                os.close();
            }
        }

        return true;
    }

    /**
     * 获取设备是否支持联动
     * 本地表中有该设备时返回本地记录的值,否则返回设备自身的值
     *
     * @param  refdev
     * @return
     */
    public boolean getDevIsSupportLa(DevInfo refdev){
        // An unknown serial falls back to the device's own flag rather than a stored one.
        int index = devSn.indexOf(refdev.sn);
        if(index != -1){
            return devIsSupportLa.get(index);
        }
        return refdev.isSupportLa();
    }

    /**
     * 设置设备不支持联动
     *
     * 该接口仅提供修改为false，不提供修改为true
     *
     * @param refdev
     */
    public void setDevIsSupportLa(DevInfo refdev){
        int index = devSn.indexOf(refdev.sn);
        if(index != -1){
            // Only a true-to-false change is applied, and the file is written only when the flag
            // actually flips, so repeated calls cause no extra writes.
            if(devIsSupportLa.get(index)){
                devIsSupportLa.set(index,false);
                saveDevTypeToJSON();
            }
        }
    }
}
