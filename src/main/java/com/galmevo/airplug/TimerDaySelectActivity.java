/*
 * Lets the user pick the weekdays a timer repeats on, carried as a seven-bit mask. onCreate
 * decodes the incoming mask into one boolean per day through initDays. Each tap on a day row flips
 * that day's boolean and redraws the check images. Leaving by either back route folds the booleans
 * back into a mask and hands it over with setResult. refreshViews uses the image fields that
 * initSubView assigns, so initSubView must have run before any refresh.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TimerDaySelectActivity extends BaseActivity {

	/**
	 * Bit weights of the repeat mask, with Sunday lowest: Sunday is 1 and Saturday is 64, so a
	 * mask lies in 0 to 127. For example, Saturday plus Sunday is 64 | 1 = 65.
	 */
	public static int sunBit = 1;
	public static int monBit = 2;
	public static int tuesBit = 4;
	public static int wedBit = 8;
	public static int thusBit = 16;
	public static int firBit = 32;
	public static int satBit = 64;

	/**
	 * Per-day selection state, and the only source for both the check images and the returned
	 * mask.
	 */
	boolean monEnable = false;
	boolean tuesEnable = false;
	boolean wedEnable = false;
	boolean thusEnable = false;
	boolean friEnable = false;
	boolean satEnable = false;
	boolean sunEnable = false;

	private RelativeLayout monLayout;
	private RelativeLayout tuesLayout;
	private RelativeLayout wedLayout;
	private RelativeLayout thusLayout;
	private RelativeLayout friLayout;
	private RelativeLayout satLayout;
	private RelativeLayout sunLayout;

	/**
	 * Holds the mask as received, for decoding in initDays; later edits change the booleans, not
	 * this field.
	 */
	private int week;

	private ImageView monImg;
	private ImageView tuesImg;
	private ImageView wedImg;
	private ImageView thusImg;
	private ImageView friImg;
	private ImageView satImg;
	private ImageView sunImg;
	
	/**
	 * Rebuilds the mask from zero by ORing in the bit of each selected day, so a cleared day adds
	 * nothing. Monday, Wednesday and Friday give 2 | 8 | 32 = 42. The mask is passed as the result
	 * code rather than inside an Intent. With no day selected it is 0, which is the same value as
	 * RESULT_CANCELED.
	 */
	private void saveResult(){
		int weekRet = 0;
		if (monEnable) {
			weekRet = weekRet | monBit;
		}
		if (tuesEnable) {
			weekRet = weekRet | tuesBit;
		}
		if (wedEnable) {
			weekRet = weekRet | wedBit;
		}
		if (thusEnable) {
			weekRet = weekRet | thusBit;
		}
		if (friEnable) {
			weekRet = weekRet | firBit;
		}
		if (satEnable) {
			weekRet = weekRet | satBit;
		}
		if (sunEnable) {
			weekRet = weekRet | sunBit;
		}
		setResult(weekRet);
	}
	
	@Override
	protected void onBackBtnClick() {
		// The result is set before the superclass handles the back action, so it is already in
		// place if that action ends the activity.
		saveResult();
		super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		saveResult();
		super.onBackPressed();
	}

	private void initDays() {
		// Without the extra, the default is monBit, so the screen starts with Monday only. Each
		// test below is independent: a mask of 74 (2 + 8 + 64) turns on Monday, Wednesday and
		// Saturday, and bits above 64 are ignored.
		week = getIntent().getIntExtra("weekRepeat", monBit);
		
		if ((week & sunBit) != 0) {
			sunEnable = true;
		}
		if ((week & monBit) != 0) {
			monEnable = true;
		}
		if ((week & tuesBit) != 0) {
			tuesEnable = true;
		}
		if ((week & wedBit) != 0) {
			wedEnable = true;
		}
		if ((week & thusBit) != 0) {
			thusEnable = true;
		}
		if ((week & firBit) != 0) {
			friEnable = true;
		}
		if ((week & satBit) != 0) {
			satEnable = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_day_select);
		setTitle(getString(R.string.timer_desp_repeat));
		initDays();
		refreshViews();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		monLayout = (RelativeLayout) findViewById(R.id.day_select_mon);
		tuesLayout = (RelativeLayout) findViewById(R.id.day_select_tues);
		wedLayout = (RelativeLayout) findViewById(R.id.day_select_wed);
		thusLayout = (RelativeLayout) findViewById(R.id.day_select_thur);
		friLayout = (RelativeLayout) findViewById(R.id.day_select_fri);
		satLayout = (RelativeLayout) findViewById(R.id.day_select_sat);
		sunLayout = (RelativeLayout) findViewById(R.id.day_select_sun);

		monImg = (ImageView) findViewById(R.id.day_select_mon_img);
		tuesImg = (ImageView) findViewById(R.id.day_select_tues_img);
		wedImg = (ImageView) findViewById(R.id.day_select_wed_img);
		thusImg = (ImageView) findViewById(R.id.day_select_thur_img);
		friImg = (ImageView) findViewById(R.id.day_select_fri_img);
		satImg = (ImageView) findViewById(R.id.day_select_sat_img);
		sunImg = (ImageView) findViewById(R.id.day_select_sun_img);

		monImg.setColorFilter(main_color);
		tuesImg.setColorFilter(main_color);
		wedImg.setColorFilter(main_color);
		thusImg.setColorFilter(main_color);
		friImg.setColorFilter(main_color);
		satImg.setColorFilter(main_color);
		sunImg.setColorFilter(main_color);
		
		// Registers each row so that taps reach baseViewOnClickListerCallBack, which tells the
		// rows apart by these same view ids.
		setSubViewOnClickListener(findViewById(R.id.day_select_mon));
		setSubViewOnClickListener(findViewById(R.id.day_select_tues));
		setSubViewOnClickListener(findViewById(R.id.day_select_wed));
		setSubViewOnClickListener(findViewById(R.id.day_select_thur));
		setSubViewOnClickListener(findViewById(R.id.day_select_fri));
		setSubViewOnClickListener(findViewById(R.id.day_select_sat));
		setSubViewOnClickListener(findViewById(R.id.day_select_sun));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null) {
			return;
		}
		int vId = v.getId();
		// A matching row id flips its day; an unknown id changes nothing but still triggers a
		// redraw.
		if (vId == R.id.day_select_mon) {
			monEnable = !monEnable;
		} else if (vId == R.id.day_select_tues) {
			tuesEnable = !tuesEnable;
		} else if (vId == R.id.day_select_wed) {
			wedEnable = !wedEnable;
		} else if (vId == R.id.day_select_thur) {
			thusEnable = !thusEnable;
		} else if (vId == R.id.day_select_fri) {
			friEnable = !friEnable;
		} else if (vId == R.id.day_select_sat) {
			satEnable = !satEnable;
		} else if (vId == R.id.day_select_sun) {
			sunEnable = !sunEnable;
		}
		refreshViews();
	}

	/**
	 * Shows a day's check image when the day is selected and uses GONE otherwise, so a hidden
	 * image takes no space in its row.
	 */
	private void refreshViews() {
		if (monEnable) {
			monImg.setVisibility(View.VISIBLE);
		} else {
			monImg.setVisibility(View.GONE);
		}
		if (tuesEnable) {
			tuesImg.setVisibility(View.VISIBLE);
		} else {
			tuesImg.setVisibility(View.GONE);
		}
		if (wedEnable) {
			wedImg.setVisibility(View.VISIBLE);
		} else {
			wedImg.setVisibility(View.GONE);
		}
		if (thusEnable) {
			thusImg.setVisibility(View.VISIBLE);
		} else {
			thusImg.setVisibility(View.GONE);
		}
		if (friEnable) {
			friImg.setVisibility(View.VISIBLE);
		} else {
			friImg.setVisibility(View.GONE);
		}
		if (satEnable) {
			satImg.setVisibility(View.VISIBLE);
		} else {
			satImg.setVisibility(View.GONE);
		}
		if (sunEnable) {
			sunImg.setVisibility(View.VISIBLE);
		} else {
			sunImg.setVisibility(View.GONE);
		}
	}

}
