/*
 * Lets the user rename the keys of a scene panel device and pick an icon for each key. The slave
 * handle from the intent is resolved to the panel. refreshUI then builds one ItemData per key from
 * the panel's key names, the icon names stored by LocKeyicHelper (falling back to the panel's
 * default icons) and whether the key has bound rules. Text edits are written straight into
 * mItemList and set isChange, which stops onResume and device callbacks from rebuilding the rows
 * over pending edits. Icon changes go through ChengpuEditIconActivity with request code 1, and the
 * complete button sends the changed names to the device before saving the icon list.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChengpuEditActivity extends BaseActivity{
    private static final int DEFAULT_ALPHA              = 0xff;             // 默认的图片透明度
    private static final int NO_FUNCTION_ALPHA          = 0x50;             // 无绑定时图片透明度
    /**
     * Rows whose names are edited in this session switch to EDITED_COLOR in afterTextChanged, and
     * refreshUI resets every row to DEFAULT_COLOR.
     */
    private static final int EDITED_COLOR               = Color.parseColor("#d9000000");        // 编辑后场景名称颜色
    private static final int DEFAULT_COLOR              = Color.parseColor("#99000000");        // 默认场景名称颜色

    private ListView               mListView;
    private RenameListAdapter      adapterList;
    private Bundle                 Extras;
    /**
     * Slave handle from the intent; it is used to look up the device on every refresh and as the
     * target of CpScenePanel.setKey.
     */
    private int                    handle;
    private DevInfo                dev;
    private CpScenePanel           mCpScenePanel;
    private LocKeyicHelper         mLocKeyicHelper;    // 对图标本地持久化辅助工具
    private Resources              mResources;
    /**
     * Row i of this list describes key i+1 of the panel, and setKeyName and the adapter both rely
     * on this index mapping.
     */
    private List<ItemData>         mItemList = new ArrayList<>();
    private boolean                isChange = false;   // 任一输入框值是否发生了变化
    /**
     * Set on ACTION_UP in a row's EditText; getView gives this row the focus and clears its hint,
     * while all other rows lose focus and show the placeholder hint. -1 means no row has been
     * touched yet.
     */
    private int                    touchedPosition = -1;    // 当前点击的条目索引
    /**
     * Icon resource name per key, indexed like mItemList; it is loaded from local storage in
     * initRes, filled with defaults by refreshUI and written back when the user completes.
     */
    private ArrayList<String>      iconsName;              // 按键图标名称
    /**
     * These serial numbers are used only to look up a key's bound rules: masterSn comes from the
     * device info and slaveSn from the slave object.
     */
    private long                   masterSn;
    private long                   slaveSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read first because refreashDevInfo looks the device up by handle, and
        // initRes needs dev.sn from that lookup.
        getExtraData();
        if (!refreashDevInfo()) { // 设备掉线了则退出界面并提示
            AlertToast.showAlert(ChengpuEditActivity.this,
                    getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        initRes();
        setContentView(R.layout.activity_chengpu_edit_page);
        addTitleBtn();
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitle(getString(R.string.rf_group_rename));
        mListView = (ListView) subFindViewById(R.id.key_listview);
        adapterList = new RenameListAdapter();
        mListView.setAdapter(adapterList);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rows are rebuilt only while nothing has been edited, so returning from the icon picker
        // or pausing the screen keeps typed names; checkStatus runs either way with event 0.
        if (refreashDevInfo() && !isChange) {
            refreshUI();
        }
        checkStatus(0, handle, dev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by onClickEditIcon, and the picker reports its choice
        // with result code 0.
        if(resultCode== 0 && requestCode==1){
            if(data != null) {
                String keyIcon = data.getStringExtra("keyIcon");           // 选择好了的图标
                int    keyId   = data.getIntExtra("keyId", -1);           // 选择图标的按键索引
                iconsName.set(keyId, keyIcon);          // 存储更改后的按键图标名称
                // The chosen icon is set on its row directly, so names still being edited are kept.
                int imgResId = getImgResIdByName(mResources, keyIcon);
                // getIdentifier gives 0 for a name with no drawable; in that case the row keeps
                // its old image while iconsName already holds the new name.
                if (imgResId != 0) {
                    mItemList.get(keyId).imgId = imgResId;
                    adapterList.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        // Login state and info changes may replace or drop the device object, so it is looked up
        // again, and rows are rebuilt only when no edit is pending.
        if(event == CLib.UE_LOGOUT || event == CLib.UE_LOGIN_OFFLINE
                || event == CLib.UE_LOGIN_ONLINE || event == CLib.UE_INFO_MODIFY
                || event == CLib.UE_LOGIN_ERROR) {
            if (refreashDevInfo() && !isChange) {
                refreshUI();
            }
            checkStatus(event, obj_handle, dev);
        }
    }

    /**
     * @brief 获取intent传递过来的数据
     */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    /**
     * @brief 刷新设备信息
     * @return true: 设备信息刷新成功
     */
    private boolean refreashDevInfo() {
        // The handle is resolved again on each call, and the result is cast to Slave, so the
        // handle must name a slave.
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            masterSn = dev.sn;
            slaveSn  = obj.sn;
            Slave slave = (Slave) obj;
            // If the private data is not a CpScenePanel, mCpScenePanel keeps whatever it held
            // before, so the return value reflects the last panel seen.
            if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
            }
        } else {
            mCpScenePanel = null;
        }

        // A false result makes onCreate close the screen and skips the rebuild in onResume and
        // CallbackHandler.
        return mCpScenePanel != null;
    }

    /**
     * @brief 刷新界面
     *          1. 优先获取上次的设置，否则使用默认的
     *          2. 有绑定的按键不透明度为255，否则为80
     */
    private void refreshUI() {
        mItemList.clear();
        int i;
        // A null or empty stored list means no icons were saved for this device, so every key
        // takes the panel default in order and the list is built from scratch.
        boolean isDefaultIcon = iconsName == null || iconsName.size() == 0;
        if (isDefaultIcon) {
            iconsName = new ArrayList<>();
        }
        for(i=0; i<mCpScenePanel.key_num; ++i) {
            ItemData itemData = new ItemData();

            // 显示面板名称
            if (!TextUtils.isEmpty(mCpScenePanel.key_conf[i].name)) {
                itemData.name = mCpScenePanel.key_conf[i].name;
            }

            // 初始化按键名称颜色
            itemData.nameColor = DEFAULT_COLOR;

            // 初始化图标
            if (isDefaultIcon) {
                iconsName.add(CpScenePanel.iconsName[i]);   // 将图标对应的本地名称存入
                itemData.imgId = CpScenePanel.iconsId[i];   // 将图标对应的资源id存入
            } else {
                int imgResId;
                // 从本地名称列表中获取图标
                if (i < iconsName.size()) {
                    imgResId = getImgResIdByName(mResources, iconsName.get(i));
                } else {
                    // The stored list may be shorter than key_num, for example 3 saved names on a
                    // 4-key panel; key 4 then takes the default icon and its name is appended so
                    // the list lines up with the keys again.
                    imgResId = CpScenePanel.iconsId[i];
                    iconsName.add(CpScenePanel.iconsName[i]);   // 存入新的图标名称
                }
                // A stored name with no matching drawable resolves to 0, so the key falls back to
                // its default icon and the stored name is replaced, which means the next save
                // holds a valid one.
                if (imgResId != 0) {
                    itemData.imgId = imgResId;
                } else {
                    itemData.imgId = CpScenePanel.iconsId[i];
                    iconsName.set(i, CpScenePanel.iconsName[i]);
                }
            }

            // 根据有无绑定情况设置图标不透明度
            List<Integer> keyRules = getKeyRules(i+1);
            // The rule lookup uses the 1-based key number, so row 0 asks for key 1, and a null or
            // empty list counts as unbound.
            if (keyRules != null && keyRules.size() != 0) {
                itemData.imgAlpha = DEFAULT_ALPHA;
            } else {
                itemData.imgAlpha = NO_FUNCTION_ALPHA;
            }

            // 设置名称的字节长度显示
            if (itemData.name != null) {
                // Rows without a device name keep nameLen null, so their counter stays empty until
                // the user types.
                itemData.nameLen = getKeyNameLen(itemData.name);
            }

            // 设置初始状态
            itemData.isChanged = false;

            mItemList.add(itemData);
        }

        adapterList.notifyDataSetChanged();
    }

    /**
     * @brief 获取按键绑定的规则
     * @param keyIndex 按键索引, 从1开始
     * @return 绑定的规则列表
     */
    private ArrayList<Integer> getKeyRules(int keyIndex) {
        // Delegates to CpScenePanel with the serials stored by refreashDevInfo, so it only gives
        // meaningful rules after a successful refresh.
        return CpScenePanel.getKeyRules(masterSn, slaveSn, keyIndex);
    }

    /**
     * @brief 添加完成按钮, 设置相应按钮的点击监听
     */
    private void addTitleBtn() {
        addTitleButton(getString( R.string.common_complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChange is cleared before the names are sent, so a later callback or onResume
                // may rebuild rows from the device state even when sending stops early.
                isChange = false;
                if (setKeyName()) {
                    // Icons are saved locally only when every changed name was sent; an empty name
                    // leaves both the icons and this screen in place.
                    finish();
                    mLocKeyicHelper.saveJsonToFile(iconsName); // 保存本地场景图标
                } else {
                    AlertToast.showAlert(getApplicationContext(),
                            getString(R.string.rf_hm_scenectrl_name_none));
                }
            }
        });
    }

    /**
     * @brief 设置面板所有按键名称
     * @return 是否设置成功
     */
    private boolean setKeyName() {
        // 将所有曾编辑过的输入框中的新的名称存入键值中
        for (byte i=0; i<mCpScenePanel.key_num; ++i) {
            // Only rows whose text differs from the device name are sent. The loop counter is a
            // byte and keys are numbered from 1, so row 0 is sent as key 1.
            if (mItemList.get(i).isChanged) {
                Log.Activity.d("CpScenePanel --> keyId = " + (i + 1) +
                                ", name = " + mItemList.get(i).name);
                // The first edited row that is empty ends the loop and returns false, but names of
                // edited rows before it have already been passed to setKey.
                if (mItemList.get(i).name.equals("")) {
                    return false;
                }
                CpScenePanel.setKey(handle, (byte)(i+1), mItemList.get(i).name);
            }
        }
        return true;
    }

    /**
     * @brief 输入框是否发生了变化
     * @param position 变化的输入框
     * @return boolean
     */
    private boolean isChange(int position) {
        boolean change=false;
        for(int i=0; i<mCpScenePanel.key_num; ++i) {
            // Compares the row's current text with the name stored on the device for the same key,
            // so typing a name back to its original value marks the row unchanged.
            if(!mItemList.get(position).name.equals(mCpScenePanel.key_conf[position].name)) {
                change=true;
                break;
            }
        }
        return  change;
    }

    /**
     * @brief 获取按键名称字节长度
     * @param name 按键名称
     * @return 要显示的字节长度
     */
    private String getKeyNameLen(String name) {
        // 每3个字节计为1个字符
        int nameLen = (name.getBytes().length + 2) / 3;
        // The byte length is rounded up to thirds and shown against a limit of 6. For example,
        // "ab" is 2 bytes and gives (2+2)/3 = 1, shown as "1/6", while two CJK characters encoded
        // as 6 UTF-8 bytes give (6+2)/3 = 2, shown as "2/6".
        return String.format(Locale.US, "%d/%d", nameLen, 6);
    }

    /**
     * @brief 编辑图标
     * @param position 更改图标的按键索引
     */
    private void onClickEditIcon(int position) {
        // Reuses the bundle that started this screen and adds the current icon name and row index,
        // so the picker can mark the current icon and report which key the choice was for.
        Extras.putString("keyIcon", iconsName.get(position));
        Extras.putInt("keyId", position);
        Extras.putInt("handle", handle);
        Intent intent = new Intent(ChengpuEditActivity.this, ChengpuEditIconActivity.class);
        intent.putExtras(Extras);
        startActivityForResult(intent, 1);
    }

    /**
     * @brief 通过图标名称获取id
     * @param res Resources
     * @param name 图标名称
     * @return id
     */
    private int getImgResIdByName(Resources res, String name) {
        // Looks the name up among this package's drawables; Resources.getIdentifier returns 0 when
        // none matches, and callers treat 0 as missing.
        return res.getIdentifier(name, "drawable", getPackageName());
    }

    /**
     * @brief 初始化资源:
     *          1. Resources
     *          2. LocKeyicHelper
     *          3. iconsName
     */
    private void initRes() {
        mResources = getResources();
        // Icons are stored per master device serial, so dev must already be set by
        // refreashDevInfo.
        mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
        iconsName = mLocKeyicHelper.getArrayList();
    }

    private class RenameListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call instead of reusing convertView, so each
            // EditText gets exactly one text watcher and one touch listener, bound to its own
            // position.
            ItemHodler hodler = new ItemHodler(parent);
            convertView = hodler.mView;
            convertView.setTag(hodler);
            ItemData data = mItemList.get(position);
            hodler.mBtnImg.setImageResource(data.imgId);
            hodler.mBtnImg.setAlpha(data.imgAlpha);
            if(data.name != null){
                hodler.mEdName.setText(data.name);
            }
            hodler.mEdName.setTextColor(data.nameColor);
            hodler.mTvNameLen.setText(data.nameLen);
            hodler.setOnclick(position);

            // 获取焦点后隐藏默认显示的文字, 失去焦点后显示默认文字
            if (touchedPosition == position) {
                // Focus follows touchedPosition because notifyDataSetChanged rebuilds every row,
                // which would otherwise drop the focus of the row being edited.
                hodler.mEdName.requestFocus();
                hodler.mEdName.setHint("");
            } else {
                hodler.mEdName.clearFocus();
                hodler.mEdName.setHint(getString(R.string.no_user_nickname));
            }
            return convertView;
        }
    }

    /**
     * Display state of one key row; the adapter reads it on every redraw and the text watcher
     * writes into it, so it holds pending edits between rebuilds.
     */
    private class ItemData {
        int     imgId;      // 图标资源id
        String  name;       // 按键名称
        String  nameLen;    // 按键名称的字节宽度
        int     nameColor;  // 按键名称颜色
        int     imgAlpha;   // 按键图标透明度
        boolean isChanged;  // 本次设置界面中已编辑过的输入框
    }

    private class ItemHodler {
        private View          mView;
        private ImageView     mBtnImg;
        private EditText      mEdName;
        private TextView      mTvNameLen;

        public ItemHodler(ViewGroup parent) {
            mView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_chengpu_edit_listitem, parent, false);
            mBtnImg = (ImageView) subFindViewById(R.id.scene_rename_btn_img, mView);
            mEdName = (EditText) subFindViewById(R.id.scene_rename_btn_name, mView);
            mTvNameLen = (TextView) subFindViewById(R.id.scene_rename_btn_name_len, mView);

            // Caps the text at 18 characters; the byte count in onTextChanged is checked
            // separately.
            mEdName.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(18)});
        }

        public void setOnclick(final int pos){
            // The counter and isChange in onTextChanged are updated only while the text is at most
            // 18 bytes, but afterTextChanged always stores the text into the row.
            mEdName.addTextChangedListener(new EditTextWatcher(18) {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 输入框文字变化时, 设置显示的字节长度
                    if (s.toString().getBytes().length <= 18) {
                        mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
                        isChange = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // 输入框改变后保存修改值
                    mItemList.get(pos).name = s.toString();
                    mItemList.get(pos).nameLen = getKeyNameLen(mEdName.getText().toString());
                    // isChanged comes from comparing with the device name, not from the edit
                    // itself, so setKeyName skips rows that were typed back to their original
                    // text.
                    mItemList.get(pos).isChanged = isChange(pos);
                    mItemList.get(pos).nameColor = EDITED_COLOR;
                }
            });

            mEdName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 当前编辑的输入框与之前编辑的输入框不是同一个
                        if (touchedPosition != pos) {
                            // When the user leaves a row they emptied, the device's name is put
                            // back into it; rows whose device name is empty stay blank.
                            if (touchedPosition >= 0
                                    && touchedPosition < mCpScenePanel.key_num
                                    && mItemList.get(touchedPosition).name != null
                                    && mItemList.get(touchedPosition).name.equals("")
                                    && !TextUtils.isEmpty(mCpScenePanel.key_conf[touchedPosition].name)) {
                                mItemList.get(touchedPosition).name = mCpScenePanel.key_conf[touchedPosition].name;
                            }
                            // Rebuilding all rows moves the focus and hint handling in getView to
                            // the newly touched row.
                            touchedPosition = pos;
                            adapterList.notifyDataSetChanged();
                        } else {
                            mEdName.setHint("");
                        }
                    }
                    // Returning false lets the EditText still handle the touch itself, so the
                    // cursor and keyboard work as usual.
                    return false;
                }
            });

            // 图标按下编辑
            mBtnImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEditIcon(pos);
                }
            });
        }
    }
}
