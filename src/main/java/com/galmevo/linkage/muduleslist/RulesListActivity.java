/*
 * Shows the linkage rules held by LinkageManager as a swipeable list, in one of two modes chosen
 * by the "isSceneCtrl" intent extra. In normal mode tapping a row runs the rule, and swiping shows
 * edit and delete buttons. In scene-control mode rows become checkboxes that collect rule ids for
 * a scene-panel key, which are then handed to a next page named by class name. onResume and the
 * library callbacks reload TotalRules and refresh the adapter. Each row is built from the rule's
 * module config: a coloured side bar, title and description, a column of "if" icons and a grid of
 * "then" icons. One Extras bundle is reused for every page this screen opens.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule list screen. Most state is read in onCreate, initSubView and onResume, and the inner
 * adapter and click handlers then read it.
 */
public class RulesListActivity extends BaseActivity {

    /**
     * Set only in scene-control mode. onDestroy clears it only if it still points at this
     * instance, so a newer instance is not cleared by an older one.
     */
    public static Activity rulesList;
    /**
     * Caps on the icon tables: the "then" grid is at most 3 rows by 3 columns, and the "if" column
     * at most 3 rows.
     */
    private final static int DEV_SHOW_THEN_COLUMN_MAX = 3;
    private final static int DEV_SHOW_THEN_ROW_MAX = 3;
    private final static int DEV_SHOW_IF_ROW_MAX = 3;
    /**
     * 下一个界面的类名
     */
    private String mNextPageClassName;

    /**
     * Width a row can slide to show its buttons: the sum of the two slide-container dimensions
     * read in initSubView.
     */
    private int slideWidth = 0;
    /**
     * Replaced by the list LinkageManager.getRules returns on each refresh. If that call returns
     * null, the previous contents stay.
     */
    ArrayList<LnkgRuleExport> TotalRules = new ArrayList<LnkgRuleExport>();

    private View footView;
    private SwipeList swipListModules;
    private ModulesListAdpter modulesListAdpter;

    private int colorGray;
    private int colorWhite;

    private Resources res;
    private BitmapUtils bitmapUtil;

    private boolean isSceneCtrl = false;
    /**
     * The incoming extras, or a new empty Bundle if none came. Keys written by one action (ruleId,
     * isCreate, hasHeader, keyId, ruleIds) stay in it and travel to every later page opened from
     * here.
     */
    private Bundle Extras;

    private int keyId;
    private long masterSn;
    private long slaveSn;

    /*
      是否有声音和震动
    */
    private SoundUtls soundUtls;

