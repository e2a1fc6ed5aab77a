/*
 * Shows one lock user's details: portrait, nickname, a door open/close reminder checkbox, and the
 * fingerprint, password and card records attached to that user. It sends changes to the lock
 * through CLib. The handle and user index arrive as intent extras. initData then reads the slave's
 * user table and keeps the record whose index matches, plus every record whose pindex points at
 * it, and initPassword sorts those into three lists shown in three ListViews. User actions go
 * through cmdHandler, whose sendCmd makes the library call; lock events in CallbackHandler force a
 * refresh that reruns initData, initPassword and initView.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.HtlUserMangeNameParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.UriTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户详情
 * 处理：重命名，改为详情中显示
 * 修改头像
 * 门状态选着提醒
 */
public class UserDetailsActivity extends BaseActivity {

    /**
     * Command codes passed to cmdHandler.onHappened and dispatched in sendCmd; each value selects
     * one switch branch there.
     */
    private static final int CMD_REMIND = 0;
    private static final int CMD_SET_NAME = 1;
    private static final int CMD_MODIFY_PORTRAIT = 2;	// 头像icon发生变化，是里面的一个icon的变化
    /**
     * Maximum nickname length given to EditTextWatcher in both rename dialogs.
     */
    private static final int MAX_USER_NAME = 12;
    /**
     * Request codes are compared in onActivityResult to tell the three child activities apart, so
     * each must stay distinct.
     */
    public static int REQEUST_CODE_CHOOSE_ICON = 9527;		//选取系统图标的 请求code
    public static int REQEUST_CODE_CHOOSE_PHOTO = 9528;	//截图的请求code
    public static int PHOTOZOOM = 9526;					//从相册选取，然后进行截图的code

    /**
     * Slave handle from the intent extras; 0 when the extra is absent, and used for every CLib
     * call and device lookup.
     */
    private int handle = 0;
    // detailView
    private ImageView userIcon;		// 用户icon
    private TextView userNickName;	// 用户昵称
    /**
     * Checked state is shown as the inverse of the user's is_close_stat_reminder flag (see
     * initView).
     */
    private CheckBox doorNotify;
    // 密码密码，卡信息设置
    private ListView lvPwd, lvFinger, lvCard;
    private ImageView categoryPwd, categoryCard, categoryFinger;
    private int main_color;
    /**
     * Set in onCreate from the SDK level and used in onActivityResult to choose how a gallery Uri
     * becomes a file path.
     */
    private static boolean isKitKat = false;

    /**
     * One footer per list; each is a button whose text flips between add and edit, and which opens
     * the add or edit page for its record type.
     */
    private LinearLayout mLlPwdFooter = null;
    private LinearLayout mLlFingerFooter = null;
    private LinearLayout mLlCardFooter = null;

    /**
     * Device type copied from the slave in onCreate; passed to HtlHelper when building record and
     * user display names.
     */
    private int dtType;
    /**
     * These lists are bound to their adapters once, so they are cleared and refilled in place;
     * reassigning them would leave the adapters showing stale data.
     */
    private List<PassWordInfo> pwd = new ArrayList<>();
    private List<PassWordInfo> finger = new ArrayList<>();
    private List<PassWordInfo> card = new ArrayList<>();

    private BaseAdapter mPwdAdaper = null;
    private BaseAdapter mFingerAdaper = null;
    private BaseAdapter mCardAdaper = null;

    /**
     * Reminder value last sent with CMD_REMIND; always the inverse of the checkbox as read in the
     * click handler.
     */
    private boolean checkOpendoor = false;

    /**
     * Record whose index equals mCurIndex. It stays at its previous value when a later initData
     * finds no match.
     */
    private HtlUserManageStat mCurUser = null;
    private int mCurIndex =  0;
    /**
     * The current user's own record followed by every record whose pindex equals mCurIndex,
     * skipping entries with create_id 0.
     */
    private List<HtlUserManageStat> mCurLockInfo = new ArrayList<HtlUserManageStat>();

