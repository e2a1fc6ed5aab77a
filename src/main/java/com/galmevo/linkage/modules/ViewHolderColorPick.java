/*
 * Binds a brightness-and-colour item: the packed value's colour fills a swatch and its top byte
 * shows as a percent. A tap starts SelectColorActivy for a result, passing the title, the row's
 * group and child positions and a copy of setValue.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;

/**
 * Row holder of a brightness and colour item. export.setValue element 0 packs the brightness in
 * its high byte and the RGB colour below; a tap opens SelectColorActivy, whose result the page
 * writes back by group and child position.
 */
public class ViewHolderColorPick extends CommViewHolder {
	public TextView txvValue;
	public ImageView imvColor;

	public ViewHolderColorPick(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_color_pick, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		imvColor = (ImageView) itemRoot.findViewById(R.id.imv_color);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	protected void setViewHolder(Object obj, final Context ctx, final int groupPosition, final int childPosition, int is_hide_edit) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) obj;
		if (export == null) {
			return;
		}
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
		if (export.setValue != null && export.setValue.size() > 0) {
			int value = export.setValue.get(0);
			// OR with 0xFF000000 replaces the top byte with full alpha, so the swatch is opaque
			// whatever the brightness; 0x3200FF00 shows as 0xFF00FF00 with 50%.
			imvColor.setBackgroundColor(value | 0xFF000000);
			// >>> and & 0xFF keep the top byte unsigned even when its high bit makes value
			// negative.
			txvValue.setText(((value >>> 24) & 0xFF) + "%");
		}
		// The listener is set on every bind, so a recycled row always opens the picker for the
		// item it shows now.
		itemRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ctx must be an Activity, since the result is asked for through it.
				Intent intent = new Intent(ctx, SelectColorActivy.class);
				intent.putExtra("title", export.title);
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("childPosition", childPosition);
				// A copy is sent so the picker cannot change the list in place; a null list is
				// sent as an empty one.
				intent.putIntegerArrayListExtra("value", export.setValue == null
						? new ArrayList<Integer>() : new ArrayList<Integer>(export.setValue));
				((Activity) ctx).startActivityForResult(intent, SelectColorActivy.SELECTCOLOR_ACTIVITY_RESULT);
			}
		});
	}
}
