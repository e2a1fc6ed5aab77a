/*
 * Adapter that shows each PassWordInfo of the given list as one row holding its name, in the
 * platform's simple_list_item_1 layout. It keeps the caller's list itself, so changes to that list
 * show after notifyDataSetChanged.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of one kind of a lock user's keys (passwords, fingers or cards): the name of each key.
 */
public class userDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserDetailsActivity.PassWordInfo> mItems;

    public userDetailAdapter(Context context, List<UserDetailsActivity.PassWordInfo> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows, so the list view never calls getItem or getView on it.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only inflated when none is offered; the text is set on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems.get(position).name);
        return convertView;
    }
}
