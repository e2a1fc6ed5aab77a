/*
 * Lists newly found devices from DevUtils.getNewS3GwDevs so the user can bind one, or continue to
 * the smart-config page. Each onResume reloads the list, and an empty or null result goes straight
 * to smart config and closes this page. Rows are sized from the activity's height so that about
 * five fit below the header, with each row capped at LIST_ITEM_DP. Pressing a row's bind area
 * opens PhoneAddDeviceActivity with the device's formatted serial, unless the device belongs to
 * another community.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;

import java.util.ArrayList;
import java.util.List;

public class NewScanDevActivity extends BaseActivity{
    private ListView mLvDevList;
    private Button mBtnContinue;
    private ArrayList<DevInfo> mListData = new ArrayList<DevInfo>();
    private ScanDevListAdapter mAdapter;
    private int mHandle = 0;
    /**
     * Maximum row height in dp; LIST_ITEM_SHOW_NUM below is how many rows the available height is
     * split into.
     */
    private static int LIST_ITEM_DP = 72;
    private static int LIST_ITEM_SHOW_NUM = 5;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_new_scan_dev);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.add_new_air);
        mLvDevList = (ListView)findViewById(R.id.lv_new_scan_dev_list);
        mBtnContinue = (Button) findViewById(R.id.btn_new_scan_dev_continue);
        setSubViewOnClickListener(mBtnContinue);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
            case R.id.btn_new_scan_dev_continue:
                UIHelper.showSmartConfigPage(this, mHandle);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes the page close itself once no new devices remain.
        refreshData();
    }

    private void refreshData() {
        ArrayList<DevInfo> tempList = DevUtils.getNewS3GwDevs();
        if (tempList == null || tempList.isEmpty()) {
            UIHelper.showSmartConfigPage(this, mHandle);
            finish();
        } else {
            mListData.clear();
            mListData.addAll(tempList);
            // The adapter is built once and wraps mListData itself, so later reloads only refill
            // that list and notify.
            if (mAdapter == null) {
                mAdapter = new ScanDevListAdapter(this, mListData);
                mLvDevList.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public int getListPostion() {
        // Pixel height taken by the content above the list, the sum of two dimension resources; it
        // is subtracted from the screen height when sizing rows.
        return getResources().getDimensionPixelSize(R.dimen.control_width_env)
                + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
    }

    public float getItemHeight() {
        // Splits the remaining height into LIST_ITEM_SHOW_NUM rows. For example, 1920 minus 320
        // gives 320 per row, which is converted to dp and, if above 72, replaced by 72 dp
        // converted back to pixels.
        float dpHeight = (float) (height - getListPostion()) / LIST_ITEM_SHOW_NUM;
        int px = ScreenUtil.px2dp(this, dpHeight);
        if (px > LIST_ITEM_DP) {
            dpHeight = ScreenUtil.dp2px(this, LIST_ITEM_DP);
        }

        return dpHeight;
    }

    private void addScanDev(DevInfo dev) {
        // A device in another community only gets a toast, and the page stays open.
        if (dev.isJoinedOtherCommunity()) {
            AlertToast.showAlert(this,getString(R.string.linage_dev_in_other_community));
            return;
        }

        Intent it = new Intent();
        Bundle b = new Bundle();
        b.putInt("handle",mHandle);
        b.putString("scansn", MyUtils.FormatSn(dev.sn));
        it.setClass(this, PhoneAddDeviceActivity.class);
        it.putExtras(b);
        startActivity(it);
        // The page closes after starting the add flow, so going back does not return to this list.
        finish();
    }
    private class ScanDevListAdapter extends ArrayAdapter<DevInfo> {
        private class ViewHolder {
            BaseButton img;
            TextView mTvTitle;
            TextView mTvDesc;
            LinearLayout mBtnBind;
        }

        private final static float TOP_PADDING_RATE = 0.25f;
        private final static float BOTTOM_PADDING_RATE = 0.25f;
        private final static float IMG_RATE = 0.65f; // 图片占item高的比例
        private final static float IMG_LEFT_MARGIN_RATE = 0.167f; // 图片左边距占item高的比例
        private final static float IMG_RIGHT_MARGIN_RATE = 0.167f; // 图片的右边距离标题占item高的比例
        private final static float TITLE_TEXT_RATE = 0.233f;
        private final static float DESC_TEXT_RATE = 0.183f;
        private final static float BIND_BTN_W_RATE = 0.146f;
        private final static float BIND_BTN_H_RATE = 0.388f;
        private final static float BIND_BTN_MARGIN_RATE = 0.049f;

        private float itemHeight; // 列表项的高度
        private float titlePaddingTop; // 标题距离顶部的距离
        private float descPaddingBottom; // 描述距离底部的距离
        private float titlePx;
        private float descPx;
        private float titleSp;
        private float descSP;
        public ScanDevListAdapter(Context context, List<DevInfo> list) {
            super(context, R.layout.layout_scan_new_dev_list_item, list);
            getActivitySize();
            // Row height is fixed when the adapter is created. All sizes below are fractions of
            // it, e.g. a 200 px row gives a 38 px title top margin and 58.25 px title text.
            itemHeight = getItemHeight();
            titlePaddingTop = 0.19175f * itemHeight;
            descPaddingBottom = 0.20425001f * itemHeight;
            titlePx = 0.29125f * itemHeight;
            descPx = itemHeight * 0.22874999f;
            titleSp = ScreenUtil.getTextSp((int) titlePx);
            descSP = ScreenUtil.getTextSp((int) descPx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            // Sizing is applied only when a row view is inflated. Recycled views keep their layout
            // and just get new data below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_scan_new_dev_list_item, parent, false);

                mHolder = new ViewHolder();
                mHolder.img = (BaseButton) convertView.findViewById(R.id.img_scan_new_dev_item_defualt);
                mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_scan_new_dev_item_desp1);
                mHolder.mTvDesc = (TextView) convertView.findViewById(R.id.tv_scan_new_dev_item_desp2);
                mHolder.mBtnBind = (LinearLayout) convertView.findViewById(R.id.ll_scan_new_dev_item_bind);

                // ListView
                AbsListView.LayoutParams listViewParans = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // A newly inflated view may have no list layout params yet, so new ones are made
                // with the computed row height.
                if (listViewParans == null) {
                    listViewParans = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
                } else {
                    listViewParans.height = (int) itemHeight;
                    listViewParans.width = AbsListView.LayoutParams.WRAP_CONTENT;
                }
                convertView.setLayoutParams(listViewParans);

                // Icon RelativeLayout.LayoutParams
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHolder.img
                        .getLayoutParams();
                // The icon is a square at 0.65 of the row height, e.g. 130 px in a 200 px row,
                // with side margins of 0.167 of the row height (33 px).
                layoutParams.height = (int) (itemHeight * IMG_RATE);
                layoutParams.width = layoutParams.height;
                layoutParams.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
                layoutParams.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mHolder.img.setLayoutParams(layoutParams);
                mHolder.img.setShape(3);
                mHolder.img.setStyle(2);
                mHolder.img.setClickable(false);

                // Title RelativeLayout.LayoutParams
                RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mHolder.mTvTitle.getLayoutParams();
                titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_scan_new_dev_item_defualt);
                titleLayoutParams.topMargin = (int) titlePaddingTop;
                mHolder.mTvTitle.setLayoutParams(titleLayoutParams);
                mHolder.mTvTitle.setTextSize(titleSp);

                // Desp RelativeLayout.LayoutParams
                RelativeLayout.LayoutParams descLayoutParams = (RelativeLayout.LayoutParams) mHolder.mTvDesc.getLayoutParams();
                descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_scan_new_dev_item_desp1);
                descLayoutParams.bottomMargin = (int) descPaddingBottom;
                mHolder.mTvDesc.setLayoutParams(descLayoutParams);
                mHolder.mTvDesc.setTextSize(descSP);

                // Bind RelativeLayout.LayoutParams
                RelativeLayout.LayoutParams bindLayoutParams = (RelativeLayout.LayoutParams) mHolder.mBtnBind.getLayoutParams();
                // The bind area's width and right margin scale with the inherited width, e.g. 1080
                // gives 157 px wide with a 52 px margin, while its height follows the row (77 px
                // for 200).
                bindLayoutParams.width = (int) (width * BIND_BTN_W_RATE);
                bindLayoutParams.height = (int) (itemHeight * BIND_BTN_H_RATE);
                bindLayoutParams.rightMargin = (int) (width * BIND_BTN_MARGIN_RATE);
                mHolder.mBtnBind.setLayoutParams(bindLayoutParams);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // The icon and title come from the device-type class resolved for this device, and
            // they are set only when one is found.
            final DevInfo dev = this.getItem(position);
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev != null) {
                mHolder.img.setImageRid(wuDev.getDevIconRid());
                mHolder.mTvTitle.setText(wuDev.getDevListItemTitle(NewScanDevActivity.this,dev));
            }

            // The listener is replaced on each call so that a recycled row binds the device now
            // shown in it.
            mHolder.mBtnBind.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addScanDev(dev);
                }
            });
            return convertView;
        }
    }
}
