/*
 * Shows the user's linkage modules in a staggered grid, each tile tinted with the module's colour
 * and filled with rows of "if" and "then" device images; tapping a tile opens the trigger setup
 * page. initExtras reads the launching Intent's extras before the title bar is set, and
 * initSubView builds the grid, header, footer and adapter that onResume and CallbackHandler later
 * refill from LinkageManager. The Extras Bundle is shared state: it is read at start, filled on
 * tile taps and handed to both the share and trigger pages. While the manager reports an outdated
 * version, the grid shows no tiles and a footer with an upgrade tip instead.
 */
package com.galmevo.linkage.muduleslist;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.glaxywind.view.waterfall.StaggeredGridView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;

import java.util.ArrayList;

public class ModulesListActivity extends BaseActivity {
	
	/**
	 * Image loader used by addDevImgs to put each device image into its ImageView.
	 */
	private BitmapUtils bitmapUtil;	
	
	/**
	 * Read from the "hasHeader" extra, default true; it also decides title bar visibility,
	 * back-key behaviour and whether the rule broadcast is sent.
	 */
	private boolean hasHeader = true;
	/**
	 * Null when the launching Intent had no extras, until the first qualifying tile tap creates
	 * one.
	 */
	private Bundle Extras;
	
	/**
	 * Replaced by the manager's list on every reload and may become null, in which case the
	 * adapter's getCount reports 0.
	 */
	ArrayList<LnkgModuleExport> TotalModules = new ArrayList<LnkgModuleExport>();	  // 所有模块

    private StaggeredGridView staggeredList; 
    private ModulesAdpter staggeredAdpter; 
    private View header; 
    /**
     * Upgrade tip footer, attached only while LinkageManager reports the data as out of date.
     */
    private View footView;
    private ImageView img_tangle;
    private TextView txt_add_desp;
    private TextView txt_add_desp_small;
    private TextView txt_header_left_big;
    private TextView txt_header_left_desp;
    private TextView txt_header_right_big;
    private TextView txt_header_right_desp;
    private ImageView img_header_left;
    private ImageView img_header_right1;
    private ImageView img_header_right2;
    private LinearLayout lin_modules_header;
    
    /**
     * Passed on to the trigger page under "isCreate"; defaults to true when the extra is absent.
     */
    private boolean isCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bitmapUtil = BitmapUtils.getInstance(this);
		
		// Extras are read first so hasHeader is already set when the title visibility is chosen
		// below.
		initExtras();
		setContentView(R.layout.page_linkage_modulelist);
		
