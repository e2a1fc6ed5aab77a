/*
 * Lists the capture groups stored for device bid in a two-column grid and lets the user delete
 * whole dates. Title buttons switch between normal mode (Edit) and delete mode (Cancel plus a
 * delete icon). isDelete and deleteList are shared between those buttons and the adapter's cell
 * clicks. In normal mode, tapping a cell opens HutlonEquesCaptureByDateActivity for that date; in
 * delete mode, it toggles the date in deleteList. onResume re-queries EquesHelper, leaves delete
 * mode and switches the empty-state view.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eques.common.EquesHelper;
import com.eques.entity.EquesCapture;
import com.eques.utils.FileUtil;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HutlonEquesCaptureActivity extends BaseActivity {
    /**
     * Reads mDatas directly, so every reassignment of mDatas must be followed by
     * notifyDataSetChanged.
     */
    EquesCamAdapter equesCamAdapter;
    RecyclerView equesCamRV;
    /**
     * Stays null until the first initData; getItemCount and onResume dereference it.
     */
    List<EquesCapture> mDatas = null;
    /**
     * Dates chosen for deletion. Each date is the key for both the database delete and the capture
     * folder path.
     */
    List<String> deleteList = new ArrayList<String>();
    boolean isDelete = false;
    String bid;
    private RelativeLayout rl_history_set_empty;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eques_capture);
        setTitle(getResources().getString(R.string.htl_eques_capture_record));
        bid = getIntent().getStringExtra("bid");
        // equesCamRV comes from initSubView. The data is loaded before the adapter is attached, so
        // getItemCount never sees a null list.
        equesCamRV.setLayoutManager(new GridLayoutManager(this, 2));

        initData();
        equesCamAdapter = new EquesCamAdapter();
        equesCamRV.setAdapter(equesCamAdapter);
    }

    void addEditBT() {
        addTitleButton(getResources().getString(R.string.common_edit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering delete mode needs no repaint, because deleteList is empty at this point
                // and no ticks show.
                isDelete = true;
                cleranTitleButton();
                addCommitBT();
            }
        });
    }

    void addCommitBT() {
        // Clears the title bar first, so only Cancel and the delete icon remain.
        cleranTitleButton();
        addTitleButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDelete = false;
                // Cancel discards the selection. The repaint removes ticks because
                // onBindViewHolder derives them from deleteList.
                if (deleteList != null && deleteList.size() > 0) {
                    deleteList.clear();
                }
                cleranTitleButton();
                addEditBT();
                equesCamAdapter.notifyDataSetChanged();
            }
        });
        addTitleButton(R.drawable.eques_del_info, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDelete = false;
                // For each chosen date, deletes its database rows for bid. It then removes the
                // first matching mDatas entry and deletes the folder FileUtil.getPath("cam" + bid,
                // date); the folder is deleted only when a match is found.
                if (deleteList.size() > 0) {
                    EquesHelper equesHelper = EquesHelper.getHelper(HutlonEquesCaptureActivity.this);
                    for (int i = 0; i < deleteList.size(); i++) {
                        equesHelper.deleteEquesCaptureByDate(deleteList.get(i), bid);
                        for (int j = 0; j < mDatas.size(); j++) {
                            if (mDatas.get(j).getDate().equals(deleteList.get(i))) {
                                FileUtil.RecursionDeleteFile(new File(FileUtil.getPath("cam" + bid, deleteList.get(i))));
                                mDatas.remove(j);
                                break;
                            }
                        }
                    }
                    deleteList.clear();
                }
                cleranTitleButton();
                addEditBT();
                // Re-queries, so the grid shows what remains in the database rather than the
                // in-memory edits.
                initData();
                equesCamAdapter.notifyDataSetChanged();

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts in normal mode with nothing selected.
        isDelete = false;
        deleteList.clear();
        // onCreate has already built the adapter, so this reload also runs on the first resume and
        // picks up changes made while the screen was hidden.
        if (equesCamAdapter != null) {
            initData();
            equesCamAdapter.notifyDataSetChanged();
        }
        if (mDatas.size() <= 0) {
            rl_history_set_empty.setVisibility(View.VISIBLE);
        } else {
            rl_history_set_empty.setVisibility(View.GONE);
        }
        // Edit is offered only when there is something to delete.
        if (mDatas.size() > 0) {
            cleranTitleButton();
            addEditBT();
        } else {
            cleranTitleButton();
        }
    }

    void initData() {
        // Replaces mDatas with the helper's list for bid; the adapter reads whichever list mDatas
        // refers to.
        mDatas = EquesHelper.getHelper(this).getGroupByEquesCapture(bid);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        equesCamRV = (RecyclerView) subFindViewById(R.id.eques_capture);
        rl_history_set_empty = (RelativeLayout) subFindViewById(R.id.rl_history_set_empty);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        switch (view.getId()) {
        }
    }

    class EquesCamAdapter extends RecyclerView.Adapter<EquesCamAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(HutlonEquesCaptureActivity.this).inflate(
                    R.layout.item_eques_capture, parent, false
            ));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            holder.tv.setText(mDatas.get(position).getDate());
            // The stored path is parsed as a URI for the thumbnail.
            holder.iv.setImageURI(Uri.parse(mDatas.get(position).getPath()));
            // Sets tick visibility from deleteList on every bind, so recycled holders do not carry
            // a stale tick.
            holder. ivCheck.setVisibility(deleteList.contains(mDatas.get(position).getDate()) ? View.VISIBLE : View.GONE);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDelete) {
                        // Decides by the current tick: showing it adds the date and hiding it
                        // removes the date, so a date enters deleteList once per tick.
                        if (holder.ivCheck.getVisibility() == View.GONE) {
                            holder.ivCheck.setVisibility(View.VISIBLE);
                            deleteList.add(mDatas.get(position).getDate());
                        } else if (holder.ivCheck.getVisibility() == View.VISIBLE) {
                            holder.ivCheck.setVisibility(View.GONE);
                            if (deleteList.size() > 0) {
                                deleteList.remove(mDatas.get(position).getDate());
                            }
                        }
                    } else {
                        // Passes the date and bid that the detail screen reads as extras.
                        Intent intent = new Intent(HutlonEquesCaptureActivity.this, HutlonEquesCaptureByDateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("current_date", mDatas.get(position).getDate());
                        bundle.putString("bid", bid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tv;
            /**
             * Overlay shown as the selection tick in delete mode.
             */
            RelativeLayout ivCheck;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.item_eques_capture_iv);
                tv = (TextView) itemView.findViewById(R.id.item_eques_capture_tv);
                ivCheck = (RelativeLayout) itemView.findViewById(R.id.item_eques_capture_check_iv);
            }
        }
    }
}
