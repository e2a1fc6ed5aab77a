/*
 * Pager adapter that shows statistic pages built from DevStatisticNewFragment.PagerHolder items
 * and, in loop mode, makes the pager look endless. getCount reports Integer.MAX_VALUE, and
 * getPosition folds any pager position back onto the list with a modulo before getView binds the
 * matching item into a recycled or newly inflated page.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.viewpager.RecyclingPagerAdapter;
import com.galmevo.airplug.R;

import java.util.List;

public class CyclicStatAdapter extends RecyclingPagerAdapter {

    private List<DevStatisticNewFragment.PagerHolder> mDataList;
    private Context context;
    /**
     * No setter exists here, so loop mode stays on and the list-size branch of getCount is not
     * taken.
     */
    private boolean isInfiniteLoop = true;

    public CyclicStatAdapter(Context context, List<DevStatisticNewFragment.PagerHolder> mDataList) {
        this.context = context;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : (mDataList == null ? 0 : mDataList.size());
    }

    /**
     * get really position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // Example: with 3 items, pager position 7 maps to item 1.
        return isInfiniteLoop ? position % mDataList.size() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // A new page is inflated only when there is nothing to recycle; its three TextViews are
        // cached in the tag so reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_statistic_pager_item, null);
            holder.mTvType = (TextView) convertView.findViewById(R.id.tv_dev_stat_dev_type);
            holder.mTvWorking = (TextView) convertView.findViewById(R.id.tv_dev_stat_dev_count);
            holder.mTvTotal = (TextView) convertView.findViewById(R.id.tv_dev_stat_dev_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DevStatisticNewFragment.PagerHolder data = mDataList.get(getPosition(position));

        // An empty holder shows its tip in the middle field and clears the other two, so a
        // recycled page keeps no old text.
        if(data.isEmpty){
            holder.mTvType.setText("");
            holder.mTvWorking.setText(data.mNoDevTips);
            holder.mTvTotal.setText("");
        } else {
            holder.mTvType.setText(data.mTypeDesc);
            // Each format string receives a single count: the working count here and the total
            // count on the next line.
            holder.mTvWorking.setText(String.format(data.mFormat, data.mData.working));
            holder.mTvTotal.setText(String.format(data.mTotalFormat, data.mData.total));
        }

        return convertView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    private static class ViewHolder {

        TextView mTvType;
        TextView mTvTotal;
        TextView mTvWorking;

    }

}
