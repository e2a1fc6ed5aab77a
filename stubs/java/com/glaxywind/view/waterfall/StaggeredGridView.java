// Stand-in for the glaxywind waterfall StaggeredGridView: a plain ListView with headers and footers.
package com.glaxywind.view.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StaggeredGridView extends ListView {
	public StaggeredGridView(Context context) {
		super(context);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapterSDK8(ListAdapter adapter) {
		setAdapter(adapter);
	}
}