    /**
     * Serial number of the device, passed to the crop activity.
     */
    private long mSn = 0L;

    private String mModifyLastName = null;
    /**
     * Last device object fetched by handle; it is reassigned by initData, the rename dialog and
     * login events.
     */
    private Obj obj;



    /**
     * Routes user actions to the lock and ties periodic refreshes to refreshUI.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {


        // doLast and doFirst both call sendCmd, so a command is issued the same way whichever path
        // the handler takes.
        @Override
        public void doLast(int cmd, Object value) {
            sendCmd(cmd, value);

        }

        @Override
        public void doFirst(int cmd, Object value) {
            sendCmd(cmd, value);
        }

        // value holds the payload passed to onHappened: a Boolean for the reminder, the new name
        // string, or the icon index.
        private void sendCmd(int cmd, Object value) {
            switch (cmd) {
                case CMD_REMIND:
                    // Sends the reminder flag for the current user's index; the result comes back
                    // as SAE_HTLLOCK_SET_REMINDER_ONOFF events.
                    CLib.clHtlUserManagerSetRemind(handle, checkOpendoor, mCurUser.index);
                    break;
                case CMD_SET_NAME:
                    HtlUserMangeNameParam param = new HtlUserMangeNameParam();
                    param.index = mCurUser.index;
                    param.name = value.toString();
                    CLib.ClHtlUserManageSetName(handle, param);
                    // The name is stored locally right away, so the empty-name check in
                    // gotoEditOrAddPage and the rename dialog's prefill see it before the lock
                    // confirms.
                    mCurUser.name = value.toString();
                    break;
                case CMD_MODIFY_PORTRAIT:
                    try {
                        // The index was range-checked in onActivityResult before being sent here;
                        // a non-numeric value is only logged, and the icon stays as it was.
                        int pic = Integer.valueOf(value.toString());
                        // Only the on-screen icon changes here; no library call is made for this
                        // command.
                        userIcon.setImageResource(HtlHelper.icons[pic]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void doRefresh() {
            // Periodic and forced refreshes both rebuild the page from the device's current user
            // table.
            refreshUI();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtas();
        // Only the device type is taken here; initData fetches the slave again to read the user
        // records.
        Slave slave = MyUtils.getSlaveBySlaveHandle(this.handle, isPhoneUser);
        if (slave!=null && slave.rfdev!=null){
            this.dtType = slave.rfdev.dev_type;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isKitKat = true;
        }
        // The layout must be set before initData, whose false result or missing user ends the page
        // at once.
        setContentView(R.layout.page_user_details);
        // When the slave or its user table is missing, or no record matches the index, a toast
        // is shown and the page closes.
        if(!initData() || mCurUser == null){
            //alert dev offline
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return ;
        }
        setTitleVisibility(true);
        setTitle(getResources().getString(R.string.user_details));

        // Refresh delay of 10 * 1000 ms, that is 10 seconds.
        cmdHandler.setRefreshDelayMs(10 * 1000);
        cmdHandler.setSlaveHandle(handle);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Clicks on the icon, name and checkbox are routed to baseViewOnClickListerCallBack by the
        // three setSubViewOnClickListener calls below.
        doorNotify = (CheckBox)subFindViewById(R.id.checkbox_user_notify_openclosedoor);
        userIcon = (ImageView)subFindViewById(R.id.user_detail_icon);
        userNickName = (TextView)subFindViewById(R.id.user_detail_name);
        lvPwd = (ListView) subFindViewById(R.id.user_detail_lv_pwd);
        lvFinger = (ListView) subFindViewById(R.id.user_detail_lv_finger);
        lvCard = (ListView) subFindViewById(R.id.user_detail_lv_card);
        categoryCard = (ImageView) subFindViewById(R.id.htl_user_detail_card);
        categoryFinger = (ImageView) subFindViewById(R.id.htl_user_detail_finger);
        categoryPwd = (ImageView) subFindViewById(R.id.htl_user_detail_pwd);
        // The three category icons are tinted with the app's main blue so they match the theme.
        main_color = getResources().getColor(R.color.main_blue);
        categoryCard.setColorFilter(main_color);
        categoryFinger.setColorFilter(main_color);
        categoryPwd.setColorFilter(main_color);

        setSubViewOnClickListener(userIcon);
        setSubViewOnClickListener(userNickName);
        setSubViewOnClickListener(doorNotify);

        // Each list gets its own footer instance, because a single View cannot be added to more
        // than one ListView.
        mLlPwdFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);
        mLlFingerFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);
        mLlCardFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);

        mLlPwdFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEditOrAddPage(HTL_MANAGE_TYPE_PWD);
            }
        });
        mLlFingerFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEditOrAddPage(HTL_MANAGE_TYPE_FINGER);
            }
        });
        mLlCardFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEditOrAddPage(HTL_MANAGE_TYPE_CARD);
            }
        });


        // Footers are added before initPassword calls setAdapter on these lists.
        lvPwd.addFooterView(mLlPwdFooter);
        lvFinger.addFooterView(mLlFingerFooter);
        lvCard.addFooterView(mLlCardFooter);
    }

    /**
     *
     * @param type 3 card, 1 finger 2 pwd
     */
    private void gotoEditOrAddPage(int type) {
        // Adding or editing records needs a named user first, so an empty name shows a toast and
        // nothing opens.
        if (TextUtils.isEmpty(mCurUser.name)) {
            AlertToast.showAlert(this, getString(R.string.htl_user_edit_no_name));
            return ;
        }
        // if no info add , go to add else go to list
        boolean isEdit = false;
        switch (type) {
            case HTL_MANAGE_TYPE_CARD:
                // isEdit is true when the list is empty, or holds only the user's own record (e.g.
                // one entry with index equal to mCurIndex); true opens the add page, false opens
                // the edit page. This is the same rule that sets the footer text.
                isEdit = (card.isEmpty() || (card.size() == 1 && mCurIndex == card.get(0).index));
                break;
            case HTL_MANAGE_TYPE_FINGER:
                isEdit = (finger.isEmpty() || (finger.size() == 1 && mCurIndex == finger.get(0).index));
                break;
            case HTL_MANAGE_TYPE_PWD:
                isEdit = (pwd.isEmpty() || (pwd.size() == 1 && mCurIndex == pwd.get(0).index));
                break;
        }
        Intent intent = null;
        if (isEdit) {
            intent = new Intent(this, HutlonLockAddActivity.class);
        }else{
            intent = new Intent(this, HutlonLockEditActivity.class);
        }
        // The started page receives the slave handle, the user index and the record type constant.
        intent.putExtra("handle", handle);
        intent.putExtra("userIndex", mCurIndex);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch(v.getId()){
            case R.id.checkbox_user_notify_openclosedoor:
                // The inverse of the box is sent, matching initView, which shows the box as the
                // inverse of is_close_stat_reminder.
                checkOpendoor = !doorNotify.isChecked();
                cmdHandler.onHappened(CMD_REMIND, checkOpendoor);
                break;
            case R.id.user_detail_icon:
                showUserIconChooseDialog();
                break;

            case R.id.user_detail_name:
                showModifyNameDialog();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces a reload on every return to this page, so records added or edited on child pages
        // appear at once.
        cmdHandler.doRefreshNow();
    }

    private void getExtas(){
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            this.handle = data.getInt("handle", 0);
            // The index is read as a short, so the caller must put a short extra; any other type
            // yields the default 0.
            this.mCurIndex = data.getShort("index");
        }
    }

