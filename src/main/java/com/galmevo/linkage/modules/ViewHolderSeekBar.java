/*
 * Binds a ranged config item to a seek bar whose progress counts steps from range.start. Each move
 * turns the progress back into a value, stores it in setValue element 0 and shows it with the
 * item's unit. Items without a TYPE_ENDS range or without a value leave the bar with no listener.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

/**
 * Row holder that slides one value from range.start to range.end in range.step steps; the value
 * is stored in export.setValue element 0.
 */
public class ViewHolderSeekBar extends CommViewHolder {
	public SeekBar seekBar;
	public TextView txvValue;

	public ViewHolderSeekBar(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_seekbar, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		seekBar = (SeekBar) itemRoot.findViewById(R.id.seekbar_value);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	protected void setViewHolder(Object obj, Context mContext, int groupPosition, int childPosition, int is_hide_edit) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) obj;
		if (export == null) {
			return;
		}
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
		// Cleared first so the setMax and setProgress below cannot fire the previous item's
		// listener into the old list.
		seekBar.setOnSeekBarChangeListener(null);
		if (export.range == null || export.range.rangeType != LnkgRangeExport.RANGE_TYPE.TYPE_ENDS
				|| export.setValue == null || export.setValue.size() <= 0) {
			return;
		}
		final int start = export.range.start;
		// A step of 0 or less is treated as 1, keeping the divisions below from failing.
		final int step = export.range.step > 0 ? export.range.step : 1;
		// For start 16, end 30 and step 2, max is (30 - 16) / 2 = 7; a stored 21 gives progress
		// (21 - 16) / 2 = 2, which maps back to 20.
		seekBar.setMax((export.range.end - start) / step);
		seekBar.setProgress((export.setValue.get(0) - start) / step);
		txvValue.setText(export.setValue.get(0) + export.getConfigUnit());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only values start + k * step come out, so a stored value off the step grid is
				// snapped down when the user moves the bar.
				int value = start + progress * step;
				export.setValue.set(0, value);
				txvValue.setText(value + export.getConfigUnit());
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}
}
