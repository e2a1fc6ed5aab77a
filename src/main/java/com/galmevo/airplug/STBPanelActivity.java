/*
 * Runs a set-top-box remote panel whose screens sit in a vertical paging layout. Screen 0 holds
 * the fixed keys, and each later screen is a grid of user-defined keys, with an add cell on the
 * last one. A floating overlay button opens a dialog of TV keys. Key views carry their key id as
 * the view tag, and the base class's click and long-click callbacks switch on that tag, with
 * TV_BIT marking TV keys. A press sends the key through CLib when it has a learned code and
 * otherwise opens KeyLearningActivity. refresh reloads dev and rebuilds the grid pages on start
 * and on each UE_INFO_MODIFY event.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.widget.FloatPoint;
import com.ixnezo.utils.widget.GWDialog;
import com.ixnezo.utils.widget.PreferebceManager;
import com.ixnezo.utils.widget.VerticalScrollLayout;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.LearnGridAdapter;
import com.ixnezo.view.StripDialog;

import java.util.ArrayList;

/**
 * Grid cells report taps and long presses back through onClickGrid and onLongClickGrid, passing
 * the user key id, where 0xff stands for the add cell.
 */
public class STBPanelActivity extends BaseActivity implements LearnGridAdapter.ClickGridListener{
	private final static float GRID_HEIGHT_RATE=0.9f;
	private final static float GRID_BUTTON_RATE = 6F/10;
	/**
	 * Control tags chosen outside the key id values used by the fixed keys, so they share the same
	 * tag switch without clashing.
	 */
	private static final int ADD_KEY = 0x101;
	private static final int KEY_CONTAINER = 0x100;
	private VerticalScrollLayout scrollLayout;
	private WindowManager wm=null;
	private WindowManager.LayoutParams wmParams=null;
	/**
	 * True only while floatPoint is attached to the window manager; add and remove check it so
	 * neither runs twice in a row.
	 */
	private boolean isAdded=false;
	private TextView ok;
	/**
	 * Number of screens including the fixed-key screen. refreshView reads the old value to remove
	 * the previous grid pages before it recomputes it.
	 */
	private int pageCount = 2;
	
	private DevInfo dev=null;
	private int gridColum=3;
	private int gridRow=0;//要先计算宽高
	/**
	 * Activity height minus the title bar; calcGridRow turns it into gridRow, the number of grid
	 * rows that fit on one page.
	 */
	private int gridViewHeight=0;//要先计算宽高
	Handler mHandler=new Handler();
	private PreferebceManager mPreferenceManager=null;
	/**
	 * Set when a learning page is launched and cleared in onResume, so repeated refreshes or taps
	 * open only one KeyLearningActivity.
	 */
	private boolean isEnterLearnPage=false;
	
	private UserInfo user;
	private int handle;

	private SoundUtls soundUtls;

	/**
	 * High bit added to TV dialog key tags; removing it leaves the TV key id, for example
	 * TV_BIT|0x25 gives 37.
	 */
	private static final int TV_BIT = 0x10000000;
	private View stb_exit;
	private View stb_menu;
	private View stb_home;
	private View stb_power;
	private View stb_channel_plus;
	private View stb_channel_minus;
	private View stb_up;
	private View stb_previous_page;
	private View stb_next_page;
	private View stb_volume_plus;
	private View stb_volume_minus;
	private View stb_left;
	private View stb_down;
	private View stb_right;
	private View stb_tv_mute;
	private View stb_tv_power;
	private View tv_av;
	private View stb_tv_volume_plus;
	private View stb_tv_volume_minus;

	private View animation;
	private final static int ARROW_DOWN=0x400;
	private View closeIv;
	private View fixKeyView;
	private View tvDialogView;
	private GWDialog tvDialog;
	private ImageView arrowDown;
	private int curPage=0;
	/**
	 * Name of a key just submitted for creation; refresh uses it to spot the new key, and onStart
	 * clears it.
	 */
	private String addKeyName;
	private LayoutInflater inflater;
	