    private boolean initData() {
        // Returns false when the handle no longer resolves to a Slave, when it lacks lock info, or
        // when the user table is null.
        this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, this.isPhoneUser);

        if (this.obj == null || !(this.obj instanceof Slave)) {
            return false;
        }

        HtlUserManageStat[] stats = null;
        // The serial is taken before the Slave cast, so mSn is set whenever obj is non-null.
        mSn = obj.sn;

        Slave slave = (Slave) this.obj;
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
            HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
            stats = info.user_manage;
        }

        if (stats == null) {
            return false;
        }

        // Rebuilt on every call; records with create_id 0 count as unused slots and are skipped.
        mCurLockInfo.clear();
        for (int i = 0; i < stats.length; i++) {
            if (stats[i].create_id == 0) {
                continue;
            }
            if (stats[i].index == mCurIndex) {
                mCurUser = stats[i];
                mCurLockInfo.add(stats[i]);
            }else{
                // A record whose pindex is mCurIndex belongs to this user, such as a fingerprint
                // or card registered under it.
                if (stats[i].pindex == mCurIndex) {
                    mCurLockInfo.add(stats[i]);
                }
            }
        }
        return true;
    }

    private void refreshUI(){
        // The lists and views are rebuilt only when fresh data loads, but the online status is
        // checked whenever a device object exists.
        if (this.initData()) {
            initPassword();
            initView();
        }
        if (this.obj != null) {
            // Event 0 marks a check made by the refresh rather than a library event.
            this.checkStatus(0, this.handle, this.obj);
        }
    }

    private void initPassword() {
        finger.clear();
        pwd.clear();
        card.clear();

        // Sorting first makes each category list follow createIdCompator's order.
        Collections.sort(mCurLockInfo, HtlHelper.createIdCompator);
        for (HtlUserManageStat stat : mCurLockInfo) {
            String name = HtlHelper.getLockDesc(this, stat.create_id, dtType);
            // The bits above the low 12 of create_id select the category: for example, create_id
            // 0x2005 shifts to 2 and goes to the password list. Values other than 1, 2 or 3 are
            // left out of every list.
            switch(stat.create_id >> 12) {
                case 1:
                    finger.add(new PassWordInfo(name, stat.index, stat.id_type));
                    break;
                case 2:
                    pwd.add(new PassWordInfo(name, stat.index, stat.id_type));
                    break;
                case 3:
                    card.add(new PassWordInfo(name, stat.index, stat.id_type));
                    break;
            }
        }

        // The adapter is created once with the list reference and later only notified of changes.
        if (mPwdAdaper == null) {
            mPwdAdaper = new userDetailAdapter(this, pwd);
            lvPwd.setAdapter(mPwdAdaper);
        }else
            mPwdAdaper.notifyDataSetChanged();

        // Shows "add" when there is nothing to edit beyond the user's own record, mirroring
        // gotoEditOrAddPage.
        if (pwd.isEmpty() || (pwd.size() == 1 && mCurIndex == pwd.get(0).index)) {
            modifyListFooterText(mLlPwdFooter, getString(R.string.common_add));
        }else{
            modifyListFooterText(mLlPwdFooter, getString(R.string.common_edit));
        }

        if (mFingerAdaper == null) {
            mFingerAdaper = new userDetailAdapter(this, finger);
            lvFinger.setAdapter(mFingerAdaper);
        }else
            mFingerAdaper.notifyDataSetChanged();
        if (finger.isEmpty() || (finger.size() == 1 && mCurIndex == finger.get(0).index)) {
            modifyListFooterText(mLlFingerFooter, getString(R.string.common_add));
        }else{
            modifyListFooterText(mLlFingerFooter, getString(R.string.common_edit));
        }

        if (mCardAdaper == null) {
            mCardAdaper = new userDetailAdapter(this, card);
            lvCard.setAdapter(mCardAdaper);
        }else
            mCardAdaper.notifyDataSetChanged();
        if (card.isEmpty() || (card.size() == 1 && mCurIndex == card.get(0).index)) {
            modifyListFooterText(mLlCardFooter, getString(R.string.common_add));
        }else{
            modifyListFooterText(mLlCardFooter, getString(R.string.common_edit));
        }
    }

    private void modifyListFooterText(View footer, String str) {
        // Each footer layout holds one button with this id; its text is the only thing changed.
        Button btn = (Button) footer.findViewById(R.id.btn_htl_lock_edit_add);
        btn.setText(str);
    }


    private void initView(){
        // The checkbox is the inverse of the stored flag, so an unset is_close_stat_reminder shows
        // as checked.
        doorNotify.setChecked(!mCurUser.is_close_stat_reminder);
        // Loads the portrait from the device serial, the decoded picture id and the user index.
        HtlHelper.setUserProtrait(this, this.obj.sn, mCurUser.pic_id_byte2Int(), mCurUser.index, userIcon);
        userNickName.setText(HtlHelper.getUserShowName(application, mCurUser, dtType) );
    }
    /**
     * Offers two sources: the system icon picker, whose result is an icon index, and the gallery,
     * whose image goes to the crop page next.
     */
    private void showUserIconChooseDialog(){
        StripDialog dialog = new StripDialog(UserDetailsActivity.this);
        dialog.setItems(new String[]{getString(R.string.system_icon), getString(R.string.album_icon)});
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String str, int which) {
                // The tapped item is matched by its label string, so the labels set above must
                // stay identical to these.
                if (str.equals(getString(R.string.system_icon))) {
                    //系统图标
                    dialog.dismiss();
                    Intent intent = new Intent(UserDetailsActivity.this, UserIconChooseactivity.class);
                    intent.putExtra("index", mCurUser.index);
                    intent.putExtra("handle", handle);
                    intent.putExtra("pic_id", mCurUser.pic_id);
                    // Passes the current pic_id, so the picker can return it unchanged;
                    // onActivityResult then ignores it.
                    startActivityForResult(intent, REQEUST_CODE_CHOOSE_ICON);

                }else if (str.equals(getString(R.string.album_icon))) {
                    //相册
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The PHOTOZOOM result is handled in onActivityResult, which resolves the Uri
                    // to a file path.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, PHOTOZOOM);
                }

            }
        });
        dialog.show();
    }
    private void showModifyNameDialog(){
        int txtColor = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(UserDetailsActivity.this);
        dialog.setEditHintText(getString(R.string.htl_mod_nickname_hint));

        // Limits input to MAX_USER_NAME characters and warns with the "nickname too long" string.
        EditTextWatcher watcher = new EditTextWatcher(MAX_USER_NAME);
        watcher.setEditText(dialog.getEditView(), getString(R.string.edt_nickname_long));
        dialog.addEditTextWatcher(watcher);

        // Prefills the current name, or an empty field when the user has none yet.
        mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
        dialog.setEditText(mModifyLastName);

        dialog.setTitleTextColor(txtColor);
        dialog.setButtonTextColor(getResources().getColor(R.color.strip_text));
        dialog.setEditInputType(EditorInfo.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(txtColor);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setTitle(getString(R.string.alter_user_nickname));
        dialog.setLineColor(txtColor);
        dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a name of only spaces counts as empty.
                String str = dialog.getTypeString().trim();
                if (TextUtils.isEmpty(str)) {
                    AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_user_name_empty));
                    dialog.dismiss();
                    return ;
                }

                // The device is fetched again so the duplicate check runs on the latest user
                // table.
                obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                HtlUserManageStat[] stats = null;
                if (obj != null && obj instanceof Slave) {
                    Slave slave = (Slave) obj;
                    if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
                        HtlLockInfo info = (HtlLockInfo) slave.rfdev.dev_priv_data;
                        stats = info.user_manage;
                    }

                    if (stats == null) {
                        // With no user table, the handler returns before dismissing, so the dialog
                        // stays open and nothing is sent.
                        return ;
                    }

                    List<HtlUserManageStat> curLockUserInfo = new ArrayList<HtlUserManageStat>();
                    for (int i = 0; i < stats.length; i++) {
                        if (stats[i].create_id == 0) {
                            continue;
                        }
                        // Only top-level users (pindex equal to index) are compared; child
                        // credential records are skipped.
                        if (stats[i].pindex == stats[i].index) {
                            curLockUserInfo.add(stats[i]);
                        }
                    }
                    if (curLockUserInfo.size() > 0) {
                        for (HtlUserManageStat s : curLockUserInfo) {
                            // Any exact match blocks the rename and keeps the dialog open. The
                            // current user is in this list, so re-entering its unchanged name also
                            // shows this toast.
                            if (!TextUtils.isEmpty(s.name) && s.name.equals(str)) {
                                AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_username_exist));
                                return ;
                            }
                        }
                    }
                }

                // If the device could not be resolved as a Slave, the duplicate check is skipped
                // and the name is still sent.
                userNickName.setText(str);
                cmdHandler.onHappened(CMD_SET_NAME, str);
                // Set after a rename or portrait change, alongside the name or icon update.
                HtlHelper.is_need_force_refresh_user = true;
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

    @SuppressWarnings("deprecation")
    @Deprecated
    private void showNameChangeDialog(){
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleLineVisible(false);
        dialog.setBtnTextColor(getResources().getColor(R.color.strip_text));
        View view = View.inflate(this, R.layout.dialog_alter_name, null);
        final EditText alterNameEt = (EditText) view.findViewById(R.id.user_detail_alter_name);
        alterNameEt.setSingleLine(true);
        mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
        alterNameEt.setText(mModifyLastName);
        // Places the cursor after the prefilled name.
        alterNameEt.setSelection(mModifyLastName.length());		// set last char pos
        dialog.setView(view);
        dialog.setDialogLineColor(getResources().getDrawable(R.drawable.dialog_line));
        dialog.setPositiveButton(getResources().getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence msg) {
                String str = alterNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_user_name_empty));
                    return ;
                }
                userNickName.setText(str);
                cmdHandler.onHappened(CMD_SET_NAME, str);
                HtlHelper.is_need_force_refresh_user = true;
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.common_cancle), null);
        dialog.show();

        // The length watcher is attached after the dialog is shown, directly on the EditText.
        EditTextWatcher watcher = new EditTextWatcher(MAX_USER_NAME);
        watcher.setEditText(alterNameEt, getString(R.string.edt_nickname_long));
        alterNameEt.addTextChangedListener(watcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQEUST_CODE_CHOOSE_ICON) {
                // For the icon picker, resultCode carries the chosen icon index. It is ignored
                // when equal to the current pic_id or 0xFFFF, and values outside HtlHelper.icons
                // are dropped, so RESULT_OK (-1) never changes the icon.
                if (resultCode != mCurUser.pic_id && resultCode != 0XFFFF  )
                {
                    if (resultCode < 0 || resultCode >= HtlHelper.icons.length) {
                        //error
                        return ;
                    }
                    // Example: resultCode 3 with a larger icon table sends CMD_MODIFY_PORTRAIT
                    // with 3, which shows HtlHelper.icons[3].
                    cmdHandler.onHappened(CMD_MODIFY_PORTRAIT, resultCode);
                    HtlHelper.is_need_force_refresh_user = true;
                    Log.Activity.e("resultCode = " + resultCode);
                }
            }else if (requestCode == PHOTOZOOM){
                // The gallery result code is not checked; a missing Intent is the only early exit.
                if (data == null) {
                    return ;
                }
                String iconPath = null;
                Uri uri = data.getData();
                if (isKitKat) {
                    // From KitKat on, document Uris are resolved by UriTools; older versions read
                    // the DATA column of a media query.
                    iconPath = UriTools.getPath(this, uri);
                }else {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = this.managedQuery(uri,proj,null,null,null);
                    // getColumnIndexOrThrow and a null or empty cursor raise exceptions here; the
                    // surrounding catch logs them.
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    iconPath = actualimagecursor.getString(actual_image_column_index);
                }
                // 进行 裁剪
                Intent intent = new Intent(this, PhotoIconCutActivity.class);
                intent.putExtra("sn", mSn);
                intent.putExtra("index", mCurUser.index);
                intent.putExtra("path", iconPath);
                intent.putExtra("handle", handle);
                // The crop page needs the serial, user index, source path and handle; its result
                // comes back under REQEUST_CODE_CHOOSE_PHOTO.
                startActivityForResult(intent, REQEUST_CODE_CHOOSE_PHOTO);

            }else if(requestCode == REQEUST_CODE_CHOOSE_PHOTO){
                // 0xFFFF is treated like RESULT_CANCELED as no result, and any other code is
                // ignored.
                if (resultCode == RESULT_CANCELED || resultCode == 0XFFFF) {
                    return ;
                }
                if (resultCode == RESULT_OK) {
                    if (data == null || data.getExtras() == null) {
                        return ;
                    }
                    // The crop page returns the saved file path; the image is shown at 300 by 300
                    // and the same file is uploaded under the current pic_id.
                    String str = data.getExtras().getString("path");
                    Log.Activity.d("path:" + str);
                    Bitmap iconMap = HtlHelper.convertToBitmap(str, 300, 300);
                    userIcon.setImageBitmap(iconMap);
                    HtlHelper.postUserProtrait(obj.sn, mCurUser.pic_id, new File(str));
                    HtlHelper.is_need_force_refresh_user = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.Activity.e("hutlon happend exception :" + e.getMessage());
        }
    }




    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
            // Login state changes fetch the device again and pass the event to checkStatus; a
            // vanished device leaves the page as it is.
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, this.isPhoneUser);
                if (this.obj == null) {
                    return ;
                }
                this.checkStatus(event, obj_handle, obj);

                break;
            case CLib.UE_INFO_MODIFY:
                // Device info changes go through the handler's command-aware refresh instead of an
                // immediate one.
                cmdHandler.doCmdRefresh();
                break;
            case CLib.SAE_HTLLOCK_SET_NAME_OK:
                // Success or failure, each lock result forces a refresh, so the page is redrawn
                // from the lock's current records.
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.name_change_ok));
                break;
            case CLib.SAE_HTLLOCK_SET_NAME_FAILED:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.name_change_fail));
                break;
            case CLib.SAE_HTLLOCK_SET_PIC_OK:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.icon_change_ok));
                break;
            case CLib.SAE_HTLLOCK_SET_PIC_FAILED:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.icon_change_fail));
                break;
            case CLib.SAE_HTLLOCK_SET_REMINDER_ONOFF_OK:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_ok));
                break;
            case CLib.SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED:
                cmdHandler.doRefreshNow();
                AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_fail));
                break;
            case CLib.SAE_HTLLOCK_SET_UNBIND_OK:
                cmdHandler.doRefreshNow();
                AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_success));
                break;
            case CLib.SAE_HTLLOCK_SET_UNBIND_FAILED:
                cmdHandler.doRefreshNow();
                AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
                break;

            default:
                break;
        }
    };

    /**
     * Record types passed to the add and edit pages; the values 1, 2 and 3 match the create_id
     * category used in initPassword.
     */
    private static final int HTL_MANAGE_TYPE_FINGER = 1;
    private static final int HTL_MANAGE_TYPE_PWD = 2;        //支持密码开锁功能
    private static final int HTL_MANAGE_TYPE_CARD = 3;        //rfid

    /**
     * One row in a credential list: display name, record index and id type, taken from a user
     * table entry.
     */
    public class PassWordInfo implements Comparable<PassWordInfo>{
        public String name;
        public short index;
        public byte id_type;

        public PassWordInfo(String name, short index, byte id_type) {
            this.name = name;
            this.index = index;
            this.id_type = id_type;
        }
        /**
         * Returns just the display name.
         */
        public String toString() {
            return this.name;
        }
        @Override
        public int compareTo(PassWordInfo another) {
            // Subtracting two shorts widens them to int, so this cannot overflow; for example, 5
            // against 300 gives -295, placing 5 first.
            return this.index - another.index;
        }
    }
}
