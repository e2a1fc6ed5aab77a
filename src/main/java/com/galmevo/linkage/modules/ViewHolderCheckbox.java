/*
 * Binds an on/off config item to a recycled checkbox row: it sets the title and arrow, shows
 * element 0 of setValue as checked when non-zero, and writes 1 or 0 back into that element when
 * the user toggles.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

/**
 * Row holder of an on/off item. export.setValue element 0 holds 1 for on and 0 for off, the
 * positions in the item's value map.
 */
public class ViewHolderCheckbox extends CommViewHolder {
	public CheckBox cbValue;

	public ViewHolderCheckbox(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_checkbox, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		cbValue = (CheckBox) itemRoot.findViewById(R.id.cb_value);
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
		// Cleared before setChecked, or the listener left from the row's previous item would write
		// this item's state into the old item's list.
		cbValue.setOnCheckedChangeListener(null);
		// With no value the box keeps whatever state it last had and gets no listener.
		if (export.setValue == null || export.setValue.size() <= 0) {
			return;
		}
		cbValue.setChecked(export.setValue.get(0) != 0);
		cbValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				export.setValue.set(0, isChecked ? 1 : 0);
			}
		});
	}
}
