/*
 * Builds the rows of a pop-up menu from a list of PopMenuItem entries. Each row shows the item's
 * icon tinted white and its text, and gets a background that depends on where the row sits in the
 * list. A row is inflated once and then recycled, with its ItemHolder kept in the view's tag. A
 * tap on a row hands that item's mItem to the PopMenuItemClickListener given to the constructor.
 */
package com.ixnezo.view.popmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.List;

public class PopMenuItemAdapter extends ArrayAdapter<PopMenuItem>{

	private Context mContext;
	private PopMenuItemClickListener mItemClickListener;
	
	public PopMenuItemAdapter(Context context, List<PopMenuItem> objects, PopMenuItemClickListener listener) {
		super(context, R.layout.bsvw_layout_pop_menu_item, R.id.bsvw_tv_pop_menu_item_text, objects);
		
		mContext = context;
		mItemClickListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemHolder holder;
		// A recycled row already has its holder in its tag, so only a new row is inflated and
		// wired to the click listener.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bsvw_layout_pop_menu_item, parent, false);
			
			holder = new ItemHolder(convertView, mItemClickListener);
			convertView.setTag(holder);
		}
		else {
			holder = (ItemHolder) convertView.getTag();
		}
		// The position must be reset on every bind, because a recycled holder may have served
		// another row and onClick looks the item up by this value.
		holder.setPosition(position);
		
		PopMenuItem item = getItem(position);
		holder.mIvIcon.setImageResource(item.mIconRes);
		holder.mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.white));
		holder.mTvTitle.setText(item.mItem);
		
		// Each branch sets a background, so a recycled row never keeps the shape of its earlier
		// slot: one row gets the single-item shape, the top and bottom rows get their own shapes,
		// and rows in between get a plain colour.
		if (getCount() == 1)
			holder.mItemView.setBackgroundResource(R.drawable.bsvw_pop_menu_one_item_bg);
		else if (position == 0)
			holder.mItemView.setBackgroundResource(R.drawable.bsvw_pop_menu_first_item_bg);
		else if (position == getCount() - 1)
			holder.mItemView.setBackgroundResource(R.drawable.bsvw_pop_menu_last_item_bg);
		else
			holder.mItemView.setBackgroundColor(mContext.getResources().getColor(R.color.black_85));
		
		return convertView;
	}
	
	/**
	 * Inner, not static, so it can read the adapter's mContext and look items up with getItem.
	 */
	public class ItemHolder implements View.OnClickListener {	
		
		private PopMenuItemClickListener mItemClickListener;
		int position;
		View mItemView;
		
		ImageView mIvIcon;
		TextView mTvTitle;
		
		public ItemHolder(View itemView, PopMenuItemClickListener listener) {
			mItemView = itemView;
			mItemClickListener = listener;
			mIvIcon = (ImageView) mItemView.findViewById(R.id.bsvw_tv_pop_menu_item_icon);
			mTvTitle = (TextView) mItemView.findViewById(R.id.bsvw_tv_pop_menu_item_text);
			mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.white));
			mItemView.setOnClickListener(this);
		}

		public int getPosition() {
			return this.position;
		}
		
		public void setPosition(int pos) {
			this.position = pos;
		}


		/**
		 * Reports the item at the holder's current position, not the one it was built for; a null
		 * listener turns taps into no-ops.
		 */
		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(getItem(position).mItem);
			}
		}
	}


}
