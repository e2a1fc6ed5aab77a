/*
 * A dialog whose body is either a vertical list of icon-and-text rows, a grid of up to four icons
 * per row, or custom content placed by one of the static factories: message text, a single-line
 * edit field, a fingerprint or face image, wheel pickers or a grid password view. Setters either
 * store fields or change views inside the one inflated custom_slid_dialog layout. In strip or grid
 * mode the rows are built only when show() runs prepareShowRes, which checks the arrays, works out
 * realHeight and then lets initWindowView apply realWidth and realHeight to the window. Colour and
 * size fields start at DEF_NOT_SET and are applied only after a setter changes them. The nested
 * helpers inflate wheel or password content that wheelDialog and GridPwdViewDialog put into the
 * variable area.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.gridpasswordview.GridPasswordView;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.Calendar;

/**
 * The class calls setBackground, which exists only from API 16; some of those calls are guarded by
 * SDK_INT checks, so NewApi lint is suppressed for the whole class.
 */
@SuppressLint("NewApi") 
public class CustomSlidDialog extends Dialog
{
	
	/**
	 * Values stored in isStripItem: prepareShowRes builds a strip for STRIP_DIALOG and a grid for
	 * GRID_DIALOG. Any other value, including the initial 0, means a factory has already filled
	 * the content, and only the window size is applied.
	 */
	public final static int STRIP_DIALOG = 1;
	public final static int GRID_DIALOG = 2;

	//居中对齐
	public final static int STRIP_STYLE_CENTER_ALIGN = 0;
	/**
	 * These styles are stored by setStripItemStyle(int) and read when each strip row is built; a
	 * value not listed here falls into the default branch of the private setStripItemStyle.
	 */
	public final static int STRIP_STYLE_JUSTIFY_ALIGN = 1;
	
	//文字垂直居中
	public final static int STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN = 2;
	
	//不设置样式，保持布局默认
	public final static int STRIP_STYLE_DEFAULT = -1;
	
	/**
	 * Root of custom_slid_dialog, inflated once in initDialog; initWindowView sets it as the
	 * window content on every show.
	 */
	private View viewParent;
	
	/**
	 * Fixed part of the layout holding the title, the divider lines and the ok/cancel buttons;
	 * every title and button setter finds its view here by id.
	 */
	private LinearLayout llStatGroup;
	/**
	 * Variable part of the layout: strip rows, grid rows or factory content go here, and
	 * prepareShowRes clears it before rebuilding strip or grid rows.
	 */
	private LinearLayout llVariableGroup;
	
	/**
	 * Labels matched to icons by index; may be null for icons without text, but when present
	 * confirmParm requires the same length as icons.
	 */
	private String []items;
	/**
	 * Drawable resource ids, one per row or cell; the order listener also reads icons[i] at click
	 * time.
	 */
	private int[] icons;
	/**
	 * Index of the strip row drawn as selected; -1 (from setStripItems) matches no row.
	 */
	private int selectIcon;
	
	/**
	 * Activity used for inflating, for display metrics and resources, and for the input method
	 * service in hideSoftware.
	 */
	private Activity context;
	
	private LayoutInflater inflater;
	/**
	 * Number of grid columns; cell width and row count in initIconView are derived from it.
	 */
	private final int HORIZONTAL_ICON_NUM=4; 
	/**
	 * Divisor of the screen height: maxHeight is half the screen and caps the strip height and
	 * tall grids.
	 */
	private final int MAX_SCALE_OF_HEIGHT=2;
	/**
	 * Grids with more rows than this take maxHeight instead of a height computed from the rows.
	 */
	private final int FIT_GRIP_ROW = 2;
	/**
	 * Upper bound on the icon count in grid mode; confirmParm throws above it.
	 */
	private final int MAX_GRID_ITEM = 12;
	/**
	 * Upper bound on the icon count in strip mode; confirmParm throws above it.
	 */
	private final int MAX_STRIP_ITEM = 36;
	
	
	
	//单行输入框
	private EditText etSingle; 
	//提示语
	private TextView tvMsg;
	
	/**
	 * Screen width in pixels from initDialog; grid cell size is derived from it.
	 */
	private int maxWidth;
	/**
	 * Window width passed to initWindowView; 0 means unset, and prepareShowRes then switches it to
	 * WRAP_CONTENT for factory content.
	 */
	private int realWidth;
	/**
	 * Window height in pixels; factories set it directly, while strip and grid modes recompute it
	 * on every show.
	 */
	private int realHeight;
	/**
	 * Half the screen height in pixels, set in initDialog.
	 */
	private int maxHeight;
	
	/**
	 * Dialog window taken in initDialog; factories change its gravity directly, and initWindowView
	 * sets its content and size.
	 */
	private Window window;
	/**
	 * Holds STRIP_DIALOG or GRID_DIALOG once an item setter has run; stays 0 for factory-built
	 * dialogs.
	 */
	private int isStripItem; //条形item或网格item的方式
	
	/**
	 * Marker value for colour, selector and text-size fields meaning no setter has changed them,
	 * so the layout default is kept.
	 */
	private static final int DEF_NOT_SET = -2;    //未设置
	
	/**
	 * Strip row layout style; STRIP_STYLE_DEFAULT leaves the row layout as inflated.
	 */
	private int stripItemStyle = STRIP_STYLE_DEFAULT;
	
	/**
	 * Character cap enforced by the watcher that initEditInputType installs; a value of 0 or less
	 * turns the cap off.
	 */
	private int maxLength = 32;
	/**
	 * When true, initWindowView forces a full-width window whatever realWidth holds; set through
	 * setDialogGravity.
	 */
	private boolean isFullWhith = false;
	/********各种颜色******/
	private int titleLineColor = DEF_NOT_SET;
	/**
	 * Colour of the dividers added by addHorizontalLine and addVerticalLine.
	 */
	private int lineColor = DEF_NOT_SET;   //线条颜色
	/**
	 * Text colour for row and cell labels, applied through setItemTextColor_ while rows are built.
	 */
	private int textColor = DEF_NOT_SET;
	/**
	 * Tint applied to every strip and grid icon when set.
	 */
	private int imgFilterColor = DEF_NOT_SET;
	/**
	 * Background resource given to every row or cell by setItemBackground.
	 */
	private int itemSelector = DEF_NOT_SET;  //点击背景
	
	/**
	 * Label-based click listener; setItemButtomOnclick prefers it over the order listener when
	 * both are set.
	 */
	private CustomSlidDialogItemOnClickListener listener;
	/**
	 * Icon-based click listener; used only when listener is null, and it receives the icon
	 * resource id instead of the label.
	 */
	private CustomSlidDialogOrderItemOnClickListener orderItemOnClickListener;
	
	/**
	 * Strip label size in sp, applied only to rows that have a label.
	 */
	private float stripTextSize = DEF_NOT_SET;
	
	
	
	/**
	 * Returns null unless the dialog came from editDialog, the only place that sets etSingle.
	 */
	public EditText getEditView(){
		return etSingle;
	}
	
	/**
	 * Does nothing when there is no edit field.
	 */
	public void setEditBg(Drawable res){
		if(etSingle!=null)
			etSingle.setBackgroundDrawable(res);
	}
	
	
	/**
	 * Callback for a tapped row or cell; title is null when no labels were given, and no is the
	 * array index.
	 */
	public interface CustomSlidDialogItemOnClickListener
	{
		public void onItemClick(CustomSlidDialog dialog, String title, int no);
	}
	
	/**
	 * Callback for a tapped row or cell that receives icons[no] instead of the label.
	 */
	public interface CustomSlidDialogOrderItemOnClickListener
	{
		public void onItemClick(CustomSlidDialog dialog, int icon, int no);
	}

	/**
	 * Uses the default bottom style; the centred factories pass CustomCenterDialogStyle to the
	 * other constructor instead.
	 */
	public CustomSlidDialog(Activity context)
	{
		this(context,R.style.CustomDialogStyle);
	}

	public CustomSlidDialog(Activity context, int theme)
	{
		super(context, theme);
		// Runs inside the constructor, so window, inflater and both groups exist before any
		// factory or setter touches them.
		initDialog(context);

	}

