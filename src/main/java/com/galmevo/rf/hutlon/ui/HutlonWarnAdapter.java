/*
 * Binds HutlonHistory entries to list rows that show a formatted date and a category. Inflated
 * rows are reused through a holder kept in each view's tag.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

public class HutlonWarnAdapter extends BaseListAdapter<HutlonHistory>
{

	public HutlonWarnAdapter(Context context, List<HutlonHistory> dataSource) {
		super(context, dataSource);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		WarnViewHolder holder = null;
		if(null == convertView)
	    {
	    	holder = new WarnViewHolder();
	    	// The view lookups run once per inflated row; recycled rows take their views from the
	    	// tag instead.
	    	convertView = View.inflate(mContext, R.layout.item_list_warming, null);
	    	holder.mDate = (TextView)convertView.findViewById(R.id.warming_date);
	    	holder.mCategory = (TextView)convertView.findViewById(R.id.warming_category);
	    	holder.mLine = convertView.findViewById(R.id.warming_buttom_line);
	    	convertView.setTag(holder);
	    }
	    else
	    {
	    	holder = (WarnViewHolder)convertView.getTag();
	    }
		HutlonHistory warn = mDataSource.get(position);
		
		holder.mDate.setText(HtlHelper.getHutlonDate(mContext,warn.date));
		holder.mCategory.setText(warn.category);
		// The divider is hidden only under the last row; the else branch is needed because a
		// recycled row may arrive with its divider already hidden.
		if(position == getCount() - 1)
		{
			holder.mLine.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.mLine.setVisibility(View.VISIBLE);
			
		}
		
		return convertView;
	}
	
	class WarnViewHolder
	{
	   public TextView mDate;
	   public TextView mCategory;
	   public View mLine;
	}

}
