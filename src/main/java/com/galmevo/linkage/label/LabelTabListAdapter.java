/*
 * Binds each label to a row showing its name, a per-label background and icon, and an "open /
 * total" device count. Rows are recycled through ViewHolder: initView looks up and sizes the views
 * once per inflated row, and every bind resets the icon and, for labels that are not the default,
 * the slide-button listeners. Default labels get a slide width of 0. Other labels get 140 dp,
 * which fits two 70 dp buttons. A tap on a slide button reports the label, the button index and
 * the button's trimmed caption to the listener, which uses the caption as the operation name.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.List;

public class LabelTabListAdapter extends BaseSwipeAdapter<Object, LnkgLabelExport> {


    public LabelTabListAdapter(Context context, List<LnkgLabelExport> mList) {
        super(context, mList);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean paramBoolean, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_label_tab_list, null);
            holder = new ViewHolder();
            holder.initView(mContext, convertView, mSwipeListView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Data is read from the first group only, and childPosition indexes into it.
        final LnkgLabelExport label = mChildList.get(0).get(childPosition);

        holder.txtName.setText(label.name);
        holder.rlContent.setBackgroundResource(LabelHelper.getInstance().getLabelItemDrawableId(label));
        holder.setItemIcon(mContext, label);
        // 设置标签上的设备状态
        int devOpenNum = LabelHelper.getInstance().getDevOpenNum(label.devMembers);
        holder.txtDesc.setText(devOpenNum + " / " + label.devMembers.size());

        if (label.isDefaultLabel()) {
            // 默认标签侧滑前都不显示，也不支持侧滑
            setSlideWidth(groupPosition, childPosition, 0);
        }else {
            // 70 * 2 dp covers both slide buttons, each sized to 70 dp in initView.
            setSlideWidth(groupPosition, childPosition, ScreenUtil.dp2px(mContext, 70 * 2));
            // Listeners are reattached on every bind so a recycled row's buttons act on the label
            // now shown.
            holder.setSlideItemListener(mChildSwipeItemClickListener, label);
        }

        return convertView;
    }

    static class ViewHolder {
        // content
        public RelativeLayout rlContent = null;
        public ImageView imgVIcon = null;
        public TextView txtName = null;
        public TextView txtDesc = null;
        private ImageView imgvArrow = null;

        // slid menu 1
        public RelativeLayout slideLlContainer1 = null;
        public ImageView slideImgVItem1 = null;
        public TextView slideTxtItem1 = null;

        // slid menu 2
        public RelativeLayout slideLlContainer2 = null;
        public ImageView slideImgVItem2 = null;
        public TextView slideTxtItem2 = null;

        /**
         * appliType values 1 to 4 select dedicated icons, and any other value falls back to the
         * generic label icon. The SRC_IN tint then recolours the icon to white_15 while keeping
         * its shape from the alpha channel.
         */
        public void setItemIcon(Context context,LnkgLabelExport label) {
            switch (label.appliType) {
                case 1:
                        imgVIcon.setImageResource(R.drawable.label_icon_defence);//布撤防图标
                     break;
                case 2:
                    imgVIcon.setImageResource(R.drawable.label_icon_temp);
                    break;
                case 3:
                        imgVIcon.setImageResource(R.drawable.label_icon_light);
                    break;
                case 4:
                      imgVIcon.setImageResource(R.drawable.label_icon_other);//其他
                      break;
                default:
                    imgVIcon.setImageResource(R.drawable.label_item_icon);
                }
            imgVIcon.setColorFilter(context.getResources().getColor(R.color.white_15), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Runs once per newly inflated row, and the looked-up views are then reused through the
         * tag.
         */
        public void initView(Context context, View convertView, SwipeListView swipeListView) {
            // content
            rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_label_content);
            imgVIcon = (ImageView) convertView.findViewById(R.id.img_label_icon);
            txtName = (TextView) convertView.findViewById(R.id.txt_label_name);
            txtDesc = (TextView) convertView.findViewById(R.id.txt_label_desc);
            imgvArrow = (ImageView) convertView.findViewById(R.id.imgv_label_arrow);
            imgvArrow.setColorFilter(context.getResources().getColor(R.color.label_item_arrow));

            // slide item menu 1
            slideLlContainer1 = (RelativeLayout) convertView.findViewById(R.id.slide_container_1);
            slideImgVItem1 = (ImageView) convertView.findViewById(R.id.slide_img1);
            slideImgVItem1.setColorFilter(context.getResources().getColor(R.color.white));
            slideTxtItem1 = (TextView) convertView.findViewById(R.id.slide_text1);

            slideLlContainer2 = (RelativeLayout) convertView.findViewById(R.id.slide_container_2);
            slideImgVItem2 = (ImageView) convertView.findViewById(R.id.slide_img2);
            slideImgVItem2.setColorFilter(context.getResources().getColor(R.color.white));
            slideTxtItem2 = (TextView) convertView.findViewById(R.id.slide_text2);

            // The casts require the slide containers to sit in a LinearLayout. Both widths are
            // fixed at 70 dp, which matches the 140 dp slide width set for labels that are not the
            // default.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) slideLlContainer1.getLayoutParams();
            llp.width = ScreenUtil.dp2px(context, 70);
            slideLlContainer1.setLayoutParams(llp);

            LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
            llp2.width = ScreenUtil.dp2px(context, 70);
            slideLlContainer2.setLayoutParams(llp2);

        }

        private void setSlideItemListener(final BaseSwipeAdapter.OnSwipeItemClickListener<LnkgLabelExport> listener, final LnkgLabelExport slideItem) {
            // With no listener, the slide buttons are left without click handlers.
            if (listener == null) {
                return;
            }

            slideLlContainer1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The caption text, trimmed, is the operation key that LabelTabListActivity
                    // compares with its string resources.
                    String operate = slideTxtItem1.getText().toString().trim();
                    // Index 0 marks the first button, and the second button reports 1.
                    listener.onItemClick(slideItem, 0, operate);
                }
            });

            slideLlContainer2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String operate = slideTxtItem2.getText().toString().trim();
                    listener.onItemClick(slideItem, 1, operate);
                }
            });
        }

    }
}
