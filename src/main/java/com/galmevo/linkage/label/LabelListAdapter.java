/*
 * Lists a family's labels as rows for one device chosen with setCurrentSn: each row shows the
 * label name, how many devices it holds and a main-colour dot when the device's sn is in the
 * label, grey otherwise. Rows are bound from the base adapter's child lists and each row's slide
 * width is set to 0.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.List;

/**
 * Labels to pick for one device: each row shows the label and whether the device is in it.
 */
public class LabelListAdapter extends BaseSwipeAdapter<Object, LnkgLabelExport> {
    /**
     * Starts at 0; a new sn only shows in the dots once rows are bound again.
     */
    private long mCurrentSn = 0;

    public LabelListAdapter(Context context, List<LnkgLabelExport> list) {
        super(context, list);
    }

    public void setCurrentSn(long sn) {
        mCurrentSn = sn;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_label_tab_list, null);
            holder = new Holder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_label_name);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.txt_label_desc);
            holder.imgvSelect = (ImageView) convertView.findViewById(R.id.imgv_label_arrow);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Rows are read from child list 0 whatever groupPosition is.
        LnkgLabelExport label = mChildList.get(0).get(childPosition);
        holder.txtName.setText(label.name);
        // A label with a null member list counts 0 devices and is never shown as selected.
        int size = label.devMembers == null ? 0 : label.devMembers.size();
        holder.txtDesc.setText(String.valueOf(size));
        // contains boxes mCurrentSn to a Long, which matches list entries by value.
        boolean selected = label.devMembers != null && label.devMembers.contains(mCurrentSn);
        holder.imgvSelect.setImageResource(selected ? R.drawable.shape_circle_full_main_color
                : R.drawable.shape_circle_full_grey_color);
        // Slide width 0 is set on every bind, so a recycled row never keeps a width from an
        // earlier use.
        setSlideWidth(groupPosition, childPosition, 0);
        return convertView;
    }

    private static class Holder {
        TextView txtName;
        TextView txtDesc;
        ImageView imgvSelect;
    }
}
