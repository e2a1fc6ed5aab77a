/*
 * Binds each DetectResult to a row of item_detect_network. The row shows the result's description
 * and, depending on itemStyle, a progress bar, a status text, both or neither. The bottom divider
 * is indented for the domain-parsing row.
 */
package com.galmevo.airplug.detect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;

import java.util.List;

/**
 * 网络检测的结果适配器
 */
public class DetectResultAdapter extends BaseListAdapter<DetectResult> {

    public DetectResultAdapter(Context context, List<DetectResult> sourceList) {
        super(context, sourceList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // A ViewHolder with the child views is created and tagged only for a newly inflated row. A
        // recycled row reuses its holder, so every property set below must be set again for each
        // item.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_detect_network,null);
            holder.txtMainDesc = (TextView) view.findViewById(R.id.txt_detect_desc);
            holder.txtState = (TextView) view.findViewById(R.id.txt_detect_state);
            holder.prbGrogress = (ProgressBar) view.findViewById(R.id.pgb_detect_progress);
            holder.lineBottom = view.findViewById(R.id.line_detect_bottom);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        DetectResult result = mDataSource.get(position);
        holder.txtMainDesc.setText(result.mainDesc);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.lineBottom
                .getLayoutParams();
        // The domain-parsing row is recognised only by its description text equalling the
        // detect_parse_domain_name string, and gets a 15 dp left margin. The else branch clears
        // the margin because a recycled row may still carry it.
        if (mContext.getString(R.string.detect_parse_domain_name).equals(result.mainDesc)) {
            layoutParams.setMargins(ScreenUtil.dp2px(mContext, 15.0f),0,0,0);
        } else {
            layoutParams.setMargins(0,0,0,0);
        }
        holder.lineBottom.setLayoutParams(layoutParams);
        // itemStyle: 0 仅描述, 1 进度条, 2 状态文字, 3 进度条和状态文字
        if (result.itemStyle == 0) {
            holder.txtState.setVisibility(View.GONE);
            holder.prbGrogress.setVisibility(View.GONE);
        } else if (result.itemStyle == 2) {
            holder.txtState.setVisibility(View.VISIBLE);
            holder.prbGrogress.setVisibility(View.GONE);
            // Status text is set only for styles 2 and 3; the other styles hide the view, so stale
            // text from a recycled row is not shown.
            holder.txtState.setText(result.progressDesc);
        } else if (result.itemStyle == 1) {
            holder.txtState.setVisibility(View.GONE);
            holder.prbGrogress.setVisibility(View.VISIBLE);
        } else if (result.itemStyle == 3) {
            holder.txtState.setVisibility(View.VISIBLE);
            holder.prbGrogress.setVisibility(View.VISIBLE);
            holder.txtState.setText(result.progressDesc);
        }

        return view;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static  class ViewHolder {
        public TextView txtMainDesc = null;
        public TextView txtState = null;
        public ProgressBar prbGrogress = null;
        public View lineBottom = null;
    }
}
