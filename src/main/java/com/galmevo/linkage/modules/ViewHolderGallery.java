/*
 * Shows a list row whose horizontal wheel picks one value from an item's range and writes it to
 * element 0 of the item's setValue list. setViewHolder turns the range into display strings: one
 * per enum entry, or one per step from start to end. It then shows the current value in txvValue
 * and moves the wheel to export.getRangIndex(). Both wheel listeners go through setValue, which
 * maps a wheel index back to a stored number and refreshes txvValue. Temperature items pass
 * through getDisplayTemp and MyUtils.getTempUintString for both the wheel labels and the summary
 * text.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

public class ViewHolderGallery extends CommViewHolder {

	public HorizontalWheelView horizontalWheelView;
	public TextView txvValue;

	public ViewHolderGallery(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_grally , null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		horizontalWheelView = (HorizontalWheelView) itemRoot.findViewById(R.id.hor_wheelview);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	/**
	 * ctx is captured by the wheel listeners; position and calc are not used.
	 */
	@Override
	public void setViewHolder(Object obj, final Context ctx, int position, int state, int calc) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) obj;
		this.setCommHolderTitle(export.title);
		this.setImvIsShow(state);
		// With no range or no current value, the wheel keeps its settings from any earlier bind.
		if (export.range == null || export.setValue == null || export.setValue.size() <= 0) {
			return;
		}
		String[] values = null;
		final boolean isTemp = export.isTemp();
		// An enum range with a null desc, or any other range type, leaves values null, and the
		// method returns below.
		if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENUM && export.range.desc != null) {
			values = new String[export.range.desc.size()];
			if (isTemp) {
				// Temperature items show the converted desc value plus the unit string instead of
				// the entry's label.
				txvValue.setText(getDisplayTemp(ctx, export.range.desc.get(export.getRangIndex()).value) + MyUtils.getTempUintString(ctx));
			} else {
				txvValue.setText(export.range.desc.get(export.getRangIndex()).label + export.getConfigUnit());
			}
			for (int i = 0; i < values.length; i++) {
				if (isTemp) {
					values[i] = getDisplayTemp(ctx, export.range.desc.get(i).value) + MyUtils.getTempUintString(ctx);
				} else {
					values[i] = export.range.desc.get(i).label + export.getConfigUnit();
				}
			}
		} else if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
			// One entry per step with both ends included. For example, start 16, end 30 and step 2
			// give 14 / 2 + 1 = 8 entries, 16 to 30.
			values = new String[(export.range.end - export.range.start) / export.range.step + 1];

			if (isTemp) {
				txvValue.setText(getDisplayTemp(ctx, export.setValue.get(0)) + MyUtils.getTempUintString(ctx));
			} else {
				txvValue.setText(String.valueOf(export.setValue.get(0)) + export.getConfigUnit());
			}
			for (int i = 0; i < values.length; i++) {
				if (isTemp) {
					values[i] = getDisplayTemp(ctx, (export.range.start + export.range.step * i)) + MyUtils.getTempUintString(ctx);
				} else {
					values[i] = (export.range.start + export.range.step * i) + export.getConfigUnit();
				}
			}
		}
		if (values == null) {
			return;
		}
		// Indices run from 0 to values.length - 1 without wrapping, so each index matches one enum
		// entry or one step.
		horizontalWheelView.setMaxValue(values.length - 1);
		horizontalWheelView.setWrapSelectorWheel(false);
		horizontalWheelView.setDisplayedValues(values);
		horizontalWheelView.setValue(export.getRangIndex());
		horizontalWheelView.setNormalTextColor(AppStyleManager.getStyleRGBColor(ctx));
		horizontalWheelView.setDefaultSoundEnable(true);
		// Both the finish listener and the change listener store the value, so the stored value
		// and txvValue follow the wheel while it moves and again when it stops.
		horizontalWheelView.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
			@Override
			public void onValueChange(HorizontalWheelView view, int value) {
				setValue(ctx, export, isTemp, value);
			}
		});
		horizontalWheelView.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
			@Override
			public void onValueChange(HorizontalWheelView view, int oldIndex, int newIndex) {
				setValue(ctx, export, isTemp, newIndex);
			}
		});

	}

	/**
	 * Maps a wheel index back to a stored number. Enum entries give desc.get(value).value, and
	 * step ranges give start + value * step; for example, index 3 with start 16 and step 2 stores
	 * 22.
	 */
	private void setValue(Context ctx, LnkgConfigItemExport export, boolean isTemp, int value) {
		// An enum index at or past the end of desc changes nothing.
		if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENUM && export.range.desc.size() > value) {
			export.setValue.set(0, export.range.desc.get(value).value);
			if (isTemp) {
				txvValue.setText(getDisplayTemp(ctx, export.setValue.get(0)) + MyUtils.getTempUintString(ctx));
			} else {
				txvValue.setText(export.range.desc.get(value).label + export.getConfigUnit());
			}
		} else if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
			export.setValue.set(0, export.range.start + value * export.range.step);
			if (isTemp) {
				txvValue.setText(getDisplayTemp(ctx, export.setValue.get(0)) + MyUtils.getTempUintString(ctx));
			} else {
				txvValue.setText(String.valueOf(export.setValue.get(0)) + export.getConfigUnit());
			}
		}
	}

	/**
	 * The value is returned unchanged unless the configured unit is 2 (Fahrenheit). Then it goes through
	 * MyUtils.fah2centi and is rounded by adding 0.5 and truncating, e.g. 71.6 gives 72, but -3.7
	 * gives -3 because the cast truncates toward zero.
	 */
	public int getDisplayTemp(Context ctx, int centi){
		if(Config.getInstance(ctx).getTempUnit()==2){
			return  (int) (MyUtils.fah2centi((float)centi) + 0.5);
		}else {
			return centi;
		}
	}

}
