/*
 * Lists, saves, deletes and queries the current community's dictionary entries through
 * LinkageManager, and shows each key/value pair as text followed by a hex dump. The list is
 * rebuilt on every onStart, and again when CallbackHandler receives a failure or modify event. The
 * save, delete and query handlers only send a request and log its return code; the outcome arrives
 * later as a callback event. The handlers use the community id that refreshUI last read.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;

public class HutlonDictActivity extends BaseActivity {
    private ListView mLvDict = null;
    private EditText mEdtKey = null;
    private EditText mEdtValue = null;

    private List<String> mDataSource = new ArrayList<>();

    private ArrayAdapter<String> mAdapter = null;

    /**
     * Zero until the first refreshUI in onStart; the button handlers send whatever value it holds
     * at the time.
     */
    private int communityId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hutlon_dict);

        setTitle("测试汇泰龙字典");
    }

    /**
     * Returns the name, then the bytes decoded with the platform default charset, then each byte
     * in brackets as two upper-case hex digits followed by a space. For name "KEY:" and bytes
     * {0x41, 0x05, (byte) 0xC8}, the result is "KEY:A", then the control character 0x05, then "[41
     * 05 C8 ]". A null or empty array returns the name alone.
     */
    private String byteToStr(String name, byte[] array) {
        if (null == array || array.length == 0) {
            return name;
        }

        StringBuffer buffer = new StringBuffer(name);
        buffer.append(new String(array));
        buffer.append("[");

        String hexStr = null;
        for (byte b : array) {
            // Negative bytes are masked to the range 0..255, so 0xC8 prints as C8 and not as a
            // sign-extended value; bytes 0..15 get a leading zero, so every entry has two digits.
            if ((b < 0) || (b >= 16)) {
                hexStr = Integer.toHexString(b & 0xff).toUpperCase();
            } else {
                buffer.append("0");
                hexStr = Integer.toHexString(b).toUpperCase();
            }
            buffer.append(hexStr).append(" ");
        }
        buffer.append("]");

        return buffer.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshUI();
    }

    /**
     * Rebuilds the list from LinkageManager each time, which relies on mAdapter being set in
     * initSubView. The adapter is notified even when the dictionary list is null.
     */
    private void refreshUI() {
        mDataSource.clear();
        communityId = LinkageManager.getInstance().getCurrentCommunityId();
        Log.Activity.i("zzz current communityId : " + communityId);

        List<LnkgDicExport> dicExportList = LinkageManager.getInstance().getDictOfCommunity(communityId);
        if (null != dicExportList) {
            for (LnkgDicExport dic : dicExportList) {
                StringBuffer sb = new StringBuffer(byteToStr("KEY:", dic.key));
                sb.append("\n");
                sb.append(byteToStr("value:", dic.value));
                String str = sb.toString();
                mDataSource.add(str);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mLvDict = (ListView) subFindViewById(R.id.lv_dict);
        mEdtKey = (EditText) subFindViewById(R.id.edt_dict_key);
        mEdtValue = (EditText) subFindViewById(R.id.edt_dict_value);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mDataSource);
        mLvDict.setAdapter(mAdapter);

        mEdtKey.setText("key_android");
        mEdtValue.setText("value_android");
    }

    /**
     * Only an empty key is refused, with a toast; an empty value is allowed and is sent as zero
     * bytes. Both strings are encoded with the platform default charset.
     */
    public void onSaveDict(View v) {
        String key = mEdtKey.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            AlertToast.showAlert(this, "字典KEY为空");
            return;
        }

        String value = mEdtValue.getText().toString().trim();

        int ret = LinkageManager.getInstance().setDictOfCommunity(communityId, key.getBytes(), value.getBytes());
        Log.Activity.i("zzz setDictOfCommunity ret = " + ret);
    }

    public void onDeleteDict(View v) {
        String key = mEdtKey.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            AlertToast.showAlert(this, "字典KEY为空");
            return;
        }

        int ret = LinkageManager.getInstance().delDictOfCommunity(communityId, key.getBytes());
        Log.Activity.i("zzz delDictOfCommunity ret = " + ret);
    }

    /**
     * Unlike save and delete, an empty key returns here silently, with no toast.
     */
    public void onQueryDict(View v) {
        String key = mEdtKey.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        int ret = LinkageManager.getInstance().queryDictOfCommunity(communityId, key.getBytes());
        Log.Activity.i("zzz queryDictOfCommunity ret = " + ret);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        // Failure events and LA_DICT_MODIFY rebuild the list from LinkageManager's stored
        // dictionary. Success events only log, so the list stays as it was until a modify event
        // arrives or onStart runs again.
        switch (event) {
            case CLib.LA_DICT_SET_SUCCESS: // 字典设置成功
                Log.Activity.i("zzzz 字典设置成功");
                break;
            case CLib.LA_DICT_SET_FAILED: // 字典设置失败
                Log.Activity.i("zzzz 字字典设置失败");
                refreshUI();
                break;
            case CLib.LA_DICT_QUERY_FAILED: // 字典查询失败
                Log.Activity.i("zzzz 字典查询失败");
                refreshUI();
                break;
            case CLib.LA_DICT_DEL_FAILED: // 字典删除失败
                Log.Activity.i("zzzz 字典删除失败");
                refreshUI();
                break;
            case CLib.LA_DICT_DEL_SUCCESS: // 字典删除成功
                Log.Activity.i("zzzz 字典删除成功");
                break;
            case CLib.LA_DICT_MODIFY: // 字典更新
                refreshUI();
                break;
            default:
                break;
        }
    }
}
