package com.galmevo.guidenew;

import com.galmevo.airplug.R;

/**
 * First guide page: the pictures and their timing of the third page, with its own phone screen and
 * description.
 */
public class NewFragmentGuide1 extends NewFragmentGuide3 {

	@Override
	public void initResource() {
		super.initResource();
		imgPhoneId = R.drawable.ic_guide_phone_img_1;
		guideDescId = R.string.str_guide_desc_1;
		devNameId = R.string.ctrl_dev_desc;
	}
}