		setTitleViewsVisibility();
		setTitle(getString(R.string.linage_newlink_title));
	}

	/**
	 * The in-grid header stands in for the activity title bar, so exactly one of the two is
	 * visible.
	 */
	private void setTitleViewsVisibility() {
		if(!hasHeader){
			setTitleVisibility(true);
			setBackButtonVisibility(true);
		} else{
			setTitleVisibility(false);
			setBackButtonVisibility(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, not only the first; it needs staggeredList and
		// staggeredAdpter, which initSubView creates.
		getTotalModles();
	}
	
	/**
	 * The share page receives the same Extras Bundle, including any values written by earlier tile
	 * taps, and this screen closes.
	 */
	protected void addTitleBtn() {
		addTitleButton(R.drawable.air_share, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showPage(ModulesListActivity.this, LinkageShareGroupActivity.class, Extras);
				finish();
			}
		});
	}

	/**
	 * A null module list returns before the adapter is notified, but since TotalModules is then
	 * null, getCount reports 0 on the next redraw.
	 */
	private void getTotalModles() {
		TotalModules = LinkageManager.getInstance().getModuels();
		if(TotalModules == null){
			return;
		}
		checkBroadcastRules();
		System.out.println("--Grid-TotalModules: "+TotalModules.size());
		// The footer is always removed first so repeated reloads never attach it twice.
		staggeredList.removeFooterView(footView);
		if(true == LinkageManager.getInstance().isOutOfDate()){
			staggeredList.addFooterView(footView);
		}
		staggeredAdpter.setData(TotalModules);
		staggeredAdpter.notifyDataSetChanged();
	}
	
	private View getFootView(){
    	View view = LayoutInflater.from(this).inflate(R.layout.rule_none_dev_footer_view, staggeredList, false);
    	TextView txt = (TextView) view.findViewById(R.id.tv_none_dev_desp);
    	// The "[@]" placeholder in the tip is replaced with the app name.
    	txt.setText(getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
    	return view;
    }
	
	private void initExtras() {
		this.Extras = getIntent().getExtras();
    	if(this.Extras != null){
    		this.hasHeader = Extras.getBoolean("hasHeader", true);
    		isCreate = Extras.getBoolean("isCreate", true);
    	}
	}
	
	/**
	 * Finds the grid, builds the header and footer, then attaches the adapter; the header's child
	 * views are looked up afterwards and sized by setViewsByScreen.
	 */
	@Override
	@TargetApi(11)
	protected void initSubView() {
		super.initSubView();
		
		staggeredList = (StaggeredGridView) findViewById(R.id.grid_view);
		
		// Inflated even when no header is shown, because the field lookups and setViewsByScreen
		// below read its children.
		header = getLayoutInflater().inflate(R.layout.linkage_modules_title, null);
		footView = getFootView();
	    
	    // 控制是否需要表头，若要表头
	    if(hasHeader){
	    	staggeredList.addHeaderView(header);
	    }else{
	    	staggeredList.removeHeaderView(header);
	    }

	    // Starts with whatever TotalModules holds now; real data arrives through setData in
	    // getTotalModles.
	    staggeredAdpter = new ModulesAdpter(TotalModules);

	    int sdkVersion = Build.VERSION.SDK_INT;
	    // Only SDK levels above 11 use setAdapter; level 11 itself takes the setAdapterSDK8 path.
	    if(sdkVersion > 11){
	    	staggeredList.setAdapter(staggeredAdpter);
	    }else{
	    	staggeredList.setAdapterSDK8(staggeredAdpter);
	    }
	    
	    lin_modules_header = (LinearLayout) header.findViewById(R.id.lin_modules_header);
	    txt_header_left_big = (TextView) header.findViewById(R.id.txt_header_left_big);
	    txt_header_left_desp = (TextView) header.findViewById(R.id.txt_header_left_desp);
	    txt_header_right_big = (TextView) header.findViewById(R.id.txt_header_right_big);
	    txt_header_right_desp = (TextView) header.findViewById(R.id.txt_header_right_desp);
	    img_header_left = (ImageView) header.findViewById(R.id.img_header_left);
	    img_header_right1 = (ImageView) header.findViewById(R.id.img_header_right1);
	    img_header_right2 = (ImageView) header.findViewById(R.id.img_header_right2);
	    txt_add_desp = (TextView) header.findViewById(R.id.txt_add_desp);
	    txt_add_desp_small = (TextView) header.findViewById(R.id.txt_add_desp_small);
	    img_tangle = (ImageView) header.findViewById(R.id.img_tangle);
	    
	    setViewsByScreen();
	}

	
	/**
	 * Sizes and fonts come from screen-dependent values; both header images and the triangle are
	 * set as squares.
	 */
	private void setViewsByScreen() {
		LinkageViewByScreenUtils.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinkageViewByScreenUtils.getModulesStaggHeaderDevHeight(), lin_modules_header);
		LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggHeaderBigFont(), txt_header_left_big, txt_header_right_big);
		LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggHeaderDespFont(), txt_header_left_desp, txt_header_right_desp);
		LinkageViewByScreenUtils.setLayoutParams(LinkageViewByScreenUtils.getModulesStaggHeaderImgWidith(), LinkageViewByScreenUtils.getModulesStaggHeaderImgWidith(), 
				img_header_left, img_header_right1, img_header_right2);
		LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggHeaderAddFont(), txt_add_desp);
		LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggHeaderAddSamllFont(), txt_add_desp_small);
		LinkageViewByScreenUtils.setLayoutParams(LinkageViewByScreenUtils.getModulesStaggHeaderTangleWidth(), LinkageViewByScreenUtils.getModulesStaggHeaderTangleWidth(), 
				img_tangle);
	}

	/**
	 * Builds one tile per module: background, name, "if" image rows, "then" image rows and a click
	 * handler.
	 */
	public class ModulesAdpter extends BaseAdapter{
		/**
		 * Images per row: three for "if" devices, four for "then" devices.
		 */
		private static final int LINE_IFDEV_MAX = 3;
    	private static final int LINE_THENDEV_MAX = 4;
    	ArrayList<LnkgModuleExport> modulesList = new ArrayList<LnkgModuleExport>();
    	Context context;
    	
    	public ModulesAdpter(ArrayList<LnkgModuleExport> modulesList){
    		this.context = CLibApplication.getAppContext();
    		this.modulesList = modulesList;
    	}
    	

    	/**
    	 * Only swaps the list reference; the caller must call notifyDataSetChanged, as
    	 * getTotalModles does.
    	 */
    	public void setData(ArrayList<LnkgModuleExport> modulesList) {
    		this.modulesList = modulesList;
    	}
		
		@Override
		public int getCount() {
			// Checks the activity's TotalModules rather than this adapter's own list, and hides
			// every tile while the data is out of date.
			if(TotalModules == null || LinkageManager.getInstance().isOutOfDate()){
				return 0;
			}else {
				return this.modulesList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// With no module list this returns the Integer 0, not a module.
			if(TotalModules == null){
				return 0;
			}else {
				return this.modulesList.get(position);
			}
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A fresh view is inflated for every position and convertView is ignored, so the
			// holder set as tag is never reused.
			ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(context).inflate(R.layout.linkage_list_devstitle, null);
			
			holder.lin_bar = (LinearLayout) view.findViewById(R.id.lin_bar);
			holder.lin_main = (LinearLayout) view.findViewById(R.id.lin_main);
			
			holder.linTop1 = (LinearLayout) view.findViewById(R.id.linTop1);
			holder.linTop2 = (LinearLayout) view.findViewById(R.id.linTop2);
			holder.txt_add = (TextView) view.findViewById(R.id.txt_add);
			holder.txtDesp = (TextView) view.findViewById(R.id.centertxt_module_des);
			
			int margin = LinkageViewByScreenUtils.getModulesStaggItemMargin();
			int padding = LinkageViewByScreenUtils.getModulesStaggItemPadding(); 
			((LinearLayout.LayoutParams)holder.lin_main.getLayoutParams()).setMargins(margin, margin, margin, 0);
			holder.lin_main.setPadding(0, padding, 0, 0);
			
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggItemDespFont(), holder.txtDesp);
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggItemAddFont(), holder.txt_add);
			LinkageViewByScreenUtils.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinkageViewByScreenUtils.getModulesStaggItemAddH(), holder.txt_add);
			
			view.setTag(holder);
			
			
			if(modulesList == null){
				return view;
			}
			
			LnkgModuleExport module = modulesList.get(position);
			if(module == null){
				return view;
			}

			setViewBg(holder.lin_main, module);

			holder.txtDesp.setText(String.valueOf(module.module_name));

			setImgShow(holder.linTop1, 1, module);
			setImgShow(holder.linTop2, 2, module);
			
			setClickListener(holder, module);

			return view;
		}


		public void setViewBg(View view, LnkgModuleExport module) {
			// pressed state: same color with half the alpha
			int alphaColor = (module.bgColor & 0xFF000000)>>24;
			alphaColor = alphaColor&0xFF;
			alphaColor = (alphaColor/2)<<24;
			alphaColor = alphaColor | (module.bgColor & 0x00FFFFFF);
			
			// Normal fill and stroke use the module colour, pressed ones the halved-alpha colour,
			// with square corners.
			Drawable drawable = buildViewBg(module.bgColor, module.bgColor, alphaColor, alphaColor, 0);
			view.setBackgroundDrawable(drawable);
		}

		private void setClickListener(ViewHolder holder, final LnkgModuleExport module) {
			
			holder.lin_bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// When the manager reports modules as not editable, a connection-failure toast
					// is shown and nothing opens.
					if(!LinkageManager.getInstance().isModuleEditable()){
						AlertToast.showAlert(context, getString(R.string.err_connection_fail));
						return;
					}
					
					// Only modules with ABILITY.ALL open the trigger page; any other ability shows
					// the app-version tip.
					if(module.getAbility() == LnkgModuleExport.ABILITY.ALL){
						// These values are written into the Bundle that came with the launching
						// Intent, or a new one if it had none. The same Bundle is later handed to
						// the share page, so they carry over.
						if(Extras == null){
							Extras = new Bundle();
						}
						Extras.putInt("moduleId", module.module_id);
						Extras.putBoolean("isCreate", isCreate);
						UIHelper.showPage(ModulesListActivity.this, SetModulesTrigerActivity.class, Extras);
					}else{
						AlertToast.showAlert(context, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
					}
				}
			});
		}

		/**
		 * Format 1 lays out "if" images, format 2 "then" images, each with its own width and row
		 * limit; any other format draws nothing.
		 */
		private void setImgShow(LinearLayout linTop, int format, LnkgModuleExport module) {
			if(format == 1){
				int width = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
				setDevImgs(linTop, format, LINE_IFDEV_MAX, module.if_image, width);
			}else if(format == 2){
				int width = LinkageViewByScreenUtils.getModulesStaggItemThenImgWidith();
				setDevImgs(linTop, format, LINE_THENDEV_MAX, module.then_image, width);
			}
		}
		
		/**
		 * Example: seven "then" images with lineMax 4 give fullNum 1 and leftNum 3, so one full
		 * row of four and one row of three.
		 */
		private void setDevImgs(LinearLayout linTop, int format, int lineMax, ArrayList<String> imgPaths, int width){

			// A null path list returns before removeAllViews, leaving the container unchanged.
			if(imgPaths == null){
				return;
			}
			
			linTop.removeAllViews();
			int sum = imgPaths.size();
			int fullNum = sum/lineMax;
			int leftNum = sum % lineMax;
			
			// fullNum行满
			for(int i=0; i<fullNum; i++){

				LinearLayout linImg = new LinearLayout(context);
				ModuleDevsImgs devImgs = new ModuleDevsImgs();
				devImgs.imgPaths = new ArrayList<String>();
				
				for(int j=0; j<lineMax; j++){
					// Row i covers indices i*lineMax to i*lineMax+lineMax-1 of the flat path list.
					String uri = imgPaths.get(i*lineMax + j);
					devImgs.imgPaths.add(uri);
					addDevImgs(linImg, devImgs.imgPaths.get(j), width);
				}
				
				// Ten raw pixels of top padding separate the image rows.
				linImg.setPadding(0, 10, 0, 0);

				linTop.addView(linImg);
			}
			
			// 剩下leftNum不满
			if(leftNum > 0){
				LinearLayout linImg = new LinearLayout(context);
				ModuleDevsImgs devImgs = new ModuleDevsImgs();
				devImgs.imgPaths = new ArrayList<String>();
				
				for(int j=0; j<leftNum; j++){
					// The partial row starts right after the last full row.
					String uri = imgPaths.get(fullNum*lineMax + j);
					devImgs.imgPaths.add(uri);
					addDevImgs(linImg, devImgs.imgPaths.get(j), width);
				}
				
				linImg.setPadding(0, 10, 0, 0);

				linTop.addView(linImg);

			}
		}
		
	}
	
	/**
	 * Each image is a width-by-width square with weight 1, so the row's spare space is shared
	 * evenly between its images.
	 */
	private void addDevImgs(LinearLayout lin, String uri, int width) {
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = width;
		params.width = width;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.weight = 1;
		
		ImageView imgDev = new ImageView(this);
		bitmapUtil.display(imgDev, uri);
		imgDev.setLayoutParams(params);
		// Every device icon is tinted white to stand out on the coloured tile.
		imgDev.setColorFilter(getResources().getColor(R.color.white));
		
		lin.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row's own layout params are reset on each image added, always to the same full-width
		// value.
		lin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		lin.addView(imgDev);
	}
	

	/**
	 * Holds one tile's child views; getView sets it as the tag but never reads it back.
	 */
	class ViewHolder {
		public LinearLayout lin_bar;
		public LinearLayout lin_main;
		public LinearLayout linTop1;
		public LinearLayout linTop2;
		public TextView txtDesp;
		public TextView txt_add;
	}
	
	/**
	 * Both drawables use a 1 dp stroke; the disabled state reuses the pressed drawable.
	 */
	private Drawable buildViewBg(int normalFillColor, int normalStrokeColor, int pressFillColor, int pressStrokeColor, int radius) {
		GradientDrawable normalDrawable = ViewUtils.buildShapeStrokeDrawable(normalFillColor, normalStrokeColor, MyUtils.dip2px(this, 1), radius);
		GradientDrawable pressDrawable = ViewUtils.buildShapeStrokeDrawable(pressFillColor, pressStrokeColor, MyUtils.dip2px(this, 1), radius);
		
		GradientDrawable disableDrawable = pressDrawable;
		return ViewUtils.buildStateListDrawable(null, pressDrawable, disableDrawable, normalDrawable);
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("xxxddd linkage mode event = "+event);
		switch (event) {
			case CLib.LA_USER_CHANGED:
			case CLib.LA_HOME_CHANGED:
			case CLib.LA_HOME_ADDDEV_CHANGED:
				// getTotalModles runs checkBroadcastRules again when modules exist, so these
				// events can send the rule broadcast twice.
				checkBroadcastRules();
				// fall through
			case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED:
				getTotalModles();
				// fall through
			case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
				sendUpdateFamilyBroadcast(event, err_no);
				
				break;
				
			case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
				AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
				break;

		}
		
	}

	/**
	 * Sends the broadcast only when at least one rule exists and the header is shown; a "false"
	 * value is never sent.
	 */
	private void checkBroadcastRules() {
		ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		if(rules != null && rules.size() > 0){
			if(hasHeader){
				Intent intent = new Intent("broadcast_whether_has_rule");
				intent.putExtra("hasRule", true);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Forwards the library event id and error code to receivers of the family-update action.
	 */
	private void sendUpdateFamilyBroadcast(int eventId, int errCode) {
		Intent intent = new Intent("broadcast_intent_action_update_family");
		intent.putExtra("EventId", eventId);
		intent.putExtra("ErrNo", errCode);
		sendBroadcast(intent);
	}
	
	/**
	 * Only the first back press (repeat count 0) is handled: with the header the app goes to the
	 * background, otherwise this page closes; returning true skips the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(hasHeader){
				gotoBackground();
			} else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}
	
}
