/*
 * Shows a device's history records in a list and narrows them with a text filter. Two lists are
 * kept. mDataSource is the copy the list view draws, and mAllDataSource is the master set that the
 * filter reads under a lock on that list. HistoryFilter parses a "time#category#name" constraint
 * into a time window in seconds, a category condition and a name condition. It keeps the matching
 * records from the master set, and publishResults swaps them into the drawn list. Rows with
 * recordType 5 and all other rows are drawn with different icons, text and colours.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HutlonHistoryAdapter extends BaseListAdapter<HutlonHistory> implements Filterable {
	/**
	 * Serial passed to HtlHelper.setHistoryUserProtrait when drawing portraits for recordType 5
	 * rows.
	 */
	private long mSn = 0;

	private List<HutlonHistory> mAllDataSource = null;

	private HistoryFilter mHistoryFilter = null;

	final int OPEN_TYPE = 1001;
	final int WARN_TYPE = 1002;

	public HutlonHistoryAdapter(Context context, long sn, List<HutlonHistory> items) {
		// The drawn list and the master list get separate copies of items, so filtering can clear
		// and refill the drawn one without losing any record.
		super(context, new ArrayList<>(items));
		mSn = sn;
		mAllDataSource = new ArrayList<HutlonHistory>();
		setAllData(items);
	}

	@Override
	public Filter getFilter() {
		if (mHistoryFilter == null) {
			mHistoryFilter = new HistoryFilter();
		}
		return mHistoryFilter;
	}

	/**
	 * Replaces the master set under its lock; the drawn list stays as it is until a filter runs
	 * again.
	 */
	public void setAllData(List<HutlonHistory> datas) {
		synchronized (mAllDataSource) {
			mAllDataSource.clear();
			mAllDataSource.addAll(datas);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		LayoutInflater inflater=LayoutInflater.from(mContext);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_opendoor, parent,
					false);
			holder.IvIcon = (ImageView)convertView.findViewById(R.id.opendoor_icon);
			holder.TxtName = (TextView)convertView.findViewById(R.id.opendoor_name);
			holder.TxtDate = (TextView)convertView.findViewById(R.id.opendoor_date);
			holder.IvCategory = (ImageView)convertView.findViewById(R.id.opendoor_category);

			holder.mLine = convertView.findViewById(R.id.history_item_buttom_line);

			convertView.setTag(holder);
		}
		// recordType 5 shows the builder field in white with a portrait and a category icon. Every
		// other value hides the category icon and shows name in red beside a fixed alarm icon.
		// IvCategory visibility is set in both branches because a recycled row may come from the
		// other kind.
		if(mDataSource.get(position).recordType ==5){//开门记录
			holder = (ViewHolder) convertView.getTag();
			HutlonHistory his = mDataSource.get(position);
			holder.IvCategory.setVisibility(View.VISIBLE);
			holder.IvIcon.setVisibility(View.VISIBLE);
			holder.TxtName.setText(his.builder);
			holder.TxtDate.setText(HtlHelper.getHutlonDate(mContext, his.date));
			holder.TxtName.setTextColor(mContext.getResources().getColor(R.color.white));

			HtlHelper.setHistoryUserProtrait(mContext, mSn, his.icon, his.userIndex, holder.IvIcon);

			holder.IvCategory.setImageResource(HtlHelper.getHistoryCatagory(his.category));
		}else {//告警记录
			holder = (ViewHolder) convertView.getTag();
			HutlonHistory his = mDataSource.get(position);
			holder.IvCategory.setVisibility(View.INVISIBLE);
			holder.IvIcon.setImageResource(R.drawable.alarm_record_icon);
			holder.TxtName.setText(his.name);
			holder.TxtDate.setText(HtlHelper.getHutlonDate(mContext, his.date));
			holder.TxtName.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		// The bottom divider is hidden only on the last row, and it is set both ways because rows
		// are recycled.
		if (position == getCount() - 1) {
			holder.mLine.setVisibility(View.INVISIBLE);
		} else {
			holder.mLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	 class ViewHolder {
		public ImageView IvIcon;
		public TextView TxtName;
		public TextView TxtDate;
		public ImageView IvCategory;
		public View mLine;
	}

	/**
	 * 告警记录过滤器
	 *
	 * @see HutlonHistoryAdapter
	 */
	class HistoryFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// 时间范围，最小开始时间 最大结束时间
			int[] timeRange = new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE};
			// [时间#主机分类#搜索名称]
			String[] conditions = constraint.toString().split("#");
			// [2000-00-00格式,分类]
			if (conditions != null) {
				try {
					// 有时间限制
					if (conditions.length >= 2 && !TextUtils.isEmpty(conditions[0]) && conditions[0].matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
						// 处理开始时间
						Calendar calendar = Calendar.getInstance();
						String[] timeStr =conditions[0].split("-");
						calendar.set(Integer.valueOf(timeStr[0]), Integer.valueOf(timeStr[1]) - 1, Integer.valueOf(timeStr[2]),
								0, 0, 0);
						timeRange[0] = (int) (calendar.getTimeInMillis() / 1000);
						// 处理结束时间
						calendar.add(Calendar.DATE, 1);
						timeRange[1] = (int) (calendar.getTimeInMillis() / 1000);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// If any number in the day part fails to parse, the window falls back to
					// unbounded.
					timeRange[0] = Integer.MIN_VALUE;
					timeRange[1] = Integer.MAX_VALUE;
				}
			}
			// Category is the second part; the name condition is the third part, or empty when
			// there are only two parts.
			String categoryCondition = conditions[1];
			String nameCondition  = conditions.length == 3 ? conditions[2]: "";
			List<HutlonHistory> datas = new ArrayList<>();
			// Iterates under the same lock that setAllData takes, so the master set cannot be
			// replaced during the scan.
			synchronized (mAllDataSource) {
				for (HutlonHistory his: mAllDataSource) {
					if (isValid(his, timeRange, categoryCondition, nameCondition)) {
						datas.add(his);
					}
				}
			}
			results.values = datas;
			results.count = datas.size();
			return results;
		}

		/**
		 * 判断是否满足过滤条件
		 *
		 * @param history 过滤对象
		 * @param timeCondition 对应的时间范围条件(两个值，分别是开始时间和结束时间)
		 * @param categoryCondition 对应的分类条件
		 * @param nameCondition 对应的搜索名称条件
		 * @return true满足条件；false不满足条件
		 */
		private boolean isValid(HutlonHistory history, int[] timeCondition, String categoryCondition, String nameCondition) {
			if (history == null) {
				return false;
			}
			// The start bound is inclusive, the end bound exclusive. A category of "0" turns category filtering off. The
			// name match is a case-sensitive substring, and a record without a name fails any
			// non-empty search.
			return timeCondition != null && timeCondition.length == 2 &&
					// 过滤时间范围
					history.date >= timeCondition[0] && history.date < timeCondition[1]
					// 过滤分类
					&& (String.valueOf(0).equals(categoryCondition)
					|| isValidCategory(categoryCondition,history.category))
					// 过滤名称
					&& (TextUtils.isEmpty(nameCondition)
					|| (!TextUtils.isEmpty(history.name) && history.name.contains(nameCondition)));
		}

		/**
		 * 判断是否满足分类条件
		 *
		 * @param categoryCondition 分类条件
		 * @param category 历史记录分类
		 * @return true满足条件；false不满足条件
		 */
		private boolean isValidCategory(String categoryCondition, String category) {
			// Matches when the strings are equal ignoring case, or when the condition is "18" and
			// the record's category, parsed as an integer, lies in 1..5. For example, condition
			// "18" accepts category "3" but not "7". Because && binds tighter than ||, the range
			// test applies only to the "18" case.
			return categoryCondition.equalsIgnoreCase(category) || categoryCondition.equalsIgnoreCase(String.valueOf(18)) &&
					(Integer.valueOf(category) <=5 && Integer.valueOf(category) >=1);
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results != null && results.values != null) {
				// The drawn list is refilled in place, so the adapter keeps the same list
				// reference.
				mDataSource.clear();
				mDataSource.addAll((List<HutlonHistory>) (results.values));
			}
			// An empty result invalidates the data set rather than reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
