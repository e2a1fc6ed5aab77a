/*
 * Shows the captures of one date and device in a horizontal list, scrolled to the capture named in
 * the Intent, with a title button that deletes the capture on screen. onCreate must build mgr
 * before calling initData, because initData scrolls mgr to current_name's index. The delete button
 * picks the first fully visible item, or else the first visible one. It removes that capture from
 * EquesHelper, deletes its file, drops it from mDatas, and closes the screen once the list is
 * empty. onBindViewHolder also writes deleteList and currentPosion, so both hold the most recently
 * bound item until the delete button overwrites them.
 */
package com.galmevo.rf.hutlon.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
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
public class HutlonEquesCaptureByDateBigActivity extends BaseActivity{

	RecyclerView equesCamRV;
	List<EquesCapture> mDatas = null;
	EquesCamAdapter equesCamAdapter;
	String current_date;
	String current_name;
	boolean isDelete;
	List<String> deleteList = new ArrayList<String>();
	String bid ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_capture);
		// mgr is created before initData runs, because initData calls mgr.scrollToPosition to open
		// the list at the chosen capture.
		mgr = new LinearLayoutManager(this);
		mgr.setOrientation(OrientationHelper.HORIZONTAL);
		equesCamRV .setLayoutManager(mgr);
		Bundle extras = getIntent().getExtras();
			// extras is read without a null check, so this screen must be opened with
			// current_date, current_name and bid.
			current_date =extras.getString("current_date");
			current_name =extras.getString("current_name");
			bid =extras.getString("bid");
		setTitle(current_date);
		initData();
		equesCamAdapter = new EquesCamAdapter();
		equesCamRV.setAdapter(equesCamAdapter);
		addEditBT();
		
	}
	
	/**
	 * 添加删除按钮
	 */
	void addEditBT(){
		// deleteList holds at most one name, the item on screen when delete is pressed.
		addTitleButton(R.drawable.eques_del_info, new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDelete = true;
				// Example: with the third capture fully on screen, shownPosion is 2 and deleteList
				// becomes that capture's name. If no position is found, deleteList keeps the name
				// from the most recent bind.
				int shownPosion = mgr.findFirstCompletelyVisibleItemPosition();
				if (shownPosion == RecyclerView.NO_POSITION) {
					shownPosion = mgr.findFirstVisibleItemPosition();
				}
				if (shownPosion != RecyclerView.NO_POSITION) {
					deleteList.clear();
					deleteList.add(mDatas.get(shownPosion).getName());
					currentPosion = shownPosion;
				}
				EquesHelper helper = EquesHelper.getHelper(HutlonEquesCaptureByDateBigActivity.this);
				for (int i = 0; i < deleteList.size(); i++) {
					helper.deleteEquesCaptureByName(deleteList.get(i), bid);
					for (int j = 0; j < mDatas.size(); j++) {
						if (mDatas.get(j).getName().equals(deleteList.get(i))) {
							FileUtil.delFile(mDatas.get(j).getPath());
							mDatas.remove(j);
							// The position recorded is the position on screen, and the list then
							// scrolls to one before it.
							currentDeletePosion= currentPosion;
							break;
						}
					}
					equesCamAdapter.notifyDataSetChanged();
					equesCamRV.scrollToPosition(currentDeletePosion - 1);
				}
				// Deleting the last capture closes the screen.
				if (mDatas.size()==0) {
					finish();
				}
			}
		});
	}
	

	/**
	 * 初始化数据
	 */
	void initData() {
		mDatas = EquesHelper.getHelper(this).getEquesCapture(current_date, bid);
		// An empty result deletes the date's "cam"+bid folder, but unlike the grid screen this
		// screen does not finish here.
		if (mDatas.size()<=0) {
			FileUtil.RecursionDeleteFile(new File(FileUtil.getPath("cam"+bid, current_date)));
		}
		if (mDatas.size()>0) {
			// Scrolls to the first capture whose name equals current_name. For example, with names
			// a, b, c and current_name b, the list scrolls to index 1. If no name matches, the
			// list stays at its start.
			for (int i = 0; i < mDatas.size(); i++) {
				if (current_name.equals(mDatas.get(i).getName())) {
					mgr.scrollToPosition(i);
					break;
				}
			}
		}
	}
	LinearLayoutManager mgr;
	@Override
	protected void initSubView() {
		super.initSubView();
		equesCamRV = (RecyclerView) subFindViewById(R.id.eques_capture);
		
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		
		}
	}
	/**
	 * Index of the item last bound or last picked for deletion; it is -1 until either happens.
	 */
	int currentPosion = -1;
	int currentDeletePosion = -1;
	class EquesCamAdapter extends RecyclerView.Adapter<EquesCamAdapter.MyViewHolder>{

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			return new MyViewHolder(LayoutInflater.from(HutlonEquesCaptureByDateBigActivity.this).inflate(R.layout.item_eques_capture_big, parent,false));
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder,final int currentPosion) {
			holder.tv.setText(mDatas.get(currentPosion).getName());
			// Each bind makes the capture it binds the delete target.
			deleteList.clear();
			deleteList.add(mDatas.get(currentPosion).getName());
			HutlonEquesCaptureByDateBigActivity.this.currentPosion = currentPosion;
			holder.iv.setImageURI(Uri.parse(mDatas.get(currentPosion).getPath()));
			Log.e("5211", "deleteList=="+mDatas.get(currentPosion).getName());
		}


		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		class MyViewHolder extends RecyclerView.ViewHolder{
			ImageView iv ;
			TextView tv;
			ImageView ivCheck;
			public MyViewHolder(View view) {
				super(view);
				iv= (ImageView) view.findViewById(R.id.item_eques_capture_iv);
				tv= (TextView) view.findViewById(R.id.item_eques_capture_tv);
			}
			
		}
	}
}
