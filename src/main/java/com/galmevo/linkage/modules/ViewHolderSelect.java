/*
 * Renders a linkage config row that picks one value from a collapsible drop-down list built from
 * msg.range.desc. setViewHolder shows the current label, sizes the list to fit every entry and
 * wires the header bar to open and close it. ListMenuAdapter draws each entry. Tapping one stores
 * its value as the first element of msg.setValue, updates the header text and collapses the list.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderSelect extends CommViewHolder {
    public TextView txvValue;
    public ListView listMenu;
    public ImageView viewBtn;
    public RelativeLayout bar;
    /**
     * Whether the drop-down is open. The bar toggles it and a menu choice sets it back to false,
     * keeping the arrow icon and the list's visibility in step.
     */
    public boolean listIsShow = false;

    public ViewHolderSelect(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_mode_select, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
        viewBtn = (ImageView) itemRoot.findViewById(R.id.view_btn);
        listMenu = (ListView) itemRoot.findViewById(R.id.listView_more_menu);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    @Override
    public void setViewHolder(Object groupMsg, Context ctx, int index, int isShow, int model) {
        LnkgConfigItemExport msg = (LnkgConfigItemExport) groupMsg;
        setCommHolderTitle(msg.title);
        setImvIsShow(isShow);
        // The menu is only bound when setValue has a first element for the clicks to replace.
        if (msg.range != null && msg.range.desc != null && msg.range.desc.size() > 0 &&
                msg.setValue != null && msg.setValue.size() > 0) {
            txvValue.setText(msg.range.desc.get(msg.getRangIndex()).label + msg.getConfigUnit());

            ViewGroup.LayoutParams layoutParams = listMenu.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int count = msg.range.desc.size();
            float dim = ctx.getResources().getDimension(R.dimen.control_main);
            // The height fits every row without scrolling: count rows of the control_main
            // dimension plus count-1 dividers. For example, 3 entries of 48 px with 1 px dividers
            // gives 146 px.
            layoutParams.height = (int) (dim * count + listMenu.getDividerHeight() * (count - 1));
            listMenu.setLayoutParams(layoutParams);
            listMenu.setAdapter(new ListMenuAdapter(msg));
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open state lives on the holder, so a reused holder keeps it across
                    // binds.
                    listIsShow = !listIsShow;
                    if (listIsShow) {
                        viewBtn.setImageResource(R.drawable.mode_select_expland);
                        listMenu.setVisibility(View.VISIBLE);
                    } else {
                        viewBtn.setImageResource(R.drawable.mode_select_colse);
                        listMenu.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Cached view for one menu row, stored in the row's tag.
     */
    public class ViewHolderMenu {
        private TextView txvMenu;
        private View itemRoot;

        public ViewHolderMenu(LayoutInflater inflater) {
            itemRoot = inflater.inflate(R.layout.modules_select_list_item_menu, null);
            txvMenu = (TextView) itemRoot.findViewById(R.id.txv_menu_title);
        }

    }

    public class ListMenuAdapter extends BaseAdapter {
        LnkgConfigItemExport msg;
        public ListMenuAdapter(LnkgConfigItemExport msg) {
            this.msg = msg;
        }
        @Override
        public int getCount() {
            return msg == null || msg.range == null || msg.range.desc == null ?
                    0 : msg.range.desc.size();
        }

        @Override
        public Object getItem(int Position) {
            return getCount() == 0? null : msg.range.desc.get(Position);
        }

        @Override
        public long getItemId(int Position) {
            return Position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolderMenu holder;
            // Rows are reused through the tag, and their text and listener are reassigned on each
            // call.
            if (convertView == null) {
                holder = new ViewHolderMenu(inflater);
                convertView = holder.itemRoot;
                convertView.setTag(holder);
            }else {
                holder= (ViewHolderMenu) convertView.getTag();
            }
            // Text and listener are only set when position has a matching entry.
            if (msg != null && msg.range != null && msg.range.desc != null && msg.range.desc.size() > position) {
                holder.txvMenu.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
                holder.txvMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces the first value, then closes the list the same way the bar's
                        // close branch does.
                        msg.setValue.set(0, msg.range.desc.get(position).value);
                        txvValue.setText(msg.range.desc.get(position).label
                                + msg.getConfigUnit());
                        listIsShow = false;
                        viewBtn.setImageResource(R.drawable.mode_select_colse);
                        listMenu.setVisibility(View.GONE);
                    }
                });
            }
            return convertView;
        }
    }

}
