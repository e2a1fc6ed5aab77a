/*
 * Shows the captures recorded for one date and one device as a two-column grid, and lets the user
 * pick and delete them. onResume reloads the list from EquesHelper through initData, which removes
 * the date's folder and closes the screen when nothing is left. The Edit title button turns
 * selection mode on through isDelete and isImage, and Cancel turns it off and empties deleteList.
 * Grid taps, the check-all button and the delete button all read and write the shared deleteList
 * of capture names, and each change ends with notifyDataSetChanged so the grid redraws its ticks.
 * Outside selection mode, a tap opens HutlonEquesCaptureByDateBigActivity at that capture.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 根据日期来查看抓拍图片
 */
public class HutlonEquesCaptureByDateActivity extends BaseActivity{

	RecyclerView equesCamRV;
	/**
	 * Captures for current_date and bid. initData replaces this list, and the adapter reads it
	 * through this field, so the grid always shows the latest load.
	 */
	List<EquesCapture> mDatas = null;
	EquesCamAdapter equesCamAdapter;
	String current_date;
	
	/**
	 * While true, rows show their selection circle (ivAll).
	 */
	boolean isImage;
	/**
	 * Select-all state. While true, binds show the cancel-select-all icon on the check-all button.
	 */
	boolean isDuihao;
	/**
	 * While true, a tap on a grid image toggles its tick instead of opening the large view.
	 */
	boolean isDelete = false;
	ImageView equesCamIgAllCheck;
	ImageView equesCamImDelete;
	/**
	 * Names of the captures ticked for deletion. Names are stored instead of positions, so entries
	 * still match after the list is reloaded.
	 */
	List<String> deleteList = new ArrayList<String>();
	String bid ;
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_capture);
		// equesCamRV must already be assigned by initSubView when this runs.
		equesCamRV .setLayoutManager(new GridLayoutManager(this, 2));
		Bundle extras = getIntent().getExtras();
		// Without extras, current_date and bid stay null, and the title and the queries use null.
		if(extras!=null){
			current_date =extras.getString("current_date");
			bid =extras.getString("bid");
		}
		setTitle(current_date);
		equesCamAdapter = new EquesCamAdapter();
		equesCamRV.setAdapter(equesCamAdapter);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		// Edit is offered only when the reloaded list has captures.
		if (mDatas.size()>0) {
			cleranTitleButton();
			addEditBT();
		}
		equesCamAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 添加编辑按钮
	 */
	void addEditBT(){
		addTitleButton(getResources().getString(R.string.common_edit), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering selection mode makes taps tick rows, shows the circles and the
				// check-all and delete buttons, and swaps Edit for Cancel.
				isDelete = true;
				isImage = true;
				cleranTitleButton();
				addCommitBT();
				equesCamIgAllCheck.setVisibility(View.VISIBLE);
				equesCamImDelete.setVisibility(View.VISIBLE);
				equesCamAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 添加取消按钮
	 */
	void addCommitBT(){
		cleranTitleButton();
		addTitleButton(getResources().getString(R.string.common_cancle), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving selection mode resets every selection flag and empties deleteList, so a
				// later Edit starts with nothing ticked.
				isDelete = false;
				if (deleteList!=null&&deleteList.size()>0) {
					deleteList.clear();
				}
				
				cleranTitleButton();
				addEditBT();
				isImage = false;
				isDuihao = false;
				isAllDelete = false;
				equesCamIgAllCheck.setVisibility(View.GONE);
				equesCamImDelete.setVisibility(View.GONE);
				equesCamAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 初始化数据
	 */
	void initData() {
		// Reloads from EquesHelper. When no captures are left, the date's "cam"+bid folder is
		// deleted recursively and the screen finishes.
		mDatas = EquesHelper.getHelper(this).getEquesCapture(current_date, bid);
		if (mDatas.size()<=0) {
			FileUtil.RecursionDeleteFile(new File(FileUtil.getPath("cam"+bid, current_date)));
			finish();
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		equesCamRV = (RecyclerView) subFindViewById(R.id.eques_capture);
		
		equesCamIgAllCheck = (ImageView) subFindViewById(R.id.eques_alarm_check_all);
		equesCamImDelete = (ImageView) subFindViewById(R.id.eques_alarm_delete);
		setSubViewOnClickListener(equesCamIgAllCheck);
		setSubViewOnClickListener(equesCamImDelete);
	}
	/**
	 * Toggle state of the check-all button. Cancel resets it together with isDuihao.
	 */
	boolean isAllDelete = false;
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.eques_alarm_check_all:
			// A second press clears every tick, and a first press appends every capture name.
			// Names that were already ticked are appended again, so deleteList can hold repeats.
			if (isAllDelete) {
				 deleteList.clear();
				 isDuihao = false;
				isAllDelete = false;
			}else{
				isDuihao = true;
				isAllDelete = true;
				 for (int i = 0; i < mDatas.size(); i++) {
					 deleteList.add(mDatas.get(i).getName());
				}
			}
			equesCamAdapter.notifyDataSetChanged();
			break;
		case R.id.eques_alarm_delete:
			// Each name is deleted from the database, then the first row with that name has its
			// file deleted and is removed from mDatas. A repeated name finds no row the second
			// time, so only the database delete runs again.
			if (deleteList.size()>0) {
				EquesHelper helper = EquesHelper.getHelper(this);
				for (int i = 0; i < deleteList.size(); i++) {
					helper.deleteEquesCaptureByName(deleteList.get(i), bid);
					for (int j = 0; j < mDatas.size(); j++) {
						if (mDatas.get(j).getName().equals(deleteList.get(i))) {
							FileUtil.delFile(mDatas.get(j).getPath());
							mDatas.remove(j);
							break;
						}
					}
				}
			}
			// The list is reloaded from the database after the removals. initData itself finishes
			// the screen when the list is empty.
			initData();
			if (mDatas.size()==0) {
				finish();
			}
			isDuihao = false;
			equesCamAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	class EquesCamAdapter extends RecyclerView.Adapter<EquesCamAdapter.MyViewHolder>{

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			return new MyViewHolder(LayoutInflater.from(HutlonEquesCaptureByDateActivity.this).inflate(R.layout.item_eques_capture, parent,false));
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder,@SuppressLint("RecyclerView") final int position) {
			// position is captured when the row is bound. notifyDataSetChanged rebinds every row,
			// so it stays in step with mDatas.
			holder.tv.setText(mDatas.get(position).getName());
			holder.iv.setImageURI(Uri.parse(mDatas.get(position).getPath()));
			holder.ivCheck.setVisibility(View.VISIBLE);
			holder.iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In selection mode a tap only toggles the tick. A visible circle with no tick
					// adds the name and shows the tick. A visible circle with a tick hides the
					// tick and removes the first matching name.
					if (isDelete) {
						if (holder.ivAll.getVisibility()==View.VISIBLE&&holder.ivDui.getVisibility()==View.GONE) {
							deleteList.add(mDatas.get(position).getName());
							holder.ivDui.setVisibility(View.VISIBLE);
						}else if (holder.ivAll.getVisibility()==View.VISIBLE&&holder.ivDui.getVisibility()==View.VISIBLE) {
							holder.ivDui.setVisibility(View.GONE);
							for (int i = 0; i < deleteList.size(); i++) {
								if (mDatas.get(position).getName().equals(deleteList.get(i))) {
									deleteList.remove(i);
									break;
								}
							}
						}
						return;
					}
					// Otherwise the large view opens with the capture's own date, its name to
					// scroll to, and bid.
					Intent intent = new Intent(HutlonEquesCaptureByDateActivity.this,HutlonEquesCaptureByDateBigActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("current_date", mDatas.get(position).getDate());
					bundle.putString("current_name", mDatas.get(position).getName());
					bundle.putString("bid", bid);
					intent.putExtras(bundle);  
					startActivity(intent);
				}
			});
			if (isImage) {
				holder.ivAll.setVisibility(View.VISIBLE);
			}else{
				holder.ivAll.setVisibility(View.GONE);
			}
			// Every bind shows the checkmark according to whether the row's name is in deleteList.
			boolean selected = deleteList.contains(mDatas.get(position).getName());
			// isDuihao only chooses the check-all icon, which is shared by all rows and set again
			// on every bind. The tick itself follows deleteList in both branches.
			if (isDuihao) {
				equesCamIgAllCheck.setImageResource(R.drawable.eques_cancel_checkall);
				holder.ivDui.setVisibility(selected ? View.VISIBLE : View.GONE);
			}else{
				equesCamIgAllCheck.setImageResource(R.drawable.eques_check);
				holder.ivDui.setVisibility(selected ? View.VISIBLE : View.GONE);
			}
			
		}


		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		class MyViewHolder extends RecyclerView.ViewHolder{
			ImageView iv ;
			TextView tv;
			RelativeLayout ivCheck;
			ImageView ivDui;
			ImageView ivAll;
			public MyViewHolder(View view) {
				super(view);
				iv= (ImageView) view.findViewById(R.id.item_eques_capture_iv);
				tv= (TextView) view.findViewById(R.id.item_eques_capture_tv);
				ivCheck= (RelativeLayout) view.findViewById(R.id.item_eques_capture_check_iv);
				ivAll= (ImageView) view.findViewById(R.id.item_eques_capture_check_img);
				ivDui= (ImageView) view.findViewById(R.id.item_eques_capture_check_duihao);
			}
			
		}
	}
}
