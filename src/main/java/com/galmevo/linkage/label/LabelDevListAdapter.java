/*
 * Turns device items into rows of an expandable swipe list, where group and child rows inflate the
 * same layout and switch between browse and select behaviour according to mItemModel. getGroupView
 * and getChildView reuse a ViewHolder stored in the row's tag and show or hide the arrow, checkbox
 * and selected counter for the current mode. In browse modes they size the swipe buttons with
 * initSlideItemWidth, pass that width to setSlideWidth and then bind the button clicks with
 * setGroupSlideItemClick. In select modes, checkbox taps go to OnItemCheckListener, and
 * setItemModel redraws every row when the mode changes.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.R;

import java.util.List;

/**
 * 标签设备列表适配器，支持多种显示模式：标签设备列表、标签设备选择、联动设备选择、普通设备列表
 */
public class LabelDevListAdapter extends BaseSwipeAdapter<DevLabelItem, DevLabelItem>{

	/**
	 * Modes 0 and 3 render identically in this adapter, with arrows and swipe buttons and no
	 * checkbox, and modes 1 and 2 also render identically, with checkboxes and swiping disabled.
	 */
	public static final int  MODEL_LABEL_DEV_LIST 		= 0;
	public static final int  MODEL_LABEL_DEV_SELECT 	= 1;
	public static final int  MODEL_APPLI_DEV_SELECT 	= 2;
	public static final int  MODEL_COMM_DEV_LIST 		= 3;
	/** 当前列表模式 */
	private int mItemModel = 0;
	
	/***
	 * item选择监听
	 */
	interface OnItemCheckListener{
		/**
		 * 当item的选择框被选中
		 * @param groupPos 组索引
		 * @param childPos 子项索引
		 * @param check 选中状态
		 * @param isGroup true：被点击的是组；false：被点击的是子项
		 */
		void onCheck(int groupPos, int childPos, boolean check, boolean isGroup);
	}
	
	/**
	 * While this is null, checkbox taps in select modes still toggle the box visually but nothing
	 * is reported.
	 */
	private OnItemCheckListener mOnItemCheckListener = null;

	/**
	 * 设置item选择监听
	 */
	public void setOnItemCheckListener(OnItemCheckListener mOnItemCheckListener) {
		this.mOnItemCheckListener = mOnItemCheckListener;
	}
	
	/**
	 * 设置item显示模式
	 */
	public void setItemModel(int model) {
		// Ignores a repeat of the current mode and any value outside the four constants, so no
		// redraw happens for them; for example, setItemModel(5) leaves the mode unchanged.
		if (model == this.mItemModel
				|| (model != MODEL_LABEL_DEV_LIST
					&& model != MODEL_LABEL_DEV_SELECT
					&& model != MODEL_COMM_DEV_LIST
					&& model != MODEL_APPLI_DEV_SELECT)) {
			return;
		}
		this.mItemModel = model;
		// Redraws every row so the new mode's controls replace the old ones.
		notifyDataSetChanged();
	}
	
