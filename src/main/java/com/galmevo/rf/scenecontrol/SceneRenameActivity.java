/*
 * Shows the scene panel's keys as a list of rows, each with the key's direction icon and an
 * editable name, and saves edited names when the title button is pressed. onResume and login or
 * info-change callbacks reload the panel by handle and rebuild mItemList from it, unless the user
 * has already typed (isChange), so edits are not overwritten. Each row's watcher writes the typed
 * text back into its ItemData and marks the row changed when the text differs from the panel's
 * stored name. setKeyName then sends only the marked rows. touchedPosition tracks which row holds
 * focus, and the adapter redraws all rows when it moves.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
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

/**
 * 场景面板 按键命名:
 *  1、抽象出一个不变、可变的类 >> ItemHodler类(不变) & ItemData类(可变)
 *  2、每次画面可见时，都必须从匹配的数据给items[]中来刷新 >> 成员数据 && 成员方法
 */
public class SceneRenameActivity extends BaseActivity{

    // 以下6个变量是RF协议相关

    private ScenePanel mScenePanel;
    private long masterSn;
    private long slaveSn;
    private int handle;
    private DevInfo dev;
    private Bundle Extras;

    // 以下变量是UI相关
    private ListView mListView;
    /**
     * Icons in key order top, right, bottom, left, indexed like keys[]. refreshUI reads
     * mBtnsImg[i] for each key, so the panel must have no more than four keys.
     */
    private int[] mBtnsImg;
    /**
     * Denominator of the name counter: six 3-byte characters fill the 18-byte limit.
     */
    private final int NAME_MAX_LEN = 6;
    private final int EDITED_COLOR = Color.parseColor("#d9000000");
    private final int DEFAULT_COLOR = Color.parseColor("#99000000");
    private final int DEFAULT_ALPHA = 255;
    /**
     * Alpha for keys that have no rules bound, which dims their icon.
     */
    private final int NO_FUNCTION_ALPHA = 80;
    private List<ItemData> mItemList = new ArrayList<>();
    /**
     * Holds only the rules of the key last handled by refreshUI; it is used just to choose that
     * row's icon alpha.
     */
    private List<Integer> mListKeyRules;
    /**
     * Set by any text change within the byte limit and cleared only on a successful save. While it
     * is true, resumes and callbacks leave mItemList alone.
     */
    private boolean isChange = false;
    /**
     * Row whose EditText gets focus and an empty hint; starts at row 0.
     */
    private int touchedPosition = 0;
    private RenameListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        setContentView(R.layout.activity_scene_rename_page);
        addTitleBtn();
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitle(getString(R.string.rf_group_rename));
        mBtnsImg = new int[] {
                R.drawable.scene_img_ctrlbtn_top,
                R.drawable.scene_img_ctrlbtn_right,
                R.drawable.scene_img_ctrlbtn_bottom,
                R.drawable.scene_img_ctrlbtn_left };
        mListView = (ListView) subFindViewById(R.id.scene_rename_list);
        adapter = new RenameListAdapter(getApplicationContext());
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (initDevInfo()) {
            if(!isChange) {
                refreshUI();
            }
        }

