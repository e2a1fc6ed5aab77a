/*
 * Lets the user create or edit the trigger side of a linkage rule: it loads a new rule for
 * moduleId or the rule for ruleId into the static linkageRuleExport, matches each trigger against
 * the known devices, and shows the triggers as expanded groups with candidate devices and config
 * items under them. refreshUI rebuilds three parallel lists (groupData, devChildeData,
 * extraChildData), one entry per trigger in trigger order, and hands them to ListItemAdapter. For
 * a new rule it preselects defaults; for an edited rule it drops selections that no longer match
 * any device or gateway group. If a real-device trigger has no candidate device, the lists are
 * emptied, a footer names the missing devices and the next button is disabled. Next checks that
 * every real-device trigger has a selection, copies the edited name into the rule and opens
 * SetModulesExecutiveActivity, leaving the rule in the static field until finish clears it.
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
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

import java.util.ArrayList;
import java.util.List;

public class SetModulesTrigerActivity extends BaseActivity{
	public static final int LINE_DEV_MAX = 5;

	/**
	 * Static and not set in this class; finish() sets it to null along with the other static rule
	 * fields.
	 */
	public static LnkgModuleConfigExport lnkgModuleConfigExport;

	/**
	 * The rule being edited, shared through a static field; the next page's bundle carries only
	 * isCreate, not the rule.
	 */
	public static LnkgRuleExport linkageRuleExport;

	/**
	 * Reset to an empty list in onCreate and set to null in finish().
	 */
	public static ArrayList<RfGwdLightGroup> thenRfLightGroups;

	private AnimatedExpandableListView listDev;
	private ListItemAdapter listAdapter;
	private ArrayList<GroupInfo> groupData;
	/**
	 * One list of candidate devices per trigger, at the same index as the trigger's GroupInfo in
	 * groupData.
	 */
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;
	/**
	 * One list of config items per trigger, parallel to groupData; it is empty when the trigger is
	 * a real device with no candidates.
	 */
	private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
	private Bundle Extras;
	private int moduleId;
	private int ruleId;
	private ArrayList<DevInfo> devList;

	/**
	 * Passed to ListItemAdapter; this class never adds to it.
	 */
	private ArrayList<RfGwdLightGroup> ifRfLightGroups = null;

	//是否是创建 还是修改 true: create false : modify
	private boolean isCreate=true;


	private BitmapUtils bitmapUtil;


	private EditText txvModulesTitle;
	private ImageView imvDelModulesName;

	/**
	 * Set by setNoneDev; while true the next button does nothing.
	 */
	private boolean isNoneDev = false;

	/**
	 * At most two parts of the rule description; only the first part is shown, in the header.
	 */
	private String[] moduleDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, because getModulesData picks the rule source from isCreate,
		// moduleId and ruleId.
		getIntentData();
		bitmapUtil= BitmapUtils.getInstance(this);

		groupData = new ArrayList<GroupInfo>();
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
		extraChildData = new ArrayList<ArrayList<LnkgConfigItemExport>>();

		thenRfLightGroups=new ArrayList<RfGwdLightGroup>();
		ifRfLightGroups = new ArrayList<RfGwdLightGroup>();
		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_triger_condition));
		// Order matters: initView loads the rule and adds the headers, refreshUI fills the lists,
		// and initListView then attaches the adapter. During this first refreshUI the adapter is
		// still null, so groups are expanded in initListView.
		initView();
		refreshUI();
		initListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Redraws the rows from the current lists when the page returns to the foreground.
		super.onResume();
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// The static fields are cleared after the base finish so no rule data is left for a later
		// instance.
		super.finish();
		linkageRuleExport =null;
		thenRfLightGroups=null;

		lnkgModuleConfigExport=null;
	}

	private void getIntentData(){
		Extras = getIntent().getExtras();
		if(Extras != null){
			// Missing extras default to 0 for both ids and to create mode.
			moduleId =Extras.getInt("moduleId",0);
			ruleId=Extras.getInt("ruleId",0);

			isCreate=Extras.getBoolean("isCreate",true);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);

		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a real-device trigger has no candidate device, so the
				// user cannot move on with an empty trigger.
				if (!isNoneDev) {
					gotoNextActivity();
				}
			}
		});

		int margRight = getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size);
		setRightContainerPadding(0, 0, margRight, 0);
	}

	private void initView(){
		// Any exception is only printed; the null check below then decides whether the page can
		// continue.
		try {
			getModulesData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(linkageRuleExport==null || linkageRuleExport.config == null
				|| linkageRuleExport.config.triggers ==null){
			AlertToast.showAlert(this, getString(R.string.link_data_null));
			// onCreate still goes on to refreshUI and initListView after this; both handle a null
			// rule, because refreshGroupData returns early and getNoneDevView returns a bare
			// footer.
			finish();
			return;
		}

		if( linkageRuleExport.config.desc!=null && linkageRuleExport.config.desc_delimiter!=null) {
			// split treats the delimiter as a regex and limit 2 keeps the rest intact: "A;B;C"
			// with ";" gives ["A", "B;C"].
			moduleDesc=linkageRuleExport.config.desc.split(linkageRuleExport.config.desc_delimiter, 2);
		}

		// Headers are added in display order: the image header, the editable name, then the
		// trigger description.
		listDev.addHeaderView(getHeaderView());
		listDev.addHeaderView(getModulesNameView());
		listDev.addHeaderView(getTrigerDescView());
	}

	private void refreshUI() {
		refreshGroupData();
		// The old footer is removed first so that repeated refreshes never stack a second footer.
		if(footerView != null) {
			listDev.removeFooterView(footerView);
		}
		if(isShowFooterView()) {
			setNoneDev(true);
			footerView = getNoneDevView();
			listDev.addFooterView(footerView);
			// With a footer shown, all groups are cleared so the adapter shows no rows and only
			// the footer explains the missing devices.
			groupData.clear();
			devChildeData.clear();
			extraChildData.clear();
		} else {
			setNoneDev(false);
		}
		if(listAdapter != null) {
			listAdapter.refreshData(groupData, devChildeData, extraChildData,ifRfLightGroups);
			listAdapter.notifyDataSetChanged();
			// Groups are expanded again after each refresh because the rows are rebuilt.
			for (int i = 0; i < groupData.size(); i++) {
				listDev.expandGroup(i);
			}
		}
	}

	private void initListView(){
		listAdapter=new ListItemAdapter(groupData, devChildeData, extraChildData, ifRfLightGroups, true);
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		listDev.setGroupIndicator(null);
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the user cannot collapse a group.
				return true;
			}
		});

		if(listAdapter != null) {
			for (int i = 0; i < groupData.size(); i++) {
				listDev.expandGroup(i);
			}
		}
	}

	private void gotoNextActivity() {
		if(linkageRuleExport==null || linkageRuleExport.config == null || linkageRuleExport.config.triggers ==null){
			return;
		}
		String noSelect = "";
		// Collects the names of real-device triggers that have neither a selected device serial
		// nor a gateway group, each followed by "、".
		for(LnkgModuleConfigExport moduleConfigExport : linkageRuleExport.config.triggers){
			if(moduleConfigExport == null || !moduleConfigExport.isRealDevice())
				continue;
			if((moduleConfigExport.selectDevcieSn == null || moduleConfigExport.selectDevcieSn.size() <= 0)
				&& (moduleConfigExport.group == null || moduleConfigExport.group.size() <= 0)){
				noSelect += moduleConfigExport.deviceName + "、";
			}
		}
		if(noSelect != null && !noSelect.isEmpty()) {
			// The trailing "、" is cut off before the names replace the "[@]" placeholder; two
			// missing triggers A and B give "A、B".
			AlertToast.showAlert(this, getString(R.string.ple_select_linkage_dev).replace("[@]", noSelect.substring(0, noSelect.length() - 1)));
			return;
		}

		// The name typed in the header is written into the rule only here, when the user moves on.
		linkageRuleExport.config.module_name=txvModulesTitle.getText().toString();
		Bundle	mBundle =new Bundle();
		mBundle.putBoolean("isCreate", isCreate);
		UIHelper.showPage(SetModulesTrigerActivity.this, SetModulesExecutiveActivity.class, mBundle);

	}

	private void refreshGroupData(){
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();

		// devList must be rebuilt before the triggers are matched, because getSupportLinkDev reads
		// it.
		getAllDevInfoVirtual();
		if(linkageRuleExport==null || linkageRuleExport.config == null){
			return;
		}
		getDevAndConfigDate(linkageRuleExport.config.triggers);
	}

	/**
	 * Builds one group, one candidate list and one config list per trigger, in trigger order, so
	 * index i means the same trigger in all three lists. It then applies default selections in
	 * create mode or prunes stale selections in edit mode.
	 */
	private void getDevAndConfigDate(ArrayList<LnkgModuleConfigExport> triggers){
		if(triggers ==null){
			return ;
		}

		ArrayList<GwdGrourp> gwdGrourps=new ArrayList<GwdGrourp>();
		ArrayList<DevInfo> devInfos=UserManager.sharedUserManager().getAllRFDevInfo();

		// Each RF device with at least one group of users becomes a GwdGrourp listing the master
		// device info of those users; devices with no such group are skipped.
		for (int i = 0; i < (devInfos != null ? devInfos.size() : 0); ++i) {
			List<UserInfo> userInfos = RFDevGwInfo.buildGroupUserInfo(devInfos.get(i));
			if (null == userInfos || userInfos.size() <= 0)
				continue;
			GwdGrourp gwdGrourp=new GwdGrourp();
			gwdGrourp.dev= devInfos.get(i);
			gwdGrourp.devGrourp=new ArrayList<>();
			for (int j = 0; j < userInfos.size(); j++) {
				gwdGrourp.devGrourp.add(userInfos.get(j).getMasterDeviceInfo());
			}
			gwdGrourps.add(gwdGrourp);
		}


		for(int i=0;i<triggers.size();i++){
			boolean isLableWan=triggers.get(i).label;
			boolean isGroupWan=false;
			// A trigger counts as gateway-group mode only when its group list exists and
			// selectType is 2; label marks a trigger that still uses device selection.
			if((triggers.get(i).group != null && triggers.get(i).selectType == 2)){
				isGroupWan=true;
			}
			GroupInfo groupInfo=new GroupInfo();
			groupInfo.linExport = triggers.get(i);
			groupData.add(groupInfo);
			devChildeData.add(getSupportLinkDev(triggers.get(i), devList, i));
			// Config rows are kept unless the trigger is a real device with no candidates, so a
			// trigger that cannot be chosen shows no settings.
			if(triggers.get(i).configs!= null && !(groupData.get(i).linExport.isRealDevice() && devChildeData.get(i).size() <= 0)) {
				extraChildData.add(triggers.get(i).configs);
			} else {
				extraChildData.add(new ArrayList<LnkgConfigItemExport>());
			}

			if(linkageRuleExport.config.if_image!=null  && linkageRuleExport.config.if_image.size()>i){
				groupInfo.imgPath=linkageRuleExport.config.if_image.get(i);
			}
			// devNum records the candidate count; a 0 on a real-device trigger makes
			// isShowFooterView show the footer.
			groupInfo.devNum = devChildeData.get(i).size();
			if(groupData.get(i).linExport.selectDevcieSn == null)
				groupData.get(i).linExport.selectDevcieSn=new ArrayList<Long>();


			if(isCreate) {//新建
				// In create mode, a device-mode or labelled trigger with nothing selected gets the
				// first candidate device selected, both in the row and in selectDevcieSn.
				if((!isGroupWan ||isLableWan)&&groupData.get(i).linExport.selectDevcieSn.isEmpty()&&devChildeData.get(i).size()>0&&devChildeData.get(i).get(0)!=null&&devChildeData.get(i).get(0).devInfo!=null){
					groupData.get(i).linExport.selectDevcieSn.clear();
					devChildeData.get(i).get(0).isSelect=true;
					groupData.get(i).linExport.selectDevcieSn.add(devChildeData.get(i).get(0).devInfo.sn);
				} else if (isGroupWan && !isLableWan && groupData.get(i).linExport.group.isEmpty() && gwdGrourps.size() > 0 && gwdGrourps.get(0) != null && gwdGrourps.get(0).dev != null
						&& gwdGrourps.get(0).devGrourp != null && gwdGrourps.get(0).devGrourp.size() > 0  && gwdGrourps.get(0).devGrourp.get(0) != null) {
					// Otherwise a group-mode trigger with no group yet defaults to the first group
					// of the first gateway, when one exists.
					LnkgGwGroup lnkgGwGroup=new LnkgGwGroup();
					lnkgGwGroup.gwsn=gwdGrourps.get(0).dev.sn;		//触发条件网关灯组默认选中第一个
					lnkgGwGroup.gid=new ArrayList<Integer>();
					lnkgGwGroup.gid.add((int) gwdGrourps.get(0).devGrourp.get(0).group_id);
					LnkgGwGroupExport lnkgGwGroupExport=new LnkgGwGroupExport(lnkgGwGroup);
					groupData.get(i).linExport.group.add(lnkgGwGroupExport);
				}
			} else {//修改
				//检测子设备列表 和选中结果是否一致 不一致以子设备列表为准
				if(devChildeData.get(i).size() <= 0){
					groupData.get(i).linExport.selectDevcieSn.clear();
				} else {
					ArrayList<Long> sns = new ArrayList<>();
					// The loop walks a copy so that removing from selectDevcieSn inside it cannot
					// break the iteration.
					sns.addAll(groupData.get(i).linExport.selectDevcieSn);
					for(long sn : sns){
						int pos = 0;
						while( pos < devChildeData.get(i).size() ){
							if(devChildeData.get(i).get(pos).devInfo.sn == sn){
								break;
							}
							pos ++;
						}
						if(pos >= devChildeData.get(i).size() ){
							// sn is a long, which cannot become an int index, so it is boxed to
							// Long and removed by value.
							groupData.get(i).linExport.selectDevcieSn.remove(sn);
						}
					}
				}
				if(isGroupWan) {
					//检测配置条件是否有
					if(gwdGrourps.size() <= 0){
						groupData.get(i).linExport.group.clear();
					} else {
						// Each stored gateway group is checked against the current gateways: a
						// missing gateway drops the group, unknown gids are removed, and a group
						// left with no gid is dropped.
						ArrayList<LnkgGwGroupExport> groups = new ArrayList<>();
						groups.addAll(groupData.get(i).linExport.group);
						for(LnkgGwGroupExport group : groups){
							int pos = 0;
							while( pos < gwdGrourps.size() ){
								if(gwdGrourps.get(pos).dev.sn == group.gwsn){
									for(int gid : new ArrayList<>(group.gid)){
										int tmpPos = 0;
										while(tmpPos < (gwdGrourps.get(pos).devGrourp != null ? gwdGrourps.get(pos).devGrourp.size() : 0)){
											if(gid == gwdGrourps.get(pos).devGrourp.get(tmpPos).group_id){
												break;
											}
											tmpPos ++;
										}
										if(tmpPos >= gwdGrourps.get(pos).devGrourp.size() ){
											// Integer.valueOf forces removal by value; remove(gid)
											// with an int would remove by index instead.
											group.gid.remove(Integer.valueOf(gid));
										}
									}
									if(group.gid == null || group.gid.size() <= 0){
										groupData.get(i).linExport.group.remove(group);
									}
									break;
								}
								pos ++;
							}
							if(pos >= gwdGrourps.size() ){
								groupData.get(i).linExport.group.remove(group);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Flattens the device list: each device is followed by one virtual entry per slave, so a
	 * device with 2 slaves adds 3 entries.
	 */
	private void getAllDevInfoVirtual() {
		devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> dev_list = UserManager.getAllDevInfo(false);
		if(dev_list == null)
			return;
		Log.Activity.e("xxxxddddd------dev_num = " + dev_list.size());
		for (DevInfo di : dev_list) {
			devList.add(di);
			if(di.num_slave > 0)
				Log.Activity.e("xxxxddddd------rf num_slave = " + di.num_slave);
			for (int s_index = 0; s_index < di.num_slave; s_index++){
				Slave slave = (Slave)di.objs[s_index];
				DevInfo vdi = di.buildRFSlaveVirtualLkDev(slave);
				devList.add(vdi);
			}
		}
		Log.Activity.e("xxxxddddd------devList = " + devList.size());
	}
	/**
	 * Keeps only devices that can take part in a linkage: an online master that supports it, or a
	 * slave with obj_status 2 whose own master supports it as well.
	 */
	private ArrayList<DevChildInfo> getSupportLinkDev(LnkgModuleConfigExport lnkgModuleConfigExport, List<DevInfo> devInfoList, int pos) {
		ArrayList<DevChildInfo> devInfos = new ArrayList<DevChildInfo>();
		if(lnkgModuleConfigExport == null || lnkgModuleConfigExport.deviceTypes == null){
			return devInfos;
		}
		devInfos = getAllDevByType(lnkgModuleConfigExport, devInfoList, pos);
		Log.Activity.e("xxxxddddd------support dev num = " + devInfos.size());
		ArrayList<DevChildInfo> linkDevInfos = new ArrayList<DevChildInfo>();
		for (DevChildInfo dci : devInfos) {
			Log.Activity.e("xxxxddddd------isSupportLa = " + dci.devInfo.isSupportLa());
			if (dci.devInfo != null && !dci.devInfo.is_slave && dci.devInfo.is_online
					&& dci.devInfo.isSupportLa()) {
				linkDevInfos.add(dci);
			} else if (dci.devInfo != null && dci.devInfo.is_slave
					&& dci.devInfo.obj_status == 2
					&& dci.devInfo.isSupportLa()
					&& MyUtils.getDevByHandle(dci.devInfo.main_handle,isPhoneUser).isSupportLa()) {
				linkDevInfos.add(dci);
			}
		}
		Log.Activity.e("xxxxddddd------linkage dev num = " + linkDevInfos.size());
		return linkDevInfos;
	}
	/**
	 * A device matches when the trigger's deviceTypes has its sub_type. A null or empty list for
	 * that sub_type accepts any ext_type; otherwise ext_type must be in the list. Slaves with
	 * obj_status 0 or 1 are left out here.
	 */
	private ArrayList<DevChildInfo> getAllDevByType(LnkgModuleConfigExport lnkgModuleConfigExport, List<DevInfo> devInfoList, int pos) {
		ArrayList<DevChildInfo> devInfos = new ArrayList<DevChildInfo>();
		for(DevInfo devInfo : devInfoList){
			if(lnkgModuleConfigExport.deviceTypes.containsKey(devInfo.sub_type)){
				ArrayList<Integer> extTypes = lnkgModuleConfigExport.deviceTypes.get(devInfo.sub_type);
				if( ((extTypes == null || extTypes.size() <= 0) && (extTypes != null))
					|| ((extTypes == null) || extTypes.size() > 0 && extTypes.contains(devInfo.ext_type))){
					if(!(devInfo.is_slave && (devInfo.obj_status == 0 ||
							devInfo.obj_status == 1)) ){
						DevChildInfo dci = new DevChildInfo();
						dci.devInfo = devInfo;
						// Each candidate uses the trigger's image at the same index pos, when the
						// rule has one.
						if (linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > pos) {
							dci.imgPath = linkageRuleExport.config.if_image.get(pos);
						}
						// Candidates already in the trigger's selectDevcieSn start out selected.
						if (lnkgModuleConfigExport.selectDevcieSn != null && lnkgModuleConfigExport.selectDevcieSn.contains(devInfo.sn))
							dci.isSelect = true;
						devInfos.add(dci);
					}
				}
			}
		}
		return devInfos;
	}

	private void getModulesData(){
		if(isCreate){//新建
			// Create mode starts from a new empty rule for the module; edit mode loads the rule
			// for ruleId.
			linkageRuleExport=LinkageManager.getInstance().generateEmptyRule(moduleId);
		} else {//修改
			linkageRuleExport=LinkageManager.getInstance().getRuleCopy(ruleId);
		}
	}


	private View getHeaderView(){
		View view=LayoutInflater.from(this).inflate(R.layout.rule_header_view, listDev, false);
		LinearLayout linTitle= (LinearLayout) view.findViewById(R.id.lin_bar);
		LinearLayout linTop1= (LinearLayout) view.findViewById(R.id.linTop1);
		TextView txvModulesDes= (TextView) view.findViewById(R.id.centertxt_module_des);
		if(linkageRuleExport!=null) {
			linTitle.setBackgroundColor(main_color);
			if(moduleDesc!=null  && moduleDesc.length>0) {
				// The trailing punctuation mark is removed after trimming: "Motion detected. "
				// becomes "Motion detected".
				txvModulesDes.setText(moduleDesc[0].trim().replaceAll("\\p{P}$",""));
			} else {
				txvModulesDes.setText(getString(R.string.module_des_if));
			}

			txvModulesDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			setImgShow(linTop1, linkageRuleExport);
		}
		return view;
	}

	private View getModulesNameView(){
		View view=LayoutInflater.from(this).inflate(R.layout.rule_name_layout, listDev, false);
		RelativeLayout rltTitleBar=(RelativeLayout) view.findViewById(R.id.bar);
		rltTitleBar.setBackgroundColor(main_color);
		txvModulesTitle=(EditText) view.findViewById(R.id.txv_title);
		imvDelModulesName=(ImageView) view.findViewById(R.id.imv_del);
		// The rule's current name fills the field; the clear button only empties the field, and
		// the rule is updated in gotoNextActivity.
		txvModulesTitle.setText(linkageRuleExport.config.module_name);

		imvDelModulesName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txvModulesTitle.setText("");
			}
		});
		return view;
	}

	private View getTrigerDescView(){
		View view=LayoutInflater.from(this).inflate(R.layout.rule_triger_desc_layout, listDev, false);

		// This local variable hides the field of the same name, so the name EditText is not
		// touched here.
		final TextView txvModulesTitle=(TextView) view.findViewById(R.id.txv_title);
		// Posted so that it runs after layout, when getLineCount is known: text on several lines
		// is left-aligned and a single line is centred.
		txvModulesTitle.post(new Runnable() {

            @Override
            public void run() {
                if(txvModulesTitle.getLineCount()>1){
                	txvModulesTitle.setGravity(Gravity.LEFT);
                }else{
                	txvModulesTitle.setGravity(Gravity.CENTER);
                }
            }
        });
		return view;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null && data.getExtras() != null){
			Bundle extras = data.getExtras();
			// Missing positions read as 0; the bounds checks below keep an out-of-range position
			// from being applied.
			int groupPosition = extras.getInt("groupPosition");
			int childPosition = extras.getInt("childPosition");
			if(extraChildData.size() > groupPosition
					&& extraChildData.get(groupPosition).size() > childPosition
					&& extraChildData.get(groupPosition).get(childPosition) != null){
				// The returned list becomes the chosen value of that config item, and the adapter
				// is then redrawn.
				extraChildData.get(groupPosition).get(childPosition).setValue = extras.getIntegerArrayList("value");
			}
			if(listAdapter != null){
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setImgShow(LinearLayout linImgs, LnkgRuleExport linkageRuleExport){
		int ifImgWidth=LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
		// Five images per row, with padding of a quarter of the image width on each side.
		setDevImgs(linImgs, 5, linkageRuleExport.config.if_image, ifImgWidth, ifImgWidth/4);
	}

	private void setDevImgs(LinearLayout linTrigerImgs, int column, ArrayList<String> ifImgs, int rect, int padding) {
		if(ifImgs == null)
			return;
		linTrigerImgs.removeAllViews();
		int all_num = ifImgs.size();
		// Full rows and a remainder: 12 images in 5 columns give r_num 2 and ext_num 2, so rows of
		// 5, 5 and 2.
		int r_num = all_num/column;
		int ext_num = all_num % column;

		for(int i = 0; i<r_num ;i++){
			LinearLayout linTrigerImg = new LinearLayout(this);
			ModuleDevsImgs mdi = new ModuleDevsImgs();
			mdi.imgPaths = new ArrayList<>();
			for (int j = 0; j < column; j++) {
				String imgPath =ifImgs.get( i * column + j );
				mdi.imgPaths.add(imgPath);
				addDevImgs(linTrigerImg, mdi.imgPaths.get(j), rect, padding);
			}
			linTrigerImgs.addView(linTrigerImg);
		}
		if(ext_num > 0){
			LinearLayout linTrigerImg = new LinearLayout(this);
			ModuleDevsImgs mdi = new ModuleDevsImgs();
			mdi.imgPaths = new ArrayList<String>();
			for (int j = 0; j < ext_num; j++) {
				String imgPath =ifImgs.get(r_num * column + j );
				mdi.imgPaths.add(imgPath);
				addDevImgs(linTrigerImg, mdi.imgPaths.get(j), rect, padding);
			}
			linTrigerImgs.addView(linTrigerImg);
		}
	}

	private void addDevImgs(LinearLayout linDev, String imgPath,int rect, int padding){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.height = rect;
		// With rect 80 and padding 20, each image view is 120 wide and 80 high.
		lp.width = rect + 2 * padding;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView imvDev = new ImageView(this);
		bitmapUtil.display(imvDev, imgPath);
		imvDev.setLayoutParams(lp);
		// Every image is tinted white.
		imvDev.setColorFilter(getResources().getColor(R.color.white));
		linDev.setGravity(Gravity.CENTER_HORIZONTAL);
		linDev.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		linDev.addView(imvDev);

	}

	private boolean isShowFooterView(){
		// The footer is shown when there are no triggers, or when any real-device trigger has no
		// candidate device.
		if(groupData.size() <= 0)
			return true;
		for(int i = 0; i < groupData.size(); i++){
			if(groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice()){
				return true;
			}
		}
		return false;
	}

	/**
	 * The footer currently attached to the list, kept so refreshUI can remove it before adding a
	 * new one.
	 */
	private View footerView = null;
	/**
	 * 设置没有设备
	 * isNone true:没有设备 false:有设备
	 */
	private void setNoneDev(boolean isNone){
		isNoneDev = isNone;
		int nextColor = getResources().getColor(R.color.white);
		int descColor = isNone ? getResources().getColor(R.color.white_60) : nextColor;

		// Dims textBtn2 to 60% white while no device is available and restores full white
		// otherwise.
		textBtn2.setTextColor(descColor);
	}

	private View getNoneDevView(){
		View footer = LayoutInflater.from(SetModulesTrigerActivity.this).inflate(R.layout.rule_none_dev_footer_view, listDev, false);
		LinearLayout linNoneDev = (LinearLayout) footer.findViewById(R.id.lin_none_dev);
		TextView txvNoneDevDesp = (TextView) footer.findViewById(R.id.tv_none_dev_desp);

		// Without a rule the footer is returned with no names and no icons.
		if(linkageRuleExport==null || linkageRuleExport.config == null
				|| linkageRuleExport.config.triggers == null) {
			return footer;
		}

		int noneNum = setNoneDevsName(txvNoneDevDesp);

		initNoneDevLayout(linNoneDev, noneNum);

		return footer;
	}

	/**
	 * Fills the footer text with the names of the real-device triggers that have no candidates,
	 * and returns how many there are; with none, the text is set to an empty string.
	 */
	private int setNoneDevsName(TextView txvNoneDevDesp) {
		String noneDevs = "";
		int noneNum = 0;
		for(int i = 0; i < groupData.size(); i++){
			if(groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice()){
				noneDevs += groupData.get(i).linExport.deviceName + "、";
				noneNum++;
			}
		}
		if(noneDevs != null && !noneDevs.isEmpty()){
			txvNoneDevDesp.setText(getString(R.string.linage_likely_miss).replace("[@]", noneDevs.substring(0, noneDevs.length() - 1)));
		}else{
			txvNoneDevDesp.setText(noneDevs);
		}
		return noneNum;
	}

	/**
	 * 初始化没有设备布局
	 * */
	private void initNoneDevLayout(LinearLayout linNoneDev, int noneNum){
		if(linNoneDev == null && noneNum <= 0)
			return;
		// four device icons per row
		int heightNum = (int) Math.ceil((float)noneNum / 4);

		int devSize = MyUtils.dip2px(getApplicationContext(), 48);
		int imvSize = MyUtils.dip2px(getApplicationContext(), 30);
		ArrayList<String> imgPath = new ArrayList<String>();
		// Icons come from the rule's if_image at the trigger's own index, skipping triggers that
		// have no image.
		for(int i = 0; i < groupData.size(); i++){
			if(groupData.get(i) != null && groupData.get(i).devNum == 0 && groupData.get(i).linExport.isRealDevice()){
				if(linkageRuleExport.config.if_image != null && linkageRuleExport.config.if_image.size() > i){
					imgPath.add(linkageRuleExport.config.if_image.get(i));
				}
			}
		}

		for(int i = 0; i < heightNum; i++){
			LinearLayout lin = new LinearLayout(this);
			lin.setOrientation(LinearLayout.HORIZONTAL);
			lin.setGravity(Gravity.CENTER_HORIZONTAL);
			lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			for(int j = i * 4; j < noneNum && j < (i + 1) * 4; j++){
				LinearLayout linLayout = new LinearLayout(this);
				linLayout.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams linLp = new LinearLayout.LayoutParams(devSize, devSize);
				int margin = MyUtils.dip2px(getApplicationContext(), 12);
				linLp.setMargins(margin, 0, margin, margin);
				linLayout.setLayoutParams(linLp);
				linLayout.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
				ImageView imvImage = new ImageView(this);
				imvImage.setScaleType(ImageView.ScaleType.FIT_XY);
				// An icon slot with no image path keeps only its grey circle.
				if(imgPath.size() > j){
					bitmapUtil.display(imvImage, imgPath.get(j));
				}

				imvImage.setColorFilter(Color.WHITE);
				imvImage.setLayoutParams(new LinearLayout.LayoutParams(imvSize, imvSize));
				linLayout.addView(imvImage);
				lin.addView(linLayout);
			}
			linNoneDev.addView(lin);
		}
	}


	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		System.out.println("-----xxxddd dbg-obj_handle: " + Integer.toHexString(obj_handle) + ", event: " + event);
		switch (event) {
			// A change to the devices or the deletion of a shared home rebuilds the trigger lists
			// and the footer.
			case CLib.LA_HOME_ADDDEV_CHANGED:
			case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
				refreshUI();
				break;
			case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
				// If share registration fails while offline, an alert is shown and the page is
				// closed.
				AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
				finish();
				break;
		}
	}
}
