/*
 * Feeds an AnimatedExpandableListView in which each group is a device slot and each child is a
 * configuration item. refreshData swaps in four lists indexed by group position: group info,
 * candidate devices, config items and per-row light-group state. Group rows show the device icon
 * and a filled or grey circle for whether anything is chosen, and a tap starts SelectDevActivity
 * for a result and records the group's export in a static field of SetModulesTrigerActivity. Child
 * rows pick a holder subclass from the item's UI type, bind it, and show a bottom divider only
 * under the last child.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	private ArrayList<GroupInfo> groupData;
	/**
	 * Candidate devices per group; it decides whether the group row can be tapped and supplies the
	 * device matched for light-group rows.
	 */
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	/**
	 * Config items per group; this list, not devChildeData, sets the child count and the child row
	 * types.
	 */
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
	/**
	 * Light-group state for child rows, matched by group and child position and created on demand
	 * in getRealChildView.
	 */
	private ArrayList<RfGwdLightGroup> rfGwdLightGroups;
	private BitmapUtils bitmapUtil;
	private ListItemAdapter adapter;
	/**
	 * Passed to SelectDevActivity under the key "is_if_dev".
	 */
	private boolean isIfDev;

	public ListItemAdapter(ArrayList<GroupInfo> groupData,
			ArrayList<ArrayList<DevChildInfo>> devChildeData,
			ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData, ArrayList<RfGwdLightGroup> rfGwdLightGroups, boolean isIfDev) {
		refreshData(groupData, devChildeData, extraChildData,rfGwdLightGroups);
		this.adapter = this;
		this.isIfDev = isIfDev;
	}

	/**
	 * Replaces the references only and does not notify the list view, so the caller must do that.
	 */
	public void refreshData(ArrayList<GroupInfo> groupData,
			ArrayList<ArrayList<DevChildInfo>> devChildeData,
			ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData, ArrayList<RfGwdLightGroup> rfGwdLightGroups) {
		this.groupData = groupData;
		this.devChildeData = devChildeData;
		this.extraChildData = extraChildData;
		this.rfGwdLightGroups = rfGwdLightGroups;
	}

	@Override
	public int getGroupCount() {
		return (groupData != null) ? groupData.size() : 0;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Throws if extraChildData is null or shorter than the group count; an inner null list
		// counts as zero children.
		List<?> list = extraChildData.get(groupPosition);
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Null when there is no group list or it is empty.
		return (groupData != null) ? ((groupData.size() > 0) ? groupData
				.get(groupPosition) : null) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<?> list = extraChildData.get(groupPosition);
		return (list != null) ? ((list.size() > 0) ? list.get(childPosition)
				: null) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions, and hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int cildPosition) {
		return cildPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		LayoutInflater infalter = LayoutInflater.from(parent.getContext());
		final GroupInfo groupInfo = groupData.get(groupPosition);
		final GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder(infalter);
			convertView = holder.itemRoot;
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// With no candidate devices the tappable container is hidden, so there is nothing to
		// select.
		if(devChildeData.get(groupPosition).size()==0){
			//该设备没有对应的设备
			holder.llContainer.setVisibility(View.GONE);
		}else{
			holder.llContainer.setVisibility(View.VISIBLE);
		}
		
		// Filled circle when the export has at least one selected device serial or at least one
		// group entry; for example, no serials and one group entry still gives the filled circle,
		// while a null export gives grey.
		if(groupInfo.linExport != null && (groupInfo.linExport.selectDevcieSn != null && groupInfo.linExport.selectDevcieSn.size() > 0 || 
				groupInfo.linExport.group != null && groupInfo.linExport.group.size() > 0))
		{
			holder.imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);;
		}
		else
		{
			holder.imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
		}
		
		// Loads the group's image path into the icon through the shared BitmapUtils instance.
		bitmapUtil = BitmapUtils.getInstance(parent.getContext());
		bitmapUtil.display(holder.imvDevIcon, groupInfo.imgPath);
		// The listener is rebuilt on each bind so it captures this position's group info, not that
		// of the row's previous group.
		holder.llContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bun = new Bundle();
				bun.putString("img_path", groupInfo.imgPath);
				bun.putBoolean("is_if_dev", isIfDev);
				// The cast below needs the list's context to be an Activity.
				intent.setClass(parent.getContext(), SelectDevActivity.class);
				intent.putExtras(bun);
				((Activity)parent.getContext()).startActivityForResult(intent, 0);
				//记录选中的设备
				SetModulesTrigerActivity.lnkgModuleConfigExport = groupInfo.linExport;
			}
		});
		return convertView;
	}

	@Override
	public int getRealChildType(int groupPosition, int childPosition) {
		// The parent's result is ignored; the type comes only from the config item.
		super.getRealChildType(groupPosition, childPosition);
		// Any position out of range, or a null list or item, gives type 0.
		if ((extraChildData == null) || (extraChildData.size() <= groupPosition)) {
			return 0;
		}
		List<LnkgConfigItemExport> list = extraChildData.get(groupPosition);
		if ((list == null) || (list.size() <= childPosition)) {
			return 0;
		}
		LnkgConfigItemExport export = list.get(childPosition);
		if (export == null) {
			return 0;
		}
		return export.getUiType();
	}

	@Override
	public int getRealChildTypeCount() {
		// The count equals the ordinal of VIEW_MAX, so every enum value before VIEW_MAX is a
		// usable type.
		return ViewType.VIEW_MAX.ordinal();
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater infalter = LayoutInflater.from(parent.getContext());
		List<LnkgConfigItemExport> listChildDatas = null;
		LnkgConfigItemExport configItemExport = null;
		// configItemExport stays null when the position is out of range, and it reaches
		// setViewHolder as null.
		if ((extraChildData == null) || (extraChildData.size() <= groupPosition)) {
		} else {
			listChildDatas = extraChildData.get(groupPosition);
			if ((listChildDatas != null) && (listChildDatas.size() > childPosition)) {
				configItemExport = listChildDatas.get(childPosition);
			}
		}
		int type = getRealChildType(groupPosition, childPosition);
		ViewType viewType = ViewType.VIEW_TYPE_NONE;
		// The type becomes an enum value only when checkUiID accepts it; otherwise the row uses
		// VIEW_TYPE_NONE.
		if (ViewType.checkUiID(type)) {
			viewType = ViewType.values()[type];
		}
		// Returns the holder for this row and view type; when convertView is null, its root
		// becomes the row and is tagged for reuse.
		CommViewHolder holdernew = ViewHolder.getViewHolder(convertView, infalter, viewType);
		if (convertView == null) {
			convertView = holdernew.itemRoot;
			convertView.setTag(holdernew);
		}
		
		// Light-group rows look up their state by group and child position (the last match wins).
		// When none is found, a new entry is added to the list so later binds of the same row
		// reuse it.
		if (holdernew instanceof ViewHolderLightGroup) {
			DevInfo selectDevInfo = null;
			RfGwdLightGroup selectRfGwdLightGroup = null;
			// A null list is replaced with a new one held by this adapter.
			if (rfGwdLightGroups == null) {
				rfGwdLightGroups = new ArrayList<RfGwdLightGroup>();
			}else{
				for (RfGwdLightGroup rfGwdLightGroup : rfGwdLightGroups) {
					if (rfGwdLightGroup.groupPosition==groupPosition && rfGwdLightGroup.childPosition == childPosition) {
						selectRfGwdLightGroup = rfGwdLightGroup;
					}
				}
			}
			// The selected device is the candidate whose serial equals the first selected serial
			// of the group's export; it stays null when nothing is selected.
			if (groupData.get(groupPosition) != null && groupData.get(groupPosition).linExport != null && groupData.get(groupPosition).linExport.selectDevcieSn != null && groupData.get(groupPosition).linExport.selectDevcieSn.size()>0) {
				List<DevChildInfo> devChildInfos = devChildeData.get(groupPosition);
				for (DevChildInfo devChildInfo : devChildInfos) {
					if (devChildInfo != null  && devChildInfo.devInfo != null && devChildInfo.devInfo.sn == groupData.get(groupPosition).linExport.selectDevcieSn.get(0)) {
						selectDevInfo = devChildInfo.devInfo;
					}
				}
			}
			if (selectRfGwdLightGroup == null) {
				selectRfGwdLightGroup = new RfGwdLightGroup();
				selectRfGwdLightGroup.groupPosition = groupPosition;
				selectRfGwdLightGroup.childPosition = childPosition;
				selectRfGwdLightGroup.rfGroupinfo = new HashMap<>();
				rfGwdLightGroups.add(selectRfGwdLightGroup);
			}
			ViewHolderLightGroup viewHolderLightGroup = (ViewHolderLightGroup) holdernew;
			viewHolderLightGroup.setSelectDev(selectDevInfo, selectRfGwdLightGroup);
		}
		
		if (viewType == ViewType.VIEW_TYPE_DHX) {
			byte maxGroupNum = 0;
			List<DevChildInfo> devChildInfos = devChildeData.get(groupPosition);
			for (DevChildInfo devChildInfo : devChildInfos) {
				if (devChildInfo != null && devChildInfo.devInfo != null) {
					Slave stab = (Slave) UserManager.getObjByHandle(devChildInfo.devInfo.handle, false);
					if (stab != null && stab.rfdev != null && stab.rfdev.dev_priv_data instanceof RFSwitchStat) {
						RFSwitchStat rfSwitchStat = (RFSwitchStat) stab.rfdev.dev_priv_data;
						if (rfSwitchStat != null && rfSwitchStat.group_num > maxGroupNum) {
							maxGroupNum = rfSwitchStat.group_num;
						}
					}
				}
			}
		}
		holdernew.setViewHolder(configItemExport, parent.getContext(), groupPosition, childPosition, 3);
		// The divider shows only under the last config item; for example, with three items it
		// shows at childPosition 2.
		if(listChildDatas != null && listChildDatas.size() == childPosition + 1) {
			holdernew.setBottomIsShow(true);
		} else {
			holdernew.setBottomIsShow(false);
		}
		// Only the first child row can hide its arrow, and only when isShowDownImg returns false.
		if (childPosition == 0) {
			if (!isShowDownImg(groupPosition)) {
				holdernew.imvDown.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private boolean isShowDownImg(int groupPosition) {
		// True when data is missing, the position is out of range, the group has no export, or the
		// export is a real device; false only for an export that is not a real device.
		if (groupData == null || groupData.size() == 0 || groupPosition >= groupData.size() || groupData.get(groupPosition).linExport == null ||groupData.get(groupPosition).linExport.isRealDevice()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the group row's views; the row is inflated with no parent, and the adapter stores this
	 * holder as its tag.
	 */
	class GroupHolder {
		public View itemRoot;
		private RelativeLayout llContainer;
		public ImageView imvAllSelect;
		public ImageView imvDevIcon;

		public GroupHolder(LayoutInflater infalter) {
			itemRoot = infalter.inflate(
					R.layout.list_group_style_linkage_show_dev, null);
			llContainer = (RelativeLayout) itemRoot
					.findViewById(R.id.ll_edit_list_container);
			imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_dev);
			imvDevIcon = (ImageView) itemRoot.findViewById(R.id.imv_dev_icon);
		}
	}
	
}
