/*
 * Base list adapter backed by a List<T> that may be null. Count and item are read from that list,
 * with a null list acting as empty, and each item's id is its position. Subclasses only need to
 * supply the row views.
 */
package com.galmevo.common;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> mDataSource = null;
	protected Context mContext = null;
	protected ListView mListView = null;
	
	public BaseListAdapter() {
	}
	
	public BaseListAdapter(Context context) {
		// The application context is stored here, while setContext stores whatever context it is
		// given.
		this.mContext = context.getApplicationContext();
	}
	
	public BaseListAdapter(Context context, List<T> list) {
		setContext(context);
		setDataSource(list);
	}
	
	public BaseListAdapter(List<T> list) {
		this.mDataSource = list;
	}
	
	/**
	 * 
	 * @param mDataSource the mDataSource to set
	 */
    public void setDataSource(List<T> mDataSource) {
        // The list is kept as given, not copied, so later changes to it need another
        // notifyDataSetChanged call.
        this.mDataSource = mDataSource;
        notifyDataSetChanged();
    }
    
    /**
     * 
     * @param context  the Context to set
     */
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * @return the  context
	 */
	public Context getContext() {
		return this.mContext;
	}
	
	/**
	 * @brief 设置本适配器对应的listView
	 * @param listView ListView 控件
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}
	
	/**
	 * @brief 返回本list对象
	 * @return ListView 对象
	 */
	public ListView getListView() {
	    return mListView;
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws from List.get.
		return mDataSource == null ? null : mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
