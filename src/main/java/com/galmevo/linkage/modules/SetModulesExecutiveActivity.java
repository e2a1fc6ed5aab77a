/*
 * Shows the action half of a linkage rule as an always-expanded list in which each executive
 * module is a group, with the devices that match it as children plus the module's config items.
 * The rule and its RF light groups come from static fields on SetModulesTrigerActivity. onCreate
 * reads the intent, builds the header from the rule, fills the three parallel lists in refreshUI,
 * and only then binds the adapter to those same list objects. On completion the rule is submitted
 * through LinkageManager, the shared static fields are cleared and the trigger screen is closed;
 * home-change callbacks from CLib rebuild the lists.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.muduleslist.ModulesListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetModulesExecutiveActivity extends BaseActivity{
	/**
	 * Created once in initListView and holding the same list objects as the fields below, so
	 * refreshUI refills those lists in place and then hands them back through refreshData.
	 */
	private ListItemAdapter listAdapter;
	private AnimatedExpandableListView listDev;

    private LnkgRuleExport linkageRuleExport;						/** 联动规则导出类  */
	/**
	 * Copied from SetModulesTrigerActivity.thenRfLightGroups and only passed on to the adapter.
	 */
	private ArrayList<RfGwdLightGroup> rfLightGroups;

	/**
	 * Read from the "isCreate" extra; it decides whether empty selections get a default first
	 * device or group, or whether stored selections are only pruned.
	 */
	private boolean isCreate = true;								/** 是否是创建联动规则时跳进的界面 , 否为修改联动规则进入的界面*/

	/**
	 * groupData, devChildeData and extraChildData are parallel: index i in each refers to
	 * executive module i, and all three are cleared and refilled together.
	 */
	private ArrayList<GroupInfo> groupData;
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;			/** 模块配置列表数据 */
	
	/**
	 * Rebuilt on every refresh, with each slave's virtual device placed right after its master.
	 */
	private ArrayList<DevInfo> devList;					        	/** 总设备列表 */
	private BitmapUtils bitmapUtil;

	/**
	 * Set only when both desc and desc_delimiter exist; it holds at most two parts, and the second
	 * becomes the header text.
	 */
	private String[] moduleDesc = null;
	private boolean  isNoneDev = false;							/** 是否界面中所有模块都无关联设备 */
	/**
	 * Kept so the previous footer can be removed before a new one is added, leaving at most one
	 * footer.
	 */
	private View footerView = null;
	private Bundle Extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before refreshUI, because isCreate controls the default selections made while
		// the lists are built.
		getIntentData();
		bitmapUtil = BitmapUtils.getInstance(this);
		groupData = new ArrayList<GroupInfo>();
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
		extraChildData = new ArrayList<ArrayList<LnkgConfigItemExport>>();

		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_executive_condition));

		// Loads linkageRuleExport, which refreshUI needs; it also uses listDev, so initSubView
		// must already have assigned it.
		addHeadView();
		refreshUI();
		// Runs after refreshUI, so the adapter branch in refreshUI is skipped on this first pass
		// and the adapter is built over the filled lists.
		initListView();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the shared lists, which onActivityResult may have changed while another
		// screen was in front.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While no module has any device, the complete button does nothing.
				if(!isNoneDev){
					finishSetModules();
				}
			}
		});

		setRightContainerPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size), 0);
	}
	
	private void getIntentData() {
		// With no extras, isCreate keeps its default of true.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			isCreate = Extras.getBoolean("isCreate", true);
		}
	}
	
	private void addHeadView(){
        // Reads static state left by the trigger screen. If the rule or its executives list is
        // missing, it shows a toast, finishes and returns without adding a header.
        linkageRuleExport = SetModulesTrigerActivity.linkageRuleExport;
		rfLightGroups = SetModulesTrigerActivity.thenRfLightGroups;
		if(linkageRuleExport == null || linkageRuleExport.config == null || linkageRuleExport.config.executives == null){
            AlertToast.showAlert(SetModulesExecutiveActivity.this, getString(R.string.link_data_null));
            SetModulesExecutiveActivity.this.finish();
			return;
		}
        if(linkageRuleExport.config.desc != null && linkageRuleExport.config.desc_delimiter != null){
            // split treats the delimiter as a regex and caps the result at two parts; for example,
            // desc "if,then open" with delimiter "," gives ["if", "then open"].
            moduleDesc = linkageRuleExport.config.desc.split(linkageRuleExport.config.desc_delimiter, 2);
        }

        listDev.addHeaderView(getHeaderView());
	}
	
	private void refreshUI(){
		// The footer is shown when no module has any device, including when there are no modules
		// at all.
		refreshGroupData();
		if(footerView != null){
			listDev.removeFooterView(footerView);
		}
		if(isShowFooterView()){
			setNoneDev(true);
			// The footer is built before the lists are cleared, because it reads devNum and the
			// names from groupData to list the missing devices.
			footerView = getNoneDevView();
			listDev.addFooterView(footerView);
			groupData.clear();
			devChildeData.clear();
			extraChildData.clear();
		}else {
			setNoneDev(false);
		}

		if (listAdapter != null) {
			listAdapter.refreshData(groupData, devChildeData, extraChildData, rfLightGroups);
			listAdapter.notifyDataSetChanged();
			// Groups are expanded by hand because group clicks are consumed, so the user can never
			// expand or collapse them.
			for(int i = 0; i < groupData.size(); i ++){
				listDev.expandGroup(i);
			}
		}
	}

	private void initListView() {
		listAdapter = new ListItemAdapter(groupData, devChildeData, extraChildData, rfLightGroups,false);
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		listDev.setGroupIndicator(null);   
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, which keeps every group open.
                return true;
            }
        });
		if(listAdapter != null){
			for(int i = 0; i < groupData.size(); i ++){
				listDev.expandGroup(i);
			}
		}
	}
	
	private void finishSetModules() {
        if(linkageRuleExport == null ||linkageRuleExport.config == null || linkageRuleExport.config.triggers == null || linkageRuleExport.config.executives == null){
            return;
        }

		// Counts selected device serials plus gateway-group entries across all modules; for
		// example, one module with 1 serial and another with 2 group entries gives 3. Zero blocks
		// submission.
		int selectSize = 0;
		for(LnkgModuleConfigExport mod : linkageRuleExport.config.executives){
			if(mod != null && mod.selectDevcieSn != null){  selectSize += mod.selectDevcieSn.size(); }
			if(mod != null && mod.group != null){ selectSize += mod.group.size(); }
		}

		if(selectSize <= 0){
			AlertToast.showAlert(SetModulesExecutiveActivity.this, getString(R.string.ple_select_then_dev));
			return;
		}

		// After submitting, the static handoff fields are cleared so a later visit to the trigger
		// screen starts with no leftover rule.
		LinkageManager.getInstance().communityRuleSet(linkageRuleExport);

		SetModulesTrigerActivity.linkageRuleExport = null;
		SetModulesTrigerActivity.thenRfLightGroups = null;
		SetModulesTrigerActivity.lnkgModuleConfigExport = null;

		SetModulesExecutiveActivity.this.finish();
		ActivityManagement.getInstance().finishActivity(SetModulesTrigerActivity.class);

		ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();

		// Once at least one rule exists, the module list screen is closed as well.
		if(rules != null && rules.size() > 0){
			ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
		}
	}
	
	private void refreshGroupData() {
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();
		
		// Runs before the config null check, so devList is rebuilt even when there is no rule to
		// display.
		getAllDevInfoVirtual();

		if(linkageRuleExport == null || linkageRuleExport.config == null)
			return;
		getDevAndConfigDate(linkageRuleExport.config.executives);
	}

	private void getDevAndConfigDate(ArrayList<LnkgModuleConfigExport> executives){
		if(executives == null)
			return;

		// Each entry pairs an RF gateway device with the master devices of its group user infos;
		// gateways with no groups are left out.
		ArrayList<GwdGrourp> rfDevGwInfoData = new ArrayList<GwdGrourp>();

		ArrayList<DevInfo> dev = UserManager.sharedUserManager().getAllRFDevInfo();

		for(int i = 0; i < (dev != null ? dev.size() : 0); i ++){
			List<UserInfo> usList = RFDevGwInfo.buildGroupUserInfo(dev.get(i));
			if(usList != null && usList.size() > 0){
				GwdGrourp g = new GwdGrourp();
				g.dev = dev.get(i);
				g.devGrourp = new ArrayList<DevInfo>();
				for(int j = 0; j < usList.size();j ++ ){
					g.devGrourp.add(usList.get(j).getMasterDeviceInfo());
				}
				rfDevGwInfoData.add(g);
			}
		}

		for(int i = 0; i < executives.size(); i ++){
			boolean isImgUrl = executives.get(i).label;
			// selectType 2: the module selects gateway groups
			boolean isGroup = executives.get(i).group != null && executives.get(i).selectType == 2 ? true : false;
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.linExport = executives.get(i);
			groupData.add(groupInfo);
			//import dev
			devChildeData.add(getAllDevByType(executives.get(i), devList, i));
			//import configs
			if(executives.get(i).configs != null && (!(groupData.get(i).linExport.isRealDevice()) || devChildeData.get(i).size() > 0)){
				extraChildData.add(executives.get(i).configs);
			}else{
				extraChildData.add(new ArrayList<LnkgConfigItemExport>());
			}
			
			if(linkageRuleExport.config.then_image != null && linkageRuleExport.config.then_image.size() > i){
				groupInfo.imgPath = linkageRuleExport.config.then_image.get(i);
			}
			// devNum is read later by the footer to find modules that have no device.
			groupInfo.devNum = devChildeData.get(i).size();
			//-----------------------------------设置默认选中的设备资料---------------------------------//
			if(groupData.get(i).linExport.selectDevcieSn == null){
				groupData.get(i).linExport.selectDevcieSn = new ArrayList<Long>();
			}
			if(isCreate){
				if(!isGroup || (isGroup && isImgUrl)){
	                // Nothing selected yet: the first matching device is selected and marked in
	                // its child row. Otherwise stored serials that no longer match a device are
	                // dropped.
	                if(groupData.get(i).linExport.selectDevcieSn.size() <= 0){
			            //界面第一次展开默认选中当前模块下的第一个设备
						if(devChildeData.get(i).size() > 0 && devChildeData.get(i).get(0) != null && devChildeData.get(i).get(0).devInfo != null){
                            groupData.get(i).linExport.selectDevcieSn.clear();
							devChildeData.get(i).get(0).isSelect = true;
							groupData.get(i).linExport.selectDevcieSn.add(devChildeData.get(i).get(0).devInfo.sn);
						}
					}else{
                        //判断默认选中的真实设备是否存在
						setSelectDevSn(i);
					}
				}else {
					// With no group chosen, it picks the first group of the first RF gateway, but
					// only if every object in that chain is present.
					if(groupData.get(i).linExport.group.size() <= 0 && rfDevGwInfoData.size() > 0 && rfDevGwInfoData.get(0) != null&& rfDevGwInfoData.get(0).dev != null && rfDevGwInfoData.get(0).devGrourp != null && rfDevGwInfoData.get(0).devGrourp.size() > 0 && rfDevGwInfoData.get(0).devGrourp.get(0) != null){
                        //界面第一次展开默认选中当前模块下的第一个分组
						LnkgGwGroup g = new LnkgGwGroup();
						g.gwsn = rfDevGwInfoData.get(0).dev.sn;
						g.gid = new ArrayList<Integer>();
						g.gid.add((int) rfDevGwInfoData.get(0).devGrourp.get(0).group_id);
						LnkgGwGroupExport gexport = new LnkgGwGroupExport(g);
						groupData.get(i).linExport.group.add(gexport);
					}
				}
			}else{
                // In edit mode, stored device serials are always pruned against the current
                // devices, and then group entries are checked as well.
                setSelectDevSn(i);
                if(isGroup){
                	if(rfDevGwInfoData.size() <= 0){
                        // With no RF gateway available, every stored group entry is dropped.
                        groupData.get(i).linExport.group.clear();
					}else {
						// Iterates over a copy so entries can be removed from the real list during
						// the loop.
						ArrayList<LnkgGwGroupExport> ges = new ArrayList<LnkgGwGroupExport>();
						ges.addAll(groupData.get(i).linExport.group);
						for(LnkgGwGroupExport ge : ges){
							int j;
							for(j = 0; j < rfDevGwInfoData.size(); j ++){
								if(rfDevGwInfoData.get(j).dev.sn == ge.gwsn){
									Iterator<Integer> it = ge.gid.iterator();
									while (it.hasNext()){
										Integer gid = it.next();
										int k;
										// k reaches the group count only when gid is not among
										// this gateway's group ids. For example, ids [1, 3]
										// against stored gid [1, 2] remove 2 and leave [1].
										for(k = 0; k < (rfDevGwInfoData.get(j).devGrourp != null ? rfDevGwInfoData.get(j).devGrourp.size() : 0); k ++){
											if(gid == rfDevGwInfoData.get(j).devGrourp.get(k).group_id)
												break;
										}
										if(k >= rfDevGwInfoData.get(j).devGrourp.size()){
											it.remove();
										}
									}
									// A gateway entry left with no group ids is removed
									// completely.
									if(ge.gid == null || ge.gid.size() <= 0){
										groupData.get(i).linExport.group.remove(ge);
									}
									break;
								}
							}
							// j reaches the end only when the stored gateway is not in the current
							// RF list, so its entry is removed.
							if(j >= rfDevGwInfoData.size()){
								groupData.get(i).linExport.group.remove(ge);
							}
						}
					}
				}
			}
			//-----------------------------------设置默认选中的设备资料---------------------------------//
		}
	}

	/**
	 * With no matching devices the selection is cleared; otherwise each stored serial with no
	 * child whose devInfo.sn equals it is removed.
	 */
	private void setSelectDevSn(int groupPosion){
        if(devChildeData.get(groupPosion).size() <= 0) {
            groupData.get(groupPosion).linExport.selectDevcieSn.clear();
        }else {
            ArrayList<Long> sns = new ArrayList<Long>();
            // A copy is iterated because serials are removed from the original list inside the
            // loop.
            sns.addAll(groupData.get(groupPosion).linExport.selectDevcieSn);
            for (Long sn : sns) {
                int i;
                for (i = 0; i < devChildeData.get(groupPosion).size(); i++) {
                    if (devChildeData.get(groupPosion).get(i).devInfo.sn == sn)
                        break;
                }
                if (i >= devChildeData.get(groupPosion).size()) {
                    // sn is a Long, so this calls remove(Object) and drops the value, not an
                    // index.
                    groupData.get(groupPosion).linExport.selectDevcieSn.remove(sn);
                }
            }
        }
    }

	/**
	 * The first num_slave entries of each device's objs are cast to Slave and turned into virtual
	 * devices, so slaves can be matched like normal devices.
	 */
	private void getAllDevInfoVirtual(){
        devList = new ArrayList<DevInfo>();
        ArrayList<DevInfo> tmpDevList = UserManager.getAllDevInfo(false);
        if(tmpDevList == null)
            return;
        for(DevInfo dev : tmpDevList){
            devList.add(dev);
            for (int j = 0; j < dev.num_slave; j++) {
                Slave slave = (Slave) dev.objs[j];
                DevInfo d = dev.buildRFSlaveVirtualLkDev(slave);
                devList.add(d);
            }
        }
    }


	/**
	 * deviceTypes maps sub_type to allowed ext_types, and a null or empty list accepts any
	 * ext_type. For example, {5:[2,3]} accepts sub_type 5 with ext_type 2 or 3, while {5:[]}
	 * accepts every sub_type 5.
	 */
	private ArrayList<DevChildInfo> getAllDevByType(LnkgModuleConfigExport mod, List<DevInfo> devlist, int itemIndex){
		ArrayList<DevChildInfo> childData = new ArrayList<DevChildInfo>();
		if(mod == null || mod.deviceTypes == null)
			return childData;
		for(DevInfo dev : devlist){
			if(mod.deviceTypes.containsKey(dev.sub_type)){
				ArrayList<Integer> extypes = mod.deviceTypes.get(dev.sub_type);
				if((extypes != null && extypes.size() > 0 && extypes.contains(dev.ext_type)) || extypes == null || (extypes != null && extypes.size() <= 0)){
					// slave devices with status 0 or 1 are left out
					if(!dev.is_slave || (dev.is_slave && dev.obj_status != 0 && dev.obj_status != 1)){
						DevChildInfo childInfo = new DevChildInfo();
						childInfo.devInfo = dev;
						// Every child in module itemIndex gets the module's image from then_image
						// at that same index.
						if(linkageRuleExport.config.then_image != null && linkageRuleExport.config.then_image.size() > itemIndex){
							childInfo.imgPath = linkageRuleExport.config.then_image.get(itemIndex);
						}
						// Marks rows whose serial is already in the module's selection, so stored
						// choices show as checked.
						if(mod.selectDevcieSn != null && mod.selectDevcieSn.contains(dev.sn))
							childInfo.isSelect = true;
                        childData.add(childInfo);
					}
				}
            }
		}
        return childData;
    }

	
	/**
	 * Uses the second description part, trimmed and with one trailing punctuation character
	 * removed by the \p{P}$ regex; "Open the light." becomes "Open the light". With no second part
	 * it falls back to the default string.
	 */
	private View getHeaderView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.rule_header_view, listDev, false);
		LinearLayout linBar = (LinearLayout) headView.findViewById(R.id.lin_bar);
		LinearLayout linTop = (LinearLayout) headView.findViewById(R.id.linTop1);
		TextView desc = (TextView) headView.findViewById(R.id.centertxt_module_des);
		
		if (linkageRuleExport != null) {
			linBar.setBackgroundColor(main_color);
			if(moduleDesc != null && moduleDesc.length > 1){
				desc.setText((moduleDesc[1].trim()).replaceAll("\\p{P}$", ""));
			}else{
				desc.setText(getString(R.string.module_des_then));
			}
			desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			setImgShow(linTop, linkageRuleExport);
		}
		return headView;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null || data.getExtras() == null){
			return;
		}
		Bundle bundle = data.getExtras();
        int groupPosition = bundle.getInt("groupPosition");
        int childPosition = bundle.getInt("childPosition");
        if(extraChildData.size() > groupPosition &&(extraChildData.get(groupPosition).size() > childPosition) && extraChildData.get(groupPosition).get(childPosition) != null){
            extraChildData.get(groupPosition).get(childPosition).setValue = bundle.getIntegerArrayList("value");
        }
        if (listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}
	
	
	private void setImgShow(LinearLayout layout, LnkgRuleExport export) {
		int width =  LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
		int devImgWidth = width;
		// The margin is a quarter of the image size; for example, 80 px gives 20 px, so each image
		// slot is 120 px wide.
		int devMargin = devImgWidth / 4;
		setDevImgs(layout, 5, export.config.then_image, devImgWidth, devMargin);
	}
	
	/**
	 * Splits the paths into rows of maxNum; 7 paths with maxNum 5 give rowNum 1 and rowSuplus 2,
	 * so one row of 5 and then a row of 2. An empty list adds no rows.
	 */
	private void setDevImgs(LinearLayout linSetLayout, int maxNum, ArrayList<String> imgPaths, int width, int margin){
		if(imgPaths == null){
			return;
		}
		linSetLayout.removeAllViews();
		int itemSize = imgPaths.size();
		int rowNum = itemSize / maxNum;
		int rowSuplus = itemSize % maxNum;

		for (int i = 0; i < rowNum; i++) {
			LinearLayout linSubLayout = new LinearLayout(this);
			ModuleDevsImgs im = new ModuleDevsImgs();
			im.imgPaths = new ArrayList<String>();
			for (int j = 0; j < maxNum; j++) {
				im.imgPaths.add(imgPaths.get(i * maxNum + j));
				addDevImgs(linSubLayout, im.imgPaths.get(j), width,margin);
			}
			if(imgPaths.size() > 0){
				linSetLayout.addView(linSubLayout);
			}
		}

		if (rowSuplus > 0) {
			LinearLayout linSubLayout = new LinearLayout(this);
			ModuleDevsImgs im = new ModuleDevsImgs();
			im.imgPaths = new ArrayList<String>();
			for (int j = 0; j < rowSuplus; j++) {
				im.imgPaths.add(imgPaths.get(rowNum * maxNum + j));
				addDevImgs(linSubLayout, im.imgPaths.get(j), width,margin);
			}
			if (imgPaths.size() > 0) {
				linSetLayout.addView(linSubLayout);
			}
		}
	}
	
	
	/**
	 * The height argument sets the image height and is also the base of its width, which is height
	 * plus a margin on each side. Each image is tinted white.
	 */
	private void addDevImgs(final LinearLayout layout, String url, final int height, final int margin){
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = height;
		params.width = height + 2*margin;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView iv = new ImageView(this);
		bitmapUtil.display(iv, url);
		iv.setLayoutParams(params);
		iv.setColorFilter(getResources().getColor(R.color.white));
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row gets AbsListView layout params again for every image added to it.
		layout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(iv);
	}


	private boolean isShowFooterView(){
	    boolean isShow = true;
	    for(int i = 0; i < devChildeData.size(); i ++){
	        if(devChildeData.get(i).size() != 0){
	            isShow = false;
	            break;
            }
        }

	    return isShow;
    }


	
	/**
	 * The complete button text uses the white_60 color while no devices exist and white otherwise;
	 * isNoneDev also gates the button's click.
	 */
	private void setNoneDev(boolean isShow){
		isNoneDev = isShow;
		int enableTextColor = getResources().getColor(R.color.white);
		int disableTextColor = getResources().getColor(R.color.white_60);
		int color = isShow ? disableTextColor : enableTextColor;
		textBtn2.setTextColor(color);
	}
	
	
	private View getNoneDevView() {
		View noneDevsView = LayoutInflater.from(this).inflate(
				R.layout.rule_none_dev_footer_view, listDev, false);
		LinearLayout linNoneDev = (LinearLayout) noneDevsView.findViewById(R.id.lin_none_dev);
		TextView tvDesc = (TextView) noneDevsView.findViewById(R.id.tv_none_dev_desp);
		// The names and icons are filled only when the rule has a trigger list; otherwise the
		// footer keeps its inflated defaults.
		if(linkageRuleExport != null && linkageRuleExport.config != null && linkageRuleExport.config.triggers != null)
			initNoneDevLayout(linNoneDev, setNoneDevsName(tvDesc));
		return noneDevsView;
	}
	
	
	/**
	 * Collects the names of real-device modules that have no matching device, joined with "、". The
	 * trailing separator is dropped and the result goes into the template at "[@]"; names A and B
	 * give "A、B". Returns the count, which sizes the icon grid.
	 */
	private int setNoneDevsName(TextView tv){
		int devNums = 0;
		String devsName = "";
		for(int i = 0; i < groupData.size(); i ++){
			if(groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice()){
				devsName += groupData.get(i).linExport.deviceName + "、";
				devNums ++;
			}
		}
		if(devsName == null || devsName.isEmpty()){
			tv.setText(devsName);
		}else {
			devsName = getString(R.string.linage_likely_miss).replace("[@]", devsName.substring(0, devsName.length() - 1));
			tv.setText(devsName);
		}
		return devNums;
	}
	
	
	private void initNoneDevLayout(LinearLayout linNoneDev, int devNum) {
		if(linNoneDev == null && devNum <= 0 )
			return;
		
		int row = 0;
		int maxNum = 4;
		int colum = 0;
		int itemW = MyUtils.dip2px(getApplicationContext(), 48);
		int imgWidth = MyUtils.dip2px(getApplicationContext(), 38);
		ArrayList<String> imgUrl = new ArrayList<String>();
		
		// Lays out four icons per row, so 5 missing devices give ceil(5/4) = 2 rows, of 4 and then
		// 1.
		row = (int) Math.ceil((float) devNum / (float) maxNum);
		
		for(int i = 0; i < groupData.size(); i ++){
			// Uses the same filter as setNoneDevsName and also needs an image at index i, so
			// imgUrl can be shorter than devNum.
			if(groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice() && linkageRuleExport.config.then_image != null && linkageRuleExport.config.then_image.size() > i){
				imgUrl.add(linkageRuleExport.config.then_image.get(i));
			}
		}
		
		for (int i = 0; i < row; i++) {
			LinearLayout linLayout = new LinearLayout(this);
			linLayout.setOrientation(LinearLayout.HORIZONTAL);
			linLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			colum = maxNum * (i + 1);
			for(int j = maxNum * i; (j < devNum && j < colum); j ++){
				LinearLayout linImg = new LinearLayout(this);
				linImg.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemW, itemW);
				int padding = MyUtils.dip2px(getApplicationContext(), 12);
				lp.setMargins(padding, 0, padding, padding);
				linImg.setLayoutParams(lp);
				linImg.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// An icon whose index has no image keeps only its grey circle background.
				if(imgUrl.size() > j )
					bitmapUtil.display(iv, imgUrl.get(j));
				iv.setColorFilter(Color.WHITE);
				iv.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
				linImg.addView(iv);
				linLayout.addView(linImg);
			}
			linNoneDev.addView(linLayout);
		}
	}
	
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		System.out.println("-----xxxddd alex-obj_handle: "+Integer.toHexString(obj_handle)+", event: "+event);
		switch (event) {
		// A change in the home's devices, or removal of a shared home by its creator, rebuilds the
		// lists and the footer. A share-registration failure while offline shows a toast and
		// closes the screen.
		case CLib.LA_HOME_ADDDEV_CHANGED:
			refreshUI();
			break;
		case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
			refreshUI();
			break;
			case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
				AlertToast.showAlert(SetModulesExecutiveActivity.this, getString(R.string.linage_scanqr_nolink_server));
				SetModulesExecutiveActivity.this.finish();
				break;
		default:
			break;
		}
	}
	
	

}
