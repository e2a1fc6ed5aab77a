/*
 * Renders a linkage config row whose value is chosen from a horizontal strip of image tiles, one
 * per entry of msg.range.desc. setViewHolder shows the current choice as its label plus unit and
 * binds an ImageAdapter. Tapping a tile writes that entry's value into element 0 of msg.setValue,
 * updates the value text and redraws the strip.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderScence extends CommViewHolder {
    public TextView txvValue;
    public HorizontalListView listSelect;
    /**
     * Fetched in setViewHolder, which must happen before the adapter's getView draws images.
     */
    private BitmapUtils bitmapUtil;
    private ImageAdapter imageAdapter;

    public ViewHolderScence(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_scence, null);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
        listSelect = (HorizontalListView) itemRoot.findViewById(R.id.hor_list);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    @Override
    public void setViewHolder(Object groupMsg, Context ctx, int index, int isShow, int model) {
        LnkgConfigItemExport msg = (LnkgConfigItemExport) groupMsg;
        bitmapUtil = BitmapUtils.getInstance(ctx);
        setCommHolderTitle(msg.title);
        setImvIsShow(isShow);
        // The text and adapter are only set when there are entries and a current value; otherwise
        // the views keep whatever a previous bind left.
        if (msg.range != null && msg.range.desc != null && msg.range.desc.size() > 0 &&
                msg.setValue != null && msg.setValue.size() > 0) {
            txvValue.setText(msg.range.desc.get(msg.getRangIndex()).label + msg.getConfigUnit());
            imageAdapter = new ImageAdapter(msg);
            listSelect.setAdapter(imageAdapter);
        }
    }

    public class ImageAdapter extends BaseAdapter {

        LnkgConfigItemExport msg;
        public ImageAdapter(LnkgConfigItemExport msg) {
            this.msg = msg;
        }
        @Override
        public int getCount() {
            return msg == null || msg.range == null || msg.range.desc == null ?
                    0 : msg.range.desc.size();
        }

        @Override
        public Object getItem(int Position) {
            return getCount() == 0? null : msg.range.desc.get(Position);
        }

        @Override
        public long getItemId(int Position) {
            return Position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_style_scence, null, false);
                ImageView imvType = (ImageView) view.findViewById(R.id.imv_type);
                TextView txvName = (TextView) view.findViewById(R.id.txv_name);
            }
            // A fresh tile is inflated on every call, so no recycled state carries over.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_style_scence, null, false);
            ImageView imvType = (ImageView) view.findViewById(R.id.imv_type);
            TextView txvName = (TextView) view.findViewById(R.id.txv_name);
            // Images are optional per position; a tile past the end of image_paths gets no
            // picture.
            if (msg.image_paths != null && msg.image_paths.size() > position){
                bitmapUtil.display(imvType, msg.image_paths.get(position));
            }
            txvName.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
            // The tile at the index from getRangIndex gets a darker translucent black behind its
            // label than the other tiles.
            if (msg.getRangIndex() == position){
                txvName.setBackgroundColor(0x99000000);
            }else {
                txvName.setBackgroundColor(0x33000000);
            }
            imvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first element of setValue is replaced, so the list must already
                    // hold one; setViewHolder checks this before binding the adapter.
                    msg.setValue.set(0, msg.range.desc.get(position).value);
                    txvValue.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
                    // imageAdapter refers to the adapter from the latest bind.
                    imageAdapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
