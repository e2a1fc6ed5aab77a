/*
 * Binds device entries to the rows of a two-level swipeable list. Every group and child row uses
 * the same item layout through DevViewHolder, which fills the titles, icons, right-hand text and
 * arrow from a DevLabelItem. isShowEmptyGroup can swap a group header for a zero-size hidden
 * placeholder; the group is then expanded so only its children show, while a drawn header has its
 * group collapsed instead. For each row the holder lays out up to four swipe buttons, reports
 * their total width to the base adapter through setSlideWidth and wires them to the base adapter's
 * swipe listeners. Callers set the screen context with setFrom and register the right-icon and
 * right-text callbacks before rows are drawn, because the listeners are read while binding.
 */
package com.galmevo.deviceslist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.SlipItemData;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.BitSet;
import java.util.List;

public class DevListAdapter extends BaseSwipeAdapter<DevLabelItem, DevLabelItem> {


    /**
     * Callback for a tap on a row's right-hand description text; it receives only the tapped item,
     * not its position.
     */
    public interface OnItemRightTextClickListener {
        void onItemRightTextClick(DevLabelItem item);
    }

    /**
     * Callback for a tap on a row's right-hand icon; it receives the item and the position of the
     * group the row belongs to, which is the child's group position for child rows.
     */
    public interface OnItemRightImgClickListener {
        void onItemRightImgClick(DevLabelItem item, int groupPosition);
    }

    /**
     * Both listeners stay null until a setter is called; while a listener is null, binding
     * attaches no click handler for that part of the row.
     */
    private OnItemRightTextClickListener mRightTxtClickListener = null;
    private OnItemRightImgClickListener mRightImgClickListener = null;
    /**
     * Child-count limit used by isShowEmptyGroup: certain groups with fewer children than this, or
     * than twice this when the panel config flag is on, have their header hidden.
     */
    public static final int THRESHOLD_SHOW_GROUP = 3;

    /**
     * Values for setFrom that change which groups hide their header; fromWhere starts at 0, which
     * matches none of them.
     */
    public static final int FROM_DEV_LIST = 1;
    public static final int FROM_GW_BELONG = 2;
    public static final int FROM_SINGLE_LIST = 3;

    private int fromWhere = 0;

    /**
     * isHaveGWGroup only decides the inherited mIndexOffset, set to 1 when true and 0 when false;
     * the group and child lists go straight to the base adapter.
     */
    public DevListAdapter(Context context, boolean isHaveGWGroup, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList) {
        super(context, groupList, childList);
        if (isHaveGWGroup) {
            mIndexOffset = 1;
        } else {
            mIndexOffset = 0;
        }
    }

    public void setFrom(int from) {
        this.fromWhere = from;
    }

    public void setRightImgClickListener(OnItemRightImgClickListener listener) {
        this.mRightImgClickListener = listener;
    }

    public void setRightTextClickListener(OnItemRightTextClickListener listener) {
        this.mRightTxtClickListener = listener;
    }

