/*
 * Builds localized text for device error items: one string for the error itself with its scaled
 * reading, and one naming the kind of quantity affected. getErrDesp switches on err_type and
 * getErrTypeDesp on err_obj_type; a null item or an unmatched code gives an empty string.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.content.res.Resources;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class Get6621ErrDesp {
	
	public static final int ERR_6621_TYPE_V_HI = 1;
	public static final int ERR_6621_TYPE_V_LOW = 2;
	public static final int ERR_6621_TYPE_A_HI = 3;
	public static final int ERR_6621_TYPE_A_RATE_HI = 4;
	public static final int ERR_6621_TYPE_A_RATE_LOW = 5;
	
	public static final int ERR_6621_OBJ_TYPE_V = 1;
	public static final int ERR_6621_OBJ_TYPE_A = 2;
	public static final int ERR_6621_OBJ_TYPE_A_RATE = 3;
	
	public static final int ERR_6621_OBJ_TYPE_TEMPER = 4;
	public static final int ERR_6621_OBJ_TYPE_TEMPER_HI = 6;
	public static final int ERR_6621_OBJ_TYPE_TEMPER_LOW = 7;
	
	

	public static String getErrDesp(Context ct,DevErrItem err) {
		String errMsg = "";
		if (err==null) {
			return errMsg;
		}
		Resources rs = ct.getResources();
		switch (err.err_type) {
		case ERR_6621_TYPE_V_HI:
			// Integer division drops the fraction: 23456 becomes "234V". Current below divides by
			// 1000.0f and keeps it: 1500 becomes "1.5A".
			errMsg = rs.getString(R.string.err_6621_type_v_hi) + " "
					+ err.err_data / 100 + "V";
			break;
		case ERR_6621_TYPE_V_LOW:
			errMsg = rs.getString(R.string.err_6621_type_v_low) + " "
					+ err.err_data / 100 + "V";
			break;
		case ERR_6621_TYPE_A_HI:
			errMsg = rs.getString(R.string.err_6621_type_a_hi) + " "
					+ err.err_data / 1000.0f + "A";
			break;
		case ERR_6621_TYPE_A_RATE_HI:
			errMsg = rs.getString(R.string.err_6621_type_a_rate_hi) + " "
					+ err.err_data / 100 + "HZ";
			break;
		case ERR_6621_TYPE_A_RATE_LOW:
			errMsg = rs.getString(R.string.err_6621_type_a_rate_low) + " "
					+ err.err_data / 100 + "HZ";
			break;
		// These temperature codes are matched against err_type. err_data/10 is truncated, then
		// turned into the display unit and put in place of "X" in the template.
		case ERR_6621_OBJ_TYPE_TEMPER_HI:
			errMsg = rs.getString(R.string.err_6621_type_temper_hi).replaceAll("X", String.valueOf(MyUtils.getDisplayTemp(CLibApplication.getAppContext(), err.err_data/10))+MyUtils.getTempUintString(CLibApplication.getAppContext()));
			break;
		case ERR_6621_OBJ_TYPE_TEMPER_LOW:
			errMsg = rs.getString(R.string.err_6621_type_temper_low).replaceAll("X", String.valueOf(MyUtils.getDisplayTemp(CLibApplication.getAppContext(), err.err_data/10))+MyUtils.getTempUintString(CLibApplication.getAppContext()));
			break;
		default:
			break;
		}
		return errMsg;
	}

	public static String getErrTypeDesp(Context ct,DevErrItem err) {
		String errMsg = "";
		if (err==null) {
			return errMsg;
		}
		Resources rs = ct.getResources();
		// There are no cases for the high and low temperature codes here, so they give "".
		switch (err.err_obj_type) {
		case ERR_6621_OBJ_TYPE_A_RATE:
			errMsg = rs.getString(R.string.pdc_jcx_rate);
			break;
		case ERR_6621_OBJ_TYPE_A:
			errMsg = rs.getString(R.string.pdc_jcx_ele_a);
			break;
		case ERR_6621_OBJ_TYPE_V:
			errMsg = rs.getString(R.string.pdc_jcx_ele_v);
			break;
		case ERR_6621_OBJ_TYPE_TEMPER:
			errMsg = rs.getString(R.string.tmc_jnb_temp);
			break;
		default:
			break;
		}
		return errMsg;
	}
}