	public LabelDevListAdapter(Context context, List<DevLabelItem> groupList,
										List<List<DevLabelItem>> childList) {
		super(context, groupList, childList);
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
								View convertView, ViewGroup parent) {
		View outView;
		ViewHolder holder;
		// The placeholder view returned for hidden groups carries a String tag instead of a
		// ViewHolder, so it must be excluded here before the cast; when it comes back as
		// convertView, a fresh row is inflated instead.
		if (convertView != null
				&& !(convertView.getTag() instanceof String)) {
			outView = convertView;
			holder = (ViewHolder) outView.getTag();
		}
		else {
			outView = android.view.View.inflate(mContext, R.layout.item_label_dev_list, null);
			holder = new ViewHolder();
			holder.initView(mContext, outView, mSwipeListView);
			outView.setTag(holder);
		}
		// A recycled row may last have been bound as a child, so group-only and child-only parts
		// are reset explicitly: the expand icon is shown and the label icon is hidden.
		holder.imgVExpand.setVisibility(View.VISIBLE);
		holder.imgVLable.setVisibility(View.GONE);
		if (isExpanded) {
			holder.imgVExpand.setColorFilter(mContext.getResources().getColor(R.color.main_color));
		}
		else {
			holder.imgVExpand.setColorFilter(mContext.getResources().getColor(R.color.label_icon_color));
		}
		// The listener is rebound on every bind because it captures groupPosition, and a recycled
		// view may now stand for a different group.
		holder.imgVExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSwipeListView != null) {
					if (mSwipeListView.isGroupExpanded(groupPosition)) {
						mSwipeListView.collapseGroup(groupPosition);
					}
					else {
						mSwipeListView.expandGroup(groupPosition);
					}
				}
			}
		});
		holder.line.setVisibility(View.VISIBLE);
		
		holder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_group_bg);
		
		DevLabelItem item = mGroupList.get(groupPosition);
		// 不是子设备（非标签设备）且总设备数量不大于1的item显示为空白view（不显示）并默认展开
		if(!item.devIsChild && item.totalDevNum <= 1) {
			// The holder prepared above is discarded for this group, and a blank View is returned
			// in place of the header, so only its children appear.
			outView = new View(mContext);
			outView.setTag("EmptyView");
			if (mSwipeListView != null) {
				// Expanding during binding keeps the children of a hidden header visible, because
				// the user has no header to tap.
				mSwipeListView.expandGroup(groupPosition);
			}
		}
		else {
			holder.llRootView.setVisibility(View.VISIBLE);
			
			switch (mItemModel) {
				case MODEL_LABEL_DEV_LIST:
				case MODEL_COMM_DEV_LIST:
				{
					holder.chbState.setVisibility(View.GONE);
					holder.txtDevSeleted.setVisibility(View.GONE);

					// 设备是否能控制
					if (item.wuDev != null && item.wuDev.gotoGroupControlPage(null, item.devInfo, null)) {
						// The arrow follows the result of gotoGroupControlPage, which is called
						// with only devInfo and null for the other two arguments; INVISIBLE rather
						// than GONE keeps the arrow's space so the text column stays aligned.
						holder.imgVArrow.setVisibility(View.VISIBLE);
					} 
					else {
						holder.imgVArrow.setVisibility(View.INVISIBLE);
					}

					// 侧边栏显示功能
					int itemWidth = holder.initSlideItemWidth(mContext, item);
					// Child index -1 identifies the group row in setSlideWidth; a width of 0, as
					// in the select branch, disables swiping for the row.
					setSlideWidth(groupPosition, -1, itemWidth);
					// Clicks are bound only when at least one swipe button was sized; an offline
					// child device or a slide count of 0 gives width 0 and no bindings.
					if (itemWidth > 0) {
						holder.setGroupSlideItemClick(mGroupSwipeItemClickListener, item);					
					}
					break;
				}
				case MODEL_LABEL_DEV_SELECT:
				case MODEL_APPLI_DEV_SELECT:
				{
					holder.txtDevSeleted.setVisibility(View.VISIBLE);
					
					// 计算已勾选的数量
					int selectedNum = getSelectedDevNum(groupPosition);
					// 子项数量
					int childNum = getChildrenCount(groupPosition);
					
					// For example, 2 of 3 children checked shows "(2 / 3)".
					String showText = String.format("(%d / %d)", selectedNum, childNum);
					holder.txtDevSeleted.setText(showText);
					// This branch only ever sets the group flag to true; unchecking a child does
					// not clear it here. A group with no children counts 0 of 0 and is also marked
					// selected.
					if (selectedNum == childNum) {
						item.selected = true;
					}
					holder.chbState.setVisibility(View.VISIBLE);
					holder.chbState.setChecked(item.selected);
					holder.chbState.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mOnItemCheckListener != null && v instanceof CheckBox) {
								CheckBox chBox = (CheckBox) v;
								// A group tap passes 0 as the child index together with isGroup
								// true, so the listener has to test isGroup instead of relying on
								// childPos.
								mOnItemCheckListener.onCheck(groupPosition, 0,
										chBox.isChecked(), true);
							}
						}
					});
				
					holder.imgVArrow.setVisibility(View.GONE);
					
					// 禁用侧边栏显示
					setSlideWidth(groupPosition, -1, 0);
					break;
				}
			}
			
			holder.btnDevIcon.setColors(item.devIconColor, item.devIconColor);
			holder.btnDevIcon.setImageRid(item.devIcon);
			holder.txtDevName.setText(item.devName);
			// The description is computed on first bind and stored on the item, so later binds
			// reuse it without calling getDevGroupDesc again.
			if (TextUtils.isEmpty(item.devDesc)) {
				item.devDesc = item.getDevGroupDesc(mContext);
			}
			holder.txtDevDesc.setText(item.devDesc);
		}
        
		return outView;
	}

	/**
	 * 获取已选中的子项数量
	 */
	private int getSelectedDevNum(int groupPosition) {
		// A group index outside mChildList yields 0 rather than throwing.
		int selectedNum = 0;
		if (groupPosition >= 0 && groupPosition < mChildList.size()) {
			List<DevLabelItem> childList = mChildList.get(groupPosition);
			for (DevLabelItem devItem : childList) {
				if (devItem.selected) {
					selectedNum++;
				}
			}
		}
		return selectedNum;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
								View convertView, ViewGroup parent) {
		
		View outView;
		ViewHolder holder;
		if (convertView != null
				&& !(convertView.getTag() instanceof String)) {
			outView = convertView;
			holder = (ViewHolder) outView.getTag();
		}
		else {
			outView = android.view.View.inflate(mContext, R.layout.item_label_dev_list, null);
			holder = new ViewHolder();
			holder.initView(mContext, outView, mSwipeListView);
			outView.setTag(holder);
		}
		// A recycled row may have been a group header, so the expand icon and the selected counter
		// are hidden for children.
		holder.imgVExpand.setVisibility(View.GONE);
		
		holder.txtDevSeleted.setVisibility(View.GONE);
		
		holder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_child_bg);
		
		// 分割线缩进：最后一个子项不缩进
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
		if (isLastChild) {
			param.leftMargin = 0;
		}
		else {
			// The divider under every child except the last is indented 66 dp, and the last
			// child's divider runs full width to close off the group.
			param.leftMargin = ScreenUtil.dp2px(mContext, 66);
		}
		holder.line.setLayoutParams(param);
		holder.line.setVisibility(View.VISIBLE);
		
		final DevLabelItem item = mChildList.get(groupPosition).get(childPosition);
		
		// 设备状态
		switch (mItemModel) {
			case MODEL_LABEL_DEV_LIST:
			case MODEL_COMM_DEV_LIST:
			{
				holder.imgVArrow.setVisibility(View.VISIBLE);
				holder.chbState.setVisibility(View.GONE);
				
				// 侧边栏显示功能
				int itemWidth = holder.initSlideItemWidth(mContext, item);
				// The child's swipe width is stored under both group and child position, so each
				// child can expose a different number of buttons.
				setSlideWidth(groupPosition, childPosition, itemWidth);
				if(itemWidth > 0) {
					// Child rows share the group's binding routine but pass
					// mChildSwipeItemClickListener, so taps reach the child listener.
					holder.setGroupSlideItemClick(mChildSwipeItemClickListener, item);					
				}
				break;
			}
			case MODEL_LABEL_DEV_SELECT:
			case MODEL_APPLI_DEV_SELECT:
			{
				holder.imgVArrow.setVisibility(View.GONE);
				
				holder.chbState.setVisibility(View.VISIBLE);
				holder.chbState.setChecked(item.selected);
				holder.chbState.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemCheckListener != null && v instanceof CheckBox) {
							CheckBox chBox = (CheckBox) v;
							mOnItemCheckListener.onCheck(groupPosition, childPosition, 
									chBox.isChecked(), false);
						}
					}
				});
				
				break;
			}
		}
		
		// When a group has more than one child, each child shows a plain tinted ImageView; a lone
		// child uses the round BaseButton icon that group headers use.
		if (getChildrenCount(groupPosition) > 1) {
			holder.btnDevIcon.setVisibility(View.GONE);
			holder.imgVDevIcon.setVisibility(View.VISIBLE);
			holder.imgVDevIcon.setImageResource(item.devIcon);
			holder.imgVDevIcon.setColorFilter(item.devIconColor);
		}
		else {
			holder.imgVDevIcon.setVisibility(View.GONE);
			holder.btnDevIcon.setVisibility(View.VISIBLE);
			holder.btnDevIcon.setColors(item.devIconColor, item.devIconColor);
			holder.btnDevIcon.setImageRid(item.devIcon);
		}
		holder.txtDevName.setText(item.devName);
		// Unlike the group header, devDesc is shown as is here and is not filled in when empty.
		holder.txtDevDesc.setText(item.devDesc);
		if (item.devExistLabel) {
			holder.imgVLable.setVisibility(View.VISIBLE);
		}
		else {
			holder.imgVLable.setVisibility(View.GONE);
		}
		
		return outView;
	}
	
	/***
	 * item holder类
	 */
	static class ViewHolder {
		// item根view
		public LinearLayout llRootView = null;
		// 设备图标
		public BaseButton btnDevIcon = null;
		// 子设备图标
		public ImageView imgVDevIcon = null;
		// 设备名称
		public TextView txtDevName = null;
		// 已选择数量
		public TextView txtDevSeleted = null;
		// 标签图标
		public ImageView imgVLable = null;
		// 设备描述
		public TextView txtDevDesc = null;
		// 跳转箭头
		public ImageView imgVArrow = null;
		// 展开收缩控制
		public ImageView imgVExpand = null;
		// 选择框
		public CheckBox chbState = null;
		// 子设备分割线
		private View line = null;
		
		/**
		 * Three swipe button slots; clicks on slots 1, 2 and 3 report indexes 0, 1 and 2 together
		 * with the slot's trimmed label text.
		 */
		public LinearLayout slideLlContainer1 = null;
		public ImageView slideImgVItem1 = null;
		public TextView slideTxtItem1 = null;
		
		public LinearLayout slideLlContainer2 = null;
		public ImageView slideImgVItem2 = null;
		public TextView slideTxtItem2 = null;
		
		public LinearLayout slideLlContainer3 = null;
		public ImageView slideImgVItem3 = null;
		public TextView slideTxtItem3 = null;
		
		/***
		 * 初始化 item view
		 */
		public void initView(Context context, View rootView, SwipeListView listView) {
			llRootView = (LinearLayout)rootView.findViewById(R.id.ll_lable_item_root);
			btnDevIcon = (BaseButton)rootView.findViewById(R.id.img_label_device_icon);
			imgVDevIcon = (ImageView) rootView.findViewById(R.id.img_label_child_icon);
			imgVDevIcon.setVisibility(View.GONE);
			btnDevIcon.setColor(context.getResources().getColor(R.color.read_gray));
			// Setting width equal to height keeps the oval icon round, which assumes the layout
			// gives the button LinearLayout.LayoutParams with a fixed height.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)btnDevIcon.getLayoutParams();
			param.width = param.height;
			param.gravity = Gravity.CENTER;
			param.leftMargin = ScreenUtil.dp2px(context, 16);
			param.topMargin = ScreenUtil.dp2px(context, 10);
			param.bottomMargin = ScreenUtil.dp2px(context, 10);
			btnDevIcon.setLayoutParams(param);
			btnDevIcon.setShape(BaseButton.SHAPE_OVAL);
			btnDevIcon.setStyle(BaseButton.IMG_ONLY);
			btnDevIcon.setClickable(false);
			txtDevName = (TextView)rootView.findViewById(R.id.txt_label_device_name);
			txtDevSeleted = (TextView)rootView.findViewById(R.id.txt_label_device_selected);
			imgVLable = (ImageView)rootView.findViewById(R.id.imgv_label_exist);
			imgVLable.setColorFilter(context.getResources().getColor(R.color.label_icon_color));
			txtDevDesc = (TextView)rootView.findViewById(R.id.txt_label_device_desc);
			imgVArrow = (ImageView)rootView.findViewById(R.id.imgv_label_item_arrow);
			imgVArrow.setColorFilter(context.getResources().getColor(R.color.label_icon_color));
			imgVExpand = (ImageView)rootView.findViewById(R.id.imgv_lable_item_expand);
			chbState = (CheckBox)rootView.findViewById(R.id.chb_lable_item_state);
			line = rootView.findViewById(R.id.view_table_item_line);
			
			slideLlContainer1 = (LinearLayout)rootView.findViewById(R.id.slide_container_1);
			slideImgVItem1 = (ImageView)rootView.findViewById(R.id.slide_img1);
			slideTxtItem1 = (TextView)rootView.findViewById(R.id.slide_text1);
			
			slideLlContainer2 = (LinearLayout)rootView.findViewById(R.id.slide_container_2);
			slideImgVItem2 = (ImageView)rootView.findViewById(R.id.slide_img2);
			slideTxtItem2 = (TextView)rootView.findViewById(R.id.slide_text2);
			
			slideLlContainer3 = (LinearLayout)rootView.findViewById(R.id.slide_container_3);
			slideImgVItem3 = (ImageView)rootView.findViewById(R.id.slide_img3);
			slideTxtItem3 = (TextView)rootView.findViewById(R.id.slide_text3);

		}
		
		/**
		 * 设置侧边栏点击监听
		 */
		private void setGroupSlideItemClick(final BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> listener,
											final DevLabelItem item) {
			// Without a listener no slot gets a click handler, so the buttons can still be
			// revealed by swiping but do nothing when tapped.
			if (listener == null) {
				return;
			}
			
			int slideType = item.getSlideNum();
			// 没有侧滑按钮，直接return
			if(slideType == 0) {
				return;
			}
			
			// Follows the same slot rules as initSlideItemWidth: type 1 binds slot 1 only, type 2
			// binds slots 1 and 2, and type 3 also binds slot 3 when devIsChild is true; any other
			// value returns before slot 1 is bound.
			switch (slideType) {
			case 1:
				
				break;
			case 2:
				slideLlContainer2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = slideTxtItem2.getText().toString().trim();
						listener.onItemClick(item, 1, text);
					}
				});
				break;
			case 3:
				slideLlContainer2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = slideTxtItem2.getText().toString().trim();
						listener.onItemClick(item, 1, text);
					}
				});
				if (item.devIsChild) {
					slideLlContainer3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String text = slideTxtItem3.getText().toString().trim();
							listener.onItemClick(item, 2, text);
						}
					});
				}
				break;
			default:
				return;
			}
			
			slideLlContainer1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = slideTxtItem1.getText().toString().trim();
					listener.onItemClick(item, 0, text);
				}
			});
		}
		
		/***
		 * 初始化侧滑按钮宽度：70dp
		 */
		private int initSlideItemWidth(Context context, DevLabelItem item) {
			
			// Each visible swipe button is 70 dp wide, converted to pixels with ScreenUtil.dp2px.
			final int itemWidth = 70;
			
			final int ItemMargin = ScreenUtil.dp2px(context, itemWidth);
			
			int width = 0;
			
			// 设备不在线，不显示
			if(item.devIsChild && !item.isDevOnline()) {
				return 0;
			}
			
			int slideType = item.getSlideNum();
			// 没有侧滑按钮，直接return
			if(slideType == 0) {
				return 0;
			}
			
			LinearLayout.LayoutParams param;
			
			// The returned width is the sum of the sized slots; for example, if 70 dp converts to
			// 210 px, type 3 on a child device gives 210 + 210 + 210 = 630, and the same type on a
			// non-child device gives 420.
			switch (slideType) {
			case 1:
				break;
			case 2:
				param = (LinearLayout.LayoutParams)slideLlContainer2.getLayoutParams();
				param.width = ItemMargin;
				slideLlContainer2.setLayoutParams(param);
				
				slideLlContainer2.setBackgroundResource(item.getSlideSecordBg());
				slideImgVItem2.setImageResource(item.getSlideSecordIcon());
				slideImgVItem2.setColorFilter(item.getSlideSecordIconColor(context));
				slideTxtItem2.setText(item.getSlideSecordName(context));
				
				width += param.width;
				break;
			case 3:
				param = (LinearLayout.LayoutParams)slideLlContainer2.getLayoutParams();
				param.width = ItemMargin;
				slideLlContainer2.setLayoutParams(param);
				
				slideLlContainer2.setBackgroundResource(item.getSlideSecordBg());
				slideImgVItem2.setImageResource(item.getSlideSecordIcon());
				slideImgVItem2.setColorFilter(item.getSlideSecordIconColor(context));
				slideTxtItem2.setText(item.getSlideSecordName(context));
				
				width += param.width;
				
				if (item.devIsChild) {
					param = (LinearLayout.LayoutParams)slideLlContainer3.getLayoutParams();
					param.width = ItemMargin;
					slideLlContainer3.setLayoutParams(param);
					
					slideLlContainer3.setBackgroundResource(item.getSlideThirdBg());
					slideImgVItem3.setImageResource(item.getSlideThirdIcon());
					slideImgVItem3.setColorFilter(item.getSlideThirdIconColor(context));
					slideTxtItem3.setText(item.getSlideThirdName(context));
					
					width += param.width;
				}
				break;
			default:
				// An unknown slide type returns 0 without sizing any slot, which leaves swiping
				// disabled for the row.
				return width;
			}
			
			// Slot 1 is sized and filled last, but only for types 1 to 3, so it is present
			// whenever the row has any swipe buttons.
			param = (LinearLayout.LayoutParams)slideLlContainer1.getLayoutParams();
			param.width = ItemMargin;
			slideLlContainer1.setLayoutParams(param);
			
			slideLlContainer1.setBackgroundResource(item.getSlideFirstBg());
			slideImgVItem1.setImageResource(item.getSlideFirstIcon());
			slideImgVItem1.setColorFilter(item.getSlideFirstIconColor(context));
			slideTxtItem1.setText(item.getSlideFirstName(context));
				
			width += param.width;
			
			return width;
		}

	}
	
}