    /**
     * 是否该group不显示
     */
    private boolean isShowEmptyGroup(DevLabelItem item, int groupPosition) {
        if (item.devType == 5) {
            return true;
        }
        if (fromWhere == FROM_SINGLE_LIST) {
            return true;
        }
        // The child limit for the enhanced group doubles when the panel flag is on. For example,
        // with 4 children the check is 4 < 6 and the header is hidden; with the flag off it is 4 <
        // 3, so the later checks decide.
        int wkPanelConf = 1;
        if (Config.IS_SUPPORT_WUKONG_PANEL){
            wkPanelConf = 2;
        }
        // wuDev can be null, so the enhanced-group check is skipped for such items instead of
        // dereferencing it.
        if (null != item.wuDev) {
            if (item.wuDev.getDevGroup() == WuGroup.GROUP_AIRPLUG_ENH && (getChildrenCount(groupPosition) < wkPanelConf * THRESHOLD_SHOW_GROUP)) {
                return true;
            }
        }

        if (fromWhere == FROM_GW_BELONG) {
            if (item.devType == 2) {
                return true;
            }
        }

        if (item.devType == 4) {
            return true;
        }

        // Example: a devType 1 group with 2 children gives 2 < 3 and is hidden, while the same
        // group with 3 children is drawn.
        if (getChildrenCount(groupPosition) < THRESHOLD_SHOW_GROUP) {
            if (item.devType == 1) {
                return true;
            }
            if (fromWhere == FROM_DEV_LIST) {
                if (item.devType == 0
                        || item.devType == 2) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        DevViewHolder holder = null;

        // A recycled view tagged with a String is an earlier empty placeholder with no holder, so
        // a fresh row is inflated rather than cast to DevViewHolder.
        if (null == view || view.getTag() instanceof String) {
            view = View.inflate(mContext, R.layout.item_list_new_dev, null);
            holder = new DevViewHolder(mContext, view);
            view.setTag(holder);
        } else {
            holder = (DevViewHolder) view.getTag();
        }

        AppStyleManager.setListItemClickSelectorStyle(mContext, holder.bar);

        // The hide decision is made per bind from the current child count, so a group can switch
        // between placeholder and header as its children change.
        final DevLabelItem devLabelItem = mGroupList.get(groupPosition);
        if (isShowEmptyGroup(devLabelItem, groupPosition)) {
            // The placeholder gets the "EmptyView" tag so the next bind that reuses it knows to
            // inflate a real row. Its 0x0 list layout params and GONE visibility make it take no
            // space.
            view = new View(mContext); // 保证id是默认的（-1）
            view.setTag("EmptyView");
            view.setLayoutParams(new AbsListView.LayoutParams(0, 0));
            view.setVisibility(View.GONE);
            // Expanding the group keeps its children visible even though the header is hidden. A
            // slide width of 0 with child index -1 marks the group row as having no swipe buttons.
            if (mSwipeListView != null) {
                mSwipeListView.expandGroup(groupPosition);
            }
            setSlideWidth(groupPosition, -1, 0);
            Log.Activity.e("zzzzzz create empty view,groupPosition = " + groupPosition);
        } else {
            // These parts are used only by child rows, so they are hidden for headers; a recycled
            // child row may have left them visible.
            holder.imgVLine1.setVisibility(View.GONE);
            holder.txtLine3.setVisibility(View.GONE);
            holder.imgvLabel.setVisibility(View.GONE);
            // 左边图标
            holder.imgIcon.setImageRid(devLabelItem.devBigIcon);
            // A zero devIconColor means no colour was set, so the icon falls back to the read_gray
            // resource colour.
            if (devLabelItem.devIconColor != 0) {
                holder.imgIcon.setColors(devLabelItem.devIconColor, devLabelItem.devIconColor);
            } else {
                holder.imgIcon.setColor(mContext.getResources().getColor(R.color.read_gray));
            }

            // 展示右边箭头btn
            if (devLabelItem.devRightArrowExist) {
                holder.imgVArrow.setVisibility(View.VISIBLE);
            } else {
                holder.imgVArrow.setVisibility(View.INVISIBLE);
            }

            // 展示右边图标
            if (devLabelItem.devRightIconRid != 0) {
                holder.imgVRight.setVisibility(View.VISIBLE);
                holder.imgVRight.setImageResource(devLabelItem.devRightIconRid);
                holder.imgVRight.setColorFilter(DevLabelItem.getRightImgColor(mContext, devLabelItem));
            } else {
                holder.imgVRight.setVisibility(View.GONE);
            }

            // 右边描述
            if (TextUtils.isEmpty(devLabelItem.devRightDesc)) {
                holder.txtRight.setVisibility(View.GONE);
            } else {
                holder.txtRight.setVisibility(View.VISIBLE);
                holder.txtRight.setText(devLabelItem.devRightDesc);
            }

            // 右边点击事件
            if (mRightImgClickListener != null && devLabelItem.devRightIconRid != 0) {
                holder.imgVRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRightImgClickListener.onItemRightImgClick(devLabelItem, groupPosition);
                    }
                });
            }
            // 右边点击事件
            if (mRightTxtClickListener != null && !TextUtils.isEmpty(devLabelItem.devRightDesc)) {
                holder.txtRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRightTxtClickListener.onItemRightTextClick(devLabelItem);
                    }
                });
            }

            // Each visible header collapses its group on every bind, the opposite of the
            // placeholder branch.
            if (mSwipeListView != null) {
                mSwipeListView.collapseGroup(groupPosition);
            }

            // The holder first lays out the swipe buttons and returns their total pixel width,
            // which the base adapter stores for this group row (child index -1). The click
            // handlers are then bound to those same buttons.
            setSlideWidth(groupPosition, -1, holder.initSlideItemWidth(mContext, devLabelItem));
            holder.setSlideItemClick(mGroupSwipeItemClickListener, devLabelItem);

            //主标题
            holder.txtLine1.setText(devLabelItem.devMainContent);
            holder.txtLine1.setTextColor(mContext.getResources().getColor(R.color.main_color));
            holder.vLine.setVisibility(View.VISIBLE);

            // The divider spans the full width under the first group and is indented 16dp under
            // every later group.
            RelativeLayout.LayoutParams lineparams = (RelativeLayout.LayoutParams) holder.vLine.getLayoutParams();
            if (groupPosition == 0) {
                lineparams.leftMargin = 0;
            } else {
                lineparams.leftMargin = ScreenUtil.dp2px(mContext, 16.0F);
            }

            // 副标题
            if (devLabelItem.devType == 0
                    || devLabelItem.devType == 3) {
                if(devLabelItem.isAlarm == 1||devLabelItem.isAlarm == 0) {
                    String line2 = mContext.getString(R.string.sys_dev_state_online)
                                        + " " + devLabelItem.onlineDevNum
                                        + "/" + devLabelItem.totalDevNum;
                    holder.txtLine2.setText(line2);
                } else {
                    if (!TextUtils.isEmpty(devLabelItem.devDescState)) {
                        holder.txtLine2.setText(devLabelItem.devDescState);
                    }
                }
            } else if (devLabelItem.devType == 1) {
                // devType 1 shows the total count directly followed by the unbound-count string,
                // e.g. "4" plus that text when totalDevNum is 4.
                String line2 = devLabelItem.totalDevNum + mContext.getString(R.string.f_list_unbind_num);
                holder.txtLine2.setText(line2);
            } else if (devLabelItem.devType == 2) {
                // Each "X" in the LAN-count string is replaced by the total count; replaceAll
                // takes a regex, but "X" has no special meaning there, so it matches literally.
                String line2 = mContext.getString(R.string.f_list_lan_num)
                        .replaceAll("X", "" + devLabelItem.totalDevNum);
                holder.txtLine2.setText(line2);
            }

            // When the subtitle is still empty after the branches above, the connecting string is
            // shown instead of a blank line.
            if (TextUtils.isEmpty(holder.txtLine2.getText().toString())) {
                holder.txtLine2.setText(mContext.getString(R.string.sys_connecting));
            }
            holder.txtLine2.setTextColor(devLabelItem.devDescStateColor);
        }
        return view;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        DevViewHolder holder = null;

        // The same recycling rule as for group rows applies: a placeholder view tagged with a
        // String cannot be reused as a child row.
        if (null == view || view.getTag() instanceof String) {
            view = View.inflate(mContext, R.layout.item_list_new_dev, null);
            holder = new DevViewHolder(mContext, view);
            view.setTag(holder);
        } else {
            holder = (DevViewHolder) view.getTag();
        }

        AppStyleManager.setListItemClickSelectorStyle(mContext, holder.bar);


        // The child is looked up by group then child index, so both positions must be within the
        // lists held by the base adapter.
        final DevLabelItem devLabelItem = mChildList.get(groupPosition).get(childPosition);

        holder.imgIcon.setImageRid(devLabelItem.devBigIcon);
        if (devLabelItem.devIconColor != 0) {
            holder.imgIcon.setColors(devLabelItem.devIconColor, devLabelItem.devIconColor);
        } else {
            holder.imgIcon.setColor(mContext.getResources().getColor(R.color.read_gray));
        }
        holder.imgVLine1.setVisibility(View.GONE);

        holder.txtLine1.setText(devLabelItem.devMainContent);
        // An empty devDescState falls back to the connecting string, the same fallback group
        // headers use.
        if (TextUtils.isEmpty(devLabelItem.devDescState)) {
            holder.txtLine2.setText(mContext.getString(R.string.sys_connecting));
        } else {
            holder.txtLine2.setText(devLabelItem.devDescState);
        }
        RelativeLayout.LayoutParams lineparams = (RelativeLayout.LayoutParams) holder.vLine.getLayoutParams();
        // Only the very first child of the first group has a full-width divider; every other child
        // is indented 16dp.
        if (groupPosition == 0 && childPosition == 0) {
            lineparams.leftMargin = 0;
        } else {
            lineparams.leftMargin = ScreenUtil.dp2px(mContext, 16.0F);
        }

        // The label marker appears only on items with devExistLabel and is tinted with
        // label_icon_color, overriding the black_20 tint the holder sets on creation.
        if (devLabelItem.devExistLabel) {
            holder.imgvLabel.setVisibility(View.VISIBLE);
            holder.imgvLabel.setColorFilter(mContext.getResources().getColor(R.color.label_icon_color));
        } else {
            holder.imgvLabel.setVisibility(View.GONE);
        }

        // The third line shows devRealTimeState and is removed from layout when that state is
        // empty.
        if (TextUtils.isEmpty(devLabelItem.devRealTimeState)) {
            holder.txtLine3.setVisibility(View.GONE);
        } else {
            holder.txtLine3.setVisibility(View.VISIBLE);
            holder.txtLine3.setText(devLabelItem.devRealTimeState);
        }

        // 展示右边图标
        if (devLabelItem.devRightIconRid != 0) {
            holder.imgVRight.setVisibility(View.VISIBLE);
            holder.imgVRight.setImageResource(devLabelItem.devRightIconRid);
            holder.imgVRight.setColorFilter(DevLabelItem.getRightImgColor(mContext, devLabelItem));
        } else {
            holder.imgVRight.setVisibility(View.GONE);
        }
        // 右边描述
        if (TextUtils.isEmpty(devLabelItem.devRightDesc)) {
            holder.txtRight.setVisibility(View.GONE);
        } else {
            holder.txtRight.setVisibility(View.VISIBLE);
            holder.txtRight.setText(devLabelItem.devRightDesc);
        }

        // 展示右边箭头
        if (devLabelItem.devRightArrowExist) {
            holder.imgVArrow.setVisibility(View.VISIBLE);
        } else {
            holder.imgVArrow.setVisibility(View.INVISIBLE);
        }

        // 滑动item
        setSlideWidth(groupPosition, childPosition, holder.initSlideItemWidth(mContext, devLabelItem));
        holder.setSlideItemClick(mChildSwipeItemClickListener, devLabelItem);

        // 右边点击事件
        if (mRightImgClickListener != null && devLabelItem.devRightIconRid != 0) {
            holder.imgVRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRightImgClickListener.onItemRightImgClick(devLabelItem, groupPosition);
                }
            });
        }
        // 右边点击事件
        if (mRightTxtClickListener != null && !TextUtils.isEmpty(devLabelItem.devRightDesc)) {
            holder.txtRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRightTxtClickListener.onItemRightTextClick(devLabelItem);
                }
            });
        }
        // The subtitle colour is set after all text is in place, and the same devDescStateColor is
        // used whatever text was chosen.
        holder.txtLine2.setTextColor(devLabelItem.devDescStateColor);

        return view;
    }

    /**
     * Caches the views of one inflated item_list_new_dev row so that binding does not look them up
     * again. The four slide container, image and text triples are the swipe buttons, filled left
     * to right.
     */
    static class DevViewHolder {

        public View bar = null;
        public View rootView = null;
        public View vLine = null;
        public BaseButton imgIcon = null;
        public BaseButton imgVLine1 = null;
        public TextView txtLine1 = null;
        public TextView txtLine2 = null;
        public TextView txtLine3 = null;
        public ImageView imgvLabel = null;
        public ImageView imgVRight = null;
        public TextView txtRight = null;
        public ImageView imgVArrow = null;
        public LinearLayout slideLlContainer1 = null;
        public ImageView slideImgVItem1 = null;
        public TextView slideTxtItem1 = null;
        public LinearLayout slideLlContainer2 = null;
        public ImageView slideImgVItem2 = null;
        public TextView slideTxtItem2 = null;
        public LinearLayout slideLlContainer3 = null;
        public ImageView slideImgVItem3 = null;
        public TextView slideTxtItem3 = null;
        public LinearLayout slideLlContainer4 = null;
        public ImageView slideImgVItem4 = null;
        public TextView slideTxtItem4 = null;


        /**
         * The icon is made square by copying its height into its width, gets fixed 16dp/10dp/10dp
         * margins, and is made non-clickable so taps reach the row.
         */
        public DevViewHolder(Context context, View rootView) {
            this.rootView = rootView;
            bar = this.rootView.findViewById(R.id.lin_list_new_bar);
            imgIcon = (BaseButton) this.rootView.findViewById(R.id.baseBtn_newlist_left_img);
            imgIcon.setColor(context.getResources().getColor(R.color.read_gray));
            RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
            iconParam.width = iconParam.height;//宽度等于高度
            iconParam.leftMargin = ScreenUtil.dp2px(context, 16.0F);
            iconParam.topMargin = ScreenUtil.dp2px(context, 10.0F);
            iconParam.bottomMargin = ScreenUtil.dp2px(context, 10.0F);
            imgIcon.setLayoutParams(iconParam);
            imgIcon.setShape(3);
            imgIcon.setStyle(2);
            imgIcon.setClickable(false);

            vLine = rootView.findViewById(R.id.v_new_dev_line);

            imgVLine1 = (BaseButton) this.rootView.findViewById(R.id.img_newlist_line1);
            txtLine1 = (TextView) this.rootView.findViewById(R.id.txt_newlist_line1);
            txtLine2 = (TextView) this.rootView.findViewById(R.id.txt_newlist_mid_line2);
            txtLine3 = (TextView) this.rootView.findViewById(R.id.txt_newlist_mid_line3);
            imgvLabel = (ImageView) this.rootView.findViewById(R.id.imgv_newlist_label_exist);
            imgVRight = (ImageView) this.rootView.findViewById(R.id.img_newlist_right);
            txtRight = (TextView) this.rootView.findViewById(R.id.txt_newlist_right);
            imgVArrow = (ImageView) this.rootView.findViewById(R.id.img_newlist_right_arrow);

            slideLlContainer1 = (LinearLayout) this.rootView.findViewById(R.id.slide_container_1);
            slideImgVItem1 = (ImageView) this.rootView.findViewById(R.id.slide_img1);
            slideTxtItem1 = (TextView) this.rootView.findViewById(R.id.slide_text1);
            slideLlContainer2 = (LinearLayout) this.rootView.findViewById(R.id.slide_container_2);
            slideImgVItem2 = (ImageView) this.rootView.findViewById(R.id.slide_img2);
            slideTxtItem2 = (TextView) this.rootView.findViewById(R.id.slide_text2);
            slideLlContainer3 = (LinearLayout) this.rootView.findViewById(R.id.slide_container_3);
            slideImgVItem3 = (ImageView) this.rootView.findViewById(R.id.slide_img3);
            slideTxtItem3 = (TextView) this.rootView.findViewById(R.id.slide_text3);
            slideLlContainer4 = (LinearLayout) this.rootView.findViewById(R.id.slide_container_4);
            slideImgVItem4 = (ImageView) this.rootView.findViewById(R.id.slide_img4);
            slideTxtItem4 = (TextView) this.rootView.findViewById(R.id.slide_text4);

            // The label marker starts tinted black_20; getChildView re-tints it when the marker is
            // shown.
            int colorLabel = context.getResources().getColor(R.color.black_20);
            imgvLabel.setColorFilter(colorLabel);
        }

        /**
         * Fills the swipe buttons for an item and returns their combined width in pixels, each
         * visible button being dp2px(70). Items of devType 1 or 2 get no buttons and width 0,
         * without touching the containers.
         */
        private int initSlideItemWidth(Context context, DevLabelItem item) {
            int width = 0;
            BitSet msg;
            if (item.devType == 2) {
                return width;
            }

            if (item.devType == 1) {
                return width;
            }


            // The device-type handler is resolved from devInfo through the shared callback; the
            // group branch below calls it without a null check, while the other branch checks for
            // null.
            WuDev mWuDev = ShareData.getDevTypeCallback().getDevTypeClass(item.devInfo);
            // Group items get exactly two buttons, for action pair 1 and 2 when devAttr is 2 or 3
            // and for pair 8 and 9 when devAttr is 1. Containers 3 and 4 are always hidden here,
            // and the returned width is twice dp2px(70) when a pair is chosen.
            if (item.groupType == 1) {
                int actionIdA = 0;
                int actionIdB = 0;
                if (item.devAttr == 2
                        || item.devAttr == 3) {
                    actionIdA = 1;
                    actionIdB = 2;
                } else if (item.devAttr == 1) {
                    actionIdA = 8;
                    actionIdB = 9;
                }

                slideLlContainer3.setVisibility(View.GONE);
                slideLlContainer4.setVisibility(View.GONE);
                if (actionIdA != 0 && actionIdB != 0) {
                    // The handler's SlipItemData for the action supplies the background resource,
                    // icon and label text; the icon is tinted white against that background.
                    SlipItemData slipData = mWuDev.getGroupSlipItemByAction(context, actionIdA);

                    LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) slideLlContainer1.getLayoutParams();
                    containerLp.width = ScreenUtil.dp2px(context, 70.0F);
                    slideLlContainer1.setLayoutParams(containerLp);
                    slideLlContainer1.setVisibility(View.VISIBLE);
                    slideLlContainer1.setBackgroundResource(slipData.mBgColor);
                    slideImgVItem1.setImageResource(slipData.mImgId);
                    slideImgVItem1.setColorFilter(Color.WHITE);
                    slideTxtItem1.setText(slipData.mDesc);
                    width += containerLp.width;


                    slipData = mWuDev.getGroupSlipItemByAction(context, actionIdB);
                    containerLp = (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
                    containerLp.width = ScreenUtil.dp2px(context, 70.0F);
                    slideLlContainer2.setLayoutParams(containerLp);
                    slideLlContainer2.setVisibility(View.VISIBLE);
                    slideLlContainer2.setBackgroundResource(slipData.mBgColor);
                    slideImgVItem2.setImageResource(slipData.mImgId);
                    slideImgVItem2.setColorFilter(Color.WHITE);
                    slideTxtItem2.setText(slipData.mDesc);
                    width += containerLp.width;
                }
            } else {
                if (mWuDev != null) {
                    // getSlideActions returns a bit set of action ids. Bits 16 down to 0 are
                    // collected high to low and then reversed into ascending order; for example
                    // bits {3, 7, 12} are collected as [12, 7, 3] and reversed to [3, 7, 12], so
                    // container 1 shows action 3.
                    msg = mWuDev.getSlideActions(item.devInfo);
                    int[] msgArray = new int[msg.cardinality()];

                    int j = 0;
                    for (int i = 16; i >= 0; i--) {
                        if (msg.get(i)) {
                            msgArray[j] = i;
                            j++;
                        }
                    }
                    // 反转
                    for (int i = 0; i < msgArray.length / 2; i++) {
                        int temp = msgArray[i];
                        msgArray[i] = msgArray[msgArray.length - 1 - i];
                        msgArray[msgArray.length - 1 - i] = temp;
                    }
                    // All four containers are hidden first so that buttons left over from a
                    // recycled row do not stay visible when this item has fewer actions.
                    slideLlContainer1.setVisibility(View.GONE);
                    slideLlContainer2.setVisibility(View.GONE);
                    slideLlContainer3.setVisibility(View.GONE);
                    slideLlContainer4.setVisibility(View.GONE);

                    int size = msgArray.length;
                    ImageView imgItem = null;
                    TextView txtItem = null;
                    LinearLayout slideLlContainer = null;
                    SlipItemData slideData;

                    // Position i in the sorted action list maps to container i+1. From the fifth
                    // action on no container is chosen, so that action is looked up but not shown
                    // and adds no width.
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            imgItem = slideImgVItem1;
                            txtItem = slideTxtItem1;
                            slideLlContainer = slideLlContainer1;
                        } else if (i == 1) {
                            imgItem = slideImgVItem2;
                            txtItem = slideTxtItem2;
                            slideLlContainer = slideLlContainer2;
                        } else if (i == 2) {
                            imgItem = slideImgVItem3;
                            txtItem = slideTxtItem3;
                            slideLlContainer = slideLlContainer3;
                        } else if (i == 3) {
                            imgItem = slideImgVItem4;
                            txtItem = slideTxtItem4;
                            slideLlContainer = slideLlContainer4;
                        } else {
                            imgItem = null;
                            txtItem = null;
                            slideLlContainer = null;
                        }

                        slideData = mWuDev.getSlipItemByAction(context, item.devInfo, msgArray[i]);
                        // An action whose SlipItemData is null is skipped, so its container stays
                        // hidden and the next action still goes into the next container, not this
                        // one.
                        if (slideData != null && slideLlContainer != null) {
                            LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) slideLlContainer.getLayoutParams();
                            containerLp.width = ScreenUtil.dp2px(context, 70.0F);
                            slideLlContainer.setLayoutParams(containerLp);
                            slideLlContainer.setBackgroundResource(slideData.mBgColor);
                            imgItem.setImageResource(slideData.mImgId);
                            imgItem.setColorFilter(Color.WHITE);
                            txtItem.setText(slideData.mDesc);
                            txtItem.setTextColor(Color.WHITE);
                            slideLlContainer.setVisibility(View.VISIBLE);
                            // Example: three actions with SlipItemData give a returned width of
                            // three times dp2px(70).
                            width += containerLp.width;
                        }
                    }
                }
            }

            return width;
        }


        /**
         * Attaches click handlers to the swipe containers filled by initSlideItemWidth, passing
         * the item, the button position and the button's trimmed label. It must use the same
         * action order so that position i matches container i+1.
         */
        private void setSlideItemClick(final BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> listener, final DevLabelItem item) {
            // With no listener, or for devType 1 or 2, which get no buttons, no handlers are
            // attached.
            if (listener == null) {
                return;
            }

            if (item.devType == 1) {
                return;
            }
            if (item.devType == 2) {
                return;
            }
            // Group items report positions 0 and 1 for their two buttons; the label is read when
            // the tap happens, not when the handler is bound.
            if (item.groupType == 1) {
                slideLlContainer1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tag = slideTxtItem1.getText().toString().trim();
                        listener.onItemClick(
                                item,
                                0, tag);

                    }
                });

                slideLlContainer2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tag = slideTxtItem2.getText().toString().trim();
                        listener.onItemClick(item, 1, tag);
                    }
                });

            } else {
                WuDev mWuDev = ShareData.getDevTypeCallback().getDevTypeClass(item.devInfo);
                if (mWuDev != null) {
                    // The action list is rebuilt here in the same ascending order as in
                    // initSlideItemWidth, so the positions match the containers that were filled.
                    BitSet msg = mWuDev.getSlideActions(item.devInfo);
                    int[] msgArray = new int[msg.cardinality()];
                    int j = 0;
                    for (int i = 16; i >= 0; i--) {
                        if (msg.get(i)) {
                            msgArray[j] = i;
                            j++;
                        }
                    }
                    // 反转
                    for (int i = 0; i < msgArray.length / 2; i++) {
                        int temp = msgArray[i];
                        msgArray[i] = msgArray[msgArray.length - 1 - i];
                        msgArray[msgArray.length - 1 - i] = temp;
                    }

                    LinearLayout llContainer = null;
                    TextView txtItem = null;
                    int size = msgArray.length;
                    int position = 0;

                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            llContainer = slideLlContainer1;
                            txtItem = slideTxtItem1;
                            position = 0;
                        } else if (i == 1) {
                            llContainer = slideLlContainer2;
                            txtItem = slideTxtItem2;
                            position = 1;
                        } else if (i == 2) {
                            llContainer = slideLlContainer3;
                            txtItem = slideTxtItem3;
                            position = 2;
                        } else if (i == 3) {
                            llContainer = slideLlContainer4;
                            txtItem = slideTxtItem4;
                            position = 3;
                        }

                        // Final copies of the position and text view are needed for the anonymous
                        // listener to capture this iteration's values.
                        final int itemPos = position;
                        final TextView textView = txtItem;
                        llContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                android.util.Log.e("5100", "HANDLER_WAHT_QRCODE jsonMsg: ");

                                // The tag passed to the listener is the button's visible label
                                // with whitespace trimmed, read at tap time.
                                String tag = textView.getText().toString().trim();

                                listener.onItemClick(item, itemPos, tag);
                            }
                        });

                    }
                }

            }
        }
    }

}
