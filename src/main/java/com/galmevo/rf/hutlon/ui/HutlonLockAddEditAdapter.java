/*
 * List adapter for lock user-management entries, used in one of two modes chosen at construction.
 * TYPE_ADD shows a tick for entries whose is_close_stat_reminder is set and hides the delete
 * button. TYPE_EDIT hides the tick and shows a delete button that reports the row's entry to an
 * OnDeleteListener, except on the row whose index equals the current user index. Each row is
 * labelled through HtlHelper.getLockDesc from create_id and the device type.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

public class HutlonLockAddEditAdapter extends BaseListAdapter<HtlUserManageStat> {
    public static final int TYPE_ADD = 1;
    public static final int TYPE_EDIT = 2;
    private int dtType = 0;
    private int mType = 0;
    /**
     * Stays -1 until setCurrentUserIndex is called, so until then no row matches and every delete
     * button is shown in edit mode.
     */
    private int mCurIndex = -1;
    private OnDeleteListener mDeleteListener = null;
    public HutlonLockAddEditAdapter(Context context,List<HtlUserManageStat> items,int type ,int dtype) {
        super(context, items);
        mType = type;
        dtType = dtype;
    }

    public void setOnDeleteListener(OnDeleteListener listener){
        mDeleteListener = listener;
    }

    public void setCurrentUserIndex(int index){
        mCurIndex = index;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        final HtlUserManageStat userManageStat = mDataSource.get(position);
        if (v == null) {
            holder = new ViewHolder();
            v = View.inflate(mContext, R.layout.item_htl_add_edit_lcok, null);
            holder.txtName = (TextView) v.findViewById(R.id.txt_htl_item_name);
            holder.btnDelete = (Button) v.findViewById(R.id.btn_htl_item_delete);
            holder.imgVTick = (ImageView) v.findViewById(R.id.imgV_htl_item_tick);
            v.setTag(holder);
        }else {
            holder = (ViewHolder) v.getTag();
        }
        // Label and visibilities are set on every call, since a recycled row may have shown
        // another entry.
        holder.txtName.setText(HtlHelper.getLockDesc(mContext,userManageStat.create_id,dtType));
        switch (mType){
            case TYPE_ADD:
                holder.btnDelete.setVisibility(View.GONE);
                if(userManageStat.is_close_stat_reminder){
                    holder.imgVTick.setVisibility(View.VISIBLE);
                }else {
                    holder.imgVTick.setVisibility(View.GONE);
                }
                AppStyleManager.setMenuItemClickSelectorStyle(mContext, v);
                break;
            case TYPE_EDIT:
                holder.imgVTick.setVisibility(View.GONE);
                // The current user's own row keeps the button's space, but the button is
                // invisible.
                if(userManageStat.index == mCurIndex){
                    holder.btnDelete.setVisibility(View.INVISIBLE);
                }else{
                    holder.btnDelete.setVisibility(View.VISIBLE);
                }
                // A new listener is attached on each bind, so the recycled button reports the
                // entry now at this position. With no listener set, taps do nothing.
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mDeleteListener!=null){
                            mDeleteListener.onDelete(userManageStat);
                        }
                    }
                });
                break;
        }
        return v;
    }

    class ViewHolder{
        public TextView txtName = null;
        public Button btnDelete = null;
        public ImageView imgVTick = null;
    }

    public interface OnDeleteListener{
        void onDelete(HtlUserManageStat stat);
    }
}