	private View keyContainer;
	private FloatPoint floatPoint;
	/**
	 * Tapping the overlay button needs TV remote data. If the TV remote is not matched yet, it
	 * opens the match page with type 1; otherwise it shows the TV key dialog.
	 */
	private View.OnClickListener floatPointClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			soundUtls.playSound(1);
			if(!checkTvRcData()){
				return;
			}
			if(!dev.airPlug.priv_rc.tv_info.is_matched){
				UIHelper.showRcMatchPage(STBPanelActivity.this, (byte)1, dev.airPlug.priv_rc.tv_info.d_id, handle);
			}else{
				showTvDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initFloatPoint reads the saved overlay position from this manager, so it has to exist
		// before the view setup runs.
		mPreferenceManager = new PreferebceManager(getApplicationContext());
		super.onCreate(savedInstanceState);
		getActivitySize();
		// getActivitySize must run first, because it fills width and height, which the grid sizing
		// uses.
		gridViewHeight=height-getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		calcGridRow();
		
		soundUtls=new SoundUtls();
		soundUtls.initRCKeySoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			finish();
		else {
			// The device handle selects which device refreshData loads; it falls back to 0 when
			// the extra is missing.
			handle = bundle.getInt("handle", 0);
		}

		setContentView(R.layout.activity_stb_panel);
		setTitle(R.string.equipment_type_tvbox);
		setStatusErrFullScreenEnabled(true);
		// The title add button follows the same path as the grid's add cell, including the 45-key
		// limit.
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickAddKey();
			}
		});
	}

	private boolean checkFloatWinEnable(){
		return MyUtils.isSupportFloatWindow(this);
	}
	
	private void showFloatAlertDialog(){
		// The positive button opens the overlay permission screen through MyUtils; cancelling just
		// closes the dialog.
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setTitle(getString(R.string.pop_kind_remind));
		dialog.setMsg(getString(R.string.float_window_disable));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtils.openMiuiPermissionActivity(STBPanelActivity.this);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The overlay-permission hint appears at most once, because ConfigUtils records that it
		// was shown.
		if(!checkFloatWinEnable() && !ConfigUtils.haveShowFloatTip()){
			showFloatAlertDialog();
			ConfigUtils.setShowFloatTip();
		}
		// Cleared before refresh so that coming back from the learning page does not count as a
		// fresh key addition and relaunch learning.
		addKeyName=null;
		refresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The overlay exists only while the panel is in the foreground; resetting the flag lets a
		// later key open the learning page again.
		showFloatPoint();
		isEnterLearnPage=false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeFloatPoint();
	}
	


	/**
	 * Passes the handle, remote id, key id and whether the key is a fixed one to
	 * KeyLearningActivity, at most once until the next onResume.
	 */
	private void enterKeyLearnPage(byte rc_id,byte key_id,boolean is_fix_key){
		if(isEnterLearnPage){
			return;
		}
		isEnterLearnPage=true;
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.putExtra("rc_id",rc_id);
		intent.putExtra("key_id",key_id);
		intent.putExtra("fix_key", is_fix_key);//是否为原控件 
		intent.setClass(this, KeyLearningActivity.class);
		startActivity(intent);
	}

	private boolean checkStbRcData(){
		if(dev==null || dev.airPlug==null || dev.airPlug.priv_rc==null || dev.airPlug.priv_rc.stb_info==null){
			return false;
		}else{
			return true;
		}
	}

	private boolean checkTvRcData(){
		if(dev==null || dev.airPlug==null || dev.airPlug.priv_rc==null || dev.airPlug.priv_rc.tv_info==null){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * A user key with a learned code is sent straight to the set-top box with a click sound; one
	 * without a code opens learning instead.
	 */
	private void onClickNormalKey(RcUserKeyInfo key){	
		if(!checkStbRcData()){
			return;
		}
		byte devId=dev.airPlug.priv_rc.stb_info.d_id;
		if(key.has_code){
			soundUtls.playSound(1);
			CLib.ClRcCtrlKey(handle, devId, key.key_id);
		}else{
			enterKeyLearnPage(devId, key.key_id,false);
		}
	}

	private void onClickAddKey(){
		if(!checkStbRcData()){
			return;
		}
		// At most 45 user keys are allowed; at 45 or more, a toast shows the limit instead of the
		// name dialog.
		if(dev.airPlug.priv_rc.stb_info.user_def_key_num>=45){
			AlertToast.showAlert(this, String.format(getString(R.string.stb_user_key_exceed), 45));
		}else{
			showKeyNameDialog(dev.airPlug.priv_rc.stb_info.d_id,(byte)0xff);
		}
	}
	
	/**
	 * keyId 0xff means creating a new key; any other id renames that key, and the dialog is
	 * prefilled with its current name when it is found.
	 */
	private void showKeyNameDialog(final int devId,final byte keyId){
		final CustomSlidDialog nameDialog = CustomSlidDialog.editDialog(this);
		nameDialog.setEditStyle();
		if(keyId==(byte)0xff){
			nameDialog.setTitle(getString(R.string.stb_add_key));
		}else{
			nameDialog.setTitle(getString(R.string.stb_mod_key));
			if(dev!=null && dev.airPlug!=null){
				RcUserKeyInfo r = dev.airPlug.findUserKey(devId, keyId);
				if(r!=null){
					nameDialog.setEditText(r.name);
				}
			}
		}
		nameDialog.setEditHintText(getString(R.string.stb_key_name_hint));
		nameDialog.setEditMaxLength(15);
		nameDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!checkStbRcData()){
					AlertToast.showAlert(STBPanelActivity.this, getString(R.string.rs_err_err));
					return;
				}
				String name = nameDialog.getTypeString().trim();
				if(name==null||name.length()==0){
					AlertToast.showAlert(STBPanelActivity.this, getString(R.string.stb_input_key_name));
					return;
				}
				// Creation calls ClRcModKey with key id 0, and addKeyName lets the next refresh
				// find the created key by name.
				if(keyId==(byte)0xff){
					addKeyName=name;
					if(CLib.ClRcModKey(handle, dev.airPlug.priv_rc.stb_info.d_id, (byte)0, name)==-5/*USER_KEY_NAME_TOO_LONG*/){
						AlertToast.showAlert(STBPanelActivity.this, getString(R.string.common_name_too_long));
					}
				}else{
					if(CLib.ClRcModKey(handle, dev.airPlug.priv_rc.stb_info.d_id, keyId, name)==-5/*USER_KEY_NAME_TOO_LONG*/){
						AlertToast.showAlert(STBPanelActivity.this, getString(R.string.common_name_too_long));
					}
				}
				nameDialog.dismiss();
			}
		});
		nameDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameDialog.dismiss();
			}
		});
		nameDialog.show();
	}
	
	@Override
	public void onClickGrid(byte keyId) {
		if(!checkStbRcData()){
			return;
		}
		if(keyId==(byte)0xff){
			onClickAddKey();
			return;
		}
		RcUserKeyInfo info = dev.airPlug.findUserKey(dev.airPlug.priv_rc.stb_info.d_id,keyId);
		if(info == null){
			return;
		}
		onClickNormalKey(info);
	}

	@Override
	public void onLongClickGrid(final byte keyId) {
		StripDialog dialog = new StripDialog(this);
		 dialog.setItems(
				 new String[]{getString(R.string.stb_mod_key),getString(R.string.stb_learn_again),getString(R.string.delete_custom_key)},
				 new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.red)});
		 dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String text,int pos) {
				dialog.dismiss();
				if(!checkStbRcData()){
					AlertToast.showAlert(STBPanelActivity.this, getString(R.string.rs_err_err));
					return;
				}
				if(text.equals(getString(R.string.stb_mod_key))){
					showKeyNameDialog(dev.airPlug.priv_rc.stb_info.d_id,keyId);
				}else if(text.equals(getString(R.string.delete_custom_key))){
					CLib.ClRcDelKey(handle, dev.airPlug.priv_rc.stb_info.d_id, keyId);
				}else if(text.equals(getString(R.string.stb_learn_again))){
					enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id,keyId,false);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds a throwaway adapter with the page size and three columns only to learn how many rows
	 * fit on one page.
	 */
	private void calcGridRow(){

		LearnGridAdapter adapter= new LearnGridAdapter();
		adapter.setViewSize(width,gridViewHeight);
		adapter.setColum(gridColum);
		adapter.finishLayout(this);
		gridRow=adapter.getGridRow();
	}

	/**
	 * Pages are numbered from 1, since screen 0 is the fixed-key page. With gridRow 4, page 1
	 * takes uk[0..11] and page 2 starts at uk[12]. The loop stops at the real key count, because
	 * the extra 1 only reserves a slot for the add cell.
	 */
	private LearnGridAdapter buildAdapter(int pageNumber){
		int user_def_key_num=dev.airPlug.priv_rc.stb_info.user_def_key_num+1;
		int perPageNum=gridRow*gridColum;
		int startPos=(pageNumber-1)*perPageNum;
		LearnGridAdapter adapter= new LearnGridAdapter();
		adapter.setViewSize(width,gridViewHeight);
		adapter.setColum(gridColum);
		adapter.finishLayout(this);
		ArrayList<RcUserKeyInfo> keys= new ArrayList<RcUserKeyInfo>();
		for(int i=startPos;i<user_def_key_num-1 && i<startPos+perPageNum;i++){
			keys.add(dev.airPlug.priv_rc.stb_info.uk[i]);
		}
		// Only the last grid page, pageNumber pageCount-1, gets the flag that goes with the add
		// cell.
		adapter.setKeyData(keys,(pageNumber==pageCount-1));
		return adapter;
	}

	/**
	 * True when a key named addKeyName now exists on the set-top box remote, meaning the requested
	 * addition has arrived.
	 */
	private boolean checkAddResult(){
		if(addKeyName==null||addKeyName.length()==0){
			return false;
		}
		if(!checkStbRcData()){
			return false;
		}
		RcUserKeyInfo res = dev.airPlug.findUserKey(dev.airPlug.priv_rc.stb_info.d_id,addKeyName);
		if(res!=null){
			return true;
		}
		return false;
	}

	/**
	 * After a confirmed addition, jumps to the page holding the newest key and opens learning for
	 * the last uk entry. With 12 keys per page, 13 keys give page (13+11)/12 = 2.
	 */
	private void refresh(){
		refreshData();
		refreshView();
		if(checkAddResult()){
			int user_def_key_num=dev.airPlug.priv_rc.stb_info.user_def_key_num;
			int perPageNum=gridRow*gridColum;
			int page=(user_def_key_num+perPageNum-1)/perPageNum;
			scrollLayout.snapToScreen(page);
			enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id,dev.airPlug.priv_rc.stb_info.uk[dev.airPlug.priv_rc.stb_info.uk.length-1].key_id,false);
		}
	}

	private void refreshView(){

		if(!checkStbRcData()){
			return;
		}
		int user_def_key_num=dev.airPlug.priv_rc.stb_info.user_def_key_num+1;
		int perPageNum=gridRow*gridColum;
		// Screen 0 (the fixed keys) is kept; the old grid pages after it are removed.
		if(scrollLayout.getPageCount() > 1){
			scrollLayout.removeViews(1, pageCount-1);
		}
		// The +1 in the key count leaves room for the add cell. For example, 12 keys with 12 per
		// page give (13+11)/12 = 2 grid pages, the second holding only the add cell, plus the
		// fixed page, for 3 screens.
		pageCount=(user_def_key_num+perPageNum-1)/perPageNum;
		pageCount++;//增加固定键页面

		scrollLayout.setPageCount(pageCount);
		for (int i = 1; i < pageCount; i++) {  
			GridView grid = new GridView(getApplicationContext());
			grid.setNumColumns(gridColum);
			grid.setSelector(R.color.transparent);
			LearnGridAdapter adapter= buildAdapter(i);
			adapter.setClickListener(this);
			grid.setAdapter(adapter);
			scrollLayout.addView(grid);
		} 
		refreshArrowDown();

	}

	/**
	 * The down arrow stays visible until the last screen is reached.
	 */
	private void refreshArrowDown(){
		if(curPage<pageCount-1){
			arrowDown.setVisibility(View.VISIBLE);
		}else{
			arrowDown.setVisibility(View.GONE);
		}
	}


	@Override
	protected void initSubView() {
		super.initSubView();
		initFloatPoint();
		initTvDialog();

		scrollLayout = (VerticalScrollLayout) findViewById(R.id.scrollView);
		scrollLayout.setPageListener(new VerticalScrollLayout.PageListener() {
			
			@Override
			public void page(int page) {
				curPage=page;	
				refreshArrowDown();
			}
		});
		inflater = LayoutInflater.from(getApplicationContext());
		scrollLayout.addView(fixKeyView = inflater.inflate(R.layout.stb_fix_keys, null));

		// Each tag is the key id sent to the set-top box when that key is pressed.
		stb_exit = fixKeyView.findViewById(R.id.stb_exit);
		stb_exit.setTag(28);
		stb_menu = fixKeyView.findViewById(R.id.stb_menu);
		stb_menu.setTag(23);
		stb_home = fixKeyView.findViewById(R.id.stb_home);
		stb_home.setTag(46);
		stb_power = fixKeyView.findViewById(R.id.stb_power);
		stb_power.setTag(12);
		
		ok=(TextView) fixKeyView.findViewById(R.id.ok);
		ok.setTag(21);
		stb_left = fixKeyView.findViewById(R.id.stb_left);
		stb_left.setTag(19);
		stb_up = fixKeyView.findViewById(R.id.stb_up);
		stb_up.setTag(17);
		stb_right = fixKeyView.findViewById(R.id.stb_right);
		stb_right.setTag(20);
		stb_down = fixKeyView.findViewById(R.id.stb_down);
		stb_down.setTag(18);

		stb_previous_page = fixKeyView.findViewById(R.id.stb_previous_page);
		stb_previous_page.setTag(29);
		stb_next_page = fixKeyView.findViewById(R.id.stb_next_page);
		stb_next_page.setTag(30);
		stb_volume_plus = fixKeyView.findViewById(R.id.stb_volume_plus);
		stb_volume_plus.setTag(15);
		stb_volume_minus = fixKeyView.findViewById(R.id.stb_volume_minus);
		stb_volume_minus.setTag(16);
		stb_channel_plus = fixKeyView.findViewById(R.id.stb_channel_plus);
		stb_channel_plus.setTag(13);
		stb_channel_minus = fixKeyView.findViewById(R.id.stb_channel_minus);
		stb_channel_minus.setTag(14);

		arrowDown=(ImageView) findViewById(R.id.pushIv);		
		arrowDown.setTag(ARROW_DOWN);
		setOnClickListner(stb_exit,stb_menu,
				stb_home, 
				stb_power, 
				ok, 
				stb_left, stb_up, 
				stb_right, 
				stb_down,
				stb_previous_page,
				stb_next_page,
				stb_volume_plus,
				stb_volume_minus,
				stb_channel_plus,
				stb_channel_minus,
				arrowDown);
		// The same keys accept long presses for relearning; the down arrow is left out, since it
		// is not a key.
		setOnLongClickListner(stb_exit,stb_menu,
				stb_home, 
				stb_power, 
				ok, 
				stb_left, stb_up, 
				stb_right, 
				stb_down,
				stb_previous_page,
				stb_next_page,
				stb_volume_plus,
				stb_volume_minus,
				stb_channel_plus,
				stb_channel_minus
				);

		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    @Override
    protected void baseViewOnLongClickListenCallBack(View view) {
    	super.baseViewOnLongClickListenCallBack(view);
        final int tag=(Integer) view.getTag();
		
		StripDialog dialog = new StripDialog(this);
		 dialog.setItems(
				 new String[]{getString(R.string.stb_learn_again)},
				 new int[]{getResources().getColor(R.color.strip_text)});
		 dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String text,int pos) {
				dialog.dismiss();
				if(text.equals(getString(R.string.stb_learn_again))){
					if((tag&TV_BIT)>0){
						if(checkTvRcData()){
							enterKeyLearnPage(dev.airPlug.priv_rc.tv_info.d_id,(byte)(tag&(~TV_BIT)),true);
						}
					}else{
						if(checkStbRcData()){
							enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id,(byte)tag,true);
						}
					}
				}
			}
		});
		dialog.show();
	}
    /**
     * Returns true when the fixed key exists but has no learned code, after opening learning for
     * it, so the caller skips sending; a missing key returns false and the command is still sent.
     */
    private boolean checkStbFixKeyCode(int tag){
		if(checkStbRcData()){
			RcFixedKeyInfo f_keys = dev.airPlug.findFixKey(dev.airPlug.priv_rc.stb_info.d_id,(byte)tag);
			if(f_keys!=null && !f_keys.has_code){
				enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id,f_keys.key_id,true);
				return true;
			}
    	}
    	return false;
    }

    private boolean checkTvFixKeyCode(int tag){
		if(checkTvRcData()){
			RcFixedKeyInfo f_keys = dev.airPlug.findFixKey(dev.airPlug.priv_rc.tv_info.d_id,(byte)tag);
			if(f_keys!=null && !f_keys.has_code){
				enterKeyLearnPage(dev.airPlug.priv_rc.tv_info.d_id,f_keys.key_id,true);
				return true;
			}
    	}
    	return false;
    }
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
    	super.baseViewOnClickListerCallBack(view);
		int tag=(Integer) view.getTag();		
		tag&=(~TV_BIT);
		
		switch (tag) {
		case ARROW_DOWN:
			if(curPage<pageCount-1){
				scrollLayout.snapToScreen(curPage+1);
			}
			break;
		case 28:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)28, 0);
			break;
		case 22:
		if(checkStbFixKeyCode(tag)){
			break;
		}
		{
			// With no fixed-key list, key 28 is sent. Otherwise the scan stops at the first key
			// 0x1c (28) and sends it, and each key 0x16 (22) met before that is sent as well.
			RcFixedKeyInfo f_keys[] = dev.airPlug.priv_rc.stb_info.fk;
			if(f_keys != null && f_keys.length>0){
				final int len = f_keys.length;
				// prefer the exit key, otherwise fall back to the back key
				for(int i=0;i<len;i++){
					Log.Activity.d("FK"+i+":"+f_keys[i]);
					if(f_keys[i].key_id == 0x1c){
						sendCmd((byte)28, 0);
						break;
					}
					if(f_keys[i].key_id == 0x16){
						sendCmd((byte)22, 0);
					}
				}
			}else{
				sendCmd((byte)28, 0);
			}
		}
			break;
		case 23:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)23, 0);
			break;
		case 12:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)12, 0);
			break;
		case 13:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)13, 0);
			break;
		case 14:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)14, 0);
			break;
		case 15:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)15, 0);
			break;
		case 16:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)16, 0);
			break;
		case 17:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)17, 0);
			break;
		case 18:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)18, 0);
			break;
		case 19:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)19, 0);
			break;
		case 20:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)20, 0);
			break;
		case 21:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)21, 0);
			break;
		case 29:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)29, 0);
			break;
		case 30:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)30, 0);
			break;
		case 46:
			if(checkStbFixKeyCode(tag)){
				break;
			}
			sendCmd((byte)46, 0);			
			break;
		// The TV dialog keys arrive here with TV_BIT removed: 33 is volume up, 34 volume down, 31
		// AV, 0 power and 37 mute, and each is sent to the TV remote.
		case 33:
			if(checkTvFixKeyCode(tag)){
				break;
			}
			sendCmd((byte) 33, 1);
			break;
		case 31: 
			if(checkTvFixKeyCode(tag)){
				break;
			}
			sendCmd((byte) 31, 1);
			break;
		case 34:
			if(checkTvFixKeyCode(tag)){
				break;
			}
			sendCmd((byte) 34, 1);
			break;

		// Tapping the dialog background closes the TV dialog.
		case KEY_CONTAINER:
			dismissDialog();
			break;
		case 35: 
			if(checkTvFixKeyCode(tag)){
				break;
			}
			break;
		case 36: 
			if(checkTvFixKeyCode(tag)){
				break;
			}
			break;
		case 0:
			if(checkTvFixKeyCode(tag)){
				break;
			}
			sendCmd((byte) 0, 1);
			break;
		case ADD_KEY:
			break;
		case 37: 
			if(checkTvFixKeyCode(tag)){
				break;
			}
			sendCmd((byte) 37, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * target 0 sends to the set-top box remote and 1 to the TV remote. Both remote infos must be
	 * present, or the activity finishes instead of sending.
	 */
	private void sendCmd(byte key_id, int target) {
		if (dev==null||dev.airPlug==null||dev.airPlug.priv_rc==null||dev.airPlug.priv_rc.stb_info==null||dev.airPlug.priv_rc.tv_info==null) {
			finish();
			return;
		}
		switch (target) {
		case 0:
			CLib.ClRcCtrlKey(handle, dev.airPlug.priv_rc.stb_info.d_id, key_id);
			break;
		case 1:
			CLib.ClRcCtrlKey(handle, dev.airPlug.priv_rc.tv_info.d_id, key_id);
			break;
		default:
			break;

		}
		// The click sound plays for any target once the remote data checks pass.
		soundUtls.playSound(1);
	}

	@SuppressLint("NewApi")
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.d("xxxddd stb event = " + event);
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			refresh();
			checkStatus(event, obj_handle, dev);
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.stb_control_fail));
			break;
		}
	}

	
	/**
	 * The TV dialog closes when touched outside. While it is showing, the overlay button is
	 * removed, and it comes back when the dialog is dismissed.
	 */
	private void initTvDialog(){
		tvDialog = new GWDialog(this, R.style.dialog);
		tvDialog.setCanceledOnTouchOutside(true);
		tvDialogView=LayoutInflater.from(this).inflate(R.layout.dialog_stb_tv, null);
		keyContainer = tvDialogView.findViewById(R.id.keyContainer);
		keyContainer .setTag(KEY_CONTAINER);
		closeIv=tvDialogView.findViewById(R.id.closeIv);
    	stb_tv_mute = tvDialogView.findViewById(R.id.stb_tv_mute);
		// Tags are TV key ids with TV_BIT set, so the click switch sends them to the TV remote and
		// the long-press handler relearns them as TV keys.
		stb_tv_mute.setTag(TV_BIT|0x25);
		stb_tv_power = tvDialogView.findViewById(R.id.stb_tv_power);
		stb_tv_power.setTag(TV_BIT|0x00);
		tv_av = tvDialogView.findViewById(R.id.tv_av);
		tv_av.setTag(TV_BIT|0x1F);
		stb_tv_volume_plus = tvDialogView.findViewById(R.id.stb_tv_volume_plus);
		stb_tv_volume_plus.setTag(TV_BIT|0x21);
		stb_tv_volume_minus = tvDialogView.findViewById(R.id.stb_tv_volume_minus);
		stb_tv_volume_minus.setTag(TV_BIT|0x22);
		setOnClickListner(keyContainer,closeIv,stb_tv_mute,stb_tv_power,tv_av,stb_tv_volume_plus,stb_tv_volume_minus);
		setOnLongClickListner(stb_tv_mute,stb_tv_power,tv_av,stb_tv_volume_plus,stb_tv_volume_minus);
		tvDialog.setContentView(tvDialogView);

		tvDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				removeFloatPoint();
			}
		});
		
		tvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showFloatPoint();
			}
		});
	}
	/**
	 * The dialog is placed at the overlay button's screen position and sized as a square three
	 * quarters of the screen width wide, for example 810 by 810 on a 1080-pixel-wide screen.
	 */
	private void showTvDialog(){
		if(tvDialog==null){
			initTvDialog();
		}
		if(!tvDialog.isShowing()){
			int[] parent_view = getLocation(floatPoint);
			floatPoint.getLocationOnScreen(parent_view);
			tvDialog.showDialog(parent_view[0], parent_view[1], ScreenUtil.getScreenWidth()*3/4,ScreenUtil.getScreenWidth()*3/4);
		}
	}
	private void dismissDialog(){
		if(tvDialog!=null && tvDialog.isShowing()){
			tvDialog.dismiss();
		}
	}

	/**
	 * Returns x and y on screen followed by the view's width and height. The size comes from
	 * measuring with UNSPECIFIED specs, so it is the natural size rather than a laid-out one.
	 */
	public int[] getLocation(View v) {
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		loc[0] = location[0];
		loc[1] = location[1];
		 int w =
		 View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		 int h =
		 View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		 v.measure(w, h);
		 
		 loc[2] = v.getMeasuredWidth();
		 loc[3] = v.getMeasuredHeight();
		return loc;
	}

	/**
	 * Loads the device for the handle and sets the title to the remote's name, or to the set-top
	 * box label when the name is empty.
	 */
	public void refreshData(){		
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev!=null && dev.airPlug!=null && dev.airPlug.priv_rc!=null && dev.airPlug.priv_rc.stb_info!=null){
			byte user_def_key_num=dev.airPlug.priv_rc.stb_info.user_def_key_num;
		}
		// For a non-phone user, dev becomes the master device of the user found by the handle and
		// is left as loaded when no user is found; for a phone user it comes from CLib.DevLookup.
		if(!isPhoneUser){
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user !=null){
				dev=user.getMasterDeviceInfo();	
				if(dev!=null && dev.airPlug!=null && dev.airPlug.priv_rc!=null && dev.airPlug.priv_rc.name!=null && dev.airPlug.priv_rc.name.length()>0){
					setTitle(dev.airPlug.priv_rc.name);
				}else{
					setTitle(R.string.equipment_type_tvbox);
				}
			}
		}else{
			dev = CLib.DevLookup(handle);
			if(dev!=null && dev.airPlug!=null && dev.airPlug.priv_rc!=null && dev.airPlug.priv_rc.name!=null && dev.airPlug.priv_rc.name.length()>0){
				setTitle(dev.airPlug.priv_rc.name);
			}else{
				setTitle(R.string.equipment_type_tvbox);
			}
		}
	}
	
	private void initFloatPoint() {
		floatPoint = new FloatPoint(this);

		// 设置FloatPoint的背景
		floatPoint.setBackgroundResource(R.drawable.stb_tv);
		floatPoint.setText(R.string.stb_tv);
		floatPoint.setTextColor(getResources().getColor(R.color.main_blue));
		floatPoint.setGravity(Gravity.CENTER);

		floatPoint.setOnClickListener(floatPointClick);
		
		// Builds the overlay window parameters on the object held by the application, starting at
		// the position saved in the preferences.
		wm=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
        wmParams = ((CLibApplication)getApplication()).getWindowParams();  
        wmParams.type=WindowManager.LayoutParams.TYPE_PHONE;   
        wmParams.format=PixelFormat.RGBA_8888;
        // The overlay takes no focus and is not touch modal, so touches outside the small button
        // still reach the activity below.
        wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL  
                               | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity=Gravity.LEFT | Gravity.TOP;
        wmParams.x=(int)mPreferenceManager.getFloatX();
        wmParams.y=(int)mPreferenceManager.getFloatY();

        // A square one sixth of the screen width, for example 180 by 180 on a 1080-pixel-wide
        // screen.
        wmParams.width=ScreenUtil.getScreenWidth()/6;
        wmParams.height=ScreenUtil.getScreenWidth()/6;
	}

	public void removeFloatPoint() {
		// The isAdded guard keeps removeView from being called for a view that is not attached,
		// which the window manager would reject.
		if (!isAdded) {
			return;
		}
		wm.removeView(floatPoint);
		isAdded = false;
	}

	public void showFloatPoint() {
		if (isAdded) {
			return;
		}
		// tvDialog is read here, so initTvDialog must have run first. The overlay stays hidden
		// while the dialog is open or when overlay windows are not permitted.
		if(tvDialog.isShowing()){
			return ;
		}
		if(!checkFloatWinEnable()){
			return;
		}
		wm.addView(floatPoint, CLibApplication.getInstance().getWindowParams());
		isAdded = true;
	}
}
