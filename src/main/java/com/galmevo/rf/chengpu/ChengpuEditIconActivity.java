/*
 * Shows a grid of the panel's built-in icons, marks the one the key currently uses, and returns
 * the tapped icon to the caller. The caller's intent supplies the slave handle, the key index and
 * the current icon name. The grid is built from the static CpScenePanel.iconsId and iconsName
 * arrays, whose shared index ties each image to its name. A tap puts that name and the unchanged
 * key index into the result with code 0 and finishes, while the device lookup only decides whether
 * the screen may open and keeps dev current for checkStatus.
 */
package com.galmevo.rf.chengpu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class ChengpuEditIconActivity extends BaseActivity {

    private GridView               mGridview;
    private ArrayList<GridItemData> mItemGrid;
    private Bundle                 Extras;
    private int                    handle;
    private DevInfo                dev;
    private CpScenePanel mCpScenePanel;
    /**
     * Passed back unchanged in the result so the caller knows which row to update; it is -1 when
     * the intent lacks it.
     */
    private int                    keyId;              // 编辑图标的按键索引
    private String                 keyIcon;            // 待编辑的图标
    private MyGridAdapter adaperGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        if (!refreashDevInfo()) { // 设备掉线了则退出界面并提示
            AlertToast.showAlert(ChengpuEditIconActivity.this,
                    getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        initData();
        setContentView(R.layout.activity_chengpu_editicon_page);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.rf_hm_his_pick_icon));
        adaperGrid = new MyGridAdapter(this, mItemGrid);
        mGridview = (GridView) findViewById(R.id.ic_gridview);
        mGridview.setAdapter(adaperGrid);
        // A transparent selector hides the grid's own press highlight, and the chosen icon is
        // shown by the iv_select image instead.
        mGridview.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike in onCreate, a failed lookup here does not close the screen, and checkStatus
        // receives whatever dev was last set.
        refreashDevInfo();
        checkStatus(0, handle, dev);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        if(event == CLib.UE_LOGOUT || event == CLib.UE_LOGIN_OFFLINE
                || event == CLib.UE_LOGIN_ONLINE || event == CLib.UE_INFO_MODIFY
                || event == CLib.UE_LOGIN_ERROR) {
            refreashDevInfo();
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
            keyId = Extras.getInt("keyId", -1);
            keyIcon = Extras.getString("keyIcon");
        }
    }

    /**
     * @brief 刷新设备信息
     * @return true: 设备信息刷新成功
     */
    private boolean refreashDevInfo() {
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            Slave slave = (Slave) obj;
            // If the private data is not a CpScenePanel, the previous mCpScenePanel is kept.
            if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
            }
        } else {
            mCpScenePanel = null;
        }

        return mCpScenePanel != null;
    }

    private void initData() {
        mItemGrid = new ArrayList<GridItemData>();
        // The loop stops at the shorter of the two arrays, so every grid position is a valid index
        // into both iconsId and iconsName, which setOnclick relies on.
        for (int i = 0; i < CpScenePanel.iconsId.length && i<CpScenePanel.iconsName.length; i++) {
            GridItemData itemData = new GridItemData(CpScenePanel.iconsId[i]);

            // Matching is by name against the icon the caller passed, so when keyIcon is null or
            // not among the names, no cell is marked.
            if(CpScenePanel.iconsName[i].equals(keyIcon)) {
                itemData.isSelect = true;
            }
            mItemGrid.add(itemData);
        }
    }

    public class GridItemData {
        public int resId;
        public boolean isSelect;

        public GridItemData(int resId) {
            this.resId = resId;
        }
    }

    private class GridItemHodler {
        private View view;
        private ImageView icon;
        private ImageView iconSel;

        public GridItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_chengpu_editicon_griditem, parent, false);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            iconSel = (ImageView) view.findViewById(R.id.iv_select);
        }

        public void setOnclick(final int pos) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("keyIcon", CpScenePanel.iconsName[pos]);
                    intent.putExtra("keyId", keyId);
                    // Result code 0 is what ChengpuEditActivity checks for, together with request
                    // code 1.
                    setResult(0, intent);
                    finish();
                }
            });
        }
    }

    public class MyGridAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<GridItemData> items;

        public MyGridAdapter(Context mContext, ArrayList<GridItemData> items) {
            this.mContext = mContext;
            this.items = items;

        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHodler hodler;
            // Recycled cells keep their holder in the view tag; the image, the mark and the click
            // target are all set again below, so a reused cell shows its new position.
            if (convertView != null) {
                hodler = (GridItemHodler) convertView.getTag();
            } else {
                hodler = new GridItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }
            hodler.icon.setBackgroundResource(items.get(position).resId);
            if (items.get(position).isSelect) {
                hodler.iconSel.setVisibility(View.VISIBLE);
            } else {
                hodler.iconSel.setVisibility(View.GONE);
            }
            // setOnClickListener replaces any earlier listener, so a recycled cell reports the
            // icon at its current position.
            hodler.setOnclick(position);
            return convertView;
        }

    }
}
