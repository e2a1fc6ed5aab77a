/*
 * Shows a list row where the user can pick any set of numbered paths. The choice is stored as a
 * bitmask in element 0 of the bound item's setValue list, and bit i stands for the button labelled
 * i + 1. setViewHolder binds an LnkgConfigItemExport, sizes and places the HorizontalListView from
 * calc, installs a DhxAdapter with calc cells and wires the all-select button. The holder's export
 * field is state shared by setViewHolder, the all-select listener, the adapter and each cell's
 * listener, so they all act on whichever item was bound last.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderDhx extends CommViewHolder {
    public HorizontalListView mHorizontalListView;
    public RelativeLayout rlAllSelect;
    public ImageView imvAllSelect;
    public TextView txvAllSelect;
    public RelativeLayout llContainer;
    /**
     * Set by each setViewHolder call. The listeners and the adapter read this field when they run
     * instead of capturing it, so rebinding the holder points them at the new item.
     */
    public LnkgConfigItemExport export;
    /**
     * Inflates list_item_dhx without a parent and fills the inherited txvTitle, imvDown and
     * viewBottom fields as well as this class's all-select and list views.
     */
    public ViewHolderDhx(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_dhx, null);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
        rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_all_select);
        imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
        txvAllSelect = (TextView) itemRoot.findViewById(R.id.txv_all_select);
        llContainer = (RelativeLayout) itemRoot.findViewById(R.id.ll_edit_list_container);
        mHorizontalListView = (HorizontalListView) itemRoot.findViewById(R.id.horizontal_listView);
    }

    /**
     * obj must be an LnkgConfigItemExport and calc is the number of paths. context is cast to
     * Activity to read the display width, so a non-Activity context throws ClassCastException.
     */
    @Override
    public void setViewHolder(Object obj, final Context context, final int positon, int state, final int calc) {
        export = (LnkgConfigItemExport) obj;
        this.setCommHolderTitle(export.title);
        this.setImvIsShow(state);
        // With no range or no first value there is no mask to show, so only the title and imvDown
        // are updated. The list keeps the adapter and layout from any earlier bind.
        if (export.range == null || export.setValue == null || export.setValue.size() <= 0) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHorizontalListView.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int control_width_small = context.getResources().getDimensionPixelSize(R.dimen.control_width_small);

        // With one path or none, the list is a single control-wide strip centred in its parent and
        // all-select is hidden. ALIGN_PARENT_LEFT is removed because the other branch may have set
        // it on a recycled holder.
        if (calc <= 1) {
            rlAllSelect.setVisibility(View.GONE);
            lp.width = control_width_small;
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mHorizontalListView.setLayoutParams(lp);
        } else {
            // The list is sized to fit calc cells unless that would leave less than one control
            // width of screen. For example, with 100 px controls on a 1080 px screen, calc 3 gives
            // 300 px. Calc 12 gives 1200, which is not below 980, so the width stays MATCH_PARENT.
            int dhxPath = control_width_small * calc;
            if (dhxPath < dm.widthPixels - control_width_small) {
                lp.width = dhxPath;
            }
            // Mirrors the calc <= 1 branch: centring is removed and left alignment added, so rules
            // left by an earlier bind don't stack.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mHorizontalListView.setLayoutParams(lp);
            rlAllSelect.setVisibility(View.VISIBLE);
            llContainer.setVisibility(View.VISIBLE);
            mHorizontalListView.setLayoutParams(lp);
            if (export.setValue != null && export.setValue.size() > 0) {
                // Bits at or above calc are dropped before the all-select state is read. For
                // example, calc 3 turns 13 (0b1101) into 5 (0b101).
                export.setValue.set(0, initSelectValue(calc, export.setValue.get(0)));
                if (isSelectAll(calc, export.setValue.get(0))) {
                    imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                    txvAllSelect.setText(context.getString(R.string.dev_all_unselect));
                } else {
                    imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                    txvAllSelect.setText(context.getString(R.string.dev_all_select));
                }
            }
        }
        final DhxAdapter adapter = new DhxAdapter(calc);
        mHorizontalListView.setAdapter(adapter);
        // This replaces the listener on every bind. calc is captured, but the mask is read from
        // export at click time.
        imvAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (export.setValue != null && export.setValue.size() > 0) {
                    // Toggles the whole group. If every path is already set the mask becomes 0,
                    // otherwise the lowest calc bits are set. For example, calc 3 with mask 5
                    // gives 7, and a second tap gives 0.
                    export.setValue.set(0, setSelectValue(calc, export.setValue.get(0), isSelectAll(calc, export.setValue.get(0))));
                    if (isSelectAll(calc, export.setValue.get(0))) {
                        imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                        txvAllSelect.setText(context.getString(R.string.dev_all_unselect));
                    } else {
                        imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                        txvAllSelect.setText(context.getString(R.string.dev_all_select));
                    }
                    // Cells read the mask only in getView, so the list must be redrawn after a
                    // group change.
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    // Bit i of the value marks path i as selected; keep only the lowest dhxPath bits.
    private int initSelectValue(int dhxPath, int oValue) {
        int value;
        // For example, dhxPath 3 gives 8 - 1 = 7, and dhxPath 0 gives 0, which clears every bit.
        value = (int) Math.pow(2, dhxPath) - 1;
        return oValue & value;
    }


    /**
     * When isAll is true every bit is cleared, including bits above dhxPath. Otherwise bits 0 to
     * dhxPath - 1 are ORed in and higher bits are kept.
     */
    private int setSelectValue(int dhxPath, int oValue, boolean isAll) {
        int value = oValue;
        if (isAll) {
            value = 0;
        } else {
            for (int i = 0; i < dhxPath; i++) {
                value |= 1 << i;
            }
        }
        return value;
    }

    /**
     * For dhxPath 0 or less the loop never runs, so the result is true.
     */
    private boolean isSelectAll(int dhxPath, int value) {
        boolean select = true;
        for (int i = 0; i < dhxPath; i++) {
            // The shift binds tighter than &, so this tests (1 << i) & value.
            if ((1 << i & value) == 0) {
                select = false;
                break;
            }
        }
        return select;
    }

    /**
     * index counts from 0, while the cell label shows index + 1.
     */
    private int setIndexNone(int index, int oValue) {
        return oValue & ~(1 << index);
    }

    private int setIndexSelect(int index, int oValue) {
        return oValue | 1 << index;
    }

    private boolean isSelect(int index, int value) {
        return (1 << index & value) != 0;
    }

    /**
     * Shows calc round toggles, one per path. It reads and writes the outer holder's export mask
     * and updates the outer all-select views.
     */
    class DhxAdapter extends BaseAdapter {
        int dhxPath = 0;

        public DhxAdapter(int dhxPath) {
            this.dhxPath = dhxPath;
        }

        @Override
        public int getCount() {
            return dhxPath;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHodler viewHodler;
            View view;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Reuses convertView through its tag to avoid inflating again. The text, background
            // and listener are all reset below because a reused cell may now show a different
            // position.
            if (convertView == null) {
                viewHodler = new ViewHodler(inflater);
                view = viewHodler.itemRoot;
                view.setTag(viewHodler);
            } else {
                view = convertView;
                viewHodler = (ViewHodler) convertView.getTag();
            }
            viewHodler.txvName.setText((position + 1) + "");
            if (export.setValue != null && export.setValue.size() > 0) {
                if (isSelect(position, export.setValue.get(0))) {
                    viewHodler.imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                } else {
                    viewHodler.imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                }
            }
            // This second check sets the final background. Unlike the check above, it also falls
            // back to the unselected look when the mask list is empty.
            if (export.setValue != null && export.setValue.size() > 0 && isSelect(position, export.setValue.get(0))) {
                viewHodler.imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
            } else {
                viewHodler.imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
            }
            viewHodler.setOnClick(position, dhxPath, parent);
            return view;
        }

        class ViewHodler {
            private View itemRoot;
            private ImageView imgDev;
            private TextView txvName;

            public ViewHodler(LayoutInflater inflater) {
                itemRoot = inflater.inflate(R.layout.layout_linkage_dhx_select_item, null);
                imgDev = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
                txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
            }

            /**
             * A tap flips only this position's bit and repaints only this cell and the all-select
             * views, so the list is not redrawn. For example, with mask 5 and dhxPath 3, tapping
             * position 1 gives 7 and all-select switches to its selected look.
             */
            public void setOnClick(final int postion, final int dhxPath, final ViewGroup parent) {
                imgDev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (export.setValue != null && export.setValue.size() > 0) {
                            if (isSelect(postion, export.setValue.get(0))) {
                                export.setValue.set(0, setIndexNone(postion, export.setValue.get(0)));
                                imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                            } else {
                                export.setValue.set(0, setIndexSelect(postion, export.setValue.get(0)));
                                imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                            }
                            if (isSelectAll(dhxPath, export.setValue.get(0))) {
                                imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                                txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_unselect));
                            } else {
                                imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                                txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_select));
                            }
                        }
                    }
                });
            }
        }

    }

}