    /** 联动规则Id列表 */
    private List<Integer> mListKeyRulesId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_linkage_modules);
        bitmapUtil = BitmapUtils.getInstance(this);
        // Must run before the mode check below, because it sets isSceneCtrl.
        initExtras();
        initRes();
        initSound();
        if (isSceneCtrl) {
            rulesList = this;
            setTitleVisibility(true);
            setTitle(getString(R.string.rf_hm_scenectrl_linkage_list));
            addSenceTitleBtn();
        } else {
            setBackButtonVisibility(false);
            setTitleVisibility(false);
            addTitleBtn();
        }
    }

    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(RulesListActivity.this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
    }

    private void initRes() {
        res = getResources();
        colorGray = res.getColor(R.color.gray);
        colorWhite = res.getColor(R.color.white);
    }

    /**
     * Runs after creation and on every return to the page. Reloading here makes rules added,
     * edited or deleted on other pages show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list.
        getTotalRules();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rulesList == this) {
            rulesList = null;
        }
    }

    protected void addTitleBtn() {
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            // Before opening the module list, any open ModulesListActivity is finished so only one
            // stays in the stack. "hasHeader" false is written into the shared Extras.
            @Override
            public void onClick(View v) {
                Extras.putBoolean("hasHeader", false);
                ActivityManagement.getInstance()
                        .finishActivity(ModulesListActivity.class);
                UIHelper.showPage(RulesListActivity.this,
                        ModulesListActivity.class, Extras);
            }
        });
        addTitleButton(R.drawable.air_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showPage(RulesListActivity.this,
                        LinkageShareGroupActivity.class, Extras);
            }
        });
    }

    protected void addSenceTitleBtn() {
        addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNameActicity();
            }
        });
    }

    /**
     * Refreshes the list from LinkageManager. In normal mode it sets each row's slide width; in
     * scene mode it reloads the key's selected rule ids instead. When the manager reports data out
     * of date, it shows the "app version too low" footer in place of rows, since getCount returns
     * 0 in that state. The footer is removed first so that repeated refreshes never add it twice.
     * It depends on swipListModules, footView and the adapter made in initSubView.
     */
    private void getTotalRules() {
        ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
        if (rules == null) {
            return;
        }
        this.TotalRules = rules;

        if (!isSceneCtrl) {
            for (int i = 0; i < TotalRules.size(); i++) {
                swipListModules.setSlideWidth(i, slideWidth);
            }
        } else {
            getKeyRulesId();
        }
        checkBroadcastRules();
        swipListModules.removeFooterView(footView);
        if (LinkageManager.getInstance().isOutOfDate()) {
            swipListModules.addFooterView(footView);
        }
        // The position passed is one past the last rule.
        swipListModules.setUnScrollPos(TotalRules.size() + 1);
        modulesListAdpter.notifyDataSetChanged();
    }

    /**
     * Missing keys fall back to -1 for keyId and serial numbers. A null next-page name makes
     * gotoNameActicity do nothing.
     */
    private void initExtras() {
        // 获取传递过来的数据
        Extras = getIntent().getExtras();
        if (null != Extras) {
            isSceneCtrl = Extras
                    .getBoolean("isSceneCtrl", false);
            keyId = Extras.getInt("keyId", -1);
            masterSn = Extras.getLong("masterSn", -1);
            slaveSn = Extras.getLong("slaveSn", -1);
            mNextPageClassName = Extras.getString("next_name_activity");
        } else {
            Extras = new Bundle();
        }
    }

    /**
     * Creates the views that getTotalRules later uses. The slide width adds the edit and delete
     * container widths, so a swipe shows both buttons.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        footView = getFootView();
        swipListModules = (SwipeList) this.findViewById(R.id.swipe_list);
        modulesListAdpter = new ModulesListAdpter();

        this.slideWidth = getResources().getDimensionPixelSize(
                R.dimen.timer_list_item_slide_container1);
        this.slideWidth += getResources().getDimensionPixelSize(
                R.dimen.timer_list_item_slide_container2);
        swipListModules.setAdapter(modulesListAdpter);
        swipListModules.setDividerHeight(LinkageViewByScreenUtils
                .getRulesItemDespTotopW());
    }

    /**
     * Inflated without attaching, because getTotalRules adds and removes it as a footer. The "[@]"
     * placeholder in the tip text is replaced by the app name.
     */
    private View getFootView() {
        View footView = LayoutInflater.from(this).inflate(
                R.layout.rule_none_dev_footer_view, swipListModules, false);
        TextView textView = (TextView) footView
                .findViewById(R.id.tv_none_dev_desp);
        textView.setText(getString(R.string.linage_app_version_low_tip)
                .replace("[@]",
                        getString(R.string.app_name)));
        return footView;
    }

    /**
     * Builds a state-list background from two stroked shapes, each with a 1dp width value and the
     * given radius. The pressed-colour shape fills two state slots, and the normal-colour shape
     * fills the last one.
     */
    private Drawable buildViewBg(int bgNColor, int txtNColor, int bgPColor,
                                 int txtPcolor, int radius) {
        GradientDrawable drawableN = null;
        GradientDrawable drawableP = null;
        drawableN = ViewUtils.buildShapeStrokeDrawable(bgNColor, txtNColor,
                MyUtils.dip2px(this, 1), radius);
        drawableP = ViewUtils.buildShapeStrokeDrawable(bgPColor, txtPcolor,
                MyUtils.dip2px(this, 1), radius);
        return ViewUtils
                .buildStateListDrawable(null, drawableP, drawableP, drawableN);
    }

    /** 获取按键已有的入场联动规则id */
    private void getKeyRulesId() {
        mListKeyRulesId = ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
        if (null == mListKeyRulesId) {
            mListKeyRulesId = new ArrayList<Integer>();
        }
    }

    /** 跳转到键命页 */
    private void gotoNameActicity() {
        if (TextUtils.isEmpty(mNextPageClassName)) {
            return;
        }
        if (null == mListKeyRulesId) {
            getKeyRulesId();
        }
        String[] strRuleIds = new String[mListKeyRulesId.size()];
        for (int i = 0; i < strRuleIds.length; i++) {
            strRuleIds[i] = mListKeyRulesId.get(i).toString();
        }
        Extras.putInt("keyId", keyId);
        Extras.putSerializable("ruleIds", strRuleIds);
        UIHelper.showPage(this, mNextPageClassName, Extras);
    }

    /** 设置是否选中图标 */
    private void dealSceneCtrl(ChildViewHolder holder, LnkgRuleExport ruleItem) {
        if (isSceneCtrl) {
            holder.img_select.setVisibility(View.VISIBLE);
            holder.txt_diy.setVisibility(View.GONE);
            holder.txt_last_time.setVisibility(View.GONE);
            if (mListKeyRulesId.size() > 0) {
                if (isSelected(ruleItem.ruleId)) {
                    holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_select);
                } else {
                    holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_unselect);
                }
            }
        }
    }

    /** 联动规则是否选中 */
    private boolean isSelected(int ruleId) {
        for (Integer keyRuleId : mListKeyRulesId) {
            if (ruleId == keyRuleId.intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first matching id and stops. The click handler adds an id only when it is
     * not already selected, so one removal clears it.
     */
    private void removeBtnRule(int ruleId) {
        Log.Activity.d("ScenePanel --> removeBtnRule mListKeysRuleId.size() = " + mListKeyRulesId.size() + ", ruleId = " + ruleId);
        for (int i = 0; i < mListKeyRulesId.size(); i++) {
            if (ruleId == mListKeyRulesId.get(i).intValue()) {
                mListKeyRulesId.remove(i);
                break;
            }
        }
    }

    /**
     * A first press of Back calls gotoBackground instead of the default finish. Repeated key
     * events and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            gotoBackground();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Handles library events after the base class. An offline share-registration failure shows a
     * message. User, home and device changes, a successful share registration and a successful
     * rule run all reload the list, and the rule run also shows a success toast.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        System.out.println("-----event: " + event);
        switch (event) {
            case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
                AlertToast.showAlert(this,
                        getString(R.string.linage_scanqr_nolink_server));
                break;
            case CLib.LA_USER_CHANGED:
            case CLib.LA_HOME_CHANGED:
            case CLib.LA_HOME_ADDDEV_CHANGED:
                checkBroadcastRules();
                getTotalRules();
                break;
            case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED:
                getTotalRules();
                break;
            case CLib.LA_LINK_CONF_EXEC_SUCCESSED:
                getTotalRules();
                AlertToast.showAlert(this,
                        getString(R.string.linkage_rule_exe_suceess));
                break;
        }
    }

    /**
     * Broadcasts hasRule=false only when the manager returns an empty, non-null list. It sends
     * nothing when rules exist or when the list is null.
     */
    private void checkBroadcastRules() {
        ArrayList<LnkgRuleExport> rules  = LinkageManager.getInstance().getRules();
        if (rules != null && rules.size() == 0) {
            Intent intent = new Intent("broadcast_whether_has_rule");
            intent.putExtra("hasRule", false);
            sendBroadcast(intent);
        }
    }

    /**
     * Adapter over TotalRules. getView inflates a new row each time and fills it through the
     * helpers below.
     */
    class ModulesListAdpter extends BaseAdapter {
        /**
         * Scratch list of the "then" grid cells for the row being built. addThenDevsToTable clears
         * it on each call.
         */
        private ArrayList<ImageView> thenImgView = new ArrayList<ImageView>();

        public ModulesListAdpter() {
            context = CLibApplication.getAppContext();
        }

        Context context;

        /**
         * Reports zero rows while data is out of date, so only the footer tip is visible.
         */
        @Override
        public int getCount() {
            if (TotalRules != null
                    && !LinkageManager.getInstance().isOutOfDate()) {
                return TotalRules.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (null == TotalRules) {
                return null;
            }
            return TotalRules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the bare inflated row when the rule or its config is null. Otherwise it fills
         * the text and tables, and lets dealSceneCtrl override the visibility choices for scene
         * mode.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ChildViewHolder holder = new ChildViewHolder();
            View view = getLayout(R.layout.liststyle_linkage_swiplist);
            holder.initHolderView(view);

            final LnkgRuleExport ruleItem = TotalRules.get(position);
            if (ruleItem == null) {
                return view;
            }
            final LnkgModuleExport config = ruleItem.config;
            if (ruleItem.config == null) {
                return view;
            }
            // 左边带状图
            holder.rel_module_left.setBackgroundColor(config.bgColor);
            holder.txt_title.setText(String.valueOf(config.module_name));
            // When the description has a delimiter, each occurrence is replaced by the app's
            // module separator string.
            if (null != config.desc_delimiter) {
                holder.txt_desp.setText(String.valueOf(config.desc.replace(
                        config.desc_delimiter, getString(R.string.module_des_split))));
            } else {
                holder.txt_desp.setText(String.valueOf(config.desc));
            }

            setLastTimeShow(holder.txt_last_time, ruleItem);
            // 即刻执行
            setStateShow(holder.txt_diy);
            setShowBar(holder.rel_module_left, config);
            addIfDevsToTable(holder, config);
            addThenDevsToTable(holder, config);
            dealSceneCtrl(holder, ruleItem);
            setClickListener(holder, ruleItem, position);
            return view;
        }

        /**
         * Hidden unless the rule has a positive last-run time. Then it shows the formatted date
         * followed by the "executed" label.
         */
        private void setLastTimeShow(TextView lastTimeTxt, LnkgRuleExport ruleItem) {
            lastTimeTxt.setVisibility(View.GONE);
            if (null != ruleItem && ruleItem.last_exec_time > 0) {
                String timeStr = TimeUtils.getDateDesp(ruleItem.last_exec_time);
                lastTimeTxt.setText(timeStr + " " + getString(R.string.linage_rule_exe));
                lastTimeTxt.setVisibility(View.VISIBLE);
            }

        }

        /** 左边带状图背景，按下时透明度减半 */
        public void setShowBar(View view, LnkgModuleExport config) {
            int alpha = (config.bgColor & 0xff000000) >> 24;
            int pAlpha = (alpha & 0xff) / 2 << 24;
            int pColor = (config.bgColor & 0xffffff) | pAlpha;
            Drawable drawable = buildViewBg(config.bgColor, config.bgColor,
                    pColor, pColor, 0);
            view.setBackgroundDrawable(drawable);
        }

        /**
         * Normal and pressed states share the white fill and differ only in the second colour, 0
         * versus gray. The large 99dp radius rounds the button.
         */
        public void setStateShow(TextView stateShowTv) {
            Drawable drawable = buildViewBg(colorWhite, 0, colorWhite,
                    colorGray, MyUtils.dip2px(RulesListActivity.this, 99));
            stateShowTv.setTextColor(colorWhite);
            stateShowTv.setBackgroundDrawable(drawable);
        }

        /**
         * One "if" icon per table row, tinted main blue, stopping after DEV_SHOW_IF_ROW_MAX rows.
         */
        private void addIfDevsToTable(ChildViewHolder holder,
                                      LnkgModuleExport config) {
            holder.table_if.removeAllViews();
            if (config.if_image == null) {
                return;
            }
            for (int i = 0; i < config.if_image.size(); i++) {
                if (i >= DEV_SHOW_IF_ROW_MAX) {
                    break;
                }
                TableRow row = new TableRow(context);
                ImageView imageViw = addToTable(1);
                bitmapUtil.display(imageViw, config.if_image.get(i));
                imageViw.setColorFilter(getResources().getColor(
                        R.color.main_blue));
                row.addView(imageViw);
                holder.table_if.addView(row);
            }
        }

        /**
         * flag 1 is for "if" icons, with double side margins. flag 2 is for "then" icons, with
         * single margins and a gray tint. The cell width is the image width plus both side
         * margins, and the height is the image width plus marginTop, which is split evenly as top
         * and bottom padding.
         */
        private ImageView addToTable(int flag) {
            ImageView img = new ImageView(context);
            int imgDevViewWidth = LinkageViewByScreenUtils
                    .getModulesItemDevImgWidith();
            int marginTop = LinkageViewByScreenUtils
                    .getModulesItemDevImgTopBMarginWidith();
            int marginLR = 0;
            if (flag == 1) {
                marginLR = LinkageViewByScreenUtils
                        .getModulesItemThenDevImgLRMarginWidith() * 2;
            } else if (flag == 2) {
                marginLR = LinkageViewByScreenUtils
                        .getModulesItemThenDevImgLRMarginWidith();
                img.setColorFilter(getResources().getColor(
                        R.color.link_then_gray));
            }

            TableRow.LayoutParams vp = new TableRow.LayoutParams(marginLR * 2
                    + imgDevViewWidth, imgDevViewWidth
                    + marginTop);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setLayoutParams(vp);
            img.setPadding(marginLR, marginTop / 2, marginLR, marginTop / 2);
            return img;
        }

        /**
         * Builds a rowTotal by rowThree grid of gray cells for the "then" icons. The row count
         * follows the "if" count, and it fills cells in column order, starting from the rightmost
         * column. It returns with an empty table if either list is null or empty.
         */
        private void addThenDevsToTable(ChildViewHolder holder,
                                        LnkgModuleExport config) {
            thenImgView.clear();
            holder.table_then.removeAllViews();
            if (config.then_image == null) {
                return;
            }
            if (config.if_image == null) {
                return;
            }
            int thenSize = config.then_image.size();
            int ifSize = config.if_image.size();

            if (thenSize == 0 || ifSize == 0) {
                return;
            }
            // 保证总是Then的行数大于if的行数 防止出现if图标存在,但是then全部占位的图标
            if (thenSize > ifSize) {
                ifSize++;
            }

            // Example: thenSize 12, ifSize 1. It first becomes 2, then, since 12 > 6, it becomes
            // 3. That gives 4 columns, capped below to 3, so 9 cells are shown.
            if (thenSize > ifSize * DEV_SHOW_THEN_COLUMN_MAX) {
                ifSize = DEV_SHOW_THEN_COLUMN_MAX;
            }

            // Number of columns needed: the ceiling of thenSize / ifSize. For example, 5 icons
            // over 3 rows gives 2 columns.
            int rowThree = 0;
            if (thenSize % ifSize == 0) {
                rowThree = thenSize / ifSize;
            } else {
                rowThree = thenSize / ifSize + 1;
            }

            int rowTotal = ifSize;
            if (rowTotal > DEV_SHOW_THEN_ROW_MAX) {
                rowTotal = DEV_SHOW_THEN_ROW_MAX;
            }

            if (rowThree > DEV_SHOW_THEN_COLUMN_MAX) {
                rowThree = DEV_SHOW_THEN_COLUMN_MAX;
            }
            // 设置MAX为3行3列
            if (thenSize > DEV_SHOW_THEN_ROW_MAX * DEV_SHOW_THEN_COLUMN_MAX) {
                rowTotal = DEV_SHOW_THEN_COLUMN_MAX;
                rowThree = DEV_SHOW_THEN_COLUMN_MAX;
            }

            for (int i = 0; i < rowTotal; i++) {
                TableRow row = new TableRow(context);
                for (int y = 0; y < rowThree; y++) {
                    ImageView img = addToTable(2);
                    row.addView(img);
                    thenImgView.add(img);
                }
                holder.table_then.addView(row);
            }

            // 设置Then中图片排列顺序
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < thenImgView.size(); i++) {
                int num = (rowThree - 1 - i % rowThree) * rowTotal + i
                        / rowThree;
                list.add(num);
            }

            for (int i = 0; i < thenImgView.size(); i++) {
                int ti = list.get(i);
                // Cells whose index has no image get a blank placeholder. Every cell also gets the
                // gray line background.
                if (thenSize > ti && ti < config.then_image.size()) {
                    bitmapUtil.display(thenImgView.get(i),
                            config.then_image.get(ti));
                } else {
                    thenImgView.get(i).setImageResource(R.drawable.com_bank_bg);
                }

                thenImgView.get(i).setBackgroundResource(
                        R.drawable.link_ver_line_gray);
            }
        }

        /**
         * Writes ruleId and isCreate=false into the shared Extras before opening the trigger
         * editor.
         */
        private void gotoRuleEdit(int ruleId) {
            Extras.putInt("ruleId", ruleId);
            Extras.putBoolean("isCreate", false);
            UIHelper.showPage(RulesListActivity.this,
                    SetModulesTrigerActivity.class, Extras);
        }

        /**
         * Wires the four touch targets. The run button and a normal-mode row tap both request
         * execution, with a sound. In scene mode a row tap instead toggles both the checkbox image
         * and membership in mListKeyRulesId.
         */
        private void setClickListener(
                final ChildViewHolder holder, final LnkgRuleExport ruleItem,
                final int position) {
            holder.txt_diy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundUtls.playSound(1);
                    LinkageManager.getInstance().communityRuleExec(
                            ruleItem.ruleId);
                }
            });

            holder.lin_swip_module.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSceneCtrl) {
                        if (isSelected(ruleItem.ruleId)) {
                            holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_unselect);
                            removeBtnRule(ruleItem.ruleId);
                        } else {
                            holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_select);
                            mListKeyRulesId.add(ruleItem.ruleId);
                        }
                    } else {
                        soundUtls.playSound(1);
                       LinkageManager.getInstance().communityRuleExec(ruleItem.ruleId);
                    }
                }
            });

            holder.rightContainerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked in order: editability first, then the module's ability. Only ALL
                    // opens the editor and closes the swipe. DELETE_ONLY and any other ability
                    // show different messages.
                    if (!LinkageManager.getInstance().isRuleEditable()) {
                        AlertToast.showAlert(context, getString(R.string.err_connection_fail));
                    } else if (ruleItem.config.getAbility() == LnkgModuleExport.ABILITY.ALL) {
                        gotoRuleEdit(ruleItem.ruleId);
                        swipListModules.cancelSwipe();
                    } else if (ruleItem.config.getAbility() == LnkgModuleExport.ABILITY.DELETE_ONLY) {
                        AlertToast.showAlert(context, getString(R.string.linage_rule_edit));
                    } else {
                        AlertToast.showAlert(context, getString(R.string.linage_app_version_low_tip)
                                .replace("[@]", getString(R.string.app_name)));
                    }
                }
            });

            // Requests deletion by id and closes the swipe; the row is not removed here.
            holder.rightContainerDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundUtls.playSound(1);
                    LinkageManager.getInstance().communityRuleDel(
                            ruleItem.ruleId);
                    swipListModules.cancelSwipe();
                }
            });
        }
    }

    /**
     * Holds one row's views. A new holder is made for every getView call.
     */
    class ChildViewHolder {
        private LinearLayout lin_swip_module;
        private View rel_module_left;
        private TextView txt_last_time;
        private TextView txt_title;
        private TextView txt_desp;
        private TextView txt_diy;
        private RelativeLayout rightContainerEdit;
        private RelativeLayout rightContainerDel;
        private TableLayout table_if;
        private TableLayout table_then;
        private ImageView img_select;

        /**
         * Finds all row views by id, then applies the screen-scaled title font to the title, and
         * the description font to the description, last-run time and run button.
         */
        public void initHolderView(View view) {
            lin_swip_module = (LinearLayout) view
                    .findViewById(R.id.lin_swip_module);
            rel_module_left = view.findViewById(R.id.rel_module_left);
            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_desp = (TextView) view.findViewById(R.id.txt_desp);
            txt_diy = (TextView) view.findViewById(R.id.txt_diy);
            txt_last_time = (TextView) view.findViewById(R.id.txt_last_time);
            rightContainerEdit = (RelativeLayout) view
                    .findViewById(R.id.rl_slide_container1);
            rightContainerDel = (RelativeLayout) view
                    .findViewById(R.id.rl_slide_container2);
            table_if = (TableLayout) view.findViewById(R.id.table_if);
            table_then = (TableLayout) view.findViewById(R.id.table_then);
            img_select = (ImageView) view.findViewById(R.id.scene_rules_select);
            LinkageViewByScreenUtils.setTextSize(
                    LinkageViewByScreenUtils.getModulesItemTitleFont(),
                    txt_title);
            LinkageViewByScreenUtils.setTextSize(
                    LinkageViewByScreenUtils.getModulesItemDespFont(),
                    txt_desp, txt_last_time, txt_diy);
        }
    }
}