	/**
	 * Records the screen size, anchors the window to the bottom and inflates the layout, which
	 * stays off the window until initWindowView. For example, a 1080x1920 screen gives maxWidth
	 * 1080 and maxHeight 960.
	 */
	private void initDialog(Activity context)
	{
		
		this.context = context;
		
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics come from the display of the owning activity's window.
		context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division by MAX_SCALE_OF_HEIGHT halves the screen height.
		maxHeight = dm.heightPixels / MAX_SCALE_OF_HEIGHT;
		maxWidth = dm.widthPixels;
		window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The activity's inflater is kept for building strip rows and grid cells later.
		inflater = context.getLayoutInflater();
		
		
		// Inflated with no parent, so its root layout params are left for the window to decide.
		viewParent = inflater.inflate(R.layout.custom_slid_dialog, null);
		llStatGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_layout);
		llVariableGroup = (LinearLayout) viewParent.findViewById(R.id.ll_pop_content_layout);

	}

	/**
	 * Delegates with selectIcon -1, so no row is drawn as selected.
	 */
	public void setStripItems(String[] items, int[] icons, CustomSlidDialogItemOnClickListener listener)
	{
		setSelectedStripItems(items, icons, -1, listener);
	}
	
	
	/**
	 * Only stores the arrays; they are checked and turned into rows when show() runs, so they can
	 * still be replaced before showing.
	 */
	public void setSelectedStripItems(String[] items, int[] icons, int selectIcon, CustomSlidDialogItemOnClickListener listener)
	{
		this.items = items;
		this.icons = icons;
		this.selectIcon = selectIcon;
		this.listener = listener;
		isStripItem = STRIP_DIALOG;
	}

	/**
	 * Switches to grid mode with the label listener; the order listener field keeps whatever was
	 * set before.
	 */
	public void setIconItems(String[] items, int[] icons, CustomSlidDialogItemOnClickListener listener)
	{
		this.items = items;
		this.icons = icons;
		this.listener = listener;
		isStripItem = GRID_DIALOG;
	}
	
	/**
	 * Switches to grid mode with the icon listener; because the label listener wins at click time,
	 * a listener set earlier still takes priority.
	 */
	public void setIconItems(String[] items, int[] icons, CustomSlidDialogOrderItemOnClickListener orderItemOnClickListener)
	{
		this.items = items;
		this.icons = icons;
		this.orderItemOnClickListener = orderItemOnClickListener;
		isStripItem = GRID_DIALOG;
	}

	/**
	 * Changes one strip row's icon and text layout to match stripItemStyle. Centre alignment sizes
	 * the icon to its content, shifts it right by half the screen width minus 88dp and puts the
	 * text 4dp to its right; at 1080px and density 3 that shift is 540 - 264 = 276px. The other
	 * styles place the icon left of ll_center.
	 */
	private void setStripItemStyle(ImageView iv, TextView tv){
		
		
		if(stripItemStyle==STRIP_STYLE_DEFAULT){
			return ;
		}
		
		int gravity = Gravity.CENTER_VERTICAL;
		
		// Placeholder params; every branch of the switch below replaces them.
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);    
		
		switch (stripItemStyle) {
		case STRIP_STYLE_JUSTIFY_ALIGN:
			iconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);   
			iconParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
			break;
		case STRIP_STYLE_CENTER_ALIGN:
			// Screen width from ScreenUtil, not maxWidth, is halved for the icon offset.
			int dlgWidth = ScreenUtil.getScreenWidth();
			iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);   
					
			iconParams.leftMargin = dlgWidth/2 - ScreenUtil.dp2px(CLibApplication.getAppContext(), 88);
			
			RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			txtParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_dialog_item_icon);
			txtParams.leftMargin = ScreenUtil.dp2px(CLibApplication.getAppContext(), 4);
			
			tv.setLayoutParams(txtParams);
			break;
		case STRIP_STYLE_TEXT_VERTICAL_CENTER_ALIGN:
			iconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);   
			iconParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
			gravity = Gravity.CENTER_VERTICAL;
			break;
			
		default:
			iconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			iconParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_center);
			gravity = Gravity.CENTER;
			break;
		}
		
		
		
		
		
		// Applied after the switch, so every style ends with new icon params and a text gravity.
		iv.setLayoutParams(iconParams);
		
		tv.setGravity(gravity);
	}
	
	/**
	 * 设置stripItem的文字大小
	 * @param size 传-2是默认值
	 */
	public void setStripTextSize(float size){
		// The size later goes to TextView.setTextSize, whose default unit is sp.
		this.stripTextSize = size;
	}
	
	
	/**
	 * Builds the strip body: checks the arrays, sizes the window, adds one inflated row plus a
	 * divider per icon, then applies the window. Must only run from prepareShowRes, after
	 * llVariableGroup has been cleared.
	 */
	private void initStripView()
	{
		
		confirmParm(MAX_STRIP_ITEM);
		
		// Height estimate is 56dp per row plus 5dp padding on both sides; at density 2 with three
		// icons that is 3*112 + 2*10*3 = 396px, capped at maxHeight.
		int itemHeight = dip2px(context, 56);  //每行高度
		int topAndButtomPadding = dip2px(context, 5);
		realHeight = itemHeight*icons.length+2*topAndButtomPadding*icons.length; //动态高度
		if(realHeight>maxHeight)
			realHeight = maxHeight;
		
		
		
		
		
		for (int i = 0; i < icons.length; i++)
		{
			final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.custom_slid_dialog_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);

			
			// A row is marked selected only when its index equals selectIcon, so -1 never matches.
			if (i == selectIcon)
			{
				view.setSelected(true);
			}
			
			view.setPadding(topAndButtomPadding, topAndButtomPadding, topAndButtomPadding, topAndButtomPadding);
			
			ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog_item_icon);
			TextView tv = (TextView) view.findViewById(R.id.tv_dialog_item);
			
			// Style is set before the icon and text are filled so the new layout params are in
			// place first.
			setStripItemStyle(iv, tv);
			
			iv.setImageResource(icons[i]);
			if(imgFilterColor != DEF_NOT_SET){
				iv.setColorFilter(imgFilterColor);
			}
			
			// Text, size and colour are set only when a label exists for this index; otherwise the
			// text view keeps its layout default.
			if (items != null && items[i] != null)
			{
				tv.setText(items[i]);
				if(stripTextSize!= DEF_NOT_SET){
					tv.setTextSize(stripTextSize);
				}
				if(textColor != DEF_NOT_SET){
					tv.setTextColor(textColor);
				}
			}
			
			view.setLayoutParams(params);
			// The label passed to the click handler is null when the dialog has no labels.
			setItemButtomOnclick(view, this, items != null ? items[i] : null, i);
			setItemBackground(view);
			// Applies textColor once more, this time to rows without a label as well.
			setItemTextColor_(tv);
			llVariableGroup.addView(view);
			// A divider follows every row, including the last.
			addHorizontalLine(llVariableGroup);
		}
		
		initWindowView(viewParent);
	}

	/**
	 * Throws IllegalArgumentException when icons is null, empty or longer than the given limit, or
	 * when labels exist with a different count; a null label array passes.
	 */
	private void confirmParm(int max_gird_item)
	{
		if(icons == null || icons.length < 1 || icons.length > max_gird_item)
		{
			throw new IllegalArgumentException("数组参数错误");
		}
		if(items != null && items.length != icons.length)
		{
			throw new IllegalArgumentException("icon数组长度与下标数组长度不等");
		}
	}
	
	/**
	 * Builds the grid body: square cells of side viewHW, four per full row, then one partial row
	 * for the rest. At 1080px and density 3, viewHW is (1080 - 60) / 4 = 255, and six icons give
	 * one full row, two leftover cells and rowNum 2.
	 */
	private void initIconView()
	{
		
		confirmParm(MAX_GRID_ITEM);
		
		LinearLayout.LayoutParams oll;
		LinearLayout ll;
		
		// The current visibility of the title and cancel views decides how much height is kept for
		// them below.
		int visibleBt1 = llStatGroup.findViewById(R.id.custom_dialog_btn_title).getVisibility();
		int visibleBt2 = llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility();

		int topAndButtomMargin = dip2px(context, 5);
		int sidebarPadding = dip2px(context, 10); 
		
		int viewHW = (maxWidth - dip2px(context, 20)) / HORIZONTAL_ICON_NUM;

		int verticalNum = icons.length / HORIZONTAL_ICON_NUM; // 整行数
		int leftHorizontal = icons.length % HORIZONTAL_ICON_NUM; // 剩余几个

		int BottomButtomH = 0;
		
		int rowNum = verticalNum + ((leftHorizontal > 0) ? 1 : 0);

		// When at least one of the two is GONE, 60dp is kept only if the other is VISIBLE; when
		// neither is GONE, 120dp is kept.
		if(visibleBt2 == View.GONE || visibleBt1 == View.GONE){
			if(visibleBt2 == View.VISIBLE || visibleBt1 == View.VISIBLE){
				BottomButtomH = dip2px(context, 60);
			}
		}else{
			BottomButtomH = dip2px(context, 120);
		}
		
		// More than two rows take maxHeight; otherwise the height is the kept space, plus rows
		// times cell side, plus three 5dp margins. At density 3 with two rows of 255px and 120dp
		// kept, that is 360 + 510 + 45 = 915px.
		if(rowNum > FIT_GRIP_ROW){
			realHeight = maxHeight;
		}else{
			
			realHeight = dip2px(context, 120)+viewHW*rowNum;
			realHeight = BottomButtomH +  viewHW*rowNum + 3 * topAndButtomMargin;
		}
		
		ImageView iv;
		TextView tv;
		View view;

		// One pass per full row; each row is a horizontal LinearLayout of exactly
		// HORIZONTAL_ICON_NUM cells.
		for (int i = 0; i < verticalNum; i++)
		{
			ll = new LinearLayout(context);
			oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHW);

			
			
			// Only the last full row, and only when no partial row follows, gets a bottom margin;
			// otherwise the partial row carries it.
			if(i==verticalNum-1&&leftHorizontal==0){
				oll.setMargins(0, topAndButtomMargin, 0, topAndButtomMargin);
			}
			else
				oll.setMargins(0, topAndButtomMargin, 0, 0);
			
			
			ll.setLayoutParams(oll);

			for (int j = 0; j < HORIZONTAL_ICON_NUM; j++)
			{

				oll = new LinearLayout.LayoutParams(viewHW, LayoutParams.MATCH_PARENT);
				view = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);

				
				// The first cell gets 10dp of left margin and the last cell 10dp of right margin,
				// matching the 20dp taken off the width for viewHW.
				if(j==0){
					oll.setMargins(sidebarPadding, 0, 0, 0);
				}else if(j==HORIZONTAL_ICON_NUM-1){
					oll.setMargins(0, 0, sidebarPadding, 0);
				}
				
				view.setLayoutParams(oll);

				
				// Row-major index into the arrays, e.g. row 1, column 2 gives 1*4 + 2 = 6.
				int arrayIndex = i * HORIZONTAL_ICON_NUM + j;

				tv = (TextView) view.findViewById(R.id.tv_dialog_item);
				// A cell without a label hides its text view, so only the icon shows.
				if (items != null && items[arrayIndex] != null)
				{
					
					tv.setText(items[arrayIndex]);
				}
				else
				{
					tv.setVisibility(View.GONE);
				}
				setItemTextColor_(tv);
				iv = (ImageView) view.findViewById(R.id.iv_dialog_item_icon);
				iv.setImageResource(icons[arrayIndex]);
				if(imgFilterColor != DEF_NOT_SET){
					iv.setColorFilter(imgFilterColor);
				}
				
				setItemButtomOnclick(view, this, items != null ? items[arrayIndex] : null, arrayIndex);
				setItemBackground(view);
				
				ll.addView(view);
			}
			llVariableGroup.addView(ll);
			
		}

		// Partial row holding the leftHorizontal leftover cells, with margins above and below.
		if (leftHorizontal > 0)
		{
			ll = new LinearLayout(context);
			oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHW);

			oll.setMargins(0, topAndButtomMargin, 0, topAndButtomMargin);
			
			ll.setLayoutParams(oll);

			for (int j = 0; j < leftHorizontal; j++)
			{
				
				
				
				oll = new LinearLayout.LayoutParams(viewHW, LayoutParams.MATCH_PARENT);
				view = inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
				

				
				// Only the first leftover cell gets the 10dp left margin.
				if(j==0){
					oll.setMargins(sidebarPadding, 0, 0, 0);
				}else if(j==HORIZONTAL_ICON_NUM-1){
					oll.setMargins(0, 0, 0, sidebarPadding);
				}
				
				
				
				view.setLayoutParams(oll);

				// Leftover cells continue after the full rows, e.g. six icons give indices 4 and
				// 5.
				int arrayIndex = verticalNum * HORIZONTAL_ICON_NUM + j;

				tv = (TextView) view.findViewById(R.id.tv_dialog_item);
				if (items != null && items[arrayIndex] != null)
				{
					tv.setText(items[arrayIndex]);
				}
				else
				{
					tv.setVisibility(View.GONE);
				}
				setItemTextColor_(tv);
				iv = (ImageView) view.findViewById(R.id.iv_dialog_item_icon);
				iv.setImageResource(icons[arrayIndex]);
				if(imgFilterColor != DEF_NOT_SET){
					iv.setColorFilter(imgFilterColor);
				}
				
				
				setItemButtomOnclick(view, this, items != null ? items[arrayIndex] : null, arrayIndex);

				ll.addView(view);
				setItemBackground(view);

			}
			llVariableGroup.addView(ll);
		}

		initWindowView(viewParent);
	}

	/**
	 * 显示对话框
	 */
	@Override
	public void show()
	{
		// Builds the strip or grid rows and applies the window size before the dialog appears.
		// Each call rebuilds the strip or grid rows in llVariableGroup.
		prepareShowRes();
		super.show();
	}
	
	/**
	 * A null title hides both the title and the line under it; any other value shows both.
	 */
	public void setTitle(String title)
	{
		TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
		View view = llStatGroup.findViewById(R.id.iv_line_title);
		if (title == null){
			tvTitle.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		else
		{
			view.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
	}
	
	/**
	 * Same show-or-hide rule as the String overload, with the text read from a resource.
	 */
	@Override
	public void setTitle(int resId)
	{
		TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
		View view = llStatGroup.findViewById(R.id.iv_line_title);
		CharSequence title = context.getText(resId);
		if (title == null){
			tvTitle.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		else
		{
			view.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
	}
	
	/**
	 * size goes to setTextSize in sp, while dp_height is assigned to the title line's height as
	 * raw pixels with no dp conversion; the presets in this class pass 2.
	 */
	public void setTitleSize(float size, int dp_height){
		TextView tv = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
		View view = llStatGroup.findViewById(R.id.iv_line_title);
		tv.setTextSize(size);
		LayoutParams params = view.getLayoutParams();
		params.height = dp_height;
		view.setLayoutParams(params);
	}
	public void setTitleTextColor(int color){
		TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
		tvTitle.setTextColor(color);
	}
	
	public void setTitleBackgroundColor(int color){
		TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
		tvTitle.setBackgroundColor(color);
	}
	
	/**
	 * Below API 16 the older setBackgroundDrawable is used, since setBackground exists only from
	 * API 16.
	 */
	@SuppressLint("NewApi")
	public void setTitleBackground(Drawable background){
		if(VERSION.SDK_INT < 16){
			TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
			tvTitle.setBackgroundDrawable(background);
		}else{
			TextView tvTitle = (TextView) llStatGroup.findViewById(R.id.custom_dialog_btn_title);
			tvTitle.setBackground(background);
		}
	}
	
	
	
	/**
	 * A null title hides the cancel button and the line above the buttons; a null listener leaves
	 * any earlier listener on the button.
	 */
	public void setCancelButton(String title, View.OnClickListener fcancleClick)
	{
		Button btnCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		View view = llStatGroup.findViewById(R.id.iv_line_bottom);
		if (title == null){
			btnCancle.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		else
		{
			btnCancle.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			btnCancle.setText(title);
		}

		if(fcancleClick != null)
			btnCancle.setOnClickListener(fcancleClick);
	}
	
	
	public void setCancelButtonBackgroundColor(int color){
		Button btnCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		btnCancle.setBackgroundColor(color);
	}
	public void setCancelButtonBackground(int resId){
		Button btnCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		btnCancle.setBackgroundResource(resId);
	}
	@SuppressLint("NewApi")
	public void setCancelButtonBackground(Drawable background){
		
		if(VERSION.SDK_INT < 16){
			Button btnCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
			btnCancle.setBackgroundDrawable(background);
		}else{
			Button btnCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
			btnCancle.setBackground(background);
		}
		
	}
	/**
	 * Stored only; it is applied as each row or cell is built, so it must be set before show().
	 */
	public void setItemClickSeletor(int resId)
	{
		this.itemSelector = resId;
	}
	public void setItemTextColor(int color)
	{
		this.textColor = color;
	}
	/**
	 * Sets the divider colour and the title line colour together; a later setTitleLineColor call
	 * overrides only the title line.
	 */
	public void setLineColor(int color)
	{
		this.lineColor = color;
		this.titleLineColor = color;
		
	}
	
	public void setTitleLineColor(int color)
	{
		this.titleLineColor = color;
		
	}
	/**
	 * The background goes on the fixed group, which wraps the whole dialog body.
	 */
	@SuppressLint("NewApi")
	public void setDialogBackgound(Drawable drawable){
		if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN){
			llStatGroup.setBackgroundDrawable(drawable);
		}else{
			llStatGroup.setBackground(drawable);
		}
		
	}
	
	
	/**
	 * Takes one of the STRIP_STYLE_ values; it takes effect on the next show().
	 */
	public void setStripItemStyle(int style){
		stripItemStyle = style;
	}
	
	
	public void setPositiveButtonBg(int resId){
		
		Button btOk = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		
		btOk.setBackground(context.getResources().getDrawable(resId));
	}
	
	/**
	 * Colours the same line that setCancelButton shows and hides.
	 */
	public void setButtonTopLineColor(int color){
		View line_bottom = llStatGroup.findViewById(R.id.iv_line_bottom);
		line_bottom.setBackgroundColor(color);
	}
	public void setNegativeButtonBg(int resId){
		
		Button btCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		
		btCancle.setBackground(context.getResources().getDrawable(resId));
	}
	/**
	 * The centre line between the two buttons is shown only if cancel is already visible;
	 * setNegativeButton does the mirror check, so whichever button is set second turns the line
	 * on.
	 */
	public void setPositiveButton(CharSequence title, View.OnClickListener clickListener){
		if(llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility()==View.VISIBLE){

			llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
		}
		Button btOk = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		btOk.setText(title);
		btOk.setVisibility(View.VISIBLE);
		btOk.setOnClickListener(clickListener);
		
	}
	
	/**
	 * Same as the other overload, with an extra text colour for the ok button.
	 */
	public void setPositiveButton(CharSequence title, int textColor, View.OnClickListener clickListener){
		if(llStatGroup.findViewById(R.id.custom_dialog_btn_cancle).getVisibility()==View.VISIBLE){

			llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
		}
		Button btOk = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		btOk.setText(title);
		btOk.setTextColor(textColor);
		btOk.setVisibility(View.VISIBLE);
		btOk.setOnClickListener(clickListener);
		
	}
	/**
	 * Colours the ok and cancel buttons together; the single-button setters below colour only one.
	 */
	public void setButtonTextColor(int textColor){
		Button btOk = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		btOk.setTextColor(textColor);
		Button btCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		btCancle.setTextColor(textColor);
	}
	
	public void setButtonTextColor(ColorStateList c){
		Button btOk = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		btOk.setTextColor(c);
		Button btCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		btCancle.setTextColor(c);
	}
	
	
	
	public void setPositiveButtonTextColor(int textColor){
		Button btOk = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_ok);
		btOk.setTextColor(textColor);
	}
	
	public void setNegativeButtonTextColor(int textColor){
		Button btCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		btCancle.setTextColor(textColor);
	}
	
	/**
	 * Shows the centre line only if the ok button is already visible, so the order of the two
	 * button setters does not matter.
	 */
	public void setNegativeButton(CharSequence title, View.OnClickListener clickListener){
		if(llStatGroup.findViewById(R.id.custom_dialog_btn_ok).getVisibility()==View.VISIBLE){
			llStatGroup.findViewById(R.id.iv_line_bottom_center).setVisibility(View.VISIBLE);
		}
		
		Button btCancle = (Button) llStatGroup.findViewById(R.id.custom_dialog_btn_cancle);
		btCancle.setText(title);
		btCancle.setVisibility(View.VISIBLE);
		btCancle.setOnClickListener(clickListener);
		
	}
	
	/**
	 * Only msgDialog, msgDialogBig, FingerPrintDialog and FaceDetectDialog create tvMsg; on other
	 * dialogs, or with a null message, nothing changes.
	 */
	public void setMsg(CharSequence msg){
		if(tvMsg!=null&&msg!=null)
			tvMsg.setText(msg);
	}
	
	public void setMsgColor(int color){
		if(tvMsg!=null)
			tvMsg.setTextColor(color);
	}
	
	/**
	 * Size is in sp, unlike the factories, which set the initial size in px from a dimension.
	 */
	public void setMsgSize(float sp_size){
		if(tvMsg!=null)
			tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP,sp_size);
	}
	
	/*************EditText**************/
	public void setEditText(CharSequence txt){
		// After setting the text, the cursor is moved to the end so typing continues after the
		// preset value.
		if(etSingle!=null){
        	etSingle.setText(txt);
        	CharSequence charSequence = etSingle.getText();
			if (charSequence instanceof Spannable) 
			{
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
        }
	}
	
	public void setEditHintText(CharSequence txt){
		if(etSingle!=null)
        	etSingle.setHint(txt);
	}
	
	/**
	 * Read only by the watcher from initEditInputType, at each text change; the default is 32.
	 */
	public void setEditMaxLength(int maxLength){
		this.maxLength = maxLength;
	}
	
	public void setEditTextColor(int color){
		if(etSingle!=null){
			etSingle.setTextColor(color);
		}
	}
	
	public void setEditInputType(int type){
		if(etSingle!=null)
			etSingle.setInputType(type);
	}
	
	/**
	 * Masks the typed characters as a password.
	 */
	public void setHidePassword(){
		if(etSingle!=null)
			etSingle.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	
	/**
	 * Stored only; the tint is applied to icons when strip or grid rows are built.
	 */
	public void setImageFilterColor(int color){
		imgFilterColor = color;
	}
	
	public void addEditTextWatcher(TextWatcher watcher){
		if(etSingle!=null){
			etSingle.addTextChangedListener(watcher);
		}
	}
	
	public void setEditTextSize(int fontSP){
		if(etSingle!=null){
			etSingle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSP);
		}
	}
	
	/**
	 * Returns null when the dialog has no edit field.
	 */
	public String getTypeString(){
		if(etSingle!=null){
			return etSingle.getText().toString();
		}
		return null;
	}
	
	
	/*************EditText**************/
	
	public void setDialogRealHeight(int px_height){
		// Height in pixels; strip and grid modes overwrite it on show, so it takes effect only for
		// factory-built content.
		realHeight = px_height;
	}
	
	
	
	/**
	 * Sets the title line colour, then rebuilds strip or grid rows at full width, or for factory
	 * content keeps the existing views and falls back to WRAP_CONTENT width if none was set. Every
	 * branch ends in initWindowView.
	 */
	private void prepareShowRes(){
		setLineColor_();
		switch (isStripItem) {
		case GRID_DIALOG:
			realWidth = LayoutParams.MATCH_PARENT;
			// Clearing first keeps a second show() from adding the rows twice.
			llVariableGroup.removeAllViews();
			initIconView();
			break;
		case STRIP_DIALOG:
			realWidth = LayoutParams.MATCH_PARENT;
			llVariableGroup.removeAllViews();
			initStripView();
			break;
		default:
			if(realWidth==0)
				realWidth = LayoutParams.WRAP_CONTENT;
			initWindowView(viewParent);
			break;
		}
	}
	
	
	/**
	 * Skipped while titleLineColor is unset, so the layout's own colour stays.
	 */
	private void setLineColor_(){
		if(titleLineColor== DEF_NOT_SET)
			return ;
		View iv_line_title = llStatGroup.findViewById(R.id.iv_line_title);
		iv_line_title.setBackgroundColor(titleLineColor);
		
	}
	
	/**
	 * Leaves the inflated background in place while itemSelector is unset.
	 */
	private void setItemBackground(View view)
	{
		if(itemSelector!=DEF_NOT_SET)
			view.setBackgroundResource(itemSelector);
	}
	
	private void setItemTextColor_(TextView tv){
		if(textColor!=DEF_NOT_SET)
			tv.setTextColor(textColor);
	}
	
	/**
	 * Adds a 1dp-wide divider, inset 12dp at the top and bottom, in lineColor.
	 */
	private void addVerticalLine(LinearLayout llVer0)
	{
		int margin13 = dip2px(context, 12);
		View line = new View(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px(context, 1), LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, margin13, 0, margin13);
		line.setBackgroundColor(lineColor);
		line.setLayoutParams(layoutParams);
		llVer0.addView(line);
	}
	/**
	 * Adds a full-width divider exactly 1px high, so it stays thin at any density.
	 */
	private void addHorizontalLine(LinearLayout llVer0)
	{
		View line = new View(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		line.setBackgroundColor(lineColor);
		line.setLayoutParams(layoutParams);
		llVer0.addView(line);
	}

	/**
	 * Sets viewParent as the window content, then sizes the window: full width when isFullWhith is
	 * set, otherwise realWidth, and realHeight in every case.
	 */
	private void initWindowView(View view)
	{
		window.setContentView(view);
		WindowManager.LayoutParams params = window.getAttributes();
		if(isFullWhith){
			params.width = LayoutParams.MATCH_PARENT;
		}
		else
			params.width = realWidth;
		params.height = realHeight;
		window.setAttributes(params);
	}

	/**
	 * The label and index are fixed when the row is built, but both listener fields are read at
	 * click time, so a listener set after show() still receives clicks.
	 */
	private void setItemButtomOnclick(View view, final CustomSlidDialog dialog, final String item, final int i)
	{
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(listener != null)
				{
					listener.onItemClick(dialog, item, i);
				}else if(orderItemOnClickListener != null){
					// Reads icons[i] at click time, so it returns the id from whichever array the
					// dialog holds then.
					orderItemOnClickListener.onItemClick(dialog, icons[i], i);
				}
			}
		});
	}
	
	/**
	 * Replaces only the label listener; if it is non-null it takes priority over the icon
	 * listener.
	 */
	public void setOnItemClickListener(CustomSlidDialogItemOnClickListener listener){
		this.listener = listener;
	}
	
	public void setOnItemClickListener(CustomSlidDialogOrderItemOnClickListener listener){
		this.orderItemOnClickListener = listener;
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 5dp gives 7.5 +
	 * 0.5 = 8px.
	 */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 中间覆盖自己的写的布局
	 */
	public static CustomSlidDialog customLayoutDialog(Activity context, View customLayout){
		// Centred style with no gravity; the caller's view is added once here, and because
		// isStripItem stays 0, show() only applies the 2*56dp + 255dp height and WRAP_CONTENT
		// width.
		CustomSlidDialog dialog = new CustomSlidDialog(context,R.style.CustomCenterDialogStyle);
		
		
		dialog.window.setGravity(Gravity.NO_GRAVITY);
		
		LinearLayout.LayoutParams cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.llVariableGroup.addView(customLayout);
		dialog.llVariableGroup.setLayoutParams(cancleBtnparams);
		
		dialog.realHeight = dip2px(context, 56)*2+dip2px(context, 255);
		return dialog;
	}
	
	
	/**
	 * Builds one row of equal-weight icon cells at a quarter of the screen height; with heightPx
	 * 1920 the dialog is 480px, each icon cell 320px, with an 80px top margin. Since isStripItem
	 * stays 0, show() keeps this row instead of rebuilding it.
	 */
	public static CustomSlidDialog iconDialogSupport(Activity context,String[] items,int[] icons, int bkColor, int textcolor)
	{
		CustomSlidDialog dialog = new CustomSlidDialog(context);
		int dialogHeightPx = SystemInfo.getInstance().heightPx / 4;
		int iconHeightPx = 2*dialogHeightPx/3;
		int marginPx = dialogHeightPx/6;
		
		
		
		dialog.setDialogBackgound(new ColorDrawable(0xFEFFFFFF));
		
		dialog.setItemTextColor(0xFE000000);
		// Assigned directly, without confirmParm, so the icon click listener can look up ids;
		// labels are read from the local array only.
		dialog.icons = icons;
		dialog.realHeight = dialogHeightPx;
		dialog.realWidth = LayoutParams.MATCH_PARENT;
		
		LinearLayout ll = new LinearLayout(context);
		
		LinearLayout.LayoutParams oll = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dialogHeightPx);
		oll.gravity = Gravity.CENTER_VERTICAL;
		ll.setLayoutParams(oll);
		 
		
		for(int i = 0; i < icons.length; i++)
		{
			oll = new LinearLayout.LayoutParams(0, iconHeightPx);
			oll.weight = 1;
			oll.topMargin = marginPx;
			View view = dialog.inflater.inflate(R.layout.custom_slid_dialog_icon_item, null);
			
			view.setLayoutParams(oll);
			// Clears the inflated background; setItemBackground can then put the selector back if
			// one is set.
			view.setBackgroundDrawable(null);
			TextView tv = (TextView) view.findViewById(R.id.tv_dialog_item);
			
			if (items != null && items[i] != null)
			{
				tv.setText(items[i]);

			}
			else
			{
				tv.setVisibility(View.GONE);
			}
			dialog.setItemTextColor_(tv);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_dialog_item_icon);
			iv.setImageResource(icons[i]);
			
			dialog.setItemButtomOnclick(view, dialog, items != null ? items[i] : null, i);

			dialog.setItemBackground(view);
			ll.addView(view);
		}
		dialog.llVariableGroup.addView(ll);
		return dialog;
	}
	

	/**
	 * Preset with grey title, dividers, icon tint and text on white, cancellable by back or
	 * outside touch; items still have to be supplied with one of the item setters.
	 */
	public static CustomSlidDialog itemMenuDialogDefult(Activity context){
		CustomSlidDialog dialog = new CustomSlidDialog(context);
		
		Resources r = context.getResources();
		int color = r.getColor(R.color.dialog_text_grayer);
		
		dialog.setTitleTextColor(color);
		dialog.setLineColor(color);
		
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.setImageFilterColor(color);
		dialog.setDialogBackgound(context.getResources().getDrawable(R.color.white));
		dialog.setItemTextColor(color);
		dialog.setCancelable(true);
		
		
		return dialog;
	}
	
	/**
	 * @param bkColor  背景颜色
	 * @param textcolor 字体颜色
	 */
	public static CustomSlidDialog stripDialogSupport(Activity context,String[] items, int bkColor, int textcolor)
	{
		
		// Logs and returns null for a null or empty label array, so callers must check the result.
		if(items==null||items.length<1){
			Log.e("CustomSlidDialog", "items is empty");
			return null;
		}
		
		CustomSlidDialog dialog = new CustomSlidDialog(context);
		
		int itemHeight = MyUtils.dip2px(context, 56);
		// Height is 56dp per row; the 1px dividers are not counted.
		int itemHeightPx = itemHeight*items.length;
		
		
		
		
		dialog.setDialogBackgound(new ColorDrawable(bkColor));
		
		dialog.realHeight = itemHeightPx;
		dialog.realWidth = LayoutParams.MATCH_PARENT;
		
		
		
		// Each label becomes a 56dp-high TextView centred at 18sp and styled as a list item, with
		// clicks going through setItemButtomOnclick.
		for(int i = 0; i < items.length; i++)
		{
			LinearLayout.LayoutParams oll = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, itemHeight);
			
			oll.gravity = Gravity.CENTER;
			TextView tvNode = new TextView(context);
			tvNode.setText(items[i]);
			tvNode.setTextColor(textcolor);

			tvNode.setLayoutParams(oll);
			
			tvNode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tvNode.setGravity(Gravity.CENTER);
			
			dialog.setItemButtomOnclick(tvNode, dialog, items[i], i);

			AppStyleManager.setListItemClickSelectorStyle(context, tvNode);
			dialog.llVariableGroup.addView(tvNode);
			// Dividers go only between rows, never after the last one.
			if(i!=items.length-1)
				dialog.addHorizontalLine(dialog.llVariableGroup);
		}
		return dialog;
	}
	
	/**
	 * Lets the message view grow to its content instead of its fixed factory height; returns the
	 * dialog so calls can be chained.
	 */
	public CustomSlidDialog setMsgHeight(){
		LayoutParams oll = tvMsg.getLayoutParams();
		oll.height = LayoutParams.WRAP_CONTENT;
		tvMsg.setLayoutParams(oll);
		return this;
	}
	
	/**
	 * Appends without clearing, unlike setContentView.
	 */
	public void setContentViewOnly(View view){
		llVariableGroup.addView(view);
	}
	
	/**
	 * Replaces everything in the variable area with the view, full width and centred; the window
	 * content itself stays viewParent, which initWindowView sets on show.
	 */
	@Override
	public void setContentView(View view){
		llVariableGroup.removeAllViews();
		LinearLayout.LayoutParams oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		oll.gravity = Gravity.CENTER;
		view.setLayoutParams(oll);
		llVariableGroup.addView(view);
	}
	
	public static CustomSlidDialog msgDialog(Activity context)
	{
		// Centred message dialog: a 48dp-high text view with 10dp margins, in a dialog 3*56dp
		// high.
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		dialog.window.setGravity(Gravity.NO_GRAVITY);

		LinearLayout.LayoutParams oll;
		
		int margin10 = dip2px(context, 10);
		int margin5 = dip2px(context, 5);

		TextView tvMsg = new TextView(context);
		
		oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 48));
		oll.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams 	cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cancleBtnparams.gravity = Gravity.CENTER;
		
		oll.setMargins(margin10, margin10, margin10, margin10);

		tvMsg.setLayoutParams(oll);
		tvMsg.setGravity(Gravity.CENTER);
		// The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled twice.
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt)); 
		tvMsg.setPadding(margin10, margin5, margin5, margin5);
		dialog.tvMsg = tvMsg;

		dialog.llVariableGroup.addView(tvMsg);

		dialog.llVariableGroup.setLayoutParams(cancleBtnparams);
		dialog.realHeight = dip2px(context, 56)*3;
		return dialog;
	}
	
	
	/**
	 * Centred dialog with a 68dp fingerprint image above a 28dp message line; touching outside
	 * does not close it, and its height is 3*64dp.
	 */
	public static CustomSlidDialog FingerPrintDialog(Activity context)
	{
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.window.setGravity(Gravity.NO_GRAVITY);

		LinearLayout.LayoutParams imgllp;
		LinearLayout.LayoutParams oll;

		int margin10 = dip2px(context, 10);
		int margin5 = dip2px(context, 5);

		ImageView fingerPrintImg = new ImageView(context);
		TextView tvMsg = new TextView(context);
		
		imgllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 68));
		imgllp.gravity = Gravity.CENTER;
		
		oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 28));
		oll.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams 	cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cancleBtnparams.gravity = Gravity.CENTER;
		
		oll.setMargins(margin10, margin10, margin10, margin10);

		tvMsg.setLayoutParams(oll);
		fingerPrintImg.setLayoutParams(imgllp);
		tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt)); 
		tvMsg.setPadding(margin10, margin5, margin5, margin5);
		fingerPrintImg.setPadding(margin10, margin5, margin5, 0);
		fingerPrintImg.setImageResource(R.drawable.fingerprint_verify_img);
		dialog.tvMsg = tvMsg;

		dialog.llVariableGroup.addView(fingerPrintImg);
		dialog.llVariableGroup.addView(tvMsg);

		dialog.llVariableGroup.setLayoutParams(cancleBtnparams);
		dialog.realHeight = dip2px(context, 64)*3;
		return dialog;
	}
	/**
	 * Same layout as FingerPrintDialog with the face image, and with every margin set to 5dp.
	 */
	public static CustomSlidDialog FaceDetectDialog(Activity context)
	{
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.window.setGravity(Gravity.NO_GRAVITY);
		
		LinearLayout.LayoutParams imgllp;
		LinearLayout.LayoutParams oll;
		
		int margin10 = dip2px(context, 5);
		int margin5 = dip2px(context, 5);
		
		ImageView fingerPrintImg = new ImageView(context);
		TextView tvMsg = new TextView(context);
		
		imgllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 68));
		imgllp.gravity = Gravity.CENTER;
		
		oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 28));
		oll.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams 	cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cancleBtnparams.gravity = Gravity.CENTER;
		
		oll.setMargins(margin10, margin10, margin10, margin10);
		
		tvMsg.setLayoutParams(oll);
		fingerPrintImg.setLayoutParams(imgllp);
		tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt)); 
		tvMsg.setPadding(margin10, margin5, margin5, margin5);
		fingerPrintImg.setPadding(margin10, margin5, margin5, 0);
		fingerPrintImg.setImageResource(R.drawable.facedetect_img);
		dialog.tvMsg = tvMsg;
		
		dialog.llVariableGroup.addView(fingerPrintImg);
		dialog.llVariableGroup.addView(tvMsg);
		
		dialog.llVariableGroup.setLayoutParams(cancleBtnparams);
		dialog.realHeight = dip2px(context, 64)*3;
		return dialog;
	}
	
	public static CustomSlidDialog msgDialogBig(Activity context)
	{
		// Message that wraps to its content, in a dialog 3*75dp high and as wide as the guide
		// screen width minus 28dp (half of 56dp).
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		dialog.window.setGravity(Gravity.NO_GRAVITY);

		LinearLayout.LayoutParams oll;
		
		int margin10 = dip2px(context, 10);
		int margin5 = dip2px(context, 5);

		TextView tvMsg = new TextView(context);
		
		oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		oll.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams 	cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cancleBtnparams.gravity = Gravity.CENTER;
		
		oll.setMargins(margin10, margin10, margin10, margin10);

		tvMsg.setLayoutParams(oll);
		tvMsg.setGravity(Gravity.CENTER);
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt)); 
		tvMsg.setPadding(margin10, margin5, margin5, margin5);
		dialog.tvMsg = tvMsg;

		dialog.llVariableGroup.addView(tvMsg);

		dialog.llVariableGroup.setLayoutParams(cancleBtnparams);
		dialog.realHeight = dip2px(context, 75)*3;
		dialog.realWidth = MyUtils.getGuideScreenWidth() - dip2px(context, 56)/2;
		return dialog;
	}
	
	/**
	 * Centres the caller's view with both group backgrounds and the bottom line removed; height is
	 * the caller's pixel value.
	 */
	public static CustomSlidDialog viewDialog(Activity context, View view, int height){
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		dialog.window.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams oll;
		oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		oll.gravity = Gravity.CENTER;
		
		dialog.llVariableGroup.setBackgroundDrawable(null);
		dialog.llStatGroup.setBackgroundDrawable(null);
		dialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);
		
		dialog.llVariableGroup.addView(view);
		dialog.llVariableGroup.setLayoutParams(oll);
		dialog.realHeight = height;
		
		return dialog;
	}
	
	/**
	 * Full-width bottom dialog 400dp high with a coloured week-selection title and both divider
	 * lines hidden; setDialogGravity's flag makes initWindowView ignore realWidth.
	 */
	public static CustomSlidDialog weekSelectDialog(Activity context)
	{
		CustomSlidDialog dialog = new CustomSlidDialog(context,R.style.CustomCenterDialogStyle);
		dialog.setDialogGravity(Gravity.BOTTOM, true);
		
		LinearLayout.LayoutParams cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancleBtnparams.gravity = Gravity.CENTER;
		dialog.llVariableGroup.setLayoutParams(cancleBtnparams);
		
		dialog.realHeight = ScreenUtil.dp2px(context, 400);
		dialog.setTitle(context.getString(R.string.timer_week_select));
		dialog.setTitleTextColor(context.getResources().getColor(R.color.timer_edit_trans_white));
		dialog.setTitleBackgroundColor(context.getResources().getColor(R.color.timer_week_dialog_title_bg));
		dialog.llStatGroup.findViewById(R.id.iv_line_bottom).setVisibility(View.GONE);
		dialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
		return dialog;
	}
	
	/**
	 * Same frame as weekSelectDialog with the default title colours and lines, and it cannot be
	 * dismissed with back.
	 */
	public static CustomSlidDialog weekDefaultSelectDialog(Activity context)
	{
		CustomSlidDialog dialog = new CustomSlidDialog(context,R.style.CustomCenterDialogStyle);
		dialog.setDialogGravity(Gravity.BOTTOM, true);
		
		LinearLayout.LayoutParams cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancleBtnparams.gravity = Gravity.CENTER;
		dialog.llVariableGroup.setLayoutParams(cancleBtnparams);
		
		dialog.realHeight = ScreenUtil.dp2px(context, 400);
		dialog.setTitle(context.getString(R.string.timer_week_select));
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Grey-on-white preset for an edit dialog; it also calls initEditInputType, so every call adds
	 * another text watcher.
	 */
	public void setEditStyle(){
		int color = context.getResources().getColor(R.color.dialog_text_gray);
		setTitleTextColor(color);
		setButtonTextColor(color);
		setEditTextColor(color);
		setEditBg(context.getResources().getDrawable(R.drawable.edittext_bg_gray_line));
		initEditInputType();
		setCancelable(true);
		setLineColor(color);
		// The pixel size is turned back into sp because setTitleSize applies it in sp.
		float textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_big);
		setTitleSize(ScreenUtil.px2sp(context, textSize), 2);
		setDialogBackgound(context.getResources().getDrawable(R.color.white));;
	}
	
	
	/**
	 * Centred dialog with one single-line EditText, 48dp high, that becomes etSingle, so all the
	 * edit setters work on it; height is 3*56dp. The visible-password variation is part of its
	 * input type.
	 */
	public static CustomSlidDialog editDialog(Activity context)
	{
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		dialog.window.setGravity(Gravity.NO_GRAVITY);

		LinearLayout.LayoutParams oll;
		int margin10 = dip2px(context, 10);
		int margin5 = dip2px(context, 5);

		EditText tvMsg = new EditText(context);
		AppStyleManager.setEditTextStyle(context, tvMsg);
		oll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 48));

		LinearLayout.LayoutParams 	cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		oll.setMargins(margin10, margin10, margin10, margin10);

		tvMsg.setLayoutParams(oll);
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_defualt)); 
		tvMsg.setSingleLine(true);
		tvMsg.setPadding(margin10, margin5, margin5, margin5);
		tvMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		dialog.llStatGroup.findViewById(R.id.iv_line_title).setVisibility(View.GONE);
		
		dialog.etSingle = tvMsg;

		dialog.llVariableGroup.addView(tvMsg);


		dialog.llVariableGroup.setLayoutParams(cancleBtnparams);
		dialog.realHeight = dip2px(context, 56)*3;
		return dialog;
	}
	
	/**
	 * Installs a watcher that, after each change, removes the last newline and hides the keyboard,
	 * then trims the text to maxLength; typing Enter after "abc" leaves "abc", and pasting 40
	 * characters with maxLength 32 keeps the first 32.
	 */
	public void initEditInputType(){
		if(etSingle==null)
			return ;
		etSingle.addTextChangedListener(new TextWatcher() {

			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 去掉最后一个换行符并收起软键盘
				String msg = s.toString();
				// Scans from the end and stops at the first newline it finds, so only the last one
				// is removed in this pass.
				for (int i = msg.length(); i > 0; i--) {
					if (s.subSequence(i - 1, i).toString().equals("\n")) {
						s.replace(i - 1, i, "");						
						hideSoftware(context);
						break;
					}
				}
				
				// Trimming replaces the whole text with its first maxLength characters.
				if(maxLength > 0){
					if(s.length() > maxLength){
						CharSequence str = s.subSequence(0, maxLength);
						s.clear();
						s.append(str);
					}
				}
			}
		});
	}
	
	
	/**
	 * 更新提示框
	 */
	public static CustomSlidDialog upgradePromptDialog(Activity context)
	{
		// Not cancellable and with no tvMsg, so setMsg does nothing here; the caller supplies the
		// body, title and buttons.
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.window.setGravity(Gravity.NO_GRAVITY);
		
		
		Resources r = context.getResources();
		int color = r.getColor(R.color.dialog_text_gray);
		float size = r.getDimensionPixelSize(R.dimen.text_size_big);
		
		// Set directly, with the same effect as setItemTextColor.
		dialog.textColor = color;
		dialog.setButtonTextColor(color);
		dialog.setTitleTextColor(color);
		dialog.setLineColor(color);
		dialog.setCancelable(false);
		dialog.setTitleSize(ScreenUtil.px2sp(context, size), 2);
		dialog.setDialogBackgound(context.getResources().getDrawable(R.color.white));
		return dialog;
	}
	
	/**
	 * msgDialog with grey text, title and lines on white, cancellable by back.
	 */
	public static CustomSlidDialog msgDefualtDialog(Activity context){
		CustomSlidDialog dialog = msgDialog(context);
		Resources r = context.getResources();
		int color = r.getColor(R.color.dialog_text_gray);
		float size = r.getDimensionPixelSize(R.dimen.text_size_big);
		
		dialog.textColor = color;
		dialog.setButtonTextColor(color);
		dialog.setTitleTextColor(color);
		dialog.setLineColor(color);
		dialog.setCancelable(true);
		dialog.setTitleSize(ScreenUtil.px2sp(context, size), 2);
		dialog.setDialogBackgound(r.getDrawable(R.color.white));;
		return dialog;
	}
	
	/**
	 * 退出程序提示框
	 */
	public static CustomSlidDialog msgQuitDialog(final Activity context){
		// On confirm, saves all user info, asks ActivityManagement to exit the app, then
		// dismisses; cancel only dismisses.
		final Resources r = context.getResources();
		final CustomSlidDialog dialog = msgDefualtDialog(context);
		dialog.setMsg(r.getString(R.string.v3_logout_remind));
		dialog.setTitle(context.getString(R.string.kind_remind));
		dialog.setPositiveButton(r.getString(R.string.sys_dev_exit_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserManager.sharedUserManager().saveAllUserInfo(context);
				ActivityManagement.getInstance().AppExit(context, false);
				dialog.dismiss();
				
			}
		});
		dialog.setNegativeButton(r.getString(R.string.common_cancle), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		return dialog;
	}
	
	
	
	/**
	 * On confirm, calls CLib.ClSlaveReboot with the handle; 0 shows a success toast, any other
	 * result goes to CLib.showRSErro. The dialog is dismissed either way.
	 */
	public static CustomSlidDialog msgDevRebootDialog(final Activity context, final int handle, String title){
		final Resources r = context.getResources();
		final CustomSlidDialog dialog = msgDefualtDialog(context);
		dialog.setMsg(r.getString(R.string.slave_reboot_sure));
		dialog.setTitle(title);
		dialog.setPositiveButton(r.getString(R.string.slave_reboot_reboot), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int timeout = CLib.ClSlaveReboot(handle);
				if(timeout == 0){
					AlertToast.showAlert(context, r.getString(R.string.sys_dev_reroot_ok));
				}else{
					CLib.showRSErro(context, timeout);
				}
				dialog.dismiss();
				
			}
		});
		dialog.setNegativeButton(r.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		return dialog;
	}
	
	
	/**
	 * Holds the views of the dialog_wheel_style layout: three wheels, a centre label and a
	 * description. wheelGroupHeight stays 0 until initWheelVisibleItems runs, and wheelDialog
	 * reads it, so that call must come first.
	 */
	public static class WheelViewDialogAttach
	{

		public LinearLayout containerView;
		public WheelView wheel1;
		public WheelView wheel2;
		public WheelView wheel3;
		public TextView centerView;
		public TextView wheelDesp;
		private View rootView;
		public int wheelGroupHeight;
		
		public WheelViewDialogAttach(Context context, ViewGroup wheelGroupContainer){
			// With a non-null container, inflate attaches the layout and returns the container, so
			// rootView is the container itself; with null it is the layout root.
			rootView = LayoutInflater.from(context).inflate(R.layout.dialog_wheel_style, wheelGroupContainer);
			containerView = (LinearLayout) rootView.findViewById(R.id.lil_wheel_container);
			wheel1 = (WheelView) rootView.findViewById(R.id.dialog_wheel1);
			wheel2 = (WheelView) rootView.findViewById(R.id.dialog_wheel2);
			wheel3 = (WheelView) rootView.findViewById(R.id.dialog_wheel3);
			centerView = (TextView) rootView.findViewById(R.id.dialog_center_txt);
			wheelDesp = (TextView) rootView.findViewById(R.id.wheel_desp);
		}
		
		public void setBackgroundColor(int color){
			containerView.setBackgroundColor(color);
		}
		
		/**
		 * 容器权重总和设为2
		 */
		public void setFillFull(Context context){
			containerView.setWeightSum(2);
		}
		
		/**
		 * Five visible items use one pair of dimens and any other count uses the other pair; text
		 * and item height are wheel height / (2*visibleItem), e.g. 300px for five items gives
		 * 30px.
		 */
		public void initWheelVisibleItems(int visibleItem){
			int wheel_h;
			if(visibleItem == 5){
				wheelGroupHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_height); 
				wheel_h = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_height); 
			}else{
				wheelGroupHeight = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_container_thr_height); 
				wheel_h = wheel1.getResources().getDimensionPixelSize(R.dimen.wheel_dialog_thr_height);
			}
			
			ViewGroup.LayoutParams wheelGroupParams = containerView.getLayoutParams();
			wheelGroupParams.height = wheelGroupHeight;
			containerView.setLayoutParams(wheelGroupParams);
			
			ViewGroup.LayoutParams wheelParam1 = wheel1.getLayoutParams();
			wheelParam1.height = wheel_h;
			wheel1.setLayoutParams(wheelParam1);
			
			ViewGroup.LayoutParams wheelParam2 = wheel2.getLayoutParams();
			wheelParam2.height = wheel_h;
			wheel2.setLayoutParams(wheelParam2);
			
			ViewGroup.LayoutParams wheelParam3 = wheel3.getLayoutParams();
			wheelParam3.height = wheel_h;
			wheel3.setLayoutParams(wheelParam3);
			
			int textHeight = wheel_h/(visibleItem*2);
			wheel1.setVisibleItems(visibleItem);
			wheel1.setTextSize(textHeight);
			wheel1.setItemHeight(textHeight);
			wheel1.SetTimerWheel(-1);
			wheel1.isNeedAdjust(true);
			wheel2.setVisibleItems(visibleItem);
			wheel2.setTextSize(textHeight);
			wheel2.setItemHeight(textHeight);
			wheel2.isNeedAdjust(true);
			wheel2.SetTimerWheel(-1);
			wheel3.setVisibleItems(visibleItem);
			wheel3.setTextSize(textHeight);
			wheel3.setItemHeight(textHeight);
			wheel3.isNeedAdjust(true);
			wheel3.SetTimerWheel(-1);
			
			// Posted so the scroll runs after the current UI work, when an adapter set later in
			// the same call chain is already in place; wheels still without an adapter are
			// skipped.
			wheel1.post(new Runnable() {
				
				@Override
				public void run() {
					if(wheel1.getAdapter() != null)
						wheel1.scroll(0, 500);
				}
			});
			
			wheel2.post(new Runnable() {
				
				@Override
				public void run() {
					if(wheel2.getAdapter() != null)
						wheel2.scroll(0, 500);
				}
			});
			
			wheel3.post(new Runnable() {
				
				@Override
				public void run() {
					if(wheel3.getAdapter() != null)
						wheel3.scroll(0, 500);
				}
			});
			
		}
		
	}
	
	/**
	 * Inflates dialog_gridpwd_style into the given container; GridPwdViewDialog reads rootView and
	 * callers read the entry through pwdView.
	 */
	public static class GridPwdViewDialogUtil{
		private View rootView;
		public GridPasswordView pwdView;
		public GridPwdViewDialogUtil(Context context, ViewGroup wheelGroupContainer){
			rootView = LayoutInflater.from(context).inflate(R.layout.dialog_gridpwd_style, wheelGroupContainer);
			pwdView = (GridPasswordView) rootView.findViewById(R.id.gpv_pwd);
		}
		
		/**
		 * Returns null when the layout has no gpv_pwd view.
		 */
		public String getPwdViewString(){
			if(pwdView!=null)
				return pwdView.getPassWord();
			return null;			
		}
	}
	
	/**
	 * 中间显示滚轮布局
	 */
	public static CustomSlidDialog wheelDialog(BaseActivity context, WheelViewDialogAttach wheelViewAttach){
		// Centred dialog whose wheel area is wheelGroupHeight high and whose height is that plus
		// 2*56dp; at density 2 with a 400px group that is 224 + 400 = 624px.
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		
		dialog.window.setGravity(Gravity.NO_GRAVITY);
		
		LinearLayout.LayoutParams 	cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, wheelViewAttach.wheelGroupHeight);
		wheelViewAttach.rootView.setLayoutParams(cancleBtnparams);
		
		
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootParam.gravity = Gravity.CENTER;

		dialog.llVariableGroup.addView(wheelViewAttach.rootView);
		dialog.llVariableGroup.setLayoutParams(rootParam);
		dialog.realHeight = dip2px(context, 56)*2+wheelViewAttach.wheelGroupHeight;
		return dialog;
	}
	
	
	/**
	 * Year, month and day picker on one WheelViewDialogAttach: years 1901 to 2100, months 1 to 12,
	 * and a day adapter rebuilt to fit the chosen month. Wheel positions are offsets from the
	 * first value.
	 */
	public static class DatePickerDialog{

		public WheelViewDialogAttach wheelDialogAttach;
		
		NumericWheelAdapter yearAdapter;
		
		NumericWheelAdapter monthAdapter;
		
		NumericWheelAdapter dayAdapter;
		
		Context context;
		public DatePickerDialog(Context context, ViewGroup wheelGroupContainer){
			this.context = context;
			// The attach is created with no container, so its rootView is the layout root, ready
			// for wheelDialog to add.
			wheelDialogAttach = new WheelViewDialogAttach(context, null);
		}
		
		/**
		 * Builds the adapters, sizes the wheels for five visible items and moves them to the given
		 * date; year 1901 maps to item 0, and month and day are 1-based.
		 */
		public void initDatePickerDialog(int year, int month, int day){
			yearAdapter = new NumericWheelAdapter(1901, 2100);
			monthAdapter = new NumericWheelAdapter(1, 12);
			
			updateDays(wheelDialogAttach.wheel1,wheelDialogAttach.wheel2,wheelDialogAttach.wheel3);
	        

			wheelDialogAttach.initWheelVisibleItems(5);
			
			wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel1.setCyclic(false);
			wheelDialogAttach.wheel1.setLabel(context.getString(R.string.date_year));
			wheelDialogAttach.wheel1.setAdapter(yearAdapter);
			
			wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel2.setCyclic(false);
			wheelDialogAttach.wheel2.setLabel(context.getString(R.string.date_moth));
			wheelDialogAttach.wheel2.setAdapter(monthAdapter);
			
			wheelDialogAttach.wheel3.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel3.setCyclic(false);
			wheelDialogAttach.wheel3.setLabel(context.getString(R.string.date_day));
			
			// Run again now that the month wheel has its adapter, so the day count matches the
			// current month.
			updateDays(wheelDialogAttach.wheel1,wheelDialogAttach.wheel2,wheelDialogAttach.wheel3);
			
			wheelDialogAttach.wheel1.setCurrentItem(year - 1901);
			wheelDialogAttach.wheel2.setCurrentItem(month - 1);
			wheelDialogAttach.wheel3.setCurrentItem(day - 1);
			 // add listeners
	        OnWheelChangedListener listener = new OnWheelChangedListener() {
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	                updateDays(wheelDialogAttach.wheel1, wheelDialogAttach.wheel2, wheelDialogAttach.wheel3);
	            }
	        };
	        wheelDialogAttach.wheel1.addChangingListener(listener);
	        wheelDialogAttach.wheel2.addChangingListener(listener);
	        wheelDialogAttach.wheel3.addChangingListener(listener);

		}
		
		/**
		 * Rebuilds the day adapter for the chosen year and month and clamps the selection; e.g.
		 * day 31 selected when moving to a 30-day month becomes 30.
		 */
		private void updateDays(WheelView year, WheelView month, WheelView day) {
	        Calendar calendar = Calendar.getInstance();
	        // The day is set to 1 first so a lenient Calendar cannot roll, say, February 31 into
	        // March and report the wrong month length.
	        calendar.set(Calendar.DAY_OF_MONTH, 1);
	        calendar.set(Calendar.YEAR, year.getCurrentItems() + 1901);
	        calendar.set(Calendar.MONTH, month.getCurrentItems());

	        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	        dayAdapter = new NumericWheelAdapter(1, maxDays);
	        day.setAdapter(dayAdapter);
	        int curDay = day.getCurrentItems() + 1;
	        curDay = Math.min(maxDays, curDay);
	        day.setCurrentItem(curDay - 1, true);
	    }
		
	}
	
	
	/**
	 * Hides the soft keyboard for the focused view in this dialog, only when a focused view with a
	 * window token exists.
	 */
	private void hideSoftware(Context context) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 2);
			}

		}
	}
	
	/**
	 * Applies the gravity and a full-width, wrap-height layout right away; the flag makes later
	 * initWindowView calls keep the width full, while the height becomes realHeight.
	 */
	public void setDialogGravity(int gravity, Boolean isFullWhith) {

		this.window.setGravity(gravity);
		this.window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		this.isFullWhith = isFullWhith;
	}
	
	public static CustomSlidDialog GridPwdViewDialog(BaseActivity context, GridPwdViewDialogUtil gridpwdViewAttach){
		// Centred dialog with a 90dp password area; its height is 2*56dp + 90dp, e.g. 112 + 180 =
		// 292px at density 2.
		CustomSlidDialog dialog = new CustomSlidDialog(context, R.style.CustomCenterDialogStyle);
		
		dialog.window.setGravity(Gravity.NO_GRAVITY);
		
		int gridPwdViewHeight = dip2px(context, 90);
		LinearLayout.LayoutParams 	cancleBtnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, gridPwdViewHeight);
		gridpwdViewAttach.rootView.setLayoutParams(cancleBtnparams);
		
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootParam.gravity = Gravity.CENTER;
		
		dialog.llVariableGroup.addView(gridpwdViewAttach.rootView);
		dialog.llVariableGroup.setLayoutParams(rootParam);
		dialog.realHeight = dip2px(context, 56)*2+gridPwdViewHeight;
		return dialog;
	}
	
}
