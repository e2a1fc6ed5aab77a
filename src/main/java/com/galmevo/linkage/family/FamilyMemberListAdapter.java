/*
 * Lists family members in a ListView, one row per member, with a head image picked by roleId and
 * the member name. Rows are recycled through a Holder kept in the view tag. Tapping a row's delete
 * area first calls the cancel listener, then the swipe listener's onDelete with that row's
 * position; either listener may be unset.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;

import java.util.List;

/**
 * Rows of the family member list: head and name of each member, with a delete action that slides
 * in from the right.
 */
public class FamilyMemberListAdapter extends BaseAdapter {
	public interface CancelSwipeListener {
		void onCancel();
	}

	public interface OnSwipeClickListener {
		void onSwipe(int position);

		void onEdit(int position);

		void onDelete(int position);
	}

	private Context mContext;
	private List<LinkageCommunityMemberExport> mMembers;
	private CancelSwipeListener mCancelListener;
	private OnSwipeClickListener mSwipeListener;

	public FamilyMemberListAdapter(Context context, List<LinkageCommunityMemberExport> members,
			LinkageCommunityMemberExport myInfo) {
		mContext = context;
		mMembers = members;
	}

	public void setCancelSwipeListener(CancelSwipeListener listener) {
		mCancelListener = listener;
	}

	public void setOnSwipeClickListener(OnSwipeClickListener listener) {
		mSwipeListener = listener;
	}

	@Override
	public int getCount() {
		// A null member list shows no rows instead of failing.
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids move when a member is removed from the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated against parent without attaching, so the row gets the list's layout params;
			// the holder then saves the three lookups for later reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_family_member_list, parent, false);
			holder = new Holder();
			holder.head = (ImageView) convertView.findViewById(R.id.iv_family_mem_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_family_mem_name);
			holder.del = convertView.findViewById(R.id.rl_slide_container1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled row may still be slid open.
		convertView.scrollTo(0, 0);

		LinkageCommunityMemberExport member = mMembers.get(position);
		holder.head.setImageResource(LinkageCommunityUtils.getMemberHeadRes(member.roleId));
		holder.name.setText(member.desc == null ? "" : member.desc);
		// A new listener is set on every bind so it holds this row's position; both listeners are
		// read at click time, so setting them after binding still takes effect.
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onCancel();
				}
				if (mSwipeListener != null) {
					mSwipeListener.onDelete(position);
				}
			}
		});
		return convertView;
	}

	private static class Holder {
		ImageView head;
		TextView name;
		View del;
	}
}
