/*
 * Lists RF devices and opens the add-group page for the one tapped. onCreate reads the handle,
 * loads the list through initListItemData and looks up the shared RFGWDev type; if that type is
 * missing it shows an offline alert and finishes. ParaItemAdapter builds one row per DevInfo and
 * recycles rows through a ParaItemHodler kept in each view's tag. Each row shows a title plus
 * either an online icon or an offline label. Tapping a row alerts for an offline device and
 * otherwise passes its handle to the add-group page.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.List;

/**
 * @ingroup rfgw
 * </p>
 * RF设备列表
 */
public class RFSelectActivity extends BaseActivity {

    private ListView listview;
    /**
     * Stays 0 when the intent has no extras; used only for the phone-user lookups.
     */
    private int handle;
    /**
     * Set only for phone users; a non-empty local_nickname becomes the title of every row that
     * lacks an RFGWDev title.
     */
    private UserInfo user = null;
    private List<DevInfo> devlist;
    /**
     * When set, this supplies every row title.
     */
    private RFGWDev rfWuDev;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
        }
        // The list is loaded before the layout so it has data by the time its adapter is attached.
        initListItemData();
        setContentView(R.layout.ele_adjust_activity);
        setTitle(R.string.rf_select_title);
        setTitleVisibility(true);
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
        if(wuDev == null)
        {
        	AlertToast.showAlert(RFSelectActivity.this, getString(R.string.sys_dev_offline));
        	// No return follows, so rfWuDev stays null and rows would fall back to nicknames.
        	finish();
        }
        else
        	rfWuDev = (RFGWDev) wuDev;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        listview = (ListView) findViewById(R.id.listview_para);
        ParaItemAdapter adapter = new ParaItemAdapter();
        listview.setAdapter(adapter);
    }

    private void initListItemData() {
        // Phone users get the list for this handle from CLib; other users get UserManager's list
        // without a handle.
        if (isPhoneUser) {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            devlist = CLib.getAllRFDevInfo(handle);
        } else {
            devlist = UserManager.sharedUserManager().getAllRFDevInfo();
        }
    }

    private class ParaItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devlist.size();
        }

        @Override
        public Object getItem(int position) {
            return devlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView;
            ParaItemHodler holder;
            // A recycled row reuses the holder in its tag; a new row inflates one and stores it
            // there.
            if (convertView != null) {
                rootView = convertView;
                holder = (ParaItemHodler) rootView.getTag();
            } else {
                holder = new ParaItemHodler(parent);
                rootView = holder.itemRoot;
                rootView.setTag(holder);
            }
            DevInfo dev = devlist.get(position);
            // Title order is the RFGWDev title, then the user's local nickname, then the device's
            // own name.
            if (null != rfWuDev && null != dev) {
                holder.title.setText(rfWuDev.getDevListItemTitle(getBaseContext(), dev));
            } else {
                String nickName = null;
                if (null != user && user.local_nickname != null
                        && user.local_nickname.length() > 0) {
                    nickName = user.local_nickname;
                } else {
                    if (null != dev) {
                        nickName = dev.getShowNickorName();
                    }
                }
                holder.title.setText(nickName);
            }
            if (null != dev) {
                // Online rows show the icon and clear the text; offline rows hide the icon and
                // show the offline label.
                if (dev.is_online) {
                    holder.rightIcon.setVisibility(View.VISIBLE);
                    holder.rightDesc.setText("");
                } else {
                    holder.rightIcon.setVisibility(View.GONE);
                    holder.rightDesc.setText(getString(R.string.sys_dev_state_offline));
                }
            }
            holder.itemExt.setVisibility(View.GONE);
            // The listener is set again on every bind so a recycled row opens the device it now
            // shows.
            holder.setBarOnclickListenre(dev);
            return rootView;
        }

    }

    private class ParaItemHodler {
        private View bar;
        private TextView title;
        private View rightIcon;
        private RelativeLayout itemExt;
        private TextView rightDesc;
        private View itemRoot;

        public ParaItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemRoot = inflater.inflate(R.layout.liststyle_para_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            rightIcon = itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
            rightDesc = (TextView) itemRoot.findViewById(R.id.item_desc);
            // The description is gray with 16 dp of right padding.
            rightDesc.setTextColor(getResources().getColor(R.color.read_gray));
            rightDesc.setPadding(0, 0, ScreenUtil.dp2px(getApplication(), 16), 0);
        }

        private void setBarOnclickListenre(final DevInfo devInfo) {
            bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offline devices get a centred alert; online ones open the add-group page
                    // with the device handle and group byte 0.
                    if (!devInfo.is_online) {
                        AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
                    } else {
                        RFAddGroup tAddGroup = new RFAddGroup(devInfo.handle, (byte)0);
                        UIHelper.showAddGroupPage(RFSelectActivity.this,tAddGroup);
                    }
                }
            });
        }
    }

}
