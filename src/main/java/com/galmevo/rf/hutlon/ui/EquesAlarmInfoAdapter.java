/*
 * Adapter that shows a list of alarm records as rows with a device name, time, thumbnail,
 * alarm-type badge, scan mark, optional check area and a delete button. setData supplies the list,
 * the setters switch check-area display and the remove callback, and getView binds one record into
 * a recycled row through a ViewHolder. A tap on a row's delete button is passed to the
 * OnRemoveListener with that row's position. Thumbnails are loaded with Glide, either from a URL
 * or from a local path.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.eques.entity.EquesAlarmInfo;
import com.galmevo.airplug.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EquesAlarmInfoAdapter extends BaseAdapter {
    /**
     * Holds the list given to setData, not a copy; getView reads it by position.
     */
    List<EquesAlarmInfo> equesAlarmInfoList;
    private LayoutInflater layoutInflr;
    private boolean isCheckRl;
    private int itemtype = 1;

    public int getItemtype() {
        return itemtype;
    }

    Context context;
    boolean isCheckAll = false;

    public void setCheckAll(boolean checkAll) {
        isCheckAll = checkAll;
    }

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    public EquesAlarmInfoAdapter(Context context) {
        this.context = context;
        layoutInflr = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Optional; while it is null, taps on the delete button do nothing.
     */
    private OnRemoveListener mRemoveListener;

    public void setRemoveListener(OnRemoveListener mRemoveListener) {
        this.mRemoveListener = mRemoveListener;
    }

    public void setData(List<EquesAlarmInfo> equesAlarmInfoList) {
        this.equesAlarmInfoList = null;
        this.equesAlarmInfoList = equesAlarmInfoList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for rows before setData
        // supplies data.
        return null != equesAlarmInfoList ? equesAlarmInfoList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null and 0 for every position; rows are bound straight from the list in getView.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setCheckRl(boolean b) {
        isCheckRl = b;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up once and stored in the tag;
        // recycled rows reuse that holder and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_eques_alarminfo, null);
            holder.printScreenImageIv = (ImageView) convertView.findViewById(R.id.eques_alarminfo_printscreen_iv);
            holder.devName = (TextView) convertView.findViewById(R.id.eques_alarminfo_devname_tv);
            holder.ringTime = (TextView) convertView.findViewById(R.id.eques_alarminfo_time_tv);
            holder.mDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            holder.alarmTypeMore = (ImageView) convertView.findViewById(R.id.alarm_Type_More);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.eques_alarm_info_lay);
            holder.isScanIv = (ImageView) convertView.findViewById(R.id.eques_alarminfo_isscan_iv);
            holder.checkRl = (RelativeLayout) convertView.findViewById(R.id.eques_alarminfo_check_rl);
            holder.checkMark = (ImageView) convertView.findViewById(R.id.eques_alarminfo_check_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EquesAlarmInfo info = equesAlarmInfoList.get(position);
        // A null or empty device name falls back to the generic intelligent-detection label.
        if (info.getDevName() == null || info.getDevName().equals("")) {
            holder.devName.setText(R.string.htl_eques_intelligent_detection);
        } else {
            holder.devName.setText(info.getDevName());
        }
        holder.ringTime.setText(info.getDate());

        //判断是否多选中
        if (info.getDui()) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        //判断是否显示选择框
        if (isCheckRl) {
            holder.checkRl.setVisibility(View.VISIBLE);
        } else {
            holder.checkRl.setVisibility(View.GONE);
        }

        //判断报警类型返回多图或视频状态
        alarmTypeResult(holder, info.getType());

        //isScan为1时显示标记
        if (info.getIsScan().equals("1")) {
            holder.isScanIv.setVisibility(View.VISIBLE);
        } else {
            holder.isScanIv.setVisibility(View.GONE);
        }

        // The listener is set again on each bind so the captured position matches the item now
        // shown in a recycled row.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                    mRemoveListener.onRemoveItem(position);
                }
            }
        });

        // A path of "*" means the image comes from the thumbnail URL, otherwise the path itself is
        // loaded; the placeholder stays until loading finishes, and the path must be non-null.
        if (info.getThumbnail_path().equals("*")) {
            Glide.with(context)
                    .load(info.getThumbnail_url())
                    .placeholder(R.drawable.img_lede_tab_picture)
                    .into(holder.printScreenImageIv);
            LogUtils.d("EquesAlarmInfoAdapter","图片地址："+info.getThumbnail_url());
        } else {
            Glide.with(context)
                    .load(info.getThumbnail_path())
                    .placeholder(R.drawable.img_lede_tab_picture)
                    .into(holder.printScreenImageIv);
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so binding does not search the view tree again.
     */
    class ViewHolder {
        ImageView printScreenImageIv;
        TextView devName;
        TextView ringTime;
        ImageView alarmTypeMore;
        TextView mDelete;
        LinearLayout layout;
        RelativeLayout checkRl;
        ImageView checkMark;
        ImageView isScanIv;
    }

    /**
     * Maps the alarm type to the badge: "4" shows the multi-picture icon, "5" the video icon, and
     * "3", an empty value or any other number leaves it hidden.
     */
    private void alarmTypeResult(ViewHolder holder, String alarmtype) {
        // Hidden first so that a type matching no case does not keep the badge left by a recycled
        // row.
        holder.alarmTypeMore.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(alarmtype)) {
            // A non-empty type must be a decimal integer, because Integer.valueOf throws
            // NumberFormatException otherwise.
            switch (Integer.valueOf(alarmtype)) {
                case 3:
                    holder.alarmTypeMore.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.alarmTypeMore.setVisibility(View.VISIBLE);
                    holder.alarmTypeMore.setImageResource(R.drawable.alarm_type_more_picture);
                    break;
                case 5:
                    holder.alarmTypeMore.setVisibility(View.VISIBLE);
                    holder.alarmTypeMore.setImageResource(R.drawable.alarm_type_video);
                    break;
            }
        }
    }

    /**
     * Implemented by the screen that owns the list to delete the record at the given position.
     */
    public interface OnRemoveListener {
        void onRemoveItem(int position);

    }
}
