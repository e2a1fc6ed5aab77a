/*
 * Renders one linkage config row where the user picks RF light groups of a chosen gateway device,
 * and keeps the chosen group ids in step with the item's exported value. setSelectDev should be
 * called before setViewHolder, or the row shows only a select-device prompt. setViewHolder calls
 * refreshGroupInfos to build one selection flag per group, then points msg.setValue at that same
 * groupIds list. The inner GroupListAdapter draws each group as a toggleable circle. Its click
 * handler and the all-select handler both edit groupIds in place and refresh the all-select label
 * and the count. When a cache is passed in, that list is also the one stored in
 * gwdLightGroup.rfGroupinfo under dev.sn, so edits survive a rebind.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderLightGroup extends CommViewHolder {
    public RelativeLayout rlAllSelect;
    public ImageView imvAllSelect;
    public TextView txvAllSelect;
    public TextView txvDevNum;
    public RelativeLayout llContainer;
    public HorizontalListView mHorizontalListView;
    public TextView txvTips;
    /**
     * Device whose RF groups are listed; while it is null, setViewHolder shows only the
     * select-device prompt.
     */
    private DevInfo dev;
    /**
     * Selected group ids. After setViewHolder this is the very list held in msg.setValue and, with
     * a cache, in gwdLightGroup.rfGroupinfo, so in-place edits reach all three.
     */
    private ArrayList<Integer> groupIds;
    /**
     * Optional per-device selection cache keyed by dev.sn; may be null.
     */
    private RfGwdLightGroup gwdLightGroup;

    public ViewHolderLightGroup(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_light_group, null);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_all_select);
        imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
        txvAllSelect = (TextView) itemRoot.findViewById(R.id.txv_all_select);
        txvDevNum = (TextView) itemRoot.findViewById(R.id.txv_dev_num);
        llContainer = (RelativeLayout) itemRoot.findViewById(R.id.ll_edit_list_container);
        mHorizontalListView = (HorizontalListView) itemRoot.findViewById(R.id.horizontal_listView);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        txvTips = (TextView) itemRoot.findViewById(R.id.txv_tips);
    }

    /**
     * Only stores the references; they take effect at the next setViewHolder.
     */
    public void setSelectDev(DevInfo mdev, RfGwdLightGroup lightGroup) {
        this.dev = mdev;
        this.gwdLightGroup = lightGroup;
    }

    /**
     * Builds one entry per RF group of dev, marking the ones whose id is in groupIds. Returns null
     * when no device is set. The selection is cached per dev.sn in gwdLightGroup.rfGroupinfo, so
     * later binds for the same device reuse the cached list instead of msg.setValue. When
     * gwdLightGroup is null or no device is set, groupIds starts as a copy of msg.setValue.
     */
    private ArrayList<LightGroupInfo> refreshGroupInfos(LnkgConfigItemExport msg) {
        groupIds = msg.setValue != null ? new ArrayList<>(msg.setValue) : null;
        if (dev == null)
            return null;
        ArrayList<LightGroupInfo> lightGroupInfos = new ArrayList<>();
        // The gateway's group list for this device is used both to drop stale selected ids and to
        // build the entries.
        List<RFDevGroupInfo> groupInfos = RFDevGwInfo.getRFGroupInfos(dev, 1);
        if (gwdLightGroup != null) {
            // A cached list wins over msg.setValue, so a rebind keeps the user's earlier clicks.
            if (gwdLightGroup.rfGroupinfo.containsKey(dev.sn)) {
                groupIds = gwdLightGroup.rfGroupinfo.get(dev.sn);
            } else {
                groupIds = new ArrayList<>();
                if (msg.setValue != null){
                    // drop selected ids that no longer match an existing group
                    for (int i = 0; i < msg.setValue.size(); i++) {
                        int j = 0;
                        // Linear search for a group with this id; j ends at size when none
                        // matches. Example: setValue [3,7] and groups 3 and 5. Id 7 finds no match
                        // and is removed from msg.setValue itself, and i-- makes the loop recheck
                        // the element that slid into its slot.
                        while (j < groupInfos.size() && (msg.setValue.get(i).intValue() != groupInfos.get(j).group_id)){
                            j++;
                        }
                        if (j >= groupInfos.size()){
                            msg.setValue.remove(i);
                            i--;
                        }
                    }
                    // The filtered ids are copied, so groupIds and msg.setValue are separate lists
                    // here until setViewHolder reassigns msg.setValue.
                    groupIds.addAll(msg.setValue);
                }
                gwdLightGroup.rfGroupinfo.put(dev.sn, groupIds);
            }
        }
        for (RFDevGroupInfo groupInfo : groupInfos) {
            LightGroupInfo group = new LightGroupInfo();
            group.devGroupInfo = groupInfo;
            group.isSelect = false;
            // The int cast makes contains look up a boxed Integer, the form in which ids are
            // stored in groupIds.
            if (groupIds != null && groupIds.contains((int)groupInfo.group_id))
                group.isSelect = true;
            lightGroupInfos.add(group);
        }
        return lightGroupInfos;
    }

    @Override
    public void setViewHolder(Object groupMsg, final Context ctx, int index, int isShow, int model) {
        final LnkgConfigItemExport msg = (LnkgConfigItemExport) groupMsg;
        final ArrayList<LightGroupInfo> lightGroupInfos = refreshGroupInfos(msg);
        setCommHolderTitle(msg.title);
        setImvIsShow(isShow);
        // Pointing the item's value at groupIds lets the click handlers below change what the item
        // exports without any copying.
        msg.setValue = groupIds;
        // The width is reset to MATCH_PARENT on each bind because holders are reused and the
        // single-group branch narrows it.
        ViewGroup.LayoutParams layoutParams = mHorizontalListView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (dev == null) {
            rlAllSelect.setVisibility(View.GONE);
            llContainer.setVisibility(View.GONE);
            txvTips.setVisibility(View.VISIBLE);
            txvTips.setText(ctx.getString(R.string.linkage_rf_select));
        } else if (lightGroupInfos != null && lightGroupInfos.size() > 0) {
            // With one group the all-select row is hidden, and the list shrinks to its items'
            // width when that fits the screen. For example, a 200 px item on a 1080 px screen
            // gives a width of 200.
            if (lightGroupInfos.size() == 1) {
                rlAllSelect.setVisibility(View.GONE);
                llContainer.setVisibility(View.VISIBLE);
                txvTips.setVisibility(View.GONE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int itemWidth = ctx.getResources().getDimensionPixelSize(R.dimen.v3_welcome_toedage);
                if (lightGroupInfos.size() * (itemWidth) < screenWidth) {
                    layoutParams.width = lightGroupInfos.size() * itemWidth;
                }
                mHorizontalListView.setLayoutParams(layoutParams);
            } else {
                rlAllSelect.setVisibility(View.VISIBLE);
                llContainer.setVisibility(View.VISIBLE);
                txvTips.setVisibility(View.GONE);
                mHorizontalListView.setLayoutParams(layoutParams);
                // All-selected is judged by count only: the label offers unselect-all when
                // groupIds holds as many ids as there are groups.
                if (groupIds != null && groupIds.size() == lightGroupInfos.size()) {
                    imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                    txvAllSelect.setText(ctx.getString(R.string.dev_all_unselect));
                } else {
                    imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                    txvAllSelect.setText(ctx.getString(R.string.dev_all_select));
                }
                txvDevNum.setText(groupIds != null ? groupIds.size() + "" : 0 + "");
            }
        } else {
            //没有可选的组
            rlAllSelect.setVisibility(View.GONE);
            llContainer.setVisibility(View.GONE);
            txvTips.setVisibility(View.VISIBLE);
            txvTips.setText(ctx.getString(R.string.rf_no_group_info));
        }
        // The adapter is set even when lightGroupInfos is null; getCount then returns 0, so the
        // list is empty.
        final GroupListAdapter adapter = new GroupListAdapter(msg, lightGroupInfos);
        mHorizontalListView.setAdapter(adapter);
        // The handler captures this bind's lightGroupInfos and adapter, but reads groupIds through
        // the holder field.
        imvAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == groupIds) {
                    groupIds = new ArrayList<>();
                }
                // Toggle: a full selection is cleared, and anything else becomes all groups in
                // list order. Using clear() instead of a new list keeps msg.setValue and the cache
                // pointing at the edited list.
                if (groupIds.size() == lightGroupInfos.size()) {
                    groupIds.clear();
                    for (LightGroupInfo sub : lightGroupInfos)
                        sub.isSelect = false;
                } else {
                    groupIds.clear();
                    for (LightGroupInfo sub : lightGroupInfos) {
                        sub.isSelect = true;
                        groupIds.add(Integer.valueOf(sub.devGroupInfo.group_id));
                    }
                }
                if (groupIds != null && groupIds.size() == lightGroupInfos.size()) {
                    imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                    txvAllSelect.setText(ctx.getString(R.string.dev_all_unselect));
                } else {
                    imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                    txvAllSelect.setText(ctx.getString(R.string.dev_all_select));
                }
                txvDevNum.setText(groupIds != null ? groupIds.size() + "" : 0 + "");
                if (adapter != null) {
                    // Redraws the circles from the updated isSelect flags.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Pairs a gateway group with its on-screen selected flag; refreshGroupInfos rebuilds the flag
     * from groupIds on each bind.
     */
    class LightGroupInfo {
        public RFDevGroupInfo devGroupInfo;
        public boolean isSelect = false;
    }

    class GroupListAdapter extends BaseAdapter {
        private ArrayList<LightGroupInfo> lightGroupInfos;
        private LnkgConfigItemExport msg;
        /**
         * Holds this adapter so the anonymous click listener can call notifyDataSetChanged on it.
         */
        private GroupListAdapter groupListAdapter;

        public GroupListAdapter(LnkgConfigItemExport groupMsg, ArrayList<LightGroupInfo> lightGroupInfos) {
            this.lightGroupInfos = lightGroupInfos;
            this.msg = groupMsg;
            groupListAdapter = GroupListAdapter.this;
        }

        @Override
        public int getCount() {
            return lightGroupInfos != null ? lightGroupInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return lightGroupInfos != null ? lightGroupInfos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Rows are reused through the view tag, so the background and listener are set on
            // every call because a recycled row may have shown another group.
            ViewHodler holder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final LightGroupInfo lightGroupInfo = lightGroupInfos.get(position);
            if (convertView == null) {
                holder = new ViewHodler(inflater);
                convertView = holder.itemRoot;
                convertView.setTag(holder);
            } else {
                holder = (ViewHodler) convertView.getTag();
            }

            if (lightGroupInfo.isSelect) {
                holder.relDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
            } else {
                holder.relDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
            }

            holder.imvGroup.setBackgroundResource(R.drawable.img_rf_light_group_rgb);
            holder.txvName.setText(lightGroupInfo.devGroupInfo.name);
            holder.txvDesc.setVisibility(View.GONE);

            holder.relDev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag, then mirrors it into groupIds, the list shared with
                    // msg.setValue.
                    lightGroupInfo.isSelect = !lightGroupInfo.isSelect;
                    if (null == groupIds) {
                        groupIds = new ArrayList<>();
                    }
                    if (lightGroupInfo.isSelect) {
                        groupIds.add(Integer.valueOf(lightGroupInfo.devGroupInfo.group_id));
                    } else {
                        // Removes by the index found with indexOf, so the Integer id is not taken
                        // as a list position by remove(int).
                        groupIds.remove(groupIds.indexOf(Integer.valueOf(lightGroupInfo.devGroupInfo.group_id)));
                    }
                    if (groupIds.size() == lightGroupInfos.size()) {
                        imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                        txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_unselect));
                    } else {
                        imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                        txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_select));
                    }
                    txvDevNum.setText(groupIds == null ? 0 + "" : groupIds.size() + "");
                    // Calling through the saved reference redraws the tapped row's circle.
                    groupListAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Cached views of one group cell; the description line is always hidden.
         */
        class ViewHodler {
            private RelativeLayout relDev;
            private ImageView imvGroup;
            private TextView txvName;
            private TextView txvDesc;
            private View itemRoot;

            public ViewHodler(LayoutInflater inflater) {
                itemRoot = inflater.inflate(R.layout.layout_linkage_dev_select_item, null);
                relDev = (RelativeLayout) itemRoot.findViewById(R.id.rel_dev);
                imvGroup = (ImageView) itemRoot.findViewById(R.id.imv_if);
                txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
                txvDesc = (TextView) itemRoot.findViewById(R.id.txv_desc);
                txvDesc.setVisibility(View.GONE);
            }
        }
    }
}