        // Runs with event 0 on every resume, whether or not the panel was found.
        checkStatus(0, handle, dev);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        if (event == CLib.UE_LOGOUT || event == CLib.UE_LOGIN_OFFLINE
                || event == CLib.UE_LOGIN_ONLINE || event == CLib.UE_INFO_MODIFY
                || event == CLib.UE_LOGIN_ERROR) {
            if (initDevInfo()) {
                if(!isChange) {
                    refreshUI();
                }
            }
            checkStatus(event, obj_handle, dev);
        }
    }

    // 1. 获取意图传递的数据
    private void getExtraData(){
        Extras = getIntent().getExtras();
        if(Extras != null){
            // Only the handle is read, because this screen works on all keys of the panel.
            handle = Extras.getInt("handle");
        }
    }

    // 2.初始化scene数据
    private boolean initDevInfo() {
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            masterSn = dev.sn;
            slaveSn = obj.sn;
            Slave slave = (Slave) obj;
            // When the slave has no private data, mScenePanel keeps its earlier value, so a panel
            // found before still counts as found.
            if (slave.rfdev.dev_priv_data != null){
                mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
            }
        } else {
            mScenePanel = null;
        }

        return mScenePanel == null ? false : true;
    }

    // 3.更新UI资源
    private void refreshUI() {
        // Rebuilds every row from scratch, which drops any typed text and isChanged flags.
        mItemList.clear();
        for (int i=0; i<mScenePanel.keys.length; i++) {
            ItemData item = new ItemData();
            // A key that is invalid or unnamed leaves item.name and nameLen null, so the row shows
            // its hint and an empty counter.
            if(true == mScenePanel.keys[i].valid
                    && !mScenePanel.keys[i].name.equals("")){
                item.name = mScenePanel.keys[i].name;
            }
            item.nameColor = DEFAULT_COLOR;
            item.imgId = mBtnsImg[i];
            // Key ids are 1-based, so row i asks for the rules of key i+1.
            mListKeyRules = getKeyRules(i + 1);
            item.imgAlpha = (mListKeyRules  != null && mListKeyRules.size() != 0)
                    ? DEFAULT_ALPHA : NO_FUNCTION_ALPHA;
            if (item.name != null) {
                item.nameLen = getKeyNameLen(item.name);
            }
            item.isChanged = false;
            mItemList.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    private ArrayList<Integer> getKeyRules(int keyId) {
        return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
    }

    // 4.设置按钮
    private void addTitleBtn() {
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChange is cleared before closing, so nothing marks the screen as edited
                // afterwards.
                if (setKeyName()) {
                    isChange = false;
                    finish();
                } else {
                        // 按键名为空:不允许保存,画面停留
                    AlertToast.showAlert(getApplicationContext(),
                            getString(R.string.rf_hm_scenectrl_name_none));
                }
            }
        });
    }

    private boolean setKeyName() {
        // Walks the loaded rows; an empty changed name stops the loop, and keys before it have
        // already been sent.
        for (byte i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i).isChanged) {
                Log.Activity.d("ScenePanel --> keyId = " + (i + 1)
                    + ", name = " +mItemList.get(i).name);
                // isChanged is only set in afterTextChanged, which also stores the name, so name
                // is non-null here.
                if(mItemList.get(i).name.equals("")) {
                    return false;
                }

                // Row i maps to key id i+1, matching refreshUI.
                ScenePanel.setKey(handle, (byte) (i + 1), mItemList.get(i).name);
            }
        }

        return true;
    }

    // 5.数据适配器
    private class RenameListAdapter extends BaseAdapter {
        private Context mContext;

        public RenameListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view and holder are built on every call without reusing convertView, so
            // each EditText gets exactly one watcher and one touch listener.
            ItemHodler holder = new ItemHodler(parent);
            View view = holder.mView;
            view.setTag(holder);
            ItemData item = mItemList.get(position);

            holder.mBtnImg.setImageResource(item.imgId);
            holder.mBtnImg.setAlpha(item.imgAlpha);
            if (item.name != null) {
                // The text is set before setOnclick attaches the watcher, so filling the row does
                // not mark it changed or set isChange.
                holder.mEdName.setText(item.name);
            }
            holder.mEdName.setTextColor(item.nameColor);
            holder.mTvNameLen.setText(item.nameLen);

            holder.setOnclick(position);   // 设置点击监听事件

            // 当点击的Item获取焦点,其它EditText清除焦点
            if (touchedPosition == position) {
                // Only the touched row gets focus and loses its hint. The other rows show the
                // hint, which appears only while their text is empty.
                holder.mEdName.requestFocus();
                holder.mEdName.setHint("");
            } else {
                holder.mEdName.clearFocus();
                holder.mEdName.setHint(getString(R.string.no_user_nickname));
            }

            return view;
        }
    }

    private class ItemHodler {
        private View mView;
        private ImageView mBtnImg;
        private EditText mEdName;
        private TextView mTvNameLen;

        public ItemHodler(ViewGroup parent) {
            // 1、把控件从布局表加载到View中
            mView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_scene_rename_listitem, parent, false);
            // 2、找到控件
            mBtnImg = (ImageView) subFindViewById(R.id.scene_rename_btn_img, mView);
            mEdName = (EditText) subFindViewById(R.id.scene_rename_btn_name, mView);
            mTvNameLen = (TextView) subFindViewById(R.id.scene_rename_btn_name_len, mView);

            // 3、初始化控件属性
            mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
        }

        /**
         * Called once per fresh holder, after the row's text is set; attaches the watcher and
         * touch listener bound to that row's position.
         */
        public void setOnclick(final int position) {
            // 4、实现控件的点击监听事件
            // EditText限制字符并统计输入字符数
            mEdName.addTextChangedListener(new EditTextWatcher(18) {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // isChange is set only while the text is at most 18 bytes in the platform
                    // charset.
                    if (s.toString().getBytes().length <= 18) {
                        mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
                        isChange = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // Runs on every edit, whatever the length, and copies the text into the row's
                    // data so it survives the redraws in getView.
                    mItemList.get(position).name = s.toString();
                    // Counts in the same 3-byte units as getKeyNameLen: "开关" gives "2/6".
                    mItemList.get(position).nameLen = getKeyNameLen(s.toString());
                    // Compared against the panel's stored name, so typing a name back to its
                    // original value clears the flag and setKeyName skips the row.
                    mItemList.get(position).isChanged =  isChange(position);
                    mItemList.get(position).nameColor = EDITED_COLOR;
                }
            });

            mEdName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        // Tapping the focused row only clears its hint; tapping another row moves
                        // focus there.
                        if (touchedPosition == position){
                                mEdName.setHint("");
                            } else {
                                // 点击其他Item后,未编辑的EditText自动填上原来的数据
                                if(touchedPosition >= 0 && touchedPosition < 4){
                                    // If the previously focused row was left empty and its key has
                                    // a valid stored name, the stored name is put back before
                                    // focus moves. A row whose name was never loaded is still null
                                    // and is not restored.
                                    if(mItemList.get(touchedPosition).name != null &&
                                            mItemList.get(touchedPosition).name.equals("") &&
                                            mScenePanel.keys[touchedPosition].valid &&
                                            mScenePanel.keys[touchedPosition].name != null){
                                        mItemList.get(touchedPosition).name = mScenePanel.keys[touchedPosition].name;
                                    }
                                }
                                touchedPosition = position;
                                // Redraws every row so that focus and hints follow the new
                                // touchedPosition.
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                    // 未编辑的EditText显示hint,获取焦点的EditText清空hint
                    return false;
                }
            });
        }
    }

    private class ItemData {
        /**
         * Null when the key had no valid name; the watcher fills it once the user types.
         */
        String name;
        /**
         * Counter text such as "2/6"; null until the row has a name.
         */
        String nameLen;
        int nameColor;
        int imgId;
        int imgAlpha;
        boolean isChanged;
    }

    // 6.其它
    private String getKeyNameLen(String keyName) {
        String unit = "/";
        // For example "abc" is 3 bytes, so (3+2)/3 = 1 gives "1/6", and an empty name gives "0/6".
        return String.format(Locale.US, "%d" + unit + "%d",
                (keyName.getBytes().length + 2) / 3, NAME_MAX_LEN);
    }

    /**
     * Compares only row pos with keys[pos]. It returns false when the key is valid but its stored
     * name is null, and true when the typed text differs, e.g. stored "灯" and typed "灯光". It
     * returns false when the two match.
     */
    private boolean isChange(int pos) {
        for (int i = 0; i < mScenePanel.keys.length; i++) {
            if(mScenePanel.keys[pos].valid && mScenePanel.keys[pos].name == null)
                return false;
            if(!mItemList.get(pos).name.equals(mScenePanel.keys[pos].name)) {
                return true;
            }
        }
        return false;
    }
}
