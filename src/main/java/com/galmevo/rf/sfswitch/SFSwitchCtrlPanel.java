/*
 * Shows the on/off state of an RF switch device and sends control commands to it, either as one
 * large switch or as a grid of numbered switches with all-on and all-off buttons. onCreate reads
 * the device handle from the intent, looks up the device through UserManager and picks the layout
 * from RFSwitchStat before initView builds the matching controls. Clicks send commands through
 * RFSwitchStat and play a sound, but the views change only when CallbackHandler gets
 * UE_INFO_MODIFY, re-reads the device and refreshes. The grid adapter and its dotted-line
 * backgrounds read the shared switchStats list, which refreshMultData rebuilds in place.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.SquareImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class SFSwitchCtrlPanel extends BaseActivity {
	private Slave slave;
	private DevInfo dev;
	private int handle;

	private View singleSwitch;
	private View multSwitch;

	private ImageView imgvCtrlOn;
	private ImageView imgvCtrlOff;
	private TextView txtvCtrlOn;
	private TextView txtvCtrlOff;

	private ImageView imgvSingleSwitch;
	private TextView txtvSingleSwitch;

	private GridView gvSwitchGroup;
	private GridViewAdapter mAdapter;
	private List<SwitchStat> switchStats;

	private RFSwitchStat rfSwitchStat;
	private SoundUtls soundUtls;

	/**
	 * Starts true, so the single-switch layout is shown when no RFSwitchStat is found.
	 */
	private boolean isSingleSwitch = true;

	private int switchOnColor;
	private int switchOffColor;
	private int switchStrokeColor;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		// The handle must be read before refreshData looks up the device, and isSingleSwitch must
		// be known before initView picks a layout.
		getExtraData();
		refreshData();
		if (null != rfSwitchStat) {
			isSingleSwitch = rfSwitchStat.isSingleSwitch();
		}
		setContentView(R.layout.activity_rf_sf_switch);
		// Uses the views that initSubView finds and assigns.
		initView();
	}

	private void refreshData() {
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (null == slave) {
			// Returning early leaves dev and rfSwitchStat at whatever they held before, so a
			// failed lookup keeps the last known state.
			return;
		}
		dev = slave.dev_info;
		// The private data is cast to RFSwitchStat only when rfdev exists and its dev_type is 37;
		// otherwise rfSwitchStat is not changed.
		if (null == slave.rfdev || slave.rfdev.dev_type != 37) {
			return;
		}

		rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
	}

	private void initView() {
		if (null != slave) {
			setTitle(slave.getObjName());
		} else {
			setTitle(getString(R.string.rf_dhx_page_title));
		}
		if (isSingleSwitch) {
			switchOnColor = main_color;
			switchOffColor = 0xffd9d9d9;
			switchStrokeColor = 0xffededed;
			singleSwitch.setVisibility(View.VISIBLE);
			multSwitch.setVisibility(View.GONE);
			int shapeStroke = getResources().getDimensionPixelSize(R.dimen.space_com_default);
			// The two circle drawables share the same stroke and differ only in fill color,
			// switchOnColor or switchOffColor, for the state list on the single switch.
			GradientDrawable normalDrawable = ViewUtils.buildShapeStrokeCircleDrawable(switchStrokeColor,
					switchOnColor, shapeStroke);
			GradientDrawable pressDrawable = ViewUtils.buildShapeStrokeCircleDrawable(switchStrokeColor,
					switchOffColor, shapeStroke);
			imgvSingleSwitch.setBackgroundDrawable(ViewUtils.buildStateListDrawable(pressDrawable, normalDrawable,
					null, pressDrawable));

			refreshSigleData();
		} else {
			refreshMultData();

			mAdapter = new GridViewAdapter();
			gvSwitchGroup.setAdapter(mAdapter);
			singleSwitch.setVisibility(View.GONE);
			multSwitch.setVisibility(View.VISIBLE);
			// Each button gets its own drawable instance from buildPressDrawable.
			imgvCtrlOn.setImageDrawable(buildPressDrawable());
			imgvCtrlOff.setImageDrawable(buildPressDrawable());
		}
	}

	private Drawable buildPressDrawable() {
		return ViewUtils.buildStateListDrawable(null, null, ViewUtils.buildShapeStrokeCircleDrawable(
				Color.TRANSPARENT, 0x50ffffff, 0), null);
	}

	private void refreshUI() {
		if (isSingleSwitch) {
			refreshSigleData();
		} else {
			refreshMultData();
			if (null != mAdapter) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void refreshSigleData() {
		if (null == rfSwitchStat) {
			return;
		}
		// A single switch keeps its state at index 0; the selected flag set here is what the click
		// handler later inverts.
		boolean openStat = rfSwitchStat.getSwitchStat(0);
		imgvSingleSwitch.setSelected(openStat);
		if (openStat) {
			txtvSingleSwitch.setText(getString(R.string.rf_dhx_switch_on));
		} else {
			txtvSingleSwitch.setText(getString(R.string.rf_dhx_switch_off));
		}
	}

	private void refreshMultData() {
		// The same list object is cleared and refilled rather than replaced, so an existing
		// adapter sees the new entries after notifyDataSetChanged.
		if (null == switchStats) {
			switchStats = new ArrayList<SFSwitchCtrlPanel.SwitchStat>();
		} else {
			switchStats.clear();
		}
		if (null == rfSwitchStat) {
			// With no switch data the list stays empty and the grid shows no cells.
			return;
		}
		for (int i = 0; i < rfSwitchStat.group_num; i++) {
			// Labels are 1-based while state indexes are 0-based: with group_num 3 the entries are
			// 1, 2 and 3, with states from getSwitchStat(0), (1) and (2).
			switchStats.add(new SwitchStat(i + 1, rfSwitchStat.getSwitchStat(i)));
		}
	}

	private void getExtraData() {
		Intent it = getIntent();
		// A missing extra gives handle 0.
		handle = it.getIntExtra("handle", 0);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		imgvCtrlOn = (ImageView) findViewById(R.id.simgv_ctrl_on);
		imgvCtrlOff = (ImageView) findViewById(R.id.simgv_ctrl_off);
		txtvCtrlOn = (TextView) findViewById(R.id.txtv_ctrl_on);
		txtvCtrlOff = (TextView) findViewById(R.id.txtv_ctrl_off);

		gvSwitchGroup = (GridView) findViewById(R.id.gv_rf_sf);

		imgvSingleSwitch = (ImageView) findViewById(R.id.simgv_ctrl_single);
		txtvSingleSwitch = (TextView) findViewById(R.id.txtv_ctrl_single);

		singleSwitch = findViewById(R.id.lil_sf_1);
		multSwitch = findViewById(R.id.lil_sf_d);

		setSubViewOnClickListener(imgvCtrlOn);
		setSubViewOnClickListener(imgvCtrlOff);
		setSubViewOnClickListener(singleSwitch);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Grid cells are not handled here; each cell has its own listener set in the adapter.
		switch (v.getId()) {
		case R.id.lil_sf_1:
			// Sends the opposite of the state last shown rather than of a fresh device read.
			sendCtrlCmd(0, !imgvSingleSwitch.isSelected());
			break;
		case R.id.simgv_ctrl_on:
			allCtrlCmd(true);
			break;
		case R.id.simgv_ctrl_off:
			allCtrlCmd(false);
			break;
		}
	}

	private void allCtrlCmd(boolean openState) {
		if (null != rfSwitchStat) {
			rfSwitchStat.sendAllCtrlCmd(openState, handle);
		}
		soundUtls.playSound(1);
	}

	private void sendCtrlCmd(int id, boolean openState) {
		if (null != rfSwitchStat) {
			rfSwitchStat.sendCtrlCmd(id, openState, handle);
		}
		soundUtls.playSound(1);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Passes event 0, unlike the callback path, which passes the real event.
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Other events are passed to the base class only and do not redraw this screen.
		if (event == CLib.UE_INFO_MODIFY) {
			refreshData();
			refreshUI();
			checkStatus(event, obj_handle, dev);
		}
	}

	/**
	 * Sizes are read once when the adapter is created; screenWidth feeds the cell height.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private int layoutPadding = getResources().getDimensionPixelSize(R.dimen.space_main);
		private int space = getResources().getDimensionPixelSize(R.dimen.space_com_default);
		private int dottLineColor = 0xffbfbfbf; // 虚线颜色
		private int screenWidth = ScreenUtil.getScreenWidth();

		@Override
		public int getCount() {
			return switchStats.size();
		}

		@Override
		public Object getItem(int position) {
			return switchStats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds each cell from scratch every time; convertView is not used.
			SwitchStat item = switchStats.get(position);
			LinearLayout grid = new LinearLayout(parent.getContext());
			grid.setOrientation(LinearLayout.VERTICAL);
			grid.setLayoutParams(new AbsListView.LayoutParams(-1, -2)); // 此高度不重要，就设置成wrap_content
			grid.setGravity(Gravity.CENTER); // 水平垂直均居中
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				grid.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			grid.setBackgroundDrawable(new DottedLineDrawable(position, space, dottLineColor));

			// Image height is 24% of the screen width, so 1080 px gives 259 px; a width of 0 keeps
			// -1, which is MATCH_PARENT.
			int height = -1;
			if (0 != screenWidth) {
				height = (int) (screenWidth * 0.24f);
			}
			SquareImageView imgvSwitch = new SquareImageView(parent.getContext());
			imgvSwitch.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
			imgvSwitch.setScaleType(ScaleType.CENTER_INSIDE);
			imgvSwitch.setImageResource(item.getIcResId());
			grid.addView(imgvSwitch);

			TextView txtv1 = new TextView(parent.getContext());
			txtv1.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			txtv1.setText(item.buildDescStr());
			txtv1.setGravity(Gravity.CENTER);
			grid.addView(txtv1);

			// The position stored as a tag lets the shared click listener find its entry.
			grid.setTag(position);
			setItemClickListener(grid);

			grid.setPadding(0, layoutPadding, 0, layoutPadding);
			return grid;
		}

		private void setItemClickListener(View grid) {
			grid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					// Reads the entry at click time, so the command inverts the state from the
					// latest refresh.
					SwitchStat switchStat = switchStats.get(tag);
					sendCtrlCmd(tag, !switchStat.isOpen);
				}
			});
		}
	}

	/**
	 * Draws the divider lines of one grid cell, with positions taken as two per row.
	 */
	private class DottedLineDrawable extends Drawable {
		private Paint mPaint;
		private int position;
		private int space;
		private int dottLineColor; // 虚线颜色

		public DottedLineDrawable(int position, int space, int dottLineColor) {
			this.position = position;

			// The field is halved and used as the inset of the bottom line, while the dash pattern
			// below uses the unhalved parameter: space 20 gives 20 px dashes with 20 px gaps and a
			// 10 px inset on each side.
			this.space = space / 2;
			this.dottLineColor = dottLineColor;
			this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			DashPathEffect pathEffect = new DashPathEffect(new float[] { space, space }, 0);
			mPaint.setPathEffect(pathEffect);
			mPaint.setColor(this.dottLineColor);// 设置画笔的颜色
			mPaint.setStrokeWidth(2);
			mPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void draw(Canvas canvas) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			// 绘制分割线
			if (0 == position % 2) {
				canvas.drawLine(width, 0, width, height, mPaint);
			}

			boolean drawBottomLine = false;
			int lastRowNum = -1;
			// Counts from the adapter at draw time, so the bottom line follows the current number
			// of switches.
			int totalCount = mAdapter.getCount();
			// With 5 items lastRowNum is 4 and positions 0 to 3 get a bottom line; with 6 items
			// lastRowNum is also 4, so positions 4 and 5 in the last row get none.
			if (totalCount % 2 == 1) { // 单数最后一个item不显示底部虚线
				lastRowNum = totalCount - 1;
				if (position < lastRowNum) {
					drawBottomLine = true;
				}
			} else { // 双数不显示下面两个item
				lastRowNum = totalCount - 2;
				if (position < lastRowNum) {
					drawBottomLine = true;
				}
			}

			// 绘制底部虚线
			if (drawBottomLine) {
				// Stops space pixels short of each side so neighboring cells' lines do not touch.
				canvas.drawLine(space, height, width - space, height, mPaint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			// Returns 0, the value of PixelFormat.UNKNOWN; alpha and color filters are ignored.
			return 0;
		}
	}

	private class SwitchStat {
		/**
		 * A 1-based number shown to the user, not the index used in commands.
		 */
		public int index;
		public boolean isOpen;

		public SwitchStat(int index, boolean isOpen) {
			this.index = index;
			this.isOpen = isOpen;
		}

		public String buildDescStr() {
			// Gives the number, a fixed resource string, then the on or off text, all from
			// resources.
			StringBuffer sb = new StringBuffer(String.valueOf(index));
			sb.append(getString(R.string.rf_dhx_switch_whitch));

			if (isOpen) {
				sb.append(getString(R.string.rf_dhx_switch_on));
			} else {
				sb.append(getString(R.string.rf_dhx_switch_off));
			}
			return sb.toString();
		}

		public int getIcResId() {
			// The icon follows isOpen just as the text does.
			if (isOpen) {
				return R.drawable.rf_sf_switch_on;
			} else {
				return R.drawable.rf_sf_switch_off;
			}
		}
	}
}
