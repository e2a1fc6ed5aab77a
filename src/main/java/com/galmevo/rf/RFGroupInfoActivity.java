/*
 * Shows the lights of one RF gateway group in a three-column grid, where tapping a light toggles
 * its power. showThisPage puts the gateway handle and the group id into the intent. onCreate reads
 * them, refreshDevInfo finds the group, and refreshList copies the group's slaves into
 * mGroupDatas, which the adapter reads. While the page is visible, UE_INFO_MODIFY events for the
 * gateway handle rebuild the list, and events for any other handle redraw the matching light's
 * item.
 */
package com.galmevo.rf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/*******************************
 * RF 群组信息页面
 ******************************/
public class RFGroupInfoActivity extends BaseActivity
{
	private RecyclerView mRecyclerView;

	private List<Slave> mGroupDatas = new ArrayList<>();
	private MyAdapter mGroupAdapter;
	private byte mGroupId;
	private int mHandle;
	private DevInfo mDevInfo;
	/**
	 * Kept from an earlier lookup when a later lookup finds no group.
	 */
	private RFDevGroupInfo mGroupInfo; // 群组信息

	/**
	 * 跳转本页面
	 */
	public static void showThisPage(Context context, int handle, byte groupId)
	{
		Intent intent = new Intent(context, RFGroupInfoActivity.class);
		intent.putExtra("group_id", groupId);
		intent.putExtra("handle", handle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mRecyclerView = new RecyclerView(this);
		setContentView(mRecyclerView);

		mHandle = getIntent().getIntExtra("handle", 0);
		mGroupId = getIntent().getByteExtra("group_id", (byte) 0);
		
		if (!refreshDevInfo())
		{
			// 群组不存在，提示并关闭本页
			AlertToast.showAlert(RFGroupInfoActivity.this,
					getString(R.string.rf_group_empty));
			finish();
		}

		initPageRecycler();
	}
    /** 
     *	@Title: 初始化列表 
     */
	private void initPageRecycler()
	{
		// 左右留白
		int spaceLeftRight = getResources().getDimensionPixelSize(R.dimen.space_main_mid);
		mRecyclerView.setPadding(spaceLeftRight, 0, spaceLeftRight, 0);
		mRecyclerView.setBackgroundColor(Color.WHITE);
		// 不启用 更新动画
		mRecyclerView.setItemAnimator(null);
		
		// 设置布局管理器
		GridLayoutManager gridManager = new GridLayoutManager(this, 3);
		gridManager.setOrientation(GridLayoutManager.VERTICAL);

		mGroupAdapter = new MyAdapter();
		mRecyclerView.setLayoutManager(gridManager);
		mRecyclerView.setAdapter(mGroupAdapter);
		mRecyclerView.addItemDecoration(new MyDecoration());
		// Depends on mDevInfo and mGroupInfo having been set by refreshDevInfo in onCreate.
		refreshList();

	}

	private boolean refreshDevInfo()
	{
		DevInfo devInfo = MyUtils.getDevByHandle(mHandle, false);
		if (null == devInfo)
		{
			return false;
		}
		RFDevGroupInfo groupInfo = 
				RFDevGwInfo.getGroupInfoById(devInfo, mGroupId);
		// An identical group object means no change, so the list is not rebuilt; on the first
		// call, a missing group is null like the initial field, so the result is false and
		// onCreate reports the group as empty.
		if (groupInfo == mGroupInfo)
		{
			return false;
		}
		// 查不到群组时沿用上一次的群组信息
		if (null != groupInfo)
		{
			mGroupInfo = groupInfo;
			refreshTitle();
		}
		mDevInfo = devInfo;
		// True whenever a group is known from this or any earlier lookup, so the list is rebuilt
		// with the new device info and the old group.
		return null != mGroupInfo;
	}

	private void eventRefresh(int handle)
	{
		if (handle == mHandle)
		{
			// 列表刷新
			if (refreshDevInfo())
			{
				refreshList();
			}
		}
		else
		{
			// 按钮状态刷新
			refreshListItem(handle);
		}
	}

	/**
	 * 状态改变，局部刷新
	 */
	private void refreshListItem(int handle)
	{
		// Linear scan; only the first slave with a matching handle is redrawn.
		for (int i = 0; i < mGroupDatas.size(); i ++)
		{
			Slave slave = mGroupDatas.get(i);
			if (slave.handle == handle)
			{
				if (mGroupAdapter != null)
					mGroupAdapter.notifyItemChanged(i);
				break;
			}
		}
	}

	private void refreshTitle()
	{
		if (null == mGroupInfo || null == mRecyclerView)
			return;
		setTitle(mGroupInfo.name != null ? mGroupInfo.name : "");
	}

	private void refreshList()
	{
		mGroupDatas.clear();
		// Replaces the whole list, then redraws every item.
		mGroupDatas.addAll(RFGWGroupDev.getGroupAllSlave(mDevInfo, mGroupInfo));
		if (mGroupAdapter != null)
			mGroupAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle,
			int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		// 4: udp包解析后事件回调
		if (event == CLib.UE_INFO_MODIFY)
		{
			switch (obj_handle)
			{
		    // Events with handle 0 are ignored.
		    case 0:
		    	break ;
		    default:
		    	// Events that arrive while the page is not visible are dropped; a rebuild happens
		    	// only on a later event.
		    	if (isPageVisible)
		    		eventRefresh(obj_handle);
		    	break ;
			}
		}
	}

	private class MyHolder extends RecyclerView.ViewHolder
	{

		private ImageView imageView;
		private TextView textView;

		private MyHolder(View itemView)
		{
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_group_light_ic);
			textView = (TextView) itemView.findViewById(R.id.tv_group_light_name);
		}

		private void bindPosition(final int position)
		{
			final Slave slave = mGroupDatas.get(position);
			// The state may be null, and the icon then shows as unselected and taps do nothing.
			final RFLightState state = RFLightDev.getLightState(slave);

			textView.setText(WuDev.getWuDevName(slave));
			if (state != null)
			{
				imageView.setSelected(state.power);
			} else
			{
				imageView.setSelected(false);
			}

			// 点击切换灯的开关
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (null != state)
					{
						// Flips the captured state's power, sends it for this slave's handle, and
						// redraws the item at once without waiting for a device event.
						state.ctrl_mode = 13;
						state.power = !state.power;
						state.setLightState(slave.handle);
						mGroupAdapter.notifyItemChanged(position);
					}
				}
			});
		}
	}

	private class MyAdapter extends RecyclerView.Adapter<MyHolder>
	{
		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_light_group, parent, false);
			return new MyHolder(itemView);
		}

		@Override
		public void onBindViewHolder(MyHolder holder, int position)
		{
			holder.bindPosition(position);
		}

		@Override
		public int getItemCount()
		{
			return mGroupDatas.size();
		}
	}

	private class MyDecoration extends RecyclerView.ItemDecoration
	{
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int lineWidth = getResources().getDimensionPixelSize(
				R.dimen.line_thickness_default);

		MyDecoration()
		{
			mPaint.setColor(getResources().getColor(R.color.black_20));
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent,
				RecyclerView.State state)
		{
			super.onDrawOver(c, parent, state);
			int childCount = parent.getChildCount();
			if (childCount == 0)
				return;
			// The lowest visible child's bottom marks the last row, which gets no bottom line.
			View lastChild = parent.getChildAt(childCount - 1);
			int maxB = lastChild.getBottom();
			for (int i = 0; i < childCount; i++)
			{
				View child = parent.getChildAt(i);
				/* 计算父 view 中 child 的位置 */
				int position = parent.getChildAdapterPosition(child) + 1;
				// The vertical divider is inset by a quarter of the item's height at top and
				// bottom, so it covers the middle half.
				int normalVertical = child.getHeight() / 4;
				// 不是最后一行
				if (child.getBottom() != maxB)
				{
					c.drawRect(child.getLeft(), child.getBottom(),
							child.getRight(), child.getBottom() + lineWidth,
							mPaint);
				}

				// 不是每行的最后一个
				if (position % 3 != 0)
				{
					c.drawRect(child.getRight(), child.getTop()
							+ normalVertical,
							child.getRight() + lineWidth, child.getBottom()
									- normalVertical, mPaint);
				}
			}
		}
	}

}
